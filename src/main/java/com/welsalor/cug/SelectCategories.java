/*
 * Shows category groups with check images and lets the user open a group to flip each
 * sub-category's Visible flag. The level field holds the open group id, with 0 meaning the top
 * list. filldata picks the query and title from level, and the row click, the back key and
 * onResume change it. At top level the binder derives each group's image from counts of selected
 * and unselected sub-categories and writes the group's own flag to match. Inside a group it reads
 * the flag from column 4, and all toggles write through the helper and then requery the shared
 * cursor.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SelectCategories extends ListActivity{
	
	private DataDbAdapter mDbHelper;
	
	private Cursor mCursor;
	
	private ImageButton bOk, bSellect, bUnsellect;
	private TextView tvTitle;
	
	/**
	 * 0 shows the group list. Any other value is the id of the open group, taken from column 0 of
	 * the clicked row.
	 */
	private int level = 0;
	
	private Resources res;
	
private OnClickListener checkBox= new OnClickListener(){		
	          
		public void onClick(View v) {
			
			// The tag holds column 0 of the row: a group id at top level, or a category id inside
			// a group.
			int  idGroup = (Integer) v.getTag(R.id.id_Row);
				
			if (level == 0){
				
				// If any sub-category is still unselected, the whole group is selected; otherwise
				// all are cleared. Example: 2 of 5 chosen leaves 3 unselected, so all become
				// selected, and a second click finds 0 unselected and clears them.
				if (mDbHelper.numSubCategoriesNoSelected(idGroup) > 0){
					mDbHelper.setGroupsCatsVisible(idGroup,1);
				}
				else{
					mDbHelper.setGroupsCatsVisible(idGroup,0);
				}
			}
			else{
				// Inside a group the flag is read fresh from the database, not from the cursor,
				// and then flipped.
				int status = mDbHelper.fetchCatVisibility(idGroup);
				
				if (status == 0)
					mDbHelper.setCatVisible(idGroup,1);
				else
					mDbHelper.setCatVisible(idGroup,0);
			}
			
			mCursor.requery();
		}			
};
	
	private OnClickListener ok= new OnClickListener(){
		public void onClick(View v) {
			finish();
			}
	};
	
	private OnClickListener sellectAll= new OnClickListener(){
		public void onClick(View v) {
			// At top level the one-argument overload is used. Inside a group, the open group's id
			// is passed along with the flag.
			if (level == 0){
			  mDbHelper.setGroupsCatsVisible(1);
			}
			else{
			  mDbHelper.setGroupsCatsVisible(level,1);			  
			}
			 
			filldata();
						
			}
	};
	
	private OnClickListener unsellectAll= new OnClickListener(){
		public void onClick(View v) {
			if (level == 0){
				  mDbHelper.setGroupsCatsVisible(0);				 
				}
				else{
				  
				  mDbHelper.setGroupsCatsVisible(level,0);
				}
				 
			filldata();			
			}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
			
		mCursor.moveToPosition(position);
		
		if (level == 0){
			// Opening a group replaces the cursor, so the same list view then shows that group's
			// sub-categories.
			level = mCursor.getInt(0);
			filldata();
		}
		else{
			
			// Column 4 holds the sub-category's Visible flag, which the binder also reads.
			int idStatus = mCursor.getInt(4);
					
			if (idStatus == 0){				
				mDbHelper.setCatVisible(id,1);				
			}
			else{
				mDbHelper.setCatVisible(id,0);				
			}
			
			mCursor.requery();
		}
	}
	
	//************************************************************
	public Drawable getIcon(int id) {
		// The id indexes CatSettings.CAT_ICONS and must lie within its range.
		Drawable x = this.getResources().getDrawable(CatSettings.CAT_ICONS[id]);
		return x;
		}
	
	//*********************************************************
	public void filldata(){
	
    	
    	// The old cursor is removed from activity management before it is closed, since level
    	// changes and the bulk buttons call this repeatedly.
    	if (mCursor != null) {
    		stopManagingCursor(mCursor);
    		mCursor.close();
    	}
    	if (level == 0){
    		mCursor = mDbHelper.fetchGroupsCategories(0L);
    		// tvTitle is assigned in setViews, so setViews must run first. onCreate calls it, and
    		// onResume makes the first filldata call.
    		tvTitle.setText(res.getString(R.string.categories));
    	}
    	else{
    		mCursor = mDbHelper.fetchGroupsCategories(level);
    		tvTitle.setText(mDbHelper.fetchTitleSubCategory(level));
    	}	
    	startManagingCursor(mCursor);
    	
    	// The case labels 2, 4 and 6 below assume these columns sit at those positions in both
    	// query results.
    	String[] from = new String[] { "IconCat", "Category", "Visible" };
		int[] to = new int[] { R.id.icon, R.id.group, R.id.check_box };
		
		SimpleCursorAdapter categories = 
	        new SimpleCursorAdapter(this, R.layout.row_select_categories, mCursor, from, to);
		setListAdapter(categories);
		
// ********************Adapter
		
		
		class CategoryBinder implements SimpleCursorAdapter.ViewBinder {

	    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    	
	    	
	        switch(columnIndex) {
	            
	        case 2:
	        	String stCat;
	               	   	
	        	TextView tv = (TextView)view;
	    		// Top-level rows take their text from column 2, and sub-category rows from column
	    		// 3.
	    		if (level == 0)
	    			stCat = cursor.getString(2);
	    		else
	    			stCat = cursor.getString(3);
	    		
	    		tv.setText(stCat);        
	    		
	    		return true;
	           
	        
	        case 4:
	        	ImageView ib = (ImageView)view;
	        	
	        	int idGroup = cursor.getInt(0);
	           
	        	ib.setOnClickListener(checkBox);
	        	// The listener and tag are set on every bind because row views are reused for
	        	// other rows.
	        	ib.setTag(R.id.id_Row, idGroup);
	           
	            if (level == 0){
	            	// Three states are possible. Some unselected plus some selected gives the
	            	// mixed image, none selected gives off, and none unselected gives on. The
	            	// group's own flag is written while drawing: 1 for mixed or on, 0 for off.
	            	if (mDbHelper.numSubCategoriesNoSelected(idGroup) > 0){
	            		if (mDbHelper.numSubCategoriesSelected(idGroup)>0){
	            			ib.setImageResource(R.drawable.check_multiple);
	            			mDbHelper.setCatVisible(idGroup,1);
	            		}
	            		else{
	            			ib.setImageResource(R.drawable.check_off);
	            			mDbHelper.setCatVisible(idGroup,0);
	            		}
	            	}
	            	else{
	            		ib.setImageResource(R.drawable.check_on);
	            		mDbHelper.setCatVisible(idGroup,1);
	            	}
	            }
	            else{
	            	int xVisible = cursor.getInt(4);
	            	if (xVisible == 0){
	            		ib.setImageResource(R.drawable.check_off);
	            	}
	            	else{
	            		ib.setImageResource(R.drawable.check_on);
	            	}
	            }
	            return true;
	        
	        case 6:
	        	tv = (TextView)view;
	               int xIcon = cursor.getInt(6);
	               
	               tv.setBackgroundDrawable(getIcon(xIcon));           
	            
	            return true;
	        }
	        // Unhandled columns fall back to the adapter's default binding.
	        return false;
	    }
}
		categories.setViewBinder(new CategoryBinder());
		
// ********************End Adapter		
		
		registerForContextMenu(getListView());
    }
	
	//**************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back from inside a group returns to the group list instead of closing the screen. At top
	    // level the default handling applies.
	    if (keyCode == KeyEvent.KEYCODE_BACK && level > 0){
	    	level = 0;
	    	filldata();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	//**************************************************
	
	@Override
	protected void onResume(){
		super.onResume();
		// Every return to the screen starts at the group list and builds a fresh cursor, since
		// onCreate does not call filldata.
		level=0;
		filldata();		
		}
	//*****************************************************
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
		mDbHelper.closeAll();
	}
	
	public void setViews(){
		
		bOk=(ImageButton) findViewById(R.id.ok);
		bSellect=(ImageButton) findViewById(R.id.select_all);
		bUnsellect=(ImageButton) findViewById(R.id.unselect_all);
		tvTitle=(TextView) findViewById(R.id.title);
		
		bOk.setOnClickListener(ok);
		bSellect.setOnClickListener(sellectAll);
		bUnsellect.setOnClickListener(unsellectAll);
		
	}
	
	
	//*****************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.list_select_categories);
		
		mDbHelper = new DataDbAdapter(this);	
		mDbHelper.open();
		res = this.getResources();
		
		setViews();
		
		
	
	}

}
