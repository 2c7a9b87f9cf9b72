/*
 * Shows a list of accounts for the user to pick one. On creation it reads a list mode from the
 * launching intent and two flags from preferences, opens the database adapter, and fills the list
 * from one of three account queries. A custom binder draws each row: main accounts get an icon and
 * a live balance, sub-accounts are indented, and credit available shows only for certain credit
 * rows. Tapping a row returns its id to the caller and closes the screen. The adapter opened in
 * onCreate stays open until onDestroy closes it.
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
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class AccountsMenu extends ListActivity {

	private Cursor mCursor;
	private DataDbAdapter mDbHelper;
	/**
	 * List mode: 0 fetches all accounts, 1 fetches accounts only, and 2 fetches the accounts whose
	 * types are in a resource array; any other value leaves the cursor null.
	 */
	private Integer bAll;
	private boolean onlyCleared=true;
	private boolean noPendingDeposits = false;
	
	private int colorPositiveDark;
	private int colorNegativeDark;
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Bundle bundle = new Bundle();
		// The row id from the cursor's _id column is narrowed to int and returned under the key
		// "ID".
		bundle.putInt("ID", (int)id);			
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);		
		
		setResult(RESULT_OK, mIntent);
	   	finish();		// Finish the activity
	}
	
    public Drawable getRes(int id) {    	   	
    	Drawable x;
    	// The id indexes TypeCards.ICONS_ACCOUNTS, so a stored icon number outside that array
    	// throws ArrayIndexOutOfBoundsException.
    	x=this.getResources().getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
        return x;		
	}
        
    
	public void filldata() {
		
		// Cleared first so that an unknown mode gives a null cursor and never a stale one.
		mCursor = null; 
		
		// Get all of the rows from the database and create the item list
		switch (bAll) {
		case 0:
			mCursor = 	mDbHelper.fetchAccountsAll(false);
			break;
		case 1:
			mCursor = mDbHelper.fetchAccountsOnly();
			break;
		case 2:
			int[] typeAcc = getResources().getIntArray(R.array.account_asset_liability);
			mCursor = mDbHelper.fetchAllDebitAccount(typeAcc);				
			break;
			
		default:
			break;
		}
		
        
        startManagingCursor(mCursor);

        // The entries of from and to pair up by position; the binder below takes over any bound
        // column whose cursor index it handles.
        String[] from = new String[] { 	"TitleAccount", 
        								"TotOutPending",
        								"Currency",
        								"_id"};

		int[] to = new int[] { 	R.id.account, 
				               	R.id.balance,
        						R.id.credit,
				               	R.id.credit_reng };
		
       // Now create an array adapter and set it to display using our row
        SimpleCursorAdapter accounts =
            new SimpleCursorAdapter(this, R.layout.row_accounts_list, mCursor, from, to);        		

        setListAdapter(accounts);

						
		// Reads columns by fixed position, so the cursor from each query must place its columns at
		// these indexes.
		class AccountBinder implements SimpleCursorAdapter.ViewBinder{
        	final int col_idRow=0;
        	final int col_Type=1;
        	final int col_Title=2;
        	final int col_SubTitle=4;
        	final int col_idSub=3;
        	final int col_idIcon=5;
        	final int col_Currency=7;
        	final int col_MaxCredit=9;

				public boolean setViewValue(View view, Cursor cursor, int columnIndex){
					boolean bIsAccount=false;					
					int xidSub=cursor.getInt(col_idSub);
					long xRow=cursor.getLong(col_idRow);
					// A row is a main account when its sub-account id equals its own id
					bIsAccount =(xidSub==xRow);
					boolean handled=false;
					// Switches on the cursor index of the column being bound; any other index
					// returns false and falls back to the adapter's default text binding.
					switch(columnIndex){
						case 0:						
							View v=view;																	
							int xType=cursor.getInt(col_Type);
							double xCredit=cursor.getDouble(col_MaxCredit);
							// The view is shown only for a main account of type 3 with a nonzero
							// limit; a limit of 0 hides it.
							if (bIsAccount && (xType==3) && xCredit!=0) 
								v.setVisibility(View.VISIBLE);						
							else
								v.setVisibility(View.GONE);
							handled=true;
							break;
						case 2:						
							TextView tv = (TextView) view;	
							String stTitle;
							if (bIsAccount){							
								int xIcon=cursor.getInt(col_idIcon);
								stTitle=cursor.getString(col_Title);
								tv.setText(stTitle);
								tv.setCompoundDrawablesWithIntrinsicBounds(getRes(xIcon), null,null, null); 								
							}
							else{								
								stTitle=cursor.getString(col_SubTitle);
								String st="    \u2022 " + stTitle;
								// List rows are recycled, so a sub-account row must clear the icon
								// a reused view may still carry from a main account.
								tv.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null); 
								tv.setText(st);								
							}								
							handled=true;
							break;
						case 5:												
							tv = (TextView) view;								
							

							String stCurrency=cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
							// Currency.getInstance throws IllegalArgumentException if the stored
							// code is not a valid ISO 4217 code.
							Currency c = Currency.getInstance(stCurrency);
							NumberFormat nf = NumberFormat.getCurrencyInstance();														
							nf.setCurrency(c);
							// Digits follow the currency, for example 2 for USD and 0 for JPY.
							nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
							if (bIsAccount){								
								double TotAcc=0;
								// The balance is queried from the database each time the row is
								// bound, so scrolling runs one query per main-account row.
								TotAcc=mDbHelper.getBalanceTotal(xRow, onlyCleared);									
								tv.setText(nf.format(TotAcc));
								if (TotAcc >=0)            			
			        				tv.setTextColor(colorPositiveDark);
			        			else
			        				tv.setTextColor(colorNegativeDark);
								tv.setVisibility(View.VISIBLE);
							}
							else{
								tv.setVisibility(View.GONE);
							}
							
							handled=true;
							break;
						case 7:
							tv = (TextView) view;
							xType=cursor.getInt(col_Type);	
							xCredit=cursor.getDouble(col_MaxCredit);
							if (bIsAccount && (xType==3) && xCredit!=0) {
								stCurrency=cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
								c = Currency.getInstance(stCurrency);
								nf = NumberFormat.getCurrencyInstance();														
								nf.setCurrency(c);
								nf.setMaximumFractionDigits(c.getDefaultFractionDigits());			
								
								double BalanceTotal =0;
								// Uses the second preference flag. Both flags are read from the
								// same key in onCreate, so this gives the same total as the
								// balance column.
								BalanceTotal = mDbHelper.getBalanceTotal(xRow,noPendingDeposits);
								// Unused credit is the limit plus the signed balance: a limit of
								// 1000 and a balance of -250 give 750.
								double creditAvailable = xCredit + BalanceTotal;
								
								tv.setText(nf.format(creditAvailable));
				        						        								
								tv.setVisibility(View.VISIBLE);
							}
							else							
								tv.setVisibility(View.GONE);
							handled=true;
							break;
					}
					
					return handled;
				}
			}
			accounts.setViewBinder(new AccountBinder());
	        
	        registerForContextMenu(getListView());    		
    }
    
    @Override
    public void onDestroy() {
     super.onDestroy();
     // The cursor is released before the adapter closes the database.
     stopManagingCursor(mCursor);
     mDbHelper.closeAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res=this.getResources();
        
    	// Window features must be requested before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.list_accounts_menu);
        
        bAll = 0;
        
		Bundle extras = getIntent().getExtras();
		if (extras == null){
			bAll =0;
		}
		else{	
			// getInt returns 0 when the key is absent, which selects the all-accounts mode.
			bAll =extras.getInt("NOT_ALL");
		}	
		

        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();		
        colorPositiveDark = res.getColor(R.color.number_positive_dark);
        colorNegativeDark = res.getColor(R.color.number_negative_dark);
        
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
        this.onlyCleared = sp.getBoolean("NO_PENDING_DEPOSITS",false);
		this.noPendingDeposits = sp.getBoolean("NO_PENDING_DEPOSITS",false);
		
        // Runs last, because filldata needs the open adapter, the colors and both flags set above.
        filldata();
    }
   

}
