/*
 * Sends the login request and turns the server's JSON reply into a UserInfo or an error code for
 * the callback. sendRequest stores the request string, then starts a RequestProtocolTask on a new
 * Thread with the method path, the parameters gathered by addParam and this object.
 * onResposeProcotolData sorts the reply by its numeric code. For the two token codes it stores the
 * server message and calls toGetToken. The gotTokenFromBasePro methods then either resend the
 * stored request or pass the stored message to sendFailMsg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录协议
 * 
 */
public class LoginProtocol extends BaseProtocol implements
		DataProtocolInterface {
	private static String PARAM_METHOD_NAME = "Sdk/userLogin";
	/**
	 * Created on the first addParam call, so it stays null if nothing is added before sendRequest;
	 * a token retry passes the same filled list again.
	 */
	private List<NameValuePair> params;
	private IDispatcherCallback callback;
    /**
     * Kept by sendRequest so that gotTokenFromBaseProSuccess can repeat exactly the same request.
     */
    private String req;

	/**
	 * 构造登录协议
	 * 
	 * @param callback
	 *            回调接口实例
	 */
	public LoginProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			try {
				// The top-level value is checked first: a body that parses to an array or bare
				// value is reported as 20, like malformed JSON.
				Object json = new JSONTokener(response.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(response.toString());
					// The code is read as text and parsed to an int, and every branch below keys
					// on that number.
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// The data member is read as text and parsed again into its own object.
						// All twelve fields use getString, so a code 0 reply lacking, say, gold
						// throws JSONException and the caller gets JSON_PARSE_ERROR instead of
						// SUCCESS.
						String data = jsonObject.getString("data");
						JSONObject dataObject = new JSONObject(data);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(dataObject.getString("uid"));
						userInfo.setMobile(dataObject
								.getString("mobile"));
						userInfo.setNickname(dataObject
								.getString("nickname"));
						userInfo.setEmail(dataObject
								.getString("email"));
						userInfo.setBirthday(dataObject
								.getString("birthday"));
						userInfo.setGender(dataObject
								.getString("gender"));
						userInfo.setLast_login_time(dataObject
								.getString("last_login_time"));
						userInfo.setDays(dataObject
								.getString("days"));
						userInfo.setCreate_time(dataObject
								.getString("create_time"));
						userInfo.setStatus(dataObject
								.getString("status"));
						userInfo.setScore(dataObject
								.getString("score"));
						userInfo.setGold(dataObject.getString("gold"));

						callback.doFinished(Contants.SUCCESS, userInfo);
					} else if(300016 == code){
						callback.doFinished(4098,
								jsonObject.getString("msg"));
					}else if (Contants.NO_TOKEN == code) {

						// The message must be stored before toGetToken, because
						// gotTokenFromBaseProFail later hands tokenErrorMsg to sendFailMsg.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {

						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						callback.doFinished(Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
					}
				} else {
					callback.doFinished(Contants.JSON_PARSE_ERROR, "json解析错误");
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR, "json解析错误");
				e.printStackTrace();
			}
		} else {
			callback.doFinished(Contants.NETWORK_ERROR, "网络异常");
		}

	}

	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {

		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(basicNameValuePair);
	}

	@Override
	public void sendRequest(String req) {
        this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

    @Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
        sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}
}
