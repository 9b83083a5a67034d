package com.brasavia.android;

import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import java.io.File;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	LinearLayout buttonBarContainer;
	public String localStorage;
	public boolean currentlyDownload;
	String buttonBarPhoneBrowse, buttonBarTabletSeven,
			buttonBarTabletTen, buttonBarTabletHybrid, buttonBarPhoneHybrid, moreMenuTablet, moreMenuPhone;
	public String buttonBarPhoneIndex, buttonBarPhoneSearch, buttonBarPhoneArticle;
	
	int buttonHighlightColor, defaultButtonHighlightColor;
	boolean enableHighlighting;
	
	String customBrowseButtonOn, customBrowseButtonSpecial;
	public boolean fitMode;
	public ImageView fitImage, browseImage;
	
	/**
	 * Highlight colors are only filled while still 0, so the first JSON that sets them wins and
	 * later calls keep that value. A missing key gives a null primitive, and the exception falls
	 * back to white.
	 */
	public void parseHighlightColor(JsonObject buttons){
		JsonPrimitive buttonHighlightColorJson, defaultlButtonHighlightColorJson, enableHighlightingJson;
		
		buttonHighlightColorJson = buttons.getAsJsonPrimitive("buttonHighlightColor");
		defaultlButtonHighlightColorJson = buttons.getAsJsonPrimitive("defaultButtonHighlightColor");
		enableHighlightingJson = buttons.getAsJsonPrimitive("enableHighlighting");
		
		// A color that parses to 0 counts as "not set" here, so it is parsed again on the next
		// call.
		if (buttonHighlightColor == 0){
			Log.d("D", "BUTTON HIGHLIGHT COLOR NOT SET YET, SETTING");
			
			try{
				Log.d("D", "BUTTON HIGHLIGHT COLOR NOT SET YET, PARSING VALUE " + buttonHighlightColorJson.getAsString());
				buttonHighlightColor = Color.parseColor(buttonHighlightColorJson.getAsString());
				Log.d("D", "BUTTON HIGHLIGHT COLOR NOT SET YET, SET TO VALUE IN JSON = " + buttonHighlightColor);
			}
			catch (Exception e){
				buttonHighlightColor = Color.parseColor("#FFFFFF");
			}
		}
		if (defaultButtonHighlightColor == 0){
			try{
				defaultButtonHighlightColor = Color.parseColor(defaultlButtonHighlightColorJson.getAsString());
			}
			catch (Exception e){
				defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
			}
		}
		
		// Unlike the colors, this flag is read again on every call; a missing or non-text value
		// turns highlighting off.
		try{
			enableHighlighting = Boolean.parseBoolean(enableHighlightingJson.getAsString());
		}
		catch (Exception e){
			enableHighlighting = false;
		}
		
	}
	
	/**
	 * Rebuilds the button bar from one JSON layout, taking the "buttonBarPhoneArticle" or
	 * "buttonBarPhoneBrowse" object. An empty string does nothing and leaves the current buttons
	 * in place.
	 */
	public void parseImages(String jsonToParse, boolean article){
		Log.d("D", "JSON PARSE DEBUG PARSING BUTTON BAR");
		if (!jsonToParse.equals("")){
			// Views are cleared before any parsing, so malformed JSON after this point leaves the
			// bar empty.
			buttonBarContainer.removeAllViews();
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(jsonToParse);
			JsonObject jsonObject = jsonElement.getAsJsonObject();
			JsonObject buttonBarPhone;
			if (article)
				buttonBarPhone = jsonObject.getAsJsonObject("buttonBarPhoneArticle");
			else
				buttonBarPhone = jsonObject.getAsJsonObject("buttonBarPhoneBrowse");
			
			// A failure in the highlight settings is only logged, so the buttons are still built.
			try{
				parseHighlightColor(buttonBarPhone);
			}
			catch (Exception e){
				Log.d("D", "EXCEPTION RAISED DURING PARSING HIGHLIGHT COLOR WITH E = " + e.getMessage());
			}
			
			JsonArray buttons = buttonBarPhone.getAsJsonArray("buttons");
			int backgroundColor = 0;
			int textColor;
			// If the background color is missing or invalid, the container keeps whatever
			// background it already had.
			try{
				backgroundColor = Color.parseColor(buttonBarPhone.getAsJsonPrimitive("backgroundColor").getAsString());
				buttonBarContainer.setBackgroundColor(backgroundColor);
			}
			catch (Exception e){};
			// Text color defaults to white when absent or unparsable.
			try{
				textColor = Color.parseColor(buttonBarPhone.getAsJsonPrimitive("textColor").getAsString());
			}
			catch (Exception e){
				textColor = Color.parseColor("#FFFFFF");
			};
			
			for (int i=0; i < buttons.size(); i++){
				Log.d("D", "JSON PARSE DEBUG PARSING BUTTON BAR WITH TEXT = " + buttons.get(i).getAsJsonObject().get("text"));
				ImageView thisImageview = new ImageView(this);
				
				// The download button keeps its current image while a download is running
				Log.d("D", "parseButton download debug icon function = " + buttons.get(i).getAsJsonObject().get("function").getAsString());
				Log.d("D", "parseButton download debug icon functionDownload = downloadEdition");
				Log.d("D", "parseButton download debug icon currentlyDownload = " + currentlyDownload);

				// The icon is skipped only for a "downloadEdition" button while currentlyDownload
				// is true; every other button always gets its icon.
				if (!buttons.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition")
						||
						(buttons.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") && !currentlyDownload)
						){
				
					parseIcon(thisImageview, buttons.get(i).getAsJsonObject());
				}
				
				// Both branches differ only in the tablet flag. The position is 1-based: with 4
				// buttons, the third is passed as 3 of 4.
				if (BrasaViaUtil.isTablet()){
					addToParentTablet(thisImageview, buttons.get(i).getAsJsonObject(), buttons.size(), (i + 1), true, textColor);
					parseFunction(thisImageview, buttons.get(i).getAsJsonObject().get("function").getAsString());
				}
				else{
					addToParentTablet(thisImageview, buttons.get(i).getAsJsonObject(), buttons.size(), (i + 1), false, textColor);
					parseFunction(thisImageview, buttons.get(i).getAsJsonObject().get("function").getAsString());
				}											
			}			
		}
	}
	
	/**
	 * Loads each button bar and menu JSON into its field once, then rebuilds the bar for the
	 * current device. Runs only when isBlackBirdEnabled() is true. Any exception, including a null
	 * field, is swallowed, and the bar is left as it was.
	 */
	public void readButtonsAndReParse(boolean isArticleButtons){
		try{
			if (isBlackBirdEnabled()){
				// dontParse becomes true when any one file is missing or its field is already
				// filled. After every field is loaded, later calls therefore never re-parse.
				boolean dontParse = false;
				
				// For each file the "hybrid" folder is tried before "layout". A field is read only
				// while it equals "", so fields must start as "" and not null.
				if (new File(localStorage + "/exec/hybrid/buttonBarBrowsePhone.json").exists() && (buttonBarPhoneBrowse.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG BROWSE PHONE EXISTS HYBRID");
					buttonBarPhoneBrowse = readFile(localStorage + "exec/hybrid/buttonBarBrowsePhone.json");
					Log.d("D", "BUTTON BAR DEBUG WITH PHONE BROWSE = " + buttonBarPhoneBrowse);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarBrowsePhone.json").exists() && (buttonBarPhoneBrowse.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG BROWSE EXISTS");
					buttonBarPhoneBrowse = readFile(localStorage + "exec/layout/buttonBarBrowsePhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE BROWSE = " + buttonBarPhoneBrowse);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG BROWSE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarBrowsePhone.json");
				}
				
				// Same hybrid-then-layout lookup for the tablet hybrid bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarTabletHybrid.json").exists() && (buttonBarTabletHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET HYBRID EXISTS HYBRID");
					buttonBarTabletHybrid = readFile(localStorage + "exec/hybrid/buttonBarTabletHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH TABLET HYBRID = " + buttonBarTabletHybrid);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarTabletHybrid.json").exists() && (buttonBarTabletHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG HYBRID EXISTS");
					buttonBarTabletHybrid = readFile(localStorage + "exec/layout/buttonBarTabletHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE BROWSE = " + buttonBarTabletHybrid);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG BROWSE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarTabletHybrid.json");
				}
				
				// The more-menu files use the same lookup. They also set dontParse, though neither
				// is passed to parseButtons here.
				if (new File(localStorage + "/exec/hybrid/moreMenuTablet.json").exists() && (moreMenuTablet.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS HYBRID");
					moreMenuTablet = readFile(localStorage + "exec/hybrid/moreMenuTablet.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH MORE MENU HYBRID = " + moreMenuTablet);
				}
				else if (new File(localStorage + "/exec/layout/moreMenuTablet.json").exists() && (moreMenuTablet.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS IN LAYOUT");
					moreMenuTablet = readFile(localStorage + "exec/layout/moreMenuTablet.json");
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG MORE MENU NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/moreMenuTablet.json");
				}
				
				// Same lookup for the phone more menu.
				if (new File(localStorage + "/exec/hybrid/moreMenuPhone.json").exists() && (moreMenuPhone.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS HYBRID");
					moreMenuPhone = readFile(localStorage + "exec/hybrid/moreMenuPhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH MORE MENU HYBRID = " + moreMenuPhone);
				}
				else if (new File(localStorage + "/exec/layout/moreMenuPhone.json").exists() && (moreMenuPhone.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS IN LAYOUT");
					moreMenuPhone = readFile(localStorage + "exec/layout/moreMenuPhone.json");
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG MORE MENU NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/moreMenuPhone.json");
				}
				
				// Same lookup for the phone hybrid bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarPhoneHybrid.json").exists() && (buttonBarPhoneHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET HYBRID EXISTS HYBRID");
					buttonBarPhoneHybrid = readFile(localStorage + "exec/hybrid/buttonBarPhoneHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH TABLET HYBRID = " + buttonBarPhoneHybrid);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarPhoneHybrid.json").exists() && (buttonBarPhoneHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG HYBRID EXISTS");
					buttonBarPhoneHybrid = readFile(localStorage + "exec/layout/buttonBarPhoneHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE BROWSE = " + buttonBarPhoneHybrid);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG BROWSE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarPhoneHybrid.json");
				}
				
				// Same lookup for the phone article bar, the only one that depends on
				// isArticleButtons below.
				if (new File(localStorage + "/exec/hybrid/buttonBarArticlePhone.json").exists() && (buttonBarPhoneArticle.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG ARTICLE EXISTS HYBRID");
					buttonBarPhoneArticle = readFile(localStorage + "/exec/hybrid/buttonBarArticlePhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE ARTICLE = " + buttonBarPhoneBrowse);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarArticlePhone.json").exists() && (buttonBarPhoneArticle.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG ARTICLE EXISTS");
					buttonBarPhoneArticle = readFile(localStorage + "/exec/layout/buttonBarArticlePhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE ARTICLE = " + buttonBarPhoneBrowse);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG ARTICLE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/articleModePhone.json");
				}
				
				// Same lookup for the seven-inch tablet bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarTabletSeven.json").exists() && (buttonBarTabletSeven.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS HYBRID");
					buttonBarTabletSeven = readFile(localStorage + "/exec/hybrid/buttonBarTabletSeven.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS AND JSON  = " + buttonBarTabletSeven);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarTabletSeven.json").exists() && (buttonBarTabletSeven.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS");
					buttonBarTabletSeven = readFile(localStorage + "/exec/layout/buttonBarTabletSeven.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS AND JSON  = " + buttonBarTabletSeven);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarTabletSeven.json");
				}
				
				// Same lookup for the ten-inch tablet bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarTabletTen.json").exists() && (buttonBarTabletTen.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS HYBRID");
					buttonBarTabletTen = readFile(localStorage + "/exec/hybrid/buttonBarTabletTen.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarTabletTen);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarTabletTen.json").exists() && (buttonBarTabletTen.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS");
					buttonBarTabletTen = readFile(localStorage + "/exec/layout/buttonBarTabletTen.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarTabletTen);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarTabletTen.json");
				}
				
				
				// The search and index bars are loaded here as well but not chosen below. A
				// missing file still blocks parsing.
				if (new File(localStorage + "/exec/hybrid/buttonBarSearchPhone.json").exists() && (buttonBarPhoneSearch.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS HYBRID");
					buttonBarPhoneSearch = readFile(localStorage + "/exec/hybrid/buttonBarSearchPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneSearch);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarSearchPhone.json").exists() && (buttonBarPhoneSearch.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS");
					buttonBarPhoneSearch = readFile(localStorage + "exec/layout/buttonBarSearchPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneSearch);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarSearchPhone.json");
				}
				
				
				// Same lookup for the phone index bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarIndexPhone.json").exists() && (buttonBarPhoneIndex.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS HYBRID");
					buttonBarPhoneIndex = readFile(localStorage + "/exec/hybrid/buttonBarIndexPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneIndex);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarIndexPhone.json").exists() && (buttonBarPhoneIndex.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS");
					buttonBarPhoneIndex = readFile(localStorage + "exec/layout/buttonBarIndexPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneIndex);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarIndexPhone.json");
				}
				
				// Layout choice: tablets use the hybrid bar when hybrid is enabled, otherwise the
				// ten- or seven-inch bar. Phones use the hybrid bar, or else the article bar in
				// this branch.
				if (isArticleButtons && !dontParse){
					if (BrasaViaUtil.isTablet()){
						if (isHybridEnabled()){
							parseButtons(buttonBarTabletHybrid, isArticleButtons);
						}
						else{
							if (BrasaViaUtil.isTenInchTablet())
								parseButtons(buttonBarTabletTen, isArticleButtons);
							else
								parseButtons(buttonBarTabletSeven, isArticleButtons);
						}
					}
					else{
						if (isHybridEnabled()){
							parseButtons(buttonBarPhoneHybrid, isArticleButtons);
						}
						else{
							parseButtons(buttonBarPhoneArticle, isArticleButtons);
						}
					}
				}
				else if (!dontParse){
					if (BrasaViaUtil.isTablet()){
						if (isHybridEnabled()){
							parseButtons(buttonBarTabletHybrid, isArticleButtons);
						}
						else{
							if (BrasaViaUtil.isTenInchTablet())
								parseButtons(buttonBarTabletTen, isArticleButtons);
							else
								parseButtons(buttonBarTabletSeven, isArticleButtons);
						}
					}
					else{
						if (isHybridEnabled()){
							parseButtons(buttonBarPhoneHybrid, isArticleButtons);
						}
						else{
							parseButtons(buttonBarPhoneBrowse, isArticleButtons);
						}
					}
				}
			}
		}
		catch (Exception e){}
	}
	
	/**
	 * Syncs the fit and browse icons with fitMode. Call it after every change to fitMode.
	 */
	public void changeFitModeButtonState(){
		Log.d("D", "FIT MODE DEBUG WITH FIT MODE = " + fitMode);
		
		// In this browse mode, the browse button shows the custom "on" icon in fit mode and the
		// "special" icon otherwise.
		if (consendaBrowseMode()){
			if (fitMode){
				parseIcon(browseImage, customBrowseButtonOn);
			}
			else{
				parseIcon(browseImage, customBrowseButtonSpecial);
			}
		}
		
		
		// fitImage may be null when no fit button exists in the current bar, so the check is
		// needed.
		if (fitImage != null){
			if (fitMode){
				fitImage.setImageDrawable(this.getResources().getDrawable(R.drawable.new_fit_on));
			}
			else{
				fitImage.setImageDrawable(this.getResources().getDrawable(R.drawable.new_fit));
			}
		}
		
	}
}
