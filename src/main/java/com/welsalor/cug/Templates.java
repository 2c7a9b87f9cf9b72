/*
 * Shows the stored templates from DataDbAdapter as a list and opens AddTransaction in one of three
 * modes. A tap on a row uses that template for a transaction, the context menu edits or deletes a
 * row, and the add button starts a new template. Every launch passes a ROWID and a TYPE extra. The
 * database is opened in onCreate and closed in onDestroy. The list is requeried on every onResume,
 * so returning from AddTransaction shows any change there.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class Templates extends ListActivity {
	
		
	/**
	 * Context menu item ids; onCreateContextMenu and onContextItemSelected must use the same
	 * values.
	 */
	private final int MENU_DELETE		= Menu.FIRST;
	
	private final int MENU_EDIT		    = Menu.FIRST + 1;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int ACT_ADD_TEMPLATE	= 3;
	
	private final int TRANSACTION		= 4;
	/**
	 * Current list cursor; filldata replaces it, and the activity manages it so the framework
	 * deactivates it with the lifecycle.
	 */
	private Cursor mTemplatesCursor;
	
	private final int EDIT_TEMPLATE		= 5;
	
	private Button bCancel,bAdd;
	
	private Resources res;
	
	private DataDbAdapter mDbHelper;

    // Listener called by the Cancel Button. Finishes the activity
    private View.OnClickListener cancel = new View.OnClickListener() {
        public void onClick(View v) {				
        	finish();
        }
    };
    
    private View.OnClickListener addTemplate = new View.OnClickListener() {
        public void onClick(View v) {				
        	addTemplate();
        }
    };
    
    @Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a non-cancelled return from the list-tap path (TRANSACTION) closes this screen as
		// well; results for the add and edit codes are ignored, because onResume refreshes the
		// list anyway.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case TRANSACTION:
				finish();
			default:
				break;
			}
		}
	}
    
    public void filldata(){
    	
        String[] from = new String[]{"TitleAccount"};
        int[] to = new int[]{R.id.template};
        // Stop managing the old cursor before closing it, so the activity does not later try to
        // requery or close a cursor that is already closed.
        if (mTemplatesCursor != null) {
        	stopManagingCursor(mTemplatesCursor);
        	mTemplatesCursor.close();
        }
        mTemplatesCursor = mDbHelper.fetchAllTemplates();
        startManagingCursor(mTemplatesCursor);
        // Binds the "TitleAccount" column to R.id.template in each row_templates row.
        SimpleCursorAdapter templates = new SimpleCursorAdapter(this, R.layout.row_templates, mTemplatesCursor, from, to);
        setListAdapter(templates);
        
        class ListBinder implements SimpleCursorAdapter.ViewBinder {
   	       
        	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        		// Returning false makes SimpleCursorAdapter fall back to its default binding for
        		// every column.
        		return false;
        	}		
        } //Class ListBinder

        templates.setViewBinder(new ListBinder());
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_EDIT, 0, res.getString(R.string.edit_template));
        menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_template));
    }
  
	@Override
    public boolean onContextItemSelected(MenuItem item) {
	
        // info.id is the row id of the long-pressed item, taken from the adapter's cursor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
    	switch (item.getItemId()) {
	        case MENU_DELETE: {
	        	mDbHelper.deleteTamplate(info.id);
	        	// Requery after deleting so the removed row disappears at once.
	        	filldata();
	        	return true;
	        }
	        case MENU_EDIT: {
	        	Intent i = new Intent(this, AddTransaction.class);
				i.putExtra("ROWID", info.id);
				i.putExtra("TYPE", Expenses.EDIT_TEMPLATE);
				startActivityForResult(i, EDIT_TEMPLATE);
	        	return true;
	        }   
	    }
	    return super.onContextItemSelected(item);
    }
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The row id from the adapter picks the template; this request code is the one that closes
		// this screen when AddTransaction returns a result.
		Intent i = new Intent(this, AddTransaction.class);
		i.putExtra("ROWID", id);
		i.putExtra("TYPE", Expenses.READY_TEMPLATE);
		startActivityForResult(i, TRANSACTION);
	}
	
	private void addTemplate(){
		Intent i = new Intent(this, AddTransaction.class);
		// ROWID 0 because a new template has no row yet.
		i.putExtra("ROWID", 0);
		i.putExtra("TYPE", Expenses.NEW_TEMPLATE);
		startActivityForResult(i, ACT_ADD_TEMPLATE);
	}
	
	 @Override
    public void onResume() {
        super.onResume();
        filldata();
    }
	    
	public void onDestroy() {
   	    super.onDestroy();
   	    // Pairs with mDbHelper.open() in onCreate.
   	    mDbHelper.closeAll();
   	}
	
	private void setViews() {	
		
		bCancel = (Button) findViewById(R.id.cancel);
        bAdd = (Button) findViewById(R.id.templates);
        
		bCancel.setOnClickListener(cancel);
		bAdd.setOnClickListener(addTemplate);

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The database must be open before filldata runs below.
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		
		res = getResources();
		
		// Must precede setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.list_templates);
		
		setViews();
        
		// onResume runs right after this and calls filldata again; the first cursor is closed
		// there.
		filldata();
        
	}   
}
