package com.brasavia.android;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.adobe.mobile.Analytics;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static WebView myWebView;

	/**
	 * Google analytics object.
	 */
	public GoogleAnalyticsTracker tracker;
	
	// Netmetrix tracking flags
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	
	// Quadevia Tracker
	public GoogleAnalyticsTracker trackerQuadevia;

	/**
	 * Google Analytics account.
	 */
	public String UA = null;

	/**
	 * Quadevia Google Analytics account.
	 */
	public String UAQuadevia = null;
		
	/**
	 * Google Analytics Breakout Key.
	 */
	public String gaBreakout = null;

	/**
	 * remp account.
	 */
	String remp = null;
	
	/**
	 * adobe analytics account, if null it is assumed disabled.
	 */
	String adobeAnalyticsRSID = null;

	/**
	 * adobe analytics contextData props list template.
	 */
	String adobeAnalyticsPropsList = null;

	/**
	 * Labels of the three most recently tracked pages.
	 */
	public String[] visited = { "", "", "" };

	/**
	 * String list of available pages.
	 */
	String[] pages = new String[0];

	/**
	 * Real scale used to calculate if current scale is at minimum.
	 */
	public float actualScale = 1.00f;

	/**
	 * Real minimum scale.
	 */
	float minimumScale = 0.6f;
	
	/**
	 * Default application parameters.
	 */
	public Hashtable<String, String> defaultParams = null;

	/**
	 * Queue running the analytics tracking tasks in the background.
	 */
	TaskQueue backgroundQueue = new TaskQueue();
	
	/**
	 * Queues a task that reads tracking fields from url and reports one event per call: a "read"
	 * when the url names an article and a label has already been tracked, a "zoom" when it carries
	 * fromZoom, otherwise a "scrolled". Zoom and scroll events are sent only when recentlyVisited
	 * accepts the label.
	 */
	public void sendPathToGoogleAnalytics(final String url) {
		Thread t = new Thread() { 
			public void run() {
					Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 2 with url = "+url);

					String pathForADOBEEncoded="";

					String label = "";
					String date = "";
					String edition = "";
					String article = "";
					String mode = "";
					String title = "";
					
					Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1");
					
					try {
						
						Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.1");

						Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 3");

						// These null checks only log. Execution continues, so a null defaultParams
						// or a missing rempAccount throws in the equals call below, and the catch
						// skips only the user agent setup.
						if (defaultParams == null) {
							Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.1 DEFAULT PARAMS IS NULL");
						}
						if (defaultParams.get("rempAccount") == null) {
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.1 DEFAULTPARAMS.GET IS NULL");
						}

						if (!defaultParams.get("rempAccount").equals("")) {
							
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.2");

								// Set user agent for netmetrix
								Log.d("D", "Nolan Netmetrix set UA 2");
								// A tablet uses the iPad user agent only when that value is
								// non-empty. Otherwise it falls back to the iPhone value, and if
								// both are empty the user agent is left unchanged.
								if (BrasaViaUtil.isTablet()
										&& !defaultParams.get(
												"rempAccountUserAgentIPad").equals(
												"")) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.3");
									Log.d("D",
											"Nolan Netmetrix set UA 2 ipad remp = "
													+ defaultParams
															.get("rempAccountUserAgentIPad"));
									myWebView
											.getSettings()
											.setUserAgentString(
													defaultParams
															.get("rempAccountUserAgentIPad"));

								} else if (!defaultParams.get(
										"rempAccountUserAgentIPhone")
										.equals("")) {
									
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.4");

									Log.d("D",
											"Nolan Netmetrix set UA 2 iphone remp = "
													+ defaultParams
															.get("rempAccountUserAgentIPhone"));
									myWebView
											.getSettings()
											.setUserAgentString(
													defaultParams
															.get("rempAccountUserAgentIPhone"));

								}
							
						} else {
							Log.d("D", "Nolan Netmetrix set UA 2 Not");
						}
					} catch (Exception e) {
						Log.d("D", "1010101 googleanalytics exception e = "+e.getMessage());
					}
					
					Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 4");

					// The user agent step above and everything below run independently. A failure
					// there does not stop tracking, and a null params result skips all tracking.
					Hashtable<String, String> params = BrasaViaUtil
							.fetchParams(url);

					if (params != null) {
						
						Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 5");

						label = params.get("label");
						date = params.get("date");
						edition = params.get("edition");
						mode = params.get("mode");
						
						Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 2");

						// An article counts as a read only when visited already holds a label.
						// Before any zoom or scroll has been tracked, an article url falls through
						// to the zoom or scroll branch instead.
						if (params.get("article") != null && !visited[0].equals("")) {

							Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 6");

							Log.d("D", "NETMETRIX DEBUG FUNCTION 1");

							Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3");
							try {
								// This strips one encoded space, "%20", from each end. A title
								// shorter than three characters, or a missing title, throws, and
								// title then keeps its trimmed value or stays "".
								title = params.get("title").trim();
								if (title.substring(0, 3).equals("%20"))
									title = title.substring(3);
								if (title.endsWith("%20"))
									title = title.substring(0, title.length() - 3);
							} catch (Exception e) {
								Log.d("D", "No Title");
							}
							
							Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.1 with title = "+title);
							
							String articleId = params.get("article");
		
							String pageName = "";
	
							if (UA != null) {
	
								pageName = "/" + gaBreakout + "/" + date + "/"
										+ edition + "/read/" + label + "/" + articleId;
	
								try {
									if (title != null && !title.equals("")) {
										// The Adobe path uses the decoded title, while pageName
										// keeps it encoded. pageName is encoded again below, so
										// its title ends up encoded twice.
										pathForADOBEEncoded = pageName + ":" + URLDecoder.decode(title, "UTF-8");
										pageName += ":"+ title;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.2 with path = "+pageName);
								
								try {
									// The mode suffix is added after encoding, so its "/" stays
									// literal. For example, "/b/d/e/read/3/7" becomes
									// "%2Fb%2Fd%2Fe%2Fread%2F3%2F7/m".
									pageName = URLEncoder.encode(pageName, "utf-8");
								} catch (UnsupportedEncodingException e1) {
									  Log.d("D", "48328 Encoding error.");
								}
								
								if (mode != null && !mode.equals("")) {
									pageName += "/" + mode;
								} 
								
								// Removes a literal "?" that could only come from mode, because
								// the encoded part has none left.
								pageName = pageName.replace("?", "");
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.25 with path = "+pageName);
								
								
								final String path = pageName;
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.3 TRACKING PATH");
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.4 with UA = "+UA);
									
								if (tracker == null) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.45 TRACKER IS NULL");
								}
								
								Log.d("D","AnalyticsService Debug track path 1 " + path);
											 
								 try {
									// The title is decoded, lowercased and has spaces turned into
									// "_". For example, "Big%20News" becomes "big_news".
									ArrayList<String> options = new ArrayList<String>(Arrays.asList( Build.MODEL.toString(), date, edition, label, articleId, "read", "ePaper", URLDecoder.decode(title, "UTF-8").toLowerCase().replaceAll(" ", "_") ));
									SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), options);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								try {
									Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+URLDecoder.decode(path, "UTF-8"));
								} catch (Exception e) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+path);
								}
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.5 after tracking");

								if (UAQuadevia != null) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.6 UATECNAVIA = "+UAQuadevia);
									trackerQuadevia.trackPageView(path);
								}
	
							}
	
							if (remp != null) {
	
	
								Log.d("D", "XC_STATISTICS DEBUG IN JAVA CALLING JS METHOD");
	
								// Every value is passed through escapeJs so that quotes or
								// newlines in url parameters cannot break out of the string
								// literals in the JS call.
								executeJavascript("xc_statistics('read','" + escapeJs(date)
										+ "','" + escapeJs(edition) + "','" + escapeJs(label)
										+ "','" + escapeJs(articleId) + "');");
	
								DebugLog.log("D", "pathForRemp1 xc_statistics('read','"
										+ date + "','" + edition + "','" + label
										+ "','" + articleId + "');");
								
							}
							
							if (adobeAnalyticsRSID != null) {
								try {
									
									String c1 =  Build.MODEL;
									String c3 =  pathForADOBEEncoded;	
									String c7 =  gaBreakout;
									String c9 =  date;
									String c10 =  defaultParams.get("paperName");
									String c13 =  defaultParams.get("paper");
									String c16 =  "read";
									String c17 =  label;
									
									// The decoded template is filled in but only logged. The
									// values actually sent to Adobe are the separate c1 to c17
									// entries in the map below.
									String DecodeadobeAnalyticsPropsList = URLDecoder.decode(adobeAnalyticsPropsList, "UTF-8");
									
									Log.d("D", "ADOBE DEBUG DecodeadobeAnalyticsPropsList = " + DecodeadobeAnalyticsPropsList);
									
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$device", c1);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$os", "Android");
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$url", c3);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$platform", c7);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$publication", c10);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$edition", c13);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$contenttype", c16);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$page", c17);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$edition", c13);
									
									Log.d("D", "ADOBE DEBUG DecodeadobeAnalyticsPropsList After Replace = " + DecodeadobeAnalyticsPropsList);
									Log.d("D", "ADOBE DEBUG DecodeadobeAnalyticsPropsList After Replace encode = " + URLEncoder.encode(DecodeadobeAnalyticsPropsList, "UTF-8"));
									
									
									//Creating the hashmap for the action hit
									HashMap<String, Object> DecodeadobeAnalyticsPropsListMap = new HashMap<String, Object>();

									// Each value is URL-decoded again. A null paperName or paper,
									// or a malformed % sequence, throws, and the whole Adobe hit
									// is skipped by the catch.
									DecodeadobeAnalyticsPropsListMap.put("c1", URLDecoder.decode(c1, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c3", URLDecoder.decode(c3, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c7", URLDecoder.decode(c7, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c9", URLDecoder.decode(c9, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c10", URLDecoder.decode(c10, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c13", URLDecoder.decode(c13, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c16", URLDecoder.decode(c16, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c17", URLDecoder.decode(c17, "UTF-8"));
									
									Analytics.trackAction("Read", DecodeadobeAnalyticsPropsListMap);
	
								} catch (Exception e) {
									Log.d("D", "Adobe Analytics Facebook Failure to Log " + e);
								}
							}
	
							
	
						} else {
							if (params.get("fromZoom") != null) {
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 6");
	
								Log.d("D", "NETMETRIX DEBUG FUNCTION 2");
								// from zoom gesture
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 4");

								// The "/zoom" suffix keeps zoom entries separate from "/scroll"
								// entries for the same label in the shared visited history.
								if (recentlyVisited(label + "/zoom") == 1) {
	
									// Google Analytics
									if (UA != null) {
	
										String pageName = "/" + gaBreakout + "/" + date + "/" + edition
												+ "/scrolled/" + label + "/zoom";
	
										final String path = pageName;
	
										Log.d("D","AnalyticsService Debug track path 2 " + path);
										
									     // In this branch article and title are still "", because
									     // they are only assigned in the read branch.
									     ArrayList<String> options = new ArrayList<String>(Arrays.asList( Build.MODEL.toString(), date, edition, label, article, "scrolled", "ePaper", title ));
										SharedFunctions.sendAnalyticsMessage(5, path, options);
										Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+path);
										
										if (UAQuadevia != null) {
											trackerQuadevia.trackPageView(path);
										}
	
									}
									// remp
									if (remp != null) {
										executeJavascript("xc_statistics('zoom','"
												+ escapeJs(date)
												+ "','"
												+ escapeJs(edition)
												+ "','"
												+ escapeJs(label)
												+ "','"
												+ escapeJs(article)
												+ "');");
	
										DebugLog.log("D", "pathForRemp2=" + label + " data "
												+ date + " edizione " + edition + " article "
												+ article);
	
									}
	
								}
	
							} else {
	
								Log.d("D", "NETMETRIX DEBUG FUNCTION 3 SHOULD BE SCROLLING");

								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 5");
								Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 7");

								if (recentlyVisited(label + "/scroll") == 1) {
	
									String pageName = "";
	
									// Google analytics
									if (UA != null) {
	
										pageName = "/" + gaBreakout + "/" + date + "/"
												+ edition + "/scrolled/" + label;
	
										final String path = pageName;
										
										// A false trackAnalyticsScroll suppresses exactly one
										// phone scroll hit and then resets itself. Tablets ignore
										// the flag, and the Quadevia hit below is still sent
										// either way.
										if (trackAnalyticsScroll == false && !BrasaViaUtil.isTablet()) {
											trackAnalyticsScroll = true;
										} else {
	
											Log.d("D","AnalyticsService Debug track path 3 " + path);
										    ArrayList<String> options = new ArrayList<String>(Arrays.asList( Build.MODEL.toString(), date, edition, label, article, "scrolled", "ePaper", title ));
											SharedFunctions.sendAnalyticsMessage(5, path, options);
											Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+path);
									
										}
										
										if (UAQuadevia != null) {
											trackerQuadevia.trackPageView(path);
										}
	
									}
	
									// remp
									if (remp != null) {
										
										
										Log.d("D", "IN XC_SCROLLTOPAGE DEBUG NETMETRIX DEBUG FUNCTION 4 calling xc_statistics with trackNetMetrix = "+trackNetMetrix);
										// trackNetMetrix works the same way: a false value skips
										// one remp scroll call and is then reset to true.
										if (trackNetMetrix) {
											
											executeJavascript("xc_statistics('scrolled','"
													+ escapeJs(date)
													+ "','"
													+ escapeJs(edition)
													+ "','"
													+ escapeJs(label)
													+ "','"
													+ escapeJs(article)
													+ "');");

										DebugLog.log("D", "pathForRemp3=" + label + " data "
												+ date + " edizione " + edition + " article "
												+ article);

										} else {
											trackNetMetrix = true;
										}
									}
								}
	
							}
	
						}
	
					}
				}

			};
		// Runs on backgroundQueue rather than being started directly, so that tracking tasks run
		// in the order they were queued.
		backgroundQueue.addTask(t);
	}

	/**
	 * Returns 1 and records label when it is not among the last three tracked labels, shifting out
	 * the oldest one. Otherwise it returns 0 and leaves the history unchanged, so repeats within
	 * three events are not tracked again.
	 */
	private int recentlyVisited(String label) {

		int result = 0;
		// if not in the recent history
		if (!Arrays.asList(visited).contains(label)) {
			visited[2] = visited[1];
			visited[1] = visited[0];
			visited[0] = label;
			result = 1;
		}

		return result;

	}

	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Call JS method xc_sendPathToGoogleAnalytics with current page name and
	 * zoom flag.
	 * 
	 * @param pageId
	 *            Page ID
	 */
	private void sendPathToGoogleAnalytics(int pageId) {
		Log.d("D","1010101 sendPathToGoogleAnalytics sendPathToGoogleAnalytics(int pageId) pageId = " + pageId);
		// Reloads both accounts whenever either one is missing or empty. A null defaultParams
		// throws here, before the try block.
		if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
			UA = defaultParams.get("googleAnalyticsAccount");
			UAQuadevia = defaultParams.get("googleAnalyticsAccountQuadevia");
		}

		try {

			if (pages.length != 0) {
				// Clamps pageId into the range 0 to pages.length - 1, so the range check below
				// always passes.
				if (pageId < 0)
					pageId = 0;
				if (pageId >= pages.length) {
					pageId = pages.length - 1;
				}
				
				// The page counts as zoomed only when the scale is strictly above minimumScale.
				// For example, 0.6 gives false and 0.61 gives true.
				boolean isZoomed = actualScale > minimumScale;
				
				String isZoomedString = "false";
				if (isZoomed) isZoomedString = "true";
				
				DebugLog.log("D","checklenght pageId: " + pageId + " pages.length:  " + pages.length);
				Log.d("D","1010101 sendPathToGoogleAnalytics isZoomed 1");
				if (Integer.valueOf(pageId) >= 0 && Integer.valueOf(pageId) < pages.length) {
					Log.d("D","1010101 sendPathToGoogleAnalytics isZoomed 2 = "+isZoomedString+"and pages[pageId] = "+pages[pageId]);
					executeJavascript("xc_sendPathToGoogleAnalytics('"
							+ escapeJs(pages[pageId]) + "'," + isZoomedString + ");");
				}
			}
		
		} catch (Exception e) {

			e.printStackTrace();

		}

	}


}
