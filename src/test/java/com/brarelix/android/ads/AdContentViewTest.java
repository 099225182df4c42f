package com.brarelix.android.ads;

import static com.example.adserver.TestFiles.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdContentViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private ViewGroup decor;
	private int clicks;
	private AdServer server;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		decor = (ViewGroup) activity.getWindow().getDecorView();
		// With this file in the folder, a report sent to a path ending in /report gets an answer.
		// The failing-report test's /missing path has no file.
		Files.write(new File(folder.getRoot(), "report").toPath(), new byte[] { 'o', 'k' });
		server = new AdServer(folder.getRoot(), 0);
		// Ad URLs name hosts such as ads.example and report.example. Using the server as proxy
		// sends their requests to it.
		server.setAsProxy();
	}

	@After
	public void stop() {
		server.stop();
		// The proxy properties are process-wide. Left set, they would send later tests' HTTP
		// through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Fills every field any content or action type reads, so one builder serves all paths. The
	 * image is banner-sized at 320x48, the icon 40x40 and the overlay image 200x300.
	 */
	private static AdContent content(String contentType, String actionType, String url) {
		AdContent content = new AdContent();
		content.richContent = "rich";
		content.contentType = contentType;
		content.actionType = actionType;
		content.image = image(320, 48, Bitmap.CompressFormat.PNG, 0);
		content.icon = image(40, 40, Bitmap.CompressFormat.PNG, 0);
		content.overlayImage = image(200, 300, Bitmap.CompressFormat.PNG, 0);
		content.title = "A title";
		content.dialogTitle = "Call";
		content.dialogMessage = "Call us?";
		content.url = url;
		return content;
	}

	/** The banner in an ADView on the activity, as an app shows it. */
	private AdContentView show(AdContent content) {
		// Counts onAdClicked so a test can check that a tap reached the ADView.
		ADView adView = new ADView(activity) {
			@Override
			void onAdClicked() {
				clicks++;
			}
		};
		AdContentView view = new AdContentView(activity, content);
		view.setAdView(adView);
		adView.addView(view);
		// 320x48 matches the banner image, so the view gets a real size before it is tapped.
		activity.addContentView(adView, new FrameLayout.LayoutParams(320, 48));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Taps the banner and runs the click animation to its end. */
	private void tap(AdContentView view) {
		view.performClick();
		// 500 ms covers the click animation. The second idle runs whatever the animation's end
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean fullscreen() {
		// Full-screen overlays set this window flag and must put it back when they close.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		// Depth-first; the first match wins. A null text matches any view of the type. A text only
		// matches a TextView, Button included, whose text is equal to it.
		if (type.isInstance(root) && (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void buildsTheImageTheIconAndTheOldFormatBanners() {
		AdContentView image = new AdContentView(activity, content("3", "2", "http://ads.example/"));
		assertEquals(1, image.getChildCount());
		assertTrue(image.getChildAt(0) instanceof ImageView);
		// The image banner is screenMinSide wide and iconSize tall, not the 320x48 of its picture.
		assertEquals(DeviceInfo.screenMinSide, image.getLayoutParams().width);
		assertEquals(DeviceInfo.iconSize, image.getLayoutParams().height);

		AdContentView icon = new AdContentView(activity, content("2", "2", "http://ads.example/"));
		assertEquals(3, icon.getChildCount());
		assertTrue(icon.getChildAt(0) instanceof ImageView);
		assertEquals("A title", ((TextView) icon.getChildAt(1)).getText().toString());
		assertEquals(2, ((TextView) icon.getChildAt(1)).getMaxLines());
		assertEquals("Ads by Example Network", ((TextView) icon.getChildAt(2)).getText().toString());
		assertTrue(icon.getBackground() instanceof GradientDrawable);

		AdContent old = new AdContent();
		old.legacyImage = image(320, 48, Bitmap.CompressFormat.PNG, 0);
		old.legacyUrl = "http://ads.example/old";
		AdContentView oldView = new AdContentView(activity, old);
		// Building the view from the legacy fields rewrites the content in place: type "3", action
		// "webold", and url taken from legacyUrl.
		assertEquals("3", old.contentType);
		assertEquals("webold", old.actionType);
		assertEquals("http://ads.example/old", old.url);
		assertTrue(oldView.getChildAt(0) instanceof ImageView);

		AdContentView unknown = new AdContentView(activity, content("9", "2", "http://ads.example/"));
		// An unknown content type builds an empty view rather than failing.
		assertEquals(0, unknown.getChildCount());
	}

	@Test
	public void aTapTellsTheAdViewAndOpensTheUrlInTheBrowser() {
		AdContentView view = show(content("3", "2", "http://ads.example/land"));
		tap(view);
		assertEquals(1, clicks);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ads.example/land", intent.getDataString());

		AdContent old = new AdContent();
		old.legacyImage = image(320, 48, Bitmap.CompressFormat.PNG, 0);
		old.legacyUrl = "http://ads.example/old";
		tap(show(old));
		// The "webold" action opens the system browser, as action "2" does.
		assertEquals("http://ads.example/old", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void actionOneShowsTheInAppBrowserWithItsBarUntilClosed() {
		AdContentView view = show(content("3", "1", "http://ads.example/page"));
		tap(view);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The overlay is the decor view's last child, so it is drawn above the activity.
		assertEquals(view.overlayView, decor.getChildAt(decor.getChildCount() - 1));
		assertTrue(fullscreen());
		WebView webView = (WebView) view.webView;
		assertEquals("http://ads.example/page", shadowOf(webView).getLastLoadedUrl());

		// Called by hand because the shadow WebView loads nothing and never finishes a page.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://ads.example/page");
		// The title text is the second child of the overlay's first row.
		TextView title = (TextView) ((LinearLayout) ((LinearLayout) view.overlayView).getChildAt(0)).getChildAt(1);
		assertEquals(webView.getTitle(), title.getText());

		// A download started in the in-app browser goes to the system as a VIEW intent on the file
		// URL.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://ads.example/app.apk", "", "", "", 0);
		assertEquals("http://ads.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());

		find(view.overlayView, Button.class, "返回").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, decor.indexOfChild(view.overlayView));
		assertFalse(fullscreen());
	}

	@Test
	public void actionThreeShowsTheImageAndItsCloseReportsTheClick() throws Exception {
		AdContentView view = show(content("3", "3", "http://report.example/report"));
		tap(view);
		assertTrue(decor.indexOfChild(view.overlayView) >= 0);
		assertTrue(fullscreen());
		// The close image is the second child of the overlay's first child.
		ImageView close = (ImageView) ((ViewGroup) ((ViewGroup) view.overlayView).getChildAt(0)).getChildAt(1);
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, decor.indexOfChild(view.overlayView));
		assertFalse(fullscreen());
		// The report is not sent before the close returns, so this polls up to 50 x 50 ms = 2.5 s
		// for it.
		for (int i = 0; i < 50 && server.getRequests().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("http://report.example/report", server.getRequests().get(0).url);
		// Gives a cache write time to happen, so the null below shows that a successful report is
		// not cached.
		Thread.sleep(200);
		SharedPreferences cache = activity.getSharedPreferences("brarelix_cache", Activity.MODE_PRIVATE);
		assertNull(cache.getStringSet("2", null));
	}

	@Test
	public void aReportThatFailsIsKeptInTheCache() throws Exception {
		// The window is full screen before the overlay opens, so closing must leave the flag on.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AdContentView view = show(content("3", "3", "http://report.example/missing"));
		tap(view);
		((ViewGroup) ((ViewGroup) view.overlayView).getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fullscreen());
		SharedPreferences cache = activity.getSharedPreferences("brarelix_cache", Activity.MODE_PRIVATE);
		// A failed report's URL is kept in the "brarelix_cache" preferences as a string set under
		// key "2".
		for (int i = 0; i < 50 && cache.getStringSet("2", null) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals(Collections.singleton("http://report.example/missing"), cache.getStringSet("2", null));
	}

	@Test
	public void callAdsDialTheNumberOrClose() {
		AdContentView dialog = show(content("3", "4.1", "10086"));
		tap(dialog);
		assertTrue(decor.indexOfChild(dialog.overlayView) >= 0);
		// Action "4.1" shows a dialog over the activity and leaves the window flag alone.
		assertFalse(fullscreen());
		assertNotNull(find(dialog.overlayView, TextView.class, "Call us?"));
		find(dialog.overlayView, Button.class, "取消").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, decor.indexOfChild(dialog.overlayView));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After a cancel, the same banner can be tapped again and shows its dialog anew.
		tap(dialog);
		find(dialog.overlayView, Button.class, "确定").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertEquals(-1, decor.indexOfChild(dialog.overlayView));

		AdContentView image = show(content("3", "4.2", "10010"));
		tap(image);
		assertTrue(fullscreen());
		ViewGroup container = (ViewGroup) image.overlayView;
		ImageView picture = (ImageView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		Rect bounds = new Rect();
		picture.getGlobalVisibleRect(bounds);
		long now = SystemClock.uptimeMillis();
		// One ACTION_UP inside the picture dials the number and closes the overlay.
		container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:10010", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(-1, decor.indexOfChild(image.overlayView));
		assertFalse(fullscreen());
	}

	@Test
	public void theRequestIsSentSecurelyWithItsValuesEncodedAndTheFullScreenFlagOnceAndNoneAfterFive() {
		AdRequest request = new AdRequest("1.0", "pub", 320, 48);
		request.setDeviceName("phone");
		request.setFsadFlag("1");
		assertEquals("version=1.0&publisherid=pub&width=320&adheight=48&devicename=phone&userid=null&fsadflag=1", request.getRequestParams());
		// The full-screen flag is sent as 1 in one request only; the next call sends 0 again.
		assertEquals("version=1.0&publisherid=pub&width=320&adheight=48&devicename=phone&userid=null&fsadflag=0", request.getRequestParams());
		assertEquals("https://server.example/ftad/appadreq", AdRequest.getRequestUrl());
		request.setDeviceUa("Mozilla/5.0 (Linux; a=b&c)");
		// Values are form-encoded, e.g. "/" to %2F, space to +, ";" to %3B, "=" to %3D, "&" to
		// %26. deviceua comes right before userid.
		assertTrue(request.getRequestParams().contains("&deviceua=Mozilla%2F5.0+%28Linux%3B+a%3Db%26c%29&userid=null&"));
		request.setFsadFlag("1");
		// fullScreenAdCount is static. At 5 the flag is sent as 0 even though it was set to 1, and
		// the finally block resets it so later tests start from 0.
		DeviceInfo.fullScreenAdCount = 5;
		try {
			assertTrue(request.getRequestParams().endsWith("&fsadflag=0"));
		} finally {
			DeviceInfo.fullScreenAdCount = 0;
		}
	}
}
