/*
 * Sends a recharge request and, on code 0, hands the callback a map of payWay, trade, order_number
 * and amount. addParam records the value of any parameter named payment while collecting the
 * parameter list. sendRequest stores the request string and runs a RequestProtocolTask on a new
 * Thread with those parameters. The token codes store the msg and call toGetToken, and the
 * gotTokenFromBasePro methods then resend or report that msg.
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

public class PaymentRechargePotocol extends BaseProtocol implements
		DataProtocolInterface {
	private final static String PARAM_METHOD_NAME = "Sdk/paymentRecharge";
	private IDispatcherCallback callback;
	// URL参数
	private List<NameValuePair> params;
    /**
     * Holds the most recently parsed reply and is overwritten by each response.
     */
    private JSONObject jsonObject;
    private String req;

	// 充值方式
	private String payWay;

	/**
	 * 构造方法
	 */
	public PaymentRechargePotocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object response) {
		if (response != null) {
			// 请求成功，解析json
   			try {
                jsonObject = new JSONObject(response.toString());
                String codeStr = jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if (code == 0) {
					// 返回正常

                    JSONObject dataObject = jsonObject
                            .getJSONObject("data");
                    // data was read with getJSONObject, so it must be a nested object rather than
                    // a string of JSON text; the map mixes payWay from addParam with trade,
                    // order_number and amount from data.
                    HashMap<String, String> ret = new HashMap<String, String>();
                    String trade = dataObject
                            .getString("trade");
                    String order_number = dataObject
                            .getString("order_number");
                    String amount = dataObject
                            .getString("amount");

					// payWay is null when no payment parameter was added, and HashMap keeps the
					// key with a null value.
					ret.put("payWay", payWay);
					ret.put("trade", trade);
					ret.put("order_number", order_number);
					ret.put("amount", amount);

					callback.doFinished(Contants.SUCCESS, ret);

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
			}
		} else {
			// 网络异常
			callback.doFinished(Contants.NETWORK_ERROR, Contants.RET_FAILURE);
		}
	}

	@Override
	public void addParam(BasicNameValuePair param) {

		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		// 记录充值方式
		if (param.getName().equals("payment")) {
			// Remembered so that the success map can report it. If payment is added twice, the
			// later value wins here while both entries stay in params.
			payWay = param.getValue();
		}
		params.add(param);
	}

	@Override
	public void sendRequest(String req) {
        this.req = req;
		// 执行请求
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();

	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
        // Resends with the stored req; params, and with it payWay, are left as they were for the
        // first attempt.
        sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

}
