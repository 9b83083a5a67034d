package com.brasavia.android;

import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];
	int numberPagesToShow = 1;
	
	public boolean fitMode;
	
	public TextView pageNumberTextViewLeft;
	public TextView pageNumberTextViewRight;
	public int amountOfDoubleTrucks;
	
	// DISPLAYS / UPDATES PAGE NUMBER BLACKBIRD INFO WHEN APPROPRIATE //
	
	public void updatePageInfo(int pageId) {
		
		try {
		
			int oldPageId = pageId;
			
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180)
			if (BrasaViaUtil.isTablet())
			if (!fitMode) {
				if (numberPagesToShow == 1) {
					pageId++;
				}
			}
					
			// reduce pageId by the number of double-truck pages before it
			
			Log.d("D","updatePageInfoDebug oldPageId = " + oldPageId);
			
			amountOfDoubleTrucks = 0;
			// Only double trucks strictly before the previous page are counted; index oldPageId-1
			// itself is excluded. For example, with oldPageId 5 and doubleTrucks true at 1 and 3,
			// the count is 2, so pageId 5 becomes 3 (or 6 becomes 4 when it was bumped first).
			for (int i=0;i<oldPageId-1;i++) {
				Log.d("D","updatePageInfoDebug i = " + i + " doubleTrucks[i] = " + doubleTrucks[i]);
				if (doubleTrucks[i]) {
					amountOfDoubleTrucks++;
				}
			}
			
			pageId = pageId - amountOfDoubleTrucks;
			
			// A FEW MORE DEBUG LINES
			
				Log.d("D","updatePageInfoDebug amountOfDoubleTrucks = " + amountOfDoubleTrucks);
				Log.d("D","updatePageInfoDebug pageId - amountOfDoubleTrucks = " + pageId);
			
			// If more double trucks than pages were subtracted, the unadjusted id is used, so
			// lookups never use a zero or negative key.
			if (pageId <= 0)
				pageId = oldPageId;
	
			String correctPage = "";
			Editorial leftPage;
	
			// The left page is looked up through the pages[] mapping unless this is a landscape
			// tablet showing two pages, which uses the adjusted id directly. This indexes
			// pages[oldPageId], so oldPageId must be below pages.length or the whole update is
			// skipped.
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180
					|| !BrasaViaUtil.isTablet() || numberPagesToShow != 2)
				leftPage = SharedVariables.editorialsHash.get("0"+ "," + pages[oldPageId]);
			else
				leftPage = SharedVariables.editorialsHash.get("0"+ "," + pageId);
						
			Editorial leftPageOffset = SharedVariables.editorialsHash.get("0"+ "," + oldPageId);
			
			// FIND CORRECT PAGE (handles offsets in page number data due to double truck logic) ///////
			
			if (leftPage != null) {
				if (leftPage.getShownPage() != null && !leftPage.getShownPage().equals("")) {
					correctPage = leftPage.getShownPage();
				}
				else {  // if no shownPage value use getPage:
					correctPage = leftPage.getPage();
				}
			}
			else if (pages[oldPageId].equals("-1")) {
				correctPage = (oldPageId + 1) + "";
			}
			else if (leftPageOffset != null) {
				if (leftPageOffset.getShownPage() != null && !leftPageOffset.getShownPage().equals("")) {
					correctPage = leftPageOffset.getShownPage();
				}
				else {
					correctPage = leftPageOffset.getPage();
				}
			}
			
			// This runs after the offset fallback, so page 1's label overrides it whenever pageId
			// is 0.
			if (pageId == 0) {
				Editorial firstPage = SharedVariables.editorialsHash.get("0"+ "," + 1);
				if (firstPage != null) {
					if (firstPage.getShownPage() != null && !firstPage.getShownPage().equals(""))
						correctPage = firstPage.getShownPage();
						else
							correctPage = firstPage.getPage();
				}
			}
			
			Log.d("D","updatePageInfoDebug getOrientation = " + BrasaViaUtil.getOrientation());
			Log.d("D","updatePageInfoDebug isTablet = " + BrasaViaUtil.isTablet());
			Log.d("D","updatePageInfoDebug fitMode = " + fitMode);
			Log.d("D","updatePageInfoDebug numberPagesToShow = " + numberPagesToShow);
			
			// Landscape tablets outside fit mode always take their label from the adjusted id,
			// overriding everything chosen above, whenever that editorial exists.
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180)
			if (BrasaViaUtil.isTablet())
			if (!fitMode) {
				if (numberPagesToShow == 2) {
					Editorial leftPageTablet = SharedVariables.editorialsHash.get("0"+ "," + pageId);
					if (leftPageTablet != null && leftPageTablet.getShownPage() != null && !leftPageTablet.getShownPage().equals(""))
						correctPage = leftPageTablet.getShownPage();
						else if (leftPageTablet != null)
							correctPage = leftPageTablet.getPage();
				}
			}
			
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180)
				if (BrasaViaUtil.isTablet())
					if (!fitMode) {
						if (numberPagesToShow == 1) {
							Editorial leftPageTablet = SharedVariables.editorialsHash.get("0"+ "," + pageId);
							if (leftPageTablet != null && leftPageTablet.getShownPage() != null && !leftPageTablet.getShownPage().equals(""))
								correctPage = leftPageTablet.getShownPage();
							else if (leftPageTablet != null)
								correctPage = leftPageTablet.getPage();
	
						}
					}
			
			// end FIND CORRECT PAGE
			
			Editorial left = SharedVariables.editorialsHash.get(0 + "," + pageId);
			boolean offsetRight = false;
			
			// A missing editorial falls back to page 1. The right side then reads pageId+2 instead
			// of pageId+1, so it skips the page the left label now shows.
			if (left == null) {
				Log.d("D","updatePageInfoDebug left = null, setting to first = " + pageId);
				left = SharedVariables.editorialsHash.get(0 + "," + 1);
				offsetRight = true;
				if (left != null && left.getShownPage() != null && !left.getShownPage().equals(""))
					correctPage = left.getShownPage();
				else if (left != null)
					correctPage = left.getPage();
			}
	
			// LEFT SIDE FOR BOTH PHONE AND TABLET
			if (isBlackBirdEnabled()) {
					
				// FILL LEFT PAGE NUMBER
				if (!correctPage.equals("")) {
					// This log reads left, which can still be null when page 1 is missing. The
					// NullPointerException then skips setting both labels.
					Log.d("D","updatePageInfoDebug setting left to getShownPage = " + normalizePage(left.getShownPage()));
					pageNumberTextViewLeft.setText(normalizePage(correctPage));
				}
								
				// RIGHT SIDE FOR TABLET
				Log.d("D","updatePageInfoDebug getOrientation = " + BrasaViaUtil.getOrientation());
				Log.d("D","updatePageInfoDebug fitMode = " + fitMode);
				if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180
						&& BrasaViaUtil.isTablet() && !fitMode) {
					// A missing right editorial or null page throws here. The catch clears only
					// the right label, so the left label set above is kept.
					try {
						Editorial right = SharedVariables.editorialsHash.get(0 + "," + (pageId+1));
						if (offsetRight) {
							Log.d("D","updatePageInfoDebug offsetRight = " + offsetRight);
							right = SharedVariables.editorialsHash.get(0 + "," + (pageId+2));
						}
						if (!right.getShownPage().equals("")) {
							Log.d("D","updatePageInfoDebug right setting getShownPage = " + right.getShownPage());
							pageNumberTextViewRight.setText(normalizePage(right.getShownPage()));
							}
						else {
							Log.d("D","updatePageInfoDebug right setting getPage = " + right.getPage());
							pageNumberTextViewRight.setText(normalizePage(right.getPage()));
							}
					} catch (Exception e) {
						Log.d("D","updatePageInfoDebug WITH RIGHT SIDE CATCH WITH E = " + e.getMessage());
						pageNumberTextViewRight.setText("");
					}
				}
				else {
					// The right label is hidden but is never shown again in this method.
					pageNumberTextViewRight.setVisibility(View.INVISIBLE);
				}
			}
				
			Log.d("D","updatePageInfoDebug pageId = " + pageId);
			// pageId can equal doubleTrucks.length (for example when it was incremented in
			// landscape single-page mode), and then this line throws; the outer catch swallows it,
			// so this logging never affects the labels, which are already set.
			Log.d("D","updatePageInfoDebug doubleTrucks[pageId] = " + doubleTrucks[pageId]);
			Log.d("D","updatePageInfoDebug contender pages[pageId] = " + pages[pageId]);
			Log.d("D","updatePageInfoDebug contender pages[oldPageId] = " + pages[oldPageId]);
			Editorial leftTemp1 = SharedVariables.editorialsHash.get("0"+ "," + pageId);
			Editorial leftTemp2 = SharedVariables.editorialsHash.get("0"+ "," + oldPageId);
			Editorial leftTemp3 = SharedVariables.editorialsHash.get("0"+"," + pages[pageId]);
			Editorial leftTemp4 = SharedVariables.editorialsHash.get("0" + "," + pages[oldPageId]);
			
			// Any missing key makes one of these lookups null, and that throws here; the labels
			// were set above, so the only effect is an early exit into the catch.
			Log.d("D","updatePageInfoDebug contender leftTemp1 = " + leftTemp1.getShownPage());
			Log.d("D","updatePageInfoDebug contender leftTemp2  = " + leftTemp2.getShownPage());
			Log.d("D","updatePageInfoDebug contender leftTemp3 = " + leftTemp3.getShownPage());
			Log.d("D","updatePageInfoDebug contender leftTemp4 = " + leftTemp4.getShownPage());
		}
		catch (Exception e) {
			Log.d("D","updatePageInfoDebug IN CATCH WITH E = " + e.getMessage());
		}

	} // end of updatePageInfo()
	
	// Puts the letters first, followed by the remaining characters with leading zeros dropped.
	public String normalizePage(String page) {
		Log.d("D","normalizePage debug with page = " + page);
		
		try {
			StringBuilder sectionLetters = new StringBuilder();
			StringBuilder sectionNumbers = new StringBuilder();

			for (int i = 0; i < page.length(); i++) {
				if (isLetter(page.charAt(i)))
					sectionLetters.append(page.charAt(i));
				else
					sectionNumbers.append(page.charAt(i));
			}
		
			boolean foundAnotherDigit = false;
			StringBuilder finalProduct = new StringBuilder();
			String numbers = sectionNumbers.toString();
			for (int i=0;i<numbers.length();i++) {
				if (numbers.charAt(i) == '0') {
					if (foundAnotherDigit)
						finalProduct.append(numbers.charAt(i));
				}
				else {
					foundAnotherDigit = true;
					finalProduct.append(numbers.charAt(i));
				}
			}
		
			// Letters always come first, whatever their position in the input.
			page = sectionLetters + finalProduct.toString();
				
		}
		catch (Exception e) {}
		
		return page;
	}
	
	public boolean isLetter(char c) {
        return Character.isLetter(c) ? true : false;
    }

    public boolean isDigit(char c) {
        return Character.isDigit(c) ? true : false;
    }
	
}
