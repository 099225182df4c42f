package com.brarelix.android.ads;

import android.util.Log;

public final class AdLog {
	private static boolean infoEnabled=false;
	private static boolean warnEnabled=true;
	private static boolean errorEnabled=true;
	private static boolean debugEnabled=false;
	private static boolean verboseEnabled=false;
	
	static final void logDebug(String tag,String msg){
	}

	
	static final void logVerbose(String tag,String msg){
	}
	
	
	static final void logInfo(String tag,String msg){
	}
	
	static final void logWarn(String tag,String msg){
		if(warnEnabled){
			Log.w(Thread.currentThread().getName()+" "+tag,msg);
		}
	}
	
	static final void logError(String tag,String msg){
		if(errorEnabled){
			Log.e(Thread.currentThread().getName()+" "+tag,msg);
		}
	}

	static final void printErrorStackTrace( Exception e ) {
		if( errorEnabled && e != null ) {
			e.printStackTrace();
		}
	}
	
	static final void printWarnStackTrace( Exception e ) {
		if( warnEnabled && e != null ) {
			e.printStackTrace();
		}
	} 

}
