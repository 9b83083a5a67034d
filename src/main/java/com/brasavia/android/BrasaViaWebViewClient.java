/*
 * Routes WebView navigation and resource loads to the app: local-scheme URLs go to
 * BrasaVia.handleLocal, and http(s) navigations are wrapped in a local xc_openBrowser call instead
 * of loading in the WebView.
 */
package com.brasavia.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasavia.android.util.DebugLog;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class BrasaViaWebViewClient extends WebViewClient {
    /**
     * Hands local links to the app and opens http links in the browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.log("loadurl", "loadurl NM NM WEBVIEW CLIENT" + " " + url);
        boolean caught = true;
        try {
            if (url.startsWith("local")) {
                BrasaVia.getInstance().handleLocal(url);
                return caught;
            } else if (url.startsWith("http")) {
                //try catch in case url is already encoded
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {
                }
                url = "local://xc_openBrowser?url=" + url;
                BrasaVia.getInstance().handleLocal(url);
                return caught;
            }
        } catch (Exception e) {
            DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
            // On error, as for other schemes below, false lets the WebView load the URL itself.
            return false;
        }
        return false;
    }

    /**
     * Logs page load errors
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.log("JS Error", description + " @ " + failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url != null) {
            DebugLog.log("Load Resource", url);
            // Local resource loads are passed to handleLocal as well.
            if (url.startsWith("local")) {
                BrasaVia.getInstance().handleLocal(url);
            } else if (url.startsWith("http")) {
                url = "local://xc_openBrowser?url=" + url;
            }
        }
    }
}
