/*
 * Contract each protocol meets: gather parameters, send with a req mode, handle the raw reply.
 */
package com.garretix.sdk.protocollManager;

import org.apache.http.message.BasicNameValuePair;

/**
 * 数据响应处理接口
 * 
 */
public interface DataProtocolInterface {

	public void addParam(BasicNameValuePair param);
	
	public void onResposeProcotolData( Object result);
	
	public void sendRequest(String req); 

}
