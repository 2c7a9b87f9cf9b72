/*
 * Shows a two-level list of categories and lets the user pick one, add new entries through a
 * text-entry dialog and edit or delete entries from a context menu. At the top level
 * (groupSelected 0) a tap on a row opens that group. A tap inside a group returns the tapped row
 * id as the activity result and closes the screen. Back inside a group returns to the top level,
 * and each change of level or of data rebuilds the list through filldata.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Categories extends ListActivity {
	   
 private static final int DELETE_ID = 2;
 private static final int EDIT_ID = 3;
 private DataDbAdapter mDbHelper;
 private ImageButton mAddCat, mAddSub;
 private Cursor mCursor;
 private Resources res;
 public static final int INSERT_ID = 1;
 /**
  * Drives the level shown: filldata fetches rows for groupSelected, and the tap handler uses it to
  * choose between opening a group and returning a result.
  */
 private long groupSelected = 0, catSelected = 0; //groupSelected: 0 = top level; catSelected: 0 = none
 /**
  * Request codes for StDialog; onActivityResult uses them to decide which database write to make
  * with the returned text.
  */
 private final int ADD_CAT = 0, ADD_SUB = 1, EDIT_CAT = 2, EDIT_SUB = 3;
 /**
  * Row id being edited, set by editCat before the dialog opens and read when the EDIT_CAT or
  * EDIT_SUB result comes back.
  */
 private long idEdit = 0; 


private View.OnClickListener AddCategory = new View.OnClickListener() {
     @Override
     public void onClick(View v) {
    	 CallDialogCat();
    	 
     } 
};

private View.OnClickListener AddSubCategory = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
   	 	CallDialogSub();
    	
   	 
    } 
};

/**
 * Any result other than RESULT_CANCELED must carry an ST_ENTRY extra. A new subcategory is stored
 * under groupSelected, which is still the open group when the dialog returns.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if(resultCode != RESULT_CANCELED) {
        String St = intent.getExtras().getString("ST_ENTRY");
        switch(requestCode) {
        	case ADD_CAT: mDbHelper.addCategory(St, 0, 0); break;
        	case ADD_SUB: mDbHelper.addCategory(St, (int) groupSelected, 0); break;
        	case EDIT_CAT: mDbHelper.updateCat((int) idEdit, St); break;
        	case EDIT_SUB: mDbHelper.updateSub((int) idEdit, St); break;
        	default: break;
        }
       
    }
    // Runs even after a cancel, so the list is re-read every time a dialog closes.
    mCursor.requery();
}



 private void CallDialogCat() {
	
	 Intent i = new Intent(this, StDialog.class);
     i.putExtra("ST_TITLE", res.getString(R.string.add_category));
     i.putExtra("ST_ENTRY", "");
     startActivityForResult(i, ADD_CAT);
   	 
    
}
 
 /**
  * The row's Type column picks the dialog: 0 edits the Category text, any other value edits the
  * SubCat text. The dialog opens prefilled with the current value.
  */
 private void editCat(long id){
	 
	 Intent i = new Intent(this, StDialog.class);
     i.putExtra("ST_TITLE", res.getString(R.string.edit));
     idEdit = id;
     Cursor cursor = mDbHelper.fetchCategory((int)id);
     String stCat = cursor.getString(cursor.getColumnIndexOrThrow("Category"));
     String stSub = cursor.getString(cursor.getColumnIndexOrThrow("SubCat"));
     int nType = cursor.getInt(cursor.getColumnIndexOrThrow("Type"));
     cursor.close();
     if (nType == 0) { 
         i.putExtra("ST_ENTRY", stCat);
         startActivityForResult(i, EDIT_CAT);
     }
     else {
         i.putExtra("ST_ENTRY", stSub);
         startActivityForResult(i, EDIT_SUB);
     }
	 
 }
 
 
 
 private void CallDialogSub() {
	    
	 Intent i = new Intent(this, StDialog.class);
	 i.putExtra("ST_ENTRY", "");
     // Reads the open group's row so that the group's name becomes the dialog title. Only
     // reachable while a group is open, because the add-subcategory button is hidden at the top
     // level.
     Cursor cursor = mDbHelper.fetchCategory((int)groupSelected);
  	 String category = cursor.getString(cursor.getColumnIndexOrThrow("Category"));
  	 cursor.close();
  	 i.putExtra("ST_TITLE", category);  
     startActivityForResult(i, ADD_SUB);
    
   	 
    
}
 
 /**
  * A catSelected of 0 means nothing was picked and gives RESULT_CANCELED. Otherwise the id goes
  * back under CATEGORY with RESULT_OK.
  */
 private void saveState() {
	 
	 	Bundle bundle = new Bundle();
	 		 	
	 	bundle.putInt("CATEGORY", (int)catSelected);
	 	
	 	Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        if (catSelected == 0) setResult(RESULT_CANCELED, mIntent);
        else setResult(RESULT_OK, mIntent);
    }

    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
	/**
	 * The id indexes CatSettings.CAT_ICONS, so it must lie within that array's bounds.
	 */
	public Drawable getIcon(int id){
	    Drawable x = getResources().getDrawable(CatSettings.CAT_ICONS[id]); 
	    return x;
	}
	
 	// Fill the data given by the cursor
 	public void filldata() {
 	

 		// Stops managing and closes the old cursor before fetching a new one, so the previous
 		// query is not kept open.
 		if (mCursor != null) {
 			stopManagingCursor(mCursor);
 			mCursor.close();
 		}
 		mCursor = null;
 		mCursor = mDbHelper.fetchGroupsCategories(groupSelected);
 		startManagingCursor(mCursor);
 		String[] from = new String[] {"Category", "IconCat"};
 		int[] to = new int[] {R.id.vt_Category, R.id.icon};

 		 
 		
 		// Now create an array adapter and set it to display using our row
 		SimpleCursorAdapter categories =
 		 new SimpleCursorAdapter(this, R.layout.row_categories, mCursor, from, to);
 		
 		setListAdapter(categories);
 		
 		 // Custom binding: column 6 holds an icon index drawn as the view background. Column 2
 		 // becomes the row text, using Category when column 1 (the type) is 0 and "• " plus SubCat
 		 // otherwise. Any other column returns false and falls back to the adapter's default
 		 // binding.
 		 class CategoryBinder implements SimpleCursorAdapter.ViewBinder{
 			
    		    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    		    boolean bound = false;
 		    	
    		    int type = cursor.getInt(1);
 		        TextView tv = (TextView) view;
 			    switch (columnIndex)
 			    {
 			        case 6: // ICON
 			        	int xIcon = cursor.getInt(6);
 			        	tv.setBackgroundDrawable(getIcon(xIcon));
 			        	tv.setVisibility(View.VISIBLE);
 			            bound = true;
 			            break;
 			        case 2: // CAT_SUBCAT
 			        	String stCat = cursor.getString(2);
 				    	String stSub = cursor.getString(3);
 				    	if (type == 0) {
 			        		tv.setText(stCat);
 			        	} else {
 			        		tv.setText("\u2022 " + stSub);
 			        	}
 			        	bound = true;
 			            break;
 			        }	    
 			   return bound;
 		    }
 		}
 		 categories.setViewBinder(new CategoryBinder()) ;
	
 		// Long-pressing a row opens the edit and delete menu built in onCreateContextMenu.
 		registerForContextMenu(getListView());
 	}
 	
 	
 	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
 		super.onCreateContextMenu(menu, v, menuInfo);
 		menu.add(0, EDIT_ID, 0, res.getString(R.string.edit));
 		menu.add(0, DELETE_ID, 0, res.getString(R.string.delete));


 	}

 	@Override
 	public boolean onContextItemSelected(MenuItem item) {
 		
 		boolean bool = true;
 	 	
 		switch(item.getItemId()) {
 		
 		
            case DELETE_ID: {

                    // info.id is the row id from the adapter's cursor, so the delete acts on the
                    // pressed database row.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item .getMenuInfo();
                    mDbHelper.deleteCategory(info.id);
                    filldata();
                    bool = true;
                    break;
            }
            case EDIT_ID: {

            	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item .getMenuInfo();
            	// editCat only starts the dialog; the database write happens later in
            	// onActivityResult.
            	editCat(info.id);
                filldata();
                bool = true;
                    
                break;
            }
               
                    
            default:
                    bool =  super.onContextItemSelected(item);
                    break;
 		
 		}
 		return bool;

 	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
		
		Cursor cursor = mDbHelper.fetchCategory((int)id);
	
		cursor.close();
		
		// Example: at the top level, tapping row 5 sets groupSelected to 5, swaps the add buttons
		// and lists group 5. Tapping row 9 there then returns CATEGORY 9 with RESULT_OK.
		if (groupSelected == 0) {
			groupSelected = id;
			mAddSub.setVisibility(View.VISIBLE);
			mAddCat.setVisibility(View.GONE);
			filldata();
		} else {
			catSelected = id;
			saveState();
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed only inside a group. At the top level it falls through to the default
	    // handling, which leaves the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (groupSelected > 0)) {
			groupSelected = 0;
			mAddSub.setVisibility(View.GONE);
			mAddCat.setVisibility(View.VISIBLE);
			filldata();
			return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		mDbHelper.closeAll();
	}
		
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // requestWindowFeature has to come before setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.list_categories);
       this.res = this.getResources();
       
       mAddCat = (ImageButton) this.findViewById(R.id.b_addCat);
       mAddCat.setOnClickListener(AddCategory);
       
       mAddSub = (ImageButton) this.findViewById(R.id.b_addSub);
       mAddSub.setOnClickListener(AddSubCategory);
       
       mDbHelper = new DataDbAdapter(this);
       mDbHelper.open();
       
       // Starts at the top level, where only the add-category button is shown.
       mAddSub.setVisibility(View.GONE);
       filldata();
   }
}
