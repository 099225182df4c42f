/*
 * Stand-in for the native side of android.app.NativeActivity under Robolectric. The game's native
 * library (its engine and renderer) is not rebuilt: onCreate does the Activity part and sets the activity's own
 * content view, as NativeActivity does (here an empty View in place of its native content view), and loads no native code.
 * The native side's calls into Main are made by the run or the test in its place.
 */
package com.jalnomex.sprinkle.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@RealObject
	private NativeActivity realNativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
		// NativeActivity also takes the window's surface and input queue, but this shadow leaves
		// both with the window.
		realNativeActivity.setContentView(new View(realNativeActivity));
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
