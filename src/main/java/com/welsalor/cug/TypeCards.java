/*
 * Builds its list in filldata, which onCreate calls after asking for a window without a title bar
 * and setting the list layout; each type name is paired with a large icon in a SimpleAdapter. A
 * tap ends the screen with RESULT_OK and hands back only the row position, so callers treat that
 * position as the type index. The icon arrays and the typesOld and iconsOldId pair are public and
 * static, so other classes can read them without an instance.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the account types of types_of_accounts, each with its default icon, and returns the
 * tapped type in the TYPE_CARD extra. Its static arrays hold the account icons.
 */
public class TypeCards extends ListActivity {

	/**
	 * Sixty small icon resources in numeric order: index n holds the picture numbered n + 1, so
	 * index 0 is card_01 and index 59 is card_60, and any stored icon index must stay within 0 to
	 * 59.
	 */
	public static final Integer[] ICONS_ACCOUNTS = { R.drawable.card_01, R.drawable.card_02,
			R.drawable.card_03, R.drawable.card_04, R.drawable.card_05, R.drawable.card_06,
			R.drawable.card_07, R.drawable.card_08, R.drawable.card_09, R.drawable.card_10,
			R.drawable.card_11, R.drawable.card_12, R.drawable.card_13, R.drawable.card_14,
			R.drawable.card_15, R.drawable.card_16, R.drawable.card_17, R.drawable.card_18,
			R.drawable.card_19, R.drawable.card_20, R.drawable.card_21, R.drawable.card_22,
			R.drawable.card_23, R.drawable.card_24, R.drawable.card_25, R.drawable.card_26,
			R.drawable.card_27, R.drawable.card_28, R.drawable.card_29, R.drawable.card_30,
			R.drawable.card_31, R.drawable.card_32, R.drawable.card_33, R.drawable.card_34,
			R.drawable.card_35, R.drawable.card_36, R.drawable.card_37, R.drawable.card_38,
			R.drawable.card_39, R.drawable.card_40, R.drawable.card_41, R.drawable.card_42,
			R.drawable.card_43, R.drawable.card_44, R.drawable.card_45, R.drawable.card_46,
			R.drawable.card_47, R.drawable.card_48, R.drawable.card_49, R.drawable.card_50,
			R.drawable.card_51, R.drawable.card_52, R.drawable.card_53, R.drawable.card_54,
			R.drawable.card_55, R.drawable.card_56, R.drawable.card_57, R.drawable.card_58,
			R.drawable.card_59, R.drawable.card_60 };

	/**
	 * Large versions in the same order as ICONS_ACCOUNTS, so one index picks the same picture in
	 * both arrays; filldata draws from this one.
	 */
	public static final Integer[] ICONS_ACCOUNTS_BIG = { R.drawable.card_big_01, R.drawable.card_big_02,
			R.drawable.card_big_03, R.drawable.card_big_04, R.drawable.card_big_05, R.drawable.card_big_06,
			R.drawable.card_big_07, R.drawable.card_big_08, R.drawable.card_big_09, R.drawable.card_big_10,
			R.drawable.card_big_11, R.drawable.card_big_12, R.drawable.card_big_13, R.drawable.card_big_14,
			R.drawable.card_big_15, R.drawable.card_big_16, R.drawable.card_big_17, R.drawable.card_big_18,
			R.drawable.card_big_19, R.drawable.card_big_20, R.drawable.card_big_21, R.drawable.card_big_22,
			R.drawable.card_big_23, R.drawable.card_big_24, R.drawable.card_big_25, R.drawable.card_big_26,
			R.drawable.card_big_27, R.drawable.card_big_28, R.drawable.card_big_29, R.drawable.card_big_30,
			R.drawable.card_big_31, R.drawable.card_big_32, R.drawable.card_big_33, R.drawable.card_big_34,
			R.drawable.card_big_35, R.drawable.card_big_36, R.drawable.card_big_37, R.drawable.card_big_38,
			R.drawable.card_big_39, R.drawable.card_big_40, R.drawable.card_big_41, R.drawable.card_big_42,
			R.drawable.card_big_43, R.drawable.card_big_44, R.drawable.card_big_45, R.drawable.card_big_46,
			R.drawable.card_big_47, R.drawable.card_big_48, R.drawable.card_big_49, R.drawable.card_big_50,
			R.drawable.card_big_51, R.drawable.card_big_52, R.drawable.card_big_53, R.drawable.card_big_54,
			R.drawable.card_big_55, R.drawable.card_big_56, R.drawable.card_big_57, R.drawable.card_big_58,
			R.drawable.card_big_59, R.drawable.card_big_60 };

	/**
	 * An account stored with an old type (the index) and no icon gets this type and this icon.
	 * iconsOldId is also the icon shown beside each type in the list.
	 */
	public static final Integer[] typesOld = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Each value is an index into the icon arrays. For example, old type 1 maps to 15, which is
	 * ICONS_ACCOUNTS_BIG[15], card_big_16. Both arrays have eight entries and must keep the same
	 * length.
	 */
	public static final Integer[] iconsOldId = { 11, 15, 16, 3, 20, 25, 30, 35 };

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Bundle bundle = new Bundle();
		// The position is the index into types_of_accounts, and the caller gets it under
		// TYPE_CARD; the row id is not used.
		bundle.putInt("TYPE_CARD", position);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);

		setResult(RESULT_OK, mIntent);
		// finish delivers this result to the activity that started the screen for a result; if
		// setResult were not called first, the caller would receive RESULT_CANCELED.
		finish();
	}

	public void filldata() {

		String[] types = getResources().getStringArray(R.array.types_of_accounts);
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		// There is one row per type name, and typesOld has eight entries, so types_of_accounts may
		// hold at most eight names for the lookup below to stay in range.
		for (int i = 0; i < types.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Type", types[i]);
			// Two lookups turn the row index into a picture: row 3 gives typesOld[3] = 3, then
			// iconsOldId[3] = 3, then ICONS_ACCOUNTS_BIG[3], which is card_big_04.
			map.put("Icon", ICONS_ACCOUNTS_BIG[iconsOldId[typesOld[i]]]);
			rows.add(map);
		}

		// The keys are bound by position: "Type" fills R.id.type, and "Icon", an Integer resource
		// id, fills the R.id.icon image.
		String[] from = new String[] { "Type", "Icon" };
		int[] to = new int[] { R.id.type, R.id.icon };

		setListAdapter(new SimpleAdapter(this, rows, R.layout.row_type_cards, from, to));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call must come before setContentView, because Android refuses window features once
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_types_accounts);

		filldata();
	}

}
