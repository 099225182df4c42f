package com.ralrorix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * 连接的基类：保存请求、状态和结果
 * 状态: -1 未开始, -2 已开始, 200 成功, -3 失败或取消, -4 没有网络
 */
public abstract class AbstractConnection {
	/**
	 * Used only for the connectivity check.
	 */
	private Context context;
	private RequestData request;
	private int status = -1;
	/**
	 * In seconds, as a float; 30 by default.
	 */
	private float timeout = 30;
	private Exception exception;
	private Map responseHeaders;
	private InputStream responseStream;

	public AbstractConnection(Context context, RequestData request) {
		this.context = context;
		this.request = request;
	}

	public abstract void connect();

	public abstract void disconnect();

	// 已开始(-2)或已连接(200)时不可再连接
	boolean isEnabled() {
		// So -1, -3 and -4 allow a new connect: not started, failed or cancelled, or no network.
		return status != -2 && status != 200;
	}

	boolean canConnect() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as none.
		return info != null && info.isConnected();
	}

	// 读取超时（秒）
	float getTimeout() {
		return timeout;
	}

	// Android 的代理设置
	ProxyInfo getProxy() {
		String host = System.getProperty("http.proxyHost");
		// No host or an empty one means no proxy.
		if (host == null || host.length() == 0) {
			return null;
		}
		// Port 80 is assumed when http.proxyPort is unset; a non-numeric port throws
		// NumberFormatException.
		return new ProxyInfo(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
	}

	RequestData getRequest() {
		return request;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	void setResponseHeaders(Map responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public Map getResponseHeaders() {
		return responseHeaders;
	}

	void setResponseStream(InputStream responseStream) {
		this.responseStream = responseStream;
	}

	public InputStream getResponseStream() {
		return responseStream;
	}
}
