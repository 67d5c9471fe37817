// Stand-in for the Dropbox Core SDK v1 session: holds the access token (OAuth 2, or an OAuth 1
// pair); linked while it holds one.
package com.dropbox.client2.session;

public abstract class Session {

	private volatile String oauth2AccessToken;
	private volatile AccessTokenPair accessTokenPair;

	public boolean isLinked() {
		return oauth2AccessToken != null || accessTokenPair != null;
	}

	public void unlink() {
		oauth2AccessToken = null;
		accessTokenPair = null;
	}

	public String getOAuth2AccessToken() {
		return oauth2AccessToken;
	}

	public void setOAuth2AccessToken(String token) {
		oauth2AccessToken = token;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair pair) {
		accessTokenPair = pair;
	}
}
