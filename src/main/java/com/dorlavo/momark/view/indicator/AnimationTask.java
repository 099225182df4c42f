package com.dorlavo.momark.view.indicator;

import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;

/**
 * Waits until the indicator has not moved for its fadeOutMillis, then fades it out.
 */
class AnimationTask extends AsyncTask<Void, Void, Void> {

    private final LoadingDotsView owner;
    boolean running = true;
    /**
     * Milliseconds without movement; restart sets it back so the fade waits again.
     */
    private int elapsed = 0;

    AnimationTask(LoadingDotsView owner) {
        this.owner = owner;
    }

    void restart() {
        elapsed = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (running) {
            try {
                // Each step counts as 10 ms, so the real wait can run somewhat longer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            elapsed += 10;
            if (elapsed >= owner.fadeOutMillis) {
                // The loop also ends when running is cleared from outside.
                running = false;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread, where the animation may be started.
        owner.animation = new AlphaAnimation(1.0f, 0.0f);
        owner.animation.setDuration(500);
        owner.animation.setAnimationListener(owner.listener);
        owner.startAnimation(owner.animation);
    }
}
