/*
 * Drives a password-recovery screen in two steps. The user first requests an SMS code for a phone
 * number; if no device identifier is stored yet, the device is registered and its identifier saved
 * before the code request is made. A successful code request starts a 60-second countdown on the
 * get-code button. Submit checks the phone number, a four-digit code and a matching 6-16 character
 * password, then sends the reset request; on success the user data is stored locally and handed to
 * the caller's callback before the screen closes. Toasts, the progress dialog and button text all
 * go through mHandler messages rather than touching the views directly.
 */
package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * 找回密码页面
 */
public class FindPasswordActiviy extends Activity {
	private static String TAG = "ForgetPasswordActiviy";
	private String toastInfo;// 各种提示语
	private Button mGetTokenButton;// 获取验证码
	private Button mSubmitButton;// 提交
	private EditText mNewPasswordET, mReNewPasswordET;// 新密码,确认密码
	private Context context;
	private ProgressDialog mDialog;

	/**
	 * Set on every get-code or submit click; registerDeviceCallback reuses it when it goes on to
	 * request the code.
	 */
	private String phoneNumber;
	private EditText mPhoneNumberET;// 手机号码
	private EditText mTokenET;// 手机验证码

	/**
	 * Loaded from local storage on a get-code click, or taken from a successful device
	 * registration.
	 */
	protected String identify;// 设备唯一id
	protected String game_code;// 游戏code
	protected String YZMCode, pwd, pwd2;// 存储 验证码、密码、验证密码

	/**
	 * Read from the "callback" intent extra in onCreate; when it is null, mySendMsg only logs.
	 */
	private IDispatcherCallback mCallback;
	private ImageButton mCloseButton;
	/**
	 * Created on the first successful code request and reused afterwards; cancelled in onDestroy.
	 */
	private CountDownTimerUtil countDownTimer;
	private Intent intent;
	/**
	 * Created in onCreate and lazily again in the get-code listener; the submit listener uses it
	 * without a null check.
	 */
	private ProtocolManager dataManager;// 协议管理类

	@Override
	public void onBackPressed() {
		// The cancel result reaches the caller before the activity finishes, as with the close
		// button.
		mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown started in case 3 along with the activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * 将结果回调给调用方
	 */
	private void mySendMsg(int returnCode, Serializable data) {
		if (mCallback != null) {
			mCallback.doFinished(returnCode, data);
		} else {
			Log.i(TAG, "调用有误");
		}
	}
	// 处理接收到的消息
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		// Codes 0, 1 and 2 come from showToast, showDialog and dismissDialog; code 3 comes from a
		// successful code request.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 显示信息提示
			 */
			case 0:
				String tip = (String) msg.obj;
				Toast.makeText(context, tip,
						Toast.LENGTH_SHORT).show();
				break;
			/**
			 * 显示进度对话框
			 */
			case 1:
				String text = (String) msg.obj;

				// One dialog is created and reused; later calls only replace its message, and
				// isShowing prevents a second show.
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
				}

				mDialog.setMessage(text);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				break;

			/**
			 * 隐藏进度对话框
			 */
			case 2:
				// A hide message can arrive before any dialog has been created, so null is
				// allowed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 3:

				showToast("验证码已经发至您的手机，请查收");

				// 开始计时
				if (countDownTimer == null) {
					// 60000 ms total with 1000 ms steps, so the button counts down about 60 ticks;
					// on later successes the same timer is restarted.
					countDownTimer = new CountDownTimerUtil(mHandler, 60000, 1000);
				}
				countDownTimer.start();
				break;
			case 2457:
				// 计时完毕时恢复"获取"按钮
				mGetTokenButton.setEnabled(true);
				mGetTokenButton.setText("获取");
				break;
			case 2184:
				// Each tick also posts a hide message for the progress dialog.
				dismissDialog();
				// 计时过程显示计时
				mGetTokenButton.setEnabled(false);
				// The remaining count in arg1 becomes the button text, and the button stays
				// disabled until the finish message re-enables it.
				mGetTokenButton.setText(msg.arg1 + "");
				break;
			default:
				super.handleMessage(msg);
				dismissDialog();
				break;
			}
		}
	};


	/** 获取验证码按钮的点击事件 */
	private View.OnClickListener mOnGetTokenClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Read fresh on each click; an invalid number stops here with a long toast and no
			// request.
			phoneNumber = mPhoneNumberET.getText().toString();
			if (!CommonUtil.assertPhone(phoneNumber)) {
				toastInfo = "请输入正确的手机号！";
				Toast.makeText(context, toastInfo, Toast.LENGTH_LONG).show();
			} else {
				if (dataManager == null) {
					dataManager = new ProtocolManager();
				}
				/** 读取设备标识和游戏code，无设备标识时先注册设备 */
				identify = LoginMessageDataUtils.getIdentify(context);
				game_code = DeviceTool.getMetaData(context, Contants.GARRETIX_APPID);
				// With no stored identifier, registration runs first and the code is requested
				// from registerDeviceCallback.
				if (TextUtils.isEmpty(identify)) {
					dataManager.registerDevice(
							context,
							DeviceTool.getUniqueId(context),
							DeviceTool.getSubscriberId(context),
							registerDeviceCallback);
				} else {
					dataManager.getCaptcha(phoneNumber, "2",
							getCaptchaCallback);
				}
				// The dialog is hidden by whichever callback ends the chain.
				showDialog("获取验证码...");
			}
		}
	};


	/** 获取验证码回调 */
	private IDispatcherCallback getCaptchaCallback = new IDispatcherCallback() {

		public void doFinished(int returnCode, Serializable data) {
			// Runs for every result, so the dialog never stays up after the request.
			dismissDialog();
			switch (returnCode) {
			case Contants.SUCCESS:
				// 计时1分钟后重新获取验证码
				mHandler.sendEmptyMessage(3);
				break;
			default:
				// On failure data is treated as a message string; the caller gets
				// GET_CAPTCHA_ERROR and the screen stays open for a retry.
				mySendMsg(Contants.GET_CAPTCHA_ERROR, (String) data);
				showToast((String) data);
				Log.i(TAG, (String) data);
				return;
			}
		}
	};

	/** 注册设备回调 */
	private IDispatcherCallback registerDeviceCallback = new IDispatcherCallback() {

		public void doFinished(int returnCode, Serializable data) {
			switch (returnCode) {
			/** 成功 */
			case Contants.SUCCESS:

				@SuppressWarnings("unchecked")
				// 获取设备唯一id
				Map<String, String> dataMap = (Map<String, String>) data;

				// Stored so that later get-code clicks skip registration.
				identify = dataMap.get("identify");

				LoginMessageDataUtils.insertIdentify(context, identify);

				// The dialog stays visible here because getCaptchaCallback dismisses it.
				dataManager.getCaptcha(phoneNumber, "2", getCaptchaCallback);
				break;
			/** 注册设备号错误码返回 */
			default:
				// Registration failed and no code request follows, so the dialog is hidden here.
				dismissDialog();
				mySendMsg(Contants.REGISTER_DIVICE_ERROR, (String) data);
				showToast((String) data);
				Log.i(TAG, (String) data);
				return;
			}
		}
	};


	/** 找回密码数据请求的回调，及结果处理方法 */
	private IDispatcherCallback resetPassCallback = new IDispatcherCallback() {

		@Override
		public void doFinished(int returnCode, Serializable data) {
			dismissDialog();
			switch (returnCode) {
			// 成功
			case Contants.SUCCESS:
				// On success data is a UserInfo; its uid, mobile and nickname are saved before the
				// caller is told and the screen closes.
				UserInfo userInfo = (UserInfo) data;
				LoginMessageDataUtils.insertUID(context, userInfo.getUid());
				LoginMessageDataUtils.inserttelNum(context,
						userInfo.getMobile());
				LoginMessageDataUtils.insertNickName(context,
						userInfo.getNickname());
				mySendMsg(Contants.SUCCESS, userInfo);
				showToast("密码设置成功");
				finish();
				break;

			// 其他返回码
			default:
				// Other codes pass to the caller unchanged with the server message; the screen
				// stays open.
				mySendMsg(returnCode, (String) data);
				showToast((String) data);
				Log.i(TAG, (String) data);
				break;
			}
		}
	};

	/** 提交修改密码按钮的点击事件 */
	private View.OnClickListener mOnSubmitClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			phoneNumber = mPhoneNumberET.getText().toString();
			pwd = mNewPasswordET.getText().toString();
			pwd2 = mReNewPasswordET.getText().toString();
			YZMCode = mTokenET.getText().toString();

			// Filled here when submit is pressed before any get-code click.
			if (TextUtils.isEmpty(game_code)) {
				game_code = DeviceTool.getMetaData(context, Contants.GARRETIX_APPID);
			}

			// Only the first failing check sets the toast; for example, a valid phone with code
			// "123" shows the four-digit message and passwords are not checked.
			if (!CommonUtil.assertPhone(phoneNumber)) {
				toastInfo = "请输入正确的手机号";
			} else if (YZMCode.length() != 4) {
				toastInfo = "请输入四位验证码";
			} else if (TextUtils.isEmpty(pwd)
					|| 6 > pwd.length()
					|| 16 < pwd.length()) {
				// Length bounds are inclusive: 5 characters is rejected, 6 and 16 pass, 17 is
				// rejected.
				toastInfo = "请输入6-16位密码";
			} else if (!pwd.equals(pwd2)) {
				toastInfo = "两次输入的密码不一致，请检查";
			} else {
				// 发起修改请求
				dataManager.resetPassword(phoneNumber, pwd, YZMCode,
						resetPassCallback);
				showDialog("找回密码...");
				// Returning early skips the validation toast below.
				return;
			}
			showToast(toastInfo);
		}
	};

	/** 隐藏进度对话框 */
	private void dismissDialog() {
		// These three helpers post messages instead of touching views, so network callbacks can
		// call them.
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}

	/** 显示进度对话框 */
	private void showDialog(String message) {
		Message msg = mHandler.obtainMessage(1);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	/** 显示toast提示 */
	private void showToast(String message) {
		Message msg = mHandler.obtainMessage(0);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		CPAPP.setInstance(context);
		intent = getIntent();
		// Touches outside the window do not finish the activity; it closes only through back, the
		// close button or a successful reset.
		setFinishOnTouchOutside(false);
		mCallback = (IDispatcherCallback) intent.getSerializableExtra("callback");
		// The layout and view ids are looked up by name at runtime instead of through generated
		// constants.
		int layoutId = ResourcesIdFactoryUtils.getLayoutId(
				getApplicationContext(),
				"cpsdk_forget_password_from_game");
		setContentView(layoutId);

		dataManager = new ProtocolManager();
		// 输入的手机号码
		mPhoneNumberET = (EditText) findViewById(ResourcesIdFactoryUtils
				.getId(getApplicationContext(), "forget_pass_input_number"));
		// 输入的验证码
		mTokenET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				getApplicationContext(), "forget_pass_input_token"));
		// 新密码
		mNewPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				getApplicationContext(), "forget_pass_new_pass"));
		// 确认密码
		mReNewPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "forget_password_notarize"));
		// 获取验证码
		mGetTokenButton = (Button) findViewById(ResourcesIdFactoryUtils
				.getId(getApplicationContext(),
						"forget_pass_button_get_token"));
		mGetTokenButton.setOnClickListener(mOnGetTokenClickListener);
		// 提交按钮
		mSubmitButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(
				getApplicationContext(), "forget_pass_button_submit"));
		mSubmitButton.setOnClickListener(mOnSubmitClickListener);
		// 关闭找回密码页面
		mCloseButton = (ImageButton) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_close"));
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reports the same cancel result as onBackPressed before finishing.
				mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
				finish();	
			}
		});

	}
}
