// Stand-in for the servers that the app talks to (feed and config server, e-edition server, paywall
// API, SmugMug upload, weather API): one small HTTP server on this machine, 127.0.0.1:8080, where the
// app's settings point. Files under stubs/standin/www are served as they are (the query string is
// ignored); each area's handler answers the requests that need more than a file.
// Tests start it through each area's register(); `java standin.LocalServer` runs all of it by hand.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalServer {

    public static final int PORT = 8080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /**
     * The running server is kept in the system properties: Robolectric may load this class more than once in one
     * JVM (one copy per sandbox), and all copies must share the one server on the port.
     */
    private static final String KEY = "standin.LocalServer";

    private static HttpServer server() {
        return (HttpServer) System.getProperties().get(KEY);
    }

    /** Starts the server once per process; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server() != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", LocalServer::serveFile);
        server.start();
        System.getProperties().put(KEY, server);
    }

    public static synchronized void stop() {
        if (server() != null) {
            server().stop(0);
            System.getProperties().remove(KEY);
        }
    }

    /** Adds a handler for every path that starts with prefix, in place of one added before. */
    public static synchronized void route(String prefix, HttpHandler handler) throws IOException {
        start();
        try {
            server().removeContext(prefix);
        } catch (IllegalArgumentException none) {
            // no handler for this prefix yet
        }
        server().createContext(prefix, handler);
    }

    /** The folder whose files are served: stubs/standin/www of the project. */
    public static File www() {
        File dir = new File("stubs/standin/www");
        return dir.isDirectory() ? dir : new File(System.getProperty("standin.www", "stubs/standin/www"));
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(www(), exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(www().getCanonicalPath())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    public static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".xml")) return "text/xml";
        if (name.endsWith(".html") || name.endsWith(".php")) return "text/html";
        return "text/plain";
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The query parameters of a request, decoded; a repeated key keeps its last value. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        RssServer.register();
        EEditionServer.register();
        PaywallServer.register();
        WeatherServer.register();
        System.out.println("Stand-in server on " + BASE);
    }
}
