/*
 * Keeps one SQLite database of transactions, categories, accounts, recurring bills, budgets,
 * projects, tags, templates, tax rows and exchange rates, and runs every read and write as SQL on
 * the connection that open() creates. A caller opens the adapter, calls query, insert or update
 * methods, then closes it. close() schedules a backup broadcast ten minutes ahead, and open()
 * cancels it. Single-row fetch methods copy columns into public fields, so callers read those
 * fields right after the matching call. The sync methods merge a second database attached as
 * db_sync, match rows by StampDate and classify them through the T12, T13 and T14 change logs.
 */
package com.welsalor.cug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds no state beyond the open connection and the public fields that single-row fetches fill. An
 * instance covers one open/close cycle, because every close method closes the helper that open()
 * creates.
 */
public class DataDbAdapter {

	/**
	 * fetchExpens fills the EXP_ fields from one T1 row. When the id is not found they keep
	 * whatever an earlier call left in them.
	 */
	public long EXP_RowId; // id on expenses database
	public  int EXP_Account; // Account
	public int EXP_Category; // Category
	public double EXP_Ammount;
	public int EXP_Type;
	public String EXP_Note; // Note or comment
	public String EXP_Comments; // Comments for the expense
    public long EXP_Date; // date for the expense
    public int EXP_Status; // status of the expense
    public long EXP_ProjectId;
    
    
	/**
	 * fetchTamplate fills the TEM_ fields from one T11 row. As with the other field groups, a
	 * missing id leaves the previous values in place.
	 */
	public int TEM_Account; // Account
	public int TEM_Category; // Category
	public double TEM_Ammount;
	public int TEM_Type;
	public String TEM_Note; // Note or comment
	public String TEM_Comments; // Comments for the expense
    public long TEM_Date; // date for the expense
    public int TEM_Status; // status of the expense
    public long TEM_RowId;
    public long TEM_ProjectId;
    public String TEM_Title;
    
    /**
     * fetchBill fills the PER_ fields from one T4 row. payDueBills calls fetchBill before each
     * bill it processes and then works from these fields.
     */
    public int PER_Account; // Account
	public int PER_Category; // Category
	public double PER_Ammount;
	public int PER_Type;
	public String PER_Note; // Note or comment
	public String PER_Comments; // Comments for the expense
    public long PER_Date; // date for the expense
    public int PER_Status; // status of the expense
    public long PER_RowId;
    public int PER_TypeFreq;
    public int PER_Auto;
    public int PER_Every;
    /**
     * Package-private, unlike its neighbours. payDueBills reads it as the bill's end date, and 0
     * means no end.
     */
    long PER_AlarmOn;
    public long PER_AlarmWhen;
    public int PER_AlarmId;
    public int PER_Account2; 
	/**
	 * These constants resolve to the T3 and T15 column names that the account and tax methods use
	 * for each value, under other labels. For example KEY_IconAcc is TotOutPending, KEY_listOrder
	 * is TotInCleared and KEY_APR is HaveSub, so a query built from a constant reads the same
	 * column as the literals below.
	 */
	public static final String KEY_Edited = "TotInPending"; 
	public static final String KEY_Subcat = "SubCat";
	public static final String KEY_SubTitle = "SubTitle";
	public static final String KEY_CatId = "CatId";
	public static final String KEY_BudgetId = "ButId";
	public static final String KEY_AccountId = "AccountId";
	public static final String KEY_IconAcc = "TotOutPending";
	public static final String KEY_APR = "HaveSub";
	public static final String KEY_idSub = "idSub";
	public static final String KEY_ShowComments = "ShowComments";
	public static final String KEY_ShowNotes = "ShowNotes";

	public static final String KEY_InitBalance = "InitBalance";
	public static final String KEY_TotalBalance = "TotOutCleared";
	public static final String KEY_listOrder = "TotInCleared";

	public String CUR_FromTo;
	public double CUR_ExchangeRate;
	public long CUR_LastUpdate;
	/**
	 * T16 rows are keyed by FromTo, the source currency code followed by the target code. The
	 * T3.Currency || ? joins and payDueBills build the key the same way.
	 */
	public static final String KEY_FromTo = "FromTo";
	public static final String KEY_ExchangeRate = "ExchangeRate";
	public static final String KEY_LastUpdate = "LastUpdate";

	/**
	 * fetchTaxes fills the EXT_ fields from the T15 row linked to one expense, and resets them to
	 * 0 when there is none.
	 */
	public long EXT_RowId;
	public long EXT_idExp;
	public double EXT_Minimum;
	public double EXT_Neto;
	public double EXT_Percentage;
	/**
	 * Resolves to Ammount, the T15 column that addTaxes, fetchTaxes, deleteTransaction and syncExp
	 * compare with T1._id.
	 */
	public static final String KEY_idExp = "Ammount";
	public static final String KEY_AlarmOn = "AlarmOn";
	public static final String KEY_AlarmWhen = "AlarmWhen";
	public static final String KEY_AlarmId = "AlarmId";
	public static final String KEY_Minimum = "colMinimum";
	public static final String KEY_Neto = "colNeto";
	public static final String KEY_Table = "colTable";
	public static final String KEY_Percentage = "colPercentage";

	/**
	 * fetchTags(long, long) sets TEX_ExpId, TEX_TagId, TEX_St_Value and TEX_RowId below from the
	 * T10 row that links one expense to one tag, and clears them when no link exists.
	 */
	public long TEX_ExpId;
	public long TEX_TagId;
	public String TEX_St_Value;
	public int TEX_Int_Value;
	public double TEX_Double_Value;

	public static final String KEY_ExpId = "ExpId";
	public static final String KEY_TagId = "TagId";
	public static final String KEY_Value = "xValue";
	public static final String KEY_Values = "xValues";
	
	public long TEX_RowId;

	/**
	 * fetchInfoAccount fills the ACC_ fields by column position. Several read reused columns:
	 * ACC_IconAcc comes from TotOutPending, ACC_Edited from TotInPending, ACC_ListOrder from
	 * TotInCleared and ACC_APR from HaveSub.
	 */
	public int ACC_Type;
	public String ACC_Bank;
	public String ACC_CardNum;
	public int ACC_Closing;
	public String ACC_Title;
	public String ACC_SubTitle;
	public double ACC_TotOutCleared;
	public double ACC_Edited;
	public int ACC_Visible;
    public String ACC_Currency;	
    public int ACC_IconAcc; 
    public double ACC_ListOrder; 
    public int ACC_IdSub; 
    public double ACC_APR; 
    public double ACC_MaxCredit;

	public long ACC_RowId; 			// id on the accounts table
	/**
	 * fetchTagFields and fetchTags(long, long) share TAG_RowId, TAG_Title, TAG_Type, TAG_Values
	 * and TAG_CatId. Only getNumTags writes the numbered TAG_ fields.
	 */
	public long TAG_RowId; 			// id on the tags table
	public long TAG_RowId1;
	public long TAG_RowId2;
	public long TAG_RowId3;

	public String TAG_Title;
	public String TAG_Title1;
	public String TAG_Title2;
	public String TAG_Title3;
	public String TAG_Value1;
	public String TAG_Value2;
	public String TAG_Value3;
	public String TAG_Values;
	public int TAG_Type;
	public int TAG_Type1;
	public int TAG_Type2;
	public int TAG_Type3;
	public long TAG_CatId;

	public long CUR_RowId; 			// id on the currencies table
	/**
	 * fetchFieldsCategory sets the CAT_ fields only when the row exists. Otherwise it returns
	 * false and the fields keep their earlier values.
	 */
	public String CAT_Category;
	public String CAT_Subcat; 
	public int CAT_Type; 
	public int CAT_Visible; 
	public int CAT_ColorCat; 
	public int CAT_IconCat;
	public double CAT_OrderCat;
	public long CAT_RowId; 			// id on the categories table

	/**
	 * fetchAllIdBills sets these as two arrays of equal length, where index i gives a bill id and
	 * its AlarmWhen value. They are replaced only when T4 has at least one row.
	 */
	public long[] billsId;
	public long[] billsAlarmsDate;

	/**
	 * Written by getTitlesCategory: the Category text, the SubCat text and whether the id was
	 * missing. When it is missing, both titles are empty strings.
	 */
	String stGroup = "";
	String stCategory = "";
	Boolean categoryNotExist = false;

    /**
     * fetchDataProject fills the PRO_ fields from one T8 row.
     */
    public String PRO_Title;
    public double PRO_Budget;
    public int PRO_Archived;
    public String PRO_Extra;
    public long PRO_RowId;
    public double BalanceNow;
    public double BalanceLastMonth;
    public double BalanceIncome;
    public double BalanceExpenses;

    public Integer ActualMonth;
    public Integer ActualYear;

    /**
     * Static text that onUpgrade builds while it migrates, noting which steps ran. All instances
     * share it, and nothing here clears it.
     */
    public static String dbChange = "";

	/**
	 * Created in open() and closed by the close methods. mDb is its writable database, and every
	 * query in this class runs on it.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * The fetch methods store their cursor here and return it, so each later fetch replaces it.
	 * The caller closes the returned cursor.
	 * Each fetch method overwrites this. The returned cursor is placed on its first row, if any,
	 * and closing it is the caller's job.
	 */
	private Cursor mCur;

	/**
	 * Used to build the helper, to reach the alarm service and to address the backup and bill
	 * intents. It is held for the adapter's lifetime.
	 */
	private final Context mCtx;
	/**
	 * Every table has an autoincrement primary key under this name, which Android's CursorAdapter
	 * also requires in any cursor it displays.
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * StampDate holds the creation time in milliseconds of T1, T2 and T3 rows. The sync logs and
	 * merge methods match rows across databases by it, not by _id.
	 */
	public static final String KEY_Stamp = "StampDate";
	public static final String KEY_LastChange = "LastChange";

	public static final String KEY_Title = "TitleAccount";

	public static final String KEY_Account = "Account";
	public static final String KEY_Category = "Category";
	public static final String KEY_Ammount = "Ammount";
	public static final String KEY_Type = "Type";
	public static final String KEY_Note = "Note";
	public static final String KEY_Comments = "Comments";

	public static final String KEY_Date = "Date";
	public static final String KEY_Status = "Status";
	public static final String KEY_ProjectId = "ProjectId";

	public static final String KEY_Every = "Frequency";

	public static final String KEY_Account2 = "Account2";


	public static final String KEY_Bank = "Bank";
	public static final String KEY_CardNum = "CardNum";
	public static final String KEY_Closing = "ClosingDate";
	public static final String KEY_MaxCredit = "MaxCredit";
	public static final String KEY_Visible = "Visible";
	public static final String KEY_Currency = "Currency";

	public static final String KEY_Auto = "Auto";
	public static final String KEY_TypeFreq = "TypeFreq";

	public static final String KEY_ColorCat = "ColorCat";
	public static final String KEY_IconCat = "IconCat";
	public static final String KEY_OrderCat = "OrderCat";

	public static final String KEY_Budget = "Budget";
	public static final String KEY_Archived = "Archived";
	public static final String KEY_Extra = "Extra";

	// Database CREATION statements *****************************************************************************************************
	static private final String DATABASE_CREATE_TABLE1 = "create table T1 (_id integer primary key autoincrement, Account Integer, Category Integer, Ammount real, Type integer, Note String, Comments String, Date integer, Status integer, ProjectId integer, ShowNotes integer, ShowComments integer, StampDate integer);";
	/**
	 * createTables runs the TABLE5, TABLE6 and INDEX6 statements from this block.
	 * DatabaseHelper.onCreate and onUpgrade spell out the same SQL inline, so a schema change has
	 * to be made in each place.
	 */
	static private final String DATABASE_CREATE_TABLE2 = "create table T2 (_id integer primary key autoincrement, Category String, SubCat String, Type integer, Visible integer, ColorCat integer, IconCat integer, OrderCat integer, StampDate integer);";
	static private final String DATABASE_CREATE_TABLE3 = "create table T3 (_id integer primary key autoincrement, Type Integer, Bank String, CardNum String, ClosingDate Integer, TitleAccount String, SubTitle String, idSub Integer, HaveSub Integer, Visible Integer, MaxCredit real, TotOutPending real, TotOutCleared real, TotInPending real, TotInCleared real, Currency String, StampDate integer);";
	/**
	 * T4 keeps a transaction pattern plus recurrence. TypeFreq picks the unit, Frequency the step
	 * and Date the next due day, and Account2 is set when the bill is a transfer to a second
	 * account.
	 */
	static private final String DATABASE_CREATE_TABLE4 = "create table T4 (_id integer primary key autoincrement, Account Integer, Category Integer, Ammount real, Type integer, Note String, Comments String, Date integer, Status integer, TypeFreq integer, Auto integer, Frequency integer, AlarmOn integer, AlarmWhen integer, AlarmId integer, Account2 integer);";
	static private final String DATABASE_CREATE_TABLE5 = "CREATE TABLE T5 (_id integer primary key autoincrement, TitleAccount String, Date integer, Frequency integer);";
	/**
	 * T6 links a T5 row through ButId to per-category amounts, and T7 links it to accounts. Under
	 * SQLite integer affinity a value such as 12.5 that cannot convert losslessly stays REAL, so
	 * fractional amounts survive.
	 */
	static private final String DATABASE_CREATE_TABLE6 = "CREATE TABLE T6 (_id integer primary key autoincrement, Ammount integer, CatId integer, ButId integer);";
	static private final String DATABASE_CREATE_TABLE7 = "CREATE TABLE T7 (_id integer primary key autoincrement, ButId integer, AccountId integer, Type integer);";
	static private final String DATABASE_CREATE_TABLE8 = "CREATE TABLE T8 (_id integer primary key autoincrement, TitleAccount String, Budget Integer, Archived integer, Extra integer);";
	static private final String DATABASE_CREATE_TABLE9 = "CREATE TABLE T9 (_id integer primary key autoincrement, CatId integer, TitleAccount string, Type integer, xValues none);";
	static private final String DATABASE_CREATE_TABLE10 = "CREATE TABLE T10 (_id integer primary key autoincrement, ExpId integer, TagId integer, xValue none);";
	static private final String DATABASE_CREATE_TABLE11 = "create table T11 (_id integer primary key autoincrement, TitleAccount String, Account Integer, Category Integer, Ammount real, Type integer, Note String, Comments String, Date integer, Status integer, ProjectId integer );";
	/**
	 * T12, T13 and T14 are the change logs for T1, T3 and T2. Each has one row per StampDate with
	 * the time of the last change and a Type code: addSyncEntries sets 0, the update triggers in
	 * onOpen set 2 and the delete triggers set 3.
	 */
	static private final String DATABASE_CREATE_TABLE12 = "create table T12 (_id integer primary key autoincrement, StampDate Integer, LastChange Integer, Type Integer);";
	static private final String DATABASE_CREATE_TABLE13 = "create table T13 (_id integer primary key autoincrement, StampDate Integer, LastChange Integer, Type Integer);";
	static private final String DATABASE_CREATE_TABLE14 = "create table T14 (_id integer primary key autoincrement, StampDate Integer, LastChange Integer, Type Integer);";
	/**
	 * In T15 the Ammount column holds a T1 _id. The other columns keep the values that addTaxes
	 * and updateTaxes store for that transaction.
	 */
	static private final String DATABASE_CREATE_TABLE15 = "create table T15 (_id integer primary key autoincrement, Ammount Integer, Type Integer, colTable Integer, colPercentage Integer, colMinimum Integer, colNeto Integer, Account Integer, Category Integer);";
	/**
	 * ExchangeRate is declared Integer, but fractional rates stay REAL under SQLite integer
	 * affinity, because the conversion only happens when it is lossless.
	 */
	static private final String DATABASE_CREATE_TABLE16 = "create table T16 (_id integer primary key autoincrement, FromTo String, LastUpdate Integer, ExchangeRate Integer);";

	static private final String DATABASE_CREATE_INDEX2_CATEGORY = "CREATE INDEX IndexT2Category ON T2 (Category, SubCat);";
	static private final String DATABASE_CREATE_INDEX2_ORDER = "CREATE INDEX IndexT2Order ON T2 (OrderCat);";
	static private final String DATABASE_CREATE_INDEX2_VISIBLE = "CREATE INDEX IndexT2Visible ON T2 (Visible, OrderCat);";
	static private final String DATABASE_CREATE_INDEX2_STAMP = "CREATE INDEX IndexT2Stamp ON T2 (StampDate);";

	static private final String DATABASE_CREATE_INDEX3_VISIBLE = "CREATE INDEX IndexT3Visible ON T3 (Visible);";
	static private final String DATABASE_CREATE_INDEX3_STAMP = "CREATE INDEX IndexT3Stamp ON T3 (StampDate);";
	static private final String DATABASE_CREATE_INDEX3_ORDER = "CREATE INDEX IndexT3Order ON T3 (Visible, TotInCleared);";

	static private final String DATABASE_CREATE_INDEX1_DATE = "CREATE INDEX IndexT1Date ON T1 (Date);";
	static private final String DATABASE_CREATE_INDEX1_STAMP = "CREATE INDEX IndexT1Stamp ON T1 (StampDate);";
	static private final String DATABASE_CREATE_INDEX1_ACCOUNT = "CREATE INDEX IndexT1Account ON T1 (Account, Date);";
	static private final String DATABASE_CREATE_INDEX1_CATEGORY = "CREATE INDEX IndexT1Category ON T1 (Category, Date);";
	/**
	 * Uses IF NOT EXISTS, so running it on a database that already has the index changes nothing.
	 */
	static private final String DATABASE_CREATE_INDEX1_PROJECT = "CREATE INDEX IF NOT EXISTS IndexT1Project ON T1 (ProjectId);";

	static private final String DATABASE_CREATE_INDEX4_STATUS = "CREATE INDEX IndexT4Status ON T4 (Status, Date);";
	static private final String DATABASE_CREATE_INDEX4_DATE = "CREATE INDEX IndexT4Date ON T4 (Date, Status);";

	static private final String DATABASE_CREATE_INDEX6 = "CREATE INDEX IndexT6 ON T6 (CatId, ButId);";
	static private final String DATABASE_CREATE_INDEX7 = "CREATE INDEX IndexT7 ON T7 (ButId, AccountId);";
	static private final String DATABASE_CREATE_INDEX8 = "CREATE INDEX IndexT8 ON T8 (Archived);";
	static private final String DATABASE_CREATE_INDEX9 = "CREATE INDEX IndexT9 ON T9 (CatId);";
	static private final String DATABASE_CREATE_INDEX10 = "CREATE INDEX IndexT10 ON T10 (ExpId, TagId);";
	static private final String DATABASE_CREATE_INDEX12 = "CREATE INDEX IndexT12 ON T12 (StampDate, LastChange, Type);";
	static private final String DATABASE_CREATE_INDEX13 = "CREATE INDEX IndexT13 ON T13 (StampDate, LastChange, Type);";
	static private final String DATABASE_CREATE_INDEX14 = "CREATE INDEX IndexT14 ON T14 (StampDate, LastChange, Type);";
	static private final String DATABASE_CREATE_INDEX15 = "CREATE INDEX IndexT15 ON T15 (Ammount);";
	static private final String DATABASE_CREATE_INDEX16 = "CREATE INDEX IndexT16 ON T16 (FromTo);";

	/**
	 * Fires when Ammount, Category or Status of a T1 row changes. It stamps the row's T12 log
	 * entry with the current time in milliseconds (whole seconds times 1000) and sets Type 2.
	 * onOpen runs the same SQL, and syncExp re-creates it at the end.
	 */
	static private final String TRIGGER_CREATE_UPDATE_EXPENSES = "CREATE TRIGGER IF NOT EXISTS update_sync_exp UPDATE OF Ammount, Category, Status ON T1 BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000+123, Type=2  WHERE T12.StampDate=old.StampDate; END;";
    static private final String TRIGGER_DROP_UPDATE_EXPENSES = "DROP TRIGGER IF EXISTS update_sync_exp";

    /**
     * Only title and subtitle changes mark the T13 entry. Changes to Visible, the order column or
     * other T3 columns are not logged.
     */
    static private final String TRIGGER_CREATE_UPDATE_ACCOUNTS = "CREATE TRIGGER IF NOT EXISTS update_sync_acc UPDATE OF TitleAccount, SubTitle ON T3 BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T13.StampDate=old.StampDate; END;";
    static private final String TRIGGER_DROP_UPDATE_ACCOUNTS = "DROP TRIGGER IF EXISTS update_sync_acc";

    /**
     * Marks the T14 entry of a category whose Category or SubCat text changes. syncCat drops and
     * re-creates this trigger around the renames it applies.
     */
    static private final String TRIGGER_CREATE_UPDATE_CATEGORIES = "CREATE TRIGGER IF NOT EXISTS update_sync_cat UPDATE OF Category, SubCat ON T2 BEGIN UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T14.StampDate=old.StampDate; END;";
    static private final String TRIGGER_DROP_UPDATE_CATEGORIES = "DROP TRIGGER IF EXISTS update_sync_cat";



	public static final String DATABASE_NAME = "data";

	/**
	 * The methods in this class write the names T1 to T16 as literals rather than through these
	 * constants, so renaming a table means editing each query.
	 */
	public static final String DB_CAT = "T2";
	public static final String DB_ACC = "T3"; // table on data base for the accounts
	public static final String DB_EXP = "T1"; // table on data base for the expenses
	public static final String DB_PER = "T4";
	public static final String DB_EXT = "T15";
	public static final String DB_BUD = "T5"; // table on data base for budgets
	public static final String DB_BUC = "T6"; // table on data base for budgets categories
	public static final String DB_PRO = "T8";
	public static final String DB_TAG = "T9";
	public static final String DB_TEX = "T10";
	public static final String DB_BUA = "T7";
	public static final String DB_TEM = "T11";
	public static final String DB_CUR = "T16";

	public static final String SYNC_EXP = "T12";
	public static final String SYNC_ACC = "T13";
	public static final String SYNC_CAT = "T14";

	/**
	 * Schema name under which attachDatabase attaches the second file. The sync SQL writes db_sync
	 * literally.
	 */
	public static final String DB_SYNC = "db_sync";

	public static final String KEY_INDEX_T1 = "IndexT1";
	public static final String KEY_INDEX_T2 = "IndexT2";
	public static final String KEY_INDEX_T3 = "IndexT3";
	public static final String KEY_INDEX_T4 = "IndexT4";
	public static final String KEY_INDEX_T6 = "IndexT6";
	public static final String KEY_INDEX_T7 = "IndexT7";
	public static final String KEY_INDEX_T8 = "IndexT8";
	public static final String KEY_INDEX_T9 = "IndexT9";
	public static final String KEY_INDEX_T10 = "IndexT10";
	public static final String KEY_INDEX_T12 = "IndexT12";
	public static final String KEY_INDEX_T13 = "IndexT13";
	public static final String KEY_INDEX_T14 = "IndexT14";
	public static final String KEY_INDEX_T15 = "IndexT15";
	public static final String KEY_INDEX_T16 = "IndexT16";

	public static final String KEY_INDEX_T1_ACCOUNT = "IndexT1Account";
	public static final String KEY_INDEX_T1_CATEGORY = "IndexT1Category";
	public static final String KEY_INDEX_T1_DATE = "IndexT1Date";
	public static final String KEY_INDEX_T1_STAMP = "IndexT1Stamp";
	public static final String KEY_INDEX_T1_Project = "IndexT1Project";

	public static final String KEY_INDEX_T2_CATEGORY = "IndexT2Category";
	public static final String KEY_INDEX_T2_ORDER = "IndexT2Order";
	public static final String KEY_INDEX_T2_VISIBLE = "IndexT2Visible";
	public static final String KEY_INDEX_T2_STAMP = "IndexT2Stamp";

	public static final String KEY_INDEX_T3_ORDER = "IndexT3Order";
	public static final String KEY_INDEX_T3_VISIBLE = "IndexT3Visible";
	public static final String KEY_INDEX_T3_STAMP = "IndexT3Stamp";

	public static final String KEY_INDEX_T4_DATE = "IndexT4Date";
	public static final String KEY_INDEX_T4_STATUS = "IndexT4Status";

	/**
	 * Must match the literal 18 passed in DatabaseHelper's constructor. Raising that literal is
	 * what makes SQLiteOpenHelper call onUpgrade with the old number.
	 */
	private static final int DATABASE_VERSION = 18;
	/**
	 * Static, so it outlives the adapter. attachDatabase stores the attached file's user_version
	 * here, and syncExp touches T15 only when the value is above 15, the first version at which
	 * onUpgrade has created T15.
	 */
	private static int versionAttachedDB = 0;

	private static final String TAG = "DataDbAdapter";

	/**
	 * Copy of the database's user_version taken by open(). Because getWritableDatabase has already
	 * run onCreate or onUpgrade, it equals the helper's version.
	 */
	public int dbVersion;
	

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DataDbAdapter(Context ctx) {
		// Only stores the context. No database work happens until open().
		this.mCtx = ctx;
	}

	/**
	 * Open the database. Cancels the pending backup alarm before opening.
	 * 
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DataDbAdapter open() throws SQLException {
		

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 10);
		
	    // The Intent and request code 19267 must be built exactly as in close(). Otherwise
	    // PendingIntent.getBroadcast would not return the matching intent and cancel would not
	    // remove the alarm close() set.
	    Intent myIntent = new Intent(mCtx, Backup.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 19267, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pendingIntent);
	    
	    
		// getWritableDatabase creates or upgrades the file on first use and runs
		// DatabaseHelper.onOpen, which installs the sync triggers, before it returns.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		
		dbVersion = mDb.getVersion();
		
		return this;
	}

	/**
	 * Closes the helper and arms a one-shot RTC_WAKEUP alarm that sends the backup broadcast ten
	 * minutes from now. set() with an equal PendingIntent replaces a pending alarm, so repeated
	 * closes keep pushing the backup back.
	 */
	public void close() {
		mDbHelper.close();
	    Calendar calnow = Calendar.getInstance();
	    calnow.add(Calendar.MINUTE, 10);
	    Intent myIntent = new Intent(mCtx, Backup.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 19267, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.set(AlarmManager.RTC_WAKEUP, calnow.getTimeInMillis(), pendingIntent);	    
	}

	/**
	 * Does exactly what close() does.
	 */
	public void closeAll() {
		mDbHelper.close();
	    Calendar calnow = Calendar.getInstance();
	    calnow.add(Calendar.MINUTE, 10);
	    Intent myIntent = new Intent(mCtx, Backup.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 19267, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.set(AlarmManager.RTC_WAKEUP, calnow.getTimeInMillis(), pendingIntent);	    
	}

	/**
	 * Closes without scheduling a backup. Since open() cancelled any alarm for this intent, none
	 * stays pending after this call.
	 */
	public void closeWithoutAlarm() {
		mDbHelper.close();
	}

	/**
	 * Drops the T9 and T10 tables and their indexes, losing all tag data. The tag methods need the
	 * tables re-created, as onUpgrade does for versions below 11.
	 */
	public void deleteTables() {
		mDb.execSQL("DROP TABLE IF EXISTS T9");
		mDb.execSQL("DROP TABLE IF EXISTS T10");
		mDb.execSQL("DROP INDEX IF EXISTS IndexT9");
		mDb.execSQL("DROP INDEX IF EXISTS IndexT10");
	}
	/**
	 * Runs the stored CREATE statements for T5, T6 and IndexT6. They have no IF NOT EXISTS, so
	 * they throw SQLException when the objects already exist.
	 */
	public void createTables() {
		mDb.execSQL(DATABASE_CREATE_TABLE5);
		mDb.execSQL(DATABASE_CREATE_TABLE6);
		mDb.execSQL(DATABASE_CREATE_INDEX6);
		
	}


	/**
	 * Returns the SQLite library version string. It also gives every T1, T3 and T2 row that lacks
	 * a log row a new one, with LastChange equal to its StampDate and Type 0, so the merge methods
	 * can match them.
	 */
	public String addSyncEntries() {
        String stResult = null;
        Cursor cursorSelect;
        cursorSelect = mDb.rawQuery("SELECT sqlite_version() as sqlite_varsion",null);
        if (cursorSelect.moveToFirst()) {
            stResult = cursorSelect.getString(0);
        }
        cursorSelect.close();

        // The LEFT JOIN with IS NULL keeps only rows that have no log entry yet, so a second run
        // adds no duplicates.
        mDb.execSQL("INSERT INTO T12 (StampDate, LastChange, Type) SELECT T1.StampDate, T1.StampDate, 0  FROM T1 LEFT JOIN T12 ON T1.StampDate=T12.StampDate WHERE T12.StampDate IS NULL");
        mDb.execSQL("INSERT INTO T13 (StampDate, LastChange, Type) SELECT T3.StampDate, T3.StampDate, 0  FROM T3 LEFT JOIN T13 ON T3.StampDate=T13.StampDate WHERE T13.StampDate IS NULL");
        mDb.execSQL("INSERT INTO T14 (StampDate, LastChange, Type) SELECT T2.StampDate, T2.StampDate, 0  FROM T2 LEFT JOIN T14 ON T2.StampDate=T14.StampDate WHERE T14.StampDate IS NULL");

        return stResult;
	}
	


	/**
	 * Reads the sync file's version through a separate read-only connection (flag 1 is
	 * OPEN_READONLY), then attaches the file to mDb as db_sync. syncCat, syncAcc and syncExp need
	 * this attach, and detachDatabase undoes it.
	 */
	public void attachDatabase() {
		String dbfile;
		SQLiteDatabase attDb;

		dbfile = Environment.getExternalStorageDirectory() + File.separator + "Spensa/Backup/data_sync";

		attDb = SQLiteDatabase.openDatabase(dbfile, null, 1);
		versionAttachedDB = attDb.getVersion();
		attDb.close();
		// The path is pasted into the SQL between single quotes.
		String sSQL = "ATTACH DATABASE '" + dbfile + "' AS db_sync";
		mDb.execSQL(sSQL);
	}

	public void detachDatabase() {
		mDb.execSQL("DETACH DATABASE db_sync");
	}

	/**
	 * Counts duplicated Category/SubCat pairs in T2 by comparing all rows with distinct pairs, and
	 * raises any surplus by one. For example 10 rows with 8 distinct pairs give 3, and no
	 * duplicates give 0.
	 */
	public int checkDoubleCat() {
		int intDistinct, intReturn;

		// This local Cursor shadows the field, so the cursor held for fetch callers is left alone.
		Cursor mCur = mDb.rawQuery("SELECT DISTINCT Category, SubCat FROM T2", null);
		intDistinct = mCur.getCount();
		mCur.close();

		mCur = mDb.rawQuery("SELECT Category, SubCat FROM T2", null);
		intReturn = mCur.getCount() - intDistinct;
		if (intReturn > 0)
			intReturn++;

		mCur.close();

		return intReturn;
	}


	/**
	 * Merges categories from db_sync into the main T2 and returns counts {deleted, inserted,
	 * updated}. It needs db_sync attached and has to run before syncExp, because its last step
	 * rewrites db_sync.T1.Category into main ids that syncExp then copies.
	 */
	public int[] syncCat() {
		int[] intReturns = new int[3];
		Cursor mCur;

		// Adding new categories in main category table
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_cat");
		// Anticipation of stampdate is the main key when merging
		mDb.execSQL("CREATE TRIGGER IF NOT EXISTS update_stamp UPDATE OF StampDate ON T2 " + "BEGIN UPDATE T14 SET StampDate=NEW.StampDate WHERE T14.StampDate=OLD.StampDate; END");
		// Adopts the sync side's StampDate for each main category whose Category and SubCat equal
		// a sync row, where IS also matches two NULL subcategories. A category created on both
		// devices therefore merges as one. The temporary update_stamp trigger moves the T14 entry
		// to the new stamp at the same time.
		mDb.execSQL(
				"UPDATE T2 SET StampDate=ifnull((SELECT db_sync.T2.StampDate FROM db_sync.T2 WHERE main.T2.Category IS db_sync.T2.Category AND main. T2.SubCat IS db_sync.T2.SubCat),  main.T2.StampDate)");
		mDb.execSQL("DROP TRIGGER IF EXISTS update_stamp");
		// Define merge type for categories with this StampDate in table T14
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 1 FROM main.T14 WHERE db_sync.T14.StampDate= main.T14.StampDate), 0)");
		// Together with the pass above, these five passes leave one code on each sync log row. 0
		// means unknown to the main log and absent from sync T2; 1 means in the main log but
		// absent from both T2 tables; 2 means only on the sync side (insert); 3 means on both
		// sides with sync not newer; 4 means on both sides with sync newer (update); 5 means in
		// the main log and main T2 but gone from sync T2 (delete).
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 2 FROM db_sync.T2 WHERE db_sync.T14.StampDate=db_sync.T2.StampDate), db_sync.T14.Type)");
		// Only rows that just became 2 and whose stamp the main log also knows turn into 3. A row
		// with 2 left after this pass exists only on the sync side.
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 3 FROM main.T14 WHERE db_sync.T14.StampDate=main.T14.StampDate AND db_sync.T14.Type=2), db_sync.T14.Type)");
		// A stamp that the main log knows and the main table still holds, but that the sync table
		// lacks, was removed on the other side, so it becomes 5.
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 5 FROM main.T2 WHERE main.T2.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=1), db_sync.T14.Type)");
		// Of the rows present on both sides, only those whose sync LastChange is strictly later
		// than the main one become 4. Equal times stay 3 and are not copied.
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 4 FROM main.T14 WHERE db_sync.T14.StampDate=main.T14.StampDate AND db_sync.T14.LastChange>main.T14.LastChange AND db_sync.T14.Type=3), db_sync.T14.Type)");

		// Return of the changes
		mCur = mDb.rawQuery("SELECT db_sync.T14._id FROM db_sync.T14 WHERE db_sync.T14.Type=5", null);
		// The counts are taken before any change is applied: [0] rows to delete, [1] to insert,
		// [2] to update.
		intReturns[0] = mCur.getCount();
		mCur.close();
		mCur = mDb.rawQuery("SELECT db_sync.T14._id FROM db_sync.T14 WHERE db_sync.T14.Type=2", null);
		intReturns[1] = mCur.getCount();
		mCur.close();
		mCur = mDb.rawQuery("SELECT db_sync.T14._id FROM db_sync.T14 WHERE db_sync.T14.Type=4", null);
		intReturns[2] = mCur.getCount();
		mCur.close();
		// Delete removed categories first
		mDb.execSQL(
				"DELETE FROM main.T2 WHERE main.T2.StampDate=(SELECT db_sync.T14.StampDate FROM db_sync.T14 WHERE db_sync.T14.StampDate=main.T2.StampDate AND db_sync.T14.Type=5)");
		// Insert category
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_cat");
		// While the insert below runs, insert_cat links each new subcategory to its group by
		// setting its Type to the _id of the main row with the same Category and a NULL SubCat.
		// Group rows keep the 0 they are inserted with.
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS insert_cat AFTER INSERT ON T2 " + "BEGIN  UPDATE T2 SET Type= CASE " + "WHEN new._id=_id AND new.SubCat IS NOT NULL " + " THEN (SELECT T2._id FROM T2 WHERE new.Category=T2.Category AND T2.SubCat IS NULL) " + "ELSE Type END; END");
		// Inserts every sync category classified 2 as visible, with Type 0 for the trigger to
		// correct. It keeps the sync StampDate so the row stays matched in later merges.
		mDb.execSQL(
				"INSERT INTO main.T2(Category, SubCat, Type, Visible, ColorCat, IconCat, StampDate) "
						+ "SELECT db_sync.T2.Category, db_sync.T2.SubCat, 0, 1, db_sync.T2.ColorCat, db_sync.T2.IconCat, db_sync.T2.StampDate "
						+ "FROM db_sync.T2 JOIN db_sync.T14 "
						+ "WHERE db_sync.T14.StampDate=db_sync.T2.StampDate AND db_sync.T14.Type=2");
		// Dropped at once, and onOpen drops it too, so ordinary inserts by addCategory are not
		// rewritten.
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_cat");
		// Dropped so that the renames copied from the sync side below are not logged as new local
		// changes with the current time. It is re-created right after.
		mDb.execSQL("DROP TRIGGER IF EXISTS update_sync_cat");
		// Rows classified 4 take Category and SubCat from the sync row with the same StampDate.
		// For every other row, ifnull keeps the main value.
		mDb.execSQL(
				"UPDATE main.T2 SET Category=ifnull((SELECT db_sync.T2.Category FROM db_sync.T2 JOIN db_sync.T14 WHERE db_sync.T2.StampDate=main.T2.StampDate AND main.T2.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=4), main.T2.Category), "
						+ "SubCat=ifnull((SELECT db_sync.T2.SubCat FROM db_sync.T2 JOIN db_sync.T14 WHERE db_sync.T2.StampDate=main.T2.StampDate AND main.T2.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=4), main.T2.SubCat)");
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_sync_cat UPDATE OF Category, SubCat ON T2 " + "BEGIN UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=2 " + " WHERE T14.StampDate=old.StampDate; " + "END;");
		// Copies the sync LastChange into the main log for updated rows, so the two logs agree and
		// the next merge does not see the sync side as newer again.
		mDb.execSQL(
				"UPDATE T14 SET LastChange=ifnull((SELECT db_sync.T14.LastChange FROM db_sync.T14 WHERE main.T14.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=4),  main.T14.LastChange)");
		// The attached file's own update_sync_exp trigger would fire on the Category rewrite below
		// and stamp db_sync.T12 rows with the current time and Type 2. That would make them look
		// newer than the main rows, so the trigger is dropped first.
		mDb.execSQL("DROP TRIGGER IF EXISTS db_sync.update_sync_exp");
		// Translates each sync expense's category id into the main id of the category with the
		// same StampDate, and sets 0 (no category) when nothing matches. Example: sync category 7
		// with stamp S matches main category 31 with stamp S, so a db_sync.T1.Category of 7
		// becomes 31.
		mDb.execSQL(
				"UPDATE db_sync.T1 SET Category =ifnull((SELECT main.T2._id FROM main.T2 JOIN db_sync.T2 WHERE main.T2.StampDate=db_sync.T2.StampDate "
						+ "AND db_sync.T2._id=db_sync.T1.Category), 0)");

		return intReturns;
	}

	/**
	 * Merges accounts the way syncCat merges categories, matching on TitleAccount and SubTitle and
	 * using T13 as the log, and returns {deleted, inserted, updated}. It also needs db_sync
	 * attached and has to run before syncExp, which copies the Account ids it rewrites.
	 */
	public int[] syncAcc() {
		int[] intReturns = new int[3];
		Cursor mCur;

		// Adding new accounts in main accounts table
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_stamp_acc UPDATE OF StampDate ON T3 " + "BEGIN UPDATE T13 SET StampDate=NEW.StampDate WHERE T13.StampDate=OLD.StampDate; END");
		// Adopts the sync StampDate for main accounts with the same title and subtitle.
		// update_stamp_acc carries the T13 entry along and is dropped right after.
		mDb.execSQL(
				"UPDATE T3 SET StampDate=ifnull((SELECT db_sync.T3.StampDate FROM db_sync.T3 WHERE main.T3.TitleAccount IS db_sync.T3.TitleAccount AND main. T3.SubTitle IS db_sync.T3.SubTitle),  main.T3.StampDate)");
		mDb.execSQL("DROP TRIGGER IF EXISTS update_stamp_acc");
		// Define merge type for accounts with this StampDate in table T13
		mDb.execSQL(
				"UPDATE db_sync.T13 SET Type=ifnull((SELECT 1 FROM main.T13 WHERE db_sync.T13.StampDate= main.T13.StampDate), 0)");
		// This and the passes around it apply the same five-pass classification as syncCat,
		// leaving codes 0 to 5 on db_sync.T13.
		mDb.execSQL(
				"UPDATE db_sync.T13 SET Type=ifnull((SELECT 2 FROM db_sync.T3 WHERE db_sync.T13.StampDate=db_sync.T3.StampDate), db_sync.T13.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T13 SET Type=ifnull((SELECT 3 FROM main.T13 WHERE db_sync.T13.StampDate=main.T13.StampDate AND db_sync.T13.Type=2), db_sync.T13.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T13 SET Type=ifnull((SELECT 5 FROM main.T3 WHERE main.T3.StampDate=db_sync.T13.StampDate AND db_sync.T13.Type=1), db_sync.T13.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T13 SET Type=ifnull((SELECT 4 FROM main.T13 WHERE db_sync.T13.StampDate=main.T13.StampDate AND db_sync.T13.LastChange>main.T13.LastChange AND db_sync.T13.Type=3), db_sync.T13.Type)");

		// Return of the changes
		mCur = mDb.rawQuery("SELECT db_sync.T13._id FROM db_sync.T13 WHERE db_sync.T13.Type=5", null);
		// [0] accounts to delete, [1] to insert, [2] to update, all counted before any change.
		intReturns[0] = mCur.getCount();
		mCur.close();
		mCur = mDb.rawQuery("SELECT db_sync.T13._id FROM db_sync.T13 WHERE db_sync.T13.Type=2", null);
		intReturns[1] = mCur.getCount();
		mCur.close();
		mCur = mDb.rawQuery("SELECT db_sync.T13._id FROM db_sync.T13 WHERE db_sync.T13.Type=4", null);
		intReturns[2] = mCur.getCount();
		mCur.close();
		// Delete removed accounts first
		mDb.execSQL(
				"DELETE FROM main.T3 WHERE main.T3.StampDate=(SELECT db_sync.T13.StampDate FROM db_sync.T13 WHERE db_sync.T13.StampDate=main.T3.StampDate AND db_sync.T13.Type=5)");
		// Insert account
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS insert_acc AFTER INSERT ON T3 "
						+ "BEGIN  UPDATE T3 SET idSub= CASE new._id  WHEN _id THEN (SELECT T3._id FROM T3 WHERE new.TitleAccount=T3.TitleAccount AND T3.SubTitle IS NULL) ELSE idSub END; END");
		// The insert_acc trigger created above sets each inserted row's idSub to the _id of the
		// main row with the same TitleAccount and a NULL SubTitle. A new sub-account points at its
		// parent, and a new main account with a unique title points at itself, as addAccount would
		// do.
		mDb.execSQL(
				"INSERT INTO main.T3(TitleAccount, SubTitle, Type, TotOutPending, ClosingDate, Visible, Currency, StampDate) "
						+ "SELECT db_sync.T3.TitleAccount, db_sync.T3.SubTitle, db_sync.T3.Type, db_sync.T3.TotOutPending, db_sync.T3.ClosingDate, 1, db_sync.T3.Currency, db_sync.T3.StampDate "
						+ "FROM db_sync.T3 JOIN db_sync.T13 "
						+ "WHERE db_sync.T13.StampDate=db_sync.T3.StampDate AND db_sync.T13.Type=2");
		// insert_acc and update_sync_acc are removed before the renames, so copied titles are not
		// logged as local edits. update_sync_acc is re-created after.
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_acc");
		mDb.execSQL("DROP TRIGGER IF EXISTS update_sync_acc");
		// Rows classified 4 take TitleAccount and SubTitle from the sync row. Every other row
		// keeps its values through ifnull.
		mDb.execSQL(
				"UPDATE main.T3 SET TitleAccount=ifnull((SELECT db_sync.T3.TitleAccount FROM db_sync.T3 JOIN db_sync.T13 WHERE db_sync.T3.StampDate=main.T3.StampDate AND main.T3.StampDate=db_sync.T13.StampDate AND db_sync.T13.Type=4), main.T3.TitleAccount), "
						+ "SubTitle=ifnull((SELECT db_sync.T3.SubTitle FROM db_sync.T3 JOIN db_sync.T13 WHERE db_sync.T3.StampDate=main.T3.StampDate AND main.T3.StampDate=db_sync.T13.StampDate AND db_sync.T13.Type=4), main.T3.SubTitle)");

		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_sync_acc UPDATE OF TitleAccount, SubTitle ON T3 " + "BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=2 " + " WHERE T13.StampDate=old.StampDate; " + "END;");
		// Aligns the main T13 LastChange with the sync log for updated accounts, so they are not
		// seen as newer next time.
		mDb.execSQL(
				"UPDATE T13 SET LastChange=ifnull((SELECT db_sync.T13.LastChange FROM db_sync.T13 WHERE main.T13.StampDate=db_sync.T13.StampDate AND db_sync.T13.Type=4),  main.T13.LastChange)");
		// Map the accounts of the synced expenses to the main ids
		mDb.execSQL("DROP TRIGGER IF EXISTS db_sync.update_sync_exp");
		// Rewrites each sync expense's Account to the main id of the account with the same
		// StampDate. Unlike the category step there is no ifnull, so an expense whose account has
		// no match gets NULL.
		mDb.execSQL(
				"UPDATE db_sync.T1 SET Account = (SELECT main.T3._id FROM main.T3 JOIN db_sync.T3 WHERE main.T3.StampDate=db_sync.T3.StampDate "
						+ "AND db_sync.T3._id=db_sync.T1.Account)");

		return intReturns;
	}

	/**
	 * Merges expenses after syncCat and syncAcc have mapped db_sync.T1 to main ids, and returns
	 * {deleted, inserted, updated}. T15 rows follow their expenses only when the attached file's
	 * version is above 15.
	 */
	public int[] syncExp() {
		int[] intReturns = new int[3];
		Cursor mCur;

		// Without this trigger, the main-side updates below would log every merged change as a
		// fresh local edit. It is re-created at the end.
		mDb.execSQL("DROP TRIGGER IF EXISTS update_sync_exp");
		// This starts the same five-pass classification on db_sync.T12 that syncCat runs on T14.
		mDb.execSQL(
				"UPDATE db_sync.T12 SET Type=ifnull((SELECT 1 FROM main.T12 WHERE db_sync.T12.StampDate= main.T12.StampDate), 0)");
		mDb.execSQL(
				"UPDATE db_sync.T12 SET Type=ifnull((SELECT 2 FROM db_sync.T1 WHERE db_sync.T12.StampDate=db_sync.T1.StampDate), db_sync.T12.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T12 SET Type=ifnull((SELECT 3 FROM main.T12 WHERE db_sync.T12.StampDate=main.T12.StampDate AND db_sync.T12.Type=2), db_sync.T12.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T12 SET Type=ifnull((SELECT 5 FROM main.T1 WHERE main.T1.StampDate=db_sync.T12.StampDate AND db_sync.T12.Type=1), db_sync.T12.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T12 SET Type=ifnull((SELECT 4 FROM main.T12 WHERE db_sync.T12.StampDate=main.T12.StampDate AND db_sync.T12.LastChange>main.T12.LastChange AND db_sync.T12.Type=3), db_sync.T12.Type)");

		// Return of the changes
		mCur = mDb.rawQuery("SELECT db_sync.T12._id FROM db_sync.T12 WHERE db_sync.T12.Type=5", null);
		// [0] expenses to delete, [1] to insert, [2] to update.
		intReturns[0] = mCur.getCount();
		mCur.close();
		mCur = mDb.rawQuery("SELECT db_sync.T12._id FROM db_sync.T12 WHERE db_sync.T12.Type=2", null);
		intReturns[1] = mCur.getCount();
		mCur.close();
		mCur = mDb.rawQuery("SELECT db_sync.T12._id FROM db_sync.T12 WHERE db_sync.T12.Type=4", null);
		intReturns[2] = mCur.getCount();
		mCur.close();

		// Delete the T15 rows linked to removed expenses
		if (versionAttachedDB > 15) {
			// Removes main T15 rows whose linked T1 row, found through T15.Ammount, is about to be
			// deleted because its log row is classified 5. This has to run before the T1 delete,
			// or the link is gone.
			mDb.execSQL(
					"DELETE FROM main.T15 WHERE (SELECT db_sync.T12.Type FROM db_sync.T12 JOIN main.T1 WHERE db_sync.T12.StampDate= main.T1.StampDate AND main.T1._id = main.T15.Ammount) = 5");
		}

		// Delete expenses first
		mDb.execSQL(
				"DELETE FROM main.T1 WHERE main.T1.StampDate=(SELECT db_sync.T12.StampDate FROM db_sync.T12 WHERE db_sync.T12.StampDate=main.T1.StampDate AND db_sync.T12.Type=5)");

		// Insert expenses
		mDb.execSQL(
				"INSERT INTO main.T1(Account, Category, Ammount, Note, Comments, Date, Status, StampDate, Type) "
						+ "SELECT db_sync.T1.Account, db_sync.T1.Category, db_sync.T1.Ammount, db_sync.T1.Note, db_sync.T1.Comments, db_sync.T1.Date, "
						+ "db_sync.T1.Status, db_sync.T1.StampDate, db_sync.T1.Type " + "FROM db_sync.T1 JOIN db_sync.T12 "
						+ "WHERE db_sync.T12.StampDate=db_sync.T1.StampDate AND db_sync.T12.Type=2");

		// Copies the T15 rows of newly inserted expenses and points each at the main T1 _id found
		// through the shared StampDate. The T1 rows inserted above keep the sync Type, which still
		// holds sync ids until the loop below rewrites it.
		if (versionAttachedDB > 15) {
			mDb.execSQL(
					"INSERT INTO main.T15 (Ammount, Type, colTable, colPercentage, colMinimum, colNeto, Account, Category) " + "SELECT main.T1._id, db_sync.T15.Type, db_sync.T15.colTable, db_sync.T15.colPercentage, db_sync.T15.colMinimum, db_sync.T15.colNeto, db_sync.T15.Account, db_sync.T15.Category "
							+ "FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND db_sync.T1.StampDate=db_sync.T12.StampDate AND "
							+ "db_sync.T1.StampDate= main.T1.StampDate AND " + "db_sync.T12.Type=2");
		}

		// Map the Type link of synced expenses to the main ids
		Cursor cur2 = mDb.query("db_sync.T1", new String[]{"_id", "Type", "StampDate"}, "Type>0", null, null, null,
				null);
		// For each sync expense whose Type points at a partner row, the loop finds the partner's
		// StampDate in db_sync, then the main row with that stamp. It stores that main _id as Type
		// on the main row that shares this expense's stamp. Example: sync row 7 has Type 9, sync
		// row 9 has stamp S and main row 42 has stamp S, so the main copy of row 7 gets Type 42.
		if (cur2.moveToFirst()) {
			do {
				long intType = cur2.getLong(1);
				Cursor cur3 = mDb.query("db_sync.T1", new String[]{"_id", "StampDate"}, "_id=" + intType, null, null,
						null, null);
				cur3.moveToFirst();
				long intStampType = cur3.getLong(1);
				cur3.close();
				cur3 = mDb.query("main.T1", new String[]{"_id"}, "StampDate=" + intStampType, null, null, null, null);
				cur3.moveToFirst();
				long intMainType = cur3.getLong(0);
				cur3.close();
				ContentValues args = new ContentValues();
				args.put("Type", intMainType);
				// Matching on StampDate reaches the main copy, whose _id differs from the sync
				// one. Every main row with that stamp is updated, whether it was just inserted or
				// not.
				mDb.update("main.T1", args, "StampDate=" + cur2.getLong(2), null);
			} while (cur2.moveToNext());
		}
		cur2.close();

		// Update changed expenses
		mDb.execSQL(
				"UPDATE main.T1 SET Account=ifnull((SELECT db_sync.T1.Account FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=main.T1.StampDate AND main.T1.StampDate=db_sync.T12.StampDate AND db_sync.T12.Type=4), main.T1.Account), "
						+ "Category=ifnull((SELECT db_sync.T1.Category FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=main.T1.StampDate AND main.T1.StampDate=db_sync.T12.StampDate AND db_sync.T12.Type=4), main.T1.Category), "
						+ "Ammount=ifnull((SELECT db_sync.T1.Ammount FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=main.T1.StampDate AND main.T1.StampDate=db_sync.T12.StampDate AND db_sync.T12.Type=4), main.T1.Ammount), "
						+ "Date=ifnull((SELECT db_sync.T1.Date FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=main.T1.StampDate AND main.T1.StampDate=db_sync.T12.StampDate AND db_sync.T12.Type=4), main.T1.Date), "
						+ "Status=ifnull((SELECT db_sync.T1.Status FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=main.T1.StampDate AND main.T1.StampDate=db_sync.T12.StampDate AND db_sync.T12.Type=4), main.T1.Status)");

		// Update the T15 rows linked to changed expenses
		if (versionAttachedDB > 15) {
			// For updated expenses, copies colPercentage, colMinimum and colNeto from the sync T15
			// row. Each subquery walks from sync T15 to sync T1, then to the log, then to the main
			// T1 row that this T15 row points at.
			mDb.execSQL(
					"UPDATE main.T15 SET colPercentage=IFNULL((SELECT db_sync.T15.colPercentage FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND "
							+ "db_sync.T1.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.StampDate= main.T1.StampDate AND " + "main.T1._id= main.T15.Ammount AND " + "db_sync.T12.Type=4), main.T15.colPercentage), "
							+ "colMinimum=IFNULL((SELECT db_sync.T15.colMinimum FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND "
							+ "db_sync.T1.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.StampDate= main.T1.StampDate AND " + "main.T1._id= main.T15.Ammount AND " + "db_sync.T12.Type=4), main.T15.colMinimum), "
							+ "colNeto=IFNULL((SELECT db_sync.T15.colNeto FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND "
							+ "db_sync.T1.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.StampDate= main.T1.StampDate AND " + "main.T1._id= main.T15.Ammount AND " + "db_sync.T12.Type=4), main.T15.colNeto)");
		}

		// The statement above copied Account, Category, Ammount, Date and Status for rows
		// classified 4. Main T12 now takes the sync LastChange so the two logs agree.
		mDb.execSQL(
				"UPDATE main.T12 SET LastChange=ifnull((SELECT db_sync.T12.LastChange FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=db_sync.T12.StampDate AND "
						+ "main.T12.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.Type=4), main.T12.LastChange)");

		// Re-creates the trigger dropped at the start. The SQL matches
		// TRIGGER_CREATE_UPDATE_EXPENSES and onOpen, so a change has to be made in all three
		// places.
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_sync_exp UPDATE OF Ammount, Category, Status ON T1 "
						+ "BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000+123, Type=2 " + " WHERE T12.StampDate=old.StampDate; "
						+ "END;");

		return intReturns;
	}

	/**
	 * Lists every transaction with its account and, through a LEFT JOIN, its category titles,
	 * newest first. Rows with no category row still appear with NULL CatTitle and SubCat, while
	 * the inner join on T3 drops rows whose account is gone.
	 */
	public Cursor fetchAllExpenses() {

		mCur = mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Comments, T1.Note,"
				+ " T2.Category AS CatTitle, T2.SubCat, T3.Type, T1.ProjectId " + "FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " + "ORDER BY T1.Date DESC", null);

		if (mCur != null)
			mCur.moveToFirst();
		return mCur;
	}


	/**
	 * Returns rows dated in [date1, date2) on visible accounts whose category is visible or 0,
	 * newest first with ties broken by _id. A nonzero category id that matches no T2 row gives
	 * NULL Visible and is filtered out.
	 */
	public Cursor fetchAllExpensesVisible(long date1, long date2)
	{
		mCur= mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, " +
				"T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, " +
				"T2.SubCat, T3.Type, T3.Currency, T1.ProjectId, T2.IconCat, T2.ColorCat, T3.TotOutPending," +
				" T1.Type FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " +
				"WHERE (T1.Date >= "+date1+" AND T1.Date < "+date2+")" +
				" AND T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) ORDER BY T1.Date DESC, T1._id DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
	}
	
	/**
	 * Same rows and columns as fetchAllExpensesVisible, but ordered only by Date, so rows with the
	 * same Date come in no fixed order.
	 */
	public Cursor fetchAllExpensesVisibleNoTransfer(long date1, long date2)
	{
		mCur= mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, " +
				"T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, " +
				"T2.SubCat, T3.Type, T3.Currency, T1.ProjectId, T2.IconCat, T2.ColorCat, T3.TotOutPending," +
				" T1.Type FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " +
				"WHERE (T1.Date >= "+date1+" AND T1.Date < "+date2+")" +
				" AND T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) ORDER BY T1.Date DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
	}
	
	// Find Expenses: builds the WHERE clause (without the WHERE keyword) for the search filters, or null if none apply
	private String whereFind(long xAccount, long xBefore, long xAfter, double xMoreThan, double xLessThan, boolean isExpenses,
			int xStatus, int xCategory, String stComments, String stNote){
		// Each active filter adds one condition, joined with AND. The result is null when no
		// filter applies, and callers decide how to treat that.
		String st=null;
		// Values of 0 or less mean no account filter. The id is compared with T1.Account, so a
		// sub-account must be passed by its own _id.
		if (xAccount>0){
			st="T1.Account="+xAccount;
		}
		// xBefore is rounded up to the next midnight so the whole chosen day is included. A time
		// on 5 March becomes 6 March 00:00, and the test is Date < that.
		if (xBefore>0){
			Calendar mCal=Calendar.getInstance(); //Get the actual date
			mCal.setTimeInMillis(xBefore);
			mCal.set(mCal.get(Calendar.YEAR),mCal.get(Calendar.MONTH),mCal.get(Calendar.DATE),0,0,0);
			mCal.set(Calendar.MILLISECOND,0);
			mCal.add(Calendar.DATE,1);
			long timeDateBefore=mCal.getTimeInMillis();
			if (st==null)
				st="T1.Date<"+timeDateBefore;
			else
				st=st+" AND "+"T1.Date<"+timeDateBefore;
		}
		// xAfter is rounded down to midnight of its own day, so the bound includes that whole day.
		if (xAfter>0){
			Calendar mCal=Calendar.getInstance(); //Get the actual date
			mCal.setTimeInMillis(xAfter);
			mCal.set(mCal.get(Calendar.YEAR),mCal.get(Calendar.MONTH),mCal.get(Calendar.DATE),0,0,0);
			mCal.set(Calendar.MILLISECOND,0);
			long timeDateAfter=mCal.getTimeInMillis();
			if (st==null)
				st="T1.Date>="+timeDateAfter;
			else
				st=st+" AND "+"T1.Date>="+timeDateAfter;
		}
		// Amounts are filtered by magnitude, and for expenses, which are stored negative, the
		// bounds are negated. Example: xMoreThan 10 and xLessThan 50 give Ammount<=-10 AND
		// Ammount>=-50; for income they give Ammount>=10 AND Ammount<=50. A xLessThan of 0 or less
		// adds no upper bound.
		if (xMoreThan!=0 || xLessThan!=0){
			String st1;
			if (isExpenses){
				st1="T1.Ammount<="+(-xMoreThan);
				if (xLessThan>0)
					st1=st1+" AND "+"T1.Ammount>="+(-xLessThan);
			}else{
				st1="T1.Ammount>="+xMoreThan;
				if (xLessThan>0)
					st1=st1+" AND "+"T1.Ammount<="+xLessThan;
			}
			if (st==null)
				st=st1;
			else
				st=st+" AND "+st1;
		}
		// -1 turns the status filter off, because 0 is a real status value.
		if (xStatus>-1){
			if (st==null)
				st="T1.Status="+xStatus;
			else
				st=st+" AND "+"T1.Status="+xStatus;
		}
		// Values of 0 or less turn the filter off, so category 0 cannot be searched for here.
		if (xCategory>0){
			if (st==null)
				st="T1.Category="+xCategory;
			else
				st=st+" AND "+"T1.Category="+xCategory;
		}
		if (stComments!=null){
			// Single quotes are doubled so the text stays inside the SQL literal. % and _ in the
			// text still act as LIKE wildcards.
			String stCommentsEsc=stComments.replace("'", "''");
			if (st==null)
				st="T1.Comments LIKE '%"+stCommentsEsc+"%'";
			else
				st=st+" AND "+"T1.Comments LIKE '%"+stCommentsEsc+"%'";
		}
		if (stNote!=null){
			String stNoteEsc=stNote.replace("'", "''");
			if (st==null)
				st="T1.Note LIKE '%"+stNoteEsc+"%'";
			else
				st=st+" AND "+"T1.Note LIKE '%"+stNoteEsc+"%'";
		}
		return st;
	}
	/**
	 * Deletes the rows that match the filters and returns how many. With no filter set, whereFind
	 * returns null, and SQLiteDatabase.delete with a null clause removes every T1 row.
	 */
	public int deleteFind(long xAccount, long xBefore, long xAfter, double xMoreThan, double xLessThan, boolean isExpenses,
			int xStatus, int xCategory, String stComments, String stNote){
		String st=whereFind(xAccount,xBefore,xAfter,xMoreThan,xLessThan,isExpenses,xStatus,xCategory,stComments,stNote);
		int x=mDb.delete("T1", st, null);
		return x;
	}
	
	/**
	 * Sums Ammount over matching rows. SQLite TOTAL returns 0.0 rather than NULL when nothing
	 * matches, and the T1. prefixes from whereFind resolve because the query reads only T1.
	 */
	public double sumFind(long xAccount, long xBefore, long xAfter, double xMoreThan, double xLessThan, boolean isExpenses,
			int xStatus, int xCategory, String stComments, String stNote){
		String st=whereFind(xAccount,xBefore,xAfter,xMoreThan,xLessThan,isExpenses,xStatus,xCategory,stComments,stNote);
		if (st==null)
			st="";
		else
			st=" WHERE "+st;
		double x=0;
		Cursor c=mDb.rawQuery("SELECT TOTAL(Ammount) FROM T1"+st,null);
		if (c.moveToFirst())
			x=c.getDouble(0);
		c.close();
		return x;
	}
	
	/**
	 * Same filters as sumFind, joined to accounts and categories for display. A matching row whose
	 * account no longer exists is dropped by the inner join.
	 */
	public Cursor fetchExpensesFind(long xAccount, long xBefore, long xAfter, double xMoreThan, double xLessThan, boolean isExpenses,
			int xStatus, int xCategory, String stComments, String stNote){
		String st=whereFind(xAccount,xBefore,xAfter,xMoreThan,xLessThan,isExpenses,xStatus,xCategory,stComments,stNote);
		if (st==null)
			st="";
		else
			st=" WHERE "+st;
		mCur= mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, " +
				"T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, " +
				"T2.SubCat, T3.Type, T3.Currency, T1.ProjectId, T2.IconCat, T2.ColorCat, T3.TotOutPending FROM T3 " +
				"JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category"+
				st+" ORDER BY T1.Date DESC, T1._id DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
	}

	/**
	 * Returns only the _id values of the rows fetchAllExpensesVisible would list, in the same
	 * order.
	 */
	public Cursor fetchAllExpensesVisibleOnlyId(long date1, long date2)
	{
		mCur= mDb.rawQuery("SELECT T1._id FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " +
				"WHERE (T1.Date >= "+date1+" AND T1.Date < "+date2+") AND " +
				"T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) ORDER BY T1.Date DESC, T1._id DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
		}
	/**
	 * Lists rows of a main account and all its sub-accounts, matched through T3.idSub, for one
	 * period. It takes Status 0 or 1 rows dated in [date1, date2) plus Status 2 or 3 rows dated in
	 * the previous window [date0, date1). Example with date0 1 March, date1 1 April and date2 1
	 * May: a Status 3 row of 20 March is listed with April, but a Status 1 row of that day is not.
	 */
	public Cursor fetchAllExpenses(long account, long date0, long date1, long date2)
	{
		mCur= mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, " +
				"T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, " +
				"T2.SubCat, T3.Currency, T1.ProjectId, T2.IconCat, T1.Type FROM T3 " +
				"JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " +
				"WHERE T3.idSub = "+account+" AND ((T1.Date >= "+date1+" AND T1.Date < "+date2+" AND T1.Status <2) " +
						"OR (T1.Date >= "+date0+" AND T1.Date < "+date1+" AND T1.Status >1)) ORDER BY T1.Date DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
	}

	/**
	 * All rows of a main account and its sub-accounts, newest first, whatever their status.
	 */
	public Cursor fetchAllExpenses(long account)
	{
		mCur= mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, " +
				"T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, " +
				"T2.SubCat, T3.Currency, T2.IconCat FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " +
				"WHERE T3.idSub = "+account+" ORDER BY T1.Date DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
	}	

	//Load the transaction with the given id from T1 into the EXP_ fields
	public void fetchExpens(Long id){
		// Columns are read by position, so the projection order must match the assignments below.
		Cursor cur = mDb.query("T1", new String[] { "_id", "Account", 
				"Ammount", "Category", "Date", "Status", 
				"Comments","Type","Note","ProjectId"},
				"_id="+id, null, null, null, null);
		if (cur.moveToFirst()){
			this.EXP_RowId = cur.getLong(0);
			this.EXP_Account = cur.getInt(1);
			this.EXP_Ammount = cur.getDouble(2);
			this.EXP_Category = cur.getInt(3);
			this.EXP_Date = cur.getLong(4);
			this.EXP_Status = cur.getInt(5);
			this.EXP_Comments = cur.getString(6);
			this.EXP_Type = cur.getInt(7);
			this.EXP_Note = cur.getString(8);
			this.EXP_ProjectId=cur.getLong(9);
		}
		cur.close();
		return;
	}
	
	/**
	 * Returns one row per distinct non-null Note, with the GROUP BY keeping one _id and ShowNotes
	 * per text. The account and category filters are appended inside stFilterCheck, so they apply
	 * only when filterCheck is true. xOrder 1 sorts by the note text; any other value sorts by
	 * Date descending.
	 */
	public Cursor fetchNotes(int xOrder,boolean filterCheck, boolean filterAcc, boolean filterCat, int idAccount, int idCategory){
		String stFilterAcc="";
		String stFilterCat="";
		String stFilterCheck="";
		if (filterAcc && idAccount>0)
			stFilterAcc=" AND Account="+idAccount;
		if (filterCat && idCategory>0)
			stFilterCat=" AND Category="+idCategory;
		if (filterCheck)
			stFilterCheck=" AND ShowNotes=1"+stFilterAcc+stFilterCat;
		String stOrder="Date Desc";
		if (xOrder==1)
			stOrder="Note";
		Cursor c=mDb.query("T1", new String[] { 
				"_id", "Note", "ShowNotes" }, "Note IS NOT NULL"+stFilterCheck, null, "Note", null, stOrder);
		if (c!=null)
			c.moveToFirst();
		return c;
	}
	
	/**
	 * Mirror of fetchNotes for the Comments column and its ShowComments flag.
	 */
	public Cursor fetchComments(int xOrder,boolean filterCheck, boolean filterAcc, boolean filterCat, int idAccount, int idCategory){
		String stFilterAcc="";
		String stFilterCat="";
		String stFilterCheck="";
		if (filterAcc && idAccount>0)
			stFilterAcc=" AND Account="+idAccount;
		if (filterCat && idCategory>0)
			stFilterCat=" AND Category="+idCategory;
		if (filterCheck)
			stFilterCheck=" AND ShowComments=1"+stFilterAcc+stFilterCat;
		String stOrder="Date Desc";
		if (xOrder==1)
			stOrder="Comments";
		Cursor c=mDb.query("T1", new String[] { 
				"_id", "Comments", "ShowComments" }, "Comments IS NOT NULL"+stFilterCheck, null, "Comments", null, stOrder);
		if (c!=null)
			c.moveToFirst();
		return c;
	}
	/**
	 * Sets ShowComments on every row whose Comments equals the given row's, so the flag belongs to
	 * the text rather than to one transaction. The bound argument keeps quotes in the text from
	 * breaking the SQL.
	 */
	public void changeShowComments(long id, int xVisible){
		String stComments=null;
		Cursor c=mDb.query("T1", new String[] { "_id", "Comments", 
				"ShowComments" }, "_id="+id, null, null, null, null);
		if (c!=null){
			c.moveToFirst();
			stComments=c.getString(1);
		}
		c.close();
		ContentValues initialValues = new ContentValues();
		initialValues.put("ShowComments", xVisible);
		if (stComments.contains("'"))
			mDb.update("T1", initialValues, "Comments=?", new String[] { stComments });
		else
			mDb.update("T1", initialValues, "Comments=?", new String[] { stComments });
	}
	
	/**
	 * Mirror of changeShowComments for Note and ShowNotes.
	 */
	public void changeShowNotes(long id, int xVisible){
		String stNotes=null;
		Cursor c=mDb.query("T1", new String[] { "_id", "Note", 
				"ShowNotes" }, "_id="+id, null, null, null, null);
		if (c!=null){
			c.moveToFirst();
			stNotes=c.getString(1);
		}
		c.close();
		ContentValues initialValues = new ContentValues();
		initialValues.put("ShowNotes", xVisible);
		if (stNotes.contains("'"))
			mDb.update("T1", initialValues, "Note=?", new String[] { stNotes });
		else
			mDb.update("T1", initialValues, "Note=?", new String[] { stNotes });
	}
	
	/**
	 * Sets the flag on every row that has a comment and leaves rows without one untouched.
	 */
	public void setShowAllComments(int xVisible){
		ContentValues initialValues = new ContentValues();
		initialValues.put("ShowComments", xVisible);
		mDb.update("T1", initialValues, "Comments IS NOT NULL", null);		
	}
		
	public void setShowAllNotes(int xVisible){
		ContentValues initialValues = new ContentValues();
		initialValues.put("ShowNotes", xVisible);
		mDb.update("T1", initialValues, "Note IS NOT NULL", null);		
	}
	
	//Fetch the date of a transaction for a transaction id and return the value 
	public long fetchExpensDate(long id){
		long x=0;
		Cursor c=mDb.query("T1", new String[] { "_id", "Date" }, "_id="+id, null, null, null, null);
		if (c.moveToFirst())
			x=c.getLong(1);
		c.close();
		return x;
	}

	//Get total number of transactions in the Data Base
	public int getTotTransactions()
	{
		Cursor c=mDb.query("T1", new String[] { "_id" },null,null,null,null,null);
		int x=c.getCount();
		c.close();
		return x;
	}
	
	//Fetch the ammount of a transaction determinated by id
	public double fetchExpenseAmmount(Long id){
		Cursor c=mDb.query("T1", new String[] { "Ammount" },"_id="+id, null, null,null,null);
		double x=0;
		if (c.moveToFirst())
			x=c.getDouble(0);
		c.close();
		return x;
	}
	
	//add a transaction
	public long addTransaction(Integer xAccount, Integer xStatus, Integer xCategory, String stComments,
		double xAmmount, Integer xType, long xDate, String stNote,long xProjectId, int xShowNotes, int xShowComments){

		// Returns the new _id, or -1 when the insert fails, as SQLiteDatabase.insert does. Type is
		// 0 for a plain transaction or, for a transfer, the _id of the paired row, as payDueBills
		// stores it.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Account", xAccount);
		initialValues.put("Status", xStatus);
		initialValues.put("Category", xCategory);
		initialValues.put("Comments", stComments);
		initialValues.put("Ammount", xAmmount);
		initialValues.put("Type", xType);
		initialValues.put("Date", xDate);
		initialValues.put("Note", stNote);
		initialValues.put("ProjectId", xProjectId);
		initialValues.put("ShowNotes", xShowNotes);
		initialValues.put("ShowComments", xShowComments);

		// The creation time in milliseconds identifies the row across devices during sync, and
		// none of the update methods change it.
		Calendar c=Calendar.getInstance();
		initialValues.put("StampDate", c.getTimeInMillis());
		long x= mDb.insert("T1", null, initialValues);
		return x;
	}

	//Get the time stamp of a transaction
	public long getTransactionStamp(long id){
		Cursor c=mDb.query("T1",new String[] { "StampDate" }, "_id="+id, null, null, null,null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}

	//update transaction
	public long updateTransaction(long id, Integer xAccount, Integer xStatus, Integer xCategory, String stComments,
			double xAmmount, Integer xType, long xDate, String stNote, long xProjectId){
		// Rewrites every user field but not StampDate or the ShowNotes and ShowComments flags. A
		// change of Ammount, Category or Status fires update_sync_exp and marks the T12 entry.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Account", xAccount);
		initialValues.put("Status", xStatus);
		initialValues.put("Category", xCategory);
		initialValues.put("Comments", stComments);
		initialValues.put("Ammount", xAmmount);
		initialValues.put("Type", xType);
		initialValues.put("Date", xDate);
		initialValues.put("Note", stNote);
		initialValues.put("ProjectId", xProjectId);
		long x=mDb.update("T1", initialValues, "_id="+id, null);
		return x;
	}
	
	//Get type of transaction
	public long getTypeTransaction(long id){
		Cursor c=mDb.query("T1", new String[] { "Type" },"_id="+id, null, null, null, null);
		long x=0;
		if (c.moveToFirst()){
			x=c.getLong(0);
			
		}
		c.close();
		return x;
	}
	
	//Update the type of a transaction
	public long updateTypeTransaction(long id, Integer xType){
        // payDueBills uses this to point the first leg of a transfer at the second once the second
        // id is known.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Type", xType);
		long x=mDb.update("T1", initialValues, "_id="+id, null);
		return x;
	}
	
	/**
	 * Sets Type to 0 on rows where it is NULL and returns how many changed. The Type>0 and Type=0
	 * tests elsewhere never match NULL.
	 */
	public int allTransactionsWithNullType(){
		ContentValues initialValues = new ContentValues();
		initialValues.put("Type", 0);
		return mDb.update("T1", initialValues, "Type IS NULL", null);
	}

	/**
	 * Returns the same count as getTotTransactions.
	 */
	public int numTransactions(){
		Cursor c=mDb.query("T1", new String[] { "_id" }, null,null,null,null,null);
		int i=c.getCount();
		c.close();
		return i;
	}
	
	//Get date of a Transaction
	public long getDateTransaction(long id){
		Cursor c=mDb.query("T1", new String[] { "Date" },"_id="+id, null, null, null, null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}
	
	//Get the account of a Transaction
	public long getTransactionAccount(long id){
		Cursor c=mDb.query("T1", new String[] { "Account" },"_id="+id, null, null, null, null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}
	
	//Get the ammount of a transaction
	public double getTransactionAmount(long id){
		Cursor c=mDb.query("T1", new String[] { "Ammount" },"_id="+id, null, null, null, null);
		double x=0;
		if (c.moveToFirst())
			x=c.getDouble(0);
		c.close();
		return x;
	}

	//Get the principal account of a transaction
	public long getAccountTransaction(long id){
		// Returns the parent account (idSub) of the account holding the transaction, or 0 when the
		// transaction or its account is missing.
		Cursor c=mDb.rawQuery("SELECT T3.idSub FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T1._id = "+id, null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}	
	//Get the minimal date of the transactions from the actual account
	public long getDateMinTransaction(long account){
		// Earliest Date among rows of the main account and its sub-accounts, 0 when there are
		// none.
		Cursor c=mDb.rawQuery("SELECT T1.Date FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = "+account+" ORDER BY T1.Date ASC", null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}
	/**
	 * Earliest Date in T1 overall, 0 for an empty table.
	 */
	public long getDateMinTransaction(){
		Cursor c=mDb.query("T1", new String[] { "Date" },null, null, null, null, "Date ASC");
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}
	
	public long getDateMaxTransaction(){
		Cursor c=mDb.query("T1", new String[] { "Date" },null, null, null, null, "Date DESC");
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}


	
	/**
	 * Returns the later of two dates: the newest row date, and one month after the newest Status 2
	 * or 3 date, because such rows count toward the following period. Example: newest row 10 May
	 * and newest Status 3 row 25 April give 25 May.
	 */
	public long getDateMaxTransaction(long account) {
        Cursor cursor = mDb.rawQuery("SELECT T1.Date FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + String.valueOf(account) + " ORDER BY T1.Date DESC", null);
        long d1 = 0;
        if (cursor.moveToFirst()) {
            d1 = cursor.getLong(0);
        }
        cursor.close();
        cursor = mDb.rawQuery("SELECT T1.Date FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + String.valueOf(account) + " AND T1.Status >= 2 ORDER BY T1.Date DESC", null);
        long d2 = 0;
        if (cursor.moveToFirst()) {
            d2 = cursor.getLong(0);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d2);
            c.add(Calendar.MONTH, 1);
            d2 = c.getTimeInMillis();
        }
        cursor.close();
        if (d1 > d2) {
            return d1;
        } else {
            return d2;
        }
    }	
	
	public long getStatusTransaction(long id) {
        Cursor cursor = mDb.query("T1", new String[]{"Status"}, "_id=" + id, null, null, null, null);
        long x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getLong(0);
        }
        cursor.close();
        return x;
    }
	/**
	 * Changing Status fires update_sync_exp, so the change is logged for sync.
	 */
	public long updateStatus(long id, Integer xStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Status", xStatus);
        return mDb.update("T1", initialValues, "_id=" + id, null);
    }

    /**
     * Moves every pending row of a main account and its sub-accounts to the matching cleared code,
     * 0 to 1 and 2 to 3, with one update per row. Returns how many rows were changed.
     */
    public long updateStatusClearAll(long idAccount) {
        Cursor cursor = mDb.rawQuery("SELECT T1._id,T1.Status FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T1.Status = 0 OR T1.Status = 2) AND T3.idSub =" + String.valueOf(idAccount), null);
        long x = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                x = cursor.getCount();
                do {
                    long id = cursor.getLong(0);
                    int status = cursor.getInt(1);
                    updateStatus(id, status + 1);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return x;
    }
    
    /**
     * Inserts a duplicate of the row with a fresh StampDate, so sync treats it as a separate
     * transaction. Type is copied as is, and 0 is returned when the source row is missing.
     */
    public long copyTransaction(long rowId) {
        ContentValues initialValues;
        Cursor cursor = mDb.query("T1", new String[]{
            "_id", "Account", "Ammount",
            "Category", "Date", "Status",
            "Comments", "Type", "Note",
            "ProjectId", "ShowNotes", "ShowComments"}, "_id=" + rowId, null, null, null, null);
        long x = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                initialValues = new ContentValues();
                initialValues.put("Account", cursor.getInt(cursor.getColumnIndexOrThrow("Account")));
                initialValues.put("Status", cursor.getInt(cursor.getColumnIndexOrThrow("Status")));
                initialValues.put("Category", cursor.getInt(cursor.getColumnIndexOrThrow("Category")));
                initialValues.put("Comments", cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                initialValues.put("Ammount", cursor.getDouble(cursor.getColumnIndexOrThrow("Ammount")));
                initialValues.put("Type", cursor.getInt(cursor.getColumnIndexOrThrow("Type")));
                initialValues.put("Date", cursor.getLong(cursor.getColumnIndexOrThrow("Date")));
                initialValues.put("Note", cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                initialValues.put("ProjectId", cursor.getLong(cursor.getColumnIndexOrThrow("ProjectId")));
                initialValues.put("ShowNotes", cursor.getLong(cursor.getColumnIndexOrThrow("ShowNotes")));
                initialValues.put("ShowComments", cursor.getLong(cursor.getColumnIndexOrThrow("ShowComments")));
                cursor.close();
                Calendar c = Calendar.getInstance();
                initialValues.put("StampDate", c.getTimeInMillis());
                x = mDb.insert("T1", null, initialValues);
            } else {
                cursor.close();
            }
        }
        return x;
    }
    
    /**
     * Deletes, in order, any row whose Type names this id (the other leg of a transfer), the T15
     * rows linked through Ammount, and the row itself. Each T1 delete fires delete_sync_exp.
     * Returns true only when the row itself existed.
     */
    public boolean deleteTransaction(long rowId) {
        mDb.delete("T1", "Type=" + rowId, null);
        mDb.delete("T15", "Ammount=" + rowId, null);
        return mDb.delete("T1", "_id=" + rowId, null) > 0;
    }
    
	// Getting Balances
	public double getBalanceVisibleMultipleCurrencies(long date1, long date2, boolean isExpenses, String to) {
	        String stExpenses;
	        if (isExpenses) {
	            stExpenses = " <0 ";
	        } else {
	            stExpenses = " >0 ";
	        }
	        // Sums amounts of one sign in [date1, date2) on visible accounts, for rows whose
	        // category is visible or 0. Each amount is multiplied by the T16 rate from its account
	        // currency to 'to'. The inner join on T16 leaves out accounts whose currency pair has
	        // no rate row.
	        Cursor cursor = mDb.rawQuery(" SELECT TOTAL (T1.Ammount*T16.ExchangeRate)  FROM T3 JOIN T1 ON T3._id = T1.Account JOIN T16 ON T16.FromTo = T3.Currency || ? LEFT JOIN T2 ON T1.Category = T2._id WHERE T1.Ammount" + stExpenses + " AND T1.Date>=" + date1 + " AND T1.Date < " + date2 + " AND T3.Visible=1 AND (T2.Visible = 1 OR T1.Category =0)", new String[]{String.valueOf(to)});
	        double x = 0;
	        if (cursor.moveToFirst()) {
	            x = cursor.getDouble(0);
	        }

	        cursor.close();
	        return x;
	    }

    

    /**
     * bySub true filters on the account's own _id; false filters on idSub, so a main account
     * includes its sub-accounts. The date windows follow the Status rule of fetchAllExpenses(long,
     * long, long, long). Category visibility is checked but account visibility is not.
     */
    public double getTotalVisible(long idAccount, long date1, long date2, long date3, boolean bySub, boolean isExpenses) {
        String st;
        String stExpenses;
        if (isExpenses) {
            stExpenses = " <0 ";
        } else {
            stExpenses = " >0 ";
        }
        if(bySub){
        	st = "_id";
        }else{
        	st = "idSub";
        }
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T1.Category = T2._id WHERE Ammount" + stExpenses + " AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1)) AND T3."+st+"=" + idAccount + " AND (T2.Visible = 1 OR T1.Category =0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    

    /**
     * Balance of all visible accounts before date2, counting every status and leaving out rows
     * with a hidden category.
     */
    public double getBalanceTotalVisible(long date2) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T1.Category = T2._id WHERE T1.Date < " + date2 + " AND T3.Visible=1 AND (T2.Visible = 1 OR T1.Category =0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Same as getBalanceTotalVisible but with an inclusive bound, Date <= date.
     */
    public double getBalanceTotalVisibleRowId(long date) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) AND T1.Date <= " + date, null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    /**
     * Converted balance up to and including date. The inner join on T16 leaves out accounts whose
     * currency has no rate row for 'to'; getBalanceBothFiltersMultipleCurrenciesAccuracy counts
     * those rows.
     */
    public double getBalanceBothFiltersMultipleCurrencies(long date, String to) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL (T1.Ammount*T16.ExchangeRate)  FROM T3 JOIN T1 ON T3._id = T1.Account JOIN T16 ON T16.FromTo = T3.Currency || ? LEFT JOIN T2 ON T2._id = T1.Category WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) AND T1.Date <= " + date, new String[]{String.valueOf(to)});
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    /**
     * Counts rows that the converted balance covers but that lack a usable rate, either no T16 row
     * or a rate of 0. A result above 0 means the converted total leaves those rows out.
     */
    public int getBalanceBothFiltersMultipleCurrenciesAccuracy(long date, String to) {
        Cursor cursor = mDb.rawQuery("SELECT T1._id FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category LEFT JOIN T16 ON T16.FromTo = T3.Currency || ? WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) AND T1.Date <= " + date+" AND (T16.ExchangeRate isnull OR T16.ExchangeRate = 0) ", new String[]{String.valueOf(to)});
        int x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getCount();
        }

        cursor.close();
        return x;
    }

    /**
     * ExpOrInc is pasted right after T1.Ammount, for example "<0" or ">0". Only accounts of Type 0
     * are summed.
     */
    public double getBalanceCash(long date1, long date2, String ExpOrInc) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.Type = 0 AND T1.Ammount" + ExpOrInc + " AND (T1.Date >= " + date1 + " AND T1.Date < " + date2 + ")", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }
    
    /**
     * Same Type 0 account sum for every row dated before date1.
     */
    public double getBalanceCash(long date1, String ExpOrInc) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.Type = 0 AND T1.Ammount" + ExpOrInc + " AND T1.Date < " + date1, null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    /**
     * Sum of negative amounts of a main account and its sub-accounts under the period rule: Status
     * below 2 in [date2, date3), and Status 2 or 3 in [date1, date2).
     */
    public double getBalanceExpenses(long account, long date1, long date2, long date3) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount < 0 AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    /**
     * Income counterpart of getBalanceExpenses under the same period rule.
     */
    public double getBalanceIncome(long account, long date1, long date2, long date3) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount > 0 AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    

    /**
     * Balance at the end of a period: every row before xDate1, plus rows of [xDate1, xDate2) with
     * Status 0 or 1. Status 2 or 3 rows of that window belong to the next period.
     */
    public double getBalanceEndofDate(long Account, long xDate1, long xDate2) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + Account + " AND (T1.Date < " + xDate1 + " OR (T1.Date >= " + xDate1 + " AND T1.Date < " + xDate2 + " AND T1.Status <2))", null);        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Running balance through one row. Rows before xDate2 count, and rows dated exactly xDate2
     * count up to RowId, so rows on the same date are ordered by _id.
     */
    public double getBalanceEndofDateRowId(long Account, long xDate1, long xDate2, long RowId) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + Account + " AND ((T1.Date < " + xDate1 + " AND T1.Status <2)OR T1.Date < " + xDate2 + " OR (T1.Date = " + xDate2 + " AND T1._id<=" + RowId + ") )", null);        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Period total of both signs under the same Status rule as getBalanceExpenses.
     */
    public double getBalanceTotal(long account, long date1, long date2, long date3) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    /**
     * Total for one status pair: Status = status in [date2, date3) and Status = status + 2 in
     * [date1, date2). With status 0 this is the pending total, with 1 the cleared total.
     */
    public double getBalanceTotal(long account, long date1, long date2, long date3, Integer status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status = " + status + ") OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
	}
	
	
	/**
	 * Positive-amount part of the status-pair total.
	 */
	public double getIncomeTotal(long account, long date1, long date2, long date3, Integer status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount >0 AND((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status = " + status + ") OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    /**
     * Negative-amount part of the status-pair total.
     */
    public double getExpensesTotal(long account, long date1, long date2, long date3, Integer status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount <0 AND((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status = " + status + ") OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    /**
     * Expenses of the status pair that are not transfer legs, that is rows with Type 0.
     */
    public double getExpensesNoTransfer(long account, long date1, long date2, long date3, Integer status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount <0 AND T1.Type =0 AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status = " + status + ") OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    

  
    
    /**
     * Expenses of the status pair that are transfer legs, recognised by Type > 0.
     */
    public double getExpensesTransfer(long account, long date1, long date2, long date3, Integer status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount <0 AND T1.Type >0 AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status = " + status + ") OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    
    
    /**
     * All-time total of one status pair, status and status + 2, over a main account and its
     * sub-accounts.
     */
    public double getBalanceTotal(long account, int status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = " + status + ") OR (T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Unary + leaves the value unchanged. The query sums negative rows whose status is pending, 0
     * or 2.
     */
    public double getPendingExpenses(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 0) OR (T1.Status = 2)) AND (+T1.Ammount <0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    public double getPendingExpensesNoTransfers(long account) {
        // Only negative pending rows with Type 0 are summed, so transfers are left out.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 0) OR (T1.Status = 2)) AND (+T1.Ammount <0) AND T1.Type = 0", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Positive rows with a pending status, 0 or 2, over the account family.
     */
    public double getPendingIncome(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 0) OR (T1.Status = 2)) AND (+T1.Ammount >0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Negative rows with a cleared status, 1 or 3, over the account family.
     */
    public double getClearedExpenses(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 1) OR (T1.Status = 3)) AND (+T1.Ammount <0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    public double getClearedExpensesNoTransfers(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 1) OR (T1.Status = 3)) AND (+T1.Ammount <0) AND T1.Type = 0", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    /**
     * All-time transfer expenses (Type > 0) of the account family, whatever their status.
     */
    public double getExpensesTransfers(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount<0 AND T1.Type>0", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }


    public double getClearedIncome(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 1) OR (T1.Status = 3)) AND (+T1.Ammount >0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

	
	/**
	 * With isClearBalance, negative rows always count, but positive rows count only when cleared
	 * (Status 1 or 3) or held in a Type 0 account; without it every row counts. Example: -40
	 * pending, +100 pending and +60 cleared give 20 cleared and 120 total.
	 */
	public double getBalanceTotal(long idAccount, boolean isClearBalance){
		String stClear = "";		
		double balancevalue = 0;
				
		if (isClearBalance){
			stClear = " AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)";
		}						
	
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + idAccount + ") AND (T1.Ammount<0 OR (T1.Ammount>0" + stClear + "))", null);
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();			
		return balancevalue;
	}
	
	/**
	 * Sums one account's own rows by T1.Account, without sub-accounts and without any status rule.
	 */
	public double getBalanceTotalSub(long idAccount){
		double balancevalue = 0;
									
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T1 WHERE (T1.Account = " + idAccount + ")", null);
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();			
		return balancevalue;
	}
	
	/**
	 * Applies the cleared rule of getBalanceTotal(long, boolean) over all accounts, or no filter
	 * at all when false.
	 */
	public double getBalanceTotal(boolean isClearBalance){
		double balancevalue = 0;		
		String stClear = "";		
		
		if (isClearBalance){
			stClear = " WHERE (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
		}					
	
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account" + stClear, null);
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();
		
		return balancevalue;
	}
	
	/**
	 * Limits the sum to accounts in currency stAccType whose TotOutCleared flag is 1. addAccount
	 * sets that flag and updateIncludeAccountTotalBalance changes it.
	 */
	public double getBalanceAccVisibleTotal(String stAccType, boolean isClearBalance){
		double balancevalue = 0;		
		String stClear = "";
		
		if (isClearBalance){
			stClear = " AND (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
		}					
	
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " WHERE T3.Currency = ?" 
				+ " AND T3.TotOutCleared=1 " 
				+ stClear, new String[] { stAccType });
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();
		
		return balancevalue;
	}
	
	/**
	 * Converts each row by the T16 rate from its account currency to stConvert and sums in SQL,
	 * leaving out accounts that lack a rate row. RatesResults.getBalanceAllVisibleAccounts builds
	 * the same total per currency in Java.
	 */
	public double getBalanceAllVisibleAccountsFast(boolean isClearBalance, String stConvert, DataDbAdapter mDbHelper){
		double balancevalue = 0;		
		String stClear = "";
		
		if (isClearBalance){
			stClear = " AND (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
		}					
	
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL (T1.Ammount*T16.ExchangeRate) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " JOIN T16 ON T16.FromTo = T3.Currency || ?"
				+ " WHERE T3.TotOutCleared=1 " 
				+ stClear, new String[] { stConvert });
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();
		
		return balancevalue;
	}
	
	// TABLE T2 (CATEGORIES)
		
	public Cursor getCategoryTotal(long idDate1, long idDate2, String stCurrency){		
		// Returns one row per category title with its converted total for [idDate1, idDate2).
		// Grouping by the title text merges every row that shares that title, including a group
		// and its subcategories, which copy the group's Category.
		mCur = this.mDb.rawQuery("SELECT T2.Category, TOTAL (T1.Ammount*T16.ExchangeRate) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account "
				+ " JOIN T2 ON T2._id = T1.Category "
				+ " JOIN T16 ON T16.FromTo = T3.Currency || ?"
				+ " WHERE (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + ")"
				+ " AND (T2.Visible = 1 OR T1.Category =0)"
				+ " AND T3.Visible =1 "
				+ " GROUP BY T2.Category", new String[] { stCurrency });		
		if (mCur != null) {
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	/**
	 * Converted total of one sign for the subcategories of group idCat, that is rows whose T2.Type
	 * is idCat, in [idDate1, idDate2) on visible accounts. The single aggregate row always exists,
	 * and TOTAL gives 0.0 when nothing matches.
	 */
	public double getTotGroupAccVisible(long idCat, long idDate1, long idDate2, boolean bExpenses, String stCurrency){		
		double dbTot = 0;
		String stExpenses = ">0";
		
		if (bExpenses){
			stExpenses = "<0";
		}
				
		Cursor cursor = this.mDb.rawQuery("SELECT T2.Category, TOTAL (T1.Ammount*T16.ExchangeRate) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account "
				+ " JOIN T2 ON T2._id = T1.Category "
				+ " JOIN T16 ON T16.FromTo = T3.Currency || ?"
				+ " WHERE (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + ")"
				+ " AND T2.Visible = 1 AND T3.Visible =1 AND T1.Ammount" + stExpenses + " AND T2.Type = " + idCat,
				new String[] { stCurrency });	
		
		if (cursor.moveToFirst()) {
			dbTot = cursor.getDouble(1);
		}		
		cursor.close();			
		return dbTot;
	}
	
	/**
	 * The same group total without conversion, under the period Status rule. bBySub picks one
	 * account by _id; otherwise a main account with its sub-accounts is matched by idSub.
	 */
	public double getTotGroupAccVisible(long idAcc, long idCat, long idDate1, long idDate2, long idDate3,
			boolean bBySub, boolean bExpenses){
		double dbTot = 0;
		String stAmmount = " >0 ";
		String stAcc = "idSub";
		
		if (bExpenses){
			stAmmount = " <0 ";
		}
		
		if (bBySub){
			stAcc = "_id";
		}	
		
		Cursor cursor = mDb.rawQuery("SELECT T2.Category, TOTAL(T1.Ammount) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " JOIN T2 ON T2._id = T1.Category"
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T3." + stAcc + " = " + idAcc + " AND T1.Ammount" + stAmmount
				+ " AND T2.Type = " + idCat, null);
		if (cursor != null) {
			if (cursor.getCount()>0){
				cursor.moveToFirst();
				dbTot = cursor.getDouble(1);
			}
		}			
		cursor.close();
		return dbTot;
	}
	
	/**
	 * Expenses of one sub-account in the subcategories of group idCat, under the period Status
	 * rule.
	 */
	public double getCategoryExpensesSubAccount(long idSubAcc, long idCat, long idDate1, long idDate2, long idDate3){		
		double dbTot = 0;
		
		Cursor cursor = mDb.rawQuery("SELECT T2.Category, TOTAL(T1.Ammount) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " JOIN T2 ON T2._id = T1.Category"
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T3._id =" + idSubAcc + " AND T1.Ammount <0"
				+ " AND T2.Type = " + idCat, null);
		
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			dbTot = cursor.getDouble(1);	
		}	
		cursor.close();
		return dbTot;		
	}
	
	/**
	 * Per-group totals for an account family, grouped by T2.Type, so each row gathers one group's
	 * subcategories. The Category value shown comes from one row of each group.
	 */
	public Cursor getCategoryTotals(long idAcc, long idDate1, long idDate2, long idDate3){	
						
		mCur = mDb.rawQuery("SELECT T2.Category, TOTAL(T1.Ammount) " 
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " JOIN T2 ON T2._id = T1.Category"
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T3.idSub =" + idAcc
				+ " GROUP BY T2.Type", null);	
			
		if (mCur != null && mCur.getCount()>0) {
			mCur.moveToFirst();			
		}		
		return mCur;		
	}
	
	/**
	 * Same per-group totals for one sub-account.
	 */
	public Cursor getCategoryTotalsSubAccount(long idSubAcc, long idDate1, long idDate2, long idDate3){			
		mCur = mDb.rawQuery("SELECT T2.Category, TOTAL(T1.Ammount) " 
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " JOIN T2 ON T2._id = T1.Category"
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T3._id =" + idSubAcc
				+ " GROUP BY T2.Type", null);	
				
		if (mCur != null && mCur.getCount()>0) {
			mCur.moveToFirst();			
		}		
		return mCur;		
	}
	
	/**
	 * Total of uncategorised rows (Category 0) of one sign, under the period Status rule and the
	 * bySub account choice.
	 */
	public double getTotalNoCatVisible(long idAcc, long idDate1, long idDate2, long idDate3, boolean bBySub, boolean bExpenses){
		
		String stAmmounts = " >0";
		String stBySub = "idSub";	
		double dbValue = 0;
		
		if (bExpenses){
			stAmmounts = " <0 ";
		}
		if (bBySub){	
			stBySub = "_id";
		}		
						
		Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T1.Category =0"
				+ " AND T3." + stBySub + " =" + idAcc
				+ " AND T1.Ammount" + stAmmounts, null);
		
		if (cursor != null && cursor.getCount() >0) {
			cursor.moveToFirst();
			dbValue = cursor.getDouble(0);	
		}
		cursor.close();
		return dbValue;
	}
	
	/**
	 * Uncategorised expenses of one sub-account under the period Status rule.
	 */
	public double getExpensesNoCatSubAccount(long idSubAccount, long idDate1, long idDate2, long idDate3){			
		double dbValue = 0;				
		
		Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account"
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T1.Category =0"
				+ " AND T3._id =" + idSubAccount
				+ " AND T1.Ammount <0", null);
		
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			dbValue = cursor.getDouble(0);	
		}
		
		cursor.close();
		return dbValue;
	}
	
	/**
	 * Converted total of uncategorised rows of one sign on visible accounts in [idDate1, idDate2).
	 */
	public double getBalanceNoCatVisible(long idDate1, long idDate2, boolean bExpenses, String stCurrency){
		String stAmmounts = " >0";
		double dbValue = 0;
		
		if (bExpenses){
			stAmmounts = " <0 ";
		}
		
		Cursor cursor = mDb.rawQuery("SELECT TOTAL (T1.Ammount*T16.ExchangeRate) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account "
				+ " JOIN T16 ON T16.FromTo = T3.Currency || ?"
				+ " WHERE T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2
				+ " AND T1.Category =0 AND T3.Visible =1 AND T1.Ammount" + stAmmounts,
				new String[] { stCurrency });
		
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			dbValue = cursor.getDouble(0);	
		}
		
		cursor.close();
		return dbValue;
	}
	
	/**
	 * Expenses in one subcategory id across all visible accounts in [idDate1, idDate2).
	 */
	public double getSubCategoryExpenses(long idSub, long idDate1, long idDate2){
		double dbValue = 0;	
		
		Cursor cursor = mDb.rawQuery("SELECT T2.Category, TOTAL(T1.Ammount) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account "
				+ " JOIN T2 ON T2._id = T1.Category "
				+ " WHERE (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + ")"
				+ " AND T3.Visible =1 AND T1.Ammount <0 AND T2._id = " + idSub, null);	
		
		if (cursor != null && cursor.getCount() >0) {
			cursor.moveToFirst();
			dbValue = cursor.getDouble(1);	
		}
		
		cursor.close();		
		return dbValue;
	}
	
	/**
	 * Expenses in one subcategory id for an account family under the period Status rule.
	 */
	public double getSubCategoryExpenses(long idAcc,long idSub, long idDate1, long idDate2, long idDate3){
		double dbValue = 0;	
		
		Cursor cursor = mDb.rawQuery("SELECT T2.Category, TOTAL(T1.Ammount) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account "
				+ " JOIN T2 ON T2._id = T1.Category "
				+ " WHERE ((T1.Date >= " + idDate2 + " AND T1.Date < " + idDate3 + " AND T1.Status <2)"
				+ " OR (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + " AND T1.Status >1))"
				+ " AND T3.idSub =" + idAcc
				+ " AND T1.Ammount <0 AND T2._id = " + idSub, null);	
		
		if (cursor != null && cursor.getCount() >0) {
			cursor.moveToFirst();
			dbValue = cursor.getDouble(1);	
		}
		
		cursor.close();		
		return dbValue;
	}
	
	/**
	 * Returns the number of T2 rows, 0 for an empty table.
	 */
	public int NumCategories(){
		int x = 0;
		Cursor cursor = this.mDb.query("T2", new String []{"_id"},
				null, null, null, null, null);
		if (cursor.moveToFirst()) {
			x = cursor.getCount();
		}
		cursor.close();
		return x;
	}
	
	/**
	 * Return a Cursor over the list of all Categories in the database
	 * @return Cursor over all Categories
	 */
	public Cursor fetchAllCategories() {
		// Rows with Visible 2 or more are never listed. Groups and subcategories come sorted
		// together by title.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "IconCat"}, "Visible<2", null,
				null, null, "Category ASC, SubCat ASC");
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;		
	}
	
	public Cursor fetchGroupsCategories() {		
		// Groups only (Type 0), in the user order kept in OrderCat with titles as tie-breakers.
		// Unlike most fetch methods, this cursor is not moved to its first row.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat", 
				"OrderCat"},
				"Type=0", null,	null, null, "OrderCat ASC, Category ASC, SubCat ASC");
		return mCur;
	}
	
	public Cursor fetchGroupsCategoriesVisible() {	
		// Visible groups in OrderCat order.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat",
				"OrderCat"},
				"Type=0 AND Visible=1", null, null, null, "OrderCat ASC");
		
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	public Cursor fetchGroupsCategories(long idCat) {
		
		// Subcategories of group idCat in OrderCat order.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat",
				"OrderCat"},
				"Type=" + idCat, null, null, null, "OrderCat ASC");
		
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	public Cursor fetchGroupsCategoriesAndAny(long idCat) {		
		// The group row itself, which has a NULL SubCat, plus its subcategories, sorted by title.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat",
				"OrderCat"},
				"Type=" + idCat + " OR (Type=0 AND _id=" + idCat + ")", null, null, null, "Category ASC");
		
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	public Cursor fetchAllCategoriesTest() {
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible" }, null, null, null,
				null, "Category ASC, SubCat ASC");		
		if (mCur!=null){
			mCur.moveToFirst();
		}		
		return mCur;
	}
	
	/**
	 * Return the id of the category whose group (case-insensitive) and subcategory match
	 * 
	 * @param stCategory group title to search for
	 * @param stSubCat subcategory title to search for
	 * @return id of the matching category, or 0 if not found
	 */
	public long fetchCategoryId(String stCategory, String stSubCat){
		long idFind = 0;
		Cursor cur;
		stCategory = stCategory.toUpperCase();
		
		// bound arguments, so titles may hold any quote characters
		cur = mDb.query("T2", new String[] { "_id", }, "upper(Category)=? AND SubCat=?",
				new String[] { stCategory, stSubCat }, null, null, null);
		
		// With several matches the first row is returned. SubCat=? never matches a NULL
		// subcategory, so only subcategory rows are found.
		if (cur != null && cur.getCount()>0) {
			if (cur.moveToFirst()){
				idFind = cur.getLong(0);				
			}
		}
		
		cur.close();
		return idFind;
	}
	
	/**
	 * Uppercases the title and compares it exactly with Category, so it finds rows stored upper
	 * case, as addCategory and updateCat store them. Subcategories carry the group's Category too,
	 * so the first match may be a group or one of its subcategories.
	 */
	public long fetchCategoryId(String stCategory){
		long idFind = 0;
		Cursor cur;
		stCategory = stCategory.toUpperCase();
		
		cur = mDb.query("T2", new String[] { "_id" }, "Category=?",
				new String[] { stCategory }, null, null, null);
		
		if (cur != null && cur.getCount()>0) {
			if (cur.moveToFirst()){
				idFind = cur.getLong(0);
			}
		}
		
		cur.close();
		return idFind;
	}

	/**
	 * Positioned on the row when it exists. addCategory reads Category, ColorCat, IconCat and
	 * Visible from it by column name.
	 */
	public Cursor fetchCategory(Integer rowId) {		
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat",
				"Visible", "IconCat", "ColorCat"}, "_id=" + rowId, null, null, null, "Category ASC, SubCat ASC");			
		if (mCur!=null){
			mCur.moveToFirst();	
		}			
		return mCur;
			
	}
	
	public boolean fetchFieldsCategory(Integer rowId) {
		boolean bOk = false;
		Cursor cur;
		cur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible",
				"ColorCat", "IconCat", "OrderCat"}, "_id=" + rowId, null, null, null, null);
		
		if (cur!=null){
			if (cur.moveToFirst()) {
				bOk = true;
				CAT_RowId = cur.getLong(0);
				CAT_Type=cur.getInt(1);
				CAT_Category=cur.getString(2);
				CAT_Subcat=cur.getString(3);
				CAT_Visible=cur.getInt(4);
				CAT_ColorCat=cur.getInt(5);
				CAT_IconCat=cur.getInt(6);
				CAT_OrderCat = cur.getDouble(7);
			}
		}		
		cur.close();
		return bOk;
	}
	
	/**
	 * Returns the Category text of the row, which for a subcategory is its group's title, or an
	 * empty string when the id is missing.
	 */
	public String fetchTitleCategoryGroup(Integer rowId) {		
		Cursor cur;
		String strTitle = "";
		cur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat",
				"Visible"}, "_id=" + rowId, null, null, null, "Category ASC, SubCat ASC");		
		if (cur!=null){
			if (cur.moveToFirst()) { //if exist single record
				strTitle = cur.getString(2);
			}			
		}		
		cur.close();			
		return strTitle;			
	}
	
	/**
	 * Returns SubCat, which is NULL for a group row, or an empty string when the id is missing.
	 */
	public String fetchTitleSubCategory(Integer rowId) {		
		Cursor cur;
		String strTitle = "";
		cur = mDb.query("T2", new String[] { "SubCat"}, "_id=" + rowId, null, null, null, null);		
		if (cur!=null){
			if (cur.moveToFirst()){
				strTitle = cur.getString(0);
			}			
		}		
		cur.close();			
		return strTitle;			
	}
	
	public void getTitlesCategory(Integer rowId) {		
		Cursor cur;
				
		cur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat",
				"Visible"}, "_id=" + rowId, null, null, null, "Category ASC, SubCat ASC");	
		
		if (cur.moveToFirst()){
			stGroup = cur.getString(2);
			stCategory = cur.getString(3);
			categoryNotExist = false;
		} else {
			stGroup = "";
			stCategory = "";
			categoryNotExist = true;
		}				
		cur.close();		
	}
				
	public int fetchCatVisibility(Integer rowId) {			
		Cursor cur;
		int x = 0;
		cur = mDb.query("T2", new String[] { "Visible"}, "_id=" + rowId, null, null, null, null);
		if (cur.moveToFirst()) { 
			x = cur.getInt(0);
		}
		cur.close();		
		return x;
	}
	
	public int fetchCatType(long rowId) {		
		Cursor cur;
		int x = 0;
		cur = mDb.query("T2", new String[] { "Type"}, "_id=" + rowId, null, null, null, null);
		if (cur.moveToFirst()) { //if exist single record
			x = cur.getInt(0);
		}
		cur.close();		
		return x;
	}
	
	/**
	 * Sets Visible on the group row and on every subcategory whose Type points at it.
	 */
	public void setGroupsCatsVisible(long idCat, int nVisible){
		ContentValues args = new ContentValues();
		args.put("Visible", nVisible);
		mDb.update("T2", args, "_id=" + idCat, null);
		mDb.update("T2", args, "Type=" + idCat, null);		
	}
	
	public void setCatVisible(long idCat, int nVisible){
		ContentValues args = new ContentValues();
		args.put("Visible", nVisible);
		mDb.update("T2", args, "_id=" + idCat, null);
	}
	
	/**
	 * Applies one visibility to every T2 row.
	 */
	public void setGroupsCatsVisible(int nVisible){
		ContentValues args = new ContentValues();
		args.put("Visible", nVisible);
		mDb.update("T2", args, null, null);
	}
	


	/**
	 * Non-static inner class, so creating one needs an adapter instance. The adapter's builder
	 * methods fill its private lists directly, and callers read them through the getters.
	 */
	public class ListTotGroups {
		private List<Double> values;
		private List<String> titles;
		private List<String> subs;
		private List<Long> ids;
		private List<Integer> types;
		private List<Integer> icons;
		private List<Double> budgets;
		private List<Integer> colors;

		public ListTotGroups() {
			values = new ArrayList<>();
			titles = new ArrayList<>();
			subs = new ArrayList<>();
			ids = new ArrayList<>();
			types = new ArrayList<>();
			icons = new ArrayList<>();
			budgets = new ArrayList<>();
			colors = new ArrayList<>();
		}

		public List<Double> getValues() {
			return values;
		}

		public List<Double> getBudgets() {
			return budgets;
		}

		public List<String> getTitles() {
			return titles;
		}

		public List<String> getSubs() {
			return subs;
		}

		public List<Long> getIds() {
			return ids;
		}

		public List<Integer> getTypes() {
			return types;
		}

		public List<Integer> getIcons() {
			return icons;
		}

		public List<Integer> getColors() {
			return colors;
		}
	}

	/**
	 * Builds the list for visible groups in OrderCat order. getTotGroupAccVisible gives each
	 * group's converted total of one sign, which is made positive. Only groups with a nonzero
	 * total are added, together with icon and colour read by two extra queries. Example: group
	 * totals of -120 and 0 produce one entry of 120.
	 */
	public ListTotGroups getListTotGroups(long date1, long date2,
			boolean isExpenses, String to) {
		ListTotGroups listCat = new ListTotGroups();
		Cursor cursor = mDb
				.rawQuery(
						"SELECT T2.Category, T2._id FROM T2 WHERE T2.Visible=1 AND T2.Type=0 ORDER BY T2.OrderCat",
						null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(1);
					double tot = Math.abs(getTotGroupAccVisible(id, date1,
							date2, isExpenses, to));
					if (tot > 0) {
						listCat.titles.add(cursor.getString(0));
						listCat.values.add(tot);
						listCat.ids.add(id);
						listCat.icons.add(fetchIconCategory(id));
						listCat.colors.add(fetchColorCategory(id));
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listCat;
	}

	/**
	 * Same list for an account family, under the period Status rule and without currency
	 * conversion.
	 */
	public ListTotGroups getListTotGroupsVisible(long idAccount, long date1,
			long date2, long date3, boolean bySub, boolean isExpenses) {
		ListTotGroups listCat = new ListTotGroups();
		Cursor cursor = mDb
				.rawQuery(
						"SELECT T2.Category, T2._id FROM T2 WHERE T2.Visible=1 AND T2.Type=0 ORDER BY T2.OrderCat",
						null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(1);
					double tot = Math.abs(getTotGroupAccVisible(idAccount, id,
							date1, date2, date3, bySub, isExpenses));
					if (tot > 0) {
						listCat.titles.add(cursor.getString(0));
						listCat.values.add(tot);
						listCat.ids.add(id);
						listCat.icons.add(fetchIconCategory(id));
						listCat.colors.add(fetchColorCategory(id));
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listCat;
	}

	/**
	 * Lists the subcategories of group idCat that have rows of the chosen sign, one entry per
	 * SubCat text with the converted absolute total. Accounts without a T16 rate give NULL
	 * products, which TOTAL skips.
	 */
	public ListTotGroups getListTotCat(long idCat, long date1, long date2,
			boolean isExpenses, String to) {
		String st;
		if (isExpenses)
			st = " <0 ";
		else
			st = " >0 ";

		ListTotGroups listCat = new ListTotGroups();
		Cursor cursor = mDb.rawQuery(
				"SELECT T2.Category, T2._id, T2.Type, T2.SubCat, TOTAL (T1.Ammount*T16.ExchangeRate) AS totCat, T2.IconCat, T2.ColorCat FROM T3 JOIN T1 ON T3._id = T1.Account "
						+ "LEFT JOIN T2 ON T2._id = T1.Category "
						+ "LEFT JOIN T16 ON T16.FromTo = T3.Currency || ? "
						+ "WHERE (T1.Date >= "
						+ date1
						+ " AND T1.Date < "
						+ date2
						+ ") AND T1.Ammount"
						+ st
						+ " AND T3.Visible =1 AND T2.Visible =1 AND T2.Type = "
						+ idCat + " GROUP BY T2.SubCat",
				new String[] { String.valueOf(to) });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					listCat.titles.add(cursor.getString(0));
					listCat.subs.add(cursor.getString(3));
					listCat.values.add(Math.abs(cursor.getDouble(4)));
					listCat.types.add(cursor.getInt(2));
					listCat.ids.add(cursor.getLong(1));
					listCat.icons.add(cursor.getInt(5));
					listCat.colors.add(cursor.getInt(6));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listCat;
	}

	/**
	 * Same per-subcategory list without conversion, under the period Status rule and the bySub
	 * account choice.
	 */
	public ListTotGroups getListTotCat(long idAccount, long idCat, long date1,
			long date2, long date3, boolean bySub, boolean isExpenses) {
		String stExpenses;
		if (isExpenses)
			stExpenses = " <0 ";
		else
			stExpenses = " >0 ";

		String st;
		if (bySub)
			st = "_id";
		else
			st = "idSub";

		ListTotGroups listCat = new ListTotGroups();
		Cursor cursor = mDb.rawQuery(
				"SELECT T2.Category, T2._id, T2.Type, T2.SubCat, TOTAL(T1.Ammount) AS totCat, T2.IconCat, T2.ColorCat FROM T3 JOIN T1 ON T3._id = T1.Account "
						+ "LEFT JOIN T2 ON T2._id = T1.Category "
						+ "WHERE ((T1.Date >= "
						+ date2
						+ " AND T1.Date < "
						+ date3
						+ " AND T1.Status <2) OR (T1.Date >= "
						+ date1
						+ " AND T1.Date < "
						+ date2
						+ " AND T1.Status >1)) AND T1.Ammount"
						+ stExpenses + " AND T3." + st + "=" + idAccount
						+ " AND T2.Type = " + idCat + " GROUP BY T2.SubCat",
				null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					listCat.titles.add(cursor.getString(0));
					listCat.subs.add(cursor.getString(3));
					listCat.values.add(Math.abs(cursor.getDouble(4)));
					listCat.types.add(cursor.getInt(2));
					listCat.ids.add(cursor.getLong(1));
					listCat.icons.add(cursor.getInt(5));
					listCat.colors.add(cursor.getInt(6));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listCat;
	}

	/**
	 * Three parallel lists, one entry per returned row: amount, date and transaction id.
	 */
	public class ListExpCat {
		private List<Double> ammount;
		private List<Long> date;
		private List<Long> ids;

		public ListExpCat() {
			ammount = new ArrayList<>();
			date = new ArrayList<>();
			ids = new ArrayList<>();
		}

		public List<Double> getAmmounts() {
			return ammount;
		}

		public List<Long> getDates() {
			return date;
		}

		public List<Long> getIds() {
			return ids;
		}
	}

	/**
	 * Lists rows of one category id and sign in [date1, date2) on visible accounts, converted and
	 * made positive. GROUP BY T1.Date folds rows with the same timestamp into one entry.
	 */
	public ListExpCat getListExpCat(long idCat, long date1, long date2,
			boolean isExpenses, String to) {
		String st;
		if (isExpenses)
			st = " <0 ";
		else
			st = " >0 ";

		ListExpCat listExp = new ListExpCat();
		Cursor cursor = mDb
				.rawQuery(
						"SELECT T1._id, T1.Ammount*T16.ExchangeRate AS ExpAmount, T1.Date "
								+ "FROM T3 JOIN T1 ON T3._id = T1.Account "
								+ "JOIN T16 ON T16.FromTo = T3.Currency || ? "
								+ "WHERE (T1.Date >= "
								+ date1
								+ " AND T1.Date < "
								+ date2
								+ ") "
								+ "AND T1.Ammount"
								+ st
								+ " "
								+ "AND T3.Visible =1 "
								+ "AND T1.Category = "
								+ idCat
								+ " "
								+ "GROUP BY T1.Date",
						new String[] { String.valueOf(to) });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					listExp.ids.add(cursor.getLong(0));
					listExp.ammount.add(Math.abs(cursor.getDouble(1)));
					listExp.date.add(cursor.getLong(2));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listExp;
	}

	/**
	 * Unconverted version under the period Status rule, with the bySub account choice.
	 */
	public ListExpCat getListExpCat(long idAccount, long idCat, long date1,
			long date2, long date3, boolean bySub, boolean isExpenses) {
		String stExpenses;
		if (isExpenses)
			stExpenses = " <0 ";
		else
			stExpenses = " >0 ";

		String st;
		if (bySub)
			st = "_id";
		else
			st = "idSub";

		ListExpCat listExp = new ListExpCat();
		Cursor cursor = mDb
				.rawQuery(
						"SELECT T1._id, T1.Ammount, T1.Date "
								+ "FROM T3 JOIN T1 ON T3._id = T1.Account "
								+ "WHERE ((T1.Date >= "
								+ date2
								+ " AND T1.Date < "
								+ date3
								+ " AND T1.Status <2) OR (T1.Date >= "
								+ date1
								+ " AND T1.Date < "
								+ date2
								+ " AND T1.Status >1)) "
								+ "AND T1.Ammount"
								+ stExpenses
								+ " "
								+ "AND T3."
								+ st
								+ "="
								+ idAccount
								+ " "
								+ "AND T1.Category = "
								+ idCat
								+ " "
								+ "GROUP BY T1.Date", null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					listExp.ids.add(cursor.getLong(0));
					listExp.ammount.add(Math.abs(cursor.getDouble(1)));
					listExp.date.add(cursor.getLong(2));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listExp;
	}

	/**
	 * Returns the most negative per-category total of an account family for the period, because
	 * totals are sorted ascending and the first is taken. onlyCat groups by title, otherwise by
	 * category id. Example: totals of -300, -50 and 120 give -300. With no rows the result is 10.
	 */
	public double getMaxCategory(long idAccount, long date1, long date2,
			long date3, boolean onlyCat) {
		Cursor cursor;
		String stGroup;
		if (onlyCat)
			stGroup = " GROUP BY T2.Category";
		else
			stGroup = " GROUP BY T2._id";

		cursor = mDb
				.rawQuery(
						"SELECT T2.Category, TOTAL(T1.Ammount) AS totCat FROM T3 JOIN T1 ON T3._id = T1.Account JOIN T2 ON T2._id = T1.Category WHERE ((T1.Date >= "
								+ date2
								+ " AND T1.Date < "
								+ date3
								+ " AND T1.Status <2) OR (T1.Date >= "
								+ date1
								+ " AND T1.Date < "
								+ date2
								+ " AND T1.Status >1)) AND T3.idSub = "
								+ idAccount + stGroup + " ORDER BY totCat ASC",
						null);
		double result = 10;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				result = cursor.getDouble(1);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Deletes the group's subcategories first, then the row itself. Each delete fires
	 * delete_sync_cat, which sets affected transactions and bills to category 0 and removes the
	 * category's budget lines and tags. Returns true when any row was deleted.
	 */
	public boolean deleteCategory(long rowId) {
		int ret1 = mDb.delete("T2", "Type=" + rowId, null);
		return (ret1 + mDb.delete("T2", "_id=" + rowId, null) > 0);
	}

	/**
	 * idCat 0 adds a group, stored upper case and visible, with the given icon and a colour picked
	 * at random from CatSettings.CAT_COLORS. Any other idCat adds a subcategory that copies the
	 * group's title, colour, icon and visibility and keeps Type pointing at the group. Both get a
	 * StampDate of now.
	 */
	public long addCategory(String cat, Integer idCat, Integer idIcon) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Type", idCat);
		if (idCat == 0) // insert Category
		{
			String stCat = cat.toUpperCase();
			initialValues.put("Category", stCat);
			initialValues.put("Visible", 1);
			initialValues.put("IconCat", idIcon);
			Random r = new Random();
			int item = r.nextInt(CatSettings.CAT_COLORS.length - 1);
			initialValues.put("ColorCat", CatSettings.CAT_COLORS[item]);
		} else // insert subCategory
		{
			// fetchCategory does not check that the row exists before the columns are read, so
			// idCat must be an existing group id.
			Cursor note = fetchCategory(idCat);
			String stCat = note.getString(note.getColumnIndexOrThrow("Category"));
			int colorCat = note.getInt(note.getColumnIndexOrThrow("ColorCat"));
			int iconCat = note.getInt(note.getColumnIndexOrThrow("IconCat"));
			int visible = note.getInt(note.getColumnIndexOrThrow("Visible"));
			note.close();
			initialValues.put("ColorCat", colorCat);
			initialValues.put("IconCat", iconCat);
			initialValues.put("Category", stCat);
			initialValues.put("SubCat", cat);
			initialValues.put("Visible", visible);
		}
		Calendar c = Calendar.getInstance();
		initialValues.put("StampDate", c.getTimeInMillis());
		return mDb.insert("T2", null, initialValues);
	}

	public long getCategoryStamp(long id) {
		Cursor cursor = mDb.query("T2", new String[] { "StampDate" },
				"_id=" + id, null, null, null, null);
		long stamp = 0;
		if (cursor.moveToFirst()) {
			stamp = cursor.getLong(0);
		}
		cursor.close();
		return stamp;
	}

	/**
	 * Renames a group and writes the same upper-case title into each of its subcategories, whose
	 * Category copies the group's. Each changed row fires update_sync_cat, and the return value is
	 * the total number of rows changed.
	 */
	public long updateCat(long id, String st) {
		ContentValues args = new ContentValues();
		String stCat = st.toUpperCase();
		args.put("Category", stCat);
		int ret1 = mDb.update("T2", args, "Type=" + id, null);
		int ret2 = mDb.update("T2", args, "_id=" + id, null);
		return ret1 + ret2;
	}

	/**
	 * Changes only a subcategory's own SubCat text.
	 */
	public long updateSub(long id, String st) {
		ContentValues args = new ContentValues();
		args.put("SubCat", st);
		return mDb.update("T2", args, "_id=" + id, null);
	}

	public int updateIconCategory(long idRow, int idIcon) {
		ContentValues newValue = new ContentValues();
		newValue.put("IconCat", idIcon);
		return mDb.update("T2", newValue, "_id=" + idRow, null);
	}

	public int updateColorCategory(long idRow, int color) {
		ContentValues newValue = new ContentValues();
		newValue.put("ColorCat", color);
		return mDb.update("T2", newValue, "_id=" + idRow, null);
	}

	public int fetchIconCategory(long idRow) {
		Cursor cursor = mDb.query("T2", new String[] { "IconCat" },
				"_id=" + idRow, null, null, null, null);
		int icon = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				icon = cursor.getInt(0);
			}
		}
		cursor.close();
		return icon;
	}

	public int fetchColorCategory(long idRow) {
		Cursor cursor = mDb.query("T2", new String[] { "ColorCat" },
				"_id=" + idRow, null, null, null, null);
		int color = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				color = cursor.getInt(0);
			}
		}
		cursor.close();
		return color;
	}

	/**
	 * Gives every group a new random colour; subcategories keep theirs.
	 */
	public void randomColorsCategories() {
		Random r = new Random();
		Cursor cursor = mDb.query("T2", new String[] { "_id" }, "Type=0",
				null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				int item = r.nextInt(CatSettings.CAT_COLORS.length - 1);
				updateColorCategory(cursor.getLong(0),
						CatSettings.CAT_COLORS[item]);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * True when more than four T2 rows have ColorCat 0, the default the version 12 upgrade gave
	 * existing rows.
	 */
	public boolean checkColorCategories() {
		boolean check = false;
		Cursor cursor = mDb.query("T2", new String[] { "_id", "ColorCat" },
				"ColorCat=0", null, null, null, null);
		if (cursor.getCount() > 4) {
			check = true;
		}
		cursor.close();
		return check;
	}

	/**
	 * Swaps a row's OrderCat with the sibling one place above. The row's own OrderCat serves as
	 * its index in the sorted sibling list, so this depends on orders being 0 to n-1, as
	 * checkCategoryOrder keeps them. Example: a row at 2 moves to 1, and the row listed at index 1
	 * moves to 2.
	 */
	public void moveCategoryUp(long id) {
		Cursor cursor = mDb.query("T2",
				new String[] { "OrderCat", "Type" }, "_id=" + id, null, null,
				null, null);
		int position = 0;
		int type = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					position = cursor.getInt(0);
					type = cursor.getInt(1);
				}
			}
		}
		cursor.close();
		cursor = mDb.query("T2", new String[] { "_id", "OrderCat" },
				"Type=" + type, null, null, null, "OrderCat ASC, "
						+ "Category ASC, " + "SubCat ASC");
		if (cursor.moveToPosition(position - 1)) {
			updateListCategoryOrder(cursor.getInt(0), position);
		}
		if (cursor.moveToPosition(position)) {
			updateListCategoryOrder(cursor.getInt(0), position - 1);
		}
		cursor.close();
	}

	/**
	 * Mirror of moveCategoryUp that swaps with the sibling one place below.
	 */
	public void moveCategoryDown(long id) {
		Cursor cursor = mDb.query("T2",
				new String[] { "OrderCat", "Type" }, "_id=" + id, null, null,
				null, null);
		int position = 0;
		int type = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					position = cursor.getInt(0);
					type = cursor.getInt(1);
				}
			}
		}
		cursor.close();
		cursor = mDb.query("T2", new String[] { "_id", "OrderCat" },
				"Type=" + type, null, null, null, "OrderCat ASC, "
						+ "Category ASC, " + "SubCat ASC");
		if (cursor.moveToPosition(position + 1)) {
			updateListCategoryOrder(cursor.getInt(0), position);
		}
		if (cursor.moveToPosition(position)) {
			updateListCategoryOrder(cursor.getInt(0), position + 1);
		}
		cursor.close();
	}

	/**
	 * Stores the order as given. OrderCat has integer affinity, so whole positions such as those
	 * written by the renumbering methods stay integers.
	 */
	public int updateListCategoryOrder(long idRow, double pos) {
		ContentValues newValues = new ContentValues();
		newValues.put("OrderCat", pos);
		return mDb.update("T2", newValues, "_id=" + idRow, null);
	}

	/**
	 * Renumbers groups 0 to n-1 in their current order, with titles breaking ties.
	 */
	private void setCategoryOrder() {
		Cursor cursor = mDb.query("T2", new String[] { "_id", "OrderCat" },
				"Type=0", null, null, null, "OrderCat ASC, " + "Category ASC, "
						+ "SubCat ASC");
		if (cursor.moveToFirst()) {
			do {
				updateListCategoryOrder(cursor.getLong(0), cursor.getPosition());
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public void checkCategoryOrder() {
		int totSum = 0;
		Cursor cursor = mDb.rawQuery(
				"SELECT TOTAL(OrderCat) FROM T2 WHERE Type=0", null);
		if (cursor.moveToFirst()) {
			totSum = cursor.getInt(0);
		}
		cursor.close();
		cursor = mDb.rawQuery("SELECT OrderCat FROM T2 WHERE Type=0", null);
		int totCat = cursor.getCount();
		// positions 0..n-1 sum up to n(n-1)/2 when the order is consistent
		int shouldBe = (((totCat - 1) * totCat) / 2);
		// Example: 4 groups should total 6. After the version 12 upgrade every OrderCat is 0, the
		// total is 0, and the groups are renumbered.
		if (shouldBe != totSum) {
			setCategoryOrder();
		}
		cursor.close();
	}

	/**
	 * Renumbers the subcategories of one group 0 to n-1 in their current order.
	 */
	private void setCategoryOrder(long idCat) {
		Cursor cursor = mDb.query("T2", new String[] { "_id", "OrderCat" },
				"Type=" + idCat, null, null, null, "OrderCat ASC, "
						+ "Category ASC, " + "SubCat ASC");
		if (cursor.moveToFirst()) {
			do {
				updateListCategoryOrder(cursor.getLong(0), cursor.getPosition());
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Same sum check as checkCategoryOrder, restricted to the subcategories of one group.
	 */
	public void checkCategoryOrder(long idCat) {
		int totSum = 0;
		Cursor cursor = mDb.rawQuery(
				"SELECT TOTAL(OrderCat) FROM T2 WHERE Type=" + idCat, null);
		if (cursor.moveToFirst()) {
			totSum = cursor.getInt(0);
		}
		cursor.close();
		cursor = mDb
				.rawQuery("SELECT OrderCat FROM T2 WHERE Type=" + idCat, null);
		int totCat = cursor.getCount();
		int shouldBe = (((totCat - 1) * totCat) / 2);
		if (shouldBe != totSum) {
			setCategoryOrder(idCat);
		}
		cursor.close();
	}

	/**
	 * Renumbers groups 0 to n-1 in title order, replacing the user order.
	 */
	public void setCategoryAlphaOrder() {
		Cursor c = mDb.query("T2", new String[] { "_id", "OrderCat" },
				"Type=0", null, null, null, "Category ASC ");
		if (c.moveToFirst()) {
			do {
				updateListCategoryOrder(c.getLong(0), c.getPosition());
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Renumbers one group's subcategories 0 to n-1 by SubCat.
	 */
	public void setCategoryAlphaOrder(long idCat) {

		Cursor c = mDb.query("T2", new String[] { "_id", "OrderCat" },
				"Type=" + idCat, null, null, null, "SubCat ASC ");
		if (c.moveToFirst()) {
			do {
				updateListCategoryOrder(c.getLong(0), c.getPosition());
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Counts main accounts, the rows whose _id equals idSub.
	 */
	public int numAccounts() {
		Cursor cursor = mDb.query("T3", new String[] { "_id", "idSub" },
				"_id=idSub", null, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		}
		cursor.close();
		return count;
	}

	public int numTotAccounts() {
		Cursor cursor = mDb.query("T3", new String[] { "_id" }, null, null,
				null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		}
		cursor.close();
		return count;
	}

	public int numAccountsSelected() {
		Cursor cursor = mDb.query("T3", new String[] { "_id" }, "Visible=1",
				null, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts visible main accounts only.
	 */
	public int numOnlyAccountsSelected() {
		Cursor cursor = mDb.query("T3", new String[] { "_id" },
				"Visible=1 AND _id=idSub", null, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		}
		cursor.close();
		return count;
	}

	public int numCategoriesSelected() {
		Cursor cursor = mDb.query("T2", new String[] { "_id" }, "Visible=1",
				null, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts a group's hidden subcategories, meaning any Visible value other than 1.
	 */
	public int numSubCategoriesNoSelected(int idCat) {
		Cursor cursor = mDb.query("T2", new String[] { "_id" },
				"Visible<>1 AND Type=" + idCat, null, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		}
		cursor.close();
		return count;
	}




    public int numSubCategoriesSelected(int idCat)
    {
        int x=0;
        Cursor mCur;
        mCur = mDb.query("T2", new String[]{"_id"}, "Visible=1 AND Type="+idCat
                ,null, null, null, null);
        if (mCur != null && mCur.moveToFirst()) {
            x=mCur.getCount();
        }
        mCur.close();
        return x;


    }


    /**
     * Joins visible accounts, sub-accounts included, as "Title-Sub" or "Title" separated by
     * commas. Returns an empty string when none are visible.
     */
    public String stAccountsSelected()
    {
        Cursor mCur = mDb.query("T3", new String[]{"_id", "TitleAccount","SubTitle"}, "Visible=1", null, null, null, null);
        String st="";
        String st2;
        if (mCur != null && mCur.moveToFirst()) {
            st=mCur.getString(1);
            st2=mCur.getString(2);
            if(st2!=null) st+="-"+st2;
            while (mCur.moveToNext()) {
                st2=mCur.getString(2);
                if(st2!=null) st+=", "+mCur.getString(1)+"-"+st2;
                else st+=", "+mCur.getString(1);
            }
        }
        mCur.close();
        return st;


    }


    /**
     * Inserts a main account. The icon goes to TotOutPending, TotOutCleared 1 includes the account
     * in totals, and the order starts at 0. idSub starts at 0 and a second update sets it to the
     * new _id.
     */
    public long addAccount(String stTitle, Integer xType, Integer xIcon,
                           String stBank, String stCard, Integer xClosing
                            ,double xCredit, String stCurrency) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("TitleAccount", stTitle);
        initialValues.put("Type", xType);
        // the account icon is kept in the TotOutPending column
        initialValues.put("TotOutPending", xIcon);
        initialValues.put("Bank", stBank);
        initialValues.put("CardNum", stCard);
        initialValues.put("ClosingDate", xClosing);
        initialValues.put("MaxCredit", xCredit);
        initialValues.put("Currency", stCurrency);
        initialValues.put("TotOutCleared", 1);
        initialValues.put("TotInCleared", 0);
        initialValues.put("TotInPending", 0);
        initialValues.put("idSub", 0);
        initialValues.put("HaveSub", 0);
        initialValues.put("Visible", 1);
        Calendar c = Calendar.getInstance();
        long today = c.getTimeInMillis();
        initialValues.put("StampDate",today);
        long x1= mDb.insert("T3", null, initialValues);
        // a main account is its own parent
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("idSub", x1);
        mDb.update("T3", initialValues2, "_id=" + x1, null);
        return x1;

    }


    public long getAccountStamp(long id)
    {
        long x=0L;
        Cursor mCursor;
        mCursor = mDb.query("T3", new String[]{"StampDate"}, "_id=" + id
                , null, null, null, null);
        if (mCursor.moveToFirst()) {
            x=mCursor.getLong(0);
        }
        mCursor.close();
        return x;
    }


    /**
     * Reads the amount of the first row on one account with the given category, the row that
     * updateInitialBalance maintains as the opening balance. Returns 0.0 when there is none.
     */
    public double getInitialBalance(long idAccount,long idCat) {
        double x=0.0;
        Cursor mCursor;
        mCursor = mDb.query("T1", new String[]{"Ammount"}, "Account=" + idAccount+" AND Category=" + idCat
                , null, null, null, null);
        if (mCursor.moveToFirst()) {
            x=mCursor.getDouble(0);
        }
        mCursor.close();
        return x;
    }
    /**
     * Rewrites amount and date of every matching row to now. When none matched, it inserts one
     * cleared (Status 1) row with Type 0.
     */
    public void updateInitialBalance(long idAccount,long idCat, double xAmount) {
        Calendar c = Calendar.getInstance();
        long today = c.getTimeInMillis();
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Ammount", xAmount);
        initialValues2.put("Date", today);
        int x=mDb.update("T1", initialValues2, "Account=" + idAccount+" AND Category=" + idCat, null);
        if(x==0) {
            addTransaction((int) idAccount, 1, (int) idCat, null, xAmount, 0, today, null, 0L, 0, 0);
        }

    }

    public void deleteInitialBalance(long idAccount,long idCat) {
        mDb.delete("T1", "Account=" + idAccount+" AND Category=" + idCat, null);
    }

    /**
     * Writes the same details to the main row and to every sub-account (idSub = id), keeping
     * titles, currency and type in step. The main row matches both updates, so an account with two
     * sub-accounts returns 1 + 3 = 4.
     */
    public long updateAccount(long id, String stTitle, Integer xType
            , Integer xIcon, String stBank, String stCard, Integer xClosing
            ,double xCredit, String stCurrency) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("TitleAccount", stTitle);
        initialValues2.put("Type", xType);
        initialValues2.put("TotOutPending", xIcon);
        initialValues2.put("Bank", stBank);
        initialValues2.put("CardNum", stCard);
        initialValues2.put("ClosingDate", xClosing);
        initialValues2.put("MaxCredit", xCredit);
        initialValues2.put("idSub", id);
        initialValues2.put("Currency", stCurrency);
        int x1=mDb.update("T3", initialValues2, "_id=" + id, null);
        int x2=mDb.update("T3", initialValues2, "idSub=" + id, null);

        return x1+x2;

    }

    // the list order is kept in the TotInCleared column
    public int updateListAccountOrder(long id, double pos) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("TotInCleared", pos);
        return mDb.update("T3", initialValues2, "idSub=" + id, null);

    }

    /**
     * Returns the order value of one row, 0.0 when the row is missing.
     */
    public double getListAccountOrder(long id) {
        double x=0;
        Cursor mCursor;
        mCursor = mDb.query("T3", new String[]{"TotInCleared"}, "_id=" + id
                , null, null, null, null);
        if (mCursor != null && mCursor.getCount()>0 && mCursor.moveToFirst()) {
            x=mCursor.getDouble(0);
        }
        mCursor.close();
        return x;

    }

    /**
     * typeAccounts is indexed by account Type, and entries equal to 1 select that type. Example:
     * {0,1,0,1} gives "_id=idSub AND (Type=1 OR Type=3)". Returns the _id of the first main
     * account found, 0 when none match.
     */
    public long getFirstDebitAccount(int[] typeAccounts) {
        long id=0;
        String st = null;
        for(int i = 0; i< typeAccounts.length; i++)
        {
            if(typeAccounts[i]==1) {
                if (st == null) st = "_id=idSub AND (Type=" + i;
                else st += " OR Type=" + i;
            }
        }
        st+=")";
        Cursor mCursor = mDb.query("T3",new String[] { "_id"
                        ,"Type"},
                st, null, null, null, null);
        if (mCursor != null && mCursor.getCount()>0 && mCursor.moveToFirst()) {
            id=mCursor.getLong(0);
        }
        mCursor.close();
        return id;

    }



    /**
     * Same type filter as getFirstDebitAccount, but returns every matching main account.
     */
    public Cursor fetchAllDebitAccount(int[] typeAccounts) {
        String st=null;
        for(int i=0;i<typeAccounts.length;i++)
        {
            if(typeAccounts[i]==1) {
                if (st == null) st = "_id=idSub AND (Type=" + i;
                else st += " OR Type=" + i;
            }
        }
        st+=")";
        mCur = mDb.query("T3", new String[]{"_id"
                        , "Type", "TitleAccount", "idSub", "SubTitle", "TotOutPending",
                        "TotOutCleared", "Currency", "Visible", "MaxCredit", "CardNum"},
                st, null, null, null, null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }



    // the APR is kept in the HaveSub column
public long updateAccountAPR(long id,double xAPR) {
ContentValues initialValues2 = new ContentValues();
initialValues2.put("HaveSub",xAPR );
        // As in updateAccount, the main row matches both _id and idSub and is counted twice.
        int x1=mDb.update("T3", initialValues2, "_id=" + id, null);
        int x2=mDb.update("T3", initialValues2, "idSub=" + id, null);
        return x1+x2;

        }

    /**
     * Lowers the order by 1.9 so the row sorts one place earlier among integer orders. Example:
     * with orders 0, 1, 2 and 3, the row at 3 becomes 1.1 and now sorts between 1 and 2. A row at
     * 0 stays put. The account and its sub-accounts (idSub = id) all take the new value.
     */
    public void updateListAccountUp(long id) {
        Cursor mCursor;
        double x=0.0;
        mCursor = mDb.query("T3", new String[]{"TotInCleared"}, "_id=" + id
                , null, null, null, null);
        if (mCursor != null && mCursor .getCount()>0 && mCursor.moveToFirst()) {
            x=mCursor.getDouble(0);

        }
        mCursor.close();
        if(x>0)
        {
            updateListAccountOrder(id, x-1.9);
        }

    }

    /**
     * Raises the order by 1.1, so a row at 3 becomes 4.1 and sorts after the row at 4.
     */
    public void updateListAccountDown(long id) {
        Cursor mCursor;
        double x=0.0;
        mCursor = mDb.query("T3", new String[]{"TotInCleared"}, "_id=" + id
                , null, null, null, null);
        if (mCursor != null && mCursor .getCount()>0 && mCursor.moveToFirst()) {
            x=mCursor.getDouble(0);

        }
        mCursor.close();
        updateListAccountOrder(id, x+1.1);

    }






    /**
     * Sets the include-in-total flag on the row and its sub-accounts. Only the count of the idSub
     * update is returned.
     */
    public long updateIncludeAccountTotalBalance(long id, Integer xStatus) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("TotOutCleared", xStatus);
        long l=mDb.update("T3", initialValues2, "_id=" + id, null);
        return mDb.update("T3", initialValues2, "idSub=" + id, null);

    }
    public long updateAccountClosingDay(long id, Integer xClosing) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("ClosingDate", xClosing);
        int x1=mDb.update("T3", initialValues2, "_id=" + id, null);
        int x2=mDb.update("T3", initialValues2, "idSub=" + id, null);

        return x1+x2;

    }

    /**
     * Changes only the given row, unlike updateAccountAndSubVisible.
     */
    public long updateAccountVisible(long id, Integer xVisible) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Visible", xVisible);
        int x1 = mDb.update("T3", initialValues2, "_id=" + id, null);
        return x1;

    }

    public long updateAccountAndSubVisible(long id, Integer xVisible) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Visible", xVisible);
        int x1 = mDb.update("T3", initialValues2, "idSub=" + id, null);
        return x1;

    }


    public long updateAllSubVisible(long id, int xVisible) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Visible", xVisible);
        int x1 = mDb.update("T3", initialValues2, "idSub=" + id, null);
        return x1;

    }

    /**
     * Applies one visibility to every account.
     */
    public long updateAccountVisible(Integer xVisible) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Visible", xVisible);
        int x1 = mDb.update("T3", initialValues2, null, null);
        return x1;

    }

/**
 * Writes the APR into HaveSub on every T3 row.
 */
public long updateAccountAPR( double xAPR) {
ContentValues initialValues2 = new ContentValues();
initialValues2.put("HaveSub",xAPR );
        int x1=mDb.update("T3", initialValues2, null, null);
        return x1;

        }


public long updateSubAccount(long id, String stSubTitle) {
ContentValues initialValues2 = new ContentValues();
initialValues2.put("SubTitle", stSubTitle);
        return mDb.update("T3", initialValues2, "_id=" + id, null);

        }
        /**
         * Copies the main account's currency onto its sub-accounts and returns it. The cursor is
         * read without a check, so id must be an existing account.
         */
        public String updateSubAccountCurrency(long id){
        Cursor mCur=fetchAccount(id);
        String stCurrency=mCur.getString(mCur.getColumnIndexOrThrow("Currency"));
        mCur.close();
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Currency", stCurrency);
        mDb.update("T3", initialValues2, "idSub=" + id, null);
        return stCurrency;
        }


/**
 * Creates a sub-account that copies title, type, bank, card, currency, closing day, credit limit
 * and order from the parent. idSub is set to the parent id and TotOutCleared to 0, so the new row
 * starts with the totals flag off.
 */
public long addSubAccount(long id,String subTitle){
Cursor mCur=fetchAccount(id);

        String stTitle=mCur.getString(mCur.getColumnIndexOrThrow("TitleAccount"));
        int xType=mCur.getInt(mCur.getColumnIndexOrThrow("Type"));
        String stBank=mCur.getString(mCur.getColumnIndexOrThrow("Bank"));
        String stCard=mCur.getString(mCur.getColumnIndexOrThrow("CardNum"));
        String stCurrency=mCur.getString(mCur.getColumnIndexOrThrow("Currency"));
        int xClosing=mCur.getInt(mCur.getColumnIndexOrThrow("ClosingDate"));
        double xCredit=mCur.getDouble(mCur.getColumnIndexOrThrow("MaxCredit"));
        double xOrder=mCur.getDouble(mCur.getColumnIndexOrThrow("TotInCleared"));

        mCur.close();
        ContentValues initialValues = new ContentValues();
        initialValues.put("TitleAccount", stTitle);
        initialValues.put("SubTitle", subTitle);
        initialValues.put("Type", xType);
        initialValues.put("Bank",stBank);
        initialValues.put("CardNum", stCard);
        initialValues.put("Currency", stCurrency);
        initialValues.put("ClosingDate",xClosing);
        initialValues.put("MaxCredit",xCredit);
        initialValues.put("TotOutCleared", 0);
        initialValues.put("TotOutPending", 0);
        initialValues.put("TotInCleared", xOrder);
        initialValues.put("TotInPending", 0);
        initialValues.put("idSub",id);
        initialValues.put("HaveSub",0);
        initialValues.put("Visible", 1);
        Calendar c = Calendar.getInstance();
        long today = c.getTimeInMillis();
        initialValues.put("StampDate",today);

        long x= mDb.insert("T3", null, initialValues);

        return x;

        }



    /**
     * Deletes only the T3 row. delete_sync_acc removes its budget links and bills, while its
     * transactions and sub-accounts remain.
     */
    public boolean deleteAccount(long rowId) {

        int x1=mDb.delete("T3", "_id=" + rowId, null);
        return x1 > 0;

    }

    /**
     * Deletes the account row, its bills and its transactions, and returns whether any transaction
     * was deleted. Each transaction delete fires delete_sync_exp.
     */
    public boolean deleteAccountAndTransactions(long rowId) {
        mDb.delete("T3", "_id=" + rowId, null);
        mDb.delete("T4", "Account=" + rowId, null);
        int x2=mDb.delete("T1", "Account=" + rowId, null);
        return x2 > 0;

    }


    /**
     * Counts rows whose idSub equals the id, which includes the main account itself, so an account
     * with no sub-accounts gives 1.
     */
    public int numSubAccounts(long idAccount)
    {
        int x=0;
        Cursor mCursor = mDb.query("T3", new String[]{"_id"
                ,"idSub","SubTitle"}, "idSub="+idAccount, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            x=mCursor.getCount();
        }
        mCursor.close();
        return x;
    }


    /**
     * Returns SubTitle for each row in the family, including the main account's NULL subtitle.
     */
    public List<String> getlistSubAccounts(long idAccount)
    {
        List<String> result=new ArrayList<String>();
        Cursor mCursor = mDb.query("T3", new String[]{"_id"
                ,"idSub","SubTitle"}, "idSub="+idAccount, null, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                result.add(mCursor.getString(mCursor.getColumnIndexOrThrow("SubTitle")));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return result;
    }


    /**
     * True when any account uses this currency code.
     */
    public boolean existCurrency(String currency) {
        if(currency==null) return false;
        String theQuery="SELECT _id, Currency FROM T3 WHERE T3.Currency = ?";
        Cursor xCur = mDb.rawQuery(theQuery, new String[]{currency});
        boolean found=xCur.moveToFirst();
        xCur.close();
        return found;}

    /**
     * Counts distinct currencies over all accounts.
     */
    public int numCurrencies() {
        int x=0;
        String theQuery="SELECT _id, Currency FROM T3 GROUP BY Currency";
        Cursor mCursor = mDb.rawQuery(theQuery, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            x=mCursor.getCount();
        }
        mCursor.close();
        return x;}

    /**
     * Counts distinct currencies among visible accounts.
     */
    public int numCurrenciesVisible() {
        int x=0;
        Cursor mCursor = mDb.query("T3", new String[]{"Currency"}, "Visible=1", null, "Currency", null, null);
        if (mCursor != null && mCursor.getCount()>0 && mCursor.moveToFirst()) {
            x=mCursor.getCount();
        }
        mCursor.close();
        return x;}

    // shows only the accounts in the currency of the first visible account
    public void setAccountsVisible() {
        String st=fetchCurrencyVisible();
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Visible", 0);
        mDb.update("T3", initialValues2, null, null);
        initialValues2.put("Visible", 1);
        // The code is pasted into the SQL in quotes. It comes from T3 through
        // fetchCurrencyVisible, or "USD" when no account was visible.
        mDb.update("T3", initialValues2, "Currency = '"+st+"'", null);
    }

    /**
     * One row per distinct currency, carrying one _id from each group.
     */
    public Cursor fetchAllCurrencies() {
        String theQuery="SELECT _id, Currency FROM T3 GROUP BY Currency";
        mCur = mDb.rawQuery(theQuery, null);
        if(mCur!=null ) mCur.moveToFirst();
        return mCur;}

    /**
     * Returns the i-th distinct currency in the same grouping order, or null when i is out of
     * range.
     */
    public String getCurrency(int i) {
        String st=null;
        String theQuery="SELECT _id, Currency FROM T3 GROUP BY Currency";
        Cursor mCursor = mDb.rawQuery(theQuery, null);
        if (mCursor != null && mCursor.moveToPosition(i)) {
            st= mCursor.getString(1);
        }
        mCursor.close();
        return st;}


    /**
     * Currency of the first visible account SQLite returns, or "USD" when none is visible.
     */
    public String fetchCurrencyVisible()
    {
        String stCurrency="USD";
        Cursor mCursor = mDb.query("T3", new String[]{"Currency"}, "Visible=1", null, null, null, null);
        if (mCursor != null && mCursor.getCount()>0 && mCursor.moveToFirst()) {
            stCurrency=mCursor.getString(0);
        }
        mCursor.close();
        return stCurrency;
    }



    /**
     * Counts accounts with no icon stored, that is TotOutPending 0.
     */
    public int numIconsEmpty() {
        int n=0;
        Cursor mCursor=mDb.query("T3", new String[]{"TotOutPending"},
                "TotOutPending=0"
                ,null, null, null, null);
        if(mCursor!=null){
            n=mCursor.getCount();
        }
        mCursor.close();
        return n;
    }

    /**
     * For each account without an icon, rewrites Type and TotOutPending from TypeCards.typesOld
     * and TypeCards.iconsOldId at the index given by its current Type.
     */
    public void updateIconsAcc() {
        int type;

        Cursor mCursor;
        long id;
        mCursor=mDb.query("T3", new String[]{"_id","Type","TotOutPending"},"TotOutPending=0",null, null, null, null);
        if(mCursor!=null && mCursor.getCount()>0) {
            mCursor.moveToFirst();
            do {
                type=mCursor.getInt(mCursor.getColumnIndexOrThrow("Type"));
                id= mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
                ContentValues initialValues2 = new ContentValues();
                initialValues2.put("Type", TypeCards.typesOld[type]);
                initialValues2.put("TotOutPending", TypeCards.iconsOldId[type]);
                // map the old account type to the new type and icon
                mDb.update("T3", initialValues2, "_id = "
                        + id, null);
            } while (mCursor.moveToNext());

        }
        mCursor.close();

    }


    /**
     * Main accounts sorted by title. TotOutPending holds the icon and TotOutCleared the totals
     * flag.
     */
    public Cursor fetchAccountsOnly() {
        mCur = mDb.query("T3", new String[]{"_id", "Type", "TitleAccount", "idSub", "SubTitle", "TotOutPending",
                "TotOutCleared", "Currency", "Visible", "MaxCredit"}, "_id=idSub", null, null, null, "TitleAccount ASC, SubTitle ASC");
        if(mCur!=null) mCur.moveToFirst();
        return mCur;
    }


    /**
     * All accounts, or only main ones when noSubs is true, sorted by the order column
     * TotInCleared, where sub-accounts share their parent's value.
     */
    public Cursor fetchAccountsAll(boolean noSubs) {
        String stWhere=null;
        if(noSubs) stWhere="_id=idSub";
        mCur = mDb.query("T3", new String[]{"_id", "Type", "TitleAccount", "idSub", "SubTitle", "TotOutPending",
                        "TotOutCleared", "Currency", "Visible", "MaxCredit", "CardNum"},
                stWhere, null, null, null, "TotInCleared");
        if(mCur!=null) mCur.moveToFirst();
        return mCur;
    }


    /**
     * Visible accounts, optionally main ones only, in the same order.
     */
    public Cursor fetchAccountsVisible(boolean noSubs) {
        String stWhere="Visible=1";
        if(noSubs) stWhere="_id=idSub AND Visible=1";
        mCur = mDb.query("T3", new String[]{"_id", "Type", "TitleAccount", "idSub", "SubTitle", "TotOutPending",
                "TotOutCleared", "Currency", "Visible", "MaxCredit", "CardNum"}, stWhere, null, null, null, "TotInCleared");
        if(mCur!=null) mCur.moveToFirst();
        return mCur;
    }


    // copies the visibility of each main account to its sub-accounts
    public void checkVisibleSub() {
        long id;
        int xVisible;
        Cursor mCursor=mDb.query("T3", new String[]{"_id","Visible"},"_id=idSub", null, null, null, "TotInCleared");
        if(mCursor!=null && mCursor.moveToFirst()) {
            do {
                id=mCursor.getLong(0);
                xVisible=mCursor.getInt(1);
                updateAllSubVisible(id,xVisible);

            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }


    /**
     * Returns the _id of the account first in list order, main or sub, 0 when there are none.
     */
    public long getFirstAccountId() {
        long x=0;
        Cursor mCursor= mDb.query("T3", new String[]{"_id"}, null, null, null, null, "TotInCleared");
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            x=mCursor.getLong(0);
        }
        mCursor.close();
        return x;
    }


    /**
     * Currency of the first account in list order, "USD" for an empty table.
     */
    public String getFirstCurrency() {
        String x="USD";
        Cursor mCursor= mDb.query("T3", new String[]{"Currency"}, null, null, null, null, "TotInCleared");
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            x=mCursor.getString(0);
        }
        mCursor.close();
        return x;
    }


    /**
     * Per sub-account totals of a family for the period under the Status rule, one row per
     * T1.Account. The conditions on T1 columns make the LEFT JOIN act as an inner one, so
     * sub-accounts with no rows in the period do not appear.
     */
    public Cursor fetchAccountsTotals(long account,
                                      long date1, long date2, long date3) {
        String theQuery="SELECT T3.SubTitle, TOTAL (T1.Ammount) AS TotalsPerSubAccount, T3._id"+
                " FROM T3 LEFT JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = "+account+" AND ((" +
                "T1.Date >= "+date2+" AND T1.Date < "+
                date3+" AND T1.Status <2) OR (T1.Date >= "+date1+" AND T1.Date < "+date2+
                " AND T1.Status >1)) GROUP BY T1.Account";

        mCur= mDb.rawQuery(theQuery, null);
        if(mCur!=null)mCur.moveToFirst();
        return mCur;
    }




   /**
    * Same as fetchAccountsTotals, without the _id column.
    */
   public Cursor fetchAccountsTotalsNoSub(long account, long datePrevMonth, long dateThisMonth, long dateNextMonth) {
	   mCur = mDb.rawQuery("SELECT T3.SubTitle, "
	     		+ "TOTAL (T1.Ammount) AS TotalsPerSubAccount "
	     		+ " FROM T3 LEFT JOIN T1 "
	     		+ "ON T3._id = T1.Account "
	     		+ "WHERE T3.idSub = " + account + " "
	     		+ "AND ((T1.Date >= " + dateThisMonth + " AND T1.Date < " + dateNextMonth + " AND T1.Status <2)"
	     		+ " OR (T1.Date >= " + datePrevMonth + " AND T1.Date < " + dateThisMonth + " AND T1.Status >1))"
	     		+ " GROUP BY T1.Account", null);
	   if (mCur != null)
		   mCur.moveToFirst();
	   return mCur;
   }
   
   /**
    * Rebuilds two TEMP views: TableTotSub sums all rows per T3 row, and TableTotAcc sums those
    * totals per idSub. TEMP views exist only on this connection, which is why
    * fetchAccountsTotals(boolean) rebuilds them before reading.
    */
   public void RecalculateTotals() {
     mDb.execSQL("DROP VIEW IF EXISTS TableTotSub");
     mDb.execSQL("DROP VIEW IF EXISTS TableTotAcc");
     
     mDb.execSQL("CREATE TEMP VIEW IF NOT EXISTS TableTotSub AS SELECT T3._id AS Id_Sub, T3.idSub AS Id_Acc, TOTAL (T1.Ammount) AS TotalsPerSubAccount FROM T3 LEFT JOIN T1 ON T3._id = T1.Account GROUP BY T3._id");
     mDb.execSQL("CREATE TEMP VIEW IF NOT EXISTS TableTotAcc AS SELECT TableTotSub.Id_Acc AS LastIdAcc, TOTAL(TableTotSub.TotalsPerSubAccount) AS TotalsPerAccount FROM TableTotSub GROUP BY TableTotSub.Id_Acc");
    
   }
   
   /**
    * One row per main account with the all-time total of its own rows. T3 is limited to rows with
    * idSub = _id before the join, so sub-account transactions are not included.
    */
   public Cursor fetchAccountsTotalsNoSub() {
	   
	   mCur = mDb.rawQuery("SELECT T3._id, T3.Type, T3.TitleAccount, T3.idSub, T3.SubTitle, "
	     		+ " TOTAL (T1.Ammount) AS TotalAcc, T3.Currency"
	     		+ " FROM T3 LEFT JOIN T1 "
	     		+ "ON T3._id = T1.Account "
	     		+ "WHERE T3.idSub = T3._id"
	     		+ " GROUP BY T3.idSub", null);
	   if (mCur != null)
		   mCur.moveToFirst();
	   return mCur;
   }
   
   /**
    * Reads each account with its own total (TotalsPerSubAccount) and, on main rows, the total of
    * the whole family (TotalsPerAccount, NULL on sub-account rows). hideSubaccounts keeps main
    * accounts only. Example: a main account with 100 and a sub-account with 50 show
    * TotalsPerAccount 150 on the main row.
    */
   public Cursor fetchAccountsTotals(boolean hideSubaccounts) {
   		
	   RecalculateTotals();
	   
     String stWhere = "";
     
	   if (hideSubaccounts)
	    	stWhere = " WHERE T3.idSub = T3._id";
	     
      mCur = mDb.rawQuery("SELECT T3._id, T3.Type, T3.TitleAccount, T3.idSub, T3.SubTitle, "
          		+ "TableTotSub.TotalsPerSubAccount, "
          		+ "TableTotSub.Id_Sub, "
          		+ "TableTotSub.Id_Acc, "
          		+ "TableTotAcc.TotalsPerAccount, "
          		+ "T3.Currency "
          		+ "FROM T3 LEFT JOIN TableTotSub " //each Subaccount total
          		+ " ON T3._id = TableTotSub.Id_Sub "
          		+ "LEFT JOIN TableTotAcc " //each account total
          		+ " ON T3._id = TableTotAcc.LastIdAcc"
          		+ stWhere
          		+ " GROUP BY T3.TitleAccount, T3.SubTitle", null);
      
      if (mCur != null)
         mCur.moveToFirst();
      return mCur;
   }
	
   public boolean isAnAccount(long rowID) {
   //return true if rowID is an account, false if it is a subaccount

      boolean is = false;

      Cursor rawCur = mDb.query("T3", new String[]{"_id", "idSub"}, "_id=" + rowID, null, null, null, "TitleAccount");

      if((rawCur != null)&&(rawCur.moveToFirst())){
      	if(rawCur.getLong(rawCur.getColumnIndexOrThrow("_id"))==rawCur.getLong(rawCur.getColumnIndexOrThrow("idSub")))
      		is = true;
      	else
      		is = false;
      }
      rawCur.close();
      return is;
   }

   /**
    * Positioned on the row when it exists. addSubAccount and updateSubAccountCurrency read it by
    * column name.
    */
   public Cursor fetchAccount(long rowID) {
      mCur =
      	mDb.query("T3", new String[] {"_id", "Type", "Bank", "CardNum", "ClosingDate", "TitleAccount",
            "MaxCredit", "TotOutPending", "TotOutCleared", "TotInPending", "TotInCleared", "idSub",
             "HaveSub", "Visible", "SubTitle", "Currency"},
            "_id=" + rowID, null, null, null, "TitleAccount");
      
      if (mCur != null)
         mCur.moveToFirst();
      return mCur;
   }
   
   /**
    * Loads one account into the ACC_ fields and returns whether it exists. The field positions
    * follow the projection order.
    */
   public Boolean fetchInfoAccount(long rowID) {
	      
      Boolean exist = false;
      
      Cursor rawCur =
       	mDb.query("T3", new String[] {"_id", "Type", "Bank", "CardNum", "ClosingDate", "TitleAccount",
             "MaxCredit", "TotOutPending", "TotOutCleared", "TotInPending", "TotInCleared", "idSub",
              "HaveSub", "Visible", "SubTitle", "Currency"},
             "_id=" + rowID, null, null, null, null);
       
      if((rawCur !=null)&&(rawCur.moveToFirst())){
    	 ACC_RowId = rawCur.getLong(0);
         ACC_Type = rawCur.getInt(1);
         ACC_Bank = rawCur.getString(2);
         ACC_CardNum = rawCur.getString(3);
         ACC_Closing = rawCur.getInt(4);
         ACC_Title = rawCur.getString(5);
         ACC_MaxCredit = rawCur.getDouble( 6);
         ACC_IconAcc = rawCur.getInt(7);
         ACC_TotOutCleared = rawCur.getDouble(8);
         ACC_Edited = rawCur.getDouble(9);
         ACC_ListOrder = rawCur.getDouble(10);
         ACC_IdSub = rawCur.getInt(11);
         ACC_APR = rawCur.getDouble(12);
         ACC_Visible = rawCur.getInt(13);
         ACC_SubTitle = rawCur.getString(14);
         ACC_Currency = rawCur.getString(15);
      	exist= true;
      }
      rawCur.close();
      return exist;
   }
   
   /**
    * Currency code of one account, or "USD" when it is missing.
    */
   public String fetchStCurrency(long rowID) {
	      
	      String st = "USD";
	      Cursor rawCur =
	       	mDb.query("T3", new String[]{"Currency"},
	             "_id=" + rowID, null, null, null, null);
	       
	      if((rawCur !=null)&&(rawCur.moveToFirst()))
	         st = rawCur.getString(0);
	      
	      rawCur.close();
	      return st;
	   }
   
   public boolean idAccountExist(long rowID) {
   //return true if rowID exist in T3, false if not
	   boolean exist = false;

	   Cursor rawCur = mDb.query("T3", new String[] {"_id"}, "_id=" + rowID, null, null, null, "TitleAccount");

	   if (rawCur!= null)
		   {if (rawCur.getCount()>0)
			   exist=true;
		   else
			   exist =false;}
	   
	   rawCur.close();
	   return exist;
   }  

   public String getAccountTitle(long rowID) {
   //return account title, followed by the subtitle when rowID is a subaccount
	   
	   String st = "";
	   Cursor rawQuery =
	       	mDb.query("T3", new String[]{"TitleAccount", "SubTitle", "idSub"},
	             "_id=" + rowID, null, null, null, null);
	        
      if (rawQuery.moveToFirst()){
    	  st = rawQuery.getString(0);
    	  // A sub-account's idSub differs from its own _id, so it gets "Title-Sub". A main account
    	  // gets its title alone.
    	  if ((rawQuery.getLong(2)!=rowID))
    		  st = st+"-"+rawQuery.getString(1);
      }
      rawQuery.close();
      return st;
   }
   
   /**
    * Account id of a transaction, 0 when the transaction is missing.
    */
   public long getAccountId(long transId) {
	   long x = 0;
	   
	   Cursor rawQuery = mDb.query("T1", new String[]{"Account"}, "_id=" + transId, null, null, null, null);
	   
	   if (rawQuery.moveToFirst())
		   x = rawQuery.getLong(0);
	
	   rawQuery.close();
	   return x;
   }
   
   /**
    * Icon of an account, read from TotOutPending.
    */
   public int getAccountIcon(long rowId) {
	   int x = 0;
	   Cursor rawQuery = mDb.query("T3", new String[] { "TotOutPending" }, "_id=" + rowId, null, null, null, null);

	   if(rawQuery.moveToFirst())
		   x = rawQuery.getInt(0);

	   rawQuery.close();
	   return x;
   }

   public long fetchAccountId(String title, String subtitle) {
   // Get RowId of an Account by Title and SubTitle
	   
	   long x = 0;
	   Cursor rawCur = null;
	   
	   // Both texts must be non-null, and since SubTitle=? cannot match a NULL subtitle, only
	   // sub-accounts are found. Otherwise 0 is returned.
	   if((title != null)&&(subtitle != null)){
	   	rawCur = mDb.query("T3", new String[] {"_id"}, "TitleAccount=? AND SubTitle=?", new String[] {title, subtitle}, null, null, null);

		   if ((rawCur != null)&&(rawCur.getCount()>0)){
			   rawCur.moveToFirst();
			   x = rawCur.getLong(0);
		   }
		   rawCur.close();
	   }

	   return x;
   }


   /**
    * Returns the first row with this title. Sub-accounts share the main account's title, so that
    * row can be the main account or one of its sub-accounts.
    */
   public long fetchAccountId(String title) {
	   long x = 0;
	   Cursor rawCur = null;
	   
	   if(title != null){

		   rawCur = mDb.query("T3", new String[] {"_id"}, "TitleAccount=?", new String[] {title}, null, null, null);

		   if (rawCur != null){
			   if(rawCur.getCount()>0){
				   rawCur.moveToFirst();
				   x = rawCur.getLong(0);
			   }
		   }
	   }
		
	   if(rawCur!=null)
		   rawCur.close();
	   return x;
}

   public Cursor fetchAccountIdSub(long rowID) {
	      
	      mCur = mDb.query("T3", new String[]{"_id", "idSub", "SubTitle"}, "_id=" + rowID, null, null, null, null);
	      
	      if (mCur != null)
	         mCur.moveToFirst();
	      return mCur;
	   }
   
   /**
    * Parent id of an account, 0 when it is missing. A main account returns its own id.
    */
   public long getAccountIdSub(long rowID) {
	      
	      long x = 0;
	      Cursor rawCur = mDb.query("T3", new String[]{"_id", "idSub", "SubTitle"}, "_id=" + rowID, null, null, null, null);
	      
	      if((rawCur != null)&&(rawCur.getCount() > 0)){
	         rawCur.moveToFirst();
	         x = rawCur.getLong(1);
	      }
	      
	      rawCur.close();
	      return x;
	   }
   
   public int numSubaccounts() {
   // view number of subaccounts
	   
	   int x = 0;
	   Cursor rawCur = mDb.query("T3", new String[]{"_id", "idSub"}, "_id<>idSub", null, null, null, null);
	   if ((rawCur != null)&&(rawCur.moveToFirst()))
		   x = rawCur.getCount();
      
	   rawCur.close();
	   return x;
   }
   
   public int numBills() {
   // view number of bills
      
      int x = 0;
      Cursor rawCur = mDb.query("T4", new String[]{"_id"}, null, null, null, null, null);
      if (rawCur != null)
         x = rawCur.getCount();
      
      rawCur.close();
      return x;
   }
			
   /**
    * Lists every bill with account and category details, earliest Date first. Bills whose account
    * is gone are dropped by the inner join on T3.
    */
   public Cursor fetchAllBills() {
   // Return a Cursor over the list of all Bills in the database
      
      mCur = mDb.rawQuery("SELECT T3.TitleAccount, T3.idSub, T3.SubTitle,"
      	+ " T3.Type, T3.Currency,"
      	+ " T2.Category AS CatSt, T2.SubCat, T4._id,"
      	+ " T4.Account,"
      	+ " T4.Category AS CatId, T4.Ammount, T4.Date, T4.TypeFreq,"
      	+ " T4.Frequency, T4.AlarmWhen,"
      	+ " T4.Auto, T3.TotOutPending, T2.IconCat, T4.Account2,"
      	+ " T4.Status, T4.AlarmOn, T4.Comments, T4.Note, T4.Account2"
      	+ " FROM T3"
      	+ " JOIN T4 ON T3._id = T4.Account"
      	+ " LEFT JOIN T2 ON T2._id = T4.Category"
      	+ " ORDER BY Date ASC", null);
      
      if (mCur != null)
         mCur.moveToFirst();
      return mCur;
   }
   
   /**
    * Argument names differ from the columns: xFrequency goes to TypeFreq, the unit, and xOften to
    * Frequency, the step. xAlarmOn is the end date that payDueBills checks, and an xAuto of -1
    * makes payDueBills post the bill.
    */
   public long addBill(Integer xFrequency, Integer xOften, Integer xAccount, Integer xStatus,
   					Integer xCategory, String stComments, double xAmmount, Integer xType, long xDate,
   						String stNote, long xAlarmDate, Integer xAlarmId, long xAlarmOn, int xAuto, int xAccount2) {
   
   // Add a new Bill using the parameters provided
      
      ContentValues initialValues = new ContentValues();
      initialValues.put("TypeFreq", xFrequency);
      initialValues.put("Frequency", xOften);
      initialValues.put("Account", xAccount);
      initialValues.put("Status", xStatus);
      initialValues.put("Category", xCategory);
      initialValues.put("Comments", stComments);
      initialValues.put("Ammount", xAmmount);
      initialValues.put("Type", xType);
      initialValues.put("Date", xDate);
      initialValues.put("Note", stNote);
      initialValues.put("Auto", xAuto);
      initialValues.put("AlarmOn", xAlarmOn);
      initialValues.put("AlarmWhen", xAlarmDate);
      initialValues.put("AlarmId", xAlarmId);
      initialValues.put("Account2", xAccount2);

      return mDb.insert("T4", null, initialValues);
   }
   
   public int fetchAllIdBills() {
   //Get all bills ID and the next automatic insertion date

	   int x = 0;
	   Cursor rawCur = mDb.query("T4", new String[] {"_id", "AlarmWhen"},null, null, null, null, null);
      
	   if (rawCur.moveToFirst()){
		   billsId = new long[rawCur.getCount()];
		   billsAlarmsDate = new long[rawCur.getCount()];

		   for(x = 0; x<rawCur.getCount(); x++){
			   billsId[x] = rawCur.getLong(0);
			   billsAlarmsDate[x] = rawCur.getLong(1);
			   rawCur.moveToNext();
		   }
	   }

	   // Returns the bill count even when T4 is empty and the arrays were not replaced.
	   x = rawCur.getCount();

	   rawCur.close();
	   return x;
   }

   /**
    * Removes transactions whose ProjectId is -1. delete_sync_exp marks each in T12.
    */
   public void deleteTempTransactions() {
	   mDb.delete("T1", "ProjectId=-1",null);
   }
   
   public int deleteInvalidBills() {
   //Delete bills of erased accounts

	   Cursor rawCur = mDb.query("T4", new String[] {"_id", "Account"},null, null, null, null, null);
	   // Ids are copied out first, then deleteBill runs in a separate loop. The total bill count
	   // is returned, not the number removed.
	   int tot = rawCur.getCount();
	      
	   if (rawCur.moveToFirst()){
		   long[] billsId = new long[tot];
		   long[] billsAccounts = new long[tot];
		   boolean b;
		   int x;

		   //Get all the bills id's

		   for(x = 0; x<tot; x++){
			   billsId[x] = rawCur.getLong(0);
			   billsAccounts[x] = rawCur.getLong(1);
			   rawCur.moveToNext();
		   }

		   //Delete the bills for which the account doesn't exist anymore

		   for(x = 0; x<tot; x++){
			   b = idAccountExist(billsAccounts[x]);
			   if(!b)
				   deleteBill(billsId[x]);
		   }

	   }
	   rawCur.close();
	   return tot;
   }
   
   /**
    * Loads one bill into the PER_ fields. When the id is missing they keep the values of the
    * previous bill.
    */
   public void fetchBill(long rowId) {

	      Cursor rawQuery =
	      		mDb.query("T4", new String[]{"_id", "Account", "Ammount",
	      			"Category", "Date", "Status", "Comments", "Type",
	      			"Note", "TypeFreq", "Frequency", "AlarmWhen",
	      			"AlarmId", "AlarmOn", "Auto", "Account2"},
	            "_id=" + rowId, null, null, null, null);

	      if (rawQuery.moveToFirst()){
	    	  PER_RowId = rawQuery.getLong( 0 );
	    	  PER_Account = rawQuery.getInt( 1 );
	    	  PER_Ammount = rawQuery.getDouble( 2 );
	    	  PER_Category = rawQuery.getInt( 3 );
	    	  PER_Date = rawQuery.getLong( 4 );
	    	  PER_Status = rawQuery.getInt( 5 );
	    	  PER_Comments = rawQuery.getString( 6 );
	    	  PER_Type = rawQuery.getInt( 7 );
	    	  PER_Note = rawQuery.getString( 8 );
	    	  PER_TypeFreq = rawQuery.getInt( 9 );
	    	  PER_Every = rawQuery.getInt( 10 );
	    	  PER_AlarmWhen = rawQuery.getLong(11);
	    	  PER_AlarmId = rawQuery.getInt( 12 );
	    	  PER_AlarmOn = rawQuery.getLong(13);
	    	  PER_Auto = rawQuery.getInt( 14 );
	    	  PER_Account2 = rawQuery.getInt( 15);
	      }
	      rawQuery.close();
   }
   
   /**
    * Rewrites every field of a bill, with the same argument-to-column mapping as addBill.
    */
   public long updateBill(long rowId, Integer xAccount, Integer xStatus, Integer xCategory,
			String stComments, double xAmmount, Integer xType, long xDate, String stNote,
			Integer xFrequency, Integer xOften, long xAlarmDate, Integer xAlarmId, long xAlarmOn, int xAuto, int xAccount2) {
		
		ContentValues args = new ContentValues();
		
		args.put("Account", xAccount);
		args.put("Status", xStatus);
		args.put("Category", xCategory);
		args.put("Comments", stComments);
		args.put("Ammount", xAmmount);
		args.put("Type", xType);
		args.put("Date",xDate);
		args.put("Note", stNote);
		args.put("TypeFreq", xFrequency);
		args.put("Frequency", xOften);
		args.put("AlarmWhen", xAlarmDate);
		args.put("AlarmId", xAlarmId);
		args.put("AlarmOn", xAlarmOn);
		args.put("Auto", xAuto);
		args.put("Account2", xAccount2);

		return mDb.update("T4", args, "_id=" + rowId, null);
	}
   
   public long updateDateBill(long rowId, long date) {
	      
	      ContentValues args = new ContentValues();
	      
	      args.put("Date", date);
	      
	      return mDb.update("T4", args, "_id=" + rowId, null);
	   }
   
   /**
    * True when the earliest bill date is before tomorrow's midnight. Calendar is lenient, so
    * day-of-month + 1 rolls over: on 31 January the bound is 1 February 00:00.
    */
   public boolean dueBills() {

	   Cursor rawCur = mDb.query("T4", new String[]{"Date"}, null, null, null, null, "Date");

	   boolean due = false;

	   if (rawCur.moveToFirst()){

		   Calendar c = Calendar.getInstance();
		   c.set(c.get(Calendar.YEAR) , c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)+1, 0, 0, 0);
		   c.set(Calendar.MILLISECOND, 0);

		   if (rawCur.getLong(0)<c.getTimeInMillis())
			   due = true;
		   else due = false;
	   }
	   rawCur.close();
	   return due;
   }

   /**
    * Posts every automatic bill (Auto -1) whose Date has passed. For each one it inserts a
    * transaction per missed occurrence, moving the date by the bill's frequency, then stores the
    * next date or deletes the bill once it is past its end date. Returns the number of
    * transactions inserted across all bills.
    */
   public int payDueBills(Context ctx) {

	   int x = 0;
	   Calendar c = Calendar.getInstance();
	   long today = c.getTimeInMillis();
	   long newDate, newId1, newId2;
	   long date, until, idBill;
	   double xAmount2;
	   String st1, st2;

	   // The test is against the current instant, not midnight, so a bill dated later today waits
	   // for a later call.
	   Cursor rawCur = mDb.query("T4", new String[]{"_id"}, "(Date<" + today + ") AND (Auto=-1)", null, null, null, null);

	   if (rawCur.moveToFirst()){
		   do{

			   idBill = rawCur.getLong(0);

			   //Insert the due transactions of the bill

			   fetchBill(idBill);

			   Calendar cDate = Calendar.getInstance();
			   cDate.setTimeInMillis(PER_Date);

			   do{
				   // x is not reset per bill, so the cap of 30 covers all bills of one call
				   // together.
				   x++;

				   // A bill with Account2 is a transfer. The first leg takes the negated amount on
				   // Account, the second the amount converted to Account2's currency, and each
				   // leg's Type then names the other.
				   if(PER_Account2>0){
					   newId1 = addTransaction(PER_Account, PER_Status, PER_Category, PER_Comments, -PER_Ammount, 0, cDate.getTimeInMillis(),PER_Note, 0, 0,0);

					   st1 = fetchStCurrency(PER_Account);
					   st2 = fetchStCurrency(PER_Account2);
					   xAmount2 = PER_Ammount;

					   if(st2!=null){
						   // The target currency's default fraction digits, 2 for most codes, set
						   // the rounding below.
						   Currency currencyTo = Currency.getInstance(st2);
						   int numDec = currencyTo.getDefaultFractionDigits();
						   // The rate is looked up under the two codes joined, from then to. With
						   // no rate row the result is 0, and the amount is copied unconverted.
						   double xRate = getCurrenciesExchangeRate(st1+st2);

						   if(xRate>0) xAmount2 = PER_Ammount*xRate;

						   // Truncates toward zero to the target currency's decimals: 12.349 with
						   // 2 digits becomes 1234, then 12.34.
						   int temp = (int)(xAmount2*Math.pow( 10, numDec ));
						   xAmount2 = (temp / Math.pow( 10, numDec ));
					   }

					   // The second leg is inserted with Type set to the first leg's id. The first
					   // leg is updated on the next line, once the second id exists.
					   newId2 = addTransaction(PER_Account2, PER_Status, PER_Category, PER_Comments, xAmount2, (int)newId1, cDate.getTimeInMillis(),PER_Note, 0, 0,0);

					   updateTypeTransaction(newId1,(int)newId2);
				   }
				   else
					   addTransaction(PER_Account, PER_Status, PER_Category, PER_Comments, PER_Ammount, PER_Type, cDate.getTimeInMillis(),PER_Note, 0, 0,0);

				   // TypeFreq picks the unit and PER_Every counts from 0: 0 is weeks ((Every+1)*7
				   // days), 1 months, 2 years, 3 days. Example: monthly with Every 0, Date 15
				   // January and today 20 March posts 15 January, 15 February and 15 March and
				   // leaves 15 April.
				   switch(PER_TypeFreq){
				   case 0:
					   cDate.add(Calendar.DATE, (PER_Every + 1) * 7);
					   break;
				   case 1:
					   cDate.add(Calendar.MONTH, PER_Every + 1);
					   break;
				   case 2:
					   cDate.add(Calendar.YEAR, PER_Every + 1);
					   break;
				   case 3:
					   cDate.add(Calendar.DATE, PER_Every + 1);
					   break;
				   }

				   newDate = cDate.getTimeInMillis();

			   //at most 30 insertions in total
			   }while((newDate < today) && (x<30));

			   // When the cap stopped the loop early, the next date is pulled forward to now
			   // instead of the remaining past dates.
			   if(newDate<today){
				   cDate.setTimeInMillis(today);
				   newDate=today;
			   }

			   // PER_AlarmOn is read as the bill's end date, and 0 means the bill never ends.
			   until = PER_AlarmOn;

			   cDate.set(cDate.get(Calendar.YEAR) , cDate.get(Calendar.MONTH), cDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			   cDate.set(Calendar.MILLISECOND, 0);
			   date = cDate.getTimeInMillis();


			   //Delete the bill or set it for the next occurrence

			   if(until>0){
				   Calendar cUntil = Calendar.getInstance();
				   cUntil.setTimeInMillis(until);
				   cUntil.set(cUntil.get(Calendar.YEAR) , cUntil.get(Calendar.MONTH), cUntil.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				   cUntil.set(Calendar.MILLISECOND, 0);
				   until = cUntil.getTimeInMillis();

				   // Both dates are cut to midnight, so an occurrence on the end day itself is
				   // kept, and only a later day deletes the bill.
				   if(date>until){
					   deleteBill(idBill);

					   // The Intent with its id: data URI, and the request code equal to the bill
					   // id, must match those used when the alarm was set, or cancel finds nothing
					   // to remove.
					   Intent myIntent = new Intent(ctx, AlarmReceiver.class);
					   myIntent.setData(Uri.parse("id:"+idBill));
					   int x1 = (int)idBill;
					   PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, x1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					   AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
					   alarmManager.cancel(pendingIntent);
				   }
				   else
					   updateDateBill(idBill, newDate);
			   }
			   else
				   updateDateBill(idBill, newDate);

		   }while (rawCur.moveToNext());
	   }
	   rawCur.close();
	   return x;
   }



	/**
	 * Deletes the bill row only; its alarm is not touched here.
	 */
	public long deleteBill(long rowId) {
		return mDb.delete("T4", "_id=" + rowId, null);
	}
	
	//Funzione ausiliaria database riferita al budget
	public Cursor fetchAllBudgets() {
		mCur=mDb.query("T5", new String[] {"_id", "TitleAccount" , "Date" ,"Frequency"}, null , null , null, null, null);
		if (mCur != null) {
			mCur.moveToFirst();
		}
		return mCur;
	}
    //restituisce il titolo del budget con rowId come indice
    public String fetchBudgetTitle(long rowId){
    	String st="";Cursor c=mDb.query("T5", new String[] {"TitleAccount"}, "_id="+rowId , null , null, null, null);
		if(c.moveToFirst()) {st=c.getString(0);}
		c.close();
    	return st;
    }
    //restituisce la data di riferimento o 0 nel caso il budget non sia presente
    public long fetchBudgetDate(long rowId){
    	long x=0;Cursor c=mDb.query("T5", new String[] {"Date"}, "_id="+rowId , null , null, null, null);
		if(c.moveToFirst()) {x=c.getLong(0);}
		c.close();
    	return x;
    }
    
  //restituisce l'ammontare assegnato dal budget alla categoria y
    public double fetchBudgetAmmount(long rowId, int y){
    	// Ammount for a budget and category pair, 0.0 when the pair is absent.
    	double x=0;Cursor c=mDb.query("T6", new String[] {"Ammount"}, "ButId="+rowId+" AND CatId="+y , null , null, null, null);
		if(c.moveToFirst()) {x=c.getDouble(0);}
		c.close();
    	return x;
    }

	
  //elimina il budget con chiave idBdWake
    public int deleteBudget(long idBdWake){//restituisce il numero di righe cancellate
    	// Deletes the account links, then the category amounts, then the budget row, and returns
    	// the sum of rows removed.
    	int x=0;
        x+=mDb.delete("T7", "ButId="+idBdWake, null);
    	x+=mDb.delete("T6", "ButId="+idBdWake, null);
        return x+mDb.delete("T5", "_id="+idBdWake, null);
    }
  //inserisce un nuovo budget restituendo la chiave in cui lo ha inserito
	public long addNewBudget(String stTitle, long xDate, int xEvery) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("TitleAccount", stTitle);
		initialValues.put("Date",xDate);
		initialValues.put("Frequency", xEvery);

		return mDb.insert("T5", null, initialValues);
	}
  //aggiorna il budget inserito
	public int updateBudget(long rowId, String stTitle, long xDate, int xEvery) {
		ContentValues args = new ContentValues();
		
		args.put("TitleAccount", stTitle);
		args.put("Date",xDate);
		args.put("Frequency", xEvery);
		return mDb.update("T5", args, "_id=" + rowId, null);
	}
	//restituisce l'ammontare del budget con id idBj per la categoria idCat, 0 se assente
	public double fetchAmmountBudget(long idBj, long idCat){
		double xBud=0.;
		Cursor cursor= mDb.query("T6",new String[] {"Ammount"}, "CatId=" + idCat+" AND ButId="+idBj, null, null, null, null);
		if(cursor.moveToFirst())xBud=cursor.getDouble(0);
		cursor.close();			
		return xBud;
	}
	//restituisce true se la categoria idCat è nel budget con ammontare zero
	public boolean isBudgetByCat(long idBj, long idCat){
		boolean b=false;Cursor cursor= mDb.query("T6",new String[] {"Ammount"}, "CatId=" + idCat+" AND ButId="+idBj, null, null, null, null);
		if(cursor.moveToFirst()){if(cursor.getLong(0)==0)b=true;else b=false;}		
		cursor.close();		
		return b;
	}
	//aggiunge, se non esiste, la categoria all'elenco che compone il budget
	public long addNewCatBudget(long idBj, long idCat, double levelBj){//se la categoria esiste, viene aggiornato il livello di uscita
		ContentValues args = new ContentValues();
		args.put("Ammount", levelBj);
		args.put("CatId", idCat);
		args.put("ButId", idBj);
		// Updates first and inserts only when nothing changed, so a budget and category pair keeps
		// one row. Returns the updated row count, or the new _id after an insert.
		int x=mDb.update("T6", args, "ButId="+idBj+" AND CatId="+idCat, null);
		if(x>0)return x;
		else return mDb.insert("T6", null, args);
	}

	public int deleteCatBudget(long idBj, long idCat){
		return mDb.delete("T6", "ButId="+idBj+" AND CatId="+idCat, null);
	}
//aggiunge tutti gli account al budget
	public int addAllBudgetAcc(long idBj){
		// Adds a link for every T3 row, main and sub-accounts alike, and returns how many were
		// inserted.
		Cursor cursor=mDb.query("T3",new String[]{"_id"},null,null, null, null, null);
		int x=0;
    	if (cursor.moveToFirst()) {
    		do {//aggiunge ogni account alla tabella
    			long idA=cursor.getLong(0);
				ContentValues initialValues = new ContentValues();
				initialValues.put("ButId", idBj);
				initialValues.put("AccountId", idA);
				mDb.insert("T7", null, initialValues);
				x++;
            } while (cursor.moveToNext());
        }		
		cursor.close();	
		return x;
	}
	//mette per il budget l'elenco degli account abilitati
    public String getStringBudgetAcc(long idBj){
			// Builds the text for a budget's accounts. It is "No" when none of the linked accounts
			// exist, "All" when the number of existing links equals the number of all accounts,
			// and otherwise the titles joined by commas, with ":" before a subtitle. Links to
			// missing accounts are deleted on the way.
			String st="",stAcc[];	
		  Cursor cursor = mDb.query("T7", new String[]{"_id","AccountId"}, "ButId="+idBj, null, null, null, null); 
			long[] idAccounts=new long[cursor.getCount()];
				if (cursor.moveToFirst()) {//viene riempito idAccounts con gli account del budget
				 int x=0;
				 while(x<cursor.getCount()) {
					 idAccounts[x++] = cursor.getLong(1);
					 cursor.moveToNext();
			    }	
			}
    		stAcc=new String[idAccounts.length];
    		int totAccounts=0;
    		for(int y=0;y<idAccounts.length;y++) {	
	    		cursor.close();
	    		cursor= mDb.query("T3",new String[] {"_id","TitleAccount","SubTitle","idSub"}, "_id="+idAccounts[y], null, null, null, null);	
				if(cursor.moveToFirst()){	      	
		      		stAcc[y]=cursor.getString(1);//titolo account
		      		if(cursor.getString(2)!=null)stAcc[y]+=":"+cursor.getString(2);//sottotitolo account
		      		totAccounts++;
				}else{//l'account non è presente e si provvede a rimuoverlo
					stAcc[y]=null;
		  			mDb.delete("T7","AccountId="+idAccounts[y], null);
				}
    		}
    		cursor.close();//chiusura cursore
    		if(totAccounts==0)st="No";
    		else if(totAccounts==numTotAccounts())st="All";
    		else{//considera almeno un account presente nella tabella
    			if(stAcc[0]!=null)st=stAcc[0];
    			for(int y=1;y<stAcc.length;y++) {
    				if(stAcc[y]!=null)st+=", "+stAcc[y];
    		    }
    		}
	    	return st;
	}
	public Boolean isAccountBudget(long idBj, long idA){
		Cursor cursor= mDb.query("T7",new String[] {"_id"}, "ButId="+idBj+" AND AccountId=" + idA, null, null, null, null);	
		boolean ok;if(cursor.getCount()>0){ok=true;}else ok=false;
		cursor.close();	
		return ok;
	}
	//elimina l'account dal budget
	public int deleteBudgetAcc(long idBj, long idA){
		return mDb.delete("T7", "ButId="+idBj+" AND AccountId="+idA, null);
	}
	//inserisce l'account al budget
	public long addBudgetAcc(long idBj, long idA){
		ContentValues initialValues = new ContentValues();
		initialValues.put("ButId",idBj);
		initialValues.put("AccountId",idA);
		return mDb.insert("T7", null, initialValues);
	}
	
	
	//somma solo dei valori positivi presenti nella tabella budget per singolo budget
	public double getIncomeBudget(long idBj){
		// TOTAL gives 0.0 for a budget with no positive lines.
		double ris=0.;Cursor c = mDb.rawQuery("SELECT TOTAL (Ammount) FROM T6 WHERE ButId="+idBj+" AND Ammount>0", null);
		if (c.moveToFirst())ris=c.getDouble(0);
		c.close();
		return ris;
	}
	//somma solo dei valori negativi presenti nella tabella budget per singolo budget
	public double getExpensesBudget(long idBj){
		double ris=0.;Cursor c = mDb.rawQuery("SELECT TOTAL (Ammount) FROM T6 WHERE ButId="+idBj+" AND Ammount<0", null);
		if (c.moveToFirst())ris=c.getDouble(0);
		c.close();
		return ris;
	}
	//somma per singolo budget
	public double getBalanceBudget(long idBj){
		double ris=0.;Cursor c = mDb.rawQuery("SELECT TOTAL (Ammount) FROM T6 WHERE ButId="+idBj, null);
		if (c.moveToFirst())ris = c.getDouble(0);
		c.close();
		return ris;
	}
	
	//somma del budget impostato nei macrogruppi
	public double getBudgetIncomeGroup(long idBj, long key){//key viene considerato in entrata la chiave riferita al tipo di gruppo o alla categoria
		// key may be a group id or a category id. Lines on its subcategories (T2.Type = key) and
		// on the row itself (T2._id = key) both count, positive ones only.
		double budget=0;Cursor cursor = mDb.rawQuery("SELECT TOTAL (T6.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T6.CatId=T2._id WHERE (T2.Type="+key+" OR T2._id="+key+") AND T5._id="+idBj+" AND T6.Ammount>0", null);
			if (cursor.moveToFirst())budget=cursor.getDouble(0);
	    	cursor.close();
	    	return budget;
	}
	//somma del budget impostato nei macrogruppi
	public double getBudgetExpensesGroup(long idBj, long key){//key viene considerato in entrata la chiave riferita al tipo di gruppo o alla categoria
		double budget=0;Cursor cursor = mDb.rawQuery("SELECT TOTAL (T6.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T6.CatId=T2._id WHERE (T2.Type="+key+" OR T2._id="+key+") AND T5._id="+idBj+" AND T6.Ammount<0", null);
			if (cursor.moveToFirst())budget=cursor.getDouble(0);
	    	cursor.close();
	    	return budget;
	}
	/**
	 * Adds up, for each title with a positive budget line, the income progress from
	 * getBalanceBudgetIncomeGroup. Grouping by title text gives one pass per name, and the key is
	 * the row's group, or the row itself when it is a group.
	 */
	public double getIncomeBudgetCurrent(long idBj, long xDate1, long xDate2){//calcola il bilancio corrente delle entrate per singolo budget
		double xBud=0.,x;int key;
		Cursor cursor= mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount>0 GROUP BY T2.Category", null);	
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToFirst()){
				do{
					key=cursor.getInt(1);if(key==0)key=cursor.getInt(0);//gruppo della categoria, o la categoria stessa se non ha gruppo
					x=getBalanceBudgetIncomeGroup(idBj, key, xDate1, xDate2);
					xBud+=x;
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		return xBud;
	}
	
	/**
	 * Expense counterpart of getIncomeBudgetCurrent over negative budget lines.
	 */
	public double getExpensesBudgetCurrent(long idBj, long xDate1, long xDate2){//calcola il bilancio corrente delle uscite per singolo budget
		double xBud=0,x;int key;
		Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount<0 GROUP BY T2.Category",null);
		if(c!=null&&c.getCount()>0){
			if (c.moveToFirst()) {		
				do {
					key=c.getInt(1);if(key==0)key=c.getInt(0);
					x=getBalanceBudgetExpensesGroup(idBj, key, xDate1, xDate2);
					xBud+=x;		    				
				} while (c.moveToNext());
			}
		}
		c.close();
		return xBud;
	}
	
	
	/*
	 * Parallel lists: index i of titles, values, ids and budgets describes the same entry. Getters
	 * return the live lists, not copies. The builders below leave types, icons, subs and colors
	 * empty.
	 */
	//*****************INIZIO MACROGRUPPI
	public ListTotGroups getListExpensesGroups(long idBj,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();
		// Gives one entry per budgeted title with negative lines. The id is the category's group,
		// or the category itself when it is a group; the value is its current progress; the budget
		// is the sum of its negative lines.
		Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount<0 GROUP BY T2.Category",null);
		if(c!=null&&c.getCount()>0){
			if (c.moveToFirst()) {		
				do {
					int key=c.getInt(1);if(key==0)key=c.getInt(0);
					listCat.titles.add(c.getString(2));
					listCat.values.add(getBalanceBudgetExpensesGroup(idBj, key, xDate1, xDate2));
                    listCat.ids.add((long)key);
	        		listCat.budgets.add(getBudgetExpensesGroup(idBj, key));
				} while (c.moveToNext());
			}
		}
		c.close();
		return listCat;
	}
	
	/**
	 * Income counterpart of getListExpensesGroups over positive lines.
	 */
	public ListTotGroups getListIncomeGroups(long idBj,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();
		Cursor cursor= mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount>0 GROUP BY T2.Category", null);	
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToFirst()){
				do{
					int key=cursor.getInt(1);if(key==0)key=cursor.getInt(0);
					listCat.titles.add(cursor.getString(2));
					listCat.values.add(getBalanceBudgetIncomeGroup(idBj, key, xDate1, xDate2));
					listCat.ids.add((long)key);
	        		listCat.budgets.add(getBudgetIncomeGroup(idBj, key));
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		return listCat;
	}

    /**
     * Lists the subcategories of group idGroup that carry their own negative budget line, each
     * with its total for the dates and its own line amount.
     */
    public ListTotGroups getListExpensesCategories(long idBj,long idGroup,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();
        Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T6.Ammount, T2.Category, T2.SubCat FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount<0 AND T2.Type="+idGroup,null);
        if(c!=null&&c.getCount()>0){
            if (c.moveToFirst()) {
                do {
                    listCat.titles.add(c.getString(4));
					listCat.values.add(getBalanceBudgetCategory(idBj, c.getInt(0), xDate1, xDate2));
                    listCat.ids.add((long) c.getInt(0));
                    listCat.budgets.add(c.getDouble(2));
                } while (c.moveToNext());
            }
        }
        c.close();
        return listCat;
    }

    /**
     * Income counterpart of getListExpensesCategories.
     */
    public ListTotGroups getListIncomeCategories(long idBj,long idGroup,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();

        Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T6.Ammount, T2.Category, T2.SubCat FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount>0 AND T2.Type="+idGroup,null);
        if(c!=null&&c.getCount()>0){
            if (c.moveToFirst()) {
                do {
                    listCat.titles.add(c.getString(4));
					listCat.values.add(getBalanceBudgetCategory(idBj, c.getInt(0), xDate1, xDate2));
                    listCat.ids.add((long)c.getInt(0));
                    listCat.budgets.add(c.getDouble(2));
                } while (c.moveToNext());
            }
        }
        c.close();
        return listCat;
    }
	//*****************FINE MACROGRUPPI

	
	//calcola il bilancio corrente per i macrogruppi e per singolo budget indipendentemente dal segno
	public double getBalanceBudgetGroup(long idBj, long idGr, long xDate1, long xDate2){
		// When the group itself has a nonzero line, the join uses T2.Type, so every subcategory of
		// the group counts; otherwise only subcategories with their own line count. Rows are
		// limited to accounts linked to the budget and to [xDate1, xDate2), and both signs are
		// summed.
		double ris=0.;String st="_id";
		if(fetchAmmountBudget(idBj, idGr)!=0.)st="Type";
		
	    String  rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2."+st+"=T6.CatId" +
	    	" JOIN T1 ON T2._id=T1.Category" +
	    	" JOIN T3 ON T3._id=T1.Account" +
	    	" JOIN T7 ON T3._id=T7.AccountId" +
	    	" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
	
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst())ris=c.getDouble(0);
		c.close();
		return ris;
	}
	//calcola l'andamento corrente per i macrogruppi in uscita
	public double getBalanceBudgetExpensesGroup(long idBj, long idGr, long xDate1, long xDate2){
		// A negative line on the group switches the join to T2.Type, so all the group's
		// subcategories are summed through that line.
		double ris=0.;String st="_id";
		if(fetchAmmountBudget(idBj, idGr)<0.)st="Type";
		
	    String rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2."+st+"=T6.CatId" +
		" JOIN T1 ON T2._id=T1.Category" +
		" JOIN T3 ON T3._id=T1.Account" +
		" JOIN T7 ON T3._id=T7.AccountId" +
		" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount<0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
		
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst())ris=c.getDouble(0);		
		//sottraggo i movimenti delle categorie del gruppo con budget positivo
		if(fetchAmmountBudget(idBj, idGr)<0.){
			
		    // Sums the rows of subcategories that carry their own positive line and takes them off
		    // the group result. Example: subcategory rows of -300 and +80, the +80 one on a
		    // positive line, give -220 first and then -220 - 80 = -300.
		    rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId" +
			" JOIN T1 ON T2._id=T1.Category" +
			" JOIN T3 ON T3._id=T1.Account" +
			" JOIN T7 ON T3._id=T7.AccountId" +
			" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount>0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
			
			c.close();
			c = mDb.rawQuery(rawQuery, null);		
			if (c.moveToFirst()){
				ris-=c.getDouble(0);
			}
		}
		c.close();
		return ris;
	}
	//calcola l'andamento corrente per i macrogruppi in entrata
	public double getBalanceBudgetIncomeGroup(long idBj, long idGr, long xDate1, long xDate2){
		// A positive line on the group switches the join to T2.Type. The second query then takes
		// off rows of subcategories that carry a negative line.
		double ris=0.;String st="_id";
		if(fetchAmmountBudget(idBj, idGr)>0.)st="Type";//se è entrata prende il valore Type
		
	    String  rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2."+st+"=T6.CatId"+
	    " JOIN T1 ON T2._id=T1.Category"+
	    " JOIN T3 ON T3._id=T1.Account"+
	    " JOIN T7 ON T3._id=T7.AccountId"+
	    " WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount>0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
	    
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst())ris=c.getDouble(0);
		//sottraggo i movimenti delle categorie del gruppo con budget negativo
		if(fetchAmmountBudget(idBj, idGr)>0.){
			
		    rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId" +
			" JOIN T1 ON T2._id=T1.Category" +
			" JOIN T3 ON T3._id=T1.Account" +
			" JOIN T7 ON T3._id=T7.AccountId" +
			" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount<0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
			
			c.close();
			c = mDb.rawQuery(rawQuery, null);		
			if (c.moveToFirst()){
				ris-=c.getDouble(0);
			}
		}
		c.close();
		return ris;
	}

	//determina l'ammontare delle categorie del gruppo presenti nel budget
	public double getBalanceBudgetGroupNoAny(long idBj, long idGr, long xDate1, long xDate2){
		// Sums the rows of the group's subcategories that have their own budget line of either
		// sign, leaving aside any line on the group itself.
		double ris=0.;
		String rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId" +
		" JOIN T1 ON T2._id=T1.Category" +
		" JOIN T3 ON T3._id=T1.Account" +
		" JOIN T7 ON T3._id=T7.AccountId" +
		" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
			
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst()){
			ris=c.getDouble(0);
		}
		c.close();
		return ris;
	}
	



    /* TABLE BUDGETS CATEGORIES */

    public double getBalanceBudgetCategory(long xBudgetId, long xCatId, long DateIni, long xDateEnd){
        // Sums both signs for one category id in [DateIni, xDateEnd), only on accounts linked to
        // the budget. Without a T6 line for that category, the inner join yields 0.
        double x = 0;
        Cursor c = mDb.rawQuery("SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId JOIN T1 ON T2._id=T1.Category JOIN T3 ON T3._id=T1.Account JOIN T7 ON T3._id=T7.AccountId WHERE T5._id="+xBudgetId+" AND T7.ButId=T5._id AND T2._id="+xCatId+" AND T1.Date>="+DateIni+" AND T1.Date<"+xDateEnd, null);
        if (c.moveToFirst()) {
            x=c.getDouble(0);
        }
        c.close();
        return x;
    }
    // Removes budget-category rows whose category no longer exists or has Type<=0
    public void checkIntegrityBudgetCategories() {
        // The per-row scan runs only when the count of all lines differs from the count of lines
        // on rows with Type above 0.
        Cursor c = mDb.query("T6", new String[]{"_id", "CatId"}, null, null, null, null, null);
        int totBudgetCategories = c.getCount();
        Cursor d = mDb.rawQuery("SELECT T6.CatId, T2._id FROM T2 JOIN T6 ON T2._id=T6.CatId WHERE T2.Type>0", null);
        int totValidCategories = d.getCount();
        int diff = totValidCategories - totBudgetCategories;
        if (diff != 0){
            List<Long> ids = new ArrayList<Long>();
            if (c.moveToFirst()) {
                do {
                    Cursor e = mDb.query("T2", new String[]{"_id"}, "_id=" + c.getLong(1) + " AND Type>0", null, null, null, null);
                    if (e.getCount() < 1) {
                        ids.add(c.getLong(0));
                    }
                    e.close();
                } while (c.moveToNext());
            }
            for (int i = 0; i < ids.size(); i++)
                mDb.delete("T6", "_id=" +
                        String.valueOf(ids.get(i)), null);
        }
        c.close();
        d.close();
    }
    /**
     * Lines of one budget with their category details, sorted by group and subcategory title.
     * Categories with Visible 2 or more are left out.
     */
    public Cursor fetchBudgetCategories(long xBudget) {
        mCur= mDb.rawQuery("SELECT T6.CatId, T6.Ammount, T2._id, T2.Category, T2.SubCat, T2.Type, T2.Visible FROM T2 JOIN T6 ON T2._id=T6.CatId JOIN T5 ON T5._id=T6.ButId WHERE "+xBudget+"=T5._id AND T2.Visible<2 ORDER BY T2.Category, T2.SubCat", null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
    /**
     * Returns a budget that links this account and has a line for this category, 0 when there is
     * none. When several match, the first one SQLite returns is used.
     */
    public long getBudgetIdByCat(long xAccount, long xCategory) {
        long x = 0;
        Cursor c = mDb.rawQuery("SELECT T5._id FROM T7 JOIN T5 ON T7.ButId=T5._id JOIN T6 ON T5._id=T6.ButId WHERE "+xAccount+"=T7.AccountId AND T6.CatId="+xCategory, null);
        if (c.moveToFirst()) {
            x = c.getLong(0);
        }
        c.close();
        return x;
    }
    /**
     * Same lookup for a line on a group, limited to nonzero amounts.
     */
    public long getBudgetIdByGroup(long xAccount, long xGroup) {
        long x = 0;
        Cursor c = mDb.rawQuery("SELECT T5._id FROM T7 JOIN T5 ON T7.ButId=T5._id JOIN T6 ON T5._id=T6.ButId WHERE "+xAccount+"=T7.AccountId AND T6.CatId="+xGroup+" AND T6.Ammount<>0", null);
        if (c.moveToFirst()) {
            x = c.getLong(0);
        }
        c.close();
        return x;
    }

    /* TABLE PROJECTS*/

    public Cursor fetchAllProjects() {
        mCur = mDb.query("T8", new String[]{"_id", "TitleAccount", "Budget", "Archived", "Extra"}, null, null,
                null, null, null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
    /**
     * Projects with Archived 0.
     */
    public Cursor fetchActiveProjects() {
        mCur = mDb.query("T8", new String[]{"_id", "TitleAccount", "Budget", "Archived", "Extra"}, "Archived=0",
        		null, null, null, null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
    /**
     * xCurrItem is stored in Extra, declared integer, so text stays text unless it reads as a
     * number.
     */
    public long addNewProject(String xTitleAccount, double xBudget, String xCurrItem) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("TitleAccount", xTitleAccount);
        initialValues.put("Budget", xBudget);
        initialValues.put("Archived", 0);
        initialValues.put("Extra", xCurrItem);
        return mDb.insert("T8", null, initialValues);
    }
    public long updateProject(long rowId, String xTitleAccount, double xBudget, int xArchived, String xCurrItem) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("TitleAccount", xTitleAccount);
        initialValues.put("Budget", xBudget);
        initialValues.put("Archived", xArchived);
        initialValues.put("Extra", xCurrItem);
        return mDb.update("T8", initialValues, "_id=" + rowId, null);
    }
    public long archiveProject(long rowId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Archived", 1);
        return mDb.update("T8", initialValues, "_id=" + rowId, null);
    }
    public long unArchiveProject(long rowId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Archived", 0);
        return mDb.update("T8", initialValues, "_id=" + rowId, null);
    }
    // Detaches the project's expenses before deleting the project
    public int deleteProject(long idRow) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ProjectId", 0);
        mDb.update("T1", initialValues, "ProjectId="+idRow, null);
        return mDb.delete("T8", "_id=" + idRow, null);
    }
    /**
     * Loads one project into the PRO_ fields.
     */
    public boolean fetchDataProject(long rowId) {
        Cursor mCur = mDb.query("T8", new String[]{"_id", "TitleAccount", "Budget", "Archived", "Extra"}, "_id=" + rowId, null, null,
                null, null);
        if (mCur.moveToFirst()) {
            PRO_RowId = mCur.getLong(0);
            PRO_Title = mCur.getString(1);
            PRO_Budget = mCur.getDouble(2);
            PRO_Archived = mCur.getInt(3);
            PRO_Extra = mCur.getString(4);
        }
        mCur.close();
        return true;
    }
    public int getNumActiveProjects() {
        Cursor c = mDb.query("T8", new String[]{"_id", "TitleAccount", "Budget", "Archived", "Extra"}, "Archived=0", null, null, null, null);
        int x = c.getCount();
        c.close();
        return x;
    }
    /**
     * Returns the _id at position xRow among unarchived projects in SQLite's row order, 0 when
     * xRow is out of range.
     */
    public long getActiveProjectId(int xRow) {
        long x = 0;
        Cursor c = mDb.query("T8", new String[]{"_id"}, "Archived=0",
                null, null, null, null);
        if (c.moveToPosition(xRow)) {
            x = c.getLong(0);
        }
        c.close();
        return x;
    }
    /**
     * Converted total of a project's rows in xCurrencyReport. Rows on accounts without a rate pair
     * are left out by the inner join on T16.
     */
    public double getBalanceProject(long xProjectId, String xCurrencyReport) {
        double Balance = 0;
        Cursor c = mDb.rawQuery("SELECT  TOTAL(T1.Ammount*T16.ExchangeRate) FROM T1 JOIN T3 ON T3._id = T1.Account JOIN T8 ON T1.ProjectId = T8._id JOIN T16 ON T16.FromTo = T3.Currency || ? WHERE T8._id="+xProjectId, new String[]{String.valueOf(xCurrencyReport)});
        if (c.moveToFirst()) {
            Balance = c.getDouble(0);
        }
        c.close();
        return Balance;
    }
    /**
     * Project rows with the converted amount as ExpAmount. Unlike most fetch methods, this cursor
     * is not moved to its first row.
     */
    public Cursor fetchExpensesByProject(long ProjectId, String xCurrencyReport) {
        mCur = mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, T1.Ammount*T16.ExchangeRate AS ExpAmount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, T2.SubCat, T3.Type, T3.Currency, T3.TotOutPending FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category JOIN T8 ON T8._id = T1.ProjectId JOIN T16 ON T16.FromTo = T3.Currency || ? WHERE T1.ProjectId = "+ProjectId+" ORDER BY T1.Date DESC", new String[]{String.valueOf(xCurrencyReport)});
        return mCur;
    }

    /* TABLE TAGS */

    public Cursor fetchTags(long catId) {
        // Tag definitions of one category.
        mCur = mDb.query("T9", new String[]{ "_id", "CatId", "TitleAccount", "Type", "xValues"}, "CatId="+catId, null,
                null, null, null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
    /**
     * Defines a tag for a category, storing aValue in xValues as given.
     */
    public long addTag(long aIdCat, String aStTitle, int aTipo, String aValue) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("CatId", aIdCat);
        initialValues.put("TitleAccount", aStTitle);
        initialValues.put("Type", aTipo);
        initialValues.put("xValues", aValue);
        return mDb.insert("T9", null, initialValues);
    }
    public void fetchTagFields(long rowId) {
        Cursor mCur = mDb.query("T9", new String[]{ "_id", "CatId", "TitleAccount", "Type", "xValues"}, "_id=" + rowId, null, null,
                null, null);
        if (mCur.moveToFirst()) {
            TAG_RowId = mCur.getLong(0);
            TAG_CatId=mCur.getLong(1);
            TAG_Title=mCur.getString(2);
            TAG_Type = mCur.getInt(3);
            TAG_Values = mCur.getString(4);
        }
        mCur.close();
    }
    public long updateTag(long rowId, long aIdCat, String aStTitle, int aTipo, String aValue) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("CatId", aIdCat);
        initialValues.put("TitleAccount", aStTitle);
        initialValues.put("Type", aTipo);
        initialValues.put("xValues", aValue);
        return mDb.update("T9", initialValues, "_id=" + rowId, null);
    }
    public boolean deleteTag(long rowId) {
        return mDb.delete("T9", "_id=" + rowId, null) > 0;
    }
    // Loads up to the first three tags of the category into the TAG_*1..3 fields
    public int getNumTags(long aIdCat) {
        Cursor mCur = mDb.query("T9", new String[]{ "_id", "TitleAccount", "Type","xValues"}, "CatId="+aIdCat, null,
                null, null, null);
        if (mCur.moveToFirst()) {
            TAG_RowId1=mCur.getLong(0);
            TAG_Title1=mCur.getString(1);
            TAG_Type1=mCur.getInt(2);
            TAG_Value1 = mCur.getString(3);
            if (mCur.moveToNext()) {
                TAG_RowId2=mCur.getLong(0);
                TAG_Title2=mCur.getString(1);
                TAG_Type2=mCur.getInt(2);
                TAG_Value2 = mCur.getString(3);
                if (mCur.moveToNext()) {
                    TAG_RowId3=mCur.getLong(0);
                    TAG_Title3=mCur.getString(1);
                    TAG_Type3=mCur.getInt(2);
                    TAG_Value3 = mCur.getString(3);
                }
            }
        }
        int x = mCur.getCount();
        mCur.close();
        return x;
    }
    /**
     * Loads the link between one expense and one tag, together with the tag definition, into the
     * TEX_ and TAG_ fields and returns true. When no link exists it clears those fields and
     * returns false.
     */
    public boolean fetchTags(long rowIdExp, long rowIdTag) {
        Cursor mCur =mDb.rawQuery("SELECT T10._id,T10.ExpId,T10.TagId,T10.xValue,T9.CatId,T9.TitleAccount,T9.Type,T9.xValues FROM T10 JOIN T9 ON T10.TagId = T9._id WHERE (T9._id="+rowIdTag+" AND T10.ExpId="+rowIdExp+")", null);
        if (mCur.moveToFirst()) {
            TEX_RowId = mCur.getLong(0);
            TEX_ExpId = mCur.getLong(1);
            TEX_TagId = mCur.getLong(2);
            TEX_St_Value = mCur.getString(3);
            TAG_CatId = mCur.getLong(4);
            TAG_Title=mCur.getString(5);
            TAG_Type=mCur.getInt(6);
            TAG_Values=mCur.getString(7);
            mCur.close();
            return true;
        }
        else {
            TEX_RowId = 0;
            TEX_ExpId = 0;
            TEX_TagId = 0;
            TEX_St_Value = null;
            TAG_CatId = 0;
            TAG_Title=null;
            TAG_Type=0;
            TAG_Values=null;
            mCur.close();
            return false;
        }
    }
    /**
     * Value stored for one expense and tag, null when there is none.
     */
    public String fetchTagValue(long rowIdExp, long rowIdTag) {
        String stValue = null;
        Cursor mCur =mDb.rawQuery("SELECT T10._id,T10.xValue FROM T10 JOIN T9 ON T10.TagId = T9._id WHERE (T9._id="+rowIdTag+" AND T10.ExpId="+rowIdExp+")", null);
        if (mCur.moveToFirst()) {
            stValue = mCur.getString(1);
        }
        mCur.close();
        return stValue;
    }
    /**
     * Links an expense to a tag with a value. ExpId may be 0 for an expense not yet saved, which
     * updateExpTagId later replaces.
     */
    public long addExpTag(long aIdExp, long aIdTag, String aValue) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ExpId", aIdExp);
        initialValues.put("TagId", aIdTag);
        initialValues.put("xValue", aValue);
        return mDb.insert("T10", null, initialValues);
    }
    public long updateExpTag(long aIdExpTag, String aValue) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("xValue", aValue);
        return mDb.update("T10", initialValues, "_id=" + aIdExpTag, null);
    }
    // Assigns the given expense id to all expense tags still stored with ExpId=0
    public long updateExpTagId(long idExp) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ExpId", idExp);
        return mDb.update("T10", initialValues, "ExpId=0", null);
    }
    /**
     * Removes every link that still holds ExpId 0.
     */
    public long deleteExpTag0() {
        return mDb.delete("T10","ExpId=0",null);
    }


    /* TABLE TAMPLATES */

    public long addTamplate(String xTitulo, Integer xAccount, Integer xStatus, Integer xCategory, String xNote, double xAmmount, Integer xTemType, long xFecha, String xFavorit, long xProjectId) {
        // Argument names and columns differ: xTitulo goes to TitleAccount, xNote to Comments,
        // xFavorit to Note and xTemType to Type.
        ContentValues initialValues = new ContentValues();
        initialValues.put("TitleAccount", xTitulo);
        initialValues.put("Account", xAccount);
        initialValues.put("Status", xStatus);
        initialValues.put("Category", xCategory);
        initialValues.put("Comments", xNote);
        initialValues.put("Ammount", xAmmount);
        initialValues.put("Type", xTemType);
        initialValues.put("Date", xFecha);
        initialValues.put("Note", xFavorit);
        initialValues.put("ProjectId", xProjectId);
        return mDb.insert("T11", null, initialValues);
    }
    public long updateTamplate(long rowId, String xTitulo, Integer xAccount, Integer xStatus, Integer xCategory, String xNote, double xAmmount, Integer xTemType, long xFecha, String xFavorit, long xProjectId) {
        // Same argument-to-column mapping as addTamplate.
        ContentValues initialValues = new ContentValues();
        initialValues.put("TitleAccount", xTitulo);
        initialValues.put("Account", xAccount);
        initialValues.put("Status", xStatus);
        initialValues.put("Category", xCategory);
        initialValues.put("Comments", xNote);
        initialValues.put("Ammount", xAmmount);
        initialValues.put("Type", xTemType);
        initialValues.put("Date", xFecha);
        initialValues.put("Note", xFavorit);
        initialValues.put("ProjectId", xProjectId);
        return mDb.update("T11", initialValues, "_id=" + rowId, null);
    }
    public boolean deleteTamplate(long rowId) {
        return mDb.delete("T11", "_id=" + rowId, null) > 0;
    }
    public void fetchTamplate(Long rowId) {
        // Loads one template into the TEM_ fields by projection order.
        Cursor mCur = mDb.query("T11", new String[]{"_id", "TitleAccount", "Account", "Ammount", "Category", "Date", "Status", "Comments", "Type", "Note", "ProjectId"}, "_id=" + rowId, null,
                null, null, null);
        if (mCur.moveToFirst()) {
            TEM_RowId = mCur.getLong(0);
            TEM_Title = mCur.getString(1);
            TEM_Account = mCur.getInt(2);
            TEM_Ammount = mCur.getDouble(3);
            TEM_Category = mCur.getInt(4);
            TEM_Date = mCur.getLong(5);
            TEM_Status = mCur.getInt(6);
            TEM_Comments = mCur.getString(7);
            TEM_Type = mCur.getInt(8);
            TEM_Note = mCur.getString(9);
            TEM_ProjectId = mCur.getLong(10);
        }
        mCur.close();
    }
    /**
     * All templates sorted by title. Type is not part of the projection.
     */
    public Cursor fetchAllTemplates() {
        mCur = mDb.rawQuery("SELECT T11._id, T11.TitleAccount, T11.Account, T11.Ammount, T11.Category, T11.Date, T11.Status, T11.Comments, T11.Note, T11.ProjectId FROM T11 ORDER BY T11.TitleAccount ASC", null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }

    /* TABLE TAXES */

    // The expense id is stored in the "Ammount" column of T15
    public long addTaxes(long aIdExp, int aExpType, int xTable, double xPercentage, double xMinimum, double xNeto, long aAccount, long aCategory) {
        // Type, colTable, Account and Category are stored alongside the values. Only the
        // percentage, minimum and net values can be changed later, through updateTaxes.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Ammount", aIdExp);
        initialValues.put("Type", aExpType);
        initialValues.put("colTable", xTable);
        initialValues.put("colPercentage", xPercentage);
        initialValues.put("colMinimum", xMinimum);
        initialValues.put("colNeto", xNeto);
        initialValues.put("Account", aAccount);
        initialValues.put("Category", aCategory);
        long x = mDb.insert("T15", null, initialValues);
        return x;
    }
    /**
     * Updates every T15 row linked to the expense id.
     */
    public long updateTaxes(long IdExp, double xPercentage, double xMinimum, double xNeto) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("colPercentage", xPercentage);
        initialValues.put("colMinimum", xMinimum);
        initialValues.put("colNeto", xNeto);
        long x= mDb.update("T15", initialValues, "Ammount=" + IdExp, null);
        return x;
    }
    public boolean deleteTaxes(long expenseId) {
        // The expense id is matched against Ammount, not the T15 _id.
        return mDb.delete("T15", "Ammount=" + expenseId, null) > 0;
    }
    /**
     * When several rows link to the expense, the first one returned is used.
     */
    public void fetchTaxes(Long expenseId) {
        Cursor mCur = mDb.query("T15", new String[]{"_id", "Ammount", "colPercentage", "colMinimum", "colNeto"}, "Ammount=" + expenseId, null,
                null, null, null);
        if (mCur.moveToFirst()) {
            EXT_RowId = mCur.getLong(0);
            EXT_idExp = mCur.getLong(1);
            EXT_Percentage = mCur.getDouble(2);
            EXT_Minimum = mCur.getDouble(3);
            EXT_Neto = mCur.getDouble(4);
        }
        else {
            EXT_RowId = 0;
            EXT_idExp = 0;
            EXT_Percentage = 0;
            EXT_Minimum = 0;
            EXT_Neto = 0;
        }
        mCur.close();
    }

    /* TABLE CURRENCIES EXCHANGE */

    public double getCurrenciesExchangeRate(String st_FromTo) {
        // st_FromTo is the two codes joined, from then to, for example "EURUSD". 0.0 means no rate
        // is stored.
        double x = 0;
        Cursor mCur = mDb.query("T16", new String[]{"_id", "ExchangeRate"}, "FromTo=?", new String[]{String.valueOf(st_FromTo)}, null, null, null);
        if (mCur.moveToFirst()) {
            x = mCur.getDouble(1);
        }
        mCur.close();
        return x;
    }
    /**
     * Time of the last stored update for a pair, 0 when absent.
     */
    public long getCurrenciesExchangeLastUpdate(String st_FromTo) {
        long x = 0;
        Cursor mCur = mDb.query("T16", new String[]{"_id", "LastUpdate"}, "FromTo=?", new String[]{String.valueOf(st_FromTo)}, null, null, null);
        if (mCur.moveToFirst()) {
        	x = mCur.getLong(1);
        }
        mCur.close();
        return x;
    }
    /**
     * Inserts without checking for an existing pair. updateCurrenciesExchange updates first and
     * inserts only when nothing matched.
     */
    public void addNewCurrenciesExchange(String st_FromTo, double exchangerate, long exchangelastupdate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("FromTo", st_FromTo);
        initialValues.put("ExchangeRate", exchangerate);
        initialValues.put("LastUpdate", exchangelastupdate);
        mDb.insert("T16", null, initialValues);
    }


	    /**
	     * Update first, insert when no row matched, so a pair written only through here keeps a
	     * single row.
	     */
	    public void updateCurrenciesExchange(String stFromTo,double exchangeRate, long exchangeLastUpdate)
	    {        
	        ContentValues initialValues = new ContentValues();
	        initialValues.put("FromTo", stFromTo);
	        initialValues.put("ExchangeRate", exchangeRate);
	        initialValues.put("LastUpdate", exchangeLastUpdate);
	        int x = mDb.update("T16", initialValues, "FromTo=?", new String[] {stFromTo});
	        if (x==0) mDb.insert("T16", null, initialValues);
	    }

	/**
	 * Opens the file "data" at version 18. SQLiteOpenHelper calls onCreate for a new file,
	 * onUpgrade when the stored version is lower, and onOpen on every open.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "data", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the full current schema in one go, so no onUpgrade step runs on a new file.
            // Any table added here also needs an onUpgrade step for existing files.
            db.execSQL("create table T1 (_id integer primary key autoincrement, "
                    + "Account Integer, Category Integer, Ammount real, Type integer, "
                    + "Note String, Comments String, Date integer, Status integer, "
                    + "ProjectId integer, ShowNotes integer, ShowComments integer, StampDate integer);");
            db.execSQL("create table T2 (_id integer primary key autoincrement, "
                    + "Category String, SubCat String, Type integer, Visible integer, "
                    + "ColorCat integer, IconCat integer, OrderCat integer, StampDate integer);");
            db.execSQL("create table T3 (_id integer primary key autoincrement, "
                    + "Type Integer, Bank String, CardNum String, ClosingDate Integer, TitleAccount String, "
                    + "SubTitle String, idSub Integer, HaveSub Integer, Visible Integer, "
                    + "MaxCredit real, TotOutPending real, TotOutCleared real, TotInPending real, "
                    + "TotInCleared real, Currency String, StampDate integer);");
            db.execSQL("create table T4 (_id integer primary key autoincrement, "
                    + "Account Integer, Category Integer, Ammount real, Type integer, "
                    + "Note String, Comments String, Date integer, Status integer, "
                    + "TypeFreq integer, Auto integer, Frequency integer, AlarmOn integer, "
                    + "AlarmWhen integer, AlarmId integer, Account2 integer);");
            db.execSQL("CREATE TABLE T5 "
                    + "(_id integer primary key autoincrement, TitleAccount String, "
                    + "Date integer, Frequency integer);");
            db.execSQL("CREATE TABLE T6 "
                    + "(_id integer primary key autoincrement, Ammount integer, "
                    + "CatId integer, ButId integer);");
            db.execSQL("CREATE INDEX IndexT6 ON T6 (CatId, ButId);");
            db.execSQL("CREATE TABLE T7 "
                    + "(_id integer primary key autoincrement, ButId integer, "
                    + "AccountId integer, Type integer);");
            db.execSQL("CREATE INDEX IndexT7 ON T7 (ButId, AccountId);");
            db.execSQL("CREATE TABLE T8 "
                    + "(_id integer primary key autoincrement, TitleAccount String, "
                    + "Budget Integer, Archived integer, Extra integer);");
            db.execSQL("CREATE INDEX IndexT8 ON T8 (Archived);");
            db.execSQL("CREATE TABLE T9 (_id integer primary key autoincrement, "
                    + "CatId integer, TitleAccount string, Type integer, xValues none);");
            db.execSQL("CREATE INDEX IndexT9 ON T9 (CatId);");
            db.execSQL("CREATE TABLE T10 (_id integer primary key autoincrement, "
            		+ "ExpId integer, TagId integer, xValue none);");
            db.execSQL("CREATE INDEX IndexT10 ON T10 (ExpId, TagId);");
            db.execSQL("create table T11 (_id integer primary key autoincrement, "
                    + "TitleAccount String, "
                    + "Account Integer, Category Integer, Ammount real, Type integer, "
                    + "Note String, Comments String, Date integer, Status integer, "
                    + "ProjectId integer );");
            db.execSQL("create table T12 (_id integer primary key autoincrement, "
                    + "StampDate Integer, LastChange Integer, "
                    + "Type Integer);");
            db.execSQL("create table T13 (_id integer primary key autoincrement, "
                    + "StampDate Integer, LastChange Integer, "
                    + "Type Integer);");
            db.execSQL("create table T14 (_id integer primary key autoincrement, "
                    + "StampDate Integer, LastChange Integer, "
                    + "Type Integer);");
            db.execSQL("CREATE INDEX IndexT12 ON T12 (StampDate, LastChange, Type);");
            db.execSQL("CREATE INDEX IndexT13 ON T13 (StampDate, LastChange, Type);");
            db.execSQL("CREATE INDEX IndexT14 ON T14 (StampDate, LastChange, Type);");
            db.execSQL("CREATE INDEX IndexT1Date ON T1 (Date);");
            db.execSQL("CREATE INDEX IndexT1Account ON T1 (Account, Date);");
            db.execSQL("CREATE INDEX IndexT1Category ON T1 (Category, Date);");
            db.execSQL("CREATE INDEX IndexT1Stamp ON T1 (StampDate);");
            db.execSQL("CREATE INDEX IndexT2Category ON T2 (Category, SubCat);");
            db.execSQL("CREATE INDEX IndexT2Stamp ON T2 (StampDate);");
            db.execSQL("CREATE INDEX IndexT2Visible ON T2 (Visible, OrderCat);");
            db.execSQL("CREATE INDEX IndexT2Order ON T2 (OrderCat);");
            db.execSQL("CREATE INDEX IndexT3Visible ON T3 (Visible);");
            db.execSQL("CREATE INDEX IndexT3Stamp ON T3 (StampDate);");
            db.execSQL("CREATE INDEX IndexT3Order ON T3 (Visible, TotInCleared);");
            db.execSQL("CREATE INDEX IndexT4Date ON T4 (Date, Status);");
            db.execSQL("CREATE INDEX IndexT4Status ON T4 (Status, Date);");
            db.execSQL("create table T15 (_id integer primary key autoincrement, "
                    + "Ammount Integer, Type Integer, colTable Integer, colPercentage Integer, "
                    + "colMinimum Integer, colNeto Integer, Account Integer, Category Integer);");
            db.execSQL("CREATE INDEX IndexT15 ON T15 (Ammount);");
            db.execSQL("create table T16 (_id integer primary key autoincrement, "
                    + "FromTo String, LastUpdate Integer, ExchangeRate Integer);");
            db.execSQL("CREATE INDEX IndexT16 ON T16 (FromTo);");
            db.execSQL("CREATE INDEX IF NOT EXISTS IndexT1Project ON T1 (ProjectId);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block below runs when oldVersion is under its threshold, so an upgrade from 12
            // runs the blocks for 13 through 18 in order. Only the first block tests one exact
            // version, 6. dbChange collects a short note of what ran.
            Log.w("DataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            dbChange = "Updating from version " + oldVersion + " to " + newVersion;
            if(oldVersion == 6) {
            	// The default currency comes from the device locale, so existing accounts get that
            	// code.
            	String stCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            	db.execSQL("ALTER TABLE T3 ADD COLUMN Currency String DEFAULT " + stCurrency);
            	dbChange = "db Updated";
            }
            // There was no T4 before version 8, so it is created with the current columns,
            // Account2 included.
            if (oldVersion < 8) {
                db.execSQL("create table T4 (_id integer primary key autoincrement, "
                        + "Account Integer, Category Integer, Ammount real, Type integer, "
                        + "Note String, Comments String, Date integer, Status integer, "
                        + "TypeFreq integer, Auto integer, Frequency integer, AlarmOn integer, "
                        + "AlarmWhen integer, AlarmId integer, Account2 integer);");                                
                dbChange += "\nT4, I4 Created";
            }
            if (oldVersion < 9) {
                db.execSQL("CREATE TABLE T5 "
                        + "(_id integer primary key autoincrement, TitleAccount String, "
                        + "Date integer, Frequency integer);");
                db.execSQL("CREATE TABLE T6 "
                        + "(_id integer primary key autoincrement, Ammount integer, "
                        + "CatId integer, ButId integer);");
                db.execSQL("CREATE INDEX IndexT6 ON T6 (CatId, ButId);");
                db.execSQL("CREATE TABLE T7 "
                        + "(_id integer primary key autoincrement, ButId integer, "
                        + "AccountId integer, Type integer);");
                db.execSQL("CREATE INDEX IndexT7 ON T7 (ButId, AccountId);");
                dbChange += "\nT5, T6, T7, I6, I7 Created";
            }
            if (oldVersion < 10) {
                // Existing transactions get ProjectId 0, meaning no project.
                db.execSQL("ALTER TABLE T1 ADD COLUMN ProjectId Integer DEFAULT 0");
                db.execSQL("CREATE TABLE T8 "
                        + "(_id integer primary key autoincrement, TitleAccount String, "
                        + "Budget Integer, Archived integer, Extra integer);");
                db.execSQL("CREATE INDEX IndexT8 ON T8 (Archived);");
            }
            if (oldVersion < 11) {
                // The tag tables are dropped and rebuilt, so tag data from before version 11 is
                // lost.
                db.execSQL("DROP TABLE IF EXISTS T9");
                db.execSQL("DROP TABLE IF EXISTS T10");
                db.execSQL("DROP INDEX IF EXISTS IndexT9");
                db.execSQL("DROP INDEX IF EXISTS IndexT10");
                db.execSQL("CREATE TABLE T9 (_id integer primary key autoincrement, "
                        + "CatId integer, TitleAccount string, Type integer, xValues none);");
                db.execSQL("CREATE INDEX IndexT9 ON T9 (CatId);");
                db.execSQL("CREATE TABLE T10 (_id integer primary key autoincrement, "
                		+ "ExpId integer, TagId integer, xValue none);");
                db.execSQL("CREATE INDEX IndexT10 ON T10 (ExpId, TagId);");
            }
            if (oldVersion < 12) {
                // The new columns default to 0, which checkColorCategories and checkCategoryOrder
                // later detect.
                db.execSQL("ALTER TABLE T2 ADD COLUMN ColorCat Integer DEFAULT 0");
                db.execSQL("ALTER TABLE T2 ADD COLUMN IconCat Integer DEFAULT 0");
                db.execSQL("ALTER TABLE T2 ADD COLUMN OrderCat Integer DEFAULT 0");
            }
            if (oldVersion < 13) {
                db.execSQL("DROP INDEX IF EXISTS IndexT2");
                db.execSQL("DROP INDEX IF EXISTS IndexT3");
                db.execSQL("create table T11 (_id integer primary key autoincrement, "
                        + "TitleAccount String, "
                        + "Account Integer, Category Integer, Ammount real, Type integer, "
                        + "Note String, Comments String, Date integer, Status integer, "
                        + "ProjectId integer );");
            }
            if (oldVersion < 14) {
                // Notes and comments start shown (1) on existing rows.
                db.execSQL("ALTER TABLE T1 ADD COLUMN ShowNotes Integer DEFAULT 1");
                db.execSQL("ALTER TABLE T1 ADD COLUMN ShowComments Integer DEFAULT 1");
            }
            if (oldVersion < 15) {
                db.execSQL("create table T12 (_id integer primary key autoincrement, "
                        + "StampDate Integer, LastChange Integer, "
                        + "Type Integer);");
                db.execSQL("create table T13 (_id integer primary key autoincrement, "
                        + "StampDate Integer, LastChange Integer, "
                        + "Type Integer);");
                db.execSQL("create table T14 (_id integer primary key autoincrement, "
                        + "StampDate Integer, LastChange Integer, "
                        + "Type Integer);");
                db.execSQL("CREATE INDEX IndexT12 ON T12 (StampDate, LastChange, Type);");
                db.execSQL("CREATE INDEX IndexT13 ON T13 (StampDate, LastChange, Type);");
                db.execSQL("CREATE INDEX IndexT14 ON T14 (StampDate, LastChange, Type);");
                // The stamp columns start at 0 and are filled in below.
                db.execSQL("ALTER TABLE T1 ADD COLUMN StampDate Integer DEFAULT 0");
                db.execSQL("ALTER TABLE T3 ADD COLUMN StampDate Integer DEFAULT 0");
                db.execSQL("ALTER TABLE T2 ADD COLUMN StampDate Integer DEFAULT 0");
                db.execSQL("DROP INDEX IF EXISTS IndexT1");
                db.execSQL("DROP INDEX IF EXISTS IndexT2");
                db.execSQL("DROP INDEX IF EXISTS IndexT3");
                Calendar c = Calendar.getInstance();
                long d = c.getTimeInMillis();
                // Each row gets the upgrade time plus its _id, so stamps within a table are
                // distinct: with d = 1000, rows 1 and 2 get 1001 and 1002.
                db.execSQL("UPDATE T1 SET StampDate=(" + d + "+_id)");
                db.execSQL("UPDATE T3 SET StampDate=(" + d + "+_id)");
                db.execSQL("UPDATE T2 SET StampDate=(" + d + "+_id)");
            }
            if (oldVersion < 16) {
                db.execSQL("DROP INDEX IF EXISTS IndexT1");
                db.execSQL("DROP INDEX IF EXISTS IndexT2");
                db.execSQL("DROP INDEX IF EXISTS IndexT3");
                db.execSQL("DROP INDEX IF EXISTS IndexT4");
                // From version 8 on, T4 exists without Account2. Below 8, the earlier block
                // already created T4 with the column.
                if (oldVersion >= 8) db.execSQL("ALTER TABLE T4 ADD COLUMN Account2 Integer DEFAULT 0");
                db.execSQL("create table T15 (_id integer primary key autoincrement, "
                        + "Ammount Integer, Type Integer, colTable Integer, colPercentage Integer, "
                        + "colMinimum Integer, colNeto Integer, Account Integer, Category Integer);");
                db.execSQL("CREATE INDEX IndexT15 ON T15 (Ammount);");
                db.execSQL("CREATE INDEX IndexT1Date ON T1 (Date);");
                db.execSQL("CREATE INDEX IndexT1Account ON T1 (Account, Date);");
                db.execSQL("CREATE INDEX IndexT1Category ON T1 (Category, Date);");
                db.execSQL("CREATE INDEX IndexT1Stamp ON T1 (StampDate);");
                db.execSQL("CREATE INDEX IndexT2Category ON T2 (Category, SubCat);");
                db.execSQL("CREATE INDEX IndexT2Stamp ON T2 (StampDate);");
                db.execSQL("CREATE INDEX IndexT2Visible ON T2 (Visible, OrderCat);");
                db.execSQL("CREATE INDEX IndexT2Order ON T2 (OrderCat);");
                db.execSQL("CREATE INDEX IndexT3Visible ON T3 (Visible);");
                db.execSQL("CREATE INDEX IndexT3Stamp ON T3 (StampDate);");
                db.execSQL("CREATE INDEX IndexT3Order ON T3 (Visible, TotInCleared);");
                db.execSQL("CREATE INDEX IndexT4Date ON T4 (Date, Status);");
                db.execSQL("CREATE INDEX IndexT4Status ON T4 (Status, Date);");
                // ANALYZE refreshes SQLite's statistics for the rebuilt indexes.
                db.execSQL("ANALYZE");
            }    
            if (oldVersion < 17) {
                db.execSQL("create table T16 (_id integer primary key autoincrement, "
                        + "FromTo String, LastUpdate Integer, ExchangeRate Integer);");
                db.execSQL("CREATE INDEX IndexT16 ON T16 (FromTo);");
            }
            if (oldVersion < 18) {
                // IF NOT EXISTS means nothing changes when the index is already there.
                db.execSQL("CREATE INDEX IF NOT EXISTS IndexT1Project ON T1 (ProjectId);");
            }
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            // The triggers are created on every open with IF NOT EXISTS, so a trigger dropped
            // elsewhere is restored the next time the helper opens.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_sync_exp UPDATE OF Ammount, Category, Status ON T1 BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000+123, Type=2  WHERE T12.StampDate=old.StampDate; END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_sync_cat UPDATE OF Category, SubCat ON T2 BEGIN UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T14.StampDate=old.StampDate; END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_sync_acc UPDATE OF TitleAccount, SubTitle ON T3 BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T13.StampDate=old.StampDate; END;");
            // Deleting a T1 row marks its log row Type 3 instead of removing it, so the stamp
            // stays known to the next merge.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_sync_exp DELETE ON T1 BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000, Type=3  WHERE T12.StampDate=old.StampDate; END;");        
            // Deleting a category sets transactions and bills that used it to 0, removes its
            // budget lines and tags, and marks its T14 row deleted.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_sync_cat DELETE ON T2 BEGIN "
                    + "UPDATE T1 SET Category=0 WHERE T1.Category=old._id; "
                    + "UPDATE T4 SET Category=0 WHERE T4.Category=old._id; "
                    + "DELETE FROM T6 WHERE T6.CatId=old._id; "                    
                    + "DELETE FROM T9 WHERE T9.CatId=old._id; "
                    + "UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=3  WHERE T14.StampDate=old.StampDate; END;");
            // Deleting an account marks its log row deleted and removes its budget links and
            // bills; its transactions stay.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_sync_acc DELETE ON T3 BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=3  WHERE T13.StampDate=old.StampDate;" +
                    "DELETE FROM T7 WHERE T7.AccountId=old._id; " +
                    "DELETE FROM T4 WHERE T4.Account=old._id;  END;");
            // insert_cat is only needed during syncCat, and it is removed on every open.
            db.execSQL("DROP TRIGGER IF EXISTS insert_cat");
        }        

	}
	/**
	 * Non-static inner class: its queries run on the outer adapter's mDb, while conversion goes
	 * through a CurrencyConverter built on the adapter passed in. Results collect in the parallel
	 * lists, one entry per currency, and each call appends to them without clearing.
	 */
	public class RatesResults {
	    public String to; //convert all to this currency
	    public List<Double> listRates = new ArrayList<Double>();
	    public List<String> listFromCurrencies = new ArrayList<String>();
	    public List<Integer> listRatesAccuracy = new ArrayList<Integer>();
	    public List<Double> listAmounts = new ArrayList<Double>();
	    
	    public int ratesAccuracy = 1; //highest rateAccuracy seen over all currencies

	    public void RatesResutls () {
	    	
	    }
	    
   	    /**
   	     * Sums each currency's total on accounts with TotOutCleared 1, applying the cleared rule
   	     * when onlyCleared is true. One CurrencyConverter, switched to each row's source currency,
   	     * converts each total, and amount, rate, code and accuracy are recorded per currency.
   	     */
   	    public double getBalanceAllVisibleAccounts(boolean onlyCleared, String to, DataDbAdapter mDbHelper) {
	    	this.to = to;

	    	double x = 0;
            String st = "";
            if (onlyCleared) st = " AND (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
	        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount), T3.Currency FROM T3 JOIN T1 ON T3._id = T1.Account" 
	                                        + " WHERE T3.TotOutCleared=1 " + st                                         
	                                        + " GROUP BY T3.Currency", null);

	        CurrencyConverter cc = new CurrencyConverter("", to, mDbHelper);
	        String stFromCurrency;
	        if (cursor.moveToFirst()) {
	           do {
	        	   //sum all funds converted from each currency to the target currency
	               stFromCurrency = cursor.getString(1);
	               cc.setNewFromCurrency(stFromCurrency);
	               x += cc.getTotalNewCurrence(cursor.getDouble(0));
	               if (cc.rateAccuracy > ratesAccuracy) ratesAccuracy = cc.rateAccuracy;
	               listAmounts.add(cursor.getDouble(0));
	               listRates.add(cc.exchangeRate);
	               listFromCurrencies.add(stFromCurrency);
                   listRatesAccuracy.add(cc.rateAccuracy);
	           } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return x;
	    }

	    /**
	     * Per-currency version of the visible balance up to and including date. Unlike
	     * getBalanceBothFiltersMultipleCurrencies, it keeps currencies that have no T16 row and
	     * leaves their conversion to CurrencyConverter.
	     */
	    public double getBalanceBothFiltersMultipleCurrenciesSlow(long date, String to, DataDbAdapter mDbHelper) {	    	
	    	
	    	double x = 0;
	        Cursor cursor = mDb.rawQuery("SELECT TOTAL (T1.Ammount), T3.Currency FROM T3" 
	                                        + " JOIN T1 ON T3._id = T1.Account" 
	                                        + " LEFT JOIN T2 ON T2._id = T1.Category" 
	                                        + " WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0)"
	                                    	+ " AND T1.Date <= " + date                                                         
	                                        + " GROUP BY T3.Currency", null);

	        CurrencyConverter cc = new CurrencyConverter("", to, mDbHelper);     
	        String stFromCurrency;
	        if (cursor.moveToFirst()) {
	           do {
	        	   //sum all funds converted from each currency to the target currency
	               stFromCurrency = cursor.getString(1);
	               cc.setNewFromCurrency(stFromCurrency);
	               x += cc.getTotalNewCurrence(cursor.getDouble(0));
	               if (cc.rateAccuracy > ratesAccuracy) ratesAccuracy = cc.rateAccuracy;
	               listAmounts.add(cursor.getDouble(0));
	               listRates.add(cc.exchangeRate);
	               listFromCurrencies.add(stFromCurrency);
                   listRatesAccuracy.add(cc.rateAccuracy);
	           } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return x;
	    }
	}

}
