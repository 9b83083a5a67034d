/*
 * Runs the metered paywall against PaywallServer: three articles read free, the fourth brings a
 * popup that cannot be closed, and a subscriber who logs in through that popup's page reads on.
 * The second test checks PaywallValidateTask directly: true for the first three articles, false
 * for the fourth. The tests share static state (the TaMeteredPaywall singleton,
 * MainActivity.paywallSetup and SharedVariables.isPaywallEnabled), which setUp and tearDown reset.
 * Validation runs as AsyncTasks that post to the main looper, so settle waits for them before each
 * check.
 */
package com.telsavio.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.quadevia.paywall.TaMeteredPaywall;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.ReadingActivity;
import com.telsavio.gridview.app.model.GridItem;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.FormElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.PaywallServer;

@RunWith(RobolectricTestRunner.class)
public class MeteredPaywallTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PaywallServer.register();
        // Clears any paywall instance left from an earlier test before this one sets its own
        // flags.
        tearDown();
        // awaitPaywallSetup polls this flag, so it must start false.
        MainActivity.paywallSetup = false;
        SharedVariables.isPaywallEnabled = true;
        app.getSharedPreferences("enter2", 0).edit().putString("paywallAppId", "rssreader")
                .putString("app_template_style", "2.0").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the private static instance field of TaMeteredPaywall by reflection, so the next
        // initInstance or MainActivity start builds a new paywall.
        Field instance = TaMeteredPaywall.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SharedVariables.isPaywallEnabled = false;
    }

    /** Lets the validation tasks started so far finish, then runs what they posted to the UI. */
    private static void settle() throws Exception {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in submission order. Once this empty
        // marker finishes, every task queued before it has finished too, or get throws after 30
        // seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(30, TimeUnit.SECONDS);
        // Then runs on the main thread whatever those tasks posted there, such as their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitPaywallSetup() throws Exception {
        // Setup completes on another thread, so the flag is polled every 20 ms for at most 30
        // seconds; the assert below fails if it never turns true.
        for (long end = System.currentTimeMillis() + 30000; !MainActivity.paywallSetup && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue("paywall initialised", MainActivity.paywallSetup);
    }

    /** The paywall popups started since the last call. */
    private List<Intent> paywallPopups() {
        List<Intent> found = new ArrayList<>();
        // Drains every activity the application has started, so intents that are not paywall
        // popups are dropped too. String.valueOf turns a missing URL extra into "null" instead of
        // throwing.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (String.valueOf(i.getStringExtra("URL")).contains("popup=paywall&")) found.add(i);
        }
        return found;
    }

    @Test
    public void meteredArticlesThenPaywallThenSubscriberReadsOn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitPaywallSetup();

        SharedVariables.itemRef2.clear();
        // Five articles with ids 100 to 104, at positions 0 to 4 of the pager.
        for (int i = 0; i < 5; i++) {
            SharedVariables.itemRef2.add(new GridItem(1, 1, i, "header", "news", "1", "Title " + i, "sub", "summary", "by",
                    "<p>body</p>", "", "", "", "1700000000", "" + (100 + i), "Business"));
        }
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class,
                new Intent(app, ReadingActivity.class).putExtra("Clicked Position", 0)).setup().get();
        settle();
        // With position 0 opened above, positions 1 and 2 make three articles read.
        for (int position = 1; position < 3; position++) {
            ReadingActivity.viewPager.setCurrentItem(position);
            settle();
        }
        assertTrue("three free articles", paywallPopups().isEmpty());

        ReadingActivity.viewPager.setCurrentItem(3);
        settle();
        List<Intent> popups = paywallPopups();
        assertEquals(1, popups.size());
        // The default of true makes a missing extra fail the check.
        assertFalse("the paywall cannot be closed", popups.get(0).getBooleanExtra("closeEnabled", true));

        TaMeteredPaywallPopups popup = Robolectric.buildActivity(TaMeteredPaywallPopups.class, popups.get(0)).setup().get();
        // Back press must leave the popup open.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        WebView webView = popup.findViewById(R.id.ta_paywall_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(popups.get(0).getStringExtra("URL"), url);

        // the page's login form, filled in and sent as the web view would, and the link it answers with
        PaywallServer.addSubscriber("reader1", "secret");
        // The shadow WebView records URLs but runs no page, so the test fetches the popup page
        // with Jsoup and submits its login form itself.
        Document page = Jsoup.connect(url).get();
        page.select("input[name=user]").val("reader1");
        page.select("input[name=pwd]").val("secret");
        // submit() sends the form to its action URL; the answer page's a#next link is what the web
        // view would be sent to.
        String link = ((FormElement) page.select("form").first()).submit().get().select("a#next").attr("href");
        assertTrue(link, link.startsWith("local://user_login?"));
        // Hands that link to the popup's WebViewClient as if the page navigated there, which
        // stores the login.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        // The login is kept under ta_user_login_rssreader as JSON that must include the SUBSCRIBER
        // subscription.
        assertTrue(app.getSharedPreferences("ta_metered_paywall", 0).getString("ta_user_login_rssreader", "")
                .contains("\"subscription\":\"SUBSCRIBER\""));

        ReadingActivity.viewPager.setCurrentItem(4);
        settle();
        // The fifth article, past the free three, brings no popup for a subscriber.
        assertTrue("a subscriber reads on", paywallPopups().isEmpty());
        assertFalse(reading.isFinishing());
    }

    @Test
    public void validateTaskIsTrueOnlyForAnAllowedArticle() throws Exception {
        // Sets up the paywall without MainActivity; awaitPaywallSetup still needs
        // MainActivity.paywallSetup to turn true on this path.
        TaMeteredPaywall.initInstance(app, app.getSharedPreferences("ta_metered_paywall", 0));
        TaMeteredPaywall.getInstance().setCallbacks(new RSSReaderPaywallCallbacks());
        TaMeteredPaywall.getInstance().ta_initPaywall("rssreader", false, null);
        awaitPaywallSetup();
        for (int i = 0; i < 4; i++) {
            // Each call validates article path …/Business/0 to …/Business/3 and waits up to 30
            // seconds for the result.
            boolean valid = new PaywallValidateTask().execute("rssreader", "20240301/news/fullstory/Business/" + i, "true", "true")
                    .get(30, TimeUnit.SECONDS);
            // i < 3 expects true for articles 0, 1 and 2 and false for article 3.
            assertEquals("article " + i, i < 3, valid);
        }
    }
}
