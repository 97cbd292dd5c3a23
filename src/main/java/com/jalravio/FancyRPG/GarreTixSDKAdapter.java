/*
 * Static bridge between the game and the account and payment SDK reached through Matrix.
 * initialize must run first, since every call uses the stored context and every result is queued
 * onto the GL surface view captured there. Login, registration and user-info callbacks reset and
 * fill the shared static result fields, then queue a native call with copies of them on the GL
 * thread; buy does the same with its result string. Error texts appear as toasts through a
 * Handler, logout calls its native hook directly, and game-notify results are only stored in
 * retStr.
 */
package com.jalravio.FancyRPG;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserInfo;

import java.io.Serializable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GarreTixSDKAdapter {
    public static final String TAG = "";

    /**
     * Null until initialize runs, so SDK calls and toasts need initialize first.
     */
    protected static Context _context = null;
    static Cocos2dxGLSurfaceView mGLSurfaceView = null;

    /**
     * Scratch fields shared by the callbacks; each callback resets the ones it uses before filling
     * them, so a failure reports code 0 with empty strings.
     */
    static int resultCode = 0;
    static String resultUserId = "";
    static String phoneNumber = "";
    static String resultStr = "";
    /**
     * Receives the SDK result object cast to String in every non-success branch and in some
     * success branches; apart from serving as toast text in some branches, nothing here reads it
     * back.
     */
    static String retStr;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * initializes this class; what 0 is the only message handled, and "" + str shows a null text
     * as "null".
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    Toast.makeText(_context, "" + str, Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * Callable from any thread; the toast itself is shown on the handler's thread.
     */
    static void showToast(String _str) {
        Message msg = mHandler.obtainMessage(0);
        msg.obj = _str;
        mHandler.sendMessage(msg);
    }

    public static void initialize(Context context) {
        _context = context;
        // Captures the surface view instance that exists at this moment; every queued native
        // result call goes through it.
        mGLSurfaceView = Cocos2dxGLSurfaceView.getInstance();
    }

    public static void login() {
        Matrix.login(_context, loginCallback);
    }

    public static void logout() {
        // Logout reaches the SDK only when it reports a logged-in user; otherwise neither
        // logoutCallback nor onLogout runs.
        if (isLogined()) {
            Matrix.logout(_context, logoutCallback);
        }
    }

    public static boolean isLogined() {
        return Matrix.isLogin(_context);
    }

    public static void getUserInfo() {
        Matrix.getUserInfo(_context, getInfoCallback);
    }

    public static void register() {
        Matrix.register(_context, registeredCallback);
    }

    public static void buy(int amount, String order_number, String notify_url, String product) {
        Matrix.buy(_context, amount, order_number, notify_url, product, buyCallback);
    }

    public static void gameNotify(String strType, String strLevel, String strInfo, String notifyUrl) {
        Matrix.gameNotify(_context, strType, strLevel, strInfo, notifyUrl, notifyCallback);
    }

    /**
     * Implemented natively; resultCode is 1 on success and 0 otherwise, as the callbacks below set
     * it.
     */
    public static native void onLoginResult(int resultCode, String userId, String phoneNumber);

    public static native void onLogout();

    public static native void onRegisteredResult(int resultCode, String userId, String phoneNumber);

    /**
     * resultStr is the SDK's success string, or empty on failure.
     */
    public static native void onBuyResult(int resultCode, String resultStr);

    private static IDispatcherCallback loginCallback = new IDispatcherCallback() {
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            resultCode = 0;
            resultUserId = "";
            phoneNumber = "";
            // Each listed failure shows its own fixed message instead of the SDK text; any other
            // non-success code only sets retStr, with no toast.
            switch (errorCode) {
                case Contants.SUCCESS:
                    // On success resultObj is expected to be a UserInfo; on every other code it is
                    // cast to String.
                    UserInfo userInfo = (UserInfo) resultObj;
                    resultCode = 1;
                    resultUserId = userInfo.getUid();
                    phoneNumber = userInfo.getMobile();
                    break;
                case Contants.NO_USER:
                    retStr = (String) resultObj;
                    showToast("登录失败，该账号还未注册");
                    break;
                case Contants.NETWORK_ERROR:
                    retStr = (String) resultObj;
                    showToast("网络异常，请检查是否接入网络");
                    break;
                case Contants.TIMEOUT_ERROR:
                    retStr = (String) resultObj;
                    showToast("登录失败，请求超时");
                    break;
                default:
                    retStr = (String) resultObj;
                    break;
            }

            // The Runnable takes the shared static fields' values as they are when it is queued.
            final int code = resultCode;
            final String userId = resultUserId, phone = phoneNumber;
            // The native handler runs on the GL thread, not on the thread that delivered the SDK
            // callback.
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onLoginResult(code, userId, phone);
                }
            });
        }
    };

    private static IDispatcherCallback registeredCallback = new IDispatcherCallback() {
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            resultCode = 0;
            resultUserId = "";
            phoneNumber = "";
            // Same shape as the login result: success fills id and phone from UserInfo, any other
            // code toasts the SDK's own text.
            switch (errorCode) {
                case Contants.SUCCESS:
                    UserInfo userInfo = (UserInfo) resultObj;
                    resultCode = 1;
                    resultUserId = userInfo.getUid();
                    phoneNumber = userInfo.getMobile();
                    break;
                default:
                    retStr = (String) resultObj;
                    showToast(retStr);
                    break;
            }

            final int code = resultCode;
            final String userId = resultUserId, phone = phoneNumber;
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onRegisteredResult(code, userId, phone);
                }
            });
        }
    };

    private static IDispatcherCallback logoutCallback = new IDispatcherCallback() {
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            switch (errorCode) {
                case Contants.SUCCESS:
                    retStr = (String) resultObj;
                    showToast("注销成功");
                    break;
                default:
                    retStr = (String) resultObj;
                    showToast("注销失败");
                    break;
            }

            // Called directly on the callback's thread, not queued on the GL view, and whatever
            // the error code.
            GarreTixSDKAdapter.onLogout();
        }
    };

    private static IDispatcherCallback getInfoCallback = new IDispatcherCallback() {
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            resultCode = 0;
            resultUserId = "";
            phoneNumber = "";
            switch (errorCode) {
                case Contants.SUCCESS:
                    UserInfo userInfo = (UserInfo) resultObj;
                    resultCode = 1;
                    resultUserId = userInfo.getUid();
                    phoneNumber = userInfo.getMobile();
                    break;
                default:
                    retStr = (String) resultObj;
                    showToast(retStr);
                    break;
            }

            final int code = resultCode;
            final String userId = resultUserId, phone = phoneNumber;
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // User-info results go through onLoginResult, so the native side receives them
                    // exactly as a login result.
                    onLoginResult(code, userId, phone);
                }
            });
        }
    };

    private static IDispatcherCallback buyCallback = new IDispatcherCallback() {
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            resultCode = 0;
            resultStr = "";
            switch (errorCode) {
                case Contants.SUCCESS:
                    retStr = (String) resultObj;
                    // Example: success with "ok" yields onBuyResult(1, "ok"); any failure yields
                    // onBuyResult(0, "") after toasting the SDK text.
                    resultStr = (String) resultObj;
                    resultCode = 1;
                    break;
                default:
                    retStr = (String) resultObj;
                    showToast(retStr);
                    break;
            }

            final int code = resultCode;
            final String str = resultStr;
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onBuyResult(code, str);
                }
            });
        }
    };

    private static IDispatcherCallback notifyCallback = new IDispatcherCallback() {
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            // Both branches only store the result; no native call or toast follows a game notify.
            switch (errorCode) {
                case Contants.SUCCESS:
                    retStr = (String) resultObj;
                    break;
                default:
                    retStr = (String) resultObj;
                    break;
            }
        }
    };
}
