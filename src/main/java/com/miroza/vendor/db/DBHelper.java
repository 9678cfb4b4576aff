package com.miroza.vendor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one SQLite database. NotificationDAO reads the Notifications columns by
 * position, so their order here must stay: _id, notification_id, message, date, type, seen,
 * details, vendor_id.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "miroza_vendor.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call creates the helper; later calls keep it.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null)
            instance = new DBHelper(context.getApplicationContext());
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return instance.getWritableDatabase();
    }

    public static synchronized void closeDatabase() {
        instance.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER, "
                + "message TEXT, date TEXT, type INTEGER, seen INTEGER, details TEXT, vendor_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Notifications");
        onCreate(db);
    }
}
