/*
 * Screen that turns password protection on or off and starts a password change. onResume reads
 * PASSWORD_ACTIVATED and ST_PASSWORD from the default shared preferences and sets the toggle and
 * its colour. Turning the toggle on starts EnterPassword with ACTION 2, and the change button
 * starts it with ACTION 3. Turning the toggle off writes false and a null password directly, and
 * OK returns RESULT_OK and finishes.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ToggleButton;

public class SetSecurity extends Activity{
	 private ToggleButton toggleButton;
	 private Button bOk, changePassword;
	 public boolean passwordActivated = false;
	 public String stPassword = null; 
	
     private static final int NEW_PASSWORD = 0;
	
     private OnClickListener setPassword = new OnClickListener(){		
	          
			public void onClick(View v) {
				
				// The ToggleButton has already changed state when the click arrives, so isChecked
				// gives the new setting.
				if (toggleButton.isChecked()){
					callSetPassword();
				}
				else{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = settings.edit();					
					editor.putBoolean("PASSWORD_ACTIVATED", false);
					editor.putString("ST_PASSWORD", null);					
					editor.commit();
					// Blue marks the off state, matching onResume, which sets red for on.
					toggleButton.setBackgroundResource(R.drawable.rect_blue_light);
					
				}
			}			
	};
	
	private OnClickListener clickOk = new OnClickListener(){		
	        
			public void onClick(View v) {
			
			Intent mIntent = new Intent();
			setResult(RESULT_OK, mIntent);
			finish();
			}			
	};
	
	
	private OnClickListener newPassword = new OnClickListener(){		
        
        public void onClick(View v) {
		
			callChangePassword();
			
		}			
};

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent)
{	
	super.onActivityResult(requestCode, resultCode, intent);
}
	
	private void callSetPassword() {
		Intent i = new Intent(this, EnterPassword.class);
		i.putExtra("ACTION", 2);			
		// Both launches use request code NEW_PASSWORD. On return, onResume runs again and redraws
		// the toggle from the stored PASSWORD_ACTIVATED value.
		startActivityForResult(i, NEW_PASSWORD);
	}
	
	private void callChangePassword() {
		Intent i = new Intent(this, EnterPassword.class);
		i.putExtra("ACTION", 3);			
		startActivityForResult(i, NEW_PASSWORD);
	}
	
	
	private void setClick(){
		toggleButton.setOnClickListener(setPassword);
		
		bOk.setOnClickListener(clickOk);
		
		changePassword.setOnClickListener(newPassword);
	}
	
	private void findViews(){
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton);
		bOk = (Button) findViewById(R.id.b_ok);
		changePassword = (Button) findViewById(R.id.change_password);
	}
	
	/**
	 * Reading preferences here rather than in onCreate refreshes the toggle after every return
	 * from EnterPassword.
	 */
	@Override
	public void onResume() {
		super.onResume();
			
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		passwordActivated = settings.getBoolean("PASSWORD_ACTIVATED", false);
		stPassword = settings.getString("ST_PASSWORD", null);
		
		if (passwordActivated){
			toggleButton.setChecked(true);
			toggleButton.setBackgroundResource(R.drawable.rect_red_light);
		}
		else{
			toggleButton.setChecked(false);
			toggleButton.setBackgroundResource(R.drawable.rect_blue_light);		
		}		
	}
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must come before setContentView, as Android requires for window features.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	setContentView(R.layout.set_password);
	
	
	// Views must be found before setClick attaches listeners to them.
	findViews();
	setClick();
	
}

}
