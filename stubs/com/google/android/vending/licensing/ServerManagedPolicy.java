// Stand-in for the Google Play licensing library (LVL): the licence policy. It
// keeps no licence state and never grants one.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
