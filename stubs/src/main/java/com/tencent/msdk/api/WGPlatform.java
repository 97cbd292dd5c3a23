package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the sign-in service's platform API (the service is not rebuilt): each call is
 * logged under the tag "WGPlatform".
 */
public class WGPlatform {
    private static final String TAG = "WGPlatform";

    /**
     * Only logs. MSDK's own Initialized sets up the SDK with these settings.
     */
    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        Log.i(TAG, "Initialized qqAppId=" + info.qqAppId);
    }

    public static boolean handleCallback(Intent intent) {
        Log.i(TAG, "handleCallback " + intent);
        return false;
    }

    public static void WGEnableCrashReport(boolean bRdmEnable, boolean bMtaEnable) {
        Log.i(TAG, "WGEnableCrashReport " + bRdmEnable + " " + bMtaEnable);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onDestory(Activity activity) {
        Log.i(TAG, "onDestory");
    }
}
