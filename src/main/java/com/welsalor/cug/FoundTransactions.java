/*
 * Lists the transactions that match search criteria passed in the launching Intent, shows their
 * count and sum, and lets the user edit one, delete one from a context menu, or delete every match
 * after a confirmation dialog. onCreate copies the criteria into fields, opens the database helper
 * and resolves the default currency, then calls fillData. fillData runs the query again with those
 * same fields, updates the summary through totTrans and binds each row through a local ViewBinder.
 * Edits and bulk deletes come back through onActivityResult, which refreshes the list, and
 * onDestroy closes the helper.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;

public class FoundTransactions extends ListActivity 
{
	private DataDbAdapter mDbHelper;
	/**
	 * Request code for AddTransaction; any result that is not cancelled makes the list reload.
	 */
	private static final int EDIT_TRANSACTION = 2;
	private Cursor ExpCursor;
	private static final int MENU_DELETE = (Menu.FIRST);
	/**
	 * Request code for the CustomDialog confirmation shown before a bulk delete.
	 */
	private static final int SURE_DELETING = 1;
	/**
	 * The search criteria from here to stNote feed fetchExpensesFind, sumFind and deleteFind
	 * unchanged, so the list, the total and a bulk delete all cover the same rows.
	 */
	private long xAccount = 0;
	private long xBefore = 0;
	private long xAfter = 0;
	private double xMoreThan = 0;
	private double xLessThan = 0;
	private boolean isExpenses = true;
	/**
	 * The -1 initializer never survives, because onCreate overwrites it and uses 0 when the extra
	 * is missing.
	 */
	private int xStatus = -1;
	private int xCategory = 0;
	private String stComments = null;
	private String stNote = null;
	private TextView tvTotal;
	private ImageButton bOk, bDelete;
	/**
	 * Static, so every instance shares it; the binder reads it to format the per-day balance line.
	 */
	public static String stCurrencyDefault;
	
	public int colorNegativeDark, colorPositiveDark, textSelected, textList, textDimmed;
	private Resources res;

	private View.OnClickListener Ok = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener DeleteAll = new View.OnClickListener() {
		public void onClick(View v) {
			callDeleteAll();
		}
	};
	
	/**
	 * When the request is SURE_DELETING, a BUTTON extra of 1 confirms the bulk delete and any
	 * other value does nothing. The intent's extras are read without a null check whenever the
	 * result is not cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_CANCELED) 
		{
			switch(requestCode) 
			{
			case SURE_DELETING:
			  {
				Bundle extras = intent.getExtras(); 
				int xButton = extras.getInt("BUTTON", 0);
				if(xButton == 1)
				{
					DeleteAll();
					fillData();
				}
				break;
			  }
			case EDIT_TRANSACTION:
			  {
				fillData();
				break;
			  }
			}
		}
	}

	
	/**
	 * The index comes from cursor column 17 and must fall within CatSettings.CAT_ICONS.
	 */
	public Drawable getIcons(int i)
	{
		Drawable d = getResources().getDrawable(CatSettings.CAT_ICONS[i]);
		return d;
	}
	
	/**
	 * Uses the res field, so it only works after onCreate has assigned it.
	 */
	public Drawable getRes(int i)
	{
		Drawable d = res.getDrawable(TypeCards.ICONS_ACCOUNTS[i]);
		return d;
	}

	/**
	 * Opens the editor on the clicked row. A positive transaction type adds the TRANSFER extra so
	 * the editor treats the row as a transfer.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID", id);
		if (mDbHelper.getTypeTransaction(id)>0) i.putExtra("TYPE", Expenses.TRANSFER);
		startActivityForResult(i,EDIT_TRANSACTION);
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	  ContextMenu.ContextMenuInfo menuInfo) 
	{
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.add(0, MENU_DELETE, 0,  res.getString(R.string.delete_transaction));
	}  
	 
	/**
	 * MENU_DELETE removes the single row whose adapter id was long-pressed and then queries again.
	 * Any other item goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean stop = true;
	  	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case MENU_DELETE: 
			{
				mDbHelper.deleteTransaction(info.id);
				fillData();
			    stop = true;
			    break;
			}
			default: {
			  stop = super.onContextItemSelected(item);
			}
		}
	   	return stop;
	}	

	
	/**
	 * The old cursor is unmanaged and closed before the new query, so the activity never manages a
	 * closed cursor and the old one is not leaked.
	 */
	public void fillData() 
	{
		if (ExpCursor != null) {
			stopManagingCursor(ExpCursor);
			ExpCursor.close();
		}
		ExpCursor = null;
		ExpCursor = mDbHelper.fetchExpensesFind(xAccount, xBefore, xAfter,
				xMoreThan, xLessThan, isExpenses, xStatus, xCategory, stComments, stNote);
		// totTrans reads ExpCursor.getCount(), so it must run after the new cursor is assigned.
		totTrans();
	 	startManagingCursor(ExpCursor); 		
	    // "Category" appears twice so that one column can fill both the text view and the icon
	    // view. The binder tells the two apart by the view's tag.
	    String[] from = new String[] { "Account", "Date", "Category", "Ammount", "Note", "TitleAccount", "Category", "ColorCat", "Currency", "ProjectId" }; 
	    int[] to = new int[] { R.id.l_account, R.id.l_date, R.id.l_category, R.id.l_Ammount, R.id.l_Notes, R.id.l_Accumulative, R.id.l_icon, R.id.line_color, R.id.box_date, R.id.l_balance }; 
	    SimpleCursorAdapter expenses = 
	    		new SimpleCursorAdapter(this, R.layout.row_expenses, ExpCursor, from, to); 
	    setListAdapter(expenses);

	    class ExpenderBinder implements SimpleCursorAdapter.ViewBinder {
			long xDate, xYear, xMonth, xDay, lastYear, lastMonth, lastDay;
			int xCategory;
			String stComments, stCurrency, stNote;
			Currency c;
			NumberFormat nf;
			double xAmmount;
			/**
			 * The switch keys on the cursor's numeric column positions, not on positions in the
			 * from array. A column that returns false here is left to the adapter's default
			 * binding.
			 */
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				long Id = cursor.getLong(4);

				TextView tv;
				// Column 15's view is only shown or hidden, so it is never cast to TextView.
				if(columnIndex != 15) tv = (TextView)view;
				else tv = null;
				boolean stop = false;
				switch(columnIndex) {
				case 1:
					stop = true;
					break;
				case 18:
					stop = true;
					break;
				// Shows the account title, plus the subtitle on a second bulleted line when
				// present, with the account-type icon from column 19 on the left.
				case 5:
				  {
					String stAccount = cursor.getString(1);
					String stSubTitle = cursor.getString(3);
					int xIdIcon = cursor.getInt(19);
					if(stSubTitle!= null) stAccount +="\n•" +stSubTitle;
					tv.setText(stAccount);
					Drawable d = getRes(xIdIcon);
					tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					stop = true;
					break;
				  }
				// A view tagged "icon" gets the category icon. Otherwise category 0 shows "--",
				// and a null category name shows the deleted-category text.
				case 7:
					xCategory = cursor.getInt(7);
					String stTag = (String)view.getTag();
					if(stTag.compareTo("icon") == 0) {
						int xIcon = cursor.getInt(17);
						tv.setBackgroundDrawable(getIcons(xIcon));
						tv.setVisibility(View.VISIBLE);
					}
					else {
						if(xCategory == 0) tv.setText("--\n");
						else {
							String stCat = cursor.getString(12);
							String stSub = cursor.getString(13);
							if(stCat == null)
								tv.setText(res.getString(R.string.category_deleted));
							else	
								tv.setText(stCat + ":\n" + "\u2022 " + stSub + " ");
						}
					}
					stop = true;
					break;
				case 8:
				   	xDate = cursor.getLong(8);
			    	Calendar d = Calendar.getInstance();
			    	d.setTimeInMillis(xDate);
				    String str = (String) DateFormat.format(res.getString(R.string.mmm_d), d);
					tv.setText(str);
		    		stop = true;
					break;
				// Formats the amount in the row's own currency, capping fraction digits at that
				// currency's default. Zero counts as positive for the colour.
				case 6:
					stCurrency = cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
					c = Currency.getInstance(stCurrency);
					nf = NumberFormat.getCurrencyInstance();
					nf.setCurrency(c);
					nf.setMaximumFractionDigits(c.getDefaultFractionDigits()); // round
					xAmmount = cursor.getDouble(6);   
					tv.setText(nf.format(xAmmount));
					if(xAmmount >= 0) tv.setTextColor(colorPositiveDark);
					else tv.setTextColor(colorNegativeDark);
		    		stop = true;
					break;
				// Combines notes, comments and up to three tag lines (as many as getNumTags
				// reports for the category) into one block. The view is hidden when none of them
				// is present.
				case 10:
					stNote = cursor.getString(10);
					stComments = cursor.getString(11);
					xCategory = cursor.getInt(7);
					int numTags = mDbHelper.getNumTags(xCategory);
					String stTags = null;
					if(numTags > 0)
						stTags = mDbHelper.TAG_Title1 + ": " + mDbHelper.fetchTagValue(Id, mDbHelper.TAG_RowId1);
					if(numTags > 1)
						stTags += "\n"+ mDbHelper.TAG_Title2 + ": " + mDbHelper.fetchTagValue(Id, mDbHelper.TAG_RowId2);
					if(numTags > 2)
						stTags += "\n"+ mDbHelper.TAG_Title3 + ": " + mDbHelper.fetchTagValue(Id, mDbHelper.TAG_RowId3);
					String st = null;
					if(stNote != null && stNote.length() > 0) st = res.getString(R.string.notes) + ": " + stNote;  
					if(stComments != null && stComments.length() > 0) {
						if(st != null) st += "\n" + res.getString(R.string.comments) + ": " + stComments;
						else st = res.getString(R.string.comments) + ": " + stComments;
					}
					if(stTags != null) {
						if(st != null) st += "\n" + stTags;
						else st = stTags;
					}
					tv.setText(st);
					if(st !=null)
						tv.setVisibility(View.VISIBLE);
					else
						tv.setVisibility(View.GONE);
		    		stop = true;
		    		break;	
				// The date header is shown only on the first row of each day. The cursor steps
				// back one row to read the previous date, then steps forward again so later
				// columns read the right row. On the first row the previous values are 0, which no
				// real year matches, so its header always shows. For rows dated 5 May, 5 May and 4
				// May, the headers are visible, hidden, visible.
				case 15:
				  {
					xDate = cursor.getLong(8);
					Calendar d1 = Calendar.getInstance();
					d1.setTimeInMillis(xDate);
					xYear = d1.get(Calendar.YEAR);
					xMonth = d1.get(Calendar.MONTH);
					xDay = d1.get(Calendar.DAY_OF_MONTH);
					if(cursor.isFirst())
						lastDay = lastMonth = lastYear = 0;
					else
					{
						cursor.moveToPrevious();
						long lastDate = cursor.getLong(8);
						Calendar d2 = Calendar.getInstance();
						d2.setTimeInMillis(lastDate);
						lastYear = d2.get(Calendar.YEAR);
						lastMonth = d2.get(Calendar.MONTH);
						lastDay = d2.get(Calendar.DAY_OF_MONTH);
						cursor.moveToNext();
					}
					boolean t1 = (xYear == lastYear), t2 = (xMonth == lastMonth), t3 = (xDay == lastDay);
					if(t1 & t2 & t3) 
						view.setVisibility(View.GONE); 
					else 
						view.setVisibility(View.VISIBLE);
		    		stop = true;
					break;
				  }
				// Shows the whole day's balance in the default currency, over the window from that
				// day's midnight up to the next midnight.
				case 16:
				   	xDate = cursor.getLong(8);
			    	Calendar t = Calendar.getInstance();
			    	t.setTimeInMillis(xDate);
			    	t.set(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH),0,0,0); //set date
			    	t.set(Calendar.MILLISECOND, 0);					    	
			    	Calendar t2 = Calendar.getInstance();
			    	t2.set(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH),0,0,0); //set date
			    	t2.set(Calendar.MILLISECOND, 0);					    	
			    	t2.add(Calendar.DATE, 1);
		    		long date1 = t.getTimeInMillis();
		    		long date2 = t2.getTimeInMillis();
		    		double totIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(date1, date2, false, stCurrencyDefault);
		    		// The expense query's result is negated, so if it returns -40 against income
		    		// of 100, the line reads "100 - 40 = 60".
		    		double totExpenses = -mDbHelper.getBalanceVisibleMultipleCurrencies(date1, date2, true, stCurrencyDefault);
		    		double tot = totIncome - totExpenses;
					stCurrency = stCurrencyDefault;
					c = Currency.getInstance(stCurrency);
					nf = NumberFormat.getCurrencyInstance();
					nf.setCurrency(c);
					nf.setMaximumFractionDigits(c.getDefaultFractionDigits()); // round
		    		tv.setText(nf.format(totIncome) + " - " + nf.format(totExpenses) + " = " +nf.format(tot));
		    		stop = true;
					break;
				}
				return stop;
			}
	    }  
	    expenses.setViewBinder(new ExpenderBinder());   
		registerForContextMenu(getListView());   
	}  
		
	/**
	 * Asks for confirmation with the current match count, or shows a toast when nothing matches so
	 * no dialog opens.
	 */
	private void callDeleteAll()
	{
		if(ExpCursor.getCount() > 0)
		{
			Intent i = new Intent(this, CustomDialog.class);
			i.putExtra("TITLE", res.getString(R.string.delete));
			i.putExtra("B1", res.getString(R.string.continue_st));
			i.putExtra("B2", res.getString(R.string.cancel));
			String st = String.format(res.getString(R.string.sure_deleting_transactions), ExpCursor.getCount());
			i.putExtra("TEXT", st);
			startActivityForResult(i, SURE_DELETING);
		}
		else
		{
			String stToast = res.getString(R.string.no_transactions_selected);
			Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
			toast.show();
		}			
	}
	
	
	/**
	 * Deletes with the same criteria as the query, so it removes exactly the listed rows, and
	 * reports the count deleteFind returns.
	 */
	private void DeleteAll()
	{
		int tot = mDbHelper.deleteFind(xAccount, xBefore, xAfter,
				xMoreThan, xLessThan, isExpenses, xStatus, xCategory, stComments, stNote);
		String stToast = String.format(res.getString(R.string.transactions_deleted), tot);
		Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
		toast.show();
	}		

	/**
	 * The total is formatted in the currency from getFirstCurrency, not in the list's default
	 * currency from the preferences.
	 */
	private void totTrans()
	{
		String stCurrency = mDbHelper.getFirstCurrency();	
		Currency c = Currency.getInstance(stCurrency);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits()); // round
		double total = mDbHelper.sumFind(xAccount, xBefore, xAfter,
				xMoreThan, xLessThan, isExpenses, xStatus, xCategory, stComments, stNote);
		tvTotal.setText(String.format(res.getString(R.string.num_transactions_found), ExpCursor.getCount(), nf.format(total)));
	}
	
    /**
     * Must run after setContentView, since findViewById needs the inflated layout.
     */
    private void setViews()
    {
    	bOk = (ImageButton) findViewById(R.id.ok);
    	bDelete = (ImageButton) findViewById(R.id.delete);
    	tvTotal = (TextView) findViewById(R.id.num_found);
    	bOk.setOnClickListener(Ok);
    	bDelete.setOnClickListener(DeleteAll);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}
	
	/**
	 * The criteria must be read before fillData, and res must be set before the first bind,
	 * because getRes and the binder use it. The default currency falls back to the database's
	 * first currency when the preference is unset.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        Intent i = getIntent();
        xAccount = i.getLongExtra("X_ACCOUNT", 0);
		xBefore = i.getLongExtra("X_BEFORE", 0);
		xAfter = i.getLongExtra("X_AFTER", 0);
		xMoreThan = i.getDoubleExtra("X_MORE_THAN", 0);
		xLessThan = i.getDoubleExtra("X_LESS_THAN", 0);
		isExpenses = i.getBooleanExtra("IS_EXPENSES", true);
		xStatus  = i.getIntExtra("X_STATUS", 0);
		xCategory = i.getIntExtra("X_CATEGORY", 0);
		stComments = i.getStringExtra("ST_COMMENTS");
		stNote = i.getStringExtra("ST_NOTE");
        setContentView(R.layout.list_found_transactions);
	    setViews();
		res = this.getResources();
		colorPositiveDark = res.getColor(R.color.number_positive_dark);
		colorNegativeDark = res.getColor(R.color.number_negative_dark);
		textSelected = res.getColor(R.color.text_selected);
		textList = res.getColor(R.color.text_list);
		textDimmed = res.getColor(R.color.text_dimmed);
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		stCurrencyDefault = mPrefs.getString("CURRENCY_DEFAULT_LIST", null);
		if(stCurrencyDefault == null)
			stCurrencyDefault = mDbHelper.getFirstCurrency();
	    fillData();
	}

	
}
