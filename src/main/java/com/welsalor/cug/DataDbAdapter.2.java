package com.welsalor.cug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Merges a sync copy of the data into the open database. It attaches that copy as schema db_sync,
 * then runs syncCat, syncAcc and syncExp in that order, because each later step relies on ids the
 * earlier ones have remapped.
 */
public class DataDbAdapter {
	/**
	 * Schema version of the attached file, read in attachDatabase. syncExp only touches T15 when
	 * this is above 15.
	 */
	private static int versionAttachedDB = 0;
	private SQLiteDatabase mDb;
	private Cursor mCur;

	public void attachDatabase() {
		String dbfile;
		SQLiteDatabase attDb;

		dbfile = Environment.getExternalStorageDirectory() + File.separator + "Spensa/Backup/data_sync";

		// Flag 1 is SQLiteDatabase.OPEN_READONLY. The file is opened on its own here only to read
		// its version before it is attached.
		attDb = SQLiteDatabase.openDatabase(dbfile, null, 1);
		versionAttachedDB = attDb.getVersion();
		attDb.close();
		String sSQL = "ATTACH DATABASE '" + dbfile + "' AS db_sync";
		mDb.execSQL(sSQL);
	}

	public void detachDatabase() {
		mDb.execSQL("DETACH DATABASE db_sync");
	}

	/**
	 * Returns 0 when every Category/SubCat pair in T2 is unique. Otherwise it returns the surplus
	 * rows plus one: 5 rows with 3 distinct pairs give 2, so 3 is returned.
	 */
	public int checkDoubleCat() {
		int intDistinct, intReturn;

		Cursor mCur = mDb.rawQuery("SELECT DISTINCT Category, SubCat FROM T2", null);
		intDistinct = mCur.getCount();

		mCur = mDb.rawQuery("SELECT Category, SubCat FROM T2", null);
		intReturn = mCur.getCount() - intDistinct;
		if (intReturn > 0)
			intReturn++;

		mCur.close();

		return intReturn;
	}


	/**
	 * Returns {deleted, inserted, updated} counts. They are taken before any row is changed.
	 */
	public int[] syncCat() {
		int[] intReturns = new int[3];
		Cursor mCur;

		// Adding new categories in main category table
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_cat");
		// Anticipation of stampdate is the main key when merging
		mDb.execSQL("CREATE TRIGGER IF NOT EXISTS update_stamp UPDATE OF StampDate ON T2 " + "BEGIN UPDATE T14 SET StampDate=NEW.StampDate WHERE T14.StampDate=OLD.StampDate; END");
		// IS makes a NULL SubCat match a NULL SubCat. This step gives main rows the StampDate of
		// the matching sync row, and while update_stamp is live, T14 follows, so both tables keep
		// the same key.
		mDb.execSQL(
				"UPDATE T2 SET StampDate=ifnull((SELECT db_sync.T2.StampDate FROM db_sync.T2 WHERE main.T2.Category IS db_sync.T2.Category AND main. T2.SubCat IS db_sync.T2.SubCat),  main.T2.StampDate)");
		// Dropped here so that no later StampDate change spreads to T14.
		mDb.execSQL("DROP TRIGGER IF EXISTS update_stamp");
		// Define merge type for categories with this StampDate in table T14
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 1 FROM main.T14 WHERE db_sync.T14.StampDate= main.T14.StampDate), 0)");
		// Each step below reads the Type set by the one before, so their order matters. Final
		// codes: 2 = only in sync (insert), 4 = in both and newer in sync (update), 5 = tracked in
		// main and in main T2 but gone from sync T2 (delete). 0, 1 and 3 are left alone.
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 2 FROM db_sync.T2 WHERE db_sync.T14.StampDate=db_sync.T2.StampDate), db_sync.T14.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 3 FROM main.T14 WHERE db_sync.T14.StampDate=main.T14.StampDate AND db_sync.T14.Type=2), db_sync.T14.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 5 FROM main.T2 WHERE main.T2.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=1), db_sync.T14.Type)");
		mDb.execSQL(
				"UPDATE db_sync.T14 SET Type=ifnull((SELECT 4 FROM main.T14 WHERE db_sync.T14.StampDate=main.T14.StampDate AND db_sync.T14.LastChange>main.T14.LastChange AND db_sync.T14.Type=3), db_sync.T14.Type)");

		// Return of the changes
		mCur = mDb.rawQuery("SELECT db_sync.T14._id FROM db_sync.T14 WHERE db_sync.T14.Type=5", null);
		intReturns[0] = mCur.getCount();
		mCur = mDb.rawQuery("SELECT db_sync.T14._id FROM db_sync.T14 WHERE db_sync.T14.Type=2", null);
		intReturns[1] = mCur.getCount();
		mCur = mDb.rawQuery("SELECT db_sync.T14._id FROM db_sync.T14 WHERE db_sync.T14.Type=4", null);
		intReturns[2] = mCur.getCount();
		mCur.close();
		// Delete removed categories first
		mDb.execSQL(
				"DELETE FROM main.T2 WHERE main.T2.StampDate=(SELECT db_sync.T14.StampDate FROM db_sync.T14 WHERE db_sync.T14.StampDate=main.T2.StampDate AND db_sync.T14.Type=5)");
		// Insert category
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_cat");
		// Gives an inserted subcategory the _id of its parent row (same Category, SubCat NULL) in
		// Type. This works only if the parent already exists when the child is inserted; otherwise
		// the subquery yields NULL.
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS insert_cat AFTER INSERT ON T2 " + "BEGIN  UPDATE T2 SET Type= CASE " + "WHEN new._id=_id AND new.SubCat IS NOT NULL " + " THEN (SELECT T2._id FROM T2 WHERE new.Category=T2.Category AND T2.SubCat IS NULL) " + "ELSE Type END; END");
		// New categories are always inserted with Type 0 and Visible 1. The trigger above then
		// fills in Type.
		mDb.execSQL(
				"INSERT INTO main.T2(Category, SubCat, Type, Visible, ColorCat, IconCat, StampDate) "
						+ "SELECT db_sync.T2.Category, db_sync.T2.SubCat, 0, 1, db_sync.T2.ColorCat, db_sync.T2.IconCat, db_sync.T2.StampDate "
						+ "FROM db_sync.T2 JOIN db_sync.T14 "
						+ "WHERE db_sync.T14.StampDate=db_sync.T2.StampDate AND db_sync.T14.Type=2");
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_cat");
		// The trigger is dropped so that copying sync values does not restamp LastChange and Type
		// in T14. It is recreated right after.
		mDb.execSQL("DROP TRIGGER IF EXISTS update_sync_cat");
		mDb.execSQL(
				"UPDATE main.T2 SET Category=ifnull((SELECT db_sync.T2.Category FROM db_sync.T2 JOIN db_sync.T14 WHERE db_sync.T2.StampDate=main.T2.StampDate AND main.T2.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=4), main.T2.Category), "
						+ "SubCat=ifnull((SELECT db_sync.T2.SubCat FROM db_sync.T2 JOIN db_sync.T14 WHERE db_sync.T2.StampDate=main.T2.StampDate AND main.T2.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=4), main.T2.SubCat)");
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_sync_cat UPDATE OF Category, SubCat ON T2 " + "BEGIN UPDATE T14 SET LastChange=strftime('%s','now')*1000, Type=2 " + " WHERE T14.StampDate=old.StampDate; " + "END;");
		// Copies the sync LastChange for updated rows, so both sides hold the same value.
		mDb.execSQL(
				"UPDATE T14 SET LastChange=ifnull((SELECT db_sync.T14.LastChange FROM db_sync.T14 WHERE main.T14.StampDate=db_sync.T14.StampDate AND db_sync.T14.Type=4),  main.T14.LastChange)");
		// Keeps a trigger inside the sync file from firing on the T1 rewrite below.
		mDb.execSQL("DROP TRIGGER IF EXISTS db_sync.update_sync_exp");
		// Rewrites sync expense categories from sync T2 ids to main T2 ids via StampDate. This
		// must follow the insert so new categories already have main ids. Unmatched rows get 0.
		mDb.execSQL(
				"UPDATE db_sync.T1 SET Category =ifnull((SELECT main.T2._id FROM main.T2 JOIN db_sync.T2 WHERE main.T2.StampDate=db_sync.T2.StampDate "
						+ "AND db_sync.T2._id=db_sync.T1.Category), 0)");

		return intReturns;
	}

	public int[] syncAcc() {
		int[] intReturns = new int[3];
		Cursor mCur;

		// Adding new accounts in main accounts table
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_stamp_acc UPDATE OF StampDate ON T3 " + "BEGIN UPDATE T13 SET StampDate=NEW.StampDate WHERE T13.StampDate=OLD.StampDate; END");
		// Same StampDate alignment as in syncCat, with update_stamp_acc carrying the change over
		// to T13.
		mDb.execSQL(
				"UPDATE T3 SET StampDate=ifnull((SELECT db_sync.T3.StampDate FROM db_sync.T3 WHERE main.T3.TitleAccount IS db_sync.T3.TitleAccount AND main. T3.SubTitle IS db_sync.T3.SubTitle),  main.T3.StampDate)");
		mDb.execSQL("DROP TRIGGER IF EXISTS update_stamp_acc");
		// This step copies the sync LastChange for every matching stamp, before the merge types
		// are set.
		mDb.execSQL(
				"UPDATE T13 SET LastChange=ifnull((SELECT db_sync.T13.LastChange FROM db_sync.T13 WHERE main.T13.StampDate=db_sync.T13.StampDate),  main.T13.LastChange)");
		// Define merge type for accounts with this StampDate in table T13
		mDb.execSQL(
				"UPDATE db_sync.T13 SET Type=ifnull((SELECT 1 FROM main.T13 WHERE db_sync.T13.StampDate= main.T13.StampDate), 0)");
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
		intReturns[0] = mCur.getCount();
		mCur = mDb.rawQuery("SELECT db_sync.T13._id FROM db_sync.T13 WHERE db_sync.T13.Type=2", null);
		intReturns[1] = mCur.getCount();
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
		mDb.execSQL(
				"INSERT INTO main.T3(TitleAccount, SubTitle, Type, TotOutPending, ClosingDate, Visible, Currency, StampDate) "
						+ "SELECT db_sync.T3.TitleAccount, db_sync.T3.SubTitle, db_sync.T3.Type, db_sync.T3.TotOutPending, db_sync.T3.ClosingDate, 1, db_sync.T3.Currency, db_sync.T3.StampDate "
						+ "FROM db_sync.T3 JOIN db_sync.T13 "
						+ "WHERE db_sync.T13.StampDate=db_sync.T3.StampDate AND db_sync.T13.Type=2");
		mDb.execSQL("DROP TRIGGER IF EXISTS insert_acc");
		mDb.execSQL("DROP TRIGGER IF EXISTS update_sync_acc");
		mDb.execSQL(
				"UPDATE main.T3 SET TitleAccount=ifnull((SELECT db_sync.T3.TitleAccount FROM db_sync.T3 JOIN db_sync.T13 WHERE db_sync.T3.StampDate=main.T3.StampDate AND main.T3.StampDate=db_sync.T13.StampDate AND db_sync.T13.Type=4), main.T3.TitleAccount), "
						+ "SubTitle=ifnull((SELECT db_sync.T3.SubTitle FROM db_sync.T3 JOIN db_sync.T13 WHERE db_sync.T3.StampDate=main.T3.StampDate AND main.T3.StampDate=db_sync.T13.StampDate AND db_sync.T13.Type=4), main.T3.SubTitle)");

		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_sync_acc UPDATE OF TitleAccount, SubTitle ON T3 " + "BEGIN UPDATE T13 SET LastChange=strftime('%s','now')*1000, Type=2 " + " WHERE T13.StampDate=old.StampDate; " + "END;");
		// Map the accounts of the synced expenses to the main ids
		mDb.execSQL("DROP TRIGGER IF EXISTS db_sync.update_sync_exp");
		// There is no ifnull here, so an expense whose sync account has no main match gets a NULL
		// Account.
		mDb.execSQL(
				"UPDATE db_sync.T1 SET Account = (SELECT main.T3._id FROM main.T3 JOIN db_sync.T3 WHERE main.T3.StampDate=db_sync.T3.StampDate "
						+ "AND db_sync.T3._id=db_sync.T1.Account)");

		return intReturns;
	}

	public int[] syncExp() {
		int[] intReturns = new int[3];
		Cursor mCur;

		// The trigger is dropped so merge writes to T1 do not mark T12 rows as changed. It is
		// recreated at the end.
		mDb.execSQL("DROP TRIGGER IF EXISTS update_sync_exp");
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
		intReturns[0] = mCur.getCount();
		mCur = mDb.rawQuery("SELECT db_sync.T12._id FROM db_sync.T12 WHERE db_sync.T12.Type=2", null);
		intReturns[1] = mCur.getCount();
		mCur = mDb.rawQuery("SELECT db_sync.T12._id FROM db_sync.T12 WHERE db_sync.T12.Type=4", null);
		intReturns[2] = mCur.getCount();
		mCur.close();

		// Delete the T15 rows linked to removed expenses
		if (versionAttachedDB > 15) {
			// This runs before the T1 delete because T15.Ammount holds a main T1 _id, and the link
			// is lost once that row is gone.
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

		if (versionAttachedDB > 15) {
			// This follows the T1 insert so the new main _id can be found through StampDate.
			mDb.execSQL(
					"INSERT INTO main.T15 (Ammount, Type, colTable, colPercentage, colMinimum, colNeto, Account, Category) " + "SELECT main.T1._id, db_sync.T15.Type, db_sync.T15.colTable, db_sync.T15.colPercentage, db_sync.T15.colMinimum, db_sync.T15.colNeto, db_sync.T15.Account, db_sync.T15.Category "
							+ "FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND db_sync.T1.StampDate=db_sync.T12.StampDate AND "
							+ "db_sync.T1.StampDate= main.T1.StampDate AND " + "db_sync.T12.Type=2");
		}

		// Map the Type link of synced expenses to the main ids
		Cursor cur2 = mDb.query("db_sync.T1", new String[]{"_id", "Type"}, "Type=2 AND Type>0", null, null, null,
				null);
		if (cur2.moveToFirst()) {
			do {
				long intType = cur2.getLong(1);
				Cursor cur3 = mDb.query("db_sync.T1", new String[]{"_id", "StampDate"}, "_id=" + intType, null, null,
						null, null);
				cur3.moveToFirst();
				long intStampType = cur3.getLong(1);
				cur3 = mDb.query("main.T1", new String[]{"_id"}, "StampDate=" + intStampType, null, null, null, null);
				cur3.moveToFirst();
				long intMainType = cur3.getLong(0);
				cur3.close();
				ContentValues args = new ContentValues();
				args.put("Type", intMainType);
				mDb.update("main.T1", args, "StampDate=" + intStampType, null);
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
			mDb.execSQL(
					"UPDATE main.T15 SET colPercentage=IFNULL((SELECT db_sync.T15.colPercentage FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND "
							+ "db_sync.T1.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.StampDate= main.T1.StampDate AND " + "main.T1._id= main.T15.Ammount AND " + "db_sync.T12.Type=4), main.T15.colPercentage), "
							+ "colMinimum=IFNULL((SELECT db_sync.T15.colMinimum FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND "
							+ "db_sync.T1.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.StampDate= main.T1.StampDate AND " + "main.T1._id= main.T15.Ammount AND " + "db_sync.T12.Type=4), main.T15.colMinimum), "
							+ "colNeto=IFNULL((SELECT db_sync.T15.colNeto FROM db_sync.T15 JOIN db_sync.T1 JOIN db_sync.T12 JOIN main.T1 WHERE db_sync.T15.Ammount=db_sync.T1._id AND "
							+ "db_sync.T1.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.StampDate= main.T1.StampDate AND " + "main.T1._id= main.T15.Ammount AND " + "db_sync.T12.Type=4), main.T15.colNeto)");
		}

		mDb.execSQL(
				"UPDATE main.T12 SET LastChange=ifnull((SELECT db_sync.T12.LastChange FROM db_sync.T1 JOIN db_sync.T12 WHERE db_sync.T1.StampDate=db_sync.T12.StampDate AND "
						+ "main.T12.StampDate=db_sync.T12.StampDate AND " + "db_sync.T12.Type=4), main.T12.LastChange)");

		// strftime('%s','now')*1000 gives epoch milliseconds at whole-second precision, so at
		// second 1000 this stores 1000123. The trigger fires only on Ammount, Category or Status.
		mDb.execSQL(
				"CREATE TRIGGER IF NOT EXISTS update_sync_exp UPDATE OF Ammount, Category, Status ON T1 "
						+ "BEGIN UPDATE T12 SET LastChange=strftime('%s','now')*1000+123, Type=2 " + " WHERE T12.StampDate=old.StampDate; "
						+ "END;");

		return intReturns;
	}

	/**
	 * The inner join leaves out expenses with no matching T3 account. The left join keeps expenses
	 * with no category, with CatTitle and SubCat as NULL. The cursor is returned on its first row
	 * and also kept in mCur.
	 */
	public Cursor fetchAllExpenses() {

		mCur = mDb.rawQuery("SELECT T3._id, T3.TitleAccount, T3.idSub, T3.SubTitle, T1._id, T1.Account, T1.Ammount, T1.Category, T1.Date, T1.Status, T1.Comments, T1.Note,"
				+ " T2.Category AS CatTitle, T2.SubCat, T3.Type, T1.ProjectId " + "FROM T3 JOIN T1 ON T3._id = T1.Account LEFT JOIN T2 ON T2._id = T1.Category " + "ORDER BY T1.Date DESC", null);

		if (mCur != null)
			mCur.moveToFirst();
		return mCur;
	}
}
