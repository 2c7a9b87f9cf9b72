// Stand-in for the Google Play licensing library (LVL): the obfuscator given to
// the policy. Nothing is stored, so its arguments are not used.
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
