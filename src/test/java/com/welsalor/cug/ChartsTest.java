/*
 * Robolectric tests that start at HomeScreen, open the AllGraphs chart screen through the Charts
 * button and read the GraphicalView's dataset back as numbers. openCharts is the shared way in,
 * and values turns one series into an array so a whole series can be compared at once. The first
 * test seeds three transactions through DataDbAdapter, switches the chart to per-month totals and
 * checks the running balance month by month. The second test answers the upgrade dialog that
 * AllGraphs starts on creation in three ways, and checks that each answer closes the screen.
 */
package com.welsalor.cug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Charts over time (AllGraphs), opened from HomeScreen's Charts button. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/** HomeScreen → Charts → AllGraphs, built as HomeScreen starts it (onCreate opens the upgrade dialog). */
	static AllGraphs openCharts(HomeScreen home) {
		// Clicking the button makes HomeScreen record the intent it starts, and
		// getNextStartedActivity then takes that intent off the queue.
		home.findViewById(R.id.charts).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		// Both size extras must be present, under the keys exactly as spelled here, before
		// AllGraphs is built, so a missing key fails here and not later inside the chart code.
		assertTrue(i.hasExtra("WIDTH") && i.hasExtra("HIGHT"));
		// setup() runs create, start and resume with HomeScreen's own intent, so the upgrade
		// dialog AllGraphs starts in onCreate has already been recorded when the screen is
		// returned.
		return Robolectric.buildActivity(AllGraphs.class, i).setup().get();
	}

	static double[] values(XYSeries s) {
		double[] v = new double[s.getItemCount()];
		// Y values are copied in index order, so index k is the k-th point of the series; an empty
		// series gives an empty array.
		for (int k = 0; k < v.length; k++) v[k] = s.getY(k);
		return v;
	}

	@Test
	public void chartsShowMonthlyBalanceOfOwnTransactions() {
		HomeScreen home = StartTest.start();
		DataDbAdapter db = new DataDbAdapter(home).open();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so 0, 1 and 2 put the three transactions in January,
		// February and March of the current year.
		c.set(year, 0, 10, 12, 0, 0);
		db.addTransaction(1, 0, 0, "salary", 1000, 0, c.getTimeInMillis(), "", -1, 0, 0);
		c.set(year, 1, 3, 9, 0, 0);
		// This expense goes to account 3 while the other two go to account 1, and the monthly
		// balance still takes in all three amounts.
		db.addTransaction(3, 0, 0, "card", -300, 0, c.getTimeInMillis(), "", -1, 0, 0);
		c.set(year, 2, 20, 18, 0, 0);
		db.addTransaction(1, 0, 0, "food", -200, 0, c.getTimeInMillis(), "", -1, 0, 0);
		// The chart's SQL converts through the stored rates; the same-currency rate is stored
		// the way Expenses' total does it.
		new CurrencyConverter("USD", "USD", db).getExchangeRate();

		AllGraphs graphs = openCharts(home);
		// The date-range row opens a choice dialog, and the next line picks one of its items.
		graphs.findViewById(R.id.reng_dates).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // totals per month
		// Running the queued main-looper work rebuilds the chart before the view is read.
		ShadowLooper.idleMainLooper();

		// The chart is the first child that AllGraphs placed in the chart container.
		GraphicalView chart = (GraphicalView) ((LinearLayout) graphs.findViewById(R.id.chart)).getChildAt(0);
		assertEquals("line", chart.getChartType());
		XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) chart.getDataset();
		// Series index 2 holds the balance, with series 0 and 1 at the indexes checked below.
		XYSeries balance = data.getSeriesAt(2);
		System.out.println("Monthly balance " + year + ": " + java.util.Arrays.toString(values(balance)));
		assertEquals("Balance", balance.getTitle());
		// The balance is a running total: January 1000, February 1000 − 300 = 700, March 700 − 200
		// = 500. No later month has a transaction, so it stays at 500 through December, which
		// gives twelve points.
		assertArrayEquals(new double[] {1000, 700, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500}, values(balance), 0.001);
		// Series 0 has January's income of 1000 as its first point, and series 1 has February's
		// −300 as its second point.
		assertEquals(1000, data.getSeriesAt(0).getY(0), 0.001);
		assertEquals(-300, data.getSeriesAt(1).getY(1), 0.001);
		// The list under the chart has one row per month, matching the twelve balance points.
		assertEquals(12, graphs.getListAdapter().getCount());
		db.closeWithoutAlarm();
	}

	@Test
	public void upgradeDialogAnswerClosesCharts() {
		HomeScreen home = StartTest.start();
		// The answer 0 stands for backing out of the dialog with no result, while b1 and b2 are
		// the dialog's two buttons. Each pass opens a new AllGraphs from the same HomeScreen.
		for (int answer : new int[] {R.id.b1, R.id.b2, 0}) {
			AllGraphs graphs = openCharts(home);
			IntentForResult upgrade = shadowOf(graphs).getNextStartedActivityForResult();
			// The request for a result also shows up among the plain started activities, and this
			// confirms that it is the CustomDialog.
			assertEquals(CustomDialog.class.getName(), shadowOf(graphs).getNextStartedActivity().getComponent().getClassName());
			if (answer == 0) {
				// A cancel carries no data intent, and AllGraphs must handle the null.
				shadowOf(graphs).receiveResult(upgrade.intent, Activity.RESULT_CANCELED, null);
			} else {
				// The dialog is built from the exact intent AllGraphs sent, and the chosen button
				// sets its result.
				CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, upgrade.intent).setup().get();
				dialog.findViewById(answer).performClick();
				// The dialog's own result code and intent are handed back to AllGraphs as the
				// system would deliver them.
				shadowOf(graphs).receiveResult(upgrade.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
			}
			// Every answer, the cancel included, must finish AllGraphs.
			assertTrue(graphs.isFinishing());
			Intent store = shadowOf(graphs).getNextStartedActivity();
			// Only the b1 answer starts the store page; b2 and the cancel start nothing
			// afterwards.
			if (answer == R.id.b1) assertEquals("market://details?id=com.welsalor.cug_pro", store.getDataString());
			else assertNull(store);
		}
	}
}
