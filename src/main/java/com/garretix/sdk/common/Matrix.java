/*
 * Acts as the static entry point of the SDK, built around a login state that LoginMessageDataUtils
 * reads from storage. Each public method first checks that state, then either starts one of the
 * SDK activities or sends a request through a single shared ProtocolManager. An activity gets a
 * relay callback in its Intent extras under "callback", and that relay forwards to a caller
 * callback kept in a static field. Because the relay reads the field only when it fires, a later
 * call of the same kind replaces the callback that an earlier screen will reach. Methods that
 * start activities cast the context to Activity, so they need an Activity context.
 */
package com.garretix.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.activitis.FindPasswordActiviy;
import com.garretix.sdk.activitis.LoginActivity;
import com.garretix.sdk.activitis.ModifyPasswordActivity;
import com.garretix.sdk.activitis.RegisterActivity;
import com.garretix.sdk.activitis.UserPayActivity;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;

public class Matrix {

	/**
	 * Each field holds the latest callback for one flow, and is read when the launched activity
	 * reports back rather than when it is launched.
	 */
	private static IDispatcherCallback registerCallback;
	private static IDispatcherCallback loginCallback;
	private static IDispatcherCallback findPasswordCallback;
	private static IDispatcherCallback modifyPasswordCallback;
	private static IDispatcherCallback payCallback;
	/**
	 * Created lazily by the first method that needs it, then reused by all later calls; nothing
	 * here resets it.
	 */
	private static ProtocolManager pm;
	
	/**
	 * 判断用户是否有存储token,如果有，则调用getUserInfo来验证用户是否有效，无效则跳转登录
	 * @param context
	 * @param callback
	 */
	public static void login(final Context context,
			IDispatcherCallback callback) {
		loginCallback = callback;
		if (context != null) {
			CPAPP.setInstance(context);		
			// With a stored session, the server is asked to confirm it; only SUCCESS reaches the
			// caller, while any other code, including NOT_LOGIN, opens the login screen instead of
			// being reported.
			if (isLogin(context)) {
				getUserInfo(context, new IDispatcherCallback() {

					@Override
					public void doFinished(int resultCode,
							Serializable resultObj) {
						switch (resultCode) {
						case Contants.SUCCESS:
							loginCallback.doFinished(Contants.SUCCESS, resultObj);
							break;
						case Contants.FAILURE:
							openLoginView(context);
							break;
						default:
							openLoginView(context);
							break;
						}
					}
				});
			} else {
				openLoginView(context);
			}
		}

	}
	
	/**
	 * 调整到登录界面
	 * @param context
	 */
	private static void openLoginView(Context context){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The relay has no state of its own and reads loginCallback when called, so a copy made
		// when the extras are serialized still reaches the current callback.
		b.putSerializable("callback", new IDispatcherCallback() {

			@Override
			public void doFinished(int resultCode, Serializable resultObj) {
				loginCallback.doFinished(resultCode, resultObj);
			}
		});
		intent.putExtras(b);
		intent.setClass(context, LoginActivity.class);
		((Activity) context).startActivity(intent);
	}
	

	/**
	 * 用户注册,跳转至注册界面，由用户注册
	 * @param context
	 * @param callback
	 */
	public static void register(final Context context,
			final IDispatcherCallback callback) {
		registerCallback = callback;
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("callback", new IDispatcherCallback() {

			@Override
			public void doFinished(int resultCode, Serializable resultObj) {
				registerCallback.doFinished(resultCode, resultObj);
			}
		});
		intent.putExtras(b);
		intent.setClass(context, RegisterActivity.class);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 判断用户是否已经登录
	 * @param context
	 * @return
	 */
	public final static boolean isLogin(Context context){
		String uid = LoginMessageDataUtils.getUID(context);
		String token= LoginMessageDataUtils.getToken(context);
		// A uid of "0" counts as logged out, and the token is only checked for null, not for
		// emptiness; for example, uid "0" with token "abc" gives false.
		if(uid == null || token == null || uid.equals("0")){
			return false;
		}else{
			return true;
		}			
	}

	public final static void getUserAccountInfo(Context context, String ids, IDispatcherCallback callback){
		CPAPP.setInstance(context);	
		if(isLogin(context)){
			if(pm == null){
				pm = new ProtocolManager();
			}
			
			// Sends ids through unchanged; when not logged in, no request is made and the callback
			// gets NOT_LOGIN.
			pm.getUserAccountInfo(context,callback, ids);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}
	
	/**
	 * 找回密码
	 * @param context
	 * @param callback
	 */
	public final static void findPassword(final Context context, IDispatcherCallback callback) {
		findPasswordCallback = callback;
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("callback", new IDispatcherCallback() {

			@Override
			public void doFinished(int resultCode, Serializable resultObj) {
				findPasswordCallback.doFinished(resultCode, resultObj);
			}
		});
		intent.putExtras(b);
		intent.setClass(context, FindPasswordActiviy.class);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 修改密码:
	 * @param context
	 * @param callback
	 */
	public final static void modifyPassword(final Context context,
			final IDispatcherCallback callback) {
		modifyPasswordCallback = callback;
		
		// The callback field has already been replaced before this check, even when the result is
		// NOT_LOGIN and no screen opens.
		if(isLogin(context)){
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("callback", new IDispatcherCallback() {

				@Override
				public void doFinished(int resultCode, Serializable resultObj) {
					modifyPasswordCallback.doFinished(resultCode, resultObj);
				}
			});
			intent.putExtras(b);
			intent.setClass(context, ModifyPasswordActivity.class);
			((Activity) context).startActivity(intent);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}

	/**
	 * 注销登录
	 * @param context
	 * @param callback
	 */
	public static void logout(Context context, IDispatcherCallback callback) {
		// The uid is read before the login check but is only used once isLogin has passed.
		String uid = LoginMessageDataUtils.getUID(context);
		CPAPP.setInstance(context);	
		if(isLogin(context)){
			if(pm == null){
				pm = new ProtocolManager();
			}
			
			pm.logout(uid,  callback);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	
	}
	
	/**
	 * 判断用户是否已经登录,并且跳转至支付界面
	 * @param context
	 * @return
	 */
	public final static void buy(Context context, int amount, String order_number, String notify_url, String info, IDispatcherCallback callback){
		// Unlike the network methods, buy does not call CPAPP.setInstance.
		if(isLogin(context)){
			openPayView(context,  amount,  order_number, notify_url,  info, callback);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}			
	}
	
	
	/**
	 * 在onResume里调用然后获取用户信息
	 * @param context
	 * @param callback
	 */
	public final static void getUserInfo(Context context, IDispatcherCallback callback){
		// With a null context nothing happens and the callback is never called; login also returns
		// silently on a null context.
		if (context != null) {
			CPAPP.setInstance(context);	
			if(isLogin(context)){
				String uid = LoginMessageDataUtils.getUID(context);
				if(pm == null){
					pm = new ProtocolManager();
					}
					pm.getUserInfo(uid, callback);					
				}else{
					callback.doFinished(Contants.NOT_LOGIN, "未登录");
			}

		}
		
	}
	
	
	/**
	 * 获取用户充值记录
	 * @param context
	 * @param callback
	 */
	public final static void getRechargeLog(Context context, int offset, int count, IDispatcherCallback callback){
		String uid = LoginMessageDataUtils.getUID(context);
		CPAPP.setInstance(context);	
		if(isLogin(context)){
			if(pm == null){
				pm = new ProtocolManager();
			}
			
			// Offset and count go to the server as decimal strings, for example offset 0 and count
			// 20 become "0" and "20".
			pm.getRechargeLog(uid,  offset+"", count+"", callback);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}
	
	
	/**
	 * 获取用户消费记录
	 * @param context
	 * @param callback
	 */
	public final static void getPayLog(Context context, int offset, int count, IDispatcherCallback callback){
		String uid = LoginMessageDataUtils.getUID(context);
		CPAPP.setInstance(context);	
		if(isLogin(context)){
			if(pm == null){
				pm = new ProtocolManager();
			}
			
			pm.getPayLog(uid,  offset+"", count+"", callback);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}
	
	
	public final static void gameNotify(Context context, String type, String level, String info, String notify_url, IDispatcherCallback callback){
		// With a null callback no request is sent at all. Only type "3" needs a non-empty
		// notify_url; other types skip that check, and this method does not check login state.
		if(callback!=null){
    		if("3".equals(type) && TextUtils.isEmpty(notify_url)){
    			callback.doFinished(Contants.FAILURE, "参数错误");
    			return;
    		}
			String uid = LoginMessageDataUtils.getUID(context);
			String version = DeviceTool.getLocalVersions(context);
			// Expects the version string to contain at least one '§', and keeps the field after
			// the first one; for "a§b§c" that is "b".
			String[] ver = version.split("§");
			version = ver[1];
			CPAPP.setInstance(context);				
			
			if(pm == null){
				pm = new ProtocolManager();
			}
			
			pm.gameNotify(uid,  type, level, version, info, notify_url, callback);	
		}
	}
	
	/**
	 * Converts score to a decimal string before sending; when not logged in, the callback gets
	 * NOT_LOGIN.
	 */
	public static void addScore(Context context, int score, String order_number, String custom_url, String info, IDispatcherCallback callback) {
		CPAPP.setInstance(context);	
		if(isLogin(context)){
			String uid = LoginMessageDataUtils.getUID(context);
		
			if(pm == null){
				pm = new ProtocolManager();
			}

			pm.addScore(uid,score+"", order_number, custom_url, info, callback);
		}else{
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
		
	}
	
	
	public static boolean getToken(Context context, String sign, IDispatcherCallback callback){
		// A null sign returns false without calling the callback. Otherwise the method returns
		// true, which means only that the request was sent, not that it succeeded.
		if(sign==null){
			return false;
		}else{
			CPAPP.setInstance(context);	
			if(pm == null){
				pm = new ProtocolManager();
			}
			pm.getToken(sign,callback);	
			return true;
		}
	}
	
	
	/**
	 * 跳转到充值页
	 * @param context
	 * @param amount
	 * @param order_number
	 * @param notify_url
	 * @param info
	 * @param callback
	 */
	
	private static void openPayView(Context context,int amount, String order_number, String notify_url, String info, IDispatcherCallback callback){
		payCallback = callback;
		String uid = LoginMessageDataUtils.getUID(context);
		// game_code is the value the app declares in its manifest meta-data under the
		// GARRETIX_APPID key.
		String game_code = DeviceTool.getMetaData(context, Contants.GARRETIX_APPID);
		// A zero or negative amount only shows a toast: no screen opens and the callback is never
		// called, though payCallback has already been replaced.
		if(amount<=0){
			Toast.makeText(context,"输入金额有误",Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			intent.putExtra("uid", uid);
			// The amount goes to the pay screen as a string, for example 100 becomes "100".
			intent.putExtra("amount", amount+"");		
			intent.putExtra("game_code", game_code);
			intent.putExtra("order_number", order_number);
			intent.putExtra("notify_url", notify_url);
			intent.putExtra("info",info);
	    	Bundle b = new Bundle();
	    	b.putSerializable("callback", new IDispatcherCallback(){

				@Override
				public void doFinished(int resultCode, Serializable resultObj) {
					payCallback.doFinished(resultCode, resultObj);					
				}				
	    	});
			intent.putExtras(b);
			intent.setClass(context, UserPayActivity.class);
			((Activity) context).startActivity(intent);
		}
	}
	
	
	
	
}
