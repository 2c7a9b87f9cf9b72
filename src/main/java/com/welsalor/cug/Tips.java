/*
 * Tip calculator: it splits a bill amount with one of four tip percentages among one to nine
 * people, and formats the results in the currency named by the ST_CURRENCY extra. The bill amount
 * and the tip percentages are edited in PickNumber, launched for a result. onActivityResult stores
 * the returned value, and filldata redraws every label and button highlight from the fields. OK
 * returns the per-person total as AMMOUNT. The people count, the selected tip and the four
 * percentages are saved to default SharedPreferences in onPause and reloaded in onCreate. The bill
 * amount is not saved, so it starts at 0 on each launch.
 */
package com.welsalor.cug;

import android.app.Activity;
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

import java.text.NumberFormat;
import java.util.Currency;

public class Tips extends Activity {
	
	/**
	 * Request codes for PickNumber, told apart in onActivityResult.
	 */
	private final int CHANGE_PRICE = 1;
	private final int CHANGE_TIPS = 2;
	
	/**
	 * Divisor for the per-person figures; the buttons set it from 1 to 9.
	 */
	private int numPeople = 2;
	/**
	 * Selected tip slot, 1 to 4, choosing which of xTip1..xTip4 applies.
	 */
	private int currentTip = 1;
	private double xAmmount = 0;
	/**
	 * Tip percentages in whole percent (15 means 15%); these defaults match the ones used when
	 * reading preferences.
	 */
	private double xTip1 = 15;
	private double xTip2 = 18;
	private double xTip3 = 20;
	private double xTip4 = 25;
	
	private String stCurrency="USD";
	private Button tip1,tip2,tip3,tip4,num1,num2,num3,num4,num5,num6,num7,num8,num9,dinner;
	
	private TextView tip,total;
	private TextView tipPerson,dinnerPerson,totalPerson;
		
	private ImageButton bOk, bCancel;
	
	/**
	 * nf formats money in the chosen currency, while df formats tip percentages with no decimals.
	 */
	private NumberFormat nf;
	private NumberFormat df;		
	private Resources res;

    // Listener called by the OK Button. Returns the value to the calling activity and finishes
    private View.OnClickListener callOk = new View.OnClickListener() {
    	public void onClick(View view) {	
			
			Bundle bundle = new Bundle();
			// Returns the per-person total; for example, a bill of 100 with a 15% tip and 2 people
			// gives 57.5.
			bundle.putDouble("AMMOUNT", calcTotalPerson());
						
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			finish();
		} // OnClick
    };
    
 // Listener called by the Cancel Button. Finishes the activity
    private View.OnClickListener callCancel = new View.OnClickListener() {
        public void onClick(View view) {
        	finish();
        } // onClick
    };
    
    
        
    private View.OnClickListener SetDinner = new View.OnClickListener() {
        public void onClick(View v) {				
        	callSetDinner();
        }
    };
    
    /**
     * Shared by the four tip buttons; the view id selects the slot before the display is redrawn.
     */
    private View.OnClickListener SetTips = new View.OnClickListener() {
        public void onClick(View v) {				
        	switch (v.getId()) {
	           	case R.id.tip1:
	           		currentTip = 1;
	           		break;
	           	case R.id.tip2:
	           		currentTip = 2;
	           		break;
				case R.id.tip3:
					currentTip = 3;
					break;
				case R.id.tip4:
					currentTip = 4;
					break;
           	}
        	filldata();
        }
    };
    
    /**
     * Shared by the nine people buttons; each id maps to the count shown on that button.
     */
    private View.OnClickListener SetPeople = new View.OnClickListener() {
        public void onClick(View v) {				
        	switch (v.getId()) {
	           	case R.id.num1:
	           		numPeople = 1;
	           		break;
	           	case R.id.num2:
	           		numPeople = 2;
	           		break;
				case R.id.num3:
					numPeople = 3;
					break;
				case R.id.num4:
					numPeople = 4;
					break;
				case R.id.num5:
					numPeople = 5;
					break;
				case R.id.num6:
					numPeople = 6;
					break;
				case R.id.num7:
					numPeople = 7;
					break;
				case R.id.num8:
					numPeople = 8;
					break;
				case R.id.num9:
					numPeople = 9;
					break;
           	}
        	filldata();
        }
    };
    
    /**
     * Selects the pressed slot first, so that the value coming back from callChangeTips is stored
     * in that same slot. It returns false, so the long press is not reported as consumed.
     */
    private View.OnLongClickListener ChangeTips = new View.OnLongClickListener() {
    	public boolean onLongClick(View v) {
    		switch (v.getId()) {
	           	case R.id.tip1:
	           		currentTip = 1;
	           		break;
	           	case R.id.tip2:
	           		currentTip = 2;
	           		break;
				case R.id.tip3:
					currentTip = 3;
					break;
				case R.id.tip4:
					currentTip = 4;
					break;
           	}
    		callChangeTips();
			return false;
		}
    };
    
    @Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CHANGE_PRICE:
			{
				// The new bill amount replaces the old one.
				xAmmount = intent.getExtras().getDouble("AMMOUNT");
				break;
			}
			case CHANGE_TIPS:
			{
				double x = intent.getExtras().getDouble("AMMOUNT");
				// currentTip still holds the slot chosen by the long press, so the edited
				// percentage goes back into that button's slot.
				switch (currentTip) {
	           	case 1:
	           		xTip1 = x;
	           		break;
	           	case 2:
	           		xTip2 = x;
	           		break;
				case 3:
					xTip3 = x;
					break;
				case 4:
					xTip4 = x;
					break;
           		}
				break;
			}
			default:
				break;
			}
		}
		
		// The display is redrawn on every return, cancelled or not.
		filldata();
	}
	
	private void callSetDinner () { 
		Intent i = new Intent(this, PickNumber.class);
		// The current amount is sent so the picker starts from the existing value.
		i.putExtra("AMMOUNT", xAmmount);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", false);
		i.putExtra("JUST_VALUE", true);
		startActivityForResult(i, CHANGE_PRICE);
	}
	
	private void callChangeTips () { 
		Intent i = new Intent(this, PickNumber.class);
		double x = 0;
		// The selected slot's percentage is sent as AMMOUNT, the same key under which the result
		// comes back.
		switch (currentTip) {
       	case 1:
       		x = xTip1;
       		break;
       	case 2:
       		x = xTip2;
       		break;
		case 3:
			x = xTip3;
			break;
		case 4:
			x = xTip4;
			break;
		}
       	
		i.putExtra("AMMOUNT", x);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", false);
		i.putExtra("NO_CURRENCY", true);
		i.putExtra("JUST_VALUE", true);
			
		startActivityForResult(i, CHANGE_TIPS);
	}
	
	/**
	 * Tip for the whole bill: the amount times the selected percentage over 100. For example, 80
	 * at 20% gives 16.
	 */
	private double calcTip(){
		
		double tipPercentage = 0;
		
		switch (currentTip) {
       	case 1:
       		tipPercentage = xTip1;
       		break;
       	case 2:
       		tipPercentage = xTip2;
       		break;
		case 3:
			tipPercentage = xTip3;
			break;
		case 4:
			tipPercentage = xTip4;
			break;
		}
       	
		// Any currentTip outside 1 to 4 leaves the percentage at 0, so the tip is 0.
		return  xAmmount * tipPercentage / 100;
	}
	
	private double calcTotal(){
		
		// Bill plus tip; for example, 80 + 16 = 96.
		return calcTip() + xAmmount;
	}
	
	private double calcTipPerson() {
		// With 3 people and a tip of 16, this gives about 5.33 per person.
		return calcTip() / numPeople;
	}
	
	private double calcDinnerPerson() {
		return xAmmount / numPeople;
	}
	
	private double calcTotalPerson() {
		// Equals calcTotal divided by numPeople; for example, 96 over 3 gives 32.
		return calcDinnerPerson() + calcTipPerson();
	}
	
	private void filldata() { 

		dinner.setText(String.valueOf(nf.format(xAmmount)));
		
		// df drops decimals, so for example 18.4 is shown as "18%".
		tip1.setText(df.format(xTip1) + "%");
		tip2.setText(df.format(xTip2) + "%");
		tip3.setText(df.format(xTip3) + "%");
		tip4.setText(df.format(xTip4) + "%");
		
		// The selected tip button and the selected people button get the button4d background, and
		// all others get button4b.
		if (currentTip ==1)
			tip1.setBackgroundResource(R.drawable.button4d);
		else
			tip1.setBackgroundResource(R.drawable.button4b);
		if (currentTip ==2)
			tip2.setBackgroundResource(R.drawable.button4d);
		else
			tip2.setBackgroundResource(R.drawable.button4b);
		if (currentTip ==3)
			tip3.setBackgroundResource(R.drawable.button4d);
		else
			tip3.setBackgroundResource(R.drawable.button4b);
		if (currentTip ==4)
			tip4.setBackgroundResource(R.drawable.button4d);
		else
			tip4.setBackgroundResource(R.drawable.button4b);
		
		if (numPeople == 1)
			 num1.setBackgroundResource(R.drawable.button4d);
		 else
			 num1.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 2)
			 num2.setBackgroundResource(R.drawable.button4d);
		 else
			 num2.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 3)
			 num3.setBackgroundResource(R.drawable.button4d);
		 else
			 num3.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 4)
			 num4.setBackgroundResource(R.drawable.button4d);
		 else
			 num4.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 5)
			 num5.setBackgroundResource(R.drawable.button4d);
		 else
			 num5.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 6)
			 num6.setBackgroundResource(R.drawable.button4d);
		 else
			 num6.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 7)
			 num7.setBackgroundResource(R.drawable.button4d);
		 else
			 num7.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 8)
			 num8.setBackgroundResource(R.drawable.button4d);
		 else
			 num8.setBackgroundResource(R.drawable.button4b);
		if (numPeople == 9)
			 num9.setBackgroundResource(R.drawable.button4d);
		 else
			 num9.setBackgroundResource(R.drawable.button4b);
		
		// The totals are recomputed from the fields each time, not cached.
		tip.setText(nf.format(calcTip())+"");
		total.setText(nf.format(calcTotal())+"");
		
		tipPerson.setText(nf.format(calcTipPerson())+"");
		dinnerPerson.setText(nf.format(calcDinnerPerson())+"");
		totalPerson.setText(nf.format(calcTotalPerson())+"");
		
	} // fillData()
	
	/**
	 * This method performs the view assignments and click and touch bindings
	 */
	private void setViews() {	
		// These ids must exist in the tips layout; SetTips, SetPeople and ChangeTips switch on the
		// same ids.
		tip1    = (Button) findViewById(R.id.tip1);
		tip2    = (Button) findViewById(R.id.tip2);
		tip3    = (Button) findViewById(R.id.tip3);
		tip4    = (Button) findViewById(R.id.tip4);
		
		num1   = (Button) findViewById(R.id.num1);
		num2   = (Button) findViewById(R.id.num2);
		num3   = (Button) findViewById(R.id.num3);
		num4   = (Button) findViewById(R.id.num4);
		num5   = (Button) findViewById(R.id.num5);
		num6   = (Button) findViewById(R.id.num6);
		num7   = (Button) findViewById(R.id.num7);
		num8   = (Button) findViewById(R.id.num8);
		num9   = (Button) findViewById(R.id.num9);
		
		dinner    = (Button) findViewById(R.id.dinner);
		
		bOk         = (ImageButton) findViewById(R.id.ok);
		bCancel     = (ImageButton) findViewById(R.id.cancel);
		
		tip = (TextView) findViewById(R.id.tip);
		total = (TextView) findViewById(R.id.total);
		dinnerPerson = (TextView) findViewById(R.id.dinner_per_person);
		tipPerson = (TextView) findViewById(R.id.tip_per_person);
		totalPerson = (TextView) findViewById(R.id.total_per_person);
		
		dinner.		setOnClickListener(SetDinner);
		bOk.        setOnClickListener(callOk);
        bCancel.    setOnClickListener(callCancel);
        
        tip1.		setOnClickListener(SetTips);
        tip2.		setOnClickListener(SetTips);
        tip3.		setOnClickListener(SetTips);
        tip4.		setOnClickListener(SetTips);
        
        num1.		setOnClickListener(SetPeople);
        num2.		setOnClickListener(SetPeople);
        num3.		setOnClickListener(SetPeople);
        num4.		setOnClickListener(SetPeople);
        num5.		setOnClickListener(SetPeople);
        num6.		setOnClickListener(SetPeople);
        num7.		setOnClickListener(SetPeople);
        num8.		setOnClickListener(SetPeople);
        num9.		setOnClickListener(SetPeople);
        
        tip1.		setOnLongClickListener(ChangeTips);
        tip2.		setOnLongClickListener(ChangeTips);
        tip3.		setOnLongClickListener(ChangeTips);
        tip4.		setOnLongClickListener(ChangeTips);
        
    }
	
	@Override
	protected void onPause() {
	   	super.onPause();
	   	// Saved here so the choices survive leaving the screen; onCreate reads the same keys.
	   	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
	    // Write the inputs that we want to retain
		SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("NUM_PEOPLE", numPeople);
	    editor.putInt("CURRENT_TIP", currentTip);
	    // Preferences hold floats, so the doubles are narrowed here and widened again when read
	    // back.
	    editor.putFloat("TIP1", (float)xTip1);
	    editor.putFloat("TIP2", (float)xTip2);
	    editor.putFloat("TIP3", (float)xTip3);
	    editor.putFloat("TIP4", (float)xTip4);
	    // After the first pause, the hint dialog is no longer shown in onCreate.
	    editor.putBoolean("FIRST_TIME_TIP", false);
	    editor.commit();
	} // onPause
	
	/**
	 * Shows the hint about long-pressing a tip button to change its percentage.
	 */
	private void showDialog(){
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1",  res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.tip));
		i.putExtra("NO_ICON",  true);
		i.putExtra("TEXT", res.getString(R.string.tap_and_hold_change_tip));
		startActivity(i);
	} // showDialog
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		setContentView(R.layout.tips);
		
		res =  getResources();
		
		// The extra must hold an ISO 4217 code, because Currency.getInstance throws on an unknown
		// code.
		stCurrency = getIntent().getExtras().getString("ST_CURRENCY");        
		
		nf = NumberFormat.getCurrencyInstance();
		Currency currency = Currency.getInstance(stCurrency);
		nf.setCurrency(currency);
		nf.setMaximumFractionDigits(2);
		
		df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(0);
    	
		// Saved choices override the field initialisers; the same default values apply when no
		// preference exists yet.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Get the key saved values
		numPeople = sp.getInt("NUM_PEOPLE",2);
		currentTip = sp.getInt("CURRENT_TIP",1);
		xTip1 = sp.getFloat("TIP1",(float)15);
		xTip2 = sp.getFloat("TIP2",(float)18);
		xTip3 = sp.getFloat("TIP3",(float)20);
		xTip4 = sp.getFloat("TIP4",(float)25);
		boolean firstTime = sp.getBoolean("FIRST_TIME_TIP",true);
		
		// firstTime is true until onPause has stored FIRST_TIME_TIP as false.
		if (firstTime) showDialog();
		
		// setViews needs the layout set above, and filldata needs the views and formatters that
		// are ready by now.
		setViews();
		
		filldata();
		
	}   
}
