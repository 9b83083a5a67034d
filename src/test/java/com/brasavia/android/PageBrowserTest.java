package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.loadedContains;
import static com.brasavia.android.EEditionTestSupport.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class PageBrowserTest {

    /** Today's issue of pSetup in a 320x470 page window, one page at a time. */
    private static BrasaVia openIssue(String pSetup) throws Exception {
        BrasaVia activity = EEditionTestSupport.start(pSetup, true);
        EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        navigate(activity, "local://pageloader_window?coordinates=0,0,320,470,1&lun=89");
        return activity;
    }

    /** The layer tagged tag of the page view in slot. */
    private static ViewGroup layer(BrasaVia activity, int slot, String tag) {
        // Page views inside midResView use their slot index as their view id, so slot 0 is the
        // first page; findViewWithTag searches only within that page.
        return (ViewGroup) activity.midResView.findViewById(slot).findViewWithTag(tag);
    }

    @Test
    public void pagesAreLaidOutAndTheWebAppMovesAndZoomsThem() throws Exception {
        BrasaVia activity = openIssue("sample_android");
        // 768 * 0.8 = 614.4, which is cut to 614 pixels per page, so fit = 320 / 614 ≈ 0.5212.
        float fit = 320f / (int) (768 * 0.8f); // frame 768x1024 drawn at 80%, fitted to the window's width
        assertEquals(fit, activity.actualScale, 0.001f);
        // Four pages of 614 * fit come to 4 * 320 = 1280; the one-pixel tolerance absorbs float
        // rounding.
        assertEquals(Math.round(4 * 614 * fit), activity.midResView.getLayoutParams().width, 1);
        navigate(activity, "local://xc_scrollToPage?pageId=3&lun=90");
        // Page 3 starts after two page widths: 2 * 614 * fit ≈ 640. The value is truncated to int
        // like the scroll offset.
        assertEquals((int) (2 * 614 * fit), activity.myScrollView.getScrollX());
        assertEquals("B1", activity.pageNumberTextViewLeft.getText().toString());
        // The activity answers a scroll by calling xc_pageShow back in the web app.
        assertTrue(loadedContains("xc_pageShow(3,3,false)"));
        navigate(activity, "local://xc_setZoom?pageId=3&x=0&y=0&w=100&h=100&lun=91");
        assertEquals(3.2f, activity.actualScale, 0.001f); // the 100x100 area fills the 320 px width
        // xc_setZoom with no area returns to the fitted scale.
        navigate(activity, "local://xc_setZoom?lun=92");
        assertEquals(fit, activity.actualScale, 0.001f);
        navigate(activity, "local://showPage?pageid=2&lun=93");
        // One page width back from page 3 gives page 2, at about 320 pixels.
        assertEquals((int) (614 * fit), activity.myScrollView.getScrollX());
        assertEquals("A2", activity.pageNumberTextViewLeft.getText().toString());
    }

    @Test
    public void pageExtrasOpenTheirLinkJumpToTheirPageAndPoint() throws Exception {
        BrasaVia activity = openIssue("sample_android");
        String link = LocalServer.BASE + "/eedition/webapp/code/pages/help.html";
        // Two extras separated by ';'. The first opens link; the second is a page link whose last
        // field, 3, is the target page. Both are placed in 768x1024 page coordinates.
        navigate(activity, "local://xc_showExtra?pageid=1&label=A1&date=20240105&edition=Main&extralinks=url,40,60,600,300,768,1024,"
                + link + ";page,40,400,600,300,768,1024,3&lun=70");
        ViewGroup extras = layer(activity, 0, "extra");
        // Each entry becomes one child of the "extra" layer of the first page.
        assertEquals(2, extras.getChildCount());
        extras.getChildAt(0).performClick();
        // The url extra starts an activity that carries the link in its "URLTOLOAD" extra.
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("URLTOLOAD"));
        extras.getChildAt(1).performClick();
        // The page extra does not scroll by itself; it asks the web app with art_getPageId('3').
        assertTrue(loadedContains("art_getPageId('3')"));
        navigate(activity, "local://xc_showPointer?pageId=1&x=100&y=200&w=50&h=50&scale=1&originalX=100&originalY=200&wref=768&href=1024&icon=none&lun=71");
        // 320 / 50 = 6.4.
        assertEquals(6.4f, activity.actualScale, 0.001f); // zoomed onto the 50x50 area
        // Advancing the main looper's clock by three seconds runs the delayed work that adds the
        // pointer as the layer's third child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(extras.getChildAt(2) instanceof Extra2);
    }

    @Test
    public void addonMasksThePageAroundItsAreaUntilClosed() throws Exception {
        BrasaVia activity = openIssue("sample_android");
        navigate(activity, "local://xc_showAddon?pageId=1&x=40&y=60&w=600&h=300&pageWidth=768&pageHeight=1024&lun=72");
        // The mask is built by delayed work, so two seconds of looper time pass before the layers
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup addon = layer(activity, 0, "addon");
        assertEquals(4, addon.getChildCount()); // white panels above, right, below and left of the area
        assertEquals(1, layer(activity, 1, "addon").getChildCount()); // the other pages are covered
        // The addon zooms past the fitted scale of 320 / 614.
        assertTrue(activity.actualScale > 320f / 614);
        navigate(activity, "local://xc_closeAddon?lun=73");
        assertEquals(0, addon.getChildCount());
        // The close is answered under the lun of the close command.
        assertTrue(loadedContains("xc_msg_process_finished(73,false)"));
    }

    @Test
    public void pageSliderShowsTheIssuesPagesAndGoesToTheChosenOne() throws Exception {
        BrasaVia activity = openIssue("sample_slider");
        navigate(activity, "local://xc_scrollToPage?pageId=3&lun=94");
        // With "sample_slider", the forward section button opens the static popupLayout with the
        // page slider.
        activity.findViewById(R.id.scroll_forward_section_button).performClick();
        TextView name = (TextView) BrasaVia.popupLayout.findViewById(R.id.pageName);
        SeekBar bar = (SeekBar) BrasaVia.popupLayout.findViewById(R.id.seekBar);
        assertEquals(4, bar.getMax()); // the pages in the issue database
        // Progress follows the page id: 3 after scrolling to page 3, and 2 leads to page 2,
        // labelled "A2".
        assertEquals(3, bar.getProgress());
        assertEquals("Sport", name.getText().toString());
        bar.setProgress(2);
        // setProgress alone does not navigate; the listener acts only when tracking stops, so the
        // test fires that call itself, as a finger lifting off would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front", name.getText().toString());
        assertEquals("A2", activity.pageNumberTextViewLeft.getText().toString());
    }

    /** The picture that the image button id shows. */
    private static Bitmap art(BrasaVia activity, int id) {
        // Assumes the button's image is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedPagePicturesAreDrawnWhereTheReaderLooks() throws Exception {
        BrasaVia activity = openIssue("sample_android");
        for (int pageId = 1; pageId <= 2; pageId++) {
            // For pageId 1 this gives "/" + DIR + "/p001/" and the reply ending ", '81');" that
            // the wait below looks for.
            String page = "/" + EEditionTestSupport.DIR + "/p00" + pageId + "/", lun = ", '8" + pageId + "');";
            // The zip is fetched from the page path with "newsmemvol/" taken out, while localUrl
            // keeps the full path for the unpacked images.
            navigate(activity, "local://xcj_loadZippedImages?toLoad=" + EEditionTestSupport.enc(LocalServer.BASE + "/eedition/issues"
                    + page.replace("newsmemvol/", "") + "archive.zip") + "&localUrl=" + page + "&pageId=" + pageId + "&lun=8" + pageId);
            // Unzipping runs in the background, so the test waits for the reply carrying this
            // page's lun.
            EEditionTestSupport.waitFor(() -> loadedContains(lun));
            // Draws the page's low.jpg picture (imgType LL) into the page view.
            navigate(activity, "local://xc_getImage_draw?pageId=" + pageId + "&imgType=LL&localUrl=." + page + "low.jpg&lun=9" + pageId);
        }
        // Hides the startup view so it does not cover the pages in the screenshot.
        navigate(activity, "local://hideStartupView?lun=95");
        navigate(activity, "local://xc_scrollToPage?pageId=1&lun=96");
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window, not just the picture's view, so anything covering the page would
        // show in the pixel compared below.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        ImageView low = (ImageView) activity.midResView.findViewById(0).findViewWithTag("LG");
        // A pixel of the drawn screen must equal one of the "LG" picture, which proves the picture
        // is visible where the page sits.
        assertEquals(((BitmapDrawable) low.getDrawable()).getBitmap().getPixel(48, 64), shot.getPixel(160, 200));
        // a reader tells the section buttons from the page buttons
        assertFalse(art(activity, R.id.scroll_forward_section_button).sameAs(art(activity, R.id.scroll_forward_page_button)));
        assertFalse(art(activity, R.id.scroll_back_section_button).sameAs(art(activity, R.id.scroll_back_page_button)));
    }

    @Test
    public void seekBarEndReachesTheLastPage() throws Exception {
        BrasaVia activity = openIssue("sample_android");
        // R.id.seekbar is the reader's own bar, not the seekBar in the section popup.
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // The bar's maximum leads to the issue's last page, labelled "B2".
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B2", activity.pageNumberTextViewLeft.getText().toString());
    }
}
