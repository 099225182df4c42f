package com.ixrilix.android.ads;

import android.content.Context;

public interface AdFullScreenFinishListener {
	/**
	 * arg is untyped; an implementer casts it to whatever the caller passes.
	 */
	void finished(Context context, Object arg);
}
