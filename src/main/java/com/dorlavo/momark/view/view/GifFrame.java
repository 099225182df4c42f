package com.dorlavo.momark.view.view;

import android.graphics.Bitmap;

/**
 * gif的一帧和它的延时(毫秒)
 */
public class GifFrame {
    Bitmap image;
    int delay;

    /**
     * The bitmap is stored as given.
     */
    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
