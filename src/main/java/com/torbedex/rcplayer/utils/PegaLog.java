/*
 * Wraps android.util.Log so each message is prefixed with a bracketed local timestamp. Messages
 * are logged at info or error level under "RC Player", or under "RC Player.<className>" when a
 * class name is given. isLog switches all four off together.
 */
package com.torbedex.rcplayer.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PegaLog {
	
	private static boolean isLog = true;
	
	private static String TAG = "RC Player";
	
	public static void writeLog(String msg) {
		if (isLog) {			
			String logStr = "["+getDateTime()+"] " + msg;
			Log.i(TAG, logStr);			
		}
	}
	
	public static void writeLog(String className, String msg) {
		if (isLog) {			
			String logStr = "["+getDateTime()+"] " + msg;
			Log.i(TAG + "." + className, logStr);		
		}
	}
	
	public static void errorLog(String msg) {
		if (isLog) {			
			String logStr = "["+getDateTime()+"] " + msg;
			Log.e(TAG, logStr);			
		}
	}
	
	public static void errorLog(String className, String msg) {
		if (isLog) {			
			String logStr = "["+getDateTime()+"] " + msg;
			Log.e(TAG + "." + className, logStr);		
		}
	}
	
	private static String getDateTime() {		
		// hh is the 12-hour field, and there is no AM/PM marker.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
		Date date = new Date();
		String strDate = sdFormat.format(date);
		return strDate;
	}
	
}
