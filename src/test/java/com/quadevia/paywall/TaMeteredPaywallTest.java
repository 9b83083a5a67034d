package com.quadevia.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telsavio.paywall.RSSReaderPaywallCallbacks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import standin.PaywallServer;

@RunWith(RobolectricTestRunner.class)
public class TaMeteredPaywallTest {

    static final String APP = "rssreader";
    /**
     * Articles are named by appending a number to this path.
     */
    static final String BUSINESS = "20240301/news/fullstory/Business/";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences object is handed to the paywall in init, so the test reads and edits
     * its state directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ta_metered_paywall", 0);

    @Before
    public void setUp() throws Exception {
        PaywallServer.register();
    }

    @After
    public void tearDown() {
        // Leaves no paywall built by this test for the next one.
        TaMeteredPaywall.instance = null;
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 30 seconds. The final call decides the result, so a
        // condition that turns true just at the deadline still passes.
        for (long end = System.currentTimeMillis() + 30000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(what, done.call());
    }

    /** A new paywall, as MainActivity sets it up at start, once the server's configuration is in. */
    private TaMeteredPaywall init(String appId, int expectedStatus) throws Exception {
        // Cleared first so that getInstance returns a paywall built from the preferences' current
        // content.
        TaMeteredPaywall.instance = null;
        TaMeteredPaywall.initInstance(app, prefs);
        TaMeteredPaywall paywall = TaMeteredPaywall.getInstance();
        // Set before init, since init can already open popups.
        paywall.setCallbacks(new RSSReaderPaywallCallbacks());
        paywall.ta_initPaywall(appId, false, null);
        // Init runs asynchronously, so its status is polled.
        waitFor("init " + appId, () -> paywall.getInitStatus(appId) == expectedStatus);
        return paywall;
    }

    private int validate(String aci) throws Exception {
        return TaMeteredPaywall.getInstance().ta_validateContent(APP, aci, true, true, null);
    }

    /** The popups started since the last call, by their popup parameter. */
    private String popupsStarted() {
        StringBuilder popups = new StringBuilder();
        // Drains the application's queue of started activities until it returns null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Keeps the word after "popup=" plus a space, so "...?popup=paymentAlert&x=1" gives
            // "paymentAlert ". An intent without the extra adds "null".
            popups.append(String.valueOf(i.getStringExtra("URL")).replaceAll(".*popup=(\\w+).*", "$1 "));
        }
        return popups.toString();
    }

    private int unregisteredLeft() throws Exception {
        // Throws if the key is missing, since "" is not JSON.
        return new JSONObject(prefs.getString("ta_products_left_" + APP, "")).getJSONObject("UNREGISTERED").getInt("premium");
    }

    private void get(String query) throws Exception {
        // The body is read to the end so the server finishes handling the request before the test
        // goes on.
        try (InputStream in = new URL("http://127.0.0.1:8080/paywall/" + APP + "/include_android5.php?" + query).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void accessedArticlePassesLocallyUntilTheStoredStateExpires() throws Exception {
        init(APP, 1);
        // The first init on a fresh machine shows the paymentAlert popup.
        assertTrue(popupsStarted().contains("paymentAlert"));
        int asked = PaywallServer.served("validate");
        assertEquals(2, validate(BUSINESS + "1"));
        assertEquals(2, validate(BUSINESS + "1"));
        // Only the first validate of an article reaches the server; the second is answered from
        // the stored state.
        assertEquals("read again without asking the server", asked + 1, PaywallServer.served("validate"));

        // stored expiry dates that can't be read count as expired at the next start
        prefs.edit().putString("ta_accessed_products_expire_date_" + APP, "unreadable")
                .putString("ta_products_left_expire_date_" + APP, "unreadable").commit();
        // Drains the earlier popups so the check below sees only those from the new init.
        popupsStarted();
        init(APP, 1);
        assertTrue("counters reset, welcome shown again", popupsStarted().contains("paymentAlert"));
        assertEquals(2, validate(BUSINESS + "1"));
        // After the reset, the same article goes to the server again, making two validates in all.
        assertEquals(asked + 2, PaywallServer.served("validate"));
    }

    @Test
    public void freeProductRulesPassWithoutTheServer() throws Exception {
        init(APP, 1);
        int asked = PaywallServer.served("validate");
        assertEquals(2, validate("20240301/news/fullstory/Weather/7"));
        assertEquals(2, validate("20240301/news/fullstory/Community/8"));
        // Weather and Community articles pass without any server request.
        assertEquals(asked, PaywallServer.served("validate"));
        assertEquals(2, validate(BUSINESS + "9"));
        assertEquals("premium articles are metered", asked + 1, PaywallServer.served("validate"));
    }

    @Test
    public void expiredSessionResetsThePaywallAndValidatesAgain() throws Exception {
        init(APP, 1);
        // a new configuration for this machine starts a new session on the server
        get("service=get_config&ta_MACHINE_ID=" + prefs.getString("ta_MACHINE_ID", ""));
        int configs = PaywallServer.served("get_config");
        int asked = PaywallServer.served("validate");
        assertEquals(2, validate(BUSINESS + "10"));
        // The expired session makes the paywall fetch the configuration once more and repeat the
        // validate, hence one extra get_config and two validates.
        assertEquals(configs + 1, PaywallServer.served("get_config"));
        assertEquals(asked + 2, PaywallServer.served("validate"));
    }

    @Test
    public void otherErrorsDoNotBlockTheArticle() throws Exception {
        init(APP, 1);
        popupsStarted();
        assertEquals("wrong ACI", -3, validate("latest/news"));
        // An unknown app id ends init with status -2.
        init("nosuchapp", -2);
        assertEquals(-5, TaMeteredPaywall.getInstance().ta_validateContent("nosuchapp", BUSINESS + "11", true, true, null));
        // Neither error opened a popup.
        assertEquals("", popupsStarted());
    }

    @Test
    public void storedLoginOfAUserNotLoggedInIsDropped() throws Exception {
        // A stored subscriber login that the server has never seen logged in.
        prefs.edit().putString("ta_user_login_" + APP, "{\"user\":\"ghost\",\"subscription\":\"SUBSCRIBER\"}").commit();
        init(APP, 1);
        // The check happens in the background after init.
        waitFor("login dropped", () -> prefs.getString("ta_user_login_" + APP, "").contains("\"subscription\":\"UNREGISTERED\""));
    }

    @Test
    public void logoutEndsTheSubscriberSessionOnce() throws Exception {
        // reader2 logged in on this machine in an earlier run
        PaywallServer.addSubscriber("reader2", "pw2");
        // A machine id of its own keeps this server session apart from the other tests.
        String machine = "machine-logout-test";
        prefs.edit().putString("ta_MACHINE_ID", machine)
                .putString("ta_user_login_" + APP, "{\"user\":\"reader2\",\"subscription\":\"SUBSCRIBER\"}").commit();
        get("service=get_config&ta_MACHINE_ID=" + machine);
        get("service=login&ta_MACHINE_ID=" + machine + "&ACI=&user=reader2&pwd=pw2");
        TaMeteredPaywall paywall = init(APP, 1);
        assertEquals(2, validate(BUSINESS + "20"));
        // While reader2 is logged in, the stored count is 3.
        assertEquals("unlimited", 3, unregisteredLeft());

        // ta_autoLogout takes the app id and the user as a table.
        Hashtable<String, String> link = new Hashtable<>();
        link.put("app_id", APP);
        link.put("user", "reader2");
        paywall.ta_autoLogout(link);
        // Logout runs asynchronously; status 1 marks it done.
        waitFor("logged out", () -> paywall.getLogoutStatus(APP) == 1);
        assertEquals(2, validate(BUSINESS + "21"));
        assertEquals("metered again", 2, unregisteredLeft());

        // A second logout finds no session and ends with status -3, and the stored login stays
        // unsubscribed.
        paywall.ta_autoLogout(link);
        waitFor("not logged in", () -> paywall.getLogoutStatus(APP) == -3);
        assertFalse(prefs.getString("ta_user_login_" + APP, "").contains("SUBSCRIBER"));
    }
}
