/*
 * Shows a grid of category icons or colors, six cells per row, and returns the index of the tapped
 * cell to the caller. onCreate opens the database helper, reads the "TYPE" extra into xType and
 * builds the grid in filldata, where a view binder paints each cell and attaches the shared
 * changeIcon listener. On the first visit ever, a CustomDialog asks about upgrading, and
 * onActivityResult opens a store page if its first button was chosen. The OK button and a tapped
 * cell both finish the activity, and onDestroy closes the helper opened in onCreate.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IconsCat extends ListActivity {
	private DataDbAdapter mDbHelper;
	private ImageButton bOk;
	private Resources res;
	/**
	 * Copied from the "TYPE" extra: 0 selects the icon grid of 180 entries from CAT_ICONS, and any
	 * other value selects the color grid sized by CAT_COLORS.
	 */
	private int xType;

	/**
	 * Request code that marks results coming back from the upgrade dialog.
	 */
	private static final int UPGRADING = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A canceled result returns before the extras are read, so dismissing the dialog does
		// nothing.
		if (resultCode == RESULT_CANCELED)
			return;

		Bundle extras = intent.getExtras();

		switch (requestCode) {
			case UPGRADING:
				// Only button value 1 leads to the store page; a missing "BUTTON" key reads as 0
				// and is ignored.
				if (extras.getInt("BUTTON", 0) == 1)
					callUpgrade();
				break;
		}
	}

	private void callUpgrade() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.welsalor.cug_pro"));
		startActivity(i);
	}

	private void alertUpgrade() {
		// The dialog gets a title, icon, two button labels and body text, and its answer comes
		// back under UPGRADING.
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("TITLE", res.getString(R.string.icons));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("B1", res.getString(R.string.yes_upgrade));
		i.putExtra("B2", res.getString(R.string.no_thanks));
		i.putExtra("TEXT", res.getString(R.string.upgrade_icons));
		startActivityForResult(i, UPGRADING);
	}

	private OnClickListener ok = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener changeIcon = new OnClickListener() {
		public void onClick(View v) {
			// The tag holds the index set by the view binder, an index into CAT_ICONS or
			// CAT_COLORS and not a resource id; padding cells carry 0.
			int idIcon = (Integer) ((TextView) v).getTag(R.id.id_Row);
			Bundle bundle = new Bundle();

			bundle.putInt("ICON", idIcon);

			// Return the chosen icon to the caller
			Intent inIcon = new Intent();
			inIcon.putExtras(bundle);
			// The caller reads the chosen index from the "ICON" extra of this RESULT_OK intent.
			setResult(RESULT_OK, inIcon);
			finish();
		}
	};

	public Drawable getRes(int pos) {
		// pos must be a valid index into CAT_ICONS, otherwise the array access throws.
		int id = CatSettings.CAT_ICONS[pos];
		Drawable x = res.getDrawable(id);
		return x;
	}

	public void filldata() {
		int limitIcons = 180;
		List<HashMap<String, Integer>> mapIcons = new ArrayList<HashMap<String, Integer>>();
		HashMap<String, Integer> map;
		int x = 0;
		int totIcons;

		if (xType == 0)
			totIcons = limitIcons;
		else
			totIcons = CatSettings.CAT_COLORS.length;

		// Six entries per row; cells past the end fall back to index 0
		do {

			map = new HashMap<String, Integer>();
			map.put("Icon1", x);
			if (++x < totIcons)
				map.put("Icon2", x);
			else
				map.put("Icon2", 0);
			if (++x < totIcons)
				map.put("Icon3", x);
			else
				map.put("Icon3", 0);
			if (++x < totIcons)
				map.put("Icon4", x);
			else
				map.put("Icon4", 0);
			if (++x < totIcons)
				map.put("Icon5", x);
			else
				map.put("Icon5", 0);
			if (++x < totIcons)
				map.put("Icon6", x);
			else
				map.put("Icon6", 0);
			mapIcons.add(map);
		} while (++x < totIcons);

		// Keys and view ids pair by position, so Icon1 fills icon001 and so on.
		String[] from = new String[] { "Icon1", "Icon2", "Icon3", "Icon4", "Icon5", "Icon6" };
		int[] to = new int[] { R.id.icon001, R.id.icon002, R.id.icon003, R.id.icon004, R.id.icon005, R.id.icon006 };
		SimpleAdapter adapter;
		if (xType == 0)
			adapter = new SimpleAdapter(this, mapIcons, R.layout.row_icons_categories, from, to);
		else
			adapter = new SimpleAdapter(this, mapIcons, R.layout.row_colors_categories, from, to);

		setListAdapter(adapter);

		class viewBinder implements SimpleAdapter.ViewBinder {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean bound = false;
				TextView tv = (TextView) view;

				// textRepresentation is the text form of the Integer index stored in the map,
				// parsed back to an int.
				int i = Integer.valueOf(textRepresentation);

				if (xType == 0)
					tv.setBackgroundDrawable(getRes(i));
				else
					tv.setBackgroundColor(CatSettings.CAT_COLORS[i]);

				// Every cell, filler or not, gets its index and the click listener, so tapping a
				// filler returns index 0.
				tv.setTag(R.id.id_Row, i);
				tv.setOnClickListener(changeIcon);

				switch (view.getId()) {
					case R.id.icon001:
					case R.id.icon002:
					case R.id.icon003:
					case R.id.icon004:
					case R.id.icon005:
					case R.id.icon006:
						bound = true;
						break;
				}
				// Returning true for the six cell ids tells SimpleAdapter the cell is handled, so
				// it skips its default text binding.
				return bound;
			}
		}

		adapter.setViewBinder(new viewBinder());

		registerForContextMenu(getListView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		// requestWindowFeature has to run before setContentView, which comes later at the layout
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		res = getResources();

		// The starting intent must carry extras; a missing "TYPE" key yields 0, the icon grid.
		xType = getIntent().getExtras().getInt("TYPE");
		setContentView(R.layout.list_icons_categories);
		bOk = (ImageButton) findViewById(R.id.b_ok);
		bOk.setOnClickListener(ok);
		filldata();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The flag defaults to true and is written as false before the dialog opens, so the
		// upgrade dialog appears only on the first visit.
		boolean firstTime = settings.getBoolean("FIRST_TIME_ICONS", true);
		if (firstTime) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("FIRST_TIME_ICONS", false);
			editor.commit();

			alertUpgrade();
		}

	}
}
