/*
 * Shows a form for creating a new account, or for editing an existing one when the ROWID extra is
 * positive. onCreate opens the database adapter and loads the stored row, or defaults, into the
 * st/x working fields. It then calls getIds to bind views and listeners and filldata to render the
 * fields. Each tappable row starts a picker activity under its own request code, and
 * onActivityResult copies the returned extra into the matching field and redraws. The OK handler
 * writes the account and its initial-balance entry through DataDbAdapter, then returns the row id
 * to the caller.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class AddAccount extends Activity {

	/**
	 * Request code for the password screen, kept apart from the CHANGE_* codes so onActivityResult
	 * can tell a password return from a field edit.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;
	/**
	 * Request codes, one per editable field, passed to startActivityForResult; onActivityResult
	 * switches on them to pick which working field the returned extra updates.
	 */
	private final int CHANGE_TITLE = 0;
	private final int CHANGE_BANK = 1;
	private final int CHANGE_CARD = 2;
	private final int CHANGE_CLOSING = 3;
	private final int CHANGE_CREDIT = 4;
	private final int CHANGE_TYPE = 5;
	private final int CHANGE_ICON = 7;
	private final int CHANGE_CURRENCY = 8;
	private final int CHANGE_INITIAL_BALANCE = 9;	

	private DataDbAdapter mDbHelper;
	private TextView  mCard, mTitle, mBank, mCredit, mClosing, mCurrency;
	private ImageView mIcon;
	private TextView  mType, mScreenTitle, mInitialBalance; 
	private TextView  mBankLabel, mCardLabel, mClosingLabel, mCreditLabel;

	private TextView tvCreditDebit;
	private Button m_Ok;
	private Button m_Cancel;
	private View mRectTitle;
	private View mRectType;
	private View mRectNumber;
	private View mRectBank;
	private View mRectClosing;
	private View mRectCurrency; 
	private View mRectMaxCredit;
	private View mRectIcon;
	private View mRectInitialBalance;

	/**
	 * Working copy of the account. onCreate fills it, picker results change it, filldata reads it
	 * to redraw, and SaveAccount writes it to the database.
	 */
	private String 	stTitle;
	private String 	stBank;
	private String 	stCard;
	private String 	stCurrency;
	/**
	 * Closing day of the account; values above 30 are shown as the end-of-month text rather than a
	 * number.
	 */
	private int xClosing;
	private double  xCredit;
	private int xType;
	private int xIcon;
	
	/**
	 * Signed amount: zero or above is shown as credit/income and below zero as debit/expense; on
	 * save, zero removes the stored initial-balance entry.
	 */
	private double xInitialBalance;
	
	/**
	 * Row id from the ROWID extra; zero or less means a new account, and after an insert it holds
	 * the id that addAccount returned.
	 */
	private long    xId;
	/**
	 * Set only in onCreate; SaveAccount uses it to choose updateAccount over addAccount.
	 */
	private Boolean  EDIT;
	private Resources res;
	/**
	 * Set whenever a child activity returns, so the onRestart that follows skips the password
	 * prompt; onRestart clears it again.
	 */
	private boolean fromOtherActivity=false;
	@Override
	protected void onSaveInstanceState(Bundle outstate){
		super.onSaveInstanceState(outstate);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataForResult){
    	super.onActivityResult(requestCode, resultCode, dataForResult);
    	// Marks the coming restart as a return from one of this screen's own child activities.
    	fromOtherActivity=true;
    	// A cancelled password screen is started again, so the form stays covered until the
    	// password step ends without cancelling; a cancelled picker leaves its field unchanged.
    	if (resultCode == RESULT_CANCELED) {
			if(requestCode==ACTION_ENTER_PASSWORD){
                Intent i = new Intent(this,EnterPassword.class);
            	i.putExtra("ACTION", 1);
                startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		else{
			// Relies on every non-cancelled child returning an intent with extras; a successful
			// password return matches no case and changes nothing.
			Bundle extras = dataForResult.getExtras();
	    	switch(requestCode){
		    	case CHANGE_TITLE: 
		    		stTitle = extras.getString("ST_ENTRY");
					filldata(); 
		    		break;
		    	case CHANGE_BANK: 
		    		stBank = extras.getString("ST_ENTRY");
					filldata(); 
		    		break;
		    	case CHANGE_CARD:
		    		stCard = extras.getString("ST_ENTRY");
					filldata(); 
		    		break;
		    	case CHANGE_CLOSING:
		    		xClosing = extras.getInt  ("CLOSING_DAY");
					filldata(); 
		    		break;
		    	case CHANGE_CREDIT:
		    		xCredit = extras.getDouble("AMMOUNT");
		    		// Stored as a magnitude, so a picker result of -500 is kept as 500.
		    		xCredit = Math.abs(xCredit);
					filldata();
		    		break;
		    	case CHANGE_TYPE:
		    		xType = extras.getInt("TYPE_CARD");
					filldata(); 
		    		break;
		    	case CHANGE_ICON:
		    		xIcon = extras.getInt("ICON");
					filldata(); 
		    		break;
		    	case CHANGE_CURRENCY:
		    		stCurrency = extras.getString("CURRENCY");
					filldata(); 
		    		break;
		    	case CHANGE_INITIAL_BALANCE:
		    		// Kept signed, unlike the credit limit, so the sign from the picker decides
		    		// between the credit and debit display.
		    		xInitialBalance = extras.getDouble("AMMOUNT");
		    		
					filldata();
		    		break;
	    	}
		}
    }

    private void ListType()
    {
    	Intent i = new Intent(this, TypeCards.class);
    	startActivityForResult(i, CHANGE_TYPE);
    }
  
	private void ChangeTitle()
	{
		// StDialog gets a caption in ST_TITLE and the current text in ST_ENTRY, and hands the
		// edited text back under ST_ENTRY.
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.title));
		i.putExtra("ST_ENTRY", stTitle);
		startActivityForResult(i, CHANGE_TITLE);
	}
	
	private void ChangeBank()
	{
		Intent i2 = new Intent(this, StDialog.class);
		i2.putExtra("ST_TITLE", res.getString(R.string.bank));
		i2.putExtra("ST_ENTRY", stBank);
		startActivityForResult(i2, CHANGE_BANK);
	}
	
	private void ChangeCard()
	{
		Intent i3 = new Intent(this, StDialog.class);
		i3.putExtra("ST_TITLE", res.getString(R.string.account_number));
		i3.putExtra("ST_ENTRY", stCard);
		// Only the account-number dialog is sent X_TYPE, with value 2; the title and bank dialogs
		// send none.
		i3.putExtra("X_TYPE", 2);
		startActivityForResult(i3, CHANGE_CARD);
	}
	
	private void ChangeClosing()
	{
		Intent i4 = new Intent(this, ClosingDay.class);
		i4.putExtra("CLOSING_DAY", xClosing);
		i4.putExtra("TITLE", res.getString(R.string.closing_day));
		i4.putExtra("TYPE", 0);
		startActivityForResult(i4, CHANGE_CLOSING);
	  
	}
	
	private void ChangeCredit()
  	{
	  // JUST_VALUE is true for the credit limit and false for the initial balance; the account's
	  // currency code goes along with the current amount.
	  Intent i5 = new Intent(this, PickNumber.class);
	  i5.putExtra("AMMOUNT"   , xCredit);
      i5.putExtra("JUST_VALUE", true);
	  i5.putExtra("CURRENCY", stCurrency);
	  startActivityForResult(i5, CHANGE_CREDIT);
  	}
	
  	private void ChangeIcon()
  	{
	  Intent i6 = new Intent(this, IconsAcc.class);
	  i6.putExtra("ICON", xIcon);
	  startActivityForResult(i6, CHANGE_ICON);
  	}

  	private void ChangeCurrency()
  	{
	  Intent i7 = new Intent(this, ListCurrencies.class);
	  startActivityForResult(i7, CHANGE_CURRENCY);
  	}

  	private void ChangeInitialBalance()
	{
	  Intent i8 = new Intent(this, PickNumber.class);
	  
	  i8.putExtra("AMMOUNT", xInitialBalance);
	  i8.putExtra("JUST_VALUE", false);
	  i8.putExtra("CURRENCY", stCurrency);
	  startActivityForResult(i8, CHANGE_INITIAL_BALANCE);
	}
  	
  	/**
  	 * Flips the sign of the initial balance to switch between credit and debit. Zero cannot
  	 * switch, since -0.0 >= 0 still holds in filldata.
  	 */
  	private void changeCredit()
  	{
  		xInitialBalance=-xInitialBalance;
  		
  		filldata();
  	}
	
    /**
     * One listener serves every tappable row and dispatches on the view id; the IDs match the
     * views bound in getIds.
     */
    private View.OnClickListener ChangeInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId()) {
	            case R.id.rect_type:
	                ListType();
	                break;
	            case R.id.rect_title:
	            	ChangeTitle();
	            	break;
	            case R.id.rect_icon:
	            	ChangeIcon();
	            	break;
	            case R.id.rect_number:
	            	ChangeCard();
	                break;
	            case R.id.rect_bank:
	            	ChangeBank();
	                break;
	            case R.id.rect_closing:
	            	ChangeClosing();
	                break;
                case R.id.rect_currency:
    	        	ChangeCurrency();
                    break;
	            case R.id.rect_max_credit:
	            	ChangeCredit();
	                break;                    
	            case R.id.rect_initial_balance:
	            	ChangeInitialBalance();
	                break;                    
	            // b_credit is the credit/debit toggle bound as tvCreditDebit.
	            case R.id.b_credit:
	            	changeCredit();
	                break;                    
            }
        }
    };
  	
  	/**
  	 * Redraws every field from the working copy and runs after each change. It writes to views, so
  	 * getIds must have run first.
  	 */
  	private void filldata()
    {     
  	  String[] CARDS = res.getStringArray(R.array.types_of_accounts); 
  	  // xType indexes both types_of_accounts and account_asset_liability, and xIcon indexes
  	  // ICONS_ACCOUNTS_BIG, so both values must lie within those arrays.
  	  mType.setText(CARDS[xType]);    	
  	  
  	  mIcon.setImageDrawable(res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[xIcon]));    	
  	  
  	  
  		int colorLabelDimmed = res.getColor(R.color.text_input_label_dimmed);
		int colorFieldDimmed = res.getColor(R.color.text_input_field_dimmed);
		int colorLabel       = res.getColor(R.color.text_input_label);
		int colorField       = res.getColor(R.color.text_input_field);

		// Type 0 makes the bank, number and closing rows unclickable and dimmed; their values are
		// still shown and still saved.
		if (xType==0){
			 mRectBank.setClickable(false);
			 mBank.setTextColor(colorFieldDimmed);
			 mBankLabel.setTextColor(colorLabelDimmed);

			 mRectNumber.setClickable(false);
			 mCard.setTextColor(colorFieldDimmed);
			 mCardLabel.setTextColor(colorLabelDimmed);

			 mRectClosing.setClickable(false);
			 mClosing.setTextColor(colorFieldDimmed);
			 mClosingLabel.setTextColor(colorLabelDimmed);
			 
		}
		else{
			 mRectBank.setClickable(true);
			 mBank.setTextColor(colorField);
			 mBankLabel.setTextColor(colorLabel);

			 mRectNumber.setClickable(true);
			 mCard.setTextColor(colorField);
			 mCardLabel.setTextColor(colorLabel);

			 mRectClosing.setClickable(true);
			 mClosing.setTextColor(colorField);
			 mClosingLabel.setTextColor(colorLabel);
		}
		
		// A 0 entry for the type labels the limit as a maximum balance; any other value labels it
		// as a maximum credit.
		int[] assets = res.getIntArray(R.array.account_asset_liability);
  	    if (assets[xType] == 0)
  	    	mCreditLabel.setText(res.getString(R.string.maximum_balance)); // Asset
  	    else
  	    	mCreditLabel.setText(res.getString(R.string.maximum_credit));  // Liability
  	    
  	    
  	    // Fill Account Info
        if (stTitle == null)
        	mTitle.setText("--");
        else
            mTitle.setText(stTitle);
        
        if (stBank == null)
        	mBank.setText("--");
        else
        	mBank.setText(stBank);

        // Pads the number with leading zeros to at least four characters, so "42" becomes "0042";
        // longer numbers stay as they are. The padded text is written back to stCard, so it is
        // also what gets saved.
        if (stCard == null)
        	mCard.setText("0000");
        else
        {
        	int l = stCard.length();
        	if (l<4)
        		for (int i=0;i<4-l;i++)
        			stCard = "0" + stCard;
        	mCard.setText(stCard);
        }
        
        
        // get the currency
        Currency c= Currency.getInstance(stCurrency);

        // Uses the device locale's currency format with the account's currency and that currency's
        // usual decimals. For a currency with no minor unit, 1234.56 shows as 1235.
        // Currency.getInstance needs a valid ISO 4217 code in stCurrency.
        final NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(c);
        nf.setMaximumFractionDigits(c.getDefaultFractionDigits());

        
        mCredit.setText(nf.format(xCredit));
        mInitialBalance.setText(nf.format(xInitialBalance));
        
        // The sign of the initial balance picks the amount's text color and the toggle's label,
        // color, icon and background together.
        if (xInitialBalance >= 0)
        {
        	mInitialBalance.setTextColor(0xFF005000);
        	tvCreditDebit.setText(res.getString(R.string.credit_income));
        	tvCreditDebit.setTextColor(0xFF005000);
        	tvCreditDebit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.credit, 0);
        	tvCreditDebit.setBackgroundResource(R.drawable.button_green_light);
        }
        else
        {
			mInitialBalance.setTextColor(0xFFA00000);
        	tvCreditDebit.setText(res.getString(R.string.debit_expense));
        	tvCreditDebit.setTextColor(0xFFA00000);
        	tvCreditDebit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.debit, 0);
			tvCreditDebit.setBackgroundResource(R.drawable.button_red_light);
        }
        
        		
        // For example 31 shows the end-of-month text, while 15 shows "15" and 0 shows "0".
        if (xClosing>30)
        	mClosing.setText(res.getString(R.string.end_of_month));
        else
        	mClosing.setText(xClosing + "");
        
        mCurrency.setText(stCurrency);
    }
  	
  	
    /**
     * Binds every view, attaches the save, cancel and field listeners, and sets the screen title
     * from xId. It must run after onCreate sets xId and before filldata.
     */
    public void getIds(){
    	
        mType        	=(TextView) findViewById(R.id.t_type);
        mTitle        	=(TextView) findViewById(R.id.t_title);
        mBank       	=(TextView) findViewById(R.id.t_bank);
        
        mBankLabel     	=(TextView) findViewById(R.id.label_bank);
        mCard   		=(TextView) findViewById(R.id.t_CardNum);
        mCardLabel     	=(TextView) findViewById(R.id.label_CardNum);
        mClosing    	=(TextView) findViewById(R.id.t_closing);
        mClosingLabel  	=(TextView) findViewById(R.id.label_closing);
        mCredit       	=(TextView) findViewById(R.id.t_MaxCredit);
        mCreditLabel	=(TextView) findViewById(R.id.label_MaxCredit);

        m_Ok          	= (Button) findViewById(R.id.b_ok);
        m_Cancel      	= (Button) findViewById(R.id.b_Cancel);
        
        mCurrency      	= (TextView) findViewById(R.id.t_locale);
        
        mScreenTitle   	= (TextView) findViewById(R.id.screen_title);
        mIcon  			= (ImageView)findViewById(R.id.t_icon);
        
        mInitialBalance = (TextView) findViewById(R.id.t_initial_balance);
        
        tvCreditDebit = (TextView) findViewById(R.id.b_credit);
        
        mRectTitle         = (View) findViewById(R.id.rect_title);
        mRectType          = (View) findViewById(R.id.rect_type);
        mRectNumber        = (View) findViewById(R.id.rect_number);
        mRectBank          = (View) findViewById(R.id.rect_bank);
        mRectClosing       = (View) findViewById(R.id.rect_closing);
        mRectCurrency      = (View) findViewById(R.id.rect_currency);
        mRectMaxCredit     = (View) findViewById(R.id.rect_max_credit);
        mRectIcon          = (View) findViewById(R.id.rect_icon);
        mRectInitialBalance= (View) findViewById(R.id.rect_initial_balance);

        m_Ok.setOnClickListener(SaveAccount);
        m_Cancel.setOnClickListener(CancelEdit);
        
        mRectTitle.setOnClickListener(ChangeInfo);
    	mRectType.setOnClickListener(ChangeInfo);
    	mRectNumber.setOnClickListener(ChangeInfo);
    	mRectBank.setOnClickListener(ChangeInfo);
    	mRectClosing.setOnClickListener(ChangeInfo);
    	mRectCurrency.setOnClickListener(ChangeInfo);
    	mRectMaxCredit.setOnClickListener(ChangeInfo);
    	mRectIcon.setOnClickListener(ChangeInfo);
    	mRectInitialBalance.setOnClickListener(ChangeInfo);
    	
    	tvCreditDebit.setOnClickListener(ChangeInfo);
 
    	
    	// A positive xId means an existing row, so the edit title is shown; otherwise the add
    	// title.
    	if (xId > 0)
    		mScreenTitle.setText(res.getString(R.string.edit_account));
    	else
    		mScreenTitle.setText(res.getString(R.string.add_new_account));
    }

    /**
     * Saves the account first, so a new row has its id before the initial-balance entry is linked
     * to it.
     */
    private View.OnClickListener SaveAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v){
           if (EDIT)
        	   mDbHelper.updateAccount(xId, stTitle, xType, xIcon, stBank, stCard, xClosing, xCredit, stCurrency);
    	   else
    		   xId=mDbHelper.addAccount(stTitle, xType, xIcon, stBank, stCard, xClosing, xCredit, stCurrency);
           
           
           // update initial balance
           
           String stTransfer = res.getString(R.string.transfer).toUpperCase();
           // Finds or creates the upper-cased transfer parent category, then its initial-balance
           // child; a fetch result of 0 means not found. This is the same sequence onCreate uses,
           // so both reach the same category id.
           long   catTitleId    = mDbHelper.fetchCategoryId(stTransfer);
           if (catTitleId == 0)
       			catTitleId = mDbHelper.addCategory(stTransfer, 0, 0);
           long   catid=mDbHelper.fetchCategoryId(stTransfer, res.getString(R.string.initial_balance));
      		if (catid == 0)
        		catid = mDbHelper.addCategory(res.getString(R.string.initial_balance), (int)catTitleId, 0);
            
           // A nonzero balance is stored through updateInitialBalance and a zero balance has its
           // entry deleted, so no entry is kept for zero.
           if (xInitialBalance != 0)
        	   mDbHelper.updateInitialBalance(xId,catid, xInitialBalance);
           else
        	   mDbHelper.deleteInitialBalance(xId,catid);
           
           // Hands the row id back to the caller, whether the account is new or was edited.
           Bundle bundle = new Bundle();
   		   bundle.putLong("ROWID",xId);
   		   Intent mIntent = new Intent();
   		   mIntent.putExtras(bundle);
           setResult(Activity.RESULT_OK, mIntent);
           finish();
        }
    };
    
    private View.OnClickListener CancelEdit = new View.OnClickListener() {
		@Override
        public void onClick(View v){
           // Closes without writing anything; changes made in pickers are discarded.
           setResult(Activity.RESULT_CANCELED);
           finish();
        }
    };
   
 
   
    
	@Override
	public void onRestart(){
		super.onRestart();
		// Only a restart from the background, not a return from a child activity, shows the
		// password screen, and only when PASSWORD_ACTIVATED is set.
		if (!fromOtherActivity){
			
			final android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean Activated = preferences.getBoolean("PASSWORD_ACTIVATED", false);
			if (Activated){
				Intent i = new Intent(this,EnterPassword.class);
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		// Reset so the next background restart checks the password again.
		fromOtherActivity=false;
	}  
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		mDbHelper.closeAll();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_account);
        res = getResources();
      
        // The starting intent must carry extras; if ROWID is missing, getLong returns 0, which
        // opens the add-new form.
        xId = getIntent().getExtras().getLong("ROWID");
        
        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        
        // Default currency for a new account; an existing row's stored currency replaces it below.
        stCurrency = "USD";
		if (xId > 0)
		{
          Cursor c2 = mDbHelper.fetchAccount(xId);
          // The activity manages the cursor's lifecycle; the values are read by column name from
          // it.
          startManagingCursor(c2);

          stTitle  = c2.getString(c2.getColumnIndexOrThrow("TitleAccount"));
          stBank   = c2.getString(c2.getColumnIndexOrThrow("Bank"));
          stCard   = c2.getString(c2.getColumnIndexOrThrow("CardNum"));
          stCurrency =c2.getString(c2.getColumnIndexOrThrow("Currency"));
          xType    = c2.getInt   (c2.getColumnIndexOrThrow("Type"));   //Type
          // The icon index is read from the TotOutPending column.
          xIcon    = c2.getInt   (c2.getColumnIndexOrThrow("TotOutPending"));   //Icon
          xClosing = c2.getInt   (c2.getColumnIndexOrThrow("ClosingDate"));
          xCredit  = c2.getDouble(c2.getColumnIndexOrThrow("MaxCredit"));
          
          
          String stTransfer = res.getString(R.string.transfer).toUpperCase();
          long   catTitleId    = mDbHelper.fetchCategoryId(stTransfer);
          if (catTitleId == 0)
        			catTitleId = mDbHelper.addCategory(stTransfer, 0, 0);
          
          //Search for initial balance
          long   catid=mDbHelper.fetchCategoryId(stTransfer, res.getString(R.string.initial_balance));
          if (catid == 0) // create it
        	  catid = mDbHelper.addCategory(res.getString(R.string.initial_balance), (int)catTitleId, 0);
          
          // Loads the account's current initial balance under the same category that SaveAccount
          // later writes to.
          xInitialBalance = mDbHelper.getInitialBalance(xId, catid);
          
		  EDIT=true;
		}
	    else{
	    	// New-account defaults. Type 1 leaves the bank, number and closing rows enabled, and
	    	// xIcon keeps its field default of 0.
	    	xType     = 1;
	    	xClosing  = 0;
	    	xCredit   = 0.0;
	    	xInitialBalance = 0.0;
	    	stTitle  = null;
	    	stCard   = null;
	    	stBank   = null;
	    	EDIT=false;
	    }

	    // getIds must come before filldata, since filldata writes into the views it binds.
	    getIds();
	    filldata();
	}

}
