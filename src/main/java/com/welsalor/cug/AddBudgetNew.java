/*
 * Edits one budget's title and start date, and shows its income total, its expense total and its
 * selected accounts, all read through DataDbAdapter. onCreate opens the database and binds the
 * views. If the intent's ROWID is 0, it inserts a placeholder row titled "--" with the current
 * time and links all accounts to it, so sub-screens get a real id; otherwise it loads the existing
 * row. Each tappable line starts a sub-activity with a request code. onActivityResult keeps the
 * returned title or date, and filldata in onResume then redraws everything from the database. OK
 * saves title and date; cancel or back deletes only a placeholder row.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;

public class AddBudgetNew extends Activity {

	/**
	 * Request codes for startActivityForResult. Only CHANGE_TITLE and CHANGE_DATE results are
	 * read; accounts and category edits need no handling because onResume rereads the database.
	 */
	private static final int CHANGE_TITLE = 1;
	private static final int CHANGE_DATE = 2;
	private static final int CHANGE_AMMOUNT = 3;
	private static final int CHANGE_ACCOUNTS = 4;
	private static final int CHANGE_INCOME = 5;
	private static final int CHANGE_EXPENSES = 6;
	
	/**
	 * Starts as the intent's ROWID and is replaced by the inserted row id when the budget is new.
	 */
	private long budgetId;			// budget id
	/**
	 * True when the screen opened with ROWID 0; decides whether cancel deletes the row.
	 */
	private boolean newBudget;		// is a new budget
	
	// Database variables
	private DataDbAdapter mDbHelper;

	private String stTitle;			// title of budget
	private long xDate;				// start date of the budget

	/**
	 * Reloaded from the database on every filldata call, so changes made in sub-screens appear on
	 * return.
	 */
	private double totalBudgetIncome;
	private double totalBudgetExpenses;
	
	// Fields and resources
	private TextView title;
	private TextView starting;
	private TextView expenses;
	private TextView income;
	private TextView accounts;
	private Resources res;
	private View lineTitle;
	private View lineStarting;
	private View lineAccounts;
	private View boxBudget;
	private ImageButton bOk;
	private ImageButton bCancel;
	
	public int colorPositiveDark;
	public int colorNegativeDark;
	
	/**
	 * Built once in onCreate from the first currency stored in the database.
	 */
	private NumberFormat nf;

	/* Listeners */

	/*
	 * Handles the title line
	 */
	private OnClickListener changeTitle = new OnClickListener() {

		public void onClick(View v) {
			changeTitle();
		}

	};

	/*
	 * Handles the budget box
	 */
	private OnClickListener changeBudget = new OnClickListener() {

		public void onClick(View v) {
			changeBudget();
		}

	};

	/*
	 * Handles the starting date line
	 */
	private OnClickListener changeDate = new OnClickListener() {

		public void onClick(View v) {
			changeDate();
		}

	};

	private OnClickListener changeAccounts = new OnClickListener() {

		public void onClick(View v) {
			changeAccounts();
		}

	};

	private OnClickListener okButton = new OnClickListener() {

		// Writes the in-memory title and date to the row (the last argument is passed as 0), then
		// returns RESULT_OK.
		public void onClick(View v) {

			// save budget here
			mDbHelper.updateBudget(budgetId, stTitle, xDate, 0);
			setResult(RESULT_OK);
			finish();

		}

	};

	private OnClickListener cancelButton = new OnClickListener() {

		// A new budget's row already exists from onCreate, so cancelling removes it. An existing
		// budget is left as the database now holds it.
		public void onClick(View v) {

			// Delete budget
			if (newBudget) {
				mDbHelper.deleteBudget(budgetId);
			}
			
			setResult(RESULT_CANCELED);
			finish();

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled sub-screens leave the current values alone. A new date is written to the
		// database at once, while a new title stays in memory until OK.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case CHANGE_TITLE:
				stTitle = intent.getExtras().getString("ST_ENTRY");
				break;
			case CHANGE_DATE:
				xDate = intent.getExtras().getLong("DATE");
				mDbHelper.updateBudget(budgetId, stTitle, xDate, 0);
				break;
			}
		}

	}

	/*
	 * Fills values of budget
	 */
	private void filldata() {

		totalBudgetIncome = mDbHelper.getIncomeBudget(budgetId);
		totalBudgetExpenses = mDbHelper.getExpensesBudget(budgetId);

		title.setText(stTitle);
		starting.setText(DateFormat.format(res.getString(R.string.mmmm_d_yyyy), xDate));

		income.setText(nf.format(totalBudgetIncome));
		income.setTextColor(colorPositiveDark);
		expenses.setText(nf.format(totalBudgetExpenses));
		expenses.setTextColor(colorNegativeDark);

		// The adapter returns either the markers "No" or "All" or a text shown as is; the two
		// markers are swapped for localized messages.
		String st = mDbHelper.getStringBudgetAcc(budgetId);

		if (st.compareTo("No") == 0) {
			st = res.getString(R.string.no_accounts_selected);
		}

		if (st.compareTo("All") == 0) {
			st = res.getString(R.string.all_accounts_selected);
		}
		
		// Long account lists get a smaller font: a 60-character list is shown at 14sp, a
		// 20-character one at 16sp.
		if (st.length() > 50) {
			accounts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		else {
			accounts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		accounts.setText(st);

	}

	/*
	 * Calls the dialog to change the title of the budget
	 */
	private void changeTitle() {

		// StDialog receives a label and the current title and returns the edited text under
		// ST_ENTRY.
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.title));
		i.putExtra("ST_ENTRY", stTitle);
		startActivityForResult(i, CHANGE_TITLE);

	}

	/*
	 * Calls the budgets activity
	 */
	private void changeBudget() {

		// Passes only the budget id; the result is not read because filldata reloads the totals
		// when this screen resumes.
		Intent i = new Intent(this, ListCategoriesBudget.class);
		i.putExtra("BUDGET_ID", budgetId);
		startActivityForResult(i, CHANGE_EXPENSES);

	}

	/*
	 * Calls the date changer
	 */
	private void changeDate() {

		Intent i = new Intent(this, PickData.class);
		i.putExtra("DATE", xDate);
		startActivityForResult(i, CHANGE_DATE);

	}

	/*
	 * Calls the select accounts activity
	 */
	private void changeAccounts() {

		Intent i = new Intent(this, SelectBudgetAccounts.class);
		i.putExtra("ROWID", budgetId);
		startActivityForResult(i, CHANGE_ACCOUNTS);

	}

	/* sets the views of the activity */
	private void setViews() {

		// findViewById only works after setContentView, so onCreate must call this afterwards.
		bOk = (ImageButton) findViewById(R.id.b_ok);
		bCancel = (ImageButton) findViewById(R.id.b_Cancel);
		title = (TextView) findViewById(R.id.t_title);
		starting = (TextView) findViewById(R.id.t_starting);
		accounts = (TextView) findViewById(R.id.t_accounts);
		income = (TextView) findViewById(R.id.t_income);
		expenses = (TextView) findViewById(R.id.t_expenses);

		lineTitle = (View) findViewById(R.id.rect_title);
		lineStarting = (View) findViewById(R.id.rect_starting);
		lineAccounts = (View) findViewById(R.id.rect_accounts);
		boxBudget = (View) findViewById(R.id.rect2);

		lineTitle.setOnClickListener(changeTitle);
		lineStarting.setOnClickListener(changeDate);
		lineAccounts.setOnClickListener(changeAccounts);
		boxBudget.setOnClickListener(changeBudget);

		bOk.setOnClickListener(okButton);
		bCancel.setOnClickListener(cancelButton);
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the cancel button, so a new placeholder budget is deleted here
		// too.
		cancelButton.onClick(bCancel);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the id lets onCreate reuse the already inserted row after recreation instead of
		// inserting a second one.
		super.onSaveInstanceState(outState);
		outState.putLong("BUDGET_ID", budgetId);
		outState.putString("ST_TITLE", stTitle);
		outState.putLong("DATE", xDate);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so returned values are already stored when the
		// screen is redrawn.
		filldata();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the adapter opened in onCreate.
		mDbHelper.closeAll();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open database
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();

		res = getResources();

		colorPositiveDark = res.getColor(R.color.number_positive_dark);
		colorNegativeDark = res.getColor(R.color.number_negative_dark);

		setContentView(R.layout.new_budget);
		setViews();

		// Get budget to edit if new budget create one
		budgetId = getIntent().getExtras().getLong("ROWID");
		
		// getLong returns 0 when ROWID is absent, which is also treated as a new budget.
		newBudget = (budgetId == 0);
		
		if (newBudget) {
			bCancel.setVisibility(View.VISIBLE);
			stTitle = "--";
			xDate = Calendar.getInstance().getTimeInMillis();
			// The row is inserted only on first creation; on recreation the saved id, title and
			// date are restored.
			if (savedInstanceState == null) {
				budgetId = mDbHelper.addNewBudget(stTitle, xDate, 0);
				mDbHelper.addAllBudgetAcc(budgetId);
			} else {
				budgetId = savedInstanceState.getLong("BUDGET_ID");
				stTitle = savedInstanceState.getString("ST_TITLE");
				xDate = savedInstanceState.getLong("DATE");
			}
		} else {
			// The cancel button is hidden for existing budgets, but back still runs its listener,
			// which finishes without deleting.
			bCancel.setVisibility(View.GONE);
			stTitle = mDbHelper.fetchBudgetTitle(budgetId);
			xDate = mDbHelper.fetchBudgetDate(budgetId);
		}

		// Set the initial currency
		String stCurrency = mDbHelper.getFirstCurrency();
		// Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
		Currency c = Currency.getInstance(stCurrency);

		nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);

	}

}
