package com.brasavia.android;

import android.graphics.Rect;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.commons.lang.math.NumberUtils;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public int amountOfDoubleTrucks;

	int midResHeight;

	RelativeLayout midResView;

	int midResWidth;

	TwoDScrollView myScrollView;

	ArrayList<String> pageIds;

	ArrayList<String> pageNumbersString;

	ImageButton scrollBackPageButton;

	ImageButton scrollForwardPageButton;

	ImageButton scrollForwardSectionButton;
	
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;

	public int pageShowed = 0;
	
	int positionOnScrollbar = 0;
	
	String[] pages = new String[0];
	
	public boolean[] doubleTrucks = new boolean[0];
	

	public float actualScale = 1.0f;
	
	float minimumScale = 0.6f;

	float maximumScale = 15.0f;
	
	int numSlots = 6;
	
	public int pageWidth = 40;
	
	int slotWidth = pageWidth;
	
	public int pageHeight = 60;

	int pageViewed = -1;
	
	int topLeftPagePhone = 0;
	
	int numberPagesToShow = 1;
	
	float zoomForHR = 1.6f;
	
	boolean isScaling = false;

	boolean pagingEnabled = true;
	
	boolean fitPage = false;
	
	Hashtable <String, Integer> translateId = new Hashtable <String, Integer>();
	
	Boolean disableScrollButtons;
	
	public boolean haltJSConfirm;

	public String pageToScrollTo;

	public int pageDisplayed;
	
	String addon;
	
	boolean zoomedFromUser;
	
	public void handlePageInit (String url) {
		Log.d("D", "pageToScrollToDebug in handlePageInit ");
		String stringParams = url.substring(url.indexOf("?") +1);
		DebugLog.log("D", "stringParams " + stringParams);

		Log.d("D", "pagesDbUpdateDebug in java in handlePageInit with params = " + stringParams);
		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);
		
		// pagesString is a separate copy of the ids; it gets placeholders inserted below while
		// pageIds keeps the raw list used to resolve page numbers.
		ArrayList<String> pagesString = new ArrayList<String>(Arrays.asList(params.get("pageIds").split(",")));
		pageNumbersString = new ArrayList<String>(Arrays.asList(params.get("pageNumbers").split(",")));
		pageIds = new ArrayList<String>(Arrays.asList(params.get("pageIds").split(",")));
		
		try {
			Log.d("D", "pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);
			// pageToScrollTo is cleared to "" once used, so a later init does not scroll again. If
			// it is null, the NullPointerException is swallowed by the catch below.
			if (!pageToScrollTo.equals("")) {
				if (!NumberUtils.isNumber(pageToScrollTo)) {
					Log.d("D", "pageToScrollToDebug is not a number and pageNumbersString.size() = " + pageNumbersString.size());
				   for (int i = 0; i < pageNumbersString.size(); i++) {
					   if (pageNumbersString.get(i).equals(pageToScrollTo)) {
						   Log.d("D", "pageToScrollToDebug i and size  = " + i + " " + pageIds.size());
						   Log.d("D", "pageToScrollToDebug going to parse = " + pageIds.get(i));
						   // Resolves a page label to the page id at the same position in the raw
						   // lists, for example label "A3" at index 2 gives pageIds[2].
						   int to = Integer.parseInt(pageIds.get(i));
						   Log.d("D", "pageToScrollToDebug parsed string to be = " + to);
					       executeJavascript("pageToScrollToFromSetNewspaper = " + to + ";");
					       pageToScrollTo = "";	
					       break;
						  	
					   }
				   }
				} else {
					Log.d("D", "pageToScrollToDebug is a number ");
					Log.d("D", "indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
					int toScroll = Integer.parseInt(pageToScrollTo);
					Log.d("D", "indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + toScroll);
					executeJavascript("pageToScrollToFromSetNewspaper = " + toScroll + ";");
					pageToScrollTo = "";
					
				}
			}
		} catch (Exception e) {
			
		}
		// Pages are drawn at 80% of the frame size, for example a frameWidth of 1000 gives
		// pageWidth 800.
		pageWidth = (int) (Integer.parseInt(params.get("frameWidth")) * 0.8f);
		
		slotWidth = pageWidth;

		pageHeight = (int) (Integer.parseInt(params.get("frameHeight")) * 0.8f);
		

		ArrayList <String> doubleTrucksString = new ArrayList<String>(Arrays.asList(params.get("doubleTruck").split(",")));
		
		DebugLog.log("D", "stringParams " + stringParams);
		
		// a double truck spans two slots: insert a placeholder for its second half
		for (int x= 0; x < doubleTrucksString.size(); x++) {
			DebugLog.log("D", "doubleTrucksString " + doubleTrucksString.get(x) + " x:" + x);

			if (doubleTrucksString.get(x).compareTo("1") == 0) {
				amountOfDoubleTrucks++;
				
				DebugLog.log("D", "doubleTrucksString " + doubleTrucksString.get(x) + " size:" + doubleTrucksString.size());
				
				// Move past the "0" just inserted so the next iteration does not inspect the
				// placeholder; the list grows by one, so the loop bound follows it. For "1,0", the
				// list becomes "1,0,0" and pagesString gets "-1" at the same index.
				doubleTrucksString.add(++x, "0");
				
				// Uses the already incremented x, so the "-1" placeholder lands right after the
				// double truck's id and pages stays aligned with doubleTrucks. pageIds and
				// pageNumbersString are not padded, so their indexes differ from pages after the
				// first double truck.
				pagesString.add(x, "-1");

				DebugLog.log ("D", "doubleTrucksString size:" + doubleTrucksString.size());
			}
		}
		
		DebugLog.log("D", "stringParams " + stringParams);
		
		doubleTrucks = new boolean[doubleTrucksString.size()];

		for (int x= 0; x < doubleTrucksString.size(); x++) {
			doubleTrucks[x] = (doubleTrucksString.get(x).compareTo("1") == 0);
		}

		pages = new String [pagesString.size()];
		
		for (int i = 0; i < pages.length; i++) pages[i] = pagesString.get(i);
		
		for (int i = 0; i < pages.length; i++) {
			Log.d("D", "PAGES DEBUG PAGES[i] = " + pages[i]);
		}
		Log.d("D", "PAGES DEBUG PAGESLENGTH = " + pages.length);
		
		DebugLog.log("D", "stringParams1" + stringParams);
		translateId = new Hashtable<String, Integer>();

		for (int x = 0; x < pages.length; x++) {
			DebugLog.log("D", "translateId x: " + x + "  pages[x]: " + pages[x]);

			// Maps a page id string to its slot index in pages. Every "-1" placeholder shares one
			// key, so only the last placeholder's index remains.
			translateId.put(pages[x], x);
		}

		if (pages != null && pages.length > 0) {
			DebugLog.log("D", "WhitePageDebugg handlePageInit setting mid res view size to width=" + (int) (pages.length * slotWidth * actualScale) + " height=" + (int) (pageHeight * actualScale) );
			
			// The mid res view is as wide as all slots side by side at the current scale, for
			// example 10 slots * 800 * 0.5 = 4000 px.
			midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * actualScale), (int) (pageHeight * actualScale)));
			Log.d("D", "LAYOUT PARAMS DEBUG WITH PAGEs.LENGTH = " + pages.length);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH slotWidth = " + slotWidth);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH actualScale = " + actualScale);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH pageHeight = " + pageHeight);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH actualScale = " + actualScale);
		}
		
		fitPages();
		
		DebugLog.log("D", "myScrollView dd" + pages.length * slotWidth * actualScale);

		DebugLog.log("D", "stringParams" + stringParams);

		DebugLog.log("D", "test protocol");
		
		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
			DebugLog.log("confirm handleimagedraw", confirm);
			executeJavascript(confirm);
		}

		// Views are cleared before the scroll and redraw so no PageView from the previous issue
		// survives; only the first two slots are drawn up front.
		midResView.removeAllViews();
		myScrollView.scrollTo(1, 1);
		drawPage(0);
		drawPage(1);

	}

	private void fitPages() { 
		float newScale = getScaleToFit();
		DebugLog.log("D", "before updating scale to "+ newScale);
		
		// A zero, negative or over maximum fit, for example from a zero layout size, leaves the
		// previous scale in place.
		if (newScale > 0 && newScale < maximumScale) {
			DebugLog.log("D", "updating scale to "+ newScale);
			actualScale = newScale;
		}
		
		// The fitted scale becomes the floor for zooming, so the user cannot zoom out past a full
		// page fit.
		minimumScale = actualScale;
		setScale(actualScale);
		Log.d("D", "setMidResBorder debug calling here 2");
		setMidResBorder();
	}

	
	public void handleFullPage (String url) { 
		DebugLog.log("D", "handleFullPage: "+url);

		Hashtable <String, String> params = BrasaViaUtil.fetchParams (url);


		// Throws NullPointerException if the pageId is not in translateId.
		int pageId = translateId.get(params.get("pageId"));
		// Slot views are reused with ids modulo numSlots, so the view found may hold another page;
		// the pageId check below guards against that.
		PageView pageView = (PageView) midResView.findViewById(pageId % numSlots);
		String result= "false";
		if (pageView == null) {						
			DebugLog.log("pageid not found", ""+pageId);
		}
		else {
			if (pageView.pageId == pageId) {						
				DebugLog.log("D", "handleFullPage: entrato: pageId="+pageId+"/pageView.pageId="+pageView.pageId);

				Log.d("D", "FULLPAGEDEBUG 2");
				pageView.handleFullPage(params);
			}
		}

		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,%s);", new Object[]{lun,result});
			DebugLog.log("confirm handleimagedraw", confirm);
			executeJavascript(confirm);
		}
	}



	public void handleDefault (String url) {
		String stringParams = url.substring(url.indexOf("?") +1);
		DebugLog.log("stringParams", stringParams);
		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);

		DebugLog.log("Resizing", url);
		
		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
			DebugLog.log("confirm default", confirm);
			executeJavascript(confirm);
		}
	}

	public void scrollToPage (String url) {
		fitPages();
		
		String stringParams = url.substring(url.indexOf("?") +1);
		
		DebugLog.log("stringParams", stringParams);
		
		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);
		String pageIdString = params.get("pageId");
		if (translateId != null && pageIdString != null && translateId.containsKey(pageIdString)) {
			
			int pageId = translateId.get(pageIdString);
			DebugLog.log("D", "scrollToPage: "+pageId);
			
			try {
				if (params.get("afterArticleMode") != null && params.get("afterArticleMode").equals("1")) {
					trackNetMetrix = false;
					trackAnalyticsScroll = false;
				}

			} catch (Exception e) {
				trackNetMetrix = true;
				trackAnalyticsScroll = true;
			}
			
			scrollToPageId(pageId);
			// positionOnScrollbar takes the raw page id, whereas topLeftPagePhone takes the
			// translated slot index.
			positionOnScrollbar = Integer.parseInt(pageIdString);
			topLeftPagePhone = pageId;
			Log.d("D", "PAGEVIEWED DEBUG 1 SETTING PAGEVIEWED = " + pageViewed);
			

		}
		
		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
			DebugLog.log("confirm default", confirm);
			executeJavascript(confirm);
		}
	}
	
	
	static ImageButton scrollBackSectionButton;
	
	public void scrollToPageId (int i) {

		DebugLog.log ("D", "scrollToPage " + i);
		
		if (pages.length > 0) {
			// In two page mode, even slots after the first move back one so the spread starts on
			// an odd slot, for example slot 4 scrolls to slot 3.
			if (i>0  && numberPagesToShow == 2 && i%2==0)
				i--;

		int xProspectivePos = (int) (slotWidth * i * actualScale);
		
		DebugLog.log ("D", "myScrollView.scrollTo: " + xProspectivePos + " " + myScrollView.getScrollY());
		
		int xUnclamped = xProspectivePos;
		// Scroll is kept at 1 or more rather than 0, matching the scrollTo(1, 1) done at init.
		if (xProspectivePos <= 0) xProspectivePos = 1;
		myScrollView.scrollTo((int) xProspectivePos, 0);

		int pageIdForPageDisplayed = 0;
		if (numberPagesToShow == 2) {
			// Rounds the scroll position to the nearest slot: a quarter slot bias in two page
			// mode, half a slot otherwise.
			pageIdForPageDisplayed = (int) ((myScrollView.getScrollX() + slotWidth / 4) / actualScale / slotWidth);
		} else {
			pageIdForPageDisplayed = (int) ((myScrollView.getScrollX() + slotWidth / 2) / actualScale / slotWidth);
		}
		int xForPageDisplayed = (int) (slotWidth * pageIdForPageDisplayed * actualScale);
		
		pageDisplayed = getActualPageId(xForPageDisplayed);

		Log.d("D", "updatePageInfoDebug setting here 2 to " + pageDisplayed);
		Log.d("D", "SHOW SLOTS AT CALLING HERE 4");
		showSlotsAt(i);
		
		
		checkFullPage();
		Log.d("D", "pageShowed debug calling here 3");
		// Uses the unclamped position so page 0 is measured from x = 0, not 1.
		pageShowed(myScrollView.getWidth() / 2 + xUnclamped);
        
		}
		// Button visibility runs even when there are no pages; disableScrollButtons is a Boolean,
		// so an unset value throws here.
		if (!disableScrollButtons) {
			if (i == 0) {
				scrollBackPageButton.setVisibility(View.INVISIBLE);
				scrollBackSectionButton.setVisibility(View.INVISIBLE);
				Log.d("D", "123456789654321 setting invisible 2");
			} else {
				if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
					scrollBackPageButton.setVisibility(View.VISIBLE);
					scrollBackSectionButton.setVisibility(View.VISIBLE);
				}

			}
			if (!disableScrollButtons) {
				// With pages empty this compares i with -1.
				if (i == pages.length - 1) {
					scrollForwardPageButton.setVisibility(View.INVISIBLE);
					scrollForwardSectionButton.setVisibility(View.INVISIBLE);
					Log.d("D", "sectionButtonDebug setting forward buttons to invisible 3");
				} else {
					if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {
						scrollForwardPageButton.setVisibility(View.VISIBLE);
						scrollForwardSectionButton.setVisibility(View.VISIBLE);
						Log.d("D", "sectionButtonDebug setting forward buttons to visible 4");

					}

				}
			}
		}

	}
	
	float border;
	
	
	public float getScaleToFit() {		
		float fitScale;
		
		if (fitPage) 
			fitScale = (float) midResWidth /  ((float)pageWidth * numberPagesToShow);
		else {
			fitScale = Math.min(	(float) midResWidth /  ((float)pageWidth * numberPagesToShow), 
									(float) midResHeight / pageHeight);
			// zoomForHR only ever rises; it acts as the threshold above which a zoomed page gets a
			// clicked area for high resolution.
			if(fitScale > zoomForHR) {
				zoomForHR = fitScale;
			}
		}
		
		DebugLog.log("D", "getScaleToFit fitScale: "+fitScale+" fitPage "+fitPage+" midResHeight "+midResHeight);
		
		return fitScale;
	}
	
	public void setZoom (String url) {
		isScaling= true;		
		String stringParams = url.substring(url.indexOf("?") +1);
		
		DebugLog.log("stringParams", stringParams);

		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);
		
		int xToScroll = 0;
		int yToScroll = 0;
		float oldScale = actualScale;
		// A request carrying only one parameter resets zoom to the minimum instead of zooming to
		// an area.
		if (params.size() > 1) {
			pagingEnabled= false;
			int pageId = translateId.get(params.get("pageId"));
			
			float windowWidth = midResWidth;
			float windowHeight = midResHeight;
			int pageWidth = slotWidth;
			
			float x = Float.parseFloat(params.get("x"));
			float y = Float.parseFloat(params.get("y"));

			float w=0, h=0;

			if (params.get("w") != null) {
				w= Float.parseFloat(params.get("w"));
				h= Float.parseFloat(params.get("h"));

				// The scale that fits the w x h area inside the window, for example a 1080x1920
				// window and a 540x480 area gives min(2, 4) = 2.
				float newScale = Math.min(	(float) windowWidth / w, 
											(float) windowHeight / h);		


				if (newScale >= minimumScale && newScale < maximumScale) {
					Log.d("D", "SETTING ACTUAL SCALE DEBUG 1  = "+ newScale);
					// Scales between 2.5 and 3 get an extra 0.3, for example 2.6 becomes 2.9.
					if (newScale > 2.5f && newScale < 3) {
						newScale = newScale + 0.3f;
						
						Log.d("D", "SETTING ACTUAL SCALE DEBUG 1.2  = "+ newScale);

					}
					
					actualScale = newScale;
				} else if (newScale >= maximumScale) {

					Log.d("D", "SETTING ACTUAL SCALE DEBUG 2 = "+ maximumScale);

					actualScale = maximumScale;
				}

				DebugLog.log("D", "xc_setZoom " + windowWidth+" "+windowHeight+" "+myScrollView.getScrollX()+" "+actualScale);
			} else {
				float newScale = Float.parseFloat(params.get("scale"));

				// The scale given directly is accepted only between 0 and 10, so it is capped
				// lower than maximumScale.
				if (newScale > 0 && newScale < 10) {
					Log.d("D", "SETTING ACTUAL SCALE DEBUG 3 = "+ newScale);
					actualScale = newScale;
				}
			}	

			// Paging stays on while the zoom is within 0.1 of the fitted scale.
			if (minimumScale >  actualScale-0.1) {
				pagingEnabled= true;
			} else {
				pagingEnabled= false;
			}
			
			// Throws NullPointerException if behaviour has not been set.
			if (behaviour.equals("paginegialle")) {
				PageView pageViewForResize = (PageView) midResView.getChildAt(1);
				if (pageViewForResize != null) {
					DebugLog.log("D", "xc_setZoom " + pageViewForResize.pageResize);
					x/= pageViewForResize.pageResize;
					y/= pageViewForResize.pageResize;
					w/= pageViewForResize.pageResize;
					h/= pageViewForResize.pageResize;
				}
				DebugLog.log("D", "xc_setZoom x " + (windowWidth-actualScale*w) / 2);
				DebugLog.log("D", "xc_setZoom x " + (windowHeight-actualScale*h) / 2);
				// center the area in the window
				x -= (windowWidth-actualScale*w) / 2 / actualScale;
				y -= (windowHeight-actualScale*h) / 2 / actualScale;
			}

			if (actualScale > zoomForHR) {
				PageView pageView = (PageView) getPageView (pageId);
				if (pageView != null) {
					pageView.clickedArea= new Rect((int)x, (int)y, (int)(x+w), (int)(y+h));
				}
			}

			DebugLog.log("D", "myScrollView slotWidth: " + slotWidth);

			// Converts page relative x into mid res view coordinates by adding the offsets of the
			// preceding slots.
			x += pageWidth*pageId;
			
			if (pagingEnabled && pageId > 0 && numberPagesToShow == 2 && params.get("programmatically") == null) {
				if (pageId%2==0) 
					pageId--;
				DebugLog.log("D", "myScrollView decrement to: " + pageId);
				// When snapping to a spread, x jumps to the start of the spread and drops the
				// area's own offset.
				x = pageWidth*pageId;
			}
			
			DebugLog.log("D", "myScrollView.getScrollX() " + myScrollView.getScrollX());
			DebugLog.log("D", "myScrollView.getScrollY() " + myScrollView.getScrollY());

			DebugLog.log("D", "xc_setZoom " + x+" "+y+" "+(x*actualScale));
			
			int borderToCut = 0;
			if (border>0)
				borderToCut =(int)(border/2/actualScale);
			
			zoomToScale(oldScale, actualScale, borderToCut + x + xToScroll, yToScroll + y);
			
			DebugLog.log("D", "showAddon zoomParam: " + oldScale + " " + actualScale + " " + x+" "+y);
		}
		else
			actualScale= minimumScale;
		
		DebugLog.log("D", "yToScroll: "+ yToScroll + "xToScroll: "+ xToScroll + "actualScale: " + actualScale + "myScrollView " + myScrollView.getHeight());

		if (params.get("programmatically") == null) {

			if (!haltJSConfirm) {
				final String lun= params.get("lun");
				final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
				DebugLog.log("confirm default", confirm);
				executeJavascript(confirm);
			}
			DebugLog.log ("D", "6584 Zoomed 7-2 from actual user variable");
			
			String javascriptZoomed = "xc_zoomed(" + actualScale +"," + minimumScale + "," + zoomedFromUser + ",false)";
			// Reset after reporting, so only the next zoom that sets it again is reported as user
			// initiated.
			zoomedFromUser = false;
			executeJavascript(javascriptZoomed);
			DebugLog.log ("D", javascriptZoomed);
		}
		
		isScaling= false;

		// Same paging rule as above, but an active addon keeps paging off.
		if (minimumScale > actualScale-0.1 && addon == null) {
			pagingEnabled= true;
		} else {
			pagingEnabled= false;
		}

		Log.d("D", "setMidResBorder debug calling here 3");
		setMidResBorder();
	}

	public PageView getPageView (int pageId) {
		PageView pageView = null;
		// Starts at getChildCount(), one past the last index; getChildAt returns null there, which
		// the instanceof check skips.
		for (int i = midResView.getChildCount(); i >= 0 ; i--) {
			if (!(midResView.getChildAt(i) instanceof PageView))
				continue;

			pageView = (PageView) midResView.getChildAt(i);
			if (pageView==null)
				continue;
			
			if (pageView.pageId == pageId) 
				return pageView;
			
		}
		return null;
	}


	private String behaviour;
	
}
