/*
 * Lists consecutive periods, newest first, with the income, expenses and net for each, and returns
 * the tapped period's bounds to the caller. onCreate reads the period kind and anchors from the
 * intent extras, opens the database helper, sets up the currency formatter and the shared currency
 * code, then calls filldata. filldata runs one of three builders, for months, weeks or custom
 * spans. Each builder asks the helper for the first and last transaction dates, walks back from an
 * end boundary and appends rows through addItem. The SimpleAdapter shows those rows, and
 * onListItemClick reads them back by position.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPeriods extends ListActivity {
	
	/**
	 * Rows in display order, newest first; D1 and D2 hold millisecond values as decimal strings,
	 * and a row's list position is the index onListItemClick uses.
	 */
	private List<Map<String, String>> listPeriods = new ArrayList<Map<String, String>>();
	private DataDbAdapter mDbHelper;
	private NumberFormat nf;
	private Resources res;
	
	private int TYPE_PERIOD = 0; // 0 = months, 1 = weeks, 2 = custom
	
	/**
	 * Only listCustom reads these: their day difference sets the period length, and the end's day
	 * anchors every boundary.
	 */
	private long dateCustomBegin; 
	private long dateCustomEnd;
	/**
	 * Days added to the Sunday that listWeeks finds after the last date, shifting where the listed
	 * weeks start and end.
	 */
	private int dateCustomWeek;
	private int dateCustomMonth;
	
	/**
	 * Currency code passed to every balance query; being static it is shared across instances, and
	 * onCreate sets it before filldata runs.
	 */
	public static String stCurrencyDefault; 
	
	/**
	 * Income and expenses are stored already formatted, but the balance is kept as the raw double
	 * string so PeriodBinder can parse it, format it and colour it by sign.
	 */
	private void addItem(String stDates, long d1, long d2, double xIncome, double xExpenses, double xBalance){
		
		Map<String, String> map = new HashMap<String, String>();
        map.put("DATES", stDates);
        map.put("INCOME", nf.format(xIncome));
        map.put("EXPENSES", nf.format(xExpenses));
        map.put("BALANCE", xBalance + "");
        map.put("D1", d1 + "");
        map.put("D2", d2 + "");                

        listPeriods.add(map);    		
	}

	private void listWeeks() {

		final int MAX_WEEKS = 26;  
		
		long dateMin = mDbHelper.getDateMinTransaction();
		long dateMax = mDbHelper.getDateMaxTransaction();
    	Calendar today = Calendar.getInstance();
    	long xToday = today.getTimeInMillis();
		// A value of 0 from the helper is treated as no transactions, so today is used; raising
		// the end to today makes the newest row reach the current week.
		if (dateMin == 0) dateMin = xToday;
		if (dateMax < xToday) dateMax = xToday;
		
		Calendar cMin = Calendar.getInstance();
		cMin.setTimeInMillis(dateMin);
		Calendar cMax = Calendar.getInstance();
		cMax.setTimeInMillis(dateMax);
		
		cMin.set(cMin.get(Calendar.YEAR), cMin.get(Calendar.MONTH), 
				cMin.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cMax.set(cMax.get(Calendar.YEAR), cMax.get(Calendar.MONTH), 
				cMax.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		cMin.set(Calendar.MILLISECOND, 0);
		cMax.set(Calendar.MILLISECOND, 0);
		
		// DAY_OF_WEEK counts Sunday as 1, so Sunday is remapped to 8 to act as the week's last
		// day: a Wednesday (4) moves 2 - 4 = -2 days to Monday, and a Sunday moves 2 - 8 = -6 days
		// to the Monday before it.
		int xDayWeek = cMin.get(Calendar.DAY_OF_WEEK);
		if (xDayWeek == 1) xDayWeek = 8;
		cMin.add(Calendar.DATE, 2 - xDayWeek);

		xDayWeek = cMax.get(Calendar.DAY_OF_WEEK);
		if (xDayWeek == 1) xDayWeek = 8;
		// With the same mapping a Wednesday moves 8 - 4 = 4 days to Sunday and a Sunday stays put,
		// before the dateCustomWeek offset is added.
		cMax.add(Calendar.DATE, 8 - xDayWeek + dateCustomWeek);
		
		long dateS = cMin.getTimeInMillis();
		long dateE = cMax.getTimeInMillis();

		long d1 = dateE;
		// d2 is the Monday that starts the newest week and d1 is that week's Sunday.
		// Days are stepped on the calendar so each start stays at local midnight.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(dateE);
		c1.add(Calendar.DATE, -6);
		long d2 = c1.getTimeInMillis();
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(dateE);
		int count = 0;
		
		for(long d = d2; (d >= dateS) && (count < MAX_WEEKS); d = c1.getTimeInMillis()) {
			
			String st = DateFormat.format(res.getString(R.string.mmm_d), d) + " - " +
				DateFormat.format(res.getString(R.string.mmm_d), d1);
			
			// c2 sits on the last day's midnight, so one day later is the exclusive end given to
			// the queries; the row still stores d1, the last day's midnight, as D2.
			c2.add(Calendar.DATE, 1);
			long dNext = c2.getTimeInMillis();
			double xIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(
					d, dNext, false, ListPeriods.stCurrencyDefault);
			double xExpenses = mDbHelper.getBalanceVisibleMultipleCurrencies(
					d, dNext, true, ListPeriods.stCurrencyDefault);
			double xBalance = xIncome + xExpenses;

			addItem(st, d, d1, xIncome, xExpenses, xBalance);
			
			// c2 goes from that exclusive end back 8 days to the previous week's last day, ready
			// for the +1 at the top of the next pass.
			c1.add(Calendar.DATE, -7);
			c2.add(Calendar.DATE, -8);
			d1 = c2.getTimeInMillis();
			count++;
		}

	}

	private void listMonths() {

		final int MAX_MONTHS = 36;  

		long dateMin = mDbHelper.getDateMinTransaction();
		long dateMax = mDbHelper.getDateMaxTransaction();
    	long xToday = Calendar.getInstance().getTimeInMillis();
		if (dateMin == 0) dateMin = xToday;
		if (dateMax < xToday) dateMax = xToday;
		
		Calendar cMin = Calendar.getInstance();
		cMin.setTimeInMillis(dateMin);
		Calendar cMax = Calendar.getInstance();
		cMax.setTimeInMillis(dateMax);
		
		cMin.set(cMin.get(Calendar.YEAR), cMin.get(Calendar.MONTH), 
				dateCustomMonth, 0, 0, 0);
		cMin.set(Calendar.MILLISECOND, 0);
		// Steps back a month when the chosen day falls after the first transaction, so the oldest
		// row contains it: with day 15 and a first transaction on 10 March the start becomes 15
		// February.
		if (cMin.getTimeInMillis() > dateMin)
			cMin.add(Calendar.MONTH, -1);
		cMax.set(cMax.get(Calendar.YEAR), cMax.get(Calendar.MONTH), 
				dateCustomMonth, 0, 0, 0);
		cMax.set(Calendar.MILLISECOND, 0);
		// Compared with today: with day 15 and today the 20th of June the end becomes 15 July, so
		// the newest row runs 15 June to 15 July.
		if (cMax.getTimeInMillis() <= xToday)
			cMax.add(Calendar.MONTH, 1);

		long dateS = cMin.getTimeInMillis();
		long dateE = cMax.getTimeInMillis();
		
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(dateE);
		c2.setTimeInMillis(dateE);
		c1.add(Calendar.MONTH, -1);

		int count = 0;
		
		for(; (c1.getTimeInMillis() >= dateS) && (count < MAX_MONTHS); ) {

			String st;
			// Day 1 periods are whole calendar months, so the month name is shown; otherwise c2
			// minus one millisecond lands on the last day inside the period.
			if (dateCustomMonth == 1)
				st = "" + DateFormat.format("MMMM yyyy", c1);
			else
				st = DateFormat.format(res.getString(R.string.mmm_d), c1) + " - " +
				DateFormat.format(res.getString(R.string.mmm_d), 
						c2.getTimeInMillis() - 1);
			
			double xIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(
					c1.getTimeInMillis(), c2.getTimeInMillis(), false, ListPeriods.stCurrencyDefault);
			double xExpenses = mDbHelper.getBalanceVisibleMultipleCurrencies(
					c1.getTimeInMillis(), c2.getTimeInMillis(), true, ListPeriods.stCurrencyDefault);
			double xBalance = xIncome + xExpenses;

			addItem(st, c1.getTimeInMillis(), c2.getTimeInMillis(), xIncome, xExpenses, xBalance);
			
			c2.add(Calendar.MONTH, -1);
			c1.add(Calendar.MONTH, -1);
			
			count++;
		}

	}

	private void listCustom() {

		final int MAX_PERIOD = 36;  

		long dateMin = mDbHelper.getDateMinTransaction();
		long dateMaxTransaction = mDbHelper.getDateMaxTransaction();
    	long xToday = Calendar.getInstance().getTimeInMillis();
		if (dateMin == 0) dateMin = xToday;
		if (dateMaxTransaction < xToday) dateMaxTransaction = xToday;
		
		long dateMax = dateCustomEnd; 
		
		Calendar cMin = Calendar.getInstance();
		cMin.setTimeInMillis(dateMin);
		Calendar cMax = Calendar.getInstance();
		cMax.setTimeInMillis(dateMax);
		
		cMax.set(cMax.get(Calendar.YEAR), cMax.get(Calendar.MONTH), 
				cMax.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cMax.set(Calendar.MILLISECOND, 0);

		cMin.set(cMin.get(Calendar.YEAR), cMin.get(Calendar.MONTH), 
				cMin.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cMin.set(Calendar.MILLISECOND, 0);
		
		// Length in whole days from the difference of day counts since the epoch: a begin on 1
		// January and an end on 15 January give 14.
		int xperiod = ((int)(dateCustomEnd/(24*60*60*1000) - dateCustomBegin/(24*60*60*1000)));
		
		int ncount = 0;

		// move the end forward by whole periods until it passes the last transaction
		while (((cMax.getTimeInMillis() < dateMaxTransaction) && (ncount < 30)) ){
			// Example: with length 14, end 15 January and last transaction 20 February, the end
			// moves to 29 January, 12 February, 26 February and stops; at most 30 steps are taken.
			cMax.add(Calendar.DATE, xperiod);
			ncount++;
		}
		
		long dateS = cMin.getTimeInMillis();
		long dateE = cMax.getTimeInMillis();
		
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(dateE);
		c2.setTimeInMillis(dateE);
		c1.add(Calendar.DATE, -xperiod);

		int count = 0;
		
		// Stops once a period would start before the first transaction's midnight, so each listed
		// period starts on or after that day.
		for(; (c1.getTimeInMillis() >= dateS) && (count < MAX_PERIOD); ) {

			String st = DateFormat.format(res.getString(R.string.mmm_d), c1) + " - " +
				DateFormat.format(res.getString(R.string.mmm_d), c2.getTimeInMillis() - 1);

			double xIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(
					c1.getTimeInMillis(), c2.getTimeInMillis(), false, ListPeriods.stCurrencyDefault);
			double xExpenses = mDbHelper.getBalanceVisibleMultipleCurrencies(
					c1.getTimeInMillis(), c2.getTimeInMillis(), true, ListPeriods.stCurrencyDefault);
			double xBalance = xIncome + xExpenses;

			addItem(st, c1.getTimeInMillis(), c2.getTimeInMillis(), xIncome, xExpenses, xBalance);
			
			c2.add(Calendar.DATE, -xperiod);
			c1.add(Calendar.DATE, -xperiod);
			
			count++;
		}

	}

    /**
     * SimpleAdapter uses the position as the item id, so id indexes listPeriods directly; the
     * stored D1 and D2 strings are parsed back and returned as longs with RESULT_OK.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Map<String, String> map = new HashMap<String, String>();
        
        map = listPeriods.get((int)id);
        long d1 = new Long(map.get("D1")).longValue();
        long d2 = new Long(map.get("D2")).longValue();
        
		Bundle bundle = new Bundle();

		bundle.putLong("D1", d1);
		bundle.putLong("D2", d2);

		Intent mIntent = new Intent();

		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		finish();
        
    }

    /**
     * Rows are appended to listPeriods without clearing it; onCreate calls this once.
     */
    public void filldata() {

    	switch (TYPE_PERIOD) {
    	case 0: listMonths(); break;
    	case 1: listWeeks(); break;
    	case 2: listCustom(); break;
    	}

    	String[] from = new String[] {"DATES", "INCOME", "EXPENSES", "BALANCE"};
    	int[] to = new int[] { R.id.dates_period, R.id.total_income, R.id.total_expenses, 
    			R.id.total_balance};

    	SimpleAdapter nAdapter = new SimpleAdapter(this, listPeriods, R.layout.row_periods, 
    			from, to);
    	
    	this.setListAdapter(nAdapter);

    	// Reads each target view's tag as an integer code. Tags 11 and 21 keep the text and only
    	// set a colour. Tag 22 parses the raw balance and formats it with nf, using the tag 11
    	// colour above zero and the tag 21 colour at zero or below. Any other tag returns false,
    	// so SimpleAdapter binds the view itself.
    	class PeriodBinder implements SimpleAdapter.ViewBinder {

    		public boolean setViewValue(View view, Object data, String textRepresentation) {

    			boolean retorno = true;

    			TextView tv = (TextView)view;
    			tv.setText(textRepresentation);
    			
    			String st = (String)tv.getTag();  
    			int x = new Integer(st).intValue();
    			
    			switch (x) {
    			case 11: tv.setTextColor(0xFF005000); break; 
    			case 21: tv.setTextColor(0xFFA00000); break;
    			case 22: double d = Double.valueOf(textRepresentation);
    			tv.setText(nf.format(d));
    			if (d > 0.0) {
    				tv.setTextColor(0xFF005000);
    			} else {
    				tv.setTextColor(0xFFA00000);
    			}
    			break;
    			default: retorno = false;
    			}    			
    			
    			return retorno;
    		}
    	}
    	
    	
    	nAdapter.setViewBinder(new PeriodBinder());
    	
    	registerForContextMenu(getListView());

    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mDbHelper.closeAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        res = getResources();

        Bundle extras = getIntent().getExtras();
        
        TYPE_PERIOD = extras.getInt("TYPE");

        dateCustomBegin = extras.getLong("DATE_BEGIN");
        dateCustomEnd = extras.getLong("DATE_END");
        dateCustomWeek = extras.getInt("DATE_WEEK");
        dateCustomMonth = extras.getInt("DATE_MONTH");

        if (TYPE_PERIOD == 0) this.setTitle(res.getString(R.string.monthly));
        if (TYPE_PERIOD == 1) this.setTitle(res.getString(R.string.weekly));
        if (TYPE_PERIOD == 2) this.setTitle(res.getString(R.string.custom));

        setContentView(R.layout.list_periods);

        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        
        // The totals are in the display currency, so they are formatted in it.
        String stCurrency = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("CURRENCY_DEFAULT_LIST", mDbHelper.fetchCurrencyVisible());

        // Currency.getInstance throws IllegalArgumentException for a string that is not an ISO
        // 4217 code; fraction digits follow the currency, such as 2 for USD and 0 for JPY.
        Currency c = Currency.getInstance(stCurrency);
        nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(c);
        nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
        
        SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
    	
    	// Same key as stCurrency, but it falls back to the helper's first currency rather than the
    	// visible one.
    	stCurrencyDefault = settings.getString("CURRENCY_DEFAULT_LIST", null);
    	
    	if (stCurrencyDefault == null) stCurrencyDefault = mDbHelper.getFirstCurrency(); 
        
        filldata();
        
    }

}
