/*
 * Converts balances held in up to five currencies into one target currency, showing each row's
 * amount, rate and converted total plus their sum. onCreate copies the parallel lists of source
 * currencies, amounts, rates and rate accuracy from the static Accounts.ratesResutls, binds the
 * views with setViews and draws them with fillViews. Tapping a rate opens StDialog through
 * updateRates. onActivityResult then parses the entered value, stores it in the local list with
 * accuracy 1, passes it to the CurrencyConverter and redraws. The row number 1–5 serves as the
 * request code and as the list index plus one, which ties these methods together.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class BalanceAccounts extends Activity {
	
    /**
     * Parallel lists: entry i of listFromCurrencies, listAmounts, listRates and listRatesAccuracy
     * all describe the same row, so each must have at least as many entries as listRates.
     */
    private List<String> listFromCurrencies;
    /**
     * ISO code of the target currency that every row is converted into.
     */
    private String to;
    private List<Double> listRates, listAmounts;
    /**
     * Per-row rate quality; onActivityResult sets it to 1 after a user edit, which removes both
     * the asterisk and the notes for that row.
     */
    private List<Integer> listRatesAccuracy;
    
    private TextView tvRate1, tvRate2, tvRate3, tvRate4, tvRate5;
    private TextView tvAmount1, tvAmount2, tvAmount3, tvAmount4, tvAmount5;
    private TextView tvCurrency1, tvCurrency2, tvCurrency3, tvCurrency4, tvCurrency5;
    private TextView tvTotal1, tvTotal2, tvTotal3, tvTotal4, tvTotal5;
    private TextView tvBalance, tvCurrencyBalance, tvNoteNoRates, tvNoteOldRates;
    private TextView tvProVersionOnly;
    private View vRect1, vRect2, vRect3, vRect4, vRect5;
    
    /**
     * Request codes equal row numbers, and onActivityResult subtracts 1 to reach the list index.
     */
    private final int CHANGE_RATE_1 = 1, CHANGE_RATE_2 = 2, CHANGE_RATE_3 = 3, 
            CHANGE_RATE_4 = 4, CHANGE_RATE_5 = 5;
    
    /**
     * Receives user-edited rates through updateRate; it is created after mDbHelper.open() and
     * shares that helper.
     */
    private CurrencyConverter cc;
    
    private DataDbAdapter mDbHelper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled dialog leaves the rates untouched and skips the redraw.
		if (resultCode==RESULT_CANCELED) return;
		Bundle b = intent.getExtras();
		String st = b.getString("ST_ENTRY");
		
		double newRate = 0.00F;
		try {
			// Text that is not a number throws NumberFormatException here, so the list, the
			// accuracy and the converter keep their old values, yet fillViews below still redraws.
			newRate = Double.valueOf(st);
			
	        // requestCode is the row number 1–5 set by updateRates, so subtracting 1 gives the
	        // list index.
	        String from = listFromCurrencies.get(requestCode-1);
	        listRates.set(requestCode-1, newRate);
			
	        // 1: tasa introducida por el usuario
	        listRatesAccuracy.set(requestCode-1, 1);
	        
			// The pair goes to the converter as source then target, the same direction in which a
			// row total is computed as amount × rate.
			cc.updateRate(from, to, newRate);	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Redraws every row so the new rate, its row total and the grand total agree.
		fillViews();

	}   
    

    /**
     * Rebuilds rows 1–5 from the lists; any entries past the fifth are neither shown nor added to
     * the total. Each row formats its amount in its own currency and its converted total in the
     * target currency, and this method only ever makes rows visible, never hides them.
     */
    private void fillViews() {
		// Formateamos la cantidad dependiendo de la moneda
		Boolean noRates = false, ratesOld = false;
		Currency cTo = Currency.getInstance(to);
		NumberFormat nfTo = NumberFormat.getCurrencyInstance();
		nfTo.setCurrency(cTo);
		nfTo.setMaximumFractionDigits(cTo.getDefaultFractionDigits());
		// Running sum of amount × rate over the shown rows: 100 at 1.1 plus 50 at 2.0 gives 210,
		// formatted at the end in the target currency.
		double xTotal = 0.00F;

		int numCurrencies = listRates.size();
		// Suffix added to a rate's text; it is reset for every row so only rows with accuracy 2
		// get the asterisk.
		String stNote = "";
		
		// Precision de la tasa: 2 = estimada (antigua), 3 = sin tasa disponible
    	if (numCurrencies>0) {

            Currency cFrom =  Currency.getInstance(listFromCurrencies.get(0));
            NumberFormat nfFrom = NumberFormat.getCurrencyInstance();
            nfFrom.setCurrency(cFrom);
            nfFrom.setMaximumFractionDigits(cFrom.getDefaultFractionDigits());
            
            tvAmount1.setText(nfFrom.format(listAmounts.get(0)));
    		// Later rows only ever set ratesOld to true, so it ends true when any shown row has
    		// accuracy 2; noRates works the same way for accuracy 3.
    		if (listRatesAccuracy.get(0)==2) {
    			ratesOld = true;
    			stNote = "*";
    		}
    		else {
    			stNote = "";
    			ratesOld = false;
    		}
    		if (listRatesAccuracy.get(0)==3)
    			noRates = true;
    			
            // The rate is shown raw through String.valueOf, not currency-formatted, for example
            // 1.1 or 1.1* for an old rate.
            tvRate1.setText(String.valueOf(listRates.get(0))+stNote);
            xTotal = xTotal + listAmounts.get(0)*listRates.get(0);
            tvTotal1.setText(nfTo.format(listAmounts.get(0)*listRates.get(0)));
            
            // The source code must appear in ListCurrencies.listCodes; the index then picks the
            // country name, code and flag from the parallel ListCurrencies arrays, and a code not
            // found gives -1, which throws on the array access.
            int index = ListCurrencies.listCodes.indexOf(listFromCurrencies.get(0));
            int idIconFlag = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[index]];
            tvCurrency1.setText(ListCurrencies.listCurrenciesCountry[index]+" ["+
                    ListCurrencies.listCurrenciesCodes[index]+"]");
            // Puts the flag to the left of the currency text; the zeros mean no drawable on the
            // other sides.
            tvCurrency1.setCompoundDrawablesWithIntrinsicBounds(idIconFlag, 0, 0, 0);
            tvCurrency1.setVisibility(View.VISIBLE);
            vRect1.setVisibility(View.VISIBLE);

    	}
		// Rows 2–5 repeat row 1's steps with their own index and views.
		if (numCurrencies>1) {
            Currency cFrom =  Currency.getInstance(listFromCurrencies.get(1));
            NumberFormat nfFrom = NumberFormat.getCurrencyInstance();
            nfFrom.setCurrency(cFrom);
            nfFrom.setMaximumFractionDigits(cFrom.getDefaultFractionDigits());

            tvAmount2.setText(nfFrom.format(listAmounts.get(1)));
    		if (listRatesAccuracy.get(1)==2) {
    			ratesOld = true;
    			stNote = "*";
    		}
    		else stNote = "";
    		if (listRatesAccuracy.get(1)==3)
    			noRates = true;
    			
            tvRate2.setText(String.valueOf(listRates.get(1))+stNote);
            xTotal = xTotal + listAmounts.get(1)*listRates.get(1);
            tvTotal2.setText(nfTo.format(listAmounts.get(1)*listRates.get(1)));
            
            int index = ListCurrencies.listCodes.indexOf(listFromCurrencies.get(1));
            int idIconFlag = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[index]];
            tvCurrency2.setText(ListCurrencies.listCurrenciesCountry[index]+" ["+
                    ListCurrencies.listCurrenciesCodes[index]+"]");
            tvCurrency2.setCompoundDrawablesWithIntrinsicBounds(idIconFlag, 0, 0, 0);
            tvCurrency2.setVisibility(View.VISIBLE);
            vRect2.setVisibility(View.VISIBLE);

		}
		if (numCurrencies>2) {
            Currency cFrom =  Currency.getInstance(listFromCurrencies.get(2));
            NumberFormat nfFrom = NumberFormat.getCurrencyInstance();
            nfFrom.setCurrency(cFrom);
            nfFrom.setMaximumFractionDigits(cFrom.getDefaultFractionDigits());

            tvAmount3.setText(nfFrom.format(listAmounts.get(2)));
    		if (listRatesAccuracy.get(2)==2) {
    			ratesOld = true;
    			stNote = "*";
    		}
    		else stNote = "";
    		if (listRatesAccuracy.get(2)==3)
    			noRates = true;
    			
            tvRate3.setText(String.valueOf(listRates.get(2))+stNote);
            xTotal = xTotal + listAmounts.get(2)*listRates.get(2);
            tvTotal3.setText(nfTo.format(listAmounts.get(2)*listRates.get(2)));
            
            int index = ListCurrencies.listCodes.indexOf(listFromCurrencies.get(2));
            int idIconFlag = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[index]];
            tvCurrency3.setText(ListCurrencies.listCurrenciesCountry[index]+" ["+
                    ListCurrencies.listCurrenciesCodes[index]+"]");
            tvCurrency3.setCompoundDrawablesWithIntrinsicBounds(idIconFlag, 0, 0, 0);
            tvCurrency3.setVisibility(View.VISIBLE);
            vRect3.setVisibility(View.VISIBLE);

		}
		if (numCurrencies>3) {
            Currency cFrom =  Currency.getInstance(listFromCurrencies.get(3));
            NumberFormat nfFrom = NumberFormat.getCurrencyInstance();
            nfFrom.setCurrency(cFrom);
            nfFrom.setMaximumFractionDigits(cFrom.getDefaultFractionDigits());

            tvAmount4.setText(nfFrom.format(listAmounts.get(3)));
    		if (listRatesAccuracy.get(3)==2) {
    			ratesOld = true;
    			stNote = "*";
    		}
    		else stNote = "";
    		if (listRatesAccuracy.get(3)==3)
    			noRates = true;
    			
            tvRate4.setText(String.valueOf(listRates.get(3))+stNote);
            xTotal = xTotal + listAmounts.get(3)*listRates.get(3);
            tvTotal4.setText(nfTo.format(listAmounts.get(3)*listRates.get(3)));
            
            int index = ListCurrencies.listCodes.indexOf(listFromCurrencies.get(3));
            int idIconFlag = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[index]];
            tvCurrency4.setText(ListCurrencies.listCurrenciesCountry[index]+" ["+
                    ListCurrencies.listCurrenciesCodes[index]+"]");
            tvCurrency4.setCompoundDrawablesWithIntrinsicBounds(idIconFlag, 0, 0, 0);
            tvCurrency4.setVisibility(View.VISIBLE);   
            vRect4.setVisibility(View.VISIBLE);

		}
		if (numCurrencies>4) {
            Currency cFrom =  Currency.getInstance(listFromCurrencies.get(4));
            NumberFormat nfFrom = NumberFormat.getCurrencyInstance();
            nfFrom.setCurrency(cFrom);
            nfFrom.setMaximumFractionDigits(cFrom.getDefaultFractionDigits());

            tvAmount5.setText(nfFrom.format(listAmounts.get(4)));
    		if (listRatesAccuracy.get(4)==2) {
    			ratesOld = true;
    			stNote = "*";
    		}
    		else stNote = "";
    		if (listRatesAccuracy.get(4)==3)
    			noRates = true;
    			
            tvRate5.setText(String.valueOf(listRates.get(4))+stNote);
            xTotal = xTotal + listAmounts.get(4)*listRates.get(4);
            tvTotal5.setText(nfTo.format(listAmounts.get(4)*listRates.get(4)));
            
            int index = ListCurrencies.listCodes.indexOf(listFromCurrencies.get(4));
            int idIconFlag = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[index]];
            tvCurrency5.setText(ListCurrencies.listCurrenciesCountry[index]+" ["+
                    ListCurrencies.listCurrenciesCodes[index]+"]");
            tvCurrency5.setCompoundDrawablesWithIntrinsicBounds(idIconFlag, 0, 0, 0);
            tvCurrency5.setVisibility(View.VISIBLE);   
            vRect5.setVisibility(View.VISIBLE);

		}
		
		// Paso 7: Ponemos advertencias si procede
		tvNoteNoRates.setVisibility(noRates ? View.VISIBLE : View.GONE);
		// Each refill shows or hides the notes to match the current rows.
		tvNoteOldRates.setVisibility(ratesOld ? View.VISIBLE : View.GONE);
        
        // The target currency label uses the same ListCurrencies lookup, so the target code must
        // also be in listCodes.
        int index = ListCurrencies.listCodes.indexOf(to);
        int idIconFlag = CatSettings.CAT_ICONS[ListCurrencies.listCurrenciesFlags[index]];
        tvCurrencyBalance.setText(ListCurrencies.listCurrenciesCountry[index]+" ["+
                ListCurrencies.listCurrenciesCodes[index]+"]");
        tvCurrencyBalance.setCompoundDrawablesWithIntrinsicBounds(idIconFlag, 0, 0, 0);
		
		// Paso 4: formateamos y ponemos el valor convertido
		tvBalance.setText(nfTo.format(xTotal));
        
        
    }
    
    /**
     * Opens StDialog pre-filled with the chosen row's current rate as text; the matching request
     * code brings the result back to onActivityResult for that same row.
     */
    private void updateRates(int xNum) {
   	 	Resources res = getResources();
        Intent i = new Intent(BalanceAccounts.this, StDialog.class);
        i.putExtra("ST_TITLE", res.getString(R.string.currency_exchange_rate));
        double rate = 0.00F; int requestCode = 0;
        
        switch (xNum) {
        case 1: 
        	// The row must exist in listRates; get throws for a row number beyond the list size.
        	rate = listRates.get(0);
        	requestCode = CHANGE_RATE_1;
        	break;
        case 2:
        	rate = listRates.get(1);
        	requestCode = CHANGE_RATE_2;
        	break;
        case 3:
        	rate = listRates.get(2);
        	requestCode = CHANGE_RATE_3;
        	break;
        case 4:
        	rate = listRates.get(3);
        	requestCode = CHANGE_RATE_4;
        	break;
        case 5:
        	rate = listRates.get(4);
        	requestCode = CHANGE_RATE_5;
        	break;
        }
        
        i.putExtra("ST_ENTRY", String.valueOf(rate));
        // X_TYPE carries an InputType that allows numbers with a decimal point.
        i.putExtra("X_TYPE", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        startActivityForResult(i, requestCode);
   }

    
    /**
     * One listener shared by the five rate views, mapping each view id to its row number.
     */
    private View.OnClickListener updateRates = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rate1: updateRates(1); break;
				case R.id.rate2: updateRates(2); break;
				case R.id.rate3: updateRates(3); break;
				case R.id.rate4: updateRates(4); break;
				case R.id.rate5: updateRates(5); break;
				default: break;
			}
			
		}
    };
	
    
    /**
     * Must run after setContentView, since findViewById searches the inflated layout, and before
     * fillViews, which uses every field bound here.
     */
    private void setViews() {
    	
        vRect1 = findViewById(R.id.reng1);
        vRect2 = findViewById(R.id.reng2);
        vRect3 = findViewById(R.id.reng3);
        vRect4 = findViewById(R.id.reng4);
        vRect5 = findViewById(R.id.reng5);

        tvAmount1 = (TextView) findViewById(R.id.amount1);
        tvAmount2 = (TextView) findViewById(R.id.amount2);
        tvAmount3 = (TextView) findViewById(R.id.amount3);
        tvAmount4 = (TextView) findViewById(R.id.amount4);
        tvAmount5 = (TextView) findViewById(R.id.amount5);
        
        tvRate1 = (TextView) findViewById(R.id.rate1);
        tvRate2 = (TextView) findViewById(R.id.rate2);
        tvRate3 = (TextView) findViewById(R.id.rate3);
        tvRate4 = (TextView) findViewById(R.id.rate4);
        tvRate5 = (TextView) findViewById(R.id.rate5);

        tvTotal1 = (TextView) findViewById(R.id.total1);
        tvTotal2 = (TextView) findViewById(R.id.total2);
        tvTotal3 = (TextView) findViewById(R.id.total3);
        tvTotal4 = (TextView) findViewById(R.id.total4);
        tvTotal5 = (TextView) findViewById(R.id.total5);

        tvCurrency1 = (TextView) findViewById(R.id.currency1);
        tvCurrency2 = (TextView) findViewById(R.id.currency2);
        tvCurrency3 = (TextView) findViewById(R.id.currency3);
        tvCurrency4 = (TextView) findViewById(R.id.currency4);
        tvCurrency5 = (TextView) findViewById(R.id.currency5);

        tvBalance = (TextView) findViewById(R.id.balance);
        tvCurrencyBalance = (TextView) findViewById(R.id.currency_total);
        tvNoteNoRates = (TextView) findViewById(R.id.no_rate_available);
        tvNoteOldRates = (TextView) findViewById(R.id.rate_old);
        tvProVersionOnly = (TextView) findViewById(R.id.pro_feature_only);
        
        // Only the rate cells are clickable; tapping one starts the edit flow in updateRates.
        tvRate1.setOnClickListener(updateRates);
        tvRate2.setOnClickListener(updateRates);
        tvRate3.setOnClickListener(updateRates);
        tvRate4.setOnClickListener(updateRates);
        tvRate5.setOnClickListener(updateRates);

    }
    
    @Override
    public void onDestroy() {
       super.onDestroy();
       // Closes the helper opened in onCreate, which was also handed to cc.
       mDbHelper.closeAll();
    }

	
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.total_accounts);

        mDbHelper = new DataDbAdapter(this);
        mDbHelper.open();
        
        cc = new CurrencyConverter("USA", "USA", mDbHelper);
        
        // Views are bound before the lists are loaded and drawn.
        setViews();
        
        tvProVersionOnly.setVisibility(View.GONE);
        
        // Copying into new ArrayLists keeps the set() calls in onActivityResult inside these
        // lists, away from the lists held in Accounts.ratesResutls.
        listRates = new ArrayList<Double>(Accounts.ratesResutls.listRates);
        listFromCurrencies = new ArrayList<String>(Accounts.ratesResutls.listFromCurrencies);
        listRatesAccuracy = new ArrayList<Integer>(Accounts.ratesResutls.listRatesAccuracy);
        listAmounts = new ArrayList<Double>(Accounts.ratesResutls.listAmounts);
        to = Accounts.ratesResutls.to;
        
        // Draws the initial rows from the copied lists.
        fillViews();
    	
    }
}
