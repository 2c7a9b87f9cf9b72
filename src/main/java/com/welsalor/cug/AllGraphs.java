/*
 * Builds a reports screen that charts money totals over a date range, picked by day, week, month
 * or year, and lists them beside the chart. In income or expense mode, getLists reads per-category
 * totals for each period into parallel list fields, barChart turns them into a stacked bar chart,
 * and fillData shows a list that drills down from periods to categories, subcategories and single
 * transactions as deepLevel goes from 0 to 3. In balance mode, getBalanceLists draws income,
 * expenses and balance lines with a matching table. onResume calls setDates and then
 * afterSetingDates to rebuild everything from cStart, cEnd, groupBy and typeGraph. The back key,
 * the zoom buttons and the date arrows change that shared state and then redraw.
 */
package com.welsalor.cug;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AllGraphs extends ListActivity{
	private LinearLayout layoutGraph,layoutList;
	private ImageButton ib1,ib2,ib3,ib4,ib5,ib6,ib7,ib8,ib9;
	private ImageButton mMenu;
	private View displayMenu;
	private View rengGo1,rengGo2;
	private View rengTabs;

	private DataDbAdapter mDbHelper;	
	private Resources res; 
	private NumberFormat nfCurrency;
	/**
	 * ISO currency code used for every database total and by nfCurrency. It is static and public,
	 * and is reassigned in onCreate and when a currency is picked.
	 */
	public static String stCurrencyDefault;
	private int screenWidth,screenHight;

	/**
	 * The values 0 to 3 match the order of the options in listGroupsBy, whose click handler stores
	 * the chosen index straight into groupBy.
	 */
	private static final int GRAPH_DAILY = 0;
	private static final int GRAPH_WEEKLY = 1;
	private static final int GRAPH_MONTHLY = 2;
	private static final int GRAPH_YEARLY = 3;
	private int groupBy = 0;
	/**
	 * Largest single value of the current data. In getLists it is the largest per-category value
	 * for one period; in getBalanceLists it is the largest income, expense or balance. Its digit
	 * count sets the chart's left margin.
	 */
	private double maxValue = 0;
	/**
	 * Largest period total, which sets the top of the bar chart's Y axis.
	 */
	private double maxDay = 0;
	/**
	 * Left edge, width and right limit of the visible X window. Bars and points sit at x = 1..n,
	 * so a left edge of 0.5 shows the first one whole; with these defaults the window is 0.5..9.5
	 * and shows periods 1 to 9.
	 */
	private double currentXAxis=0.5;
	private double deltaX = 9;
	private double maxXAxis = 32;

	/**
	 * Absolute total over the whole range from cStart to cEnd; it is the denominator of the level
	 * 0 percentages.
	 */
	private double totPeriod=0;
	/**
	 * Drill-down depth of the list: 0 periods, 1 categories of one period, 2 subcategories of one
	 * category, 3 transactions. Clicks and the back key only change it while typeGraph is below 2.
	 */
	private int deepLevel = 0;
	/**
	 * Zero-based index of the selected period into listTotalsDay and into each inner list of
	 * listValuesCat; barChart leaves this period's bar undimmed.
	 */
	private int currentDay = 0;
	/**
	 * Header title and formatted total for levels 1 to 3, shown by fillViews.
	 */
	private String currentLevelPeriod = "";
	private String currentLevelCategory = "";
	private String currentLevelSub = "";
	private String currentTotalPeriod = "";
	private String currentTotalCategory = "";
	private String currentTotalSub = "";
	/**
	 * Category and subcategory ids chosen at levels 1 and 2; a category id of 0 means the
	 * uncategorized row.
	 */
	private int currentCatId = 0;
	private int currentSubId = 0;
	/**
	 * Millisecond bounds of the selected period, passed to the subcategory and transaction
	 * queries.
	 */
	private long currentC1=0;
	private long currentC2=0;


	/**
	 * 0 income, 1 expenses, 2 balance, in the order offered by listTypeGrahps. The database
	 * queries get isExpenses true only for 1.
	 */
	private int typeGraph = 0;
	private boolean showMenu = false;
	private boolean fromBills = false;

	/**
	 * Formats percentages with one decimal, e.g. 12.5.
	 */
	private DecimalFormat myFormatter = new DecimalFormat("#0.0");

	private boolean vibrationOn = true;

	/**
	 * Range being shown: cStart is its inclusive start and cEnd its exclusive end, both set by
	 * setDates().
	 */
	private Calendar cStart,cEnd;
	/**
	 * Parallel lists filled by getLists. listCatId, listTitlesCat, listColorsCat, listIconsCat,
	 * listTotalsCat and listValuesCat are indexed by category, with
	 * listValuesCat.get(category).get(period). listTotalsDay, listC1, listC2 and listXAxix are
	 * indexed by period.
	 */
	private List<Long> listCatId;
	private List<Long> listC1;
	private List<Long> listC2;
	private List<String> listTitlesCat;
	private List<Integer> listColorsCat;
	private List<Integer> listIconsCat;
	private List<Double> listTotalsCat;
	private List<Double> listTotalsDay;
	private List<List<Double>> listValuesCat;
	private List<String> listXAxix;

	private View rengDates;
	private TextView tvDates,tvCurrency,tvExpenses,tvTypeGraph;
	private TextView tvListTitle,tvListValue,tvListPercentage;
	private ImageButton bFilterAcc,bFilterCat;
	private Button bRigth,bLeft,bZoomIn,bZoomOut,bZoomUpGraph,bZoomUpList;

	private LinearLayout layoutTitleIncomeGraph;
	private LinearLayout layoutTitleBalanceGraph;

	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;
	private static final int EDIT_TRANSACTION = 3;
	private static final int CURRENCIES = 29;
	private static final int UPGRADING = 10;

	/**
	 * Chart currently inside R.id.chart. Each redraw swaps it for a new view.
	 */
	private GraphicalView mChartView;
	XYMultipleSeriesDataset dataset;
	XYMultipleSeriesRenderer renderer;

	/**
	 * Set whenever a result comes back from another screen; onRestart reads it to skip the
	 * password prompt and clears it.
	 */
	private boolean fromOtherActivity = false;
	/**
	 * Handles returns from the screens this activity starts. Cancelling the password screen starts
	 * it again, so the user cannot get past it. Cancelling the upgrade dialog finishes this
	 * screen. A return from editing a transaction sets fromEdit, so the next onResume keeps the
	 * drill-down. A confirmed currency choice is saved and the formatter is rebuilt.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	fromOtherActivity = true;
		if (resultCode == RESULT_CANCELED){
    		switch (requestCode) {
    		case ACTION_ENTER_PASSWORD:
    			Intent i = new Intent(this, EnterPassword.class);
    			i.putExtra("ACTION", 1);
    			startActivityForResult(i, ACTION_ENTER_PASSWORD);
    			break;
    		case UPGRADING:
    			finish();
    			break;
    		case EDIT_TRANSACTION:
    			fromEdit = true;
    			break;
    		}
		}else{
			Bundle extras = intent.getExtras();
			switch (requestCode) {
				case UPGRADING:
					// Button 1 of the upgrade dialog opens the store page. Either way the activity
					// then finishes.
					int button = extras.getInt("BUTTON", 0);
					switch (button) {
					case 1:
						callUpgrade();
						break;
					}
					finish();
					break;
				case EDIT_TRANSACTION:
					fromEdit=true;
					break;
				case CURRENCIES:
					// The currency is saved to preferences so onCreate picks it up next time, and
					// the fraction digits follow the currency's default, e.g. 0 for JPY and 2 for
					// EUR.
					stCurrencyDefault = intent.getExtras().getString("CURRENCY");
					SharedPreferences settings  = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("CURRENCY_DEFAULT_LIST", stCurrencyDefault);
					editor.commit();
					Currency currency = Currency.getInstance(stCurrencyDefault);
					nfCurrency = NumberFormat.getCurrencyInstance();  
					nfCurrency.setCurrency(currency);
					nfCurrency.setMaximumFractionDigits(currency.getDefaultFractionDigits());
					break;
			}
		}
	}
	/**
	 * Builds the level 1 rows for the selected period. It reads column currentDay of listValuesCat
	 * for each category and keeps only positive values, e.g. values 0, 30 and 12 for three
	 * categories give two rows. The listCatId parameter shadows the field, so this.listCatId is
	 * the source and the parameter is the output.
	 */
	private void generateListCatDay(List<String> listTitles,List<Double> listValues,List<Integer> listColors,List<Long> listCatId){
		double tot;
		int catCount = listTitlesCat.size();
		for (int i=0;i<catCount;i++) {
			tot = listValuesCat.get(i).get(currentDay);
			if(tot>0) {
				listValues.add(tot);
				listTitles.add(listTitlesCat.get(i));
				listColors.add(listColorsCat.get(i));
				listCatId.add(this.listCatId.get(i));
			}
		}
	}
	/**
	 * Builds the level 2 rows by asking the database for the subcategory totals of currentCatId
	 * between currentC1 and currentC2, in the mode chosen by typeGraph.
	 */
	private void generateListSubCatDay(List<String> listTitles,List<Double> listValues,List<Integer> listColors,List<Long> listCatId){
		boolean isExpenses = false;
		if(typeGraph==1) {
			isExpenses=true;
		}
		DataDbAdapter.ListTotGroups listCats = mDbHelper.getListTotCat(currentCatId,currentC1,currentC2,isExpenses,stCurrencyDefault);
		listValues.addAll(listCats.getValues());
		listTitles.addAll(listCats.getSubs());
		listColors.addAll(listCats.getColors());
		listCatId.addAll(listCats.getIds());
	}
	/**
	 * Builds the level 3 rows from the transactions of currentSubId in the selected period. Each
	 * title is the transaction date, and the id list holds transaction row ids that
	 * onListItemClick later opens.
	 */
	private void generateListExpDay(List<String> listTitles,List<Double> listValues,List<Integer> listColors,List<Long> listCatId){
		boolean isExpenses = false;
		if(typeGraph==1) {
			isExpenses=true;
		}
		DataDbAdapter.ListExpCat listExp = mDbHelper.getListExpCat(currentSubId,currentC1,currentC2,isExpenses,stCurrencyDefault);
		listValues.addAll(listExp.getAmmounts());
		listCatId.addAll(listExp.getIds());
		for(int x=0;x<listExp.getAmmounts().size();x++) {
			listTitles.add((String)(DateFormat.format(res.getString(R.string.mmm_d), listExp.getDates().get(x)))); 
			// The colour is a placeholder, because the colour cell is only shown at level 1.
			listColors.add(0); 
		}
	}
	/**
	 * Back-key handler that climbs one drill-down level. It rebuilds the list from the fields
	 * stored on the way down; only the level 2 to level 1 step queries the database again.
	 */
	private void changeLevelDown(){
		List<String> listTitles = new ArrayList<String>(); 
		List<Double> listValues = new ArrayList<Double>(); 
		List<Integer> listColors = new ArrayList<Integer>(); 
		List<Long> listCatId = new ArrayList<Long>();
		if(typeGraph<2){
			switch (deepLevel) {
				case 1:
					deepLevel--;
					// Keeps the chart's current pan position, because barChart rebuilds the
					// renderer from currentXAxis.
					currentXAxis = renderer.getXAxisMin(); 
					fillData(listXAxix,listTotalsDay,listColorsCat,this.listCatId);
					// barChart runs after deepLevel has dropped to 0, so the dimming overlay
					// becomes transparent.
					barChart();
					break;
				case 2:
					deepLevel--;
					generateListCatDay(listTitles,listValues,listColors,listCatId);
					fillData(listTitles,listValues,listColors,listCatId);
					break;
				case 3:
					deepLevel--;
					// The uncategorized row (id 0) skipped level 2 on the way down, so going back
					// skips it too and lands on the categories of the period.
					if(currentCatId==0){
						deepLevel--;
						generateListCatDay(listTitles,listValues,listColors,listCatId);
					}else{
						generateListSubCatDay(listTitles,listValues,listColors,listCatId);
					}	
					fillData(listTitles,listValues,listColors,listCatId);
					break;
			}
		}
	}

	/**
	 * Moves one level deeper in the list, using the row map that fillData built, or opens the
	 * tapped transaction at level 3. Nothing happens in balance mode.
	 */
	@Override
	protected void onListItemClick(ListView listView,View v, int position, long id) {
		super.onListItemClick(listView,v, position, id);
		List<String> listTitles = new ArrayList<String>(); 
		List<Double> listValues = new ArrayList<Double>(); 
		List<Integer> listColors = new ArrayList<Integer>(); 
		List<Long> listCatId = new ArrayList<Long>();
		if(typeGraph<2){
			switch (deepLevel) {
			case 0:
				deepLevel++;
				@SuppressWarnings("unchecked")
				HashMap<String,String> mapCat = (HashMap<String,String>) listView.getItemAtPosition(position);
				// "Index" is the row's position in the list given to fillData, not in the shown
				// list. Zero-valued rows are left out of the display, so this is still the true
				// period index.
				String st=mapCat.get("Index");
				currentDay=Integer.valueOf(st);
				currentLevelPeriod=mapCat.get("Title");
				currentTotalPeriod=mapCat.get("Value");
				currentC1=Long.valueOf(mapCat.get("C1"));
				currentC2=Long.valueOf(mapCat.get("C2"));
				currentXAxis = renderer.getXAxisMin(); 
				// Here deepLevel is already 1, so barChart draws the dimming overlay over every
				// period except currentDay.
				generateListCatDay(listTitles,listValues,listColors,listCatId);
				fillData(listTitles,listValues,listColors,listCatId);
				barChart();
				// Scrolls the window so the selected bar, plotted at x = currentDay + 1, is
				// visible. Example with deltaX 9 and window 0.5..9.5: tapping index 14 puts the
				// bar at 15, past 9.5, so the new window is 16 - 9 = 7 to 16. A bar left of the
				// window instead becomes its left edge.
				if(currentDay<renderer.getXAxisMin()){
					currentXAxis = (double) currentDay;
					renderer.setXAxisMin(currentXAxis);
					renderer.setXAxisMax(currentXAxis+deltaX);
					drawChartBars();
				}
				if(currentDay+1>renderer.getXAxisMax()){
					currentXAxis =  (double) (currentDay + 2- deltaX);
					renderer.setXAxisMin(currentXAxis);
					renderer.setXAxisMax(currentXAxis+deltaX);
					drawChartBars();
				}
				break;
			case 1:
				deepLevel++;
				@SuppressWarnings("unchecked")
				HashMap<String,String> mapCat2 = (HashMap<String,String>) listView.getItemAtPosition(position);
				currentLevelCategory = mapCat2.get("Title");
				currentTotalCategory = mapCat2.get("Value");
				String stCat = mapCat2.get("CatId");
				currentCatId = Integer.valueOf(stCat);
				// Uncategorized money has no subcategories, so this goes straight to level 3. The
				// category title and total are copied into the subcategory header fields that
				// fillViews shows at level 3.
				if(currentCatId==0){
					deepLevel++;
					currentSubId=0;
					currentLevelSub = mapCat2.get("Title");
					currentTotalSub = mapCat2.get("Value");
					generateListExpDay(listTitles,listValues,listColors,listCatId);
				}else{
					generateListSubCatDay(listTitles,listValues,listColors,listCatId);
				}	
				fillData(listTitles,listValues,listColors,listCatId);
				break;
			case 2:
				deepLevel++;
				@SuppressWarnings("unchecked")
				HashMap<String,String> mapCat22 = (HashMap<String,String>) listView.getItemAtPosition(position);
				currentLevelSub = mapCat22.get("Title");
				currentTotalSub = mapCat22.get("Value");
				String stSub = mapCat22.get("CatId");
				currentSubId = Integer.valueOf(stSub);
				generateListExpDay(listTitles,listValues,listColors,listCatId);
				fillData(listTitles,listValues,listColors,listCatId);
				break;
			// At level 3 the CatId value is a transaction row id. The transaction opens in
			// AddTransaction, as a transfer when the database gives it a positive type, and the
			// EDIT_TRANSACTION result keeps the drill-down on return.
			case 3:	
				@SuppressWarnings("unchecked")
				HashMap<String,String> map = (HashMap<String,String>) listView.getItemAtPosition(position);
				String stID = map.get("CatId");
		    	long idExp = Long.valueOf(stID);
				Intent i = new Intent(this, AddTransaction.class);
		        i.putExtra("ROWID", idExp);
		        if(mDbHelper.getTypeTransaction(idExp)>0) i.putExtra("TYPE", Expenses.TRANSFER);
		        startActivityForResult(i,EDIT_TRANSACTION);
				break;
			}
		}
	}
	/**
	 * Turns the four parallel lists into the list adapter for the current deepLevel. Only positive
	 * values become rows. Each row map holds the title, the formatted value, the original index, a
	 * percentage, and either period bounds (level 0) or an id (levels 1 to 3) that onListItemClick
	 * reads back.
	 */
	private void fillData(List<String> listTitles,List<Double> listValues,List<Integer> listColors,List<Long> listCatId) {
		List<HashMap<String, String>> mapCat = new ArrayList<HashMap<String, String>>(); 
		for(int i=0;i<listTitles.size();i++){
			if(listValues.get(i)>0){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Title", listTitles.get(i)); 
				map.put("Value",  nfCurrency.format(listValues.get(i)));
				map.put("Index", "" + i); 

				switch (deepLevel) {
				case 0:
					// Share of the whole range, e.g. 50 out of a totPeriod of 400 gives "12.5%".
					map.put("Percentage", (String.valueOf(myFormatter.format(listValues.get(i)/totPeriod*100)))+"%");
					map.put("C1", ""+String.valueOf(listC1.get(i))); 
					map.put("C2", ""+String.valueOf(listC2.get(i))); 
					break;
				case 1:
					// Share of the selected period's total, e.g. 25 out of 200 gives "12.5%".
					map.put("Percentage", (String.valueOf(myFormatter.format(listValues.get(i)/listTotalsDay.get(currentDay)*100)))+"%");
					map.put("CatId", ""+String.valueOf(listCatId.get(i))); 
					break;
				case 2:
					map.put("Percentage", " ");
					map.put("CatId", ""+String.valueOf(listCatId.get(i))); 
					break;
				case 3:
					map.put("Percentage", " ");
					map.put("CatId", ""+String.valueOf(listCatId.get(i))); 
					break;
				}
				mapCat.add(map);
			}
		}
        String[] from = new String[] {"Title","Value","Index","Percentage"};
        SimpleAdapter adapter = new SimpleAdapter(this, mapCat, R.layout.row_test_graph,
                from, new int[] {R.id.title, R.id.value, R.id.color,R.id.percentage}); 
        setListAdapter(adapter);
        // At level 1 the colour cell shows the category colour; at other levels it is hidden.
        // Returning false for every other view lets SimpleAdapter set their text itself.
        class viewBinder implements SimpleAdapter.ViewBinder{
        	public boolean setViewValue(View view, Object data, String textRepresentation)
        	{
        		boolean bind = false;
        		switch(view.getId()){
        		case R.id.color:
        			if (deepLevel==1){
        				view.setBackgroundColor(listColors.get(Integer.valueOf(textRepresentation)));
        				bind  = true;
        				view.setVisibility(View.VISIBLE);
        			}else{
        				bind  = true;
        				view.setVisibility(View.GONE);
        			}
        			break;
        		}
        		return bind;
        	}
        }
        adapter.setViewBinder(new viewBinder());
        registerForContextMenu(getListView());
        // Refreshes the headers, filter buttons and currency so they match the list just built.
        fillViews();
	}

	/**
	 * Builds the balance-mode table: one row per period with income, expenses and balance, all
	 * currency-formatted. No rows are filtered out.
	 */
	private void fillListBalnce(List<String> listTitles,List<Double> listIncome,List<Double> listExpenses,List<Double> listBalance) {
		List<HashMap<String, String>> mapCat = new ArrayList<HashMap<String, String>>(); 
		for(int i=0;i<listTitles.size();i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Title", listTitles.get(i)); 
			map.put("TotalIncome",  nfCurrency.format(listIncome.get(i)));
			map.put("TotalExpenses",  nfCurrency.format(listExpenses.get(i)));
			map.put("TotalBalance",  nfCurrency.format(listBalance.get(i)));
			map.put("Index", "" + i); 
			mapCat.add(map);
		}
        String[] from = new String[] {"Title","TotalIncome","TotalExpenses","TotalBalance"};
        SimpleAdapter adapter = new SimpleAdapter(this, mapCat, R.layout.row_test_graph_balance,
                from, new int[] {R.id.title, R.id.income,R.id.expenses,R.id.balance}); 
        setListAdapter(adapter);
        class viewBinder implements SimpleAdapter.ViewBinder{
        	public boolean setViewValue(View view, Object data, String textRepresentation)
        	{
        		boolean bind = false;
        		switch(view.getId()){
        		case R.id.color:
        			if (deepLevel==1){
        				bind  = true;
        				view.setVisibility(View.VISIBLE);
        			}else{
        				bind  = true;
        				view.setVisibility(View.GONE);
        			}
        			break;
        		}
        		return bind;
        	}
        }
        adapter.setViewBinder(new viewBinder());
        registerForContextMenu(getListView());
        fillViews();
	}

	/**
	 * Sets c1 and c2 to the bounds of the first period, starting at midnight on cStart. A week
	 * ends at the next Monday, so the first week can be short. dWeek counts days since Monday, and
	 * Sunday maps to 6: starting on a Wednesday gives 4 - 2 = 2, so c2 is 5 days later, the next
	 * Monday.
	 */
	private void setDates(Calendar c1,Calendar c2){
        c1.set(cStart.get(Calendar.YEAR),cStart.get(Calendar.MONTH), cStart.get(Calendar.DAY_OF_MONTH),0,0,0);
        c1.set(Calendar.MILLISECOND, 0);
        c2.set(cStart.get(Calendar.YEAR),cStart.get(Calendar.MONTH), cStart.get(Calendar.DAY_OF_MONTH),0,0,0);
        c2.set(Calendar.MILLISECOND, 0);
		switch(groupBy){
		case GRAPH_DAILY:
			c2.add(Calendar.DAY_OF_MONTH,1);
			break;
		case GRAPH_WEEKLY:
			int dWeek = c1.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY;
			if (dWeek ==-1){
				dWeek = 6;
			}
			c2.add(Calendar.DAY_OF_MONTH,7-dWeek);
			break;
		case GRAPH_MONTHLY:
			c2.add(Calendar.MONTH,1);
			break;
		case GRAPH_YEARLY:
			c2.add(Calendar.YEAR,1);
			break;
		}

	}
	/**
	 * Moves c1 and c2 one period forward. A week starts at the previous c2 and ends 7 days later,
	 * but never after cEnd, so the last week of the range can be short.
	 */
	private void incDates(Calendar c1,Calendar c2){
		switch(groupBy){
		case GRAPH_DAILY:
			c1.add(Calendar.DAY_OF_MONTH,1);
			c2.add(Calendar.DAY_OF_MONTH,1);
			break;
		case GRAPH_WEEKLY:
			if(c1.get(Calendar.DAY_OF_MONTH)==-1){
			}
			c1.set(c2.get(Calendar.YEAR),c2.get(Calendar.MONTH),c2.get(Calendar.DAY_OF_MONTH));
			c2.add(Calendar.DAY_OF_MONTH,7);
			if(c2.after(cEnd)){
				c2.set(cEnd.get(Calendar.YEAR),cEnd.get(Calendar.MONTH),cEnd.get(Calendar.DAY_OF_MONTH));
			}
			break;
		case GRAPH_MONTHLY:
			c1.add(Calendar.MONTH,1);
			c2.add(Calendar.MONTH,1);
			break;
		case GRAPH_YEARLY:
			c1.add(Calendar.YEAR,1);
			c2.add(Calendar.YEAR,1);
			break;
		}	
	}
	/**
	 * Builds the balance-mode line chart and table. For each period it queries income and expenses
	 * between its bounds and the balance with only the period's end, and tracks the smallest and
	 * largest values for the Y axis. It then builds three series at x = 1..n and passes the titles
	 * and values to fillListBalnce.
	 */
	private void getBalanceLists() {
		double balanceIncome;
		double balanceExpenses;
		double balance;
		List<Double> listIncome;
		List<Double> listExpenses;
		List<Double> listBalance;
		List<String> listTitles;
		maxValue = 0;
		// Starts high so that the first smaller value replaces it.
		double yMin = 1000000000;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        setDates(c1,c2);
        listIncome = new ArrayList<Double>();
        listExpenses = new ArrayList<Double>();
        listBalance = new ArrayList<Double>();
        listTitles = new ArrayList<String>();
        int count = 0;
		// The do-while always produces at least one period, even when c1 is not before cEnd.
		do {
			count++;
			long d1 = c1.getTimeInMillis();
			long d2 = c2.getTimeInMillis();
			balanceIncome = mDbHelper.getBalanceVisibleMultipleCurrencies(d1,d2,false,stCurrencyDefault);
			balanceExpenses = mDbHelper.getBalanceVisibleMultipleCurrencies(d1,d2,true,stCurrencyDefault);
			balance = mDbHelper.getBalanceBothFiltersMultipleCurrencies(d2,stCurrencyDefault);
			if(balanceIncome> maxValue) {
				maxValue=balanceIncome;
			}
			if(balanceExpenses> maxValue) {
				maxValue=balanceExpenses;
			}
			if(balance> maxValue) {
				maxValue=balance;
			}
			if(balanceIncome< yMin) {
				yMin=balanceIncome;
			}
			if(balanceExpenses< yMin) {
				yMin=balanceExpenses;
			}
			if(balance< yMin) {
				yMin=balance;
			}
			listIncome.add(balanceIncome);
			listExpenses.add(balanceExpenses);
			listBalance.add(balance);
			switch(groupBy){
			case GRAPH_DAILY:
				listTitles.add((String)(DateFormat.format(res.getString(R.string.eee_mmm_d), c1)));
				break;
			case GRAPH_WEEKLY:
				// A weekly title shows its last day inclusive, so c2 is stepped back a day for the
				// label and then restored before incDates uses it.
				c2.add(Calendar.DAY_OF_MONTH, -1);
				listTitles.add("w"+count+": "+(String)(DateFormat.format(res.getString(R.string.mmm_d), c1))
						+" - "+(String)(DateFormat.format(res.getString(R.string.mmm_d), c2)));
				c2.add(Calendar.DAY_OF_MONTH, 1);
				break;
			case GRAPH_MONTHLY:
				listTitles.add((String)(DateFormat.format("MMMM", c1)));
				break;
			case GRAPH_YEARLY:
				listTitles.add((String)(DateFormat.format("yyyy", c1)));
				break;
			}
			incDates(c1,c2);
		} while (c1.before(cEnd));

		dataset = new XYMultipleSeriesDataset(); 
		
		XYSeries series = new XYSeries(res.getString(R.string.income),0); 
		int seriesLength = listIncome.size(); 
		for (int k = 0; k < seriesLength; k++) { 
			series.add(k+1,listIncome.get(k)); 
		} 
		dataset.addSeries(series); 
		
		series = new XYSeries(res.getString(R.string.expenses),0); 
		seriesLength = listExpenses.size(); 
		for (int k = 0; k < seriesLength; k++) { 
			series.add(k+1,listExpenses.get(k)); 
		} 
		dataset.addSeries(series); 
		
		series = new XYSeries(res.getString(R.string.balance), 0); 
		seriesLength = listBalance.size(); 
		for (int k = 0; k < seriesLength; k++) { 
			series.add(k+1,listBalance.get(k)); 
		} 
		dataset.addSeries(series); 
		// Colours and point styles are paired by index with the income, expenses and balance
		// series added above.
		int[] colors = new int[] {0xFF00FF00, 0xFFFF0000,0xFF00FFFF}; 
		
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE }; 
		renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r; 
		renderer.setPointSize(5f); 
		int length = colors.length; 
		for (int i = 0; i < length; i++) { 
			r = new XYSeriesRenderer(); 
			r.setColor(colors[i]); 
			r.setPointStyle(styles[i]); 
			renderer.addSeriesRenderer(r); 
		} 
		
		length = renderer.getSeriesRendererCount(); 
		for (int i = 0; i < length; i++) { 
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true); 
		} 
		// Right limit is n + 1, so the last point, at x = n, fits inside the pan and zoom limits.
		maxXAxis=listBalance.size()+1;
		if(deltaX>maxXAxis){
			deltaX=maxXAxis;
		}
		if (currentXAxis+deltaX>maxXAxis){
			currentXAxis = 0.5;
		}
		float scale = getResources().getDisplayMetrics().density;
		renderer.setAxisTitleTextSize(13*scale);
		renderer.setChartTitleTextSize(18*scale); 
		renderer.setLabelsTextSize(12*scale); 
		renderer.setLegendTextSize(12*scale); 
		// The left margin grows with the longer integer part of max and min, counting a minus
		// sign. Example: max 12345.6 gives "12345" (5 characters) and min -250 gives "-250" (4),
		// so the margin is 5 * 7 * density + 5.
		String stMax= String.valueOf((int)(maxValue));
		String stMin=String.valueOf((int)(yMin));
		int numDigitsMax = stMax.length();
		int numDigitsMin = stMin.length();
		int maxDigits = numDigitsMax;
		if(numDigitsMin>numDigitsMax){
			maxDigits=numDigitsMin;
		}
		int sizeTitle =(int) (maxDigits*7*scale);
		renderer.setMargins(new int[] {10, sizeTitle+5, 10, 10});
		// The line chart opens on the full range; zoom buttons later change the window from this
		// renderer.
		renderer.setXAxisMin(0.5); 
		renderer.setXAxisMax(listBalance.size()+1); 
		renderer.setYAxisMin(yMin); 
		renderer.setYAxisMax(maxValue); 
		renderer.setAxesColor(Color.LTGRAY); 
		renderer.setLabelsColor(Color.LTGRAY); 
		renderer.setShowGrid(true); 
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true); 
		renderer.setXLabelsAlign(Align.RIGHT); 
		renderer.setYLabelsAlign(Align.RIGHT); 
		renderer.setZoomButtonsVisible(false);

		drawChartLine();
		fillListBalnce(listTitles,listIncome,listExpenses,listBalance);
	}
	/**
	 * Swaps the chart in R.id.chart for a new line chart built from the current dataset and
	 * renderer. The old view is removed first, so the layout holds only one chart.
	 */
	private void drawChartLine() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
		if (mChartView == null) {
			mChartView = ChartFactory.getLineChartView(this, dataset, renderer);
			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mChartView.setVisibility(View.VISIBLE);
		} else {
			layout.removeView(mChartView);
			mChartView = ChartFactory.getLineChartView(this, dataset, renderer);
			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mChartView.repaint();
			mChartView.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Fills the category and period list fields for income or expense mode. Uncategorized money
	 * comes first, with id 0, when its total over the range is nonzero. Then comes each visible
	 * category group with a nonzero total. For each one it stores the absolute value of every
	 * period. Last, it stores each period's total, bounds and label, and totPeriod.
	 */
	private void getLists() {
		double tot;
		double totCat;
		int numPeriods=0;

		listCatId 			= new ArrayList<Long>(); 
		listTitlesCat 		= new ArrayList<String>(); 
		listColorsCat 		= new ArrayList<Integer>(); 
		listIconsCat 		= new ArrayList<Integer>(); 
		listTotalsCat 		= new ArrayList<Double>();
		listTotalsDay 		= new ArrayList<Double>();
		listC1				= new ArrayList<Long>();
		listC2				= new ArrayList<Long>();

		listValuesCat 		= new ArrayList<List<Double>>(); 
		listXAxix			= new ArrayList<String>();
		maxValue=0;
	
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		Cursor cursor = mDbHelper.fetchGroupsCategoriesVisible();    
	
		boolean isExpenses = false;
		if(typeGraph==1) {
			isExpenses=true;
		}
		// The range total decides whether the row is included. The per-period values below are
		// absolute.
		tot = mDbHelper.getBalanceNoCatVisible(cStart.getTimeInMillis(), cEnd.getTimeInMillis(), isExpenses,stCurrencyDefault);
		if (tot!=0){
			listCatId.add((long) 0); 
			listTitlesCat.add(res.getString(R.string.uncategorized)); 
			listColorsCat.add(0xFFA0A0A0); 
			listIconsCat.add(0); 
			listTotalsCat.add(tot);

	        setDates(c1,c2);
	        List<Double> listValues = new ArrayList<Double>();
			do {
				totCat = Math.abs(mDbHelper.getBalanceNoCatVisible(c1.getTimeInMillis(), c2.getTimeInMillis(), isExpenses,stCurrencyDefault ));
				listValues.add(totCat);
				if(totCat>maxValue) {
					maxValue=totCat;
				}
				incDates(c1,c2);
			} while (c1.before(cEnd));
			// Every category loop walks the same periods, so each inner list has the same length,
			// and numPeriods holds it. If no category has money, it stays 0 and the period lists
			// stay empty.
			numPeriods = listValues.size();
			listValuesCat.add(listValues);
		}
		if (cursor.moveToFirst()) {
			do {
				long idCat = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				tot = mDbHelper.getTotGroupAccVisible(idCat, cStart.getTimeInMillis(), cEnd.getTimeInMillis(), isExpenses,stCurrencyDefault);
				if (tot!=0){
					listCatId.add(idCat); 
					listTitlesCat.add(cursor.getString(cursor.getColumnIndexOrThrow("Category"))); 
					listColorsCat.add(cursor.getInt(cursor.getColumnIndexOrThrow("ColorCat"))); 
					listIconsCat.add(cursor.getInt(cursor.getColumnIndexOrThrow("IconCat"))); 
					listTotalsCat.add(tot);
			        setDates(c1,c2);
			        List<Double> listValues = new ArrayList<Double>();
					do {
						totCat = Math.abs(mDbHelper.getTotGroupAccVisible(idCat, c1.getTimeInMillis(), c2.getTimeInMillis(), isExpenses,stCurrencyDefault ));
						listValues.add(totCat);
						if(totCat>maxValue) {
							maxValue=totCat;
						}
						incDates(c1,c2);
					} while (c1.before(cEnd));
					numPeriods = listValues.size();
					listValuesCat.add(listValues);
				}
			} while (cursor.moveToNext());	
		}	
		cursor.close();
		// Restarts at the first period to build the per-period totals, labels and bounds.
		setDates(c1,c2);
        maxDay = 0; 
		// Loops numPeriods times, not until cEnd, so the period lists line up index by index with
		// the inner lists of listValuesCat.
		for(int i=0;i<numPeriods;i++){
			tot = Math.abs(mDbHelper.getBalanceVisibleMultipleCurrencies(c1.getTimeInMillis(), c2.getTimeInMillis(), isExpenses,stCurrencyDefault ));
			listC1.add(c1.getTimeInMillis());
			listC2.add(c2.getTimeInMillis());
			listTotalsDay.add(tot);
			switch(groupBy){
			case GRAPH_DAILY:
				listXAxix.add((String)(DateFormat.format(res.getString(R.string.eee_mmm_d), c1)));
				break;
			case GRAPH_WEEKLY:
				c2.add(Calendar.DAY_OF_MONTH, -1);
				listXAxix.add("w"+(i+1)+": "+(String)(DateFormat.format(res.getString(R.string.mmm_d), c1))
						+" - "+(String)(DateFormat.format(res.getString(R.string.mmm_d), c2)));
				c2.add(Calendar.DAY_OF_MONTH, 1);
				break;
			case GRAPH_MONTHLY:
				listXAxix.add((String)(DateFormat.format("MMMM", c1)));
				break;
			case GRAPH_YEARLY:
				listXAxix.add((String)(DateFormat.format("yyyy", c1)));
				break;
			}
			// The largest period total sets the Y axis top in barChart.
			if (tot>maxDay){
				maxDay = tot;
			}
			incDates(c1,c2);
		}
		// Total over the whole range, used for the level 0 percentages and header.
		totPeriod = Math.abs(mDbHelper.getBalanceVisibleMultipleCurrencies(cStart.getTimeInMillis(), cEnd.getTimeInMillis(), isExpenses,stCurrencyDefault ));
	}
	/**
	 * Same swap as drawChartLine, but for a stacked bar chart.
	 */
	private void drawChartBars() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
		if (mChartView == null) {
			mChartView = ChartFactory.getBarChartView(this, dataset, renderer,Type.STACKED);
			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mChartView.setVisibility(View.VISIBLE);
		} else {
			layout.removeView(mChartView);
			mChartView = ChartFactory.getBarChartView(this, dataset, renderer,Type.STACKED);
			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mChartView.repaint();
			mChartView.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Builds the bar renderer and dataset from the fields filled by getLists. Each category gets a
	 * renderer in its own colour, and one more renderer goes to the dimming overlay added last.
	 * The X window comes from currentXAxis and deltaX, clamped to maxXAxis.
	 */
	private void barChart() {
		renderer = new XYMultipleSeriesRenderer();
		SimpleSeriesRenderer r;

		float scale = getResources().getDisplayMetrics().density;
		renderer.setAxisTitleTextSize(13*scale);
		renderer.setChartTitleTextSize(18*scale);
		renderer.setLabelsTextSize(12*scale);
		renderer.setLegendTextSize(12*scale);
		String stMax= String.valueOf((int)(maxValue));
		int numDigitsMax = stMax.length();
		int sizeTitle =(int) (numDigitsMax*7*scale);
		renderer.setMargins(new int[] {10, sizeTitle+5, 10, 10});

		for (int i=0;i<listColorsCat.size();i++) {
			r = new SimpleSeriesRenderer();
			r.setColor(listColorsCat.get(i));
			renderer.addSeriesRenderer(r);
		}
		r = new SimpleSeriesRenderer();
		// At level 1 the overlay is a partly opaque dark colour that marks the selected period; at
		// other levels it is fully transparent.
		if (deepLevel==1){  
			r.setColor(0xC0000000);
		}else{
			r.setColor(0x00000000);
		}
		renderer.addSeriesRenderer(r);
		renderer.setShowLabels(true);
		renderer.setChartTitle("");
		// Room for up to 31 days, 26 weeks or 12 months, plus one. Yearly grouping keeps whatever
		// maxXAxis already holds.
		switch(groupBy){
		case GRAPH_DAILY:
			maxXAxis=32;
			break;
		case GRAPH_WEEKLY:
			maxXAxis=27;
			break;
		case GRAPH_MONTHLY:
			maxXAxis=13;
			break;
		}
		if(deltaX>maxXAxis){
			deltaX=maxXAxis;
		}
		// When the window would pass the right limit, it goes back to the start.
		if (currentXAxis+deltaX>maxXAxis){
			currentXAxis = 0.5;
		}
		renderer.setXAxisMin(currentXAxis); 
		renderer.setXAxisMax(currentXAxis+deltaX); 
		renderer.setYAxisMin(0); 
		// Ten percent headroom above the highest bar, e.g. maxDay 500 gives a top of 550.
		renderer.setYAxisMax(maxDay+maxDay*0.1); 
		renderer.setShowAxes(true);
		renderer.setAxesColor(Color.LTGRAY); 
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setZoomButtonsVisible(false);
		renderer.setShowLegend(false);
		renderer.setBarSpacing(0.5f); 
		// Panning is horizontal only and limited to 0..maxXAxis.
		renderer.setPanEnabled(true,false);
		renderer.setPanLimits(new double[] {0, maxXAxis, 0, 10000});
		renderer.setZoomLimits(new double[] {0, maxXAxis, 0, 10000});
		// Monthly bars get fixed month labels at x = 1..12, and yearly bars get the year strings
		// from listXAxix, in place of numeric labels.
		if(groupBy==GRAPH_MONTHLY){
			renderer.setXLabels(0);
			String[] m = res.getStringArray(R.array.months_letter);
			for (int i=0;i<12;i++) {
				renderer.addXTextLabel(i+1,m[i]);
			}
		}
		if(groupBy==GRAPH_YEARLY){
			renderer.setXLabels(0);
			for (int i=0;i<listXAxix.size();i++) {
				renderer.addXTextLabel(i+1,listXAxix.get(i));
			}
		}
		dataset = new XYMultipleSeriesDataset(); 
		int length = listTitlesCat.size(); 
		// Works on a copy so listTotalsDay keeps the real period totals. Example: a period total
		// of 100 with categories A = 60 and B = 40 gives A the value 100 and B the value 100 - 60
		// = 40.
		List<Double> listTotalsDayTemp = new ArrayList<Double>(listTotalsDay);
		// Bars are stacked, so each series holds the total still remaining after the previous categories
		for (int i = 0; i < length; i++) { 
			CategorySeries series = new CategorySeries(listTitlesCat.get(i)); 
			int seriesLength = listValuesCat.get(i).size(); 
			for (int k = 0; k < seriesLength; k++) { 
				if (i>0){
					listTotalsDayTemp.set(k,listTotalsDayTemp.get(k)-listValuesCat.get(i-1).get(k));
				}
				series.add(listTotalsDayTemp.get(k)); 
			} 
			dataset.addSeries(series.toXYSeries()); 
		} 
		// Overlay that darkens every period except the selected one
		CategorySeries series = new CategorySeries("Dimmer");
		int seriesLength = listTotalsDay.size(); 
		for (int k = 0; k < seriesLength; k++) { 
			// Every period except currentDay gets its full total, so this overlay covers those
			// bars; the selected period gets 0 and stays as drawn.
			if (k!=currentDay){
				series.add(listTotalsDay.get(k)); 
			}else{
				series.add(0); 
			}
		} 
		dataset.addSeries(series.toXYSeries()); 
		
		drawChartBars();
	}
	/**
	 * Lets the user pick the grouping. The chosen index becomes groupBy, and onResume is called
	 * directly to recompute the range and rebuild from level 0.
	 */
	private void listGroupsBy() {
		String[] StatusOptions = {
				res.getString(R.string.totals_per_day),
				res.getString(R.string.totals_per_week),
				res.getString(R.string.totals_per_month),
				res.getString(R.string.totals_per_year)}; 
		new AlertDialog.Builder(this) 
		.setTitle(res.getString(R.string.totals))
		.setItems(StatusOptions,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				groupBy=i;
				onResume();
			}
		}) 
		.show(); 
	}
	/**
	 * Lets the user pick income, expenses or balance. The chosen index becomes typeGraph, and the
	 * screen is rebuilt through onResume.
	 */
	private void listTypeGrahps() {
		String[] StatusOptions = {
				res.getString(R.string.income),
				res.getString(R.string.expenses),
				res.getString(R.string.balance),
		}; 
		new AlertDialog.Builder(this) 
		.setTitle(res.getString(R.string.type))
		.setItems(StatusOptions,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				typeGraph=i;
				onResume();
			}
		}) 
		.show(); 
	}
	/**
	 * Request code 0 has no case in onActivityResult, so the return only sets fromOtherActivity.
	 * The onResume that follows rebuilds the report from the database with the new selection.
	 */
	public void setFilterReportAcc(){
		Intent i = new Intent(this, SelectAccounts.class);
		startActivityForResult(i,0);		
	}
	public void setFilterReportCat(){
		Intent i = new Intent(this, SelectCategories.class);
		startActivityForResult(i,0);		
	}
	private void changeCurrency() {
		Intent i = new Intent(this, ListCurrencies.class);
		startActivityForResult(i,CURRENCIES);
	}
	/**
	 * Opens the app's store page through an ACTION_VIEW intent.
	 */
	private void callUpgrade() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.welsalor.cug_pro"));
		startActivity(intent);   
    }
    /**
     * Shows the upgrade dialog with two buttons. Its UPGRADING result finishes this screen in
     * every case, after opening the store page when button 1 is pressed. The first paragraph
     * differs when the screen was opened from bills.
     */
    private void alertUpgrade() {
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("TITLE", res.getString(R.string.graphs));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("B1", res.getString(R.string.yes_upgrade));
		i.putExtra("B2", res.getString(R.string.no_thanks));
		String st1 = res.getString(R.string.graph_pro_feature_1);
		if(fromBills){
			st1 =res.getString(R.string.bill_balance_pro); 
		}
		i.putExtra("TEXT", st1+"<br /><br />"+
				res.getString(R.string.graph_pro_feature_2)
		);
		startActivityForResult(i,UPGRADING);
	}
    /**
     * Shows a one-button information dialog, started without waiting for a result.
     */
    private void alertPro() {
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("TITLE", res.getString(R.string.graphs));
		i.putExtra("ICON", R.drawable.info);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TEXT", res.getString(R.string.graph_pro_comments_1)+"<br /><br />"+
				res.getString(R.string.graph_pro_comments_2)
		);
		startActivity(i);
	}
	/**
	 * Updates the header to match the current state: the range label and grouping name, the date
	 * arrows, the total and percentage for the current drill-down level, the highlight on the
	 * filter buttons, the income/expense/balance toggle and the currency flag.
	 */
	private void fillViews() {
		switch (groupBy) {
		case 0:
			tvDates.setText((String)(DateFormat.format("MMMM yyyy", cStart)));
			tvTypeGraph.setText(res.getString(R.string.totals_per_day));
			break;
		case 1:
			// Weekly ranges are half-years; months are zero-based, so months 0 to 5 are the first
			// half.
			if (cStart.get(Calendar.MONTH) < 6) {
				tvDates.setText(res.getString(R.string.semester_1) + " " + DateFormat.format("yyyy", cStart));
			}else{
				tvDates.setText(res.getString(R.string.semester_2) + " " + DateFormat.format("yyyy", cStart));
			}
			tvTypeGraph.setText(res.getString(R.string.totals_per_week));
			break;
		case 2:
			tvDates.setText((String)(DateFormat.format("yyyy", cStart)));
			tvTypeGraph.setText(res.getString(R.string.totals_per_month));
			break;
		case 3:
			// cEnd is 1 January of the year after the last one shown, so it is stepped back a day
			// to show the last included year, then restored so later loops still see the exclusive
			// end.
			cEnd.add(Calendar.DAY_OF_MONTH,-1);
			tvDates.setText(
					DateFormat.format("yyyy", cStart) +" - " 
					+ DateFormat.format("yyyy", cEnd));
			cEnd.add(Calendar.DAY_OF_MONTH,1);
			tvTypeGraph.setText(res.getString(R.string.totals_per_year));
			break;
		}
		// The yearly range always runs from the first transaction's year to the current year, and
		// the arrow handlers do nothing for it, so the arrows are hidden.
		if (groupBy==GRAPH_YEARLY){
			bRigth.setVisibility(View.INVISIBLE);
			bLeft.setVisibility(View.INVISIBLE);
		}else{
			bRigth.setVisibility(View.VISIBLE);
			bLeft.setVisibility(View.VISIBLE);
		}
		switch (deepLevel) {
		case 0:
			tvListTitle.setVisibility(View.INVISIBLE);
			tvListValue.setText(nfCurrency.format(totPeriod));
			tvListPercentage.setText(new StringBuilder(String.valueOf(myFormatter.format(100))).append("%").toString());
			break;
		case 1:
			tvListTitle.setVisibility(View.VISIBLE);
			tvListTitle.setText(currentLevelPeriod);
			tvListValue.setText(nfCurrency.format(listTotalsDay.get(currentDay)));
			tvListPercentage.setText(new StringBuilder(String.valueOf(myFormatter.format(100))).append("%").toString());
			break;
		case 2:
			tvListTitle.setVisibility(View.VISIBLE);
			tvListTitle.setText(currentLevelCategory);
			tvListValue.setText(currentTotalCategory);
			
			tvListPercentage.setText(" ");
			break;
		case 3:
			tvListTitle.setVisibility(View.VISIBLE);
			tvListTitle.setText(currentLevelSub);
			tvListValue.setText(currentTotalSub);
			
			tvListPercentage.setText(" ");
			break;
		}
		// A filter button is shown as active when fewer than all categories or accounts are
		// selected.
		if (mDbHelper.numCategoriesSelected() < mDbHelper.NumCategories()) {  
			bFilterCat.setImageResource(R.drawable.filters_cat_on);
			bFilterCat.setBackgroundResource(R.drawable.button_red_dark);
		}else{
			bFilterCat.setImageResource(R.drawable.filters_cat_off_dark);
			bFilterCat.setBackgroundResource(R.drawable.button_blue_light);
		}
		
		if (mDbHelper.numAccountsSelected() < mDbHelper.numTotAccounts()) {
			bFilterAcc.setImageResource(R.drawable.filters_acc_on);
			bFilterAcc.setBackgroundResource(R.drawable.button_red_dark);
		}else{
			bFilterAcc.setImageResource(R.drawable.filters_acc_off_dark);
			bFilterAcc.setBackgroundResource(R.drawable.button_blue_light);
		}
		int pad5 = (int) res.getDimension(R.dimen.padding_05_buttons_normal);
		int pad10 = (int) res.getDimension(R.dimen.padding_10_buttons_big);
		bFilterAcc.setPadding(pad10, pad5, pad10, pad5);
		bFilterCat.setPadding(pad10, pad5, pad10, pad5);
		switch (typeGraph){
		case 0:
			tvExpenses.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.credit_dark, 0, 0);
			tvExpenses.setBackgroundResource(R.drawable.button_green_dark);
			tvExpenses.setText(res.getString(R.string.income));
			layoutTitleBalanceGraph.setVisibility(View.GONE);
			layoutTitleIncomeGraph.setVisibility(View.VISIBLE);
			break;
		case 1:
			tvExpenses.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.debit_dark, 0, 0);
			tvExpenses.setBackgroundResource(R.drawable.button_red_dark);
			tvExpenses.setText(res.getString(R.string.expenses));
			layoutTitleBalanceGraph.setVisibility(View.GONE);
			layoutTitleIncomeGraph.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvExpenses.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.credit_debit_both, 0, 0);
			tvExpenses.setBackgroundResource(R.drawable.button_blue_dark);
			tvExpenses.setText(res.getString(R.string.balance));
			layoutTitleBalanceGraph.setVisibility(View.VISIBLE);
			layoutTitleIncomeGraph.setVisibility(View.GONE);
			break;
		}
		// The currency's position in ListCurrencies.listCodes selects its flag index, which in
		// turn selects the icon from CatSettings.CAT_ICONS.
		int indexFlag = ListCurrencies.listCodes.indexOf(stCurrencyDefault);
		tvCurrency.setText(stCurrencyDefault);
		tvCurrency.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
				CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFlag]].intValue(), 0);
	}
	/**
	 * Sets cStart and cEnd from groupBy and today. Daily covers the current month, weekly the
	 * current half-year (month 6 is July, since months are zero-based), and monthly the current
	 * year. Yearly runs from 1 January of the earliest transaction's year to 1 January of next
	 * year. cEnd is exclusive in every case.
	 */
	private void setDates() {
        cStart = Calendar.getInstance();
        cStart.set(Calendar.MILLISECOND, 0);
        cEnd = Calendar.getInstance();
        cEnd.set(Calendar.MILLISECOND, 0);
        switch(groupBy){
        case GRAPH_DAILY:
            cStart.set(cStart.get(Calendar.YEAR),cStart.get(Calendar.MONTH), 1,0,0,0);
	        cEnd.set(cEnd.get(Calendar.YEAR),cEnd.get(Calendar.MONTH), 1,0,0,0);
            cEnd.add(Calendar.MONTH,1);
            break;
        case GRAPH_WEEKLY:
    		if (cStart.get(Calendar.MONTH) < 6) {
    			cStart.set(cStart.get(Calendar.YEAR),0, 1,0,0,0);
    			cEnd.set(cEnd.get(Calendar.YEAR),6, 1,0,0,0);
    		}else{
    			cStart.set(cStart.get(Calendar.YEAR), 6, 1,0,0,0);
    			cEnd.set(cEnd.get(Calendar.YEAR)+1, 0, 1,0,0,0);
    		}
	        break;
        case GRAPH_MONTHLY:
            cStart.set(cStart.get(Calendar.YEAR),0, 1,0,0,0);
            cEnd.set(cEnd.get(Calendar.YEAR)+1,0, 1,0,0,0);
            break;
        case GRAPH_YEARLY:
            cStart.set(cStart.get(Calendar.YEAR),0, 1,0,0,0);
            cEnd.set(cEnd.get(Calendar.YEAR)+1,0, 1,0,0,0);
            long minDate=mDbHelper.getDateMinTransaction();
            cStart.setTimeInMillis(minDate);
            cStart.set(Calendar.MILLISECOND, 0);
            cStart.set(cStart.get(Calendar.YEAR),0, 1,0,0,0);
	        break;
        }
	}
	/**
	 * Opens the screen that matches the tapped view, then finishes this one. Any other id only
	 * finishes it.
	 */
	private void callTabs(int view) {
		Intent i=null;
		switch (view) {
		case R.id.imageButton1:
			i = new Intent(this, Accounts.class);
			break;
		case R.id.imageButton2:
			i = new Intent(this, Statements.class);
			break;
		case R.id.imageButton3:
			i = new Intent(this, Expenses.class);
			break;
		case R.id.imageButton4:
			i = new Intent(this, Bills.class);
			break;
		case R.id.imageButton5:
			i = new Intent(this, Budget.class);
			break;
		case R.id.imageButton6:
			i = new Intent(this, Projects.class);
			break;
		case R.id.reng_go_to_cat:
			i = new Intent(this, CatSettings.class);
			break;
		case R.id.reng_go_to_database:
			i = new Intent(this, DatabaseInfo.class);
			break;
		}
		if (i!=null){
			startActivity(i);
		}
		finish();
	}
	/**
	 * Back first closes the menu, then climbs one drill-down level. Only at level 0 does it fall
	 * through to the default handling. Returning true marks the key as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean bol = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			if(showMenu){
				showMenu = false;
				displayMenu.setVisibility(View.GONE);
			}else{
				if (deepLevel>0){
					changeLevelDown();
				}else{
					bol = super.onKeyDown(keyCode, event);
				}
			}
		}
		else{
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}
	/**
	 * Moves the range forward by one month, half-year or year to match the grouping, then rebuilds
	 * from level 0. Yearly does not move.
	 */
	private View.OnClickListener nextDates = new View.OnClickListener() {
		public void onClick(View v) {
			switch(groupBy){
			case GRAPH_DAILY:
				cStart.add(Calendar.MONTH,1);
				cEnd.add(Calendar.MONTH,1);
				break;
			case GRAPH_WEEKLY:
				cStart.add(Calendar.MONTH,6);
				cEnd.add(Calendar.MONTH,6);
				break;
			case GRAPH_MONTHLY:
				cStart.add(Calendar.YEAR,1);
				cEnd.add(Calendar.YEAR,1);
				break;
			case GRAPH_YEARLY:
				break;
			}
			afterSetingDates();
		}

	};
	/**
	 * Mirror of nextDates: moves the range back by one unit of the grouping.
	 */
	private View.OnClickListener beforeDates = new View.OnClickListener() {
		public void onClick(View v) {
			switch(groupBy){
			case GRAPH_DAILY:
				cStart.add(Calendar.MONTH,-1);
				cEnd.add(Calendar.MONTH,-1);
				break;
			case GRAPH_WEEKLY:
				cStart.add(Calendar.MONTH,-6);
				cEnd.add(Calendar.MONTH,-6);
				break;
			case GRAPH_MONTHLY:
				cStart.add(Calendar.YEAR,-1);
				cEnd.add(Calendar.YEAR,-1);
				break;
			case GRAPH_YEARLY:
				break;
			}
			afterSetingDates();
		}

	};
	private View.OnClickListener changeGroupBy = new View.OnClickListener() {
		public void onClick(View v) {
			listGroupsBy();
		}

	};
	private View.OnClickListener filterReportAcc = new View.OnClickListener() {
		public void onClick(View v) {
			setFilterReportAcc();
		}

	};
	/**
	 * Narrows the window by one period, down to a width of 2, and keeps its left edge, e.g.
	 * 0.5..9.5 becomes 0.5..8.5. Then it redraws the chart type in use.
	 */
	private View.OnClickListener zoomIn = new View.OnClickListener() {
		public void onClick(View v) {
			if(deltaX>2){
				deltaX=deltaX-1;
			}
			currentXAxis = renderer.getXAxisMin();
			renderer.setXAxisMax(currentXAxis+deltaX);
			if (typeGraph==2){
				drawChartLine();
			}else{
				drawChartBars();
			}
		}

	};
	/**
	 * Widens the window by one period, up to maxXAxis. If the window would pass the right limit,
	 * it is pinned to that limit instead: with maxXAxis 32, width 10 and left edge 25.5, the
	 * window becomes 22..32.
	 */
	private View.OnClickListener zoomOut = new View.OnClickListener() {
		public void onClick(View v) {
			if(deltaX<maxXAxis){
				deltaX=deltaX+1;
			}
			currentXAxis = renderer.getXAxisMin();
			double max=currentXAxis+deltaX;
			if(max<maxXAxis){
				renderer.setXAxisMax(max);
			}else{
				renderer.setXAxisMax(maxXAxis);
				renderer.setXAxisMin(maxXAxis-deltaX);
			}
			if (typeGraph==2){
				drawChartLine();
			}else{
				drawChartBars();
			}
		}

	};
	/**
	 * Hides or shows the list so the chart can use the whole screen. The button image shows which
	 * way the next tap goes.
	 */
	private View.OnClickListener zoomUpGraph = new View.OnClickListener() {
		public void onClick(View v) {
			if(layoutList.getVisibility()==View.VISIBLE){
				layoutList.setVisibility(View.GONE);
				bZoomUpGraph.setBackgroundResource(R.drawable.zoom_up);
			}else{
				layoutList.setVisibility(View.VISIBLE);
				bZoomUpGraph.setBackgroundResource(R.drawable.zoom_down);
			}
		}

	};
	/**
	 * Hides or shows the chart so the list can use the whole screen.
	 */
	private View.OnClickListener zoomUpList = new View.OnClickListener() {
		public void onClick(View v) {
			if(layoutGraph.getVisibility()==View.VISIBLE){
				layoutGraph.setVisibility(View.GONE);
				bZoomUpList.setBackgroundResource(R.drawable.zoom_down);
			}else{
				layoutGraph.setVisibility(View.VISIBLE);
				bZoomUpList.setBackgroundResource(R.drawable.zoom_up);
			}
		}

	};
	private View.OnClickListener changeExpenses = new View.OnClickListener() {
		public void onClick(View v) {
			listTypeGrahps();
		}

	};
	private View.OnClickListener changeCurrency = new View.OnClickListener() {
		public void onClick(View v) {
			changeCurrency();
		}

	};
	private View.OnClickListener filterReportCat = new View.OnClickListener() {
		public void onClick(View v) {
			setFilterReportCat();
		}

	};
	/**
	 * When vibration is enabled in preferences, gives a 60 ms buzz before switching screens.
	 */
	private View.OnClickListener callTabs = new View.OnClickListener() {
		public void onClick(View v) {
			if (vibrationOn){
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(60);
			}
			callTabs(v.getId());
		}
	};
	private View.OnClickListener callMenu = new View.OnClickListener() {
		public void onClick(View v) {	
			showMenu=!showMenu;
			if(showMenu){
				displayMenu.setVisibility(View.VISIBLE);
			}else{
				displayMenu.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Resets the drill-down and the chart window, then rebuilds from the database. getLists must
	 * run before barChart and fillData, because both read the lists, maxDay, listC1 and totPeriod
	 * it fills. Balance mode draws its chart and table in one call.
	 */
	private void afterSetingDates(){
		deepLevel=0;
		currentDay=0;
		currentXAxis = 0.5;
		if (typeGraph==2){
			getBalanceLists();
		}else{
			getLists();
			barChart();
			fillData(listXAxix,listTotalsDay,listColorsCat,listCatId);	
		}
	}
	/**
	 * Looks up the views and attaches the click listeners. It needs setContentView to have run
	 * first.
	 */
	private void setViews() {
		tvDates			= (TextView) findViewById(R.id.stdate);
		tvListTitle		= (TextView) findViewById(R.id.list_title);
		tvListValue		= (TextView) findViewById(R.id.list_value);
		tvListPercentage= (TextView) findViewById(R.id.list_percentage);
		tvCurrency 		= (TextView) findViewById(R.id.currency);
		rengDates 		= findViewById(R.id.reng_dates);
		tvTypeGraph		= (TextView) findViewById(R.id.total);
		bFilterAcc		= (ImageButton) findViewById(R.id.b_filter_acc);
		bFilterCat		= (ImageButton) findViewById(R.id.b_filter_cat);
		tvExpenses		= (TextView) findViewById(R.id.b_expenses);
		bRigth			= (Button) findViewById(R.id.right_arrow);
		bLeft			= (Button) findViewById(R.id.left_arrow);
		bZoomIn			= (Button) findViewById(R.id.zoom_in);
		bZoomOut		= (Button) findViewById(R.id.zoom_out);
		bZoomUpList		= (Button) findViewById(R.id.zoom_up_list);		
		bZoomUpGraph	= (Button) findViewById(R.id.zoom_up_graph);
		layoutGraph		= (LinearLayout) findViewById(R.id.layout_graph);
		layoutList		= (LinearLayout) findViewById(R.id.layout_list);
		layoutTitleIncomeGraph = (LinearLayout)findViewById(R.id.income_expenses_graph);
		layoutTitleBalanceGraph = (LinearLayout)findViewById(R.id.balance_graph);
		
		rengTabs		= (LinearLayout)findViewById(R.id.row_tabs);
		ib1				= (ImageButton) findViewById(R.id.imageButton1);
		ib2				= (ImageButton) findViewById(R.id.imageButton2);
		ib3				= (ImageButton) findViewById(R.id.imageButton3);
		ib4				= (ImageButton) findViewById(R.id.imageButton4);
		ib5				= (ImageButton) findViewById(R.id.imageButton5);
		ib6				= (ImageButton) findViewById(R.id.imageButton6);
		ib7				= (ImageButton) findViewById(R.id.imageButton7);
		ib8				= (ImageButton) findViewById(R.id.imageButton8);
		ib9				= (ImageButton) findViewById(R.id.imageButton9);
		
		ib1.setOnClickListener(callTabs);
		ib2.setOnClickListener(callTabs);
		ib3.setOnClickListener(callTabs);
		ib4.setOnClickListener(callTabs);
		ib5.setOnClickListener(callTabs);
		ib6.setOnClickListener(callTabs);
		ib7.setOnClickListener(callTabs);
		ib8.setOnClickListener(callTabs);
		ib9.setOnClickListener(callTabs);
		rengGo1		= findViewById(R.id.reng_go_to_cat);
		rengGo2		= findViewById(R.id.reng_go_to_database);
		rengGo1.setOnClickListener(callTabs);
		rengGo2.setOnClickListener(callTabs);
		mMenu			= (ImageButton)findViewById(R.id.menu);
		mMenu.setOnClickListener(callMenu);
		displayMenu		= findViewById(R.id.display_menu);

		bRigth.setOnClickListener(nextDates);
		bLeft.setOnClickListener(beforeDates);
		rengDates.setOnClickListener(changeGroupBy);
		bZoomUpGraph.setOnClickListener(zoomUpGraph);
		bZoomUpList.setOnClickListener(zoomUpList);
		tvExpenses.setOnClickListener(changeExpenses);
		tvCurrency.setOnClickListener(changeCurrency);
		bFilterCat.setOnClickListener(filterReportCat);
		bFilterAcc.setOnClickListener(filterReportAcc);
		bZoomIn.setOnClickListener(zoomIn);
		bZoomOut.setOnClickListener(zoomOut);
	}
	/**
	 * Set when returning from a transaction edit; makes the next onResume keep the current
	 * drill-down, then is cleared.
	 */
	private boolean fromEdit = false;
	/**
	 * Asks for the password on return to this screen when it is enabled in preferences, unless
	 * fromOtherActivity is set. The flag is cleared after every check.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if(!fromOtherActivity) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			Boolean passwordActivated = mPrefs.getBoolean("PASSWORD_ACTIVATED",false);
			if(passwordActivated){
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		fromOtherActivity = false;
	}
	/**
	 * Recomputes the range and rebuilds the chart and list at level 0 each time the screen shows,
	 * except right after a transaction edit.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!fromEdit){
			displayMenu.setVisibility(View.GONE);
			setDates();
			afterSetingDates();
		}
		fromEdit = false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database adapter opened in onCreate.
		mDbHelper.closeAll();
	}
	/**
	 * Opens the database before anything reads from it, loads the layout before setViews looks up
	 * views, then picks the currency, reads the preferences, shows the upgrade dialog, and starts
	 * in balance mode for the first onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		res=getResources();
        setContentView(R.layout.all_graphs);
        Bundle extras = getIntent().getExtras();
        screenWidth = extras.getInt("WIDTH", 0);
    	screenHight = extras.getInt("HIGHT", 0);
    	fromBills = extras.getBoolean("FROM_BILLS", false);
    	float scale = getResources().getDisplayMetrics().density;
    	Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// When the display is rotated from its natural orientation, the passed height is taken as
    	// the width. The width is then reduced by 85 density-scaled pixels.
    	int orientation = display.getOrientation();
        if (orientation != Surface.ROTATION_0) {
        	screenWidth = screenHight;
        }
        screenWidth=(int) (screenWidth-85*scale);
    	SharedPreferences settings  = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// Uses the currency saved in preferences, or else the first one from the database.
    	stCurrencyDefault = settings.getString("CURRENCY_DEFAULT_LIST", null);
		if (stCurrencyDefault == null){
			stCurrencyDefault	=	mDbHelper.getFirstCurrency();
		}
		Currency currency = Currency.getInstance(stCurrencyDefault);
		nfCurrency = NumberFormat.getCurrencyInstance();  
		nfCurrency.setCurrency(currency);
		nfCurrency.setMaximumFractionDigits(currency.getDefaultFractionDigits());
    	vibrationOn = settings.getBoolean("VIBRATION_ACTIVATED", true);
        setViews();
    	if(fromBills) {
    		rengTabs.setVisibility(View.GONE);
    	} else {
        	rengTabs.setVisibility(View.VISIBLE);
    	}
		alertUpgrade();
		// Set after the dialog is started and before onResume runs, so the first build is the
		// balance line chart.
		typeGraph = 2;
	}
}
