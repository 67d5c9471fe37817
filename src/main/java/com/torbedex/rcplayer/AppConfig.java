/*
 * Holds app-wide constants and a few settable static values: the preference file name, the AES and
 * Dropbox settings, a default upload album name, and storage paths. All the paths sit under the
 * external storage directory's Android/data folder for this package.
 */
package com.torbedex.rcplayer;

import android.os.Environment;

public class AppConfig {
	
	private static final String packageName = "com.torbedex.rcplayer"; 
	
	/**
	 * Preference name
	 */
	public static final String PREFERENCE_NAME = packageName + ".preferences";
	
	/**
	 * Not final, so it can be reassigned at runtime; it starts empty.
	 */
	public static String DeviceIP = "";
	
	/**
	 * AES encode key and IV
	 */
	public static final String AES_IV = "AES_IV_PLACEHOLDER";
	public static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	
	/**
	 * Maximum of auto switch interval.
	 */
	public static final int PREF_SWITCH_INTERVAL_MAX = 30;
	
	/**
	 * local player id
	 */
	public static final String localPlayerID = "Local Player";	
	
	/**
	 * Not final and zero until assigned at runtime.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * Path of application folder
	 */
	public static final String appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName;
	
	/**
	 * Path to save Device Icon, Image Cache
	 */
	public static final String DeviceIconPath = appFolderPath + "/DeviceIcon";
	/**
	 * Like every path here, this is computed once at class load, so it reflects the external
	 * storage location at that moment.
	 */
	public static final String cacheImagePath = appFolderPath + "/ImageCache";
	public static final String cacheLargeImagePath = appFolderPath + "/ImageLargeCache";
	
	public static final String lyricsFolderPath = appFolderPath + "/Lyrics";
	/**
	 * Names the same folder as lyricsFolderPath but ends with a slash, so a file name can be
	 * appended directly.
	 */
	public static final String lyricsPath = appFolderPath + "/Lyrics/";
	public static final String tmpPath = appFolderPath + "/Temp";
	
	/**
	 * DROPBOX SETTING ---------------------------------------------------------------------------------------------------------------------------
	 */
	public static final String dropboxAppKey = "DROPBOX_APP_KEY_PLACEHOLDER";
	public static final String dropboxAppSecret = "DROPBOX_APP_SECRET_PLACEHOLDER";
	/**
	 * A preference file name separate from PREFERENCE_NAME.
	 */
	public static final String dropboxPeference = "com.torbedex.rcplayer.dropbox";
	public static final String dropboxPreferenceKey = "DROPBOX_ACCESS_KEY";
	public static final String dropboxPreferenceSecert = "DROPBOX_ACCESS_SECRET";
	
	/**
	 * FACEBOOK SETTING  
	 */
	public static final String facebookDefalutAlbumName = "RC Player Upload";
}
