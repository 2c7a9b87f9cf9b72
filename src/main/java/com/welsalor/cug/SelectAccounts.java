/*
 * Lists accounts and sub-accounts with a check image on each row, and lets the user flip each
 * row's Visible flag in the database or set all rows at once. onCreate opens the database helper,
 * reads the optional ONLY_ACCOUNTS extra, wires the buttons and calls filldata. filldata replaces
 * the cursor and binds a SimpleCursorAdapter through a local ViewBinder. A row click writes the
 * flipped flag and requeries the shared cursor, so the binder redraws the check image from column
 * 8, and onDestroy closes the helper.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SelectAccounts extends ListActivity{
	
	private DataDbAdapter mDbHelper;
	
	private Cursor mCursor;
	
	/**
	 * Set from the ONLY_ACCOUNTS extra. It picks the query in filldata and decides which update
	 * call a row click makes.
	 */
	private boolean onlyAccounts = false;
	
	private ImageButton bOk, bSellect, bUnsellect;
	
	
	private OnClickListener ok= new OnClickListener(){
		public void onClick(View v) {
			finish();
			}
	};
	
	/**
	 * Passes 1 to the bulk visibility update, then rebuilds the list with a fresh cursor instead
	 * of requerying the old one.
	 */
	private OnClickListener sellectAll= new OnClickListener(){
		public void onClick(View v) {
			
			mDbHelper.updateAccountVisible(1);
			filldata();
			}
	};
	
	private OnClickListener unsellectAll= new OnClickListener(){
		public void onClick(View v) {
			mDbHelper.updateAccountVisible(0);
			filldata();
			}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Column 8 holds the row's current Visible flag, and the click writes its opposite. 0
		// becomes 1, and any non-zero value becomes 0.
		mCursor.moveToPosition(position);
		int idStatus = mCursor.getInt(8);
		if (idStatus == 0){
			// With onlyAccounts set, the helper's account-and-sub update variant is called instead
			// of the single-row one.
			if (onlyAccounts){
				mDbHelper.updateAccountAndSubVisible(id,1);
			}
			else{
				mDbHelper.updateAccountVisible(id, 1);
			}
		}
		else{
			if (onlyAccounts){
				mDbHelper.updateAccountAndSubVisible(id,0);
			}
			else{
				mDbHelper.updateAccountVisible(id, 0);
			}
			
		}
		// The requery refreshes the rows in place, so the binder redraws the check image without
		// building a new adapter.
		mCursor.requery();
	}
	
	//************************************************************
	public Drawable getRes(int id) {
		// The id is an index into TypeCards.ICONS_ACCOUNTS, so it must lie within that array's
		// bounds.
		Drawable x = this.getResources().getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
		return x;
		}
	
	//*********************************************************
	public void filldata(){
	
    	 
    	// The old cursor is removed from activity management before it is closed, so the activity
    	// does not later try to requery or close it.
    	if (mCursor != null) {
    		stopManagingCursor(mCursor);
    		mCursor.close();
    	}
    	mCursor = null;
    	mCursor = mDbHelper.fetchAccountsAll(onlyAccounts);
    	startManagingCursor(mCursor);
    	
    	// The case labels 0, 2 and 8 in the binder assume these three columns sit at those
    	// positions in the query result.
    	String[] from = new String[] { "_id", "TitleAccount", "Visible" };
		int[] to = new int[] { R.id.icon, R.id.group, R.id.check_box };
		
		SimpleCursorAdapter accounts = 
	        new SimpleCursorAdapter(this, R.layout.row_select_categories, mCursor, from, to);
		setListAdapter(accounts);
		
// ********************Adapter
		
		
		class AccountsBinder implements SimpleCursorAdapter.ViewBinder {

	        /**
	         * Fixed column positions in the fetchAccountsAll result. Any change to the query's
	         * column order must be mirrored here.
	         */
	        final int col_idRow = 0, col_Title = 2, col_idSub = 3, col_SubTitle = 4, col_IconAcc=5, col_Currency=7, 
	        col_Selection = 8;

	    @Override
	    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    	long xRow = cursor.getLong(col_idRow);
	    	int xidSub = cursor.getInt(col_idSub);
	    	
	    	
	        switch(columnIndex) {
	            

	        case col_idRow:
	        	TextView tv = (TextView)view;
	    		// A row whose sub id equals its own id is drawn as a main account with an icon and
	    		// its currency. Other rows are sub-accounts. Example: row 5 with sub 5 shows "Cash
	    		// (EUR)", while row 9 with sub 5 shows only its sub title.
	    		if (xidSub == xRow){
	    			int xType = cursor.getInt(col_IconAcc);
	    			tv.setBackgroundDrawable(getRes(xType)); 
	    			tv.setVisibility(View.VISIBLE);
	    		}
	    		else{
	    			// INVISIBLE still reserves the icon's space, unlike GONE.
	    			tv.setVisibility(View.INVISIBLE);
	    		}

	            return true;
	        
	        case col_Title:
	        	String stTitle;
		    	   	
	        	tv = (TextView)view;
	    		if (xidSub == xRow){
	    			stTitle = cursor.getString(col_Title);
	    			String stCurrency = cursor.getString(col_Currency);
	    			tv.setText(stTitle + " (" + stCurrency +")");        
	            }
		    	else{
		    		stTitle = cursor.getString(col_SubTitle);
		    		tv.setText(stTitle);
		    	}
	    		
	    		return true;
	        
	        case col_Selection:
	        	ImageView iv = (ImageView)view;
	           
	            	int xVisible = cursor.getInt(col_Selection);
	            	if (xVisible == 0){
	            		iv.setImageResource(R.drawable.check_off);
	            	}
	            	else{
	            		iv.setImageResource(R.drawable.check_on);
	            	}
	            
	            return true;
	        }
	        // Returning false lets SimpleCursorAdapter apply its default binding to any other
	        // column.
	        return false;
	    }
}
		accounts.setViewBinder(new AccountsBinder());
		
// ********************End Adapter		
		
		registerForContextMenu(getListView());
    }
	
	//**************************************************

	
	public void setViews(){
		
		// These ids must exist in list_accounts_select, which onCreate sets as the content view
		// before calling this.
		bOk=(ImageButton) findViewById(R.id.ok);
		bSellect=(ImageButton) findViewById(R.id.select_all);
		bUnsellect=(ImageButton) findViewById(R.id.unselect_all);
		
		
		bOk.setOnClickListener(ok);
		bSellect.setOnClickListener(sellectAll);
		bUnsellect.setOnClickListener(unsellectAll);
		
	}
	
	//*****************************************************
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
		mDbHelper.closeAll();
	}

	//*****************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.list_accounts_select);
		
		mDbHelper = new DataDbAdapter(this);	
		mDbHelper.open();
		
		if(getIntent().hasExtra("ONLY_ACCOUNTS")) {
		   onlyAccounts = getIntent().getExtras().getBoolean("ONLY_ACCOUNTS",false);		 
	    }
		
		
		setViews();
		
		filldata();
	
	}

}
