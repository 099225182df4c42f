/*
 * Runs one full-screen ad slot as two polling state machines. The receive loop requests an ad and,
 * for image formats, reloads the image cache list and downloads the picture. Once the ad is shown
 * it reports started, impression, third-party impression and ended tracks, then waits and requests
 * again. The click loop reports clicks, third-party clicks and close-button presses. Both loops
 * and the UI talk through numbered messages in handleMessage: 18 is failure, 19 received, 17
 * displayed and 3 refresh. They share fullScreenAdData, whose done mark decides whether the next
 * pass fetches a new ad and whether showFullScreenAd opens the activity.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdFullScreenFinishListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.BackgroundExecutor;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.DisplayListener;
import com.ixrilix.android.ads.views.AdWebView;
import com.ixrilix.android.ads.views.FullScreenAdActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One shared instance per process; getInstance returns null until getOrCreate has run once.
 */
public final class FullScreenAdController extends BaseController {
	
	private static FullScreenAdController				instance				= null;
	
	/**
	 * Holds the current ad's address. A successful receive replaces it, and markDone makes the
	 * next receive pass fetch again.
	 */
	TextBuffer fullScreenAdData;
	
	/**
	 * Raw map from remote image address to the absolute path of its downloaded file. It is rebuilt
	 * from ixrilixFSImgs.fc before each image download.
	 */
	private HashMap										imgCache				= new HashMap();
	
	/**
	 * Seconds the ERefreshAd state sleeps before receiving again: set to 1 after a successful
	 * receive and 30 after a failure message.
	 */
	private int											refreshDelay			= 1;
	
	/**
	 * launchAdTask schedules finish work only while this is non-null.
	 */
	AdFullScreenFinishListener							finishListener;
	
	/**
	 * Caller arguments keyed by a random UUID string. Each is taken out exactly once by
	 * launchAdTask.
	 */
	private HashMap<String, Object>						pendingArgs				= new HashMap<String, Object>();
	
	/**
	 * Keeps the started-track chain to one run per received ad; the receive step resets it.
	 */
	private boolean	startedTrackSent			= false;	
	
	/**
	 * When false, entering ERefreshAd calls stop, though the state still returns to EReceiveAd
	 * after the sleep.
	 */
	private boolean										autoRefresh	= false;
	
	
	
	
	private FullScreenAdController(Context context) {
		super(context);
	}
	
	public static FullScreenAdController getInstance() {
		return instance;
	}			
	
	
	/**
	 * The context only matters on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static FullScreenAdController getOrCreate(final Context context) {
		if (instance == null)
		{
			instance = new FullScreenAdController(context);
		}
		return instance;
	}
	
	/**
	 * Download FullScreen Img, All of the downloaded files will be saved.
	 */
	private void downloadFullScreenImg() {
		logger.debug("++ onGetImgMaterial");
		// Leaves EGetImgMaterial first, so the receive loop does not run this download again on
		// its next pass.
		setRecvAdStatus(RecvAdStatus.EIdle);
		try {
			String imgaddr = mImgAddr.toString();
			// Skips the download when the model is none or the address is already cached; message
			// 19 is still sent in both cases.
			if (AdModel.EAdNONE != mAdModel && !imgCache.containsKey(imgaddr)) {
				InputStream input = null;
				OutputStream output = null;
				try {
					logger.debug(Utils.concatString("++ start to download FullScreen Img file", imgaddr));
					File dir = new File(AdConfig.fullScreenImgCacheDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					if (dir.exists()) {
						input = mHttpEngine.openStream(imgaddr);
						// The temp name is built from the current time plus "fsImg.tmp", and the
						// loader later judges cache expiry from this file name.
						File tmp = new File(dir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "fsImg.tmp"));
						if (tmp.exists()) {
							tmp.delete();
						}
						try {
							output = new FileOutputStream(tmp);
							int read;
							byte[] bytes = new byte[16 * 1024];
							// Copies in 16 KB chunks until read returns 0 or -1.
							while ((read = input.read(bytes)) > 0) {
								output.write(bytes, 0, read);
							}
						} catch (Exception e) {
							// Removes the partial file so a half-written image is never recorded
							// in imgCache.
							if (tmp.exists()) {
								tmp.delete();
							}
							throw e;
						} finally {
							mHttpEngine.closeStream(input);
							Utils.closeStream(output);
						}
						// The entry is recorded only after a full copy and is persisted right
						// away, so a restart can reuse it.
						imgCache.put(imgaddr, tmp.getAbsolutePath());
						saveLocalImgList();
					}
				} catch (Exception exception) {
					String errMsg = Utils.concatString("Failed to download FullScreen Img file, err = ",
							exception.toString());
					logger.debug(errMsg);
					Log.e("SdkError", errMsg);
					// no picture, no ad
					throw exception;
				}
				logger.debug("++ load remote fullscreen img");
			}
			sendMessage(19, "Received FullScreen Ad");
		} catch (Exception exception) {
			String errMsg = Utils.concatString("Failed to get fullscreen ad material, err = ",
					exception.toString());
			// Marking the ad done makes the next receive fetch a new ad instead of reusing one
			// without an image. Message 18 notifies the listener and sets a 30-second refresh.
			if (fullScreenAdData != null)
				fullScreenAdData.markDone();
			sendMessage(18, errMsg);
			logger.debug(errMsg);
			Log.e("SdkError", errMsg);
		} finally {
			logger.debug(Utils.concatString("-- onGetImgMaterial, AdModel = ", mAdModel));
		}
	}

	/**
	 * Delete all of the unused files of cache.
	 */
	private void deleteUnusedImgs() {
		File dir = new File(AdConfig.fullScreenImgCacheDir);
		if (dir.exists()) {
			File[] allFiles = dir.listFiles();
			for (File f : allFiles) {
				// Any file in the cache directory that is not a current imgCache path is deleted,
				// including leftover temp files.
				if (!imgCache.containsValue(f.getAbsolutePath())) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Persist the list of cached images to file.
	 */
	private void saveLocalImgList() {
		logger.debug("saveLocalFullScreenImgList");
		OutputStream fos = null;
		OutputStreamWriter out = null;
		try {
			// One line per entry in the form "address|||path". MODE_PRIVATE replaces the previous
			// list.
			fos = mContext.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE);
			out = new OutputStreamWriter(fos);
			Set<String> keys = imgCache.keySet();
			for (String k : keys) {
				out.write(k);
				out.write("|||");
				out.write((String) imgCache.get(k));
				out.write("\n");
			}
			out.flush();
		} catch (Exception e) {
			logger.debug(Utils.concatString("Exceptions in saveLocalFullScreenImgList, err = ", e.toString()));
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}
	

	/**
	 * Removes the argument even when no listener is set, so a key never lingers. With a listener,
	 * DelayTask runs in the background and FinishedCallback then receives the argument, or null if
	 * none was stored.
	 */
	public final void launchAdTask(Context context, String argName) {
		Object arg = null;
		if (pendingArgs.containsKey(argName)) {
			arg = (Object) pendingArgs.get(argName);
			pendingArgs.remove(argName);
		}
		
		if (finishListener != null)
			BackgroundExecutor.execute(new DelayTask(this), new FinishedCallback(this, context, arg));
	}
	
	/**
	 * Shows the fullscreen ad in the given view.
	 */
	public final void showFullScreenAdImg(View view, DisplayListener adCallback) {
		
		logger.debug("++ showFullScreenAdImg");
		
		// The path is null when the address is not cached; the HTML5 branch does not use it.
		String path = (String) imgCache.get(fullScreenAdData.getBuffer().toString());
		InputStream input = null;
		OutputStream out = null;
		try {
			// Images decode on a background task, and the matching callback then puts the result
			// into the view.
			if (AdModel.EAdJPG == mAdModel) {
				BackgroundExecutor.execute(new LoadBitmapTask(this, path),
						new ShowBitmapCallback(this, view, adCallback));
			} else if (AdModel.EAdPNG == mAdModel) {
				BackgroundExecutor.execute(new LoadGifBitmapTask(this, path),
						new ShowPngCallback(this, view, adCallback));
			} else if (AdModel.EAdGIF == mAdModel) {
				BackgroundExecutor.execute(new LoadGifMaterialTask(this, path),
						new ShowGifCallback(this, view, adCallback));
			} else if (AdModel.EAdHTML5 == mAdModel || AdModel.EAdIHTML5 == mAdModel) {
	            // These models expect an AdWebView; a mismatched view throws ClassCastException,
	            // which the catch prints.
	            AdWebView awv = (AdWebView)view;
		        String url = fullScreenAdData.getBuffer().toString();
		        // Parameters are appended only to a non-empty URL. For example, "page" becomes
		        // "page?1=1&sensor=1&display=android", while "page?a=b" becomes
		        // "page?a=b&sensor=1&display=android".
		        if (url.length() > 0) {
		        	if (url.indexOf("?") == -1)
		        		url += "?1=1";
		        	url += "&sensor=1&display=android";
		        }
	            awv.loadUrl(url, adCallback);	        	
			} else {
				// An unknown model is reported through failure message 18.
				sendMessage(18,
						"Invalidate mAdModel");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeStream(input);
			Utils.closeStream(out);
		}
		
		logger.debug("-- showFullScreenAdImg");
	}
	
	
	
	public final void setFinishListener(
			AdFullScreenFinishListener finishListener) {
		this.finishListener = finishListener;
	}
	
	
	
	/**
	 * Starts the full screen ad activity if an ad is ready, else runs the finish tasks.
	 */
	public final void showFullScreenAd(Object arg) {
		
		if (logger != null) logger.debug(Utils.concatString("++ showFullScreenAd arg =" , (arg==null?"":arg)));
	
		// A fresh key is made for every call, so concurrent calls keep separate arguments. The key
		// travels as the "ArgName" extra or goes straight to launchAdTask.
		String argName = UUID.randomUUID().toString();
		if (arg != null)
			pendingArgs.put(argName, arg);

		try {
			// With no usable ad (none, already done or an empty address), no activity opens and
			// the finish path runs at once.
			if (fullScreenAdData == null || fullScreenAdData.isDone() || (fullScreenAdData.getBuffer().toString().length() <= 0)) {
				launchAdTask(mContext, argName);
				
			} else {
				if (mAdModel == AdModel.EAdHTML5 || mAdModel == AdModel.EAdIHTML5) {
					Intent activity = new Intent();
					// NEW_TASK is required by Android when starting an activity from a context
					// that may not be an Activity.
					activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.putExtra("ArgName", argName);
					activity.putExtra("mAdType", mAdType.toString());
					activity.setClass(mContext, FullScreenAdActivity.class);
					mContext.startActivity(activity);
				} else {
					Intent activity = new Intent();
					activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.putExtra("ArgName", argName);
					activity.putExtra("mAdType", mAdType.toString());
					activity.setClass(mContext, FullScreenAdActivity.class);
					mContext.startActivity(activity);
				}
			}
		} catch (Exception e) {
			String errMsg = Utils.concatString(
					"Exceptions in onReceiveFullScreenAd, err = ", e.toString());
			// Message 18 also moves the receive loop to refresh after 30 seconds.
			sendMessage(18, errMsg);
			logger.debug(errMsg);
			Log.e("SdkError", errMsg);
		}
		
		if (logger != null) logger.debug(Utils.concatString("-- showFullScreenAd arg =" , (arg==null?"":arg)));
	}
	

	public final void setAutoRefresh(final boolean autoRefresh)
	{
		this.autoRefresh = autoRefresh;
		
		// Storing the flag before start lets the receive loop see the new setting.
		this.start();
	}
	

	public final void onFullScreenAdEnded() {
		logger.debug("++ onFullScreenAdEnded");
		// The receive loop then sends the ended track, marks the ad done and requests a refresh.
		setRecvAdStatus(RecvAdStatus.ESendFullScreenEndedTrack);
		logger.debug("-- onFullScreenAdEnded");
	}

	public final void onClickCloseButton() {
		logger.debug("++ onClickCloseButton");
		setClkTrackStatus(ClkTrackStatus.ESendFullScreenCloseTrack);
		logger.debug("-- onClickCloseButton");
	}
	
	public final int getRefTime() {
		int refreshSeconds = 0;
		try {
			// Returns 0 when mRefTime is empty or not a number.
			refreshSeconds = Integer.valueOf(mRefTime.toString());
		} catch (Exception e) {
		}

		return refreshSeconds;
	}
	
	@Override
	public final boolean handleMessage(
			Message message) {
		switch (message.what) {
		// After the failure work this case has no break, so it falls through to case 3 and also
		// enters ERefreshAd.
		case 18:
			// failed to receive an ad: notify, then refresh after a longer delay
			if (mAdListener != null)
				try {
					mAdListener.onFailedToReceiveFullScreenAd();
				} catch(Exception e) {
					logger.debug(e.toString());
				}
			mHasAd = false;
			refreshDelay = 30;
		case 3:
			setRecvAdStatus(RecvAdStatus.ERefreshAd);	
			break;

		case 17:
			if (mAdListener != null)
				try {
					mAdListener.onDisplayFullScreenAd();
				} catch(Exception e) {
					logger.debug(e.toString());
				}
			// The started-track chain begins only on the first display of each received ad; later
			// 17 messages only notify.
			if (!startedTrackSent)
				setRecvAdStatus(RecvAdStatus.ESendFullScreenStartedTrack);
			startedTrackSent = true;
			break;
		case 19:
			if (mAdListener != null)
				try {
					mAdListener.onReceiveFullScreenAd();
				} catch(Exception e) {
					logger.debug(e.toString());
				}
			break;
		default:
			break;
		}

		// Removes queued messages with the same code, so repeats already waiting are dropped after
		// one is handled.
		if (message != null)
			mMsgHandler.removeMessages(message.what);
		
		return true;
	}

	@Override
	public final void onClickBackground() {
		logger.debug("++ onClickFullScreenAd");
		logger.debug("++ open " + mAdClickUrl + " with browser");
		AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
		logger.debug("-- open browser");
		// The click track is queued after the browser opens, and the click loop sends it.
		setClkTrackStatus(ClkTrackStatus.ESendFullScreenClkTrack);
		logger.debug("-- onClickFullScreenAd");
		
	}

	@Override
	public final void onHtmlPageLoaded() {
		// For HTML ads, a finished page load counts as displayed.
		sendMessage(17,
				"Displayd FullScreen Ad");
	}

	@Override
	public final void onSendActevt(final String type) {
		// The action report runs in the background with no completion callback.
		BackgroundExecutor.execute(new SendActionSimpleTask(this, type), null);
	}

	@Override
	public final void onTouchEvent(final View view) {
		try {
			// Any touch on the ad is handled as a background click; errors are only logged.
			this.onClickBackground();
		} catch (Exception e) {
			final String errMsg = ("Failed to FullScreenAdActivity.onTouchEvent, err = " + e
					.toString());
			logger.debug(errMsg);
		} 		
	}

	@Override
	protected final String readFcParams() {
		// Uses this controller's own file name, the same one writeFcParams writes.
		return readFcParams("ixrilixFSFC.fc");
	}

	@Override
	public final void runClkTrackJob(
			ClkTrackThread clkTrackJob) {
		// Polls every 50 ms while neither mStop nor the job's running flag is set.
		while (!mStop && !clkTrackJob.running) {

			switch (mClickStatus) {
			case ESendFullScreenClkTrack:
				logger.debug("++ onSendFullScreenClkTrack");
				// Each tracking state resets to EIdle first, so a pass handles it once; the
				// finally block then picks the next state whatever the send result.
				setClkTrackStatus(ClkTrackStatus.EIdle);
				try {
					// The report URL is the base URL, then the event code ("1" here), then
					// ",0,0,0", then the ma parameters.
					String url = Utils.concatString(mReportBaseUrl.toString(), "1", ",0,0,0", setupMaParams());
					mHttpEngine.sendRequest(url);
					logger.debug(Utils.concatString("send ClkTrack to ", url));
				} catch (Exception e) {
					String errMsg = Utils.concatString(
							"Exceptions in onSendFullScreenClkTrack, err = ", e.toString());
					logger.debug(errMsg);
					Log.e("SdkError", errMsg);
				} finally {
					setClkTrackStatus(ClkTrackStatus.ESendFullScreenClkThdTrack);
					logger.debug("-- onSendFullScreenClkTrack");
				}
				break;
			case ESendFullScreenClkThdTrack: {
				setClkTrackStatus(ClkTrackStatus.EIdle);
				// Sends one third-party URL per pass, taken from the end of the list, and stays in
				// this state. With 3 URLs, three passes send them; the fourth finds 0 and leaves
				// the state EIdle.
				final int thdClkTrackCount = mThdClkTrackList.size();
				logger.debug(Utils.concatString("++ onSendFullScreenThdClkTrack, Size of list is ", thdClkTrackCount));
				if (thdClkTrackCount > 0)
					try {
						final String url = (String) mThdClkTrackList
								.get(thdClkTrackCount - 1);
						mThdClkTrackList.removeLast();
						mHttpEngine.sendRequest(url);
						logger.debug(Utils.concatString("send FullScreenThdClkTrack to ", url));
					} catch (Exception e) {
						String errMsg = Utils.concatString("Failed to onSendFullScreenThdClkTrack, err = ", e.toString());
						logger.debug(errMsg);
						Log.e("SdkError", errMsg);
					} finally {
						setClkTrackStatus(ClkTrackStatus.ESendFullScreenClkThdTrack);
						logger.debug("-- onSendFullScreenThdClkTrack");
					}
			}
				break;

			case ESendFullScreenCloseTrack:
				logger.debug("++ onSendFullScreenCloseTrack");
				setClkTrackStatus(ClkTrackStatus.EIdle);
				try {
					// Close events use code "211".
					String url = Utils.concatString(mReportBaseUrl.toString(), "211", ",0,0,0", setupMaParams());
					mHttpEngine.sendRequest(url);
					logger.debug(Utils.concatString(
							"send BtnClkTrack to ", url));
				} catch (Exception e) {
					String errMsg = Utils.concatString(
							"Exceptions in onSendFullScreenCloseTrack, err = ", e.toString());
					logger.debug(errMsg);
					Log.e("SdkError", errMsg);
				} finally {
					setClkTrackStatus(ClkTrackStatus.ESendBtnThdClkTrack);
					logger.debug("-- onSendFullScreenCloseTrack");
				}
				// Closing ends the current ad, and message 3 sends the receive loop to refresh.
				if (fullScreenAdData != null)
					fullScreenAdData.markDone();
				sendMessage(3, "RefreshAd");
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public final void runRecvAdThreadJob(RecvAdThread recvAdThreadJob) {
		// Polls every 50 ms and does the work of the current mRunState.
		while (!mStop && !recvAdThreadJob.running) {
			InputStream input = null;
			switch (mRunState) {
			case EReceiveAd: {
				logger.debug("++ onReceiveFullScreenAd");
				// While an unfinished ad with an address exists, this state does nothing, so no
				// new request is made until the ad is marked done.
				if (fullScreenAdData == null
						|| fullScreenAdData.isDone()
						|| (fullScreenAdData.getBuffer()
								.length() <= 0)) {
					setRecvAdStatus(RecvAdStatus.EIdle);
					try {
						// In debug mode the request goes to the debug server, and only when a
						// config string was built.
						if (AdManager.getDebugMode()) {
							String config = setupAdserverUrlFromConfig();
							if (config != null) {
								logger.debug(Utils.concatString("AdserverUrl:", config));
								input = mHttpEngine.requestAd(AdConfig.debugAdserverUrl,
										config);
							}
						} else {
							String url = setupAdserverUrl();
							logger.debug(Utils.concatString("AdserverUrl:", url));
							input = mHttpEngine.requestAd("http://adserver.example/a.htm",
									url);
						}
						readAdserverInfo(input);
						// A new buffer is made only for a non-empty address; otherwise the
						// previous one stays.
						if (mImgAddr.length() > 0) {
							fullScreenAdData = new TextBuffer(this);
							fullScreenAdData.setBuffer(mImgAddr);
						}

						// Unsupported models throw and are reported below as failure 18. HTML5
						// needs no download and reports received at once. Image models reload the
						// cache list and then move to EGetImgMaterial.
						if (AdModel.EAdJPG != mAdModel
								&& AdModel.EAdPNG != mAdModel
								&& AdModel.EAdGIF != mAdModel) {
							if (AdModel.EAdHTML5 != mAdModel
									&& AdModel.EAdIHTML5 != mAdModel) {
								throw new XmlPullParserException(
										"Invalidate mAdModel，可能因为不在广告定向区域，所以FullScreen广告位上现在没有可供展示的广告");
							}
							sendMessage(19,
									mImgAddr.toString());
						} else {
							logger.debug("loadLocalFullScreenImgList");
							int len;
							char[] buffer;
							FileInputStream fis = null;
							InputStreamReader isr = null;
							try {
								String f;
								// The file's byte length sets the buffer size. A missing file
								// throws before clear, leaving imgCache as it was.
								len = (int) mContext
										.getFileStreamPath(
												"ixrilixFSImgs.fc")
										.length();
								buffer = new char[len];
								fis = mContext.openFileInput("ixrilixFSImgs.fc");
								isr = new InputStreamReader(fis);
								isr.read(buffer);
								f = new String(buffer);
								imgCache.clear();
								String all[] = f.split("\n");
								for (String one : all) {
									// A line without "|||" gives index -1, so substring throws and
									// loading stops; entries added before that line are kept.
									int index = one.indexOf("|||");
									String url = one
											.substring(0, index);
									String path = one.substring(index + 3);
									File img = new File(path);
									// Entries are kept only if the file still exists and its name
									// is not judged timed out.
									if (img.exists()
											&& !Utils
													.isCachedFileTimeout(img
															.getName())) {
										imgCache.put(url, path);
									}
								}
							} catch (Exception e) {
								logger.debug(Utils.concatString("Exceptions in loadLocalFullScreenImgList , err = ",
										e.toString()));
							} finally {
								try {
									if (isr != null) {
										isr.close();
									}
									if (fis != null) {
										fis.close();
									}
									// Runs in finally, so unlisted files are pruned even when
									// loading failed.
									deleteUnusedImgs();
								} catch (IOException e) {
									logger.debug(Utils.concatString(
											"Exceptions in loadLocalBannerImgList , err = ",
											e.toString()));
								}
							}
							setRecvAdStatus(RecvAdStatus.EGetImgMaterial);
						}
						// Fills the lists that the third-party states use up one URL per pass.
						Utils.splitTrackUrl(mThdClkTrack
								.toString(), mThdClkTrackList);
						Utils.splitTrackUrl(mThdImpTrack
								.toString(), mThdImpTrackList);
						// A successful receive restores the 1-second refresh and allows one
						// started track for the new ad.
						refreshDelay = 1;
						startedTrackSent = false;
					} catch (Exception e) {
						String errMsg = Utils.concatString(
								"Exceptions in onReceiveFullScreenAd, err = ", e.toString());
						sendMessage(18, errMsg);
						logger.debug(errMsg);
						Log.e("SdkError", errMsg);
					} finally {
						mHttpEngine.closeStream(input);
						logger.debug("-- onReceiveFullScreenAd");
					}
				}
			}
				break;
			case EGetImgMaterial:
				downloadFullScreenImg();
				break;

			case ERefreshAd:
				
				final boolean refresh = this.autoRefresh;
				if (!refresh)
				{
					this.stop();
				}
				logger.debug("++ onRefreshAd");
				try
				{
					// Sleeps refreshDelay seconds, for example 1000 ms after a success or 30000 ms
					// after a failure. The finally block then always returns to EReceiveAd.
					Thread.sleep(this.refreshDelay * 1000);
				} catch (InterruptedException localInterruptedException) {
				} finally {
					this.setRecvAdStatus(RecvAdStatus.EReceiveAd);
				} 
				logger.debug("-- onRefreshAd");
				break;
				

			case ESendFullScreenStartedTrack:
				logger.debug("++ onSendFullScreenStartedTrack");
				try {
					// Code "210" marks the ad as started. The chain then continues to the
					// impression (code "2") and the third-party impressions.
					String url = Utils.concatString(mReportBaseUrl.toString(),
							"210", ",0,0,0", setupMaParams());
					mHttpEngine.sendRequest(url);
					logger.debug(Utils.concatString("send FullScreenStartedTrack to ",
							url));
				} catch (Exception e) {
					String errMsg = Utils
							.concatString(
									"Exceptions in onSendFullScreenStartedTrack, err = ",
									e.toString());
					logger.debug(errMsg);
					Log.e("SdkError", errMsg);
				} finally {
					setRecvAdStatus(RecvAdStatus.ESendFullScreenImpTrack);
					logger.debug("-- onSendFullScreenStartedTrack");
				}
				break;
			case ESendFullScreenImpTrack:
				logger.debug("++ onSendFullScreenImpTrack");
				try {
					String url = Utils.concatString(mReportBaseUrl.toString(), "2", ",0,0,0", setupMaParams());
					mHttpEngine.sendRequest(url);
					logger.debug(Utils.concatString("send FullScreenImpTrack to ", url));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenImpTrack, err = ", e.toString());
					logger.debug(errMsg);
					Log.e("SdkError", errMsg);
				} finally {
					setRecvAdStatus(RecvAdStatus.ESendFullScreenThdImpTrack);
					logger.debug("-- onSendFullScreenImpTrack");
				}
				break;
			case ESendFullScreenThdImpTrack: {
				// Works like the third-party click state, one URL per pass until the list is
				// empty.
				setRecvAdStatus(RecvAdStatus.EIdle);
				final int thdImpTrackCount = mThdImpTrackList.size();
				logger.debug(Utils.concatString("++ onSendFullScreenThdImpTrack, Size of list is ", thdImpTrackCount));
				if (thdImpTrackCount > 0)
					try {
						final String url = (String) mThdImpTrackList
								.get(thdImpTrackCount - 1);
						mThdImpTrackList.removeLast();
						mHttpEngine.sendRequest(url);
						logger.debug(Utils.concatString("send FullScreenThdImpTrack to ", url));
					} catch (Exception e) {
						String errMsg = Utils.concatString("Failed to onSendFullScreenThdImpTrack, err = ", e.toString());
						logger.debug(errMsg);
						Log.e("SdkError", errMsg);
					} finally {
						setRecvAdStatus(RecvAdStatus.ESendFullScreenThdImpTrack);
					}
				logger.debug("-- onSendFullScreenThdImpTrack");
			}
				break;
			case ESendFullScreenEndedTrack:
				logger.debug("++ onSendFullScreenEndedTrack");
				setRecvAdStatus(RecvAdStatus.EIdle);
				try {
					// Code "212" marks the ad as ended. The ad is then marked done, and message 3
					// moves the loop to ERefreshAd.
					String url = Utils.concatString(mReportBaseUrl.toString(), "212", ",0,0,0", setupMaParams());
					mHttpEngine.sendRequest(url);
					logger.debug(Utils.concatString("send FullScreenEndedTrack to ", url));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenEndedTrack, err = ", e.toString());
					logger.debug(errMsg);
					Log.e("SdkError", errMsg);
				} finally {
					logger.debug("-- onSendFullScreenEndedTrack");
				}
				if (fullScreenAdData != null)
					fullScreenAdData.markDone();
				sendMessage(3, "RefreshAd");
				break;

			default:
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected final void setupAdspaceId() {
		// Clears the buffer first so the id is replaced, not appended.
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getFullScreenAdspaceId());
	}

	@Override
	protected final void writeFcParams(final String params) {
		// Writes to the same file that readFcParams reads.
		writeFcParams(params, "ixrilixFSFC.fc");
	}

}
