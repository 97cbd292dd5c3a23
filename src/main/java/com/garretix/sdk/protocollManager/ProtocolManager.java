/*
 * Builds and sends the SDK's account, payment, log and game requests. Each method creates a new
 * protocol object around the caller's IDispatcherCallback, adds its arguments as named form pairs,
 * and calls sendRequest with a method string, so results are not returned here. The only exception
 * is registerDevice, which returns a flag telling whether it sent anything at all. The class keeps
 * no instance state, so calls do not depend on each other here. The trailing constants give string
 * key names and numeric notification codes for other code to compare against.
 */
package com.garretix.sdk.protocollManager;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocol.AddScoreProtocol;
import com.garretix.sdk.protocol.ForgetPasswordProtocol;
import com.garretix.sdk.protocol.GameNotifyProtocol;
import com.garretix.sdk.protocol.GetCaptchaProtocol;
import com.garretix.sdk.protocol.GetPayLogProtocol;
import com.garretix.sdk.protocol.GetRechargeLogProtocol;
import com.garretix.sdk.protocol.GetTokenProtocol;
import com.garretix.sdk.protocol.LoginProtocol;
import com.garretix.sdk.protocol.LogoutProtocol;
import com.garretix.sdk.protocol.ModifyPasswordProtocol;
import com.garretix.sdk.protocol.PaymentPayProtocol;
import com.garretix.sdk.protocol.PaymentRechargePotocol;
import com.garretix.sdk.protocol.RegisiterProtocol;
import com.garretix.sdk.protocol.RegisterDeviceProtocol;
import com.garretix.sdk.protocol.SignCheckerProtocol;
import com.garretix.sdk.protocol.UserAccountInfoProtocol;
import com.garretix.sdk.protocol.UserInfoProtocol;
import com.garretix.sdk.utils.DeviceTool;

import org.apache.http.message.BasicNameValuePair;

public class ProtocolManager {
	
	
	/**
	 * 注册设备
	 * @param context
	 * @param imei
	 * @param imsi
	 * @param callBack
	 * @return
	 */
	public boolean registerDevice(Context context, String imei, String imsi, IDispatcherCallback callBack) {
		// A null imsi stops the call before any request is built and yields false. Apart from this
		// test, imsi is never added as a parameter, so this guard is its only use.
		if (imsi == null) {
			return false;
		}
		RegisterDeviceProtocol registerProtocol = new RegisterDeviceProtocol(callBack);
		String mac = DeviceTool.getMac();
		// The Context is needed only to reach the display metrics, so a null context throws here
		// even after the imsi check has passed.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		registerProtocol.addParam(new BasicNameValuePair("imei", imei));
		registerProtocol.addParam(new BasicNameValuePair("mac_address", mac));
		registerProtocol.addParam(new BasicNameValuePair("model", Build.MODEL));   // 手机型号
		registerProtocol.addParam(new BasicNameValuePair("platform", "0"));   //android = 0
		// Width comes first, then height, both in pixels. For example, a display 1080 wide and
		// 1920 high sends "1080x1920".
		registerProtocol.addParam(new BasicNameValuePair("screen_size", String.valueOf(dm.widthPixels)+"x"+String.valueOf(dm.heightPixels)));   // 屏幕分辨率
		registerProtocol.addParam(new BasicNameValuePair("system", "android:"+Build.VERSION.RELEASE));  // 操作系统类型
		registerProtocol.sendRequest("post");
		// True only means the request was handed to sendRequest, not that the device was accepted.
		return true;
	}
	
	
	/**
	 *  验证码登录
	 * @param name
	 * @param pw
	 * @param type
	 * @param YZMCode
	 * @param callBack
	 */
	public void login(String name, String pw, String type, String YZMCode, IDispatcherCallback callBack)
	{
		// No argument is checked here. Empty strings, and null values, which BasicNameValuePair
		// permits, go into the pairs exactly as given.
		LoginProtocol loginProtocol = new LoginProtocol(callBack);
	  	loginProtocol.addParam(new BasicNameValuePair("username", name));
	  	loginProtocol.addParam(new BasicNameValuePair("password", pw));
	  	loginProtocol.addParam(new BasicNameValuePair("type", type));
	  	loginProtocol.addParam(new BasicNameValuePair("sms_code", YZMCode));
	  	loginProtocol.sendRequest("post");
	}
	
	
	/********************************用户中心***********************************/	
	/**
	 * 获取验证码
	 * @param mobile
	 * @param target
	 * @param callBack
	 */
	public void getCaptcha(String mobile,String target, IDispatcherCallback callBack)
	{
		GetCaptchaProtocol protocol = new GetCaptchaProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("mobile", mobile));
		protocol.addParam(new BasicNameValuePair("target", target));
		protocol.sendRequest("post");
	}
	
	/**
	 * 用户注册
	 * @param mobile
	 * @param password
	 * @param nickname
	 * @param sms_code
	 * @param callBack
	 */
	public void userRegister(String mobile,String password,String nickname,String sms_code,IDispatcherCallback callBack)
	{
		RegisiterProtocol registerProtocol = new RegisiterProtocol(callBack);
		registerProtocol.addParam(new BasicNameValuePair("mobile", mobile));
		registerProtocol.addParam(new BasicNameValuePair("password", password));
		registerProtocol.addParam(new BasicNameValuePair("sms_code", sms_code));
		registerProtocol.addParam(new BasicNameValuePair("nickname", nickname));
		registerProtocol.sendRequest("post");
	}	
	/**
	 * 修改密码
	 * @param uid
	 * @param original
	 * @param password
	 * @param callBack
	 */
	public void modifyPassword(String uid,String original,String password,IDispatcherCallback callBack)
	{
		ModifyPasswordProtocol modifyPasProtocol = new ModifyPasswordProtocol(callBack);
		modifyPasProtocol.addParam(new BasicNameValuePair("uid", uid));
		modifyPasProtocol.addParam(new BasicNameValuePair("original", original));
		modifyPasProtocol.addParam(new BasicNameValuePair("password", password));
		modifyPasProtocol.sendRequest("post");	
	}
	
	/**
	 * 重制密码
	 * @param mobile
	 * @param password
	 * @param validateCode
	 * @param callBack
	 */
	public void resetPassword(String mobile,String password,String validateCode,IDispatcherCallback callBack)
	{
		// The account is keyed by mobile rather than by uid. validateCode goes out under the name
		// sms_code, the same key that login and userRegister use.
		ForgetPasswordProtocol forgetPasProtocol = new ForgetPasswordProtocol(callBack);
		forgetPasProtocol.addParam(new BasicNameValuePair("mobile", mobile));
		forgetPasProtocol.addParam(new BasicNameValuePair("sms_code", validateCode));
		forgetPasProtocol.addParam(new BasicNameValuePair("password", password));
		forgetPasProtocol.sendRequest("post");
	}
	
	/**
	 * 游戏中订单请求
	 * @param uid
	 * @param amount
	 * @param order_number
	 * @param notify_url
	 * @param info
	 * @param callBack
	 */
	public void paymentPay(String uid,String amount,String order_number,String notify_url,String info,IDispatcherCallback callBack)
	{
		// amount and order_number arrive as caller-formatted strings and nothing here converts or
		// validates them, so "6.00" and "6" reach the protocol as different values.
		PaymentPayProtocol protocol = new PaymentPayProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.addParam(new BasicNameValuePair("amount", amount));
		protocol.addParam(new BasicNameValuePair("order_number", order_number));
		protocol.addParam(new BasicNameValuePair("notify_url", notify_url));
		protocol.addParam(new BasicNameValuePair("info", info));
		protocol.sendRequest("post");
	}
	
	public void getRechargeLog(String uid,String page,String row,IDispatcherCallback callBack)
	{
		// page and row are passed as strings with GET. getPayLog below sends the same three
		// parameters and differs only in the protocol class it uses.
		GetRechargeLogProtocol protocol = new GetRechargeLogProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.addParam(new BasicNameValuePair("page", page));
		protocol.addParam(new BasicNameValuePair("row", row));
		protocol.sendRequest("get");
	}
	
	public void getPayLog(String uid,String page,String row,IDispatcherCallback callBack)
	{
		GetPayLogProtocol protocol = new GetPayLogProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.addParam(new BasicNameValuePair("page", page));
		protocol.addParam(new BasicNameValuePair("row", row));
		protocol.sendRequest("get");
	}
	
	public void getPayResult(IDispatcherCallback callBack,String orderNum)
	{
		// Unlike most methods, this one takes the callback first. The order number is the only
		// parameter, and it is sent with GET.
		SignCheckerProtocol protocol = new SignCheckerProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("order_number", orderNum));
		protocol.sendRequest("get");
	}
	
	/**
	 * 充值 产生订单
	 * @param uid
	 * @param amountStr
	 * @param pay_way
	 * @param channel_code
	 * @param callBack
	 */
	public void paymentRecharge(String uid,String amountStr,String pay_way,String channel_code,IDispatcherCallback callBack)
	{
		// The server field names differ from the argument names: amountStr is sent as amount,
		// pay_way as payment and channel_code as game_code. Renaming only one side breaks that
		// mapping.
		PaymentRechargePotocol rechargePotocol = new PaymentRechargePotocol(callBack);
		rechargePotocol.addParam(new BasicNameValuePair("uid", uid));
		rechargePotocol.addParam(new BasicNameValuePair("amount", amountStr));
		rechargePotocol.addParam(new BasicNameValuePair("payment", pay_way));
		rechargePotocol.addParam(new BasicNameValuePair("game_code", channel_code));
		rechargePotocol.sendRequest("post");	
	}
		
	/**
	 * 获取用户账户信息
	 * @param context
	 * @param callBack
	 * @param uid
	 */
	public void getUserAccountInfo(Context context,IDispatcherCallback callBack,String uid)
	{
		UserAccountInfoProtocol protocol = new UserAccountInfoProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.sendRequest("get");
	}
	
	/**
	 * 账号登出
	 * @param uid
	 * @param callBack
	 */
	public void logout(String uid,IDispatcherCallback callBack)
	{
		LogoutProtocol protocol = new LogoutProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.sendRequest("POST");
	}
	
	/**
	 * 获取用户信息
	 * @param uid
	 * @param callBack
	 */
	public void getUserInfo(String uid,IDispatcherCallback callBack)
	{
		UserInfoProtocol protocol = new UserInfoProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.sendRequest("get");
	}
	
	public void gameNotify(String uid,String type,String level,
			String version,String info,String notify_url,IDispatcherCallback callBack)
	{
		// All six values pass through unchanged. The pairs are added in a different order from the
		// parameter list: notify_url is added before info.
		GameNotifyProtocol protocol = new GameNotifyProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.addParam(new BasicNameValuePair("type", type));
		protocol.addParam(new BasicNameValuePair("level", level));
		protocol.addParam(new BasicNameValuePair("version", version));
		protocol.addParam(new BasicNameValuePair("notify_url", notify_url));
		protocol.addParam(new BasicNameValuePair("info", info));
		protocol.sendRequest("post");
	}
	
	
	public void addScore(String uid,String score, String order_number,String verify_url,String info,IDispatcherCallback callBack)
	{
		// It has the same shape as paymentPay, but score takes the place of amount and verify_url
		// takes the place of notify_url.
		AddScoreProtocol protocol = new AddScoreProtocol(callBack);
		protocol.addParam(new BasicNameValuePair("uid", uid));
		protocol.addParam(new BasicNameValuePair("score", score));
		protocol.addParam(new BasicNameValuePair("order_number", order_number));
		protocol.addParam(new BasicNameValuePair("verify_url", verify_url));
		protocol.addParam(new BasicNameValuePair("info", info));
		protocol.sendRequest("post");
	}
	
	
	public void getToken(String identifyNum,IDispatcherCallback callBack)
	{
		GetTokenProtocol protocol = new GetTokenProtocol(callBack);
		// identifyNum is sent under the key "identify", the same string as the IDENTIFY constant
		// below.
		protocol.addParam(new BasicNameValuePair("identify", identifyNum));
		protocol.sendRequest("get");
	}
	
	
	/**
	 * Each of these key constants holds its own field name as its value, except photoUrl, whose
	 * value is "avatar".
	 */
	public static final String nickName = "nickName";
	public static final String token = "token";
	public static final String telNum = "telNum";
	public static final String UId = "UId";
	public static final String qrCode = "qrCode"; 
	public static final String first = "first";
	public static final String photoUrl = "avatar";

	
	public static final String IDENTIFY = "identify";		

	
	// 指令响应码，区别不同指令
	// 注册，登录相关指令
	public static final int NOTIFICATION_SUBMIT_SUCCESS = 2;
	/**
	 * Codes 2, 3, 4, 7, 8 and 9 equal the same-named codes in UIdataPortManager, but 10 to 16 here
	 * mean other things there. For example, 10 is NOTIFICATION_MODIFY_PASSWORD here and
	 * NOTIFICATION_GameCategory there.
	 */
	public static final int NOTIFICATION_WEIBOKEY = 3;
	public static final int NOTIFICATION_CHECKINFO = 4;
	public static final int NOTIFICATION_SUBMIT_GETCODE = 7;
	public static final int NOTIFICATION_NOTREGISTERLOGIN = 8;
	public static final int NOTIFICATION_YANGZHENGCODE = 9;
	public static final int NOTIFICATION_MODIFY_PASSWORD = 10;
	public static final int NOTIFICATION_FORGET_PASSWORD = 11;
	/**
	 * LOGIN_SUCCESS is declared after NOTIFICATION_PARSE_ERROR yet holds the higher value, 13
	 * against 12, so match these codes by name and not by declaration order.
	 */
	public static final int LOGIN_SUCCESS = 13;
	public static final int NOTIFICATION_PARSE_ERROR = 12;
	
	
	/**
	 * NO_USER (14) is lower than HAVE_USER (15), and REG_SUCCESS follows at 16.
	 */
	public static final int HAVE_USER = 15;
	public static final int NO_USER = 14;
	
	public static final int REG_SUCCESS = 16;
	
}
