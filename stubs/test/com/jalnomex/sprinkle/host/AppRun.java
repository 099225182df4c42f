/*
 * Starts the app in its host: Robolectric builds Main with the stand-ins of stubs/ in place of the native
 * engine, the ad mediation service and the licence server, and prints what the started screen holds.
 * Run: mvn -q test -Dtest=AppRun
 */
package com.jalnomex.sprinkle.host;

import android.view.View;
import android.view.ViewGroup;

import com.jalnomex.sprinkle.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println(main.getString(com.jalnomex.sprinkle.R.string.app_name) + " started: "
				+ main.getModel() + ", Android " + main.getOsVersion() + ", " + main.getDensity("") + " dpi");
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden")
				+ (view.getLayoutParams() != null ? " " + view.getLayoutParams().debug("") : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
