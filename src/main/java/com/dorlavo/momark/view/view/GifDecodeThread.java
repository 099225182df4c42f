package com.dorlavo.momark.view.view;

import com.dorlavo.momark.util.ImageDownloader;

/**
 * 下载并解码gif，完成后GifImage开始播放
 */
class GifDecodeThread extends Thread {

    private final GifImage g;

    GifDecodeThread(GifImage g) {
        this.g = g;
    }

    @Override
    public void run() {
        GifDecoder decoder = new GifDecoder();
        int status = decoder.decode(ImageDownloader.getInstance().getInputStream(g.gifPath, g.errorListener));
        if (status == 0 && decoder.getFrameCount() > 1) {
            g.decoder = decoder;
            g.lastFrameTime = System.currentTimeMillis();
            g.playState = 2;
        } else {
            g.playState = 1;
        }
        g.renderState = 2;
        g.postInvalidate();
    }
}
