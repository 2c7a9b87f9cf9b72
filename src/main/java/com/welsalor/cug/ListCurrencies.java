/*
 * Shows a fixed list of currencies, each row with an icon and a "name [code]" label, and returns
 * the tapped one to the caller. Three parallel arrays hold the codes, names and icon indexes.
 * initList turns each position into a row map, and filldata binds that map through a custom
 * ViewBinder. onListItemClick sends back the code and its index with RESULT_OK and closes the
 * screen.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListCurrencies extends ListActivity {
	
	
	/**
	 * Position i here, in listCurrenciesCountry and in listCurrenciesFlags describes the same
	 * currency, so the three arrays must keep the same length (68) and the same order.
	 */
	public static final String[] listCurrenciesCodes={
		"ARS","AUD","BSD","BHD","BYR","BZD","BOB","BWP","BRL","BGN",
		"KHR","CAD","CLP","CNY","HRK","CUP","CZK","DKK","EGP","EUR",
		"GEL","GIP","HKD","HUF","INR","IDR","ILS","JMD","JPY","JOD",
		"KZT","KES","KWD","LVL","LTL","MYR","MXN","MAD","TWD","NZD",
		"NGN","KPW","NOK","OMR","PKR","PHP","PLN","GBP","QAR","RON",
		"RUB","SAR","RSD","SGD","ZAR","KRW","LKR","SEK","CHF","THB",
		"TTD","TRY","UGX","UAH","AED","USD","UYU","VEF"
	};
	/**
	 * List form of the codes, built once at class load in the same order as the array.
	 */
	public static final List<String> listCodes=new ArrayList<String>(Arrays.asList(listCurrenciesCodes));

	public static final String[] listCurrenciesCountry={
		"Argentine peso", "Australian dollar", "Bahamian dollar", "Bahraini dinar", "Belarusian ruble",
		"Belize dollar", "Boliviano", "Botswana pula", "Brazilian real", "Bulgarian lev",
		"Cambodian riel", "Canadian dollar", "Chilean peso", "Chinese yuan (renminbi)", "Croatian kuna",
		"Cuban peso", "Czech koruna", "Danish krone", "Egyptian pound", "Euro",
		"Georgian lari", "Gibraltar pound", "Hong Kong dollar", "Hungarian forint", "Indian rupee",
		"Indonesian rupiah", "Israeli new shekel", "Jamaican dollar", "Japanese yen", "Jordanian dinar",
		"Kazakhstani tenge", "Kenyan shilling", "Kuwaiti dinar", "Latvian lats", "Lithuanian litas",
		"Malaysian ringgit", "Mexican peso", "Moroccan dirham", "New Taiwan dollar", "New Zealand dollar",
		"Nigerian naira", "North Korean won", "Norwegian krone", "Omani rial", "Pakistani rupee",
		"Philippine peso", "Polish zloty", "Pound sterling", "Qatari riyal", "Romanian new leu",
		"Russian rouble", "Saudi riyal", "Serbian dinar", "Singapore dollar", "South African rand",
		"South Korean won", "Sri Lankan rupee", "Swedish krona/kronor", "Swiss franc", "Thai baht",
		"Trinidad and Tobago dollar", "Turkish lira", "Ugandan shilling", "Ukrainian hryvnia", "United Arab Emirates dirham",
		"United States dollar", "Uruguayan peso", "Venezuelan bolívar fuerte"
	};
	
	
	/**
	 * Index into CatSettings.CAT_ICONS for each currency; the binder reads it to pick the row
	 * image.
	 */
	public static final int[] listCurrenciesFlags={
	909,911,922,914,917,919,923,925,926,928,
	932,934,938,939,945,946,948,949,954,1100,
	965,0,1101,977,978,979,984,986,987,988,
	989,990,992,995,1001,1006,1013,1018,1072,1030,
	1026,1027,1029,1031,1032,1038,1039,1086,1042,1043,
	1044,1052,1102,1057,1062,1063,1065,1069,1070,1075,
	1078,1080,1083,1084,1085,1087,1088,1092
	};

	/**
	 * Holds one map per currency with its position ("INDEX") and icon index ("FLAGS") as strings;
	 * initList fills it once.
	 */
	private List<Map<String, String>> listData=new ArrayList<Map<String,String>>();
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        Bundle bundle = new Bundle();
		// For a SimpleAdapter the item id equals the row position, and initList made that equal to
		// the array index. So id picks the tapped currency: tapping row 19 returns "EUR" with
		// INDEX 19.
		bundle.putString("CURRENCY", listCurrenciesCodes[(int)id]);
		bundle.putInt("INDEX", (int)id);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		
		finish();
    }
	
	/**
	 * Stores only indexes, not texts; the binder later looks up the name and code in the arrays
	 * with the stored index.
	 */
	private void initList(){
		for(int i=0;i<listCurrenciesCodes.length;i++){
			Map<String, String>row=new HashMap<String, String>(1);
			row.put("INDEX", String.valueOf(i));
			row.put("FLAGS", String.valueOf(listCurrenciesFlags[i]));
			listData.add(row);
		}
	}

    public void filldata() {
        
    	final String[] from = new String[] { "FLAGS", "INDEX"};
    	final int[] to = new int[] { R.id.flag,R.id.code };
    	
        // Each row binds FLAGS to R.id.flag and INDEX to R.id.code; without the binder below,
        // SimpleAdapter would show the raw numbers.
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listData, R.layout.row_currencies, from, to);
        setListAdapter(listItemAdapter);
        
        class CurrencyBinder implements SimpleAdapter.ViewBinder { 
			public boolean setViewValue(View view, Object dataCursor, String textRepresentation) {
				boolean isBinded = false;
		        // The binder decides by the view's tag, which the row layout must set to a number:
		        // 0 for the image and 1 for the label.
		        String stTag=(String) view.getTag();
		        int xTag=Integer.valueOf(stTag);
		        
		        switch(xTag) {
		        case 0:
		        	ImageView image = (ImageView) view;
		            // textRepresentation is the FLAGS string, so it is parsed back to an int and
		            // used as an index into CatSettings.CAT_ICONS.
		            image.setImageResource(CatSettings.CAT_ICONS[Integer.valueOf(textRepresentation)]);
		            isBinded = true;
		            break;
		        case 1:
		        	String st;
		        	// Here textRepresentation is the INDEX string; for example "19" yields "Euro
		        	// [EUR]".
		        	int x=Integer.valueOf(textRepresentation);
			        TextView tv = (TextView) view;
			        st=new StringBuilder(listCurrenciesCountry[x]).append(" [")
			        		.append(listCurrenciesCodes[x])
			        		.append("]")
			        		.toString();
			        tv.setText(st);
		            isBinded = true;
			        break;
		        }
		        // Returning false for any other tag leaves that view to the adapter's default
		        // binding.
		        return isBinded;
			}
		}
	  listItemAdapter.setViewBinder(new CurrencyBinder());
	  
      registerForContextMenu(getListView());
    }
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.list_currencies);
        
        // The rows must exist before filldata hands listData to the adapter.
        initList();
        
        filldata();
    }
}
