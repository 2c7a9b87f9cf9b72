/*
 * Robolectric tests that take projects, templates, find and bulk delete through the screens a user
 * would click. The helpers chain the screens: next and build pick up and build the activity a
 * click started for a result, pick and back return a child's answer through receiveResult, and
 * save fills in and saves an AddTransaction. shown, rows and menu read the text a list row
 * displays and drive the long-press context menus. Data is seeded either through those clicks or
 * straight through DataDbAdapter, and results are checked as the formatted amounts the screens
 * show.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Projects, templates, find and bulk delete, each reached from cug as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTemplatesFindTest {
	/**
	 * One day in milliseconds, used to date seeded transactions days in the past.
	 */
	static final long DAY = 86400000L;

	static IntentForResult next(Activity a, Class<?> cls) {
		// Takes the next activity started for a result and fails if it belongs to another class.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	static <T extends Activity> T build(Class<T> cls, IntentForResult r) {
		// setup() runs through resume, so the activity has already read its intent and filled its
		// views.
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	static <T extends Activity> T open(HomeScreen home, int button, Class<T> cls) {
		home.findViewById(button).performClick();
		return Robolectric.buildActivity(cls, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Taps a field, checks the picker it opens and hands back the picker's answer. */
	static void pick(Activity a, int viewId, Class<?> picker, Intent answer) {
		a.findViewById(viewId).performClick();
		// The picker activity is never built. Only its RESULT_OK answer, carrying the given
		// extras, is delivered back.
		shadowOf(a).receiveResult(next(a, picker).intent, Activity.RESULT_OK, answer);
	}

	static void back(Activity parent, IntentForResult r, Activity child) {
		// Passes the child's own result code and intent to the parent, as finishing the child
		// would.
		shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Builds the AddTransaction the parent started, enters the amount (0: keeps it), saves and returns to the parent. */
	static AddTransaction save(Activity parent, IntentForResult t, double amount) {
		AddTransaction at = build(AddTransaction.class, t);
		// An amount of 0 skips the number picker, so the amount already loaded stays; a real 0
		// cannot be entered this way.
		if (amount != 0) pick(at, R.id.rect_ammount, PickNumber.class, amount(amount));
		at.findViewById(R.id.b_ok).performClick();
		back(parent, t, at);
		return at;
	}

	static Intent amount(double x) {
		return new Intent().putExtra("AMMOUNT", x);
	}

	static Intent entry(String st) {
		return new Intent().putExtra("ST_ENTRY", st);
	}

	static String text(Activity a, int... ids) {
		String s = "";
		// Joins the texts in id order with " | ", for example "Kitchen | $500.00 | USD".
		for (int id : ids) s += (s.length() > 0 ? " | " : "") + ((TextView) a.findViewById(id)).getText();
		return s;
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE, along with
	 * everything under it. Empty or whitespace-only texts are dropped, so a row showing "My Bank"
	 * and "-$20.00" reads "My Bank | -$20.00".
	 */
	static String shown(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String c = shown(((ViewGroup) v).getChildAt(i));
			if (c.length() > 0) s += (s.length() > 0 ? " | " : "") + c;
		}
		return s;
	}

	/** What each row of the list shows (printed, to be read). */
	static List<String> rows(ListView l) {
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh with a null convertView, and getView covers rows that may not be
		// laid out on screen.
		for (int i = 0; i < l.getAdapter().getCount(); i++) rows.add(shown(l.getAdapter().getView(i, null, l)));
		System.out.println(rows);
		return rows;
	}

	/** Long-presses a row, checks the context menu's items and picks one. */
	static void menu(ListView l, int row, String choice, String... items) {
		l.measure(0, 0);
		// The list has no child views until it is measured and laid out. A 2000-pixel height
		// leaves room for the rows these tests use, and showContextMenuForChild needs such a
		// child.
		l.layout(0, 0, 480, 2000);
		l.showContextMenuForChild(l.getChildAt(row));
		ListView m = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < m.getAdapter().getCount(); i++) offered.add(m.getAdapter().getItem(i).toString());
		// The offered items must match in order as well as in content.
		assertEquals(Arrays.asList(items), offered);
		// indexOf gives -1 if the choice is not offered, but the assertion above has already made
		// sure it is.
		shadowOf(m).performItemClick(offered.indexOf(choice));
	}

	@Test
	public void projectIsAddedEditedAndDeletedAndListsItsTransactions() {
		HomeScreen home = StartTest.start();
		Projects projects = open(home, R.id.projects, Projects.class);
		projects.findViewById(R.id.b_add).performClick();
		IntentForResult add = next(projects, AddProject.class);
		AddProject ap = build(AddProject.class, add);
		pick(ap, R.id.rect_title, StDialog.class, entry("Kitchen"));
		pick(ap, R.id.rect_budget, PickNumber.class, amount(500));
		pick(ap, R.id.rect_currency, ListCurrencies.class, new Intent().putExtra("CURRENCY", "USD"));
		// The budget is shown formatted as money, next to the title and the chosen currency.
		assertEquals("Kitchen | $500.00 | USD", text(ap, R.id.t_title, R.id.t_budget, R.id.t_currency));
		ap.findViewById(R.id.b_ok).performClick();
		back(projects, add, ap);
		// A new project's row shows what it has spent so far, which is nothing.
		assertEquals(Arrays.asList("Kitchen | $0.00"), rows(projects.getListView()));

		// A row tap lists the project; its add button gives AddTransaction the project.
		shadowOf(projects.getListView()).performItemClick(0);
		// Tapping a project's row lists that project's transactions in ExpensesProject.
		IntentForResult show = next(projects, ExpensesProject.class);
		ActivityController<ExpensesProject> epc = Robolectric.buildActivity(ExpensesProject.class, show.intent).setup();
		ExpensesProject ep = epc.get();
		ep.findViewById(R.id.b_add_transaction).performClick();
		// An AddTransaction opened from the project comes with the project already filled in.
		assertEquals("Kitchen", text(save(ep, next(ep, AddTransaction.class), -120), R.id.t_project));
		// Pausing and resuming reloads the labels and the list after a child has saved.
		epc.pause().resume();
		assertEquals("-$120.00 | $500.00", text(ep, R.id.label_balance, R.id.label_budget));
		// The row shows the date, the account, "--" for no category, and the amount.
		assertTrue(rows(ep.getListView()).get(0).matches(".+ \\| My Bank \\| --\\s+\\| -\\$120.00"));

		// Tapping a row edits that transaction, so −150 replaces −120 and does not add to it.
		shadowOf(ep.getListView()).performItemClick(0);
		save(ep, next(ep, AddTransaction.class), -150);
		epc.pause().resume();
		assertEquals("-$150.00", text(ep, R.id.label_balance));
		String[] items = { "Delete transaction", "Duplicate transaction", "Duplicate and open" };
		// Duplicating brings the balance to −300, deleting row 1 takes it back to −150, and
		// duplicating and opening then saving unchanged brings it to −300 again.
		menu(ep.getListView(), 0, "Duplicate transaction", items);
		assertEquals("-$300.00", text(ep, R.id.label_balance));
		menu(ep.getListView(), 1, "Delete transaction", items);
		assertEquals("-$150.00", text(ep, R.id.label_balance));
		menu(ep.getListView(), 0, "Duplicate and open", items);
		save(ep, next(ep, AddTransaction.class), 0);
		epc.pause().resume();
		assertEquals("-$300.00", text(ep, R.id.label_balance));
		back(projects, show, ep);
		// Back in Projects, the row shows the new total.
		assertEquals(Arrays.asList("Kitchen | -$300.00"), rows(projects.getListView()));

		// The project's context menu: Edit, then Delete (its transactions stay, without a project).
		String[] projectItems = { "Edit project", "Delete project" };
		menu(projects.getListView(), 0, "Edit project", projectItems);
		IntentForResult edit = next(projects, AddProject.class);
		ap = build(AddProject.class, edit);
		assertEquals("Kitchen", text(ap, R.id.t_title));
		pick(ap, R.id.rect_title, StDialog.class, entry("Kitchen works"));
		ap.findViewById(R.id.b_ok).performClick();
		back(projects, edit, ap);
		assertEquals(Arrays.asList("Kitchen works | -$300.00"), rows(projects.getListView()));
		menu(projects.getListView(), 0, "Delete project", projectItems);
		assertEquals(0, projects.getListView().getAdapter().getCount());
		DataDbAdapter db = new DataDbAdapter(home).open();
		// The project is gone, but the first transaction is still there and its column 16 now
		// reads 0, the no-project value.
		assertEquals(0, db.fetchExpensesFind(0, 0, 0, 0, 0, true, -1, 0, null, null).getLong(16));
		db.closeWithoutAlarm();
	}

	@Test
	public void projectBalanceSumsItsOwnTransactionsInItsCurrencyAgainstTheBudget() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		// Both projects have USD budgets, 200 and 20. The EUR account is converted at the stored
		// EURUSD rate of 1.5.
		db.addNewProject("Trip", 200, "USD");
		long car = db.addNewProject("Car", 20, "USD");
		int euro = (int) db.addAccount("Euro cash", 0, 0, null, null, 0, 0, "EUR");
		db.updateCurrenciesExchange("EURUSD", 1.5, System.currentTimeMillis());
		long now = System.currentTimeMillis();
		// Project ids 1 and car are passed in the same argument position. Trip gets −10 EUR (which
		// is −15 USD) and +20. Car gets −30, and the −99 belongs to no project.
		db.addTransaction(euro, 0, 0, null, -10.0, 0, now, null, 1, 1, 1);
		db.addTransaction(1, 0, 0, null, 20.0, 0, now, null, 1, 1, 1);
		db.addTransaction(1, 0, 0, null, -30.0, 0, now, null, car, 1, 1);
		db.addTransaction(1, 0, 0, null, -99.0, 0, now, null, 0, 1, 1);
		db.closeWithoutAlarm();

		// -50 given the project "Trip" through AddTransaction's project list.
		Expenses ex = open(home, R.id.expenses, Expenses.class);
		// Expenses' add button starts AddTransaction, where the project is chosen from a list
		// dialog rather than a picker activity.
		ex.findViewById(R.id.b_add_transaction).performClick();
		AddTransaction at = build(AddTransaction.class, next(ex, AddTransaction.class));
		pick(at, R.id.rect_ammount, PickNumber.class, amount(-50));
		at.findViewById(R.id.rect_project_input).performClick();
		// The first item of the project list dialog is Trip.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		assertEquals("Trip", text(at, R.id.t_project));
		at.findViewById(R.id.b_ok).performClick();

		Projects projects = open(home, R.id.projects, Projects.class);
		shadowOf(projects.getListView()).performItemClick(0);
		IntentForResult show = next(projects, ExpensesProject.class);
		ExpensesProject ep = build(ExpensesProject.class, show);
		// Trip's balance is −15 + 20 − 50 = −45 against its 200 budget. The −99 without a project
		// and Car's −30 are left out.
		assertEquals("-$45.00 | $200.00", text(ep, R.id.label_balance, R.id.label_budget));
		assertTrue(rows(ep.getListView()).toString().contains("Euro cash | -- | -$15.00"));
		back(projects, show, ep);

		ListView l = projects.getListView();
		assertEquals(Arrays.asList("Trip | -$45.00", "Car | -$30.00"), rows(l));
		// The full bar is the display width minus 15.
		int width = projects.getWindowManager().getDefaultDisplay().getWidth() - 15;
		View trip = l.getAdapter().getView(0, null, l);
		assertEquals(width, ((TextView) trip.findViewById(R.id.bar_back_project)).getMaxWidth());
		// The front bar is the part of the budget still left: (200 − 45) / 200 of the full width,
		// so 155/200 of it.
		assertEquals((int) (155.0 / 200 * width), ((TextView) trip.findViewById(R.id.bar_front_project)).getMaxWidth());
		// Car's balance of −30 is more than its budget of 20, so nothing is left and its front bar
		// is hidden.
		assertEquals(View.GONE, l.getAdapter().getView(1, null, l).findViewById(R.id.bar_front_project).getVisibility());
	}

	/** Opens Expenses, picks an item of its options menu and returns what that starts. */
	static IntentForResult option(HomeScreen home, int item, Class<?> cls) {
		Expenses ex = open(home, R.id.expenses, Expenses.class);
		ex.findViewById(R.id.options).performClick();
		IntentForResult m = next(ex, MenuExpenses.class);
		MenuExpenses me = build(MenuExpenses.class, m);
		// Clicking a MenuExpenses item sets its result, and returning that result makes Expenses
		// start the chosen screen, which is the value returned.
		me.findViewById(item).performClick();
		back(ex, m, me);
		return next(ex, cls);
	}

	@Test
	public void templateIsSavedEditedUsedAndDeleted() {
		HomeScreen home = StartTest.start();
		Statements st = open(home, R.id.statements, Statements.class);
		// a consumed long press: the tap that ends it opens no new transaction besides the templates
		assertTrue(open(home, R.id.expenses, Expenses.class).findViewById(R.id.b_add_transaction).performLongClick());
		// Expenses consumes the long press without opening anything, while Statements opens
		// Templates.
		assertTrue(st.findViewById(R.id.b_add_transaction).performLongClick());
		ActivityController<Templates> tc = Robolectric.buildActivity(Templates.class, next(st, Templates.class).intent).setup();
		Templates templates = tc.get();
		templates.findViewById(R.id.templates).performClick();
		IntentForResult t = next(templates, AddTransaction.class);
		// TYPE 4 opens AddTransaction as a new template, with a template name field and the title
		// "Template".
		assertEquals(4, t.intent.getIntExtra("TYPE", 0));
		AddTransaction at = build(AddTransaction.class, t);
		assertEquals("Template", text(at, R.id.title));
		pick(at, R.id.rect_template_input, StDialog.class, entry("Rent"));
		pick(at, R.id.rect_note, StDialog.class, entry("Landlord"));
		pick(at, R.id.rect_ammount, PickNumber.class, amount(-800));
		at.findViewById(R.id.b_ok).performClick();
		back(templates, t, at);
		tc.pause().resume();
		assertEquals(Arrays.asList("Rent"), rows(templates.getListView()));

		String[] items = { "Edit template", "Delete template" };
		menu(templates.getListView(), 0, "Edit template", items);
		t = next(templates, AddTransaction.class);
		// TYPE 5 edits the existing template, so −850 replaces −800.
		assertEquals(5, t.intent.getIntExtra("TYPE", 0));
		assertEquals("Rent | -$850.00", text(save(templates, t, -850), R.id.t_template, R.id.t_ammount));
		tc.pause().resume();

		// Using it writes a transaction of today with the template's values and closes the list.
		shadowOf(templates.getListView()).performItemClick(0);
		t = next(templates, AddTransaction.class);
		// TYPE 6 uses the template: the saved transaction carries its amount and note and is
		// titled "Transaction".
		assertEquals(6, t.intent.getIntExtra("TYPE", 0));
		assertEquals("Transaction | -$850.00 | Landlord", text(save(templates, t, 0), R.id.title, R.id.t_ammount, R.id.t_note));
		assertTrue(templates.isFinishing());
		DataDbAdapter db = new DataDbAdapter(home).open();
		Cursor c = db.fetchExpensesFind(0, 0, 0, 0, 0, true, -1, 0, null, null);
		// These column indexes are read as amount (6), note (10) and, below, date (8). The date
		// must fall within a minute of now.
		assertEquals("1: -850.0 Landlord", c.getCount() + ": " + c.getDouble(6) + " " + c.getString(10));
		assertTrue(Math.abs(c.getLong(8) - System.currentTimeMillis()) < 60000);
		db.closeWithoutAlarm();

		// Expenses' options "templates" opens the list again; Delete empties it.
		Templates again = build(Templates.class, option(home, R.id.templates, Templates.class));
		// The templates list opened from Expenses' options holds the same single template, and
		// deleting it leaves the list empty.
		menu(again.getListView(), 0, "Delete template", items);
		assertEquals(0, again.getListView().getAdapter().getCount());
	}

	static long seedFind(Activity a) {
		DataDbAdapter db = new DataDbAdapter(a).open();
		long now = System.currentTimeMillis();
		// The second argument is 0 for the first and third rows and 1 for the −70 and −45 rows,
		// and the find by status 1 below matches exactly those two. Dates are now, three days ago,
		// now and ten days ago.
		db.addTransaction(1, 0, 5, "card", -20.0, 0, now, "Shop corner", 0, 1, 1);
		db.addTransaction(1, 1, 5, null, -70.0, 0, now - 3 * DAY, "Shop big", 0, 1, 1);
		db.addTransaction(2, 0, 6, null, 100.0, 0, now, "Salary", 0, 1, 1);
		db.addTransaction(3, 1, 5, "cash", -45.0, 0, now - 10 * DAY, "Market", 0, 1, 1);
		db.closeWithoutAlarm();
		return now;
	}

	/** FindScreen's Ok: opens FoundTransactions and returns it. */
	static FoundTransactions ok(FindScreen find) {
		find.findViewById(R.id.ok).performClick();
		return build(FoundTransactions.class, next(find, FoundTransactions.class));
	}

	static String found(FindScreen find) {
		// Each call opens a new FoundTransactions with the current criteria and returns its
		// count-and-total line.
		return text(ok(find), R.id.num_found);
	}

	@Test
	public void foundTransactionsAreListedEditedDeletedAndDeletedAll() {
		HomeScreen home = StartTest.start();
		seedFind(home);
		FindScreen find = build(FindScreen.class, option(home, R.id.find, FindScreen.class));
		pick(find, R.id.reng_note, StDialog.class, entry("Shop"));
		FoundTransactions ft = ok(find);
		// The note filter "Shop" matches the two Shop rows, −20 and −70, for a total of −90.
		assertEquals("2 transactions found, total -$90.00", text(ft, R.id.num_found));
		List<String> rows = rows(ft.getListView());
		// (row_expenses belongs to Expenses; only what the row shows is checked, not its order)
		assertTrue(rows.get(0).contains("My Bank") && rows.get(0).contains("-$20.00") && rows.get(0).contains("Notes: Shop corner\nComments: card"));
		// Row 0 holds the −20 row, so editing it to −25 makes the total −25 − 70 = −95.
		assertTrue(rows.get(1).contains("-$70.00") && rows.get(1).contains("Notes: Shop big"));

		shadowOf(ft.getListView()).performItemClick(0);
		save(ft, next(ft, AddTransaction.class), -25);
		assertEquals("2 transactions found, total -$95.00", text(ft, R.id.num_found));
		// The found list's context menu offers only the delete item.
		menu(ft.getListView(), 1, "Delete transaction", "Delete transaction");
		assertEquals("1 transactions found, total -$25.00", text(ft, R.id.num_found));

		// Bulk delete asks for confirmation with the number of rows it will remove, and b1
		// confirms.
		ft.findViewById(R.id.delete).performClick();
		IntentForResult sure = next(ft, CustomDialog.class);
		CustomDialog dialog = build(CustomDialog.class, sure);
		assertEquals("Delete these 1 transactions?", text(dialog, R.id.text));
		dialog.findViewById(R.id.b1).performClick();
		back(ft, sure, dialog);
		assertEquals("1 transactions deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("0 transactions found, total $0.00", text(ft, R.id.num_found));
		ft.findViewById(R.id.delete).performClick();
		// With nothing left in the list, the delete button only shows a toast.
		assertEquals("No transactions selected", ShadowToast.getTextOfLatestToast());
		find.findViewById(R.id.del_note).performClick();
		// With the note filter cleared, the +100 and −45 rows remain, and 100 − 45 = 55.
		assertEquals("2 transactions found, total $55.00", found(find));
	}

	@Test
	public void findCriteriaCombine() {
		HomeScreen home = StartTest.start();
		long now = seedFind(home);
		Statements st = open(home, R.id.statements, Statements.class);
		st.findViewById(R.id.find).performClick();
		FindScreen find = build(FindScreen.class, next(st, FindScreen.class));
		// When opened from Statements, find starts out limited to My Bank, so only −20 and −70
		// match.
		assertEquals("My Bank", text(find, R.id.t_accounts));
		assertEquals("2 transactions found, total -$90.00", found(find));
		pick(find, R.id.reng_more_than, PickNumber.class, amount(-30));
		// A "more than" of −30 is shown as $30.00 and compared by size, so only the −70 row
		// passes.
		assertEquals("$30.00", text(find, R.id.t_more_than));
		assertEquals("1 transactions found, total -$70.00", found(find));
		find.findViewById(R.id.del_more_than).performClick();
		pick(find, R.id.reng_less_than, PickNumber.class, amount(30));
		// A "less than" of 30 keeps only the −20 row.
		assertEquals("1 transactions found, total -$20.00", found(find));
		find.findViewById(R.id.del_less_than).performClick();
		find.findViewById(R.id.del_account).performClick();
		pick(find, R.id.reng_status, ListStatus.class, new Intent().putExtra("STATUS", 1));
		// Across all accounts, status 1 picks the −70 and −45 rows, for a total of −115.
		assertEquals("2 transactions found, total -$115.00", found(find));
		pick(find, R.id.reng_category, Categories.class, new Intent().putExtra("CATEGORY", 5));
		pick(find, R.id.reng_after, PickData.class, new Intent().putExtra("DATE", now - 5 * DAY));
		// Category 5 after five days ago keeps the −70 from three days ago and drops the −45 from
		// ten days ago.
		assertEquals("1 transactions found, total -$70.00", found(find));
		pick(find, R.id.reng_before, PickData.class, new Intent().putExtra("DATE", now - 4 * DAY));
		// A "before" of four days ago excludes the −70 as well, so nothing is found.
		assertEquals("0 transactions found, total $0.00", found(find));
		for (int id : new int[] { R.id.del_status, R.id.del_category, R.id.del_after, R.id.del_before })
			find.findViewById(id).performClick();
		pick(find, R.id.reng_comments, StDialog.class, entry("cash"));
		// The comment filter "cash" matches only the −45 row.
		assertEquals("1 transactions found, total -$45.00", found(find));
		find.findViewById(R.id.del_comments).performClick();
		pick(find, R.id.reng_account, AccountsMenu.class, new Intent().putExtra("ID", 2));
		assertEquals("1 transactions found, total $100.00", found(find));
		find.findViewById(R.id.del_account).performClick();
		// The first tap on the expenses button leaves only the +100 income. The second tap leaves
		// only the three expenses, −20 − 70 − 45 = −135, and the "more than 1" filter still lets
		// all of them through.
		find.findViewById(R.id.b_expenses).performClick();
		pick(find, R.id.reng_more_than, PickNumber.class, amount(1));
		assertEquals("1 transactions found, total $100.00", found(find));
		find.findViewById(R.id.b_expenses).performClick();
		assertEquals("3 transactions found, total -$135.00", found(find));
	}

	@Test
	public void aTransferOpenedFromFindOrAProjectStaysATransfer() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		long p = db.addNewProject("Move", 0, "USD");
		// The two rows are linked both ways: the incoming one is created with the outgoing id, and
		// updateTypeTransaction gives the outgoing one the incoming id.
		long out = db.addTransaction(1, 0, 0, null, -40.0, 0, System.currentTimeMillis(), "Move", p, 1, 1);
		long in = db.addTransaction(3, 0, 0, null, 40.0, (int) out, System.currentTimeMillis(), "Move", p, 1, 1);
		db.updateTypeTransaction(out, (int) in);
		db.closeWithoutAlarm();

		FindScreen find = build(FindScreen.class, option(home, R.id.find, FindScreen.class));
		pick(find, R.id.reng_note, StDialog.class, entry("Move"));
		FoundTransactions ft = ok(find);
		shadowOf(ft.getListView()).performItemClick(0);
		IntentForResult t = next(ft, AddTransaction.class);
		// TYPE 1 means AddTransaction opens the row as a transfer, whether it comes from find or,
		// below, from a project.
		assertEquals(1, t.intent.getIntExtra("TYPE", 0));
		save(ft, t, 0);

		Projects projects = open(home, R.id.projects, Projects.class);
		shadowOf(projects.getListView()).performItemClick(0);
		ExpensesProject ep = build(ExpensesProject.class, next(projects, ExpensesProject.class));
		shadowOf(ep.getListView()).performItemClick(1);
		t = next(ep, AddTransaction.class);
		assertEquals(1, t.intent.getIntExtra("TYPE", 0));
		// The transfer shows both accounts and the positive amount, even though it was opened from
		// one of its two rows.
		assertEquals("My Bank | My Cash | $40.00", text(save(ep, t, 0), R.id.t_account_from, R.id.t_account_to, R.id.t_ammount));

		db = new DataDbAdapter(home).open();
		// Saving both sides left the two links pointing at each other.
		assertEquals(in + " " + out, db.getTypeTransaction(out) + " " + db.getTypeTransaction(in));
		db.closeWithoutAlarm();
		// The note filter still set on find matches both sides, and −40 + 40 sums to $0.00.
		assertEquals("2 transactions found, total $0.00", found(find));
	}
}
