// Stand-in for the Dropbox Core SDK v1 AndroidAuthSession. Sign-in is a plain stand-in: no sign-in
// page is shown; startOAuth2Authentication succeeds at once with a generated token, which
// authenticationSuccessful reports until finishAuthentication takes it as the session's token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession extends Session {

	private final AppKeyPair appKeyPair;
	private volatile String pendingToken;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}

	public void startOAuth2Authentication(Context context) {
		pendingToken = appKeyPair.key + "-" + UUID.randomUUID();
	}

	public boolean authenticationSuccessful() {
		return pendingToken != null;
	}

	/** Returns the user id; the stand-in's only user is the one of the setting dropbox.user. */
	public String finishAuthentication() throws IllegalStateException {
		if (pendingToken == null) {
			throw new IllegalStateException("No authentication to finish");
		}
		setOAuth2AccessToken(pendingToken);
		pendingToken = null;
		return System.getProperty("dropbox.user", System.getProperty("user.name"));
	}
}
