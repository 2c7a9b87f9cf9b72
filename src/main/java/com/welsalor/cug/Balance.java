/*
 * Shows a balance summary for one account. onCreate reads the account id and a cleared-only flag
 * from the launching intent and loads the account's title, type, icon and credit limit from the
 * database helper. It then asks the helper for cleared and pending income, expenses without
 * transfers, transfers and the overall balance. Each amount is formatted in the currency named by
 * Statements.stCurrency and coloured by its sign, and parts of the layout are hidden depending on
 * the account type. The helper is opened in onCreate and closed in onDestroy.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

public class Balance extends Activity {

	/**
	 * Opened in onCreate before any query and closed in onDestroy; it also carries the ACC_*
	 * fields that fetchInfoAccount fills.
	 */
	private DataDbAdapter mDbHelper;
	private Resources res;
	private long fromAccount;
	/**
	 * Passed to getBalanceTotal; when true it also greys the pending deposits and leaves them out
	 * of the deposits total.
	 */
	private boolean onlyCleared;

	private TextView mClearedDeposits, mClearedExpenses, mPendingDeposits, mPendingExpenses;
	private TextView labelPendingDeposits, stAccounts, stType, labelHelp;
	private TextView mCreditAvailable, mTotalExpenses, mTotalDeposits, mTotalBalance, mTotalTransfers;
	private ImageView ivIcon;
	private View box1, box2, box3, box4, box5, line1, line2;
	
	
	/**
	 * Maps an account icon number to a drawable by indexing TypeCards.ICONS_ACCOUNTS_BIG, so id
	 * must lie within that array.
	 */
	public Drawable getRes(int id) {
		Drawable x = res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[id]);
		return x;
	}
	
    @Override
    public void onDestroy() {
       super.onDestroy();
       mDbHelper.closeAll();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Quitamos la barra de titulo
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inicializamos el uso de la base de datos
    	mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        
        res = getResources();
        
        setContentView(R.layout.show_balance);
        
		// Extraemos lo pasado al formulario
		Bundle extras = getIntent().getExtras(); 
		// Bundle.getLong returns 0 when the key is absent, but the intent must still carry an
		// extras bundle, since getExtras returns null otherwise.
		fromAccount = extras.getLong("ID_ACCOUNT");
		onlyCleared = extras.getBoolean("ONLY_CLEARED");
        
		mClearedDeposits = (TextView) findViewById(R.id.cleared_deposits);
		mPendingDeposits = (TextView) findViewById(R.id.pending_deposits);
		mTotalDeposits = (TextView) findViewById(R.id.total_deposits);
        mClearedExpenses = (TextView) findViewById(R.id.cleared_expenses);
		mPendingExpenses = (TextView) findViewById(R.id.pending_expenses);
		mTotalExpenses = (TextView) findViewById(R.id.total_expenses);
		mTotalTransfers = (TextView) findViewById(R.id.total_transfers);
        mTotalBalance = (TextView) findViewById(R.id.total_balance);
        mCreditAvailable = (TextView) findViewById(R.id.credit_available);
        labelHelp = (TextView) findViewById(R.id.label_help);
        labelPendingDeposits = (TextView) findViewById(R.id.label_pending_deposits);
        stAccounts  = (TextView) findViewById(R.id.st_accounts);
        stType = (TextView) findViewById(R.id.st_type);
        ivIcon = (ImageView) findViewById(R.id.icon_account);
        box1= findViewById(R.id.box1); box2 = findViewById(R.id.box2); box3= findViewById(R.id.box3);
        box4 = findViewById(R.id.box4); box5 = findViewById(R.id.box5); line1 = findViewById(R.id.line1); 
        line2 = findViewById(R.id.line2);
        
        // Currency.getInstance throws IllegalArgumentException unless the stored code is a valid
        // ISO 4217 code.
        Currency c = Currency.getInstance(Statements.stCurrency);
        
        // Paso1 obtenemos la info de la cuenta seleccionada
        mDbHelper.fetchInfoAccount(fromAccount);
        // The account info comes back through the helper's ACC_* fields rather than a return
        // value, so they are read only after fetchInfoAccount has run.
        String stTitle = mDbHelper.ACC_Title;
        Integer xIconId = mDbHelper.ACC_IconAcc;
        Integer xTypeAcc = mDbHelper.ACC_Type;
        double xCredit = mDbHelper.ACC_MaxCredit;
     
        // Paso 2: Ponemos los textos y el icono
        String[] CARDS = res.getStringArray(R.array.types_of_accounts);    
        // The account type indexes the types_of_accounts string array, so it must be below that
        // array's length.
        stType.setText(CARDS[xTypeAcc]);
        stAccounts.setText(stTitle);
        ivIcon.setImageDrawable(getRes(xIconId));
       
        // Paso 2: obtenemos los valores
        double xClearedDeposits = mDbHelper.getClearedIncome(fromAccount);
        double xPendingDeposits = mDbHelper.getPendingIncome(fromAccount);
        double xClearedExpenses = mDbHelper.getClearedExpensesNoTransfers(fromAccount);
        double xPendingExpenses = mDbHelper.getPendingExpensesNoTransfers(fromAccount);
        double xExpensesTranfer = mDbHelper.getExpensesTransfers(fromAccount);
        double xTotalDeposits = xClearedDeposits + xPendingDeposits;
        double xTotalExpenses = xClearedExpenses + xPendingExpenses;
        double xTotalBalance = mDbHelper.getBalanceTotal(fromAccount,onlyCleared);
        // Available credit is the credit limit plus the balance, which may be negative: a limit of
        // 500 with a balance of -120 leaves 380.
        double xCreditAvailable = xCredit + xTotalBalance;
        
        
        // Paso 3: formateamos con el currency actual
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(c);
    	// Fraction digits follow the currency, for example 2 for USD and 0 for JPY, while symbol
    	// placement and grouping come from the device locale.
    	nf.setMaximumFractionDigits(c.getDefaultFractionDigits());
        int colorPositive = res.getColor(R.color.number_positive_dark);
        int colorNegative = res.getColor(R.color.number_negative_dark);
        
    	// Paso 4: Asignamos valores y color
		mClearedDeposits.setText(nf.format(xClearedDeposits));
		// Zero counts as positive; the same sign test is repeated for each amount below.
		if (xClearedDeposits>=0.00F)
			mClearedDeposits.setTextColor(colorPositive);
		else
			mClearedDeposits.setTextColor(colorNegative);
		
		mPendingDeposits.setText(nf.format(xPendingDeposits));
		if (xPendingDeposits>=0.00F)
			mPendingDeposits.setTextColor(colorPositive);
		else
			mPendingDeposits.setTextColor(colorNegative);

		mClearedExpenses.setText(nf.format(xClearedExpenses));
		if (xClearedExpenses>=0.00F)
			mClearedExpenses.setTextColor(colorPositive);
		else
			mClearedExpenses.setTextColor(colorNegative);
		
		mPendingExpenses.setText(nf.format(xPendingExpenses));
		if (xPendingExpenses>=0.00F)
			mPendingExpenses.setTextColor(colorPositive);
		else
			mPendingExpenses.setTextColor(colorNegative);

		mTotalExpenses.setText(nf.format(xTotalExpenses));
		if (xTotalExpenses>=0.00F)
			mTotalExpenses.setTextColor(colorPositive);
		else
			mTotalExpenses.setTextColor(colorNegative);
		
		mTotalTransfers.setText(nf.format(xExpensesTranfer));
		if (xExpensesTranfer>=0.00F)
			mTotalTransfers.setTextColor(colorPositive);
		else
			mTotalTransfers.setTextColor(colorNegative);

		mTotalBalance.setText(nf.format(xTotalBalance));
		if (xTotalBalance>=0.00F)
			mTotalBalance.setTextColor(colorPositive);
		else
			mTotalBalance.setTextColor(colorNegative);
		
		mCreditAvailable.setText(nf.format(xCreditAvailable));
		if (xCreditAvailable>=0.00F)
			mCreditAvailable.setTextColor(colorPositive);
		else
			mCreditAvailable.setTextColor(colorNegative);
		
		
		int[] listTypes = res.getIntArray(R.array.account_asset_liability);
		
		// The account_asset_liability array holds one int per account type, and a 0 there hides
		// box5.
		if (listTypes[xTypeAcc]==0)
			box5.setVisibility(View.GONE);
		
		// Paso 5: ponemos borrosos los Depositos Pendientes si procede
		if (onlyCleared) {
			// The asterisk on the label pairs with the help text made visible next; the pending
			// figure stays on screen but greyed.
			labelPendingDeposits.setText("*"+res.getString(R.string.deposits_pending));
			labelHelp.setVisibility(View.VISIBLE);
			mPendingDeposits.setTextColor(Color.GRAY);
			// With cleared-only on, the deposits total drops the pending part: 200 cleared and 50
			// pending shows 200 instead of 250.
			mTotalDeposits.setText(nf.format(xClearedDeposits));
		}
		else
			mTotalDeposits.setText(nf.format(xTotalDeposits));
		
		// Paso 6: Ponemos el color de los depositos totales
		if ((onlyCleared ? xClearedDeposits : xTotalDeposits)>=0.00F)
			mTotalDeposits.setTextColor(colorPositive);
		else
			mTotalDeposits.setTextColor(colorNegative);
	
		// Type 0 hides all five boxes, both lines and the help label, overriding the box5 and help
		// choices made above, so this block has to stay last.
		if (xTypeAcc==0) {
			box1.setVisibility(View.GONE); box2.setVisibility(View.GONE); box3.setVisibility(View.GONE);
			box4.setVisibility(View.GONE); box5.setVisibility(View.GONE); line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE); labelHelp.setVisibility(View.GONE);
		}
		
    }
    
	

}
