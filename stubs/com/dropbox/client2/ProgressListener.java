// Stand-in for the Dropbox Android SDK (client2): the progress listener type of
// file transfers. The app passes null and the stand-in reports no progress.
package com.dropbox.client2;

public interface ProgressListener {
}
