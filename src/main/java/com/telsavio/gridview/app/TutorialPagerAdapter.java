/*
 * Supplies the tutorial pager with one page per image string, followed by a blank page and a
 * closing position. instantiateItem inflates a fetchable image view for each image position,
 * returns no view for the blank page, and finishes the owning TutorialActivity when asked for the
 * position after it. Because ViewPager builds the neighbour of the visible page ahead of time,
 * reaching the blank page is enough to close the tutorial, and destroyItem removes pages the pager
 * drops.
 */
package com.telsavio.gridview.app;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applidium.shutterbug.FetchableImageView;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {

  LayoutInflater inflater;
  ArrayList<String> pageResources = null;
  TutorialActivity tutorialActivity = null;

  /**
   * The activity reference is kept so instantiateItem can finish it.
   */
  public TutorialPagerAdapter(LayoutInflater li, ArrayList<String> resources, TutorialActivity activity) {
    this.inflater  = li;
    this.pageResources  = resources;
    this.tutorialActivity = activity;
  }

  @Override
  public int getCount() {
    int returnVal = 0;
    try {
      // add two pages to the end, an empty one and one to end the activity on
      returnVal = pageResources.size() + 2;
    } catch (Exception e) {
      // If the list is null, size throws, the error is logged and the count stays 0, so the pager
      // shows nothing.
      Log.d("D", "Return Val Error "+e);
    }
    return returnVal;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View page = null;
    // For three images the count is 5: positions 0 to 2 show images, position 3 returns null and
    // stays blank, and position 4 calls finish. With the pager's default of one off-screen page on
    // each side, landing on position 3 requests position 4 and closes the activity.
    if(position < pageResources.size()) {
      Log.d("D", "TutorialDebug TutorialPagerAdapter,instantiateItem position=" + position + ", drawing image");
      page = inflater.inflate(R.layout.tutorial_content_fetch, container, false);
      FetchableImageView tutorialContentWrapperImage = (FetchableImageView)page.findViewById(R.id.tutorialContentWrapperImage);
      // Only the string for this position is handed over; loading and drawing the image is left to
      // FetchableImageView.
      tutorialContentWrapperImage.setImage(pageResources.get(position));
      ((ViewPager) container).addView(page);
    }
    else if(position > pageResources.size()) {
      Log.d("D", "TutorialDebug TutorialPagerAdapter.instantiateItem position=" + position + ", finishing");
      tutorialActivity.finish();
    }
    return page;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // A page matches its key by identity with the root view returned from instantiateItem.
    return view == ((LinearLayout) object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  private static Bitmap pictureDrawable2Bitmap(PictureDrawable pictureDrawable) {
      // Creates an ARGB_8888 bitmap at the drawable's intrinsic width and height, then draws the
      // drawable's picture onto a canvas backed by that bitmap.
      Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawPicture(pictureDrawable.getPicture());
      return bitmap;
  }
}
