/*
 * Launches the app's manifest launcher activity the way Android would, taking it through create,
 * start and resume while printing each step and Robolectric's log to standard output. It then
 * asserts that a wake lock is held after resume. app and server come from SdkTestSupport, the
 * class this test extends. The login state is printed but not asserted.
 */
package com.jalravio.FancyRPG;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garretix.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start (README): launches the app's launcher activity under Robolectric, as Android would,
 * with the stand-ins and the SDK's stand-in server, and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFancyRPG extends SdkTestSupport {

    @Test
    public void start() {
        // Set before launch so that log lines written during create are already printed.
        ShadowLog.stream = System.out;
        System.out.println("SDK stand-in server at " + server.url());
        // Resolved from the manifest's launcher entry. If no such entry exists this is null, and
        // the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        ActivityController<FancyRPG> controller = Robolectric.buildActivity(FancyRPG.class, launch);
        controller.create();
        System.out.println("FancyRPG created");
        controller.start();
        System.out.println("FancyRPG started");
        controller.resume();
        // getLatestWakeLock is the most recently created wake lock. The test fails if resume left
        // it unacquired or released it.
        boolean held = ShadowPowerManager.getLatestWakeLock().isHeld();
        System.out.println("FancyRPG resumed, wake lock held: " + held + ", logged in: " + GarreTixSDKAdapter.isLogined());
        assertTrue(held);
    }
}
