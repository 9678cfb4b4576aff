/*
 * Wraps the list of Notification items that a reply carries under its notifications JSON key.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse {
    @SerializedName("notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
