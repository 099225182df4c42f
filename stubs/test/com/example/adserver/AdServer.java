/*
 * Stand-in for the ad servers that the ad packages talk to (their ad, report, picture, video and file hosts).
 * The ad service is not rebuilt: this small HTTP/1.1 server serves the files of a folder by request path (the
 * query is ignored), for GET and POST alike, 404 for a path the folder lacks. A request in proxy form (an
 * absolute URL) is served by its path too, so the server stands as the HTTP proxy for any host. A Range request
 * gets 206 with Accept-Ranges, Content-Range and an ETag, the header names written as servers write them (with
 * ranges off, the whole file). Every request is logged for a run or a test to read. It serves what it is given
 * and holds no ad of its own.
 *
 * Start: mvn -q test-compile && java -cp target/test-classes com.example.adserver.AdServer FOLDER PORT
 * (binds 127.0.0.1; port 0 picks a free one; it serves until stopped)
 */
package com.example.adserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** False makes the server answer a Range request whole, as a server without Range support does. */
	public volatile boolean ranges = true;
	private final File folder;
	private final ServerSocket socket;
	private final List<Request> log = new ArrayList<Request>();

	public AdServer(File folder, int port) throws IOException {
		this.folder = folder;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("ad server") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket client = socket.accept();
						new Thread("ad server request") {
							@Override
							public void run() {
								serve(client);
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return socket.getLocalPort();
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
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new TreeMap<String, String>();
			for (String line; !(line = readLine(in)).isEmpty();) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			for (int read = 0; read < body.length;) {
				read += Math.max(0, in.read(body, read, body.length - read));
			}
			String url = requestLine[1].startsWith("http") ? requestLine[1] : "http://" + headers.get("host") + requestLine[1];
			Request request = new Request(requestLine[0], url, headers, new String(body, "UTF-8"));
			synchronized (this) {
				log.add(request);
			}
			System.out.println("ad server: " + request);
			respond(client.getOutputStream(), new File(folder, new URI(requestLine[1]).getPath()), request.header("Range"));
		} catch (Exception e) {
			System.out.println("ad server: " + e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private void respond(OutputStream out, File file, String range) throws IOException {
		StringBuilder head = new StringBuilder();
		if (!file.isFile()) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int start = 0;
		int end = data.length - 1;
		Matcher matcher = RANGE.matcher(String.valueOf(range));
		if (ranges && matcher.matches()) {
			start = Integer.parseInt(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				end = Math.min(end, Integer.parseInt(matcher.group(2)));
			}
			head.append("HTTP/1.1 206 Partial Content\r\nAccept-Ranges: bytes\r\n");
			head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(data.length).append("\r\n");
			head.append("ETag: \"").append(data.length).append('-').append(file.lastModified()).append("\"\r\n");
		} else {
			head.append("HTTP/1.1 200 OK\r\n");
		}
		int length = Math.max(0, end - start + 1);
		String type = URLConnection.guessContentTypeFromName(file.getName());
		head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
		head.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		out.write(data, start, length);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		AdServer server = new AdServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("ad server: serving " + args[0] + " on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
