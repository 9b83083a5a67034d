package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.navigate;
import static com.brasavia.android.EEditionTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.telsavio.SharedVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class ServicesTest {

    @Test
    public void adAndAnalyticsServicesAreBoundAndPageViewsTracked() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        List<?> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertTrue(bound.contains(SharedVariables.mServiceConnection) && bound.contains(SharedVariables.mAnalyticsServiceConnection));
        assertNotNull(SharedVariables.mAdvertsiementMessenger);
        assertNotNull(SharedVariables.mAnalyticsMessenger);
        navigate(activity, "local://xc_sendPathToGoogleAnalytics?label=B1&date=20240105&edition=Main&mode=browse&lun=60");
        waitFor(() -> GoogleAnalyticsTracker.getInstance().getTrackedPageViews().stream()
                .anyMatch(v -> v[0].equals("UA-0000-2") && v[1].equals("/AndroidPhone/20240105/Main/scrolled/B1")));
    }
}
