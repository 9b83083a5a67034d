package com.brasavia.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.ModuleClasses.BrowseMode.BrowseMode;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	public boolean resizeFragments;
	public boolean fragmentsOpen;
	LinearLayout buttonBarContainer;
	RelativeLayout myLayout;
	RelativeLayout grayContainer;
	public ProgressBar editionProgressBar;
	public RelativeLayout editionProgressContainer;
	public TextView pageNumberTextViewLeft;
	public TextView pageNumberTextViewRight;
	public TextView loadingText;
	
	public DownloadFileTask downloadFile;

	/**
	 * Downloads the remote URL to the local file, then logs the observed speed. Any response other
	 * than 200 throws before the local file is opened. The streams and connection are closed only
	 * when the copy returns; an exception from the copy skips those closes.
	 */
	private void downloadFile(DownloadFileParams downloadFileParam) throws Exception {
		HttpURLConnection con = null;

		Log.d("D", "Multi Zip Download downloadFile 1");
		
		con = (HttpURLConnection) downloadFileParam.getRemoteUrl().openConnection();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			DebugLog.log("D", "DownloadDebug downloadFile exiting with bad response code from adfile " + con.getResponseCode());
			throw new Exception();
		}
		
		long startTime = new Date().getTime();
		
		DebugLog.log("D", "2498 Initial Time " + startTime);
		DebugLog.log("D", "4 page 2498 Initial Time " + startTime);

		Log.d("D", "Multi Zip Download downloadFile 2");
		
		String lengthOfFileString = con.getHeaderField("Content-Length");
		
		Log.d("D", "Multi Zip Download downloadFile 2.1");
		
		BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
		
		Log.d("D", "Multi Zip Download downloadFile 2.2 downloadFileParam.getLocalFile() = " + downloadFileParam.getLocalFile());
		FileOutputStream fos =  new FileOutputStream(downloadFileParam.getLocalFile());
		
		Log.d("D", "Multi Zip Download downloadFile 2.3");
		
		int lengthOfFile = 0;
		
		Log.d("D", "Multi Zip Download downloadFile 3");
		
		// With no Content-Length header the copy runs without an expected size, and lengthOfFile
		// stays 0, so the logged speed is 0.
		if (lengthOfFileString == null) {
			Log.d("D", "Multi Zip Download downloadFile 4");
			// This timeout is set only on this branch, after the response code and input stream
			// have already been obtained, so it applies only to reads made from here on.
			con.setReadTimeout(10000);
			HelperFileUtil.writeFile(bis, fos);
		}
		else {
			Log.d("D", "Multi Zip Download downloadFile 5");
			
			// Keeps only the digits of the header before parsing. A value above Integer.MAX_VALUE
			// still makes parseInt throw NumberFormatException, which propagates to the caller.
			String contentLength = lengthOfFileString.replaceAll("[^0-9]", "");
	        lengthOfFile = Integer.parseInt(contentLength);

			DebugLog.log("D","2498 Expected Size is: " + lengthOfFile);
			DebugLog.log("D","4 page 2498 Expected Size is: " + lengthOfFile);

	        HelperFileUtil.writeFile(bis, fos, lengthOfFile);
		}
		
		
		if (bis != null) try { bis.close(); } catch (IOException e) { /* ignore */ }
        if (fos != null) try { fos.close(); } catch (IOException e) { /* ignore */ }
        if (con != null) try { con.disconnect(); } catch (Exception e) { /* ignore */ }
 
		
		long endTime = new Date().getTime();
		
		DebugLog.log("D","2189 Expected Size is: " + lengthOfFile);
		DebugLog.log("D","4 page 2189 Expected Size is: " + lengthOfFile);
		
		// Bytes are divided by 1000 to give kilobytes, and milliseconds by 1000 to give seconds.
		// For example, 500000 bytes in 2000 ms gives 500 / 2 = 250. This is double arithmetic, so
		// a zero elapsed time gives Infinity or NaN rather than an exception.
		double calculatedSize = (double) lengthOfFile/1000.0;
    	DebugLog.log("D", "2189 Calculate Size 1 is: " + calculatedSize);
    	
    	double timeDif = (double)(endTime-startTime);
    	DebugLog.log("D", "2189 timeDIf 1 is: " + timeDif);
    	timeDif = (double) timeDif/1000.0;
    	DebugLog.log("D", "2189 timeDIf 2 is: " + timeDif);
    	double speedCalculation = (double) calculatedSize/timeDif;
    	
    	DebugLog.log("D","2189 Speed is " + speedCalculation + "kbps");
	}
	
	public void chooseHybrid(View v) {
		Log.d("D", "65465 choose hybrid clicked");
		executeJavascript("chooseHybrid();");
	}
	
	/**
	 * Must run before changeVisibility and resizeFragments. Those look the views up by the tags
	 * set here or use these fields directly, and would hit a NullPointerException otherwise.
	 */
	public void initVariables() {
	    buttonBarContainer = (LinearLayout)findViewById(R.id.buttonBarContainer);
        
        pageNumberTextViewLeft = (TextView)findViewById(R.id.pageLabelLeft);
        pageNumberTextViewRight = (TextView)findViewById(R.id.pageLabelRight);
        
        loadingText = (TextView)findViewById(R.id.loadingText);
        
        editionProgressContainer = (RelativeLayout)findViewById(R.id.edition_progress_bar_container);
        editionProgressContainer.setTag("editionProgressTag");
        
        editionProgressBar = (ProgressBar) findViewById(R.id.edition_progress_bar);
        
        grayContainer = (RelativeLayout) findViewById(R.id.grayContainer);
        grayContainer.setTag("grayContainerTag");
        // Swallow all touches while the gray overlay is shown
        grayContainer.setOnTouchListener(new View.OnTouchListener() {
				
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	
			        return true;
			    }
			});
        
        myLayout = (RelativeLayout) findViewById(R.id.mainContainer);
	}
	
	/**
	 * Hides the gray overlay and edition progress bar. The change is posted with runOnUiThread so
	 * this may be called from a background thread.
	 */
	public void changeVisibility() {
		myLayout = (RelativeLayout) findViewById(R.id.mainContainer);
		
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	// The views are found by the tags assigned in initVariables, not by id. Changing
		    	// either tag string breaks this lookup.
		    	myLayout.findViewWithTag("grayContainerTag").setVisibility(View.GONE);
		    	myLayout.findViewWithTag("editionProgressTag").setVisibility(View.GONE);
		    	
		    	myLayout.findViewWithTag("grayContainerTag").invalidate();
		    	myLayout.findViewWithTag("editionProgressTag").invalidate();
		    }
		});
	}

	/**
	 * Replaces whatever is in the newspaper slot with a fresh BrowseMode that has empty arguments,
	 * so no state from the previous fragment carries over.
	 */
	public void removeViewsFromNewspaperFragment() {
		android.support.v4.app.Fragment mFragment = new BrowseMode();
		
		Bundle bundle = new Bundle();
		
		mFragment.setArguments(bundle);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
	}

	/**
	 * Does nothing unless both the resizeFragments flag and BlackBird are on. Any openOrClose
	 * value other than "open", "openSearch" or "hideButtons" is treated as a close. "hideButtons"
	 * leaves fragmentsOpen unchanged.
	 */
	public void resizeFragments(final String openOrClose, boolean fullScreen) {
		
		Log.d("D", "IN RESIZE FRAGMENTS DEBUG WITH BLACKBIRD = " + isBlackBirdEnabled() + " AND OPENORCLOSE = " + openOrClose + " AND FULLSCREEN = " + fullScreen + " AND ISTABLET = " + BrasaViaUtil.isTablet());
		if (resizeFragments && isBlackBirdEnabled()) {
			
			android.widget.LinearLayout.LayoutParams articleFarg;
			android.widget.LinearLayout.LayoutParams buttonFarg;
			android.widget.LinearLayout.LayoutParams newspaperFarg;
			
			View articleFragment = findViewById(R.id.articleFragment);
			View newspaperFragment = findViewById(R.id.newspaperFragmentContainer);
			View newspaperButtonFragment = findViewById(R.id.buttonFragment);
			
			LinearLayout fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
			
			Log.d("D", "FRAGMENT DEBUG WITH ORIENTATION = " + BrasaViaUtil.getOrientation());
			// A non-zero orientation lays the three panes side by side; zero stacks them
			// vertically. In each mode the size along the split is 0 and the weights share out the
			// space. The -1 is MATCH_PARENT for the other dimension.
			if (BrasaViaUtil.getOrientation() != 0) {
				fragmentContainer.setOrientation(LinearLayout.HORIZONTAL);

				articleFarg = new android.widget.LinearLayout.LayoutParams(0, -1);
				buttonFarg = new android.widget.LinearLayout.LayoutParams(0, -1);
				newspaperFarg = new android.widget.LinearLayout.LayoutParams(0, -1);
			
				if (openOrClose.equals("open")) {
					fragmentsOpen = true;

					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 2 BrasaViaUtil.getOrientation() = " + BrasaViaUtil.getOrientation());
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						
						// The weights in every branch sum to 100. For example, 44 + 49 + 7 gives
						// the article 44% and the button bar 7% of the container.
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 1");
						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);

						// On phones, or in full screen, the article takes over the newspaper's
						// share (93 + 0 + 7).
						articleFarg.weight = (float) 93.0;
						newspaperFarg.weight = (float) 0.0;
						buttonFarg.weight = (float) 7.0;
					}
				}
				else if (openOrClose.equals("openSearch")) {
					fragmentsOpen = true;

					if (!fullScreen && BrasaViaUtil.isTablet()) {

						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);

						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 2");
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 1");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
				}
				else if (openOrClose.equals("hideButtons")){
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 2");
						articleFarg.weight = (float) 0;
						// Both branches here give the newspaper the whole container and collapse
						// the button bar to 0.
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 1");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
				}
				else {
					Log.d("D", "IN RESIZE FRAGMENTS DEBUG 3");
					fragmentsOpen = false;
					pageNumberTextViewRight.setVisibility(View.VISIBLE);
					pageNumberTextViewLeft.setVisibility(View.VISIBLE);
					articleFarg.weight = (float) 0;
					newspaperFarg.weight = (float) 93;
					buttonFarg.weight = (float) 7;
				}
			}
			else {
				fragmentContainer.setOrientation(LinearLayout.VERTICAL);
				
				articleFarg = new android.widget.LinearLayout.LayoutParams(-1, 0);
				buttonFarg = new android.widget.LinearLayout.LayoutParams(-1, 0);
				newspaperFarg = new android.widget.LinearLayout.LayoutParams(-1, 0);
			
				if (openOrClose.equals("open")) {
					fragmentsOpen = true;
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 5");
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.VISIBLE);
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 4");
						articleFarg.weight = (float) 93.0;
						newspaperFarg.weight = (float) 0.0;
						buttonFarg.weight = (float) 7.0;
					}
				}
				else if (openOrClose.equals("openSearch")) {
					fragmentsOpen = true;
					pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
					pageNumberTextViewRight.setVisibility(View.INVISIBLE);
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 4");
						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 3");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
				}
				else if (openOrClose.equals("hideButtons")){
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 2");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 1");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
				}
				else {
					fragmentsOpen = false;
					
					// Any exception from these visibility calls is swallowed.
					try {
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.VISIBLE);
					}
					catch (Exception e) {}
					
					// On phones only the left page label stays visible after closing.
					if (!BrasaViaUtil.isTablet()) {
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 6");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 7");
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
				}
			}
			
			// The new params take effect only once applied here. Every branch above assigns all
			// three weights, so none is left at its default.
			articleFragment.setLayoutParams(articleFarg);
			newspaperButtonFragment.setLayoutParams(buttonFarg);
			newspaperFragment.setLayoutParams(newspaperFarg);

		}
	}
	
	public void parseButtons(String buttonsJson, boolean article) {
		Log.d("D", "IN PARSE BUTTONS AND JSON = " + buttonsJson + " and article = " + article);
		// Only the exact empty string triggers the reread. A null value is not equal to "" and is
		// passed on to parseImages. The button icon is refreshed on both paths.
		if (!"".equals(buttonsJson)) {
			parseImages(buttonsJson, article);
		}
		else
			readButtonsAndReParse(article);
		
		changeButtonIcon();
	}
}
