/*
 * Shows a downloaded ad image stretched to the display width and 50 dp tall, and animates it
 * through a GifDecoder. onDraw runs on renderState: 0 draws the still and starts a
 * GifDecodeThread, 1 keeps drawing the still, and 2 uses playState to pick the still (1) or
 * delay-timed frames (2). Pending and animated draws call invalidate, so redrawing continues on
 * its own.
 */
package com.dorlavo.momark.view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlavo.momark.core.LogQueue;
import com.dorlavo.momark.model.ErrorInfo;
import com.dorlavo.momark.util.DensityUtil;
import com.dorlavo.momark.util.ImageDownloader;
import com.dorlavo.momark.util.Logger;

import java.io.IOException;

/**
 * Gif图片显示
 * 主要是通过设置解码器 来进行线程播放gif动画；
 * 具体步骤可参考loadGif函数
 * **/
public class GifImage extends View {

    private Context context;
    //下载gif包的地址
    String gifPath;
    private Rect drawRect = null;
    //解码器
    GifDecoder decoder;
    //加载图片失败时队列  传进来赋值
    LogQueue errorLog;
    private Bitmap gifBitmap;
    private String gifKey;

    private  int gifId;
    long lastFrameTime;
    private int frameIndex;

    //播放状态
    public int  playState = 0;
    //渲染状态
    public int  renderState = 0;

    private int gifWidth;
    private int gifHeight;
    private int loopCounter;

    private boolean started = false;
    private int sizeHint;

    //设置图片并重置状态，图片为空时记录错误
    public void setGifBitmap(int  id, String key,Bitmap gifBitmap) {
        // Resets first so a new image restarts at renderState 0; a null bitmap is reported through
        // errorLog, which must already be set, otherwise the layout takes the bitmap's pixel size.
        this.loopCounter=0;
        this.gifId=id;
        this.gifKey=key;
        this.playState=0;
        this.renderState=0;
        this.gifBitmap = gifBitmap;
        if (this.gifBitmap==null){
            Logger.logPair("adsdk.log"," NewGifView.setGif 40020：advertise gif bitmap java.net.SocketException: Connection reset by peer error.");
            ErrorInfo errorInfo=new ErrorInfo(40020);
            errorLog.addEntry(errorInfo);
        }else{
            this.gifHeight = gifBitmap.getHeight();
            this.gifWidth = gifBitmap.getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gifWidth,gifHeight);
            this.setLayoutParams(params);
        }
    }
    public GifImage(Context context, int sizeHint) {
        super(context);
        this.context=context;
        this.sizeHint=sizeHint;
    }


    public GifImage(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
    }
    //通过 线程开启播放动画
    private void startPlayback() {
        releaseDecoder();
        frameIndex = 0;
        // Set before the thread starts, so later draws take the still branch instead of starting
        // another decode.
        renderState =1;
        new GifDecodeThread(this).start();
    }
    //切换到下一帧，到末尾后从头开始
    private void advanceFrame() {
        frameIndex++;
        if (frameIndex >= decoder.getFrameCount()) {
            frameIndex = 0;
        }
    }

    //加载图片
    public void loadGif(int gifid,String gifPath,LogQueue errorLog)throws IOException {
        // Set first because setGifBitmap reports a null bitmap through errorLog.
        this.gifPath=gifPath;
        this.errorLog=errorLog;
        Bitmap bmp = ImageDownloader.getInstance().getBitmap(gifPath,7,errorLog);
        setGifBitmap(gifid,gifPath,bmp);
    }

    public void  releaseDecoder(){
        decoder=null;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt every draw as display width by 50 dp, so the image is scaled to that box.
        drawRect = new Rect();
        drawRect.left = 0;
        drawRect.top = 0;
        // Requires an Activity context; any other Context makes this cast throw.
        Activity activity = (Activity) this.context;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (gifBitmap==null){
            Logger.logPair("adsdk.log"," NewGifView.setGif 40020：advertise gif bitmap java.net.SocketException: Connection reset by peer error.");
            ErrorInfo errorInfo=new ErrorInfo(40020);
            errorLog.addEntry(errorInfo);
        }else{
            drawRect.right = dm.widthPixels;
            drawRect.bottom =  DensityUtil.dipToPx(this.context, 50);
            // 第一次播放
            if (renderState == 0) {
                canvas.drawBitmap(gifBitmap, null, drawRect, null);
                startPlayback();
                invalidate();

            } else if (renderState == 1) {
                canvas.drawBitmap(gifBitmap, null, drawRect, null);
                invalidate();
            } else if (renderState == 2) {
                    if (playState == 1) {
                        canvas.drawBitmap(gifBitmap, null, drawRect, null);
                    } else if (playState == 2) {
                        // Advances by whole delays rather than jumping to now; e.g. lastFrameTime
                        // 1000, delay 100, now 1150 give 1100 and the next frame.
                        long currentTime = System.currentTimeMillis();
                        if (lastFrameTime + decoder.getFrameDelay(frameIndex) < currentTime) {
                            lastFrameTime = lastFrameTime + decoder.getFrameDelay(frameIndex);
                            advanceFrame();
                        }
                        // Null when nothing was decoded, and then nothing is drawn this pass.
                        Bitmap bitmap = decoder.getFrame(frameIndex);
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, null, drawRect, null);
                        }
                        invalidate();

                    } else {
                        canvas.drawBitmap(gifBitmap, null, drawRect, null);
                    }
            }
        }

}
}
