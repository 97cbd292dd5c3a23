/*
 * Robolectric tests of the Matrix entry points, ProtocolManager and the protocols against the fake
 * server that SdkTestSupport provides. Each case starts a call through call(), which gives a fresh
 * Result to a lambda. await is used when the answer arrives later. A plain call result is read at
 * once where the SDK answers before returning, as for missing sessions or refused arguments.
 * newSession logs a user in and returns that user's UserInfo.
 */
package com.garretix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.http.HttpClientGET;
import com.garretix.sdk.pojo.PayLog;
import com.garretix.sdk.pojo.RechargeLog;
import com.garretix.sdk.pojo.UserAccountInfo;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocol.AddScoreProtocol;
import com.garretix.sdk.protocol.ForgetPasswordProtocol;
import com.garretix.sdk.protocol.GameNotifyProtocol;
import com.garretix.sdk.protocol.GetTokenProtocol;
import com.garretix.sdk.protocol.LoginProtocol;
import com.garretix.sdk.protocol.LogoutProtocol;
import com.garretix.sdk.protocol.ModifyPasswordProtocol;
import com.garretix.sdk.protocol.RegisiterProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest extends SdkTestSupport {

    @Test
    public void getUserInfoAndAccountInfoAnswerTheLoggedInUser() throws Exception {
        UserInfo me = newSession();
        UserInfo info = (UserInfo) await(call(r -> Matrix.getUserInfo(app, r))).obj;
        assertEquals(me.getUid(), info.getUid());
        assertEquals(me.getMobile(), info.getMobile());

        // The account id equals the uid, and a new account has gold "0".
        UserAccountInfo account = (UserAccountInfo) await(call(r -> Matrix.getUserAccountInfo(app, me.getUid(), r))).obj;
        assertEquals(me.getUid(), account.getId());
        assertEquals("0", account.getGold());
    }

    @Test
    public void logoutEndsTheSessionAndIsLoginFollowsIt() throws Exception {
        // Before newSession no uid is stored, so isLogin is false.
        assertFalse(Matrix.isLogin(app));
        newSession();
        assertTrue(Matrix.isLogin(app));
        Result result = await(call(r -> Matrix.logout(app, r)));
        assertEquals(Integer.valueOf(Contants.SUCCESS), result.code);
        // Logout removes the stored uid, which isLogin follows.
        assertNull(LoginMessageDataUtils.getUID(app));
        assertFalse(Matrix.isLogin(app));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rechargeAndPayLogsArePagedFromTheServer() throws Exception {
        UserInfo me = newSession();
        Result order = await(call(r -> new ProtocolManager().paymentRecharge(me.getUid(), "30", "0", "game", r)));
        // markPaid settles the recharge of 30 on the fake server, so the pay of 12 can be covered.
        server.markPaid(((Map<String, String>) order.obj).get("order_number"));
        Result pay = await(call(r -> new ProtocolManager().paymentPay(me.getUid(), "12", "g-1", "http://game/notify", "sword", r)));
        assertEquals(Integer.valueOf(0), pay.code);

        // Page 0 with size 10 holds the one recharge; page 1 of the pay log is empty because there
        // is only one record.
        List<RechargeLog> recharges = (List<RechargeLog>) await(call(r -> Matrix.getRechargeLog(app, 0, 10, r))).obj;
        assertEquals(1, recharges.size());
        assertEquals("30", recharges.get(0).getAmount());
        assertEquals(Contants.ORDER_STATUS_PAID, recharges.get(0).getOrder_status());
        List<PayLog> pays = (List<PayLog>) await(call(r -> Matrix.getPayLog(app, 0, 10, r))).obj;
        assertEquals(1, pays.size());
        assertEquals("g-1", pays.get(0).getOrder_number());
        assertEquals("sword", pays.get(0).getInfo());
        assertTrue(((List<?>) await(call(r -> Matrix.getPayLog(app, 1, 10, r))).obj).isEmpty());
        UserAccountInfo account = (UserAccountInfo) await(call(r -> Matrix.getUserAccountInfo(app, me.getUid(), r))).obj;
        // Gold is 30 recharged minus 12 paid, which is 18.
        assertEquals("18", account.getGold());
    }

    @Test
    public void gameNotifySendsTheVersionNameAndTypeThreeNeedsAUrl() throws Exception {
        newSession();
        // Type "1" needs no url, so null is accepted; the server receives the level and the app's
        // versionName "1.0".
        Result result = await(call(r -> Matrix.gameNotify(app, "1", "12", "boss", null, r)));
        assertEquals(Integer.valueOf(0), result.code);
        Map<String, String> sent = server.notifications().get(server.notifications().size() - 1);
        assertEquals("12", sent.get("level"));
        assertEquals("1.0", sent.get("version"));

        // Type "3" with an empty url is refused with FAILURE before any request, so no await.
        Result refused = call(r -> Matrix.gameNotify(app, "3", "12", "boss", "", r));
        assertEquals(Integer.valueOf(Contants.FAILURE), refused.code);
    }

    @Test
    public void addScoreAddsToTheUsersScore() throws Exception {
        newSession();
        assertEquals(Integer.valueOf(0), await(call(r -> Matrix.addScore(app, 50, "o-1", "http://game/verify", "win", r))).code);
        assertEquals(Integer.valueOf(0), await(call(r -> Matrix.addScore(app, 25, "o-2", "http://game/verify", "win", r))).code);
        // Scores add up: 0 + 50 + 25 = 75.
        assertEquals("75", ((UserInfo) await(call(r -> Matrix.getUserInfo(app, r))).obj).getScore());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTokenAnswersATokenForTheDevicesUser() throws Exception {
        UserInfo me = newSession();
        Result result = new Result();
        // getToken returns true when it starts a request; a null identify returns false and sends
        // nothing.
        assertTrue(Matrix.getToken(app, LoginMessageDataUtils.getIdentify(app), result));
        Map<String, String> token = (Map<String, String>) await(result).obj;
        assertEquals(me.getUid(), token.get("uid"));
        // A fresh token differs from the one saved at login.
        assertNotEquals(LoginMessageDataUtils.getToken(app), token.get("token"));
        assertFalse(Matrix.getToken(app, null, new Result()));
    }

    @Test
    public void anUnknownTokenIsFetchedAgainAndTheCallResent() throws Exception {
        UserInfo me = newSession();
        // An unknown token makes the SDK fetch a new one and resend the call; the stored token
        // changes and the uid stays.
        LoginMessageDataUtils.insertToken(app, "stale");
        UserInfo info = (UserInfo) await(call(r -> Matrix.getUserInfo(app, r))).obj;
        assertEquals(me.getUid(), info.getUid());
        assertNotEquals("stale", LoginMessageDataUtils.getToken(app));
        assertEquals(me.getUid(), LoginMessageDataUtils.getUID(app));
    }

    @Test
    public void theSignatureSortsByNameThenValueAndAppendsTheAppKey() throws Exception {
        List<NameValuePair> params = new ArrayList<>(Arrays.asList(new BasicNameValuePair("uid", "7"),
                new BasicNameValuePair("a", "y z"), new BasicNameValuePair("a", "x&"), new BasicNameValuePair("n", null)));
        // Trace: pairs sort by name, then by value ("x&" before "y z"), values are URL-encoded,
        // null becomes empty, they are joined with "&", and "@" plus the app key is appended.
        assertEquals("a=x%26&a=y+z&n=&uid=7@YOUR_GARRETIX_APPKEY", BaseProtocol.getStr(params));
    }

    @Test
    public void anUnreachableServerIsReportedAsANetworkError() throws Exception {
        // Nothing listens on port 9 here, so excute catches the IOException and returns null;
        // given null, a protocol reports NETWORK_ERROR.
        assertNull(HttpClientGET.getInstance().excuteHttpConnectionGet("http://127.0.0.1:9/none", new ArrayList<>()));
        Result result = new Result();
        new GetTokenProtocol(result).onResposeProcotolData(null);
        assertEquals(Integer.valueOf(Contants.NETWORK_ERROR), result.code);
    }

    @Test
    public void aBodyThatIsNotAJsonObjectIsReportedAsAFailure() {
        for (Function<Result, DataProtocolInterface> protocol : Arrays.<Function<Result, DataProtocolInterface>>asList(
                GetTokenProtocol::new, RegisiterProtocol::new, ForgetPasswordProtocol::new, LoginProtocol::new,
                LogoutProtocol::new, ModifyPasswordProtocol::new, GameNotifyProtocol::new, AddScoreProtocol::new)) {
            Result result = new Result();
            // "[]" is valid JSON but not an object; each protocol must set a code other than
            // success, never leave it null.
            protocol.apply(result).onResposeProcotolData("[]");
            assertNotNull(result.code);
            assertNotEquals(Integer.valueOf(Contants.SUCCESS), result.code);
        }
    }

    @Test
    public void callsWithoutASessionReportNotLogin() throws Exception {
        for (Call call : new Call[] {r -> Matrix.getUserInfo(app, r), r -> Matrix.getUserAccountInfo(app, "1", r),
                r -> Matrix.logout(app, r), r -> Matrix.getRechargeLog(app, 0, 5, r), r -> Matrix.getPayLog(app, 0, 5, r),
                r -> Matrix.addScore(app, 1, "o", "u", "i", r), r -> Matrix.buy(app, 10, "o", "u", "i", r),
                r -> Matrix.modifyPassword(app, r)}) {
            // With no stored uid, each call answers NOT_LOGIN at once, so the result is read
            // without await.
            assertEquals(Integer.valueOf(Contants.NOT_LOGIN), call(call).code);
        }
    }

    @Test
    public void cpappRelaysItsMessageToTheHandler() {
        // the application is the SDK's context before any screen or call sets one
        assertSame(app, CPAPP.getInstance());
        CPAPP.setInstance(null);
        // The cast shows that with no instance set, getInstance still returns a CPAPP.
        CPAPP cpapp = (CPAPP) CPAPP.getInstance();
        List<Message> got = new ArrayList<>();
        cpapp.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original after
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        // The message is taken with what 5 but not yet sent; sendHandlerMessage fills arg1 and obj
        // and sends it, so exactly one arrives.
        cpapp.obtainMessage(5);
        cpapp.sendHandlerMessage(9, "payload");
        // Runs the messages queued on the main looper so the handler receives them before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(5, got.get(0).what);
        assertEquals(9, got.get(0).arg1);
        assertEquals("payload", got.get(0).obj);
    }

    /**
     * Lets test lambdas throw checked exceptions.
     */
    interface Call {
        void run(Result result) throws Exception;
    }

    /**
     * Returns at once without waiting; wrap it in await when the answer comes later.
     */
    static Result call(Call call) throws Exception {
        Result result = new Result();
        call.run(result);
        return result;
    }
}
