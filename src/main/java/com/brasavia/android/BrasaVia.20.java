package com.brasavia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrasaVia extends ActionBarActivity  implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	

	public Hashtable<String, String> defaultParams = null; 
	String selectedItem;
	ArrayList<String> items;
	JSONArray savedIssues;
	int itemIndex;
	SplashAd mySplashAd;
	RelativeLayout midResView;
	
        public static String issueDbPath = "";
    public static Context myAppContext2;
    
    File localTempFolder;
    String pSetup;
    public String localStorage;
    public String dataStorage;

    public LinkedList<String> zippedImagesDownloadQueue;
    
    public static boolean splashAdShown = false;
    
    // BEGIN Begin the saved edition UI and loading functions

	/**
	 * Show the saved issues
	 */
	public void showOfflineMenu (boolean show10) {
		Log.d("D","OFFLINE DEBUG 2. IN SHOWOFFLINE MENU");
                
		DebugLog.log("D","Brasavia.showOfflineMenu reached showIssues=" + show10);
		items = new ArrayList<String>();
		savedIssues = getSavedIssues();
		if (savedIssues != null) {
			Log.d("D","OFFLINE DEBUG 3. SAVED ISSUES IS NOT NULL " + savedIssues.toString() + " length=" + savedIssues.length());
			DebugLog.log("D","BrasaVia.showOfflineMenu savedIssues != null, " + savedIssues.toString() + " length=" + savedIssues.length());
			int length = savedIssues.length();
			for (int i = 0; i < length; ++i) {
				try {
					JSONObject currentSavedIssue = savedIssues.getJSONObject(i);
					Log.d("D","OFFLINE DEBUG 4. CURRENT SAVED ISSUE = " + currentSavedIssue.toString());
					DebugLog.log("D","BrasaVia.showOfflineMenu got savedIssue " + currentSavedIssue.toString() + " i=" + i);
					if (currentSavedIssue != null && currentSavedIssue.getString("paper") != null && currentSavedIssue.getString("issue") != null) {
						Log.d("D","OFFLINE DEBUG 5. ");
						String date = currentSavedIssue.getString("issue");

						if (getResources().getString(R.string.language).equalsIgnoreCase("english")) {
	                        date = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                    } else if (getResources().getString(R.string.language).equalsIgnoreCase("french")) {
	                      String frenchdatePart = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                      try {
		                      	Date truedate = new Date(frenchdatePart);
		                      	Format formatter = new SimpleDateFormat("EEEE", Locale.FRENCH);
		                      	String s = formatter.format(new Date(frenchdatePart));
		                    	date = s + " " + date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                    } catch (Exception e) {
		                      	date = date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                      }
	                    } else if (getResources().getString(R.string.language).equalsIgnoreCase("german")) {
	                      String germandatePart = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                      try {
		                      	Date truedate = new Date(germandatePart);
		                      	Format formatter = new SimpleDateFormat("EEEE", Locale.GERMAN);
		                      	String s = formatter.format(new Date(germandatePart));
		                    	date = s + " " + date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                    } catch (Exception e) {
		                      date = date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                    }
	                    }
	                    else {
	                    	date = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                    }
								
						Log.d("D","OFFLINE DEBUG 6. date = " + date);
						String item_string = currentSavedIssue.getString("edition")
								+ " - " + date;
						Log.d("D","OFFLINE DEBUG 7. date = " + date);
						items.add(item_string);
					}
				} catch (JSONException e) {
					DebugLog.log("D","BrasaVia.showOfflineMenu JSONException when parsing savedIssues i=" + i);
					e.printStackTrace();
				}
			}

		}

		DebugLog.log("D","BrasaVia.showOfflineMenu items.size=" + items.size());
		if (items.size() > 0 && show10) {
			DebugLog.log("D","BrasaVia.showOfflineIssues got inside items size check, building dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			selectedItem = items.get(0).toString(); // Default choice
			itemIndex = 0;
			try{
				if (defaultParams.get("isNNB")!=null && defaultParams.get("isNNB").equals("1")) {   
					builder.setTitle(Translator.getInstance().offlineIssuesNNB);
				}else{
					builder.setTitle(Translator.getInstance().offlineIssues);
				}
 			}catch(Exception e){
				builder.setTitle(Translator.getInstance().offlineIssues);
			}
			builder.setSingleChoiceItems(
					items.toArray(new CharSequence[items.size()]), 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item >= items.size()) {
								item = 0;
							}
							itemIndex = item;
							selectedItem = items.get(item).toString();
						}

					});
			builder.setPositiveButton(Translator.getInstance().confirmOK,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						JSONObject item = (JSONObject) savedIssues.get(itemIndex);
						String javascript = "javascript: xc_setNewspaperAndRead('"
								+ getString(R.string.pSetup)
								+ "','"
								+ BrasaViaUtil.getMachineId()
								+ "','"
								+ item.getString("issue")
								+ "','"
								+ item.getString("edition")
								+ "','"
								+ item.getString("paper") + "')";

						executeJavascript(javascript);
					} catch (JSONException e) {
					}
				}
			});
			
			try {
				Log.d("D","NNB DEBUG DETERMINING IS NNB");
				
				if (defaultParams.get("isNNB")!=null && defaultParams.get("isNNB").equals("1")) { 	
					Log.d("D","NNB DEBUG DETERMINED TO BE NNB");
					 
					builder.setNegativeButton(Translator.getInstance().confirmCancelNNB, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       }).setCancelable(true);					
				}
				else {
					Log.d("D","NNB DEBUG DETERMINED NOT TO BE NNB");
					builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       }).setCancelable(true);					
				}
			} catch (Exception e) {
				Log.d("D","NNB DEBUG ERROR WITH E = " + e.getMessage());
				builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       }).setCancelable(true);				
			}

			AlertDialog alert = builder.create();
			alert.show();
		} else if (items.size() == 0) {
			DebugLog.log("D","BrasaVia.showOfflineIssues got items.size = 0, showing no issues saved dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Translator.getInstance().offlineNoIssues);
			builder.setPositiveButton(Translator.getInstance().confirmExit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

private JSONArray getSavedIssues() {
		DebugLog.log("D","BrasaVia.getSavedIssues reached");
		JSONArray dbs = new JSONArray();
		SQLiteDatabase databaseSQLite;
	   	try {
		    databaseSQLite = SQLiteDatabase.openDatabase(this.localStorage + "database.db",null,1);
		    
		    Cursor dataTable = databaseSQLite.rawQuery("SELECT * FROM databases ORDER BY db_issue DESC", null);
			    	
		    if (dataTable.moveToFirst()) {
		    	int db_filenameIndex = dataTable.getColumnIndex("db_filename");
		    	int db_editionIndex = dataTable.getColumnIndex("db_edition");
		    	int db_issueIndex = dataTable.getColumnIndex("db_issue");
		    	int db_paperIndex = dataTable.getColumnIndex("db_paper");		    	
		    	
		    	do {
		    		JSONObject db = new JSONObject();
		    		String db_edition = "";
		    		if (db_editionIndex != -1) db_edition = dataTable.getString(db_editionIndex);
		    		String db_issue = "";
		    		if (db_issueIndex != -1) db_issue = dataTable.getString(db_issueIndex);
		    		String db_paper = "";
		    		if (db_paperIndex != -1) db_paper = dataTable.getString(db_paperIndex);
		    		if(db_filenameIndex != -1) {
		    			String dbPath = this.localStorage + dataTable.getString(db_filenameIndex);
		    			SQLiteDatabase pageSQLite = SQLiteDatabase.openDatabase(dbPath,null,1);
	    				Cursor pageTable = pageSQLite.rawQuery("SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1", null);
				    	if(pageTable.moveToFirst()) {
				    		pageSQLite.close();
				    	}	
		    			    	
		    		}
		    		db.put("edition", db_edition);
		    		db.put("issue",db_issue);
		    		db.put("paper",db_paper);
		            dbs.put(db);
		        } while (dataTable.moveToNext());
		    	databaseSQLite.close();
		    }   
		} catch(Exception exception) {
			DebugLog.log("D","Exception in BrasaVia.getSavedIssues");
			exception.printStackTrace();
		}			   	
	   	DebugLog.log("D","BrasaVia.getSavedIssues returning");
	 	return dbs;	
	}

	public void clearPageViewsOnLowMemory() {
		DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory reached with no pageview passed");
		clearPageViewsOnLowMemory(-1);
	}
	public void clearPageViewsOnLowMemory(int exceptPageId) {
		DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory reached with pageview passed");
		try {

			
			for(int x = midResView.getChildCount(); x>=0; x--) {
				DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory calling x=" + x);
				if(midResView.getChildAt(x) instanceof PageView) {
					PageView pvMid = (PageView) midResView.getChildAt(x);
					if(pvMid.pageId != exceptPageId) {
						DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory Clearing pageview at index " + x);
						pvMid.clearOnLowMemory();	
					}	
				}					
			}
			System.gc();	
			
		} catch (Exception e) {
			DebugLog.log("D","Exception in BrasaVia.clearPageViewsOnLowMemory");
			e.printStackTrace();
		}
	}	

	public void showSplashAdv() {
		if (mySplashAd != null && !splashAdShown) {
			mySplashAd.show();
			splashAdShown = true;
		}
	}
	
	public static void changeNetwork(int defaultVal) {
		UserSettings userSettings = new UserSettings(myAppContext2);
		UserSettings optionUserSettings = new UserSettings(myAppContext2, "optionpagesettings.txt");
		
		DebugLog.log("D","2189 Forced Network Value is 1 : " + optionUserSettings.readSetting("forcedNetworkValue"));
		if ((optionUserSettings.readSetting("forcedNetworkValue")!=null)&&(optionUserSettings.readSetting("forcedNetworkValue")!="")){
			DebugLog.log("D","2189 Forced Network Value is 2: " + optionUserSettings.readSetting("forcedNetworkValue"));
            String networkSetting=optionUserSettings.readSetting("forcedNetworkValue");
            defaultVal = Integer.parseInt(networkSetting);
    	}
		DebugLog.log("D","2189 USET Before = " + userSettings.readSetting("network"));		
		userSettings.saveSetting("network", Integer.toString(defaultVal));
		optionUserSettings.saveSetting("network", Integer.toString(defaultVal));
		optionUserSettings.saveSetting("networkSaved", Integer.toString(defaultVal));
		DebugLog.log("D","2189 USET After = " + userSettings.readSetting("network"));


		executeJavascript("xc_refreshNetworkSetting(" +defaultVal+ ")");
		
	}
	public static void changeNetwork() {
		UserSettings userSettings = new UserSettings(myAppContext2);
		UserSettings optionUserSettings = new UserSettings(myAppContext2, "optionpagesettings.txt");
		
		optionUserSettings.saveSetting("forcedNetworknetwork", "");
		if ((optionUserSettings.readSetting("networkSaved")!=null)&&(optionUserSettings.readSetting("networkSaved")!="")){
            String networkSetting=optionUserSettings.readSetting("networkSaved");
            executeJavascript("xc_refreshNetworkSetting(" +Integer.parseInt(networkSetting)+ ")");    			
    	}else{
    		String networkSetting=optionUserSettings.readSetting("network");
            executeJavascript("xc_refreshNetworkSetting(" +Integer.parseInt(networkSetting)+ ")");    			
    		
    	}
	}
	
	/**
	 * Gets the application's SharedPreferences containing persistent settings.
	 * 
	 * @return the application's preferences
	 */
	public SharedPreferences getBrasaViaPreferences() {
		return getSharedPreferences(BrasaVia.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the Application's current version.
	 * 
	 * @param context
	 *            the Application's current context.
	 * @return the application's current version code.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
    
    public static String manipulatePdf(String src) throws IOException, DocumentException {
    	String pathToUse = src.substring(0,src.length()-4);
    	pathToUse = pathToUse + "_rotated.pdf";
        PdfReader reader = new PdfReader(src);
        int n = reader.getNumberOfPages();
        for (int i = 1; i <= n; i++) {
            PdfDictionary pageDict = reader.getPageN(i);
            pageDict.put(PdfName.ROTATE, new PdfNumber(0));
        }
        PdfStamper stamper = new PdfStamper(reader,new FileOutputStream(pathToUse));
        stamper.close();
        reader.close();
        return pathToUse;
    }	
	
	public String downloadZippedImages(String toLoad,String urlAddition) {
		DebugLog.log("D","downloadZippedImages reached toLoad="+toLoad);
		try {
			toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
			urlAddition = URLDecoder.decode(urlAddition, Charset.defaultCharset().displayName());
		} catch (Exception e) {
			e.printStackTrace();	
		}	
		DebugLog.log("D","downloadZippedImages localUrl="+urlAddition);
		DebugLog.log("D","downloadZippedImages toLoad="+toLoad);	
		String zipPath = dataStorage + urlAddition.substring(1) + "archive.zip";
		if (isInsideDataStorage(zipPath)) {
			try {
				WebUtil.saveUrl(zipPath, toLoad, localTempFolder);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} else {
			DebugLog.log("D","downloadZippedImages path outside data storage localUrl="+urlAddition);
		}
		return zipPath;
	} 

	private boolean isInsideDataStorage(String path) {
		try {
			String base = new File(dataStorage == null || dataStorage.length() == 0 ? "." : dataStorage).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(basePrefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void checkIfZippedImagesDownloadQueueIsEmpty() {	
		if (!zippedImagesDownloadQueue.isEmpty()) {
			while (!zippedImagesDownloadQueue.isEmpty()) {
				String url = zippedImagesDownloadQueue.removeFirst();
				DebugLog.log("D","DownloadTaskQueueDebug downloadQueueThread processing request for " + url);
				String stringParams = url.substring(url.indexOf("?")+1);
				DebugLog.log("stringParams",stringParams);
				final Hashtable<String,String> params = BrasaViaUtil.getParams(stringParams);
				downloadZippedImages(params.get("toLoad"),params.get("localUrl"));
				DebugLog.log("D","DownloadTaskQueueDebug finished downloadZippedImages for " + url);
				Thread t = new Thread() {   
					@Override 
					public void run() {
						DebugLog.log("D","DownloadTaskQueueDebug (extract thread) starting zip extraction for " + url);
						extractZippedImages(params.get("localUrl"),params.get("pageId"),params.get("lun"));
						DebugLog.log("D","DownloadTasKQueueDebug (extract thread) finished zip extraction for " + url);
					}
					
					public void extractZippedImages(String urlAddition, String pageId, String lun) { 
						ArrayList<String> imageFiles = null;
						if (isInsideDataStorage(dataStorage + urlAddition + "archive.zip")) {
							imageFiles = BrasaViaUtil.getFileListAndExtractAll(dataStorage + urlAddition + "archive.zip",dataStorage,localStorage);
						}
						DebugLog.log("D","extractZippedImages ciao"+imageFiles );
						
						if (imageFiles != null) {
							Iterator<String> it = imageFiles.iterator();
							
							//Start iterating through image files
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true; // decode only the image dimensions, not the pixels, to avoid large allocations
							
							while(it.hasNext()) {	
								String fileName = it.next();
								String type = "";
								int w = 0;
								int h = 0;
								if (fileName.endsWith("pagetext.pdf"))
								{
									w = 100;
							    	h = 100;
								}
								else
								{
								    BitmapFactory.decodeFile(dataStorage+urlAddition+fileName, options);
								    w = options.outWidth;
							    	h = options.outHeight;
								}	
								
								DebugLog.log("D","extractZippedImages fileName=" + fileName + " outWidth=" + w + " outHeight=" + h);
								
								if (fileName.endsWith("pagetext.pdf") || fileName.endsWith("text.gif")) {
									type = "LT";
								} else if (fileName.endsWith("graph.jpg")) {
									type = "LG";
								} else if (fileName.endsWith("low.jpg")) {
									type = "LL";
								}	
								if (type.compareTo("") != 0) {
									String query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')", pageId, type, "." + urlAddition + fileName, w, h);
									DebugLog.log("D","extractZippedImages2 pageId " + pageId + " type " + type + " base64image ." + urlAddition + fileName);
									String lunForLastCall = "";
									if (!it.hasNext()) lunForLastCall = lun;
									String javascript = String.format("xc_insertImage(\""+query+"\", '%s');", lunForLastCall);
									DebugLog.log("extractZippedImages",javascript);
									executeJavascript(javascript);	
									DebugLog.log("extractZippedImages",query);
								} else
									DebugLog.log("extractZippedImages","extractZippedImages imageType==''");
							}
							DebugLog.log("extractZippedImages","extractZippedImages imageFiles==null");
						} else {
							String javascript = String.format("xc_msg_process_finished('%s',true); xc_ajax_process_finished('%s',true);", lun, lun);
							executeJavascript(javascript);
							DebugLog.log("extractZippedImages","extractZippedImages hola imageFiles==null");
						}  
					}
				};
				
				t.setName("ExtractZippedImagesThread");
				t.start();
				DebugLog.log("D","DownloadTaskQueueDebug started thread to extract zip for " + url);  
				
				
			}
		
		} 
		
	}	
	
}
