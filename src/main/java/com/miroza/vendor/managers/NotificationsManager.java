/*
 * Wraps a single NotificationDAO built on the application context, so the cached instance keeps no
 * activity alive. Each call passes straight through with the vendor id that scopes the rows. The
 * first getInstance call fixes the context, and later calls ignore theirs.
 */
package com.miroza.vendor.managers;

import android.content.Context;

import com.miroza.vendor.dao.NotificationDAO;
import com.miroza.vendor.models.Notification;

import java.util.List;

/**
 * Entry point of the screens to the notifications kept in SQLite; each call goes to
 * NotificationDAO.
 */
public class NotificationsManager {
    private static NotificationsManager instance;
    private NotificationDAO mNotificationDAO;

    private NotificationsManager(Context context) {
        mNotificationDAO = new NotificationDAO(context.getApplicationContext());
    }

    public static synchronized NotificationsManager getInstance(Context context) {
        if (instance == null)
            instance = new NotificationsManager(context);
        return instance;
    }

    /**
     * Stores the notification unless one with its id is stored already.
     */
    public void saveNotification(String vendorId, Notification notification) {
        mNotificationDAO.insertNotification(vendorId, notification);
    }

    public List<Notification> getNotifications(String vendorId) {
        return mNotificationDAO.getNotifications(vendorId);
    }

    public int getNewNotificationsCount(String vendorId) {
        return mNotificationDAO.getNewNotificationsCount(vendorId);
    }

    public void updateNotificationsSeen(String vendorId) {
        // After this the new count is zero until another notification is saved for the vendor.
        mNotificationDAO.updateNotificationsSeen(vendorId);
    }

    public void removeAllNotifications(String vendorId) {
        // Deletes only this vendor's rows.
        mNotificationDAO.deleteAllNotification(vendorId);
    }
}
