/*
 * Renders a TAF station symbol from the first forecast of a TAF: a circle filled by sky cover, and
 * a wind shaft with barbs drawn along +x, all tinted by flight category, plus the identifier as
 * black text. The constructor fixes the base size at 30 × scale pixels, and getSectorsBitmap draws
 * the symbol into a bitmap of any given size. getMainBitmap and the descriptor methods wrap it for
 * map markers, while TAFsAnimationView reads the fields and calls getSectorsBitmap directly.
 * getColor and getAngle are recomputed on every call, and each descriptor method recycles its
 * bitmap once the descriptor is made.
 */
package com.bradanor.velocityweather.Map.TAFs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Core.TAFForecast;
import com.bradanor.velocityweather.Core.TAFSkyCondition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class TAFModel {
    protected TAF taf;
    protected TAFForecast forecast;
    protected int width;
    protected int height;
    /**
     * Display scale that multiplies every pixel size, stroke width and offset in the drawing code.
     */
    private float scale;

    public TAFModel(TAF taf, float scale) {
        this.taf = taf;
        // Only this first forecast is drawn; every later method reads it.
        forecast = taf.getForecasts().get(0);
        this.scale = scale;

        // With scale 2 both sides are 60 pixels, so the base symbol is square.
        height = (int) (30 * scale);
        width = (int) (30 * scale);
    }

    /*
        Main bitmap
          ______
         /      \
         \______/
     */
    public Bitmap getMainBitmap() {
        // Returns null unless the forecast has both wind direction and speed, so callers must
        // handle a missing marker.
        Bitmap result = null;
        if (forecast != null && forecast.getWindDirection() != null && forecast.getWindSpeed() != null) {
            // Widens a local copy of the width, e.g. 60 becomes 138, so the stored width stays
            // the same across calls.
            int mainWidth = (int) (width * 2.3);
            result = Bitmap.createBitmap(mainWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The sectors are drawn at the widened size so the barbs, which reach six radii right
            // of the circle centre, have room; the intermediate bitmap is recycled once copied.
            Bitmap sectorsBitmap = getSectorsBitmap(mainWidth, height);
            canvas.drawBitmap(sectorsBitmap, 0, 0, null);
            sectorsBitmap.recycle();
        }
        return result;
    }

    /**
     * Returns null when getMainBitmap does; otherwise the source bitmap is recycled right after
     * fromBitmap returns.
     */
    public BitmapDescriptor getMainBitmapDescriptor() {
        Bitmap bitmap = getMainBitmap();
        BitmapDescriptor result = null;
        if (bitmap != null) {
            result = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();
        }
        return result;
    }

    /*
        Text Bitmap
                    ___
                    ABC
     */
    public Bitmap getTextBitmap() {
        // The width starts as one height of blank space and then grows by twice the text width,
        // with the text filling only the right-hand text width. When the image is centred on its
        // anchor, the label therefore begins half a height right of centre. Example: height 60 and
        // text 40 wide give width 140, with text from x 100 and centre 70.
        int bitmapHeight = height;
        int bitmapWidth = height; //without identifier text

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height * 0.45f);

        Bitmap result = null;
        // Without an identifier no bitmap is made and null is returned.
        if (taf.getIdentifier() != null) {
            float textWidth = paint.measureText(taf.getIdentifier());
            bitmapWidth += 2 * textWidth;

            result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            canvas.drawText(taf.getIdentifier(), bitmapWidth - textWidth, height * 0.65f, paint);
        }
        return result;
    }

    /**
     * Follows the same null and recycle rules as getMainBitmapDescriptor.
     */
    public BitmapDescriptor getTextBitmapDescriptor() {
        Bitmap bitmap = getTextBitmap();
        BitmapDescriptor result = null;
        if (bitmap != null) {
            result = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Draws the symbol at the top-left of a bitmap of the given size; the radius comes only from
     * the height, so any extra width is room for the barbs. Example: height 60 and scale 2 give
     * radius 16 and centre (20, 20), which leaves 2 × scale for the outer outline.
     */
    protected Bitmap getSectorsBitmap(int bitmapWidth, int bitmapHeight) {
        //Paint obj
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //Init drawing params
        int radius = bitmapHeight/3 - (int) (scale * 2f);
        Point center = new Point(radius + (int)(scale * 2), radius + (int)(scale * 2));
        Rect rect = new Rect(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        double windDirection = 0;
        double windSpeed = 0;
        long majorTicks = 0;
        long minorTicks = 0;
        if (forecast.getWindDirection() != null && forecast.getWindSpeed() != null) {
            // Subtracting 90 turns a compass bearing, where 0 is north, into a canvas angle, where
            // 0 points along +x. The sectors then start at −90 − windDirection, so once a caller
            // rotates the bitmap by windDirection, as TAFsAnimationView does, the sector starts at
            // the top.
            windDirection = forecast.getWindDirection().getSourceValue() - 90;
            windSpeed = forecast.getWindSpeed().getSourceValue();
            // Above 5 the speed splits into tens and units: 27 gives 2 full barbs and 7 units, and
            // the units draw one half barb. At 5 or less the speed is rounded, so 4.6 gives 5
            // units and one half barb.
            if (windSpeed > 5) {
                majorTicks = (int)(windSpeed/10);
                minorTicks = (int)windSpeed % 10;
            }
            else minorTicks = Math.round(windSpeed);
        }

        //Draw wind barbs
        if (windSpeed > 0) {
            // From 50 up, the count is forced to one full barb whatever the speed. An extra
            // slanted line is also drawn, joining the shaft 3 radii past the circle edge.
            if (windSpeed >= 50.0) {
                majorTicks = 1;
                minorTicks = 0;
                drawLine(canvas, paint, scale,
                        new Point(center.x + radius + 5 * radius, center.y + 2 * radius),
                        new Point(center.x + radius + 3 * radius, center.y), getColor(), true);
            }

            // Full barb i starts on the shaft 4 − 0.9·i radii past the circle edge and slants 1
            // radius further out and 2 radii down. Each further barb therefore sits 0.9 radius
            // closer to the circle.
            for (int i=0; i<majorTicks; i++) {
                drawLine(canvas, paint, scale,
                        new Point((int) (center.x + radius + (4 - 0.9 * i) * radius), center.y),
                        new Point((int) (center.x + radius + (5 - 0.9 * i) * radius), center.y + 2 * radius), getColor(), true);
            }

            // A half barb takes the next free slot after the full barbs and is half as long. With
            // no full barbs it moves to slot 1, so it stays off the shaft tip.
            if (minorTicks >= 5) {
                if (majorTicks == 0) majorTicks = 1;
                drawLine(canvas, paint, scale,
                        new Point((int) (center.x + radius + (4 - 0.9 * majorTicks) * radius), center.y),
                        new Point((int) (center.x + radius + (5 - 0.9 * majorTicks - 0.5) * radius), center.y + radius), getColor(), true);
            }

            // The shaft runs 4.1 radii along +x from the circle edge and is drawn without the
            // shortened end used for barbs.
            drawLine(canvas, paint, scale, new Point(center.x + radius, center.y),
                    new Point((int) (center.x + radius + radius * 4.1), center.y), getColor(), false);
        }

        //Draw sky cover sectors
        drawSectors(canvas, paint, scale, center, radius, (float) (-90 - windDirection), getAngle(), getColor());

        //Draw outline circles
        paint.setStrokeWidth(3 * scale);
        // The outline is a thick ring in the category colour, edged by thin black circles 2 ×
        // scale inside it and 1 × scale outside it. It is drawn after the sectors so it covers
        // their rim.
        paint.setColor(getColor());
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawOval(new RectF(rect), paint);

        paint.setStrokeWidth(1 * scale);
        paint.setColor(Color.BLACK);

        canvas.drawOval(new RectF(rect.left + 2 * scale, rect.top + 2 * scale, rect.right - 2 * scale, rect.bottom - 2 * scale), paint);
        canvas.drawOval(new RectF(rect.left - 1 * scale, rect.top - 1 * scale, rect.right + 1 * scale, rect.bottom + 1 * scale), paint);

        return result;
    }

    /**
     * Draws a 4 × scale black stroke under a 2 × scale coloured one, which gives a black border of
     * 1 × scale on each side. dlt becomes the direction scaled to about scale pixels and cut to
     * whole pixels. With arrow set, the coloured stroke stops that far short of p2, so the black
     * end shows as a cap.
     */
    private void drawLine(Canvas cnv, Paint pnt, float scale, Point p1, Point p2, int color, Boolean arrow) {
        //Params of arrow
        Point dlt = new Point(p2.x - p1.x, p2.y - p1.y);
        float len = (float) Math.sqrt(dlt.x * dlt.x + dlt.y * dlt.y);
        dlt.x = (int) (dlt.x * scale / len);
        dlt.y = (int) (dlt.y * scale / len);

        //Draw black segment
        pnt.setColor(Color.BLACK);
        pnt.setStrokeWidth(4 * scale);
        pnt.setStyle(Paint.Style.STROKE);
        cnv.drawLine(p1.x, p1.y, p2.x, p2.y, pnt);

        //Draw segment
        pnt.setColor(color);
        pnt.setStrokeWidth(2 * scale);
        if (arrow) {
            cnv.drawLine(p1.x, p1.y, p2.x - dlt.x, p2.y - dlt.y, pnt);
        } else {
            cnv.drawLine(p1.x, p1.y, p2.x, p2.y, pnt);
        }
    }

    /**
     * Fills a pie wedge from the centre, starting at direction and sweeping angle degrees
     * clockwise. A black edge is added only to partial wedges, because 0 fills nothing and 360 is
     * already bounded by the outline circles.
     */
    private void drawSectors(Canvas cnv, Paint pnt, float scale, Point center, int radius, float direction, float angle, int color) {
        pnt.setColor(color);
        pnt.setStyle(Paint.Style.FILL);
        RectF rect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        cnv.drawArc(rect, direction, angle, true, pnt);

        if (angle < 360 && angle != 0) {
            pnt.setStyle(Paint.Style.STROKE);
            pnt.setStrokeWidth(1 * scale);
            pnt.setColor(Color.BLACK);
            cnv.drawArc(rect, direction, angle, true, pnt);
        }
    }

    public int getAngle() {
        // Full cover (360) is the default when no sky cover is known.
        int result = 360;
        // Only the first sky condition is used; an empty list keeps the default.
        if (forecast != null && !forecast.getSkyConditions().isEmpty() && forecast.getSkyConditions().get(0) != null && forecast.getSkyConditions().get(0).getSkyCover() != null) {
            // FEW fills 90 degrees, SCT 180, BKN 270, and OVC or any unlisted cover 360. SKC, NSC,
            // OVX and CLR fill nothing.
            switch (forecast.getSkyConditions().get(0).getSkyCover()) {
                case SKC:
                case NSC:
                case OVX:
                case CLR:
                    result = 0;
                    break;
                case FEW:
                    result = 90;
                    break;
                case SCT:
                    result = 180;
                    break;
                case BKN:
                    result = 270;
                    break;
                case OVC:
                    result = 360;
                    break;
                default:
                    result = 360;
            }
        }
        return result;
    }

    public Integer getColor() {
        Integer color = Color.WHITE;
        // White is kept when the raw text or the visibility is missing, or when the category
        // matches none of the four cases.
        if (taf.getRawText() != null && forecast.getVisibility() != null) {
            // Converts metres to statute miles before classifying, so 8000 m gives about 4.97.
            double vis = forecast.getVisibility().getSourceValue() * 0.000621371204033494;
            switch (VelocityWeatherAPI.getFlightCategory(taf.getRawText(), vis)) {
                case VFR:
                    color = Color.WHITE;
                    break;
                case MVFR:
                    color = Color.BLUE;
                    break;
                case IFR:
                    color = Color.RED;
                    break;
                case LIFR:
                    color = Color.parseColor("#FF750075");
                    break;
            }
        }
        return color;
    }
}
