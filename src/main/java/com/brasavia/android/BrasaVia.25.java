package com.brasavia.android;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.brasavia.android.ModuleClasses.ArticleMode.ArticleMode;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import java.util.Hashtable;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public ImageView thumbnailImage;
	public ImageView indexImage;
	public ImageView searchImage;
	public ImageView browseImage;
	public ImageView calendarImage;
	public ImageView fitImage;
	public ImageView upImage;
	public ImageView prevImage;
	public ImageView nextImage;

	String pSetup;

	public SharedPreferences prefs;

	public boolean online = true;

	public Hashtable<String, String> defaultParams = null;

	public enum CURRENTSTATE { NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1); 

	private final int state;
	CURRENTSTATE(int s) {
		state = s; }
	};
	public CURRENTSTATE currentState;

	public Boolean killFromOptionPage;

	public boolean comingFromUpIndexButton = false;

	public boolean justOpenedArticle = false;

	public boolean firstIndexOpened = false;

	public boolean resizeFragments = false;

	String moreMenuTablet;

	String moreMenuPhone;

	public boolean articleCurrentlyOpen;

	public boolean fitMode;

	/**
	 * Sets the icon for a toolbar button named by a function string. The string is first mapped to
	 * an internal index, then the index to a drawable. Unknown names leave the index at -1, so no
	 * case matches and the image is set to null, clearing it.
	 */
	public void setCorrectDrawableForLocalFunction(ImageView anIV, String aFunction) {
		Drawable aDrawableToSet = null;
		int index = -1;

		Log.d("D", "JSON PARSE DEBUG DRAWABLE NAME = " + aFunction);	

		switch(aFunction) {
		case "openIndexAlt":
			index = 17;
			break;
		case "shareTwitter":
			index = 1;
			break;
		case "shareReddit":
			index = 2;
			break;
		case "shareFacebook":
			index = 0;
			break;
		case "shareEmail":
			index = 3;
			break;
		case "share":
			index = 9;
			break;
		case "toggleTextToSpeech":
			index = 4;
			break;
		case "openLiveNews":
			index = 5;
			break;
		case "openSimpleEdition":
			index = 6;
			break;
		case "fontDecrease":
			index = 7;
			break;
		case "fontIncrease":
			index = 8;
			break;
		case "openIndex":
			index = 16;
			break;	
		case "openSearch":
			index = 15;
			break;		
		case "openOptionPageSettings":
			index = 14;
			break;		
		case "openOptionPageHelp":
			index = 13;
			break;		
		case "openOptionPageEditions":
			index = 12;
			break;		
		case "toggleGraphic":
			index = 10;
			break;		
		case "previousArticle":
			index = 18;
			break;		
		case "nextArticle":
			index = 19;
			break;	
		case "closeArticle":
			index = 11;
			break;		
		case "shareAlt":
			index = 20;
			break;		
		case "openThumbnail":
			index = 21;
			break;		
		case "openBrowse":
			index = 22;
			break;		
		case "fitPageToggle":
			index = 23;
			break;		
		case "openMore":
			index = 24;
			break;		
		case "downloadEdition":
			index = 25;
			break;	
		}

		switch(index) {
		case 0:
			aDrawableToSet = getResources().getDrawable(R.drawable.facebook_share_icon);
			break;
		case 1:
			aDrawableToSet = getResources().getDrawable(R.drawable.twitter_share_icon);
			break;
		case 2:
			aDrawableToSet = getResources().getDrawable(R.drawable.reddit_share_icon);
			break;
		case 3:
			aDrawableToSet = getResources().getDrawable(R.drawable.ipad_email_icon_2);
			break;
		case 4:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_tts_on_nam);
			break;

		// The live-news icon appears only when defaultParams has rssIsEnable equal to "3". In
		// every other case the drawable stays null and the button shows no image.
		case 5:
			//RSS Button
			if (defaultParams != null && defaultParams.containsKey("rssIsEnable") && (defaultParams.get("rssIsEnable").equals("3"))) {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_rss_nam);
			}
			break;
		case 6:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_simple);
			break;
		case 7:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_font_decrease);
			break;
		case 8:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_font_increase);
			break;
		case 9:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_share_nam);
			break;
		case 10:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_graphic_toggle_graphic_nam);
			break;
		case 11:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_close_nam);
			break;
		case 12:
			// Calendar Icon 

			try {

				Log.d("D", "OPTION PAGE DATE DEBUG ");
				// The calendar icon shows the last two characters of last_issue, for example
				// "20240517" gives "17". A value shorter than two characters is used whole,
				// because of Math.max(..., 0).
				String theLastIssue=prefs.getString("last_issue","");
				Log.d("D", "OPTION PAGE DATE DEBUG WITH lastIssue = "+theLastIssue);

				if(!theLastIssue.equals("")) {
					String theResultString = theLastIssue.substring(Math.max(theLastIssue.length() - 2, 0));
					Log.d("D", "OPTION PAGE DATE DEBUG WITH day = "+theResultString);
					aDrawableToSet = writeTextOnDrawable(R.drawable.new_calendar, theResultString);
				} else {
					// With no stored issue the plain editions icon is used instead of a calendar
					// with text.
					aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_editions);
				}
			} catch (Exception e) {
				// If anything above throws, including a null prefs, the calendar is shown without
				// day text.
				aDrawableToSet = getResources().getDrawable(R.drawable.new_calendar);
			}
			break;
		case 13:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_help);
			break;
		case 14:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_settings);
			break;
		case 15:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_search_nam);
			break;
		case 16:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_index);
			break;
		case 17:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_index_alt);
			break;
		case 18:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_prev_art);
			break;
		case 19:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_next_art);
			break;
		case 20:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_share_alt);
			break;
		case 21:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_thumbnail);
			break;
		case 22:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_browse);
			break;
		case 23:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_fit);
			break;
		case 24:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_option);
			break;
		case 25:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_download_nam);
			break;
		}
		
		// Prefixed functions carry a payload after the colon, so they cannot match the exact
		// switch labels. They are checked here and override whatever the switch chose.
		try {
			if (aFunction.startsWith("openLink:")) {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_language);
			} else if (aFunction.startsWith("openAktuell:")) {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_rss_nam);
			}
		} catch (Exception e) {
			;
		}

		// Exceptions are swallowed so that a null ImageView does not stop the caller from setting
		// up the remaining buttons.
		try {
			anIV.setImageDrawable(aDrawableToSet);
		} catch (Exception e) {
			;
		}
	}
	
	/**
	 * Redraws the editions button after last_issue may have changed. It does nothing until
	 * parseFunction has registered calendarImage. Unlike case 12 above, failure here falls back to
	 * the editions icon, not to the blank calendar.
	 */
	public void setupCalendarIcon() {
		if (calendarImage == null) {
			return;
		}
		Drawable aDrawableToSet = null;
		
		try {
			String theLastIssue=prefs.getString("last_issue","");
			Log.d("D", "OPTION PAGE DATE DEBUG WITH lastIssue = "+theLastIssue);

			if(!theLastIssue.equals("")) {
				String theResultString = theLastIssue.substring(Math.max(theLastIssue.length() - 2, 0));
				Log.d("D", "OPTION PAGE DATE DEBUG WITH day = "+theResultString);
				aDrawableToSet = writeTextOnDrawable(R.drawable.new_calendar, theResultString);
			} else {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_editions);
			}
		} catch (Exception e) {
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_editions);
		}
		calendarImage.setImageDrawable(aDrawableToSet);
	}
	
	/**
	 * Wires the click behaviour for a toolbar button named by a function string. Several cases
	 * also store the view in a field so that changeButtonIcon and setupCalendarIcon can update it
	 * later. A name that matches nothing leaves the view without a listener.
	 */
	public void parseFunction(ImageView anIV, String aFunction) {
		Log.d("D", "JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + aFunction);

		switch(aFunction) {
		case "openIndexAlt":
			upImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Once the first index has been opened, a second press goes to the option
						// page home instead of opening the index again.
						if (firstIndexOpened) {
							executeJavascript("optionPageAction('home');");
						} else {
							currentState = CURRENTSTATE.ARTICLE;
							changeButtonIcon();

							// Set before openIndex so that the index code can tell it was reached
							// from this up button.
							comingFromUpIndexButton = true;
							Log.d("D", "FUNCTION DEBUG WITH FUNCTION = openIndex");
							String theLastIssue=prefs.getString("last_issue","");
							Log.d("D", "FUNCTION DEBUG WITH LAST ISSUE2 = "+theLastIssue);

							if (!theLastIssue.equals("")) {
								// Section of the article currently shown
								String sectionToOpen = getCurrentArticleSection();
								// resizeFragments is set to true before the resize call on every
								// path that opens a side fragment.
								resizeFragments = true;
								// openSecondIndexInstead and sectionToOpen ask the index to start
								// at the section of the current article. The section is empty when
								// no article fragment is shown.
								String url = "local://openIndex?issue="+ theLastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + sectionToOpen;

								openIndex(url);
								Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = "+url);
								resizeFragments("open", false);
							}
						}
					} catch (Exception e) {
						;
					}
				}
			});
			break;
		case "openIndex":
			indexImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						currentState = CURRENTSTATE.ARTICLE;
						changeButtonIcon();

						Log.d("D", "FUNCTION DEBUG WITH FUNCTION = openIndex");
						String theLastIssue=prefs.getString("last_issue","");
						Log.d("D", "FUNCTION DEBUG WITH LAST ISSUE1 = "+theLastIssue);

						// Without a stored issue there is nothing to index, so the click only
						// updates the button state.
						if (!theLastIssue.equals("")) {
							resizeFragments = true;
							String url = "local://openIndex?issue="+ theLastIssue;
							openIndex(url);
							Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = "+url);
							resizeFragments("open", false);
						} 
					} catch (Exception e) {
						;
					}
				}
			});
			break;
			case "openThumbnail":
				Log.d("D", "SETTING THUMBNAIL IMAGE");
				thumbnailImage = anIV;
				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentState = CURRENTSTATE.THUMB;
						changeButtonIcon();

						executeJavascript("thumbsAction();");
					}
				});
				break;
			case "openBrowse":
				browseImage = anIV;
				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						browseButtonFunction();
					}
				});
				break;
			case "openOptionPageSS":
				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						executeJavascript("optionPageAction('home');");
					}
				});
				break;
		case "openLiveNews":
			// The listener is attached only under the same rssIsEnable "3" condition that gives
			// this button its icon in setCorrectDrawableForLocalFunction.
			if (defaultParams != null && defaultParams.containsKey("rssIsEnable") && (defaultParams.get("rssIsEnable").equals("3"))) {
				anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BrasaVia aContext2 = BrasaVia.getInstance();

					Intent i = new Intent(aContext2, MainActivity.class );
					// Both flags are cleared before MainActivity is brought forward.
					// REORDER_TO_FRONT reuses an existing instance rather than stacking a new one.
					SharedVariables.triggerCheck = false;
					SharedVariables.shouldSetTriggerFlag = false;
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					BrasaVia.this.startActivity(i);
				}
				});
			}
			break;
		case "fitPageToggle":
			fitImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "fitModeDebug with fit = "+ fitMode);

					executeJavascript("xc_fitPageWidthToggle();");
				}
			});
			break;
		case "openMore":			

			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (BrasaViaUtil.isTablet()) {
						parseAndDisplaySheet(moreMenuTablet);
					} else {
						parseAndDisplaySheet(moreMenuPhone);
					}
				}
			});
			break;
		case "openOptionPageEditions":
			calendarImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					executeJavascript("optionPageAction('home');");
				}
			});
			break;
		case "openOptionPageSettings":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// When offline, the option page is loaded locally in a side fragment.
					// Otherwise the web page's own handler is asked to open it.
					if (!online) {
						resizeFragments = true;
						resizeFragments("open", true);
						openOptionPageOffline("", "Connectivity");
					} else {
						executeJavascript("optionPageAction('conn');");
					}
				}
			});
			break;
		case "openSearch":
			searchImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every branch here runs the same offline search page, whether on tablet or
					// phone and whether online or not.
					if (BrasaViaUtil.isTablet()) {
						
						if (!online) {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						} else {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						}					
					} else {
						if (!online) {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						} else {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						}	
					}			
				}
			});
			break;
		case "openOptionPageHelp":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!online) {
						resizeFragments = true;
						resizeFragments("open", true);
						openOptionPageOffline("", "exec/code/pages/help.html");
					} else {
						executeJavascript("optionPageAction('help');");
					}
				}
			});
			break;		
		case "previousArticle":
			prevImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "FUNCTION CLICKED DEBUG PREV ART");
					changeArticle(-1);
				}
			});
			break;	
		case "nextArticle":
			nextImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "FUNCTION CLICKED DEBUG NEXT ART");
					changeArticle(1);
				}
			});
			break;	
		case "shareAlt":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
			break;	
		case "downloadEdition":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					executeJavascript("openOfflineDialog();");
				}
			});
			break;
		}

		try {
			if (aFunction.startsWith("openLink")) {
				// Everything after the first colon is the URL, which may contain colons itself
				final String[] theSplit = aFunction.split(":", 2);
				final String finalUrl = theSplit[1];

				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Throws if openLinksInAppBrowser is absent from defaultParams or if
						// defaultParams is null. The exception occurs at click time, outside the
						// try above.
						if (defaultParams.get("openLinksInAppBrowser").equals("1")) {
							Intent i = new Intent(getApplicationContext(), InAppBrowser.class);
							i.putExtra("URLTOLOAD", finalUrl);
							startActivity(i);
						} else {
							if (finalUrl == null || finalUrl.compareTo("") == 0) {
								return;
							}
							Intent i;
							if (finalUrl.startsWith("http://")) {
								i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalUrl));
							} else {
								i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://"+finalUrl));
							}
							startActivity(i); 
						}
					}
				});
			}
		} catch (Exception e) {
			Log.d("D", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());

			//don't do anything when parsing this function
		}

		try {
			if (aFunction.startsWith("openAktuell")) {
				final String[] theSplit = aFunction.split(":", 2);
				final String finalUrl = theSplit[1];

				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						killFromOptionPage = false;

						// pSetup is read when the button is clicked, not when it is set up, so a
						// value that changes later is picked up.
						intentOptionPage(finalUrl+"?pSetup="+getInstance().pSetup);

					}
				});
			}
		} catch (Exception e) {
			Log.d("D", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());

			//don't do anything when parsing this function
		}
	}
	
	/**
	 * Returns the section of the article in the article fragment, or "" if there is none or any
	 * lookup fails.
	 */
	public String getCurrentArticleSection() {
		String sectionToOpen = "";
		try {
			Fragment aFrag = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			if (aFrag != null && aFrag instanceof ArticleMode) {
				sectionToOpen = ((ArticleMode)aFrag).mCurrentEditorial.getSection();
			}
		} catch (Exception e) {
			;
		}

		return sectionToOpen;
	}
	
	/**
	 * Moves the article pager by one page. A positive value goes forward and zero or a negative
	 * value goes back. It does nothing when the article fragment is not an ArticleMode.
	 */
	public void changeArticle(int nextOrPrev) {
		Fragment aFrag = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

		if (nextOrPrev > 0) {
			// Go forward
			if (aFrag != null && aFrag instanceof ArticleMode) {
				((ArticleMode)aFrag).mViewPager.setCurrentItem(((ArticleMode)aFrag).mViewPager.getCurrentItem() + 1);
			}
		} else {
			// Go back
			if (aFrag != null && aFrag instanceof ArticleMode) {
				((ArticleMode)aFrag).mViewPager.setCurrentItem(((ArticleMode)aFrag).mViewPager.getCurrentItem() - 1);
			}
		}
	}

	/**
	 * In consenda browse mode, the first press enters browse mode and later presses toggle
	 * fit-page width. In any other mode, the press leaves the article for the graphic page view.
	 */
	public void browseButtonFunction() {
		if (consendaBrowseMode()) {
			Log.d("D", "consendaBrowseDebug with current state and browse state = "+currentState+" "+CURRENTSTATE.BROWSE);

			if(currentState != CURRENTSTATE.BROWSE) {
				consendaBrowseFunction();
			} else {
				executeJavascript("xc_fitPageWidthToggle();");
			}
		} else {
			//else go into browse mode
			int lastPage = prefs.getInt("lastPageId", -1);
			int lastArt = prefs.getInt("lastArtId", -1);

			try {
				getInstance().prefs.edit().remove("lastArtId").apply();
				getInstance().prefs.edit().remove("lastPageId").apply();

				justOpenedArticle = false;

				// Also throws when no newspaper fragment exists, which the catch absorbs.
				if (getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
					getInstance().removeViewsFromNewspaperFragment();
				}	
			} catch (Exception e) {
				;
			}
			
			if (!BrasaViaUtil.isTablet()) {
				getInstance().checkIfRotationHappenedAndResizeWindows();
			}

			firstIndexOpened = false;
			Log.d("D", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
			articleCurrentlyOpen = false;
			currentState = CURRENTSTATE.BROWSE;
			changeButtonIcon();

			executeJavascript("graphicModeAction();");

			// On phones the page is realigned to the last article and its boxes are marked for
			// reload. Tablets only reset the highlight counters.
			if (!BrasaViaUtil.isTablet()) {
				String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;boxesNeedToBeLoaded=true;" +
						"xc_alignPageToArticle("+lastPage+", "+lastArt+", false);";

				Log.d("D", "xcAlignDebug going to call with js = "+js);

				getInstance().executeJavascript(js);
			} else {		
				String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;";

				Log.d("D", "xcAlignDebug going to call with js = "+js);

				getInstance().executeJavascript(js);
			}
		}
	}	
}
