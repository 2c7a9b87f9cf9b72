package com.welsalor.cug;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wraps account queries on an open SQLiteDatabase. In T3 a main account is a row whose idSub
 * equals its own _id, and a sub-account is a row whose idSub holds its parent's _id. So
 * "_id=idSub" selects main accounts only, and "idSub=id" selects the main account plus all its
 * sub-accounts.
 */
public class DataDbAdapter {
    private SQLiteDatabase mDb;
    /**
     * The fetch methods store their cursor here and return it, so each later fetch replaces it.
     * The caller closes the returned cursor.
     */
    private Cursor mCur;



    /**
     * Counts visible T2 rows of the given type. The result is 0 when none match.
     */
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
     * Joins the visible accounts as "Title-SubTitle", separated by ", ". For rows ("Visa","Gold")
     * and ("Cash",null) the result is "Visa-Gold, Cash". The result is "" when no account is
     * visible.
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
        // The new _id is known only after the insert, so idSub is set by a second update. If the
        // insert fails, x1 is -1, the update matches no row, and -1 is returned.
        long x1= mDb.insert("T3", null, initialValues);
        // a main account is its own parent
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("idSub", x1);
        mDb.update("T3", initialValues2, "_id=" + x1, null);
        return x1;

    }


    /**
     * Returns 0 when the account does not exist.
     */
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
     * Reads the first row matching the account and category. Returns 0.0 when there is none.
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
    public void updateInitialBalance(long idAccount,long idCat, double xAmount) {
        Calendar c = Calendar.getInstance();
        long today = c.getTimeInMillis();
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Ammount", xAmount);
        initialValues2.put("Date", today);
        int x=mDb.update("T1", initialValues2, "Account=" + idAccount+" AND Category=" + idCat, null);
        // No row exists yet for this account and category, so a new one is added dated now.
        if(x==0) {
            addTransaction((int) idAccount, 1, (int) idCat, null, xAmount, 0, today, null, 0L, 0, 0);
        }

    }

    public void deleteInitialBalance(long idAccount,long idCat) {
        mDb.delete("T1", "Account=" + idAccount+" AND Category=" + idCat, null);
    }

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
        // For a main account its own row matches both updates, so it is counted twice. A main
        // account with two sub-accounts returns 1 + 3 = 4. Writing idSub=id keeps a main row its
        // own parent.
        int x2=mDb.update("T3", initialValues2, "idSub=" + id, null);

        return x1+x2;

    }

    // the list order is kept in the TotInCleared column
    public int updateListAccountOrder(long id, double pos) {
        // Writes to every row whose idSub is id, so the sub-accounts move with their main account.
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("TotInCleared", pos);
        return mDb.update("T3", initialValues2, "idSub=" + id, null);

    }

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

    public long getFirstDebitAccount(int[] typeAccounts) {
        long id=0;
        String st = null;
        for(int i = 0; i< typeAccounts.length; i++)
        {
            if(typeAccounts[i]==1) {
                // The Type values are the indexes of the entries equal to 1. For example,
                // {0,1,0,1} gives "_id=idSub AND (Type=1 OR Type=3)".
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



    public Cursor fetchAllDebitAccount(int[] typeAccounts) {
        String st=null;
        for(int i=0;i<typeAccounts.length;i++)
        {
            if(typeAccounts[i]==1) {
                // Builds the same clause as getFirstDebitAccount.
                if (st == null) st = "_id=idSub AND (Type=" + i;
                else st += " OR Type=" + i;
            }
        }
        st+=")";
        mCur = mDb.query("T3", new String[]{"_id"
                        , "Type", "TitleAccount", "idSub", "SubTitle", "TotOutPending",
                        "TotOutCleared", "Currency", "Visible", "MaxCredit", "CardNum"},
                st, null, null, null, null);
        // The cursor is moved to the first row so the caller can read it at once.
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }



    // the APR is kept in the HaveSub column
public long updateAccountAPR(long id,double xAPR) {
ContentValues initialValues2 = new ContentValues();
initialValues2.put("HaveSub",xAPR );
        int x1=mDb.update("T3", initialValues2, "_id=" + id, null);
        // Same double count as in updateAccount: the main row is counted by both updates.
        int x2=mDb.update("T3", initialValues2, "idSub=" + id, null);
        return x1+x2;

        }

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
            // Order values are doubles, so stepping past a whole-number neighbour lands between
            // two rows. For rows ordered 3, 4, 5, moving 4 up gives 2.1, which sorts before 3. A
            // row at order 0 or below is left where it is.
            updateListAccountOrder(id, x-1.9);
        }

    }

    public void updateListAccountDown(long id) {
        Cursor mCursor;
        double x=0.0;
        mCursor = mDb.query("T3", new String[]{"TotInCleared"}, "_id=" + id
                , null, null, null, null);
        if (mCursor != null && mCursor .getCount()>0 && mCursor.moveToFirst()) {
            x=mCursor.getDouble(0);

        }
        mCursor.close();
        // Moving down the row at 4 among 3, 4, 5 gives 5.1, which sorts after 5.
        updateListAccountOrder(id, x+1.1);

    }






    /**
     * Only the idSub count is returned. For a main account that count includes its own row.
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
     * Changes only this row. updateAccountAndSubVisible also covers the sub-accounts.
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
     * Applies to every row in T3.
     */
    public long updateAccountVisible(Integer xVisible) {
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Visible", xVisible);
        int x1 = mDb.update("T3", initialValues2, null, null);
        return x1;

    }

/**
 * Applies to every row in T3.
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
        public String updateSubAccountCurrency(long id){
        // Copies the account's currency to every row whose idSub is id, which includes the account
        // itself.
        Cursor mCur=fetchAccount(id);
        String stCurrency=mCur.getString(mCur.getColumnIndexOrThrow("Currency"));
        mCur.close();
        ContentValues initialValues2 = new ContentValues();
        initialValues2.put("Currency", stCurrency);
        mDb.update("T3", initialValues2, "idSub=" + id, null);
        return stCurrency;
        }


public long addSubAccount(long id,String subTitle){
Cursor mCur=fetchAccount(id);

        String stTitle=mCur.getString(mCur.getColumnIndexOrThrow("TitleAccount"));
        int xType=mCur.getInt(mCur.getColumnIndexOrThrow("Type"));
        String stBank=mCur.getString(mCur.getColumnIndexOrThrow("Bank"));
        String stCard=mCur.getString(mCur.getColumnIndexOrThrow("CardNum"));
        String stCurrency=mCur.getString(mCur.getColumnIndexOrThrow("Currency"));
        int xClosing=mCur.getInt(mCur.getColumnIndexOrThrow("ClosingDate"));
        int xCredit=mCur.getInt(mCur.getColumnIndexOrThrow("MaxCredit"));
        // The sub-account takes the parent's order value, so it sorts next to the parent in
        // TotInCleared order.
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
        // A new sub-account starts with no icon and a TotOutCleared of 0, while a main account
        // starts at 1.
        initialValues.put("TotOutCleared", 0);
        initialValues.put("TotOutPending", 0);
        initialValues.put("TotInCleared", xOrder);
        initialValues.put("TotInPending", 0);
        // Linking to the parent keeps this row out of "_id=idSub" queries, because its own _id
        // differs.
        initialValues.put("idSub",id);
        initialValues.put("HaveSub",0);
        initialValues.put("Visible", 1);
        Calendar c = Calendar.getInstance();
        long today = c.getTimeInMillis();
        initialValues.put("StampDate",today);

        long x= mDb.insert("T3", null, initialValues);

        return x;

        }



    public boolean deleteAccount(long rowId) {

        int x1=mDb.delete("T3", "_id=" + rowId, null);
        return x1 > 0;

    }

    /**
     * Sub-accounts of rowId are not deleted here. The result reflects only the T1 delete, so an
     * account with no T1 rows returns false even though it was removed.
     */
    public boolean deleteAccountAndTransactions(long rowId) {
        mDb.delete("T3", "_id=" + rowId, null);
        mDb.delete("T4", "Account=" + rowId, null);
        int x2=mDb.delete("T1", "Account=" + rowId, null);
        return x2 > 0;

    }


    /**
     * The main account's own row matches idSub=idAccount. A main account with two sub-accounts
     * therefore gives 3.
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
     * The main account's own SubTitle is included too, and it may be null.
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


    public boolean existCurrency(String currency) {
        if(currency==null) return false;
        // True when at least one account row uses this currency. A null currency gives false
        // without a query.
        String theQuery="SELECT _id, Currency FROM T3 WHERE T3.Currency = ?";
        Cursor xCur = mDb.rawQuery(theQuery, new String[]{currency});
        boolean xPrueba=xCur.moveToFirst();
        xCur.close();
        return xPrueba;}

    public int numCurrencies() {
        int x=0;
        // GROUP BY leaves one row for each distinct currency, so the count is the number of
        // currencies.
        String theQuery="SELECT _id, Currency FROM T3 GROUP BY Currency";
        Cursor mCursor = mDb.rawQuery(theQuery, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            x=mCursor.getCount();
        }
        mCursor.close();
        return x;}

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
        mDb.update("T3", initialValues2, "Currency = '"+st+"'", null);
    }

    public Cursor fetchAllCurrencies() {
        String theQuery="SELECT _id, Currency FROM T3 GROUP BY Currency";
        mCur = mDb.rawQuery(theQuery, null);
        if(mCur!=null ) mCur.moveToFirst();
        return mCur;}

    /**
     * i is a zero-based position in the grouped result. Out-of-range i returns null.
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


    public String fetchCurrencyVisible()
    {
        // "USD" is returned when no account is visible.
        String stCurrency="USD";
        Cursor mCursor = mDb.query("T3", new String[]{"Currency"}, "Visible=1", null, null, null, null);
        if (mCursor != null && mCursor.getCount()>0 && mCursor.moveToFirst()) {
            stCurrency=mCursor.getString(0);
        }
        mCursor.close();
        return stCurrency;
    }



    /**
     * A TotOutPending of 0 marks an account with no icon yet.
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
     * Each Type found must be a valid index into both TypeCards arrays.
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
                // Type is read from the row before this assignment overwrites it.
                initialValues2.put("Type", TypeCards.typesOld[type]);
                initialValues2.put("TotOutPending", TypeCards.iconsOldId[type]);
                // map the old account type to the new type and icon
                mDb.update("T3", initialValues2, "_id = "
                        + id, null);
            } while (mCursor.moveToNext());

        }
        mCursor.close();

    }


    public Cursor fetchAccountsOnly() {
        mCur = mDb.query("T3", new String[]{"_id", "Type", "TitleAccount", "idSub", "SubTitle", "TotOutPending",
                "TotOutCleared", "Currency", "Visible", "MaxCredit"}, "_id=idSub", null, null, null, "TitleAccount ASC, SubTitle ASC");
        if(mCur!=null) mCur.moveToFirst();
        return mCur;
    }


    /**
     * noSubs limits the result to main accounts. Rows are sorted by list order.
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
     * Sub-accounts are included. Returns 0 when T3 is empty.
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
     * "USD" is returned when T3 is empty.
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


    public Cursor fetchAccountsTotals(long account,
                                      long date1, long date2, long date3) {
        // Sums T1 amounts for each row under the main account. Rows with Status<2 count when dated
        // in [date2, date3), and rows with Status>1 count when dated in [date1, date2). Because
        // the WHERE tests T1 columns, an account with no matching T1 row drops out, even with the
        // LEFT JOIN.
        String theQuery="SELECT T3.SubTitle, TOTAL (T1.Ammount) AS TotalsPerSubAccount, T3._id"+
                " FROM T3 LEFT JOIN T1 ON T3._id = T1.Account WHERE T3.idSub = "+account+" AND ((" +
                "T1.Date >= "+date2+" AND T1.Date < "+
                date3+" AND T1.Status <2) OR (T1.Date >= "+date1+" AND T1.Date < "+date2+
                " AND T1.Status >1)) GROUP BY T1.Account";

        mCur= mDb.rawQuery(theQuery, null);
        if(mCur!=null)mCur.moveToFirst();
        return mCur;
    }


}
