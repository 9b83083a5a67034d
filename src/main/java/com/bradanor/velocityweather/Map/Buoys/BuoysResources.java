/*
 * Builds buoy marker images: a single buoy gets the buoy image at 25 dp, and a cluster gets a 40
 * dp image with its count drawn below it. getBitmap builds the Bitmap, getCountBitmap makes the
 * count layer it combines with the base, and getBitmapDescriptor wraps the result for a map
 * marker.
 */
package com.bradanor.velocityweather.Map.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Bitmap resources for buoy markers
 */
public final class BuoysResources
{
	public static BitmapDescriptor getBitmapDescriptor(Context context, int count)
	{
		Bitmap bitmap = getBitmap(context, count);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
        // The Bitmap is recycled once the descriptor exists, so callers receive only the
        // descriptor.
        bitmap.recycle();
        return bd;
	}
	
	public static Bitmap getBitmap(Context context, int count)
	{
		Bitmap bitmap;
		int imageId = Resources.getBuoyImageId();
		float scale = context.getResources().getDisplayMetrics().density;
		
		// Counts of 0 and 1 both take the single-buoy branch.
		if(count > 1)
		{
			// Density turns dp into pixels, e.g. density 2.0 gives 80 px here and 50 px below.
			int px = (int)(40.0f * scale);
			Bitmap base = MediaManager.getInstance().getBitmap(context, imageId, px);
			Bitmap overlay = BuoysResources.getCountBitmap(base.getWidth(), base.getHeight(), count);
			bitmap = BitmapHelper.overlayBitmaps(overlay, base);
		}
		else
		{
			int px = (int)(25.0f * scale);
			bitmap = MediaManager.getInstance().getBitmap(context, imageId, px);
		}
		
		return bitmap;
	}
	
	/**
	 * Creates a bitmap with the given quantity drawn at the bottom
	 * @return Bitmap with the given quantity
	 */
	private static Bitmap getCountBitmap(int width, int height, int count)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Integer division: an 80x60 base gives text size 20.
        paint.setTextSize((float)(width > height? width/4: height/4));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        
        // The extra quarter of height leaves a strip for the count, whose baseline sits on the
        // bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(width, (int)(1.25f*height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(Color.BLACK);
        float textWidth = paint.measureText(Integer.toString(count));
        canvas.drawText(Integer.toString(count), width/2 - textWidth/2f, (int)(1.25f*height), paint);
       
        return bitmap;
	}
	
}
