package com.brasavia.android;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
RelativeLayout midResView;
TwoDScrollView myScrollView;
public float actualScale = 1.0f;
float minimumScale = 0.6f;
float maximumScale = 15.0f;
static HashMap<Integer, Integer> pageNumbers;
static HashMap<Integer, String> pageNames;
int slotWidth = pageWidth;
public int pageHeight = 60;
public int pageShowed = 0;
int pageViewed = -1;
public int pageDisplayed;
SeekBarViewController mySeekBarViewController;
int positionOnScrollbar = 0;
public boolean comingFromButtonClick;
boolean comingFromBackSectionButton = false;
boolean comingFromForwardSectionButton = false;
static View popupLayout = null;
static boolean popupIsShowing = false;
Boolean disableScrollButtons;
public static float screenDensity = 0;
boolean comingFromShowPointer = false;
int numberPagesToShow = 1;
boolean isScaling = false;
public boolean haltJSConfirm;
public String UA = null;
public String gaBreakout = null;
String[] pages = new String[0];
public boolean hideBackButtons = false;

Hashtable<String, Integer> translateId = new Hashtable<String, Integer>();


public Hashtable<String, String> defaultParams = null;

TaskQueue midQueueT = new TaskQueue();
TaskQueue midQueueG = new TaskQueue();
TaskQueue lowQueue = new TaskQueue();


public void getLatestIssue(String params)
    {
    	Log.d("D", "321654879 in get latest in java");
    	String toexecute = "DB_checkLocalIssues(7)";
    executeJavascript(toexecute);
    }
    
    public void confirmLoadLatest(String params)
    {
    	Log.d("D", "321654879 in confirmLoadLatest in java");
        OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");

		if(myOptionPage != null)
		{
			Log.d("D", "123546879 optionpage is not null");
			myOptionPage.loadUrlFromBrasaVia("confirmLoadLast");
		}
	    Log.d("D", "321654879 in confirmLoadLatest in java 2");
    }
    
    
    /**
     * Shows the page found at the horizontal position x and updates the page info and the popup
     * @param x: horizontal scroll position
     */
    public void pageShowed(final int x)
    {
    	 if (pages.length != 0) {
    		 DebugLog.log("D", "xc_pageShow "+x);
    		// Converts a scaled pixel offset into a slot index, e.g. x = 1500, slotWidth = 300,
    		// actualScale = 2.0 gives page 2.
    		int pageId = (int) (x /(slotWidth*actualScale)); //this is zero-based
    		Log.d("D", "page showed debug with pageId = "+pageId);
    		
    		int pageId2 = pageId;
    		
    		Log.d("D", "updatePageInfoDebug with pages.length and pageNumber and pageDisplayed and x and slotWidth and actualScale = "+pages.length+" "+pageId+" "+pageDisplayed+" "+x+" "+slotWidth+" "+actualScale);

    		if(pages.length > pageDisplayed)
    		{
        		updatePageInfoNew(pageDisplayed);
    			comingFromButtonClick = false;
    		}
    		
    			
    			// Only an index inside pages is used; a scroll past the last slot sends nothing to
    			// the script.
    			if ((pages.length) > pageId) { //debug check to secure pageId is in valid range
    				// In two-page mode the right page is the next slot, unless the left page is
    				// the last one, in which case both ids are the same.
    				if ((numberPagesToShow != 1) && ((pages.length) > (pageId + 1))) {
    					pageId2 = pageId + 1;
    				} else {
    					if ((pages.length) <= pageId) {
    						pageId = (pages.length) - 1;
    						pageId2 = pageId;
    					}
    				}
    				
    				Log.d("D", "page showed debug with pageId again = "+pageId);
    				Log.d("D", "page showed debug with pageNumber2 = "+pageId2);
    				
    				if ((Integer.valueOf(pageId) >= 0) && (Integer.valueOf(pageId) < pages.length)) {
    					// pages holds numeric ids, which are pasted into the script call without
    					// quotes.
    					final String showPage = "xc_pageShow(" + pages[pageId] + "," + pages[pageId2] + ",false);";
    					Log.d("D", "page showed debug with pages[pageId] + pages[pageId2]= "+pages[pageId] + " " + pages[pageId2]);
    					DebugLog.log("D", showPage);
    					
    					executeJavascript(showPage);
    					if(popupIsShowing){
    						if (pages[pageId] != null) {
    							Log.d("D", "123456789 GETTING PAGE ID " + pages[pageId]);
    							TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
    							TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
    							// Throws NumberFormatException if the id is not an integer.
    							positionOnScrollbar = Integer.parseInt(pages[pageId]);
    							Log.d("D", "123456789 PSN ON SCROLLBAR " + positionOnScrollbar);
    							
    							Integer pageToShow = pageNumbers.get(positionOnScrollbar);
    							
    							if(pageToShow != null)
    							{
    								pageNum.setText(Integer.toString(pageToShow));
    							}
    							
    							// Looked up by the printed page number, not by the scrollbar
    							// position; a null key just returns null here.
    							String pageNameToShow = pageNames.get(pageToShow);
    							Log.d("D", "123456789 "+pageNameToShow+" "+SplashActivity.paperName);
    							// A page whose name equals the paper name counts as unnamed, and
    							// both labels are cleared.
    							if(pageNameToShow != null && pageNameToShow.equalsIgnoreCase(SplashActivity.paperName) == false)//true if the page has a page name
    							{
    								pageName.setText(pageNameToShow);
    							}
    							else
    							{
    								pageName.setText("");
    								pageNum.setText("");
    							}
    							
    							
    						}
    						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
    						bar.setProgress(positionOnScrollbar);
    					}
    					else
    					{
    						positionOnScrollbar = Integer.parseInt(pages[pageId]);
    						Log.d("D", "123456789 PSN ON SCROLL BAR " + positionOnScrollbar);
    					}
    				if(positionOnScrollbar <0)
    				{
    					positionOnScrollbar = 0;
    				}
    				}
    				}
    		
    		if(pageId < 0)
    		{
    			pageId = 0;
    		}
			
    		if(pageId >= pages.length)
    		{
    			Integer.parseInt(pages[pages.length-1]);
    		}
    		else
    		{
    			Integer.parseInt(pages[pageId]);
    		}
    		
    		
    	 }
    	
    }

	public boolean zoomToScale(float oldScale, float newScale, float scaleFullX, float scaleFullY) {

		mySeekBarViewController.hideBar();
		isScaling = true;

		// factor picks the direction of the stepped animation: +1 zooms in, -1 zooms out.
		int factor = 1;
		if (oldScale < newScale) {
			factor = 1;
		} else {
			factor = -1;
		}
		float incval = 0.1f;
		incval *= factor;

		float scrollX = (myScrollView.getScrollX() / oldScale);
		float scrollY = (myScrollView.getScrollY() / oldScale);
		
		float destinationScrollX = scaleFullX;
		float destinationScrollY = scaleFullY;

		float gapScrollX = destinationScrollX - scrollX;
		float gapScrollY = destinationScrollY - scrollY;

		// The ratio of old to new scale, used below to place the final scroll so that the target
		// point ends up where it was asked for.
		float newScaleTrueScroll = oldScale / newScale;

		// When both scales are equal the step loop would not run and the final formula would
		// divide by zero, so the start is moved to 1.2 to get a real range.
		if (newScale == oldScale) {
			oldScale = 1.2f;
			factor = 1;
			if (oldScale < newScale) {
				factor = 1;
			} else {
				factor = -1;
			}
			incval = 0.1f * factor;
			scrollX = (myScrollView.getScrollX() / oldScale);
			scrollY = (myScrollView.getScrollY() / oldScale);

			destinationScrollX = scaleFullX;
			destinationScrollY = scaleFullY;
			gapScrollX = destinationScrollX - scrollX;
			gapScrollY = destinationScrollY - scrollY;
			newScaleTrueScroll = oldScale / newScale;
		}
		float scalestart = oldScale;
		float scalemax = newScale;
		// Steps of 0.1 from the start toward the target, e.g. 1.0 to 1.5 gives 1.0, 1.1, ... 1.4;
		// steps outside minimumScale..maximumScale are skipped.
		for (float i = scalestart; factor > 0 ? i < scalemax : i > scalemax; i += incval) {
			
			if ((i < minimumScale)||(i>maximumScale))
			{
				DebugLog.log("D", "maximum scale reached");
			}
			else
			{
				Hashtable<String, Float> params = new Hashtable<String, Float>();
				params.put("newScale",i);
				params.put("scrollX",(scrollX+gapScrollX)*i-((newScale-i)/(newScale-oldScale))*gapScrollX*oldScale);
				params.put("scrollY",(scrollY+gapScrollY)*i-((newScale-i)/(newScale-oldScale))*gapScrollY*oldScale);
				
				try {
					// A 4 ms pause per step slows the loop.
					Thread.sleep(4);
				} catch (InterruptedException e) {
					DebugLog.log("D", e.getMessage());
				}
			}
		}

		// The final scale is dropped if it is out of range, so the view keeps its current zoom.
		if ((newScale < minimumScale)||(newScale>maximumScale))
		{
			DebugLog.log("D", "maximum scale reached");
		}
		else
		{
			Hashtable<String, Float> params = new Hashtable<String, Float>();
			params.put("newScale", newScale);
			// newScale / newScale is 1, so this is 1, and the scroll lands on the target point
			// times newScale.
			float currMultiplier = (newScale / newScale - newScaleTrueScroll) / (1 - newScaleTrueScroll);
			params.put("scrollX", (currMultiplier * gapScrollX + scrollX) * newScale);
			params.put("scrollY", (currMultiplier * gapScrollY + scrollY) * newScale);
			Log.d("D", "SCALING DEBUG WITH newScale = "+newScale);
			Log.d("D", "SCALING DEBUG WITH scrollX = "+((currMultiplier*gapScrollX+scrollX)*newScale));
			Log.d("D", "SCALING DEBUG WITH scrollY = "+((currMultiplier*gapScrollY+scrollY)*newScale));
			sendMainThreadMessage(2, params);
		}

		if (oldScale == newScale) {
			DebugLog.log("D", "showAddon zoomParams fromScale: " + oldScale + " toScale: " + newScale + " x: " + scaleFullX
					+ " y: " + scaleFullY);
			myScrollView.scroll((int) (scaleFullX * newScale), (int) (scaleFullY * newScale));
		}

		// Message 3 is sent twice, after 1 s and 5 s.
		sendMainThreadMessageDelayed(3, 1000, null);
		sendMainThreadMessageDelayed(3, 5000, null);
		
		return true;

	}

	
	public void performZoomToScale(Hashtable<String, Float> params)
	{
		
		float newScale = params.get("newScale");
		
		// The container is resized to the full strip of pages at the new scale before the pages
		// are rescaled.
		midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * newScale),
				(int) (pageHeight * newScale)));
		// Starts at getChildCount(), which is one past the last index; getChildAt returns null
		// there and the instanceof check skips it.
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView pV = (PageView) midResView.getChildAt(i);
				if (pV != null) {
					pV.setScale(newScale);
				}
			}
		}

		int scrollX = params.get("scrollX").intValue();
		int scrollY = params.get("scrollY").intValue();
		
		DebugLog.log("D", "questo myScrollView.getScrollX() " + myScrollView.getScrollX());
		DebugLog.log("D", "questo scrollX " + scrollX);
		Log.d("D", "123456789 CHECKING SCREEN "+BrasaVia.screenDensity);
		
		float plus = 0;
		
		// After a pointer jump the view is offset by 200 dp on both axes, and the flag is reset so
		// this happens only once.
		if(comingFromShowPointer)
		{
			comingFromShowPointer = false;
			plus = 200f * BrasaVia.screenDensity; 
		}

		myScrollView.scroll((int) (scrollX-plus), (int) (scrollY-plus));
		
	}

	public void scrollBackPageButtonClicked(View v) {
		if (!disableScrollButtons) {
			comingFromButtonClick = true;
			DebugLog.log("D", "scrollBackPageButtonClicked " + v);

			// Adding half a slot before dividing rounds to the nearest page index rather than
			// flooring, then steps back by the number of pages shown at once.
			int pageId = (int) (((myScrollView.getScrollX() + (slotWidth/2)) / actualScale) / slotWidth) - numberPagesToShow;

			DebugLog.log("D", "PageButton pageId " + pageId);

			// In two-page mode spreads start on odd indexes, so an even result is moved back one
			// to land on the left page of a spread; index 0 stays a single first page.
			if (pageId >= -1&&numberPagesToShow == 2&&pageId%2==0) {
				pageId--;
			}

			DebugLog.log("DEBUG", "PageButton pageId " + pageId);

			int x = (int) ((slotWidth * pageId) * actualScale);
			// the unclamped position is used for the page lookup below
			int x2 = x;

			DebugLog.log("DEBUG", "PageButton x: " + x);

			// A target of zero or less is clamped to 1 so the scroll never goes to or past the
			// left edge.
			if (x <= 0) {
				x = 1;

			}

			// Any running fling is stopped first so it cannot carry the view past the new target.
			myScrollView.mScroller.abortAnimation();

			myScrollView.smoothScrollTo(x, 0);
			pageDisplayed = getActualPageId(x);
			Log.d("D", "updatePageInfoDebug setting here 3 to "+pageDisplayed);
			Log.d("D", "updatePageInfoDebug setting here 3 getActualPageIdFloat "+getActualPageIdFloat(x));
			
			Log.d("D", "SHOW SLOTS AT CALLING HERE 5");
			showSlotsAt(pageId);
			Log.d("D", "pageShowed debug calling here 4");
			// Half the view width is added so the page lookup uses the centre of the screen, not
			// its left edge.
			pageShowed(x2+(myScrollView.getWidth()/2));
			// Message 1 is sent after 500 ms, which leaves time for the smooth scroll to settle.
			sendMainThreadMessageDelayed(1, 500, null);
		}
	}

	public void scrollForwardPageButtonClicked(View v) {

		if (!disableScrollButtons) {
			comingFromButtonClick = true;
			DebugLog.log("D", "scrollForwardPageButtonClicked " + v);
			// Same rounding as the back button, but it steps forward by the number of pages shown.
			int pageId = (int) (((myScrollView.getScrollX() + (slotWidth/2)) / actualScale) / slotWidth) + numberPagesToShow;

			DebugLog.log("D", "123456789987654321123 scrollForwardPageButtonClicked pageId " + pageId);

			if (pageId >= 1) {
				hideBackButtons = false;
			}

			// Unlike the back button, index 0 takes part here, so any even index is moved to the
			// odd one before it in two-page mode.
			if (pageId >= 0&&numberPagesToShow == 2&&pageId%2==0) {
				pageId--;
			}

			DebugLog.log("D", "pageId " + pageId);

			int x = (int) ((slotWidth * pageId) * actualScale);
			// the unclamped position is used for the page lookup below
			int x2 = x;
			DebugLog.log("D", "scrollForwardPageButtonClicked from: " + myScrollView.getScrollX() + " to " + x);
			// This is the last scroll position where a full set of pages still fits; a target
			// beyond it is pulled back to one pixel before it.
			int actuallyShowablePages = midResView.getWidth() - (int) ((slotWidth * numberPagesToShow)*actualScale);
			if (x >= actuallyShowablePages) {
				x = actuallyShowablePages - 1;
			}
			pageDisplayed = getActualPageId(x);
			Log.d("D", "updatePageInfoDebug setting here 4 to "+pageDisplayed);
			Log.d("D", "updatePageInfoDebug setting here 4 getActualPageIdFloat "+getActualPageIdFloat(x));

				myScrollView.smoothScrollTo(x, 0);
				Log.d("D", "page id on left debug SHOW SLOTS AT CALLING HERE 6 = "+pageId);
				showSlotsAt(pageId);
				
				Log.d("D", "pageShowed debug calling here 5");
				pageShowed(x2+(myScrollView.getWidth()/2));
			sendMainThreadMessageDelayed(1, 500, null);
		}
	}

	public void scrollBackSectionButtonClicked(View v) {
		Log.d("D", "scrollBackSectionButtonClicked debug");
		if (!disableScrollButtons) {

			try {
				// A missing key or null defaultParams throws, which is swallowed here and leaves
				// the views in place.
				if(defaultParams.get("useNewPageRenderingMethod").equals("1"))
				{
					midResView.removeAllViews();
				}
			}
			catch(Exception e){};
			
			
			try {
				if (pages.length != 0) {
					// Pending page tasks are dropped so work for the old section does not run
					// after the jump.
					lowQueue.dumpAllTasksAndRestart();
					midQueueT.dumpAllTasksAndRestart();
					midQueueG.dumpAllTasksAndRestart();

					Log.d("D", "123456789987654321 backward section button");
					comingFromBackSectionButton = true;
					Log.d("D", "scrollBackSectionButtonClicked debug pageViewed = "+pageViewed);
					// pageViewed starts at -1, so it is clamped into 0..pages.length-1 before
					// indexing.
					if(pageViewed < 0)
					{
						pageViewed = 0;
					}
					if(pageViewed >= pages.length)
					{
						pageViewed = pages.length-1;
					}
					DebugLog.log("D", "scrollBackSectionButtonClicked debug " + v + " /pageViewed="+(pageViewed-1));
					DebugLog.log("D", "scrollBackSectionButtonClicked debug " + v + " /pages[pageViewed]="+pages[pageViewed]);
					executeJavascript("xc_scrollBackSection(" + pages[pageViewed] + ");");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void scrollForwardSectionButtonClicked(View v) {
		if (!disableScrollButtons) {
			try {
				comingFromButtonClick = true;

				try {
					if(defaultParams.get("useNewPageRenderingMethod").equals("1"))
					{
						midResView.removeAllViews();
					}
				}
				catch(Exception e){};
				
				if (pages.length != 0) {
					lowQueue.dumpAllTasksAndRestart();
					midQueueT.dumpAllTasksAndRestart();
					midQueueG.dumpAllTasksAndRestart();

					// pageShowed is read without a bounds check; an out-of-range value throws and
					// is caught below.
					Log.d("D", "123456789987654321 forward section button pages[pageShowed] and pageShowed = "+pages[pageShowed]+" "+pageShowed);
					comingFromForwardSectionButton = true;

					if(pageViewed >= pages.length)
					{
						pageViewed = pages.length-1;
					}

				// A negative pageViewed falls back to the first page.
				if(pageViewed >= 0)
				{
					executeJavascript("xc_scrollForwardSection(" + pages[pageViewed] + ");");
					}
				else {
					executeJavascript("xc_scrollForwardSection(" + pages[0] + ");");
				} 
			} } catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleHighlight(final String url) {
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("stringParams", "handleHighlight " + stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		int pageId = -1;
		try {
			// translateId maps the page id string to the PageView id; an unknown id makes get
			// return null, the unboxing throws, and pageId stays -1, which no view has.
			if (params.get("pageId") != null && params.containsKey("pageId") && translateId != null) {
				pageId = translateId.get(params.get("pageId"));
			}
		} catch (Exception e) {
		}
		DebugLog.log("handleHighlight", "handleHighlight pageId=" + pageId + " /midResView.getChildCount="
				+ midResView.getChildCount());
		// Only the matching page gets the highlight; all others have theirs cleared.
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			PageView pageview = (PageView) midResView.getChildAt(i);
			DebugLog.log("handleHighlight", "handleHighlight " + pageview);
			if (pageview != null) {
				DebugLog.log("D", "handleHighlight, pageId=" + pageId + "/pageView.pageId=" + pageview.pageId);
				if (pageview.pageId == pageId) {
					pageview.handleHighlight(params);
				} else {
					pageview.deleteHighlight();
				}
			}
		}
		
			// The script is told the message is done unless haltJSConfirm is set.
			if(haltJSConfirm == false)
			{
				String lun = params.get("lun");
				String confirm = String.format("xc_msg_process_finished(%s,false);", jsNumberOrNull(lun));
				executeJavascript(confirm);
			}
	}

	/**
	 * Only plain decimal numbers are passed into the script text; anything else, null included,
	 * becomes the literal null.
	 */
	private static String jsNumberOrNull(String value) {
		if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return "null";
	}

	public void openSelect(String url)
	{
		
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("stringParams", stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		if(haltJSConfirm == false)
		{
			String lun = params.get("lun");
		String confirm = String.format("xc_msg_process_finished(%s,false);", jsNumberOrNull(lun));
		executeJavascript(confirm);
		}
	}
	
	public void openBrowser(String url) {

		DebugLog.log("D", "stringParams url"+url);
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("D", "stringParams openBrowser " + stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		String whereToGo = "";
		if (params.get("copyrighturl") != null) {
			whereToGo = URLDecoder.decode(params.get("copyrighturl"));
		} else {
			whereToGo = "";
		}
		try {
			String isMovingString = params.get("moving");
			if(isMovingString != null)
			{
			boolean isMoving = isMovingString.equals("1");
			// Taps made while the page is moving are ignored.
			if (isMoving) {
				return;
			}
			}
			if (whereToGo.equals("")) {
				// Share links are opened as they are, with no url parameter decoding or analytics.
				if (url.startsWith("http://reddit.com") || url.startsWith("http://www.facebook.com")
						|| url.startsWith("https://twitter.com")) {
					whereToGo = url;
				} else {
					if (params.get("url") != null) {
						whereToGo = URLDecoder.decode(params.get("url"));
					} else {
						whereToGo = "";
					}

					String date = params.get("date");
					String label = params.get("label");
					String article = params.get("article");
					String edition = params.get("edition");
					// Analytics is sent only when the user agent is set and every tracking field
					// is present and not empty.
					if (UA == null || whereToGo == null || whereToGo.equals("") || date == null || date.equals("")
							|| label == null || label.equals("") || article == null || article.equals("")
							|| edition == null || edition.equals("")) {

					} else {
						try {
							// Slashes in the target are replaced by | so the target stays a single
							// path segment in the analytics path.
							String passToGA = "/" + gaBreakout + "/clickThroughs/" + whereToGo.replaceAll("/", "|") + "/"
									+ date + "/" + edition + "/" + label + "/" + article + "/article";
							try {
								SharedFunctions.sendAnalyticsMessage(
										5,
										URLDecoder.decode(passToGA, "UTF-8"),
										new ArrayList<String>(Arrays.asList(Build.MODEL.toString(),date, edition,
												label, article, "read", "ePaper", URLDecoder
														.decode(whereToGo, "UTF-8").toLowerCase().replaceAll(" ","_"))));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			return;
		}
		try {
			Log.d("D", "123456987879 openLinksInAppBrowser = "+defaultParams.get("openLinksInAppBrowser"));
			// A missing setting or null defaultParams throws, and the catch below opens the
			// external browser instead.
			if (defaultParams.get("openLinksInAppBrowser").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), InAppBrowser.class);
				SharedVariables.shouldSetTriggerFlag = false;
				intent.putExtra("URLTOLOAD", whereToGo);
				startActivity(intent);
			} else {

				if (whereToGo != null) {
					if (whereToGo.compareTo("") != 0) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(whereToGo));
						startActivity(myIntent);
					}
				}

			}
		} catch (Exception ex) {
			if (whereToGo != null) {
				if (whereToGo.compareTo("") != 0) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(whereToGo));
					startActivity(myIntent);
				}
			}
		}
	}



}
