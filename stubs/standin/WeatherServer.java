// Stand-in for the weather API that the weather SDK (com.bradanor.velocityweather) and its sample
// screens call: signed REST reports under /weather/v1/{key}/... (astronomy computed from date and
// place; METARs, alerts, storm vectors, tropical, buoys, ships, lightning, aircraft reports,
// AIRMET/SIGMET, TAFs, TFRs and local storm reports from data files, filtered by the request's
// region, radius, station and age and paged by "<root>.meta.pages"), product instances of the
// raster products, their WMS and TMS images (a reflectivity field drawn for the requested box and
// size) and point queries of that field. A request whose key, time or signature (URL-safe base64
// HMAC-SHA1 of "key:ts" under the secret) is wrong is refused with 401/403.
// Data: stubs/standin/www/weather/data/*.json (arrays of report items as the API gives them; a
// string "now-3h", "now+30m" or "now-5m.ms" stands for a time that far from now), and the plain
// download weather/sites/.../drop-pins.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class WeatherServer {

    /** The one subscription the stand-in knows; res/values/strings_weather.xml holds the same pair. */
    public static final String KEY = "standin-key", SECRET = "standin-secret";
    static final int PAGE_SIZE = 10;
    static final double R = 6378137.0;

    private static final Pattern REPORT = Pattern.compile(
            "reports/(stormvector(?:/(baron|nws))?|buoy|ship|lightning|aircraft_report|airsigmet|taf|tfr|lsr|tropical/(\\w+)/us)/(all|region|radius|station/([^/]+?))(\\.json)?");
    private static final Pattern TIME_TOKEN = Pattern.compile("\"now([+-]\\d+)([mh])(\\.ms)?\"");

    private static boolean registered;

    /** Starts the local server with the weather API on it; later calls do nothing. */
    public static synchronized void register() throws IOException {
        if (!registered) {
            LocalServer.route("/weather/v1/", WeatherServer::handle);
            registered = true;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/weather/v1/".length());
        Map<String, String> q = LocalServer.query(ex);
        int slash = path.indexOf('/');
        if (slash <= 0 || path.contains("//")) {
            LocalServer.send(ex, 404, "text/plain", "no such path");
            return;
        }
        if (!KEY.equals(path.substring(0, slash))) {
            LocalServer.send(ex, 401, "text/plain", "unknown key");
            return;
        }
        if (!signed(q)) {
            LocalServer.send(ex, 403, "text/plain", "bad signature");
            return;
        }
        try {
            Object answer = answer(path.substring(slash + 1), q);
            if (answer == null) {
                LocalServer.send(ex, 404, "text/plain", "not found");
            } else if (answer instanceof byte[]) {
                LocalServer.send(ex, 200, "image/png", (byte[]) answer);
            } else {
                LocalServer.send(ex, 200, "application/json", answer.toString());
            }
        } catch (RuntimeException e) {
            LocalServer.send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    /** ts within ten minutes of now and sig = b64url(HMAC-SHA1(secret, "key:ts")). */
    static boolean signed(Map<String, String> q) {
        try {
            long ts = Long.parseLong(q.get("ts"));
            if (Math.abs(System.currentTimeMillis() / 1000 - ts) > 600) return false;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal((KEY + ":" + ts).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().encodeToString(digest).equals(q.get("sig"));
        } catch (Exception e) {
            return false;
        }
    }

    static Object answer(String path, Map<String, String> q) throws IOException {
        if (path.startsWith("reports/astronomy/")) return astronomy(path.substring(18), q);
        if (path.startsWith("meta/tiles/product-instances/")) return instances(q);
        // Only bbox, width and height are read here, so every layer and every instance time gets
        // the same picture of one fixed cell, unlike a live radar WMS, whose image depends on the
        // product and time asked for.
        if (path.startsWith("wms/")) {
            String[] box = q.get("bbox").split(",");
            return image(Double.parseDouble(box[0]), Double.parseDouble(box[1]), Double.parseDouble(box[2]),
                    Double.parseDouble(box[3]), Integer.parseInt(q.get("width")), Integer.parseInt(q.get("height")));
        }
        // Only the zoom and tile numbers after the first path segment are read, and that first
        // segment is ignored, so a tile at one place and zoom is the same image for every product
        // and every instance time.
        if (path.startsWith("tms/1.0.0/")) {
            String[] p = path.substring(10).replace(".png", "").split("/");
            double size = 2 * Math.PI * R / (1 << Integer.parseInt(p[1]));
            double west = Integer.parseInt(p[2]) * size - Math.PI * R, south = Integer.parseInt(p[3]) * size - Math.PI * R;
            return image(west, south, west + size, south + size, 256, 256);
        }
        // The answer here depends only on lat and lon, so every product and every time gives the
        // same value at a place.
        if (path.startsWith("point/")) {
            double dbz = reflectivity(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            JsonObject o = new JsonObject();
            if (dbz < 5) o.addProperty("text", "No echo");
            else { o.addProperty("value", Math.round(dbz * 10) / 10.0); o.addProperty("units", "dBZ"); }
            return o;
        }
        if (path.startsWith("reports/metar/")) return metar(path.substring(14), q);
        if (path.startsWith("reports/alert/")) {
            JsonArray hits = new JsonArray();
            for (JsonElement e : data("alerts")) {
                JsonArray ring = e.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates");
                if (path.endsWith("all-poly/point.json") ? inside(ring, lat(q), lon(q)) : anyInBox(ring, q)) hits.add(e);
            }
            return page("alert", hits, q);
        }
        if (path.equals("reports/tfr/point")) {
            JsonArray hits = new JsonArray();
            for (JsonElement e : data("tfrs")) {
                for (JsonElement ring : e.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray()) {
                    if (inside(ring.getAsJsonArray(), lat(q), lon(q))) { hits.add(e); break; }
                }
            }
            return page("tfrs", hits, q);
        }
        Matcher m = REPORT.matcher(path);
        if (!m.matches()) return null;
        String kind = m.group(1).startsWith("stormvector") ? "stormvectors" : m.group(3) != null ? m.group(3)
                : m.group(1).equals("aircraft_report") ? "aircraft_reports" : m.group(1).equals("airsigmet") ? "airsigmet"
                : m.group(1).equals("lightning") ? "lightning" : m.group(1) + "s";
        String mode = m.group(4);
        JsonArray hits = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : data(kind)) {
            JsonObject item = e.getAsJsonObject();
            double[] at = point(item);
            boolean keep = m.group(2) == null || m.group(2).equals(item.get("source").getAsString());
            if (mode.equals("region")) keep &= at != null && inBox(at[0], at[1], q);
            if (mode.equals("radius")) keep &= at != null && km(at[0], at[1], lat(q), lon(q)) <= Double.parseDouble(q.get("radius"));
            if (mode.startsWith("station/")) keep &= m.group(5).equals(id(item));
            long last = latest(item);
            if (q.containsKey("max_age")) keep &= last != Long.MIN_VALUE && now - last <= Double.parseDouble(q.get("max_age")) * 3600000;
            if (keep) hits.add(item);
        }
        return page(kind, hits, q);
    }

    /** The items of data/{name}.json, with the "now±N" times written out. */
    static JsonArray data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(LocalServer.www(), "weather/data/" + name + ".json").toPath()), StandardCharsets.UTF_8);
        long now = System.currentTimeMillis() / 60000 * 60000;
        Matcher m = TIME_TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long t = now + Long.parseLong(m.group(1)) * (m.group(2).equals("h") ? 3600000 : 60000);
            m.appendReplacement(out, "\"" + format(new Date(t), m.group(3) != null ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'") + "\"");
        }
        m.appendTail(out);
        return JsonParser.parseString(out.toString()).getAsJsonArray();
    }

    /** One page ("page", default 1) of "page_size" items: {root: {meta: {page, pages}, data: [...]}}. */
    static JsonObject page(String root, JsonArray items, Map<String, String> q) {
        int size = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : PAGE_SIZE;
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) data.add(items.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("pages", Math.max(1, (items.size() + size - 1) / size));
        JsonObject report = new JsonObject();
        report.add("meta", meta);
        report.add("data", data);
        JsonObject o = new JsonObject();
        o.add(root, report);
        return o;
    }

    static JsonObject metar(String path, Map<String, String> q) throws IOException {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : data("metars")) {
            JsonObject item = e.getAsJsonObject();
            if (path.startsWith("station/")) {
                if (path.equals("station/" + id(item) + ".json")) best = item;
            } else if (path.equals("nearest.json")) {
                double[] at = point(item);
                double d = km(at[0], at[1], lat(q), lon(q));
                boolean fresh = System.currentTimeMillis() - parse(item.get("issuetime").getAsString()) <= Double.parseDouble(q.get("max_age")) * 60000;
                if (fresh && d <= Double.parseDouble(q.get("within_radius")) && d < bestKm) { best = item; bestKm = d; }
            }
        }
        if (best == null) return null;
        JsonObject report = new JsonObject();
        report.add("data", best);
        JsonObject o = new JsonObject();
        o.add("metars", report);
        return o;
    }

    // ---- the items' places and times

    /** [lat, lon] of the item's own, station's or location's "coordinates" ([lon, lat]), or null. */
    static double[] point(JsonObject item) {
        for (String key : new String[]{null, "station", "location"}) {
            JsonObject o = key == null ? item : item.getAsJsonObject(key);
            JsonElement c = o != null ? o.get("coordinates") : null;
            if (c != null && c.isJsonArray() && c.getAsJsonArray().size() == 2 && c.getAsJsonArray().get(0).isJsonPrimitive()) {
                return new double[]{c.getAsJsonArray().get(1).getAsDouble(), c.getAsJsonArray().get(0).getAsDouble()};
            }
        }
        return null;
    }

    static String id(JsonObject item) {
        JsonElement id = item.has("station") ? item.getAsJsonObject("station").get("id") : item.get("id");
        return id != null ? id.getAsString() : null;
    }

    /** The newest "time" anywhere in the item. */
    static long latest(JsonElement e) {
        long t = Long.MIN_VALUE;
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) t = Math.max(t, latest(c));
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                t = Math.max(t, c.getKey().equals("time") ? parse(c.getValue().getAsString()) : latest(c.getValue()));
            }
        }
        return t;
    }

    static double lat(Map<String, String> q) {
        return Double.parseDouble(q.get("lat"));
    }

    static double lon(Map<String, String> q) {
        return Double.parseDouble(q.get("lon"));
    }

    static boolean inBox(double lat, double lon, Map<String, String> q) {
        return lat <= Double.parseDouble(q.get("n_lat")) && lat >= Double.parseDouble(q.get("s_lat"))
                && lon >= Double.parseDouble(q.get("w_lon")) && lon <= Double.parseDouble(q.get("e_lon"));
    }

    static boolean anyInBox(JsonArray ring, Map<String, String> q) {
        for (JsonElement p : ring) {
            if (inBox(p.getAsJsonArray().get(1).getAsDouble(), p.getAsJsonArray().get(0).getAsDouble(), q)) return true;
        }
        return false;
    }

    /** Whether (lat, lon) lies inside the ring of [lon, lat] points (even-odd rule). */
    static boolean inside(JsonArray ring, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    static long parse(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time " + time);
        }
    }

    // ---- raster products: one storm cell of reflectivity over central Indiana

    static double reflectivity(double lat, double lon) {
        double d = km(lat, lon, 40.0, -86.3);
        return 60 * Math.exp(-(d / 150) * (d / 150));
    }

    /** The last "page_size" (at most 10) instances, five minutes apart, newest first: [{"time": ...}]. */
    static JsonArray instances(Map<String, String> q) {
        int count = Math.min(10, q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : 10);
        long newest = System.currentTimeMillis() / 300000 * 300000;
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("time", format(new Date(newest - i * 300000L), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            list.add(o);
        }
        return list;
    }

    /** A width x height PNG of the field over the Web-Mercator box (metres), north up. */
    static byte[] image(double west, double south, double east, double north, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            double lat = Math.toDegrees(Math.atan(Math.sinh((north - (y + 0.5) * (north - south) / height) / R)));
            for (int x = 0; x < width; x++) {
                double dbz = reflectivity(lat, Math.toDegrees((west + (x + 0.5) * (east - west) / width) / R));
                if (dbz >= 5) img.setRGB(x, y, 0xC0000000 | (dbz >= 40 ? 0xff0000 : dbz >= 20 ? 0xffff00 : 0x00c000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- astronomy, low precision (a minute or so for the sun, up to an hour for the moon)

    static JsonObject astronomy(String path, Map<String, String> q) {
        long t = parse(q.get("date"));
        JsonObject body = new JsonObject();
        if (path.equals("moon/phase.json")) {
            double period = 29.530588853, age = ((t / 86400000.0 + 2440587.5 - 2451550.1) % period + period) % period;
            String[] names = {"New", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
            body.addProperty("phase", names[(int) Math.floor(age / period * 8 + 0.5) % 8]);
            body.add("illuminated", value(Math.round((1 - Math.cos(2 * Math.PI * age / period)) * 500) / 10.0, "%"));
            body.addProperty("new_moon", format(new Date(t - (long) (age * 86400000)), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            return astronomyAnswer("moon", body);
        }
        double lat = lat(q), lon = lon(q);
        if (path.equals("sun/position.json")) {
            double[] altAz = altAz(false, t, lat, lon);
            body.addProperty("daylight", altAz[0] > -0.833);
            body.add("elevation", value(Math.round(altAz[0] * 100) / 100.0, "degrees"));
            body.add("azimuth", value(Math.round(altAz[1] * 100) / 100.0, "degrees"));
            return astronomyAnswer("sun", body);
        }
        boolean moon = path.equals("moon/events.json");
        // The local solar day holding t, scanned minute by minute
        long offset = Math.round(lon / 15 * 3600000);
        long start = Math.floorDiv(t + offset, 86400000L) * 86400000L - offset;
        double max = -90;
        long noon = start;
        JsonArray events = new JsonArray();
        double h0 = moon ? 0.125 : -0.833;
        double prev = altAz(moon, start, lat, lon)[0];
        for (long m = start + 60000; m <= start + 86400000L; m += 60000) {
            double alt = altAz(moon, m, lat, lon)[0];
            if (alt > max) { max = alt; noon = m; }
            for (double level : moon ? new double[]{h0} : new double[]{h0, -6}) {
                if ((prev < level) != (alt < level)) {
                    long at = m - 60000 + Math.round(60000 * (level - prev) / (alt - prev)) / 1000 * 1000;
                    String type = (alt > prev ? "rise" : "set") + (level == -6 ? "_civil" : "");
                    if (moon) {
                        JsonObject e = new JsonObject();
                        e.addProperty("type", type);
                        e.addProperty("time", format(new Date(at), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                        events.add(e);
                    } else {
                        body.addProperty(type.equals("rise_civil") ? "dawn" : type.equals("set_civil") ? "dusk" : type, format(new Date(at), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                    }
                }
            }
            prev = alt;
        }
        if (moon) {
            JsonObject e = new JsonObject();
            e.addProperty("type", "transit");
            e.addProperty("time", format(new Date(noon), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            events.add(e);
            body.add("events", events);
            return astronomyAnswer("moon", body);
        }
        body.addProperty("noon", format(new Date(noon), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        body.addProperty("type", body.has("rise") || body.has("set") ? "regular" : max > h0 ? "polar_day" : max > -6 ? "polar_twilight" : "polar_night");
        return astronomyAnswer("sun", body);
    }

    static JsonObject astronomyAnswer(String body, JsonObject value) {
        JsonObject data = new JsonObject();
        data.add(body, value);
        JsonObject astronomy = new JsonObject();
        astronomy.add("data", data);
        JsonObject o = new JsonObject();
        o.add("astronomy", astronomy);
        return o;
    }

    static JsonObject value(double value, String units) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("units", units);
        return o;
    }

    /** {altitude, azimuth from north} in degrees of the sun or the moon at time t seen from (lat, lon). */
    static double[] altAz(boolean moon, long t, double lat, double lon) {
        double d = t / 86400000.0 + 2440587.5 - 2451545.0;
        double eps = Math.toRadians(23.439 - 0.0000004 * d);
        double eclLon, eclLat = 0;
        if (moon) {
            double l = 218.316 + 13.176396 * d, m = Math.toRadians(134.963 + 13.064993 * d), f = Math.toRadians(93.272 + 13.229350 * d);
            eclLon = Math.toRadians(l + 6.289 * Math.sin(m));
            eclLat = Math.toRadians(5.128 * Math.sin(f));
        } else {
            double g = Math.toRadians(357.529 + 0.98560028 * d);
            eclLon = Math.toRadians(280.459 + 0.98564736 * d + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        }
        double ra = Math.atan2(Math.sin(eclLon) * Math.cos(eps) - Math.tan(eclLat) * Math.sin(eps), Math.cos(eclLon));
        double dec = Math.asin(Math.sin(eclLat) * Math.cos(eps) + Math.cos(eclLat) * Math.sin(eps) * Math.sin(eclLon));
        double hour = Math.toRadians(280.16 + 360.9856235 * d + lon) - ra;
        double phi = Math.toRadians(lat);
        double alt = Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(hour));
        double az = Math.atan2(Math.sin(hour), Math.cos(hour) * Math.sin(phi) - Math.tan(dec) * Math.cos(phi));
        return new double[]{Math.toDegrees(alt), (Math.toDegrees(az) + 180) % 360};
    }
}
