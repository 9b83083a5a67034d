package com.bradanor.velocityweather.Map.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AnimationView for buoys
 */
public final class BuoysAnimationView extends AnimationView
{
	/** Bitmaps keyed by number of buoys so they don't have to be recreated. */
	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	
	/** List of pairs of marker screen position with number-of-buoys */
	private List<Pair<Point, Integer>> coordinates = new ArrayList<Pair<Point, Integer>>();

	/**
	 * Constructs an animation view from the given buoys layer
	 * @param context Context to use resources from
	 * @param layer BuoysLayer to retrieve information from
	 * @param projection Map projection used to create this view 
	 */
	public BuoysAnimationView(Context context, Layer layer, Projection projection)
	{
        super(context, layer);
		
		// Each cluster key is used as an index into the buoy list, and its value list size is the
		// number of buoys shown for that cluster.
		Map<Integer, List<Integer>> clusters = ((BuoysLayer)layer).getClusters();
        List<Buoy> buoys = ((BuoysLayer)layer).getBuoys();
        
        // Visible bounds and screen positions are computed once here, so the view shows the map as
        // it was at construction.
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        
        for(Map.Entry<Integer, List<Integer>> cluster: clusters.entrySet())
        {
        	final Buoy buoy = buoys.get(cluster.getKey());
    		if(buoy != null && bounds.contains(buoy.getCoordinate()))
            {
        		int count = cluster.getValue().size();
        		// Bitmaps are shared per count, so two clusters of the same size draw the same
        		// bitmap.
        		if(!bitmaps.containsKey(count))
        		{	// Create a new Bitmap for that quantity if we haven't yet.
        			Bitmap bitmap = BuoysResources.getBitmap(context, count);
        			bitmaps.put(count, bitmap);
        		}        		
        		
        		Point point = projection.toScreenLocation(buoy.getCoordinate());
	            // The point is shifted so the bitmap's bottom center sits on the buoy coordinate.
	            point.x -= bitmaps.get(count).getWidth()/2;
	            point.y -= bitmaps.get(count).getHeight();
        		coordinates.add(new Pair<Point, Integer>(point, count));
            }
        }
	}

	/**
     * Draws the view
     * @param canvas Canvas used to draw
     */
	@Override
	protected void onDraw(Canvas canvas)
	{
		for(Pair<Point, Integer> point: coordinates)
		{
			Bitmap bitmap = bitmaps.get(point.second);
			// Bitmaps recycled on detach are skipped so a later draw does not use a recycled
			// bitmap.
			if(bitmap != null && !bitmap.isRecycled())
				canvas.drawBitmap(bitmap, point.first.x, point.first.y, null);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		for(Bitmap bitmap: bitmaps.values())
		{
			bitmap.recycle();
		}
		// Clearing after recycling drops references to recycled bitmaps; the coordinates list is
		// kept, so later draws find no bitmap and draw nothing.
		bitmaps.clear();
	}
}
