/*
 * Stand-in for the licensing library's AES obfuscator: the constructor that the app calls, nothing more.
 */
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	private final byte[] salt;
	private final String applicationId;
	private final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
