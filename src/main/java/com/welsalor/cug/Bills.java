/*
 * Lists the recurring bills, grouped by due period (overdue, this week, this month, next month,
 * later). Each group can be collapsed on its own, or all groups can be collapsed at once. Tapping
 * a row opens a payment screen; afterPayment then moves that bill's date forward one period, or
 * deletes it once it passes its end date. Adding, editing and paying bills all return through
 * onActivityResult, which registers or cancels the bill's repeating AlarmManager reminder and
 * rebuilds the list. A forecast button runs a background task that writes one transaction per
 * occurrence within a chosen span, then opens the graph screen. Bill data comes from a shared
 * DataDbAdapter whose fetchBill call fills public PER_ fields, so each fetch must run right before
 * the lines that read those fields.
 */
package com.welsalor.cug;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class Bills extends ListActivity {

	private Button mBill;
	private Button mTransfer;
	private Button mGraph;
	private Cursor cursorBills;
	private DataDbAdapter mDbHelper;
	/**
	 * Request code for the password screen. When that screen comes back cancelled,
	 * onActivityResult starts it again.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;//Config
	
	private ProgressBar progressBar;
	private View layout;
	private View layoutProgress;
	private ImageButton ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8, ib9;
	private View rengGo1, rengGo2;
	private ImageButton mMenu;
	private View displayMenu;
	private View rengHelp;
	private Resources res;
	//Records
	public int colorPositiveDark;
	public int colorNegativeDark;
	private boolean showMenu=false;
	private int currentGroup;
	private int previousGroup;
	private int currentStatusGroup;
	
	private PendingIntent pendingIntent;
	
	public static final int SETTINGS =7;// Config
	public static final int SET_CATEGORIES =14;// Config, call categories
	public static final int CALL_GRAPHS = 15;
	/**
	 * Kept so that onPause can cancel a forecast task that is still running.
	 */
	private AsyncTask<Void, Integer, Integer> taskCreateTrans=null;
	
	/**
	 * Row id of the bill last tapped for payment. afterPayment advances or deletes this bill and
	 * sets the id back to 0 when it deletes it. onActivityResult re-checks the bill's alarm while
	 * the id is above 0.
	 */
	private long lastPaymentId=0;
	private final int	MENU_DELETE	=1;//Config
	private final int	MENU_EDIT	=2;//Config
	/**
	 * Request codes 1, 2 and 3 differ from CALL_GRAPHS (15) and ACTION_ENTER_PASSWORD (1012), so
	 * the switch in onActivityResult can tell them apart.
	 */
	private final int	ACT_EDIT_BILL =1;//Config
	private final int	ACT_PAYMENT =2;//Config
	private final int	ACT_ADD_BILL =3;//Config
	
	/**
	 * Maps a group number from getGroup (1 to 5) to 1 for open or 2 for collapsed. filldata
	 * replaces it with an empty map, but a single-group toggle only calls requery, so toggled
	 * states survive until the next filldata.
	 */
	private Map<Integer, Integer> mapDates = new HashMap<Integer, Integer>();
	/**
	 * Time of the last long press on a collapse icon. onListItemClick ignores taps within 4000 ms
	 * of it, so the press that collapsed everything does not also open a payment.
	 */
	private long justCollapse=0;
	/**
	 * 0 means each group follows its entry in mapDates, 1 opens every group and 2 collapses every
	 * group. A long press sets 1 or 2; a short toggle sets it back to 0.
	 */
	private int collapseStatus=0;
	private boolean vibrationOn=true;
	/**
	 * Set by onActivityResult, so the onRestart that follows a return from a child screen skips
	 * the password prompt, then cleared there.
	 */
	private boolean fromOtherActivity=false;
	
	/**Time periods to create changes (months, ...)*/
	private int timeForcast=0;
	
	/**
	 * Each of the three button listeners opens its screen only when numAccounts is above 0. With
	 * no accounts they show a toast instead.
	 */
	private OnClickListener addBill  = new OnClickListener(){
    	public void onClick(View v) {
    		int totAccounts = mDbHelper.numAccounts();
    		if (totAccounts >0){
    			addBill();
    		} else{
    			Toast toast = Toast.makeText(getApplicationContext(), 
    					res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
    			toast.show();
    		}
    	}
    };
    
    private OnClickListener billGraph  = new OnClickListener(){
    	public void onClick(View v) {
    		int totAccounts = mDbHelper.numAccounts();
    		if (totAccounts >0){
    			listPeriods();
    		} else{
    			Toast toast = Toast.makeText(getApplicationContext(), 
    					res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
    			toast.show();
    		}
    	}
    };
    
    private OnClickListener addTransfer  = new OnClickListener(){
    	public void onClick(View v) {
    		int totAccounts = mDbHelper.numAccounts();
    		if (totAccounts >0){
    			addTransfer();
    		} else{
    			Toast toast = Toast.makeText(getApplicationContext(), 
    					res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
    			toast.show();
    		}
    	}
    };
    
    /**
     * A ROWID of 0 asks AddTransaction for a new bill. The result returns under ACT_ADD_BILL, and
     * onActivityResult then sets or cancels its alarm.
     */
    public void addBill(){
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID",0L);
		i.putExtra("TYPE",Expenses.BILL);
		startActivityForResult(i, ACT_ADD_BILL);
    }
    
    /**
     * Same as addBill but with the transfer type. It shares the ACT_ADD_BILL request code, so the
     * result is handled the same way.
     */
    public void addTransfer(){
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID",0L);
		i.putExtra("TYPE",Expenses.BILL_TRANSFER);
		startActivityForResult(i, ACT_ADD_BILL);
    }
    
    
    /**
     * Estimates how many transactions the forecast task will create, so its progress bar can be
     * shown as a percentage. Months are taken as 30 days and years as 365, so the estimate can
     * differ slightly from the real calendar count.
     */
    private int checkNumberNewTransactions(){
    	int totNewTrans=0;
    	Cursor cursor;
    	cursor = mDbHelper.fetchAllBills(); 
    	if(cursor!=null)
	    	if (cursor.moveToFirst())
	    		do{
					long date = cursor.getLong(cursor.getColumnIndexOrThrow("Date")); 	
					int freq = cursor.getInt(cursor.getColumnIndexOrThrow("TypeFreq"));
					// The stored Frequency is one less than the step, so a stored 0 means every
					// single week, month, year or day.
					int every = cursor.getInt(cursor.getColumnIndexOrThrow("Frequency"))+1;
					long until = cursor.getLong(cursor.getColumnIndexOrThrow("AlarmOn"));
					
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					c1.setTimeInMillis(date);
					
					// AlarmOn, when above 0, is used as the end date. Otherwise the end is the
					// bill date plus the forecast span chosen in listPeriods.
					if(until>0)c2.setTimeInMillis(until);
					else {
						c2.setTimeInMillis(date);
						switch(timeForcast){
							case 0: c2.add(Calendar.MONTH, 1); break;
							case 1: c2.add(Calendar.MONTH, 3); break;
							case 2: c2.add(Calendar.MONTH, 6); break;
							case 3: c2.add(Calendar.YEAR, 1); break;
							default: ;
						}
						until=c2.getTimeInMillis();
					}
					// Example: a monthly bill with Frequency 0 and a three-month span, running
					// from Jan 1 to Apr 1 of a non-leap year: delta is 90 days, and 90 / (1 * 30)
					// = 3.
					long delta = until-date;
					long xDays = 24*60*60*1000;
					long xWeek = 7*xDays;
					long xMonth = 30*xDays;
					long xYear = 365*xDays;
					// A TypeFreq outside 0 to 3 adds nothing to the total.
					switch (freq){
						case 0: //Weekly
							totNewTrans+=delta/(every*xWeek);
							break;
							
						case 1: //Monthly
							totNewTrans+=delta/(every*xMonth);
							break;
						
						case 2: //Yearly
							totNewTrans+=delta/(every*xYear);
							break;
						
						case 3: //Daily
							totNewTrans+=delta/(every*xDays);
							break;
					}
				}while (cursor.moveToNext());
    	cursor.close();
    	return totNewTrans;
    }
    
    
    /**
     * Clears the forecast transactions through deleteTempTransactions. It returns 0 whatever was
     * removed.
     */
    private int deleteNewTransactions(){
    	int totNewTrans=0;
    	mDbHelper.deleteTempTransactions();
    	return totNewTrans;
    }
    
    /**
     * Select the forcast period for creating Temporary Transactions for the Projects
     */
    private void listPeriods(){
    	
		// The option order matches timeForcast cases 0 to 3: one, three or six months, and one
		// year.
		String[] StatusOptions = {
				"1 "+res.getString(R.string.month),
				"3 "+res.getString(R.string.months),
				"6 "+res.getString(R.string.months),
				"1 "+res.getString(R.string.year),
				};

		new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.calculating))
			.setItems(StatusOptions, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int item) {
		
					// The chosen index becomes timeForcast, which both checkNumberNewTransactions
					// and the task's doInBackground read to set the end date.
					timeForcast=item;
					taskCreateTrans= new createNewTransaction().execute();
				} 
			} 
		       ).show();
    }
    
    /**
     * Called to view the Graphs
     */
    private void callGraph(){
		// Started for a result under CALL_GRAPHS, so when the graph screen returns,
		// onActivityResult clears the forecast transactions.
		Intent i = new Intent(this, AllGraphs.class);
		i.putExtra("FROM_BILLS", true);
		startActivityForResult(i, CALL_GRAPHS);
    }
    
    /**
     * Moves the paid bill one period forward, or deletes it once the next date passes its end
     * date. It returns 1 after a delete, otherwise the value of updateDateBill.
     */
    private long afterPayment(){
		
		// fetchBill loads the bill into the adapter's PER_ fields, which the next four lines read.
		// Another fetch in between would overwrite them.
		mDbHelper.fetchBill(lastPaymentId);
		int freq=mDbHelper.PER_TypeFreq;
		int often=mDbHelper.PER_Every;
    	long date=mDbHelper.PER_Date;
    	long until=mDbHelper.PER_AlarmOn;
    	
    	Calendar cDate = Calendar.getInstance();
    	long newDate =0;
    	cDate.setTimeInMillis(date);
    	switch (freq){
    	
			case 0: //Weekly
				cDate.add(Calendar.DAY_OF_YEAR, 7*(often+1));
				break;
				
			case 1: //Monthly
				cDate.add(Calendar.MONTH, (often+1));
				break;
			
			case 2: //Yearly
				cDate.add(Calendar.YEAR, (often+1));
				break;
			
			case 3: //Daily
				cDate.add(Calendar.DAY_OF_YEAR, (often+1));
				break;
    	}
    	newDate = cDate.getTimeInMillis();
    	// Only the comparison uses the date cut back to midnight. updateDateBill receives newDate
    	// with its time of day kept.
    	cDate.set(cDate.get(Calendar.YEAR), cDate.get(Calendar.MONTH), cDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    	cDate.set(Calendar.MILLISECOND,0);
    	date = cDate.getTimeInMillis();
    	
    	if (until >0){
    		Calendar cUntil = Calendar.getInstance();
    		cUntil.setTimeInMillis(until);
    		cUntil.set(cUntil.get(Calendar.YEAR), cUntil.get(Calendar.MONTH), cUntil.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    		cUntil.set(Calendar.MILLISECOND,0);
    		until = cUntil.getTimeInMillis();
    		
        	// Example: a monthly bill (often 0) dated Mar 15 with AlarmOn Apr 10 moves to Apr 15.
        	// At midnight that is after Apr 10, so the bill and its alarm are removed and 1 is
        	// returned.
        	if (date > until){
        		mDbHelper.deleteBill(lastPaymentId);
        		cancelAlarm((int)lastPaymentId);
        		lastPaymentId=0;
        		return 1;
        	} else{
        		return mDbHelper.updateDateBill(lastPaymentId, newDate);
        	}
    	} else{
        	return mDbHelper.updateDateBill(lastPaymentId, newDate);
    	}

    }
    
    
    /**
     * The id indexes TypeCards.ICONS_ACCOUNTS, so it must be a valid position in that array.
     */
    public Drawable getRes(int id){
    	Drawable x = res.getDrawable(TypeCards.ICONS_ACCOUNTS[id]);
		return x;
    }
    
    /**
     * Get the group for a bill date
     * 1 = Overdue
     * 2 = This Week
     * 3 = This Month
     * 4 = Next Month
     * 5 = Later
     * @param date
     * @return
     */
    private int getGroup(long date){
    	// Starts at 5 (later) and keeps it unless one of the earlier tests below matches.
    	int nGroupCurrent=5;
    	
    
		Calendar cDateCurrent = Calendar.getInstance(); 
    	cDateCurrent.setTimeInMillis(date); 
		int nWeekDateCurrent = cDateCurrent.get(Calendar.WEEK_OF_YEAR);
		int nMonthDateCurrent = cDateCurrent.get(Calendar.MONTH);
		int nYearDateCurrent = cDateCurrent.get(Calendar.YEAR); 
			
		Calendar today = Calendar.getInstance();
		long xToday = today.getTimeInMillis();
		int nWeekToday = today.get(Calendar.WEEK_OF_YEAR);
		int nMonthToday = today.get(Calendar.MONTH);
		int nYearToday = today.get(Calendar.YEAR);
		
		// Adding a month rolls the year when needed. In December, the next month is January with
		// the year one higher.
		today.add(Calendar.MONTH, 1);
		int nNextMonthToday = today.get(Calendar.MONTH);
		int nNextMontyTodayYear = today.get(Calendar.YEAR);
		
    	
 
    	
    	// The tests run in order, so a past moment always counts as overdue, even within the
    	// current week. A date in this week but next month lands in group 2, not 4.
    	if (date<xToday)
			nGroupCurrent= 1;
		else if(((nWeekDateCurrent==nWeekToday)&&(nYearDateCurrent==nYearToday)))
       		nGroupCurrent= 2;
        else if((nMonthDateCurrent==nMonthToday)&&(nYearDateCurrent==nYearToday))
        	nGroupCurrent= 3;
        else if((nMonthDateCurrent==nNextMonthToday)&&(nYearDateCurrent==nNextMontyTodayYear))
        	nGroupCurrent= 4;
		
		
		return nGroupCurrent;
		
    }
    
    /**
     * A group with no entry yet is stored as 1, so every group starts open.
     */
    private int getStatusGroup(int group){
    	Integer flag = mapDates.get(group);
    	if (flag==null){
    		mapDates.put(group, 1);
    		flag=1;
    	}
    	
    	return flag.intValue();
    }

	
	
    public void filldata(){
    	// Resets the group states and the row tracking the binder uses, so the new cursor is
    	// grouped from scratch.
    	mapDates = new HashMap<Integer, Integer>();
    	previousRowId=0;
    	currentRowId=0;
    	
    	String[] from = new String[] { 
    			"CatId",
    			"Ammount",
    			"Date",
    			"AlarmWhen",
    			"Auto",
    			"TotOutPending",
    			"IconCat",
    			"Type",
    			"Currency",
    			"Frequency",
    			"TitleAccount",
    			};
    	
    	// The old cursor is no longer managed and is closed before being replaced, so each refill
    	// leaves only one bill cursor open.
    	if (cursorBills != null) {
    		stopManagingCursor(cursorBills);
    		cursorBills.close();
    	}
    	cursorBills = mDbHelper.fetchAllBills();//This must be CLOSE
    	startManagingCursor(cursorBills);
    	SimpleCursorAdapter bills = 
    			new SimpleCursorAdapter(this, R.layout.row_bills, cursorBills, from,
                        new int[] {R.id.l_category, R.id.l_Ammount, R.id.l_date, R.id.b_bell, R.id.b_Auto,
    							R.id.l_account, R.id.l_due, R.id.box_date, R.id.l_date_group, R.id.collapse, R.id.record});
   	
    	setListAdapter(bills);
    	
    	// SimpleCursorAdapter calls setViewValue once per mapped column of each row. The binder
    	// therefore works out row-level state (group, previous group, open or collapsed) only on
    	// the first call for a new row.
    	class ListBinder implements ViewBinder{

			private void setStatusGroup(int group, int status){
				mapDates.put(group, status);
			}

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				boolean bool=false;
				boolean newRecord = false;
		    	// The value in column 7 is the key for a row. A change in that value marks the
		    	// first column call of the next row.
		    	currentRowId = cursor.getLong(7);
				
		    	if(currentRowId!=previousRowId){
					newRecord = true;
					currentGroup = getGroup(cursor.getLong(11));
					
					//Previous Category
					if (cursor.isFirst())previousGroup=0;
					else {
						cursor.moveToPrevious();
						previousGroup = getGroup(cursor.getLong(11));
						cursor.moveToNext();
					}
					
					previousRowId = currentRowId;
				}
				
				// With collapse-all active, every group is recorded as collapsed, so the collapsed
				// state remains when a short toggle later returns to per-group mode.
				if(collapseStatus==2){
					if(newRecord){
						setStatusGroup(currentGroup, 2);
						currentStatusGroup = 2;
					}
					// Only columns 0, 3, 4 and 13 stay visible while a group is collapsed: the
					// group header text and date box and the collapse icon. Returning true stops
					// the default binding.
					if(columnIndex!=3&&columnIndex!=4&&columnIndex!=13&&columnIndex!=0){
						view.setVisibility(View.GONE);
						return true;
					}
				}
				
				if ((collapseStatus==1)&&newRecord){
					setStatusGroup(currentGroup, 1);
					currentStatusGroup=1;
				}
				
				// In per-group mode, the group's state is read once per row from mapDates and then
				// applied to every column of that row.
				if (collapseStatus==0){
					if(newRecord){
						currentStatusGroup = getStatusGroup(currentGroup);//1(Open),2(Collapse)
					}

					if(currentStatusGroup==2 && columnIndex!=3&&columnIndex!=4&&columnIndex!=13&&columnIndex!=0){
						view.setVisibility(View.GONE);
						return true;
					}
				}
				view.setVisibility(View.VISIBLE);
				
				// A true result means the binder set the view itself. Columns with no case here
				// return false, so SimpleCursorAdapter binds them its default way.
				switch (columnIndex){

					case 0: //Shown only while the group is open
						bool=true;
						if(currentStatusGroup==1)
							view.setVisibility(View.VISIBLE);
						else
							view.setVisibility(View.GONE);
						break;
					
					case 4: //Name of group to display before each group of records
						bool=true;
						TextView t4 = (TextView)view;
						
		    			switch (currentGroup){
			    			case 1:
			    				t4.setText("Overdue");
			    				break;
			    			case 2:
			    				t4.setText("This week");
			    				break;
			    			case 3:
			    				t4.setText("This month");
			    				break;
			    			case 4:
			    				t4.setText("Next month");
			    				break;
			    			case 5:
			    				t4.setText("Later");
			    				break;
			    			default:;
		    			}
						break;
						
					// The header row shows only when the previous row's group differs. A run of
					// rows in the same group therefore shares one header, and the first row always
					// gets one because previousGroup is 0 there.
					case 3: //Display Date row or Hide it if it's the same group as previous record
						bool=true;
						if(previousGroup==currentGroup)
							view.setVisibility(View.GONE);
						else
							view.setVisibility(View.VISIBLE);

						break;
						
					// A category value of 0 shows "--". Otherwise the category and subcategory
					// texts from columns 5 and 6 are shown on two lines, with the category icon
					// indexed by column 17.
					case 9: //Category and subcategory with its icon
						bool=true;
						TextView textViewCat = (TextView)view;
						int xCategory = cursor.getInt(9);
						if (xCategory==0){
							textViewCat.setText("--\n");
						}else{
							String stCat = cursor.getString(5);
							String stSub = cursor.getString(6);
							
							StringBuilder str =new StringBuilder();
			    			str=str.append(stCat).append(":\n");
			    			str=str.append("\u2022 ").append(stSub).append(" ");
			    			
			    			textViewCat.setText(str.toString());
						}
						{
		        			textViewCat.setCompoundDrawablesWithIntrinsicBounds(
		        					res.getDrawable(CatSettings.CAT_ICONS[cursor.getInt(17)]), null, null, null);
		        		}
						
						break;
						
					// The amount is formatted in the bill's own currency code with that currency's
					// usual decimals. The currency code must be valid for Currency.getInstance,
					// which rejects unknown codes with an exception.
					case 10: //Display apropiate colors/values for Money fields
						bool=true;
						TextView textViewAmmount = (TextView)view;
						String stCurrency = cursor.getString(cursor.getColumnIndexOrThrow("Currency"));
						Currency c = Currency.getInstance(stCurrency);
						NumberFormat nf = NumberFormat.getCurrencyInstance();
						nf.setCurrency(c);
						nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
						double xAmmount = cursor.getDouble(10);
						String stAmmount = nf.format(xAmmount);
		    			textViewAmmount.setText(stAmmount);
		    			
		    			if(xAmmount>=0)
		    				textViewAmmount.setTextColor(colorPositiveDark);
		    			else
		    				textViewAmmount.setTextColor(colorNegativeDark);
		    			
						break;
						
					case 11: //Bill date
						bool=true;
						TextView textViewDate = (TextView)view;
						long xDate = cursor.getLong(11);
						Calendar dBill = Calendar.getInstance();
						dBill.setTimeInMillis(xDate);
						
						// Formats as weekday, month, day and 12-hour time with an am/pm marker.
						String stBillDate = (String) DateFormat.format("E, MMM. d   h:mmaa", dBill);
						textViewDate.setText(stBillDate);
						break;
						
					case 13: //Image to collapse or expand a group
						bool=true;
						ImageView imCollapse = (ImageView)view;
						imCollapse.setOnClickListener(setVisibilityRecords);
						
						imCollapse.setOnLongClickListener(collapseAll);
						imCollapse.setTag(R.id.id_Row, currentGroup);
						
						if (currentStatusGroup==1)
							imCollapse.setImageResource(R.drawable.tree_open);
						else
							imCollapse.setImageResource(R.drawable.tree_close);
						break;
						
					case 14: //Alarm bell
						bool=true;
						ImageView imNote = (ImageView)view;
						long xRecurrent = cursor.getLong(14);
						if (xRecurrent>0){
							imNote.setVisibility(View.VISIBLE);
						} else{
							imNote.setVisibility(View.INVISIBLE);
						}
						break;
						
					case 15: //Automatic 
						bool=true;
						ImageView imAuto = (ImageView)view;
						int xAuto = cursor.getInt(15);
						if (xAuto==0){
							imAuto.setVisibility(View.INVISIBLE);
						} else{
							imAuto.setVisibility(View.VISIBLE);
						}
						break;
						
					// When a second account (column 18) is above 0, the row is a transfer. It
					// shows ">>>" between the first and second account icons in a dark red colour;
					// otherwise only the first icon shows.
					case 16: //Account 
						bool=true;
						TextView tAccount = (TextView)view;
						String st = "";
						int xIconAcc1 = cursor.getInt(16);
						int xAcc2 = cursor.getInt(18);
						if (xAcc2>0){
							int xIconAcc2 = mDbHelper.getAccountIcon(xAcc2);
							st=">>>";
							tAccount.setTextColor(0xFF400000);
							tAccount.setCompoundDrawablesWithIntrinsicBounds(
		        					getRes(xIconAcc1), null, getRes(xIconAcc2), null);
						} else{
							tAccount.setCompoundDrawablesWithIntrinsicBounds(
		        					getRes(xIconAcc1), null, null, null);
						}
						tAccount.setText(st);
						break;
						
					// Shows how many days remain until the due date, coloured for future, today or
					// overdue.
					case 17: //Days to the due date
						bool=true;
						TextView tDays = (TextView)view;
						long xDateD = cursor.getLong(11);
						Calendar dBillD = Calendar.getInstance();
						dBillD.setTimeInMillis(xDateD);
						
						String stBillDateD = (String) DateFormat.format("E, MMM. d   h:mmaa", dBillD);
						dBillD.set(dBillD.get(Calendar.YEAR), dBillD.get(Calendar.MONTH), dBillD.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						dBillD.set(Calendar.MILLISECOND,0);
						
						
						Calendar today = Calendar.getInstance();
						today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						today.set(Calendar.MILLISECOND,0);
						
						// Both times are cut to midnight, so whole calendar days are counted.
						// Example: due Mar 12 at 18:00 and today Mar 10 gives 2 days, shown with
						// due_in_days.
						long diffDays = ((dBillD.getTimeInMillis()-today.getTimeInMillis())/(1000*60*60*24));
						String stDate = "";
						
						if (diffDays>1){
							stDate = String.format(res.getString(R.string.due_in_days), diffDays);
							tDays.setTextColor(textBillsFuture);
						}
						if (diffDays==1){
							stDate = res.getString(R.string.due_tomorrow);
							tDays.setTextColor(textBillsFuture);
						}
						if (diffDays==0){
							stDate = res.getString(R.string.due_today);
							tDays.setTextColor(textBillsToday);
						}
						if (diffDays==-1){
							stDate = res.getString(R.string.due_yesterday);
							tDays.setTextColor(textBillsDue);
						}
						if (diffDays<-1){
							stDate = String.format(res.getString(R.string.due_days_ago), -diffDays);
							tDays.setTextColor(textBillsDue);
						}
						
						tDays.setText(stDate);
						break;
				}
				
					
				return bool;
			}
		}
    	
    	bills.setViewBinder(new ListBinder());
    
    	
    	registerForContextMenu(getListView());
    }
    
	/**
	 * A short tap on a group's collapse icon switches that group between open (1) and collapsed
	 * (2), then requeries the cursor so the binder redraws with the new state.
	 */
	private OnClickListener setVisibilityRecords	= new OnClickListener()
	{
		public void onClick(View v) {
			
			if(vibrationOn){
				Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(60);
			}
			
			// The group number was attached to the icon under R.id.id_Row when column 13 was
			// bound.
			Integer idRow = (Integer) v.getTag(R.id.id_Row);
			Integer flag = mapDates.get(idRow);
			int status=1;
			if (flag==1)status=2;
			mapDates.put(idRow, status); 
			collapseStatus=0;
	
			// requery reruns the binder but not filldata, so mapDates keeps the new state.
			cursorBills.requery();
		}
	};
    
	
    /**
     * A long press applies one state to every group. If the pressed group is open, all groups
     * collapse; otherwise all open.
     */
    private OnLongClickListener	collapseAll	= new OnLongClickListener()
	{
		public boolean onLongClick(View v) {

			if(vibrationOn){
				Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(60);
			}
			
			Integer idRow = (Integer) v.getTag(R.id.id_Row);
			Integer flag = mapDates.get(idRow);
			int status=1;
			if (flag==1)status=2;
			
			collapseStatus=status;
			// Recorded so the tap that ends this long press does not open a payment in
			// onListItemClick.
			justCollapse=Calendar.getInstance().getTimeInMillis();
			
			cursorBills.requery();
			return true;
		}
	};
	
    

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_EDIT, 0, res.getString(R.string.edit_bill));
        menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_bill));
    }
    
    /**
     * info.id is the row id that the list adapter gives for the pressed row, and it is used as the
     * bill id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        
        switch(item.getItemId()) {
        	case MENU_DELETE:
        		
        		// The bill is deleted, its alarm cancelled under the same id, and the list
        		// rebuilt.
        		mDbHelper.deleteBill(info.id);
        		cancelAlarm((int)info.id);
        		filldata();
        	return true;
        	
        	case MENU_EDIT:
        		Intent i = new Intent(this, AddTransaction.class);
        		i.putExtra("ROWID",info.id);
        		i.putExtra("TYPE",Expenses.BILL);
        		startActivityForResult(i, ACT_EDIT_BILL);
        	return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Schedules a daily repeating reminder for one bill, starting a set number of days before its
     * due date at a set hour and minute.
     */
    private void setAlarm(int id){
		mDbHelper.fetchBill(id);
    	// Loads the bill's category into the adapter's CAT_ fields, which are used for the
    	// reminder's CATEGORY extra.
    	mDbHelper.fetchFieldsCategory(mDbHelper.PER_Category);
    	
		long dueOn = mDbHelper.PER_Date;
		Calendar cDueOn = Calendar.getInstance();
		cDueOn.setTimeInMillis(dueOn);
		
		// AlarmWhen is encoded as DDHHMM: days before due date, hour and minute
		long xAlarmDate = mDbHelper.PER_AlarmWhen;
		// Example: 21830 gives day 21830/10000 = 2, hour 218 - 200 = 18 and minute 21830 - 20000 -
		// 1800 = 30. The reminder is then two days before the due date at 18:30.
		int	xAlarmDay = (int) (xAlarmDate/10000);
		int	xAlarmHour = (int) (xAlarmDate/100-xAlarmDay*100);
		int	xAlarmMinute = (int) (xAlarmDate-(xAlarmDay*10000)-(xAlarmHour*100));
		
		Calendar cAlarmDate = Calendar.getInstance();
		
		cAlarmDate.set(cDueOn.get(Calendar.YEAR), cDueOn.get(Calendar.MONTH), cDueOn.get(Calendar.DAY_OF_MONTH));
		cAlarmDate.add(Calendar.DAY_OF_MONTH, -xAlarmDay);
		cAlarmDate.set(Calendar.HOUR_OF_DAY, xAlarmHour);
		cAlarmDate.set(Calendar.MINUTE, xAlarmMinute);
		cAlarmDate.set(Calendar.SECOND, 0);
		cAlarmDate.set(Calendar.MILLISECOND,0);
		
		Calendar cToday = Calendar.getInstance();
    	
		// If that moment has already passed, the same hour and minute today are used. If that has
		// passed too, the reminder moves to tomorrow.
		if (cAlarmDate.getTimeInMillis() < cToday.getTimeInMillis()){
			cAlarmDate.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH));
	    	
			if (cAlarmDate.getTimeInMillis()<cToday.getTimeInMillis())
				cAlarmDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
		// The "id:" data URI plus the id as request code keep each bill's PendingIntent separate.
		// cancelAlarm builds the same pair so that it matches.
		myIntent.setData(Uri.parse("id:"+id));
		myIntent.putExtra("ROWID",(long)id);
		myIntent.putExtra("AMMOUNT",mDbHelper.PER_Ammount);
		myIntent.putExtra("DUE",dueOn);
		myIntent.putExtra("CATEGORY", mDbHelper.CAT_Category+"-"+mDbHelper.CAT_Subcat);
		
		pendingIntent = PendingIntent.getBroadcast(this, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	 	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	 	// Repeats every 86400000 ms (one day) in wall-clock time, without waking the device, until
	 	// cancelAlarm is called for this id.
	 	alarmManager.setRepeating(AlarmManager.RTC, cAlarmDate.getTimeInMillis(), 86400000, pendingIntent);
    }
    
    /**
     * Rebuilds an intent with the same receiver, data and request code as setAlarm, so
     * AlarmManager.cancel finds that bill's alarm.
     */
    private void cancelAlarm(int id){
		Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
		myIntent.setData(Uri.parse("id:"+id));
    	
    	pendingIntent = PendingIntent.getBroadcast(this, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	 	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	 	alarmManager.cancel(pendingIntent);
    }
    
    private void checkAllAlarms(){
    	// fetchAllIdBills returns the bill count and fills the adapter's billsId and
    	// billsAlarmsDate arrays, which the loop reads by position.
    	int xCount = mDbHelper.fetchAllIdBills();
		
		for(int x=0;x<xCount;x++)
    		if (mDbHelper.billsAlarmsDate[x]>0)
    			setAlarm((int)mDbHelper.billsId[x]);
    		else
    			cancelAlarm((int)mDbHelper.billsId[x]);
    	
    }
    
    /**
     * A bill with an AlarmWhen above 0 gets its reminder set or reset; any other bill has its
     * reminder cancelled.
     */
    private void checkAlarm(int id){
		mDbHelper.fetchBill(id);
    	if (mDbHelper.PER_AlarmWhen >0)
    		setAlarm(id);
    	else
    		cancelAlarm(id);
    	
    }
    
    	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Tells the onRestart that follows not to ask for the password again.
        fromOtherActivity = true;
        long x=0;
    	Bundle extras;
        // Cancelling any screen other than the password one does nothing here. Cancelling the
        // password screen starts it again, so it cannot be skipped with Back.
        if (resultCode == RESULT_CANCELED){
        	if (requestCode ==ACTION_ENTER_PASSWORD){
        		Intent i = new Intent(this, EnterPassword.class);
        		i.putExtra("ACTION",1);
        		startActivityForResult(i, ACTION_ENTER_PASSWORD);
        	}
        }else{

	        switch(requestCode) {
		        case ACT_PAYMENT: //Transaction completed 
		    		
		    		extras = intent.getExtras();
		        	long newId = extras.getLong("ROWID");
		    		// The bill is advanced or deleted first. The toast then shows 0 when
		    		// AddTransaction returned ROWID 0; otherwise it shows the value afterPayment
		    		// returned.
		    		x=afterPayment();
		    		
		    		if (newId==0) x=0;
		    		
		    		String stToast = res.getString(R.string.transactions_added)+": "+x;
					Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_SHORT);
					toast.show();
		        break;
		        case ACT_ADD_BILL:
		        case ACT_EDIT_BILL: //The new or edited bill's reminder
		        	// Adding or editing a bill returns its row id, used to set or cancel that
		        	// bill's reminder to match its new AlarmWhen.
		        	checkAlarm((int)intent.getExtras().getLong("ROWID"));
		        break;
		        default:;
	        }
        }
		// Runs whatever the result code, so the forecast transactions are cleared whenever the
		// graph screen returns.
		if (requestCode ==CALL_GRAPHS){
			deleteNewTransactions();
		}
        // Re-checks the alarm for the last paid bill, if it still exists, because its due date may
        // have moved.
        if (lastPaymentId>0)
        	checkAlarm((int)lastPaymentId);
        // Always rebuilds the list, which also resets every group to open.
        filldata();
    }
    
 
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Loads the tapped bill so its date can decide which group it is in.
		mDbHelper.fetchBill(id);
		
		// A payment opens only if more than 4000 ms have passed since the last long-press collapse
		// and the tapped row's group is open.
		if (((Calendar.getInstance().getTimeInMillis()-justCollapse)>4000) && (getStatusGroup(getGroup(mDbHelper.PER_Date))==1)){

			justCollapse=0;
			
			Intent i = new Intent(this, AddTransaction.class);
			i.putExtra("ROWID",id);
			// Remembered so that afterPayment and the alarm check in onActivityResult know which
			// bill was paid.
			lastPaymentId=id;
			i.putExtra("TYPE",Expenses.BILL_PAYMENT);
			startActivityForResult(i, ACT_PAYMENT);
		}
    }
    
    /**
     * Row keys the binder uses to detect the first column call of each new row. filldata resets
     * both to 0.
     */
    private long previousRowId=0;
    private long currentRowId=0;
    
	//Links to other activities
	private OnClickListener callTabs = new OnClickListener() {
		
		public void onClick(View v) {
			if(vibrationOn){
				Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(60);
			}
			callTabs(v.getId());
		}
	};
    
 
    /**
     * Starts the screen for the tapped navigation button and then finishes this one, so the tabs
     * replace each other instead of stacking.
     */
    private void callTabs(int viewId){
    		Intent i=null;
    		switch (viewId){
	    		case R.id.imageButton1: //Accounts
					i = new Intent(this, Accounts.class);
	    			break;
				case R.id.imageButton2: //Statements
					i = new Intent(this, Statements.class);
					break;
					
				case R.id.imageButton3: //Expenses
					i = new Intent(this, Expenses.class);
					break;
					
				case R.id.imageButton4: //Bills
					i = new Intent(this, Bills.class);
					break;
					
				case R.id.imageButton5: //Budget
					i = new Intent(this, Budget.class);
					break;	
					
				case R.id.imageButton6: //Projects
					i = new Intent(this, Projects.class);
					break;	

				case R.id.imageButton8: //Others
					// The layout's size is passed to the graph screen as width and height, with
					// the two swapped when the display orientation is not 0.
					Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					int orientation = display.getOrientation();
					int width, hight;
					if(orientation==0){
						width=layout.getWidth();
						hight=layout.getHeight();
					} else {
						hight=layout.getWidth();
						width=layout.getHeight();
					}
					
					i = new Intent(this, AllGraphs.class);
					i.putExtra("WIDTH",width);
					i.putExtra("HIGHT",hight);
					break;	
					
				case R.id.reng_go_to_cat:
					i = new Intent(this,CatSettings.class);
					break;
				
				case R.id.reng_go_to_database:
					i = new Intent(this,DatabaseInfo.class);
					break;
			}
    		if (i != null){
    			startActivity(i);
    		}
    		// finish runs even when no screen matched, so a button with no case here simply closes
    		// this screen.
    		finish();
    }
    
	/**
	 * Each tap on the menu button toggles the drop-down menu between shown and hidden.
	 */
	private OnClickListener	callMenu	= new OnClickListener()
	{
		public void onClick(View v) {
			showMenu = !showMenu;
			if (showMenu){
				displayMenu.setVisibility(View.VISIBLE);
			}else{
				displayMenu.setVisibility(View.GONE);
			}
		}
	};

    
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		 boolean ret = true;
		    // While the menu is shown, Back only hides it; otherwise the key gets its default
		    // handling.
		    if (keyCode == KeyEvent.KEYCODE_BACK && showMenu) {
		        showMenu=false;
		        displayMenu.setVisibility(View.GONE);
		    }
		    else ret=super.onKeyDown(keyCode, event);
        return ret;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Cancelling the task runs its onCancelled, which clears the forecast transactions and
    	// hides the progress layout.
    	if (taskCreateTrans!=null)
    		taskCreateTrans.cancel(true);
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	// On a return to this screen that did not come through onActivityResult, the password
    	// screen opens if the PASSWORD_ACTIVATED preference is set.
    	if  (!fromOtherActivity){
	    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			boolean passwordActivated  = preferences.getBoolean("PASSWORD_ACTIVATED", false);
			
			if (passwordActivated){
        		Intent i = new Intent(this, EnterPassword.class);
        		i.putExtra("ACTION",1);
        		startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		
		fromOtherActivity=false;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// payDueBills returns how many transactions it created. A toast shows that count when it
    	// is above 0.
    	int num = mDbHelper.payDueBills(getApplicationContext());
    	if (num>0){
			Toast toast = Toast.makeText(getApplicationContext(), "Trans. created auto.: "+num, Toast.LENGTH_LONG);
			toast.show();
    	}
    	displayMenu.setVisibility(View.GONE);
    	
   	 	// Rebuilding the list here shows any changes payDueBills made.
   	 	filldata();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mDbHelper.closeAll();
    }
    
    
    
    /**
     * Finds the buttons and panels in list_bills and attaches their listeners. It must run after
     * setContentView.
     */
    private void setViews(){
		mBill = (Button) findViewById(R.id.b_add);
		mTransfer = (Button) findViewById(R.id.b_add_transfer);
		mGraph = (Button) findViewById(R.id.b_graph);
		mBill.setOnClickListener(addBill);
		mTransfer.setOnClickListener(addTransfer);
		mGraph.setOnClickListener(billGraph);
		
		
		progressBar = (ProgressBar) findViewById(R.id.marker_progress);
		layout = findViewById(R.id.layout);
		layoutProgress = findViewById(R.id.progress_layout);
		ib1 = (ImageButton) findViewById(R.id.imageButton1);
		ib2 = (ImageButton) findViewById(R.id.imageButton2);
		ib3 = (ImageButton) findViewById(R.id.imageButton3);
		ib4 = (ImageButton) findViewById(R.id.imageButton4);
		ib5 = (ImageButton) findViewById(R.id.imageButton5);
		ib6 = (ImageButton) findViewById(R.id.imageButton6);
		ib7 = (ImageButton) findViewById(R.id.imageButton7);
		ib8 = (ImageButton) findViewById(R.id.imageButton8);
		ib9 = (ImageButton) findViewById(R.id.imageButton9);
		ib1.setOnClickListener(callTabs);
		ib2.setOnClickListener(callTabs);
		ib3.setOnClickListener(callTabs);
		ib4.setOnClickListener(callTabs);
		ib5.setOnClickListener(callTabs);
		ib6.setOnClickListener(callTabs);
		ib7.setOnClickListener(callTabs);
		ib8.setOnClickListener(callTabs);
		ib9.setOnClickListener(callTabs);
		
		rengGo1 = (View)findViewById(R.id.reng_go_to_cat);
		rengGo2 = (View)findViewById(R.id.reng_go_to_database);
		rengGo1.setOnClickListener(callTabs);
		rengGo2.setOnClickListener(callTabs);
		
		rengHelp = findViewById(R.id.help);
		
		mMenu =  (ImageButton) findViewById(R.id.menu);
		mMenu.setOnClickListener(callMenu);

		displayMenu =  findViewById(R.id.display_menu);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
    	mDbHelper = new DataDbAdapter(this);
    	// The adapter is opened before any screen logic runs and closed in onDestroy with
    	// closeAll.
    	mDbHelper.open();
    		
        setContentView(R.layout.list_bills);
        
        setViews();
        
        // The res field is filled here, and the listeners read it only when clicked. The local res
        // below shadows it only for the colour lookups.
        this.res = getResources();
        
        Resources res = getResources();
        colorPositiveDark=res.getColor(R.color.number_positive_dark);
        colorNegativeDark=res.getColor(R.color.number_negative_dark);
        textBillsDue=res.getColor(R.color.text_bills_due);
        textBillsToday=res.getColor(R.color.text_bills_today);
        textBillsFuture=res.getColor(R.color.text_bills_future);

        
		int totBills = mDbHelper.numBills();
		// The help panel shows only when there are between 1 and 3 bills.
		if ((totBills<=3)&&(totBills!=0)) rengHelp.setVisibility(View.VISIBLE);
		else rengHelp.setVisibility(View.GONE);
        
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	vibrationOn = preferences.getBoolean("VIBRATION_ACTIVATED",true);
    
    	// Clears any forecast transactions left from an earlier run before anything else reads
    	// them.
    	deleteNewTransactions();
    	
    	
     	// Brings every bill's reminder in line with its stored AlarmWhen when the screen is
     	// created.
     	checkAllAlarms();
    	
    }
    
    
    /**
     * Due-date text colours, read from resources in onCreate and used by binder column 17.
     */
    public int textBillsDue;
    public int textBillsToday;
    public int textBillsFuture;
    
	
	/**
	 * Writes one transaction for each occurrence of every bill, from its date up to its end, while
	 * updating the progress bar. It opens the graph screen when done.
	 */
	public class createNewTransaction extends AsyncTask<Void, Integer, Integer> {
			int totNewTrans=0;
			/**
			 * Counts transactions added across all bills. It caps the total at 2000 and drives the
			 * progress percentage.
			 */
			int x=0;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.i("TEST","onPreExecute");
				layoutProgress.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				// The estimate is computed on the UI thread before the background work starts. It
				// only scales the progress bar.
				totNewTrans=checkNumberNewTransactions();
				
		    }
		 
			@Override
			protected Integer doInBackground(Void... arg0) {
		        
					Cursor cursor;
			    	cursor = mDbHelper.fetchAllBills(); 
			    	if(cursor!=null)
				    	if (cursor.moveToFirst())
				    		do{
				    			// A cancel seen between bills closes the cursor and leaves the
				    			// do-while loop.
				    			if (isCancelled()){
				    				
				    				cursor.close();
				    				break;
				    			}
				    			
								long date = cursor.getLong(cursor.getColumnIndexOrThrow("Date")); 	
								int freq = cursor.getInt(cursor.getColumnIndexOrThrow("TypeFreq"));
								int every = cursor.getInt(cursor.getColumnIndexOrThrow("Frequency"))+1;
								long until = cursor.getLong(cursor.getColumnIndexOrThrow("AlarmOn"));
								int xAccount = cursor.getInt(cursor.getColumnIndexOrThrow("Account"));
								int xStatus = cursor.getInt(cursor.getColumnIndexOrThrow("Status"));
								int xCategory = cursor.getInt(cursor.getColumnIndexOrThrow("CatId"));
								String stComments = cursor.getString(cursor.getColumnIndexOrThrow("Comments"));
								String stNote = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
								double xAmmount = cursor.getDouble(cursor.getColumnIndexOrThrow("Ammount"));
								int xAccount2 = cursor.getInt(cursor.getColumnIndexOrThrow("Account2"));
								
								Calendar c1 = Calendar.getInstance();
								Calendar c2 = Calendar.getInstance();
								
								c1.setTimeInMillis(date);
								
								// The end date follows the same rule as
								// checkNumberNewTransactions: AlarmOn if above 0, otherwise the
								// bill date plus the chosen span.
								if(until>0)c2.setTimeInMillis(until);
								else {
									c2.setTimeInMillis(date);
									switch(timeForcast){
										case 0: c2.add(Calendar.MONTH, 1); break;
										case 1: c2.add(Calendar.MONTH, 3); break;
										case 2: c2.add(Calendar.MONTH, 6); break;
										case 3: c2.add(Calendar.YEAR, 1); break;
										default: ;
									}
								}
								// The end date is excluded. Example: monthly from Jan 5 with end
								// Apr 5 gives Jan 5, Feb 5 and Mar 5.
								while((c1.before(c2))&&x<2000){
									x++;
									if(totNewTrans>0){
										// Example: with an estimate of 3, the second transaction
										// reports 2 * 100 / 3 = 66 percent.
										publishProgress(x*100/totNewTrans);
									}
									// For a transfer, the amount is made positive. The source
									// account then gets the negated amount and the second account
									// the positive one.
									if (xAccount2>0) 
										xAmmount = Math.abs(xAmmount);
									
									if(!isCancelled()){
										// Passes the source transaction's id into the destination
										// transaction. updateTypeTransaction then stores the
										// destination id on the source, so the two halves point at
										// each other.
										long idFrom = mDbHelper.addTransaction
												(xAccount, xStatus, xCategory, stComments, xAccount2>0 ? -xAmmount : xAmmount, 0, c1.getTimeInMillis(), stNote, -1L, 0, 0);
										if (xAccount2>0){
											x++;
											// A cancel between the two halves of a transfer clears
											// the forecast transactions already written, so no
											// half-made transfer is left.
											if(isCancelled()){
												Log.w("TEST","CANCEL-2");
												cursor.close();
												mDbHelper.deleteTempTransactions();
												break;
											}
											long idTo = mDbHelper.addTransaction
													(xAccount2, xStatus, xCategory, stComments, xAmmount, (int)idFrom, c1.getTimeInMillis(), stNote, -1L, 0, 0);
											mDbHelper.updateTypeTransaction(idFrom, (int)idTo);
 
										}
									} else{
										Log.w("TEST","CANCEL-1");
										cursor.close();
										mDbHelper.deleteTempTransactions();
										break;
									}
									//Find next Date
			    	    			switch (freq){
			    		    		case 0: 
			    		    			c1.add(Calendar.DAY_OF_YEAR, 7*(every));
			    		    			break;
			    		    		case 1: c1.add(Calendar.MONTH, 1*(every));break;
			    		    		case 2: c1.add(Calendar.YEAR, 1*(every));break;
			    		    		case 3: c1.add(Calendar.DAY_OF_YEAR, 1*(every));break;
			    	    			}
								}
				    			
							// A cancel inside a bill has closed the cursor, so the loop stops here.
							}while (!isCancelled() && cursor.moveToNext());
			    	
			    	cursor.close();
			    	
			    	// Any cancel during the run also clears the forecast transactions here, after
			    	// the loop ends.
			    	if(isCancelled()){
			    		Log.w("TEST","CANCEL-3");
			    		mDbHelper.deleteTempTransactions();
			    	}
				// Returns the number of transactions written, counting both halves of each
				// transfer.
				return x;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values[0]);
				// Runs on the UI thread with each value passed to publishProgress.
				progressBar.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
		    	layoutProgress.setVisibility(View.GONE);

		    	// Opens the graph screen only after a run that was not cancelled. Its return under
		    	// CALL_GRAPHS clears the forecast transactions.
		    	callGraph();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				Log.w("TEST","DELETEING");
				// Cancelling removes everything the task wrote and hides the progress layout,
				// leaving the graph screen unopened.
				mDbHelper.deleteTempTransactions();
				Log.w("TEST","END_DELETEING");
				layoutProgress.setVisibility(View.GONE);
			}
    }
}
