/*
 * Provides a process-wide singleton that turns drawable resources into bitmaps and map marker
 * descriptors, and keeps both in two LRU caches. getBitmap draws a fresh bitmap on every call,
 * while getBitmapDescriptor keys its result by resource and size, so each descriptor is built once
 * as long as it stays cached. The class also supplies fixed colours for hazard types and storm
 * classifications. Alert-code colours are read lazily from an XML resource, which needs a Context
 * to have been given earlier through setContext or getBitmap.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the SDK's images and keeps the bitmaps and marker icons the map code builds, keyed by
 * strings the callers choose. Bitmaps made from resources are new on every call, because callers
 * recycle them.
 */
public final class MediaManager {

    private static final String TAG = "MediaManager";

    private static MediaManager instance;

    /**
     * Sized in kilobytes: the limit is an eighth of the heap ceiling, and sizeOf reports each
     * bitmap in kilobytes to match.
     */
    private final LruCache<String, Bitmap> bitmapCache;
    private final LruCache<String, BitmapDescriptor> bitmapDescriptorCache = new LruCache<>(500);
    private Context appContext;
    /**
     * Null until the first load; after that it is non-null even if the XML failed to parse, so a
     * broken file is not read again.
     */
    private Map<String, Integer> alertColors;

    private static final Map<String, Integer> HURRICANE_COLORS = new HashMap<>();

    static {
        HURRICANE_COLORS.put("td", Color.rgb(0x2D, 0x71, 0xAD));
        HURRICANE_COLORS.put("sd", Color.rgb(0x2D, 0x71, 0xAD));
        HURRICANE_COLORS.put("ts", Color.rgb(0x3C, 0xA0, 0x3C));
        HURRICANE_COLORS.put("ss", Color.rgb(0x3C, 0xA0, 0x3C));
        HURRICANE_COLORS.put("hu", Color.rgb(0xE6, 0x8A, 0x00));
        HURRICANE_COLORS.put("mh", Color.rgb(0xD0, 0x20, 0x20));
    }

    private MediaManager() {
        // Example: a 256 MB heap ceiling is 262144 KB, so the cache holds about 32768 KB of
        // bitmaps.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        bitmapCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so that bitmaps under a kilobyte still count toward the limit.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * Remembers the application, so that lookups without a Context (alert colours) can read the
     * resources.
     */
    public void setContext(Context context) {
        // Only the first non-null context is kept, and only as its application context, so holding
        // it does not keep an activity alive.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * The image at its own size.
     */
    public Bitmap getBitmap(Context context, int resId) {
        return getBitmap(context, resId, 0);
    }

    /**
     * The image scaled so that its longer side is maxPx (its own size when maxPx is 0 or less).
     */
    public Bitmap getBitmap(Context context, int resId, int maxPx) {
        setContext(context);
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables that report no intrinsic size get a square of maxPx, or of 32 dp converted to
        // pixels when maxPx is 0 or less.
        if (width <= 0 || height <= 0) {
            width = height = maxPx > 0 ? maxPx : (int) (32 * context.getResources().getDisplayMetrics().density);
        }
        if (maxPx > 0) {
            // One factor scales both sides, which keeps the aspect ratio. A 200x100 drawable with
            // maxPx 50 gets factor 0.25 and becomes 50x25. A 20x10 drawable is scaled up the same
            // way, to 50x25. Each side is clamped to at least 1 pixel.
            float factor = (float) maxPx / Math.max(width, height);
            width = Math.max(1, Math.round(width * factor));
            height = Math.max(1, Math.round(height * factor));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public BitmapDescriptor getBitmapDescriptor(Context context, int resId, int maxPx) {
        // The key includes maxPx, so one resource drawn at two sizes is cached as two descriptors.
        String key = "resource:" + resId + ":" + maxPx;
        BitmapDescriptor descriptor = getBitmapDescriptorFromCache(key);
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(getBitmap(context, resId, maxPx));
            addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    public Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        // A bitmap that a caller recycled while it was still cached is dropped and reported as a
        // miss, so it is never handed out again.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmapCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Null keys and null bitmaps are ignored instead of being passed to LruCache, which
        // rejects nulls.
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public BitmapDescriptor getBitmapDescriptorFromCache(String key) {
        return bitmapDescriptorCache.get(key);
    }

    public void addBitmapDescriptorToCache(String key, BitmapDescriptor descriptor) {
        if (key != null && descriptor != null) {
            bitmapDescriptorCache.put(key, descriptor);
        }
    }

    public int getColorForHazardType(AirSigMet.HazardType hazardType) {
        if (hazardType == null) {
            return Color.GRAY;
        }
        switch (hazardType) {
            case MTN_OBSCN:
                return Color.rgb(0x99, 0x66, 0x33);
            case IFR:
                return Color.rgb(0x33, 0x66, 0xFF);
            case TURB:
                return Color.rgb(0xFF, 0x99, 0x00);
            case ICE:
                return Color.rgb(0x00, 0xCC, 0xCC);
            case CONVECTIVE:
                return Color.rgb(0xFF, 0x00, 0x00);
            case ASH:
                return Color.rgb(0x80, 0x80, 0x80);
            default:
                return Color.GRAY;
        }
    }

    /**
     * The track colour of a tropical classification ("td", "ts", "hu" ...), or 0 when it has none
     * and the caller's default applies.
     */
    public int getColorForHurricane(String classification) {
        if (classification == null) {
            return 0;
        }
        // The lookup is case-insensitive: "HU" and "hu" give the same colour.
        Integer color = HURRICANE_COLORS.get(classification.toLowerCase(Locale.US));
        return color != null ? color : 0;
    }

    /**
     * The colour of an alert code from res/xml/alert_colors, or -1 (as the tile manager uses) for
     * codes not in the table.
     */
    public synchronized int getColorForAlertCode(String code) {
        // The table is loaded only once a context is known. Before that, every code gets -1, and
        // each later call retries the load. The method is synchronized so the load runs only once
        // when several threads call it.
        if (alertColors == null && appContext != null) {
            alertColors = readAlertColors(appContext);
        }
        Integer color = alertColors != null && code != null ? alertColors.get(code) : null;
        return color != null ? color : -1;
    }

    private static Map<String, Integer> readAlertColors(Context context) {
        Map<String, Integer> colors = new HashMap<>();
        XmlResourceParser xpp = context.getResources().getXml(R.xml.alert_colors);
        try {
            String tag = "";
            String code = null;
            Integer color = null;
            // Walks the XML as a flat stream. The name of the latest start tag decides which field
            // a text event belongs to. An Alert start tag clears the pending code and colour, and
            // a complete pair is stored only when its Alert element closes.
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    if (tag.equals("Alert")) {
                        code = null;
                        color = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if (tag.equals("Code")) {
                        code = xpp.getText().trim();
                    } else if (tag.equals("Color")) {
                        // Long.decode accepts hex such as "0xFFCC0000". Taking intValue keeps the
                        // low 32 bits, so an ARGB value above Integer.MAX_VALUE still becomes the
                        // right int.
                        color = Long.decode(xpp.getText().trim()).intValue();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (xpp.getName().equals("Alert") && code != null && color != null) {
                        colors.put(code, color);
                    }
                    // Cleared on every end tag so that whitespace between elements is not taken as
                    // Code or Color text.
                    tag = "";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read alert colors", e);
        } finally {
            xpp.close();
        }
        return colors;
    }
}
