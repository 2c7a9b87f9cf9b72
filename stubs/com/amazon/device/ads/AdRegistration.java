// Stand-in for the Amazon Mobile Ads library: registering the app key only keeps
// the key; no ad service is contacted.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
	private static String appKey;

	public static void setAppKey(Context context, String key) {
		appKey = key;
	}
}
