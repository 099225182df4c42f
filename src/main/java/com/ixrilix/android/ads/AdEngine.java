package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * The device actions of an ad: the browser, an SMS and a call.
 */
public final class AdEngine {
	/**
	 * The single instance is created when the class loads.
	 */
	private static AdEngine adEngine = new AdEngine();
	private Context context;

	public static AdEngine getAdEngine() {
		return adEngine;
	}

	public void setContext(Context context) {
		// Only the application context is kept, so no activity is held. This must run before any
		// action, or start has no context.
		this.context = context.getApplicationContext();
	}

	public void openBrowser(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendSms(String number, String content) {
		// The SMS is sent directly with no UI and needs the SEND_SMS permission.
		SmsManager.getDefault().sendTextMessage(number, null, content, null, null);
	}

	public void makeCall(String number) {
		// ACTION_CALL dials at once and needs the CALL_PHONE permission.
		start(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	private void start(Intent intent) {
		// The new task flag is required because the context is the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
