/*
 * Runs a recharge screen that reads an order (uid, amount, game order number, notify URL, info)
 * and a result callback from the launching Intent, fetches the user's balance and shows the amount
 * still to pay. Picking a channel sends a recharge request through ProtocolManager, and
 * sendPayRequestCallback hands the returned trade string to MobileSecurePayer, UPPayAssistEx,
 * YeePayActivity or an SMS. Each channel's outcome leads to getPayResult, which asks the server
 * for the order status, and a paid order ends in paymentPay, which settles the game order. All UI
 * work goes through mHandler messages, and outcomes reach the caller's IDispatcherCallback through
 * mySendMsg.
 */
package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.sdk.alipay.MobileSecurePayHelper;
import com.garretix.sdk.alipay.MobileSecurePayer;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.PayInfo;
import com.garretix.sdk.pojo.UserAccountInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.CommonUtil;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;
import com.unionpay.UPPayAssistEx;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 充值功能
 */
@SuppressLint("ShowToast")
public class UserPayActivity extends Activity{
	
	/**查询交易结果
	 * **/																
	public static final int RECHARGE_RESULT = 307;
	
	/**支付方式:0：支付宝，1：银联，2：易宝，5：短信*/
	private String payWay;
	
	protected static final int USER_PAY_TRATNO = 292;//用户支付交易号
	
	protected static final int RESULT_CHECKER = 294;
	
	/**
	 * Request code for YeePayActivity; onActivityResult checks it in its last branch to query the
	 * order status.
	 */
	public static final int YEEPAY_REQUEST_RESULT = 295;
	
	/**
	 * Return codes of UPPayAssistEx.startPay that make sendPayRequestCallback post message 7, the
	 * plugin install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	private ProgressDialog mDialog;
	
	private LinearLayout recharge_way;
	
	private Button recharge_button;
	
	private IDispatcherCallback mCallback;
	
	private ProtocolManager pm;
	
	private Intent intent;
	/**
	 * Set true by every branch that ends a payment attempt; while it is false, onDestroy reports
	 * FAILURE to mCallback when the screen closes.
	 */
	private boolean isRecharged;
	
	private Context context;
	/**
	 * Server order id taken from the recharge response; getPayResult uses it to ask for the order
	 * status.
	 */
	private String order_number;
	/**
	 * Net amount to pay, written by useBalance with two decimals; it is sent with the recharge
	 * request and must match one of the SMS amounts in conformWopay.
	 */
	private String amountStr;
	private String userNameStr;
	private String balanceStr;
	/**
	 * Channel-specific trade payload returned by the server: handed to MobileSecurePayer, to
	 * UPPayAssistEx as the tn, to YeePayActivity as the "uri" extra, or used as the SMS body.
	 */
	private String orderTrade;
	/**
	 * Holds the resultStatus parsed in handler case 1; alipayResultCallback only continues to
	 * paymentPay when it is "9000".
	 */
	private String tradeStatus;
	/**
	 * Original order total from the Intent; paymentPay settles with this value, not with
	 * amountStr.
	 */
	private String amount;
	private String uid;
	private String notify_url;
	private String game_order_number;
	private String info;
	private HashMap<String, String> orderInfo = null;
	private SMSSendResultReceiver smsReceiver;

	private String ret; // 订单支付结果返回码
	
	public static final int ALI_ORDER_INFO = 293;
	
	public static final int UNIONPAY_REQUEST_RESULT = 304;
	
	/**
	 * The same action string is used for the sent PendingIntent in payForSMS and the receiver
	 * filter in initData, so the two must stay equal.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	public static final int UserPay_RESULT_CODE = 4 ;
	
	/**
	 * 111 << 3 is 111 * 8 = 888, the same number that onActivityResult compares against as a
	 * literal.
	 */
	private final int requestCode = 111 << 3;
	
	/**
	 * Passed as the mode argument of UPPayAssistEx.startPay.
	 */
	private String mMode = "00";//表示连接生产环境 01表示连接测试环境   
	
	protected String failMsg;
	
	private CheckBox use_balance;
	
	private TextView recharg_money, balance, userName;
	
	private ImageButton alipay, rechargeClose, yeepay, smsPay, chinaUnionpay;
	
	/**
	 * View ids are resolved by resource name at runtime in initViews, so the click listener
	 * compares v.getId() against these fields instead of switching on constants.
	 */
	private int rechargeCloseId, alipayId, yeepayId, smsPayId, chinaUnionpayId;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 支付宝SDK返回结果：解析resultStatus，未取消时查询订单状态
		    case 1:
		        dismissDialog();
		        ret = (String) msg.obj;
		        try {
		            // For example, with ret "resultStatus={9000};memo={...}" the start is the
		            // index of "resultStatus=" plus the 14 characters of "resultStatus={", and the
		            // end is the index of "};memo=", so the substring is "9000".
		            tradeStatus ="resultStatus={";
		           int statusStart = ret.indexOf("resultStatus=");
		           statusStart = statusStart + tradeStatus.length();
		            int statusEnd = ret.indexOf("};memo=");
		            // With no "};memo=" in the result, the attempt is treated as cancelled rather
		            // than parsed.
		            if (statusEnd == -1) {
		                Toast.makeText(UserPayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
		          	    isRecharged = true;
		          	    mySendMsg(Contants.CANCEL,"支付取消");
		            } else {
		            	tradeStatus = ret.substring(statusStart, statusEnd);
		        	    // 6001 is reported as a cancel; any other status asks the server, and
		        	    // alipayResultCallback then requires "9000".
		        	    if (tradeStatus.equals("6001")) {
							Toast.makeText(UserPayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
							isRecharged = true;
							mySendMsg(Contants.CANCEL,"支付取消");
						} else {
							getPayResult(order_number, alipayResultCallback);
						}
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		          // If parsing throws, the text between "memo={" and "};resultStatus={" is shown
		          // and reported as FAILURE, which expects memo to come before resultStatus in
		          // ret.
		          int memoStart = ret.indexOf("memo={");
		          memoStart = memoStart + "memo={".length();
		          int memoEnd = ret.indexOf("};resultStatus={");
		          String memoString = ret.substring(memoStart, memoEnd);
		          showToast(memoString);
		          isRecharged = true;
		          mySendMsg(Contants.FAILURE, memoString);
		        }
		        break;
			case 7:
				AlertDialog.Builder builder = new AlertDialog.Builder(UserPayActivity.this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				// The confirming button opens the download page through an ACTION_VIEW intent; the
				// other button marks the attempt as ended without calling mCallback.
				builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转下载银联支付控件
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri uri = Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
						intent.setData(uri);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						isRecharged = true;
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case 4:
				// Reached through payForAil, so the SDK call starts from the handler using the
				// orderTrade field.
				startSdkToPayForAil(orderTrade);
				break;

			case 11:
				String progressStr = (String) msg.obj;
				// One ProgressDialog is created lazily and reused; later calls only change its
				// text and show it if hidden.
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
				}
				mDialog.setMessage(progressStr);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				
				break;

			case 2:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				
				break;

			case 0:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				
				break;

			case 5:
				dismissDialog();
				showToast("支付成功");
				// Success is reported and the activity finishes; isRecharged was already set in
				// paymentPay's callback, so onDestroy adds no failure.
				mySendMsg(Contants.SUCCESS,"支付成功");
				finish();
				break;

			case 6:
				dismissDialog();
				ret = (String)msg.obj;
				showToast(ret);
				// arg1 carries the error code set in fail(); unlike success, the screen stays open
				// after reporting.
				mySendMsg(msg.arg1,ret);
				
				break;
			case 3:
				balanceStr = (String) msg.obj;
				balance.setText(balanceStr);
				// Recomputes the amount to pay now that the balance text is known.
				useBalance();
				break;
			default:
				dismissDialog();
				showToast("操作失败");
				isRecharged = true;
				mySendMsg(Contants.FAILURE,"操作失败");
			
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Sends the server's trade string as the SMS body; the sent PendingIntent broadcasts
	 * SENT_SMS_ACTION to SMSSendResultReceiver, which decides whether to query the order.
	 * FLAG_ONE_SHOT lets that PendingIntent fire only once.
	 */
	private void payForSMS(String orderTrades) {
		
        // 电话号码地址  
        String phone = "1065500000000";  
        // 消息内容  
        String content = orderTrades;  
        // 创建短信管理者  
        SmsManager smsManager = SmsManager.getDefault();  
        // 创建发送意图  
        Intent itSend = new Intent(SENT_SMS_ACTION);  
        PendingIntent mSendPI =  
            PendingIntent.getBroadcast(getApplicationContext(), 7, itSend, PendingIntent.FLAG_ONE_SHOT);  
        // 发送短信  
        smsManager.sendTextMessage(phone, null, content, mSendPI, null);
        
    }
		
	
	
	/**
	 * The argument is not read; handler case 4 takes the trade from the orderTrade field.
	 */
	private void payForAil(String orderTrade) {
		Message msg = mHandler.obtainMessage(4); 
		mHandler.sendMessage(msg);
	}

	/**
	 * Result of Matrix.getUserAccountInfo: on success the gold value goes to setBalance; on errors
	 * the outcome is reported, while the screen stays open.
	 */
	private IDispatcherCallback getUserCoinCallback = new IDispatcherCallback() {
		
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			dismissDialog();
			switch (errorCode) {
			case Contants.SUCCESS: // 成功
				UserAccountInfo userAccountInfo = (UserAccountInfo)resultObj;
				
				setBalance(userAccountInfo.getGold());
				break;
				
			case Contants.NETWORK_ERROR: // 网络错误
				showToast("网络错误");
				isRecharged = true;
				mySendMsg(Contants.NETWORK_ERROR, "网络错误");
				break;

			case Contants.TIMEOUT_ERROR: // 请求超时
				showToast("请求超时");
				isRecharged = true;
				mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
				break;
				
			default: // 其他错误
				showToast("操作失败");
				isRecharged = true;
				mySendMsg(Contants.FAILURE, "操作失败");
				break;
			}
		}
		
	};

	private void setBalance(String gold) {
		
		Message msg = mHandler.obtainMessage(3); 
		msg.obj = gold;
		mHandler.sendMessage(msg);
		
	}

	/**
	 * Used after a MobileSecurePayer result. Both checks must pass before paymentPay: the server
	 * status and the client's tradeStatus.
	 */
	private IDispatcherCallback alipayResultCallback = new IDispatcherCallback() {
        
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            dismissDialog();
            switch (errorCode) {
            case Contants.SUCCESS: // 成功
                String order_status = (String)resultObj;
                
                if(!TextUtils.isEmpty(order_status) && !order_status.equals(Contants.ORDER_STATUS_CANCEL) && !order_status.equals(Contants.ORDER_STATUS_PAID_NO)){//订单状态非空且不为“0”、“1”时视为已支付
                    
                        //取支付宝调返回的支付状态的时候需要判断
                    if(tradeStatus.equals("9000"))
                    {
                        isRecharged = true;
                        paymentPay();
                    }
                    else
                    {
                        showToast("支付失败");
                        isRecharged = true;
                        mySendMsg(Contants.FAILURE, "支付失败");
                    }
                    
                }else{
                    showToast("支付失败");
                    isRecharged = true;
                    mySendMsg(Contants.FAILURE, "支付失败");
                }
                
                break;
                
            case Contants.NETWORK_ERROR: // 网络错误
                showToast("网络错误");
                isRecharged = true;
                mySendMsg(Contants.NETWORK_ERROR, "网络错误");
                break;

            case Contants.TIMEOUT_ERROR: // 请求超时
                showToast("请求超时");
                isRecharged = true;
                mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
                break;
                
            default: // 其他错误
                showToast("操作失败");
                isRecharged = true;
                mySendMsg(Contants.FAILURE, "操作失败");
                break;
            }
        }
        
    };
	
	/**
	 * Used for the UPPayAssistEx, YeePayActivity and SMS channels; only ORDER_STATUS_PAID leads to
	 * paymentPay, and every other status is reported as FAILURE.
	 */
	private IDispatcherCallback otherResultCallback = new IDispatcherCallback() {
		
		
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			dismissDialog();
			switch (errorCode) {
			case Contants.SUCCESS:
			{
				String order_status = (String)resultObj;
				if(order_status.equals(Contants.ORDER_STATUS_PAID)){
					isRecharged = true; 
					paymentPay();
				}else{
					isRecharged = true; 
					showToast("支付失败");
					mySendMsg(Contants.FAILURE, "支付失败");
				}
			}
				break;
			case Contants.TIMEOUT_ERROR:
				showToast("请求超时");
				isRecharged = true;
				mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
				break;
			case Contants.NETWORK_ERROR:
				showToast("网络错误");
				isRecharged = true;
				mySendMsg(Contants.NETWORK_ERROR, "网络错误");
				break;
			case Contants.CANCEL:
				isRecharged = true;
				showToast("支付取消");
				mySendMsg(Contants.CANCEL, "支付取消");
				break;
			default:
				showToast("操作失败");
				isRecharged = true;
				mySendMsg(Contants.FAILURE, "操作失败");
				break;
			}
		}
	};
	
	/**
	 * Result of the recharge request. On success the map's "order_number", "trade" and "payWay"
	 * entries are stored and the trade is routed to the channel that payWay names.
	 */
	private IDispatcherCallback sendPayRequestCallback = new IDispatcherCallback() {
		
		
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			dismissDialog();
			switch (errorCode) {
			case Contants.SUCCESS: // 成功
				orderInfo = (HashMap<String, String>)resultObj;
				order_number = orderInfo.get("order_number");
				orderTrade = orderInfo.get("trade");
				payWay = orderInfo.get("payWay");
				
				// The checks are separate ifs, but payWay holds one value, so at most one branch
				// runs.
				if ("0".equals(payWay)) {
					payForAil(orderTrade);
				}
				if ("1".equals(payWay)) {
					String tn = orderTrade;
					if (tn != null && !tn.equals("")) {
						// startPay only launches the plugin; its payment result comes back through
						// onActivityResult as the "pay_result" extra.
						int retInt = UPPayAssistEx.startPay(UserPayActivity.this, null, null, tn, mMode);
						if (retInt == PLUGIN_NEED_UPGRADE || retInt == PLUGIN_NOT_INSTALLED)
						{
							Message msg = mHandler.obtainMessage(7);
							mHandler.sendMessage(msg);
						}
					}else{
						//未获得订单号，提示网络连接失败
						
						AlertDialog.Builder builder = new AlertDialog.Builder(UserPayActivity.this);
						builder.setTitle("提示");
						builder.setMessage("网络连接失败,请重试!");
						builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {					
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								isRecharged = true;
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				if ("2".equals(payWay)) {
					Intent it = new Intent();
					it.setClass(UserPayActivity.this, YeePayActivity.class);
					it.putExtra("uri", orderTrade);
					
					// Its result is handled by the YEEPAY_REQUEST_RESULT branch of
					// onActivityResult.
					startActivityForResult(it, YEEPAY_REQUEST_RESULT);
						
				}
				if ("5".equals(payWay)) {
					// This progress dialog stays up until the order query that follows a sent SMS
					// dismisses it.
					UserPayActivity.this.showDialog("请稍后...");
					payForSMS(orderTrade);
				}			
				break;
			case Contants.NETWORK_ERROR: // 网络错误
				showToast("网络错误");
				isRecharged = true;
				mySendMsg(Contants.NETWORK_ERROR, "网络错误");
				break;

			case Contants.TIMEOUT_ERROR: // 请求超时
				showToast("请求超时");
				isRecharged = true;
				mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
				break;
				
			default: // 其他错误
				showToast("操作失败");
				isRecharged = true;
				mySendMsg(Contants.FAILURE, "操作失败");
				break;
			}
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(888 == requestCode && resultCode == 88888){
			String msg = resultCode + "  "
					+ data.getStringExtra("resultMessage")
					+ "retCode"+data.getStringExtra("resultCode")
					;
			showToast(msg);
		}
		else if (data != null) {
			// 返回的data中pay_result的值为 success、fail 或 cancel
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败";

				mySendMsg(Contants.FAILURE, msg);
			} else if (str.equalsIgnoreCase("cancel")) {

				msg = "支付取消";
				mySendMsg(Contants.CANCEL, msg);
			}
			// fail and cancel are reported at once; for success the order is checked on the server
			// only after the user taps the dialog button.
			AlertDialog.Builder builder = new AlertDialog.Builder(UserPayActivity.this);
			builder.setTitle("支付结果");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (str.equalsIgnoreCase("success")) {
								getPayResult(order_number, otherResultCallback);
							}
							dialog.dismiss();
						}
					});
			builder.create().show();
			// Set before the dialog is answered, so closing the screen now sends no failure from
			// onDestroy.
			isRecharged = true;
		} else if(requestCode == YEEPAY_REQUEST_RESULT && resultCode == Contants.COMMON_SESULT_CODE){
			getPayResult(order_number, otherResultCallback);
		}
	}
	
	/**
	 * The dismiss and show messages are queued in that order, so the new "verifying" dialog is the
	 * one left showing; pm is created lazily and then shared with sendPayRequest and paymentPay.
	 */
	private void getPayResult(String order_id, IDispatcherCallback callback) {
		dismissDialog();
		showDialog("验签中...");
		if(pm == null){
			pm = new ProtocolManager();
		}
		pm.getPayResult(callback, order_id);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * The channel code comes from manifest meta-data under GARRETIX_APPID, and the net amountStr,
	 * not the original amount, is what gets charged.
	 */
	private void sendPayRequest(String pay_way, IDispatcherCallback callback) {
		dismissDialog();
		showDialog("创建订单...");
		if(pm == null){
			pm = new ProtocolManager();
		}
		String channel_code = DeviceTool.getMetaData(this,Contants.GARRETIX_APPID);
		
		pm.paymentRecharge(uid, amountStr, pay_way,channel_code, callback);
	}

	
	/**
	 * Each payment button sets payWay and sends the recharge request; the SMS button first goes
	 * through conformWopay's checks and confirmation.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == rechargeCloseId) {
                
                finish();
            }else if (id == alipayId) {
                payWay = "0";
                sendPayRequest(payWay, sendPayRequestCallback);
            }
            else if (id == yeepayId) {
                payWay = "2";
                sendPayRequest(payWay, sendPayRequestCallback);
            }	
            else if (id == chinaUnionpayId) {
                
                payWay = "1";
                sendPayRequest(payWay, sendPayRequestCallback);
            }
            else if (id == smsPayId) {
            	conformWopay();
            }
        }
        
    };

	
	/**
	 * SMS payment needs a subscriber id and an amount that exactly equals one of the listed
	 * strings.
	 */
	private void conformWopay() {
		if(TextUtils.isEmpty(DeviceTool.getSubscriberId(this))) {
			showToast("请检查SIM卡...");
		} else {

			String []woPay={"1.00","2.00","5.00","8.00","10.00","20.00","30.00"};
			// binarySearch needs sorted input; the string sort gives
			// "1.00","10.00","2.00","20.00","30.00","5.00","8.00". "10.00" is found, while "10.0"
			// or "15.00" give a negative position and only show the supported amounts.
			Arrays.sort(woPay);
			int pos =Arrays.binarySearch(woPay,amountStr );
			if(pos<0){
			showToast("短信支付支持金额：\n1、2、5、8、10、20、30元。");
			}else{
			//点击短信按钮，弹出确认框显示金额，确定后发起短信充值
			LayoutInflater li = getLayoutInflater();
			int layoutId = ResourcesIdFactoryUtils.getLayoutId(this.getApplicationContext(), "cpsdk_wopay_dialog");
			View v = li.inflate(layoutId, null);
			TextView jiage = (TextView) v.findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
					"wopay_jiage"));
			jiage.setText(amountStr+"元");
			
			// The request is sent only after the user confirms with the positive button; the
			// negative button does nothing.
			new AlertDialog.Builder(context)
			.setTitle("支付确认")
			.setView(v)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						//发送充值请求
						payWay = "5";//发送短信
						sendPayRequest(payWay, sendPayRequestCallback);
					}	
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setCancelable(false).show();
			}
		}
	}
	/**
	 * The balance result comes back in getUserCoinCallback, which posts it to the handler as
	 * message 3.
	 */
	private void getUserCoin() {
		showDialog("查询余额...");
		Matrix.getUserAccountInfo(this, uid, getUserCoinCallback);
	}


	/**
	 * For example, amount "10" and balance "3" with the box checked give toPay 7 and amountStr
	 * "7.00", with the channels shown. A balance of 12 gives -2, which is clamped to 0 and shows
	 * recharge_button, so the order is paid from the balance alone; unchecked, toPay is the full
	 * total.
	 */
	private void useBalance(){
		double total = getDoubleFromStr(amount);
		double gold = getDoubleFromStr(balanceStr);
		double toPay = total;
		if (use_balance.isChecked()) {
			toPay = total - gold;
		}
		if (toPay > 0) {
			recharge_way.setVisibility(View.VISIBLE);
			recharge_button.setVisibility(View.GONE);	
		}else {
			recharge_way.setVisibility(View.GONE);
			recharge_button.setVisibility(View.VISIBLE);
			toPay = 0;
		}
		
		amountStr = String.format("%.2f", toPay);
		recharg_money.setText(amountStr);
	}
	
	/**
	 * Any exception from the conversion, such as a null or non-numeric string, yields 0.
	 */
	private double getDoubleFromStr(String str) {
		double s = 0;
		
		try {
			s = CommonUtil.String2Double(str);
		} catch (Exception e) {
		}
		return s;
	}
		
	

	
	/**
	 * SDK 支付
	 * @param strOrderInfo
	 */
	private void startSdkToPayForAil(final String strOrderInfo) {
		
		// 检查是否已经安装了MobileSecurePay Plugin
		final MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobileSpExist = mspHelper.detectMobile_sp();
		// Payment starts only when detectMobile_sp returns true; otherwise this method returns
		// without reporting anything.
		if (isMobileSpExist) {
			MobileSecurePayer msp = new MobileSecurePayer();
			
			// The SDK result is delivered to mHandler with what 1, where it is parsed.
			msp.pay(strOrderInfo, mHandler, 1, UserPayActivity.this);
		}
	}	


	
	/**
	 * 初始化UI
	 */

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs before initData because initData starts the balance query, whose handler
		// message writes into the balance and amount views.
		isRecharged = false;
		
		this.context = this;
		int layoutId = ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(),
				"cpsdk_recharge_immediately");
		this.setContentView(layoutId);
		// Stops the screen from closing on a touch outside its window.
		this.setFinishOnTouchOutside(false);
		initViews();
		initData();

	}
	
	private void initViews() {
		this.rechargeCloseId = ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"ib_close");
		this.alipayId = ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"ib_recharge_zhifubao");
		this.yeepayId = ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"ib_recharge_yibao");		
		this.smsPayId = ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"ib_recharge_smspay");
		this.chinaUnionpayId = ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"ib_recharge_chinaunionpay");
		
		this.recharge_way = (LinearLayout) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"recharge_layout4"));
		this.userName = (TextView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"recharge_user_name"));
		this.balance =  (TextView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"recharg_balance"));		
		this.use_balance = (CheckBox) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"use_balance"));	
		this.recharg_money = (TextView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"recharg_money"));			
		this.recharge_button = (Button) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"recharge_button"));
		
		
		this.alipay = (ImageButton) findViewById(this.alipayId);
		this.rechargeClose = (ImageButton) findViewById(this.rechargeCloseId);
		this.yeepay = (ImageButton) findViewById(this.yeepayId);
		this.smsPay = (ImageButton) findViewById(this.smsPayId);
		this.chinaUnionpay = (ImageButton) findViewById(this.chinaUnionpayId);
		
		rechargeClose.setOnClickListener(mOnClickListener);
		userNameStr = LoginMessageDataUtils.getTelNum(this);
		
		userName.setText("账户:"+userNameStr);
		alipay.setOnClickListener(mOnClickListener);
		yeepay.setOnClickListener(mOnClickListener);
		smsPay.setOnClickListener(mOnClickListener);
		chinaUnionpay.setOnClickListener(mOnClickListener);	
		
		use_balance.setOnCheckedChangeListener(new	CompoundButton.OnCheckedChangeListener() {  
		    
		    	   @Override  
		    	   public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
		    		   useBalance();		    		   				
		    	   }  
		});  
			
		// Shown only when the balance covers the whole amount; it settles the order directly
		// without a payment channel.
		recharge_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					paymentPay();		
			}});


	}

	/**
	 * 充值
	 */
	private void paymentPay() {
		
		// All four values from the Intent must be non-empty; otherwise nothing is sent and no
		// outcome is reported.
		if (!TextUtils.isEmpty(this.amount) && !TextUtils.isEmpty(this.game_order_number)
				&& !TextUtils.isEmpty(this.uid) && !TextUtils.isEmpty(this.notify_url)) {
			showDialog("验签成功，请稍后...");
			
			if (pm == null) {
				pm = new ProtocolManager();
			}
			pm.paymentPay(uid, amount, game_order_number, notify_url,info,
					new IDispatcherCallback() {
						@Override
						public void doFinished(int errorCode, Serializable resultObj) {
							// Marked before the outcome is handled, so onDestroy will not add a
							// failure.
							isRecharged = true;
							switch (errorCode) {
							case Contants.SUCCESS: // 成功
								
								PayInfo payInfo = (PayInfo)resultObj;
								String status = payInfo.getStatus();
								// Only status "1" counts as settled; anything else, including
								// null, is reported as FAILURE.
								if(!TextUtils.isEmpty(status) && status.equals("1")){
									
									success();
									
								}else{
									
									fail(Contants.FAILURE, "支付失败");
									
								}
								break;
								
							default:					
								// On a non-success code, the result object is expected to be a
								// message string.
								String ret = (String)resultObj;
								fail(errorCode, ret);
								break;
							}
						}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		intent = getIntent();
		// The SMS receiver is registered here and unregistered in onDestroy.
		smsReceiver = new SMSSendResultReceiver();
	      
        // 创建短信发送状态过滤器  
        IntentFilter ifilter = new IntentFilter();
        
        ifilter.addAction(SENT_SMS_ACTION);  
          
        // 注册短信发送状态接收器  
        registerReceiver(smsReceiver, ifilter);
		// The caller's callback arrives as a Serializable extra; if it is missing, mySendMsg can
		// only show a toast.
		mCallback = (IDispatcherCallback) intent
				.getSerializableExtra("callback");
		try {
			uid 			= intent.getStringExtra("uid");
			amount			= intent.getStringExtra("amount");
			game_order_number	= intent.getStringExtra("order_number");
			notify_url			= intent.getStringExtra("notify_url");
			info			= intent.getStringExtra("info");
		} catch (final Exception e) {
			
			try {
					finish();
					
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
			return;
		}

		
		getUserCoin();
	}
	
	
	/**
	 * Single exit for outcomes.
	 */
	private void mySendMsg(int arg1, Serializable obj) {
		if (mCallback != null) {
			mCallback.doFinished(arg1, obj);
		} else {
			showToast("调用出错");
		}
	}
	
	/**
	 * Like showDialog and showToast, this only posts a message, so it can be called from the
	 * network callbacks.
	 */
	private void dismissDialog() {
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}
	
	private void showDialog(String text) {
		Message msg = mHandler.obtainMessage(11);
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	private void showToast(String text) {
		Message msg = mHandler.obtainMessage(0);
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If no branch marked an outcome, the caller still gets a FAILURE when the screen goes
		// away, for example after back or close.
		unregisterReceiver(smsReceiver);
		if (!isRecharged) {
			mySendMsg(Contants.FAILURE, "订单支付失败");
			finish();
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	private void success() {
		Message msg = mHandler.obtainMessage(5);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The error code travels in arg1 and the text in obj to handler case 6.
	 */
	private void fail(int errorCode, String ret) {
		Message msg = mHandler.obtainMessage(6);
		msg.arg1 = errorCode;
		msg.obj = ret;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	 /**
	  * RESULT_OK here is the result code of the sent PendingIntent, which starts the delayed order
	  * query; any other code only shows a toast and leaves isRecharged unchanged.
	  */
	 class SMSSendResultReceiver extends BroadcastReceiver {   
	        @Override  
	        public void onReceive(Context context, Intent intent) {
	      
	            switch (getResultCode()) {  
	            case Activity.RESULT_OK:  
	    			// The order is checked 3 s later, without holding up the main thread.
	    			mHandler.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					getPayResult(order_number, otherResultCallback);
	    				}
	    			}, 3000);
	                break;  
	            default:  
	                showToast("短信支付失败");
	                break;  
	            }  
	        }  
	  
	    }  
}
