package com.aldarix.fire.sprinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.adview.AdViewLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SprinkleViewsTest {

	/**
	 * Sets a private int field by reflection; a wrong name makes the test throw.
	 */
	private static void setInt(Object target, String name, int value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(target, value);
	}

	private static void waitAndIdle(long millis) throws InterruptedException {
		// Real time has to pass for the timer; idle() then runs what was posted to the main
		// looper.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adControlPlacesTheAdAndItsTimerBringsItBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The four numbers are checked below as the top, bottom, left and right margins.
		AdControl control = new AdControl(activity, Gravity.TOP | Gravity.RIGHT, 1, 2, 3, 4);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The ad view is taken to be the last child added to the content view.
		AdViewLayout adView = (AdViewLayout) content.getChildAt(content.getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
		assertEquals(1, params.topMargin);
		assertEquals(2, params.bottomMargin);
		assertEquals(3, params.leftMargin);
		assertEquals(4, params.rightMargin);

		// The 10 s delay and period, shortened so that the test runs quickly.
		setInt(control, "m_delay", 300);
		setInt(control, "m_period", 300);
		adView.setVisibility(View.INVISIBLE);
		control.startTimer();
		// At 100 ms the 300 ms delay has not passed, so the view stays hidden.
		waitAndIdle(100);
		assertEquals(View.INVISIBLE, adView.getVisibility());
		// By 500 ms the first tick has made it visible.
		waitAndIdle(400);
		assertEquals(View.VISIBLE, adView.getVisibility());
		adView.setVisibility(View.INVISIBLE);
		// Hidden again, it is brought back by the next 300 ms period.
		waitAndIdle(400);
		assertEquals(View.VISIBLE, adView.getVisibility());

		control.stopTimer();
		adView.setVisibility(View.INVISIBLE);
		// After stopTimer no tick comes in 700 ms, so it stays hidden.
		waitAndIdle(700);
		assertEquals(View.INVISIBLE, adView.getVisibility());
		control.startTimer();
		// A restarted timer fires again within 500 ms, given the 300 ms delay.
		waitAndIdle(500);
		assertEquals(View.VISIBLE, adView.getVisibility());
		control.stopTimer();
	}

	@Test
	public void loadingLayoutCyclesItsDotsUntilTheFlagOrTheWindowStopsThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingLayout layout = new LoadingLayout(activity, "Loading", 300);
		assertTrue(layout.getChildAt(0) instanceof ProgressBar);
		LoadingLayout.LoadingTextView text = layout.getLoadingTextView();
		assertNotNull(text);
		// The first tick shows one dot, padded with spaces to a fixed width.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Loading.  ", text.getText().toString());
		// At 500 ms or less a tick comes every 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Loading.. ", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Loading...", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Loading.  ", text.getText().toString());

		// Clearing the flag stops the ticks: 500 ms later the text is unchanged.
		layout.setFlag(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Loading.  ", text.getText().toString());

		// At 800 ms the ticks are slower: one dot after a further 700 ms, two at 800 ms.
		LoadingLayout slow = new LoadingLayout(activity, "Wait", 800);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("Wait.  ", slow.getLoadingTextView().getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Wait.. ", slow.getLoadingTextView().getText().toString());

		// Out of the window the dots stop; back in it they go on.
		activity.addContentView(slow, new FrameLayout.LayoutParams(100, 50));
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) slow.getParent()).removeView(slow);
		// Once removed from the window, the text stops at three dots over 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("Wait...", slow.getLoadingTextView().getText().toString());
		activity.addContentView(slow, new FrameLayout.LayoutParams(100, 50));
		// Re-attaching starts again from one dot.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wait.  ", slow.getLoadingTextView().getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals("Wait.. ", slow.getLoadingTextView().getText().toString());
	}
}
