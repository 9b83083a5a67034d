package com.brasavia.android;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
  public Context myAppContext;
  public DownloadFileTask downloadFile;
  File localTempFolder;
  public String localStorage;
  public String dataStorage;

  public LinkedList<String> zippedImagesDownloadQueue;
  public LinkedList<String> multiZippedImagesDownloadQueue;
  public ArrayList<DownloadFileTask> multizipTasks;
  public HashMap<String, String> pItemsId = new HashMap<String, String>();
  Thread downloadQueueThread;

  public static String localDirectoryForPages;
  public static String issueDbPath = ""; // path to the database information
                                         // for this issue
  static int numOfPagesInDb = -1; // the number of pages in the issue; -2 if
                                  // it could not be determined
  static HashMap<Integer, String> pageNames = null; // key is pageID, value is
                                                    // section (retrieved from
                                                    // database)
  static HashMap<Integer, Integer> pageNumbers = null; // key is pageID, value
                                                       // is the actual number
                                                       // of the page (shown to
                                                       // the user)
  static View popupLayout = null; // the thumbnail popup, closed when the pages
                                  // are reloaded or the layout changes
  public static String dbToLoadFrom = ""; // database to load the pages from,
                                          // empty to use the issue database
  static ImageButton scrollBackSectionButton; // press this to go back to the
                                              // top level of the TwoDGridView
                                              // from the section level
  static boolean popupIsShowing = false; // true if the popup is showing

  public void checkIfMultiZipDownloadQueueIsEmpty() {
    if (multiZippedImagesDownloadQueue.isEmpty() != true) {
      while (multiZippedImagesDownloadQueue.isEmpty() != true) {

        final String url = multiZippedImagesDownloadQueue.removeFirst();

        new Thread(new Runnable() {
          @Override
          public void run() {
            Log.d("D", "multiZippedImagesDownloadQueue download 1");
            Log.d("D", "multiZippedImagesDownloadQueue download url = " + url);

            String r = url.substring(url.indexOf("?") + 1);
            Hashtable<String, String> params = BrasaViaUtil.getParams(r);
            String urlToLoad = URLDecoder.decode(params.get("toLoad"));
            String baseLocalUrl = params.get("baseLocalUrl");
            String filenamesPlusPageId = params.get("filenamesPlusPageId");
            String lun = params.get("lun");
            baseLocalUrl = baseLocalUrl.concat(String.valueOf(Math.random()) + "-multizipDownload.zip");
            String finalBaseLocalUrl = getFilesDir().toString();
            String localBaseLocalUrl = finalBaseLocalUrl.concat(baseLocalUrl);
            String pageorg = finalBaseLocalUrl.concat(params.get("baseLocalUrl"));

            Log.d("D", "multiZippedImagesDownloadQueue download url urlToDownload = " + urlToLoad + " baseLocalUrl = " + params.get("baseLocalUrl"));
            Log.d("D", "multiZippedImagesDownloadQueue download url finalBaseLocalUrl = " + baseLocalUrl + " finalBaseLocalUrl3 = " + localBaseLocalUrl);
            Log.d("D", "multiZippedImagesDownloadQueue download url filenamesPlusPageId = " + filenamesPlusPageId);
            Log.d("D", "multiZippedImagesDownloadQueue download url lun = " + lun);

            pageItem p;
            ArrayList<pageItem> pItems = new ArrayList<pageItem>();
            String[] pItemStringArray;

            int id;
            String filename;
            pItemStringArray = filenamesPlusPageId.split(",");
            for (int gg = 0; gg < pItemStringArray.length; gg++) {
              String[] splitNameNumber = pItemStringArray[gg].split("pageID");
              filename = splitNameNumber[0];
              id = Integer.parseInt(splitNameNumber[1]);
              p = new pageItem(id, filename);
              pItems.add(p);

              Log.d("D", "multiZippedImagesDownloadQueue download url filename = " + filename + " id = " + id);

              pItemsId.put(filename, String.valueOf(id));
            }

            if (!isInsideFolder(finalBaseLocalUrl, localBaseLocalUrl) || !isInsideFolder(finalBaseLocalUrl, pageorg)) {
              Log.d("D", "multiZippedImagesDownloadQueue download skipped, path outside files folder: " + params.get("baseLocalUrl"));
              return;
            }

            DownloadFileParams mDownloadFileParams = new DownloadFileParams(urlToLoad, localBaseLocalUrl, "1");
            final DownloadFileTask downloadFile = new DownloadFileTask(Translator.getInstance().loading);
            downloadFile.registerCallback(new addPagesToDatabase(filenamesPlusPageId, pageorg, lun));

            downloadFile.execute(mDownloadFileParams);
            multizipTasks.add(downloadFile);
          }

        }).start();
      }

    }
  }

  public void startDownloadQueueThread() {
    DebugLog.log("D", "DownloadTaskQueueDebug startDownloadQueueThread reached");

    downloadQueueThread = new Thread() {
      @Override
      public void run() {
        DebugLog.log("D", "DownloadTaskQueueDebug downloadTaskQueue.run reached");
        while ((zippedImagesDownloadQueue.isEmpty() != true) || (multiZippedImagesDownloadQueue.isEmpty() != true)) {
          if (zippedImagesDownloadQueue.isEmpty() != true) {
            final String url = zippedImagesDownloadQueue.removeFirst();

            DebugLog.log("D", "DownloadTaskQueueDebug downloadQueueThread processing request for " + url);

            String r = url.substring(url.indexOf("?") + 1);
            DebugLog.log("stringParams", r);
            Hashtable<String, String> params = BrasaViaUtil.getParams(r);

            downloadZippedImages(params.get("toLoad"), params.get("localUrl"));
            DebugLog.log("D", "DownloadTaskQueueDebug finished downloadZippedImages for " + url);

            // start extract thread
            Thread t = new Thread() {
              public void run() {
                DebugLog.log("D", "DownloadTaskQueueDebug (extract thread) starting zip extraction for " + url);
                extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
                DebugLog.log("D", "DownloadTasKQueueDebug (extract thread) finished zip extraction for " + url);
              }

              public void extractZippedImages(String localUrl, String pageId, String lun) {
                String archivePath = dataStorage + localUrl + "archive.zip";
                ArrayList<String> imageFiles = isInsideFolder(dataStorage, archivePath)
                    ? BrasaViaUtil.getFileListAndExtractAll(archivePath, dataStorage, localStorage) : null;
                String imageType;
                DebugLog.log("D", "extractZippedImages ciao" + imageFiles);
                if (imageFiles != null) {
                  Iterator<String> it = imageFiles.iterator();
                  String fileName, query, javascriptCall;
                  // decodeFile with inJustDecodeBounds set only reads the image size
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inJustDecodeBounds = true;
                  int outWidth, outHeight;
                  while (it.hasNext()) {
                    fileName = it.next();
                    imageType = "";
                    outWidth = 100;
                    outHeight = 100;
                    // pagetext.pdf is not an image; it gets a size of 100x100
                    if (!fileName.endsWith("pagetext.pdf")) {
                      BitmapFactory.decodeFile(dataStorage + localUrl + fileName, options);
                      outWidth = options.outWidth;
                      outHeight = options.outHeight;
                    }
                    DebugLog.log("D", "extractZippedImages fileName=" + fileName + " outWidth=" + outWidth + " outHeight=" + outHeight);
                    if (fileName.endsWith("pagetext.pdf") || fileName.endsWith("text.gif")) {
                      imageType = "LT";
                    }
                    else if (fileName.endsWith("graph.jpg")) {
                      imageType = "LG";
                    }
                    else if (fileName.endsWith("low.jpg")) {
                      imageType = "LL";
                    }
                    if (imageType.compareTo("") != 0) {
                      query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')", pageId,
                          imageType, "." + localUrl + fileName, outWidth, outHeight);
                      DebugLog.log("D", "extractZippedImages2 pageId " + pageId + " type " + imageType + " base64image ." + localUrl + fileName);

                      // only the last image carries the unique number (LUN) of this request
                      String lunForLastCall = "";
                      if (!it.hasNext()) {
                        lunForLastCall = lun;
                      }
                      javascriptCall = String.format("xc_insertImage(\"" + query + "\", '%s');", lunForLastCall);
                      DebugLog.log("extractZippedImages", javascriptCall);
                      executeJavascript(javascriptCall);
                      DebugLog.log("extractZippedImages", query);
                    }
                    else {
                      DebugLog.log("extractZippedImages", "extractZippedImages imageType==\'\'");
                    }
                  }
                  DebugLog.log("extractZippedImages", "extractZippedImages imageFiles==null");
                }
                else {
                  // nothing was extracted; tell the page the process is finished
                  String javascriptCall = String.format("xc_msg_process_finished(\'%s\',true); xc_ajax_process_finished(\'%s\',true);", lun, lun);
                  executeJavascript(javascriptCall);
                  DebugLog.log("extractZippedImages", "extractZippedImages hola imageFiles==null");
                }

              }
            };
            t.setName("ExtractZippedImagesThread");
            t.start();
            DebugLog.log("D", "DownloadTaskQueueDebug started thread to extract zip for " + url);
          }
          else if (multiZippedImagesDownloadQueue.isEmpty() != true) {
            DebugLog.log("D", "multiZippedImagesDownloadQueue download 1");

            final String url = multiZippedImagesDownloadQueue.removeFirst();
            Log.d("D", "multiZippedImagesDownloadQueue download url = " + url);

            String r = url.substring(url.indexOf("?") + 1);
            Hashtable<String, String> params = BrasaViaUtil.getParams(r);
            String urlToLoad = URLDecoder.decode(params.get("toLoad"));
            String baseLocalUrl = params.get("baseLocalUrl");
            String filenamesPlusPageId = params.get("filenamesPlusPageId");
            String lun = params.get("lun");
            baseLocalUrl = baseLocalUrl.concat(String.valueOf(Math.random()) + "-multizipDownload.zip");
            String finalBaseLocalUrl = getFilesDir().toString();
            String localBaseLocalUrl = finalBaseLocalUrl.concat(baseLocalUrl);
            String pageorg = finalBaseLocalUrl.concat(params.get("baseLocalUrl"));

            Log.d("D", "multiZippedImagesDownloadQueue download url urlToDownload = " + urlToLoad + " baseLocalUrl = " + params.get("baseLocalUrl"));
            Log.d("D", "multiZippedImagesDownloadQueue download url finalBaseLocalUrl = " + baseLocalUrl + " finalBaseLocalUrl3 = " + localBaseLocalUrl);
            Log.d("D", "multiZippedImagesDownloadQueue download url filenamesPlusPageId = " + filenamesPlusPageId);
            Log.d("D", "multiZippedImagesDownloadQueue download url lun = " + lun);

            pageItem p;
            ArrayList<pageItem> pItems = new ArrayList<pageItem>();
            String[] pItemStringArray;

            int id;
            String filename;
            pItemStringArray = filenamesPlusPageId.split(",");
            for (int gg = 0; gg < pItemStringArray.length; gg++) {
              String[] splitNameNumber = pItemStringArray[gg].split("pageID");
              filename = splitNameNumber[0];
              id = Integer.parseInt(splitNameNumber[1]);
              p = new pageItem(id, filename);
              pItems.add(p);

              Log.d("D", "multiZippedImagesDownloadQueue download url filename = " + filename + " id = " + id);

              pItemsId.put(filename, String.valueOf(id));
            }

            if (isInsideFolder(finalBaseLocalUrl, localBaseLocalUrl) && isInsideFolder(finalBaseLocalUrl, pageorg)) {
              DownloadFileParams mDownloadFileParams = new DownloadFileParams(urlToLoad, localBaseLocalUrl, "1");
              DownloadFileTask downloadFile = new DownloadFileTask(Translator.getInstance().loading);
              downloadFile.registerCallback(new addPagesToDatabase(filenamesPlusPageId, pageorg, lun));

              downloadFile.execute(mDownloadFileParams);
              multizipTasks.add(downloadFile);
            }
            else {
              Log.d("D", "multiZippedImagesDownloadQueue download skipped, path outside files folder: " + params.get("baseLocalUrl"));
            }
          }

          try {
            // wait between downloads
            Thread.sleep(10000);
          }
          catch (InterruptedException ex) {
            DebugLog.log("D", "DownloadTaskQueueDebug downloadTaskQueue's sleep was interrupted");
          }

        }

      }

      public String downloadZippedImages(String fileToDownloadSrc, String baseLocalUrl) {
        DebugLog.log("D", "downloadZippedImages reached toLoad=" + fileToDownloadSrc);
        try {
          fileToDownloadSrc = URLDecoder.decode(fileToDownloadSrc, Charset.defaultCharset().displayName());
          baseLocalUrl = URLDecoder.decode(baseLocalUrl, Charset.defaultCharset().displayName());
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        DebugLog.log("D", "downloadZippedImages localUrl=" + baseLocalUrl);
        DebugLog.log("D", "downloadZippedImages toLoad=" + fileToDownloadSrc);
        String archivePath = dataStorage + baseLocalUrl.substring(1) + "archive.zip";
        if (isInsideFolder(dataStorage, archivePath)) {
          try {
            WebUtil.saveUrl(archivePath, fileToDownloadSrc, localTempFolder);
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
        else {
          DebugLog.log("D", "downloadZippedImages path outside data storage: " + baseLocalUrl);
        }
        return archivePath;
      }
    };
    downloadQueueThread.setName("DownloadQueueThread");
    downloadQueueThread.start();
  }

  public boolean checkUserValidationForASubscription() {
    // checks to see if the user is subscribed and validated
    // we check by looking for a key in the default shared preferences based on the date; it is set if this paper
    // was validated on the current day
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    String currentDate = sdf.format(new Date());
    String userValidation = PreferenceManager.getDefaultSharedPreferences(myAppContext).getString("validatedUserOnThisDay:" + currentDate, "false");

    // get rid of yesterday's validation info
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -1);
    String yesterday = sdf.format(cal.getTime());

    Log.d("D", "123456789 CHECKING YESTERDAY " + yesterday);

    PreferenceManager.getDefaultSharedPreferences(myAppContext).edit().remove("validatedUserOnThisDay:" + yesterday).commit();

    Log.d("D", "123456789 CHECKING USER VALIDATION DATE " + "validatedUserOnThisDay:" + currentDate);
    Log.d("D", "123456789 CHECKING USER VALIDATION STRING " + userValidation);

    return (!userValidation.equals("false"));
  }


  public static void getPageNumbersInDb() {
    pageNames = new HashMap<Integer, String>();
    pageNumbers = new HashMap<Integer, Integer>();

    if (popupIsShowing && popupLayout != null) {
      // if the popup is open, and we are about to reload pages, close it
      popupIsShowing = false;
      Log.d("D", "123456789 CLOSE THE POPUP IN GETPAGENUMBERSINDB");
      ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
      closeButton.performClick();
    }

    Log.d("D", "123456789 IN GET PAGE NUMBERS IN DB");
    Log.d("D", "123456789 IN ON CREATE");
    String tempLocalStorage = localDirectoryForPages;

    String topLevelDbPath = tempLocalStorage + "database.db";

    try {
      SQLiteDatabase topLevelDb = SQLiteDatabase.openDatabase(topLevelDbPath, null, SQLiteDatabase.OPEN_READONLY);

      Cursor mc = topLevelDb.rawQuery("SELECT * FROM databases", null);
      if (mc != null) {
        Log.d("D", "987654321 ITS NOT NULL");
        if (mc.moveToFirst()) {
          Log.d("D", "987654321 IN GET PAGE NUMBERS IN TOP LEVEL CURSOR");

          int dbFilenameIndex = mc.getColumnIndex("db_filename");
          Log.d("D", "987654321 TdbFilenameIndex " + dbFilenameIndex);
          issueDbPath = tempLocalStorage + mc.getString(dbFilenameIndex);
          SQLiteDatabase issueDb;
          if (dbToLoadFrom.equals("")) {
            Log.d("D", "987654321 IN GET PAGE NUMBERS FIRST " + issueDbPath);

            issueDb = SQLiteDatabase.openDatabase(issueDbPath, null, SQLiteDatabase.OPEN_READONLY);
          }
          else {
            if (dbToLoadFrom.endsWith(".zip")) {
            }
            dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");
            Log.d("D", "123456789 IN GET PAGE NUMBERS SECOND " + dbToLoadFrom);
            issueDb = SQLiteDatabase.openDatabase(dbToLoadFrom, null, SQLiteDatabase.OPEN_READONLY);
          }
          Log.d("D", "987654321 IN GET PAGE NUMBERS SECOND " + dbToLoadFrom);

          try {
            Log.d("D", "987654321 CHECKING ISSUE DB PATH " + issueDbPath);
            Cursor issueCursor = issueDb.rawQuery("SELECT COUNT (*) FROM pages;", null);
            if (issueCursor.moveToFirst()) {// 0 if there are no pages in
                                            // database yet; -2 means we don't
                                            // know
              numOfPagesInDb = issueCursor.getInt(0);
            }
            else {
              numOfPagesInDb = -2;
            }

            // get the page numbers and names stored in the db
            issueCursor = issueDb.rawQuery("select section, pageId, page from pages;", null);
            issueCursor.moveToFirst();
            do {
              pageNames.put(issueCursor.getInt(1), issueCursor.getString(0));
              if (isInt(issueCursor.getString(2))) {
                pageNumbers.put(issueCursor.getInt(1), Integer.parseInt(issueCursor.getString(2)));
              }
            } while (issueCursor.moveToNext());
            issueDb.close();
            issueCursor.close();
          }
          catch (Exception e) {
            Log.d("D", "987654321 Error getting the number of pages in DB");
          }
        }
        topLevelDb.close();
      }
    }
    catch (Exception e) {
      Log.d("D", "SQL Error e = " + e);
    }
  }



  public static boolean isInt(String toTry) {
    try {
      Integer.parseInt(toTry);
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  private static boolean isInsideFolder(String base, String path) {
    try {
      String basePath = new File(base).getCanonicalPath();
      String targetPath = new File(path).getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
    catch (IOException e) {
      return false;
    }
  }


  public static void layoutChangedForTwoDScrollView() {
    // if the popup is being shown when the layout changes, close it, then
    // go back to the top level by pressing the back section button
    if (popupIsShowing) {
      ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
      closeButton.performClick();
      scrollBackSectionButton.performClick(); // scroll back to the top level of the TwoDScrollView
    }
  }
}
