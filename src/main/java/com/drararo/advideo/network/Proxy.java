package com.drararo.advideo.network;

/**
 * The host and port of an HTTP proxy.
 */
public class Proxy {
	private String host;
	private int port;

	/**
	 * The host and port are kept exactly as given, without any check.
	 */
	public Proxy(String host, int port) {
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
