package com.ralrorix.http;

/**
 * 代理的地址和端口
 */
public class ProxyInfo {
	private String host;
	private int port;

	/**
	 * No setters, so the values stay as given.
	 */
	public ProxyInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
