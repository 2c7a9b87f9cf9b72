package com.welsalor.cug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DataDbAdapter {

	// Database fields

	private SQLiteDatabase mDb;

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
	 * Returns one entry per visible top-level category (Type=0) in OrderCat order, and only when
	 * its total is nonzero. The lists stay index-aligned, but subs, types and budgets stay empty
	 * here.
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
					// Totals are stored as absolute values, so expenses and income both come back
					// positive.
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
	 * Same as getListTotGroups, but totals come from the account-scoped overload, which uses the
	 * date1/date2/date3 window.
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
	 * Each row is one SubCat name under parent idCat. Only amounts below zero (isExpenses) or
	 * above zero are counted, so zero amounts never appear.
	 */
	public ListTotGroups getListTotCat(long idCat, long date1, long date2,
			boolean isExpenses, String to) {
		String st;
		if (isExpenses)
			st = " <0 ";
		else
			st = " >0 ";

		ListTotGroups listCat = new ListTotGroups();
		// T16 is matched on the account currency concatenated with to. With no matching rate the
		// product is NULL, which TOTAL skips, so that account adds 0.0 rather than failing. TOTAL
		// also returns 0.0, never NULL, for an empty group.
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
	 * Rows with Status below 2 count within [date2, date3) and rows with Status above 1 within
	 * [date1, date2). Both ranges include the start and exclude the end.
	 */
	public ListTotGroups getListTotCat(long idAccount, long idCat, long date1,
			long date2, long date3, boolean bySub, boolean isExpenses) {
		String stExpenses;
		if (isExpenses)
			stExpenses = " <0 ";
		else
			stExpenses = " >0 ";

		// When bySub is true, only the account whose _id equals idAccount is matched. Otherwise
		// every account whose idSub equals idAccount is matched.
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

	public ListExpCat getListExpCat(long idCat, long date1, long date2,
			boolean isExpenses, String to) {
		String st;
		if (isExpenses)
			st = " <0 ";
		else
			st = " >0 ";

		ListExpCat listExp = new ListExpCat();
		// The inner JOIN on T16 drops every entry whose account currency has no rate for to.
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
	 * Grouping is by category name when onlyCat is true, which merges its subcategories, and
	 * otherwise by each T2 row.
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
		// This is the value returned when no rows match.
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
	 * Subcategories are rows whose Type holds the parent _id, so children are deleted first, then
	 * the row itself. The result is true if either delete removed anything.
	 */
	public boolean deleteCategory(long rowId) {
		int ret1 = mDb.delete("T2", "Type=" + rowId, null);
		return (ret1 + mDb.delete("T2", "_id=" + rowId, null) > 0);
	}

	public long addCategory(String cat, Integer idCat, Integer idIcon) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Type", idCat);
		// idCat is unboxed here, so a null Integer throws. A Type of 0 marks a top-level category;
		// otherwise Type holds the parent _id.
		if (idCat == 0) // insert Category
		{
			String stCat = cat.toUpperCase();
			initialValues.put("Category", stCat);
			initialValues.put("Visible", 1);
			initialValues.put("IconCat", idIcon);
			Random r = new Random();
			// nextInt(length - 1) draws indices 0 to length-2, so the last colour is never picked.
			// It needs at least two entries, since nextInt(0) throws.
			int item = r.nextInt(CatSettings.CAT_COLORS.length - 1);
			initialValues.put("ColorCat", CatSettings.CAT_COLORS[item]);
		} else // insert subCategory
		{
			// A subcategory copies its parent's name, colour, icon and visibility, so updateCat
			// can later rename both by matching Type.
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
	 * Children carry the parent name in Category, so the rename is applied to Type=id rows as well
	 * as the row itself. It is uppercased like addCategory.
	 */
	public long updateCat(long id, String st) {
		ContentValues args = new ContentValues();
		String stCat = st.toUpperCase();
		args.put("Category", stCat);
		int ret1 = mDb.update("T2", args, "Type=" + id, null);
		int ret2 = mDb.update("T2", args, "_id=" + id, null);
		return ret1 + ret2;
	}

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

	public boolean checkColorCategories() {
		boolean check = false;
		Cursor cursor = mDb.query("T2", new String[] { "_id", "ColorCat" },
				"ColorCat=0", null, null, null, null);
		// This is true only when more than four rows still have ColorCat 0.
		if (cursor.getCount() > 4) {
			check = true;
		}
		cursor.close();
		return check;
	}

	/**
	 * OrderCat is used directly as a cursor index into the siblings sorted by OrderCat, so this
	 * relies on the order being dense 0..n-1 (see checkCategoryOrder). The moved row swaps with
	 * the one at position-1. An update is skipped when its index is out of range.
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
	 * This mirrors moveCategoryUp, swapping with the sibling at position+1.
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

	public int updateListCategoryOrder(long idRow, double pos) {
		ContentValues newValues = new ContentValues();
		newValues.put("OrderCat", pos);
		return mDb.update("T2", newValues, "_id=" + idRow, null);
	}

	/**
	 * Renumbers top-level rows 0..n-1, keeping the current order and breaking ties by Category,
	 * then SubCat.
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
		cursor = mDb.rawQuery("SELECT OrderCat FROM T2 WHERE Type=0", null);
		int totCat = cursor.getCount();
		// positions 0..n-1 sum up to n(n-1)/2 when the order is consistent
		int shouldBe = (((totCat - 1) * totCat) / 2);
		// For example, four rows ordered 0,1,2,3 sum to 6. A state like 0,1,1,3 sums to 5 and
		// triggers a renumber.
		if (shouldBe != totSum) {
			setCategoryOrder();
		}
		cursor.close();
	}

	/**
	 * Same renumbering as setCategoryOrder(), but for the subcategories of idCat.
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

	public void checkCategoryOrder(long idCat) {
		int totSum = 0;
		Cursor cursor = mDb.rawQuery(
				"SELECT TOTAL(OrderCat) FROM T2 WHERE Type=" + idCat, null);
		if (cursor.moveToFirst()) {
			totSum = cursor.getInt(0);
		}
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
	 * Replaces any manual order with alphabetical order by Category, numbered from 0.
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
	 * Subcategories of idCat are ordered alphabetically by SubCat and numbered from 0.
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
	 * Counts only rows whose _id equals idSub. The count stays 0 when none match.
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
}
