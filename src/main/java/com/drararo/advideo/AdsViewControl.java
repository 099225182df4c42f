package com.drararo.advideo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drararo.advideo.ui.VideoAdsBar;

import java.util.ArrayList;

/**
 * The offer wall: the bar with back and the points, the ad list loaded from the server, and the
 * player page of a row, which plays the ad's video (downloaded first when needed) and earns its points.
 */
class AdsViewControl implements AdsViewListener, AdapterView.OnItemClickListener {
	static boolean enabled;
	final VideoAdsListActivity context;
	final VideoAdsManager adsManager;
	boolean playing;
	AdVideoContainer currentPlayer;
	AdRequest playerSettings;
	private final LinearLayout rootLayout;
	private final VideoAdsBar bar;
	private final ListView listView;
	private final AdsListAdapter adapter;
	private LayoutStack stack;

	/**
	 * The constructor registers itself with the manager so manager callbacks reach it; release
	 * undoes this. Loading the list starts right away.
	 */
	AdsViewControl(VideoAdsListActivity activity) {
		context = activity;
		adsManager = VideoAdsManager.getInstance(activity);
		adsManager.mViewControl = this;
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		bar = new VideoAdsBar(activity);
		bar.getBackButton().setOnClickListener(activity);
		rootLayout.addView(bar);
		adapter = new AdsListAdapter(activity);
		listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A height of 0 with weight 1 lets the list take whatever height the bar leaves.
		rootLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		refreshPoints();
		new AdsListLoadTask(this).execute();
	}

	LinearLayout getRootLayout() {
		return rootLayout;
	}

	ListView getListView() {
		return listView;
	}

	/**
	 * This must run before any row is clicked, because onItemClick pushes onto the stack.
	 */
	void setCallback(LayoutStack stack) {
		this.stack = stack;
		adsManager.setLayoutStack(stack);
	}

	/**
	 * playerSettings must already be set, because it is filled in here and not created.
	 */
	void setupPlayerSettings() {
		playerSettings.type = 1;
		playerSettings.deviceInfo = DeviceInfo.getDeviceInfo(context);
		adsManager.setProperties(playerSettings);
	}

	void handleAdsLoaded(ArrayList<AdInfo> ads) {
		adapter.setItems(ads);
		adapter.notifyDataSetChanged();
	}

	void refresh() {
		adapter.notifyDataSetChanged();
		refreshPoints();
	}

	void refreshPoints() {
		bar.setPointsText(String.valueOf(adsManager.getPoints()));
	}

	/**
	 * A download ended: the player waiting for it plays. The last progress event comes before the
	 * file is renamed into place, so only a cached video resumes; the completed state follows.
	 */
	void resumeVideo(AdInfo ad) {
		if (currentPlayer != null && currentPlayer.adInfo.equals(ad) && AdsUtil.isVideoCached(ad)) {
			currentPlayer.resumePlayback();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each click makes a new player, and currentPlayer then refers only to the newest one.
		currentPlayer = new AdVideoContainer(this, context, (AdInfo) adapter.getItem(position));
		currentPlayer.setTag(new AnimationEndListener(this));
		stack.push(currentPlayer);
	}

	/**
	 * VideoAdsView calls this from onPrepared, once playback has started, so playing lets onPause
	 * and resume act.
	 */
	public void onAdFinished(AdInfo ad) {
		playing = true;
		currentPlayer.updateSize();
	}

	/** Watched to the end: the ad's points are earned. */
	public void onAdReady() {
		playing = false;
		adsManager.awardPoints(currentPlayer.adInfo.points);
		refreshPoints();
	}

	public void onAdSelected(AdInfo ad) {
	}

	/**
	 * Closing a player, or a failure to play, pops its page.
	 */
	public void onAdClosed() {
		stack.handleBack();
	}

	void onPause() {
		if (currentPlayer != null && currentPlayer.videoView != null && playing) {
			// The position is saved before pausing so playback can continue from it later.
			currentPlayer.seekPosition = currentPlayer.videoView.getCurrentPosition();
			currentPlayer.videoView.pause();
		}
	}

	void resume() {
		if (currentPlayer != null && currentPlayer.videoView != null && playing) {
			currentPlayer.videoView.start();
		}
	}

	void release() {
		adapter.release();
		// This must run when the activity ends, so the manager no longer calls into a dead view.
		adsManager.mViewControl = null;
	}
}
