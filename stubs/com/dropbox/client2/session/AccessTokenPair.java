// Stand-in for the Dropbox Android SDK (client2): the user's access token key and
// secret, which the app stores in its preferences.
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
