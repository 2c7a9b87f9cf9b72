package com.welsalor.cug;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Calendar;

/**
 * Each method runs its own query on mDb and closes its cursor before returning, so no cursor
 * outlives a call. Status values 0 and 2 are treated as pending and 1 and 3 as cleared; rows with
 * Status 2 or 3 are summed one date window earlier than rows with Status 0 or 1.
 */
public class DataDbAdapter {

	
    private SQLiteDatabase mDb;
	
	/**
	 * Returns the later of two dates: the newest T1 date for the account, and the newest date
	 * among rows with Status 2 or 3 moved forward one month. Returns 0 when the account has no
	 * rows.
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
            // Calendar uses the default time zone and clamps the day, so day 31 plus one month in
            // a 30-day month gives day 30.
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
	
	/**
	 * A missing row also returns 0, so it cannot be told apart from a row with Status 0.
	 */
	public long getStatusTransaction(long id) {
        Cursor cursor = mDb.query("T1", new String[]{"Status"}, "_id=" + id, null, null, null, null);
        long x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getLong(0);
        }
        cursor.close();
        return x;
    }
	public long updateStatus(long id, Integer xStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Status", xStatus);
        return mDb.update("T1", initialValues, "_id=" + id, null);
    }

    /**
     * Moves every Status 0 row to 1 and every Status 2 row to 3. Each row is a separate update.
     * Returns how many rows matched.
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
     * Copies every selected column except _id, so the insert gets a new id. StampDate is set to
     * the current time. Returns the new row id, 0 when rowId does not exist, or -1 if the insert
     * fails.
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
                // Closed before the insert because all values have already been read out.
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
     * The rows tied to rowId are deleted before the row itself. The result only reports whether
     * that last delete removed a row.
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
	        // The inner join drops rows whose T3.Currency plus `to` has no T16.FromTo match. For
	        // example, Currency "A" and to "B" need FromTo "AB". The amounts of matched rows are
	        // scaled by ExchangeRate.
	        Cursor cursor = mDb.rawQuery(" SELECT TOTAL (T1.Ammount*T16.ExchangeRate)  FROM T3 JOIN T1 ON T3._id = T1.Account JOIN T16 ON T16.FromTo = T3.Currency || ? LEFT JOIN T2 ON T1.Category = T2._id WHERE T1.Ammount" + stExpenses + " AND T1.Date>=" + date1 + " AND T1.Date < " + date2 + " AND T3.Visible=1 AND (T2.Visible = 1 OR T1.Category =0)", new String[]{String.valueOf(to)});
	        double x = 0;
	        // SQLite TOTAL returns 0.0 rather than NULL when no rows match, so x is always read
	        // here.
	        if (cursor.moveToFirst()) {
	            x = cursor.getDouble(0);
	        }

	        cursor.close();
	        return x;
	    }

    

    public double getTotalVisible(long idAccount, long date1, long date2, long date3, boolean bySub, boolean isExpenses) {
        String st;
        String stExpenses;
        if (isExpenses) {
            stExpenses = " <0 ";
        } else {
            stExpenses = " >0 ";
        }
        // When bySub is true the filter is on T3._id; otherwise it is on T3.idSub.
        if(bySub){
        	st = "_id";
        }else{
        	st = "idSub";
        }
        // Status 0 or 1 rows count in [date2, date3) and Status 2 or 3 rows count in [date1,
        // date2). A row with Category 0 counts even without a T2 row. A row with any other
        // Category counts only if its T2 row is visible.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T1.Category = T2._id WHERE Ammount" + stExpenses + " AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1)) AND T3."+st+"=" + idAccount + " AND (T2.Visible = 1 OR T1.Category =0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    

    public double getBalanceTotalVisible(long date2) {
        // Date is compared with strict less-than, so rows dated exactly date2 are left out.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T1.Category = T2._id WHERE T1.Date < " + date2 + " AND T3.Visible=1 AND (T2.Visible = 1 OR T1.Category =0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    public double getBalanceTotalVisibleRowId(long date) {
        // Unlike getBalanceTotalVisible, this includes rows dated exactly `date`.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) AND T1.Date <= " + date, null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    public double getBalanceBothFiltersMultipleCurrencies(long date, String to) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL (T1.Ammount*T16.ExchangeRate)  FROM T3 JOIN T1 ON T3._id = T1.Account JOIN T16 ON T16.FromTo = T3.Currency || ? LEFT JOIN T2 ON T2._id = T1.Category WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) AND T1.Date <= " + date, new String[]{String.valueOf(to)});
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    public int getBalanceBothFiltersMultipleCurrenciesAccuracy(long date, String to) {
        // Uses a LEFT JOIN so it can count the rows that the inner join in
        // getBalanceBothFiltersMultipleCurrencies drops or weights with a rate of 0. A result of 0
        // means every counted row had a nonzero rate.
        Cursor cursor = mDb.rawQuery("SELECT T1._id FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category LEFT JOIN T16 ON T16.FromTo = T3.Currency || ? WHERE T3.Visible = 1 AND (T2.Visible = 1 OR T1.Category =0) AND T1.Date <= " + date+" AND (T16.ExchangeRate isnull OR T16.ExchangeRate = 0) ", new String[]{String.valueOf(to)});
        int x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getCount();
        }

        cursor.close();
        return x;
    }

    public double getBalanceCash(long date1, long date2, String ExpOrInc) {
        // ExpOrInc is pasted directly after T1.Ammount, so it must be a full comparison such as "
        // <0 ". Only T3.Type 0 accounts are summed.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.Type = 0 AND T1.Ammount" + ExpOrInc + " AND (T1.Date >= " + date1 + " AND T1.Date < " + date2 + ")", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }
    
    public double getBalanceCash(long date1, String ExpOrInc) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.Type = 0 AND T1.Ammount" + ExpOrInc + " AND T1.Date < " + date1, null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    public double getBalanceExpenses(long account, long date1, long date2, long date3) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount < 0 AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    public double getBalanceIncome(long account, long date1, long date2, long date3) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount > 0 AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }

        cursor.close();
        return x;
    }

    

    public double getBalanceEndofDate(long Account, long xDate1, long xDate2) {
        // Includes every row before xDate1 whatever its status, plus rows with Status 0 or 1 in
        // [xDate1, xDate2).
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + Account + " AND (T1.Date < " + xDate1 + " OR (T1.Date >= " + xDate1 + " AND T1.Date < " + xDate2 + " AND T1.Status <2))", null);        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    public double getBalanceEndofDateRowId(long Account, long xDate1, long xDate2, long RowId) {
        // Rows dated exactly xDate2 are included only up to _id RowId, so rows sharing a date are
        // ordered by id for a running balance.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + Account + " AND ((T1.Date < " + xDate1 + " AND T1.Status <2)OR T1.Date < " + xDate2 + " OR (T1.Date = " + xDate2 + " AND T1._id<=" + RowId + ") )", null);        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    public double getBalanceTotal(long account, long date1, long date2, long date3) {
        // Same windows as getTotalVisible, but with no visibility filter and filtered by T3.idSub.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND ((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status <2) OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status >1))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    /**
     * status must not be null, because status + 2 unboxes it. With status 0, Status 0 rows count
     * in [date2, date3) and Status 2 rows count in [date1, date2).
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
	
	
	public double getIncomeTotal(long account, long date1, long date2, long date3, Integer status) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = " + account + " AND T1.Ammount >0 AND((T1.Date >= " + date2 + " AND T1.Date < " + date3 + " AND T1.Status = " + status + ") OR (T1.Date >= " + date1 + " AND T1.Date < " + date2 + " AND T1.Status = " + new Integer(status + 2) + "))", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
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
     * Type 0 rows only; getExpensesTransfer takes the Type > 0 rows, and the two together equal
     * getExpensesTotal.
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
     * Sums all dates for Status `status` and `status` + 2. For example, 1 sums cleared rows in
     * both windows.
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

    public double getPendingExpenses(long account) {
        // The unary plus leaves the value unchanged, but SQLite then cannot use an index on
        // Ammount for this term.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 0) OR (T1.Status = 2)) AND (+T1.Ammount <0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }
    
    public double getPendingExpensesNoTransfers(long account) {
        // Because of the final condition, only negative Status 0 rows are summed, and Type is not
        // filtered.
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 0) OR (T1.Status = 2)) AND (+T1.Ammount <0) AND T1.Status = 0", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

    public double getPendingIncome(long account) {
        Cursor cursor = mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + account + ") AND ((T1.Status = 0) OR (T1.Status = 2)) AND (+T1.Ammount >0)", null);
        double x = 0;
        if (cursor.moveToFirst()) {
            x = cursor.getDouble(0);
        }
        cursor.close();
        return x;
    }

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

    public double getExpensesTransfers(long account) {
        // No status or date filter: every negative row with Type > 0 for the account is summed.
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
}
