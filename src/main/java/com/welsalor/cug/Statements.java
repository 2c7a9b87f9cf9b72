/*
 * Shows one account's transactions for a single statement period bounded by the account's closing
 * day, with cleared, period and credit-available totals. It lets the user page between periods,
 * change the account or closing day, toggle list display settings and open other screens. Period
 * state lives in static fields: mActualDate holds the period start, and setBeginEndDatesAndText
 * derives xDate1, xDate2 and xDate3 from it through addMonths, so drawAccountAndGetClosingDay and
 * initDate must run first whenever the account changes. doEverything, called from onResume and
 * after a statement is picked, chains the account check, the period dates, fillTotals and
 * filldata. filldata binds the cursor through a binder that groups rows by day, hiding repeated
 * date headers and collapsing days through mapDates.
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
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class Statements extends ListActivity {
    /**
     * Request code for the password screen; onActivityResult starts that screen again whenever it
     * comes back cancelled.
     */
    private static final int ACTION_ENTER_PASSWORD = 1012;

	/**
	 * Currency format for list amounts, rebuilt by filldata from the row's Currency column, or
	 * left in the device's default currency when the period has no rows.
	 */
	public static NumberFormat nfCurrency;

	/**
	 * Static so the static setBeginEndDatesAndText can read strings and dimensions; onCreate sets
	 * it before any period is computed or any account is drawn.
	 */
	private static Resources res;

	private TextView mTotalCleared;
	private TextView mTotalPeriod;
	private TextView mCreditAvailable;

	private TextView labelTotalCleared;
	private TextView labelTotalPeriod;
	private TextView labelCreditAvailable;

	private TextView barBack;
	private TextView barFront;

	/**
	 * Static so setBeginEndDatesAndText can write the period range and its background from a
	 * static context.
	 */
	private static TextView mTVstDate;

	private TextView mTV_ActualAccount;
	private Button mButtonNext;
	private Button mButtonBefore;

	private Button mAddTransaction;
	private Button mAddTransfer;

	private ImageButton mMenuTabs;
	private ImageButton mOptions;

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
	 * Cursor behind the list; filldata closes and replaces it, and the click handlers requery it
	 * to redraw after a change.
	 */
	private Cursor ExpCursor;

	private View layout;

	private DataDbAdapter mDbHelper;

	/**
	 * CHANGE_ACCOUNT and CHANGE_CLOSINGDAY match the literal request codes 0 and 2 used below;
	 * EDIT_TRANSACTION shares 1 with addTransaction, so both land in the same onActivityResult
	 * case.
	 */
	private final int CHANGE_ACCOUNT = 0;
	private final int EDIT_TRANSACTION = 1;
	private final int CHANGE_CLOSINGDAY = 2;

	/**
	 * Context menu item ids, offset from Menu.FIRST and handled by onContextItemSelected.
	 */
	private final int MENU_DELETE = Menu.FIRST;
	private final int MENU_COPY = Menu.FIRST + 1;
	private final int MENU_COPY_OPEN = Menu.FIRST + 2;

	public static final int SETTINGS = 7;
	public static final int SET_CATEGORIES = 14;
	public static final int EXPORT_STATEMENT_REPORT = 4;
	public static final int FROM_EXPORTING = 15;
	public static final int TEMPLATES = 16;
	public static final int FIND = 18;

	/**
	 * Account being shown; public and static, so it is shared within the process, though onCreate
	 * resets it to 0 before applying any saved state.
	 */
	public static long mActualAccount = 0L;
	/**
	 * Start of the shown period: midnight on the day after the closing day, or on the 1st when the
	 * closing day is 0 or above 28.
	 */
	private static Calendar mActualDate;
	/**
	 * Period bounds in milliseconds: xDate1 one period before the start, xDate2 the start, xDate3
	 * the next period's start (exclusive, as the today checks use <), and xDate3print the day
	 * before xDate3.
	 */
	public static long xDate1;
	public static long xDate2;
	public static long xDate3;
	public static long xDate3print;
	/**
	 * Row id of the transaction just added or copied; filldata scrolls to it and the binder
	 * colours its category, while paging and onPause reset it to 0.
	 */
	private static long newId = 0;
	public static String stActualDates;
	/**
	 * Currency code of the shown account, set by drawAccountAndGetClosingDay and used by
	 * fillTotals.
	 */
	public static String stCurrency;
	private View rengStatus;
	private View rengBarGraph;
	private View rengPieGraph;
	private View rengExport;
	private View rengColors;
	private View rengFind;
	private View rengTemplates;
	private View rengNotes;
	private View rengClearAll;
	private View rengClosing;
	private View rengStarting;
	private View rengRecurring;
	private View rengVibration;

	private View rengGo1;
	private View rengGo2;

	public int optionMenu = 0;

	/**
	 * Display flags loaded from the default SharedPreferences by checkSettings; each toggle
	 * listener flips one, saves it and rebinds the list.
	 */
	private boolean showNotes = true;
	private boolean showRunningBalance = true;

	private View boxGotoMenu;

	private View boxOptionsMenu;
	private View boxSettingsMenu;
	private TextView tvGotoMenu;
	private TextView tvOptionsMenu;
	private TextView tvSettingsMenu;
	private TextView checkNotes;
	private TextView checkColors;
	private TextView checkVibration;
	private TextView checkRecurring;
	private TextView checkIcons;
	private View rengDeposits;
	private View rengIcons;
	private boolean showOptions = false;
	private boolean showIcons = true;
	private boolean showColors = true;

	/**
	 * Passed to getBalanceTotal for the total behind the credit figures, and to the Balance screen
	 * as ONLY_CLEARED.
	 */
	private boolean noPendingDeposits = false;
	private boolean vibrationOn = true;
	/**
	 * statusDefault toggles between 0 and 1; xStarting cycles 0 to 4 and indexes startingScreen.
	 */
	private int statusDefault = 0;
	private int xStarting = 0;

	private TextView checkDeposits;
	private TextView checkStatus;
	private TextView checkStarting;

	private String[] startingScreen;
	/**
	 * Per-day collapse flags keyed by getDayCode: 1 shows the day's rows, 2 hides all of them
	 * except columns 8, 2 and 3.
	 */
	private Map<Integer, Integer> mapDates = new HashMap<Integer, Integer>();
	public int colorPositiveDark;
	public int colorNegativeDark;
	public int textSelected;
	public int textList;
	public int textDimmed;
	/**
	 * Time of the last collapse-all long press; onListItemClick ignores list taps within 4000 ms
	 * of it.
	 */
	private long justCollapse = 0;
	/**
	 * 0 lets each day follow mapDates; 1 or 2 forces every day open or closed while binding and
	 * writes that flag into mapDates.
	 */
	private int collapseStatus = 0;
	private View displayMenu;
	/**
	 * Closing day as stored for the account, kept apart from xClosingDay because initDate lowers
	 * values above 28 to 0; changeClosingDay offers this value.
	 */
	private int realClosingDay;
	/**
	 * Set when a child screen returns a result; onRestart reads and clears it to decide whether to
	 * ask for the password.
	 */
	private boolean fromOtherActivity = false;
	private AdLayout adView;
	private View adAmazonLayout;

    /**
     * Each listener below checks that an account exists before opening its screen, and otherwise
     * shows the same one-account-first toast.
     */
    private OnClickListener bars = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.idAccountExist(mActualAccount)) {
				callBars();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
    private OnClickListener pie = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.idAccountExist(mActualAccount)) {
				callPie();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
    private OnClickListener windowBalance = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.idAccountExist(mActualAccount)) {
				callBalance();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
    private OnClickListener windowBalancePeriod = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.idAccountExist(mActualAccount)) {
				callBalancePeriod();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
    private OnClickListener windowBalanceCleared = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.idAccountExist(mActualAccount)) {
				callBalanceCleared();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
    /**
     * Paging clears newId so no row stays highlighted, moves the period one step, then reloads
     * rows and totals; filldata also redraws the arrows for the new bounds.
     */
    private OnClickListener NextMonth = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				newId = 0;
				setBeginEndDatesAndText(1);
				filldata();
				fillTotals();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};
    private OnClickListener BeforeMonth = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				newId = 0;
				setBeginEndDatesAndText(-1);
				filldata();
				fillTotals();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};
    private OnClickListener ChangeAccount = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				CallChangeAccount();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};

    private OnClickListener AddTransaction = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				addTransaction();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};
    private OnClickListener AddTransfer = new OnClickListener() {

		public void onClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				addTransfer();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};
    private OnClickListener changeClosingDay = new OnClickListener() {
		public void onClick(View v) {
			changeClosingDay();
		}
	};
	private Calendar cMin;
	private Calendar cMax;
    /**
     * Tapping the period text opens the statement picker only when an account exists; otherwise
     * nothing happens.
     */
    private OnClickListener clickOnDates = new OnClickListener() {
		public void onClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				listStatements();
			}
		}
	};
    /**
     * Tapping a status dot swaps 0 with 1 and 2 with 3, so a row stays within its pair; row id and
     * status come from the tags the binder's column 9 case stored.
     */
    private OnClickListener setStyle = new OnClickListener() {
		public void onClick(View v) {

			int idStatus;
			long idRow;
			TextView tvStatus = (TextView) v;
			try {
				idStatus = (Integer) tvStatus.getTag(R.id.id_Status);
				idRow = (Long) tvStatus.getTag(R.id.id_Row);
				switch (idStatus) {
				case 0:
					mDbHelper.updateStatus(idRow, 1);
					break;
				case 1:
					mDbHelper.updateStatus(idRow, 0);
					break;
				case 2:
					mDbHelper.updateStatus(idRow, 3);
					break;
				case 3:
					mDbHelper.updateStatus(idRow, 2);
					break;
				default:
					break;
				}
				ExpCursor.requery();
			} catch (NumberFormatException e) {
			}
			// fillTotals runs after the update so the totals reflect the new status.
			fillTotals();
			ExpCursor.requery();

		}
	};
    /**
     * Tapping a day's toggle icon flips that day's flag in mapDates between 1 and 2 and returns to
     * per-day mode, so the requery changes only that day.
     */
    private OnClickListener setVisibilityRecords = new OnClickListener() {
		public void onClick(View v) {
			if (vibrationOn) {
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(60);
			}
			Integer flag;
			// The tag is the day code that the binder's column 3 case set.
			Integer idRow = (Integer) v.getTag(R.id.id_Row);
			flag = mapDates.get(idRow);
			mapDates.put(idRow, (flag == 1 ? 2 : 1));
			collapseStatus = 0;
			ExpCursor.requery();
		}
	};
    /**
     * Long-pressing a toggle icon closes every day if the pressed day was open, or opens every day
     * if it was closed.
     */
    private OnLongClickListener collapseAll = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			if (vibrationOn) {
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(60);
			}
			Integer idRow = (Integer) v.getTag(R.id.id_Row);
			Integer flag = mapDates.get(idRow);
			collapseStatus = (flag == 1 ? 2 : 1);
			// Recorded so onListItemClick ignores list taps for the next 4000 ms.
			justCollapse = Calendar.getInstance().getTimeInMillis();
			ExpCursor.requery();
			return true;
		}
	};

	/**
	 * Date parts of the current and previous rows, filled by the binder to decide whether a row
	 * starts a new day.
	 */
	private int currentYear;

	private int currentMonth;

	private int currentDay;

	private int previousYear;

	private int previousMonth;

	private int previousDay;

	/**
	 * Earliest and latest transaction dates, used by listStatements to bound the statement list.
	 */
	private long minDate;

	private long maxDate;

	private boolean showMenuTabs;
	/**
	 * Row ids the binder uses to spot the first column call of each row, since setViewValue runs
	 * once per bound column.
	 */
	private long previousRowId = 0;
	private long currentRowId = 0;
	/**
	 * Per-row facts computed on a row's first bound column and reused for the rest of its columns.
	 */
	private boolean sameDay = false;
	private boolean isInTheFuture = false;
	private int currentStatusDay;

	// Static so the static setBeginEndDatesAndText can step periods from it.
	private static int xClosingDay;

	/**
	 * Credit limit of the account; above 0 it shows the credit bar, and together with a non-zero
	 * account type also the credit-available figure.
	 */
	private double xCredit;

	/**
	 * Account type index; 0 hides the cleared total and the status dots, and fillTotals uses it to
	 * index account_asset_liability.
	 */
	private int xTypeAcc;

	/**
	 * The menu button toggles the panel with only the go-to section; the options button below
	 * shows the options and settings sections instead.
	 */
	private OnClickListener callMenuTabs = new OnClickListener() {

		public void onClick(View v) {
			showMenuTabs = !showMenuTabs;
			if (showMenuTabs) {
				displayMenu.setVisibility(View.VISIBLE);

				boxGotoMenu.setVisibility(View.VISIBLE);

				boxOptionsMenu.setVisibility(View.GONE);
				boxSettingsMenu.setVisibility(View.GONE);
				tvGotoMenu.setVisibility(View.VISIBLE);

				tvOptionsMenu.setVisibility(View.GONE);
				tvSettingsMenu.setVisibility(View.GONE);
			} else {
				displayMenu.setVisibility(View.GONE);
			}
		}
	};
	private View.OnClickListener callOptions = new OnClickListener() {

		public void onClick(View v) {
			showOptions = !showOptions;
			if (showOptions) {
				displayMenu.setVisibility(View.VISIBLE);

				boxGotoMenu.setVisibility(View.GONE);

				boxOptionsMenu.setVisibility(View.VISIBLE);
				boxSettingsMenu.setVisibility(View.VISIBLE);
				tvGotoMenu.setVisibility(View.GONE);

				tvOptionsMenu.setVisibility(View.VISIBLE);
				tvSettingsMenu.setVisibility(View.VISIBLE);
			} else {
				displayMenu.setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener clearAllTransactions = new OnClickListener() {

		public void onClick(View v) {
			clearAllTransactions();
		}
	};

	/**
	 * Each settings toggle saves its new value, reloads every flag through checkSettings to
	 * refresh the check marks, then rebinds the list.
	 */
	private OnClickListener callRecurring = new OnClickListener() {

		public void onClick(View v) {
			showRunningBalance = !showRunningBalance;

			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("SHOW_RUNNING_BALANCE", showRunningBalance);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callIcons = new OnClickListener() {

		public void onClick(View v) {
			showIcons = !showIcons;
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("SHOW_ICONS", showIcons);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callStatus = new OnClickListener() {

		public void onClick(View v) {
			if (statusDefault == 0) {
				statusDefault = 1;
			} else {
				statusDefault = 0;
			}
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putInt("TRAN_STATUS_DEFAULT", statusDefault);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callDeposits = new OnClickListener() {

		public void onClick(View v) {
			noPendingDeposits = !noPendingDeposits;
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("NO_PENDING_DEPOSITS", noPendingDeposits);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	/**
	 * Cycles 0, 1, 2, 3, 4, 0; checkSettings indexes startingScreen with it, so that array needs
	 * at least five entries.
	 */
	private OnClickListener callStarting = new OnClickListener() {
		public void onClick(View v) {
			xStarting++;
			if (xStarting > 4) {
				xStarting = 0;
			}
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putInt("STARTING", xStarting);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callColors = new OnClickListener() {
		public void onClick(View v) {
			showColors = !showColors;
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("SHOW_COLORS", showColors);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callNotes = new OnClickListener() {
		public void onClick(View v) {
			showNotes = !showNotes;
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("SHOW_NOTES", showNotes);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callVibration = new OnClickListener() {
		public void onClick(View v) {
			vibrationOn = !vibrationOn;
			SharedPreferences def = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = def.edit();
			editor.putBoolean("VIBRATION_ACTIVATED", vibrationOn);
			editor.commit();
			checkSettings();
			filldata();
		}
	};
	private OnClickListener callTemplates = new OnClickListener() {
		public void onClick(View v) {
			callTemplates();
		}
	};
	private OnLongClickListener CallTemplatesLongClick = new OnLongClickListener() {

		public boolean onLongClick(View v) {
			if (mDbHelper.numAccounts() > 0) {
				callTemplates();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), res
						.getString(R.string.one_account_first),
						Toast.LENGTH_LONG);
				toast.show();
			}

			// Consumed, so the tap that ends the long press does not open a new transaction too.
			return true;
		}
	};

	private OnClickListener callFind = new OnClickListener() {
		public void onClick(View v) {
			callFind();
		}
	};
	/**
	 * Each export starts a fresh Export of type 0; the result comes back as FROM_EXPORTING and is
	 * finished in onActivityResult.
	 */
	private OnClickListener callExport = new OnClickListener() {
		public void onClick(View v) {
			export = new Export();
			export.typeExp = 0;
			exportingTrans();
		}
	};
	/**
	 * Navigation buttons vibrate briefly when vibration is on, then callTabs replaces this screen.
	 */
	private OnClickListener callTabs = new OnClickListener() {
		public void onClick(View v) {
			if (vibrationOn) {
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(60);
			}
			callTabs(v.getId());
		}
	};
	private Export export;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		fromOtherActivity = true;
		// Cancelled results change nothing, except for the password screen handled in the else
		// branch.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {

			// Back from AddTransaction with a new or edited row: switch to that row's account if
			// it differs, then show the period holding its date.
			case 1:
				newId = intent.getExtras().getLong("ROWID");
				if (mActualAccount != mDbHelper
						.getAccountTransaction(newId)) {
					mActualAccount = mDbHelper.getAccountTransaction(newId);
					drawAccountAndGetClosingDay();
				}
				initDate(mDbHelper.getDateTransaction(newId));
				// Rows with a status above 1 move the view one month later, the period in which
				// the binder marks them with the next-statement initials.
				if (mDbHelper.getStatusTransaction(newId) > 1) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(mDbHelper.getDateTransaction(newId));
					c.add(Calendar.MONTH, 1);
					initDate(c.getTimeInMillis());
				}
				break;
			// Back from the account picker with the chosen id under ID; the period restarts at the
			// one holding today.
			case 0:
				mActualAccount = intent.getExtras().getInt("ID");
				drawAccountAndGetClosingDay();
				initDate(0);
				break;
			// Stores the new closing day, then reloads the account so xClosingDay and
			// realClosingDay come from the database before initDate realigns the period.
			case 2: //Closing Day
				xClosingDay = intent.getExtras().getInt("CLOSING_DAY");
				mDbHelper.updateAccountClosingDay(mActualAccount, xClosingDay);
				drawAccountAndGetClosingDay();
				initDate(0);
				break;
			case 10: //Period
				String result = intent.toURI();
				new AlertDialog.Builder(this)
						.setTitle(res.getString(R.string.period))
						.setMessage(result).show();
				break;
			// export was created by callExport; when exportingTransCont returns true, a dialog
			// shows the written file's path.
			case FROM_EXPORTING: // Exporting Transactions
				if (export.exportingTransCont(Statements.this, mDbHelper)) {

					String stPath = String.valueOf("/sdcard/Spensa");
					String stFile = stPath + "/" + export.nameFile;
					String stHelp = String
							.format(res.getString(R.string.file_created),
									stFile);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Statements.this);
					builder.setMessage(stHelp)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;

			}
		}else if(requestCode == ACTION_ENTER_PASSWORD){
			Intent i = new Intent(this, EnterPassword.class);
			i.putExtra("ACTION", 1);
			startActivityForResult(i, ACTION_ENTER_PASSWORD);
		}
		
	}

	/**
	 * Sends the period bounds, the account and the layout size to the bar graph, swapping width
	 * and height when the display reports a non-zero orientation.
	 */
	private void callBars() {
		int tamanoX;
		int tamanoY;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotation = display.getOrientation();
		if (rotation == 0) {
			tamanoX = layout.getWidth();
			tamanoY = layout.getHeight() - 0;
		} else {
			tamanoX = layout.getHeight();
			tamanoY = layout.getWidth() - 0;
		}
		Intent i = new Intent(this, TestGraph.class);
		i.putExtra("DATE1", xDate1);
		i.putExtra("DATE2", xDate2);
		i.putExtra("DATE3", xDate3);
		i.putExtra("ID_ACCOUNT", mActualAccount);
		i.putExtra("WIDTH", tamanoX);
		i.putExtra("HIGHT", tamanoY);
		i.putExtra("TYPE", TestGraph.TYPE_BARS);
		startActivityForResult(i, 0);

	}

	/**
	 * Same as callBars but asks for the pie type.
	 */
	private void callPie() {
		int tamanoX;
		int tamanoY;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotation = display.getOrientation();
		if (rotation == 0) {
			tamanoX = layout.getWidth();
			tamanoY = layout.getHeight() - 0;
		} else {
			tamanoX = layout.getHeight();
			tamanoY = layout.getWidth() - 0;
		}

		Intent i = new Intent(this, TestGraph.class);
		i.putExtra("DATE1", xDate1);
		i.putExtra("DATE2", xDate2);
		i.putExtra("DATE3", xDate3);
		i.putExtra("ID_ACCOUNT", mActualAccount);
		i.putExtra("WIDTH", tamanoX);
		i.putExtra("HIGHT", tamanoY);
		i.putExtra("TYPE", TestGraph.TYPE_PIE);
		startActivityForResult(i, 0);

	}

	private void callBalance() {
		Intent i = new Intent(this, Balance.class);
		i.putExtra("ID_ACCOUNT", mActualAccount);
		i.putExtra("ONLY_CLEARED", noPendingDeposits);
		startActivityForResult(i, 0);
	}

	private void callBalancePeriod() {
		Intent i = new Intent(this, BalancePeriod.class);
		i.putExtra("ID_ACCOUNT", mActualAccount);
		startActivityForResult(i, 0);
	}

	private void callBalanceCleared() {
		Intent i = new Intent(this, BalanceCleared.class);
		i.putExtra("ID_ACCOUNT", mActualAccount);
		startActivityForResult(i, 0);
	}

	/**
	 * NOT_ALL is set to 1 for the account list; the chosen id returns under request code 0.
	 */
	private void CallChangeAccount() {
		Intent i = new Intent(this, AccountsMenu.class);
		i.putExtra("NOT_ALL", 1);
		startActivityForResult(i, 0);
	}

	/**
	 * Offers realClosingDay rather than xClosingDay, which initDate may have lowered to 0.
	 */
	private void changeClosingDay() {
		Intent i = new Intent(this, ClosingDay.class);
		i.putExtra("CLOSING_DAY", realClosingDay);
		i.putExtra("TITLE", res.getString(R.string.closing_day));
		i.putExtra("TYPE", 0);
		startActivityForResult(i, 2);
	}

	/**
	 * Updates statuses through updateStatusClearAll, toasts the count it returns, then calls
	 * onResume directly to reload settings, totals and list.
	 */
	private void clearAllTransactions() {
		long x = mDbHelper.updateStatusClearAll(mActualAccount);
		String stToast = res.getString(R.string.transactions_cleared) + ": "
				+ x;
		Toast toast = Toast.makeText(getApplicationContext(), stToast,
				Toast.LENGTH_SHORT);
		toast.show();
		onResume();
	}

	// ------------------------------------------------------------------
	// AddTransaction
	// ------------------------------------------------------------------
	public void addTransaction() {
		// ROWID 0 asks for a new transaction in the current account; the result returns under
		// request code 1.
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID", 0);
		i.putExtra("ACCOUNT", (int) mActualAccount);
		i.putExtra("TYPE", Expenses.TRANSACTION);
		startActivityForResult(i, 1);
	}

	public void addTransfer() {
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID", 0);
		i.putExtra("ACCOUNT", (int) mActualAccount);
		i.putExtra("TYPE", Expenses.TRANSFER);
		startActivityForResult(i, 1);
	}

	// ------------------------------------------------------------------
	// Get resources
	// ------------------------------------------------------------------
	public Drawable getRes(int id) {
		// Indexes TypeCards.ICONS_ACCOUNTS_BIG by icon number, so an index outside that array
		// throws.
		Drawable x = res
				.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[id]);
		return x;
	}

	public void fillTotals() {

		// The formatter uses the account's currency code with that currency's usual decimals;
		// Currency.getInstance throws for a code it does not know.
		Currency c = Currency.getInstance(stCurrency);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());

		// Three balances: the total (honouring noPendingDeposits) for the credit figures,
		// getBalanceTotal with 1 for the cleared figure, and the balance up to the period for the
		// period figure.
		double BalanceTotal = mDbHelper.getBalanceTotal(mActualAccount,
				noPendingDeposits);
		double BalanceCleared = mDbHelper.getBalanceTotal(mActualAccount,
				1);
		double BalancePeriod = mDbHelper.getBalanceEndofDate(mActualAccount,
				xDate2, xDate3);

		mTotalCleared.setText(nf.format(BalanceCleared));
		if (BalanceCleared >= 0) {
			mTotalCleared.setTextColor(colorPositiveDark);
		} else {
			mTotalCleared.setTextColor(colorNegativeDark);
		}
		mTotalPeriod.setText(nf.format(BalancePeriod));
		if (BalancePeriod >= 0) {
			mTotalPeriod.setTextColor(colorPositiveDark);
		} else {
			mTotalPeriod.setTextColor(colorNegativeDark);
		}

		// Credit available is the limit minus the absolute total, e.g. limit 1000 and total -250
		// give 750; it is shown only for accounts with a limit and a non-zero type.
		if (xCredit > 0 && xTypeAcc > 0) {
			double creditAvailable = xCredit - Math.abs(BalanceTotal);
			mCreditAvailable.setText(nf.format(creditAvailable));
			if (creditAvailable >= 0) {
				mCreditAvailable.setTextColor(colorPositiveDark);
			} else {
				mCreditAvailable.setTextColor(colorNegativeDark);
			}
			mCreditAvailable.setVisibility(View.VISIBLE);
			labelCreditAvailable.setVisibility(View.VISIBLE);
		} else {
			mCreditAvailable.setVisibility(View.GONE);
			labelCreditAvailable.setVisibility(View.GONE);
		}

		// cDate3 is the period's last day; the label shows it only once today has reached xDate3,
		// and carries no date while the period is still running.
		Calendar cDate3 = Calendar.getInstance();
		cDate3.setTimeInMillis(xDate3);
		cDate3.add(Calendar.DATE, -1);

		if (Calendar.getInstance().getTimeInMillis() < xDate3) {
			labelTotalPeriod.setText(res.getString(R.string.balance));
		} else {
			labelTotalPeriod.setText(res.getString(R.string.balance) + " - "
					+ DateFormat.format(res.getString(R.string.mmm_d), cDate3));
		}
		// Cash accounts have no cleared balance
		if (xTypeAcc == 0) {
			mTotalCleared.setVisibility(View.INVISIBLE);
			labelTotalCleared.setVisibility(View.INVISIBLE);
		} else {
			mTotalCleared.setVisibility(View.VISIBLE);
			labelTotalCleared.setVisibility(View.VISIBLE);
		}

		// The bar spans the screen width less 15 px, and the front part scales to the unused
		// credit: 300 px with limit 1000 and 750 available gives 225 px. With nothing left, the
		// front part is hidden.
		if (xCredit > 0) {
			WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			int viewWidth = d.getWidth() - 15;

			barBack.setVisibility(View.VISIBLE);
			barBack.setWidth(viewWidth);
			barFront.setVisibility(View.VISIBLE);
			double diff = xCredit - Math.abs(BalanceTotal);
			
			// The account type picks the back bar's drawable from account_asset_liability, with
			// entry 1 taking the plain green one.
			int[] listTypesAcc = res.getIntArray(R.array.account_asset_liability);
			if (diff > 0) {
				barFront.setWidth((int) (viewWidth * diff / xCredit));
				if (listTypesAcc[xTypeAcc] == 1){
					barBack.setBackgroundResource(R.drawable.rect_cat_budget_green);
				}else{
					barBack.setBackgroundResource(R.drawable.rect_cat_budget_green_income);
				}
			} else {
				barFront.setVisibility(View.GONE);
			}
		} else {
			barBack.setVisibility(View.INVISIBLE);
			barFront.setVisibility(View.INVISIBLE);
		}

	}

	public Drawable getIcons(int id) {
		return res.getDrawable(CatSettings.CAT_ICONS[id]);
	}

	/**
	 * Packs a timestamp's local date into one key, year*10000 + zero-based month*100 + day, so
	 * every time on one day maps to the same key; March 5 of year Y gives Y*10000 + 205.
	 */
	private Integer getDayCode(long xDateCurrent) {
		Integer day;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(xDateCurrent);
		day = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100
				+ cal.get(Calendar.DATE);
		return day;
	}

	/**
	 * Returns a day's collapse flag, entering 1 (open) the first time a day is looked up.
	 */
	private int getStatusDay(long xDateCurrent) {
		Integer day = getDayCode(xDateCurrent);
		Integer flag;
		flag = mapDates.get(day);
		if (flag == null) {
			mapDates.put(day, 1);
			flag = 1;
		}
		return flag;
	}

	// ------------------------------------------------------------------
	// Fill Data and Resources
	// ------------------------------------------------------------------
	public void filldata() {
		// Arrows are set first because they depend only on the period bounds; the old cursor is
		// released before a new one is fetched for xDate1 to xDate3.
		arrows();
		previousRowId = 0;
		currentRowId = 0;
		if (ExpCursor != null) {
			stopManagingCursor(ExpCursor);
			ExpCursor.close();
		}
		ExpCursor = null;
		ExpCursor = mDbHelper.fetchAllExpenses(mActualAccount, xDate1, xDate2,
				xDate3);
		startManagingCursor(ExpCursor);
		// Default currency formatter for an empty query; otherwise the currency comes from the
		// row's Currency column.
		nfCurrency = NumberFormat.getCurrencyInstance();
		if (ExpCursor.getCount() > 0) {
			String stCurrency = ExpCursor.getString(ExpCursor
					.getColumnIndexOrThrow("Currency"));
			Currency c = Currency.getInstance(stCurrency);
			nfCurrency = NumberFormat.getCurrencyInstance();
			nfCurrency.setCurrency(c);
			nfCurrency.setMaximumFractionDigits(c.getDefaultFractionDigits());
		}
		// These lists only decide which views are bound; the binder below reads columns by fixed
		// cursor index, so the query, these lists and the binder must change together.
		String[] from = new String[] { "Account", "Date",
				"Category", "Ammount", "Status",
				"Note", "TitleAccount",
				"IconCat", "idSub",
				"SubTitle", "Comments" };
		int[] to = new int[] { R.id.l_account, R.id.l_date, R.id.l_category,
				R.id.l_Ammount, R.id.l_Status, R.id.l_Notes,
				R.id.l_Accumulative, R.id.l_icon, R.id.box_date,
				R.id.collapse, R.id.register };

		SimpleCursorAdapter expenses = new SimpleCursorAdapter(this,
				R.layout.row_statements, ExpCursor, from, to);
		setListAdapter(expenses);

		// Called once per mapped column of each row; it keeps row and day state in the activity's
		// fields, so it relies on a row's columns being bound together in order.
		class ExpenderBinder implements SimpleCursorAdapter.ViewBinder {

			String stTags;
			String stNote;
			double xAmmount;
			int xCategory;
			int xStatus;
			long xDate;
			String stComments;

			/**
			 * Writes the flag forced by collapseStatus into mapDates so that per-day mode later
			 * starts from it.
			 */
			private void setStatusDay(long xDateCurrent, int status) {
				mapDates.put(getDayCode(xDateCurrent), status);
			}

			private void setCurrentDate(long xDateCurrent) {
				Calendar d1 = Calendar.getInstance();
				d1.setTimeInMillis(xDateCurrent);
				currentYear = d1.get(Calendar.YEAR);
				currentMonth = d1.get(Calendar.MONTH);
				currentDay = d1.get(Calendar.DATE);
			}

			private void setPreviuosDate(long xPreviousCurrent) {
				Calendar d1 = Calendar.getInstance();
				d1.setTimeInMillis(xPreviousCurrent);
				previousYear = d1.get(Calendar.YEAR);
				previousMonth = d1.get(Calendar.MONTH);
				previousDay = d1.get(Calendar.DATE);
			}

			/**
			 * Zero parts never match a real date, so the first row always gets its date header.
			 */
			private void setPreviuosDateZero() {
				previousYear = 0;
				previousMonth = 0;
				previousDay = 0;
			}

			/**
			 * True only when the row falls on the same calendar day as the row above it.
			 */
			private boolean checkSameDay() {
				return currentYear == previousYear
						&& currentMonth == previousMonth
						&& currentDay == previousDay;
			}

			/**
			 * True for dates after 23:59:59 of today, with the millisecond field left from the
			 * current time.
			 */
			private boolean dateIsInTheFuture(long date) {
				Calendar cToday = Calendar.getInstance();
				cToday.set(cToday.get(Calendar.YEAR),
						cToday.get(Calendar.MONTH), cToday
								.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				long xToday = cToday.getTimeInMillis();
				return date > xToday;
			}

			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				TextView tv = null;

				// Columns 2, 3 and 11 are bound to views not used as TextViews, so only the others
				// are cast.
				if (columnIndex != 2 && columnIndex != 3 && columnIndex != 11) {
					tv = (TextView) view;
				}

				// Check if is a new record
				boolean newRecord = false;
				// A new row is detected when the id in column 4 changes; resetting on the first
				// row keeps an id left from the last bind from hiding that change.
				if (cursor.isFirst()) {
					previousRowId = 0;
				}
				currentRowId = cursor.getLong(4);

				if (currentRowId != previousRowId) {
					newRecord = true;
					setCurrentDate(cursor.getLong(8));
					isInTheFuture = dateIsInTheFuture(cursor.getLong(8));
					if (cursor.isFirst()) {
						setPreviuosDateZero();
					} else {
						// Peeks at the previous row's date in column 8, then steps forward again
						// so the cursor is where the adapter left it.
						cursor.moveToPrevious();
						setPreviuosDate(cursor.getLong(8));
						cursor.moveToNext();
					}
					sameDay = checkSameDay();
					previousRowId = currentRowId;
				}
				// Forced collapse: records 2 for the day and hides every column but 8, 2 and 3 by
				// returning early.
				if (collapseStatus == 2) {
					if (newRecord) {
						setStatusDay(cursor.getLong(8), 2);
						currentStatusDay = 2;
					}

					if (columnIndex != 8 && columnIndex != 2
							&& columnIndex != 3) {
						view.setVisibility(View.GONE);
						return true;
					}
				}
				if (collapseStatus == 1) {
					if (newRecord) {
						setStatusDay(cursor.getLong(8), 1);
						currentStatusDay = 1;
					}
				}
				// Per-day mode reads the day's flag once per row and hides the same columns when
				// it is 2.
				if (collapseStatus == 0) {
					if (newRecord) {
						currentStatusDay = getStatusDay(cursor.getLong(8));
					}
					if (currentStatusDay == 2) {
						if (columnIndex != 8 && columnIndex != 2
								&& columnIndex != 3) {
							view.setVisibility(View.GONE);
							return true;
						}
					}
				}
				// Views are reused between rows, so one hidden for a collapsed day must be shown
				// again here.
				view.setVisibility(View.VISIBLE);
				boolean ret = false;
				Long Id = cursor.getLong(4);

				switch (columnIndex) {
				// Category icon from column 16, or an empty point when icons are off.
				case 16:
					if (showIcons) {
						int xIcon = cursor.getInt(16);
						tv.setBackgroundResource(CatSettings.CAT_ICONS[xIcon]);
					} else {
						tv.setBackgroundResource(R.drawable.empty_point);
					}
					ret = true;
					break;
				// Column 11's view gets a light red background for future-dated rows and a
				// transparent one otherwise.
				case 11:
					if (isInTheFuture) {
						view.setBackgroundColor(0xFFFFC0C0);
					} else {
						view.setBackgroundColor(0x00000000);
					}
					ret = true;
					break;
				// Toggle icon: the open image when the day is shown; the day code tag lets both
				// listeners find the day in mapDates.
				case 3:
					ImageView iv = (ImageView) view;
					if (currentStatusDay == 1) {

						iv.setImageResource(R.drawable.tree_open);
					} else {
						iv.setImageResource(R.drawable.tree_close);
					}

					iv.setOnClickListener(setVisibilityRecords);
					iv.setOnLongClickListener(collapseAll);
					iv.setTag(R.id.id_Row, getDayCode(cursor.getLong(8)));
					ret = true;
					break;
				// Joins notes, comments and up to three tag lines with line breaks, and hides the
				// view when all are empty; tag titles and ids are read from the adapter's fields
				// after getNumTags for the row's category.
				case 10:
					if (showNotes) {
						stTags = null;
						stNote = cursor.getString(10);
						stComments = cursor.getString(11);
						xCategory = cursor.getInt(7);
						int numTags = mDbHelper.getNumTags(xCategory);
						if (numTags > 0) {
							stTags = mDbHelper.TAG_Title1
									+ ": "
									+ mDbHelper
											.fetchTagValue(Id,
													mDbHelper.TAG_RowId1);
						}

						if (numTags > 1) {
							stTags = stTags
									+ "\n"
									+ mDbHelper.TAG_Title2
									+ ": "
									+ mDbHelper
											.fetchTagValue(Id,
													mDbHelper.TAG_RowId2);
						}

						if (numTags > 2) {
							stTags = stTags
									+ "\n"
									+ mDbHelper.TAG_Title3
									+ ": "
									+ mDbHelper
											.fetchTagValue(Id,
													mDbHelper.TAG_RowId3);
						}

						String st = null;
						if (stNote != null && stNote.length() > 0) {
							st = res.getString(R.string.notes) + ": "
									+ stNote;
						}
						if (stComments != null && stComments.length() > 0) {
							if (st != null) {
								st = st + "\n"
										+ res.getString(R.string.comments)
										+ ": " + stComments;
							} else {
								st = res.getString(R.string.comments) + ": "
										+ stComments;
							}
						}
						if (stTags != null) {
							if (st != null) {
								st = st + "\n" + stTags;
							} else {
								st = stTags;
							}
						}

						tv.setText(st);
						if (st != null) {
							tv.setVisibility(View.VISIBLE);
						} else {
							tv.setVisibility(View.GONE);
						}
					} else {
						tv.setVisibility(View.GONE);
					}
					ret = true;
					break;

				// Running balance from the period start xDate2 up to this row's date and id; a
				// balance of exactly 0 takes the negative colour, and both colours are offset by
				// textDimmed.
				case 1:
					if (showRunningBalance) {
						xDate = cursor.getLong(8);
						double xRunningBalance = mDbHelper.getBalanceEndofDateRowId(
								mActualAccount, xDate2, xDate, Id);
						if (xRunningBalance > 0) {
							tv.setTextColor(colorPositiveDark - textDimmed);
						} else {
							tv.setTextColor(colorNegativeDark - textDimmed);
						}
						tv.setText(nfCurrency.format(xRunningBalance));
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
					}

					ret = true;
					break;
				// Column 17 of 0 shows the title with the subtitle on a bullet line; any other
				// value goes to getTransactionAccount and shows '<<<' for positive amounts or
				// '>>>' otherwise, with that account's icon.
				case 5:

					int typeExp = cursor.getInt(17);
					if (typeExp == 0){
						String stTitle = cursor.getString(1);
						String stSubTitle = cursor.getString(3);
						String stAccount = stTitle;
						if(stSubTitle != null){
							stAccount = stAccount + "\n" + "\u2022" + stSubTitle;
						}
						tv.setText(stAccount);
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
					}else{
						long newAcc = mDbHelper.getTransactionAccount(typeExp);
						int newIcon = mDbHelper.getAccountIcon(newAcc);
						xAmmount = cursor.getDouble(6);
						if (xAmmount > 0) {
							tv.setText("  <<<");
						} else {
							tv.setText("  >>>");
						}
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getRes(newIcon), null);
					}
					ret = true;
					break;
				// Amounts above 0 use the positive colour; zero and below use the negative one.
				case 6:
					xDate = cursor.getLong(8);
					xAmmount = cursor.getDouble(6);
					// ----------------------------------------------------------------
					// Changes color
					// ----------------------------------------------------------------
					if (xAmmount > 0) {
						tv.setTextColor(colorPositiveDark);
					} else {
						tv.setTextColor(colorNegativeDark);
					}
					tv.setText(nfCurrency.format(xAmmount));
					ret = true;
					break;
				// Highlights the row matching newId; category 0 shows '--', and a null name in
				// column 12 shows category_deleted.
				case 7:
					if (Id == newId) {
						tv.setTextColor(textSelected);
					} else {
						tv.setTextColor(textList);
					}
					xCategory = cursor.getInt(7);
					if (xCategory == 0) {
						tv.setText("--" + "\n");
					} else {
						String stCat = cursor.getString(12);
						String stSub = cursor.getString(13);
						if (stCat == null) {
							tv.setText(res.getString(R.string.category_deleted));
						} else {
							tv.setText(stCat + ":" + "\n" + "\u2022 " + stSub
									+ " ");
						}
					}

					ret = true;
					break;
				// Returning false lets the adapter bind column 4 with its default handling.
				case 4:
					break;
				// Status dots only for non-zero account types; each status stores the row id and
				// status as tags for setStyle, and 2 and 3 also show the next-statement initials
				// in red or yellow.
				case 9:
					if (xTypeAcc == 0) {
						tv.setVisibility(View.INVISIBLE);
					} else {
						try {
							tv.setVisibility(View.VISIBLE);
							xStatus = cursor
									.getInt(cursor
											.getColumnIndexOrThrow("Status"));
							long xRow = cursor
									.getLong(cursor
											.getColumnIndexOrThrow("_id"));

							tv.setOnClickListener(setStyle);
							switch (xStatus) {
							case 0:
								tv.setBackgroundResource(R.drawable.circle_yellow);
								tv.setTag(R.id.id_Row, xRow);
								tv.setTag(R.id.id_Status, 0);
								tv.setText("");
								break;
							case 1:
								tv.setBackgroundResource(R.drawable.circle_green);
								tv.setTag(R.id.id_Row, xRow);
								tv.setTag(R.id.id_Status, 1);
								tv.setText("");
								break;
							case 2:
								tv.setBackgroundResource(R.drawable.circle_yellow);
								tv.setTag(R.id.id_Row, xRow);
								tv.setTag(R.id.id_Status, 2);
								tv.setTextColor(0xFFFF0000);
								tv.setText(res
										.getString(R.string.initials_next_statement));
								break;
							case 3:
								tv.setBackgroundResource(R.drawable.circle_green);
								tv.setTag(R.id.id_Row, xRow);
								tv.setTag(R.id.id_Status, 3);
								tv.setTextColor(0xFFFFFF00);
								tv.setText(res
										.getString(R.string.initials_next_statement));
								break;
							default:
								break;
							}
						} catch (IllegalArgumentException e) {
						}
					}
					ret = true;
					break;

				// The date header appears only on a row that starts a new day, with the future
				// note when it applies.
				case 8:
					if (sameDay) {
						tv.setVisibility(View.GONE);
					} else {
						String stFuture = "";
						if (isInTheFuture) {
							stFuture = res.getString(R.string.in_the_future);
						}
						tv.setVisibility(View.VISIBLE);
						long date = cursor.getLong(8);
						tv.setText(DateFormat.format(
								res.getString(R.string.eee_mmm_d), date)
								+ ", " + DateFormat.format("yyyy", date)
								+ "  " + stFuture);
					}

					ret = true;
					break;
				// Column 2's view is hidden on same-day rows, like the date header.
				case 2:
					if (sameDay) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}

					ret = true;
					break;
				}

				return ret;
			}

		}

		expenses.setViewBinder(new ExpenderBinder());

		registerForContextMenu(getListView());

		ListView l = getListView();

		// Scrolls to the row matching newId; if none matches, the loop stops after the last row
		// and no selection is made.
		if (ExpCursor.moveToFirst()) {
			if (newId > 0) {
				while (ExpCursor.getLong(4) != newId) {
					if (!ExpCursor.moveToNext()) {
						break;
					}
				}
			}
			if (!ExpCursor.isAfterLast() && newId == ExpCursor.getLong(4))
				l.setSelection(ExpCursor.getPosition());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// fetchExpens loads the tapped row into the adapter's EXP_ fields, from which its date is
		// read.
		mDbHelper.fetchExpens(id);
		Calendar CurrentTimeMillis = Calendar.getInstance();
		long xTime = CurrentTimeMillis.getTimeInMillis();
		// Taps within 4000 ms of a collapse-all, or on a closed day, open nothing; otherwise the
		// row opens for editing, as a transfer when getTypeTransaction is above 0.
		if (xTime - justCollapse > 4000) {
			if (getStatusDay(mDbHelper.EXP_Date) == 1) {
				justCollapse = 0;
				Intent i = new Intent(this, AddTransaction.class);
				i.putExtra("ROWID", id);
				if (mDbHelper.getTypeTransaction(id) > 0) {
					i.putExtra("TYPE", Expenses.TRANSFER);
				}
				startActivityForResult(i, EDIT_TRANSACTION);
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_transaction));
		menu.add(0, MENU_COPY, 0,
				res.getString(R.string.duplicate_transaction));
		menu.add(0, MENU_COPY_OPEN, 0,
				res.getString(R.string.duplicate_and_open));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DELETE:
			// Delete requeries and recomputes totals; copy sets newId so filldata scrolls to and
			// highlights the copy; copy-and-open edits the copy directly.
			mDbHelper.deleteTransaction(info.id);
			ExpCursor.requery();
			fillTotals();
			ret = true;
			break;
		case MENU_COPY:
			newId = mDbHelper.copyTransaction(info.id);
			fillTotals();
			filldata();
			Toast toast = Toast.makeText(getApplicationContext(), res
					.getString(R.string.transactions_added)
					+ ": " + 1, Toast.LENGTH_LONG);
			toast.show();
			break;
		case MENU_COPY_OPEN:
			long copyId = mDbHelper.copyTransaction(info.id);
			Intent i = new Intent(Statements.this, AddTransaction.class);
			i.putExtra("ROWID", copyId);
			startActivityForResult(i, EDIT_TRANSACTION);
			break;
		default:

			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	private void listStatements() {
		// Periods span from the earliest transaction to the later of the latest transaction and
		// now; with no transactions (0), now is also the start.
		minDate = mDbHelper.getDateMinTransaction(mActualAccount);
		maxDate = mDbHelper.getDateMaxTransaction(mActualAccount);
		if (minDate == 0) {
			minDate = Calendar.getInstance().getTimeInMillis();
		}
		if (maxDate < Calendar.getInstance().getTimeInMillis()) {
			maxDate = Calendar.getInstance().getTimeInMillis();
		}

		cMin = Calendar.getInstance();
		cMin.setTimeInMillis(minDate);
		cMax = Calendar.getInstance();
		cMax.setTimeInMillis(maxDate);

		// Each bound moves to its period start: days on or before the closing day belong to the
		// period that began the month before, e.g. closing day 10 and the 7th of month M become
		// the 11th of M-1.
		int dayClose;
		if (xClosingDay < 29) {
			dayClose = xClosingDay;
		} else {
			dayClose = 0;
		}

		if (cMin.get(Calendar.DATE) <= dayClose) {
			cMin.add(Calendar.MONTH, -1);
		}
		if (cMax.get(Calendar.DATE) <= dayClose) {
			cMax.add(Calendar.MONTH, -1);
		}

		cMin.set(cMin.get(Calendar.YEAR), cMin.get(Calendar.MONTH),
				(dayClose + 1), 0, 0, 0);
		cMax.set(cMax.get(Calendar.YEAR), cMax.get(Calendar.MONTH),
				(dayClose + 1), 0, 0, 0);
		cMin.set(Calendar.MILLISECOND, 0);
		cMax.set(Calendar.MILLISECOND, 0);

		// One entry per month between the two starts, both included, e.g. starts in January and
		// March of one year give 3.
		int diff = (cMax.get(Calendar.YEAR) - cMin.get(Calendar.YEAR)) * 12
				+ cMax.get(Calendar.MONTH) - cMin.get(Calendar.MONTH);
		diff++;
		long xtoday = 0;
		Calendar today = Calendar.getInstance();
		xtoday = today.getTimeInMillis();

		long x1;
		long x2;
		String[] listStatements = new String[diff];
		// Each label runs from a period start to the day before the next start, and the period
		// holding now is marked current; entries are stored newest first.
		for (int i = 0; i < diff; i++) {
			x1 = cMin.getTimeInMillis();
			String st = DateFormat
					.format(res.getString(R.string.mmm_d), cMin) + " - ";
			cMin.add(Calendar.MONTH, 1);
			cMin.add(Calendar.DATE, -1);
			st = st
					+ DateFormat.format(res.getString(R.string.mmm_d_yyyy),
							cMin);
			cMin.add(Calendar.DATE, 1);
			x2 = cMin.getTimeInMillis();
			if (xtoday >= x1 && xtoday < x2) {
				st = st + " [" + res.getString(R.string.current) + "]";
			}
			listStatements[diff - i - 1] = st;
		}
		new AlertDialog.Builder(this).setTitle(res.getString(R.string.statements))
				.setItems(listStatements, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Item i lies i periods before the newest, so year and month come from
						// cMax and step back i months before doEverything redraws; the day stays
						// at the period start.
						mActualDate.set(Calendar.MONTH, cMax.get(Calendar.MONTH));
						mActualDate.set(Calendar.YEAR, cMax.get(Calendar.YEAR));
						mActualDate.add(Calendar.MONTH, -i);						
						doEverything();

					}
				}).show();

	}

	void exportingTrans() {
		Intent i = new Intent(this, ReportStatement.class);
		i.putExtra("TYPE_EXP", export.typeExp);
		startActivityForResult(i, FROM_EXPORTING);
	}

	public void arrows() {
		// The earlier arrow shows only when some transaction predates the period start (0 means
		// none); the later one when a transaction or today lies after xDate3.
		if (mDbHelper.getDateMinTransaction(mActualAccount) < xDate2
				&& mDbHelper.getDateMinTransaction(mActualAccount) > 0) {
			mButtonBefore.setVisibility(View.VISIBLE);
		} else {
			mButtonBefore.setVisibility(View.INVISIBLE);
		}

		if (mDbHelper.getDateMaxTransaction(mActualAccount) > xDate3
				|| Calendar.getInstance().getTimeInMillis() > xDate3) {
			mButtonNext.setVisibility(View.VISIBLE);
		} else {
			mButtonNext.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves the period by addMonth steps and derives all four bounds, leaving mActualDate at the
	 * new period start. If the first move throws, e.g. while mActualDate is still unset,
	 * mActualDate falls back to now.
	 */
	public static void setBeginEndDatesAndText(int addMonth) {
		try {
			addMonths(addMonth);
		} catch (Exception e) {
			mActualDate = Calendar.getInstance();
		}
		addMonths(-1);
		xDate1 = mActualDate.getTimeInMillis();
		addMonths(1);
		xDate2 = mActualDate.getTimeInMillis();
		// The range text is taken while the date sits at the period start, and its end part after
		// stepping back one day from xDate3.
		stActualDates = DateFormat.format(res.getString(R.string.mmm_d),
				mActualDate)
				+ " - ";
		addMonths(1);
		xDate3 = mActualDate.getTimeInMillis();
		mActualDate.add(Calendar.DATE, -1);
		xDate3print = mActualDate.getTimeInMillis();
		stActualDates += DateFormat.format(res
				.getString(R.string.mmm_d_yyyy), mActualDate);
		mTVstDate.setText(stActualDates);
		// Undoing the last day step and one month step returns mActualDate to the period start, so
		// repeated calls with 0 keep the same period.
		mActualDate.add(Calendar.DATE, 1);
		addMonths(-1);

		Calendar c = Calendar.getInstance();
		long today = c.getTimeInMillis();

		// Red background when today lies in the shown period, blue otherwise; padding is set again
		// because changing the background resource can replace it.
		if (today >= xDate2 && today < xDate3) {
			mTVstDate.setBackgroundResource(R.drawable.button_red_light);
		} else {
			mTVstDate.setBackgroundResource(R.drawable.button_blue_light);
		}
		int pad = (int) res.getDimension(R.dimen.padding_06_buttons_normal);
		mTVstDate.setPadding(pad, pad, pad, pad);
	}

	/**
	 * Steps mActualDate by months from the 1st of its period's month, so a period that starts on
	 * the 29th neither ends on Feb 28 nor drifts to the 28th: Jan 29 + 1 gives Mar 1 in a common
	 * year, and Mar 1 - 1 gives Jan 29 again.
	 */
	private static void addMonths(int months) {
		int day = xClosingDay > 28 ? 0 : xClosingDay;
		mActualDate.add(Calendar.DATE, -day);
		mActualDate.add(Calendar.MONTH, months);
		mActualDate.add(Calendar.DATE, day);
	}

	/**
	 * Aligns mActualDate to the start of the period holding date, or today when date is 0 or less:
	 * closing day 15 and the 10th of month M give midnight on the 16th of M-1, the 20th gives the
	 * 16th of M. Closing days above 28 are lowered to 0 here.
	 */
	public void initDate(long date) {

		if (date <= 0) {
			mActualDate = Calendar.getInstance();
		} else {
			mActualDate.setTimeInMillis(date);
		}
		if (xClosingDay > 28) {
			xClosingDay = 0;
		} else {
			int xday = mActualDate.get(Calendar.DAY_OF_MONTH);
			if (xday <= xClosingDay) {
				mActualDate.add(Calendar.MONTH, -1);
			}
			// Day 1 keeps the month, so the day set below may roll Feb 29 over to Mar 1.
			mActualDate.set(Calendar.DAY_OF_MONTH, 1);
		}
		int xYear = mActualDate.get(Calendar.YEAR);
		int xMonth = mActualDate.get(Calendar.MONTH);

		// Sets the day after the closing day at midnight, with milliseconds cleared so bounds
		// compare exactly.
		mActualDate.set(xYear, xMonth, xClosingDay + 1, 0, 0, 0);
		mActualDate.set(Calendar.MILLISECOND, 0);
	}

	private void drawAccountAndGetClosingDay() {
		// fetchInfoAccount fills the adapter's ACC_ fields, which are read right after it.
		mDbHelper.fetchInfoAccount(mActualAccount);
		String stTitle = mDbHelper.ACC_Title;
		stCurrency = mDbHelper.ACC_Currency;
		int xIcon = mDbHelper.ACC_IconAcc;
		xTypeAcc = mDbHelper.ACC_Type;
		xClosingDay = mDbHelper.ACC_Closing;
		realClosingDay = xClosingDay;
		xCredit = mDbHelper.ACC_MaxCredit;
		mTV_ActualAccount.setText(stTitle);
		mTV_ActualAccount.setCompoundDrawablesWithIntrinsicBounds(
				getRes(xIcon), null, null, null);
	}

	/**
	 * An id left in Accounts.showAccount takes over once and is cleared, and a missing account
	 * falls back to the first one; dates, totals and list follow. With no accounts, the paging
	 * controls are hidden and today's month is shown.
	 */
	private void doEverything() {
		if (mDbHelper.numAccounts() > 0) {
			mTV_ActualAccount.setVisibility(View.VISIBLE);
			if (Accounts.showAccount > 0) {
				mActualAccount = Accounts.showAccount;
				drawAccountAndGetClosingDay();
				initDate(0);
				Accounts.showAccount = 0;
			}
			if (!mDbHelper.idAccountExist(mActualAccount)) {
				mActualAccount = mDbHelper.getFirstAccountId();
				drawAccountAndGetClosingDay();
				initDate(0);
			}
			setBeginEndDatesAndText(0);
			fillTotals();
			filldata();
		} else {
			mTV_ActualAccount.setVisibility(View.GONE);
			mButtonBefore.setVisibility(View.INVISIBLE);
			mButtonNext.setVisibility(View.INVISIBLE);
			mTVstDate.setText(DateFormat.format("MMMM, yyyy", Calendar
					.getInstance()));
			Toast toast = Toast.makeText(getApplicationContext(), res
					.getString(R.string.one_account_first), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Defaults here match the fields' initial values, so the screen behaves the same before and
	 * after the first read.
	 */
	private void checkSettings() {
		SharedPreferences def = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		showRunningBalance = def.getBoolean("SHOW_RUNNING_BALANCE", true);
		showNotes = def.getBoolean("SHOW_NOTES", true);
		noPendingDeposits = def.getBoolean("NO_PENDING_DEPOSITS", false);
		showColors = def.getBoolean("SHOW_COLORS", true);
		showIcons = def.getBoolean("SHOW_ICONS", true);
		vibrationOn = def.getBoolean("VIBRATION_ACTIVATED", true);
		statusDefault = def.getInt("TRAN_STATUS_DEFAULT", 0);
		xStarting = def.getInt("STARTING", 0);
		if (showRunningBalance) {
			checkRecurring.setBackgroundResource(R.drawable.check_on);
		} else {
			checkRecurring.setBackgroundResource(R.drawable.check_off);
		}

		if (showNotes) {
			checkNotes.setBackgroundResource(R.drawable.check_on);
		} else {
			checkNotes.setBackgroundResource(R.drawable.check_off);
		}
		if (vibrationOn) {
			checkVibration.setBackgroundResource(R.drawable.check_on);
		} else {
			checkVibration.setBackgroundResource(R.drawable.check_off);
		}
		if (showColors) {
			checkColors.setBackgroundResource(R.drawable.check_on);
		} else {
			checkColors.setBackgroundResource(R.drawable.check_off);
		}
		if (showIcons) {
			checkIcons.setBackgroundResource(R.drawable.check_on);
		} else {
			checkIcons.setBackgroundResource(R.drawable.check_off);
		}

		if (noPendingDeposits) {
			checkDeposits.setBackgroundResource(R.drawable.check_on);
		} else {
			checkDeposits.setBackgroundResource(R.drawable.check_off);
		}
		if (statusDefault == 0) {
			checkStatus.setText(res.getString(R.string.status_pending));
		} else {
			checkStatus.setText(res.getString(R.string.status_cleared));
		}
		checkStarting.setText(startingScreen[xStarting]);

	}

	/**
	 * Settings are read before doEverything because the binder and fillTotals depend on them; any
	 * open menu panel is then closed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkSettings();
		doEverything();
		showMenuTabs = false;
		showOptions = false;
		displayMenu.setVisibility(View.GONE);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void callTemplates() {
		Intent i = new Intent(this, Templates.class);
		startActivityForResult(i, TEMPLATES);
	}

	private void callFind() {
		Intent i = new Intent(this, FindScreen.class);
		i.putExtra("ACCOUNT", mActualAccount);
		startActivityForResult(i, FIND);
	}

	/**
	 * Starts the screen for the tapped id, passing the layout size to the graphs screen as
	 * callBars does, and finishes this activity in every case, so ids without a case just close
	 * it.
	 */
	private void callTabs(int viewId) {
		Intent i = null;
		switch (viewId) {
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
		case R.id.reng_go_to_cat:
			i = new Intent(this, CatSettings.class);
			break;
		case R.id.reng_go_to_database:
			i = new Intent(this, DatabaseInfo.class);
			break;
		case R.id.imageButton8:
			int tamanoX;
			int tamanoY;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int rotation = display.getOrientation();
			if (rotation == 0) {
				tamanoX = layout.getWidth();
				tamanoY = layout.getHeight() - 0;
			} else {
				tamanoX = layout.getHeight();
				tamanoY = layout.getWidth() - 0;
			}

			i = new Intent(this, AllGraphs.class);
			i.putExtra("WIDTH", tamanoX);
			i.putExtra("HIGHT", tamanoY);
			break;
		}
		if (i != null)
			startActivity(i);
		finish();
	}

	/**
	 * Shows SyncInfo once when NEW_SYNC_INFO is set, clearing the flag first so it does not show
	 * again.
	 */
	private void checkSyncStatus() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		boolean newSync = settings.getBoolean("NEW_SYNC_INFO", false);
		if (newSync) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("NEW_SYNC_INFO", false);
			editor.commit();
			Intent i = new Intent(this, SyncInfo.class);
			startActivity(i);
		}
	}
	
	/**
	 * Asks for the password on restart when PASSWORD_ACTIVATED is set, unless fromOtherActivity
	 * was set by a returned result; the flag is then cleared for the next restart.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if(!fromOtherActivity){
			boolean passwordActivated = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext()).getBoolean(
							"PASSWORD_ACTIVATED", false);
			if(passwordActivated){
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		fromOtherActivity = false;
	}
	/**
	 * Clears newId so the highlighted row does not carry over to the next visit.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		newId = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database helper opened in onCreate.
		mDbHelper.closeAll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first closes an open menu panel and is consumed; otherwise default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && (showMenuTabs || showOptions)) {
			showMenuTabs = false;
			showOptions = false;
			displayMenu.setVisibility(View.GONE);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Finds every view and wires the listeners; it must run after setContentView and before
	 * anything touches these fields.
	 */
	private void setViews() {
		mAddTransaction = (Button) findViewById(R.id.b_add_transaction);
		mAddTransfer = (Button) findViewById(R.id.b_add_transfer);

		mTotalCleared = (TextView) findViewById(R.id.total_cleared);
		mTotalPeriod = (TextView) findViewById(R.id.total_period);
		mCreditAvailable = (TextView) findViewById(R.id.total_available);
		layout = (View) findViewById(R.id.layout);
		barBack = (TextView) findViewById(R.id.bar_expenses);
		barFront = (TextView) findViewById(R.id.bar_credit);
		mButtonNext = (Button) findViewById(R.id.b_after);
		mButtonBefore = (Button) findViewById(R.id.b_before);

		labelTotalCleared = (TextView) findViewById(R.id.label_total_cleared);
		labelTotalPeriod = (TextView) findViewById(R.id.label_total_balance);
		labelCreditAvailable = (TextView) findViewById(R.id.label_total_available);
		mTVstDate = (TextView) findViewById(R.id.stdate);

		mTV_ActualAccount = (TextView) findViewById(R.id.actual_account);

		mMenuTabs = (ImageButton) findViewById(R.id.menu);
		mOptions = (ImageButton) findViewById(R.id.options);

		mMenuTabs.setOnClickListener(callMenuTabs);
		mOptions.setOnClickListener(callOptions);

		rengGo1 = (View) findViewById(R.id.reng_go_to_cat);
		rengGo2 = (View) findViewById(R.id.reng_go_to_database);

		rengBarGraph = (View) findViewById(R.id.bar_graph);
		rengPieGraph = (View) findViewById(R.id.pie_graph);

		rengTemplates = (View) findViewById(R.id.templates);
		rengFind = (View) findViewById(R.id.find);
		rengClearAll = (View) findViewById(R.id.clear_all);
		rengClosing = (View) findViewById(R.id.closing);
		rengExport = (View) findViewById(R.id.export);
		rengStarting = (View) findViewById(R.id.starting);
		rengStatus = (View) findViewById(R.id.status);
		rengRecurring = (View) findViewById(R.id.recurring);
		rengIcons = (View) findViewById(R.id.icons);
		rengColors = (View) findViewById(R.id.colors);
		rengNotes = (View) findViewById(R.id.notes);
		rengVibration = (View) findViewById(R.id.vibration);
		rengDeposits = (View) findViewById(R.id.no_pending_deposits);

		boxGotoMenu = (View) findViewById(R.id.box_goto_menu);
		boxOptionsMenu = (View) findViewById(R.id.box_options_menu);
		boxSettingsMenu = (View) findViewById(R.id.box_settings_menu);
		tvGotoMenu = (TextView) findViewById(R.id.goto_menu);
		tvOptionsMenu = (TextView) findViewById(R.id.options_menu);
		tvSettingsMenu = (TextView) findViewById(R.id.settings_menu);

		checkStarting = (TextView) findViewById(R.id.check_starting);
		checkStatus = (TextView) findViewById(R.id.check_status);
		checkRecurring = (TextView) findViewById(R.id.check_recurring);
		checkIcons = (TextView) findViewById(R.id.check_icons);
		checkColors = (TextView) findViewById(R.id.check_colors);
		checkNotes = (TextView) findViewById(R.id.check_notes);
		checkVibration = (TextView) findViewById(R.id.check_vibration);
		checkDeposits = (TextView) findViewById(R.id.check_deposits);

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

		rengGo1.setOnClickListener(callTabs);
		rengGo2.setOnClickListener(callTabs);

		rengPieGraph.setOnClickListener(pie);
		rengBarGraph.setOnClickListener(bars);

		rengTemplates.setOnClickListener(callTemplates);
		rengFind.setOnClickListener(callFind);
		rengClearAll.setOnClickListener(clearAllTransactions);
		rengClosing.setOnClickListener(changeClosingDay);
		rengExport.setOnClickListener(callExport);
		rengStarting.setOnClickListener(callStarting);
		rengStatus.setOnClickListener(callStatus);
		rengRecurring.setOnClickListener(callRecurring);
		rengIcons.setOnClickListener(callIcons);
		rengColors.setOnClickListener(callColors);
		rengNotes.setOnClickListener(callNotes);
		rengVibration.setOnClickListener(callVibration);
		rengDeposits.setOnClickListener(callDeposits);

		// The add button also opens templates on a long press.
		mAddTransaction.setOnClickListener(AddTransaction);
		mAddTransaction.setOnLongClickListener(CallTemplatesLongClick);
		mAddTransfer.setOnClickListener(AddTransfer);
		mButtonNext.setOnClickListener(NextMonth);
		mButtonBefore.setOnClickListener(BeforeMonth);
		mTV_ActualAccount.setOnClickListener(ChangeAccount);
		mTVstDate.setOnClickListener(clickOnDates);
		mTotalPeriod.setOnClickListener(windowBalancePeriod);
		mTotalCleared.setOnClickListener(windowBalanceCleared);
		mCreditAvailable.setOnClickListener(windowBalance);

		displayMenu = (View) findViewById(R.id.display_menu);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the account and the period start; Calendar is Serializable, so both come back in
		// onCreate.
		outState.putSerializable("ACCOUNT", mActualAccount);
		outState.putSerializable("DATE", mActualDate);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database opens before the layout so every later step can query it.
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		setContentView(R.layout.list_statements);
		setViews();
		res = getResources();
		startingScreen = res.getStringArray(R.array.list_starting_screen);
		mActualAccount = 0;
		
		// On recreation the account and period start come back, and the account is redrawn to
		// reload its closing day and currency.
		if (savedInstanceState != null) {
			mActualAccount = (Long) savedInstanceState.getSerializable("ACCOUNT");
			mActualDate = (Calendar) savedInstanceState.getSerializable("DATE");
			drawAccountAndGetClosingDay();
		}
		
		colorPositiveDark = res.getColor(R.color.number_positive_dark);
		colorNegativeDark = res.getColor(R.color.number_negative_dark);

		textSelected = res.getColor(R.color.text_selected);
		textList = res.getColor(R.color.text_list);
		textDimmed = res.getColor(R.color.text_dimmed);

		checkSyncStatus();
		// Reports the count returned by payDueBills when it is above 0.
		int num = mDbHelper.payDueBills(getApplicationContext());
		if(num > 0){
			Toast toast = Toast.makeText(getApplicationContext(), "Trans. created auto.: " + num,
					Toast.LENGTH_LONG);
			toast.show();
		}
		
		adView = (AdLayout) findViewById(R.id.adview);
		adAmazonLayout = (View) findViewById(R.id.layout_ad);
		
		// Both ad views are found and hidden.
		adView.setVisibility(View.GONE);
		adAmazonLayout.setVisibility(View.GONE);
	}

}
