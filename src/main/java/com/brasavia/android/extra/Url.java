/*
 * Opens a link extra. It records an analytics page view when tracking is set up, then opens the
 * link either in InAppBrowser or in an external viewer through ACTION_VIEW. The
 * openLinksInAppBrowser default parameter chooses between the two. Page number, edition and date
 * only feed the tracking path.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brasavia.android.InAppBrowser;
import com.brasavia.android.BrasaVia;

import java.net.URLDecoder;

public class Url extends ExtraHandler {

    private String _date = "";

    private String _edition = "";

    private String _pageNumber = "";

    public Url(String pageNumber, String edition, String date) {
        super();
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }
	 @Override
     public void handle(final String anUrl) {

          try {
            if (BrasaVia.getInstance().UA != null) {

                // Slashes in the link become '|' so the link stays one segment of the tracked
                // path.
                String path = "/" + BrasaVia.getInstance().gaBreakout + "/clickThroughs/" + (anUrl.replaceAll("/", "|")) + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";

                BrasaVia.getInstance().tracker.trackPageView(path);

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

		Log.d(  "D",
				"123456987879 openLinksInAppBrowser = "
                + (String) BrasaVia.getInstance().defaultParams.get("openLinksInAppBrowser"));
        Log.d("D", "12354 handling url extra url = " + anUrl);

        String lowerCase_url = anUrl;
        if (!anUrl.startsWith("http")) {
            lowerCase_url = "http://" + anUrl;
        }

        try {

            Log.d("D", "12354 handling url extra url decoded = "
                  + URLDecoder.decode(lowerCase_url, "UTF-8"));

            // Only the exact value "1" selects the in-app browser, which receives the undecoded
            // link; the external viewer gets the URL-decoded form. A missing parameter throws
            // inside the try, and with the empty catch nothing opens.
            if (BrasaVia.getInstance().defaultParams.get("openLinksInAppBrowser").equals("1")) {
                final Intent openUrl = new Intent(BrasaVia.getInstance()
                                .getApplicationContext(), InAppBrowser.class);
                openUrl.putExtra("URLTOLOAD", lowerCase_url);
                BrasaVia.getInstance().startActivity(openUrl);
            } else {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URLDecoder.decode(lowerCase_url, "UTF-8")));
                BrasaVia.getInstance().startActivity(intent);
            }
    	} catch (Exception err) {
        }

    }

}
