package com.ixrilix.android.ads.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.views.AdView;
import com.ixrilix.android.ads.views.AdWebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The helpers idle the main looper themselves, so what the controller posts there runs only inside
 * waitFor, waitForRequests, runFor or an explicit idle.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerControllerTest extends ServedControllerTest {

	@Test
	public void aPictureAdIsRequestedCachedShownAndReported() throws Exception {
		// With refTime 0 the banner never asks again, which the single a.htm request at the end of
		// this test checks.
		reply("<adType>jpg</adType><imgAddr>http://cdn.example/banner.jpg</imgAddr><refTime>0</refTime>");
		AdView adView = showBanner();
		waitFor("receive");
		// The request carries the ad space id set in start and an empty fc, since no frequency
		// value has been kept yet.
		assertTrue(requests("http://adserver.example/a.htm?adspaceid=bn1&fc=&pkg=com.jalnomex.sprinkle").size() == 1);
		Bitmap shown = ((BitmapDrawable) imageOf(adView).getDrawable()).getBitmap();
		// 64 is the width of the served banner.jpg, which is 64 by 10.
		assertEquals(64, shown.getWidth());
		String map = new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixBNImgs.fc").toPath()), "UTF-8");
		// The cache map holds "url|||path" lines, and banner pictures go under
		// /sdcard/ixrilix/banner/.
		assertTrue(map, map.startsWith("http://cdn.example/banner.jpg|||/sdcard/ixrilix/banner/"));
		assertTrue(new File(map.substring(map.indexOf("|||") + 3).trim()).isFile());

		// The prefix matches both imp1 and imp2, the two "|||"-separated tracks in the reply's
		// thdImpTrack.
		waitForRequests("http://track.example/imp", 2);
		// Code 2 follows the reply's reportBaseUrl, which ends in "e=", and the ad space id comes
		// after it.
		assertEquals("http://adserver.example/r.htm?e=2,0,0,0&adspaceid=bn1", requests("http://adserver.example/r.htm").get(0));
		// Gives any refresh time to start a second request; none must come.
		Thread.sleep(300);
		assertEquals(1, requests("http://adserver.example/a.htm").size());
	}

	@Test
	public void eachModelShowsItsContent() throws Exception {
		reply("<adType>txt</adType><txtLnkText>Hello</txtLnkText><refTime>0</refTime>");
		AdView text = showBanner();
		waitFor("receive");
		assertEquals("Hello", ((TextView) text.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, text.getChildAt(0).getVisibility());

		// All banners share events, so clearing it makes waitFor hear this banner's receive and
		// not the last one's.
		events.clear();
		reply("<adType>png</adType><imgAddr>http://cdn.example/banner.png</imgAddr><refTime>0</refTime>");
		AdView png = showBanner();
		waitFor("receive");
		assertNotNull(imageOf(png).getDrawable());

		events.clear();
		reply("<adType>gif</adType><imgAddr>http://cdn.example/anim.gif</imgAddr><refTime>0</refTime>");
		AdView gif = showBanner();
		waitFor("receive");
		Bitmap first = ((BitmapDrawable) imageOf(gif).getDrawable()).getBitmap();
		// The GIF's frames last 100 ms each, so moving the looper's clock on by that much must put
		// a new bitmap in the view.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertTrue(first != ((BitmapDrawable) imageOf(gif).getDrawable()).getBitmap());

		events.clear();
		// Lets the earlier banners' reports arrive before counting, so the count can change only
		// through the html5 banner.
		Thread.sleep(200);
		int reports = requests("http://adserver.example/r.htm?e=2,").size();
		reply("<adType>html5</adType><imgAddr>http://cdn.example/page.html</imgAddr><refTime>0</refTime>");
		AdView html = showBanner();
		waitFor("receive");
		// In an AdView, child 0 is the text, child 1 the picture (see imageOf) and child 2 the web
		// view.
		AdWebView web = (AdWebView) html.getChildAt(2);
		assertEquals("http://cdn.example/page.html", shadowOf(web).getLastLoadedUrl());
		Thread.sleep(200);
		// No impression report goes out before the page has finished loading.
		assertEquals(reports, requests("http://adserver.example/r.htm?e=2,").size());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://cdn.example/page.html");
		waitForRequests("http://adserver.example/r.htm?e=2,", reports + 1);
		// The code given to sendActevt is reported as e=300.
		web.sendActevt("300");
		waitForRequests("http://adserver.example/r.htm?e=300,0,0,0&adspaceid=bn1", 1);
		// A link followed inside the page is opened as an activity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://landing.example/html");
		assertEquals("http://landing.example/html", nextStarted().getDataString());
	}

	@Test
	public void repliesThatFailOrDoNotParseAreReportedAsFailures() throws Exception {
		// Served without the reply's wrapper, so the body does not parse as an ad.
		serve("a.htm", "not xml at all <".getBytes("UTF-8"));
		showBanner();
		waitFor("failed");

		events.clear();
		// The banner fails on a type it does not show.
		reply("<adType>video</adType><refTime>0</refTime>");
		showBanner();
		waitFor("failed");

		events.clear();
		reply("<adType>jpg</adType><imgAddr>http://cdn.example/missing.jpg</imgAddr><refTime>0</refTime>");
		showBanner();
		waitFor("failed");
		// A picture that fails to download fails the ad, and receive is never heard.
		assertFalse(events.contains("receive"));
	}

	@Test
	public void theAdIsAskedAgainByTheRefreshRules() throws Exception {
		// refTime 1 asks again after a second; the first reply is heard as receive and the later
		// ones as refresh.
		reply("<adType>txt</adType><txtLnkText>Hello</txtLnkText><refTime>1</refTime>");
		showBanner();
		waitFor("refresh");
		assertEquals("receive", events.get(0));
		assertTrue(requests("http://adserver.example/a.htm").size() >= 2);
		// A fresh server and fresh AdManager values for the next case. The a.htm served above
		// stays in the temporary folder, still with refTime 1.
		stop();
		start();
		events.clear();

		// below the minimum the default time is taken
		AdManager.minRefreshTime = 5;
		// refTime 1 is below the minimum of 5, so 3 s is used: nothing by 1.5 s, then a refresh
		// within waitFor's 5 s.
		AdManager.defaultRefreshTime = 3;
		showBanner();
		waitFor("receive");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains("refresh"));
		waitFor("refresh");
		stop();
		start();
		events.clear();

		// a custom time overrides the reply's, and the refresh time off stops the refresh
		AdManager.customRefreshTime = true;
		AdManager.refreshTime = 0;
		showBanner();
		waitFor("receive");
		Thread.sleep(1500);
		assertEquals(1, requests("http://adserver.example/a.htm").size());
		// Set back for the rest of the test; start sets it false again before the next one.
		AdManager.customRefreshTime = false;
	}

	@Test
	public void aTapOpensTheAdOrRunsTheButtonWithItsReports() throws Exception {
		// The taps below rely on these numbers as shares of the 320 by 50 view: x 80 (25%) falls
		// outside the 50 to 100 span and x 240 (75%) inside it.
		reply("<adType>png</adType><imgAddr>http://cdn.example/banner.png</imgAddr><refTime>0</refTime>"
				+ "<btnType>down</btnType><btnX>50</btnX><btnY>0</btnY><btnW>50</btnW><btnH>100</btnH>"
				+ "<btnDownloadUrl>http://cdn.example/app.apk</btnDownloadUrl>"
				+ "<btnThdClkTrack>http://track.example/clk1</btnThdClkTrack>");
		AdView adView = showBanner();
		waitFor("receive");
		long now = SystemClock.uptimeMillis();
		// A tap outside the button opens adClickUrl, reports e=1 and fires the reply's click
		// track.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 25, 0));
		assertEquals("http://landing.example/", nextStarted().getDataString());
		waitForRequests("http://adserver.example/r.htm?e=1,0,0,0&adspaceid=bn1", 1);
		waitForRequests("http://track.example/clk1", 1);
		// the click loop settles before the next tap
		Thread.sleep(200);
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 25, 0));
		assertEquals("http://cdn.example/app.apk", nextStarted().getDataString());
		// The download button reports e=200, and the click track goes out again, making two.
		waitForRequests("http://adserver.example/r.htm?e=200,0,0,0&adspaceid=bn1", 1);
		waitForRequests("http://track.example/clk1", 2);
	}

	@Test
	public void theSmsButtonAsksTheListenerAndTheCallButtonCalls() throws Exception {
		reply("<adType>png</adType><imgAddr>http://cdn.example/banner.png</imgAddr><refTime>0</refTime>"
				+ "<btnType>sms</btnType><btnX>0</btnX><btnY>0</btnY><btnW>100</btnW><btnH>100</btnH>"
				+ "<btnSmsContent>YES</btnSmsContent><btnSmsNumber>10086</btnSmsNumber>");
		AdView adView = showBanner();
		waitFor("receive");
		long now = SystemClock.uptimeMillis();
		// Before sending, the listener hears "SMS:content To:number". While OnRecvSms returns
		// false, no message is sent.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 25, 0));
		assertTrue(events.contains("sms SMS:YES To:10086"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Once the listener answers true, the same tap sends the message.
		smsAllowed = true;
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 25, 0));
		assertEquals("YES", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		events.clear();
		reply("<adType>png</adType><imgAddr>http://cdn.example/banner.png</imgAddr><refTime>0</refTime>"
				+ "<btnType>call</btnType><btnX>0</btnX><btnY>0</btnY><btnW>100</btnW><btnH>100</btnH>"
				+ "<btnCallNumber>10010</btnCallNumber>");
		AdView call = showBanner();
		waitFor("receive");
		// The call button starts ACTION_CALL with a tel: URI of its number.
		call.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 25, 0));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:10010", intent.getDataString());
	}

	/** Lets the time pass while the main looper runs what the controller posts, as a refresh needs. */
	private static void runFor(long millis) throws InterruptedException {
		// Lets real time pass in 25 ms steps and idles the looper after each, so callbacks that
		// fall due in the span run.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aHiddenViewPausesAndTheLastRemovedViewStops() throws Exception {
		reply("<adType>txt</adType><txtLnkText>Hello</txtLnkText><refTime>1</refTime>");
		AdView adView = showBanner();
		waitFor("receive");
		BannerController controller = (BannerController) controllers.get(0);
		adView.setVisibility(View.GONE);
		// After 1.6 s any request begun before the hide has arrived. No new one in the next 2.5 s
		// shows that the hidden view pauses.
		runFor(1600);
		int asked = requests("http://adserver.example/a.htm").size();
		runFor(2500);
		assertEquals(asked, requests("http://adserver.example/a.htm").size());
		adView.setVisibility(View.VISIBLE);
		// Showing the view again resumes the asking.
		waitForRequests("http://adserver.example/a.htm", asked + 1);

		((FrameLayout) adView.getParent()).removeView(adView);
		// Removing the controller's only view from its parent stops it.
		assertTrue(controller.mStop);
	}

	@Test
	public void theFrequencyValueIsKeptAndSentBack() throws Exception {
		// The fc value is stored as given and sent back encoded once more, so % becomes %25: n%3D2
		// turns into n%253D2.
		reply("<adType>txt</adType><txtLnkText>Hello</txtLnkText><refTime>1</refTime><fc>n%3D2</fc>");
		showBanner();
		// The refresh means a second request exists, and that request carries the kept value.
		waitFor("refresh");
		assertEquals("n%3D2", new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixFC.fc").toPath()), "UTF-8"));
		assertTrue(requests("http://adserver.example/a.htm").get(1).contains("&fc=n%253D2&"));
	}
}
