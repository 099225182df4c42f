/*
 * Loads a Bitmap for the full-screen ad. It reads from the local file at path when one is given,
 * and otherwise opens an HTTP stream through the controller's engine on the text in
 * fullScreenAdData's buffer. Any failure sends message 18 to the controller and leaves the result
 * null. The stream is closed in every case.
 */
package com.ixrilix.android.ads.controllers;

import android.graphics.Bitmap;

import com.ixrilix.android.ads.Task;
import com.ixrilix.android.ads.Utils;

import java.io.FileInputStream;
import java.io.InputStream;

final class LoadBitmapTask implements Task {
	
	private final String path;
	final FullScreenAdController controller;

	LoadBitmapTask(FullScreenAdController fullScreenAdController,String path) {
		this.controller = fullScreenAdController;
		this.path = path;
	}


	@Override
	public final Object execute() {
		InputStream stream = null;
		Bitmap bitmap = null;
		
		try {
			// A null path means the image is fetched remotely, using the buffer contents as the
			// URL.
			if (this.path == null) {
				stream = this.controller.mHttpEngine.openStream(this.controller.fullScreenAdData.getBuffer().toString());
			}else{
				stream = new FileInputStream(this.path);
			}
			
			bitmap = Utils.convertStreamToBitmap(stream);
			
		} catch (Exception ex) {
			this.controller.sendMessage(18, "Gif AdMaterial is null");
		} finally{
			Utils.closeStream(stream);
		}
		
		return bitmap;
	}
}
