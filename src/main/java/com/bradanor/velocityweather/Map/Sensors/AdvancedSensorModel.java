/*
 * Builds map marker bitmaps for a station's condition: an image with a wind barb and a
 * flight-category circle, and a separate text image with temperature, dew point and station id.
 * Each public getter draws into a new ARGB bitmap sized from the scale, wraps it in a
 * BitmapDescriptor and recycles the bitmap. The static helpers drawSectors, drawLine,
 * getSectorsAngle and getColor are also called by SensorsAnimationView, which draws the same
 * symbol straight onto its own canvas.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class AdvancedSensorModel extends SensorModel {

    //region Constructors
    public AdvancedSensorModel(final Station station,
                               final Condition metar,
                               final float scale) {
        super(station, metar);
        this.scale = scale;
        // The direction minus 90 is the rotation that turns the barb, which is drawn along the
        // positive x axis, toward the wind direction. For example, 30 becomes -60, and the check
        // below adds 360 to give 300. Without a wind direction the angle stays 0.
        if (metar.getWindDirection() != null) {
            this.angleArrow = (float) (metar.getWindDirection().getSourceValue() - 90);
        }

        if (this.angleArrow < 0) {
            this.angleArrow += 360;
        }
    }
    //endregion

    //region Private Variables
    private float angleArrow;
    private float scale = 1.0f;
    //endregion

    //region Accessing Bitmaps
    public BitmapDescriptor getImageSensorBitmapDesc() {
        // The image is 65 by 30 units times scale, so scale 2 gives 130 by 60 pixels. The barb
        // reaches at most 6 radii right of the circle's center, which stays inside this width.
        final int height = (int) (30 * scale);

        final int scaleWidth = (int) (65 * scale);
        final Bitmap bm = getImageBitmap(scaleWidth, height);
        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bm);
        // The bitmap is recycled right after the descriptor is built, and only the descriptor is
        // returned.
        bm.recycle();

        return bitmapDescriptor;
    }

    public BitmapDescriptor getTextSensorBitmapDesc() {
        final int height = (int) (30 * scale);
        final Bitmap bm = getTextBitmap(height);
        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bm);
        bm.recycle();

        return bitmapDescriptor;
    }

    public float getAngleArrow() {
        return angleArrow;
    }
    //endregion

    //region Create Bitmaps
    private Bitmap getTextBitmap(final int height) {
        // The width is the height plus twice the widest of the three texts, measured at the 0.45
        // text size. For example, a height of 30 and a widest text of 20 give a width of 70, with
        // a gap as wide as the height in the middle and a text column on each side.
        int width = height;

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * .45f);

        float markerTextWidth = 0;
        if(metar.getTemperature() != null) {
            markerTextWidth = paint.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
        }
        if(metar.getDewPoint() != null) {
            final float dewPointTextWidth = paint.measureText(metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit));
            if (dewPointTextWidth > markerTextWidth) {
                markerTextWidth = dewPointTextWidth;
            }
        }

        if(station.getStationId() != null) {
            // The first character of the id is dropped both here and in drawTextSensor, so the
            // measured string and the drawn string match.
            final float stationIdWidth = paint.measureText(station.getStationId().substring(1));
            if(stationIdWidth > markerTextWidth) {
                markerTextWidth = stationIdWidth;
            }
        }

        width += markerTextWidth * 2;
        final Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);
        drawTextSensor(canvas);
        return bm;
    }

    private Bitmap getImageBitmap(final int width, final int height) {
        final Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);
        drawImageSensor(canvas);
        return bm;
    }
    //endregion

    //region Draw Sensors
    private void drawTextSensor(final Canvas canvas) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int canWidth = canvas.getWidth();
        final int canHeight = canvas.getHeight();

        if(metar.getTemperature() != null) {
            paint.setColor(Color.RED);
            paint.setTextSize(canHeight * .45f);
            final String markerText = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
            final float markerTextWidth = paint.measureText(markerText);
            // Because the width is the height plus twice the widest text, this x equals the widest
            // text width, so right-aligning the text at it keeps the text inside the left edge.
            // For example, with a width of 70 and a height of 30, 35 − 15 = 20.
            final float textStartPositionH = canWidth / 2 - canHeight / 2;
            // Baselines at 0.45 and 0.9 of the height put the temperature in the upper half and
            // the dew point in the lower half.
            canvas.drawText(markerText, textStartPositionH - markerTextWidth, canHeight * .45f, paint);
        }

        if(metar.getDewPoint() != null) {
            final int darkGreenColor = Color.parseColor("#FF009600");
            paint.setColor(darkGreenColor);
            final String markerText = metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit);
            final float markerTextWidth = paint.measureText(markerText);
            final float textStartPositionH = canWidth / 2 - canHeight / 2;
            canvas.drawText(markerText, textStartPositionH - markerTextWidth, canHeight * .9f, paint);
        }

        if(station.getStationId() != null) {
            paint.setColor(Color.BLACK);
            // The id starts half a height right of the middle, mirroring the left column, with a
            // baseline between the two left lines.
            canvas.drawText(station.getStationId().substring(1), (float) (canWidth / 2) + canHeight / 2, canHeight * .725f, paint);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void drawImageSensor(final Canvas canvas) {
        // Setup things
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int canWidth = canvas.getWidth();
        final int canHeight = canvas.getHeight();
        // The radius is a third of the height minus a 2×scale margin, and the center sits that
        // margin away from the top-left corner, so the outer ring fits. For example, height 30 at
        // scale 1 gives radius 8 and center (10, 10).
        final int radius = canHeight / 3 - (int) (2 * scale);
        final Point center = new Point(radius + (int) (2 * scale), radius + (int) (2 * scale));

        final Rect baseRect = new Rect(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        double angleArrow = 0;
        double windSpeed = 0;
        int bigWing = 0;
        long littleWing = 0;
        if (metar.getWindDirection() != null && metar.getWindSpeed() != null) {
            angleArrow = metar.getWindDirection().getSourceValue() - 90;
            windSpeed = metar.getWindSpeed().getSourceValue();
            // Above 5, the speed splits into tens (full barbs) and a remainder, so 27 gives 2 full
            // barbs and 7. At 5 or less only the rounded speed is kept as the remainder.
            if (windSpeed > 5) {
                bigWing = (int) (windSpeed / 10);
                littleWing = (int) windSpeed % 10;
            } else {
                littleWing = Math.round(windSpeed);
            }
        }

        // Only a positive speed draws the shaft, which runs from the circle edge to 4.1 radii
        // beyond it and is drawn with circuit off so its colour reaches the tip, together with any
        // barbs.
        if(windSpeed > 0) {

            //  Big wings
            if(windSpeed >= 50) {
                // From 50 upward the tens are dropped and the remainder is cleared. One slanted
                // line runs from 6 radii right and 2 radii down back to 4 radii right, and the
                // loop adds one full barb.
                bigWing = 1;
                littleWing = 0;
                drawLine(canvas, paint, scale,
                         new Point(center.x + radius + radius * 5, center.y + radius * 2),
                         new Point(center.x + radius + radius * 3, center.y),
                         getColor(metar), true);
            }
            // Barb i starts on the shaft 4 − 0.9·i radii past the circle edge and ends one radius
            // further out and 2 radii below, so each further barb sits 0.9 radius nearer the
            // circle.
            for (int i = 0; i < bigWing; i++) {
                drawLine(canvas, paint, scale,
                         new Point((int) (center.x + radius + radius * (4 - 0.9 * i)), center.y),
                         new Point((int) (center.x + radius + radius * (5 - 0.9 * i)), center.y + radius * 2),
                         getColor(metar), true);
            }

            // Small wings
            if(littleWing >= 5) {
                // A remainder of 5 to 9 adds a half-length barb in the slot after the full barbs.
                // With no full barbs the slot is raised to 1, so speed 7 starts the half barb at
                // 3.1 radii, while speed 3 draws only the shaft.
                if(bigWing == 0) {
                    bigWing = 1;
                }
                drawLine(canvas, paint, scale,
                         new Point((int) (center.x + radius + radius * (4 - 0.9 * bigWing)), center.y),
                         new Point((int) (center.x + radius + radius * (5 - 0.9 * bigWing - 0.5)), center.y + radius),
                         getColor(metar), true);
            }

            // Back Arrow
            drawLine(canvas, paint, scale,
                    new Point(center.x + radius, center.y),
                    new Point((int) (center.x + radius + radius * 4.1), center.y),
                    getColor(metar), false);
        }

        // Flight Category Circles
        final float sectorsAngle = getSectorsAngle(metar);
        // Starting at −90 − angle cancels a rotation by the wind angle, as SensorsAnimationView
        // applies to its canvas, so the fill then begins at the top. Without wind data it starts
        // at the top directly.
        drawSectors(canvas, paint, scale, center, radius, (float) (-90 - angleArrow), sectorsAngle, getColor(metar));

        // A 3×scale ring in the category colour on the circle edge, followed by thin black rings
        // just inside and just outside it, outlines the circle.
        paint.setStrokeWidth(3 * scale);
        paint.setColor(getColor(metar));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom), paint);

        paint.setStrokeWidth(scale);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(baseRect.left + 2 * scale, baseRect.top + 2 * scale, baseRect.right - 2 * scale, baseRect.bottom - 2 * scale), paint);
        canvas.drawOval(new RectF(baseRect.left - scale, baseRect.top - scale, baseRect.right + scale, baseRect.bottom + scale), paint);
    }
    //endregion

    //region Draw Misc
    protected static void drawSectors(final Canvas canvas,
                                      final Paint paint,
                                      final float scale,
                                      final Point center,
                                      final int radius,
                                      final float startAngle,
                                      final float fullAngle,
                                      final int color) {

        // Fills a pie slice from startAngle, sweeping fullAngle degrees clockwise from the
        // positive x axis. A sweep of 0 shows nothing and a sweep of 360 fills the whole disk.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        final RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(oval, startAngle, fullAngle, true, paint);

        // Only a partial pie gets a black outline along its radii and arc; a full disk relies on
        // the callers' rings.
        if (fullAngle < 360 && fullAngle != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(scale);
            paint.setColor(Color.BLACK);
            canvas.drawArc(oval, startAngle, fullAngle, true, paint);
        }
    }

    protected static void drawLine(final Canvas canvas,
                                   final Paint paint,
                                   final float scale,
                                   final Point startPoint,
                                   final Point endPoint,
                                   final int color,
                                   final Boolean circuit) {

        // Shrinks the direction to about scale pixels, but the int casts truncate: at scale 1 a
        // 45° line gives (0, 0) and is not shortened, while a horizontal line at scale 2 gives (2,
        // 0).
        final Point vector = new Point(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        final float vectorLength = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y);
        vector.x = (int) (vector.x * scale / vectorLength);
        vector.y = (int) (vector.y * scale / vectorLength);

        // The 4×scale black line goes underneath, so the 2×scale colour line shows a black border
        // of scale on each side.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4 * scale);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);

        paint.setColor(color);
        paint.setStrokeWidth(2 * scale);
        // With circuit set, the colour line stops one vector short of the end, leaving black as an
        // end cap.
        if(circuit) {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x - vector.x, endPoint.y - vector.y, paint);
        } else {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }
    }
    //endregion

    //region Flight Category
    protected static float getSectorsAngle(final Condition metar) {
        // Cloud cover maps to quarters: below 25 gives 0, below 50 gives 90, below 75 gives 180
        // and below 100 gives 270, so 60 gives 180, while 100 or more keeps 360. Without cloud
        // cover, VFR gives 90, MVFR 180, IFR 270 and LIFR 360. Missing data or an unlisted
        // category keeps 360.
        float angle = 360.0f;
        if (metar.getCloudCover() != null) {
            final double cloudCoverValue = metar.getCloudCover().getSourceValue();
            if (cloudCoverValue < 25) {
                angle = 0;
            } else if (cloudCoverValue < 50) {
                angle = 90.0f;
            } else if (cloudCoverValue < 75) {
                angle = 180.0f;
            } else if (cloudCoverValue < 100) {
                angle = 270.0f;
            }
        } else if (metar.getRawMetar() != null && metar.getVisibility() != null) {
            // Visibility is converted from meters to miles
            final double visibilityMiles = metar.getVisibility().getSourceValue() * .000621371204033494d;

            switch (VelocityWeatherAPI.getFlightCategory(metar.getRawMetar(), visibilityMiles)) {
                case VFR:
                    angle = 90.0f;
                    break;
                case MVFR:
                    angle = 180.0f;
                    break;
                case IFR:
                    angle = 270.0f;
                    break;
                case LIFR:
                    angle = 360.0f;
                    break;
            }
        }

        return angle;
    }

    protected static int getColor(final Condition metar) {
        // White is kept for VFR, for any unlisted category and when the raw text or visibility is
        // missing. The colour ignores cloud cover.
        int color = Color.WHITE;
        if (metar.getRawMetar() != null && metar.getVisibility() != null) {
            final double visibilityMiles = metar.getVisibility().getSourceValue() * .000621371204033494d;

            switch (VelocityWeatherAPI.getFlightCategory(metar.getRawMetar(), visibilityMiles)) {
                case MVFR:
                    color = Color.BLUE;
                    break;
                case IFR:
                    color = Color.RED;
                    break;
                case LIFR:
                    final int darkPurpleColor = Color.parseColor("#FF750075");
                    color = darkPurpleColor;
                    break;
            }
        }
        return color;
    }
    //endregion
}
