package com.drararo.advideo.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes the query of a request flagged as encrypted.
 */
public class Crypto {
	public static String encrypt(String text) {
		try {
			// The result is Base64 of the UTF-8 bytes with no line breaks: "ab" becomes "YWI=".
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is never reached.
			throw new IllegalStateException(e);
		}
	}
}
