/*
 * HTTP helper shared by the GET and POST clients. encode turns name-value pairs into a UTF-8 query
 * or form string, and excute sends it with HttpURLConnection. excute sends a GET when form is null
 * and a POST with a form body otherwise. Each request carries the stored token as a "token" header
 * when one exists. An IOException or any status other than 200 comes back as null, not as an
 * exception.
 */
package com.garretix.sdk.http;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * GET请求：参数按UTF-8编码为查询串，请求头token为本地保存的token
 */
public class HttpClientGET {

	/**
	 * In milliseconds, used for both connecting and reading, so one request can take up to about
	 * 30 s before it gives up.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpClientGET instance;

	/**
	 * Lazily creates one shared instance; synchronized so two threads cannot create two.
	 */
	public static synchronized HttpClientGET getInstance() {
		if (instance == null) {
			instance = new HttpClientGET();
		}
		return instance;
	}

	/**
	 * @return 响应正文；网络异常或状态码不是200时为null
	 */
	public String excuteHttpConnectionGet(String url, List<NameValuePair> params) {
		// "?" is always added, so an empty list gives a URL ending in "?".
		return excute(url + "?" + encode(params), null);
	}

	static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				// A null value is sent as empty, e.g. ("n", null) becomes "n=".
				String value = pair.getValue() == null ? "" : pair.getValue();
				// "&" goes only between pairs; URLEncoder turns a space into "+" and "&" into
				// "%26", e.g. ("a","y z") gives "a=y+z".
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException; UTF-8 is a required charset, so this
			// path is not expected.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 发送请求；form不为null时以POST发送表单
	 */
	static String excute(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The token is read from storage on every request, so a token saved after login
			// applies to the next call without rebuilding anything.
			String token = LoginMessageDataUtils.getToken(CPAPP.getInstance());
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			// The body must be written before getResponseCode, which sends the request.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// The body of a non-200 reply is not read, so callers see the same null as for a
			// network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
