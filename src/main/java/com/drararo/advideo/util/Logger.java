/*
 * Logging entry points whose two overloads ignore their arguments and output nothing.
 */
package com.drararo.advideo.util;

public class Logger {

	public static void log(Object message) {
	}

	public static void log(String tag, Object message) {
	}

}
