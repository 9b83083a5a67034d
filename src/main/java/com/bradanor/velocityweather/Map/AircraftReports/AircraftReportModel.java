/*
 * Builds the map marker images for a single aircraft report from its first sky, icing and
 * turbulence conditions. When there is a sky condition, getMainBitmap draws a wind-barb and
 * cloud-cover circle; otherwise it draws the icing icon, the turbulence icon or both stacked.
 * getTextBitmap makes a second image with the flight level right-aligned and, when a sky condition
 * is present, the icing and turbulence icons that the main image left out. Both images are sized
 * from a square of 30 density units scaled by scale. getMainBitmap overwrites the width field to
 * fit the variant it draws. The descriptor methods turn each image into a Google Maps
 * BitmapDescriptor and recycle the bitmap afterwards.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.AirRepIcingCondition;
import com.bradanor.velocityweather.Core.AirRepSkyCondition;
import com.bradanor.velocityweather.Core.AirRepTurbulenceCondition;
import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Class to account for the '3-in-1' system
 * Dealing with the info and bitmaps needed for each AircraftReport
 *
 */
public final class AircraftReportModel {

    /**
     * Each condition is null when the report has no entry of that kind; the drawing branches below
     * pick their layout from which of the three are null.
     */
    protected AirRepSkyCondition skyCondition;
    protected AirRepIcingCondition icingCondition;
    protected AirRepTurbulenceCondition turbulenceCondition;

    protected AircraftReport report;
    /**
     * Both start as a 30-unit square, e.g. 60 by 60 at scale 2. getMainBitmap replaces width with
     * the width of the variant it draws, and getTextBitmap works from height only.
     */
    protected int width, height;

    /**
     * Density factor applied to every stroke width and inset in the drawing helpers.
     */
    private float scale;

    public AircraftReportModel(AircraftReport report, float scale) {

        this.skyCondition = null;
        this.icingCondition = null;
        this.turbulenceCondition = null;

        this.report = report;

        this.scale = scale;
        this.height = (int)(30.0f * scale);
        this.width = (int)(30.0f * scale);

        // Split conditions into their appropriate parts
        if (!report.getSkyConditions().isEmpty()) {
            // Only the first element of each condition list is used; any further conditions in the
            // report are not drawn.
            this.skyCondition = report.getSkyConditions().get(0);
        }

        if (!report.getIcingConditions().isEmpty()) {
            this.icingCondition = report.getIcingConditions().get(0);
        }

        if (!report.getTurbulenceConditions().isEmpty()) {
            this.turbulenceCondition = report.getTurbulenceConditions().get(0);
        }
    }

    /**
     * The layout depends on state: a sky condition always gives the sector circle; otherwise icing
     * and turbulence decide. Every branch returns a new ARGB_8888 bitmap.
     */
    public Bitmap getMainBitmap(Context context) {
        Bitmap mainBitmap = null;

        // Determines which parts the bitmap consists of & creates bitmap accordingly
        if (skyCondition == null) {
            // Without a sky condition, icing and turbulence share a half-width column. At height
            // 60 the column is 30 wide, with a 30-pixel icing icon on top and a 30-pixel
            // turbulence icon below it.
            if (icingCondition != null && turbulenceCondition != null) {
                // Combine icing and turbulence halves
                width = (int)(height * 0.5);
                mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mainBitmap);

                canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), this.height / 2), 0, 0, null);
                canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), this.height / 2), 0, this.height / 2,
                        null);

            } else if (icingCondition != null) {
                // Icing only
                mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mainBitmap);

                // A single icon fills the full height of the image and uses the width field as it
                // stands.
                canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), this.height), 0, 0, null);

            } else if (turbulenceCondition != null) {
                // Turbulence only
                mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mainBitmap);

                canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), this.height), 0, 0, null);

            } else {
                // Neither icing nor turbulence = sky condition only
                width = (int)(height * 2.3);
                // With no conditions at all, the empty sector circle is drawn, which getAngle
                // turns into a full disc. The image is 2.3 times as wide as it is tall, e.g. 138
                // by 60, leaving room for the wind arrow to the right of the circle.
                mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mainBitmap);

                Bitmap skyBackground = getSectorsBitmap(width, height);
                canvas.drawBitmap(skyBackground, 0, 0, null);
                // The temporary sector bitmap is recycled once it has been copied into mainBitmap.
                skyBackground.recycle();
            }
        } else if (skyCondition != null) {
            // Has a sky condition = always draw sectors
            width = (int)(height * 2.3);
            // A sky condition takes priority over icing and turbulence; those two are drawn in
            // getTextBitmap instead.
            mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mainBitmap);

            Bitmap skyBackground = getSectorsBitmap(width, height);
            canvas.drawBitmap(skyBackground, 0, 0, null);
            skyBackground.recycle();
        }

        return mainBitmap;
    }

    public BitmapDescriptor getMainBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = null;

        // Google Maps objects require us to create them from bitmapDescriptors
        Bitmap image = getMainBitmap(context);

        if (image != null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(image);
            // The bitmap is recycled right after the descriptor is built from it, so the bitmap
            // returned by getMainBitmap is not reused here.
            image.recycle();
        }

        return bitmapDescriptor;
    }

    public Bitmap getTextBitmap(Context context) {
        Bitmap mainBitmap = null;
        // These locals shadow the fields. Only this.height feeds the sizing, so calling this
        // method does not change the width field.
        int width = this.height; // a square would be height of text
        int height = this.height; // a square would be height of text

        // Does it have a sky condition, with either icing or turbulence or both?
        if (skyCondition != null && (icingCondition != null || turbulenceCondition != null)) {
            // When the icons must sit beside the text, the base width shrinks to 70% of height,
            // e.g. 42 at height 60, before the text allowance is added.
            width = (int)(this.height * 0.70f); // Heavily truncated due to extra assets
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        // At height 60 the text is 27 pixels tall; it is drawn with a baseline at 65% of the
        // height, 39 pixels.
        textPaint.setTextSize(this.height * 0.45f);

        float textWidth = 0;

        if (report.getFlightLevel() != 0) {
            textWidth = textPaint.measureText(Integer.toString(report.getFlightLevel()));

            // Width is always at least a square's worth
            width += textWidth > this.height / 2 ? textWidth * 2 : this.height;

            // The compound += truncates the float allowance to int. Worked example at height 60:
            // text 40 wide exceeds 30, so 80 is added, giving 122 with the icons or 140 without.
            // Text 25 wide gets the minimum of 60, giving 102 or 120.
            mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mainBitmap);

            // Draw text right-aligned
            float baseLineY = this.height * 0.65f;
            // Starting at width minus textWidth puts the right edge of the number on the right
            // edge of the bitmap.
            canvas.drawText(Integer.toString(report.getFlightLevel()), width - textWidth, baseLineY, textPaint);

            if (skyCondition != null) {
                // Sky condition + flight level: icing on the top half, turbulence on the bottom half
                if (icingCondition != null) {
                    // The icon's left edge sits at textWidth minus half the height, but never
                    // below 0. Text 40 wide at height 60 places the 30-pixel icons at x 10;
                    // shorter text places them at x 0.
                    canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), height / 2), textWidth - (height / 2) > 0? textWidth - (height / 2) : 0, 0, null);
                }

                if (turbulenceCondition != null) {
                    canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), height / 2),
                            textWidth - (height / 2) > 0? textWidth - (height / 2) : 0, height / 2,
                            null);
                }
            }

        } else if (skyCondition != null && (icingCondition != null || turbulenceCondition != null)) {
            // No flight level, but a sky condition, with either icing or turbulence or both?
            width += height;

            // With no flight level, only a half-height column is needed next to the base width,
            // e.g. 42 + 60 = 102 at height 60. The icons are stacked at x 0. When neither branch
            // applies, no bitmap is made.
            mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mainBitmap);

            if (icingCondition != null) {
                canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), height / 2), 0, 0, null);
            }
            if (turbulenceCondition != null) {
                canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), height / 2), 0, height / 2,
                        null);
            }
        }
        // Returns null when the flight level is 0 and the icons already appear in the main bitmap,
        // or when there is no sky condition.
        return mainBitmap;
    }

    public BitmapDescriptor getTextBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = null;

        Bitmap image = getTextBitmap(context);

        if (image != null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(image);
            // A null image, from a report with nothing to show in text, yields a null descriptor.
            image.recycle();
        }

        return bitmapDescriptor;
    }

    // Method that paints a sky condition based on data provided
    protected Bitmap getSectorsBitmap(int width, int height) {
        Bitmap iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Setup circle
        int radius = (height/3) - (int)(scale*2);
        // At height 60 and scale 2 the radius is 20 - 4 = 16 and the center is (20, 20). The
        // circle's box therefore spans 4 to 36, keeping a margin of 2 scaled units at the top-left
        // edge.
        Point center = new Point((int)(scale*2) + radius, (int)(scale*2) + radius);
        Rect boxRect = new Rect(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        // Default values
        double arrowDirRadians = 0;
        double arrowKts = 0;
        int arrow50kts = 0;
        long arrow10kts = 0;
        if (report.getWindDirection() != null && report.getWindSpeed() != null)
        {
            // The wind direction is offset by -90 here, and later becomes the sector start angle
            // as -90 minus this value. For example, 270 becomes 180 and then -270. Without both
            // wind values, the direction and speed stay 0 and no arrow is drawn.
            arrowDirRadians = report.getWindDirection().getSourceValue() - 90;
            arrowKts = report.getWindSpeed().getSourceValue();

            // Conversion of wind speeds in kts to feathered arrows on sky condition icons
            if (arrowKts > 5) {
                // Each full feather stands for 10 knots, and the remainder decides the half
                // feather. For example, 37 knots gives 3 full feathers and a remainder of 7.
                arrow50kts = (int)(arrowKts / 10);
                arrow10kts = ((int)arrowKts % 10);
            } else {
                // At 5 knots or less, the rounded speed is treated as the remainder, so 5 knots
                // gives a lone half feather and 0.4 knots gives only the shaft.
                arrow10kts = Math.round(arrowKts);
            }
        }

        // All arrow parts are drawn horizontally to the right of the circle; the wind direction
        // only rotates the cover sector, not the arrow.
        if (arrowKts > 0) {
            // Winds of 50kts and more get a single pennant line
            if (arrowKts >= 50)
            {
                // At 50 knots and above, the speed-derived counts are replaced by one full feather
                // plus this pennant line. The pennant runs from center.x + 6r at the lower edge
                // back to center.x + 4r on the shaft.
                arrow50kts = 1;
                arrow10kts = 0;

                drawLine(canvas,
                        paint,
                        scale,
                        new Point(center.x + radius + (radius * 5), center.y + (radius * 2)),
                        new Point(center.x + radius + (radius * 3), center.y),
                        Color.WHITE, true);
            }

            // Draw the full feathers
            for (int i = 0; i < arrow50kts; i++) {
                // Feathers step inward by 0.9 radius each. With r = 16 and center x = 20, the
                // first runs from x 100 to 116 and down to y 52, which stays inside the 138 by 60
                // bitmap.
                drawLine(canvas,
                        paint,
                        scale,
                        new Point((int)(center.x + radius + (radius * (4.0 - (0.9 * i)))), center.y),
                        new Point((int)(center.x + radius + (radius * (5.0 - (0.9 * i)))), center.y + radius * 2),
                        Color.WHITE,
                        true);
            }

            // Half feather for a remainder of 5kts or more
            if (arrow10kts >= 5) {

                // The half feather sits in the slot after the last full feather. When there are no
                // full feathers, slot 1 is used instead of the outermost slot 0.
                if (arrow50kts == 0) {
                    // A lone half feather takes the first feather slot
                    arrow50kts = 1;
                }

                // The half feather reaches only half as far, ending one radius below the shaft at
                // x 0.5 radius in from the full-feather end.
                drawLine(canvas,
                        paint,
                        scale,
                        new Point((int)(center.x + radius + (radius * (4.0 - (0.9 * arrow50kts)))), center.y),
                        new Point((int)(center.x + radius + (radius * (5.0 - (0.9 * arrow50kts) - 0.5))), center.y + radius),
                        Color.WHITE,
                        true);
            }

            // Draw main arrow line
            drawLine(canvas,
                    paint,
                    scale,
                    new Point(center.x + radius, center.y),
                    new Point((int)(center.x + radius + (radius * 4.1)), center.y),
                    Color.WHITE,
                    false);
        }

        // The cover sector is drawn after the arrow, so it covers the start of the shaft that
        // touches the circle edge.
        drawSectors(canvas, paint, scale, center, radius, (float)(-90 - arrowDirRadians), getAngle(), Color.WHITE);

        //Draw outer frame
        paint.setStrokeWidth(3 * scale);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The white ring is painted first, then thin black ovals just inside and outside it, so
        // the ring stays visible on both dark and light map backgrounds.
        canvas.drawOval(new RectF(boxRect.left, boxRect.top, boxRect.right, boxRect.bottom), paint);

        //Draw inner frame
        paint.setStrokeWidth(scale);
        paint.setColor(Color.BLACK);
        // The inner black oval is inset by 2 scaled units and the outer one is outset by 1,
        // framing the 3-unit white stroke.
        canvas.drawOval(new RectF(boxRect.left + (2 * scale), boxRect.top + (2 * scale), boxRect.right - (2 * scale), boxRect.bottom - (2 * scale)), paint);
        canvas.drawOval(new RectF(boxRect.left - scale, boxRect.top - scale, boxRect.right + scale, boxRect.bottom + scale), paint);

        return iconBitmap;
    }

    public Bitmap getIcingAirRepBitmap(Context context, AirRepIcingCondition.IcingIntensity intensity, int height) {
        int icingImageId = Resources.getIcingAirRepImageId(intensity);
        // The intensity is mapped to a drawable id by Resources, and MediaManager returns that
        // image at the requested height.
        return MediaManager.getInstance().getBitmap(context, icingImageId, height);
    }

    public Bitmap getTurbulenceAirRepBitmap(Context context, AirRepTurbulenceCondition.TurbulenceIntensity intensity, int height) {
        int turbulenceImageId = Resources.getTurbulenceAirRepImageId(intensity);
        return MediaManager.getInstance().getBitmap(context, turbulenceImageId, height);
    }

    public Bitmap getBaseAirRepBitmap(Context context, int scale) {
        int baseAirRepId = Resources.getBaseAirRepImageId();
        return MediaManager.getInstance().getBitmap(context, baseAirRepId, scale);
    }

    private void drawLine(Canvas canvas, Paint paint, float scale, Point startPoint, Point endPoint, int color, Boolean circuit) {

        Point arrow = new Point(endPoint.x - startPoint.x, endPoint.y - startPoint.y);

        // Direction of the line, scaled to a length of one density unit
        float magnitude = (float)Math.sqrt(arrow.x * arrow.x + arrow.y * arrow.y);
        // Reduces the direction vector to roughly one scaled unit. The int cast truncates, e.g.
        // (40, 0) at scale 2 becomes (2, 0).
        arrow.x = (int)(arrow.x * scale / magnitude);
        arrow.y = (int)(arrow.y * scale / magnitude);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4 * scale);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawLine(startPoint.x,
                startPoint.y,
                endPoint.x,
                endPoint.y,
                paint);

        paint.setColor(color);
        paint.setStrokeWidth(2 * scale);

        // When circuit is true, the colored line stops one unit short of the end point, so the
        // black underlay shows as an end cap there. The shaft passes false so it reaches its end
        // point in color.
        if (circuit) {
            canvas.drawLine(startPoint.x,
                    startPoint.y,
                    endPoint.x - arrow.x,
                    endPoint.y - arrow.y,
                    paint);
        } else {
            canvas.drawLine(startPoint.x,
                    startPoint.y,
                    endPoint.x,
                    endPoint.y,
                    paint);
        }


    }

    /**
     * Fills a pie slice of fillAngle degrees clockwise from startAngle, using Canvas.drawArc with
     * the center included.
     */
    private void drawSectors(Canvas canvas, Paint paint, float scale, Point center, int radius, float startAngle, float fillAngle, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        RectF box = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(box, startAngle, fillAngle, true, paint);

        // The black outline is skipped for an empty slice and a full disc, where it would only
        // show as a stray radius line or repeat the frame.
        if (fillAngle < 360 && fillAngle != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(scale);

            paint.setColor(Color.BLACK);
            canvas.drawArc(box, startAngle, fillAngle, true, paint);
        }

    }

    /**
     * Maps sky cover to the filled share of the circle: clear codes give 0, FEW 90, SCT 180 and
     * BKN 270. Every other cover, and a missing sky condition, gives a full 360 disc.
     */
    public int getAngle() {
        int ret = 360;

        if (skyCondition != null) {
            switch (skyCondition.getSkyCover()) {
                case VMC:
                case VFR:
                case SKC:
                case CLR:
                case CAVOC:
                    ret = 0;
                    break;
                case FEW:
                    ret = 90;
                    break;
                case SCT:
                    ret = 180;
                    break;
                case BKN:
                    ret = 270;
                    break;
                default:
                    ret = 360;
            }
        }

        return ret;
    }
}
