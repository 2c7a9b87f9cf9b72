/*
 * Shows how one budget category's spending compares with its budgeted amount, for one period and
 * accumulated since a start date. onCreate reads the budget id, the category id and three
 * timestamps from extras into Calendars, binds the views in setViews, and then runs fillViews.
 * fillViews gets the currency, category fields, balances and budget amount from DataDbAdapter and
 * writes them as formatted currency with colors. The helper opened in onCreate is closed in
 * onDestroy.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;

public class InfoBudget extends Activity {
	private DataDbAdapter mDbHelper;
	private Resources res;
	private long budgetId = 0;
	private long categoryId = 0;
	private Calendar cToday;
	private Calendar cStart;
	private Calendar cDate1;
	private Calendar cDate2;
	private TextView vTitle;
	private TextView vExpenses;
	private TextView vBudget;
	private TextView vDifference;
	private TextView vExpensesAcc;
	private TextView vBudgetAcc;
	private TextView vDifferenceAcc;
	private TextView vDates;
	private TextView vDatesAcc;
	private TextView vDatesAcc2;
	private TextView vDaysLeft;
	private View infoMonth;
	private NumberFormat nfCurrency;

	/**
	 * Leaves cal at the exact instant given by time, so later comparisons such as compareTo work
	 * on these instants to the millisecond.
	 */
	private void clearDate(Calendar cal, long time) {
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.setTimeInMillis(time);
	}

	private void fillViews() {
		// Currency
		String currencyGlobal = mDbHelper.fetchCurrencyVisible();
		// Currency.getInstance throws IllegalArgumentException for a code that is not a valid ISO
		// 4217 code.
		Currency currency = Currency.getInstance(currencyGlobal);
		nfCurrency = NumberFormat.getCurrencyInstance();
		nfCurrency.setCurrency(currency);
		// Uses the currency's own fraction digits, for example 2 for EUR or 0 for JPY.
		nfCurrency.setMaximumFractionDigits(currency.getDefaultFractionDigits());

		// The monthly block is hidden only when the start instant equals DATE1 exactly.
		if (cStart.compareTo(cDate1) == 0)
			infoMonth.setVisibility(View.GONE);
		else
			infoMonth.setVisibility(View.VISIBLE);

		// Fills the helper's CAT_Category, CAT_Subcat and CAT_Type fields that are read right
		// after, so this call must come first.
		mDbHelper.fetchFieldsCategory((int) categoryId);
		String stTitle = mDbHelper.CAT_Category + " - " + mDbHelper.CAT_Subcat;
		long type = mDbHelper.CAT_Type;
		double balance, balanceAcc, budget, budgetAcc, difference, differenceAcc;

		// A type of 0 marks the group-wide entry, whose title uses the any_subcategory string.
		if (type == 0)
			stTitle = mDbHelper.CAT_Category + " - " + res.getString(R.string.any_subcategory);
		else
			stTitle = mDbHelper.CAT_Category + " - " + mDbHelper.CAT_Subcat;

		// Common calculations
		int difYears = cDate2.get(Calendar.YEAR) - cStart.get(Calendar.YEAR);
		int difMonths = cDate2.get(Calendar.MONTH) - cStart.get(Calendar.MONTH);
		// Months from the start to cDate2. For example, a start in month index 10 and cDate2 in
		// month index 2 of the next year give 1*12 + (2-10) = 4; zero-based months cancel out in
		// the difference.
		int accMonths = difYears * 12 + difMonths;

		if (type == 0) {
			double xBalanceNoAny = Math.abs(mDbHelper.getBalanceBudgetGroupNoAny(budgetId, categoryId, cDate1.getTimeInMillis(), cDate2
					.getTimeInMillis()));
			double xBalanceGroup = Math.abs(mDbHelper.getBalanceBudgetGroup(budgetId, categoryId, cDate1.getTimeInMillis(), cDate2
					.getTimeInMillis()));

			// For the group entry, balance is the absolute group balance minus the absolute NoAny
			// balance, for example 500 - 300 = 200; the same is done for the accumulated range.
			balance = xBalanceGroup - xBalanceNoAny;

			double xBalanceAccNoAny = Math.abs(mDbHelper.getBalanceBudgetGroupNoAny(budgetId, categoryId, cStart.getTimeInMillis(), cDate2
					.getTimeInMillis()));
			double xBalanceAccGroup = Math.abs(mDbHelper.getBalanceBudgetGroup(budgetId, categoryId, cStart.getTimeInMillis(), cDate2
					.getTimeInMillis()));

			balanceAcc = xBalanceAccGroup - xBalanceAccNoAny;
		} else {
			// For a subcategory, the category's own absolute balance over [cDate1, cDate2] and
			// over [cStart, cDate2].
			balance = Math.abs(mDbHelper.getBalanceBudgetCategory(budgetId, categoryId, cDate1.getTimeInMillis(), cDate2.getTimeInMillis()));
			balanceAcc = Math.abs(mDbHelper.getBalanceBudgetCategory(budgetId, categoryId, cStart.getTimeInMillis(), cDate2.getTimeInMillis()));
		}

		budget = Math.abs(mDbHelper.fetchBudgetAmmount(budgetId, (int) categoryId));
		// The accumulated budget is the monthly amount times accMonths, for example 100 * 4 = 400;
		// with accMonths 0 it is 0.
		budgetAcc = budget * accMonths;
		difference = budget - balance;
		differenceAcc = budgetAcc - balanceAcc;

		int diffDays;

		// When cDate2's day is not after today's, count to the end of this month and then into
		// the next. For example, today 20 in a 30-day month and cDate2 on day 5 gives 30-20+5 =
		// 15.
		if (cDate2.get(Calendar.DAY_OF_MONTH) > cToday.get(Calendar.DAY_OF_MONTH))
			diffDays = cDate2.get(Calendar.DAY_OF_MONTH) - cToday.get(Calendar.DAY_OF_MONTH);
		else {
			int maxDaysThis = cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
			diffDays = maxDaysThis - cToday.get(Calendar.DAY_OF_MONTH) + cDate2.get(Calendar.DAY_OF_MONTH);
		}

		vTitle.setText(stTitle);
		vExpenses.setText(nfCurrency.format(balance));
		vBudget.setText(nfCurrency.format(budget));
		vDifference.setText(nfCurrency.format(difference));

		// Green only when the budget exceeds spending; a difference of exactly 0 or below shows in
		// red.
		if (difference > 0)
			vDifference.setTextColor(0xFF005000);
		else
			vDifference.setTextColor(0xFFA00000);

		vExpensesAcc.setText(nfCurrency.format(balanceAcc));
		vBudgetAcc.setText(nfCurrency.format(budgetAcc));
		vDifferenceAcc.setText(nfCurrency.format(differenceAcc));

		if (differenceAcc > 0)
			vDifferenceAcc.setTextColor(0xFF005000);
		else
			vDifferenceAcc.setTextColor(0xFFA00000);

		String stLeft = String.format(res.getString(R.string.days_left_budget), diffDays);
		vDaysLeft.setText(stLeft);

		// The days-left line is hidden once today is after cDate2.
		if (cToday.after(cDate2))
			vDaysLeft.setVisibility(View.GONE);
		else
			vDaysLeft.setVisibility(View.VISIBLE);

		// cDate2 is moved back one day only for the date labels, so the shown range ends on the
		// day before DATE2; it is moved forward again right after, so the field keeps its value.
		cDate2.add(Calendar.DAY_OF_MONTH, -1);
		vDates.setText(DateFormat.format(res.getString(R.string.mmm_d), cDate1) + " - " + DateFormat.format(res.getString(R.string.mmm_d), cDate2)
				+ ", " + DateFormat.format("yyyy", cDate2));
		vDatesAcc2.setText(DateFormat.format(res.getString(R.string.mmm_d_yyyy), cStart) + " - " + DateFormat.format(res.getString(R.string.mmm_d_yyyy), cDate2));
		cDate2.add(Calendar.DAY_OF_MONTH, 1);
		vDatesAcc.setText(res.getString(R.string.accumulative_since));
	}

	private void setViews() {
		vTitle = (TextView) findViewById(R.id.title);
		vExpenses = (TextView) findViewById(R.id.total_expenses);
		vBudget = (TextView) findViewById(R.id.total_budget);
		vDifference = (TextView) findViewById(R.id.total_difference);
		vExpensesAcc = (TextView) findViewById(R.id.total_expenses_acc);
		vBudgetAcc = (TextView) findViewById(R.id.total_budget_acc);
		vDifferenceAcc = (TextView) findViewById(R.id.total_difference_acc);
		vDates = (TextView) findViewById(R.id.t_dates);
		vDatesAcc = (TextView) findViewById(R.id.t_accumulative);
		vDatesAcc2 = (TextView) findViewById(R.id.t_accumulative2);
		vDaysLeft = (TextView) findViewById(R.id.title_days_left);
		infoMonth = findViewById(R.id.info_month);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		res = getResources();

		Bundle extras = getIntent().getExtras();
		budgetId = extras.getLong("BUDGET_ID");
		categoryId = extras.getLong("CATEGORY_ID");
		long dStart = extras.getLong("DATE_START");
		long d1 = extras.getLong("DATE1");
		long d2 = extras.getLong("DATE2");

		cToday = Calendar.getInstance();
		cStart = Calendar.getInstance();
		cDate1 = Calendar.getInstance();
		cDate2 = Calendar.getInstance();

		clearDate(cToday, (Calendar.getInstance()).getTimeInMillis());
		clearDate(cStart, dStart);
		clearDate(cDate1, d1);
		clearDate(cDate2, d2);

		// The layout must be set before setViews looks up views, and setViews must run before
		// fillViews writes into them.
		setContentView(R.layout.info_budget_screen);

		setViews();
		fillViews();
	}

}
