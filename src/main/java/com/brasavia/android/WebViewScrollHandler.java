package com.brasavia.android;

/**
 * A flag holding whether the web view may scroll. It starts out disabled.
 */
public class WebViewScrollHandler {
    private boolean enableWebViewScroll;

    public WebViewScrollHandler()
    {
        enableWebViewScroll = false;
    }

    public void disableWebViewScroll()
    {
        enableWebViewScroll = false;
    }

    public void enableWebViewScroll()
    {
        enableWebViewScroll = true;
    }

    public boolean webViewScrollEnabled()
    {
        return enableWebViewScroll;
    }

}
