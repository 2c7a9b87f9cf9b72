/*
 * Restores the app database from a backup file on external storage, and writes transaction exports
 * as CSV files under the Spensa folder there. Restore looks for the backup under Spensa/Backup and
 * copies it byte for byte over the database file, with toasts reporting progress and failure.
 * exportingTransCont picks a dated file name from typeExp, then writes a header, summary totals,
 * one row per transaction and optional total sections. It reads its inputs from static state held
 * by Statements, Expenses, ReportStatement and AddTransaction, and from fields that DataDbAdapter
 * fills during fetch calls, so those must be set before it runs. typeExp must be set before
 * exporting, and nameFile keeps the name of the last export.
 */
package com.welsalor.cug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.Date;

public class Export {
	
	/**
	 * These are instance finals with constant initializers, so they count as constant expressions
	 * and can serve as case labels in the switches below.
	 */
	public final int EXP_ST=0;	//Export statement
	public final int EXP_REP=1;   //Export expenses report
	public final int EXP_ALL=2;	//Export ALL
	
	/**
	 * Selects which sections and queries the export uses. A value other than the three constants
	 * leaves nameFile unchanged and skips every typed section.
	 */
	public int typeExp=EXP_ST;
	
	/**
	 * Built once per instance from the external storage root when the object is created.
	 */
	public final String foldername=Environment.getExternalStorageDirectory()+"/Spensa";
	public String nameFile="";
	
	/**
	 * Returns true only after the whole backup has been copied. A missing folder or backup file,
	 * or any IOException, gives false, and each case shows a toast.
	 */
	public boolean Restore(Context context){
		
		Resources res=context.getResources();
		Toast msg = Toast.makeText(context, res.getString(R.string.importing_database), Toast.LENGTH_SHORT);
		msg.show();
		
		File data = Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
		String currentDBPath = "/data/com.welsalor.cug/databases/data";
		// The target is the live database file, resolved by name through the context.
		File currentDB = context.getDatabasePath(DataDbAdapter.DATABASE_NAME);
		File eFile;
		boolean value=false;

		File path=Environment.getExternalStorageDirectory();
		
		File folder=new File(path,"Spensa/Backup");
		
        
		if(!folder.exists()){
			Toast msg2 = Toast.makeText(context, res.getString(R.string.backup_file_no_found), Toast.LENGTH_LONG);
			msg2.show();
		}else{
			// The backup must carry the same file name as the database, so a backup made under
			// another name is not found.
			eFile=new File(folder, currentDB.getName());
		
			//Never overwrite the database with a missing backup
			if(!eFile.exists()){
				Toast msg3 = Toast.makeText(context, res.getString(R.string.backup_file_no_found), Toast.LENGTH_LONG);
				msg3.show();
				return false;
			}
			
			try {
				// FileOutputStream truncates the database file when it opens, and transferFrom
				// from position 0 for source.size() bytes then writes the whole backup into it.
				source = new FileInputStream(eFile).getChannel();
				// The inner finally closes both channels even when opening the database or
				// transferFrom throws; that IOException still reaches the outer catch and yields false.
				try {
					destination = new FileOutputStream(currentDB).getChannel();
					destination.transferFrom(source, 0, source.size());
				} finally {
					if (source != null) {
						source.close();
					}
					if (destination != null) {
						destination.close();
					}
				}
			} catch (IOException e) {
				// Every IOException in the copy, including one raised while opening the backup,
				// shows this same fixed text, and the exception is logged.
				Toast msg1 = Toast.makeText(context, "The Database is open", Toast.LENGTH_LONG);
				msg1.show();
				
				Log.e("mypck", e.getMessage(),e);
				return false;
			}
			Toast msg2 = Toast.makeText(context, res.getString(R.string.restoring_succesfull), Toast.LENGTH_LONG);
			value=true;
			msg2.show();
		}
		
		
		return value;
	}
	////////////////////////////////////////////////////////////////////////
	private double numbers(double xnum) {
		
	    // Rounds to two decimals through Math.round, for example 3.14159 becomes 314.159, then
	    // 314, then 3.14. The result stays a double, so 5 prints later as 5.0 and not 5.00.
	    return Math.round(xnum*100.0)/100.0;
	}
	
	private String quote(String s) {
		// CSV quoting: each inner quote is doubled and the whole value is wrapped in quotes, so
		// a"b becomes "a""b".
		return "\""+s.replace("\"", "\"\"")+"\"";
	}
	
	/**
	 * Returns TRUE only when every write and close succeeds. It returns false when external
	 * storage is not mounted or when an IOException is caught, and other runtime exceptions
	 * propagate to the caller.
	 */
	public Boolean exportingTransCont(Context ctx,DataDbAdapter mDbHelper) {

		Resources res=ctx.getResources();

		String state=Environment.getExternalStorageState();
		//We can export
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			//Create Spensa folder if doesnt exist
			File file=new File(foldername);
			// The mkdirs result is ignored. If the folder cannot be made, opening the stream below
			// throws FileNotFoundException, and the method returns false.
			file.mkdirs();
			//date of cvs
			Date today = new Date();

			// The name is the current day as yyyyMMdd followed by a suffix for the type, such as
			// _Statement.csv for EXP_ST.
			switch(typeExp) {

			case EXP_ST:
				nameFile= DateFormat.format("yyyyMMdd",today)+"_Statement.csv";
				break;
			case EXP_REP:
				nameFile= DateFormat.format("yyyyMMdd",today)+"_Report.csv";
				break;
			case EXP_ALL:
				nameFile= DateFormat.format("yyyyMMdd",today)+"_all.csv";
				break;
			
			}

			file=new File(foldername, nameFile);
			
			// create output stream with file as parameter
			FileOutputStream fos = null;
			Cursor mExpensesCursor = null;
			Cursor mCursorAccountTotal = null;
			Cursor mCursorCatTotal = null;
			Cursor mCursorCatTotal1 = null;
			try {
				fos = new FileOutputStream(file);
				// Uses the platform default charset, because no encoding is given.
				Writer w = new OutputStreamWriter(fos); //This also, in the Constructor, supports an Encoding param.
				String st="";
				
				switch(typeExp) {
				
				case EXP_ST:
					//Header
					String[] CARDS = res.getStringArray(R.array.types_of_accounts);
					
					//Current account
					mDbHelper.fetchInfoAccount(Statements.mActualAccount);
					// fetchInfoAccount fills the ACC_ fields on mDbHelper, so they must be read
					// only after that call. ACC_Type indexes the account types array and must be
					// in its range.
					String stBank=mDbHelper.ACC_Bank;
					int xType=mDbHelper.ACC_Type;
					String stType=CARDS[xType];
					String stCardNum=mDbHelper.ACC_CardNum;
					String stTitleAccount=mDbHelper.ACC_Title;
			
					String stHeader=stBank+" "+" "+stType+"-"+stCardNum+"     "+stTitleAccount+"\n";
					w.write(stHeader);
					
				
				break;
				
				}
				
				switch(typeExp) {
				
				// The date range is wrapped in quotes so that any comma produced by the formatted
				// pattern stays in one cell.
				case EXP_ST:
					//Dates
					st="\""+DateFormat.format(res.getString(R.string.mmmm_d),Statements.xDate2)+" - "+
							DateFormat.format(res.getString(R.string.mmmm_d_yyyy),Statements.xDate3print)+"\"\n\n";
					w.write(st);
				
					break;
				
				case EXP_REP:
					//Date
					st="\""+DateFormat.format("MMMM yyyy",Expenses.mMonthFirst)+"\"\n\n";
					w.write(st);
					break;
					
				
				}
				
				//Get current currency
				SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(ctx);
				// A stored default currency takes priority; without one, the first currency from
				// the database is used for the report queries.
				String stCurrencyDefault=settings.getString("CURRENCY_DEFAULT_LIST", null);
				
				//If none exists
				if(stCurrencyDefault==null) {
					stCurrencyDefault=mDbHelper.getFirstCurrency();
				}
				
				switch(typeExp) {
				
				case EXP_ST:
					//Get totals
					//Current balance				
					double  balanceStatement=mDbHelper.getBalanceEndofDate(Statements.mActualAccount, Statements.xDate2, Statements.xDate3);
					
					//Total previous balance
			
					double balancePrevious=mDbHelper.getBalanceEndofDate(Statements.mActualAccount, Statements.xDate1, Statements.xDate2);
					
					//Total income
					double balanceIncome=mDbHelper.getBalanceIncome(Statements.mActualAccount, Statements.xDate1, Statements.xDate2,Statements.xDate3);
					
					//Total expenses
					double balanceExpenses=mDbHelper.getBalanceExpenses(Statements.mActualAccount, Statements.xDate1, Statements.xDate2,Statements.xDate3);
					
					
					// The three commas put the label in the first column and the rounded amount in
					// the fourth.
					st=res.getString(R.string.previous_balance)+",,,"+numbers(balancePrevious)+"\n";
					w.write(st);
					st=res.getString(R.string.income)+",,,"+numbers(balanceIncome)+"\n";
					w.write(st);
					st=res.getString(R.string.expenses)+",,,"+numbers(balanceExpenses)+"\n";
					w.write(st);
					st=res.getString(R.string.new_balance)+",,,"+numbers(balanceStatement)+"\n\n";
					w.write(st);
					
					break;
				
				case EXP_REP:
					//Totals
					//Total income this month
					double income1=mDbHelper.getBalanceVisibleMultipleCurrencies(Expenses.mMonthFirst,Expenses.mMonthEnd,false,stCurrencyDefault);
					
					//Total expenses this month
					double expenses1=mDbHelper.getBalanceVisibleMultipleCurrencies(Expenses.mMonthFirst,Expenses.mMonthEnd,true,stCurrencyDefault);
					
					//Balance this month
					double totalBalance=income1+expenses1;
					
					//Balance end of month
					double balanceMonth=mDbHelper.getBalanceTotalVisible(Expenses.mMonthEnd);
					
					//Balance beginning of month
					double balanceBegOfMonth=balanceMonth-totalBalance;
					
					st=res.getString(R.string.balance_beginning_month)+",,,"+numbers(balanceBegOfMonth)+"\n";
					w.write(st);
					st=res.getString(R.string.total_income)+",,,"+numbers(income1)+"\n";
					w.write(st);
					st=res.getString(R.string.total_expenses)+",,,"+numbers(expenses1)+"\n";
					w.write(st);
					st=res.getString(R.string.total_this_month)+",,,"+numbers(totalBalance)+"\n";
					w.write(st);
					st=res.getString(R.string.balance_end_month)+",,,"+numbers(balanceMonth)+"\n\n";
					w.write(st);
					
					
					break;
				
				}
				
				
				//List transactions
				mExpensesCursor = null;
			
				switch(typeExp) {
				
				// Each cursor's rows become the transaction lines. EXP_ALL has no header or totals
				// before this list, so its file starts with the column headings.
				case EXP_ST:
					mExpensesCursor=mDbHelper.fetchAllExpenses(Statements.mActualAccount,Statements.xDate1,Statements.xDate2,Statements.xDate3);
					break;
				case EXP_REP:
					mExpensesCursor=mDbHelper.fetchAllExpensesVisible(Expenses.mMonthFirst, Expenses.mMonthEnd);
				
				break;
				case EXP_ALL:
					mExpensesCursor=mDbHelper.fetchAllExpenses();
				
					break;
				
				}
				
				int count=0;
				int max=mExpensesCursor.getCount();

				//New fields and headings
				st="";
				String st1="";
				boolean first=true;
				// The header and every row walk order[0..10] with the same selected test, so
				// headings and cells line up column for column. Hyphens are removed from headings
				// only.
				for(int i=0;i<11;i++) {

					if(ReportStatement.selected[ReportStatement.order[i]]) {
						st1=ReportStatement.fields[ReportStatement.order[i]];
						//Remove hyphen
						st1=st1.replace("-", "");
						
						if (first) {
							st=st1;
							first=false;
					
						}else {
							st=st+","+st1;
						}
						
					}
					
				}
			
				// The headings row ends with a newline and is flushed before any transaction rows
				// are written.
				w.write(st);
				w.write("\n");
				w.flush();
				
				//Fill info. 
				 
				
				while (mExpensesCursor.isAfterLast() == false && count<=max) {
					
					// st and first are reset for each cursor row, so every row starts a fresh line
					// and the first selected cell gets no leading comma.
					st="";
					first=true;
											
					for(int i=0;i<11;i++) {
					
						if(ReportStatement.selected[ReportStatement.order[i]]) {
							
							st1="";

							// Each case fills st1 for one column. A case that finds nothing leaves
							// st1 empty, so the cell stays empty and the columns still line up
							// with the headings.
							switch(ReportStatement.order[i]) {
								
							case 0:
								//Date
								long xdate = mExpensesCursor.getLong(mExpensesCursor
										.getColumnIndexOrThrow("Date"));
									// The stored value is epoch milliseconds, printed in the
									// device locale's short date style.
									Date d = new Date(xdate);
									java.text.DateFormat df=java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
									st1 = df.format(d); 
						
								break;
							case 1:
								//TitleAccount
								st1 = mExpensesCursor.getString(mExpensesCursor
										.getColumnIndexOrThrow("TitleAccount"));
								if(st1==null) {
									st1="";
								}
								break;
									
							case 2:
									//SubTitle
								st1 = mExpensesCursor.getString(mExpensesCursor
										.getColumnIndexOrThrow("SubTitle"));
								if(st1==null) {
									st1="";
								}
							break;
							case 3:
									//Category
								st1 = mExpensesCursor.getString(mExpensesCursor
										.getColumnIndexOrThrow("CatTitle"));
								if(st1==null) {
									st1="";
								}else {
									// Text fields that may hold commas are wrapped in quotes so
									// they stay in one column; inner quotes are doubled. Account
									// titles and subtitles are not quoted.
									st1=quote(st1);
								}
							
							break;
							case 4:
								//Subcategory
								st1 = mExpensesCursor.getString(mExpensesCursor
										.getColumnIndexOrThrow("SubCat"));
								if(st1==null) {
									st1="";
								}else {
									st1=quote(st1);
								}
							
							break;
							case 5:
								//Ammount
								double xAmmount = mExpensesCursor.getDouble(mExpensesCursor
										.getColumnIndexOrThrow("Ammount"));
														
								//Show with decimals
								st1= Double.toString(numbers(xAmmount));	

							
							break;
							case 6:
								//Note
								st1 = mExpensesCursor.getString(mExpensesCursor
										.getColumnIndexOrThrow("Note"));
								if(st1==null) {
									st1="";
								}else {
										st1=quote(st1);
								}
							break;
							case 7:
								//Comments
								st1 = mExpensesCursor.getString(mExpensesCursor
										.getColumnIndexOrThrow("Comments"));
								if(st1==null) {
									st1="";
								}else {
									st1=quote(st1);
								}
							break;
							case 8:
							//Tags
								long xCategoryT = mExpensesCursor.getLong(mExpensesCursor
										.getColumnIndexOrThrow("Category"));
							
								//Get the rowId of the transaction
								long xRow10 = mExpensesCursor.getLong(mExpensesCursor
										.getColumnIndexOrThrow("_id"));
							
								//Check if the category has tags
								int numTags=mDbHelper.getNumTags(xCategoryT);
								// Only the tag whose id mDbHelper holds in TAG_RowId1 is exported,
								// paired with the title in TAG_Title1. When the category has no
								// tags, the cell stays empty.
								if(numTags>0) {
									String stTagValue=mDbHelper.fetchTagValue(xRow10, mDbHelper.TAG_RowId1);
									if(stTagValue==null) {
										st1="";
									}else {
										st1=mDbHelper.TAG_Title1+": "+stTagValue;
									}
									
								}
			
						break;
						case 9:
							//Project
								long xProjectId = mExpensesCursor.getLong(mExpensesCursor
										.getColumnIndexOrThrow("ProjectId"));
								// A project id of 0 or less leaves the cell empty. Otherwise
								// fetchDataProject fills PRO_Title, which is read right after.
								if(xProjectId>0) {
									mDbHelper.fetchDataProject(xProjectId);
									st1=mDbHelper.PRO_Title;
								}
						break;
						case 10:
							//Photo
						
							long xRow11 = mExpensesCursor.getLong(mExpensesCursor
							.getColumnIndexOrThrow("_id"));
							// The photo path is built from the row id, so row 42 looks for
							// R42.jpg. The path is written only when that file exists.
							File xFile=new File(AddTransaction.photoPathDir,"R"+xRow11+".jpg");						
							if(xFile.exists()==true) {
								st1=AddTransaction.photoPathDir+"/R"+xRow11+".jpg";
								}
						
						break;
				
					
							}
	
							// Joins the selected cells with commas, using the same first flag
							// pattern as the headings row.
							if (first) {
									st=st1;
									first=false;
							
							}else {
								st=st+","+st1;
							}
						
						}
						
					}
					
					st=st+"\n";
					//Write record
					w.write(st);
							
					
				  // Moving the cursor forward is what lets isAfterLast end the loop. count rises
				  // by one per row alongside it.
				  mExpensesCursor.moveToNext();
				  count++;
				 
				}
				
				//Close cursor
				mExpensesCursor.close();
				
				// Subaccount totals always use the statement's account and dates from Statements,
				// whatever typeExp is. Each line puts the title in the second column and the total
				// in the fourth.
				if(ReportStatement.checksub.isChecked()) {
	
					//Get totals by Account  
					mCursorAccountTotal=mDbHelper.fetchAccountsTotals(Statements.mActualAccount, Statements.xDate1, Statements.xDate2,Statements.xDate3);
					
					count=0;
					max=mCursorAccountTotal.getCount();
					
					//Show heading if total rows >0
					if(max>0) {
						// The heading is written only when at least one total row exists.
						st="\n\n"+res.getString(R.string.totals_subaccount)+"\n";
						w.write(st);
						
					}
					
					while (mCursorAccountTotal.isAfterLast() == false && count<=max) {
						double TotSub=mCursorAccountTotal.getDouble(1);
						
						String stTitle=mCursorAccountTotal.getString(0);
						
						if(stTitle==null) {
							stTitle="";
						}
						
						st=","+stTitle+",,"+numbers(TotSub)+"\n";
						w.write(st);
						
						mCursorAccountTotal.moveToNext();
						count++;
					}
							
				mCursorAccountTotal.close();
					
				}
				
				if(ReportStatement.checkcat.isChecked()) {
					//Get totals by Category 
					mCursorCatTotal=null;	
					
					double sum=0.0;
					count=0;
					
					switch(typeExp) {
					
					case EXP_ST:
						mCursorCatTotal=mDbHelper.getCategoryTotals(Statements.mActualAccount, Statements.xDate1, Statements.xDate2, Statements.xDate3);
						
						// The uncategorized sum is written before the category rows and only when
						// it is nonzero. Because the heading depends only on the cursor count, an
						// uncategorized line can appear without a heading.
						sum=mDbHelper.getTotalNoCatVisible(Statements.mActualAccount, Statements.xDate1, Statements.xDate2, Statements.xDate3, false,true);
						
						break;
					case EXP_REP:
						mCursorCatTotal=mDbHelper.getCategoryTotal(Expenses.mMonthFirst,Expenses.mMonthEnd,stCurrencyDefault);
														
						sum=mDbHelper.getBalanceNoCatVisible(Expenses.mMonthFirst, Expenses.mMonthEnd, true,stCurrencyDefault);
					
						break;
					}
					max=mCursorCatTotal.getCount();
						
					//Show heading if total rows > 0
					if(max>0) {
							st="\n\n"+res.getString(R.string.totals_category)+"\n";
							w.write(st);
						}
													
					if(sum!=0) {
						
						st=","+res.getString(R.string.uncategorized)+",,"+numbers(sum)+"\n";
						w.write(st);
					}
					
					
					while (mCursorCatTotal.isAfterLast() == false && count<=max) {
						double TotSub=mCursorCatTotal.getDouble(1);
									
						String stTitle=mCursorCatTotal.getString(0);
						
						if(stTitle==null) {
							stTitle="";
						}
											
						st=","+stTitle+",,"+numbers(TotSub)+"\n";
						w.write(st);
													
						mCursorCatTotal.moveToNext();
						count++;
					}
							
				mCursorCatTotal.close();
			
				}
					//Both Account and Category
				if(ReportStatement.checkboth.isChecked()) {
							
					//Get all subaccounts totals 
					mCursorAccountTotal=mDbHelper.fetchAccountsTotals(Statements.mActualAccount, Statements.xDate1, Statements.xDate2,Statements.xDate3);
					
					count=0;
					max=mCursorAccountTotal.getCount();
					
					//Show heading if total rows > 0
					if(max>0) {
						st="\n\n"+res.getString(R.string.totals_subaccounts_categories)+"\n";
						w.write(st);
					}
					
					
					while (mCursorAccountTotal.isAfterLast() == false && count<=max) {
						
						double TotSub=mCursorAccountTotal.getDouble(1);
						long subAcc=mCursorAccountTotal.getLong(2);
						String stTitle=mCursorAccountTotal.getString(0);
						
						if(stTitle==null) {
							stTitle="";
						}
						
						st="\n"+stTitle+",,"+numbers(TotSub)+"\n";
						w.write(st);
											
						// A new category cursor is opened for each subaccount and closed before
						// the next one. The finally block closes whichever cursor was opened last.
						mCursorCatTotal1=mDbHelper.getCategoryTotalsSubAccount(subAcc, Statements.xDate1, Statements.xDate2, Statements.xDate3);
												
						int count1=0;
						int max1=mCursorCatTotal1.getCount();
											
						//Get uncategorized
						double sumUn=mDbHelper.getExpensesNoCatSubAccount(subAcc,Statements.xDate1, Statements.xDate2, Statements.xDate3);
												
						if(sumUn!=0) {
						
							st=","+res.getString(R.string.uncategorized)+",,"+numbers(sumUn)+"\n";
							w.write(st);
						}
										
						
						while (mCursorCatTotal1.isAfterLast() == false && count1<=max1) {
							double TotSub1=mCursorCatTotal1.getDouble(1);
						
							String stTitle1=mCursorCatTotal1.getString(0);
							if(stTitle1==null) {
								stTitle1="";
							}
					
							st=","+stTitle1+",,"+numbers(TotSub1)+"\n";
							w.write(st);
					
							mCursorCatTotal1.moveToNext();
							count1++;
						}
							
						mCursorCatTotal1.close();
				
						mCursorAccountTotal.moveToNext();
						
						count++;
					}
							
				mCursorAccountTotal.close();
				
				}
				// Closing the writer also closes the underlying stream. fos is closed again
				// afterwards, and in finally as well.
				w.close();
				fos.close();
				//OK
				return true;

			} catch (FileNotFoundException e) {
				// The failure is printed and the method goes on past the try to return false,
				// after finally has released the cursors and the stream.
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success as well as on failure, so every cursor opened so far, and the
				// output stream, are closed on both paths.
				if (mExpensesCursor != null) {
					mExpensesCursor.close();
				}
				if (mCursorAccountTotal != null) {
					mCursorAccountTotal.close();
				}
				if (mCursorCatTotal != null) {
					mCursorCatTotal.close();
				}
				if (mCursorCatTotal1 != null) {
					mCursorCatTotal1.close();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			}
		
		//Error
		return false;
		
  		}

}
