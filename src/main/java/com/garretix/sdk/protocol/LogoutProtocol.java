/*
 * Sends the logout request and reports the result to the callback, deleting the stored UID first
 * when the server answers with code 0. The request runs on a new Thread through
 * RequestProtocolTask with the parameters gathered by addParam, and the reply is handled in
 * onResposeProcotolData. The token codes store the server message and call toGetToken. Afterwards
 * the gotTokenFromBasePro methods either resend the saved request or report the saved message.
 */
package com.garretix.sdk.protocol;

import android.content.Context;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 账号登出协议
 * 
 */
public class LogoutProtocol extends BaseProtocol implements
		DataProtocolInterface {
	private String PARAM_METHOD_NAME = "User/logout";
	private ArrayList<NameValuePair> params;;
	private IDispatcherCallback callback;
	/**
	 * Taken from CPAPP when the protocol is constructed; it is used only to delete the stored UID
	 * on success.
	 */
	private Context context = CPAPP.getInstance();
    private String req;

	/**
	 * 登出协议构造
	 * 
	 * @param callback
	 *            回调接口
	 */
	public LogoutProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			try {
				// A body that parses to something other than an object is reported as 20.
				Object json = new JSONTokener(response.toString()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(response.toString());
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// 删除UID
						LoginMessageDataUtils.deleteUID(context);
						// The UID is removed before the callback runs, so by the time the caller
						// hears of success the stored UID is already gone.
						callback.doFinished(Contants.SUCCESS,
								Contants.RET_SUCCESS);

					} else if (Contants.NO_TOKEN == code) {

						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {

						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						// Here other server errors report RET_FAILURE, not the server's msg text
						// as most other protocols in this package do.
						callback.doFinished(Contants.OTHER_ERROR,
								Contants.RET_FAILURE);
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
        // Resends with the req kept by sendRequest and the same params list, so the retry repeats
        // the original call unchanged.
        sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);

	}

}
