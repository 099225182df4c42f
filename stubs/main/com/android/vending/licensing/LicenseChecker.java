/*
 * Stand-in for the licensing library's checker and for the licence server behind it. The server is not
 * rebuilt and always refuses: checkAccess answers dontAllow(). There is no key, and nothing passes the check.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	private final Context context;
	private final Policy policy;
	private final String publicKey;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = encodedPublicKey;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// This refuses at once on the caller's thread, while the library's checker may answer
		// later from another thread.
		callback.dontAllow();
	}

	public synchronized void onDestroy() {
	}
}
