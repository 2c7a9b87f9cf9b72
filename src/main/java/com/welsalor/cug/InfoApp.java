/*
 * Shows the static info_app layout in a window without a title bar.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class InfoApp extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_app);
	}
}
