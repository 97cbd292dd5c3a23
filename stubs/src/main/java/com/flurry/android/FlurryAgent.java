package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics agent (the service is not rebuilt): each call is logged.
 */
public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Opens no analytics session, unlike Flurry's own onStartSession.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }
}
