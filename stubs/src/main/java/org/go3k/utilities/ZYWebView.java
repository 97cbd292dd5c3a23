package org.go3k.utilities;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the engine's web view helper (part of the engine, not rebuilt): the call is logged.
 */
public class ZYWebView {
    private static final String TAG = "ZYWebView";

    public static void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity);
    }
}
