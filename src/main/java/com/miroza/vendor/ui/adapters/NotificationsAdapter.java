/*
 * Shows notifications in an UltimateRecyclerView, one NotificationView per item, from a list that
 * grows through addNotifications and is read back through getNotifications and getNotificationAt.
 * No header view is built: the header holder is null and binding it does nothing, while header ids
 * split off the first item from the rest.
 */
package com.miroza.vendor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miroza.vendor.models.Notification;
import com.miroza.vendor.ui.views.NotificationView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * @class NotificationsAdapter
 * <p/>
 * This class manages the list of notifications.
 */
public class NotificationsAdapter extends UltimateViewAdapter<NotificationsAdapter.ViewHolder> {
    public static final int VIEW_NOTIF = 0;
    public static final int VIEW_HEADER = 1;
    public static final int VIEW_LOADING = 2;

    private List<Notification> mNotificationList = new LinkedList<>();

    public NotificationsAdapter() {
    }

    public NotificationsAdapter(List<Notification> notificationList) {
        this();
        addNotifications(notificationList);
    }

    public void addNotifications(List<Notification> notificationList) {
        mNotificationList.addAll(notificationList);
        notifyDataSetChanged();
    }

    public List<Notification> getNotifications() {
        // Returns the adapter's own list, so changes made through it affect what is shown.
        return mNotificationList;
    }

    public Notification getNotificationAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mNotificationList.get(position);
    }

    /**
     * Removes all the notifications.
     */
    public void removeAllNotifications() {
        mNotificationList.clear();
        notifyDataSetChanged();
    }

    public void removeNotification(Notification notification) {
        // Removes the first element equal to the given notification. The view is not notified
        // here, so the caller refreshes it.
        mNotificationList.remove(notification);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = new NotificationView(parent.getContext());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.e("TAG", "" + position);
        // Positions past the end of the list leave the view unbound.
        if (position < mNotificationList.size()) {
            Notification notificationObj = mNotificationList.get(position);
            holder.notificationView.setNotification(notificationObj);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getAdapterItemCount() {
        return mNotificationList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Position 0 gets header id 0 and every later position gets 1, so the first item forms a
        // group of its own; positions 0, 1 and 2 give ids 0, 1 and 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {

        public NotificationView notificationView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Only a NotificationView is kept; any other view leaves notificationView null.
            if (itemView instanceof NotificationView) {
                notificationView = (NotificationView) itemView;
            }
        }
    }
}
