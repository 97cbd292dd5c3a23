/*
 * POST front end sharing HttpClientGET's package-private encode and excute; the non-null form
 * string makes excute send a POST with a form body.
 */
package com.garretix.sdk.http;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POST请求：参数按UTF-8编码为表单正文，请求头token为本地保存的token
 */
public class HttpClientPOST {

	private static HttpClientPOST instance;

	/**
	 * Lazily creates one shared instance under the class lock.
	 */
	public static synchronized HttpClientPOST getInstance() {
		if (instance == null) {
			instance = new HttpClientPOST();
		}
		return instance;
	}

	/**
	 * @return 响应正文；网络异常或状态码不是200时为null
	 */
	public String excuteHttpConnectionPost(String url, List<NameValuePair> params) {
		// Even an empty list gives an empty but non-null form, so the request is still a POST.
		return HttpClientGET.excute(url, HttpClientGET.encode(params));
	}
}
