package com.brasavia.android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

  public static WebView myWebView;
  public Map<String, String> map;
  public String UA = null;
  public String gaBreakout = null;
  public String localStorage;
  static TextToSpeech textToSpeech = null;
  String alertTitle = "";
  String confirmTitle = "";
  String confirmCallback = "";
  public boolean currentlySpeaking;
  String articleContent;
  public UserSettings userSettings;

  public Hashtable<String, String> defaultParams = null;

  private void getFromKey(String sParams) {
    // Reads the stored setting for "key" and hands it to xcj_getFromKey in the index frame
    Log.d("D", "14588 stringParams = " + sParams);
    String key = (String) BrasaViaUtil.getParams(sParams).get("key");
    Log.d("D", "14588 val from default params: " + (key != null ? defaultParams.get(key) : null));
    if(key != null) {
      String val;
      try {
        val = userSettings.readSetting(key);
        String jsVal = escapeJsString(val);
        String jsKey = escapeJsString(key);
        String jsToExecute = "xcj_getFromKey('" + jsVal + "','" + jsKey + "');";
        Log.d("D", "14588 " + jsToExecute + " userSettings ");
        jsToExecute = "document.getElementById('indexFrame').contentWindow.xcj_getFromKey('" + jsVal + "','" + jsKey
            + "');";
        Log.d("D", "14588 newScript  = " + jsToExecute);
        executeJavascript(jsToExecute);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Log.d("D", "KEY IS NULL? key = " + key);
    }
  }

  // Escapes a value for use inside a single-quoted JavaScript string literal
  private static String escapeJsString(String s) {
    String in = String.valueOf(s);
    StringBuilder sb = new StringBuilder(in.length() + 16);
    for (int i = 0; i < in.length(); i++) {
      char c = in.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  
  private void showPage(String sParams) {
    int pageId = Integer.parseInt((String) BrasaViaUtil.getParams(
        sParams.substring(sParams.indexOf("?") + 1)).get("pageid"));
    scrollToPageId(pageId-1);
  }
  
  
  private void localexecuteSqlQuery(String sParams) {
    Log.d("D", "14588 24 localexecuteSqlQuery 1 " + sParams);
    String s = getInstance().sqlHandler.execute(sParams);
    Log.d("D", "14588 24 output = " + s);
    String[] names = s.split("'");
    for (int i = 0; i < names.length; i++) {
      Log.d("D", "14588 24 outputSplit[" + i + "] = " + names[i]);
    }

    Log.d("D", "14588 24 TO JS = javascript: xcj_loadTodoItems(" + names[3] + ");");
    String jsToExecute = "document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems(" + names[3] + ");";
    executeJavascript(jsToExecute);
  }

  private void localAlert(String sParams) {
    try {
      Hashtable<String, String> params =
          BrasaViaUtil.getParams(sParams.substring(sParams.indexOf("?") + 1));
      String message = params.get("message");
      String title = params.get("title");

      if (message == null)
        message = "";
      if (title == null)
        title = "";
      String script = "javascript: alert(" + message + ");";
      alertTitle = title.replaceAll("\'", "");
      myWebView.loadUrl(script);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void nativeLocalConfirm(String sParams) {
    Log.d("D", "123456789 IN LOCAL CONFIRM");
    try {
      Hashtable<String, String> params =
          BrasaViaUtil.getParams(sParams.substring(sParams.indexOf("?") + 1));
      String message = params.get("message");
      String title = params.get("title");
      String callback = params.get("callback");
      String cancelLabel = params.get("cancelLabel");
      if (message == null)
        message = "";
      if (title == null)
        title = "";
      if (cancelLabel == null)
        cancelLabel = "";

      AlertDialog alert =
          new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
              .setMessage(URLDecoder.decode(message, "UTF-8"))
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface di, int which) {}
              }).setNegativeButton(URLDecoder.decode(cancelLabel, "UTF-8"),
                  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface di, int which) {
                      String script = "javascript: xc_showUserTipOfflineModeAgain();";
                      myWebView.loadUrl(script);
                    }
                  }).show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void localConfirm(String sParams) {
    try {
      Hashtable<String, String> params =
          BrasaViaUtil.getParams(sParams.substring(sParams.indexOf("?") + 1));
      String message = params.get("message");
      String title = params.get("title");
      String callback = params.get("callback");
      if (message == null)
        message = "";
      if (title == null)
        title = "";
      if (callback == null)
        callback = "";

      String script = "javascript: confirm(" + message + ");";
      confirmTitle = title.replaceAll("\'", "");
      confirmCallback = callback;
      myWebView.loadUrl(script);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  
  // START OF TEXT TO SPEECH FUNCTION
  void startTextToSpeech(final String pageId,final String artId, String paper,
      String issue, String rate, String title, String subtitle) {
    Log.d("D", "CHECKING PAGE ID AND ART ID" + pageId + " " + artId);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    String pathToTraverse = localStorage + "newsmemvol/" + paper + "/" + issue;
    String newDbc = traverseDirectoryAndReturnDatabaseFile(new File(pathToTraverse));
    try {
      db = SQLiteDatabase.openDatabase(newDbc, null, SQLiteDatabase.OPEN_READONLY);
      String ss = "SELECT * FROM articles WHERE pageId = ? AND xmlId = ?;";
      cursor = db.rawQuery(ss, new String[] { pageId, artId });
      if (cursor.moveToFirst()) {
        Log.d("D", "checking if cursor has results " + cursor.getColumnIndex("html"));
        articleContent = cursor.getString(cursor.getColumnIndex("html"));
        Log.d("D", "Checking if correctly grabbing HTML " + articleContent);
        Log.d("D", "Checking if correctly grabbing HTML length " + articleContent.length() + " ");
      }
      cursor.close();
      db.close();
    } catch (Exception e) {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
      DebugLog.log("D", "Exception in BrasaVia.StartTextToSpeech");
      e.printStackTrace();
    }
    
    this.speakText(rate, pageId,artId, title, subtitle);
  }
  
  // Returns the path of the first .db file found directly in dir, or "" if none
  public String traverseDirectoryAndReturnDatabaseFile(File dir) {
    String pathToReturn = "";
    if (dir.exists()) {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; ++i) {
        File file = files[i];
        if (file.isDirectory()) {
          traverseDirectoryAndReturnDatabaseFile(file);
        } else {
          if (file.getAbsolutePath().endsWith("db")) {
            pathToReturn = file.getAbsolutePath();
            break;
          }
        }
      }
    }
    return pathToReturn;
  }

  public void stopText() {
    if (textToSpeech != null && textToSpeech.isSpeaking()) {
      textToSpeech.stop();
      currentlySpeaking = false;
      Log.d("D", "CHECKING TO SEE IF I STOP INSIDE");
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("utteranceId", "id");
      textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
    }
  }

  public void speakTextBody(String rate, String content) {
    if (content != null) {
      Document doc = Jsoup.parse(content);
      if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {
        try {
          String country = Locale.getDefault().getDisplayCountry();
          Locale localeToUse;
          if (country.equals("Australia"))
            localeToUse = new Locale("en", "AU");
          else if (country.equals("United Kingdom"))
            localeToUse = new Locale("en", "GB");
          else
            localeToUse = new Locale("en", "US");
          textToSpeech.setLanguage(localeToUse);
        } catch (Exception ex) {
          Log.d("D", "Checking Language error");
          textToSpeech.setLanguage(Locale.ENGLISH);
        }
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Italian")) {
        textToSpeech.setLanguage(Locale.ITALIAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("German")) {
        textToSpeech.setLanguage(Locale.GERMAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("French")) {
        textToSpeech.setLanguage(Locale.FRENCH);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Dutch")) {
        Locale locDutch = new Locale("nl", "NL");
        textToSpeech.setLanguage(locDutch);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Spanish")) {
        Locale locSpanish = new Locale("spa", "SPA");
        textToSpeech.setLanguage(locSpanish);
      } else {
        textToSpeech.setLanguage(Locale.ENGLISH);
      }

      try {
        textToSpeech.setSpeechRate(Float.parseFloat(rate) * 5);
      } catch (Exception ex) {
        textToSpeech.setSpeechRate(1f);
      }
      String textToSpeak = doc.body().text();
      StringBuilder sb = new StringBuilder();
      HashMap<String, String> map = new HashMap<String, String>();
      for (int i = 0; i < textToSpeak.length(); i++) {
        if (i % 3000 == 0 && i != 0) {
          map.put("utteranceId", "id");
          textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
          sb.delete(0, sb.length());
        }
        sb.append(textToSpeak.charAt(i));
      }
      map.put("utteranceId", "id");
      currentlySpeaking = true;
      textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
      executeJavascript("art_turnTextToSpeechButtonOn();");
    }
  }
  
  // Function to simply speak the text of an article
  public void speakText(String rate, String pageId, String artId,String title,String subtitle) {
    if (articleContent != null) {
      Document doc = Jsoup.parse(articleContent);
      if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {
        try {
          String country = Locale.getDefault().getDisplayCountry();
          Locale localeToUse;
          if (country.equals("Australia"))
            localeToUse = new Locale("en", "AU");
          else if (country.equals("United Kingdom"))
            localeToUse = new Locale("en", "GB");
          else
            localeToUse = new Locale("en", "US");
          textToSpeech.setLanguage(localeToUse);
        } catch (Exception ex) {
          Log.d("D", "Checking Language error");
          textToSpeech.setLanguage(Locale.ENGLISH);
        }
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Italian")) {
        textToSpeech.setLanguage(Locale.ITALIAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("German")) {
        textToSpeech.setLanguage(Locale.GERMAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("French")) {
        textToSpeech.setLanguage(Locale.FRENCH);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Dutch")) {
        Locale locDutch = new Locale("nl", "NL");
        textToSpeech.setLanguage(locDutch);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Spanish")) {
        Locale locSpanish = new Locale("spa", "SPA");
        textToSpeech.setLanguage(locSpanish);
      } else {
        textToSpeech.setLanguage(Locale.ENGLISH);
      }

      try {
        textToSpeech.setSpeechRate(Float.parseFloat(rate) * 5);
      } catch (Exception ex) {
        textToSpeech.setSpeechRate(1f);
      }
      String textToSpeak = doc.body().text();
      String newTitle = "";
      String newSubtitle = "";
      try {  
        newTitle = URLDecoder.decode(title.trim(), "UTF-8");
      }catch(Exception e) {
        e.printStackTrace();
      }
      try {
        newSubtitle = URLDecoder.decode(subtitle.trim(), "UTF-8");
      }catch(Exception e) {
        e.printStackTrace();
      }      

      StringBuilder sb = new StringBuilder();
      HashMap<String, String> map = new HashMap<String, String>();
      // Speak title and subtitle first, removing them from the body text
      if((newTitle.equals("null") || newTitle.equals(""))) {      
      }else {
        String textToSpeakTitleReplace = textToSpeak.replace(newTitle, "");
        textToSpeech.speak(newTitle, TextToSpeech.QUEUE_ADD, map);
        textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, map);
        textToSpeak = textToSpeakTitleReplace;
      if((newSubtitle.equals("null") || newSubtitle.equals(""))) {
      }else {
          String textToSpeakSubtitleReplace = textToSpeak.replace(newSubtitle, ""); 
          textToSpeak = textToSpeakSubtitleReplace;
          textToSpeech.speak(newSubtitle, TextToSpeech.QUEUE_ADD, map);
          textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, map);
        }
      }
      for (int i = 0; i < textToSpeak.length(); i++) {
        if (i % 3000 == 0 && i != 0) {
          map.put("utteranceId", "id");
          textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
          sb.delete(0, sb.length());
        }
        sb.append(textToSpeak.charAt(i));
      }
      map.put("utteranceId", "id");
      textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
      executeJavascript("art_turnTextToSpeechButtonOn();");
    }
  }
  // End of text to speech 

  public void closingArticleMode() {
    getInstance().changeFitModeButtonState();
    Log.d("D", "xc_alignPageToArticle debug 1 ");
  }

  // Shares an article on Facebook, through the Facebook app if installed, else in the browser
  void shareWithFacebook(String registerString) {
    try {
      String path =
          "http://www.facebook.com/sharer/sharer.php?";
      Hashtable<String, String> params =
          BrasaViaUtil.getParamsForEmail(registerString.substring(registerString.indexOf("?") + 1));
      String title = params.get("subject");
      String shareUrl = params.get("link");
      String pageNumber = params.get("label");
      String calendarDate = params.get("date");
      String editionName = params.get("edition");
      String articleName = params.get("article");
      if (shareUrl != null && !shareUrl.equals("") && !shareUrl.equals("undefined"))
        path += "u=" + shareUrl + "&";
      if (title != null && !title.equals("") && !title.equals("undefined"))
        path += "t=" + title + "&";
      if (!path.equals("http://www.facebook.com/sharer/sharer.php?")) {

        if (this.UA != null && calendarDate != null && !calendarDate.equals("") && editionName != null
            && !editionName.equals("") && pageNumber != null && !pageNumber.equals("") && articleName != null
            && !articleName.equals("")) {
          try {
            String trackPath = "/" + this.gaBreakout + "/shares/facebook/";
            trackPath = trackPath + calendarDate + "/" + editionName + "/" + pageNumber + "/" + articleName;
            try {
              SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(trackPath, "UTF-8"),
                  new ArrayList<String>(Arrays.asList(android.os.Build.MODEL.toString(), calendarDate, editionName
                      , pageNumber, articleName, "read", "ePaper", URLDecoder.decode(title, "UTF-8")
                      .toLowerCase().replaceAll(" ", "_"))));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        boolean facebookAppFound = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(shareUrl));
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
          if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
            shareIntent.setPackage(info.activityInfo.packageName);
            facebookAppFound = true;
            startActivity(shareIntent);
            break;
          }
        }

        if (!facebookAppFound) {
          this.openBrowser(path);
        }
      }
    } catch (Exception e) {
      DebugLog.log("D", "exception occurred in BrasaVia.shareWithFacebook");
      e.printStackTrace();
    }
  }

  // Shares an article on Twitter, preferring the Twitter app when it can handle the link
  void shareWithTwitter(String registerString) {
    try {
      String path = "https://twitter.com/intent/tweet?";
      Hashtable<String, String> params = BrasaViaUtil.getParamsForEmail(registerString.substring(registerString.indexOf("?")
          + 1));
      String text = params.get("text");
      String shareUrl = params.get("link");
      String pageNumber = params.get("label");
      String calendarDate = params.get("date");
      String editionName = params.get("edition");
      String articleName = params.get("article");
      if (shareUrl != null && !shareUrl.equals("") && !shareUrl.equals("undefined"))
        path += "url=" + shareUrl + "&";
      if (text != null && !text.equals("") && !text.equals("undefined"))
        path += "text=" + text + "&";
      if (!path.equals("https://twitter.com/intent/tweet?")) {
        /*---Tracking the event------*/
        if (this.UA != null && calendarDate != null && !calendarDate.equals("") && editionName != null
            && !editionName.equals("") && pageNumber != null && !pageNumber.equals("") && articleName != null
            && !articleName.equals("")) {
          try {
            String trackPath = "/" + this.gaBreakout + "/shares/twitter/";
            trackPath = trackPath + calendarDate + "/" + editionName + "/" + pageNumber + "/" + articleName;
            try {
              SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(trackPath, "UTF-8"),
                  new ArrayList<String>(Arrays.asList(android.os.Build.MODEL.toString(), calendarDate, editionName
                      , pageNumber, articleName, "read", "ePaper", URLDecoder.decode(text, "UTF-8")
                      .toLowerCase().replaceAll(" ", "_"))));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
          if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
            shareIntent.setPackage(info.activityInfo.packageName);
          }
        }
        startActivity(shareIntent);
      }
    } catch (Exception e) {
      DebugLog.log("D", "exception occurred in BrasaVia.shareWithTwitter");
      e.printStackTrace();
    }
  }

  // Shares an article on Reddit through the browser
  void shareWithReddit(String registerString) {
    try {
      String path = "http://reddit.com/submit?";
      Hashtable<String, String> params = BrasaViaUtil.getParams(registerString.substring(registerString.indexOf("?")
          + 1));
      String text = params.get("content");
      String title = params.get("subject");
      String shareUrl = params.get("link");
      String pageNumber = params.get("label");
      String calendarDate = params.get("date");
      String editionName = params.get("edition");
      String articleName = params.get("article");
      if (shareUrl != null && !shareUrl.equals("") && !shareUrl.equals("undefined"))
        path += "url=" + shareUrl + "&";
      if (text != null && !text.equals("") && !text.equals("undefined"))
        path += "text=" + text + "&";
      if (title != null && !title.equals("") && !title.equals("undefined"))
        path += "title=" + title + "&";
      if (!path.equals("http://reddit.com/submit?")) {
        /*---Tracking the event------*/
        if (this.UA != null && calendarDate != null && !calendarDate.equals("") && editionName != null
            && !editionName.equals("") && pageNumber != null && !pageNumber.equals("") && articleName != null
            && !articleName.equals("")) {
          try {
            String trackPath = "/" + this.gaBreakout + "/shares/reddit/";
            trackPath = trackPath + calendarDate + "/" + editionName + "/" + pageNumber + "/" + articleName;
            try {
              SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(trackPath, "UTF-8"),
                  new ArrayList<String>(Arrays.asList(android.os.Build.MODEL.toString(), calendarDate, editionName
                      , pageNumber, articleName, "read", "ePaper", URLDecoder.decode(title, "UTF-8")
                      .toLowerCase().replaceAll(" ", "_"))));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        this.openBrowser(path);
      }
    } catch (Exception e) {
      DebugLog.log("D", "Exception when executing BrasaVia.shareWithReddit");
      e.printStackTrace();
    }
  }
}
