/*
 * A static slot for the activity passed to initialize; it stays null until that call and is
 * replaced by each later call.
 */
package com.jalravio.FancyRPG;

import android.app.Activity;

/**
 * Keeps the main activity for the engine's calls into Java.
 */
public class Utility {
    static Activity sActivity;

    public static void initialize(Activity activity) {
        sActivity = activity;
    }
}
