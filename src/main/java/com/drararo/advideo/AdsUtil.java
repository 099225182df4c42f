package com.drararo.advideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;

import com.drararo.advideo.util.ResourceLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's helpers: the ad server, the files of an ad under <external storage>/download/video/<id>/,
 * and the state kept in preferences.
 */
public final class AdsUtil {
	/**
	 * Every preference the SDK keeps is stored in this one private file.
	 */
	private static final String PREF = "ads_video_pref";
	/** 1 drops a receive request within 20 s of the last one. */
	static int receiveMode = 0;
	/**
	 * The time from System.currentTimeMillis when a video was last set to play; the 20 s window of
	 * receiveMode is measured from it.
	 */
	static long lastReceiveTime = 0;
	static int videoViewStatus = 0;
	static int playState = 0;

	static void log(String message) {
		if (AdsConfig.debugMode) {
			Log.d("android__log", message);
		}
	}

	/**
	 * Debug logging follows whether the tag is loggable at DEBUG, so the device's log level for
	 * the tag turns it on; this overwrites any value set before.
	 */
	static void logInit() {
		AdsConfig.debugMode = Log.isLoggable("android__log", Log.DEBUG);
	}

	/**
	 * Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
	 */
	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Every file of an ad is kept under <external storage>/download/video/<id>/, so two ads never
	 * share a directory.
	 */
	private static File adDir(int id) {
		return new File(Environment.getExternalStorageDirectory(), "/download/video/" + id + "/");
	}

	static boolean hasIcon(AdInfo ad) {
		return new File(adDir(ad.id), "icon.png").exists();
	}

	/** A bitmap from the assets, or from a file. */
	static Bitmap loadBitmap(Context context, String path, boolean asset) {
		return asset ? ResourceLoader.loadBitmap(context, path) : BitmapFactory.decodeFile(path);
	}

	/** The video is downloaded whole: a download is renamed to its file only when complete. */
	static boolean isVideoCached(AdInfo ad) {
		return new File(adDir(ad.id), ad.id + ".mp4").exists();
	}

	static File createVideoFile(AdInfo ad) {
		File dir = adDir(ad.id);
		// This gives null when the directory can't be made, so callers must check. It only names
		// the file and never creates it.
		return dir.isDirectory() || dir.mkdirs() ? new File(dir, ad.id + ".mp4") : null;
	}

	static File createAppFile(int id, String packageName) {
		File dir = adDir(id);
		return dir.isDirectory() || dir.mkdirs() ? new File(dir, packageName + ".apk") : null;
	}

	/** POSTs the request to the server URL of its type; the reply's body, or null when it fails. */
	static InputStream postRequest(AdRequest request, Context context) {
		try {
			// The type is appended as text, so serverUrl must end where the type fits; type 1
			// posts to serverUrl + "1".
			HttpURLConnection connection = (HttpURLConnection) new URL(AdsConfig.serverUrl + request.type).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The whole body is written and closed before the response code is read, because
			// reading the code is what sends the request.
			OutputStream out = connection.getOutputStream();
			out.write(request.toBytes());
			out.close();
			// Only 200 counts as success; any other status, including other 2xx codes, gives null.
			// The caller owns the returned stream and must close it.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
			log("request failed: " + connection.getResponseCode());
		} catch (Exception e) {
			log("request failed: " + e);
		}
		return null;
	}

	/** The ads of a list reply, one per line; they are kept as the cached ads. */
	static ArrayList<AdInfo> parseAdInfos(Context context, InputStream in) {
		ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
		StringBuilder saved = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				// A line that doesn't parse is skipped, so one bad line leaves the other ads
				// intact.
				AdInfo ad = new AdInfo().parse(line.trim());
				if (ad != null) {
					ads.add(ad);
					// getCachedAds reads these lines back with AdInfo.parse, so an ad's string
					// form must parse again.
					saved.append(ad).append('\n');
				}
			}
			reader.close();
		} catch (Exception e) {
			log("parse failed: " + e);
		}
		// The cache is replaced even after an error or an empty reply, so such a reply empties it.
		// The commit blocks the calling thread.
		preferences(context).edit().putString("ads", saved.toString()).commit();
		return ads;
	}

	static ArrayList getCachedAds(Context context) {
		ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
		// A missing or empty value splits into a single empty line; only lines that parse become
		// ads.
		for (String line : preferences(context).getString("ads", "").split("\n")) {
			AdInfo ad = new AdInfo().parse(line);
			if (ad != null) {
				ads.add(ad);
			}
		}
		return ads;
	}

	/**
	 * Every call reads the preferences again. An index past the end gives null, and a negative
	 * index throws.
	 */
	static AdInfo getSavedAd(Context context, int index) {
		List ads = getCachedAds(context);
		return index < ads.size() ? (AdInfo) ads.get(index) : null;
	}

	static void saveFeedback(Context context, int adId, int score, int type) {
		// The payload is "id,score,type", for example "12,5,1".
		saveFeedbackPayload(context, adId + "," + score + "," + type);
	}

	/** Keeps a feedback that could not be sent; several are joined by ';'. */
	static void saveFeedbackPayload(Context context, String payload) {
		String failed = getFailedFeedback(context);
		// Feedback payloads build up as "12,5,1;13,3,1" until clearFailedFeedback runs. The read
		// and the write are two separate steps, not one atomic update.
		preferences(context).edit().putString("failed_feedback", failed == null ? payload : failed + ";" + payload).commit();
	}

	static String getFailedFeedback(Context context) {
		return preferences(context).getString("failed_feedback", null);
	}

	static void clearFailedFeedback(Context context) {
		preferences(context).edit().remove("failed_feedback").commit();
	}

	static boolean saveCooId(Context context, String cooId) {
		// This returns whether the commit reached storage.
		return preferences(context).edit().putString("cooId", cooId).commit();
	}

	static String getCooId(Context context) {
		return preferences(context).getString("cooId", null);
	}

	static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// The network fix is tried first and GPS is the fallback. The result is null when
			// neither has a fix or when access is refused.
			return location != null ? location : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	/** The address at the place, from the platform geocoder in the SDK's context; null without one. */
	static String getAddress(double longitude, double latitude) {
		try {
			// The Geocoder takes latitude first, the reverse of this method's parameters, and only
			// the first result is used.
			List<Address> addresses = new Geocoder(VideoAdsManager.getInstance(null).mContext).getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			// Address lines are joined with no separator. A max index of -1 means there are no
			// lines, which gives an empty string.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			return text.toString();
		} catch (Exception e) {
			return null;
		}
	}

	static int getReceiveMode() {
		return receiveMode;
	}

	static long getLastReceiveTime() {
		return lastReceiveTime;
	}

	static void setVideoViewStatus(int status) {
		videoViewStatus = status;
	}

	static void setPlayState(int state) {
		playState = state;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}
}
