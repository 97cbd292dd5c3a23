/*
 * Sends a payment request and turns a code 0 reply into a PayInfo for the callback. sendRequest
 * stores the request string and runs a RequestProtocolTask on a new Thread with the parameters
 * from addParam. onResposeProcotolData parses the reply and branches on its numeric code. The
 * token codes store the msg and call toGetToken, and the gotTokenFromBasePro methods then resend
 * the stored request or report the stored msg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.PayInfo;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 *
 */
public class PaymentPayProtocol extends BaseProtocol implements
		DataProtocolInterface {
	private String PARAM_METHOD_NAME = "Sdk/paymentPay";
	private List<NameValuePair> params;;
	private IDispatcherCallback callback;
    private String req;

	/**
	 * 支付协议构造
	 * 
	 * @param callback
	 *            回调接口
	 */
	public PaymentPayProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {

			try {
				// The top-level value is not checked: a reply that is an array or bare value makes
				// this constructor throw, which lands in the catch as JSON_PARSE_ERROR.
				JSONObject jsonObject = new JSONObject(response.toString());
				String codeStr = jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if (code == 0) {
					// PayInfo needs all six keys from data. A missing one, such as time, throws
					// and the caller gets JSON_PARSE_ERROR with RET_FAILURE rather than a partial
					// PayInfo.
					String data = jsonObject.getString("data");
					JSONObject dataObject = new JSONObject(data);
					PayInfo payInfo = new PayInfo();
					payInfo.setUid(dataObject.getString("uid"));
					payInfo.setAmount(dataObject.getString("amount"));
					payInfo.setOrder_number(dataObject
							.getString("order_number"));
					payInfo.setOrder_sn(dataObject
							.getString("order_sn"));
					payInfo.setStatus(dataObject.getString("status"));
					payInfo.setTime(dataObject.getString("time"));

					callback.doFinished(Contants.SUCCESS, payInfo);
				} else if (Contants.NO_TOKEN == code) {

					// Stored first because gotTokenFromBaseProFail reports this text if getting a
					// token fails.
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
        // Repeats the original request with the saved req and the unchanged params list.
        sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);

	}

}
