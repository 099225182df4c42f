package com.drararo.advideo;

import static com.example.adserver.TestFiles.deleteAll;
import static com.example.adserver.TestFiles.forgetInstance;
import static com.example.adserver.TestFiles.image;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;
import com.example.adserver.AdServer;
import com.example.adserver.TestFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The stand-in ad server with the ad list, feedback and files of the drararo tests, and their helpers. */
abstract class ServedAdsTest {

	/**
	 * Each test gets a fresh folder, and AdServer serves files from it by name.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	AdServer server;
	Application context;
	final byte[] video = new byte[20000];

	/** One line of the ad list reply. */
	static String adLine(int id, int points) {
		return "sdk=107;id=" + id + ";title=Game " + id + ";description=Fun;videoDownloadUrl=http://cdn.example/v" + id
				+ ".mp4;iconUrl=http://cdn.example/icon.png;duration=15;points=" + points
				+ ";webUrl=http://landing.example/" + id + ";size=5000;videoWidth=320;videoHeight=240;date=0;"
				+ "maxTimesOneDay=5;timeInterval=0;alert=0;alertMessage=;approval=;guideWords=go;packages=com.example.game";
	}

	void serve(String name, byte[] data) throws Exception {
		TestFiles.serve(folder.getRoot(), name, data);
	}

	@Before
	public void start() throws Exception {
		server = new AdServer(folder.getRoot(), 0);
		// Routes the test URLs to this server; stop() clears the proxy properties afterwards.
		server.setAsProxy();
		// The middle line is not an ad, so the list yields exactly two: 11 with 20 points and 12
		// with 30.
		serve("advideo/1", (adLine(11, 20) + "\nnot an ad\n" + adLine(12, 30) + "\n").getBytes("UTF-8"));
		// advideo/2 answers feedback. A reply of 0 counts as success; the manager tests serve 1 to
		// make it fail.
		serve("advideo/2", new byte[] { 0 });
		serve("v11.mp4", video);
		serve("v12.mp4", video);
		// The app download reuses the video bytes.
		serve("app.apk", video);
		serve("icon.png", image(8, 8, Bitmap.CompressFormat.PNG, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		// The database, downloaded files and the two static receive fields outlive a test, so they
		// are reset here.
		context.deleteDatabase("advideo.db");
		deleteAll(new File(Environment.getExternalStorageDirectory(), "download"));
		AdsUtil.receiveMode = 0;
		AdsUtil.lastReceiveTime = 0;
	}

	@After
	public void stop() throws Exception {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Dropping the singletons makes the next test's getInstance build new ones.
		forgetInstance(VideoAdsManager.class);
		forgetInstance(DownloadManager.class);
	}

	List<AdServer.Request> requests(String url) {
		List<AdServer.Request> found = new ArrayList<AdServer.Request>();
		for (AdServer.Request request : server.getRequests()) {
			if (request.url.equals(url)) {
				found.add(request);
			}
		}
		return found;
	}

	void waitForRequests(String url, int count) throws InterruptedException {
		// Waits at most about 5 s (200 × 25 ms) and then asserts the exact count.
		for (int i = 0; i < 200 && requests(url).size() < count; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(url, count, requests(url).size());
	}

	/** The manager with its ad list loaded, as getInstance leaves it. */
	VideoAdsManager loadedManager() throws InterruptedException {
		VideoAdsManager manager = VideoAdsManager.getInstance(context);
		// Only sleeps, without running the looper, since getInstance loads the list on its own
		// thread.
		for (int i = 0; i < 200 && manager.getAdsVideoInfos().size() < 2; i++) {
			Thread.sleep(25);
		}
		return manager;
	}

	static void waitForState(DownloadTask task, int state) throws InterruptedException {
		for (int i = 0; i < 200 && task.getState() != state; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra 50 ms and idle let work posted after the state change run, such as
		// notifications.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(state, task.getState());
	}

	static List<android.view.View> views(WindowManager windows) {
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
	}

	static ShadowVideoView video(VideoAdsView view) {
		return (ShadowVideoView) Shadow.extract(view);
	}

	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

}
