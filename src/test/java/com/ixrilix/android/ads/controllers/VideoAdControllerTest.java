package com.ixrilix.android.ads.controllers;

import static org.junit.Assert.assertArrayEquals;
import static com.example.adserver.TestFiles.forgetInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ixrilix.android.ads.AdVideoFinishListener;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest extends ServedControllerTest {

	/**
	 * Served as ad.mp4. The first test fills it with a counting pattern so the cached copy can be
	 * compared byte for byte.
	 */
	private final byte[] video = new byte[40000];

	private final AdVideoFinishListener finishListener = new AdVideoFinishListener() {
		public void finished(Context context, Object arg) {
			events.add("finished " + arg);
		}
	};

	@After
	public void forget() throws Exception {
		// getInstance keeps one controller in a static; dropping it keeps this test's state out of
		// the next.
		forgetInstance(VideoAdController.class);
	}

	private VideoAdController prefetch(String videoUrl) throws Exception {
		serve("ad.mp4", video);
		// The start, end and close tracks reuse the served imp1, imp2 and clk1.
		reply("<videoAddr>" + videoUrl + "</videoAddr>"
				+ "<videoStartedTrack>http://track.example/imp1</videoStartedTrack>"
				+ "<videoEndedTrack>http://track.example/imp2</videoEndedTrack>"
				+ "<videoClosedTrack>http://track.example/clk1</videoClosedTrack>");
		VideoAdController controller = keep(VideoAdController.getInstance(activity));
		controller.setVideoFinishListener(finishListener);
		controller.startManual(true);
		return controller;
	}

	/** Plays the video as the SDK does: the player activity that playVideo starts. */
	private ActivityController<AdVideoPlayerActivity> play(VideoAdController controller, Object arg) {
		controller.playVideo(arg);
		Intent intent = nextStarted();
		assertEquals(AdVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdVideoPlayerActivity.class, intent).setup();
	}

	private static VideoView viewOf(AdVideoPlayerActivity player) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		return (VideoView) layout.getChildAt(0);
	}

	private static ShadowVideoView videoOf(AdVideoPlayerActivity player) {
		return shadowOf(viewOf(player));
	}

	private String cachedVideo() throws Exception {
		// The map file appears once the download ends; this waits up to 100 rounds of 25 ms, 2.5
		// s.
		for (int i = 0; i < 100 && !activity.getFileStreamPath("ixrilixVideos.fc").exists(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String map = new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixVideos.fc").toPath()), "UTF-8");
		// The path after "|||" on the map line, trimmed of the line end.
		return map.substring(map.indexOf("|||") + 3).trim();
	}

	@Test
	public void theVideoIsCachedPlayedAndReported() throws Exception {
		for (int i = 0; i < video.length; i++) {
			// (byte) i wraps every 256, so a shifted or cut copy fails the comparison.
			video[i] = (byte) i;
		}
		VideoAdController controller = prefetch("http://cdn.example/ad.mp4");
		waitFor("video received");
		assertEquals(1, requests("http://adserver.example/a.htm?adspaceid=vd1&").size());
		String path = cachedVideo();
		assertTrue(path, path.startsWith("/sdcard/ixrilix/video/"));
		assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));

		ActivityController<AdVideoPlayerActivity> screen = play(controller, "bonus");
		ShadowVideoView shadow = videoOf(screen.get());
		assertEquals(path, shadow.getVideoPath());
		// The shadow VideoView only records; calling its prepared listener is what starts the ad's
		// play.
		shadow.getOnPreparedListener().onPrepared(null);
		waitFor("video played");
		// A start reports e=207, with a tm parameter after the id.
		waitForRequests("http://adserver.example/r.htm?e=207,0,0,0&adspaceid=vd1&tm=", 1);
		waitForRequests("http://track.example/imp1", 1);

		long now = SystemClock.uptimeMillis();
		// clk1 serves here both as the wrapper's click track and as the video's close track.
		viewOf(screen.get()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("http://landing.example/", nextStarted().getDataString());
		waitForRequests("http://track.example/clk1", 1);

		// Completion reports e=208, fires the end track and finishes the player.
		shadow.getOnCompletionListener().onCompletion(null);
		waitForRequests("http://adserver.example/r.htm?e=208,0,0,0&adspaceid=vd1&tm=", 1);
		waitForRequests("http://track.example/imp2", 1);
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		waitFor("finished bonus");
	}

	@Test
	public void closingReportsAndAFailedPlayIsTold() throws Exception {
		VideoAdController controller = prefetch("http://cdn.example/ad.mp4");
		waitFor("video received");
		cachedVideo();
		// Lets the download settle before playing.
		Thread.sleep(200);
		ActivityController<AdVideoPlayerActivity> screen = play(controller, null);
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		// Child 1 of the player layout is the close control; it reports e=209 and fires the close
		// track.
		layout.getChildAt(1).performClick();
		waitForRequests("http://adserver.example/r.htm?e=209,0,0,0&adspaceid=vd1", 1);
		waitForRequests("http://track.example/clk1", 1);
		assertTrue(screen.get().isFinishing());

		screen = play(controller, null);
		// An error finishes the player, and the listener hears "video play failed".
		videoOf(screen.get()).getOnErrorListener().onError(null, 1, 0);
		waitFor("video play failed");
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void aFailedDownloadPlaysFromTheUrl() throws Exception {
		// missing.mp4 is not served, so the download fails, yet "video received" is still heard
		// and the player gets the URL itself.
		VideoAdController controller = prefetch("http://cdn.example/missing.mp4");
		waitFor("video received");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<AdVideoPlayerActivity> screen = play(controller, null);
		assertEquals("http://cdn.example/missing.mp4", videoOf(screen.get()).getVideoPath());
	}

	@Test
	public void withoutAVideoTheListenerHearsAndTheFinishListenerIsCalled() throws Exception {
		// An empty address is taken as no video.
		VideoAdController controller = prefetch("");
		waitFor("video failed");
		controller.playVideo("menu");
		assertNull(nextStarted());
		waitFor("finished menu");
	}
}
