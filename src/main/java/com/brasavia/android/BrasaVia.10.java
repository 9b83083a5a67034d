package com.brasavia.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.cocosw.bottomsheet.BottomSheet;
import com.brasavia.android.ModuleClasses.ArticleMode.ArticleMode;
import com.brasavia.android.ModuleClasses.ArticleMode.Index;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.OptionPageMode.OptionPageModeOffline;
import com.brasavia.android.ModuleClasses.SearchMode.SearchModeOffline;
import com.brasavia.android.ModuleClasses.ThumbnailMode.ThumbnailMode;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import java.net.URLEncoder;
import java.util.Hashtable;
import org.json.JSONArray;

/**The BrasaVia activity. Here it swaps the fragment shown in the article area,
 * opening articles, indexes, thumbnails, offline option pages and search, plus page transforms, index icon graying, text drawn onto bitmaps, and favorites lookup and deletion.*/
public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener 
{

	public ImageView upImage;

	public ImageView nextImage;

	public ImageView prevImage;

	public Context myAppContext;

	public boolean clearArticleViewPager;

	public boolean resizeFragments;
	
	public DatabaseHandler mDatabaseHandler;

	public SharedPreferences prefs;

	public static float screenDensity = 0.0f;

	public enum CURRENTSTATE {NONE(5),
	    THUMB(4),
	    SEARCH(3),
	    ARTICLE(2),
	    BROWSE(1);

		private final int state;
		CURRENTSTATE(int state) {
	        this.state = state;
	    }
	}
	public CURRENTSTATE currentState;


	//FUNCTION TO CHANGE THE TRANSFORMATION OF THE ARTICLE VIEWPAGER VIEWS WHISH CAN BE SELECTED IN THE OPTIONS PAGE BUTTONS
	public void changeTransformation(View view) {
		try{
			// A different fragment type in the article area makes this cast throw, which the catch
			// below absorbs, so the tap then does nothing.
			ArticleMode  myArticleModeObj = (ArticleMode) getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			switch(view.getId()) {
			case R.id.buttonOne:
				// The true flag draws pages in reverse order, which these transformers rely on for
				// stacking.
				myArticleModeObj.mViewPager.setPageTransformer(true, new FlipHorizontalTransformer());
				break;
			case R.id.buttonTwo:
				myArticleModeObj.mViewPager.setPageTransformer(true, new AccordionTransformer());
				break;
			case R.id.buttonThree:
				myArticleModeObj.mViewPager.setPageTransformer(true, new DepthPageTransformer());
				break;
			case R.id.buttonFour:
				myArticleModeObj.mViewPager.setPageTransformer(true, new TabletTransformer());
				break;
			case R.id.buttonFive:
				myArticleModeObj.mViewPager.setPageTransformer(true, new ScaleInOutTransformer());
				break;
			case R.id.buttonSix:
				myArticleModeObj.mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
				break;
			case R.id.buttonSeven:
				myArticleModeObj.mViewPager.setPageTransformer(true, new RotateUpTransformer());
				break;
			case R.id.buttonEight:
				myArticleModeObj.mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
				break;
			case R.id.buttonNine:
				myArticleModeObj.mViewPager.setPageTransformer(true, new FlipVerticalTransformer());
				break;
			}
		}
		catch(Exception e) {
			//ignored: the article fragment may not be an ArticleMode
		}
	}

	//EXTRACTS THE ISSUE DATE FROM A PATH STRING
	public String getIssueDateFromPath(String path) {
		// The last path segment must start with yyyyMMdd, for example ".../20140315" gives
		// "2014-03-15".
		String[] exploded = path.split("/");
		String toReturn = exploded[exploded.length-1];
		try {
			String year = toReturn.substring(0, 4);
			String month = toReturn.substring(4, 6);
			String day = toReturn.substring(6, 8);
			Log.d("D", "123546879879546213 returned date =  "+year+"-"+month+"-"+day);
			toReturn = year+"-"+month+"-"+day;
		}
		catch(Exception e) {
			Log.d("D", "123546879879546213 there was an exception parsing the date "+e.getMessage());
		}
		return toReturn;
	}

	public void queryDatabaseForPageNumber(String url) {
		// Everything after the first "?" is parsed as query parameters; with no "?" indexOf is -1
		// and the whole string is parsed.
		Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url.indexOf("?") + 1));
		String s = params.get("issue");
		String filename = params.get("filename");
		String articleId = params.get("xmlid");
		String urlToPass = "";
		// pageid "-1" means the page must be looked up from the filename in the database; a
		// missing pageid key throws here.
		if (params.get("pageid").equals("-1")) {
			//PAGE ID WASN'T FOUND. GO TO DATABASE AND QUERY TO FIND OUT
			Log.d("D", "PAGE ID FROM FILENAME DEBUG GOING TO QUERY DB TO FIND PAGE ID FOR THIS FILENAME = "+filename);
			int correctId = mDatabaseHandler.getPageIdFromFilePath(filename);
			Log.d("D", "PAGE ID FROM FILENAME CORRECT ID  = "+correctId);
			urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+correctId;
		}
		else {
			// When a page id was given, articleId is passed as both articleId and pageId; the
			// received pageid value itself is not used.
			urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+articleId;;
		}
		Log.d("D", "xcGmodeDebug 47 setting to 0");
		// Scrolling is turned back on and gMode reset in the page script before the article opens.
		executeJavascript("pl_enableWebViewScroll();" +
				"xc_gMode = 0;"+
				"pl_exitVm();xc_zoomS();xc_noopMsg();");
		BrasaVia.getInstance().handleLocal(urlToPass);
	}
		/**
		 * This function shows a menu based on what user clicks in the bottom part of the screen in phone mode
		 * @param view Phone button view
		 */
		public void changeMenu(View view) {	
			try{
				switch(view.getId()) {
				case R.id.buttonOnePhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case R.id.buttonTwoPhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case R.id.buttonThreePhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case R.id.buttonFourPhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				}
			}
			catch(Exception e) {
				Log.d("D", "TEST EXCEPTION E = "+e.getMessage());
	
			}
		}
		
		//CLEAR SEARCH VIEW PAGER AND OPEN ARTICLE 
		public void openArticle(String url, boolean fromSearch) {
			Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url.indexOf("?") + 1));
			Log.d("D","SETTING SEARCH ADAPTER DEBUG 1");
	
			// Both ids must be present and not the literal string "null"; otherwise nothing opens,
			// while a non-numeric value throws NumberFormatException.
			if (params.containsKey("pageId") && params.containsKey("articleId") && !params.get("pageId").equals("null") && !params.get("articleId").equals("null")) {
				//here we have received a request to open the article represented by params.get("pageId") and params.get("articleId")
				int pageId = Integer.parseInt(params.get("pageId"));
				int articleId = Integer.parseInt(params.get("articleId"));
				Log.d("D", "IN OPEN ARTICLE WITH PAGEID AND ARTICLEID = "+pageId+" "+articleId);
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
				// A new ArticleMode is created when the area is empty, when another mode occupies
				// it, or when clearArticleViewPager is set; only an existing ArticleMode is
				// reused.
				if(fragment == null) {
					//THERE IS no article open so open new article viewPager
					Fragment mFragment = new ArticleMode();
					Bundle bundle = new Bundle();
					bundle.putInt("page", pageId);
					bundle.putInt("xml", articleId);
					Log.d("D","SETTING SEARCH ADAPTER DEBUG 2 from search = "+fromSearch);

					bundle.putBoolean("fromSearch",fromSearch);
					// A non-empty lastSearch, other than "null", tells the new fragment to show
					// the search results too.
					if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
						bundle.putBoolean("showSearchResult",true);
					}
					mFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else if(fragment instanceof Index || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
					//REPLACE WTH A NEW ARTICLEMODE FRAGMENT
					Fragment mFragment = new ArticleMode();
					Bundle bundle = new Bundle();
					bundle.putInt("page", pageId);
					bundle.putInt("xml", articleId);
					Log.d("D","SETTING SEARCH ADAPTER DEBUG 3 from search = "+fromSearch);

					bundle.putBoolean("fromSearch",fromSearch);
					if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
						bundle.putBoolean("showSearchResult",true);
					}
					mFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else {
					if(clearArticleViewPager) {
						Fragment mFragment = new ArticleMode();
						Bundle bundle = new Bundle();
						bundle.putInt("page", pageId);
						bundle.putInt("xml", articleId);
						Log.d("D","SETTING SEARCH ADAPTER DEBUG 4 from search = "+fromSearch);
	
						bundle.putBoolean("fromSearch",fromSearch);
						if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
							bundle.putBoolean("showSearchResult",true);
						}
						mFragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
					}
					else {
						//REUSE THE OPEN ARTICLEMODE FRAGMENT
						
							Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 params.containsKey('lastSearch') = "+params.containsKey("lastSearch"));
							Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 params.get('lastSearch') = "+params.get("lastSearch"));

							// The reused fragment gets its search flags through ArticleMode's
							// static fields, since its arguments cannot be replaced.
							if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
								ArticleMode.fromSearch = true;
								ArticleMode.showResult = true;
								Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 setting showResult and fromSearch = true");
	
							
						}	Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 from search = "+fromSearch);

						((ArticleMode)fragment).goToArticle(pageId, articleId,fromSearch);
					}
				}
			}
		}

		//GRAY OUT THE NAVIGATION ICONS WHEN ON PHONE MODE AND THE INDEX IS OPEN
		public void grayIndexIcons() {
			// Only logs whether upImage is set; upImage itself is never grayed here.
			if(upImage != null) Log.d("D","UP IMAGE DEBUG IS NOT NULL");
			else Log.d("D","UP IMAGE DEBUG IS NULL");
			if(prevImage != null) {
				// Gray color plus an empty click listener makes the arrows look and act disabled
				// while the index is shown.
				prevImage.setColorFilter(Color.parseColor("#333333")); 
				prevImage.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) { 
				    }
				});
		
			} 
			if(nextImage != null) {
				nextImage.setColorFilter(Color.parseColor("#333333")); 
				nextImage.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    }
				});
			}
		}

		/**
		 * Returns a drawable resource with text written in white bold, centered on it.
		 */
		private BitmapDrawable writeTextOnDrawable(int drawableId, String text) {

			// The decoded resource is immutable, so a mutable ARGB_8888 copy is needed before a
			// Canvas can draw on it.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
					.copy(Bitmap.Config.ARGB_8888, true);

			Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTypeface(tf);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(convertToPixels(myAppContext, 11));

			Rect textRect = new Rect();
			// Text bounds are measured at the 11dp size; if the text reaches within 4px of the
			// bitmap width the size drops to 7dp, and that smaller text is not measured again.
			paint.getTextBounds(text, 0, text.length(), textRect);

			Canvas canvas = new Canvas(bm);

			//If the text is bigger than the canvas , reduce the font size
			if(textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
				paint.setTextSize(convertToPixels(myAppContext, 7));        //Scaling needs to be used for different dpi's

			//Calculate the positions
			int xPos = (canvas.getWidth() / 2);

			//"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
			int yPos;;
			// Density at or below 1.1 gets a 4px baseline nudge, anything above gets 8px;
			// screenDensity starts at 0.0, so until it is set the 4px branch is taken.
			if(screenDensity <= 1.1) {
				// Subtracting (descent + ascent) / 2 centers the glyphs vertically; ascent is
				// negative, so for ascent -10 and descent 3 on a 40px canvas the baseline is 20 +
				// 3.5 + 4, truncated to 27.
				yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 4 ;
			}
			else {
				yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 8 ;
			}
			
			canvas.drawText(text, xPos, yPos, paint);
			return new BitmapDrawable(getResources(),bm); 
		}

		public static int convertToPixels(Context context, int nDP) {
			// Density is read from the given context on each call, so the result follows that
			// context's display metrics.
			final float conversionScale = context.getResources().getDisplayMetrics().density;

			// Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 is
			// 16.5, plus 0.5 gives 17 rather than 16.
			return (int) ((nDP * conversionScale) + 0.5f) ;     

		}


		public void openIndex(String url) {	
			// Phone mode shows the index button bar and then disables the arrows; tablets skip
			// both.
			if(BrasaViaUtil.isTablet() == false) {
				//WE ARE IN PHONE MODE SO SHOW THE BUTTON BAR WITH CORRECT ELEMENTS
				BrasaVia.getInstance().parseButtons(BrasaVia.getInstance().buttonBarPhoneIndex, true);
			}
			if(BrasaViaUtil.isTablet() == false) {
				//WE ARE IN PHONE MODE, DISABLE THE ARROW ICONS UNTIL THE USER OPENS AN ARTICLE, AND DISABLE THE ONCLICK METHOD FOR THOSE ICONS
				grayIndexIcons();//DISABLE THE ARROW ICONS
			}
			Log.d("D","xcGmodeDebug 48 setting to 0");
			// The page script leaves view mode and resets gMode before the index fragment is
			// shown.
			executeJavascript("pl_exitVm();xc_justRotated=true;xc_checkGmode();xc_gMode = 0;");
			Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url.indexOf("?") + 1));
			// Nothing opens unless an issue is given and it is not the string "null".
			if (params.containsKey("issue")  && !params.get("issue").equals("null")) {

				String issue = params.get("issue");
				String openSecondIndexInstead = params.get("openSecondIndexInstead");
				String sectionToOpen = params.get("sectionToOpen");
				// A missing openSecondIndexInstead defaults to "0"; sectionToOpen may stay null.
				if(openSecondIndexInstead == null) openSecondIndexInstead = "0";
				Log.d("D","INDEX DEBUG PHONE WITH issue = "+issue);
				Log.d("D","INDEX DEBUG PHONE WITH openSecondIndexInstead = "+openSecondIndexInstead);
				Log.d("D","INDEX DEBUG PHONE WITH sectionToOpen = "+sectionToOpen);

				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
				if(fragment == null) {
					//ITS THE FIRST TIME THE USER OPENS PARSE INDEX
					Fragment mFragment = new Index();
					Bundle bundle = new Bundle();
					bundle.putString("issue", issue);
					bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
					bundle.putString("sectionToOpen", sectionToOpen);
					mFragment.setArguments(bundle);

					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else if(fragment instanceof ArticleMode || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
					//ANOTHER MODE IS OPEN, REPLACE IT WITH A NEW INDEX
					Fragment mFragment = new Index();
					Bundle bundle = new Bundle();
					bundle.putString("issue", issue);
					bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
					bundle.putString("sectionToOpen", sectionToOpen);
					mFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else {
					//fragment has already been defined 
					Log.d("D","INDEX DEBUG PHONE WITH fragment already open");
					((Index) fragment).loadFirstIndex(issue);
				} 
			}
		}

		/**
		 * Every branch builds a fresh ThumbnailMode, so an open thumbnail view is always replaced;
		 * url is not read.
		 */
		private void openThumbnail(String url, int currentPage) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			if(fragment == null) {
				Fragment mFragment = new ThumbnailMode();
				Bundle bundle = new Bundle();
				bundle.putInt("currentPage", currentPage);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else if(fragment instanceof ArticleMode || fragment instanceof Index|| fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
				Fragment mFragment = new ThumbnailMode();
				Bundle bundle = new Bundle();
				bundle.putInt("currentPage", currentPage);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else {
				Fragment mFragment = new ThumbnailMode();
				Bundle bundle = new Bundle();
				bundle.putInt("currentPage", currentPage);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
		}
		
		/**
		 * Every branch replaces the article area with a fresh OptionPageModeOffline; url is not
		 * read.
		 */
		private void openOptionPageOffline(String url, String offlinePageToLoad) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			if(fragment == null) {
				Fragment mFragment = new OptionPageModeOffline();
				Bundle bundle = new Bundle();
				bundle.putString("offlinePageToLoad", offlinePageToLoad);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else if(fragment instanceof ArticleMode || fragment instanceof Index|| fragment instanceof ThumbnailMode ||fragment instanceof SearchModeOffline) {
				Fragment mFragment = new OptionPageModeOffline();
				Bundle bundle = new Bundle();
				bundle.putString("offlinePageToLoad", offlinePageToLoad);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else {
				Fragment mFragment = new OptionPageModeOffline();
				Bundle bundle = new Bundle();
				bundle.putString("offlinePageToLoad", offlinePageToLoad);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			} 
		}

		/**
		 * Search goes into newspaperFragment, not the article area, and sets currentState to
		 * SEARCH first.
		 */
		private void openSearchPageOffline(String url) {
			currentState = CURRENTSTATE.SEARCH;
			String issue = prefs.getString("last_issue", "");
			Log.d("D","FUNCTION DEBUG WITH LAST ISSUE3 = "+issue);
			// On tablets with no stored search but a known last issue, that issue's index opens
			// alongside, and resizeFragments is set first so layouts adjust.
			if(prefs.getString("lastSearch", "").equals("") && !issue.equals("") && BrasaViaUtil.isTablet()) {
				//no previous search but a last issue is known: on tablet also open that issue's index
				resizeFragments = true;
				String urlOpenIndex = "local://openIndex?issue="+issue;
				openIndex(urlOpenIndex);
			}
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
			if(fragment == null) {
				Fragment mFragment = new SearchModeOffline();
				Bundle bundle = new Bundle();
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
			}
			else if(fragment instanceof ArticleMode || fragment instanceof Index|| fragment instanceof ThumbnailMode ||fragment instanceof OptionPageModeOffline) {
				Fragment mFragment = new SearchModeOffline();
				Bundle bundle = new Bundle();
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
			}
			else {
				Fragment mFragment = new SearchModeOffline();
				Bundle bundle = new Bundle();
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
			} 
		}
		
		public JSONArray getResultsFromFavorites(String path)
		{
			Log.d("D","213546879 BEFORE");
			JSONArray output = null;
			try {
				// Any failure leaves output null, and "null" is then passed to the script.
				output = BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query="+URLEncoder.encode("SELECT * FROM favorites;", "UTF-8")+"&databaseName="+"database.db");
			} catch (Exception e) {
			}
			Log.d("D","213546879 1 OUTPUT AFTER A SELECT Is = "+output);
			// The OptionPage is fetched from the Registry by name; a missing registration gives
			// null here and a NullPointerException below.
			final OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
			Log.d("D","GETPUBRESULTS DEBUG CALLING HERE 1");
			// The rows are embedded in a single-quoted JavaScript string, so a quote inside the
			// JSON would end that string early.
			myOptionPage.webView.loadUrl("javascript: try { xcj_getPublicationStoredResults('"+output+"') } catch (e) {  } ");

			return output;
		}

		public String deleteResultFromFavorite(String pSetupToDelete) {
			Log.d("D","DELETE DEBUG IN DELETE PUB IN NEWSMEM");
			Log.d("D","DELETE DEBUG BEFORE EXECUTING QUERY");
			String output = null;
			//double any quote so the value stays inside the quoted literal
			String escapedPSetup = pSetupToDelete == null ? null : pSetupToDelete.replace("\"", "\"\"");
			try {
				output = BrasaVia.getInstance().sqlHandler.execute("local://xc_getFavorites?query="+URLEncoder.encode("DELETE FROM favorites where pSetup= \""+escapedPSetup+"\";", "UTF-8")+"&databaseName="+"database.db");
			} catch (Exception e) {
			}
			Log.d("D","DELETE DEBUG AFTER EXECUTING QUERY WITH OUTPUT = "+output);
			// After deletion the favorites are read again so the option page shows the current
			// list.
			getResultsFromFavorites("");
			return output;
		}
	
		
}
