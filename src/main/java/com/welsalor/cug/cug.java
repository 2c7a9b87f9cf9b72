package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.amazon.device.ads.AdRegistration;

/**
 * Start up the application: register the advertising app key
 * and open the Home Screen
 */

public class cug extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String appKey = "YOUR_AMAZON_APP_KEY";
		// The key is registered before HomeScreen starts.
		AdRegistration.setAppKey(getApplicationContext(), appKey);
		// finish() is called, so this activity does not remain in the back stack.
		Intent i = new Intent(this, HomeScreen.class);
		i.putExtra("FROM_STARTING", true);
		startActivity(i);
		finish();
			
	}
}
