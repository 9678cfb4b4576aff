/*
 * Shows one notification's message, date and icon in an inflated layout. setNotification stores
 * the model and fills the widgets at once. A null model leaves whatever was shown before.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.models.Notification;

public class NotificationView extends FrameLayout {

    private ImageView mNotificationIcon;
    private TextView mNotificationMsg;
    private TextView mNotificationDate;
    /**
     * Returned by getNotification; fillData fills the widgets from it.
     */
    private Notification mNotification;

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public NotificationView(Context context, AttributeSet attributeSet, int styleResource) {
        super(context, attributeSet, styleResource);
        initializeViews();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_notification, this);

        mNotificationIcon = (ImageView) findViewById(R.id.n_icon);
        mNotificationMsg = (TextView) findViewById(R.id.n_message);
        mNotificationDate = (TextView) findViewById(R.id.n_date);
    }

    private void fillData() {
        if (mNotification != null) {
            mNotificationMsg.setText(mNotification.getMessage());
            mNotificationDate.setText(mNotification.getDate());

            // A type of 1 shows ic_notif_publish, while any other value, such as 0 or 2, shows
            // ic_notif_unpublish.
            int notificationIconId = (mNotification.getType() == 1) ?
                    R.drawable.ic_notif_publish : R.drawable.ic_notif_unpublish;
            mNotificationIcon.setImageResource(notificationIconId);
        }
    }

    public void setNotification(Notification notification) {
        mNotification = notification;
        fillData();
    }

    public Notification getNotification() {
        return mNotification;
    }
}
