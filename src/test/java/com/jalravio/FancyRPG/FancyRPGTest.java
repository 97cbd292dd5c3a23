/*
 * Checks what the FancyRPG activity does across its lifecycle: launch sets the static activity
 * references and starts the services, whose calls are checked through ShadowLog, and pause, stop,
 * new intents and resume reach those services and the wake lock. ShadowFancyRPG records native
 * handler calls in ShadowNatives.calls, which the notification test compares in order. setUp
 * clears those calls and the static remote notification info so each test starts without them.
 */
package com.jalravio.FancyRPG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNatives.ShadowFancyRPG.class})
public class FancyRPGTest {

    @Before
    public void setUp() {
        ShadowNatives.calls.clear();
        FancyRPG.mRemoteNotificationUserInfo = null;
    }

    private static boolean logged(String tag, String start) {
        // True if any message under the tag starts with start, so trailing arguments are not
        // compared.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void launchRunsOnCreateAndResumesHoldingTheWakeLock() {
        FancyRPG activity = Robolectric.buildActivity(FancyRPG.class).create().start().resume().get();

        assertSame(activity, Utility.sActivity);
        assertTrue(logged("PushManager", "startWork 0 YOUR_BAIDU_PUSH_API_KEY"));
        assertTrue(logged("WGPlatform", "Initialized qqAppId=YOUR_QQ_APP_ID"));
        assertTrue(logged("WGPlatform", "WGEnableCrashReport false false"));
        assertTrue(logged("TestinAgent", "init"));
        assertTrue(logged("ZYWebView", "setActivity"));
        assertTrue(logged("FlurryAgent", "onStartSession YOUR_FLURRY_API_KEY"));
        assertSame(activity, GarreTixSDKAdapter._context);
        assertNotNull(GarreTixSDKAdapter.mGLSurfaceView);
        // LocalNotification was initialised with the application context: registering works.
        LocalNotification.registerNotification(Map.of("fireDate", "100", "badgeNumber", "1"));
        assertSame(activity, TencentUnipayAdapter.sActivity);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock acquired on resume is held.
        assertTrue(lock.isHeld());
    }

    @Test
    public void lifecycleHooksReachTheirServices() {
        ActivityController<FancyRPG> controller = Robolectric.buildActivity(FancyRPG.class).create().start().resume();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        controller.pause();
        // Pause releases the wake lock and ends the Flurry session.
        assertFalse(lock.isHeld());
        assertTrue(logged("FlurryAgent", "onEndSession"));
        controller.stop();
        // Stop clears TencentUnipayAdapter.sActivity; the start below sets it back.
        assertNull(TencentUnipayAdapter.sActivity);
        assertTrue(logged("TestinAgent", "onStop"));
        controller.newIntent(new Intent("second"));
        // newIntent passes the intent to WGPlatform's callback handler, whose log begins with the
        // intent's toString.
        assertTrue(logged("WGPlatform", "handleCallback Intent { act=second"));
        controller.start();
        assertSame(controller.get(), TencentUnipayAdapter.sActivity);
        controller.resume();
        // The latest wake lock is read again after resume and must be held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private Intent tap(String userInfo, String from) {
        // A notification tap carries its payload in userInfo and its source in from.
        Intent intent = new Intent();
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("from", from);
        return intent;
    }

    @Test
    public void notificationTapsReachTheNativeHandlers() {
        // the tap is handled once, though create and resume both look; a tap while running is read on resume
        ActivityController<FancyRPG> running = Robolectric.buildActivity(FancyRPG.class, tap("{\"a\":1}", "local")).setup();
        running.pause().resume();
        running.pause().newIntent(tap("{\"b\":2}", "local")).resume();
        // Pause and resume without a new intent report nothing again, and the tap sent through
        // newIntent is reported on resume: exactly two calls, in order.
        assertEquals(Arrays.asList("local({\"a\":1})", "local({\"b\":2})"), ShadowNatives.calls);

        ShadowNatives.calls.clear();
        FancyRPG.mRemoteNotificationUserInfo = "{\"r\":2}";
        Robolectric.buildActivity(FancyRPG.class, tap("{\"a\":1}", "local")).create().start().resume();
        // The stored remote payload is reported before the launch intent's local tap, then cleared
        // to null.
        assertEquals(Arrays.asList("remote({\"r\":2})", "local({\"a\":1})"), ShadowNatives.calls);
        assertNull(FancyRPG.mRemoteNotificationUserInfo);

        ShadowNatives.calls.clear();
        Robolectric.buildActivity(FancyRPG.class, tap("{\"u\":3}", "elsewhere")).create();
        // Only create runs, and a from other than "local" is still reported as a local call.
        assertEquals(Collections.singletonList("local({\"u\":3})"), ShadowNatives.calls);

        ShadowNatives.calls.clear();
        Robolectric.buildActivity(FancyRPG.class, tap("", "local")).create().start().resume();
        // An empty userInfo produces no call.
        assertTrue(ShadowNatives.calls.isEmpty());
    }
}
