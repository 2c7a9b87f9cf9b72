/*
 * Drives the app's entry path under Robolectric: the cug launcher activity is built, the intent it
 * starts is checked to target HomeScreen, and HomeScreen is then built from that intent. Other
 * tests reach HomeScreen through start and startController, and buttonLabels walks a view tree to
 * list the buttons it shows. The tests cover the first-run seed data, the alert shown when no
 * account exists, the configured starting screen and the password prompt that gates it.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher cug opens HomeScreen; README's start command runs this class and it
 * prints what HomeScreen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts cug, follows its intent and returns the HomeScreen it opens. */
	static HomeScreen start() {
		// setup() has already taken the activity through create, start and resume, so the caller
		// gets a HomeScreen that is on screen.
		return startController().get();
	}

	static ActivityController<HomeScreen> startController() {
		// the app's AsyncTasks (totals, backups) run at once, so what a screen shows doesn't race a thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The launcher only forwards. Its next started activity is read from its shadow, and the
		// assertion stops the test if that intent leads anywhere but HomeScreen.
		cug launcher = Robolectric.buildActivity(cug.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeScreen.class, next).setup();
	}

	/**
	 * Depth-first walk in layout order. A Button counts only if its own visibility is VISIBLE; the
	 * visibility of the groups around it is not checked.
	 */
	static List<String> buttonLabels(View v) {
		List<String> labels = new ArrayList<String>();
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) labels.add(((Button) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) labels.addAll(buttonLabels(((ViewGroup) v).getChildAt(i)));
		return labels;
	}

	@Test
	public void launcherOpensHomeScreenAndSeedsNewInstall() {
		// A separate launcher instance is built only to check that it finishes itself once it has
		// forwarded.
		assertTrue(Robolectric.buildActivity(cug.class).setup().get().isFinishing()); // Back on HomeScreen leaves the app
		HomeScreen home = start();
		List<String> labels = buttonLabels(home.getWindow().getDecorView());
		System.out.println("HomeScreen shows: " + labels);
		// A fresh install shows nine visible buttons, so adding or hiding one on HomeScreen
		// changes this count.
		assertEquals(9, labels.size());
		assertTrue(labels.contains("Accounts") && labels.contains("Database"));

		DataDbAdapter db = new DataDbAdapter(home).open();
		System.out.println("Accounts: " + db.numTotAccounts() + ", categories: " + db.NumCategories());
		// The first run seeds three accounts and at least fourteen categories into the database
		// this adapter opens.
		assertEquals(3, db.numTotAccounts());
		assertTrue(db.NumCategories() >= 14);
		db.closeWithoutAlarm();
	}

	@Test
	public void withoutAccountsTheDataButtonsShowTheAlert() {
		ActivityController<HomeScreen> controller = startController();
		HomeScreen home = controller.get();
		DataDbAdapter db = new DataDbAdapter(home).open();
		android.database.Cursor c = db.fetchAccountsAll(false);
		// The do-while reads a row before moving, so it relies on fetchAccountsAll returning a
		// cursor already on the first row; the seeded accounts ensure there is one.
		do db.deleteAccount(c.getLong(0)); while (c.moveToNext());
		c.close();
		db.closeWithoutAlarm();
		// Pausing and resuming lets HomeScreen pick up the emptied account table before the button
		// is tapped.
		controller.pause().resume();
		home.findViewById(R.id.expenses).performClick();
		Intent alert = shadowOf(home).getNextStartedActivity();
		assertEquals(CustomDialog.class.getName(), alert.getComponent().getClassName());
		// The alert text travels as the TEXT extra, and the dialog then shows it in its text view.
		assertEquals(home.getString(R.string.one_transaction), alert.getStringExtra("TEXT"));
		CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, alert).setup().get();
		assertEquals(home.getString(R.string.one_transaction), ((android.widget.TextView) dialog.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void theStartingScreenOpensFromTheLauncher() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("STARTING", 3).commit();
		Intent next = shadowOf(start()).getNextStartedActivity();
		assertEquals(Statements.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void thePasswordIsAskedAndItsCancelClosesTheApp() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PASSWORD_ACTIVATED", true).putString("ST_PASSWORD", "123").putInt("STARTING", 3).commit();
		HomeScreen home = start();
		ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(EnterPassword.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(1, ask.intent.getIntExtra("ACTION", 0));
		// the starting screen and the bills of a notification open only after the password, not above its prompt
		assertEquals(EnterPassword.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A second HomeScreen opened with the BILL extra is gated the same way: only after
		// RESULT_OK does it go on to Bills.
		HomeScreen bills = Robolectric.buildActivity(HomeScreen.class, new Intent(home, HomeScreen.class).putExtra("BILL", true)).setup().get();
		assertEquals(EnterPassword.class.getName(), shadowOf(bills).getNextStartedActivity().getComponent().getClassName());
		shadowOf(bills).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Bills.class.getName(), shadowOf(bills).getNextStartedActivity().getComponent().getClassName());

		EnterPassword prompt = Robolectric.buildActivity(EnterPassword.class, ask.intent).setup().get();
		prompt.findViewById(R.id.x1).performClick();
		prompt.findViewById(R.id.x2).performClick();
		prompt.findViewById(R.id.x3).performClick();
		prompt.findViewById(R.id.b_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());

		// When the result reaches the first HomeScreen, OK lets it open the starting screen and a
		// cancel makes it finish.
		shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
		assertFalse(home.isFinishing());
		assertEquals(Statements.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(home.isFinishing());
	}
}
