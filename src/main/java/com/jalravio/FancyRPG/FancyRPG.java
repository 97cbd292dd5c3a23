/*
 * Main game activity: it loads the native libraries, sets up the push, login, analytics,
 * crash-reporting, payment and web-view helpers in onCreate, and forwards lifecycle events to
 * them. Notification payloads reach the native game side through processNotificationUserInfo,
 * which runs from both onCreate and onResume. A payload waiting in the static
 * mRemoteNotificationUserInfo wins over one carried by the current intent. onNewIntent replaces
 * the activity's intent so the following onResume sees a tapped notification's extras, and a
 * screen wake lock is held from each onResume to the next onPause.
 */
package com.jalravio.FancyRPG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.flurry.android.FlurryAgent;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.testin.agent.TestinAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;

public class FancyRPG extends Cocos2dxActivity{
    static {
        System.loadLibrary("NativeRQD");
        System.loadLibrary("game");
    }

    private  static final boolean USE_TEST_CRASH_ANALYSIS = true;

    public static final String TAG = FancyRPG.class.getSimpleName();
    private static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_ID";
    /**
     * Static and public so code outside the activity can leave a remote payload here;
     * processNotificationUserInfo consumes it and resets it to null.
     */
    public static String mRemoteNotificationUserInfo = null;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Runs from both onCreate and onResume. A pending remote payload goes first; the intent's
     * payload is removed only when it is the one handled, so each tap is handled once.
     */
    protected void processNotificationUserInfo(){
        Intent intent = getIntent();
        String userInfo = intent.getStringExtra("userInfo");
        String userInfoFrom = intent.getStringExtra("from");

        if( mRemoteNotificationUserInfo != null ){
            userInfo = mRemoteNotificationUserInfo;
            mRemoteNotificationUserInfo = null;
            userInfoFrom = "remote";
        } else {
            // Only userInfo is removed; "from" stays on the intent but has no effect once userInfo
            // is gone, since the handlers run only for a non-empty userInfo.
            intent.removeExtra("userInfo");
        }

        if( userInfo != null && ! userInfo.isEmpty() ){
            Log.d(TAG, "luncher app with notification, from:" + userInfoFrom + " userInfo:" + userInfo);
            if( "local".equals(userInfoFrom) ) {
                handleReceiptLocalNotification(userInfo);
            }
            else if( "remote".equals(userInfoFrom) ){
                handleReceiptRemoteNotification(userInfo);
            } else{
                Log.w(TAG, "unknow notification from where!");
                handleReceiptLocalNotification(userInfo);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.initialize(this);

        Utils.logStringCache = Utils.getLogText(getApplicationContext());
        if( !Utils.hasBind(getApplicationContext()) ){
            PushManager.startWork(getApplicationContext(),
                    0, "YOUR_BAIDU_PUSH_API_KEY");
        }

        MsdkBaseInfo msdkInfo = new MsdkBaseInfo();
        msdkInfo.qqAppId = "YOUR_QQ_APP_ID";
        msdkInfo.qqAppKey = "YOUR_QQ_APP_KEY";
        msdkInfo.wxAppId = "YOUR_WX_APP_ID";
        msdkInfo.wxAppKey = "YOUR_WX_APP_KEY";
        msdkInfo.offerId = "YOUR_QQ_APP_ID";
        WGPlatform.Initialized(this, msdkInfo);
        // The launch intent goes to the login platform here, as onNewIntent does for later
        // intents.
        WGPlatform.handleCallback(this.getIntent());
        WGPlatform.WGEnableCrashReport( false, false );

        TestinAgent.init(this);
        ZYWebView.setActivity(this);
        GarreTixSDKAdapter.initialize(this);
        LocalNotification.initinlize(this.getApplicationContext());

        processNotificationUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        WGPlatform.onResume();
        processNotificationUserInfo();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Each resume creates and acquires a fresh lock held until the next onPause;
        // ON_AFTER_RELEASE keeps the screen on briefly after that release.
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Null only if onPause runs before any onResume has created a lock.
        if( mWakeLock != null ){
            mWakeLock.release();
        }
        FlurryAgent.onEndSession(this);
        WGPlatform.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WGPlatform.onDestory(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        TencentUnipayAdapter.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        TestinAgent.onStop(this);
        TencentUnipayAdapter.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in processNotificationUserInfo would keep returning the
        // launch intent and the new notification's extras would not be seen.
        setIntent(intent);

        WGPlatform.handleCallback(intent);
    }

    private native void setUpBreakpad(final String pathPre);

    /**
     * Implemented natively; each receives the notification's userInfo string as
     * processNotificationUserInfo passes it on.
     */
    public static native void handleReceiptLocalNotification(final String userInfoJson);
    public static native void handleReceiptRemoteNotification(final String userInfoJson);
}
