/*
 * Performs one blocking HTTP request with Apache HttpClient. It takes the enabled state, timeout,
 * proxy and request description from AbstractConnection and hands the outcome back through that
 * class's setters. connect sets status -2 while it works, then 200 for a 2xx reply, -3 for any
 * other reply or an exception, or -4 when canConnect refuses; when isEnabled is false it does
 * nothing. disconnect acts only when isEnabled is false: it shuts the client down and clears the
 * headers, stream and exception.
 */
package com.ralrorix.http;

import android.content.Context;

import com.ralrorix.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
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

/**
 * http连接
 */
public class HttpConnection extends AbstractConnection {
	// http 客户端
	private HttpClient client;

	public HttpConnection(Context context, RequestData request) {
		super(context, request);
	}

	@Override
	public void connect() {
		LogUtil.log("android__log", "------ establish-------------");
		// 连接可用时才继续
		if (isEnabled()) {
			// 无法连接时设置状态 -4
			if (!canConnect()) {
				// Returns before a client is built; any exception from an earlier attempt is left
				// in place.
				setStatus(-4);
				return;
			} else {
				// 清除之前的异常
				setException(null);
				// 设置状态 -2
				setStatus(-2);

				// 创建http连接网络的对象
				client = new DefaultHttpClient();
				// 读取超时（秒）
				float timeOut = getTimeout();
				// 设置连接超时
				if (timeOut > 0) {
					// Converts seconds to milliseconds for both the read and connect timeouts, so
					// 2.5 becomes 2500; zero or less keeps the client defaults.
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT,
							(int) (timeOut * 1000));
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							(int) (timeOut * 1000));
				}

				// 添加代理
				ProxyInfo proxyInfo = getProxy();
				if (proxyInfo != null) {
					// 有代理时就添加代理
					HttpHost host = new HttpHost(proxyInfo.getHost(), proxyInfo.getPort(),
							"http");
					// Every request then goes through the proxy, using the http scheme.
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, host);
				}

				RequestData requestData = getRequest();

				// 创建网络请求对象
				HttpUriRequest request;
				// 如果是get，就使用get的请求方式
				if (requestData.getMethod() == 0) {
					request = new HttpGet(requestData.toString());
				} else {
					HttpPost post = new HttpPost(requestData.getUrl());
					try {
						String data  = requestData.getBody();
						post.setEntity(new StringEntity(data));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					request = post;
				}

				// 设置网络请求的头部信息，用于告诉服务器，客户端的信息
				Map headers = requestData.getHeaders();
				Iterator it = headers.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					// Each header value is sent in its toString() form.
					request.addHeader(key, headers.get(key).toString());
				}

				// 开始加载网络数据
				try {
					LogUtil.log("jerry", "---uri === " + request.getURI());
					HttpResponse response = client.execute(request);
					int resCode = response.getStatusLine().getStatusCode();
					// 获得返回的结果

					LogUtil.log("android__log", "connection status : " + resCode);
					// 获得response返回的头部信息
					HashMap map = new HashMap();
					Header[] responseHeaders = response.getAllHeaders();
					LogUtil.log("android__log", "--------------response header start------------------");
					// Duplicate header names collapse, so the map keeps the last value seen.
					for (Header header : responseHeaders) {
						map.put(header.getName(), header.getValue());
						LogUtil.log("android__log", header.getName() + " --- " + header.getValue());
					}
					LogUtil.log("android__log", "--------------response header end ------------------");
					setResponseHeaders(map);

					// 获得response返回的字节流
					setResponseStream(response.getEntity().getContent());

					// 当返回的状态是2xx的时候，这时候是正确的
					if (String.valueOf(resCode).startsWith("2")) {
						setStatus(200);
					} else {
						setStatus(-3);
					}
					LogUtil.print("网络访问完成");
				} catch (Exception e) {
					LogUtil.print("网络链接异常");
					setException(e);
					setStatus(-3);
				}
			}
		}
	}

	@Override
	public void disconnect() {
		// Acts only while the connection is disabled; otherwise the call leaves everything as it
		// was.
		if(isEnabled() == false) {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			setResponseHeaders(null);
			setResponseStream(null);
			setException(null);
			setStatus(-3);
		}
	}
}
