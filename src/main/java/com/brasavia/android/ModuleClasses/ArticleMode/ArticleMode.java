/*
 * Shows a swipeable run of articles in a ViewPager and keeps the header bar, the page-info text,
 * speech, font size and the text or graphic view in step with the selected page. onCreateView and
 * goToArticle both call determineWhichArrayToUse to pick a static list from SharedVariables and an
 * adapter. They then scan that list for the entry matching both page and article ids and move the
 * pager there, and onPageSelected repeats the header, page-info, highlight and analytics steps on
 * every swipe. The current article's ids are kept in the lastPageId and lastArtId keys of the
 * BrasaVia preferences: checkHighlight compares against them before they are overwritten, and
 * closeArticle reads and then clears them. Page views are found with findViewWithTag using the
 * position plus "text", "graphic", "textLayout" or "graphicLayout", and which one is shown is
 * inferred from its measured height.
 */
package com.brasavia.android.ModuleClasses.ArticleMode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementInStoryMiddle;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementNativeBanner;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.ArticleModeFunctions;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * This fragment shows articles in a ViewPager over one of six shared article lists chosen by
 * whichArrayToUse. Its header buttons are built from a JSON layout file, and state shared with the
 * page view is kept in BrasaVia preferences.
 */
public class ArticleMode extends Fragment {
	/**
	 * Static, so it is shared by every instance: the index of the entry found in onCreateView,
	 * read back through getInitialPosition.
	 */
	public static int initialPosition = 0;
	/**
	 * Static copy of the "showSearchResult" argument, overwritten on each onCreateView; it is
	 * false when the argument is absent, as it is for fragments built by newInstance.
	 */
	public static boolean showResult = false;
	/**
	 * When true, the next onPageSelected clears it and applies fontSizeAfterPinch to the newly
	 * selected page's text WebView.
	 */
	static boolean isDirty = false;
	/**
	 * Applied through an int cast, so 20.0f becomes default font size 20 and a value of 18.7f
	 * would become 18.
	 */
	static float fontSizeAfterPinch = 20.0f;
	/**
	 * Footer HTML built once per view creation by getCopyrightHTML in initVars and appended after
	 * the article body when the text view is loaded.
	 */
	static String copyrightHTML = "";
	/**
	 * Static; when true, determineWhichArrayToUse uses the search list (index 0). It is set from
	 * the "fromSearch" argument in onCreateView and from the parameter of goToArticle.
	 */
	public static boolean fromSearch = false;
	/**
	 * Reassigned on every determineWhichArrayToUse call, but it is only handed to the pager when
	 * that method decides the adapter must be reset.
	 */
	ArticleModeViewPagerAdapter mViewPagerAdapter;
	public ViewPager mViewPager;
	public Editorial mCurrentEditorial;
	Context mContext;
	public ProgressDialog mProgressDialog;
	LinearLayout leftSectionButton;
	LinearLayout rightSectionButton;
	RelativeLayout leftSectionPaperInfo;
	RelativeLayout headerContainer;
	LinearLayout hrTopContainer, hrBottomContainer, pageInfoContainer;
	View hrTop, hrBottom;
	ImageView articleHeaderImage, textToSpeechButton, graphicToggleButton;
	TextView pageInfoSection, pageInfoTitle;
	AQuery mAQuery;
	SharedPreferences mPrefs;
	boolean customTopLine = false, customBottomLine = false;
	int mDefaultFontSize;
	/**
	 * Index into the list chosen by whichArrayToUse; it is mirrored into
	 * BrasaVia.mCurrentPositionInArticleArray on creation and on each page selection, and it is
	 * the prefix of the view tags used to find the page's WebViews.
	 */
	public int mCurrentPosition = 0;
	/**
	 * Tracks whether speech was started, so toggleTextToSpeechButton knows whether to start or
	 * stop; stopTextSpeaking always resets it.
	 */
	boolean currentlySpeaking = false;
	/**
	 * Either "text" or "graphic"; toggleGraphic flips it, updateHeaderBar derives it from view
	 * heights, and it is sent as the mode parameter of each analytics path.
	 */
	String currentArticleViewMode = "text";
	private float mScaleFactor = .1f;
	ViewGroup mContainer;
	/**
	 * Caches of the button layout JSON text for phones and tablets; parseJsonArticle only reads a
	 * file from disk while the matching cache is still empty.
	 */
	String mButtonsPhone = "", mButtonsTablet = "";
	/**
	 * Selects the list: 0 search results, 1 editorials, 2 editorials with ads, 3 editorials with
	 * graphics, 4 everything except page layouts, 5 everything. It stays -1 until
	 * determineWhichArrayToUse finds a value, and that method itself only ever assigns 0, 1, 4 or
	 * 5.
	 */
	public int whichArrayToUse = -1;
	/**
	 * CSS strings loaded lazily the first time toggleGraphic returns to text mode and reused
	 * afterwards; the empty string means not yet loaded.
	 */
	String defaultArticleCSS = "";
	String customCss = "";

	/**
	 * Stores the page id under "page" and the article id under "xml"; "fromSearch" and
	 * "showSearchResult" are not set here, so onCreateView reads both as false.
	 */
	public static final ArticleMode newInstance(int pageId, int xmlId) {
		ArticleMode f = new ArticleMode();
		Bundle bundle = new Bundle();
		bundle.putInt("page", pageId);
		bundle.putInt("xml", xmlId);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Inflates the phone or tablet layout, builds the header buttons, chooses the article list and
	 * moves the pager to the requested article. It then wires the page listener and records and
	 * reports the opening article. The order matters: initVars must run first because the later
	 * steps use its views and mPrefs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		
		// Both layouts must contain every id that initVars looks up, because the same lookups are
		// used for either device class.
		if (BrasaViaUtil.isTablet()) {
			rootView = inflater.inflate(
					R.layout.module_activity_article_mode_tablet, container,
					false);
		} else {
			rootView = inflater.inflate(
					R.layout.module_activity_article_mode_phone, container,
					false);
		}
		
		// Must run before parseJsonArticle and determineWhichArrayToUse, which use the containers,
		// mPrefs and mViewPager that it assigns.
		initVars(rootView);
		
		// Build the header buttons from JSON
		parseJsonArticle();

		// Determine Page ID and XML ID
		int pageId = getArguments().getInt("page");
		int xmlId = getArguments().getInt("xml");
		// Defaults of false apply when the caller did not supply these keys.
		fromSearch = getArguments().getBoolean("fromSearch", false);
		showResult = getArguments().getBoolean("showSearchResult", false);

		Log.d("D", "Dana Color 4 showResult = " + showResult);
		Log.d("D", "Dana Color 4 fromSearch = " + fromSearch);
		// Stays null when no entry in the chosen list matches both ids; the null checks below then
		// skip the header update, the preference writes and the analytics call.
		Editorial thisEditorial = null;

		Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE WITH PAGEID AND XMLID = " + pageId + " " + xmlId);
		
		// Sets whichArrayToUse and the adapter, so it has to come before the list scans that
		// branch on that value.
		determineWhichArrayToUse(pageId, xmlId);
		
		Log.d("D", "ARTICLE MODE WHICH ARRAY TO USE = " + whichArrayToUse);

		// Each branch scans its list linearly and stops at the first entry whose page id and
		// article id both match, recording the index in mCurrentPosition, initialPosition and
		// BrasaVia. If whichArrayToUse is still -1 (no hash entry on a fresh fragment), no branch
		// runs and the position stays 0.
		if (whichArrayToUse == 0) {
			// Search
			for (int i = 0; i < SharedVariables.searchItems.size(); i++) {
				Editorial e = SharedVariables.searchItems.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == xmlId) {
					mCurrentPosition = i;
					initialPosition = mCurrentPosition;
					BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
					thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
					displayCurrentPageInfo(thisEditorial);
					break;
				}
			}
		} else  if (whichArrayToUse == 1) {
			// Editorial
			for (int i = 0; i < SharedVariables.editorials.size(); i++) {
				Editorial e = SharedVariables.editorials.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == xmlId) {
					mCurrentPosition = i;
					initialPosition = mCurrentPosition;
					BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
					thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
					displayCurrentPageInfo(thisEditorial);
					break;
				}
			}
		} else if (whichArrayToUse == 2) {
			// Ads and editorial
			for (int i = 0; i < SharedVariables.editorialsAndAds.size(); i++) {
				Editorial e = SharedVariables.editorialsAndAds.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == xmlId) {
					mCurrentPosition = i;
					initialPosition = mCurrentPosition;
					BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
					thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
					displayCurrentPageInfo(thisEditorial);
					break;
				}
			}
			// This adapter is stored in the field but not passed to setAdapter here; the pager
			// keeps whatever determineWhichArrayToUse attached. The same holds for branches 3 to
			// 5.
			mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndAds);
		} else if (whichArrayToUse == 3) {
			// Graphic and editorial
			for (int i = 0; i < SharedVariables.editorialsAndGraphic.size(); i++) {
				Editorial e = SharedVariables.editorialsAndGraphic.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == xmlId) {
					mCurrentPosition = i;
					initialPosition = mCurrentPosition;
					BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
					thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
					displayCurrentPageInfo(thisEditorial);
					break;
				}
			}
			mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndGraphic);
		} else if (whichArrayToUse == 4) {
			// Everything but page layouts
			for (int i = 0; i < SharedVariables.allEditorialsWithoutPageLayouts.size(); i++) {
				Editorial e = SharedVariables.allEditorialsWithoutPageLayouts.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == xmlId) {
					mCurrentPosition = i;
					initialPosition = mCurrentPosition;
					BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
					thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
					displayCurrentPageInfo(thisEditorial);
					break;
				}
			}
			mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorialsWithoutPageLayouts);
		} else if (whichArrayToUse == 5) {
			for (int i = 0; i < SharedVariables.allEditorials.size(); i++) {
				Editorial e = SharedVariables.allEditorials.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == xmlId) {
					mCurrentPosition = i;
					initialPosition = mCurrentPosition;
					BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
					thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
					displayCurrentPageInfo(thisEditorial);
					break;
				}
			}
			mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorials);
		}
		
		// May be null; the print button checks for that before using it.
		mCurrentEditorial = thisEditorial;

		// Passing true asks the pager for a smooth scroll to the found index; with no match the
		// index is 0.
		mViewPager.setCurrentItem(mCurrentPosition, true);
		
		// Set transition between pages of ViewPager
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
		}

		// Every swipe runs the same steps as the initial setup: stop speech, look up the entry,
		// refresh the header and page info, highlight, store the ids and report to analytics.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			// Runs once per newly selected page index; position indexes the same list that
			// whichArrayToUse named when the adapter was attached.
			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				BrasaVia.getInstance().mCurrentPositionInArticleArray = position;

				// Speech belongs to the article being left, so the icon is reset and speaking is
				// stopped before the new entry is handled.
				setOffState("toggleTextToSpeech", textToSpeechButton);
				stopTextSpeaking();

				String googleAnalyticsURL;
				Editorial thisEditorial = null;

				// The final else covers 5 and any other value, including -1, so an unset selector
				// reads from allEditorials.
				if (whichArrayToUse == 0) {
					thisEditorial = SharedVariables.searchItems.get(position);
				} else if (whichArrayToUse == 1) {
					thisEditorial = SharedVariables.editorials.get(position);
				} else if (whichArrayToUse == 2) {
					thisEditorial = SharedVariables.editorialsAndAds.get(position);
				} else if (whichArrayToUse == 3) {
					thisEditorial = SharedVariables.editorialsAndGraphic.get(position);
				} else if (whichArrayToUse == 4) {
					thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(position);
				} else {
					thisEditorial = SharedVariables.allEditorials.get(position);
				}

				Log.d("D", "IN ON PAGE SELECTED CALLBACK WITH NEW PAGE AND XML = " + thisEditorial.getPageId() + " " + thisEditorial.getXmlId());
				mCurrentEditorial = thisEditorial;

				// Reset to text before updateHeaderBar, which may switch it to graphic when the
				// new page's graphic WebView already has a height.
				currentArticleViewMode = "text";
				updateHeaderBar(thisEditorial);
				displayCurrentPageInfo(thisEditorial);
				// Pinch-zoom font changes are applied only once, to the first page selected after
				// the flag was set.
				if (isDirty) {
					isDirty = false;
					updateWebViewFontAtPosition(position);
				}

				// Highlight current article
				try {
					checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());
				} catch (Exception ex) {
				}

				// Sets last page as current page
				if (thisEditorial != null) {
					// These two keys are what checkHighlight and closeArticle read; each apply()
					// writes asynchronously through its own editor.
					Log.d("D", "xc_alignPageToArticle debug STORING LAST PAGE ID HERE 3 AS " + thisEditorial.getPageId() + " " + thisEditorial.getXmlId());
					// Sets last page as current page
					BrasaVia.getInstance().prefs.edit().putInt("lastPageId", thisEditorial.getPageId()).apply();
					BrasaVia.getInstance().prefs.edit().putInt("lastArtId", thisEditorial.getXmlId()).apply();
				}

				Log.d("D", "Build Google Analytics Call");

				if (thisEditorial != null) {
					// The edition name loses every character that is not a letter or digit,
					// case-insensitively, so "North Ed." becomes "NorthEd"; the title is
					// URI-encoded and the mode is the one updateHeaderBar just settled on.
					googleAnalyticsURL = "local://xc_sendPathToGoogleAnalytics?label=" + thisEditorial.getPage() + "&date=" + thisEditorial.getIssue() + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "") + "&article=" + thisEditorial.getXmlId() + "&title=" + SharedFunctions.encodeURIComponent(thisEditorial.getTitle()) + "&mode=" + currentArticleViewMode;

					Log.d("D", "googleAnalyticsDebug 2 editorial is not null with path = " + googleAnalyticsURL);

					// Sends tracking to google analytics
					BrasaVia.getInstance().sendPathToGoogleAnalytics(googleAnalyticsURL);
				} else {
					Log.d("D", "googleAnalyticsDebug 2 editorial is null");
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// Same header refresh as onPageSelected, applied to the page shown first;
		// currentArticleViewMode is reset so the header reflects the new article.
		if (thisEditorial != null) {
			currentArticleViewMode = "text";
			updateHeaderBar(thisEditorial);
		}

		// Runs before the preference writes below so the comparison sees the previous article;
		// when thisEditorial is null the call does not complete and the empty catch skips
		// highlighting.
		try {
			checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());
		} catch (Exception ex) {
		}

		if (thisEditorial != null) {
			Log.d("D", "xc_alignPageToArticle debug STORING LAST PAGE ID HERE 1 AS " + thisEditorial.getPageId() + " " + thisEditorial.getXmlId());
			// Sets last page as current page
			BrasaVia.getInstance().prefs.edit().putInt("lastPageId", thisEditorial.getPageId()).apply();
			BrasaVia.getInstance().prefs.edit().putInt("lastArtId", thisEditorial.getXmlId()).apply();
		}

		// Reports the opening article once; later pages are reported from onPageSelected with the
		// same URL layout.
		if (thisEditorial != null) {
			// Tracks file in google analytics
			String googleAnalyticsURL = "local://xc_sendPathToGoogleAnalytics?label=" + thisEditorial.getPage() + "&date=" + thisEditorial.getIssue() + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "") + "&article=" + thisEditorial.getXmlId() + "&title=" + SharedFunctions.encodeURIComponent(thisEditorial.getTitle()) + "&mode=" + currentArticleViewMode;

			Log.d("D", "googleAnalyticsDebug 1 editorial is not null with path = " + googleAnalyticsURL);
			// Sends tracking to google analytics
			BrasaVia.getInstance().sendPathToGoogleAnalytics(googleAnalyticsURL);
		} else {
			Log.d("D", "googleAnalyticsDebug 1 editorial is null");
		}

		return rootView;
	}

	/**
	 * Decides whether the page view must scroll to an article by comparing it with the stored last
	 * ids. No stored ids (both -1) means a fresh issue and highlights; matching ids mean nothing
	 * changed; anything else highlights. Example: stored 3 and 17 with a call of (3, 17) runs no
	 * script, while a call of (4, 2) runs "boxesNeedToBeLoaded = true; xc_alignPageToArticle(4, 2,
	 * false);".
	 */
	public void checkHighlight(int page, int xml) {
		Log.d("D", "xc_alignPageToArticle debug with PAGE AND XML = " + page + " " + xml);

		boolean highlight = false;
		Log.d("D", "xc_alignPageToArticle debug with LAST PAGE AND ART ID = " + BrasaVia.getInstance().prefs.getInt("lastPageId", -1) + " " + BrasaVia.getInstance().prefs.getInt("lastArtId", -1));
		// Both keys must be missing for the fresh-issue case; if only one is missing the code
		// falls through to the exact comparison, which then fails and highlights.
		if (-1 == BrasaVia.getInstance().prefs.getInt("lastPageId", -1) && -1 == BrasaVia.getInstance().prefs.getInt("lastArtId", -1)) {
			// Fresh issue, scroll to first article
			highlight = true;
		} else if (page == BrasaVia.getInstance().prefs.getInt("lastPageId", -1) && xml == BrasaVia.getInstance().prefs.getInt("lastArtId", -1)) {
			// Nothing changed so dont highlight
			highlight = false;
		} else {
			// Just returned from different article, highlight
			highlight = true;
		}

		if (highlight) {
			Log.d("D", "xc_alignPageToArticle debug with HIGHLIGHT= " + highlight);
			// Sets boxesNeedToBeLoaded before aligning so the page view reloads its article boxes;
			// the final false is passed through unchanged.
			BrasaVia.getInstance().executeJavascript("boxesNeedToBeLoaded = true; xc_alignPageToArticle(" + page + ", " + xml + ", false);");
		}
	}

	/**
	 * Finds the text WebView by the tag "<position>text", for example "5text", and applies the
	 * pinch font size truncated to an int.
	 */
	public void updateWebViewFontAtPosition(int psn) {
		WebView currentWebView = (WebView) mViewPager.findViewWithTag(psn + "text");

		currentWebView.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
	}

	/**
	 * Sets the graphic toggle icon and currentArticleViewMode to match which WebView is visible
	 * for mCurrentPosition, after stopping any speech. A view hidden by hideWebView has zero size,
	 * so a positive measured height means that view is shown. findViewWithTag returns null when no
	 * view carries the tag, and the catch blocks then choose a default per article type.
	 */
	public void updateHeaderBar(Editorial thisEditorial) {
		setOffState("toggleTextToSpeech", textToSpeechButton);
		stopTextSpeaking();

		Log.d("D", "DETERMINE GRAPHIC OR TEXT DEBUG IN updateHeaderBar " + thisEditorial.getTitle());
		// Both lookups use mCurrentPosition, so callers must update that field before calling;
		// onPageSelected does this first.
		WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
		WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

		try {
			Log.d("D", "UPDATE HEADER BAR DEBUG 1 with webviews height = " + currentWebViewText.getMeasuredHeight() + " " + currentWebViewGraphic.getMeasuredHeight());
		} catch (Exception ex) {
		}
		// For editorial entries the graphic view is checked: a graphic with height selects graphic
		// mode and the off icon, otherwise text mode and the on icon; if the lookup fails, text is
		// assumed.
		if (thisEditorial.getType().equalsIgnoreCase("editorial")) {

			try {
				Log.d("D", "UPDATE HEADER BAR DEBUG 2");
				if (currentWebViewGraphic.getMeasuredHeight() > 0) {
					Log.d("D", "UPDATE HEADER BAR DEBUG 3");
					currentArticleViewMode = "graphic";

					setOffState("toggleGraphic", graphicToggleButton);
				} else {
					Log.d("D", "UPDATE HEADER BAR DEBUG 4");
					currentArticleViewMode = "text";

					setOnState("toggleGraphic", graphicToggleButton);
				}
			} catch (Exception ex) {
				Log.d("D", "UPDATE HEADER BAR DEBUG 5");
				currentArticleViewMode = "text";

				setOnState("toggleGraphic", graphicToggleButton);
			}

		} else {
			// For any other type the text view is checked instead, and a failed lookup assumes
			// graphic mode, the reverse of the editorial default.
			try {
				if (currentWebViewText.getMeasuredHeight() > 0) {
					Log.d("D", "UPDATE HEADER BAR DEBUG 6");
					currentArticleViewMode = "text";

					setOnState("toggleGraphic", graphicToggleButton);
				} else {
					Log.d("D", "UPDATE HEADER BAR DEBUG 7");
					currentArticleViewMode = "graphic";

					setOffState("toggleGraphic", graphicToggleButton);
				}
			} catch (Exception ex) {
				Log.d("D", "UPDATE HEADER BAR DEBUG 8");
				currentArticleViewMode = "graphic";

				setOffState("toggleGraphic", graphicToggleButton);
			}
		}
	}

	/**
	 * Binds the layout views, opens the "enter2" preferences and builds the per-view helpers.
	 * mPrefs here is a separate store from BrasaVia.prefs, holding articleFontSize and the search
	 * terms.
	 */
	public void initVars(View v) {
		mContext = getActivity();
		mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);

		leftSectionPaperInfo = (RelativeLayout) v.findViewById(R.id.leftSectionPaperInfo);
		leftSectionButton = (LinearLayout) v.findViewById(R.id.leftSectionButton);
		rightSectionButton = (LinearLayout) v.findViewById(R.id.rightSectionButton);
		pageInfoContainer = (LinearLayout) v.findViewById(R.id.pageInfoContainer);
		mViewPager = (ViewPager) v.findViewById(R.id.mArticleModeViewPager);
		pageInfoSection = (TextView) v.findViewById(R.id.pageInfoSection);
		pageInfoTitle = (TextView) v.findViewById(R.id.pageInfoTitle);
		articleHeaderImage = (ImageView) v.findViewById(R.id.articleHeaderImage);
		headerContainer = (RelativeLayout) v.findViewById(R.id.headerContainer);
		hrBottom = (View) v.findViewById(R.id.hrBottom);
		hrTop = (View) v.findViewById(R.id.hrTop);
		hrTopContainer = (LinearLayout) v.findViewById(R.id.hrTopContainer);
		hrBottomContainer = (LinearLayout) v.findViewById(R.id.hrBottomContainer);
		// Created once per view; share() shows it before its network request and hides it in the
		// callback.
		mProgressDialog = new ProgressDialog(mContext);
		// Rebuilt on every view creation so that changes to the edition or issue preferences reach
		// the footer.
		copyrightHTML = getCopyrightHTML();
		mAQuery = new AQuery(mContext);
	}

	private String getCopyrightHTML() {
		String copyright;
		String copyrightURL;
		String poweredByURL;
		String poweredBy;
		String copyrightHTML = "";
		try {
			copyright = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("copyright"), "UTF-8");

			if (BrasaVia.getInstance().defaultParams.containsKey("copyrighturl")) {
				copyrightURL = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("copyrighturl"), "UTF-8");
			} else {
				copyrightURL = "";
			}

			if (BrasaVia.getInstance().defaultParams.containsKey("poweredBy")) {
				poweredBy = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("poweredBy"), "UTF-8");
			} else {
				poweredBy = "";
			}

			if (BrasaVia.getInstance().defaultParams.containsKey("poweredByurl")) {
				poweredByURL = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("poweredByurl"), "UTF-8");
			} else {
				poweredByURL = "";
			}

			// Links use the "openurl:" scheme followed by the decoded URL; the powered-by block is
			// emitted even when both of its values are empty.
			String powerer = "<br/><div id='poweredby'><a href='openurl:" + poweredByURL + "'>" + poweredBy + "</a></div>";
			String crm = "";
			Log.d("D", "copyrightDebug with copyright = " + copyright);
			if (copyright.contains("$$year")) {
				crm = copyright.replace("$$year", BrasaVia.getInstance().prefs.getString("last_issue", "").substring(0, 4));
			}
			if (copyright.contains("$$edition")) {
				if (crm.equals("")) {
					crm = copyright;
				}
				crm = crm.replace("$$edition", BrasaVia.getInstance().prefs.getString("last_edition", ""));

			}

			if (copyrightURL.toLowerCase().contains("eelayout")) {
				copyrightURL = "http://www.publisher.example";
			}

			String crl;
			if (!crm.equals("")) {
				crl = "<div id='copyright'><a href='openurl:" + copyrightURL + "'>" + crm + "</a></div>";
			} else {
				crl = "<div id='copyright'><a href='openurl:" + copyrightURL + "'>" + copyright + "</a></div>";
			}

			copyrightHTML = "<hr/>" + powerer + "<br/>" + crl + "<br/>";

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return copyrightHTML;
	}

	/**
	 * Marks speaking as started before the lookup; when whichArrayToUse matches none of 0 to 5, no
	 * entry is found and nothing is spoken, though the flag stays true until stopTextSpeaking.
	 */
	public void startTextSpeaking() {
		currentlySpeaking = true;
		Editorial thisEditorial = null;
		// Unlike onPageSelected, this chain has no catch-all else, so -1 leaves thisEditorial
		// null.
		if (whichArrayToUse == 0) {
			thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
		} else if (whichArrayToUse == 1) {
			thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
		} else if (whichArrayToUse == 2) {
			thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
		} else if (whichArrayToUse == 3) {
			thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
		} else if (whichArrayToUse == 4) {
			thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
		} else if (whichArrayToUse == 5) {
			thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
		}
		
		// The article's raw HTML is passed to speakTextBody together with the fixed string "0.2".
		if (thisEditorial != null) {
			BrasaVia.getInstance().speakTextBody("0.2", thisEditorial.getHtml());
		}
	}

	/**
	 * Resets the icon held in textToSpeechButton, stops playback and clears the flag; the icon
	 * call does nothing when the button was never created from the JSON.
	 */
	public void stopTextSpeaking() {
		setOffState("toggleTextToSpeech", textToSpeechButton);
		BrasaVia.getInstance().stopText();
		currentlySpeaking = false;
	}

	/**
	 * Switches the icon of the view that was tapped rather than the textToSpeechButton field, and
	 * then starts or stops speech according to currentlySpeaking.
	 */
	public void toggleTextToSpeechButton(ImageView thisImageView) {
		if (!currentlySpeaking) {
			setOnState("toggleTextToSpeech", thisImageView);
			startTextSpeaking();
		} else {
			setOffState("toggleTextToSpeech", thisImageView);
			stopTextSpeaking();
		}
	}

	/**
	 * Raises the shared article font size by 5 and applies it to the current page and both
	 * neighbours. The stored articleFontSize wins over the WebView's own default, which is only
	 * the fallback. Example: stored 20 gives 25, which is applied and saved. No upper bound is
	 * enforced.
	 */
	public void increaseFont() {
		WebView currentWebView = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
		int fontSize = currentWebView.getSettings().getDefaultFontSize();
		// The view's default is used only when articleFontSize has never been saved, so all pages
		// share one persisted size.
		fontSize = mPrefs.getInt("articleFontSize", fontSize);
		fontSize = fontSize + 5;
		// The neighbours at position plus and minus 1 are the pages the pager keeps alive with an
		// offscreen limit of 1. Both are set in one try, so if the next page is missing the
		// previous one is not updated either.
		try {
			WebView currentWebViewPlus = (WebView) mViewPager.findViewWithTag((mCurrentPosition + 1) + "text");
			WebView currentWebViewMinus = (WebView) mViewPager.findViewWithTag((mCurrentPosition - 1) + "text");
			currentWebViewPlus.getSettings().setDefaultFontSize(fontSize);
			currentWebViewMinus.getSettings().setDefaultFontSize(fontSize);
		} catch (Exception ex) {
		}
		currentWebView.getSettings().setDefaultFontSize(fontSize);
		// Persisting the size lets pages created later pick it up from the same key.
		mPrefs.edit().putInt("articleFontSize", fontSize).apply();
	}

	/**
	 * Mirror of increaseFont with a step of -5; there is no lower bound, so a stored 5 becomes 0.
	 */
	public void decreaseFont() {
		WebView currentWebView = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
		int fontSize = currentWebView.getSettings().getDefaultFontSize();
		fontSize = mPrefs.getInt("articleFontSize", fontSize);
		fontSize = fontSize - 5;
		try {
			WebView currentWebViewPlus = (WebView) mViewPager.findViewWithTag((mCurrentPosition + 1) + "text");
			WebView currentWebViewMinus = (WebView) mViewPager.findViewWithTag((mCurrentPosition - 1) + "text");
			currentWebViewPlus.getSettings().setDefaultFontSize(fontSize);
			currentWebViewMinus.getSettings().setDefaultFontSize(fontSize);
		} catch (Exception ex) {
		}
		currentWebView.getSettings().setDefaultFontSize(fontSize);
		mPrefs.edit().putInt("articleFontSize", fontSize).apply();
	}

	public void toggleGraphic() {
		Log.d("D", "TOGGLE GRAPHIC DEBUG 1 current psn = " + mCurrentPosition + " " + whichArrayToUse + " " + mViewPagerAdapter.getCount());
		// All four views are found by tags built from mCurrentPosition, so they must belong to the
		// page currently shown.
		WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
		WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
		PullRefreshLayout pullRefreshLayoutText = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
		PullRefreshLayout pullRefreshLayoutGraphic = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");

		Editorial thisEditorial = null;
		if (whichArrayToUse == 0) {
			thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
			Log.d("D", "TOGGLE GRAPHIC DEBUG 2");
		} else if (whichArrayToUse == 1) {
			thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
			Log.d("D", "TOGGLE GRAPHIC DEBUG 2");
		} else if (whichArrayToUse == 2) {
			Log.d("D", "TOGGLE GRAPHIC DEBUG 3");
			thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
		} else if (whichArrayToUse == 3) {
			Log.d("D", "TOGGLE GRAPHIC DEBUG 4");
			thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
		} else if (whichArrayToUse == 4) {
			Log.d("D", "TOGGLE GRAPHIC DEBUG 5");
			thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
		} else if (whichArrayToUse == 5) {
			Log.d("D", "TOGGLE GRAPHIC DEBUG 6");
			thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
		}

		// Nothing happens when no list entry could be read for the current selector value.
		if (thisEditorial != null) {
			// The mode before the tap decides the direction: "text" switches to graphic, anything
			// else switches back to text.
			if (currentArticleViewMode.equals("text")) {
				Log.d("D", "TOGGLE GRAPHIC DEBUG 7");
				currentArticleViewMode = "graphic";

				showWebView(currentWebViewGraphic);
				showLayout(pullRefreshLayoutGraphic);
				hideWebView(currentWebViewText);
				hideLayout(pullRefreshLayoutText);

				// Zoom is enabled for the graphic view with the on-screen zoom buttons hidden,
				// leaving pinch zoom.
				currentWebViewGraphic.getSettings().setSupportZoom(true);
				currentWebViewGraphic.getSettings().setBuiltInZoomControls(true);
				currentWebViewGraphic.getSettings().setDisplayZoomControls(false);

				setOffState("toggleGraphic", graphicToggleButton);

				// The graphic templates depend on script, so JavaScript is turned on before either
				// template is loaded.
				currentWebViewGraphic.getSettings().setJavaScriptEnabled(true);

				String thisIssue = BrasaVia.getInstance().prefs.getString("last_issue", "");
				String thisEdition = BrasaVia.getInstance().prefs.getString("last_edition", "");


				// Links are pulled from the full HTML before the copy is built, because the copy
				// below carries only boxes, issue, edition, filename and the two ids, not the
				// HTML.
				String linksToAppend = ArticleModeFunctions.getLinks(thisEditorial.getHtml());
				Editorial thisEditorialStrippedHTML = new Editorial();
				thisEditorialStrippedHTML.setBoxes(thisEditorial.getBoxes());
				thisEditorialStrippedHTML.setIssue(thisEditorial.getIssue());
				thisEditorialStrippedHTML.setEdition(thisEditorial.getEdition());
				thisEditorialStrippedHTML.setFilename(thisEditorial.getFilename());
				thisEditorialStrippedHTML.setXmlId(thisEditorial.getXmlId());
				thisEditorialStrippedHTML.setPageId(thisEditorial.getPageId());

				// This JSON replaces the ~INSERTELEMENT~ placeholder in both the online and the
				// offline template.
				Gson mGson = new Gson();
				String jsonObject = mGson.toJson(thisEditorialStrippedHTML);

				try {
					String server = getString(R.string.serverName);
					String dataDirectory = "";

					if (!server.startsWith("http://")) {
						server = "http://" + server + "/";
					} else {
						server = server + "/";
					}

					// A non-empty subPath is URL-decoded together with the slash appended to it
					// and then added to the server string.
					if (BrasaVia.getInstance().defaultParams.containsKey("subPath") && !BrasaVia.getInstance().defaultParams.get("subPath").equalsIgnoreCase("")) {
						String urlSub = BrasaVia.getInstance().defaultParams.get("subPath");
						server = server + URLDecoder.decode(urlSub + "/", "UTF-8");
					}

					Log.d("D", "graphicDebug with server = " + server);
					Log.d("D", "graphicDebug with thisEditorialStrippedHTML.getEdition = " + thisEditorialStrippedHTML.getEdition());
					Log.d("D", "graphicDebug with thisEditorialStrippedHTML.getEditionName = " + thisEditorialStrippedHTML.getEditionName());
					Log.d("D", "graphicDebug with thisEditorialStrippedHTML.getIssue = " + thisEditorialStrippedHTML.getIssue());

					// dataDirectory stays empty unless baseUrl is set; otherwise it is baseUrl, a
					// slash and the edition normalized by cp_normalizeEditionForDbNameSwitched,
					// URL-decoded as a whole.
					if (BrasaVia.getInstance().defaultParams.containsKey("baseUrl") && !BrasaVia.getInstance().defaultParams.get("baseUrl").equalsIgnoreCase("")) {
						dataDirectory = BrasaVia.getInstance().defaultParams.get("baseUrl");
						dataDirectory = URLDecoder.decode(dataDirectory + "/" + cp_normalizeEditionForDbNameSwitched(thisEditorialStrippedHTML.getEdition()), "UTF-8");
					}

					// Fixed at false here, so the branch below depends only on the online flag and
					// the two unzip results.
					boolean useOffline = false;

					Log.d("D", "GRAPHIC MODE DEBUG Dana BrasaVia.getInstance().offline = " + BrasaVia.getInstance().online);


					// Unzip the article's text and graphic archives
					Boolean zipTextExtracted = HelperFileUtil.unzipBoolean(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename() + "/archive.ziptext", new File(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename()));
					// Both archives are extracted into the article's own folder under
					// currentIssuePath, and the two results choose between the online template and
					// the offline file.
					Boolean zipGraphExtracted = HelperFileUtil.unzipBoolean(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename() + "/archive.zipgraph", new File(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename()));

					Log.d("D", "graphicDebug with useOffline = " + useOffline);
					Log.d("D", "graphicDebug with zipTextExtracted = " + server);
					Log.d("D", "graphicDebug with zipGraphExtracted = " + zipGraphExtracted);


					// The online template is used only when the app is online and at least one
					// archive result is false; when both archives are available locally, or when
					// offline, the offline path is taken.
					if (BrasaVia.getInstance().online && (useOffline == false) && (!zipTextExtracted || !zipGraphExtracted)) {

						// graphic.html comes from the app assets, with three placeholders replaced
						// by the article JSON, the data directory and the server address.
						String graphicHTML = readFileFromAssets("graphic.html");

						Log.d("D", "graphicDebug with dataDir = " + dataDirectory);
						Log.d("D", "graphicDebug with server = " + server);
						graphicHTML = graphicHTML.replace("~INSERTELEMENT~", jsonObject);
						graphicHTML = graphicHTML.replace("~FILEPATH~", dataDirectory);
						graphicHTML = graphicHTML.replace("~SERVERNAME~", server);
						// The extracted links are prepended to the template, and a null base URL
						// loads the page as data.
						currentWebViewGraphic.loadDataWithBaseURL(null, linksToAppend + graphicHTML, "text/html", "UTF-8", null);
					} else {

						try {
							Log.d("D", "GRAPHIC MODE DEBUG Dana 1");

							// Only used to find where the pages database for the stored issue and
							// edition lives; its parent folder holds the generated offline page.
							DatabaseHandler mDatabaseHandler = new DatabaseHandler("");

							// These issue and edition values are read from mPrefs, not from
							// BrasaVia.prefs as in the lines above.
							String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(mPrefs.getString("last_issue", ""), mPrefs.getString("last_edition", ""), false);

							// We know where the article database is located, fetch the folder path
							String localURL = new File(currentPagesDbLocation).getParent();

							"file:/".concat(localURL);


							// The offline template needs only the article JSON; the file and
							// server placeholders are not filled here.
							String graphicHTMLOffline = readFileFromAssets("graphicOffline.html");

							graphicHTMLOffline = graphicHTMLOffline.replace("~INSERTELEMENT~", jsonObject);

							// The filled template is written beside the pages database, replacing
							// any earlier copy, so the WebView can resolve relative files from
							// that folder.
							generateNoteinDirectory("graphicOffline.html", graphicHTMLOffline, localURL);

							// The local page is loaded only if the write succeeded and both
							// archives were extracted; otherwise a dialog explains that the
							// feature needs a download.
							if (new File(localURL.concat("/graphicOffline.html")).exists() && zipTextExtracted && zipGraphExtracted) {

								currentWebViewGraphic.loadUrl("file://".concat(localURL).concat("/graphicOffline.html"));
							} else {

								// Copied into a final local so the dialog's click handler can use
								// it after this method has returned.
								final Editorial finalThisEditorial = thisEditorial;
								new AlertDialog.Builder(mContext)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle("You Are Offline")
										.setMessage("To view this feature offline please connect to the internet and use the download button to download the full edition")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Pressing OK falls back to text mode and loads the
												// raw article HTML, without the CSS, ads and footer
												// added on the normal text path.
												currentWebViewText.getSettings().setSupportZoom(false);
												currentWebViewText.getSettings().setBuiltInZoomControls(false);
												currentWebViewText.getSettings().setDisplayZoomControls(false);

												currentArticleViewMode = "text";

												setOnState("toggleGraphic", graphicToggleButton);

												// The text WebView is refilled, but its layout is
												// not restored by showWebView here, since it was
												// hidden when graphic mode began.
												currentWebViewText.loadDataWithBaseURL(null, finalThisEditorial.getHtml(), "text/html", "UTF-8", null);
											}
										}).show();
							}
						} catch (Exception e) {
							Log.d("D", "GRAPHIC MODE DEBUG Dana e = " + e);
						}
					}
				} catch (Exception ex) {
				}

			} else {
				// Reverses the layout swap first so that the heights checked by updateHeaderBar
				// and determineShareType match the mode set below.
				Log.d("D", "TOGGLE GRAPHIC DEBUG 9");
				hideWebView(currentWebViewGraphic);
				hideLayout(pullRefreshLayoutGraphic);
				showWebView(currentWebViewText);
				showLayout(pullRefreshLayoutText);

				// Zoom is turned off for text, so font size is changed only through the font
				// buttons or pinch handling.
				currentWebViewText.getSettings().setSupportZoom(false);
				currentWebViewText.getSettings().setBuiltInZoomControls(false);
				currentWebViewText.getSettings().setDisplayZoomControls(false);

				currentArticleViewMode = "text";

				Log.d("D", "TOGGLE GRAPHID DEBUG WITH CURRENT ARTICLE MODE = " + currentArticleViewMode);

				Document parsedDocument;

				// Both CSS strings are loaded on the first switch back to text and reused for
				// every later article on this fragment.
				if (customCss.equals("")) {
					customCss = ArticleModeFunctions.getCustomArticleCSS();
				}


				if (defaultArticleCSS.equals("")) {
					defaultArticleCSS = ArticleModeFunctions.getDefaultArticleCSS();
				}

				// Offline, images can't be loaded so strip them
				if (!BrasaVia.getInstance().online) {
					// Images cannot load offline, so every img element is removed and the stripped
					// HTML is stored back into mCurrentEditorial.
					parsedDocument = Jsoup.parse(thisEditorial.getHtml());
					parsedDocument.select("img").remove();
					mCurrentEditorial.setHtml(parsedDocument.html());
				}

				String htmlToUse = "";


				// On phones while online, the widest image is taken out of the body and placed
				// above the article with a caption.
				if (!BrasaViaUtil.isTablet() && BrasaVia.getInstance().online) {

					// On phones, move the widest image above the article
					try {
						// The HTML is read from mCurrentEditorial, so the offline stripping above
						// and this step work on the same stored copy.
						parsedDocument = Jsoup.parse(mCurrentEditorial.getHtml());
						Elements img = parsedDocument.getElementsByTag("img");
						Element elementToRemove = null;

						// An image qualifies only with a numeric width of at least 200; among
						// widths "150", "320" and "640", "640" wins. A non-numeric width throws,
						// the catch skips the whole step and the article is used unchanged.
						int biggestWidth = 0;

						for (Element e : img) {
							if (!e.attr("width").equals("")) {
								if (Integer.parseInt(e.attr("width")) > biggestWidth && Integer.parseInt(e.attr("width")) >= 200) {
									biggestWidth = Integer.parseInt(e.attr("width"));
									elementToRemove = e;
								}
							}
							Log.d("D", "PARSING IMAGE DEBUG FINDING BIGGEST WIDTH " + e.attr("width"));
						}

						if (elementToRemove != null && parsedDocument != null) {
							Log.d("D", "PARSING IMAGE DEBUG ELEMENT TO REMOVE IS NOT NULL, REMOVING IT");

							String fullCaption = ArticleModeFunctions.getPhoneCaption(parsedDocument, elementToRemove.attr("src"), elementToRemove);
							String smallCaption;

							// The caption is cut to its first 30 characters for the short form; a
							// 45-character caption keeps 30 characters here while the full text is
							// also passed along.
							if (fullCaption.length() > 30) {
								smallCaption = fullCaption.substring(0, 30);
							} else {
								smallCaption = fullCaption;
							}

							// Builds the lead image block from the image source and both caption
							// forms before the image is removed from the body.
							String phoneImage = ArticleModeFunctions.getPhoneImage(elementToRemove.attr("src"), smallCaption, fullCaption);

							// Removed after the caption was read, because getPhoneCaption receives
							// the element while it is still in the document.
							elementToRemove.remove();
							htmlToUse = phoneImage + parsedDocument.html();
						}
					} catch (Exception ex) {
					}
				}

				// In text mode the toggle shows the "on" icon, the one that offers switching to
				// graphic.
				setOnState("toggleGraphic", graphicToggleButton);

				// An empty htmlToUse means no lead image was moved, so the editorial's own HTML is
				// used; both branches add the same head with a jQuery script tag and the CSS, then
				// pass through loadInStoryAds.
				if (htmlToUse.equals("")) {
					String html = loadInStoryAds(currentWebViewText, "<head>" +
							"<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
							"<style>" + defaultArticleCSS + customCss + "</style>" +
							"</head>" +
							thisEditorial.getHtml() + copyrightHTML);

					currentWebViewText.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				} else {
					String html = loadInStoryAds(currentWebViewText,
							"<head>" +
									"<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
									"<style>" + defaultArticleCSS + customCss + "</style>" +
									"</head>" +
									htmlToUse + copyrightHTML);

					currentWebViewText.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			}
		}
	}

	/**
	 * Hiding is done with a 0 by 0 RelativeLayout size rather than visibility, which is why other
	 * methods read measured height to tell which view is shown; the parent must accept
	 * RelativeLayout parameters.
	 */
	public void hideWebView(WebView wv) {
		wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
	}

	/**
	 * Restores full size in both directions within the parent; used together with hideWebView so
	 * exactly one of the two page views has a height.
	 */
	public void showWebView(WebView wv) {
		wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void hideLayout(PullRefreshLayout wv) {
		wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
	}

	public void showLayout(PullRefreshLayout wv) {
		wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Static accessors expose the values captured by the latest onCreateView to code that has no
	 * instance reference.
	 */
	public static int getInitialPosition() {
		return initialPosition;
	}

	public static boolean getShowResult() {
		return showResult;
	}

	/**
	 * Lowercases the edition name and strips it to letters and digits, for example "Metro East"
	 * becomes "metroeast". Names containing one of four listed markers keep underscores as well.
	 * The result is used as a folder name in the graphic data directory.
	 */
	public String cp_normalizeEditionForDbNameSwitched(String editionName) {

		// The marker checks run on the lowercased name, so they match regardless of the input's
		// case.
		editionName = (editionName.toLowerCase().contains("cnhi") || editionName.toLowerCase().contains("teckbote") || editionName.toLowerCase().contains("21cmh") || editionName.toLowerCase().contains("akron")) ? editionName.toLowerCase().replaceAll("[^0-9a-z_]", "") : editionName.toLowerCase().replaceAll("[^0-9a-z]", "");
		return editionName;
	}

	/**
	 * Leaves article mode: clears the stored last ids, switches BrasaVia back to browse state and
	 * asks the page view to close the article and realign to it. Then it resizes the fragments and
	 * returns to page mode content.
	 */
	public void closeArticle() {
		BrasaVia.getInstance().justOpenedArticle = false;
		
		// The ids are read before removal so the script below can still realign to the article
		// just closed; with nothing stored, -1 is passed for both.
		int lastPage = BrasaVia.getInstance().prefs.getInt("lastPageId", -1);
		int lastArt = BrasaVia.getInstance().prefs.getInt("lastArtId", -1);

		// Clearing both keys makes the next checkHighlight see the fresh-issue case and highlight.
		BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
		BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();

		BrasaVia.getInstance().currentState = BrasaVia.CURRENTSTATE.BROWSE;
		BrasaVia.getInstance().changeButtonIcon();

		/*
		* Mark the article as closed.
		*/
		Log.d("D", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 1");

		BrasaVia.getInstance().articleCurrentlyOpen = false;
		BrasaVia.getInstance().currentlyFullScreen = false;

		// Tablets run the close and align script after 500 ms. Phones use 200 ms, reset the
		// highlight markers first and also set boxesNeedToBeLoaded before aligning.
		if (BrasaViaUtil.isTablet()) {

			/*
			 * If its a tablet, re-align with settimeout, not immediately.
			 */
			BrasaVia.getInstance().executeJavascript("setTimeout( function() { art_closeTextArticle();xc_alignPageToArticle(" + lastPage + ", " + lastArt + ", false);lastHighlightedArticle = 0;lastHighlightedPage = 0; },500);");
		} else {

			/*
			 * If it ISNT a tablet, un-highlight and re-align after a shorter delay
			 */
			String jsToExec = "setTimeout( function() { lastHighlightedArticle = 0;lastHighlightedPage = 0;art_closeTextArticle(); boxesNeedToBeLoaded=true;xc_alignPageToArticle(" + lastPage + ", " + lastArt + ", false); },200);";
			Log.d("D", "closingArticleDebug with jsToExec = " + jsToExec);
			BrasaVia.getInstance().executeJavascript(jsToExec);
		}

		Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 1");
		// The flag is set before resizeFragments is called, which suggests that call checks it;
		// "close" and false are its arguments for this path.
		BrasaVia.getInstance().resizeFragments = true;

		BrasaVia.getInstance().resizeFragments("close", false);

		// Go back to page mode content
		BrasaVia.getInstance().closingArticleMode();

		// Phones also check for a rotation that happened while the article was open, and only
		// phones run the search-fragment cleanup below.
		if (!BrasaViaUtil.isTablet()) {
			BrasaVia.getInstance().checkIfRotationHappenedAndResizeWindows();
		}
		
		// The newspaper fragment's views are removed only when its class name contains
		// "SearchModeOffline".
		if (!BrasaViaUtil.isTablet()) {
			if (BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment) != null) {
				if (BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
					BrasaVia.getInstance().removeViewsFromNewspaperFragment();
				}
			}
		}
	}

	/**
	 * Parses the article HTML with Jsoup and fills the placeholders with ids articleAds_top,
	 * articleAds_mid and articleAds_bot for each slot enabled in SharedVariables. Each filled slot
	 * is sized to the ad plus padding and gets an object element pointing at the ad URL. The
	 * document is always re-serialized, even when no slot is enabled, so the result carries
	 * Jsoup's html, head and body wrapper.
	 */
	private String loadInStoryAds(WebView mCurrentWebViewText, String currentHtml) {
		Document doc;
		Element articleAds_top = null;
		Element articleAds_middle = null;
		Element articleAds_bottom = null;
		int modifiedHeight = 0;
		int modifiedWidth = 0;
		boolean useNative = false;
		// mCurrentWebViewText is not used; only the HTML string is transformed.
		doc = Jsoup.parse(currentHtml);

		// The outer check lets the three per-slot checks be skipped together when every in-story
		// slot is off.
		if (SharedVariables.instory_top || SharedVariables.instory_middle || SharedVariables.instory_bottom) {

			Log.d("D", "Ad Service Debug load in story ads");

			if (SharedVariables.instory_top) {
				Log.d("D", "Ad Service Debug load in story ads TOP");
				AdvertisementNativeBanner instory_top = AdvertisementService.nativeBanner.get("instory_top");

				// Fixed at false in this method, so the native branches only log and the
				// object-element path always runs.
				if (useNative) {
					Log.d("D", "Ad Service Debug load in story ads TOP load Native " + instory_top.getmAdvertisements().getAdUnitId());
				} else {
					if (doc.getElementById("articleAds_top") != null) {
						articleAds_top = doc.getElementById("articleAds_top");
						// Height gains 10 and width 20 over the ad's declared size, so a 300 by
						// 250 ad gives a 320 wide, 260 high slot; non-numeric sizes throw out of
						// this method.
						modifiedHeight = Integer.parseInt(instory_top.getmAdvertisements().getHeight()) + 10;
						modifiedWidth = Integer.parseInt(instory_top.getmAdvertisements().getWidth()) + 20;
						articleAds_top.attr("width", String.valueOf(modifiedWidth));
						articleAds_top.attr("height", String.valueOf(modifiedHeight));
						articleAds_top.attr("style", "display:block;");

						// The object element carries the same size, an onLoad hook calling
						// onLoadframe(this) in the page's script, and the ad URL as its data.
						Element ad_object = new Element(Tag.valueOf("object"), "");
						ad_object.attr("width", String.valueOf(modifiedWidth));
						ad_object.attr("height", String.valueOf(modifiedHeight));
						ad_object.attr("onLoad", "onLoadframe(this)");
						ad_object.attr("data", instory_top.getmAdvertisements().getAd_url());

						articleAds_top.appendChild(ad_object);
					}
				}
			}

			if (SharedVariables.instory_middle) {
				Log.d("D", "Ad Service Debug load in story ads MIDDLE");

				AdvertisementInStoryMiddle instory_middle = AdvertisementService.inStoryMiddle.get("instory_middle");
				if (doc.getElementById("articleAds_mid") != null) {
					articleAds_middle = doc.getElementById("articleAds_mid");
					modifiedHeight = Integer.parseInt(instory_middle.getmAdvertisements().getHeight()) + 10;
					modifiedWidth = Integer.parseInt(instory_middle.getmAdvertisements().getWidth()) + 20;
					articleAds_middle.attr("width", String.valueOf(modifiedWidth));
					articleAds_middle.attr("height", String.valueOf(modifiedHeight));
					articleAds_middle.attr("style", "display:block;");

					Element ad_object = new Element(Tag.valueOf("object"), "");
					ad_object.attr("width", String.valueOf(modifiedWidth));
					ad_object.attr("height", String.valueOf(modifiedHeight));
					ad_object.attr("onLoad", "onLoadframe(this)");
					ad_object.attr("data", instory_middle.getmAdvertisements().getAd_url());

					articleAds_middle.appendChild(ad_object);
				}
			}

			if (SharedVariables.instory_bottom) {
				Log.d("D", "Ad Service Debug load in story ads BOTTOM");
				AdvertisementNativeBanner instory_bottom = AdvertisementService.nativeBanner.get("instory_bottom");
				if (useNative) {
					Log.d("D", "Ad Service Debug load in story ads BOTTOM load Native " + instory_bottom.getmAdvertisements().getAdUnitId());
				} else {
					if (doc.getElementById("articleAds_bot") != null) {
						articleAds_bottom = doc.getElementById("articleAds_bot");
						modifiedHeight = Integer.parseInt(instory_bottom.getmAdvertisements().getHeight()) + 10;
						modifiedWidth = Integer.parseInt(instory_bottom.getmAdvertisements().getWidth()) + 20;
						articleAds_bottom.attr("width", String.valueOf(modifiedWidth));
						articleAds_bottom.attr("height", String.valueOf(modifiedHeight));
						articleAds_bottom.attr("style", "display:block;");

						Element ad_object = new Element(Tag.valueOf("object"), "");
						ad_object.attr("width", String.valueOf(modifiedWidth));
						ad_object.attr("height", String.valueOf(modifiedHeight));
						ad_object.attr("onLoad", "onLoadframe(this)");
						ad_object.attr("data", instory_bottom.getmAdvertisements().getAd_url());

						articleAds_bottom.appendChild(ad_object);
					}
				}
			}
		}

		// toString returns the whole document, so the caller loads a complete HTML page.
		return doc.toString();
	}

	/**
	 * Chooses the article list for the requested article and decides whether the pager needs a new
	 * adapter. From search, list 0 is used and the adapter is kept only if list 0 was already
	 * active and the search term has not changed. Otherwise the entry's type picks list 1, 4 or 5
	 * and the adapter is kept when that list was already active. On a reset the adapter is rebuilt
	 * and attached with an offscreen limit of 1.
	 */
	public void determineWhichArrayToUse(int pageId, int articleId) {
		// Starts true so a first call, or a switch of list, always attaches an adapter.
		boolean resetAdapter = true;
		// fromSearch must be set before this call; onCreateView and goToArticle both set it first.
		if (fromSearch) {

			if (whichArrayToUse == 0) {
				resetAdapter = false;
			}

			// Check to see if search is different
			Log.d("D", "resetSearchAdapterDebug in reset array oldLastSearchTerm = " + mPrefs.getString("oldLastSearchTerm", ""));
			Log.d("D", "resetSearchAdapterDebug in reset array lastSearch = " + mPrefs.getString("lastSearch", ""));

			// A change is detected only when an earlier term was saved and differs from the
			// current lastSearch; for example "fire" saved with "flood" current forces a reset.
			if (!mPrefs.getString("oldLastSearchTerm", "").equals("") && !mPrefs.getString("oldLastSearchTerm", "blank").equals(mPrefs.getString("lastSearch", ""))) {
				// It's different, reset
				resetAdapter = true;
			}

			// The search path does not update SharedVariables.mWhichArrayToUse, which only the
			// non-search path below writes.
			whichArrayToUse = 0;
			BrasaVia.getInstance().mCurrentAdapterInArticleMode = 0;
			mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.searchItems);
		} else {
			// The key puts the article id first, so article 12 on page 3 is looked up as "12,3".
			// With no entry, whichArrayToUse keeps its previous value.
			Editorial e = SharedVariables.editorialsHash.get(articleId + "," + pageId);
			if (e != null) {
				// The editorial test runs first and uses contains, so a type such as
				// "editorialgraphic" goes to list 1 rather than list 4.
				if (e.getType().toLowerCase().contains("editorial")) {
					if (whichArrayToUse == 1) {
						resetAdapter = false;
					}
					whichArrayToUse = 1;
					BrasaVia.getInstance().mCurrentAdapterInArticleMode = 1;
					Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE = EDITORIAL AND ARRAY SIZE = " + SharedVariables.editorials.size());
					mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorials);
				} else if (e.getType().toLowerCase().contains("graphic") || e.getType().toLowerCase().contains("advertisement") || e.getType().toLowerCase().contains("legenda") || e.getType().toLowerCase().contains("table")) {
					if (whichArrayToUse == 4) {
						resetAdapter = false;
					}
					whichArrayToUse = 4;
					BrasaVia.getInstance().mCurrentAdapterInArticleMode = 4;
					Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE = EVERYTHING BUT PAGE LAYOUT AND ARRAY SIZE = " + SharedVariables.allEditorialsWithoutPageLayouts.size());
					mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorialsWithoutPageLayouts);

				} else {
					if (whichArrayToUse == 5) {
						resetAdapter = false;
					}
					whichArrayToUse = 5;
					BrasaVia.getInstance().mCurrentAdapterInArticleMode = 5;
					Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE = EVERYTHING ARRAY SIZE = " + SharedVariables.allEditorials.size());
					mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorials);
				}
			}
			
			// Published for code that reads the selector from SharedVariables rather than from
			// this fragment.
			SharedVariables.mWhichArrayToUse = whichArrayToUse;
		}

		// Saves the current term as the old term after the comparison above, so the next call
		// compares against it; with "flood" current, "flood" becomes the saved term.
		if (!mPrefs.getString("lastSearch", "").equals("")) {
			String lastSearchTerm = mPrefs.getString("lastSearch", "");
			mPrefs.edit().putString("oldLastSearchTerm", lastSearchTerm).apply();

			Log.d("D", "resetSearchAdapterDebug putting oldLastSearchTerm as " + lastSearchTerm);

		} 

		Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE RESET ADAPTER = " + resetAdapter);

		// The adapter was already assigned in the branch above; on reset it is rebuilt from the
		// same list and attached, while without a reset the pager keeps its earlier adapter.
		if (resetAdapter) {
			if (whichArrayToUse == 1) {
				mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorials);
			} else if (whichArrayToUse == 2) {
				mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndAds);
			} else if (whichArrayToUse == 3) {
				mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndGraphic);
			} else if (whichArrayToUse == 4) {
				mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorialsWithoutPageLayouts);
			} else if (whichArrayToUse == 5) {
				mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorials);
			} else if (whichArrayToUse == 0) {
				mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.searchItems);
			}

			// Attaching an adapter drops the pager's current pages, so the views found by tag
			// afterwards come from the new adapter.
			mViewPager.setAdapter(mViewPagerAdapter);
			// Keeping one page on each side alive is what lets increaseFont and decreaseFont reach
			// the neighbouring WebViews by tag.
			mViewPager.setOffscreenPageLimit(1);
		}
		Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE WITH mCurrentPosition = " + mCurrentPosition);
	}

	/**
	 * Moves an existing fragment to another article without recreating it: it resets header
	 * visibility, reselects the list and rebuilds the buttons. It then scans for the matching
	 * entry, scrolls to it, highlights, refreshes the page info and stores the requested ids.
	 */
	public void goToArticle(int pageId, int articleId, boolean comingFromSearch) {
		if (BrasaViaUtil.isTablet()) {
			// On tablets the header shows unless the orientation value is 0; phones only hide the
			// header image here.
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.isTablet()) {
				headerContainer.setVisibility(View.VISIBLE);
			} else {
				headerContainer.setVisibility(View.GONE);
			}
		} else {
			articleHeaderImage.setVisibility(View.GONE);
		}
		
		// Must be set before determineWhichArrayToUse, which reads it to choose the search list.
		fromSearch = comingFromSearch;
		
		determineWhichArrayToUse(pageId, articleId);
		
		// Build the header buttons from JSON
		parseJsonArticle();
		
		// Defaults to 0 when no entry matches; mCurrentEditorial then keeps its previous value.
		int positionToScrollTo = 0;
		Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE IN GO TO ARTICLE");
		
		// The scans match page id and article id together and stop at the first hit, as in
		// onCreateView; unlike there, initialPosition is not updated here.
		if (whichArrayToUse == 1) {
			for (int i = 0; i < SharedVariables.editorials.size(); i++) {
				Editorial e = SharedVariables.editorials.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == articleId) {
					positionToScrollTo = i;
					mCurrentEditorial = e;
					break;
				}
			}
		} else if (whichArrayToUse == 2) {
			for (int i = 0; i < SharedVariables.editorialsAndAds.size(); i++) {
				Editorial e = SharedVariables.editorialsAndAds.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == articleId) {
					positionToScrollTo = i;
					mCurrentEditorial = e;
					break;
				}
			}
		} else if (whichArrayToUse == 3) {
			for (int i = 0; i < SharedVariables.editorialsAndGraphic.size(); i++) {
				Editorial e = SharedVariables.editorialsAndGraphic.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == articleId) {
					positionToScrollTo = i;
					mCurrentEditorial = e;
					break;
				}
			}
		} else if (whichArrayToUse == 4) {
			for (int i = 0; i < SharedVariables.allEditorialsWithoutPageLayouts.size(); i++) {
				Editorial e = SharedVariables.allEditorialsWithoutPageLayouts.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == articleId) {
					positionToScrollTo = i;
					mCurrentEditorial = e;
					break;
				}
			}
		} else if (whichArrayToUse == 5) {
			for (int i = 0; i < SharedVariables.allEditorials.size(); i++) {
				Editorial e = SharedVariables.allEditorials.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == articleId) {
					positionToScrollTo = i;
					mCurrentEditorial = e;
					break;
				}
			}
		} else if (whichArrayToUse == 0) {
			for (int i = 0; i < SharedVariables.searchItems.size(); i++) {
				Editorial e = SharedVariables.searchItems.get(i);
				if (e.getPageId() == pageId && e.getXmlId() == articleId) {
					positionToScrollTo = i;
					mCurrentEditorial = e;
					break;
				}
			}
		}

		// Set before the scroll so listeners and header code that read mCurrentPosition see the
		// new index.
		mCurrentPosition = positionToScrollTo;
		
		Log.d("D", "ARTICLE MODE DEBUG WHICH ARRAY TO USE WITH PSN TO SCROLL TO AND WHICHARRAYTOUSE = " + positionToScrollTo + " " + whichArrayToUse);
		
		// The scroll is animated; when the index changes, the pager's page listener runs
		// onPageSelected for it as well.
		mViewPager.setCurrentItem(positionToScrollTo, true);
		// Called outside any try and before the ids are stored, so it compares against the article
		// shown before this jump.
		checkHighlight(pageId, articleId);
		displayCurrentPageInfo(mCurrentEditorial);

		// The requested ids are stored even when the scan found no match.
		Log.d("D", "xc_alignPageToArticle debug STORING LAST PAGE ID HERE 1 AS " + pageId + " " + articleId);
		// Sets last page as current page
		BrasaVia.getInstance().prefs.edit().putInt("lastPageId", pageId).apply();
		BrasaVia.getInstance().prefs.edit().putInt("lastArtId", articleId).apply();
	}

	/**
	 * Reads a whole asset file into memory and decodes it with the platform default charset; the
	 * size comes from available() and a single read call.
	 */
	public String readFileFromAssets(String fileName) {

		InputStream is = null;
		byte[] buffer = null;
		try {

			is = (getActivity()).getAssets().open(fileName);

			// The buffer is sized to what available() reports, and only one read fills it.
			int size = is.available();

			buffer = new byte[size];
			is.read(buffer);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Built from the byte buffer read above; used for the graphic templates.
		return new String(buffer);
	}

	/**
	 * Writes sBody to a file of the given name in a Notes folder of external storage, creating the
	 * folder when needed and replacing any existing file; failures are only printed.
	 */
	public void generateNoteOnSD(String sFileName, String sBody) {
		try {
			File root = new File(Environment.getExternalStorageDirectory(), "Notes");
			if (!root.exists()) {
				root.mkdirs();
			}
			File gpxfile = new File(root, sFileName);
			// FileWriter opened without append mode truncates the file, so append() here writes
			// into an empty file.
			FileWriter writer = new FileWriter(gpxfile);
			writer.append(sBody);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as generateNoteOnSD but into a given folder; toggleGraphic uses it for the offline
	 * graphic page beside the pages database.
	 */
	public void generateNoteinDirectory(String sFileName, String sBody, String location) {
		try {
			File root = new File(location);
			if (!root.exists()) {
				root.mkdirs();
			}
			File gpxfile = new File(root, sFileName);
			// The file is truncated on open, so each call replaces the previous contents.
			FileWriter writer = new FileWriter(gpxfile);
			writer.append(sBody);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			Log.d("D", "GRAPHIC MODE DEBUG Dana debug graphic generateNoteinDirectory e " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole header from the cached layout JSON for the device class. It clears both
	 * button rows and lays out the left and right sections. It then loads the header image, sets
	 * the header's visibility and styles the two horizontal rules.
	 */
	public void parseJsonArticle() {
		// Clearing first makes repeated calls, such as those from goToArticle, replace the buttons
		// instead of adding duplicates.
		leftSectionButton.removeAllViews();
		rightSectionButton.removeAllViews();

		String jsonToUse = "";


		if (BrasaViaUtil.isTablet()) {

			// The hybrid folder wins over the layout folder, and a file is read only while the
			// cache is empty, so later file changes are not picked up by this instance.
			if (new File(BrasaVia.getInstance().localStorage + "/exec/hybrid/articleModeTablet.json").exists() && mButtonsTablet.equals("")) {
				mButtonsTablet = BrasaVia.getInstance().readFile(BrasaVia.getInstance().localStorage + "/exec/hybrid/articleModeTablet.json");
			} else if (new File(BrasaVia.getInstance().localStorage + "/exec/layout/articleModeTablet.json").exists() && mButtonsTablet.equals("")) {
				mButtonsTablet = BrasaVia.getInstance().readFile(BrasaVia.getInstance().localStorage + "/exec/layout/articleModeTablet.json");
			}

			// If neither file exists and nothing was cached, jsonToUse stays the empty string.
			jsonToUse = mButtonsTablet;
		} else {

			if (new File(BrasaVia.getInstance().localStorage + "/exec/hybrid/articleModePhone.json").exists() && mButtonsPhone.equals("")) {
				mButtonsPhone = BrasaVia.getInstance().readFile(BrasaVia.getInstance().localStorage + "/exec/hybrid/articleModePhone.json");
			} else if (new File(BrasaVia.getInstance().localStorage + "/exec/layout/articleModePhone.json").exists() && mButtonsPhone.equals("")) {
				mButtonsPhone = BrasaVia.getInstance().readFile(BrasaVia.getInstance().localStorage + "/exec/layout/articleModePhone.json");
			}
			jsonToUse = mButtonsPhone;
		} 
		
		// Left side
		decideWhatLeftSectionIsAndParseIt(jsonToUse);

		// Right side
		parseSide("right", "button", jsonToUse);

		// On tablets with a nonzero orientation the header is shown and its image loaded; the
		// unconditional call below loads the image again in every case.
		if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.isTablet()) {
			headerContainer.setVisibility(View.VISIBLE);

			// Header image
			parseHeaderImage(jsonToUse);
		} else {
			headerContainer.setVisibility(View.GONE);
		}
		
		// Header image
		parseHeaderImage(jsonToUse);

		// This block sets the final visibility and overrides any GONE that parseImage set for a
		// missing image file: tablets with a nonzero orientation show the header and everything
		// else hides it.
		if (BrasaViaUtil.isTablet()) {
			if (BrasaViaUtil.getOrientation() != 0) {
				headerContainer.setVisibility(View.VISIBLE);
			} else {
				headerContainer.setVisibility(View.GONE);
			}
		} else {
			headerContainer.setVisibility(View.GONE);
		}
		
		// Repeats the phone case of the block above.
		if (!(BrasaViaUtil.isTablet())) {
			headerContainer.setVisibility(View.GONE);
		}
		
		// Top HR
		parseHRTop(jsonToUse);

		// Bottom HR
		parseHRBottom(jsonToUse);
	}

	/**
	 * Reads headerButtonTablet.headerTop for the image source, click function, padding and
	 * alignment. Because parseFunction is applied, the header image can act as a button such as
	 * closeArticle.
	 */
	public void parseHeaderImage(String jsonToParse) {
		JsonElement jsonElement = new JsonParser().parse(jsonToParse);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		// The same headerButtonTablet object is read on phones too, so the phone file must use
		// that key.
		JsonObject headerButtonsArticleMode = jsonObject.getAsJsonObject("headerButtonTablet");
		JsonObject headerTop = headerButtonsArticleMode.getAsJsonObject("headerTop");
		String url = headerTop.get("url").getAsString();
		String functionJson = headerTop.get("function").getAsString();
		String padding = headerTop.get("padding").getAsString();
		String alignment = headerTop.get("alignment").getAsString();
		// The image source is loaded into the articleHeaderImage field, not the function's local
		// variables.
		parseImage(url);
		parseFunction(articleHeaderImage, functionJson);
		parsePaddingImage(articleHeaderImage, padding);
		parseAlignmentImage(articleHeaderImage, alignment);
	}

	/**
	 * Picks the header image from one of three sources. When isNNB is "1" it uses a per-edition
	 * logo file. A url containing "http" is loaded over the network. Otherwise the bundled
	 * article-banner.png in local storage is used. A missing local file hides the header
	 * container.
	 */
	public void parseImage(String url) {
		if ((BrasaVia.getInstance().defaultParams.containsKey("isNNB")) && (BrasaVia.getInstance().defaultParams.get("isNNB") != null) && (BrasaVia.getInstance().defaultParams.get("isNNB").equals("1"))) {
			// Spaces are removed and the name lowercased, so last_edition "North Shore" looks for
			// logo_northshore.gif.
			String lastEdition = BrasaVia.getInstance().prefs.getString("last_edition", "").replace(" ", "").toLowerCase();
	
			// With an empty edition nothing is loaded and the header visibility is left unchanged.
			if (!lastEdition.equals("")) {
				String path = BrasaVia.getInstance().localStorage + "/exec/hybrid/header/logo_" + lastEdition + ".gif";

				Log.d("D", "JSON PARSE DEBUG CHECKING IS NNB DETECTED PATH FOR HEADER IMAGE = " + path);

				if (new File(path).exists()) {
					Drawable drawable = Drawable.createFromPath(path);
					articleHeaderImage.setImageDrawable(drawable);
				} else {
					headerContainer.setVisibility(View.GONE);
				}
			}
		} else if (url.contains("http")) {
			((AQuery) mAQuery.id(articleHeaderImage)).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}
			});
		} else {

			// Used when the url has no "http"; the url value itself is then ignored.
			String path = BrasaVia.getInstance().localStorage + "/exec/code/images/article-banner.png";
			Log.d("D", "JSON PARSE DEBUG CHECKING PATH FOR HEADER IMAGE = " + path);
			// Need default
			if (new File(path).exists()) {
				Drawable drawable = Drawable.createFromPath(path);
				articleHeaderImage.setImageDrawable(drawable);
			} else {
				headerContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads color, height and percentWidth from headerButtonTablet.hrTop and applies height, width
	 * weight and color to the top rule.
	 */
	public void parseHRTop(String json) {
		JsonElement jsonElement = new JsonParser().parse(json);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		JsonObject headerButtonTablet = jsonObject.getAsJsonObject("headerButtonTablet");
		JsonObject hrTop = headerButtonTablet.getAsJsonObject("hrTop");
		String color = hrTop.get("color").getAsString();
		String height = hrTop.get("height").getAsString();
		String percentWidth = hrTop.get("percentWidth").getAsString();

		Log.d("D", "PARSE HR TOP DEBUG WITH COLOR, HEIGHT, WIDTH = " + color + " " + height + " " + percentWidth);
		
		parseHeightHR(height, "top");
		parsePaddingHR(percentWidth, "top");
		parseColorHR(color, "top");
	}

	/**
	 * Same as parseHRTop for hrBottom, though it applies color first; the local named hrTop here
	 * holds the bottom object.
	 */
	public void parseHRBottom(String json) {
		JsonElement jsonElement = new JsonParser().parse(json);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		JsonObject headerButtonTablet = jsonObject.getAsJsonObject("headerButtonTablet");
		JsonObject hrTop = headerButtonTablet.getAsJsonObject("hrBottom");
		String color = hrTop.get("color").getAsString();
		String height = hrTop.get("height").getAsString();
		String percentWidth = hrTop.get("percentWidth").getAsString();
		
		parseColorHR(color, "bottom");
		parseHeightHR(height, "bottom");
		parsePaddingHR(percentWidth, "bottom");
	}

	/**
	 * Sets the rule container's height in raw pixels, with no density conversion, so "2" gives 2
	 * px. A non-numeric value falls back to 3 px.
	 */
	public void parseHeightHR(String height, String topOrBottom) {
		RelativeLayout.LayoutParams params;
		try {
			if (topOrBottom.equals("top")) {
				params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();

				// The container must have RelativeLayout parameters, since the cast is to
				// RelativeLayout.LayoutParams in both paths.
				params.height = Integer.parseInt(height);
				hrTopContainer.setLayoutParams(params);
			} else {
				params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();

				params.height = Integer.parseInt(height);
				hrBottomContainer.setLayoutParams(params);
			}
			Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING HEIGHT FOR HRTOPORBOTTOM = " + topOrBottom + " " + height);
		} catch (Exception ex) {
			// The fallback repeats the same cast, so only parse failures are recovered here.
			if (topOrBottom.equals("top")) {
				params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
				params.height = 3;
				hrTopContainer.setLayoutParams(params);
			} else {
				params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
				params.height = 3;
				hrBottomContainer.setLayoutParams(params);
			}
		}
	}

	/**
	 * Turns percentWidth into a LinearLayout weight on the rule view, so "80" becomes 0.8; any
	 * failure leaves the weight unchanged.
	 */
	public void parsePaddingHR(String padding, String topOrBottom) {
		try {
			LinearLayout.LayoutParams loparams;
			float weight;

			if (topOrBottom.equals("top")) {
				loparams = (LinearLayout.LayoutParams) hrTop.getLayoutParams();
				// Division by 100 maps a percent to a fraction; the rule's share of the row
				// depends on the weights of its siblings.
				weight = (float) Float.parseFloat(padding) / 100;
				loparams.weight = weight;
				Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRTOP TO BE = " + weight);

				hrTop.setLayoutParams(loparams);
			} else {
				loparams = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();
				weight = (float) Float.parseFloat(padding) / 100;
				loparams.weight = weight;
				Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRBOTTOM TO BE = " + weight);

				hrBottom.setLayoutParams(loparams);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows either the page-info block or a button row on the left, depending on the JSON.
	 */
	public void decideWhatLeftSectionIsAndParseIt(String json) {
		// A plain substring test on the whole JSON text, so the key anywhere in the file selects
		// page-info mode.
		if (json.contains("leftSectionPageInfo")) {
			leftSectionPaperInfo.setVisibility(View.VISIBLE);
			leftSectionButton.setVisibility(View.GONE);
			parseSide("left", "pageInfo", json);
		} else {
			leftSectionButton.setVisibility(View.VISIBLE);
			leftSectionPaperInfo.setVisibility(View.GONE);
			parseSide("left", "button", json);
		}
	}

	/**
	 * Parses one side of the header from headerButtonTablet. Button mode creates an ImageView per
	 * array entry and sets its padding, icon and click action before adding it to the row.
	 * Page-info mode styles the two page-info TextViews. Each step has its own try, so a bad field
	 * only skips that step for that button.
	 */
	public void parseSide(String leftOrRight, String buttonOrPageInfo, String jsonToParse) {
		JsonElement jsonElement = new JsonParser().parse(jsonToParse);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		JsonObject headerButtonTablet = jsonObject.getAsJsonObject("headerButtonTablet");
		JsonArray buttons;
		JsonObject leftSectionPageInfo;
		// This local JsonObject shadows the leftSectionButton LinearLayout field; addToParent uses
		// the field, not this variable.
		JsonObject leftSectionButton;

		String direction;
		String color;
		String size;
		String alignment;
		String padding;
		String font;
		String topLine;
		String bottomLine;
		String enabled;
		String platformRestriction;

		if (leftOrRight.equalsIgnoreCase("left")) {
			if (buttonOrPageInfo.equalsIgnoreCase("button")) {
				leftSectionButton = headerButtonTablet.getAsJsonObject("leftSectionButton");

				buttons = leftSectionButton.getAsJsonArray("leftButtons");

				JsonObject thisJsonObject;
				ImageView thisImageView;
				String function;
				String padding2;
				// A new ImageView per entry keeps each button's click listener and icon separate.
				for (int i = 0; i < buttons.size(); i++) {
					thisImageView = new ImageView(getActivity());
					thisJsonObject = buttons.get(i).getAsJsonObject();
					function = thisJsonObject.get("function").getAsString();
					padding2 = thisJsonObject.get("padding").getAsString();

					try {
						parsePaddingImage(thisImageView, padding2);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION E WITH parsePaddingImage OF IMAGE WITH E = " + e.getMessage());
					}

					try {
						parseIcon(thisImageView, thisJsonObject);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION E WITH parseIcon WITH E = " + e.getMessage());
					}

					// toggleFullScreen is wired only on ten-inch tablets, or on other tablets at
					// orientation 0 or 180. On the left, the button is still added without a click
					// action in other cases, while the right side skips it entirely.
					try {
						if (function.equals("toggleFullScreen")) {
							if (BrasaViaUtil.isTenInchTablet() || (BrasaViaUtil.isTablet() == true 
									&& BrasaViaUtil.isTenInchTablet() == false && 
										(BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180))) {
								parseFunction(thisImageView, function);
							}
						} else if (!function.equals("toggleFullScreen")) {
							parseFunction(thisImageView, function);
						}
							
					} catch (Exception e) {
						Log.d("D", "EXCEPTION E WITH parseFunction WITH E = " + e.getMessage());
					}

					// Added last so the view already has its padding, icon and listener when it
					// enters the row.
					try {
						addToParent("left", thisImageView, thisJsonObject);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION E WITH addToParent E = " + e.getMessage());
					}
				}

				Log.d("D", "JSON PARSE DEBUG numberOfButtonsForLeftside " + buttons.size());
				if (buttons.size() > 0) {
					Log.d("D", "JSON PARSE DEBUG buttons " + buttons.get(0).toString());
				}

			} else {
				// Page-info mode reads every field before any check, so a missing key throws out
				// of this method.
				leftSectionPageInfo = headerButtonTablet.getAsJsonObject("leftSectionPageInfo");

				direction = leftSectionPageInfo.get("direction").getAsString();
				color = leftSectionPageInfo.get("color").getAsString();
				size = leftSectionPageInfo.get("size").getAsString();
				alignment = leftSectionPageInfo.get("alignment").getAsString();
				padding = leftSectionPageInfo.get("padding").getAsString();
				font = leftSectionPageInfo.get("font").getAsString();
				topLine = leftSectionPageInfo.get("topLine").getAsString();
				bottomLine = leftSectionPageInfo.get("bottomLine").getAsString();
				enabled = leftSectionPageInfo.get("enabled").getAsString();
				platformRestriction = leftSectionPageInfo.get("deviceEnabled").getAsString();

				Log.d("D", "JSON PARSE DEBUG ENABLED = " + enabled + " PLATFORM RESTRICTION = " + platformRestriction);

				// Enabled when enabled is "1" and deviceEnabled contains "all", or whenever
				// deviceEnabled contains "android". For example, enabled "0" with "android" still
				// applies the styling.
				if ((enabled.equalsIgnoreCase("1") && platformRestriction.contains("all")) || platformRestriction.contains("android")) {

					// These flags are only ever set to true here. Once set, displayCurrentPageInfo
					// leaves the fixed text in place for the rest of this fragment's life.
					if (!topLine.equalsIgnoreCase("")) {
						customTopLine = true;
					}

					if (!bottomLine.equalsIgnoreCase("")) {
						customBottomLine = true;
					}

					if (customTopLine || customBottomLine) {
						parseBottomAndTopLine(topLine, bottomLine);
					}

					// Each style step is isolated, so a bad color does not stop the font size,
					// padding or font from being applied.
					try {
						parseDirection(direction, alignment);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION WITH parseDirection WITH E = " + e.getMessage());
					}
					try {
						parseColor(color);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION WITH parseColor WITH E = " + e.getMessage());
					}

					try {
						parseFontSize(size);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION WITH parseFontSize WITH E = " + e.getMessage());
					}

					try {
						parsePaddingText(padding);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION WITH parsePaddingText WITH E = " + e.getMessage());
					}

					try {
						parseFont(font);
					} catch (Exception e) {
						Log.d("D", "EXCEPTION WITH parseFont WITH E = " + e.getMessage());
					}

				}

			}
		} else {
			// Only button mode exists for the right side; a call with "pageInfo" and "right" does
			// nothing.
			if (buttonOrPageInfo.equalsIgnoreCase("button")) {
				leftSectionButton = headerButtonTablet.getAsJsonObject("rightSectionButton");

				buttons = leftSectionButton.getAsJsonArray("rightButtons");
				JsonObject thisJsonObject;
				ImageView thisImageView;
				String function;
				String padding2;

				boolean parse;
				for (int i = 0; i < buttons.size(); i++) {
					parse = false;
					thisImageView = new ImageView(getActivity());
					thisJsonObject = buttons.get(i).getAsJsonObject();
					function = thisJsonObject.get("function").getAsString();
					padding2 = thisJsonObject.get("padding").getAsString();

					// parse stays false for toggleFullScreen outside the allowed devices, so that
					// entry is neither styled nor added.
					if (function.equals("toggleFullScreen")) {
						if (BrasaViaUtil.isTenInchTablet() || (BrasaViaUtil.isTablet() == true 
								&& BrasaViaUtil.isTenInchTablet() == false && 
									(BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180))) {
							parse = true;
						}
					} else if (!function.equals("toggleFullScreen")) {
						parse = true;
					}

					// Same four steps as the left side, each in its own try.
					if (parse) {
						try {
							parsePaddingImage(thisImageView, padding2);
						} catch (Exception e) {
							Log.d("D", "EXCEPTION IN parsePaddingImage WITH E = " + e.getMessage());
						}

						try {
							parseIcon(thisImageView, thisJsonObject);
						} catch (Exception e) {
							Log.d("D", "EXCEPTION IN parseIcon WITH E = " + e.getMessage());
						}

						try {
							parseFunction(thisImageView, function);
						} catch (Exception e) {
							Log.d("D", "EXCEPTION IN parseFunction WITH E = " + e.getMessage());
						}

						try {
							addToParent("right", thisImageView, thisJsonObject);
						} catch (Exception e) {
							Log.d("D", "EXCEPTION IN addToParent WITH E = " + e.getMessage());
						}
					}
				}

				Log.d("D", "JSON PARSE DEBUG numberOfButtonsForLeftside " + buttons.size());
				if (buttons.size() > 0) {
					Log.d("D", "JSON PARSE DEBUG buttons " + buttons.get(0).toString());
				}
			}
		}
	}

	/**
	 * Loads the button's image from iconUrlOn. A value containing "http" is fetched with memory
	 * and file caching, and anything else selects a bundled drawable by the button's function name
	 * instead of by the URL value.
	 */
	public void parseIcon(ImageView imageView, JsonObject jsonObject) {
		JsonElement jsonElement = jsonObject.get("iconUrlOn");
		JsonElement jsonElementFunction = jsonObject.get("function");
		String imageUrl = jsonElement.getAsString();

		Log.d("D", "JSON PARSE DEBUG CHECKING IMAGE URL " + imageUrl);

		// The match is a substring test, so any value containing "http" is treated as a remote
		// address.
		if (imageUrl.contains("http")) {
			Log.d("D", "JSON PARSE DEBUG IMAGE CONTAINED HTTP, LOADING");

			((AQuery) mAQuery.id(imageView)).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}
			});

		} else {
			// The function name, not the iconUrlOn value, picks the local drawable.
			setCorrectDrawableForLocalFunction(imageView, jsonElementFunction.getAsString());
		}
	}

	public void setWidthAndHeight(ImageView imageView, JsonObject jsonObject) {
		jsonObject.get("function").getAsString();
		jsonObject.get("function").getAsString();
	}

	/**
	 * Attaches the click action named by the JSON function string. Names without a case, such as
	 * "openLiveNews", which has an icon, get no listener.
	 */
	public void parseFunction(ImageView imageView, String function) {
		Log.d("D", "JSON PARSE DEBUG LEFT SIDE ARTICLE SET FUNCTION = " + function);
		// A switch on a String matches case-sensitively, so "Print" would fall through without a
		// listener.
		switch (function) {
			case "toggleFullScreen":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Flips full screen and persists the choice in openInFullScreen,
								// so the flag and the preference always change together.
								if (!BrasaVia.getInstance().currentlyFullScreen) {
									BrasaVia.getInstance().prefs.edit().putBoolean("openInFullScreen", true).apply();
									BrasaVia.getInstance().resizeFragments("open", true);
									BrasaVia.getInstance().currentlyFullScreen = true;
								} else {
									BrasaVia.getInstance().prefs.edit().putBoolean("openInFullScreen", false).apply();
									BrasaVia.getInstance().resizeFragments("open", false);
									BrasaVia.getInstance().currentlyFullScreen = false;
								}
							}
						}
				);
				break;
			case "print":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The article is read at click time, so the button prints whatever
								// mCurrentEditorial holds then.
								if (mCurrentEditorial != null) {
									String html;
									String title;
									String url;

									html = mCurrentEditorial.getHtml();
									title = mCurrentEditorial.getTitle();
									url = "local://xc_printContent?html=" + html + "&title=" + title;
									BrasaVia.getInstance().handleLocal(url);
								} else {
									Toast.makeText(getContext(), "Something went wrong with printing", Toast.LENGTH_SHORT).show();
								}
							}
						}
				);
				break;
			case "closeArticle":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Same path as the JSON closeArticle function on the header image,
								// since both call closeArticle directly.
								closeArticle();
							}
						}
				);
				break;
			case "toggleGraphic":
				// graphicToggleButton and textToSpeechButton are assigned only when the JSON lists
				// these functions. setOnState/setOffState do nothing when they are null, as in a
				// layout without these buttons.
				graphicToggleButton = imageView;
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								toggleGraphic();
							}
						}
				);
				break;
			case "share":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								share();
							}
						}
				);
				break;
			case "fontIncrease":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								increaseFont();
							}
						}
				);
				break;
			case "fontDecrease":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								decreaseFont();
							}
						}
				);
				break;
			case "toggleTextToSpeech":
				textToSpeechButton = imageView;
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								toggleTextToSpeechButton(imageView);
							}
						}
				);
				break;
			// The network share buttons call share(int) with a code: shareEmail passes 0 and the
			// three network cases pass 1, 2 and 3 as shown in their case labels.
			case "shareEmail":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								share(0);
							}
						}
				);
				break;
			case "shareReddit":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								share(3);
							}
						}
				);
				break;
			case "shareTwitter":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								share(2);
							}
						}
				);
				break;
			case "shareFacebook":
				imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								share(1);
							}
						}
				);
				break;
		}
	}

	/**
	 * Sets the "on" icon for speech or graphic toggling: the drawable named tts_off for speech and
	 * the graphic-toggle-graphic drawable for the graphic toggle. Text mode uses this state for
	 * the graphic toggle.
	 */
	public void setOnState(String functionName, ImageView thisImageView) {
		Drawable drawableToSet = null;
		switch (functionName) {
			case "toggleTextToSpeech":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_tts_off_nam);
				break;
			case "toggleGraphic":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_graphic_toggle_graphic_nam);
				break;
		}

		// A null view, meaning the JSON defines no such button, is skipped; an unknown function
		// name would set a null drawable and clear the icon.
		if (thisImageView != null) {
			thisImageView.setImageDrawable(drawableToSet);
		}
	}

	/**
	 * Counterpart of setOnState with the opposite drawables; graphic mode and stopped speech use
	 * this state.
	 */
	public void setOffState(String functionName, ImageView thisImageView) {
		Drawable drawableToSet = null;
		switch (functionName) {
			case "toggleTextToSpeech":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_tts_on_nam);
				break;
			case "toggleGraphic":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_graphic_toggle_text_nam);
				break;
		}

		if (thisImageView != null) {
			thisImageView.setImageDrawable(drawableToSet);
		}
	}

	/**
	 * Shares the current article through a server-issued link. It shows the progress dialog, asks
	 * the site's share endpoint for a share id and title, and on HTTP 200 opens the platform share
	 * sheet with the title and a publink URL.
	 */
	public void share() {

		// The dialog is hidden in the callback, whatever the response code.
		mProgressDialog.setTitle(Translator.getInstance().loading);
		mProgressDialog.show();

		Editorial thisEditorial = null;

		if (whichArrayToUse == 0) {
			thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
		} else if (whichArrayToUse == 1) {
			thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
		} else if (whichArrayToUse == 2) {
			thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
		} else if (whichArrayToUse == 3) {
			thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);

		} else if (whichArrayToUse == 4) {
			thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
		} else if (whichArrayToUse == 5) {
			thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
		}

		// versionDir, siteDomain and pSetup come from defaultParams and go into the request as
		// given; edition, section and filename are URI-encoded.
		if (thisEditorial != null) {
			String versionDir = BrasaVia.getInstance().defaultParams.get("versionDir");
			String siteDomain = BrasaVia.getInstance().defaultParams.get("siteDomain");
			String pSetup = BrasaVia.getInstance().defaultParams.get("pSetup");
			String url;
			// The mode is taken from the visible view before the request, so the shared link
			// records text or graphic.
			String shareType = determineShareType();

			if (siteDomain.contains("http")) {
				url = siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup +
						"&action=share&target=en&issue=" + thisEditorial.getIssue() + "&edition=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getEdition())) +
						"&section=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getSection())) + "&filename=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getFilename())) +
						"&page=" + thisEditorial.getPageId() + "&article=" + thisEditorial.getXmlId() +
						"&artmode=" + shareType;
			} else {
				url = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup +
						"&action=share&target=en&issue=" + thisEditorial.getIssue() + "&edition=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getEdition())) +
						"&section=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getSection())) + "&filename=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getFilename())) +
						"&page=" + thisEditorial.getPageId() + "&article=" + thisEditorial.getXmlId() +
						"&artmode=" + shareType;
			}
			Log.d("D", "JSON PARSE DEBUG CHECKING SHARE URL = " + url);

			// The AQuery callback runs after the request finishes; the response body arrives as a
			// String and is parsed as JSON.
			mAQuery.ajax(url, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String html, AjaxStatus status) {
					Log.d("D", "JSON PARSE DEBUG IN CALLBACK WITH STATUS == " + status.getCode() + " AND MESSAGE = " + status.getError() + " " + status.getMessage());
					// Runs first so the dialog closes for both success and error.
					mProgressDialog.hide();
					// Only a 200 response builds the share intent; any other code shows a toast
					// with that code.
					if (status.getCode() == 200) {
						String shareUrl;
						Log.d("D", "JSON PARSE DEBUG IN CALLBACK WITH STATUS == 200 AND RETURN = " + html.toString());
						JsonElement jsonElement = new JsonParser().parse(html);
						JsonObject jsonObject = jsonElement.getAsJsonObject();
						// The response must contain both shareid and title; the title may contain
						// HTML, which Html.fromHtml turns into plain text for the message.
						String shareId = jsonObject.get("shareid").getAsString();
						String title = jsonObject.get("title").getAsString();
						try {
							Log.d("D", "TITLE SHARE DEBUG WITH TITLE = " + title);
							Log.d("D", "TITLE SHARE DEBUG WITH FROM HTML = " + Html.fromHtml(title));
						} catch (Exception ex) {
						}

						// The share link is the domain, with a scheme added when missing, followed
						// by publink.php and the returned id.
						shareUrl = (siteDomain.contains("http") ? "" : "http://") + siteDomain + "/publink.php?shareid=" + shareId;

						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + " " + shareUrl);

						String subjectToUse;

						// The email subject is optional and is URL-decoded; a missing key or a
						// decode failure leaves it empty.
						if (BrasaVia.getInstance().defaultParams != null && BrasaVia.getInstance().defaultParams.containsKey("emailSubject")) {
							subjectToUse = BrasaVia.getInstance().defaultParams.get("emailSubject");
						} else {
							subjectToUse = "";
						}


						Log.d("D", "SHARE DEBUG WITH SUBJECT 1 = " + subjectToUse);
						try {
							subjectToUse = URLDecoder.decode(subjectToUse, "UTF-8");
						} catch (Exception e) {
							subjectToUse = "";
						}
						Log.d("D", "SHARE DEBUG WITH SUBJECT AFTER DECODE 1 = " + subjectToUse);

						sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectToUse);
						sendIntent.setType("text/plain");
						// ACTION_SEND with type text/plain lets the user pick any app that handles
						// shared text.
						startActivity(sendIntent);
					} else {
						// The toast shows the AjaxStatus code, which AQuery reports even for
						// failures.
						Toast.makeText(mContext, "Error " + status.getCode(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Reports "graphic" when the current page's graphic WebView has a positive measured height and
	 * "text" otherwise, including when the view cannot be found.
	 */
	public String determineShareType() {
		String toReturn = "text";
		try {
			WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
			// A graphic view hidden by hideWebView measures 0, so only a shown graphic view
			// counts.
			if (currentWebViewGraphic.getMeasuredHeight() > 0) {
				toReturn = "graphic";
			}
		} catch (Exception ex) {
		}

		return toReturn;
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// Null becomes the bare word null, so inside the caller's quotes it arrives as the text
		// 'null'.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Asks the page view's art_createShare script to share the current article using the numeric
	 * type from the button (0 to 3). Page is fixed at "001", url is empty and artmode is "text".
	 * For issue A, article 12 and type 2 the call ends with '001',12,'','text',2);.
	 */
	public void share(int type) {
		Editorial thisEditorial = null;

		if (whichArrayToUse == 0) {
			thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
		} else if (whichArrayToUse == 1) {
			thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
		} else if (whichArrayToUse == 2) {
			thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
		} else if (whichArrayToUse == 3) {
			thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);

		} else if (whichArrayToUse == 4) {
			thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
		} else if (whichArrayToUse == 5) {
			thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
		}

		if (thisEditorial != null) {
			String issue;
			String edition;
			String section;
			String filename;
			String page;
			int article;
			int shareType;
			String artmode;
			String url;

			issue = thisEditorial.getIssue();
			edition = thisEditorial.getEdition();
			section = thisEditorial.getSection();
			filename = thisEditorial.getFilename();
			// The page value is not taken from the entry but fixed as the literal "001".
			page = "001";
			article = thisEditorial.getXmlId();
			url = "";
			artmode = "text";
			shareType = type;

			// Only the four string fields pass through escapeJs; article and shareType are ints
			// and url, artmode and page are literals.
			String art_createShare = "art_createShare('" + escapeJs(issue) + "','" + escapeJs(edition) + "','" + escapeJs(section) + "','" + escapeJs(filename) + "','" + page + "'," + article + ",'" + url + "','" + artmode + "'," + shareType + ");";

			BrasaVia.getInstance().executeJavascript(art_createShare);

			// handleDefault receives the empty url built above.
			BrasaVia.getInstance().handleDefault(url);

			Log.d("D", "JSON PARSE DEBUG " + type + "  CALLING ART_CREATESHARE WITH JS CALL = " + art_createShare);
		}
	}

	/**
	 * Adds a header button to the left or right row at the size given in the JSON in dp. Example:
	 * 32 dp at density 2.0 gives 64 pixels.
	 */
	public void addToParent(String leftOrRight, ImageView imageView, JsonObject jsonObject) {

		// getAsInt requires numeric height and width fields; applyDimension converts them from dp
		// to pixels before the int cast truncates.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jsonObject.get("height").getAsInt(), getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jsonObject.get("width").getAsInt(), getResources().getDisplayMetrics());

		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
		imageParams.gravity = Gravity.CENTER;
		// The margins are raw pixels, so they are not scaled with density as the size is.
		imageParams.leftMargin = 15;
		imageParams.rightMargin = 15;

		Log.d("D", "JSON PARSE DEBUG SETTING WIDTH AND HEIGHT OF IMAGE TO " + width + " " + height);
		Log.d("D", "JSON PARSE DEBUG SETTING LEFT AND RIGHT MARGIN = 15");


		if (leftOrRight.equalsIgnoreCase("left")) {
			leftSectionButton.addView(imageView, imageParams);
		} else {
			rightSectionButton.addView(imageView, imageParams);
		}
	}

	/**
	 * Fills the two page-info lines for an entry unless the JSON fixed them. Editorial entries get
	 * the section (or the search term) on top and the page number with the position in the list
	 * below. Other types get the section and an empty bottom line.
	 */
	public void displayCurrentPageInfo(Editorial thisEditorial) {
		// The type test uses contains on the lowercased type, matching the rule
		// determineWhichArrayToUse uses for list 1.
		if (thisEditorial.getType().toLowerCase().contains("editorial")) {
			int sizeOfCurrentArray;

			if (customTopLine == false) {
				// In search mode the container is forced vertical and the top line shows "Search:
				// " with the saved lastSearch term.
				if (whichArrayToUse == 0) {
					pageInfoContainer.setOrientation(LinearLayout.VERTICAL);
					pageInfoSection.setText("Search: " + mPrefs.getString("lastSearch", ""));
				} else {
					// Both branches set the same text; the section may hold HTML, which
					// Html.fromHtml decodes before a trailing space is added.
					if (!BrasaViaUtil.isTablet()) {
						pageInfoSection.setText(Html.fromHtml(thisEditorial.getSection()) + " ");

					} else {
						pageInfoSection.setText(Html.fromHtml(thisEditorial.getSection()) + " ");
					}
				}
			}

			if (customBottomLine == false) {
				if (whichArrayToUse == 0) {
					pageInfoTitle.setText((mCurrentPosition + 1) + " of " + SharedVariables.searchItems.size() + " results");
				} else {
					// A non-empty shown page wins over the stored page, and both pass through
					// SharedFunctions.normalizePage after the localized page label.
					String page; 
					if(thisEditorial.getShownPage() != null && !thisEditorial.getShownPage().equals("")){
						page = BrasaVia.getInstance().getResources().getString(R.string.page).concat(" ").concat(SharedFunctions.normalizePage(thisEditorial.getShownPage()));
					}else{
						page = BrasaVia.getInstance().getResources().getString(R.string.page).concat(" ").concat(SharedFunctions.normalizePage(thisEditorial.getPage()));
					}
					// The total comes from the list named by whichArrayToUse, so it matches the
					// list the position indexes.
					sizeOfCurrentArray = getCurrentArraySize();

					// mCurrentPosition is zero-based, so index 2 in a list of 40 shows "(3/40)".
					String valRange =     "("+String.valueOf(mCurrentPosition +1)+"/"+String.valueOf(sizeOfCurrentArray)+")";

          String combined = page.concat("        ").concat(valRange);

					SpannableString ss1=new SpannableString(combined);

					// The page label keeps full size; the eight spaces between the two parts get
					// no span.
					ss1.setSpan(new RelativeSizeSpan(1.00f), 0, page.length(), 0);
					// The 0.85 span starts after the page text and the eight spaces, so with a
					// page part of 6 characters it covers from index 14 to the end.
					ss1.setSpan(new RelativeSizeSpan(0.85f), (page.length() + 8), ss1.length(), 0);

					pageInfoTitle.setText(ss1);
				}
			}
		} else {

			// Non-editorial entries show only the section, falling back to the raw section text if
			// HTML decoding throws.
			if (customTopLine == false) {
				try {
					pageInfoSection.setText(Html.fromHtml(thisEditorial.getSection() + " "));

				} catch (Exception ex) {
					pageInfoSection.setText(thisEditorial.getSection() + " ");
				}
			}

			if (customBottomLine == false) {
				try {
					// The bottom line is cleared for these entries; the catch would show the page
					// id instead.
					pageInfoTitle.setText("");
				} catch (Exception ex) {
					pageInfoTitle.setText(thisEditorial.getPageId() + " ");
				}
			}
		}
	}

	/**
	 * Any selector value outside 0 to 4, including -1, counts the full allEditorials list,
	 * matching the catch-all in onPageSelected.
	 */
	public int getCurrentArraySize() {
		int sizeOfCurrentArray = (whichArrayToUse == 0) ? SharedVariables.searchItems.size()
				: (whichArrayToUse == 1) ? SharedVariables.editorials.size()
				: (whichArrayToUse == 2) ? SharedVariables.editorialsAndAds.size()
				: (whichArrayToUse == 3) ? SharedVariables.editorialsAndGraphic.size()
				: (whichArrayToUse == 4) ? SharedVariables.allEditorialsWithoutPageLayouts.size()
				: SharedVariables.allEditorials.size();

		return sizeOfCurrentArray;
	}

	/**
	 * Picks a bundled drawable by function name for buttons without a remote icon; unknown names
	 * set a null drawable, which clears the image.
	 */
	public void setCorrectDrawableForLocalFunction(ImageView image, String functionName) {
		Drawable drawableToSet = null;
		Log.d("D", "JSON PARSE DEBUG DRAWABLE NAME = " + functionName);
		switch (functionName) {
			case "toggleFullScreen":
				// The full-screen icon depends on orientation: any value other than 0 and 180 uses
				// the left-to-right variant.
				if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180) {
					drawableToSet = getActivity().getResources().getDrawable(R.drawable.new_toggle_left_to_right);
				} else {
					drawableToSet = getActivity().getResources().getDrawable(R.drawable.new_toggle);
				}
				break;
			case "print":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.print_nam);
				break;
			case "toggleGraphic":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_graphic_toggle_graphic_nam);
				break;
			case "closeArticle":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_close_nam);
				break;
			case "share":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_share_nam);
				break;
			case "openLiveNews":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_rss_nam);
				break;
			case "fontIncrease":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_font_increase);
				break;
			case "fontDecrease":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_font_decrease);
				break;
			case "toggleTextToSpeech":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ic_action_tts_on_nam);
				break;
			case "shareEmail":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.ipad_email_icon_2);
				break;
			case "shareReddit":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.reddit_share_icon);
				break;
			case "shareTwitter":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.twitter_share_icon);
				break;
			case "shareFacebook":
				drawableToSet = getActivity().getResources().getDrawable(R.drawable.facebook_share_icon);
				break;
		}
		// The drawable was resolved before the try, so only the set itself is guarded.
		try {
			image.setImageDrawable(drawableToSet);
		} catch (Exception ex) {
		}
	}

	/**
	 * Only "leftToRight" and "topToBottom", case-insensitive, are recognised; any other value
	 * leaves both the orientation and the alignment unchanged.
	 */
	public void parseDirection(String direction, String alignment) {
		if (direction.equalsIgnoreCase("leftToRight")) {
			pageInfoContainer.setOrientation(LinearLayout.HORIZONTAL);

			parseAlignment(alignment, "leftToRight");
		} else if (direction.equalsIgnoreCase("topToBottom")) {
			pageInfoContainer.setOrientation(LinearLayout.VERTICAL);

			parseAlignment(alignment, "topToBottom");
		}
	}

	/**
	 * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names; any failure makes both
	 * lines black.
	 */
	public void parseColor(String color) {
		try {
			pageInfoSection.setTextColor(Color.parseColor(color));
			pageInfoTitle.setTextColor(Color.parseColor(color));
		} catch (Exception ex) {
			pageInfoSection.setTextColor(Color.parseColor("#000000"));
			pageInfoTitle.setTextColor(Color.parseColor("#000000"));
		}
	}

	/**
	 * Same fallback to black as parseColor, applied to the chosen rule's background.
	 */
	public void parseColorHR(String color, String topOrBottom) {
		try {
			Log.d("D", "PARSE HR TOP DEBUG WITH COLOR AND TOPORBOTTOM = " + color + " " + topOrBottom);
			if (topOrBottom.equals("top")) {
				hrTop.setBackgroundColor(Color.parseColor(color));

			} else {
				hrBottom.setBackgroundColor(Color.parseColor(color));
			}

			Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING COLOR FOR HRTOPORBOTTOM = " + topOrBottom + " " + color);
		} catch (Exception ex) {
			if (topOrBottom.equals("top")) {
				hrTop.setBackgroundColor(Color.parseColor("#000000"));
			} else {
				hrBottom.setBackgroundColor(Color.parseColor("#000000"));
			}
		}
	}

	/**
	 * Sets fixed text on both lines; the customTopLine and customBottomLine flags then stop
	 * displayCurrentPageInfo from replacing it.
	 */
	public void parseBottomAndTopLine(String top, String bottom) {
		pageInfoSection.setText(top);
		pageInfoTitle.setText(bottom);
	}

	/**
	 * Sizes are in sp, with the title 4 sp smaller: "18" gives a section at 18 and a title at 14.
	 * A non-numeric value sets both to 20.
	 */
	public void parseFontSize(String size) {
		try {
			pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size));
			// Nothing limits the subtraction, so a size of "4" gives the title 0 sp.
			pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size) - 4);
		} catch (Exception ex) {
			pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

	/**
	 * Applies page-info padding in raw pixels, either as four comma-separated values in left, top,
	 * right, bottom order such as "4,2,4,0" or as one value for every side. Spaces around numbers,
	 * as in "4, 2", or fewer than four parts throw, and nothing is applied.
	 */
	public void parsePaddingText(String padding) {
		int left, right, top, bottom, all;
		try {
			String[] paddingLTRB;
			// Any comma means the four-value form, so "4,2" fails at the third index before any
			// padding is set.
			if (padding.contains(",")) {
				paddingLTRB = padding.split(",");

				left = Integer.parseInt(paddingLTRB[0]);
				top = Integer.parseInt(paddingLTRB[1]);
				right = Integer.parseInt(paddingLTRB[2]);
				bottom = Integer.parseInt(paddingLTRB[3]);

				Log.d("D", "JSON PARSE DEBUG SETTING LTRB FOR PAGE SECTION LEFT = " + left + " " + top + " " + right + " " + bottom);

				pageInfoSection.setPadding(left, top, right, bottom);
				pageInfoTitle.setPadding(left, top, right, bottom);
			} else {
				// A single value is used on all four sides of both TextViews.
				all = Integer.parseInt(padding);

				Log.d("D", "JSON PARSE DEBUG SETTING ALL FOR PAGE SECTION LEFT = " + all);

				pageInfoSection.setPadding(all, all, all, all);
				pageInfoTitle.setPadding(all, all, all, all);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same parsing rules as parsePaddingText, applied to one ImageView; a malformed value leaves
	 * its padding unchanged.
	 */
	public void parsePaddingImage(ImageView image, String padding) {
		int left, right, top, bottom, all;
		try {
			String[] paddingLTRB;
			if (padding.contains(",")) {
				paddingLTRB = padding.split(",");

				left = Integer.parseInt(paddingLTRB[0]);
				top = Integer.parseInt(paddingLTRB[1]);
				right = Integer.parseInt(paddingLTRB[2]);
				bottom = Integer.parseInt(paddingLTRB[3]);

				Log.d("D", "JSON PARSE DEBUG SETTING LTRB FOR Image = " + left + " " + top + " " + right + " " + bottom);

				image.setPadding(left, top, right, bottom);
			} else {
				all = Integer.parseInt(padding);

				Log.d("D", "JSON PARSE DEBUG SETTING ALL FOR IMAGE = " + all);

				image.setPadding(all, all, all, all);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Applies a font given as "face,style" to both page-info lines. "custom" with a URL style
	 * downloads a font file once into the app files directory and reuses it afterwards. serif,
	 * sansSerif and default take bold, italic or, for any other style, normal. A value without a
	 * comma throws at the second part and nothing changes.
	 */
	public void parseFont(String font) {
		Typeface typeface = null;
		try {
			// Both parts are trimmed, so "serif, bold" works for the built-in faces.
			String fontFace = (font.split(","))[0].trim();
			String style = (font.split(","))[1].trim();

			// Only the custom face treats the second part as a URL, and it must contain "http".
			if (fontFace.equalsIgnoreCase("custom") && style.contains("http")) {
				// The file path is the URL string placed under the files directory, so the
				// existence check serves as the cache of an earlier download.
				File targetDirectory = new File(getActivity().getFilesDir(), style);
				if (targetDirectory.exists()) {
					typeface = Typeface.createFromFile(targetDirectory);
					pageInfoSection.setTypeface(typeface);
					pageInfoTitle.setTypeface(typeface);
				} else {
					// The download runs asynchronously; the typeface is applied in the callback
					// only if a file came back.
					mAQuery.download(style, targetDirectory, new AjaxCallback<File>() {
						@Override
						public void callback(String url, File downloadedFile, AjaxStatus status) {
							if (downloadedFile != null) {
								Typeface currentTypeface = Typeface.createFromFile(downloadedFile);
								pageInfoSection.setTypeface(currentTypeface);
								pageInfoTitle.setTypeface(currentTypeface);
							}
						}
					});
				}
			} else {
				Log.d("D", "JSON PARSE DEBUG WITH FONTFACE AND STYLE = " + fontFace + " " + style);

				// An unrecognised face leaves typeface null, which is still passed to both
				// setTypeface calls below.
				if (fontFace.equalsIgnoreCase("serif")) {
					if (style.equalsIgnoreCase("bold")) {
						typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
					} else if (style.equalsIgnoreCase("italic")) {
						typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
					} else {
						typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
					}
				} else if (fontFace.equalsIgnoreCase("sansSerif")) {
					if (style.equalsIgnoreCase("bold")) {
						typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
					} else if (style.equalsIgnoreCase("italic")) {
						typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
					} else {
						typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
					}
				} else if (fontFace.equalsIgnoreCase("default")) {
					if (style.equalsIgnoreCase("bold")) {
						typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
					} else if (style.equalsIgnoreCase("italic")) {
						typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
					} else {
						typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
					}
				}

				// Both lines always share one typeface.
				pageInfoSection.setTypeface(typeface);
				pageInfoTitle.setTypeface(typeface);

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * For "topToBottom" each TextView gets new wrap-content parameters with the requested layout
	 * gravity. For "leftToRight" the container's gravity is set instead.
	 */
	public void parseAlignment(String alignment, String direction) {
		if (direction.equalsIgnoreCase("topToBottom")) {

			LinearLayout.LayoutParams params;

			try {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// An unrecognised alignment still replaces both views' parameters, with no gravity
				// set.
				if (alignment.equalsIgnoreCase("left")) {
					params.gravity = Gravity.LEFT;
				} else if (alignment.equalsIgnoreCase("right")) {
					params.gravity = Gravity.RIGHT;
				} else if (alignment.equalsIgnoreCase("center")) {
					params.gravity = Gravity.CENTER;
				}

				pageInfoSection.setLayoutParams(params);
				pageInfoTitle.setLayoutParams(params);
			} catch (Exception ex) {
				// On failure both views fall back to left text gravity.
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.LEFT;
				pageInfoSection.setGravity(Gravity.LEFT);
				pageInfoTitle.setGravity(Gravity.LEFT);
			}
		} else {
			// In the horizontal case an unrecognised alignment leaves the container's gravity
			// unchanged.
			if (alignment.equalsIgnoreCase("left")) {
				pageInfoContainer.setGravity(Gravity.LEFT);
			} else if (alignment.equalsIgnoreCase("right")) {
				pageInfoContainer.setGravity(Gravity.RIGHT);
			} else if (alignment.equalsIgnoreCase("center")) {
				pageInfoContainer.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * Adds a RelativeLayout rule to the image's existing parameters; the parent must be a
	 * RelativeLayout.
	 */
	public void parseAlignmentImage(ImageView image, String alignment) {
		// The same parameters object is reused, so rules accumulate: a call with "left" followed
		// by one with "right" leaves both rules set.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		if (alignment.equalsIgnoreCase("left")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (alignment.equalsIgnoreCase("right")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (alignment.equalsIgnoreCase("center")) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		image.setLayoutParams(params);
	}

	/**
	 * Exposes the static search flag last set by onCreateView or goToArticle.
	 */
	public static boolean getFromSearch() {
		return fromSearch;
	}
}
