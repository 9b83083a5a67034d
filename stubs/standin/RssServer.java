// Stand-in for the RSS reader's feed and config server and the services it calls: the index
// (rss/index.xml) and settings (rss/settings.ini) files as they are, the feed zip holding feed.db
// (built from rss/feed.txt per request; an empty gallery field is NULL), the article pictures, the
// archive search page, the comments page of one article, the Adobe analytics config of a pSetup,
// the landing page description, the GCM/ADM push registrations (kept in `registrations`) and
// SmugMug: login (a session per paper), the albums of a session, the Quadevia upload of a picture
// (multipart, kept in `uploads`) and SmugMug's upload from that picture's URL into an album (kept
// in `albums`).
// Data: stubs/standin/www/rss. feed.db is made with android.database.sqlite, so it is served where
// the app runs (Robolectric).
package standin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class RssServer {

    /** Push registrations, one map of the request's parameters each (plus "service": gcm or adm). */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    /** Pictures posted to the Quadevia upload, by id. */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Pictures moved into SmugMug albums: album id to {upload id, title, caption} entries. */
    public static final Map<String, List<String[]>> albums = new ConcurrentHashMap<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void register() throws IOException {
        LocalServer.route("/rss/feed.zip", RssServer::feedZip);
        LocalServer.route("/rss/img/", RssServer::picture);
        LocalServer.route("/rss/search.php", RssServer::search);
        LocalServer.route("/rss/comments/", RssServer::comments);
        LocalServer.route("/ipad/adobeanalytics/adobeanalyticsconfig.php", RssServer::adobe);
        LocalServer.route("/eeLayout/", RssServer::landingPage);
        LocalServer.route("/ipad/gcm/receive_newspaper_settings_gcm.php", ex -> pushRegistration(ex, "gcm"));
        LocalServer.route("/ipad/adm/receive_newspaper_settings_adm.php", ex -> pushRegistration(ex, "adm"));
        LocalServer.route("/smugmug/login.php", RssServer::smugMugLogin);
        LocalServer.route("/smugmug/api.php", RssServer::smugMugApi);
        LocalServer.route("/smugmug/upload.php", RssServer::upload);
        LocalServer.route("/smugmug/uploads/", RssServer::uploaded);
    }

    static File dir() {
        return new File(LocalServer.www(), "rss");
    }

    /** The lines of a data file, split at '|', without comments and blank lines. */
    static List<String[]> data(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir(), name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** feed.db (tables category, article, playlist of feed.txt) zipped as the single entry feed.db. */
    static void feedZip(HttpExchange ex) throws IOException {
        File file = File.createTempFile("feed", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE category (ca_id INTEGER, ca_label TEXT)");
            db.execSQL("CREATE TABLE article (ar_id INTEGER, ar_catId INTEGER, ar_priority TEXT, ar_title TEXT, ar_subtitle TEXT,"
                    + " ar_summary TEXT, ar_byline TEXT, ar_source TEXT, ar_htmlbody TEXT, ar_thumb TEXT, ar_image TEXT,"
                    + " ar_gallery TEXT, ar_articledate TEXT, ar_feedId TEXT)");
            db.execSQL("CREATE TABLE playlist (pl_id INTEGER, pl_arId INTEGER, pl_catListId INTEGER, pl_priority TEXT)");
            String[][] columns = {
                    {"ca_id", "ca_label"},
                    {"ar_id", "ar_catId", "ar_priority", "ar_title", "ar_subtitle", "ar_summary", "ar_byline", "ar_source",
                            "ar_htmlbody", "ar_thumb", "ar_image", "ar_gallery", "ar_articledate", "ar_feedId"},
                    {"pl_id", "pl_arId", "pl_catListId", "pl_priority"}};
            List<String> tables = Arrays.asList("category", "article", "playlist");
            for (String[] row : data("feed.txt")) {
                String[] names = columns[tables.indexOf(row[0])];
                ContentValues values = new ContentValues();
                for (int i = 0; i < names.length; i++) values.put(names[i], row[i + 1]);
                // an article without a gallery has none (NULL), not an empty one
                if (row[0].equals("article") && row[12].isEmpty()) values.putNull("ar_gallery");
                db.insert(row[0], null, values);
            }
        } finally {
            db.close();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("feed.db"));
            zip.write(Files.readAllBytes(file.toPath()));
        }
        file.delete();
        LocalServer.send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /** A plain picture for /rss/img/NAME.png: one colour from the name. */
    static void picture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/rss/img/".length());
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        LocalServer.send(ex, 200, "image/png", bytes.toByteArray());
    }

    /** The archive: feed articles whose title or body holds q, newest first. */
    static void search(HttpExchange ex) throws IOException {
        String q = String.valueOf(LocalServer.query(ex).get("q")).toLowerCase();
        StringBuilder page = new StringBuilder("<html><body><h1>Search: " + html(q) + "</h1><ul>");
        List<String[]> hits = new ArrayList<>();
        for (String[] row : data("feed.txt")) {
            if (row[0].equals("article") && !q.isEmpty() && (row[4] + " " + row[9]).toLowerCase().contains(q)) hits.add(row);
        }
        hits.sort((a, b) -> Long.compare(Long.parseLong(b[13]), Long.parseLong(a[13])));
        for (String[] row : hits) page.append("<li><a href=\"").append(row[8]).append("\">").append(html(row[4])).append("</a></li>");
        LocalServer.send(ex, 200, "text/html", page.append("</ul><p>").append(hits.size()).append(" results</p></body></html>").toString());
    }

    /** index-php.php (index-php-phone.php for phones): the comments of articleID for the app asking. */
    static void comments(HttpExchange ex) throws IOException {
        Map<String, String> q = LocalServer.query(ex);
        String page = ex.getRequestURI().getPath().substring("/rss/comments/".length());
        if (!page.startsWith("index-php") || q.get("articleID") == null || !"sampleapp".equals(q.get("appid"))) {
            LocalServer.send(ex, 404, "text/plain", "no such app or article");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body class=\"" + (page.contains("phone") ? "phone" : "tablet")
                + "\"><h2>Comments on " + html(q.get("articleID")) + "</h2>");
        int count = 0;
        for (String[] row : data("comments.txt")) {
            if (row[0].equals(q.get("articleID"))) {
                html.append("<p><b>").append(html(row[1])).append("</b> ").append(html(row[2])).append("</p>");
                count++;
            }
        }
        html.append("<p>").append(count).append(" comments</p><a href=\"").append(q.get("loadsecureURL")).append("\">Sign in to comment</a>");
        LocalServer.send(ex, 200, "text/html", html.append("</body></html>").toString());
    }

    /** The analytics config of the pSetup asked for, with the machine id; 404 for another pSetup. */
    static void adobe(HttpExchange ex) throws IOException {
        Map<String, String> q = LocalServer.query(ex);
        for (String[] row : data("adobe.txt")) {
            if (row[0].equals(q.get("pSetup"))) {
                LocalServer.send(ex, 200, "application/json", row[1].replace("}", ",\"visitorId\":\"" + q.get("machine_id") + "\"}"));
                return;
            }
        }
        LocalServer.send(ex, 404, "application/json", "{}");
    }

    /** /eeLayout/{layoutStyle}/appLandingPageAndroid/landingPage.json from rss/eeLayout; 404 when that style has none. */
    static void landingPage(HttpExchange ex) throws IOException {
        File file = new File(dir(), ex.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dir().getCanonicalPath())) {
            LocalServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        LocalServer.send(ex, 200, "application/json", Files.readAllBytes(file.toPath()));
    }

    /** Keeps a device's registration id for a pSetup; refuses a request without one. */
    static void pushRegistration(HttpExchange ex, String service) throws IOException {
        Map<String, String> q = LocalServer.query(ex);
        if (q.get("pSetup") == null || q.get("reg_id") == null || q.get("reg_id").isEmpty() || q.get("reg_id").equals("null")) {
            LocalServer.send(ex, 400, "text/plain", "missing pSetup or reg_id");
            return;
        }
        q.put("service", service);
        registrations.add(q);
        LocalServer.send(ex, 200, "text/plain", "OK");
    }

    /** A new session for a paper with SmugMug uploads (smugmug.txt), as JSON. */
    static void smugMugLogin(HttpExchange ex) throws IOException {
        String paper = String.valueOf(LocalServer.query(ex).get("psetup"));
        for (String[] row : data("smugmug.txt")) {
            if (row[0].equals("paper") && row[1].equals(paper)) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, paper);
                LocalServer.send(ex, 200, "application/json", "{\"stat\":\"ok\",\"Login\":{\"Session\":{\"id\":\"" + session + "\"}}}");
                return;
            }
        }
        LocalServer.send(ex, 200, "application/json", "{\"stat\":\"fail\",\"code\":1,\"message\":\"invalid login\"}");
    }

    /** smugmug.albums.get and smugmug.images.uploadFromURL for a session from login. */
    static void smugMugApi(HttpExchange ex) throws IOException {
        Map<String, String> q = LocalServer.query(ex);
        String paper = sessions.get(String.valueOf(q.get("SessionID")));
        if (paper == null) {
            LocalServer.send(ex, 200, "application/json", "{\"stat\":\"fail\",\"code\":3,\"message\":\"invalid session\"}");
            return;
        }
        if ("smugmug.albums.get".equals(q.get("method"))) {
            StringBuilder json = new StringBuilder("{\"stat\":\"ok\",\"Albums\":[");
            for (String[] row : data("smugmug.txt")) {
                if (row[0].equals("album") && row[1].equals(paper)) {
                    if (json.charAt(json.length() - 1) == '}') json.append(',');
                    json.append("{\"id\":").append(row[2]).append(",\"Title\":\"").append(row[3])
                            .append("\",\"Category\":{\"Name\":\"").append(row[4]).append("\"}}");
                }
            }
            LocalServer.send(ex, 200, "application/json", json.append("]}").toString());
            return;
        }
        String url = String.valueOf(q.get("URL"));
        String id = url.substring(url.lastIndexOf('/') + 1).replace(".jpg", "");
        boolean album = false;
        for (String[] row : data("smugmug.txt")) {
            album |= row[0].equals("album") && row[1].equals(paper) && row[2].equals(q.get("AlbumID"));
        }
        if (!"smugmug.images.uploadFromURL".equals(q.get("method")) || !album
                || !url.startsWith(LocalServer.BASE + "/smugmug/uploads/") || !uploads.containsKey(id)) {
            LocalServer.send(ex, 200, "application/json", "{\"stat\":\"fail\",\"code\":4,\"message\":\"invalid album or URL\"}");
            return;
        }
        albums.computeIfAbsent(q.get("AlbumID"), k -> new CopyOnWriteArrayList<>()).add(new String[] {id, q.get("Title"), q.get("Caption")});
        LocalServer.send(ex, 200, "application/json", "{\"stat\":\"ok\",\"Image\":{\"id\":\"" + id + "\"}}");
    }

    /** The "file" part of a multipart POST, kept; answers its address, URL-encoded. */
    static void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        int b = type.indexOf("boundary=");
        byte[] file = b < 0 ? null : filePart(body, ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1));
        if (!"POST".equals(ex.getRequestMethod()) || file == null || file.length == 0) {
            LocalServer.send(ex, 400, "application/json", "{\"error\":\"no file\"}");
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, file);
        String url = LocalServer.BASE + "/smugmug/uploads/" + id + ".jpg";
        LocalServer.send(ex, 200, "application/json", "{\"img_url\":\"" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "\"}");
    }

    /** The bytes of the part named "file": after its headers' blank line, up to CRLF and the next boundary. */
    static byte[] filePart(byte[] body, byte[] boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(delimiter); start >= 0; start = text.indexOf(delimiter, start + 1)) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) return null;
            if (text.substring(start, headersEnd).contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
        }
        return null;
    }

    static void uploaded(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/smugmug/uploads/".length());
        byte[] file = uploads.get(name.replace(".jpg", ""));
        if (file == null) {
            LocalServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        LocalServer.send(ex, 200, "image/jpeg", file);
    }
}
