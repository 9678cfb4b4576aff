package com.miroza.vendor.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miroza.vendor.models.Vendor;

/**
 * Keeps the device id and the logged-in vendor in the app's shared preferences. initialize must
 * run first; the Application does it.
 */
public class PreferencesManager {
    private static final String PREFERENCES_NAME = "miroza_vendor_preferences";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_VENDOR = "vendor";

    private static SharedPreferences mPreferences;

    public static void initialize(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Empty until saveDeviceId has run.
     */
    public static String getDeviceID() {
        return mPreferences.getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(String deviceId) {
        mPreferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static void saveVendorData(Vendor vendor) {
        mPreferences.edit().putString(KEY_VENDOR, new Gson().toJson(vendor)).apply();
    }

    /**
     * Null while no vendor is logged in.
     */
    public static Vendor getVendorData() {
        String vendor = mPreferences.getString(KEY_VENDOR, null);
        return vendor == null ? null : new Gson().fromJson(vendor, Vendor.class);
    }

    public static String getVendorId() {
        Vendor vendor = getVendorData();
        return vendor == null ? "" : String.valueOf(vendor.getId());
    }

    /**
     * Logs the vendor out. The device id stays.
     */
    public static void clearUserData() {
        mPreferences.edit().remove(KEY_VENDOR).apply();
    }
}
