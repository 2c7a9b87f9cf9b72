/*
 * Robolectric tests for the Database screen (DatabaseInfo) and the jobs it reaches: the SD-card
 * backup and restore, the automatic backup alarm, CSV export through ReportStatement and import
 * back, setting a password through SetSecurity and EnterPassword, the Dropbox rows, and the info,
 * rating, upgrade and contact rows. The helpers open each screen by clicking as a user would. They
 * seed and count transactions through DataDbAdapter, and they pass each child activity's answer
 * back with receiveResult. setUp mounts the SD card and runs AsyncTask bodies at once, so idling
 * the main looper is enough for a click's background work to land. tearDown wipes the Spensa
 * folder and resets the static fields the screens keep, so one test's state does not reach the
 * next.
 */
package com.welsalor.cug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.*;

/** The Database screen's jobs, from cug → HomeScreen → Database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Gives each test a fresh folder; the Dropbox test uses it as its local store.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before public void setUp() { // the SD card is in; AsyncTasks run at once
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runnable::run executes every AsyncTask body on the calling thread, so results are ready
		// once idle() has drained the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After public void tearDown() throws Exception { // statics the screens keep for the whole process, and the SD card
		// Sorting the walked paths in reverse order puts files before the folders that hold them,
		// so each folder is empty when it is deleted. A folder that was never created throws
		// NoSuchFileException, and that is ignored.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(Environment.getExternalStorageDirectory(), "Spensa").toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (java.nio.file.NoSuchFileException e) { }
		// These are the default export layout: eleven fields in their natural order, with only the
		// first six selected. exportEverythingWritesTheDefaultFields depends on this, and
		// exportWritesOnlyTheChosenFieldsInTheirOrder changes it.
		ReportStatement.order = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
		ReportStatement.selected = new boolean[] {true, true, true, true, true, true, false, false, false, false, false};
		// Tests set these two flags to steer DatabaseInfo after a Dropbox link, so they are turned
		// off again here.
		DatabaseInfo.JUST_LINK_BACKUP_UPLOAD = false;
		DatabaseInfo.JUST_LINK_DOWNLOAD_RESTORE = false;
		System.clearProperty("dropbox.stub.dir");
	}

	static DatabaseInfo open(HomeScreen home) {
		home.findViewById(R.id.database).performClick();
		// DatabaseInfo is built from the intent HomeScreen actually started, so it gets the same
		// extras as in the app.
		return Robolectric.buildActivity(DatabaseInfo.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void add(Context c, int account, int category, double amount) {
		DataDbAdapter db = new DataDbAdapter(c).open();
		// Each call opens and closes its own adapter and writes one transaction dated now. The
		// note contains a comma, which the export has to quote.
		db.addTransaction(account, 0, category, "lunch, with Bob", amount, 0, System.currentTimeMillis(), null, 0, 1, 1);
		db.closeWithoutAlarm();
	}

	static int transactions(Context c) {
		DataDbAdapter db = new DataDbAdapter(c).open();
		int n = db.numTransactions();
		db.closeWithoutAlarm();
		return n;
	}

	/**
	 * Runs every task queued on the main looper, including AsyncTask completions and dialogs
	 * posted by clicks.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Takes the next activity started for a result off the queue; if nothing was started, reading
	 * .intent throws.
	 */
	static Intent nextForResult(Activity a) { return shadowOf(a).getNextStartedActivityForResult().intent; }

	static void backup(DatabaseInfo d) {
		d.findViewById(R.id.reng_create_backup).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Backup to SDCard"
		idle();
	}

	/** Export everything; clicks are views of ReportStatement. Returns the file the alert names. */
	static File exportAll(DatabaseInfo d, int... clicks) {
		d.findViewById(R.id.reng_export).performClick();
		// Export first asks ReportStatement which fields to write, and the per-category totals
		// line is hidden in this mode.
		Intent report = nextForResult(d);
		ReportStatement rs = Robolectric.buildActivity(ReportStatement.class, report).setup().get();
		assertEquals(View.GONE, rs.findViewById(R.id.line_tot_cat).getVisibility());
		// Each id is clicked in the order given, so reordering clicks such as up2 stack one on top
		// of the other.
		for (int id : clicks) rs.findViewById(id).performClick();
		rs.findViewById(R.id.ok).performClick();
		// Only the result code is forwarded, with null data; DatabaseInfo then writes the file and
		// shows an alert that names it.
		shadowOf(d).receiveResult(report, shadowOf(rs).getResultCode(), null);
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		System.out.println(msg);
		// The path is everything after the first ": " in the message. For a message ending in ":
		// /sdcard/Spensa/x.csv", this gives that file.
		return new File(msg.substring(msg.indexOf(": ") + 2));
	}

	static List<String> lines(File f) throws Exception {
		System.out.println(Files.readAllLines(f.toPath()));
		return Files.readAllLines(f.toPath());
	}

	/** Import: the help dialog, OK, then the file in the pick list. Returns the summary or alert. */
	static String importFile(DatabaseInfo d, String name) {
		d.findViewById(R.id.reng_import).performClick();
		shadowOf(d).receiveResult(nextForResult(d), Activity.RESULT_OK, new Intent());
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter files = list.getListView().getAdapter();
		int k = 0;
		while (!files.getItem(k).equals(name)) k++;
		shadowOf(list).clickOnItem(k);
		// Both the import summary and the missing-fields alert arrive as the "TEXT" extra of the
		// next started activity. Summary lines are separated by '\r'.
		String text = shadowOf(d).getNextStartedActivity().getStringExtra("TEXT");
		System.out.println(text.replace('\r', '|'));
		return text;
	}

	/**
	 * Uses the default locale's short date for today, the same form the export writes and the
	 * import has to parse.
	 */
	static final String TODAY = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
	/**
	 * Indexed by c - '0', so only the characters '0' to '9' can be typed.
	 */
	static final int[] DIGITS = {R.id.x0, R.id.x1, R.id.x2, R.id.x3, R.id.x4, R.id.x5, R.id.x6, R.id.x7, R.id.x8, R.id.x9};

	static EnterPassword enterPassword(Activity from, int action) {
		Intent i = nextForResult(from);
		// The ACTION extra says what EnterPassword is for: 2 after turning the password on, 3 for
		// a change and 1 when it asks for the password.
		assertEquals(action, i.getIntExtra("ACTION", 0));
		return Robolectric.buildActivity(EnterPassword.class, i).setup().get();
	}

	/** Types into the first and (unless null) the second field, then OK; returns any refusal. */
	static String type(EnterPassword e, String first, String second) {
		// Clears earlier dialogs, so an alert seen after OK must come from this attempt.
		ShadowAlertDialog.reset();
		e.findViewById(R.id.pass1).performClick();
		for (char c : first.toCharArray()) e.findViewById(DIGITS[c - '0']).performClick();
		// A null second skips the confirm field, which is the ask-for-password case. An empty
		// string taps that field but types nothing into it.
		if (second != null) {
			e.findViewById(R.id.pass2).performClick();
			for (char c : second.toCharArray()) e.findViewById(DIGITS[c - '0']).performClick();
		}
		e.findViewById(R.id.b_ok).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// A null result means no alert appeared, so the entry was accepted.
		return refused == null ? null : shadowOf(refused).getMessage().toString();
	}

	@Test
	public void backupToSdCardCopiesTheDatabaseAndShowsItsCounts() {
		HomeScreen home = StartTest.start();
		add(home, 1, 5, -12.5);
		DatabaseInfo d = open(home);
		// Before the first backup, the backup column counts 0 transactions, even though one
		// already exists live.
		assertEquals("0", text(d, R.id.backup_num_transactions));
		backup(d);
		// A finished backup closes DatabaseInfo, so the screen is opened again to read the new
		// counts.
		assertTrue(d.isFinishing());

		d = open(home);
		System.out.println("backup: " + text(d, R.id.backup_num_transactions) + " transactions, " + text(d, R.id.date));
		// The backup's counts match the live database: 3 accounts, the one added transaction, and
		// the same number of categories.
		assertEquals("3", text(d, R.id.backup_num_accounts));
		assertEquals("1", text(d, R.id.backup_num_transactions));
		assertEquals(text(d, R.id.db_num_categories), text(d, R.id.backup_num_categories));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Spensa/Backup/data").getPath(), text(d, R.id.path));
	}

	@Test
	public void closingTheDatabaseArmsTheAutomaticBackupAndItsAlarmWritesIt() {
		HomeScreen home = StartTest.start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// Taking DatabaseInfo through destroy closes its database, and that close schedules the
		// alarm checked below.
		Robolectric.buildActivity(DatabaseInfo.class, new Intent(home, DatabaseInfo.class)).setup().pause().stop().destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(Backup.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm fires about ten minutes after now, rounded to whole minutes.
		assertEquals(10, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));

		DataDbAdapter db = new DataDbAdapter(home).open();
		// Opening an adapter removes the pending alarm, so nothing is scheduled while the database
		// is in use.
		assertNull(alarms.peekNextScheduledAlarm()); // open cancels it
		db.addTransaction(1, 0, 0, null, -4, 0, System.currentTimeMillis(), null, 0, 1, 1);
		// A plain close() arms the alarm again, unlike closeWithoutAlarm. Firing the alarm starts
		// Backup, and idling lets it write the file.
		db.close();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();

		SQLiteDatabase copy = SQLiteDatabase.openDatabase(
				new File(Environment.getExternalStorageDirectory(), "Spensa/Backup/data").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The copy is read straight from the backup file and holds the single transaction written
		// before the close.
		assertEquals(1, copy.rawQuery("SELECT _id FROM T1", null).getCount());
		copy.close();
	}

	@Test
	public void restoreCopiesTheBackupOverTheLiveDatabase() {
		HomeScreen home = StartTest.start();
		// With no backup file yet, restore only shows a toast and leaves the database as it is.
		open(home).findViewById(R.id.reng_restore_backup).performClick();
		assertEquals("Backup file not found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, transactions(home));

		add(home, 1, 5, -12.5);
		backup(open(home));
		add(home, 3, 0, 80);
		DatabaseInfo d = open(home);
		// Two transactions are live but the backup holds one, so the restore is seen as the count
		// dropping back to 1.
		assertEquals("2", text(d, R.id.db_num_transactions));
		d.findViewById(R.id.reng_restore_backup).performClick();
		assertEquals("Database restored", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		assertEquals(1, transactions(home));

		// A new install (no categories) takes the backup at start.
		home.deleteDatabase(DataDbAdapter.DATABASE_NAME);
		// Deleting the database makes the next start look like a new install, and that start
		// restores the backup found on the SD card.
		assertEquals(1, transactions(StartTest.start()));
	}

	@Test
	public void exportEverythingWritesTheDefaultFields() throws Exception {
		HomeScreen home = StartTest.start();
		add(home, 1, 5, -12.5);
		File csv = exportAll(open(home));
		// Exported files go straight into the Spensa folder on the SD card.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Spensa"), csv.getParentFile());
		List<String> lines = lines(csv);
		assertEquals("Date,Account,Subaccount,Category,Subcategory,Amount", lines.get(0));
		// The row opens with the date, the account name and an empty subaccount. The text field
		// that follows begins with a quote, and the last text field ends with one before the
		// amount.
		assertTrue(lines.get(1).startsWith(TODAY + ",My Bank,,\""));
		assertTrue(lines.get(1).endsWith("\",-12.5"));
		assertEquals(2, lines.size());
	}

	@Test
	public void exportWritesOnlyTheChosenFieldsInTheirOrder() throws Exception {
		HomeScreen home = StartTest.start();
		add(home, 1, 0, -12.5);
		// Account up above Date, Subaccount off, the last row (Photo file) on.
		List<String> lines = lines(exportAll(open(home), R.id.up2, R.id.check3, R.id.check11));
		// The header shows the reordered and filtered columns: Account now comes before Date,
		// Subaccount is gone, and Photo file is added at the end.
		assertEquals("Account,Date,Category,Subcategory,Amount,Photo file", lines.get(0));
		// Category 0 leaves Category and Subcategory empty, and the photo column is empty at the
		// end of the row.
		assertEquals("My Bank," + TODAY + ",,,-12.5,", lines.get(1));
	}

	@Test
	public void importReadsBackAnExportedFile() throws Exception {
		HomeScreen home = StartTest.start();
		add(home, 1, 5, -12.5);
		add(home, 3, 0, 80);
		DatabaseInfo d = open(home);
		File csv = exportAll(d);
		List<String> exported = lines(csv);
		// The file is read back as two added rows, which next to the two originals makes four.
		assertTrue(importFile(d, csv.getName()).startsWith("Transactions added: 2\r"));
		assertEquals(4, transactions(home));
		// Each row came back whole: exported again, it is there twice.
		List<String> again = lines(exportAll(d));
		// The header is skipped. Each of the two data rows from the first export must appear
		// exactly twice in the second, which shows that every field came back unchanged.
		for (String row : exported.subList(1, 3)) assertEquals(2, Collections.frequency(again, row));
	}

	@Test
	public void importSkipsRowsThatDoNotParseAndAlertsOnMissingColumns() throws Exception {
		HomeScreen home = StartTest.start();
		DatabaseInfo d = open(home);
		File dir = new File(Environment.getExternalStorageDirectory(), "Spensa");
		dir.mkdirs();
		// The first file has four data rows: one valid, one with a bad date, one with an unknown
		// account and one with a bad amount. Each bad row is counted once under its own heading,
		// and only the valid row is added.
		Files.write(new File(dir, "mine.csv").toPath(), ("Date,Account,Amount\n" + TODAY + ",My Bank,-5.5\n"
				+ "not a date,My Bank,-3\n" + TODAY + ",Nobody,-2\n" + TODAY + ",My Cash,abc\n").getBytes());
		Files.write(new File(dir, "no_amount.csv").toPath(), ("Date,Account,Total\n" + TODAY + ",My Bank,-5.5\n").getBytes());

		String summary = importFile(d, "mine.csv");
		assertTrue(summary.startsWith("Transactions added: 1\r"));
		assertTrue(summary.contains("1 rows without a known account"));
		assertTrue(summary.contains("1 rows without a valid amount"));
		assertTrue(summary.contains("1 rows without a valid date"));
		assertEquals(1, transactions(home));

		// A header without an Amount column stops the whole import with this alert, and the count
		// stays at 1.
		assertEquals("Fields not found: Amount", importFile(d, "no_amount.csv"));
		assertEquals(1, transactions(home));
	}

	@Test
	public void importReadsAFileLongerThanOneReadBuffer() throws Exception {
		HomeScreen home = StartTest.start();
		DatabaseInfo d = open(home);
		File dir = new File(Environment.getExternalStorageDirectory(), "Spensa");
		dir.mkdirs();
		StringBuilder csv = new StringBuilder("Date,Account,Amount\n");
		// Each row is about 25 characters, so 4000 rows make roughly 100,000 characters, and every
		// row must still be counted.
		for (int i = 0; i < 4000; i++) csv.append(TODAY).append(",My Bank,-1.25\n"); // about 100,000 characters
		Files.write(new File(dir, "long.csv").toPath(), csv.toString().getBytes());
		assertTrue(importFile(d, "long.csv").startsWith("Transactions added: 4000\r"));
	}

	@Test
	public void passwordIsSetChangedAskedForAndRemoved() {
		HomeScreen home = StartTest.start();
		DatabaseInfo d = open(home);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		d.findViewById(R.id.options).performClick();
		d.findViewById(R.id.reng_security).performClick();
		// The security row is reached through the options panel and starts SetSecurity without
		// asking for a result.
		SetSecurity security = Robolectric.buildActivity(SetSecurity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		security.findViewById(R.id.togglebutton).performClick();
		EnterPassword e = enterPassword(security, 2);
		// The three attempts hit the length rule, then the matching rule, then succeed. Success
		// stores the digits under ST_PASSWORD and returns RESULT_OK.
		assertEquals("The password must have at least 3 digits", type(e, "12", ""));
		assertEquals("The passwords do not match", type(e, "3", "124"));
		assertNull(type(e, "123", "123"));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("123", prefs.getString("ST_PASSWORD", null));

		security.findViewById(R.id.change_password).performClick();
		// Changing the password opens EnterPassword with ACTION 3, and the new digits replace the
		// stored ones.
		assertNull(type(enterPassword(security, 3), "456", "456"));
		assertEquals("456", prefs.getString("ST_PASSWORD", null));

		// With a password on, a fresh start asks for it. A wrong entry alerts and keeps the screen
		// open, and the stored password finishes it.
		e = enterPassword(StartTest.start(), 1);
		assertEquals("Incorrect password", type(e, "123", null));
		assertFalse(e.isFinishing());
		assertNull(type(e, "456", null));
		assertTrue(e.isFinishing());

		ActivityController<DatabaseInfo> back = Robolectric.buildActivity(DatabaseInfo.class, new Intent(home, DatabaseInfo.class)).setup();
		// Leaving DatabaseInfo and coming back through restart asks for the password again.
		back.pause().stop().restart();
		enterPassword(back.get(), 1);

		// Turning the toggle off clears both the activation flag and the stored password.
		security.findViewById(R.id.togglebutton).performClick();
		assertFalse(prefs.getBoolean("PASSWORD_ACTIVATED", true));
		assertNull(prefs.getString("ST_PASSWORD", null));
	}

	@Test
	public void dropboxRowsOpenTheUpgradeDialog() {
		DatabaseInfo d = open(StartTest.start());
		d.findViewById(R.id.options).performClick();
		d.findViewById(R.id.reng_dropbox_login).performClick();
		d.findViewById(R.id.b_sync).performClick();
		d.findViewById(R.id.reng_create_backup).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Backup to Dropbox"
		Intent upgrade = null;
		// The Dropbox login, sync and backup-to-Dropbox rows each start the upgrade dialog with
		// the sync text, in the order they were clicked. Only the last one is answered.
		for (int i = 0; i < 3; i++) {
			upgrade = nextForResult(d);
			assertEquals(CustomDialog.class.getName(), upgrade.getComponent().getClassName());
			assertEquals(d.getString(R.string.upgrade_sync), upgrade.getStringExtra("TEXT"));
		}
		// BUTTON 1 in the dialog's answer opens the pro store page and finishes DatabaseInfo.
		shadowOf(d).receiveResult(upgrade, Activity.RESULT_OK, new Intent().putExtra("BUTTON", 1));
		assertEquals("market://details?id=com.welsalor.cug_pro", shadowOf(d).getNextStartedActivity().getDataString());
		assertTrue(d.isFinishing());
	}

	@Test
	public void behindTheGateDropboxUploadListAndDownloadUseTheLocalStore() throws Exception {
		File store = tmp.newFolder("dropbox");
		// The property points the Dropbox calls at the temporary folder, and the upload below is
		// found as a file there.
		System.setProperty("dropbox.stub.dir", store.getPath());
		HomeScreen home = StartTest.start();
		add(home, 1, 5, -12.5);
		ActivityController<DatabaseInfo> screen = Robolectric.buildActivity(DatabaseInfo.class, new Intent(home, DatabaseInfo.class)).setup();
		DatabaseInfo d = screen.get();
		// Sign in: the first-login message, then the session finishes in onResume.
		ReflectionHelpers.callInstanceMethod(d, "callDialogFirstTimeLogin");
		// The private first-login method is called through reflection and its message is answered
		// OK. Pausing and resuming then completes the session, which stores "local-key".
		shadowOf(d).receiveResult(nextForResult(d), Activity.RESULT_OK, new Intent());
		screen.pause().resume();
		assertEquals("local-key", PreferenceManager.getDefaultSharedPreferences(home).getString("DROPBOX_KEY", null));

		// Upload: the SD backup, then its copy to Dropbox.
		ReflectionHelpers.setStaticField(DatabaseInfo.class, "JUST_BACKUP", false);
		// With JUST_BACKUP off and the upload flag on, the backup task goes on to copy the SD
		// backup to Dropbox.
		DatabaseInfo.JUST_LINK_BACKUP_UPLOAD = true;
		// backupBeforeSync is an inner AsyncTask class, so its constructor takes the enclosing
		// DatabaseInfo.
		Constructor<?> task = Class.forName(DatabaseInfo.class.getName() + "$backupBeforeSync").getDeclaredConstructor(DatabaseInfo.class);
		task.setAccessible(true);
		((AsyncTask<Void, ?, ?>) task.newInstance(d)).execute();
		// Because of setUp, execute() ran the body at once, and idling finishes the task's
		// main-thread steps.
		idle();
		String[] uploaded = store.list();
		assertEquals(1, uploaded.length);
		assertTrue(uploaded[0].startsWith("data_backup_"));

		// List and download: the chosen backup replaces the live database.
		add(home, 3, 0, 80);
		// A second live transaction is added first, so a restore shows up as the count dropping
		// back to 1.
		ReflectionHelpers.callInstanceMethod(d, "restoreFromDropbox");
		idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dropbox lists: " + list.getListView().getAdapter().getItem(0));
		// Picking the first listed backup downloads it and writes it over the live database.
		shadowOf(list).clickOnItem(0);
		idle();
		assertEquals("Database restored", ShadowToast.getTextOfLatestToast());
		assertEquals(1, transactions(home));
	}

	@Test
	public void aboutRateContactAndUpgradeRowsSendTheirIntents() {
		DatabaseInfo d = open(StartTest.start());
		d.findViewById(R.id.reng_info).performClick();
		InfoApp info = Robolectric.buildActivity(InfoApp.class, nextForResult(d)).setup().get();
		ViewGroup about = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		// The about screen's first line shows the app's name.
		assertEquals("cug", ((TextView) about.getChildAt(0)).getText().toString());

		d.findViewById(R.id.reng_rating).performClick();
		assertEquals("market://details?id=com.welsalor.cug", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.reng_upgrade).performClick();
		assertEquals("market://details?id=com.welsalor.cug_pro", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.reng_email).performClick();
		// The contact row starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
		Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@mail.example?subject=Spensa&body=", mail.getDataString());
	}
}
