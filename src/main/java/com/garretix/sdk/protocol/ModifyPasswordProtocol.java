/*
 * Sends the change-password request and maps the server's reply code to a callback result.
 * sendRequest records the request string and starts a RequestProtocolTask on a new Thread with the
 * parameters collected by addParam. A code of 0 reports RET_SUCCESS, and other codes report the
 * server's msg. The two token codes store that msg and call toGetToken, after which the
 * gotTokenFromBasePro methods resend or fail.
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
import org.json.JSONTokener;

/**
 * 
 * 修改密码协议
 * 
 */
public class ModifyPasswordProtocol extends BaseProtocol implements
		DataProtocolInterface {
	private String PARAM_METHOD_NAME = "User/changePassword";
	private ArrayList<NameValuePair> params;;
	private IDispatcherCallback callback;
    /**
     * Saved so that a retry after a token refresh sends the same request string.
     */
    private String req;

	/**
	 * 修改密码协议构造
	 * 
	 * @param callback
	 *            回调接口
	 */
	public ModifyPasswordProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			try {
				// Any valid JSON value other than an object is reported as 20.
				Object json = new JSONTokener(response.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(response.toString());
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						callback.doFinished(Contants.SUCCESS,
								Contants.RET_SUCCESS);

					} else if (Contants.NO_TOKEN == code) {

						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {

						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						// Any code other than 0 and the two token codes ends here, passing the
						// server's msg text to the caller.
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

	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {

		// The list is built lazily; if addParam is never called, sendRequest hands the task a null
		// list.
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
		// errorNum comes from the token step, while the text is the msg saved from the reply that
		// started that step.
		sendFailMsg(callback, errorNum, tokenErrorMsg);

	}

}
