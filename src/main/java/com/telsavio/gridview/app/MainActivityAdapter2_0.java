/*
 * Builds each cell view for an asymmetric news grid from a GridItem, choosing a layout by the
 * item's category name, its column and row spans, whether it has an image, device flags on
 * MainActivity and stored preferences. Items whose category name is "Advertisement" get a bordered
 * WebView showing the item's HTML body, or an image saved in app storage when there is no network.
 * All other items get article cards with title, optional summary, a relative or absolute date, a
 * tinted arrow and a Picasso-loaded picture. Colors, border width and animation speed come from
 * the "enter2" SharedPreferences, and the forReloadWebView field is shared by all ad boxes, which
 * set and clear it from their layout and animation callbacks.
 */
package com.telsavio.gridview.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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

import com.applidium.shutterbug.FetchableImageView;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.app.roundedimageview.RoundedTransformationBuilder;
import com.telsavio.gridview.app.utils.articleInfo;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.gridview.library.widget.AsymmetricGridViewAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivityAdapter2_0 extends AsymmetricGridViewAdapter<GridItem> {

	/**
	 * Shared by every ad WebView this adapter builds. A global-layout listener loads its box only
	 * while this is true and then clears it, and each ad's animation start sets it back to true,
	 * so at most one waiting layout listener loads per reopening.
	 */
	public boolean forReloadWebView = true;
	public int speedModifier = 0;

	/**
	 * Hands the context, the grid view and the item list to AsymmetricGridViewAdapter; the context
	 * field and getItem used below are inherited from that superclass, not declared here.
	 */
	public MainActivityAdapter2_0(Context context, AsymmetricGridView listView, List<GridItem> items) {
		super(context, listView, items);
	}
	
	/**
	 * Builds a fresh view for the item at position on every call, without reusing convertView.
	 * Advertisement checks come first and each returns its own view with its own timed animation;
	 * other items fall through an ordered chain of span and image tests, so changing that order
	 * moves items between layouts. Any exception is logged by the outer catch and the view built
	 * so far is returned, which is null if nothing was inflated yet.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor") @TargetApi(21)
	@Override
	public View getActualView(int position, View convertView, ViewGroup parent) {
		
		View v = null;
		
		try {
			// Forces the app resources to MainActivity's locale before any text is read, so the
			// minutesAgo, hoursAgo and daysAgo strings below come out in that language. The
			// configuration is copied first, so the locale is changed on a new object that is then
			// applied with the current display metrics.
			Resources appR = context.getResources();        
		    Configuration conf = new Configuration(appR.getConfiguration());
		    Locale locAsset = MainActivity.getInstance().getLocale();
		    
		    conf.locale = locAsset;
		    appR.updateConfiguration(conf, appR.getDisplayMetrics());
		}
		catch (Exception e) {
			// If the locale lookup throws, for example when MainActivity.getInstance() returns
			// null, only the JVM default locale is switched to English; the resource configuration
			// stays as it was.
			Log.d("D", "localeToUse not set " + e);
        	Locale.setDefault(Locale.ENGLISH);
		}

		try {
			
			final GridItem item = getItem(position);
			// Colors, border width and animation speed are read as strings from the private
			// "enter2" preferences. A value that Color.parseColor or Integer.parseInt rejects
			// throws, and the outer catch then ends the method with the view as built so far.
			SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
			
			// Layouts are inflated with a null parent, so the root layout parameters written in
			// each XML file are not applied to the returned view.
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Square advertisement, meaning column span equals row span. Without a network it
			// shows a stored image; with one it shows the item's HTML in a WebView.
			if (item.getCategoryName().equals("Advertisement") && item.getColumnSpan() == item.getRowSpan()){
	            
	            if (checkConnectionState() == false){
	            	Log.d("D", "1478 No Connection need to load square ad image");
	            	// Offline square ad: the container's BorderColor background shows through its
	            	// padding as a frame of BorderWidth pixels, so the default "2" gives a 2-pixel
	            	// frame on each side.
	            	v = vi.inflate(R.layout.box_image_view, null);
	            	ImageView boxImageView = (ImageView)v.findViewById(R.id.boxImageView);
	            	RelativeLayout boxedWebViewContainer = (RelativeLayout)v.findViewById(R.id.boxedWebViewContainer);
					String borderColor = prefs.getString("BorderColor", "#000000");
					boxedWebViewContainer.setBackgroundColor(Color.parseColor(borderColor));
					int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
					boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
					// The picture is read from SquareAd.png in the app's files directory. If that
					// file is absent the image view stays empty and the header keeps its inflated
					// color, but the view is still returned.
					if (new File(context.getFilesDir() + "/SquareAd.png").exists()){
						Bitmap boxImageBitmap = BitmapFactory.decodeFile(new File(context.getFilesDir() + "/SquareAd.png").toString());
						boxImageView.setImageBitmap(boxImageBitmap);
						// FIT_XY stretches the bitmap to the box on both axes, so its aspect ratio
						// is not kept.
						boxImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						LinearLayout topAdHeaderImage = (LinearLayout)v.findViewById(R.id.topAdHeaderImage);
				    	if (MainActivity.isTablet){
				    		// On tablets the header bar is 40 sp converted to pixels, e.g. 80 px
				    		// when the scaled density is 2. Editing the existing params object is
				    		// enough because the freshly inflated view has not been laid out yet.
				    		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
							ViewGroup.LayoutParams params = topAdHeaderImage.getLayoutParams();
							params.height = px;
				    	}
				    	Log.d("D", "12458 Dead Before Top Color 1");
				    	topAdHeaderImage.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
				    	Log.d("D", "12458 Dead After Top Color 1");
					}
					return v;
	            }
	            else {
	            	// Online square ad: the same border treatment as the offline case, but the
	            	// content is the item's HTML body in a WebView.
	            	v = vi.inflate(R.layout.box_web_view, null);
	            	final WebView lWebView = (WebView)v.findViewById(R.id.boxWebView);
	            	LinearLayout layout = (LinearLayout)v.findViewById(R.id.titleLinearLayout);
	            	LinearLayout boxedWebViewContainer = (LinearLayout)v.findViewById(R.id.boxedWebViewContainer);
					String borderColor = prefs.getString("BorderColor", "#000000");
					boxedWebViewContainer.setBackgroundColor(Color.parseColor(borderColor));
					int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
					boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
	            	
					// A final copy of v, because the anonymous listener below cannot capture v,
					// which is reassigned in this method.
					final View thirdView = v;
					
					// load the ad once the box has been measured, so the scale fits its width
					ViewTreeObserver vTO = thirdView.getViewTreeObserver();
		            // The listener runs on each layout pass until this box has loaded, then removes
		            // itself. isLoaded limits
		            // each box to one load, and forReloadWebView limits it further across boxes.
		            vTO.addOnGlobalLayoutListener(
		                    new ViewTreeObserver.OnGlobalLayoutListener() { 
		                        boolean isLoaded = false;
								@Override 
		                        public void onGlobalLayout() { 
		                            if (!isLoaded && forReloadWebView){
		                            Log.d("D", "17554 loading the site");
									Log.d("D", "17554 loading the site lWebView.getMeasuredWidth() = " + 
											lWebView.getMeasuredWidth() + " lWebView.getMeasuredHeight() = " + lWebView.getMeasuredWidth());
									
									// Stores the measured width of this ad box in a static shared
									// field; each box that loads overwrites it.
									SharedVariables.matrixVariable = lWebView.getMeasuredWidth();
									
									// Initial zoom in percent that maps a 300-pixel-wide page onto
									// the measured width, e.g. width 600 gives 60000 / 300 = 200.
									// The division is integer, so width 451 also gives 150 after
									// truncation, and the float only holds that truncated result.
									float Scale = (lWebView.getMeasuredWidth() * 100) / 300;
									lWebView.setInitialScale((int) Scale);
									// The HTML is loaded from a string with a base URL, so
									// relative references inside it have an origin to resolve
									// against.
									lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
		                        	isLoaded = true;
		                        	forReloadWebView = false;
		                        	thirdView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                            }
		                        }
		                });
	            	
	            	// The header bar over the ad takes the ArticleTopColor preference and is 40 sp
	            	// tall on tablets.
	            	LinearLayout topAdHeader = (LinearLayout)v.findViewById(R.id.topAdHeader);
					topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
					if (MainActivity.isTablet){
			    		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
						ViewGroup.LayoutParams params = topAdHeader.getLayoutParams();
						params.height = px;
			    	}
					
	            	// JavaScript and DOM storage are enabled so scripted ad markup can run inside
	            	// the box.
	            	lWebView.getSettings().setJavaScriptEnabled(true);
	            	// setAllowContentAccess is missing on older API levels, where the call throws
	            	// NoSuchMethodError; catching it lets the remaining settings still be applied.
	            	try {
	            		lWebView.getSettings().setAllowContentAccess(true);
					} catch (NoSuchMethodError e) {
						Log.d("D", "NO SUCH METHOD");
					}
	            	lWebView.getSettings().setAppCacheEnabled(true);
	            	lWebView.getSettings().setUseWideViewPort(true);
	            	lWebView.getSettings().setDomStorageEnabled(true);
	            	// Single-column layout and hidden scrollbars keep the ad drawn inside the box
	            	// with no visible scroll indicators.
	            	lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	            	
	            	lWebView.setHorizontalScrollBarEnabled(false);
	            	lWebView.setVerticalScrollBarEnabled(false);
	            	
	            	float Scale = (v.getMeasuredWidth() * 100) / 300;
					
					// Every navigation the ad triggers is opened in WebActivity with the URL in
					// the "URLTOLOAD" extra; returning true keeps the box itself showing the ad.
					lWebView.setWebViewClient(
							new WebViewClient() {
								
								@SuppressWarnings("deprecation")
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									Log.d("D", "1498 loading url = " + url);
									String urlToLoad = url;
									Intent loadInWebView = new Intent(context, WebActivity.class);
									loadInWebView.putExtra("URLTOLOAD", urlToLoad);
						        	context.startActivity(loadInWebView);
									return true;
								}
							});
	            	
					// Move events are consumed here so the ad cannot be scrolled inside its box;
					// taps and other events return false and still reach the WebView, so links can
					// still be followed.
					lWebView.setOnTouchListener(new View.OnTouchListener() {
					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					      return (event.getAction() == MotionEvent.ACTION_MOVE);
					    }
					  });
					
					// Only "Normal", "Fast" and "None" start an entry animation; any other stored
					// value skips it and the view is returned without animation. A missing
					// preference counts as "Normal".
					final String animSpeed = prefs.getString("animSpeed", "Normal");
					Log.d("D", "1002 animSpeed = " + animSpeed);
					
		            if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
			        	
			        	Random rand = new Random();

			        	// Only "Normal" raises the base duration to 300 ms; "Fast" keeps it at 0.
			        	int speedModifier = 0;

			    		if (animSpeed.equals("Normal")){
							speedModifier = 300;
						}
			    		
			        	// Duration in milliseconds: Normal gives 300 plus 0 to 300, so 300 to 600;
			        	// Fast gives 0 to 300; None is forced to 0 just below. The random part
			        	// means neighbouring boxes finish expanding at different times.
			        	int randomSlideTransitionSpeed = speedModifier + rand.nextInt(301);

			        	if (animSpeed.equals("None")){
			        		randomSlideTransitionSpeed = 0;
						}
			        	
			    		Log.d("D", "1002 Speed Modifier = " + speedModifier);

						// The expand animation is loaded anew for each view, so each one carries
						// its own duration and listener.
						Animation preAnimation = AnimationUtils.loadAnimation(context, R.anim.expand);

				        preAnimation.setDuration(randomSlideTransitionSpeed);
				        preAnimation.setAnimationListener(new Animation.AnimationListener() {

				            @Override
				            public void onAnimationStart(Animation animation) {
				            	Log.d("D", "ANIMATION START");
				            	
				            	// Reopens forReloadWebView so layout listeners still waiting can
				            	// load, then reloads this ad's HTML with the scale taken from its
				            	// current measured width.
				            	forReloadWebView = true;
				    			
				            	if (item.getCategoryName().equals("Advertisement")){
						        	Log.d("D", "17544 3 Animation for an ad");
									float Scale = (lWebView.getMeasuredWidth() * 100) / 300;
									lWebView.setInitialScale((int) Scale);
									lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
									Log.d("D", "item.getHtml_Body() = " + item.getHtml_Body());
						        }
				            }

				            @Override
				            public void onAnimationRepeat(Animation animation) {
				            }

				            @Override
				            public void onAnimationEnd(Animation animation) {
				            }

				        });
				        // The animation starts on the returned view; onAnimationStart, and with it
				        // the reload, runs once the view is drawn.
				        v.startAnimation(preAnimation);
		            }
		            return v;
	            }
			} else if (item.getCategoryName().equals("Advertisement") && MainActivity.isTablet){
	            
	            if (checkConnectionState() == false){
	            	Log.d("D", "1478 No Connection need to load square ad image");
	            	// Same frame rule as the square offline case: the container's BorderColor
	            	// background shows through BorderWidth pixels of padding.
	            	v = vi.inflate(R.layout.singlerowlistadverimage, null);
	            	ImageView boxImageView = (ImageView)v.findViewById(R.id.rowAdverImage);
	            	LinearLayout boxedWebViewContainer = (LinearLayout)v.findViewById(R.id.singlerowlistadverimagecontainer);
					String borderColor = prefs.getString("BorderColor", "#000000");
					boxedWebViewContainer.setBackgroundColor(Color.parseColor(borderColor));
					int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
					boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
					if (new File(context.getFilesDir() + "/SquareAd.png").exists()){
						Bitmap boxImageBitmap = BitmapFactory.decodeFile(new File(context.getFilesDir() + "/SquareAd.png").toString());
						boxImageView.setImageBitmap(boxImageBitmap);
						
						// This branch is only entered when MainActivity.isTablet is set, so the 40
						// sp header height is applied whenever the image file exists.
						LinearLayout topAdHeader = (LinearLayout)v.findViewById(R.id.topAdHeader);
				    	if (MainActivity.isTablet){
				    		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
							ViewGroup.LayoutParams params = topAdHeader.getLayoutParams();
							params.height = px;
				    	}
				    	Log.d("D", "12458 99 Dead Before Top Color 1");
				    	topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
				    	Log.d("D", "12458 99 Dead After Top Color 2");
					}
					return v;
	            }
	            else {
	            	
	            	Log.d("D", "10094 Advertisemnts");
	            	
	            	// Online row-shaped ad: unlike the other ad layouts, the HTML is loaded at
	            	// once instead of after layout, and it is loaded again when the entry
	            	// animation starts.
	            	v = vi.inflate(R.layout.singlerowlistadver, null);
	            	
	            	Log.d("D", 
							"14587 221 Inside singlerowlistinflateadver 1" + 
							" item.getColumnSpan() = " + item.getColumnSpan() +
							" item.getRowSpan() = " + item.getRowSpan());
	            	
	            	final WebView lWebView = (WebView)v.findViewById(R.id.boxWebView);
	            	
	            	LinearLayout topAdHeader = (LinearLayout)v.findViewById(R.id.topAdHeader);
					topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
					if (MainActivity.isTablet){
			    		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
						ViewGroup.LayoutParams params = topAdHeader.getLayoutParams();
						params.height = px;
			    	}
					
	            	lWebView.getSettings().setJavaScriptEnabled(true);
	            	lWebView.getSettings().setAllowContentAccess(true);
	            	lWebView.getSettings().setAppCacheEnabled(true);
	            	// Overview mode is enabled only in this layout, so the page opens zoomed out
	            	// to fit its content width.
	            	lWebView.getSettings().setLoadWithOverviewMode(true);
	            	lWebView.getSettings().setUseWideViewPort(true);
	            	lWebView.getSettings().setBuiltInZoomControls(false);
	            	lWebView.getSettings().setDomStorageEnabled(true);
	            	lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	            	
	            	lWebView.setHorizontalScrollBarEnabled(false);
	            	lWebView.setVerticalScrollBarEnabled(false);
	            	lWebView.setScrollContainer(false);
	            	
	            	lWebView.setWebViewClient(
	                        new WebViewClient() {
	                            // After each page load the WebView's width is pinned to its
	                            // current measured width, with full height and weight 1, through a
	                            // TableRow.LayoutParams.
	                            @Override
	                            public void onPageFinished(WebView webview, String url) {
	                            	webview.capturePicture();
	                            	int Scale = (lWebView.getMeasuredWidth() * 100) / 300;
	                            	Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + 
	                            			" scale = " + Scale);
	                            	int screenWidth = lWebView.getMeasuredWidth();
	                            	lWebView.setLayoutParams(
	                            			new TableRow.LayoutParams(
	                            					screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
	                            }  
								
								@SuppressWarnings("deprecation")
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									Log.d("D", "1498 loading url = " + url);
									String urlToLoad = url;
									Intent loadInWebView = new Intent(context, WebActivity.class);
									loadInWebView.putExtra("URLTOLOAD", urlToLoad);
						        	context.startActivity(loadInWebView);
									return true;
								}
	                        });
	            	
					lWebView.setOnTouchListener(new View.OnTouchListener() {
					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					      return (event.getAction() == MotionEvent.ACTION_MOVE);
							}
					});
					
					// First load, before the view is measured; onAnimationStart loads it again
					// with a height-based scale.
					lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
	            
		            final String animSpeed = prefs.getString("animSpeed", "Normal");
					Log.d("D", "1002 animSpeed = " + animSpeed);
					
		            if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
			        	
			        	Random rand = new Random();

			        	int speedModifier = 0;

			    		if (animSpeed.equals("Normal")){
							speedModifier = 300;
						}
			    		else if (animSpeed.equals("Fast")){
			    			speedModifier = 0;
						}
			    		
			        	int randomSlideTransitionSpeed = speedModifier + rand.nextInt(301);

			        	if (animSpeed.equals("None")){
			        		randomSlideTransitionSpeed = 0;
						}
			        	
			    		Log.d("D", "1002 Speed Modifier = " + speedModifier);

						Animation preAnimation = AnimationUtils.loadAnimation(context, R.anim.expand);

				        preAnimation.setDuration(randomSlideTransitionSpeed);
				        preAnimation.setAnimationListener(new Animation.AnimationListener() {

				            @Override
				            public void onAnimationStart(Animation animation) {
				            	Log.d("D", "ANIMATION START");
				            	
				            	forReloadWebView = true;
				    			
				            	if (item.getCategoryName().equals("Advertisement")){
						        	Log.d("D", "17544 3 Animation for an ad");
						        	
						        	// Here the scale comes from the height and fits a
						        	// 250-pixel-tall page: height 500 gives 50000 / 250 = 200
						        	// percent. The height is then fixed to that measured value,
						        	// with full width, before the HTML is reloaded.
						        	int screenHeight = lWebView.getMeasuredHeight();
									int Scale = (screenHeight * 100) / 250;
									Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + 
	                            			" scale = " + Scale);
									int screenWidth = lWebView.getMeasuredWidth();
									lWebView.setInitialScale(Scale);
									lWebView.setLayoutParams(
	                            			new TableRow.LayoutParams(
	                            					ViewGroup.LayoutParams.MATCH_PARENT, screenHeight, 1f));
									lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
						        }
				            }

				            @Override
				            public void onAnimationRepeat(Animation animation) {
				            }

				            @Override
				            public void onAnimationEnd(Animation animation) {
				            }

				        });
				        v.startAnimation(preAnimation);
		            }
		            return v;
	            }
			} else if (item.getCategoryName().equals("Advertisement")){
            	v = vi.inflate(R.layout.box_web_view, null);
            	final WebView lWebView = (WebView)v.findViewById(R.id.boxWebView);
            	LinearLayout layout = (LinearLayout)v.findViewById(R.id.titleLinearLayout);
            	LinearLayout boxedWebViewContainer = (LinearLayout)v.findViewById(R.id.boxedWebViewContainer);
				String borderColor = prefs.getString("BorderColor", "#000000");
				boxedWebViewContainer.setBackgroundColor(Color.parseColor(borderColor));
				int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
				boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
				
				// load the ad once the box has been measured, so the scale fits its width
				v.getViewTreeObserver().addOnGlobalLayoutListener(
	                    new ViewTreeObserver.OnGlobalLayoutListener() { 
	                        boolean isLoaded = false;
							@Override 
	                        public void onGlobalLayout() { 
	                            if (!isLoaded && forReloadWebView){
	                            	Log.d("D", "17554 loading the site");
									float Scale = (lWebView.getMeasuredWidth() * 100) / 300;
									lWebView.setInitialScale((int) Scale);
									lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
		                        	// Marks this box loaded and closes forReloadWebView for the
		                        	// other waiting boxes until an animation start reopens it.
		                        	isLoaded = true;
		                        	forReloadWebView = false;
		                        	lWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                            }
	                        }
	                });
				
            	// Same header color and tablet height rule as the square ad.
            	LinearLayout topAdHeader = (LinearLayout)v.findViewById(R.id.topAdHeader);
				topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
				if (MainActivity.isTablet){
		    		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
					ViewGroup.LayoutParams params = topAdHeader.getLayoutParams();
					params.height = px;
		    	}
				
            	lWebView.getSettings().setJavaScriptEnabled(true);
            	try {
            		lWebView.getSettings().setAllowContentAccess(true);
				} catch (NoSuchMethodError e) {
					Log.d("D", "NO SUCH METHOD");
				}
            	lWebView.getSettings().setAppCacheEnabled(true);
            	lWebView.getSettings().setUseWideViewPort(true);
            	lWebView.getSettings().setDomStorageEnabled(true);
            	lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            	
            	lWebView.setHorizontalScrollBarEnabled(false);
            	lWebView.setVerticalScrollBarEnabled(false);
            	
            	float Scale = (v.getMeasuredWidth() * 100) / 300;
            	Log.d("D", "14587 22 Scale = " + Scale);
				
				lWebView.setWebViewClient(
						new WebViewClient() {
							
							@SuppressWarnings("deprecation")
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								Log.d("D", "1498 loading url = " + url);
								String urlToLoad = url;
								Intent loadInWebView = new Intent(context, WebActivity.class);
								loadInWebView.putExtra("URLTOLOAD", urlToLoad);
					        	context.startActivity(loadInWebView);
								return true;
							}
						});
            	
				lWebView.setOnTouchListener(new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				      return (event.getAction() == MotionEvent.ACTION_MOVE);
				    }
				  });
				
				final String animSpeed = prefs.getString("animSpeed", "Normal");
				Log.d("D", "1002 animSpeed = " + animSpeed);
				
	            // Same speed rules as the square ad: 300 to 600 ms for Normal, 0 to 300 ms for
	            // Fast, 0 for None.
	            if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
		        	
		        	Random rand = new Random();

		        	int speedModifier = 0;

		    		if (animSpeed.equals("Normal")){
						speedModifier = 300;
					}
		    		
		        	int randomSlideTransitionSpeed = speedModifier + rand.nextInt(301);

		        	if (animSpeed.equals("None")){
		        		randomSlideTransitionSpeed = 0;
					}
		        	
		    		Log.d("D", "1002 Speed Modifier Ad = " + speedModifier);

					Animation preAnimation = AnimationUtils.loadAnimation(context, R.anim.expand);

			        preAnimation.setDuration(randomSlideTransitionSpeed);
			        preAnimation.setAnimationListener(new Animation.AnimationListener() {

			            @Override
			            public void onAnimationStart(Animation animation) {
			            	Log.d("D", "ANIMATION START");
			            	
			            	forReloadWebView = true;
			    			
			            	if (item.getCategoryName().equals("Advertisement")){
					        	Log.d("D", "17544 3 Animation for an ad");
								float Scale = (lWebView.getMeasuredWidth() * 100) / 300;
								lWebView.setInitialScale((int) Scale);
								lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
					        }
			            }

			            @Override
			            public void onAnimationRepeat(Animation animation) {
			            }

			            @Override
			            public void onAnimationEnd(Animation animation) {
			            }

			        });
			        v.startAnimation(preAnimation);
	            }
	            return v;
			}
			
			Log.d("D", "14587 2 221 before title set");
			
			// Java binds && before ||, so this reads as (2 by 1) or (priority contains "size").
			// Any item whose priority holds "size" takes the half-size layout whatever its spans,
			// ahead of every span test below.
			if (item.getColumnSpan() == 2 && item.getRowSpan() == 1 || item.getPriority().contains("size")){
				Log.d("D", "10094 new layout 2 x 1");
				
				// The pSetup string resource picks between two half-size designs: one containing
				// "graf" shows title, date and arrow on a colored card; the other adds a summary
				// and a thumbnail.
				if (context.getResources().getString(R.string.pSetup).contains("graf")){
					v = vi.inflate(R.layout.halfsizebutton, null);
					
					TextView TitleResizeContainer = (TextView)v.findViewById(R.id.textTitleResize);
					TitleResizeContainer.setText(Html.fromHtml(item.getTitle()));
					
					// Card backgrounds default ArticleTopColor to "#FF00FF00", while the arrow
					// tint below defaults to "#000000".
					String ArticleTopColor = prefs.getString("ArticleTopColor", "#FF00FF00");
					final RelativeLayout layout2 = (RelativeLayout)v.findViewById(R.id.halfsizebuttonContainer);
					
					// The card background is cast to GradientDrawable and filled with the color
					// string articleInfo.getRandomBackgroundColor returns for ArticleTopColor. A
					// failed cast or an unparsable color is only logged, and the inflated
					// background stays.
					try {
				    	((GradientDrawable)layout2.getBackground()).setColor(Color.parseColor(articleInfo.getRandomBackgroundColor(ArticleTopColor)));
				    }
					catch (Exception e) {
				    	Log.d("D", "onebyoneboxpartialtext2_0 4.2 e = " + e);
					}
					
					TextView dateBox = (TextView)v.findViewById(R.id.textDate);
					
					try{
						// last_update is parsed as Unix seconds; a non-numeric value throws, and
						// the catch below leaves the date text and its color as inflated.
						long unixSeconds = Long.valueOf(item.getLast_update());
						Date date = new java.util.Date(unixSeconds*1000L);
						long currentUnixSeconds = System.currentTimeMillis() / 1000L;

				        // Age in whole seconds, then truncated to minutes, hours and days: 5400 s
				        // gives 90 minutes and 1 hour, so the hours text shows 1; 200000 s gives
				        // 55 hours and 2 days.
				        long dateLong = currentUnixSeconds - unixSeconds;
				        
				        Log.d("D", "1245 Time " + currentUnixSeconds + " - " + unixSeconds + " = " + dateLong);
						
						int numMinutes = (int) (long)(dateLong / 60);
						int numHours = (int) (long)(dateLong / 60 / 60);
						int days = numHours / 24;
						
						Log.d("D", "1245 Time = " + numHours);
						
						// e-Paper items show an absolute MM/dd/yyyy date instead of a relative
						// age, formatted in the device time zone.
						if (item.getCategoryName().equals("e-Paper")){
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							String timeString = sdf.format(date);
							dateBox.setText(timeString);
						}
						else if (numHours < 1){
							// The resource text has its %d replaced by plain string substitution,
							// not String.format, so any other format markers in it are left as
							// written.
							String timeString = (String) context.getResources().getText(R.string.minutesAgo);
							timeString = timeString.replace("%d", String.valueOf(numMinutes));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 1 dateFormat = " + timeString);
						}
						else if (numHours < 24){
							String timeString = (String) context.getResources().getText(R.string.hoursAgo);
							timeString = timeString.replace("%d", String.valueOf(numHours));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 2 dateFormat = " + timeString);
						}
						else {
							String timeString = (String) context.getResources().getText(R.string.daysAgo);
							timeString = timeString.replace("%d", String.valueOf(days));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 3 dateFormat = " + timeString);
						}
						
						// A card without an image gets black date text; otherwise the text is
						// white with a 2-pixel dark shadow offset left and down.
						if (item.getImage().equals(null) || item.getImage().equals("")){
							dateBox.setTextColor(Color.BLACK);
						}
						else {
							dateBox.setTextColor(Color.WHITE);
							dateBox.setShadowLayer(2, -2, 2, Color.BLACK);
						}
					} catch (Exception e){
						Log.d("D", "Unix Date Thing Broke");
					}
					
					ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowsBox);
					// LightingColorFilter multiplies each pixel by black, zeroing its RGB, then
					// adds the preference color, so every pixel takes that color while its alpha
					// is kept; e.g. pixel (200, 120, 40) with #00FF00 becomes (0, 255, 0).
					ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
					Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
					backImg.setColorFilter(filter);
					
					// setBackground exists from API 16 on; older devices use
					// setBackgroundDrawable. Both arms then mirror the arrow with a 180-degree Y
					// rotation so it points the other way.
					if (Build.VERSION.SDK_INT >= 16) {
						arrowBox.setBackground(backImg);
						arrowBox.setRotationY(180);
					}
					else {
						arrowBox.setBackgroundDrawable(backImg);
						arrowBox.setRotationY(180);
					}
				}
				else {
					// Half-size design with title, summary, date and an optional thumbnail, all
					// text in black.
					v = vi.inflate(R.layout.halfsizebutton2_0, null);
					
					TextView TitleResizeContainer = (TextView)v.findViewById(R.id.textTitleResize);
					TitleResizeContainer.setText(Html.fromHtml(item.getTitle()));
					TitleResizeContainer.setTextColor(Color.BLACK);
					TextView articleText = (TextView)v.findViewById(R.id.textSummaryResize);
					articleText.setText(Html.fromHtml(item.getSummary()));
					articleText.setTextColor(Color.BLACK);
	
				    TextView dateBox = (TextView)v.findViewById(R.id.textDateResize);
					dateBox.setTextColor(Color.BLACK);
					String unixTimeStamp = item.getLast_update();
					
					// Here the timestamp is parsed outside any inner try, so a non-numeric
					// last_update ends the method through the outer catch; displayDateString
					// produces the text itself.
					dateBox.setText(displayDateString(Long.valueOf(unixTimeStamp)));
					
					ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowHalfButton);
					// The arrow in this design is tinted with SupportColor rather than
					// ArticleTopColor.
					ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("SupportColor", "#000000")));
					Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
					backImg.setColorFilter(filter);
					
					if (Build.VERSION.SDK_INT >= 16) {
						arrowBox.setBackground(backImg);
						arrowBox.setRotationY(180);
					}
					else {
						arrowBox.setBackgroundDrawable(backImg);
						arrowBox.setRotationY(180);
					}
					
					String ArticleTopColor = prefs.getString("ArticleTopColor", "#FF00FF00");
					final RelativeLayout layout2 = (RelativeLayout)v.findViewById(R.id.halfsizebuttonContainer);
					try {
				    	((GradientDrawable)layout2.getBackground()).setColor(Color.parseColor(articleInfo.getRandomBackgroundColor(ArticleTopColor)));
				    }
					catch (Exception e) {
				    	Log.d("D", "onebyoneboxpartialtext2_0 4.2 e = " + e);
					}
					
					ImageView halfsizebuttongraphic = (ImageView) v.findViewById(R.id.halfsizebuttongraphic);
					// With no image the thumbnail is hidden and the text container gets width 0
					// and weight 10, so the weight alone sizes it in the freed row; date and arrow
					// get 10 pixels of right and bottom padding.
					if (item.getImage().equals("")){
						halfsizebuttongraphic.setVisibility(View.GONE);
						LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams)v.findViewById(R.id.halfSizeTextContainer).getLayoutParams();
						loparams.width = 0;
						loparams.weight = 10;
						v.findViewById(R.id.halfSizeTextContainer).setLayoutParams(loparams);
						dateBox.setPadding(0, 0, 10, 10);
						arrowBox.setPadding(0, 0, 10, 10);
					}
					else {
						
						// Thumbnail: Picasso waits for the view's size through fit(), scales the
						// picture to fill it with centerCrop, then applies the transformation
						// built with a 20 dp corner radius and no border.
						Transformation transformation = new RoundedTransformationBuilder()
						.borderColor(Color.BLACK)
						.borderWidthDp(0)
						.cornerRadiusDp(20)
						.oval(false)
						.build();
						Picasso.with(context).
						load(item.getImage())
						.centerCrop().fit().transform(transformation).into(halfsizebuttongraphic);
						
					}
				}
			}
			
			else if (item.getColumnSpan() != item.getRowSpan()){
				// Items whose column and row spans differ, and that were not taken as half-size
				// above, use a list-row layout, with separate tablet and phone resources.
				Log.d("D", "10094 new layout single row list");
				
				if (MainActivity.isTablet){
					v = vi.inflate(R.layout.singlerowlist2_0, null);
					
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
				    float density = dm.density;
				    float heightDP = dm.heightPixels/density;
				    float widthDP = dm.widthPixels/density;
				    final int NewWidth = (int)(256 * density);
				    RelativeLayout imageviewLayoutTable = (RelativeLayout)v.findViewById(R.id.imageviewLayout);
				    Log.d("D", "123445 New Width = " + NewWidth);
				}
				else {
					Log.d("D", "10094 new layout single row list phone");
					v = vi.inflate(R.layout.singlerowlist2_0phone, null);
				}
				
				Log.d("D", 
						"14587 221 Inside singlerowlistinflate 1" + 
						" item.getColumnSpan() = " + item.getColumnSpan() +
						" item.getRowSpan() = " + item.getRowSpan());
				
				// Without an image the whole image container is set to GONE, so it takes no space
				// in the row.
				if (item.getImage().equals("") || item.getImage().equals(null)){
					Log.d("D", 
							"14587 2 killing visibility");
					RelativeLayout imageviewLayout = (RelativeLayout)v.findViewById(R.id.imageviewLayout);
					imageviewLayout.setVisibility(View.GONE);
				}
				else {
					// CENTER_INSIDE is handed to the transformation here, while Picasso's own
					// centerCrop and fit decide the loaded size.
					FetchableImageView backgroundImage = (FetchableImageView)v.findViewById(R.id.imageV1);
					Transformation transformation = new RoundedTransformationBuilder()
			    	.borderColor(Color.BLACK)
					.borderWidthDp(0)
					.cornerRadiusDp(20)
					.oval(false)
					.scaleType(ImageView.ScaleType.CENTER_INSIDE)
					.build();
					Log.d("D", "Image single row debug 1");
					if (!item.getImage().equals("") && !item.getImage().equals(null)){
					  	Log.d("D", "onebyoneboxpartialtext2_0 3.2");
						Picasso.with(context).load(item.getImage()).centerCrop().fit().transform(transformation).into(backgroundImage);
					}
				}
				
				// List rows use the same GradientDrawable background rule as the half-size cards,
				// falling back to the inflated background on failure.
				String ArticleTopColor = prefs.getString("ArticleTopColor", "#FF00FF00");
				LinearLayout layout = (LinearLayout)v.findViewById(R.id.singleRowListContainer);
				try {
			    	((GradientDrawable)layout.getBackground()).setColor(Color.parseColor(articleInfo.getRandomBackgroundColor(ArticleTopColor)));
			    }
				catch (Exception e) {
			    	Log.d("D", "onebyoneboxpartialtext2_0 4.2 e = " + e);
				}
				
				Log.d("D", 
						"14587 221 Inside singlerowlistinflate 2");

				TextView TitleResizeContainer = (TextView)v.findViewById(R.id.textTitleResize);
				// Title limited to three lines, black and bold; the summary is set inside a try,
				// so a layout without PartialText only logs.
				TitleResizeContainer.setMaxLines(3);
				TitleResizeContainer.setTextColor(Color.BLACK);
				TitleResizeContainer.setText(Html.fromHtml(item.getTitle()));
				TitleResizeContainer.setTypeface(Typeface.DEFAULT_BOLD);
				
				try {
					TextView SummaryBox = (TextView)v.findViewById(R.id.PartialText);
					SummaryBox.setText(Html.fromHtml(item.getSummary()));
					SummaryBox.setTextColor(Color.BLACK);
				}
				catch (Exception e){
					Log.d("D", "14587 221 No Summary " + e);
				}
				
			    TextView dateBox = (TextView)v.findViewById(R.id.textDate);
			    long unixSeconds = Long.valueOf(item.getLast_update());
				// This layout's date text comes from articleInfo.getDateString with the category
				// name, instead of the inline rules used by the cards; a non-numeric last_update
				// throws out to the outer catch.
				String setText = articleInfo.getDateString(unixSeconds, item.getCategoryName());
				dateBox.setText(setText);
				dateBox.setTextColor(Color.BLACK);
				
				ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowsBox);
				ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
				Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
				backImg.setColorFilter(filter);
				
				if (Build.VERSION.SDK_INT >= 16) {
					arrowBox.setBackground(backImg);
					arrowBox.setRotationY(180);
				}
				else {
					arrowBox.setBackgroundDrawable(backImg);
					arrowBox.setRotationY(180);
				}
			}
			
			else if (item.getColumnSpan() * 2 == 2 && item.getRowSpan() * 2 == 2 && MainActivity.diag_inches > 7.7 && item.getImage().equals("")
					|| MainActivity.diag_inches > 7.7 && item.getColumnSpan() * 2 == 4 && item.getRowSpan() * 2 == 4 && item.getImage().equals("")){
				Log.d("D", "onebyoneboxpartialtext2_0 1");
				if (item.getColumnSpan() * 2 == 4 && item.getRowSpan() * 2 == 4 && item.getImage().equals("")){
					Log.d("D", "Layout 2x2 no image 1 title = " + item.getTitle());
				}
				
				// Text-only card: title and summary on a background filled with the random-alpha
				// color below.
				v = vi.inflate(R.layout.onebyoneboxpartialtext2_0, null);
				final RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.onebyoneboxpartialtext2_0Container);
				GradientDrawable bgShape = (GradientDrawable)layout.getBackground();
				TextView articleTitle = (TextView)v.findViewById(R.id.textTitleResize);
				TextView articleTextPartial = (TextView)v.findViewById(R.id.textSummary);
				
				// A 2 by 2 card without image gets larger text, a 30 sp title and a 20 sp summary,
				// because setTextSize takes sp by default.
				if (item.getColumnSpan() * 2 == 4 && item.getRowSpan() * 2 == 4 && item.getImage().equals("")){
					articleTitle.setTextSize(30);
					articleTextPartial.setTextSize(20);
				}
				
				articleTitle.setTypeface(null, Typeface.BOLD);
				articleTitle.setText(Html.fromHtml(item.getTitle()));
				// With no summary the HTML body is shown through Html.fromHtml; a summary is set
				// as raw text without HTML parsing.
				if (item.getSummary().equals("")){
					articleTextPartial.setText(Html.fromHtml(item.getHtml_Body()));
				}
				else {
					articleTextPartial.setText(item.getSummary());
				}
				
				//For Color
    			String ArticleTopColor= prefs.getString("ArticleTopColor", "#FF00FF00");
    			Random r = new Random();
    			// Random alpha between 30 and 169 in hex: nextInt(140) gives 0 to 139, plus 30.
    			// Because 30 is 0x1e and 169 is 0xa9, toHexString yields two digits, e.g. 80 gives
    			// "#50".
    			String chunkRGB = "#" + Integer.toHexString(r.nextInt(170-30) + 30);
    			Log.d("D", "EEEEE Article Top Color = " + ArticleTopColor);
    			// For a 9-character value, the first three characters are dropped before the
    			// random alpha is prepended. For any other length, only the '#' is dropped.
    			if (ArticleTopColor.length() == 9){
    				// E.g. "#FF00FF00" leaves "00FF00", and with random alpha "#50" the fill
    				// becomes "#5000FF00".
    				String colorSplit = ArticleTopColor.substring(3);
    				Log.d("D", "EEEEE AcolorSplit 1 = " + colorSplit);
    				String newColor = chunkRGB.concat(colorSplit);
    				Log.d("D", "EEEEE newColor 1 = " + newColor);
    				bgShape.setColor(Color.parseColor(newColor));
    			}
    			else {
    				// E.g. "#00FF00" leaves "00FF00" and, with the same alpha, gives "#5000FF00"
    				// as well.
    				String colorSplit = ArticleTopColor.substring(1);
    				Log.d("D", "EEEEE AcolorSplit 2 = " + colorSplit);
    				String newColor = chunkRGB.concat(colorSplit);
    				Log.d("D", "EEEEE newColor 2 = " + newColor);
    				bgShape.setColor(Color.parseColor(newColor));
    			}
    			
    			TextView dateBox = (TextView)v.findViewById(R.id.textDate);
				TextView categoryBox = (TextView)v.findViewById(R.id.textCategory);
				
				try{
					long unixSeconds = Long.valueOf(item.getLast_update());
					Date date = new java.util.Date(unixSeconds*1000L);
					long currentUnixSeconds = System.currentTimeMillis() / 1000L;

			        long dateLong = currentUnixSeconds - unixSeconds;
			        
			        Log.d("D", "1245 Time " + currentUnixSeconds + " - " + unixSeconds + " = " + dateLong);
					
					int numMinutes = (int) (long)(dateLong / 60);
					int numHours = (int) (long)(dateLong / 60 / 60);
					int days = numHours / 24;
					
					Log.d("D", "1245 Time = " + numHours);
					
					if (item.getCategoryName().equals("e-Paper")){
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						String timeString = sdf.format(date);
						dateBox.setText(timeString);
					}
					else if (numHours < 1){
						String timeString = (String) context.getResources().getText(R.string.minutesAgo);
						timeString = timeString.replace("%d", String.valueOf(numMinutes));
						dateBox.setText(timeString);
						Log.d("D", "Extra Date info 4 dateFormat = " + timeString);
					}
					else if (numHours < 24){
						String timeString;
						// Within this branch numHours is at least 1, so the singular hourAgo text
						// covers exactly 1 hour, e.g. 90 minutes old, and hoursAgo covers 2 to 23.
						if (numHours <= 1){
							timeString = (String) context.getResources().getText(R.string.hourAgo);
						}
						else {
							timeString = (String) context.getResources().getText(R.string.hoursAgo);
						}
						timeString = timeString.replace("%d", String.valueOf(numHours));
						dateBox.setText(timeString);
						Log.d("D", "Extra Date info 5 dateFormat = " + timeString);
					}
					else {
						String timeString = (String) context.getResources().getText(R.string.daysAgo);
						timeString = timeString.replace("%d", String.valueOf(days));
						dateBox.setText(timeString);
						Log.d("D", "Extra Date info 6 dateFormat = " + timeString);
					}
					
					if (MainActivity.isTablet){
						Log.d("D", "shouldHideCategoryDebug with current and home = " + SharedVariables.currentCategory + " " + SharedVariables.homeCategory);
						if (SharedVariables.currentCategory.equals(SharedVariables.homeCategory) && !SharedVariables.shouldHideCategoryInHome){
						}
					}
					
					if (item.getImage().equals(null) || item.getImage().equals("")){
						dateBox.setTextColor(Color.BLACK);
						categoryBox.setTextColor(Color.BLACK);
						articleTitle.setTextColor(Color.BLACK);
						articleTextPartial.setTextColor(Color.BLACK);
					}
					else {
						dateBox.setTextColor(Color.WHITE);
						categoryBox.setTextColor(Color.WHITE);
						dateBox.setShadowLayer(2, -2, 2, Color.BLACK);
						categoryBox.setShadowLayer(2, -2, 2, Color.BLACK);
					}
				} catch (Exception e){
					Log.d("D", "Unix Date Thing Broke");
				}
				
				ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowsBox);
				ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
				Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
				backImg.setColorFilter(filter);
				
				if (Build.VERSION.SDK_INT >= 16) {
					arrowBox.setBackground(backImg);
					arrowBox.setRotationY(180);
				}
				else {
					arrowBox.setBackgroundDrawable(backImg);
					arrowBox.setRotationY(180);
				}
			}
			
			else if (item.getColumnSpan() * 2 == 2 && item.getRowSpan() * 2 == 2 
					&& (item.getImage().equals("") || item.getImage().equals(null))
					|| item.getColumnSpan() * 2 == 4 && item.getRowSpan() * 2 == 4 && item.getImage().equals("")){
				if (item.getColumnSpan() * 2 == 4 && item.getRowSpan() * 2 == 4 && item.getImage().equals("")){
					Log.d("D", "Layout 2x2 no image 1 title = " + item.getTitle());
				}
				
				v = vi.inflate(R.layout.onebyoneboxpartialtext2_0, null);
				final RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.onebyoneboxpartialtext2_0Container);
				GradientDrawable bgShape = (GradientDrawable)layout.getBackground();
				TextView articleTitle = (TextView)v.findViewById(R.id.textTitleResize);
				TextView articleTextPartial = (TextView)v.findViewById(R.id.textSummary);
				RelativeLayout horizontalLine = (RelativeLayout)v.findViewById(R.id.horizontalLine);
				LinearLayout Line = (LinearLayout)v.findViewById(R.id.Line);
				// Summary and divider line are set to GONE, leaving title, date, category and
				// arrow.
				articleTextPartial.setVisibility(View.GONE);
				Line.setVisibility(View.GONE);
				
				articleTitle.setTypeface(null, Typeface.BOLD);
				articleTitle.setText(Html.fromHtml(item.getTitle()));
				
				//For Color
    			String ArticleTopColor= prefs.getString("ArticleTopColor", "#FF00FF00");
    			Random r = new Random();
    			// Same random-alpha background rule as the previous card: two hex alpha digits
    			// from 30 to 169 in front of the RRGGBB part of ArticleTopColor.
    			String chunkRGB = "#" + Integer.toHexString(r.nextInt(170-30) + 30);
    			Log.d("D", "EEEEE Article Top Color = " + ArticleTopColor);
    			if (ArticleTopColor.length() == 9){
    				String colorSplit = ArticleTopColor.substring(3);
    				Log.d("D", "EEEEE AcolorSplit 1 = " + colorSplit);
    				String newColor = chunkRGB.concat(colorSplit);
    				Log.d("D", "EEEEE newColor 1 = " + newColor);
    				bgShape.setColor(Color.parseColor(newColor));
    			}
    			else {
    				String colorSplit = ArticleTopColor.substring(1);
    				Log.d("D", "EEEEE AcolorSplit 2 = " + colorSplit);
    				String newColor = chunkRGB.concat(colorSplit);
    				Log.d("D", "EEEEE newColor 2 = " + newColor);
    				bgShape.setColor(Color.parseColor(newColor));
    			}
    			
    			TextView dateBox = (TextView)v.findViewById(R.id.textDate);
				TextView categoryBox = (TextView)v.findViewById(R.id.textCategory);
				
				try{
					long unixSeconds = Long.valueOf(item.getLast_update());
					Date date = new java.util.Date(unixSeconds*1000L);
					long currentUnixSeconds = System.currentTimeMillis() / 1000L;

			        long dateLong = currentUnixSeconds - unixSeconds;
			        
			        Log.d("D", "1245 Time " + currentUnixSeconds + " - " + unixSeconds + " = " + dateLong);
					
					int numMinutes = (int) (long)(dateLong / 60);
					int numHours = (int) (long)(dateLong / 60 / 60);
					int days = numHours / 24;
					
					Log.d("D", "1245 Time = " + numHours);
					
					if (item.getCategoryName().equals("e-Paper")){
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						String timeString = sdf.format(date);
						dateBox.setText(timeString);
					}
					else if (numHours < 1){
						String timeString = (String) context.getResources().getText(R.string.minutesAgo);
						timeString = timeString.replace("%d", String.valueOf(numMinutes));
						dateBox.setText(timeString);
						Log.d("D", "Extra Date info 7 dateFormat = " + timeString);
					}
					else if (numHours < 24){
						String timeString = (String) context.getResources().getText(R.string.hoursAgo);
						timeString = timeString.replace("%d", String.valueOf(numHours));
						dateBox.setText(timeString);
						Log.d("D", "Extra Date info 8 dateFormat = " + timeString);
					}
					else {
						String timeString = (String) context.getResources().getText(R.string.daysAgo);
						timeString = timeString.replace("%d", String.valueOf(days));
						dateBox.setText(timeString);
						Log.d("D", "Extra Date info 9 dateFormat = " + timeString);
					}
					
					if (MainActivity.isTablet && SharedVariables.currentCategory.equals(SharedVariables.homeCategory) && !SharedVariables.shouldHideCategoryInHome){
					}
					
					if (item.getImage().equals(null) || item.getImage().equals("")){
						dateBox.setTextColor(Color.BLACK);
						categoryBox.setTextColor(Color.BLACK);
					}
					else {
						dateBox.setTextColor(Color.WHITE);
						categoryBox.setTextColor(Color.WHITE);
						dateBox.setShadowLayer(2, -2, 2, Color.BLACK);
						categoryBox.setShadowLayer(2, -2, 2, Color.BLACK);
					}
				} catch (Exception e){
					Log.d("D", "Unix Date Thing Broke");
				}
				
				ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowsBox);
				ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
				Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
				backImg.setColorFilter(filter);
				
				if (Build.VERSION.SDK_INT >= 16) {
					arrowBox.setBackground(backImg);
					arrowBox.setRotationY(180);
				}
				else {
					arrowBox.setBackgroundDrawable(backImg);
					arrowBox.setRotationY(180);
				}
			}
			else if (item.getColumnSpan() * 2 == 2 && item.getRowSpan() * 2 == 2){
				
				// 1 by 1 cards that reach here have a non-empty image, since imageless ones were
				// taken above, so this layout puts the title over the picture.
				Log.d("D", "Graf debug item span = 1 colum span = 1, inflating onebyoneboxtitleonly2_0 " + item.getCategoryName() + " " + item.getCategory());
				
				v = vi.inflate(R.layout.onebyoneboxtitleonly2_0, null);
				
				try {
					FetchableImageView backgroundImage = (FetchableImageView)v.findViewById(R.id.imageV1);
					
					Transformation transformation;
					// Category "9999" gets a transformation without the CENTER_INSIDE scale type;
					// both cases load through Picasso with centerCrop and fit.
					if (item.getCategory().equals("9999")){
						Log.d("D", "TRANSFO BUILDER EPAPER");
						transformation = new RoundedTransformationBuilder()
					    .borderColor(Color.BLACK)
					    .borderWidthDp(0)
					    .cornerRadiusDp(20)
					    .oval(false)
					    .build();
					}
					else {
						transformation = new RoundedTransformationBuilder()
					    .borderColor(Color.BLACK)
					    .borderWidthDp(0)
					    .cornerRadiusDp(20)
					    .oval(false)
					    .scaleType(ImageView.ScaleType.CENTER_INSIDE)
					    .build();
					}
					Transformation boxTxform = new RoundedTransformationBuilder()
			    	.borderColor(Color.BLACK)
			    	.borderWidthDp(0)
			    	.cornerRadiusDp(20)
			    	.oval(false)
			    	.build();
					if (item.getImage() != "" && item.getImage() != null){
						if (item.getCategory().equals("9999")){
							Log.d("D", "loadingImageBoxGrafDebug epaper with item.getImage = " + item.getImage());
							Picasso.with(context).load(item.getImage()).centerCrop().fit().transform(transformation).into(backgroundImage);
						}
						else {
							Log.d("D", "loadingImageBoxGrafDebug other with item.getImage = " + item.getImage());
							Picasso.with(context).load(item.getImage()).centerCrop().fit().transform(transformation).into(backgroundImage);
						}
					}
					else {
						Log.d("D", "BACKGROUND IMAGE SET COLOR?");
						backgroundImage.setBackgroundColor(R.color.red);
					}
					
					Log.d("D", "Graf debug 2 item span =1 colum span = 1, inflating onebyoneboxtitleonly2_0 7 Debgug HTML = " + Html.fromHtml(item.getTitle()));
					
					TextView articleTitle = (TextView)v.findViewById(R.id.textTitleResize);
					articleTitle.setText(Html.fromHtml(item.getTitle()));
					if (!item.getImage().equals(null) && !item.getImage().equals("")){
						// Title over the picture: white, bold, with a dark shadow, and 20 sp on
						// tablets.
						articleTitle.setShadowLayer(2, -2, 2, Color.BLACK);
						articleTitle.setTextColor(Color.WHITE);
						articleTitle.setTypeface(null, Typeface.BOLD);
						if (MainActivity.isTablet){
							articleTitle.setTextSize(20);
						}
					}
					else {
						articleTitle.setTextColor(Color.BLACK);
						TextView PartialText = (TextView)v.findViewById(R.id.PartialText);
						if (MainActivity.isTablet){
							PartialText.setTextColor(Color.BLACK);
							PartialText.setText(item.getSummary());
						}
						else {
							PartialText.setVisibility(View.GONE);
							LinearLayout textTitleResizeContainer = (LinearLayout)v.findViewById(R.id.textTitleResizeContainer);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textTitleResizeContainer.getLayoutParams();
							layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							textTitleResizeContainer.setLayoutParams(layoutParams);
						}
					}
					Log.d("D", "Graf debug 3");
					
					TextView dateBox = (TextView)v.findViewById(R.id.textDate);
					TextView categoryBox = (TextView)v.findViewById(R.id.textCategory);
					
					try{
						
						long unixSeconds = Long.valueOf(item.getLast_update());
						Date date = new java.util.Date(unixSeconds*1000L);
						long currentUnixSeconds = System.currentTimeMillis() / 1000L;

				        long dateLong = currentUnixSeconds - unixSeconds;
				        
				        Log.d("D", "1245 Time " + currentUnixSeconds + " - " + unixSeconds + " = " + dateLong);
						
						int numMinutes = (int) (long)(dateLong / 60);
						int numHours = (int) (long)(dateLong / 60 / 60);
						int days = numHours / 24;
						
						Log.d("D", "1245 Time = " + numHours);
						
						// Same date rules as the other cards: e-Paper absolute, else minutes under
						// 1 hour, hours under 24, then whole days.
						if (item.getCategoryName().equals("e-Paper")){
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							String timeString = sdf.format(date);
							
							dateBox.setText(timeString);
						}
						else if (numHours < 1){
							String timeString = (String) context.getResources().getText(R.string.minutesAgo);
							timeString = timeString.replace("%d", String.valueOf(numMinutes));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 10 dateFormat = " + timeString);
						}
						else if (numHours < 24){
							String timeString = (String) context.getResources().getText(R.string.hoursAgo);
							timeString = timeString.replace("%d", String.valueOf(numHours));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 11 dateFormat = " + timeString);
						}
						else {
							String timeString = (String) context.getResources().getText(R.string.daysAgo);
							timeString = timeString.replace("%d", String.valueOf(days));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 12 dateFormat = " + timeString);
						}
						
						if (MainActivity.isTablet && SharedVariables.currentCategory.equals(SharedVariables.homeCategory) && !SharedVariables.shouldHideCategoryInHome){
						}
						
						if (item.getImage().equals(null) || item.getImage().equals("")){
							dateBox.setTextColor(Color.BLACK);
							categoryBox.setTextColor(Color.BLACK);
						}
						else {
							dateBox.setTextColor(Color.WHITE);
							categoryBox.setTextColor(Color.WHITE);
							dateBox.setShadowLayer(2, -2, 2, Color.BLACK);
							categoryBox.setShadowLayer(2, -2, 2, Color.BLACK);
						}
						
					} catch (Exception e){
						Log.d("D", "Unix Date Thing Broke");
					}
					
					ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowsBox);
					ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
					Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
					backImg.setColorFilter(filter);
					
					if (Build.VERSION.SDK_INT >= 16) {
						arrowBox.setBackground(backImg);
						arrowBox.setRotationY(180);
					}
					else {
						arrowBox.setBackgroundDrawable(backImg);
						arrowBox.setRotationY(180);
					}
				}
				catch (Exception e){
					Log.d("D", "BAD IMAGE SET");
				}
			}
			else {
				// Remaining items: equal spans larger than 1 by 1 not taken above, such as a 2 by
				// 2 with an image; title and summary are drawn over the picture with shadows.
				Log.d("D", 
				"Graf debug item span = 2 colum span = 2, inflating onebyoneboxtitleonly2_0 1" + " title = " + item.getTitle());
				if (item.getImage().equals("")){
					Log.d("D", "Layout 2x2 no image 1 title = " + item.getTitle());
				}
				
				// twobytwopartialtext2_0 holds the image, title, summary, arrow, date and
				// category.
				v = vi.inflate(R.layout.twobytwopartialtext2_0, null);
				try {
					FetchableImageView backgroundImage = (FetchableImageView)v.findViewById(R.id.imageV1);
					
					Log.d("D", 
							"Graf debug item span = 2 colum span = 2, inflating onebyoneboxtitleonly2_0 " + "2");
					
					Transformation transformation = new RoundedTransformationBuilder()
				    .borderColor(Color.BLACK)
				    .borderWidthDp(0)
				    .cornerRadiusDp(20)
				    .oval(false)
				    .scaleType(ImageView.ScaleType.CENTER_INSIDE)
				    .build();
					Transformation boxTxform = new RoundedTransformationBuilder()
			    	.borderColor(Color.BLACK)
			    	.cornerRadiusDp(20)
			    	.oval(false)
			    	.build();
					if (item.getImage() != "" && item.getImage() != null){
						
						Picasso.with(context).load(item.getImage()).centerCrop().fit().transform(transformation).into(backgroundImage);
					}
					else {
						Log.d("D", "BACKGROUND IMAGE SET COLOR?");
						backgroundImage.setBackgroundColor(R.color.red);
					}
					
					Log.d("D", 
							"Graf debug item span = 2 colum span = 2, inflating onebyoneboxtitleonly2_0 " + "3");
					
					TextView articleTitle = (TextView)v.findViewById(R.id.textTitleResize);
					articleTitle.setText(Html.fromHtml(item.getTitle()));
					
					articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
					articleTitle.setShadowLayer(2, -2, 2, Color.BLACK);
					
					try {
						TextView articleTextPartial = (TextView)v.findViewById(R.id.PartialText);
						articleTextPartial.setText(Html.fromHtml(item.getSummary()));
						articleTextPartial.setShadowLayer(2, -2, 2, Color.BLACK);
					} catch (Exception e){
						Log.d("D", "14587 221 No Summary " + e);
					}
					
					// The arrow is tinted before the date step in this card, so a bad timestamp
					// still leaves it tinted.
					ImageView arrowBox = (ImageView) v.findViewById(R.id.arrowsBox);
					ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
					Drawable backImg = context.getResources().getDrawable(R.drawable.backsmall_transp);
					backImg.setColorFilter(filter);
					
					if (Build.VERSION.SDK_INT >= 16) {
						arrowBox.setBackground(backImg);
						arrowBox.setRotationY(180);
					}
					else {
						arrowBox.setBackgroundDrawable(backImg);
						arrowBox.setRotationY(180);
					}
					
					TextView dateBox = (TextView)v.findViewById(R.id.textDate);
					TextView categoryBox = (TextView) v.findViewById(R.id.textCategory);
					
					try{
						long unixSeconds = Long.valueOf(item.getLast_update());
						Date date = new java.util.Date(unixSeconds*1000L);
						long currentUnixSeconds = System.currentTimeMillis() / 1000L;

				        long dateLong = currentUnixSeconds - unixSeconds;
				        
				        Log.d("D", "1245 Time " + currentUnixSeconds + " - " + unixSeconds + " = " + dateLong);
						
						int numMinutes = (int) (long)(dateLong / 60);
						
						int numHours = (int) (long)(dateLong / 60 / 60);
						int days = numHours / 24;
						
						Log.d("D", "1245 Time = " + numHours);
						
						// Same date rules as the 1 by 1 card: e-Paper absolute, else minutes under
						// 1 hour, hours under 24, then days.
						if (item.getCategoryName().equals("e-Paper")){
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							String timeString = sdf.format(date);
							
							dateBox.setText(timeString);
						}
						else if (numHours < 1){
							String timeString = (String) context.getResources().getText(R.string.minutesAgo);
							timeString = timeString.replace("%d", String.valueOf(numMinutes));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 13 dateFormat = " + timeString);
						}
						else if (numHours < 24){
							String timeString = (String) context.getResources().getText(R.string.hoursAgo);
							timeString = timeString.replace("%d", String.valueOf(numHours));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 14 dateFormat = " + timeString);
						}
						else {
							String timeString = (String) context.getResources().getText(R.string.daysAgo);
							timeString = timeString.replace("%d", String.valueOf(days));
							dateBox.setText(timeString);
							Log.d("D", "Extra Date info 15 dateFormat = " + timeString);
						}
						
						if (SharedVariables.currentCategory.equals(SharedVariables.homeCategory) && !SharedVariables.shouldHideCategoryInHome){
						}
						
						// Date and category turn white with a shadow when an image is present,
						// black otherwise.
						if (item.getImage().equals(null) || item.getImage().equals("")){
							dateBox.setTextColor(Color.BLACK);
							categoryBox.setTextColor(Color.BLACK);
						}
						else {
							dateBox.setTextColor(Color.WHITE);
							categoryBox.setTextColor(Color.WHITE);
							dateBox.setShadowLayer(2, -2, 2, Color.BLACK);
							categoryBox.setShadowLayer(2, -2, 2, Color.BLACK);
						}
										
					} catch (Exception e){
						Log.d("D", "Unix Date Thing Broke");
					}
				}
				catch (Exception e){
					Log.d("D", "BAD IMAGE SET");
				}
			}
			
			// Non-ad views get the shared item animation from articleInfo; the ad branches
			// returned earlier with their own timed expand animation.
			Animation anim = articleInfo.getItemAnimation();
			v.startAnimation(anim);
		} catch (Exception e){
			Log.d("D", "12458 Dead MainActivityAdaper2_0 " + e);	
		}
		return v;
	}
	
	/**
	 * Reports whether an active network exists and is connected or connecting; with no active
	 * network getActiveNetworkInfo gives null and the result is false. Within this adapter it
	 * chooses between the live WebView ad and the stored image.
	 */
	public boolean checkConnectionState() {
		ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		    if(isConnected) {
		    return true;
		    }
		    else {
		    return false;
		    }
	}

	/**
	 * Relative age text for a Unix time in seconds, by the same minute, hour and day cut-offs as
	 * getActualView but with no e-Paper case and no singular hour text: 1800 s ago gives 30
	 * minutes, 7200 s gives 2 hours, 90000 s gives 25 hours and so 1 day. Any exception yields the
	 * empty string.
	 */
	public String displayDateString(long unixSeconds){
		
		String timeString = "";
		
		try {
			Date date = new java.util.Date(unixSeconds*1000L);
			long currentUnixSeconds = System.currentTimeMillis() / 1000L;

	        // A time in the future gives a negative difference, which lands in the minutes branch
	        // with a negative count; e.g. 120 s ahead gives -2.
	        long dateLong = currentUnixSeconds - unixSeconds;
	        
			int numMinutes = (int) (long)(dateLong / 60);
			
			int numHours = (int) (long)(dateLong / 60 / 60);
			int days = numHours / 24;
			
			if (numHours < 1){
				timeString = (String) context.getResources().getText(R.string.minutesAgo);
				timeString = timeString.replace("%d", String.valueOf(numMinutes));
			}
			else if (numHours < 24){
				timeString = (String) context.getResources().getText(R.string.hoursAgo);
				timeString = timeString.replace("%d", String.valueOf(numHours));
			}
			else {
				timeString = (String) context.getResources().getText(R.string.daysAgo);
				timeString = timeString.replace("%d", String.valueOf(days));
			}
		}
		catch (Exception e){
		}
		
		return timeString;
	}

}
