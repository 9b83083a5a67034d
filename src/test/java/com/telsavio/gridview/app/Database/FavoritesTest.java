/*
 * Checks the favorites store against a database file in the app's files directory. An article
 * counts as favorited only after putFavorite. An article that differs only in feed id and title is
 * not favorited, and deleteFavorite removes the article and brings the count back to zero.
 */
package com.telsavio.gridview.app.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telsavio.gridview.app.model.GridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Every field is fixed except the feed id, which also goes into the title, so article("42")
     * and article("43") differ in just those two fields.
     */
    private static GridItem article(String feedId) {
        return new GridItem(1, 1, 0, "header", "news", "1", "Title " + feedId, "sub", "summary", "by",
                "<p>body</p>", "source", "thumb.jpg", "image.jpg", "2026-01-01", feedId, "News");
    }

    @Test
    public void starredArticleIsKeptUntilUnstarred() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File db = new File(context.getFilesDir(), "rssreader_favorites.db");
        // Points the store at this file before any other call queries it.
        Favorites.initialize(db.getAbsolutePath());

        GridItem item = article("42");
        assertFalse(Favorites.favorited(item));
        Favorites.putFavorite(item);
        assertTrue(Favorites.favorited(item));
        assertFalse(Favorites.favorited(article("43")));
        // A count of 1 shows that the single put added one entry, not more.
        assertEquals(1, Favorites.getFavoritesCount());

        Favorites.deleteFavorite(item);
        assertFalse(Favorites.favorited(item));
        assertEquals(0, Favorites.getFavoritesCount());
    }
}
