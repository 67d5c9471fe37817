/*
 * Reads app settings from two stores. The first is the shared preferences file that the settings
 * screens write. The second is a SQLite file named setting.db in the app's files folder, which
 * holds one player_setting row per player id. Each preference getter supplies its own default when
 * nothing is stored. Each database method opens the file, runs one query or statement and closes
 * it, so no connection is kept between calls. initDB must create the table before the read methods
 * are used, because they open the file without creating it.
 */
package com.torbedex.rcplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserPreference
{
	public String DbFile;
	private Context mContext;
	private SharedPreferences mPrefs;
	
	public UserPreference(Context context)
	{
		mPrefs = context.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE);
		mContext = context;
		DbFile = context.getFilesDir().getPath() + "/setting.db";
	}
	
	public int getIntereval()
	{
		return mPrefs.getInt(mContext.getString(R.string.KEY_Image_Switch_Interval), 5);
	}
	
	public boolean isShowHiddenFile()
	{
		return mPrefs.getBoolean(mContext.getString(R.string.KEY_Show_Hidden_File), false);
	}
	
	public String getDownloadPath()
	{
		return mPrefs.getString("download_path", Environment.getExternalStorageDirectory().toString());
	}
	
	public boolean isSaveUserSettings()
	{
		return mPrefs.getBoolean("save_setting", false);
	}

	/**
	 * Removes every row but keeps the table; the file is opened read-write without create, so it
	 * must already exist.
	 */
	public void clearSettings() // Delete all saved player settings
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM player_setting");
		db.close();
	}
	
	public int getPlayMode(String pid)
	{
		int play_mode = 0;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY);
		
		// SELECT * returns columns in table order (pid 0, alias 1, play_mode 2, filter 3, dms 4,
		// path 5, node 6, subfolder 7), and the getters read them by position.
		Cursor myCursor = db.rawQuery("SELECT * FROM player_setting WHERE pid=?", new String[] { String.valueOf(pid) });
		if (myCursor != null)
		{
			if (myCursor.getCount() > 0)
			{
				myCursor.moveToPosition(0);
				// Index 2 is play_mode; a pid with no row gives 0.
				play_mode = myCursor.getInt(2);
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return play_mode;
	}
	
	public int getFilter(String pid)
	{
		int filter = 0;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY);
		
		Cursor myCursor = db.rawQuery("SELECT * FROM player_setting WHERE pid=?", new String[] { String.valueOf(pid) });
		if (myCursor != null)
		{
			if (myCursor.getCount() > 0)
			{
				myCursor.moveToPosition(0);
				// Index 3 is filter; when no row matches, the default 0 is kept.
				filter = myCursor.getInt(3);
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return filter;
	}
	
	public String getDmsID(String pid)
	{
		String dmsId = null;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY);
		
		Cursor myCursor = db.rawQuery("SELECT * FROM player_setting WHERE pid=?", new String[] { String.valueOf(pid) });
		if (myCursor != null)
		{
			if (myCursor.getCount() > 0)
			{
				myCursor.moveToPosition(0);
				// Index 4 is the dms column; when no row matches, the method returns null.
				dmsId = myCursor.getString(4);
				
				// The stored text "null" is treated as no value and returned as a Java null.
				if(dmsId.equals("null"))
					dmsId = null;
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return dmsId;
	}
	
	public String getDmsPath(String pid)
	{
		String dmsPath = null;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY);
		
		Cursor myCursor = db.rawQuery("SELECT * FROM player_setting WHERE pid=?", new String[] { String.valueOf(pid) });
		if (myCursor != null)
		{
			if (myCursor.getCount() > 0)
			{
				myCursor.moveToPosition(0);
				// Index 5 is the path column.
				dmsPath = myCursor.getString(5);
				
				if(dmsPath.equals("null"))
					dmsPath = null;
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return dmsPath;
	}
	
	public String getDmsNode(String pid)
	{
		String dmsNode = null;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY);
		
		Cursor myCursor = db.rawQuery("SELECT * FROM player_setting WHERE pid=?", new String[] { String.valueOf(pid) });
		if (myCursor != null)
		{
			if (myCursor.getCount() > 0)
			{
				myCursor.moveToPosition(0);
				// Index 6 is the node column.
				dmsNode = myCursor.getString(6);
				
				if(dmsNode.equals("null"))
					dmsNode = null;
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return dmsNode;
	}
	
	public void initDB()
	{		
		// Creates the AppConfig.appFolderPath folder if it is absent; the database file itself
		// goes into the files folder set in the constructor.
		File f = new File(AppConfig.appFolderPath);
		if (!f.exists())
			f.mkdirs();
		
		// Creates setting.db if it is missing. CREATE TABLE IF NOT EXISTS below leaves an existing
		// table and its rows untouched, so repeated calls change nothing.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DbFile, null);
		
		 String sql = "CREATE TABLE IF NOT EXISTS player_setting (" +
		 		" pid text primary key asc," +
		        " alias text," +
		        " play_mode integer," +
		        " filter integer," +
		        " dms text," +
		        " path text," +
		        " node text," +
		        " subfolder text)";
		
		db.execSQL(sql);
		
		db.close();
	}
	
	public List<String> getSavedPlayerList()
	{
		List<String> playerList = new ArrayList<String>();
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY); 
		Cursor myCursor = db.rawQuery("SELECT pid FROM player_setting", null);
		if (myCursor != null)
		{
			while (myCursor.moveToNext())
			{
				String Pid = myCursor.getString(0);	
				
				// The local player's row is left out, so the list holds only the other saved
				// players.
				if(!Pid.equals(AppConfig.localPlayerID))
					playerList.add(myCursor.getString(0));
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return playerList;
	}
	
	public String getSubfolder(String pid)
	{
		String subFolder = null;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile, null, SQLiteDatabase.OPEN_READONLY);
		
		Cursor myCursor = db.rawQuery("SELECT * FROM player_setting WHERE pid=?", new String[] { String.valueOf(pid) });
		if (myCursor != null)
		{
			if (myCursor.getCount() > 0)
			{
				myCursor.moveToPosition(0);
				// Index 7 is subfolder, with the same "null" text rule as the other string
				// getters.
				subFolder = myCursor.getString(7);
				
				if(subFolder.equals("null"))
					subFolder = null;
			}
			
			myCursor.close();
		}
		
		db.close();
		
		return subFolder;
	}
	
	public boolean isDmrEnabled() {
		return mPrefs.getBoolean(mContext.getString(R.string.KEY_Media_Renderer_Enable), false);
	}
	
	public boolean isDmrDirectPlay() {
		return mPrefs.getBoolean(mContext.getString(R.string.KEY_Media_Renderer_Direct_Play), false);
	}
	
	public String getDeviceName() {
		// Same Build.MODEL default as the general settings screen.
		return mPrefs.getString(mContext.getString(R.string.KEY_Device_Name), Build.MODEL);
	}
	
	public boolean isFirstOpen() {
		// Defaults to true, so a fresh install counts as a first open until setFirstOpen(false) is
		// stored.
		return mPrefs.getBoolean(mContext.getString(R.string.KEY_First_Open), true);
	}
	
	public void setFirstOpen(boolean firstOpen) {
		SharedPreferences.Editor e = mPrefs.edit();
		e.putBoolean(mContext.getString(R.string.KEY_First_Open), firstOpen);
		// commit writes synchronously, so a later isFirstOpen call sees the new value.
		e.commit();
	}

}
