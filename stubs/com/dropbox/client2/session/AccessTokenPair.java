// Stand-in for the Dropbox Core SDK v1 class of this name: an OAuth 1 access token.
package com.dropbox.client2.session;

public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
