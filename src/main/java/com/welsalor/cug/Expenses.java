/*
 * Shows the transactions of one period as a list grouped by day, with per-day totals, an optional
 * running balance and the balance at the period end. setDates turns the static mActualDate and the
 * period settings into the half-open range mMonthFirst to mMonthEnd. filldata queries that range,
 * and a view binder draws each row, hiding repeated day headers, the second row of a transfer pair
 * and the rows of collapsed days. fillTotals shows a balance at once, then starts a background
 * task that replaces it. Child screens return through onActivityResult, which updates the date or
 * period state, and onResume reloads everything.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Extending ListActivity means setListAdapter and getListView work on the list in the layout, and
 * row taps arrive in onListItemClick.
 */
public class Expenses extends ListActivity {

	/**
	 * Values for the "TYPE" extra sent to AddTransaction; addTrans sends TRANSACTION or TRANSFER,
	 * and onListItemClick sends TRANSFER when editing a row whose transaction type is positive.
	 */
	public static final int TRANSACTION = 0;
	public static final int TRANSFER = 1;
	public static final int BILL = 2;
	public static final int BILL_PAYMENT = 3;
	public static final int NEW_TEMPLATE = 4;
	public static final int EDIT_TEMPLATE = 5;
	public static final int READY_TEMPLATE = 6;
	public static final int SETTINGS = 7;
	public static final int BILL_TRANSFER = 7;
	public static final int BILL_PAYMENT_TRANSFER = 8;
	public static final int EXPORT_MONTH_REPORT = 4;
	public static final int SET_CATEGORIES = 14;
	/**
	 * Request code for ReportStatement; its result is handled in the FROM_EXPORTING case of
	 * onActivityResult.
	 */
	public static final int FROM_EXPORTING = 15;
	public static final int TEMPLATES = 16;
	/**
	 * Request code shared by both MenuExpenses variants; the result carries a VIEW_ID extra that
	 * fromMenu dispatches on.
	 */
	public static final int CALL_MENU = 17;
	public static final int FIND = 18;
	
	/**
	 * Request code for EnterPassword; a cancelled result with this code opens the password screen
	 * again.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;
	private static final int CURRENCIES = 29;
	/**
	 * These values equal the literal request codes 1, 2 and 3 matched in onActivityResult, so
	 * addTrans, onListItemClick and the copy-and-open menu item all reach case 1.
	 */
	private final int EDIT_TRANSACTION=1;
	private final int SELECT_PERIOD=2;
	private final int SELECT_DATES=3;
	
	
	/**
	 * Item ids for the long-press context menu, offset from Menu.FIRST and matched in
	 * onContextItemSelected.
	 */
	private final int MENU_DELETE=(Menu.FIRST+0);
	private final int MENU_COPY=(Menu.FIRST+1);
	private final int MENU_COPY_OPEN=(Menu.FIRST+2);
		
	
	public static long mMonthFirst; //El primer día del mes
	public static long mMonthEnd; //El primer día del siguiente mes
	/**
	 * Period kind used by every switch in this class: 0 is monthly, 1 is weekly, 2 is custom.
	 */
	public static int TYPE_PERIOD=0;
	/**
	 * Bounds of a custom period, used only when TYPE_PERIOD is 2; loaded from preferences in
	 * onCreate and replaced by ListPeriods or PeriodDates results.
	 */
	public static long dateCustomBegin;
	public static long dateCustomEnd;
	/**
	 * dateCustomWeek is a day offset from Monday for weekly starts; dateCustomMonth is the day of
	 * the month a monthly period starts on, where 1 means calendar months.
	 */
	public static int dateCustomWeek;
	public static int dateCustomMonth;
	
	private static TextView mTVstDate;
	
	
	private View adAmazonLayout;
	private AdLayout adView;
	/**
	 * Static and replaced by each CalculateTotal in onPreExecute, so it holds the rates of the
	 * latest run only.
	 */
	public static DataDbAdapter.RatesResults ratesResutls; 
	
	private Resources res;
	//No quitar static, para q?
	public static Calendar mActualDate;
	public static String stCurrencyDefault;
	public int colorPositiveDark;
	public int colorNegativeDark;
	public int textSelected;
	public int textList;
	public int textDimmed;
	
	/**
	 * Built in onResume from stCurrencyDefault, capped at that currency's default number of
	 * fraction digits; used for totals and per-day sums.
	 */
	public static NumberFormat nfCurrencyDefault;
	/**
	 * Owned by this activity: filldata closes the old cursor before it opens a new one, and the
	 * click listeners call requery on it to redraw the rows.
	 */
	private Cursor ExpCursor;
	private TextView mCurrency;
	private TextView mTotals;
	private TextView tvLabelTotal;
	private Export export;
	
	/**
	 * Display switches; onResume refreshes them from preferences before the list is bound.
	 */
	private boolean showRunningBalance=true;
	private boolean vibrationOn=true;
	private boolean showNotes=true;
	private boolean showIcons=true;
	private boolean showColors=true;
	
	private Button mButtonNext;
	private Button mButtonBefore; //Previo.
	private ProgressBar pbTotal;
	
	/**
	 * Row key that filldata scrolls to after loading; cleared when the period changes and in
	 * onPause, so a later reload does not jump back to it.
	 */
	private long newId=0;
	
	/**
	 * Set from the ADD_TRANSACTION intent extra and consumed once in onResume.
	 */
	private boolean addTransaction=false;
	
	private DataDbAdapter mDbHelper;
	
	private Button mAddTransaction;
	private Button mAddTransfer;
	
	private ImageButton mOptions;
	private ImageButton mMenuTabs;
	
	private ImageButton mFilterAcc;
	private ImageButton mFilterCat;
	
	/**
	 * Maps a day code from getDayCode to 1 (day expanded) or 2 (day collapsed); a new map is made
	 * when the period changes.
	 */
	private Map<Integer,Integer> mapDates=new HashMap<Integer,Integer>();
	
	/**
	 * Time of the last collapse-all long press, or 0; onListItemClick ignores taps within four
	 * seconds of it.
	 */
	private long justCollapse=0;

	
	public static NumberFormat nfCurrency;
	
	
	/**
	 * With 0, each day follows its mapDates entry; with 1 or 2, every day is forced that way, and
	 * binding writes the forced state back into mapDates.
	 */
	private int collapseStatus=0; //0=Expand, 1= Open, 2=Close.
	
	
	/**
	 * All nine tab buttons share the callTabs listener, which switches on the view id.
	 */
	private ImageButton ib1;
	private ImageButton ib2;
	private ImageButton ib3;
	private ImageButton ib4;
	private ImageButton ib5;
	private ImageButton ib6;
	private ImageButton ib7;
	private ImageButton ib8;
	private ImageButton ib9;
	
	/**
	 * Measured when a graph is opened, so the graph screen can size itself to this area.
	 */
	private View layout;
	
	/**
	 * Computes the period-end balance off the UI thread and overwrites the figure that fillTotals
	 * has already shown.
	 */
	public class CalculateTotal extends AsyncTask<Void, Void, Double> 
	{
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the progress bar appears and the shared rates
			// object is reset before the background work begins.
			pbTotal.setVisibility(View.VISIBLE);
			ratesResutls=mDbHelper.new RatesResults();
			super.onPreExecute();
		}
		
		@Override
		protected Double doInBackground(Void... params) {
			// Clamps the balance date to the last second of today. For a period ending next week,
			// the balance is taken at today 23:59:59 and excludes future-dated rows.
			Calendar cToday=Calendar.getInstance();
			cToday.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH), 23,59,59);
			long xToday=cToday.getTimeInMillis();
			long xEnd=mMonthEnd;
			if(mMonthEnd>xToday) xEnd=xToday;
			return ratesResutls.getBalanceBothFiltersMultipleCurrenciesSlow(xEnd, stCurrencyDefault, mDbHelper);
		}
		
		/**
		 * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
		 */
		@Override
		protected void onPostExecute(Double result) {
			// The result replaces only the text; the colour set by fillTotals stays. The warning
			// icon shows when ratesAccuracy is above 1.
			mTotals.setText(nfCurrencyDefault.format(result));
			pbTotal.setVisibility(View.GONE);
			if(ratesResutls.ratesAccuracy>1){
				mTotals.setCompoundDrawablesWithIntrinsicBounds(null,null, res.getDrawable(R.drawable.warning), null);
			}else{
				mTotals.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * At most one task is kept: fillTotals cancels the previous one before starting another, and
	 * onPause cancels it too.
	 */
	private AsyncTask<Void, Void, Double> calcTotTask=null;
	
	//Lista las transacciones
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapDates = new HashMap<Integer,Integer>();
		mDbHelper = new DataDbAdapter(this);
		// The database must be open before anything below queries it, including the one-time step
		// and payDueBills.
		mDbHelper.open();
		setContentView(R.layout.list_expenses);
		// setViews looks views up, so it must follow setContentView.
		setViews();
		res = getResources();
		mActualDate = Calendar.getInstance();
		
		// Defaults when nothing is stored: the custom range collapses to now, weekly starts on
		// Monday (offset 0), and monthly starts on day 1.
		SharedPreferences def=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		dateCustomBegin=def.getLong("DATE_CUSTOM_BEGIN", mActualDate.getTimeInMillis());
		dateCustomEnd=def.getLong("DATE_CUSTOM_END", mActualDate.getTimeInMillis());
		dateCustomWeek=def.getInt("DATE_CUSTOM_WEEK", 0);
		dateCustomMonth=def.getInt("DATE_CUSTOM_MONTH", 1);
	

		// One-time step guarded by a preference flag; the flag is committed first, so the database
		// call runs at most once per install.
		boolean bugHasBeenFixed=def.getBoolean("BUG_HAS_BEEN_FIXED", false);
		if(!bugHasBeenFixed){
			SharedPreferences.Editor editor=def.edit();
			editor.putBoolean("BUG_HAS_BEEN_FIXED",true);
			editor.commit();
			//Fix transactions with null type
			mDbHelper.allTransactionsWithNullType();
		}
		
		
		colorPositiveDark=res.getColor(R.color.number_positive_dark);
		colorNegativeDark=res.getColor(R.color.number_negative_dark);
		textSelected=res.getColor(R.color.text_selected);
		textList=res.getColor(R.color.text_list);
		textDimmed=res.getColor(R.color.text_dimmed);
		
		// addTransaction is set only when the extra is present and true; onResume then opens the
		// add screen once.
		Intent i=getIntent();
		if(i.hasExtra("ADD_TRANSACTION")){
			if(i.getBooleanExtra("ADD_TRANSACTION", false)){
				addTransaction=true;
			}
		}
		
		// checkSyncStatus may open SyncInfo on top of this screen before the list is shown.
		checkSyncStatus();
		//In case there are bills, create transactions.
		int num=mDbHelper.payDueBills(getApplicationContext());
		// payDueBills returns how many transactions it created; a toast reports the count only
		// when it is above zero.
		if(num>0){
			Toast toast = Toast.makeText(getApplicationContext(), "Trans. created auto.: " + num, Toast.LENGTH_LONG);
			toast.show();
		}
	
		// The ad views are hidden at start-up; nothing else in this class shows them.
		adView = (AdLayout)findViewById(R.id.adview);
		adAmazonLayout = (View)findViewById(R.id.layout_ad);
		adView.setVisibility(View.GONE);
		adAmazonLayout.setVisibility(View.GONE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Marks the next restart as a return from a child screen, so onRestart skips the password
		// prompt.
		fromOtherActivity=true;
		
		// A cancelled password screen is opened again, so the list cannot be reached without
		// passing it; any other cancelled result is ignored.
		if (resultCode == RESULT_CANCELED) {
			//PASSWORD CANCELLED
			if (requestCode == ACTION_ENTER_PASSWORD){
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
			return;
		}
		
		// Request codes with no case here (for example TEMPLATES, FIND or 0) take no action;
		// onResume, which runs after this method, rebuilds the list in every case.
		switch(requestCode){
		case CURRENCIES:
			Bundle extras=intent.getExtras();
			// The chosen currency becomes the default and is saved, so the onResume that follows
			// builds its formatters for it.
			stCurrencyDefault=extras.getString("CURRENCY");
			
			SharedPreferences def=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor=def.edit();
			editor.putString("CURRENCY_DEFAULT_LIST", stCurrencyDefault);
			editor.commit();
			break;
		case CALL_MENU:
			Bundle extras2=intent.getExtras();
			int viewId=extras2.getInt("VIEW_ID");
			fromMenu(viewId);
			break;
		// Result of adding or editing a transaction: the shown date jumps to the saved row's date,
		// and newId makes filldata select that row in onResume.
		case 1:
			//NEW TRANSACTION
			Bundle bundleNew=intent.getExtras();
			newId=bundleNew.getLong("ROWID");

			Calendar c1=Calendar.getInstance();
			c1.setTimeInMillis(mActualDate.getTimeInMillis());
			
			// getDateTransaction looks up the saved row's date, so the period that onResume shows
			// contains that row.
			long time=mDbHelper.getDateTransaction(newId);
			c1.setTimeInMillis(time);
			mActualDate.setTimeInMillis(c1.getTimeInMillis());
			
			setDates();
			//SHOW TIP-FIRST TRANSACTION
			SharedPreferences def1=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// The tip dialog shows only once; the flag is written before the dialog starts.
			Boolean firstTransaction=def1.getBoolean("FIRST_TRANSACTION", true);
			if(firstTransaction){
				SharedPreferences.Editor editor1=def1.edit();
				editor1.putBoolean("FIRST_TRANSACTION", false);
				editor1.commit();
				Intent i=new Intent(this, CustomDialog.class);
				i.putExtra("TITLE", res.getString(R.string.first_transaction));
				i.putExtra("ICON", R.drawable.ktip);
				i.putExtra("B1", res.getString(R.string.ok));
				i.putExtra("TEXT", res.getString(R.string.tap_and_hold_transactions));
				startActivity(i);
			}
			
			
			break;
		// Result of ListPeriods: D1 is an instant in the chosen period; for custom periods D2 also
		// replaces the end bound.
		case 2:
			Bundle bundle=intent.getExtras();
			long d1=bundle.getLong("D1");
			mActualDate.setTimeInMillis(d1);
			if(TYPE_PERIOD==2){
				dateCustomBegin=d1;
				long d2=bundle.getLong("D2");
				dateCustomEnd=d2;
			}
			setDates();
			break;
		case 3:
			//Called from PeriodDates
			Bundle bundall=intent.getExtras();
			// PeriodDates returns the whole period setup, which replaces all five static values
			// before setDates recomputes the bounds.
			TYPE_PERIOD=bundall.getInt("TYPE");
			dateCustomBegin=bundall.getLong("DATE_BEGIN");
			dateCustomEnd=bundall.getLong("DATE_END");
			dateCustomWeek=bundall.getInt("DATE_WEEK");
			dateCustomMonth=bundall.getInt("DATE_MONTH");
			setDates();
			break;
		case FROM_EXPORTING:
			// exportingTransCont writes the export using the Export object made in callExport;
			// only on success is the file path shown in a dialog.
			if(export.exportingTransCont(this,mDbHelper)){
				//Show message, success
				String s="/sdcard/Spensa";
				String stFile=s+"/"+export.nameFile;
				String stHelp=String.format(res.getString(R.string.file_created), stFile);
				Intent i=new Intent(this, CustomDialog.class);
				i.putExtra("TITLE", res.getString(R.string.exporting));
				i.putExtra("NO_ICON", true);
				i.putExtra("B1", res.getString(R.string.ok));
				i.putExtra("TEXT", stHelp);
				startActivityForResult(i, 0);
			}
			break;
		}
	}
	
	
	//Crea el mes en el textbutton
	private void fillDate(){ //Pone el mes (current) y el año en la etiqueta del botón
		// Builds the period label; monthly periods starting on day 1 show the month name and year
		// of mActualDate, while other periods show a start–end range.
		switch(TYPE_PERIOD){
		case 0: //MONTHLY
			if(dateCustomMonth==1){
				mTVstDate.setText((String) DateFormat.format("MMMM, yyyy", mActualDate));
			}else{
				// mMonthEnd is exclusive, so one millisecond is subtracted to label the last
				// included day, whatever the length of that day. A period from the 15th to the
				// next 15th shows as "15th - 14th".
				mTVstDate.setText(DateFormat.format(res.getString(R.string.mmm_d), mMonthFirst)+
					" - "+DateFormat.format(res.getString(R.string.mmm_d),mMonthEnd-1));
				}
			break;
		case 1: //WEEKLY
			// Weekly labels also subtract one millisecond from the exclusive end, so a week from
			// Monday to the next Monday shows as Monday to Sunday.
			mTVstDate.setText((String)DateFormat.format(res.getString(R.string.mmm_d), mMonthFirst)+
				" - "+DateFormat.format(res.getString(R.string.mmm_d),mMonthEnd-1));
			break;
		case 2: //CUSTOM
			// Custom labels subtract a full day (86400000 ms), which treats dateCustomEnd as the
			// day after the last included day.
			mTVstDate.setText((String)DateFormat.format(res.getString(R.string.mmm_d), mMonthFirst)+
					" - "+DateFormat.format(res.getString(R.string.mmm_d),mMonthEnd-86400000L));
			break;
		}
		
		// The label turns red when the current time falls inside the shown period and blue for
		// past or future periods.
		Calendar c=Calendar.getInstance();
		long today=c.getTimeInMillis();
		if(today>=mMonthFirst && today<mMonthEnd){
			mTVstDate.setBackgroundResource(R.drawable.button_red_light);
		}else{
			mTVstDate.setBackgroundResource(R.drawable.button_blue_light);
		}
		int pad=(int)res.getDimension(R.dimen.padding_05_buttons_normal); 
		mTVstDate.setPadding(pad, pad, pad, pad);
	}
	
	/**
	 * Steps mActualDate forward by one period; setDates must run afterwards to recompute the
	 * bounds. Custom periods move by their own length in milliseconds.
	 */
	public static void moveNextMonth(){
		switch(TYPE_PERIOD){
		case 0:
			mActualDate.add(Calendar.MONTH,1); //Mes de la nueva fecha que se cogerá
			break;
		case 1:
			mActualDate.add(Calendar.DAY_OF_MONTH,7);
			break;
		case 2:
			mActualDate.add(Calendar.MILLISECOND, (int)(dateCustomEnd-dateCustomBegin));
			break;
		}
	}
	
	/**
	 * Mirror of moveNextMonth: steps mActualDate back by one period before setDates runs.
	 */
	public static void moveBeforeMonth(){
		switch(TYPE_PERIOD){
		case 0:
			mActualDate.add(Calendar.MONTH,-1); //Mes de la nueva fecha que se cogerá
			break;
		case 1:
			mActualDate.add(Calendar.DAY_OF_MONTH,-7);
			break;
		case 2:
			mActualDate.add(Calendar.MILLISECOND, (int)-(dateCustomEnd-dateCustomBegin));
			break;
		}
	}
	
	
	/**
	 * Dispatches the view id returned by MenuExpenses; ids with no case are ignored.
	 */
	private void fromMenu(int id){
		switch(id){
		case R.id.reng_go_to_cat:
			callTabs(R.id.reng_go_to_cat);
			break;
		case R.id.reng_go_to_database:
			callTabs(R.id.reng_go_to_database);
			break;
		case R.id.bar_graph:
			callBars();
			break;
		case R.id.pie_graph:
			callPie();
			break;
		case R.id.templates:
			callTemplates();
			break;
		case R.id.find:
			callFind();
			break;
		case R.id.export:
			callExport();
			break;
		case R.id.dates:
			callPeriodDates();
			break;
		}
	}
	
	
	/**
	 * Both menu variants use CALL_MENU; the boolean extra selects tabs or options.
	 */
	private void callMenuTabs(){
		Intent i=new Intent(this, MenuExpenses.class);
		i.putExtra("MENU_TYPE_OPTIONS", false);
		startActivityForResult(i,CALL_MENU);
	}

	
	private void callMenuOptions(){
		Intent i=new Intent(this, MenuExpenses.class);
		i.putExtra("MENU_TYPE_OPTIONS", true);
		startActivityForResult(i,CALL_MENU);
	}
	
	/**
	 * Creates a new Export each time with typeExp 1; the same object is read again when the
	 * FROM_EXPORTING result arrives.
	 */
	private void callExport(){
		export=new Export();
		export.typeExp=1;
		exportingTrans();
	}
	
	/**
	 * Passes the current period setup so PeriodDates can start from it; its result arrives as case
	 * 3.
	 */
	private void callPeriodDates(){
		Intent i=new Intent(this,PeriodDates.class);
		i.putExtra("TYPE", TYPE_PERIOD);
		i.putExtra("DATE_BEGIN", dateCustomBegin);
		i.putExtra("DATE_END", dateCustomEnd);
		i.putExtra("DATE_WEEK", dateCustomWeek);
		i.putExtra("DATE_MONTH", dateCustomMonth);
		startActivityForResult(i, SELECT_DATES);
	}
	
	//Period date selection
	private void callListPeriods(){
		// Custom periods have no list of periods to pick from, so they open the PeriodDates editor
		// instead.
		if(TYPE_PERIOD!=2){
			Intent i=new Intent(this,ListPeriods.class);
			i.putExtra("TYPE", TYPE_PERIOD);
			i.putExtra("DATE_BEGIN", dateCustomBegin);
			i.putExtra("DATE_END", dateCustomEnd);
			i.putExtra("DATE_WEEK", dateCustomWeek);
			i.putExtra("DATE_MONTH", dateCustomMonth);
			startActivityForResult(i, SELECT_PERIOD);
		}else{
			callPeriodDates();
		}
	}
	
	//Template-List
	private void callTemplates(){
		Intent i=new Intent(this, Templates.class);
		startActivityForResult(i,TEMPLATES);
	}
	
	private void callFind(){
		Intent i=new Intent(this,FindScreen.class);
		startActivityForResult(i, FIND);
	}
	
	
	/**
	 * Width and height are swapped when the display orientation is not 0, so the graph gets the
	 * layout size measured in its natural orientation.
	 */
	private void callBars(){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int width;
		int hight;
		int orientation=display.getOrientation();
		if(orientation==0){
			width=layout.getWidth();
			hight=layout.getHeight();
		}else{
			hight=layout.getWidth();
			width=layout.getHeight();
		}
		
		Intent i=new Intent(this, TestGraph.class);
		// DATE1 is 0 while DATE2 and DATE3 bound the current period; TYPE_PERIOD lets the graph
		// step by the same period kind.
		i.putExtra("DATE1", 0L);
		i.putExtra("DATE2", mMonthFirst);
		i.putExtra("DATE3", mMonthEnd);
		i.putExtra("WIDTH", width); 
		i.putExtra("HIGHT", hight);
		i.putExtra("TYPE", TestGraph.TYPE_BARS);
		i.putExtra("TYPE_PERIOD", TYPE_PERIOD);
		startActivityForResult(i,0);
	}
	
	private void callPie(){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int width;
		int hight;
		int orientation=display.getOrientation();
		if(orientation==0){
			width=layout.getWidth();
			hight=layout.getHeight();
		}else{
			hight=layout.getWidth();
			width=layout.getHeight();
		}
		
		Intent i=new Intent(this, TestGraph.class);
		i.putExtra("DATE1", 0L);
		i.putExtra("DATE2", mMonthFirst);
		i.putExtra("DATE3", mMonthEnd);
		i.putExtra("WIDTH", width);
		i.putExtra("HIGHT", hight);
		i.putExtra("TYPE", TestGraph.TYPE_PIE);
		i.putExtra("TYPE_PERIOD", TYPE_PERIOD);
		startActivityForResult(i,0);
	}
	
	
	private void callTotals(){
		Intent i=new Intent(this, Totals.class);
		i.putExtra("TYPE", Totals.TYPE_REPORT);
		startActivityForResult(i,0);
	}

	
	/**
	 * A ROWID of 0 asks AddTransaction for a new entry; the saved row comes back in case 1 of
	 * onActivityResult.
	 */
	public void addTrans(int xType) {
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID", 0L);
		i.putExtra("TYPE", xType);
		startActivityForResult(i,1);
	}

	public void setFilterAccounts(){
		Intent i=new Intent(this, SelectAccounts.class);
		startActivityForResult(i,0);
	}

	public void setFilterCategories(){
		Intent i=new Intent(this, SelectCategories.class);
		startActivityForResult(i,0);
	}

	
	/**
	 * id indexes TypeCards.ICONS_ACCOUNTS; an id outside that array throws.
	 */
	public Drawable getRes(int id)
	{
		Drawable x;
		x=res.getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
		return x;
	}
	
	
	public Drawable getIcons(int id){
		return getResources().getDrawable(CatSettings.CAT_ICONS[id]);
	}
	
	
	/**
	 * Shows the balance at the period end, or at the end of today if the period ends later, and
	 * labels it with that date.
	 */
	public void fillTotals(){ //Fills the total balance
		Calendar cToday=Calendar.getInstance();
		cToday.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH), 23,59,59);
		long xToday=cToday.getTimeInMillis();
		long xEnd=mMonthEnd;
		if(mMonthEnd>xToday) xEnd=xToday;
		// Synchronous balance and accuracy at the same clamped date; a positive accuracy adds the
		// warning icon below.
		double TotalEndOfMonth = mDbHelper.getBalanceBothFiltersMultipleCurrencies(xEnd,stCurrencyDefault);
		int accuracy=mDbHelper.getBalanceBothFiltersMultipleCurrenciesAccuracy(xEnd,stCurrencyDefault);
		tvLabelTotal.setText(res.getString(R.string.balance_at)+" "+DateFormat.format(res.getString(R.string.mmm_d), xEnd));
		// The currency code's index in ListCurrencies.listCodes selects its flag; a code missing
		// from that list gives index -1.
		int indexFlag=ListCurrencies.listCodes.indexOf(stCurrencyDefault);
		mCurrency.setText(stCurrencyDefault);
		mCurrency.setCompoundDrawablesWithIntrinsicBounds(0, 0, CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFlag]], 0);
		//To load async currency calculation
		if(calcTotTask!=null) calcTotTask.cancel(true);
		// Any task still running is cancelled so an older result cannot overwrite a newer one.
		calcTotTask = new CalculateTotal().execute();
		
		// This synchronous figure stays until CalculateTotal finishes; only this method sets the
		// text colour.
		mTotals.setText(nfCurrencyDefault.format(TotalEndOfMonth));
		if(TotalEndOfMonth>=0){
			mTotals.setTextColor(colorPositiveDark);
		}else{
			mTotals.setTextColor(colorNegativeDark);
		}
		if(accuracy>0){
			mTotals.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning, 0);
		}else{
			mTotals.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	
	private void showListCurrencies2() {
		Intent i=new Intent(this, ListCurrencies.class);
		startActivityForResult(i, CURRENCIES);
	}
	
	
	/**
	 * Packs a date into year*10000 + month*100 + day with Calendar's zero-based month; the 31st of
	 * December of year Y gives Y*10000 + 1131. The month and the day each fit in two digits, so
	 * different days never share a code.
	 */
	private Integer getDayCode(long xDateCurrent){
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(xDateCurrent);
		return cal.get(Calendar.YEAR)*10000+cal.get(Calendar.MONTH)*100+cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Returns the stored collapse state of the day, or records and returns 1 (expanded) for a day
	 * not seen yet.
	 */
	private int getStatusDay(long xDateCurrent){
		Integer day=getDayCode(xDateCurrent);
		Integer flag=mapDates.get(day);
		if(flag==null){
			mapDates.put(day, 1);
			flag=1;
		} 
		return flag;
	}

	
	//Fills the cursor with all the records, pass the dates
	//mMonthFirst and mMonthEnd always exist
	public void filldata() {
		// Clears the row-tracking state so the binder treats the first row as new and compares it
		// with no previous row.
		previousRowId=0; //Para que haga un nuevo 'ciclo'
		currentRowId=0;
		previousType=0;
		// Arrow visibility depends on the current bounds, so setDates must already have run.
		arrows();
		if (ExpCursor != null) {
			stopManagingCursor(ExpCursor);
			ExpCursor.close();
		}
		// Only rows between mMonthFirst and mMonthEnd are fetched, and the adapter is bound to
		// this cursor.
		ExpCursor=mDbHelper.fetchAllExpensesVisibleNoTransfer(mMonthFirst, mMonthEnd);
		startManagingCursor(ExpCursor);
		// "Category" appears twice, once for the text and once for the icon view; the binder tells
		// them apart by the view tag.
		String[] from = new String[] { "Account", "Date",
				"Category", "Ammount", "Note",
				"TitleAccount", "Category", "ColorCat",
				"Currency", "ProjectId", "idSub", "Status"};
		SimpleCursorAdapter expenses = new SimpleCursorAdapter(this,
				R.layout.row_expenses, ExpCursor, from, new int[] { R.id.l_account,
					R.id.l_date, R.id.l_category, R.id.l_Ammount, R.id.l_Notes, R.id.l_Accumulative, R.id.l_icon,R.id.line_color,
					R.id.box_date,R.id.l_balance,R.id.collapse,R.id.register});
		setListAdapter(expenses);
		
		////////////////////////////
		//OBJECT TO BIND THE VIEWS
		////////////////////////////
		class ExpenderBinder implements SimpleCursorAdapter.ViewBinder{
			/**
			 * Per-row working values; nf is set when column 6 is bound and reused by column 10 for
			 * the tax line.
			 */
			double xAmmount;
			long xDate;
			int xCategory;
			Currency c;
			NumberFormat nf;
			String stCurrency;
			String stNote;
			String stComments;
			
			/**
			 * Writes a day's collapse state, used when a collapse-all or expand-all mode is
			 * active.
			 */
			private void setStatusDay(long xDateCurrent, int status){
				mapDates.put(getDayCode(xDateCurrent), status);
			}
			
			//Para pintar las lineas entre dias
			private void setCurrentDate(long xDateCurrent){
				Calendar d1=Calendar.getInstance();
				d1.setTimeInMillis(xDateCurrent);
				currentYear=d1.get(Calendar.YEAR);
				currentMonth=d1.get(Calendar.MONTH);
				currentDay=d1.get(Calendar.DAY_OF_MONTH);
			}

			
			private void setPreviuosDate(long xPreviousCurrent){
				Calendar d1=Calendar.getInstance();
				d1.setTimeInMillis(xPreviousCurrent);
				previousYear=d1.get(Calendar.YEAR);
				previousMonth=d1.get(Calendar.MONTH);
				previousDay=d1.get(Calendar.DAY_OF_MONTH);
			}
			
			/**
			 * Anything after the last second of today counts as future; such rows lose their daily
			 * totals and get a tint and a label.
			 */
			private boolean dateIsInTheFuturue(long date){
				Calendar cToday=Calendar.getInstance();
				cToday.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH), 23,59,59);
				long xToday=cToday.getTimeInMillis();
				return date>xToday;
			}

			
			private void setPreviuosDateZero(){
				previousYear=0;
				previousMonth=0;
				previousDay=0;
			}

			/**
			 * True when the current row falls on the same calendar day as the row above, which
			 * hides its date header.
			 */
			private boolean checkSameDay(){
				return currentYear==previousYear && currentMonth==previousMonth
						&& currentDay==previousDay;
			}

	
			/**
			 * Called once per mapped column of each row; returning true means the column is drawn
			 * here and the adapter does no default binding.
			 */
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				boolean valor=false;
				
				// Column 4 serves as the row key; a change of key marks the first column bound for
				// a new row, so day and transfer checks run once per row.
				currentRowId=cursor.getLong(4);

				//To see if there is a new Date...
				//Calculates if it is a new record

				boolean newRecord=false;
				if (currentRowId!=previousRowId){
					newRecord=true;
					setCurrentDate(cursor.getLong(8));
					isInTheFuturue=dateIsInTheFuturue(cursor.getLong(8));
					// The first row gets zero dates and a previous key of -1, so it always starts
					// a day and never counts as a transfer half.
					if (cursor.isFirst()){
						setPreviuosDateZero();
						previousType=-1L; //To avoid error
					}else{ 
						// Briefly moves to the row above to read its date and key, then moves back
						// so the remaining columns read the current row.
						cursor.moveToPrevious(); //To see if date has changed
						setPreviuosDate(cursor.getLong(8));
						previousType=cursor.getLong(4);
						cursor.moveToNext();
					}
					sameDay=checkSameDay();
					// A row whose column 20 equals the key of the row just above is the second
					// half of that transfer, so only its day-header columns are drawn.
					if(cursor.getLong(20)==previousType){ 
						isTransfer=true;
					}else{
						isTransfer=false;
					}
					previousRowId=currentRowId;
				}
				if(isTransfer){
					if(columnIndex!=8 && columnIndex!=16 
							&& columnIndex!=2 && columnIndex!=15){
						view.setVisibility(View.GONE);
						valor=true;
						return valor;
					}
				}
				
				// Collapse-all hides every column except the day header and column 9, and records
				// each day as collapsed.
				if(collapseStatus==2){
					if(newRecord){
						setStatusDay(cursor.getLong(8),2);
						currentStatusDay=2;
					}
					if (columnIndex!=8 && columnIndex!=16 
							&& columnIndex!=9 && columnIndex!=2 && columnIndex!=15){
						view.setVisibility(View.GONE);
						valor=true;
						return valor;
					}
				}

				// Expand-all records each day as expanded, so the per-day mode keeps this state
				// after a single tap.
				if(collapseStatus==1){
					if(newRecord){
						setStatusDay(cursor.getLong(8),1);
						currentStatusDay=1;
					}
				}
				//EXPAND
				if(collapseStatus==0){
					// In per-day mode, a collapsed day shows only its header, the same as in
					// collapse-all.
					if(newRecord){
						currentStatusDay=getStatusDay(cursor.getLong(8));
					}
					if(currentStatusDay==2){
						if (columnIndex!=8 && columnIndex!=16 
								&& columnIndex!=9 && columnIndex!=2 && columnIndex!=15){
							view.setVisibility(View.GONE);
							valor=true;
							return valor;
						}
					}
				}
				view.setVisibility(View.VISIBLE);
				TextView tv = null;
				// Columns 15, 9 and 2 are bound to non-text views, so the TextView cast is skipped
				// for them.
				if (columnIndex!=15 && columnIndex!=9 && columnIndex!=2){
			    	tv = (TextView) view;
			    }
				switch(columnIndex){
				// The running balance is queried from the database for each row at that row's
				// date.
				case 1:
					if(showRunningBalance){
						xDate = cursor.getLong(8);
						double xAccum=mDbHelper.getBalanceBothFiltersMultipleCurrencies(xDate,stCurrencyDefault);
						tv.setText(nfCurrencyDefault.format(xAccum));
						if(xAccum>=0){
							tv.setTextColor(colorPositiveDark-textDimmed);	
						}else{
							tv.setTextColor(colorNegativeDark-textDimmed);
						}
						tv.setVisibility(View.VISIBLE);
					}else{
						tv.setVisibility(View.GONE);
					}
					valor=true;
					break;
				// The expand/collapse icon of the day stores that day's code in its tag, so the
				// click listeners can find the mapDates entry.
				case 2:
					ImageView iv = (ImageView) view;
					if(currentStatusDay==1){
						iv.setImageResource(R.drawable.tree_open);
					}else{
						iv.setImageResource(R.drawable.tree_close);
					}
					view.setOnClickListener(setVisibilityRecords);
					view.setOnLongClickListener(collapseAll);
					view.setTag(R.id.id_Row,getDayCode(cursor.getLong(8)));
			    	valor=true;
			    	break;
				// The date box shows only on the first row of each day.
				case 15:
					if(sameDay){
						view.setVisibility(View.GONE);
					}else{
						view.setVisibility(View.VISIBLE);
					}
					valor=true;
					break;
				// Daily sum over midnight to the next midnight of the row's day, as income −
				// expenses = net. For income 50 and expenses 20 it reads 50 − 20 = 30; same-day
				// and future rows leave it blank.
				case 16:
					if(sameDay || isInTheFuturue){
						tv.setText("");
					}else{
						xDate = cursor.getLong(8);
						Calendar t=Calendar.getInstance();
						t.setTimeInMillis(xDate);
						// t is cut to midnight of the row's day, and t2 is the following midnight,
						// which gives a half-open one-day window.
						t.set(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH),0,0,0);
						t.set(Calendar.MILLISECOND,0);
						
						Calendar t2=Calendar.getInstance();
						t2.set(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						t2.set(Calendar.MILLISECOND,0);
						t2.add(Calendar.DAY_OF_MONTH, 1);
						
						long date1=t.getTimeInMillis();
						long date2=t2.getTimeInMillis();
						
						double totIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(date1, date2, false, stCurrencyDefault);
						double totExpenses = -mDbHelper.getBalanceVisibleMultipleCurrencies(date1, date2, true, stCurrencyDefault);
						double tot = totIncome - totExpenses;

						tv.setText(nfCurrencyDefault.format(totIncome)
									+ " - " + nfCurrencyDefault.format(totExpenses)
									+ " = " + nfCurrencyDefault.format(tot));
					}
					valor=true;
					break;
				// Date line, with the future marker appended for future rows.
				case 8:
					//CONVIERTE LA FECHA SEGUN EL LENGUAJE
					xDate = cursor.getLong(8);
					String stFuture="";
					if(isInTheFuturue) stFuture=res.getString(R.string.in_the_future);
					tv.setText(((String)DateFormat.format(res.getString(R.string.eee_mmm_d), xDate)) +", "+DateFormat.format("yyyy", xDate)+"  "+stFuture);
					valor=true;
					break;
				// Each row is formatted in its own currency, with that currency's default fraction
				// digits.
				case 6:
					stCurrency=cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
					c = Currency.getInstance(stCurrency);
            		nf = NumberFormat.getCurrencyInstance();
            		nf.setCurrency(c);
            		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
	            	xAmmount = cursor.getDouble(6);
		            tv.setText(nf.format(xAmmount));
		            //TRANSFER?
					if(cursor.getLong(20)>0){
						// For transfers (column 20 positive) the amount shows unsigned, with "+/-"
						// in the positive colour; other rows are coloured by sign.
						xAmmount=Math.abs(xAmmount);
						tv.setText(nf.format(xAmmount)+"+/-");
						tv.setTextColor(colorPositiveDark);
					}else{
						tv.setText(nf.format(xAmmount));
						if(xAmmount>=0){
							tv.setTextColor(colorPositiveDark);	
						}else{
							tv.setTextColor(colorNegativeDark);
						}
					}
					valor=true;
					break;
				// For a transfer, the other account is found through the linked transaction in
				// column 20, and the text becomes ">>>" between two account icons.
				case 5:
					int xIdIcon = cursor.getInt(19);
					String stAccount;
					int typeExp =cursor.getInt(20);
					if(typeExp >0){
						long newAcc=mDbHelper.getTransactionAccount(typeExp);
						int newIcon=mDbHelper.getAccountIcon(newAcc);
						stAccount=">>>";
						xAmmount = cursor.getDouble(6);
						tv.setTextColor(0xFF400000);
						// A positive amount puts the other account's icon on the left and this
						// row's account on the right; otherwise the order is reversed.
						if(xAmmount>0){
							tv.setCompoundDrawablesWithIntrinsicBounds(getRes(newIcon), null, getRes(xIdIcon), null);
						}else{
							tv.setCompoundDrawablesWithIntrinsicBounds(getRes(xIdIcon), null, getRes(newIcon), null);
						}
					}else{
						// Plain rows show the account title, followed by its subtitle when there
						// is one.
						String stTitle=cursor.getString(1);
						String stSubTitle = cursor.getString(3);
						stAccount=stTitle;
						if(stSubTitle!=null){
							stAccount=stAccount+stSubTitle;
						}
						tv.setCompoundDrawablesWithIntrinsicBounds(getRes(xIdIcon), null, null, null);
						tv.setTextColor(0xFF002080);
					}
					tv.setText(stAccount);
					
					valor=true;
					break;
				case 7:
					xCategory = cursor.getInt(7);
					// The view tagged "icon" shows the category icon from column 17; the other
					// view shows the text, or "--" for category 0.
					String stTag=(String)view.getTag();
					if(stTag.compareTo("icon")==0){
						if (showIcons){
							int xIcon = cursor.getInt(17);
							tv.setBackgroundResource(CatSettings.CAT_ICONS[xIcon]);
						}else{
							tv.setBackgroundResource(R.drawable.empty_point);
						}
					}else{
						if (xCategory==0) {
							tv.setText("--\n");
						} else {
							String stCat = cursor.getString(12);
							String stSub = cursor.getString(13);
							// A non-zero category with no title from the query shows the
							// deleted-category text.
							if (stCat==null) {
								tv.setText(res.getString(R.string.category_deleted));
							} else { 
								tv.setText(stCat+":\n"+"\u2022 "+stSub+" ");
							}
						}
					}
					
					valor=true;
					break;
				// Colour strip from column 18, hidden when colours are turned off.
				case 18:
					tv = (TextView) view;
					if(showColors){
						int xColor = cursor.getInt(18);
						tv.setBackgroundColor(xColor);
						tv.setVisibility(View.VISIBLE);
					}else{
						tv.setVisibility(View.GONE);
					}
					valor=true;
				break;
			    // Column 9 shows only for expanded days; future rows get a tinted background.
			    case 9:
			    	if (currentStatusDay==1) {
			    		view.setVisibility(View.VISIBLE);
			    		if(isInTheFuturue){
			    			view.setBackgroundColor(0xFFFFC0C0);
			    		}else{
			    			view.setBackgroundColor(0);
			    		}
			    	}else{
			    		view.setVisibility(View.GONE);			    		
			    	}
			    	valor=true;
			    	break;
				// Joins up to four parts with newlines: tax line, notes, comments and tags; the
				// view is hidden when none is present.
				case 10:
					if(showNotes){
						stNote=cursor.getString(10);
						stComments=cursor.getString(11);
						xCategory = cursor.getInt(7);
						// The tag count for the row's category selects how many of the three tag
						// titles and values to add.
						int numTags=mDbHelper.getNumTags(xCategory);
						String stTags=null;
						if(numTags>0) stTags=mDbHelper.TAG_Title1+": "+mDbHelper.fetchTagValue(currentRowId,mDbHelper.TAG_RowId1);
						if(numTags>1) stTags+="\n"+mDbHelper.TAG_Title2+": "+mDbHelper.fetchTagValue(currentRowId, mDbHelper.TAG_RowId2);
					    if(numTags>2) stTags+="\n"+mDbHelper.TAG_Title3+": "+mDbHelper.fetchTagValue(currentRowId, mDbHelper.TAG_RowId3);
					    String st=null;
					    mDbHelper.fetchTaxes(currentRowId);
					    // The tax line reads net + (minimum + net × percentage / 100); with net
					    // 100, minimum 2 and 5%, it shows 100 + 7 in the row's currency.
					    if(mDbHelper.EXT_Neto!=0){
					    	st=nf.format(mDbHelper.EXT_Neto)+" + "+nf.format(mDbHelper.EXT_Minimum+mDbHelper.EXT_Neto*mDbHelper.EXT_Percentage/100.0);
					    }
					    if (stNote!=null && stNote.length()>0){
					    	if(st!=null){
					    		st+="\n"+res.getString(R.string.notes)+": "+stNote;
					    	}else{
					    		st=res.getString(R.string.notes)+": "+stNote;
					    	}
					    }
					    if (stComments!=null && stComments.length()>0){
					    	if(st!=null){
					    		st+="\n"+res.getString(R.string.comments)+": "+stComments;
					    	}else{
					    		st=res.getString(R.string.comments)+": "+stComments;
					    	}
					    }
					    if(stTags!=null){
					    	if(st!=null){
					    		st+="\n"+stTags;
					    	}else{
					    		st=stTags;
					    	}
					    }
					    tv.setText(st);
					    if (st!=null) {
					    	tv.setVisibility(View.VISIBLE);
					    } else {
					    	tv.setVisibility(View.GONE);
					    }
					}else{
						tv.setVisibility(View.GONE);
					}
					valor=true;
					break;
				}
				return valor;
			}
			
		};
		
		///////////////////////////
		///////////////////////////
		expenses.setViewBinder(new ExpenderBinder());
		// The context menu on the list supplies the delete and duplicate actions.
		registerForContextMenu(getListView());
		
		
		//Position to new record
		ListView l=getListView();
		// When newId is set, the cursor is scanned until that key is found; if it is not found,
		// the scan ends past the last row and nothing is selected.
		boolean exist=ExpCursor.moveToFirst();
		if(exist){
			if(newId>0){
				while(ExpCursor.getLong(4)!=newId){
					if(!ExpCursor.moveToNext()) break;
				}
			}
			if(!ExpCursor.isAfterLast()){
				if(newId==ExpCursor.getLong(4)){
					l.setSelection(ExpCursor.getPosition());
				}
			}
		}

	}

	/**
	 * Changing period resets the collapse map and the selected row, then rebuilds in the order
	 * bounds, label, list, totals, since each step reads what the one before it set.
	 */
	private OnClickListener NextMonth = new OnClickListener() {
		public void onClick(View v) {
			mapDates=new HashMap<Integer,Integer>();
			newId=0;
			moveNextMonth();
			setDates();
			fillDate();
			filldata();
			fillTotals();
		}
	};
	
	private OnClickListener BeforeMonth = new OnClickListener() {
		public void onClick(View v) {
			mapDates=new HashMap<Integer,Integer>();
			newId=0;
			moveBeforeMonth();
			setDates();
			fillDate();
			filldata();
			fillTotals();
		}
	};

	private OnClickListener AddTransaction = new OnClickListener() {
		public void onClick(View v) {
			addTrans(TRANSACTION);
		}
	};
	
	
	private OnClickListener AddTransfer = new OnClickListener() {
		public void onClick(View v) {
			addTrans(TRANSFER);
		}
	};
	
	
	private OnClickListener SelectAccounts = new OnClickListener() {
		public void onClick(View v) {
			setFilterAccounts();
		}
	};

	private OnClickListener SelectCategories = new OnClickListener() {
		public void onClick(View v) {
			setFilterCategories();
		}
	};

	private OnClickListener clickOnDates = new OnClickListener() {
		public void onClick(View v) {
			callListPeriods();
		}
	};
	
	private OnClickListener callMenuTabs = new OnClickListener() {
		public void onClick(View v) {
			callMenuTabs();
		}
	};

	private OnClickListener callMenuOptions = new OnClickListener() {
		public void onClick(View v) {
			callMenuOptions();
		}
	};

	/**
	 * Long press opens templates only when at least one account exists. It returns true, so the
	 * press is consumed and the click listener that adds a transaction does not also fire.
	 */
	private OnLongClickListener CallTemplatesLongClick =new View.OnLongClickListener() {
	public boolean onLongClick(View v) {
		if(mDbHelper.numAccounts()>0){
			callTemplates();
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
			toast.show();
		}
		// Consumed, so the tap that ends the long press does not open a new transaction too.
		return true;
	}
	};

	private OnClickListener totals=new View.OnClickListener() {
		public void onClick(View v) {
			callTotals();
		}
	};
	
	private OnClickListener listCurrencies=new View.OnClickListener() {
		public void onClick(View v) {
			showListCurrencies2();
		}
	};

	/**
	 * Tapping a day icon flips that day between expanded and collapsed, returns to per-day mode,
	 * and requeries so every row is bound again.
	 */
	private OnClickListener setVisibilityRecords=new View.OnClickListener() {
		public void onClick(View v) {
			if(vibrationOn){
				Vibrator v1=(Vibrator) getSystemService(VIBRATOR_SERVICE);
				v1.vibrate(60);
			}
			Integer idRow=(Integer)v.getTag(R.id.id_Row);
			Integer flag=mapDates.get(idRow);
			// The day's entry was stored when its row was bound, so the lookup finds 1 or 2.
			mapDates.put(idRow, (flag==1)?2:1);
			collapseStatus=0;
			ExpCursor.requery();
		}
	};
	
	/**
	 * A long press sets the global mode opposite to the pressed day's state and records the time,
	 * so the list tap that may follow is ignored.
	 */
	private OnLongClickListener collapseAll=new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			if(vibrationOn){
				Vibrator v1=(Vibrator) getSystemService(VIBRATOR_SERVICE);
				v1.vibrate(60);
			}
			Integer idRow=(Integer)v.getTag(R.id.id_Row);
			Integer flag=mapDates.get(idRow);
			
			collapseStatus=(flag==1)?2:1;
			justCollapse=Calendar.getInstance().getTimeInMillis();
			ExpCursor.requery();
			return true;
		}
	};

	/**
	 * Opens the editor only for rows of expanded days, and only when more than 4000 ms have passed
	 * since a collapse-all; justCollapse is cleared either way.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mDbHelper.fetchExpens(id);
		if((Calendar.getInstance().getTimeInMillis()-justCollapse)>4000 && getStatusDay(mDbHelper.EXP_Date)==1) {
			justCollapse=0;
			Intent i=new Intent(this, AddTransaction.class);
			i.putExtra("ROWID", id);
			if(mDbHelper.getTypeTransaction(id)>0){
				i.putExtra("TYPE", Expenses.TRANSFER);
			}
			startActivityForResult(i,1);
		}
		justCollapse=0;
		
	}

	/**
	 * Row-tracking state shared between filldata and the binder; it persists across setViewValue
	 * calls because each row's columns are bound one by one.
	 */
	private long previousRowId=0L;
	private long currentRowId=0L;
	
	private long previousType=0L;
	private boolean sameDay=false;
	
	private int currentDay;
	private int currentMonth;
	private int currentYear;
	private int previousDay;
	private int previousMonth;
	private int previousYear;
	
	boolean isInTheFuturue=false;
	boolean isTransfer=false;
	/**
	 * State of the current row's day; it is set once per new row and read by the later columns of
	 * that row.
	 */
	private int currentStatusDay;
	
	/**
	 * These three items act on the long-pressed row through its adapter id.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_transaction));
        menu.add(0, MENU_COPY, 0, res.getString(R.string.duplicate_transaction));
        menu.add(0, MENU_COPY_OPEN, 0, res.getString(R.string.duplicate_and_open));
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        // Delete requeries the same cursor and refreshes the totals.
        case MENU_DELETE:
            mDbHelper.deleteTransaction(info.id);
            ExpCursor.requery();
            fillTotals();
        	return true;
        case MENU_COPY:
        	// The copy's key goes into newId, so the rebuilt list scrolls to it.
        	newId=mDbHelper.copyTransaction(info.id);
        	fillTotals();
        	filldata();
            Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.transactions_added)+": 1", Toast.LENGTH_LONG);
			toast.show();
			return true;
        case MENU_COPY_OPEN:
        	// The copy opens in the editor with code 1, so on return the list jumps to the copy's
        	// date.
        	long idCate=mDbHelper.copyTransaction(info.id);
        	Intent i=new Intent(this, AddTransaction.class);
			i.putExtra("ROWID", idCate);
			startActivityForResult(i,EDIT_TRANSACTION);
        	return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * ReportStatement's result comes back under FROM_EXPORTING, where the Export object made in
     * callExport finishes the work.
     */
    void exportingTrans(){
		Intent i=new Intent(this, ReportStatement.class);
		i.putExtra("TYPE_EXP", export.typeExp);
		startActivityForResult(i, FROM_EXPORTING);
	}
    
    
    /**
     * Computes the half-open range: mMonthFirst is included, and mMonthEnd is the start of the
     * next period.
     */
    public static void setDates(){
	    	//Se moverá hasta el principio del periodo.
	    	int xYear=mActualDate.get(Calendar.YEAR);
	    	int xMonth=mActualDate.get(Calendar.MONTH);
	    	int xDay=mActualDate.get(Calendar.DAY_OF_MONTH);
	    	int xDayWeek=mActualDate.get(Calendar.DAY_OF_WEEK);
	    	Calendar tempDate=Calendar.getInstance();
	    	// Starts from midnight of mActualDate's day, so the bounds have no time-of-day part.
	    	tempDate.set(xYear, xMonth, xDay, 0, 0, 0);
	    	tempDate.set(Calendar.MILLISECOND,0);
	    	switch(TYPE_PERIOD){
	    	// Moves to dateCustomMonth in the same month and steps back a month if that day is
	    	// later than mActualDate. With start day 15 and mActualDate on the 10th, the period
	    	// runs from the previous month's 15th to this month's 15th.
	    	case 0: //MONTHLY
	    		tempDate.set(Calendar.DAY_OF_MONTH, dateCustomMonth);
	    		if(tempDate.getTimeInMillis()>mActualDate.getTimeInMillis()){
	    			tempDate.add(Calendar.MONTH,-1);
	    		}
	    		mMonthFirst=tempDate.getTimeInMillis();
	    		tempDate.add(Calendar.MONTH,1); //Nueva fecha que se cogerá
	    		mMonthEnd=tempDate.getTimeInMillis();
	    		break;
	    	case 1: //WEEKLY
	    		// Sunday (1) becomes 8 so the week counts from Monday; a positive offset steps
	    		// back 7 days. With offset 0 and Wednesday (4), diff is 2 − 4 = −2, which gives
	    		// the Monday before.
	    		if(xDayWeek==1) xDayWeek=8;
	    		int diff=(Calendar.MONDAY-xDayWeek+dateCustomWeek);
	    		if(diff>0) diff=diff-7;
	    		tempDate.add(Calendar.DAY_OF_MONTH, diff);
	    		mMonthFirst=tempDate.getTimeInMillis();
	    		tempDate.add(Calendar.DAY_OF_MONTH,7);
	    		mMonthEnd=tempDate.getTimeInMillis();
	    		break;
	    	case 2: //CUSTOM
	    		// Custom periods take the stored bounds as they are, without moving to midnight.
	    		mMonthFirst=dateCustomBegin;
	    		mMonthEnd=dateCustomEnd;
	    		break;
	    	}
	}


	
	/**
	 * Earlier periods are reachable only if the earliest transaction date is positive and before
	 * mMonthFirst.
	 */
	public void arrows(){
		//Desactiva los botones Next y Before.
		if (mDbHelper.getDateMinTransaction()<mMonthFirst && mDbHelper.getDateMinTransaction()>0){
			mButtonBefore.setVisibility(View.VISIBLE);
		}else{
			mButtonBefore.setVisibility(View.INVISIBLE);
		}
		
		// Next is hidden when no transaction falls after the period and the period has not yet
		// ended; a past period keeps it visible.
		if(mDbHelper.getDateMaxTransaction()<mMonthEnd && Calendar.getInstance().getTimeInMillis()<=mMonthEnd){
			mButtonNext.setVisibility(View.INVISIBLE);
		}else{
			mButtonNext.setVisibility(View.VISIBLE);
		}
		// Custom periods hide both arrows, whatever the checks above decided.
		if(TYPE_PERIOD==2){
			mButtonBefore.setVisibility(View.INVISIBLE);
			mButtonNext.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	/**
	 * Opens the screen that matches the id and then finishes this activity; an id with no case
	 * (such as imageButton7 or imageButton9) only finishes it.
	 */
	private void callTabs(int id){
		Intent i=null;
		switch(id){
		case R.id.imageButton1:
			i=new Intent(this, Accounts.class);
			break;
		case R.id.imageButton2:
			i=new Intent(this, Statements.class);
			break;
		case R.id.imageButton3:
			i=new Intent(this, Expenses.class);
			break;
		case R.id.imageButton4:
			i=new Intent(this, Bills.class);
			break;
		case R.id.imageButton5:
			i=new Intent(this, Budget.class);
			break;
		case R.id.imageButton6:
			i=new Intent(this, Projects.class);
			break;
		case R.id.reng_go_to_database:
			i=new Intent(this, DatabaseInfo.class);
			break;
		case R.id.reng_go_to_cat:
			i=new Intent(this, CatSettings.class);
			break;
		case R.id.imageButton8:
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int width;
			int hight;
			int orientation=display.getOrientation();
			if(orientation==0){
				width=layout.getWidth();
				hight=layout.getHeight();
			}else{
				hight=layout.getWidth();
				width=layout.getHeight();
			}
			i=new Intent(this, AllGraphs.class);
			i.putExtra("WIDTH", width); 
			i.putExtra("HIGHT", hight);
			break;
		}
		if(i!=null) startActivity(i);
		finish();
	}
	
	/**
	 * Every tab button uses this listener; the view id selects the screen.
	 */
	private OnClickListener callTabs=new View.OnClickListener(){
		public void onClick(View v) {
			if(vibrationOn){
				Vibrator v1=(Vibrator) getSystemService(VIBRATOR_SERVICE);
				v1.vibrate(60);
			}
			callTabs(v.getId());
		}
	};

	/**
	 * Opens SyncInfo once when the NEW_SYNC_INFO flag is set, clearing the flag first.
	 */
	private void checkSyncStatus(){
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean newSync=settings.getBoolean("NEW_SYNC_INFO", false);
		if(newSync){
			SharedPreferences.Editor editor=settings.edit();
			editor.putBoolean("NEW_SYNC_INFO", false);
			editor.commit();
			Intent i=new Intent(this, SyncInfo.class);
			startActivity(i);
		}
	}
	
	private boolean fromOtherActivity=false;
	
	/**
	 * Asks for the password on restart when it is turned on, unless fromOtherActivity is set; the
	 * flag is then cleared so it covers a single restart.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if(!fromOtherActivity){
			boolean passwordActivated;
			SharedPreferences def=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			passwordActivated=def.getBoolean("PASSWORD_ACTIVATED",false);
			if(passwordActivated){
	        	Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		fromOtherActivity=false;
	}

	/**
	 * Runs after onCreate and after each onActivityResult, so every change those make to dates,
	 * period or currency is applied here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Bounds are recomputed before fillTotals and filldata read them.
		setDates();
		//Colors-Icons from SettingsPref
		SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		showRunningBalance = def.getBoolean("SHOW_RUNNING_BALANCE", true);
		vibrationOn = def.getBoolean("VIBRATION_ACTIVATED", true);
		showNotes = def.getBoolean("SHOW_NOTES", true);
		showColors = def.getBoolean("SHOW_COLORS", true);
		showIcons = def.getBoolean("SHOW_ICONS", true);
		stCurrencyDefault=def.getString("CURRENCY_DEFAULT_LIST", null);
		// With no stored default currency, the first currency from the database is used and saved.
		if(stCurrencyDefault==null){
			stCurrencyDefault=mDbHelper.getFirstCurrency();
			SharedPreferences.Editor editor=def.edit();
			editor.putString("CURRENCY_DEFAULT_LIST", stCurrencyDefault);
			editor.commit();
		}
		
		// Two formatters with the same settings: nfCurrencyDefault, used here, and the static
		// nfCurrency.
		Currency c = Currency.getInstance(stCurrencyDefault);
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(c);
        nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
		nfCurrencyDefault=nf;
		
		nfCurrency = NumberFormat.getCurrencyInstance();
		nfCurrency.setCurrency(c);
		nfCurrency.setMaximumFractionDigits(c.getDefaultFractionDigits());
		
		// Totals, list and label are built in that order from the bounds set above.
		fillTotals();
		filldata();
		fillDate();
		
		mAddTransaction.setVisibility(View.VISIBLE);

		//Turns on/off filters for accounts
		if(mDbHelper.numAccountsSelected()<mDbHelper.numTotAccounts()){
			// A filter shows as active (red) when fewer accounts are selected than exist;
			// categories use the same rule below.
			mFilterAcc.setImageResource(R.drawable.filters_acc_on);
			mFilterAcc.setBackgroundResource(R.drawable.button_red_dark);
		}else{
			mFilterAcc.setImageResource(R.drawable.filters_acc_off);
			mFilterAcc.setBackgroundResource(R.drawable.button_blue_dark);
		}
		if(mDbHelper.numCategoriesSelected()<mDbHelper.NumCategories()){
			mFilterCat.setImageResource(R.drawable.filters_cat_on);
			mFilterCat.setBackgroundResource(R.drawable.button_red_dark);
		}else{
			mFilterCat.setImageResource(R.drawable.filters_cat_off);
			mFilterCat.setBackgroundResource(R.drawable.button_blue_dark);
		}
		int pad5=(int)res.getDimension(R.dimen.padding_05_buttons_normal); 
		int pad10=(int)res.getDimension(R.dimen.padding_10_buttons_big);
		mFilterAcc.setPadding(pad10, pad5, pad10, pad5);
		mFilterCat.setPadding(pad10, pad5, pad10, pad5);

		//Add transaction?
		if(addTransaction){
			// Cleared before use, so later resumes do not open the add screen again.
			addTransaction=false; //Para que no la siga haciendo
			addTrans(Expenses.TRANSACTION);
		}
	}

	
	/**
	 * Cancels the balance task so it does not update views while the activity is paused, and drops
	 * the pending row selection.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(calcTotTask!=null) calcTotTask.cancel(true);
		newId=0;
	}


	
	/**
	 * Closes the database helper opened in onCreate.
	 */
	@Override
	 public void onDestroy(){
		 super.onDestroy();
		 mDbHelper.closeAll();
	}

	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event){
		return super.onKeyDown(KeyCode, event);
	}


	/**
	 * Looks up the views and attaches every listener; called from onCreate after setContentView.
	 */
	public void setViews(){
		mAddTransaction=(Button)findViewById(R.id.b_add_transaction);
		mAddTransfer=(Button)findViewById(R.id.b_add_transfer);
		
		mCurrency=(TextView)findViewById(R.id.currency);
		tvLabelTotal=(TextView)findViewById(R.id.label_totals);
		mTotals=(TextView)findViewById(R.id.b_totals);
		mButtonNext=(Button)findViewById(R.id.b_after);
		mButtonBefore=(Button)findViewById(R.id.b_before);
		mTVstDate=(TextView)findViewById(R.id.stdate);
		mFilterAcc=(ImageButton)findViewById(R.id.filter_acc);
		mFilterCat=(ImageButton)findViewById(R.id.filter_cat);
		
		mMenuTabs=(ImageButton)findViewById(R.id.menu);
		mOptions=(ImageButton)findViewById(R.id.options);
		mMenuTabs.setOnClickListener(callMenuTabs);
		mOptions.setOnClickListener(callMenuOptions);
		pbTotal=(ProgressBar)findViewById(R.id.marker_progress);
		
		// Measured later by the graph launchers for the size extras.
		layout = findViewById(R.id.layout);
		
		ib1=(ImageButton)findViewById(R.id.imageButton1);
		ib2=(ImageButton)findViewById(R.id.imageButton2);
		ib3=(ImageButton)findViewById(R.id.imageButton3);
		ib4=(ImageButton)findViewById(R.id.imageButton4);
		ib5=(ImageButton)findViewById(R.id.imageButton5);
		ib6=(ImageButton)findViewById(R.id.imageButton6);
		ib7=(ImageButton)findViewById(R.id.imageButton7);
		ib8=(ImageButton)findViewById(R.id.imageButton8); 
		ib9=(ImageButton)findViewById(R.id.imageButton9);
		
		
		ib1.setOnClickListener(callTabs);
		ib2.setOnClickListener(callTabs);
		ib3.setOnClickListener(callTabs);
		ib4.setOnClickListener(callTabs);
		ib5.setOnClickListener(callTabs);
		ib6.setOnClickListener(callTabs);
		ib7.setOnClickListener(callTabs);
		ib8.setOnClickListener(callTabs);
		ib9.setOnClickListener(callTabs);
		
		// The add button has two listeners: a tap adds a transaction, and a long press opens
		// templates.
		mAddTransaction.setOnClickListener(AddTransaction);
		mAddTransaction.setOnLongClickListener(CallTemplatesLongClick);
		mAddTransfer.setOnClickListener(AddTransfer);
		mButtonNext.setOnClickListener(NextMonth);
		mButtonBefore.setOnClickListener(BeforeMonth);
		mFilterAcc.setOnClickListener(SelectAccounts);
		mFilterCat.setOnClickListener(SelectCategories);
		
		mTotals.setOnClickListener(totals);
		mTVstDate.setOnClickListener(clickOnDates);
		mCurrency.setOnClickListener(listCurrencies);
	}
}
