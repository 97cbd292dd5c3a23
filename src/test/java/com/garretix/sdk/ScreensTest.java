/*
 * Drives the SDK's account and payment screens end to end under Robolectric, against the server
 * SdkTestSupport starts. Each test calls a Matrix entry point from a bare host activity, takes the
 * screen that call started with open, fills and clicks views by resource name, then waits on the
 * Result callback, a toast or the server's records. Payment tests go through buy, which returns
 * the pay screen only once it has loaded the balance. All tests share one server, so each works on
 * a fresh number from newPhone or signUp and never on another test's account.
 */
package com.garretix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretix.sdk.activitis.FindPasswordActiviy;
import com.garretix.sdk.activitis.LoginActivity;
import com.garretix.sdk.activitis.ModifyPasswordActivity;
import com.garretix.sdk.activitis.RegisterActivity;
import com.garretix.sdk.activitis.ResourcesIdFactoryUtils;
import com.garretix.sdk.activitis.UserPayActivity;
import com.garretix.sdk.activitis.YeePayActivity;
import com.garretix.sdk.alipay.MobileSecurePayer;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserAccountInfo;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SdkTestSupport {
    /**
     * Toast text the screens show once the server has sent an SMS code; tests wait for it before
     * reading the code back with server.lastCode.
     */
    private static final String CODE_SENT = "验证码已经发至您的手机，请查收";
    /**
     * Plain activity that every Matrix call starts its screens from; open reads the started screen
     * from this activity's shadow.
     */
    private Activity host;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() {
        // Puts MobileSecurePayer's status back to 4000 after every test, so no later test inherits
        // the 9000 that alipayPaysOnlyAPaidOrder sets.
        MobileSecurePayer.setResultStatus("4000");
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the newest toast is compared, so the wait passes at once if the newest toast
        // already has this text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginChecksInputThenRegistersTheDeviceFetchesATokenAndLogsIn() throws Exception {
        // signUp creates the account but stores no uid; deleting the identify and token as well
        // means the assertNotNull on getIdentify below shows the login itself registered the
        // device.
        String mobile = signUp("secret1");
        LoginMessageDataUtils.deleteIdentify(app);
        LoginMessageDataUtils.insertToken(app, null);
        Result result = new Result();
        // With no stored uid, Matrix.login starts LoginActivity instead of answering at once; open
        // takes that screen off the host's started queue.
        Matrix.login(host, result);
        LoginActivity login = open(host, LoginActivity.class).get();

        // "2345" is four digits, not a phone number, so the screen rejects it with the
        // phone-number toast.
        type(login, "login_user_name", "2345");
        type(login, "login_password", "secret1");
        view(login, "login_button").performClick();
        awaitToast("请输入正确的手机号！");
        type(login, "login_user_name", mobile);
        // "12345" is five characters, one below the 6 to 16 range the length toast names.
        type(login, "login_password", "12345");
        view(login, "login_button").performClick();
        awaitToast("密码长度不正确，请输入6-16位密码");

        type(login, "login_password", "secret1");
        view(login, "login_button").performClick();
        // With the right password the callback reports 0 and a UserInfo, and the screen stores
        // uid, number and identify before finishing.
        UserInfo user = (UserInfo) await(result).obj;
        assertEquals(Integer.valueOf(0), result.code);
        assertEquals(mobile, user.getMobile());
        assertEquals(user.getUid(), LoginMessageDataUtils.getUID(app));
        assertEquals(mobile, LoginMessageDataUtils.getTelNum(app));
        assertNotNull(LoginMessageDataUtils.getIdentify(app));
        assertTrue(login.isFinishing());

        Result again = new Result();
        // The uid is now stored, so the second login answers from the session with the same uid;
        // the first screen was already taken off the queue by open, so the null below shows no new
        // screen was started.
        Matrix.login(host, again);
        assertEquals(user.getUid(), ((UserInfo) await(again).obj).getUid());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordMakesTheNextLoginNeedTheSmsCodeAndTheSessionOutlivesATokenRefresh() throws Exception {
        String mobile = signUp("secret1");
        Result result = new Result();
        Matrix.login(host, result);
        LoginActivity login = open(host, LoginActivity.class).get();
        type(login, "login_user_name", mobile);
        type(login, "login_password", "wrong-one");
        view(login, "login_button").performClick();
        // A wrong password reaches the callback as 4099 while the screen stays open for the next
        // try.
        assertEquals(Integer.valueOf(4099), await(result).code);

        type(login, "login_password", "secret1");
        view(login, "login_button").performClick();
        // After that failure the next attempt brings up the SMS code layout instead of logging in.
        await(() -> view(login, "login_yz_layout").getVisibility() == View.VISIBLE);
        view(login, "login_yz_button").performClick();
        awaitToast(CODE_SENT);
        // server.lastCode gives the code the server sent to this number, i.e. what the user would
        // receive.
        type(login, "login_yz_code", server.lastCode(mobile));
        // Cleared so the await below waits for the new callback instead of returning at once with
        // the 4099 still held from the first attempt.
        result.code = null;
        view(login, "login_button").performClick();
        assertEquals(Integer.valueOf(0), await(result).code);
        String uid = ((UserInfo) result.obj).getUid();
        assertEquals(mobile, ((UserInfo) result.obj).getMobile());

        // the device registered again on the way: a token fetched for its identify keeps the session
        LoginMessageDataUtils.insertToken(app, "stale");
        // With the token replaced by "stale", getUserInfo still answers with the same uid.
        assertEquals(uid, ((UserInfo) await(MatrixTest.call(r -> Matrix.getUserInfo(app, r))).obj).getUid());
        assertTrue(Matrix.isLogin(app));
        Result token = new Result();
        // getToken for the stored identify returns a map whose uid is the logged-in user's.
        Matrix.getToken(app, LoginMessageDataUtils.getIdentify(app), token);
        assertEquals(uid, ((Map<?, ?>) await(token).obj).get("uid"));
    }

    @Test
    public void registerFollowsTheAgreementBoxAndRefusesATakenNumber() throws Exception {
        LoginMessageDataUtils.deleteIdentify(app);
        Result result = new Result();
        Matrix.register(host, result);
        RegisterActivity register = open(host, RegisterActivity.class).get();
        // Unticking the agreement box disables both the register and the code buttons; clicking
        // user_agree_from_game enables them again.
        view(register, "user_agreement_check_box_from_game").performClick();
        assertFalse(view(register, "register_button").isEnabled());
        assertFalse(view(register, "reg_yz_button").isEnabled());
        view(register, "user_agree_from_game").performClick();
        assertTrue(view(register, "register_button").isEnabled());
        assertTrue(view(register, "reg_yz_button").isEnabled());

        String mobile = newPhone();
        type(register, "reg_user_name", mobile);
        view(register, "reg_yz_button").performClick();
        awaitToast(CODE_SENT);
        Button resend = (Button) view(register, "reg_yz_button");
        // idleFor moves the main looper's clock on 1.5 s and runs what falls due: the resend
        // button is still disabled and its label reads 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(resend.isEnabled());
        assertEquals("58", resend.getText().toString());
        // Another 60 s is past the whole countdown, so the label is back to the original get-code
        // text and the button is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals("获取验证码", resend.getText().toString());
        type(register, "reg_yz_code", server.lastCode(mobile));
        type(register, "reg_password", "secret1");
        type(register, "reg_password_notarize", "secret1");
        view(register, "register_button").performClick();
        assertEquals(Integer.valueOf(0), await(result).code);
        // Registration also stores the new uid as the session.
        assertEquals(((UserInfo) result.obj).getUid(), LoginMessageDataUtils.getUID(app));

        Result taken = new Result();
        // Same number a second time; the typed code is arbitrary, and the test expects the taken
        // number to end in HAVE_USER and the number-taken toast.
        Matrix.register(host, taken);
        RegisterActivity second = open(host, RegisterActivity.class).get();
        type(second, "reg_user_name", mobile);
        type(second, "reg_yz_code", "1234");
        type(second, "reg_password", "secret1");
        type(second, "reg_password_notarize", "secret1");
        view(second, "register_button").performClick();
        assertEquals(Integer.valueOf(Contants.HAVE_USER), await(taken).code);
        awaitToast("手机号被占用");
    }

    @Test
    public void findPasswordResetsItAndKeepsTheSession() throws Exception {
        String mobile = signUp("secret1");
        Result result = new Result();
        Matrix.findPassword(host, result);
        FindPasswordActiviy find = open(host, FindPasswordActiviy.class).get();
        type(find, "forget_pass_input_number", mobile);
        view(find, "forget_pass_button_get_token").performClick();
        awaitToast(CODE_SENT);
        type(find, "forget_pass_input_token", server.lastCode(mobile));
        type(find, "forget_pass_new_pass", "newpass1");
        // newpass2 differs from newpass1, so submit stops at the mismatch toast and reports
        // nothing.
        type(find, "forget_password_notarize", "newpass2");
        view(find, "forget_pass_button_submit").performClick();
        awaitToast("两次输入的密码不一致，请检查");

        type(find, "forget_password_notarize", "newpass1");
        view(find, "forget_pass_button_submit").performClick();
        assertEquals(Integer.valueOf(0), await(result).code);
        // The reset reports the account's UserInfo and stores its uid, so the user stays logged
        // in.
        assertEquals(((UserInfo) result.obj).getUid(), LoginMessageDataUtils.getUID(app));
        assertTrue(find.isFinishing());
        // A fresh protocol login with the new password succeeds for the same number.
        assertEquals(mobile, logIn(mobile, "newpass1").getMobile());
    }

    @Test
    public void modifyPasswordChangesIt() throws Exception {
        // newSession's account has the password secret1, which the old-password field must match.
        UserInfo me = newSession();
        Result result = new Result();
        Matrix.modifyPassword(host, result);
        ModifyPasswordActivity modify = open(host, ModifyPasswordActivity.class).get();
        type(modify, "change_password_oldpass", "secret1");
        type(modify, "change_password_newpass", "newpass1");
        type(modify, "change_password_repass", "newpass1");
        view(modify, "forget_pass_button_submit").performClick();
        assertEquals(Integer.valueOf(0), await(result).code);
        assertTrue(modify.isFinishing());

        assertEquals(me.getUid(), logIn(me.getMobile(), "newpass1").getUid());
        Result old = new Result();
        // A direct protocol login with the old password now fails with the same 4099 a wrong
        // password gives.
        new ProtocolManager().login(me.getMobile(), "secret1", "1", null, old);
        assertEquals(Integer.valueOf(4099), await(old).code);
    }

    @Test
    public void eachScreensCloseButtonAndBackKeyReportCancel() throws Exception {
        newSession();
        Result login = new Result();
        // newSession stored a uid; deleting it makes Matrix.login show the screen rather than
        // answer from the session.
        LoginMessageDataUtils.deleteUID(app);
        Matrix.login(host, login);
        view(open(host, LoginActivity.class).get(), "ib_close").performClick();
        // A new session replaces the one whose uid was removed for the login screen.
        newSession();
        Result register = new Result();
        Matrix.register(host, register);
        view(open(host, RegisterActivity.class).get(), "ib_close").performClick();
        Result find = new Result();
        Matrix.findPassword(host, find);
        view(open(host, FindPasswordActiviy.class).get(), "ib_close").performClick();
        Result modify = new Result();
        Matrix.modifyPassword(host, modify);
        view(open(host, ModifyPasswordActivity.class).get(), "ib_close").performClick();
        Result registerBack = new Result();
        Matrix.register(host, registerBack);
        // onBackPressed is called on the activity directly, not through a key event.
        open(host, RegisterActivity.class).get().onBackPressed();
        Result findBack = new Result();
        Matrix.findPassword(host, findBack);
        open(host, FindPasswordActiviy.class).get().onBackPressed();
        Result modifyBack = new Result();
        Matrix.modifyPassword(host, modifyBack);
        open(host, ModifyPasswordActivity.class).get().onBackPressed();
        Result loginBack = new Result();
        LoginMessageDataUtils.deleteUID(app);
        Matrix.login(host, loginBack);
        open(host, LoginActivity.class).get().onBackPressed();
        // No await here: each close or back press must already have reported CANCEL when it
        // returned, and a separate Result per screen shows every screen reported its own.
        for (Result result : new Result[] {login, register, find, modify, registerBack, findBack, modifyBack, loginBack}) {
            assertEquals(Integer.valueOf(Contants.CANCEL), result.code);
            assertEquals(Contants.RET_CANCEL, result.obj);
        }

        // started with no callback, the login screen still closes
        LoginActivity alone = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(alone, "ib_close").performClick();
        assertTrue(alone.isFinishing());
    }

    private UserPayActivity buy(int amount, Result result) throws InterruptedException {
        // The order id is "g-" plus the amount, e.g. buy(10, r) uses g-10; the notify URL and
        // "sword" are passed through unchanged.
        Matrix.buy(host, amount, "g-" + amount, "http://game/notify", "sword", result);
        UserPayActivity pay = open(host, UserPayActivity.class).get();
        // The pay screen loads the balance asynchronously; waiting for recharg_balance to fill
        // means the account is loaded before any payment button is clicked.
        await(() -> !text(pay, "recharg_balance").isEmpty());
        return pay;
    }

    @Test
    public void buyWithTheBalanceShownAndUsed() throws Exception {
        UserInfo me = newSession();
        // setGold sets the account's balance directly at the server.
        server.setGold(me.getMobile(), "50");
        Result result = new Result();
        UserPayActivity pay = buy(10, result);
        assertEquals("50", text(pay, "recharg_balance"));
        // The amount 10 is shown with two decimals, as 10.00.
        assertEquals("10.00", text(pay, "recharg_money"));
        // Choosing the balance shows recharge_button and hides recharge_layout4, checked before
        // paying with it.
        view(pay, "use_balance").performClick();
        assertEquals(View.VISIBLE, view(pay, "recharge_button").getVisibility());
        assertEquals(View.GONE, view(pay, "recharge_layout4").getVisibility());
        view(pay, "recharge_button").performClick();
        assertEquals(Integer.valueOf(0), await(result).code);
        assertEquals("支付成功", result.obj);
        Result account = await(MatrixTest.call(r -> Matrix.getUserAccountInfo(app, me.getUid(), r)));
        // 50 minus the 10 paid leaves 40 at the server.
        assertEquals("40", ((UserAccountInfo) account.obj).getGold());
    }

    @Test
    public void alipayPaysOnlyAPaidOrder() throws Exception {
        newSession();
        Result unpaid = new Result();
        // The payer's status is not 9000 here, so the Alipay tap ends in FAILURE with the
        // payment-failed text.
        view(buy(10, unpaid), "ib_recharge_zhifubao").performClick();
        assertEquals(Integer.valueOf(Contants.FAILURE), await(unpaid).code);
        assertEquals("支付失败", unpaid.obj);

        MobileSecurePayer.setResultStatus("9000");
        Result paid = new Result();
        UserPayActivity pay = buy(10, paid);
        // Order number before the tap; the loop below waits until the tap has created a new one.
        String before = server.lastOrderNumber();
        view(pay, "ib_recharge_zhifubao").performClick();
        // the order is marked paid once it exists, before the main looper runs the Alipay answer
        for (int i = 0; Objects.equals(before, server.lastOrderNumber()); i++) {
            // 2000 polls of 10 ms bound the wait at about 20 s, the same limit await uses.
            assertTrue(i < 2000);
            Thread.sleep(10);
        }
        // With the order paid at the server, the 9000 answer ends in 0.
        server.markPaid(server.lastOrderNumber());
        assertEquals(Integer.valueOf(0), await(paid).code);
    }

    @Test
    public void yeepayBackChecksTheOrder() throws Exception {
        newSession();
        Result result = new Result();
        UserPayActivity pay = buy(10, result);
        view(pay, "ib_recharge_yibao").performClick();
        ShadowActivity shadowPay = shadowOf(pay);
        // the pay screen's own start is in the same list: wait for the page's on top
        await(() -> shadowPay.peekNextStartedActivityForResult() != null && YeePayActivity.class.getName()
                .equals(shadowPay.peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent page = shadowPay.getNextStartedActivityForResult().intent;
        // The YeePay page's uri carries the number of the order this tap created.
        assertTrue(page.getStringExtra("uri").contains(server.lastOrderNumber()));
        // Built from the captured intent, so the page gets the same uri extra.
        YeePayActivity yeepay = Robolectric.buildActivity(YeePayActivity.class, page).setup().get();
        view(yeepay, "back").performClick();
        assertTrue(yeepay.isFinishing());
        // The two activities are built separately, so receiveResult hands YeePay's result code and
        // intent to the pay screen by hand, as a finished child activity's result would arrive.
        shadowPay.receiveResult(page, shadowOf(yeepay).getResultCode(), shadowOf(yeepay).getResultIntent());
        // Backing out of the page without paying ends in FAILURE with the payment-failed text.
        assertEquals(Integer.valueOf(Contants.FAILURE), await(result).code);
        assertEquals("支付失败", result.obj);
    }

    @Test
    public void smsPayTakesOnlyTheListedAmountsAndTextsTheOrder() throws Exception {
        // a SIM is needed, an SD card is not
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        newSession();
        Result result = new Result();
        view(buy(5, result), "ib_recharge_smspay").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's wopay_jiage field shows the amount with two decimals followed by 元.
        assertEquals("5.00元", ((TextView) confirm.findViewById(ResourcesIdFactoryUtils.getId(app, "wopay_jiage"))).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the shadow SmsManager records a sent text; its body starts with the order
        // number and amount.
        await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
                .startsWith("order_number=" + server.lastOrderNumber() + "&amount=5.00"));

        // once the text is sent the order is checked 3 s later, without holding up the screen
        server.markPaid(server.lastOrderNumber());
        long start = System.nanoTime();
        // Delivers SENT_SMS_ACTION with RESULT_OK as the system would after sending the text.
        app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // 2_000_000_000 ns is 2 s of real time, below the 3 s delay, and the null code shows the
        // check had not run during idle().
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        assertNull(result.code);
        // Moving the looper clock on 3 s brings the delayed order check due; the order is already
        // marked paid, so it reports 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Integer.valueOf(0), await(result).code);

        // 3 is not among the amounts the toast lists (1, 2, 5, 8, 10, 20, 30), so SMS pay is
        // refused while the SIM is still present.
        view(buy(3, new Result()), "ib_recharge_smspay").performClick();
        awaitToast("短信支付支持金额：\n1、2、5、8、10、20、30元。");
        // With a null subscriber id the same 5 that succeeded above is refused with the SIM-check
        // toast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(null);
        view(buy(5, new Result()), "ib_recharge_smspay").performClick();
        awaitToast("请检查SIM卡...");
    }

    @Test
    public void unionPayAsksToInstallItsPlugin() throws Exception {
        newSession();
        view(buy(10, new Result()), "ib_recharge_chinaunionpay").performClick();
        // the order's progress dialog comes first, then the install dialog
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "完成购买需要安装银联支付控件，是否安装？".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void aZeroAmountOnlyToastsAndClosingUnpaidReportsFailure() throws Exception {
        newSession();
        Result zero = new Result();
        // A zero amount is refused inside Matrix.buy with the amount-error toast: no pay screen is
        // started and the callback is never called.
        Matrix.buy(host, 0, "g-0", "http://game/notify", "sword", zero);
        awaitToast("输入金额有误");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(zero.code);

        Result closed = new Result();
        Matrix.buy(host, 10, "g-10", "http://game/notify", "sword", closed);
        ActivityController<UserPayActivity> pay = open(host, UserPayActivity.class);
        view(pay.get(), "ib_close").performClick();
        assertTrue(pay.get().isFinishing());
        // Closing only finishes the screen; by the time destroy returns, FAILURE with the
        // order-failed text has been reported, checked without await.
        pay.pause().stop().destroy();
        assertEquals(Integer.valueOf(Contants.FAILURE), closed.code);
        assertEquals("订单支付失败", closed.obj);
    }
}
