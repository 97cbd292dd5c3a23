/*
 * A static slot that onStart fills and onStop clears, so readers in this package see null while no
 * activity is started; each onStart replaces the previous one.
 */
package com.jalravio.FancyRPG;

import android.app.Activity;

/**
 * The payment bridge's view of the activity: it holds the activity only while it is started.
 */
public class TencentUnipayAdapter {
    static Activity sActivity;

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onStop() {
        sActivity = null;
    }
}
