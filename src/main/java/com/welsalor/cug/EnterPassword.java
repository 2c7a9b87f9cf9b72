/*
 * Shows a numeric keypad that either checks a typed PIN against the one kept in default shared
 * preferences, or stores a new one, depending on the int extra "ACTION". onCreate reads the stored
 * flag and password, wires the keypad, and calls setScreens to label the fields, hiding the second
 * field when only checking. Digit and backspace buttons act on whichever of the two fields
 * editingScreen selects; tapping a field switches the target and swaps its red and blue
 * backgrounds. The Ok button validates for the current mode and finishes with RESULT_OK, while
 * cancel finishes with RESULT_CANCELED.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class EnterPassword extends Activity {
	
	/**
	 * Cached in onCreate; the listeners and showDialog read strings through it, so they rely on
	 * onCreate having run.
	 */
	private Resources res;
	
	/**
	 * Filled from the "PASSWORD_ACTIVATED" preference in onCreate, defaulting to false.
	 */
	public boolean passwordActivated=false;
	/**
	 * Filled from "ST_PASSWORD" in onCreate; stays null when no password has been stored.
	 */
	public String stPassword = null;
	
    //variable to know with input the user is editing.
    private int editingScreen;  
    
    private TextView xPass1;
    private TextView xPass2;
    private TextView xTitleScreen1;
    private TextView xTitleScreen2;
    
    
    private Button x0;
    private Button x1;
    private Button x2;
    private Button x3;
    private Button x4;
    private Button x5;
    private Button x6;
    private Button x7;
    private Button x8;
    private Button x9;
    private Button xBack;
    private ImageButton xOk;
    private ImageButton xCancel;
    
    //the user enter a password
    public static final int ENTER_PASSWORD = 1;
    //the user set a password
    public static final int SET_PASSWORD = 2;
    //the user change a password
    public static final int CHANGE_PASSWORD = 3;
    
    /**
     * Mode taken from the intent extra; a value matching none of the three constants makes
     * setScreens and the Ok listener do nothing.
     */
    private int ACTION;
    
    /**
     * Makes the first field the keypad target; the red background marks which field is active.
     */
    private View.OnClickListener b_Pass1 = new View.OnClickListener() {
		public void onClick(View v) {
			editingScreen=1;
			xPass1.setBackgroundResource(R.drawable.rect_red_light);
			xPass2.setBackgroundResource(R.drawable.rect_blue_light);
		}
	};
	
    private View.OnClickListener b_Pass2 = new View.OnClickListener() {
		public void onClick(View v) {
			editingScreen=2;
			xPass1.setBackgroundResource(R.drawable.rect_blue_light);
			xPass2.setBackgroundResource(R.drawable.rect_red_light);
		}
	};
    
    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller's onActivityResult can tell the
     * screen was dismissed.
     */
    private View.OnClickListener b_Cancel = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent mIntent = new Intent();
			setResult(RESULT_CANCELED, mIntent);
			finish();
		}
	};
	
	 private View.OnClickListener b_Ok = new View.OnClickListener() {
		public void onClick(View v) {
			
			String s1,s2;
			switch (ACTION)
			{
			case ENTER_PASSWORD:
				//the entered password must match the stored one
				s1=xPass1.getText().toString();
				// When no password is stored, stPassword is null and equals returns false, so
				// every entry leads to the incorrect-password dialog.
				if (!s1.equals(stPassword))
				{
					showDialog(res.getString(R.string.incorrect_password));
					// Cleared so the user retypes from an empty field after closing the dialog.
					xPass1.setText("");
				}
				else 
				{
					Intent mIntent = new Intent();
					setResult(RESULT_OK, mIntent);
					finish();
				}
				break;
			case SET_PASSWORD:
				//we are setting a new password
				
				//we have to be sure that the password is at least 3 digits
				if (xPass1.length()<3)
				{
					// TextView.length() counts characters, so "12" (length 2) shows this dialog
					// and leaves both fields untouched.
					showDialog(res.getString(R.string.long_password));
				}
				else 
				{
					s1=xPass1.getText().toString();
					s2=xPass2.getText().toString();
					// On mismatch both fields are cleared, but editingScreen is unchanged, so the
					// next digits go to whichever field was active.
					if (!s1.equals(s2))
					{
						showDialog(res.getString(R.string.passwords_no_match));
						xPass1.setText("");
						xPass2.setText("");
					}
					else
					{
						// The flag and password are written in one editor and commit() saves them
						// synchronously, so they are stored before finish().
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						final SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("PASSWORD_ACTIVATED",true);
						editor.putString("ST_PASSWORD", xPass1.getText().toString());
						editor.commit();	
						Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.password_activated), Toast.LENGTH_LONG);
						toast.show();
						Intent mIntent = new Intent();
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
				break;
			// Same checks and writes as SET_PASSWORD; only the toast text differs, and the
			// previously stored password is not compared here.
			case CHANGE_PASSWORD:
				//we are changing the password
				
				//we have to be sure that the password is at least 3 digits
				if (xPass1.length()<3)
				{
					showDialog(res.getString(R.string.long_password));
				}
				else 
				{
					s1=xPass1.getText().toString();
					s2=xPass2.getText().toString();
					if (!s1.equals(s2))
					{
						showDialog(res.getString(R.string.passwords_no_match));
						xPass1.setText("");
						xPass2.setText("");
					}
					else
					{
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						final SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("PASSWORD_ACTIVATED",true);
						editor.putString("ST_PASSWORD", xPass1.getText().toString());
						editor.commit();	
						Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.new_password_activated), Toast.LENGTH_LONG);
						toast.show();
						Intent mIntent = new Intent();
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Backspace removes the last character of the active field; the length check keeps an empty
	 * field from reaching substring(0, -1), which would throw.
	 */
	private View.OnClickListener b_Back = new View.OnClickListener() {
		public void onClick(View v) {
			
			if (editingScreen==1)
			{
				String st=xPass1.getText().toString();
				if (st.length()>0)
				{
					xPass1.setText((st.substring(0, st.length()-1)));
				}
			}
			else
			{
				String st=xPass2.getText().toString();
				if (st.length()>0)
				{
					xPass2.setText((st.substring(0, st.length()-1)));
				}
			}
		}
	};
	
	/**
	 * Each digit button's tag is appended as its text, so every button wired here needs a String
	 * tag or the cast throws ClassCastException.
	 */
	private View.OnClickListener buttons = new View.OnClickListener() {
	       
		public void onClick(View v) {
			
			if (editingScreen==1)
			{
				xPass1.append((String) v.getTag());
			}
			else
			{
				xPass2.append((String) v.getTag());
			}
		}
	};
    
    /**
     * findViews must run before setClick, since setClick dereferences the view fields it fills.
     */
    public void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState); 
    	
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.enter_password);
        res = getResources();
        
        findViews();
        setClick();
        
        xPass1.setText("");
        xPass2.setText("");
        // Starts on the first field, matching the backgrounds set just below.
        editingScreen=1;
        
        xPass1.setBackgroundResource(R.drawable.rect_red_light);
		xPass2.setBackgroundResource(R.drawable.rect_blue_light);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		passwordActivated=settings.getBoolean("PASSWORD_ACTIVATED", false);
		stPassword=settings.getString("ST_PASSWORD", null);
		
		// getInt returns 0 when "ACTION" is absent, which matches none of the modes.
		ACTION=this.getIntent().getExtras().getInt("ACTION");
		
		setScreens();
    }
    
    /**
     * The OK listener is empty, so pressing it only closes the dialog and the activity stays open
     * for another try.
     */
    private void showDialog(String st)
	{
		AlertDialog.Builder builder;
		AlertDialog alert;
		builder = new AlertDialog.Builder(EnterPassword.this);
		builder.setMessage(st)
		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		  
		}
		});
		alert = builder.create();
		alert.show();
	}
	
    /**
     * In ENTER_PASSWORD the second field is GONE and cannot be tapped, so editingScreen stays 1
     * and every digit goes to the first field.
     */
    private void setScreens()
    {
    	switch (ACTION)
    	{
    	case ENTER_PASSWORD:
    		xTitleScreen1.setText(res.getString(R.string.enter_password));
    		xTitleScreen2.setVisibility(android.view.View.GONE);
    		xPass2.setVisibility(android.view.View.GONE);
    		break;
    	case SET_PASSWORD:
    		xTitleScreen1.setText(res.getString(R.string.set_password));
    		xTitleScreen2.setText(res.getString(R.string.reenter_password));
    		break;
    	case CHANGE_PASSWORD:
    		xTitleScreen1.setText(res.getString(R.string.new_password));
    		xTitleScreen2.setText(res.getString(R.string.reenter_password));
    		break;
    	}
    }
    
	private void setClick()
    {
    
		x0.setOnClickListener(buttons);
	    x1.setOnClickListener(buttons);
	    x2.setOnClickListener(buttons);
	    x3.setOnClickListener(buttons);
	    x4.setOnClickListener(buttons);
	    x5.setOnClickListener(buttons);
	    x6.setOnClickListener(buttons);
	    x7.setOnClickListener(buttons);
	    x8.setOnClickListener(buttons);
	    x9.setOnClickListener(buttons);
	    x0.setOnClickListener(buttons);
	    
	    xBack.setOnClickListener(b_Back);
	    xOk.setOnClickListener(b_Ok);
	    xCancel.setOnClickListener(b_Cancel);
	    
	    xPass1.setOnClickListener(b_Pass1);
	    xPass2.setOnClickListener(b_Pass2);	
    }
    
	/**
	 * The ids belong to R.layout.enter_password, so this must follow setContentView or
	 * findViewById returns null.
	 */
	private void findViews()
    {
    	xPass1 = (TextView) findViewById(R.id.pass1);
    	xPass2 = (TextView) findViewById(R.id.pass2);
        xTitleScreen1 = (TextView) findViewById(R.id.title_screen1);
        xTitleScreen2 = (TextView) findViewById(R.id.title_screen2);
        
        x0 = (Button) findViewById(R.id.x0);
        x1 = (Button) findViewById(R.id.x1);
        x2 = (Button) findViewById(R.id.x2);
        x3 = (Button) findViewById(R.id.x3);
        x4 = (Button) findViewById(R.id.x4);
        x5 = (Button) findViewById(R.id.x5);
        x6 = (Button) findViewById(R.id.x6);
        x7 = (Button) findViewById(R.id.x7);
        x8 = (Button) findViewById(R.id.x8);
        x9 = (Button) findViewById(R.id.x9);
        xBack = (Button) findViewById(R.id.xBack);
        xOk = (ImageButton) findViewById(R.id.b_ok);
        xCancel = (ImageButton) findViewById(R.id.b_cancel);
    }
}
