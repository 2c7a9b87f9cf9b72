/*
 * Runs one form screen that creates or edits a transaction, transfer, bill, bill payment or
 * template, picked by the TYPE and ROWID extras that onCreate reads. onCreate loads the starting
 * values from DataDbAdapter into the x-prefixed fields, and those fields hold the form's state.
 * Tapping a row opens a picker activity under its own request code, or a dialog. onActivityResult
 * or the dialog callback writes the picked value back into a field, and filldata redraws the form
 * from the fields. filldata also derives values such as the total of split rows, so it has to run
 * after field changes. The save listeners write the fields to the database, link the two rows of a
 * transfer to each other, and hand the resulting row id back to the caller.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;

public class AddTransaction extends Activity {
	/**
	 * Photos are kept as files in this folder. An edited record's photo is named R<id>.jpg. A new
	 * record uses test.jpg until a save renames it after the new row id.
	 */
	public static String photoPathDir = "/sdcard/Spensa/Photo";
	/**
	 * These are request codes for startActivityForResult, and onActivityResult switches on them to
	 * decide which field the returned extras fill. Each code must stay distinct from the others
	 * this screen starts.
	 */
	private final int CHANGE_PRICE = 1;
	private final int CHANGE_CATEGORY = 2;
	private final int CHANGE_COMMENTS = 3;
	private final int CHANGE_NOTE = 4;
	private final int CHANGE_ACCOUNT_FROM = 5;
	private final int CHANGE_ACCOUNT_TO = 6;
	private final int CHANGE_STATUS = 7;
	private final int TAKE_PICTURE = 8;
	/**
	 * This is a showDialog id rather than a request code; onCreateDialog maps it to the alarm time
	 * picker.
	 */
	private final int TIME_DIALOG_ID = 9;
	private final int CHANGE_TAG = 10;
	private final int CHANGE_UNTIL = 11;
	private final int CHANGE_ACCOUNT1 = 12;
	private final int CHANGE_ACCOUNT2 = 13;
	private final int CHANGE_ACCOUNT3 = 14;
	private final int CHANGE_AMMOUNT1 = 15;
	private final int CHANGE_AMMOUNT2 = 16;
	private final int CHANGE_AMMOUNT3 = 17;
	private final int CHANGE_TITLE_TEMPLATE = 18;
	/**
	 * This is a showDialog id for the picker that changes the time of day of xDate.
	 */
	private final int CHANGE_TIME_DIALOG_ID = 19;
	private final int CHANGE_DATA = 20;
	/**
	 * The five amount codes must stay consecutive, because ChangeAmountCat builds the code as
	 * CHANGE_AMOUNT_CAT1+n-1. Row 3, for example, gives 21+2=23, which is CHANGE_AMOUNT_CAT3.
	 */
	private final int CHANGE_AMOUNT_CAT1 = 21;
	private final int CHANGE_AMOUNT_CAT2 = 22;
	private final int CHANGE_AMOUNT_CAT3 = 23;
	private final int CHANGE_AMOUNT_CAT4 = 24;
	private final int CHANGE_AMOUNT_CAT5 = 25;
	/**
	 * These must stay consecutive too, since ChangeCategory(num) requests CHANGE_CAT1+num-1. Row
	 * 5, for example, gives 26+4=30.
	 */
	private final int CHANGE_CAT1 = 26;
	private final int CHANGE_CAT2 = 27;
	private final int CHANGE_CAT3 = 28;
	private final int CHANGE_CAT4 = 29;
	private final int CHANGE_CAT5 = 30;
	private final int CHANGE_SPLIT_AMOUNT = 31;
	private final int CHANGE_TIP_CALCULATOR = 32;
	private final int CHANGE_CURRENCY_CONVERTER = 33;
	private final int CHANGE_TRANSFER_DIF_CURRENCIES = 34;
	/**
	 * This is the request code for the password screen. A cancelled result from it relaunches the
	 * same screen, so cancelling does not get past it.
	 */
	private final static int ACTION_ENTER_PASSWORD = 1012;
	/**
	 * This is true when this record's photo file exists. The camera button then offers view,
	 * delete or retake instead of shooting at once.
	 */
	private Boolean thereIsPhoto =false;
	/**
	 * Tracks whether the options panel is open, so the back key closes it before leaving the
	 * screen.
	 */
	private Boolean showOptions=false;
	private TextView mDate;
	private TextView mTime;
	private TextView mCategory;
	private TextView mComments;
	private TextView mTitle;
	private TextView mUntil;
	private TextView mNote;
	private TextView mTemplate;
	private TextView mAmmount;
	private TextView mStatus;
	private TextView mStatusLabel;
	private TextView mAccountFrom;
	private TextView mAccountFromLabel;
	private TextView mFrequency;
	private View rectSplitCat1;
	private View rectSplitCat2;
	private View rectSplitCat3;
	private View rectSplitCat4;
	private View rectSplitCat5;
	private View dividerCat;
	private View dividerSplitCat3;
	private View dividerSplitCat4;
	private View dividerSplitCat5;
	private View rectBillFrequency;
	private View rectBillOften;
	private View rectBillAlarm;
	private View rectBillAuto;
	private View rectAccountFrom;
	private View rectAccountTo;
	private View rectCategory;
	private View rectTag1;
	private View rectTag2;
	private View rectTag3;
	private View rectProjectInput;
	private View rectAmmount;
	private View rectComments;
	private View rectStatus;
	private View rectDate;
	private View rectTemplate;
	private View rectUntil;
	private View rectNote;
	private View rectTot1;
	private View rectTot2;
	private View rectTot3;
	private View rectTaxes;
	private View boxBill;
	private View boxProject;
	private View boxSplitCat;
	private View boxTemplate;
	private View displayMenu;
	private View rectMenuSplitAccounts;
	private View rectMenuSplitAmount;
	private View rectMenuSplitCategories;
	private View rectMenuCurrencyCalculator;
	private View rectMenuTipCalulator;
	private View dividerFrom;
	private View dividerTag1;
	private View dividerTag2;
	private View dividerTag3;
	private View dividerUntil;
	private View dividerAcc1;
	private View dividerAcc2;
	private View dividerAcc3;
	private View dividerDate;
	private TextView mAccountTo;
	private TextView mOften;
	private TextView mBillPro;
	private TextView mProject;
	private TextView mTag1;
	private TextView mTag2;
	private TextView mTag3;
	private TextView mLabelTag1;
	private TextView mLabelTag2;
	private TextView mLabelTag3;
	private TextView mLabelAmmount;
	private TextView mTaxes;
	private TextView tvCredit;
	private TextView mAcc1;
	private TextView mAcc2;
	private TextView mAcc3;
	private TextView mTot1;
	private TextView mTot2;
	private TextView mTot3;
	private ImageView iconCat;
	private TextView mSplitCatText1;
	private TextView mSplitCatText2;
	private TextView mSplitCatText3;
	private TextView mSplitCatText4;
	private TextView mSplitCatText5;
	private TextView mSplitCatAmount1;
	private TextView mSplitCatAmount2;
	private TextView mSplitCatAmount3;
	private TextView mSplitCatAmount4;
	private TextView mSplitCatAmount5;
	private TextView mAlarmDate;
	private TextView mAlarmTime;
	private ImageView bAuto;
	private ImageView mBell;
	private ImageButton splitSignCat1;
	private ImageButton splitSignCat2;
	private ImageButton splitSignCat3;
	private ImageButton splitSignCat4;
	private ImageButton splitSignCat5;
	private ImageView splitIconCat1;
	private ImageView splitIconCat2;
	private ImageView splitIconCat3;
	private ImageView splitIconCat4;
	private ImageView splitIconCat5;
	private Button bStatus;
	private Button bCancel;
	private Button bOk;
	private Button bSkip;
	private Button bNext;
	private Button bPhoto;
	private Button bNoSplit;
	private ImageButton bDeleteNote;
	private ImageButton bDeleteComments;
	private ImageButton bDeleteProject;
	private ImageButton bListComments;
	private ImageButton bListNotes;
	private ImageButton mMenu;
	private Resources res;
	private DataDbAdapter mDbHelper;
	/**
	 * Set whenever a child activity returns a result. onRestart reads and clears it, and asks for
	 * the password only when it is false.
	 */
	private boolean fromOtherActivity=false;
	/**
	 * These are the currency codes of the source and destination accounts, refreshed by filldata
	 * from the account rows. Transfers compare them to decide whether a conversion is needed.
	 */
	private String stCurrency;
	private String stCurrencyTo;
	/**
	 * xAmmount is the main signed amount, negative for a debit. xAmountTo is the amount arriving
	 * in a transfer's destination currency. xPercentage goes with xNeto and xMinimum below.
	 */
	private double xAmmount, xPercentage, xAmountTo;
	/**
	 * A non-zero xNeto turns the amount split on. filldata then derives xAmmount as xNeto +
	 * xMinimum + xNeto*xPercentage/100, and the save writes the three parts to the taxes table.
	 */
	private double xNeto;
	private double xMinimum;
	/**
	 * A value of 0 means an account split was never chosen. ListSplitAccounts stores 1 for no
	 * split and 2 or 3 for that many accounts. Only values above 1 change how amounts are saved or
	 * totalled.
	 */
	private int splitNumAccounts=0;
	/**
	 * This holds the account and amount for each row of an account split. Amounts 2 and 3 are kept
	 * on the sign of amount 1, and filldata sums them into xAmmount.
	 */
	private int xAccount1=0,xAccount2=0,xAccount3=0;
	private double xAmmount1=0,xAmmount2=0,xAmmount3=0;
	/**
	 * xTotCat is the number of category split rows: 0 when the split is off, otherwise 2 to 5.
	 * xCat1 to xCat5 are the categories of those rows.
	 */
	private int xTotCat=0,xCat1,xCat2,xCat3,xCat4,xCat5;
	/**
	 * These are the amounts of the category split rows. Rows 2 to 5 take row 1's sign when they
	 * are entered, and filldata sums the visible rows into xAmmount.
	 */
	private double xAmountCat1,xAmountCat2,xAmountCat3,xAmountCat4,xAmountCat5;
	/**
	 * xId is the row being edited, or 0 for a new record. The newId field is set by Save and Next
	 * and also returned on cancel. xUntilLong is the bill's end date in milliseconds, with 0
	 * meaning never.
	 */
	private long xId, newId, xProjectId, xUntilLong=0;
	/**
	 * xFrequency is 0 weekly, 1 monthly, 2 yearly or 3 daily, as filldata reads it. xOften is the
	 * repeat interval minus one. xBillAuto is 0 for off, and any other value reads as on.
	 */
	private int xAccount,xAccountTo, xStatus,xType, xCategory, xFrequency, xOften, xBillAuto, xAlarmId;
	/**
	 * Zero means no reminder. Any other value is read as the packed day, hour and minute that
	 * calculateAlarmData unpacks.
	 */
	private long xAlarmDate;
	private Date xDate;
	private String xTitle, xNote, xComments;
	Bitmap b,bScaled;
	/**
	 * These mode flags are set once in onCreate from xId and xType. EDIT marks an existing row.
	 * FROM_BILL and FROM_TEMPLATE group the bill and template types. FROM_REGULAR covers every
	 * other type.
	 */
	private Boolean EDIT,FROM_REGULAR,FROM_BILL, FROM_TEMPLATE;
	/**
	 * These are the unpacked parts of xAlarmDate. The dialogs edit them, and setAlarmDate packs
	 * them back.
	 */
	private int xAlarmDay, xAlarmHour, xAlarmMinute;

	/**
	 * Only these eight fields are kept across recreation; splits, bill settings, alarm and tags
	 * are rebuilt in onCreate. They are boxed as Integer, Double, String and Long, and onCreate
	 * casts them back with the same types.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ACCOUNT", xAccount);
        outState.putSerializable("TITLE", xTitle);
        outState.putSerializable("AMOUNT", xAmmount);
        outState.putSerializable("DATE", xDate.getTime());
        outState.putSerializable("COMMENTS", xComments);
        outState.putSerializable("NOTES", xNote);
        outState.putSerializable("CATEGORY", xCategory);
        outState.putSerializable("STATUS", xStatus);
    }
	/**
	 * Sends the current date in milliseconds to the date picker. The CHANGE_DATA result sets xDate
	 * to whatever milliseconds come back.
	 */
	private void ChangeDate(){
		Intent i = new Intent(this, PickData.class);
		i.putExtra("DATE", xDate.getTime());
		startActivityForResult(i, CHANGE_DATA);
	}
	/**
	 * TYPE 1 goes with the end date. An xUntilLong of 0 is passed through as is when no end date
	 * is set yet.
	 */
	private void ChangeUntil(){
		Intent i = new Intent(this, PickData.class);
		i.putExtra("DATE", xUntilLong);
		i.putExtra("TYPE", 1);
		startActivityForResult(i, CHANGE_UNTIL);
	}
	/**
	 * Does nothing while a category split is on, since the amount is then the sum of the split
	 * rows. A transfer between accounts of different currencies opens the converter, whose result
	 * sets both sides. Any other case opens the number pad. Transfers hide its credit button,
	 * because filldata keeps transfer amounts positive and the save applies the signs.
	 */
	private void ChangePrice(){
		if (xTotCat==0){
			if ((xType==Expenses.TRANSFER 
				|| xType==Expenses.BILL_TRANSFER 
				|| xType==Expenses.BILL_PAYMENT_TRANSFER) 
				&& stCurrency.compareTo(stCurrencyTo)!=0){
				Intent i = new Intent(this, CurrencyConverterScreen.class);
				i.putExtra("ST_CURRENCY", stCurrency);
				i.putExtra("ST_CURRENCY_TO", stCurrencyTo);
				i.putExtra("FROM_TRANSFER", true);
				startActivityForResult(i, CHANGE_TRANSFER_DIF_CURRENCIES);
			}else{
				Intent i = new Intent(this, PickNumber.class);
				i.putExtra("AMMOUNT", xAmmount);
				i.putExtra("CURRENCY", stCurrency);
				i.putExtra("FROM_TRANSACTION", true);
				if (xType==Expenses.TRANSFER 
					|| xType==Expenses.BILL_TRANSFER 
					|| xType==Expenses.BILL_PAYMENT_TRANSFER) i.putExtra("NO_CREDIT_BUTTON", true);
				startActivityForResult(i, CHANGE_PRICE);
			}
		}
	}
	
	/**
	 * Only the first account row offers the credit button. onActivityResult copies that row's sign
	 * to rows 2 and 3, so the whole split shares one direction. The flag also serves as the
	 * request code.
	 */
	private void ChangeAmmount(int flag){
		double tot=0;
		boolean noCreditButton = false;
		switch(flag){
		case CHANGE_AMMOUNT1: tot=xAmmount1;
			break;
		case CHANGE_AMMOUNT2: tot=xAmmount2;
		noCreditButton = true;
			break;
		case CHANGE_AMMOUNT3: tot=xAmmount3;
		noCreditButton = true;
			break;
		}
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", tot);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", true);
		i.putExtra("NO_CREDIT_BUTTON", noCreditButton);
		startActivityForResult(i, flag);
	}
	/**
	 * Opens the number pad for category row xCat with no credit button. The row's sign comes from
	 * row 1 when the result arrives, and from the credit toggle, which flips all rows.
	 */
	private void ChangeAmountCat(double tot,int xCat){
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", tot);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", true);
		i.putExtra("NO_CREDIT_BUTTON", true);
		startActivityForResult(i, CHANGE_AMOUNT_CAT1+xCat-1);
	}	
	private void ChangeCategory(){
		Intent i = new Intent(this, Categories.class);
		startActivityForResult(i, CHANGE_CATEGORY);
	}
	/**
	 * num is the split row, from 1 to 5. The request code encodes it, so onActivityResult can tell
	 * which xCat field to fill.
	 */
	private void ChangeCategory(int num){
		Intent i = new Intent(this, Categories.class);
		startActivityForResult(i, CHANGE_CAT1+num-1);
	}
	private void ChangeComments(){
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.comments));
		i.putExtra("ST_ENTRY", xComments);
		startActivityForResult(i, CHANGE_COMMENTS);
	}
	private void ChangeNote(){
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.notes));
		i.putExtra("ST_ENTRY", xNote);
		startActivityForResult(i, CHANGE_NOTE);
	}
	private void ChangeTitleTemplate(){
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.template));
		i.putExtra("ST_ENTRY", xTitle);
		startActivityForResult(i, CHANGE_TITLE_TEMPLATE);
	}
	/**
	 * Change serves as both the request code and the key that tells onActivityResult which account
	 * field the chosen ID fills.
	 */
	private void ChangeAccount(int Change){
		Intent i = new Intent(this, AccountsMenu.class);
		startActivityForResult(i, Change);
	}
	/**
	 * Marks the return for onRestart, applies the result to the field that matches requestCode,
	 * then redraws. A cancelled result only triggers the password relaunch or the category check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {   
		super.onActivityResult(requestCode, resultCode, intent);
		fromOtherActivity=true;
		if (resultCode==Activity.RESULT_CANCELED){
			if (requestCode == ACTION_ENTER_PASSWORD){// check password
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i,ACTION_ENTER_PASSWORD);
			}
			if (requestCode ==CHANGE_CATEGORY){// if the category no longer exists then make xCategory=0
				Cursor cursor = mDbHelper.fetchCategory(xCategory);
				if (cursor.getCount()==0) xCategory=0;
				cursor.close();
			}
		}else{
		    switch(requestCode) 
		    { 
			case CHANGE_PRICE: 
				Bundle extras = intent.getExtras(); 
				xAmmount = extras.getDouble("AMMOUNT"); 
				break; 
			case CHANGE_AMMOUNT1: 
				Bundle extras1 = intent.getExtras(); 
				xAmmount1 = extras1.getDouble("AMMOUNT");
				// Changing row 1 re-signs rows 2 and 3 to match it. For example, row 1 = -30 with
				// row 2 = 20 makes row 2 = -20. A row 1 of zero gives signum 0, which turns rows 2
				// and 3 to zero as well.
				xAmmount2 = Math.signum(xAmmount1)*Math.abs(xAmmount2);
				xAmmount3 = Math.signum(xAmmount1)*Math.abs(xAmmount3);
				break; 
			case CHANGE_AMMOUNT2: 
				Bundle extras2 = intent.getExtras(); 
				// Only the magnitude of the entry is used here; the sign always comes from row 1.
				xAmmount2 = Math.signum(xAmmount1)*Math.abs(extras2.getDouble("AMMOUNT"));
				break; 
			case CHANGE_AMMOUNT3: 
				Bundle extras3 = intent.getExtras(); 
				xAmmount3 = Math.signum(xAmmount1)*Math.abs(extras3.getDouble("AMMOUNT"));
				break; 
			case CHANGE_AMOUNT_CAT1: 
				Bundle extras4 = intent.getExtras(); 
				xAmountCat1 = extras4.getDouble("AMMOUNT"); 
				break; 
			case CHANGE_AMOUNT_CAT2: 
				Bundle extras5 = intent.getExtras(); 
				// copySign keeps the entered magnitude and takes row 1's sign, so entering 15
				// while row 1 is -40 stores -15. Unlike the account rows, a zero row 1 keeps the
				// magnitude and gives it the sign of that zero.
				xAmountCat2 = Math.copySign(extras5.getDouble("AMMOUNT"),xAmountCat1); 
				break; 
			case CHANGE_AMOUNT_CAT3: 
				Bundle extras6 = intent.getExtras(); 
				xAmountCat3 = Math.copySign(extras6.getDouble("AMMOUNT"),xAmountCat1);
				break; 
			case CHANGE_AMOUNT_CAT4: 
				Bundle extras7 = intent.getExtras(); 
				xAmountCat4 = Math.copySign(extras7.getDouble("AMMOUNT"),xAmountCat1); 
				break; 
			case CHANGE_AMOUNT_CAT5: 
				Bundle extras8 = intent.getExtras(); 
				xAmountCat5 = Math.copySign(extras8.getDouble("AMMOUNT"),xAmountCat1); 
				break; 
			case CHANGE_CAT1: 
				Bundle extras9 = intent.getExtras(); 
				xCat1 = extras9.getInt("CATEGORY"); 
				break; 
			case CHANGE_CAT2: 
				Bundle extras10 = intent.getExtras(); 
				xCat2 = extras10.getInt("CATEGORY"); 
				break; 
			case CHANGE_CAT3: 
				Bundle extras11 = intent.getExtras(); 
				xCat3 = extras11.getInt("CATEGORY"); 
				break; 
			case CHANGE_CAT4: 
				Bundle extras12 = intent.getExtras(); 
				xCat4 = extras12.getInt("CATEGORY"); 
				break; 
			case CHANGE_CAT5: 
				Bundle extras13 = intent.getExtras(); 
				xCat5 = extras13.getInt("CATEGORY"); 
				break; 
			case CHANGE_CATEGORY: 
				Bundle extras14 = intent.getExtras(); 
				xCategory = extras14.getInt("CATEGORY"); 
				break; 
			case CHANGE_ACCOUNT_FROM: 
				Bundle extras15 = intent.getExtras(); 
				xAccount = extras15.getInt("ID"); 
				break; 
			case CHANGE_ACCOUNT1: 
				Bundle extras16 = intent.getExtras(); 
				xAccount1 = extras16.getInt("ID"); 
				break; 
			case CHANGE_ACCOUNT2: 
				Bundle extras17 = intent.getExtras(); 
				xAccount2 = extras17.getInt("ID"); 
				break; 
			case CHANGE_ACCOUNT3: 
				Bundle extras18 = intent.getExtras(); 
				xAccount3 = extras18.getInt("ID"); 
				break; 
			case CHANGE_ACCOUNT_TO: 
				Bundle extras19 = intent.getExtras(); 
				xAccountTo = extras19.getInt("ID"); 
				break; 
			case CHANGE_COMMENTS: 
				Bundle extras20 = intent.getExtras(); 
				xComments = extras20.getString("ST_ENTRY"); 
				break;
			case CHANGE_NOTE: 
				Bundle extras21 = intent.getExtras(); 
				xNote = extras21.getString("ST_ENTRY"); 
				break;
			case CHANGE_TITLE_TEMPLATE: 
				Bundle extras22 = intent.getExtras(); 
				xTitle = extras22.getString("ST_ENTRY"); 
				break;
			case CHANGE_STATUS: 
				Bundle extras23 = intent.getExtras(); 
				xStatus = extras23.getInt("STATUS");
				break; 
			// The camera writes straight to the file named in EXTRA_OUTPUT, so the result carries
			// no image data. checkPhoto looks for the file instead.
			case TAKE_PICTURE: 
				checkPhoto(); 
				break; 
			// The value goes straight to the database tag row whose id changeTags left in
			// TEX_RowId, not into a field. It is therefore stored before, and apart from, any save
			// of the form.
			case CHANGE_TAG: 
				Bundle extras24 = intent.getExtras(); 
				String stVal = extras24.getString("ST_ENTRY");
				mDbHelper.updateExpTag(mDbHelper.TEX_RowId, stVal);
				break; 
			case CHANGE_UNTIL: 
				Bundle extras25 = intent.getExtras(); 
				xUntilLong = extras25.getLong("DATE"); 
				break; 
			case CHANGE_DATA: 
				Bundle extras26 = intent.getExtras(); 
				long x1 = extras26.getLong("DATE"); 
				xDate.setTime(x1);
				break; 
			// The split amount screen returns all three parts, and filldata rebuilds xAmmount from
			// them.
			case CHANGE_SPLIT_AMOUNT: 
				Bundle extras27 = intent.getExtras(); 
				xMinimum = extras27.getDouble("MINIMUM");
				xPercentage = extras27.getDouble("PERCENTAGE");
				xNeto = extras27.getDouble("NETO");
				break; 
			case CHANGE_TIP_CALCULATOR: 
				Bundle extras28 = intent.getExtras(); 
				xAmmount = extras28.getDouble("AMMOUNT");
				break;
			// The conversion applies only when the converter's target currency equals this
			// account's currency; otherwise the result is dropped. For example, 10 units at rate
			// 1.5 set xAmmount to 15. The source amount and rate then replace any earlier comment.
			case CHANGE_CURRENCY_CONVERTER: 
				Bundle extras29 = intent.getExtras(); 
				String stTo = extras29.getString("CURRENCY_TO");
				if (stCurrency.compareTo(stTo)==0){
					double xRate = extras29.getDouble("RATE");
					double xAmountFrom = extras29.getDouble("AMOUNT_FROM");
					String stFrom = extras29.getString("CURRENCY_FROM");

					Currency c = Currency.getInstance(stFrom);
					NumberFormat nf = NumberFormat.getCurrencyInstance();
					nf.setCurrency(c);
					nf.setMaximumFractionDigits(c.getDefaultFractionDigits());

					xAmmount = xAmountFrom*xRate;
					xComments = stFrom+" "+nf.format(xAmountFrom)+" * "+xRate;
				}
				break;
			// Sets both sides of the transfer from the converter and records the conversion in the
			// comments. The target figure in the comment is computed as xAmmount*xRate rather than
			// read from AMOUNT_TO.
			case CHANGE_TRANSFER_DIF_CURRENCIES: 
				Bundle extras30 = intent.getExtras(); 
				xAmmount = extras30.getDouble("AMOUNT_FROM");
				xAmountTo = extras30.getDouble("AMOUNT_TO");
				double xRate = extras30.getDouble("RATE");

				Currency cFrom = Currency.getInstance(stCurrency);
				Currency cTo = Currency.getInstance(stCurrencyTo);
				NumberFormat nffrom = NumberFormat.getCurrencyInstance();
				NumberFormat nfto = NumberFormat.getCurrencyInstance();
				nffrom.setCurrency(cFrom);
				nfto.setCurrency(cTo);
				nffrom.setMaximumFractionDigits(cFrom.getDefaultFractionDigits());
				nfto.setMaximumFractionDigits(cTo.getDefaultFractionDigits());
				xComments = res.getString(R.string.transfer)+": "+nffrom.format(xAmmount)+" * "+xRate+" = "+nfto.format(xAmmount*xRate);
				break;
		    } 
		}
		// Runs for every result, cancelled or not, so the form shows any field set above and any
		// category reset.
		filldata();
	}
	/**
	 * Sets thereIsPhoto and the camera button's icon from whether this record's photo file exists:
	 * R<id>.jpg when editing, test.jpg otherwise. Bills get no photo. The camera check at the end
	 * runs last, so it decides the button's final visibility in every branch.
	 */
	private void checkPhoto(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
        	if (FROM_BILL) {
        		bPhoto.setVisibility(View.GONE);
        		thereIsPhoto=false;
        	}else{
        		bPhoto.setVisibility(View.VISIBLE);
        		File fPhoto ;    			
        		if (EDIT){
        			fPhoto = new File (photoPathDir,"R"+xId+".jpg");
        		}else{
        			fPhoto = new File (photoPathDir,"test.jpg");
        		}
        		if (fPhoto.exists()){
        			bPhoto.setBackgroundResource(R.drawable.view_image);
        			thereIsPhoto=true;
        		}else{
        			bPhoto.setBackgroundResource(R.drawable.camera);
        			thereIsPhoto=false;
        		}
        	}
	    } else {
	        // The media is not available, so there can be no photo
	    	bPhoto.setBackgroundResource(R.drawable.camera);
	    	thereIsPhoto=false;
	    }
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			bPhoto.setVisibility(View.VISIBLE);
		}else{
			bPhoto.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause(){
		super.onPause();	
	}
	
	/**
	 * Opens the status list as an activity; ListStatus below offers the same four choices in a
	 * dialog.
	 */
	private void ListStatus2(){
		Intent i = new Intent(this, ListStatus.class);
        startActivityForResult(i, CHANGE_STATUS);
	}	
	/**
	 * Passes the current split parts so the screen opens with them. The CHANGE_SPLIT_AMOUNT result
	 * replaces all three.
	 */
	private void SplitAmount(){
		Intent i = new Intent(this, SplitAmount.class);
		i.putExtra("ST_CURRENCY", stCurrency);
		i.putExtra("MINIMUM", xMinimum);
		i.putExtra("NETO", xNeto);
		i.putExtra("PERCENTAGE", xPercentage);
        startActivityForResult(i, CHANGE_SPLIT_AMOUNT);
	}
	/**
	 * The tip screen's result replaces xAmmount outright.
	 */
	private void tipCalculator(){
		Intent i = new Intent(this, Tips.class);
		i.putExtra("ST_CURRENCY", stCurrency);
        startActivityForResult(i, CHANGE_TIP_CALCULATOR);
	}
	/**
	 * The result is applied only when its target currency matches this account's currency, as
	 * checked under CHANGE_CURRENCY_CONVERTER.
	 */
	private void currencyCalculator(){
		Intent i = new Intent(this, CurrencyConverterScreen.class);
		i.putExtra("ST_CURRENCY", stCurrency);
        startActivityForResult(i, CHANGE_CURRENCY_CONVERTER);
	}
	/**
	 * The item index is stored as the status: 0 pending, 1 cleared, 2 and 3 the next-statement
	 * variants. These match the cases that filldata draws.
	 */
	private void ListStatus(){
		final String[] StatusOptions = {res.getString(R.string.status_pending),res.getString(R.string.status_cleared),
				res.getString(R.string.status_next_pending),res.getString(R.string.status_next_cleared)};
 		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.status))
 		.setItems(StatusOptions, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int i) {
 				xStatus = i;
 				filldata();
 			}
 		})
 		.show();
	}

	// xAlarmDate packs the reminder as day*10000 + hour*100 + minute
	private void calculateAlarmData(){
		// For example, 10830 gives day 1, hour 108-100 = 8 and minute 10830-10000-800 = 30,
		// meaning one day before at 08:30.
		xAlarmDay = (int) (xAlarmDate/10000);
		xAlarmHour = (int) ((xAlarmDate/100)-(xAlarmDay*100));
		xAlarmMinute = (int) (xAlarmDate-(xAlarmDay*10000)-(xAlarmHour*100));
	}
	/**
	 * With no reminder, the parts go back to day 0 at 08:00, the starting point for a new
	 * reminder. Otherwise the parts are packed again, so a marker value such as 1 becomes a real
	 * packed value here.
	 */
	private void setAlarmDate(){
		if (xAlarmDate==0){
			xAlarmDay = 0;
			xAlarmHour = 8;
			xAlarmMinute = 0;
		}else{
			xAlarmDate = xAlarmDay*10000+xAlarmHour*100+xAlarmMinute;
		}
	}
	/**
	 * Maps the list position to days before the due date. Position 0 is off, 1 to 8 give 0 to 7
	 * days, and 9 gives 14. Setting xAlarmDate to 1 only marks the reminder as on, and
	 * updateAlarmDisplay packs the real value. For example, position 3 at 08:00 gives day 2 and
	 * packs to 20800.
	 */
	private void listDateReminders(){ 
	final String[] StatusOptions = {res.getString(R.string.no_reminder),res.getString(R.string.same_day),
			res.getString(R.string.one_day_before_due),"2 "+res.getString(R.string.x_days_before_due),"3 "+res.getString(R.string.x_days_before_due)
			,"4 "+res.getString(R.string.x_days_before_due),"5 "+res.getString(R.string.x_days_before_due),"6 "+res.getString(R.string.x_days_before_due)
	,res.getString(R.string.one_week_before_due),res.getString(R.string.two_weeks_before_due)};
	 new AlertDialog.Builder(this)
	  .setTitle(res.getString(R.string.reminder))
		.setItems(StatusOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				if (i==0) xAlarmDate = 0;
				if (i>0 && i<9) {
					xAlarmDay = i-1;
					xAlarmDate = 1;
				}
				if (i==9) {
					xAlarmDay = 14;
					xAlarmDate = 1;
				}
				updateAlarmDisplay();
			}
		})
		.show();
}
	
	
	
	/**
	 * The list reads daily, weekly, monthly, yearly, but the stored codes start at weekly.
	 * Position i becomes i-1, and daily's -1 wraps to 3. So monthly, at position 2, stores 1,
	 * which filldata shows as monthly.
	 */
	private void ListFrequency(){
		final String[] StatusOptions = {res.getString(R.string.daily),res.getString(R.string.weekly),
				res.getString(R.string.monthly),res.getString(R.string.yearly)};
 		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.frequency))
 		.setItems(StatusOptions, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int i) {
				xFrequency = i-1;
				if (xFrequency==-1) xFrequency=3;
 				filldata();
 			}
 		})
 		.show();
	}
	/**
	 * Builds fifteen choices, from every 1 to every 15 units of the current frequency. The
	 * position is stored in xOften, so picking every 3 weeks stores 2, and filldata shows
	 * xOften+1.
	 */
	private void ListOften(){
		String stOne="";
		String stTwo="";
		if (xFrequency==0){
			stOne = res.getString(R.string.week);
			stTwo = res.getString(R.string.weeks);
		}
		if (xFrequency==1){
			stOne = res.getString(R.string.month);
			stTwo = res.getString(R.string.months);
		}
		if (xFrequency==2){
			stOne = res.getString(R.string.year);
			stTwo = res.getString(R.string.years);
		}
		if (xFrequency==3){
			stOne = res.getString(R.string.day);
			stTwo = res.getString(R.string.days);
		}
		final String[] StatusOptions = {res.getString(R.string.every)+" "+stOne,res.getString(R.string.every)+" 2 "+stTwo
				,res.getString(R.string.every)+" 3 "+stTwo,res.getString(R.string.every)+" 4 "+stTwo,res.getString(R.string.every)+" 5 "+stTwo
				,res.getString(R.string.every)+" 6 "+stTwo,res.getString(R.string.every)+" 7 "+stTwo,res.getString(R.string.every)+" 8 "+stTwo
				,res.getString(R.string.every)+" 9 "+stTwo,res.getString(R.string.every)+" 10 "+stTwo,res.getString(R.string.every)+" 11 "+stTwo
				,res.getString(R.string.every)+" 12 "+stTwo,res.getString(R.string.every)+" 13 "+stTwo,res.getString(R.string.every)+" 14 "+stTwo
				,res.getString(R.string.every)+" 15 "+stTwo};
 		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.frequency))
 		.setItems(StatusOptions, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int i) {
				xOften = i;
 				filldata();
 			}
 		})
 		.show();
	}

	/**
	 * Positions 0 to 2 become 1 to 3 accounts. A value of 1 means no split, since saving and
	 * totals split only above 1. Picking any item also closes the options panel.
	 */
	private void ListSplitAccounts(){ 
		String[] splitOptions = {
				res.getString(R.string.no_split),
				String.format(res.getString(R.string.split_into_x_accounts), 2),
				String.format(res.getString(R.string.split_into_x_accounts), 3),
			};
 		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.split_into_accounts))
 		.setItems(splitOptions, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int i) {
				showOptions=false;
				displayMenu.setVisibility(View.GONE);
				splitNumAccounts=i+1;
 				filldata();
 			}
 		})
 		.show();
	}
	/**
	 * The dialog lists the active projects cursor by its TitleAccount column. The helper turns the
	 * chosen position into a project id. The cursor stays open while the dialog shows and is
	 * closed on dismiss.
	 */
	private void listProjects(){
		final Cursor c = mDbHelper.fetchActiveProjects();
		
		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.list_of_projects))
		.setCursor(c,  new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int i) {
						xProjectId = mDbHelper.getActiveProjectId(i);
						filldata();
					}
			}, "TitleAccount")
		.show()
		.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				c.close();
			}
		});
	}
	/**
	 * Packs the parts first, so the zero test sees the current choice. The label follows the day
	 * count. An hour or minute outside 0 to 59 falls back to 08 or 00 before the time is shown.
	 */
	private void updateAlarmDisplay(){
		setAlarmDate();
		if (xAlarmDate==0) {
			mAlarmDate.setText(res.getString(R.string.off));
			mAlarmTime.setVisibility(View.INVISIBLE);
			mBell.setVisibility(View.GONE);
		}else{
			mBell.setVisibility(View.VISIBLE);
			mAlarmTime.setVisibility(View.VISIBLE);
			if (xAlarmDay==0) mAlarmDate.setText(res.getString(R.string.same_day));
			if (xAlarmDay==1) mAlarmDate.setText(res.getString(R.string.one_day_before_due));
			if (xAlarmDay>1 && xAlarmDay<7) mAlarmDate.setText(xAlarmDay+" "+res.getString(R.string.x_days_before_due));
			if (xAlarmDay==7) mAlarmDate.setText(res.getString(R.string.one_week_before_due));
			if (xAlarmDay==14) mAlarmDate.setText(res.getString(R.string.two_weeks_before_due));
			if (xAlarmHour >59 || xAlarmHour < 0) xAlarmHour = 8;
			if (xAlarmMinute >59 || xAlarmMinute < 0) xAlarmMinute = 0;
			mAlarmTime.setText(new StringBuilder()
				.append(pad(xAlarmHour)).append(":")
				.append(pad(xAlarmMinute)));
		}
	}
	/**
	 * Stores the picked alarm time and redraws the alarm row; updateAlarmDisplay rebuilds the
	 * packed value.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeAlarmSetListener =new TimePickerDialog.OnTimeSetListener() {
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        	xAlarmHour = hourOfDay;
	        	xAlarmMinute = minute;
	        	updateAlarmDisplay();
	        }
	};

	/**
	 * Keeps the day of xDate and changes only the hour and minute, leaving the seconds as they
	 * were.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =new TimePickerDialog.OnTimeSetListener() {
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            Calendar c = Calendar.getInstance();
	            c.setTime(xDate);
	            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
	            c.set(Calendar.MINUTE, minute);
	            xDate.setTime(c.getTimeInMillis());
	            filldata();
	        }
	};
	
	/**
	 * Both pickers use a 12-hour face. showDialog creates a managed dialog once per id and reuses
	 * it afterwards, so the starting time is the one taken when the dialog is first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this,
                    mTimeAlarmSetListener, xAlarmHour, xAlarmMinute, false);
            break; 
	    case CHANGE_TIME_DIALOG_ID:
            final Calendar c = Calendar.getInstance();
            c.setTime(xDate);
            dialog = new TimePickerDialog(this,
                        mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            break; 
	    default:
	        dialog = null;
	        break;
	    }
	    return dialog;
	}
	/**
	 * Left-pads to two digits, so 7 gives 07 and 12 stays 12.
	 */
	private static String pad(int c) {
	    return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Saves the form as new rows but keeps the screen open for another entry. The show-new-entries
	 * preference becomes 1 or 0, passed as both trailing flags of addTransaction. Only the
	 * transfer and plain transaction types are written here.
	 */
	private OnClickListener SaveAndNextRecord = new OnClickListener() {
        public void onClick(View v) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			Boolean bCheckNewEntries = settings.getBoolean("AUTOMATICALLY_CHECK_SHOW_NEW_ENTRIES", true);
			int statusShow=0;
			if (bCheckNewEntries) statusShow=1;
        	String stToast="";
			long d1 = xDate.getTime();
        	// A transfer is two rows. The source gets the negated amount; the destination gets the
        	// positive amount, or the converted amount when the currencies differ. The second row
        	// stores the first row's id, and updateTypeTransaction stores the second's id in the
        	// first, so each row points at the other.
        	if (xType==Expenses.TRANSFER){
				long newId = mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, -xAmmount, 0, d1, xNote, xProjectId, statusShow,statusShow);
				if (stCurrency.compareTo(stCurrencyTo)!=0) xAmmount = xAmountTo;
				long newId2 = mDbHelper.addTransaction(xAccountTo, xStatus, xCategory, xComments, xAmmount, (int) newId, d1, xNote, xProjectId, statusShow,statusShow);
				mDbHelper.updateTypeTransaction(newId, (int) newId2);
				mDbHelper.updateExpTagId(newId);
				stToast = res.getString(R.string.transactions_added)+": 2";
        	}
        	if (xType==Expenses.TRANSACTION){
				int numAdded = 1;
    			// A single row is written when neither split is on. With an account split, each
    			// account gets its own row. With a category split, each category row becomes a row
    			// on the same account. newId keeps the first split row, and the tags and photo
    			// attach to it.
    			if (splitNumAccounts<2 && xTotCat<2){
    				newId = mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, xAmmount, 0, d1, xNote, xProjectId, statusShow, statusShow);
                    if (xNeto!=0) mDbHelper.addTaxes(newId, 0, 0, xPercentage, xMinimum, xNeto, 0, 0);
    			}
   				if (splitNumAccounts>1){
    				numAdded = splitNumAccounts;
    				newId = mDbHelper.addTransaction(xAccount1, xStatus, xCategory, xComments, xAmmount1, 0, d1, xNote, xProjectId, statusShow, statusShow);
    				mDbHelper.addTransaction(xAccount2, xStatus, xCategory, xComments, xAmmount2, 0, d1, xNote, xProjectId, statusShow, statusShow);
    			}
    			if (splitNumAccounts>2){
    				mDbHelper.addTransaction(xAccount3, xStatus, xCategory, xComments, xAmmount3, 0, d1, xNote, xProjectId, statusShow, statusShow);
    			}
    			if (xTotCat>1){
    				numAdded = xTotCat;
    				newId = mDbHelper.addTransaction(xAccount, xStatus, xCat1, xComments, xAmountCat1, 0, d1, xNote, xProjectId, statusShow, statusShow);
    				mDbHelper.addTransaction(xAccount, xStatus, xCat2, xComments, xAmountCat2, 0, d1, xNote, xProjectId, statusShow, statusShow);
    			}
    			if (xTotCat>2){
    				mDbHelper.addTransaction(xAccount, xStatus, xCat3, xComments, xAmountCat3, 0, d1, xNote, xProjectId, statusShow, statusShow);
    			}
    			if (xTotCat>3){
    				mDbHelper.addTransaction(xAccount, xStatus, xCat4, xComments, xAmountCat4, 0, d1, xNote, xProjectId, statusShow, statusShow);
    			}
    			if (xTotCat>4){
    				mDbHelper.addTransaction(xAccount, xStatus, xCat5, xComments, xAmountCat5, 0, d1, xNote, xProjectId, statusShow, statusShow);
    			}
    			mDbHelper.updateExpTagId(newId);
    	    	// The new record's photo was shot as test.jpg. Renaming it to R<newId>.jpg ties it
    	    	// to the saved row and frees test.jpg for the next entry.
    	    	if (thereIsPhoto){
    	    		File file = new File (photoPathDir, "test.jpg");
    	    		File newName = new File (photoPathDir, "R"+newId+".jpg");
    	    		file.renameTo(newName);
    	    		bPhoto.setBackgroundResource(R.drawable.camera);
    				thereIsPhoto=false;
    	    	}
    				// The form is cleared for the next entry. Account, status, date, the account
    				// split rows, and the tax percentage and minimum are kept.
    				stToast = res.getString(R.string.transactions_added)+": "+numAdded;
    				xCategory = 0;
    				xComments = null;
    				xNote = null;
    				xProjectId = 0;
    				xAmmount = 0;
    				xTotCat=0;
    				xAmountCat1 = 0;
    				xAmountCat2 = 0;
    				xAmountCat3 = 0;
    				xAmountCat4 = 0;
    				xAmountCat5 = 0;
    				xNeto = 0;
    				filldata();
        	}
        	// The next entry gets a time 2 ms after the one just saved, so consecutive entries
        	// keep distinct, increasing times.
        	d1+=2;
			xDate.setTime(d1);
			Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG).show();
		}
	};	
	
	private OnClickListener clickCamera = new OnClickListener() {
        public void onClick(View v) {
        	if (thereIsPhoto) optionsPhoto();
        	else takePicture();
        }
	};
	private OnClickListener clickAlarmDate = new OnClickListener() {
        public void onClick(View v) {
        	listDateReminders();
        }
	};
	private OnClickListener clickAlarmTime = new OnClickListener() {
        public void onClick(View v) {
			showDialog(TIME_DIALOG_ID);
        }
	};
	private OnClickListener clickTime = new OnClickListener() {
        public void onClick(View v) {
			showDialog(CHANGE_TIME_DIALOG_ID);
        }
	};
	/**
	 * Creates the photo folder if needed and asks the camera app to write to this record's file
	 * name, so a retake targets the same file. Without mounted storage, only a toast is shown.
	 */
	private void takePicture(){
		String state = Environment.getExternalStorageState();
 		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
    		File fDir = new File (photoPathDir);
    		if (!fDir.exists()){
        		fDir.mkdirs();
    		}
    		File fPhoto ;    			
    		if (EDIT){
    			fPhoto = new File (photoPathDir,"R"+xId+".jpg");
    		}else{
    			fPhoto = new File (photoPathDir,"test.jpg");
    		}
    		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fPhoto));
    		startActivityForResult(i, TAKE_PICTURE);		
 		}else {  //media not mounted
            String stToast =res.getString(R.string.sdcard_no_found);
        	Toast toast = Toast.makeText(getApplicationContext(), stToast, Toast.LENGTH_LONG);
 			toast.show();
 		}
	}
	private void viewImage(){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
 		File fPhoto ;    			
		if (EDIT){
			fPhoto = new File (photoPathDir,"R"+xId+".jpg");
		}else{
			fPhoto = new File (photoPathDir,"test.jpg");
		}
		intent.setDataAndType(Uri.fromFile(fPhoto), "image/*");
		startActivity(intent);
	}
	/**
	 * Deletes this record's file if it is present. optionsPhoto then calls checkPhoto to reset the
	 * button and the flag.
	 */
	private void deleteImage(){
 		File fPhoto ;    			
		if (EDIT){
			fPhoto = new File (photoPathDir,"R"+xId+".jpg");
		}else{
			fPhoto = new File (photoPathDir,"test.jpg");
		}
		if (fPhoto.exists()) fPhoto.delete();
	}
	/**
	 * Positions 0, 1 and 2 are view, delete and capture again.
	 */
	private void optionsPhoto(){
		final String[] StatusOptions = {res.getString(R.string.view_image), res.getString(R.string.delete_image), res.getString(R.string.capture_new_image)};
 		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.view_image))
 		.setItems(StatusOptions, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int i) {
 	           switch (i){
	 				case 0: {
	 					viewImage();
	 					break;
	 				}
	 				case 1:{ 
	 					deleteImage();
	 					checkPhoto();
	 					break;
	 				}
	 				case 2:{ 
	 					takePicture();
	 					break;
	 				}
	 			}
             }
 		})
 		.show();
	}
	@Override
	protected void onStop(){
	       super.onStop();
	}
	/**
	 * The options come from the tag's semicolon-separated value list loaded by changeTags. The
	 * chosen text is written straight to tag row TEX_RowId.
	 */
	private void listTags(){
          final String[] options = mDbHelper.TAG_Values.split(";");
          new AlertDialog.Builder(this)
		  .setTitle(res.getString(R.string.list))
		  .setItems(options, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int i) {
 				mDbHelper.updateExpTag(mDbHelper.TEX_RowId,options[i]);
 				filldata();
                   }
          })
          .show();
	}
	/**
	 * Makes sure a tag row exists for this record and tag. If fetchTags finds none, an empty row
	 * is added and fetched again, so the TEX_ fields describe it. The tag's type then picks the
	 * editor: 0 text entry, 1 numeric entry, 2 a choice list. A toast is shown on each call.
	 */
	private void changeTags(long tagId){
		Toast toast = Toast.makeText(getApplicationContext(), 
	    		res.getString(R.string.pro_version_only), Toast.LENGTH_LONG);
	    	toast.show();

		boolean existTag = mDbHelper.fetchTags(xId,tagId);
		if (!existTag){
			mDbHelper.addExpTag(xId,tagId,null);
			mDbHelper.fetchTags(xId,tagId);
		}
		final String stValue =mDbHelper.TEX_St_Value;
		switch (mDbHelper.TAG_Type){
		case 0:{
			Intent i = new Intent(this, StDialog.class);
			i.putExtra("ST_TITLE", res.getString(R.string.text));
			i.putExtra("ST_ENTRY", stValue);					
			i.putExtra("X_TYPE", 1);
	    	startActivityForResult(i, CHANGE_TAG);
	    	break;
		}
		case 1:{
			Intent i = new Intent(this, StDialog.class);
			i.putExtra("ST_TITLE", res.getString(R.string.numeric));
			i.putExtra("ST_ENTRY", stValue);					
			i.putExtra("X_TYPE", 2);
	    	startActivityForResult(i, CHANGE_TAG);
	    	break;
		}
		case 2:{
			listTags();
	    	break;
		}
		}
	}

	/**
	 * Handles the minus and plus buttons of the category split. The row showing minus removes the
	 * last row and zeroes its amount, and the row showing plus adds one. Row 1's button clears the
	 * split. For example, with 3 rows, row 2 shows minus, so tapping it leaves 2 rows and
	 * xAmountCat3 = 0; row 3 shows plus, so tapping it gives 4 rows.
	 */
	private void signCat(int xSign){
		switch (xSign){
		case 1:
			xTotCat=0;
			break; 
		case 2:
			if (xTotCat==2) xTotCat++;
			else {
				xTotCat--;
				xAmountCat3=0;
			}
			break; 
		case 3:
			if (xTotCat==3) xTotCat++;
			else {
				xTotCat--;
				xAmountCat4=0;
			}
			break; 
		case 4:
			if (xTotCat==4) xTotCat++;
			else {
				xTotCat--;
				xAmountCat5=0;
			}
			break; 
		case 5:
			xTotCat--;
			xAmountCat5=0;
			break; 
		}
	}
	/**
	 * Flips the direction of each part of the amount: the single amount or the three account rows,
	 * plus all five category rows when that split is on. Flipping all five keeps rows 2 to 5 on
	 * row 1's sign.
	 */
	private void changeCredit(){
		if (splitNumAccounts<2){
			xAmmount=-xAmmount;
			}
		else {
			xAmmount1=-xAmmount1;
			xAmmount2=-xAmmount2;
			xAmmount3=-xAmmount3;
			}
		if (xTotCat>0){
			xAmountCat1=-xAmountCat1;
			xAmountCat2=-xAmountCat2;
			xAmountCat3=-xAmountCat3;
			xAmountCat4=-xAmountCat4;
			xAmountCat5=-xAmountCat5;
		}
	}

	/**
	 * The note and comment lists share ListNotes and are told apart by TYPE. The pick comes back
	 * under the same request code as typing the text.
	 */
	private void listNotes(){
		Intent i = new Intent(this, ListNotes.class);
		i.putExtra("TYPE", "Notes");
		i.putExtra("ID_ACCOUNT", xAccount);
		i.putExtra("ID_CATEGORY", xCategory);
	    startActivityForResult(i, CHANGE_NOTE);
	}	
	private void listComments(){

		Intent i = new Intent(this, ListNotes.class);
		i.putExtra("TYPE", "Comments");
		i.putExtra("ID_ACCOUNT", xAccount);
		i.putExtra("ID_CATEGORY", xCategory);
	    startActivityForResult(i, CHANGE_COMMENTS);
	}	

	
	private OnClickListener callSplitAccounts = new OnClickListener() {
        public void onClick(View v) {
        	ListSplitAccounts();
        }
	};
	
	private OnClickListener tipCalculator = new OnClickListener() {
        public void onClick(View v) {
			tipCalculator();
        }
	};

	private OnClickListener currencyCalculator = new OnClickListener() {
        public void onClick(View v) {
        	currencyCalculator();
        }
	};
	/**
	 * A long press on the account row opens the account split, but only for a new plain
	 * transaction with no category or amount split. Returning false leaves the press unconsumed as
	 * a long click.
	 */
	private OnLongClickListener longSplitAccounts = new OnLongClickListener() {
        public boolean onLongClick(View v) {
			if (!EDIT && xType==Expenses.TRANSACTION && xTotCat==0 && xNeto==0) ListSplitAccounts();
			return false;
        }
	};
	

	
	/**
	 * The amount split uses the same guard: a new transaction with no account split ever chosen
	 * and no category split.
	 */
	private OnLongClickListener longSplitAmount = new OnLongClickListener() {
        public boolean onLongClick(View v) {
			if (!EDIT && xType==Expenses.TRANSACTION && splitNumAccounts==0 && xTotCat==0) SplitAmount();
			return false;
        }
	};
	
	/**
	 * Turns on a two-row category split, or clears it when it is already on. The guard allows this
	 * only for a new transaction with no account or amount split.
	 */
	private OnLongClickListener longSplitCategories = new OnLongClickListener() {
        public boolean onLongClick(View v) {
			if (!EDIT && xType==Expenses.TRANSACTION && splitNumAccounts==0 && xNeto==0 ){
				if (xTotCat<2) xTotCat=2;
				else xTotCat=0;
				filldata();
			}
				return false;
			
        }
	};
	
	private OnClickListener showMenu = new OnClickListener() {
        public void onClick(View v) {
        	showOptions=true;
			displayMenu.setVisibility(View.VISIBLE);
        }
	};
	/**
	 * Clears all three split modes at once and brings back the options button.
	 */
	private OnClickListener noSplit = new OnClickListener() {
        public void onClick(View v) {
			xTotCat=0;
			xNeto=0;
			splitNumAccounts = 0;
			bNoSplit.setVisibility(View.GONE);
			mMenu.setVisibility(View.VISIBLE);
			filldata();
        }
	};
	
	
	/**
	 * Leaves with RESULT_OK and ROWID 0, so the caller sees success with no new row.
	 */
	private OnClickListener SkipRecord = new OnClickListener() {
        public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putLong("ROWID",0);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
			finish();
        }
	};
	/**
	 * Writes the form and finishes with the row id in ROWID. When editing, most types update their
	 * row, while bill payments, ready templates and bill transfer payments add new rows. A new
	 * record adds rows according to its type.
	 */
	private OnClickListener SaveRecord = new OnClickListener() {
        public void onClick(View v) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			Boolean bCheckNewEntries = settings.getBoolean("AUTOMATICALLY_CHECK_SHOW_NEW_ENTRIES", true);
			int statusShow=0;
			if (bCheckNewEntries) statusShow=1;
			long d1 = xDate.getTime();
			// newId starts as xId, so an edit returns the edited id unless a bill transfer payment
			// replaces it. A new record returns the id of its first added row.
			long newId = xId;
			if (EDIT){
				if (xType==Expenses.TRANSFER){
					// linkedId holds the id of the transfer's linked row, 0 when there is none.
					int linkedId = (int) mDbHelper.getTypeTransaction(xId);
					// The edited row keeps the source side, stored negated as on insert. The
					// linked row gets the destination account and the positive or converted
					// amount.
					mDbHelper.updateTransaction(xId, xAccount, xStatus, xCategory, xComments, -xAmmount, linkedId, d1, xNote, xProjectId);
					if (linkedId>0){
						// linkedLinkId is the linked row's own link, written back unchanged so both
						// rows keep pointing at each other.
						int linkedLinkId = (int) mDbHelper.getTypeTransaction(linkedId);							
						if (stCurrency.compareTo(stCurrencyTo)!=0) xAmmount = xAmountTo;
						mDbHelper.updateTransaction(linkedId, xAccountTo, xStatus, xCategory, xComments, xAmmount, linkedLinkId, d1, xNote, xProjectId);
					}
				}
		    	if (xType==Expenses.TRANSACTION){
	    			if (splitNumAccounts<2){
            			mDbHelper.updateTransaction(xId, xAccount, xStatus, xCategory, xComments, xAmmount, 0, d1, xNote, xProjectId);
                        // The tax parts follow the edit: they are updated when the split is on and
                        // deleted when xNeto is 0.
                        if (xNeto!=0) mDbHelper.updateTaxes(xId, xPercentage, xMinimum, xNeto);
                        else mDbHelper.deleteTaxes(xId);
	    			}
	    			if (splitNumAccounts>1){
	    				// When editing, an account split reuses xId for the first account and adds
	    				// new rows for the others.
	    				mDbHelper.updateTransaction(xId, xAccount1, xStatus, xCategory, xComments, xAmmount1, 0, d1, xNote, xProjectId);
	    				mDbHelper.addTransaction(xAccount2, xStatus, xCategory, xComments, xAmmount2, 0, d1, xNote, xProjectId, statusShow,statusShow);
	    			}
	    			if (splitNumAccounts>2){
	    				mDbHelper.addTransaction(xAccount3, xStatus, xCategory, xComments, xAmmount3, 0, d1, xNote, xProjectId, statusShow,statusShow);
	    			}
		    	}
		    	
		    	if (xType==Expenses.BILL || xType==Expenses.BILL_TRANSFER){
					// A bill updates in place with all of its schedule fields. xAccountTo is
					// stored as well, and a nonzero value there makes onCreate load the bill as a
					// bill transfer.
					mDbHelper.updateBill(xId, xAccount, xStatus, xCategory, xComments, xAmmount, 0, d1, xNote, xFrequency, xOften, xAlarmDate, xAlarmId, xUntilLong, xBillAuto, xAccountTo);
				}

				if (xType==Expenses.BILL_PAYMENT){
		    		mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, xAmmount, 0, d1, xNote, xProjectId, statusShow,statusShow);
		    	}
		    	if (xType==Expenses.EDIT_TEMPLATE){
		    		mDbHelper.updateTamplate(xId, xTitle, xAccount, xStatus, xCategory, xComments, xAmmount, xType, d1, xNote, xProjectId);
		    	}
		    	
		    	if (xType==Expenses.READY_TEMPLATE){
		    		mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, xAmmount, 0, d1, xNote, xProjectId, statusShow,statusShow);
		    	}
		    	if (xType==Expenses.BILL_PAYMENT_TRANSFER){
		    		// A bill transfer payment builds the same linked pair as a new transfer and
		    		// returns the source row's id.
		    		long x1 = mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, -xAmmount, 0, d1, xNote, xProjectId, statusShow,statusShow);
					if (stCurrency.compareTo(stCurrencyTo)!=0) xAmmount = xAmountTo;
		    		long x2 = mDbHelper.addTransaction(xAccountTo, xStatus, xCategory, xComments, xAmmount, (int) x1, d1, xNote, xProjectId, statusShow,statusShow);
		    		mDbHelper.updateTypeTransaction(x1, (int) x2);
					newId=x1;
		    	}
		    	
			}else{
				if (xType==Expenses.TRANSFER || xType==Expenses.BILL_PAYMENT_TRANSFER){
					// These are the same two linked rows as in Save and Next, and newId is the
					// source row.
					long x1 = mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, -xAmmount, 0, d1, xNote, xProjectId, statusShow,statusShow);
					if (stCurrency.compareTo(stCurrencyTo)!=0) xAmmount = xAmountTo;
					long x2 = mDbHelper.addTransaction(xAccountTo, xStatus, xCategory, xComments, xAmmount, (int) x1, d1, xNote, xProjectId, statusShow,statusShow);
					mDbHelper.updateTypeTransaction(x1, (int) x2);
					newId=x1;
				}
				if (xType==Expenses.TRANSACTION){
	    			if (splitNumAccounts<2 && xTotCat<2){
	    				newId = mDbHelper.addTransaction(xAccount, xStatus, xCategory, xComments, xAmmount, 0, d1, xNote, xProjectId, statusShow, statusShow);
	    			}
	    				// With an amount split, the taxes row attaches to the single row just
	    				// added. Only without that split are the account and category splits
	    				// written.
	    				if (xNeto!=0) mDbHelper.addTaxes(newId, 0, 0, xPercentage, xMinimum, xNeto, 0, 0);
	    				else{
			    			if (splitNumAccounts>1){
			    				newId = mDbHelper.addTransaction(xAccount1, xStatus, xCategory, xComments, xAmmount1, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    				mDbHelper.addTransaction(xAccount2, xStatus, xCategory, xComments, xAmmount2, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    			}
			    			if (splitNumAccounts>2){
			    				mDbHelper.addTransaction(xAccount3, xStatus, xCategory, xComments, xAmmount3, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    			}
			    			if (xTotCat>1){
			    				newId = mDbHelper.addTransaction(xAccount, xStatus, xCat1, xComments, xAmountCat1, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    				mDbHelper.addTransaction(xAccount, xStatus, xCat2, xComments, xAmountCat2, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    			}
			    			if (xTotCat>2){
			    				mDbHelper.addTransaction(xAccount, xStatus, xCat3, xComments, xAmountCat3, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    			}
			    			if (xTotCat>3){
			    				mDbHelper.addTransaction(xAccount, xStatus, xCat4, xComments, xAmountCat4, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    			}
			    			if (xTotCat>4){
			    				mDbHelper.addTransaction(xAccount, xStatus, xCat5, xComments, xAmountCat5, 0, d1, xNote, xProjectId, statusShow, statusShow);
			    			}
	    				}
			    	// The same rename of test.jpg to the saved row's name; only the plain
			    	// transaction path does it on save.
			    	if (thereIsPhoto){
			    		File file = new File (photoPathDir, "test.jpg");
			    		File newName = new File (photoPathDir, "R"+newId+".jpg");
			    		file.renameTo(newName);
			    			}
				}
				if (xType==Expenses.BILL || xType==Expenses.BILL_TRANSFER){
					// A plain bill stores no second account, since a nonzero one would reload it
					// as a bill transfer.
					if (xType==Expenses.BILL) xAccountTo=0;
					newId = mDbHelper.addBill(xFrequency, xOften, xAccount, xStatus, xCategory, xComments, xAmmount,
							0, d1, xNote, xAlarmDate, xAlarmId, xUntilLong, xBillAuto, xAccountTo);
				}

				// In template mode, a template row is added on top of anything written above;
				// newId is unaffected.
				if (FROM_TEMPLATE){
		    		mDbHelper.addTamplate(xTitle, xAccount, xStatus, xCategory, xComments, xAmmount, xType, d1, xNote, xProjectId);
		    	}
				mDbHelper.updateExpTagId(newId);
			}
			Bundle bundle = new Bundle();
			bundle.putLong("ROWID",newId);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
        	setResult(RESULT_OK, mIntent);
			finish();
        }
	};
	/**
	 * Cancels, but still reports the newId field. That is 0 unless Save and Next has added plain
	 * transaction rows in this session.
	 */
	private OnClickListener ExitRecord = new OnClickListener() {
        public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putLong("ROWID",newId);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
        	setResult(RESULT_CANCELED, mIntent);
			finish();
        }
	};
	/**
	 * Fills one category split row with "group: category", or with the deleted or uncategorized
	 * text, plus the category's icon. The icon index is fetched before the id test, so it is used
	 * for id 0 too.
	 */
	private void setCats(int xCat,TextView tv,ImageView iv){
		int xIcon = mDbHelper.fetchIconCategory(xCat);
		String stSub,stCat;
		if (xCat>0){
			mDbHelper.getTitlesCategory(xCat);
			stCat = mDbHelper.stGroup;
			stSub = mDbHelper.stCategory;
			if (mDbHelper.categoryNotExist) {
				tv.setText(res.getString(R.string.category_deleted));
			}else{
				tv.setText(stCat+": "+stSub);
			}
		}else{
			tv.setText(res.getString(R.string.uncategorized));
		}
		iv.setBackgroundResource(CatSettings.CAT_ICONS[xIcon]);
	}
	/**
	 * Redraws the form from the fields. It also derives xAmmount from split parts, replaces
	 * missing accounts and truncates split amounts, so it changes state as well as the display.
	 * The sections run in order: split indicators, date and category, category split, texts,
	 * accounts, status, bill schedule, amount, project and tags.
	 */
	private void filldata(){
		// The no-split button has room for one label, and the later checks win. So an amount split
		// outranks a category split, which outranks an account split.
		if (splitNumAccounts>0 
				|| xTotCat>0
				|| xNeto !=0){
			bNoSplit.setVisibility(View.VISIBLE);
			if (splitNumAccounts>0) bNoSplit.setText(res.getString(R.string.dont_split_accounts));
			if (xTotCat>0) bNoSplit.setText(res.getString(R.string.dont_split_categories));
			if (xNeto !=0) bNoSplit.setText(res.getString(R.string.dont_split_amount));
			mMenu.setVisibility(View.GONE);
		}else{
			// The options menu is offered only for new plain transactions.
			if (EDIT || xType!=Expenses.TRANSACTION) mMenu.setVisibility(View.GONE);
			else mMenu.setVisibility(View.VISIBLE);
			bNoSplit.setVisibility(View.GONE);
		}
		
		// nf starts with the locale's default currency and is set to the account currency below
		// before the amount is shown.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		mDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(xDate));
		mTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(xDate));
		String stSub,stCat;
		int xIcon=0;
		if (xCategory>0){
			mDbHelper.getTitlesCategory(xCategory);
			xIcon = mDbHelper.fetchIconCategory(xCategory);
			stCat = mDbHelper.stGroup;
			stSub = mDbHelper.stCategory;
			if (mDbHelper.categoryNotExist) {
				mCategory.setText(res.getString(R.string.category_deleted));
			}else{
				mCategory.setText(stCat+": "+stSub);
			}
		}else{
			mCategory.setText(res.getString(R.string.uncategorized));
		}
		// For category id 0 the icon index stays 0, which is the first entry of CAT_ICONS.
		iconCat.setBackgroundResource(CatSettings.CAT_ICONS[xIcon]);
		rectAmmount.setBackgroundResource(R.drawable.button_input);
		if (xTotCat>0){
			boxSplitCat.setVisibility(View.VISIBLE);
			rectSplitCat3.setVisibility(View.GONE);
			rectSplitCat4.setVisibility(View.GONE);
			rectSplitCat5.setVisibility(View.GONE);
			dividerSplitCat3.setVisibility(View.GONE);
			dividerSplitCat4.setVisibility(View.GONE);
			dividerSplitCat5.setVisibility(View.GONE);
			
			// While split by category, the amount row is greyed and the total comes from the rows.
			// Each count from 2 to 5 sets its own sum and which plus and minus buttons show. The
			// last visible row gets plus and the one before it minus, which matches signCat; with
			// five rows no plus is set.
			rectAmmount.setBackgroundColor(0xffe0e0e0);
			xAmmount = xAmountCat1+xAmountCat2;
			rectCategory.setVisibility(View.GONE);
			dividerCat.setVisibility(View.GONE);
			setCats(xCat1,mSplitCatText1,splitIconCat1);
			setCats(xCat2,mSplitCatText2,splitIconCat2);
			if (xTotCat>2){
				rectSplitCat3.setVisibility(View.VISIBLE);
				dividerSplitCat3.setVisibility(View.VISIBLE);
				setCats(xCat3,mSplitCatText3,splitIconCat3);
			}
			if (xTotCat>3){
				rectSplitCat4.setVisibility(View.VISIBLE);
				dividerSplitCat4.setVisibility(View.VISIBLE);
				setCats(xCat4,mSplitCatText4,splitIconCat4);
			}
			if (xTotCat>4){
				rectSplitCat5.setVisibility(View.VISIBLE);
				dividerSplitCat5.setVisibility(View.VISIBLE);
				setCats(xCat5,mSplitCatText5,splitIconCat5);
			}
			if (xTotCat==2){
				xAmmount = xAmountCat1+xAmountCat2;
				splitSignCat1.setVisibility(View.VISIBLE);
				splitSignCat2.setVisibility(View.VISIBLE);
				splitSignCat1.setBackgroundResource(R.drawable.icon_minus);
				splitSignCat2.setBackgroundResource(R.drawable.icon_plus);
			}
			if (xTotCat==3){
				xAmmount = xAmountCat1+xAmountCat2+xAmountCat3;
				splitSignCat1.setVisibility(View.INVISIBLE);
				splitSignCat2.setVisibility(View.VISIBLE);
				splitSignCat3.setVisibility(View.VISIBLE);
				splitSignCat2.setBackgroundResource(R.drawable.icon_minus);
				splitSignCat3.setBackgroundResource(R.drawable.icon_plus);
			}
			if (xTotCat==4){
				xAmmount = xAmountCat1+xAmountCat2+xAmountCat3+xAmountCat4;
				splitSignCat2.setVisibility(View.INVISIBLE);
				splitSignCat3.setVisibility(View.VISIBLE);
				splitSignCat4.setVisibility(View.VISIBLE);
				splitSignCat3.setBackgroundResource(R.drawable.icon_minus);
				splitSignCat4.setBackgroundResource(R.drawable.icon_plus);
			}
			if (xTotCat==5){
				xAmmount = xAmountCat1+xAmountCat2+xAmountCat3+xAmountCat4+xAmountCat5;
				splitSignCat3.setVisibility(View.INVISIBLE);
				splitSignCat4.setVisibility(View.VISIBLE);
				splitSignCat4.setBackgroundResource(R.drawable.icon_minus);
			}
		}else{
			boxSplitCat.setVisibility(View.GONE);
			rectCategory.setVisibility(View.VISIBLE);
			dividerCat.setVisibility(View.VISIBLE);
		}

		if (xComments==null){
			mComments.setText("--");
		}else{
			mComments.setText(xComments);
		}
		if (xNote==null){
			mNote.setText("--");
		}else{
			mNote.setText(xNote);
		}
		if (xTitle==null){
			mTemplate.setText("--");
		}else{
			mTemplate.setText(xTitle);
		}
		int idTypeFrom=0;

		// In an account split, each row shows its account and amount, and an unset account (0)
		// becomes the first account. The amount row turns into a total that cannot be tapped.
		if (splitNumAccounts>1){
			rectAccountFrom.setVisibility(View.GONE);
			mAccountFromLabel.setText(res.getString(R.string.split_accounts));
			mAccountFrom.setVisibility(View.GONE);
			rectAmmount.setClickable(false);
			rectAmmount.setBackgroundColor(0xffe0e0e0);
			if (xAccount1==0) xAccount1 = (int) mDbHelper.getFirstAccountId();
			rectTot1.setVisibility(View.VISIBLE);
			dividerAcc1.setVisibility(View.VISIBLE);
			mDbHelper.fetchInfoAccount(xAccount1);
			int type1 = mDbHelper.ACC_Type;
			int icon1 = mDbHelper.ACC_IconAcc;
			String stTitle1 = mDbHelper.ACC_Title;
			String stSub1 = mDbHelper.ACC_SubTitle;
			// All split rows are formatted in the first row's currency, and that currency becomes
			// stCurrency.
			stCurrency = mDbHelper.ACC_Currency;
			Currency c = Currency.getInstance(stCurrency);
			nf.setCurrency(c);
			int numDec = c.getDefaultFractionDigits();
			nf.setMaximumFractionDigits(numDec);
			// Truncates to the currency's decimals. With 2 decimals, 12.349 becomes 1234
			// hundredths, so 12.34. -12.349 becomes -12.34, since the int cast drops the fraction
			// toward zero.
			int temp = (int)(xAmmount1*Math.pow(10, numDec));	
			xAmmount1 = temp/Math.pow(10, numDec);
			if (stSub1==null){
				mAcc1.setText(stTitle1);
			}else{
				mAcc1.setText(stTitle1+"\n•"+stSub1);
			}
			mAcc1.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[icon1]), null, null, null);
			mTot1.setText(nf.format(xAmmount1));
			if (xAmmount1<0){
				mTot1.setTextColor(0xffa00000);
			}else{
				mTot1.setTextColor(0xff005000);
			}
			idTypeFrom = type1;
			if (xAccount2==0) xAccount2 = (int) mDbHelper.getFirstAccountId();
			rectTot2.setVisibility(View.VISIBLE);
			dividerAcc2.setVisibility(View.VISIBLE);
			mDbHelper.fetchInfoAccount(xAccount2);
			int icon2 = mDbHelper.ACC_IconAcc;
			String stTitle2 = mDbHelper.ACC_Title;
			String stSub2 = mDbHelper.ACC_SubTitle;
			if (stSub2==null){
				mAcc2.setText(stTitle2);
			}else{
				mAcc2.setText(stTitle2+"\n•"+stSub2);
			}
			mAcc2.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[icon2]), null, null, null);
			temp = (int)(xAmmount2*Math.pow(10, numDec));	
			xAmmount2 = temp/Math.pow(10, numDec);
			mTot2.setText(nf.format(xAmmount2));
			if (xAmmount2<0){
				mTot2.setTextColor(0xffa00000);
			}else{
				mTot2.setTextColor(0xff005000);
			}
			if (splitNumAccounts>2){
				if (xAccount3==0) xAccount3 = (int) mDbHelper.getFirstAccountId();
				rectTot3.setVisibility(View.VISIBLE);
				dividerAcc3.setVisibility(View.VISIBLE);
				mDbHelper.fetchInfoAccount(xAccount3);
				int icon3 = mDbHelper.ACC_IconAcc;
				String stTitle3 = mDbHelper.ACC_Title;
				String stSub3 = mDbHelper.ACC_SubTitle;
				if (stSub3==null){
					mAcc3.setText(stTitle3);
				}else{
					mAcc3.setText(stTitle3+"\n•"+stSub3);
				}
				mAcc3.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[icon3]), null, null, null);
				temp = (int)(xAmmount3*Math.pow(10, numDec));	
				xAmmount3 = temp/Math.pow(10, numDec);
				mTot3.setText(nf.format(xAmmount3));
				if (xAmmount3<0){
					mTot3.setTextColor(0xffa00000);
				}else{
					mTot3.setTextColor(0xff005000);
				}
			}else{
				rectTot3.setVisibility(View.GONE);
				dividerAcc3.setVisibility(View.GONE);
			}			
		}else{
			rectAccountFrom.setVisibility(View.VISIBLE);
			rectTot1.setVisibility(View.GONE);
			rectTot2.setVisibility(View.GONE);
			rectTot3.setVisibility(View.GONE);
			dividerAcc1.setVisibility(View.GONE);
			dividerAcc2.setVisibility(View.GONE);
			dividerAcc3.setVisibility(View.GONE);
		}
		// Without an account split, a source account that no longer exists falls back to the first
		// account, and its currency becomes stCurrency. An unknown code keeps USD and shows a
		// toast.
		if (splitNumAccounts<2){
			if (xType==Expenses.TRANSFER || xType==Expenses.BILL_TRANSFER) mAccountFromLabel.setText(res.getString(R.string.from));
			else mAccountFromLabel.setText(res.getString(R.string.account));
			mAccountFrom.setVisibility(View.VISIBLE);
			if (!mDbHelper.idAccountExist(xAccount)) xAccount = (int) mDbHelper.getFirstAccountId();
			mDbHelper.fetchInfoAccount(xAccount);
			idTypeFrom = mDbHelper.ACC_Type;
			int iconFrom = mDbHelper.ACC_IconAcc;
			String stTitleFrom = mDbHelper.ACC_Title;
			String stSubFrom = mDbHelper.ACC_SubTitle;
			stCurrency = mDbHelper.ACC_Currency;
			nf = NumberFormat.getCurrencyInstance();
			Currency c = Currency.getInstance("USD");
			try{
		      c = Currency.getInstance(stCurrency);
			} catch(Exception e) {
			    	Toast toast = Toast.makeText(getApplicationContext(),"Error: getting currency", Toast.LENGTH_SHORT);
			          toast.show();
			    	e.printStackTrace();
			  }
			nf.setCurrency(c);
			nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
			if (stSubFrom==null){
				mAccountFrom.setText(stTitleFrom);
			}else{
				mAccountFrom.setText(stTitleFrom+"\n•"+stSubFrom);
			}
			// The account's currency picks the flag drawn to the right of the account text.
			int indexFlag = ListCurrencies.listCodes.indexOf(c.getCurrencyCode());
			// A valid code that the list lacks shows the fallback's flag too.
			if (indexFlag == -1) indexFlag = ListCurrencies.listCodes.indexOf("USD");
			mAccountFrom.setCompoundDrawablesWithIntrinsicBounds(TypeCards.ICONS_ACCOUNTS_BIG[iconFrom], 0, CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFlag]], 0);
		}
		// Transfers also refresh the destination account and stCurrencyTo. ChangePrice and the
		// save compare stCurrencyTo with stCurrency.
		if (xType==Expenses.TRANSFER || xType==Expenses.BILL_TRANSFER || xType==Expenses.BILL_PAYMENT_TRANSFER){
			if (!mDbHelper.idAccountExist(xAccountTo)) xAccountTo = (int) mDbHelper.getFirstAccountId();
			mDbHelper.fetchInfoAccount(xAccountTo);
			int iconTo = mDbHelper.ACC_IconAcc;
			String stTitleTo = mDbHelper.ACC_Title;
			String stSubTo = mDbHelper.ACC_SubTitle;
			stCurrencyTo = mDbHelper.ACC_Currency;
			if (stSubTo==null){
				mAccountTo.setText(stTitleTo);
			}else{
				mAccountTo.setText(stTitleTo+"\n•"+stSubTo);
			}
			int indexFlag = ListCurrencies.listCodes.indexOf(stCurrencyTo);
			mAccountTo.setCompoundDrawablesWithIntrinsicBounds(TypeCards.ICONS_ACCOUNTS_BIG[iconTo], 0, CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[indexFlag]], 0);
		}
		
		// Status shows only when the source account's type is above 0. With an account split, that
		// type comes from the first split account.
		if (idTypeFrom>0){ 
			mStatusLabel.setVisibility(View.VISIBLE);
			mStatus.setVisibility(View.VISIBLE);
			bStatus.setVisibility(View.VISIBLE);
			switch (xStatus){
			case 0:
				mStatus.setText(res.getString(R.string.status_pending));
				bStatus.setBackgroundResource(R.drawable.circle_yellow);
				bStatus.setText("");
				break;
			case 1:
				mStatus.setText(res.getString(R.string.status_cleared));
				bStatus.setBackgroundResource(R.drawable.circle_green);
				bStatus.setText("");
				break;
			case 2:
				mStatus.setText(res.getString(R.string.status_next_pending));
				bStatus.setBackgroundResource(R.drawable.circle_yellow);
				bStatus.setText(res.getString(R.string.initials_next_statement));
				break;
			case 3:
				mStatus.setText(res.getString(R.string.status_next_cleared));
				bStatus.setBackgroundResource(R.drawable.circle_green);
				bStatus.setText(res.getString(R.string.initials_next_statement));
				break;
			}
		}else{
			mStatus.setVisibility(View.GONE);
			mStatusLabel.setVisibility(View.GONE);
			bStatus.setVisibility(View.GONE);
		}
		String stOne="";
		String stTwo="";
		switch (xFrequency){
		case 0:
			mFrequency.setText(res.getString(R.string.weekly));
			stOne = res.getString(R.string.week);
			stTwo = res.getString(R.string.weeks);
			break;
		case 1:
			mFrequency.setText(res.getString(R.string.monthly));
			stOne = res.getString(R.string.month);
			stTwo = res.getString(R.string.months);
			break;
		case 2:
			mFrequency.setText(res.getString(R.string.yearly));
			stOne = res.getString(R.string.year);
			stTwo = res.getString(R.string.years);
			break;
		case 3:
			mFrequency.setText(res.getString(R.string.daily));
			stOne = res.getString(R.string.day);
			stTwo = res.getString(R.string.days);
			break;
		}
		// xOften counts from 0, so 0 reads as 1 week and 2 reads as 3 weeks.
		int xEvery = xOften+1;
		if (xEvery==1) mOften.setText(xEvery+" "+stOne);
		else mOften.setText(xEvery+" "+stTwo);
		// Any nonzero value shows as checked, which suits the bitwise toggle that swaps 0 and -1.
		if (xBillAuto==0) bAuto.setImageResource(R.drawable.check_off);
		else bAuto.setImageResource(R.drawable.check_on);
		if (xUntilLong==0) mUntil.setText(res.getString(R.string.never));
		else mUntil.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(xUntilLong));
		
		if (splitNumAccounts<2){
			rectAmmount.setClickable(true);
			mLabelAmmount.setText(res.getString(R.string.amount));
		}else{
			mLabelAmmount.setText(res.getString(R.string.total));
			// With two accounts, the unused third amount is zeroed before summing, so a value left
			// over from a three-way split does not enter the total.
			if (splitNumAccounts==2) xAmmount3 = 0; 
			xAmmount = xAmmount1+xAmmount2+xAmmount3;
		}
		mAmmount.setText(nf.format(xAmmount));
		// In this branch, transfers show and keep positive amounts, because the save applies the
		// signs. With different currencies, the text reads source amount > destination amount.
		if (xType==Expenses.TRANSFER || xType==Expenses.BILL_TRANSFER || xType==Expenses.BILL_PAYMENT_TRANSFER){
			xAmmount = Math.abs(xAmmount);
			xAmountTo = Math.abs(xAmountTo);
			mAmmount.setText(nf.format(xAmmount));
			if (stCurrency.compareTo(stCurrencyTo)!=0){
				NumberFormat nfto = NumberFormat.getCurrencyInstance();
				Currency cto = Currency.getInstance(stCurrencyTo);
				nfto.setCurrency(cto);
				nfto.setMaximumFractionDigits(cto.getDefaultFractionDigits());
				mAmmount.setText(nf.format(xAmmount)+" > "+nfto.format(xAmountTo));
			}
		}
		// The amount split overrides the amount worked out above. For example, net 100 at 16
		// percent with minimum 2 gives a tax part of 2+16 = 18 and an amount of 118. The credit
		// toggle is hidden while the split is on.
		if (xNeto!=0){
	        double sub_tot = xMinimum +(xNeto*xPercentage/100);
	        xAmmount = xNeto+sub_tot;
			mAmmount.setText(nf.format(xNeto)+"+"+nf.format(sub_tot)+" = "+nf.format(xAmmount));
			tvCredit.setVisibility(View.GONE);
		}else{
			if (!(xType==Expenses.TRANSFER || xType==Expenses.BILL_TRANSFER || xType==Expenses.BILL_PAYMENT_TRANSFER))
				tvCredit.setVisibility(View.VISIBLE);
		}
		// The colour and the credit toggle follow the final sign, with zero counting as credit.
		if (xAmmount>=0){
			mAmmount.setTextColor(0xff005000);
			tvCredit.setText(res.getString(R.string.credit_income));
			tvCredit.setTextColor(0xff005000);
			tvCredit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.credit, 0);
			tvCredit.setBackgroundResource(R.drawable.button_green_light);
		}else{
			mAmmount.setTextColor(0xffa00000);
			tvCredit.setText(res.getString(R.string.debit_expense));
			tvCredit.setTextColor(0xffa00000);
			tvCredit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.debit, 0);
			tvCredit.setBackgroundResource(R.drawable.button_red_light);
		}
		mSplitCatAmount1.setText(nf.format(xAmountCat1));
		mSplitCatAmount2.setText(nf.format(xAmountCat2));
		mSplitCatAmount3.setText(nf.format(xAmountCat3));
		mSplitCatAmount4.setText(nf.format(xAmountCat4));
		mSplitCatAmount5.setText(nf.format(xAmountCat5));
		if (xProjectId>0){
			mDbHelper.fetchDataProject(xProjectId);
			mProject.setText(mDbHelper.PRO_Title);
		}else{
			mProject.setText("--");
		}
		// Up to three tag rows show, according to how many tags the category has. Each value is
		// read for xId, and a missing value shows ---.
		int numTags = mDbHelper.getNumTags(xCategory);
		if (numTags>0){
			rectTag1.setVisibility(View.VISIBLE);
			dividerTag1.setVisibility(View.VISIBLE);
			String stValue = mDbHelper.fetchTagValue(xId, mDbHelper.TAG_RowId1);
			if (stValue==null){
				mTag1.setText("---");
			}else{
				mTag1.setText(stValue);
			}
			mLabelTag1.setText(mDbHelper.TAG_Title1);
		}else{
			rectTag1.setVisibility(View.GONE);
			dividerTag1.setVisibility(View.GONE);
		}
		if (numTags>1){
			rectTag2.setVisibility(View.VISIBLE);
			dividerTag2.setVisibility(View.VISIBLE);
			String stValue = mDbHelper.fetchTagValue(xId, mDbHelper.TAG_RowId2);
			if (stValue==null){
				mTag2.setText("---");
			}else{
				mTag2.setText(stValue);
			}
			mLabelTag2.setText(mDbHelper.TAG_Title2);
		}else{
			rectTag2.setVisibility(View.GONE);
			dividerTag2.setVisibility(View.GONE);
		}
		if (numTags>2){
			rectTag3.setVisibility(View.VISIBLE);
			dividerTag3.setVisibility(View.VISIBLE);
			String stValue = mDbHelper.fetchTagValue(xId, mDbHelper.TAG_RowId3);
			if (stValue==null){
				mTag3.setText("---");
			}else{
				mTag3.setText(stValue);
			}
			mLabelTag3.setText(mDbHelper.TAG_Title3);
		}else{
			rectTag3.setVisibility(View.GONE);
			dividerTag3.setVisibility(View.GONE);
		}

	}
	
	public Drawable getWarning()
	{
		Drawable x=getResources().getDrawable(R.drawable.warning);
		return x;
	}
	
	/**
	 * Shows and hides rows by record type. The blocks run in order, and the template block runs
	 * last, so it overrides earlier choices. Save and Next appears only when adding a plain
	 * transaction or a transfer.
	 */
	public void setVisibilities(){
		bNext.setVisibility(View.GONE);
		if (xType==Expenses.TRANSACTION){
			bSkip.setVisibility(View.GONE);
			boxTemplate.setVisibility(View.GONE);
			mAccountFromLabel.setText(res.getString(R.string.account));
			mAccountFromLabel.setVisibility(View.GONE);
			rectAccountTo.setVisibility(View.GONE);
			dividerFrom.setVisibility(View.GONE);
			rectUntil.setVisibility(View.GONE);
			dividerUntil.setVisibility(View.GONE);
			rectDate.setVisibility(View.VISIBLE);
			dividerDate.setVisibility(View.VISIBLE);
			mTime.setVisibility(View.VISIBLE);
			if (EDIT) mTitle.setText(res.getString(R.string.edit_transaction));
			else {
					bNext.setVisibility(View.VISIBLE);
				mTitle.setText(res.getString(R.string.new_transaction));
			}
			if (mDbHelper.getNumActiveProjects()>0) boxProject.setVisibility(View.VISIBLE);
			else boxProject.setVisibility(View.GONE);
		}
		if (xType==Expenses.TRANSFER){
			tvCredit.setVisibility(View.GONE);
			bSkip.setVisibility(View.GONE);
			boxTemplate.setVisibility(View.GONE);
			mAccountFromLabel.setText(res.getString(R.string.from_account));
			mAccountFromLabel.setVisibility(View.VISIBLE);
			rectAccountTo.setVisibility(View.VISIBLE);
			dividerFrom.setVisibility(View.VISIBLE);
			rectUntil.setVisibility(View.GONE);
			dividerUntil.setVisibility(View.GONE);
			rectDate.setVisibility(View.VISIBLE);
			dividerDate.setVisibility(View.VISIBLE);
			mTime.setVisibility(View.VISIBLE);
			if (EDIT) mTitle.setText(res.getString(R.string.edit_transfer));
			else {
				mTitle.setText(res.getString(R.string.new_transfer));
				bNext.setVisibility(View.VISIBLE);
			}
			if (mDbHelper.getNumActiveProjects()>0) boxProject.setVisibility(View.VISIBLE);
			else boxProject.setVisibility(View.GONE);
		}
		if (xType==Expenses.BILL || xType==Expenses.BILL_TRANSFER){
			bSkip.setVisibility(View.GONE);
			boxTemplate.setVisibility(View.GONE);
			if (xType==Expenses.BILL_TRANSFER){
				mAccountFromLabel.setText(res.getString(R.string.from_account));
				mAccountFromLabel.setVisibility(View.VISIBLE);
				rectAccountTo.setVisibility(View.VISIBLE);
				tvCredit.setVisibility(View.GONE);
			}else{
				mAccountFromLabel.setText(res.getString(R.string.account));
				mAccountFromLabel.setVisibility(View.GONE);
				rectAccountTo.setVisibility(View.GONE);
			}
			dividerFrom.setVisibility(View.GONE);
			rectUntil.setVisibility(View.VISIBLE);
			dividerUntil.setVisibility(View.VISIBLE);
			rectDate.setVisibility(View.VISIBLE);
			dividerDate.setVisibility(View.VISIBLE);
			if (EDIT) mTitle.setText(res.getString(R.string.edit_bill));
			else mTitle.setText(res.getString(R.string.new_bill));
			boxBill.setVisibility(View.VISIBLE);
			// Automatic payment is greyed out and cannot be tapped for bills, and mBillPro is
			// shown beside it.
			rectBillAuto.setBackgroundColor(0x22000000);
			rectBillAuto.setClickable(false);
			mBillPro.setVisibility(View.VISIBLE);
			boxProject.setVisibility(View.GONE);
			mTime.setVisibility(View.VISIBLE);
		}
		if (xType==Expenses.BILL_PAYMENT || xType==Expenses.BILL_PAYMENT_TRANSFER){
			bOk.setText(res.getString(R.string.pay_bill));
			bSkip.setVisibility(View.VISIBLE);
			boxTemplate.setVisibility(View.GONE);
			boxBill.setVisibility(View.GONE);
			rectDate.setVisibility(View.VISIBLE);
			dividerDate.setVisibility(View.VISIBLE);
			if (xType==Expenses.BILL_PAYMENT_TRANSFER){
				mAccountFromLabel.setText(res.getString(R.string.from_account));
				mAccountFromLabel.setVisibility(View.VISIBLE);
				rectAccountTo.setVisibility(View.VISIBLE);
				tvCredit.setVisibility(View.GONE);
			}else{
				mAccountFromLabel.setText(res.getString(R.string.account));
				mAccountFromLabel.setVisibility(View.GONE);
				rectAccountTo.setVisibility(View.GONE);
			}
			dividerFrom.setVisibility(View.GONE);
			rectUntil.setVisibility(View.GONE);
			dividerUntil.setVisibility(View.GONE);
			mTitle.setText(res.getString(R.string.bill));
			boxProject.setVisibility(View.GONE);
			mTime.setVisibility(View.VISIBLE);
		}
		if (FROM_TEMPLATE){
			bSkip.setVisibility(View.GONE);
			mAccountFromLabel.setText(res.getString(R.string.account));
			mAccountFromLabel.setVisibility(View.GONE);
			rectAccountTo.setVisibility(View.GONE);
			dividerFrom.setVisibility(View.GONE);
			rectUntil.setVisibility(View.GONE);
			dividerUntil.setVisibility(View.GONE);
			bNext.setVisibility(View.GONE);
			boxProject.setVisibility(View.GONE);
			boxBill.setVisibility(View.GONE);
			mTime.setVisibility(View.VISIBLE);
			// Template screens other than a ready template hide the date and show the template
			// title row. A ready template looks like a plain transaction.
			if (xType!=Expenses.READY_TEMPLATE){
				rectDate.setVisibility(View.GONE);
				dividerDate.setVisibility(View.GONE);
				mTitle.setText(res.getString(R.string.template));
				boxTemplate.setVisibility(View.VISIBLE);
			}else{
				boxTemplate.setVisibility(View.GONE);
				mTitle.setText(res.getString(R.string.transaction));
				rectDate.setVisibility(View.VISIBLE);
				dividerDate.setVisibility(View.VISIBLE);
			}
		}
		if (!EDIT){
		}
	}
	
	/**
	 * Most rows share ChangeInfo, which dispatches on the view id and then calls filldata; the
	 * rest have their own listeners. The account, amount and category rows also take long presses
	 * that start a split.
	 */
	public void setCalls(){
		bStatus.setOnClickListener(ChangeInfo);
		bDeleteNote.setOnClickListener(ChangeInfo);
		bListNotes.setOnClickListener(ChangeInfo);
		bListComments.setOnClickListener(ChangeInfo);
		bDeleteComments.setOnClickListener(ChangeInfo);
		bDeleteProject.setOnClickListener(ChangeInfo);
		tvCredit.setOnClickListener(ChangeInfo);
		bOk.setOnClickListener(SaveRecord);
		bCancel.setOnClickListener(ExitRecord);
		bSkip.setOnClickListener(SkipRecord);
		bNext.setOnClickListener(SaveAndNextRecord);
		bPhoto.setOnClickListener(clickCamera);
		mAlarmTime.setOnClickListener(clickAlarmTime);
		mTime.setOnClickListener(clickTime);

		rectMenuSplitAccounts.setOnClickListener(callSplitAccounts);
		rectMenuSplitAmount.setOnClickListener(ChangeInfo);
		rectMenuSplitCategories.setOnClickListener(ChangeInfo);
		rectMenuTipCalulator.setOnClickListener(tipCalculator);
		rectMenuCurrencyCalculator.setOnClickListener(currencyCalculator);

		rectAccountFrom.setOnLongClickListener(longSplitAccounts);
		rectAmmount.setOnLongClickListener(longSplitAmount);
		rectCategory.setOnLongClickListener(longSplitCategories);
		mMenu.setOnClickListener(showMenu);
		bNoSplit.setOnClickListener(noSplit);

		rectBillFrequency.setOnClickListener(ChangeInfo);
		rectBillOften.setOnClickListener(ChangeInfo);
		rectBillAlarm.setOnClickListener(clickAlarmDate); 
		rectBillAuto.setOnClickListener(ChangeInfo);
		rectAccountFrom.setOnClickListener(ChangeInfo);
		rectAccountTo.setOnClickListener(ChangeInfo);
		rectCategory.setOnClickListener(ChangeInfo);
		rectTag1.setOnClickListener(ChangeInfo);
		rectTag2.setOnClickListener(ChangeInfo);
		rectTag3.setOnClickListener(ChangeInfo);
		rectAmmount.setOnClickListener(ChangeInfo);
		rectComments.setOnClickListener(ChangeInfo);
		rectProjectInput.setOnClickListener(ChangeInfo);
		rectTemplate.setOnClickListener(ChangeInfo);
		rectStatus.setOnClickListener(ChangeInfo);
		rectDate.setOnClickListener(ChangeInfo);
		rectUntil.setOnClickListener(ChangeInfo);
		rectNote.setOnClickListener(ChangeInfo);
		rectTaxes.setOnClickListener(ChangeInfo);
		mAcc1.setOnClickListener(ChangeInfo);
		mAcc2.setOnClickListener(ChangeInfo);
		mAcc3.setOnClickListener(ChangeInfo);
		mTot1.setOnClickListener(ChangeInfo);
		mTot2.setOnClickListener(ChangeInfo);
		mTot3.setOnClickListener(ChangeInfo);
		rectSplitCat1.setOnClickListener(ChangeInfo);
		rectSplitCat2.setOnClickListener(ChangeInfo);
		rectSplitCat3.setOnClickListener(ChangeInfo);
		rectSplitCat4.setOnClickListener(ChangeInfo);
		rectSplitCat5.setOnClickListener(ChangeInfo);
		mSplitCatAmount1.setOnClickListener(ChangeInfo);
		mSplitCatAmount2.setOnClickListener(ChangeInfo);
		mSplitCatAmount3.setOnClickListener(ChangeInfo);
		mSplitCatAmount4.setOnClickListener(ChangeInfo);
		mSplitCatAmount5.setOnClickListener(ChangeInfo);
		splitSignCat1.setOnClickListener(ChangeInfo);
		splitSignCat2.setOnClickListener(ChangeInfo);
		splitSignCat3.setOnClickListener(ChangeInfo);
		splitSignCat4.setOnClickListener(ChangeInfo);
		splitSignCat5.setOnClickListener(ChangeInfo);
	}
	/**
	 * Looks up each view once. It has to run before anything touches a view, so onCreate calls it
	 * straight after opening the database.
	 */
	public void getIds(){
		mAmmount = (TextView) findViewById(R.id.t_ammount);
		mStatus = (TextView) findViewById(R.id.t_status);
		mStatusLabel = (TextView) findViewById(R.id.label_status);
		mComments = (TextView) findViewById(R.id.t_Comments);
		mCategory = (TextView) findViewById(R.id.t_Category);
	    mAccountFrom = (TextView) findViewById(R.id.t_account_from);
	    mAccountTo = (TextView) findViewById(R.id.t_account_to);
	    mAccountFromLabel = (TextView) findViewById(R.id.label_account_from);
	    mDate = (TextView) findViewById(R.id.t_date);
	    mTime = (TextView) findViewById(R.id.t_time);
	    mUntil = (TextView) findViewById(R.id.t_until);
	    mBillPro = (TextView) findViewById(R.id.t_alarm_pro);
	    bAuto = (ImageView) findViewById(R.id.t_alarm_auto);
	    mNote = (TextView) findViewById(R.id.t_note);
		mTitle = (TextView) findViewById(R.id.title);
		mTemplate = (TextView) findViewById(R.id.t_template);
	    mFrequency = (TextView) findViewById(R.id.t_frequency);
	    mOften = (TextView) findViewById(R.id.t_often);
		bStatus = (Button) findViewById(R.id.b_status);
		bCancel = (Button) findViewById(R.id.b_Cancel);
		bNoSplit = (Button) findViewById(R.id.b_no_split);
		bOk = (Button) findViewById(R.id.b_ok);
		bSkip = (Button) findViewById(R.id.b_skip);
		bNext = (Button) findViewById(R.id.b_next);
		bDeleteNote = (ImageButton) findViewById(R.id.b_delete_note);
		bDeleteComments = (ImageButton) findViewById(R.id.b_delete_comments);
		bDeleteProject = (ImageButton) findViewById(R.id.b_delete_project);
		bListNotes = (ImageButton) findViewById(R.id.b_list_notes);
		bListComments = (ImageButton) findViewById(R.id.b_list_comments);
		tvCredit = (TextView) findViewById(R.id.b_credit);
		bPhoto = (Button) findViewById(R.id.b_photo);
		boxBill = findViewById(R.id.rect_bills);
		boxProject = findViewById(R.id.rect_project);
		boxTemplate = findViewById(R.id.rect_template);
		mAlarmDate = (TextView) findViewById(R.id.t_alarm_date);
		mAlarmTime = (TextView) findViewById(R.id.t_alarm_time);
		mProject = (TextView) findViewById(R.id.t_project);
		mLabelTag1 = (TextView) findViewById(R.id.label_tag1);
		mLabelTag2 = (TextView) findViewById(R.id.label_tag2);
		mLabelTag3 = (TextView) findViewById(R.id.label_tag3);
		mTag1 = (TextView) findViewById(R.id.t_tag1);
		mTag2 = (TextView) findViewById(R.id.t_tag2);
		mTag3 = (TextView) findViewById(R.id.t_tag3);
		mBell = (ImageView) findViewById(R.id.b_bell);
		iconCat = (ImageView) findViewById(R.id.icon_cat);
		mAcc1 = (TextView) findViewById(R.id.label_tot1);
		mAcc2 = (TextView) findViewById(R.id.label_tot2);
		mAcc3 = (TextView) findViewById(R.id.label_tot3);
		mTot1 = (TextView) findViewById(R.id.t_tot1);
		mTot2 = (TextView) findViewById(R.id.t_tot2);
		mTot3 = (TextView) findViewById(R.id.t_tot3);
		mLabelAmmount = (TextView) findViewById(R.id.label_ammount);
		mTaxes = (TextView) findViewById(R.id.label_taxes);
		mSplitCatText1 = (TextView) findViewById(R.id.split_cat_text_1);
		mSplitCatText2 = (TextView) findViewById(R.id.split_cat_text_2);
		mSplitCatText3 = (TextView) findViewById(R.id.split_cat_text_3);
		mSplitCatText4 = (TextView) findViewById(R.id.split_cat_text_4);
		mSplitCatText5 = (TextView) findViewById(R.id.split_cat_text_5);
		mSplitCatAmount1 = (TextView) findViewById(R.id.split_cat_amount_1);
		mSplitCatAmount2 = (TextView) findViewById(R.id.split_cat_amount_2);
		mSplitCatAmount3 = (TextView) findViewById(R.id.split_cat_amount_3);
		mSplitCatAmount4 = (TextView) findViewById(R.id.split_cat_amount_4);
		mSplitCatAmount5 = (TextView) findViewById(R.id.split_cat_amount_5);
		boxSplitCat= findViewById(R.id.rect_split_cat);
		rectSplitCat1 = findViewById(R.id.rect_split_cat_1);
		rectSplitCat2 = findViewById(R.id.rect_split_cat_2);
		rectSplitCat3 = findViewById(R.id.rect_split_cat_3);
		rectSplitCat4 = findViewById(R.id.rect_split_cat_4);
		rectSplitCat5 = findViewById(R.id.rect_split_cat_5);
		splitSignCat1 = (ImageButton) findViewById(R.id.split_cat_sign_1);
		splitSignCat2 = (ImageButton) findViewById(R.id.split_cat_sign_2);
		splitSignCat3 = (ImageButton) findViewById(R.id.split_cat_sign_3);
		splitSignCat4 = (ImageButton) findViewById(R.id.split_cat_sign_4);
		splitSignCat5 = (ImageButton) findViewById(R.id.split_cat_sign_5);
		splitIconCat1 = (ImageView) findViewById(R.id.split_cat_icon_1);
		splitIconCat2 = (ImageView) findViewById(R.id.split_cat_icon_2);
		splitIconCat3 = (ImageView) findViewById(R.id.split_cat_icon_3);
		splitIconCat4 = (ImageView) findViewById(R.id.split_cat_icon_4);
		splitIconCat5 = (ImageView) findViewById(R.id.split_cat_icon_5);
		dividerSplitCat3 = findViewById(R.id.divider_split_cat3);
		dividerSplitCat4 = findViewById(R.id.divider_split_cat4);
		dividerSplitCat5 = findViewById(R.id.divider_split_cat5);
		dividerCat = findViewById(R.id.divider_cat);
		rectBillFrequency = findViewById(R.id.rect_bills_frequency);
		rectBillOften = findViewById(R.id.rect_bills_often);
		rectBillAlarm = findViewById(R.id.rect_bills_alarm);
		rectBillAuto = findViewById(R.id.rect_bills_auto);
		rectAccountFrom = findViewById(R.id.rect_account_from);
		rectAccountTo = findViewById(R.id.rect_account_to);
		rectCategory = findViewById(R.id.rect_category);
		rectTag1 = findViewById(R.id.rect_tag1);
		rectTag2 = findViewById(R.id.rect_tag2);
		rectTag3 = findViewById(R.id.rect_tag3);
		rectAmmount = findViewById(R.id.rect_ammount);
		rectComments = findViewById(R.id.rect_comments);
		rectProjectInput = findViewById(R.id.rect_project_input);
		rectStatus = findViewById(R.id.rect_status);
		rectDate = findViewById(R.id.rect_date);
		rectUntil = findViewById(R.id.rect_until);
		rectNote = findViewById(R.id.rect_note);
		rectTot1 = findViewById(R.id.rect_tot1);
		rectTot2 = findViewById(R.id.rect_tot2);
		rectTot3 = findViewById(R.id.rect_tot3);
		rectTemplate = findViewById(R.id.rect_template_input);
		rectTaxes = findViewById(R.id.rect_taxes);
		displayMenu = findViewById(R.id.display_menu);
		mMenu = (ImageButton) findViewById(R.id.options);
		rectMenuSplitAccounts = findViewById(R.id.split_account);
		rectMenuSplitAmount = findViewById(R.id.split_amount);
		rectMenuSplitCategories = findViewById(R.id.split_categories);
		rectMenuCurrencyCalculator = findViewById(R.id.currency_convertion);
		rectMenuTipCalulator = findViewById(R.id.tip);
		dividerFrom = findViewById(R.id.divider_from);
		dividerTag1 = findViewById(R.id.divider_tag1);
		dividerTag2 = findViewById(R.id.divider_tag2);
		dividerTag3 = findViewById(R.id.divider_tag3);
		dividerUntil = findViewById(R.id.divider_until);
		dividerAcc1 = findViewById(R.id.divider_tot1);
		dividerAcc2 = findViewById(R.id.divider_tot2);
		dividerAcc3 = findViewById(R.id.divider_tot3);
		dividerDate = findViewById(R.id.divider_date);
		dividerCat = findViewById(R.id.divider_cat);
	}
	/**
	 * Each case either changes a field directly or starts a picker. filldata then runs after every
	 * click, so direct changes show at once, and picker results redraw again when they return.
	 */
	private View.OnClickListener ChangeInfo = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.b_credit: changeCredit(); break;
				case R.id.b_list_comments: listComments(); break;
				case R.id.rect_template_input: ChangeTitleTemplate(); break;
				case R.id.rect_bills_frequency: ListFrequency(); break;
				case R.id.rect_bills_often: ListOften(); break;
				// Bitwise not toggles between 0 and -1: 0 becomes -1 (on), and -1 becomes 0 (off).
				case R.id.rect_bills_auto: xBillAuto = ~xBillAuto; break;
				case R.id.rect_account_from: ChangeAccount(CHANGE_ACCOUNT_FROM); break;
				case R.id.rect_account_to: ChangeAccount(CHANGE_ACCOUNT_TO); break;
				case R.id.label_tot1: ChangeAccount(CHANGE_ACCOUNT1); break;
				case R.id.t_tot1: ChangeAmmount(CHANGE_AMMOUNT1); break;
				case R.id.label_tot2: ChangeAccount(CHANGE_ACCOUNT2); break;
				case R.id.t_tot2: ChangeAmmount(CHANGE_AMMOUNT2); break;
				case R.id.label_tot3: ChangeAccount(CHANGE_ACCOUNT3); break;
				case R.id.t_tot3: ChangeAmmount(CHANGE_AMMOUNT3); break;
				// With an amount split on, tapping the amount reopens the split screen instead of
				// the number pad.
				case R.id.rect_ammount: if (xNeto == 0)
						ChangePrice();
					else
						SplitAmount(); 
					break;
				case R.id.rect_taxes: SplitAmount(); break;
				case R.id.rect_split_cat_1: ChangeCategory(1); break;
				case R.id.split_cat_amount_1: ChangeAmountCat(xAmountCat1, 1); break;
				case R.id.split_cat_sign_1: signCat(1); break;
				case R.id.rect_split_cat_2: ChangeCategory(2); break;
				case R.id.split_cat_amount_2: ChangeAmountCat(xAmountCat2, 2); break;
				case R.id.split_cat_sign_2: signCat(2); break;
				case R.id.rect_split_cat_3: ChangeCategory(3); break;
				case R.id.split_cat_amount_3: ChangeAmountCat(xAmountCat3, 3); break;
				case R.id.split_cat_sign_3: signCat(3); break;
				case R.id.rect_split_cat_4: ChangeCategory(4); break;
				case R.id.split_cat_amount_4: ChangeAmountCat(xAmountCat4, 4); break;
				case R.id.split_cat_sign_4: signCat(4); break;
				case R.id.rect_split_cat_5: ChangeCategory(5); break;
				case R.id.split_cat_amount_5: ChangeAmountCat(xAmountCat5, 5); break;
				case R.id.split_cat_sign_5: signCat(5); break;
				case R.id.rect_category: ChangeCategory(); break;
				case R.id.rect_tag1: changeTags(mDbHelper.TAG_RowId1); break;
				case R.id.rect_tag2: changeTags(mDbHelper.TAG_RowId2); break;
				case R.id.rect_tag3: changeTags(mDbHelper.TAG_RowId3); break;
				case R.id.rect_comments: ChangeComments(); break;
				// Clearing a comment, note or project only nulls or zeroes the field, and filldata
				// then shows -- for it.
				case R.id.b_delete_comments: xComments = null; break;
				case R.id.rect_note: ChangeNote(); break;
				case R.id.b_list_notes: listNotes(); break;
				case R.id.b_delete_note: xNote = null; break;
				case R.id.rect_project_input: listProjects(); break;
				case R.id.b_delete_project: xProjectId = 0;break;
				case R.id.rect_status: ListStatus2(); break;
				case R.id.b_status: ListStatus(); break;
				case R.id.rect_date: ChangeDate(); break;
				case R.id.rect_until: ChangeUntil(); break;
				case R.id.split_amount: 
					displayMenu.setVisibility(View.GONE);
					showOptions=false;
					SplitAmount();
					break;
				case R.id.split_categories:
					displayMenu.setVisibility(View.GONE);
					showOptions=false;
					// Turns on a two-row category split, or switches it off when it is already on.
					if (xTotCat<2) xTotCat=2;
					else xTotCat=0;
					break;
			}
			filldata();
		}
	};
	/**
	 * Back first closes an open options panel; only the next back press leaves the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && showOptions){
			showOptions=false;
			displayMenu.setVisibility(View.GONE);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Closes the database helper opened in onCreate.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		mDbHelper.closeAll();
	}
/**
 * When the screen comes back without a child result having set the flag, it asks for the password
 * if the preference is on. The flag is then cleared for the next time.
 */
@Override
	public void onRestart(){
	 super.onRestart();
		if (!fromOtherActivity){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			boolean passwordActivated = settings.getBoolean("PASSWORD_ACTIVATED", false);				
			if (passwordActivated){
				Intent i = new Intent(this, EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i,ACTION_ENTER_PASSWORD);
			}
		}
		fromOtherActivity=false;
	}
/**
 * The options panel is closed on each resume.
 */
@Override
	public void onResume(){
		super.onResume();
		showOptions=false;
		displayMenu.setVisibility(View.GONE);
	}
	/**
	 * Reads the extras, opens the database and binds the views, then sets the mode flags and loads
	 * the starting values for that mode. After that it wires the listeners and draws. Missing
	 * extras give a new record of type 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_transfer);
		res = getResources();
		
        Bundle extras = getIntent().getExtras();
        if (extras == null){
			xId = 0;
			xAccount=0;
			xProjectId=0;
			xCategory=0;
			xType=0;
        }else{
			xId = extras.getLong("ROWID");
			xAccount = extras.getInt("ACCOUNT",0);
			xType = extras.getInt("TYPE");
			xProjectId = extras.getLong("PROJECT_ID",0);
			xCategory = extras.getInt("CATEGORY",0);
		}
		newId=0;
			
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        getIds();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
        xStatus = settings.getInt("TRAN_STATUS_DEFAULT", 0);
        // xId > 0 means edit mode. The flags below depend on xType, which is read above.
        EDIT = (xId > 0);
        FROM_BILL = (xType==Expenses.BILL || xType==Expenses.BILL_PAYMENT || xType==Expenses.BILL_TRANSFER);
        FROM_TEMPLATE = (xType == Expenses.EDIT_TEMPLATE || xType== Expenses.NEW_TEMPLATE || xType==Expenses.READY_TEMPLATE);
        FROM_REGULAR = (!FROM_BILL && !FROM_TEMPLATE);

        // The alarm parts start at day 0, 08:00. A new record resets them below, and the bill
        // alarm display puts 08:00 back while no reminder is set.
        xAlarmDay=0;
        xAlarmHour=8;
        xAlarmMinute=0;
		mBell.setVisibility(View.GONE);
        if (EDIT){
        	if (FROM_BILL){
        		mDbHelper.fetchBill(xId);
        		xFrequency = mDbHelper.PER_TypeFreq;
        		xOften = mDbHelper.PER_Every;
        		xBillAuto = mDbHelper.PER_Auto;
        		xAlarmDate = mDbHelper.PER_AlarmWhen;
        		xAlarmId = mDbHelper.PER_AlarmId;
        		xAccount = mDbHelper.PER_Account;
        		xAmmount = mDbHelper.PER_Ammount;
        		xCategory = mDbHelper.PER_Category;
        		xStatus = mDbHelper.PER_Status;
        		long tmpDate = mDbHelper.PER_Date;
        		xDate = new Date();
        		xDate.setTime(tmpDate);
        		xUntilLong = mDbHelper.PER_AlarmOn;
        		xComments = mDbHelper.PER_Comments;
        		xNote = mDbHelper.PER_Note;
        		xAccountTo = mDbHelper.PER_Account2;
        		// A bill with a second account is loaded as a bill transfer: xType becomes 7 when
        		// it was BILL and 8 otherwise. The two currencies are read, and the destination
        		// amount is xAmmount times the rate from getOldRate.
        		if (xAccountTo>0){
    				if (xType==Expenses.BILL) xType = 7;
    				else xType = 8;
					stCurrency = mDbHelper.fetchStCurrency(xAccount);
        			stCurrencyTo = mDbHelper.fetchStCurrency(xAccountTo);
        			CurrencyConverter cc = new CurrencyConverter(stCurrency, stCurrencyTo,mDbHelper);
        			xAmountTo = xAmmount*cc.getOldRate();
        		}
        		xProjectId=0;
        		if (xAlarmDate>0) calculateAlarmData();
        	}
        	if (FROM_REGULAR){
        		mDbHelper.fetchExpens(xId);
        		xAccount = mDbHelper.EXP_Account;
        		xAmmount = mDbHelper.EXP_Ammount;
        		xCategory = mDbHelper.EXP_Category;
        		xStatus = mDbHelper.EXP_Status;
        		long tmpDate = mDbHelper.EXP_Date;
        		xDate = new Date();
        		xDate.setTime(tmpDate);
        		xComments = mDbHelper.EXP_Comments;
        		xNote = mDbHelper.EXP_Note;
        		xProjectId = mDbHelper.EXP_ProjectId;
        		// The opened row may be either side of the transfer. A negative amount means it is
        		// the source, so the linked row named by EXP_Type is the destination. Otherwise
        		// the roles swap and the source amount comes from the linked row. Either way,
        		// xAccount ends up as the source and xAmountTo as a positive value.
        		if (xType==Expenses.TRANSFER){
            		int acc2 = (int) mDbHelper.getTransactionAccount(mDbHelper.EXP_Type);
            		if (xAmmount<0){
            			xAccount = mDbHelper.EXP_Account;
            			xAccountTo = acc2;
            			xAmountTo = mDbHelper.getTransactionAmount(mDbHelper.EXP_Type);
            		}else{
            			xAccountTo = mDbHelper.EXP_Account;
            			xAccount = acc2;
            			xAmmount = mDbHelper.getTransactionAmount(mDbHelper.EXP_Type);
            			xAmountTo = mDbHelper.EXP_Ammount;
            		}
    			xAmountTo = Math.abs(xAmountTo);
        		}
        		// The tax parts are read for each regular row, and an xNeto of 0 leaves the amount
        		// split off.
        		mDbHelper.fetchTaxes(xId);
        		xMinimum = mDbHelper.EXT_Minimum;
        		xPercentage = mDbHelper.EXT_Percentage;
        		xNeto = mDbHelper.EXT_Neto;
        	}
        	if (FROM_TEMPLATE){
        		mDbHelper.fetchTamplate(xId);
        		xTitle = mDbHelper.TEM_Title;
        		xAccount = mDbHelper.TEM_Account;
        		xAmmount = mDbHelper.TEM_Ammount;
        		xCategory = mDbHelper.TEM_Category;
        		xStatus = mDbHelper.TEM_Status;
        		xComments = mDbHelper.TEM_Comments;
        		xNote = mDbHelper.TEM_Note;
        		xProjectId = mDbHelper.TEM_ProjectId;
            	xDate = new Date();
        	}
        }else{
        	thereIsPhoto=false;
    		xTitle = null;
    		xFrequency = 1;
    		xOften = 0;
    		xBillAuto = 0;
    		xAmmount = 0;
    		xDate = new Date();
    		xNote = null;
    		xComments = null;
    		xAlarmDate = 0;
    		xAlarmId = 0;
    		xUntilLong = 0;
    		xAlarmDay=0;
    		xAlarmMinute=0;
    		xAlarmHour=0;
    		// A new record with no ACCOUNT extra starts on the first account, and the destination
    		// starts out equal to it.
    		if (xAccount==0) xAccount = (int) mDbHelper.getFirstAccountId();
    		xAccountTo = xAccount;
			EDIT = false;
        }
        
        // Restored values are applied after the database load, so they take precedence over it.
        if (savedInstanceState != null){
            xAccount = (Integer) savedInstanceState.getSerializable("ACCOUNT");
            xTitle = (String) savedInstanceState.getSerializable("TITLE");
            xAmmount = (Double) savedInstanceState.getSerializable("AMOUNT");
            xDate.setTime((Long) savedInstanceState.getSerializable("DATE"));
            xComments = (String) savedInstanceState.getSerializable("COMMENTS");
            xNote = (String) savedInstanceState.getSerializable("NOTES");
            xCategory = (Integer) savedInstanceState.getSerializable("CATEGORY");
            xStatus = (Integer) savedInstanceState.getSerializable("STATUS");
		}

        setCalls();
        setVisibilities();
        checkPhoto();

		// Only bills show the reminder row, so only bills draw it; updateAlarmDisplay also packs
		// the alarm parts.
		if (xType==Expenses.BILL || xType==Expenses.BILL_TRANSFER) updateAlarmDisplay();
        mDbHelper.deleteExpTag0();
        // Drawn last, once the fields, listeners and visibilities are in place.
        filldata();
  }
	
}
