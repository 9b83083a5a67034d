/*
 * Holds one flag, false at start, that page JavaScript can set, clear and read through its
 * @JavascriptInterface methods once this object is added to a WebView.
 */
package com.brasavia.android;

import android.webkit.JavascriptInterface;

public class WebViewScrollHandler {
    private boolean enableWebViewScroll;

    public WebViewScrollHandler()
    {
        enableWebViewScroll = false;
    }

    @JavascriptInterface
    public void disableWebViewScroll()
    {
        enableWebViewScroll = false;
    }

    @JavascriptInterface
    public void enableWebViewScroll()
    {
        enableWebViewScroll = true;
    }

    @JavascriptInterface
    public boolean webViewScrollEnabled()
    {
        return enableWebViewScroll;
    }

}
