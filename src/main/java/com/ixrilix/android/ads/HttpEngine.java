package com.ixrilix.android.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP client. Its calls go through the standard proxy setting (http.proxyHost, http.proxyPort).
 */
public final class HttpEngine {
	/**
	 * Used for both the connect and the read timeout, in milliseconds: 30 s each.
	 */
	private static final int TIMEOUT = 30000;

	/** GETs the url and returns the open body; an error or a non-2xx answer throws. */
	public static InputStream openStream(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return connection.getInputStream();
		} catch (IOException e) {
			// Wrapped so that callers need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	/** The ad request: a GET of url with the parameters as its query. */
	public static InputStream requestAd(String url, String params) {
		// Adds "?" only when url has no query yet; e.g. "a?x=1" with "p=2" gives "a?x=1&p=2".
		return openStream(Utils.concatString(url, url.indexOf('?') < 0 ? "?" : "&", params));
	}

	/** A report: a GET whose body is read and dropped. */
	public static void sendRequest(String url) throws IOException {
		// openStream fails with an unchecked exception, while reading the body throws IOException.
		InputStream stream = openStream(url);
		try {
			byte[] buffer = new byte[4096];
			// The body is read to the end before the stream is closed.
			while (stream.read(buffer) > 0) {
			}
		} finally {
			closeStream(stream);
		}
	}

	public static void closeStream(InputStream stream) {
		Utils.closeStream(stream);
	}
}
