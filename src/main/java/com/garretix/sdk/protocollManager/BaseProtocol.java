/*
 * Shared base for the request protocols: it signs and sends HTTP calls and renews the token.
 * startInvoke adds a timestamp, signs the sorted parameters with getStr and Sha1, and sends them
 * by GET or POST to the server base plus the method path. When a subclass sees a token error it
 * calls toGetToken, which records the error number in mBaseProErrorNum and asks Matrix for a
 * token. The inner callback saves the new token and uid, then calls the subclass's
 * gotTokenFromBaseProSuccess or gotTokenFromBaseProFail with that number.
 */
package com.garretix.sdk.protocollManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.http.HttpClientGET;
import com.garretix.sdk.http.HttpClientPOST;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;
import com.garretix.sdk.utils.Sha1;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * http请求基础类：签名、发送请求及Token刷新
 */
public abstract class BaseProtocol 
{
	public static final String TAG = BaseProtocol.class.getSimpleName();
	
    /**
     * Read once at class load from the garretix.server system property. Method paths are appended
     * with no separator, so the base must end in "/".
     */
    public static final String HTTP_REQUEST_URL = System.getProperty("garretix.server", "https://server.example/");
	
	private DataProtocolInterface procotolInterface;
	
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	static Context context = CPAPP.getInstance();
	protected String tokenErrorMsg;
	public  int mBaseProErrorNum;
	/**
	 * Receives the token request result. SUCCESS must carry a HashMap with "token" and "uid", and
	 * any other code goes to the failure hook. Both hooks receive mBaseProErrorNum, so toGetToken
	 * must set it first.
	 */
	private IDispatcherCallback callback = new IDispatcherCallback(){

		@SuppressWarnings("unchecked")
		@Override
		public void doFinished(int errorCode, Serializable resultObj) {

			switch (errorCode) {
			case Contants.SUCCESS:
				HashMap<String, String> map = (HashMap<String, String>) resultObj;
				saveToken(map);
				gotTokenFromBaseProSuccess(mBaseProErrorNum);
				break;
			default:
				gotTokenFromBaseProFail(mBaseProErrorNum);
				break;
			}

		
		}
		
	};
	
	public Handler   mBaseProHandler;
	
	public void saveToken(HashMap<String, String> map){
		String token = map.get("token");
		String uid = map.get("uid");
		LoginMessageDataUtils.insertUID(context, uid);
		LoginMessageDataUtils.insertToken(context, token);
	}
	
	//Token time out or wrong: request a new token; the result is passed
	//to gotTokenFromBaseProSuccess / gotTokenFromBaseProFail
	public void toGetToken(int errorNum){
		// Stored before the request so the callback can report which token error started it.
		mBaseProErrorNum = errorNum;
		String identify = LoginMessageDataUtils.getIdentify(context);
		Matrix.getToken(context, identify, callback);
	}
	
	public abstract void gotTokenFromBaseProSuccess(int  errorNum);
	public abstract void gotTokenFromBaseProFail(int errorNum);
	
	/**
	 * Only NO_TOKEN and EXPIRE_TOKEN produce a message; other numbers send nothing.
	 */
	protected void sendFailMsg(Handler handler,int errorNum,String tokenErrorMsg){
		Message msg = null;
		
		if(Contants.NO_TOKEN == errorNum){
			msg = handler.obtainMessage(UIdataPortManager.NO_TOKEN);
		}else if(Contants.EXPIRE_TOKEN == errorNum){
			msg = handler.obtainMessage(UIdataPortManager.EXPIRE_TOKEN);
		}
		
		if(null != msg){
			msg.obj = tokenErrorMsg;
			handler.sendMessage(msg);
		}		
	}
	
	protected void sendFailMsg(IDispatcherCallback callback, int errorNum,
			String tokenErrorMsg) {

		callback.doFinished(errorNum, tokenErrorMsg);

	}

	
	
	/**
	 * 用户验证字符串设置
	 */
	public static final String SIGNATURE = "@" +DeviceTool.getMetaData(context, Contants.GARRETIX_APPKEY);


	
	public static Object startInvoke(String methodName,List<NameValuePair>paramResult,String req) throws UnsupportedEncodingException {
		String requestUrl = HTTP_REQUEST_URL + methodName;
		// Drops timestamp and signature pairs left by an earlier signing of this list, so the new
		// signature covers one fresh timestamp and no old signature.
		for (int i = 0; i < paramResult.size(); i++) {
			if ("timestamp".equals(paramResult.get(i).getName())) {
				paramResult.remove(new BasicNameValuePair("timestamp",
						paramResult.get(i).getValue()));
			}
			if ("signature".equals(paramResult.get(i).getName())) {
				paramResult.remove(new BasicNameValuePair("signature",
						paramResult.get(i).getValue()));
			}
		}
		// Whole seconds: a millisecond time of 12345678 gives "12345".
		paramResult.add(new BasicNameValuePair("timestamp",String.valueOf(System.currentTimeMillis() / 1000)));
		String str = getStr(paramResult);

		String signature = Sha1.SHA1(str);
		// Added after signing, so the signature is not part of its own input.
		paramResult.add(new BasicNameValuePair("signature", signature));

		Object object = null;
		// Only the exact string "get" selects GET; any other value, null included, sends POST.
		if("get".equals(req)){
			HttpClientGET client_get = HttpClientGET.getInstance();
			object = client_get.excuteHttpConnectionGet(requestUrl,paramResult);
		}else{
			HttpClientPOST client_post = HttpClientPOST.getInstance();
			object = client_post.excuteHttpConnectionPost(requestUrl,paramResult);
		}
		return object;
	}

	/**
	 * 请求头用户身份验证字符串：参数排序后拼接，再附加SIGNATURE
	 */
	public static String getStr(List<NameValuePair> paramResult) throws UnsupportedEncodingException {
		// Orders by name, then by value for repeated names, so the same parameters give the same
		// string whatever order they arrive in.
		Comparator<NameValuePair> comparator = new Comparator<NameValuePair>() {
			public int compare(NameValuePair arg0, NameValuePair arg1) {
				int flag = arg0.getName().compareTo(arg1.getName());
				if (flag == 0) {
					return arg0.getValue().compareTo(arg1.getValue());
				} else {
					return flag;
				}
			}
		};
		Collections.sort(paramResult, comparator);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < paramResult.size(); i++) {
			builder.append(paramResult.get(i).getName())
					.append("=")
					.append(URLEncoder.encode(paramResult.get(i).getValue() == null ? "":paramResult.get(i).getValue(),"UTF-8"))
					.append("&");
		}
		// Removes the trailing "&". startInvoke always adds timestamp first, so the list is never
		// empty when called from there. Example: b=2 and a="x y" give "a=x+y&b=2" followed by
		// SIGNATURE.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(SIGNATURE);// 加密字符串

		return builder.toString();
	}

	public DataProtocolInterface getProcotolInterface() {
		return procotolInterface;
	}

	/**
	 * 请求成功后的返回结果接口
	 * @param procotolInterface
	 */
	public void setProcotolInterface(DataProtocolInterface procotolInterface) {
		this.procotolInterface = procotolInterface;
	}
	
}
