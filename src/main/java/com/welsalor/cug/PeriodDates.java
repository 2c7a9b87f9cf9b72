/*
 * Edits a period that is either monthly (type 0, starting on a day of the month), weekly (type 1,
 * starting on a weekday) or custom (type 2, a begin and an end date). The starting values come
 * from the TYPE, DATE_BEGIN, DATE_END, DATE_WEEK and DATE_MONTH extras of the starting intent.
 * Taps on the starting and ending rows open a weekday dialog, or start ClosingDay or PickData for
 * a result. onActivityResult stores each returned value in its field, and every change is redrawn
 * through filldata. The OK button writes the values to the default shared preferences, returns
 * them with the type to the caller, and finishes. A custom end is kept as the start of the day
 * after the last included day, so the code adds or subtracts one day (86400000 ms) between that
 * value and what the user sees.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class PeriodDates extends Activity {
	private Resources res;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	static final private int CHOSE_DAY_MONTH = 0;

	static final private int CHANGE_DATE_BEGIN = 1;

	static final private int CHANGE_DATE_END = 2;
	
	/**
	 * Period kind: 0 monthly, 1 weekly, 2 custom. The order matches the list in listTypePeriods,
	 * whose chosen index is stored here directly.
	 */
	private int TYPE_PERIOD = 0;
	
	/**
	 * Custom bounds in epoch milliseconds: begin is the start of the first day, and end is one day
	 * past the start of the last day, so end is exclusive.
	 */
	private long dateCustomBegin;
	private long dateCustomEnd;
	/**
	 * Weekly start as 0 for Monday through 6 for Sunday; filldata maps it back to a weekday name.
	 */
	private int dateCustomWeek;
	/**
	 * Monthly start day, kept at 28 or below by onActivityResult.
	 */
	private int dateCustomMonth;
	
	/**
	 * Weekday names indexed by the Calendar day constants, so index 0 is empty and index 1 is
	 * Sunday.
	 */
	private static final String[] lDaysWeek = (new DateFormatSymbols())
			.getWeekdays();
	
	private TextView tvTypePeriod;
	private TextView tvStarting;
	private TextView tvEnding;
	
	private View rengType;
    private View rengStarting;
    private View rengEnding; 
    
    private ImageButton bOk;

	private View.OnClickListener clickTypePeriod = new View.OnClickListener() {
		public void onClick(View v) {
				listTypePeriods();
		}
	};

	private View.OnClickListener clickStarting = new View.OnClickListener() {
		public void onClick(View v) {
			switch(TYPE_PERIOD) {
			case 0: choseDayMonth(); break;
			case 1: choseDayWeek(); break;
			case 2: choseDateBegin(); break;
			}
		}
	};

	/**
	 * The ending row is hidden unless the period is custom, and only that type reacts to a tap.
	 */
	private View.OnClickListener clickEnding = new View.OnClickListener() {
		public void onClick(View v) {
			switch(TYPE_PERIOD) {
			case 2: choseDateEnd(); break;
			}
		}
	};

	private View.OnClickListener clickOk = new View.OnClickListener() {
		public void onClick(View v) {
			// Rejects a custom period whose last day comes before its first. A one-day period
			// passes: begin on the 10th with end stored as the 10th plus one day makes both sides
			// equal.
			if (TYPE_PERIOD == 2 && dateCustomBegin > dateCustomEnd - 86400000) {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						res.getString(R.string.period_no_valid),
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				// All four values are written whatever the type; commit completes the write before
				// the result is returned.
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("DATE_CUSTOM_BEGIN", dateCustomBegin);
				editor.putLong("DATE_CUSTOM_END", dateCustomEnd);
				editor.putInt("DATE_CUSTOM_WEEK", dateCustomWeek);
				editor.putInt("DATE_CUSTOM_MONTH", dateCustomMonth);
				editor.commit();
				
				// The caller receives the same values under different keys, plus the chosen type.
				Bundle bundle = new Bundle();
				bundle.putInt("TYPE", TYPE_PERIOD);
				bundle.putLong("DATE_BEGIN", dateCustomBegin);
				bundle.putLong("DATE_END", dateCustomEnd);
				bundle.putInt("DATE_WEEK", dateCustomWeek);
				bundle.putInt("DATE_MONTH", dateCustomMonth);
				
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // A cancelled picker leaves every field unchanged.
	    if (resultCode != RESULT_CANCELED) {
	    	Bundle extras = intent.getExtras();
			switch (requestCode) {
			case CHOSE_DAY_MONTH:
				int day = extras.getInt("CLOSING_DAY");
				// A closing day above 28 is replaced by 1, so 30 becomes 1 and the stored day is
				// one that every month has.
				if (day > 28)
					day = 1;
				dateCustomMonth = day;
				this.filldata();
				break;
			case CHANGE_DATE_BEGIN:
				dateCustomBegin = startOfDay(extras.getLong("DATE"));
				this.filldata();
				break;
			case CHANGE_DATE_END:
				// The picked day is the last included day, so one day is added to keep the stored
				// end exclusive.
				dateCustomEnd = startOfDay(extras.getLong("DATE")) + 86400000;
				this.filldata();
				break;
			}
	      }
	}

    /**
     * PickData keeps the time of day of the date it was given; a period bound is the day's start.
     */
    private static long startOfDay(long date) {
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(date);
    	// Keeps the year, month and day and zeroes the hour, minute and second; this set call
    	// leaves the millisecond field untouched, so that field is cleared on the next line.
    	c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    	c.set(Calendar.MILLISECOND, 0);
    	return c.getTimeInMillis();
    }

    private void listTypePeriods() {
    	String[] lTypePeriods= {
    			res.getString(R.string.monthly),
    			res.getString(R.string.weekly),
   				res.getString(R.string.custom),
       			};
    	    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.period))		
		.setItems(lTypePeriods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The list index becomes the type directly, which is why the list order must stay
				// monthly, weekly, custom.
				TYPE_PERIOD = which;
				filldata();
			}
		});
    	dialog.show();
	}
    
    private void choseDayWeek() {
    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.starting_on))		
		.setItems(lDaysWeek, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// lDaysWeek starts with an empty entry, then Sunday (1) to Saturday (7): Monday (2)
				// gives 0 and Sunday gives 6, as filldata shows them.
				int i = which - 2;
				if (i == -1)
					i = 6;
				// Picking the empty first entry gives -2, which filldata shows as blank text.
				dateCustomWeek = i;
				filldata();
			}
		});
    	dialog.show();
	}
    
    private void choseDayMonth() {
	    Intent mIntent = new Intent(this, ClosingDay.class);
	    // ClosingDay receives the current day and a title, and its reply returns under CLOSING_DAY
	    // with request code CHOSE_DAY_MONTH.
	    mIntent.putExtra("CLOSING_DAY", dateCustomMonth);
	    mIntent.putExtra("TITLE", res.getString(R.string.starting_on));
	    mIntent.putExtra("TYPE", 1);
		this.startActivityForResult(mIntent, CHOSE_DAY_MONTH);
    }
    
    private void choseDateBegin() {									
    	// PickData opens on the month of the current begin date; a begin of 0 makes it open on the
    	// current month.
    	Intent mIntent = new Intent(this, PickData.class);
    	mIntent.putExtra("DATE", dateCustomBegin);
		this.startActivityForResult(mIntent, CHANGE_DATE_BEGIN);
    }
    
    private void choseDateEnd() {									
    	Intent mIntent = new Intent(this, PickData.class);
    	// The exclusive end is moved back one day so the picker opens on the last included day.
    	mIntent.putExtra("DATE", dateCustomEnd - 86400000);
		this.startActivityForResult(mIntent, CHANGE_DATE_END);
    }
    
    private void filldata() {
    	// Refreshes the labels for the current type; the ending row is shown only for custom
    	// periods.
    	switch(TYPE_PERIOD) {
    	case 0:
    		tvTypePeriod.setText(res.getString(R.string.monthly));
    		tvStarting.setText(dateCustomMonth + "");
    		rengEnding.setVisibility(View.INVISIBLE);
    		break;
    	case 1:
    		tvTypePeriod.setText(res.getString(R.string.weekly));
    		String st = "";
    		switch(dateCustomWeek) {
    		// Maps the Monday-first values 0 to 5 onto Calendar indices 2 to 7, and 6 onto index 1
    		// (Sunday); any other value leaves the text empty.
    		case 0: st = lDaysWeek[2]; break;
    		case 1: st = lDaysWeek[3]; break;
    		case 2: st = lDaysWeek[4]; break;
    		case 3: st = lDaysWeek[5]; break;
    		case 4: st = lDaysWeek[6]; break;
    		case 5: st = lDaysWeek[7]; break;
    		case 6: st = lDaysWeek[1]; break;
    		}
    		tvStarting.setText(st);
    		rengEnding.setVisibility(View.INVISIBLE);
    		break;
    	case 2:
    		tvTypePeriod.setText(res.getString(R.string.custom));
    		tvStarting.setText(DateFormat.format(res.getString(R.string.eee_mmm_d), dateCustomBegin));
    		// Shows the last included day rather than the exclusive end.
    		tvEnding.setText(DateFormat.format(res.getString(R.string.eee_mmm_d), dateCustomEnd - 86400000));
    		rengEnding.setVisibility(View.VISIBLE);
    		break;
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar has to be removed before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.period_dates);
		
		res = getResources();
		
		tvTypePeriod = (TextView) findViewById(R.id.t_type);
		tvStarting = (TextView) findViewById(R.id.t_starting);
		tvEnding = (TextView) findViewById(R.id.t_ending);
		
		rengType = (View)findViewById(R.id.reng_type);
        rengStarting = (View)findViewById(R.id.reng_starting);
        rengEnding = (View)findViewById(R.id.reng_ending);
        bOk = (ImageButton)findViewById(R.id.b_ok);
        
        rengType.setOnClickListener(clickTypePeriod);
        rengStarting.setOnClickListener(clickStarting);
        rengEnding.setOnClickListener(clickEnding);
        bOk.setOnClickListener(clickOk);
		
        Bundle extras = getIntent().getExtras();
        // A missing key reads as 0, so an intent without these keys starts as a monthly period
        // with zero values.
        TYPE_PERIOD = extras.getInt("TYPE");
        dateCustomBegin = extras.getLong("DATE_BEGIN");
        dateCustomEnd = extras.getLong("DATE_END");
        dateCustomWeek = extras.getInt("DATE_WEEK");
        dateCustomMonth = extras.getInt("DATE_MONTH");				
        
        // Draws the initial state once the fields are loaded and the views are bound.
        filldata();  		
	}

}
