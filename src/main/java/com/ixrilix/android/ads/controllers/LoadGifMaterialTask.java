/*
 * Reads the whole GIF source into memory and decodes it into an AdMaterial. The source is a local
 * file when path is set, or else the URL held in the controller's fullScreenAdData buffer. It
 * returns null when the source is empty or any step fails, and only a failure sends message 18.
 * Both the source and the byte buffer are closed afterwards.
 */
package com.ixrilix.android.ads.controllers;

import com.ixrilix.android.ads.AdMaterial;
import com.ixrilix.android.ads.Task;
import com.ixrilix.android.ads.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

final class LoadGifMaterialTask implements Task {
	
	private final String path;
	final FullScreenAdController controller;

	LoadGifMaterialTask(FullScreenAdController fullScreenAdController,
			String path) {
		this.controller = fullScreenAdController;
		this.path = path;
	}

	@Override
	public final Object execute() {
		InputStream stream = null;
		ByteArrayOutputStream byteArr = null;		
		AdMaterial adMaterial = null;
		
		try {
			if (this.path == null) {
				stream = this.controller.mHttpEngine.openStream(this.controller.fullScreenAdData.getBuffer().toString());
			}else{
				stream = new FileInputStream(this.path);
			}
			
			byteArr = new ByteArrayOutputStream();
			int byteCount;
			// Copies one byte per read call until read returns -1 at end of stream.
			while((byteCount = stream.read()) != -1){
				byteArr.write(byteCount);
			}
			
			byte[] bs = byteArr.toByteArray();
			// An empty source skips decoding, leaving the result null without any message to the
			// controller.
			if (bs != null && bs.length > 0) 
				adMaterial = AdMaterial.decode(bs);
			
		} catch (Exception ex) {
			this.controller.sendMessage(18, "Gif AdMaterial is null");
		} finally{
			Utils.closeStream(stream);
			Utils.closeStream(byteArr);
		}
		
		return adMaterial;
	}
}
