package com.welsalor.cug;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class DataDbAdapter {

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	public static String dbChange = "";

	    /**
	     * Upsert keyed on FromTo: every row with that key is updated, and a new row is inserted
	     * only when none matched. IndexT16 is not unique, so nothing at the schema level stops a
	     * second row for the same key. Requires mDb to be open.
	     */
	    public void updateCurrenciesExchange(String stFromTo,double exchangeRate, long exchangeLastUpdate)
	    {        
	        ContentValues initialValues = new ContentValues();
	        initialValues.put("FromTo", stFromTo);
	        initialValues.put("ExchangeRate", exchangeRate);
	        initialValues.put("LastUpdate", exchangeLastUpdate);
	        // T16.ExchangeRate has INTEGER affinity, but SQLite keeps a fractional double as REAL.
	        // A rate of 1.25 survives, while 2.0 is stored as 2.
	        int x = mDb.update("T16", initialValues, "FromTo=?", new String[] {stFromTo});
	        if (x==0) mDb.insert("T16", null, initialValues);
	    }

	/**
	 * Database file "data" at schema version 18. onCreate must build the same schema that
	 * onUpgrade reaches from any older version. A schema change needs a version bump plus matching
	 * steps in both methods.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "data", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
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
            // IF NOT EXISTS lets this statement match the version-18 upgrade step word for word.
            db.execSQL("CREATE INDEX IF NOT EXISTS IndexT1Project ON T1 (ProjectId);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // dbChange is static and written only here, so it holds the text of the last upgrade
            // run in this process. It stays empty after a fresh create.
            dbChange = "Updating from version " + oldVersion + " to " + newVersion;
            // This step runs only when the stored version is exactly 6. Currency.getInstance
            // throws IllegalArgumentException when the default locale has no supported country,
            // and that aborts the upgrade.
            if(oldVersion == 6) {
            	String stCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            	db.execSQL("ALTER TABLE T3 ADD COLUMN Currency String DEFAULT " + stCurrency);
            	dbChange = "db Updated";
            }
            // Each block uses "<", so a database at any older version runs every later block, in
            // ascending order. New blocks must go at the end.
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
                db.execSQL("ALTER TABLE T1 ADD COLUMN ProjectId Integer DEFAULT 0");
                db.execSQL("CREATE TABLE T8 "
                        + "(_id integer primary key autoincrement, TitleAccount String, "
                        + "Budget Integer, Archived integer, Extra integer);");
                db.execSQL("CREATE INDEX IndexT8 ON T8 (Archived);");
            }
            if (oldVersion < 11) {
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
                db.execSQL("ALTER TABLE T1 ADD COLUMN StampDate Integer DEFAULT 0");
                db.execSQL("ALTER TABLE T3 ADD COLUMN StampDate Integer DEFAULT 0");
                db.execSQL("ALTER TABLE T2 ADD COLUMN StampDate Integer DEFAULT 0");
                db.execSQL("DROP INDEX IF EXISTS IndexT1");
                db.execSQL("DROP INDEX IF EXISTS IndexT2");
                db.execSQL("DROP INDEX IF EXISTS IndexT3");
                // Each existing row gets a StampDate of the current millis plus its _id, so stamps
                // are distinct within a table. For example, d = 1000 and _id = 7 give 1007. The
                // triggers in onOpen find the matching T12/T13/T14 row by this value.
                Calendar c = Calendar.getInstance();
                long d = c.getTimeInMillis();
                db.execSQL("UPDATE T1 SET StampDate=(" + d + "+_id)");
                db.execSQL("UPDATE T3 SET StampDate=(" + d + "+_id)");
                db.execSQL("UPDATE T2 SET StampDate=(" + d + "+_id)");
            }
            if (oldVersion < 16) {
                // The old single-name indexes are dropped before the per-column indexes below are
                // created. ANALYZE then refreshes the planner statistics for them.
                db.execSQL("DROP INDEX IF EXISTS IndexT1");
                db.execSQL("DROP INDEX IF EXISTS IndexT2");
                db.execSQL("DROP INDEX IF EXISTS IndexT3");
                db.execSQL("DROP INDEX IF EXISTS IndexT4");
                db.execSQL("ALTER TABLE T4 ADD COLUMN Account2 Integer DEFAULT 0");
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
                db.execSQL("ANALYZE");
            }    
            if (oldVersion < 17) {
                db.execSQL("create table T16 (_id integer primary key autoincrement, "
                        + "FromTo String, LastUpdate Integer, ExchangeRate Integer);");
                db.execSQL("CREATE INDEX IndexT16 ON T16 (FromTo);");
            }
            if (oldVersion < 18) {
                db.execSQL("CREATE INDEX IF NOT EXISTS IndexT1Project ON T1 (ProjectId);");
            }
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_sync_exp UPDATE OF Ammount, Category, Status ON T1 BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000+123, Type=2  WHERE T12.StampDate=old.StampDate; END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_sync_cat UPDATE OF Category, SubCat ON T2 BEGIN UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T14.StampDate=old.StampDate; END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS update_sync_acc UPDATE OF TitleAccount, SubTitle ON T3 BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=2  WHERE T13.StampDate=old.StampDate; END;");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_sync_exp DELETE ON T1 BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000, Type=3  WHERE T12.StampDate=old.StampDate; END;");        
            // Deleting a category moves its T1 and T4 rows to Category 0 and removes its T6 and T9
            // rows. Setting T1.Category fires update_sync_exp, so every affected T1 row is also
            // marked changed in T12.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_sync_cat DELETE ON T2 BEGIN "
                    + "UPDATE T1 SET Category=0 WHERE T1.Category=old._id; "
                    + "UPDATE T4 SET Category=0 WHERE T4.Category=old._id; "
                    + "DELETE FROM T6 WHERE T6.CatId=old._id; "                    
                    + "DELETE FROM T9 WHERE T9.CatId=old._id; "
                    + "UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=3  WHERE T14.StampDate=old.StampDate; END;");
            // Deleting an account removes its T7 and T4 rows. T1 rows that reference it are left
            // in place.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_sync_acc DELETE ON T3 BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=3  WHERE T13.StampDate=old.StampDate;" +
                    "DELETE FROM T7 WHERE T7.AccountId=old._id; " +
                    "DELETE FROM T4 WHERE T4.Account=old._id;  END;");
            db.execSQL("DROP TRIGGER IF EXISTS insert_cat");
        }        

	}
	
	/**
	 * Parallel lists: index i of each list describes the same entry. The getters return the live
	 * lists, not copies.
	 */
	public class ListExpCat{
		private List<Double> 	ammount = new ArrayList<Double>();
		private List<Long>		date = new ArrayList<Long>();
		private List<Long>		ids = new ArrayList<Long>();
		
		public List<Double> getAmmounts()  {return ammount;}
		public List<Long>	getDates()	{return date;}
		public List<Long>  getIds ()	{return ids;}
	}

	/**
	 * Parallel lists: index i of every list belongs to the same group.
	 */
	public class ListTotGroups{
		private List<Double> 	values = new ArrayList<Double>();
		
		private List<String>	titles = new ArrayList<String>();
		private List<String>	subs = new ArrayList<String>();
		private List<Long>		ids = new ArrayList<Long>();
		private List<Integer>   types = new ArrayList<Integer>();
		private List<Integer>	icons = new ArrayList<Integer>();
		private List<Double>	budgets = new ArrayList<Double>();
		private List<Integer>   colors = new ArrayList<Integer>();
		
		public List<Double> getValues()  {return values;}
		public List<Double> getBudgets()  {return budgets;}

		public List<String> getTitles()	{return titles;}
		public List<String> getSubs()	{return subs;}
		public List<Long>   getIds()  	{return ids;}
		public List<Integer> getTypes() {return types;};
		public List<Integer> getIcons() {return icons;};
		public List<Integer> getColors() {return colors;};
	}
	/**
	 * One result entry per currency group. listAmounts, listRates, listFromCurrencies and
	 * listRatesAccuracy stay aligned by index. The lists are appended to and never cleared, so a
	 * second call on the same instance adds to the earlier entries.
	 */
	public class RatesResults {
	    public String to; //convert all to this currency
	    public List<Double> listRates = new ArrayList<Double>();
	    public List<String> listFromCurrencies = new ArrayList<String>();
	    public List<Integer> listRatesAccuracy = new ArrayList<Integer>();
	    public List<Double> listAmounts = new ArrayList<Double>();
	    
	    /**
	     * Starts at 1 and only grows. Each query raises it to the largest rateAccuracy reported by
	     * the converter.
	     */
	    public int ratesAccuracy = 1; //highest rateAccuracy seen over all currencies

	    public void RatesResutls () {
	    	
	    }
	    
   	    /**
   	     * Sums T1 amounts for accounts whose TotOutCleared is 1, grouped by currency, converts
   	     * each group into the currency given as to, and returns the total. With no matching rows
   	     * it returns 0 and the lists stay empty.
   	     */
   	    public double getBalanceAllVisibleAccounts(boolean onlyCleared, String to, DataDbAdapter mDbHelper) {
	    	this.to = to;

	    	double x = 0;
            String st = "";
            // With onlyCleared, negative amounts always count. Positive amounts count only when
            // Status is 1 or 3 or the account Type is 0. Zero amounts are dropped, which leaves
            // the sum unchanged.
            if (onlyCleared) st = " AND (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
	        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount), T3.Currency FROM T3 JOIN T1 ON T3._id = T1.Account" 
	                                        + " WHERE T3.TotOutCleared=1 " + st                                         
	                                        + " GROUP BY T3.Currency", null);

	        // One converter is reused for all groups. Only its source currency changes per row.
	        CurrencyConverter cc = new CurrencyConverter("", to, mDbHelper);
	        String stFromCurrency;
	        if (cursor.moveToFirst()) {
	           do {
	        	   //sum all funds converted from each currency to the target currency
	               stFromCurrency = cursor.getString(1);
	               cc.setNewFromCurrency(stFromCurrency);
	               // TOTAL yields 0.0 rather than null for a group without summable values, so
	               // getDouble never sees null here.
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
	     * Balance of visible accounts up to and including date, converted into the currency given
	     * as to. The LEFT JOIN keeps uncategorized rows (Category 0). A row whose category is
	     * hidden, or whose category id is missing from T2, is excluded because T2.Visible is then
	     * not 1.
	     */
	    public double getBalanceBothFiltersMultipleCurrenciesSlow(long date, String to, DataDbAdapter mDbHelper) {	    	
	    	
	    	double x = 0;
	        // date is a long, so concatenating it into the SQL yields a plain number literal.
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
