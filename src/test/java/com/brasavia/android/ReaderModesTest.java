package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.telsavio.gridview.app.R;

import com.brasavia.android.ModuleClasses.ArticleMode.ArticleMode;
import com.brasavia.android.ModuleClasses.MinimalEdition.MainView;
import com.brasavia.android.ModuleClasses.Object.IndexItem;
import com.brasavia.android.ModuleClasses.ThumbnailMode.ThumbnailMode;
import com.brasavia.android.util.UserSettings;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class ReaderModesTest {

    /** Today's issue of a publication with the e-edition alone (with both readers the hybrid button bar puts a News button first). */
    private static BrasaVia openIssue() throws Exception {
        BrasaVia activity = EEditionTestSupport.start("sample_eedition", true);
        EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        return activity;
    }

    private static Fragment articleArea(BrasaVia activity) {
        // articleFragment holds whichever mode was opened last, so each caller casts it to the
        // mode it expects.
        return activity.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
    }

    @Test
    public void tappedArticleOpensInArticleMode() throws Exception {
        BrasaVia activity = openIssue();
        navigate(activity, "local://showArticle?issue=20240105&filename=p003&pageid=3&xmlid=1&lun=20");
        ArticleMode article = (ArticleMode) articleArea(activity);
        assertEquals("United win the derby", article.mCurrentEditorial.getTitle());
        // Page id 3 matches the pageid sent in the URL, with xmlid 1 picking the article on that
        // page.
        assertEquals(3, article.mCurrentEditorial.getPageId());
    }

    /** The text of the index rows below the list's header, each as section or title. */
    private static String rows(ListView list, boolean titles) {
        StringBuilder shown = new StringBuilder();
        // Rows start after the list's header views, as the adapter's positions count those headers
        // too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            IndexItem item = (IndexItem) list.getAdapter().getItem(i);
            // A row with no section adds the text null, as the row list shows.
            shown.append(titles ? item.getTitle() : item.getSection()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void indexLeadsFromASectionToItsArticle() throws Exception {
        BrasaVia activity = openIssue();
        navigate(activity, "local://openIndex?issue=20240105&lun=21");
        ListView list = (ListView) articleArea(activity).getView().findViewById(R.id.indexModeListView);
        assertEquals("Front|Sport|null|", rows(list, false)); // and the special section row of ajax indexspecial
        // the closed pull header, with its text set, takes no room above the rows
        list.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 768, 1024);
        // With the first visible position at 0, child 0 is the header row.
        assertEquals(0, list.getChildAt(0).getHeight());
        // Header count + 1 is the second row, Sport, which scrolls the page view to page 3.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EEditionTestSupport.loadedContains("pl_scrollToPage(3)"));
        // The list now holds that section's rows, so header count + 1 is United win the derby.
        assertEquals("B1|United win the derby|B2|Marathon draws record field|", rows(list, true));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("United win the derby", ((ArticleMode) articleArea(activity)).mCurrentEditorial.getTitle());
    }

    @Test
    public void thumbnailsShowTheIssuesSections() throws Exception {
        BrasaVia activity = openIssue();
        navigate(activity, "local://showNewThumbnails?lun=22");
        ThumbnailMode thumbnails = (ThumbnailMode) articleArea(activity);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) thumbnails.getView().findViewById(R.id.thumbnailGridView);
        // The grid wraps the sections adapter; the wrapped one is read to get headers and their
        // counts.
        StickyGridHeadersBaseAdapter sections = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < sections.getNumHeaders(); i++) {
            TextView header = (TextView) sections.getHeaderView(i, null, grid).findViewById(R.id.thumbnailSectionHeader);
            headers.append(header.getText()).append(':').append(sections.getCountForHeader(i)).append('|');
        }
        // Each part is header text and thumbnail count; the entry with no section shows as three
        // spaces with one thumbnail.
        assertEquals("Front:2|Sport:2|   :1|", headers.toString());
    }

    @Test
    public void searchButtonFindsArticlesAndOpensTheChosenOne() throws Exception {
        BrasaVia activity = openIssue();
        // Closes the article area first, leaving the button bar of the page view.
        navigate(activity, "local://closeArticleFragment?lun=23");
        // The bar's view with id 3 is the button whose click opens search in newspaperFragment.
        activity.findViewById(R.id.buttonBarContainer).findViewById(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
        EditText box = (EditText) search.getView().findViewById(R.id.searchBox);
        box.setText("derby");
        // Runs the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.getView().findViewById(R.id.searchResults);
        assertEquals(1, results.getAdapter().getCount());
        // The click goes to the container inside a freshly built result view, not to the list row.
        results.getAdapter().getView(0, null, results).findViewById(R.id.searchResultContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("United win the derby", ((ArticleMode) articleArea(activity)).mCurrentEditorial.getTitle());
    }

    @Test
    public void offlineConnectivityPageChangesTheNetworkSetting() throws Exception {
        BrasaVia activity = openIssue();
        navigate(activity, "local://showOfflinePage?offlinePageToShow=Connectivity&lun=24");
        Fragment page = articleArea(activity);
        page.getView().findViewById(R.id.wifiSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wifi choice is saved as 2 and passed to the web app as well.
        assertEquals("2", new UserSettings(activity).readSetting("network"));
        assertTrue(EEditionTestSupport.loadedContains("xc_refreshNetworkSetting(2)"));
    }

    @Test
    public void simpleEditionButtonOpensTheMinimalEdition() throws Exception {
        BrasaVia activity = openIssue();
        navigate(activity, "local://closeArticleFragment?lun=25");
        activity.findViewById(R.id.buttonBarContainer).findViewById(4).performClick();
        // getNextStartedActivity returns the intent recorded by the button's startActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainView.class.getName(), next.getComponent().getClassName());
        MainView simple = Robolectric.buildActivity(MainView.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) simple.findViewById(R.id.minimalViewPager);
        assertEquals("Front", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void articleIsReadAloud() throws Exception {
        BrasaVia activity = openIssue();
        // The URL carries the article, paper, issue, speech rate 0.2 and the encoded title.
        navigate(activity, "local://xc_startTextToSpeech?pageId=3&artId=1&paper=sample&issue=20240105&rate=0.2&title=United%20win%20the%20derby&subtitle=&lun=26");
        // Trimmed, so only the article text itself is compared.
        assertEquals("United beat City two goals to one in a tense derby.", shadowOf(activity.textToSpeech).getLastSpokenText().trim());
        assertTrue(EEditionTestSupport.loadedContains("art_turnTextToSpeechButtonOn();"));
    }

    @Test
    public void graphicButtonShowsTheArticlesClipOfItsPage() throws Exception {
        BrasaVia activity = openIssue();
        navigate(activity, "local://showArticle?issue=20240105&filename=p003&pageid=3&xmlid=1&lun=20");
        ArticleMode article = (ArticleMode) articleArea(activity);
        // Child 3 of the right section button is the Page toggle; each click switches between the
        // text and the page clip.
        android.view.View toggle = ((ViewGroup) article.getView().findViewById(R.id.rightSectionButton)).getChildAt(3); // "Page"
        // The clip's web view is tagged with the current pager position followed by graphic.
        WebView graphic = (WebView) article.mViewPager.findViewWithTag(article.mCurrentPosition + "graphic");
        // The start of the element JSON the page must carry, cut after xmlId.
        String element = "{\"filename\":\"p003\",\"boxes\":\"40,60,0,600,400@0,0,768,1024\",\"issue\":\"20240105\",\"edition\":\"sample\",\"pageId\":3,\"xmlId\":1,";
        // online, with no page archives on the device: graphic.html on the server's page picture
        toggle.performClick();
        // Online, the page is passed as data through loadDataWithBaseURL, not as a URL.
        String online = shadowOf(graphic).getLastLoadDataWithBaseURL().data;
        assertTrue(online.contains("var element = " + element));
        assertTrue(online.contains("new URL(\"/eedition/issues/sample/\" + element.issue + \"/\" + element.filename + \"/graph.jpg\", \"http://127.0.0.1:8080/eedition/\")"));
        // The server serves the picture named in that URL as a JPEG.
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(LocalServer.BASE + "/eedition/issues/sample/20240105/p003/graph.jpg").openConnection();
        assertEquals("image/jpeg", image.getContentType());
        toggle.performClick(); // back to the text
        // the page's archives fetched as the page asks for them: graphicOffline.html beside the pages database
        for (String type : new String[] {"text", "graph"}) {
            navigate(activity, "local://xcj_loadFullPage?toLoad=" + EEditionTestSupport.enc(LocalServer.BASE + "/eedition/issues/sample/20240105/p003/archive.zip" + type)
                    + "&localUrl=/" + EEditionTestSupport.DIR + "/p003/archive.zip&type=" + type + "&timestamp=1&lun=3" + type.length());
            EEditionTestSupport.waitFor(() -> EEditionTestSupport.loadedContains("xc_ajax_process_finished('3" + type.length() + "',false)"));
        }
        // The third click shows the clip again, now built from the unpacked archives.
        toggle.performClick();
        File offline = new File(activity.getFilesDir(), EEditionTestSupport.DIR + "/graphicOffline.html");
        assertEquals("file://" + offline.getPath(), shadowOf(graphic).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(offline.toPath()), "UTF-8").contains("var element = " + element));
        // Both archives were unpacked into p003: the graph picture and the page text PDF.
        assertTrue(new File(offline.getParent(), "p003/graph.jpg").exists() && new File(offline.getParent(), "p003/pagetext.pdf").exists());
    }
}
