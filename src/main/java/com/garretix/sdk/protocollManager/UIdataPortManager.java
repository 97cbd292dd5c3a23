/*
 * Mostly a table of constants for UI-side messaging: string keys for uid, phone number and token,
 * and int codes for notifications, errors and token states. Several codes share values with
 * ProtocolManager's codes while meaning different things, so a receiver must know which table a
 * number came from.
 */
package com.garretix.sdk.protocollManager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

public class UIdataPortManager {

	private Context mContext;
	private Handler mHandler;
	private Fragment mFragment;
	
	/**数据 UId,电话号码,token 区分不同项**/
    public static final String UId = "UId";
    public static final String telNum = "telNum";
    public static final String token = "token";
	
	 // 指令响应码，区别不同指令
    // 注册，登录相关指令
    public static final int NOTIFICATION = 1;
    public static final int NOTIFICATION_SUBMIT_SUCCESS = 2;
    public static final int NOTIFICATION_WEIBOKEY = 3;
    public static final int NOTIFICATION_CHECKINFO = 4;
    public static final int NOTIFICATION_RESPONSE_ERRORINFO = 5;
    public static final int TIMEOUT_ERROR = 6;
    public static final int NOTIFICATION_SUBMIT_GETCODE = 7;
    public static final int NOTIFICATION_NOTREGISTERLOGIN = 8;
    public static final int NOTIFICATION_YANGZHENGCODE = 9;
    public static final int NOTIFICATION_GameCategory = 10;
    
    public static final int NOTIFICATION_1 = 11;
    public static final int NOTIFICATION_2 = 12;
    public static final int NOTIFICATION_3 = 13;
    public static final int NOTIFICATION_4 = 14;
    public static final int NOTIFICATION_5 = 15;
    
	/**
	 * NETWORK_ERROR is 0, while NOTIFICATION, isFirstInvoke and isMore all equal 1, so a switch on
	 * a single int cannot tell those three apart.
	 */
	public static final int NETWORK_ERROR = 0;
    public static final int JSON_PARSE_ERROR = 20;
    
    public static final int isFirstInvoke = 1;
    
    public static final int isMore = 1;
    
    /**
     * Codes 16 to 24 are each used once, with 20 taken by JSON_PARSE_ERROR in the middle of the
     * run.
     */
    public static final int PULL_LIST_NULL = 16;
    
    public static final int TOKEN_FAIL = 17;
    
    public static final int SCORE_NO_ENOUGH = 18;
    
    public static final int NO_ACTIVATION_CODE = 19;
    
    public static final int OTHER_FAILED = 21;
    
    /**
     * TOKEN_SUCCESS, NO_TOKEN and EXPIRE_TOKEN take 22 to 24 in order, while TOKEN_FAIL sits apart
     * at 17.
     */
    public static final int TOKEN_SUCCESS = 22;
    
    public static final int NO_TOKEN = 23;
    
    public static final int EXPIRE_TOKEN = 24;

	
}
