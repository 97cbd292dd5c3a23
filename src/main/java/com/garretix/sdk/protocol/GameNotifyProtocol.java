/*
 * Sends a game notification to "Sdk/gameNotify" on a background thread and reports the reply once
 * through the callback. A code of 0 gives SUCCESS with RET_SUCCESS. A null response gives
 * NETWORK_ERROR, and a body that fails to parse gives JSON_PARSE_ERROR. Other codes give
 * OTHER_ERROR with the server's msg. NO_TOKEN and EXPIRE_TOKEN instead store msg and call the
 * inherited toGetToken, after which gotTokenFromBaseProSuccess resends the stored req or
 * gotTokenFromBaseProFail reports through sendFailMsg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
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

public class GameNotifyProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private String PARAM_METHOD_NAME = "Sdk/gameNotify";

	private IDispatcherCallback callback;
	/**
	 * Holds the last req so that a resend after a token refresh repeats it unchanged.
	 */
	private String req;

	public GameNotifyProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object object) {
		if (object != null) {
			try {
				// A body whose top-level value is not a JSON object is reported as 20.
				Object json = new JSONTokener(object.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(object.toString());
					// A reply with no "code" field throws JSONException, which the catch reports
					// as JSON_PARSE_ERROR.
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						callback.doFinished(Contants.SUCCESS,
								Contants.RET_SUCCESS);
					} else {
						// token expired or invalid: fetch a new one and retry
						if (Contants.NO_TOKEN == code) {
							// tokenErrorMsg is inherited state, written before the fetch so the
							// failure path can pass it to sendFailMsg.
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
			// Reached only when the response object itself is null.
			callback.doFinished(Contants.NETWORK_ERROR,
					Contants.RET_FAILURE);
		}
	}

	/**
	 * Built lazily by addParam; repeated calls add to the same list rather than replacing it.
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
		// The request runs on a fresh thread each time, so sendRequest returns at once and the
		// outcome comes later through onResposeProcotolData.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this,req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		// Sends the same req and params again after a token was obtained.
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

}
