/*
 * Favorites added through an Activity and through the Application read back as one set, so they
 * are stored app-wide, and adding "1" twice keeps it once.
 */
package com.torvolin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FavoriteUtilsTest {

    @Test
    public void favoritesAreStoredForTheWholeAppUntilRemoved() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        FavoriteUtils.addFavorite(screen, "1");
        FavoriteUtils.addFavorite(screen, "2");
        FavoriteUtils.addFavorite(app, "1");
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), FavoriteUtils.getFavoriteIds(app));
        // Clearing the returned set leaves the stored ids in place.
        FavoriteUtils.getFavoriteIds(app).clear();
        assertTrue(FavoriteUtils.isFavorite(app, "2"));

        FavoriteUtils.removeFavorite(app, "1");
        // Removing "9", which was never added, throws nothing and leaves "2" stored.
        FavoriteUtils.removeFavorite(app, "9");
        assertFalse(FavoriteUtils.isFavorite(screen, "1"));
        assertTrue(FavoriteUtils.isFavorite(screen, "2"));
        assertFalse(FavoriteUtils.isFavorite(screen, "9"));
    }
}
