/*
 * Resolves a link to a playable video by following HTTP redirects until a response's content type
 * contains "video", then opens the final URL with that MIME type through an ACTION_VIEW intent.
 * Any exception, including a response with no content-type or Location header, ends in a short
 * toast instead.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brasavia.android.BrasaVia;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class Video extends ExtraHandler {
	private String _date = "";
	private String _edition = "";
	private String _pageNumber = "";
		
public Video(String pageNumber, String edition, String date) { 
	_date = date; _edition = edition; _pageNumber = pageNumber;
}

public void handle(String anUrl) { 
	try {
		URL url = new URL(Uri.parse(URLDecoder.decode(anUrl)).toString());
		HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
		// Redirects stay unfollowed here so the loop below can read each hop's Location header
		// itself.
		ucon.setInstanceFollowRedirects(false);
	    //Obtain the location header to find the target URL
	    while(!ucon.getHeaderField("content-type").contains("video")) {    
	    	url = new URL(ucon.getHeaderField("Location"));
		    ucon = (HttpURLConnection) url.openConnection();    		
	    }

		try {
			if(BrasaVia.getInstance().UA != null) {
				// Slashes in the raw, undecoded link become pipes so it stays one path segment;
				// this inner catch lets a tracking error still open the video.
				String path ="/"+BrasaVia.getInstance().gaBreakout+"/clickThroughs/"+anUrl.replaceAll("/","|")+"/"+_date+"/"+_edition+"/"+_pageNumber+"/fullpage/browse";
					BrasaVia.getInstance().tracker.trackPageView(path);		
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.parse(url.toString()), ucon.getHeaderField("content-type"));
	    BrasaVia.getInstance().startActivity(intent);
	    
	} catch (Exception ex) {
		ex.printStackTrace();
		Toast.makeText(BrasaVia.getInstance(), "This video could not be loaded.", Toast.LENGTH_SHORT).show();
	}
}

}
