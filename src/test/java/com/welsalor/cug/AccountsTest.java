/*
 * Drives the Accounts screen and the screens it starts by clicking views, building each started
 * activity from its queued intent, and handing the child's result back to the parent through back.
 * A local RatesServer stub answers exchange-rate lookups: before each test it holds EURUSD at 1.1
 * and its URL goes into the rates.url system property, which stop restores afterwards. Helpers
 * chain the usual steps of opening a picker, filling it and returning, while shows and rows
 * flatten the visible texts of a screen or list into one string per assertion. Data comes from
 * StartTest.start, whose accounts My Bank, My Credit and My Cash have ids 1, 2 and 3 here.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.welsalor.cug.stubs.RatesServer;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The accounts jobs, each reached from cug → HomeScreen → Accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private RatesServer server = new RatesServer();
	/**
	 * This is read when JUnit creates the test instance, which happens once per test, so each test
	 * restores the value that was set before its own server started.
	 */
	private String oldUrl = System.getProperty("rates.url");

	@Before
	public void rates() throws Exception {
		// Background work now runs on the calling thread before execute returns; without this, a
		// total computed in a task would not yet be on screen when the assertions read it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // Accounts.CalculateTotal runs at once
		server.put("EURUSD", 1.1);
		server.start();
		System.setProperty("rates.url", server.getUrl());
	}

	@After
	public void stop() {
		server.stop();
		// clearProperty handles the case where there was no earlier value, because
		// System.setProperty rejects a null value.
		if (oldUrl == null) System.clearProperty("rates.url"); else System.setProperty("rates.url", oldUrl);
	}

	/**
	 * Each call opens a fresh adapter on the activity's context, reaching the same database the
	 * screens read and write.
	 */
	static DataDbAdapter db(Activity a) { return new DataDbAdapter(a).open(); }

	static ActivityController<Accounts> accounts(HomeScreen home) {
		home.findViewById(R.id.accounts).performClick();
		// getNextStartedActivity removes the intent from the queue of started activities. setup
		// runs create, start, postCreate, resume and visible, so the returned screen is ready for
		// clicks.
		return Robolectric.buildActivity(Accounts.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** The last screen of class cls the parent started (a tip opened meanwhile is passed over). */
	static <T extends Activity> ActivityController<T> open(Activity parent, Class<T> cls) {
		Intent i;
		// Intents for other classes are dropped from the queue along the way; if none matches, the
		// queue yields null and the test fails with an exception.
		do i = shadowOf(parent).getNextStartedActivity(); while (!i.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, i).setup();
	}

	static Activity click(ActivityController<?> ctl, int view) {
		ctl.get().findViewById(view).performClick();
		return ctl.get();
	}

	static <T extends Activity> T pick(ActivityController<?> parent, int view, Class<T> cls) {
		return open(click(parent, view), cls).get();
	}

	/** The child has finished: the parent gets its result and comes to the front again. */
	static void back(ActivityController<?> parent, Activity child) {
		// Stopping and restarting the parent mirrors Android while a child covers it. The result
		// arrives before resume, matching onActivityResult running before onResume, and the looper
		// is then idled so any work the result posted has run.
		parent.pause().stop().restart();
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		parent.resume();
		ShadowLooper.idleMainLooper();
	}

	static void again(ActivityController<?> ctl) {
		// Runs the screen's pause-to-resume callbacks again, as when a child closes without a
		// result that the test checks.
		ctl.pause().stop().restart().resume();
	}

	static void entry(ActivityController<?> parent, int view, String text) {
		// t1 is StDialog's text box and b_ok its confirm button; the typed text reaches the parent
		// only through the result that back delivers.
		StDialog st = pick(parent, view, StDialog.class);
		((EditText) st.findViewById(R.id.t1)).setText(text);
		st.findViewById(R.id.b_ok).performClick();
		back(parent, st);
	}

	static void number(ActivityController<?> parent, int view, int... keys) {
		// The keys are view ids on PickNumber's pad, pressed in order: x1, x5, x0, x0 enters 1500,
		// and xC clears the pad.
		PickNumber pn = pick(parent, view, PickNumber.class);
		for (int k : keys) pn.findViewById(k).performClick();
		pn.findViewById(R.id.b_ok).performClick();
		back(parent, pn);
	}

	static String text(Activity a, int id) {
		// Idles first so that texts set by posted work are on screen before they are read.
		ShadowLooper.idleMainLooper();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a view shows, "|" between them. */
	static String shows(View v) {
		// A view that is not visible hides its whole subtree, so nothing below it is collected.
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			String c = shows(((ViewGroup) v).getChildAt(i));
			// Empty parts add nothing, and no separator goes before the first part: a row whose
			// title is "My Bank" and balance "$60.00" gives "My Bank|$60.00". Buttons and edit
			// boxes are TextViews too, so their labels appear in the result.
			s += s.isEmpty() || c.isEmpty() ? c : "|" + c;
		}
		return s;
	}

	static String rows(ListView lv) {
		ShadowLooper.idleMainLooper();
		String s = "";
		// Only rows that exist as child views are read, each followed by ";", giving for example
		// "My Bank|$60.00;My Cash|$40.00;".
		for (int i = 0; i < lv.getChildCount(); i++) s += shows(lv.getChildAt(i)) + ";";
		return s;
	}

	static AdapterContextMenuInfo info(ListView lv, long id) {
		int p = 0;
		while (lv.getItemIdAtPosition(p) != id) p++;
		// The position found is also used as the child index, which holds only while the list's
		// first row is at the top.
		return new AdapterContextMenuInfo(lv.getChildAt(p), p, id);
	}

	/** Picks the item of the context menu held on the row of account id. */
	static void menu(Accounts acc, int item, long id) {
		final ContextMenuInfo info = info(acc.getListView(), id);
		// Accounts reads the chosen row from getMenuInfo, so this stub item returns an
		// AdapterContextMenuInfo for that row; item is the menu item id that Accounts checks.
		acc.onContextItemSelected(new RoboMenuItem(item) {
			@Override public ContextMenuInfo getMenuInfo() { return info; }
		});
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addAnAccountWithItsPickers() {
		ActivityController<Accounts> ctl = accounts(StartTest.start());
		ActivityController<AddAccount> add = open(click(ctl, R.id.b_add), AddAccount.class);
		TypeCards types = pick(add, R.id.rect_type, TypeCards.class);
		// Position 3 comes back as type 3, which the form shows as "Credit card" and the database
		// stores in ACC_Type.
		shadowOf(types.getListView()).performItemClick(3);
		back(add, types);
		entry(add, R.id.rect_title, "Visa Euro");
		entry(add, R.id.rect_bank, "Bank A");
		entry(add, R.id.rect_bank, ""); // empty: a cancel, the bank stays
		entry(add, R.id.rect_number, "42");
		ClosingDay day = pick(add, R.id.rect_closing, ClosingDay.class);
		// x53 is the closing-day choice the form shows as "End of month", and it is stored as
		// closing day 31.
		day.findViewById(R.id.x53).performClick();
		back(add, day);
		ListCurrencies cur = pick(add, R.id.rect_currency, ListCurrencies.class);
		// Checks that position 19 is Euro before tapping it, so a change in the list's order fails
		// here rather than later.
		assertEquals("Euro [EUR]", shows(cur.getListAdapter().getView(19, null, cur.getListView())));
		shadowOf(cur.getListView()).performItemClick(19);
		back(add, cur);
		number(add, R.id.rect_max_credit, R.id.x1, R.id.x5, R.id.x0, R.id.x0);
		number(add, R.id.rect_initial_balance, R.id.x2, R.id.x5, R.id.x0); // 0 opens as a debit
		IconsAcc icons = pick(add, R.id.rect_icon, IconsAcc.class);
		icons.getListView().getChildAt(1).findViewById(R.id.icon003).performClick();
		icons.findViewById(R.id.b_ok).performClick();
		back(add, icons);
		assertEquals("Add new account|Title|Visa Euro|Type|Credit card|Icons|Bank|Bank A|Account number|0042|Closing day|"
				+ "End of month|Currency|EUR|Maximum credit|€1,500.00|Initial balance|-€250.00|Debit expense|OK|Cancel",
				shows(add.get().findViewById(R.id.screen_title).getRootView()));
		click(add, R.id.b_ok);
		back(ctl, add.get());

		ListView lv = ctl.get().getListView();
		// The new account sits at list position 1, between My Bank and My Credit, and the lines
		// below use that position to reach its row and id.
		assertEquals("My Bank|$0.00;Visa Euro|-€250.00;My Credit|$0.00;My Cash|$0.00;", rows(lv));
		TextView title = lv.getChildAt(1).findViewById(R.id.title_account);
		// The account stores icon 7, which the list draws as ICONS_ACCOUNTS_BIG[7], card_big_08.
		assertEquals(R.drawable.card_big_08, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
		DataDbAdapter db = db(ctl.get());
		db.fetchInfoAccount(lv.getItemIdAtPosition(1));
		assertEquals("3 7 Bank A 31 1500.0 EUR", db.ACC_Type + " " + db.ACC_IconAcc + " " + db.ACC_Bank + " "
				+ db.ACC_Closing + " " + db.ACC_MaxCredit + " " + db.ACC_Currency);
	}

	@Test
	public void initialBalanceIsOneTransactionOfItsOwnCategory() {
		ActivityController<Accounts> ctl = accounts(StartTest.start());
		DataDbAdapter db = db(ctl.get());
		ActivityController<AddAccount> add = open(click(ctl, R.id.b_add), AddAccount.class);
		number(add, R.id.rect_initial_balance, R.id.x3, R.id.x0, R.id.x0);
		// Switches the 300 to a credit, so it is stored as +300 and not −300.
		click(add, R.id.b_credit); // debit → credit
		click(add, R.id.b_ok);
		back(ctl, add.get());
		// AddAccount returns the new account's row id in its ROWID extra.
		long id = shadowOf(add.get()).getResultIntent().getLongExtra("ROWID", 0);
		long cat = db.fetchCategoryId("TRANSFER", "Initial balance");
		assertEquals(1, db.numTransactions());
		// The database began with no transactions, so the initial balance is the only one, in the
		// TRANSFER category named "Initial balance".
		assertEquals(300.0, db.getInitialBalance(id, cat), 0);

		menu(ctl.get(), 5, id); // Edit account
		add = open(ctl.get(), AddAccount.class);
		assertEquals("Edit account $300.00", text(add.get(), R.id.screen_title) + " " + text(add.get(), R.id.t_initial_balance));
		number(add, R.id.rect_initial_balance, R.id.xC); // 0 removes it
		click(add, R.id.b_ok);
		back(ctl, add.get());
		assertEquals(0, db.numTransactions());
	}

	@Test
	public void manageTheList() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = db(home);
		// My Bank starts with 60 and My Cash with 40, so the total checked below is 60 + 40 + 0 =
		// 100.
		db.updateInitialBalance(1, 1, 60.0);
		db.updateInitialBalance(3, 1, 40.0);
		ActivityController<Accounts> ctl = accounts(home);
		Accounts acc = ctl.get();
		ListView lv = acc.getListView();
		ContextMenuBuilder cm = new ContextMenuBuilder(acc);
		acc.onCreateContextMenu(cm, lv, info(lv, 3));
		String titles = "";
		// A disabled item would show "(off)", so the expected string says all five items are
		// enabled for My Cash.
		for (int i = 0; i < cm.size(); i++) titles += cm.getItem(i).getTitle() + (cm.getItem(i).isEnabled() ? ";" : "(off);");
		assertEquals("Edit account;Delete account;Add subaccount;Move up;Move down;", titles);

		menu(acc, 8, 3); // My Cash up
		// After the move, My Cash is second; excluding it from the total below leaves only My
		// Bank's 60.
		assertEquals("My Bank|$60.00;My Cash|$40.00;My Credit|$0.00;", rows(lv));
		assertEquals("$100.00", text(acc, R.id.total_balance));
		lv.getChildAt(1).findViewById(R.id.in_balance).performClick(); // My Cash out of the total
		assertEquals("$60.00", text(acc, R.id.total_balance));

		SelectAccounts sel = pick(ctl, R.id.filter_acc, SelectAccounts.class);
		shadowOf(sel.getListView()).performItemClick(2); // My Credit not shown
		sel.findViewById(R.id.ok).performClick();
		back(ctl, sel);
		// Hiding My Credit removes its row from the list.
		assertEquals("My Bank|$60.00;My Cash|$40.00;", rows(lv));

		menu(acc, 3, 1); // Delete My Bank
		CustomDialog ask = open(acc, CustomDialog.class).get();
		assertEquals("Delete account|The account and all its transactions will be deleted|Continue|Cancel",
				shows(ask.findViewById(R.id.title).getRootView()));
		ask.findViewById(R.id.b1).performClick();
		back(ctl, ask);
		// Deleting My Bank also removes its 60 initial-balance transaction, leaving only My
		// Cash's.
		assertEquals(1, db.numTransactions());
		assertEquals("My Cash|$40.00;", rows(lv));

		shadowOf(lv).performItemClick(0); // a row tap opens its statement
		open(acc, Statements.class);
		// My Cash, account 3, is the only row left, at position 0.
		assertEquals(3, Statements.mActualAccount);
	}

	@Test
	public void subAccountsCountInTheirAccountAndKeepTheHideSetting() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = db(home);
		ActivityController<Accounts> ctl = accounts(home);
		menu(ctl.get(), 2, 1); // Add subaccount to My Bank
		StDialog st = open(ctl.get(), StDialog.class).get();
		((EditText) st.findViewById(R.id.t1)).setText("Pot");
		// The subaccount's name is typed into the same StDialog used for text fields.
		st.findViewById(R.id.b_ok).performClick();
		back(ctl, st);
		db.updateInitialBalance(1, 1, 50.0);
		// Pot is account 4, the next id after the three starting accounts.
		db.updateInitialBalance(4, 1, 30.0); // in Pot
		again(ctl);
		ListView lv = ctl.get().getListView();
		// My Bank: its own $50.00, with Pot $80.00; a new subaccount is not yet in the total
		assertEquals("My Bank|$50.00|$80.00;• Pot|$30.00;My Credit|$0.00|$0.00;My Cash|$0.00|$0.00;", rows(lv));
		// Row 1 below is Pot; including it in the total adds its 30, giving 50 + 30 = 80.
		assertEquals("$50.00", text(ctl.get(), R.id.total_balance));
		lv.getChildAt(1).findViewById(R.id.in_balance).performClick();
		assertEquals("$80.00", text(ctl.get(), R.id.total_balance));

		menu(ctl.get(), 3, 1); // Delete My Bank: refused while it has a subaccount
		CustomDialog ask = open(ctl.get(), CustomDialog.class).get();
		ask.findViewById(R.id.b1).performClick();
		back(ctl, ask);
		assertEquals("Delete subaccounts first", text(open(ctl.get(), CustomDialog.class).get(), R.id.text));
		// The count for account 1 is unchanged, so nothing was deleted.
		assertEquals(2, db.numSubAccounts(1));

		click(ctl, R.id.filter_sub); // hide subaccounts
		// With subaccounts hidden, only My Bank, My Credit and My Cash remain.
		assertEquals(3, lv.getCount());
		Accounts next = accounts(home).get(); // the setting is kept
		assertEquals(3, next.getListView().getCount());
		assertEquals("Home", text(next, R.id.check_starting));
	}

	@Test
	public void totalInOneCurrency() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = db(home);
		db.updateInitialBalance(1, 1, 50.0);
		db.updateInitialBalance(db.addAccount("Euro cash", 0, 11, null, null, 0, 0.0, "EUR"), 1, 100.0);
		db.updateInitialBalance(db.addAccount("Pound cash", 0, 11, null, null, 0, 0.0, "GBP"), 1, 10.0);
		ActivityController<Accounts> ctl = accounts(home);
		Accounts acc = ctl.get();
		TextView total = acc.findViewById(R.id.total_balance);
		// In USD: My Bank's $50, €100 × 1.1 = $110, and £10 counted as 0 with no GBPUSD rate,
		// giving $160.
		assertEquals("$160.00 USD", text(acc, R.id.total_balance) + " " + text(acc, R.id.currency));
		// Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom).
		assertEquals(R.drawable.warning, shadowOf(total.getCompoundDrawables()[2]).getCreatedFromResId()); // no GBP rate

		ActivityController<BalanceAccounts> bal = open(click(ctl, R.id.total_balance), BalanceAccounts.class);
		assertEquals("Currency exchange rate|Euro [EUR]|€100.00|1.1|$110.00|Pound sterling [GBP]|£10.00|0.0|$0.00|"
				+ "United States dollar [USD]|$50.00|1.0|$50.00|Total|United States dollar [USD]|$160.00|"
				+ "No exchange rate available for some currencies: tap a rate to set it.", shows(bal.get().findViewById(R.id.reng1).getRootView()));
		entry(bal, R.id.rate2, "1.3"); // a rate set by hand
		// At 1.3, £10 becomes $13 and the total becomes 50 + 110 + 13 = 173.
		assertEquals("1.3 $13.00 $173.00", text(bal.get(), R.id.rate2) + " " + text(bal.get(), R.id.total2) + " " + text(bal.get(), R.id.balance));
		assertEquals(1.3, db.getCurrenciesExchangeRate("GBPUSD"), 0);

		int asked = server.getRequestCount();
		again(ctl); // back from BalanceAccounts: the stored rates are used
		assertEquals("$173.00", text(acc, R.id.total_balance));
		assertNull(total.getCompoundDrawables()[2]);
		// The stub's request count is unchanged, so no rate was fetched again after the rate was
		// entered by hand.
		assertEquals(asked, server.getRequestCount());

		server.put("USDEUR", 0.9);
		server.put("GBPEUR", 1.2);
		ListCurrencies cur = pick(ctl, R.id.currency, ListCurrencies.class);
		shadowOf(cur.getListView()).performItemClick(19); // EUR
		back(ctl, cur);
		// In EUR: $50 × 0.9 = €45, plus €100, plus £10 × 1.2 = €12, giving €157.
		assertEquals("€157.00 EUR", text(acc, R.id.total_balance) + " " + text(acc, R.id.currency));
	}

	@Test
	public void rateAccuracyRecentOldOrNone() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = db(home);
		long hour = 3600000L, now = System.currentTimeMillis();
		db.updateInitialBalance(db.addAccount("Euro", 0, 11, null, null, 0, 0.0, "EUR"), 1, 100.0);
		db.updateInitialBalance(db.addAccount("Pound", 0, 11, null, null, 0, 0.0, "GBP"), 1, 10.0);
		db.updateInitialBalance(db.addAccount("Franc", 0, 11, null, null, 0, 0.0, "CHF"), 1, 10.0);
		db.updateCurrenciesExchange("EURUSD", 1.0, now - 5 * hour); // over 4 hours: fetched again
		db.updateCurrenciesExchange("GBPUSD", 1.3, now - 24 * hour); // over 12 hours, none to fetch: old
		ActivityController<Accounts> ctl = accounts(home);
		DataDbAdapter.RatesResults r = Accounts.ratesResutls;
		// Currencies are in alphabetical order. EUR was fetched again from the stub at 1.1 with
		// accuracy 1, GBP kept its stored 1.3 with accuracy 2, and CHF has no rate, so it shows
		// 0.0 with accuracy 3.
		assertEquals("[CHF, EUR, GBP] [0.0, 1.1, 1.3] [3, 1, 2]", r.listFromCurrencies + " " + r.listRates + " " + r.listRatesAccuracy);
		// 100 × 1.1 + 10 × 1.3 + 10 × 0 = 123, since the starting accounts hold $0.
		assertEquals("$123.00", text(ctl.get(), R.id.total_balance));
		BalanceAccounts bal = open(click(ctl, R.id.total_balance), BalanceAccounts.class).get();
		// The old GBP rate is marked with an asterisk.
		assertEquals("0.0 1.1 1.3*", text(bal, R.id.rate1) + " " + text(bal, R.id.rate2) + " " + text(bal, R.id.rate3));
		assertEquals(View.VISIBLE, bal.findViewById(R.id.rate_old).getVisibility());
		assertEquals(View.VISIBLE, bal.findViewById(R.id.no_rate_available).getVisibility());
	}

	@Test
	public void debtCalculator() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = db(home);
		long loan = db.addAccount("Car loan", 4, 20, null, null, 0, 0.0, "EUR");
		db.updateInitialBalance(loan, 1, -2500.0);
		ActivityController<Accounts> ctl = accounts(home);
		ActivityController<DebtCalculator> debt = open(click(ctl, R.id.b_debt_calculator), DebtCalculator.class);
		assertEquals("My Credit", text(debt.get(), R.id.actual_account));
		AccountsMenu menu = pick(debt, R.id.actual_account, AccountsMenu.class);
		// Only My Credit and Car loan are offered; My Bank and My Cash are not listed.
		assertEquals("My Credit|$0.00|Car loan|-€2,500.00", shows(menu.getListView()));
		shadowOf(menu.getListView()).performItemClick(1);
		back(debt, menu);
		number(debt, R.id.apr, R.id.xC, R.id.x1, R.id.x2, R.id.xDot, R.id.x5);
		number(debt, R.id.monthly_payment, R.id.xC, R.id.x5, R.id.x0, R.id.x0);
		DebtCalculator d = debt.get();
		// First month: 2500 × 12.5% / 12 = €26.04 interest, and 2500 + 26.04 − 500 = 2026.04, as
		// the first row shows. Paying €500 a month clears the debt in six months with €80.32 of
		// interest in all.
		assertEquals("Car loan -€2,500.00 12.50% €500.00 €80.32", text(d, R.id.actual_account) + " " + text(d, R.id.total_debt)
				+ " " + text(d, R.id.apr) + " " + text(d, R.id.monthly_payment) + " " + text(d, R.id.total_interest));
		assertTrue(text(d, R.id.end_debt).startsWith("(6 Months) "));
		assertEquals(6, d.getListView().getCount());
		assertTrue(shows(d.getListView().getChildAt(0)).endsWith("|€500.00|€26.04|€2,026.04"));
		XYMultipleSeriesDataset chart = (XYMultipleSeriesDataset) ((GraphicalView) ((ViewGroup) d.findViewById(R.id.chart)).getChildAt(0)).getDataset();
		// Series 1 holds the monthly interest, starting at 26.04, and series 0 reaches the total
		// interest of 80.32 at its sixth point.
		assertEquals("3 Interests 26.04 80.32", chart.getSeriesCount() + " " + chart.getSeriesAt(1).getTitle() + " "
				+ Math.round(chart.getSeriesAt(1).getY(0) * 100) / 100.0 + " " + Math.round(chart.getSeriesAt(0).getY(5) * 100) / 100.0);

		db.deleteAccountAndTransactions(loan);
		// With Car loan and My Credit deleted, no debt account is left, so the button opens a
		// dialog in place of the calculator.
		db.deleteAccountAndTransactions(2);
		CustomDialog none = open(click(ctl, R.id.b_debt_calculator), CustomDialog.class).get();
		assertEquals("Debt calculator No debt accounts", text(none, R.id.title) + " " + text(none, R.id.text));
	}
}
