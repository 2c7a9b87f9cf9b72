/*
 * Lets the user pick which of eleven report fields to include and in what order, then finishes
 * with RESULT_OK or RESULT_CANCELED. State lives in static arrays. order maps each display slot to
 * a field index, selected is indexed by field index, and fields holds the labels. Because they are
 * static, they keep their values across instances, and other classes in the package can reach
 * them. Each up, down or check click changes the arrays and calls fillData, which redraws all
 * eleven rows. The TYPE_EXP extra picks which totals lines setFields shows.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public class ReportStatement extends Activity {

	/**
	 * Export type codes compared with the TYPE_EXP extra; statement is the default.
	 */
	private final int EXP_ST = 0;	
	private final int EXP_REP = 1;
	private final int EXP_ALL = 2;
	private int typeExp = EXP_ST;
	
	/**
	 * Field labels in field-index order, rebuilt in each onCreate.
	 */
	public static String[] fields;
	/**
	 * order[slot] holds the field index shown in that slot; it starts as the identity.
	 */
	static int[] order =   {0,1,2,3,4,5,6,7,8,9,10};
	/**
	 * selected[field] marks the fields to include; the first six start checked.
	 */
	static boolean[] selected =   {true,true,true,true,true,true,false,false,false,false,false};
	private ImageButton cancel,ok;
	private TextView field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11;
	private View lineTotCat,lineTotSub,lineTotBoth;
	private Button up1,up2,up3,up4,up5,up6,up7,up8,up9,up10,up11;
	private Button down1,down2,down3,down4,down5,down6,down7,down8,down9,down10,down11;
	private CheckBox check1,check2,check3,check4,check5,check6,check7,check8,check9,check10,check11;
	/**
	 * Public static, so the totals choices can be read from other classes once getIds has set
	 * them.
	 */
	public static CheckBox checkcat,checksub,checkboth;
	private Resources res;
	
    /**
     * The button tag is a 1-based slot number. The field in that slot swaps with the one above;
     * for example, tag "3" swaps order[2] and order[1].
     */
    private View.OnClickListener up = new View.OnClickListener() {
        public void onClick(View v) {
        	Button b = (Button) v;
        	String st = (String)b.getTag();
        	int x = Integer.valueOf(st)-1;
        	int temp = order[x];
        	order[x] = order[x-1];
        	order[x-1] = temp;
        	fillData();
        }
    };
    /**
     * Swaps the tagged slot with the one below; for example, tag "3" swaps order[2] and order[3].
     */
    private View.OnClickListener down = new View.OnClickListener() {
        public void onClick(View v) {
        	Button b = (Button) v;
        	String st = (String)b.getTag();
        	int x = Integer.valueOf(st)-1;
        	int temp = order[x];
        	order[x] = order[x+1];
        	order[x+1] = temp;
        	fillData();
        }
    };
    private View.OnClickListener check = new View.OnClickListener() {
        public void onClick(View v) {
        	CheckBox c = (CheckBox) v;
        	String st = (String)c.getTag();
        	int x = Integer.valueOf(st)-1;
        	// Writes through order[x], so the flag follows the field, not the slot, when rows are
        	// later moved.
        	selected[order[x]] = c.isChecked();
        	fillData();
        }
    };
    private View.OnClickListener cancelReport = new View.OnClickListener() {
	    public void onClick(View view) {
			setResult(RESULT_CANCELED);
	        finish();
	    }
    };
    private View.OnClickListener okReport = new View.OnClickListener() {
	    public void onClick(View view) {
			setResult(RESULT_OK);
	        finish();
	    }
    };
	
    /**
     * Slot i shows fields[order[i]] and its checkbox shows selected[order[i]], so moving a row
     * carries its checkbox state with it.
     */
    private void fillData(){
    	
    	field1.setText(fields[order[0]]);
    	field2.setText(fields[order[1]]);
    	field3.setText(fields[order[2]]);
    	field4.setText(fields[order[3]]);
    	field5.setText(fields[order[4]]);
    	field6.setText(fields[order[5]]);
    	field7.setText(fields[order[6]]);
    	field8.setText(fields[order[7]]);
    	field9.setText(fields[order[8]]);
    	field10.setText(fields[order[9]]);
    	field11.setText(fields[order[10]]);

    	check1.setChecked(selected[order[0]]);
    	check2.setChecked(selected[order[1]]);
    	check3.setChecked(selected[order[2]]);
    	check4.setChecked(selected[order[3]]);
    	check5.setChecked(selected[order[4]]);
    	check6.setChecked(selected[order[5]]);
    	check7.setChecked(selected[order[6]]);
    	check8.setChecked(selected[order[7]]);
    	check9.setChecked(selected[order[8]]);
    	check10.setChecked(selected[order[9]]);
    	check11.setChecked(selected[order[10]]);
    }
    
    /**
     * A statement shows all three totals lines, a report only the category line, and "all" none;
     * any other value leaves the layout's own visibility.
     */
    private void setFields(){
    	switch (typeExp)
    	{
    		case EXP_ST:
		     	lineTotCat.setVisibility(View.VISIBLE);
		     	lineTotSub.setVisibility(View.VISIBLE);
		     	lineTotBoth.setVisibility(View.VISIBLE);
	            break;
	            
    		case EXP_REP:
		     	lineTotCat.setVisibility(View.VISIBLE);
		     	lineTotSub.setVisibility(View.GONE);
		     	lineTotBoth.setVisibility(View.GONE);
	            break;
	            
    		case EXP_ALL:
		     	lineTotCat.setVisibility(View.GONE);
		     	lineTotSub.setVisibility(View.GONE);
		     	lineTotBoth.setVisibility(View.GONE);
	            break;
    	}
    }
    
    private void setListeners(){
    	up1.setOnClickListener(up);
    	up2.setOnClickListener(up);
    	up3.setOnClickListener(up);
    	up4.setOnClickListener(up);
    	up5.setOnClickListener(up);
    	up6.setOnClickListener(up);
    	up7.setOnClickListener(up);
    	up8.setOnClickListener(up);
    	up9.setOnClickListener(up);
    	up10.setOnClickListener(up);
    	up11.setOnClickListener(up);
    	
    	down1.setOnClickListener(down);
    	down2.setOnClickListener(down);
    	down3.setOnClickListener(down);
    	down4.setOnClickListener(down);
    	down5.setOnClickListener(down);
    	down6.setOnClickListener(down);
    	down7.setOnClickListener(down);
    	down8.setOnClickListener(down);
    	down9.setOnClickListener(down);
    	down10.setOnClickListener(down);
    	down11.setOnClickListener(down);
    	
    	check1.setOnClickListener(check);
    	check2.setOnClickListener(check);
    	check3.setOnClickListener(check);
    	check4.setOnClickListener(check);
    	check5.setOnClickListener(check);
    	check6.setOnClickListener(check);
    	check7.setOnClickListener(check);
    	check8.setOnClickListener(check);
    	check9.setOnClickListener(check);
    	check10.setOnClickListener(check);
    	check11.setOnClickListener(check);    	
    	
    	cancel.setOnClickListener(cancelReport);
    	ok.setOnClickListener(okReport);
    }
	
    private void getIds(){
    	field1 = (TextView) findViewById(R.id.field1);
    	field2 = (TextView) findViewById(R.id.field2);
    	field3 = (TextView) findViewById(R.id.field3);
    	field4 = (TextView) findViewById(R.id.field4);
    	field5 = (TextView) findViewById(R.id.field5);
    	field6 = (TextView) findViewById(R.id.field6);
    	field7 = (TextView) findViewById(R.id.field7);
    	field8 = (TextView) findViewById(R.id.field8);
    	field9 = (TextView) findViewById(R.id.field9);
    	field10 = (TextView) findViewById(R.id.field10);
    	field11 = (TextView) findViewById(R.id.field11);
    	lineTotCat = (View) findViewById(R.id.line_tot_cat);
    	lineTotSub = (View) findViewById(R.id.line_tot_sub);
    	lineTotBoth = (View) findViewById(R.id.line_tot_both);
        	
    	up1 = (Button)findViewById(R.id.up1);
    	up2 = (Button)findViewById(R.id.up2);
    	up3 = (Button)findViewById(R.id.up3);
    	up4 = (Button)findViewById(R.id.up4);
    	up5 = (Button)findViewById(R.id.up5);
    	up6 = (Button)findViewById(R.id.up6);
    	up7 = (Button)findViewById(R.id.up7);
    	up8 = (Button)findViewById(R.id.up8);
    	up9 = (Button)findViewById(R.id.up9);
    	up10 = (Button)findViewById(R.id.up10);
    	up11 = (Button)findViewById(R.id.up11);
    	
    	down1 = (Button)findViewById(R.id.down1);
    	down2 = (Button)findViewById(R.id.down2);
    	down3 = (Button)findViewById(R.id.down3);
    	down4 = (Button)findViewById(R.id.down4);
    	down5 = (Button)findViewById(R.id.down5);
    	down6 = (Button)findViewById(R.id.down6);
    	down7 = (Button)findViewById(R.id.down7);
    	down8 = (Button)findViewById(R.id.down8);
    	down9 = (Button)findViewById(R.id.down9);
    	down10 = (Button)findViewById(R.id.down10);
    	down11 = (Button)findViewById(R.id.down11);  

    	ok = (ImageButton)findViewById(R.id.ok);
    	cancel = (ImageButton)findViewById(R.id.cancel); 
    	
    	check1 = (CheckBox)findViewById(R.id.check1);
    	check2 = (CheckBox)findViewById(R.id.check2);
    	check3 = (CheckBox)findViewById(R.id.check3);
    	check4 = (CheckBox)findViewById(R.id.check4);
    	check5 = (CheckBox)findViewById(R.id.check5);
    	check6 = (CheckBox)findViewById(R.id.check6);
    	check7 = (CheckBox)findViewById(R.id.check7);
    	check8 = (CheckBox)findViewById(R.id.check8);
    	check9 = (CheckBox)findViewById(R.id.check9);
    	check10 = (CheckBox)findViewById(R.id.check10);
    	check11 = (CheckBox)findViewById(R.id.check11);
    	
    	checkcat = (CheckBox)findViewById(R.id.check_cat);
    	checksub = (CheckBox)findViewById(R.id.check_sub);
    	checkboth = (CheckBox)findViewById(R.id.check_both);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();     	
    	// getExtras can be null, so the caller must supply TYPE_EXP.
    	typeExp = extras.getInt("TYPE_EXP");
    	
       	res = getResources();
       	
		// Label order must match the field indexes used in order and selected.
		fields = new String[]{res.getString(R.string.date),
				res.getString(R.string.account),
				res.getString(R.string.subaccount),
				res.getString(R.string.category),
				res.getString(R.string.subcategory),
				res.getString(R.string.amount),
				res.getString(R.string.notes),
				res.getString(R.string.comments),
				res.getString(R.string.tag),
				res.getString(R.string.project),
				res.getString(R.string.photo_file)};
		
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_report_statement);
        
        // Views must be looked up first, because the listener, visibility and fill steps all use
        // them.
        getIds();
        setListeners();
        setFields();
        fillData();
    }
}
