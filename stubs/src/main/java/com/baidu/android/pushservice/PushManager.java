package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service (the service is not rebuilt): each call is logged.
 */
public class PushManager {
    private static final String TAG = "PushManager";

    /**
     * Starts no push service, unlike Baidu's own startWork.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork " + loginType + " " + apiKey);
    }
}
