/*
 * Runs the SDK's login screen: it reads a phone number and password, checks them locally, then
 * logs in through ProtocolManager and reports the outcome to the IDispatcherCallback passed in the
 * launching Intent. If no device identify is stored yet, it first registers the device, and the
 * registration callback then continues with the same credentials. When a login response asks for a
 * verification code, the code layout is revealed; its button requests a code and starts a
 * countdown. All toasts and dialog changes from the callbacks go through mHandler as numbered
 * messages, so the views are touched only on the handler's thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.CommonUtil;
import com.garretix.sdk.utils.CountDownTimerUtil;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Login screen, which finishes once it has reported success or cancellation to the caller.
 */
public class LoginActivity extends Activity{
	private EditText mUserNameET;
	private EditText mPasswordET;
	private TextView findPassword;
	private Button mLoginButton;
	private Button mToRegButton;
	private EditText login_yz_code;
	private Button login_yz_button;
	private RelativeLayout login_yz_layout;
	private ImageButton close;
	
	private String userName;
	private String pwd;
	private String code;
	private Context context;
	/**
	 * Device identify returned by registration and kept through LoginMessageDataUtils; when it is
	 * empty, the device must be registered before login.
	 */
	private String identify;
	
	private CountDownTimerUtil countDownTimer;
	
	private ProgressDialog mDialog;
	private Intent intent;
	private IDispatcherCallback mCallback;
	/**
	 * Assigned only by the login click listener; the code button relies on it being set, since its
	 * layout appears only after a login attempt.
	 */
	private ProtocolManager dataManager;
	
	private static String TAG = "LoginActivity";
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		CPAPP.setInstance(context);
		intent=getIntent();
		// Touching outside must not close the screen, because only the close button and the back
		// key report a cancel to the caller.
		this.setFinishOnTouchOutside(false);
		// May be null, in which case mySendMsg only logs and the caller gets no result.
		mCallback=(IDispatcherCallback) intent.getSerializableExtra("callback");
		int layoutId = ResourcesIdFactoryUtils.getLayoutId(
				context.getApplicationContext(),
				"cpsdk_login_from_game");
		setContentView(layoutId);

		mUserNameET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_user_name"));
		mPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_password"));		
		findPassword=(TextView) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_forget_password"));
		findPassword.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View view) {
				Matrix.findPassword(context,
						new IDispatcherCallback() {
					@Override
					public void doFinished(int errorCode, Serializable resultObj) {
						switch (errorCode) {
						case Contants.SUCCESS:
							mySendMsg(errorCode, resultObj);
							finish();
							break;
						default:
							mySendMsg(errorCode, resultObj);
							break;
						}
					}
				});
			}
		});
		mLoginButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_button"));
		mLoginButton.setOnClickListener(mLoginButtonClickListener);
		mToRegButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "register_button"));
		
		mToRegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Matrix.register(context,
						new IDispatcherCallback() {
					@Override
					public void doFinished(int errorCode,Serializable resultObj) {
						switch (errorCode) {
						case Contants.SUCCESS:
							mySendMsg(errorCode, resultObj);
							finish();
							break;
						default:
							mySendMsg(errorCode, resultObj);
							break;
						}
					}
				});
			}
		});
		
		close = (ImageButton) findViewById(ResourcesIdFactoryUtils.getId(context,"ib_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
				finish();
			}
		});
		
		// Pre-fills the phone number that a successful login saved (see loginCallback).
		mUserNameET.setText(LoginMessageDataUtils.getTelNum(context));

		login_yz_layout = (RelativeLayout) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_yz_layout"));
		login_yz_code = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_yz_code"));
		login_yz_button = (Button) findViewById(ResourcesIdFactoryUtils.getId(
				context.getApplicationContext(), "login_yz_button"));
		login_yz_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataManager.getCaptcha(mUserNameET.getText().toString(), "1", getCaptchaCallback);
				showDialog("获取验证码...");
			}
		});
		
	}
	//获取验证码
	private IDispatcherCallback getCaptchaCallback = new IDispatcherCallback() {
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			// Dismisses through the handler, because this callback may not run on the thread that
			// owns the dialog.
			dismissDialog();
			switch (errorCode) {
			case Contants.SUCCESS:
				// Handler case 3 shows the "code sent" toast and starts the countdown.
				mHandler.sendEmptyMessage(3);//发送登录验证码成功
				break;
			default:
				// Failure results are cast to String, so any non-String failure object would throw
				// here.
				mySendMsg(Contants.GET_CAPTCHA_ERROR, (String)resultObj);
				showToast((String)resultObj);
				Log.i(TAG, (String)resultObj);
				break;
			}
		}
	};
	// 激活返回
	@SuppressWarnings("unchecked")
	private IDispatcherCallback registerDeviceCallback = new IDispatcherCallback() {
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			// The dialog is left open on success, because loginCallback dismisses it after the
			// chained login.
			switch (errorCode) {
			case Contants.SUCCESS:
				Map<String,String> dataMap=(Map<String, String>) resultObj;
				// Stores the new identify, then logs in with the userName, pwd and code saved by
				// the click listener.
				identify = dataMap.get("identify");
				LoginMessageDataUtils.insertIdentify(context, identify);
				dataManager.login(userName, pwd,"1",code, loginCallback);
				break;
			default:
				dismissDialog();
				mySendMsg(Contants.REGISTER_DIVICE_ERROR, (String)resultObj);
				showToast((String)resultObj);
				Log.i(TAG, (String)resultObj);
				break;
			}		
		}
	};
	
	private IDispatcherCallback loginCallback = new IDispatcherCallback() {
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			// Every login outcome closes the progress dialog before it is handled.
			dismissDialog();
			switch (errorCode) {
				case Contants.SUCCESS:
					UserInfo userInfo=(UserInfo)resultObj;
					//登录成功将uid,盘点绑定的手机号存在本地
					LoginMessageDataUtils.insertUID(context, userInfo.getUid());
					LoginMessageDataUtils.inserttelNum(context,userInfo.getMobile());		
					LoginMessageDataUtils.insertNickName(context, userInfo.getNickname());
					// The caller gets the UserInfo object itself, and the screen then closes.
					mySendMsg(Contants.SUCCESS, userInfo);	
					showToast(Contants.RET_SUCCESS);
					finish();
					break;
				case 4098://登陆需要验证码
					// Handed to the handler because it changes a view's visibility.
					Message msg=mHandler.obtainMessage(4);
					msg.obj=resultObj;
					mHandler.sendMessage(msg);	
					break;
				default:
					// Clears the stored identify, so the next attempt registers the device again.
					LoginMessageDataUtils.deleteIdentify(context);
					mySendMsg(errorCode, (String)resultObj);
					Log.i(TAG, (String)resultObj);
					showToast((String)resultObj);
					break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2184:// countdown tick
				dismissDialog();
				login_yz_button.setEnabled(false);	
				login_yz_button.setText(msg.arg1+"");				
				break;
			case 2457:// countdown finished
				dismissDialog();
				login_yz_button.setEnabled(true);	
				login_yz_button.setText("重新获取");	
				break;
			case 0:// toast
				String tip = (String) msg.obj;
				Toast.makeText(context, tip,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:// dialog
				String text = (String) msg.obj;
				// The dialog is built once and reused, and later calls only change its message.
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
			case 2:// dismiss dialog
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 3:
				showToast("验证码已经发至您的手机，请查收");
				// One timer, created with 60*1000 = 60000 total and a 1000 step, is reused;
				// pressing again restarts it.
				if (countDownTimer==null) {
					countDownTimer = new CountDownTimerUtil(mHandler, 60*1000, 1000);
				}
				countDownTimer.start();
				break;
			case 4://登录发送验证码
				login_yz_layout.setVisibility(View.VISIBLE);
				// Also drops the identify, so the retry with the code registers the device first.
				LoginMessageDataUtils.deleteIdentify(context);
				showToast((String)msg.obj);
				break;
			default:
				// Any unrecognised what also clears the identify.
				LoginMessageDataUtils.deleteIdentify(context);
				showToast("未知错误");
				super.handleMessage(msg);
				break;
			}
		}

	};
	private View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			userName = mUserNameET.getText().toString().trim();
			pwd = mPasswordET.getText().toString().trim();
			// Reset so that a login without the code field sends null as the code.
			code=null;
			// Checks run in order: phone, then the trimmed password length between 6 and 16 (5
			// chars fails, 16 passes), then the code if its field is visible.
			if(!CommonUtil.assertPhone(userName)){
				 showToast("请输入正确的手机号！");
			} else if (TextUtils.isEmpty(pwd) || 16 < pwd.length()
					|| 6 > pwd.length()) {
				showToast("密码长度不正确，请输入6-16位密码");
			}else if (login_yz_layout.getVisibility()==View.VISIBLE) {
				code=login_yz_code.getText().toString();
				// Only the length is checked, so any four characters are accepted.
				if (code.length()!=4) {
					showToast("请输入四位验证码");
				}else {
					// A new ProtocolManager is created for each attempt, replacing the one the
					// code button will use.
					dataManager = new ProtocolManager();
					identify = LoginMessageDataUtils.getIdentify(context);
					//激活
					if (TextUtils.isEmpty(identify)) {
						dataManager.registerDevice(context, DeviceTool.getUniqueId(context),DeviceTool.getSubscriberId(context), registerDeviceCallback);
					} else {
						dataManager.login(userName, pwd,"1",code, loginCallback);//不是第一次登录
					}
					showDialog("登录中...");
				}
			}else {
				// Same path as above, but with code left null.
				dataManager = new ProtocolManager();
				identify = LoginMessageDataUtils.getIdentify(context);
				//激活
				if (TextUtils.isEmpty(identify)) {
					dataManager.registerDevice(context, DeviceTool.getUniqueId(context),DeviceTool.getSubscriberId(context), registerDeviceCallback);
				} else {
					dataManager.login(userName, pwd,"1",code, loginCallback);//不是第一次登录
				}
				showDialog("登录中...");
			}
		}
	};
	@Override
	public void onBackPressed() {
		// Reports the cancel before the superclass finishes the activity.
		mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled so the timer stops posting countdown messages once the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Single route for all results to the caller, made safe against a missing callback.
	 */
	private void mySendMsg(int errorCode, Serializable resultObj) {
		   if(mCallback!=null){
			   mCallback.doFinished(errorCode, resultObj);
		   }else {
			   Log.i(TAG, "调用有误");
		}
         
       }
	
	/*
	 * 关闭dialog
	 */
	private void dismissDialog() {
		// Sends what 2, which dismisses the dialog only if it exists and is showing.
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}

	/*
	 * 打开dialog
	 */
	private void showDialog(String msgStr) {
		// Sends what 1 with the text, which creates the dialog if needed and shows it.
		Message msg = mHandler.obtainMessage(1);
		msg.obj = msgStr;
		mHandler.sendMessage(msg);
	}

	/*
	 * 打开Toast
	 */
	private void showToast(String msgStr) {
		// Sends what 0; the toast uses context, the activity itself.
		Message msg = mHandler.obtainMessage(0);
		msg.obj = msgStr;
		mHandler.sendMessage(msg);
	}

}
