package com.welsalor.cug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.Calendar;

/**
 * Wraps the SQLite database named by DATABASE_NAME. It keeps the column-name constants and the
 * creation SQL, and arms or cancels the backup alarm around each open and close. The public field
 * groups share their prefixes with the DB_ table constants.
 */
public class DataDbAdapter {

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
    long PER_AlarmOn;
    public long PER_AlarmWhen;
    public int PER_AlarmId;
    public int PER_Account2; 
	/**
	 * This value is the T3 column name TotInPending. Reads and writes depend on the string, not
	 * the constant name, so it must match the T3 creation SQL.
	 */
	public static final String KEY_Edited = "TotInPending"; 
	public static final String KEY_Subcat = "SubCat";
	public static final String KEY_SubTitle = "SubTitle";
	public static final String KEY_CatId = "CatId";
	/**
	 * Column ButId, shared by T6 and T7. Both of their indexes include it.
	 */
	public static final String KEY_BudgetId = "ButId";
	public static final String KEY_AccountId = "AccountId";
	/**
	 * Maps to the T3 column TotOutPending.
	 */
	public static final String KEY_IconAcc = "TotOutPending";
	/**
	 * Maps to the T3 column HaveSub.
	 */
	public static final String KEY_APR = "HaveSub";
	public static final String KEY_idSub = "idSub";
	public static final String KEY_ShowComments = "ShowComments";
	public static final String KEY_ShowNotes = "ShowNotes";

	public static final String KEY_InitBalance = "InitBalance";
	/**
	 * Maps to the T3 column TotOutCleared.
	 */
	public static final String KEY_TotalBalance = "TotOutCleared";
	/**
	 * Maps to the T3 column TotInCleared. IndexT3Order covers (Visible, TotInCleared), so lists of
	 * visible accounts ordered by this key can use that index.
	 */
	public static final String KEY_listOrder = "TotInCleared";

	public String CUR_FromTo;
	public double CUR_ExchangeRate;
	public long CUR_LastUpdate;
	public static final String KEY_FromTo = "FromTo";
	public static final String KEY_ExchangeRate = "ExchangeRate";
	public static final String KEY_LastUpdate = "LastUpdate";

	public long EXT_RowId;
	public long EXT_idExp;
	public double EXT_Minimum;
	public double EXT_Neto;
	public double EXT_Percentage;
	/**
	 * Maps to the column Ammount, which in T15 is indexed by IndexT15.
	 */
	public static final String KEY_idExp = "Ammount";
	public static final String KEY_AlarmOn = "AlarmOn";
	public static final String KEY_AlarmWhen = "AlarmWhen";
	public static final String KEY_AlarmId = "AlarmId";
	public static final String KEY_Minimum = "colMinimum";
	public static final String KEY_Neto = "colNeto";
	public static final String KEY_Table = "colTable";
	public static final String KEY_Percentage = "colPercentage";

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
	public String CAT_Category;
	public String CAT_Subcat; 
	public int CAT_Type; 
	public int CAT_Visible; 
	public int CAT_ColorCat; 
	public int CAT_IconCat;
	public double CAT_OrderCat;
	public long CAT_RowId; 			// id on the categories table

	public long[] billsId;
	public long[] billsAlarmsDate;

	String stGroup = "";
	String stCategory = "";
	Boolean categoryNotExist = false;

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

    public static String dbChange = "";

	private DatabaseHelper mDbHelper;
	/**
	 * Null until open runs. Every query method needs open first.
	 */
	private SQLiteDatabase mDb;
	private Cursor mCur;

	private final Context mCtx;
	public static final String KEY_ROWID = "_id";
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
	static private final String DATABASE_CREATE_TABLE2 = "create table T2 (_id integer primary key autoincrement, Category String, SubCat String, Type integer, Visible integer, ColorCat integer, IconCat integer, OrderCat integer, StampDate integer);";
	/**
	 * Columns declared String get NUMERIC affinity in SQLite, so text that reads as a number, such
	 * as a card number, is stored as a number.
	 */
	static private final String DATABASE_CREATE_TABLE3 = "create table T3 (_id integer primary key autoincrement, Type Integer, Bank String, CardNum String, ClosingDate Integer, TitleAccount String, SubTitle String, idSub Integer, HaveSub Integer, Visible Integer, MaxCredit real, TotOutPending real, TotOutCleared real, TotInPending real, TotInCleared real, Currency String, StampDate integer);";
	static private final String DATABASE_CREATE_TABLE4 = "create table T4 (_id integer primary key autoincrement, Account Integer, Category Integer, Ammount real, Type integer, Note String, Comments String, Date integer, Status integer, TypeFreq integer, Auto integer, Frequency integer, AlarmOn integer, AlarmWhen integer, AlarmId integer, Account2 integer);";
	static private final String DATABASE_CREATE_TABLE5 = "CREATE TABLE T5 (_id integer primary key autoincrement, TitleAccount String, Date integer, Frequency integer);";
	static private final String DATABASE_CREATE_TABLE6 = "CREATE TABLE T6 (_id integer primary key autoincrement, Ammount integer, CatId integer, ButId integer);";
	static private final String DATABASE_CREATE_TABLE7 = "CREATE TABLE T7 (_id integer primary key autoincrement, ButId integer, AccountId integer, Type integer);";
	static private final String DATABASE_CREATE_TABLE8 = "CREATE TABLE T8 (_id integer primary key autoincrement, TitleAccount String, Budget Integer, Archived integer, Extra integer);";
	/**
	 * The declared type none also gives NUMERIC affinity. Text like "12" is stored as integer 12,
	 * while other text stays text.
	 */
	static private final String DATABASE_CREATE_TABLE9 = "CREATE TABLE T9 (_id integer primary key autoincrement, CatId integer, TitleAccount string, Type integer, xValues none);";
	static private final String DATABASE_CREATE_TABLE10 = "CREATE TABLE T10 (_id integer primary key autoincrement, ExpId integer, TagId integer, xValue none);";
	static private final String DATABASE_CREATE_TABLE11 = "create table T11 (_id integer primary key autoincrement, TitleAccount String, Account Integer, Category Integer, Ammount real, Type integer, Note String, Comments String, Date integer, Status integer, ProjectId integer );";
	static private final String DATABASE_CREATE_TABLE12 = "create table T12 (_id integer primary key autoincrement, StampDate Integer, LastChange Integer, Type Integer);";
	static private final String DATABASE_CREATE_TABLE13 = "create table T13 (_id integer primary key autoincrement, StampDate Integer, LastChange Integer, Type Integer);";
	static private final String DATABASE_CREATE_TABLE14 = "create table T14 (_id integer primary key autoincrement, StampDate Integer, LastChange Integer, Type Integer);";
	static private final String DATABASE_CREATE_TABLE15 = "create table T15 (_id integer primary key autoincrement, Ammount Integer, Type Integer, colTable Integer, colPercentage Integer, colMinimum Integer, colNeto Integer, Account Integer, Category Integer);";
	/**
	 * INTEGER affinity still keeps a fractional exchange rate such as 1.25 as REAL.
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
	 * IF NOT EXISTS lets this run on databases that already have the index. The other CREATE INDEX
	 * statements throw if the index exists.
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
	 * Fires only when Ammount, Category or Status change, so edits to other T1 columns leave T12
	 * untouched. LastChange is in milliseconds with whole-second precision: at 1700000000 s it
	 * becomes 1700000000123. The row is matched by old.StampDate, so it updates nothing unless
	 * addSyncEntries has already created the T12 row.
	 */
	static private final String TRIGGER_CREATE_UPDATE_EXPENSES = "CREATE TRIGGER IF NOT EXISTS update_sync_exp UPDATE OF Ammount, Category, Status ON T1 BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000+123, Type=2  WHERE T12.StampDate=old.StampDate; END;";
    static private final String TRIGGER_DROP_UPDATE_EXPENSES = "DROP TRIGGER IF EXISTS update_sync_exp";

    /**
     * Same pattern as the T1 trigger, but without the added constant: at 1700000000 s, LastChange
     * is 1700000000000.
     */
    static private final String TRIGGER_CREATE_UPDATE_ACCOUNTS = "CREATE TRIGGER IF NOT EXISTS update_sync_acc UPDATE OF TitleAccount, SubTitle ON T3 BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T13.StampDate=old.StampDate; END;";
    static private final String TRIGGER_DROP_UPDATE_ACCOUNTS = "DROP TRIGGER IF EXISTS update_sync_acc";

    static private final String TRIGGER_CREATE_UPDATE_CATEGORIES = "CREATE TRIGGER IF NOT EXISTS update_sync_cat UPDATE OF Category, SubCat ON T2 BEGIN UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T14.StampDate=old.StampDate; END;";
    static private final String TRIGGER_DROP_UPDATE_CATEGORIES = "DROP TRIGGER IF EXISTS update_sync_cat";



	public static final String DATABASE_NAME = "data";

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
	 * Passed to the helper. Raising it triggers the helper's upgrade path on existing databases.
	 */
	private static final int DATABASE_VERSION = 18;
	private static int versionAttachedDB = 0;

	private static final String TAG = "DataDbAdapter";

	public int dbVersion;
	

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DataDbAdapter(Context ctx) {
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
		
	    Intent myIntent = new Intent(mCtx, Backup.class);
	    // The alarm is identified by this request code together with the Backup intent. open,
	    // close and closeAll must build the identical PendingIntent, or cancel and set would act
	    // on different alarms.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 19267, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
	    // Cancelling on open and re-arming on close means each close pushes the backup 10 minutes
	    // further out. Backup only runs if no open follows within 10 minutes of the last close.
	    alarmManager.cancel(pendingIntent);
	    
	    
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		
		// Read after getWritableDatabase, so any create or upgrade done by the helper is already
		// reflected here.
		dbVersion = mDb.getVersion();
		
		return this;
	}

	public void close() {
		mDbHelper.close();
	    Calendar calnow = Calendar.getInstance();
	    calnow.add(Calendar.MINUTE, 10);
	    Intent myIntent = new Intent(mCtx, Backup.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 19267, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
	    // set with an equal PendingIntent replaces any earlier alarm rather than adding a second
	    // one.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, calnow.getTimeInMillis(), pendingIntent);	    
	}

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
	 * Since open cancelled the alarm, closing this way leaves no backup scheduled from this class.
	 */
	public void closeWithoutAlarm() {
		mDbHelper.close();
	}

	/**
	 * Dropping a table already drops its indexes, so IF EXISTS keeps the two DROP INDEX calls
	 * harmless. T9 and T10 are not recreated here.
	 */
	public void deleteTables() {
		mDb.execSQL("DROP TABLE IF EXISTS T9");
		mDb.execSQL("DROP TABLE IF EXISTS T10");
		mDb.execSQL("DROP INDEX IF EXISTS IndexT9");
		mDb.execSQL("DROP INDEX IF EXISTS IndexT10");
	}
	/**
	 * No IF NOT EXISTS, so this throws SQLException if T5, T6 or IndexT6 already exist.
	 */
	public void createTables() {
		mDb.execSQL(DATABASE_CREATE_TABLE5);
		mDb.execSQL(DATABASE_CREATE_TABLE6);
		mDb.execSQL(DATABASE_CREATE_INDEX6);
		
	}


	/**
	 * Returns the SQLite library version, or null if the query yields no row. It then backfills
	 * one sync row per stamp missing from T12, T13 and T14.
	 */
	public String addSyncEntries() {
        String stResult = null;
        Cursor cursorSelect;
        cursorSelect = mDb.rawQuery("SELECT sqlite_version() as sqlite_varsion",null);
        if (cursorSelect.moveToFirst()) {
            stResult = cursorSelect.getString(0);
        }
        cursorSelect.close();

        // LastChange starts equal to StampDate, and Type is 0; the update triggers set Type to 2.
        // Rerunning inserts nothing for stamps already present. Two T1 rows with the same
        // StampDate produce two T12 rows on the first run. A NULL StampDate never matches the
        // join, so such rows are inserted again on every call.
        mDb.execSQL("INSERT INTO T12 (StampDate, LastChange, Type) SELECT T1.StampDate, T1.StampDate, 0  FROM T1 LEFT JOIN T12 ON T1.StampDate=T12.StampDate WHERE T12.StampDate IS NULL");
        // Same backfill for accounts: T3 into T13.
        mDb.execSQL("INSERT INTO T13 (StampDate, LastChange, Type) SELECT T3.StampDate, T3.StampDate, 0  FROM T3 LEFT JOIN T13 ON T3.StampDate=T13.StampDate WHERE T13.StampDate IS NULL");
        // Same backfill for categories: T2 into T14.
        mDb.execSQL("INSERT INTO T14 (StampDate, LastChange, Type) SELECT T2.StampDate, T2.StampDate, 0  FROM T2 LEFT JOIN T14 ON T2.StampDate=T14.StampDate WHERE T14.StampDate IS NULL");

        return stResult;
	}
	
}
