/*
 * Lists the active projects, each row showing a computed balance and a budget bar, and lets the
 * user add, edit or delete a project or open its expenses. The database adapter is opened in
 * onCreate and closed in onDestroy. filldata re-queries it on every onResume, after every returned
 * result and after a deletion, replacing and closing the previous cursor each time. A bottom bar
 * of image buttons opens sibling screens and finishes this one, and a toggle shows or hides a
 * drop-down menu that Back also closes. The fromOtherActivity flag lets onRestart skip the
 * password prompt when a child result was just delivered.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Currency;

public class Projects extends ListActivity {

	/**
	 * Context menu item ids, offset from Menu.FIRST so they stay distinct.
	 */
	private final int MENU_DELETE =      Menu.FIRST;
	private final int MENU_EDIT =   Menu.FIRST + 1;
	private final int MENU_ARCHIVE =   Menu.FIRST + 2;

	/**
	 * Request code for the password screen, kept apart from the ACT_ codes so onActivityResult can
	 * tell the cases apart.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;
	/**
	 * Kept so filldata can stop managing and close the previous cursor before it fetches a new
	 * one.
	 */
	private Cursor cursor;
	private final int ACT_EDIT_PROJECT = 1;
	private final int ACT_ADD_PROJECT = 3;
	private final int ACT_SHOW_EXPENSES = 4;
	
	private ImageButton ib1,ib2,ib3,ib4,ib5,ib6,ib7,ib8,ib9;
	private View rengGo1,rengGo2;
	private View displayMenu;
	private ImageButton mMenu;
	
	/**
	 * Resolved in onCreate from color resources and used by the row binder to color each balance.
	 */
	public int colorPositiveDark;
	public int colorNegativeDark;
	
	/**
	 * Full width of a row's back budget bar; the front bar gets a fraction of it.
	 */
	private int viewWidth;
	private View layout;	
	
	private boolean showMenu = false;
	public static final int SETTINGS = 7;
	public static final int SET_CATEGORIES = 14;
	
	private boolean vibrationOn = true;
	
	/**
	 * Set whenever a child result arrives; onRestart skips the password check while it is true,
	 * then clears it.
	 */
	private boolean fromOtherActivity = false;
	
	private Button mAdd;
	private String stCurrency;
	private DataDbAdapter mDbHelper;
    private Resources res;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
						
        // The adapter must be open before onResume calls filldata, which queries it.
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        setContentView(R.layout.list_projects);
        setViews();
       
        res = getResources();
        stCurrency = mDbHelper.getFirstCurrency();
        
		WindowManager w = getWindowManager(); 
		Display d = w.getDefaultDisplay(); 
		// A 480-pixel-wide display gives a bar width of 465.
		viewWidth= d.getWidth() - 15;
		
		Resources res = getResources();
		colorPositiveDark = res.getColor(R.color.number_positive_dark);
		colorNegativeDark = res.getColor(R.color.number_negative_dark);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Vibration is on by default when the preference has never been stored.
        vibrationOn = prefs.getBoolean("VIBRATION_ACTIVATED", true);
    }   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	fromOtherActivity = true;

    	// A cancelled password screen is launched again with ACTION 1, so backing out of it does
    	// not reach this list. Other cancels, and results that are not cancels, only fall through
    	// to the refresh.
    	if (resultCode == RESULT_CANCELED) {
    		   	
	    	switch(requestCode) {
			case ACTION_ENTER_PASSWORD:
	    		Intent i = new Intent(this, EnterPassword.class);
	    		i.putExtra("ACTION", 1);
	    		startActivityForResult(i, ACTION_ENTER_PASSWORD);
				break;
			}
    	} else {
	    	switch(requestCode) {
		    	case ACT_EDIT_PROJECT:
		    		break;
				case ACT_ADD_PROJECT:
					break;
				case ACT_SHOW_EXPENSES:
					break;
	    	}
    	}
    	
    	filldata();
    }
    
    /**
     * A project can only be added once at least one account exists; otherwise a toast explains
     * why.
     */
    private View.OnClickListener addProject = new View.OnClickListener() {
        public void onClick(View v) {
        	if (mDbHelper.numAccounts()>0){
        		addNewProject();
        	} else {
        		Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
        		toast.show();
        	}
        }
    };
    
	public void addNewProject(){
    	Intent i = new Intent(this, AddProject.class);
    	// ROWID 0 marks a new project, in contrast to the real row id passed when editing.
    	i.putExtra("ROWID", 0);
    	startActivityForResult(i, ACT_ADD_PROJECT);
    }

	/**
	 * Rebuilds the list adapter from a fresh cursor of active projects and maps four columns onto
	 * four row views. The binder below then takes over binding for three of them.
	 */
	public void filldata(){
		
        // Get the active projects and create the item list
        String[] from = new String[] {"TitleAccount", "Budget", "Archived", "Extra"};
        // Each call re-queries, so the old cursor is released first rather than left open.
        if (cursor != null) {
        	stopManagingCursor(cursor);
        	cursor.close();
        }
        cursor = mDbHelper.fetchActiveProjects();
        startManagingCursor(cursor);
        SimpleCursorAdapter projects = new SimpleCursorAdapter(this,R.layout.row_project, cursor,from, new int[] {R.id.l_project, R.id.l_Ammount, R.id.bar_back_project, R.id.bar_front_project});
        setListAdapter(projects);


        // Runs for each bound view of each row and recomputes the balance every time. It returns
        // true for column indexes 2, 3 and 4 so the adapter leaves those views alone; for any
        // other index it returns false, and the default text binding applies.
        SimpleCursorAdapter.ViewBinder projectBinder = new SimpleCursorAdapter.ViewBinder(){
			public boolean setViewValue(View view, Cursor cursor,
									 int columnIndex) {
				boolean result = false;
				
				// The row's currency comes from column 4; a code the database does not know falls
				// back to the first stored currency.
				String stCurrency = cursor.getString(4);
				if(!mDbHelper.existCurrency(stCurrency))
					stCurrency = mDbHelper.getFirstCurrency();

				// Column 0 is the project id and column 2 its budget in the fetched cursor.
				long xProjectId = cursor.getLong(0);
				double xBudget = cursor.getDouble(2);
				double xTotal = mDbHelper.getBalanceProject(xProjectId, stCurrency);
				
				TextView tv = (TextView) view;
				
		        switch (columnIndex) {

		        // Formats the balance with that currency's default fraction digits; a zero balance
		        // counts as positive for the color.
		        case 2:
		        	Currency c = Currency.getInstance(stCurrency);
		    		NumberFormat nf = NumberFormat.getCurrencyInstance();
		    		nf.setCurrency(c);
		    		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
		    		tv.setText(nf.format(xTotal));
		    		if(xTotal >= 0)
		    			tv.setTextColor(colorPositiveDark);
		    		else
		    			tv.setTextColor(colorNegativeDark);
		    		result = true;
	        		break;
		        	
		        // The back bar always spans the full bar width.
		        case 3:
		        	tv.setWidth(viewWidth);
	        		result = true;
	        		break;
		        	
		        // The front bar shows how much of the budget is left. For example, with a budget
		        // of 200 and a total of -50, diff is 150, so the width is 0.75 × 465 = 348. A
		        // spent-out or zero budget gives diff ≤ 0, which hides the bar, so the division
		        // never runs with a zero divisor.
		        case 4:
		        	
		        	double xTotalAbs = Math.abs(xTotal);
		        	double xBudgetAbs = Math.abs(xBudget);
		        	
		        	double diff = xBudgetAbs - xTotalAbs;
		        	
		        	if(diff > 0){
		        		tv.setWidth((int) ((diff/xBudgetAbs) * viewWidth));
		                tv.setVisibility(View.VISIBLE);
		        	} else {
		                tv.setVisibility(View.GONE);
		        	}
	        		result = true;
	        		break;	        		
	        	}
		        
	            return result;   


			}
        	
        };
        
        projects.setViewBinder(projectBinder);
		registerForContextMenu(getListView());		
    }   
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
     super.onCreateContextMenu(menu, v, menuInfo);
     menu.add(0, MENU_EDIT, 0, res.getString(R.string.edit_project));
     menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_project));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the row id of the long-pressed list item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
        case MENU_EDIT:        	
        	Intent i = new Intent(this, AddProject.class);
        	i.putExtra("ROWID", info.id);
        	startActivityForResult(i, ACT_EDIT_PROJECT);        	
           return true;
        case MENU_DELETE:
           	// The list is refilled right away so the deleted row disappears.
           	mDbHelper.deleteProject(info.id);
            filldata();
           return true;
        case MENU_ARCHIVE:
           	mDbHelper.archiveProject(info.id);
            filldata();
           return true;
        }
        return super.onContextItemSelected(item);        
    }
    
    /**
     * Vibrates for 60 ms if the preference allows, then navigates by the clicked view's id.
     */
    private View.OnClickListener callTabs = new View.OnClickListener() {
        public void onClick(View v) {
			if(vibrationOn){
			Vibrator v2 = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			v2.vibrate(60);}
    		callTabs(v.getId());
        }
    };
    
    private View.OnClickListener callMenu = new View.OnClickListener() {
        public void onClick(View v) {
        	showMenu = !showMenu;
        	if(showMenu)
        		displayMenu.setVisibility(View.VISIBLE);
        	else
        		displayMenu.setVisibility(View.GONE);
        }
    };
    
    /**
     * Maps a clicked button id to the screen to open. Ids with no case leave i null, so nothing
     * starts, but this screen still finishes.
     */
    private void callTabs(int id){   	
    	Intent i = null;
    	switch(id){ 
    	case R.id.imageButton1:
    		i = new Intent(this, Accounts.class);
    		break;
    	case R.id.imageButton2:
    		i = new Intent(this, Statements.class);
    		break;
    	case R.id.imageButton3:
    		i = new Intent(this, Expenses.class);
    		break;
    	case R.id.imageButton4:
    		i = new Intent(this, Bills.class);
    		break;
    	case R.id.imageButton5:
    		i = new Intent(this, Budget.class);
    		break;
    	case R.id.imageButton6:
    		i = new Intent(this, Projects.class);
    		break;
    	case R.id.imageButton8:
    		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
    		Display d = w.getDefaultDisplay();
			// At orientation 0 the layout's width and height pass through unchanged; otherwise
			// they are swapped before going to AllGraphs under the WIDTH and HIGHT keys.
			int screenOrientation = d.getOrientation(); 
    		int width;
    		int hight;
			if(screenOrientation == 0){
				width = layout.getWidth();
				hight = layout.getHeight();
			} else {
				hight = layout.getWidth();
				width = layout.getHeight();
			}
            i = new Intent(this, AllGraphs.class);
            i.putExtra("WIDTH", width);
            i.putExtra("HIGHT", hight);
    		break;
    		
    	case R.id.reng_go_to_cat:
    		i = new Intent(this, CatSettings.class);
    		break;
    	case R.id.reng_go_to_database:
    		i = new Intent(this, DatabaseInfo.class);
    		break;
    	}
    	if (i != null)
    		startActivity(i);
    	// Finishing here means tab screens replace each other rather than pile up.
    	finish();
    }
    
    /**
     * Opens the tapped project's expenses, passing its row id.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    	Intent i = new Intent(this, ExpensesProject.class);
    	i.putExtra("ROWID", id);
    	startActivityForResult(i, ACT_SHOW_EXPENSES);        	
        
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent e) 
	{
		// Back first closes an open drop-down menu and consumes the key; otherwise normal Back
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && showMenu)
		{
			showMenu = false;
        	displayMenu.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	
		// Asks for the password when it is enabled and the restart did not follow a child result.
		if(!fromOtherActivity){
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean passwordActivated = prefs.getBoolean("PASSWORD_ACTIVATED", false);
			if(passwordActivated){
	    		Intent i = new Intent(this, EnterPassword.class);
	    		i.putExtra("ACTION", 1);
	    		startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
    	}
		
		fromOtherActivity = false;    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // The menu starts hidden on every resume, and the list is refreshed to show changes made
        // elsewhere.
        displayMenu.setVisibility(View.GONE);
        filldata();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mDbHelper.closeAll();
    }
    
    /**
     * Looks up views and attaches listeners; it must run after setContentView, or findViewById
     * finds nothing.
     */
    private void setViews(){

    	mAdd = (Button)findViewById(R.id.b_add); 
    	mAdd.setOnClickListener(addProject);
    	
    	layout = findViewById(R.id.layout);
		ib1 = (ImageButton) findViewById(R.id.imageButton1);
		ib2 = (ImageButton) findViewById(R.id.imageButton2);
		ib3 = (ImageButton) findViewById(R.id.imageButton3);
		ib4 = (ImageButton) findViewById(R.id.imageButton4);
		ib5 = (ImageButton) findViewById(R.id.imageButton5);
		ib6 = (ImageButton) findViewById(R.id.imageButton6);
		ib7 = (ImageButton) findViewById(R.id.imageButton7);
		ib8 = (ImageButton) findViewById(R.id.imageButton8);
		ib9 = (ImageButton) findViewById(R.id.imageButton9);
		
		ib1.setOnClickListener(callTabs);
		ib2.setOnClickListener(callTabs);
		ib3.setOnClickListener(callTabs);
		ib4.setOnClickListener(callTabs);
		ib5.setOnClickListener(callTabs);
		ib6.setOnClickListener(callTabs);
		ib7.setOnClickListener(callTabs);
		ib8.setOnClickListener(callTabs);
		ib9.setOnClickListener(callTabs);
		
		rengGo2 = findViewById(R.id.reng_go_to_database);
		rengGo1 = findViewById(R.id.reng_go_to_cat);
		rengGo2.setOnClickListener(callTabs);
		rengGo1.setOnClickListener(callTabs);
		
		mMenu = (ImageButton) findViewById(R.id.menu);
    	mMenu.setOnClickListener(callMenu);
    	displayMenu = (View)findViewById(R.id.display_menu);   	
    }
}
