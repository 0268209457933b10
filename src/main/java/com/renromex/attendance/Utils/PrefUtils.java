/*
 * Reads and writes the app's settings by key in one private SharedPreferences file, which every
 * accessor opens by name through prefs. Each setter saves with apply, so a read in the same
 * process sees the new value at once while the disk write can finish later.
 */
package com.renromex.attendance.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (access key, branch branding, flags), kept in one SharedPreferences file.
 */
public class PrefUtils {
    private static final String PREF_NAME = "attendance_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never set.
     */
    public static String getPreference(Context context, String key) {
        return getPreference(context, key, "");
    }

    public static String getPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Asking for a boolean under a key stored as a string (or the reverse) makes SharedPreferences
     * throw ClassCastException.
     */
    public static boolean getPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The Boolean is unboxed for putBoolean, so value must not be null.
     */
    public static void setPreference(Context context, String key, Boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPreferenceInt(Context context, String key) {
        // Returns 0 when the key was never set.
        return prefs(context).getInt(key, 0);
    }

    public static void setPreferenceInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Removes every key in the file, access_key and loginId included, so later reads give their
     * defaults.
     */
    public static void clearAllPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }
}
