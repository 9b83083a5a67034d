package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.comscore.analytics.comScore;
import com.itextpdf.text.pdf.PdfReader;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.UserSettings;
import com.brasavia.android.util.WebUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public static WebView myWebView;
    public static float screenDensity = 0f;
    public static boolean splashAdShown = false;

    public String dataStorage;
    public String localStorage;
    File localTempFolder;
    public Map<String, String> map;
    BitmapFactory.Options myBitmapOptions;
    WebViewScrollHandler myWebViewScrollHandler;
    String pSetup;
    String serverName;
    String webAppUrl;
    Boolean comScoreEnabled = false;
    String version = "";
    boolean appStarted = false;
    public boolean online = true;
    public int network = -1;
    public Hashtable<String, String> defaultParams = null;
    public int screenHeight = 0;
    public int screenWidth = 0;
    int screenSize = 0;
    Boolean disableScrollButtons;
    Boolean iabEnabled;
    String iabPublicKey;
    public Boolean wegenerMediaApp;
    public boolean haltJSConfirm;
    HighlightColor highlightColor;
    public SharedPreferences brasaViaSharedPreferences;
    public UserSettings userSettings;
    public ProgressDialog _progressDialog;

    public void reloadMainActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Log.d("D", "GETPUBRESULTS DEBUG CALLING HERE 11111111111111111987");
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }


    public void startApplication() {
        String javascriptRemoteInterfaceFile = "";
        String fileLocation = "file://";

        int width = this.getWidth();
        int height = this.getHeight();

        Float mips = 1000f;
        Log.d("D", "iabEnabledDebug 2.0 with iabEnabled =  " + iabEnabled);
        int rotation = BrasaViaUtil.getOrientation();


        try {
            Log.d("D", "iabEnabledDebug 2.1 with iabEnabled =  " + iabEnabled);
            DebugLog.log("DEBUG", "startApplication");

            String[] files = this.fileList();

            for(int x = 0;x < files.length;x++){

                DebugLog.log("D", files[x]);
            }

            // Read template html file 'ipad.php'
            javascriptRemoteInterfaceFile = HelperFileUtil.readFile(webAppUrl + "ipad.php");
            DebugLog.log("Dj", "ipadstart is " + javascriptRemoteInterfaceFile.length() + " bytes");


            Log.d("D", "iabEnabledDebug 2.2 with iabEnabled =  "+iabEnabled);

            myWebViewScrollHandler.enableWebViewScroll();

            if ((this.defaultParams.get("pressPlusAccount") != null) && (this.defaultParams.get("pressPlusZoneUUID") != null)) {
            }
            Log.d("D", "iabEnabledDebug 2.3 with iabEnabled =  "+iabEnabled);
            //define if comScore is enabled

            if (defaultParams.containsKey("comScorePublisherSecret")
                    && !defaultParams.get("comScorePublisherSecret").equals("")
                    && defaultParams.containsKey("comScoreID")
                    && !defaultParams.get("comScoreID").equals("")
                    && defaultParams.containsKey("comScoreAppName")
                    && !defaultParams.get("comScoreAppName").equals("")) {

                comScoreEnabled = true;
                comScore.setAppContext(this.getApplicationContext());
                // strip new lines from the comScore app name
                String app_id = defaultParams.get("comScoreAppName").replaceAll("\n", "");
                if (null != app_id) {
                    comScore.setAppName(app_id);
                }
                comScore.setCustomerC2(defaultParams.get("comScoreID"));
                comScore.setPublisherSecret(defaultParams.get("comScorePublisherSecret"));

            }
            Log.d("D", "iabEnabledDebug 2.4 with iabEnabled =  "+iabEnabled);
            //IAB init

            Log.d("D", "iabEnabledDebug 2.5 with iabEnabled =  "+iabEnabled);

            if (defaultParams.get("IABEnabled") != null && defaultParams.get("IABEnabled").equals("1")) {
                Log.d("D", "iabEnabledDebug 2.6 with iabEnabled =  "+iabEnabled);
                iabEnabled = true;
                try {
                    iabPublicKey = defaultParams.get("IABAppId") == null? "": URLDecoder.decode(defaultParams.get("IABAppId"),"UTF-8");

                } catch (Exception e) {
                    iabPublicKey = "";
                    e.printStackTrace();
                }
            }
            Log.d("D", "iabEnabledDebug 2.7 with iabEnabled =  "+iabEnabled);

            String wegener = defaultParams.get("wegener");
            if (wegener != null && wegener.replaceAll("[^0-9]", "").equals("1")) {
                DebugLog.log("D", "Brasavia Wegener detected from pSetup, setting wegenerMediaApp=true defaultParams wegener=" + defaultParams.get("wegener") + " equals test=" + wegener.equals("1"));
                wegenerMediaApp = true;
            } else {
                DebugLog.log("D", "BrasaVia Wegener not detected from pSetup, wegenerMediaApp=false defaultParams wegener=" + defaultParams.get("wegener"));
            }

            DebugLog.log("DEBUG", "orientation detection width: " + width);
            DebugLog.log("DEBUG", "orientation detection height: " + height);

            // disable the move-to-SD button when the SD card cannot be used
            if (dataStorage.contains("mnt") || (!StorageUtils.SDCardMounted()) || (!StorageUtils.checkSdAvailableSpace())) {
                DebugLog.log("D", "datastorage location: " + userSettings.readSetting("datastorage").equalsIgnoreCase("SD"));
                defaultParams.put("disableButtonMoveToSd",URLEncoder.encode(String.valueOf(true)));
            }
        } catch (Exception ex) {
            if(defaultParams == null ){
                Log.d("D", "DEFAULT PARAMS IS NULL AND IT SHOULDNT BE, RESETTING");
                this.defaultParams = this.readDefaultParams();
            }
            if(javascriptRemoteInterfaceFile.equals("")){
                javascriptRemoteInterfaceFile = HelperFileUtil.readFile(webAppUrl + "ipad.php");
            }
        }

        try {
            Iterator it = map.entrySet().iterator();
            Log.d("D", "UPDATE DEBUG 9 " + map.entrySet().size());
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                DebugLog.log("D", "19588 -4 checking values " + pairs.getKey().toString() + " = " + pairs.getValue().toString());
                defaultParams.put(pairs.getKey().toString(), URLEncoder.encode(String.valueOf(pairs.getValue().toString())));
                if (pairs.getKey().toString().equals("pSetup")) {
                    if(!pSetup.equals(pairs.getValue().toString())){
                        try {
                            this.getString(R.string.pSetup);
                            String newpSetup = pairs.getValue().toString();
                            brasaViaSharedPreferences.getString("pSetup", pSetup);
                            SharedPreferences.Editor prefsPrivateEditor = brasaViaSharedPreferences.edit();
                            prefsPrivateEditor.putString("pSetup", newpSetup);
                            prefsPrivateEditor.commit();
                            pSetup = brasaViaSharedPreferences.getString("pSetup", pSetup);
                            brasaViaSharedPreferences.getString("pSetup", "hello");
                        } catch (Exception e) {
                            DebugLog.log("D", "5544 Error in Build");
                        }
                        Log.d("D", "UPDATE DEBUG 5");

                        Log.d("D", "CALLING DL APPLICATION ZIP DEBUG 1");
                        ApplicationUpdate.getInstance().downloadApplicationZip(this.serverName, this.version);
                    }
                }
            }
        }catch (Exception e) {
            DebugLog.log("D", "19588 Couldn't add Token in Start Application");
        }

        // values to insert into html
        defaultParams.put("width", URLEncoder.encode(String.valueOf(width)));
        defaultParams.put("androidApplicationVersion", URLEncoder.encode(String.valueOf(ApplicationUpdate.getInstance().getAndroidVersion())));
        defaultParams.put("height", URLEncoder.encode(String.valueOf(height)));
        defaultParams.put("orientation", URLEncoder.encode(String.valueOf(rotation)));
        defaultParams.put("androidServerName", URLEncoder.encode(serverName+"/"+version+"/"));
        defaultParams.put("androidVersion", URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT)));
        defaultParams.put("online", URLEncoder.encode(String.valueOf((online ? 1 : 0))));
        defaultParams.put("network", URLEncoder.encode(String.valueOf(this.network)));
        defaultParams.put("machineId", URLEncoder.encode(BrasaViaUtil.getMachineId()));
        defaultParams.put("mips", URLEncoder.encode(String.valueOf(mips)));
        defaultParams.put("isAndroidTablet", URLEncoder.encode(String.valueOf( (BrasaViaUtil.isTablet() ? 1 : 0))));
        defaultParams.put("screenDensity", URLEncoder.encode(String.valueOf(getResources().getDisplayMetrics().densityDpi)));
        defaultParams.put("screenSize", URLEncoder.encode(String.valueOf(screenSize)));

        defaultParams.put("manufacturer", URLEncoder.encode(String.valueOf(android.os.Build.MANUFACTURER)));
        defaultParams.put("model", URLEncoder.encode(String.valueOf(android.os.Build.MODEL)));
        // replace variables in the html template with values from "defaultParams"
        for (Map.Entry<String, String> param : defaultParams.entrySet()) {
            try {
                DebugLog.log("DEBUG", "DEFAULT_PARAMS " + param.getKey() + " = " + param.getValue());
                if (param.getKey().equalsIgnoreCase("online") || param.getKey().equalsIgnoreCase("network") || param.getKey().equalsIgnoreCase("isAndroidTablet") ||  param.getKey().equalsIgnoreCase("screenDensity") || param.getKey().equalsIgnoreCase("screenSize")) {
                    javascriptRemoteInterfaceFile = javascriptRemoteInterfaceFile.replaceFirst("var " + param.getKey() + " = ", "var " + param.getKey() + " = " + URLDecoder.decode(param.getValue()) + "; //");
                } else {
                    javascriptRemoteInterfaceFile = javascriptRemoteInterfaceFile.replaceFirst("var " + param.getKey() + " = ", "var " + param.getKey() + " = '" + URLDecoder.decode(param.getValue()) + "'; //");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (defaultParams.get("pagesNavigationButtons") != null
                && !defaultParams.get("pagesNavigationButtons").equalsIgnoreCase("1")) {

            disableScrollButtons = true;
        }

        //set the color for image highlighting in JS
        if(defaultParams.get("highlight") != null) {
            String colorStrin = defaultParams.get("highlight").replaceAll("%2C", ",");
            String[] colorStringArray = colorStrin.split(",");
            try {
                highlightColor = new HighlightColor( Integer.parseInt(colorStringArray[3].replaceAll("[^0-9]","")), Integer.parseInt(colorStringArray[0].replaceAll("[^0-9]","")), Integer.parseInt(colorStringArray[1].replaceAll("[^0-9]","")), Integer.parseInt(colorStringArray[2].replaceAll("[^0-9]","")));
            } catch (Exception e) {
                e.printStackTrace();
                highlightColor = new HighlightColor();
            }
        } else {
            highlightColor = new HighlightColor();
        }

        try {
            HelperFileUtil.writeFile(new ByteArrayInputStream(javascriptRemoteInterfaceFile.getBytes()), new FileOutputStream(this.localStorage + "/ipadstart.php"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("D", "xc_checkIfShouldLoadPaper debug going to load ipad.php");
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(fileLocation + localStorage + "/ipadstart.php");
                    Log.d("D","xc_checkIfShouldLoadPaper debug after loading ipad.php SharedVariables.comingFromSplashPage = " + SharedVariables.comingFromSplashPage);
                    Log.d("D", "xc_checkIfShouldLoadPaper debug after loading ipad.php  SharedVariables.splashPageMachine = " + SharedVariables.splashPageMachine);
                    Log.d("D", "xc_checkIfShouldLoadPaper debug after loading ipad.php  SharedVariables.splashPagePsetup = " + SharedVariables.splashPagePsetup);


                }
            });

        DebugLog.log("D","startApplication: loading  " + fileLocation + localStorage + "/ipadstart.php");
        appStarted = true;

        try {
            getInstance()._progressDialog.hide();
        } catch (Exception e) {
        }
        Log.d("D", "NETMETRIX DEBUG xc_statistics SEND MESSAGE TO MAIN THREAD IN 5 seconds to track start");
        getInstance().sendMainThreadMessageDelayed(37, 5000, null);
    }



    public void restartApplication() {
        Log.d("D", "RESTART ACTIVITY DEBUG 10");

        executeJavascript("xc_applicationRestarted()");
        splashAdShown = false;
        showSplashAdv();

    }

    private int getHeight() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            return myWebView.getMeasuredHeight();
        } else {
            return screenHeight;
        }
    }

    private int getWidth() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            return myWebView.getMeasuredWidth();
        } else {
            return screenWidth;
        }
    }

    //handle delete issue request
    public void deleteIssue(String url) {
        String stringParams = url.substring(url.indexOf("?") + 1);
        DebugLog.log("stringParams", "deleteIssue " + stringParams);
        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
        String issue = params.get("issue");
        String newspaper = params.get("newspaper");

        String localFolderToDelete = this.localStorage + "newsmemvol/" + newspaper + "/" + issue;
        String dataFolderToDelete = this.dataStorage + "newsmemvol/" + newspaper + "/" + issue;
        ArrayList<String> folders = new ArrayList<String>();
        if (isInsideFolder(this.localStorage + "newsmemvol/", localFolderToDelete)) {
            folders.add(localFolderToDelete);
        }
        if (isInsideFolder(this.dataStorage + "newsmemvol/", dataFolderToDelete)) {
            folders.add(dataFolderToDelete);
        }
        StorageUtils.deleteFolders(folders);

        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            DebugLog.log("confirm deleteIssue", confirm);
            executeJavascript(confirm);
        }

    }

    //handle delete issues request
    public void deleteAllIssues(String url) {

        String stringParams = url.substring(url.indexOf("?") + 1);
        DebugLog.log("stringParams", "deleteAllIssues " + stringParams);
        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
        String confirmationMessage = params.get("message");

        String localFolderToDelete = this.localStorage + "newsmemvol";
        String dataFolderToDelete = this.dataStorage + "newsmemvol";
        ArrayList<String> folders = new ArrayList<String>();
        folders.add(localFolderToDelete);
        folders.add(dataFolderToDelete);
        StorageUtils.deleteFolders(folders);

        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            DebugLog.log("confirm deleteAllIssues", confirm);
            executeJavascript(confirm);
        }
        Log.d("D", "123546879 in delete all issues");

        OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
        if (myOptionPage != null) {
            Log.d("D", "123546879 optionpage is not null");
            myOptionPage.loadUrlFromBrasaVia("deleteLocalStorage?message=" + confirmationMessage);
        }

    }

    //handle load image request
    public void handleLoadImage(String url) {
        String stringParams = url.substring(url.indexOf("?") + 1);

        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);

        boolean statuserror;
        String toLoad = params.get("toLoad");
        String localUrl = params.get("localUrl");
        try {
            toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
            localUrl = URLDecoder.decode(localUrl, Charset.defaultCharset().displayName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isInsideFolder(this.dataStorage, this.dataStorage + "/" + localUrl.substring(2))
                && WebUtil.saveImage(toLoad, this.dataStorage + "/" + localUrl.substring(2), this.localTempFolder)) {
            statuserror = false;

            if (localUrl.endsWith("low.jpg") && !this.dataStorage.equals(this.localStorage)) {
                String lowFileName = this.dataStorage + "/" + localUrl.substring(2);
                    String lowLinkName = this.localStorage + "/" + localUrl.substring(2);
                    HelperFileUtil.makeSymLink(lowFileName, lowLinkName);
            } else {
                DebugLog.log("D", "getFileListAndExtractLow " + this.dataStorage + " equals " + this.localStorage);
            }
        } else {
            statuserror = true;
        }

        final String lun = params.get("lun");
        String obj = params.get("obj");
        String pageId = params.get("pageId");
        DebugLog.log("D", "loadImage page: " + pageId);
        String imgtype = params.get("imgtype");
        String issue = params.get("issue");
        String filename = params.get("filename");

        int sizeX = 0;
        int sizeY = 0;
        Bitmap bitmap = null;

        String imageName  = this.dataStorage + localUrl.substring(2);
        if (imageName.endsWith("text.gif") && !(new File(imageName).exists())){
            String pngname = imageName.replace("text.gif", "text.png");
            String pdfname = imageName.replace("text.gif", "pagetext.pdf");
            Log.d("D", "654987 123 " + pdfname);
            PdfReader reader = null;
            try {
                reader = new PdfReader(pdfname);
            } catch (Exception exception) {
                DebugLog.log("D", "6432 init 2 of PDF reader failed.");
            }
            if (reader != null && reader.getPageRotation(1) != 0) {
                try {
                    DebugLog.log("D", "6432 An upsidedown PDF (pagetext.pdf) has been detected. Trying to flip it.");
                    pdfname = manipulatePdf(pdfname);
                } catch (Exception e) {
                    DebugLog.log("D", "6432 A PDF was detected to be 180 degrees and flipping it failed, sorry!");
                }
            }
            if(new File(pdfname).exists()){
                // Extract the png from the PDF to get sizeX and sizeY
                try {
                    bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngname, pdfname);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    sendMainThreadMessage(8, -1);
                    System.gc();
                    try {
                        bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngname, pdfname);
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imageName, myBitmapOptions);
        }

        if (bitmap != null) {
            sizeX = bitmap.getWidth();
            sizeY = bitmap.getHeight();

            bitmap.recycle();
            System.gc();
        }

        Log.d("D", "insertIntoImagesDebug 1 in java going to call xcj_loadImage");
        final int statuserrorint = statuserror ? 1 : 0;
        final  String datastr = "{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}";
            executeJavascript(String.format("xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',1000);",lun,toLoad,localUrl,obj,pageId,imgtype,issue,filename,statuserrorint,String.format(datastr, localUrl, sizeX, sizeY) ));
    }

    /**
     * Runs a script in the web view, ignoring script errors.
     *
     * @param script the script to execute on the web view
     */
    public static synchronized void executeJavascript(final String script) {
        myWebView.post(new Runnable() {
            @Override
            public void run() {
                String strofScripted = script;
                String scripted = imageRescaler(strofScripted);
                myWebView.loadUrl("javascript: try { " + scripted + " } catch (e) {  } ");
            }
        });
    }

    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String imageRescaler(String strofScripted){
        Double.toString(1.4 * (int) screenDensity);
        String scripted = strofScripted;
        return scripted;
    }

}
