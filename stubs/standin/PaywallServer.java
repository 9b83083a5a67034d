// Stand-in for the metered paywall API that com.quadevia.paywall.TaMeteredPaywall calls
// (<paywallServer><app_id>/include_android5.php?service=get_config|validate|user_validate|logout|popups)
// and for the popup pages TaMeteredPaywallPopups shows, with the login form they post to (service=login).
// An app_id is known when stubs/standin/www/paywall/<app_id>.json (its configuration) exists.
// Each get_config starts a new session (sessionString) for the machine id; signed requests must carry
// mac = md5(md5(<query without service and mac>) + sessionString). The meter counts the distinct
// articles (ACI) each machine id reads per product type, up to the configuration's threshold for the
// subscription of the user logged in on it (UNREGISTERED without one). Nobody has an account until a
// test adds one; only a logged-in SUBSCRIBER reads without limit.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PaywallServer {

    static final Map<String, String> sessions = new HashMap<>();          // machine id -> sessionString
    static final Map<String, String> logins = new HashMap<>();            // machine id -> logged-in user
    static final Map<String, Set<String>> reads = new HashMap<>();        // machine id + productType -> ACIs
    static final Map<String, String[]> accounts = new HashMap<>();        // user -> password, subscription
    static final Map<String, Integer> served = new HashMap<>();           // service -> requests received

    public static void register() throws IOException {
        LocalServer.route("/paywall/", PaywallServer::handle);
    }

    /** An account that may log in and reads without limit once logged in. */
    public static synchronized void addSubscriber(String user, String password) {
        accounts.put(user, new String[] {password, "SUBSCRIBER"});
    }

    /** How many requests of a service have been received. */
    public static synchronized int served(String service) {
        return served.getOrDefault(service, 0);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/"); // "", "paywall", app_id, include_android5.php
        Map<String, String> q = LocalServer.query(ex);
        String service = q.getOrDefault("service", "");
        served.merge(service, 1, Integer::sum);
        String appId = path.length > 2 ? path[2] : "";
        File configFile = new File(new File(LocalServer.www(), "paywall"), appId + ".json");
        JSONObject reply = new JSONObject();
        try {
            reply.put("app_id", appId);
            if (!appId.matches("[\\w-]+") || !configFile.isFile()) {
                reply.put("error", status(-2));
                LocalServer.send(ex, 200, "application/json", reply.toString());
                return;
            }
            JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
            String machine = q.getOrDefault("ta_MACHINE_ID", "");
            if (service.equals("popups")) {
                popup(ex, appId, q, q.getOrDefault("popup", ""));
                return;
            }
            if (service.equals("login")) {
                login(ex, appId, q);
                return;
            }
            int status = 0;
            if (service.equals("validate")) reply.put("ACI", q.getOrDefault("ACI", ""));
            if (service.equals("get_config")) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(machine, session);
                reply.put("outcome", config.put("sessionString", session));
            } else if (!macValid(String.valueOf(ex.getRequestURI().getRawQuery()), sessions.get(machine))) {
                status = -4;
            } else if (service.equals("validate")) {
                String aci = q.getOrDefault("ACI", "");
                if (!aci.matches("\\d{8}/.+")) {
                    status = -3;
                } else {
                    reply.put("outcome", validate(config, machine, aci, q.getOrDefault("productType", "")));
                }
            } else if (service.equals("user_validate")) {
                String user = q.getOrDefault("user", "");
                reply.put("outcome", new JSONObject().put("isLogged", accounts.containsKey(user) && user.equals(logins.get(machine))));
            } else if (service.equals("logout")) {
                String user = q.getOrDefault("user", "");
                if (user.isEmpty() || !user.equals(logins.get(machine))) {
                    status = -3;
                } else {
                    logins.remove(machine);
                    if (q.containsKey("ACI")) reply.put("ACI", q.get("ACI"));
                }
            } else {
                status = -5;
            }
            reply.put("error", status(status));
        } catch (Exception e) {
            throw new IOException(e);
        }
        LocalServer.send(ex, 200, "application/json", reply.toString());
    }

    static JSONObject status(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    /** The mac over the query as the client signed it: everything between service=... and &mac=. */
    static boolean macValid(String rawQuery, String session) {
        int start = rawQuery.indexOf('&') + 1;
        int end = rawQuery.lastIndexOf("&mac=");
        if (session == null || start == 0 || end < start) return false;
        return rawQuery.substring(end + 5).equals(md5(md5(rawQuery.substring(start, end)) + session));
    }

    static JSONObject validate(JSONObject config, String machine, String aci, String productType) throws Exception {
        JSONObject outcome = new JSONObject().put("productType", productType);
        String user = logins.get(machine);
        String subscription = user == null ? "UNREGISTERED" : accounts.get(user)[1];
        if (subscription.equals("SUBSCRIBER") || productType.equals(config.getString("free_product_type"))) {
            return outcome.put("productsLeft", "unlimited");
        }
        JSONObject thresholds = config.getJSONObject(subscription);
        if (!thresholds.has(productType)) return outcome.put("productsLeft", "null");
        int max = thresholds.getInt(productType);
        Set<String> read = reads.computeIfAbsent(machine + "|" + productType, k -> new HashSet<>());
        if (!read.contains(aci) && read.size() >= max) return outcome.put("productsLeft", -1);
        read.add(aci);
        return outcome.put("productsLeft", max - read.size());
    }

    /** The login form's target: logs the user in on the machine and hands the login to the app. */
    static void login(HttpExchange ex, String appId, Map<String, String> q) throws IOException {
        String machine = q.getOrDefault("ta_MACHINE_ID", "");
        String user = q.getOrDefault("user", "");
        String[] account = accounts.get(user);
        String aci = enc(q.getOrDefault("ACI", ""));
        String link;
        if (!sessions.containsKey(machine)) {
            link = "local://session_expired?app_id=" + appId + "&paywall=1";
        } else if (account == null || !account[0].equals(q.getOrDefault("pwd", ""))) {
            popup(ex, appId, q, "loginFailed");
            return;
        } else {
            logins.put(machine, user);
            link = "local://user_login?app_id=" + appId + "&user=" + enc(user) + "&user_subscription=" + account[1] + "&ACI=" + aci;
        }
        page(ex, "<p><a id=\"next\" href=\"" + link + "\">Continue</a></p><script>location.href=document.getElementById('next').href;</script>");
    }

    /**
     * A page from www/paywall/popups/<name>.html with {app_id} and the request's values filled in:
     * {key} URL-encoded (for links), [key] as given (for form fields).
     */
    static void popup(HttpExchange ex, String appId, Map<String, String> q, String name) throws IOException {
        File file = new File(new File(LocalServer.www(), "paywall/popups"), name + ".html");
        if (!name.matches("\\w+") || !file.isFile()) {
            LocalServer.send(ex, 404, "text/plain", "no such popup");
            return;
        }
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{app_id}", appId);
        for (String key : new String[] {"ta_MACHINE_ID", "ACI", "user", "productsLeft"}) {
            String value = q.getOrDefault(key, "");
            html = html.replace("{" + key + "}", enc(value)).replace("[" + key + "]",
                    value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
        }
        page(ex, html);
    }

    static void page(HttpExchange ex, String body) throws IOException {
        LocalServer.send(ex, 200, "text/html", "<!DOCTYPE html><html><body>" + body + "</body></html>");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Lower-case hex, as the client writes it; "" for "" as the client does. */
    static String md5(String s) {
        if (s.isEmpty()) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
