/*
 * Builds each cell view for an asymmetric grid of GridItem entries, choosing a layout from the
 * item's category, its column and row span, the device size and stored preferences. Advertisement
 * items become WebViews that render the item's HTML body. In the square and tablet ad branches
 * with no network, they show a saved SquareAd.png instead. Every other item becomes a tile with a
 * section header, a background image, a title, an optional summary and a relative age. Colours,
 * border width, template style and animation speed are read from the "enter2" SharedPreferences
 * file on every call. Ad WebViews load their HTML either on the first global layout or when their
 * expand animation starts, and the public forReloadWebView flag, shared by all cells, decides
 * whether the layout-time load may run.
 */
package com.telsavio.gridview.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.applidium.shutterbug.FetchableImageView;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Breaking;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.gridview.library.widget.AsymmetricGridViewAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The context field used throughout comes from the superclass, and getActualView is the
 * per-position hook it calls to obtain a cell view.
 */
public class MainActivityAdapter extends AsymmetricGridViewAdapter<GridItem> {

	/**
	 * Open Sans face loaded once per adapter, so cells do not reread the asset. It is applied only
	 * when the template style preference is "2.0_consenda".
	 */
	Typeface tf;
	/**
	 * AQuery bound to the adapter's context. It loads images only for ePaper or replica-edition
	 * tiles; all other tiles use FetchableImageView.
	 */
	AQuery aq;

	/**
	 * Shared by every ad cell built by this adapter. A layout-time HTML load clears it, and any ad
	 * animation start sets it back to true, so at most one pending layout listener loads between
	 * two animation starts.
	 */
	public boolean forReloadWebView = true;
	/**
	 * Only the non-ad branch uses this field. The ad branches declare a local variable of the same
	 * name, so their timing never touches it.
	 */
	public int speedModifier = 0;

	/**
	 * Loads the font and creates the AQuery helper once, before any cell is requested.
	 */
	public MainActivityAdapter(final Context context, final AsymmetricGridView listView, List<GridItem> items) {
		super(context, listView, items);
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
		aq = new AQuery(context);
	}

	/**
	 * Tests cases in a fixed order: square ad, tablet ad, any other ad, then non-ad items by span
	 * and screen size. It inflates a fresh view every time with a null parent, and never reuses
	 * convertView. Any exception thrown in any branch is logged by the outer catch. The view is
	 * then returned as far as it was built, or null if inflation had not happened yet.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getActualView(final int position, View convertView, ViewGroup parent) {
		// Stays null if an exception is thrown before a layout is inflated, and that null is what
		// the caller receives.
		View v = null;
		try {
			final GridItem item = getItem(position);
			// Read on each call, so preference changes show up the next time a cell is built.
			SharedPreferences preferences2 = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Animation anim;
			// The first branch takes any ad whose column span equals its row span (for example 1x1
			// or 2x2), on phones and on tablets alike.
			if (item.getCategoryName().equals("Advertisement") && item.getColumnSpan() == item.getRowSpan()) {

				// The no-network path shows a previously saved image instead of loading the HTML.
				boolean Connection = checkConnectionState();
				if (!Connection) {

					// no connection, show the stored image for the ad
					Log.d("D", "1478 No Connection need to load square ad image");
					v = vi.inflate(R.layout.box_image_view, null);

					ImageView boxImageView = (ImageView) v.findViewById(R.id.boxImageView);

					RelativeLayout boxedWebViewContainer = (RelativeLayout) v.findViewById(R.id.boxedWebViewContainer);

					// An unparsable colour string makes Color.parseColor throw. The outer catch
					// handles it, and the cell stays without a border colour or anything set after
					// this point.
					boxedWebViewContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
					String borderPaddingString = preferences2.getString("BorderWidth", "2");
					// The border width is stored as a string of pixels: the default "2" gives 2 px
					// padding on all four sides. Text that is not a number throws
					// NumberFormatException into the outer catch.
					int borderPadding = Integer.parseInt(borderPaddingString);
					boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

					// When the file is absent, the image, header height and header colour are all
					// left as the layout defines them.
					File file = new File(context.getFilesDir() + "/SquareAd.png");
					if (file.exists()) {
						Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/SquareAd.png");
						boxImageView.setImageBitmap(boxImageBitmap);
						boxImageView.setScaleType(ImageView.ScaleType.FIT_XY);

						LinearLayout topAdHeaderImage = (LinearLayout) v.findViewById(R.id.topAdHeaderImage);

						// 40 sp becomes pixels using the display metrics. At a density scale of 2
						// and a font scale of 1, that gives 80 px for the header height.
						if (MainActivity.isTablet == true) {
							//Tablet
							float px = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
									context.getResources().getDisplayMetrics()));

							topAdHeaderImage.getLayoutParams().height = (int) px;
						}

						Log.d("D", "12458 Dead Before Top Color 1");
						topAdHeaderImage.setBackgroundColor(Color.parseColor(preferences2.getString("ArticleTopColor", "#000000")));
						Log.d("D", "12458 Dead After Top Color 1");
					}

				} else {

					// Load HTML snippet into WebView
					v = vi.inflate(R.layout.box_web_view, null);

					final WebView lWebView = (WebView) v.findViewById(R.id.boxWebView);

					LinearLayout layout = (LinearLayout) v.findViewById(R.id.titleLinearLayout);

					LinearLayout boxedWebViewContainer = (LinearLayout) v.findViewById(R.id.boxedWebViewContainer);

					boxedWebViewContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
					String borderPaddingString = preferences2.getString("BorderWidth", "2");
					int borderPadding = Integer.parseInt(borderPaddingString);
					boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

					// Deferred until the first layout pass, because getMeasuredWidth is needed for
					// the scale and is not set right after inflation.
					v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						boolean isLoaded = false;

						@Override
						public void onGlobalLayout() {
							// isLoaded limits each listener to one load. The shared flag also
							// stops it when another cell's listener has already loaded since the
							// last animation start.
							if (!isLoaded && forReloadWebView == true) {

								Log.d("D", "17554 loading the site");

								Log.d("D", "17554 loading the site lWebView.getMeasuredWidth() = " + lWebView.getMeasuredWidth() + " lWebView.getMeasuredHeight() = " + lWebView.getMeasuredWidth());

								// Publishes this WebView's measured width to a static shared with
								// the rest of the app.
								SharedVariables.matrixVariable = lWebView.getMeasuredWidth();

								// The integer product is divided before the cast: a width of 600
								// px gives 60000 / 300 = 200, passed as an initial zoom of 200
								// percent.
								final float Scale = ((lWebView.getMeasuredWidth()) * 100) / 300;

								lWebView.setInitialScale((int) Scale);

								// The body is wrapped with zero margin and padding so the ad fills
								// the box. Relative links in the snippet resolve against the given
								// base URL.
								lWebView.loadDataWithBaseURL("http://www.google.com", "<html><body style='margin:0px; padding:0px'>" + item.getHtml_Body() + "</body></html>", "text/html", null, "");

								isLoaded = true;
								// Cleared after a load so the next ad's layout listener waits
								// until an animation start re-arms it.
								forReloadWebView = false;
							}
						}
					});

					LinearLayout topAdHeader = (LinearLayout) v.findViewById(R.id.topAdHeader);
					topAdHeader.setBackgroundColor(Color.parseColor(preferences2.getString("ArticleTopColor", "#000000")));

					if (MainActivity.isTablet == true) {
						//Tablet
						float px = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
								context.getResources().getDisplayMetrics()));

						topAdHeader.getLayoutParams().height = (int) px;
					}

					// JavaScript and DOM storage are enabled so scripted ad snippets can run.
					lWebView.getSettings().setJavaScriptEnabled(true);

					// On API levels without setAllowContentAccess the call throws
					// NoSuchMethodError. It is logged, and setup continues.
					try {
						lWebView.getSettings().setAllowContentAccess(true);
					} catch (NoSuchMethodError cntre) {
						Log.d("D", "NO SUCH METHOD");
					}

					lWebView.getSettings().setAppCacheEnabled(true);

					lWebView.getSettings().setUseWideViewPort(true);

					lWebView.getSettings().setDomStorageEnabled(true);
					lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					lWebView.setHorizontalScrollBarEnabled(false);
					lWebView.setVerticalScrollBarEnabled(false);

					float f = ((v.getMeasuredWidth()) * 100) / 300;

					// Every navigation from the ad is redirected, so ad links never replace the
					// grid content.
					lWebView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {

							Log.d("D", "1498 loading url = " + url);

							String urlToLoad = url;

							// The target URL travels as the "URLTOLOAD" extra to WebActivity.
							Intent i = new Intent(MainActivityAdapter.this.context, WebActivity.class);

							i.putExtra("URLTOLOAD", urlToLoad);

							context.startActivity(i);

							// Returning true tells the WebView the URL was handled, so it does not
							// load it itself.
							return true;
						}
					});

					// swallow move events so the ad does not scroll
					lWebView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent e) {
							// Only moves are consumed; down and up events return false, so taps
							// still reach the WebView and its links.
							if (e.getAction() == MotionEvent.ACTION_MOVE) {
								return true;
							}
							return false;
						}
					});

					// Only "Normal", "Fast" and "None" animate. Any other stored value leaves the
					// view without an animation, and without the reload it would trigger.
					String animSpeed = preferences2.getString("animSpeed", "Normal");
					Log.d("D", "1002 animSpeed = " + animSpeed);
					if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")) {

						// This local hides the field of the same name, so ad timing never depends
						// on earlier calls.
						int speedModifier = 0;
						Random rand = new Random();
						if (animSpeed.equals("Normal")) {
							speedModifier = 300;
						}
						// nextInt(301) gives 0 to 300. With "Normal" the duration is 300 to 600
						// ms, with "Fast" it is 0 to 300 ms.
						int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier;
						// "None" still runs the animation, only with zero duration, so the start
						// callback and its reload still happen.
						if (animSpeed.equals("None")) {
							randomSlideTransitionSpeed = 0;
						}
						Log.d("D", "1002 Speed Modifier = " + speedModifier);
						anim = AnimationUtils.loadAnimation(context, R.anim.expand);
						anim.setDuration(randomSlideTransitionSpeed);
						anim.setAnimationListener(
								new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										Log.d("D", "ANIMATION START");

										// Re-arms the shared flag so pending layout listeners may
										// load again.
										forReloadWebView = true;

										// Reloads the HTML at the scale derived from the current
										// measured width. This time the width is known, so the
										// zoom matches the laid-out box.
										if (item.getCategoryName().equals("Advertisement")) {
											Log.d("D", "17544 3 Animation for an ad");

											final float Scale = ((lWebView.getMeasuredWidth()) * 100) / 300;
											lWebView.setInitialScale((int) Scale);

											lWebView.loadDataWithBaseURL("http://www.google.com", "<html><body style='margin:0px; padding:0px'>" + item.getHtml_Body() + "</body></html>", "text/html", null, "");
											Log.d("D", "item.getHtml_Body() = " + item.getHtml_Body());
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {}

									@Override
									public void onAnimationEnd(Animation animation) {}
								});

						// Starting the animation fires onAnimationStart, which performs the second
						// HTML load described above.
						v.startAnimation(anim);
					}
				}

			} else if ((item.getCategoryName().equals("Advertisement") && MainActivity.isTablet == true)) {

				// Reached only for ads on tablets whose spans differ, that is wide or tall ad
				// slots.
				boolean Connection = checkConnectionState();
				if (!Connection) {

					// no connection, show the stored image for the ad
					Log.d("D", "1478 No Connection need to load square ad image");
					v = vi.inflate(R.layout.singlerowlistadverimage, null);

					ImageView rowAdverImage = (ImageView) v.findViewById(R.id.rowAdverImage);

					LinearLayout singlerowlistadverimagecontainer = (LinearLayout) v.findViewById(R.id.singlerowlistadverimagecontainer);

					singlerowlistadverimagecontainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
					String borderPaddingString = preferences2.getString("BorderWidth", "2");
					int borderPadding = Integer.parseInt(borderPaddingString);
					singlerowlistadverimagecontainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

					// Uses the same saved SquareAd.png as the square branch, shown in the row
					// layout.
					File file = new File(context.getFilesDir() + "/SquareAd.png");
					if (file.exists()) {
						Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/SquareAd.png");
						rowAdverImage.setImageBitmap(boxImageBitmap);

						// In this layout the header has the id topAdHeader, unlike
						// topAdHeaderImage in the box layout.
						LinearLayout topAdHeaderImage = (LinearLayout) v.findViewById(R.id.topAdHeader);

						if (MainActivity.isTablet == true) {
							//Tablet
							float px = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
									context.getResources().getDisplayMetrics()));

							topAdHeaderImage.getLayoutParams().height = (int) px;
						}

						Log.d("D", "12458 99 Dead Before Top Color 1");
						topAdHeaderImage.setBackgroundColor(Color.parseColor(preferences2.getString("ArticleTopColor", "#000000")));
						Log.d("D", "12458 99 Dead After Top Color 2");
					}

				} else {
					Log.d("D", "10094 Advertisemnts");
					// The row ad layout holds its WebView under the same boxWebView id as the box
					// layout.
					v = vi.inflate(R.layout.singlerowlistadver, null);

					Log.d("D", "14587 221 Inside singlerowlistinflateadver 1 item.getColumnSpan() = " + item.getColumnSpan() + " item.getRowSpan() = " + item.getRowSpan());

					final WebView lWebView = (WebView) v.findViewById(R.id.boxWebView);
					LinearLayout topAdHeader = (LinearLayout) v.findViewById(R.id.topAdHeader);

					topAdHeader.setBackgroundColor(Color.parseColor(preferences2.getString("ArticleTopColor", "#000000")));

					if (MainActivity.isTablet == true) {
						//Tablet
						float px = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
								context.getResources().getDisplayMetrics()));

						topAdHeader.getLayoutParams().height = (int) px;
					}

					lWebView.getSettings().setJavaScriptEnabled(true);
					lWebView.getSettings().setAllowContentAccess(true);
					lWebView.getSettings().setAppCacheEnabled(true);
					// With overview mode and a wide viewport, the page is zoomed out to fit its
					// content width on load.
					lWebView.getSettings().setLoadWithOverviewMode(true);
					lWebView.getSettings().setUseWideViewPort(true);
					lWebView.getSettings().setBuiltInZoomControls(false);
					lWebView.getSettings().setDomStorageEnabled(true);

					lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					lWebView.setHorizontalScrollBarEnabled(false);
					lWebView.setVerticalScrollBarEnabled(false);
					lWebView.setScrollContainer(false);

					lWebView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(final WebView webview, String url) {
							// After each page load the WebView gets a fixed width equal to its
							// current measured width, a full parent height and a weight of 1.
							webview.capturePicture();

							int Scale = ((lWebView.getMeasuredWidth()) * 100) / 300;

							Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);

							int screenWidth = lWebView.getMeasuredWidth();

							// The Scale value computed above is only logged; the new layout
							// parameters are what change here.
							lWebView.setLayoutParams(new TableRow.LayoutParams(screenWidth, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {

							Log.d("D", "1498 loading url = " + url);

							String urlToLoad = url;

							Intent i = new Intent(MainActivityAdapter.this.context, WebActivity.class);

							i.putExtra("URLTOLOAD", urlToLoad);

							context.startActivity(i);

							return true;
						}
					});

					// swallow move events so the ad does not scroll
					lWebView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent e) {
							if (e.getAction() == MotionEvent.ACTION_MOVE) {
								return true;
							}
							return false;
						}
					});

					// This branch loads the HTML at once instead of waiting for layout, so the
					// first render does not depend on forReloadWebView.
					lWebView.loadDataWithBaseURL("http://www.google.com", "<html><body style='margin:0px; padding:0px'>" + item.getHtml_Body() + "</body></html>", "text/html", null, "");

					String animSpeed = preferences2.getString("animSpeed", "Normal");
					Log.d("D", "1002 animSpeed = " + animSpeed);
					if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")) {

						int speedModifier = 0;
						Random rand = new Random();
						if (animSpeed.equals("Normal")) {
							speedModifier = 300;
						}
						int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier;
						if (animSpeed.equals("None")) {
							randomSlideTransitionSpeed = 0;
						}
						Log.d("D", "1002 Speed Modifier = " + speedModifier);
						anim = AnimationUtils.loadAnimation(context, R.anim.expand);

						anim.setDuration(randomSlideTransitionSpeed);

						anim.setAnimationListener(
								new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										Log.d("D", "ANIMATION START");

										forReloadWebView = true;

										if (item.getCategoryName().equals("Advertisement")) {
											Log.d("D", "17544 3 Animation for an ad");

											// Here the scale follows height rather than width: a
											// height of 250 px gives 25000 / 250 = 100, so the
											// zoom is 100 percent.
											int Scale = ((lWebView.getMeasuredHeight()) * 100) / 250;

											Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);

											int screenHeight = lWebView.getMeasuredHeight();

											lWebView.setInitialScale(Scale);

											// Full width, the current measured height fixed and a
											// weight of 1, set before the reload so the new page
											// lays out at that height.
											lWebView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, screenHeight, 1.0f));

											lWebView.loadDataWithBaseURL("http://www.google.com", "<html><body style='margin:0px; padding:0px'>" + item.getHtml_Body() + "</body></html>", "text/html", null, "");
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {}

									@Override
									public void onAnimationEnd(Animation animation) {}
								});
						v.startAnimation(anim);
					}
				}

			} else if (item.getCategoryName().equals("Advertisement")) {

				// Non-square ads on phones always use the box WebView layout, with no connection
				// check and no saved-image fallback.
				v = vi.inflate(R.layout.box_web_view, null);

				final WebView lWebView = (WebView) v.findViewById(R.id.boxWebView);

				LinearLayout layout = (LinearLayout) v.findViewById(R.id.titleLinearLayout);

				LinearLayout boxedWebViewContainer = (LinearLayout) v.findViewById(R.id.boxedWebViewContainer);

				boxedWebViewContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
				String borderPaddingString = preferences2.getString("BorderWidth", "2");
				int borderPadding = Integer.parseInt(borderPaddingString);
				boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

				// Same one-shot listener as in the square ad branch, gated by isLoaded and the
				// shared flag.
				v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isLoaded = false;

					@Override
					public void onGlobalLayout() {
						if (!isLoaded && forReloadWebView == true) {

							Log.d("D", "17554 loading the site");

							final float Scale = ((lWebView.getMeasuredWidth()) * 100) / 300;

							lWebView.setInitialScale((int) Scale);
							lWebView.loadDataWithBaseURL("http://www.google.com", "<html><body style='margin:0px; padding:0px'>" + item.getHtml_Body() + "</body></html>", "text/html", null, "");

							isLoaded = true;
							forReloadWebView = false;
						}
					}
				});

				LinearLayout topAdHeader = (LinearLayout) v.findViewById(R.id.topAdHeader);
				topAdHeader.setBackgroundColor(Color.parseColor(preferences2.getString("ArticleTopColor", "#000000")));

				if (MainActivity.isTablet == true) {
					//Tablet
					float px = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
							context.getResources().getDisplayMetrics()));

					topAdHeader.getLayoutParams().height = (int) px;
				}

				lWebView.getSettings().setJavaScriptEnabled(true);

				try {
					// Guards the same API-level gap as in the square branch.
					lWebView.getSettings().setAllowContentAccess(true);
				} catch (NoSuchMethodError cntre) {
					Log.d("D", "NO SUCH METHOD");
				}

				lWebView.getSettings().setAppCacheEnabled(true);

				lWebView.getSettings().setUseWideViewPort(true);

				lWebView.getSettings().setDomStorageEnabled(true);
				lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				lWebView.setHorizontalScrollBarEnabled(false);
				lWebView.setVerticalScrollBarEnabled(false);

				float f = ((v.getMeasuredWidth()) * 100) / 300;

				Log.d("D", "14587 22 Scale = " + f);

				lWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						Log.d("D", "1498 loading url = " + url);

						String urlToLoad = url;

						Intent i = new Intent(MainActivityAdapter.this.context, WebActivity.class);

						i.putExtra("URLTOLOAD", urlToLoad);

						context.startActivity(i);

						return true;
					}
				});

				// swallow move events so the ad does not scroll
				lWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						if (e.getAction() == MotionEvent.ACTION_MOVE) {
							return true;
						}
						return false;
					}
				});

				String animSpeed = preferences2.getString("animSpeed", "Normal");
				Log.d("D", "1002 animSpeed = " + animSpeed);
				// Uses the same duration rules as the other ad branches, through its own local
				// modifier.
				if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")) {

					int speedModifier = 0;
					Random rand = new Random();
					if (animSpeed.equals("Normal")) {
						speedModifier = 300;
					}
					int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier;
					if (animSpeed.equals("None")) {
						randomSlideTransitionSpeed = 0;
					}
					Log.d("D", "1002 Speed Modifier Ad = " + speedModifier);
					anim = AnimationUtils.loadAnimation(context, R.anim.expand);

					anim.setDuration(randomSlideTransitionSpeed);

					anim.setAnimationListener(
							new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									Log.d("D", "ANIMATION START");

									// An animation start here re-arms the shared flag and reloads
									// this ad at the width-based scale.
									forReloadWebView = true;

									if (item.getCategoryName().equals("Advertisement")) {
										Log.d("D", "17544 3 Animation for an ad");

										final float Scale = ((lWebView.getMeasuredWidth()) * 100) / 300;

										lWebView.setInitialScale((int) Scale);
										lWebView.loadDataWithBaseURL("http://www.google.com", "<html><body style='margin:0px; padding:0px'>" + item.getHtml_Body() + "</body></html>", "text/html", null, "");
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {}

								@Override
								public void onAnimationEnd(Animation animation) {}
							});
					v.startAnimation(anim);
				}

			} else {

				Log.d("D", "14587 221 before title set");
				// Non-ad items whose spans differ become list rows. The template style decides
				// between the classic row and the newer one.
				if (item.getColumnSpan() != item.getRowSpan()) {
					Log.d("D", "10094 new layout");
					// The style defaults to the string "null". Anything other than "2.0_consenda"
					// or "2.0" selects the classic row layout.
					if (!preferences2.getString("app_template_style", "null").equals("2.0_consenda") && !preferences2.getString("app_template_style", "null").equals("2.0")) {
						v = vi.inflate(R.layout.singlerowlist, null);

						Log.d("D", "14587 221 Inside singlerowlistinflate 1 item.getColumnSpan() = " + item.getColumnSpan() + " item.getRowSpan() = " + item.getRowSpan());

						// An item whose image string is null throws on the first equals. The outer
						// catch then returns the partly built view.
						if (item.getImage().equals("") || item.getImage().equals(null)) {
							Log.d("D", "14587 2 killing visibility");
							RelativeLayout imageviewLayout = (RelativeLayout) v.findViewById(R.id.imageviewLayout);
							imageviewLayout.setVisibility(View.GONE);
						}

						LinearLayout singleRowListContainer = (LinearLayout) v.findViewById(R.id.singleRowListContainer);

						singleRowListContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
						String borderPaddingString = preferences2.getString("BorderWidth", "2");
						int borderPadding = Integer.parseInt(borderPaddingString);
						singleRowListContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

						Log.d("D", "14587 221 Inside singlerowlistinflate 2");
						TextView articleTitle = (TextView) v.findViewById(R.id.textTitleResize);

						// scale the title text by device type and screen
						Double Modifier = 1.0;
						// Title size starts from a factor of 1.0. Example: a tablet with density 2
						// and an 8-inch diagonal gets 1 + .5 + .5 + .2 - .3 = 1.9, so 12 × 1.9 =
						// 22.8.
						if (MainActivity.isTablet == true) {
							//Tablets
							Modifier += .5;
						}
						if (MainActivity.screenDensity >= 2) {
							Modifier += .5;
						}
						if (MainActivity.diag_inches >= 7.7) {
							Modifier += .2;
						}

						// Tablets with density 2 or more take back 0.3, so the two 0.5 boosts do
						// not stack fully.
						if (MainActivity.screenDensity >= 2 && MainActivity.isTablet == true) {
							Modifier -= .3;
						}

						// setTextSize with a plain float uses scaled pixels. For example, a phone
						// with density 3 and a 5-inch diagonal gets 12 × 1.5 = 18 sp.
						articleTitle.setTextSize((float) (12 * (Modifier)));

						articleTitle.setMaxLines(3);

						articleTitle.setText(Html.fromHtml(item.getTitle()));

						if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
							articleTitle.setTypeface(tf, Typeface.BOLD);
						} else {
							articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
						}

						// A missing summary view or summary text only skips the summary; the rest
						// of the row has already been set.
						try {
							TextView articleTextPartial = (TextView) v.findViewById(R.id.PartialText);
							articleTextPartial.setText(Html.fromHtml(item.getSummary()));
							if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
								articleTextPartial.setTypeface(tf);
							}
						} catch (Exception e) {
							Log.d("D", "14587 221 No Summary " + e);
						}
					} else {
						// The 2.0 templates use the newer row, which adds a favourite star and a
						// date line built inside this branch.
						v = vi.inflate(R.layout.singlerowlist_new, null);
						ImageView favoriteButton = (ImageView) v.findViewById(R.id.favoriteListView);

						// The star shows only for favourited items; for others it is removed from
						// layout entirely.
						if (Favorites.favorited(item)) {
							favoriteButton.setBackgroundResource(R.drawable.star_on);
							favoriteButton.setVisibility(View.VISIBLE);
						} else {
							favoriteButton.setVisibility(View.GONE);
						}

						// Rows without an image hide the image view and show the summary in its
						// place. Rows with an image leave the summary as the layout defines it.
						if (item.getImage().equals("") || item.getImage().equals(null)) {

							Log.d("D", "14587 2 killing visibility");
							FetchableImageView imageView = (FetchableImageView) v.findViewById(R.id.imageV1);
							imageView.setVisibility(View.GONE);

							TextView articleTextPartial = (TextView) v.findViewById(R.id.PartialText);
							articleTextPartial.setText(Html.fromHtml(item.getSummary()));
							if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
								articleTextPartial.setTypeface(tf);
							}
						} else {

							FetchableImageView backgroundimage = (FetchableImageView) v.findViewById(R.id.imageV1);

							// Titles containing "ePaper" load through AQuery with these options
							// instead of FetchableImageView.
							if (item.getTitle().contains("ePaper")) {

								ImageOptions options = new ImageOptions();
								options.ratio = 1;
								options.anchor = 1;

								((AQuery) aq.id(v.findViewById(R.id.imageV1))).image(item.getImage(), options);

							} else {
								Log.d("D", "Setting Background to image.getImage() =  " + item.getImage());
								try {
									// Spaces in the image URL are escaped as %20 before fetching.
									// Fetch setup errors are logged and leave the view without an
									// image.
									backgroundimage.setImage(item.getImage().replace(" ", "%20"), null);
								} catch (Exception e) {
									Log.d("D", "ERROR SETTING IMAGE " + e);
								}

								if (item.getImage().equals(null) || item.getImage().equals("")) {
									Log.d("D", "No Image Setting Background color to white");
									backgroundimage.setBackgroundColor(Color.WHITE);

									if (item.getColumnSpan() != item.getRowSpan()) {
										backgroundimage.setVisibility(View.GONE);
									}
								}
							}
						}

						Log.d("D", "14587 221 Inside singlerowlistinflate 2");
						TextView articleTitle = (TextView) v.findViewById(R.id.textTitleResize);

						articleTitle.setMaxLines(3);

						articleTitle.setText(Html.fromHtml(item.getTitle()));

						if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
							articleTitle.setTypeface(tf, Typeface.BOLD);
						} else {
							articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
						}

						try {
							TextView db = (TextView) v.findViewById(R.id.textDate);
							// A last_update that is not a number throws NumberFormatException. The
							// catch below logs it, and the date view keeps its layout text.
							long unixSeconds = Long.valueOf(item.getLast_update());

							Date date = new java.util.Date(unixSeconds * 1000L);

							// The age is in seconds. An update 90000 s old gives 1500 minutes, 25
							// hours and 1 day, and so shows "1d Ago".
							long TimeDif = (System.currentTimeMillis() / 1000) - (unixSeconds);
							Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000) + " - " + unixSeconds + " = " + TimeDif);
							int TimeInMinutes = (int) (TimeDif / 60);
							int TimeInHours = (int) ((TimeDif / 60) / 60);
							int TimeInDays = TimeInHours / 24;
							Log.d("D", "1245 Time = " + TimeInHours);
							String formattedDate;
							// Only the exact category "e-Paper" shows an absolute month/day/year
							// date instead of a relative age.
							if (item.getCategoryName().equals("e-Paper")) {
								SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

								formattedDate = sdf.format(date);

							} else {
								// Under one hour the label is in minutes, under 24 hours in hours,
								// and otherwise in whole days. Both day branches give the same
								// text.
								if (TimeInHours < 1) {

									formattedDate = String.valueOf(TimeInMinutes) + "m Ago";

								} else if (TimeInHours < 24) {

									formattedDate = String.valueOf(TimeInHours) + "h Ago";

								} else if (String.valueOf(TimeInDays).equals("1")) {
									formattedDate = String.valueOf(TimeInDays) + "d Ago";
								} else {
									formattedDate = String.valueOf(TimeInDays) + "d Ago";
								}
							}

							// In this row the date text is followed by the three arrow characters
							// parsed from HTML entities.
							db.setText(formattedDate + " " + Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));
							if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
								db.setTypeface(tf);
							}
							db.setTextColor(Color.WHITE);
						} catch (Exception e) {
							Log.d("D", "Unix Date Thing Broke");
						}
					}

				} else if (item.getColumnSpan() == 1 && item.getRowSpan() == 1 && MainActivity.diag_inches > 7.7 && item.getImage().equals("")) {

					// One-by-one tiles without an image, on screens with a diagonal above 7.7
					// inches, get the layout with room for a partial summary.
					v = vi.inflate(R.layout.onebyoneboxpartialtext, null);
					RelativeLayout onebyoneboxpartialtextContainer = (RelativeLayout) v.findViewById(R.id.onebyoneboxpartialtextContainer);
					onebyoneboxpartialtextContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
					String borderPaddingString = preferences2.getString("BorderWidth", "2");
					int borderPadding = Integer.parseInt(borderPaddingString);
					onebyoneboxpartialtextContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

					Log.d("D", "14587 221 3 1");

					TextView c = (TextView) v.findViewById(R.id.textTitleResize);

					c.setMaxLines(5);

					// A null title falls back to the subtitle. If both are null the title view
					// keeps its layout text.
					if (item.getTitle() != null) {
						Log.d("D", "14587 221 3 4");
						try {
							c.setText(Html.fromHtml(item.getTitle()));
						} catch (Exception e) {
							Log.d("D", "14587 221 3 4 2 e = " + e);
						}
						Log.d("D", "14587 221 3 4 2");

						Log.d("D", "12548 title = " + item.getTitle());
					} else if (item.getSubtitle() != null) {
						Log.d("D", "14587 221 3 5");
						c.setText(Html.fromHtml(item.getSubtitle()));
					}

					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf);
					}

					// Text over an image is white with a shadow for contrast; without an image it
					// is black.
					if (item.getImage().equals("") || item.getImage().equals(null)) {

						Log.d("D", "14587 221 3 6");
						c.setTextColor(Color.BLACK);

					} else {
						if (item.getColumnSpan() != item.getRowSpan()) {
							Log.d("D", "14587 221 3 7");
							c.setTextColor(Color.BLACK);
						} else {
							Log.d("D", "14587 221 3 8");
							c.setTextColor(Color.WHITE);
							c.setTextAppearance(context, R.style.textShadow);
							c.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
						}
					}
					Log.d("D", "14587 221 3 9");
					// This typeface call runs after the one above, so the final face is the bold
					// variant.
					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf, Typeface.BOLD);
					} else {
						c.setTypeface(Typeface.DEFAULT_BOLD);
					}
					Log.d("D", "14587 221 5 1");
					try {
						TextView articleTextPartial = (TextView) v.findViewById(R.id.PartialText);
						if (item.getImage().equals("") || item.getImage().equals(null)) {
							articleTextPartial.setTextColor(Color.BLACK);
						} else {
							articleTextPartial.setTextColor(Color.WHITE);
							articleTextPartial.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
						}
						String summary = item.getSummary();
						// Summaries longer than 100 characters are cut to their first 100 plus
						// "...". A 150-character summary shows 103 characters before HTML parsing.
						articleTextPartial.setText(Html.fromHtml(summary.length() > 100 ? summary.substring(0, 100) + "..." : summary));

						if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
							articleTextPartial.setTypeface(tf);
						}
					} catch (Exception e) {
						Log.d("D", "14587 221 5 1.1 Broken " + e);
					}
					Log.d("D", "14587 221 5 2");
				} else if (item.getColumnSpan() == 1 && item.getRowSpan() == 1) {

					// Every other 1x1 non-ad tile shows only its title, over the image when there
					// is one.
					v = vi.inflate(R.layout.oneboneboxonlytitle, null);

					RelativeLayout oneboneboxonlytitleContainer = (RelativeLayout) v.findViewById(R.id.oneboneboxonlytitleContainer);
					oneboneboxonlytitleContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
					String borderPaddingString = preferences2.getString("BorderWidth", "2");
					int borderPadding = Integer.parseInt(borderPaddingString);
					oneboneboxonlytitleContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

					TextView c = (TextView) v.findViewById(R.id.textTitleResize);

					c.setMaxLines(5);

					// Any non-empty image gives white text with a black shadow, since a 1x1 tile's
					// spans are always equal.
					if (!item.getImage().equals("") && !item.getImage().equals(null)) {
						if (item.getColumnSpan() != item.getRowSpan()) {
							c.setTextColor(Color.BLACK);
						} else {
							Log.d("D", "166666 7");
							c.setTextColor(Color.WHITE);
							c.setShadowLayer(2, -2, 2, Color.BLACK);
						}
					} else {
						// Without an image the title is centred vertically on a white gradient
						// layer, so black text stays readable.
						c.setTextColor(Color.BLACK);
						c.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout onebyoneonlytitlegradient = (LinearLayout) v
								.findViewById(R.id.onebyoneonlytitlegradient);
						onebyoneonlytitlegradient.setBackgroundColor(Color.WHITE);
					}
					Log.d("D", "166666 8");

					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf, Typeface.BOLD);
					} else {
						c.setTypeface(Typeface.DEFAULT_BOLD);
					}
					try {
						c.setText(Html.fromHtml(item.getTitle()));
					} catch (Exception e) {
						Log.d("D", "166666 e = " + e);
					}

				} else {
					// All remaining non-ad tiles with equal spans larger than 1x1 use the
					// partial-text layout.
					v = vi.inflate(R.layout.twobytwopartialtext, null);

					RelativeLayout shutterbugdemorowContainer = (RelativeLayout) v.findViewById(R.id.shutterbugdemorowContainer);
					shutterbugdemorowContainer.setBackgroundColor(Color.parseColor(preferences2.getString("BorderColor", "#000000")));
					String borderPaddingString = preferences2.getString("BorderWidth", "2");
					int borderPadding = Integer.parseInt(borderPaddingString);
					shutterbugdemorowContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

					// The layout's title view must be an AutoResizeTextView, or the cast throws
					// into the outer catch.
					AutoResizeTextView c = null;
					if (item.getColumnSpan() == 1) {
						c = (AutoResizeTextView) v.findViewById(R.id.textTitleResize);
					} else {
						c = (AutoResizeTextView) v.findViewById(R.id.textTitleResize);
					}
					if (item.getTitle() != null) {
						c.setText(Html.fromHtml(item.getTitle()));
						Log.d("D", "12548 title = " + item.getTitle());
					} else if (item.getSubtitle() != null) {
						c.setText(Html.fromHtml(item.getSubtitle()));
					}
					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf);
					}
					if (!item.getImage().equals("") && !item.getImage().equals(null)) {

						if (item.getColumnSpan() != item.getRowSpan()) {
							c.setTextColor(Color.BLACK);
						} else {
							c.setTextColor(Color.WHITE);
							c.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
							c.setTextAppearance(context, R.style.textShadow);
						}
					} else {
						c.setTextColor(Color.BLACK);
					}

					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf, Typeface.BOLD);
					} else {
						c.setTypeface(Typeface.DEFAULT_BOLD);
					}

					// Single-column tiles are limited to 4 title lines at 20 sp. In setTextSize(2,
					// ...), unit 2 is TypedValue.COMPLEX_UNIT_SP.
					int colSpanner = item.getColumnSpan();

					if (colSpanner == 1) {
						c.setMaxLines(4);
						c.setTextSize(2, 20);
					}

					// Unequal spans on screens under 7 inches also get a 20 sp title.
					if (item.getColumnSpan() != item.getRowSpan() && MainActivity.diag_inches < 7.0f) {
						c.setTextSize(2, 20);
					}
					TextView articleTextPartial = (TextView) v.findViewById(R.id.PartialText);
					// ePaper and replica-edition tiles drop the summary entirely and push the
					// title to the bottom with 100 px of bottom padding.
					if ((item.getTitle().contains("ePaper") || item.getTitle().contains("replica edition"))) {
						LinearLayout partialTextResizeContainer = (LinearLayout) v.findViewById(R.id.partialTextResizeContainer);

						partialTextResizeContainer.setVisibility(View.GONE);

						c.setPadding(0, 0, 0, 100);

						c.setGravity(Gravity.BOTTOM);
					} else {

						// White shadowed summary text is used only over an image on a tile with
						// equal spans; all other cases use black.
						if (!item.getImage().equals("") && !item.getImage().equals(null) && (item.getColumnSpan() == item.getRowSpan())) {
							articleTextPartial.setTextColor(Color.WHITE);
							articleTextPartial.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
							articleTextPartial.setTextAppearance(context, R.style.textShadow);

						} else {
							articleTextPartial.setTextColor(Color.BLACK);
						}

						// Phones cap the summary at 4 lines; tablets let the layout decide.
						if (MainActivity.isTablet == false) {
							articleTextPartial.setMaxLines(4);
						}

						articleTextPartial.setText(Html.fromHtml(item.getSummary()));
						if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
							articleTextPartial.setTypeface(tf);
						}
					}
				}
				Log.d("D", "14587 221 after title set");

				// Every non-ad layout above must contain the arrowsBox, imageV1, topArticleHeader,
				// textSection and textDate views. A missing one leaves a null that throws into the
				// outer catch.
				TextView arrowBox = (TextView) v.findViewById(R.id.arrowsBox);
				String triangle2Code = "\u25b8\u25b8\u25b8";
				byte[] spbyte = triangle2Code.getBytes("UTF-8");
				final String stext2 = new String(spbyte, "UTF-8");
				Log.d("D", "14587 box 1");
				arrowBox.setText(Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));

				// On tiles with equal spans, the arrows follow the title colour: white over an
				// image, black otherwise.
				if (item.getColumnSpan() == item.getRowSpan()) {
					if (!item.getImage().equals("") && !item.getImage().equals(null)) {
						arrowBox.setTextColor(Color.WHITE);
					} else {
						arrowBox.setTextColor(Color.BLACK);
					}
				} else {
					arrowBox.setTextColor(Color.parseColor("#000000"));
					// Unequal-span rows with a diagonal of at least 7.7 inches and density up to 2
					// keep their padding. Rows under 7.7 inches with density 3 or more get 20 px
					// of bottom padding. Every other case is left unchanged.
					if (!(MainActivity.diag_inches < 7.7) && (MainActivity.screenDensity <= 2)) {
						// large low-density screens keep the default padding
					} else if (MainActivity.diag_inches < 7.7 && MainActivity.screenDensity >= 3) {
						arrowBox.setPadding(0, 0, 0, 20);
					}
				}

				// Image loading runs again here for every non-ad layout, after any branch-specific
				// loading done above.
				FetchableImageView backgroundImage = (FetchableImageView) v.findViewById(R.id.imageV1);

				if ((item.getTitle().contains("ePaper") || item.getTitle().contains("replica edition"))) {

					ImageOptions options = new ImageOptions();
					options.ratio = 1;
					options.anchor = 1;

					((AQuery) aq.id(v.findViewById(R.id.imageV1))).image(item.getImage(), options);

				} else {
					Log.d("D", "123456789 Setting Background to image.getImage() =  " + item.getImage());
					try {
						backgroundImage.setImage(item.getImage().replace(" ", "%20"), null);
					} catch (Exception e) {
						Log.d("D", "ERROR SETTING IMAGE " + e);
					}

					// With no image, the image view turns white. On tiles with unequal spans it is
					// also removed from layout, so the text takes the full row.
					if (item.getImage().equals(null) || item.getImage().equals("")) {
						Log.d("D", "No Image Setting Background color to white");
						backgroundImage.setBackgroundColor(Color.WHITE);

						if (item.getColumnSpan() != item.getRowSpan()) {
							backgroundImage.setVisibility(View.GONE);
						}
					}
				}

				LinearLayout articleHeader = (LinearLayout) v.findViewById(R.id.topArticleHeader);
				// ePaper and E-Edition covers keep the layout's scale type so the whole page
				// shows. Every other image is cropped to fill its box.
				if (!item.getCategoryName().equals("ePaper") && !item.getCategoryName().equals("E-Edition") && !item.getTitle().contains("ePaper") && !item.getTitle().contains("Access the E-Edition")) {
					backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				if (MainActivity.isTablet == true) {
					//Tablet
					float px = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
							context.getResources().getDisplayMetrics()));

					articleHeader.getLayoutParams().height = (int) px;
				}
				// Both header colours default to "#000000". The black value for BreakingBgColor is
				// checked below.
				String ArticleTopColor = preferences2.getString("ArticleTopColor", "#000000");
				String BreakingBgColor = preferences2.getString("BreakingBgColor", "#000000");
				Log.d("D", "Breaking Debug = " + Breaking.getBreakingCount());
				// Breaking items get the fixed "Breaking" label instead of their category name.
				if (Breaking.broken(item)) {

					Log.d("D", "Sam Breaking test " + Breaking.getBreakingCount());

					TextView c = (TextView) v.findViewById(R.id.textSection);

					c.setText("Breaking");
					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf);
					}

					c.setTextColor(Color.WHITE);

					// Unread breaking items use the normal header colour. Read ones use
					// BreakingBgColor, or, while it is the default black, the colour
					// ColorUtils.getComplimentColor returns for black.
					if (!Breaking.brokenRead(item)) {
						articleHeader.setBackgroundColor(Color.parseColor(ArticleTopColor));
					} else {
						if (!BreakingBgColor.equals("#000000")) {
							articleHeader.setBackgroundColor(Color.parseColor(BreakingBgColor));
						} else {
							articleHeader.setBackgroundColor(ColorUtils.getComplimentColor(Color.parseColor(BreakingBgColor)));
						}
					}

				} else {
					articleHeader.setBackgroundColor(Color.parseColor(ArticleTopColor));
					TextView c = (TextView) v.findViewById(R.id.textSection);
					// Titles containing "replica" show "Replica Edition" instead of the category
					// name.
					if (item.getTitle().contains("replica")) {
						c.setText("Replica Edition");
					} else {
						c.setText(item.getCategoryName());
					}
					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						c.setTypeface(tf);
					}
					c.setTextColor(Color.WHITE);
				}

				try {
					// Aligns the image's top with the header's current Y. On API levels without
					// View.setY, the NoSuchMethodError is logged and the image stays where the
					// layout puts it.
					backgroundImage.setY(articleHeader.getY());
				} catch (NoSuchMethodError tempMethodFix) {
					Log.d("D", "No Method exists in this api level ");
				}

				try {
					TextView db = (TextView) v.findViewById(R.id.textDate);
					// Same age rules as in the new-style row. Here the label has no arrows, since
					// arrowBox carries them.
					long unixSeconds = Long.valueOf(item.getLast_update());

					Date date = new java.util.Date(unixSeconds * 1000L);

					long TimeDif = (System.currentTimeMillis() / 1000) - (unixSeconds);
					Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000) + " - " + unixSeconds + " = " + TimeDif);
					int TimeInMinutes = (int) (TimeDif / 60);
					int TimeInHours = (int) ((TimeDif / 60) / 60);
					int TimeInDays = TimeInHours / 24;
					Log.d("D", "1245 Time = " + TimeInHours);
					String formattedDate;
					if (item.getCategoryName().equals("e-Paper")) {
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

						formattedDate = sdf.format(date);

					} else {
						if (TimeInHours < 1) {

							formattedDate = String.valueOf(TimeInMinutes) + "m Ago";

						} else if (TimeInHours < 24) {

							formattedDate = String.valueOf(TimeInHours) + "h Ago";

						} else if (String.valueOf(TimeInDays).equals("1")) {
							formattedDate = String.valueOf(TimeInDays) + "d Ago";
						} else {
							formattedDate = String.valueOf(TimeInDays) + "d Ago";
						}
					}

					db.setText(formattedDate);
					if (preferences2.getString("app_template_style", "null").equals("2.0_consenda")) {
						db.setTypeface(tf);
					}
					db.setTextColor(Color.WHITE);
				} catch (Exception e) {
					Log.d("D", "Unix Date Thing Broke");
				}

				// Non-ad tiles animate with the same preference values but no reload callback.
				String animSpeed = preferences2.getString("animSpeed", "Normal");
				Log.d("D", "1002 animSpeed = " + animSpeed);
				if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")) {

					Random rand = new Random();
					if (animSpeed.equals("Normal")) {
						// Unlike the ad branches, this sets the field. It starts at 0 and is only
						// ever set to 300 here, so the value persists into later calls on this
						// adapter.
						this.speedModifier = 300;
					}
					// With the modifier at 300 the duration falls between 300 and 600 ms; with it
					// still at 0, between 0 and 300 ms.
					int randomSlideTransitionSpeed = rand.nextInt(301) + this.speedModifier;
					if (animSpeed.equals("None")) {
						randomSlideTransitionSpeed = 0;
					}
					Log.d("D", "Speed Modifier = " + this.speedModifier);
					anim = AnimationUtils.loadAnimation(context, R.anim.expand);

					anim.setDuration(randomSlideTransitionSpeed);
					v.startAnimation(anim);
				}
			}

		} catch (Exception e) {
			// Any failure in any branch ends here, so the caller receives whatever v holds at that
			// moment: null, or a view set up only partway.
			Log.d("D", "12458 Dead " + e);
		}

		// The view returned is always a new inflation, never convertView.
		return v;
	}

	/**
	 * Draws the drawable's Picture into a new ARGB_8888 bitmap sized to its intrinsic width and
	 * height. A drawable with no intrinsic size, reported as -1, makes createBitmap throw.
	 */
	private static Bitmap pictureDrawable2Bitmap(PictureDrawable pictureDrawable) {
		Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
				pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		return bitmap;
	}

	/**
	 * Returns true when an active network exists and is connected or connecting. With no active
	 * network, getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean checkConnectionState() {

		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}

	/**
	 * Opens an HTTP connection to the URL, reads the response stream and wraps the decoded bitmap
	 * in a BitmapDrawable. Connection and read failures surface as IOException. Content that
	 * cannot be decoded yields a null bitmap inside the drawable.
	 */
	public static Drawable drawableFromUrl(String url) throws IOException {
		Bitmap x;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.connect();
		InputStream input = connection.getInputStream();

		x = BitmapFactory.decodeStream(input);
		return new BitmapDrawable(x);
	}

}
