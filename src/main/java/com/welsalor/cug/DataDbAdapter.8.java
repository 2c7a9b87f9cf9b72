package com.welsalor.cug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.Calendar;
import java.util.Currency;

public class DataDbAdapter {
   private SQLiteDatabase mDb;

   /**
    * Each fetch method overwrites this. The returned cursor is placed on its first row, if any,
    * and closing it is the caller's job.
    */
   private Cursor mCur;

   //TABLE T3
   public long ACC_RowId;
   public int ACC_Type;
   public String ACC_Bank;
   public String ACC_CardNum;
   public int ACC_Closing;
   public String ACC_Title;
   public double ACC_MaxCredit;
   public double ACC_TotOutCleared;
   public int ACC_IconAcc;
   public double ACC_Edited;
   public double ACC_ListOrder;
   public int ACC_IdSub; 
   public double ACC_APR;
   public int ACC_Visible;
   public String ACC_SubTitle;
   public String ACC_Currency;
   
   public long[] billsId;
   public long[] billsAlarmsDate;

   //TABLE T4
   public long PER_RowId;
   public int PER_Account;
   public double PER_Ammount;  
   public int PER_Category;
   public long PER_Date;
   public int PER_Status;      
   public String PER_Comments;
   public int PER_Type;
   public String PER_Note;
   public int PER_TypeFreq;
   public int PER_Every;
   public long PER_AlarmWhen;
   public int PER_AlarmId;
   long PER_AlarmOn;
   public int PER_Auto;
   public int PER_Account2;

   /**
    * Sums one main account's subaccounts. Current-month rows count only with Status below 2, and
    * previous-month rows only with Status above 1. The WHERE conditions on T1 drop subaccounts
    * with no rows in the window.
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
    * Rebuilds two TEMP views that live only on this connection. They are dropped first because IF
    * NOT EXISTS alone would keep an old definition. TableTotAcc sums the per-subaccount totals by
    * idSub.
    */
   public void RecalculateTotals() {
     mDb.execSQL("DROP VIEW IF EXISTS TableTotSub");
     mDb.execSQL("DROP VIEW IF EXISTS TableTotAcc");
     
     mDb.execSQL("CREATE TEMP VIEW IF NOT EXISTS TableTotSub AS SELECT T3._id AS Id_Sub, T3.idSub AS Id_Acc, TOTAL (T1.Ammount) AS TotalsPerSubAccount FROM T3 LEFT JOIN T1 ON T3._id = T1.Account GROUP BY T3._id");
     mDb.execSQL("CREATE TEMP VIEW IF NOT EXISTS TableTotAcc AS SELECT TableTotSub.Id_Acc AS LastIdAcc, TOTAL(TableTotSub.TotalsPerSubAccount) AS TotalsPerAccount FROM TableTotSub GROUP BY TableTotSub.Id_Acc");
    
   }
   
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
    * The views must exist before the query, so they are rebuilt on every call. TotalsPerAccount is
    * non-null only on rows whose _id is some row's idSub.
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
	
   /**
    * A row is a main account when _id equals idSub. A missing row gives false.
    */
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
   
   public Boolean fetchInfoAccount(long rowID) {
	      
      Boolean exist = false;
      
      Cursor rawCur =
       	mDb.query("T3", new String[] {"_id", "Type", "Bank", "CardNum", "ClosingDate", "TitleAccount",
             "MaxCredit", "TotOutPending", "TotOutCleared", "TotInPending", "TotInCleared", "idSub",
              "HaveSub", "Visible", "SubTitle", "Currency"},
             "_id=" + rowID, null, null, null, null);
       
      if((rawCur !=null)&&(rawCur.moveToFirst())){
    	 // Reads by column position, so reordering the projection shifts every field. The
    	 // TotOutPending column holds the icon, as getAccountIcon also reads it. When no row
    	 // matches, the fields keep their previous values.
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
         ACC_APR = rawCur.getInt(12);
         ACC_Visible = rawCur.getInt(13);
         ACC_SubTitle = rawCur.getString(14);
         ACC_Currency = rawCur.getString(15);
      	exist= true;
      }
      rawCur.close();
      return exist;
   }
   
   public String fetchStCurrency(long rowID) {
	      
	      // "USD" is returned only when the row is missing. A NULL Currency column returns null,
	      // which payDueBills checks for.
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

   /**
    * A subaccount's title is returned as "Title-SubTitle". A missing row gives "".
    */
   public String getAccountTitle(long rowID) {
   //return account title, followed by the subtitle when rowID is a subaccount
	   
	   String st = "";
	   Cursor rawQuery =
	       	mDb.query("T3", new String[]{"TitleAccount", "SubTitle", "idSub"},
	             "_id=" + rowID, null, null, null, null);
	        
      if (rawQuery.moveToFirst()){
    	  st = rawQuery.getString(0);
    	  if ((rawQuery.getLong(2)!=rowID))
    		  st = st+"-"+rawQuery.getString(1);
      }
      rawQuery.close();
      return st;
   }
   
   /**
    * Returns 0 when the transaction does not exist.
    */
   public long getAccountId(long transId) {
	   long x = 0;
	   
	   Cursor rawQuery = mDb.query("T1", new String[]{"Account"}, "_id=" + transId, null, null, null, null);
	   
	   if (rawQuery.moveToFirst())
		   x = rawQuery.getLong(0);
	
	   rawQuery.close();
	   return x;
   }
   
   public int getAccountIcon(long rowId) {
	   int x = 0;
	   Cursor rawQuery = mDb.query("T3", new String[] { "TotOutPending" }, "_id=" + rowId, null, null, null, null);

	   if(rawQuery.moveToFirst())
		   x = rawQuery.getInt(0);

	   rawQuery.close();
	   return x;
   }

   /**
    * Returns 0 when either argument is null or nothing matches. With duplicates, the first row
    * returned wins, and no order is set.
    */
   public long fetchAccountId(String title, String subtitle) {
   // Get RowId of an Account by Title and SubTitle
	   
	   long x = 0;
	   Cursor rawCur = null;
	   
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
   
   /**
    * Subaccounts are the rows whose _id differs from idSub.
    */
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
    * The inner JOIN leaves out bills whose account no longer exists. The LEFT JOIN keeps bills
    * that have no category.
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
    * xFrequency goes into TypeFreq and xOften into Frequency, which fetchBill reads back as
    * PER_Every. Returns the new row id, or -1 if the insert fails.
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
   
   /**
    * Fills billsId and billsAlarmsDate in matching order. On an empty table the arrays keep their
    * earlier contents, so callers should use only the returned count.
    */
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

	   x = rawCur.getCount();

	   rawCur.close();
	   return x;
   }

   public void deleteTempTransactions() {
	   // ProjectId -1 marks temporary transactions.
	   mDb.delete("T1", "ProjectId=-1",null);
   }
   
   /**
    * Ids are copied out before any delete, so rows are not removed while the cursor walks them.
    * The return value is the number of bills checked, not the number deleted.
    */
   public int deleteInvalidBills() {
   //Delete bills of erased accounts

	   Cursor rawCur = mDb.query("T4", new String[] {"_id", "Account"},null, null, null, null, null);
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
    * Same column mapping as addBill. Returns the number of rows updated.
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
    * True when the earliest bill Date is before the start of tomorrow, so anything due today
    * counts. An empty T4 gives false.
    */
   public boolean dueBills() {

	   Cursor rawCur = mDb.query("T4", new String[]{"Date"}, null, null, null, null, "Date");

	   boolean due = false;

	   if (rawCur.moveToFirst()){

		   Calendar c = Calendar.getInstance();
		   // Calendar is lenient, so day+1 rolls over month and year ends, for example Jan 31
		   // becomes Feb 1.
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
    * Posts every overdue occurrence of each automatic bill (Auto=-1) and moves the bill to its
    * next date. It returns how many occurrences were posted across all bills.
    */
   public int payDueBills(Context ctx) {

	   int x = 0;
	   Calendar c = Calendar.getInstance();
	   long today = c.getTimeInMillis();
	   long newDate, newId1, newId2;
	   long date, until, idBill;
	   double xAmount2;
	   String st1, st2;

	   // Only bills whose stored Date is before this moment are picked. A bill due later today is
	   // left for a later run.
	   Cursor rawCur = mDb.query("T4", new String[]{"_id"}, "(Date<" + today + ") AND (Auto=-1)", null, null, null, null);

	   if (rawCur.moveToFirst()){
		   do{

			   idBill = rawCur.getLong(0);

			   //Insert the due transactions of the bill

			   fetchBill(idBill);

			   Calendar cDate = Calendar.getInstance();
			   cDate.setTimeInMillis(PER_Date);

			   do{
				   // x is not reset for each bill, so the cap of 30 covers the whole run, not each
				   // bill. Once it is reached, each remaining bill gets one posting.
				   x++;

				   // A positive Account2 makes the bill a transfer. Its two legs are linked by id.
				   if(PER_Account2>0){
					   // The outgoing leg goes to PER_Account with the sign flipped and type 0.
					   // Its type is set to the id of the incoming leg once that leg exists.
					   newId1 = (long)addTransaction(PER_Account, PER_Status, PER_Category, PER_Comments, -PER_Ammount, 0, cDate.getTimeInMillis(),PER_Note, 0, 0,0);

					   st1 = fetchStCurrency(PER_Account);
					   st2 = fetchStCurrency(PER_Account2);
					   xAmount2 = PER_Ammount;

					   if(st2!=null){
						   Currency currencyTo = Currency.getInstance(st2);
						   int numDec = currencyTo.getDefaultFractionDigits();
						   // The rate key joins the two codes, for example "USD" + "EUR" gives
						   // "USDEUR". A rate of zero or less keeps the amount unchanged.
						   double xRate = getCurrenciesExchangeRate(st1+st2);

						   if(xRate>0) xAmount2 = PER_Ammount*xRate;

						   // Truncates toward zero to the target currency's decimal places, for
						   // example 12.349 with 2 digits becomes 1234, then 12.34. The int cast
						   // also limits the scaled value to the int range.
						   int temp = (int)(xAmount2*Math.pow( 10, numDec ));
						   xAmount2 = (temp / Math.pow( 10, numDec ));
					   }

					   // The incoming leg stores the outgoing leg's id as its type. This links it
					   // back to that leg.
					   newId2 = (long)addTransaction(PER_Account2, PER_Status, PER_Category, PER_Comments, xAmount2, (int)newId1, cDate.getTimeInMillis(),PER_Note, 0, 0,0);

					   updateTypeTransaction(newId1,(int)newId2);
				   }
				   else
					   addTransaction(PER_Account, PER_Status, PER_Category, PER_Comments, PER_Ammount, PER_Type, cDate.getTimeInMillis(),PER_Note, 0, 0,0);

				   // TypeFreq 0 is weeks, 1 months, 2 years and 3 days. The step is Every+1 units,
				   // so Every=1 with weeks gives 14 days. Any other TypeFreq leaves the date
				   // unchanged, and the loop only ends when the cap of 30 is reached.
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

			   // If the cap stopped the loop early, the next date is clamped to now. Otherwise the
			   // bill would stay overdue.
			   if(newDate<today){
				   cDate.setTimeInMillis(today);
				   newDate=today;
			   }

			   // AlarmOn holds the end date of the bill. A value of zero or less means it never
			   // ends.
			   until = PER_AlarmOn;

			   // Both dates are cut to midnight, so the end date compares by day. A bill whose end
			   // day is today still gets its next occurrence.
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

				   // The bill has passed its end day, so it is removed and its alarm is cancelled.
				   if(date>until){
					   deleteBill(idBill);

					   Intent myIntent = new Intent(ctx, AlarmReceiver.class);
					   // The alarm is matched by this data URI and by request code (the bill id
					   // cast to int). Both must equal the values used when the alarm was set, or
					   // cancel finds nothing.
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

}
