/*
 * Sends the device activation request and, on code 0, hands the callback a map holding the
 * identify value from the reply. sendRequest stores the request string and runs a
 * RequestProtocolTask on a new Thread with the parameters from addParam. The token codes store the
 * msg and call toGetToken. After that, the gotTokenFromBasePro methods resend the stored request
 * or report the stored msg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 激活协议处理
 * 
 */
public class RegisterDeviceProtocol extends BaseProtocol implements
		DataProtocolInterface {
	String PARAM_METHOD_NAME = "Auth/registerDevice";
	private List<NameValuePair> params;
	private IDispatcherCallback callback;
    private String req;

	/**
	 * 构造激活信息
	 * 
	 * @param callback
	 *            激活接口
	 */
	public RegisterDeviceProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			try {
				// The top-level value is not checked, so a reply that is not a JSON object throws
				// here and is reported as JSON_PARSE_ERROR.
				JSONObject jsonObject = new JSONObject(response.toString());
				String codeStr = jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if (code == 0) {
					// Only identify is copied out of data. For a reply with code 0 and data
					// holding identify abc, the callback gets a one-entry map from identify to
					// abc.
					JSONObject data = jsonObject.getJSONObject("data");
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("identify", data.getString("identify"));
					callback.doFinished(Contants.SUCCESS, dataMap);
				} else if (Contants.NO_TOKEN == code) {

					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.NO_TOKEN);
				} else if (Contants.EXPIRE_TOKEN == code) {

					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.EXPIRE_TOKEN);
				} else {
					callback.doFinished(Contants.OTHER_ERROR,
							jsonObject.getString("msg"));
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

	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {
		// Created on the first addParam; a null list is sent if none was added.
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
        // Resends using the req stored by sendRequest and the unchanged params list.
        sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

}
