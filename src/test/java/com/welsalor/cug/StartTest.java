package com.welsalor.cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		cug launcher = Robolectric.buildActivity(cug.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeScreen.class, next).setup().get();
	}

	static List<String> buttonLabels(View v) {
		List<String> labels = new ArrayList<String>();
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) labels.add(((Button) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) labels.addAll(buttonLabels(((ViewGroup) v).getChildAt(i)));
		return labels;
	}

	@Test
	public void launcherOpensHomeScreenAndSeedsNewInstall() {
		HomeScreen home = start();
		List<String> labels = buttonLabels(home.getWindow().getDecorView());
		System.out.println("HomeScreen shows: " + labels);
		assertEquals(9, labels.size());
		assertTrue(labels.contains("Accounts") && labels.contains("Database"));

		DataDbAdapter db = new DataDbAdapter(home).open();
		System.out.println("Accounts: " + db.numTotAccounts() + ", categories: " + db.NumCategories());
		assertEquals(3, db.numTotAccounts());
		assertTrue(db.NumCategories() >= 14);
		db.closeWithoutAlarm();
	}
}
