package com.unionpay;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the UnionPay client (billing is not rebuilt): the plug-in is never installed, so
 * startPay answers -1.
 */
public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";

    /**
     * Never opens a payment, even where UnionPay's own plug-in is installed.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i(TAG, "startPay tn=" + tn + " mode=" + mode);
        return -1;
    }
}
