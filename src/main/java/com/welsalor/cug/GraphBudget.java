/*
 * Shows a budget as horizontal bars that compare the actual amount with the budgeted amount,
 * drilling down from the income and expenses totals to groups and then to the categories of one
 * group. The view state is graphLevel together with graphLevelGroups and idGroup. A list click
 * moves one level down, or opens InfoBudget at the category level, and the back key moves one
 * level up. The period runs from cDate1 up to the day before cDate2 and starts on the budget's
 * start day; the month buttons shift it, and rolling mode pins cDate1 to the budget start. Every
 * change calls fillViews for the date header and then getLists, which queries DataDbAdapter and
 * rebuilds the bars through drawBars.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

public class GraphBudget extends ListActivity {
	/**
	 * Assigned only in drawBars, so the group and category branches of getLists depend on an
	 * earlier totals-level call having created it; onResume always reaches the totals level first.
	 */
	private NumberFormat nfCurrency;
	private Resources res;
	private TextView title,
	  				warning1, textBar1, totalBudget1,barBudget1, barReal1, 				
	  				warning2, textBar2, totalBudget2,barBudget2, barReal2,
	  				dates,
		rolling;
	private Button next, before;
	private View bDates;
	private DataDbAdapter mDbHelper;
	private long idGroup=0;
	private boolean isRolling=false;
	/**
	 * ANDed into each bar colour before it is applied, both in the list rows and in the two header
	 * bars.
	 */
	private int mask=0xCAFFFFFF;
	private View row1, row2;
	/**
	 * cDate1 is the inclusive start of the shown period and cDate2 its exclusive end; cStart is
	 * the budget's start date with the time of day cleared.
	 */
	private Calendar cDate1, cDate2, cStart;
    private long idBudget;	
    /**
     * Current drill-down depth, one of the LEVEL_ constants; onListItemClick and onKeyDown change
     * it, and getLists branches on it.
     */
    private int graphLevel = 0, groupColor=0;
    private final int LEVEL_TOTALS = 0;
    private final int LEVEL_GROUPS = 1;
    private final int LEVEL_CATEGORIES = 2;
    /**
     * Chooses whether the group and category levels show income or expenses; it is set from the
     * row clicked at the totals level.
     */
    private int graphLevelGroups=0;
    private final int LEVEL_GROUPS_INCOME=0;
    private final int LEVEL_GROUPS_EXPENSES=1;
    /**
     * Width in pixels that stands for a full bar; onCreate derives it from the extras.
     */
    private int screenWidth,screenHight;
    /**
     * Row ids parallel to the current bars, used to map a clicked position back to a group or
     * category id; getLists refreshes it only at the group and category levels.
     */
    private List<Long> ids = new ArrayList<Long>();
    private DecimalFormat myFormatter = new DecimalFormat("#0.0");
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}	
    
	/**
	 * Opens InfoBudget for one category over the current period; when it returns, onResume redraws
	 * this screen.
	 */
	private void infoBudget(long idCat) {
        Intent i = new Intent(this, InfoBudget.class);
        i.putExtra("BUDGET_ID", idBudget);
        i.putExtra("DATE_START", cStart.getTimeInMillis());
        i.putExtra("DATE1", cDate1.getTimeInMillis());
        i.putExtra("DATE2", cDate2.getTimeInMillis());
        i.putExtra("CATEGORY_ID", idCat);
        startActivityForResult(i, 0);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

        // At the totals level, row 0 is income because getLists adds the income bar first; any
        // other row selects expenses.
        switch (graphLevel)
        {
        case LEVEL_TOTALS:
        	graphLevel = LEVEL_GROUPS;
        	if (position == 0)
        		graphLevelGroups=LEVEL_GROUPS_INCOME;
        	else
        		graphLevelGroups=LEVEL_GROUPS_EXPENSES;       	
        break;
        case LEVEL_GROUPS:
        	graphLevel = LEVEL_CATEGORIES;
        	// The clicked row's id becomes the group whose categories the next level lists.
        	idGroup = ids.get(position);
        	groupColor=position;
        break;
        case LEVEL_CATEGORIES:
        	// At the category level the level stays the same; the row's id, which can be the group
        	// id for the extra any-subcategory row, goes to InfoBudget.
        	infoBudget(ids.get(position));
        break;
        }
        // The views are rebuilt after every click, including the category case that only opens
        // another screen.
        fillViews();
        getLists();            
	}

    /**
     * The four lists are parallel and indexed by row, so they must all have the same size. Each
     * row map stores its index as a string under "Index", "BarBudget" and "Value", and the binder
     * turns it back into an int to read the row's value and budget.
     */
    private void drawBars(final List<String> listTitles, final List<Double> listValues, final List<Integer> listColors, final List<Double> listBudget) {
    	// The formatter is rebuilt on every draw from the visible currency, using that currency's
    	// default number of fraction digits.
    	final Currency currency = Currency.getInstance(mDbHelper.fetchCurrencyVisible());
		nfCurrency = NumberFormat.getCurrencyInstance();
		nfCurrency.setCurrency(currency);
		nfCurrency.setMaximumFractionDigits(currency.getDefaultFractionDigits());         	    	

    	List<HashMap<String, String>> mapCat = new ArrayList<HashMap<String, String>>();
        
        HashMap<String, String> map;
        
        //Crear lista para adaptador simple con los valores de cada barra
			for(int i = 0 ; i<listTitles.size() ;i++) {
                map = new HashMap<String, String>();
                map.put("Title", ""+listTitles.get(i)+" - "+nfCurrency.format(listValues.get(i)));
                map.put("Value", ""+i);
                map.put("Index", ""+i);
                map.put("Budget", nfCurrency.format(listBudget.get(i)));
                map.put("BarBudget", ""+i);
                mapCat.add(map);
            }
		// Crear un adaptador simple con las vistas de cada celda                
        String[] from = {"Title", "Index", "Budget", "BarBudget", "Value"};
        // The keys and view ids pair up by position: Title becomes text_bar, Index becomes
        // bar_real, Budget becomes total_budget, BarBudget becomes bar_budget, and Value becomes
        // warning.
        SimpleAdapter adapter = new SimpleAdapter(this, mapCat,R.layout.row_cat_budget, from, new int[]{R.id.text_bar, R.id.bar_real, R.id.total_budget, R.id.bar_budget, R.id.warning});
        
        setListAdapter(adapter);
        // Sizes the two bars of each row relative to screenWidth, comparing absolute values so
        // negative expense amounts scale the same way as income.
        class viewBinder implements SimpleAdapter.ViewBinder {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {
            	TextView tv;
            	Integer i;
                switch(view.getId()) {
                case R.id.warning:
                	tv = (TextView) view;
                	i = Integer.valueOf(textRepresentation);
	                // The warning shows once the actual amount reaches or exceeds the budget.
	                if (Math.abs(listValues.get(i)) >= Math.abs(listBudget.get(i)))
	                	tv.setVisibility(View.VISIBLE);
	                else
	                	tv.setVisibility(View.INVISIBLE);
                	return true;	                	
                case R.id.bar_budget:
                	tv = (TextView) view;
                	i = Integer.valueOf(textRepresentation);
	                if (Math.abs(listValues.get(i)) >= Math.abs(listBudget.get(i))) {
	                	// When over budget, the actual bar is full width and the budget bar
	                	// shrinks to budget/actual of it; for example, an actual of 150, a budget
	                	// of 100 and a width of 400 give a budget bar of 266.
	                	tv.setWidth((int) Math.abs((listBudget.get(i) / listValues.get(i) * screenWidth)));
	                }
	                else {
	                	// When under budget, the budget bar sits 8 pixels past the full width,
	                	// beyond the end of the actual bar.
	                	tv.setWidth(screenWidth+8);
	                }
                	return true;
                case R.id.bar_real:
                	tv = (TextView) view;
                	i = Integer.valueOf(textRepresentation);
                    tv.setBackgroundColor(listColors.get(i) & mask);
	                if (Math.abs(listValues.get(i)) >= Math.abs(listBudget.get(i)))
	                	tv.setWidth(screenWidth);
	                else
	                	tv.setWidth((int) Math.abs((listValues.get(i) / listBudget.get(i) * screenWidth)));
                	return true;
                default:
                    return false; //localise default binding behavior
                }
            }
        }
        adapter.setViewBinder(new viewBinder());

        registerForContextMenu(getListView());
    }
    
    /**
     * Builds the parallel bar lists for the current level, fills the one or two header rows that
     * show the parent totals, scales budgets in rolling mode, and hands the lists to drawBars.
     */
    public void getLists() {
    	List<String> listTitlesBars = new ArrayList<String>();
    	List<Double> listValuesBars = new ArrayList<Double>();
    	List<Integer> listColorsBars = new ArrayList<Integer>();
    	List<Double> listBudgetsBars = new ArrayList<Double>();
    	double totGroup = 0, budgetGroup=0, budgetCat = 0, totCat =0;
    	
    	switch (graphLevel) {
    	// The totals level has exactly two bars, income and then expenses, and hides both header
    	// rows; ids is left unchanged because clicks here use only the position.
    	case LEVEL_TOTALS:
    		row1.setVisibility(View.GONE);
    		row2.setVisibility(View.GONE);	
    		listTitlesBars.add(res.getString(R.string.income));
    		listValuesBars.add(mDbHelper.getIncomeBudgetCurrent(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis()));
    		listColorsBars.add(~0xFFAFFF & mask);
    		listBudgetsBars.add(mDbHelper.getIncomeBudget(idBudget));	

    		listTitlesBars.add(res.getString(R.string.expenses));
    		listValuesBars.add(mDbHelper.getExpensesBudgetCurrent(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis()));
    		listColorsBars.add(~0x5FFFFF & mask);
    		listBudgetsBars.add(mDbHelper.getExpensesBudget(idBudget));		
    	break;
    	case LEVEL_GROUPS:
    		row1.setVisibility(View.VISIBLE);
    		row2.setVisibility(View.GONE);
    		// Row 1 shows the overall income or expenses total above the list of groups.
    		DataDbAdapter.ListTotGroups listGroups;
    		if (graphLevelGroups == LEVEL_GROUPS_INCOME) {
        		row1.setBackgroundColor(0xFFC0FFC0);     			
    			totGroup = mDbHelper.getIncomeBudgetCurrent(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    			budgetGroup = mDbHelper.getIncomeBudget(idBudget);
                textBar1.setText(res.getString(R.string.income) + " - " + nfCurrency.format(totGroup));
                barReal1.setBackgroundColor(~0xFFAFFF & mask);
        		listGroups = mDbHelper.getListIncomeGroups(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    		}
    		else {
        		row1.setBackgroundColor(0xFFFFC0C0);   			
    			totGroup = mDbHelper.getExpensesBudgetCurrent(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    			budgetGroup = mDbHelper.getExpensesBudget(idBudget);
                textBar1.setText(res.getString(R.string.expenses) + " - " + nfCurrency.format(totGroup));
                barReal1.setBackgroundColor(~0x5FFFFF & mask);
        		listGroups = mDbHelper.getListExpensesGroups(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    		}
    		listTitlesBars = listGroups.getTitles();
    		listValuesBars = listGroups.getValues();
    		listBudgetsBars = listGroups.getBudgets();
    		// ids is replaced by the group ids, and each group's colour is fetched in the same
    		// order so the colour list stays parallel to the others.
    		ids = listGroups.getIds();
   		
    		for (int x = 0 ; x<ids.size() ; x++ ) 
            	listColorsBars.add(mDbHelper.fetchColorCategory(ids.get(x)));
  	
    	break;

    	case LEVEL_CATEGORIES:
    		row1.setVisibility(View.VISIBLE);
    		row2.setVisibility(View.VISIBLE);   		
    		// Row 1 shows the overall total and row 2 shows the selected group above the list of
    		// its categories.
    		if (graphLevelGroups == LEVEL_GROUPS_INCOME) {
        		row1.setBackgroundColor(0xFFC0FFC0);     			
        		totGroup = mDbHelper.getIncomeBudgetCurrent(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    			budgetGroup = mDbHelper.getIncomeBudget(idBudget);
                textBar1.setText(res.getString(R.string.income) + " - " + nfCurrency.format(totGroup));
                barReal1.setBackgroundColor(~0xFFAFFF & mask);
                
        		row2.setBackgroundColor(0xFFC0FFC0);     	
	    		totCat = mDbHelper.getBalanceBudgetIncomeGroup(idBudget, idGroup, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
	    		budgetCat = mDbHelper.getBudgetIncomeGroup(idBudget, idGroup);
	            textBar2.setText(mDbHelper.fetchTitleCategoryGroup((int) idGroup) + " - " + nfCurrency.format(totCat));     
	    		listGroups = mDbHelper.getListIncomeCategories(idBudget, idGroup, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());

   		}
    		else {
        		row1.setBackgroundColor(0xFFFFC0C0);   			
    			totGroup = mDbHelper.getExpensesBudgetCurrent(idBudget, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    			budgetGroup = mDbHelper.getExpensesBudget(idBudget);
                textBar1.setText(res.getString(R.string.expenses) + " - " + nfCurrency.format(totGroup));
                barReal1.setBackgroundColor(~0x5FFFFF & mask);
                
        		row2.setBackgroundColor(0xFFFFC0C0);     	
	    		totCat = mDbHelper.getBalanceBudgetExpensesGroup(idBudget, idGroup, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    			budgetCat = mDbHelper.getBudgetExpensesGroup(idBudget, idGroup);
                textBar2.setText( mDbHelper.fetchTitleCategoryGroup((int) idGroup) + " - " + nfCurrency.format(totCat));     
        		listGroups = mDbHelper.getListExpensesCategories(idBudget, idGroup, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    		}

    		listTitlesBars = listGroups.getTitles();
    		listValuesBars = listGroups.getValues();
    		listBudgetsBars = listGroups.getBudgets();
    		ids = listGroups.getIds(); 
    		
    		double budgetAny = mDbHelper.fetchAmmountBudget(idBudget, idGroup);
    		double balanceNoAny = mDbHelper.getBalanceBudgetGroupNoAny(idBudget, idGroup, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    		double balanceGroup = mDbHelper.getBalanceBudgetGroup(idBudget, idGroup, cDate1.getTimeInMillis(), cDate2.getTimeInMillis());
    		// An extra starred row is added only when the group's own amount from
    		// fetchAmmountBudget has the sign of the chosen side: positive for income and negative
    		// for expenses.
    		if (((budgetAny > 0) && (graphLevelGroups == LEVEL_GROUPS_INCOME))
    		 || ((budgetAny < 0) && (graphLevelGroups == LEVEL_GROUPS_EXPENSES))) {
    			listTitlesBars.add("*"+res.getString(R.string.any_subcategory));
    			// The value of that row is the difference between the two group balances.
    			listValuesBars.add(balanceGroup - balanceNoAny);
    			listBudgetsBars.add(budgetAny);
    			// The group's own id is added so the lists stay parallel, and clicking that row
    			// passes the group id to InfoBudget.
    			ids.add(idGroup);		
    		}
    		for (int x = 0 ; x < ids.size() ; x++ ) 
            	listColorsBars.add(mDbHelper.fetchColorCategory(ids.get(x)));
       	
    	break;
        }
    	
    	// Budgets are stored per month, so a rolling period multiplies them by its month count;
    	// for example, a monthly budget of 200 over 3 months becomes 600.
    	if (isRolling) {
    		int difMonths =getDifMonths(cDate1, cDate2); 
    		budgetGroup = budgetGroup * difMonths;
    		budgetCat = budgetCat * difMonths;

    		for (int i=0; i <listBudgetsBars.size() ; i++) {
    			double tmp = listBudgetsBars.get(i) * difMonths;
    			listBudgetsBars.set(i, tmp);
    		}
    	}
 		
    	// The header bars follow the same sizing rules as the list rows in drawBars, except that
    	// an under-budget warning is GONE rather than INVISIBLE.
    	if (graphLevel == LEVEL_GROUPS || graphLevel == LEVEL_CATEGORIES) {
    		totalBudget1.setText(nfCurrency.format(budgetGroup));
   		if (Math.abs(totGroup) >= Math.abs(budgetGroup)) {
    			barBudget1.setWidth((int)(Math.abs(budgetGroup / totGroup * screenWidth)));
    			barReal1.setWidth(screenWidth);
    			warning1.setVisibility(View.VISIBLE);
    		} else {
    			barReal1.setWidth((int)(Math.abs(totGroup / budgetGroup * screenWidth)));
    			barBudget1.setWidth(screenWidth+8);   			
    			warning1.setVisibility(View.GONE);
    		}
    	}
    	if (graphLevel == LEVEL_CATEGORIES) {
    		totalBudget2.setText(nfCurrency.format(budgetCat));
            // Row 2's bar takes the colour of the selected group itself.
            barReal2.setBackgroundColor(mDbHelper.fetchColorCategory(idGroup)&mask);
    		if (Math.abs(totCat) >= Math.abs(budgetCat)) {
    			barBudget2.setWidth((int)(Math.abs(budgetCat / totCat * screenWidth)));
    			barReal2.setWidth(screenWidth);
    			warning2.setVisibility(View.VISIBLE);
    		} else {
    			barReal2.setWidth((int)(Math.abs(totCat / budgetCat * screenWidth)));
    			barBudget2.setWidth(screenWidth+8);   			
    			warning2.setVisibility(View.GONE);
    		}    		
    	}
    	
        drawBars(listTitlesBars, listValuesBars, listColorsBars, listBudgetsBars);
    }    
    
    /**
     * The back key climbs one level and returns true so the activity stays open; only at the
     * totals level does it fall through to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean res = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	switch (graphLevel)
        	{
        	case LEVEL_TOTALS: res=super.onKeyDown(keyCode, event);
        				   break;
        	case LEVEL_GROUPS:	   
	        	graphLevel = LEVEL_TOTALS;
	        	fillViews();
	            getLists();
	            res = true;
	            break;
        	case LEVEL_CATEGORIES:	   
        		graphLevel = LEVEL_GROUPS;
        		// idGroup is reset to 0 when leaving the category level.
        		idGroup = 0;
        		fillViews();
        		getLists();
	            res = true;
	            break;
        	default:
        		res=super.onKeyDown(keyCode, event);
        		break;
        	}
            break;
        default:
        	res=super.onKeyDown(keyCode, event);
	    }
        return res;
    }    
    
	/**
	 * Zeroes the time of day so dates compare by day. The getTime call forces the Calendar to
	 * recompute its time from the fields just set.
	 */
	private void clearDate(Calendar c) {
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.getTime();
	}

	/**
	 * Counts calendar months between the two dates and ignores the day of month; for example, from
	 * month index 10 to month index 1 of the next year gives 12 + (1 - 10) = 3.
	 */
	private int getDifMonths(Calendar c1, Calendar c2) {
		int difYears=c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
		int difMonths=c2.get(Calendar.MONTH)-c1.get(Calendar.MONTH);
		return (difYears * 12 + difMonths );
	}	
	
	private View.OnClickListener nextMonth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	// In rolling mode only the end moves, so the period grows by one month; otherwise the
	    	// whole one-month window shifts forward.
	    	if (isRolling)
	    		cDate2.add(Calendar.MONTH, 1);
	    	else {
	    		cDate1.add(Calendar.MONTH, 1);
	    		cDate2.add(Calendar.MONTH, 1);
	    	}
	    	fillViews();
	    	getLists();
		}
	};

	private View.OnClickListener beforeMonth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In rolling mode this shrinks the period by one month; fillViews hides this button
			// once the period is one month long.
			if (isRolling)
				cDate2.add(Calendar.MONTH, -1);
			else {
	    		cDate1.add(Calendar.MONTH, -1);
	    		cDate2.add(Calendar.MONTH, -1);
			}

			fillViews();
			getLists();
		}
	};	
	
	/**
	 * Turning rolling on moves the start back to the budget start date. Turning it off restores a
	 * one-month window that ends at the current cDate2.
	 */
	private View.OnClickListener rollingBudget = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			isRolling = !isRolling;
			if (isRolling) 
				cDate1.set(cStart.get(Calendar.YEAR),cStart.get(Calendar.MONTH),cStart.get(Calendar.DATE));
			else {
				cDate1.set(cDate2.get(Calendar.YEAR),cDate2.get(Calendar.MONTH),cDate2.get(Calendar.DATE));
				cDate1.add(Calendar.MONTH, -1);
	    	}
	    	
		fillViews();
		getLists();
		}
	};	
	
	/**
	 * c2 is the same object as cDate2, not a copy, so the one-day step back used to show the
	 * inclusive end day is undone right after formatting.
	 */
	private void fillViews() {
		Calendar c2= cDate2;
		if (isRolling) {
			c2.add(Calendar.DATE, -1);
			dates.setText(DateFormat.format(res.getString(R.string.mmm_d_yyyy), cDate1)+" - "+DateFormat.format(res.getString(R.string.mmm_d_yyyy), c2));
			c2.add(Calendar.DATE, 1);
			rolling.setVisibility(View.VISIBLE);
			rolling.setText(String.format(res.getString(R.string.accumulative_months), getDifMonths(cDate1, cDate2)));
			// In rolling mode the back button hides at one month, so the period can never shrink
			// to zero months.
			if (getDifMonths(cDate1,cDate2)== 1)
				before.setVisibility(View.INVISIBLE);
			else
				before.setVisibility(View.VISIBLE);
		}
		else {
			c2.add(Calendar.DATE, -1);
			dates.setText(DateFormat.format(res.getString(R.string.mmm_d), cDate1)+" - "+DateFormat.format(res.getString(R.string.mmm_d_yyyy), c2));
			c2.add(Calendar.DATE, 1);
			rolling.setVisibility(View.GONE);
			// Outside rolling mode the back button shows only while the window starts after the
			// budget start date.
			if (cStart.getTimeInMillis() < cDate1.getTimeInMillis() ) 
				before.setVisibility(View.VISIBLE);
			else
				before.setVisibility(View.INVISIBLE);			
		}		
	}
	/**
	 * Refreshes the whole screen each time the activity comes to the front, including on return
	 * from InfoBudget.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		fillViews();
		getLists();
	}	
	
    /**
     * Binds the header views and the period buttons; it needs res and an open mDbHelper, which
     * onCreate sets up first.
     */
    private void setViews() {
        // Titlebar    	
    	title = (TextView) findViewById(R.id.title);
        dates = (TextView) findViewById(R.id.stdate);
        rolling = (TextView) findViewById(R.id.rolling);
        bDates = (View) findViewById(R.id.b_date);

        before = (Button) findViewById(R.id.b_before);
        next= (Button) findViewById(R.id.b_after);

 		warning1 = (TextView) findViewById(R.id.warning_1);
 		textBar1 = (TextView) findViewById(R.id.text_bar_1);
 		barBudget1 = (TextView) findViewById(R.id.bar_budget_1);
 		barReal1 = (TextView) findViewById(R.id.bar_real_1);
 		totalBudget1 = (TextView) findViewById(R.id.total_budget_1);
        
 		warning2 = (TextView) findViewById(R.id.warning_2);
 		textBar2 = (TextView) findViewById(R.id.text_bar_2);
 		barBudget2 = (TextView) findViewById(R.id.bar_budget_2);
 		barReal2 = (TextView) findViewById(R.id.bar_real_2);
 		totalBudget2 = (TextView) findViewById(R.id.total_budget_2);   
 		
 		row1 = (View) findViewById(R.id.row_1);
 		row2 = (View) findViewById(R.id.row_2);
 		 		
        title.setText(res.getString(R.string.budget)+": "+mDbHelper.fetchBudgetTitle(idBudget));
        next.setOnClickListener(nextMonth);
        before.setOnClickListener(beforeMonth);
        bDates.setOnClickListener(rollingBudget);
    }   

    /**
     * Builds the current one-month window that begins on the budget's start day. For example, with
     * a start day of 15, today's day 10 gives the 15th of last month to the 15th of this month,
     * and today's day 20 gives this month's 15th to next month's 15th.
     */
    private void initDates() {
    	long dStart = mDbHelper.fetchBudgetDate(idBudget);
    	cStart = Calendar.getInstance();
    	cStart.setTimeInMillis(dStart);
		clearDate(cStart);

    	Calendar cToday = Calendar.getInstance();
    	clearDate(cToday);

    	cDate1 = Calendar.getInstance();
 		clearDate(cDate1);
       	cDate1.set(Calendar.DATE,1);
    	
    	cDate2 = Calendar.getInstance();
 		clearDate(cDate2);
    	cDate2.set(Calendar.DATE,1);

    	// The start day is clamped to this month's length before comparing with today, so a start
    	// day of 31 in a 30-day month counts as the 30th.
    	if (Math.min(cStart.get(Calendar.DATE), cToday.getActualMaximum(Calendar.DATE)) > cToday.get(Calendar.DATE))
    		cDate1.add(Calendar.MONTH, -1);
    	else
    		cDate2.add(Calendar.MONTH, 1);
    	// A start day past the end of a month falls on its last day, as in Budget's rows.
    	cDate1.set(Calendar.DATE, Math.min(cStart.get(Calendar.DATE), cDate1.getActualMaximum(Calendar.DATE)));
    	cDate2.set(Calendar.DATE, Math.min(cStart.get(Calendar.DATE), cDate2.getActualMaximum(Calendar.DATE)));
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // Closes the database helper that onCreate opened.
        mDbHelper.closeAll();           	
    }  
       
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        setContentView(R.layout.list_cat_budget_simple);
        res = getResources();
        Bundle extras =getIntent().getExtras();
        // The budget id comes from the ROWID extra; WIDTH and HIGHT default to 0 if absent.
        idBudget = extras.getLong("ROWID",0);
        screenWidth = extras.getInt("WIDTH",0);
        screenHight = extras.getInt("HIGHT",0);
       	

        float scale =getResources().getDisplayMetrics().density; 
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int orientation= display.getOrientation();
		// For any orientation other than 0, the passed height is used as the width; 50
		// density-independent pixels are then kept free beside the bars.
		if (orientation != 0)
		   screenWidth = screenHight;
		screenWidth=(int)(screenWidth - 50 * scale);        
      
        // initDates must run before setViews and before the first onResume, because fillViews and
        // getLists read cStart, cDate1 and cDate2.
        initDates();
        setViews();        
    }
}
