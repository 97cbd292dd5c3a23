/*
 * Fetches the payment log from "Sdk/paymentGetPayLog" on a background thread. On code 0 it turns
 * the "data" array into an ArrayList of PayLog objects and passes that list to the callback. A
 * null response gives NETWORK_ERROR, a body that fails to parse gives JSON_PARSE_ERROR, and other
 * codes give OTHER_ERROR with msg. NO_TOKEN and EXPIRE_TOKEN start the inherited token fetch,
 * after which the stored req and params are sent again or the failure goes to sendFailMsg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.PayLog;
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

public class GetPayLogProtocol extends BaseProtocol implements DataProtocolInterface{


	private String PARAM_METHOD_NAME = "Sdk/paymentGetPayLog";

	private IDispatcherCallback callback;
	/**
	 * Last req, kept for the resend that follows a successful token fetch.
	 */
	private String req;

	public GetPayLogProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}
	@Override
	public void onResposeProcotolData(Object object) {
		if(object!=null){
			try {
				// No tokenizer check here: a body that is not an object throws JSONException and
				// is reported as JSON_PARSE_ERROR.
				JSONObject  jsonObject = new JSONObject(object.toString());
				String codeStr =  jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if(code==0){
					// data must be a JSON array, or getJSONArray throws and the reply counts as
					// JSON_PARSE_ERROR; an empty array gives SUCCESS with an empty list.
					JSONArray jsonArray =  jsonObject.getJSONArray("data");
					ArrayList<PayLog> data = new ArrayList<PayLog>();
					for(int i =0;i<jsonArray.length();i++){
						PayLog payLog = new PayLog();
						// Entries are read in array order, so the resulting list keeps the
						// server's order. Each entry must carry all seven fields read below, or
						// the whole reply fails as JSON_PARSE_ERROR.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						payLog.setId(obj.getString("id"));
						payLog.setOrder_sn(obj.getString("order_sn"));
						payLog.setOrder_number(obj.getString("order_number"));
						payLog.setAmount(obj.getString("amount"));
						payLog.setInfo(obj.getString("info"));
						payLog.setSource(obj.getString("source"));
						payLog.setCreate_time(obj.getString("create_time"));
						data.add(payLog);
					}
					// One list holding every entry is delivered in a single call, not one entry at
					// a time.
					callback.doFinished(Contants.SUCCESS, data);
				}else {
					// token expired or invalid: fetch a new one and retry
					if (Contants.NO_TOKEN == code) {
						// The server's msg is kept in the inherited field before toGetToken runs,
						// for use in gotTokenFromBaseProFail.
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
			callback.doFinished(Contants.NETWORK_ERROR, Contants.RET_FAILURE);
		}
	}
	/**
	 * Null until the first addParam and never cleared, so params from earlier calls are included
	 * in every later request.
	 */
	private List<NameValuePair> params;
	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {
		if(params==null){
			params = new ArrayList<NameValuePair>();
		}
		params.add(basicNameValuePair);
	}
	@Override
	public void sendRequest(String req) {
		this.req=req;
		// Starts a new thread per call; the result arrives asynchronously through
		// onResposeProcotolData.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this,req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}
	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		// Resends with the stored req and the accumulated params.
		sendRequest(req);
	}
	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);	
	}

}
