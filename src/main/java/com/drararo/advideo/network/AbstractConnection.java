package com.drararo.advideo.network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.InputStream;
import java.util.Map;

/**
 * One request and its result. Status: -1 waiting, -2 running, 200 connected with a 2xx reply,
 * -3 failed or cancelled, -4 no network; every change is told to the callback.
 */
public abstract class AbstractConnection {
	private Context context;
	private HttpUrl request;
	/**
	 * Every connection starts as waiting.
	 */
	private int status = -1;
	private float timeout = 30;
	private Exception error;
	private Map headers;
	private InputStream stream;
	private DownloadCallback callback;

	public AbstractConnection(Context context, HttpUrl request) {
		this.context = context;
		this.request = request;
	}

	public abstract void execute();

	public abstract void cancel();

	/**
	 * The callback hears only real changes; setting the same status twice calls it once.
	 */
	public void setStatus(int status) {
		if (this.status != status) {
			this.status = status;
			if (callback != null) {
				callback.onStatusChanged(this, status);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * This is the same value as getStatus; it is 200 only after a 2xx reply.
	 */
	public int getStatusCode() {
		return status;
	}

	/** True for a request that may run: waiting (-1), failed (-3) or without network (-4). */
	public boolean isActive() {
		return status == -1 || status == -3 || status == -4;
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts here.
		return manager.getActiveNetworkInfo() != null;
	}

	protected void setError(Exception error) {
		this.error = error;
	}

	public Exception getException() {
		return error;
	}

	/** The timeout in seconds. */
	protected float getTimeout() {
		return timeout;
	}

	/** Android's proxy setting, or null without one. */
	protected Proxy getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		// The port defaults to 80. A port that isn't a number throws NumberFormatException.
		return new Proxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
	}

	public HttpUrl getRequest() {
		return request;
	}

	protected void setHeaders(Map headers) {
		this.headers = headers;
	}

	public Map getHeaders() {
		return headers;
	}

	protected void setStream(InputStream stream) {
		this.stream = stream;
	}

	public InputStream getInputStream() {
		return stream;
	}

	public String getContentType() {
		return headers == null ? null : (String) headers.get("Content-Type");
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public void close() {
		// Closing only cancels; it leaves status as it is.
		cancel();
	}

	/** Cancels the request and makes it wait again, without telling the callback. */
	public void clear() {
		cancel();
		status = -1;
	}
}
