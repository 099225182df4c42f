package com.jalnomex.sprinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adview.AdViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/** Lets the quit checker publish and the main looper run what it posted. */
	private void tick() throws InterruptedException {
		// 150 ms for the quit checker's background work, then the looper runs what it posted.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdViewLayout findAdView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof AdViewLayout) {
				return (AdViewLayout) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				AdViewLayout found = findAdView((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void startShowsTheAdAtTheBottomAndStartsTheCheckerAndTheWakeLock() {
		// Searched depth first through the whole window.
		AdViewLayout adView = findAdView((ViewGroup) main.getWindow().getDecorView());
		assertNotNull(adView);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(Gravity.BOTTOM, params.gravity);
		// The ad sits at the bottom with a 50 px left margin.
		assertEquals(50, params.leftMargin);
		assertEquals(AsyncTask.Status.RUNNING, ((AsyncTask<?, ?, ?>) main.quitChecker).getStatus());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The same object: Main keeps the wake lock it acquired.
		assertTrue(wakeLock == main.wakeLock);
		assertEquals("SprinkleMovie", shadowOf(wakeLock).getTag());
	}

	@Test
	public void backRequestQuitAsksAndQuitFinishesWhileCancelKeeps() throws Exception {
		// The dialog comes through the checker, so tick before reading it.
		main.backRequestQuit("");
		tick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to quit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel keeps the activity running.
		assertFalse(main.isFinishing());

		main.backRequestQuit("");
		tick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void keepScreenOnCommandSetsAndClearsTheWindowFlag() throws Exception {
		assertEquals("ok", main.command("keepscreenon true"));
		tick();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("ok", main.command("keepscreenon false"));
		tick();
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals("ok", main.command("anything else"));
	}

	@Test
	public void aQuitMainEndsItsCheckerAndAMainStartedAfterItStillKeepsTheScreenOn() throws Exception {
		main.setMask(0); // the engine starts the licence check, which onDestroy ends
		main.backRequestQuit("");
		tick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the activity ends the checker.
		controller.pause().stop().destroy();
		tick();
		assertEquals(AsyncTask.Status.FINISHED, ((AsyncTask<?, ?, ?>) main.quitChecker).getStatus());

		// A Main started after the first one was destroyed still handles commands.
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		second.command("keepscreenon true");
		tick();
		assertTrue((second.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void everyRefusalCountsUpUntilTheUnlicensedDialogBuysAndFinishes() {
		// setMask(0) gives 1, and each later call with the current value adds one: 2, 3 and 4,
		// with no dialog.
		main.setMask(0);
		assertEquals(1, main.getMask());
		for (int i = 2; i <= 4; i++) {
			main.setMask(main.getMask());
			assertEquals(i, main.getMask());
			assertEquals(null, ShadowDialog.getLatestDialog());
		}
		// The fifth call shows the unlicensed dialog, and hasLegacyProperties then returns 0.
		main.setMask(main.getMask());
		assertEquals(0, main.hasLegacyProperties(""));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
		assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The positive button opens the package's market page and finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=com.jalnomex.sprinkle", market.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theNativeSideQueriesAnswerFromTheDevice() {
		main.launchURL("http://example.com/page");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());
		assertEquals(main.getResources().getDisplayMetrics().densityDpi, main.getDensity(""));
		assertEquals(Build.VERSION.RELEASE, main.getOsVersion());
		assertEquals(Build.MODEL, main.getModel());
		// hasLicense answers with the static gLicensedF.
		assertEquals(Main.gLicensedF, main.hasLicense(""));
	}
}
