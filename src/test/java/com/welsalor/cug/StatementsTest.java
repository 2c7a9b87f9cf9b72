/*
 * Exercises the Statements screen and the graph, balance and filter screens it leads to, all
 * reached from HomeScreen through StartTest.start. The open helper seeds a credit account with
 * eight entries around the current statement period, so each test starts from known totals, then
 * picks that account through AccountsMenu. Child screens are driven by clicking a control,
 * building the activity the recorded intent names, and handing its result back with back. The
 * static helpers read screens as text: texts flattens a view tree into '|'-separated strings, and
 * rows applies it to every adapter row, so assertions compare plain strings.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Statements, from cug → HomeScreen. The card "Visa" (closing day 15, limit 1000) has
 * entries in this statement period and the one before; "Late gas", dated in the earlier period
 * with status 2, belongs to this statement.
 */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest {
	/**
	 * Short names for the Calendar fields the date helpers step by.
	 */
	static final int D = Calendar.DATE, M = Calendar.MONTH;
	private HomeScreen home;
	private DataDbAdapter db;
	/**
	 * visa is the seeded account's row id. start is the first millisecond of the period holding
	 * today, the origin that add counts days from.
	 */
	private long visa, start;
	private ActivityController<Statements> sc;
	private Statements st;

	/** Start of the period holding today for a closing day (above 28: the 1st). */
	static long periodStart(int closing) {
		// A closing day above 28 becomes 0, so the period starts on day 1 and the month-back step
		// below never fires.
		int day = closing > 28 ? 0 : closing;
		Calendar c = Calendar.getInstance();
		// On or before the closing day, today still belongs to the period that began last month.
		// With closing day 15, the 10th gives the 16th of last month and the 20th gives the 16th
		// of this month.
		if (c.get(D) <= day) c.add(M, -1);
		// The time of day is zeroed here and the milliseconds on the next line, so the value is an
		// exact period boundary.
		c.set(c.get(Calendar.YEAR), c.get(M), day + 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long plus(long date, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.add(field, n);
		return c.getTimeInMillis();
	}

	/** "Dec 16 - Jan 15, 2027", as the period button shows it. */
	static String period(long from) {
		// The end is one month after the start, minus one day: a start on the 16th ends on the
		// 15th of the next month.
		return DateFormat.format("MMM d", from) + " - " + DateFormat.format("MMM d, yyyy", plus(plus(from, M, 1), D, -1));
	}

	/** An entry of Visa, n days after the period start at 10:00. */
	private long add(int status, String cat, String sub, double amount, int n, String note) {
		// 36000000 ms is ten hours. A negative n lands before start, in the previous period.
		return db.addTransaction((int) visa, status, (int) db.fetchCategoryId(cat, sub), "", amount, 0,
				plus(start, D, n) + 36000000L, note, 0, 0, 0);
	}

	/** Seeds Visa, opens Statements with HomeScreen's button and picks Visa. */
	private void open() {
		home = StartTest.start();
		db = new DataDbAdapter(home).open();
		visa = db.addAccount("Visa", 3, 3, "Bank", "1234", 15, 1000.0, "USD");
		start = periodStart(15);
		// Previous period: Refund +20 and Market -30, both status 1, net -10. Late gas is dated
		// there but has status 2. Current period: Shop -40 with status 1, and Pizza -25, Gas -60,
		// Payment +100 and Coffee -5 with status 0.
		add(1, "Income", "Salary", 20, -10, "Refund");
		add(1, "Food", "Groceries", -30, -5, "Market");
		add(2, "Auto", "Fuel", -15, -2, "Late gas");
		add(1, "Food", "Groceries", -40, 1, "Shop");
		add(0, "Food", "Restaurants", -25, 2, "Pizza");
		add(0, "Auto", "Fuel", -60, 3, "Gas");
		add(0, "Income", "Salary", 100, 4, "Payment");
		db.addTransaction((int) visa, 0, (int) db.fetchCategoryId("Food", "Restaurants"), "", -5, 0,
				System.currentTimeMillis(), "Coffee", 0, 0, 0);
		// The button starts Statements without asking for a result, so its intent is read with
		// getNextStartedActivity.
		home.findViewById(R.id.statements).performClick();
		sc = Robolectric.buildActivity(Statements.class, shadowOf(home).getNextStartedActivity()).setup();
		st = sc.get();
		pick(visa);
	}

	/** The account button → AccountsMenu (main accounts only) → the account's row. */
	private void pick(long account) {
		IntentForResult pick = clickFor(st, R.id.actual_account);
		assertEquals(1, pick.intent.getIntExtra("NOT_ALL", 0));
		AccountsMenu menu = build(pick, AccountsMenu.class);
		ListView l = menu.getListView();
		// Rows are matched by item id, which here is the account row id. If no row matches,
		// nothing is clicked and Statements keeps its account.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemIdAtPosition(i) == account) l.performItemClick(null, i, account);
		back(sc, pick, menu);
	}

	/** Options → closing day → ClosingDay, where a day is tapped. */
	private IntentForResult closingDay(int dayButton) {
		IntentForResult closing = clickFor(st, R.id.closing);
		ClosingDay days = build(closing, ClosingDay.class);
		days.findViewById(dayButton).performClick();
		back(sc, closing, days);
		return closing;
	}

	/** AddTransaction (not run here, see TransactionsTest) returns the entry it saved. */
	private void saved(long id) {
		// No AddTransaction is built. A RESULT_OK carrying the saved ROWID is handed straight to
		// Statements, as that screen would return it.
		back(sc, clickFor(st, R.id.b_add_transaction), Activity.RESULT_OK, new Intent().putExtra("ROWID", id));
	}

	@After
	public void close() {
		// Uses the adapter that open() created, so every test must call open() first.
		db.closeWithoutAlarm();
	}

	static IntentForResult clickFor(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static <T extends Activity> T build(IntentForResult r, Class<T> cls) {
		// Fails early, naming both classes, when the click opened a different screen than
		// expected.
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	/** Hands a result back to the caller, then resumes it as a device does. */
	static void back(ActivityController<?> c, IntentForResult r, Activity child) {
		back(c, r, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void back(ActivityController<?> c, IntentForResult r, int code, Intent data) {
		// Pausing first and resuming after follows the platform order, where onActivityResult
		// arrives while the caller is paused and onResume follows. Screens that reload in onResume
		// therefore redraw with the result.
		c.pause();
		shadowOf(c.get()).receiveResult(r.intent, code, data);
		c.resume();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view, each followed by '|'. */
	static String texts(View v) {
		// An invisible or gone view contributes nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Empty TextViews are skipped. Buttons are included, since they extend TextView.
		String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s.replace('\n', ' ');
	}

	static List<String> rows(ListActivity a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) rows.add(texts(row(a, i)));
		return rows;
	}

	static View row(ListActivity a, int i) {
		// Passing no convertView makes the adapter build a new row view from its current data on
		// each call.
		return a.getListAdapter().getView(i, null, a.getListView());
	}

	/** The first row showing the label. */
	static int find(ListActivity a, String label) {
		int i = 0;
		// Matching is by substring, so the first row that contains the label wins.
		for (String row : rows(a)) if (row.contains(label)) return i; else i++;
		throw new AssertionError(label + " not in " + rows(a));
	}

	static void clickRow(ListActivity a, String label) {
		int i = find(a, label);
		a.getListView().performItemClick(null, i, a.getListView().getItemIdAtPosition(i));
	}

	/** The status dot of the statement entry with that note. */
	private TextView status(String note) {
		return (TextView) row(st, find(st, note)).findViewById(R.id.l_Status);
	}

	static CategorySeries slices(TestGraph g) {
		// The chart container's first child is taken as the GraphicalView, whose dataset holds the
		// pie slices.
		return (CategorySeries) ((GraphicalView) ((ViewGroup) g.findViewById(R.id.chart)).getChildAt(0)).getDataset();
	}

	@Test
	public void statementOfAnAccountForAPeriod() {
		open();
		assertEquals("Visa", text(st, R.id.actual_account));
		assertEquals(period(start), text(st, R.id.stdate));
		// Six rows: Late gas, Shop, Pizza, Gas, Payment and Coffee.
		assertEquals(6, rows(st).size());
		// The cleared total sums the status 1 entries of all dates: 20 - 30 - 40 = -50.
		assertEquals("-$50.00", text(st, R.id.total_cleared));
		// The period total is the previous balance plus this period's entries: -10 - 145 + 100 =
		// -55. Available is the 1000 limit plus that, 945.
		assertEquals("-$55.00", text(st, R.id.total_period));
		assertEquals("$945.00", text(st, R.id.total_available));

		long before = plus(start, M, -1);
		st.findViewById(R.id.b_before).performClick();
		assertEquals(period(before), text(st, R.id.stdate));
		// The earlier period holds only Refund and Market: 20 - 30 = -10.
		assertEquals(2, rows(st).size());
		assertEquals("-$10.00", text(st, R.id.total_period));
		st.findViewById(R.id.stdate).performClick();
		AlertDialog periods = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList(period(start) + " [Current]", period(before)), Arrays.asList(shadowOf(periods).getItems()));
		shadowOf(periods).clickOnItem(0);
		assertEquals(period(start), text(st, R.id.stdate));

		assertEquals("-$55.00", text(build(clickFor(st, R.id.total_period), BalancePeriod.class), R.id.total_balance));
		assertEquals("-$50.00", text(build(clickFor(st, R.id.total_cleared), BalanceCleared.class), R.id.cleared_balance));
		IntentForResult bal = clickFor(st, R.id.total_available); // Balance
		Balance balance = build(bal, Balance.class);
		assertEquals("$945.00", text(balance, R.id.credit_available));
		// -105 = Late gas -15, Pizza -25, Gas -60 and Coffee -5.
		assertEquals("-$105.00", text(balance, R.id.pending_expenses)); // pending and next-statement pending

		IntentForResult add = clickFor(st, R.id.b_add_transaction);
		assertEquals(visa, add.intent.getIntExtra("ACCOUNT", 0));
		assertEquals(0, add.intent.getIntExtra("TYPE", -1));
		// The add and transfer buttons differ in the TYPE extra, 0 and 1.
		assertEquals(1, clickFor(st, R.id.b_add_transfer).intent.getIntExtra("TYPE", -1));
		// Tolls is dated three days before start, which puts it in the earlier period.
		saved(add(0, "Auto", "Parking", -7, -3, "Tolls")); // Statements moves to the entry's period
		assertEquals(period(before), text(st, R.id.stdate));
		assertTrue(rows(st).toString().contains("Tolls"));

		// The intent carries the closing day in force, 15. Once the new day comes back, both the
		// shown period and the stored ACC_Closing follow it.
		assertEquals(15, closingDay(R.id.x15).intent.getIntExtra("CLOSING_DAY", 0)); // tap day 5
		assertEquals(period(periodStart(5)), text(st, R.id.stdate));
		db.fetchInfoAccount(visa);
		assertEquals(5, db.ACC_Closing);
	}

	@Test
	public void reconcileStatusesAndClearAll() {
		open();
		status("Pizza").performClick();
		// Tapping Pizza's dot clears it: -50 - 25 = -75.
		assertEquals("-$75.00", text(st, R.id.total_cleared));
		assertEquals("N", status("Late gas").getText().toString());
		// Late gas shows N, and a tap adds it to the cleared total: -75 - 15 = -90.
		status("Late gas").performClick();
		assertEquals("-$90.00", text(st, R.id.total_cleared));

		st.findViewById(R.id.options).performClick();
		assertEquals("Pending", text(st, R.id.check_status));
		st.findViewById(R.id.status).performClick();
		assertEquals("Cleared", text(st, R.id.check_status));
		// The options toggle also stores the default status for new entries in the default shared
		// preferences.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(st).getInt("TRAN_STATUS_DEFAULT", 0));

		// Without pending deposits the pending payment of 100 does not lower the card's debt.
		st.findViewById(R.id.no_pending_deposits).performClick();
		IntentForResult bal = clickFor(st, R.id.total_available);
		assertTrue(bal.intent.getBooleanExtra("ONLY_CLEARED", false));
		Balance balance = build(bal, Balance.class);
		assertEquals("*Deposits pending", text(balance, R.id.label_pending_deposits));
		assertEquals("$20.00", text(balance, R.id.total_deposits));
		assertEquals(View.VISIBLE, balance.findViewById(R.id.label_help).getVisibility());
		back(sc, bal, balance);
		// Leaving the pending payment out: 1000 - 55 - 100 = 845.
		assertEquals("$845.00", text(st, R.id.total_available));

		st.findViewById(R.id.clear_all).performClick();
		// Gas, Payment and Coffee were the only pending entries left. Clearing them gives -90 - 60
		// + 100 - 5 = -55.
		assertEquals("Transactions cleared: 3", ShadowToast.getTextOfLatestToast());
		assertEquals("-$55.00", text(st, R.id.total_cleared));
	}

	@Test
	public void categoryBreakdownPieBarsAndFilters() {
		open();
		// A transfer of 20 from Visa to My Cash, filed under Auto: Parking.
		long out = add(0, "Auto", "Parking", -20, 5, "Cash");
		long in = db.addTransaction((int) db.fetchAccountId("My Cash"), 0, (int) db.fetchCategoryId("Auto", "Parking"),
				"", 20, (int) out, plus(start, D, 5), "Cash", 0, 0, 0);
		// Each row now points to the other's id, which makes the pair a transfer. The pie counts
		// the outgoing 20 as Visa spending under Auto.
		db.updateTypeTransaction(out, (int) in);
		IntentForResult pie = clickFor(st, R.id.pie_graph);
		assertEquals(visa, pie.intent.getLongExtra("ID_ACCOUNT", 0));
		ActivityController<TestGraph> gc = Robolectric.buildActivity(TestGraph.class, pie.intent).setup();
		TestGraph graph = gc.get();
		CategorySeries s = slices(graph);
		// Auto = Late gas 15 + Gas 60 + Cash 20 = 95, and Food = Shop 40 + Pizza 25 + Coffee 5 =
		// 70. Shares are taken of 165: 57.6% and 42.4%.
		assertEquals("AUTO 95.0 FOOD 70.0", s.getCategory(0) + " " + s.getValue(0) + " " + s.getCategory(1) + " " + s.getValue(1));
		assertEquals(Arrays.asList("AUTO|$95.00|57.6%|", "FOOD|$70.00|42.4%|"), rows(graph));
		clickRow(graph, "AUTO");
		// Subcategory shares keep the full 165 as their base: 75 is 45.5% and 20 is 12.1%.
		assertEquals(Arrays.asList("Fuel|$75.00|45.5%|", "Parking|$20.00|12.1%|"), rows(graph));
		clickRow(graph, "Parking");
		// The Parking drill-down lists its entries. Tapping the $20.00 row asks AddTransaction to
		// edit that entry.
		clickRow(graph, "$20.00");
		IntentForResult edit = shadowOf(graph).getNextStartedActivityForResult();
		assertEquals(AddTransaction.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(out, edit.intent.getLongExtra("ROWID", 0));
		assertEquals(1, edit.intent.getIntExtra("TYPE", 0)); // a transfer opens as a transfer

		IntentForResult subs = clickFor(graph, R.id.b_filter_acc);
		SelectSubAccounts sub = build(subs, SelectSubAccounts.class);
		clickRow(sub, "Visa --");
		back(gc, subs, sub);
		assertEquals("Visa: --", text(graph, R.id.account));
		assertEquals(2, slices(graph).getItemCount());

		TestGraph bars = build(clickFor(st, R.id.bar_graph), TestGraph.class);
		// The bar screen hides the chart layout and lists each category with its amount and share.
		assertEquals(View.GONE, bars.findViewById(R.id.layout_graph).getVisibility());
		assertEquals("AUTO - $95.00|57.6%|", rows(bars).get(0));

		// From Expenses (options → MenuExpenses → pie): every visible account, this month.
		home.findViewById(R.id.expenses).performClick();
		ActivityController<Expenses> ec = Robolectric.buildActivity(Expenses.class, shadowOf(home).getNextStartedActivity()).setup();
		IntentForResult menu = clickFor(ec.get(), R.id.options);
		MenuExpenses options = build(menu, MenuExpenses.class);
		options.findViewById(R.id.pie_graph).performClick();
		back(ec, menu, options);
		IntentForResult report = shadowOf(ec.get()).getNextStartedActivityForResult();
		assertEquals(0, report.intent.getLongExtra("DATE1", -1));
		gc = Robolectric.buildActivity(TestGraph.class, report.intent).setup();
		graph = gc.get();
		assertTrue(rows(graph).toString().contains("FOOD"));

		IntentForResult cats = clickFor(graph, R.id.b_filter_cat);
		SelectCategories categories = build(cats, SelectCategories.class);
		// Unchecking FOOD's box removes it from the report once the result is handed back.
		row(categories, find(categories, "FOOD")).findViewById(R.id.check_box).performClick();
		back(gc, cats, categories);
		assertFalse(rows(graph).toString().contains("FOOD"));

		IntentForResult accs = clickFor(graph, R.id.b_filter_acc);
		SelectAccounts accounts = build(accs, SelectAccounts.class);
		clickRow(accounts, "Visa");
		back(gc, accs, accounts);
		// After the account filter no slices remain; FOOD had already been excluded.
		assertEquals(0, slices(graph).getItemCount());

		IntentForResult cur = clickFor(graph, R.id.currency);
		ListCurrencies currencies = build(cur, ListCurrencies.class);
		clickRow(currencies, "[EUR]");
		back(gc, cur, currencies);
		assertEquals("EUR", text(graph, R.id.currency));
	}

	@Test
	public void aSubcategoryWhoseEntriesAreGoneRedrawsEmpty() {
		open();
		ActivityController<TestGraph> gc = Robolectric.buildActivity(TestGraph.class, clickFor(st, R.id.pie_graph).intent).setup();
		clickRow(gc.get(), "AUTO");
		clickRow(gc.get(), "Fuel");
		// Fuel lists Late gas $15 and Gas $60.
		assertEquals(2, rows(gc.get()).size());
		clickRow(gc.get(), "$15.00");
		db.deleteTransaction(shadowOf(gc.get()).getNextStartedActivityForResult().intent.getLongExtra("ROWID", 0));
		clickRow(gc.get(), "$60.00");
		IntentForResult edit = shadowOf(gc.get()).getNextStartedActivityForResult();
		// Both Fuel entries are deleted directly in the database. The RESULT_OK with null data
		// that follows the second deletion leads to the empty redraw.
		db.deleteTransaction(edit.intent.getLongExtra("ROWID", 0));
		back(gc, edit, Activity.RESULT_OK, null);
		assertEquals(0, rows(gc.get()).size());
	}

	/** Closing day d: periods run from day d+1 to day d; above 28 they are calendar months. */
	@Test
	public void closingDayGivesTheStatementPeriods() {
		open();
		// A day above 28 gives calendar-month periods, the same rule periodStart applies.
		closingDay(R.id.x51); // day 29
		assertEquals(period(periodStart(29)), text(st, R.id.stdate));

		closingDay(R.id.x23); // day 10
		long from = periodStart(10);
		assertEquals(period(from), text(st, R.id.stdate));
		// An entry made on the closing day itself belongs to the period that ends that day.
		start = from;
		// One day before the period start on the 11th is the 10th, the closing day itself, so
		// Statements moves to the period ending that day.
		saved(add(0, "Auto", "Parking", -7, -1, "Tolls"));
		assertEquals(period(plus(from, M, -1)), text(st, R.id.stdate));
		assertTrue(rows(st).toString().contains("Tolls"));

		// Day 28 in a common year: the period after Jan 29 - Feb 28 starts on Mar 1, and steps keep the 29th.
		closingDay(R.id.x47);
		// Because saved moves Statements to the entry's period, a far future period can be reached
		// without stepping.
		saved(db.addTransaction((int) visa, 0, 0, "", -9, 0, new GregorianCalendar(2027, Calendar.MARCH, 1, 10, 0).getTimeInMillis(), "March", 0, 0, 0));
		assertEquals("Mar 1 - Mar 28, 2027", text(st, R.id.stdate));
		st.findViewById(R.id.b_before).performClick();
		assertEquals("Jan 29 - Feb 28, 2027", text(st, R.id.stdate));
		st.findViewById(R.id.b_before).performClick();
		st.findViewById(R.id.b_after).performClick();
		assertEquals("Jan 29 - Feb 28, 2027", text(st, R.id.stdate));
	}

	/** Status 2 and 3 (next statement) put an entry in the period after that of its date. */
	@Test
	public void nextStatementStatusesCountInTheFollowingPeriod() {
		open();
		BalancePeriod now = build(clickFor(st, R.id.total_period), BalancePeriod.class);
		// BalancePeriod splits the -55: previous -10, all expenses -145 (of which -105 pending),
		// and the 100 deposit.
		assertEquals("-$10.00", text(now, R.id.total_balance_previous));
		assertEquals("-$105.00", text(now, R.id.pending_expenses)); // Late gas in it
		assertEquals("-$145.00", text(now, R.id.total_expenses));
		assertEquals("-$55.00", text(now, R.id.total_balance));
		// The balance is labelled with the date one month after start.
		assertEquals("Balance at " + DateFormat.format("MMM d", plus(start, M, 1)), text(now, R.id.label_balance));

		status("Late gas").performClick();
		st.findViewById(R.id.b_before).performClick();
		// After its tap, Late gas still counts in the later period, so the earlier one again holds
		// only Refund and Market.
		assertFalse(rows(st).toString().contains("Late gas"));
		assertEquals("-$10.00", text(st, R.id.total_period));
		BalancePeriod before = build(clickFor(st, R.id.total_period), BalancePeriod.class);
		assertEquals("$20.00", text(before, R.id.cleared_deposits));
		assertEquals("-$30.00", text(before, R.id.total_expenses));
	}

	/** Cleared balance: statuses 1 and 3 of every date; a cash account has none. */
	@Test
	public void clearedBalanceCountsClearedStatusesOfAllDates() {
		open();
		status("Late gas").performClick();
		BalanceCleared cleared = build(clickFor(st, R.id.total_cleared), BalanceCleared.class);
		assertEquals("$20.00", text(cleared, R.id.cleared_deposits));
		// Cleared expenses: -30 - 40 - 15 = -85. Pending: Pizza, Gas and Coffee = -90. Cleared
		// balance: 20 - 85 = -65.
		assertEquals("-$85.00", text(cleared, R.id.cleared_expenses));
		assertEquals("-$90.00", text(cleared, R.id.pending_expenses));
		assertEquals("-$65.00", text(cleared, R.id.cleared_balance));
		assertEquals("-$65.00", text(st, R.id.total_cleared));

		long cash = db.fetchAccountId("My Cash");
		db.addTransaction((int) cash, 0, 0, "", -12, 0, System.currentTimeMillis(), "Bus", 0, 0, 0);
		pick(cash);
		assertEquals("My Cash", text(st, R.id.actual_account));
		// For the cash account the cleared total is hidden but keeps its place, the available
		// total leaves the layout, and the entry's status dot is hidden.
		assertEquals(View.INVISIBLE, st.findViewById(R.id.total_cleared).getVisibility());
		assertEquals(View.GONE, st.findViewById(R.id.total_available).getVisibility());
		assertEquals(View.INVISIBLE, row(st, find(st, "Bus")).findViewById(R.id.l_Status).getVisibility());
		assertEquals("-$12.00", text(st, R.id.total_period));
	}
}
