/*
 * Robolectric tests that walk the budget screens from HomeScreen and then check the sums
 * DataDbAdapter computes for a budget. Each UI test calls openBudget first, because it fills the
 * bc and db fields that later helpers read. The child and back helpers stand in for the platform's
 * activity handoff: child builds whatever screen a parent started last, and back delivers that
 * screen's result and resumes the parent so it reloads. The texts and row helpers flatten a view
 * tree into one '|'-joined string, so whole screens and list rows can be compared against a single
 * expected string. budgetSums skips the UI and calls the adapter directly with fixed dates.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Set a budget (AddBudgetNew and its pickers) and see its progress (Budget, GraphBudget, InfoBudget). */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
	/**
	 * Indexed by digit value, so DIGITS[c - '0'] turns the character '7' into R.id.x7.
	 */
	private static final int[] DIGITS = {R.id.x0, R.id.x1, R.id.x2, R.id.x3, R.id.x4, R.id.x5, R.id.x6, R.id.x7, R.id.x8, R.id.x9};
	/**
	 * Set by openBudget and used by addBudget and the tests to return results to the Budget list.
	 */
	private ActivityController<Budget> bc;
	private DataDbAdapter db;

	/** cug → HomeScreen → Budget button. */
	private Budget openBudget() {
		HomeScreen home = StartTest.start();
		home.findViewById(R.id.budget).performClick();
		bc = child(home, Budget.class);
		// Opened on the HomeScreen context, so it reads the same data the screens write.
		db = new DataDbAdapter(home).open();
		return bc.get();
	}

	/** The screen the parent started last, built and shown. */
	private static <T extends Activity> ActivityController<T> child(Activity parent, Class<T> cls) {
		// Takes the pending intent off the parent's queue, so each call sees the next screen in
		// order; the class check makes the test fail at the step that went to the wrong screen.
		Intent i = shadowOf(parent).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup runs the screen through create, start and resume, so its views are ready to click.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Hands the finished child's result back to its parent, which resumes. */
	private static void back(ActivityController<?> parent, Activity child) {
		// A child that has not finished has not set its result yet, so handing it back at that
		// point would give the parent nothing.
		assertTrue(child.isFinishing());
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The pause and resume let the parent refresh on resume, and idling the looper runs any
		// work it posted, such as list updates.
		parent.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Non-empty texts of the visible TextViews of a view, joined by '|'. */
	private static String texts(View v) {
		// Hidden or gone views add nothing, so an asserted string only holds what the user would
		// see.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Buttons are skipped even though they are TextViews, and so is any empty text, so action
		// labels and blank fields stay out of the joined string.
		String s = v instanceof TextView && !(v instanceof Button) && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		// ListView children are skipped here; list rows are read one at a time through row
		// instead.
		if (v instanceof ViewGroup && !(v instanceof ListView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static String row(ListView l, int pos) {
		// Builds a fresh view for the position (convertView is null), so the row can be read even
		// when it is not laid out on screen.
		return texts(l.getAdapter().getView(pos, null, l));
	}

	/** Taps the list row whose texts start with start. */
	private static void tap(ListView l, String start) {
		// The first row whose joined text matches wins; callers pass "FOOD|" with the separator so
		// only a whole first text matches.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (row(l, i).startsWith(start)) {
				l.performItemClick(l.getChildAt(i), i, l.getAdapter().getItemId(i));
				return;
			}
		throw new AssertionError(start + " not in list");
	}

	private static Button button(View v, String label) {
		// Depth-first search that returns the first visible Button whose label is exactly the
		// given text, or null.
		if (v instanceof Button && v.getVisibility() == View.VISIBLE && label.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null) return b;
			}
		return null;
	}

	private static void setTitle(ActivityController<AddBudgetNew> ac, String title) {
		ac.get().findViewById(R.id.rect_title).performClick();
		// StDialog takes the typed title in t1 and returns it when OK is pressed.
		StDialog st = child(ac.get(), StDialog.class).get();
		((EditText) st.findViewById(R.id.t1)).setText(title);
		st.findViewById(R.id.b_ok).performClick();
		back(ac, st);
	}

	/** In ListCategoriesBudget: group → category → PickNumber, typed digits (a debit unless credit), OK, Back to groups. */
	private static void setAmount(ActivityController<ListCategoriesBudget> lc, String group, String category, int amount, boolean credit) {
		tap(lc.get().getListView(), group + "|");
		tap(lc.get().getListView(), category + "|");
		PickNumber pn = child(lc.get(), PickNumber.class).get();
		// One keypad tap per decimal digit; 200, for example, taps x2, x0, x0.
		for (char c : String.valueOf(amount).toCharArray()) pn.findViewById(DIGITS[c - '0']).performClick();
		// Only income amounts tap xType; with it, Salary 1000 is stored as +1000, as the later
		// getIncomeBudget check shows.
		if (credit) pn.findViewById(R.id.xType).performClick();
		pn.findViewById(R.id.b_ok).performClick();
		back(lc, pn);
		// Back goes from the category list up to the group list, so the next setAmount call starts
		// from the groups.
		lc.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Budget → Add: title, start today, without My Credit, Groceries −200 and Salary +1000, OK. */
	private void addBudget(Budget budget, String title) {
		budget.findViewById(R.id.b_add_budget).performClick();
		ActivityController<AddBudgetNew> ac = child(budget, AddBudgetNew.class);
		AddBudgetNew add = ac.get();
		setTitle(ac, title);
		add.findViewById(R.id.rect_starting).performClick();
		PickData pd = child(add, PickData.class).get();
		// The calendar's button for today is found by its day-of-month label, so the budget starts
		// today.
		button(pd.getWindow().getDecorView(), "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
		back(ac, pd);
		add.findViewById(R.id.rect_accounts).performClick();
		SelectBudgetAccounts sa = child(add, SelectBudgetAccounts.class).get();
		// Lets the account list fill before its rows are read.
		ShadowLooper.idleMainLooper();
		// Row 1 is My Credit and starts out checked; unchecking it leaves the "My Bank, My Cash"
		// summary that is checked further down.
		assertEquals("My Credit (USD)|", row(sa.getListView(), 1));
		CheckBox credit = (CheckBox) sa.getListView().getChildAt(1).findViewById(R.id.checkbox);
		assertTrue(credit.isChecked());
		credit.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(((CheckBox) sa.getListView().getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		// This picker is closed with finish rather than an OK button, and back then delivers its
		// result.
		sa.finish();
		back(ac, sa);
		add.findViewById(R.id.rect2).performClick();
		ActivityController<ListCategoriesBudget> lc = child(add, ListCategoriesBudget.class);
		setAmount(lc, "FOOD", "Groceries", 200, false);
		setAmount(lc, "INCOME", "Salary", 1000, true);
		// Row 5 is the FOOD group, which shows the −200 just set on Groceries.
		assertEquals("FOOD|--|-$200.00|", row(lc.get().getListView(), 5));
		lc.get().findViewById(R.id.b_ok).performClick();
		back(ac, lc.get());
		// The whole screen in reading order (title, start date, accounts, income, expenses), with
		// the app title "cug|" removed from the front.
		assertEquals(title + "|" + DateFormat.format("MMMM d, yyyy", Calendar.getInstance())
				+ "|My Bank, My Cash|$1,000.00|-$200.00|", texts(add.findViewById(R.id.rect_title).getRootView()).replace("cug|", ""));
		add.findViewById(R.id.b_ok).performClick();
		back(bc, add);
	}

	/**
	 * A long press on the first row opens an AlertDialog; item 0 is Edit and item 1 is Delete, as
	 * the two asserts check.
	 */
	private void contextMenu(Budget budget, int item) {
		budget.getListView().getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Edit budget|", row(menu, 0));
		assertEquals("Delete budget|", row(menu, 1));
		menu.performItemClick(menu.getChildAt(item), item, item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addEditAndDeleteBudget() {
		Budget budget = openBudget();
		addBudget(budget, "Food and pay");
		ListView list = budget.getListView();
		assertEquals(1, list.getAdapter().getCount());
		long id = list.getAdapter().getItemId(0);
		// The list row uses the short month format, while the edit screen uses the long "MMMM d,
		// yyyy".
		assertTrue(row(list, 0).startsWith("Food and pay|Starting on " + DateFormat.format("MMM d, yyyy", Calendar.getInstance())));
		// A delta of 0 requires exact sums: −200 for Groceries and +1000 for Salary.
		assertEquals(-200, db.getExpensesBudget(id), 0);
		assertEquals(1000, db.getIncomeBudget(id), 0);

		contextMenu(budget, 0);
		ActivityController<AddBudgetNew> ec = child(budget, AddBudgetNew.class);
		assertEquals("Food and pay", text(ec.get(), R.id.t_title));
		assertEquals("My Bank, My Cash", text(ec.get(), R.id.t_accounts));
		// Cancel is hidden when an existing budget is being edited.
		assertEquals(View.GONE, ec.get().findViewById(R.id.b_Cancel).getVisibility());
		setTitle(ec, "Groceries and pay");
		ec.get().findViewById(R.id.b_ok).performClick();
		back(bc, ec.get());
		assertTrue(row(list, 0).startsWith("Groceries and pay|"));

		contextMenu(budget, 1);
		assertEquals(0, list.getAdapter().getCount());
		// After the delete, the budget's expense sum reads 0 and its account string reads "No".
		assertEquals(0, db.getExpensesBudget(id), 0);
		assertEquals("No", db.getStringBudgetAcc(id));
	}

	@Test
	public void cancelOfNewBudgetRemovesIt() {
		Budget budget = openBudget();
		budget.findViewById(R.id.b_add_budget).performClick();
		AddBudgetNew add = child(budget, AddBudgetNew.class).get();
		// A new budget starts with "--" as its title and all accounts selected.
		assertEquals("--", text(add, R.id.t_title));
		assertEquals("All accounts selected", text(add, R.id.t_accounts));
		add.findViewById(R.id.b_Cancel).performClick();
		back(bc, add);
		assertEquals(0, budget.getListView().getAdapter().getCount());
		// After Cancel the database holds no budgets at all, not just an empty list.
		assertEquals(0, db.fetchAllBudgets().getCount());

		budget.findViewById(R.id.b_add_budget).performClick();
		add = child(budget, AddBudgetNew.class).get();
		add.onBackPressed(); // Back is a Cancel too
		back(bc, add);
		assertEquals(0, db.fetchAllBudgets().getCount());
	}

	@Test
	public void progressFromListToGroupsCategoriesAndInfo() {
		Budget budget = openBudget();
		addBudget(budget, "Food and pay");
		Calendar d1 = Calendar.getInstance();
		// d1 is midnight today, the start of the budget period; d2 is one month later, and last is
		// the day before d2, which is the period end shown in the list.
		d1.set(d1.get(Calendar.YEAR), d1.get(Calendar.MONTH), d1.get(Calendar.DATE), 0, 0, 0);
		d1.set(Calendar.MILLISECOND, 0);
		Calendar d2 = (Calendar) d1.clone(), last = (Calendar) d1.clone();
		d2.add(Calendar.MONTH, 1);
		last.add(Calendar.MONTH, 1);
		last.add(Calendar.DATE, -1);
		// Only −50 (account 1) and −5 (account 3) count as Groceries spending this period: account
		// 2 is unlinked, −70 falls before d1 and −80 falls at d2, outside d1 ≤ date < d2. That
		// gives −55.
		long now = System.currentTimeMillis(), groceries = db.fetchCategoryId("Food", "Groceries");
		spend(1, groceries, -50, now);
		spend(3, groceries, -5, now);
		spend(2, groceries, -500, now);                               // My Credit: not in the budget
		spend(1, db.fetchCategoryId("Food", "Restaurants"), -30, now); // no budget of its own
		spend(1, groceries, -70, d1.getTimeInMillis() - 1);           // last period
		spend(1, groceries, -80, d2.getTimeInMillis());               // next period
		// 1200 in salary is more than the 1000 budgeted, so the income warning shows and its
		// budget bar is hidden.
		spend(1, db.fetchCategoryId("Income", "Salary"), 1200, now);
		// Resuming the screen reloads the list with the new transactions.
		bc.pause().resume();

		ListView list = budget.getListView();
		ShadowLooper.idleMainLooper();
		String period = DateFormat.format("MMM d", d1) + " - " + DateFormat.format("MMM d", last);
		assertTrue(row(list, 0).contains("|Income: " + period + "|Expenses: " + period + "|"));
		View r = list.getChildAt(0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.warning_income).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.bar_income_budget).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.warning_expense).getVisibility());
		int full = r.findViewById(R.id.bar_expense_real).getWidth();
		// The budget bar shows what is left: 200 − 55 = 145, scaled to the full width with integer
		// maths.
		assertEquals(145 * full / 200, r.findViewById(R.id.bar_expense_budget).getWidth());

		list.performItemClick(r, 0, list.getAdapter().getItemId(0));
		GraphBudget g = child(budget, GraphBudget.class).get();
		assertEquals("Budget: Food and pay", text(g, R.id.title));
		ListView bars = g.getListView();
		assertEquals("Income - $1,200.00|$1,000.00|", row(bars, 0));
		// Row 0 is Income (1200 over 1000), so its warning shows; Expenses at −55 of −200 keeps
		// its warning slot invisible.
		assertEquals(View.VISIBLE, bars.getAdapter().getView(0, null, bars).findViewById(R.id.warning).getVisibility());
		assertEquals(View.INVISIBLE, bars.getAdapter().getView(1, null, bars).findViewById(R.id.warning).getVisibility());
		assertEquals("Expenses - -$55.00|-$200.00|", row(bars, 1));
		// Each tap goes one level down, from Expenses to groups to categories, and the header
		// texts record the path.
		tap(bars, "Expenses");
		assertEquals("Expenses - -$55.00", text(g, R.id.text_bar_1));
		assertEquals("FOOD - -$55.00|-$200.00|", row(bars, 0));
		tap(bars, "FOOD");
		assertEquals("FOOD - -$55.00", text(g, R.id.text_bar_2));
		assertEquals("Groceries - -$55.00|-$200.00|", row(bars, 0));
		// b_after moves to the next period, where the −80 falls; b_before returns to the current
		// one before the info screen is opened.
		g.findViewById(R.id.b_after).performClick();
		assertEquals("Groceries - -$80.00|-$200.00|", row(bars, 0));
		g.findViewById(R.id.b_before).performClick();

		tap(bars, "Groceries");
		InfoBudget info = child(g, InfoBudget.class).get();
		assertEquals("FOOD - Groceries", text(info, R.id.title));
		assertEquals("$55.00", text(info, R.id.total_expenses_acc));
		assertEquals("$200.00", text(info, R.id.total_budget_acc));
		assertEquals("$145.00", text(info, R.id.total_difference_acc));
		// Today is d1, so the days left equal the length of the period; rounding absorbs 23- or
		// 25-hour days across clock changes.
		long days = Math.round((d2.getTimeInMillis() - d1.getTimeInMillis()) / 86400000.0);
		assertEquals(days + " days left", text(info, R.id.title_days_left));
	}

	private void spend(int account, long category, double amount, long date) {
		// The account and category go in as ints, the amount keeps its sign, and the date is in
		// epoch milliseconds.
		db.addTransaction(account, 0, (int) category, "", amount, 0, date, "", 0, 0, 0);
	}

	/** The sums behind the bars: only linked accounts, budgeted categories (or a group's "any"), date1 ≤ date < date2. */
	@Test
	public void budgetSums() {
		openBudget();
		long groceries = db.fetchCategoryId("Food", "Groceries"), restaurants = db.fetchCategoryId("Food", "Restaurants");
		long salary = db.fetchCategoryId("Income", "Salary"), interest = db.fetchCategoryId("Income", "Interest");
		// Loads the Groceries record into the adapter's fields; CAT_Type then holds the id of its
		// group, used below as the FOOD group.
		db.fetchFieldsCategory((int) groceries);
		long food = db.CAT_Type;
		// A fixed start instant and a 30-day period make every sum below independent of the
		// current date.
		long d1 = 1700000000000L, d2 = d1 + 30 * 86400000L;
		long b = db.addNewBudget("B", d1, 0);
		// Accounts 1 and 3 are linked, so transactions on account 2 never count.
		db.addBudgetAcc(b, 1);
		db.addBudgetAcc(b, 3);
		db.addNewCatBudget(b, groceries, -200);
		db.addNewCatBudget(b, salary, 1000);
		spend(1, groceries, -50, d1);
		// d2 − 1 is inside the period, while d1 − 1 and d2 are outside it.
		spend(3, groceries, -5, d2 - 1);
		spend(2, groceries, -500, d1);  // account not in the budget
		spend(1, groceries, -70, d1 - 1);
		spend(1, groceries, -80, d2);
		spend(1, restaurants, -30, d1);
		spend(1, salary, 1200, d1);
		spend(1, interest, 10, d1);

		assertEquals(1000, db.getIncomeBudget(b), 0);
		assertEquals(-200, db.getExpensesBudget(b), 0);
		// Only the budgeted Salary counts: the 10 of Interest is left out, giving 1200.
		assertEquals(1200, db.getIncomeBudgetCurrent(b, d1, d2), 0);
		assertEquals(-55, db.getExpensesBudgetCurrent(b, d1, d2), 0);
		assertEquals(-55, db.getBalanceBudgetCategory(b, groceries, d1, d2), 0);
		// Moving the start back by 1 ms brings in the −70, giving −50 − 5 − 70 = −125.
		assertEquals(-125, db.getBalanceBudgetCategory(b, groceries, d1 - 1, d2), 0);
		DataDbAdapter.ListTotGroups groups = db.getListExpensesGroups(b, d1, d2);
		assertEquals("[FOOD] [-55.0] [-200.0]", groups.getTitles() + " " + groups.getValues() + " " + groups.getBudgets());

		// A budget on the group itself ("any subcategory") takes in the group's other categories.
		db.addNewCatBudget(b, food, -100);
		// The group budget adds to its categories' budgets: −100 + −200 = −300.
		assertEquals(-300, db.getBudgetExpensesGroup(b, food), 0);
		// The group's "any" budget takes in the unbudgeted Restaurants −30: −55 − 30 = −85.
		assertEquals(-85, db.getExpensesBudgetCurrent(b, d1, d2), 0);
		// Without "any", only Groceries' −55 counts.
		assertEquals(-55, db.getBalanceBudgetGroupNoAny(b, food, d1, d2), 0);
		assertEquals(-85, db.getBalanceBudgetGroup(b, food, d1, d2), 0);
		DataDbAdapter.ListTotGroups cats = db.getListExpensesCategories(b, food, d1, d2);
		// The category list still shows just Groceries; Restaurants has no budget row of its own
		// here.
		assertEquals("[Groceries] [-55.0] [-200.0]", cats.getTitles() + " " + cats.getValues() + " " + cats.getBudgets());

		// Amounts keep their cents everywhere they are read.
		db.addNewCatBudget(b, restaurants, -20.5);
		assertEquals(-20.5, db.fetchAmmountBudget(b, restaurants), 0);
		assertEquals(-20.5, db.fetchBudgetAmmount(b, (int) restaurants), 0);
		// −200 + −100 + −20.5 = −320.5; getExpensesBudget agrees because the positive Salary
		// budget is not an expense.
		assertEquals(-320.5, db.getBudgetExpensesGroup(b, food), 0);
		assertEquals(-320.5, db.getExpensesBudget(b), 0);
	}
}
