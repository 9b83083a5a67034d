package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.loadedContains;
import static com.brasavia.android.EEditionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class StartScreensTest {

    @Test
    public void landingPageCoversTheReaderUntilClosedAndCanBeTurnedOff() throws Exception {
        String landing = LocalServer.BASE + "/eedition/landing.html";
        // what SplashActivity stores from the publication's landingPage.json
        RuntimeEnvironment.getApplication().getSharedPreferences("enter2", 0).edit()
                .putString("landingPageURL", landing).putString("showLandingPageOnce", "0").commit();
        // start reads "enter2" when it runs, so the values must be committed before this call.
        BrasaVia activity = EEditionTestSupport.start();
        WebView splash = activity.splashWebview;
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(landing, shadowOf(splash).getLastLoadedUrl());
        WebViewClient page = shadowOf(splash).getWebViewClient();
        // The client is called directly, as the landing page's own links would call it: first the
        // opt-out, then the close.
        page.shouldOverrideUrlLoading(splash, "local://xc_doNotShowLandingPageAnymore?doNotShow=true&lun=1");
        page.shouldOverrideUrlLoading(splash, "local://xc_closeLandingPage?lun=2");
        // The hide is posted to the main looper, so it is idled before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(loadedContains("xc_msg_process_finished(2,false)"));
        // A fresh start with the stored opt-out keeps the landing page hidden.
        assertEquals(View.GONE, EEditionTestSupport.start().splashWebview.getVisibility());
    }

    @Test
    public void splashAdvertOfThePublicationOpensItsLinkAndCloses() throws Exception {
        BrasaVia activity = EEditionTestSupport.start("sample_adv", true);
        View ad = activity.findViewById(R.id.ads_view);
        // the reader picks the publication on the editions page
        OptionPageTest.send(OptionPageTest.openLoginPage(activity), "local://xc_initPage_setNewspaperAndRead?pSetup=sample_adv&machine=127.0.0.1:8080&lun=5");
        // The advert appears only once the publication has been picked.
        assertEquals(View.VISIBLE, ad.getVisibility());
        ImageView image = (ImageView) activity.findViewById(R.id.ads_image);
        assertNotNull(image.getDrawable());
        // A lone ACTION_UP at (10,10) opens the link; no ACTION_DOWN is sent before it.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LocalServer.BASE + "/eedition/webapp/code/pages/help.html", link.getDataString());
        waitFor(() -> ad.getVisibility() == View.INVISIBLE); // after advduration=1 s
    }
}
