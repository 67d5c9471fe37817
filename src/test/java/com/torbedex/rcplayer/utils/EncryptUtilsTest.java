/*
 * Saves a Samba profile for each password and reads it back through SambaProfile, expecting the
 * same text. It then opens the profile database directly to check that the stored column differs
 * from the password. An empty password and one with non-ASCII characters are both covered.
 */
package com.torbedex.rcplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.torbedex.rcplayer.AppConfig;
import com.torbedex.smb.SambaHost;
import com.torbedex.smb.SambaProfile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A saved Samba password is stored encrypted and read back as it was, the empty one included. */
@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {
    @Test
    public void passwordRoundTripsThroughTheProfileDatabase() {
        // The profile database must exist before addProfile writes to it.
        SambaProfile.initProfileDB();
        for (String password : new String[] {"", "pässwörd 密码"}) {
            SambaHost saved = SambaProfile.addProfile(new SambaHost(0, "RCPSMB", "RCPSMB", "10.78.71.2", "rcpuser", password));
            // The id comes from the host addProfile returns, which is the row looked up here and
            // below.
            assertEquals(password, SambaProfile.getProfileById(saved.profileID).password);

            // Opened read-only and apart from SambaProfile, to see the column as stored.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.appFolderPath + "/samba_profile.db", null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("select password from profile where profileID = ?", new String[] {"" + saved.profileID});
            c.moveToFirst();
            String stored = c.getString(0);
            db.close();
            // Even the empty password must not be stored as itself.
            assertNotEquals(password, stored);
        }
    }
}
