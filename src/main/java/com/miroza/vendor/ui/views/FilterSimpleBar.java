/*
 * A bar above a list with list and grid mode radio buttons, a published-only FilterView and a
 * filter button. Taps on the mode buttons report "list" or "grid" to an OnChangeViewModeListener,
 * and a tap on the filter button passes this bar to an OnClickFilterButtonListener. The published
 * filter and the filter button can be hidden while keeping their space, and the root background
 * can be faded with setBackgroundAlpha. List mode is checked at start.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.miroza.vendor.R;

public class FilterSimpleBar extends FrameLayout implements View.OnClickListener {
    // Interfaces
    public interface OnChangeViewModeListener {
        void onChangeViewMode(String mode);
    }

    public interface OnClickFilterButtonListener {
        void onClickFilterButton(FilterSimpleBar filterSimpleBar);
    }

    // Views
    private RelativeLayout mRootView;
    private RadioButton mViewListMode;
    private RadioButton mViewGridMode;
    private FilterView mPublishedFilter;
    private LinearLayout mFilterBtn;

    // Listeners
    private OnChangeViewModeListener mOnChangeViewModeListener;
    private OnClickFilterButtonListener mOnClickFilterButtonListener;

    public FilterSimpleBar(Context context) {
        this(context, null);
    }

    public FilterSimpleBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * defStyleAttr is ignored and -1 is passed on instead, the same value the two-argument
     * constructor supplies.
     */
    public FilterSimpleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, -1);
        initialize();
    }

    private void initialize() {
        initializeViews();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_filter_bar, this);
        mRootView = (RelativeLayout) findViewById(R.id.fbar_root_view);
        mViewListMode = (RadioButton) findViewById(R.id.fbar_mode_list);
        mViewGridMode = (RadioButton) findViewById(R.id.fbar_mode_grid);
        mRootView = (RelativeLayout) findViewById(R.id.fbar_root_view);
        mPublishedFilter = (FilterView) findViewById(R.id.fbar_published_only);
        mFilterBtn = (LinearLayout) findViewById(R.id.fbar_filter_btn);

        // Checking the list button in code sends no click, so the listener is not told about the
        // starting "list" mode.
        mViewListMode.setChecked(true);
        mViewListMode.setOnClickListener(this);
        mViewGridMode.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
    }

    public void setOnChangeViewModeListener(OnChangeViewModeListener l) {
        mOnChangeViewModeListener = l;
    }

    public void setOnClickFilterButtonListener(OnClickFilterButtonListener l) {
        mOnClickFilterButtonListener = l;
    }

    /**
     * INVISIBLE keeps the row's space so the layout does not shift. When shown, taps reach
     * onClick, which has no branch for this view, so they produce no callback here.
     */
    public void showPublishedFilter(boolean show) {
        mPublishedFilter.setVisibility(show ? VISIBLE : INVISIBLE);
        mPublishedFilter.setOnClickListener(!show ? null : this);
    }

    public void showFilterButton(boolean show) {
        // As with the published filter, hiding uses INVISIBLE and clears the listener, so taps on
        // the blank area do nothing.
        mFilterBtn.setVisibility(show ? VISIBLE : INVISIBLE);
        mFilterBtn.setOnClickListener(!show ? null : this);
    }

    /**
     * Lets callers read or change the published filter directly, since onClick reports no event
     * for it.
     */
    public FilterView getPublishedFilter() {
        return mPublishedFilter;
    }

    public LinearLayout getFilterBtn() {
        return mFilterBtn;
    }

    @Override
    public void onClick(View v) {
        if (v == mViewListMode && mOnChangeViewModeListener != null) {
            mOnChangeViewModeListener.onChangeViewMode("list");
        } else if (v == mViewGridMode && mOnChangeViewModeListener != null){
            mOnChangeViewModeListener.onChangeViewMode("grid");
        } else if (v == mFilterBtn && mOnClickFilterButtonListener != null) {
            mOnClickFilterButtonListener.onClickFilterButton(this);
        }
    }

    public void setBackgroundAlpha(int alpha) {
        // Alpha runs from 0 to 255 over white. For example, 128 gives a half-transparent white
        // background and 255 an opaque one.
        mRootView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
    }
}
