package com.dorlavo.momark.view.view;

import static com.example.adserver.TestFiles.GIF;
import static com.example.adserver.TestFiles.deleteAll;
import static com.example.adserver.TestFiles.forgetInstance;
import static com.example.adserver.TestFiles.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.core.LogQueue;
import com.dorlavo.momark.http.HttpSender;
import com.dorlavo.momark.http.ResponseParser;
import com.dorlavo.momark.model.ErrorInfo;
import com.dorlavo.momark.util.AdViewListener;
import com.dorlavo.momark.util.Config;
import com.dorlavo.momark.util.ImageDownloader;
import com.dorlavo.momark.util.refresh.RefreshThread;
import com.dorlavo.momark.view.AdLayout;
import com.example.adserver.AdServer;
import com.example.adserver.TestFiles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;
	private String base;
	/**
	 * Listener calls and the test's polling may run on different threads.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Keeps the error codes that the SDK adds. */
	static class CodeQueue extends LogQueue {
		/**
		 * Codes are kept in the order they were added, so a test can match the sequence.
		 */
		final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

		@Override
		public synchronized void addEntry(ErrorInfo errorInfo) {
			super.addEntry(errorInfo);
			codes.add(errorInfo.getErrorCode());
		}
	}

	void serve(String name, byte[] data) throws Exception {
		TestFiles.serve(folder.getRoot(), name, data);
	}

	void serve(String name, String text) throws Exception {
		serve(name, text.getBytes("UTF-8"));
	}

	@Before
	public void start() throws Exception {
		// Images cached by an earlier test would spare downloads and change request counts.
		deleteAll(new File("/sdcard/momark"));
		server = new AdServer(folder.getRoot(), 0);
		base = "http://127.0.0.1:" + server.getPort();
		// initUrl is static; every test points it at its own server.
		Config.initUrl = base + "/init.php";
		for (String name : new String[] { "close.png", "icon.png", "badge.png", "banner.png", "pic.png" }) {
			// 8x8 pictures. The close image's 8 px width is checked when it is tapped.
			serve(name, image(8, 8, Bitmap.CompressFormat.PNG, Color.BLUE));
		}
		serve("anim.gif", GIF);
		serve("click", "{}");
	}

	@After
	public void stop() throws Exception {
		// The refresh thread is a process-wide singleton: end it so that the next test starts its own.
		RefreshThread thread = RefreshThread.getInstance();
		// running is private, hence reflection. interrupt ends any sleep or wait, join waits at
		// most 5 s, and forgetInstance lets getInstance build a new thread.
		Field running = RefreshThread.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(thread, false);
		thread.interrupt();
		thread.join(5000);
		forgetInstance(RefreshThread.class);
		server.stop();
	}

	String init(int refreshSeconds) {
		// "it" is the refresh interval in seconds. rurl, burl and bl name the ad, click and
		// close-image paths on this server.
		return "{\"mt\":1,\"it\":" + refreshSeconds + ",\"iu\":0,\"rurl\":\"" + base + "/ad\",\"burl\":\"" + base
				+ "/click\",\"lurl\":\"" + base + "/logs\",\"murl\":\"" + base + "/mess\",\"bl\":\"" + base
				+ "/close.png\",\"err\":0,\"cp\":5}";
	}

	String textAd() {
		// st 0 is a text ad with id 7. "at" holds its two texts, and pic names its icon, badge and
		// banner.
		return "{\"st\":0,\"id\":7,\"err\":0,\"nx\":1,\"t\":0,\"s\":\"An ad\",\"link\":\"http://landing.example/\","
				+ "\"at\":[{\"a\":\"Hello\",\"b\":\"World\"}],\"pic\":[{\"l\":\"" + base + "/icon.png\",\"r\":\"" + base
				+ "/badge.png\",\"b\":\"" + base + "/banner.png\"}],\"con\":[]}";
	}

	String pictureAd(String picture) {
		// st 1 is a picture ad with id 8. The name passed picks a PNG or the GIF.
		return "{\"st\":1,\"id\":8,\"err\":0,\"nx\":1,\"t\":0,\"s\":\"An ad\",\"link\":\"http://landing.example/\","
				+ "\"pic\":[{\"a\":\"" + base + "/" + picture + "\"}],\"con\":[{\"img\":\"" + base + "/pic.png\"}]}";
	}

	/** An AdView on an activity that is on top, as the SDK's user places it. */
	AdView showAdView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The fake task list names this activity as the top one, as the doc comment requires.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, Activity.class);
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Arrays.asList(task));
		AdView adView = new AdView(activity);
		adView.setAdViewListener(new AdViewListener() {
			public void onAdViewSwitchedAd(AdView ad) {
				events.add("switched");
			}

			public void onConnectFailed(AdView ad) {
				events.add("failed");
			}
		});
		// The height comes from the view; a text ad is one pixel shorter.
		activity.addContentView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, adView.getAdHeight()));
		return adView;
	}

	void waitFor(int count) throws InterruptedException {
		// Polls up to 200 x 50 ms = 10 s, idling so posted callbacks run.
		for (int i = 0; i < 200 && events.size() < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("events: " + events, events.size() >= count);
	}

	static AdLayout layoutOf(AdView adView) {
		// The AdLayout is the first child of the AdView's first child.
		return (AdLayout) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
	}

	List<AdServer.Request> requests(String path) {
		List<AdServer.Request> found = new ArrayList<AdServer.Request>();
		for (AdServer.Request request : server.getRequests()) {
			if (request.url.endsWith(path)) {
				found.add(request);
			}
		}
		return found;
	}

	@Test
	public void aTextAdShowsItsIconTextsAndBadgeUnderTheCloseOverlay() throws Exception {
		serve("init.php", init(60));
		serve("ad", textAd());
		AdView adView = showAdView();
		waitFor(1);
		assertEquals("switched", events.get(0));
		AdServer.Request initRequest = requests("/init.php").get(0);
		assertEquals("POST", initRequest.method);
		assertTrue(initRequest.body.startsWith("d="));
		assertEquals("POST", requests("/ad").get(0).method);

		AdLayout layout = layoutOf(adView);
		assertEquals(Color.rgb(0, 134, 224), ((ColorDrawable) layout.getBackground()).getColor());
		TextAdView text = (TextAdView) layout.getChildAt(0);
		assertEquals(adView.getAdHeight() - 1, text.getLayoutParams().height);
		assertEquals("Hello", ((TextView) text.getChildAt(1)).getText().toString());
		assertEquals("World", ((TextView) text.getChildAt(2)).getText().toString());
		assertNotNull(text.getChildAt(0).getBackground());
		assertNotNull(text.getChildAt(3).getBackground());
		assertTrue(layout.getChildAt(1) instanceof AdCloseButton);
	}

	@Test
	public void pictureAndGifAdsFillTheBanner() throws Exception {
		serve("init.php", init(60));
		serve("ad", pictureAd("pic.png"));
		AdView adView = showAdView();
		waitFor(1);
		PictureAdView picture = (PictureAdView) layoutOf(adView).getChildAt(0);
		assertNotNull(picture.getChildAt(0).getBackground());

		serve("ad", pictureAd("anim.gif"));
		// A second view, with its own event name so its switch is told apart from the first
		// view's.
		AdView gifView = new AdView(adView.getContext());
		gifView.setAdViewListener(new AdViewListener() {
			public void onAdViewSwitchedAd(AdView ad) {
				events.add("gif");
			}

			public void onConnectFailed(AdView ad) {
			}
		});
		// Runs the request now instead of waiting out the 60 s interval.
		assertEquals("gif", waitForSession(gifView));
		GifAdView gif = (GifAdView) layoutOf(gifView).getChildAt(0);
		assertTrue(gif.getChildAt(0) instanceof GifImage);
	}

	/** Runs one request cycle of the view on this thread, as the refresh thread does. */
	String waitForSession(AdView adView) throws InterruptedException {
		int before = events.size();
		assertNotNull(adView.sendCommand());
		waitFor(before + 1);
		return events.get(before);
	}

	@Test
	public void theRefreshThreadAsksAgainAfterTheInterval() throws Exception {
		serve("init.php", init(1));
		serve("ad", textAd());
		showAdView();
		waitFor(1);
		assertEquals(1, requests("/ad").size());
		waitFor(2);
		assertEquals("switched", events.get(1));
		assertEquals(2, requests("/ad").size());
		assertEquals(1, requests("/init.php").size());
	}

	/** A finger's tap, down and up, on the AdView at the given point of one of its views. */
	static void tap(AdView adView, View view, int x, int y) {
		int[] origin = new int[2];
		int[] at = new int[2];
		adView.getLocationInWindow(origin);
		view.getLocationInWindow(at);
		// Converts a point in the view to the AdView's own coordinates, e.g. a view 100 px right
		// of the AdView turns x = 4 into 104.
		x += at[0] - origin[0];
		y += at[1] - origin[1];
		long now = SystemClock.uptimeMillis();
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, a short tap.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapOnTheGifAdIsReportedToTheClickUrlAndATapOnTheCloseImageClosesIt() throws Exception {
		serve("init.php", init(60));
		serve("ad", pictureAd("anim.gif"));
		AdView adView = showAdView();
		waitFor(1);
		AdLayout layout = layoutOf(adView);
		View gif = layout.getChildAt(0);
		tap(adView, gif, gif.getWidth() / 2, gif.getHeight() / 2);
		for (int i = 0; i < 100 && requests("/click").isEmpty(); i++) {
			Thread.sleep(50);
		}
		AdServer.Request click = requests("/click").get(0);
		assertEquals("POST", click.method);
		assertTrue(click.body.startsWith("d="));
		// The body is form-encoded JSON. %22id%22%3A8 is "id":8, the picture ad's id.
		assertTrue(click.body.contains("%22id%22%3A8"));
		assertEquals(View.VISIBLE, layout.getVisibility());

		View close = layout.getChildAt(1);
		// Same width as the served close.png, so (4, 4) is its centre.
		assertEquals(8, close.getWidth());
		tap(adView, close, 4, 4);
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void aFailedInitTellsTheListenerAboutOnceASecondUntilInitIsServed() throws Exception {
		AdView adView = showAdView();
		waitFor(1);
		assertEquals("failed", events.get(0));
		// With no init served, it retries. 2 s gives 2 to 4 POSTs and failures, a range that
		// allows for timing.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		int inits = requests("/init.php").size();
		assertTrue("init POSTs: " + inits, inits >= 2 && inits <= 4);
		assertTrue("events: " + events.size(), events.size() >= 2 && events.size() <= 4);

		// Served now, the next retry of the same view succeeds.
		serve("init.php", init(60));
		serve("ad", textAd());
		for (int i = 0; i < 100 && !events.contains("switched"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(layoutOf(adView).getChildAt(0) instanceof TextAdView);
	}

	@Test
	public void picturesAreCachedOnExternalStorageAndClearedPastTheLimit() throws Exception {
		// The disk cache is on external storage, marked mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CodeQueue queue = new CodeQueue();
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		// Parsed with cp 0. After banner.png is fetched, only banner.png is left in the cache
		// directory, so the earlier pic.png was cleared.
		ResponseParser.parseResponse(context, init(60).replace("\"cp\":5", "\"cp\":0"), Config.initPage, new AdSession(), queue);
		assertNotNull(ImageDownloader.getInstance().getBitmap(base + "/pic.png", 6, queue));
		assertTrue(new File("/sdcard/momark/cache/pic.png").isFile());
		int served = server.getRequests().size();
		assertNotNull(ImageDownloader.getInstance().getBitmap(base + "/pic.png", 6, queue));
		// A second fetch of the same URL makes no request.
		assertEquals(served, server.getRequests().size());
		assertNotNull(ImageDownloader.getInstance().getBitmap(base + "/banner.png", 6, queue));
		assertEquals(Arrays.asList("banner.png"), Arrays.asList(new File("/sdcard/momark/cache/").list()));

		// A fresh downloader with 7 as second argument fetches the image but does not write it to
		// disk.
		assertNotNull(new ImageDownloader().getBitmap(base + "/icon.png", 7, queue));
		assertFalse(new File("/sdcard/momark/cache/icon.png").exists());
		assertEquals(Collections.emptyList(), queue.codes);
	}

	@Test
	public void theGifIsDecodedAndPlayedFrameByFrame() throws Exception {
		GifDecoder decoder = new GifDecoder();
		// decode returns 0 for the GIF and 1 for PNG bytes. The GIF has two frames, red then blue,
		// the second with a 100 ms delay.
		assertEquals(0, decoder.decode(new ByteArrayInputStream(GIF)));
		assertEquals(2, decoder.getFrameCount());
		assertEquals(100, decoder.getFrameDelay(1));
		assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
		assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
		assertEquals(1, new GifDecoder().decode(new ByteArrayInputStream(image(8, 8, Bitmap.CompressFormat.PNG, Color.RED))));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GifImage image = new GifImage(activity, 1);
		image.loadGif(1, base + "/anim.gif", new CodeQueue());
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		image.draw(canvas);
		// The first draw starts loading. This polls up to 100 x 20 ms for renderState 2.
		for (int i = 0; i < 100 && image.renderState != 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, image.playState);
		long start = image.lastFrameTime;
		Thread.sleep(150);
		image.draw(canvas);
		// One draw moves lastFrameTime by one frame's delay, 100 ms, not to the present: from 1000
		// it becomes 1100 even if drawn at 1150.
		assertEquals(start + 100, image.lastFrameTime);
	}

	@Test
	public void failedAndMalformedRepliesAreQueuedWithTheirCodes() throws Exception {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		CodeQueue queue = new CodeQueue();
		Config.adUrl = base + "/missing";
		HttpSender.sendCommand(context, Config.adPage, "{}", new AdSession(), queue);
		ResponseParser.parseResponse(context, "not json", Config.adPage, new AdSession(), queue);
		ResponseParser.parseResponse(context, "{\"id\":1}", Config.adPage, new AdSession(), queue);
		ResponseParser.parseResponse(context, "{\"st\":0}", Config.adPage, new AdSession(), queue);
		ResponseParser.parseResponse(context, "{\"st\":1}", Config.adPage, new AdSession(), queue);
		ResponseParser.parseResponse(context, "{\"mt\":1}", Config.initPage, new AdSession(), queue);
		// In order: failed send 40010, not JSON 40014, no st 40005, text ad lacking fields 40007,
		// picture ad lacking fields 40006, init lacking fields 40005.
		assertEquals(Arrays.asList(40010, 40014, 40005, 40007, 40006, 40005), queue.codes);

		AdSession session = new AdSession();
		// An unknown st adds no code and leaves the session active.
		ResponseParser.parseResponse(context, "{\"st\":5}", Config.adPage, session, queue);
		assertEquals(6, queue.codes.size());
		assertTrue(session.active);
	}
}
