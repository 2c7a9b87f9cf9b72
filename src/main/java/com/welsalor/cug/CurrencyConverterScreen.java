/*
 * Lets the user convert an amount between two currencies and returns the chosen pair, both amounts
 * and the rate to the caller. onCreate opens the database and reads the starting currencies. Every
 * onResume runs fillData, which shows a stored rate at once and starts GetRate to fetch a newer
 * one in the background. Taps open picker activities whose answers arrive in onActivityResult,
 * which Android calls before onResume, so fillData then recomputes the target amount from the
 * edited fields. onPause cancels the fetch and onDestroy closes the database.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyConverterScreen extends Activity {
	
	private ImageButton ibOk;
	private View 		rectCurrencyFrom, rectCurrencyTo, rectAmountFrom, rectAmountTo;
	private TextView	tvCurrencyFrom, tvCurrencyTo, tvAmountFrom, tvAmountTo,
						tvRating, tvNoteNoRating, tvNoteOldRating;
	private ProgressBar pbRate;
	private double		xAmountFrom, xAmountTo, xRate;
	private String 		stCurrencyFrom, stCurrencyTo;
	private NumberFormat nfFrom, nfTo;
	private DataDbAdapter mDbHelper;
	private CurrencyConverter cc;
	/**
	 * Set from the FROM_TRANSFER extra; when true, both currencies are fixed because setCalls
	 * leaves their rows without a click listener.
	 */
	private boolean		fromTransfer = false;
	/**
	 * Request codes given to startActivityForResult so onActivityResult can tell which picker
	 * answered.
	 */
	private final int CHANGE_AMOUNT1 = 1, CHANGE_AMOUNT2 = 2,
					  CHANGE_CURRENCY1 = 3, CHANGE_CURRENCY2 = 4,
					  CHANGE_RATE = 5;
	
	/**
	 * The latest rate fetch, kept so onPause can cancel it; fillData replaces it on each resume.
	 */
	private AsyncTask<Void,Void,Double> getRateTask = null;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker changes nothing; any other result code is read as an answer, so the
		// returned intent is expected to carry extras.
		if (resultCode != RESULT_CANCELED) {
			Bundle extras = intent.getExtras();
			switch (requestCode) {
				case CHANGE_AMOUNT1:
		        	// The source amount is stored as a positive value, e.g. -20 becomes 20.
		        	xAmountFrom = Math.abs(extras.getDouble("AMMOUNT"));
		        	break;
				case CHANGE_AMOUNT2:
		        	// Worked example: entering 55 at rate 1.1 sets the source to 50, and entering
		        	// -55 gives the same; a rate of 0 leaves the source as it was.
		        	xAmountTo = extras.getDouble("AMMOUNT");
		        	// The source follows at the current rate, since onResume works the target out
		        	// from it again.
		        	if (xRate != 0) xAmountFrom = Math.abs(xAmountTo) / xRate;
		        	break;
				case CHANGE_CURRENCY1:
		        	stCurrencyFrom = extras.getString("CURRENCY");
		        	break;
				case CHANGE_CURRENCY2:
		        	stCurrencyTo = extras.getString("CURRENCY");
		        	break;
				case CHANGE_RATE:
		        	String stRate = extras.getString("ST_ENTRY");
		        	try {
		        		// Text that is not a number leaves the rate at 0, and the next fillData
		        		// overwrites it with cc.getOldRate().
		        		xRate = Double.valueOf(stRate);
		        		// Only a successfully parsed rate is passed to the converter for the
		        		// current pair.
		        		cc.updateRate(stCurrencyFrom, stCurrencyTo, xRate);
		        	} catch (NumberFormatException e) {
		        		xRate = 0d;
		        		e.printStackTrace();
		        	}
		        	break;
			}
		}
	}
	
	private void changeAmount(int xType) {
		Intent intent = new Intent(this, PickNumber.class);
		// xType 1 edits the source side; any other value edits the target side.
		double amount = (xType == 1) ? xAmountFrom : xAmountTo;
		String currency = (xType == 1) ? stCurrencyFrom : stCurrencyTo;
		int action = (xType == 1) ? CHANGE_AMOUNT1 : CHANGE_AMOUNT2;
		intent.putExtra("AMMOUNT", amount);
		intent.putExtra("CURRENCY", currency);
		intent.putExtra("FROM_TRANSACTION", false);
		intent.putExtra("NO_CREDIT_BUTTON", true);
		startActivityForResult(intent, action);
	}
	
	private void showListCurrencies(int xType) {
		Intent intent = new Intent(this, ListCurrencies.class);
		// As in changeAmount, 1 picks the source currency and any other value picks the target.
		int action = (xType == 1) ? CHANGE_CURRENCY1 : CHANGE_CURRENCY2;
		startActivityForResult(intent, action);
	}
	
	/**
	 * Returns the pair, amounts and rate with RESULT_OK and closes the screen; no other code in
	 * this class sets a result, so leaving any other way gives the caller RESULT_CANCELED.
	 */
	private void saveInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("CURRENCY_FROM", stCurrencyFrom);
		bundle.putString("CURRENCY_TO", stCurrencyTo);
		bundle.putDouble("AMOUNT_FROM", xAmountFrom);
		bundle.putDouble("AMOUNT_TO", xAmountTo);
		bundle.putDouble("RATE", xRate);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	/**
	 * Opens StDialog prefilled with the current rate as text; its answer comes back under
	 * CHANGE_RATE in the ST_ENTRY extra.
	 */
	private void updateRate() {
		Resources res = this.getResources();
		Intent intent = new Intent(this, StDialog.class);
		intent.putExtra("ST_TITLE", res.getString(R.string.currency_exchange_rate));
		intent.putExtra("ST_ENTRY", xRate + "");
		intent.putExtra("X_TYPE", 8194);
		startActivityForResult(intent, CHANGE_RATE);
	}
	
	// fills data read from database
	private void fillData() {
		/* Each format uses the selected currency and its default fraction digits. */
		Currency currency = Currency.getInstance(stCurrencyFrom);
		// Currency.getInstance needs a valid ISO 4217 code, so both codes must be set before the
		// first resume; a null or unknown code throws.
		nfFrom.setCurrency(currency);
		nfFrom.setMaximumFractionDigits(currency.getDefaultFractionDigits());
		currency = Currency.getInstance(stCurrencyTo);
		nfTo.setCurrency(currency);
		nfTo.setMaximumFractionDigits(currency.getDefaultFractionDigits());
		// A new converter for the current pair supplies a stored rate to show at once, e.g. 100 at
		// rate 1.1 shows 110 until GetRate answers.
		cc = new CurrencyConverter(stCurrencyFrom, stCurrencyTo, mDbHelper);
		xRate = cc.getOldRate();
		xAmountTo = xAmountFrom * xRate;
		tvAmountFrom.setText(nfFrom.format(xAmountFrom));
		tvAmountTo.setText(nfTo.format(xAmountTo));
		// The index of each code in ListCurrencies.listCodes picks its flag, country name and code
		// from parallel arrays, and the flag number in turn indexes CatSettings.CAT_ICONS, so both
		// codes must be in that list.
		int indexFrom = ListCurrencies.listCodes.indexOf(stCurrencyFrom);
		int indexTo = ListCurrencies.listCodes.indexOf(stCurrencyTo);
		int idIconFlagFrom = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFrom]];
		int idIconFlagTo = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexTo]];
		String stFrom = ListCurrencies.listCurrenciesCountry[indexFrom] + " [" + ListCurrencies.listCurrenciesCodes[indexFrom] + "]",
			   stTo = ListCurrencies.listCurrenciesCountry[indexTo] + " [" + ListCurrencies.listCurrenciesCodes[indexTo] + "]";
		tvCurrencyFrom.setText(stFrom);
		tvCurrencyFrom.setCompoundDrawablesWithIntrinsicBounds(idIconFlagFrom, 0, 0, 0);
		tvCurrencyTo.setText(stTo);
		tvCurrencyTo.setCompoundDrawablesWithIntrinsicBounds(idIconFlagTo, 0, 0, 0);
		tvRating.setText(xRate + "");
		// The accuracy notes stay hidden until GetRate's onPostExecute decides which one applies.
		tvNoteNoRating.setVisibility(View.GONE);
		tvNoteOldRating.setVisibility(View.GONE);
		tvNoteNoRating.setVisibility(View.GONE);
		tvNoteOldRating.setVisibility(View.GONE);
		// A new fetch starts on each resume; onPause cancels it.
		getRateTask = new GetRate().execute();
	}
	
	// set calls on views components
	private void setCalls() {
		if (!fromTransfer) {
			rectCurrencyFrom.setOnClickListener(changeInfo);
			rectCurrencyTo.setOnClickListener(changeInfo);
		}
		rectAmountFrom.setOnClickListener(changeInfo);
		rectAmountTo.setOnClickListener(changeInfo);
		// The OK button and the rate text share the changeInfo listener, which dispatches on the
		// view id.
		ibOk.setOnClickListener(changeInfo);
		tvRating.setOnClickListener(changeInfo);
	}
	
	/* set pointers to compoments in xml */
 	private void setViews() {
 		rectCurrencyFrom = findViewById(R.id.rect_from_currency);
 		rectCurrencyTo = findViewById(R.id.rect_to_currency);
 		rectAmountFrom = findViewById(R.id.rect_from_amount);
 		rectAmountTo = findViewById(R.id.rect_to_amount);
 		tvCurrencyFrom = (TextView) findViewById(R.id.t_from_currency);
 		tvCurrencyTo = (TextView) findViewById(R.id.t_to_currency);
 		tvAmountFrom = (TextView) findViewById(R.id.t_from_amount);
 		tvAmountTo = (TextView) findViewById(R.id.t_to_amount);
 		tvRating = (TextView) findViewById(R.id.t_rating);
 		tvNoteNoRating = (TextView) findViewById(R.id.no_rating);
 		tvNoteOldRating = (TextView) findViewById(R.id.rating_old);
 		ibOk = (ImageButton) findViewById(R.id.ok);
 		pbRate = (ProgressBar) findViewById(R.id.marker_progress);
 	}
	
	// on click views components
	private View.OnClickListener changeInfo = new View.OnClickListener() {
	    public void onClick(View v) {
	        // Routing is by view id, so a view acts only if setCalls registered it and its id has
	        // a case here.
	        switch (v.getId()){
		        case R.id.rect_from_currency:
		        	showListCurrencies(1);
		        	break;
		        case R.id.rect_from_amount:
		        	changeAmount(1);
		        	break;
		        case R.id.rect_to_currency:
		        	showListCurrencies(2);
		        	break;
		        case R.id.rect_to_amount:
		        	changeAmount(2);
		        	break;
		        case R.id.t_rating:
		        	updateRate();
		        	break;
		        case R.id.ok:
		        	saveInfo();
		        	break;
	        }
	    }
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a fetch started
		// before the pause never writes into the fields; the next onResume starts a fresh one.
		if (getRateTask != null) getRateTask.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		fillData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate, which every CurrencyConverter built here was
		// given.
		mDbHelper.closeAll();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.currency_converter);
        
        mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		
		// Expects extras with ST_CURRENCY; without ST_CURRENCY_TO both sides start on the same
		// currency.
		Bundle extras = getIntent().getExtras();
		stCurrencyFrom = extras.getString("ST_CURRENCY");
		stCurrencyTo = extras.getString("ST_CURRENCY_TO");
		fromTransfer = extras.getBoolean("FROM_TRANSFER", false);
		if (stCurrencyTo == null) stCurrencyTo = stCurrencyFrom;

		// Created once here and set to the chosen currencies on every fillData.
		nfFrom = NumberFormat.getCurrencyInstance();
		nfTo = NumberFormat.getCurrencyInstance();
        setViews();
        setCalls();
	}
	
	/**
	 * Fetches the rate off the main thread, then updates the rate, the target amount and the
	 * accuracy notes on the main thread.
	 */
	public class GetRate extends AsyncTask<Void,Void,Double> {

		@Override
		protected void onPreExecute() {
			// A fresh converter for the current pair is built on the main thread before
			// doInBackground uses it.
			cc = new CurrencyConverter(stCurrencyFrom, stCurrencyTo, mDbHelper);
			pbRate.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Double doInBackground(Void... params) {
			return cc.getExchangeRate();
		}
		
	    protected void onPostExecute(Double result) {
	        xRate = result;
			tvRating.setText(xRate + "");
			pbRate.setVisibility(View.GONE);
	        // Only the target moves, e.g. a source of 50 at a fetched rate of 1.2 shows 60.
	        xAmountTo = xAmountFrom * xRate;
	        tvAmountTo.setText(nfTo.format(xAmountTo));
			// accuracy of the rate: 1 current, 2 old, 3 none
			int accuracy = cc.getRateAccuracy();
			// Any accuracy other than 1, 2 or 3 leaves both notes hidden, as fillData left them.
			switch (accuracy) {
				case 1:
					tvNoteNoRating.setVisibility(View.GONE);
					tvNoteOldRating.setVisibility(View.GONE);
					break;
				case 2:
					tvNoteNoRating.setVisibility(View.GONE);
					tvNoteOldRating.setVisibility(View.VISIBLE);
					break;
				case 3:
					tvNoteNoRating.setVisibility(View.VISIBLE);
					tvNoteOldRating.setVisibility(View.GONE);
					break;
			}
	    }

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	    
	}
}
