/*
 * Robolectric tests for editing categories in CatSettings and in the Categories picker, for
 * choosing icons and colours in IconsCat, and for per-subcategory tags in Tags and AddTag that
 * AddTransaction later asks for. A child screen is taken from its parent's queue of
 * started-for-result intents, so a test's reads of that queue must follow the taps in order. enter
 * drives an StDialog and hands its result back, and back does the same for any finished child. Row
 * helpers fill the list views, then read each row's inner text, and tests compare those texts with
 * expected strings.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Categories (CatSettings and the Categories picker), icons and colours, tags. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/** Builds the activity that parent started last for a result, checking its class. */
	static <T extends Activity> T open(Activity parent, Class<T> cls) {
		// Takes the next pending for-result request off the parent's queue; every call uses up one
		// request.
		Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Types text into the StDialog that parent started, taps OK and hands its result back. */
	static void enter(Activity parent, String text) {
		// Uses the parent's next pending request, so it must come right after the tap that opened
		// the text dialog.
		IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
		StDialog d = Robolectric.buildActivity(StDialog.class, r.intent).setup().get();
		((EditText) d.findViewById(R.id.t1)).setText(text);
		d.findViewById(R.id.b_ok).performClick();
		// Delivers the dialog's result to the parent with the original request intent, as the
		// platform would.
		shadowOf(parent).receiveResult(r.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	/** Hands the result of a finished child back to parent, as the platform would. */
	static void back(Activity parent, IntentForResult r, Activity child) {
		shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static View row(ListActivity a, int pos) {
		ListView lv = a.getListView();
		// Fills the list's child views so that getChildAt returns a row.
		shadowOf(lv).populateItems();
		return lv.getChildAt(pos);
	}

	static String rows(ListActivity a) {
		StringBuilder sb = new StringBuilder();
		// One entry per list item, joined by '|', built from each row's inner text.
		for (int i = 0; i < a.getListView().getCount(); i++) sb.append(i == 0 ? "" : "|").append(ShadowView.innerText(row(a, i)));
		return sb.toString();
	}

	static int find(ListActivity a, String text) {
		// Matches the end of the text because group rows carry an order prefix such as "5. FOOD";
		// the first match is returned.
		for (int i = 0; i < a.getListView().getCount(); i++) if (ShadowView.innerText(row(a, i)).endsWith(text)) return i;
		throw new AssertionError(text + " not in " + rows(a));
	}

	static void tap(ListActivity a, int pos) {
		// Fills the rows before the click so the list has a view at that position.
		row(a, pos);
		shadowOf(a.getListView()).performItemClick(pos);
	}

	/** Long-presses a row and picks the context menu item with that title. */
	static void menu(ListActivity a, int pos, String item) {
		// Opens the row's context menu as an AlertDialog and clicks the entry whose text equals
		// item.
		a.getListView().showContextMenuForChild(row(a, pos));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Adapter items = shadowOf(d).getAdapter();
		for (int k = 0; k < items.getCount(); k++)
			if (items.getItem(k).toString().equals(item)) { shadowOf(d).clickOnItem(k); return; }
		fail("no " + item + " in the context menu");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static CatSettings catSettings() {
		HomeScreen home = StartTest.start();
		home.findViewById(R.id.categories).performClick();
		CatSettings cs = open(home, CatSettings.class);
		// Without this, the tip's request would be taken by the next open or enter call.
		shadowOf(cs).getNextStartedActivityForResult(); // the first-run tip
		return cs;
	}

	@Test
	public void manageGroupsAndSubcategories() {
		CatSettings cs = catSettings();
		cs.findViewById(R.id.b_add).performClick();
		enter(cs, "Pets");
		cs.findViewById(R.id.b_add).performClick();
		enter(cs, "");
		System.out.println("CatSettings: " + rows(cs));
		// 14 groups plus PETS gives 15, so the entry with an empty name added nothing.
		assertEquals(15, cs.getListView().getCount());
		tap(cs, find(cs, ". PETS"));
		assertEquals("PETS", text(cs, R.id.title));
		assertEquals("Add new subcategory", text(cs, R.id.b_add));
		for (String s : new String[] {"Vet", "Toys", "Food"}) {
			cs.findViewById(R.id.b_add).performClick();
			enter(cs, s);
		}
		menu(cs, find(cs, "Toys"), "Edit");
		enter(cs, "Games");
		menu(cs, find(cs, "Vet"), "Delete subcategory");
		System.out.println("PETS: " + rows(cs));
		// Vet was deleted and Toys was renamed Games.
		assertEquals("Food|Games", rows(cs));

		cs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Categories", text(cs, R.id.title));
		menu(cs, find(cs, ". PETS"), "Edit");
		enter(cs, "Animals");
		tap(cs, find(cs, ". ANIMALS"));
		DataDbAdapter db = new DataDbAdapter(cs).open();
		// The first row inside the group is a subcategory, and renaming the group carried over to
		// it: ANIMALS/Food.
		db.fetchFieldsCategory((int) cs.getListView().getItemIdAtPosition(0));
		assertEquals("ANIMALS/Food", db.CAT_Category + "/" + db.CAT_Subcat);
		cs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu(cs, find(cs, ". ANIMALS"), "Delete category");
		// Deleting the group brings the list back to 14.
		assertEquals(14, cs.getListView().getCount());
		assertEquals(37, db.NumCategories());
		db.closeWithoutAlarm();
	}

	@Test
	public void pickerFromAddTransactionAddsEditsDeletesAndPicks() {
		HomeScreen home = StartTest.start();
		home.findViewById(R.id.expenses).performClick();
		Expenses ex = open(home, Expenses.class);
		ex.findViewById(R.id.b_add_transaction).performClick();
		AddTransaction at = open(ex, AddTransaction.class);
		at.findViewById(R.id.rect_category).performClick();
		IntentForResult r = shadowOf(at).getNextStartedActivityForResult();
		Categories pk = Robolectric.buildActivity(Categories.class, r.intent).setup().get();
		pk.findViewById(R.id.b_addCat).performClick();
		enter(pk, "Garden");
		pk.findViewById(R.id.b_addCat).performClick();
		enter(pk, "");
		menu(pk, find(pk, "GARDEN"), "Edit");
		enter(pk, "Yard");
		// Garden became Yard, and the empty entry added nothing: 15 rows.
		assertEquals(15, pk.getListView().getCount());
		tap(pk, find(pk, "YARD"));
		// Inside a group, the add-group button is gone and b_addSub adds subcategories.
		assertEquals(View.GONE, pk.findViewById(R.id.b_addCat).getVisibility());
		for (String s : new String[] {"Plants", "Tools"}) {
			pk.findViewById(R.id.b_addSub).performClick();
			enter(pk, s);
		}
		menu(pk, find(pk, "Tools"), "Edit");
		enter(pk, "Seeds");
		menu(pk, find(pk, "Plants"), "Delete");
		System.out.println("Picker in YARD: " + rows(pk));
		assertEquals("\u2022 Seeds", rows(pk));
		// Tapping the subcategory picks it; once the result is handed back, AddTransaction shows
		// the group and subcategory together.
		tap(pk, 0);
		back(at, r, pk);
		System.out.println("AddTransaction category: " + text(at, R.id.t_Category));
		assertEquals("YARD: Seeds", text(at, R.id.t_Category));
	}

	@Test
	public void iconAndColourOfACategory() {
		CatSettings cs = catSettings();
		int food = find(cs, ". FOOD");
		row(cs, food).findViewById(R.id.icon_cat).performClick();
		IconsCat icons = open(cs, IconsCat.class);
		// the paid-version gate: 180 icons (30 rows of 6) and the upgrade prompt on the first visit
		assertEquals(30, icons.getListView().getCount());
		assertEquals(CustomDialog.class.getName(), shadowOf(icons).getNextStartedActivityForResult().intent.getComponent().getClassName());
		row(icons, 2).findViewById(R.id.icon004).performClick();
		// The result is delivered with a new intent for IconsCat rather than the original request
		// intent.
		shadowOf(cs).receiveResult(new Intent(cs, IconsCat.class), shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		ImageView icon = (ImageView) row(cs, food).findViewById(R.id.icon_cat);
		// Icons are laid out six per row, so row 2, fourth icon gives index 2 × 6 + 3 = 15.
		assertEquals((int) CatSettings.CAT_ICONS[15], shadowOf(icon.getDrawable()).getCreatedFromResId());

		while (shadowOf(cs).getNextStartedActivityForResult() != null) ; // nothing else is waiting
		row(cs, food).findViewById(R.id.color_cat).performClick();
		IconsCat colours = open(cs, IconsCat.class);
		assertNull(shadowOf(colours).getNextStartedActivityForResult()); // no second upgrade prompt
		assertEquals(14, colours.getListView().getCount());
		row(colours, 1).findViewById(R.id.icon002).performClick();
		shadowOf(cs).receiveResult(new Intent(cs, IconsCat.class), shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
		ImageView colour = (ImageView) row(cs, food).findViewById(R.id.color_cat);
		System.out.println("FOOD: icon " + icon.getDrawable() + ", colour " + ((ColorDrawable) colour.getBackground()).getColor());
		// Same layout as the icons: row 1, second cell gives 1 × 6 + 1 = 7.
		assertEquals((int) CatSettings.CAT_COLORS[7], ((ColorDrawable) colour.getBackground()).getColor());
		tap(cs, food);
		// After entering FOOD, the screen header shows the chosen icon.
		assertEquals((int) CatSettings.CAT_ICONS[15], shadowOf(((ImageView) cs.findViewById(R.id.icon)).getBackground()).getCreatedFromResId());
	}

	/** Adds a tag in AddTag: title, type (index in the type list) and, for a list, its values. */
	static void addTag(ActivityController<Tags> tc, String title, int type, String values) {
		tc.get().findViewById(R.id.b_add).performClick();
		editTag(tc, title, type, values);
	}

	static void editTag(ActivityController<Tags> tc, String title, int type, String values) {
		// Tags is paused while AddTag is shown and resumed at the end, so it reloads the list with
		// the saved tag.
		IntentForResult r = shadowOf(tc.get()).getNextStartedActivityForResult();
		tc.pause();
		AddTag at = Robolectric.buildActivity(AddTag.class, r.intent).setup().get();
		at.findViewById(R.id.rect_tag_label).performClick();
		enter(at, title);
		// A negative type keeps the current type; null values skips the values field.
		if (type >= 0) {
			at.findViewById(R.id.rect_tag_type).performClick();
			// Index 0 is Text, 1 is Numeric and 2 is List of Values, as the row texts asserted
			// below show.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		}
		if (values != null) {
			at.findViewById(R.id.rect_tag_values).performClick();
			enter(at, values);
		}
		at.findViewById(R.id.b_ok).performClick();
		back(tc.get(), r, at);
		tc.resume();
	}

	@Test
	public void tagsOfASubcategoryAreAskedInAddTransaction() {
		CatSettings cs = catSettings();
		tap(cs, find(cs, ". AUTO"));
		tap(cs, find(cs, "Insurance"));
		IntentForResult r = shadowOf(cs).getNextStartedActivityForResult();
		ActivityController<Tags> tc = Robolectric.buildActivity(Tags.class, r.intent).setup();
		Tags tags = tc.get();
		assertEquals("AUTO - Insurance", text(tags, R.id.title));
		addTag(tc, "Odometer", 1, null);
		// List values are separated by ';'; AddTransaction's pick of item 1 later stores "BP".
		addTag(tc, "Station", 2, "Shell;BP;Esso");
		addTag(tc, "Driver", 0, null);
		// Tapping a tag row opens AddTag to edit it; here only the title changes, to Km.
		tap(tags, find(tags, "Numeric"));
		editTag(tc, "Km", -1, null);
		menu(tags, find(tags, "Text"), "Delete tag");
		System.out.println("Tags: " + rows(tags));
		assertEquals("Km Numeric|Station List of Values", rows(tags));
		back(cs, r, tags);
		// Only subcategories that have tags show the tag icon.
		assertEquals(View.VISIBLE, row(cs, find(cs, "Insurance")).findViewById(R.id.icon_tag).getVisibility());
		assertEquals(View.INVISIBLE, row(cs, find(cs, "Fuel")).findViewById(R.id.icon_tag).getVisibility());

		HomeScreen home = StartTest.start();
		home.findViewById(R.id.expenses).performClick();
		Expenses ex = open(home, Expenses.class);
		ex.findViewById(R.id.b_add_transaction).performClick();
		AddTransaction at = open(ex, AddTransaction.class);
		at.findViewById(R.id.rect_category).performClick();
		r = shadowOf(at).getNextStartedActivityForResult();
		Categories pk = Robolectric.buildActivity(Categories.class, r.intent).setup().get();
		tap(pk, find(pk, "AUTO"));
		long insurance = pk.getListView().getItemIdAtPosition(find(pk, "Insurance"));
		tap(pk, find(pk, "Insurance"));
		back(at, r, pk);
		assertEquals("Km", text(at, R.id.label_tag1));
		// Two tags fill two slots, so the third is gone.
		assertEquals(View.GONE, at.findViewById(R.id.rect_tag3).getVisibility());
		at.findViewById(R.id.rect_tag1).performClick();
		// The toast appears, and the StDialog request is still queued for enter to take.
		assertEquals("Available in the Pro version only", ShadowToast.getTextOfLatestToast());
		enter(at, "12345");
		at.findViewById(R.id.rect_tag2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		System.out.println("AddTransaction tags: Km=" + text(at, R.id.t_tag1) + ", Station=" + text(at, R.id.t_tag2));
		at.findViewById(R.id.b_ok).performClick();

		// The saved transaction's id comes back in the ROWID extra.
		long id = shadowOf(at).getResultIntent().getLongExtra("ROWID", 0);
		DataDbAdapter db = new DataDbAdapter(at).open();
		// Called before the TAG_RowId fields are read; its return value is not used.
		db.getNumTags(insurance);
		assertEquals("12345", db.fetchTagValue(id, db.TAG_RowId1));
		assertEquals("BP", db.fetchTagValue(id, db.TAG_RowId2));
		db.closeWithoutAlarm();
	}

	/**
	 * In reorder mode, color_cat moves a row up and icon_cat moves it down.
	 */
	static void arrow(CatSettings cs, int pos, int id) {
		row(cs, pos).findViewById(id).performClick();
	}

	@Test
	public void manualOrderAfterMovesAndDeletes() {
		CatSettings cs = catSettings();
		cs.findViewById(R.id.options).performClick();
		cs.findViewById(R.id.reng_order).performClick();
		assertEquals(View.VISIBLE, cs.findViewById(R.id.b_end_order).getVisibility());
		assertEquals(View.GONE, cs.findViewById(R.id.b_add).getVisibility());
		// no up arrow on the first row, no down arrow on the last
		assertEquals(View.INVISIBLE, row(cs, 0).findViewById(R.id.color_cat).getVisibility());
		assertEquals(View.INVISIBLE, row(cs, 13).findViewById(R.id.icon_cat).getVisibility());
		arrow(cs, 2, R.id.color_cat);   // CLOTHING up
		arrow(cs, 0, R.id.icon_cat);    // AUTO down
		arrow(cs, 13, R.id.color_cat);  // TRAVEL up
		// CLOTHING up gives AUTO, CLOTHING, BILLS; AUTO down gives CLOTHING, AUTO, BILLS; TRAVEL
		// up swaps it with TAXES.
		assertEquals("0. CLOTHING|1. AUTO|2. BILLS|3. EDUCATION|4. ENTERTAINMENT|5. FOOD|6. GIFTS|7. HEALTH"
				+ "|8. HOME|9. INCOME|10. OTHER|11. PERSONAL|12. TRAVEL|13. TAXES", rows(cs));
		cs.findViewById(R.id.b_end_order).performClick();
		// Row 1 (AUTO) goes first; row 3 is then ENTERTAINMENT, because the rows have shifted, and
		// the remaining rows are renumbered 0 to 11.
		menu(cs, 1, "Delete category");
		menu(cs, 3, "Delete category");
		System.out.println("After moves and deletes: " + rows(cs));
		assertEquals("0. CLOTHING|1. BILLS|2. EDUCATION|3. FOOD|4. GIFTS|5. HEALTH|6. HOME|7. INCOME|8. OTHER"
				+ "|9. PERSONAL|10. TRAVEL|11. TAXES", rows(cs));
		cs.findViewById(R.id.options).performClick();
		cs.findViewById(R.id.reng_order).performClick();
		// TAXES moves from 11 to 10; CLOTHING moves down from 0 to 1 and then from 1 to 2.
		arrow(cs, 11, R.id.color_cat);  // TAXES up, then CLOTHING down twice
		arrow(cs, 0, R.id.icon_cat);
		arrow(cs, 1, R.id.icon_cat);
		assertEquals("0. BILLS|1. EDUCATION|2. CLOTHING|3. FOOD|4. GIFTS|5. HEALTH|6. HOME|7. INCOME|8. OTHER"
				+ "|9. PERSONAL|10. TAXES|11. TRAVEL", rows(cs));
		cs.findViewById(R.id.b_end_order).performClick();
		cs.findViewById(R.id.reng_alfa).performClick();
		assertEquals("Categories rearranged", ShadowToast.getTextOfLatestToast());
		// 41 characters cover exactly the first four rows after sorting by name.
		assertEquals("0. BILLS|1. CLOTHING|2. EDUCATION|3. FOOD", rows(cs).substring(0, 41));
	}
}
