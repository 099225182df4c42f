/*
 * Stand-in for the licensing library's server-managed policy: it keeps what it is given and grants nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	private final Context context;
	private final Obfuscator obfuscator;

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}
}
