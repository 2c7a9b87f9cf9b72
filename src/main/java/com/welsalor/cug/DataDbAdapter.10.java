package com.welsalor.cug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access over an open SQLiteDatabase. Methods that load one row copy it into the public
 * fields below, which act as shared output slots. A value stays in place until the next load of
 * the same group, so read the fields right after the call.
 */
public class DataDbAdapter {

    public double EXT_Percentage;
    public double EXT_Minimum;
    public double EXT_Neto;
    public long EXT_RowId;
    public long EXT_idExp;
    public int TEM_Type;
    public int TEM_Status;
    public double TEM_Ammount;
    public int TEM_Account;
    public int TEM_Category;
    public long TEM_Date;
    public String TEM_Title;
    public String TEM_Note;
    public String TEM_Comments;
    public long TEM_ProjectId;
    public long TAG_CatId;
    public String TAG_Title;
    public int TAG_Type;
    public String TAG_Values;
    public String TAG_Title1;
    public String TAG_Title2;
    public String TAG_Title3;
    public String TAG_Value1;
    public String TAG_Value2;
    public String TAG_Value3;
    public long TAG_RowId;
    public long TAG_RowId1;
    public long TAG_RowId2;
    public long TAG_RowId3;
    public int TAG_Type1;
    public int TAG_Type2;
    public int TAG_Type3;
    public long TEX_RowId;
    public long TEX_ExpId;
    public long TEX_TagId;
    public String TEX_St_Value;
    public String PRO_Title;
    public double PRO_Budget;
    public int PRO_Archived;
    public String PRO_Extra;
    public long PRO_RowId;
    public long TEM_RowId;
    private Cursor mCur;
    private SQLiteDatabase mDb;


    /* TABLE BUDGETS CATEGORIES */

    public double getBalanceBudgetCategory(long xBudgetId, long xCatId, long DateIni, long xDateEnd){
        double x = 0;
        // The date range is half-open, [DateIni, xDateEnd). Only expenses on accounts linked to
        // this budget through T7 are summed. TOTAL gives 0.0 when there are none.
        Cursor c = mDb.rawQuery("SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId JOIN T1 ON T2._id=T1.Category JOIN T3 ON T3._id=T1.Account JOIN T7 ON T3._id=T7.AccountId WHERE T5._id="+xBudgetId+" AND T7.ButId=T5._id AND T2._id="+xCatId+" AND T1.Date>="+DateIni+" AND T1.Date<"+xDateEnd, null);
        if (c.moveToFirst()) {
            x=c.getDouble(0);
        }
        c.close();
        return x;
    }
    // Removes budget-category rows whose category no longer exists or has Type<=0
    public void checkIntegrityBudgetCategories() {
        Cursor c = mDb.query("T6", new String[]{"_id", "CatId"}, null, null, null, null, null);
        int totBudgetCategories = c.getCount();
        Cursor d = mDb.rawQuery("SELECT T6.CatId, T2._id FROM T2 JOIN T6 ON T2._id=T6.CatId WHERE T2.Type>0", null);
        int totValidCategories = d.getCount();
        // d counts budget-category rows whose category exists with Type>0, and c counts all rows.
        // A difference of zero means nothing is orphaned, so the per-row scan is skipped.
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
            // Deletion waits until the scan of c is finished, so rows are not removed while c is
            // being walked.
            for (int i = 0; i < ids.size(); i++)
                mDb.delete("T6", "_id=" +
                        String.valueOf(ids.get(i)), null);
        }
        c.close();
        d.close();
    }
    public Cursor fetchBudgetCategories(long xBudget) {
        mCur= mDb.rawQuery("SELECT T6.CatId, T6.Ammount, T2._id, T2.Category, T2.SubCat, T2.Type, T2.Visible FROM T2 JOIN T6 ON T2._id=T6.CatId JOIN T5 ON T5._id=T6.ButId WHERE "+xBudget+"=T5._id AND T2.Visible<2 ORDER BY T2.Category, T2.SubCat", null);
        // The returned cursor is left open on its first row and also held in mCur. The next fetch
        // replaces that reference, so closing it is up to the caller.
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
    /**
     * Returns the first matching budget, or 0 when the account/category pair belongs to no budget.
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
     * Same lookup as getBudgetIdByCat, but it only matches budget rows with a non-zero amount.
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
    public Cursor fetchActiveProjects() {
        mCur = mDb.query("T8", new String[]{"_id", "TitleAccount", "Budget", "Archived", "Extra"}, "Archived=0",
        		null, null, null, null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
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
    /**
     * Archived is 0 for active and 1 for archived. fetchActiveProjects and the active counters
     * filter on Archived=0.
     */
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
        // ProjectId 0 means "no project". Expenses are reset first so that none keep pointing at
        // the deleted id.
        mDb.update("T1", initialValues, "ProjectId="+idRow, null);
        return mDb.delete("T8", "_id=" + idRow, null);
    }
    /**
     * Always returns true. When no row matches, the PRO_* fields keep their previous values.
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
     * xRow is a zero-based position among active projects. The query has no ORDER BY, so the
     * position lines up with fetchActiveProjects only as long as both return rows in the same
     * order. An out-of-range position returns 0.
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
    public double getBalanceProject(long xProjectId, String xCurrencyReport) {
        double Balance = 0;
        // Rates are keyed by the account currency joined directly to the report currency. For
        // example "AAA" and "BBB" give "AAABBB". Each amount is multiplied by its rate, so 10 at
        // rate 1.5 adds 15. Expenses with no matching T16 row drop out of the inner join and are
        // not counted. TOTAL yields 0.0, not NULL, when nothing matches.
        Cursor c = mDb.rawQuery("SELECT  TOTAL(T1.Ammount*T16.ExchangeRate) FROM T1 JOIN T3 ON T3._id = T1.Account JOIN T8 ON T1.ProjectId = T8._id JOIN T16 ON T16.FromTo = T3.Currency || ? WHERE T8._id="+xProjectId, new String[]{String.valueOf(xCurrencyReport)});
        if (c.moveToFirst()) {
            Balance = c.getDouble(0);
        }
        c.close();
        return Balance;
    }
    public Cursor fetchExpensesByProject(long ProjectId, String xCurrencyReport) {
        // The LEFT JOIN on T2 keeps expenses whose category is gone, leaving CatTitle null. The
        // T16 join still drops expenses with no rate. ExpAmount is already converted. Unlike the
        // other fetches, this cursor is not moved to its first row.
        mCur = mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, T1.Ammount*T16.ExchangeRate AS ExpAmount, T1.Category, T1.Date, T1.Status, T1.Note, T1.Comments, T2.Category AS CatTitle, T2.SubCat, T3.Type, T3.Currency, T3.TotOutPending FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category JOIN T8 ON T8._id = T1.ProjectId JOIN T16 ON T16.FromTo = T3.Currency || ? WHERE T1.ProjectId = "+ProjectId+" ORDER BY T1.Date DESC", new String[]{String.valueOf(xCurrencyReport)});
        return mCur;
    }

    /* TABLE TAGS */

    public Cursor fetchTags(long catId) {
        mCur = mDb.query("T9", new String[]{ "_id", "CatId", "TitleAccount", "Type", "xValues"}, "CatId="+catId, null,
                null, null, null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }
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
            // Slots past the number of tags found keep their earlier values. Check the returned
            // count before reading slot 2 or 3.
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
        // The count covers every tag of the category and can exceed three.
        int x = mCur.getCount();
        mCur.close();
        return x;
    }
    /**
     * This overload fills the TEX_* fields and part of the TAG_* fields. When there is no match it
     * resets them to 0/null and returns false.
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
    public String fetchTagValue(long rowIdExp, long rowIdTag) {
        String stValue = null;
        Cursor mCur =mDb.rawQuery("SELECT T10._id,T10.xValue FROM T10 JOIN T9 ON T10.TagId = T9._id WHERE (T9._id="+rowIdTag+" AND T10.ExpId="+rowIdExp+")", null);
        if (mCur.moveToFirst()) {
            stValue = mCur.getString(1);
        }
        mCur.close();
        return stValue;
    }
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
        // Tags are stored with ExpId=0 until their expense has an id. This call claims every such
        // row at once, so it must run right after the expense insert and before any other pending
        // tags are added.
        return mDb.update("T10", initialValues, "ExpId=0", null);
    }
    public long deleteExpTag0() {
        // Discards pending tags that were never attached to an expense.
        return mDb.delete("T10","ExpId=0",null);
    }


    /* TABLE TAMPLATES */

    public long addTamplate(String xTitulo, Integer xAccount, Integer xStatus, Integer xCategory, String xNote, double xAmmount, Integer xTemType, long xFecha, String xFavorit, long xProjectId) {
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
        Cursor mCur = mDb.query("T11", new String[]{"_id", "TitleAccount", "Account", "Ammount", "Category", "Date", "Status", "Comments", "Type", "Note", "ProjectId"}, "_id=" + rowId, null,
                null, null, null);
        if (mCur.moveToFirst()) {
            TEM_RowId = mCur.getLong(0);
            TEM_Title = mCur.getString(1);
            // Account and Category are read as int, although addTaxes and the tag methods handle
            // such ids as long.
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
    public Cursor fetchAllTemplates() {
        // This column list omits Type. Index 7 is Comments, 8 is Note and 9 is ProjectId, unlike
        // fetchTamplate, where 8 is Type.
        mCur = mDb.rawQuery("SELECT T11._id, T11.TitleAccount, T11.Account, T11.Ammount, T11.Category, T11.Date, T11.Status, T11.Comments, T11.Note, T11.ProjectId FROM T11 ORDER BY T11.TitleAccount ASC", null);
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }

    /* TABLE TAXES */

    // The expense id is stored in the "Ammount" column of T15
    public long addTaxes(long aIdExp, int aExpType, int xTable, double xPercentage, double xMinimum, double xNeto, long aAccount, long aCategory) {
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
     * Rows are matched by expense id (the Ammount column), so every T15 row for that expense is
     * updated.
     */
    public long updateTaxes(long IdExp, double xPercentage, double xMinimum, double xNeto) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("colPercentage", xPercentage);
        initialValues.put("colMinimum", xMinimum);
        initialValues.put("colNeto", xNeto);
        long x= mDb.update("T15", initialValues, "Ammount=" + IdExp, null);
        return x;
    }
    public boolean deleteTaxes(long rowId) {
        // rowId here is an expense id matched against Ammount, not the T15 _id.
        return mDb.delete("T15", "Ammount=" + rowId, null) > 0;
    }
    public void fetchTaxes(Long rowId) {
        Cursor mCur = mDb.query("T15", new String[]{"_id", "Ammount", "colPercentage", "colMinimum", "colNeto"}, "Ammount=" + rowId, null,
                null, null, null);
        // If several rows share the expense id, only the first is loaded. With no row, all EXT_*
        // fields are set to 0.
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
        // Returns 0 when the pair is unknown. A caller that multiplies by it will then get 0.
        double x = 0;
        Cursor mCur = mDb.query("T16", new String[]{"_id", "ExchangeRate"}, "FromTo=?", new String[]{String.valueOf(st_FromTo)}, null, null, null);
        if (mCur.moveToFirst()) {
            x = mCur.getDouble(1);
        }
        mCur.close();
        return x;
    }
    public long getCurrenciesExchangeLastUpdate(String st_FromTo) {
        // 0 when the pair has no row.
        long x = 0;
        Cursor mCur = mDb.query("T16", new String[]{"_id", "LastUpdate"}, "FromTo=?", new String[]{String.valueOf(st_FromTo)}, null, null, null);
        if (mCur.moveToFirst()) {
        	x = mCur.getLong(1);
        }
        mCur.close();
        return x;
    }
    public void addNewCurrenciesExchange(String st_FromTo, double exchangerate, long exchangelastupdate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("FromTo", st_FromTo);
        initialValues.put("ExchangeRate", exchangerate);
        initialValues.put("LastUpdate", exchangelastupdate);
        // Always inserts a new row. An existing row for the same FromTo is not replaced, and the
        // getters above read only the first match.
        mDb.insert("T16", null, initialValues);
    }
}
