// Stand-in for the Dropbox Core SDK v1 class of this name: the app's key and secret. The
// stand-in's sign-in does not check them.
package com.dropbox.client2.session;

public class AppKeyPair {

	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
