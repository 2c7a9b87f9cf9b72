/*
 * Shows expense or income totals by category for a date range, either as proportional bars in a
 * list or as a pie chart with a list under it, and lets the user drill down from categories to
 * subcategories to single transactions. The launching intent sets the mode: a DATE1 of 0 means a
 * report across accounts in a chosen currency, otherwise a statement for one account. The period
 * d1..d3, the expenses flag, the account and idGroup (the drill-down level) are fields. Click
 * handlers and the back key change those fields, then call onResume or drawPieChartGroupReport,
 * which queries DataDbAdapter and rebuilds the chart and list. Screens started for a result report
 * back through onActivityResult, and Android then calls onResume, which redraws.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * A list activity whose rows are the entries at the current drill-down level. The chart is built
 * from a wider set of lists that also keeps the other categories, dimmed.
 */
public class TestGraph extends ListActivity{
	/**
	 * Opened in onCreate before any query runs and closed in onDestroy. Every draw reads its
	 * totals through it.
	 */
	private DataDbAdapter mDbHelper;
	/**
	 * Values of the "TYPE" extra, read in onCreate with TYPE_BARS as the default. They pick the
	 * branch taken at the end of drawPieChartGroupReport.
	 */
	public static final int TYPE_BARS = 0;
	public static final int TYPE_PIE = 1;
	/**
	 * Request code used when a transaction row opens the editor. onActivityResult takes no action
	 * on it, and the redraw comes from onResume.
	 */
	private static final int EDIT_TRANSACTION=3;
	
	/**
	 * Account passed in at launch, kept unchanged so the sub-account picker is always opened for
	 * it, even after selectedAccount has been replaced.
	 */
	private long fromAccount;
	/**
	 * Account whose data is drawn in statement mode. It is replaced by the CHANGE_ACCOUNT result.
	 */
	private long selectedAccount;
	private boolean bySubAccount=false;
	private long idGroup=0; //If 0, the list shows all the categories.
							//If > 0, it's the selected category or subcategory
	private List<Long> ids = new ArrayList<Long>();
	/**
	 * Recomputed in onCreate as d1 == 0. It chooses between report queries, which use d2 and d3
	 * plus a currency, and per-account queries, which also take d1.
	 */
	private boolean fromReport=true;
	private int typeGraph;

	/**
	 * One decimal with a guaranteed leading digit, so 12.34 prints "12.3" and 0.4 prints "0.4".
	 * Used for the percentage texts.
	 */
	private DecimalFormat myFormatter = new DecimalFormat("#0.0");
	/**
	 * Currency code used both to filter report queries and to build nfCurrency. In report mode it
	 * is saved to preferences when the user changes it.
	 */
	public static String stCurrencyDefault;  

	/**
	 * d2 to d3 is the period shown, with d3 exclusive, because the date label ends at d3 minus one
	 * day. A nonzero d1 marks statement mode and is passed only to the per-account queries.
	 */
	private long d1;
	private long d2;
	private long d3;
	/**
	 * Chooses how the arrows step when d1 is 0: 0 steps by month and any other value steps by 7
	 * days. A value of 3 hides both arrows in onResume.
	 */
	private int xTypePeriod=0;
	private boolean isExpenses=true;
	
	private NumberFormat nfCurrency;

    /**
     * Created on the first pie draw and replaced by a new chart view on every later draw.
     */
    private GraphicalView mChartView;

    private TextView stAccount;
    private TextView tvCurrency;   
	private ImageButton mFilterAcc;
	private ImageButton mFilterCat;
	
	/**
	 * Toggle between expenses and income. Its label, color and icon are refreshed in onResume from
	 * isExpenses.
	 */
	private TextView tvCredit;
	private TextView stDate;
	private TextView listTitle;
	private TextView listValue;
	private TextView listPercentage;
	private ImageButton mButtonBefore;
	private ImageButton mButtonNext;
	
    private Resources res;
	
	/**
	 * Width in pixels available for a full bar, reduced in onCreate by a fixed margin. In
	 * landscape it is taken from the height extra.
	 */
	private int screenWidth;
	private int screenHight;

	/**
	 * Request code for the currency picker, handled in onActivityResult.
	 */
	private static final int CURRENCIES=29;
	public static final int CHANGE_ACCOUNT=2;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored. Request code 0, used by both filter screens, matches no
		// case, so only the redraw in onResume follows.
		if (resultCode != RESULT_CANCELED) {
    		switch(requestCode) {
        	case (CHANGE_ACCOUNT) :   
        		Bundle extras = intent.getExtras(); 
    			// Switching account or sub-account returns the view to the top category level.
    			this.selectedAccount =  extras.getLong("ID_ACCOUNT"); 	
    			this.bySubAccount = extras.getBoolean("BY_SUB"); 
    			this.idGroup=(long) 0;
        		break;
        	case (CURRENCIES) :
	    		// The chosen code is stored under the same preference key that onCreate reads in
	    		// report mode, so it is kept for the next launch.
	    		TestGraph.stCurrencyDefault = intent.getExtras().getString("CURRENCY");
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putString("CURRENCY_DEFAULT_LIST", TestGraph.stCurrencyDefault);
	    		editor.commit();
	    		
	    		Currency currency = Currency.getInstance(TestGraph.stCurrencyDefault);  
    			// The formatter uses the currency's own fraction digits, for example none for JPY.
    			// drawPieChartGroupReport rebuilds it the same way on every draw.
    			nfCurrency = NumberFormat.getCurrencyInstance();
    			nfCurrency.setCurrency(currency);
    			nfCurrency.setMaximumFractionDigits(currency.getDefaultFractionDigits());

          		this.idGroup=(long) 0;
	    		break;
	    	case(EDIT_TRANSACTION) :
	    		break;
    		}
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The toggle is styled here rather than in its click handler because that handler calls
		// onResume to refresh.
		if(isExpenses){
			tvCredit.setText(res.getString(R.string.debit_expense));
			tvCredit.setTextColor(0xffa00000);
			tvCredit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.debit, 0);
			tvCredit.setBackgroundResource(R.drawable.button_red_light);
		}
		else{
			tvCredit.setText(res.getString(R.string.credit_income));
			tvCredit.setTextColor(0xff005000);
			tvCredit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.credit, 0);
			tvCredit.setBackgroundResource(R.drawable.button_green_light);
		}
		// Period type 3 has no stepping, so both arrows are removed from the layout.
		if (xTypePeriod == 3){
			mButtonBefore.setVisibility(View.GONE);
			mButtonNext.setVisibility(View.GONE);
		}
		else{
			long dateMinTransaction;
			long dateMaxTransaction;
			// Statement mode bounds the arrows by the shown account's transactions, report mode by
			// all transactions.
			if(!fromReport){
				dateMinTransaction = mDbHelper.getDateMinTransaction(selectedAccount);
				dateMaxTransaction = mDbHelper.getDateMaxTransaction(selectedAccount);
			}
			else{
				dateMinTransaction = mDbHelper.getDateMinTransaction();
				dateMaxTransaction = mDbHelper.getDateMaxTransaction();
			}
			// "Before" appears only when some transaction is older than the period start d2. A
			// returned value of 0 or less is treated as no transactions.
			if ((dateMinTransaction>0) && (dateMinTransaction < d2)) {
				mButtonBefore.setVisibility(View.VISIBLE);
			}
			else{
				mButtonBefore.setVisibility(View.INVISIBLE);
			}
			// "Next" is hidden only when both the newest transaction and the current time fall at
			// or before d3. A period ending in the past therefore keeps it visible even if no
			// later transaction exists.
			if ((dateMaxTransaction<=d3) && (Calendar.getInstance().getTimeInMillis()<=d3)) {
				mButtonNext.setVisibility(View.INVISIBLE);
			}
			else{
				mButtonNext.setVisibility(View.VISIBLE);
			}
		}
		// The currency code's position in ListCurrencies.listCodes indexes the parallel flag
		// array. That array's value then indexes CatSettings.CAT_ICONS.
		int indexFlag = ListCurrencies.listCodes.indexOf(TestGraph.stCurrencyDefault);
		tvCurrency.setText(stCurrencyDefault);
		tvCurrency.setCompoundDrawablesWithIntrinsicBounds(0, 0, CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFlag]], 0);
		
		drawPieChartGroupReport(d1, d2, d3, idGroup, selectedAccount, bySubAccount);
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// At the top level the tapped row is a category, so it becomes the new group.
		if(idGroup==0){
			//Analyse subcategories
			idGroup=ids.get(position);		
		} else {
			//Analyse subcatgories if there are -> by date, or edit transaction if exists
			if(mDbHelper.fetchCatType(idGroup)==0){
				idGroup=ids.get(position);
			}
			else{
				Intent i = new Intent(this, AddTransaction.class);
				i.putExtra("ROWID", ids.get(position));
				// Transactions whose type value is above 0 are opened in transfer mode.
				if (mDbHelper.getTypeTransaction(ids.get(position)) > 0) i.putExtra("TYPE", Expenses.TRANSFER);
				startActivityForResult(i, EDIT_TRANSACTION);
			}
		}
		// Redraws with the new idGroup. After opening the editor the group is unchanged, so the
		// same level is drawn again.
		drawPieChartGroupReport(d1, d2, d3, idGroup, selectedAccount, bySubAccount);
	}
    
	private View.OnClickListener filterReportAcc = new View.OnClickListener() {  
        public void onClick(View v) {
        	// Resets to the top level before leaving, so the redraw on return starts from all
        	// categories under the new filter.
        	idGroup=0;
        	setFilterReportAcc();
        }  
    };  
	public void setFilterReportAcc(){
		Intent i = new Intent(this, SelectAccounts.class);
		// Request code 0 is not handled in onActivityResult. The filter button states are
		// recomputed from the database counts on the next draw.
		startActivityForResult(i, 0);
	}

    private View.OnClickListener filterReportCat = new View.OnClickListener() {  
        public void onClick(View v) {
        	idGroup=0;
        	setFilterReportCat();
        }  
    };	
	public void setFilterReportCat(){
		Intent i = new Intent(this, SelectCategories.class);
		startActivityForResult(i, 0);
	}
	
	private void changeCurrency(){
		Intent i = new Intent(this, ListCurrencies.class);
		startActivityForResult(i, CURRENCIES);
	}
	
    private View.OnClickListener changeDates = new View.OnClickListener() {  
        public void onClick(View v) {

			Calendar c = Calendar.getInstance();
			// sign starts at 1, so any view other than b_before moves the period forward.
			c.setTimeInMillis(d2); 		
			int sign=1;
			switch(v.getId()){
			case R.id.b_before :
				sign=-1;
				break;
			case R.id.b_next :
				sign=1;
				break;
			}
			// In statement mode d1, d2 and d3 are three consecutive month starts that all shift
			// together. For example, going back from d1 = March gives d1 = February, d2 = March
			// and d3 = April.
			if (d1>0){
				//Change the current month
				c.setTimeInMillis(d1);
				c.add(Calendar.MONTH, sign);
				d1 = c.getTimeInMillis(); 
				c.add(Calendar.MONTH, 1);
				d2 = c.getTimeInMillis(); 
				c.add(Calendar.MONTH, 1);
				d3 = c.getTimeInMillis(); 
			}
			else if(xTypePeriod==0){
				//Change the current month
				c.setTimeInMillis(d2);
				c.add(Calendar.MONTH, sign);
				d2 = c.getTimeInMillis(); 
				c.add(Calendar.MONTH, 1);
				d3 = c.getTimeInMillis(); 
			}
			else{
				//Change the current week 
				c.setTimeInMillis(d2);
				c.add(Calendar.DAY_OF_MONTH, 7*sign);
				d2 = c.getTimeInMillis(); 
				c.add(Calendar.DAY_OF_MONTH, 7);
				d3 = c.getTimeInMillis(); 			
			}
			// A new period may not contain the selected category, so the view returns to the top
			// level. onResume is called directly to refresh the arrows and redraw.
			idGroup=0;
			onResume();
        }  
    };  
    
    private View.OnClickListener expensesIncome = new View.OnClickListener() {  
        public void onClick(View v) {

        	// Switching between expenses and income changes which categories exist, so the
        	// drill-down is reset too.
        	isExpenses=!isExpenses;
			idGroup=0;
			onResume();
        }  
    };  
    
    private View.OnClickListener changeCurrency = new View.OnClickListener() {  
        public void onClick(View v) {
			changeCurrency();
        }  
    };
    
    private View.OnClickListener filterStatement = new View.OnClickListener() {  
        public void onClick(View v) {
        	setFilterStatement();
        }  
    };  
    public void setFilterStatement(){
		Intent i = new Intent(this, SelectSubAccounts.class);
		// The picker always gets the launch account, not the currently selected sub-account.
		i.putExtra("ID_ACCOUNT", fromAccount); 
		startActivityForResult(i, CHANGE_ACCOUNT);
	}

	/**
	 * Index into TypeCards.ICONS_ACCOUNTS, used for the account label's icon.
	 */
	public Drawable getRes(int id){ 
 		Drawable x = res.getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
 		return x;
	}

	/**
	 * Index into CatSettings.CAT_ICONS, used for bar icons.
	 */
	public Drawable getIcon(int id){ 
 		Drawable x = getResources().getDrawable(CatSettings.CAT_ICONS[id]);
 		return x;
	}
	
    /**
     * Largest amount of the current bar list. The row binder reads it to scale every bar against
     * the largest one.
     */
    double maxValue=0;
	/**
	 * Builds one row per category with amount and percentage text. Each row stores its own index
	 * so the binder can look up that row's color and amount in the parallel lists.
	 */
	private void drawBars(List<String> listTitlesCategories, List<Double> listMountCategories,
			List<Integer> listColorsCategories, List<Integer> listIconsCategories, double totExpenses) {
		//Get the max n values to display the bar proportional
		maxValue=0;
		for(int i=0;i<listTitlesCategories.size();i++){
			if (listMountCategories.get(i)>maxValue) {
				maxValue=listMountCategories.get(i);
			}
		}
		List<HashMap<String, String>> mapCat = new ArrayList<HashMap<String, String>>();
		for(int i=0;i<listTitlesCategories.size();i++){
			HashMap<String, String> map = new HashMap<String, String>();
			// The amount is folded into the title because "Value" carries the row index, not
			// money.
			map.put("Title", listTitlesCategories.get(i)+" - "+nfCurrency.format(listMountCategories.get(i)));
			map.put("Value", ""+i);
			map.put("Index", ""+i);
			map.put("Icon", ""+String.valueOf(listIconsCategories.get(i)));
			// Share of the whole period total, for example 50 of 200 gives "25.0%".
			map.put("Percentage", myFormatter.format(listMountCategories.get(i)/totExpenses*100)+"%");
			mapCat.add(map);
		}
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_graph);
		// Bars mode has no pie, so the chart area is hidden and the list shows the data.
		l.setVisibility(View.GONE);
	
		String[] from = new String[] { "Title","Value","Percentage","Icon" };
		SimpleAdapter adapter = new SimpleAdapter(this, mapCat, R.layout.row_bars, from,new int[] { R.id.text_bar,R.id.bar,R.id.percentage,R.id.icon });
		setListAdapter(adapter);
	
		@SuppressWarnings("rawtypes")
		class viewBinder implements SimpleAdapter.ViewBinder {
			/**
			 * Returning false for title and percentage lets SimpleAdapter set their text normally.
			 * Only the bar and the icon are drawn by hand.
			 */
			public boolean setViewValue(View view, Object data, String textRepresentation) {

				TextView tv = (TextView) view;
				boolean z;
				switch(view.getId()){
					case R.id.bar:
						int i = Integer.valueOf(textRepresentation);
						tv.setBackgroundColor(listColorsCategories.get(i));
		           		// Bar width is proportional to the largest amount. With maxValue 200, an
		           		// amount of 50 and screenWidth 400, the bar is 100 pixels wide.
		           		tv.setWidth((int) (listMountCategories.get(i) / maxValue * screenWidth));
						z = true;
						break;
					case R.id.icon:
						int xIcon = Integer.valueOf(textRepresentation);
						tv.setBackgroundDrawable(getIcon(xIcon));
						z = true;
						break;
					default:
						z = false;
						break;
				}
				return z;
			}
		}        	
		adapter.setViewBinder(new viewBinder());
		registerForContextMenu(getListView());
	}
	
    /**
     * List rows shown under the pie. The "Index" key is bound to the color swatch view, and the
     * binder turns it back into an index into listColorsCategories.
     */
    protected void fillData(List<String> listTitlesCategories, List<Double> listMountCategories,
    		List<Integer> listColorsCategories, double totExpenses) {
		List<HashMap<String, String>> mapCat = new ArrayList<HashMap<String, String>>();
		for(int i=0;i<listTitlesCategories.size();i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Title", listTitlesCategories.get(i));
			map.put("Value", nfCurrency.format(listMountCategories.get(i)));
			map.put("Index", ""+i);

			map.put("Percentage", myFormatter.format(listMountCategories.get(i)/totExpenses*100)+"%");
			mapCat.add(map);
		}

		String[] from = new String[] { "Title","Value","Index","Percentage" };
		SimpleAdapter adapter = new SimpleAdapter(this, mapCat, R.layout.row_test_graph, from,
				                                   new int[] { R.id.title,R.id.value,R.id.color,R.id.percentage });
		setListAdapter(adapter);
		@SuppressWarnings("rawtypes")
		class viewBinder implements SimpleAdapter.ViewBinder {
			 
			public boolean setViewValue(View view, Object data, String textRepresentation) {

				boolean z;
				switch(view.getId()){
					case R.id.color:
						view.setBackgroundColor(listColorsCategories.get(Integer.valueOf(textRepresentation)));
						z = true;
						break;
					default:
						z = false;
						break;
				}
				return z;
			}
        }        	

		adapter.setViewBinder(new viewBinder());
		registerForContextMenu(getListView());
    }
    

    /**
     * Draws the pie from the graph lists. Slice order, colors and labels follow the list
     * positions, so the three lists must have equal length and matching order.
     */
    private void pieChart(List<String> listTitlesCategories, List<Double> listMountCategories,
    					  List<Integer> listColorsCategories) {
    	
	    float scale = res.getDisplayMetrics().density;

        // Renderer to customize the PieChart
        DefaultRenderer mRenderer = new DefaultRenderer();
        // Text sizes are given in density-independent units and multiplied by the screen density
        // to get pixels.
        mRenderer.setLabelsTextSize(11* scale);
        mRenderer.setLegendTextSize(11* scale);
        mRenderer.setMargins(new int[] {0,0,0,0});
        // Each slice gets its own renderer, added in the same order as the series values, so
        // renderer i colors slice i.
        for(int i=0; i< listTitlesCategories.size();i++) {
	    	SimpleSeriesRenderer r = new SimpleSeriesRenderer();
	    	r.setColor(listColorsCategories.get(i));
	    	r.setDisplayChartValues(false);	    	
	    	mRenderer.addSeriesRenderer(r);
        }
        mRenderer.setLabelsColor(Color.BLUE);

        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setZoomEnabled(true);
        mRenderer.setChartTitleTextSize(26* scale);
    	CategorySeries series = new CategorySeries("Categories");
        for(int i=0;i<listMountCategories.size();i++){
            //Analyse the alpha of the color for the transparents
        	 int b = listColorsCategories.get(i);
        	 String st="";
        	 // Slices dimmed by the drill-down have a low alpha, for example 0x20 = 32 or 0x12 =
        	 // 18, so they get an empty label. Only slices with alpha above 50 are labelled.
        	 if(Color.alpha(b)>50){
        		 st = listTitlesCategories.get(i);
        	 }
        	 series.add(st,listMountCategories.get(i));
        }
        
        mRenderer.setShowLegend(false);
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
        // A fresh chart view is built on each call. Any previous one is removed from the layout
        // first, so only one chart is shown.
        if (this.mChartView == null) {
            this.mChartView = ChartFactory.getPieChartView(this, series, mRenderer);
            layout.addView(this.mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mChartView.setVisibility(View.VISIBLE);
        } else {
            layout.removeView(this.mChartView);
            this.mChartView = ChartFactory.getPieChartView(this, series, mRenderer);
            layout.addView(this.mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mChartView.repaint();
            mChartView.setVisibility(View.VISIBLE);
        }
    }  
    
    /**
     * Builds two sets of parallel lists. The "Graph" lists cover every category, with the selected
     * category replaced in place by its subcategories, and feed the pie. The "Categories" lists
     * and ids hold the rows of the current level and feed the list or bars. idRowCat 0 means the
     * top level, a category id lists its subcategories, and a subcategory id lists its
     * transactions.
     */
    public void drawPieChartGroupReport(long d1,long d2, long d3, long idRowCat, long idAccount, boolean bySub){
		int typeList=0;	//0 - Categories, 1-subCategory, 2- expenses
		long id;
		long idGroupCat=0;
		long idType=0;
		// The code treats a nonzero fetchCatType result as the parent category. A subcategory
		// therefore keeps its parent in idGroupCat and itself in idType.
		if(idRowCat>0){
			id = mDbHelper.fetchCatType(idRowCat);
			if (id==0){
				idGroupCat=idRowCat;
				typeList=1;
			}	
			else{
				idGroupCat=id;
				idType=idRowCat;
				typeList=2;
			}
		}
		List<String> listTitlesCategories = new ArrayList<String>();
		List<Double> listMountCategories = new ArrayList<Double>();
		List<Integer> listColorsCategories = new ArrayList<Integer>();
		List<Integer> listIconsCategories = new ArrayList<Integer>();
		
		double totExpenses;
		double totExpensesNoCat;
		
		Currency currency; 
		DataDbAdapter.ListTotGroups listGroups;

    	String stTitle;
    	String stSubTitle;

		// Because d3 is exclusive, the label ends on the day before it. For a period from March 1
		// to April 1, the label covers March 1 to March 31.
		stDate.setText(DateFormat.format(res.getString(R.string.mmm_d), d2) + " - "+ DateFormat.format(res.getString(R.string.mmm_d), d3- DateUtils.DAY_IN_MILLIS));		
	
		// Loads CAT_Category and CAT_Subcat, which title the list below at levels 1 and 2.
		mDbHelper.fetchFieldsCategory((int) idRowCat);
		switch(typeList){
		case 0: //Category & subcategory
			listValue.setVisibility(View.VISIBLE);
			listPercentage.setVisibility(View.INVISIBLE);
			listTitle.setText("CATEGORIES");
			break;
		case 1: //Category
			listValue.setVisibility(View.VISIBLE);
			listPercentage.setVisibility(View.VISIBLE);
			listTitle.setText(mDbHelper.CAT_Category);
			break;
		case 2: //Subcategory
			listValue.setVisibility(View.VISIBLE);
			listPercentage.setVisibility(View.VISIBLE);
			listTitle.setText(mDbHelper.CAT_Subcat);
			break;
		}
		// The filter icon turns red when some categories are deselected.
		if(mDbHelper.numCategoriesSelected()<mDbHelper.NumCategories()){
			mFilterCat.setImageResource(R.drawable.filters_cat_on);
			mFilterCat.setBackgroundResource(R.drawable.button_red_dark);
		}
		else{
			mFilterCat.setImageResource(R.drawable.filters_cat_off);
			mFilterCat.setBackgroundResource(R.drawable.button_blue_dark);
		}
		
		if(fromReport){
			if(mDbHelper.numAccountsSelected()<mDbHelper.numTotAccounts()){
				mFilterAcc.setImageResource(R.drawable.filters_acc_on);
				mFilterAcc.setBackgroundResource(R.drawable.button_red_dark);
			}
			else{
				mFilterAcc.setImageResource(R.drawable.filters_acc_off);
				mFilterAcc.setBackgroundResource(R.drawable.button_blue_dark);
			}

			listGroups = mDbHelper.getListTotGroups(d2, d3, isExpenses, stCurrencyDefault);
			// Totals are taken as absolute values so that expenses and income both give positive
			// amounts for percentages.
			totExpenses = Math.abs(mDbHelper.getBalanceVisibleMultipleCurrencies(d2, d3, isExpenses, stCurrencyDefault));
			totExpensesNoCat = Math.abs(mDbHelper.getBalanceNoCatVisible(d2, d3, isExpenses, stCurrencyDefault));
		}
		else{
			// In statement mode the account filter shows red when a single sub-account is chosen.
			if (bySub) {
				mFilterAcc.setImageResource(R.drawable.filters_acc_on);
				mFilterAcc.setBackgroundResource(R.drawable.button_red_dark);
			}
			else{
				mFilterAcc.setImageResource(R.drawable.filters_acc_off);
				mFilterAcc.setBackgroundResource(R.drawable.button_blue_dark);
			}
		//Account's info
	        mDbHelper.fetchInfoAccount(idAccount);
	    	stTitle =mDbHelper.ACC_Title;
	    	stSubTitle = mDbHelper.ACC_SubTitle;
			// A sub-account without a subtitle is labelled with "--".
			if (bySub){
		    	if (stSubTitle!= null) {
		    		stTitle += ": "+stSubTitle;
		    	}
		    	else{
		    		stTitle += ": --";
		    	}
			}
			int xIconAcc = mDbHelper.ACC_IconAcc;
			stAccount.setText(stTitle);
			stAccount.setCompoundDrawablesWithIntrinsicBounds(getRes(xIconAcc), null, null, null);

			listGroups = mDbHelper.getListTotGroupsVisible(idAccount, d1, d2, d3, bySub, isExpenses);
			totExpenses = Math.abs(mDbHelper.getTotalVisible(idAccount, d1, d2, d3, bySub, isExpenses));
			totExpensesNoCat = Math.abs(mDbHelper.getTotalNoCatVisible(idAccount, d1, d2, d3, bySub, isExpenses));
		}
		
		currency = Currency.getInstance(stCurrencyDefault);  
		nfCurrency = NumberFormat.getCurrencyInstance();
		nfCurrency.setCurrency(currency);
		nfCurrency.setMaximumFractionDigits(currency.getDefaultFractionDigits());
		
		// Copies are made so that the removals, insertions and color changes below do not alter
		// listGroups, which is read again for the category total.
		ArrayList<String> listTitlesGraph = new ArrayList<String>(listGroups.getTitles());
		ArrayList<Double> listValuesGraph = new ArrayList<Double>(listGroups.getValues());
		ArrayList<Integer> listIconsGraph = new ArrayList<Integer>(listGroups.getIcons());
		ArrayList<Integer> listColorsGraph = new ArrayList<Integer>(listGroups.getColors());
		
		if(typeList == 0){ 		//Category & subcategory -> Show list with categories processed
			listTitlesCategories = new ArrayList<String>(listTitlesGraph);
			listMountCategories = new ArrayList<Double>(listValuesGraph);
			listColorsCategories = new ArrayList<Integer>(listColorsGraph);
			listIconsCategories = new ArrayList<Integer>(listIconsGraph);
			ids = new ArrayList<Long>(listGroups.getIds());
			listValue.setText(nfCurrency.format(totExpenses));
		}
		if(typeList > 0){ 		
			int idGroupList=0;
			//Look for the color for the category
			for(int i=0;i<listGroups.getIds().size();i++){
				if( ((Long) listGroups.getIds().get(i)).longValue()==idGroupCat){
					idGroupList=i;
				}
				else{
					listColorsGraph.set(i, listColorsGraph.get(i) & 0x20ffffff);
				}
			}
			DataDbAdapter.ListTotGroups listCats;
			
			//if Category > 0, get the subcategories
			if (fromReport){
				listCats = mDbHelper.getListTotCat(idGroupCat, d2, d3, isExpenses, stCurrencyDefault);
			}
			else{
				listCats = mDbHelper.getListTotCat(idAccount, idGroupCat, d1, d2, d3, bySub, isExpenses);
			}
			//Change the category for it's subcategories
			listTitlesGraph.remove(idGroupList); 
			listTitlesGraph.addAll(idGroupList, listCats.getSubs());
			
			listValuesGraph.remove(idGroupList); 			
			listValuesGraph.addAll(idGroupList, listCats.getValues());
			
			listIconsGraph.remove(idGroupList);
			listIconsGraph.addAll(idGroupList, listCats.getIcons());
	
			listColorsGraph.remove(idGroupList);
			
			//if subcategories have the same color, we change the actual color for the subcategory		
			ArrayList<Integer> tmpColorsCat =  new ArrayList<Integer>(listCats.getColors());
			// Each color is compared with the already changed previous color. XOR with 0x003f3f3f
			// flips the low six bits of each channel and keeps alpha, so 0xff3366cc becomes
			// 0xff0c59f3. Three equal colors come out as c, c^m, c.
			for(int i=1;i<tmpColorsCat.size();i++){
				if(tmpColorsCat.get(i).intValue() == tmpColorsCat.get(i-1).intValue()){
					tmpColorsCat.set(i,tmpColorsCat.get(i) ^ 0x003f3f3f ); //give another tonality to the subcategory
				}
			}
			int currentCatColor=0;
			//if Subcategory, mark the actual subcategory
			if(typeList == 2){
				for(int i=0;i<tmpColorsCat.size();i++){
					if( ((Long) listCats.getIds().get(i)).longValue()!=idType){
						tmpColorsCat.set(i, tmpColorsCat.get(i) & 0x12ffffff);
					}
					else{
						currentCatColor=tmpColorsCat.get(i);
					}
				}	
			}		
			//Add the list of colors for the subcategories
			listColorsGraph.addAll(idGroupList, tmpColorsCat);
			
			//if Subcategory
			if(typeList == 1){
				listTitlesCategories = new ArrayList<String>(listCats.getSubs());
				listMountCategories = new ArrayList<Double>(listCats.getValues());
				listIconsCategories = new ArrayList<Integer>(listCats.getIcons());
				listColorsCategories = new ArrayList<Integer>(tmpColorsCat);
				ids = new ArrayList<Long>(listCats.getIds());

				// The header shows the category's total from the unmodified group list and its
				// share of the period total.
				double tot=(Double)listGroups.getValues().get(idGroupList);
				listValue.setText(nfCurrency.format(tot));
				listPercentage.setText(myFormatter.format(tot/totExpenses*100)+"%");
			}	
			if(typeList == 2){ //if Expenses
				DataDbAdapter.ListExpCat listExp;
				if(fromReport){
					listExp = mDbHelper.getListExpCat(idType, d2, d3, isExpenses, stCurrencyDefault);
				}
				else{
					listExp = mDbHelper.getListExpCat(idAccount, idType, d1, d2, d3, bySub, isExpenses);
				}
				listTitlesCategories = new ArrayList<String>();
				listIconsCategories = new ArrayList<Integer>();
				listMountCategories = new ArrayList<Double>(listExp.getAmmounts());
				listColorsCategories = new ArrayList<Integer>();
				ids = new ArrayList<Long>(listExp.getIds());
				int xIcon = mDbHelper.fetchIconCategory(idType);
				// Each transaction row is titled by its date and drawn with the subcategory's icon
				// and highlighted color.
				for(int i=0;i<listExp.getDates().size();i++){
					listTitlesCategories.add(i,(String) DateFormat.format(res.getString(R.string.mmm_d), ((Long) listExp.getDates().get(i)).longValue()));
					listIconsCategories.add(i,xIcon);
					listColorsCategories.add(i, currentCatColor);
				}
				//Search the index for the groupID
				int x=0;
				// Leaves x at the position of idType in listCats, or at its size if absent. That total feeds the header.
				for(;x < listCats.getIds().size() && idType!=((Long) listCats.getIds().get(x)).longValue();x++);
				// A subcategory missing from listCats shows a total of 0 instead of reading past
				// the list.
				double tot= x < listCats.getIds().size() ? (Double)listCats.getValues().get(x) : 0;
				listValue.setText(nfCurrency.format(tot));
				listPercentage.setText(myFormatter.format(tot/totExpenses*100)+"%");
			}
		}
		//Add uncategorized if exists
		if(totExpensesNoCat>0){
			listTitlesGraph.add(0, res.getString(R.string.uncategorized).toUpperCase());
			listValuesGraph.add(0, totExpensesNoCat);
			listIconsGraph.add(0, 0);
			if(idGroupCat==0){
				listColorsGraph.add(0, 0xff888888);
			}
			else{
				listColorsGraph.add(0, 0x12888888);
			}
			
			if(idGroupCat==0){
				listTitlesCategories.add(0, res.getString(R.string.uncategorized).toUpperCase());
				listMountCategories.add(0,totExpensesNoCat);
				listColorsCategories.add(0, 0xff888888);
				listIconsCategories.add(0, 0);
				ids.add(0,(long) 0);
			}
		}		
    	// Bars use only the current level's lists. Pie mode draws the wider graph lists and then
    	// lists the current level's rows under the chart.
    	switch(typeGraph){
    	case TYPE_BARS : 
    		drawBars(listTitlesCategories,listMountCategories,listColorsCategories,listIconsCategories,totExpenses);
    		break;
    	case TYPE_PIE : 
    		pieChart(listTitlesGraph, listValuesGraph, listColorsGraph); 
    		fillData(listTitlesCategories, listMountCategories, listColorsCategories, totExpenses);
    		break;
    	}
    }    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				//If back and the graph is of category, pass to all categories
				if(idGroup>0){
					long idType = mDbHelper.fetchCatType(idGroup);
					if(idType==0){
						idGroup=0;
					}
					else{
						idGroup=idType;
					}
					drawPieChartGroupReport(d1, d2, d3, idGroup, selectedAccount, bySubAccount);
					z = true;
				}
				else{
					z = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				z = super.onKeyDown(keyCode, event);
				break;
		}
		return z;
	}

	/**
	 * Must run after fromReport is set, because the account button's handler and which of the
	 * account and currency labels is visible depend on the mode.
	 */
	private void setViews() {
		tvCredit = (TextView) findViewById(R.id.b_credit);
		stDate = (TextView) findViewById(R.id.stdate);
		stAccount = (TextView) findViewById(R.id.account);
		mFilterAcc = (ImageButton) findViewById(R.id.b_filter_acc);
		mFilterCat = (ImageButton) findViewById(R.id.b_filter_cat);
		listTitle = (TextView) findViewById(R.id.list_title);
		listValue = (TextView) findViewById(R.id.list_value);
		listPercentage = (TextView) findViewById(R.id.list_percentage);
		mButtonBefore = (ImageButton) findViewById(R.id.b_before); 
		mButtonNext = (ImageButton) findViewById(R.id.b_after); 
		tvCurrency = (TextView) findViewById(R.id.currency);
	        
		tvCredit.setOnClickListener(expensesIncome);
		mButtonBefore.setOnClickListener(changeDates);
		mButtonNext.setOnClickListener(changeDates);
		tvCurrency.setOnClickListener(changeCurrency);
		mFilterCat.setOnClickListener(filterReportCat);
		if(fromReport){
			mFilterAcc.setOnClickListener(filterReportAcc);
			stAccount.setVisibility(View.GONE);
			tvCurrency.setVisibility(View.VISIBLE);
		}
		else{
			mFilterAcc.setOnClickListener(filterStatement);
			stAccount.setVisibility(View.VISIBLE);
			tvCurrency.setVisibility(View.GONE);
		}

	}

 	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened before the layout, because onCreate itself queries it for the
        // currency.
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
		setContentView(R.layout.test_graph);

        res = getResources();
        Bundle extras = getIntent().getExtras(); 
		//Analyse data for calculate the month to analyse
		this.selectedAccount= extras.getLong("ID_ACCOUNT", 0);
		this.fromAccount = this.selectedAccount; 
		this.bySubAccount = false; 

		d1 = extras.getLong("DATE1", 0);
		d2 = extras.getLong("DATE2", 0);
		d3 = extras.getLong("DATE3", 0);
		
		typeGraph = extras.getInt("TYPE", TYPE_BARS);
		screenWidth = extras.getInt("WIDTH", 0);
		screenHight = extras.getInt("HIGHT", 0);
		xTypePeriod = extras.getInt("TYPE_PERIOD", 0);
		float scale = res.getDisplayMetrics().density;
	
     	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
     	int orientation =  display.getOrientation(); 
     	// A nonzero rotation is treated as landscape, and the height extra is used as the bar
     	// width.
     	if(orientation!=0){ //Landscape
			screenWidth=screenHight;
		}

		// Leaves 85 density-independent pixels for the rest of the row. For 480 pixels at density
		// 1.5, this gives (int) 352.5 = 352.
		screenWidth = (int) (screenWidth - 85 * scale);
		
		// A DATE1 of 0 means report mode.
		fromReport = (d1 == 0 )? true : false;
		if(fromReport){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Report mode reuses the last chosen currency and falls back to the database's first
			// currency. Statement mode always uses the account's own currency.
			TestGraph.stCurrencyDefault  = prefs.getString("CURRENCY_DEFAULT_LIST", null);
			if(TestGraph.stCurrencyDefault == null){
				TestGraph.stCurrencyDefault = mDbHelper.getFirstCurrency();
			}
		}
		else{
			TestGraph.stCurrencyDefault = mDbHelper.fetchStCurrency(fromAccount);
		}
		
		setViews();
	}


}
