package com.ixrilix.android.ads.controllers;

import static com.example.adserver.TestFiles.GIF;
import static com.example.adserver.TestFiles.bytes;
import static com.example.adserver.TestFiles.deleteAll;
import static com.example.adserver.TestFiles.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.example.adserver.AdServer;
import com.example.adserver.TestFiles;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.views.AdView;
import com.ixrilix.android.ads.views.GifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The stand-in ad server, a listener that records what it hears, and the helpers of the ixrilix tests. */
abstract class ServedControllerTest {

	/**
	 * Each test serves from its own temporary folder, which is removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	AdServer server;
	Activity activity;
	/**
	 * Synchronized because listener calls may come from threads other than the test's while the
	 * wait loops read the list.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The answer OnRecvSms gives; false until a test sets it.
	 */
	boolean smsAllowed;
	final List<BaseController> controllers = new ArrayList<BaseController>();

	void serve(String name, byte[] data) throws Exception {
		TestFiles.serve(folder.getRoot(), name, data);
	}

	/** The ad server's reply, with the given elements besides the report URL and the tracks. */
	void reply(String elements) throws Exception {
		// Every reply has this wrapper. Because reportBaseUrl ends in "e=", reports read
		// r.htm?e=code,0,0,0&adspaceid=id.
		serve("a.htm", ("<ad><reportBaseUrl>http://adserver.example/r.htm?e=</reportBaseUrl>"
				+ "<thdImpTrack>http://track.example/imp1|||http://track.example/imp2</thdImpTrack>"
				+ "<thdClkTrack>http://track.example/clk1</thdClkTrack><smsType>1</smsType>"
				+ "<adClickUrl>http://landing.example/</adClickUrl>" + elements + "</ad>").getBytes("UTF-8"));
	}

	final AdListener listener = new AdListener() {
		public boolean OnRecvSms(AdView view, String message) {
			events.add("sms " + message);
			return smsAllowed;
		}

		public void onReceiveAd(AdView view) {
			events.add("receive");
		}

		public void onRefreshAd(AdView view) {
			events.add("refresh");
		}

		public void onFailedToReceiveAd(AdView view) {
			events.add("failed");
		}

		public void onFailedToRefreshAd(AdView view) {
			events.add("failed refresh");
		}

		public void onReceiveFullScreenAd() {
			events.add("fullscreen received");
		}

		public void onFailedToReceiveFullScreenAd() {
			events.add("fullscreen failed");
		}

		public void onDisplayFullScreenAd() {
			events.add("fullscreen displayed");
		}

		public void onReceiveVideoAd() {
			events.add("video received");
		}

		public void onPlayVideoAd() {
			events.add("video played");
		}

		public void onFailedToPlayVideoAd() {
			events.add("video play failed");
		}

		public void onFailedToReceiveVideoAd() {
			events.add("video failed");
		}
	};

	@Before
	public void start() throws Exception {
		// Clears pictures and videos cached under /sdcard/ixrilix by an earlier test.
		deleteAll(new File("/sdcard/ixrilix"));
		server = new AdServer(folder.getRoot(), 0);
		// Requests to the example hosts reach this server; stop clears the proxy properties again.
		server.setAsProxy();
		serve("r.htm", bytes('o', 'k'));
		serve("imp1", bytes('o', 'k'));
		serve("imp2", bytes('o', 'k'));
		serve("clk1", bytes('o', 'k'));
		// 64 by 10 pictures; the tests check the width of 64.
		serve("banner.jpg", image(64, 10, Bitmap.CompressFormat.JPEG, 0));
		serve("banner.png", image(64, 10, Bitmap.CompressFormat.PNG, 0));
		serve("anim.gif", GIF);
		// These ids appear as adspaceid in requests and reports: bn1 for banners, fs1 for full
		// screen, vd1 for video.
		AdManager.setAdspaceIds("bn1", "fs1", "vd1");
		// These statics outlive a test, so each start sets them back.
		AdManager.customRefreshTime = false;
		AdManager.minRefreshTime = 1;
		AdManager.defaultRefreshTime = 30;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		for (BaseController controller : controllers) {
			controller.stop();
		}
		// Gives the stopped controllers' threads time to settle before the server goes.
		Thread.sleep(150);
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	<T extends BaseController> T keep(T controller) {
		controllers.add(controller);
		controller.setAdListener(listener);
		return controller;
	}

	/** A banner controller with its view on the activity, started as the SDK's user does. */
	AdView showBanner() {
		BannerController controller = keep(new BannerController(activity));
		AdView adView = new AdView(activity);
		// 320 by 50, the size the button taps in the tests are placed against.
		activity.addContentView(adView, new FrameLayout.LayoutParams(320, 50));
		controller.addAdView(adView);
		controller.start();
		return adView;
	}

	void waitFor(String event) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about 5 s, idling the main looper each round so posted
		// callbacks run.
		for (int i = 0; i < 200 && !events.contains(event); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	void waitForRequests(String url, int count) throws InterruptedException {
		for (int i = 0; i < 200 && requests(url).size() < count; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails with the url as the message when the count was not reached, or was passed.
		assertEquals(url, count, requests(url).size());
	}

	List<String> requests(String prefix) {
		List<String> found = new ArrayList<String>();
		for (AdServer.Request request : server.getRequests()) {
			// Prefix match, so a prefix such as ".../r.htm?e=2," counts every report of that code.
			if (request.url.startsWith(prefix)) {
				found.add(request.url);
			}
		}
		return found;
	}

	static Intent nextStarted() {
		Application application = RuntimeEnvironment.getApplication();
		// Pops the intent, so each started activity is seen once; null when none started.
		return shadowOf(application).getNextStartedActivity();
	}

	static GifImageView imageOf(AdView adView) {
		return (GifImageView) adView.getChildAt(1);
	}

}
