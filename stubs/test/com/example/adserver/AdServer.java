/*
 * Stand-in for the ad servers that the ad packages talk to (their ad, report, picture, video and file hosts).
 * The ad service is not rebuilt: this small HTTP server serves the files of a folder by request path (the query
 * is ignored), for GET and POST alike, 404 for a path the folder lacks. A request in proxy form (an absolute
 * URL) is served by its path too, so the server stands as the HTTP proxy for any host. A Range request gets
 * 206 with Accept-Ranges, Content-Range and an ETag. Every request is logged for a run or a test to read.
 * It serves what it is given and holds no ad of its own.
 *
 * Start: java com.example.adserver.AdServer FOLDER PORT   (binds 127.0.0.1; port 0 picks a free one)
 */
package com.example.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

	/** One logged request. */
	public static class Request {
		public final String method;
		public final String url;
		public final Map<String, String> headers;
		public final String body;

		Request(String method, String url, Map<String, String> headers, String body) {
			this.method = method;
			this.url = url;
			this.headers = headers;
			this.body = body;
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}

		@Override
		public String toString() {
			return method + " " + url + " " + headers + (body.isEmpty() ? "" : " body=" + body);
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final File folder;
	private final HttpServer server;
	private final List<Request> log = new ArrayList<Request>();

	public AdServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points the standard proxy setting (which Android's global proxy also uses) at this server. */
	public void setAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public synchronized List<Request> getRequests() {
		return new ArrayList<Request>(log);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String url = exchange.getRequestURI().toString();
		if (!url.startsWith("http")) {
			url = "http://" + exchange.getRequestHeaders().getFirst("Host") + url;
		}
		Map<String, String> headers = new TreeMap<String, String>();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
		}
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		Request request = new Request(exchange.getRequestMethod(), url, headers, body);
		synchronized (this) {
			log.add(request);
		}
		System.out.println("ad server: " + request);

		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		int start = 0;
		int end = data.length - 1;
		int status = 200;
		Matcher range = RANGE.matcher(String.valueOf(request.header("Range")));
		if (range.matches() && !range.group(1).isEmpty()) {
			start = Integer.parseInt(range.group(1));
			if (!range.group(2).isEmpty()) {
				end = Math.min(end, Integer.parseInt(range.group(2)));
			}
			status = 206;
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			exchange.getResponseHeaders().set("ETag", "\"" + data.length + "-" + file.lastModified() + "\"");
		}
		int length = Math.max(0, end - start + 1);
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		out.write(data, start, length);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("ad server: serving " + args[0] + " on 127.0.0.1:" + server.getPort());
	}
}
