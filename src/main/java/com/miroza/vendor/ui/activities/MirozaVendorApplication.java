/*
 * Gives the app a stored device id. Preferences are set up first, and only if no id is saved yet
 * is the ANDROID_ID setting stored, or Build.SERIAL when that setting is null or empty.
 */
package com.miroza.vendor.ui.activities;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.miroza.vendor.managers.PreferencesManager;

public class MirozaVendorApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesManager.initialize(this);

        if(!PreferencesManager.getDeviceID().equals("")){
            return;
        }

        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if(deviceID == null || deviceID.equals("")){
            deviceID = ""+ Build.SERIAL;
        }

        PreferencesManager.saveDeviceId(deviceID);
    }
}
