/*
 * Mirrors the load-more switch in a field that each override sets after the parent's call returns.
 * isLoadMoreEnabled is false until enableLoadmore first runs.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

/**
 * UltimateRecyclerView that also tells whether load-more is on.
 */
public class CustomRecyclerView extends UltimateRecyclerView {
    private boolean mLoadMoreEnabled;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * reenableLoadmore goes through here too.
     */
    @Override
    public void enableLoadmore() {
        super.enableLoadmore();
        // Set after super, so the flag changes only if the parent call returned without throwing.
        mLoadMoreEnabled = true;
    }

    @Override
    public void disableLoadmore() {
        super.disableLoadmore();
        mLoadMoreEnabled = false;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }
}
