// Stand-in for the Dropbox Android SDK (client2): thrown when a file call is made
// on a session that has no access token (not signed in).
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

	public DropboxUnlinkedException() {
		super("session is not linked");
	}
}
