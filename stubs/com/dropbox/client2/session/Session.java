// Stand-in for the Dropbox Android SDK (client2): a session holds the app keys,
// the access type and, once signed in, the access token pair.
package com.dropbox.client2.session;

public class Session {

	public enum AccessType {
		APP_FOLDER
	}

	private AppKeyPair appKeyPair;
	private AccessType accessType;
	private AccessTokenPair accessTokenPair;

	public Session(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessType = accessType;
		this.accessTokenPair = accessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair pair) {
		this.accessTokenPair = pair;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	// Linked means a token with both key and secret is set.
	public boolean isLinked() {
		return accessTokenPair != null && accessTokenPair.key != null && accessTokenPair.secret != null;
	}
}
