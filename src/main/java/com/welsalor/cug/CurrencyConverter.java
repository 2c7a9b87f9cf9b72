package com.welsalor.cug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates are cached in the database under the key from + to, e.g. "AAA" + "BBB" gives "AAABBB".
 * rateAccuracy: 1 recent, 2 older than 12 hours, 3 no rate.
 */
public class CurrencyConverter {
	public String from, to;
	public double amount;
	public double exchangeRate;
	public long exchangeLastUpdate;
	public int rateAccuracy = 0;
	public static final int SLOW = 0;
	public static final int FAST = 1;
    private DataDbAdapter mDbHelper;


	public CurrencyConverter(String currenciesFrom, String currenciesTo, DataDbAdapter xDbHelper){		
		this.from = currenciesFrom;
		this.to = currenciesTo;
		this.mDbHelper = xDbHelper; 
	}
	
	/**
	 * Line breaks are dropped while joining, and the body is decoded with the platform default
	 * charset.
	 */
	public String getJson(String jsonURL) throws ClientProtocolException, IOException {

		StringBuilder build = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(jsonURL);

			HttpResponse response = client.execute(httpGet); 		
			HttpEntity entity = response.getEntity();

			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String con;
			
			try {
				while((con = reader.readLine()) != null) {
					build.append(con);
				}
			} finally {
				reader.close();
			}
			return build.toString();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	public int getRateAccuracy() {
		return rateAccuracy;
	}



    // Busca a taxa atual no servidor; retorna 0 se falhar
	private double getCurrentRate() {
		
		// Any network or JSON failure leaves this empty, parsing then fails, and 0 is returned;
		// callers treat 0 as "no rate".
		String exResult ="";
		double currentRate = 0;
		String st;
       
		try {
			
			st = from + to; 
			String s = getJson(System.getProperty("rates.url", "http://query.yahooapis.com/v1/public/yql") + "?q=select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20(%22"+st+"%22)&format=json&diagnostics=true&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&callback=");
			JSONObject object = (JSONObject) new JSONObject(s);
								
			exResult = object.getJSONObject("query").getJSONObject("results").getJSONObject("rate").getString("Rate");
		
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		catch (JSONException e) {			
			e.printStackTrace();
		}
		
		if (exResult != null) {
			try{
				currentRate = Double.valueOf(exResult);
			}
			catch (java.lang.NumberFormatException e) {
			}
		}	
		
		return currentRate;
	}

    // Retorna quanto um total da moeda antiga equivale na nova moeda
	public double getTotalNewCurrence(double xAmount) {
		// May hit the network through getExchangeRate.
		return xAmount * getExchangeRate();
	}
	
    public void setNewFromCurrency(String st){
    	from = st;
    }
	
        
    // Retorna a taxa guardada na DB, sem ir na rede
    public double getOldRate() {
    	// Identical codes always give rate 1 without touching the database.
    	if (from.compareTo(to) == 0) {
			exchangeRate = 1;
			rateAccuracy = 1;
		} else {

			// a stored rate less than 12 hours old counts as accurate
			exchangeLastUpdate = mDbHelper.getCurrenciesExchangeLastUpdate(from + to);
			exchangeRate = mDbHelper.getCurrenciesExchangeRate(from + to);
		
		
			// 12 * 60 * 60 * 1000 = 43,200,000 ms. A last-update of 0 means no rate was ever
			// stored.
			long today = Calendar.getInstance().getTimeInMillis();
			long old = today - exchangeLastUpdate; 
	
			if (exchangeLastUpdate == 0) {
				rateAccuracy = 3;
			} else if (old < 12 * 60 * 60 * 1000) {
				rateAccuracy = 1;
			} else {
				rateAccuracy = 2;
			}				
		}
		
		return exchangeRate;

    }
    
    /**
     * Stores under the given parameters, not the fields, but still overwrites this object's rate.
     */
    public void updateRate(String from, String to, double rate) {
		long today = Calendar.getInstance().getTimeInMillis();
		mDbHelper.updateCurrenciesExchange(from+to, rate, today);
		exchangeRate = rate;
		rateAccuracy = 1;
    	
    }


    // Atualiza a taxa de câmbio caso esteja desatualizada, só retorna o que tenho na base se for acertável
	public double getExchangeRate() {
		
		// if from and to are the same, the rate is 1 no matter what the user wants
		
		exchangeRate=0.0;
		
		if (from.compareTo(to) == 0) {
			exchangeRate = 1;
			rateAccuracy = 1;
			// A same-currency rate is stored with timestamp 0.
			mDbHelper.updateCurrenciesExchange(from + to, exchangeRate, 0);
		} else {
			
			try
			{

				// used lastExchangeUpdate to compare with current time; if it's at most
				// 4 hours old, use the local rate, otherwise get the server's
				// latest
				exchangeLastUpdate = mDbHelper.getCurrenciesExchangeLastUpdate(from + to);
			
			
				long today = Calendar.getInstance().getTimeInMillis();
				long old = today - exchangeLastUpdate; 
		
				// 4 * 60 * 60 * 1000 = 14,400,000 ms. A fetch is attempted when nothing is stored
				// or the stored rate is older than that.
				if (exchangeLastUpdate == 0 || old > 4 * 60 * 60 * 1000) {

					exchangeRate = getCurrentRate();
					
					if (exchangeRate > 0.0) {
						rateAccuracy = 1;
						mDbHelper.updateCurrenciesExchange(from + to, exchangeRate, today);
					} else { 
						//falhou o update
						exchangeRate = mDbHelper.getCurrenciesExchangeRate(from + to);
						// If nothing was ever stored, old is the full current time, so accuracy 2
						// applies here; the check below then turns a zero rate into 3.
						if (old > 12 * 60 * 60 * 1000) { 
							rateAccuracy = 2;
						} else {
							rateAccuracy = 1;
						}
					}

				} else {

					exchangeRate = mDbHelper.getCurrenciesExchangeRate(from + to);
					rateAccuracy = 1;
				}
			}catch (Exception e) {
				// completely failed
				e.printStackTrace();
			}
	
			// Whichever path ran, a zero rate means no conversion is available.
			if (exchangeRate == 0.0) {
				// no exchange rate conversion is available
				rateAccuracy = 3;
			}					
		}	
		

		return exchangeRate;
	}

	// Retorna a taxa guardada na DB, sem ir na rede
   public double getExchangeRateNow() {
		
		// if from and to are the same, the rate is 1 no matter what the user wants
		
		exchangeRate = 0.0;
		
		if (from.compareTo(to) == 0) {
			exchangeRate = 1;
			rateAccuracy = 1;
			mDbHelper.updateCurrenciesExchange(from + to, exchangeRate, 0);
		} else {
			// Never contacts the server; only the stored rate and its age are used.
			exchangeRate = getOldRate();

		}	
		
		return exchangeRate;
	}
			
}
