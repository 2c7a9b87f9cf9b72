/*
 * Shows one account's activity over a date window, with deposits, expenses and transfers each
 * split into cleared, pending and their sum. It also shows an opening balance and a closing
 * balance. The window comes from three dates held in static fields of Statements, and the account
 * id comes from the launching intent. onCreate opens a DataDbAdapter, fills the header from the
 * account's stored info, queries the figures, then formats and colours each one by sign. For
 * account type 0 it hides a fixed set of boxes and lines. The adapter stays open until onDestroy
 * closes it.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class BalancePeriod  extends Activity {
	private DataDbAdapter mDbHelper;
	private TextView mClearedDeposits, mPendingDeposits, mClearedExpenses, mPendingExpenses, mClearedTransfers, mPendingTransfers,
					stAccounts, stType, mTotalDeposits, mTotalExpenses, mTotalTransfers, mTotalBalance, 
					labelBalancePrevious, labelBalance, mTVstDate, mBalancePrevious;
	
	/**
	 * Six boxes and three lines are hidden together when the account type is 0 and are otherwise
	 * left as the layout defines them.
	 */
	private View  box1, box2, box3, box4, box5, box6, line1, line2, line3;
	
	private long fromAccount;
	private ImageView ivIcon;
	
	private Resources res;
	

	
	/**
	 * The icon number indexes TypeCards.ICONS_ACCOUNTS_BIG directly and must fall inside that
	 * array.
	 */
	public Drawable getRes(int id){
		  Drawable x=res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[id]);
		
		  return x;
	}	
	
	
	@Override 
	public void onDestroy(){
	 super.onDestroy();
	 // Releases the adapter opened in onCreate.
	 mDbHelper.closeAll();
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs to run before setContentView, since window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		res = getResources();
	
		setContentView(R.layout.show_balance_period);
		

		Bundle extras = getIntent().getExtras();
		// Missing extras make getExtras return null, while a missing key only gives 0.
		fromAccount   = extras.getLong("ID_ACCOUNT"); // get the id of the account
				
		
		mClearedDeposits  = (TextView) findViewById(R.id.cleared_deposits); 
		mPendingDeposits  = (TextView) findViewById(R.id.pending_deposits);
		mTotalDeposits    = (TextView) findViewById(R.id.total_deposits);
		    
		mClearedExpenses  = (TextView) findViewById(R.id.cleared_expenses); 
		mPendingExpenses  = (TextView) findViewById(R.id.pending_expenses);
		mTotalExpenses    = (TextView) findViewById(R.id.total_expenses);
		
		mClearedTransfers  = (TextView) findViewById(R.id.cleared_transfers); 
		mPendingTransfers  = (TextView) findViewById(R.id.pending_transfer);
		mTotalTransfers    = (TextView) findViewById(R.id.total_transfers);
		 
		mTotalBalance     = (TextView) findViewById(R.id.total_balance);
		mBalancePrevious     = (TextView) findViewById(R.id.total_balance_previous);
		labelBalancePrevious = (TextView) findViewById(R.id.label_balance_previous); 
		labelBalance = (TextView) findViewById(R.id.label_balance); 
		
		stAccounts   = (TextView) findViewById(R.id.st_accounts); 
		stType   = (TextView) findViewById(R.id.st_type); 
        ivIcon    = (ImageView) findViewById(R.id.icon_account);
        mTVstDate = (TextView) findViewById(R.id.stdate);
        
        box1 = findViewById(R.id.box1);
        box2 = findViewById(R.id.box2);
        box3 = findViewById(R.id.box3);
        box4 = findViewById(R.id.box4);
        box5 = findViewById(R.id.box5);
        box6 = findViewById(R.id.box6);
        
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        	

		// An unknown currency code makes this throw IllegalArgumentException before any figure is
		// shown.
		Currency c = Currency.getInstance(Statements.stCurrency);

 		String stTitle;
		Integer xIdIcon, xTypeAcc;
		double xClearedDeposits, xPendingDeposits, xClearedExpenses, xPendingExpenses, 
			   xClearedTransfers, xPendingTransfers, xTotalDeposits, xTotalExpenses, 
			   xTotalTransfers, xTotalBalance, xPreviousBalance;
				
		// Copied once when the activity is created, so later changes to these static fields do not
		// reach this screen until it is created again.
		long d1 = Statements.xDate1;
		long d2 = Statements.xDate2;
		long d3 = Statements.xDate3;


		mDbHelper.fetchInfoAccount(fromAccount);
		stTitle = mDbHelper.ACC_Title;
		xIdIcon = mDbHelper.ACC_IconAcc;
		xTypeAcc   = mDbHelper.ACC_Type;
		
    	String[] CARDS =
    		res.getStringArray(R.array.types_of_accounts);
		// The account type is used as an index into types_of_accounts, so it must stay within that
		// array's length.
		stType.setText(CARDS[xTypeAcc]);
		stAccounts.setText(stTitle);
		ivIcon.setImageDrawable(getRes(xIdIcon));
        

		mTVstDate.setText(Statements.stActualDates);
		
		// The opening label names date d2 and the closing label names d3, matching the windows
		// passed to getBalanceEndofDate below.
		labelBalancePrevious.setText(
				res.getString(R.string.balance_at) + " " + 
				DateFormat.format(res.getString(R.string.mmm_d), d2));

		labelBalance.setText(
				res.getString(R.string.balance_at) + " " + 
				DateFormat.format(res.getString(R.string.mmm_d), d3));

		// The opening balance uses the window (d1, d2), and the closing balance further down uses
		// (d2, d3).
		xPreviousBalance = mDbHelper.getBalanceEndofDate(fromAccount, d1,  d2);
		
		// Each pair below sends the same three dates, and the last argument picks the row: 1 fills
		// the cleared field and 0 the pending one.
		xClearedDeposits = mDbHelper.getIncomeTotal(fromAccount,    d1, d2, d3, 1);
		xPendingDeposits = mDbHelper.getIncomeTotal(fromAccount,    d1, d2, d3, 0);
		
		xClearedExpenses = mDbHelper.getExpensesNoTransfer(fromAccount,  d1, d2, d3, 1);
		xPendingExpenses = mDbHelper.getExpensesNoTransfer(fromAccount,  d1, d2, d3, 0);
		
		xClearedTransfers = mDbHelper.getExpensesTransfer(fromAccount,  d1, d2, d3, 1);
		xPendingTransfers = mDbHelper.getExpensesTransfer(fromAccount,  d1, d2, d3, 0);
		
		// Each total adds cleared and pending: 300 cleared and 50 pending deposits give 350.
		xTotalDeposits   = xClearedDeposits + xPendingDeposits;
		xTotalExpenses   = xClearedExpenses + xPendingExpenses;
		xTotalTransfers  = xClearedTransfers + xPendingTransfers;
		// Queried from the adapter rather than added up from the figures above, so it comes from
		// the database as a separate value.
		xTotalBalance  = mDbHelper.getBalanceEndofDate(fromAccount, d2,  d3);

	
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
  		// Caps decimals at the currency's default, such as 2 for EUR.
  		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
  		
  		int colorPositive= res.getColor(R.color.number_positive_dark);
  		int colorNegative= res.getColor(R.color.number_negative_dark);
		
  		mBalancePrevious.setText(nf.format(xPreviousBalance));

 		// A value of exactly 0 takes the positive colour, as in every check that follows.
 		if(xPreviousBalance>=0) 
 			mBalancePrevious.setTextColor(colorPositive); 
		else
			mBalancePrevious.setTextColor(colorNegative);

		mClearedDeposits.setText(nf.format(xClearedDeposits));

 		if(xClearedDeposits>=0) 
 			mClearedDeposits.setTextColor(colorPositive); 
		else
			mClearedDeposits.setTextColor(colorNegative);
 		


 		mPendingDeposits.setText(nf.format(xPendingDeposits));

 		if(xPendingDeposits>=0) 
 			mPendingDeposits.setTextColor(colorPositive); 
		else
			mPendingDeposits.setTextColor(colorNegative);
 		

 		
 		mTotalDeposits.setText(nf.format(xTotalDeposits));

 		if(xTotalDeposits>=0) 
 			mTotalDeposits.setTextColor(colorPositive); 
		else
			mTotalDeposits.setTextColor(colorNegative);
 		
 				

 		mPendingExpenses.setText(nf.format(xPendingExpenses));

 		if(xPendingExpenses>=0) 
 			mPendingExpenses.setTextColor(colorPositive); 
		else
			mPendingExpenses.setTextColor(colorNegative);
	
 		
 		mClearedExpenses.setText(nf.format(xClearedExpenses));

 		if(xClearedExpenses>=0) 
 			mClearedExpenses.setTextColor(colorPositive); 
		else
			mClearedExpenses.setTextColor(colorNegative);
	

		mTotalExpenses.setText(nf.format(xTotalExpenses));

 		if(xTotalExpenses>=0) 
 			mTotalExpenses.setTextColor(colorPositive); 
		else
			mTotalExpenses.setTextColor(colorNegative);
 		
 		

 		
 		

 		mPendingTransfers.setText(nf.format(xPendingTransfers));

 		if(xPendingTransfers>=0) 
 			mPendingTransfers.setTextColor(colorPositive); 
		else
			mPendingTransfers.setTextColor(colorNegative);
 		
 		mClearedTransfers.setText(nf.format(xClearedTransfers));

 		if(xClearedTransfers>=0) 
 			mClearedTransfers.setTextColor(colorPositive); 
		else
			mClearedTransfers.setTextColor(colorNegative);
 		

 		mTotalTransfers.setText(nf.format(xTotalTransfers));

 		if(xTotalTransfers>=0) 
 			mTotalTransfers.setTextColor(colorPositive); 
		else
				mTotalTransfers.setTextColor(colorNegative);
 				
 		mTotalBalance.setText(nf.format(xTotalBalance));

 		if(xTotalBalance>=0) 
 			mTotalBalance.setTextColor(colorPositive); 
		else
			mTotalBalance.setTextColor(colorNegative);
 		
 		
 		// Type 0 is the first entry of types_of_accounts, and for it all nine views are removed
 		// from the layout with GONE.
 		if(xTypeAcc==0){
			box1.setVisibility(View.GONE);
			box2.setVisibility(View.GONE);
			box3.setVisibility(View.GONE);
			box4.setVisibility(View.GONE);
			box5.setVisibility(View.GONE);
			box6.setVisibility(View.GONE);
	        line1.setVisibility(View.GONE);
	        line2.setVisibility(View.GONE);
	        line3.setVisibility(View.GONE);
 		}
	}


}
