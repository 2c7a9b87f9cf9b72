// Stand-in for the Google Play licensing library (LVL): the answers of a licence
// check. The stand-in checker never grants a licence.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
