/*
 * Lets the user set per-category amounts for one budget at two levels. The first level lists
 * category groups with their budget income and expense totals. Tapping a group stores its id in
 * byGroup and lists that group's categories. Tapping a category opens PickNumber with the current
 * amount, and onActivityResult stores or deletes the returned amount. Back returns from the
 * category level to the groups, and onResume redraws totals and list so that changed amounts show.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class ListCategoriesBudget extends ListActivity {
	private DataDbAdapter mDbHelper;
	private Cursor cursor;
	private Resources res;
	private ImageButton bOk;
	private TextView totBudgetIncome;
	private TextView totBudgetExpenses;
	private TextView totCatIncome;
	private TextView totCatExpenses;
	private TextView titCategory;
	private View rengCategory;
	private NumberFormat nf;
	private long budgetId;
	/**
	 * 0 means the group level; any other value is the row id of the opened group.
	 */
	private long byGroup = 0;
	/**
	 * Set when a category is tapped and read again when PickNumber returns its result.
	 */
	private long idCategory;
	private String stCurrency;
	private int colorPositiveDark;
	private int colorNegativeDark;
	private int textList;
	private static final int CHANGE_AMMOUNT = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_CANCELED)
			return;

		Bundle extras = intent.getExtras();
		double xAmmount;

		switch (requestCode) {
			case CHANGE_AMMOUNT:
				xAmmount = extras.getDouble("AMMOUNT");

				// An amount of 0 deletes the entry instead of storing 0; any other value, negative
				// included, is saved. The list is redrawn in onResume, which Android calls after
				// this result.
				if (xAmmount == 0)
					mDbHelper.deleteCatBudget(budgetId, idCategory);
				else
					mDbHelper.addNewCatBudget(budgetId, idCategory, xAmmount);
				break;
		}
	}

	private void changeAmmount() {
		// PickNumber starts from the stored amount and shows it in the budget's currency.
		double xAmmount = mDbHelper.fetchAmmountBudget(budgetId, idCategory);
		Intent i = new Intent(this, PickNumber.class);

		i.putExtra("AMMOUNT", xAmmount);
		i.putExtra("CURRENCY", stCurrency);

		startActivityForResult(i, CHANGE_AMMOUNT);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// At group level the tapped row id becomes byGroup and both totals and list are rebuilt;
		// at category level the row id is the category to edit.
		if (byGroup == 0) {
			byGroup = id;
			fillTotals();
			filldata();
		} else {
			idCategory = id;
			changeAmmount();
		}
	}

	private OnClickListener okButton = new OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};

	public void filldata() {
		// The binder switches on the cursor column index, so it depends on the query's column
		// order: it reads column 0 as the row id, column 1 as the type and column 3 as the
		// subcategory name.
		String[] from = new String[] { "Category", "_id", "Type" };
		int[] to = new int[] { R.id.vt_Category, R.id.vt_income, R.id.vt_expenses };
		// The old cursor is released before each new query, so switching levels leaves no managed
		// cursors open.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}

		if (byGroup == 0)
			cursor = mDbHelper.fetchGroupsCategories();
		else
			cursor = mDbHelper.fetchGroupsCategoriesAndAny(byGroup);

		startManagingCursor(cursor);

		SimpleCursorAdapter categories = new SimpleCursorAdapter(this, R.layout.row_catbudget, cursor, from, to);
		setListAdapter(categories);

		class listBinder implements SimpleCursorAdapter.ViewBinder {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean bound = false;// data is not bound to the view
				TextView tv = (TextView) view;
				double sum;

				switch (columnIndex) {
					case 0:
						bound = true;
						// Group level sums the group's budget income; category level reads the
						// stored amount. Only values above 0 are shown, otherwise "--".
						if (byGroup == 0)
							sum = mDbHelper.getBudgetIncomeGroup(budgetId, cursor.getLong(0));
						else
							sum = mDbHelper.fetchAmmountBudget(budgetId, cursor.getLong(0));

						if (sum > 0) {
							tv.setText(nf.format(sum));
							tv.setTextColor(colorPositiveDark);
						} else {
							tv.setText("--");
							tv.setTextColor(textList);
						}
						break;
					case 1:
						bound = true;
						if (byGroup == 0)
							sum = mDbHelper.getBudgetExpensesGroup(budgetId, cursor.getLong(0));
						else
							sum = mDbHelper.fetchAmmountBudget(budgetId, cursor.getLong(0));

						// The same stored amount appears here only when negative, so a category
						// set to +50 shows 50 in the income column and "--" here.
						if (sum < 0) {
							tv.setText(nf.format(sum));
							tv.setTextColor(colorNegativeDark);
						} else {
							tv.setText("--");
							tv.setTextColor(textList);
						}
						break;
					case 2:
						// Returning false at group level lets SimpleCursorAdapter bind the text
						// itself; at category level a type above 0 shows column 3, otherwise "*"
						// plus any_subcategory.
						if (byGroup == 0)
							bound = false;
						else {
							bound = true;
							int type = cursor.getInt(1);

							if (type > 0)
								tv.setText(cursor.getString(3));
							else
								tv.setText("*" + res.getString(R.string.any_subcategory));
						}
						break;
				}
				return bound;
			}
		}

		categories.setViewBinder(new listBinder());
		registerForContextMenu(getListView());
	}

	private void fillTotals() {
		// The group totals row appears only while a group is open.
		if (byGroup == 0)
			rengCategory.setVisibility(View.GONE);
		else {

			rengCategory.setVisibility(View.VISIBLE);
			titCategory.setText(mDbHelper.fetchTitleCategoryGroup(Integer.valueOf((int) byGroup)));

			totCatIncome.setText(nf.format(mDbHelper.getBudgetIncomeGroup(budgetId, byGroup)));
			totCatExpenses.setText(nf.format(mDbHelper.getBudgetExpensesGroup(budgetId, byGroup)));
		}

		// Whole-budget totals are refreshed at both levels.
		totBudgetIncome.setText(nf.format(mDbHelper.getIncomeBudget(budgetId)));
		totBudgetExpenses.setText(nf.format(mDbHelper.getExpensesBudget(budgetId)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// At category level Back goes to the group list and consumes the key; at group level
			// the default handling runs.
			if (byGroup > 0) {
				byGroup = 0;
				fillTotals();
				filldata();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onCreate never fills the list, so this is where it is first drawn, and it is redrawn
		// after PickNumber returns.
		fillTotals();
		filldata();
	}

	private void setViews() {
		bOk = (ImageButton) findViewById(R.id.b_ok);
		titCategory = (TextView) findViewById(R.id.category);
		totCatIncome = (TextView) findViewById(R.id.cat_income);
		totCatExpenses = (TextView) findViewById(R.id.cat_expenses);
		totBudgetIncome = (TextView) findViewById(R.id.total_income);
		totBudgetExpenses = (TextView) findViewById(R.id.total_expenses);
		rengCategory = (View) findViewById(R.id.reng_total_category);
		bOk.setOnClickListener(okButton);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();

		setContentView(R.layout.list_budget_cat);

		res = getResources();
		colorPositiveDark = res.getColor(R.color.number_positive_dark);
		colorNegativeDark = res.getColor(R.color.number_negative_dark);
		textList = res.getColor(R.color.text_list);

		// A missing "BUDGET_ID" gives 0.
		budgetId = getIntent().getExtras().getLong("BUDGET_ID", 0);

		// This one currency code formats every amount and is passed to PickNumber;
		// Currency.getInstance throws for a code that is not valid ISO 4217.
		stCurrency = mDbHelper.getFirstCurrency();
		Currency c = Currency.getInstance(stCurrency);
		nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);

		setViews();
	}
}
