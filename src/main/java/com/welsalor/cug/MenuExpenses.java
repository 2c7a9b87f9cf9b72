/*
 * Shows a menu that holds either navigation rows or option rows plus a settings block, depending
 * on the MENU_TYPE_OPTIONS extra. Tapping a navigation or option row returns that row's view id as
 * VIEW_ID and closes the screen. Tapping a settings row flips or cycles a value in the default
 * shared preferences and redraws the check marks while the screen stays open. onCreate must set
 * the content view, look up the views, set visibilities and then load settings, because each later
 * step uses the views and the toggles start from the loaded values.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MenuExpenses extends Activity {
	private DataDbAdapter mDbHelper;

	/**
	 * Mirrors of stored preferences: checkSettings loads them, and checkSelected flips the loaded
	 * value before writing it back, so these initial values are replaced on the first load.
	 */
	private boolean showRunningBalance = true;
	private boolean vibrationOn = true;
	private boolean showNotes = true;
	private boolean menuTypeOptions = true;
	private boolean showIcons = true;
	private boolean showColors = true;
	
	/**
	 * Starting-screen index, cycled 0 to 4 and used to index the list_starting_screen array, which
	 * therefore needs at least five entries.
	 */
	private int xStarting;

    private View rengGo1, rengGo2, rengFind, rengDates, rengTemplates, rengExport;
    private View rengPieGraph, rengBarGraph; 
    private View rengStarting, rengRecurring, rengIcons, rengColors, rengNotes, rengVibration; 

    private TextView checkStarting, checkRecurring, checkIcons, checkColors, checkNotes, checkVibration; 

	private View boxGotoMenu, boxOptionsMenu, boxSettingsMenu;
	private TextView tvGotoMenu, tvOptionsMenu, tvSettingsMenu;
	
	/**
	 * Shared by every navigation and option row; the caller tells them apart by comparing VIEW_ID
	 * with the same R.id values.
	 */
	private View.OnClickListener optionSelected = new View.OnClickListener() {

		public void onClick(View v) {
			optionSelected(v.getId());
		}
	};

	/**
	 * Shared by the six settings rows; no setting tap closes the screen.
	 */
	private View.OnClickListener checkSelected = new View.OnClickListener() {


		public void onClick(View v) {
			checkSelected(v.getId());
		}
		
	};
	
	private void optionSelected(int viewId) {

		Bundle bundle = new Bundle();
		
		bundle.putInt("VIEW_ID", viewId);
		Intent mIntent = new Intent();

		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		finish();

	}
	
	private void checkSelected(int viewId) {
		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		
		switch(viewId) {
		case R.id.starting:
			// Five values in a cycle: 3 goes to 4, and 4 wraps to 0.
			xStarting++;
			if (xStarting > 4) xStarting = 0;
			editor.putInt("STARTING", xStarting);
			break;
		case R.id.recurring:
			showRunningBalance = (!showRunningBalance) ? true : false; 
			editor.putBoolean("SHOW_RUNNING_BALANCE", showRunningBalance);
			break;
		case R.id.icons:
			showIcons = (!showIcons) ? true : false; 
			editor.putBoolean("SHOW_ICONS", showIcons);
			break;
		case R.id.colors:
			showColors = (!showColors) ? true : false; 
			editor.putBoolean("SHOW_COLORS", showColors);
			break;
		case R.id.notes:
			showNotes = (!showNotes) ? true : false; 
			editor.putBoolean("SHOW_NOTES", showNotes);
			break;
		case R.id.vibration:
			vibrationOn = (!vibrationOn) ? true : false; 
			editor.putBoolean("VIBRATION_ACTIVATED", vibrationOn);
			break;
		}
		
		// commit writes synchronously, so the re-read in checkSettings sees the new value.
		editor.commit();
		checkSettings();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}


	/**
	 * With nothing stored, each boolean reads as true and the starting index as 0; it writes to
	 * the check views, so setViews must have run first.
	 */
	private void checkSettings() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		showRunningBalance = settings.getBoolean("SHOW_RUNNING_BALANCE", true);
		showNotes = settings.getBoolean("SHOW_NOTES", true);
		showColors = settings.getBoolean("SHOW_COLORS", true);
		showIcons = settings.getBoolean("SHOW_ICONS", true);
		vibrationOn = settings.getBoolean("VIBRATION_ACTIVATED", true);

		xStarting = settings.getInt("STARTING", 0);
		
		if (showRunningBalance) {
			checkRecurring.setBackgroundResource(R.drawable.check_on);
		} else {
			checkRecurring.setBackgroundResource(R.drawable.check_off);
		}
		
		if (showNotes) {
			checkNotes.setBackgroundResource(R.drawable.check_on);
		} else {
			checkNotes.setBackgroundResource(R.drawable.check_off);
		}

		if (showColors) {
			checkColors.setBackgroundResource(R.drawable.check_on);
		} else {
			checkColors.setBackgroundResource(R.drawable.check_off);
		}

		if (showIcons) {
			checkIcons.setBackgroundResource(R.drawable.check_on);
		} else {
			checkIcons.setBackgroundResource(R.drawable.check_off);
		}
		
		if (vibrationOn) {
			checkVibration.setBackgroundResource(R.drawable.check_on);
		} else {
			checkVibration.setBackgroundResource(R.drawable.check_off);
		}

    	Resources res = getResources();
    	String[] startingScreen = res.getStringArray(R.array.list_starting_screen);

		checkStarting.setText(startingScreen[xStarting]);
		
	}
	
	/**
	 * Each box is shown or hidden together with its heading, so the goto box and the options and
	 * settings pair are never visible at once.
	 */
	private void setVisibilities() {
		
		if (menuTypeOptions) {
			boxGotoMenu.setVisibility(View.GONE);
			boxOptionsMenu.setVisibility(View.VISIBLE);
			boxSettingsMenu.setVisibility(View.VISIBLE);
			tvGotoMenu.setVisibility(View.GONE);
			tvOptionsMenu.setVisibility(View.VISIBLE);
			tvSettingsMenu.setVisibility(View.VISIBLE);
		} else {
			boxGotoMenu.setVisibility(View.VISIBLE);
			boxOptionsMenu.setVisibility(View.GONE);
			boxSettingsMenu.setVisibility(View.GONE);
			tvGotoMenu.setVisibility(View.VISIBLE);
			tvOptionsMenu.setVisibility(View.GONE);
			tvSettingsMenu.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Looks views up in the menu_expenses layout, so it must follow setContentView; navigation and
	 * option rows get optionSelected, and settings rows get checkSelected.
	 */
	public void setViews() {

		rengGo1 = findViewById(R.id.reng_go_to_cat);
		rengGo2 = findViewById(R.id.reng_go_to_database);

		rengBarGraph = findViewById(R.id.bar_graph);
		rengPieGraph = findViewById(R.id.pie_graph);

		rengTemplates = findViewById(R.id.templates);
		rengFind = findViewById(R.id.find);
		rengDates = findViewById(R.id.dates);
		rengExport = findViewById(R.id.export);

		rengStarting = findViewById(R.id.starting);
		rengRecurring = findViewById(R.id.recurring);
		rengIcons = findViewById(R.id.icons);
		rengColors = findViewById(R.id.colors);
		rengNotes = findViewById(R.id.notes);
		rengVibration = findViewById(R.id.vibration);

		boxGotoMenu = findViewById(R.id.box_goto_menu);
		boxOptionsMenu = findViewById(R.id.box_options_menu);
		boxSettingsMenu = findViewById(R.id.box_settings_menu);

		tvGotoMenu = (TextView)findViewById(R.id.goto_menu);
		tvOptionsMenu = (TextView)findViewById(R.id.options_menu);
		tvSettingsMenu = (TextView)findViewById(R.id.settings_menu);

		checkStarting  = (TextView)findViewById(R.id.check_starting);
		checkRecurring  = (TextView)findViewById(R.id.check_recurring);
		checkIcons  = (TextView)findViewById(R.id.check_icons);
		checkColors  = (TextView)findViewById(R.id.check_colors);
		checkNotes  = (TextView)findViewById(R.id.check_notes);
		checkVibration  = (TextView)findViewById(R.id.check_vibration);
		
		rengGo1.setOnClickListener(optionSelected);
		rengGo2.setOnClickListener(optionSelected);
		rengPieGraph.setOnClickListener(optionSelected);
		rengBarGraph.setOnClickListener(optionSelected);
		rengTemplates.setOnClickListener(optionSelected);
		rengFind.setOnClickListener(optionSelected);
		rengDates.setOnClickListener(optionSelected);
		rengExport.setOnClickListener(optionSelected);

		rengStarting.setOnClickListener(checkSelected);
		rengRecurring.setOnClickListener(checkSelected);
		rengIcons.setOnClickListener(checkSelected);
		rengColors.setOnClickListener(checkSelected);
		rengNotes.setOnClickListener(checkSelected);
		rengVibration.setOnClickListener(checkSelected);

	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();

        setContentView(R.layout.menu_expenses);

        // getExtras returns null when the intent carries no extras, so the caller must supply
        // them; a missing MENU_TYPE_OPTIONS reads as false, which selects the goto layout.
        Bundle bundle = getIntent().getExtras();
    	menuTypeOptions = bundle.getBoolean("MENU_TYPE_OPTIONS");
    	
    	setViews();
    	setVisibilities();
    	checkSettings();
    	
    }

}
