// Stand-in for the Dropbox Android SDK (client2): any failure of a Dropbox call,
// e.g. a missing file in the local folder that plays the Dropbox.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}
}
