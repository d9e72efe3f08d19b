/*
 * Robolectric tests for the favourite heart on template cards. A heart can be tapped on a home row
 * card, on a category grid card or inside the template preview. The tests check that the template
 * is stored as a favourite and that the heart is redrawn in the lists already on screen. They also
 * check that the favourites screen reached from settings lists exactly the hearted templates. The
 * second test opens the preview with only a template extra and expects every list showing that
 * template to refresh.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvolin.TestBackend;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.videostatusmaker.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        // Runs before every test for its effect; the returned URL is not needed in this class.
        TestBackend.url();
    }

    /**
     * Reads the Lottie heart's current frame in one list row; the tests treat frame 20 as an empty
     * heart and frame 200 as a filled one.
     */
    private static float heart(RecyclerView list, int position) {
        return ((LottieAnimationView) Browse.row(list, position).findViewById(R.id.lottieFavorite)).getFrame();
    }

    /** Opens the card's preview, taps its heart and returns the template. */
    private static String favoriteInPreview(Activity from, RecyclerView list, int position) {
        // Tapping the thumbnail starts the preview through an intent, which the test pops from the
        // shadow queue instead of letting a real start happen.
        Browse.row(list, position).findViewById(R.id.imgThumbnail).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Building the preview from that same intent gives it the extras the card set, including
        // the list positions it uses to find the card to refresh.
        TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.lottieFavorite).performClick();
        // The list refreshes asynchronously after the tap in the preview, so the test waits for
        // the source card's heart to reach the filled frame instead of asserting at once.
        Browse.waitFor("refresh", () -> heart(list, position) == 200);
        // The returned id comes from the template the card put in the intent, so it matches what
        // the preview stored.
        return ((TemplateDetails) intent.getSerializableExtra("template")).getId();
    }

    @Test
    public void heartsStoreTemplatesRefreshTheirListAndFillTheFavoritesScreen() throws Exception {
        // Collects every hearted id; the last check compares it as a set against the favourites
        // screen, so order there does not matter.
        Set<String> favorites = new HashSet<>();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.rvcTemplatesName);
        Browse.waitFor("categories", () -> rows.getAdapter().getItemCount() > 0);
        RecyclerView cards = Browse.row(rows, 0).findViewById(R.id.rvcTemplates);
        Browse.row(cards, 0).findViewById(R.id.lottieFavorite).performClick();
        // The id is read from the backend JSON, relying on row 0 showing the first category's
        // templates in backend order.
        favorites.add(Browse.categories().getJSONObject(0).getJSONArray("templates").getJSONObject(0).getString("id"));
        // Card 1 still shows the empty heart, so tapping card 0 changed only its own card.
        assertEquals(20f, heart(cards, 1), 0);
        favorites.add(favoriteInPreview(home, cards, 1));

        // Waiting for six items assumes the largest category's "newest" listing yields six
        // templates here.
        CategoryListActivity list = CategoryListActivityTest.open(CategoryListActivityTest.largest(), "newest");
        RecyclerView grid = list.findViewById(R.id.rvTemplates);
        Browse.waitFor("category", () -> list.items.size() == 6);
        List<String> shown = Browse.ids(list.items);
        List<String> others = new ArrayList<>(shown);
        // Ids already hearted on the home screen are removed, so the two grid picks below add new
        // templates to the set.
        others.removeAll(favorites);
        // The grid position is found by index in the shown ids, which relies on the grid drawing
        // list.items in order.
        Browse.row(grid, shown.indexOf(others.get(0))).findViewById(R.id.lottieFavorite).performClick();
        favorites.add(others.get(0));
        favorites.add(favoriteInPreview(list, grid, shown.indexOf(others.get(1))));
        // Each hearted id, whether from a card or from a preview, must be stored as a favourite.
        for (String id : favorites) {
            assertTrue(id, FavoriteUtils.isFavorite(home, id));
        }

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The favourites screen is opened the way a user reaches it, then built from the intent
        // settings started.
        settings.findViewById(R.id.llFavorite).performClick();
        FavoriteListActivity favoriteList = Robolectric.buildActivity(FavoriteListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Set equality fails on both a missing and an extra entry, so the screen must list the
        // hearted templates and nothing else.
        Browse.waitFor("favourites", () -> new HashSet<>(Browse.ids(favoriteList.items)).equals(favorites));
        // With favourites present, the empty-state label must be hidden.
        assertEquals(View.GONE, favoriteList.findViewById(R.id.tvNoFavorites).getVisibility());
    }

    @Test
    public void aPreviewWithoutListPositionsRefreshesWholeLists() throws Exception {
        JSONObject category = Browse.categories().getJSONObject(0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.rvcTemplatesName);
        // The category list shows the same category as home row 0 (sorted "oldest"), so one
        // template appears in both lists.
        CategoryListActivity list = CategoryListActivityTest.open(category, "oldest");
        RecyclerView grid = list.findViewById(R.id.rvTemplates);
        Browse.waitFor("lists", () -> rows.getAdapter().getItemCount() > 0 && list.items.size() > 0);
        TemplateDetails template = (TemplateDetails) list.items.get(0);
        // The template's card index in home row 0 comes from its place in the backend JSON for
        // that category.
        int card = Browse.ids(category.getJSONArray("templates")).indexOf(template.getId());
        // The grid's first heart starts empty, so reaching frame 200 below is caused by the tap.
        assertEquals(20f, heart(grid, 0), 0);

        // opened as the search and favourites screens open it: no list positions
        Robolectric.buildActivity(TemplatePreviewActivity.class, new Intent().putExtra("template", template)).setup().get()
                .findViewById(R.id.lottieFavorite).performClick();
        // With no position extras, both lists must be refreshed as a whole, so the test waits for
        // both the grid card and the matching home card to show the filled heart.
        Browse.waitFor("refresh", () -> heart(grid, 0) == 200
                && heart(Browse.row(rows, 0).findViewById(R.id.rvcTemplates), card) == 200);
    }
}
