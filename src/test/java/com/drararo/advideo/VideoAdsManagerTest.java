package com.drararo.advideo;

import static com.example.adserver.TestFiles.forgetInstance;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;

import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;
import com.example.adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsManagerTest extends ServedAdsTest {

	@Test
	public void theManagerPreloadsTheAdListAndKeepsItsPartnerId() throws Exception {
		VideoAdsManager manager = loadedManager();
		assertEquals(2, manager.getAdsVideoInfos().size());
		AdInfo first = (AdInfo) manager.getAdsVideoInfos().get(0);
		assertEquals(11, first.id);
		assertEquals(20, first.points);
		assertEquals("http://cdn.example/v11.mp4", first.videoDownloadUrl);
		// The list is fetched by POST from advideo/1.
		AdServer.Request request = requests("http://video.adserver.example/advideo/1").get(0);
		assertEquals("POST", request.method);
		// The first ad is also saved at index 0.
		assertEquals(first.id, AdsUtil.getSavedAd(context, 0).id);

		// The cooId is set before the feedback so it is sent in the body.
		manager.setCooId("coo-7");
		manager.feedbackSingleState(11, 15);
		waitForRequests("http://video.adserver.example/advideo/2", 1);
		AdServer.Request feedback = requests("http://video.adserver.example/advideo/2").get(0);
		assertTrue(feedback.body, feedback.body.contains("coo-7"));
		// feedbackSingleState(11, 15) sends the entry "11,15,1".
		assertTrue(feedback.body, feedback.body.contains("11,15,1"));
		// Gives a failure record time to appear before checking that there is none.
		Thread.sleep(100);
		assertNull(AdsUtil.getFailedFeedback(context));
	}

	@Test
	public void failedFeedbackIsKeptAndSentAgain() throws Exception {
		VideoAdsManager manager = loadedManager();
		// Without a reply file the feedback fails. Failed entries are joined with ';' in the order
		// they were sent.
		new File(folder.getRoot(), "advideo/2").delete();
		manager.feedbackSingleState(11, 15);
		waitForRequests("http://video.adserver.example/advideo/2", 1);
		manager.feedbackMultiState("12,30,1;11,5,1");
		waitForRequests("http://video.adserver.example/advideo/2", 2);
		for (int i = 0; i < 40 && !"11,15,1;12,30,1;11,5,1".equals(AdsUtil.getFailedFeedback(context)); i++) {
			Thread.sleep(25);
		}
		assertEquals("11,15,1;12,30,1;11,5,1", AdsUtil.getFailedFeedback(context));

		// A reply of 1 is a failure, so the record stays unchanged.
		serve("advideo/2", new byte[] { 1 });
		manager.feedbackFailStateRecord(AdsUtil.getFailedFeedback(context));
		waitForRequests("http://video.adserver.example/advideo/2", 3);
		Thread.sleep(100);
		assertEquals("11,15,1;12,30,1;11,5,1", AdsUtil.getFailedFeedback(context));

		// A reply of 0: the whole record goes in one request and is then cleared.
		serve("advideo/2", new byte[] { 0 });
		manager.feedbackFailStateRecord(AdsUtil.getFailedFeedback(context));
		waitForRequests("http://video.adserver.example/advideo/2", 4);
		assertTrue(requests("http://video.adserver.example/advideo/2").get(3).body.contains("11,15,1;12,30,1;11,5,1"));
		for (int i = 0; i < 40 && AdsUtil.getFailedFeedback(context) != null; i++) {
			Thread.sleep(25);
		}
		assertNull(AdsUtil.getFailedFeedback(context));
	}

	@Test
	public void pointsAreEarnedSpentAndBoughtOnlyWhenEnough() throws Exception {
		VideoAdsManager manager = loadedManager();
		assertEquals(0, manager.getPoints());
		// awardPoints and spendPoints return the new total, and spending may go below zero (0 − 5
		// = −5).
		assertEquals(50, manager.awardPoints(50));
		assertEquals(30, manager.spendPoints(20));
		// needBuy(40) with 30 points returns false and leaves the points as they were. needBuy(30)
		// spends them all.
		assertFalse(manager.needBuy(40));
		assertEquals(30, manager.getPoints());
		assertTrue(manager.needBuy(30));
		assertEquals(0, manager.getPoints());
		assertEquals(-5, manager.spendPoints(5));
		manager.updatePoints("ignored");
	}

	@Test
	public void aVideoDownloadNotifiesItsProgressAndCompletion() throws Exception {
		VideoAdsManager manager = loadedManager();
		AdInfo ad = (AdInfo) manager.getAdsVideoInfos().get(0);
		final List<String> completed = new ArrayList<String>();
		DownloadNotifier notifier = new DownloadNotifier(context, true);
		notifier.listener = new CompletionListener() {
			public void onComplete() {
				completed.add("done");
			}
		};
		manager.downloadVideo(ad, notifier);
		// The task is the manager's first and is tagged with the ad.
		DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTasks().get(0);
		assertEquals(ad, task.getTag());
		// In these tests state 4 is finished and 5 is failed.
		waitForState(task, 4);
		assertTrue(AdsUtil.isVideoCached(ad));
		assertArrayEquals(video, Files.readAllBytes(AdsUtil.createVideoFile(ad).toPath()));
		assertEquals(1, completed.size());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the ad id, 11.
		Notification shown = shadowOf(notifications).getNotification(11);
		assertEquals("下载完成 Game 11", text(shown));
	}

	@Test
	public void theNotificationShowsThePercentOfADownloadPast21Megabytes() throws Exception {
		loadedManager();
		ReportInfo item = new ReportInfo();
		item.tag = "Large";
		// startIndex serves as the notification id, here 21.
		item.startIndex = 21;
		DownloadTask large = new DownloadTask("http://cdn.example/large.apk", new File(folder.getRoot(), "large.apk"), 0) {
			public int getTotalSize() {
				return 40000000;
			}

			public int getDownloadSize() {
				return 30000000;
			}
		};
		large.setTag(item);
		new DownloadNotifier(context, true).onProgress(large, 4096);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 30,000,000 of 40,000,000 bytes gives 75%.
		assertEquals("正在下载... 75%   Large", text(shadowOf(notifications).getNotification(21)));
	}

	/** The state of each row in advideo.db, once they all read the given state or a second has passed. */
	private List<Integer> rowStates(int state) throws InterruptedException {
		List<Integer> states = new ArrayList<Integer>();
		// Reopens the database each round until every row reads the state, for at most 40 rounds
		// of 25 ms.
		for (int i = 0; i < 40 && (states.isEmpty() || !states.stream().allMatch(s -> s == state)); i++) {
			Thread.sleep(25);
			states.clear();
			SQLiteDatabase db = context.openOrCreateDatabase("advideo.db", Context.MODE_PRIVATE, null);
			Cursor cursor = db.query("downloads", new String[] { "state" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				states.add(cursor.getInt(0));
			}
			cursor.close();
			db.close();
		}
		return states;
	}

	@Test
	public void aDownloadLeftUnfinishedByTheLastRunResumesWhereItsFileEnds() throws Exception {
		AdInfo ad = (AdInfo) loadedManager().getAdsVideoInfos().get(0);
		File file = AdsUtil.createVideoFile(ad);
		// A 5,000-byte .tmp and a row in state 2 look like a download an earlier run left
		// unfinished. Forgetting both singletons makes the next getInstance read them.
		Files.write(new File(file + ".tmp").toPath(), Arrays.copyOf(video, 5000));
		ContentValues row = new ContentValues();
		row.put("url", ad.videoDownloadUrl);
		row.put("file", file.toString());
		row.put("download_size", 5000);
		row.put("total_size", video.length);
		row.put("mode", 1);
		row.put("state", 2);
		SQLiteDatabase db = context.openOrCreateDatabase("advideo.db", Context.MODE_PRIVATE, null);
		db.insert("downloads", null, row);
		db.close();
		forgetInstance(VideoAdsManager.class);
		forgetInstance(DownloadManager.class);

		loadedManager().downloadVideo(ad);
		DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTasks().get(0);
		waitForState(task, 4);
		// The download resumes at byte 5000 rather than starting over.
		assertEquals("bytes=5000-", requests(ad.videoDownloadUrl).get(0).header("Range"));
		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
		// The old row is reused, so exactly one row remains.
		assertEquals(Arrays.asList(4), rowStates(4));
	}

	@Test
	public void twoVideosDownloadAtOnce() throws Exception {
		VideoAdsManager manager = loadedManager();
		AdInfo first = (AdInfo) manager.getAdsVideoInfos().get(0);
		AdInfo second = (AdInfo) manager.getAdsVideoInfos().get(1);
		manager.downloadVideo(first);
		manager.downloadVideo(second);
		for (Object task : DownloadManager.getInstance().getTasks()) {
			waitForState((DownloadTask) task, 4);
		}
		assertArrayEquals(video, Files.readAllBytes(AdsUtil.createVideoFile(first).toPath()));
		assertArrayEquals(video, Files.readAllBytes(AdsUtil.createVideoFile(second).toPath()));
		// Each video has its own row, and both are finished.
		assertEquals(Arrays.asList(4, 4), rowStates(4));
	}

	@Test
	public void aDownloadedAppOpensTheInstallerAndAFailedDownloadIsShown() throws Exception {
		VideoAdsManager manager = loadedManager();
		AdInfo ad = (AdInfo) manager.getAdsVideoInfos().get(1);
		manager.downloadApp(ad, "http://cdn.example/app.apk", "com.example.game", new DownloadNotifier(context, true));
		DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTasks().get(0);
		waitForState(task, 4);
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk is saved in the ad's folder, named after the package.
		assertTrue(install.getDataString().endsWith("/download/video/12/com.example.game.apk"));

		manager.downloadApp(ad, "http://cdn.example/missing.apk", "com.example.other", new DownloadNotifier(context, true));
		DownloadTask failed = (DownloadTask) DownloadManager.getInstance().getTasks().get(1);
		waitForState(failed, 5);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failed app download's notification id is the package name's hashCode.
		assertEquals("下载失败 Game 12", text(shadowOf(notifications).getNotification("com.example.other".hashCode())));
	}

	@Test
	public void aConnectivityChangeResumesTheTasks40SecondsLater() throws Exception {
		VideoAdsManager manager = loadedManager();
		AdInfo ad = (AdInfo) manager.getAdsVideoInfos().get(0);
		// Removing the file makes the download fail. It is served again before connectivity
		// changes.
		new File(folder.getRoot(), "v11.mp4").delete();
		manager.downloadVideo(ad);
		DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTasks().get(0);
		waitForState(task, 5);
		serve("v11.mp4", video);

		new VideoReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After 39 s the task is still failed. The resume happens only at the 40th second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
		Thread.sleep(200);
		assertEquals(5, task.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForState(task, 4);
		assertTrue(AdsUtil.isVideoCached(ad));
	}

	@Test
	public void theOverlayPlaysTheDownloadedAdAtItsPlaceAndIsReleasedAtTheEnd() throws Exception {
		VideoAdsManager manager = loadedManager();
		AdInfo ad = (AdInfo) manager.getAdsVideoInfos().get(0);
		WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Nothing downloaded yet: the first ad's video is fetched and this request is skipped.
		manager.receiveVideoAd(VideoAdsManager.POSITION_TOP_RIGHT);
		assertTrue(views(windows).isEmpty());
		DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTasks().get(0);
		waitForState(task, 4);

		manager.receiveVideoAd(VideoAdsManager.POSITION_TOP_RIGHT);
		VideoAdsView view = (VideoAdsView) views(windows).get(0);
		assertEquals(AdsUtil.createVideoFile(ad).getPath(), video(view).getVideoPath());
		video(view).getOnPreparedListener().onPrepared(null);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		int screenWidth = windows.getDefaultDisplay().getWidth();
		// Top right puts the 320-wide video at x = screen width − 320 and y = 0.
		assertEquals(screenWidth - 320, params.x);
		assertEquals(0, params.y);
		assertEquals(320, params.width);
		// playState reads 1 while the overlay plays.
		assertEquals(1, AdsUtil.playState);

		video(view).getOnCompletionListener().onCompletion(null);
		assertTrue(views(windows).isEmpty());
		// Completing removes the overlay and sends feedback.
		waitForRequests("http://video.adserver.example/advideo/2", 1);

		// Explicit coordinates place the overlay at x 40, y 60.
		manager.receiveVideoAd(40, 60);
		view = (VideoAdsView) views(windows).get(0);
		video(view).getOnPreparedListener().onPrepared(null);
		params = (WindowManager.LayoutParams) view.getLayoutParams();
		assertEquals(40, params.x);
		assertEquals(60, params.y);
		// A touch up opens ad 11's landing page and removes the overlay.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		Intent page = shadowOf(context).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://landing.example/11", page.getStringExtra("url"));
		assertTrue(views(windows).isEmpty());
	}

	@Test
	public void inReceiveModeOneASecondRequestWithin20SecondsIsDroppedAndALaterOneReplacesTheShownVideo() throws Exception {
		VideoAdsManager manager = loadedManager();
		AdInfo ad = (AdInfo) manager.getAdsVideoInfos().get(0);
		// Writing the file directly makes the ad count as cached, so no download runs.
		Files.write(AdsUtil.createVideoFile(ad).toPath(), video);
		AdsUtil.receiveMode = 1;
		WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.receiveVideoAd(VideoAdsManager.POSITION_CENTER);
		VideoAdsView view = (VideoAdsView) views(windows).get(0);
		// An error removes the overlay.
		video(view).getOnErrorListener().onError(null, 1, 0);
		assertTrue(views(windows).isEmpty());
		// In mode 1 a request within 20 s of the last is dropped. Moving lastReceiveTime back
		// 20,000 ms lets the next one through.
		manager.receiveVideoAd(VideoAdsManager.POSITION_CENTER);
		assertTrue(views(windows).isEmpty());
		AdsUtil.lastReceiveTime -= 20000;
		manager.receiveVideoAd(VideoAdsManager.POSITION_CENTER);
		assertEquals(1, views(windows).size());

		// a later request takes the place of the video on screen
		view = (VideoAdsView) views(windows).get(0);
		AdsUtil.lastReceiveTime -= 20000;
		manager.receiveVideoAd(VideoAdsManager.POSITION_CENTER);
		assertEquals(1, views(windows).size());
		assertTrue(views(windows).get(0) != view);
		// release removes the overlay that is showing.
		manager.release();
		assertTrue(views(windows).isEmpty());
	}
}
