package com.torbedex.webserver;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether HTTPService runs, kept in the default preferences so that a new activity instance knows.
 */
public class WebServerStates {
	private static final String KEY_SERVICE_STARTED = "webServiceStarted";

	public static boolean isServiceStarted(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SERVICE_STARTED, false);
	}

	public static void setServiceStarted(Context context, boolean started) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SERVICE_STARTED, started).commit();
	}
}
