/*
 * Fetches the recharge log from "Sdk/paymentGetRechargeLog" on a background thread. When the code
 * is 0 it maps each element of the "data" array to a RechargeLog and passes the whole ArrayList to
 * the callback. Failures follow the same pattern as the other protocols: NETWORK_ERROR for null,
 * JSON_PARSE_ERROR for parse failures, and OTHER_ERROR with msg for other codes. NO_TOKEN and
 * EXPIRE_TOKEN save msg and call toGetToken. The two gotToken overrides then either resend the
 * stored req or report through sendFailMsg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.RechargeLog;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRechargeLogProtocol extends BaseProtocol implements
		DataProtocolInterface {
	String PARAM_METHOD_NAME = "Sdk/paymentGetRechargeLog";


	private IDispatcherCallback callback;
	/**
	 * Stored on each send so that gotTokenFromBaseProSuccess can repeat the request.
	 */
	private String req;

	public GetRechargeLogProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object object) {
		if(object!=null){
			try {
				// The whole body must be a JSON object; anything else throws JSONException and
				// ends in the catch.
				JSONObject  jsonObject = new JSONObject(object.toString());
				String codeStr =  jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if(code==0){
					// An empty data array yields SUCCESS with an empty list. A missing or
					// non-array data field throws, and the reply is reported as JSON_PARSE_ERROR.
					JSONArray jsonArray =  jsonObject.getJSONArray("data");
					ArrayList<RechargeLog> data = new ArrayList<RechargeLog>();
					for(int i =0;i<jsonArray.length();i++){
						RechargeLog r = new RechargeLog();
						// Each element must hold all six fields read below as strings, or the
						// entire reply is reported as JSON_PARSE_ERROR; order follows the array.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						r.setOrder_number(obj.getString("order_number"));
						r.setAmount(obj.getString("amount"));
						r.setPayment(obj.getString("payment"));
						r.setOrder_status(obj.getString("order_status"));
						r.setCreate_time(obj.getString("create_time"));
						r.setUpdate_time(obj.getString("update_time"));
						data.add(r);
					}
					callback.doFinished(Contants.SUCCESS, data);
				}else {
					// token expired or invalid: fetch a new one and retry
					if (Contants.NO_TOKEN == code) {
						// Kept in the inherited field so that gotTokenFromBaseProFail can pass it
						// on.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
					callback.doFinished(Contants.OTHER_ERROR, jsonObject.getString("msg"));
					}
				}
				
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR, Contants.RET_FAILURE);
				e.printStackTrace();
				
			}
		}else{
			// Only a null response object takes this branch.
			callback.doFinished(Contants.NETWORK_ERROR, Contants.RET_FAILURE);
		}
	}

	/**
	 * Package-visible and created lazily; params added by addParam stay for every later send and
	 * resend.
	 */
	List<NameValuePair> params;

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
		// A new thread is started for each send, with the method path, params, this object and
		// req.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this,req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		// Repeats the last request with the same params.
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);	
	}

}
