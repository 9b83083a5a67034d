/*
 * Drives the reader's grid the way a user does, through the drawer, the grid cells, the reader
 * pages and notification intents, and checks what each one shows or starts. The helpers texts,
 * openDrawerItem and tapCell act on the views and adapters of a running MainActivity and are also
 * imported by the other tests of the package. Waits go through waitFor, which idles the main
 * looper until a condition holds or 20 seconds pass. Tests that set the static
 * SharedVariables.useNewAdapter reset it in finally, so later tests do not see it.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Breaking;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.model.GridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Keeps the list order, so comparing toString results checks both the titles and their order.
     */
    static List<String> titles(List<GridItem> items) {
        List<String> titles = new ArrayList<>();
        for (GridItem item : items) titles.add(item.getTitle());
        return titles;
    }

    /** The texts a view shows, its children's included. */
    public static String texts(View view) {
        // A TextView ends the recursion, and each text is followed by a newline so the texts of
        // sibling views never run together. Any other view that is not a ViewGroup adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps the drawer row with this name. */
    public static void openDrawerItem(MainActivity main, String name) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Compares against the adapter's items, not the row views, so a row needs no view to
            // be found. The match is exact and case-sensitive.
            if (name.equals(((com.telsavio.gridview.app.model.indexItem) drawer.getAdapter().getItem(i)).getName())) {
                // performItemClick runs the list's item click listener for position i. The view is
                // null, and the id passed is the position.
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here, instead of returning quietly, makes a misspelled or missing name the
        // reported cause.
        throw new AssertionError("no drawer item " + name);
    }

    /** Taps the grid cell that shows this title, as the user does. */
    public static void tapCell(MainActivity main, String title) {
        // Each row is built fresh by getView with no recycled view. A row holds column groups and
        // each column holds cells, so the search walks three levels.
        for (int row = 0; row < main.gridViewAdapter.getCount(); row++) {
            ViewGroup columns = (ViewGroup) main.gridViewAdapter.getView(row, null, main.listView);
            for (int c = 0; c < columns.getChildCount(); c++) {
                ViewGroup column = (ViewGroup) columns.getChildAt(c);
                for (int i = 0; i < column.getChildCount(); i++) {
                    // Uses contains, not equals, because a cell's texts include its other labels
                    // and the trailing newlines.
                    if (texts(column.getChildAt(i)).contains(title)) {
                        column.getChildAt(i).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no cell " + title);
    }

    @Test
    public void gridShowsTheHomeFeedThenTheCategoryPickedInTheDrawer() throws Exception {
        // reader() returns only once the grid has items, so the Home feed is already shown here.
        MainActivity main = reader();
        assertEquals("[Harbour bridge reopens after repairs, Council approves the new budget, Rovers win the derby, This week's offers]",
                titles(main.items).toString());
        assertTrue(texts(main.gridViewAdapter.getView(0, null, main.listView)).contains("Harbour bridge reopens after repairs"));
        // cell sizes are "rows x columns": the offers take one row across both columns
        GridItem offers = main.items.get(3);
        assertEquals(2, offers.getColumnSpan());
        assertEquals(1, offers.getRowSpan());

        openDrawerItem(main, "Sports");
        // The category loads asynchronously; waitFor idles the main looper until Sports' two items
        // have replaced Home's four.
        waitFor(() -> main.items.size() == 2);
        assertEquals("[Rovers win the derby, Marathon route announced]", titles(main.items).toString());
    }

    @Test
    public void tappingAnArticleOpensItInTheReader() throws Exception {
        MainActivity main = reader();
        tapCell(main, "Council approves the new budget");
        // The grid starts the reader for a result and passes the index of the tapped item under
        // "Clicked Position". The budget article is the second item, so the index is 1.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("Clicked Position", -1));

        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        // Reader pages are tagged with that same index.
        View page = reading.viewPager.findViewWithTag(1);
        assertTrue(texts(page).contains("Council approves the new budget"));

        // with the newer cells (newLibrary=1) the menu button of the reader's bar opens the drawer
        SharedVariables.useNewAdapter = true;
        // The static flag is restored in finally, so even a failed assertion leaves later tests on
        // the older cells.
        try {
            reading = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
            reading.findViewById(R.id.action_bar_menu).performClick();
            for (int frame = 0; frame < 10; frame++) { // the drawer slides in as it is drawn
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Each pass advances the clock by 100 ms, so ten passes give the slide one second
                // before the drawer state is read.
                reading.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            }
            assertTrue(((DrawerLayout) reading.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        } finally {
            SharedVariables.useNewAdapter = false;
        }
    }

    @Test
    public void starredArticlesMakeUpTheFavoritesCategory() throws Exception {
        MainActivity main = reader();
        tapCell(main, "Rovers win the derby");
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The star on page 2, the tapped derby article's own page.
        View star = reading.viewPager.findViewWithTag(2).findViewById(R.id.favoriteButtonPhone);
        // A lone ACTION_DOWN at 0,0 is all the test sends; the favorites assertion below depends
        // on the star acting on it.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        openDrawerItem(main, "Favorites");
        // Favorites is filled asynchronously like any category, so the wait ends when its single
        // item is there.
        waitFor(() -> main.items.size() == 1);
        assertEquals("[Rovers win the derby]", titles(main.items).toString());
    }

    @Test
    public void breakingNewsFromAPushOpensTheArticleAndIsMarkedInTheGrid() throws Exception {
        servers();
        // userMode is not called, so the startupMode extra of the notification intent is the only
        // mode given to the splash screen.
        returningUser();
        // the intent of the notification that RSSReaderNotification posts for a breaking news push
        splash(new Intent(app(), SplashActivity.class).putExtra("startupMode", "rssreader").putExtra("feedId", "5002"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedFor(MainActivity.class).get(0)).setup().get();
        // The grid opens the pushed article without a tap; the wait ends once it has started an
        // activity for a result.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        // Feed 5002 is the second Home item, so the reader is opened at index 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("Clicked Position", -1));
        // getRowForItem maps item index 1 to the grid row that holds it, since a row can hold more
        // than one item.
        View row = main.gridViewAdapter.getView(main.gridViewAdapter.getRowForItem(1), null, main.listView);
        assertTrue(texts(row).contains("Breaking"));
        assertEquals("5002", new Breaking().getBreaking().get(0).getFeed_id());
    }

    /** The article that the grid opened last in the reader, once it has opened one. */
    static GridItem openedArticle(MainActivity main) throws InterruptedException {
        // peek leaves the intent queued, so the get below returns the same intent the wait
        // matched. Any other for-result intent queued first keeps the wait going until it times
        // out.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null
                && shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(ReadingActivity.class.getName()));
        // SharedVariables.itemRef2 is indexed by the position the grid sent, so this is the
        // article the reader was given.
        return SharedVariables.itemRef2.get(shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("Clicked Position", -1));
    }

    @Test
    public void aPushForAnArticleOfAnotherSectionOpensItThereAtStartAndInTheRunningGrid() throws Exception {
        servers();
        returningUser();
        // "Marathon route announced" is only in Sports; the grid starts on Home
        splash(new Intent(app(), SplashActivity.class).putExtra("startupMode", "rssreader").putExtra("feedId", "5005"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startedFor(MainActivity.class).get(0)).setup();
        MainActivity main = controller.get();
        // At start the grid moves to the section that holds the pushed article, which is why its
        // items are now those of Sports.
        assertEquals("Marathon route announced", openedArticle(main).getTitle());
        assertEquals("[Rovers win the derby, Marathon route announced]", titles(main.items).toString());

        // back on Home, the running grid gets the intent of the ADM notification
        openDrawerItem(main, "Home");
        waitFor(() -> main.items.size() == 4);
        // newIntent hands the intent to the already running grid, as onNewIntent, without building
        // a new activity.
        controller.newIntent(new Intent(app(), MainActivity.class).putExtra("startupMode", "rssreader").putExtra("feedId", "5005"));
        assertEquals("Marathon route announced", openedArticle(main).getTitle());
    }

    /** The grid started again without the launcher, as the ADM notification does. */
    @Test
    public void theMenuOfTheNewerReaderStarsTheArticleShownAfterASwipe() throws Exception {
        reader();
        // The template is stored before restarting, so the new grid reads 2.0 when it builds its
        // cells.
        app().getSharedPreferences("enter2", 0).edit().putString("app_template_style", "2.0").commit();
        MainActivity main = restarted();
        tapCell(main, "Council approves the new budget");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        // The page after the tapped one; tapping the budget article at index 1 makes shown 2.
        int shown = reading.viewPager.getCurrentItem() + 1;
        reading.viewPager.setCurrentItem(shown);
        // idle lets the pager create the swiped-to page before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        View page = reading.viewPager.findViewWithTag(shown);
        page.findViewById(R.id.plusButtonBackgroundPopup).performClick();
        // The menu opens in a PopupWindow, which is found through the application's shadow, not
        // the activity's views.
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.menu_fav).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only the shown page's article is starred, not the tapped one the swipe moved away from.
        assertTrue(Favorites.favorited(SharedVariables.itemRef2.get(shown)));
        assertFalse(Favorites.favorited(SharedVariables.itemRef2.get(shown - 1)));
    }

    static MainActivity restarted() throws Exception {
        // No intent is passed, unlike the launcher path in reader(), so the grid starts as it does
        // when opened directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same readiness test as reader(): an adapter exists and at least one item has arrived.
        waitFor(() -> main.gridViewAdapter != null && !main.items.isEmpty());
        return main;
    }

    @Test
    public void theTemplateOfTheSettingsPicksTheCells() throws Exception {
        // With no template stored, the grid uses MainActivityAdapter.
        assertTrue(reader().gridViewAdapter instanceof MainActivityAdapter);
        SharedPreferences cfg = app().getSharedPreferences("enter2", 0);
        cfg.edit().putString("app_template_style", "2.0").commit();
        assertTrue(restarted().gridViewAdapter instanceof MainActivityAdapter2_0);

        // newLibrary=1 of the default parameters: the newer cells; consenda doubles the grid
        SharedVariables.useNewAdapter = true;
        try {
            cfg.edit().putString("app_template_style", "2.0_consenda").commit();
            MainActivity consenda = restarted();
            // Consenda gives the grid 4 columns, and the first item spans all 4, double the 2
            // columns of the default grid.
            assertEquals(4, consenda.listView.getNumColumns());
            assertEquals(4, consenda.items.get(0).getColumnSpan());
            View row = consenda.gridViewAdapter.getView(0, null, consenda.listView);
            // The graphicItemTitle view shows that the newer cells were used, and the title shows
            // that they are filled.
            assertTrue(row.findViewById(R.id.graphicItemTitle) != null && texts(row).contains("Harbour bridge reopens after repairs"));
        } finally {
            SharedVariables.useNewAdapter = false;
        }
    }
}
