package com.garretix.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the Alipay client (billing is not rebuilt): pay answers through the handler with
 * resultStatus 4000, unpaid. Only a test's own call of setResultStatus changes that.
 */
public class MobileSecurePayer {
    private static final String TAG = "MobileSecurePayer";
    private static String resultStatus = "4000";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
        Log.i(TAG, "pay " + orderInfo);
        handler.sendMessage(handler.obtainMessage(what,
                "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}"));
        return true;
    }
}
