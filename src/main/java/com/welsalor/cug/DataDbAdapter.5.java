package com.welsalor.cug;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataDbAdapter {	
	private SQLiteDatabase mDb;
	private Cursor mCur;
	
	public double getBalanceTotal(long idAccount, boolean isClearBalance){
		String stClear = "";		
		double balancevalue = 0;
				
		if (isClearBalance){
			// A negative amount always counts. A positive one counts only when Status is 1 or 3 or
			// the T3 row has Type 0. Zero amounts are excluded either way, which leaves the total
			// unchanged.
			stClear = " AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)";
		}						
	
		// TOTAL returns 0.0 rather than NULL when no rows match. An aggregate without GROUP BY
		// always yields one row, so an account with no rows gives 0.
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account WHERE (T3.idSub = " + idAccount + ") AND (T1.Ammount<0 OR (T1.Ammount>0" + stClear + "))", null);
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();			
		return balancevalue;
	}
	
	public double getBalanceTotalSub(long idAccount){
		double balancevalue = 0;
									
		// Sums every row of the one account, with no Status or sign filter.
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T1 WHERE (T1.Account = " + idAccount + ")", null);
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();			
		return balancevalue;
	}
	
	public double getBalanceTotal(boolean isClearBalance){
		double balancevalue = 0;		
		String stClear = "";		
		
		if (isClearBalance){
			stClear = " WHERE (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
		}					
	
		// Without the clear filter every joined row counts, including rows with zero amount.
		Cursor cursor = this.mDb.rawQuery("SELECT TOTAL(T1.Ammount) FROM T3 JOIN T1 ON T3._id = T1.Account" + stClear, null);
		
		if (cursor.moveToFirst()) {
			balancevalue = cursor.getDouble(0);
		}
		cursor.close();
		
		return balancevalue;
	}
	
	public double getBalanceAccVisibleTotal(String stAccType, boolean isClearBalance){
		double balancevalue = 0;		
		String stClear = "";
		
		if (isClearBalance){
			stClear = " AND (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
		}					
	
		// Only T3 rows with Currency equal to stAccType and TotOutCleared 1 are included. Amounts
		// are summed without conversion.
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
	
	public double getBalanceAllVisibleAccountsFast(boolean isClearBalance, String stConvert, DataDbAdapter mDbHelper){
		double balancevalue = 0;		
		String stClear = "";
		
		if (isClearBalance){
			stClear = " AND (T1.Ammount<0 OR (T1.Ammount>0 AND (T1.Status=1 OR T1.Status=3 OR T3.Type=0)))";
		}					
	
		// T16 is matched on the account currency joined to stConvert, so "EUR" || "USD" gives
		// "EURUSD". Accounts with no such T16 entry drop out of the inner join and add nothing. An
		// Ammount of -20 at rate 1.1 adds -22.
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
		// Rows with Category 0 pass whatever their T2.Visible, but they still need a joined T2
		// row. Amounts are converted through T16, and rows without a matching currency pair drop
		// out. Each call replaces mCur, and the returned cursor stays open for the caller to
		// close.
		mCur = this.mDb.rawQuery("SELECT T2.Category, TOTAL (T1.Ammount*T16.ExchangeRate) "
				+ " FROM T3 JOIN T1 ON T3._id = T1.Account "
				+ " JOIN T2 ON T2._id = T1.Category "
				+ " JOIN T16 ON T16.FromTo = T3.Currency || ?"
				+ " WHERE (T1.Date >= " + idDate1 + " AND T1.Date < " + idDate2 + ")"
				+ " AND (T2.Visible = 1 OR T1.Category =0)"
				+ " AND T3.Visible =1 "
				+ " GROUP BY T2.Category", new String[] { stCurrency });		
		// The cursor is placed on the first row when there is one. On an empty result moveToFirst
		// just returns false.
		if (mCur != null) {
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	public double getTotGroupAccVisible(long idCat, long idDate1, long idDate2, boolean bExpenses, String stCurrency){		
		double dbTot = 0;
		// Zero amounts fall in neither set. bExpenses selects the negative side.
		String stExpenses = ">0";
		
		if (bExpenses){
			stExpenses = "<0";
		}
				
		// Without GROUP BY this returns one row summing every row whose T2.Type equals idCat. Only
		// column 1 is read.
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
		
		// The date filter joins two windows. Rows dated in [idDate2, idDate3) count only with
		// Status below 2, and rows dated in [idDate1, idDate2) only with Status 2 or above. A row
		// dated idDate2 therefore counts with Status 1 but not with Status 3. bBySub matches on
		// T3._id instead of T3.idSub.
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
	
	public double getCategoryExpensesSubAccount(long idSubAcc, long idCat, long idDate1, long idDate2, long idDate3){		
		double dbTot = 0;
		
		// Same two-window date and Status rule. Only negative amounts of T3 row idSubAcc are
		// summed, for rows whose T2.Type equals idCat.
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
	
	public Cursor getCategoryTotals(long idAcc, long idDate1, long idDate2, long idDate3){	
						
		// Same two-window rule, with one row per T2.Type. The T2.Category shown is taken from an
		// arbitrary row of each group. It matches on T3.idSub, not T3._id.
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
	
	public Cursor getCategoryTotalsSubAccount(long idSubAcc, long idDate1, long idDate2, long idDate3){			
		// As getCategoryTotals, but limited to the single T3 row idSubAcc.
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
						
		// Only rows with Category 0, under the same two-window rule.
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
	
	public int NumCategories(){
		int x = 0;
		Cursor cursor = this.mDb.query("T2", new String []{"_id"},
				null, null, null, null, null);
		// The count of all T2 rows, or 0 for an empty table.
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
		// Rows with Visible of 2 or above are left out.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "IconCat"}, "Visible<2", null,
				null, null, "Category ASC, SubCat ASC");
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;		
	}
	
	public Cursor fetchGroupsCategories() {		
		// Unlike the other fetch methods, this cursor is not moved to the first row. Callers must
		// move it before reading.
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat", 
				"OrderCat"},
				"Type=0", null,	null, null, "OrderCat ASC, Category ASC, SubCat ASC");
		return mCur;
	}
	
	public Cursor fetchGroupsCategoriesVisible() {	
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat",
				"OrderCat"},
				"Type=0 AND Visible=1", null, null, null, "OrderCat ASC");
		
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	public Cursor fetchGroupsCategories(long idCat) {
		
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat", "Visible", "ColorCat", "IconCat",
				"OrderCat"},
				"Type=" + idCat, null, null, null, "OrderCat ASC");
		
		if (mCur!=null){
			mCur.moveToFirst();
		}
		return mCur;
	}
	
	public Cursor fetchGroupsCategoriesAndAny(long idCat) {		
		// Returns the children whose Type is idCat plus the group row itself, which has Type 0 and
		// _id idCat.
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
		// A null stCategory throws here. When several rows qualify, the first _id is returned.
		stCategory = stCategory.toUpperCase();
		
		// bound arguments, so titles may hold any quote characters
		cur = mDb.query("T2", new String[] { "_id", }, "upper(Category)=? AND SubCat=?",
				new String[] { stCategory, stSubCat }, null, null, null);
		
		if (cur != null && cur.getCount()>0) {
			if (cur.moveToFirst()){
				idFind = cur.getLong(0);				
			}
		}
		
		cur.close();
		return idFind;
	}
	
	public long fetchCategoryId(String stCategory){
		long idFind = 0;
		Cursor cur;
		// Returns 0 when no row matches and the first _id when several do.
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

	public Cursor fetchCategory(Integer rowId) {		
		mCur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat",
				"Visible", "IconCat", "ColorCat"}, "_id=" + rowId, null, null, null, "Category ASC, SubCat ASC");			
		if (mCur!=null){
			mCur.moveToFirst();	
		}			
		return mCur;
			
	}
	
	public long CAT_RowId;
	public String CAT_Category;
	public String CAT_Subcat;
	public int CAT_Visible;
	public int CAT_Type;
	public int CAT_ColorCat;
	public int CAT_IconCat;
	public double CAT_OrderCat;
	
	/**
	 * The CAT_ fields change only when the row exists. On false they keep the values from an
	 * earlier call. A null rowId gives "_id=null", which matches no row.
	 */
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
	
	String stGroup = "";
	String stCategory = "";
	Boolean categoryNotExist = false;
	
	public void getTitlesCategory(Integer rowId) {		
		Cursor cur;
				
		cur = mDb.query("T2", new String[] { "_id", "Type", "Category", "SubCat",
				"Visible"}, "_id=" + rowId, null, null, null, "Category ASC, SubCat ASC");	
		
		// A missing row resets both titles to empty and sets categoryNotExist, so titles from an
		// earlier lookup are cleared.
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
		// 0 is returned both for a missing row and for a stored 0.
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
	
	public void setGroupsCatsVisible(long idCat, int nVisible){
		ContentValues args = new ContentValues();
		args.put("Visible", nVisible);
		// The group row is updated first, then every row whose Type names it. The group and its
		// children end with the same Visible value.
		mDb.update("T2", args, "_id=" + idCat, null);
		mDb.update("T2", args, "Type=" + idCat, null);		
	}
	
	public void setCatVisible(long idCat, int nVisible){
		ContentValues args = new ContentValues();
		args.put("Visible", nVisible);
		mDb.update("T2", args, "_id=" + idCat, null);
	}
	
	public void setGroupsCatsVisible(int nVisible){
		ContentValues args = new ContentValues();
		args.put("Visible", nVisible);
		// There is no where clause, so every T2 row gets nVisible.
		mDb.update("T2", args, null, null);
	}
	
}
