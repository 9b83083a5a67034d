/*
 * Checks the full-screen image gallery reached from a reader page. galleryOf taps a grid cell,
 * builds the ReadingActivity from the intent the grid started, clicks the article picture on the
 * page at the given position, and builds the gallery from the intent that click started. An
 * article with a gallery gets one page per picture, two for the harbour article, each with a title
 * and a caption. An article without one gets a single page taken from the article itself.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.MainActivityTest.tapCell;
import static com.telsavio.gridview.app.MainActivityTest.texts;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest {

    /** The gallery opened by a tap on the picture of the article in the reader. */
    static FullImageActivity galleryOf(MainActivity main, String title, int position) {
        tapCell(main, title);
        // getNextStartedActivityForResult consumes the intent, so each call of galleryOf reads the
        // intent started by its own tap, even when one test calls it twice on the same grid.
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Reader pages are tagged with their item position, so the tag finds the page of the
        // tapped article; for example, 2 finds the derby article.
        reading.viewPager.findViewWithTag(position).findViewById(R.id.imageViewArticle).performClick();
        // The picture click starts the gallery with a plain startActivity, so it is read with
        // getNextStartedActivity rather than the for-result variant.
        return Robolectric.buildActivity(FullImageActivity.class, shadowOf(reading).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePictureOfAnArticleOpensItsGallery() throws Exception {
        MainActivity main = reader();
        FullImageActivity gallery = galleryOf(main, "Harbour bridge reopens after repairs", 0);
        // The adapter count is the number of gallery pages, here one per picture of the article.
        assertEquals(2, gallery.viewPager.getAdapter().getCount());
        String first = texts(gallery.viewPager.getChildAt(0));
        assertTrue(first, first.contains("Bridge at dawn") && first.contains("The first cars cross the bridge. Photo desk"));

        // an article without a gallery shows its own picture, titled and captioned from the article
        gallery = galleryOf(main, "Rovers win the derby", 2);
        // A single page means the gallery fell back to the article's own picture.
        assertEquals(1, gallery.viewPager.getAdapter().getCount());
        String only = texts(gallery.viewPager.getChildAt(0));
        assertTrue(only, only.contains("Rovers win the derby") && only.contains("By Sam Ortiz"));
    }
}
