/*
 * Runs one named BaseProtocol request and gives the answer to its protocol. Any exception is
 * printed and turned into a null result, so each run calls the protocol exactly once, and null
 * must be read as failure.
 */
package com.garretix.sdk.protocollManager;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 在线程中执行一次请求，并把结果（失败时为null）交给协议处理
 */
public class RequestProtocolTask implements Runnable {

	private String methodName;
	private List<NameValuePair> params;
	private DataProtocolInterface protocol;
	/**
	 * Passed unchanged to BaseProtocol.startInvoke with the method name and parameters.
	 */
	private String req;

	public RequestProtocolTask(String methodName, List<NameValuePair> params,
			DataProtocolInterface protocol, String req) {
		this.methodName = methodName;
		this.params = params;
		this.protocol = protocol;
		this.req = req;
	}

	@Override
	public void run() {
		Object result = null;
		try {
			result = BaseProtocol.startInvoke(methodName, params, req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on whatever thread runs this task, so a protocol must post any UI work to a
		// handler.
		protocol.onResposeProcotolData(result);
	}
}
