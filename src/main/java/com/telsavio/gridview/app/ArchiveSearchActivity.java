/*
 * Shows an archive search screen: a search field and submit button sit in the action bar, and
 * results load into a WebView. onCreate picks the action bar layout from the tablet flag and the
 * template style, styles it, and wires the back button, the submit button and a key listener on
 * the field. Every search path builds the same address: the stored archiveSearchURL, then the
 * URL-encoded query, then "&x=0&y=0". dispatchKeyEvent handles ENTER for the whole window before
 * the field receives it.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telsavio.SharedVariables;

public class ArchiveSearchActivity extends ActionBarActivity implements View.OnKeyListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {		
			super.onCreate(savedInstanceState);
            // The content layout must be set before the lookups below. The container inside the
            // custom action bar view is looked up only after setCustomView has run.
            setContentView(R.layout.searchactivity);
			//Look and feel of customizations that are pulled from the actionbar option on the next line
        	ActionBar actionBar = getSupportActionBar();
	    	actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
            //Grab the preferences
	    	SharedPreferences prefs = this.getSharedPreferences("enter2", Context.MODE_PRIVATE);
			// This value is read once here and captured by both listeners, so they do not see
			// later changes to the preference. dispatchKeyEvent rereads it on each ENTER. A
			// missing key gives the literal text "null" as the prefix.
			String searchUrl = prefs.getString("archiveSearchURL", "null");
	    	//Add a custom view containing the Search Bar and a Submit Button
	    	if(MainActivity.isTablet){
                // The newer layouts are used when the shared flag is set or the template style is
                // "2.0_consenda" or "2.0". The same three-way test is repeated below to apply the
                // matching styling.
                if(SharedVariables.useNewAdapter || prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("2.0")) actionBar.setCustomView(R.layout.actionbar_custom_view_back_new);
                else actionBar.setCustomView(R.layout.actionbar_custom_view_back);
            } else {
                if(SharedVariables.useNewAdapter || prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("2.0")) actionBar.setCustomView(R.layout.actionbar_custom_view_back_phone_new);
                else actionBar.setCustomView(R.layout.actionbar_custom_view_back_phone);
            }
	    	if(SharedVariables.useNewAdapter || prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("2.0")){
                // Sets a light grey bar background and tints the Back Button with the Article Top Color
                RelativeLayout searchBackground = (RelativeLayout) findViewById(R.id.backButtonActionbarContainer);
                // The cast requires the container's background to be a GradientDrawable, which
                // setColor recolors to light grey in place.
                GradientDrawable shape = (GradientDrawable) searchBackground.getBackground();

                shape.setColor(Color.parseColor("#dddddd"));
                // Multiplying RGB by zero and then adding the configured color turns every pixel
                // of the back icon into exactly that color while keeping its alpha, so the icon's
                // shape survives. A missing value gives black, and a malformed string makes
                // Color.parseColor throw.
                ColorFilter lightingColorFilter = new LightingColorFilter(0xFF000000,
                        Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                Drawable backImg = getResources().getDrawable( R.drawable.backsmall_transp);
                backImg.setColorFilter(lightingColorFilter);
                ImageButton backImage = (ImageButton) findViewById(R.id.backButton);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backImage.setBackground(backImg);
                } else {
                    backImage.setBackgroundDrawable(backImg);
                }
            }
            //Input manager used to hide the soft keyboard
	    	final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //Locates back button        
    	    ImageButton Back = (ImageButton) findViewById(R.id.backButton);  
    	    //Sets onClick Listener on the back button
    	    Back.setOnClickListener(new View.OnClickListener() {                 
				@Override
				public void onClick(View v) {
					ArchiveSearchActivity.this.finish();					
				}
			});
    	    ImageButton submitSearch = (ImageButton) findViewById(R.id.searchBarButton);
			//Set onClick listener on the submit button
        	submitSearch.setOnClickListener(new View.OnClickListener() {                 
				@Override
				public void onClick(View v) {
					EditText searchContents = (EditText) findViewById(R.id.searchBarText);
					int length = searchContents.getText().length();
					Log.d("D", "18955 go to searchContents = "+searchContents.getText()+" length = "+length);
					// An empty box shows a prompt toast at the top of the screen and leaves the
					// WebView as it was.
					if(searchContents.getText().equals(null) || searchContents.getText().equals("") || length == 0){
						Toast toast = Toast.makeText(ArchiveSearchActivity.this, "Please Enter A Search Item in the Box", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
					} else {
					 Log.d("D", "18955 go to searchContents Launch URL");
					 // For the query red cars, Uri.encode yields red%20cars, so the loaded address
					 // is searchUrl followed by red%20cars&x=0&y=0.
					 WebView searchWebView = (WebView) findViewById(R.id.archiveSearchWebView);  
                     searchWebView.clearView();
					 searchContents.clearFocus();
					 if(!MainActivity.isTablet) {}
	   		     	 inputManager.hideSoftInputFromWindow(searchContents.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                     // The query is URL-encoded and appended directly, so searchUrl must end ready
                     // for a value (for example with "q=").
                     searchWebView.loadUrl(searchUrl+Uri.encode(searchContents.getText().toString())+"&x=0&y=0");    
					}
				}
			});		
			// Captures ENTER key for search bar
			EditText searchContentsOuter = (EditText) findViewById(R.id.searchBarText);			
			// Only key-down events for ENTER or DPAD_CENTER start a search. Other keys and key-up
			// events return false, so the field still handles typing.
			searchContentsOuter.setOnKeyListener(new View.OnKeyListener(){
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
				    EditText searchContentsOuter = (EditText) findViewById(R.id.searchBarText);
				    if (event.getAction() == KeyEvent.ACTION_DOWN) {
				        switch (keyCode) {
				            case KeyEvent.KEYCODE_DPAD_CENTER:
				            // dispatchKeyEvent below consumes ENTER key-down before views receive
				            // it, so this branch is reached through DPAD_CENTER.
				            case KeyEvent.KEYCODE_ENTER: {
				    	        WebView searchWebView = (WebView) findViewById(R.id.archiveSearchWebView);  
								searchContentsOuter.clearFocus();
								inputManager.hideSoftInputFromWindow(searchContentsOuter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								
								searchWebView.clearView();  
								// Unlike the button path, this runs even when the box is empty.
								searchWebView.loadUrl(searchUrl+Uri.encode(searchContentsOuter.getText().toString())+"&x=0&y=0");
								return true;
				            }
				            default:
				                break;
				        }
				    }
				    return false;
				}
			});
 	 	}      

		@Override
		public boolean dispatchKeyEvent(KeyEvent ev) {
		// Runs for every key event in the window before any view sees it. Only ENTER key-down is
		// handled here; everything else, including ENTER key-up, goes to the default dispatch.
		Log.d("D", "18955 go 3");
   	 	EditText searchContents = (EditText) findViewById(R.id.searchBarText); 
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		int length = searchContents.getText().length();
		if(ev.getKeyCode() == KeyEvent.KEYCODE_ENTER && ev.getAction() == KeyEvent.ACTION_DOWN){
			if(searchContents.getText().equals(null) || searchContents.getText().equals("") || length == 0){
				Toast toast = Toast.makeText(this, "Please Enter A Search Item in the Box", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        		toast.show();
			} else {
			Log.d("D", "18955 go to searchContents Launch URL");
			WebView searchWebView = (WebView) findViewById(R.id.archiveSearchWebView);  
			searchWebView.clearView();
			searchContents.clearFocus();
			inputManager.hideSoftInputFromWindow(searchContents.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   	    	// The prefix is read from preferences on each press, unlike the listeners, which use
   	    	// the value captured in onCreate.
   	    	searchWebView.loadUrl(getSharedPreferences("enter2", Context.MODE_PRIVATE).getString("archiveSearchURL", "null")+Uri.encode(searchContents.getText().toString())+"&x=0&y=0");  
			}
			// consumed, so the field's own key listener does not search a second time
			return true;
		}
		return super.dispatchKeyEvent(ev);
		}
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Any ENTER key-down this listener receives shows the prompt toast and is consumed,
			// whatever the field contains. Other events return false.
			Log.d("D", "18955 go 1");
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				Log.d("D", "18955 go 2");
		   		Toast toast = Toast.makeText(this, "Please Enter A Search Item in the Box", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        		toast.show();
				return true;
			}
			return false;			
		}  
}
