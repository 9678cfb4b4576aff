/*
 * Drives a paged form's bottom bar: a radio group of page indicators, a previous button, and a
 * flipper that swaps a next button for a save button on the last page. mSelectedPage holds the
 * current index, and selectPage is the single place that updates the widgets and notifies the
 * listener. The constructor selects page 0 before any listener can be set, so that first selection
 * is not reported.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;

public class NavigationBarView extends FrameLayout implements View.OnClickListener {

    private ImageView mPreviousBtn;
    private LinearLayout mNextBtn;
    private TextView mSaveBtn;
    private RadioGroup mPagesLayout;
    private ViewFlipper mBtnsFlipper;

    private int mSelectedPage = 0;
    private NavigationBarEventsListener mListener;

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NavigationBarView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initializeViews();
        applyListeners();
        selectPage(0);
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_navigation_bar, this);

        mPreviousBtn = (ImageView) findViewById(R.id.ic_previous);
        mNextBtn = (LinearLayout) findViewById(R.id.nb_next_btn);
        mSaveBtn = (TextView) findViewById(R.id.nb_save_btn);
        mPagesLayout = (RadioGroup) findViewById(R.id.nb_pages);
        mBtnsFlipper = (ViewFlipper) findViewById(R.id.nb_btns_flipper);
    }

    private void applyListeners() {
        mPreviousBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // Each child of the radio group counts as one page, so the page count is its child count.
        for (int i = 0; i < mPagesLayout.getChildCount(); i++) {
            mPagesLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mPreviousBtn.setClickable(clickable);
        mNextBtn.setClickable(clickable);
        mSaveBtn.setClickable(clickable);
        for (int i = 0; i < mPagesLayout.getChildCount(); i++) {
            mPagesLayout.getChildAt(i).setClickable(clickable);
        }
    }

    /**
     * page must lie between 0 and the child count minus one, since getChildAt returns null outside
     * that range and the result is dereferenced. Example with three pages: page 0 hides previous,
     * page 1 shows previous and next, and page 2 flips to save.
     */
    public void selectPage(int page) {
        mSelectedPage = page;
        // INVISIBLE rather than GONE keeps the button's space, so the bar does not shift.
        mPreviousBtn.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
        // last page shows the save button, the others the next button
        mBtnsFlipper.setDisplayedChild(page == mPagesLayout.getChildCount() - 1 ? 1 : 0);
        RadioButton rBtn = (RadioButton) mPagesLayout.getChildAt(page);
        rBtn.setChecked(true);
        if (mListener != null) {
            mListener.onPageSelected(page);
        }
    }

    public int getSelectedPage() {
        return mSelectedPage;
    }

    public void setNavigationBarEventsListener(NavigationBarEventsListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Previous is invisible on page 0 and next is flipped out on the last page, and hidden
        // views take no taps, so these steps stay in range.
        if (v == mPreviousBtn) {
            selectPage(--mSelectedPage);
        } else if (v == mNextBtn) {
            selectPage(++mSelectedPage);
        } else if (v == mSaveBtn) {
            if (mListener != null) {
                mListener.onClickSave();
            }
        } else if (v instanceof RadioButton) {
            RadioButton rb = (RadioButton) v;
            // A radio button is already checked by its own click, and its position in the group
            // becomes the page.
            if (rb.isChecked()) {
                mSelectedPage = mPagesLayout.indexOfChild(rb);
                selectPage(mSelectedPage);
            }
        }
    }

    /**
     * onPageSelected fires on every selectPage, including calls from code, and onClickSave fires
     * on a save tap.
     */
    public interface NavigationBarEventsListener {
        void onPageSelected(int page);
        void onClickSave();
    }
}
