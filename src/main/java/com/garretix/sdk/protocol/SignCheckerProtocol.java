/*
 * Queries an order's status: parameters are gathered with addParam, sendRequest runs a
 * RequestProtocolTask for "Payment/getOrderInfo" on a new thread, and the JSON reply is turned
 * into a callback code. A "code" of NO_TOKEN or EXPIRE_TOKEN starts a token refresh in
 * BaseProtocol. Its outcome arrives in gotTokenFromBaseProSuccess, which repeats the request with
 * the saved req, or in gotTokenFromBaseProFail, which reports the error number and the server
 * message.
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

public class SignCheckerProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private List<NameValuePair> params;

	private String PARAM_METHOD_NAME = "Payment/getOrderInfo";
	private IDispatcherCallback callback;
	private String req;

	public SignCheckerProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			try {
				// The reply is first read as a bare JSON value, so a reply that is valid JSON but
				// not an object, such as an array, is reported as FAILURE instead of raising
				// JSONException.
				Object json = new JSONTokener(
						response.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(
							response.toString());
					String code = jsonObject.getString("code");
					int error_code = Integer.parseInt(code);

					if (error_code == 0) {
						// On code 0 only data.order_status is passed on; a missing data object or
						// field throws JSONException and ends as JSON_PARSE_ERROR.
						String data = jsonObject.getJSONObject("data")
								.getString("order_status");
						callback.doFinished(Contants.SUCCESS, data);

					} else if (Contants.NO_TOKEN == error_code) {
						// Kept for gotTokenFromBaseProFail, which reports it if the refresh fails.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == error_code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {

						callback.doFinished(Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
					}
				} else {
					callback.doFinished(Contants.FAILURE, Contants.RET_FAILURE);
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

	@Override
	public void addParam(BasicNameValuePair nameValuePair) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(nameValuePair);
	}

	@Override
	public void sendRequest(String req) {
		// Saved so a retry after a token refresh uses the same GET or POST choice.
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
