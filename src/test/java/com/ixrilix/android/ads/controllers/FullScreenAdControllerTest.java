package com.ixrilix.android.ads.controllers;

import static com.example.adserver.TestFiles.forgetInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrilix.android.ads.AdFullScreenFinishListener;
import com.ixrilix.android.ads.views.AdWebView;
import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.GifImageView;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdControllerTest extends ServedControllerTest {

	/**
	 * Records the argument given to showFullScreenAd, for example "finished level 3".
	 */
	private final AdFullScreenFinishListener finishListener = new AdFullScreenFinishListener() {
		public void finished(Context context, Object arg) {
			events.add("finished " + arg);
		}
	};

	/**
	 * getOrCreate keeps one controller in a static; dropping it keeps this test's listener and
	 * state out of the next.
	 */
	@After
	public void forget() throws Exception {
		forgetInstance(FullScreenAdController.class);
	}

	private FullScreenAdController prefetch(String elements) throws Exception {
		reply(elements);
		// keep adds the recording listener and has the controller stopped after the test.
		FullScreenAdController controller = keep(FullScreenAdController.getOrCreate(activity));
		controller.setFinishListener(finishListener);
		// Without auto refresh, the controller fetches once per start, and the tests call start
		// again by hand.
		controller.setAutoRefresh(false);
		return controller;
	}

	/** Shows the prefetched ad as the SDK does: the activity that showFullScreenAd starts. */
	private ActivityController<FullScreenAdActivity> show(FullScreenAdController controller, Object arg) {
		controller.showFullScreenAd(arg);
		// Robolectric records the started intent without launching it, so the activity is built
		// from that intent below.
		Intent intent = nextStarted();
		assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup();
	}

	private static ViewGroup layoutOf(FullScreenAdActivity activity) {
		// Child 0 of the content frame is the ad's own layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void thePictureIsPrefetchedShownAndReported() throws Exception {
		FullScreenAdController controller = prefetch("<adType>jpg</adType><imgAddr>http://cdn.example/banner.jpg</imgAddr>");
		waitFor("fullscreen received");
		// The "&" after fs1 makes the prefix match this id only.
		assertEquals(1, requests("http://adserver.example/a.htm?adspaceid=fs1&").size());
		String map = new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixFSImgs.fc").toPath()), "UTF-8");
		assertTrue(map, map.startsWith("http://cdn.example/banner.jpg|||/sdcard/ixrilix/fullscreen/"));

		FullScreenAdActivity shown = show(controller, "level 2").get();
		waitFor("fullscreen displayed");
		// The picture is child 0 of the layout and the close button is child 1.
		GifImageView image = (GifImageView) layoutOf(shown).getChildAt(0);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Shown from the cache: the picture was fetched only once, at prefetch.
		assertEquals(1, requests("http://cdn.example/banner.jpg").size());
		// The display is reported as e=210, along with the same e=2 impression a banner sends.
		waitForRequests("http://adserver.example/r.htm?e=210,0,0,0&adspaceid=fs1", 1);
		waitForRequests("http://adserver.example/r.htm?e=2,0,0,0&adspaceid=fs1", 1);
		waitForRequests("http://track.example/imp", 2);
	}

	@Test
	public void tapCloseAndEndReportAndTheFinishListenerHearsTheArgument() throws Exception {
		FullScreenAdController controller = prefetch("<adType>gif</adType><imgAddr>http://cdn.example/anim.gif</imgAddr>"
				+ "<refTime>1</refTime>");
		waitFor("fullscreen received");
		ActivityController<FullScreenAdActivity> screen = show(controller, "level 3");
		FullScreenAdActivity shown = screen.get();
		waitFor("fullscreen displayed");
		GifImageView image = (GifImageView) layoutOf(shown).getChildAt(0);
		assertNotNull(image.getDrawable());
		image.performClick();
		assertEquals("http://landing.example/", nextStarted().getDataString());
		waitForRequests("http://adserver.example/r.htm?e=1,0,0,0&adspaceid=fs1", 1);
		waitForRequests("http://track.example/clk1", 1);

		// the reply's refresh time ends the ad, once its impression reports are out, as a second does
		waitForRequests("http://track.example/imp", 2);
		Thread.sleep(200);
		// Moves the looper's clock on by the reply's one second, so the posted end of the ad runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForRequests("http://adserver.example/r.htm?e=212,0,0,0&adspaceid=fs1", 1);
		assertTrue(shown.isFinishing());
		// The finish listener is awaited only after the activity has been torn down.
		screen.pause().stop().destroy();
		waitFor("finished level 3");

		events.clear();
		// A second prefetch by hand, since auto refresh is off.
		controller.start();
		waitFor("fullscreen received");
		shown = show(controller, null).get();
		waitFor("fullscreen displayed");
		((Button) layoutOf(shown).getChildAt(1)).performClick();
		// The close button reports e=211.
		waitForRequests("http://adserver.example/r.htm?e=211,0,0,0&adspaceid=fs1", 1);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void anHtml5AdLoadsItsPageAndReportsOnceLoaded() throws Exception {
		FullScreenAdController controller = prefetch("<adType>html5</adType><imgAddr>http://cdn.example/page.html</imgAddr>");
		waitFor("fullscreen received");
		FullScreenAdActivity shown = show(controller, null).get();
		AdWebView web = (AdWebView) layoutOf(shown).getChildAt(0);
		// The page is loaded with "?1=1&sensor=1&display=android" added to the reply's address.
		assertEquals("http://cdn.example/page.html?1=1&sensor=1&display=android", shadowOf(web).getLastLoadedUrl());
		// The display callback and the e=210 report are awaited after the page has finished
		// loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://cdn.example/page.html");
		waitFor("fullscreen displayed");
		waitForRequests("http://adserver.example/r.htm?e=210,", 1);
		web.sendActevt("301");
		waitForRequests("http://adserver.example/r.htm?e=301,0,0,0&adspaceid=fs1", 1);
	}

	@Test
	public void withoutAnAdOrItsPictureTheFinishListenerHearsAtOnceAndNoActivityStarts() throws Exception {
		FullScreenAdController controller = prefetch("<adType>none</adType>");
		waitFor("fullscreen failed");
		// without auto refresh the loop stops
		for (int i = 0; i < 40 && !controller.mStop; i++) {
			Thread.sleep(50);
		}
		assertTrue(controller.mStop);
		// With no ad, no activity starts and the finish listener hears the argument at once.
		controller.showFullScreenAd("menu");
		assertNull(nextStarted());
		waitFor("finished menu");

		// a picture that does not download is no ad either
		reply("<adType>jpg</adType><imgAddr>http://cdn.example/missing.jpg</imgAddr>");
		events.clear();
		controller.start();
		waitFor("fullscreen failed");
		controller.showFullScreenAd("menu");
		assertNull(nextStarted());
		waitFor("finished menu");
	}
}
