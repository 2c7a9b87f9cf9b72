/*
 * Shows four tappable areas and returns the tapped one's index, 0 to 3, as the STATUS extra of an
 * OK result before closing.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ListStatus extends Activity {

	private View rect0, rect1, rect2, rect3;

	/**
	 * One listener serves all four areas, mapping the view id to its index; an id outside the four
	 * leaves 0.
	 */
	private View.OnClickListener clickStatus = new View.OnClickListener() {

		public void onClick(View v) {

			int x = 0;
			Bundle bundle = new Bundle();

			switch(v.getId()) {
				case R.id.rect0: x = 0; break;
				case R.id.rect1: x = 1; break;
				case R.id.rect2: x = 2; break;
				case R.id.rect3: x = 3; break;
			}
			

			bundle.putInt("STATUS", x);
			Intent mIntent = new Intent();

			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);

			finish();
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_status);

		rect0 = findViewById(R.id.rect0);
		rect1 = findViewById(R.id.rect1);
		rect2 = findViewById(R.id.rect2);
		rect3 = findViewById(R.id.rect3);

		rect0.setOnClickListener(clickStatus);
		rect1.setOnClickListener(clickStatus);
		rect2.setOnClickListener(clickStatus);
		rect3.setOnClickListener(clickStatus);
		
	}
	
	
	
}
