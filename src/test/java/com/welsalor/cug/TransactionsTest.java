/*
 * Robolectric tests that drive the Expenses register and the AddTransaction screen through their
 * picker screens as a user would, then check the texts shown and the rows DataDbAdapter reads
 * back. expenses() starts from HomeScreen and opens the register. open() takes the intent a parent
 * started for a result and builds that screen, and back() hands the finished screen's result to
 * its parent. The two maps record each activity's controller and parent, so every screen passed to
 * open or back must itself have come from expenses() or open(). A loopback RatesServer, named by
 * the rates.url system property, serves exchange rates to the whole class.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsalor.cug.stubs.RatesServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Transactions: the Expenses register and AddTransaction with their pickers. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
	/**
	 * Filled by expenses() and open(); open pauses and stops a parent through it and back restarts
	 * and resumes it.
	 */
	private final Map<Activity, ActivityController<?>> ctl = new HashMap<Activity, ActivityController<?>>();
	/**
	 * Child screen to the activity that started it for a result, read by back().
	 */
	private final Map<Activity, Activity> parents = new HashMap<Activity, Activity>();
	/**
	 * One server for all tests of the class, started before the first and stopped after the last.
	 */
	private static RatesServer rates;
	/**
	 * The rates.url value from before the class, so stopRates can put it back.
	 */
	private static String oldUrl;
	private DataDbAdapter db;

	@BeforeClass
	public static void ratesOnLoopback() throws Exception {
		rates = new RatesServer();
		rates.put("USDEUR", 0.5);
		rates.put("EURUSD", 2);
		// Two quotes are served: USDEUR 0.5 and EURUSD 2, so converting -$40 to euros gives -€20.
		rates.start();
		oldUrl = System.getProperty("rates.url");
		// Set after start(), because only then does the server have an address to give.
		System.setProperty("rates.url", rates.getUrl());
	}

	@AfterClass
	public static void stopRates() {
		rates.stop();
		// A missing property is removed rather than set to null, so later test classes see what
		// they had before this one.
		if (oldUrl == null) System.clearProperty("rates.url"); else System.setProperty("rates.url", oldUrl);
	}

	@After
	public void reset() {
		// db is opened in expenses(), which each test calls.
		db.closeAll();
		// Statics outlive a test in the same JVM, so a period type chosen in one test would
		// otherwise carry into the next.
		Expenses.TYPE_PERIOD = 0; // a static that a new process starts with
	}

	/**
	 * Starts the app on HomeScreen and opens the register through its button; setup() runs create,
	 * start and resume, and a second adapter on the same context lets tests read the saved rows.
	 */
	private Expenses expenses() {
		HomeScreen home = StartTest.start();
		home.findViewById(R.id.expenses).performClick();
		ActivityController<Expenses> c = Robolectric.buildActivity(Expenses.class, shadowOf(home).getNextStartedActivity()).setup();
		ctl.put(c.get(), c);
		db = new DataDbAdapter(c.get()).open();
		return c.get();
	}

	/** Clicks view (0: none) and builds the screen that parent starts for a result. */
	private <T extends Activity> T open(Activity parent, int view, Class<T> cls) {
		// Zero means the caller already started the child, e.g. through a list row, a context menu
		// or a menu screen that returned.
		if (view != 0) click(parent, view);
		Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Pausing and stopping the covered parent keeps the lifecycle order that back's
		// restart().resume() continues.
		ctl.get(parent).pause().stop();
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		ctl.put(c.get(), c);
		parents.put(c.get(), parent);
		return c.get();
	}

	/** Hands the finished child's result to its parent, which comes to the front again. */
	private void back(Activity child) {
		Activity parent = parents.get(child);
		// A screen still open means its OK or pick never completed, so the result would be stale.
		assertTrue(child.isFinishing());
		// The child's own intent is passed as the request, so Robolectric finds the request code
		// of the startActivityForResult call that opened it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ctl.get(parent).restart().resume();
		// Runs work that onActivityResult or onResume posted, before the caller asserts on the
		// parent.
		ShadowLooper.idleMainLooper();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Click handlers may post to the main looper; idling runs that work before the next step.
		ShadowLooper.idleMainLooper();
	}

	/** PickNumber keys: digits, c (calculator), + - /, =, C (clear), . and < (back); an entry from 0 is a debit. */
	private void amount(Activity a, int view, String keys) {
		PickNumber pn = open(a, view, PickNumber.class);
		// Digits map to ids named "x" plus the digit. For example "c12+3=" switches to the
		// calculator and computes 15, which the amount shows as -$15.00.
		for (char k : keys.toCharArray())
			click(pn, k == 'c' ? R.id.b_calc : k == '+' ? R.id.xop4 : k == '-' ? R.id.xop3 : k == '/' ? R.id.xop1 : k == '=' ? R.id.xequal
					: k == 'C' ? R.id.xC : k == '.' ? R.id.xDot : k == '<' ? R.id.xBack
					: pn.getResources().getIdentifier("x" + k, "id", pn.getPackageName()));
		click(pn, R.id.b_ok);
		back(pn);
	}

	/**
	 * No row view is passed; the id comes from the adapter, so the listener gets the same id a tap
	 * would give.
	 */
	private static void pick(ListActivity a, int position) {
		ListView lv = a.getListView();
		lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
	}

	/** Picks rows of the list screen that view opens: a category (group, sub) or an account. */
	private void pick(Activity a, int view, Class<? extends ListActivity> cls, int... positions) {
		ListActivity l = open(a, view, cls);
		// One position per level: 5 then 1 picks a group and then its sub-category, shown as
		// "FOOD: Restaurants".
		for (int p : positions) pick(l, p);
		back(l);
	}

	private void enter(Activity a, int view, String text) {
		StDialog d = open(a, view, StDialog.class);
		((EditText) d.findViewById(R.id.t1)).setText(text);
		click(d, R.id.b_ok);
		back(d);
	}

	/** Picks day 1 of the month PickData shows after monthsBack taps on its back arrow. */
	private void pickFirstDay(Activity a, int view, int monthsBack) {
		PickData pd = open(a, view, PickData.class);
		for (int k = 0; k < monthsBack; k++) click(pd, R.id.b_before);
		// A cell of the first row that reads "1" but is hidden is skipped, so only the visible day
		// 1 is clicked.
		for (int x = 11; x < 18; x++) { // day 1 is in the first row
			TextView b = (TextView) pd.findViewById(pd.getResources().getIdentifier("x" + x, "id", pd.getPackageName()));
			if ("1".contentEquals(b.getText()) && b.getVisibility() == View.VISIBLE) b.performClick();
		}
		back(pd);
	}

	private static void dialogItem(int item) {
		// The latest dialog is the one just opened, whether a choice dialog or a context menu.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** The texts a view shows, each followed by '|'. */
	private static String text(View v) {
		// A TextView adds its text and a '|'; an empty one adds nothing. A group with "Amount" and
		// "-$15.00" gives "Amount|-$15.00|", and a hidden view drops its whole subtree.
		String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
		return v.getVisibility() == View.VISIBLE ? s : "";
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** What the list rows show, one line each. */
	private static String rows(ListActivity a) {
		ListView lv = a.getListView();
		String s = "";
		// A null convertView makes the adapter inflate each row afresh, so every row is read
		// whatever fits on screen; line breaks inside a row become spaces.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) s += text(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ') + "\n";
		return s;
	}

	/** Long-presses list row position and picks item of the context menu that opens. */
	private static void contextMenu(ListActivity a, int position, int item) {
		View root = a.getWindow().getDecorView();
		// The list has child views only after layout; a 4000-pixel-tall window keeps the first
		// rows on screen, so child index equals adapter position.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		// Robolectric shows the context menu as a dialog, whose item dialogItem then clicks.
		a.getListView().showContextMenuForChild(a.getListView().getChildAt(position));
		dialogItem(item);
	}

	private AddTransaction transfer(Expenses ex, int toAccount) {
		// The transfer screen starts with a source account; only the destination is picked, by its
		// list position.
		AddTransaction at = open(ex, R.id.b_add_transfer, AddTransaction.class);
		pick(at, R.id.rect_account_to, AccountsMenu.class, toAccount);
		return at;
	}

	private void save(AddTransaction at, int button) {
		click(at, button);
		// b_next saves and keeps the screen open for the next entry, so back, which asserts
		// finishing, runs only for b_ok.
		if (button == R.id.b_ok) back(at);
	}

	@Test
	public void recordExpenseShowsUnderItsDateWithRunningBalance() {
		Expenses ex = expenses();
		AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		assertEquals("New transaction|", text(at, R.id.title));
		amount(at, R.id.rect_ammount, "c12+3=");
		pick(at, R.id.rect_account_from, AccountsMenu.class, 1);
		pick(at, R.id.rect_category, Categories.class, 5, 1);
		// Zero months back gives day 1 of the current month, the date the register header below is
		// built from.
		pickFirstDay(at, R.id.rect_date, 0);
		ListStatus ls = open(at, R.id.rect_status, ListStatus.class);
		click(ls, R.id.rect1);
		back(ls);
		enter(at, R.id.rect_comments, "Lunch with Ann");
		assertEquals("My Credit|Amount|-$15.00|Debit expense|FOOD: Restaurants|Status|Cleared|",
				text(at, R.id.rect_account_from) + text(at, R.id.rect_ammount) + text(at, R.id.rect_category) + text(at, R.id.rect_status));
		save(at, R.id.b_ok);
		Calendar day1 = Calendar.getInstance();
		day1.set(Calendar.DAY_OF_MONTH, 1);
		// The row shows the date header, the period sum, account, category, comment, amount and
		// running balance.
		assertEquals(DateFormat.format("EEE, MMM d, yyyy", day1) + "  |$0.00 - $15.00 = -$15.00|My Credit|FOOD: • Restaurants |Comments: Lunch with Ann|-$15.00|-$15.00|\n", rows(ex));
		assertEquals("-$15.00|", text(ex, R.id.b_totals));
		at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		// The comment list now holds the earlier comment at position 0, so picking it fills the
		// new transaction's comments.
		ListNotes ln = open(at, R.id.b_list_comments, ListNotes.class);
		pick(ln, 0);
		back(ln);
		assertEquals("Comments|Lunch with Ann|", text(at, R.id.rect_comments));
	}

	@Test
	public void helperToolsReturnTheirFiguresIntoTheTransaction() {
		Expenses ex = expenses();
		AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		click(at, R.id.options);
		SplitAmount sa = open(at, R.id.split_amount, SplitAmount.class);
		amount(sa, R.id.rect_neto, "100");
		amount(sa, R.id.rect_minimun, "2");
		click(sa, R.id.tip2);
		click(sa, R.id.ok);
		back(sa);
		assertEquals("-$100.00+-$12.00 = -$112.00|", text(at, R.id.t_ammount));
		save(at, R.id.b_ok);
		// fetchTaxes loads the split's extra fields; EXT_Neto keeps the net part apart from the
		// total.
		db.fetchTaxes(1L);
		assertEquals("-112.0 -100.0", db.getTransactionAmount(1) + " " + db.EXT_Neto);

		at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		click(at, R.id.options);
		Tips tp = open(at, R.id.tip, Tips.class);
		amount(tp, R.id.dinner, "80");
		click(tp, R.id.tip1);
		click(tp, R.id.num4);
		click(tp, R.id.ok);
		back(tp);
		assertEquals("-$23.00|", text(at, R.id.t_ammount));
		click(at, R.id.options);
		CurrencyConverterScreen cc = open(at, R.id.currency_convertion, CurrencyConverterScreen.class);
		ListCurrencies lc = open(cc, R.id.rect_from_currency, ListCurrencies.class);
		// Position 19 is the currency whose rate, 2.0, is the server's EURUSD quote.
		pick(lc, 19);
		back(lc);
		assertEquals("2.0|", text(cc, R.id.t_rating)); // the rates server's EURUSD
		// A typed rate replaces the fetched one: 10 × 1.1 gives $11.00.
		enter(cc, R.id.t_rating, "1.1");
		amount(cc, R.id.rect_from_amount, "10");
		assertEquals("Amount|$11.00|", text(cc, R.id.rect_to_amount));
		click(cc, R.id.ok);
		back(cc);
		save(at, R.id.b_ok);
		db.fetchExpens(2L);
		// The comment keeps the source amount and the rate used.
		assertEquals("11.0 EUR €10.00 * 1.1", db.EXP_Ammount + " " + db.EXP_Comments);
	}

	@Test
	public void transferWritesTwoLinkedRowsConvertedWhenCurrenciesDiffer() {
		Expenses ex = expenses();
		AddTransaction at = transfer(ex, 2);
		amount(at, R.id.rect_ammount, "50");
		assertEquals("New transfer|From|My Bank|To account|My Cash|", text(at, R.id.title) + text(at, R.id.rect_account_from) + text(at, R.id.rect_account_to));
		save(at, R.id.b_ok);
		// Rows 1 and 2 are the outgoing -50 and incoming +50; the incoming row is in account 3,
		// with types 2 and 1.
		assertEquals("-50.0 50.0 3 2 1", db.getTransactionAmount(1) + " " + db.getTransactionAmount(2) + " "
				+ db.getTransactionAccount(2) + " " + db.getTypeTransaction(1) + " " + db.getTypeTransaction(2));
		String[] shown = rows(ex).split("\n", -1);
		// Only the first list row shows text.
		assertTrue(shown[0], shown[0].endsWith("|$50.00 - $50.00 = $0.00|>>>|-- |$50.00+/-|$0.00|"));
		// rows() gives two adapter rows for the transfer, the second with no visible text;
		// splitting with -1 keeps it and the empty tail after the last newline.
		assertEquals("", shown[1] + shown[2]);

		// The new euro account is list position 3 and database account 4.
		db.addAccount("Euro Cash", 0, 1, "", "", 1, 0, "EUR");
		at = transfer(ex, 3);
		// When the currencies differ, the amount opens the converter instead of PickNumber, which
		// open's class check confirms.
		CurrencyConverterScreen cc = open(at, R.id.rect_ammount, CurrencyConverterScreen.class);
		enter(cc, R.id.t_rating, "0.9");
		amount(cc, R.id.rect_from_amount, "20");
		click(cc, R.id.ok);
		back(cc);
		assertEquals("$20.00 > €18.00|", text(at, R.id.t_ammount));
		save(at, R.id.b_ok);
		// 20 × 0.9 = 18; the stored double is rounded to cents before comparing.
		assertEquals("-20.0 18.0 4", db.getTransactionAmount(3) + " " + Math.round(db.getTransactionAmount(4) * 100) / 100.0 + " " + db.getTransactionAccount(4));
	}

	@Test
	public void browseByPeriodWithListPeriodsTotalsFiltersSettingsAndCurrency() {
		Expenses ex = expenses();
		for (int m = 0; m < 2; m++) {
			AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
			amount(at, R.id.rect_ammount, m == 0 ? "15" : "40");
			// m = 0 saves -15 on day 1 of this month; m = 1 saves -40 on day 1 of last month.
			pickFirstDay(at, R.id.rect_date, m);
			save(at, R.id.b_ok);
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		String last = DateFormat.format("MMMM, yyyy", c).toString();
		assertEquals(last + "|", text(ex, R.id.stdate));
		click(ex, R.id.b_after);
		// Moving one period on shows this month's -15 and a running balance of -55 that carries
		// last month's -40.
		assertTrue(rows(ex), rows(ex).endsWith("|My Bank|-- |-$15.00|-$55.00|\n"));
		ListPeriods lp = open(ex, R.id.stdate, ListPeriods.class);
		// The period list shows month names without the comma.
		assertTrue(rows(lp), rows(lp).endsWith(last.replace(",", "") + "|$0.00|-$40.00|-$40.00|\n"));
		pick(lp, 1);
		back(lp);
		assertEquals(last + "|", text(ex, R.id.stdate));
		click(ex, R.id.b_totals);
		// Built straight from the intent, because Totals is not handed back through back().
		Totals tt = Robolectric.buildActivity(Totals.class, shadowOf(ex).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("$0.00|-$40.00|-$40.00|", text(tt, R.id.previous_balance) + text(tt, R.id.expenses) + text(tt, R.id.new_balance));

		SelectAccounts sa = open(ex, R.id.filter_acc, SelectAccounts.class);
		// Tapping the first account unchecks it, which leaves the register empty.
		pick(sa, 0);
		click(sa, R.id.ok);
		back(sa);
		assertEquals("", rows(ex));
		SelectCategories sc = open(ex, R.id.filter_cat, SelectCategories.class);
		// Leaving the category filter with back keeps the filter as it was.
		sc.onBackPressed();
		back(sc);
		sa = open(ex, R.id.filter_acc, SelectAccounts.class);
		click(sa, R.id.select_all);
		click(sa, R.id.ok);
		back(sa);
		MenuExpenses me = open(ex, R.id.options, MenuExpenses.class);
		click(me, R.id.recurring);
		me.onBackPressed();
		back(me);
		assertTrue(rows(ex), rows(ex).endsWith("|$0.00 - $40.00 = -$40.00|My Bank|-- |-$40.00|\n"));
		ListCurrencies lc = open(ex, R.id.currency, ListCurrencies.class);
		pick(lc, 19);
		back(lc);
		// With euros chosen, -$40 at the USDEUR rate of 0.5 shows as -€20.00.
		assertEquals("-€20.00|", text(ex, R.id.b_totals));
		lp = open(ex, R.id.stdate, ListPeriods.class);
		assertTrue(rows(lp), rows(lp).endsWith("|€0.00|-€20.00|-€20.00|\n"));
	}

	@Test
	public void editDeleteAndDuplicateFromTheRegister() {
		Expenses ex = expenses();
		AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		amount(at, R.id.rect_ammount, "7");
		save(at, R.id.b_ok);
		at = transfer(ex, 2);
		amount(at, R.id.rect_ammount, "50");
		save(at, R.id.b_ok);

		ex.getListView().performItemClick(null, 0, ex.getListView().getAdapter().getItemId(0));
		// The row click started the edit screen, so no view is clicked.
		at = open(ex, 0, AddTransaction.class);
		assertEquals("Edit transfer|", text(at, R.id.title));
		// C clears the loaded 50 before 60 is typed; both transfer rows take the new figure.
		amount(at, R.id.rect_ammount, "C60");
		save(at, R.id.b_ok);
		assertEquals("-60.0 60.0", db.getTransactionAmount(2) + " " + db.getTransactionAmount(3));
		// List position 2 is the 7 expense, after the transfer's two rows.
		contextMenu(ex, 2, 1); // Duplicate
		assertEquals(-7.0, db.getTransactionAmount(4), 0);
		contextMenu(ex, 2, 2); // Duplicate and open
		at = open(ex, 0, AddTransaction.class);
		assertEquals("Edit transaction|-$7.00|", text(at, R.id.title) + text(at, R.id.t_ammount));
		amount(at, R.id.rect_ammount, "C9");
		save(at, R.id.b_ok);
		assertEquals(-9.0, db.getTransactionAmount(5), 0);
		// Deleting from the transfer's first row removes both rows, leaving the 7 expense, its
		// copy and the 9 one.
		contextMenu(ex, 0, 0); // Delete the transfer: both rows go
		assertEquals(0, db.getTransactionAccount(2) + db.getTransactionAccount(3));
		assertEquals(3, ex.getListView().getAdapter().getCount());
	}

	@Test
	public void splitTotalsAreTheSumOfTheirParts() {
		Expenses ex = expenses();
		AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		click(at, R.id.options);
		click(at, R.id.split_account);
		// Item 1 of the split dialog gives the two account parts t_tot1 and t_tot2.
		dialogItem(1);
		amount(at, R.id.t_tot1, "30");
		amount(at, R.id.t_tot2, "12");
		pick(at, R.id.label_tot2, AccountsMenu.class, 2);
		assertEquals("Total|-$42.00|", text(at, R.id.label_ammount) + text(at, R.id.t_ammount));
		save(at, R.id.b_ok);
		// Each part is saved as its own row: -30 in account 1 and -12 in account 3.
		assertEquals("-30.0 1 -12.0 3", db.getTransactionAmount(1) + " " + db.getTransactionAccount(1) + " " + db.getTransactionAmount(2) + " " + db.getTransactionAccount(2));

		at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		click(at, R.id.options);
		click(at, R.id.split_categories);
		pick(at, R.id.rect_split_cat_1, Categories.class, 5, 0);
		amount(at, R.id.split_cat_amount_1, "40");
		pick(at, R.id.rect_split_cat_2, Categories.class, 5, 1);
		amount(at, R.id.split_cat_amount_2, "6");
		click(at, R.id.split_cat_sign_2);
		pick(at, R.id.rect_split_cat_3, Categories.class, 0, 0);
		amount(at, R.id.split_cat_amount_3, "5");
		assertEquals("-$51.00|", text(at, R.id.t_ammount));
		save(at, R.id.b_ok);
		db.fetchExpens(5L);
		// Rows 3 to 5 hold the three category parts; row 5, the third, is in category 2.
		assertEquals("-40.0 -6.0 -5.0 2", db.getTransactionAmount(3) + " " + db.getTransactionAmount(4) + " " + db.EXP_Ammount + " " + db.EXP_Category);

		// A part with more decimals than the currency has is cut to cents before it is saved.
		at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		click(at, R.id.options);
		click(at, R.id.split_account);
		dialogItem(1);
		amount(at, R.id.t_tot1, "c10/3=");
		amount(at, R.id.t_tot2, "1");
		save(at, R.id.b_ok);
		// Row 6 is the first part: 10 / 3 shown as -3.33.
		assertEquals(-3.33, db.getTransactionAmount(6), 0);
	}

	@Test
	public void anAmountKeepsItsDigitsAfterBackAndItsSignAfterANegativeResult() {
		Expenses ex = expenses();
		AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		// '<' removes only the trailing 0, so the typed 2.3 stays as -$2.30.
		amount(at, R.id.rect_ammount, "2.30<");
		assertEquals("-$2.30|", text(at, R.id.t_ammount));
		// 3 - 8 gives -5, still shown as a debit of -$5.00.
		amount(at, R.id.rect_ammount, "Cc3-8=");
		assertEquals("-$5.00|", text(at, R.id.t_ammount));
	}

	@Test
	public void periodBoundsAreWholeDaysFromTheirStart() {
		Expenses.mActualDate = Calendar.getInstance();
		Expenses.mActualDate.set(2026, Calendar.MARCH, 10, 12, 0, 0);
		Expenses.dateCustomMonth = 15;
		// With a custom month start on the 15th, 10 March falls in the period from 15 February to
		// 15 March.
		Expenses.setDates();
		assertEquals("Feb 15 - Mar 15", DateFormat.format("MMM d", Expenses.mMonthFirst) + " - " + DateFormat.format("MMM d", Expenses.mMonthEnd));

		Expenses ex = expenses();
		MenuExpenses me = open(ex, R.id.options, MenuExpenses.class);
		click(me, R.id.dates);
		back(me);
		PeriodDates pd = open(ex, 0, PeriodDates.class);
		click(pd, R.id.reng_type);
		dialogItem(1);
		click(pd, R.id.reng_starting);
		dialogItem(2);
		assertEquals("Weekly|Monday|", text(pd, R.id.t_type) + text(pd, R.id.t_starting));
		click(pd, R.id.b_ok);
		back(pd);
		// Weekly periods starting Monday run from midnight to the next Monday at midnight.
		assertEquals("Mon 00:00 - Mon 00:00", DateFormat.format("EEE kk:mm", Expenses.mMonthFirst) + " - " + DateFormat.format("EEE kk:mm", Expenses.mMonthEnd));

		me = open(ex, R.id.options, MenuExpenses.class);
		click(me, R.id.dates);
		back(me);
		pd = open(ex, 0, PeriodDates.class);
		click(pd, R.id.reng_type);
		dialogItem(2);
		pickFirstDay(pd, R.id.reng_starting, 1);
		pickFirstDay(pd, R.id.reng_ending, 0);
		click(pd, R.id.b_ok);
		back(pd);
		Calendar end = Calendar.getInstance(); // PickData opens on the day before the stored end: now
		end.add(Calendar.DAY_OF_MONTH, -1);
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), 1, 0, 0, 0);
		Calendar begin = (Calendar) Calendar.getInstance().clone();
		begin.set(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH) - 1, 1, 0, 0, 0);
		// The custom end is stored one day, 86400 seconds, after the picked day, so that whole day
		// is in the period.
		assertEquals(begin.getTimeInMillis() / 1000 + " " + (end.getTimeInMillis() / 1000 + 86400), Expenses.mMonthFirst / 1000 + " " + Expenses.mMonthEnd / 1000);
		// Both bounds lie on whole seconds.
		assertEquals(0, Expenses.mMonthFirst % 1000 + Expenses.mMonthEnd % 1000);
	}

	@Test
	public void saveAndNextLeavesTagValuesWithTheirOwnTransaction() {
		Expenses ex = expenses();
		long tag = db.addTag(20, "Shop", 0, null);
		AddTransaction at = open(ex, R.id.b_add_transaction, AddTransaction.class);
		amount(at, R.id.rect_ammount, "12");
		pick(at, R.id.rect_category, Categories.class, 5, 0);
		enter(at, R.id.rect_tag1, "Lidl");
		save(at, R.id.b_next);
		amount(at, R.id.rect_ammount, "3");
		save(at, R.id.b_ok);
		// The "Lidl" value belongs to transaction 1; the one saved after b_next has no value for
		// the tag.
		assertEquals("Lidl null", db.fetchTagValue(1, tag) + " " + db.fetchTagValue(2, tag));
		assertTrue(rows(ex), rows(ex).contains("|Shop: Lidl|-$12.00|"));
	}
}
