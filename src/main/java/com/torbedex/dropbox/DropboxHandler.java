/*
 * Connects the app to Dropbox. Building a handler creates a session and restores any saved token
 * into it. Login starts the OAuth 2 flow when no token is linked, and storeAuth saves the
 * session's token afterwards. Logout unlinks the session and wipes the saved data. setLogon
 * fetches the account display name on a worker thread and then notifies the optional
 * AccountCallback.
 */
package com.torbedex.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.torbedex.rcplayer.AppConfig;

/**
 * Owns the Dropbox session and keeps its token in the private "com.torbedex.rcplayer.dropbox" prefs
 * file. accountName is filled by setLogon and cleared by Logout.
 */
public class DropboxHandler {

    /**
     * Public so other code can use the same session; it is linked only once a token is loaded or a
     * login completes.
     */
    public DropboxAPI<AndroidAuthSession> mDropboxAPI;
    public String accountName;
    /**
     * Set by Login when it starts authentication; nothing in this class resets it.
     */
    public boolean isDoDropboxAuth = false;

    /**
     * Used to open the preferences file and to launch authentication.
     */
    private Context mContext;  //activity app context

    private AccountCallback accountCallback;

    public DropboxHandler(Context context, AccountCallback acctCallbak) {

        mContext = context;

        AndroidAuthSession session;

        session = buildSession();
        mDropboxAPI = new DropboxAPI<AndroidAuthSession>(session);
        loadAuth(session);

        accountCallback = acctCallbak;
    }

    public void Login() {

        // When a token is already linked nothing happens, so calling Login twice does not restart
        // the flow.
        if (!mDropboxAPI.getSession().isLinked()) {
            isDoDropboxAuth = true;
            mDropboxAPI.getSession().startOAuth2Authentication(mContext);
        }
    }

    public void Logout() {

    	// Unlink first so the session forgets the token, then clearKeys removes the stored copy so
    	// the next handler built will not restore it.
    	mDropboxAPI.getSession().unlink();
        clearKeys();
        accountName = null;
    }

    /**
     * Saves the session's token so loadAuth can restore it on the next construction. An OAuth 2
     * token takes priority over an OAuth 1 pair, and with neither nothing is written.
     */
    public void storeAuth(AndroidAuthSession session) {

        String oauth2AccessToken = session.getOAuth2AccessToken();

        if (oauth2AccessToken != null) {

            SharedPreferences prefs = mContext.getSharedPreferences(AppConfig.dropboxPeference, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // The literal "oauth2:" in the key slot is the marker loadAuth checks to treat the
            // secret as an OAuth 2 token.
            edit.putString(AppConfig.dropboxPreferenceKey, "oauth2:");
            edit.putString(AppConfig.dropboxPreferenceSecert, oauth2AccessToken);
            edit.commit();
            return;
        }

        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();

        if (oauth1AccessToken != null) {

            SharedPreferences prefs = mContext.getSharedPreferences(AppConfig.dropboxPeference, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(AppConfig.dropboxPreferenceKey, oauth1AccessToken.key);
            edit.putString(AppConfig.dropboxPreferenceSecert, oauth1AccessToken.secret);
            edit.commit();
        }
    }

    private void loadAuth(AndroidAuthSession session) {

        SharedPreferences prefs = mContext.getSharedPreferences(AppConfig.dropboxPeference, Context.MODE_PRIVATE);
        String key = prefs.getString(AppConfig.dropboxPreferenceKey, null);
        String secret = prefs.getString(AppConfig.dropboxPreferenceSecert, null);

        // A missing or empty key or secret leaves the session unlinked, so a later Login will
        // start authentication.
        if ((key == null) || (secret == null) || (key.length() == 0) || (secret.length() == 0)) {
            return;
        }

        // Any other key value is taken as the key half of an OAuth 1 pair saved by storeAuth.
        if (key.equals("oauth2:")) {

            // If the key is set to "oauth2:", then we can assume the secret is an OAuth 2.0 token.
            session.setOAuth2AccessToken(secret);
        } else {

            // Still support using old OAuth 1 tokens.
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    private void clearKeys() {

        SharedPreferences prefs = mContext.getSharedPreferences(AppConfig.dropboxPeference, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // clear removes every entry in this preferences file, not only the two token entries.
        edit.clear();
        edit.commit();
    }

    private AndroidAuthSession buildSession() {

        AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    /**
     * The callback is optional; with none set, completion is silent.
     */
    private void accountPostExecute() {

        if (accountCallback != null) {
            accountCallback.onPostExecute();
        }
    }

    public void setLogon() {

        GetAccountInfo getAccountInfo = new GetAccountInfo();
        // The thread-pool executor keeps this lookup from queuing behind other AsyncTasks on the
        // default serial executor; each call starts a new lookup.
        getAccountInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public class GetAccountInfo extends AsyncTask<Void, Long, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                DropboxAPI.Account accInfo = mDropboxAPI.accountInfo();
                // accountName changes only on success; on DropboxException it keeps its previous
                // value, null after Logout, and onPostExecute still runs.
                accountName = accInfo.displayName;
            } catch (DropboxException e) {
                e.printStackTrace();
            }

            // The result is always true and is not read; a failure shows only as an unchanged
            // accountName.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, so the callback can read accountName.
            accountPostExecute();
        }
    }

    /**
     * Implemented by the caller to learn that the account lookup finished, whether it succeeded or
     * not.
     */
    public interface AccountCallback {

        public abstract void onPostExecute();
    }
}
