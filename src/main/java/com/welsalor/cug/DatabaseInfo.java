/*
 * Shows record counts for the live database and for the backup file on external storage, and
 * offers import of a CSV file, export, backup, restore, security, app info, rating, e-mail and
 * navigation to the other screens. The login, sync and Dropbox-backup rows all lead to an upgrade
 * prompt, while Dropbox restore lists the remote backups and downloads the chosen one. Dropbox
 * work runs as a chain of AsyncTasks, each starting the next from its onPostExecute:
 * createLinkDropBox, then either downloadFile for a restore or backupBeforeSync, uploadBackup,
 * checkFileChanges, downloadFile, backSync, copyDbToSDCardSync and uploadFile. The branches are
 * picked by the static flags JUST_BACKUP, JUST_LINK_DOWNLOAD_RESTORE and JUST_LINK_BACKUP_UPLOAD,
 * and the tasks use contextBackup for toasts, preferences and a second database adapter. Sync
 * results reach the user through shared preferences, which checkSyncStatus reads on the next
 * onCreate.
 */
package com.welsalor.cug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatabaseInfo extends Activity {
	/**
	 * Request code for the password screen; when that screen comes back cancelled,
	 * onActivityResult opens it again, so backing out of it keeps the prompt up.
	 */
	private static final int ACTION_ENTER_PASSWORD=1012;
	
	/**
	 * Handles kept for the chain's download and upload steps; downloadFile and uploadBackup are
	 * stored here when started from checkFileChanges, createLinkDropBox and backupBeforeSync.
	 */
	public static AsyncTask<Void, Void, Integer> downloadFileTask=null;
	public static AsyncTask<Void, Void, Integer> uploadFileTask=null;
	/**
	 * Set only on the path where a sync download failed and backSync runs with false.
	 */
	public static AsyncTask<Boolean, Void, Boolean> backSyncingTask=null;
	public static int SYNC_PATH=0;
	public static int PATH_BACKUP=0;
	public static int PATH_LINK_DOWNLOAD_RESTORE=1;
	/**
	 * When true, backupBeforeSync stops after copying the database instead of going on to
	 * uploadBackup; backupSDOnly and createLinkDropBox.onPreExecute set it.
	 */
	private static boolean JUST_BACKUP=false;
	/**
	 * Selects the restore branch: createLinkDropBox goes straight to downloadFile, which writes
	 * FILE_TO_DOWNLOAD over the local backup file and restores from it instead of syncing.
	 */
	public static boolean JUST_LINK_DOWNLOAD_RESTORE=false;
	/**
	 * Read by uploadBackup.onPostExecute; when true the chain stops after the timestamped upload
	 * instead of going on to checkFileChanges.
	 */
	public static boolean JUST_LINK_BACKUP_UPLOAD=false;
	/**
	 * Remote name that downloadFile fetches when JUST_LINK_DOWNLOAD_RESTORE is set; getFileChosen
	 * fills it in.
	 */
	public static String FILE_TO_DOWNLOAD=null;
	/**
	 * Context the tasks use for toasts, preferences and the second DataDbAdapter; it must be set
	 * before a chain starts, as getFileChosen and backupSDOnly do, and createLinkDropBox sets it
	 * again from its parameter.
	 */
	public Context contextBackup;
	/**
	 * When true, the download, upload and sync tasks show progress toasts through contextBackup.
	 */
	public static boolean MANUAL_SYNC=false;
	

	/**
	 * Stream over the CSV being imported, kept as a field so both the early return and the normal
	 * end of a_import close it.
	 */
	InputStream fis;
	/**
	 * Export helper, created anew before each import, export and restore; its foldername, nameFile
	 * and typeExp are read here.
	 */
	private Export export;
	public Context ctx=this;
	private View rengDropboxLogin, rengCreateBackup, rengRestoreBackup, rengExport, rengImport, rengRating, rengEmail, rengUpgrade,
				rengSecurity, rengInfo, rengGo1, rengGo2;
	private String [] children;
	private String fileChosen;
	private ImageButton ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8, ib9;
	private TextView dbTotAcc, dbTotTran, dbTotCat, backupTotAcc, backupTotTran, backupTotCat, backupDate, backupPath;
	private View layout, boxGotoMenu, boxOptionsMenu;
	private Button sync;
	private DropboxAPI<AndroidAuthSession> mDBApi;
	AccessTokenPair accessToken;
	private TextView checkDropboxLogin, checkPassword, tvGotoMenu, tvOptionsMenu; 
	private View displayMenu;
	private ImageButton mMenuOptions, mMenuTabs;
	/**
	 * Panel toggles; each menu button flips its own flag, and the back key and onResume clear both
	 * and hide the panel.
	 */
	private boolean showMenuOptions=false, showMenuTabs=false;
	private boolean vibrationOn=true;
	private DataDbAdapter mDbHelper;
	/**
	 * Directory-listing task, kept so onDestroy can cancel it if it is still running.
	 */
	private AsyncTask<Void, Void, Boolean> mTask=null;
	/**
	 * Request codes told apart in onActivityResult; FROM_EXPORTING is 1, FROM_HELP 2,
	 * MESSAGE_LOGIN_FIRST_TIME 3 and UPGRADING 4.
	 */
	private static final int UPGRADING=4;
    public static final int FROM_EXPORTING=1;
    public static final int FROM_HELP=2;
    private static final int MESSAGE_LOGIN_FIRST_TIME=3;
	private Resources res;
	/**
	 * Set whenever a started-for-result activity returns, so the next onRestart skips the password
	 * prompt once; onRestart clears it again.
	 */
	private boolean fromOtherActivity=false;
	
	/////////////////////////////////////////
	////////////////////////////////////////
	//RESULTS	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		fromOtherActivity=true; //This disables the verification of the password.
		// A cancelled result skips all routing below; the only cancelled case handled is the
		// password screen, which is reopened.
		if (resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case FROM_EXPORTING:
				// ReportStatement has returned; exportingTransCont writes the file, and only when
				// it reports true is the full path, folder plus "/" plus file name, shown.
				if (export.exportingTransCont(this, mDbHelper)){
					String dir= export.foldername;
					String stFile=dir+"/"+export.nameFile;
					String stHelp=String.format(res.getString(R.string.file_created), stFile);	
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(stHelp)
			    	.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			    		// The OK button only dismisses the dialog.
			    		public void onClick(DialogInterface dialog, int id) {           	
			    		}
			    	});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			case FROM_HELP:
				// The import help shown by callImport was confirmed, so the file chooser follows.
				pickFile();
				break;
			case MESSAGE_LOGIN_FIRST_TIME:
				afterMessageBeforeLoginFirstTime();
				break;
			case UPGRADING:
				// CustomDialog returns the pressed button in the BUTTON extra; a value of 1 opens
				// the paid app's market page, and whatever the answer this screen closes.
				int button=intent.getExtras().getInt("BUTTON",0);
				if (button==1) callUpgrade();
				finish();
				break;
			
			}
		} else {
			if (requestCode==ACTION_ENTER_PASSWORD){
				Intent i=new Intent(this, EnterPassword.class);
				// ACTION 1 is the same mode that onRestart uses for the password screen.
				i.putExtra("ACTION", 1);
				startActivityForResult(i, ACTION_ENTER_PASSWORD);
			}
		}
		
	}
	/////////////////////////////////////////////
	///////////////////////////////////////
	//BUTTONS
	private View.OnClickListener callDropboxLogin= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Dropbox login row leads to the upgrade prompt, not to authentication.
			alertUpgrade();
		}
	};
	
	private View.OnClickListener callBackup= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			optionsBackup();
		}
	};
	
	private View.OnClickListener callRestore= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callRestore();
		}
	};
	
	private View.OnClickListener callExport= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callExport();
		}
	};
	
	private View.OnClickListener callImport= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callImport();
		}
	};
	
	private View.OnClickListener callUpgrade= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callUpgrade();
		}
	};
	
	private View.OnClickListener callRating= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callRating();
		}
	};
	
	private View.OnClickListener callEmail= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callEmail();
		}
	};
	
	private View.OnClickListener callSync= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callSync();
		}
	};
	
	private View.OnClickListener callSecurity= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callSecurity();
		}
	};
	
	private View.OnClickListener callInfo= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callInfo();
		}
	};
	
	private View.OnClickListener callMenuTabs= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMenuTabs=!showMenuTabs;
			// Showing the tab panel shows the go-to box and title and hides the options box and
			// title, so both share one panel view.
			if (showMenuTabs){
				displayMenu.setVisibility(View.VISIBLE);
				boxGotoMenu.setVisibility(View.VISIBLE);
				boxOptionsMenu.setVisibility(View.GONE);
	    		tvGotoMenu.setVisibility(View.VISIBLE);
	    		tvOptionsMenu.setVisibility(View.GONE);
				
			} else {
				displayMenu.setVisibility(View.GONE);
			}
		}
	};
	
	private View.OnClickListener callMenuOptions= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMenuOptions=!showMenuOptions;
			if (showMenuOptions){
				// The password and Dropbox check marks are refreshed from preferences each time
				// the options panel opens.
				checkPasswordAndLogin();
				displayMenu.setVisibility(View.VISIBLE);
	    		boxGotoMenu.setVisibility(View.GONE);
	    		boxOptionsMenu.setVisibility(View.VISIBLE);
	    		tvGotoMenu.setVisibility(View.GONE);
	    		tvOptionsMenu.setVisibility(View.VISIBLE);
			} else {
				displayMenu.setVisibility(View.GONE);
			}
			
		}
	};
	
	private View.OnClickListener callTabs= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// vibrationOn comes from the VIBRATION_ACTIVATED preference read in onCreate; the
			// pulse lasts 60 ms.
			if (vibrationOn){
	        	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	        	vibrator.vibrate(60);	        	
	        }
			// The clicked view's id picks the target, because the nine tab buttons and both go-to
			// rows share this listener.
			callTabs(v.getId());			
		}
	};
	
	private void callEmail(){
		 // ACTION_SENDTO with a mailto URI lets the chooser offer only mail apps; subject and
		 // empty body are added as query parameters.
		 Intent intent = new Intent(Intent.ACTION_SENDTO);  
		 String uriText =  "mailto:contact@mail.example" + 
		                    "?subject=" + "Spensa" + 
		                    "&body=";  
 
		 // Uri.parse does not encode, so spaces are turned into %20 by hand, e.g. "a b" becomes
		 // "a%20b".
		 uriText=uriText.replace(" ", "%20"); 
		 Uri uri = Uri.parse(uriText);  
		 intent.setData(uri);  
		 startActivity(Intent.createChooser(intent, "Send mail..."));

	}		
	
	private void exportingTrans(){
		// The report screen returns under FROM_EXPORTING, and onActivityResult then calls
		// exportingTransCont; typeExp tells that screen which export to prepare.
		Intent i=new Intent(this, ReportStatement.class);
		i.putExtra("TYPE_EXP", export.typeExp);
		startActivityForResult(i, FROM_EXPORTING);
	}

	/**
	 * Reads fileChosen from the export folder as CSV, maps header labels to column indexes,
	 * inserts one transaction per usable row, then shows a summary with the number added and
	 * counts of rows lacking account, amount, category or date.
	 */
	private void a_import() {
		int recordsWithoutAccount=0;
		int recordsWithoutAmount=0;
		int recordsWithoutCategory=0;
		int recordsWithoutDate=0;
		// The number added is taken as the difference between this count and the count after the
		// loop, not by counting inserts.
		int numTransBefore=mDbHelper.numTransactions();		
		String state = Environment.getExternalStorageState();
		// Without mounted storage nothing is read, but the summary below is still shown with zero
		// added.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			File folder= new File(export.foldername);			
			String fileChosen=this.fileChosen;
			File file = new File(export.foldername, fileChosen);
			String [] allTrans;
			String [] dataImp;
			int nDate=-1, nAccount=-1, nSubaccount=-1, nCategory=-1, nSubcategory=-1, nAmmount=-1, nStatus=-1, nComments=-1, nNote=-1;
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
			// The whole file is read into memory, 64K characters per read, before it is split into
			// lines.
			char[] buffer = new char[65536];			
			
			try {
				fis =new FileInputStream(file);
				Reader r = new InputStreamReader(fis);
				StringBuilder sbAll=new StringBuilder();
				try {
					int nRead;
					while ((nRead=r.read(buffer))!=-1) sbAll.append(buffer, 0, nRead);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				String all=sbAll.toString();
				// Files whose lines end only in carriage returns give a single element when split
				// on newline, so the next line splits again on "\r".
				allTrans=all.split("\n");				
				int numLines=allTrans.length;
				
				if (numLines<2) allTrans=all.split("\r");
				
				try {
					String stBufferLine=allTrans[0]; //The cvs file need to have this line.
					stBufferLine=new String(stBufferLine);
					dataImp=stBufferLine.split(",");
						// Each header cell is trimmed and compared with the localized labels; e.g.
						// "Date, Account, Amount, Category, Subcategory" gives nDate=0,
						// nAccount=1, nAmmount=2, nCategory=3, nSubcategory=4, and columns not
						// found stay -1.
						for (int i=0; i<dataImp.length; i++ ){
							stBufferLine=dataImp[i];
							stBufferLine=new String(stBufferLine);
							stBufferLine=stBufferLine.trim();
							stBufferLine=new String(stBufferLine);
							String stDate=res.getString(R.string.date);
							int compare=stDate.compareToIgnoreCase(stBufferLine);
							// The date column is matched by containment, not equality, so any
							// header holding the date label matches, and the last such column
							// wins.
							if (stBufferLine.contains(res.getString(R.string.date))) nDate=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.account))==0) nAccount=i;
							// The subaccount and subcategory labels are compared with their
							// hyphens removed.
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.subaccount).replace("-", ""))==0) nSubaccount=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.category))==0) nCategory=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.subcategory).replace("-", ""))==0) nSubcategory=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.amount))==0) nAmmount=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.status))==0) nStatus=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.comments))==0) nComments=i;
							if (stBufferLine.compareToIgnoreCase(res.getString(R.string.notes))==0) nNote=i;
						}
						
					
					// Account, date and amount are required: the alert lists the missing ones
					// joined by commas, and the method returns before any insert and without the
					// summary.
					if (nAccount==-1 || nDate==-1 || nAmmount==-1){
						int count=0;
						String stAlert=res.getString(R.string.fields_no_found)+": ";
						if (nAccount==-1){
							stAlert+=res.getString(R.string.account);
							count++;
						}
						if (nDate==-1){
							if (count>0) stAlert+=", ";
							stAlert+=res.getString(R.string.date);
							count++;
						}
						if (nAmmount==-1){
							if (count>0) stAlert+=", ";
							stAlert+=res.getString(R.string.amount);
							count++;
						}
						Intent i = new Intent(this, CustomDialog.class);
						i.putExtra("B1", res.getString(R.string.ok));
						i.putExtra("TITLE", res.getString(R.string.import_csv));
						i.putExtra("ICON", R.drawable.alert);
						i.putExtra("TEXT", stAlert);
						startActivity(i);
						r.close();
						fis.close();
						return;
					}
					
					// Row 0 is the header, so data rows start at index 1.
					for (int i=1; i<allTrans.length; i++){
						stBufferLine=allTrans[i]; //PUT LINE i in stBuffer
						String stImpTrans=new String(stBufferLine);
						stImpTrans=stImpTrans.trim();
						stImpTrans=new String(stImpTrans);
						// Split on commas that are not inside quotes
						dataImp=stImpTrans.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
						int impStatus=0;
						long impAccount=0, impCategory=0, impDate=0;
						String impNote=null;
						String impComments=null;
						double impAmmount=0;
						Date nowDate=new Date();
						
						// Rows with two fields or fewer, blank lines among them, are skipped
						// without being counted in any summary total.
						if (dataImp.length<=2) continue;

						// nAccount is known to be valid here, having passed the check above; a
						// non-empty subaccount cell uses the two-name lookup, otherwise the lookup
						// is by account name alone.
						if (nAccount<dataImp.length){
							if (nSubaccount!=-1 && nSubaccount<dataImp.length){
								if (dataImp[nSubaccount].length()==0){
									impAccount=mDbHelper.fetchAccountId(dataImp[nAccount]);
								} else {
									impAccount=mDbHelper.fetchAccountId(dataImp[nAccount], dataImp[nSubaccount]);
								}
							} else {
								impAccount=mDbHelper.fetchAccountId(dataImp[nAccount]);
							}
						}
						
						// A category is looked up only when both category columns exist and both
						// cells are non-empty; quotes become spaces and are trimmed off first,
						// otherwise impCategory stays 0.
						if (nCategory<dataImp.length && nSubcategory<dataImp.length){
							if (nCategory!=-1 && nSubcategory!=-1){
								if (dataImp[nCategory].length()>0 && dataImp[nSubcategory].length()>0){
									dataImp[nCategory]=dataImp[nCategory].replace('\"',' ');
									dataImp[nCategory]=dataImp[nCategory].trim();
									dataImp[nSubcategory]=dataImp[nSubcategory].replace('\"',' ');
									dataImp[nSubcategory]=dataImp[nSubcategory].trim();
									impCategory=mDbHelper.fetchCategoryId(dataImp[nCategory], dataImp[nSubcategory]);
								}
							}
						}
						// Date cells of five characters or fewer are ignored; longer ones are
						// parsed with the locale's short date format, and a failed parse leaves
						// impDate at 0.
						if (nDate<dataImp.length){
							String dataDate=dataImp[nDate];
							dataDate=new String(dataDate);
							if (dataDate.length()>5)
								try {
									nowDate = df.parse(dataDate);
									impDate=nowDate.getTime();
									// One millisecond is added, so a parsed date equal to the
									// epoch still passes the impDate>0 test below.
									impDate++;
								} catch (ParseException e) {
									impDate=0;
									e.printStackTrace();
								}
							
						}
						// A missing or unparsable amount leaves 0, which both counts the row as
						// lacking an amount and keeps it from being inserted.
						if (nAmmount<dataImp.length)
							try {
								impAmmount=Double.parseDouble(dataImp[nAmmount]);								
							} catch (NumberFormatException e) {
							}
						if (nComments<dataImp.length && nComments!=-1){
							dataImp[nComments]=dataImp[nComments].replace('\"',' ');
							dataImp[nComments]=dataImp[nComments].trim();
							impComments=dataImp[nComments];
						}
						if (nNote<dataImp.length && nNote!=-1){
							dataImp[nNote]=dataImp[nNote].replace('\"',' ');
							dataImp[nNote]=dataImp[nNote].trim();
							impNote=dataImp[nNote];
						}
						
						// Status labels map to 0 pending, 1 cleared, 2 next pending, 3 next
						// cleared; any other text keeps 0.
						if (nStatus<dataImp.length && nStatus!=-1){
							String dataStatus=dataImp[nStatus];
							if (dataStatus.compareToIgnoreCase(res.getString(R.string.status_pending))==0) impStatus=0;
							if (dataStatus.compareToIgnoreCase(res.getString(R.string.status_cleared))==0) impStatus=1;
							if (dataStatus.compareToIgnoreCase(res.getString(R.string.status_next_pending))==0) impStatus=2;
							if (dataStatus.compareToIgnoreCase(res.getString(R.string.status_next_cleared))==0) impStatus=3;
						}
												
						// The preference is read again for every row; when it is on, the same flag
						// value 1 is passed twice to addTransaction.
						SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(getBaseContext()); //Check if show new Entries
						Boolean bCheckNewEntries = settings.getBoolean("AUTOMATICALLY_CHECK_SHOW_NEW_ENTRIES", true);
						int statusShow=0;
						if (bCheckNewEntries) statusShow=1;
						
						
						//Counting
						if (impAccount==0) recordsWithoutAccount++;
						if (impAmmount==0) recordsWithoutAmount++;
						if (impDate==0) recordsWithoutDate++;
						if (impCategory==0) recordsWithoutCategory++;
						//end of counting
						
						
						if (impAccount>0 && impAmmount!=0 && impDate>0){
							mDbHelper.addTransaction((int)impAccount, impStatus, (int)impCategory, impComments, impAmmount, 0, impDate, impNote, 0, 
				      	 				statusShow, statusShow);
						}					
						
					}
					// The streams are closed after the loop; an IOException here or in the header
					// handling is only logged, and the summary is still built.
					r.close();
					fis.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
		}
		int numTransAfter=mDbHelper.numTransactions();
		int addedTrans=numTransAfter-numTransBefore;
		// Each missing-field line is added only when its count is above zero, and the lines are
		// separated by "\r".
		String stAlert=res.getString(R.string.transactions_added)+": "+addedTrans+"\r\r";
		if (recordsWithoutAccount>0) stAlert+=String.format(res.getString(R.string.no_recognized_account)+"\r", recordsWithoutAccount);
		if (recordsWithoutAmount>0) stAlert+=String.format(res.getString(R.string.no_recognized_amount)+"\r", recordsWithoutAmount);
		if (recordsWithoutCategory>0) stAlert+=String.format(res.getString(R.string.no_recognized_category)+"\r", recordsWithoutCategory);
		if (recordsWithoutDate>0) stAlert+=String.format(res.getString(R.string.no_recognized_date)+"\r", recordsWithoutDate);
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.import_csv));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("TEXT", stAlert);
		startActivity(i);		
	}
	
	/**
	 * Lists the export folder and imports the file the user taps; list() gives null when the
	 * folder is missing or unreadable, and a toast naming the folder is shown instead.
	 */
	private void pickFile(){
		// Cleared first, so a dialog dismissed without a choice leaves no earlier name behind.
		fileChosen="";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media			
			File folder= new File(export.foldername);
			children = folder.list();
			if (children==null) {
				Toast toast=Toast.makeText(getApplicationContext(), res.getString(R.string.no_files_found)+" "+export.foldername, Toast.LENGTH_LONG);
				toast.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(export.foldername)
				.setItems(children, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int i) {
				    	fileChosen=children[i];
				    	a_import();
				    }
				    
				})	    
				.show();			
			}
			
		}else{
			Toast toast=Toast.makeText(getApplicationContext(), res.getString(R.string.no_sdcard), Toast.LENGTH_LONG);
			toast.show();
		}

	}
	
	/**
	 * Builds the import help from resource strings joined by HTML line breaks, filling in the
	 * folder and the required field labels, and opens it for result under FROM_HELP so confirming
	 * leads on to pickFile.
	 */
	public void callImport(){
		export=new Export();
		String stHelp=String.format(res.getString(R.string.help_export_line_1), export.foldername)+"<br /><br />"+
						res.getString(R.string.help_export_line_2)+"<br /><br />"+
						String.format(res.getString(R.string.help_export_line_3), res.getString(R.string.account), res.getString(R.string.date), res.getString(R.string.amount))+"<br /><br />"+
						String.format(res.getString(R.string.help_export_line_4), res.getString(R.string.category), res.getString(R.string.subcategory))+"<br /><br />"+
						res.getString(R.string.help_export_line_5)+"<br /><br />"+
						res.getString(R.string.help_export_line_6);
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.import_csv));
		i.putExtra("NO_ICON", true);
		i.putExtra("TEXT", stHelp);
		startActivityForResult(i, FROM_HELP);
	}
	
	/**
	 * Closes the local database, marks the chain as a restore of nameFile and starts
	 * createLinkDropBox with this activity as its context.
	 */
	private void getFileChosen(String  nameFile){	
		mDbHelper.closeWithoutAlarm();	
		contextBackup=this;
		JUST_LINK_DOWNLOAD_RESTORE=true;
		FILE_TO_DOWNLOAD=nameFile;
		Toast.makeText(contextBackup, "IMPORTANT: Please wait...", Toast.LENGTH_LONG).show();
				
		new createLinkDropBox().execute(this);
			
	}
	
	private void showDirectoryDropbox(final String[] arrayNames){
		// The list shows the labels made by getDirectoryDropbox; the tapped label is parsed back
		// with the same pattern and rebuilt into the remote name "data_backup_" plus a yyMMdd_kkmm
		// stamp, the inverse of that task's mapping.
		final DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd, kk:mm");
		new AlertDialog.Builder(this)
		.setTitle("Dropbox")
		.setItems(arrayNames, new DialogInterface.OnClickListener() {	    
	    	public void onClick(DialogInterface dialog, int i) {
	    		String stChosenFile=arrayNames[i];
	    		Date date2;
				try {
					date2 = df2.parse(stChosenFile);
					String stDateParse=( String) android.text.format.DateFormat.format("yyMMdd_kkmm", date2);
					getFileChosen("data_backup_"+stDateParse);
				} catch (ParseException e) {
					// An entry whose label does not parse, such as the empty label of an
					// unparsable remote name, only logs and starts nothing.
					e.printStackTrace();
				}     	
	    	}
		})	    
		.show();
		
	}
	
	/**
	 * Two-button dialog started for result under UPGRADING; onActivityResult opens the market page
	 * on the first button and closes this screen.
	 */
	private void alertUpgrade(){
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("TITLE", res.getString(R.string.graphs));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("B1", res.getString(R.string.yes_upgrade));
		i.putExtra("B2", res.getString(R.string.no_thanks));
		i.putExtra("TEXT", res.getString(R.string.upgrade_sync));
		startActivityForResult(i, UPGRADING);
	}
	
	private void backupDropBox(){
		alertUpgrade();
	}
	
	/**
	 * Copies the database to external storage without uploading: JUST_BACKUP makes
	 * backupBeforeSync stop after the copy, and the activity finishes right after starting the
	 * task, which keeps running.
	 */
	private void backupSDOnly(){
		mDbHelper.closeWithoutAlarm();	
		contextBackup=this;		
		JUST_BACKUP=true;		
		new backupBeforeSync().execute();
		finish();
	}
		
	/**
	 * Index 0 is the SD-card backup; any other choice goes to the upgrade prompt.
	 */
	private void optionsBackup(){
		final String[] arrayCat={"Backup to SDCard", "Backup to Dropbox (Keep older backups)"};
		new AlertDialog.Builder(this)
		.setTitle("Backup Options")
		.setItems(arrayCat, new DialogInterface.OnClickListener() {	    
			public void onClick(DialogInterface dialog, int i) {
				if (i==0){
					backupSDOnly();
				} else {
					backupDropBox();
				}
			}
		})	    
		.show();
				
	}

	/**
	 * The database is closed before Export.Restore replaces it, and the screen then closes.
	 */
	private void restoreFromSDCard(){
		mDbHelper.closeWithoutAlarm();
		export=new Export();
		export.Restore(ctx);
		finish();		
	}
	
	/**
	 * The listing runs only when tokens are stored; otherwise getSessionDropbox shows the
	 * login-first dialog and returns false.
	 */
	private void restoreFromDropbox(){
		if (getSessionDropbox()) mTask=new getDirectoryDropbox().execute();		
	}
	
	
	/**
	 * Index 0 restores the SD-card backup; any other choice lists the Dropbox backups.
	 */
	private void optionsRestore(){
		final String[] arrayCat={"Last Update", "Download backup from Dropbox"};
		new AlertDialog.Builder(this)
		.setTitle("Restore Options")
		.setItems(arrayCat, new DialogInterface.OnClickListener() {	    
			public void onClick(DialogInterface dialog, int i) {
				if (i==0){
					restoreFromSDCard();
				} else {
					restoreFromDropbox();
				}
			}
		})	    
		.show();
				
	}

	
	/**
	 * The restore row goes straight to the SD-card restore, with the same close, restore and
	 * finish steps as restoreFromSDCard.
	 */
	private void callRestore(){
		mDbHelper.closeWithoutAlarm();
		export=new Export();
		export.Restore(ctx);
		finish();			
	}
	
	/**
	 * Writing nulls makes getStoredKeys return null afterwards, so restore asks for login and the
	 * check mark shows as off.
	 */
	private void logoutDropbox(){
		storeKeys(null, null);
		Toast.makeText(this, "Dropbox log out", Toast.LENGTH_LONG).show();		
	}
	
	private void callExport(){
		export=new Export();
		// typeExp 2 is passed on to the report screen as TYPE_EXP.
		export.typeExp=2;
		exportingTrans();
	}
	
	private void callUpgrade(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.welsalor.cug_pro"));
		startActivity(intent);
	}
	
	private void callRating(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.welsalor.cug"));
		startActivity(intent);
	}
	
	private void callSync(){
		alertUpgrade();
	}
	
	/**
	 * Started for result under MESSAGE_LOGIN_FIRST_TIME, so confirming it begins Dropbox
	 * authentication in afterMessageBeforeLoginFirstTime.
	 */
	private void callDialogFirstTimeLogin(){
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.dropbox_login));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("TEXT", res.getString(R.string.login_dropbox));
		startActivityForResult(i, MESSAGE_LOGIN_FIRST_TIME);
	}
	
	private void callDialogLoginFirst(){
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.dropbox_login));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("TEXT", res.getString(R.string.login_first));
		startActivity(i);
	}
	
	/**
	 * x is placed into the repeated-categories message through String.format.
	 */
	private void callDialogRepeatedCategories(int x){
		Intent i = new Intent(this, CustomDialog.class);
		i.putExtra("B1", res.getString(R.string.ok));
		i.putExtra("TITLE", res.getString(R.string.sync));
		i.putExtra("ICON", R.drawable.alert);
		i.putExtra("TEXT", String.format(res.getString(R.string.repeated_categories), x));
		startActivity(i);
	}
	
	/**
	 * Request code 0 matches no case in onActivityResult, but the return still sets
	 * fromOtherActivity and so skips the next password prompt.
	 */
	private void callInfo(){
		Intent i=new Intent(this, InfoApp.class);
        startActivityForResult(i, 0);
	}
	
	private void callSecurity(){
		Intent i=new Intent(this, SetSecurity.class);
		startActivity(i);
	}
	
	/**
	 * Must run after setContentView, since every view is looked up by id; it also wires the
	 * listeners and forces the upgrade row visible.
	 */
	private void setViews(){
		dbTotAcc=(TextView)findViewById(R.id.db_num_accounts);
		dbTotTran=(TextView)findViewById(R.id.db_num_transactions);
		dbTotCat=(TextView)findViewById(R.id.db_num_categories);
		backupTotAcc=(TextView)findViewById(R.id.backup_num_accounts);
		backupTotTran=(TextView)findViewById(R.id.backup_num_transactions);
		backupTotCat=(TextView)findViewById(R.id.backup_num_categories);
		backupDate=(TextView)findViewById(R.id.date);
		backupPath=(TextView)findViewById(R.id.path);
		sync=(Button)findViewById(R.id.b_sync);
		layout=findViewById(R.id.layout);
		
		ib1=(ImageButton)findViewById(R.id.imageButton1);
		ib2=(ImageButton)findViewById(R.id.imageButton2);
		ib3=(ImageButton)findViewById(R.id.imageButton3);
		ib4=(ImageButton)findViewById(R.id.imageButton4);
		ib5=(ImageButton)findViewById(R.id.imageButton5);
		ib6=(ImageButton)findViewById(R.id.imageButton6);
		ib7=(ImageButton)findViewById(R.id.imageButton7);
		ib8=(ImageButton)findViewById(R.id.imageButton8);
		ib9=(ImageButton)findViewById(R.id.imageButton9);
		ib1.setOnClickListener(callTabs);
		ib2.setOnClickListener(callTabs);
		ib3.setOnClickListener(callTabs);
		ib4.setOnClickListener(callTabs);
		ib5.setOnClickListener(callTabs);
		ib6.setOnClickListener(callTabs);
		ib7.setOnClickListener(callTabs);
		ib8.setOnClickListener(callTabs);
		ib9.setOnClickListener(callTabs);
		
		rengGo1=findViewById(R.id.reng_go_to_cat);
		rengGo2=findViewById(R.id.reng_go_to_chart);
		rengDropboxLogin=findViewById(R.id.reng_dropbox_login);
		rengCreateBackup=findViewById(R.id.reng_create_backup);
		rengRestoreBackup=findViewById(R.id.reng_restore_backup);
		rengExport=findViewById(R.id.reng_export);
		rengImport=findViewById(R.id.reng_import);
		rengRating=findViewById(R.id.reng_rating);
		rengEmail=findViewById(R.id.reng_email);
		rengUpgrade=findViewById(R.id.reng_upgrade);
		rengSecurity=findViewById(R.id.reng_security);
		rengInfo=findViewById(R.id.reng_info);
		checkDropboxLogin=(TextView)findViewById(R.id.check_dropbox_login);
		checkPassword=(TextView)findViewById(R.id.check_password);
		rengGo1.setOnClickListener(callTabs);
		rengGo2.setOnClickListener(callTabs);
		rengDropboxLogin.setOnClickListener(callDropboxLogin);
		rengCreateBackup.setOnClickListener(callBackup);
		rengRestoreBackup.setOnClickListener(callRestore);
		rengExport.setOnClickListener(callExport);
		rengImport.setOnClickListener(callImport);
		rengEmail.setOnClickListener(callEmail);
		rengRating.setOnClickListener(callRating);
		rengUpgrade.setOnClickListener(callUpgrade);
		rengSecurity.setOnClickListener(callSecurity);
		rengInfo.setOnClickListener(callInfo);
		
		boxGotoMenu=findViewById(R.id.box_goto_menu);
		boxOptionsMenu=findViewById(R.id.box_options_menu);
		tvGotoMenu=(TextView)findViewById(R.id.goto_menu);
		tvOptionsMenu=(TextView)findViewById(R.id.options_menu);
		mMenuTabs=(ImageButton)findViewById(R.id.menu);
		mMenuOptions=(ImageButton)findViewById(R.id.options);
		mMenuTabs.setOnClickListener(callMenuTabs);
		mMenuOptions.setOnClickListener(callMenuOptions);
		displayMenu=findViewById(R.id.display_menu);
		rengUpgrade.setVisibility(View.VISIBLE);
		sync.setOnClickListener(callSync);
	}
	
		
	////////////////////////////////////
	/////////////////////////////////////
	//ASYNC TASK
	private class getDirectoryDropbox extends AsyncTask<Void, Void, Boolean> {
		List<String> listNames=new ArrayList<String>();
		
		@Override
        protected Boolean doInBackground(Void... params) {
			try {
				DropboxAPI.Entry infoDir=mDBApi.metadata("/", 0, null, true, null);
				List<DropboxAPI.Entry> files = infoDir.contents;
				DateFormat df = new SimpleDateFormat("yyMMdd_kkmm");
				for (DropboxAPI.Entry entry: files) {
					String st=entry.fileName();
					if (st.contains("data_backup")){
						// substring(12) drops the twelve characters of "data_backup_", leaving the
						// stamp to parse.
						String stDateFile=st.substring(12);
						Date date;
						String stDateParse="";
						try {
							date = df.parse(stDateFile);
							stDateParse=( String) android.text.format.DateFormat.format("yyyy-MM-dd, kk:mm", date);
						} catch (ParseException e) {
							// A stamp that does not parse still adds an entry, with an empty
							// label.
							e.printStackTrace();
						}
						
						listNames.add(stDateParse);
					}
				}
				// The labels run from year down to minute with fixed-width fields, so string order
				// is time order and the reverse sort puts the newest first.
				if (listNames.size()>0) Collections.sort(listNames,Collections.reverseOrder());
			} catch (DropboxException e1) {
				e1.printStackTrace();
			}		
            // Dropbox errors are only logged and true is returned anyway; onPostExecute goes by
            // the size of the list alone.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        	super.onPostExecute(success);
        	if (listNames.size()>0){
        		String[] arrayNames = listNames.toArray(new String[listNames.size()]);
        		showDirectoryDropbox(arrayNames);
        	} else {
        		Toast toast=Toast.makeText(getApplicationContext(), res.getString(R.string.no_files_found), Toast.LENGTH_LONG);
				toast.show();
        	}
        	
        }
	}
	
	/**
	 * Uploads the local backup file data to Dropbox as data_backup_ plus the current yyMMdd_kkmm
	 * stamp; it returns 0 on success, 1 when unlinked, 2 on any other Dropbox error or a missing
	 * file, and 3 without storage.
	 */
	private class uploadBackup extends AsyncTask<Void, Void, Integer> {
		Calendar cal;
		String st;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			Log.i("TEST", "Starting Uploading Backup");
		}
		@Override
        protected Integer doInBackground(Void... params) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				cal = Calendar.getInstance();
				// The stamp has minute precision, and putFileOverwrite replaces, so two uploads in
				// the same minute share one remote file.
				st=( String) android.text.format.DateFormat.format("yyMMdd_kkmm", cal);
				File dbFile= new File(Environment.getExternalStorageDirectory() + "/Spensa/Backup", "data");
				InputStream in;
				try {
					in = new BufferedInputStream(new FileInputStream(dbFile));					
					try {
						mDBApi.putFileOverwrite("/data_backup_"+st, in, dbFile.length(), null);
					} catch (DropboxUnlinkedException e) {
						Log.e("TEST", "User has unlinked.");
						return 1;
					} catch (DropboxException e) {
						Log.e("TEST", "Something went wrong while uploading.");
						return 2;
					}
				} catch (FileNotFoundException e1) {
					Log.i("TEST", "File not found");
					e1.printStackTrace();
					return 2;
					
				}
			} else {
				
				return 3;
			}
			
			return 0;
		}
		
        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // The result is only logged; the chain goes on to checkFileChanges whether the upload
            // worked or not, unless JUST_LINK_BACKUP_UPLOAD is set.
            if (result==0) {
            	Log.i("TEST", "Success uploading File");
            } else {
            	Log.i("TEST", "Error uploading File");
            }
            if (!JUST_LINK_BACKUP_UPLOAD){
	            Log.i("TEST", "Going to Check for Faile Changes");
	            new checkFileChanges().execute();
            } else {
            	Log.i("TEST", "That's it. Just Upload Backup");
            }
        }
	}
	
	/**
	 * Downloads into the Backup folder: by default remote data_sync into local data_sync, or for a
	 * restore FILE_TO_DOWNLOAD into local data; it returns 0 on success, 1 when the download
	 * fails, 2 when the local file cannot be opened and 3 without storage.
	 */
	private class downloadFile extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected void onPreExecute(){
			Log.i("TEST", "Starting DownFile");
			if (MANUAL_SYNC) Toast.makeText(contextBackup, "Downloading File: Please wait...", Toast.LENGTH_LONG).show();
		}
		@Override
        protected Integer doInBackground(Void... params) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File folder= new File(Environment.getExternalStorageDirectory(), "Spensa/Backup");
				if (!folder.exists()) folder.mkdirs();
				String stFileToDownload="data_sync";
				String stFileSD="data_sync";
				if (JUST_LINK_DOWNLOAD_RESTORE){
					stFileToDownload=FILE_TO_DOWNLOAD;
					stFileSD="data";
				}
				
				File dbFile= new File(Environment.getExternalStorageDirectory() + "/Spensa/Backup", stFileSD);
				OutputStream out;
				try {
					out = new BufferedOutputStream(new FileOutputStream(dbFile));
					try {
					   DropboxAPI.DropboxFileInfo info = mDBApi.getFile(stFileToDownload, null, out, null);
					   Log.i("TEST", "The file's rev is: " + info.getMetadata().rev);				    
					} catch (DropboxException e) {
						// Unsuccessful download, remove dummy file
						dbFile.delete();
						Log.e("TEST", "Something went wrong while downloading.");
						return 1;
					}					
				} catch (FileNotFoundException e) {				
					dbFile.delete();
					e.printStackTrace();
					return 2;
				}			
			} else {
				return 3;
			}
			
			return 0;
		}
		
        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            if (result==0) {
            	Log.i("TEST", "Success Downloding File");
            	// A successful restore download closes the local database, restores from the
            	// downloaded file through Export and closes the screen.
            	if (JUST_LINK_DOWNLOAD_RESTORE){
            		Log.i("TEST", "This is only Restore a downloaded file");
            		Log.i("TEST", "Going to Restore");
            		mDbHelper.closeWithoutAlarm();
	            	export=new Export();
					export.Restore(contextBackup);
					finish();
					
            	} else {
	            	Log.i("TEST", "Going to backSync with TRUE");
					// A successful sync download merges with true, so backSync reads the fresh
					// data_sync.
					new backSync().execute(true);
	            	
            	}
            } else {
            	Log.i("TEST", "ERROR Downloading File");
            	// After a failed sync download, backSync still runs with false, so the local copy
            	// is uploaded anyway; a failed restore download ends the chain.
            	if (!JUST_LINK_DOWNLOAD_RESTORE){
            		Log.i("TEST", "Going to BackSync with FALSE");
            		backSyncingTask=new backSync().execute(false);
            	}
            	
            }
        }
	}
	
	//////////////////////////////////////////////
	//////////////////////////////////////////////
	//////////////////////////////////////////////
	
public class checkFileChanges extends AsyncTask<Context, Void, Integer> {
	String lastRev, stRev;
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		Log.i("TEST", "Starting Checking File");

	}
	
	@Override
    protected Integer doInBackground(Context... params) {				
		try {
			 DropboxAPI.Entry existingEntry = mDBApi.metadata("/data_sync", 1, null, false, null);					 
		     stRev = existingEntry.rev;	
		     Log.i("TEST", "The file's rev is now: " + existingEntry.rev);
		} catch (DropboxException e) {
			 Log.e("TEST", "Something went wrong while getting metadata.");
			 // stRev stays null here; the result==0 test in onPostExecute comes first, so
			 // compareTo is not reached with it.
			 return 1; // No existe el archivo
		}
		return 0; //Ok, el archivo existe	
		
	}
	
	@Override
	protected void onPostExecute(final Integer result){
		super.onPostExecute(result);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(contextBackup);
		
		// With no saved LAST_REV the default is the remote revision itself, so the first check
		// sees no change and does not download.
		lastRev = settings.getString("LAST_REV", stRev);
		if (result==0 && lastRev.compareTo(stRev)!=0){
			Log.i("TEST", "There is a new file for sync");
			Log.i("TEST", "Going to Download new file");
			downloadFileTask=new downloadFile().execute();
		} else {
			Log.i("TEST", "No new file for sync");
			Log.i("TEST", "Going to BackSync with FALSE");
			new backSync().execute(false);
		}
	}
}
/**
 * Opens the screen for the clicked id and always closes this one, even when no case matches, as
 * for imageButton7 and imageButton8.
 */
private void callTabs(int whichButton){
    	
		Intent i=null;
    	switch (whichButton) {
    	case R.id.imageButton1: i=new Intent(this, Accounts.class); break;
    	case R.id.imageButton2:i=new Intent(this, Statements.class); break;
    	case R.id.imageButton3: i=new Intent(this, Expenses.class); break;
    	case R.id.imageButton4:i=new Intent(this, Bills.class); break;
    	case R.id.imageButton5: i=new Intent(this, Budget.class); break;
    	case R.id.imageButton6:i=new Intent(this, Projects.class); break;
    	case R.id.imageButton9: i=new Intent(this, DatabaseInfo.class); break;
    	case R.id.reng_go_to_cat:i=new Intent(this, CatSettings.class); break;
    	case R.id.reng_go_to_chart:
    		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();			
			// Rotation 0 keeps the layout's width and height; any other rotation swaps them, so
			// the extras are given in rotation-0 terms.
			int rotation = display.getOrientation();
			int width, hight;
			if (rotation==0){
				width =layout.getWidth();
				hight=layout.getHeight();				
			 } else {
				hight =layout.getWidth();
				width=layout.getHeight();
			 }
        	i=new Intent(this, AllGraphs.class);
        	i.putExtra("WIDTH", width);
        	i.putExtra("HIGHT", hight);
        	break;
    	}
		if (i!=null) startActivity(i);
		// imageButton9 reopens this same screen as a new instance before this one finishes.
		finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done=false;
		// Back closes an open menu panel instead of leaving; with no panel open the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
			if (showMenuOptions || showMenuTabs){
				showMenuOptions=false;
				showMenuTabs=false;
				displayMenu.setVisibility(View.GONE);
				done=true;
			}
		} 
		if (!done) done=super.onKeyDown(keyCode, event);
		return done;
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Coming back from the background with a password set opens the prompt, unless the return
		// was from an activity started for result here.
		if  (!fromOtherActivity){
			Boolean passwordActivated = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("PASSWORD_ACTIVATED", false);
			if (passwordActivated){
				Intent intentImport = new Intent(this, EnterPassword.class);
				intentImport.putExtra("ACTION", 1);
				startActivityForResult(intentImport, ACTION_ENTER_PASSWORD);
			}
		}
		fromOtherActivity=false;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Counts are refreshed on every resume, so a restore or import shows up at once.
		fillBackupData();
		fillCurrentData();	
		
		showMenuOptions=false;
		showMenuTabs=false;
		displayMenu.setVisibility(View.GONE);

		// True only right after the Dropbox login flow has returned to this activity.
		if (mDBApi.getSession().authenticationSuccessful()) {
            try {
                // MANDATORY call to complete auth.
                // Sets the access token on the session
                mDBApi.getSession().finishAuthentication();

                AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();

                // The tokens are saved under the keys getStoredKeys reads, which turns the login
                // check mark on and lets restore go ahead.
                storeKeys(tokens.key, tokens.secret);
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the directory listing is cancelled; the sync-chain tasks are not tracked here.
		if (mTask!=null){
			if (mTask.getStatus()!=AsyncTask.Status.FINISHED)
				mTask.cancel(true);
		}
		mDbHelper.closeAll();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before setViews looks up views, the database
		// opened before onResume counts records, and mDBApi built before onResume asks it about
		// authentication.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res=getResources();
		setContentView(R.layout.database);
		mDbHelper=new DataDbAdapter(this);
		mDbHelper.open();
		setViews();
		AndroidAuthSession session = buildSessionDropbox();
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        	SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	vibrationOn=settings.getBoolean("VIBRATION_ACTIVATED", true);	
        checkSyncStatus();
	}
	
	///////////////////
	///////////////////
	//SYNC with Dropbox
	
	public class createLinkDropBox extends AsyncTask<Context, Void, Boolean> {
	    @Override
	    protected void onPreExecute(){
	    	JUST_BACKUP=true;
	    	Log.i("TEST", "Starting creating Link");
	    	super.onPreExecute();	    	
	    }
	    @Override
	    protected Boolean doInBackground(Context... params) {	    	
	      try{  
		      // The context comes from execute, and getFileChosen passes the activity itself.
		      contextBackup=params[0];	    	  
		      final String DROPBOX_KEY="YOUR_APP_KEY";
		      final String DROPBOX_SECRET="YOUR_APP_SECRET";
		      AppKeyPair appKeys = new AppKeyPair(DROPBOX_KEY, DROPBOX_SECRET);
		      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(params[0]);	    		
			  // The tokens are read from the same preferences that storeKeys writes.
			  String stKey=settings.getString("DROPBOX_KEY", null);
			  String stSecret=settings.getString("DROPBOX_SECRET", null);
			  Log.i("TEST", "Getting Keys");
		      accessToken = new AccessTokenPair(stKey, stSecret);	 
		      AndroidAuthSession session = new AndroidAuthSession(appKeys, HomeScreen.ACCESS_TYPE, accessToken);
		      mDBApi = new DropboxAPI<AndroidAuthSession>(session); 	    	    
		      ((AndroidAuthSession)mDBApi.getSession()).setAccessTokenPair(accessToken);	    	
		      Log.i("TEST", "Getting Session:"+((AndroidAuthSession)mDBApi.getSession()).authenticationSuccessful());
	      } catch (Exception e) {
	    	  e.printStackTrace();
	    	  Log.i("TEST", "Returning False");
	    	  return false;
	      }	      
	      
	      Log.i("TEST", "Returning True");
	      return true;
	    }
	    
	    @Override
	    protected void onPostExecute(final Boolean result) {
	        super.onPostExecute(result);
	        if (!result) JUST_BACKUP=true;
	        if (JUST_LINK_DOWNLOAD_RESTORE){
	        	Log.i("TEST", "Going to Download");
	        	downloadFileTask=new downloadFile().execute();
	        } else {
	        	Log.i("TEST", "Going to Backup Before SYNC");
	        	new backupBeforeSync().execute();
	        }	        
	    }
	}
	
	
	/**
	 * A session with stored tokens starts out linked; without them it is unlinked until
	 * startAuthentication and finishAuthentication have run.
	 */
	private AndroidAuthSession buildSessionDropbox() {
		final String DROPBOX_KEY="YOUR_APP_KEY";
		final String DROPBOX_SECRET="YOUR_APP_SECRET";
        AppKeyPair appKeys = new AppKeyPair(DROPBOX_KEY, DROPBOX_SECRET);
        String[] stored = getStoredKeys();
        AndroidAuthSession session;
        if (stored != null) {
            accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeys, HomeScreen.ACCESS_TYPE, accessToken);
        } else {
            session = new AndroidAuthSession(appKeys, HomeScreen.ACCESS_TYPE);
        }
        return session;
    }
    
    private void storeKeys(String stKey, String stSecret) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
        editor.putString("DROPBOX_KEY", stKey);
        editor.putString("DROPBOX_SECRET", stSecret);
        // commit writes synchronously, so the tokens can be read back right away.
        editor.commit();
    }
	
    private String[] getStoredKeys(){
    	String stKey;
    	String stSecret;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	stKey=settings.getString("DROPBOX_KEY", null);
    	stSecret=settings.getString("DROPBOX_SECRET", null);
    	// Both values must be present; either one missing counts as not logged in.
    	if (stKey==null || stSecret==null){
    		return null;
    	} else {
    		return new String[]{stKey, stSecret};
    	}
    }

private void afterMessageBeforeLoginFirstTime(){
	Toast.makeText(this, "Please wait...", Toast.LENGTH_LONG).show();
   	// Hands over to the Dropbox login; onResume completes it and stores the tokens on return.
   	mDBApi.getSession().startAuthentication(this);
}


private boolean getSessionDropbox(){
	boolean enter=false;
	String[] stored = getStoredKeys();
    if (stored != null) {
        accessToken = new AccessTokenPair(stored[0], stored[1]);
        // Stored tokens are put on the existing session rather than building a new one.
        mDBApi.getSession().setAccessTokenPair(accessToken);
        enter=true;
    } else {
    	callDialogLoginFirst();
    }
    return enter;
}


/**
 * Uploads the local data_sync as remote /data_sync and ends the chain; on success the new revision
 * is saved as LAST_REV, so the next checkFileChanges downloads only when the remote file has
 * changed since.
 */
private class uploadFile extends AsyncTask<String, Void, Integer> {
	@Override
	protected void onPreExecute(){
		Log.i("TEST", "Starting uploading new file");
		if (MANUAL_SYNC) Toast.makeText(contextBackup, "Uploading File: Please wait...", Toast.LENGTH_LONG).show();
	}
	@Override
    protected Integer doInBackground(String... params) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {	
			File dbFile= new File(Environment.getExternalStorageDirectory() + "/Spensa/Backup", "data_sync");
			InputStream in;
			try {
				in = new BufferedInputStream(new FileInputStream(dbFile));					
				try {
					DropboxAPI.Entry newEntry=mDBApi.putFileOverwrite("/data_sync", in, dbFile.length(), null);
					String stRev=newEntry.rev;
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(contextBackup);
					SharedPreferences.Editor editor = settings.edit();
			        editor.putString("LAST_REV", stRev);
			        editor.commit();
					Log.i("TEST", "The uploaded file's rev is: " + newEntry.rev);
					Log.i("TEST", "The Date is: " + newEntry.modified);
				} catch (DropboxUnlinkedException e) {
					Log.e("TEST", "User has unlinked.");
					return 1;
				} catch (DropboxException e) {
					Log.e("TEST", "Something went wrong while uploading.");
					return 2;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// Codes are 0 success, 1 unlinked, 2 other Dropbox error, 4 missing local file and
				// 5 without storage.
				return 4;			
			}
		} else {			
			return 5;
		}
		return 0;
	}
	
    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        
        if (result==0) {
        	Log.i("TEST", "Success uploading new file");        	
        } else {
        	Log.i("TEST", "Error uploading new file");
        }
        // The finishing toast appears on every outcome, failed uploads included.
        if (MANUAL_SYNC) Toast.makeText(contextBackup, "Sync is finished", Toast.LENGTH_SHORT).show();
    }
}

	//////////////////////////////////////////////////
	////////////////////////////////////////////
	//Sync Information after sync
	
	private void checkSyncStatus(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean newSync=settings.getBoolean("NEW_SYNC_INFO", false);
		if (newSync){
			SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean("NEW_SYNC_INFO", false);
	        editor.commit();
			Intent i=new Intent(this, SyncInfo.class);
			startActivity(i);
		}
	}
	
	/////////////////////////////////////////////
	/////////////////////////////////////////////
	/////////////////////////////////////////
	//Login Password
	private void checkPasswordAndLogin(){
		boolean passwordActivated=false;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		passwordActivated = settings.getBoolean("PASSWORD_ACTIVATED", false);		
		
		if (passwordActivated){
			checkPassword.setBackgroundResource(R.drawable.check_on);
		} else {
			checkPassword.setBackgroundResource(R.drawable.check_off);
		}
        
		String[] stored = getStoredKeys();
		if (stored!=null){
			checkDropboxLogin.setBackgroundResource(R.drawable.check_on);
		} else {
			checkDropboxLogin.setBackgroundResource(R.drawable.check_off);
		}
        
	}
	
	
	
	
	///////////////////////////////
	///////////////////////////////
	//Fill Backups Data
	private void fillBackupData(){
		int xBackupTotTran=0;
		int xBackupTotAcc=0;
		int xBackupTotCat=0;
		long lastBackup=0;
		String stPath=null;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
        	String dbfile = Environment.getExternalStorageDirectory()+java.io.File.separator+"Spensa/Backup/data";
            File f=new File(dbfile);
            if	(f.exists()){
		            SQLiteDatabase db = null;
		            try {
		                db = SQLiteDatabase.openDatabase(dbfile, null, SQLiteDatabase.OPEN_READONLY);
		                
		                if (db.isOpen()){
		                	lastBackup=f.lastModified();
		                	stPath=f.getPath();		                	              	
		                	
		                	Cursor cursor=db.query("T1", new String[]{"_id"},
		            				null, null, null, null, null);
		                	xBackupTotTran=cursor.getCount();
		                	cursor.close();
		                	cursor = db.query("T3",
		            				new String[]{"_id"},
		            				null, null, null, null, null);
		                	xBackupTotAcc=cursor.getCount();
		                	cursor.close();
		                	
		                	cursor = db.query("T2",
		            				new String[]{"_id"},
		            				null, null, null, null, null);
							xBackupTotCat=cursor.getCount();
							cursor.close();		                	
		                }
		                
		                // Closed in the try block as well as in the catch, so an exception before
		                // this line still releases the file.
		                db.close();
		                
		            }  catch(Exception ex) {
		            	xBackupTotAcc=0;
		            	xBackupTotTran=0;
		            	xBackupTotCat=0;
		            	lastBackup=0;
		            	// On any failure the counts fall back to 0 and the path line shows an
		            	// error text.
		            	stPath="Error: Backup no found";
		            	if (db!=null) db.close();
		              ex.printStackTrace();
		            }
		        } 
            }
		backupTotAcc.setText(new StringBuilder().append(xBackupTotAcc).toString());
		backupTotTran.setText(new StringBuilder().append(xBackupTotTran).toString());
		backupTotCat.setText(new StringBuilder().append(xBackupTotCat).toString());
	 	backupDate.setText(res.getString(R.string.last_backup) + ": " +
	 			android.text.format.DateFormat.format(res.getString(R.string.mmm_d_yyyy_h_mmaa), lastBackup));
	 	backupPath.setText(stPath);

	}

	/**
	 * Shows the live database's counts through DataDbAdapter, which must have been opened in
	 * onCreate.
	 */
	private void fillCurrentData(){
		int xCurrentTotTran=0;
		int xCurrentTotAcc=0;
		int xCurrentTotCat=0;
		
		xCurrentTotTran=mDbHelper.getTotTransactions();
		xCurrentTotAcc=mDbHelper.numTotAccounts();
		xCurrentTotCat=mDbHelper.NumCategories();
		
		dbTotAcc.setText(new StringBuilder().append(xCurrentTotAcc).toString());
		dbTotTran.setText(new StringBuilder().append(xCurrentTotTran).toString());
		dbTotCat.setText(new StringBuilder().append(xCurrentTotCat).toString());
	}
	
	//////////////////////////////
	//////////////////////////////
	//Backup
	private class backupBeforeSync extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute(){
			Log.i("TEST", "Starting Backup Before Sync");
		}
		@Override
	    protected Integer doInBackground(Void... params) {
			Integer syncCreated=0;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {				
				File dbFile= getDatabasePath(DataDbAdapter.DATABASE_NAME);				
				File exportDir= new File(Environment.getExternalStorageDirectory(), "Spensa/Backup");
				if (!exportDir.exists())  exportDir.mkdirs();
				File file=null; 
				file=new File(exportDir, dbFile.getName());					
				try {
					// createNewFile does nothing when the file exists; copyFile's FileOutputStream
					// truncates it anyway.
					file.createNewFile();
					copyFile(dbFile, file);						
				} catch (IOException e) {
					syncCreated=1;
					Log.e("mypck", e.getMessage(), e);
					return syncCreated;
					
				}		
				syncCreated=0;
			} else {
				syncCreated=2;
			}
			return syncCreated; 
	    }
		@Override
	    protected void onPostExecute(Integer syncCreated) {
			if (syncCreated==0) {
				Log.i("TEST", "Success copying File");
				try{
					// The copy is reopened and set to journal_mode=DELETE so it stands alone as a
					// single file; the returned mode is read only to step the cursor.
					SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()+File.separator+"Spensa/Backup/data", null, SQLiteDatabase.CREATE_IF_NECESSARY);	        
			        Cursor c = db.rawQuery("PRAGMA journal_mode=DELETE;", null);
			        if(c.moveToFirst()) {
			           @SuppressWarnings("unused")
			        String result = c.getString( 0 ); 
			        }
			        c.close();
			        db.close();
				}catch (SQLiteException e){
					e.printStackTrace();
				}
			} else {
				Log.i("TEST", "Error copying file");
			}
			// The upload step is decided by JUST_BACKUP alone, so it runs even after a failed
			// copy.
			if (!JUST_BACKUP) {
				Log.i("TEST", "Going to upload Backup");
				uploadFileTask=new uploadBackup().execute();
			} else {
				Log.i("TEST", "This was just create Backup");
			}
			
	    }
		
		/**
		 * Copies the whole file through transferTo, forces both channels to storage and closes
		 * them in finally; an open failure on either side throws IOException to the caller.
		 */
		void copyFile(File src, File dst) throws IOException {
		    FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = null;
		    try
		    {
		        outChannel = new FileOutputStream(dst).getChannel();
		        inChannel.transferTo(0, inChannel.size(), outChannel);
		        outChannel.force(true);
		        inChannel.force(true);
		    }
		    finally
		    {
		        if (inChannel != null)
		            inChannel.close();
		        if (outChannel != null)
		            outChannel.close();
		    }
		}
	}	
	
	/////////////////////////////////
	//////////////////////////////////
	//BACK SYNC
	private class backSync extends AsyncTask<Boolean, Void, Boolean>{
		DataDbAdapter mDbHelper2;
		int [] totCat;
		int [] totAcc;
		int [] totExp;
		boolean firstTime=false;
		
		@Override
		protected void onPreExecute(){
			Log.i("TEST", "Starting BackSync");
			if (MANUAL_SYNC) Toast.makeText(contextBackup, "Syncing: Please wait...", Toast.LENGTH_LONG).show();
			
			// The adapter is opened on the UI thread before doInBackground uses it, and
			// onPostExecute closes it.
			mDbHelper2= new DataDbAdapter(contextBackup);    	
			mDbHelper2.open();
		}
		
		@Override
	    protected Boolean doInBackground(Boolean... arg0) {
			
			// With no accounts the merge is skipped and firstTime sends onPostExecute to a
			// restore, which ends the chain there.
			if ((mDbHelper2.numTotAccounts()>0)){
				mDbHelper2.addSyncEntries();
				File sdFile = new File(Environment.getExternalStorageDirectory()+"/Spensa/Backup", "data_sync");
				// Zero-filled, so the counts are 0 whenever no merge happens.
				totCat=new int[3];
				totAcc=new int[3];
				totExp=new int[3];
				// A merge needs both the downloaded file and a true argument; a failed or skipped
				// download passes false.
				if (sdFile.exists() && arg0[0]){
					Log.i("TEST", "SYNCING");					
					// Attach comes first because syncCat, syncAcc and syncExp work across both
					// databases; each returns three counts stored below as deleted, new and
					// changed.
					mDbHelper2.attachDatabase();	    	
					totCat=mDbHelper2.syncCat();
					totAcc=mDbHelper2.syncAcc();
					totExp=mDbHelper2.syncExp();
					mDbHelper2.detachDatabase();
					mDbHelper2.addSyncEntries();
					return true; //Information has changed		
				} else {
					Log.i("TEST", "NO SYNCING");
					return false;
				}  
			} else {
				Log.i("TEST", "NO SYNCING: FIRST TIME");
				firstTime=true;
				return false;
			}
			
	    }
		@Override
	    protected void onPostExecute(final Boolean result) {
			mDbHelper2.closeWithoutAlarm();
			if (firstTime){
				Log.i("TEST", "First Time");				
				Log.i("TEST", "Going to Restore");				
				export=new Export();
				export.Restore(contextBackup);				
			} else {
				if (result){
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(contextBackup);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("TOT_DEL_CAT", totCat[0]);
					editor.putInt("TOT_NEW_CAT", totCat[1]);
					editor.putInt("TOT_CHG_CAT", totCat[2]);
					editor.putInt("TOT_DEL_ACC", totAcc[0]);
					editor.putInt("TOT_NEW_ACC", totAcc[1]);
					editor.putInt("TOT_CHG_ACC", totAcc[2]);
					editor.putInt("TOT_DEL_EXP", totExp[0]);
					editor.putInt("TOT_NEW_EXP", totExp[1]);
					editor.putInt("TOT_CHG_EXP", totExp[2]);
					// NEW_SYNC_INFO is set only if something changed; e.g. totCat {0,2,0} with all
					// else zero sums to 2, so the summary is shown on the next onCreate.
					if ((totCat[0]+totCat[1]+totCat[2]+totAcc[0]+totAcc[1]+totAcc[2]+totExp[0]+totExp[1]+totExp[2])>0)
						editor.putBoolean("NEW_SYNC_INFO", true);
					else
						editor.putBoolean("NEW_SYNC_INFO", false);
			        editor.commit();
				}
				Log.i("TEST", "Going to copyDBtoSDCard");
				// Runs after any merge, or none, so the current local database is always what gets
				// uploaded.
				new copyDbToSDCardSync().execute();
			}
	    }		  
	}
	
	
	/////////////////////////////////////
	///////////////////////////////////////
	//SYNC with SDCARD		
	
	private class copyDbToSDCardSync extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute(){
			Log.i("TEST", "Starting copyDBToSDCard");
		}
		@Override
	    protected Integer doInBackground(String... params) {
			String state = Environment.getExternalStorageState();
			Integer fileCopied=0;
			if (Environment.MEDIA_MOUNTED.equals(state)) {				
				File dbFile= getDatabasePath(DataDbAdapter.DATABASE_NAME);				
				File exportDir= new File(Environment.getExternalStorageDirectory(), "Spensa/Backup");
				if (!exportDir.exists())  exportDir.mkdirs();
				File file=null; 
				file=new File(exportDir, dbFile.getName()+"_sync");					
				try {
					file.createNewFile();
					copyFile(dbFile, file);						
				} catch (IOException e) {
					fileCopied=1;
					Log.e("mypck", e.getMessage(), e);
					return fileCopied;					
				}		
				Log.i("TEST", "Succes coping file");
				fileCopied=0;
			} else {
				fileCopied=2;
				Log.i("TEST", "Error copying file");
			}
			return fileCopied;
	    }
		@Override
	    protected void onPostExecute(Integer fileCreated) {
			if (fileCreated==0) {
				// Unlike backupBeforeSync, an SQLiteException while reopening the copy is not
				// caught here.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()+File.separator+"Spensa/Backup/data_sync", null, 
						SQLiteDatabase.CREATE_IF_NECESSARY);	        
		        Cursor c = db.rawQuery("PRAGMA journal_mode=DELETE;", null);
		        if(c.moveToFirst()) {
		           @SuppressWarnings("unused")
		        String result = c.getString( 0 ); 
		        }
		        c.close();
		        db.close();
		        
				Log.i("TEST", "Going to upload new file");
				new uploadFile().execute();
			} 		
	    }
		
		/**
		 * Same copy as backupBeforeSync.copyFile: one transferTo of the full size, forced to
		 * storage, channels closed in finally.
		 */
		void copyFile(File src, File dst) throws IOException {
		    FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = null;
		    try
		    {
		        outChannel = new FileOutputStream(dst).getChannel();
		        inChannel.transferTo(0, inChannel.size(), outChannel);
		        outChannel.force(true);
		        inChannel.force(true);
		    }
		    finally
		    {
		        if (inChannel != null)
		            inChannel.close();
		        if (outChannel != null)
		            outChannel.close();
		    }
		}
	}		
	
}
