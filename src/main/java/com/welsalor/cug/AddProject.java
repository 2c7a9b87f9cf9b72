/*
 * Creates or edits a project made of a title, a budget amount and a currency code. If ROWID is
 * above 0, onCreate loads the project; otherwise it starts empty with a currency from preferences
 * or the database. Tapping a row sends ChangeInfo to a sub-activity chosen by view id.
 * onActivityResult stores the returned value and calls filldata to redraw. OK inserts or updates
 * and finishes, and cancel finishes without writing.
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class AddProject extends Activity {

	/**
	 * Request codes that onActivityResult matches against to know which field came back.
	 */
	private final int CHANGE_TITLE = 0;
	private final int CHANGE_BUDGET = 1;
	private final int CHANGE_CURRENCY = 8;
	
	private Button bOk;
	private Button bCancel;

	// Database variables
	private DataDbAdapter mDbHelper;
	private Resources res;

	// Layout
	private TextView tvTitle;
	private TextView tvBudget;
	private TextView tvCurrency;
	
	private View rengTitle;
	private View rengBudget;
	private View rengCurrency;
	
	// Project Data
	private long xId; 
	private String stTitle;
	private double xBudget;
	/**
	 * Static, so one value is shared by every instance; onCreate reassigns it in both branches
	 * before it is used.
	 */
	public static String stCurrencyDefault;

	/**
	 * Set in onCreate before any listener can run; it is unboxed in SaveProject.
	 */
	private Boolean EDIT;

	
	private OnClickListener SaveProject = new OnClickListener() {

		public void onClick(View view) {

			// A new project is inserted, while an existing one is updated by id with 0 passed as
			// the fourth argument.
			if (!EDIT) {
				mDbHelper.addNewProject(stTitle, xBudget, stCurrencyDefault);
			} else {
				mDbHelper.updateProject(xId, stTitle, xBudget, 0, stCurrencyDefault);
			}

			setResult(RESULT_OK);

			finish();

		}

	};

	/*
	 * Handles the title, currency and budget lines
	 */
	private OnClickListener ChangeInfo = new OnClickListener() {

		public void onClick(View v) {
			// One listener serves all three rows, choosing the action by view id; other ids do
			// nothing.
			switch (v.getId()) {
			case R.id.rect_title:
				changeTitle();
				break;
			case R.id.rect_currency:
				changeCurrency();
				break;
			case R.id.rect_budget:
				changeBudget();
				break;
			}
		}

	};
	
	
	private OnClickListener CancelEdit = new OnClickListener() {

		public void onClick(View view) {

			setResult(RESULT_CANCELED);
			finish();
			
		}

	};
	
	/**
	 * Adds nothing beyond the default view state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled results keep the current values; otherwise the matching extra replaces the
		// field and the screen is redrawn.
		if (resultCode != RESULT_CANCELED) {
			Bundle extras = intent.getExtras();
			switch (requestCode) {
			case CHANGE_TITLE:
				stTitle = extras.getString("ST_ENTRY");
				filldata();
				break;
			case CHANGE_BUDGET:
				xBudget = extras.getDouble("AMMOUNT");
				filldata();
				break;
			case CHANGE_CURRENCY:
				stCurrencyDefault = extras.getString("CURRENCY");
				filldata();
				break;
			}
		}

	}

	
	/*
	 * Calls the dialog to change the title of the project
	 */
	private void changeTitle() {

		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.title));
		i.putExtra("ST_ENTRY", stTitle);
		startActivityForResult(i, CHANGE_TITLE);

	}

	/*
	 * Change budget of the project
	 */
	private void changeBudget() {

		// PickNumber gets the current amount and currency code and returns the new amount under
		// AMMOUNT.
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", xBudget);
		i.putExtra("CURRENCY", stCurrencyDefault);
		startActivityForResult(i, CHANGE_BUDGET);

	}

	/*
	 * Change currency of the project
	 */
	private void changeCurrency() {

		// ListCurrencies returns the chosen code under CURRENCY.
		Intent i = new Intent(this, ListCurrencies.class);
		startActivityForResult(i, CHANGE_CURRENCY);

	}
	
	private void filldata() {

		// A project with no title yet is shown as "--" while stTitle itself stays null.
		if (stTitle == null) {
			tvTitle.setText("--");
		} else {
			tvTitle.setText(stTitle);
		}

		// Rebuilt on each call because the currency can change. Fraction digits follow the
		// currency: JPY shows 0 decimals and USD shows 2.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		Currency c = Currency.getInstance(stCurrencyDefault);
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
		tvBudget.setText(nf.format(xBudget));
		tvCurrency.setText(stCurrencyDefault);
		
	}

	/**
	 * Must run after setContentView; filldata relies on the views found here.
	 */
	public void getIds() {

		bOk = (Button) findViewById(R.id.b_ok);
		bCancel = (Button) findViewById(R.id.b_Cancel);
		tvTitle = (TextView) findViewById(R.id.t_title);
		tvBudget = (TextView) findViewById(R.id.t_budget);
		tvCurrency = (TextView) findViewById(R.id.t_currency);
		rengTitle = (View) findViewById(R.id.rect_title);
		rengBudget = (View) findViewById(R.id.rect_budget);
		rengCurrency = (View) findViewById(R.id.rect_currency);
		
		bOk.setOnClickListener(SaveProject);
		bCancel.setOnClickListener(CancelEdit);
		rengTitle.setOnClickListener(ChangeInfo);
		rengBudget.setOnClickListener(ChangeInfo);
		rengCurrency.setOnClickListener(ChangeInfo);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mDbHelper.closeAll();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.new_project);

		res = getResources();
		
		// Get project id to edit
		xId = getIntent().getExtras().getLong("ROWID");

		// Database
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();

		// fetchDataProject fills the adapter's public PRO_ fields, which are read right after.
		if (xId > 0) {
			EDIT = true;
			mDbHelper.fetchDataProject(xId);
			stTitle = mDbHelper.PRO_Title;
			xBudget = mDbHelper.PRO_Budget;
			stCurrencyDefault = mDbHelper.PRO_Extra;
			
			// A stored currency no longer in the database is replaced by the first one, and the
			// row is rewritten at once, even if the user later cancels.
			if (mDbHelper.existCurrency(stCurrencyDefault) == false) {
				stCurrencyDefault = mDbHelper.getFirstCurrency();
			}
			mDbHelper.updateProject(xId, stTitle, xBudget, 0, stCurrencyDefault);
		} else {

			EDIT = false;
			stTitle = null;
			xBudget = 0.0;
			
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Returns null when the preference was never set, which falls back to the first stored
			// currency.
			stCurrencyDefault = mPrefs.getString("CURRENCY_DEFAULT_LIST", null);
			if (stCurrencyDefault == null) {
				stCurrencyDefault = mDbHelper.getFirstCurrency();
			}
		}

		getIds();
		filldata();
		
	}
		
}
