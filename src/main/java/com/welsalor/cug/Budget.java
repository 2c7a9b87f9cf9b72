/*
 * Lists the user's budgets and shows, for each one, income and expense bars for the budget period
 * that contains today. filldata reads every budget row through DataDbAdapter and binds it with a
 * custom ViewBinder. That binder works out the period from the budget's starting day, asks the
 * adapter for budgeted and actual totals, and sizes or hides each bar. Clicks open the add, edit
 * and graph screens, and the tab buttons move to other screens and finish this one.
 * onActivityResult and onRestart share fromOtherActivity, so that the password screen appears only
 * on a restart that did not come from this screen's own child activities.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Budget extends ListActivity {
	
	 public static final int SETTINGS = 7;
	 public static final int ACT_ADD_BUDGET = 1;
	 public static final int ACT_EDIT_BUDGET = 2;
	 public static final int ACT_SHOW_BUDGET = 3;
	 public static final int SET_CATEGORIES = 14;
		
		/**
		 * Start and end of the period, in milliseconds. They are overwritten for every view the
		 * binder touches, so they hold the period of the row bound last.
		 */
		public static long date1;
		public static long date2;
		private static final int ACTION_ENTER_PASSWORD = 1012;
		
		private Button mBudget;
		private Cursor budgetsCursor;
		private ImageButton ib1;
		private ImageButton ib2;
		private ImageButton ib3;
		private ImageButton ib4;
		private ImageButton ib5;
		private ImageButton ib6;
		private ImageButton ib7;
		private ImageButton ib8;
		private ImageButton ib9;
		private View rengGo1;
		private View rengGo2;
		private ImageButton mMenu;
		
		/**
		 * Tracks whether displayMenu is shown; callMenu and onKeyDown keep the two in step.
		 */
		private boolean showMenu = false;
		
		private View displayMenu;
		
		private DataDbAdapter mDbHelper;
		
		private View layout;
		
		private Resources res;
		
		/**
		 * Today at local midnight, computed once in onCreate, so period choice uses the day the
		 * activity was created.
		 */
		private Calendar cToday;
		
		/**
		 * Full bar length in pixels: display width minus 40, set in onCreate.
		 */
		private int viewWidth;
		
    	private boolean vibrationOn = true;
    	/**
    	 * Set by onActivityResult and cleared by onRestart, so a restart caused by returning from
    	 * a child screen does not ask for the password.
    	 */
    	private boolean fromOtherActivity = false;

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Marks the coming onRestart as a return from a child screen, so it skips the password
		// check.
		fromOtherActivity=true;
		// Cancelling the password screen asks for the password again
		if (resultCode==RESULT_CANCELED && requestCode==ACTION_ENTER_PASSWORD)
		{
			Intent pass = new Intent(this,EnterPassword.class);
			pass.putExtra("ACTION",1);
			startActivityForResult(pass,ACTION_ENTER_PASSWORD);
		}
		// Reloads the list after any child screen returns, since a budget may have been added,
		// edited or deleted.
		filldata();
	}
    
    private View.OnClickListener addBudget = new View.OnClickListener() {
		public void onClick(View v) {
			// A budget needs at least one account; with none, only a toast is shown.
			if (mDbHelper.numAccounts() > 0)
				addNewBudget();
			else{
				Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
				toast.show();
			}			
		}
    };
    
    public void editBudget(long mRowId){
    	// TYPE 2 with the row id opens AddBudgetNew in edit mode; addNewBudget uses TYPE 1 and row
    	// id 0 for a new budget.
    	Intent i_bw = new Intent(this,AddBudgetNew.class);
		i_bw.putExtra("ROWID", mRowId);
		i_bw.putExtra("TYPE", 2);
		this.startActivityForResult(i_bw, ACT_EDIT_BUDGET);
    }
    
    public void deleteBudget(long mRowId){
   	 mDbHelper.deleteBudget(mRowId);
   	 // Requeries so the deleted row leaves the list at once.
   	 filldata();
   }
    
    public void addNewBudget(){
		Intent i_bw = new Intent(this,AddBudgetNew.class);
		i_bw.putExtra("ROWID", (long) 0);
		i_bw.putExtra("TYPE", 1);
		this.startActivityForResult(i_bw, ACT_ADD_BUDGET); 
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		int hight;
		int width;
		WindowManager wm;
		Display display;
		int orientation;
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		orientation = display.getOrientation();
		// At any rotation other than 0, width and height are swapped before sending: for example,
		// a 480x800 layout at rotation 90 sends WIDTH 800 and HIGHT 480.
		if (orientation == Surface.ROTATION_0)
		{
			width = layout.getWidth();
			hight = layout.getHeight();
		}
		else
		{
			width = layout.getWidth();
			hight = layout.getHeight();
			int auxiliar = width;
			width = hight;
			hight = auxiliar;
		}
		Intent show_budget = new Intent(this,GraphBudget.class);
    	show_budget.putExtra("ROWID", id);
    	show_budget.putExtra("WIDTH", width);
    	show_budget.putExtra("HIGHT", hight);
		startActivityForResult(show_budget,ACT_SHOW_BUDGET);
	}
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Item ids 1 and 2 must match the cases in onContextItemSelected.
			menu.add(0, 1, 0,res.getString(R.string.edit_budget));
			menu.add(0, 2, 0,res.getString(R.string.delete_budget));
		}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
			boolean result=true;
			// info.id is the row's _id, which the list adapter takes from the cursor.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch(item.getItemId())
				{
				case 1:
						editBudget(info.id);
						break;
				case 2:
						deleteBudget(info.id);
						break;
				default:
					result = super.onContextItemSelected(item);
				}
			return result;
	}
	
    public void filldata() {
    	
    	// Only the position of each column name matters. It pairs each target view with a column,
    	// and columns repeated as _id route those bar views to the binder's case 0, where the view
    	// tag decides the work.
    	String[] from = new String[] {"TitleAccount","Date","_id","_id",
    			"_id","_id","_id",
    			"_id","_id","_id"};
       // The previous cursor is released from activity management before it is closed, so the
       // activity does not later requery or close a dead cursor.
       if (budgetsCursor != null) {
       	stopManagingCursor(budgetsCursor);
       	budgetsCursor.close();
       }
       budgetsCursor = mDbHelper.fetchAllBudgets();
       startManagingCursor(budgetsCursor);
       SimpleCursorAdapter budgets =
           new SimpleCursorAdapter(this, R.layout.row_budget_simple, budgetsCursor, from,
       		new int[] {R.id.title,R.id.starting_on,R.id.title_bar_income,R.id.bar_income_real,
       			R.id.bar_income_budget,R.id.warning_income,R.id.title_bar_expenses,
       			R.id.bar_expense_real, R.id.bar_expense_budget, R.id.warning_expense});
       setListAdapter(budgets);

       class listBinder implements SimpleCursorAdapter.ViewBinder{

       	/**
       	 * The switch below uses the raw column index, so the cases rely on _id, TitleAccount and
       	 * Date being the cursor's columns 0, 1 and 2. Returning true means the view was handled;
       	 * returning false leaves it to the adapter's default binding.
       	 */
       	public boolean setViewValue(View view,Cursor cursor, int columnIndex){
   			TextView tv = (TextView) view;
   			boolean result = false;
   			long budgetId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
   			String stTitle = cursor.getString(cursor.getColumnIndexOrThrow("TitleAccount"));
      			long startingDate = cursor.getLong(cursor.getColumnIndexOrThrow("Date"));
      			Calendar cStartingDate = Calendar.getInstance();
      			cStartingDate.setTimeInMillis(startingDate);
      			// Truncates the starting date to midnight so only its day of month is used.
      			cStartingDate.set(cStartingDate.get(Calendar.YEAR), cStartingDate.get(Calendar.MONTH), cStartingDate.get(Calendar.DAY_OF_MONTH),0, 0, 0);
      			cStartingDate.set(Calendar.MILLISECOND, 0);
      			int startingDay = cStartingDate.get(Calendar.DAY_OF_MONTH);   			
   			Calendar cDate1 = Calendar.getInstance();
   			// Both period ends start on the 1st of this month and next month, so month shifts
   			// happen before the day is picked and clamped.
   			cDate1.set(cDate1.get(Calendar.YEAR), cDate1.get(Calendar.MONTH), 1, 0, 0, 0);
   			cDate1.set(Calendar.MILLISECOND, 0);
   			Calendar cDate2 = Calendar.getInstance();
   			cDate2.set(cDate2.get(Calendar.YEAR), cDate2.get(Calendar.MONTH), 1, 0, 0, 0);
   			cDate2.set(Calendar.MILLISECOND, 0);
   			cDate2.add(Calendar.MONTH, 1);
      			// If today is before this month's starting day, the period began last month.
      			// Example: starting day 15 and today March 10 give 10 < 15, so the period is Feb
      			// 15 to Mar 15.
      			if (cToday.get(Calendar.DAY_OF_MONTH)<Math.min(startingDay, cToday.getActualMaximum(Calendar.DAY_OF_MONTH))){
   				cDate1.add(Calendar.MONTH, -1);
   				cDate2.add(Calendar.MONTH, -1);
      			}
      			// A starting day past the end of a month falls on its last day: the 31st gives
      			// Oct 31 to Nov 30, not Nov 1 to Dec 1.
      			cDate1.set(Calendar.DAY_OF_MONTH, Math.min(startingDay, cDate1.getActualMaximum(Calendar.DAY_OF_MONTH)));
      			cDate2.set(Calendar.DAY_OF_MONTH, Math.min(startingDay, cDate2.getActualMaximum(Calendar.DAY_OF_MONTH)));
      			date1 = cDate1.getTimeInMillis();
      			date2 = cDate2.getTimeInMillis();
      			// Full bar length; the remaining-budget bar in cases 12 and 22 is a fraction of
      			// it.
      			int widthCat = viewWidth;
      			double incomeBudget = mDbHelper.getIncomeBudget(budgetId);
      			double expenseBudget = mDbHelper.getExpensesBudget(budgetId);
	   			switch(columnIndex){
	   				
	   			case 1:
	   				tv.setText(stTitle);
	   				result=true;
	   				break;
	   			case 2:
	   				tv.setText(res.getString(R.string.starting_on)+ " " + DateFormat.format(res.getString(R.string.mmm_d_yyyy), cStartingDate));
	   				result=true;
	   				break;
	   			case 0:
	   				// The view tag tells which bar is bound: 1x income, 2x expenses
	   				int tag =  new Integer((String) tv.getTag());
	   		   		switch(tag){
	   		   		case 10:
	   		   			if (incomeBudget != 0){
	   		   				tv.setVisibility(View.VISIBLE);
	    	   				// The label shows the end as the last day inside the period, so Feb 15
	    	   				// to Mar 15 is shown as Feb 15 - Mar 14. cDate2 is moved back
	    	   				// afterwards.
	    	   				cDate2.add(Calendar.DAY_OF_MONTH, -1);
	    	   				tv.setText(res.getString(R.string.income)+": " + DateFormat.format(res.getString(R.string.mmm_d), cDate1) + " - " + DateFormat.format(res.getString(R.string.mmm_d), cDate2));
	    	   				cDate2.add(Calendar.DAY_OF_MONTH, 1);
	   		   			}
	   	   				else
	   	   					tv.setVisibility(View.GONE);

	   		   			result = true;
	   		   			break;
	   		   		case 20:
	   		   			if (expenseBudget != 0){
	   		   				tv.setVisibility(View.VISIBLE);
	    	   				cDate2.add(Calendar.DAY_OF_MONTH, -1);
	    	   				tv.setText(res.getString(R.string.expenses)+": " + DateFormat.format(res.getString(R.string.mmm_d), cDate1) + " - " + DateFormat.format(res.getString(R.string.mmm_d), cDate2));
	    	   				cDate2.add(Calendar.DAY_OF_MONTH, 1);
	   		   			}
	    	   			else
	    	   				tv.setVisibility(View.GONE);

	   		   			result = true;
	   		   			break;
	   		   		case 11:
	   		   			if (incomeBudget != 0){
	   		   				tv.setVisibility(View.VISIBLE);
	    	   				tv.setWidth(widthCat);
	   		   			}
	    	   			else
	    	   				tv.setVisibility(View.GONE);

	   		   			result = true;
	   		   			break;
	   		   		case 21:
	   		   			if (expenseBudget != 0){
	   		   				tv.setVisibility(View.VISIBLE);
	    	   				tv.setWidth(widthCat);
	   		   			}
	    	   			else
	    	   				tv.setVisibility(View.GONE);

	   		   			result = true;
	   		   			break;
	   		   		case 12:
	   		   			if (incomeBudget != 0){
	    	   				double incomeReal = mDbHelper.getIncomeBudgetCurrent(budgetId,date1,date2);
	    	   				if (Math.abs(incomeBudget) >= Math.abs(incomeReal)){
	    	   					tv.setBackgroundResource(R.drawable.rect_cat_budget_blank);
	    	   					// Width is the unspent share of the full bar: budget 200, actual
	    	   					// 50 and viewWidth 440 give 150*440/200 = 330 pixels. abs keeps it
	    	   					// positive when both amounts are negative.
	    	   					int widthBudget = Math.abs((int) (((incomeBudget - incomeReal)*viewWidth / incomeBudget)));
	    	   					tv.setVisibility(View.VISIBLE);
	    	   					tv.setWidth(widthBudget);
	    	   				}
	    	   				else
	    	   					tv.setVisibility(View.GONE);
	   		   			} else
	   		   				tv.setVisibility(View.GONE);
	   		   			result = true;
	   		   			break;
	   		   		case 22:
	   		   			if (expenseBudget != 0){
	    	   				double expenseReal = mDbHelper.getExpensesBudgetCurrent(budgetId,date1,date2);
	    	   				// Actual spending above the budget hides this bar. At exact equality
	    	   				// it stays, with width 0, while case 23 shows the warning.
	    	   				if (Math.abs(expenseBudget) >= Math.abs(expenseReal)){
	    	   					tv.setBackgroundResource(R.drawable.rect_cat_budget_blank);
	    	   					int widthBudget = Math.abs((int) (((expenseBudget - expenseReal)*viewWidth / expenseBudget)));
	    		   				tv.setWidth(widthBudget);
	    		   				tv.setVisibility(View.VISIBLE);
	    	   				}
	    	   				else
	    	   					tv.setVisibility(View.GONE);
	   		   			} else
	   		   				tv.setVisibility(View.GONE);
	   		   			result = true;
	   		   			break;
	   		   		case 13:
	   		   			if (incomeBudget != 0){
	    	   				double incomeReal = mDbHelper.getIncomeBudgetCurrent(budgetId,date1,date2);
	    	   				// The warning uses a strict comparison, so it shows once actual equals
	    	   				// or exceeds the budget in magnitude.
	    	   				if (Math.abs(incomeBudget) > Math.abs(incomeReal))
	    	   					tv.setVisibility(View.GONE);
	    	   				else
	    	   					tv.setVisibility(View.VISIBLE);
	   		   			} else
	   		   				tv.setVisibility(View.GONE);
	    	   			result = true;
	   		   			break;
	   		   		case 23:
	   		   			if (expenseBudget != 0){
	    	   				double expenseReal = mDbHelper.getExpensesBudgetCurrent(budgetId,date1,date2);
	    	   				if (Math.abs(expenseBudget) > Math.abs(expenseReal))
	    	   					tv.setVisibility(View.GONE);
	    	   				else
	    	   					tv.setVisibility(View.VISIBLE);
	   		   			} else
	   		   				tv.setVisibility(View.GONE);
	    	   			result = true;
	   		   			break;
	   		   		// Views with any other tag are reported as handled and left unchanged.
	   		   		default:
	   		   			result = true;
	   		   			break;
	   		   		}
	   				break;
	   			default:
	   				result = false;
	   				break;
	   			}
	    		return result;
	    	}
	    	}
       	
       // The binder is looked up when each row is bound, so setting it after setListAdapter still
       // covers every row.
       budgets.setViewBinder(new listBinder());
       registerForContextMenu(getListView());
    }

    private void callTabs(int idToCall) {
		Intent intent = null;
		switch (idToCall){
	        // Ids with no case below start nothing, but this screen still finishes.
	        case R.id.imageButton1:
	        	intent = new Intent(this,Accounts.class);
	        	break;
	        case R.id.imageButton2:
	            intent = new Intent(this,Statements.class);
	        	break;
	        case R.id.imageButton3:
	           intent = new Intent(this,Expenses.class);
	        	break;
	        case R.id.imageButton4:
	        	intent = new Intent(this,Bills.class);
	        	break;
	        case R.id.imageButton5:
	        	// Choosing this screen's own tab starts a fresh Budget and finishes this one.
	        	intent = new Intent(this,Budget.class);
	        	break;
	        case R.id.imageButton6:
	        	intent = new Intent(this,Projects.class);
	        	break;
	        case R.id.imageButton8:
	    		WindowManager wm;
				Display display;
				int orientation;
				wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				display = wm.getDefaultDisplay();
				orientation = display.getOrientation();
				int hight;
				int width;
				// Same width and height swap as onListItemClick, so AllGraphs gets the size in the
				// rotation-0 frame.
				if (orientation == Surface.ROTATION_0){
					width = layout.getWidth();
					hight = layout.getHeight();
				}
				else{
					width = layout.getWidth();
					hight = layout.getHeight();
					int auxiliar = width;
					width = hight;
					hight = auxiliar;
				}
	    		intent = new Intent(this,AllGraphs.class);
	    		intent.putExtra("WIDTH", width);
	    		intent.putExtra("HIGHT", hight);
	        	break;
	        case R.id.reng_go_to_cat:
	        	intent = new Intent(this,CatSettings.class);
	        	break;
	        case R.id.reng_go_to_database:
	        	intent = new Intent(this,DatabaseInfo.class);
	        	break;
	        default:
	        	break;
		}
		if (intent != null)
			startActivity(intent);
    	// Runs even when no intent was built, so tabs replace this activity instead of stacking on
    	// it.
    	finish();
	}

	private View.OnClickListener callTabs = new View.OnClickListener() {
		public void onClick(View v) {
			if (vibrationOn){
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	      		// Vibrates for 60 ms on each tab press while the VIBRATION_ACTIVATED preference,
	      		// read in onCreate, is on.
	      		v1.vibrate(60);
			}
			callTabs(v.getId());
		}
	};
	
    private View.OnClickListener callMenu = new View.OnClickListener() {
		public void onClick(View v) {
			showMenu = !showMenu;
			if (showMenu)
			{
				displayMenu.setVisibility(View.VISIBLE);
			}
	    	else{
	    		displayMenu.setVisibility(View.GONE);
	    	}
		}
    };
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open menu first and consumes the key; only a second press reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && showMenu){
			showMenu=false;
			displayMenu.setVisibility(View.GONE);
			return true;
			}
		else
			return super.onKeyDown(keyCode, event);
	}
    
    @Override
   	public void onRestart() {
    	super.onRestart();
    	if (!fromOtherActivity)
    	{
       		
         	// Asks for the password on a restart from the background when PASSWORD_ACTIVATED is
         	// set. The check is skipped after returning from a child screen.
         	boolean passwordActivated = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("PASSWORD_ACTIVATED", false);
    		if (passwordActivated){
    			Intent pass = new Intent(this,EnterPassword.class);
    			pass.putExtra("ACTION",1);
   				startActivityForResult(pass,ACTION_ENTER_PASSWORD);
    		}			
    	}
    	// Cleared every time, so the skip applies only to the single restart after a child
    	// returns.
    	fromOtherActivity = false;
   	}
    
    @Override
    public void onResume() {
	super.onResume();
    // Hides the menu on every resume, but showMenu is left unchanged here.
    displayMenu.setVisibility(View.GONE);
   	// Runs on first show and again on each return, after onCreate has opened mDbHelper.
   	filldata();
}

    
    @Override
    public void onDestroy() {
	super.onDestroy();
    // Closes the database that onCreate opened.
    mDbHelper.closeAll();
}
    
    private void setViews() {
        mBudget = (Button) findViewById(R.id.b_add_budget);
        layout = findViewById(R.id.layout);
    	// addBudget reads res only on click, so setting res after setViews in onCreate still
    	// works.
    	mBudget.setOnClickListener(addBudget);
    	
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
    	
    	rengGo1 = findViewById(R.id.reng_go_to_cat);
        rengGo2 = findViewById(R.id.reng_go_to_database);
        rengGo1.setOnClickListener(callTabs);
        rengGo2.setOnClickListener(callTabs);
		mMenu = (ImageButton) findViewById(R.id.menu);
    	mMenu.setOnClickListener(callMenu);
    	
    	displayMenu = findViewById(R.id.display_menu);
    	

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new DataDbAdapter(this);
        // The adapter must be open before onResume calls filldata.
        mDbHelper.open();
        setContentView(R.layout.list_budget);
        setViews();
        res = getResources();
    	cToday = Calendar.getInstance();
		// Midnight of today, so day comparisons in the binder ignore the time of day.
		cToday.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH),0, 0, 0);
		cToday.set(Calendar.MILLISECOND, 0);
		WindowManager mWinMgr = (WindowManager)getWindowManager();
    	Display d = mWinMgr.getDefaultDisplay();
    	viewWidth = d.getWidth()-40;
    	
    	vibrationOn = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("VIBRATION_ACTIVATED", true);

    }
}
