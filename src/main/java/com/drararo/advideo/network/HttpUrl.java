/*
 * Holds a URL, query parameters and headers, and turns the parameters into the URL-encoded query
 * that HttpConnection sends as the GET query string or the POST body.
 */
package com.drararo.advideo.network;

import com.drararo.advideo.util.Crypto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpUrl {
	private String url;
	private Map params;
	private int method;
	private boolean encrypted;
	private Map headers;

	public HttpUrl(String url) {
		this.url = url;
		this.method = 0;
		params = new LinkedHashMap();
		headers = new LinkedHashMap();
	}

	public Map getHeaders() {
		return headers;
	}

	public void putHeader(String key, Object value) {
		headers.put(key, value);
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Skips null values and encodes the rest as UTF-8 in insertion order; for example a=1, b=null,
	 * c="x y" gives "a=1&c=x+y", and no parameters give an empty string.
	 */
	public String buildQuery() {
		String query = "";
		if (!this.params.isEmpty()) {
			List nvps = new ArrayList();
			Set params = this.params.keySet();
			for (Object key : params) {
				Object x = this.params.get(key);
				if (x != null) {
					nvps.add(new BasicNameValuePair(key.toString(), x.toString()));
				}
			}
			query = URLEncodedUtils.format(nvps, "utf-8");
			if (encrypted) {
				query = Crypto.encrypt(query);
			}
		}
		return query;
	}

	@Override
	public String toString() {
		String request;
		String params = buildQuery();
		// An empty query yields the bare URL, so no trailing '?' is added.
		if (params.equals("")) {
			request = url;
		} else {
			request = url + "?" + params;
		}
		return request;
	}
}
