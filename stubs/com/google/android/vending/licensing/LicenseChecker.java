// Stand-in for the Google Play licensing library (LVL): a licence checker that
// talks to no server and never grants a licence (there is no allow path).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	// Nothing is bound to a service, so there is nothing to release.
	public void onDestroy() {
	}
}
