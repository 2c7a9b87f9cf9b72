/*
 * Lets the user pick a saved note or comment text from the database and return it, or, in a
 * settings mode, choose which entries are shown. The TYPE extra selects notes or comments. The
 * account and category ids, plus saved preferences for sort order and filters, feed the
 * DataDbAdapter query in filldata, which reruns whenever the order, mode or show flags change.
 * Tapping a row either returns its text through saveState or, in settings mode, flips that entry's
 * show flag. Settings mode also swaps the toolbar buttons and shows filter checkboxes, whose
 * states are saved to the default SharedPreferences.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ListNotes extends ListActivity {
	
	private ImageButton bSettings, bOrder, bCancel;
	private ImageButton bSelect, bUnselect;
	private TextView tTitle;
	/**
	 * Holds the TYPE extra; "Notes" selects notes and any other value selects comments.
	 */
	private String stType;
	private DataDbAdapter mDbHelper;
	private Cursor mCursor;
	private Resources res;
	private View boxSettings;
	private TextView checkFilterAccount, checkFilterCategory, checkNewEntries;
	
	/**
	 * Chooses which columns filldata and the select buttons use; setViews sets it once from
	 * stType.
	 */
	private int xType=0;
	private final int NOTES=0;
	private final int COMMENTS=1;
	/**
	 * Sort order passed to the query, saved under ORDER_NOTES_AND_COMMENTS.
	 */
	private int xOrder=0;
	private final int ORDER_DATES=0;
	private final int ORDER_ABC=1;
	/**
	 * Account and category ids from the launching intent, defaulting to 0, passed to the query
	 * along with the two filter flags.
	 */
	private int xAccount=0, xCategory=0;
	/**
	 * The filter and auto-check flags mirror preferences loaded in onCreate. settingsOn starts
	 * false, so the screen opens in pick mode.
	 */
	private boolean bFilterAcc=false, bFilterCat=false, settingsOn=false, bCeckNewEntries=true;
	
	private void saveState(long id){
		String stEntry;
		
		// Loads the row into the helper, whose EXP_Note or EXP_Comments field is read next; a type
		// of 0 means NOTES.
		mDbHelper.fetchExpens(id);
		
		if(xType==0){
			stEntry=mDbHelper.EXP_Note;
		}else{
			stEntry=mDbHelper.EXP_Comments;
		}
		
		Bundle bundle = new Bundle();
		// The bundle always carries the text as read, even when it is empty.
		bundle.putString("ST_ENTRY", stEntry);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		
		// An empty or null entry is returned as RESULT_CANCELED, so the caller gets RESULT_OK only
		// with real text.
		if("".equals(stEntry))
			stEntry=null;
		
		if(stEntry==null){
			setResult(RESULT_CANCELED, mIntent);
		}else{
			setResult(RESULT_OK, mIntent);
		}
		
		finish();
	}
	
	
	private OnClickListener switchOrder = new OnClickListener() {
        public void onClick(View v) {
        	
        	// Flips between the two orders; ORDER_DATES (0) becomes ORDER_ABC (1) and back.
        	if(xOrder==ORDER_DATES){
        		xOrder=ORDER_ABC;
        	}else{
        		xOrder=ORDER_DATES;
        	}
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());;
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt("ORDER_NOTES_AND_COMMENTS", xOrder);
	        editor.commit();
        	
            // Updates the icon and refetches the list so the new order shows at once.
            setTextOrder();
            filldata();
        }
    };
    
    private OnClickListener cancel = new OnClickListener() {
        public void onClick(View v) {
        	// In settings mode this button shows the OK icon and leaves settings mode with a
        	// reload, instead of closing the screen.
        	if(settingsOn){
        		settingsOn=false;
        		setSettingsView();
        		filldata();
        	}else{
        		Intent mIntent = new Intent();
				setResult(RESULT_CANCELED, mIntent);
				finish();
        	}
        }
    };
    
    private OnClickListener callSettings = new OnClickListener() {
        public void onClick(View v) {
        	settingsOn=!settingsOn;
        	setSettingsView();
			// A reload is needed because settingsOn is passed (negated) to the query and also
			// changes how rows are bound.
			filldata();
        }
    };
    
    private OnClickListener callSelectAll = new OnClickListener() {
        public void onClick(View v) {
        	if(xType==NOTES){
        		// Sets the show flag of every note (or every comment) at once, then refetches so
        		// the checkboxes follow.
        		mDbHelper.setShowAllNotes(1);
        	}else{
        		mDbHelper.setShowAllComments(1);
        	}
        	filldata();
        }
    };
    
    private OnClickListener callUnselectAll = new OnClickListener() {
        public void onClick(View v) {
        	if(xType==NOTES){
        		mDbHelper.setShowAllNotes(0);
        	}else{
        		mDbHelper.setShowAllComments(0);
        	}
			filldata();
        }
    };
    
    private OnClickListener callFilterAcc = new OnClickListener() {
        public void onClick(View v) {
        	// Toggles only the flag, its checkbox image and its saved preference; the list picks
        	// up the filter at the next filldata.
        	bFilterAcc=!bFilterAcc;
        	if(bFilterAcc){
        		checkFilterAccount.setBackgroundResource(R.drawable.check_on);
        	}else{
        		checkFilterAccount.setBackgroundResource(R.drawable.check_off);
        	}
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());;
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("FILTER_ACC", bFilterAcc);
	        editor.commit();
        }
    };
    
    private OnClickListener callFilterCat = new OnClickListener() {
        public void onClick(View v) {
        	bFilterCat=!bFilterCat;
        	if(bFilterCat){
        		checkFilterCategory.setBackgroundResource(R.drawable.check_on);
        	}else{
        		checkFilterCategory.setBackgroundResource(R.drawable.check_off);
        	}
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());;
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("FILTER_CAT", bFilterCat);
	        editor.commit();
        }
    };
    
    private OnClickListener callNewEntries = new OnClickListener() {
        public void onClick(View v) {
        	// Uses the same toggle-and-save pattern, stored under
        	// AUTOMATICALLY_CHECK_SHOW_NEW_ENTRIES.
        	bCeckNewEntries=!bCeckNewEntries;
        	if(bCeckNewEntries){
        		checkNewEntries.setBackgroundResource(R.drawable.check_on);
        	}else{
        		checkNewEntries.setBackgroundResource(R.drawable.check_off);
        	}
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());;
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("AUTOMATICALLY_CHECK_SHOW_NEW_ENTRIES", bCeckNewEntries);
	        editor.commit();
        }
    };
	
	/**
	 * Puts the buttons and settings box in the state that matches settingsOn; checkboxes are drawn
	 * by swapping check_on and check_off backgrounds.
	 */
	private void setSettingsView(){
		if(settingsOn){
			boxSettings.setVisibility(View.VISIBLE);
			if(bFilterAcc){
        		checkFilterAccount.setBackgroundResource(R.drawable.check_on);
        	}else{
        		checkFilterAccount.setBackgroundResource(R.drawable.check_off);
        	}
			if(bFilterCat){
        		checkFilterCategory.setBackgroundResource(R.drawable.check_on);
        	}else{
        		checkFilterCategory.setBackgroundResource(R.drawable.check_off);
        	}
			if(bCeckNewEntries){
        		checkNewEntries.setBackgroundResource(R.drawable.check_on);
        	}else{
        		checkNewEntries.setBackgroundResource(R.drawable.check_off);
        	}
			// While settings are open, Cancel becomes OK, and the order and settings buttons give
			// way to select-all and unselect-all.
			bCancel.setImageResource(R.drawable.b_ok);
			bOrder.setVisibility(View.GONE);
			bSettings.setVisibility(View.GONE);
			bSelect.setVisibility(View.VISIBLE);
			bUnselect.setVisibility(View.VISIBLE);
		}else{
			boxSettings.setVisibility(View.GONE);
			bCancel.setImageResource(R.drawable.b_cancel);
			bOrder.setVisibility(View.VISIBLE);
			bSettings.setVisibility(View.VISIBLE);
			bSelect.setVisibility(View.GONE);
			bUnselect.setVisibility(View.GONE);
		}
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if(settingsOn){
        	// Column 2 holds the entry's show flag, the same column the binder draws as a
        	// checkbox.
        	mCursor.moveToPosition(position);
        	int idStatus=mCursor.getInt(2);
        	// Flips the flag for the row with this id: 0 becomes 1, and any other value becomes 0.
        	if(idStatus==0){
        		if(xType==NOTES){
        			mDbHelper.changeShowNotes(id, 1);
        		}else{
        			mDbHelper.changeShowComments(id, 1);
        		}
        	}else{
        		if(xType==NOTES){
        			mDbHelper.changeShowNotes(id, 0);
        		}else{
        			mDbHelper.changeShowComments(id, 0);
        		}
        	}
        	// Requery reloads the managed cursor so the tapped checkbox redraws without building a
        	// new adapter.
        	mCursor.requery();
        }else{
        	// Outside settings mode, a tap returns the entry's text and closes the screen.
        	saveState(id);
        }
    }
    
    public void filldata() {
    	String stFrom;
    	String stCheck;
    	// Releases the old cursor and stops managing it before a new one replaces it, so the
    	// activity does not keep handling a closed cursor.
    	if (mCursor != null) {
    		stopManagingCursor(mCursor);
    		mCursor.close();
    	}
    	mCursor=null;
    	if(xType==NOTES){
    		// Passes !settingsOn along with the order, filters and ids; the query decides what
    		// that flag does.
    		mCursor=mDbHelper.fetchNotes(xOrder,!settingsOn,bFilterAcc,bFilterCat,xAccount,xCategory);
    		stFrom="Note";
    		stCheck="ShowNotes";
    	}else{
    		mCursor=mDbHelper.fetchComments(xOrder,!settingsOn,bFilterAcc,bFilterCat,xAccount,xCategory);
    		stFrom="Comments";
    		stCheck="ShowComments";
    	}
    	startManagingCursor(mCursor);
    	
    	String[] from = new String[] { stFrom, stCheck };
    	// The entry text goes to R.id.template and the show flag to R.id.check_note.
    	int[] to = new int[] { R.id.template, R.id.check_note };
    	
    	SimpleCursorAdapter notes = new SimpleCursorAdapter(this, R.layout.row_notes, mCursor, from, to);
        setListAdapter(notes);
        
        class NoteBinder implements SimpleCursorAdapter.ViewBinder { 
			public boolean setViewValue(View view, Cursor dataCursor,	int columnIndex) {
				boolean isBinded = false; 
		        int xVisible;
			        TextView tv = (TextView) view;
			        switch (columnIndex) { 
				        // Only column 2 is drawn here; for any other column the binder returns
				        // false and the adapter sets the text itself. With settings on, a row
				        // whose flag is 0 shows check_off; with settings off, the checkbox is
				        // hidden.
				        case 2:
				        	if(settingsOn){
				        		xVisible=dataCursor.getInt(2);
				        		if(xVisible==0){
				        			tv.setBackgroundResource(R.drawable.check_off);
				        		}else{
				        			tv.setBackgroundResource(R.drawable.check_on);
				        		}
				                tv.setVisibility(View.VISIBLE);
				        	}else{
				        		tv.setVisibility(View.GONE);
				        	}
				            isBinded = true; 
				            break; 
			        }
			    return isBinded; 
			} 
		}
	  notes.setViewBinder(new NoteBinder());
	  
      registerForContextMenu(getListView());
    }
    
    protected void onResume(){
    	super.onResume();
    }
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Closes the database helper opened in onCreate once the activity goes away.
    	mDbHelper.closeAll();
    }
	
	/**
	 * Shows order_dates for date order and az for alphabetical order.
	 */
	private void setTextOrder(){
		if(xOrder==ORDER_DATES){
			bOrder.setImageResource(R.drawable.order_dates);
        }else{
        	bOrder.setImageResource(R.drawable.az);
        }
	}
	
	private void setViews(){
		bOrder=(ImageButton)findViewById(R.id.order);
        bCancel=(ImageButton)findViewById(R.id.cancel);
        bSelect=(ImageButton)findViewById(R.id.select);
        bUnselect=(ImageButton)findViewById(R.id.unselect);
        bSettings=(ImageButton)findViewById(R.id.settings);
        tTitle=(TextView)findViewById(R.id.title);
        boxSettings=(View)findViewById(R.id.block_settings);
        
        checkFilterAccount=(TextView)findViewById(R.id.check_filter_account);
        checkFilterCategory=(TextView)findViewById(R.id.check_filter_category);
        checkNewEntries=(TextView)findViewById(R.id.check_new_entries);
        
        // contentEquals compares the text, so only exactly "Notes" selects notes.
        if(stType.contentEquals("Notes")){
        	xType=NOTES;
        	tTitle.setText(res.getString(R.string.note_payee));
        }else{
        	xType=COMMENTS;
        	tTitle.setText(res.getString(R.string.comments));
        }
        
        bOrder.setOnClickListener(switchOrder);
        bCancel.setOnClickListener(cancel);
        bSettings.setOnClickListener(callSettings);
        bSelect.setOnClickListener(callSelectAll);
        bUnselect.setOnClickListener(callUnselectAll);
        checkFilterAccount.setOnClickListener(callFilterAcc);
        checkFilterCategory.setOnClickListener(callFilterCat);
        checkNewEntries.setOnClickListener(callNewEntries);
        
        // Runs after the filter flags are loaded, so the checkboxes start in their saved state.
        setSettingsView();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.list_notes);
        
        // Must be set before setViews, which reads the title strings from it.
        res=getResources();
        
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        
        Bundle extras = getIntent().getExtras();
        stType=extras.getString("TYPE");
        // A missing ID_ACCOUNT or ID_CATEGORY extra falls back to 0.
        xAccount=extras.getInt("ID_ACCOUNT",0);
        xCategory=extras.getInt("ID_CATEGORY",0);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        xOrder=prefs.getInt("ORDER_NOTES_AND_COMMENTS", 0);
        bFilterAcc=prefs.getBoolean("FILTER_ACC", false);
        bFilterCat=prefs.getBoolean("FILTER_CAT", false);
        bCeckNewEntries=prefs.getBoolean("AUTOMATICALLY_CHECK_SHOW_NEW_ENTRIES", true);
        
        // Views are bound only after the type, ids and preferences are known. setViews uses stType
        // and the filter flags, and filldata uses all of them.
        setViews();
        
        setTextOrder();
        filldata();
    }
}
