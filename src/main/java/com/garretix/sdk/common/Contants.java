package com.garretix.sdk.common;

/**
 * Codes and texts shared by the SDK. The int codes are the resultCode values passed to
 * IDispatcherCallback.doFinished. The order statuses are strings ("0" cancelled, "1" unpaid, "2"
 * paid). GARRETIX_APPID and GARRETIX_APPKEY are manifest meta-data key names, not the values
 * themselves.
 */
public class Contants {

	/**
	 * 操作成功
	 */
	public static final int SUCCESS = 0;
	/**
	 * 操作失败
	 */
	public static final int FAILURE = 1;
	/**
	 * 操作取消
	 */
	public static final int CANCEL = -1;
	
	/**
	 * 结果信息 ：成功
	 */
	public static String RET_SUCCESS = "成功";
	/**
	 * 结果信息 ：失败
	 */
	public static String RET_FAILURE = "失败";
	/**
	 * 结果信息 ：取消
	 */
	public static String RET_CANCEL = "取消";
	
	/**
	 * APPID
	 */
	public static final String GARRETIX_APPID = "GARRETIX_APPID";
	
	/**
	 * APPKEY
	 */
	public static final String GARRETIX_APPKEY = "GARRETIX_APPKEY";	
	     
	/**
	 * 订单状态：未支付
	 */
	public static final String ORDER_STATUS_PAID_NO = "1";
	/**
	 * 订单状态：已支付
	 */
	public static final String ORDER_STATUS_PAID = "2";
	/**
	 * 订单状态：已取消
	 */
	public static final String ORDER_STATUS_CANCEL = "0";
	
	
	
	/**
	 * 表示不需要校验的公共活动的返回code
	 */
	public static final int COMMON_SESULT_CODE =12;

	/**
	 * 网络异常
	 */
	public static final int NETWORK_ERROR = 4097;
	/**
	 * 请求超时
	 */
	public static final int TIMEOUT_ERROR = 4098;
	/**
	 * 其他未知异常
	 */
	public static final int OTHER_ERROR = 4099;
	/**
	 * 注册设备出错
	 */
	public static final int REGISTER_DIVICE_ERROR = 4100;
	/**
	 * 获取验证码出错
	 */
	public static final int GET_CAPTCHA_ERROR = 4101;
	
	/**
	 *	用户需要登录
	 */
	public static final int NOT_LOGIN = 4102;

	/**
	 * 解析json异常
	 */
	public static final int JSON_PARSE_ERROR = 20;
	
	/**
	 * token过期
	 */
	public static final int EXPIRE_TOKEN = 100005;
	/**
	 * token不存在
	 */
	public static final int NO_TOKEN = 100004;
	
	/**
	 * 此账号已经存在
	 */
	public static final int HAVE_USER = 300002;	
	
	/**
	 * 用户不存在
	 */
	public static final int NO_USER = 300010;	

}
