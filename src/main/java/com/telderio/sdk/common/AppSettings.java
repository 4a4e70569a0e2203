/*
 * Keeps the first-use flag and the last seen app version code in the private app_settings
 * preferences, opening them from the context each method is given.
 */
package com.telderio.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * First-use and version flags of the app.
 */
public class AppSettings {
    private static final String PREFS = "app_settings";
    private static final String KEY_FIRST_TIME_USE = "first_time_use";
    private static final String KEY_VERSION = "version";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFirstTimeUse(Context context) {
        // True until setFirstTimeUse(false) has been stored.
        return prefs(context).getBoolean(KEY_FIRST_TIME_USE, true);
    }

    public static void setFirstTimeUse(Context context, boolean firstTimeUse) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME_USE, firstTimeUse).apply();
    }

    /**
     * Records the version seen, so it answers true once per new version after the first use.
     */
    public static boolean isNewVersion(Context context) {
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // -1 means no version has been recorded yet. The current code is stored on every call, so
        // the first call ever returns false. After an upgrade only the first call returns true:
        // seen 5 and now 6 gives true, then the next call sees 6 and gives false.
        int seen = prefs(context).getInt(KEY_VERSION, -1);
        prefs(context).edit().putInt(KEY_VERSION, version).apply();
        return seen != -1 && seen != version;
    }
}
