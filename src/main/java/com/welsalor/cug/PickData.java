/*
 * Shows one month as a grid of day buttons and returns the tapped day to the caller as DATE, in
 * epoch milliseconds. onCreate reads DATE (0 means today) and TYPE, binds the buttons through
 * findViews, wires them in setClick and draws the month with setCalendarMonth. setCalendarMonth
 * has to run after the other two because it relabels the buttons. The previous and next buttons
 * move mDate by a month and redraw it. Tapping a day sets mDate's day of month, and saveState
 * returns the result with mDate's time of day kept. When TYPE is 1, an extra button returns 0
 * instead of a date.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

/*******************************************************************************
 * PickData
 * 
 * Change Date
 * 
 * 
 */
public class PickData extends Activity {

	/**
	 * The date being browsed: its month is drawn, its day is highlighted, and its time of day ends
	 * up in the returned value.
	 */
	private Calendar mDate;

	/**
	 * TYPE extra; only the value 1 shows the button that returns 0.
	 */
	private long type = 0;
	/**
	 * Day and month of mDate, saved before setCalendarMonth moves mDate to find the month's
	 * length.
	 */
	private Integer mDay;
	private Integer mMonth;
	/**
	 * Value returned as DATE: the input date, the picked day, or 0.
	 */
	private long dateLong = 0;

	private TextView stdate;

	private Button mNextMonth;
	private Button mBeforeMonth;
	/**
	 * Day cells in rows of seven, Monday first. setCalendarButton parses each cell's tag as an
	 * integer and offsets it by the month's first weekday to get the day the cell shows.
	 */
	private Button x11, x12, x13, x14, x15, x16, x17, x21, x22, x23, x24, x25,
			x26, x27, x31, x32, x33, x34, x35, x36, x37, x41, x42, x43, x44,
			x45, x46, x47, x51, x52, x53, x54, x55, x56, x57, x61, x62, x71;

	/**
	 * The cell currently styled as selected. setCalendarButton sets it to the cell for mDay, and
	 * it is restyled when another day is tapped.
	 */
	private Button LastButton;

	private void findViews() {
		x11 = (Button) findViewById(R.id.x11);
		x12 = (Button) findViewById(R.id.x12);
		x13 = (Button) findViewById(R.id.x13);
		x14 = (Button) findViewById(R.id.x14);
		x15 = (Button) findViewById(R.id.x15);
		x16 = (Button) findViewById(R.id.x16);
		x17 = (Button) findViewById(R.id.x17);
		x21 = (Button) findViewById(R.id.x21);
		x22 = (Button) findViewById(R.id.x22);
		x23 = (Button) findViewById(R.id.x23);
		x24 = (Button) findViewById(R.id.x24);
		x25 = (Button) findViewById(R.id.x25);
		x26 = (Button) findViewById(R.id.x26);
		x27 = (Button) findViewById(R.id.x27);
		x31 = (Button) findViewById(R.id.x31);
		x32 = (Button) findViewById(R.id.x32);
		x33 = (Button) findViewById(R.id.x33);
		x34 = (Button) findViewById(R.id.x34);
		x35 = (Button) findViewById(R.id.x35);
		x36 = (Button) findViewById(R.id.x36);
		x37 = (Button) findViewById(R.id.x37);
		x41 = (Button) findViewById(R.id.x41);
		x42 = (Button) findViewById(R.id.x42);
		x43 = (Button) findViewById(R.id.x43);
		x44 = (Button) findViewById(R.id.x44);
		x45 = (Button) findViewById(R.id.x45);
		x46 = (Button) findViewById(R.id.x46);
		x47 = (Button) findViewById(R.id.x47);
		x51 = (Button) findViewById(R.id.x51);
		x52 = (Button) findViewById(R.id.x52);
		x53 = (Button) findViewById(R.id.x53);
		x54 = (Button) findViewById(R.id.x54);
		x55 = (Button) findViewById(R.id.x55);
		x56 = (Button) findViewById(R.id.x56);
		x57 = (Button) findViewById(R.id.x57);
		x61 = (Button) findViewById(R.id.x61);
		x62 = (Button) findViewById(R.id.x62);
		x71 = (Button) findViewById(R.id.x71);
		stdate = (TextView) findViewById(R.id.stdate);
		mNextMonth = (Button) findViewById(R.id.b_after);
		mBeforeMonth = (Button) findViewById(R.id.b_before);
	}

	private View.OnClickListener ChangeMonthNext = new View.OnClickListener() {
		public void onClick(View v) {
			// Adding a month rolls over into the next or previous year, and the day is clamped to
			// the end of a shorter month.
			mDate.add(Calendar.MONTH, 1);
			setCalendarMonth();
		}
	};

	private View.OnClickListener ChangeMonthBefore = new View.OnClickListener() {
		public void onClick(View v) {
			mDate.add(Calendar.MONTH, -1);
			setCalendarMonth();
		}
	};

	private View.OnClickListener indefinetly = new View.OnClickListener() {
		public void onClick(View v) {
			// Returns 0 rather than a date, without touching mDate.
			dateLong = 0;
			saveState();
		}
	};

	private View.OnClickListener buttons = new View.OnClickListener() {
		public void onClick(View v) {
			Button cButton = (Button) v;
			cButton.setTextColor(Color.BLUE);
			cButton.setTypeface(null, Typeface.BOLD);
			LastButton.setTextColor(Color.BLACK);
			LastButton.setBackgroundResource(R.drawable.rect_gray_medium);
			LastButton.setTypeface(null, Typeface.NORMAL);
			LastButton = cButton;
			// The label is the day number written by setCalendarButton, so parsing it gives the
			// day; setting only the day of month keeps mDate's year, month and time of day.
			Integer day = new Integer((String) cButton.getText());
			mDate.set(Calendar.DAY_OF_MONTH, day);
			String myString = (String) DateFormat.format(getResources()
					.getString(R.string.eeee_mmm_d), mDate);
			dateLong = mDate.getTimeInMillis();
			stdate.setText(myString);
			saveState();
		}
	};

	/**
	 * Only x11 through x62 pick days; x71 returns 0 instead.
	 */
	private void setClick() {
		x11.setOnClickListener(buttons);
		x12.setOnClickListener(buttons);
		x13.setOnClickListener(buttons);
		x14.setOnClickListener(buttons);
		x15.setOnClickListener(buttons);
		x16.setOnClickListener(buttons);
		x17.setOnClickListener(buttons);
		x21.setOnClickListener(buttons);
		x22.setOnClickListener(buttons);
		x23.setOnClickListener(buttons);
		x24.setOnClickListener(buttons);
		x25.setOnClickListener(buttons);
		x26.setOnClickListener(buttons);
		x27.setOnClickListener(buttons);
		x31.setOnClickListener(buttons);
		x32.setOnClickListener(buttons);
		x33.setOnClickListener(buttons);
		x34.setOnClickListener(buttons);
		x35.setOnClickListener(buttons);
		x36.setOnClickListener(buttons);
		x37.setOnClickListener(buttons);
		x41.setOnClickListener(buttons);
		x42.setOnClickListener(buttons);
		x43.setOnClickListener(buttons);
		x44.setOnClickListener(buttons);
		x45.setOnClickListener(buttons);
		x46.setOnClickListener(buttons);
		x47.setOnClickListener(buttons);
		x51.setOnClickListener(buttons);
		x52.setOnClickListener(buttons);
		x53.setOnClickListener(buttons);
		x54.setOnClickListener(buttons);
		x55.setOnClickListener(buttons);
		x56.setOnClickListener(buttons);
		x57.setOnClickListener(buttons);
		x61.setOnClickListener(buttons);
		x62.setOnClickListener(buttons);
		x71.setOnClickListener(indefinetly);
		mNextMonth.setOnClickListener(ChangeMonthNext);
		mBeforeMonth.setOnClickListener(ChangeMonthBefore);
	}

	/**
	 * Labels one cell with its tag minus n, the number of blank cells before the 1st. If the 1st
	 * is a Wednesday, n is 2 and a cell tagged 3 shows 1. Cells below 1 or above the month's
	 * length keep their place in the layout but are hidden.
	 */
	private void setCalendarButton(Button v, Integer n, Integer maxdays) {
		Integer day = new Integer((String) v.getTag());
		day = day - n;
		v.setText(new StringBuilder().append(day));
		v.setTextColor(Color.WHITE);
		v.setTypeface(null, Typeface.NORMAL);
		v.setVisibility(View.VISIBLE);
		v.setBackgroundResource(R.drawable.rect_gray_medium);
		// The cell for the saved day gets the light background and becomes LastButton.
		if (day == mDay) {
			v.setBackgroundResource(R.drawable.rect_gray_light);
			v.setTextColor(Color.BLACK);
			v.setTypeface(null, Typeface.BOLD);
			LastButton = v;
		}
		if (day < 1)
			v.setVisibility(View.INVISIBLE);
		if (day > maxdays)
			v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Redraws the grid for mDate's month and leaves mDate on the same date afterwards.
	 */
	private void setCalendarMonth() {
		String myString = (String) DateFormat.format("MMMM, yyyy", mDate);
		stdate.setText(myString);
		mDay = mDate.get(Calendar.DAY_OF_MONTH);
		mMonth = mDate.get(Calendar.MONTH);

		// Moving to the 1st gives the weekday the month starts on.
		mDate.set(Calendar.DAY_OF_MONTH, 1);
		Integer nFirst = mDate.get(Calendar.DAY_OF_WEEK);
		// Month plus one at day 1, minus a day, lands on this month's last day. For February 2024
		// this goes to March 1 and back to February 29, so maxdays is 29; December moves to
		// January of the next year and back to December 31.
		mDate.set(Calendar.MONTH, mMonth + 1);
		mDate.add(Calendar.DAY_OF_MONTH, -1);
		Integer maxdays = mDate.get(Calendar.DAY_OF_MONTH);

		// Restores the saved day and month; the day fits because it came from this same month.
		mDate.set(Calendar.DAY_OF_MONTH, mDay);
		mDate.set(Calendar.MONTH, mMonth);

		// Converts Calendar's Sunday=1 to Saturday=7 into Monday-first blank cells: Monday gives
		// 0, and Sunday becomes 8 and gives 6.
		if (nFirst == 1)
			nFirst = 8;
		nFirst = nFirst - 2;

		// Six blank cells plus a 31-day month need all 37 day cells, so no month overflows the
		// grid.
		setCalendarButton(x11, nFirst, maxdays);
		setCalendarButton(x12, nFirst, maxdays);
		setCalendarButton(x13, nFirst, maxdays);
		setCalendarButton(x14, nFirst, maxdays);
		setCalendarButton(x15, nFirst, maxdays);
		setCalendarButton(x16, nFirst, maxdays);
		setCalendarButton(x17, nFirst, maxdays);

		setCalendarButton(x21, nFirst, maxdays);
		setCalendarButton(x22, nFirst, maxdays);
		setCalendarButton(x23, nFirst, maxdays);
		setCalendarButton(x24, nFirst, maxdays);
		setCalendarButton(x25, nFirst, maxdays);
		setCalendarButton(x26, nFirst, maxdays);
		setCalendarButton(x27, nFirst, maxdays);

		setCalendarButton(x31, nFirst, maxdays);
		setCalendarButton(x32, nFirst, maxdays);
		setCalendarButton(x33, nFirst, maxdays);
		setCalendarButton(x34, nFirst, maxdays);
		setCalendarButton(x35, nFirst, maxdays);
		setCalendarButton(x36, nFirst, maxdays);
		setCalendarButton(x37, nFirst, maxdays);

		setCalendarButton(x41, nFirst, maxdays);
		setCalendarButton(x42, nFirst, maxdays);
		setCalendarButton(x43, nFirst, maxdays);
		setCalendarButton(x44, nFirst, maxdays);
		setCalendarButton(x45, nFirst, maxdays);
		setCalendarButton(x46, nFirst, maxdays);
		setCalendarButton(x47, nFirst, maxdays);

		setCalendarButton(x51, nFirst, maxdays);
		setCalendarButton(x52, nFirst, maxdays);
		setCalendarButton(x53, nFirst, maxdays);
		setCalendarButton(x54, nFirst, maxdays);
		setCalendarButton(x55, nFirst, maxdays);
		setCalendarButton(x56, nFirst, maxdays);
		setCalendarButton(x57, nFirst, maxdays);

		setCalendarButton(x61, nFirst, maxdays);
		setCalendarButton(x62, nFirst, maxdays);
	}

	/**
	 * Always reports RESULT_OK with DATE and closes, so every tap that leaves the screen returns a
	 * value.
	 */
	private void saveState() {
		Bundle bundle = new Bundle();
		bundle.putLong("DATE", dateLong);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_date);

		Bundle extras = getIntent().getExtras();
		// TYPE is read with a default of 0, so callers that omit it, as PeriodDates does, hide the
		// button that returns 0.
		dateLong = extras.getLong("DATE");
		type = extras.getInt("TYPE", 0);

		findViews();
		if (type == 1)
			x71.setVisibility(View.VISIBLE);
		else
			x71.setVisibility(View.GONE);

		mDate = Calendar.getInstance();
		// A DATE of zero or below leaves mDate at the current time.
		if (dateLong > 0)
			mDate.setTimeInMillis(dateLong);

		// findViews must run before both of these, since they use the buttons it binds.
		setClick();
		setCalendarMonth();

	}

}
