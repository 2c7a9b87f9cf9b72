package com.welsalor.cug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Calendar;

/**
 * Reads and writes rows of T1, joined with T3 and T2 for display. Fetch methods that return a
 * cursor leave it on the first row and also keep it in mCur, which the next such fetch overwrites.
 */
public class DataDbAdapter {
	
	private SQLiteDatabase mDb;
	private Cursor mCur;
	
	//Variables rows for reading from DB
	public int EXP_Account = 0;
	public int EXP_Category = 0;
	public String EXP_Comments = null;
	public double EXP_Ammount = 0;
	public int EXP_Type = 0;
	public long EXP_Date = 0;
	public String EXP_Note = null;
	public long EXP_ProjectId = 0;
	public long EXP_RowId = 0;
	public int EXP_Status = 0;

	/**
	 * Covers the half-open range date1 <= Date < date2. Only rows of visible T3 accounts are kept,
	 * and a row must have a visible T2 entry or Category 0. Category 0 rows survive the LEFT JOIN
	 * even though their T2 columns are NULL. Callers read columns by position, so the select order
	 * must not change. Rows with equal Date are ordered newest _id first.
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
	 * Same columns and filters as fetchAllExpensesVisible. Rows with equal Date have no tiebreak,
	 * so their order is not fixed.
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
		String st=null;
		if (xAccount>0){
			st="T1.Account="+xAccount;
		}
		// Rounds to that day's midnight and adds one day, so the whole "before" day is included.
		// For example, 15:30 on the 4th becomes Date < 00:00 on the 5th.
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
		// Rounds down to that day's midnight with no day added, so the "after" day is included
		// from its start.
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
		if (xMoreThan!=0 || xLessThan!=0){
			String st1;
			// Expense amounts are compared negated. With xMoreThan 10 and xLessThan 50 this gives
			// Ammount <= -10 AND Ammount >= -50. The upper limit is applied only when xLessThan >
			// 0.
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
		if (xStatus>-1){
			if (st==null)
				st="T1.Status="+xStatus;
			else
				st=st+" AND "+"T1.Status="+xStatus;
		}
		if (xCategory>0){
			if (st==null)
				st="T1.Category="+xCategory;
			else
				st=st+" AND "+"T1.Category="+xCategory;
		}
		if (stComments!=null){
			// Single quotes are doubled so the text stays inside the quoted SQL literal.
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
	public int deleteFind(long xAccount, long xBefore, long xAfter, double xMoreThan, double xLessThan, boolean isExpenses,
			int xStatus, int xCategory, String stComments, String stNote){
		// When no filter applies, st is null and SQLiteDatabase.delete removes every row of T1.
		// Returns the number of rows deleted.
		String st=whereFind(xAccount,xBefore,xAfter,xMoreThan,xLessThan,isExpenses,xStatus,xCategory,stComments,stNote);
		int x=mDb.delete("T1", st, null);
		return x;
	}
	
	public double sumFind(long xAccount, long xBefore, long xAfter, double xMoreThan, double xLessThan, boolean isExpenses,
			int xStatus, int xCategory, String stComments, String stNote){
		// The T1. prefixes in the clause still resolve because the query reads only table T1.
		String st=whereFind(xAccount,xBefore,xAfter,xMoreThan,xLessThan,isExpenses,xStatus,xCategory,stComments,stNote);
		if (st==null)
			st="";
		else
			st=" WHERE "+st;
		double x=0;
		// SQLite TOTAL returns 0.0 when no rows match, not NULL.
		Cursor c=mDb.rawQuery("SELECT TOTAL(Ammount) FROM T1"+st,null);
		if (c.moveToFirst())
			x=c.getDouble(0);
		c.close();
		return x;
	}
	
	/**
	 * Unlike the Visible fetches, this applies no visibility filter, and it has no T1.Type column,
	 * so the last index is 19 (TotOutPending).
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

	public Cursor fetchAllExpensesVisibleOnlyId(long date1, long date2)
	{
		// Same rows and order as fetchAllExpensesVisible, but only the T1 _id column.
		mCur= mDb.rawQuery("SELECT T1._id FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " +
				"WHERE (T1.Date >= "+date1+" AND T1.Date < "+date2+") AND " +
				"T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) ORDER BY T1.Date DESC, T1._id DESC", null);
		if (mCur!=null)
			mCur.moveToFirst();
		return mCur;
		}
	/**
	 * Matches every T3 row whose idSub equals account. Rows with Status below 2 are taken from
	 * [date1, date2). Rows with Status above 1 are taken from the earlier range [date0, date1).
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
	 * Returns every T1 row under the given idSub with no date filter. This column list is shorter
	 * than the dated overload's.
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
	 * GROUP BY Note returns each distinct note once. xOrder 1 sorts alphabetically; any other
	 * value sorts by Date, newest first. The account and category filters are added only when
	 * filterCheck is true, because they are appended inside stFilterCheck.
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
	 * Same rules as fetchNotes, applied to Comments and ShowComments.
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
	 * Looks up the comment text of id, then sets ShowComments on every row with that same text.
	 * The flag is therefore shared by all transactions with an identical comment, matching the
	 * grouping in fetchComments. The text is passed as a bound argument, so quotes need no
	 * escaping.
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
	 * Same as changeShowComments, applied to Note and ShowNotes.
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
		// Counts rows by fetching every _id.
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

		// StampDate records the insert time. updateTransaction never changes it, nor ShowNotes or
		// ShowComments. SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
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
		// Returns the number of rows changed, which is 0 when id does not exist.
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
        ContentValues initialValues = new ContentValues();
        initialValues.put("Type", xType);
		long x=mDb.update("T1", initialValues, "_id="+id, null);
		return x;
	}
	
	/**
	 * Sets Type to 0 on rows where it is NULL and returns how many rows changed.
	 */
	public int allTransactionsWithNullType(){
		ContentValues initialValues = new ContentValues();
		initialValues.put("Type", 0);
		return mDb.update("T1", initialValues, "Type IS NULL", null);
	}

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
		// Returns the idSub of the T3 row that the transaction's Account points to, or 0 if not
		// found.
		Cursor c=mDb.rawQuery("SELECT T3.idSub FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T1._id = "+id, null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}	
	//Get the minimal date of the transactions from the actual account
	public long getDateMinTransaction(long account){
		// Earliest Date among transactions under this idSub, or 0 when there are none.
		Cursor c=mDb.rawQuery("SELECT T1.Date FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = "+account+" ORDER BY T1.Date ASC", null);
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}
	public long getDateMinTransaction(){
		// Earliest Date in all of T1, or 0 when the table is empty.
		Cursor c=mDb.query("T1", new String[] { "Date" },null, null, null, null, "Date ASC");
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}
	
	public long getDateMaxTransaction(){
		// Latest Date in all of T1, or 0 when the table is empty.
		Cursor c=mDb.query("T1", new String[] { "Date" },null, null, null, null, "Date DESC");
		long x=0;
		if (c.moveToFirst())
			x=c.getLong(0);
		c.close();
		return x;
	}

}
