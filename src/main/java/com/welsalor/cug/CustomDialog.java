/*
 * Shows a dialog-styled screen whose icon, HTML title and text, button labels and optional check
 * row all come from intent extras keyed by the public constants. onCreate reads the extras, then
 * calls setViews, which binds the views, applies visibility and registers the click listeners.
 * Either button returns RESULT_OK with CLICK set to 1 or 2 and IS_CHECK holding the check state,
 * which the check row toggles; the screen then closes.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomDialog extends Activity {
	/**
	 * Keys for the extras a caller sets; CLICK and IS_CHECK key the result bundle instead.
	 */
	public static final String ST_TEXT = "TEXT";
	public static final String CLICK = "BUTTON";
	public static final String IS_CHECK = "CHECK";
	public static final String ID_ICON = "ICON";
	public static final String ST_TITLE = "TITLE";
	public static final String ST_B1 = "B1";
	public static final String ST_B2 = "B2";
	public static final String NO_TITLE = "NO_TITLE";
	public static final String NO_ICON = "NO_ICON";
	public static final String NO_CHECKING_RENG = "NO_CHECKING_RENG";
	public static final String NO_BUTTONS = "NO_BUTTONS";
	public static final String ST_CHECK = "ST_CHECK";

	private String text, title, b1, b2;
	private int icon;
	private boolean noTitle, noIcon, noCheckingReng, noButtons;
	private Button vB1, vB2;
	private ImageView	vIcon;
	private TextView	vTitle, vText, vCheckingBox, vCheckingText;
	private View vCheckingReng, vRengButtons;
	/**
	 * Starts checked, so IS_CHECK is true unless the user taps the check row an odd number of
	 * times.
	 */
	private boolean check = true;
	
	
	private void setViews() {
		vIcon = (ImageView) findViewById(R.id.icon);
		vTitle = (TextView) findViewById(R.id.title);
		vText = (TextView) findViewById(R.id.text);
		vCheckingBox = (TextView) findViewById(R.id.check_box);
		vCheckingText = (TextView) findViewById(R.id.checking_text);
		vB1 = (Button) findViewById(R.id.b1);
		vB2 = (Button) findViewById(R.id.b2);
		vCheckingReng = (View) findViewById(R.id.checking_reng);
		vRengButtons = (View) findViewById(R.id.reng_buttons);
		
		// An icon id of 0, the default, keeps whatever image the layout sets.
		if (icon != 0) vIcon.setImageResource(icon);
		if (noIcon) vIcon.setVisibility(View.GONE); else vIcon.setVisibility(View.VISIBLE);
		if (title != null) {
			// Title and text are parsed as HTML, so markup such as bold tags is rendered and a
			// literal angle bracket must be escaped by the caller.
			Spanned t = Html.fromHtml(title);
			vTitle.setText(t);
		}
		if (noTitle) vTitle.setVisibility(View.GONE); else vTitle.setVisibility(View.VISIBLE);
		if (text != null) {
			Spanned t = Html.fromHtml(text);
			vText.setText(t);
		}
		if (b1 != null) vB1.setText(b1);
		// The second button appears only when a label is given for it; this code never hides the
		// first button, which shows whenever the button row does.
		if (b2 != null)  {
			vB2.setText(b2);
			vB2.setVisibility(View.VISIBLE);
		} else vB2.setVisibility(View.GONE);
		// NO_CHECKING_RENG defaults to true in onCreate, so a caller must pass false to show the
		// check row.
		if (noCheckingReng) vCheckingReng.setVisibility(View.GONE);
		else vCheckingReng.setVisibility(View.VISIBLE);
		if (noButtons) vRengButtons.setVisibility(View.GONE);
		else vRengButtons.setVisibility(View.VISIBLE);
		
		// The box image is set here from the initial state and redrawn by checkClick on each
		// toggle.
		if (check) vCheckingBox.setBackgroundResource(R.drawable.check_on);
		else vCheckingBox.setBackgroundResource(R.drawable.check_off);
		
		vCheckingReng.setOnClickListener(checkClick);
		vB1.setOnClickListener(B1Click);
		vB2.setOnClickListener(B2Click);
	}
	
	/**
	 * First button: CLICK 1 plus the check state. Leaving by the back key sets no result, so the
	 * caller then gets RESULT_CANCELED and no CLICK.
	 */
	private View.OnClickListener B1Click = new View.OnClickListener() {
	    public void onClick(View v) {
	        Bundle bundle = new Bundle();
    		bundle.putInt(CLICK, 1);
    		bundle.putBoolean(IS_CHECK, check);
    		Intent mIntent = new Intent();
    		mIntent.putExtras(bundle);
    		setResult(RESULT_OK, mIntent);
    		finish();
	    }
	};
	
	private View.OnClickListener B2Click = new View.OnClickListener() {
	    public void onClick(View v) {
	        Bundle bundle = new Bundle();
    		// Same result as the first button but with CLICK 2.
    		bundle.putInt(CLICK, 2);
    		bundle.putBoolean(IS_CHECK, check);
    		Intent mIntent = new Intent();
    		mIntent.putExtras(bundle);
    		setResult(RESULT_OK, mIntent);
    		finish();
	    }
	};
	
	private View.OnClickListener checkClick = new View.OnClickListener() {
	    public void onClick(View v) {
	    	check = !check;
			if (check) vCheckingBox.setBackgroundResource(R.drawable.check_on);
			else vCheckingBox.setBackgroundResource(R.drawable.check_off);
	    }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);      
        setContentView(R.layout.custom_dialog);
        
		Bundle extras = getIntent().getExtras();
		icon = extras.getInt(ID_ICON, 0);
		title = extras.getString(ST_TITLE);
		text = extras.getString(ST_TEXT);
		b1 = extras.getString(ST_B1);
		b2 = extras.getString(ST_B2);
		noTitle = extras.getBoolean(NO_TITLE, false);
		noIcon = extras.getBoolean(NO_ICON, false);
		noCheckingReng = extras.getBoolean(NO_CHECKING_RENG, true);
		noButtons = extras.getBoolean(NO_BUTTONS, false);
		setViews();
		// Read after setViews because vCheckingText is only bound there; without ST_CHECK the
		// layout's text stays.
		String checkText = extras.getString(ST_CHECK);
		if (checkText != null) vCheckingText.setText(checkText);
	}
}
