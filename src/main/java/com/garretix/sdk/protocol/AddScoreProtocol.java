/*
 * Sends a score-add request to the "Sdk/userAddScore" path on a background thread and turns the
 * JSON reply into a single doFinished call on the callback given at construction. Callers first
 * add params with addParam and then call sendRequest. The params and the req string are kept on
 * the object, so a reply reporting a missing or expired token can start the inherited toGetToken
 * and have gotTokenFromBaseProSuccess resend the identical request. Every doFinished call here
 * passes SUCCESS or FAILURE first and puts the detail second.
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

public class AddScoreProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private String PARAM_METHOD_NAME = "Sdk/userAddScore";

	private IDispatcherCallback callback;
	/**
	 * Last string given to sendRequest, held so that a resend after a token refresh uses exactly
	 * the same req.
	 */
	private String req;

	public AddScoreProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object object) {
		if (object != null) {
			try {
				// Any top-level value other than a JSON object is reported as 1, like bad JSON.
				Object json = new JSONTokener(object.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(object.toString());
					// The code comes as a string field and is parsed to an int; a reply without
					// "code" throws JSONException and ends in the catch below.
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						callback.doFinished(Contants.SUCCESS,
								Contants.RET_SUCCESS);
					} else {
						// token expired or invalid: fetch a new one and retry
						if (Contants.NO_TOKEN == code) {
							// The server's msg goes into the inherited tokenErrorMsg before the
							// token fetch starts, so gotTokenFromBaseProFail can pass that text to
							// sendFailMsg.
							tokenErrorMsg = jsonObject.getString("msg");
							toGetToken(Contants.NO_TOKEN);
						} else if (Contants.EXPIRE_TOKEN == code) {
							tokenErrorMsg = jsonObject.getString("msg");
							toGetToken(Contants.EXPIRE_TOKEN);
						} else {
						callback.doFinished(Contants.FAILURE,
								jsonObject.getString("msg"));
						}
					}
				} else {
					callback.doFinished(Contants.FAILURE, Contants.RET_FAILURE);
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.FAILURE,
						Contants.RET_FAILURE);
				e.printStackTrace();
			}
		} else {
			// A null response object counts as a network failure, with NETWORK_ERROR passed as the
			// second argument rather than the first.
			callback.doFinished(Contants.FAILURE, Contants.NETWORK_ERROR);
		}
	}

	/**
	 * Created on the first addParam and kept for the object's life, so params accumulate across
	 * calls and a resend reuses them; it stays null if addParam is never called.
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
		// Each call starts a new thread for the request, handing the task the method path, the
		// current params, this object and req.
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
