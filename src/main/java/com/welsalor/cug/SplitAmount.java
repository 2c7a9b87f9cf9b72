/*
 * Edits a net amount, a fixed minimum and a percentage, and shows the derived charge and total in
 * the currency passed in. Each value is changed by starting PickNumber for a result under its own
 * request code. onActivityResult stores the returned "AMMOUNT", then filldata redraws every view.
 * Four preset percentage buttons copy their value on a tap and are re-edited on a long press, with
 * currentPer remembering which one is being edited. The presets are read from default
 * SharedPreferences on create and written back on pause. OK returns the three edited values to the
 * caller; cancel finishes without setting a result.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class SplitAmount extends Activity {
	private TextView tvNet;
	private TextView tvMinimum;
	private TextView tvPercentage;
	private TextView tvTotTexas;
	private TextView tvTotal;
	private TextView tvLabelPercentage;
	private double xMinimum;
	private double xPercentage;
	private double xNeto;
	/**
	 * Minimum plus the percentage share of the net, recomputed by filldata each time it runs.
	 */
	private double xSubTot;
	private double xTotal;
	private double xPer1;
	private double xPer2;
	private double xPer3;
	private double xPer4;
	private Button bPer1;
	private Button bPer2;
	private Button bPer3;
	private Button bPer4;
	/**
	 * Which preset (1 to 4) the last long press picked; it is set before callChangePer so the
	 * CHANGE_BUTTONS result goes back to the same preset.
	 */
	private int currentPer;
	private View rectNet;
	private View rectMinimum;
	private View rectPercentage;
	private String stCurrency;
	private NumberFormat nf;
	private NumberFormat df;
	private ImageButton ibOk;
	private ImageButton ibCancel;
	private Resources res;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * decide which value the picked number replaces.
	 */
	private final int CHANGE_NETO = 1;
	private final int CHANGE_MINIMUM = 2;
	private final int CHANGE_PERCENTAGE = 3;
	private final int CHANGE_BUTTONS = 6;

	private OnClickListener callOk = new View.OnClickListener() {
		public void onClick(View view) {  
			Bundle bundle = new Bundle();
			// These keys mirror the extras read in onCreate, so the caller gets back the same
			// three values it passed, as edited here.
			bundle.putDouble("MINIMUM", xMinimum);
			bundle.putDouble("PERCENTAGE", xPercentage);	
			bundle.putDouble("NETO", xNeto);				

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);				
			finish();
		}
	};	

	private OnClickListener callCancel = new View.OnClickListener() {
		public void onClick(View view) {  
			finish();
		}
	};
	
	private View.OnClickListener enterInfo = new OnClickListener() {
		public void onClick(View view) {  			
			// The three tappable areas share this listener, so the view id decides which value the
			// picker edits.
			switch (view.getId()) {
			case R.id.rect_neto:
				callNeto();
				break;
			case R.id.rect_minimun:
				callMinimum();
				break;
			case R.id.rect_percentage:
				callPercentage();
				break;
			}
		}
	};	

	private OnClickListener pressButtons = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.tip1:
					xPercentage = xPer1;
					break;
				case R.id.tip2:
					xPercentage = xPer2;
					break;
				case R.id.tip3:
					xPercentage = xPer3;
					break;
				case R.id.tip4:
					xPercentage = xPer4;
					break;
			}	
			// Redraws at once so the charge, total and percentage label reflect the chosen preset.
			filldata();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled picker leaves every value unchanged, but filldata still runs below.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CHANGE_NETO:
				xNeto = intent.getExtras().getDouble("AMMOUNT");
				break;
			case CHANGE_MINIMUM:
				xMinimum = intent.getExtras().getDouble("AMMOUNT");
				break;
			case CHANGE_PERCENTAGE:
				xPercentage  = intent.getExtras().getDouble("AMMOUNT");
				break;
			case CHANGE_BUTTONS:
				// The picked value goes to the preset chosen by the last long press; if currentPer
				// is outside 1 to 4, the value is dropped.
				double x = intent.getExtras().getDouble("AMMOUNT");
				switch(currentPer) {
					case 1:
						xPer1 = x;
						break;
					case 2:
						xPer2 = x;
						break;
					case 3:
						xPer3 = x;
						break;
					case 4:
						xPer4 = x;
						break;
				}
				break;			
			}
		}	
		filldata();
	}	

	private void callNeto() {
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", xNeto);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", false);
		i.putExtra("JUST_VALUE", true);

		startActivityForResult(i, CHANGE_NETO);
	}

	private void callMinimum() {
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", xMinimum);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", false);
		i.putExtra("JUST_VALUE", true);

		startActivityForResult(i,CHANGE_MINIMUM);
	}

	private void callPercentage() {
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", xPercentage);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", false);
		// NO_CURRENCY is set only for percentage edits, not for the net or minimum pickers.
		i.putExtra("NO_CURRENCY", true);
		i.putExtra("JUST_VALUE", true);

		startActivityForResult(i,CHANGE_PERCENTAGE);
	}
	
	private void filldata() {
		tvNet.setText(nf.format(xNeto));
		tvMinimum.setText(nf.format(xMinimum));
		// Only the percentage is forced non-negative, so an entry of -15 becomes 15 before the
		// charge is computed.
		xPercentage = Math.abs(xPercentage); // in case enter a negative number
		tvPercentage.setText(nf.format(xNeto * xPercentage / 100)); 
		// Example: net 50, minimum 2 and percentage 10 give a charge of 5, a subtotal of 7 and a
		// total of 57.
		xSubTot = xMinimum + xNeto * xPercentage / 100;
		tvTotTexas.setText(nf.format(xSubTot));
		xTotal = xNeto + xSubTot;
		tvTotal.setText(nf.format(xTotal));
		tvLabelPercentage.setText(df.format(xPercentage) + "%");
		bPer1.setText(df.format(xPer1) + "%");
		bPer2.setText(df.format(xPer2) + "%");
		bPer3.setText(df.format(xPer3) + "%");
		bPer4.setText(df.format(xPer4) + "%");
	}	
	private void callChangePer() {
		Intent i = new Intent(this, PickNumber.class);
		double x = 0;
		// Preloads the picker with the current value of the preset chosen by the long press; x
		// stays 0 if currentPer is out of range.
		switch(currentPer) {
			case 1:
				x = xPer1;
				break;
			case 2:
				x = xPer2;
				break;
			case 3:
				x = xPer3;
				break;
			case 4:
				x = xPer4;
				break;
		}
		i.putExtra("AMMOUNT", x);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", false);
		i.putExtra("NO_CURRENCY", true);
		i.putExtra("JUST_VALUE", true);

		startActivityForResult(i,CHANGE_BUTTONS);
	}	
	private OnLongClickListener changePercentageButtons = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.tip1:
				currentPer = 1;
				break;
				case R.id.tip2:
					currentPer = 2;
					break;
				case R.id.tip3:
					currentPer = 3;
					break;
				case R.id.tip4:
					currentPer = 4;
					break;
			}	
			callChangePer();
			return false;
		}
	};
	
	
	
	private void setCalls() {		
		rectNet.setOnClickListener(enterInfo);
		rectMinimum.setOnClickListener(enterInfo);
		rectPercentage.setOnClickListener(enterInfo);
		bPer1.setOnClickListener(pressButtons);
		bPer2.setOnClickListener(pressButtons);
		bPer3.setOnClickListener(pressButtons);
		bPer4.setOnClickListener(pressButtons);
		ibOk.setOnClickListener(callOk);
		ibCancel.setOnClickListener(callCancel);
	   
		bPer1.setOnLongClickListener(changePercentageButtons);
		bPer2.setOnLongClickListener(changePercentageButtons);
		bPer3.setOnLongClickListener(changePercentageButtons);
		bPer4.setOnLongClickListener(changePercentageButtons);
	}

	private void setViews() {
		rectNet = findViewById(R.id.rect_neto);
		rectMinimum = findViewById(R.id.rect_minimun);
		rectPercentage = findViewById(R.id.rect_percentage);
		tvNet = (TextView) findViewById(R.id.t_neto);
		tvMinimum = (TextView) findViewById(R.id.t_minimum);
		tvPercentage = (TextView) findViewById(R.id.t_percentage);
		tvTotTexas = (TextView) findViewById(R.id.t_tot_taxas);
		tvTotal = (TextView) findViewById(R.id.t_total);
		tvLabelPercentage = (TextView) findViewById(R.id.label_percentage);
		ibOk = (ImageButton) findViewById(R.id.ok);
		ibCancel = (ImageButton) findViewById(R.id.cancel);
		bPer1 = (Button) findViewById(R.id.tip1);		 
		bPer2 = (Button) findViewById(R.id.tip2);
		bPer3 = (Button) findViewById(R.id.tip3);
		bPer4 = (Button) findViewById(R.id.tip4);
	}
	
	private void showDialog() {
		Intent i = new Intent(this, CustomDialog.class);
		
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.tip));
		i.putExtra("NO_ICON", true);
		i.putExtra("TEXT", res.getString(R.string.tap_and_hold_change_tip));				
		startActivity(i);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		// Presets are stored as floats, so the doubles are narrowed here and widened again when
		// onCreate reads them back.
		editor.putFloat("PER1", (float) xPer1);
		editor.putFloat("PER2", (float) xPer2);
		editor.putFloat("PER3", (float) xPer3);
		editor.putFloat("PER4", (float) xPer4);
		// Clearing this flag means the hint dialog started from onCreate appears only until this
		// screen is first paused.
		editor.putBoolean("FIRST_TIME_TIP", false);
		editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.split_amount);
		res = getResources();		

		// Get the values passed in
		Bundle extras = getIntent().getExtras();
		stCurrency = extras.getString("ST_CURRENCY");
		xMinimum = extras.getDouble("MINIMUM");
		xPercentage = extras.getDouble("PERCENTAGE");		
		xNeto = extras.getDouble("NETO");
		
		// Format amounts in the passed currency
		nf = NumberFormat.getCurrencyInstance();
		// ST_CURRENCY must be a code that Currency.getInstance accepts, because it throws for
		// unknown codes.
		Currency currency = Currency.getInstance(stCurrency);
		nf.setCurrency(currency);
		// Currency amounts keep at most two decimals and percentages at most one, so a preset of
		// 12.56 shows as 12.6%.
		nf.setMaximumFractionDigits(2);
		df = NumberFormat.getNumberInstance(); 
		df.setMaximumFractionDigits(1);
		
		//Get the default values for the tip accordingly
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The defaults 7, 10, 12 and 15 apply only until onPause first stores the presets.
		xPer1 = settings.getFloat("PER1", 7);
		xPer2 = settings.getFloat("PER2", 10);
		xPer3 = settings.getFloat("PER3", 12);
		xPer4 = settings.getFloat("PER4", 15);
		
		boolean firstTime = settings.getBoolean("FIRST_TIME_TIP", true);
		// This starts the hint activity on top, and this activity still finishes its own setup
		// below.
		if(firstTime)
			showDialog();
		
		// Views must be looked up before listeners are attached and before filldata writes to
		// them.
		setViews();
		setCalls();
		filldata();
	}
}
