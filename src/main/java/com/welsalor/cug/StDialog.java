/*
 * Collects one line of text on a dialog-styled screen; the caller passes a title, a starting
 * entry, an input type and optional help text as extras. Confirming returns the typed text as
 * "ST_ENTRY" with RESULT_OK. Cancelling, or confirming an empty field, returns RESULT_CANCELED
 * with a null entry.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class StDialog extends Activity{

	private EditText mEntry;
	private TextView mHelp;
	private TextView mTitle;
	private ImageButton mAdd;
	private ImageButton mCancel;
	private String stTitle;
	private String stEntry;
	private int xType;
	private String stHelp;
	

	private OnClickListener AddEntry = new View.OnClickListener() {
		public void onClick(View v) {		
			stEntry = mEntry.getText().toString();
	        saveState();
	        StDialog.this.finish();
		}
	};

	private OnClickListener CancelEntry = new View.OnClickListener() {
		public void onClick(View v) {
			
			// A null entry marks the result as cancelled in saveState.
			stEntry = null;
	        saveState();
	        StDialog.this.finish();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}
	 
	private void saveState() {
		Bundle bundle = new Bundle();
		// An empty entry is treated like a cancel, so a caller never gets an empty string back
		// under RESULT_OK.
		if("".equals(stEntry))
			stEntry = null;
		bundle.putString("ST_ENTRY", stEntry);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		if("".equals(stEntry))
			stEntry = null;
		if (stEntry == null) 
			setResult(RESULT_CANCELED, mIntent);
		else
			setResult(RESULT_OK, mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Retrieve the information passed from the calling Activity  
		Bundle extras = getIntent().getExtras();
		stTitle = extras.getString("ST_TITLE");
		stEntry = extras.getString("ST_ENTRY");
		xType = extras.getInt("X_TYPE");
		stHelp = extras.getString("ST_HELP");
		
		// getInt yields 0 when X_TYPE is absent, so plain text input becomes the fallback.
		if (xType == 0)
			xType = InputType.TYPE_CLASS_TEXT; 

		setContentView(R.layout.st_dialog);

		mAdd = (ImageButton) findViewById(R.id.b_ok); 
		mCancel = (ImageButton) findViewById(R.id.b_Cancel); 
		mEntry = (EditText) findViewById(R.id.t1);
		mHelp = (TextView) findViewById(R.id.text_help);						
		mTitle = (TextView) findViewById(R.id.screen_title);

		mEntry.setInputType(xType);
		mEntry.setText(stEntry); // for default values
		mAdd.setOnClickListener(AddEntry);
		mCancel.setOnClickListener(CancelEntry);	
		mTitle.setText(stTitle);
		// When no help text is passed, the help view is set to GONE, so it takes no space in the
		// layout rather than leaving an empty gap.
		if(stHelp != null) {
			mHelp.setVisibility(View.VISIBLE);
			mHelp.setText(stHelp);
		} else {
			mHelp.setVisibility(View.GONE);
		}
	}
}
