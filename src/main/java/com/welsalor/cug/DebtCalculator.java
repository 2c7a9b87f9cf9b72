/*
 * Projects how a debt account is paid off. It reads the chosen account's balance and APR from the
 * database, simulates monthly payments, and shows the schedule as a list and as a line chart with
 * zoom controls. onCreate opens the database, binds the views and picks the account. Each onResume
 * then runs fillViews, fillDataList and drawGraph in that order, because each step reads fields
 * the previous one set. Tapping the account, APR or payment opens a picker for a result, and
 * onActivityResult stores the value before the next onResume recomputes everything.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DebtCalculator extends ListActivity  {

	private DataDbAdapter mDbHelper;
	private Resources res;
	private int[] typeAccounts;
	/**
	 * Id of the account on screen; it stays 0 until onCreate reads the saved preference or falls
	 * back to the first debit account.
	 */
	private long mActualAccount=0;

	/**
	 * Annual rate in percent, so 8 means 8%; fillViews replaces it with the account's stored APR.
	 */
	private double xAPR=8;
	/**
	 * Kept only in this field, so each new instance of the activity starts again at 1000.
	 */
	private double xMonthlyPayment=1000;
	/**
	 * xTotalDebt comes from the account balance in fillViews; xTotalFees is the interest summed by
	 * getLists.
	 */
	private double xTotalDebt=0,xTotalFees=0;
	private int totalMonths=0;

	/**
	 * Request codes passed to startActivityForResult, which onActivityResult uses to route each
	 * result.
	 */
	private final int CHANGE_ACCOUNT=0;
	private final int CHANGE_APR=1;
	private final int CHANGE_MONTHLY_PAYMENT=2;


	private TextView tvAccount,tvAPR,tvEndDate,tvMonthlyPayment,tvTotalFees,tvTotalDebt;

	/**
	 * Parallel lists with one entry per simulated month, all sharing the same index; getLists
	 * rebuilds them.
	 */
	private List<String> listTitle;
	private List<Double> listPayment;
	private List<Double> listDebt;
	private List<Double> listFees;
	private List<Double> listBalance;

	/**
	 * ISO currency code, static and so shared by every instance; Currency.getInstance turns it
	 * into a Currency in fillViews.
	 */
	public static String stCurrency="USD";
	private DecimalFormat myFormatter= new DecimalFormat("#0.00");
	private NumberFormat nf;

	private GraphicalView mChartView;
	XYMultipleSeriesDataset dataset;
	XYMultipleSeriesRenderer renderer;

	private Button bZoomIn,bZoomOut,bZoomUpGraph,bZoomUpList;
	private LinearLayout layoutGraph,layoutList;

	/**
	 * Chart window state: maxXAxis is the month count plus one, deltaX is the visible width in
	 * months and currentXAxis its left edge; minValue stays 0.
	 */
	private double maxXAxis=32,deltaX=9,currentXAxis=.5,maxValue=0,minValue=0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result other than RESULT_CANCELED is treated as accepted, and the returned intent is
		// expected to carry extras.
		if (resultCode!=Activity.RESULT_CANCELED) {
			intent.getExtras();
			switch (requestCode) {
			case CHANGE_ACCOUNT:
				// The id arrives as an int and is widened; saving it lets onCreate restore the
				// same account next time.
				mActualAccount=intent.getExtras().getInt("ID");
				getPreferences(MODE_PRIVATE).edit().putLong("LAST_ACCOUNT", mActualAccount).commit();
				break;
			case CHANGE_APR:
				xAPR=intent.getExtras().getDouble("AMMOUNT");
				// Written to the account because fillViews reloads xAPR from the database on every
				// resume.
				mDbHelper.updateAccountAPR(mActualAccount, xAPR);
				break;
			case CHANGE_MONTHLY_PAYMENT:
				xMonthlyPayment=intent.getExtras().getDouble("AMMOUNT");
				break;
			} 
		}
	}//onActivityResult

	private void fillTotals() {
		Calendar cal=Calendar.getInstance();
		// The first payment falls in the current month, so the last one is totalMonths-1 months
		// ahead; 3 months starting in January end in March.
		cal.add(Calendar.MONTH, (this.totalMonths-1));

		String st="("+totalMonths+" "+res.getString(R.string.months)+") "+DateFormat.format("MMM yyyy", cal);
		tvEndDate.setText(st);
		tvTotalFees.setText(nf.format(xTotalFees));
	}

	private void getLists() {
		listBalance=new ArrayList<Double>();
		listDebt=new ArrayList<Double>();
		listFees=new ArrayList<Double>();
		listPayment=new ArrayList<Double>();
		listTitle=new ArrayList<String>();

		Calendar cal=Calendar.getInstance();
		// The sign is dropped so the simulation counts down from a positive amount.
		double xAmount=Math.abs(xTotalDebt);
		// Monthly rate in percent; it is divided by 100 when the fee is computed. For example, 8
		// gives about 0.6667% a month.
		double xMonthlyAPR=xAPR/12.0;
		totalMonths=0;
		xTotalFees=0;
		// simulate monthly payments until paid off, at most 100 months
		while(((int) (xAmount*100))>0 && totalMonths < 100){
			totalMonths++;
			double payment,fee;
			payment=xMonthlyPayment;

			// Final month: when the remaining cents fit in one payment, exactly the remainder is
			// paid and no interest is charged.
			if((int) (xAmount* 100) <= (int) (xMonthlyPayment*100)) {
				payment=xAmount;
				xAmount=0;
				fee=0;
			}
			else {
				// Example: a balance of 5000 at 8% APR gives a fee of 33.33, so a 1000 payment
				// cuts the balance by 966.67 to 4033.33.
				fee=xAmount*(xMonthlyAPR/100.0);
				xAmount-=(payment-fee);
			}
			xTotalFees+=fee;
			listPayment.add(payment);
			listFees.add(fee);
			listBalance.add(xAmount);
			// The principal part of the payment, which the graph draws as its payment series.
			listDebt.add(payment-fee);
			listTitle.add((String) DateFormat.format("MMM yyyy", cal));
			cal.add(Calendar.MONTH, 1);
		}
		// fillTotals must run here because it reads the totalMonths and xTotalFees just computed.
		fillTotals();
	}// getLists

	private void fillDataList() {

		getLists();
		List<HashMap<String, String>> mapCat = new ArrayList<HashMap<String, String>>();
		for (int i=0;i<listTitle.size();i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Title", listTitle.get(i));
			map.put("Payment", nf.format(listPayment.get(i)));
			map.put("Fee", nf.format(listFees.get(i)));
			map.put("Balance", nf.format(listBalance.get(i)));
			map.put("Index",""+i);
			mapCat.add(map);
		}// for

		String[] from = { "Title", "Payment","Fee","Balance"};
		// Keys map by position to row views: Title to title, Payment to income, Fee to expenses,
		// Balance to balance.
		final SimpleAdapter adapter = new SimpleAdapter(this, mapCat,R.layout.row_test_graph_balance, from, 
				new int[] { R.id.title,R.id.income,R.id.expenses,R.id.balance });


		setListAdapter(adapter);
		// Returns true only for a view whose id is 0, which makes the adapter skip its own binding
		// there; for any other view it returns false and SimpleAdapter sets the text itself.
		class viewBinder implements ViewBinder{

			public boolean setViewValue(View view, Object data,	String textRepresentation) {

				boolean bound=false;
				switch(view.getId()) {
				case 0:
					bound=true;
				}
				return bound;
			}

		}
		ViewBinder binder=new viewBinder();


		adapter.setViewBinder(binder);
		registerForContextMenu(getListView());

	}//fillDataList


	private void drawGraph() {

		// Rebuilt on each call. The three series are added as principal, interest, balance, and
		// that order matches the colors and styles arrays below.
		dataset = new XYMultipleSeriesDataset();

		XYSeries series = new XYSeries(res.getString(R.string.payment), 0);
		int seriesLength=listDebt.size();
		for (int k = 0; k < seriesLength; k++) {
			// X is the month number counted from 1.
			series.add(k+1, Math.abs(listDebt.get(k)));
		}
		dataset.addSeries(series);

		series = new XYSeries(res.getString(R.string.interests), 0);
		seriesLength=listFees.size();
		for (int k = 0; k < seriesLength; k++) {
			series.add(k+1, Math.abs(listFees.get(k)));
		}
		dataset.addSeries(series);

		series = new XYSeries(res.getString(R.string.balance), 0);
		seriesLength=listBalance.size();
		for (int k = 0; k < seriesLength; k++) {
			series.add(k+1, Math.abs(listBalance.get(k)));
		}
		dataset.addSeries(series);

		// Renderer i styles series i, so these arrays must stay in step with the series order.
		int[] colors = new int[] { Color.GREEN, Color.RED, Color.CYAN };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE };

		renderer = new XYMultipleSeriesRenderer();
		renderer.setPointSize(5f);


		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}//for

		length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setFillPoints(true);
		}


		// Example: 12 months gives maxXAxis 13, and a 9-month window from 0.5 ends at 9.5, so it
		// is kept; a window wider than the data is clamped to it.
		maxXAxis=listBalance.size()+1;		
		if(deltaX > maxXAxis) deltaX=maxXAxis;
		if(currentXAxis+deltaX > maxXAxis) currentXAxis = 0.5;

		// Text sizes are multiplied by screen density so labels keep the same physical size.
		final float scale = this.getResources().getDisplayMetrics().density;

		renderer.setAxisTitleTextSize(13f * scale);
		renderer.setChartTitleTextSize(18f * scale);
		renderer.setLabelsTextSize(12f * scale);
		renderer.setLegendTextSize(12f * scale);

		// The y-axis top sits 10% above the starting debt.
		maxValue=Math.abs(xTotalDebt*1.1);

		// The left margin fits the longest y-label: a max of 5500 has 4 digits, and at density 2
		// that gives 56 px, making the margin 61.
		String stMax=""+((int) maxValue);
		String stMin=""+((int) minValue);
		int numDigitsMax=stMax.length();
		int numDigitsMin=stMin.length();
		int maxDigits=numDigitsMax;
		if(numDigitsMin > numDigitsMax) maxDigits=numDigitsMin;
		int sizeTitle=(int) (maxDigits*7*scale);
		int[] allMargin=new int[4];
		allMargin[0]= 10; //top
		allMargin[1]= sizeTitle+5; //left
		allMargin[2]= 10; //bottom
		allMargin[3]= 10; //right
		renderer.setMargins(allMargin);


		// The full month range is set here, so each rebuild shows every month until a zoom button
		// narrows the window.
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(listBalance.size()+1);
		renderer.setYAxisMin(minValue);
		renderer.setYAxisMax(maxValue);
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setShowGrid(true);
		renderer.setXLabels(12);
		renderer.setYLabels(10);

		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Align.RIGHT);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setZoomButtonsVisible(false);

		drawChartLine();
		
	}//drawGraph

	private void drawChartLine() {
		// A new chart view is created from the current dataset and renderer on each call; removing
		// the old one first keeps a single chart in the container.
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
		if (mChartView == null) {
			mChartView = ChartFactory.getLineChartView(this, dataset, renderer);
			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mChartView.setVisibility(View.VISIBLE);
	
		}
		else {
			layout.removeView(mChartView);
			mChartView = ChartFactory.getLineChartView(this, dataset, renderer);
			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mChartView.repaint();
			mChartView.setVisibility(View.VISIBLE);
			
		}//else
	 
		
	}//drawChartLine

	private OnClickListener zoomIn =new OnClickListener() {

		public void onClick(View v) {
			// Narrows the window by one month down to a minimum of 2 while keeping its left edge.
			if(deltaX > 2) {
				deltaX--;
			}
			currentXAxis=renderer.getXAxisMin();
			renderer.setXAxisMax(currentXAxis+deltaX);
			drawChartLine();
		}//oncLICK

	};// zoomIn

	private OnClickListener zoomOut =new OnClickListener() {

		public void onClick(View v) {

			// Widens the window by one month up to maxXAxis. If the right edge would pass the end,
			// the window is shifted to end there: with maxXAxis 13, left 5.5 and width 9, it
			// becomes 4 to 13.
			if(deltaX < maxXAxis) {
				deltaX++;
			}
			currentXAxis=renderer.getXAxisMin();
			double xAx=currentXAxis+deltaX;
			if(xAx < maxXAxis) {
				renderer.setXAxisMax(xAx);
			}
			else {
				renderer.setXAxisMax(maxXAxis);
				renderer.setXAxisMin(maxXAxis-deltaX);
			}
			drawChartLine();
		}//oncLICK

	};// zoomOut

	private OnClickListener zoomUpGraph =new OnClickListener() {

		public void onClick(View v) {
			// Shows or hides the list and swaps this button's icon to match.
			if(layoutList.getVisibility()==View.VISIBLE){
				layoutList.setVisibility(View.GONE);
				bZoomUpGraph.setBackgroundResource(R.drawable.zoom_up);
			}
			else {
				layoutList.setVisibility(View.VISIBLE);
				bZoomUpGraph.setBackgroundResource(R.drawable.zoom_down);
			}
		}//oncLICK

	};// zoomUpgraph

	private OnClickListener zoomUpList =new OnClickListener() {

		public void onClick(View v) {
			// Shows or hides the graph and swaps this button's icon to match.
			if(layoutGraph.getVisibility()==View.VISIBLE){
				layoutGraph.setVisibility(View.GONE);
				bZoomUpList.setBackgroundResource(R.drawable.zoom_down);
			}
			else {
				layoutGraph.setVisibility(View.VISIBLE);
				bZoomUpList.setBackgroundResource(R.drawable.zoom_up);
			}
		}//oncLICK

	};// zoomUpList
	private OnClickListener ChangeAccount =new OnClickListener() {
		public void onClick(View v) {
			// The account picker opens only if at least one account exists; otherwise a toast is
			// shown.
			if (mDbHelper.numAccounts()>0) {
				CallChangeAccount();
			}
			else {
				Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.one_account_first), Toast.LENGTH_LONG);
				toast.show();
			}	
		}//oncLICK
	};//ChangeAccount

	private OnClickListener ChangeAPR =new OnClickListener() {
		public void onClick(View v) {
			ChangeAPR();	
		}//oncLICK
	};//ChangeAPR

	private OnClickListener ChangeMonthlyPayment =new OnClickListener() {
		public void onClick(View v) {
			ChangeMonthlyPayment();	
		}//oncLICK
	};//ChangeMonthlyPayment


	/**
	 * The picker gets the current value and returns the new one under the same AMMOUNT key; the
	 * APR request passes NO_CURRENCY where the payment request passes the currency code.
	 */
	private void ChangeAPR() {
		Intent i=new Intent(this,PickNumber.class);
		Bundle b=new Bundle();
		b.putDouble("AMMOUNT", xAPR);
		b.putBoolean("JUST_VALUE", true);
		b.putBoolean("NO_CURRENCY", true);
		b.putBoolean("NO_CREDIT_BUTTON", true);
		i.putExtras(b);
		startActivityForResult(i, CHANGE_APR);
	}//ChangeAPR

	private void ChangeMonthlyPayment() {
		Intent i=new Intent(this,PickNumber.class);
		Bundle b=new Bundle();
		b.putDouble("AMMOUNT", xMonthlyPayment);
		b.putBoolean("JUST_VALUE", true);
		b.putString("CURRENCY", stCurrency);
		b.putBoolean("NO_CREDIT_BUTTON", true);
		i.putExtras(b);
		startActivityForResult(i, CHANGE_MONTHLY_PAYMENT);
	}//ChangeMonthlyPayment

	private void CallChangeAccount () {
		Bundle b=new Bundle();
		Intent i=new Intent(this,AccountsMenu.class);
		b.putInt("NOT_ALL", 2);
		i.putExtras(b);
		startActivityForResult(i, CHANGE_ACCOUNT);
	}//CallChangeAccount


	private void fillViews() {

		// fetchInfoAccount fills the ACC_ fields read below, so it must come first; if the account
		// doesn't exist, the earlier field values are kept.
		if(mDbHelper.isAnAccount(mActualAccount)) {
			mDbHelper.fetchInfoAccount(mActualAccount);
			xAPR=mDbHelper.ACC_APR;
			xTotalDebt=mDbHelper.getBalanceTotal(mActualAccount, false);
			tvAccount.setText(mDbHelper.ACC_Title);
			int xIcon=mDbHelper.ACC_IconAcc;
			tvAccount.setCompoundDrawablesWithIntrinsicBounds(TypeCards.ICONS_ACCOUNTS_BIG[xIcon], 0, 0, 0);
			stCurrency=mDbHelper.ACC_Currency;
		}
		// An APR of 0 falls back to 8, and a negative rate is made positive.
		if(xAPR==0) xAPR=8d;
		xAPR=Math.abs(xAPR);
		tvAPR.setText(myFormatter.format(xAPR)+"%");
		// Currency.getInstance throws IllegalArgumentException for an unknown code.
		Currency c=Currency.getInstance(stCurrency);
		
		nf=NumberFormat.getCurrencyInstance();

		nf.setCurrency(c);
		// Decimal places follow the currency, for example 2 for USD.
		nf.setMaximumFractionDigits(c.getDefaultFractionDigits());

		xMonthlyPayment=Math.abs(xMonthlyPayment);
		tvMonthlyPayment.setText(nf.format(xMonthlyPayment));
		tvTotalDebt.setText(nf.format(xTotalDebt));
	}//fillViews()

	private void setViews(){
		tvAccount=(TextView) this.findViewById(R.id.actual_account);
		tvAPR=(TextView) this.findViewById(R.id.apr);
		tvEndDate=(TextView) this.findViewById(R.id.end_debt);
		tvMonthlyPayment=(TextView) this.findViewById(R.id.monthly_payment);
		tvTotalFees=(TextView) this.findViewById(R.id.total_interest);
		tvTotalDebt=(TextView) this.findViewById(R.id.total_debt);
		
		// These lookups only work after setContentView, which onCreate calls first.
		bZoomIn=(Button) this.findViewById(R.id.zoom_in);
		bZoomOut=(Button) this.findViewById(R.id.zoom_out);
		bZoomUpGraph=(Button) this.findViewById(R.id.zoom_up_graph);
		bZoomUpList=(Button) this.findViewById(R.id.zoom_up_list);
		
		layoutGraph=(LinearLayout) this.findViewById(R.id.layout_graph);
		layoutList=(LinearLayout) this.findViewById(R.id.layout_list);

		bZoomIn.setOnClickListener(zoomIn);		
		bZoomOut.setOnClickListener(zoomOut);
		bZoomUpGraph.setOnClickListener(zoomUpGraph);
		bZoomUpList.setOnClickListener(zoomUpList);
		tvAccount.setOnClickListener(ChangeAccount);
		tvMonthlyPayment.setOnClickListener(ChangeMonthlyPayment);
		tvAPR.setOnClickListener(ChangeAPR);
	
	}//setViews

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fillViews sets nf and xTotalDebt for fillDataList, which builds the lists drawGraph
		// reads.
		fillViews();
		fillDataList();
		drawGraph();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		mDbHelper.closeAll();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		res=getResources();
		// Account type codes passed to getFirstDebitAccount when no saved account exists.
		typeAccounts =res.getIntArray(R.array.account_asset_liability);
		setContentView(R.layout.new_debt_calculator);
		getIntent().getExtras();
		setViews();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// The last account chosen here is restored; if it no longer exists, the first debit
		// account is used instead.
		mActualAccount=settings.getLong("LAST_ACCOUNT", 0);

		if(!mDbHelper.isAnAccount(mActualAccount)) mActualAccount=mDbHelper.getFirstDebitAccount(typeAccounts);

	}//onCreate

}//DebtCalculator
