/*
 * Requests an SMS code from "SmsCode/send" on a background thread and reports the outcome through
 * the callback. Besides the usual token handling, replies whose code equals NO_USER or HAVE_USER
 * pass that code as the first argument together with msg. Callers can therefore tell those account
 * states apart from OTHER_ERROR. Params from addParam and the req from sendRequest are kept, so a
 * token refresh can resend the request unchanged through gotTokenFromBaseProSuccess.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCaptchaProtocol extends BaseProtocol implements
		DataProtocolInterface {
	String PARAM_METHOD_NAME = "SmsCode/send";

	private IDispatcherCallback callback;
	/**
	 * Last req, reused by gotTokenFromBaseProSuccess for the resend.
	 */
	private String req;

	public GetCaptchaProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object object) {
		if (object != null) {
			try {
				// Parsed straight into a JSONObject with no tokenizer check, so a body that is an
				// array, a bare value or malformed text throws JSONException and becomes
				// JSON_PARSE_ERROR.
				JSONObject jsonObject = new JSONObject(object.toString());
				String codeStr = jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if (code == 0) {
					callback.doFinished(Contants.SUCCESS,
							Contants.RET_SUCCESS);
				} else {
					// token expired or invalid: fetch a new one and retry
					if (Contants.NO_TOKEN == code) {
						// Stored so that a failed token fetch can still report the server's msg
						// through sendFailMsg.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else if (Contants.NO_USER == code){
						callback.doFinished(Contants.NO_USER, jsonObject.getString("msg"));
					} else if (Contants.HAVE_USER == code){
						callback.doFinished(Contants.HAVE_USER, jsonObject.getString("msg"));
					}else{
					callback.doFinished(Contants.OTHER_ERROR,
							jsonObject.getString("msg"));
					}
				}
				
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR,
						Contants.RET_FAILURE);
				e.printStackTrace();

			}
		} else {
			// A null response is reported as NETWORK_ERROR with RET_FAILURE.
			callback.doFinished(Contants.NETWORK_ERROR,
					Contants.RET_FAILURE);
		}
	}

	/**
	 * Declared as ArrayList but otherwise handled like the other protocols' params: created on the
	 * first addParam and added to on each later call.
	 */
	private ArrayList<NameValuePair> params;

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
		// Each call starts its own thread with the method path, params, this object and req.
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
