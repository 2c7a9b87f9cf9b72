/*
 * Shows the list of accounts and subaccounts with their balances, a grand total in a chosen
 * default currency, and buttons that open the app's other screens. onCreate finds the views, opens
 * DataDbAdapter and reads settings. onResume works out the filter and help state, then fillTotals
 * and filldata rebuild the total and the list, and AccountsBinder draws each row from the cursor.
 * Dialogs and editors are opened with startActivityForResult, and onActivityResult acts on their
 * answers using idSub and newIdAccount, which are set before each launch. fillTotals shows a quick
 * total at once and starts CalculateTotal to replace it with a more accurate figure off the UI
 * thread.
 */
package com.welsalor.cug;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;

import java.text.NumberFormat;
import java.util.Currency;

public class Accounts extends ListActivity {

	public static final int SETTINGS = 11;
	public static final int EXPORT_ALL = 12;
	public static final int IMPORT = 13;
	public static final int BACKUP = 14;
	public static final int SET_CATEGORIES = 15;
	public static final int SECURITY = 16;
	public static final int RESTORE = 17;
	public static final int MY_RATING = 18;
	public static final int UPGRADE = 19;
	/**
	 * These private codes serve twice: as context-menu item ids in onCreateContextMenu and as
	 * request codes for the editors those items open, so onActivityResult switches on the same
	 * values.
	 */
	private final int ADD_ACCOUNT = 1;
	private final int ADD_SUBACCOUNT = 2;
	private final int DELETE_ACCOUNT = 3;
	private final int DELETE_SUBACCOUNT = 4;
	private final int EDIT_ACCOUNT = 5;
	private final int EDIT_SUBACCOUNT = 6;
	private final int EDIT_TRANSACTION = 7;
	private final int MOVE_UP = 8;
	private final int MOVE_DOWN = 9;
	private final int INITIAL_BALANCE = 10;
	/**
	 * Request codes for CustomDialog confirmations; onActivityResult acts only when the returned
	 * BUTTON extra is 1.
	 */
	public static final int INITIAL_BALANCE_DIALOG = 21;
	public static final int DELETE_ACCOUNT_DIALOG = 22;
	public static final int DELETE_SUBACCOUNT_DIALOG = 23;
	/**
	 * Request code for ListCurrencies; its result carries the chosen code under CURRENCY.
	 */
	private static final int CURRENCIES = 26;
	private static final int DEBT_CALCULATOR = 27;
	private static final int NO_DEBT_ACCOUNTS_DIOLOG = 28;
	private static final int MESSAGE = 25;
	/**
	 * Request code for EnterPassword; a cancelled result with this code opens the password screen
	 * again, so the back key cannot dismiss it.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;
	
	/**
	 * Static account id of the row last opened; it is reset to 0 in onCreate and after an account
	 * is deleted.
	 */
	public static long showAccount = 0;
	
	private DataDbAdapter mDbHelper;
    private Button mAdd, mDebt;
    private ImageButton mMore;
    private TextView mTotal, mCurrency, checkStarting;
    private ProgressBar pbTotal;
    /**
     * Values read from R.array.account_asset_liability and indexed by a row's Type column; the
     * binder treats the values 1 and 0 differently for credit warnings and bar colours.
     */
    private static int[] typeAccounts;   
    /**
     * hideSubaccounts holds the saved HIDE_SUB choice; noSubaccounts is true when the list is
     * flat, because no subaccounts exist or they are hidden, and it gates reordering.
     */
    private boolean hideSubaccounts, noSubaccounts;
    private Cursor mCursor;
    private NumberFormat nf;
    /**
     * Row id that the last context-menu action or edit targeted; onActivityResult and the delete
     * methods read it after a dialog returns, so it must be set before that dialog is launched.
     */
    private long idSub;  
    private Resources res;
    private View layout, rengGo1, rengGo2, rengHelp, rengStarting;
    private ImageButton bFilter, bSubs;
    private AdLayout adView;
    private View adAmazonLayout;
    
    public int colorPositiveDark, colorNegativeDark;
    /**
     * Passed to every balance query; fillTotals reloads it from NO_PENDING_DEPOSITS before each
     * total.
     */
    private boolean onlyCleared = true;
    public Context ctx = this;
    private View more;
	private boolean showMore = false;
	/**
	 * viewWidth is the full width of a credit bar in pixels; xStarting indexes
	 * list_starting_screen and cycles from 0 to 4.
	 */
	private int viewWidth, xStarting = 0;
	private ImageButton ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8, ib9;
	/**
	 * Static code of the currency used for the grand total, saved in the activity's preferences
	 * under CURRENCY.
	 */
	public static String defaultCurrency;
    /**
     * Id of the account last returned by AddAccount; addingInitialBalance uses it.
     */
    private long newIdAccount = 0;
	/**
	 * The CalculateTotal run in progress, if any; fillTotals and onPause cancel it so an old
	 * result does not overwrite a newer total.
	 */
	private AsyncTask<Void, Void, Double> calcTotTask = null;
	/**
	 * Static rate results built in CalculateTotal.onPreExecute and read in its doInBackground and
	 * onPostExecute.
	 */
	public static DataDbAdapter.RatesResults ratesResutls;
	private boolean vibrationOn = true;
	/**
	 * Set when a child activity returns a result; onRestart skips the password prompt while it is
	 * true and then clears it.
	 */
	private boolean fromOtherActivity = false;
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
    	super.onActivityResult(requestCode, resultCode, intent);
    
    	// Marks that a result came back from a screen this activity started, so the next onRestart
    	// does not ask for the password.
    	fromOtherActivity = true;
    	
    	if(resultCode == RESULT_CANCELED){ //botao voltar
    		if(requestCode == ACTION_ENTER_PASSWORD){
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
    		}
    	}
    	else{
    		switch (requestCode){
			case ADD_ACCOUNT:
				Bundle extras = intent.getExtras(); 
				newIdAccount =  extras.getLong("ROWID"); //to show accounts we only need the account id
				break;
			case EDIT_ACCOUNT:
				break;
			case INITIAL_BALANCE_DIALOG:
				Bundle bundle = intent.getExtras();
				// Only a status of 1 goes ahead; a missing BUTTON extra defaults to 0 and does
				// nothing.
				int status = bundle.getInt("BUTTON", 0);
				if (status == 1){
					addingInitialBalance();
				} 
				break;
			case DELETE_ACCOUNT_DIALOG:
				bundle = intent.getExtras();
				status = bundle.getInt("BUTTON", 0);
				if (status == 1){
					deleteAccount();
				} 
				break;
			case DELETE_SUBACCOUNT_DIALOG:
				bundle = intent.getExtras();
				status = bundle.getInt("BUTTON", 0);
				if (status == 1){
					deleteSubAccount();
				} 
				break;
			case EDIT_SUBACCOUNT:
				Bundle entryExtras = intent.getExtras();
				String St = entryExtras.getString("ST_ENTRY");
				// idSub was set by editAccount before StDialog opened, so the new name goes to
				// that row.
				mDbHelper.updateSubAccount(idSub, St);
				break;
			case ADD_SUBACCOUNT:
				entryExtras = intent.getExtras();
				St = entryExtras.getString("ST_ENTRY");
				// Here idSub is the row whose context menu was used; the new subaccount is added
				// under it with the entered name.
				mDbHelper.addSubAccount(idSub, St);
				break;
			case EDIT_TRANSACTION:
				extras = intent.getExtras();
				long TransId =  extras.getLong("ROWID"); 
				// Resolves the account from the saved transaction id so the toast can name that
				// account.
				long idAccount = mDbHelper.getAccountId(TransId);

				String stToast = String.format(res.getString(R.string.transactions_added_account),  mDbHelper.getAccountTitle(idAccount), 1);
				Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
				toast.show();
				break;
			case CURRENCIES:
				bundle = intent.getExtras();
				// Only the static changes here; fillTotals, which runs from onResume, saves the
				// code and shows it.
				defaultCurrency = bundle.getString("CURRENCY");
				break;
			case MESSAGE:
				break;
            case ACTION_ENTER_PASSWORD:
				break;
			}	
    	}
	}
	
    /**
     * Opens AddTransaction for the new account, with the category preset to an initial-balance
     * subcategory under the uppercased transfer category; ROWID 0 asks for a new transaction. Each
     * category is created when fetchCategoryId returns 0. For example, on first use both lookups
     * return 0, so the parent is added with some id N and the subcategory is then added with
     * parent N. The ids are cast to int for the extras.
     */
    private void addingInitialBalance() {
		
    	mDbHelper.fetchInfoAccount(newIdAccount);
    	
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID", 0);
		i.putExtra("ACCOUNT", (int)newIdAccount);
		i.putExtra("TYPE", Expenses.TRANSACTION);
		
		String stTransfer = res.getString(R.string.transfer).toUpperCase();
		long catTitleId = mDbHelper.fetchCategoryId(stTransfer);
		if (catTitleId == 0){
			catTitleId = mDbHelper.addCategory(stTransfer, 0, 0); //lets put the sub item as initial balance - faster and easier
		}
		long catSubId = mDbHelper.fetchCategoryId(stTransfer, res.getString(R.string.initial_balance));		
		if (catSubId == 0){
			catSubId = mDbHelper.addCategory(res.getString(R.string.initial_balance), (int)catTitleId, 0);
		}
		i.putExtra("CATEGORY", (int)catSubId);
		
		startActivityForResult(i, INITIAL_BALANCE);
		
	}

	/**
	 * Asks whether to record an initial balance; a BUTTON of 1 leads to addingInitialBalance
	 * through onActivityResult.
	 */
	private void setInitialBalance() {
	
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.yes));
		i.putExtra("B2", res.getString(R.string.no));
		i.putExtra("TITLE", res.getString(R.string.initial_balance));
		i.putExtra("NO_ICON", true);
		i.putExtra("TEXT", res.getString(R.string.new_account_created));
		startActivityForResult(i, INITIAL_BALANCE_DIALOG);	
	}
	
	/**
	 * ROWID 0 tells AddAccount to create an account; the ROWID it returns is stored in
	 * onActivityResult.
	 */
	public void addAccount() {
		
		Intent i = new Intent(this, AddAccount.class);
		i.putExtra("ROWID", 0L); //new account
		startActivityForResult(i, ADD_ACCOUNT);
	}
	
	
	/**
	 * Opens DebtCalculator only when getFirstDebitAccount returns a non-zero id for the
	 * typeAccounts table; otherwise it shows a one-button dialog saying there are no such
	 * accounts.
	 */
	public void CallDebtCalculator() {
		
		long firstAccount = mDbHelper.getFirstDebitAccount(typeAccounts);
		if (firstAccount != 0) { 
			Intent i = new Intent(this, DebtCalculator.class);
			startActivityForResult(i, DEBT_CALCULATOR);
		}
		else {
			Intent i = new Intent(this, CustomDialog.class);
			i.putExtra("B1", res.getString(R.string.ok));
			i.putExtra("TITLE", res.getString(R.string.debt_calculator));
			i.putExtra("NO_ICON", true);
			i.putExtra("TEXT", res.getString(R.string.no_debt_accounts));
			startActivityForResult(i, NO_DEBT_ACCOUNTS_DIOLOG);
		}
	}
	
	/**
	 * Deletes the subaccount in idSub together with its transactions, then redraws the total first
	 * and the list second.
	 */
	private void deleteSubAccount() {
		
		mDbHelper.deleteAccountAndTransactions(idSub);
		fillTotals(); 
		filldata();
	}
	/**
	 * Deletes idSub only when numSubAccounts reports fewer than 2. For example, a count of 1
	 * deletes the account, while a count of 3 shows a dialog asking for the subaccounts to be
	 * deleted first. showAccount is reset because the account last opened may no longer exist.
	 */
	private void deleteAccount() {
		
		int numSubAccounts = mDbHelper.numSubAccounts(idSub);
		if (numSubAccounts < 2){
			mDbHelper.deleteAccountAndTransactions(idSub);
			showAccount = 0;
			fillTotals(); 
			filldata();
		}
		else {
			Intent i = new Intent(this, CustomDialog.class);
			i.putExtra("TITLE", res.getString(R.string.delete_account));
			i.putExtra("ICON", R.drawable.alert);
			i.putExtra("TEXT", res.getString(R.string.delete_subaccounts_first));
			// Request code 0 matches no case in onActivityResult, so this dialog's result is
			// ignored.
			startActivityForResult(i, 0);
		}
	}

	/**
	 * A row is a main account when its idSub equals its own id. For example, row 7 with idSub 7
	 * gets the account items, and row 9 with idSub 7 gets the subaccount items. Move up and move
	 * down are in group 1, which is enabled only when noSubaccounts is true; the binder syncs the
	 * stored order to list positions only in a flat list.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int xtype;
		Cursor cursor = mDbHelper.fetchAccountIdSub(info.id);
		xtype = cursor.getInt(cursor.getColumnIndexOrThrow("idSub"));
		cursor.close();
		if (xtype == info.id){
			menu.add(0, EDIT_ACCOUNT, 0, res.getString(R.string.edit_account));
			menu.add(0, DELETE_ACCOUNT, 0, res.getString(R.string.delete_account));
			menu.add(0, ADD_SUBACCOUNT, 0, res.getString(R.string.add_subaccount));
			menu.add(1, MOVE_UP, 0, res.getString(R.string.move_up));
			menu.add(1, MOVE_DOWN, 0, res.getString(R.string.move_down));
			menu.setGroupEnabled(1, noSubaccounts);
		}
		else{
			menu.add(0, EDIT_ACCOUNT, 0, res.getString(R.string.edit_subaccount));
			menu.add(0, DELETE_SUBACCOUNT, 0, res.getString(R.string.delete_subaccount));
			menu.add(0, ADD_SUBACCOUNT, 0, res.getString(R.string.add_subaccount));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Saved before any dialog opens, so onActivityResult and the delete methods know which row
		// is targeted.
		idSub = info.id;
		switch(item.getItemId()) {
        case ADD_SUBACCOUNT:
        	Intent i = new Intent(this, StDialog.class);
			i.putExtra("ST_TITLE", res.getString(R.string.add_subaccount));
			i.putExtra("ST_ENTRY", "");
			startActivityForResult(i, ADD_SUBACCOUNT);
			return true;
		case DELETE_SUBACCOUNT:
			i = new Intent(this, CustomDialog.class);
			i.putExtra("TITLE", res.getString(R.string.delete_account));
			i.putExtra("ICON", R.drawable.alert);
			i.putExtra("B1", res.getString(R.string.continue_st));
			i.putExtra("B2", res.getString(R.string.cancel));
			i.putExtra("TEXT", res.getString(R.string.all_transactions_will_be_deleted));
			startActivityForResult(i, DELETE_SUBACCOUNT_DIALOG);
			return true;
		case MOVE_UP:
			mDbHelper.updateListAccountUp(info.id);
			// requery runs the query again so the binder redraws the rows in their new order.
			mCursor.requery();
			return true;
		case MOVE_DOWN:
			mDbHelper.updateListAccountDown(info.id);
			mCursor.requery();
			return true;
		case DELETE_ACCOUNT:
			i = new Intent(this, CustomDialog.class);
			i.putExtra("TITLE", res.getString(R.string.delete_account));
			i.putExtra("ICON", R.drawable.alert);
			i.putExtra("B1", res.getString(R.string.continue_st));
			i.putExtra("B2", res.getString(R.string.cancel));
			i.putExtra("TEXT", res.getString(R.string.all_accounts_will_be_deleted));
			startActivityForResult(i, DELETE_ACCOUNT_DIALOG);
			return true;
		case EDIT_ACCOUNT:
			editAccount(info.id);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Main accounts open AddAccount with their id. Subaccounts open StDialog filled with their
	 * SubTitle, and idSub is set so the EDIT_SUBACCOUNT result updates that row.
	 */
	private void editAccount(long id){
		
		int xtype;
		Cursor cursor = mDbHelper.fetchAccountIdSub(id);
		xtype = cursor.getInt(cursor.getColumnIndexOrThrow("idSub"));
		long xRowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		String st = cursor.getString(cursor.getColumnIndexOrThrow("SubTitle"));
		cursor.close();
		if (xtype == xRowId){
			Intent i = new Intent(this, AddAccount.class);
			i.putExtra("ROWID", id);
			startActivityForResult(i, EDIT_ACCOUNT);
		}
		else {
			idSub = id;
			Intent i = new Intent(this, StDialog.class);
			i.putExtra("ST_TITLE", res.getString(R.string.edit_subaccount));
			i.putExtra("ST_ENTRY", st);
			startActivityForResult(i, EDIT_SUBACCOUNT);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Both fields get the row's idSub from getAccountIdSub; for a main account that is its own
		// id.
		showAccount = mDbHelper.getAccountIdSub(id);    	
    	Statements.mActualAccount = mDbHelper.getAccountIdSub(id);
    	
		Intent i = new Intent(this, Statements.class);    	
		// Request code 0 is ignored on return, but the result still sets fromOtherActivity.
		startActivityForResult(i, 0);
	}
	
	/**
	 * Lists currencies from a managed cursor, showing its Currency column. getCurrency maps the
	 * clicked position i to a code, which is saved under CURRENCY before the total is redrawn.
	 */
	private void showListCurrencies(){
		
        Cursor cCurrencies = mDbHelper.fetchAllCurrencies();
        startManagingCursor(cCurrencies);
        
        new AlertDialog.Builder(this).setTitle(res.getString(R.string.currency))
		   .setCursor(cCurrencies, new DialogInterface.OnClickListener(){ 
		    public void onClick(DialogInterface dialog, int i) {
		       
		    	defaultCurrency = mDbHelper.getCurrency(i);
		    
		    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putString("CURRENCY", defaultCurrency);        
		    	editor.commit();
		       
		       fillTotals();
		    }}, "Currency")  // visible field
		   .show();
	}
	
	private void showTotalBalance() {
		Intent i = new Intent(this, BalanceAccounts.class);
    	startActivity(i);
	}
	
	/**
	 * Opens ListCurrencies; the choice comes back in onActivityResult under CURRENCIES.
	 */
	private void showListCurrencies2(){
		
		Intent i = new Intent(this, ListCurrencies.class);
    	startActivityForResult(i, CURRENCIES);
		
	}
	
	public Drawable getWarning() {
		Drawable x = getResources().getDrawable(R.drawable.warning);
		return x;
	}
	
	/**
	 * Rebuilds the list. The previous cursor is unmanaged and closed first so it is not leaked or
	 * requeried later, and then a new cursor is fetched for the flat or the nested view. Each from
	 * column is bound to the view at the same index in to, and AccountsBinder draws them.
	 */
	public void filldata() {
		
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		mCursor = null;
		
		// For example, with two subaccounts and HIDE_SUB off this is false and the nested list is
		// shown; with no subaccounts it is true whatever the setting.
		noSubaccounts = (mDbHelper.numSubaccounts() == 0) || hideSubaccounts;
		mCursor = mDbHelper.fetchAccountsVisible(noSubaccounts);
		startManagingCursor(mCursor);
		String[] from = new String[] {  "Type", "TitleAccount",
				"TotOutPending", "TotOutCleared", 
				"Visible", "_id",
				"MaxCredit", "CardNum"};
		// the views the columns are bound to
		int[] to = new int[] {R.id.white_bar, R.id.title_account,
				R.id.total_balance_Sub, R.id.total_balance_Acc, R.id.warning, R.id.in_balance, R.id.bar_credit, R.id.bar_expenses
				};
		SimpleCursorAdapter  accounts =  new SimpleCursorAdapter  (this, R.layout.row_accounts, mCursor, from, to);
		setListAdapter(accounts);
		AccountsBinder binder = new AccountsBinder();
			accounts.setViewBinder(binder);
	    registerForContextMenu(getListView());
	}

	/**
	 * Draws each row by cursor column index rather than by name, so these constants must match the
	 * column order that fetchAccountsVisible returns. A row is a main account when its idSub
	 * equals its _id; subaccount rows hide or blank most of the views.
	 */
	class AccountsBinder implements SimpleCursorAdapter.ViewBinder {

		
		//Column index from the Accounts Cursor.
        final int col_idRow = 0;
        final int col_Type = 1;
        final int col_Title = 2;
        final int col_idSub = 3;
        final int col_SubTitle = 4;
        final int col_IconId = 5;
        final int col_TotalBalance = 6;
        final int col_Visible = 8;
        final int col_MaxCredit = 9;
        final int col_CardNum = 10;

        /**
         * Scratch values rewritten on each call; this nf is separate from the activity's nf.
         */
        Currency c;
		NumberFormat nf;
		String stCurrency;
		long xRow;
		int xidSub;
		
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

			boolean bind = false;
			int xIcon;
			String stTitle, st;
			double TotAcc, TotSub;
			TextView tv = (TextView) view;
			// Every case needs the row id and idSub, so they are read before the switch.
			xRow = cursor.getLong(col_idRow);
			xidSub = cursor.getInt(col_idSub);
			int checkTotBalance;
			// Full bar width in pixels; for example, a 480-pixel display gives 465.
			int widthExpenses = viewWidth;
			int xType = cursor.getInt(col_Type);
			 
			switch (columnIndex) {
			
			case col_idRow:
				
				// keeps the stored list order in line with the displayed position
				if (noSubaccounts){
					// Writes only when the stored order differs, so rows already in place cost no
					// database update.
					if (mDbHelper.getListAccountOrder(xRow) != cursor.getPosition()){
						mDbHelper.updateListAccountOrder(xRow,  cursor.getPosition());
					}
				}
				
				// Column 6 is read here as an integer flag: 0 draws check_off and any other value
				// draws check_on. The row id and the flag are stored as tags so that
				// checkIncludeInBalance can toggle them without a query.
				checkTotBalance = cursor.getInt(col_TotalBalance);
				tv.setOnClickListener(checkIncludeInBalance);
				tv.setTag(R.id.id_Row, (Long)xRow);
				tv.setTag(R.id.id_Status, (Integer)checkTotBalance); //0-not checked; 1-checked
				
				if (checkTotBalance == 0){
					tv.setBackgroundResource(R.drawable.check_off);
				}
				else
					tv.setBackgroundResource(R.drawable.check_on);
				
				bind = true;
				break;
			case col_Type:
				if (xidSub == xRow){
					tv.setVisibility(View.VISIBLE);
				}
				else {
					tv.setVisibility(View.GONE);
				}
				bind = true;
				break;
			case col_Title:
				if (xidSub == xRow){
					stTitle = cursor.getString(col_Title);	
					xIcon = cursor.getInt(col_IconId);
					tv.setText(stTitle + "  ");
					// The icon index read from column 5 must lie within
					// TypeCards.ICONS_ACCOUNTS_BIG.
					tv.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[xIcon]), null, null, null);
					tv.setTextSize(16);
					tv.setPadding(0, 0, 0, 0);
				}
				else{
					stTitle = cursor.getString(col_SubTitle);
					st = "\u2022 " + stTitle;
					tv.setText(st); //title 4 - subtitle
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					tv.setTextSize(15);
					// Subaccounts are indented by 60 pixels and prefixed with a bullet, with no
					// icon.
					tv.setPadding(60, 0, 0, 0);
				}
				bind = true;
				break;
			case col_IconId:
				// In a flat list this view is hidden; otherwise it shows the row's subaccount
				// balance, formatted in the row's own currency.
				if (noSubaccounts){
					tv.setVisibility(View.GONE);
				}
				else {
					xidSub = cursor.getInt(col_idSub);					
					stCurrency = cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
					// A row without a currency gets one from updateSubAccountCurrency, and a toast
					// shows the new code.
					if (stCurrency == null) {
						stCurrency = mDbHelper.updateSubAccountCurrency(xidSub);
						String stToast = res.getString(R.string.new_currency) + " " + stCurrency;
						Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
						toast.show();					
					}					
					// Currency.getInstance throws for a code it does not know; the fraction digits
					// follow the currency, for example 2 for USD and 0 for JPY.
					c = Currency.getInstance(stCurrency);
					nf = NumberFormat.getCurrencyInstance();
					nf.setCurrency(c);
					nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
					
					TotSub = mDbHelper.getBalanceTotalSub(xRow);
					tv.setText(nf.format(TotSub));
					if (TotSub >= 0){ 
						tv.setTextColor(colorPositiveDark);
					}
					else{
						tv.setTextColor(colorNegativeDark);
					}
					tv.setVisibility(View.VISIBLE);
				}
				bind = true;
				break;
			case col_TotalBalance:
				if (xidSub == xRow){
					stCurrency = cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
					c = Currency.getInstance(stCurrency);
					nf = NumberFormat.getCurrencyInstance();
					nf.setCurrency(c);
					nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
					
					// Main-account balance, honouring onlyCleared; subaccount rows keep the view's
					// space but hide it with INVISIBLE rather than GONE.
					TotAcc = mDbHelper.getBalanceTotal(xRow, onlyCleared);
					tv.setText(nf.format(TotAcc));
					if (TotAcc >= 0){ 
						tv.setTextColor(colorPositiveDark);
					}
					else{
						tv.setTextColor(colorNegativeDark);
					}
					tv.setVisibility(View.VISIBLE);
				}
				else {
					tv.setVisibility(View.INVISIBLE);
				}
				bind = true;
				break;
			// Warning icon, shown only for main accounts whose MaxCredit is above 0. For a
			// typeAccounts value of 1, the icon is red when the absolute balance exceeds the limit
			// and yellow when less than 30% of the limit is left. For a value of 0, it is red when
			// the balance is negative and yellow when the balance is below 30% of the limit. For
			// example, with limit 1000 and value 1: a balance of -1200 gives diff -200 and red,
			// -800 gives 200, which is under 300, and yellow, and -500 gives 500 and no icon.
			case col_Visible:
				if (xidSub == xRow){
					TotAcc = cursor.getDouble(col_MaxCredit);
					if (TotAcc > 0){ 
						double xTotBalanceReal = mDbHelper.getBalanceTotal(xRow, onlyCleared);
						double xTotBalance = Math.abs(xTotBalanceReal);
						double diff = TotAcc - xTotBalance;
						
						if ((diff < 0 && typeAccounts[xType] == 1) || (typeAccounts[xType] == 0 && xTotBalanceReal < 0)){
							tv.setVisibility(View.VISIBLE);
							tv.setBackgroundResource(R.drawable.warning);
						}
						else if ((diff < (0.3*TotAcc) && typeAccounts[xType] == 1) || (typeAccounts[xType] == 0 && xTotBalanceReal < (0.3*TotAcc))  ){
							tv.setVisibility(View.VISIBLE);
							tv.setBackgroundResource(R.drawable.warning_yellow);
						}
						else {
							tv.setVisibility(View.GONE);
						}
						
						
					}
					else {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					tv.setVisibility(View.GONE);
				}				
				bind = true;
				break;
			// Credit bar whose width is viewWidth scaled by the part of the limit left. For
			// example, viewWidth 465, limit 1000 and balance -700 give diff 300 and a width of
			// 139; a diff of 0 or less hides the bar.
			case col_MaxCredit:
				if (xidSub == xRow){
					TotAcc = cursor.getDouble(col_MaxCredit);
					if (TotAcc > 0){ 
						double xTotBalance = mDbHelper.getBalanceTotal(xRow, onlyCleared);
						double diff = TotAcc - Math.abs(xTotBalance);
						if (diff > 0){ 
							tv.setVisibility(View.VISIBLE);
							tv.setBackgroundResource(R.drawable.rect_cat_budget_blank); //full
							tv.setWidth((int) Math.abs(widthExpenses *diff/TotAcc) );	
						}
						else {
							tv.setVisibility(View.GONE);
						}
					}
					else {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					tv.setVisibility(View.GONE);
				}				
				bind = true;
				break;
			// Column 10 drives a bar drawn at the full viewWidth, coloured by the typeAccounts
			// value; it appears only for main accounts with a MaxCredit above 0.
			case col_MaxCredit+1:
				if (xidSub == xRow){
					TotAcc = cursor.getDouble(col_MaxCredit);
					if (TotAcc > 0){
						if (typeAccounts[xType] == 1){
							tv.setBackgroundResource(R.drawable.rect_cat_budget_green); //full
						}
						else{
							tv.setBackgroundResource(R.drawable.rect_cat_budget_green_income); //full
						}
						double xTotBalance = Math.abs(mDbHelper.getBalanceTotal(xRow, onlyCleared));
						double diff = TotAcc - xTotBalance; 
						tv.setVisibility(View.VISIBLE);
						tv.setWidth(widthExpenses);						
					}
					else {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					tv.setVisibility(View.GONE);
				}				
				bind = true;
				break;
			}
			// Returning true tells SimpleCursorAdapter the view was handled; columns not listed
			// fall back to the adapter's default binding.
			return bind;
		}
	}
	
	/**
	 * Opens SelectAccounts and tells it whether only main accounts are listed; onResume reads the
	 * filter state again afterwards.
	 */
	private void callFilter() {
		Intent i = new Intent(this, SelectAccounts.class);
		i.putExtra("ONLY_ACCOUNTS", hideSubaccounts);
    	startActivityForResult(i, 0);
	}
	
	/**
	 * Reads STARTING and HIDE_SUB from the default preferences and updates the starting-screen
	 * label and the subaccount button icon. It needs res and the views, so it must run after
	 * setViews and getResources. STARTING must be a valid index into list_starting_screen.
	 */
	private void checkSettings() {
		
		SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		xStarting = def.getInt("STARTING", 0);
		hideSubaccounts = def.getBoolean("HIDE_SUB", false);
		String[] startingScreen = res.getStringArray(R.array.list_starting_screen);
		checkStarting.setText(startingScreen[xStarting]);
		
		if (hideSubaccounts){
			bSubs.setImageResource(R.drawable.subaccounts_hide);
		}
		else{
			bSubs.setImageResource(R.drawable.subaccounts_unhide);
		}
		
		int ten = (int) (res.getDimension(R.dimen.padding_10_buttons_big));
		int five = (int) (res.getDimension(R.dimen.padding_05_buttons_normal));
		bSubs.setPadding(ten, five, ten, five);		
	}
	
	
	private void alertNoAccounts() {
		
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("NO_TITLE", true);
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("TEXT", res.getString(R.string.one_transaction));
		startActivityForResult(i, MESSAGE);
	}
	
	
	/**
	 * With no accounts, only the alert is shown and this screen stays open. Otherwise the chosen
	 * screen starts and this one finishes. Ids without a case, such as imageButton7 and
	 * imageButton9, leave i null, so the screen simply finishes.
	 */
	private void callTabs(int viewId) {
		
		if (mDbHelper.numAccounts() == 0){
			alertNoAccounts();
		}
		else{
			Intent i = null;
			
			switch (viewId){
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
				final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int width;
				int hight;
				// An orientation of 0 uses the layout's size as it is; any other rotation swaps
				// width and height before they are passed to AllGraphs.
				int orientation = display.getOrientation();				  

				if (orientation == 0) {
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
				
			if (i != null){
				startActivity(i);
			}
			finish();
		}
	}
	/**
	 * When no currency is set, falls back to the first currency in the database and saves the code
	 * to preferences on every call. It shows a quick total from getBalanceAllVisibleAccountsFast
	 * and then starts CalculateTotal for the more accurate figure. defaultCurrency must appear in
	 * ListCurrencies.listCodes, because its index picks the flag icon.
	 */
	public void fillTotals(){  
		
		if (defaultCurrency == null){
			defaultCurrency = mDbHelper.getFirstCurrency(); 
		}
		
    	int indexFlag = ListCurrencies.listCodes.indexOf(defaultCurrency);
    	
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("CURRENCY", defaultCurrency);        
    	editor.commit();
		
		Currency c = Currency.getInstance(defaultCurrency);
		nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
		
		// Reloaded here so that both the quick total and the background task use the current
		// setting.
		onlyCleared = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("NO_PENDING_DEPOSITS", false);
		
		double xTot = mDbHelper.getBalanceAllVisibleAccountsFast(onlyCleared, defaultCurrency, mDbHelper);
		mTotal.setText(nf.format(xTot));
		
		mCurrency.setText(defaultCurrency);
		mCurrency.setCompoundDrawablesWithIntrinsicBounds(0, 0, CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFlag]], 0);	
		
		//task to get more accuracy in the total balance
		if (calcTotTask != null)
			calcTotTask.cancel(true);
		// Only the latest task reaches onPostExecute, because AsyncTask does not call
		// onPostExecute for a cancelled task.
		calcTotTask = new CalculateTotal().execute();
		
		// The colour follows the quick total computed above.
		if (xTot >= 0){
			mTotal.setTextColor(colorPositiveDark);
		}
		else{
			mTotal.setTextColor(colorNegativeDark);
		}
		
		mTotal.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Opens SyncInfo when NEW_SYNC_INFO is set. It is started without a result, so coming back
	 * from it does not set fromOtherActivity.
	 */
	private void checkSyncStatus() {	
		boolean newSync = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("NEW_SYNC_INFO", false);
		if(newSync){
			Intent i = new Intent(this, SyncInfo.class);
			startActivity(i);
		}
	}
	
	/**
	 * When the more panel is open, the back key closes it and is consumed; otherwise the default
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
        if (keyCode == KeyEvent.KEYCODE_BACK && showMore) {
			showMore = false;
 	    	more.setVisibility(View.GONE);				        
            return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	
/**
 * Asks for the password when PASSWORD_ACTIVATED is set and no child result flagged this restart,
 * then clears the flag for the next restart.
 */
@Override
	public void onRestart() {
		
		super.onRestart();
		
		if (!fromOtherActivity) {
			SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean passwordActivated = def.getBoolean("PASSWORD_ACTIVATED", false);
			if (passwordActivated){
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		
		fromOtherActivity = false;
	}

/**
 * Works out help visibility, the filter button state and the subaccount button, closes the more
 * panel, and then redraws the totals before the list.
 */
@Override
	public void onResume() {	

	super.onResume();
		
	//with few accounts and transactions the help is shown
	int totOnlyAccounts = mDbHelper.numAccounts(); 
	int totAllAccounts = mDbHelper.numTotAccounts();
	int totNumTransactions = mDbHelper.numTransactions();
	// For example, 2 accounts with 10 transactions shows the help, while 4 accounts or 11
	// transactions hides it.
	if (totAllAccounts <= 3 && totNumTransactions <= 10 ){
		rengHelp.setVisibility(View.VISIBLE);			
	}
	else{
		rengHelp.setVisibility(View.GONE);
	}
	
// With subaccounts hidden, only main accounts are counted, and checkVisibleSub runs only when some
// subaccount exists, that is when the main count is below the total. In either mode the filter
// button turns red when fewer accounts are selected than exist.
if (hideSubaccounts){
		
	if (totOnlyAccounts < totAllAccounts){
		mDbHelper.checkVisibleSub();
	}
	
	if (mDbHelper.numOnlyAccountsSelected() < totOnlyAccounts){
		bFilter.setImageResource(R.drawable.filters_acc_on);				
		bFilter.setBackgroundResource(R.drawable.button_red_dark);
	}
	else{				
		bFilter.setImageResource(R.drawable.filters_acc_off);
		bFilter.setBackgroundResource(R.drawable.button_blue_dark);
	}
}
else {
	
	if (mDbHelper.numAccountsSelected() < totAllAccounts){
		bFilter.setImageResource(R.drawable.filters_acc_on);				
		bFilter.setBackgroundResource(R.drawable.button_red_dark);
	}
	else{				
		bFilter.setImageResource(R.drawable.filters_acc_off);
		bFilter.setBackgroundResource(R.drawable.button_blue_dark);
	}	
}

int five = (int) (res.getDimension(R.dimen.padding_05_buttons_normal));
int ten = (int) (res.getDimension(R.dimen.padding_10_buttons_big));

bFilter.setPadding(ten, five, ten, five);

	// The hide-subaccounts button appears only when at least one subaccount exists.
	if (mDbHelper.numSubaccounts() > 0){
		bSubs.setVisibility(View.VISIBLE);
	}
	else {
		bSubs.setVisibility(View.GONE);
	}
	
    showMore = false;
	more.setVisibility(View.GONE);	
	
	fillTotals();
	filldata();	

	SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	Boolean firstAccount = def.getBoolean("FIRST_ACCOUNT", true);
	
	// The tip shows once: after the first account exists, FIRST_ACCOUNT is cleared before the
	// dialog starts.
	if (totOnlyAccounts > 0 && firstAccount){
		
		SharedPreferences.Editor editor = def.edit();
		editor.putBoolean("FIRST_ACCOUNT", false);
		editor.commit();

		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("TITLE", res.getString(R.string.first_account));
		i.putExtra("ICON", R.drawable.ktip);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TEXT", res.getString(R.string.tap_and_hold_on_account));
		startActivityForResult(i, 0);
	}
	
	checkSyncStatus();
	}
	
	/**
	 * Cancels the background total so its result does not arrive after the screen is left.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (calcTotTask != null)
			calcTotTask.cancel(true);
	}
	
	/**
	 * Stops managing the list cursor before closeAll closes the database.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		stopManagingCursor(mCursor);
		
		mDbHelper.closeAll();
	}
	
	private View.OnLongClickListener callToast = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			String stToast = res.getString(R.string.add_new_account);
			Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_SHORT);
			toast.show();
			return true;
		}
	};

	private View.OnClickListener AddAccount = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addAccount();	    	   
		}
	};
	
	private View.OnClickListener CallDebtCalculator = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			CallDebtCalculator();
		}
	};
	
	/**
	 * Flips the include-in-total flag held in the row's tags: 0 becomes 1 and any other value
	 * becomes 0. The totals are redrawn, then the cursor is requeried so the check icon and the
	 * tag show the new value.
	 */
	private View.OnClickListener checkIncludeInBalance = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			TextView tvIcon = (TextView) v;
			int idStatus = (Integer) tvIcon.getTag(R.id.id_Status);
			long idRow = (Long) tvIcon.getTag(R.id.id_Row);

			if (idStatus == 0){
				mDbHelper.updateIncludeAccountTotalBalance(idRow, 1);
			}
			else {
				mDbHelper.updateIncludeAccountTotalBalance(idRow, 0);
			}
			
			fillTotals();			
			mCursor.requery();			
		}
	};
	
	private View.OnClickListener listCurrencies = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			showListCurrencies2();
		}
	};
	
	private View.OnClickListener showTotalBalance = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			showTotalBalance();
		}
	};
	
	private View.OnClickListener goFilter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {					
			callFilter();
		}
	};
	
	/**
	 * Toggles the more panel; onKeyDown and onResume also close it.
	 */
	private View.OnClickListener callMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	 
			showMore = !showMore;
			if (showMore) 
				more.setVisibility(View.VISIBLE);
        	else 
        		more.setVisibility(View.GONE);  
		}
	};	

	/**
	 * Toggles and saves HIDE_SUB, refreshes the button through checkSettings, then calls onResume
	 * directly to rebuild the counts, totals and list in the new mode.
	 */
	private View.OnClickListener callHideSub  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	 
			
			hideSubaccounts = !hideSubaccounts;
			
			SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("HIDE_SUB", hideSubaccounts);
			editor.commit();
			
			checkSettings();
			onResume();
					
		}
	};	
	/**
	 * Cycles STARTING through 0 to 4: from 4 it increments to 5 and wraps to 0.
	 */
	private View.OnClickListener callStarting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	 
			
			xStarting++;
			if (xStarting > 4) xStarting = 0;
			
			SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putInt("STARTING", xStarting);
			editor.commit();
			
			checkSettings();					
		}
	};	

	/**
	 * Vibrates for 60 ms when VIBRATION_ACTIVATED was on at creation, then navigates by the
	 * clicked view's id.
	 */
	private View.OnClickListener callTabs = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			if (vibrationOn){
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(60);
			}
			
			callTabs(view.getId());
		}
	};
	
	/**
	 * Finds the views of list_accounts and attaches their listeners, so it must run after
	 * setContentView. All nine tab buttons and both help links share callTabs, which switches on
	 * the view id.
	 */
	private void setViews() {
		mAdd = (Button)findViewById(R.id.b_add);
		mDebt = (Button)findViewById(R.id.b_debt_calculator);
		mTotal = (TextView)findViewById(R.id.total_balance);
		pbTotal = (ProgressBar)findViewById(R.id.marker_progress);
		mCurrency = (TextView)findViewById(R.id.currency);
		mMore = (ImageButton)findViewById(R.id.menu);
		layout = (View) findViewById(R.id.layout);
		bFilter = (ImageButton)findViewById(R.id.filter_acc);
		rengHelp = (View) findViewById(R.id.help);
		rengStarting = (View) findViewById(R.id.starting);
		bSubs = (ImageButton) findViewById(R.id.filter_sub);
		checkStarting = (TextView) findViewById(R.id.check_starting);
		more = (View)findViewById(R.id.display_menu);
		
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
		
		rengGo1 = (View) findViewById(R.id.reng_go_to_cat);
		rengGo2 = (View) findViewById(R.id.reng_go_to_database);
		rengGo1.setOnClickListener(callTabs);
		rengGo2.setOnClickListener(callTabs);
				
		rengStarting.setOnClickListener(callStarting);
		bSubs.setOnClickListener(callHideSub);
    	bFilter.setOnClickListener(goFilter);
        mAdd.setOnClickListener(AddAccount);
        mDebt.setOnClickListener(CallDebtCalculator);
        mTotal.setOnClickListener(showTotalBalance);
        mCurrency.setOnClickListener(listCurrencies);
        mMore.setOnClickListener(callMenu);
        mAdd.setOnLongClickListener(callToast);		
	}

    /**
     * Order matters here: the views are found and res is set before checkSettings uses them, and
     * the database is opened before payDueBills and any later query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        showAccount = 0;
        
        setContentView(R.layout.list_accounts);
        
        setViews();
        
        res = getResources();
        
    	typeAccounts = res.getIntArray(R.array.account_asset_liability);
    	
    	// Starts as true; checkSettings then reads the saved HIDE_SUB and the starting screen.
    	hideSubaccounts = true;
    	checkSettings();
        
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
      
        // CURRENCY stays null until one is chosen, which makes fillTotals fall back to the first
        // currency.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	defaultCurrency = settings.getString("CURRENCY", null);
    	
    	WindowManager w = getWindowManager(); 
        Display d = w.getDefaultDisplay(); 
        // Bar width is the display width less 15 pixels.
        viewWidth = d.getWidth() - 15;
        
        Resources res = this.getResources();
        colorPositiveDark = res.getColor(R.color.number_positive_dark);
    	colorNegativeDark = res.getColor(R.color.number_negative_dark);
    	
    	vibrationOn = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("VIBRATION_ACTIVATED", true);
        
    	// creates the transactions of bills that are due
    	int num = mDbHelper.payDueBills(getApplicationContext());
		// A toast reports how many transactions were created, and only when there was at least
		// one.
		if (num > 0){
			Toast toast = Toast.makeText(getApplicationContext(), "Trans. created auto.: " + num, Toast.LENGTH_LONG);
			toast.show();
		}
	
    	//Amazon Ad
    	adView = (AdLayout) findViewById(R.id.adview);
		// Both ad views are hidden when the screen is created.
		adAmazonLayout = (View)findViewById(R.id.layout_ad);
		adView.setVisibility(View.GONE);
		adAmazonLayout.setVisibility(View.GONE);
    }
    
    
    /**
     * Computes the total with RatesResults off the UI thread. onPreExecute shows the spinner and
     * builds a fresh ratesResutls. doInBackground reads onlyCleared and defaultCurrency.
     * onPostExecute formats the result with the activity's nf, set by fillTotals, hides the
     * spinner and sets the warning icon.
     */
    public class CalculateTotal extends AsyncTask<Void, Void, Double> {

    @Override
    protected void onPreExecute() {
    	    	
		super.onPreExecute();
		    	    	
    	pbTotal.setVisibility(View.VISIBLE);
    	// Built on the UI thread before the background step, so each run starts from new rate
    	// results.
    	ratesResutls = mDbHelper.new RatesResults();
    }

    @Override
    protected Double doInBackground(Void... params) {
        
	double totalBalance = ratesResutls.getBalanceAllVisibleAccounts(onlyCleared, defaultCurrency, mDbHelper);
    
    return totalBalance;
    }

	@Override
	protected void onPostExecute(Double result) {
	
	mTotal.setText(nf.format(result));
	
	pbTotal.setVisibility(View.GONE);

	// A ratesAccuracy above 1 adds the warning icon to the total; 1 or less removes any earlier
	// icon.
	if (ratesResutls.ratesAccuracy > 1){
		mTotal.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.warning), null);
	}
	else{
		mTotal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
	
	}

    @Override
    protected void onCancelled() {
    	super.onCancelled();
    }
}
}
