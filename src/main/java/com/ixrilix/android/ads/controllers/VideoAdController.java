/*
 * Runs the video ad cycle on two polling loops and a message handler. The receive loop requests an
 * ad and stores its video address in videoCache. It then reloads the saved address-to-file map,
 * starts a download when no local copy exists and the network check passes, and splits the
 * tracking strings into lists. playVideo starts AdVideoPlayerActivity with the local file or the
 * remote address. Player callbacks post handler messages or set the receive and click statuses,
 * and the two loops turn those statuses into report requests, one list entry per pass. A single
 * shared instance exists only after getInstance(Context) has run.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdVideoFinishListener;
import com.ixrilix.android.ads.BackgroundExecutor;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public final class VideoAdController extends BaseController
{
	/**
	 * Message what codes posted through sendMessage and dispatched in handleMessage; refresh
	 * requests use the bare code 3 rather than a named constant.
	 */
	private static final int CACHE_VIDEO = 6;

	private static final int VIDEO_ENDED = 16;

	private static final int PLAY_VIDEO = 7;
	
	private static final int RECEIVE_VIDEO = 20;
	
	private static final int FAILED_PLAY_VIDEO = 8;
	
	private static final int VIDEO_PLAY_ENDED = 9;
	
	/**
	 * Set by the first getInstance(Context) call; the no-argument getInstance returns null until
	 * then.
	 */
	private static VideoAdController instance = null;

	/**
	 * Seconds the ERefreshAd state sleeps before requesting again: set back to 1 after a video is
	 * received and raised to 30 after a request that yielded no video or threw.
	 */
	private int refreshIntervalSeconds = 1;
    /**
     * Holds the current video address; once marked done, playVideo ignores it and the receive loop
     * is free to request a new ad.
     */
    private TextBufferHolder videoCache;
    /**
     * Third-party tracking URLs split from the ad response; each list is drained from its end, one
     * URL per loop pass, so URLs go out in reverse order.
     */
    private LinkedList videoStartedTracks = new LinkedList();
    private LinkedList videoEndedTracks = new LinkedList();
    private LinkedList videoClosedTracks = new LinkedList();
    /**
     * Maps a remote video address to the absolute path of its downloaded file; it is loaded from
     * and saved to the video list file, and files in the video directory not among its values are
     * deleted.
     */
    private HashMap localVideoMap = new HashMap();
    /**
     * Caller arguments from playVideo keyed by a random UUID; the key travels to the player as
     * "ArgName" and is handed back to resumePendingVideo.
     */
    private HashMap pendingArgs = new HashMap();
    /**
     * When false, the ERefreshAd state calls stop() before sleeping; startManual(true) leaves that
     * call out.
     */
    private boolean manualMode = false;
    
    AdVideoFinishListener videoFinishListener;
    
	
    private VideoAdController(Context context) 
    {
    	super(context);
    }

	public static VideoAdController getInstance() {
		
		return instance;
	}
	
	public static VideoAdController getInstance(Context context) {
		
		if (instance == null) {
			
			instance = new VideoAdController(context);
		}
		
		return instance;
	}

	/**
	 * Deletes every file in the video directory whose absolute path is not a value in
	 * localVideoMap, so the map must be loaded first or valid copies are lost; with only
	 * /dir/a.mp4 mapped, /dir/b.mp4 is deleted.
	 */
	private void deleteStaleVideoFiles() 
	{
		File files;
		File[] fileList;
		File file;
		
		files = new File(AdConfig.videoDir);
		if (files.exists()) 
		{
			fileList = files.listFiles();
			for (int i = 0, len = fileList.length; i < len; i++) {
				
				file = fileList[i];
				if (localVideoMap.containsValue(file.getAbsolutePath()) == false) {
					
					file.delete();
				}
			}
		}
	}

	
	/**
	 * Takes the argument stored under argName (null when absent) out of pendingArgs even when no
	 * listener is set. With a listener, it runs PauseTask and FinishedNotifier through
	 * BackgroundExecutor with that argument.
	 */
	public final void resumePendingVideo(Context context, String argName) {
		
		Object arg = null;
		if (pendingArgs.containsKey(argName)) {
			
			arg = pendingArgs.get(argName);
			pendingArgs.remove(argName);
		}

		if (videoFinishListener == null) return;
		
	    BackgroundExecutor.execute(new PauseTask(this), new FinishedNotifier(this, context, arg));
	}
	
	public final void setVideoFinishListener(AdVideoFinishListener videoFinishListener) {
		
		this.videoFinishListener = videoFinishListener;
	}
	
	/**
	 * Plays only when videoCache holds a non-empty address that is not done. It uses the mapped
	 * local file if that file still exists and the remote address otherwise. With nothing playable
	 * it resumes at once, so the caller still gets its finish callback without a player starting.
	 */
	public final void playVideo(Object arg) {
		
		String url = "";
		String argName;
		if ((videoCache != null) &&
    	   (videoCache.getBuffer().length() > 0) &&
    	    		 (videoCache.isDone() == false)) {
			
			String mediaUrl = videoCache.getBuffer().toString();
			if(localVideoMap.containsKey(mediaUrl)) {
				
				url = (String)localVideoMap.get(mediaUrl);
				
				if (new File(url).exists() == false) {
					
					url = videoCache.getBuffer().toString();
				}
			} else {

				url = videoCache.getBuffer().toString();
			}
		}

		// A new key is made on each call, but the argument is stored only when non-null, so a null
		// argument resumes with null.
		argName = UUID.randomUUID().toString();
		if (arg != null) {
			
			pendingArgs.put(argName, arg);
		}

		if (url == null || url.length() == 0) {

			resumePendingVideo(mContext, argName);
		} else {
			
			mRefreshAd = true;			
			mHasAd = true;
			Intent intent = new Intent();
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ADUrl", url);
			intent.putExtra("ArgName", argName);
			intent.setClass(mContext, AdVideoPlayerActivity.class);
			mContext.startActivity(intent);
		}		
	}

    /**
     * Sets whether the receive loop keeps refreshing after each cycle, then calls start().
     */
    public final void startManual(boolean manual)
    {
    	manualMode = manual;
    	start();
    }

    /**
     * Notifies the listener through the handler and moves the receive loop to the start reports:
     * the built report first, then each third-party start URL.
     */
    public final void onVideoDisplayed()
    {
    	logger.debug(Utils.concatString("++ onDisplayAd, mAdModel = ", mAdModel));
    	
    	sendMessage(PLAY_VIDEO, "PlayVideo");
    	
    	setRecvAdStatus(RecvAdStatus.ESendVideoStartedImpTrack);
    	
    	logger.debug("-- onDisplayAd");
    }        
    
    public final void onVideoPlayFailed()
    {
    	sendMessage(FAILED_PLAY_VIDEO, "FailedToPlayVideo");
    }

    public final void onVideoPlayEnded()
    {
    	// Routed through the handler, which then moves the receive loop to the end reports.
    	sendMessage(VIDEO_PLAY_ENDED, "VideoPlayEnded");
    }
    
    /**
     * Starts the click loop's close chain: close report, third-party close URLs, then a refresh
     * once that list is empty.
     */
    public final void onVideoClosed()
    {
    	logger.debug("++ onClosedVideo");
    	
    	setClkTrackStatus(ClkTrackStatus.ESendVideoCloseClkTrack);
    	
    	logger.debug("-- onClosedVideo");
    }

    /**
     * Opens the click URL in the browser, then queues the third-party click URLs for the click
     * loop.
     */
    public final void onVideoClicked()
    {
    	logger.debug("++ onVideoClick");
				
		logger.debug(Utils.concatString("++ open ", mAdClickUrl, " with browser"));

		AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
		
		logger.debug("-- open browser");
					
		setClkTrackStatus(ClkTrackStatus.ESendVideoThdClkTrack);
				
		logger.debug("-- onVideoClick");
    }
        
	/**
	 * Runs on the handler thread; listener callbacks are wrapped in try blocks so a throwing
	 * listener is only logged and the state changes after it still happen.
	 */
	@Override
	public final boolean handleMessage(Message msg) 
	{
		FileOutputStream saveLocalVideoList;
		OutputStreamWriter videoListWriter;
		switch (msg.what) 
		{
		case RECEIVE_VIDEO:
	        if (mAdListener != null) {
	            try {
	            	
	            	mAdListener.onReceiveVideoAd();
	                
	            } catch(Exception e) {
	            	
	            	logger.debug(e.toString());
	            }
	        }
	        break;
	        
	    case PLAY_VIDEO:
	        if (mAdListener != null) {
	            try {
	            	
	            	mAdListener.onPlayVideoAd();
	                
	            } catch(Exception e) {
	            	
	            	logger.debug(e.toString());
	            }
	        }
	        break;
	        
	    case VIDEO_PLAY_ENDED:
	    	setRecvAdStatus(RecvAdStatus.ESendVideoEndedImpTrack);
	        break;
	        
	    // Clears mHasAd and marks videoCache done so playVideo skips this address and the receive
	    // loop may fetch again, then schedules a refresh.
	    case FAILED_PLAY_VIDEO:
	        if (mAdListener != null) {
	            try {
	            	mAdListener.onFailedToPlayVideoAd();
	                
	            } catch(Exception e) {
	            	
	            	logger.debug(e.toString());
	            }
	        }
	        mHasAd = false;
	        videoCache.markDone();
			setRecvAdStatus(RecvAdStatus.ERefreshAd);
	        break;
		// Posted when the response had no video address or the request threw; the listener hears
		// of the failed receive and the next refresh waits 30 seconds.
		case VIDEO_ENDED:
	        if (mAdListener != null) {
	            try {
	            	mAdListener.onFailedToReceiveVideoAd();
	                
	            } catch(Exception e) {
	            	
	            	logger.debug(e.toString());
	            }
	        }
	        refreshIntervalSeconds = 30;
			setRecvAdStatus(RecvAdStatus.ERefreshAd);
	        break;
		case 3:
			setRecvAdStatus(RecvAdStatus.ERefreshAd);
			break;
		case CACHE_VIDEO:
			// msg.obj is a {remote address, local path} pair. A new address is added and the whole
			// map is rewritten as one line per entry, address|||path. An address already present
			// leaves the file untouched.
			String videoProperties[] = (String[])msg.obj;
			if(!localVideoMap.containsKey(videoProperties[0])) {
				localVideoMap.put(videoProperties[0], videoProperties[1]);
				
				logger.debug("saveLocalVideoList");
				videoListWriter= null;
				saveLocalVideoList= null;
				try {
					// Mode 0 is Context.MODE_PRIVATE, which replaces the file's previous contents.
					saveLocalVideoList = mContext.openFileOutput("ixrilixVideos.fc", 0);
					videoListWriter = new OutputStreamWriter(saveLocalVideoList);
				    for(Iterator mediaUrlsIter = localVideoMap.keySet().iterator(); mediaUrlsIter.hasNext();){
				    	
				    	Object mediaUrl = mediaUrlsIter.next();
				    	videoListWriter.write((String)mediaUrl);
		            	videoListWriter.write("|||");
		            	videoListWriter.write((String)localVideoMap.get(mediaUrl));
		            	videoListWriter.write("\n");
				    }
					videoListWriter.flush();
					
				} catch (Exception e) {
					logger.debug(Utils.concatString("Exceptions in saveLocalVideoList, err = ", e.toString()));
				} finally {
					try {
						if(videoListWriter != null)videoListWriter.close();
						if(saveLocalVideoList != null)saveLocalVideoList.close();
					} catch (IOException e) {}
				}
			}
			break;
		}

		// Drops any further queued messages with the same code, so repeated posts of one event
		// collapse into the one just handled.
		if (msg != null) mMsgHandler.removeMessages(msg.what);
		
		return true;
	}  
    
    @Override
    protected final String readFcParams()
    {
    	return readFcParams("ixrilixVideoFC.fc");
    }

    @Override
    protected final void resetAdserverInfo()
    {
    	super.resetAdserverInfo();
    	videoStartedTracks.clear();
    	videoEndedTracks.clear();
    }

 	@Override
 	public final void runClkTrackJob(ClkTrackThread clkTrackThread)
	{
		String thirdClkUrl;
		// Polls mClickStatus every 50 ms. Each state first sets EIdle so it runs once per trigger,
		// and its finally block chooses the next state whether or not the send failed.
		while((mStop == false) && (clkTrackThread.running == false)) 
		{
			
			switch (mClickStatus)
			{
			// Sends the last remaining third-party click URL and re-enters this state so the next
			// pass sends the next one. With three URLs this takes three sending passes; a pass
			// that finds the list empty leaves the status EIdle.
			case ESendVideoThdClkTrack:
				setClkTrackStatus(ClkTrackStatus.EIdle);
				int thirdPartClickNum = mThdClkTrackList.size();
				
				logger.debug(Utils.concatString("++ onSendVideoThdClkTrack, Size of list is ", thirdPartClickNum));
				if (thirdPartClickNum > 0) 
				{
					try
					{
						thirdClkUrl = (String)mThdClkTrackList.get(thirdPartClickNum - 1);
						mThdClkTrackList.removeLast();
						mHttpEngine.sendRequest(thirdClkUrl);
						
						logger.debug(Utils.concatString("send VideoThdClkTrack to ", thirdClkUrl));
					} catch (Exception ex) {
						
						thirdClkUrl = Utils.concatString("Failed to onSendVideoThdClkTrack, err = ", ex.toString());
						logger.debug(thirdClkUrl);
						
						Log.e("IxriLixError", thirdClkUrl);
					} finally {
						
						setClkTrackStatus(ClkTrackStatus.ESendVideoThdClkTrack);
						
						logger.debug("-- onSendVideoThdClkTrack");
					}
				}
				break;
			case ESendVideoCloseClkTrack:
				logger.debug("++ onSendVideoCloseClkTrack");
				setClkTrackStatus(ClkTrackStatus.EIdle);
				try
				{
					// The close report is built from the report base URL, a fixed code, ",0,0,0"
					// and setupMaParams().
					thirdClkUrl = Utils.concatString(mReportBaseUrl.toString(), "209", ",0,0,0", 
							                         setupMaParams());
					mHttpEngine.sendRequest(thirdClkUrl);
					logger.debug(Utils.concatString("send VideoCloseClkTrack to ", thirdClkUrl));
				} catch (Exception ex) {
					
					thirdClkUrl = Utils.concatString("Exceptions in onSendVideoCloseClkTrack, err = ", ex.toString());
					logger.debug(thirdClkUrl);
					
					Log.e("IxriLixError", thirdClkUrl);
				} finally {
					
					setClkTrackStatus(ClkTrackStatus.ESendVideoCloseThdClkTrack);
					
					logger.debug("-- onSendVideoCloseClkTrack");
				}
				break;
			case ESendVideoCloseThdClkTrack:
				setClkTrackStatus(ClkTrackStatus.EIdle);
				// Same one-per-pass drain. With one URL, the first pass sends it and the second
				// finds the list empty, posts message 3 to refresh and marks videoCache done.
				int videoClosed = videoClosedTracks.size();
				logger.debug(Utils.concatString("++ onSendVideoCloseThdClkTrack, Size of list is ", videoClosed));
				if (videoClosed > 0) 
				{
					try
					{
						thirdClkUrl = (String)videoClosedTracks.get(videoClosed - 1);
						videoClosedTracks.removeLast();
						mHttpEngine.sendRequest(thirdClkUrl);
						logger.debug(Utils.concatString("send VideoCloseThdClkTrack to ", thirdClkUrl));
					} catch (Exception ex) {
						
						thirdClkUrl = Utils.concatString("Failed to SendVideoCloseThdClkTrack, err = ", ex.toString());
						logger.debug(thirdClkUrl);
						Log.e("IxriLixError", thirdClkUrl);
					} finally {
						
						setClkTrackStatus(ClkTrackStatus.ESendVideoCloseThdClkTrack);
						logger.debug("-- onSendVideoCloseThdClkTrack");
					}
				} else sendMessage(3, "RefreshAd");
				
				if(videoClosed == 0) videoCache.markDone();
				break;
			default:
				break;
			}
			
			try { Thread.sleep(50L); } catch (InterruptedException ex) { }			
		}
	}
 	
 	@Override
 	public final void runRecvAdThreadJob(RecvAdThread recvAdThread)
 	{
 		String videoTrail;
 		String imgMaterialUrl;
 		InputStream is = null;
 		FileInputStream cachedVideoList;
 		InputStreamReader cachedVideoReader;
 		String videoListContent = null;
 		// Polls mRunState every 50 ms: EReceiveAd requests, ERefreshAd waits, and the remaining
 		// states send the start and end reports in order.
 		while((mStop == false) && (recvAdThread.running == false))
 		{
 			switch (mRunState)
 			{
 			case EReceiveAd:
 				// While a received address is still waiting to play (non-empty and not done), the
 				// state is left unchanged, so the loop idles here without a new request.
 				if (videoCache != null && videoCache.isDone() == false &&
 	            	videoCache.getBuffer().length()>0) break;
 					logger.debug("++ onReceiveAd");
 	 				
 					setRecvAdStatus(RecvAdStatus.EIdle);
 	 			is = null;
 	 			try 
 	 			{
 		            // In debug mode the query is built from config and sent to
 		            // AdConfig.debugAdserverUrl; a null query leaves is null when it reaches
 		            // readAdserverInfo.
 		            if (AdManager.getDebugMode()) 
 		            {
 		            	imgMaterialUrl = setupAdserverUrlFromConfig();
 		            	if (imgMaterialUrl != null) 
 		            	{
 		            		logger.debug(Utils.concatString("AdserverUrl:", imgMaterialUrl));
 		            		mAdspaceId.toString();
 		            		is = mHttpEngine.requestAd(AdConfig.debugAdserverUrl, imgMaterialUrl);
 		                }
 		                else
 		                {
 		                	is = null;
 		                }
 		            } 
 		            else 
 		            {
 		            	imgMaterialUrl = setupAdserverUrl();
 		            	logger.debug(Utils.concatString("AdserverUrl:", imgMaterialUrl));
 		            	mAdspaceId.toString();
 		            	is = mHttpEngine.requestAd("http://adserver.example/a.htm", imgMaterialUrl);
 		            }

 				    // readAdserverInfo fills mVideoAddr and the tracking strings; an empty
 				    // mVideoAddr posts VIDEO_ENDED and schedules a refresh.
 				    readAdserverInfo(is);
 				    if(mVideoAddr.length() > 0){

 				    	videoCache = new TextBufferHolder(this);
 				    	videoCache.setBuffer(mVideoAddr);
 				    		
 				    	logger.debug("loadLocalVideoList");
 				    	cachedVideoReader= null;
 				    	cachedVideoList = null;
 				    	try {
 				    		// The buffer is sized to the file's length and filled by a single
 				    		// read. Each line is split at "|||" into address and path, and an
 				    		// entry is kept only when its file exists and
 				    		// Utils.isCachedFileTimeout reports no timeout. An exception ends
 				    		// parsing early and is only logged.
 				    		char[] buffer = new char[(int)mContext.getFileStreamPath("ixrilixVideos.fc").length()]; 
 		            		cachedVideoList = mContext.openFileInput("ixrilixVideos.fc");
 		            		cachedVideoReader = new InputStreamReader(cachedVideoList);
 		            		cachedVideoReader.read(buffer);
 		            		videoListContent = new String(buffer);
 			 				localVideoMap.clear();
 			 				String kvSplitter = "|||";
 			 				for(String kv : videoListContent.split("\n")) {
 			 				    int kvPairPos = kv.indexOf(kvSplitter);
 			 				    String key = kv.substring(0, kvPairPos);
 			 				    String value = kv.substring(kvPairPos + kvSplitter.length());
 			 				    File file= new File(value);
 			 				    if(file.exists() == true &&
 			 				       Utils.isCachedFileTimeout(file.getName()) == false)localVideoMap.put(key, value);
 			 				}
 				    	} catch (Exception e) {
 							logger.debug(Utils.concatString("Exceptions in loadLocalVideoList 1, err = ", e.toString()));
 		            	} finally {
 		            		try {
 		            			if(cachedVideoReader != null)cachedVideoReader.close();
 		            			if(cachedVideoList != null)cachedVideoList.close();
 		            			// Runs in finally, after the map is rebuilt, so files dropped for
 		            			// timing out are also removed from disk.
 		            			deleteStaleVideoFiles();
 		            		} catch (IOException ex) {
 		            		    logger.debug(Utils.concatString("Exceptions in loadLocalVideoList 2, err = ", ex.toString()));
 		            		}
 		            	}
 				    	// Downloads only when the address has no local copy and
 				    	// Utils.isWifiOrNotRoaming3G passes; otherwise playVideo will use the
 				    	// remote address.
 				    	if(localVideoMap.containsKey(mVideoAddr.toString()) == false && Utils.isWifiOrNotRoaming3G(mContext) == true) {

 				    		new VideoDownloadThread(this, videoCache.getBuffer().toString()).start();
 				    	}
 	        		    
 	        		    sendMessage(RECEIVE_VIDEO, "ReceivedVideo");
 		            		
 	        		    // Tracking strings are split into lists only after RECEIVE_VIDEO has been
 	        		    // posted.
 	        		    Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
 	        		    Utils.splitTrackUrl(mVideoStartedTrack.toString(), videoStartedTracks);
 	        		    Utils.splitTrackUrl(mVideoEndedTrack.toString(), videoEndedTracks);
 	        		    Utils.splitTrackUrl(mVideoClosedTrack.toString(), videoClosedTracks);
 	        		    refreshIntervalSeconds = 1;
 	                    	
 				    } else {
 				    		
 	                    sendMessage(VIDEO_ENDED, "");
 	                    setRecvAdStatus(RecvAdStatus.ERefreshAd);
 				    }
 	                    
 	 			} catch (Exception e) {
 	                    
 		            String errReceiveMaterial = Utils.concatString("Exceptions in onReceiveAd, err = ", e.toString());
 		            sendMessage(VIDEO_ENDED, errReceiveMaterial);
 		            logger.debug(errReceiveMaterial);
 		            Log.e("IxriLixError", errReceiveMaterial);
 	 			} finally {
 	 					
 	 				mHttpEngine.closeStream(is);
 	 					
 	 				logger.debug("-- onReceiveAd");
 	 			}
 	 			break;
 	 				
 			case ERefreshAd:
				// Outside manual mode stop() is called before the wait. After the sleep, even an
				// interrupted one, the state returns to EReceiveAd.
				if(manualMode == false) stop();
 					
 				logger.debug("++ onRefreshAd");
 	 			try	{
 	 					
 	 				Thread.sleep(refreshIntervalSeconds * 1000);
 	 					
 	 			} catch (InterruptedException ex) {
 	 					
 	 			} finally {
 	 					
 	 				setRecvAdStatus(RecvAdStatus.EReceiveAd);
 	 			}
 	 			logger.debug("-- onRefreshAd");
 				break;
 					
 	 		case ESendVideoStartedImpTrack: 
 				logger.debug("++ onSendVideoStartedImpTrack");
 				try 
 				{
 					// The start report carries a timestamp in yyyyMMddHHmmss format; the finally
 					// moves on to the third-party start URLs even when sending fails.
 					videoTrail = Utils.concatString(mReportBaseUrl.toString(), "207", ",0,0,0", setupMaParams(), "&tm=", Utils.getNowTime("yyyyMMddHHmmss"));
 					mHttpEngine.sendRequest(videoTrail);
 					logger.debug(Utils.concatString("send VideoStartedImpTrack to ", videoTrail));
 				} catch(Exception ex) { 					

 					videoTrail = Utils.concatString("Exceptions in onSendVideoStartedImpTrack, err = ", ex.toString());
 					logger.debug(videoTrail);

 					Log.e("IxriLixError", videoTrail);
 				} finally {

 					setRecvAdStatus(RecvAdStatus.ESendVideoStartedThdImpTrack);
 					logger.debug("-- onSendVideoStartedImpTrack");
 				}
				break;
 					
 	 		case ESendVideoStartedThdImpTrack: 
 				// Drained last-first, one URL per pass. Unlike the end list, an empty start list
 				// leaves the state EIdle with no refresh or done mark.
 				setRecvAdStatus(RecvAdStatus.EIdle);

 				int videoStartedTrackCnt = videoStartedTracks.size();
 				logger.debug(Utils.concatString("++ onSendVideoStartedThdImpTrack, Size of list is ", videoStartedTrackCnt));
 				if(videoStartedTrackCnt> 0) {
 						
 					try {
 							
 						imgMaterialUrl = (String)videoStartedTracks.get(videoStartedTrackCnt - 1);
 						videoStartedTracks.removeLast();
 						mHttpEngine.sendRequest(imgMaterialUrl);
 						logger.debug(Utils.concatString("send VideoStartedThdImpTrack to ", imgMaterialUrl));
 					} catch (Exception e) {
 							
 						imgMaterialUrl = Utils.concatString("Failed to onSendVideoStartedThdImpTrack, err = ", e.toString());
 						logger.debug(imgMaterialUrl);
 						Log.e("IxriLixError", imgMaterialUrl);
 					} finally {

 						setRecvAdStatus(RecvAdStatus.ESendVideoStartedThdImpTrack);
 					}
 				} 
 					
 				logger.debug("-- onSendVideoStartedThdImpTrack");
 				break;
 					
 			case ESendVideoEndedImpTrack: 
 				logger.debug("++ onSendVideoEndedImpTrack");
 				try 
 				{
 					// Same form as the start report with a different fixed code; afterwards the
 					// third-party end URLs are sent.
 					videoTrail = Utils.concatString(mReportBaseUrl.toString(), "208", ",0,0,0", setupMaParams(), "&tm=", Utils.getNowTime("yyyyMMddHHmmss"));
 					mHttpEngine.sendRequest(videoTrail);
 					logger.debug(Utils.concatString("send VideoEndedImpTrack to ", videoTrail));
 				} catch(Exception ex) { 					

 					videoTrail = Utils.concatString("Exceptions in onSendVideoEndedImpTrack, err = ", ex.toString());
 					logger.debug(videoTrail);

 					Log.e("IxriLixError", videoTrail);
 				} finally {

 					setRecvAdStatus(RecvAdStatus.ESendVideoEndedThdImpTrack);
 					logger.debug("-- onSendVideoEndedImpTrack");
 				}
 				break;

			case ESendVideoEndedThdImpTrack:
				setRecvAdStatus(RecvAdStatus.EIdle);
			
				// One URL per pass. Once the list is empty it posts message 3 to refresh and marks
				// videoCache done, ending this ad's cycle.
				int videoEnded = videoEndedTracks.size();
				logger.debug(Utils.concatString("++ onSendVideoEndedThdImpTrack, Size of list is ", videoEnded));
				if (videoEnded > 0) 
				{
					try
					{
						imgMaterialUrl = (String)videoEndedTracks.get(videoEnded - 1);
						videoEndedTracks.removeLast();
						mHttpEngine.sendRequest(imgMaterialUrl);
						logger.debug(Utils.concatString("send VideoEndedThdImpTrack to ", imgMaterialUrl));
					} catch (Exception ex) {
								
						imgMaterialUrl = Utils.concatString("Failed to onSendVideoEndedThdImpTrack, err = ", ex.toString());
						logger.debug(imgMaterialUrl);
						Log.e("IxriLixError", imgMaterialUrl);
					} finally {
								
			            setRecvAdStatus(RecvAdStatus.ESendVideoEndedThdImpTrack);
					}
				} else sendMessage(3, "RefreshAd");
			    if(videoEnded == 0) videoCache.markDone();

			    logger.debug("-- onSendVideoEndedThdImpTrack");
				break;

			default:
				break;
 	 		}
 			try { Thread.sleep(50L); } catch (InterruptedException ex) { }
 		}
 	}

    @Override
    protected final void setupAdspaceId()
    {
    	// Replaces any earlier ad space id with the video one.
    	mAdspaceId.setLength(0);
        mAdspaceId.append(AdManager.getVideoAdspaceId());
    }
    
    @Override
    protected final void writeFcParams(String params)
    {
    	// Frequency parameters for video ads are kept in their own file name, passed to the base
    	// read and write methods.
    	writeFcParams(params, "ixrilixVideoFC.fc");
    }    
}
