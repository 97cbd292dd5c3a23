/*
 * Drives GarreTixSDKAdapter's static entry points from a running FancyRPG, through the SDK screens
 * and the server SdkTestSupport provides. ShadowGarreTixSDKAdapter records each native callback as
 * a string such as onLoginResult(1,uid,mobile) in ShadowNatives.calls, and the tests wait for or
 * compare those strings. startGame clears the list after launch so only calls the test itself
 * causes are seen.
 */
package com.jalravio.FancyRPG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garretix.sdk.SdkTestSupport;
import com.garretix.sdk.activitis.LoginActivity;
import com.garretix.sdk.activitis.RegisterActivity;
import com.garretix.sdk.activitis.UserPayActivity;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNatives.ShadowFancyRPG.class, ShadowNatives.ShadowGarreTixSDKAdapter.class})
public class GarreTixSDKAdapterTest extends SdkTestSupport {

    private static void awaitCall(String call) throws InterruptedException {
        // Checks contains rather than equality, so other recorded calls before or after do not
        // matter.
        await(() -> ShadowNatives.calls.contains(call));
    }

    private FancyRPG game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(FancyRPG.class).setup().get();
        ShadowNatives.calls.clear();
    }

    @Test
    public void loginThroughTheScreenReportsTheUserUntilLogout() throws Exception {
        GarreTixSDKAdapter.logout();
        // With no session, logout reports nothing.
        assertTrue(ShadowNatives.calls.isEmpty());

        String mobile = signUp("secret1");
        GarreTixSDKAdapter.login();
        LoginActivity login = open(game, LoginActivity.class).get();
        type(login, "login_user_name", mobile);
        type(login, "login_password", "secret1");
        view(login, "login_button").performClick();
        await(() -> LoginMessageDataUtils.getUID(app) != null);
        // The uid is stored once the login completes; reading it then gives the exact string the
        // adapter reports: 1, the uid and the number.
        String loggedIn = "onLoginResult(1," + LoginMessageDataUtils.getUID(app) + "," + mobile + ")";
        awaitCall(loggedIn);
        assertTrue(GarreTixSDKAdapter.isLogined());

        ShadowNatives.calls.clear();
        GarreTixSDKAdapter.getUserInfo();
        // getUserInfo on the stored session reports the same onLoginResult again.
        awaitCall(loggedIn);

        GarreTixSDKAdapter.logout();
        awaitCall("onLogout()");
        assertFalse(GarreTixSDKAdapter.isLogined());
    }

    @Test
    public void buyReportsOneOnlyWhenPaid() throws Exception {
        GarreTixSDKAdapter.buy(10, "g-1", "http://game/notify", "sword");
        // Without a session, buy reports failure with an empty message before returning, so no
        // await is needed.
        assertEquals(Collections.singletonList("onBuyResult(0,)"), ShadowNatives.calls);

        String mobile = newSession().getMobile();
        GarreTixSDKAdapter.buy(10, "g-2", "http://game/notify", "sword");
        ActivityController<UserPayActivity> unpaid = open(game, UserPayActivity.class);
        view(unpaid.get(), "ib_close").performClick();
        unpaid.pause().stop().destroy();
        // Closing and destroying the unpaid screen adds a second failure.
        assertEquals(Arrays.asList("onBuyResult(0,)", "onBuyResult(0,)"), ShadowNatives.calls);

        // A balance of 10 covers the price of 10, so paying from the balance reports 1 with the
        // success text.
        server.setGold(mobile, "10");
        GarreTixSDKAdapter.buy(10, "g-3", "http://game/notify", "sword");
        UserPayActivity pay = open(game, UserPayActivity.class).get();
        await(() -> "10".equals(((TextView) view(pay, "recharg_balance")).getText().toString()));
        view(pay, "use_balance").performClick();
        view(pay, "recharge_button").performClick();
        awaitCall("onBuyResult(1,支付成功)");
    }

    @Test
    public void registerReportsTheNewUserAndGameNotifyKeepsTheAnswer() throws Exception {
        GarreTixSDKAdapter.register();
        RegisterActivity register = open(game, RegisterActivity.class).get();
        String mobile = newPhone();
        type(register, "reg_user_name", mobile);
        view(register, "reg_yz_button").performClick();
        // Waits until the server has sent the code rather than on a toast.
        await(() -> server.lastCode(mobile) != null);
        type(register, "reg_yz_code", server.lastCode(mobile));
        type(register, "reg_password", "secret2");
        type(register, "reg_password_notarize", "secret2");
        view(register, "register_button").performClick();
        await(() -> !ShadowNatives.calls.isEmpty());
        // Exactly one call: registration reports 1 with the new uid and number.
        assertEquals(Collections.singletonList("onRegisteredResult(1," + LoginMessageDataUtils.getUID(app) + "," + mobile + ")"),
                ShadowNatives.calls);

        // Cleared so the await sees the answer to this gameNotify rather than an earlier value.
        GarreTixSDKAdapter.retStr = null;
        GarreTixSDKAdapter.gameNotify("1", "5", "level up", null);
        await(() -> Contants.RET_SUCCESS.equals(GarreTixSDKAdapter.retStr));
    }
}
