/*
 * Drives Bills, which HomeScreen starts for a result, and AddTransaction, which Bills starts for a
 * result to add, edit, pay or skip a bill. Field pickers are never built: give takes the picker's
 * queued intent and hands a chosen answer straight back with receiveResult, and pick taps an entry
 * of the latest list dialog. Outcomes are checked on screen, in the database through the PER_
 * fields that fetchBill fills, in scheduled alarms, and in toasts. Dates are computed from the
 * current time, and plus repeats the Calendar arithmetic so the expected due dates match.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Bills and transfer-bills from HomeScreen's Bills button; reminders, pay or skip, auto-pay, forecast. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;

	/** HomeScreen → Bills, as HomeScreen starts it. */
	static Bills openBills(HomeScreen home) {
		home.findViewById(R.id.bill).performClick();
		// Bills is started for a result, so its intent is taken from the for-result queue.
		return Robolectric.buildActivity(Bills.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
	}

	/** The AddTransaction that the parent just started, with the extras and request code checked. */
	static AddTransaction addTransaction(IntentForResult req, int type, long rowId, int requestCode) {
		assertEquals(AddTransaction.class.getName(), req.intent.getComponent().getClassName());
		// These extras tell AddTransaction its job. The tests expect TYPE 2 with request 3 to add
		// a bill, 7 with request 3 to add a transfer-bill, 2 with request 1 to edit, and 3 with
		// request 2 to pay or skip.
		assertEquals(type, req.intent.getIntExtra("TYPE", -1));
		assertEquals(rowId, req.intent.getLongExtra("ROWID", -1));
		assertEquals(requestCode, req.requestCode);
		return Robolectric.buildActivity(AddTransaction.class, req.intent).setup().get();
	}

	/** Clicks a field that opens a picker and returns the picker's answer. */
	static void give(Activity a, int viewId, Intent answer) {
		a.findViewById(viewId).performClick();
		// The answer's extras must use the keys AddTransaction reads, such as AMMOUNT, CATEGORY,
		// DATE and ID.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
	}

	/** Picks an item of the list dialog just shown. */
	static void pick(int item) {
		// No view is passed, and the item number serves as both position and id.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		ShadowLooper.idleMainLooper();
	}

	/** Clicks a button of AddTransaction and hands its result back to Bills. */
	static void press(Bills bills, IntentForResult req, AddTransaction at, int button) {
		at.findViewById(button).performClick();
		// The result goes back with the original request intent, so Bills' onActivityResult sees
		// the request code it used.
		shadowOf(bills).receiveResult(req.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
	}

	/** The list row that shows bill id. */
	static View row(Bills bills, long id) {
		ListView lv = bills.getListView();
		// Without a measure and layout pass the list has no child views. The 4000-pixel height
		// lets every bill get a row, and child index equals position only because the list starts
		// at its top.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		for (int p = 0; p < lv.getCount(); p++)
			if (lv.getItemIdAtPosition(p) == id) return lv.getChildAt(p);
		throw new AssertionError("no row for bill " + id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static long addBill(DataDbAdapter db, int freq, int often, int account2, int category, double amount, long date, long alarm, long until, int auto) {
		// The other addBill arguments are fixed to the constants shown. The tests show a bill
		// repeating every often + 1 units: freq 0 with often 1 moves 14 days, freq 1 one month,
		// freq 2 with often 2 three years, and freq 3 with often 2 three days.
		return db.addBill(freq, often, 1, 0, category, null, amount, 0, date, null, alarm, 0, until, auto, account2);
	}

	/** date moved by n units of a Calendar field, as the app moves it. */
	static long plus(long date, int field, int n) {
		// Calendar.add clamps to the last day of a shorter month, so January 31 plus one month
		// gives the end of February.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.add(field, n);
		return c.getTimeInMillis();
	}

	static ShadowAlarmManager alarms(Context c) {
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
	}

	/** Taps the bill's row and pays (b_ok) or skips (b_skip) it in AddTransaction TYPE 3. */
	static void payOrSkip(Bills bills, long id, int button) {
		ListView lv = bills.getListView();
		View r = row(bills, id);
		// Tapping a row opens AddTransaction for that bill, where it can be paid or skipped.
		lv.performItemClick(r, lv.getPositionForView(r), id);
		IntentForResult pay = shadowOf(bills).getNextStartedActivityForResult();
		press(bills, pay, addTransaction(pay, 3, id, 2), button);
	}

	@Test
	public void addEditAndDeleteABillAndATransferBill() {
		Bills bills = openBills(StartTest.start());
		DataDbAdapter db = new DataDbAdapter(bills).open();
		// A monthly bill due in 3 days with a reminder one day before.
		bills.findViewById(R.id.b_add).performClick();
		IntentForResult req = shadowOf(bills).getNextStartedActivityForResult();
		AddTransaction at = addTransaction(req, 2, 0, 3);
		assertFalse(at.findViewById(R.id.rect_bills_auto).isClickable());
		// A negative amount is an expense, shown in the list as "-$42.50".
		give(at, R.id.rect_ammount, new Intent().putExtra("AMMOUNT", -42.5));
		give(at, R.id.rect_category, new Intent().putExtra("CATEGORY", 5));
		give(at, R.id.rect_date, new Intent().putExtra("DATE", System.currentTimeMillis() + 3 * DAY));
		// Position 2 of the reminder list is "One day before due", which is stored as 10800 in
		// PER_AlarmWhen.
		at.findViewById(R.id.rect_bills_alarm).performClick();
		pick(2);
		assertEquals("One day before due", ((TextView) at.findViewById(R.id.t_alarm_date)).getText().toString());
		press(bills, req, at, R.id.b_ok);
		// Only the bill with a reminder gets an alarm.
		assertEquals(1, alarms(bills).getScheduledAlarms().size());

		// A transfer-bill to My Cash due now, every 2 weeks until a date.
		bills.findViewById(R.id.b_add_transfer).performClick();
		req = shadowOf(bills).getNextStartedActivityForResult();
		at = addTransaction(req, 7, 0, 3);
		give(at, R.id.rect_ammount, new Intent().putExtra("AMMOUNT", 100.0));
		give(at, R.id.rect_account_to, new Intent().putExtra("ID", 3));
		at.findViewById(R.id.rect_bills_frequency).performClick();
		// Frequency position 1 is stored as PER_TypeFreq 0, and position 0 as 3, so list position
		// and stored code differ.
		pick(1);
		at.findViewById(R.id.rect_bills_often).performClick();
		// Position 1 is stored as PER_Every 1 and shown as "2 Weeks".
		pick(1);
		long until = System.currentTimeMillis() + 60 * DAY;
		// The end date is stored in PER_AlarmOn.
		give(at, R.id.rect_until, new Intent().putExtra("DATE", until));
		assertEquals("2 Weeks", ((TextView) at.findViewById(R.id.t_often)).getText().toString());
		press(bills, req, at, R.id.b_ok);

		assertEquals(2, db.numBills());
		db.fetchBill(1);
		assertEquals(1, db.PER_TypeFreq);
		assertEquals(10800, db.PER_AlarmWhen);
		db.fetchBill(2);
		assertEquals(0, db.PER_TypeFreq);
		assertEquals(1, db.PER_Every);
		assertEquals(3, db.PER_Account2);
		assertEquals(until, db.PER_AlarmOn);
		View monthly = row(bills, 1), transfer = row(bills, 2);
		assertEquals("-$42.50", text(monthly, R.id.l_Ammount));
		assertEquals("Due in 3 days", text(monthly, R.id.l_due));
		assertEquals(bills.textBillsFuture, ((TextView) monthly.findViewById(R.id.l_due)).getCurrentTextColor());
		assertEquals(View.VISIBLE, monthly.findViewById(R.id.b_bell).getVisibility());
		// No date was given, so the transfer-bill is due on the current day.
		assertEquals("Due today", text(transfer, R.id.l_due));
		assertEquals(bills.textBillsToday, ((TextView) transfer.findViewById(R.id.l_due)).getCurrentTextColor());
		assertEquals(">>>", text(transfer, R.id.l_account));

		// Edit the transfer-bill from the context menu: due 2 days ago, daily.
		row(bills, 2).performLongClick();
		pick(0);
		req = shadowOf(bills).getNextStartedActivityForResult();
		// Editing opens TYPE 2 with the bill's id and request 1 even for a transfer-bill, with the
		// target account already filled in.
		at = addTransaction(req, 2, 2, 1);
		assertEquals("My Cash", ((TextView) at.findViewById(R.id.t_account_to)).getText().toString());
		give(at, R.id.rect_date, new Intent().putExtra("DATE", System.currentTimeMillis() - 2 * DAY));
		at.findViewById(R.id.rect_bills_frequency).performClick();
		pick(0);
		press(bills, req, at, R.id.b_ok);
		db.fetchBill(2);
		assertEquals(3, db.PER_TypeFreq);
		assertEquals(3, db.PER_Account2);
		assertEquals("Due 2 days ago", text(row(bills, 2), R.id.l_due));
		// The due text uses one colour each for future, today and past dates.
		assertEquals(bills.textBillsDue, ((TextView) row(bills, 2).findViewById(R.id.l_due)).getCurrentTextColor());

		// Delete the monthly bill: its row and its reminder go.
		row(bills, 1).performLongClick();
		pick(1);
		assertEquals(1, db.numBills());
		assertEquals(1, bills.getListView().getCount());
		// Deleting the only bill with a reminder leaves no alarm.
		assertTrue(alarms(bills).getScheduledAlarms().isEmpty());
	}

	@Test
	public void payWritesTheTransactionSkipWritesNoneAndBothMoveTheDueDate() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		long date = System.currentTimeMillis() + DAY;
		// A monthly expense due tomorrow, and a transfer of 50 to My Cash every two weeks due in
		// two days.
		long monthly = addBill(db, 1, 0, 0, 5, -30, date, 0, 0, 0);
		long transfer = addBill(db, 0, 1, 3, 0, 50, date + DAY, 0, 0, 0);
		Bills bills = openBills(home);

		payOrSkip(bills, monthly, R.id.b_ok);
		assertEquals("Transactions added: 1", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.numTransactions());
		payOrSkip(bills, transfer, R.id.b_ok);
		// Paying the transfer-bill adds two transactions, one for each account, so 1 + 2 = 3.
		assertEquals(3, db.numTransactions());
		payOrSkip(bills, monthly, R.id.b_skip);
		assertEquals("Transactions added: 0", ShadowToast.getTextOfLatestToast());
		assertEquals(3, db.numTransactions());

		db.fetchBill(monthly);
		// Paying once and skipping once moves the monthly bill by two months.
		assertEquals(plus(date, Calendar.MONTH, 2), db.PER_Date);
		db.fetchBill(transfer);
		assertEquals(plus(date + DAY, Calendar.DAY_OF_YEAR, 14), db.PER_Date);
	}

	@Test
	public void theReminderPostsANotificationThatOpensBills() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_YEAR, 5);
		// The assertions below expect this alarm value to give an RTC alarm that repeats daily
		// from 8:30 on the day before the due date.
		addBill(db, 1, 0, 0, 5, -42.5, due.getTimeInMillis(), 10830, 0, 0);
		Bills bills = openBills(home);

		ScheduledAlarm alarm = alarms(bills).getScheduledAlarms().get(0);
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(DAY, alarm.getIntervalMs());
		assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		due.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals(due.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));

		alarms(bills).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// The notification is posted with id 1.
		Notification n = shadowOf((NotificationManager) bills.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Bill AUTO-Parking", shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Bill for -$42.50 due on "));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("BILL", false));
		// Starting HomeScreen with the notification's intent, which carries BILL set to true,
		// makes it go on to Bills.
		HomeScreen again = Robolectric.buildActivity(HomeScreen.class, tap).setup().get();
		assertEquals(Bills.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dueAutomaticBillsArePaidWhenHomeScreenResumes() {
		ActivityController<HomeScreen> controller = StartTest.startController();
		DataDbAdapter db = new DataDbAdapter(controller.get()).open();
		long date = System.currentTimeMillis() - 20 * DAY;
		// auto -1 marks the bill for automatic payment; it repeats weekly and fell due 20 days
		// ago.
		long id = addBill(db, 0, 0, 0, 5, -10, date, 0, 0, -1);
		controller.pause().resume();
		// Occurrences 20, 13 and 6 days ago have passed, giving 3 transactions, and the next due
		// date is 21 days after the first, one day ahead.
		assertEquals("Trans. created auto.: 3", ShadowToast.getTextOfLatestToast());
		assertEquals(3, db.numTransactions());
		db.fetchBill(id);
		assertEquals(plus(date, Calendar.DAY_OF_YEAR, 21), db.PER_Date);
	}

	@Test
	public void theForecastWritesTemporaryTransactionsForTheGraphsAndDeletesThem() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		long date = System.currentTimeMillis() + DAY;
		addBill(db, 1, 0, 0, 5, -30, date, 0, 0, 0);
		addBill(db, 3, 0, 0, 0, -5, date, 0, date + 3 * DAY, 0);
		// a transfer-bill of $300 from My Cash (3) to My Credit (2) every 2 weeks, once before its end
		db.addBill(0, 1, 3, 0, 0, null, 300, 0, date, null, 0, 0, date + 3 * DAY, 0, 2);
		Bills bills = openBills(home);
		// Set after Bills opens, so the forecast task started by the graph button runs at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		bills.findViewById(R.id.b_graph).performClick();
		pick(0);
		IntentForResult graphs = shadowOf(bills).getNextStartedActivityForResult();
		assertEquals(AllGraphs.class.getName(), graphs.intent.getComponent().getClassName());
		assertTrue(graphs.intent.getBooleanExtra("FROM_BILLS", false));
		// The forecast writes six transactions in all; the transfer-bill's share is −300 on My
		// Cash and +300 on My Credit, as the balances show.
		assertEquals(6, db.numTransactions());
		assertEquals(-300, db.getBalanceEndofDate(3, Long.MAX_VALUE, Long.MAX_VALUE), 0);
		assertEquals(300, db.getBalanceEndofDate(2, Long.MAX_VALUE, Long.MAX_VALUE), 0);
		shadowOf(bills).receiveResult(graphs.intent, Activity.RESULT_CANCELED, new Intent());
		// Cancelling AllGraphs deletes every temporary transaction again.
		assertEquals(0, db.numTransactions());
	}

	@Test
	public void theNextDueDateFollowsEachFrequencyUntilTheEndDate() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		Calendar c = Calendar.getInstance();
		// January 31 at 10:00 next year, in the future and at a month end, so the monthly case
		// shows the clamp.
		c.set(c.get(Calendar.YEAR) + 1, Calendar.JANUARY, 31, 10, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long date = c.getTimeInMillis();
		long weekly = addBill(db, 0, 1, 0, 5, -1, date, 0, 0, 0);
		long monthly = addBill(db, 1, 0, 0, 5, -1, date, 0, 0, 0);
		long yearly = addBill(db, 2, 2, 0, 5, -1, date, 0, 0, 0);
		long daily = addBill(db, 3, 2, 0, 5, -1, date, 0, 0, 0);
		long endsOnNext = addBill(db, 3, 0, 0, 5, -1, date, 10830, date + DAY - 3600000, 0);
		long ends = addBill(db, 3, 0, 0, 5, -1, date, 10830, date + 3600000, 0);
		Bills bills = openBills(home);
		// Only the two bills with an alarm value get alarms.
		assertEquals(2, alarms(bills).getScheduledAlarms().size());
		for (long id : new long[] {weekly, monthly, yearly, daily, endsOnNext, ends}) payOrSkip(bills, id, R.id.b_skip);

		db.fetchBill(weekly);
		assertEquals(plus(date, Calendar.DAY_OF_YEAR, 14), db.PER_Date);
		db.fetchBill(monthly);
		c.setTimeInMillis(db.PER_Date);
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
		db.fetchBill(yearly);
		assertEquals(plus(date, Calendar.YEAR, 3), db.PER_Date);
		db.fetchBill(daily);
		assertEquals(plus(date, Calendar.DAY_OF_YEAR, 3), db.PER_Date);
		// endsOnNext ends an hour before its next due time but on the same day, and it is kept,
		// moved by one day. ends ends on its first due day, so its skip removes it: six bills
		// become five, and its alarm goes with it.
		db.fetchBill(endsOnNext);
		assertEquals(plus(date, Calendar.DAY_OF_YEAR, 1), db.PER_Date);
		assertEquals(5, db.numBills());
		assertEquals(1, alarms(bills).getScheduledAlarms().size());
	}
}
