/*
 * Builds one pager page per gallery item: an inflated layout with a zoomable PhotoView for "image"
 * tags or a VideoView for any other tag. The ViewPager creates pages on demand through
 * instantiateItem and removes them through destroyItem, with the inflated root serving as the page
 * key. Videos are downloaded into a temporary folder and their paths added to
 * FullImageActivity.pathsToDelete. That activity deletes them in onDestroy, and this class checks
 * the list to reuse a file it already fetched. Tapping an image toggles its title, its caption and
 * the shared button bar with animations.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.model.GridItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewPagerAdapter extends PagerAdapter {
    Context context;
    /**
     * One single-entry map per page, pairing an item with its "type:extension" tag; getCount
     * returns its size.
     */
    ArrayList<HashMap<GalleryItem, String>> urls;
    ArrayList<View> videoViews;
    LayoutInflater inflater;
    /**
     * Owned by the activity and shared by every page, so a tap on any page animates the same
     * button bar.
     */
    LinearLayout galleryButtons;
    AQuery aq;
    final ArrayList<GridItem> GI = SharedVariables.itemRef2;
      
    public ImageViewPagerAdapter(Context context, ArrayList<HashMap<GalleryItem, String>> al, LinearLayout galleryButtons) {
        this.context = context;
        this.urls = al;
        this.galleryButtons = galleryButtons;
        this.aq = new AQuery(context);
        this.videoViews = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the root returned by instantiateItem, so the cast needs that layout's root
        // to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.view_pager_image_item, container, false);

        RelativeLayout view_pager_image_item_container = (RelativeLayout) itemView.findViewById(R.id.view_pager_image_item_container);
        PhotoView image = (PhotoView) itemView.findViewById(R.id.articleImage);
        final VideoView video = (VideoView) itemView.findViewById(R.id.video);
        
        view_pager_image_item_container.setBackgroundColor(Color.BLACK);
        
		GalleryItem itemToDiplay = null;
		String type = "";
		
		// The map has one entry, so the loop ends holding that item and its tag. An empty map
		// would leave itemToDiplay null for the next line.
		Iterator myVeryOwnIterator = urls.get(position).keySet().iterator();
		while (myVeryOwnIterator.hasNext()){
				itemToDiplay = (GalleryItem) myVeryOwnIterator.next();
				type = urls.get(position).get(itemToDiplay);
		}
		Log.d("D", "url of image = " + itemToDiplay.getURL());
		// Splitting "image:jpg" gives {"image","jpg"}. The video branch reads temp[1], so video
		// tags need a colon.
		String[] temp=type.split(":");
		if(temp[0].equals("image")) {
			image.setVisibility(View.VISIBLE);
			video.setVisibility(View.GONE);
		
	        // AQuery loads the image asynchronously and shows R.id.progressBar until it arrives.
	        aq.id(image).progress(R.id.progressBar).image(itemToDiplay.getURL());
	        
	        // When the title is empty, the title view keeps whatever text the layout gives it.
	        if(!itemToDiplay.getTitle().equals("") && !itemToDiplay.getTitle().equals(null)) {
		        TextView imageTitleText = (TextView) itemView.findViewById(R.id.imageTitleText);
		        imageTitleText.setText(Html.fromHtml(itemToDiplay.getTitle()));
	        }
	        if(!itemToDiplay.getCaption().equals("") && !itemToDiplay.getCaption().equals(null)) {
		        TextView imageCaptionText = (TextView) itemView.findViewById(R.id.imageCaptionText);
		        // The description is appended in italics, e.g. caption "Harbour" and description
		        // "at dusk" render as Harbour followed by italic "at dusk". With an empty caption,
		        // the description is not shown.
		        imageCaptionText.setText(Html.fromHtml(itemToDiplay.getCaption() + " <i>" + itemToDiplay.getDesc() + "</i>"));
	        }
	        
	        image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					
			        // Animations are reloaded on every tap, so the listeners set below attach to
			        // fresh instances and do not pile up.
			        Animation gallerytextdown = android.view.animation.AnimationUtils.loadAnimation(context,R.anim.gallerytextdown);
			        Animation gallerytextup = android.view.animation.AnimationUtils.loadAnimation(context,R.anim.gallerytextup);
			        Animation gallerytextuptop = android.view.animation.AnimationUtils.loadAnimation(context,R.anim.gallerytextuptop);
			        Animation gallerytextdowntop = android.view.animation.AnimationUtils.loadAnimation(context,R.anim.gallerytextdowntop);
			        Animation gallerybuttondown =  android.view.animation.AnimationUtils.loadAnimation(context,R.anim.gallerybuttondown);
			        Animation gallerybuttonup = android.view.animation.AnimationUtils.loadAnimation(context,R.anim.gallerybuttonup);
					Log.d("D", "On Click Image 1");
					
				    final LinearLayout imageTitleTextContainer = (LinearLayout) itemView.findViewById(R.id.imageTitleTextContainer);
			        final TextView imageTitleText = (TextView) itemView.findViewById(R.id.imageTitleText);
			        
			        final LinearLayout imageCaptionTextContainer = (LinearLayout) itemView.findViewById(R.id.imageCaptionTextContainer);
			        final TextView imageCaptionText = (TextView) itemView.findViewById(R.id.imageCaptionText);
					
			        // When hiding, the views stay visible while they slide out. These listeners
			        // set them INVISIBLE only once the exit animations end, and the next tap
			        // checks that state.
			        gallerytextuptop.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							imageTitleText.setVisibility(View.INVISIBLE);
				        	imageTitleTextContainer.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
		        	
					});

					gallerytextdown.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							imageCaptionTextContainer.setVisibility(View.INVISIBLE);
		        			imageCaptionText.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
		        	
					});
	
					// The title container's visibility picks the direction. INVISIBLE means the
					// texts are hidden, so this branch slides them back in and marks them VISIBLE
					// at once.
					if(imageTitleTextContainer.getVisibility() == View.INVISIBLE) {
						imageCaptionTextContainer.clearAnimation();
		        		imageCaptionTextContainer.setAnimation(gallerytextup);
		        		
		        		
		            	imageTitleTextContainer.clearAnimation();
		            	imageTitleTextContainer.setAnimation(gallerytextdowntop);
		            	
		            	galleryButtons.clearAnimation();
		            	galleryButtons.setAnimation(gallerybuttondown);
		            	
		            	imageCaptionTextContainer.setVisibility(View.VISIBLE);
		    			imageCaptionText.setVisibility(View.VISIBLE);
		    			
		    			imageTitleText.setVisibility(View.VISIBLE);
		    			imageTitleTextContainer.setVisibility(View.VISIBLE);
					} else {
						// Hiding: the caption slides down and the title and buttons slide up,
						// while the visibility change waits for the listeners above.
						imageCaptionTextContainer.clearAnimation();
		        		imageCaptionTextContainer.setAnimation(gallerytextdown);
		        		
		        		
		            	imageTitleTextContainer.clearAnimation();
		            	imageTitleTextContainer.setAnimation(gallerytextuptop);
		            	
		            	galleryButtons.clearAnimation();
		            	galleryButtons.setAnimation(gallerybuttonup);
					}
				}
	        });
		} else {
			image.setVisibility(View.GONE);
			video.setVisibility(View.VISIBLE);
			
			// The path depends on the video URL and the extension, so each video gets its own
			// temp file.
			File targetDirectory = new File(Environment.getExternalStorageDirectory(),context.getResources().getString(R.string.app_name)+"/tmp"+"/"+"video"+ "_" + Integer.toHexString(itemToDiplay.getURL().hashCode()) + "." +temp[1]);
			
			// Set when a successful earlier download of this same URL and extension is on record.
			boolean alreadyDownloaded = false;
			
			// The path is recorded only once the download succeeds, so reopening the page before
			// then downloads the file again.
			for(String s : FullImageActivity.pathsToDelete) {
				if(targetDirectory.getAbsolutePath().equals(s)) {
					alreadyDownloaded=true;
				}
			}
	
			if(!alreadyDownloaded) {
				
				// On success, the path is recorded for deletion in FullImageActivity.onDestroy and
				// playback is set up with a MediaController anchored to the video. On failure, the
				// toast shows status.getCode().
				aq.download(itemToDiplay.getURL(), targetDirectory, new AjaxCallback<File>() {
	
		            @Override
		            public void callback(String url, File file, AjaxStatus status) {
						 
		            	String [] urlExploded = url.split("/");
					
		            	// The last URL segment, e.g. clip.mp4 from .../media/clip.mp4, names the
		            	// file in the toast.
		            	String s = urlExploded[urlExploded.length - 1];
		                    
		            	if(file != null){
		            		FullImageActivity.pathsToDelete.add(file.getAbsolutePath());
		            		video.setVideoPath(file.getAbsolutePath());
							MediaController mediaController = new MediaController(context);
							mediaController.setAnchorView(video);
							video.setMediaController(mediaController);
							Toast.makeText(context, s + " downloaded successfully" , Toast.LENGTH_SHORT).show();
		            	}else{
		            		Toast.makeText(context, "Failed:" + status.getCode() , Toast.LENGTH_SHORT).show();
		            	}
		            }
	
				});
				
				aq.id(video).progress(R.id.progressBar).image(itemToDiplay.getURL());
			} else {
				// Plays the recorded file without downloading it again.
				video.setVideoPath(targetDirectory.getAbsolutePath());
				MediaController mediaController = new MediaController(context);
				mediaController.setAnchorView(video); 
				video.setMediaController(mediaController);
			}
		}
        ((ViewPager) container).addView(itemView);

        // Returned as the page key that isViewFromObject and destroyItem later receive.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
