/*
 * Shows nine counters read from default SharedPreferences: the added, deleted and changed totals
 * for accounts, categories and transactions. Each counter shows 0 when its key is absent. Showing
 * them clears the NEW_SYNC_INFO flag, and onDestroy clears it again, so the flag is off once this
 * screen has been displayed. The only control is an OK button that finishes the activity.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class SyncInfo extends Activity {

	Resources res;
	ImageButton bOk;
	TextView vAccAdd;
	TextView vAccDel;
	TextView vAccChg;
	TextView vCatAdd;
	TextView vCatDel;
	TextView vCatChg;
	TextView vTraAdd;
	TextView vTraDel;
	TextView vTraChg;
	

	private OnClickListener callOk = new View.OnClickListener() {
		public void onClick(View v) {
			SyncInfo.this.finish();		
		}
	};

	private void fillViews() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int totNewCat = settings.getInt("TOT_NEW_CAT", 0);
		int totDelCat = settings.getInt("TOT_DEL_CAT", 0);
		int totChgCat = settings.getInt("TOT_CHG_CAT", 0);		
		int totNewAcc = settings.getInt("TOT_NEW_ACC", 0);
		int totDelAcc = settings.getInt("TOT_DEL_ACC", 0);
		int totChgAcc = settings.getInt("TOT_CHG_ACC", 0);		
		int totNewExp = settings.getInt("TOT_NEW_EXP", 0);
		int totDelExp = settings.getInt("TOT_DEL_EXP", 0);
		int totChgExp = settings.getInt("TOT_CHG_EXP", 0);		

		// Concatenating with "" selects the text overload, because setText with a bare int would
		// be treated as a string resource id.
		vAccAdd.setText(totNewAcc + "");
		vAccDel.setText(totDelAcc + "");
		vAccChg.setText(totChgAcc + "");
		vCatAdd.setText(totNewCat + "");
		vCatDel.setText(totDelCat + "");
		vCatChg.setText(totChgCat + "");
		vTraAdd.setText(totNewExp + "");
		vTraDel.setText(totDelExp + "");
		vTraChg.setText(totChgExp + "");
		
		// commit writes synchronously, so the cleared flag is stored before this method returns.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("NEW_SYNC_INFO", false);
		editor.commit();
	}
	
	@Override
	public void onDestroy() {
		// Writes the same false value that fillViews wrote, and does so before the superclass
		// teardown.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("NEW_SYNC_INFO", false);
		editor.commit();
		super.onDestroy();
	}	
	

	private void setViews() {
		vAccAdd = (TextView) findViewById(R.id.accounts_added);
		vAccDel = (TextView) findViewById(R.id.accoutns_deleted);
		vAccChg = (TextView) findViewById(R.id.accounts_changed);
		vCatAdd = (TextView) findViewById(R.id.categories_added);
		vCatDel = (TextView) findViewById(R.id.categories_deleted);
		vCatChg = (TextView) findViewById(R.id.categories_changed);
		vTraAdd = (TextView) findViewById(R.id.transactions_added);
		vTraDel = (TextView) findViewById(R.id.transactions_deleted);
		vTraChg = (TextView) findViewById(R.id.transactions_changed);
		bOk = (ImageButton) findViewById(R.id.ok);
		bOk.setOnClickListener(callOk);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.sync_info);
		res = getResources();
		
		// setViews must run first, since fillViews writes to the views it looks up.
		setViews();
		fillViews();
	}
}
