/*
 * Lets the page script drive a native ProgressBar. Each JavaScript-facing method only packs a code
 * (15–18) and an optional int into a Message for myHandlerView, whose handleMessage changes the
 * view. WebView calls these methods off the UI thread, while the Handler runs on the looper of the
 * thread that built this object. On tablets with an ipad.php under webAppUrl, showing swaps the
 * native bar for loading elements in the page.
 */
package com.brasavia.android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasavia.android.util.BrasaViaUtil;

import java.io.File;

public class ProgressBarViewController {
    ProgressBar myProgressBarView;

    public ProgressBarViewController(ProgressBar progressBarView, Drawable progressBarDrawable) {
        myProgressBarView = progressBarView;
        myProgressBarView.setProgressDrawable(progressBarDrawable);
    }

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the controller must be
     * built on the UI thread for the view changes to be allowed.
     */
    final Handler myHandlerView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15: // show progress bar
                    // Tablet with ipad.php: the native bar stays hidden and jQuery shows the
                    // page's own loading image and text and hides its action image and label.
                    if (BrasaViaUtil.isTablet() && new File(BrasaVia.getInstance().webAppUrl + "ipad.php").exists()) {
                        myProgressBarView.setVisibility(View.INVISIBLE);
                        BrasaVia.executeJavascript("$('#OfflineActionImageLoading').css('visibility','visible');");
                        BrasaVia.executeJavascript("$('#OfflineActionDownloadText').css('visibility','visible');");
                        BrasaVia.executeJavascript("$('#OfflineActionImage').css('visibility','hidden');");
                        BrasaVia.executeJavascript("$('#OfflineActionLabel').css('visibility','hidden');");
                    } else {
                        myProgressBarView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 16: // hide progress bar
                    myProgressBarView.setVisibility(View.INVISIBLE);
                    // Hiding always hides the native bar; on any tablet the page's loading image
                    // and text are hidden too, whether or not ipad.php exists.
                    if (BrasaViaUtil.isTablet()) {
                        BrasaVia.executeJavascript("$('#OfflineActionImageLoading').css('visibility','hidden');");
                        BrasaVia.executeJavascript("$('#OfflineActionDownloadText').css('visibility','hidden');");
                    }
                    break;
                case 17: // update progress bar
                    // msg.obj holds the boxed int from setProgress; the cast unboxes it.
                    myProgressBarView.setProgress((Integer) msg.obj);
                    break;
                case 18: // set margin
                    // Changes bottomMargin on the params object the bar already holds.
                    final RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) myProgressBarView.getLayoutParams();
                    rel_btn.bottomMargin = (Integer) msg.obj;
                    break;
            }
        }
    };

    @JavascriptInterface
    public void showBar() {
        // obtainMessage takes a pooled Message already targeted at this handler.
        final Message msg = myHandlerView.obtainMessage();
        msg.what = 15;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void hideBar() {
        final Message msg = myHandlerView.obtainMessage();
        msg.what = 16;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void setProgress(int myProgress) {
        final Message msg = myHandlerView.obtainMessage();
        msg.obj = myProgress;
        msg.what = 17;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void setBottomMargin(int marginValue) {
        final Message msg = myHandlerView.obtainMessage();
        msg.obj = marginValue;
        msg.what = 18;
        myHandlerView.sendMessage(msg);
    }
}
