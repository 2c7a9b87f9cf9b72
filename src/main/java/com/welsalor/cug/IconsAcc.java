/*
 * Lets the user pick an account icon from TypeCards.ICONS_ACCOUNTS_BIG. onCreate reads the current
 * index from the "ICON" extra, shows that icon in a preview, and fills a list whose rows hold five
 * icons each. Tapping an icon stores its index in xIcon and refreshes the preview; OK returns
 * xIcon under "ICON" with RESULT_OK. The database helper opens in onCreate and closes in
 * onDestroy.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IconsAcc extends ListActivity {

	private DataDbAdapter mDbHelper;
	private ImageButton bOk;
	private ImageView iconView;
	private Resources res;
	/**
	 * Index into ICONS_ACCOUNTS_BIG, shared by the tap listener, the preview and the OK result.
	 */
	private int xIcon;

    
    private OnClickListener ok = new OnClickListener() {
		public void onClick(View v) {

			Bundle bundle = new Bundle();

			bundle.putInt("ICON", xIcon);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
    
    private OnClickListener changeIcon = new OnClickListener() {
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// The binder stored the icon's index in this tag when the row was drawn.
			int x = (Integer) tv.getTag(R.id.id_Row);
			xIcon = x;
			iconSelected();
		}
	};
	
	
	public Drawable getRes(int id) {

		// id must be a valid index into ICONS_ACCOUNTS_BIG.
		Drawable x = res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[id]);
		
		
		return x;
	}
    
	private void iconSelected() {
		iconView.setImageDrawable(res.getDrawable(TypeCards.ICONS_ACCOUNTS_BIG[xIcon]));
	}
	
	public void filldata() {

		
		// x advances once per slot even for padding, so the loop ends on a full row; e.g. with 12
		// icons the rows are 0-4, 5-9 and 10, 11, 0, 0, 0, and x stops at 15. Icon1 always holds a
		// real index because a row starts only while x is below the total.
		int x=0;
		
		List<HashMap<String, Integer>> mapIcons = new ArrayList<HashMap<String, Integer>>();
		
		int totIcons= TypeCards.ICONS_ACCOUNTS_BIG.length;
		
		do {
			
	        HashMap<String, Integer> map = new HashMap<String, Integer>(); 
	
	        // one row of five icons, 0 fills the missing ones
	        map.put("Icon1", x++);
	        if(x<totIcons) {
	        	map.put("Icon2", x++);
	        } else {
	        	map.put("Icon2", 0);
	        	x++;
	        }
	        if(x<totIcons) {
	        	map.put("Icon3", x++);
	        } else {
	        	map.put("Icon3", 0);
	        	x++;
	        }
	        if(x<totIcons) {
	        	map.put("Icon4", x++);
	        } else {
	        	map.put("Icon4", 0);
	        	x++;
	        }
	        if(x<totIcons) {
	        	map.put("Icon5", x++);
	        } else {
	        	map.put("Icon5", 0);
	        	x++;
	        }
	        
	        mapIcons.add(map);
	        
		} while (x<totIcons);


        // The five keys map in order onto the five icon views of each row.
        String[] from = new String[] { "Icon1", "Icon2", "Icon3", "Icon4", "Icon5" };
        
		SimpleAdapter adapter = new SimpleAdapter(this, mapIcons,
				R.layout.row_icons_accounts, from, new int[] { R.id.icon001,
						R.id.icon002, R.id.icon003, R.id.icon004, R.id.icon005 });
		
		setListAdapter(adapter);
		
		
		  class viewBinder implements SimpleAdapter.ViewBinder {
		        public boolean setViewValue(View view, Object data,
		                String textRepresentation) {
		            boolean bound = false;

		            TextView tv;

		    		
		            // SimpleAdapter passes the stored Integer as text, so it is parsed back to the
		            // index.
		            int i = Integer.valueOf(textRepresentation);

		        	int idRow = view.getId();

		        	View.OnClickListener click = changeIcon;
		        	
		            switch (idRow) {
		            
			            case R.id.icon001:
			            	
		            		tv = (TextView) view;
		            		
		            		tv.setBackgroundDrawable(getRes(i));
			            	
		            		bound = true;
		            		
		            		tv.setTag(R.id.id_Row, i);
		            		
		            		tv.setOnClickListener(click);
			            	
			            break;
			            
			            case R.id.icon002:
			            	
		            		tv = (TextView) view;
		            		tv.setBackgroundDrawable(getRes(i));
			            	
			            	// A value of 0 here is padding: the real icon 0 only lands in Icon1 of
			            	// the first row. Visibility is set both ways because row views are
			            	// reused.
			            	if(i==0) {
			            		tv.setVisibility(View.INVISIBLE);
			            	} else {
			            		tv.setVisibility(View.VISIBLE);
			            	}
			            	
			            	bound = true;
			            	tv.setTag(R.id.id_Row, i);
			            	tv.setOnClickListener(click);

			            break;
			            
			            case R.id.icon003:
			            	
		            		tv = (TextView) view;
		            		tv.setBackgroundDrawable(getRes(i));
		            		
			            	if(i==0) {
			            		tv.setVisibility(View.INVISIBLE);
			            	} else {
			            		tv.setVisibility(View.VISIBLE);
			            	}
			            	bound = true;
			            	tv.setTag(R.id.id_Row, i);
			            	tv.setOnClickListener(click);
			            	
			            break;
			            
			            case R.id.icon004:
			            	
		            		tv=(TextView) view;
			            	tv.setBackgroundDrawable(getRes(i));
			            	
			            	if(i==0) {
			            		tv.setVisibility(View.INVISIBLE);
			            	} else {
			            		tv.setVisibility(View.VISIBLE);
			            	}
			            	bound = true;
			            	tv.setTag(R.id.id_Row, i);
			            	tv.setOnClickListener(click);
			            	
			            break;
			            
			            case R.id.icon005:
			            	
		            		tv=(TextView) view;
			            	tv.setBackgroundDrawable(getRes(i));

			            	if(i==0) {
			            		tv.setVisibility(View.INVISIBLE);
			            	} else {
			            		tv.setVisibility(View.VISIBLE);
			            	}
			            	bound = true;
			            	tv.setTag(R.id.id_Row, i);
			            	tv.setOnClickListener(click);
			            	
			            break;
		            	
		            }
		            
		            // True tells SimpleAdapter the view is bound; false lets it apply its default
		            // binding.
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

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		res = getResources();

    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	// The caller must supply extras; a missing ICON key gives index 0.
    	xIcon = extras.getInt("ICON");
    	
		setContentView(R.layout.list_icons_categories);

		iconView = (ImageView) findViewById(R.id.icon_selected);

		iconView.setVisibility(View.VISIBLE);
		
		bOk = (ImageButton) findViewById(R.id.b_ok);
		
		// Needs res and iconView set above before it can draw the preview.
		iconSelected();
		
		bOk.setOnClickListener(ok);

		
		filldata();

		
	}
	

}
