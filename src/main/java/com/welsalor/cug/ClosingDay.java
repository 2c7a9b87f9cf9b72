/*
 * Shows a grid of day buttons and returns the tapped one as the result. Each button's tag string
 * is parsed as an integer and sent back under CLOSING_DAY with RESULT_OK, and the screen closes at
 * once. The caller provides the title text and a TYPE value. The button x53 is shown only when
 * TYPE is 0. If no button is tapped, no result is set here.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ClosingDay extends Activity {
    /**
     * Buttons named by row and column of the grid: four rows of seven plus three in the last row,
     * 31 in all, all sharing one listener.
     */
    private Button x11, x12, x13, x14, x15, x16, x17;
    private Button x21, x22, x23, x24, x25, x26, x27;
    private Button x31, x32, x33, x34, x35, x36, x37;
    private Button x41, x42, x43, x44, x45, x46, x47;
    private Button x51, x52, x53;
    private TextView tvTitle;
    /**
     * Starts as the CLOSING_DAY extra and is replaced by the tapped button's tag.
     */
    int xDay;
    /**
     * The tapped button is marked red and bold before the screen closes. Its tag must be a numeric
     * string, or the Integer constructor throws NumberFormatException.
     */
    private View.OnClickListener buttons = new View.OnClickListener() {
    @Override
       public void onClick(View v) {
           Button cButton = (Button) v;
           cButton.setTextColor(Color.RED);
           cButton.setTypeface(null, Typeface.BOLD);
           xDay = new Integer((String)cButton.getTag());
           saveState();
    }
    };


    /**
     * Sets the result and then finishes, so one tap both chooses the day and closes the screen.
     */
    private void saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt("CLOSING_DAY", xDay);
        
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }
    
    private void findViews(){
    	x11 = (Button) findViewById(R.id.x11);
    	x12 = (Button) findViewById(R.id.x12);
    	x13 = (Button) findViewById(R.id.x13);
    	x14 = (Button) findViewById(R.id.x14);
    	x15 = (Button) findViewById(R.id.x15);
    	x16 = (Button) findViewById(R.id.x16);
    	x17 = (Button) findViewById(R.id.x17);
    	x21 = (Button) findViewById(R.id.x21);
    	x22 = (Button) findViewById(R.id.x22);
    	x23 = (Button) findViewById(R.id.x23);
    	x24 = (Button) findViewById(R.id.x24);
    	x25 = (Button) findViewById(R.id.x25);
    	x26 = (Button) findViewById(R.id.x26);
    	x27 = (Button) findViewById(R.id.x27);
    	x31 = (Button) findViewById(R.id.x31);
    	x32 = (Button) findViewById(R.id.x32);
    	x33 = (Button) findViewById(R.id.x33);
    	x34 = (Button) findViewById(R.id.x34);
    	x35 = (Button) findViewById(R.id.x35);
    	x36 = (Button) findViewById(R.id.x36);
    	x37 = (Button) findViewById(R.id.x37);
    	x41 = (Button) findViewById(R.id.x41);
    	x42 = (Button) findViewById(R.id.x42);
    	x43 = (Button) findViewById(R.id.x43);
    	x44 = (Button) findViewById(R.id.x44);
    	x45 = (Button) findViewById(R.id.x45);
    	x46 = (Button) findViewById(R.id.x46);
    	x47 = (Button) findViewById(R.id.x47);
    	x51 = (Button) findViewById(R.id.x51);
    	x52 = (Button) findViewById(R.id.x52);
    	x53 = (Button) findViewById(R.id.x53);
    	tvTitle = (TextView) findViewById(R.id.title);
    }
    
    private void setClick(){
    	x11.setOnClickListener(buttons);
        x12.setOnClickListener(buttons);
        x13.setOnClickListener(buttons);
        x14.setOnClickListener(buttons);
        x15.setOnClickListener(buttons);
        x16.setOnClickListener(buttons);
        x17.setOnClickListener(buttons);
        x21.setOnClickListener(buttons);
        x22.setOnClickListener(buttons);
        x23.setOnClickListener(buttons);
        x24.setOnClickListener(buttons);
        x25.setOnClickListener(buttons);
        x26.setOnClickListener(buttons);
        x27.setOnClickListener(buttons);
        x31.setOnClickListener(buttons);
        x32.setOnClickListener(buttons);
        x33.setOnClickListener(buttons);
        x34.setOnClickListener(buttons);
        x35.setOnClickListener(buttons);
        x36.setOnClickListener(buttons);
        x37.setOnClickListener(buttons);
        x41.setOnClickListener(buttons);
        x42.setOnClickListener(buttons);
        x43.setOnClickListener(buttons);
        x44.setOnClickListener(buttons);
        x45.setOnClickListener(buttons);
        x46.setOnClickListener(buttons);
        x47.setOnClickListener(buttons);
        x51.setOnClickListener(buttons);
        x52.setOnClickListener(buttons);
        x53.setOnClickListener(buttons);
    	
    }
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects extras to be present; getExtras() on a launch intent without extras would make
		// these reads fail.
		Bundle extras = getIntent().getExtras();
		xDay = extras.getInt("CLOSING_DAY");
	    String stTitle = extras.getString("TITLE");
	    int xType = extras.getInt("TYPE");

		// requestWindowFeature must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_closing_day);
		// findViews must run first, because setClick and the title and visibility code below use
		// the fields it fills.
		findViews();
		setClick();
		tvTitle.setText(stTitle);
		// INVISIBLE rather than GONE keeps x53's space in the layout, so the grid does not shift.
		if (xType == 0) {
			x53.setVisibility(View.VISIBLE);
		} else {
			x53.setVisibility(View.INVISIBLE);
		}
    	
    }

	
	
	
}
