/*
 * Lets the user key in a money amount on an on-screen keypad, either by typing digits straight
 * into a two-decimal amount or by switching to a small four-operation calculator whose result
 * becomes the amount. Amount entry works on xTotal and Status, which tracks whether the next digit
 * goes to the integer part, the tenths or the hundredths. Calculator entry builds operands in numX
 * and operators in numY, indexed by pointer, with totalCalc as the operand being typed. The digit,
 * Back, C and dot listeners serve both modes and branch on isCalc. The amount is held as a
 * magnitude with isNegative marking a debit, and saveState applies the sign, returns it as the
 * "AMMOUNT" extra and finishes; a result from the Tips screen is returned the same way as a debit.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PickNumber extends Activity {	
    /**
     * Formats calculator operands and results with up to five fraction digits; it is set up in
     * onCreate.
     */
    private NumberFormat nfCalc;
    private Resources res;       

	private TextView screenNumber, 
	 				 screenCalc;
	private Button x0,
		  		   x1,
		  		   x2,
		  		   x3,
		  		   x4,
		  		   x5,
		  		   x6,
		  		   x7,
		  		   x8,
		  		   x9,
		  		   xBack,
		  		   xC,	  		  
		  		   xDot,
		  		   xOp1,
		  		   xOp2,
		  		   xOp3,
		  		   xOp4,
		  		   xEqual;
	
	private ImageButton xOk,
						xType,
						bCalc,
						bTip; 
	/**
	 * xTotal is the amount's magnitude, with its sign kept in isNegative; totalCalc is the
	 * calculator operand being typed, and after equals it is the result.
	 */
	private double xTotal, totalCalc;
	/**
	 * calcState holds one of the EDITING_ constants. Status is the amount-entry cursor: 4 for the
	 * integer part, 2 after the dot, 1 when only the hundredths remain, 0 when both decimals are
	 * filled. pointer counts the stored operators and is where the next operand/operator pair
	 * goes.
	 */
	private int calcState, Status, pointer;
	private boolean isCalc, isDot, isNegative, noCurrency=false, noCreditButton=false;   
	/**
	 * numX[i] is the operand before operator numY[i]; the last operand of an expression sits at
	 * numX[pointer].
	 */
	private double numX[];
	private char numY[];
	/**
	 * Count of fraction zeros typed but not yet in totalCalc, since a trailing zero does not
	 * change a double; printCalc draws them and the next nonzero digit is placed after them.
	 */
	private int zeroes;
    private String stCalc, stCurrency;
    final private int TIPS=21;
    private static final int MAX_PRECISION = 10;
    /**
     * Rounding to ten significant digits before reading the scale turns a double such as 5.07,
     * which is not exact in binary, into 5.070000000, so stripping zeros gives a scale of 2
     * instead of the long exact binary expansion.
     */
    private static final MathContext mc = new MathContext(MAX_PRECISION, RoundingMode.HALF_EVEN);
    private static final int EDITING_NUMBER = 1;
    private static final int EDITING_SIGN = 2;
    private static final int EDITING_FRACTION = 3;   
	 
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /*Return from Tips, the amount is returned as a debit*/
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// A cancelled Tips screen leaves the amount and this screen untouched.
    	if (resultCode != RESULT_CANCELED) {
    		switch (requestCode) {
    			case TIPS:
    				// saveState returns the Tips amount at once, so this screen closes without
    				// further editing.
    				xTotal = Math.abs(intent.getExtras().getDouble("AMMOUNT"));
    				isNegative = true;
    				saveState();
    				break;
   			}      	
    	}
    }	   
	/*
	 * ********************
	 * Format text numbers 
	 * ********************
	 */
	private Spanned formatPrice() {
		String st1, st2;
		Spanned t1;
		Currency c = Currency.getInstance(stCurrency);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(c);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);	
		// noCurrency picks the plain two-decimal number instead of the currency form.
		if (noCurrency){
			st1 = df.format(xTotal);
		} else {
			st1 = nf.format(xTotal);
		}
		Integer xLength = Integer.valueOf(st1.length());
		// Status counts back from the end of the text, which ends in two fraction digits, to the
		// digit to underline. For "$12.30" (length 6) and Status 1, <u> goes in at index 5 and
		// </u> at 6+3-0=9, giving "$12.3<u>0</u>". Status 2 underlines the first fraction digit
		// and Status 4 the last integer digit, skipping the dot.
		if (Status>0) {
			st2 = new StringBuilder(st1)
						.insert(xLength-Status, "<u>")
						.insert(xLength+3-(Status-1), "</u>").toString();	
		} else {
			// Status 0 means both decimals are filled, so both tags land at the very end and
			// nothing is underlined.
			st2 = new StringBuilder(st1)
						.insert(xLength-Status, "<u>")
						.append("</u>").toString();	
		}
		t1 = Html.fromHtml(st2);
		return t1;	
	}
	
	/**
	 * Paint the number in the screen
	 */
	private void printAmmount() {
		screenNumber.setText(formatPrice());
		if (isNegative) {
        	screenNumber.setTextColor(Color.rgb(160, 0, 0));
        } else {
        	screenNumber.setTextColor(Color.rgb(0, 80, 0));
        }		
	}

	/**
	 * Process Calc
	 */
	private void getTotalCalc() {	
		// Evaluates numX/numY with × and ÷ before + and –, each left to right, then resets the
		// expression. The last operand must already be in numX[pointer]. Example 2+3×4:
		// numX=[2,3,4], numY=['+','×'], pointer=2.
		int xI, xJ;
		/*
		 * First pass, resolve division and multiplication
		 */
		for (xI=0; xI<pointer; xI++) {
			if (numY[xI]=='\u00F7' || numY[xI]=='\u00D7') {
				if (numY[xI]=='\u00D7') {
					// Each product or quotient is folded into the right-hand slot and the left
					// slot zeroed, so 2×3×4 carries 6 and then 24 forward to numX[2].
					numX[xI+1] = numX[xI] * numX[xI+1];	
				}
				if (numY[xI]=='\u00F7') {
					numX[xI+1] = numX[xI] / numX[xI+1];					
				}
				// A blank operator marks the slot as consumed for the second pass.
				numY[xI] = ' ';
				numX[xI] = 0;						
			} 
		}
		/*
		 * Sencond pass, resolve summing and substraction
		 */
		xI = 0;
		while (xI<pointer) {
			if (numY[xI]!=' ') {
				// xJ is the live operator and xI skips blanked operators to the operand holding
				// the folded right side. In 2+3×4 the first pass leaves numX=[2,0,12], numY=['+','
				// '], so xI runs to 2 and numX[2]=2+12=14.
				xJ = xI;
				xI++;
				while(xI<pointer && numY[xI]==' ') {
					xI++;
				}				
				if (numY[xJ]=='\u2013') {
					// The running value moves right, keeping the left-to-right order: 10–2–3 gives
					// numX[1]=8, then numX[2]=5.
					numX[xI] = numX[xJ] - numX[xI];	
				}
				if (numY[xJ]=='+') {
					numX[xI] = numX[xJ] + numX[xI];					
				}
				numY[xJ] = ' ';
				numX[xJ] = 0;
				// the found operand may carry the next operator, check it again
				continue;
			}
			xI++;
		}
		// Both passes carry the whole result into the last slot; clearing it and pointer leaves
		// the arrays ready for the next expression.
		totalCalc = numX[pointer];
		numX[pointer] = 0;
		pointer = 0;		
	}
	
	private void printCalc() {	
		// Rebuilds the calculator text from the stored pairs, then the operand being typed, adding
		// the dot and the trailing zeros the double itself cannot show.
		int x, numDots;
		BigDecimal d;
		stCalc = "";
		if (pointer==0 && totalCalc==0) stCalc = "0";
		for (x=0; x<pointer; x++) {
			stCalc += nfCalc.format(numX[x]) + numY[x];
		}
		// A zero operand after an operator is left off, so "5+" shows without a trailing 0.
		if (totalCalc>0) {
			stCalc += nfCalc.format(totalCalc);
		}
		d = new BigDecimal(totalCalc, mc);
		d.stripTrailingZeros();
		// stripTrailingZeros can give a negative scale (50 becomes 5E+1), hence the floor at 0;
		// numDots is the count of visible fraction digits.
		numDots = Math.max(0, d.stripTrailingZeros().scale());
		if (numDots==0) {
			// isDot is consumed by this one redraw, so a freshly typed dot shows once; after that
			// the dot is drawn through zeroes or real fraction digits. Example: 5, dot, 0, 0 gives
			// "5" + "." + "00".
			if (isDot) {
				stCalc += ".";
				isDot=false;	
			}			
			if (zeroes>0) {
				stCalc += '.';
			}		
		}
		for (x=1; x<=zeroes; x++) {
			stCalc += '0';
		}
        screenCalc.setText(stCalc);		
	}
	
	/*
	 * Process math operation
	 */
	private void editOp(char c) { 	
		// An operator is taken only after a number: in EDITING_SIGN, right after another operator
		// or with nothing typed, the press is ignored rather than replacing the operator.
		if (isCalc) {
			if (calcState != EDITING_SIGN) {
				calcState = EDITING_SIGN;
		        numY[pointer] = c;
		        numX[pointer] = totalCalc;
		        pointer ++;
		        totalCalc = 0;
		        zeroes = 0;	        
		        printCalc();
			}
        } else {
        	// From amount mode the current amount seeds the calculator as its first operand; when
        	// the amount is 0, initCalc leaves EDITING_SIGN and this operator is dropped.
        	totalCalc = xTotal;
        	isCalc = true;		     
		    initCalc();
	        drawScreenColors();        
	        if (totalCalc>0) {
	        	calcState = EDITING_SIGN;
		        numY[pointer] = c;
		        numX[pointer] = totalCalc;
		        pointer ++;
		        totalCalc = 0;
		        zeroes = 0;
		        printCalc();
	        }
        }	
	} 
	
	/**
	 * Process numbers from buttons
	 * @param n
	 */
	private void editNumber(int n) {
		BigDecimal d;
		int numDots;
		// A fraction digit goes in by value, one place past the existing fraction digits and
		// pending zeros. Example: with 1.2 and one pending zero, typing 3 adds 3/10^(1+1+1) =
		// 0.003, giving 1.203.
		d = new BigDecimal(totalCalc, mc);
		d.stripTrailingZeros();
		numDots = Math.max(0, d.stripTrailingZeros().scale());
        // A value that already has fraction digits stays in fraction mode even after Back set
        // EDITING_NUMBER.
        if (calcState == EDITING_FRACTION || (numDots>0 && totalCalc>0)){
        	calcState = EDITING_FRACTION;
        	if (n==0) {
        		zeroes++;
        	} else {
        		totalCalc = totalCalc + (n/Math.pow(10, numDots+1+zeroes));
        		zeroes = 0;
        	}
        	printCalc();
        } else {
        	calcState = EDITING_NUMBER;
        	// Integer digits shift the value left: 12 then 5 gives 125.
        	totalCalc = (totalCalc*10) + n;
        	printCalc();
        }
	}
	
	/**
	 * Change screen colors according to state
	 */
	private void drawScreenColors() {
		// The active display gets the light red background and the green point, and the calculator
		// button is lit only in calculator mode.
		if (isCalc) {
	    	screenNumber.setBackgroundResource(R.drawable.button_blue_light);
	    	screenCalc.setBackgroundResource(R.drawable.button_red_light);
	    	bCalc.setBackgroundResource(R.drawable.button_red_light);
	    	screenCalc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_point, 0, 0, 0);
	    	screenNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	    } else {
	    	screenNumber.setBackgroundResource(R.drawable.button_red_light);
	    	screenCalc.setBackgroundResource(R.drawable.button_blue_light);
	    	bCalc.setBackgroundResource(R.drawable.button_gray_medium);
	    	screenNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_point, 0, 0, 0);
	    	screenCalc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	    }
	}
	
	/*Initialize calculator*/
	private void initCalc() {
    	// Starts a fresh expression from the current totalCalc, dropping stored operands; a zero
    	// start means EDITING_SIGN, so operators wait for a digit.
    	isDot = false;
    	if (totalCalc==0) {
    		calcState = EDITING_SIGN;
    	} else {
    		calcState = EDITING_NUMBER;
    	}    	
        pointer = 0;
        zeroes = 0;	        
        printCalc();
	}
	
    /*
     * ***********
     * Call Tips
     * ***********
     */
    private void callTip() {
    	// The Tips screen gets the currency code, and its answer comes back through
    	// onActivityResult under TIPS.
    	Intent i = new Intent(this, Tips.class);
    	i.putExtra("ST_CURRENCY", stCurrency);
    	startActivityForResult(i, TIPS);
    }
	
	/*
	 * listeners
	 */
    private View.OnClickListener switchCalc = new View.OnClickListener() {
        public void onClick(View v) {
        	// Leaving calculator mode keeps its state; entering it restarts the expression through
        	// initCalc.
        	if (isCalc){
        		isCalc = false;
        	} else {
        		isCalc = true;  
        		initCalc();				
        	}
        	drawScreenColors();
        }
    };
    
    /**
     * Force ON state
     */   
    private View.OnClickListener CalcOn = new View.OnClickListener() {
        public void onClick(View v) {
    		isCalc = true;        	
        	initCalc();
        	drawScreenColors();
        }
    };
    
    /**
     * Forcs OFF state
     */
    private View.OnClickListener CalcOff = new View.OnClickListener() {
        public void onClick(View v) {
    		isCalc = false;
        	drawScreenColors();
        }
    };    

    /*
     * ********
     * OPERATORS
     * ********
     */
    private View.OnClickListener bOp1 = new View.OnClickListener() {
        public void onClick(View v) {
        	// Each operator key passes one of the exact characters getTotalCalc compares against.
        	editOp('\u00F7');
        }
    };

    private View.OnClickListener bOp2 = new View.OnClickListener() {
        public void onClick(View v) {
        	editOp('\u00D7');
        }
    };
    
    private View.OnClickListener bOp3 = new View.OnClickListener() {
        public void onClick(View v) {
        	editOp('\u2013');
        }
    };

    private View.OnClickListener bOp4 = new View.OnClickListener() {
        public void onClick(View v) {
        	editOp('+');
        }
    };

    private View.OnClickListener bEqual = new View.OnClickListener() {
        public void onClick(View v) {
        	// The operand being typed becomes the last slot of the expression before evaluation.
        	numX[pointer] = totalCalc;
        	getTotalCalc();
        	zeroes = 0;
        	screenCalc.setText(nfCalc.format(totalCalc));
        	// The result replaces the amount while calculator mode stays on; a positive result
        	// leaves the credit/debit setting as it was.
        	xTotal = totalCalc;
        	// A negative result is kept as its absolute value and opens as a debit.
        	if (xTotal < 0) {
        		xTotal = -xTotal;
        		isNegative = true;
        		xType.setImageResource(R.drawable.debit_dark);
        		xType.setBackgroundResource(R.drawable.button_red_dark);
        	}
        	setStatus();
        }
    };

    /**
     * Process Buttons
     */
    private View.OnClickListener buttons = new View.OnClickListener() {
        public void onClick(View v) {
        	Button cButton = (Button) v;
        	// Digit buttons are read by their label, so each must carry a plain integer.
        	Integer d1 = new Integer((String) cButton.getText());	
        	if (isCalc) {
        		editNumber(d1);        		
        	} else {
	        	// Status 1 is checked before 2 so a digit that moves the cursor from tenths to
	        	// hundredths is not applied twice in one press. Example from 12.3 at Status 1:
	        	// (1230+5)/100 = 12.35.
	        	if (Status==1) {
	        		xTotal = ((xTotal*100)+d1)/100;
	        		Status=0;
	        	}
	        	if (Status==2) {
	        		// Example from 12 after the dot: (120+5)/10 = 12.5, leaving the hundredths
	        		// next.
	        		xTotal = ((xTotal*10)+d1)/10;
	        		Status=1;
	        	}
	        	if (Status==4) {
	        		xTotal = (xTotal*10)+d1;
	        	}
	    		printAmmount();
        	}
        }
    };
    
    /**
     * Process Back
     */
    private View.OnClickListener b_Back = new View.OnClickListener() {
        public void onClick(View v) {
        	int numDots;
        	BigDecimal d;        	
        	if (isCalc) {
        		// After an operator, Back pops it and restores the operand before it for editing.
        		if (calcState==EDITING_SIGN) {
        			if (pointer>0) {
        				pointer--;
		        		numY[pointer] = ' ';
		        		totalCalc = numX[pointer];
		        		numX[pointer] = 0;
			        	printCalc();
			        	calcState = EDITING_NUMBER;
        			}
        		} else {
		        	if (totalCalc>0) {
		        		d = new BigDecimal(totalCalc, mc);
		        		numDots = Math.max(0, d.stripTrailingZeros().scale());
		        		if (numDots>0) {
		        			calcState = EDITING_NUMBER;
		        		}
		        		// Pending zeros are removed first, then the last fraction digit (1.25 to
		        		// 1.2), then the last integer digit (123 to 12); rounding DOWN truncates
		        		// rather than rounds.
		        		if (zeroes>0) {
		        			zeroes--;
		        		} else {
		        			if (numDots>0) {
		        				d = d.setScale(numDots-1, RoundingMode.DOWN);
		        			} else {
		        				d = d.divide(new BigDecimal(10), RoundingMode.DOWN);
		        			}        					
		        		}
		        		totalCalc = d.doubleValue();
			        	printCalc();
			        	// Once the operand is emptied, the next Back removes the operator before
			        	// it.
			        	if (totalCalc==0 && pointer>0) {
			        		calcState = EDITING_SIGN;
			        	}	        			        		
		        	}
        		}
        	} else {
	    		// Amount mode moves the cursor back one step per press; the checks run from 4 down
	    		// to 0 so a status set in one branch is not handled again.
	    		if (Status==4){
	        		xTotal = (int) (xTotal)/10;
	        	}
	        	if (Status==2) {
	        		Status = 4;
	        	}
	        	if (Status==1) {
	        		// 12.5 becomes (int)125/10 = 12 by integer division, reopening the tenths.
	        		xTotal = (int) (xTotal*10)/10;
	        		Status=2;
	        	}
	        	if (Status==0) {
	        		// 12.35 becomes round(1235)/10 = 123 as an int, then 12.3 after the second
	        		// division; rounding first keeps a product like 1234.9999 from losing a digit.
	        		xTotal = (int) Math.round(xTotal*100)/10;
	        		xTotal = xTotal /10;
	        		Status=1;
	        	}
	        	printAmmount();
        	}
        }
    }; 
    
    /**
     * Process C
     */
    private View.OnClickListener b_C = new View.OnClickListener() {
        public void onClick(View v) {
        	if (isCalc) {
	        	// Clearing in calculator mode wipes the whole expression, not just the operand.
	        	calcState = EDITING_NUMBER;
	        	totalCalc = 0;
	        	zeroes = 0;
	        	pointer = 0;
	        	printCalc();
        	} else {
    			xTotal = 0;
    			Status = 4;
    			printAmmount();
        	}
        }
    };
    
    /**
     * Process dot
     */
    private View.OnClickListener b_Dot = new View.OnClickListener() {
        public void onClick(View v) {
        	if (isCalc) {
	        	// A second dot in the same operand is ignored.
	        	if (calcState != EDITING_FRACTION) {
	        		calcState = EDITING_FRACTION;
	        		isDot = true;
	        		printCalc();
	        	}
        	} else if (Status==4){    		
    			Status=2;
    			printAmmount();    	
    		}
        }
    };
    
    /**
     * Process Ok and return the amount
     */
    private View.OnClickListener b_Ok = new View.OnClickListener() {
        public void onClick(View v) {
    		saveState();
        }

    };
    
    /**
     * Toggle between credit and debit
     */
    private View.OnClickListener b_Type = new View.OnClickListener() {
        public void onClick(View v) {  	
        	// The toggle's icon and background follow the chosen type, and printAmmount recolours
        	// the amount to match.
        	if (isNegative) {
        		isNegative = false;
        		xType.setImageResource(R.drawable.credit_dark);
        		xType.setBackgroundResource(R.drawable.button_green_dark);
        		isNegative = false;
        	} else {
        		isNegative = true;
        		xType.setImageResource(R.drawable.debit_dark);
        		xType.setBackgroundResource(R.drawable.button_red_dark);
        		isNegative = true;
        	}
        	printAmmount();
        }
    };
    
    private View.OnClickListener callTip = new View.OnClickListener() {
        public void onClick(View v) {
        	callTip();
        }
    };
	
	/*
	 * Return the signed amount to the caller
	 */
	private void saveState() {
        // Turns the magnitude into the signed result, so debits come back negative; it changes
        // xTotal and finishes, so it runs once at the end.
        Bundle bundle = new Bundle();
        if (isNegative) {
        	xTotal = -xTotal;
        }  
	    bundle.putDouble("AMMOUNT", xTotal);
	    Intent mIntent = new Intent();
	    mIntent.putExtras(bundle);
	    setResult(RESULT_OK, mIntent);
	    finish();
	}

	/*
	 * set click listeners
	 */
	private void setClick() {		
		// All digit keys share one listener, and the two displays also act as mode switches.
		x0.setOnClickListener(buttons);
		x1.setOnClickListener(buttons);
		x2.setOnClickListener(buttons);
		x3.setOnClickListener(buttons);
		x4.setOnClickListener(buttons);
		x5.setOnClickListener(buttons);
		x6.setOnClickListener(buttons);
		x7.setOnClickListener(buttons);
		x8.setOnClickListener(buttons);
		x9.setOnClickListener(buttons);
		x0.setOnClickListener(buttons);
		xC.setOnClickListener(b_C);
		xBack.setOnClickListener(b_Back);
		xDot.setOnClickListener(b_Dot);
		xOk.setOnClickListener(b_Ok);
		xType.setOnClickListener(b_Type);	
		xOp1.setOnClickListener(bOp1);
		xOp2.setOnClickListener(bOp2);
		xOp3.setOnClickListener(bOp3);
		xOp4.setOnClickListener(bOp4);
		xEqual.setOnClickListener(bEqual);
		bCalc.setOnClickListener(switchCalc);
		bTip.setOnClickListener(callTip);
		screenCalc.setOnClickListener(CalcOn);
		screenNumber.setOnClickListener(CalcOff);
	}
	
	/*
	 * find Views
	 */
	private void findViews() {
		// Must run after setContentView; every listener and painter relies on these fields.
		screenNumber = (TextView) findViewById(R.id.Number);	
		screenCalc = (TextView) findViewById(R.id.xcalc);		

		x0 = (Button) findViewById(R.id.x0);
		x1 = (Button) findViewById(R.id.x1);
		x2 = (Button) findViewById(R.id.x2);
		x3 = (Button) findViewById(R.id.x3);
		x4 = (Button) findViewById(R.id.x4);
		x5 = (Button) findViewById(R.id.x5);
		x6 = (Button) findViewById(R.id.x6);
		x7 = (Button) findViewById(R.id.x7);
		x8 = (Button) findViewById(R.id.x8);
		x9 = (Button) findViewById(R.id.x9);
		xBack = (Button) findViewById(R.id.xBack);
		xC = (Button) findViewById(R.id.xC);

		xDot = (Button) findViewById(R.id.xDot);
		xOk = (ImageButton) findViewById(R.id.b_ok);			 
		xType =  (ImageButton) findViewById(R.id.xType);
		xOp1 = (Button) findViewById(R.id.xop1);
		xOp2 = (Button) findViewById(R.id.xop2);
		xOp3 = (Button) findViewById(R.id.xop3);
		xOp4 = (Button) findViewById(R.id.xop4);
		xEqual = (Button) findViewById(R.id.xequal);
		bCalc = (ImageButton) findViewById(R.id.b_calc);
        bTip = (ImageButton) findViewById(R.id.b_tip);    
	}
	
	// *****************************************
	// Compute what's the initial status
	// *****************************************
	public void setStatus() {
		int x, m, d;
		// Picks the cursor from the amount in cents: 12.34 gives 1234, last digit nonzero, Status
		// 0; 12.30 gives 1230, last digit 0 but 30 in the last two, Status 1; 12.00 gives Status
		// 4.
		x=(int) Math.round(xTotal*100);
		m = x%10;
		d = x%100;
		if (m>0) {
			Status=0;
		} else {
			if (d>0) {
				Status=1;
			} else {
				Status=4;
			}
		}
		printAmmount();
	}	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	} 

	/*
	 * ******************
	 * Activity onCreate
	 * ******************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pick_number);
		findViews();
		setClick();
		res = getResources();
        Bundle extras = this.getIntent().getExtras();
        // The sign of AMMOUNT sets credit or debit below, and zero opens as a debit.
        xTotal = extras.getDouble("AMMOUNT");
        stCurrency = extras.getString("CURRENCY");
        noCurrency = extras.getBoolean("NO_CURRENCY", false);
        noCreditButton = extras.getBoolean("NO_CREDIT_BUTTON", false);
        boolean fromTransaction = extras.getBoolean("FROM_TRANSACTION");
        boolean justValues = extras.getBoolean("JUST_VALUE", false);
        
        if (stCurrency == null) {
        	stCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();	
        }       
        
        if (noCreditButton) {
        	xType.setVisibility(View.INVISIBLE);
        } else {
        	xType.setVisibility(View.VISIBLE);
        }
    	if (xTotal > 0) {
    		xType.setImageResource(R.drawable.credit_dark);
    		xType.setBackgroundResource(R.drawable.button_green_dark);	
    		isNegative = false;
    	} else {
    		xType.setImageResource(R.drawable.debit_dark);
    		xType.setBackgroundResource(R.drawable.button_red_dark);
    		isNegative = true;
    		if (xTotal < 0) {
    			// Only the magnitude is kept; the sign lives in isNegative.
    			xTotal = -xTotal;
    		}
    	}                
        // JUST_VALUE hides the calculator, operators, credit/debit toggle and tip button, leaving
        // plain amount entry.
        if (justValues) {
        	screenCalc.setVisibility(View.GONE);
        	xOp1.setVisibility(View.GONE);
        	xOp2.setVisibility(View.GONE);
        	xOp3.setVisibility(View.GONE);
        	xOp4.setVisibility(View.GONE);
        	xEqual.setVisibility(View.INVISIBLE);
        	xType.setVisibility(View.INVISIBLE);
        	bCalc.setVisibility(View.GONE);
        	bTip.setVisibility(View.GONE);
        }
	    
        nfCalc = NumberFormat.getInstance();
        nfCalc.setMaximumFractionDigits(5);
        nfCalc.setMinimumFractionDigits(0);
        // setStatus paints the amount, so stCurrency must be set before this call; the calculator
        // arrays are first needed only once calculator input starts.
        setStatus();
		isCalc = false;
		isDot = false;
		stCalc = "";
		pointer = 0;
		numX = new double[25];
		numY = new char[25];
		totalCalc = 0;
		zeroes = 0;	
		
        SharedPreferences settings = getPreferences(MODE_PRIVATE);  
        boolean firstTransaction = settings.getBoolean("FIRST_TRANSACTION", true);
        // The credit/debit hint opens only on the first visit from a transaction; the flag is
        // saved before the dialog starts so it is not shown again.
        if (firstTransaction && fromTransaction) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FIRST_TRANSACTION", false);
            editor.commit();	        
            Intent i = new Intent(this, CustomDialog.class);
            i.putExtra("TITLE", res.getString(R.string.credit_vs_debit));
            i.putExtra("ICON", R.drawable.ktip);
            i.putExtra("B1", res.getString(R.string.ok));
            i.putExtra("TEXT", res.getString(R.string.tap_change_credit_debit));
            startActivity(i);
        }	        
        drawScreenColors();
	}
}
