package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.DebugLog;
import com.ixrilix.android.ads.HttpEngine;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The request loop and the click loop of one adspace, each on its own thread, and the ad server's
 * reply that they share. The reply is XML: one element per field, named as the field without its "m"
 * (e.g. &lt;imgAddr&gt;), in any order, under one root; &lt;adType&gt; gives the model (txt, jpg, png, gif,
 * html5, ihtml5) and &lt;fc&gt; the frequency-control value that the next request sends back.
 */
public abstract class BaseController implements Handler.Callback {

	protected Context mContext;
	protected DebugLog logger = new DebugLog();
	protected HttpEngine mHttpEngine = new HttpEngine();
	protected Handler mMsgHandler;
	protected AdListener mAdListener;
	/**
	 * volatile so that each loop thread sees changes made on other threads; true until start().
	 */
	protected volatile boolean mStop = true;
	protected volatile RecvAdStatus mRunState = RecvAdStatus.EIdle;
	protected volatile ClkTrackStatus mClickStatus = ClkTrackStatus.EIdle;
	protected AdModel mAdModel = AdModel.EAdNONE;
	protected boolean mHasAd;
	protected boolean mRefreshAd;
	protected LinkedList mThdClkTrackList = new LinkedList();
	protected LinkedList mThdImpTrackList = new LinkedList();
	protected LinkedList mBtnThdClkTrackList = new LinkedList();

	/**
	 * Set by setupAdspaceId() and not in replyFields, so a new reply leaves it as it is.
	 */
	protected StringBuffer mAdspaceId = new StringBuffer();
	protected StringBuffer mAdType = new StringBuffer();
	protected StringBuffer mImgAddr = new StringBuffer();
	protected StringBuffer mTxtLnkText = new StringBuffer();
	protected StringBuffer mRefTime = new StringBuffer();
	protected StringBuffer mAdClickUrl = new StringBuffer();
	protected StringBuffer mSmsType = new StringBuffer();
	protected StringBuffer mReportBaseUrl = new StringBuffer();
	protected StringBuffer mThdClkTrack = new StringBuffer();
	protected StringBuffer mThdImpTrack = new StringBuffer();
	protected StringBuffer mBtnThdClkTrack = new StringBuffer();
	protected StringBuffer mBtnType = new StringBuffer();
	protected StringBuffer mBtnX = new StringBuffer();
	protected StringBuffer mBtnY = new StringBuffer();
	protected StringBuffer mBtnW = new StringBuffer();
	protected StringBuffer mBtnH = new StringBuffer();
	protected StringBuffer mBtnDownloadUrl = new StringBuffer();
	protected StringBuffer mBtnSmsContent = new StringBuffer();
	protected StringBuffer mBtnSmsNumber = new StringBuffer();
	protected StringBuffer mBtnCallNumber = new StringBuffer();
	protected StringBuffer mVideoAddr = new StringBuffer();
	protected StringBuffer mVideoStartedTrack = new StringBuffer();
	protected StringBuffer mVideoEndedTrack = new StringBuffer();
	protected StringBuffer mVideoClosedTrack = new StringBuffer();

	// the reply's elements, by name
	private final HashMap<String, StringBuffer> replyFields = new HashMap<String, StringBuffer>();
	private RecvAdThread recvAdThread;
	private ClkTrackThread clkTrackThread;

	public BaseController(Context context) {
		mContext = context;
		// Messages are handled on the main thread, whichever thread sends them.
		mMsgHandler = new Handler(Looper.getMainLooper(), this);
		AdEngine.getAdEngine().setContext(context);
		// fields and names pair by index, so a new reply field needs an entry at the same position
		// in both arrays.
		StringBuffer[] fields = { mAdType, mImgAddr, mTxtLnkText, mRefTime, mAdClickUrl, mSmsType, mReportBaseUrl,
				mThdClkTrack, mThdImpTrack, mBtnThdClkTrack, mBtnType, mBtnX, mBtnY, mBtnW, mBtnH, mBtnDownloadUrl,
				mBtnSmsContent, mBtnSmsNumber, mBtnCallNumber, mVideoAddr, mVideoStartedTrack, mVideoEndedTrack,
				mVideoClosedTrack };
		String[] names = { "adType", "imgAddr", "txtLnkText", "refTime", "adClickUrl", "smsType", "reportBaseUrl",
				"thdClkTrack", "thdImpTrack", "btnThdClkTrack", "btnType", "btnX", "btnY", "btnW", "btnH",
				"btnDownloadUrl", "btnSmsContent", "btnSmsNumber", "btnCallNumber", "videoAddr", "videoStartedTrack",
				"videoEndedTrack", "videoClosedTrack" };
		for (int i = 0; i < names.length; i++) {
			replyFields.put(names[i], fields[i]);
		}
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void start() {
		mStop = false;
		setupAdspaceId();
		// Both states are reset before the threads start, so the new loop begins with a request.
		mRunState = RecvAdStatus.EReceiveAd;
		mClickStatus = ClkTrackStatus.EIdle;
		if (recvAdThread != null) {
			recvAdThread.running = true;
		}
		if (clkTrackThread != null) {
			clkTrackThread.running = true;
		}
		recvAdThread = new RecvAdThread(this);
		recvAdThread.start();
		clkTrackThread = new ClkTrackThread(this);
		clkTrackThread.start();
	}

	public void stop() {
		mStop = true;
		if (recvAdThread != null) {
			recvAdThread.running = true;
		}
		if (clkTrackThread != null) {
			clkTrackThread.running = true;
		}
	}

	void setRecvAdStatus(RecvAdStatus status) {
		mRunState = status;
	}

	void setClkTrackStatus(ClkTrackStatus status) {
		mClickStatus = status;
	}

	/**
	 * Can be called from the loop threads; the message is handled on the main thread.
	 */
	void sendMessage(int what, Object obj) {
		mMsgHandler.sendMessage(mMsgHandler.obtainMessage(what, obj));
	}

	String setupAdserverUrl() throws Exception {
		// Query only, without a leading "?"; requestAd adds the separator. fc is the value saved
		// from the previous reply.
		return Utils.concatString("adspaceid=", URLEncoder.encode(mAdspaceId.toString(), "UTF-8"),
				"&fc=", URLEncoder.encode(readFcParams(), "UTF-8"),
				"&pkg=", URLEncoder.encode(mContext.getPackageName(), "UTF-8"),
				"&model=", URLEncoder.encode(Build.MODEL, "UTF-8"),
				"&os=", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
	}

	String setupAdserverUrlFromConfig() throws Exception {
		// The same query with debug=1 added at the end.
		return Utils.concatString(setupAdserverUrl(), "&debug=1");
	}

	String setupMaParams() throws Exception {
		// Starts with "&", so it is meant to follow an existing query.
		return Utils.concatString("&adspaceid=", URLEncoder.encode(mAdspaceId.toString(), "UTF-8"));
	}

	void readAdserverInfo(InputStream stream) throws Exception {
		// Clears the previous reply first, so fields this reply lacks end up empty rather than
		// stale.
		resetAdserverInfo();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(stream, "UTF-8");
		String fc = "";
		// Only element names matter, not nesting, and unknown elements are skipped. If parsing
		// throws, the fields keep what was read so far and fc is not saved.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (replyFields.containsKey(name)) {
					// Appended after the reset: a repeated field is concatenated, e.g. two
					// <imgAddr> holding a and b give "ab".
					replyFields.get(name).append(parser.nextText().trim());
				} else if (name.equals("fc")) {
					// A repeated <fc> keeps its last value.
					fc = parser.nextText().trim();
				}
			}
		}
		String type = mAdType.toString();
		// Case-insensitive, so "JPG" gives EAdJPG; an empty or unknown type gives EAdNONE.
		mAdModel = type.equalsIgnoreCase("txt") ? AdModel.EAdTXT
				: type.equalsIgnoreCase("jpg") ? AdModel.EAdJPG
				: type.equalsIgnoreCase("png") ? AdModel.EAdPNG
				: type.equalsIgnoreCase("gif") ? AdModel.EAdGIF
				: type.equalsIgnoreCase("html5") ? AdModel.EAdHTML5
				: type.equalsIgnoreCase("ihtml5") ? AdModel.EAdIHTML5 : AdModel.EAdNONE;
		// fc is "" when the reply has no <fc>, and it is passed on as such.
		writeFcParams(fc);
	}

	/**
	 * mAdspaceId, mHasAd and mRefreshAd are left as they are.
	 */
	protected void resetAdserverInfo() {
		for (StringBuffer field : replyFields.values()) {
			field.setLength(0);
		}
		mAdModel = AdModel.EAdNONE;
		mThdClkTrackList.clear();
		mThdImpTrackList.clear();
		mBtnThdClkTrackList.clear();
	}

	/**
	 * Reads the whole file as UTF-8; any failure, including a missing file, gives "".
	 */
	protected final String readFcParams(String fileName) {
		InputStreamReader reader = null;
		try {
			FileInputStream stream = mContext.openFileInput(fileName);
			reader = new InputStreamReader(stream, "UTF-8");
			StringBuilder params = new StringBuilder();
			char[] buffer = new char[256];
			for (int read; (read = reader.read(buffer)) > 0;) {
				params.append(buffer, 0, read);
			}
			return params.toString();
		} catch (Exception e) {
			return "";
		} finally {
			Utils.closeStream(reader);
		}
	}

	protected final void writeFcParams(String params, String fileName) {
		FileOutputStream stream = null;
		try {
			// MODE_PRIVATE replaces the file's content, so only the latest value is kept.
			stream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			stream.write(params.getBytes("UTF-8"));
		} catch (Exception e) {
			// A failed write is only logged, never thrown.
			logger.debug(Utils.concatString("Failed to write ", fileName, ", err = ", e.toString()));
		} finally {
			Utils.closeStream(stream);
		}
	}

	/**
	 * Subclasses choose where fc is kept; the String overloads keep it in an app-private file.
	 */
	protected abstract String readFcParams();

	protected abstract void writeFcParams(String params);

	/**
	 * Called by start() before the loops begin, so the first request carries the id.
	 */
	protected abstract void setupAdspaceId();

	/**
	 * Runs on the loop thread, so UI work has to go through sendMessage.
	 */
	public abstract void runClkTrackJob(ClkTrackThread thread);

	public abstract void runRecvAdThreadJob(RecvAdThread thread);

	/**
	 * These hooks do nothing here; subclasses override the ones they need.
	 */
	public void onClickBackground() {
	}

	public void onHtmlPageLoaded() {
	}

	public void onSendActevt(String action) {
	}

	public void onTouchEvent(View view) {
	}
}
