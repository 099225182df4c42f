/*
 * Performs one HTTP request with the Apache client and reports progress as status codes: -4 with
 * no network, -2 while sending, 200 for a 2xx reply and -3 on an exception. RequestDispatcher sets
 * -1 before a queue worker calls execute(). A successful reply leaves its headers and unread body
 * stream on the connection for the caller to consume.
 */
package com.drararo.advideo.network;

import android.content.Context;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpConnection extends AbstractConnection {
	private HttpClient client;

	public HttpConnection(Context context, HttpUrl request) {
		super(context, request);
	}

	@Override
	public void execute() {
		// It runs only while isActive() is true: a new, failed or offline request.
		if (!isActive())
			return;
		if (!isNetworkAvailable()) {
			setStatus(-4);
			return;
		}
		setError(null);
		setStatus(-2);
		client = new DefaultHttpClient();

		// Timeout is in seconds and covers both connecting and socket reads; 2.5 becomes 2500 ms,
		// and zero or less keeps the client defaults.
		float timeout = getTimeout();
		if (timeout > 0) {
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT,
					(int) (timeout * 1000));
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					(int) (timeout * 1000));
		}

		Proxy proxy=getProxy();
		if(proxy!=null)
		{
			HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort(),"http");
			client.getParams().setParameter( ConnRoutePNames.DEFAULT_PROXY, proxyHost );
		}
		HttpUriRequest httpRequest = null;
		HttpUrl request = getRequest();
		// method 0 is GET, anything else is sent as POST
		if (request.getMethod() == 0) {
			httpRequest = new HttpGet(request.toString());
		} else {
			// POST sends the bare URL with the encoded query as its body, whereas the GET branch
			// puts the query in the URL through toString().
			HttpPost post = new HttpPost(request.getUrl());
			try {
				String params = request.buildQuery();
				StringEntity entity = new StringEntity(params);
				post.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpRequest = post;
		}

		Map headers = request.getHeaders();
		Set names = headers.keySet();
		for (Object name : names) {
			httpRequest.addHeader(name.toString(), headers.get(name).toString());
		}
		try {
			HttpResponse response = client.execute(httpRequest);
			int status = response.getStatusLine().getStatusCode();
			// A header repeated in the reply keeps only its last value, since each put replaces
			// the earlier one.
			Map httpHeaders = new HashMap();
			Header[] allHeaders=response.getAllHeaders();
			for (Header x : allHeaders) {
				httpHeaders.put(x.getName(), x.getValue());
			}
			setHeaders(httpHeaders);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			// Headers and body stream are stored before the status becomes 200, so they are
			// already set when that status is seen.
			setStream(in);

			// Checks only the first digit of the code: 200 and 206 pass, while 304 or 404 go to
			// cancel().
			if ((status + "").startsWith("2")) {
				setStatus(200);
			} else {
				cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
			setError(e);
			setStatus(-3);
		}
	}

	@Override
	public void cancel() {
		if (isActive())
			return;
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
		setHeaders(null);
		setStream(null);
		setError(null);
		setStatus(-3);
	}

}
