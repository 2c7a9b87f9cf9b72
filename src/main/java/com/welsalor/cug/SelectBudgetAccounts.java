/*
 * Shows every row from the account query with a checkbox that records whether the account belongs
 * to the budget whose id arrives in the ROWID extra. filldata binds a SimpleCursorAdapter through
 * a local ViewBinder. The binder stores each row's id and its current membership on the checkbox
 * as tags. The shared click listener reads those tags, adds or removes the budget link, and
 * requeries the cursor. Tapping the row itself instead returns its id to the caller and finishes.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SelectBudgetAccounts extends ListActivity{
	private DataDbAdapter mDbHelper;
	private Cursor mCursor;
	private Resources res;
	private long budgetId;

	
	
private OnClickListener updateSelectedAccounts = new OnClickListener(){		
		          
			public void onClick(View v) {
				
				Button b = (Button)v;				
				try{					
					// Status 0 means the account was not in the budget when the row was bound, so
					// the click adds it. Any other value removes it.
					int idStatus = (Integer) b.getTag(R.id.id_Status);
					long idRow = (Long) b.getTag(R.id.id_Row);
					
					if (idStatus == 0){						
						mDbHelper.addBudgetAcc(budgetId,idRow);				
					}					
					else{						
						mDbHelper.deleteBudgetAcc(budgetId,idRow);																					
					}
					
					
					// The requery re-runs the binder, so the tags and check state pick up the
					// change just written.
					mCursor.requery();
				}
				catch(NumberFormatException nfe){
					
				}			
			}			
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
			
		Bundle bundle = new Bundle();
		// The caller receives the clicked row's _id under the key ID, narrowed to an int.
		bundle.putInt("ID", (int)id);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	
	}

//************************************************************
	public Drawable getRes(int id) {
		// res is set in onCreate before filldata runs, so it is ready when the binder calls this.
		Drawable x = res.getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
		return x;
		}

//*********************************************************
	public void filldata(){
	
	
	mCursor = null;
	// Passes false, the same flag that SelectAccounts uses when no ONLY_ACCOUNTS extra is given.
	mCursor = mDbHelper.fetchAccountsAll(false);
	startManagingCursor(mCursor);
	
	String[] from = new String[] { "_id", "TitleAccount", "Visible" };
	int[] to = new int[] { R.id.white_bar, R.id.title_account, R.id.checkbox };
	
	SimpleCursorAdapter accounts = 
	new SimpleCursorAdapter(this, R.layout.row_accounts_select, mCursor, from, to);
	setListAdapter(accounts);

// ********************Adapter
	

class AccountsBinder implements SimpleCursorAdapter.ViewBinder {
	
	final int col_idRow = 0, col_Title = 2, col_idSub = 3, col_SubTitle = 4, col_idIconAcc=5, col_Currency=7, 
	col_Selection = 8;

@Override
public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	long xRow = cursor.getLong(col_idRow);
	int xidSub = cursor.getInt(col_idSub);
	String stTitle,stCurrency;
	int xIcon;
	
	
	switch(columnIndex) {
			

	case col_idRow:
		TextView tv = (TextView)view;
		// Only main-account rows, whose sub id equals their own id, show the bar. GONE removes it
		// from sub-account rows entirely.
		if (xidSub == xRow){
			tv.setVisibility(View.VISIBLE);				
		}
		else{
			tv.setVisibility(View.GONE);
		}

		return true;
	
	case col_Title:
		
		tv = (TextView)view;	    		
		xIcon = cursor.getInt(col_idIconAcc);  			
		
		if (xidSub == xRow){
			stTitle = cursor.getString(col_Title);
			stCurrency = cursor.getString(col_Currency);
			tv.setText(stTitle + " (" + stCurrency +")");
			tv.setCompoundDrawablesWithIntrinsicBounds(getRes(xIcon), null, null, null);
			
	    }
    	else{
    		stTitle = cursor.getString(col_SubTitle);
    		// Sub-accounts get a bullet and an indent but no icon. The drawable is cleared
    		// explicitly because a reused row view may still carry a main account's icon.
    		String st ="    \u2022 " + stTitle;
    		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    		tv.setText(st);
    	}
		
		return true;
    
    case col_Selection:
    	// Membership is read from the database, not from the Visible column, so the check shows
    	// the budget link. Example: true gives tag 1, so the next click deletes the link.
    	boolean status = mDbHelper.isAccountBudget(budgetId, xRow);
    	int st = 0;
    	if (status) st = 1;

    	CheckBox box = (CheckBox)view;
		box.setTag(R.id.id_Row, xRow);
		box.setTag(R.id.id_Status, st);
		// Tags and the listener are set on every bind because list rows reuse views for different
		// accounts.
		box.setOnClickListener(updateSelectedAccounts);
    	
    	box.setChecked(mDbHelper.isAccountBudget(budgetId, xRow));
    	return true;
       
    }
    return false;
}
}
accounts.setViewBinder(new AccountsBinder());

// ********************End Adapter		

registerForContextMenu(getListView());
}

//**************************************************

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
		
		
		res=this.getResources();
		this.setTitle(res.getString(R.string.budget));
		
		mDbHelper = new DataDbAdapter(this);	
		mDbHelper.open();
		// getExtras is used without a check, so the starting intent must carry ROWID.
		budgetId = getIntent().getExtras().getLong("ROWID");
		filldata();
	
	}
}
