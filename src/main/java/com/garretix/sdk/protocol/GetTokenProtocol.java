/*
 * Requests an auth token from "Auth/token" on a background thread. On success it passes a HashMap
 * holding the token, expires and uid strings to the callback. Unlike the other protocols it gives
 * no special handling to NO_TOKEN or EXPIRE_TOKEN: every code other than "0" goes to OTHER_ERROR
 * with the server's msg, so this class never calls toGetToken itself. Non-object bodies and parse
 * failures give JSON_PARSE_ERROR, and a null response gives NETWORK_ERROR.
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
import org.json.JSONTokener;

public class GetTokenProtocol extends BaseProtocol implements
		DataProtocolInterface {
	String PARAM_METHOD_NAME = "Auth/token";

	private IDispatcherCallback callback;
	/**
	 * Last req, reused by gotTokenFromBaseProSuccess.
	 */
	private String req;

	public GetTokenProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object object) {
		if(object!=null){
		try {
			// The first value is checked so that only a top-level object is treated as a reply.
			Object json = new JSONTokener(object.toString()).nextValue();
			if (json instanceof JSONObject) {
				JSONObject jsonObject = new JSONObject(object.toString());
				String codeStr =  jsonObject.getString("code");
				// The code is compared as text rather than parsed, so only the exact string "0"
				// counts as success; "00", for example, takes the error branch.
				if(codeStr.equals("0")){
					// data must be an object with token, expires and uid, or JSONException turns
					// the reply into JSON_PARSE_ERROR.
					JSONObject  data = jsonObject.getJSONObject("data");
					// All three values are stored as strings; expires is passed on as text without
					// being parsed.
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("token", data.getString("token"));
					dataMap.put("expires", data.getString("expires"));
					dataMap.put("uid", data.getString("uid"));
					callback.doFinished(Contants.SUCCESS,dataMap);
				}else
				{
					callback.doFinished(Contants.OTHER_ERROR,jsonObject.getString("msg"));
				}
			} else {
				callback.doFinished(Contants.JSON_PARSE_ERROR, Contants.RET_FAILURE);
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
	 * Created by the first addParam and kept, so params build up across calls.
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
		// Each call runs the token request on its own new thread.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this,req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		// Repeats the last request with the stored req and params.
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);	
	}

}
