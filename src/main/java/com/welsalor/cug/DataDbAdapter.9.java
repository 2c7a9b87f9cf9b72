package com.welsalor.cug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;

public class DataDbAdapter {

	private Cursor mCur;
	private SQLiteDatabase mDb;

	/**
	 * Parallel lists: index i of titles, values, ids and budgets describes the same entry. Getters
	 * return the live lists, not copies. The builders below leave types, icons, subs and colors
	 * empty.
	 */
	public class ListTotGroups{
        private List<Double> values = new ArrayList<Double>();
        private List<String> titles = new ArrayList<String>();
        private List<String> subs = new ArrayList<String>();		
        private List<Long> ids = new ArrayList<Long>();
		private List<Integer> types = new ArrayList<Integer>();
		private List<Integer> icons = new ArrayList<Integer>();
        private List<Double> budgets = new ArrayList<Double>();
        private List<Integer> colors = new ArrayList<Integer>();
		public List<Double> getValues(){
			return values;
		}
		public List<Double> getBudgets(){
			return budgets;
		}
		public List<String> getTitles(){
			return titles;
		}
		public List<String> getSubs(){
			return subs;
		}
		public List<Long> getIds(){
			return ids;
		}
		public List<Integer> getTypes(){
			return types;
		}
		public List<Integer> getIcons(){
			return icons;
		}
		public List<Integer> getColors(){
			return colors;
		}
    }

	public long deleteBill(long rowId) {
		return mDb.delete("T4", "_id=" + rowId, null);
	}
	
	//Funzione ausiliaria database riferita al budget
	public Cursor fetchAllBudgets() {
		// The cursor is kept in mCur and left on its first row. The caller closes it, and the next
		// call overwrites the field.
		mCur=mDb.query("T5", new String[] {"_id", "TitleAccount" , "Date" ,"Frequency"}, null , null , null, null, null);
		if (mCur != null) {
			mCur.moveToFirst();
		}
		return mCur;
	}
    //restituisce il titolo del budget con rowId come indice
    public String fetchBudgetTitle(long rowId){
    	// Returns "" when no budget has that id.
    	String st="";Cursor c=mDb.query("T5", new String[] {"TitleAccount"}, "_id="+rowId , null , null, null, null);
		if(c.moveToFirst()) {st=c.getString(0);}
		c.close();
    	return st;
    }
    //restituisce la data di riferimento o 0 nel caso il budget non sia presente
    public long fetchBudgetDate(long rowId){
    	long x=0;Cursor c=mDb.query("T5", new String[] {"Date"}, "_id="+rowId , null , null, null, null);
		if(c.moveToFirst()) {x=c.getLong(0);}
		c.close();
    	return x;
    }
    
  //restituisce l'ammontare assegnato dal budget alla categoria y
    public long fetchBudgetAmmount(long rowId, int y){
    	long x=0;Cursor c=mDb.query("T6", new String[] {"Ammount"}, "ButId="+rowId+" AND CatId="+y , null , null, null, null);
		if(c.moveToFirst()) {x=c.getLong(0);}
		c.close();
    	return x;
    }

	
  //elimina il budget con chiave idBdWake
    public int deleteBudget(long idBdWake){//restituisce il numero di righe cancellate
    	int x=0;
        // Child rows in T7 and T6 go first, then the budget itself. The result is the total of
        // rows removed from all three tables.
        x+=mDb.delete("T7", "ButId="+idBdWake, null);
    	x+=mDb.delete("T6", "ButId="+idBdWake, null);
        return x+mDb.delete("T5", "_id="+idBdWake, null);
    }
  //inserisce un nuovo budget restituendo la chiave in cui lo ha inserito
	public long addNewBudget(String stTitle, long xDate, int xEvery) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("TitleAccount", stTitle);
		initialValues.put("Date",xDate);
		initialValues.put("Frequency", xEvery);

		return mDb.insert("T5", null, initialValues);
	}
  //aggiorna il budget inserito
	public int updateBudget(long rowId, String stTitle, long xDate, int xEvery) {
		ContentValues args = new ContentValues();
		
		args.put("TitleAccount", stTitle);
		args.put("Date",xDate);
		args.put("Frequency", xEvery);
		return mDb.update("T5", args, "_id=" + rowId, null);
	}
	//restituisce l'ammontare del budget con id idBj per la categoria idCat, 0 se assente
	public double fetchAmmountBudget(long idBj, long idCat){
		// 0 means either no row or an amount of zero; callers cannot tell them apart.
		double xBud=0.;
		Cursor cursor= mDb.query("T6",new String[] {"Ammount"}, "CatId=" + idCat+" AND ButId="+idBj, null, null, null, null);
		if(cursor.moveToFirst())xBud=(double)cursor.getLong(0);
		cursor.close();			
		return xBud;
	}
	//restituisce true se la categoria idCat è nel budget con ammontare zero
	public boolean isBudgetByCat(long idBj, long idCat){
		// True only when the row exists with amount 0. A missing row and a non-zero amount both
		// give false.
		boolean b=false;Cursor cursor= mDb.query("T6",new String[] {"Ammount"}, "CatId=" + idCat+" AND ButId="+idBj, null, null, null, null);
		if(cursor.moveToFirst()){if(cursor.getLong(0)==0)b=true;else b=false;}		
		cursor.close();		
		return b;
	}
	//aggiunge, se non esiste, la categoria all'elenco che compone il budget
	public long addNewCatBudget(long idBj, long idCat, double levelBj){//se la categoria esiste, viene aggiornato il livello di uscita
		ContentValues args = new ContentValues();
		args.put("Ammount", levelBj);
		args.put("CatId", idCat);
		args.put("ButId", idBj);
		// Update first, insert only when no row matched, so a budget/category pair keeps a single
		// row. The result is the updated-row count in one case and the new row id (or -1) in the
		// other.
		int x=mDb.update("T6", args, "ButId="+idBj+" AND CatId="+idCat, null);
		if(x>0)return x;
		else return mDb.insert("T6", null, args);
	}

	public int deleteCatBudget(long idBj, long idCat){
		return mDb.delete("T6", "ButId="+idBj+" AND CatId="+idCat, null);
	}
//aggiunge tutti gli account al budget
	public int addAllBudgetAcc(long idBj){
		// Inserts one T7 row per account in T3 without looking at rows already there. The count
		// returned is the number of accounts read, not the inserts that succeeded.
		Cursor cursor=mDb.query("T3",new String[]{"_id"},null,null, null, null, null);
		int x=0;
    	if (cursor.moveToFirst()) {
    		do {//aggiunge ogni account alla tabella
    			long idA=cursor.getLong(0);
				ContentValues initialValues = new ContentValues();
				initialValues.put("ButId", idBj);
				initialValues.put("AccountId", idA);
				mDb.insert("T7", null, initialValues);
				x++;
            } while (cursor.moveToNext());
        }		
		cursor.close();	
		return x;
	}
	//mette per il budget l'elenco degli account abilitati
    public String getStringBudgetAcc(long idBj){
			String st="",stAcc[];	
		  Cursor cursor = mDb.query("T7", new String[]{"_id","AccountId"}, "ButId="+idBj, null, null, null, null); 
			long[] idAccounts=new long[cursor.getCount()];
				if (cursor.moveToFirst()) {//viene riempito idAccounts con gli account del budget
				 int x=0;
				 while(x<cursor.getCount()) {
					 idAccounts[x++] = cursor.getLong(1);
					 cursor.moveToNext();
			    }	
			}
    		stAcc=new String[idAccounts.length];
    		int totAccounts=0;
    		for(int y=0;y<idAccounts.length;y++) {	
	    		// The cursor is closed before each re-query. The first pass closes the T7 cursor,
	    		// and the final close below releases the last T3 cursor.
	    		cursor.close();
	    		cursor= mDb.query("T3",new String[] {"_id","TitleAccount","SubTitle","idSub"}, "_id="+idAccounts[y], null, null, null, null);	
				if(cursor.moveToFirst()){	      	
		      		stAcc[y]=cursor.getString(1);//titolo account
		      		if(cursor.getString(2)!=null)stAcc[y]+=":"+cursor.getString(2);//sottotitolo account
		      		totAccounts++;
				}else{//l'account non è presente e si provvede a rimuoverlo
					stAcc[y]=null;
		  			// The delete is filtered by AccountId only, so the dangling account is
		  			// unlinked from every budget, not just idBj.
		  			mDb.delete("T7","AccountId="+idAccounts[y], null);
				}
    		}
    		cursor.close();//chiusura cursore
    		// "No" when no linked account still exists, "All" when the count equals
    		// numTotAccounts(); otherwise titles are joined with ", ", skipping the nulls left by
    		// removed accounts.
    		if(totAccounts==0)st="No";
    		else if(totAccounts==numTotAccounts())st="All";
    		else{//considera almeno un account presente nella tabella
    			if(stAcc[0]!=null)st=stAcc[0];
    			for(int y=1;y<stAcc.length;y++) {
    				if(stAcc[y]!=null)st+=", "+stAcc[y];
    		    }
    		}
	    	return st;
	}
	public Boolean isAccountBudget(long idBj, long idA){
		Cursor cursor= mDb.query("T7",new String[] {"_id"}, "ButId="+idBj+" AND AccountId=" + idA, null, null, null, null);	
		boolean ok;if(cursor.getCount()>0){ok=true;}else ok=false;
		cursor.close();	
		return ok;
	}
	//elimina l'account dal budget
	public int deleteBudgetAcc(long idBj, long idA){
		return mDb.delete("T7", "ButId="+idBj+" AND AccountId="+idA, null);
	}
	//inserisce l'account al budget
	public long addBudgetAcc(long idBj, long idA){
		ContentValues initialValues = new ContentValues();
		initialValues.put("ButId",idBj);
		initialValues.put("AccountId",idA);
		return mDb.insert("T7", null, initialValues);
	}
	
	
	//somma solo dei valori positivi presenti nella tabella budget per singolo budget
	public double getIncomeBudget(long idBj){
		double ris=0.;Cursor c = mDb.rawQuery("SELECT TOTAL (Ammount) FROM T6 WHERE ButId="+idBj+" AND Ammount>0", null);
		if (c.moveToFirst())ris=c.getDouble(0);
		c.close();
		return ris;
	}
	//somma solo dei valori negativi presenti nella tabella budget per singolo budget
	public double getExpensesBudget(long idBj){
		double ris=0.;Cursor c = mDb.rawQuery("SELECT TOTAL (Ammount) FROM T6 WHERE ButId="+idBj+" AND Ammount<0", null);
		if (c.moveToFirst())ris=c.getDouble(0);
		c.close();
		return ris;
	}
	//somma per singolo budget
	public double getBalanceBudget(long idBj){
		double ris=0.;Cursor c = mDb.rawQuery("SELECT TOTAL (Ammount) FROM T6 WHERE ButId="+idBj, null);
		if (c.moveToFirst())ris = c.getDouble(0);
		c.close();
		return ris;
	}
	
	//somma del budget impostato nei macrogruppi
	public double getBudgetIncomeGroup(long idBj, long key){//key viene considerato in entrata la chiave riferita al tipo di gruppo o alla categoria
		// key matches both T2.Type and T2._id, so a group id collects the group row and its
		// categories' rows, and a category id collects only its own row.
		double budget=0;Cursor cursor = mDb.rawQuery("SELECT TOTAL (T6.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T6.CatId=T2._id WHERE (T2.Type="+key+" OR T2._id="+key+") AND T5._id="+idBj+" AND T6.Ammount>0", null);
			if (cursor.moveToFirst())budget=(double) cursor.getLong(0);
	    	cursor.close();
	    	return budget;
	}
	//somma del budget impostato nei macrogruppi
	public double getBudgetExpensesGroup(long idBj, long key){//key viene considerato in entrata la chiave riferita al tipo di gruppo o alla categoria
		double budget=0;Cursor cursor = mDb.rawQuery("SELECT TOTAL (T6.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T6.CatId=T2._id WHERE (T2.Type="+key+" OR T2._id="+key+") AND T5._id="+idBj+" AND T6.Ammount<0", null);
			if (cursor.moveToFirst())budget=(double) cursor.getLong(0);
	    	cursor.close();
	    	return budget;
	}
	public double getIncomeBudgetCurrent(long idBj, long xDate1, long xDate2){//calcola il bilancio corrente delle entrate per singolo budget
		double xBud=0.,x;int key;
		// One row per distinct Category. When several budgeted categories of the same group share
		// the name, the group's balance is added once.
		Cursor cursor= mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount>0 GROUP BY T2.Category", null);	
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToFirst()){
				do{
					// The same key rule is used by both the list builders and the balance helpers.
					// Change them together or the totals stop matching the lists.
					key=cursor.getInt(1);if(key==0)key=cursor.getInt(0);//gruppo della categoria, o la categoria stessa se non ha gruppo
					x=getBalanceBudgetIncomeGroup(idBj, key, xDate1, xDate2);
					xBud+=x;
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		return xBud;
	}
	
	public double getExpensesBudgetCurrent(long idBj, long xDate1, long xDate2){//calcola il bilancio corrente delle uscite per singolo budget
		double xBud=0,x;int key;
		Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount<0 GROUP BY T2.Category",null);
		if(c!=null&&c.getCount()>0){
			if (c.moveToFirst()) {		
				do {
					key=c.getInt(1);if(key==0)key=c.getInt(0);
					x=getBalanceBudgetExpensesGroup(idBj, key, xDate1, xDate2);
					xBud+=x;		    				
				} while (c.moveToNext());
			}
		}
		c.close();
		return xBud;
	}
	
	
	//*****************INIZIO MACROGRUPPI
	public ListTotGroups getListExpensesGroups(long idBj,long xDate1,long xDate2){
        // Each pass appends to all four lists, keeping them the same length.
        ListTotGroups listCat=new ListTotGroups();
		Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount<0 GROUP BY T2.Category",null);
		if(c!=null&&c.getCount()>0){
			if (c.moveToFirst()) {		
				do {
					int key=c.getInt(1);if(key==0)key=c.getInt(0);
					listCat.titles.add(c.getString(2));
					listCat.values.add(getBalanceBudgetExpensesGroup(idBj, key, xDate1, xDate2));
                    listCat.ids.add((long)key);
	        		listCat.budgets.add(getBudgetExpensesGroup(idBj, key));
				} while (c.moveToNext());
			}
		}
		c.close();
		return listCat;
	}
	
	public ListTotGroups getListIncomeGroups(long idBj,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();
		Cursor cursor= mDb.rawQuery("SELECT T2._id, T2.Type, T2.Category FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount>0 GROUP BY T2.Category", null);	
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToFirst()){
				do{
					int key=cursor.getInt(1);if(key==0)key=cursor.getInt(0);
					listCat.titles.add(cursor.getString(2));
					listCat.values.add(getBalanceBudgetIncomeGroup(idBj, key, xDate1, xDate2));
					listCat.ids.add((long)key);
	        		listCat.budgets.add(getBudgetIncomeGroup(idBj, key));
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		return listCat;
	}

    public ListTotGroups getListExpensesCategories(long idBj,long idGroup,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();
        // Only categories whose Type is idGroup and that have their own negative row. The budget
        // shown is that row's amount, not the group total.
        Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T6.Ammount, T2.Category, T2.SubCat FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount<0 AND T2.Type="+idGroup,null);
        if(c!=null&&c.getCount()>0){
            if (c.moveToFirst()) {
                do {
                    listCat.titles.add(c.getString(4));
					listCat.values.add(getBalanceBudgetCategory(idBj, c.getInt(0), xDate1, xDate2));
                    listCat.ids.add((long) c.getInt(0));
                    listCat.budgets.add(c.getDouble(2));
                } while (c.moveToNext());
            }
        }
        c.close();
        return listCat;
    }

    public ListTotGroups getListIncomeCategories(long idBj,long idGroup,long xDate1,long xDate2){
        ListTotGroups listCat=new ListTotGroups();

        // Income counterpart: categories of idGroup with a positive row of their own.
        Cursor c = mDb.rawQuery("SELECT T2._id, T2.Type, T6.Ammount, T2.Category, T2.SubCat FROM T5 LEFT JOIN T6 ON T5._id=T6.ButId LEFT JOIN T2 ON T2._id=T6.CatId WHERE T5._id="+idBj+" AND T6.Ammount>0 AND T2.Type="+idGroup,null);
        if(c!=null&&c.getCount()>0){
            if (c.moveToFirst()) {
                do {
                    listCat.titles.add(c.getString(4));
					listCat.values.add(getBalanceBudgetCategory(idBj, c.getInt(0), xDate1, xDate2));
                    listCat.ids.add((long)c.getInt(0));
                    listCat.budgets.add(c.getDouble(2));
                } while (c.moveToNext());
            }
        }
        c.close();
        return listCat;
    }
	//*****************FINE MACROGRUPPI

	
	//calcola il bilancio corrente per i macrogruppi e per singolo budget indipendentemente dal segno
	public double getBalanceBudgetGroup(long idBj, long idGr, long xDate1, long xDate2){
		double ris=0.;String st="_id";
		if(fetchAmmountBudget(idBj, idGr)!=0.)st="Type";
		
	    // Only transactions on accounts linked to this budget in T7 are summed. Each matching T7
	    // row for the same account counts its transactions once more. The date range is half-open,
	    // [xDate1, xDate2), so consecutive periods can share a boundary.
	    String  rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2."+st+"=T6.CatId" +
	    	" JOIN T1 ON T2._id=T1.Category" +
	    	" JOIN T3 ON T3._id=T1.Account" +
	    	" JOIN T7 ON T3._id=T7.AccountId" +
	    	" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
	
		Cursor c = mDb.rawQuery(rawQuery, null);		
		// TOTAL yields 0.0 rather than NULL when nothing matches, so the aggregate row always
		// exists.
		if (c.moveToFirst())ris=c.getDouble(0);
		c.close();
		return ris;
	}
	//calcola l'andamento corrente per i macrogruppi in uscita
	public double getBalanceBudgetExpensesGroup(long idBj, long idGr, long xDate1, long xDate2){
		double ris=0.;String st="_id";
		if(fetchAmmountBudget(idBj, idGr)<0.)st="Type";
		
	    String rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2."+st+"=T6.CatId" +
		" JOIN T1 ON T2._id=T1.Category" +
		" JOIN T3 ON T3._id=T1.Account" +
		" JOIN T7 ON T3._id=T7.AccountId" +
		" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount<0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
		
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst())ris=c.getDouble(0);		
		//sottraggo i movimenti delle categorie del gruppo con budget positivo
		if(fetchAmmountBudget(idBj, idGr)<0.){
			
		    rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId" +
			" JOIN T1 ON T2._id=T1.Category" +
			" JOIN T3 ON T3._id=T1.Account" +
			" JOIN T7 ON T3._id=T7.AccountId" +
			" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount>0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
			
			c.close();
			c = mDb.rawQuery(rawQuery, null);		
			if (c.moveToFirst()){
				ris-=c.getDouble(0);
			}
		}
		c.close();
		return ris;
	}
	//calcola l'andamento corrente per i macrogruppi in entrata
	public double getBalanceBudgetIncomeGroup(long idBj, long idGr, long xDate1, long xDate2){
		double ris=0.;String st="_id";
		if(fetchAmmountBudget(idBj, idGr)>0.)st="Type";//se è entrata prende il valore Type
		
	    String  rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2."+st+"=T6.CatId"+
	    " JOIN T1 ON T2._id=T1.Category"+
	    " JOIN T3 ON T3._id=T1.Account"+
	    " JOIN T7 ON T3._id=T7.AccountId"+
	    " WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount>0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
	    
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst())ris=c.getDouble(0);
		//sottraggo i movimenti delle categorie del gruppo con budget negativo
		if(fetchAmmountBudget(idBj, idGr)>0.){
			
		    rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId" +
			" JOIN T1 ON T2._id=T1.Category" +
			" JOIN T3 ON T3._id=T1.Account" +
			" JOIN T7 ON T3._id=T7.AccountId" +
			" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T6.Ammount<0 AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
			
			c.close();
			c = mDb.rawQuery(rawQuery, null);		
			if (c.moveToFirst()){
				ris-=c.getDouble(0);
			}
		}
		c.close();
		return ris;
	}

	//determina l'ammontare delle categorie del gruppo presenti nel budget
	public double getBalanceBudgetGroupNoAny(long idBj, long idGr, long xDate1, long xDate2){
		double ris=0.;
		String rawQuery = "SELECT TOTAL (T1.Ammount) FROM T5 JOIN T6 ON T5._id=T6.ButId JOIN T2 ON T2._id=T6.CatId" +
		" JOIN T1 ON T2._id=T1.Category" +
		" JOIN T3 ON T3._id=T1.Account" +
		" JOIN T7 ON T3._id=T7.AccountId" +
		" WHERE T5._id="+idBj+" AND T7.ButId=T5._id AND T2.Type="+idGr+" AND T1.Date>="+xDate1+" AND T1.Date<"+xDate2;
			
		Cursor c = mDb.rawQuery(rawQuery, null);		
		if (c.moveToFirst()){
			ris=c.getDouble(0);
		}
		c.close();
		return ris;
	}
	
}
