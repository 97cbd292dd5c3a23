/*
 * Screen where a logged-in user changes their password. The submit listener checks the three
 * fields and, if they pass, sends the stored uid with the old and new passwords through
 * ProtocolManager.modifyPassword while a progress dialog shows. modifyPassCallback takes the
 * answer: it hides the dialog, passes the code and data to the caller's IDispatcherCallback from
 * the "callback" intent extra, shows a toast, and closes the screen only on success. All toast and
 * dialog work is posted to mHandler as messages 0, 1 and 2, so results arriving on another thread
 * never touch views directly. Back and the close view both report CANCEL to the caller.
 */
package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends Activity {
	private static String TAG = "ModifyPasswordActivity";
	private Context context;
	private ProgressDialog mDialog;
	/**
	 * These three fields are bound in onCreate, so the submit listener must not run before it.
	 */
	private EditText mOldPasswordET, mNewPasswordET, mReNewPasswordET;// 原密码,新密码,确认密码
	private IDispatcherCallback mCallback;
	/**
	 * Created once in onCreate; every submit reuses it.
	 */
	private ProtocolManager dataManager;// 协议管理类

	@Override
	public void onBackPressed() {
		// The cancel result goes out before super finishes the activity, so the caller always
		// hears about it.
		mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
		super.onBackPressed();
	}

	/**
	 * 将结果回调给调用方
	 */
	private void mySendMsg(int returnCode, Serializable data) {
		// mCallback is null when the starting intent carried no "callback" extra; then results are
		// only logged and the caller learns nothing.
		if (mCallback != null) {
			mCallback.doFinished(returnCode, data);
		} else {
			Log.i(TAG, "调用有误");
		}
	}

	// 处理接收到的消息: 0 提示, 1 显示进度对话框, 2 隐藏进度对话框
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		// Runs on the main thread, because the handler is built with the activity instance and the
		// no-argument Handler uses the current thread's Looper; this is what lets background
		// callbacks ask for toasts and dialogs.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The dialog is built on first use and then reused; a later message 1 only changes
				// its text, and a dialog already showing is not shown twice.
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
				}
				mDialog.setMessage((String) msg.obj);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				break;
			case 2:
				// Message 2 does nothing when no dialog was ever shown or it is already gone.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/** 修改密码请求的回调 */
	private IDispatcherCallback modifyPassCallback = new IDispatcherCallback() {

		@Override
		public void doFinished(int returnCode, Serializable data) {
			// The dialog is hidden first whatever the result, so a failure never leaves it
			// spinning.
			dismissDialog();
			switch (returnCode) {
			case Contants.SUCCESS:
				mySendMsg(Contants.SUCCESS, data);
				showToast("密码修改成功");
				// Only success closes the screen; on any other code the fields stay filled so the
				// user can try again.
				finish();
				break;
			default:
				mySendMsg(returnCode, data);
				// The cast assumes failure data is a message string; the same text is shown and
				// logged.
				showToast((String) data);
				Log.i(TAG, (String) data);
				break;
			}
		}
	};

	/** 提交按钮的点击事件 */
	private View.OnClickListener mOnSubmitClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String original = mOldPasswordET.getText().toString();
			String pwd = mNewPasswordET.getText().toString();
			String pwd2 = mReNewPasswordET.getText().toString();
			String toastInfo;

			// Only the first failed check is shown: the old password, the 6 to 16 character new
			// password, then an exact match with the confirmation.
			if (TextUtils.isEmpty(original)) {
				toastInfo = "请输入原密码";
			} else if (TextUtils.isEmpty(pwd) || 6 > pwd.length() || 16 < pwd.length()) {
				toastInfo = "请输入6-16位密码";
			} else if (!pwd.equals(pwd2)) {
				toastInfo = "两次输入的密码不一致，请检查";
			} else {
				// The uid comes from local storage, so the request assumes a saved login; the
				// answer comes back through modifyPassCallback.
				dataManager.modifyPassword(LoginMessageDataUtils.getUID(context), original, pwd,
						modifyPassCallback);
				showDialog("修改密码...");
				// Returning here skips the toast below, which only validation failures reach.
				return;
			}
			showToast(toastInfo);
		}
	};

	private void dismissDialog() {
		// Hides the dialog by posting message 2, which carries no text.
		mHandler.sendMessage(mHandler.obtainMessage(2));
	}

	private void showDialog(String message) {
		// Message 1 carries the dialog text in obj.
		Message msg = mHandler.obtainMessage(1);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void showToast(String message) {
		// Message 0 carries the toast text in obj; Toast.makeText then uses the activity context.
		Message msg = mHandler.obtainMessage(0);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before any message reaches the handler, which builds toasts and
		// dialogs from it.
		context = this;
		CPAPP.setInstance(context);
		setFinishOnTouchOutside(false);
		// The callback travels as a Serializable extra; without one, mCallback stays null and
		// mySendMsg only logs.
		mCallback = (IDispatcherCallback) getIntent().getSerializableExtra("callback");
		// The layout and views are found by resource name at run time through
		// ResourcesIdFactoryUtils instead of generated R constants.
		setContentView(ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(),
				"cpsdk_modify_password_layout"));

		dataManager = new ProtocolManager();
		mOldPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				getApplicationContext(), "change_password_oldpass"));
		mNewPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				getApplicationContext(), "change_password_newpass"));
		mReNewPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
				getApplicationContext(), "change_password_repass"));
		findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"forget_pass_button_submit")).setOnClickListener(mOnSubmitClickListener);
		findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_close"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The close view reports the same cancel result as back, then closes
						// without the back-key path.
						mySendMsg(Contants.CANCEL, Contants.RET_CANCEL);
						finish();
					}
				});
	}
}
