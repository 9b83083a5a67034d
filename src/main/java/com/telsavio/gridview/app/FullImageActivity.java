/*
 * Shows one article's gallery full screen in a swipeable pager and lets the user save its items to
 * external storage. onCreate parses the "galleryJSON" intent extra into GalleryItem objects. If
 * that throws a NullPointerException, it builds a single item from the grid entry at the intent's
 * "position" in SharedVariables.itemRef2. Each item is paired with an "image:jpg" tag and handed
 * to ImageViewPagerAdapter, which renders the pages. The static pathsToDelete list is reset here
 * before the adapter exists, filled by the adapter with temporary video files, and those files are
 * deleted in onDestroy.
 */
package com.telsavio.gridview.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.model.GridItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullImageActivity extends ActionBarActivity {

	ViewPager viewPager;
	PagerAdapter adapter;
	Context mContext;
	AQuery aq;

	File ext;
	File targetDirectory;

	/**
	 * Index of the tapped grid entry. It selects the fallback item and names the download folder
	 * after that entry's title.
	 */
	int position;
	
	SharedPreferences prefs;
	
	/**
	 * Static so ImageViewPagerAdapter can reach it without a reference to this activity. It holds
	 * absolute paths of temporary video files and is reassigned on every onCreate, so paths
	 * recorded by an earlier instance drop out of the list.
	 */
	static ArrayList<String> pathsToDelete;
	
	String [] contents;
	String galleryJSON = "";
	HashMap<String, String> hm2 = new HashMap<String, String>();
	/**
	 * Items in JSON order. The pager shows them in this order, and downloads number their files by
	 * this index.
	 */
	ArrayList<GalleryItem> galleryItemList = new ArrayList<GalleryItem>();
	
	final Context mContext2 = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.full_image);
		
		// The fallback item and the download paths index this list with position, so it must hold
		// at least position + 1 entries when they run.
		final ArrayList<GridItem> GI = SharedVariables.itemRef2;
				
		// get intent data
		Intent i = getIntent();
		// the position tells which object is selected
		position = i.getExtras().getInt("position");
	
		ext = Environment.getExternalStorageDirectory();
		pathsToDelete = new ArrayList<String>();
		
		prefs = getSharedPreferences("enter2", 0);
		aq = new AQuery(this);
		
		mContext = this;
		
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		
		// Both branches hide the bar, so the action bar stays hidden whatever
		// MainActivity.isTablet is.
		if(MainActivity.isTablet) {
			actionBar.hide();
		} else {
			actionBar.hide();
		}
		
		ImageView Back = (ImageView) findViewById(R.id.closeButton);
		
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullImageActivity.this.finish();
			}
		});
		
		// Load gallery in activity
		galleryJSON = i.getExtras().getString("galleryJSON");
		
		Log.d("D","124578 gallery JSOn = " + galleryJSON);
		
		try {
			
			// Each element is read with getString and parsed again, so elements may be JSON
			// objects or strings holding JSON objects. Every element needs Title, Desc, Caption
			// and URL, or getString throws JSONException.
			JSONArray galleries = new JSONArray(galleryJSON);
			
			Log.d("D", "124578 json array = " + galleries);
			
			for (int n = 0; n < galleries.length(); n++)
			{
				hm2 				= new HashMap<String, String>();
				String imageString = galleries.getString(n);
				
				Log.d("D", "124578 imageTitle = " + imageString);
				
				JSONObject stringObj = new JSONObject(imageString);
				
				String titleString = stringObj.getString("Title");
				String descString = stringObj.getString("Desc");
				String captionString = stringObj.getString("Caption");
				String urlString = stringObj.getString("URL");
				
				GalleryItem galItem = new GalleryItem(titleString, descString, captionString, urlString);
				
				galleryItemList.add(galItem);
				
				Log.d("D", "124578 n = " + n + " Title = " + titleString + " Desc = " + descString + " Caption = "  + captionString + " URL = " + urlString);
			}
			
			
		} catch(JSONException e) {
			// A malformed element stops parsing here. Items added before it stay in the list, and
			// a failure on the first element leaves the pager empty.
			Log.d("D", "124578 json Exception " + e);
			e.printStackTrace();
		} catch (NullPointerException npe) {
			// Fallback: one item built from the grid entry, with its byline as the caption and an
			// empty description.
			Log.d("D", "124578 NPE in full image activity. Most likely caused by galleries not being present " + npe);
			npe.printStackTrace();
			JSONObject stringObj 			= new JSONObject();
			
			String titleString = GI.get(position).getTitle();
			String descString = "";
			String captionString = GI.get(position).getByline();
			String urlString = GI.get(position).getImage();
			
			GalleryItem galItem = new GalleryItem(titleString, descString, captionString, urlString);
			
			galleryItemList.add(galItem);
			
			String imageURL = GI.get(position).getImage();
		}
		
		// Each entry is a single-key map from an item to a "type:extension" tag. Every item gets
		// "image:jpg", so the pager shows it as an image and the download saves it as .jpg.
		final ArrayList<HashMap<GalleryItem, String>> urlsToLoad = new ArrayList<HashMap<GalleryItem, String>>();
		HashMap<GalleryItem, String> hm = new HashMap<GalleryItem, String>();	
		final LinearLayout galleryButtons = (LinearLayout)findViewById(R.id.galleryButtons);
		
		for(int r = 0; r < galleryItemList.size(); r++) {
			hm = new HashMap<GalleryItem, String>();
			hm.put(galleryItemList.get(r), "image:jpg");
			urlsToLoad.add(hm);
		}
		
        viewPager = (ViewPager) findViewById(R.id.pager);
	
        // pass results to ImageViewPagerAdapter
        adapter = new ImageViewPagerAdapter(this, urlsToLoad, galleryButtons);

        // binds the Adapter to the ViewPager
        viewPager.setAdapter(adapter);
		
		// ViewPager Listener aka onSwipe
       
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        ImageView iv = (ImageView)findViewById(R.id.closeButton);

        // The cast requires the close button's layout background to be a GradientDrawable;
        // otherwise a ClassCastException ends onCreate.
        GradientDrawable b = (GradientDrawable) iv.getBackground();
        b.setColor(Color.parseColor("#dddddd"));
        
        // Multiplying every colour channel by 0x00 and adding 0x00 turns each icon pixel black
        // while keeping its alpha, so the X keeps its shape on the light grey background.
        ColorFilter colorFilter = new LightingColorFilter(0xFF000000, Color.parseColor("#000000"));
        
        Drawable img = getResources().getDrawable( R.drawable.menu_x_new_big );

        img.setColorFilter(colorFilter);
        
        iv.setImageDrawable(img);
        
        // A missing preference reads as "null", which does not match. So the download button stays
        // active unless the template is exactly 2.0_consenda.
        if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
        	findViewById(R.id.downloadButton).setVisibility(View.GONE);
        } else {
	        findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					
						// Computed once per tap, so all items from one click land in the same
						// stamped folder, e.g. galleries/<stamp>/<title>/image_0.jpg and
						// image_1.jpg.
						String currentMillis = DateFormat.format("EE-MMM-yyyy hh:mm:ss", Long.parseLong("" + System.currentTimeMillis())).toString();
						// Root that every target path must resolve inside before its download
						// starts.
						File galleryBase = new File(ext, getResources().getString(R.string.app_name) + "/galleries");
						for(int i = 0; i < urlsToLoad.size(); i++) {
							GalleryItem itemToDownload = null;
							String type = "";
							// Each map holds one entry, so this loop leaves itemToDownload and
							// type set to that entry.
							Iterator myVeryOwnIterator = urlsToLoad.get(i).keySet().iterator();
							while (myVeryOwnIterator.hasNext()){
									itemToDownload = (GalleryItem) myVeryOwnIterator.next();
									type = urlsToLoad.get(i).get(itemToDownload);
							}
				            // For "image:jpg", temp is {"image","jpg"}, and temp[1] becomes the
				            // file extension.
				            String temp[]=type.split(":");
		
							final ProgressDialog dialog = new ProgressDialog(mContext);
							dialog.setCancelable(false);
							
							// i counts from 0, so the first dialog reads "Downloading file 0".
							dialog.setTitle("Downloading file " + i);
							
							if(temp[0].equals("image")) {
								
								// The grid entry's title becomes a folder name, so separators or
								// ".." in it change where the path resolves. The check below tests
								// the resolved location.
								targetDirectory = new File(ext,getResources().getString(R.string.app_name)+"/galleries/" + currentMillis + "/" + GI.get(position).getTitle() + "/" + "image" + "_" + i + "." + temp[1]);
								
								// A rejected path skips only this item; the loop goes on with the
								// next one.
								if(!isInsideFolder(galleryBase, targetDirectory)) {
									Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
									continue;
								}
								
								// Downloads run asynchronously, so the loop starts every item at
								// once and each callback reports its own result.
								aq.progress(dialog).download(itemToDownload.getURL(), targetDirectory, new AjaxCallback<File>() {
		
									@Override
									public void callback(String url, File file, AjaxStatus status) {
										
										String [] urlExploded = url.split("/");
										
										String s = urlExploded[urlExploded.length - 1];
										
										// A null file means the download failed, and the toast
										// then shows status.getCode().
										if(file != null){
											Toast.makeText(mContext, "downloaded successfully to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
										}else{
							
											Toast.makeText(mContext, "Failed:" + status.getCode() , Toast.LENGTH_SHORT).show();
										}
									}
		
								});								
							} else {
								
								// Uses the same layout as the image branch but with a movie_
								// prefix. It runs for any tag whose first part is not "image".
								targetDirectory = new File(ext,getResources().getString(R.string.app_name)+"/galleries/" + currentMillis + "/" + GI.get(position).getTitle() + "/" + "movie" + "_" + i + "." + temp[1]);
								
								if(!isInsideFolder(galleryBase, targetDirectory)) {
									Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
									continue;
								}
								
								aq.progress(dialog).download(itemToDownload.getURL(), targetDirectory, new AjaxCallback<File>() {
		
									@Override
									public void callback(String url, File file, AjaxStatus status) {
										
										String [] urlExploded = url.split("/");
										
										String s = urlExploded[urlExploded.length - 1];
										
										if(file != null){
											Toast.makeText(mContext, s + " downloaded successfully" , Toast.LENGTH_SHORT).show();
										}else{
							
											Toast.makeText(mContext, "Failed:" + status.getCode() , Toast.LENGTH_SHORT).show();
										}
									}
		
								});								
							}
						}
					}
			});
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deletes from disk each recorded temporary video that still exists. The list itself keeps
		// its entries until the next onCreate reassigns it.
		for(String s : pathsToDelete) {
			File file = new File(s);
			if(file.exists()) {
				file.delete();
			}
		}
	}

	public static void animateGallery(Animation gallerytextuptop) {
	}

	/**
	 * Canonicalising both paths resolves ".", ".." and symlinks before comparing. Appending the
	 * separator stops a sibling such as galleries2 from matching galleries. For example, base
	 * /sdcard/App/galleries becomes /sdcard/App/galleries/, so a target resolving to
	 * /sdcard/App/x.jpg returns false. An IOException also returns false.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
