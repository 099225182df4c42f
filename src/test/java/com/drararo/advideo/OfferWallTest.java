package com.drararo.advideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drararo.advideo.ui.VideoAdsBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends ServedAdsTest {

	/** The offer wall as showVideoOffer opens it, once its list has loaded. */
	private ActivityController<VideoAdsListActivity> openWall(int rows) throws InterruptedException {
		VideoAdsManager.getInstance(context).showVideoOffer();
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(VideoAdsListActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<VideoAdsListActivity> wall = Robolectric.buildActivity(VideoAdsListActivity.class, intent).setup();
		// The list loads on a background thread, so each round lets real time pass and then runs
		// the main looper. This gives up after about 200 rounds and leaves the asserts to fail.
		for (int i = 0; i < 200 && wall.get().viewControl.getListView().getChildCount() < rows; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return wall;
	}

	private static VideoAdsBar barOf(VideoAdsListActivity wall) {
		return (VideoAdsBar) wall.viewControl.getRootLayout().getChildAt(0);
	}

	private static String pointsOf(VideoAdsListActivity wall) {
		// The points label is the view with id 4 inside the bar.
		return ((TextView) barOf(wall).findViewById(4)).getText().toString();
	}

	@Test
	public void theWallListsTheAdsWithIconsAndFlippingBadges() throws Exception {
		VideoAdsListActivity wall = openWall(2).get();
		ListView list = wall.viewControl.getListView();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Game 11", ((TextView) row.findViewById(10000001)).getText().toString());
		// Ad 11 is served with 20 points by adLine(11, 20) in ServedAdsTest.
		assertEquals("送 20分", ((TextView) row.findViewById(10000003)).getText().toString());
		assertEquals("[未下载]", ((TextView) row.findViewById(10000005)).getText().toString());
		assertEquals("返回", barOf(wall).getBackButton().getText().toString());
		assertEquals("0", pointsOf(wall));
		// Icons are saved under download/video/<ad id>. The test waits only for ad 12's icon and
		// then expects ad 11's icon to be there too.
		File icon = new File(Environment.getExternalStorageDirectory(), "download/video/12/icon.png");
		for (int i = 0; i < 100 && !icon.exists(); i++) {
			Thread.sleep(25);
		}
		assertTrue(icon.exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "download/video/11/icon.png").exists());
		// Half a second of looper time lets the badge animation start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(row.findViewById(10000003).getAnimation() instanceof Rotate3dAnimation);
	}

	@Test
	public void aRowDownloadsAndPlaysItsVideoEarnsItsPointsAndBackReturnsToTheList() throws Exception {
		ActivityController<VideoAdsListActivity> controller = openWall(2);
		VideoAdsListActivity wall = controller.get();
		ListView list = wall.viewControl.getListView();
		// Row 0 is ad 11. Clicking it opens a player that shows the loading dots (id 1111) while
		// the video downloads.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		AdVideoContainer player = wall.viewControl.currentPlayer;
		LoadingDotsView dots = (LoadingDotsView) player.findViewById(1111);
		assertTrue(dots.getText().toString().startsWith("加载视频"));
		ShadowVideoView video = (ShadowVideoView) Shadow.extract(player.videoView);
		// The video path is set only once the download has finished off the main thread.
		for (int i = 0; i < 200 && video.getVideoPath() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(video.getVideoPath().endsWith("/download/video/11/11.mp4"));
		// Preparing removes the dots and sets playing. Completing awards the ad's 20 points and
		// updates the bar.
		video.getOnPreparedListener().onPrepared(null);
		assertNull(player.findViewById(1111));
		assertTrue(wall.viewControl.playing);
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(20, VideoAdsManager.getInstance(context).getPoints());
		assertEquals("20", pointsOf(wall));

		wall.onBackPressed();
		assertNull(wall.viewControl.currentPlayer);
		assertEquals(View.VISIBLE, wall.viewControl.getRootLayout().getVisibility());
		// Rebinds row 0 so its status reflects the video that is now cached.
		list.getAdapter().getView(0, list.getChildAt(0), list);
		assertEquals("[已下载,可重复播放]", ((TextView) list.getChildAt(0).findViewById(10000005)).getText().toString());
		// With no player open, a second back press finishes the activity.
		wall.onBackPressed();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aFailedListLoadOffersARetry() throws Exception {
		// Removing the served list makes the first load fail. Its bytes are kept to serve again
		// before the retry.
		File list = new File(folder.getRoot(), "advideo/1");
		byte[] ads = java.nio.file.Files.readAllBytes(list.toPath());
		list.delete();
		VideoAdsListActivity wall = openWall(0).get();
		AlertDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertEquals("加载失败，是否重新加载？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		serve("advideo/1", ads);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry loads asynchronously, so poll until the adapter holds both ads.
		for (int i = 0; i < 200 && wall.viewControl.getListView().getAdapter().getCount() < 2; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, wall.viewControl.getListView().getAdapter().getCount());
		assertFalse(wall.isFinishing());
	}

	@Test
	public void withoutStorageTheWallDoesNotOpen() throws Exception {
		// Without mounted storage no activity is started; only a toast is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VideoAdsManager.getInstance(context).showVideoOffer();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(context).getNextStartedActivity());
		assertEquals("请插入SD卡..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theWebPageShowsItsUrlWithBackForwardAndALoadingDialog() {
		Intent intent = new Intent(context, WebActivity.class).putExtra("url", "http://landing.example/11");
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebBrowserView view = (WebBrowserView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
		assertEquals("http://landing.example/11", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://landing.example/11", ((EditText) view.findViewById(20003)).getText().toString());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog stays open until progress reaches 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertTrue(loading.isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(loading.isShowing());
		// Two history entries give both back and forward somewhere to go. The shadow counts the
		// calls.
		shadowOf(web).pushEntryToHistory("http://landing.example/11");
		shadowOf(web).pushEntryToHistory("http://landing.example/next");
		((Button) view.findViewById(20001)).performClick();
		((Button) view.findViewById(20002)).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
	}
}
