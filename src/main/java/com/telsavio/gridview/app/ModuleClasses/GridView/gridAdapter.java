/*
 * Builds the tiles of a grid of GraphicItem entries, choosing a layout family by a template style
 * string read from SharedVariables at construction, which a non-empty, non-"none" forceLayout
 * string resource overrides. getView hands each item to a family builder. The builder picks a
 * layout resource by the item's category and column/row spans, and reuses the recycled view only
 * when it came from the same layout. It then fills title, summary, date, image and colors from the
 * item and from the "enter2" shared preferences. Items of category "7777" get a JavaScript-enabled
 * WebView that loads the item's HTML body, either on the container's first global layout or when
 * the tile's entry animation starts; the forReloadWebView flag is shared between those two paths.
 * Tiles then get the expand animation, with a duration set by the animSpeed preference.
 */
package com.telsavio.gridview.app.ModuleClasses.GridView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.brasavia.android.util.DebugLog;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.WebActivity;
import com.telsavio.gridview.app.model.GraphicItem;
import com.telsavio.gridview.app.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

public class gridAdapter extends ArrayAdapter<GraphicItem>{

	/**
	 * Context from the constructor; used for string resources, Picasso, animations and starting
	 * WebActivity.
	 */
	Context mContext;
	/**
	 * Display metrics of the context's resources; only density is read here, to turn the 20 dp
	 * corner radius into pixels.
	 */
	DisplayMetrics mMetrics;
	/**
	 * Preferences file "enter2" supplying colors, border width and animSpeed; it is read again on
	 * each bind, so changes show the next time a tile is built.
	 */
	SharedPreferences prefs;
	ConnectivityManager cm;
	/**
	 * Shared by all tiles for AQuery image requests.
	 */
	final AQuery aq;
	/**
	 * Layout family key matched in getView; set from SharedVariables.templateStyle at construction
	 * and overwritten by the forceLayout resource whenever that resource is set.
	 */
	String currentLayout = "";
	/**
	 * Starts at 0 and becomes 300 on a bind with animSpeed "Normal"; nothing in this class sets it
	 * back.
	 */
	public int speedModifier = 0;//added to the random animation duration for the "Normal" speed setting
	/**
	 * Gate for the one-time load in the global layout listener: the animation start listener sets
	 * it true and loads the HTML, and the layout listener clears it after its own load, so later
	 * layout passes do not load again.
	 */
	public boolean forReloadWebView = true;//this is for the ad webview so that when we animate, we load the page, but not when we return to the top of the app
	
	/**
	 * Creates an adapter with no backing list; it captures the template style at this moment, so
	 * later changes to SharedVariables.templateStyle do not reach this adapter.
	 */
	public gridAdapter(Context _context, int textViewResourceId) {
		super(_context, textViewResourceId);
		this.currentLayout = SharedVariables.templateStyle;
		prefs = _context.getSharedPreferences("enter2",
				_context.MODE_PRIVATE);
		cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		aq = new AQuery(_context);
		mContext = _context;
		final Resources resources = mContext.getResources();
		mMetrics = resources.getDisplayMetrics();
	}
	
	/**
	 * Same setup as the other constructor, but backed by the given list of items.
	 */
	public gridAdapter(Context _context, int resource, ArrayList<GraphicItem> objects) {
		super(_context, resource, objects);
		this.currentLayout = SharedVariables.templateStyle;
		prefs = _context.getSharedPreferences("enter2",
				_context.MODE_PRIVATE);
		cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		aq = new AQuery(_context);
		mContext = _context;
		final Resources resources = mContext.getResources();
		mMetrics = resources.getDisplayMetrics();
	}

	/**
	 * Builds the tile, then starts the expand animation on it. Duration: "Normal" sets
	 * speedModifier to 300, so nextInt(301) in 0..300 gives 300..600 ms; "Fast" adds the current
	 * speedModifier (0 until a "Normal" bind, giving 0..300 ms); "None" forces 0. Any other
	 * animSpeed value skips the animation. Exceptions in the animation block are logged, not
	 * thrown.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final GraphicItem currentItem = getItem(position); 
		DebugLog.log("D", "Grid Adapter Debug item title = " + currentItem.getTitle() + " column span = " + currentItem.getColumnSpan() + " row span = " + currentItem.getRowSpan() + " currentLayout = " + currentLayout + " category = " + currentItem.getCategory());
		//we can add a check that's looking at the properties app for a setting to force a different
		//layout hierchically over-arching the layout listed in the JSON
		if(!mContext.getString(R.string.forceLayout).equals("") && !mContext.getString(R.string.forceLayout).equals("none"))
			currentLayout = mContext.getString(R.string.forceLayout);
		
		// A key matching no case returns convertView as it was passed in.
		switch(currentLayout){
		case "1.0" : 
			v = getViewOne(currentItem, v);
			break;
		case "2.0" : 
			v = getViewTwo(currentItem, v);
			break;
		case "2.0_consenda" : 
			v = getViewTwoConsenda(currentItem, v);
			break;
		case "test" : 
			v = getViewTest(currentItem, v);
			break;
		}
		
		try{
			final String animSpeed = prefs.getString("animSpeed", "Normal");
			if(animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
				Random rand = new Random();
				if(animSpeed.equals("Normal"))
					speedModifier = 300;
				int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier;
				if(animSpeed.equals("None"))
					randomSlideTransitionSpeed = 0;
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.expand);
				animation.setDuration(randomSlideTransitionSpeed);
				// For "7777" tiles the listener loads the item's HTML into the tile's WebView as
				// the animation starts, and sets forReloadWebView.
				if(currentItem.getCategory().equals("7777")){
					animation.setAnimationListener(getAdvertismentListener(currentItem, (WebView) v.findViewById(R.id.advertisementWebView)));
				}
				v.startAnimation(animation);
			}
		}catch(Exception e){
			android.util.Log.d("D", "Grid Adapter Debug Error manipulating animation = " + currentItem.getTitle().concat("/").concat(currentItem.getCategoryName()) + " e = " + e);
		}
		return v;
	}

	private View getViewTest(GraphicItem currentItem, View v) {
		return null;
	}

	/**
	 * Keeps a recycled view only if its tag under the graphicItemContainer id holds the same
	 * layout resource id; otherwise it inflates the layout and tags it.
	 * Integer.valueOf(...).equals compares by value, so a missing tag (null) or a view from
	 * another layout forces inflation. For example, a view tagged with the single-row layout is
	 * not reused for a 2x2 tile.
	 */
	private View reuseOrInflate(LayoutInflater vi, View view, int layoutId) {
		if (view != null && Integer.valueOf(layoutId).equals(view.getTag(R.id.graphicItemContainer)))
			return view;
		View inflated = vi.inflate(layoutId, null);
		inflated.setTag(R.id.graphicItemContainer, Integer.valueOf(layoutId));
		return inflated;
	}

	/**
	 * Builds a "1.0" tile. Layout order: "7777" picks an ad layout (the list variant if the spans
	 * differ); a 1x1 item with an empty image and MainActivity.diag_inches above 7.7 gets partial
	 * text; any other 1x1 gets title-only; 2x2 gets partial text; unequal spans get single row.
	 * Equal spans other than 1 or 2, e.g. 3x3, match no branch and keep the passed view.
	 */
	@SuppressWarnings("deprecation")
	private View getViewOne(GraphicItem currentItem, View view) {
		View v = view;
		LayoutInflater vi = LayoutInflater.from(getContext());
		DebugLog.log("D", "Grid Adapter Debug getViewOne");
		if(currentItem.getCategory().equals("7777"))
			DebugLog.log("D", "Grid Adapter Debug category = " + currentItem.getCategoryName() + " currentItem.getCategory() = " + currentItem.getCategory());
		if(currentItem.getCategory().equals("7777")){
			//now here we have to determine what type of advertisement this is
			if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
				v = reuseOrInflate(vi, view, R.layout.graphicitem_advertisement_list_1);
			}else{
				v = reuseOrInflate(vi, view, R.layout.graphicitem_advertisement_1);
			}
		}else if(currentItem.getColumnSpan() == 1 && currentItem.getRowSpan() == 1 && MainActivity.diag_inches > 7.7 && currentItem.getImage().equals("")){
			//one by one partial text
			v = reuseOrInflate(vi, view, R.layout.graphicitem_onebyone_partialtext_1);
		}else if(currentItem.getColumnSpan() == 1 && currentItem.getRowSpan() == 1){
			//one by one title only
			v = reuseOrInflate(vi, view, R.layout.graphicitem_onebyone_titleonly_1);
			if(currentItem.getImage().equals(null) || currentItem.getImage().equals("")){
				// A title-only 1x1 tile without an image hides the gradient overlay; INVISIBLE
				// keeps its space in the layout.
				v.findViewById(R.id.graphicItemGradient).setVisibility(View.INVISIBLE);
			}
		}else if(currentItem.getColumnSpan() == 2 && currentItem.getRowSpan() == 2){
			//two by two partial text
			v = reuseOrInflate(vi, view, R.layout.graphicitem_twobytwo_partialtext_1);
		}else if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
			//single row
			v = reuseOrInflate(vi, view, R.layout.graphicitem_singlerow_1);
		}
		
		
		//Now we deal with all the view placement and data handling
		final RelativeLayout graphicItemContainer = (RelativeLayout) v.findViewById(R.id.graphicItemContainer);
		final LinearLayout graphicItemTopHeader = (LinearLayout) v.findViewById(R.id.graphicItemTopHeader);
		final TextView graphicItemCategory = (TextView) v.findViewById(R.id.graphicItemCategory);
		final TextView graphicItemDate = (TextView) v.findViewById(R.id.graphicItemDate);
		final ImageView graphicItemImageView = (ImageView) v.findViewById(R.id.graphicItemImageView);
		final AutofitTextView graphicItemTitle = (AutofitTextView) v.findViewById(R.id.graphicItemTitle);
		final AutofitTextView graphicItemPartialText = (AutofitTextView) v.findViewById(R.id.graphicItemPartialText);
		final TextView graphicItemArrowView = (TextView) v.findViewById(R.id.graphicItemArrowView);
		boolean listLayout;
		// listLayout means the tile is not square, e.g. 2 columns by 1 row.
		if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
			listLayout = true;
		}else{
			listLayout = false;
		}
		
		//if its an ad, only replace the webview if we have a connection
		if((currentItem.getCategory().equals("7777") && checkConnectionState()) || !currentItem.getCategory().equals("7777")){
			WebView advertisementWebView = (WebView) v.findViewById(R.id.advertisementWebView);
			if(currentItem.getCategory().equals("7777"))
				setUpAdvertisementWebView(advertisementWebView, graphicItemContainer, currentItem);
		}
		
		
		//first let's set the colors
		graphicItemContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
		int padding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
		graphicItemContainer.setPadding(padding, padding, padding, padding);
		graphicItemTopHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
		if(!currentItem.getCategory().equals("7777"))
			graphicItemCategory.setText(currentItem.getCategoryName());
		// Last_update holds Unix seconds as a decimal string; parseLong throws on non-numeric
		// text.
		if(!currentItem.getLast_update().equals(null) && !currentItem.getLast_update().equals("")){
			String newDate = getDateDisplay(Long.parseLong(currentItem.getLast_update()), currentItem.getCategory());
			graphicItemDate.setText(newDate);
		}
		if(currentItem.getImage().equals(null) || currentItem.getImage().equals("")){
			graphicItemImageView.setVisibility(View.GONE);
		}else{
			// Square tiles request the image with ratio 1.0 (height equal to width); list tiles
			// load it with default options.
			if(!listLayout){
				ImageOptions options = new ImageOptions();
				options.ratio = 1.0f;
				options.anchor = 1f;
				// Spaces are escaped to %20; other characters go into the URL as they are.
				aq.id(graphicItemImageView).image(currentItem.getImage().replace(" ", "%20"), options);
			}else{
				aq.id(graphicItemImageView).image(currentItem.getImage().replace(" ", "%20"));
			}
		}
		if(!currentItem.getImage().equals(null) && !currentItem.getImage().equals("") && !listLayout)
			graphicItemTitle.setTextColor(Color.parseColor("#FFFFFF"));
		//if it's not a list layout, we need to add some strong shadowing to each letter so that it'll look nicer over plain (or complicated too) photos
		if(!currentItem.getImage().equals(null) && !currentItem.getImage().equals("") && !listLayout){
			// A radius of 10 with zero offset draws a black halo evenly around each glyph.
			graphicItemTitle.setShadowLayer((float) 0.0, (float) 0.0, (float) 10.0, Color.BLACK);
		}
		if(!currentItem.getTitle().equals(null) && !currentItem.getTitle().equals(""))
			graphicItemTitle.setText(Html.fromHtml(currentItem.getTitle()));
		// Partial text is filled for 2x2, imageless and list tiles. "9999" hides it. Otherwise
		// Summary is preferred and Html_Body is the fallback, and either is skipped when it
		// carries the "var googletag" text. If both are skipped, the view keeps whatever text it
		// had.
		if((currentItem.getColumnSpan() == 2 && currentItem.getRowSpan() == 2) || currentItem.getImage().equals(null) || currentItem.getImage().equals("") || listLayout){
			if(currentItem.getCategory().equals("9999")){
				graphicItemPartialText.setVisibility(View.GONE);
			}else if(!currentItem.getCategory().equals("7777")){
				if(!currentItem.getSummary().equals(null) && !currentItem.getSummary().equals("") && !currentItem.getSummary().contains("var googletag")){
					graphicItemPartialText.setText(Html.fromHtml(currentItem.getSummary()));
				}else if(!currentItem.getSummary().contains("var googletag") && !currentItem.getHtml_Body().startsWith("var googletag")){
					graphicItemPartialText.setText(Html.fromHtml(currentItem.getHtml_Body()));
				}
			}
		}
		// Non-"7777" tiles get three HTML entities, parsed through Html.fromHtml, as their arrow
		// text.
		if(!currentItem.getCategory().equals("7777"))
			graphicItemArrowView.setText(Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));
		
		return v;
	}

	/**
	 * Builds a "2.0" tile, choosing layouts as getViewOne does but from the "_2" resources, and
	 * styles it by whether it has an image. Tiles without an image get a rounded, randomly
	 * translucent background. Tiles with an image load it through Picasso with 20 dp rounded
	 * corners. The arrow view carries the relative date followed by an &rsaquo; entity.
	 */
	@SuppressWarnings("deprecation")
	private View getViewTwo(GraphicItem currentItem, View view) {
		View v = view;
		LayoutInflater vi = LayoutInflater.from(getContext());
		if(currentItem.getCategory().equals("7777")){
			//now here we have to determine what type of advertisement this is
			if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
				v = reuseOrInflate(vi, view, R.layout.graphicitem_advertisement_list_2);
			}else{
				v = reuseOrInflate(vi, view, R.layout.graphicitem_advertisement_2);
			}
		}else if(currentItem.getColumnSpan() == 1 && currentItem.getRowSpan() == 1 && MainActivity.diag_inches > 7.7 && currentItem.getImage().equals("")){
			//one by one partial text
			v = reuseOrInflate(vi, view, R.layout.graphicitem_onebyone_partialtext_2);
		}else if(currentItem.getColumnSpan() == 1 && currentItem.getRowSpan() == 1){
			//one by one title only
			v = reuseOrInflate(vi, view, R.layout.graphicitem_onebyone_titleonly_2);
		}else if(currentItem.getColumnSpan() == 2 && currentItem.getRowSpan() == 2){
			//two by two partial text
			v = reuseOrInflate(vi, view, R.layout.graphicitem_twobytwo_partialtext_2);
		}else if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
			//single row
			v = reuseOrInflate(vi, view, R.layout.graphicitem_singlerow_2);
		}
		final ImageView graphicItemImageView = (ImageView) v.findViewById(R.id.graphicItemImageView);
		final ImageView graphicItemImageGradient = (ImageView) v.findViewById(R.id.graphicItemImageGradient);
		final RelativeLayout graphicItemContainer = (RelativeLayout) v.findViewById(R.id.graphicItemContainer);
		final AutofitTextView graphicItemTitle = (AutofitTextView) v.findViewById(R.id.graphicItemTitle);
		final AutofitTextView graphicItemPartialText = (AutofitTextView) v.findViewById(R.id.graphicItemPartialText);
		final TextView graphicItemArrowView = (TextView) v.findViewById(R.id.graphicItemArrowView);
		final TextView graphicItemCategory = (TextView) v.findViewById(R.id.graphicItemCategory);
		boolean listLayout;
		if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
			listLayout = true;
		}else{
			listLayout = false;
		}
		
		if((currentItem.getCategory().equals("7777") && checkConnectionState()) || !currentItem.getCategory().equals("7777")){
			WebView advertisementWebView = (WebView) v.findViewById(R.id.advertisementWebView);
			if(currentItem.getCategory().equals("7777"))
				setUpAdvertisementWebView(advertisementWebView, graphicItemContainer, currentItem);
		}
		
		//now we deal with all the view placement and data handling
		if(currentItem.getImage().equals(null) || currentItem.getImage().equals("")){
			//instead of being gone, we'll just put in a list of random colors?
			if(!currentItem.getCategory().equals("7777")){
				// Each call draws a new random alpha, so neighbouring imageless tiles differ in
				// shade; list tiles also drop the image view.
				changeBackgroudDrawableColor(graphicItemContainer);
				if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
					graphicItemImageView.setVisibility(View.GONE);
				}
			}
		}else{
			// Rounds the corners by 20 dp with no border; oval(false) keeps it a rounded
			// rectangle.
			Transformation transformation = new RoundedTransformationBuilder()
			.borderColor(Color.BLACK)
			.borderWidthDp(0)
			.cornerRadiusDp(20)
			.oval(false)
			.build();
			// Category "9999" images are fitted whole, with no cropping or rounding. Others are
			// center-cropped to the view's measured size, which Picasso's fit() waits for, and
			// then rounded.
			if(currentItem.getCategory().equals("9999")){
				graphicItemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Picasso.with(mContext).load(currentItem.getImage()).into(graphicItemImageView);
			}else{
				Picasso.with(mContext).load(currentItem.getImage()).centerCrop().fit().transform(transformation).into(graphicItemImageView);
			}
			// List tiles with an image also get the rounded, randomly translucent background.
			if(currentItem.getColumnSpan() != currentItem.getRowSpan())
				changeBackgroudDrawableColor(graphicItemContainer);
		}
		// Square tiles with an image get white title text with a black shadow of radius 1.5,
		// offset 1 px left and 1 px down.
		if(!currentItem.getImage().equals(null) && !currentItem.getImage().equals("") && !listLayout){
			graphicItemTitle.setTextColor(Color.parseColor("#FFFFFF"));
			graphicItemTitle.setShadowLayer((float) 1.5, (float) -1, (float) 1, Color.BLACK);
			// A 1x1 title is pinned to the bottom of its RelativeLayout parent.
			if(currentItem.getRowSpan() == 1 && currentItem.getColumnSpan() == 1){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) graphicItemTitle.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				graphicItemTitle.setLayoutParams(params);
			}
		}else{
			//now, if its not a list layout, hide the gradient otherwise
			if(!listLayout && !currentItem.getCategory().equals("7777")){
				graphicItemImageGradient.setVisibility(View.INVISIBLE);
			}
		}
		if(!currentItem.getTitle().equals(null) && !currentItem.getTitle().equals(""))
			graphicItemTitle.setText(Html.fromHtml(currentItem.getTitle()));
		// Same partial-text rule as getViewOne: 2x2, non-square or imageless tiles.
		if((currentItem.getColumnSpan() == 2 && currentItem.getRowSpan() == 2) || 
				(currentItem.getColumnSpan() != currentItem.getRowSpan() || currentItem.getImage().equals(null) || currentItem.getImage().equals(""))){
			if(currentItem.getCategory().equals("9999")){
				graphicItemPartialText.setVisibility(View.GONE);
			}else if(!currentItem.getCategory().equals("7777")){
				if(!currentItem.getSummary().equals(null) && !currentItem.getSummary().equals("") && !currentItem.getSummary().contains("var googletag")){
					graphicItemPartialText.setText(Html.fromHtml(currentItem.getSummary()));
				}else if(!currentItem.getSummary().contains("var googletag") && !currentItem.getHtml_Body().startsWith("var googletag")){
					graphicItemPartialText.setText(Html.fromHtml(currentItem.getHtml_Body()));
				}
			}
		}
		
		if(!currentItem.getCategory().equals("7777")){
			if(!currentItem.getImage().equals(null) && !currentItem.getImage().equals(""))
				graphicItemCategory.setTextColor(Color.parseColor("#FFFFFF"));
		}
		// Square tiles with an image draw the arrow text white. The date line below needs
		// Last_update to be non-empty Unix seconds.
		if(!currentItem.getCategory().equals("7777") && !currentItem.getImage().equals(null) && !currentItem.getImage().equals("")){
			if(currentItem.getColumnSpan() == currentItem.getRowSpan())//if it's a square, set color to white
				graphicItemArrowView.setTextColor(Color.parseColor("#FFFFFF"));
		}
		//date followed by &rsaquo;
		if(!currentItem.getCategory().equals("7777") && !currentItem.getLast_update().equals(""))
			graphicItemArrowView.setText(Html.fromHtml(getDateDisplay(Long.parseLong(currentItem.getLast_update()), 
				currentItem.getCategory()).concat(" &rsaquo;")));
		return v;
	}

	/**
	 * Builds a "2.0_consenda" tile. "7777" gets an ad layout. Category name "Action Block" or
	 * "openUrl", or category "9998", gets the action-block layout. Of the rest, a 2x2 with an
	 * image takes the title-only layout, an imageless 2x2 the partial-text layout, and any other
	 * span the single-row layout. "9998" tiles are then tinted from ArticleTopColor and resize
	 * their button container for 4- or 6-column spans.
	 */
	@SuppressWarnings("deprecation")
	private View getViewTwoConsenda(final GraphicItem currentItem, View view) {
		View v = view;
		LayoutInflater vi = LayoutInflater.from(getContext());
		DebugLog.log("D", "Grid Adapter Debug getViewTwoConsenda currentItem = " + currentItem.getTitle() + " category = " + currentItem.getCategory() + " " + currentItem.getCategoryName() + " rowSpan = " + currentItem.getRowSpan() + " colSpan = " + currentItem.getColumnSpan());
		
		if(currentItem.getCategory().equals("7777")){
			//now here we have to determine what type of advertisement this is
			if(currentItem.getColumnSpan() != currentItem.getRowSpan()){
				v = reuseOrInflate(vi, view, R.layout.graphicitem_advertisement_list_2_consenda);
			}else{
				v = reuseOrInflate(vi, view, R.layout.graphicitem_advertisement_2_consenda);
			}
		}else if(currentItem.getCategoryName().equals("Action Block") || currentItem.getCategoryName().equals("openUrl") || currentItem.getCategory().equals("9998")){
			v = reuseOrInflate(vi, view, R.layout.graphicitem_actionblock_2_consenda);
		}else{
			if(currentItem.getColumnSpan() == 2 && currentItem.getRowSpan() == 2 && !currentItem.getImage().equals(null) && !currentItem.getImage().equals("")){
				v = reuseOrInflate(vi, view, R.layout.graphicitem_onebyone_titleonly_2_consenda);
			}else if(currentItem.getColumnSpan() == 2 && currentItem.getRowSpan() == 2){
				v = reuseOrInflate(vi, view, R.layout.graphicitem_onebyone_partialtext_2_consenda);
			}else{
				v = reuseOrInflate(vi, view, R.layout.graphicitem_singlerow_2_consenda);
			}
		}
		final ImageView graphicItemImageView = (ImageView) v.findViewById(R.id.graphicItemImageView);
		final ImageView graphicItemImageViewColorMask = (ImageView) v.findViewById(R.id.graphicItemImageViewColorMask);
		final RelativeLayout graphicItemContainer = (RelativeLayout) v.findViewById(R.id.graphicItemContainer);
		final LinearLayout graphicItemActionButtonContainer = (LinearLayout) v.findViewById(R.id.graphicItemActionButtonContainer);
		final AutofitTextView graphicItemTitle = (AutofitTextView) v.findViewById(R.id.graphicItemTitle);
		final AutofitTextView graphicItemPartialText = (AutofitTextView) v.findViewById(R.id.graphicItemPartialText);
		final TextView graphicItemArrowView = (TextView) v.findViewById(R.id.graphicItemArrowView);
		final LinearLayout graphicItemImageGradient  = (LinearLayout) v.findViewById(R.id.graphicItemImageGradient);
		
		//if its an ad, only replace the webview if we have a connection
		if((currentItem.getCategory().equals("7777") && checkConnectionState()) || !currentItem.getCategory().equals("7777")){
			WebView advertisementWebView = (WebView) v.findViewById(R.id.advertisementWebView);
			if(currentItem.getCategory().equals("7777"))
				setUpAdvertisementWebView(advertisementWebView, graphicItemContainer, currentItem);
		}
		
		if(currentItem.getImage().equals(null) || currentItem.getImage().equals("")){
			graphicItemImageView.setVisibility(View.GONE);
		}else{
			android.util.Log.d("D", "Grid Adapter Debug getViewTwoConsenda trying to load image URL - " + currentItem.getImage() + " " + currentItem.getImage().replace(" ", "%20"));
			
			//once the image is fetched, load it again with the anchored image options
			aq.id(graphicItemImageView).image(currentItem.getImage().replace(" ", "%20"), true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (status.getCode() == 200) {
						ImageOptions options = new ImageOptions();
						options.ratio = 1.0f;
						options.anchor = 1f;
						aq.id(graphicItemImageView).image(currentItem.getImage().replace(" ", "%20"), options);
					} else {
						android.util.Log.d("D", "Grid Adapter Debug getViewTwoConsenda ajax status = " + status.getCode());
					}
				}
			});
		}
		
		if(!currentItem.getTitle().equals(null) && !currentItem.getTitle().equals(""))
			graphicItemTitle.setText(currentItem.getTitle());
		// Items with an image hide the partial text; imageless ones show the summary and hide the
		// gradient. "7777" and "9998" tiles skip both.
		if(!currentItem.getCategory().equals("7777") && !currentItem.getCategory().equals("9998") && !currentItem.getImage().equals(null) && !currentItem.getImage().equals("")){
			graphicItemPartialText.setVisibility(View.GONE);
		}else if(!currentItem.getCategory().equals("7777") && !currentItem.getCategory().equals("9998")){//so display the summary
			graphicItemPartialText.setText(Html.fromHtml(currentItem.getSummary()));
			graphicItemImageGradient.setVisibility(View.INVISIBLE);
		}
		//date followed by &rsaquo;
		if(!currentItem.getCategory().equals("7777") && !currentItem.getCategory().equals("9998") && !currentItem.getLast_update().equals(""))
			graphicItemArrowView.setText(Html.fromHtml(getDateDisplay(Long.parseLong(currentItem.getLast_update()), 
					currentItem.getCategory()).concat(" &rsaquo;")));
		if(currentItem.getCategory().equals("9998")){
			// Tint: a 7-character "#RRGGBB" value gets alpha 66 put in front, e.g. "#336699"
			// becomes "#66336699". Other lengths, including the 8-character default, leave cr
			// null, so no tint is applied.
			String colorBeforeAlpha = prefs.getString("ArticleTopColor", "FF000000");
			String colorAfterAlpha = "";
			ColorDrawable cr = null;
			try{
				if(colorBeforeAlpha.length() == 7){
					String alpha = "#66";
					colorBeforeAlpha = colorBeforeAlpha.split("#")[1];
					colorAfterAlpha = alpha.concat(colorBeforeAlpha);
					android.util.Log.d("D", "Consenda debug color = " + colorAfterAlpha);
					cr = new ColorDrawable(Color.parseColor(colorAfterAlpha));
				}
				if(cr != null){
					android.util.Log.d("D", "Consenda debug color 2 = " + colorAfterAlpha);
					graphicItemImageViewColorMask.setBackground(cr);
					graphicItemTitle.setBackground(cr);
				}
			}catch(NoSuchMethodError e){
				android.util.Log.d("D", "Consenda Debug Action Block 2 error = " + e);
				graphicItemImageViewColorMask.setBackgroundColor(Color.parseColor(colorAfterAlpha));
				graphicItemTitle.setBackgroundColor(Color.parseColor(colorAfterAlpha));
			}
			// Weight 3.5 for four columns and 5.5 for six; other spans keep the inflated params.
			// The new params carry no margins, so any margins from the layout are dropped.
			if(currentItem.getColumnSpan() == 4){
				LinearLayout.LayoutParams layoutParamsOuter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3.5f);
				graphicItemActionButtonContainer.setLayoutParams(layoutParamsOuter);
			}else if(currentItem.getColumnSpan() == 6){
				LinearLayout.LayoutParams layoutParamsOuter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 5.5f);
				graphicItemActionButtonContainer.setLayoutParams(layoutParamsOuter);
			}
		}
		// Formats the date again only to log it; nothing here is displayed.
		if(!currentItem.getLast_update().equals(""))
			android.util.Log.d("D", "Grid Adapter Debug getViewTwoConsenda date debug - " + Html.fromHtml(getDateDisplay(Long.parseLong(currentItem.getLast_update()), 
				currentItem.getCategory()).concat(" &rsaquo;")));
		return v;
	}
	
	/**
	 * True when an active network exists and is connected or still connecting; false when there is
	 * no active network.
	 */
	public boolean checkConnectionState(){
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    boolean isConnected = activeNetwork != null &&
	                          activeNetwork.isConnectedOrConnecting();
	    return isConnected;
	}
	
	/**
	 * Turns Unix seconds into text. "9999" gets MM/dd/yyyy in the default locale and time zone.
	 * Other categories get a relative string from resources, whose "%d" is replaced by the count.
	 * Example: 7,200 s ago gives 120 minutes, 2 hours and 0 days, so hoursAgo with 2. Ages of 15
	 * days or more match no branch and return "". Exceptions are logged, not thrown.
	 */
	public String getDateDisplay(long articleDate, String categoryId){
		//so here we need to do some math and get the time for the item
		String toReturn = "";
		try{
			// Seconds times 1000 gives the milliseconds Date expects; the age itself is worked out
			// in seconds.
			Date articleDateObject = new Date(articleDate * 1000);
			long unixSecondsDif = (System.currentTimeMillis() / 1000) - articleDate;
			DebugLog.log("D", "Grid Adapter Debug getDateDisplay debug 1 " + (System.currentTimeMillis() / 1000) + " - " + articleDate + " = " + unixSecondsDif);
			int TimeInMinutes = (int) (unixSecondsDif / 60);
			int TimeInHours = (int) (unixSecondsDif / 60 / 60);
			int TimeInDays = TimeInHours / 24;
			// Future dates are flipped positive so they read like past ones. Integer division
			// truncates toward zero, so -90 s gives -1 minute, which becomes 1.
			if(TimeInMinutes < 0){//article date lies in the future
				TimeInMinutes = TimeInMinutes * -1;
				TimeInHours = TimeInHours * -1;
				TimeInDays = TimeInDays * -1;
			}
			
			if(categoryId.equals("9999")){
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				toReturn = sdf.format(articleDateObject);
			}else{
				// Tested before TimeInHours < 1, which would otherwise also catch 60–119 s; an age
				// under 60 s falls into minutesAgo with 0.
				if(TimeInMinutes == 1){
					toReturn = (String) mContext.getResources().getText(R.string.minuteAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInMinutes));
				}else if (TimeInHours < 1){
					toReturn = (String) mContext.getResources().getText(R.string.minutesAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInMinutes));
				}else if(TimeInHours == 1){
					toReturn = (String) mContext.getResources().getText(R.string.hourAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInHours));
				}else if(TimeInHours < 24){
					toReturn = (String) mContext.getResources().getText(R.string.hoursAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInHours));
				}else if(TimeInDays == 1){
					toReturn = (String) mContext.getResources().getText(R.string.dayAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInDays));
				}else if(TimeInDays < 7){
					toReturn = (String) mContext.getResources().getText(R.string.daysAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInDays));
				}else if(TimeInDays >= 7 && TimeInDays <= 14){
					toReturn = (String) mContext.getResources().getText(R.string.weekAgo);
					toReturn = toReturn.replace("%d", String.valueOf(TimeInDays));
				}
			}
			
		}catch(Exception e){
			DebugLog.log("D", "Grid Adapter Debug getDateDisplay error getting date = " + e);
		}
		DebugLog.log("D", "Grid Adapter Debug getDateDisplay returning with date value = " + toReturn);
		return toReturn;
	}
	
	/**
	 * Configures the tile's WebView for the item's HTML body, then registers a global layout
	 * listener on the container. That listener does the first load once the container is laid out,
	 * provided forReloadWebView is set.
	 */
	public void setUpAdvertisementWebView(final WebView advertisementWebView, View graphicItemContainer, final GraphicItem currentItem){
		advertisementWebView.getSettings().setJavaScriptEnabled(true);
		try{
			// setAllowContentAccess exists from API 11 and setWebContentsDebuggingEnabled only
			// from API 19. On 11–18, a debuggable build therefore hits the caught
			// NoSuchMethodError after content access is already set. Debugging is turned on only
			// when the application's debuggable flag is set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				advertisementWebView.getSettings().setAllowContentAccess(true);
				if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
					WebView.setWebContentsDebuggingEnabled(true);
		    }
		}catch(NoSuchMethodError e){
			android.util.Log.d("D", "NO SUCH METHOD");
		}
		advertisementWebView.getSettings().setAppCacheEnabled(true);
		advertisementWebView.getSettings().setUseWideViewPort(true);
		advertisementWebView.getSettings().setUseWideViewPort(true);
		advertisementWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		advertisementWebView.setHorizontalScrollBarEnabled(false);
		advertisementWebView.setVerticalScrollBarEnabled(false);
		// Each navigation the page starts is handed to WebActivity with the URL in the "URLTOLOAD"
		// extra; returning true keeps the WebView itself from loading it.
		advertisementWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				//links clicked inside the ad open in the WebActivity
				String urlToLoad = url;
				Intent loadInWebView = new Intent(mContext, WebActivity.class);
		    	loadInWebView.putExtra("URLTOLOAD", urlToLoad);
		    	mContext.startActivity(loadInWebView);
				return true;
			}
		});
		graphicItemContainer.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
			// Per-listener flag, so each registration loads at most once.
			boolean isLoaded = false;
			@Override
			public void onGlobalLayout() {
	            if (!isLoaded && forReloadWebView) {
	            	Log.d("D", "17554 loading the site");
	            	// Initial scale in percent is width*100/300: 600 px gives 60000 / 300 = 200.
	            	// The integer arithmetic runs before the float cast, so 301 px gives 100.
	            	float Scale = advertisementWebView.getMeasuredWidth() * 100 / 300;
	            	advertisementWebView.setInitialScale((int) Scale);
	            	// The body HTML is wrapped with zero margin and padding, and relative
	            	// references in it resolve against the given base URL.
	            	advertisementWebView.loadDataWithBaseURL("http://www.google.com", 
	            			"<html><body style='margin:0px; padding:0px'>" + currentItem.getHtml_Body() +
	            			  "</body></html>", "text/html", null, "");
	            	isLoaded = true;
	            	// Clearing the shared flag also stops the layout listeners of other tiles from
	            	// loading, until an animation start sets it again.
	            	forReloadWebView = false;
	            }
          }
        });
	}

	/**
	 * Returns a listener that sets forReloadWebView and loads the item's HTML into the given
	 * WebView each time the animation starts. It uses the same scale and wrapping as the layout
	 * listener; the end and repeat callbacks do nothing.
	 */
	public Animation.AnimationListener getAdvertismentListener(final GraphicItem currentItem, final WebView advertisementWebView) {
	    Animation.AnimationListener theListener = new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {}
	        @Override
	        public void onAnimationRepeat(Animation animation) {}

	        @Override
	        public void onAnimationStart(Animation animation) {
	        	Log.d("D", "ANIMATION START");
	        	forReloadWebView = true;
	        	float Scale = advertisementWebView.getMeasuredWidth() * 100 / 300;
            	advertisementWebView.setInitialScale((int) Scale);
	        	advertisementWebView.loadDataWithBaseURL("http://www.google.com", 
						"<html><body style='margin:0px; padding:0px'>" + currentItem.getHtml_Body() +
						  "</body></html>", "text/html", null, "");
	        }
	    };
	    return theListener;
	}
	
	/**
	 * Gives the container a rounded rectangle in ArticleTopColor with a random alpha from 30 to
	 * 169, which is always two hex digits (1e to a9). A 9-character "#AARRGGBB" value drops its
	 * own alpha; any other value only drops the "#". For example, "#336699" with alpha 90 becomes
	 * "#5a336699".
	 */
	public void changeBackgroudDrawableColor(RelativeLayout graphicItemContainer) {
		String color = prefs.getString("ArticleTopColor", "#FF00FF00");
		GradientDrawable shape =  new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// 20 dp in pixels, e.g. density 2.0 gives 40; the array holds an x and a y radius for each
		// corner.
		Float dp = 20 * mMetrics.density;
		shape.setCornerRadii(new float[] { dp, dp, dp, dp, dp, dp, dp, dp});//top left, top right, bottom right, bottom left
		Random rand = new Random();
		String alpha = "#".concat(Integer.toHexString(rand.nextInt(140) + 30));
		Log.d("D", "Grid Adapter Debug Color = " + color);
		if(color.length() == 9){
			color = color.substring(3);
			String newColor = alpha.concat(color);
			shape.setColor(Color.parseColor(newColor));
			graphicItemContainer.setBackground(shape);
		}else{
			color = color.substring(1);
			String newColor = alpha.concat(color);
			shape.setColor(Color.parseColor(newColor));
			graphicItemContainer.setBackground(shape);
		}
	}

}
