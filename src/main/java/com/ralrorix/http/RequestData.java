package com.ralrorix.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次http请求的数据：地址、方式(0 get，其它 post)、参数和头部信息
 */
public class RequestData {
	private String url;
	private int method;
	/**
	 * Insertion order is kept, so the body lists params as added; re-adding a key replaces its
	 * value but keeps its place.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public RequestData(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public Map getHeaders() {
		return headers;
	}

	// 参数编码成 a=1&b=2，没有参数时是空字符串
	public String getBody() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded, e.g. "a b" gives "a+b".
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch does not run.
			e.printStackTrace();
		}
		return body.toString();
	}

	// get 请求的完整地址
	@Override
	public String toString() {
		String body = getBody();
		if (body.length() == 0) {
			return url;
		}
		// Joins with "&" when url already has a query, e.g. "u?x=1" with a=2 gives "u?x=1&a=2".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + body;
	}
}
