package com.miroza.vendor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.miroza.vendor.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDAO extends DAO{

    private final static String TABLE_NAME = "Notifications";

    public NotificationDAO(Context context){
        super(context);
    }


    /**
     * Method to fetch list of latest new received notifications
     * Return list of recent 20 result of notifications
     *
     * @param vendorId the current vendor id
     * */
    public List<Notification> getNotifications(String vendorId){
        // Exceptions are only logged, so a failure yields an empty or partial list rather than an
        // error.
        List<Notification> notifications = new ArrayList<>();
        Cursor c = null;
        try{
            openDB();
            // Highest notification_id first, at most 20 rows for the given vendor.
            String selectQuery = "SELECT * FROM '"+TABLE_NAME+"' where vendor_id=? order by notification_id desc LIMIT 20";
            c = getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(vendorId)});

            if (c.moveToFirst()) {
                do {
                    // Columns are read by position from SELECT *, so indexes 1 to 6 must stay
                    // notification_id, message, date, type, seen, details. Date comes before
                    // details here but after it in the constructor.
                    String notificationId = c.getString(1);
                    String notificationMsg = c.getString(2);
                    String notificationDate = c.getString(3);
                    int type = c.getInt(4);
                    // Only a stored 1 reads as seen; 0 or any other value reads as unseen.
                    boolean seen = c.getInt(5) == 1;
                    String notificationDetails = c.getString(6);
                    Notification notification = new Notification(notificationId,notificationMsg,notificationDetails,notificationDate,type,seen);

                    notifications.add(notification);
                }while (c.moveToNext());
            }

        }catch (Exception e){
            Log.e("NotificationDAO" ,"An error occured while getting notifications list " + "\nError message: " + e.getMessage());
        }finally {
            closeCursor(c);
            closeDB();
        }

        return notifications;
    }

    /**
     * Method to fetch the count of latest new received notifications
     *
     * @param vendorId the current vendor id
     * */
    public int getNewNotificationsCount(String vendorId){
        Cursor c = null;
        int result = 0;
        try{
            openDB();
            // LIMIT caps result rows, and count(*) returns one row, so the count itself is not
            // capped at 20.
            String selectQuery = "SELECT count(*) FROM '"+TABLE_NAME+"' where vendor_id=? and seen=0 LIMIT 20";
            c = getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(vendorId)});

            if (c.moveToFirst()) {
                result = c.getInt(0);

            }

        }catch (Exception e){
            Log.e("NotificationDAO" ,"An error occured while getting notifications count " + "\nError message: " + e.getMessage());
        }finally {
            closeCursor(c);
            closeDB();
        }

        return result;
    }

    /**
     * Method to check if the current notification exist or not
     *
     * @param notificationId the current notification id
     * */
    public boolean isNotificationExist(String notificationId){
        Cursor c = null;
        boolean result = false;
        try{
            openDB();
            // Matches on notification_id alone, whatever the vendor. A failed query is logged and
            // reported as not existing.
            String selectQuery = "SELECT * FROM '"+TABLE_NAME+"' where notification_id=? ";
            c = getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(notificationId)});

            if (c.moveToFirst()) {
                result = true;
            }
        }catch (Exception e){
            Log.e("NotificationDAO" ,"An error occured while getting notifications count " + "\nError message: " + e.getMessage());
        }finally {
            closeCursor(c);
            closeDB();
        }

        return result;
    }

    /**
     * Method to update the seen flag for all the notifications of a vendor.
     *
     * @param vendorId the current vendor id
     * */
    public void updateNotificationsSeen(String vendorId){
        try{
            openDB();

            ContentValues contentValues = new ContentValues();
            // Marks every row of the vendor, not only the 20 that getNotifications returns.
            contentValues.put("seen", 1);
            String strFilter = "vendor_id=?";

            getDatabase().update(TABLE_NAME, contentValues, strFilter, new String[]{String.valueOf(vendorId)});
        }catch (Exception e){
            Log.e("NotificationDAO" ,"Error message: " + e.getMessage());
        }finally {
            closeDB();
        }
    }

    /**
     * Method to insert notification, if not exist on database.
     *
     * @param vendorId the current vendor id
     * @param notification the current notification object
     * */
    public void insertNotification(String vendorId, Notification notification){
        // The existence check opens and closes the database itself, so the insert below reopens
        // it. An id already stored for any vendor is skipped.
        if (!isNotificationExist(notification.getId())){
            try{
                openDB();
                ContentValues contentValues = new ContentValues();
                contentValues.put("vendor_id", vendorId);
                contentValues.put("notification_id", notification.getId());
                contentValues.put("message", notification.getMessage());
                contentValues.put("details", notification.getDetails());
                contentValues.put("date", notification.getCreatedAt());
                contentValues.put("type", notification.getType());
                // New rows always start unseen, so getNewNotificationsCount counts them until
                // updateNotificationsSeen runs.
                contentValues.put("seen", 0);
                getDatabase().insert(TABLE_NAME, null, contentValues);
            }catch (Exception e){
                Log.e("NotificationDAO" ,"Error message: " + e.getMessage());
            }finally {
                closeDB();
            }
        }
    }

    /**
     * Method to delete a notification
     *
     * @param vendorId the current vendor id
     * @param notificationId the current notification id
     * */
    public void deleteNotification(String vendorId, String notificationId){
        try{
            openDB();
            String strFilter = "vendor_id=? and notification_id=?";
            // Removes a row only when both vendor and notification id match; no matching row is
            // not an error.
            getDatabase().delete(TABLE_NAME, strFilter, new String[]{String.valueOf(vendorId), String.valueOf(notificationId)});
        }catch (Exception e){
            Log.e("NotificationDAO" ,"Error message: " + e.getMessage());
        }finally {
            closeDB();
        }
    }

    /**
     * Method to delete a notifications
     *
     * @param vendorId the current vendor id
     * */
    public void deleteAllNotification(String vendorId){
        try{
            openDB();
            String strFilter = "vendor_id=?";
            getDatabase().delete(TABLE_NAME, strFilter, new String[]{String.valueOf(vendorId)});
        }catch (Exception e){
            Log.e("NotificationDAO" ,"Error message: " + e.getMessage());
        }finally {
            closeDB();
        }
    }
}
