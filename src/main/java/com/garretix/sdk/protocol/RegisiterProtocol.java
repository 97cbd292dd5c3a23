/*
 * Sends the registration request and turns the server's JSON reply into a UserInfo or an error
 * result for the callback. sendRequest stores the request string and runs a RequestProtocolTask on
 * a new Thread with the parameters gathered by addParam and this object. onResposeProcotolData
 * accepts only an object body and branches on its numeric code: 0 builds the UserInfo, HAVE_USER
 * and other codes report the server msg, and the token codes call toGetToken. The
 * gotTokenFromBasePro methods then either resend the stored request or report the stored msg
 * through sendFailMsg.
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
 * 注册协议处理
 * 
 */
public class RegisiterProtocol extends BaseProtocol implements
		DataProtocolInterface {
	/**
	 * Package-private like params, so other classes in this package can read or replace them.
	 */
	String PARAM_METHOD_NAME = "Sdk/userRegister";
	List<NameValuePair> params;
	private IDispatcherCallback callback;
    private String req;
	/**
	 * 注册接口
	 * 
	 * @param callback
	 *            当前操作的实例
	 */
	public RegisiterProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	/* (non-Javadoc)
     * @see com.garretix.sdk.protocollManager.DataProtocolInterface#onResposeProcotolData
	 * (java.lang.Object)
	 */
	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			try {
				// Only a JSON object body is handled; an array or bare value is reported as 20.
				Object json = new JSONTokener(response.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(response.toString());
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// data is read as text and parsed again. All twelve fields use getString,
						// so a code 0 reply lacking, for example, email throws and ends as
						// JSON_PARSE_ERROR instead of SUCCESS.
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
					} else if (Contants.NO_TOKEN == code) {

						// Must be set before toGetToken, because the failure callback passes this
						// text on.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {

						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else if (Contants.HAVE_USER == code) {
						callback.doFinished(Contants.HAVE_USER,
								jsonObject.getString("msg"));
					} else {
						callback.doFinished(Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
					}
				} else {
					callback.doFinished(Contants.JSON_PARSE_ERROR, Contants.RET_FAILURE);
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR,
						Contants.RET_FAILURE);
				e.printStackTrace();
			}
		} else {
			callback.doFinished(Contants.NETWORK_ERROR, Contants.RET_FAILURE);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garretix.sdk.protocollManager.DataProtocolInterface#addParam
	 * (org.apache.http.message.BasicNameValuePair)
	 */
	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {
		// Built on first use; without any addParam call the task receives a null list.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(basicNameValuePair);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garretix.sdk.protocollManager.DataProtocolInterface#sendRequest
	 * (java.lang.String)
	 */
	@Override
	public void sendRequest(String req) {
        this.req = req;
		// This instance is handed to the task as its DataProtocolInterface.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
        // Repeats the request with the saved req and the same params list.
        sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		// errorNum comes from the token step, while the message is the one saved from the reply
		// that triggered it.
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

}
