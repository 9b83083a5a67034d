package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation view class for displaying hurricane hunter data.
 */
public final class HurricaneHunterAnimationView extends AnimationView {
    /// The points of the markers
    private List<Point> points = new ArrayList<>();
    /// The rotation of the airplane
    private float airplaneRotation = 0f;
    /// The paint to use
    Paint paint = new Paint();
    /// The polyline paint
    Paint polylinePaint = new Paint();
    /// The path
    Path path = new Path();
    /// The airplane bitmap
    private Bitmap airplaneBitmap;
    /// The point bitmap
    private Bitmap pointBitmap;

    /**
     * Creates an instance of HurricaneHunterAnimationView.
     *
     * @param context    The current context.
     * @param layer      The layer.
     * @param projection The projection to use for converting coordinates to points.
     */
    public HurricaneHunterAnimationView(final Context context, final HurricaneHunterLayer layer,
                                        final Projection projection) {
        // Points are projected once here, so the path and markers reflect the map's projection at
        // construction time and do not follow later camera moves.
        super(context, layer);

        final List<HurricaneHunterPointModel> models = layer.getPoints();
        // With no models, the bitmaps stay null and the paint unset; onDraw relies on the empty
        // points list to skip drawing.
        if (!models.isEmpty()) {
            for (int i = 0; i < models.size(); i++) {
                final HurricaneHunterPointModel model = models.get(i);
                final Point point = projection.toScreenLocation(model.getCoordinate());
                points.add(point);
                // Used for the polyline
                if (i != 0) {
                    path.lineTo(point.x, point.y);
                } else {
                    path.moveTo(point.x, point.y);
                }
            }

            airplaneRotation = layer.getAirplaneRotation();

            airplaneBitmap = HurricaneHunterResources.getAirplanePointBitmap(getContext());
            pointBitmap = HurricaneHunterResources.getUnselectedPointBitmap(getContext());

            polylinePaint.setColor(Color.YELLOW);
            polylinePaint.setStyle(Paint.Style.STROKE);

            // Stroke width follows the view's scale, so the line keeps about 3 units of visual
            // thickness across densities.
            polylinePaint.setStrokeWidth(3.0f * getScale());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!points.isEmpty()) {
            // Line
            canvas.drawPath(path, polylinePaint);
            // Draw point markers
            for (int i = 1; i < points.size(); i++) {
                Point point = points.get(i);
                // Offsetting by half the width and height centres the bitmap on the projected
                // point.
                canvas.drawBitmap(pointBitmap, point.x - (0.5f * pointBitmap.getWidth()),
                        point.y - (0.5f * pointBitmap.getHeight()),
                        paint);

            }
            // Airplane marker
            canvas.save();

            // Rotating about the first point spins the airplane in place around its own centre.
            canvas.rotate(airplaneRotation, points.get(0).x, points.get(0).y);
            canvas.drawBitmap(airplaneBitmap, points.get(0).x - (0.5f * airplaneBitmap.getWidth()),
                    points.get(0).y - (0.5f * airplaneBitmap.getHeight()),
                    paint);

            canvas.restore();
        }
    }
}
