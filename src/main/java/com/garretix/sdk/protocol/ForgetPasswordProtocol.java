/*
 * Sends a password-reset request to "User/resetPassword" on its own thread and, when the reply's
 * code is 0, builds a UserInfo from the returned data and passes it to the callback. Other
 * outcomes are reported by their first argument: NETWORK_ERROR for a null response,
 * JSON_PARSE_ERROR for unparsable or non-object bodies, and OTHER_ERROR with the server's msg for
 * the remaining codes. NO_TOKEN and EXPIRE_TOKEN instead save msg and start a token fetch through
 * the inherited toGetToken. gotTokenFromBaseProSuccess then resends the stored req with the same
 * params, and gotTokenFromBaseProFail reports through sendFailMsg.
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

public class ForgetPasswordProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private String PARAM_METHOD_NAME = "User/resetPassword";

	private IDispatcherCallback callback;
	/**
	 * Last request string, kept so that the retry after a token refresh sends the same req again.
	 */
	private String req;

	public ForgetPasswordProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object object) {
		if (object != null) {
			try {
				// Reading the first value separates a top-level JSON object from an array, string
				// or number, and only an object goes on to be read as a reply; malformed text
				// throws JSONException here.
				Object json = new JSONTokener(object.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(object.toString());
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// data is read as text and then parsed again as its own object before any
						// user field is taken from it.
						String data = jsonObject.getString("data");
						JSONObject dataObject = new JSONObject(data);
						UserInfo userInfo = new UserInfo();
						// Every field is read with getString, so a reply with code 0 that lacks
						// any one of them throws JSONException and is reported as
						// JSON_PARSE_ERROR, not as success. All values stay strings, including
						// score and gold.
						userInfo.setUid(dataObject.getString("uid"));
						userInfo.setMobile(dataObject.getString("mobile"));
						userInfo.setNickname(dataObject.getString("nickname"));

						userInfo.setEmail(dataObject.getString("email"));
						userInfo.setBirthday(dataObject.getString("birthday"));
						userInfo.setGender(dataObject.getString("gender"));

						userInfo.setLast_login_time(dataObject
								.getString("last_login_time"));
						userInfo.setDays(dataObject.getString("days"));
						userInfo.setCreate_time(dataObject
								.getString("create_time"));
						userInfo.setStatus(dataObject.getString("status"));
						userInfo.setScore(dataObject.getString("score"));
						userInfo.setGold(dataObject.getString("gold"));
						callback.doFinished(Contants.SUCCESS,
								userInfo);

					} else {
						// token expired or invalid: fetch a new one and retry
						if (Contants.NO_TOKEN == code) {
							// Saving msg first lets gotTokenFromBaseProFail report the server's
							// text if the token fetch fails.
							tokenErrorMsg = jsonObject.getString("msg");
							toGetToken(Contants.NO_TOKEN);
						} else if (Contants.EXPIRE_TOKEN == code) {
							tokenErrorMsg = jsonObject.getString("msg");
							toGetToken(Contants.EXPIRE_TOKEN);
						} else {

						callback.doFinished(
								Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
						}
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
			callback.doFinished(Contants.NETWORK_ERROR,
					Contants.RET_FAILURE);
		}
	}

	/**
	 * Stays null until the first addParam; entries pile up over the object's life and are sent
	 * again on a retry.
	 */
	private List<NameValuePair> params;

	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(basicNameValuePair);
	}

	@Override
	public void sendRequest(String req) {
		this.req=req;
		// A new thread is started on each call, including each resend after a token refresh.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this,req);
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
