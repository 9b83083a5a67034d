/*
 * Fetches the advertisement configuration JSON and turns each Android-enabled entry into an
 * Advertisements object. loadAdvertismentJSON requests the URL from getJSONURL through AQuery and
 * passes non-null results to jsonLoadedCallback. That method walks result and noticeconfig.cfg,
 * copies fields and rules, derives an ad page URL from order, and resolves a unit id directly,
 * through the LOPAN lookup or by scraping the page. The list is then published to
 * SharedVariables.allAdvertisments and a message is sent. Context, AQuery and the list are static,
 * so each new parser replaces them for every instance.
 */
package com.brasavia.android.ModuleClasses.Advertisements;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brasavia.android.ModuleClasses.Object.Advertisements;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementParser {

	private static AQuery mAquery;
	private static Context mContext;
	private static ArrayList<Advertisements> currentAdvertisements;

	final SharedPreferences mPrefs;

	private static boolean debug = true;

	Hashtable<String, String> mDefaultParams;
	String  mDefaultPar = "";
	/**
	 * Reads default_params.txt from the app's files directory and parses it into mDefaultParams,
	 * whose layoutStyle and layoutSubStyle keys later form each ad's page URL.
	 */
	public AdvertisementParser(Context context) {

		Log.d("D", "Ad Service Debug AdvertisementParser 0.1");

		mContext = context;
		mAquery = new AQuery(mContext);
		mPrefs = mContext.getSharedPreferences("enter2", 0);
		mDefaultPar = HelperFileUtil.readFile(mContext.getFilesDir() + "/default_params.txt");
		mDefaultParams = BrasaViaUtil.getParams(mDefaultPar);

	}

	public void loadAdvertismentJSON() {
		debug = false;
		Log.d("D", "Ad Service Debug AdvertisementParser 1.1");
		if (debug) {

			Log.d("D", "Ad Service Debug AdvertisementParser 1.11");
			mAquery.ajax("http://ads-test.example/test/adtest.json", JSONObject.class, this, "jsonLoadedCallback");
		} else {
			Log.d("D", "Ad Service Debug AdvertisementParser 1.12");
			String JSONURL = getJSONURL();
			Log.d("D", "Ad Service Debug AdvertisementParser 1.13 Calling JSON URL " + JSONURL);
			// Runs when AQuery finishes; a null body is only logged, so jsonLoadedCallback is
			// skipped and the previously published list stays in place.
			mAquery.ajax(JSONURL, JSONObject.class, new AjaxCallback<JSONObject>() {
				public void callback(String url, JSONObject json, AjaxStatus status) {

					Log.d("D", "Ad Service Debug GET JSON Status = " + status.getCode());
				
					if (json!=null) 
					{
					Log.d("D", "Ad Service Debug JSON Length = " + json.length());
					jsonLoadedCallback(url, json, status);
					} else
					{
						Log.d("D", "Ad Service Debug JSON is NUll");
					}
				}
			});
		}
	}

	public void jsonLoadedCallback(String url, JSONObject json, AjaxStatus status) {
		Log.d("D", "Ad Service Debug AdvertisementParser 2" + " status = " + status + " json = " + json);
		// Each call starts a fresh static list, so entries from an earlier parse are not merged
		// in.
		currentAdvertisements = new ArrayList<Advertisements>();

		// A null argument falls back to the bundled Advertisements.testJson; if that fails to
		// parse, json stays null and the else branch logs the status.
		if (json == null) {
			try {
				json = new JSONObject(Advertisements.testJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d("D", "Ad Service Debug AdvertisementParser 3" + " status = " + status + " json = " + json);
		if (json != null) {
			try {

				// Expects {"result":{"noticeconfig.cfg":{key:{...}}}}; a missing level throws
				// JSONException, which jumps to the catch below and skips publishing entirely.
				JSONObject topLevelData = json.getJSONObject("result");
				JSONObject currentJSONObject = topLevelData.getJSONObject("noticeconfig.cfg");
				JSONArray configs = currentJSONObject.names();

				for (int i = 0; i < configs.length(); i++) {
					Log.d("D", "Ad Service Debug AdvertisementParser 3.1" + " configs.length = " + configs.length());
					Log.d("D", "Ad Service Debug AdvertisementParser 3.2");
					JSONObject itemConfig = (JSONObject) currentJSONObject.get(configs.get(i).toString());
					Log.d("D", "Ad Service Debug AdvertisementParser 3.3" + " itemConfig = " + itemConfig.toString());
					
					if (itemConfig.has("is_android")) {
					// Compares the value's string form, so both the number 1 and the string "1"
					// pass; entries lacking is_android or holding any other value are dropped.
					if (itemConfig.get("is_android").toString().equals("1")) {	

						Log.d("D", "Ad Service Debug AdvertisementParser 3.4");
						// optString logs an empty name when "name" is missing.
						Log.d("D", "Ad Service Debug AdvertisementParser entry Ad To list of Valid Ads " + itemConfig.optString("name"));

					Advertisements currentAdvertisement = new Advertisements();

					if (itemConfig.has("name")) {
						currentAdvertisement.setName(itemConfig.getString("name"));
					}

					if (itemConfig.has("type")) {
						currentAdvertisement.setType(itemConfig.getString("type"));
					}

					if (itemConfig.has("width")) {
						currentAdvertisement.setWidth(itemConfig.getString("width"));
					}
					if (itemConfig.has("height")) {
						currentAdvertisement.setHeight(itemConfig.getString("height"));
					}
					if (itemConfig.has("align")) {
						currentAdvertisement.setAlign(itemConfig.getString("align"));
					}
					if (itemConfig.has("bgcolor")) {
						currentAdvertisement.setBgcolor(itemConfig.getString("bgcolor"));
					}

					// Rules
					if (itemConfig.has("is_remove_after_x_seconds")) {
						// Rule values are stored as strings under the same key the JSON uses; an
						// absent key adds no rule.
						currentAdvertisement.adRule("is_remove_after_x_seconds", itemConfig.getString("is_remove_after_x_seconds"));
					}

					if (itemConfig.has("remove_after_x_seconds")) {
						currentAdvertisement.adRule("remove_after_x_seconds", itemConfig.getString("remove_after_x_seconds"));
					}

					if (itemConfig.has("is_show_button_after_x_seconds")) {
						currentAdvertisement.adRule("is_show_button_after_x_seconds", itemConfig.getString("is_show_button_after_x_seconds"));
					}
					if (itemConfig.has("show_button_after_x_seconds")) {
						currentAdvertisement.adRule("show_button_after_x_seconds", itemConfig.getString("show_button_after_x_seconds"));
					}
					if (itemConfig.has("time_to_show_first")) {
						currentAdvertisement.adRule("time_to_show_first", itemConfig.getString("time_to_show_first"));
					}
					if (itemConfig.has("time_to_show_after_first")) {
						currentAdvertisement.adRule("time_to_show_after_first", itemConfig.getString("time_to_show_after_first"));
					}
					if (itemConfig.has("show_after_page")) {
						currentAdvertisement.adRule("show_after_page", itemConfig.getString("show_after_page"));
					}
					if (itemConfig.has("show_after_section")) {
						currentAdvertisement.adRule("show_after_section", itemConfig.getString("show_after_section"));
					}
					if (itemConfig.has("show_after_x_articles")) {
						currentAdvertisement.adRule("show_after_x_articles", itemConfig.getString("show_after_x_articles"));
					}
					if (itemConfig.has("is_device_phoneLandscape_Android")) {
						currentAdvertisement.setIs_device_phoneLandscape_Android(itemConfig.getString("is_device_phoneLandscape_Android"));
					}
					if (itemConfig.has("is_device_phonePortrait_Android")) {
						currentAdvertisement.setIs_device_phonePortrait_Android(itemConfig.getString("is_device_phonePortrait_Android"));
					}
					if (itemConfig.has("is_device_tabletLandscape_Android")) {
						currentAdvertisement.setIs_device_tabletLandscape_Android(itemConfig.getString("is_device_tabletLandscape_Android"));
					}
					if (itemConfig.has("last_modified")) {
						currentAdvertisement.setLast_modified(itemConfig.getString("last_modified"));
					}
					if (itemConfig.has("order")) {
						// Builds the page URL from serverName, the two layout keys and order, e.g.
						// order 3 ends in /optionspage/template/splash3.html; a missing layout key
						// is concatenated as the text null.
						String url_for_ad = mContext.getString(R.string.serverName) + "/eeLayout/" + mDefaultParams.get("layoutStyle") + "/" + mDefaultParams.get("layoutSubStyle") + "/optionspage/template/splash" + itemConfig.get("order").toString() + ".html";

						if (!url_for_ad.startsWith("http://")) {
							url_for_ad = "http://" + url_for_ad;
						}
						final String finalUrl_for_ad = url_for_ad;
						Log.d("D", "Ad Service Debug url_for_ad 2 = " + finalUrl_for_ad);
						// The URL is HTML-escaped before going into the object tag's data
						// attribute, so ampersands or quotes in it do not break the markup.
						String objectHTML = "  <object type=\"text/html\" id=\"frame_articleAds_top\" onload=\"onLoadframe(this)\" data=\"" + TextUtils.htmlEncode(finalUrl_for_ad) + "\" style=\"min-width:120%; min-height:101%; overflow:hidden; border:0px;;height:100px;width:320px;\"></object></p>";
						currentAdvertisement.setAdHTML(objectHTML);

						Log.d("D", "Ad Service Debug html content = " + objectHTML);
						currentAdvertisement.setAd_url(finalUrl_for_ad);
					}

					// Unit id resolution order: explicit unit_id first; otherwise, if a LOPAN id
					// is configured, the id stays unset; only then is the ad page scraped.
					if (itemConfig.has("unit_id")) {

						currentAdvertisement.setAdUnitId(itemConfig.getString("unit_id"));
						
					} else if (! getLOPANID() .equals("")) 
					{

					} else

					{

						// If there is not a unit id the it must be a direct link to the advertismement
						// Try to parse it

						AjaxCallback<String> callback = new AjaxCallback<String>() {
							public void callback(String url, String html, AjaxStatus status) {
								if (html != null && !html.equals("")) {
									// Captures the text after definePassback(" up to the last
									// double quote on that line, because .* is greedy and does not
									// cross newlines.
									String patternString = "(?<=definePassback\\(\\\")(.*)(?=\\\")";
									Pattern pattern = Pattern.compile(patternString);
									Matcher matcher = pattern.matcher(html);
									if (matcher.find()) {
										Log.d("D", "Ad Service Debug try to html unit = " + matcher.group(1));
										// This runs asynchronously after the entry was added,
										// possibly after the list was published and the message
										// sent, so readers may see the unit id appear later.
										currentAdvertisement.setAdUnitId(matcher.group(1));
									}

								} else {
									Log.d("D", "Ad Service Debug html is blank or did not load");
								}

							}
						};

						mAquery.ajax(currentAdvertisement.getAd_url(), String.class, callback);

					}

					currentAdvertisements.add(currentAdvertisement);
					
					}
					}
				}
				// Reached only if the whole loop finished without JSONException; pending scrape
				// callbacks still update entries in this published list.
				SharedVariables.allAdvertisments = currentAdvertisements;
				
				Log.d("D", "Ad Service Debug SEND MSG_JSON_PARSED currentAdvertisements link = " + currentAdvertisements.size());
				// Sends message code 2 with an empty payload, which the log labels
				// MSG_JSON_PARSED.
				SharedFunctions.sendAdvertismentMessage(2, "");
			} catch (JSONException e) {
				Log.d("D", "AdvertisementParser topLevel parse error = " + e);
				Log.d("D", "Ad Service Debug UNBIND 1");
				// On a parse error the service is bound with BIND_AUTO_CREATE through the shared
				// connection and, if that succeeds, immediately unbound with the same connection.
				boolean isAdvertismentServiceBound = mContext.bindService(new Intent(mContext, AdvertisementService.class), SharedVariables.mServiceConnection, Context.BIND_AUTO_CREATE);
				Log.d("D", "Ad Service Debug UNBIND 2 isAdvertismentServiceBound = " + isAdvertismentServiceBound);
				if (isAdvertismentServiceBound) {
					Log.d("D", "Ad Service Debug UNBIND 3");
					mContext.unbindService(SharedVariables.mServiceConnection);
				}

				e.printStackTrace();
			}

		} else {
			Log.d("D", "AdvertisementParser Error, no JSON Loaded status = " + status.getMessage());
		}
	}

	private String getLOPANID() {

		String toReturn = "";
		String pSetup = mContext.getResources().getString(R.string.pSetup);
		String[] configuredPapers = mContext.getResources().getStringArray(R.array.lopanPublisherCodes);

		for (int i = 0; i < configuredPapers.length; i++) {
			// Returns the string resource named by the whole matching code, found by name at
			// runtime, e.g. "co_abc_lopan" matches when pSetup contains "co_abc"; the last match
			// wins, and no match gives the empty string.
			if (pSetup.contains(configuredPapers[i].split("_lopan")[0])) {
				toReturn = mContext.getResources().getString(mContext.getResources().getIdentifier(configuredPapers[i], "string", mContext.getPackageName()));
				Log.d("D", "Ad Service Debug LOPAN found toReturn = " + toReturn);
			}
		}
		return toReturn;
	}
	
	public String getJSONURL() {

		String toReturn = "";
		try {
			// Needs SharedVariables.DefaultParams filled and SplashActivity's instance available,
			// since the URL mixes keys from both maps; an empty map yields the empty string.
			if (!SharedVariables.DefaultParams.isEmpty()) {
				mContext.getSharedPreferences("enter2", 0);

				Log.d("D", "AdvertisementParser JSON URL Build paperName " + SplashActivity.getInstance().defaultParams.get("pa1") + " sub_layout_name = " + SplashActivity.getInstance().defaultParams.get("layoutSubStyle"));

				// pSetup, papername and sublayout come from the two maps, while the config file
				// list and device family are fixed.
				toReturn = mContext.getString(R.string.serverName) + "/eebrowser/ipad/" + SharedVariables.DefaultParams.get("versionDir") + "/ajax-request.php?pSetup=" + SharedVariables.DefaultParams.get("pSetup") + "&action=advertisements" + "&papername=" + SplashActivity.getInstance().defaultParams.get("pa1") + "&sublayout=" + SplashActivity.getInstance().defaultParams.get("layoutSubStyle") + "&config_file_list[]=noticeconfig.cfg&device_family=android";

				// Tests only for a leading "http", so server names starting with http or https are
				// left unchanged.
				if (!toReturn.startsWith("http")) {
					toReturn = "http://".concat(toReturn);
				}

				Log.d("D", "AdvertisementParser toReturn = " + toReturn);
			} else {
				Log.d("D", "AdvertisementParser fail Default Params is empty or null");
			}
		} catch (Exception e) {
			// Any exception is logged and the empty string is returned, which loadAdvertismentJSON
			// still hands to AQuery.
			Log.d("D", "AdvertisementParser fail Default Params is empty or null e = " + e);
		}

		return toReturn;
	}

}
