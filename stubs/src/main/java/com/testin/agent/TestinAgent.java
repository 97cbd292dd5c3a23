package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report agent (the service is not rebuilt): each call is logged.
 */
public class TestinAgent {
    private static final String TAG = "TestinAgent";

    /**
     * Sets up no crash reporting, unlike Testin's own init.
     */
    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void onStop(Context context) {
        Log.i(TAG, "onStop");
    }
}
