/*
 * Collects search filters for transactions and hands them to a results screen: an account, lower
 * and upper amount bounds, a date range, a status, a category, comment and note text, and an
 * expense/income toggle. Tapping a row starts a picker activity with a request code, and
 * onActivityResult copies the returned value into the matching field. Delete buttons reset their
 * field to its "unset" value (0, -1 or null). Both paths end in fillData, which redraws every row
 * from the fields. A database adapter is opened in onCreate and closed in onDestroy; it supplies
 * the default currency and the account and category labels.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;

public class FindScreen extends Activity {
	
	/**
	 * Opened in onCreate and closed in onDestroy. fillData reads its public ACC_ and CAT_ fields,
	 * which are only meaningful right after the matching fetch call.
	 */
	private	DataDbAdapter	mDbHelper;
	private	Resources		res;
	
	private	TextView	tvAccount,
						tvMoreThan,
						tvLessThan,
						tvAfter,
						tvBefore,
						tvCategory,
						tvStatus,
						tvComments,
						tvNote;
	
	private	View	rengAccount, 
					rengMoreThan, 
					rengLessThan,
					rengBefore,
					rengAfter,
					rengCategory,
					rengStatus,
					rengComments,
					rengNote;
	
	private	ImageButton	delAccount,    
						delMoreThan,    
						delLessThan,
						delAfter,
						delBefore,
						delCategory,
						delStatus,
						delComments,
						delNote,
						bExpenses,
						bCancel,
						bOk,
						ibListNotes,
						ibListComments;

	
	/**
	 * Currency code given to Currency.getInstance and to the amount pickers. It starts as the
	 * database's first currency and is replaced by the chosen account's currency whenever fillData
	 * runs with an account set.
	 */
	private	String	stCurrency;
	
	/**
	 * Zero means "no filter" for the account and both dates. fillData shows "---" for zero, and Ok
	 * still sends the zero.
	 */
	private	long	xAccount 	= 0L,
					xBefore 	= 0L,
					xAfter 		= 0L;
	
	/**
	 * Zero means no bound. Nonzero values are turned into their absolute value by fillData before
	 * they are displayed or sent.
	 */
	private	double 	xMoreThan 	= 0.0,
					xLessThan 	= 0.0;
	
	private	boolean	isExpenses 	= true;
	
	/**
	 * Status uses -1 for "any", because 0 is a real status (pending). Category uses 0 for "any".
	 */
	private	int		xStatus		= -1,
					xCategory	= 0;
	
	/**
	 * Null means no text filter for comments or note, and fillData shows "---".
	 */
	private	String	stComments 	= null,
					stNote 		= null;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult has no case for FOUND, so
	 * returning from the results screen only triggers a redraw.
	 */
	private	final int	CHANGE_ACCOUNT	= 1,
						CHANGE_MORE_THAN= 2,
						CHANGE_LESS_THAN= 3,
						CHANGE_AFTER	= 4,
						CHANGE_BEFORE	= 5,
						CHANGE_CATEGORY	= 6,
						CHANGE_COMMENTS	= 7,
						CHANGE_NOTE		= 8,
						CHANGE_STATUS	= 9,
						FOUND			= 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_find);
		res = getResources();
        
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        stCurrency = mDbHelper.getFirstCurrency();
        // A caller may preselect an account. Without the extra, xAccount keeps 0 and the search
        // covers all accounts.
        if (getIntent().hasExtra("ACCOUNT")){
            xAccount = getIntent().getExtras().getLong("ACCOUNT", 0);
        }
        
        // getIds must run first, because setCalls and fillData both use the views it looks up.
        getIds();
        setCalls();
        fillData();
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id. Row taps start a
	 * picker whose result arrives later in onActivityResult. Delete taps reset the field and
	 * redraw at once.
	 */
	private	OnClickListener ChangeInfo = new OnClickListener() {   
			public void onClick(View v) {
			switch (v.getId()) {
//************************************88 ACCOUNT *******************************************************************		
			case R.id.reng_account:
				ChangeAccount();
				break;
			case R.id.del_account:
				xAccount = 0;
				fillData();
				break;
//************************************88 MORE_THAN *******************************************************************		
			case R.id.reng_more_than:
				ChangeMoreThan();
				break;
			case R.id.del_more_than:
				xMoreThan = 0;
				fillData();
				break;
//************************************88 LESS_THAN *******************************************************************		
			case R.id.reng_less_than:
				ChangeLessThan();
				break;
			case R.id.del_less_than:
				xLessThan = 0;
				fillData();
				break;
				//************************************88 AFTER *******************************************************************		
			case R.id.reng_after:
				ChangeAfter();
				break;
			case R.id.del_after:
				xAfter = 0;
				fillData();
				break;
//************************************88 BEFORE *******************************************************************		
			case R.id.reng_before:
				ChangeBefore();
				break;
			case R.id.del_before:
				xBefore = 0;
				fillData();
				break;
//************************************88 STATUS *******************************************************************		
			case R.id.reng_status:
				ChangeStatus();
				break;
			case R.id.del_status:
				// Status is reset to -1 rather than 0, since 0 would select pending.
				xStatus = -1;
				fillData();
				break;
//************************************88 CATEGORY *******************************************************************		
			case R.id.reng_category:
				ChangeCategory();
				break;
			case R.id.del_category:
				xCategory = 0;
				fillData();
				break;
//************************************88 COMMENTS *******************************************************************		
			case R.id.reng_comments:
				ChangeComments();
				break;
			case R.id.b_list_comments:
				ShowListComments();
				break;
			case R.id.del_comments:
				stComments = null;
				fillData();
				break;
//************************************88 NOTE *******************************************************************		
			case R.id.reng_note:
				ChangeNotes();
				break;
			case R.id.b_list_note:
				ShowListNotes();
				break;
			case R.id.del_note:
				stNote = null;
				fillData();
				break;		
//************************************88 BUTTONS *******************************************************************		
			case R.id.b_expenses:
				// Flips between expenses and income. fillData then swaps the button's icon and
				// background colour.
				isExpenses = !isExpenses;
				fillData();
				break;
			case R.id.cancel:
				Cancel();
				break;
			case R.id.ok:
				Ok();
				break;
			}

		}
	};  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled picker leaves every field unchanged, but fillData below still runs.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {

			case CHANGE_ACCOUNT:
				// The account id comes back as an int extra and is widened into the long field.
				xAccount = intent.getExtras().getInt("ID");
				break;
			case CHANGE_MORE_THAN:
				xMoreThan = intent.getExtras().getDouble("AMMOUNT");
				break;
			case CHANGE_LESS_THAN:
				xLessThan = intent.getExtras().getDouble("AMMOUNT");
				break;
			case CHANGE_AFTER:
				xAfter = intent.getExtras().getLong("DATE");
				break;
			case CHANGE_BEFORE:
				xBefore = intent.getExtras().getLong("DATE");
				break;
			case CHANGE_CATEGORY:
				xCategory = intent.getExtras().getInt("CATEGORY");
				break;
			case CHANGE_COMMENTS:
				stComments = intent.getExtras().getString("ST_ENTRY");
				break;
			case CHANGE_NOTE:
				stNote = intent.getExtras().getString("ST_ENTRY");
				break;
			case CHANGE_STATUS:
				xStatus = intent.getExtras().getInt("STATUS");
				break;
			}
		}
		fillData();
	}
	
	private void ChangeAccount() {
		Intent i = new Intent(this, AccountsMenu.class);
		startActivityForResult(i, CHANGE_ACCOUNT);
	}
	
	/**
	 * The picker starts from the current bound and shows the active currency. The two boolean
	 * flags are passed exactly as the other amount picker receives them.
	 */
	private void ChangeMoreThan() {
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", xMoreThan);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", true);
		i.putExtra("NO_CREDIT_BUTTON", true);
		startActivityForResult(i, CHANGE_MORE_THAN);
	}	

	private void ChangeLessThan() {
		Intent i = new Intent(this, PickNumber.class);
		i.putExtra("AMMOUNT", xLessThan);
		i.putExtra("CURRENCY", stCurrency);
		i.putExtra("FROM_TRANSACTION", true);
		i.putExtra("NO_CREDIT_BUTTON", true);
		startActivityForResult(i, CHANGE_LESS_THAN);
	}
	
	/**
	 * The date picker receives the current value in milliseconds, which is 0 when the date is
	 * unset.
	 */
	private void ChangeAfter() {
		Intent i = new Intent(this, PickData.class);
		i.putExtra("DATE", xAfter);
		startActivityForResult(i, CHANGE_AFTER);
	}
	
	private void ChangeBefore() {
		Intent i = new Intent(this, PickData.class);
		i.putExtra("DATE", xBefore);
		startActivityForResult(i, CHANGE_BEFORE);
	}
	
	private void ChangeCategory() {
		Intent i = new Intent(this, Categories.class);
		startActivityForResult(i, CHANGE_CATEGORY);
	}

	
	/**
	 * Opens a text dialog titled from resources and prefilled with the current text, which may be
	 * null. The edited text comes back as "ST_ENTRY".
	 */
	private void ChangeComments() {
		
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.comments));
		i.putExtra("ST_ENTRY", stComments);
		startActivityForResult(i, CHANGE_COMMENTS);
	}
	
	private void ChangeNotes() {
		
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.note_payee));
		i.putExtra("ST_ENTRY", stNote);
		startActivityForResult(i, CHANGE_NOTE);
	}
	
	private void ChangeStatus() {
		Intent i = new Intent(this, ListStatus.class);
		startActivityForResult(i, CHANGE_STATUS);
	}
	

	/**
	 * Returns RESULT_CANCELED with an empty intent, then closes the screen.
	 */
	private void Cancel() {
		Intent mIntent = new Intent();
		setResult(RESULT_CANCELED, mIntent);		
		finish();
	}
	
	/**
	 * Sends every filter field, including unset ones as 0, -1 or null. The search is started for a
	 * result so that this screen stays open underneath.
	 */
	private void Ok() {
		Intent i = new Intent(this, FoundTransactions.class);
		i.putExtra("X_ACCOUNT", xAccount);
		i.putExtra("X_BEFORE", xBefore);
		i.putExtra("X_AFTER", xAfter);
		i.putExtra("X_MORE_THAN", xMoreThan);
		i.putExtra("X_LESS_THAN", xLessThan);
		i.putExtra("IS_EXPENSES", isExpenses);
		i.putExtra("X_STATUS", xStatus);
		i.putExtra("X_CATEGORY", xCategory);
		i.putExtra("ST_COMMENTS", stComments);
		i.putExtra("ST_NOTE", stNote);
		startActivityForResult(i, FOUND);
		
	}
	
	/**
	 * Reuses CHANGE_COMMENTS, so an entry chosen from the list fills stComments through the same
	 * "ST_ENTRY" path as typed text.
	 */
	private void ShowListComments(){
        
        Intent i = new Intent(this, ListNotes.class);
        
        i.putExtra("TYPE", "Comments");
        startActivityForResult(i, CHANGE_COMMENTS);
	}
	
	private void ShowListNotes(){
        
        Intent i = new Intent(this, ListNotes.class);
        
        i.putExtra("TYPE", "Notes");
        startActivityForResult(i, CHANGE_NOTE);
	}

	
	/**
	 * Rebuilds every row from the fields and has no other side effects beyond the currency update
	 * and the abs() normalisation. That makes it safe to call after each change.
	 */
	private void fillData() {
		
		String stTitle, stSub;
		int xIcon;
		
		if(xAccount == 0) {
			tvAccount.setText("---");
			tvAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, null,	null);
		}
		else {
			// The fetch loads the ACC_ fields. Taking the account's currency here means the amount
			// rows below are formatted in that account's currency.
			mDbHelper.fetchInfoAccount(xAccount);
			stCurrency = mDbHelper.ACC_Currency;
			stTitle = mDbHelper.ACC_Title;
			stSub = mDbHelper.ACC_SubTitle;
			// A subtitle is added on a second line with a bullet. For example, title "Savings" and
			// subtitle "Main" give "Savings\n•Main".
			if(stSub != null) stTitle = stTitle + "\n•" + stSub ;
			xIcon = mDbHelper.ACC_IconAcc;
			tvAccount.setText(stTitle);
			// ACC_IconAcc is used as an index into the big account icon table, so it must lie
			// within that array.
			tvAccount.setCompoundDrawablesWithIntrinsicBounds(
					res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[xIcon]), null, null,
					null);
		}
		// Uses the default locale's currency format, with the fraction digits limited to the
		// currency's default. A currency with 0 default digits therefore shows 1500.0 with no
		// decimals.
		Currency c		= Currency.getInstance(stCurrency);
		NumberFormat nf	= NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
		
		if(isExpenses) {
			bExpenses.setImageResource(R.drawable.debit);
			bExpenses.setBackgroundResource(R.drawable.button_red_dark);
		}
		else {
			bExpenses.setImageResource(R.drawable.credit);
			bExpenses.setBackgroundResource(R.drawable.button_green_dark);
		}

		if(xMoreThan == 0) tvMoreThan.setText("---");
		else {
			// Stores the absolute value, so a picked -25.5 becomes 25.5 both on screen and in the
			// extras that Ok sends.
			xMoreThan = Math.abs(xMoreThan);
			tvMoreThan.setText(nf.format(xMoreThan));
		}
		if(xLessThan == 0) tvLessThan.setText("---");
		else {
			xLessThan = Math.abs(xLessThan);
			tvLessThan.setText(nf.format(xLessThan));
		}
		// One Calendar is reused for both dates. Each branch sets its own time before formatting.
		Calendar cal = Calendar.getInstance();
		if(xAfter == 0) tvAfter.setText("---");
		else {
			cal.setTimeInMillis(xAfter);
			// The date pattern comes from a string resource, so translations can reorder the
			// month, day and year.
			tvAfter.setText(DateFormat.format(res.getString(R.string.mmm_d_yyyy), cal));
		}
		if(xBefore == 0) tvBefore.setText("---");
		else {
			cal.setTimeInMillis(xBefore);
			tvBefore.setText(DateFormat.format(res.getString(R.string.mmm_d_yyyy), cal));
		}
		if(xStatus == -1) tvStatus.setText("---");
		else {
			// Only statuses 0 to 3 have labels. Any other value matches no case and leaves the
			// previous text in place.
			switch (xStatus) {
			case 0:
				tvStatus.setText(res.getText(R.string.status_pending));
				break;
			case 1:
				tvStatus.setText(res.getText(R.string.status_cleared));
				break;
			case 2:
				tvStatus.setText(res.getText(R.string.status_next_pending));
				break;
			case 3:
				tvStatus.setText(res.getText(R.string.status_next_cleared));
				break;
			}
		}
		if(xCategory == 0) {
			tvCategory.setText("---");
			tvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, null,	null);
		}
		else {
			// The fetch loads the CAT_ fields. The label joins category and subcategory as
			// "Category: Sub", and CAT_IconCat indexes the category icon table.
			mDbHelper.fetchFieldsCategory(xCategory);
			xIcon = mDbHelper.CAT_IconCat;
			tvCategory.setText(mDbHelper.CAT_Category+ ": " + mDbHelper.CAT_Subcat);
			tvCategory.setCompoundDrawablesWithIntrinsicBounds(
					res.getDrawable(CatSettings.CAT_ICONS[xIcon]), null, null,
					null);
		}
		if(stComments == null) tvComments.setText("---");
		else tvComments.setText(stComments);
		if(stNote == null) tvNote.setText("---");
		else tvNote.setText(stNote);
	}

	/**
	 * Closes the adapter that onCreate opened. No queries may run after this point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();		
	}

	/**
	 * Every clickable view shares the ChangeInfo listener, so a new control only needs a case in
	 * its switch and a line here.
	 */
	private void setCalls() {
		rengAccount.setOnClickListener(ChangeInfo);
		rengMoreThan.setOnClickListener(ChangeInfo);
		rengLessThan.setOnClickListener(ChangeInfo);
		rengAfter.setOnClickListener(ChangeInfo);
		rengBefore.setOnClickListener(ChangeInfo);
		rengCategory.setOnClickListener(ChangeInfo);
		rengStatus.setOnClickListener(ChangeInfo);
		rengComments.setOnClickListener(ChangeInfo);
		rengNote.setOnClickListener(ChangeInfo);
		
		delAccount.setOnClickListener(ChangeInfo);
		delMoreThan.setOnClickListener(ChangeInfo);
		delLessThan.setOnClickListener(ChangeInfo);
		delAfter.setOnClickListener(ChangeInfo);
		delBefore.setOnClickListener(ChangeInfo);
		delCategory.setOnClickListener(ChangeInfo);
		delStatus.setOnClickListener(ChangeInfo);
		delComments.setOnClickListener(ChangeInfo);
		delNote.setOnClickListener(ChangeInfo);
		
		bExpenses.setOnClickListener(ChangeInfo);
		bCancel.setOnClickListener(ChangeInfo);
		bOk.setOnClickListener(ChangeInfo);
		
		ibListComments.setOnClickListener(ChangeInfo);
		ibListNotes.setOnClickListener(ChangeInfo);
	}

	/**
	 * Each id must exist in the new_find layout with the type it is cast to. Otherwise the cast
	 * fails, or later calls on a missing view fail.
	 */
	private void getIds() {
		
		tvAccount = (TextView) findViewById(R.id.t_accounts);
		tvMoreThan= (TextView) findViewById(R.id.t_more_than);
		tvLessThan= (TextView) findViewById(R.id.t_less_than);
		tvAfter = (TextView) findViewById(R.id.t_after);
		tvBefore= (TextView) findViewById(R.id.t_before);
		tvCategory = (TextView) findViewById(R.id.t_category);
		tvStatus= (TextView) findViewById(R.id.t_status);
		tvComments = (TextView) findViewById(R.id.t_comments);
		tvNote = (TextView) findViewById(R.id.t_note);
		
		rengAccount = findViewById(R.id.reng_account);
		rengMoreThan = findViewById(R.id.reng_more_than);
		rengLessThan = findViewById(R.id.reng_less_than);
		rengAfter = findViewById(R.id.reng_after);
		rengBefore = findViewById(R.id.reng_before);
		rengCategory = findViewById(R.id.reng_category);
		rengStatus = findViewById(R.id.reng_status);
		rengComments = findViewById(R.id.reng_comments);
		rengNote = findViewById(R.id.reng_note);
		
		delAccount = (ImageButton) findViewById(R.id.del_account);
		delMoreThan= (ImageButton) findViewById(R.id.del_more_than);
		delLessThan= (ImageButton) findViewById(R.id.del_less_than);
		delAfter = (ImageButton) findViewById(R.id.del_after);
		delBefore= (ImageButton) findViewById(R.id.del_before);
		delCategory = (ImageButton) findViewById(R.id.del_category);
		delStatus= (ImageButton) findViewById(R.id.del_status);
		delComments = (ImageButton) findViewById(R.id.del_comments);
		delNote = (ImageButton) findViewById(R.id.del_note);
		
		bExpenses = (ImageButton) findViewById(R.id.b_expenses); 
		bCancel = (ImageButton) findViewById(R.id.cancel); 
		bOk = (ImageButton) findViewById(R.id.ok); 
		
		ibListNotes = (ImageButton) findViewById(R.id.b_list_note);
		ibListComments = (ImageButton) findViewById(R.id.b_list_comments);
	}
}
