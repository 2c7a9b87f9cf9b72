/*
 * Lists the tags of one category, whose id arrives as the "CATEGORY" extra, through a
 * DataDbAdapter opened in onCreate and closed in onDestroy. onResume reloads both the category
 * title and the tag list, so returning from AddTag or deleting a tag shows fresh data. The add
 * button and a row tap both start AddTag for the same category, and the tap also passes that row's
 * id. A long press on a row offers a delete entry in a context menu.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Tags extends ListActivity {
	private TextView tvTitle;
	private ImageButton bOk;
	private DataDbAdapter mDbHelper;
	private Cursor c;
	private long currentCat;
	private Resources res;
	private final int MENU_DELETE = Menu.FIRST;
	private final int MENU_EDIT = Menu.FIRST+1;
	private final int ADD_TAG = 3;
	private final int EDIT_TAG = 4;

	private OnClickListener addItem = new OnClickListener() {
		public void onClick(View v) {
			callAddItem();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_CANCELED) {
			intent.getExtras().getString("ST_ENTRY");
		}
	}

	private void callAddItem() {
		Intent i = new Intent(this, AddTag.class);
		i.putExtra("CATEGORY", currentCat);
		// Passes row id 0 for a new tag, where a row tap passes the clicked row's id instead.
		i.putExtra("ROWID", 0);
		startActivityForResult(i, ADD_TAG);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {  
		super.onCreateContextMenu(menu, v, menuInfo);  
		menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_tag));  
	}  

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean rc;

		// info.id is the database id of the long-pressed row, supplied by the cursor adapter.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {  
		case MENU_DELETE:
			mDbHelper.deleteTag(info.id);
			// Calls onResume directly to reload the title and the list after the delete.
			onResume();
			rc = true;
			break;
		case MENU_EDIT:
			rc = true;
			break;
		default:
			rc = super.onContextItemSelected(item);  
			break;
		}
		return rc;
	}   
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, AddTag.class);
		i.putExtra("CATEGORY", currentCat);
		i.putExtra("ROWID", id);
		startActivityForResult(i, EDIT_TAG);
	}
	public void fillTitle() {
		// The category id is cast to int, and the helper's CAT_Category and CAT_Subcat fields are
		// read right after this call.
		mDbHelper.fetchFieldsCategory((int) currentCat);
		tvTitle.setText(mDbHelper.CAT_Category + " - " + mDbHelper.CAT_Subcat);
	}

	public void filldata() {		
		String[] from = new String[] {
				"TitleAccount", 							
				"Type"
		};		

		// The old cursor is unmanaged before it is closed, so the activity stops tracking a closed
		// cursor on each reload.
		if (c != null) {
			stopManagingCursor(c);
			c.close();
		}
		c = mDbHelper.fetchTags(currentCat);
		startManagingCursor(c);				

		SimpleCursorAdapter setTags =			
			new SimpleCursorAdapter(this, R.layout.row_tags, c, from,
					new int[]{R.id.title, R.id.type});								

		this.setListAdapter(setTags);	

		class ListBinder implements SimpleCursorAdapter.ViewBinder{	
			public boolean setViewValue (View view, Cursor cursor, int columnIndex){
				boolean result = false;

				// Only the cursor column at index 3 is translated; returning false for other
				// columns lets the adapter bind them as plain text.
				if(columnIndex == 3) {
					TextView tv;
					int xType = cursor.getInt(3);
					String stType = null;

					// Codes 0, 1 and 2 map to labels; any other code leaves the text null, so the
					// view shows nothing.
					switch (xType) {
					case 0: 
						stType = "Text";
						break;
					case 1: 
						stType = "Numeric";
						break;
					case 2:
						stType = "List of Values";
						break;
					}
					tv = (TextView) view;
					tv.setText(stType);

					result = true;
				}
				return result;
			}    
		}

		setTags.setViewBinder(new ListBinder());	

		// Enables the delete context menu on a long press of a row, and runs again on every
		// reload.
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();

		fillTitle();
		filldata();	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.closeAll();
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentCat = getIntent().getExtras().getLong("CATEGORY");

		res = getResources();
		mDbHelper = new  DataDbAdapter(this);
		mDbHelper.open();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_tags);

		// Despite the field name, this is the b_add button that starts a new tag.
		bOk = (ImageButton) findViewById(R.id.b_add);		
		tvTitle = (TextView) findViewById(R.id.title);		
		bOk.setOnClickListener(addItem);
	}
}
