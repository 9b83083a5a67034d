/*
 * Opens a YouTube link in an external viewer. The link is URL-decoded and its first "/v/" becomes
 * "/watch?v=", so ".../v/abc" turns into ".../watch?v=abc". A click-through page view is tracked
 * when UA is set, and then an ACTION_VIEW intent is started.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.brasavia.android.BrasaVia;

import java.net.URLDecoder;

public class YouTube extends ExtraHandler {
	private String _date = "";
	private String _edition = "";
	private String _pageNumber = "";
		
public YouTube (String pageNumber, String edition, String date) { 
	_date = date; _edition = edition; _pageNumber = pageNumber;
}

public void handle(String anUrl) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	String url = URLDecoder.decode(anUrl);
	// Turn embed-style links into watch links
	if (url.contains("/v/")) { url = url.replaceFirst("/v/","/watch?v="); }

	try {
		if(BrasaVia.getInstance().UA != null) {
			String path ="/"+BrasaVia.getInstance().gaBreakout+"/clickThroughs/"+anUrl.replaceAll("/","|")+"/"+_date+"/"+_edition+"/"+_pageNumber+"/fullpage/browse";
			BrasaVia.getInstance().tracker.trackPageView(path);		
		}
	} catch (Exception ex) {
		// A tracking failure is only logged, so the link still opens.
		ex.printStackTrace();
	}
	
	intent.setData(Uri.parse(url));
	BrasaVia.getInstance().startActivity(intent);
}

}
