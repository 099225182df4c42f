package com.drararo.advideo;

/**
 * Callbacks for a video ad: playback starts with a mode, playback completes, or playback is
 * skipped.
 */
public interface VideoAdsListener {
	public void onStartPlay(int mode);
	public void onPlayedCompleted();
	public void onIgnorePlayback();
}
