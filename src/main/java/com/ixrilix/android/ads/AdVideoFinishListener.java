package com.ixrilix.android.ads;

import android.content.Context;

public interface AdVideoFinishListener {
	/**
	 * arg is passed untyped, so the receiver has to know what it holds.
	 */
	void finished(Context context, Object arg);
}
