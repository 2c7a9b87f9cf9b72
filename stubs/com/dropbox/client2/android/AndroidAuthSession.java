// Stand-in for the Dropbox Android SDK (client2): the session with the sign-in
// steps. There is no web sign-in: startAuthentication succeeds at once with a local token.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import android.content.Context;

public class AndroidAuthSession extends Session {
	private AccessTokenPair pending;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		super(appKeyPair, accessType, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType,
			AccessTokenPair accessTokenPair) {
		super(appKeyPair, accessType, accessTokenPair);
	}

	// The sign-in is done at once; finishAuthentication then sets its token.
	public void startAuthentication(Context context) {
		pending = new AccessTokenPair("local-key", "local-secret");
	}

	// True between startAuthentication and finishAuthentication.
	public boolean authenticationSuccessful() {
		return pending != null;
	}

	public void finishAuthentication() {
		if (pending == null) {
			throw new IllegalStateException("no sign-in to finish");
		}
		setAccessTokenPair(pending);
		pending = null;
	}
}
