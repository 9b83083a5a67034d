package com.brasavia.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Toast;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasavia.android.ModuleClasses.ArticleMode.ArticleMode;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import java.net.URLDecoder;
import java.util.Hashtable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main activity. It holds the current article position and adapter, the open or closed article
 * state, and the screen size used when views are recomputed after rotation.
 */
public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Each state carries a fixed number, from BROWSE = 1 up to NONE = 5.
	 */
	public enum CURRENTSTATE {
		NONE(5),THUMB(4),SEARCH(3),ARTICLE(2),BROWSE(1);
		
		 private final int state; 
		CURRENTSTATE(int n){
			state = n;
		}
	};
	
	AQuery aq;
	
	public Context myAppContext; 
	
	String pSetup;

	public SharedPreferences prefs;

	public Hashtable<String, String> defaultParams = null;
	
	public int screenHeight = 0;
	public int screenWidth = 0;
	
	public boolean justOpenedArticle;
	public boolean firstIndexOpened;
	
	public int mCurrentPositionInArticleArray;
	public int mCurrentAdapterInArticleMode;
	public boolean articleCurrentlyOpen;
	public CURRENTSTATE currentState; 
	public boolean justRotatedScreenResizeBug;
	
	/**
	 * Returns to browse mode without realigning to the open article. The saved lastArtId and
	 * lastPageId are dropped so a restart does not reopen that article.
	 */
	public void browseButtonFunctionWithNoAlignToArticle(){
		prefs.getInt("lastPageId", -1);
		prefs.getInt("lastArtId", -1);
		// Any failure here is swallowed, such as no fragment in newspaperFragment. The state reset
		// below therefore always runs.
		try{
			getInstance().prefs.edit().remove("lastArtId").apply();
			getInstance().prefs.edit().remove("lastPageId").apply();
			justOpenedArticle = false;
			// The view cleanup only runs when the newspaper fragment's class name contains
			// "SearchModeOffline".
			if(getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
				getInstance().removeViewsFromNewspaperFragment();
			}
		}catch(Exception e){}
		// Only phones recheck the layout after rotation here; tablets skip it.
		if(!BrasaViaUtil.isTablet()){
			getInstance().checkIfRotationHappenedAndResizeWindows();
		}
		
		firstIndexOpened = false;
		Log.d("D", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
		articleCurrentlyOpen = false;
		// The state change comes before changeButtonIcon so the icon reflects BROWSE.
		currentState = CURRENTSTATE.BROWSE;
		changeButtonIcon();
		
		executeJavascript("graphicModeAction();");
	}

		/**
		 * Returns "graphic" only when the article pager has a WebView tagged with the current
		 * position plus "graphic", and that view has been measured taller than zero. Any failure
		 * falls back to "text", such as a missing fragment, a fragment that is not ArticleMode, or
		 * no such view.
		 */
		public String determineShareType(){
			String toReturn = "text";
			try{
				Fragment myArticleFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
				WebView currentWebViewGraphic = (WebView) ((ArticleMode)myArticleFragment).mViewPager.findViewWithTag(((ArticleMode)myArticleFragment).mCurrentPosition + "graphic");
				if(currentWebViewGraphic.getMeasuredHeight() > 0){
					toReturn = "graphic";
				}
			}catch(Exception e){}
			return toReturn;
		}
		/**
		 * Asks the server for a share id for the current article, then opens the system share
		 * chooser with the title and link. The progress dialog stays up until the request answers.
		 */
		public void share(){
			final ProgressDialog pd = new ProgressDialog(myAppContext);
			pd.setMessage(Translator.getInstance().loading);
			pd.show();
			
			Log.d("D", "sharingDebug with whichArrayToUse = "+mCurrentAdapterInArticleMode);
			Log.d("D", "sharingDebug with mCurrentPosition = "+mCurrentPositionInArticleArray);
			Editorial thisEditorial = null;

			// The adapter index picks the list that mCurrentPositionInArticleArray indexes: 0
			// search, 1 editorials, 2 with ads, 3 with graphics, 4 without page layouts, 5 all.
			// Any other value leaves thisEditorial null.
			if(mCurrentAdapterInArticleMode == 0){
				thisEditorial = SharedVariables.searchItems.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 1){
				thisEditorial = SharedVariables.editorials.get(mCurrentPositionInArticleArray);
			}

			else if(mCurrentAdapterInArticleMode == 2){
				thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 3){
				thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 4){
				thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 5){
				thisEditorial = SharedVariables.allEditorials.get(mCurrentPositionInArticleArray);
			}
			Log.d("D", "sharingDebug with thisEditorial.getPageId = "+thisEditorial.getPageId());
			Log.d("D", "sharingDebug with thisEditorial.getXml = "+thisEditorial.getXmlId());
			Log.d("D", "sharingDebug with thisEditorial.getPageId = "+thisEditorial.getTitle());
			
			if(thisEditorial != null){
				String versionDir = getInstance().defaultParams.get("versionDir");
				final String siteDomain = getInstance().defaultParams.get("siteDomain");
				String pSetup =  getInstance().defaultParams.get("pSetup");	
				String shareType = determineShareType();
				String url;
				if(siteDomain.contains("http")){
					url = siteDomain
							+ "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup="
							+ pSetup + "&action=share&target=en&issue="
							+ thisEditorial.getIssue() + "&edition="
							+ thisEditorial.getEdition() + "&section=" + thisEditorial.getSection()
							+ "&filename=" + thisEditorial.getFilename() + "&page="
							+ thisEditorial.getPageId() + "&article=" + thisEditorial.getXmlId() + "&artmode=" + shareType;
				}
				else{
					url = "http://" + siteDomain
							+ "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup="
							+ pSetup + "&action=share&target=en&issue="
							+ thisEditorial.getIssue() + "&edition="
							+ thisEditorial.getEdition() + "&section=" + thisEditorial.getSection()
							+ "&filename=" + thisEditorial.getFilename() + "&page="
							+ thisEditorial.getPageId() + "&article=" + thisEditorial.getXmlId() + "&artmode=" + shareType;
				}
				Log.d("D", "sharingDebug with url = "+url);
				aq.ajax(url, String.class, new AjaxCallback<String>() {
	                @Override
	                public void callback(String url, String html, AjaxStatus status) {
                		Log.d("D","JSON PARSE DEBUG IN CALLBACK WITH STATUS == " + status.getCode() + " AND MESSAGE = " + status.getError() + " " + status.getMessage());
	                	// The dialog is hidden before the status check, so it closes on both
	                	// success and error.
	                	pd.hide();
	                	// Only status 200 shares. Any other code, including network failures, just
	                	// shows "Error" and the code.
	                	if(status.getCode() == 200){ 
	                		Log.d("D","JSON PARSE DEBUG IN CALLBACK WITH STATUS == 200 AND RETURN = " + html.toString());
	                        JsonElement jsonElement = new JsonParser().parse(html);
	                        JsonObject jsonObject = jsonElement.getAsJsonObject();
	                        String shareId = jsonObject.get("shareid").getAsString();
	                        String title = jsonObject.get("title").getAsString();
	                        try{
		                        Log.d("D", "TITLE SHARE DEBUG WITH TITLE = " + title);
		                        Log.d("D", "TITLE SHARE DEBUG WITH FROM HTML = " + Html.fromHtml(title));
	                        }catch(Exception e){
	                        	
	                        }
	                        String shareUrl = "http://"+siteDomain+"/publink.php?shareid="+shareId;
	                        
	                        // Create the new Intent using the 'Send' action.
	                        Intent sendIntent = new Intent();
	                        sendIntent.setAction(Intent.ACTION_SEND);
	           
	                        // Add the title and share link to the Intent.
	                        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + " " + shareUrl);
	                        String subjectToUse = "";
	                        // The subject comes from the optional "emailSubject" parameter. It is
	                        // empty when defaultParams is null or has no such key.
	                        if(BrasaVia.getInstance().defaultParams != null){
		                        if(BrasaVia.getInstance().defaultParams.containsKey("emailSubject")){
		                        	subjectToUse = BrasaVia.getInstance().defaultParams.get("emailSubject");
		                        }
	                        }
	                        Log.d("D", "SHARE DEBUG WITH SUBJECT 1 = "+ subjectToUse);
	                        try{
	                        	// The stored subject is URL-encoded. If decoding fails, the
	                        	// subject becomes empty rather than staying encoded.
	                        	subjectToUse = URLDecoder.decode(subjectToUse, "UTF-8");
	                        } catch( Exception e){
	                            subjectToUse = "";
	                        }
	                        Log.d("D", "SHARE DEBUG WITH SUBJECT AFTER DECODE 1 = "+ subjectToUse);

	                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectToUse);
	           
	                        // Set the MIME type
	                        sendIntent.setType("text/plain");
	           
	                        startActivity(sendIntent);
	                	}
	                	else{
	                		Toast.makeText(myAppContext, "Error " + status.getCode(), Toast.LENGTH_SHORT).show();
	                	}
	                }
	            });
	 
			}
			
				
		}

	/**
	 * Runs the resize at most once per rotation: the flag is cleared before any work, so later
	 * calls do nothing until it is set again.
	 */
	public void checkIfRotationHappenedAndResizeWindows() {
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH justRotatedScreenResizeBug = " + justRotatedScreenResizeBug);
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getMeasuredWidth = " + findViewById(R.id.newspaperFragmentContainer).getMeasuredWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getWidth = " + findViewById(R.id.newspaperFragmentContainer).getWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getMeasuredHeight = " + findViewById(R.id.newspaperFragmentContainer).getMeasuredHeight());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getHeight = " + findViewById(R.id.newspaperFragmentContainer).getHeight());
		
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getMeasuredWidth = " + findViewById(R.id.buttonFragment).getMeasuredWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getWidth = " + findViewById(R.id.buttonFragment).getWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getMeasuredHeight = " + findViewById(R.id.buttonFragment).getMeasuredHeight());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getHeight = " + findViewById(R.id.buttonFragment).getHeight());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH screenWidth = " + screenWidth);
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH screenHeight = " + screenHeight);
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH BrasaViaUtil.getOrientation()  = " + BrasaViaUtil.getOrientation());
		if(justRotatedScreenResizeBug){
			justRotatedScreenResizeBug = false;
			// Orientation 0 or 180 posts message 38 with a 500 ms delay instead of resizing now.
			if(BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180){
				sendMainThreadMessageDelayed(38, 500, null);
			}
			else{
				// Landscape: recompute the page views leaving room for the button bar
				String computeviews = "computeViews1(" + (screenHeight - findViewById(R.id.buttonFragment).getWidth()) + "," + screenWidth + ");";
				String scriptToCall = "pl_showMode(eval('views.iphone_notext_landscape'));";
				Log.d("D", "ROTATION BUG PHONE DEBUG WITH computeviews = " + computeviews);
				Log.d("D", "ROTATION BUG PHONE DEBUG WITH scriptToCall = " + scriptToCall);
				// computeViews1 must run before pl_showMode, so both go in one script in that
				// order.
				executeJavascript(computeviews + scriptToCall);
			}
		}
	}



	
	/**
	 * Builds a dark bottom sheet from JSON shaped as moreMenu.buttons[]. Each button needs "text",
	 * "function" and an integer "id". Any parse error shows a toast and no sheet.
	 */
	public void parseAndDisplaySheet(String sheet){
		try{
			BottomSheet.Builder b = new BottomSheet.Builder(getInstance());
			b.darkTheme();
			
			JSONObject jObj = new JSONObject(sheet);
			final JSONArray buttonsArray = jObj.getJSONObject("moreMenu").getJSONArray("buttons");
			
			for(int i=0; i<buttonsArray.length(); i++){
				JSONObject thisObject = buttonsArray.getJSONObject(i);
				
				String text = thisObject.getString("text");
				String function = thisObject.getString("function");
				int id = thisObject.getInt("id");
				
					// The icon is chosen from the function string; the id becomes the sheet item
					// id passed to onClick.
					b.sheet(id, setCorrectDrawableForLocalFunction(function), text);
			}
			
			// Ids 1 to 8 call the function of every button with the clicked id
			b.listener(new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Ids outside 1 to 8 do nothing. If several buttons share an id, each one's
					// function runs in array order. An exception stops the remaining matches for
					// that click.
					switch(which){

						case 1:{
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 1){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 2:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 2){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 3:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 3){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 4:{
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 4){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 5:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 5){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 6:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 6){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 7:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 7){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 8:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 8){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
					}

				}


			});		
		    b.show();
			
			
			
		}
		catch(Exception e){
			Toast.makeText(getInstance(), "Something went wrong", 0).show();
		}
	}
	
}
