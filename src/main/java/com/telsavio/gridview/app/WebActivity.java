/*
 * Shows a URL from the launching intent inside a scroll-aware WebView, with an action bar holding
 * a close button and a left-edge swipe that goes back. onCreate picks one of two action bar styles
 * from a global flag and a stored template style, configures the WebView and collects JavaScript
 * snippets from the intent. It then either loads the page or hands PDF, DOC and mailto links to
 * other apps and finishes. The WebViewClient keeps later links in the same view except documents
 * and mail, and runs the collected snippets after every page load. The shared triggerCheck flag is
 * false while this activity exists and is set true again in onDestroy.
 */
package com.telsavio.gridview.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telsavio.SharedVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends ActionBarActivity {

  ScrollListenerWebView lazyWebview;
  SharedPreferences prefs;
  private GestureDetector myGesture;
  /**
   * Set by onDown when a touch starts within the left edge band, and read by onFling to decide
   * whether the gesture means back.
   */
  boolean edgeSwipeDetector = false;
  /**
   * Width in pixels of the left edge band, compared against MotionEvent x coordinates.
   */
  final int LEFT_EDGE_DETECTION_THRESHOLD = 30;
  boolean loadingFinished = true;
  boolean redirect = false;
  /**
   * Snippets read from the intent's JSTOEXECUTE extras, run in list order after each page
   * finishes.
   */
  ArrayList<String> javascriptToExecute;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lazywebview);
    javascriptToExecute = new ArrayList<String>();

    // Cleared for this activity's lifetime and set back in onDestroy.
    SharedVariables.triggerCheck = false;

    myGesture = new GestureDetector(this, mOnGesture);

    prefs  = getSharedPreferences("enter2", 0);

    lazyWebview = (ScrollListenerWebView)findViewById(R.id.lazyWebView);

    // The newer header is used when the global flag is set or the stored template style is "2.0"
    // or "2.0_consenda"; a missing style reads as "null" and selects the older header.
    if (SharedVariables.useNewAdapter || prefs.getString("app_template_style", "null").equals("2.0_consenda") || prefs.getString("app_template_style", "null").equals("2.0") ) {
      ActionBar bar = getSupportActionBar();
      bar.setDisplayShowHomeEnabled(false);
      bar.setDisplayShowTitleEnabled(false);
      // If reading the tablet flag throws, the generic web header layout is used instead.
      try {
        if(MainActivity.isTablet) {
          bar.setCustomView(R.layout.actionbar_custom_view_web_new);
        } else {
          bar.setCustomView(R.layout.actionbar_custom_view_web_phone_new);
        }
      } catch (Exception e){
        Log.d("D", "Main Activity not Available " + e);
        bar.setCustomView(R.layout.actionbar_custom_view_web);
      }
      bar.setDisplayOptions( 0, ActionBar.DISPLAY_SHOW_CUSTOM);
      bar.setDisplayShowCustomEnabled(true);
      try {
        // The custom view's parent is cast to Toolbar to zero its insets and padding so the header
        // spans the full width; if the lookup or cast throws, the default insets remain.
        Toolbar parent = (Toolbar)bar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setContentInsetsRelative(0, 0);
        parent.setPadding(0,0, 0, 0);
      } catch (Exception e){}
      // get the header back button
      ImageView webviewBackButton = (ImageView) findViewById(R.id.backButtonWebView);
      webviewBackButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          WebActivity.this.finish();
          WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);

        }
      });
      ImageView iv = (ImageView) findViewById(R.id.backButtonWebView);
      // LightingColorFilter multiplies each colour channel by the multiplier's RGB, here zero, and
      // then adds the given colour, so every drawn pixel of the close icon takes ArticleTopColor
      // and keeps its alpha. With "#336699" the icon becomes #336699 wherever it was drawn, and
      // the default gives a black icon.
      ColorFilter colorFilter = new LightingColorFilter(0xFF000000, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
      Drawable img = getResources().getDrawable(R.drawable.menu_x_new_big);
      img.setColorFilter(colorFilter);
      // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        iv.setBackground(img);
      } else {
        iv.setBackgroundDrawable(img);
      }
    } else {
      ActionBar bar = getSupportActionBar();
      bar.setDisplayShowHomeEnabled(false);
      bar.setDisplayShowTitleEnabled(false);
      bar.setDisplayShowCustomEnabled(true);
      try {
        if(MainActivity.isTablet) {
          bar.setCustomView(R.layout.actionbar_custom_view_web);
        } else {
          bar.setCustomView(R.layout.actionbar_custom_view_web_phone);
        }
      } catch (Exception e){
        Log.d("D", "Main Activity not Available " + e);
        bar.setCustomView(R.layout.actionbar_custom_view_web);
      }

      // get the header back button
      ImageButton Back = ((ImageButton)findViewById(R.id.backButton));
      Back.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          WebActivity.this.finish();
          WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);
        }
      });

    }

    // Pinch zoom stays on while the on-screen zoom buttons are hidden; setDisplayZoomControls is
    // only available from API 11.
    if(Build.VERSION.SDK_INT >= 11) {
      lazyWebview.getSettings().setDisplayZoomControls(false);
    }
    lazyWebview.getSettings().setBuiltInZoomControls(true);

    lazyWebview.setOnScrollChangedCallback(new ScrollListenerWebView.OnScrollChangedCallback() {
      public void onScroll(int l, int t) {
        Log.d("D","123654789 CHECKING L AND T " + l + " " + t);
      }
    });
    // JavaScript must be enabled for the snippets run in onPageFinished to take effect.
    lazyWebview.getSettings().setJavaScriptEnabled(true);
    lazyWebview.getSettings().setDomStorageEnabled(true);
    lazyWebview.setWebViewClient(new WebViewClient() {
      /**
       * API up to and including 23.
       */
      @SuppressWarnings("deprecation")
      public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        // Every branch returns true, so the WebView never navigates on its own. Documents go to an
        // external viewer and this activity closes only if one was found, mail links open a
        // compose screen while the page stays, and anything else is loaded into the same view.
        if (urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {
          Log.d("D", "1018 PDF Intent");
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
          try {
            startActivity(browserIntent);
            WebActivity.this.finish();
            WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);
          } catch (ActivityNotFoundException e) {
            Log.d("D", "No activity to open document " + e);
          }
        } else if (urlNewString.startsWith("mailto:")) {
          String mail = urlNewString.replaceFirst("mailto:", "");
          final Intent intent = new Intent(Intent.ACTION_SENDTO);
          intent.setData(Uri.parse("mailto:" + mail));
          try {
            WebActivity.this.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Log.d("D", "No activity to send mail " + e);
          }
        } else {
          view.loadUrl(urlNewString);
        }
        return true;
      }
      public void onPageFinished(WebView view, String url){
        Log.d("D","123546879879987 page is finished in webactivity!");

        // Runs on every finished page, including pages reached by links, so each snippet can
        // execute many times; each is loaded as a javascript: URL in list order.
        for(String js : javascriptToExecute) {
          Log.d("D", "123546879879987 javscript to execute = " + js);
          view.loadUrl("javascript:"+js);
          Log.d("D", "123546879879987 javscript to execute = javascript:"+js);
        }
      }
    });
    Intent ThisIntent = getIntent();
    String urlToLoad = ThisIntent.getStringExtra("URLTOLOAD");
    // Keys JSTOEXECUTE0 through JSTOEXECUTE20 are checked, 21 in all, and a missing number does
    // not stop the scan; for example, only snippets 0 and 5 present gives a list of two.
    for(int j = 0; j <= 20 ; j++) {
      if(ThisIntent.hasExtra("JSTOEXECUTE"+j)) {
        javascriptToExecute.add(ThisIntent.getStringExtra("JSTOEXECUTE"+j));
      }
    }
    Log.d("D", "Loading Page "+urlToLoad);
    if(urlToLoad.contains("weeeklyads")) {
      lazyWebview.getSettings().setLoadWithOverviewMode(true);
    }
    // The Referer header goes with the first page load on every WebView load path below.
    Map<String, String> extraHeaders = new HashMap<String, String>();
    extraHeaders.put("Referer", "referer.example");
    // For the starting URL the activity closes whether or not a viewer was found, unlike links
    // followed later.
    if (urlToLoad.endsWith(".pdf") || urlToLoad.endsWith(".doc")) {
      Log.d("D", "1018 PDF Intent");
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
      try {
        startActivity(browserIntent);
      } catch (ActivityNotFoundException e) {
        Log.d("D", "No activity to open document " + e);
      }
      WebActivity.this.finish();
      WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);
     } else if (urlToLoad.startsWith("mailto:")) {
       // The address after the scheme becomes the recipient of a plain-text send intent shown
       // through a chooser, and unlike the link case the activity then closes.
       String mail = urlToLoad.replaceFirst("mailto:", "");
       Intent intent = new Intent(Intent.ACTION_SEND);
       intent.setType("text/plain");
       intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
       startActivity(Intent.createChooser(intent, "Send Email"));
       WebActivity.this.finish();
       WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);
     } else {
       try {
         // URLs containing "doubleclick" are loaded as given. Others pass through Html.fromHtml
         // first, so "page?a=1&amp;b=2" is loaded as "page?a=1&b=2", and if that throws the raw
         // URL is loaded.
         if (urlToLoad.contains("doubleclick")) {
           lazyWebview.loadUrl(urlToLoad, extraHeaders);
         } else {
           Log.d("D", "321456789 CHECKING URL AFTER decode " + Html.fromHtml(urlToLoad).toString());
           // decode html entities in the url
           lazyWebview.loadUrl(Html.fromHtml(urlToLoad).toString(), extraHeaders);
         }
       } catch (Exception e) {
         lazyWebview.loadUrl(urlToLoad, extraHeaders);
       }
     }
  }

  //returns true if gesture was dectected - i.e. invoked our method
  public boolean dispatchTouchEvent(MotionEvent me){
    // pass the events to the gesture detector
    // a return value of true means the detector is handling it
    // a return value of false means the detector didn't
    // recognize the event
    boolean retu = myGesture.onTouchEvent(me);

    // if the detector isn't handling the event, pass
    // the event to the standard handlers
    if (!retu) {
      // When the detector consumes an event, which happens for a down inside the edge band, that
      // event never reaches the WebView; moves and flings return false and still pass through.
      retu = super.dispatchTouchEvent(me);
    }

    return retu;

  }

  // a swipe starting at the left edge goes back
  private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
    // Returning false lets scroll movement fall through to the WebView.
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      Log.d("D","123654789 FLING " + e1.getX() + " " + e2.getX());
      // A down at x 12 sets the flag, and a fling ending at x 400 then goes back one page, or
      // closes the activity when there is no history. A fling ending inside the band does nothing
      // and leaves the flag set until the next down resets it.
      if (edgeSwipeDetector && e2.getX() > LEFT_EDGE_DETECTION_THRESHOLD) {
        edgeSwipeDetector = false;
        if(lazyWebview.canGoBack()) {
          lazyWebview.goBack();
        } else {
          WebActivity.this.finish();
          WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);
        }
      }
      return false;
    }

    public boolean onDown(MotionEvent e) {
      boolean returnV = false;
      Log.d("D","123654789 IN DOWN e.x = " + e.getX() + " e.edge = " + e.getEdgeFlags());
      if (e.getX() <= LEFT_EDGE_DETECTION_THRESHOLD) {
        Log.d("D","123654789 IN DOWN WITH EDGE LEFT");
        edgeSwipeDetector = true;
        returnV = true;
      } else {
        edgeSwipeDetector = false;
      }
      return returnV;
    }
  };


  @Override
  public void onBackPressed() {
    // Back walks WebView history first, and once history is empty it closes the activity with the
    // slide-out animation.
    if(lazyWebview.canGoBack()) {
      lazyWebview.goBack();
    } else {
      WebActivity.this.finish();
      WebActivity.this.overridePendingTransition(0, R.anim.left_to_right);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set after the superclass teardown, restoring the flag cleared in onCreate.
    SharedVariables.triggerCheck = true;
  }

}
