/*
 * Records calls to the static callbacks of FancyRPG and GarreTixSDKAdapter as "name(args)" strings
 * in one shared list, in the order they arrive. Tests then compare that list with expected
 * strings. A shadow takes effect only in tests that name it in @Config, as LocalNotificationTest
 * does with ShadowFancyRPG.
 */
package com.jalravio.FancyRPG;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The engine's native entry points, seen by the tests: each call is recorded as "method(args)".
 */
public class ShadowNatives {
    /**
     * Static, so entries from every test build up until a test clears the list. It is a
     * synchronized list so that adds from other threads do not interleave badly with the test
     * thread.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void record(String call) {
        calls.add(call);
    }

    @Implements(FancyRPG.class)
    public static class ShadowFancyRPG extends ShadowActivity {
        @Implementation
        protected static void handleReceiptLocalNotification(String userInfoJson) {
            record("local(" + userInfoJson + ")");
        }

        @Implementation
        protected static void handleReceiptRemoteNotification(String userInfoJson) {
            record("remote(" + userInfoJson + ")");
        }
    }

    @Implements(GarreTixSDKAdapter.class)
    public static class ShadowGarreTixSDKAdapter {
        @Implementation
        protected static void onLoginResult(int resultCode, String userId, String phoneNumber) {
            // The arguments are joined by string concatenation, so a null userId or phoneNumber
            // appears as "null", for example "onLoginResult(1,null,null)".
            record("onLoginResult(" + resultCode + "," + userId + "," + phoneNumber + ")");
        }

        @Implementation
        protected static void onLogout() {
            record("onLogout()");
        }

        @Implementation
        protected static void onRegisteredResult(int resultCode, String userId, String phoneNumber) {
            record("onRegisteredResult(" + resultCode + "," + userId + "," + phoneNumber + ")");
        }

        @Implementation
        protected static void onBuyResult(int resultCode, String resultStr) {
            record("onBuyResult(" + resultCode + "," + resultStr + ")");
        }
    }
}
