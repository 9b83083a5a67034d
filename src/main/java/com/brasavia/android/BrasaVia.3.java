package com.brasavia.android;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.SharedVariables;
import java.util.Hashtable;

@SuppressWarnings("deprecation")
public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	static ImageButton scrollBackSectionButton;
	public static boolean isUserCurrentlyTouchingTheScreen = false;
	GestureDetector myGestureDetector;
	ScaleGestureDetector myScaleGestureDetector;
	RelativeLayout midResView;
	TwoDScrollView myScrollView;
	SeekBarViewController mySeekBarViewController;
	public TextView pageNumberTextViewLeft;
	public TextView pageNumberTextViewRight;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;
	public int pageShowed = 0;
	int lastPageShowed = 0;
	public static float screenDensity = 0;
	public String UA = null;
	public String UAQuadevia = null;
	String remp = null;
	Boolean comScoreEnabled=false;
	public boolean forceHighResLoad = false;
	public int holdCounter = 2000;
	String[] pages = new String[] {};
	public boolean[] doubleTrucks = {};
	public boolean hideBackButtons = false;
	public float actualScale = 1f;
	float minimumScale = .6f;
	int slotWidth = pageWidth;
	public int pageHeight = 60;
	int pageViewed = -1;
	int numberPagesToShow = 1;
	float zoomForHR = 1.6f;
	boolean isScaling = false;
	boolean pagingEnabled = true;
	boolean twoFingerTap = false;
	public Hashtable<String, String> defaultParams = null;

	TaskQueue backgroundQueue = new TaskQueue();
	int x_focus = 0;
	int y_focus = 0;
	public int pageDisplayed;
	public boolean justOpenedArticle;
	public boolean justDoubleTapped;
	final Handler mainViewThreadHandler;
	boolean isScrolling;
	private int numPages;

	public void checkFullPage() {
		for (int x = midResView.getChildCount(); x >= 0; x--) {
			if (midResView.getChildAt(x) instanceof PageView) {
				PageView pageView = (PageView) midResView.getChildAt(x);
				if (pageView != null) {
					// Pages switch to full-page mode only when zoomed past zoomForHR (1.6 by
					// default) and switch back once the zoom drops to or below it.
					if (actualScale > zoomForHR) {
						if (!pageView.isFullPage) {
							pageView.setFullPage(true);
						} else {
							Log.d("D", "FULLPAGEDEBUG 1");
							pageView.handleFullPage(null);
						}
					} else {
						if (pageView.isFullPage) {
							pageView.setFullPage(false);
						}
					}
				}
			}
		}
		// A message with what 0 is queued half a second later so the main-thread handler can act
		// after the full-page state has settled.
		sendMainThreadMessageDelayed(0, 500, null);
	}

	public void setScale(float _scale) {
		DebugLog.log("D", "myScrollView.getWidth()e " + myScrollView.getWidth() + " " + myScrollView.getMeasuredWidth());
		DebugLog.log("D", "myScrollView scaleToSet " + _scale);
		Log.d("D", "setMidResBorder debug calling here 1");
		setMidResBorder();
		DebugLog.log("D", "slotWidth: " + slotWidth);
		// The container width is all slots laid side by side at the new scale, so scroll offsets
		// divided by slotWidth * scale map back to page indices.
		midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * _scale), (int) (pageHeight * _scale)));
		for (int x = midResView.getChildCount(); x >= 0; x--) {
			PageView pageView = (PageView) midResView.getChildAt(x);
			if (pageView != null) {
				pageView.setScale(_scale);
			}
		}

		// Paging stays on only while the scale is below minimumScale + 0.1. Example: with
		// minimumScale 0.6, a scale of 0.65 keeps paging and 0.75 turns it off.
		if (minimumScale  > _scale - .1) {
			pagingEnabled = true;
		} else {
			pagingEnabled = false;
		}
		Log.d("D", "PAGE HIDING DEBUG WITH VARIABLES = " + _scale + " " + actualScale + " " + minimumScale);
		// The page script receives actualScale, not the argument, so actualScale is expected to be
		// set before this call when both should match.
		executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale + ",false,false)");
		checkFullPage();
	}

	public void fling(final int finalX, final long time) {
		DebugLog.log("D", "finalX: " + finalX);
		pageDisplayed = getActualPageId(finalX);
		Log.d("D", "pageDisplayedDebug setting here 1 to "+pageDisplayed);
		Log.d("D", "pageDisplayedDebug setting here 1 x and actualID "+finalX+" "+getActualPageIdFloat(finalX));
		Log.d("D", "SHOW SLOTS AT CALLING HERE 1 with page id = " + pageDisplayed);
		showSlotsAt(pageDisplayed);
		Log.d("D", "pageShowed debug calling here 1");
		pageShowed(finalX + myScrollView.getWidth() / 2);
		sendMainThreadMessageDelayed(1, (int)time, null);
	}
	private int getActualPageId(int finalX) {
		int pageDisplayed = 0;
		if (numberPagesToShow == 2) {
			// With two pages on screen, a quarter of the view width is added instead of half, so
			// the page index follows the left page of the pair rather than the one under the
			// centre.
			pageDisplayed = (int) ((finalX + myScrollView.getWidth() / 4) / (slotWidth * actualScale));
		} else {
			// Half the view width is added so the page index is the slot under the screen centre.
			// Example: x 900, width 600, slotWidth 500, scale 1 gives 1200 / 500 = page 2.
			pageDisplayed = (int) ((finalX + myScrollView.getWidth() / 2) / (slotWidth * actualScale));
		}
		return pageDisplayed;
	}
	private float getActualPageIdFloat(int finalX) {
		float pageDisplayed = 0;
		if (finalX == 0) {
			pageDisplayed = 0;
		} else {
			// Same centre-based formula as the single-page case, but kept as a float so the
			// fractional position within a slot stays visible.
			pageDisplayed = (float) ((finalX + myScrollView.getWidth() / 2) / (slotWidth * actualScale));
		}
		
		Log.d("D", "pageDisplayedDebug with x formula 1 = "+(int) ((finalX + myScrollView.getWidth() / 2) / (slotWidth * actualScale)));
		Log.d("D", "pageDisplayedDebug with x formula 2 = "+(int) ((finalX + myScrollView.getWidth() / 4) / (slotWidth * actualScale)));
		return pageDisplayed;
	}
	
	private float startX; // to record the initial X-position of finger touch
	private float startY; // to record the initial Y-position of finger touch
	// to handle all the touch events such as down-touch, move, up etc.
	MotionEvent lastEvent;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastEvent = event;
		boolean rc = false;
		myScaleGestureDetector.onTouchEvent(event);
		myGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isUserCurrentlyTouchingTheScreen = false;
		}
		// This branch runs on finger up, or on any event once a long hold has set
		// forceHighResLoad.
		if (event.getAction() == MotionEvent.ACTION_UP || forceHighResLoad) {
			int actualX = (int) event.getX(0);
			// The tapped page index is the absolute content x (scroll plus touch) divided by the
			// scaled slot width. Example: scroll 2000, touch 400, slotWidth 600, scale 2 gives
			// 2400 / 1200 = page 2.
			int pageId = (int) ((myScrollView.getScrollX() + actualX) / (slotWidth * actualScale));
			if (!isScrolling) {
				int y = (int) event.getY(0);
				// actualX becomes the tap's offset inside its page slot, divided by the scale to
				// get unscaled page coordinates. Example: slotWidth 600, scale 2, screen x 1500
				// gives 1500 % 1200 = 300, then 150.
				actualX = (int) ((actualX % (slotWidth * actualScale)) / actualScale);
				// The y value adds the vertical scroll offset before unscaling, so it is measured
				// from the top of the page, not the screen.
				y = (int) ((myScrollView.getScrollY() + y) / actualScale);
				if (pages.length > pageId) {
					Log.d("D", "TWOFINGERCLICKEDXY DEBUG 2 CALLING WITH pages[pageId] = " + pages[pageId]);
					Log.d("D", "TWOFINGERCLICKEDXY DEBUG 2 CALLING WITH pageId = " + pageId);
					Log.d("D", "pageLoader debug in setting justOpenedArticle = true");
					// A tap opens an article unless it was part of a double tap, in which case
					// both flags are cleared.
					justOpenedArticle = true;
					if (justDoubleTapped) {
						justOpenedArticle = false;
						justDoubleTapped = false;
					}
					final String clicked = "xc_twoFingerClickedXY(" + pages[pageId] + "," + actualX + "," + y + "," + slotWidth + "," + pageHeight + ",0)";
					DebugLog.log("D", clicked);
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						DebugLog.log("D", ex.getMessage());
					}
				}
			}
			isScrolling = false;
			sendMainThreadMessageDelayed(1, 500, null);
			showSlotsAt(pageId);
			forceHighResLoad = false;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				holdCounter = 2000;
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				DebugLog.log("D", "getTouchMajor " + event.toString());
				// A move counts as scrolling only after the finger travels more than 10 pixels on
				// either axis from the down point; the script hook fires once, on the first such
				// move.
				if (Math.max(Math.abs(startX - event.getX()), Math.abs(startY - event.getY())) > 10) {
					if (!isScrolling) {
						String callToExecute = "xc_scrollViewWillBeginDragging()";
						DebugLog.log("D", callToExecute);
						executeJavascript(callToExecute);
					}
					isScrolling = true;
				}
				twoFingerTap = false;
				// Holding longer than holdCounter forces a high-resolution load on the next event;
				// the threshold then grows by 500 ms so a long hold triggers again every half
				// second. It is reset to 2000 on finger up.
				if ((event.getEventTime() - event.getDownTime()) > holdCounter) {
					holdCounter = holdCounter + 500;
					forceHighResLoad = true;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
					startY = event.getY();
					isUserCurrentlyTouchingTheScreen = true;
				} else {
					if (event.getAction() == 261 && event.getPointerCount() == 2) { // 261 is ACTION_POINTER_2_DOWN
						float x0 = event.getX(0);
						float x1 = event.getX(1);
						
						float y0 = event.getY(0);
						float y1 = event.getY(1);
						float distanceX = Math.abs(x1 - x0);
						float distanceY = Math.abs(y1 - y0);
						float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
						
						
						Log.d("D", "12354687952446 DISTANCE = " + distance + " and 200 * screen density = " + (100.0f * screenDensity)+" and isScaling = "+isScaling+" and isScrolling = "+isScrolling);
						
						// Two fingers landing less than 200 density-scaled pixels apart are
						// treated as a two-finger tap; the focus is the midpoint between them.
						if (distance < 200 * screenDensity) {
							
							twoFingerTap = true;
							// Subtracting half the distance from the larger coordinate gives the
							// midpoint of the two pointers.
							if (x1 > x0) {
								x_focus = (int) (x1 - .5 * distanceX);
							} else {
								x_focus = (int) (x0 - .5 * distanceX);
							}
							
							if (y1 > y0) {
								y_focus = (int) (y1 - .5 * distanceY);
							} else {
								y_focus = (int) (y0 - .5 * distanceY);
							}
							
						}
					} else {
						// RELEASING MULTIPLE POINTERS
						if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == 262) { //262 is ACTION_POINTER_2_UP
							
							// process the two finger tap; it is not a double tap but its own routine
							if (twoFingerTap) {
								twoFingerTap(x_focus, y_focus);
								twoFingerTap = false;
							}
						}
					}
				}
			}
		}
		return rc;
	}
	/**
	 * Messages come from the shared pool and are handled by mainViewThreadHandler after the delay;
	 * the what code selects the action.
	 */
	public void sendMainThreadMessageDelayed(int what, int timeMillis, Object message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mainViewThreadHandler.sendMessageDelayed(msg, timeMillis);
	}
	public void sendMainThreadMessage(int what, Object message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mainViewThreadHandler.sendMessage(msg);
	}
	public void hideBackButtons() {
		if (hideBackButtons) {
			BrasaVia.scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("D", "123456789654321 setting invisible back 7");
		} else {
			BrasaVia.scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("D", "123456789654321 setting visible back 7");
		}
	}
	public void showBackButtons() {
		if (!hideBackButtons) {
			BrasaVia.scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("D", "123456789654321 setting visible back 1");
		} else {
			BrasaVia.scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("D", "123456789654321 setting invisible back 1");
		}
	}
	public void showSlotsAt(final int pageId) {
		Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt debug 1 with pageViewed = " + pageViewed + " and PageId = " + pageId + " and lastPageShowed = " + lastPageShowed + " and pageshowed = " + pageShowed);
		int pageViewerTemp = pageViewed;
		int pageViewedTemp = pageShowed;
		// Analytics and full-page checks run only when the page actually changes, so repeated
		// calls for the same page are ignored.
		if (pageViewed != pageId) {
			Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 2");
			pageViewed = pageId;
			Log.d("D", "PAGEVIEWED DEBUG 2 SETTING PAGEVIEWED = " + pageViewed);
			DebugLog.log("D", "scrollBackSectionButtonClicked setting pageviewed =" + pageViewed);
			Log.d("D", "PAGEVIEWD DEBUG 1 PAGEVIEWED = " + pageViewed);
			checkFullPage();
			// Analytics account ids are reloaded from defaultParams whenever either one is missing
			// or empty.
			if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
				Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 3");
				UA = defaultParams.get("googleAnalyticsAccount");
				UAQuadevia = defaultParams.get("googleAnalyticsAccountQuadevia");
			}
			// Pages outside the pages array are never reported.
			if ((UA != null || remp != null || comScoreEnabled) && Integer.valueOf(pageId) >= 0 && Integer.valueOf(pageId) < pages.length) {
				Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 4");
				Thread t = new Thread() {
					@Override
					public void run() {
						Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 5");
						BrasaVia.this.sendPathToGoogleAnalytics(pageId);
					}
				};
				// Reporting is handed to the background queue so that no network work runs on the
				// touch path.
				backgroundQueue.addTask(t);
			}
			lastPageShowed = pageShowed;
			Log.d("D", "123456789987654321 in showslotsat setting pageShowed = " + pageShowed + " and lastPageShowed = " + lastPageShowed + " and numPages = " + numPages);
		}
		Log.d("D", "123456789987654321123 in showslotsat setting pageShowed = " + pageShowed + " and lastPageShowed = " + lastPageShowed + " and numPages = " + numPages + " and hidebackbuttons = " + hideBackButtons);

		// Forward buttons hide on the last page.
		if (pageViewed + 1 >= pages.length) {
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
			Log.d("D", "sectionButtonDebug setting forward buttons to invisible 5");
		} else {
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
			Log.d("D", "sectionButtonDebug setting forward buttons to visible 6");
		}

		if (pageShowed > 0 && hideBackButtons == false) {
			BrasaVia.scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("D", "123456789654321 setting visible back 2");
		} else {
			BrasaVia.scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("D", "123456789654321 setting invisible back 2");
		}
		// The drawn range is centred on pageId and clamped to the array bounds. Example: pageId 1,
		// numPages 4 gives start 0 (clamped from -1) and end 4.
		int start = pageId - numPages / 2;
		if (start < 0) {
			start = 0;
		}
		int end = start + numPages;
		if (pages != null) {
			if (end >= pages.length) {
				end = pages.length;
			}
		}
		// Drawing is skipped during a pinch so pages are not rendered at an intermediate scale.
		if (!isScaling) {
			for (int toDraw = start; toDraw < end; toDraw++) {
				drawPage(toDraw);
			}
		}
		if (pages.length > 0) {
			// Seek bar progress is on a 0 to 1000 scale. Example: page 5 of 20 gives 250.
			mySeekBarViewController.setProgress(pageId * 1000 / pages.length);
		}
	}
	public void updatePageInfoNew(int pageId) {
		// Page numbers come from SharedVariables.editorialsHash, keyed "0," + page index.
		// The shown page number is preferred over the plain page number when it is set.
		String whatWasDisplayedOnLeft = "";
		try {
			Log.d("D", "updatePageInfoDebug LEFT with pageId = " + pageId);
			Log.d("D", "updatePageInfoDebug LEFT with pages[pageId] = " + pages[pageId]);
			// A "-1" entry marks the blank right half of a spread; the left number is then the
			// previous page's number plus one.
			if ("-1".equals(pages[pageId])) {
				// ONLY NECESSARY TO DISPLAY LEFT SIDE
				// GET FROM PRIOR ONE (WHICH IS NOT BLANK)
				int indexInPagesArray = Integer.parseInt(pages[pageId-1]);
				Editorial leftPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);
				String toDisplay;
				if (leftPage.getShownPage() != null && !leftPage.getShownPage().equals("")) {
					toDisplay = (String) leftPage.getShownPage();
				}else{
					toDisplay = (String) leftPage.getPage();
				}
				// The shown page must parse as an integer here; otherwise the catch clears the
				// left label.
				int x = Integer.parseInt(toDisplay);
				toDisplay = normalizePage(""+(x+ 1));
				pageNumberTextViewLeft.setText(toDisplay);
				
			} else {
				// PREPARE FOR RIGHT SIDE TOO
				int indexInPagesArray = Integer.parseInt(pages[pageId]);
				Log.d("D", "updatePageInfoDebug LEFT with indexInPagesArray = " + indexInPagesArray);
				Editorial leftPage = SharedVariables.editorialsHash.get("0,"+indexInPagesArray);
				String toDisplay;
				if (leftPage.getShownPage() != null && !leftPage.getShownPage().equals("")) {
					toDisplay = (String) leftPage.getShownPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewLeft.setText(toDisplay);
				}else{
					toDisplay = (String) leftPage.getPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewLeft.setText(toDisplay);
				}
				whatWasDisplayedOnLeft = toDisplay;
			}

		} catch (Exception ex) {
			Log.d("D", "updatePageInfoDebug LEFT with exception = " + ex.getMessage());
			pageNumberTextViewLeft.setText("");
		}

		try {
			// The right page is looked up as the next index after the left page.
			int indexInPagesArray = Integer.parseInt(pages[pageId])+1;
			
			Log.d("D", "updatePageInfoDebug RIGHT with doubleTrucks[pageId] = " + doubleTrucks[pageId]);
			
			Log.d("D", "updatePageInfoDebug RIGHT with pageId = " + pageId);
			Log.d("D", "updatePageInfoDebug RIGHT with pages[pageId] = " + pages[pageId]);
			Log.d("D", "updatePageInfoDebug RIGHT with indexInPagesArray = " + indexInPagesArray);
			// For a double truck the right number is the left number plus one; if the left side
			// produced nothing, the right label is left unchanged.
			if (doubleTrucks[pageId] == true) {
				
				if (!whatWasDisplayedOnLeft.equals("")) {
					
					// BOUND TO BE JUST ADD 1 TO PAGE
					try {
						Log.d("D", "updatePageInfoDebug RIGHT with whatWasDisplayedOnLeft = " + whatWasDisplayedOnLeft);
						int x = Integer.parseInt(whatWasDisplayedOnLeft);
						String toDisplay = normalizePage(""+(x + 1));
						pageNumberTextViewRight.setText(toDisplay);
					} catch (Exception ex) {
						Log.d("D", "updatePageInfoDebug RIGHT with Exception for parsing int = " + ex.getMessage());
						pageNumberTextViewRight.setText("");
					}
					
				}
			} else {
				// OK TO USE REGULAR
				Editorial rightPage = SharedVariables.editorialsHash.get("0,"+indexInPagesArray);

				String toDisplay;
				if (rightPage.getShownPage() != null && !rightPage.getShownPage().equals("")) {
					toDisplay = (String) rightPage.getShownPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewRight.setText(toDisplay);
				}else{
					toDisplay = rightPage.getPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewRight.setText(toDisplay);
				}
				
			}
		} catch (Exception ex) {
			Log.d("D", "updatePageInfoDebug RIGHT with exception = " + ex.getMessage());
			pageNumberTextViewRight.setText("");
		}
	}
}
