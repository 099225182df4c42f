package com.dorlavo.momark.view.view;

import com.dorlavo.momark.util.ImageDownloader;

/**
 * 下载并解码gif，完成后GifImage开始播放
 */
class GifDecodeThread extends Thread {

    private final GifImage gifImage;

    GifDecodeThread(GifImage gifImage) {
        this.gifImage = gifImage;
    }

    @Override
    public void run() {
        GifDecoder decoder = new GifDecoder();
        int status = decoder.decode(ImageDownloader.getInstance().getInputStream(gifImage.gifPath, gifImage.errorLog));
        // Only a clean decode with more than one frame keeps the decoder; anything else takes the
        // other play state.
        if (status == 0 && decoder.getFrameCount() > 1) {
            gifImage.decoder = decoder;
            // The frame clock starts before the state switches, so the first delay counts from
            // now.
            gifImage.lastFrameTime = System.currentTimeMillis();
            gifImage.playState = 2;
        } else {
            gifImage.playState = 1;
        }
        gifImage.renderState = 2;
        // postInvalidate, because this runs off the UI thread.
        gifImage.postInvalidate();
    }
}
