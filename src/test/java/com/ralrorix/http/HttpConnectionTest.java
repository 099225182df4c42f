package com.ralrorix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.example.adserver.AdServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the application context and the shadows used below, such as the one for
 * ConnectivityManager.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;
	private Context context;

	@Before
	public void startServer() throws Exception {
		// This is five bytes, which is why the GET below expects a Content-Length of 5.
		Files.write(new File(folder.getRoot(), "reply.txt").toPath(), "hello".getBytes("UTF-8"));
		// Port 0 takes a free port. Because the server is the HTTP proxy, it answers for
		// server.example without any name lookup.
		server = new AdServer(folder.getRoot(), 0);
		server.setAsProxy();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		// These are cleared so that later tests in the same JVM do not route through a closed
		// proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the whole stream one token, and an empty stream gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	@Test
	public void getAndPostRunThroughTheProxyWithTheirHeaders() {
		RequestData get = new RequestData("http://server.example/reply.txt");
		get.addParam("id", "7");
		get.addHeader("X-Test", "one");
		HttpConnection connection = new HttpConnection(context, get);
		connection.connect();
		assertEquals(200, connection.getStatus());
		assertEquals("hello", read(connection.getResponseStream()));
		assertEquals("5", connection.getResponseHeaders().get("Content-Length"));
		connection.disconnect();
		// After disconnect the test expects status -3 and no stream.
		assertEquals(-3, connection.getStatus());
		assertNull(connection.getResponseStream());

		RequestData post = new RequestData("http://server.example/reply.txt");
		// Method 1 goes out as POST, which the logged request checks below.
		post.setMethod(1);
		post.addParam("a", "b c");
		post.addHeader("X-Test", "two");
		connection = new HttpConnection(context, post);
		connection.connect();
		assertEquals(200, connection.getStatus());
		assertEquals("hello", read(connection.getResponseStream()));

		// Requests are logged in arrival order, and the two connections run one after the other,
		// so index 0 is the GET.
		AdServer.Request first = server.getRequests().get(0);
		assertEquals("GET", first.method);
		assertEquals("http://server.example/reply.txt?id=7", first.url);
		assertEquals("one", first.header("X-Test"));
		AdServer.Request second = server.getRequests().get(1);
		assertEquals("POST", second.method);
		// The space in "b c" is form-encoded as "+".
		assertEquals("a=b+c", second.body);
		assertEquals("two", second.header("X-Test"));
	}

	@Test
	public void aMissingPageEndsAtMinus3AndNoNetworkAtMinus4() {
		HttpConnection connection = new HttpConnection(context, new RequestData("http://server.example/none.txt"));
		connection.connect();
		assertEquals(-3, connection.getStatus());

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connection ends at -4 without sending, so the log holds only
		// the 404 request.
		shadowOf(manager).setActiveNetworkInfo(null);
		connection = new HttpConnection(context, new RequestData("http://server.example/reply.txt"));
		connection.connect();
		assertEquals(-4, connection.getStatus());
		assertEquals(1, server.getRequests().size());
	}
}
