/*
 * Stand-in for the licensing library's callback interface: the members that the app implements.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** The library's error codes; the stand-in server never reports one. */
	public enum ApplicationErrorCode {
	}
}
