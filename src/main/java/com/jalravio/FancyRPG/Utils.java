/*
 * Reads the push state from the default SharedPreferences, with defaults when nothing was saved.
 */
package com.jalravio.FancyRPG;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The push service's state kept in the default SharedPreferences: its log text and whether the
 * device is bound.
 */
public class Utils {
    /**
     * Kept only in memory, starting empty; it is not written to the preferences.
     */
    public static String logStringCache = "";

    public static String getLogText(Context context) {
        // Gives "" until something stores "log_text".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
    }

    public static boolean hasBind(Context context) {
        // Gives false until something stores "bind_flag".
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
    }
}
