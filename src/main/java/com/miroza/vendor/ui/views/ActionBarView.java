/*
 * A custom action bar that inflates its layout and forwards clicks on its back, close,
 * notification and menu controls to one ActionBarEventsListener. The back and close icons share
 * one slot, and mShowBackAsClose decides which of the two showBackButton reveals. The menu icon
 * opens a spinner, and a spinner selection is reported only after that icon was tapped: position 0
 * as settings and 1 as logout. With no listener set, back and notification taps do nothing, but
 * the menu still opens.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroza.vendor.R;

public class ActionBarView extends FrameLayout implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    //  Views
    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private FrameLayout mBackBtnFrame;
    private TextView mTitleTxv;
    private TextView mNotifCountTxv;
    private ImageView mNotifBtn;
    private ImageView mMenuBtn;
    private AppCompatSpinner mMenuSpinner;

    //  Properties
    private boolean mShowBackAsClose;
    /**
     * Set when the menu button opens the menu, so the spinner's own selection of entry 0 when it
     * is first laid out is not taken as a pick.
     */
    private boolean mMenuOpened;
    private ActionBarEventsListener mABEventsListener;

    public interface ActionBarEventsListener {
        void onClickBack();
        void onClickNotification();
        void onClickSettings();
        void onClickLogout();
    }

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so inflation and listener wiring happen exactly once
     * however the view is built.
     */
    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews();
        applyListeners();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_action_bar, this);
        mBackBtn = (ImageView) findViewById(R.id.ab_back);
        mCloseBtn = (ImageView) findViewById(R.id.ab_close);
        mBackBtnFrame = (FrameLayout) findViewById(R.id.ab_back_frame);
        mTitleTxv = (TextView) findViewById(R.id.ab_title);
        mNotifCountTxv = (TextView) findViewById(R.id.ab_notification_count);
        mNotifBtn = (ImageView) findViewById(R.id.ab_notification);
        mMenuBtn = (ImageView) findViewById(R.id.ab_menu);
        mMenuSpinner = (AppCompatSpinner) findViewById(R.id.ab_menu_spinner);
        // Turns off the click sound for the spinner, which is opened through performClick rather
        // than by a direct tap.
        mMenuSpinner.setSoundEffectsEnabled(false);
    }

    private void applyListeners() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mBackBtnFrame.setOnClickListener(this);
        mNotifBtn.setOnClickListener(this);
        mNotifCountTxv.setOnClickListener(this);
        mMenuBtn.setOnClickListener(this);
        mMenuSpinner.setOnItemSelectedListener(this);
    }

    public void setActionBarEventsListener(ActionBarEventsListener l) {
        mABEventsListener = l;
    }

    public void setTitle(String title) {
        mTitleTxv.setText(title);
    }

    public void setTitle(int stringResId) {
        mTitleTxv.setText(getContext().getString(stringResId));
    }

    public void showBackButton(boolean show) {
        // The flag set by showBackAsClose picks the icon. For example, with mShowBackAsClose true,
        // showBackButton(true) shows only the close icon and showBackButton(false) hides both.
        mBackBtn.setVisibility(show && !mShowBackAsClose ? VISIBLE : GONE);
        mCloseBtn.setVisibility(show && mShowBackAsClose ? VISIBLE : GONE);
    }

    public void hideActionButtons() {
        mNotifBtn.setVisibility(GONE);
        mNotifCountTxv.setVisibility(GONE);
        mMenuBtn.setVisibility(GONE);
    }

    /**
     * Unlike showBackButton, this always leaves one of the two icons visible, so calling it can
     * reveal an icon that was hidden.
     */
    public void showBackAsClose(boolean show) {
        mShowBackAsClose = show;
        mBackBtn.setVisibility(show ? GONE : VISIBLE);
        mCloseBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Zero and negative counts both clear the badge text and switch to the off icon. For example,
     * a count of 3 shows "3" with the on icon.
     */
    public void setNotificationCount(int notifCount) {
        if (notifCount > 0) {
            mNotifCountTxv.setText(notifCount+"");
            mNotifBtn.setImageResource(R.drawable.ic_notification_on);
        } else {
            mNotifCountTxv.setText("");
            mNotifBtn.setImageResource(R.drawable.ic_notification_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the first two branches also checks the listener, so with no listener set a back
        // or notification tap matches no branch and nothing happens.
        if ((v == mBackBtn || v == mCloseBtn || v == mBackBtnFrame) && mABEventsListener != null) {
            mABEventsListener.onClickBack();
        } else if ((v == mNotifBtn || v == mNotifCountTxv) && mABEventsListener != null) {
            mABEventsListener.onClickNotification();
        } else if (v == mMenuBtn) {
            // Open the menu dropdown
            mMenuOpened = true;
            // performClick opens the spinner's dropdown as if the spinner itself had been tapped.
            mMenuSpinner.performClick();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The flag is cleared as soon as a selection is handled, so only the first selection after
        // each menu tap reaches the listener. Positions above 1 clear the flag without any
        // callback.
        if (mABEventsListener != null && mMenuOpened) {
            mMenuOpened = false;
            switch (position) {
                case 0: mABEventsListener.onClickSettings(); break;
                case 1: mABEventsListener.onClickLogout(); break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //  Do nothing
    }
}
