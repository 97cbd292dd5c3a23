package com.garretix.sdk.alipay;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Alipay client check (billing is not rebuilt): the client counts as installed,
 * and MobileSecurePayer answers for it.
 */
public class MobileSecurePayHelper {
    private static final String TAG = "MobileSecurePayHelper";

    public MobileSecurePayHelper(Context context) {
    }

    public boolean detectMobile_sp() {
        Log.i(TAG, "detectMobile_sp");
        return true;
    }
}
