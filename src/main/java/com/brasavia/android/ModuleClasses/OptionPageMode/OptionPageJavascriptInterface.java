/*
 * Bridge object that a WebView page calls from JavaScript to show a short toast or to close the
 * option page. Closing goes through the BrasaVia singleton on the UI thread.
 */
package com.brasavia.android.ModuleClasses.OptionPageMode;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brasavia.android.BrasaVia;

public class OptionPageJavascriptInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    OptionPageJavascriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void xc_switchToGmode() {
        Log.d("D", "Sam Response test switch to gmode");
        closeOptionPageModeOffline();
    }

    @JavascriptInterface
    public void closeOptionPageModeOffline() {
        Log.d("D", "Sam Response test switch to gmode closeOptionPageModeOffline");
        // Bridge methods run on a WebView background thread, so the fragment resize is posted to
        // the UI thread. The resizeFragments flag is raised only around the close call and is
        // cleared again afterwards.
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
                BrasaVia.getInstance().resizeFragments = false;
            }
        });
    }
}
