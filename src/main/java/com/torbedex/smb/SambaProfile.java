/*
 * Stores Samba connection profiles in a SQLite file under the app folder and maps its rows to and
 * from SambaHost objects. initProfileDB has to run first: it creates the folder, the file and the
 * profile table, while the other methods open the file with openDatabase, which fails if the file
 * is absent. Each method opens and closes its own connection, so no handle is kept between calls.
 * Passwords pass through EncryptUtils.encrypt on write and EncryptUtils.decrypt on read. The read
 * methods take columns by position 0 to 5, which depends on the column order in the CREATE TABLE
 * statement.
 */
package com.torbedex.smb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.utils.EncryptUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SambaProfile {
    /**
     * Built once when the class loads, so a later change to AppConfig.appFolderPath does not move
     * the database.
     */
    private static String profileDBFile = AppConfig.appFolderPath + "/samba_profile.db";

    public static void initProfileDB()
    {
        File file = new File(AppConfig.appFolderPath);
        if(!file.exists())
            file.mkdirs();
        // openOrCreateDatabase creates the file if needed, and IF NOT EXISTS lets this method run
        // on every start without touching existing rows.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(profileDBFile, null);

        String sql = "CREATE TABLE IF NOT EXISTS profile" +
                " ( " +
                "profileID integer primary key asc AUTOINCREMENT, " +
                "profileName text not null, " +
                "hostName text not null, " +
                "hostIP text not null, " +
                "account text not null, " +
                "password text not null " +
                ")";
        db.execSQL(sql);

        db.close();
    }

    public static SambaHost addProfile(SambaHost sambaHost)
    {
        SQLiteDatabase db = null;
        // Stays -1 if opening or inserting throws, and insert also returns -1 on failure;
        // getProfileById(-1) then matches no row and returns a blank SambaHost rather than null.
        int rowId = -1;
        try
        {
            db = SQLiteDatabase.openDatabase(profileDBFile, null, SQLiteDatabase.OPEN_READWRITE);

            ContentValues cv = new ContentValues();
            cv.put("profileName", sambaHost.profileName);
            cv.put("hostName", sambaHost.hostName);
            cv.put("hostIP", sambaHost.hostIP);
            cv.put("account", sambaHost.account);
            cv.put("password", EncryptUtils.encrypt(sambaHost.password));

            // insert returns the new row id as a long, narrowed to int to match
            // SambaHost.profileID.
            rowId = (int)db.insert("profile", null, cv);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(db!=null)db.close();
        }

        // Reads the row back after the connection is closed, so the caller gets the assigned
        // profileID and the password as decrypted from its stored form.
        return getProfileById(rowId);
    }

    public static void setProfile(SambaHost sambaHost)
    {
        // Opened outside the try, so a missing database file throws to the caller here instead of
        // being logged as in the other methods.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(profileDBFile, null, SQLiteDatabase.OPEN_READWRITE);
        String profileID = Integer.toString(sambaHost.profileID);

        try {
            ContentValues cv = new ContentValues();
            cv.put("profileName", sambaHost.profileName);
            cv.put("hostName", sambaHost.hostName);
            cv.put("hostIP", sambaHost.hostIP);
            cv.put("account", sambaHost.account);
            cv.put("password", EncryptUtils.encrypt(sambaHost.password));

            // Matches on profileID only; if no row has that id, nothing changes and no error is
            // reported.
            db.update("profile", cv, "profileID=?", new String[]{ profileID });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(db!=null && db.isOpen())
                db.close();
        }
    }


    public static void removeProfile(SambaHost sambaHost)
    {
        SQLiteDatabase db = null;
        try
        {
            String profileID = Integer.toString(sambaHost.profileID);
            db = SQLiteDatabase.openDatabase(profileDBFile, null, SQLiteDatabase.OPEN_READWRITE);
            // Deleting an id that is not present removes nothing and is not reported.
            db.delete("profile", "profileID=?", new String[]{ profileID });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(db!=null)db.close();
        }
    }

    public static SambaHost getProfileById(int profileID)
    {
        SQLiteDatabase db = null;
        Cursor myCursor = null;
        // Created up front, so the method never returns null; when no row matches, the caller gets
        // a SambaHost with default field values. Because profileID is the primary key, the loop
        // runs at most once.
        SambaHost sambaHost = new SambaHost();

        try
        {
            db = SQLiteDatabase.openDatabase(profileDBFile, null, SQLiteDatabase.OPEN_READONLY);
            myCursor = db.rawQuery("select * from profile WHERE profileID = ?", new String[]{ Integer.toString(profileID) });
            if (myCursor != null) {
                while (myCursor.moveToNext()) {
                    sambaHost.profileID = myCursor.getInt(0);
                    sambaHost.profileName = myCursor.getString(1);
                    sambaHost.hostName = myCursor.getString(2);
                    sambaHost.hostIP = myCursor.getString(3);
                    sambaHost.account = myCursor.getString(4);
                    sambaHost.password = EncryptUtils.decrypt(myCursor.getString(5));
                }
            }
            myCursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(myCursor!=null && !myCursor.isClosed())
                myCursor.close();
            if(db!=null && db.isOpen())
                db.close();
        }
        return sambaHost;
    }

    public static SambaHost getProfileByName(String hostName)
    {
        SQLiteDatabase db = null;
        Cursor myCursor = null;
        // Stays null when no row matches. hostName has no unique constraint, so if several rows
        // share it the loop overwrites sambaHost and the last row read is returned.
        SambaHost sambaHost = null;

        try
        {
            db = SQLiteDatabase.openDatabase(profileDBFile, null, SQLiteDatabase.OPEN_READONLY);
            myCursor = db.rawQuery("select * from profile WHERE hostName = ?", new String[]{ hostName });
            if (myCursor != null) {
                while (myCursor.moveToNext()) {
                    sambaHost = new SambaHost();
                    sambaHost.profileID = myCursor.getInt(0);
                    sambaHost.profileName = myCursor.getString(1);
                    sambaHost.hostName = myCursor.getString(2);
                    sambaHost.hostIP = myCursor.getString(3);
                    sambaHost.account = myCursor.getString(4);
                    sambaHost.password = EncryptUtils.decrypt(myCursor.getString(5));
                }
            }
            myCursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(myCursor!=null && !myCursor.isClosed())
                myCursor.close();
            if(db!=null && db.isOpen())
                db.close();
        }
        return sambaHost;
    }


    public static List<SambaHost> getProfileList()
    {
        // Never null: an empty table or a failure before the loop gives an empty list, and a
        // failure partway through keeps the rows already added.
        List<SambaHost> sambaHostList = new ArrayList<SambaHost>();
        SQLiteDatabase db = null;
        Cursor myCursor = null;

        try
        {
            db = SQLiteDatabase.openDatabase(profileDBFile, null, SQLiteDatabase.OPEN_READONLY);
            // No ORDER BY, so the list order is whatever SQLite returns rather than any sort by
            // name or id.
            myCursor = db.rawQuery("select * from profile", null);
            if (myCursor != null) {
                while (myCursor.moveToNext()) {
                    SambaHost sambaHost = new SambaHost();
                    sambaHost.profileID = myCursor.getInt(0);
                    sambaHost.profileName = myCursor.getString(1);
                    sambaHost.hostName = myCursor.getString(2);
                    sambaHost.hostIP = myCursor.getString(3);
                    sambaHost.account = myCursor.getString(4);
                    sambaHost.password = EncryptUtils.decrypt(myCursor.getString(5));
                    sambaHostList.add(sambaHost);
                }
            }
            myCursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(myCursor!=null && !myCursor.isClosed())
                myCursor.close();
            if(db!=null && db.isOpen())
                db.close();
        }
        return sambaHostList;
    }

}
