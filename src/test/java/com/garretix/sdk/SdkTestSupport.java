/*
 * Base class for the SDK and game tests: a @Before hook wires the SDK to the shared SdkServer and
 * gives the test a fresh TelephonyManager identity, and static helpers let tests wait on
 * callbacks, open started screens and reach views by resource name. Account helpers chain:
 * newSession calls signUp then logIn, both going through ProtocolManager and the server rather
 * than the screens.
 */
package com.garretix.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.garretix.sdk.activitis.ResourcesIdFactoryUtils;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.server.SdkServer;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK's stand-in server once, points the SDK at it, and gives each test a new
 * device of its own (with a SIM) and helpers to wait for the SDK's asynchronous results.
 */
public abstract class SdkTestSupport {
    /**
     * Shared by every test; created only while still null, and its url is published through the
     * garretix.server system property.
     */
    protected static SdkServer server;
    /**
     * Counters behind newPhone and the device ids; they only grow, so each call gets a number its
     * counter has not issued before.
     */
    private static int phones = 0;
    private static int devices = 0;
    protected Application app;

    /** Records the last result an SDK callback reported. */
    public static class Result implements IDispatcherCallback {
        /**
         * Volatile because SDK callbacks may run on other threads while the test thread polls
         * these fields.
         */
        public volatile Integer code;
        public volatile Serializable obj;

        @Override
        public void doFinished(int resultCode, Serializable resultObj) {
            // obj is written before code: await(Result) waits on code, so once it sees a code the
            // matching obj is already visible.
            obj = resultObj;
            code = resultCode;
        }
    }

    @Before
    public void startServerAndDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The server is created with the value DeviceTool.getMetaData returns for
            // Contants.GARRETIX_APPKEY.
            server = new SdkServer(DeviceTool.getMetaData(app, Contants.GARRETIX_APPKEY));
            System.setProperty("garretix.server", server.url());
        }
        // A new process for each test: the SDK's kept context is this test's application.
        Field context = BaseProtocol.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, app);
        // e.g. the third device gets 86 followed by 0000000000003, 15 characters in all.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(String.format("86%013d", ++devices));
        // A non-null subscriber id gives every test a SIM; the SMS test sets it to null to reach
        // the SIM-check toast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460000000000001");
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs callbacks posted to the main looper, and the 10 ms sleep gives
            // background threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after success runs whatever the completing step posted, such as a toast or
        // a finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Result await(Result result) throws InterruptedException {
        // Returns at once once code is set, so a reused Result must have its code cleared first.
        await(() -> result.code != null);
        return result;
    }

    public static synchronized String newPhone() {
        // e.g. the first call gives 13900000001; synchronized so two callers never get the same
        // number.
        return String.format("139%08d", ++phones);
    }

    /** Registers a new account through the SDK's protocols, as the register screen does. */
    @SuppressWarnings("unchecked")
    protected String signUp(String password) throws InterruptedException {
        String mobile = newPhone();
        ProtocolManager pm = new ProtocolManager();
        Result device = new Result();
        // Registering the device first yields an identify, which is stored before asking for a
        // code.
        pm.registerDevice(app, DeviceTool.getUniqueId(app), DeviceTool.getSubscriberId(app), device);
        LoginMessageDataUtils.insertIdentify(app, ((Map<String, String>) await(device).obj).get("identify"));
        Result captcha = new Result();
        pm.getCaptcha(mobile, "0", captcha);
        assertEquals(Integer.valueOf(0), await(captcha).code);
        Result register = new Result();
        // Uses the code the server recorded for this number in getCaptcha; asserting 0 stops the
        // test here if sign-up fails.
        pm.userRegister(mobile, password, "", server.lastCode(mobile), register);
        assertEquals(Integer.valueOf(0), await(register).code);
        return mobile;
    }

    /** Logs in through the SDK's protocol and keeps the session, as the login screen does. */
    protected UserInfo logIn(String mobile, String password) throws InterruptedException {
        Result login = new Result();
        new ProtocolManager().login(mobile, password, "1", null, login);
        UserInfo user = (UserInfo) await(login).obj;
        // Stores uid and number as the session; token and identify are left as they are.
        LoginMessageDataUtils.insertUID(app, user.getUid());
        LoginMessageDataUtils.inserttelNum(app, user.getMobile());
        return user;
    }

    /** A new account on this test's device, and its session. */
    protected UserInfo newSession() throws InterruptedException {
        // Starts from no stored identify; signUp then stores the one its device registration
        // returns.
        LoginMessageDataUtils.deleteIdentify(app);
        return logIn(signUp("secret1"), "secret1");
    }

    /** The screen the activity started last, created and resumed. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // Takes the next started activity off the shadow's queue, so each started screen can be
        // opened once; the class is asserted before the screen is built from that same intent,
        // extras included, and setup creates, starts and resumes it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static View view(Activity a, String name) {
        // Names are resource names, resolved to ids with ResourcesIdFactoryUtils.getId.
        return a.findViewById(ResourcesIdFactoryUtils.getId(a, name));
    }

    public static void type(Activity a, String name, String text) {
        ((EditText) view(a, name)).setText(text);
    }
}
