/*
 * Each put opens the file, changes one key and commits with apply, which updates the in-memory
 * copy at once and writes to disk in the background. The Context overloads use the default file,
 * while the String overloads look up the named file through the application object, so they need
 * no caller context. Every file is opened with MODE_PRIVATE.
 */
package com.lanvaria.normalwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvaria.normalwifi.ui.MainApplication;

/**
 * The app's settings live in one default file; the per-camera stream parameters go to named files
 * ("front_view_info", "rear_view_info") through the String overloads.
 */
public class PreferencesHelper {
    /**
     * Renaming this would leave the settings already saved behind in the old file.
     */
    private static final String DEFAULT_FILE = "normal_wifi_settings";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(String fileName) {
        return MainApplication.getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putIntValue(String fileName, String key, int value) {
        getSharedPreferences(fileName).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
