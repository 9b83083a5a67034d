/*
 * Lays out a screen with a text field, a button and a text view, and sends the field's text as a
 * comment when the button is pressed. The click hands a PostCommentCallback to
 * AdminClient.authenticateUser. When that answer arrives, its JSON fills the text view, and the
 * field is read again and posted through WriteClient.postContent with a PostCommentCallback2,
 * which replaces the text view with the post's answer. Both callbacks are inner classes, so they
 * look up views on this activity each time they run.
 */
package com.telsavio.gridview.app.LF;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.telsavio.gridview.app.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class MainActivity3 extends Activity {
	
	    private class PostCommentCallback extends JsonHttpResponseHandler{

	                @Override
	                public void onSuccess(JSONObject data){
	                   // The authentication answer is shown first; if the post that follows
	                   // succeeds, PostCommentCallback2 overwrites it.
	                   TextView editView = (TextView)findViewById(R.id.textView);
	                   String string = data.toString();
	                   Log.d("D", "1018 data = " + string);
	                   editView.setText(data.toString());
	                   
	                   Log.d("D", "1018 WriteClient Posting Content");
	   					// The field is read when the authentication answer arrives, not at the
	   					// click, so any text typed in between is what gets posted.
	   					EditText editText = (EditText)findViewById(R.id.editText);
	   					try {
	   						WriteClient.postContent("demo-int-0.example", "COLLECTION_ID_PLACEHOLDER", null, "ARTICLE_ID_PLACEHOLDER", editText.getText().toString(), new PostCommentCallback2());
	   					} catch (MalformedURLException e) {
	   						e.printStackTrace();
	   					}
	                }
	    }
	    
	    private class PostCommentCallback2 extends JsonHttpResponseHandler{

	                @Override
	                public void onSuccess(JSONObject data){
	                   TextView editView = (TextView)findViewById(R.id.textView);
	                   editView.setText(data.toString());
	                }
	    }
	    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	Log.d("D", "1013 arraylist 5");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
		
		
		final Button postComment1 = (Button)findViewById(R.id.button);
        // One click starts two requests: an authentication request whose callback posts the
        // comment, and a direct post whose callback only shows the answer.
        postComment1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              
            	EditText editText = (EditText)findViewById(R.id.editText);
            	
                // Fixed values for the authentication request; url stays null.
                String articleId = "ARTICLE_ID_PLACEHOLDER";
                String url = null;
                String collectionMetaToken = "COLLECTION_META_TOKEN_PLACEHOLDER";
                String siteId = "SITE_ID_PLACEHOLDER";
                String LF_Network = "demo-int-0";
                String network = LF_Network + ".example";

               
                try {
                	Log.d("D", "1018 Authenticate Posting Content");
					AdminClient.authenticateUser(articleId, url, collectionMetaToken, siteId, network, new PostCommentCallback());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	
				// Runs even when authenticateUser threw, because that exception is caught above.
				try {
					Log.d("D", "1018 WriteClient Posting Content");
					WriteClient.postContent("demo-int-0.example", "COLLECTION_ID_PLACEHOLDER", null, "ARTICLE_ID_PLACEHOLDER", editText.getText().toString(), new PostCommentCallback2());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
            }
          });       
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Logs the whole cookie string that CookieManager holds for the given URL, as one
	 * semicolon-separated line.
	 */
	public void onPageFinished(WebView webview, String url) {
		 //get all the cookies for the url in one string
		 String cookies = CookieManager.getInstance().getCookie(url);
		 Log.d("D", "All the cookies in a string:" + cookies);
		}
  
}
