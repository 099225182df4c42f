/*
 * Runs a native activity with an ad view pinned to the bottom and exposes small public helpers
 * that report device details, open URLs and take text commands. Work that touches the UI goes
 * through QuitChecker, a background task that wakes every 50 ms and, on the UI thread, shows a
 * quit confirmation when gQuitFlag is set and applies the requested keep-screen-on state. setMask
 * seeds the denial counter gTry and starts a license check. The callback resets or raises that
 * counter, and once denials exceed three it stores 3 in gLegacyAPK and shows dialog 0, the
 * unlicensed prompt.
 */
package com.jalnomex.sprinkle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adview.AdViewLayout;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

/**
 * NativeActivity Only
 */

public class Main extends NativeActivity{

    static private final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Returned unchanged by hasLicense; no code in this class assigns it after initialization.
     */
    public static int gLicensedF = 1; // 有権利 1
    
    /**
     * Static handle to the most recently created activity, used by QuitChecker to build the quit
     * dialog and to finish the activity.
     */
    private static Main gMain = null;
    /**
     * Set by backRequestQuit and cleared on the UI thread once the quit dialog is shown, so each
     * request produces one dialog.
     */
    private static boolean gQuitFlag = false;
    
    /**
     * Read by hasLegacyProperties, which reports 1 only for 329; a license denial past the retry
     * limit stores 3.
     */
    public static int gLegacyAPK = 9;// 9=unknown (3=LICENSENG, 329=LICENSED)
    /**
     * Counts license denials: setMask overwrites it, allow resets it to 0, and dontAllow raises it
     * until it exceeds 3.
     */
    private static int gTry = 0;

    PowerManager.WakeLock wakeLock;
	QuitChecker quitChecker;

    // Advertisement
    @Override public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState); // sets the native content view, which the ad view then joins
        AdViewLayout adViewLayout  = new AdViewLayout(this, "YOUR_ADVIEW_KEY");
        
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adViewLayout.setAdViewInterface(null);
        // Anchors the ad to the bottom of the frame, shifted 50 pixels from the left edge.
        adLayoutParams.gravity = Gravity.BOTTOM;
        adLayoutParams.leftMargin = 50;
        addContentView(adViewLayout, adLayoutParams);
        
        gMain = this; // for dialog

        quitChecker = new QuitChecker(this);
        // Uses the thread-pool executor because doInBackground loops until cancelled; on the
        // default serial executor it would hold up every other AsyncTask. The Integer argument is
        // ignored.
        quitChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.valueOf(1));
        
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SprinkleMovie");        	
    }

	public void launchURL(String url){
		Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
    	startActivity(myIntent);
	}

	/**
	 * Reports the current denial count, the same value setMask writes and the callback updates.
	 */
	public int getMask(){
		return gTry;
	}

	/**
	 * Seeding the counter sets how many more denials are tolerated: from 0 the dialog appears on
	 * the fifth denial, from 4 on the first. Each call also builds a fresh checker and starts a
	 * new check.
	 */
	public void setMask( int value ){
		gTry = value;
    	initLicenseCheck();
    }

	/**
	 * The argument is unused; the result is the screen's densityDpi, for example 160 on a
	 * medium-density display.
	 */
	public int getDensity(String arg){
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    return dm.densityDpi;
	}

	public String getOsVersion(){
	    return Build.VERSION.RELEASE;
	}

	public String getModel(){
	    return Build.MODEL;
	}

	/**
	 * Only the two exact keepscreenon strings have an effect; any other text is ignored, and the
	 * reply is still ok.
	 */
	public String command( String arg ){
    		if( arg.equals( "keepscreenon true" ) ){
    			forceScreenOn(true);
        	} else if( arg.equals( "keepscreenon false" ) ){
        		forceScreenOn(false);
        	}
		return "ok";
	}

	/**
	 * Only records the wish; QuitChecker applies or clears FLAG_KEEP_SCREEN_ON on the UI thread at
	 * its next tick, within about 50 ms, because window flags are changed from that thread.
	 */
	public void forceScreenOn(boolean keepScreenOn) {
		if(keepScreenOn){
			quitChecker.mWantedWakeLock = true;
		} else {
			quitChecker.mWantedWakeLock = false;
		}
	}
    
    public int hasLegacyProperties( String arg ){
    	return (((gLegacyAPK == 329)) == true) ? 1 : 0; // LICENSEDのみ認める
    }
    
    public int hasLicense( String arg ){
    	return gLicensedF;
    }

    /**
     * Does no UI work itself; QuitChecker's next progress update on the UI thread picks up the
     * flag.
     */
    public void backRequestQuit( String arg ){
    	gQuitFlag = true;
    }
    
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	// Replace with the application's own random salt bytes
	private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow() {
        	gTry = 0;
        }

        /**
         * Past the limit gTry stays where it is, so every later denial shows the dialog again; at
         * 3 or below a denial only counts.
         */
        public void dontAllow() {
        	if( gTry > 3 ){
        		gLegacyAPK = 3;
        		showDialog( 0 );
        	} else {
        		gTry ++;
        	}
        }

        public void applicationError( ApplicationErrorCode errorCode ) {
        }
    }

    private void initLicenseCheck() {
        // Construct the LicenseCheckerCallback. The library calls this when done.
        String deviceId = Secure.getString( getContentResolver(), Secure.ANDROID_ID );
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker( this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

        doCheck();
    }
    
    private void doCheck() {
        // The result arrives later through one of MyLicenseCheckerCallback's methods.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Builds dialog 0, the unlicensed prompt; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // We have only one dialog.
    	Dialog oDialog = null;

        switch (id) {
        	case 0:
        		oDialog = new AlertDialog.Builder(this)
        			.setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body)
                .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing for this package, then closes the activity.
                        Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://market.android.com/details?id=" + getPackageName()) );
                        
                        startActivity(marketIntent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        		// Back cannot dismiss the prompt, so the user must choose buy or quit.
        		oDialog.setCancelable( false );
                break;
           }
           
           return oDialog;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) ends the polling loop at its next isCancelled check and interrupts a sleep
        // in progress; mChecker.onDestroy then releases the licensing library's resources.
        quitChecker.cancel(true);
        mChecker.onDestroy();
    }
    
	/**
	 * Moves state set by other calls onto the UI thread by polling.
	 */
	private class QuitChecker extends AsyncTask<Object, Integer, Long> {
		Activity activity;
		/**
		 * mCurrentWakeLock mirrors what is applied to the window, and mWantedWakeLock holds what
		 * forceScreenOn asked for; comparing the two changes the flag only on a transition, not on
		 * every tick.
		 */
		boolean mCurrentWakeLock;
		boolean mWantedWakeLock;

	    QuitChecker( Activity owner ){
	    	activity = owner;
	    	mCurrentWakeLock = false;
	    	mWantedWakeLock = false;
	    }
	    
	    @Override protected Long doInBackground(Object... dummy) {
	    	while(!isCancelled()){
	    		// Each publishProgress runs onProgressUpdate on the UI thread, about 20 times a
	    		// second given the 50 ms sleep.
	    		publishProgress( 0 );
		        try {
		        	// An interrupt from cancel(true) lands in the catch and is swallowed, and the
		        	// loop condition then sees the cancellation.
		        	Thread.sleep( 50 );
		        } catch( Exception e ) {
		        }
	    	}
	    	return null;
	    }

	    @Override protected void onProgressUpdate( Integer... progress ) {
	    	if( gQuitFlag == true ){
	        	AlertDialog.Builder dialog = new AlertDialog.Builder( gMain );
		    	dialog.setTitle( R.string.quit_dialog_title );
				dialog.setMessage( R.string.quit_dialog_body );
				dialog.setPositiveButton( R.string.quit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gMain.finish();
					}
					} );
				// Cancel only dismisses the dialog and leaves the activity running.
				dialog.setNegativeButton( R.string.cancel_button, null );
				dialog.show();
				// Cleared after show so the dialog appears once per request instead of every 50
				// ms.
				gQuitFlag = false;
	    	}

	        if (mCurrentWakeLock != mWantedWakeLock) {
	        	mCurrentWakeLock = mWantedWakeLock;
	
	            if (mCurrentWakeLock == true) {
	        		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            } else {
	        		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            }
	        }
	        
	    }
	    /**
	     * Not invoked after cancel, which is how onDestroy ends this task.
	     */
	    @Override protected void onPostExecute( Long result ) {
	    	// NOP
	    }
	}

}
