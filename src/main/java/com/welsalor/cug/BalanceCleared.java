/*
 * Shows one account's cleared and pending deposits and expenses, plus a cleared balance, formatted
 * in the currency held in Statements.stCurrency. The account id comes from the launching intent.
 * onCreate opens a DataDbAdapter, loads the account's title, type and icon into the header, and
 * reads the four totals from the adapter. It then formats each figure and colours it by sign. The
 * adapter stays open until onDestroy closes it.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class BalanceCleared  extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy, so it is usable for the whole life of the
	 * activity.
	 */
	private DataDbAdapter mDbHelper;
	private TextView mClearedDeposits, mPendingDeposits, mClearedExpenses, mPendingExpenses,  mClearedBalance, 
					 stAccounts, stType;
	private long fromAccount;
	private ImageView ivIcon;
	
	Resources res;
	

	
	/**
	 * Treats id as an index into TypeCards.ICONS_ACCOUNTS_BIG, so a stored icon number outside
	 * that array's range throws ArrayIndexOutOfBoundsException.
	 */
	public Drawable getRes(int id){
		  Drawable x=res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[id]);
		
		  return x;
	}	
	
	
	@Override 
	public void onDestroy(){
	 super.onDestroy();
	 mDbHelper.closeAll();
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
	
		setContentView(R.layout.show_balance_cleared);
		
		res = getResources();
		

		Bundle extras = getIntent().getExtras();
		// getLong yields 0 if the key is absent, but the intent must carry extras at all, since
		// getExtras returns null otherwise.
		fromAccount   = extras.getLong("ID_ACCOUNT"); // get the id of the account
				
		
		mClearedDeposits  = (TextView) findViewById(R.id.cleared_deposits); 
		mPendingDeposits  = (TextView) findViewById(R.id.pending_deposits);
		mClearedExpenses  = (TextView) findViewById(R.id.cleared_expenses); 
		mPendingExpenses  = (TextView) findViewById(R.id.pending_expenses);
		mClearedBalance   = (TextView) findViewById(R.id.cleared_balance);  
		
		stAccounts   = (TextView) findViewById(R.id.st_accounts); 
		stType   = (TextView) findViewById(R.id.st_type); 
        ivIcon    = (ImageView) findViewById(R.id.icon_account);
        	

		// Throws IllegalArgumentException if the stored code is not a valid ISO 4217 currency
		// code.
		Currency c = Currency.getInstance(Statements.stCurrency);

		double xClearedDeposits, xPendingDeposits, xClearedExpenses, xPendingExpenses, xClearedBalance;
		String stTitle;
		Integer xIdIcon, xType;


		// Title, icon and type are read from the adapter's ACC_ fields after this call for the
		// same account id.
		mDbHelper.fetchInfoAccount(fromAccount);
		stTitle = mDbHelper.ACC_Title;
		xIdIcon = mDbHelper.ACC_IconAcc;
		xType   = mDbHelper.ACC_Type;
		
    	String[] CARDS =
    		res.getStringArray(R.array.types_of_accounts);
		// The type number is unboxed and used as an index into the types_of_accounts array, so it
		// must lie within that array.
		stType.setText(CARDS[xType]);
		stAccounts.setText(stTitle);
		ivIcon.setImageDrawable(getRes(xIdIcon));
        
       

				
		xClearedDeposits = mDbHelper.getClearedIncome(fromAccount);
		xPendingDeposits = mDbHelper.getPendingIncome(fromAccount);
		xClearedExpenses = mDbHelper.getClearedExpenses(fromAccount);
		xPendingExpenses = mDbHelper.getPendingExpenses(fromAccount);
		// A plain sum of the two cleared figures, so a negative expense total lowers it: 500 and
		// -120 give 380.
		xClearedBalance  = xClearedDeposits + xClearedExpenses;
	
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
  		// Uses the currency's own decimal places, for example 2 for USD and 0 for JPY.
  		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
  		
  		int colorPositive= res.getColor(R.color.number_positive_dark);
  		int colorNegative= res.getColor(R.color.number_negative_dark);
  		
  		mClearedDeposits.setText(nf.format(xClearedDeposits));

 		// Zero counts as positive here and in each check below.
 		if(xClearedDeposits>=0) 
 			mClearedDeposits.setTextColor(colorPositive); 
		else
			mClearedDeposits.setTextColor(colorNegative);
		
 		mPendingDeposits.setText(nf.format(xPendingDeposits));

 		if(xPendingDeposits>=0) 
 			mPendingDeposits.setTextColor(colorPositive); 
		else
			mPendingDeposits.setTextColor(colorNegative);
 		
 		mClearedExpenses.setText(nf.format(xClearedExpenses));

 		if(xClearedExpenses>=0) 
 			mClearedExpenses.setTextColor(colorPositive); 
		else
			mClearedExpenses.setTextColor(colorNegative);
 		
 		mPendingExpenses.setText(nf.format(xPendingExpenses));

 		if(xPendingExpenses>=0) 
 			mPendingExpenses.setTextColor(colorPositive); 
		else
			mPendingExpenses.setTextColor(colorNegative);

 		mClearedBalance.setText(nf.format(xClearedBalance));

 		if(xClearedBalance>=0) 
 			mClearedBalance.setTextColor(colorPositive); 
		else
			mClearedBalance.setTextColor(colorNegative);

 		
 		
 		

	}


}
