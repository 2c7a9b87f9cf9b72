/*
 * Shows a summary of income, expenses, the balance before the period and the balance at its end,
 * in one of two modes chosen by the "TYPE" intent extra. Statement mode reads the account,
 * currency and dates from static fields of Statements and labels the screen with that account's
 * title and icon. Report mode reads the period and filter from static fields of Expenses and the
 * currency from default preferences, stopping the period at today. Both modes fill the same three
 * totals, then derive the previous balance and format and colour all four values. The database
 * helper is opened in onCreate and closed in onDestroy.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;

/* Produce list of totals for Expenses / Income Activity
 * Show totals for the current filters
 */
public class Totals extends Activity {
	
	/**
	 * Compared with the "TYPE" extra; any value other than TYPE_STATEMENT takes the report branch.
	 */
	public static final int TYPE_REPORT = 0;
	public static final int TYPE_STATEMENT = 1;
	
	private DataDbAdapter mDbHelper;
	private TextView mIncomePeriod;
	private TextView mExpensesPeriod;
	private TextView mBalanceEndPeriod;
	private TextView mPreviousBalance;
	private TextView mTVstDate;
	private TextView stAccounts;
	private TextView labelAccounts;
	private Resources res;
	private long fromAccount;
	private Integer fromType;
	
	/**
	 * The id indexes TypeCards.ICONS_ACCOUNTS_BIG, so a value outside that array's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Drawable getRes(int id){
		Drawable draw = getResources().getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[id]);
		return draw;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		res = getResources();
		
		setContentView(R.layout.totals);
		
		Bundle extras = getIntent().getExtras();
		
		// getExtras returns null when the intent carries no extras, so callers must supply them; a
		// missing "TYPE" key reads as 0, which is TYPE_REPORT.
		fromType = extras.getInt("TYPE");
		
		fromAccount = extras.getLong("ID_ACCOUNT");
		
		mPreviousBalance = (TextView) findViewById(R.id.previous_balance);
		mIncomePeriod = (TextView) findViewById(R.id.credits);
		mExpensesPeriod = (TextView) findViewById(R.id.expenses);
		mBalanceEndPeriod = (TextView) findViewById(R.id.new_balance);
		mTVstDate = (TextView)findViewById(R.id.stdate);
		labelAccounts = (TextView)findViewById(R.id.label_accounts);
		stAccounts = (TextView)findViewById(R.id.st_accounts);
		
		Double TotalIncome, TotalExpenses, TotalEndPeriod;
		Currency c;
		
		if (fromType == TYPE_STATEMENT){
			// Currency.getInstance throws IllegalArgumentException for a code that is not a known
			// currency code.
			c = Currency.getInstance(Statements.stCurrency);
			TotalIncome = mDbHelper.getBalanceIncome(Statements.mActualAccount, Statements.xDate1,
					Statements.xDate2, Statements.xDate3);
			TotalExpenses = mDbHelper.getBalanceExpenses(Statements.mActualAccount, Statements.xDate1,
					Statements.xDate2, Statements.xDate3);
			TotalEndPeriod = mDbHelper.getBalanceEndofDate(Statements.mActualAccount, Statements.xDate2,
					Statements.xDate3);
			
			Cursor c2 = mDbHelper.fetchAccount(fromAccount);
			String stTitle = c2.getString(c2.getColumnIndexOrThrow("TitleAccount"));
			// This column's value is used as the icon index passed to getRes below.
			Integer xIconAcc = c2.getInt(c2.getColumnIndexOrThrow("TotOutPending"));
			c2.close();
			labelAccounts.setText(stTitle);
			labelAccounts.setCompoundDrawablesWithIntrinsicBounds(getRes(xIconAcc), null, null, null);
			// The account list takes no space.
			stAccounts.setVisibility(View.GONE);
		}else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String stCurrency = prefs.getString("CURRENCY_DEFAULT_LIST", "USD");
			
			c = Currency.getInstance(stCurrency);
			
	        // Set today to the end of the day
	        Calendar cToday = Calendar.getInstance();
	        // Calendar.set leaves the milliseconds unchanged, so the cut-off is 23:59:59 plus
	        // whatever milliseconds the current time had.
	        cToday.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
	        long xToday = cToday.getTimeInMillis();
	        // Caps the period at today: if the period ends after today, totals run only up to the
	        // end of today.
	        long xEnd = Expenses.mMonthEnd;
	        if (Expenses.mMonthEnd > xToday)
	        	xEnd = xToday; 
	        
	        TotalIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(Expenses.mMonthFirst, xEnd, false, stCurrency);
			TotalExpenses = mDbHelper.getBalanceVisibleMultipleCurrencies(Expenses.mMonthFirst, xEnd, true, stCurrency);
			TotalEndPeriod = mDbHelper.getBalanceBothFiltersMultipleCurrencies(xEnd, stCurrency);
			
			// Period type 0 shows the month and year; types 1 and 2 show a first–last day range
			// instead.
			if (Expenses.TYPE_PERIOD == 0)
				mTVstDate.setText((String) DateFormat.format("MMMM, yyyy", Expenses.mActualDate));
			
			if (Expenses.TYPE_PERIOD == 1 || Expenses.TYPE_PERIOD == 2){
				Calendar cEnd =  Calendar.getInstance();
				cEnd.setTimeInMillis(xEnd);
				// Skipped when xEnd was capped, so the label then ends on today.
				if (Expenses.mMonthEnd <= xToday)
					cEnd.add(Calendar.DAY_OF_MONTH, -1);
				
				// Both ends use the same localized pattern from R.string.mmm_d.
				mTVstDate.setText((String)DateFormat.format(res.getString(R.string.mmm_d), Expenses.mMonthFirst)+
						" - "+DateFormat.format(res.getString(R.string.mmm_d), cEnd));
			}
			
			int accountsSelected = mDbHelper.numAccountsSelected();
			int totAccounts = mDbHelper.numTotAccounts();
			
			// With 2 of 5 accounts selected, this reads the accounts string followed by " (2/5):
			// ".
			labelAccounts.setText(res.getString(R.string.accounts)+" ("+accountsSelected+"/"+totAccounts+"): ");
			
			// When every account is selected, one "all accounts" string replaces the list of
			// names.
			if (accountsSelected == totAccounts)
				stAccounts.setText(res.getString(R.string.all_accounts));
			else
				stAccounts.setText(mDbHelper.stAccountsSelected());
		}

		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		// Uses the currency's own decimals, for example 2 for USD and 0 for JPY, while symbols
		// follow the default locale.
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
		
		// Works back from the end balance: with an end balance of 1000, expenses of 300 and income
		// of 500, the previous balance is 1000 − 300 − 500 = 200.
		Double PreviousBalance = TotalEndPeriod - TotalExpenses - TotalIncome;
		int numPositive, numNegative;

		numPositive = res.getColor(R.color.number_positive_dark);
		numNegative = res.getColor(R.color.number_negative_dark);
		
		mIncomePeriod.setText(nf.format(TotalIncome));
		// A zero value gets the positive colour, because the test is >= 0; the same rule applies
		// to the three values below.
		if (TotalIncome>=0)
			mIncomePeriod.setTextColor(numPositive);
		else
			mIncomePeriod.setTextColor(numNegative);

		mExpensesPeriod.setText(nf.format(TotalExpenses));
		if (TotalExpenses>=0)
			mExpensesPeriod.setTextColor(numPositive);
		else
			mExpensesPeriod.setTextColor(numNegative);

		mBalanceEndPeriod.setText(nf.format(TotalEndPeriod));
		if (TotalEndPeriod>=0)
			mBalanceEndPeriod.setTextColor(numPositive);
		else
			mBalanceEndPeriod.setTextColor(numNegative);

		mPreviousBalance.setText(nf.format(PreviousBalance));
		if (PreviousBalance>=0)
			mPreviousBalance.setTextColor(numPositive);
		else
			mPreviousBalance.setTextColor(numNegative);
	}
}
