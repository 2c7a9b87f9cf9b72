/*
 * Lists the transactions of one project in that project's currency, under a header showing its
 * title, budget and balance. onCreate opens DataDbAdapter, loads the project named by the "ROWID"
 * extra, settles its currency and finds the views; onResume then rebuilds the totals and the list
 * through fillTotals and filldata, so each return from the edit screen refreshes both. A local
 * ViewBinder formats each row's account, amount, category, date and notes, hiding a date that
 * equals the previous row's. newId carries the id of a copied or edited transaction, so that
 * filldata scrolls the list to it; onPause resets it.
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

public class ExpensesProject extends ListActivity {
	
	/**
	 * Opened in onCreate and released with closeAll in onDestroy; fetchDataProject also leaves the
	 * project's fields (PRO_Title, PRO_Budget, PRO_Extra) on it.
	 */
	private DataDbAdapter mDbHelper;
	/**
	 * Replaced on every filldata; the previous cursor is unmanaged and closed first so it is not
	 * leaked.
	 */
	private Cursor ExpCursor;
	
	private Resources res;
	private ImageButton mAddTransaction;
	private TextView tvProject;
	private TextView tvBudget;
	private TextView tvBalance;
	
	private String stTitle;
	private double xBudget;
	
	//currency of the project (the first currency if it doesn't exist).
	private String stCurrencyProject;
	
	/**
	 * id indexes TypeCards.ICONS_ACCOUNTS, so it must be within that array's bounds or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public Drawable getRes( int id ) {
        Drawable x = res.getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
        return x;
    }
	
	/**
	 * The formatter takes the currency's default fraction digits, so for "JPY" (0 digits) an
	 * amount of 1234.5 prints without decimals, while "EUR" keeps two; zero counts as positive and
	 * gets the positive colour.
	 */
	public void fillTotals(){
		
		// I like codify money using NumberFormat than other class
		Currency c = Currency.getInstance(stCurrencyProject);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());

		//Colors for positive and negative numbers
		int colorPositive = res.getColor(R.color.number_positive_dark);
		int colorNegative = res.getColor(R.color.number_negative_dark);
		
		tvProject.setText(stTitle);
		tvBudget.setText(nf.format(xBudget));
		if (xBudget>=0)
			tvBudget.setTextColor(colorPositive);
		else
			tvBudget.setTextColor(colorNegative);
		
		// Computed by the adapter for this project and currency on every call, so it reflects
		// deletions and copies once fillTotals runs again.
		double xBalanceProject = mDbHelper.getBalanceProject(xProjectId,stCurrencyProject);
		tvBalance.setText(nf.format(xBalanceProject));
		if (xBalanceProject>=0)
			tvBalance.setTextColor(colorPositive);
		else
			tvBalance.setTextColor(colorNegative);
	}
	
	public void filldata() {
		
		// Stops the activity's management before closing, so the old cursor is not requeried or
		// closed again later.
		if (ExpCursor != null) {
			stopManagingCursor(ExpCursor);
			ExpCursor.close();
		}
		ExpCursor=null;
		
		ExpCursor = mDbHelper.fetchExpensesByProject(xProjectId,stCurrencyProject);
        startManagingCursor(ExpCursor);
       
        // The binder below matches on the cursor column index these names resolve to, not on the
        // names, so the query's column order and this list must agree.
        String[] from = new String[] {"Account", "Date", "Category", "ExpAmount", "Note" };
        int[] to = new int[] {R.id.l_account,R.id.l_date, R.id.l_category, R.id.l_Ammount, R.id.l_Notes};
        
        // Now create a simple cursor adapter and set it to display
        SimpleCursorAdapter expenses =
            new SimpleCursorAdapter(this, R.layout.row_expenses_project, ExpCursor, from, to);
        setListAdapter(expenses);
        
        // Its fields persist across setViewValue calls; the date fields hold the previous row's
        // date while a row is being bound.
        class ExpenderBinder implements SimpleCursorAdapter.ViewBinder {
			
        	String stAccount;
			String stNote;
			String stCategory;
			String stSubCategory;
			String stComments;
			String stAmmount;
			double xAmmount;
			int xCategory; 
			long xDate;
		    
			long xYear; 
			long lastYear;
			long xMonth; 
			long lastMonth;
			long xDay;
			long lastDay;

			//Colors for positive and negative
			int colorPositive;
			int colorNegative;
			
			ExpenderBinder(){
				colorPositive = res.getColor(R.color.number_positive_dark);
				colorNegative = res.getColor(R.color.number_negative_dark);
			}
			
           public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
              
        	// The account cell also reads columns 1, 3 and 16 of the same row; a non-null bank
        	// name is added on a second line after a bullet.
        	if (columnIndex == 5){
        		
        		boolean state = true;
        		
        		stAccount = cursor.getString(1);
        		String stBankName = cursor.getString(3);
        		int xIdIcon = cursor.getInt(16);
        		
        			if (stBankName != null)
        				stAccount = stAccount + "\n"+'\u2022'+stBankName;

        			((TextView) view).setText(stAccount);
        			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(getRes(xIdIcon),null,null,null);
        			return state;
        	}
        	else if (columnIndex == 6){
        		//get the currency which we shall set
				Currency c = Currency.getInstance(stCurrencyProject);
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				nf.setCurrency(c);
				nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
				
				xAmmount = cursor.getDouble(6);
				stAmmount = nf.format(xAmmount);
        		
        		boolean state = true; // true if view was modified or false if is currently
        		
        		((TextView) view).setText(stAmmount);
        		if (xAmmount >= 0.0)
        			((TextView) view).setTextColor(colorPositive);
        		else
        			((TextView) view).setTextColor(colorNegative);
        		
        		return state;
        	}
        	else if (columnIndex == 7){
        		
        		boolean state = true; // true if view was modified or false if is currently
        		
        		// Category 0 shows "--"; a nonzero category whose name column is null shows the
        		// deleted-category text instead.
        		xCategory = cursor.getInt(7);
        		if (xCategory == 0)
        		{
        			((TextView) view).setText("--\n");
        		}
        		else{
        			stCategory = cursor.getString(12);
        			stSubCategory = cursor.getString(13); 
        			if ( stCategory != null ){ 
        				((TextView) view).setText(stCategory+":\n" + '\u2022' + " " + stSubCategory+" ");
        			}
        			else {
        				((TextView) view).setText(res.getString(R.string.category_deleted));
        			}
        		}
        		return state;
        	}
        	else if(columnIndex == 8){
        		
        		// The date becomes a group header: it is hidden when it falls on the same day as
        		// the previous row, e.g. two rows from the same day show the date only on the
        		// first.
        		xDate = cursor.getLong(8);
        		
        		Calendar d = Calendar.getInstance();
        		d.setTimeInMillis(xDate);
        		
        		xYear = d.get(Calendar.YEAR);
        		xMonth = d.get(Calendar.MONTH);
        		xDay = d.get(Calendar.DAY_OF_MONTH);
        		
        		
        		// The first row sets the previous date to 0, so its date always shows.
        		if ( cursor.isFirst() ){
        			lastYear = 0;
        			lastMonth = 0;
        			lastDay = 0;
        		}
        		else{
        			//we are going to move back to compare the dates
        			cursor.moveToPrevious();
        			long lastDate = cursor.getLong(8); 
            		Calendar d2 = Calendar.getInstance();
            		d2.setTimeInMillis(lastDate);
            		lastYear = d2.get(Calendar.YEAR);
        			lastMonth = d2.get(Calendar.MONTH);
        			lastDay = d2.get(Calendar.DAY_OF_MONTH);
        			cursor.moveToNext();
        		}
        		
        		if (((xYear == lastYear ) & ( xMonth == lastMonth ))&(xDay == lastDay) ){
        			((TextView) view).setText("true");
        			((TextView) view).setVisibility(View.GONE);
        		}
        		else {
        			((TextView) view).setText( ( String ) DateFormat.format(res.getString(R.string.mmm_d), d ) );
        			((TextView) view).setVisibility(View.VISIBLE);
        			// Overwritten on the next call anyway, since each call recomputes the previous
        			// date from the row above.
        			lastYear = xYear;
        			lastMonth = xMonth;
        			lastDay = xDay;
        		}
        		return true;
        	}
        	else if (columnIndex == 10){
        		if (showNotes){
        			stNote = cursor.getString(10);
        			stComments = cursor.getString(11);
        		
        			String st="";
        		
        			// Notes and comments are joined with a newline only when both are present,
        			// e.g. note "a" and comment "b" give "Notes: a\nComments: b"; an empty result
        			// hides the view.
        			if ( (stNote != null) && (stNote.length() > 0) )
        				st += res.getString(R.string.notes) + ": " + stNote;
        			
        			if ( (stComments != null) && (stComments.length() > 0) )
        			{
        				if (st.length() > 0)
        					st += "\n" + res.getString(R.string.comments) + ": " + stComments;
        				else
        					st += res.getString(R.string.comments) + ": " + stComments;
        			}
        			((TextView) view).setText(st);
        			if (st.length()>0)
        				((TextView) view).setVisibility(View.VISIBLE);
        			else 
        				((TextView) view).setVisibility(View.GONE);
        		}
        		else
        		{
        			((TextView) view).setVisibility(View.GONE);
        		}
        		return true;
        	}
           // Returning false lets SimpleCursorAdapter bind any other column with its default text
           // handling.
           return false;
           }
       }
        
        expenses.setViewBinder(new ExpenderBinder());
        registerForContextMenu(getListView());
        ListView l = getListView();
        
        // Column 4 is compared to newId; the loop walks until it matches or runs off the end, e.g.
        // newId 42 at position 3 selects row 3, while no match leaves the cursor after the last
        // row and nothing selected.
        if (ExpCursor.moveToFirst()){
    		//look for the row of newId (it may not be in the list)
    		if (newId>0){
    			while(ExpCursor.getLong(4)!=newId)
    				if (!ExpCursor.moveToNext())
    					break;
    		}
    		//It ensures that the cursor is not already at the end
    		//(it may happen if "while" haven't find the "newId" value in the list)
    		if (!ExpCursor.isAfterLast())
    			if (newId==ExpCursor.getLong(4))
    				l.setSelection(ExpCursor.getPosition());
    	}
        
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // id is the row id supplied by the cursor adapter; TYPE starts as TRANSACTION and is
        // overwritten with TRANSFER when getTypeTransaction returns a value above 0.
        super.onListItemClick(l, v, position, id);
        
       Intent i = new Intent(this, AddTransaction.class);
       i.putExtra("ROWID", id);
       
       i.putExtra("ACCOUNT", 0);
       i.putExtra("TYPE", Expenses.TRANSACTION);
       if (mDbHelper.getTypeTransaction(id)>0) i.putExtra("TYPE", Expenses.TRANSFER);
       
       startActivityForResult(i, 0);
        
    }
	
	private final int MENU_DELETE = 1;
	private final int MENU_COPY = 2;
	private final int MENU_COPY_OPEN = 3;
	
	//This id is for go to the screen to add/edit an TRANSACTION
	private final int EDIT_TRANSACTION = 1;
	
	/**
	 * Set from the "ROWID" extra in onCreate and passed to every project query and to new
	 * transactions.
	 */
	private long xProjectId = 0;
	
	private View.OnClickListener AddTransaction = new View.OnClickListener() {
        public void onClick(View v) {
            addTrans(0);
        }
    };
    
    /**
     * ROWID 0 asks the edit screen for a new transaction, and PROJECT_ID places it in this
     * project.
     */
    public void addTrans(int xType){
    	
    	 //Open the Screen to add a Transaction
        Intent i = new Intent(this, AddTransaction.class);
        
        //0 a distinct value means than we add a new Transaction
        i.putExtra("ROWID",0);
        
        i.putExtra("TYPE", xType);
        i.putExtra("PROJECT_ID", xProjectId);
        startActivityForResult(i, 0);
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_transaction));
        menu.add(0, MENU_COPY, 0,res.getString(R.string.duplicate_transaction));
        menu.add(0, MENU_COPY_OPEN, 0,res.getString(R.string.duplicate_and_open));
    }
	
	/**
	 * Set by a copy or by onActivityResult; since onActivityResult runs before onResume, the
	 * filldata in onResume can select the returned row.
	 */
	private long newId = 0;
	private boolean selectTransaction=true;
	private boolean showNotes=true;
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
        // requery refreshes the adapter's existing cursor instead of rebuilding the list, then the
        // totals are recomputed.
        case MENU_DELETE:
        	mDbHelper.deleteTransaction(info.id);
    		ExpCursor.requery();
    		fillTotals();
            return true;
        // newId is set before filldata so the rebuilt list scrolls to the copy; the toast always
        // reports one added transaction.
        case MENU_COPY:
        	long copyId = mDbHelper.copyTransaction(info.id);
        	newId = copyId;
        	fillTotals();
        	filldata();
        	int xAmmount = 1;
			String stMsg = res.getString(R.string.transactions_added) + ": " + xAmmount;
			Toast toast = Toast.makeText(getApplicationContext(), stMsg, Toast.LENGTH_LONG);
			toast.show();
    		
        	return true;
        // Opens the copy for editing; the list and totals refresh in onResume when that screen
        // returns.
        case MENU_COPY_OPEN:
        	long copyId2 = mDbHelper.copyTransaction(info.id);
        	Intent i = new Intent(this, AddTransaction.class);
            i.putExtra("ROWID", copyId2);
            startActivityForResult(i, 1);
            
        	return true;
        }
        return super.onContextItemSelected(item);
    }
	
    public void onResume(){
    	super.onResume();
    	fillTotals();
    	filldata();
    	//we show the Add Transaction Button
    	mAddTransaction.setVisibility(View.VISIBLE);
    	
    	SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	selectTransaction = def.getBoolean("SELECT_TRANSACTION", true);
    	showNotes = def.getBoolean("SHOW_NOTES", true);
    }
    
    /**
     * Clears the selection target so a later resume does not jump back to an old row.
     */
    protected void onPause(){
    	super.onPause();
    	newId=0;
    }
	
	@Override
    public void onDestroy(){
    	super.onDestroy();
		mDbHelper.closeAll();
		
	}
	
	/**
	 * On any non-cancelled result the returned intent must carry a "ROWID" long; it becomes the
	 * row to select only when the preference allows it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_CANCELED){
			if (selectTransaction)
				newId = intent.getExtras().getLong("ROWID");
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 
		 mDbHelper = new DataDbAdapter(this);
	     mDbHelper.open();
	     res = getResources();
	     
	     Bundle extras = getIntent().getExtras();
	     // getLong returns 0 when "ROWID" is missing; the boxed value is unboxed into xProjectId.
	     Long xId = extras.getLong("ROWID");
	     
	     xProjectId=xId;
	     
	     mDbHelper.fetchDataProject(xId);
	     
	     stTitle=mDbHelper.PRO_Title;
	     xBudget=mDbHelper.PRO_Budget;
	     
	     stCurrencyProject=mDbHelper.PRO_Extra;
	 	 // Falls back to the first stored currency when the project's own currency code is not
	 	 // known to the database.
	 	 if (!mDbHelper.existCurrency(stCurrencyProject)){
	 		stCurrencyProject=mDbHelper.getFirstCurrency();
	 	 }
	 	 // The project sums join T16 on the currency pair, so the same-currency pair (rate 1) is stored here too.
	 	 new CurrencyConverter(stCurrencyProject, stCurrencyProject, mDbHelper).getExchangeRateNow();
		     
	     // The layout is set only after the database reads; the views are found afterwards, and
	     // fillTotals in onResume needs them.
	     setContentView(R.layout.list_expenses_project);
	     mAddTransaction = (ImageButton)findViewById(R.id.b_add_transaction);
	     
	     tvProject = (TextView)findViewById(R.id.label_project);
	     tvBalance = (TextView)findViewById(R.id.label_balance);
	     tvBudget = (TextView)findViewById(R.id.label_budget);
	     
	     mAddTransaction.setOnClickListener(AddTransaction);
		
	}
}
