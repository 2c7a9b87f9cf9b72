/*
 * Lets the user pick an account as a whole, the account split by sub-account, or one named
 * sub-account, and returns that choice to the caller. onCreate loads the account's title through
 * the helper and initList builds one map per row from the helper's sub-account names. filldata
 * shows the maps through a SimpleAdapter, and a click sends back ID_ACCOUNT and BY_SUB and
 * finishes.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSubAccounts extends ListActivity{
	private DataDbAdapter mDbHelper;
	Resources res;
	
	private long idAccount;
	private String titleAccount = "";
	
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	List<String> listSubs = new ArrayList<String>();
	
	//****************************************
	
	private void addItem(String st) { 
	Map<String, String> map = new HashMap<String, String>(); 
	map.put("TITLE", st);
	list.add(map); 
	}
	
	private void initList(){
		
		listSubs = mDbHelper.getlistSubAccounts(idAccount);
		
		addItem(titleAccount + " " +
				res.getString(R.string.all_accounts));
		
		addItem(titleAccount + " -- ");
		
		// The loop starts at index 1, so the first name in listSubs gets no row. Row 2 and later
		// map to listSubs index position-1. Example: row 2 shows and selects listSubs.get(1).
		for(int i=1; i<listSubs.size(); i++){
			addItem(titleAccount + ": " + listSubs.get(i));
		}
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
			boolean bySub = false;
			// Position 0 keeps the original id with BY_SUB false. Position 1 keeps it with BY_SUB
			// true. Later rows look up the chosen sub-account's own id.
			if (position == 1){
				bySub = true;
			}
			
			if (position > 1){
				bySub = true;
				idAccount = mDbHelper.fetchAccountId(titleAccount, listSubs.get(position-1));
				}
			
			Bundle bundle = new Bundle();
			bundle.putLong("ID_ACCOUNT", idAccount);
			bundle.putBoolean("BY_SUB", bySub);
		
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			finish();
	}	
	//*********************************************************
	public void filldata(){
	
		String[] from = new String[] { "TITLE" };
		int[] to = new int[] { R.id.title };
		
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.row_select_subaccounts, from, to);
		setListAdapter(adapter);
		
	
		registerForContextMenu(getListView());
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
		
		mDbHelper = new DataDbAdapter(this);	
		mDbHelper.open();
		setContentView(R.layout.list_periods);
		
		res=this.getResources();
		
		idAccount = getIntent().getExtras().getLong("ID_ACCOUNT", 0);
		mDbHelper.fetchInfoAccount(idAccount);
		// ACC_Title is read only after fetchInfoAccount has run, so the call above must come
		// first.
		titleAccount = mDbHelper.ACC_Title;
		
		initList();
		filldata();
	
	}
	
}
