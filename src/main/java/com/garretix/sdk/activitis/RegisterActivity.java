/*
 * Runs the SDK's phone-number registration screen. The user requests an SMS verification code,
 * then submits the phone number, the code and a confirmed password. Requesting a code first
 * registers the device when no identity is stored, and only that callback's success goes on to the
 * captcha request, using the phoneNumber field the click saved. Network callbacks reach the UI
 * only through mHandler messages, and every outcome is forwarded to the caller's
 * IDispatcherCallback taken from the launching intent, while the agreement checkbox gates both
 * buttons.
 */
package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.CommonUtil;
import com.garretix.sdk.utils.CountDownTimerUtil;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;
import java.util.Map;

public class RegisterActivity extends Activity
{

    private static final String TAG = "RegisterActivity";

    private EditText mPhoneNumberET;
    private EditText mTokenET;
    private EditText mPasswordET;
    private EditText mConfimPwdET;
    private Button mButtonGetToken;
    private Button mButtonSubmit;
    private ImageButton close;
    /**
     * Written by both click listeners and read later by registerDeviceCallback, so the captcha
     * request uses the number typed when the button was pressed.
     */
    private String phoneNumber;
    private String pwd;
    private String pwd2;
    private String YZMCode;
    /**
     * Device identity kept in LoginMessageDataUtils; when it is empty, registerDevice runs before
     * any captcha request.
     */
    private String identify;
    private String game_code;
    /**
     * Created on the first successful captcha request and reused afterwards, so a later success
     * restarts the same timer instead of starting a second one.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Caller-supplied result sink read from the "callback" intent extra; it may be null, which is
     * why every report goes through mySendMsg.
     */
    private IDispatcherCallback mCallback;
    private ProgressDialog mDialog;
    private Context context;
    private Intent intent;


    private ProtocolManager dataManager;
    
    public static final String YANGZHENGMA = "YZM";

    
    private String toastInfo;
    private CheckBox user_agreement_check_box;
    private TextView user_agree;
    private TextView user_agreement;

    /**
     * Handler() with no Looper binds to the thread that constructs the activity, normally the main
     * thread, so toasts, the dialog and button text are changed there even when a callback arrives
     * on another thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    String text = (String) msg.obj;
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
                    break;

                case 1:
                {
                    String text = (String) msg.obj;
                    if (mDialog == null)
                    {
                        // The progress dialog is created once and reused; later show requests only
                        // replace its message.
                        mDialog = new ProgressDialog(context);
                        mDialog.setIndeterminate(true);
                        // Cancelable, so the user can dismiss the spinner with back while a
                        // request is still pending.
                        mDialog.setCancelable(true);
                    }
                    mDialog.setMessage(text);
                    if (!mDialog.isShowing())
                    {
                        mDialog.show();
                    }
                }
                    break;

                case 2:
                {
                    if (mDialog != null && mDialog.isShowing())
                    {
                        mDialog.dismiss();
                    }
                }
                    break;

                // 验证码已发送，开始倒计时
                case 3:
                {

                    showToast("验证码已经发至您的手机，请查收");
                    // Case 3 is posted only by getCaptchaCallback on success.
                    if (countDownTimer == null)
                    {
                        countDownTimer = new CountDownTimerUtil(mHandler, 60000L, 1000L);
                    }
                    countDownTimer.start();
                }
                    break;

                // 倒计时进行中，显示剩余秒数
                case 2184:
                    dismissDialog();
                    mButtonGetToken.setEnabled(false);
                    // arg1 carries the remaining count, which replaces the button label while the
                    // button stays disabled.
                    mButtonGetToken.setText("" + msg.arg1);
                    break;

                // 倒计时结束
                case 2457:
                    dismissDialog();
                    // Re-enabled only if the agreement is still checked, so the end of the
                    // countdown cannot bypass the agreement gate.
                    mButtonGetToken.setEnabled(user_agreement_check_box.isChecked());
                    mButtonGetToken.setText("获取验证码");
                    break;

                default:
                    // Unknown message codes also close any open progress dialog.
                    super.handleMessage(msg);
                    dismissDialog();
                    break;
            }
        }
    };

    /** 注册回调接口 */
    private IDispatcherCallback registerCallback = new IDispatcherCallback()
    {
        @Override
        public void doFinished(int resultCode, Serializable resultObj)
        {
            dismissDialog();
            switch (resultCode)
            {
                case Contants.SUCCESS:
                {
                    // Assumes the success payload is a UserInfo; its uid, mobile and nickname are
                    // stored before the caller is told, so they are already saved when the caller
                    // reacts.
                    UserInfo userInfo = (UserInfo) resultObj;

                    LoginMessageDataUtils.insertUID(context, userInfo.getUid());
                    LoginMessageDataUtils.inserttelNum(context, userInfo.getMobile());
                    LoginMessageDataUtils.insertNickName(context, userInfo.getNickname());
                    mySendMsg(Contants.SUCCESS, userInfo);
                    toastInfo = "注册成功";
                    showToast(toastInfo);
                    // The screen closes only on success; the failure branches report to the caller
                    // but leave the form open so the user can retry.
                    finish();
                }
                    break;

                case Contants.HAVE_USER:

                    toastInfo = "手机号被占用";

                    mySendMsg(resultCode, resultObj);
                    showToast(toastInfo);

                    break;
                default:
                {
                    mySendMsg(resultCode, resultObj);
                    // On failure resultObj is assumed to be a message String, which is both shown
                    // and logged.
                    showToast((String) resultObj);
                    Log.i(TAG, (String) resultObj);
                }
                    break;
            }
        }
    };

    /** 获取验证码回调接口 */
    private IDispatcherCallback getCaptchaCallback = new IDispatcherCallback()
    {
        @Override
        public void doFinished(int resultCode, Serializable resultObj)
        {
            dismissDialog();
            switch (resultCode)
            {
                case Contants.SUCCESS:
                    // Posting message 3 starts the resend countdown on the handler's thread.
                    mHandler.sendEmptyMessage(3);
                    break;
                default:
                {
                    // Whatever code the protocol layer returned, the caller is told
                    // GET_CAPTCHA_ERROR.
                    mySendMsg(Contants.GET_CAPTCHA_ERROR, (String) resultObj);
                    showToast((String) resultObj);
                    Log.i(TAG, (String) resultObj);
                }
                    break;
            }
        }
    };

    /** 注册设备回调 */
    private IDispatcherCallback registerDeviceCallback = new IDispatcherCallback()
    {
        @Override
        public void doFinished(int resultCode, Serializable resultObj)
        {
            // The success branch does not dismiss the dialog, because the captcha request it
            // starts keeps the same spinner up until getCaptchaCallback closes it.
            switch (resultCode)
            {
                case Contants.SUCCESS:
                    // Unchecked cast; the device-registration payload is expected to be a String
                    // map holding "identify".
                    Map<String, String> dataMap = (Map<String, String>) resultObj;
                    identify = dataMap.get("identify");
                    // Storing the identity means later code requests skip device registration.
                    LoginMessageDataUtils.insertIdentify(context, identify);

                    dataManager.getCaptcha(phoneNumber, "0", getCaptchaCallback);

                    break;

                default:
                {
                    dismissDialog();
                    mySendMsg(Contants.REGISTER_DIVICE_ERROR, (String) resultObj);
                    showToast((String) resultObj);
                    Log.i(TAG, (String) resultObj);
                }
                    break;
            }

        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        // context is used throughout instead of this, including inside the anonymous listeners and
        // callbacks.
        CPAPP.setInstance(context);

        intent = getIntent();
        // Touches outside the window must not close it silently, because only the close button, the
        // back key and a successful registration report back to the caller.
        setFinishOnTouchOutside(false);

        // Stays null when the launcher passes no callback; results are then dropped silently.
        mCallback = (IDispatcherCallback) intent.getSerializableExtra("callback");

        if (dataManager == null)
        {
            dataManager = new ProtocolManager();
        }
        // Layout and view ids are looked up by resource name at run time rather than through
        // generated R constants.
        int register_from_gameId = ResourcesIdFactoryUtils.getLayoutId(
                context.getApplicationContext(), "cpsdk_reg_from_game");
        setContentView(register_from_gameId);

        mPhoneNumberET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_user_name"));
        mTokenET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_yz_code"));
        mPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_password"));
        mConfimPwdET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_password_notarize"));

        mButtonGetToken = (Button) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_yz_button"));
        mButtonGetToken.setOnClickListener(mOnGetTokenClickListener);

        mButtonSubmit = (Button) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "register_button"));
        mButtonSubmit.setOnClickListener(mOnSubmitClickListener);

        user_agreement_check_box = (CheckBox) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "user_agreement_check_box_from_game"));
        user_agree = (TextView) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "user_agree_from_game"));
        // Tapping the label toggles the checkbox. setChecked fires the checked-change listener
        // below, which sets both buttons from the new state, so after a tap the buttons always end
        // up matching the box.
        user_agree.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (user_agreement_check_box.isChecked())
                {
                    mButtonSubmit.setEnabled(true);
                    mButtonGetToken.setEnabled(true);
                    user_agreement_check_box.setChecked(false);
                }
                else
                {
                    mButtonSubmit.setEnabled(false);
                    mButtonGetToken.setEnabled(false);
                    user_agreement_check_box.setChecked(true);
                }

            }
        });
        user_agreement_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Both the submit and get-code buttons follow the agreement box, so neither
                // request can start until it is checked.
                if (isChecked)
                {
                    mButtonSubmit.setEnabled(true);
                    mButtonGetToken.setEnabled(true);
                }
                else
                {
                    mButtonSubmit.setEnabled(false);
                    mButtonGetToken.setEnabled(false);
                }
            }
        });
        user_agreement = (TextView) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "user_agreement_from_game"));
        user_agreement.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://agreement.example/Public/doc/copyright.html");
                intent.setData(content_url);
                startActivity(intent);

            }
        });

        close = (ImageButton) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "ib_close"));
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closing the screen reports a cancel before finish, the same report that
                // onBackPressed sends.
                mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
        // The cancel is reported before super.onBackPressed finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null)
        {
            // Stops the countdown so its tick and finish messages no longer update the button
            // after the activity is destroyed.
            countDownTimer.cancel();
        }
    }

    /**
     * The single path for reporting results to the caller; it does nothing when no callback was
     * supplied.
     */
    private void mySendMsg(int resultCode, Serializable resultObj)
    {
        if (mCallback != null)
        {
            mCallback.doFinished(resultCode, resultObj);
        }
    }

    private View.OnClickListener mOnGetTokenClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            phoneNumber = mPhoneNumberET.getText().toString();
            // Only a phone number that CommonUtil.assertPhone accepts starts any network call;
            // otherwise just a toast is shown.
            if (CommonUtil.assertPhone(phoneNumber))
            {
                identify = LoginMessageDataUtils.getIdentify(context);
                // game_code is cached here so the submit listener only looks it up again when it
                // is still empty.
                game_code = DeviceTool.getMetaData(context,
                        Contants.GARRETIX_APPID);
                if (TextUtils.isEmpty(identify))
                {
                    dataManager.registerDevice(context,
                            DeviceTool.getUniqueId(context),
                            DeviceTool.getSubscriberId(context),
                            registerDeviceCallback);
                }
                else
                {
                    dataManager.getCaptcha(phoneNumber, "0", getCaptchaCallback);
                }
                // The spinner is requested after the request is started; it is closed by whichever
                // callback finishes the chain.
                showDialog("获取验证码...");
            }
            else
            {
                toastInfo = "请输入正确的手机号！";
                showToast(toastInfo);
            }
        }
    };

    private View.OnClickListener mOnSubmitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            phoneNumber = mPhoneNumberET.getText().toString();
            YZMCode = mTokenET.getText().toString();
            pwd = mPasswordET.getText().toString();
            pwd2 = mConfimPwdET.getText().toString();
            // Filled lazily in case the user submits without first requesting a code.
            if (TextUtils.isEmpty(game_code))
            {
                game_code = DeviceTool.getMetaData(context,
                        Contants.GARRETIX_APPID);
            }
            // Checks run in order and stop at the first failure, so only one toast appears: phone,
            // then a four-character code, then a password of 6 to 16 characters, then a matching
            // confirmation. For example, "abc12" fails the length check before the confirmation is
            // compared.
            if (CommonUtil.assertPhone(phoneNumber) == false)
            {
                toastInfo = "请输入正确的手机号";
                showToast(toastInfo);
            }
            else if (YZMCode.length() != 4)
            {
                toastInfo = "请输入四位验证码";
                showToast(toastInfo);
            }
            else if (TextUtils.isEmpty(pwd) || pwd.length() < 6
                    || pwd.length() > 16)
            {
                toastInfo = "请输入6-16位密码";
                showToast(toastInfo);
            }
            else if (!pwd.equals(pwd2))
            {
                toastInfo = "两次输入的密码不一致，请检查";
                showToast(toastInfo);
            }
            else
            {
                // Runs only after every check has passed; registerCallback closes the spinner and
                // handles the result.
                dataManager.userRegister(phoneNumber, pwd, "",
                        YZMCode, registerCallback);
                showDialog("注册中...");
            }
        }
    };

    /**
     * Stores one code under the key "codeId" in the private preferences file named by YANGZHENGMA.
     */
    public void insertYZM_CODE(String codeId)
    {
        // commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences(YANGZHENGMA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("codeId", codeId);
        editor.commit();
    }

    /**
     * Returns null when no code has been stored.
     */
    public String getYZM_CODE()
    {
        return context.getSharedPreferences(YANGZHENGMA, Context.MODE_PRIVATE).getString(
                "codeId", null);
    }

    /**
     * clear() removes every entry in the YANGZHENGMA file, not only "codeId".
     */
    public void deleteYZM_CODE()
    {
        SharedPreferences sp = context.getSharedPreferences(YANGZHENGMA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * dismissDialog, showDialog and showToast only post messages, so they can be called from the
     * protocol callbacks and the work still runs on the handler's thread in the order posted.
     */
    private void dismissDialog()
    {
        Message msg = mHandler.obtainMessage(2);
        mHandler.sendMessage(msg);
    }

    private void showDialog(String text)
    {
        Message msg = mHandler.obtainMessage(1);
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    private void showToast(String text)
    {
        Message msg = mHandler.obtainMessage(0);
        msg.obj = text;
        mHandler.sendMessage(msg);
    }
}
