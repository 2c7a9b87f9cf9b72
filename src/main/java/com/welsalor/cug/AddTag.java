/*
 * Creates or edits a tag under a category, with a title, a type index and a free-text list of
 * values. onCreate reads CATEGORY and ROWID; a ROWID above 0 loads the tag and makes save update
 * it. Title and values are edited through StDialog and the type through an AlertDialog list. Every
 * change calls fillData, which shows the values rows only for the list type. OK adds or updates
 * and finishes, while cancel just finishes.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class AddTag extends Activity {

	/**
	 * The type is picked in an in-screen dialog, so only SET_TITLE and SET_VALUES come back
	 * through onActivityResult.
	 */
	private final int SET_TITLE = 1;
	private final int SET_TYPE = 2;
	private final int SET_VALUES = 3;

	private ImageButton bOk;
	private ImageButton bCancel;

	private DataDbAdapter mDbHelper;
	private Resources res;

	private TextView tvCategory;
	private TextView tvTitle;
	private TextView tvType;
	private TextView tvLabelValues;
	private TextView tvValues;
	private TextView tvNoteValues;

	private View rectTagLabel;
	private View rectTagType;
	private View rectTagValues;

	/**
	 * currentCat is the owning category; a currentId of 0 means a new tag.
	 */
	private long currentCat = 0;
	private long currentId = 0;
	private String stTitle = null;
	private String stValues = null;
	/**
	 * 0 is text, 1 is numeric and 2 is list, matching the dialog order and the fillData switch.
	 */
	private int xType = 0;

	private boolean EDIT = false;

	private OnClickListener saveTag = new OnClickListener() {

		public void onClick(View v) {

			if (!EDIT) {
				mDbHelper.addTag(currentCat, stTitle, xType, stValues);
			} else {
				mDbHelper.updateTag(currentId, currentCat, stTitle, xType, stValues);
			}
			// No result is set, so the caller receives RESULT_CANCELED on both save and cancel.
			finish();
		}
	};
	
	private OnClickListener cancelTag = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener clickOnTitle = new OnClickListener() {

		public void onClick(View v) {
			callSetTitle();
		}
	};

	private OnClickListener clickOnType = new OnClickListener() {

		public void onClick(View v) {
			callSetType();
		}
	};
	
	private OnClickListener clickOnValues = new OnClickListener() {

		public void onClick(View v) {
			callSetValues();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled dialogs leave the field unchanged; both handled requests read the text under
		// ST_ENTRY.
		if (resultCode != RESULT_CANCELED) {
			Bundle extras = intent.getExtras();
			switch (requestCode) {
			case SET_TITLE:
				stTitle = extras.getString("ST_ENTRY");
				fillData();
				break;
			case SET_VALUES:
				stValues = extras.getString("ST_ENTRY");
				fillData();
				break;
			}
		}

	}

	private void callSetTitle() {

		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.title));
		i.putExtra("ST_ENTRY", stTitle);
		startActivityForResult(i, SET_TITLE);
	}
	
	private void callSetType() {

		// The array order defines xType (picking the third item stores 2, list), so it must stay
		// in step with fillData.
		String[] StatusOptions = { 	res.getString(R.string.text),
									res.getString(R.string.numeric),
									res.getString(R.string.list)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.list)).setItems(StatusOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				xType = i;
				fillData();
			}
		}).show();
	}

	private void callSetValues() {

		// Values are edited as one string in the same dialog as the title; its content is not
		// checked here.
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.list_of_values));
		i.putExtra("ST_ENTRY", stValues);
		startActivityForResult(i, SET_VALUES);

	}

	/** Shows the category and the tag data **/
	public void fillData() {

		// Reloads the category's public CAT_ fields on every redraw to build the "category -
		// subcategory" label.
		mDbHelper.fetchFieldsCategory((int) currentCat);
		tvCategory.setText(mDbHelper.CAT_Category + " - " + mDbHelper.CAT_Subcat);
		
		if (stTitle == null) {
			tvTitle.setText("---");
		} else {
			tvTitle.setText(stTitle);
		}

		// Values, label and note are visible only for type 2; a type outside 0 to 2 leaves the
		// previous text and visibility.
		switch (xType) {
		case 0:
			tvType.setText(res.getString(R.string.text));
			tvValues.setVisibility(View.INVISIBLE);
			tvLabelValues.setVisibility(View.INVISIBLE);
			tvNoteValues.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tvType.setText(res.getString(R.string.numeric));
			tvValues.setVisibility(View.INVISIBLE);
			tvLabelValues.setVisibility(View.INVISIBLE);
			tvNoteValues.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tvType.setText(res.getString(R.string.list));
			tvValues.setVisibility(View.VISIBLE);
			tvLabelValues.setVisibility(View.VISIBLE);
			tvNoteValues.setVisibility(View.VISIBLE);
			tvValues.setText(stValues);
			break;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mDbHelper.closeAll();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get edited register
		Bundle extras = getIntent().getExtras();
		currentCat = extras.getLong("CATEGORY");
		currentId = extras.getLong("ROWID");

		res = getResources();

		// Get database
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();

		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.new_tag);

		// The tag's fields are loaded before the views are bound so the final fillData shows them.
		if (currentId > 0) {
			EDIT = true;
			mDbHelper.fetchTagFields(currentId);
			stTitle = mDbHelper.TAG_Title;
			xType = mDbHelper.TAG_Type;
			stValues = mDbHelper.TAG_Values;
		}

		/*** Assign layout to variable ***/
		bOk = (ImageButton) findViewById(R.id.b_ok);
		bCancel = (ImageButton) findViewById(R.id.b_Cancel);
		tvCategory = (TextView) findViewById(R.id.category);
		tvTitle = (TextView) findViewById(R.id.title);
		tvType = (TextView) findViewById(R.id.type);
		tvValues = (TextView) findViewById(R.id.values);
		tvLabelValues = (TextView) findViewById(R.id.label_values);
		tvNoteValues = (TextView) findViewById(R.id.note_values);
		
		rectTagLabel = (View) findViewById(R.id.rect_tag_label);
		rectTagType = (View) findViewById(R.id.rect_tag_type);
		rectTagValues = (View) findViewById(R.id.rect_tag_values);
		
		/*** Set layout buttons ***/
		bOk.setOnClickListener(saveTag);
		bCancel.setOnClickListener(cancelTag);
		rectTagLabel.setOnClickListener(clickOnTitle);
		rectTagType.setOnClickListener(clickOnType);
		rectTagValues.setOnClickListener(clickOnValues);
		
		/*** Writes values in the views ***/
		fillData();

	}

}
