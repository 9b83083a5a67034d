// Stand-in for the e-edition server that BrasaVia (the e-edition reader) and SplashActivity call:
// default_android.php (the publication's parameters), get_application.php / get_ipad.php (the zipped
// web app), ajax-request.php (indexspecial, share, login, advertisements), the issue files under
// baseUrl (pages database, page images and archives) and the sideload version check
// (the sideload update itself is the placeholder file www/sideload/update.php).
// Data: stubs/standin/www/eedition (default_params.txt, edition.txt, sideload.txt, webapp/). It knows no
// reader until a test adds one (addReader): archive issues are refused by default.
// The pages database is made with android.database.sqlite, so it is served where the app runs (Robolectric).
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class EEditionServer {

    /** username -> {password, userid}: the readers the login action knows and that may download archive issues. */
    private static final Map<String, String[]> READERS = new LinkedHashMap<>();

    /** For tests: a subscribed reader. */
    public static synchronized void addReader(String username, String password, String userId) {
        READERS.put(username, new String[]{password, userId});
    }

    public static void register() throws IOException {
        LocalServer.route("/default_android.php", EEditionServer::defaultParams);
        LocalServer.route("/eedition/get_application.php", EEditionServer::webApp);
        LocalServer.route("/eedition/get_ipad.php", EEditionServer::webApp);
        LocalServer.route("/eebrowser/ipad/", EEditionServer::ajax);
        LocalServer.route("/eedition/issues/", EEditionServer::issueFile);
        LocalServer.route("/sideload/versionCheck.php", ex -> LocalServer.send(ex, 200, "application/json",
                "{\"versionCode\":\"" + data("sideload.txt").get(0).split("=")[1] + "\"}"));
    }

    static File dir() {
        return new File(LocalServer.www(), "eedition");
    }

    /** The lines of a data file, without comments and blank lines. */
    static List<String> data(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir(), name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) lines.add(line);
        }
        return lines;
    }

    static String param(String key) throws IOException {
        for (String line : data("default_params.txt")) {
            if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
        }
        return null;
    }

    /** One line k=v&k=v for the pSetup asked for (lines "PSETUP:key=value" only for that pSetup); nothing without a pSetup. */
    static void defaultParams(HttpExchange ex) throws IOException {
        String pSetup = LocalServer.query(ex).get("pSetup");
        Map<String, String> values = new java.util.LinkedHashMap<>();
        if (pSetup != null && !pSetup.isEmpty() && !pSetup.equals("null")) {
            values.put("pSetup", pSetup);
            for (String line : data("default_params.txt")) {
                int eq = line.indexOf('=');
                String key = line.substring(0, eq);
                if (key.contains(":") && !key.startsWith(pSetup + ":")) continue;
                values.put(key.substring(key.indexOf(':') + 1), line.substring(eq + 1));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // each pair ends in '&': the app reads the answer by lines and keeps their line ends
            sb.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
        }
        LocalServer.send(ex, 200, "text/plain", sb.toString());
    }

    /** URL-encoded, keeping ':' and '/' (host and path values are used as they are). */
    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("%3A", ":").replace("%2F", "/");
    }

    /** The web app's files as a zip; the size goes in X-Content-Length for the progress bar. */
    static void webApp(HttpExchange ex) throws IOException {
        if (LocalServer.query(ex).get("pSetup") == null) {
            LocalServer.send(ex, 404, "text/plain", "no pSetup");
            return;
        }
        File root = new File(dir(), "webapp");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : Files.walk(root.toPath()).map(java.nio.file.Path::toFile).filter(File::isFile).toArray(File[]::new)) {
                zip.putNextEntry(new ZipEntry(root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        ex.getResponseHeaders().set("X-Content-Length", String.valueOf(bytes.size()));
        LocalServer.send(ex, 200, "application/zip", bytes.toByteArray());
    }

    static void ajax(HttpExchange ex) throws IOException {
        Map<String, String> q = LocalServer.query(ex);
        String action = String.valueOf(q.get("action"));
        if (action.equals("login")) {
            String[] u = READERS.get(String.valueOf(q.get("username")));
            if (u != null && u[0].equals(q.get("password"))) {
                String token = Integer.toHexString((u[1] + q.get("timepc")).hashCode());
                LocalServer.send(ex, 200, "application/json", "{\"protError\":\"0\",\"userid\":\"" + u[1] + "\",\"token\":\"" + token + "\"}");
                return;
            }
            LocalServer.send(ex, 200, "application/json", "{\"protError\":\"1\",\"userid\":\"-1\",\"token\":\"\"}");
        } else if (action.equals("share")) {
            String title = null;
            for (String line : data("edition.txt")) {
                String[] a = line.split("\\|");
                if (a[0].equals("article") && a[1].equals(q.get("page")) && a[2].equals(q.get("article"))) title = a[4];
            }
            if (title == null) {
                LocalServer.send(ex, 404, "text/plain", "no such article");
                return;
            }
            String shareId = Integer.toHexString((q.get("issue") + "/" + q.get("edition") + "/" + q.get("page") + "/" + q.get("article")).hashCode());
            LocalServer.send(ex, 200, "application/json", "{\"shareid\":\"" + shareId + "\",\"title\":\"" + title + "\"}");
        } else if (action.equals("indexspecial")) {
            StringBuilder html = new StringBuilder("<html><body><!-- Special Section --><h3>" + q.get("issue") + "</h3>");
            List<String> sections = new ArrayList<>();
            for (String line : data("edition.txt")) {
                String[] p = line.split("\\|");
                if (p[0].equals("page") && "1".equals(q.get("showSections")) && !sections.contains(p[3])) {
                    sections.add(p[3]);
                    html.append("<a href=\"local://xc_scrollToPage?pageId=").append(p[1]).append("\">").append(p[3]).append("</a><br/>");
                }
            }
            LocalServer.send(ex, 200, "text/html", html.append("</body></html>").toString());
        } else if (action.equals("advertisements")) {
            LocalServer.send(ex, 200, "application/json", "{\"result\":{\"noticeconfig.cfg\":{}}}");
        } else {
            LocalServer.send(ex, 404, "text/plain", "unknown action");
        }
    }

    /** {baseUrl}/{paper}/{issue}/NAME_pages.zip|.db, {baseUrl}/{paper}/{issue}/{filename}/low.jpg|graph.jpg|archive.zip[text|graph] */
    static void issueFile(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/eedition/issues/".length()).split("/");
        if (path.length == 3 && path[2].contains("_pages")) {
            String tauid = LocalServer.query(ex).get("TAUID");
            if (!path[1].equals(param("issue")) && !knownUser(tauid)) {
                ex.getResponseHeaders().set("Ta-Validation-Error", "'subscription required for " + path[1] + "'");
                LocalServer.send(ex, 403, "text/plain", "subscription required");
                return;
            }
            File db = pagesDb(path[0], path[1], String.valueOf(LocalServer.query(ex).get("edition")));
            byte[] dbBytes = Files.readAllBytes(db.toPath());
            db.delete();
            if (path[2].endsWith(".db")) {
                LocalServer.send(ex, 200, "application/octet-stream", dbBytes);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(path[2].replace(".zip", ".db")));
                zip.write(dbBytes);
            }
            LocalServer.send(ex, 200, "application/zip", bytes.toByteArray());
        } else if (path.length == 4 && pageExists(path[2])) {
            if (path[3].endsWith(".jpg")) {
                LocalServer.send(ex, 200, "image/jpeg", pageImage(path[2], path[3]));
            } else if (path[3].matches("archive\\.zip(text|graph)?")) {
                // archive.zip: both pictures; archive.zipgraph: the page picture; archive.ziptext: the page's text
                String[] names = path[3].endsWith("text") ? new String[] {"pagetext.pdf"}
                        : path[3].endsWith("graph") ? new String[] {"graph.jpg"} : new String[] {"low.jpg", "graph.jpg"};
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (String name : names) {
                        zip.putNextEntry(new ZipEntry(name));
                        zip.write(name.endsWith(".pdf") ? pageText(path[2]) : pageImage(path[2], name));
                    }
                }
                LocalServer.send(ex, 200, "application/zip", bytes.toByteArray());
            } else {
                LocalServer.send(ex, 404, "text/plain", "not found");
            }
        } else {
            LocalServer.send(ex, 404, "text/plain", "not found");
        }
    }

    static synchronized boolean knownUser(String userId) {
        for (String[] u : READERS.values()) {
            if (u[1].equals(userId)) return true;
        }
        return false;
    }

    static boolean pageExists(String filename) throws IOException {
        for (String line : data("edition.txt")) {
            if (line.startsWith("page|") && line.split("\\|")[4].equals(filename)) return true;
        }
        return false;
    }

    /** A plain page picture: its colour comes from the page, its size from low (thumbnail) or full. */
    static byte[] pageImage(String filename, String name) throws IOException {
        boolean low = name.startsWith("low");
        BufferedImage image = new BufferedImage(low ? 96 : 384, low ? 128 : 512, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(filename.hashCode() & 0xffffff));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** The page's text layer: the titles and text of its articles in edition.txt. */
    static byte[] pageText(String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        com.itextpdf.text.Document pdf = new com.itextpdf.text.Document(new com.itextpdf.text.Rectangle(768, 1024));
        try {
            com.itextpdf.text.pdf.PdfWriter.getInstance(pdf, bytes);
            pdf.open();
            String pageId = null;
            for (String line : data("edition.txt")) {
                String[] f = line.split("\\|");
                if (f[0].equals("page") && f[4].equals(filename)) pageId = f[1];
                if (f[0].equals("article") && f[1].equals(pageId)) pdf.add(new com.itextpdf.text.Paragraph(f[4] + "\n" + f[5].replaceAll("<[^>]*>", "")));
            }
            pdf.close();
        } catch (com.itextpdf.text.DocumentException e) {
            throw new IOException(e);
        }
        return bytes.toByteArray();
    }

    /** The pages database of edition.txt for this paper, issue and edition. */
    static File pagesDb(String paper, String issue, String edition) throws IOException {
        File file = File.createTempFile("pages", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE issues (issueId INTEGER, issue TEXT, paper TEXT)");
            db.execSQL("CREATE TABLE pages (pageId INTEGER, issueId INTEGER, type INTEGER, edition TEXT, filename TEXT, page TEXT, shownpage TEXT, section TEXT)");
            db.execSQL("CREATE TABLE articles (pageId INTEGER, xmlId INTEGER, title TEXT, html TEXT, type TEXT, boxes TEXT)");
            db.execSQL("CREATE TABLE images (pageId INTEGER, type TEXT, base64image TEXT, sizeX INTEGER, sizeY INTEGER)");
            db.execSQL("INSERT INTO issues VALUES (1, ?, ?)", new Object[] {issue, paper});
            for (String line : data("edition.txt")) {
                String[] f = line.split("\\|");
                ContentValues v = new ContentValues();
                if (f[0].equals("page")) {
                    v.put("pageId", Integer.parseInt(f[1]));
                    v.put("issueId", 1);
                    v.put("type", Integer.parseInt(f[5]));
                    v.put("edition", edition);
                    v.put("filename", f[4]);
                    v.put("page", f[2]);
                    v.put("shownpage", f[2]);
                    v.put("section", f[3]);
                    db.insert("pages", null, v);
                } else {
                    v.put("pageId", Integer.parseInt(f[1]));
                    v.put("xmlId", Integer.parseInt(f[2]));
                    v.put("type", f[3]);
                    v.put("title", f[4]);
                    v.put("html", f[5]);
                    v.put("boxes", f[6]);
                    db.insert("articles", null, v);
                }
            }
        } finally {
            db.close();
        }
        return file;
    }
}
