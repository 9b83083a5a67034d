/*
 * Converts between latitude/longitude and fractional tile-grid coordinates on a spherical Mercator
 * projection with an equatorial radius of 6378137 m. Each public method clamps the zoom, then
 * chains two private steps through projected meters: grid to meters to lat/lon, or lat/lon to
 * meters to grid. Grid units are whole tiles, so the world spans 2^zoom units per axis and y grows
 * northward from the southern edge.
 */
package com.bradanor.velocityweather.GroundOverlays;

public class GlobalMercator
{
    /**
     * Equatorial circumference in meters; it is the size of one grid unit at zoom 0, where a
     * single unit covers the whole world.
     */
    private static final double initialResolution = 2 * Math.PI * 6378137;
    /**
     * Half the circumference, so meter coordinates run from -originShift to +originShift with 0 at
     * the equator and prime meridian.
     */
    private static final double originShift = 2 * Math.PI * 6378137 / 2.0;
    
    private static final int MAX_ZOOM = 21;
    /**
     * Meters per grid unit for zoom 0..21, halving at each level.
     */
    private static final double[] resolutionTable = new double[MAX_ZOOM+1];
    static {
        for (int i=0; i<=MAX_ZOOM; ++i) {
            resolutionTable[i] = initialResolution / Math.pow(2, i);
        }
    }

    private static Point pixelsToMeters(double px, double py, int zoom)
    {
        double res = resolutionTable[zoom];
        // Example at zoom 1: res equals originShift, so px = 1 gives mx = 0, the map center.
        double mx = px * res - originShift;
        double my = py * res - originShift;
        return new Point(mx, my);
    }

    private static Point metersToPixels(double mx, double my, int zoom)
    {
        double res = resolutionTable[zoom];
        double px = (mx + originShift) / res;
        double py = (my + originShift) / res;
        return new Point(px, py);
    }

    private static LatLon metersToLatLon(double mx, double my)
    {
        double lon = (mx / originShift) * 180;
        double lat = (my / originShift) * 180;
        
        // Inverse Mercator: my = 0 gives lat 0, and larger my moves toward the poles without
        // reaching them.
        lat = (180.0/Math.PI) * (2 * Math.atan(Math.exp(lat * Math.PI/180)) - Math.PI/2.0);
        return new LatLon(lat, lon);
    }

    private static Point latLonToMeters(double lat, double lon)
    {
        double mx = lon * originShift / 180.0;
        // At lat 90 the tangent is unbounded and at lat -90 the log of zero is negative infinity,
        // so the poles give non-finite meters.
        double my = Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) / (Math.PI / 180.0);
        my = my * originShift / 180.0;
        return new Point(mx, my);
    }

    public static LatLon getTileCorner(double tx, double ty, int zoom)
    {
        // Clamping keeps the zoom a valid index into resolutionTable, which has entries 0 through
        // 21 only.
        zoom = (zoom < 0) ? 0 : (zoom > MAX_ZOOM) ? MAX_ZOOM : zoom;
        Point pt = pixelsToMeters( tx,ty,zoom );
        return metersToLatLon( pt.x, pt.y );
    }
    
    public static Point getTileGridCoords(double lat, double lng, int zoom)
    {
        // The returned coordinates are fractional; flooring them gives the tile index, and the
        // fraction gives the position inside that tile.
        zoom = (zoom < 0) ? 0 : (zoom > MAX_ZOOM) ? MAX_ZOOM : zoom;
        Point meters = latLonToMeters( lat, lng );
        Point pixels = metersToPixels( meters.x, meters.y, zoom );
        return new Point(pixels.x, pixels.y);
    }
    
    public static class Point
    {
        public final double x;
        public final double y;
                
        public Point(double x, double y)
        {
            this.x = x;
            this.y = y;
        }
        
        @Override
        public String toString()
        {
            return String.format( "( %1$.6f, %2$.6f )", x, y );
        }
    }

    public static class LatLon
    {
        public final double lat;
        public final double lon;
        
        public LatLon(double lat, double lon)
        {
            this.lat = lat;
            this.lon = lon;
        }
        
        @Override
        public String toString()
        {
            return String.format( "( %1$.6f, %2$.6f )", lat, lon );
        }
    }
}
