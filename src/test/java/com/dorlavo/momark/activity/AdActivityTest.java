package com.dorlavo.momark.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavo.momark.util.download.DownloadManager;
import com.dorlavo.momark.util.download.DownloadTask;
import com.dorlavo.momark.view.indicator.LoadingDotsView;
import com.dorlavo.momark.view.indicator.ProgressSource;
import com.example.adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;
	private String base;
	private Activity caller;
	private byte[] apk = new byte[50000];

	@Before
	public void start() throws Exception {
		// i * 31 cut to a byte gives a varied pattern, e.g. i = 9 gives 279, stored as 23. A
		// shifted, truncated or repeated copy then fails the array compare.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		Files.write(new File(folder.getRoot(), "game.apk").toPath(), apk);
		server = new AdServer(folder.getRoot(), 0);
		base = "http://127.0.0.1:" + server.getPort();
		// Files from an earlier test, finished or with the extra suffix, are removed so each
		// download starts from nothing.
		new File("/sdcard/momark/game.apk").delete();
		new File("/sdcard/momark/game.apk.donsonmomark").delete();
		// The manager is a singleton. A task left from an earlier test would still be keyed by its
		// URL.
		DownloadManager.getInstance().tasks.clear();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private AdActivity open() {
		// The start methods only start an intent on the caller. This builds the AdActivity from
		// that intent.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
	}

	private static View child(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// An AdActivity's screen sits inside one wrapper under the content view.
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private void waitForDownload() throws InterruptedException {
		// Polls up to 200 x 25 ms = 5 s for any toast, idling so the download's posted messages
		// run on the main looper.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theCarouselPagesTheImagesWithDotsThatFollowAndFade() throws Exception {
		List<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			ImageView image = new ImageView(caller);
			image.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
			images.add(image);
		}
		// The start methods are instance methods, called here on an AdActivity that is never
		// shown.
		new AdActivity().startCirclViewactivity(caller, images);
		AdActivity activity = open();
		FrameLayout carousel = (FrameLayout) child(activity);
		ProgressSource pager = (ProgressSource) carousel.getChildAt(0);
		LoadingDotsView dots = (LoadingDotsView) carousel.getChildAt(1);
		assertEquals(3, pager.getPageCount());
		assertTrue(pager.getWidth() > 0);
		// Each page is as wide as the pager.
		assertEquals(pager.getWidth(), ((ViewGroup) pager.getChildAt(0)).getChildAt(1).getWidth());

		pager.scrollTo(pager.getWidth(), 0);
		assertEquals(View.VISIBLE, dots.getVisibility());
		// Dots show while paging and turn GONE later. Each round sleeps 50 ms and lets 100 ms of
		// looper time pass, for up to 100 rounds.
		for (int i = 0; i < 100 && dots.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.GONE, dots.getVisibility());
	}

	@Test
	public void theDownloadScreenFetchesTheFileShowsItsProgressAndOpensIt() throws Exception {
		new AdActivity().startDownActivity(caller, true, base + "/game.apk");
		AdActivity activity = open();
		ViewGroup screen = (ViewGroup) child(activity);
		assertEquals("game.apk", ((TextView) screen.getChildAt(0)).getText().toString());
		waitForDownload();
		assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(apk, Files.readAllBytes(new File("/sdcard/momark/game.apk").toPath()));
		assertEquals(View.GONE, screen.getChildAt(1).getVisibility());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file:///sdcard/momark/game.apk", install.getDataString());
		// A finished download is dropped from the manager.
		assertFalse(DownloadManager.getInstance().hasTask(base + "/game.apk"));
	}

	/** The download screen of a file that the server lacks, once its download has failed. */
	private ViewGroup openFailedDownload(String url) throws InterruptedException {
		new AdActivity().startDownActivity(caller, true, url);
		ViewGroup screen = (ViewGroup) child(open());
		// Stops once the server has logged two requests, or after 5 s. The 100 ms wait and the
		// idle let the failure reach the screen.
		for (int i = 0; i < 200 && server.getRequests().size() < 2; i++) {
			Thread.sleep(25);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void theDownloadScreenShowsThePercentOfAFilePast21Megabytes() throws Exception {
		String url = base + "/large.apk";
		ViewGroup screen = openFailedDownload(url);
		// The failed task stays in the manager, so its progress can be pushed by hand.
		DownloadTask task = (DownloadTask) DownloadManager.getInstance().tasks.get(url);
		// 30,000,000 of 40,000,000 bytes gives 75%, with sizes past the 21 megabytes of the test's
		// name.
		task.setTotalSize(40000000);
		task.setDownloaded(30000000);
		task.sendProgressMessage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("75%", ((TextView) screen.getChildAt(2)).getText().toString());
	}

	@Test
	public void aRetriedDownloadShowsItsProgressOnTheScreenThatAskedAgain() throws Exception {
		String url = base + "/game.apk";
		File served = new File(folder.getRoot(), "game.apk");
		served.delete();
		ViewGroup first = openFailedDownload(url);
		assertEquals("0%", ((TextView) first.getChildAt(2)).getText().toString());

		Files.write(served.toPath(), apk);
		// A second start for the same URL: the new screen, not the first one, must show the
		// progress.
		new AdActivity().startDownActivity(caller, true, url);
		AdActivity again = open();
		ViewGroup second = (ViewGroup) child(again);
		waitForDownload();
		assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals("100%", ((TextView) second.getChildAt(2)).getText().toString());
		assertEquals(View.GONE, second.getChildAt(1).getVisibility());
		assertArrayEquals(apk, Files.readAllBytes(new File("/sdcard/momark/game.apk").toPath()));
		assertEquals("file:///sdcard/momark/game.apk", shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void theWebScreenShowsTheUrl() {
		new AdActivity().statWebActivity(caller, "http://landing.example/page");
		AdActivity activity = open();
		WebView webView = (WebView) child(activity);
		assertEquals("http://landing.example/page", shadowOf(webView).getLastLoadedUrl());
	}
}
