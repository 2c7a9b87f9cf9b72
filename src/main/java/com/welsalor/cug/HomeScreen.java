/*
 * Shows the app's home menu and prepares the local database before the menu is used. onCreate
 * removes invalid bills once, restores a backup or seeds default categories when none exist, and
 * creates three default accounts in the locale's currency when there are none. It then wires the
 * buttons and may route to a password prompt and to a chosen first screen. startAfterPassword
 * carries that screen from onCreate to onActivityResult, which opens it only after a successful
 * password. onResume pays due bills and switches the transaction buttons to a warning dialog while
 * no accounts exist, opening the database helper before this work and closing it after.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.client2.session.Session;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Currency;
import java.util.Locale;

public class HomeScreen extends Activity {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	public static final String BACKUP_PATH = "Spensa/Backup";
	public static final String DATA_PATH = "/data/com.welsalor.cug/databases/data";
	/**
	 * Packed ARGB values with a fully opaque alpha byte: a dark and a light shade for negative
	 * amounts and for positive ones.
	 */
	public static final int colorNegativeDark = 0xFFa00000, colorNegativeLight = 0xFFffc0c0;
	public static final int colorPositiveDark = 0xFF005000, colorPositiveLight = 0xFFa0ffa0;
	public static final int timeVibration = 60;
	public static final boolean SPENSA_PRO = false;
	public static final boolean MENU_STYLE = true;
	public static final boolean AMAZON = false;
	/**
	 * Mutable static, so every screen sees the value onCreate last derived from the
	 * DONT_SHOW_MY_RATING preference.
	 */
	public static boolean showMyRating = true;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	private Handler mHandler;
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
	
	private static final byte[] SALT; 
	static {
		SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0 };
	}
	

    /**
     * The password result is the only request code onActivityResult acts on; MESSAGE dialogs and
     * the feature screens' code 0 fall through it.
     */
    private static final int ACTION_ENTER_PASSWORD = 11;
    private static final int MESSAGE = 1; 
    
    // The screen that the start asked for, opened once the password is entered.
    private Intent startAfterPassword;

	private Resources res;
	private DataDbAdapter mDbHelper;
		
	private View layout;
	private Button bAccounts, bExpenses, bBills, bStatements, bBudget, bProjects;
	private Button bCharts, bCategories, bDatabase;

	private OnClickListener expenses = new OnClickListener() {
		public void onClick(View v) {
			callExpenses();
		}
	};

	private OnClickListener accounts = new OnClickListener() {
		public void onClick(View v) {
			callAccounts();
		}
	};
	
	
	private OnClickListener statements = new OnClickListener() {
		public void onClick(View v) {
			callStatements();
		}
	};
	
	private OnClickListener bills = new OnClickListener() {
		public void onClick(View v) {
			callBills();
		}
	};
	
	private OnClickListener budget = new OnClickListener() {
		public void onClick(View v) {
			callBudget();
		}
	};
	
	
	private OnClickListener projects = new OnClickListener() {
		public void onClick(View v) {
			callProjects();
		}
	};
	
	private OnClickListener charts = new OnClickListener() {
		public void onClick(View v) {
			callCharts();
		}
	};

	private OnClickListener categories = new OnClickListener() {
		public void onClick(View v) {
			callCategories();
		}
	};
	
	private OnClickListener database = new OnClickListener() {
		public void onClick(View v) {
			callDatabase();
		}
	};
	
	
	/**
	 * Swapped in by onResume for the transaction buttons while no account exists, so those screens
	 * can't open without one.
	 */
	private OnClickListener callAlertNoAccounts = new OnClickListener() {
		public void onClick(View v) {
			alertNoAccounts();
		}
	};

	
	/**
	 * Cancelling the password screen finishes the home screen, so backing out of the prompt leaves
	 * the app instead of exposing the menu. The right password opens the screen that the start
	 * asked for.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any canceled request other than the password prompt is ignored.
		if (resultCode == RESULT_CANCELED) {
			if( requestCode == ACTION_ENTER_PASSWORD ){
				finish();
			}
		} else {
			switch (requestCode) {
			case ACTION_ENTER_PASSWORD:
				if ( startAfterPassword != null ) startActivity(startAfterPassword);
				break;
			}
		}
	}

	//------------------------------------------------------------
	public void addCategories() {
		
		// The count comes from a string resource and must not exceed 14, the length of listCat, or
		// the loop reads past the array.
		int totcat = Integer.valueOf(res.getString(R.string.tot_categories));
		
		Integer[] listCat = { R.array.list_categories_01, R.array.list_categories_02, R.array.list_categories_03,
				R.array.list_categories_04, R.array.list_categories_05, R.array.list_categories_06,
				R.array.list_categories_07, R.array.list_categories_08, R.array.list_categories_09,
				R.array.list_categories_10, R.array.list_categories_11, R.array.list_categories_12,
				R.array.list_categories_13, R.array.list_categories_14};

		for (int i=0; i < totcat; i++) {
			
			// Each array holds a top category name at index 0, a numeric value at index 1 parsed
			// with Integer.valueOf, and subcategory names from index 2; e.g.
			// {"Food","3","Groceries","Dining"} adds one top category and two children.
			String[] listSubs = res.getStringArray(listCat[i]);
			
			long idCat = mDbHelper.addCategory(listSubs[0], 0, Integer.valueOf(listSubs[1]));
			
			int lengthList = listSubs.length;
			
			
			for (int j=2; j<lengthList; j++) {
				
				// Children are linked to the new row's id, narrowed from long to int.
				mDbHelper.addCategory(listSubs[j], (int) idCat, 0);
				
			}
			
		}
	}
	
	//-----------------------------------------------------------------
	private void callExpenses() {
		Intent i = new Intent(this, Expenses.class);
		startActivityForResult(i, 0);		
	}

	private void callAccounts() {
		Intent i = new Intent(this, Accounts.class);
		startActivityForResult(i, 0);		
	}
	
	private void callStatements() {
		Intent i = new Intent(this, Statements.class);
		startActivityForResult(i, 0);		
	}

	private void callBills() {
		Intent i = new Intent(this, Bills.class);
		startActivityForResult(i, 0);		
	}

	private void callBudget() {
		Intent i = new Intent(this, Budget.class);
		startActivityForResult(i, 0);		
	}
	
	private void callProjects() {
		Intent i = new Intent(this, Projects.class);
		startActivityForResult(i, 0);		
	}
	
	
	private void callCharts() {
		
		// Reports the layout size as seen in the natural rotation: a layout measuring 800x480
		// while rotated gives WIDTH 480 and HIGHT 800, the same pair as 480x800 unrotated. The
		// layout must already be measured, or both are 0.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int hight, width;
		
		// 0 is the display's natural rotation
		if ((display.getOrientation() == 0)) {
			
			width = layout.getWidth();
			hight = layout.getHeight();
			
		} else {
			
			hight = layout.getWidth();
			width = layout.getHeight();
			
		}
		
		Intent i = new Intent(this, AllGraphs.class);
		
		i.putExtra("WIDTH", width);
		// The chart screen has to read this exact key spelling.
		i.putExtra("HIGHT", hight);
		
		startActivityForResult(i, 0);
		
	}

	private void callCategories() {
		Intent i = new Intent(this, CatSettings.class);
		startActivityForResult(i, 0);		
	}
	
	private void callDatabase() {
		Intent i = new Intent(this, DatabaseInfo.class);
		startActivityForResult(i, 0);		
	}
	
	private void alertNoAccounts() {
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("NO_TITLE", true);
		i.putExtra("ICON", R.drawable.alert);
	    i.putExtra("TEXT", res.getString(R.string.one_transaction));
		// MESSAGE only marks the dialog; its result is not handled.
		startActivityForResult(i, MESSAGE);
	}

	private void alertNoLicense() {
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("NO_TITLE", true);
		i.putExtra("ICON", R.drawable.alert);
	    i.putExtra("TEXT", "Sorry. I can not connect with Google Play to verify the license of this app. Please, try again.");
		startActivityForResult(i, MESSAGE);
	}
	
    private void displayResult() {
	    // mHandler was created on the UI thread in onCreate, so posting to it runs the dialog and
	    // finish on that thread whichever thread the license callback arrives on.
	    mHandler.post(new Runnable() {
		        public void run() {
				alertNoLicense();
				finish();
				}
			}
		);
	}
    
	private void checkSyncStatus(){
    	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean newSync = settings.getBoolean("NEW_SYNC_INFO", false);
		
		// The flag is cleared before SyncInfo opens, so the sync notice shows once per time the
		// flag is set.
		if (newSync) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("NEW_SYNC_INFO", false);
			editor.commit();

			Intent i = new Intent(this, SyncInfo.class);
			startActivity(i);
		}
}
	
	
	@Override
	public void onResume() {

		// The helper is opened before the queries below and closed at the end of this method.
		mDbHelper.open();
		super.onResume();
		
		// Returns how many transactions were created for due bills; the toast appears only when
		// that count is positive.
		int num = mDbHelper.payDueBills(getApplicationContext());

		if ( num > 0 ) {

			Toast toast = Toast.makeText(getApplicationContext(), "Trans. created auto.: " + num, Toast.LENGTH_LONG);
			toast.show();
			
		}
	
		// Rechecked on every resume, so adding an account in Accounts re-enables these six buttons
		// on return; Accounts, Categories and Database keep the listeners from setButtons.
		if (mDbHelper.numAccounts() == 0) {
			
			bBills.setOnClickListener(callAlertNoAccounts);
			bExpenses.setOnClickListener(callAlertNoAccounts);
			bStatements.setOnClickListener(callAlertNoAccounts);
			bBudget.setOnClickListener(callAlertNoAccounts);
			bProjects.setOnClickListener(callAlertNoAccounts);
			bCharts.setOnClickListener(callAlertNoAccounts);
		
		} else {
			
			bBills.setOnClickListener(bills);
			bExpenses.setOnClickListener(expenses);
			bStatements.setOnClickListener(statements);
			bBudget.setOnClickListener(budget);
			bProjects.setOnClickListener(projects);
			bCharts.setOnClickListener(charts);
			
		}
		
		mDbHelper.closeWithoutAlarm();
		checkSyncStatus();
		
	}
	

	/**
	 * Must run after setContentView, since every lookup here searches the current layout.
	 */
	private void setButtons() {
		
		bAccounts = (Button) findViewById(R.id.accounts);
		bExpenses = (Button) findViewById(R.id.expenses);
		bStatements = (Button) findViewById(R.id.statements);
		bBills = (Button) findViewById(R.id.bill);
		bBudget = (Button) findViewById(R.id.budget);
		bProjects = (Button) findViewById(R.id.projects);
		bCategories = (Button) findViewById(R.id.categories);
		bDatabase = (Button) findViewById(R.id.database);
		bCharts = (Button) findViewById(R.id.charts);
		
		layout = findViewById(R.id.layout);
		
		bAccounts.setOnClickListener(accounts);
		bCategories.setOnClickListener(categories);
		bDatabase.setOnClickListener(database);
		
	}
	
	
    @Override  
    public void onDestroy() { 
        super.onDestroy();  
        // Releases the license checker's resources before the database helper closes all
        // connections.
        mChecker.onDestroy();
        mDbHelper.closeAll();           
    }  

    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

        // Construct the LicenseCheckerCallback.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        
        mHandler = new Handler();

        // Construct the LicenseChecker with a policy.
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
				deviceId)), BASE64_PUBLIC_KEY); 

		// Must precede setContentView, as the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.home_screen);
		
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
	
		res = getResources();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean passwordActivated = settings.getBoolean("PASSWORD_ACTIVATED", false);
		boolean errorBillsChecked = settings.getBoolean("ERROR_BILLS_CHECKED", false);
		boolean dont_show_my_rating = settings.getBoolean("DONT_SHOW_MY_RATING", false);
		
		showMyRating = !dont_show_my_rating;
		
		// A one-time cleanup guarded by a preference flag that is set right after it runs.
		if (! errorBillsChecked) {
			
			mDbHelper.deleteInvalidBills();

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ERROR_BILLS_CHECKED", true);
			editor.commit();
			
		}
				
		Export export = new Export();
		
		// With no categories, the helper is closed while Export.Restore runs and reopened
		// afterwards, so the checks below query the restored data.
		if( mDbHelper.NumCategories() == 0 ){
			
			mDbHelper.closeWithoutAlarm();
			export.Restore(this);
			mDbHelper.open();
			
		}
		
		// Still empty after the restore attempt, so the built-in category lists are written.
		if( mDbHelper.NumCategories() == 0 ){
			
			String stToast = res.getString(R.string.initializing_database);

			Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
			toast.show();
			
			addCategories();
			
		}
		
		Currency c;

		// Currency.getInstance throws for a locale without a supported country, in which case USD
		// is used.
		try{
			
			Locale locale = Locale.getDefault();
	        c = Currency.getInstance(locale);
			
		} catch (Exception e){
			
			c = Currency.getInstance("USD"); // Default
			e.printStackTrace();
		}

		
		
		String stCurrency =  c.getCurrencyCode();
        int index=-1;
        
        // The locale's code is kept only if ListCurrencies lists it; e.g. an unlisted code gives
        // index -1 and falls back to USD.
        if (stCurrency != null) {
        	
        	index = ListCurrencies.listCodes.indexOf(stCurrency);
        	
        }
        
        if ( index == -1) {
        	
        	stCurrency = "USD";
        	
        }

        // The three starter accounts are created only when numTotAccounts reports none, all in the
        // chosen currency.
        if ( mDbHelper.numTotAccounts() == 0 ) {
        	
        	mDbHelper.addAccount("My Bank", 1, 15, 
        			"", "0000", 0, 0.0, stCurrency);
        	
        	mDbHelper.addAccount("My Credit", 3, 3, 
        			"", "0000", 0, 0.0, stCurrency);

        	mDbHelper.addAccount("My Cash", 0, 11, 
        			"", "0000", 0, 0.0, stCurrency);

        }
        
		setContentView(R.layout.home_screen);
		
		setButtons();

		// The prompt opens first; any start screen is deferred until it returns successfully.
		if( passwordActivated ){
			
			Intent i = new Intent(this, EnterPassword.class);
			i.putExtra("ACTION", 1);
			startActivityForResult(i, ACTION_ENTER_PASSWORD);
			
		} 
		
		Intent intent = getIntent();
		
		// A true BILL extra opens Bills at once, or after the password when one is required.
		if ( intent.hasExtra("BILL") ){
						
			Bundle extras = getIntent().getExtras();
			
			if ( extras.getBoolean("BILL", false) ){
			
				if ( passwordActivated ) startAfterPassword = new Intent(this, Bills.class);
				else callBills();
			
			}
			
		}
        
        // When checkColorCategories returns true, category colors are reassigned at random.
        if ( mDbHelper.checkColorCategories() ) {
        	
        	String stToast = res.getString(R.string.updating_category_colors);

        	Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
        		
        	toast.show();
        	
        	mDbHelper.randomColorsCategories();
        	
        }
       
		// Captured while the database is still open, because it closes before the start-screen
		// choice below.
		boolean existAccounts=false;
		
		if ( mDbHelper.numAccounts() > 0 ) {
			
			existAccounts=true;
			
		}
		
		if ( mDbHelper.numIconsEmpty() > 0 ) {
			
			mDbHelper.updateIconsAcc();
			
		}

		mDbHelper.closeWithoutAlarm();
	
		// Only with accounts present does the STARTING preference pick a first screen: 1 Accounts,
		// 2 Expenses, 3 Statements, 4 Expenses with ADD_TRANSACTION set; any other value leaves i
		// null and nothing opens.
		if( existAccounts && intent.hasExtra("FROM_STARTING") ){
			
			Intent i = null;
						
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			int fromStarting = Integer.valueOf( prefs.getInt("STARTING", 0) );
			
			switch(fromStarting) {
			
			case 1:
				i = new Intent(this, Accounts.class);
			break;
			
			case 2:
				i = new Intent(this, Expenses.class);
			break;
			
			case 3:
				i = new Intent(this, Statements.class);
			break;
			
			case 4:
				i = new Intent(this, Expenses.class);
				i.putExtra("ADD_TRANSACTION", true);
			break;
			
			}
			
			// With the password on, the screen waits for it, so it does not open above the prompt.
			if ( passwordActivated ) startAfterPassword = i;
			else if ( i != null ) startActivity(i);
			
			
		}
		
		
	}

	/**
	 * Only dontAllow acts; allow just returns and applicationError ignores its code.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            // 291 means the license check should be retried, not denied
            if( reason != 291 ){
            	// Every other denial reason shows the license dialog and closes the home screen.
            	displayResult();
            }   
        }

        public void applicationError(int errorCode) {
        	
        }
    }
	
	
}
