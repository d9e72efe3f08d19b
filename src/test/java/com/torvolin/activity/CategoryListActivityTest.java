/*
 * Tests CategoryListActivity against the backend, taking the largest category from
 * get-categories-with-templates and computing each sort's order from its templates' fields. The
 * ids the activity holds are compared after its first batch of six, after paging through
 * loaded_ids to the end, after each sort button, after refresh, and after opening offline and
 * pressing try again.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.TestBackend;
import com.torvolin.videostatusmaker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    @Before
    public void setUp() {
        // Starts the backend and points the app at it before any activity opens.
        TestBackend.url();
    }

    /** The category with the most templates. */
    static JSONObject largest() throws Exception {
        JSONArray categories = Browse.categories();
        JSONObject largest = categories.getJSONObject(0);
        for (int i = 1; i < categories.length(); i++) {
            // Only a strictly larger count replaces the current pick, so of equal categories the
            // earlier one wins.
            if (categories.getJSONObject(i).getJSONArray("templates").length() > largest.getJSONArray("templates").length()) {
                largest = categories.getJSONObject(i);
            }
        }
        return largest;
    }

    /** Opened as Home opens it. */
    static CategoryListActivity open(JSONObject category, String sortBy) throws Exception {
        Intent intent = new Intent().putExtra("categoryId", category.getString("id"))
                .putExtra("categoryName", category.getString("name")).putExtra("sort_by", sortBy);
        // setup() brings the activity to resumed, which starts its first load.
        return Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
    }

    @Test
    public void categoryPagesThroughAllTemplatesSortsAndRefreshes() throws Exception {
        JSONObject category = largest();
        CategoryListActivity list = open(category, "newest");
        List<String> expected = sorted(category, "newest");
        // More than one batch of six is needed for paging to be tested.
        assertTrue(expected.size() > 6);
        assertEquals(category.getString("name"), ((TextView) list.findViewById(R.id.videoNameTxt)).getText().toString());
        Browse.waitFor("first batch", () -> Browse.ids(list.items).equals(expected.subList(0, 6)));

        // scrolling asks for the rest through loaded_ids: every template once, still newest first
        RecyclerView grid = list.findViewById(R.id.rvTemplates);
        assertEquals(expected, scrollToTheEnd(list, expected.size()));
        // The adapter holds the same entries as items, ad slots included, which ids() leaves out.
        assertEquals(list.items.size(), grid.getAdapter().getItemCount());

        // the sort buttons reload from the start: random from the category, the others in the backend's order
        list.findViewById(R.id.fabFilter).performClick();
        list.findViewById(R.id.fabRandom).performClick();
        Browse.waitFor("random", () -> Browse.ids(list.items).size() == 6);
        assertTrue(expected.containsAll(Browse.ids(list.items)));
        // Six distinct ids: the random batch has no repeats.
        assertEquals(6, new HashSet<>(Browse.ids(list.items)).size());
        String id = category.getString("id");
        int[] buttons = {R.id.fabTrending, R.id.fabLatest, R.id.fabOldest};
        String[] sorts = {"popular", "newest", "oldest"};
        List<String> batch = null;
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(R.id.fabFilter).performClick();
            list.findViewById(buttons[i]).performClick();
            // The expected order is the backend's own answer for that sort; after the loop batch
            // holds the oldest batch.
            List<String> sorted = batch = Browse.batch(id, sorts[i]);
            Browse.waitFor(sorts[i], () -> Browse.ids(list.items).equals(sorted));
        }

        // refresh: the first batch again
        grid.scrollBy(0, 100000);
        Browse.waitFor("more", () -> Browse.ids(list.items).size() > 6);
        list.findViewById(R.id.btnRefresh).performClick();
        // The last sort chosen was oldest, so refresh must bring back the oldest first batch.
        List<String> oldest = batch;
        Browse.waitFor("refresh", () -> Browse.ids(list.items).equals(oldest));
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    /** The category's template ids in a sort's order, from the template fields (popular: most created first). */
    private static List<String> sorted(JSONObject category, String sortBy) throws Exception {
        List<JSONObject> templates = new ArrayList<>();
        for (int i = 0; i < category.getJSONArray("templates").length(); i++) {
            templates.add(category.getJSONArray("templates").getJSONObject(i));
        }
        // popular compares negated created counts, so 40 sorts before 12; the other sorts compare
        // created_at as strings.
        Comparator<JSONObject> order = sortBy.equals("popular") ? Comparator.comparing((JSONObject t) -> -t.optInt("created"))
                : Comparator.comparing((JSONObject t) -> t.optString("created_at"));
        // newest reverses the created_at order; oldest and random keep it ascending, and for
        // random only the set is compared later.
        templates.sort(sortBy.equals("newest") ? order.reversed() : order);
        return Browse.ids(new JSONArray(templates));
    }

    /** Scrolls until the list holds this many templates, then once more past the end. */
    private static List<String> scrollToTheEnd(CategoryListActivity list, int size) {
        RecyclerView grid = list.findViewById(R.id.rvTemplates);
        Browse.waitFor("all", () -> {
            // Each poll scrolls to the end again, so every batch that arrives is followed by a
            // request for the next.
            grid.scrollBy(0, 100000);
            return Browse.ids(list.items).size() >= size;
        });
        // One more scroll past the end, then waiting for loadingMore to clear, lets any further
        // request finish, so extra or repeated ids would show.
        grid.scrollBy(0, 100000);
        Browse.waitFor("the end", () -> !list.loadingMore);
        return Browse.ids(list.items);
    }

    @Test
    public void openedOfflineShowsTryAgainWhichLoadsTheList() throws Exception {
        JSONObject category = largest();
        List<String> first = sorted(category, "newest").subList(0, 6);
        // Offline before the activity opens, so its first load finds no network.
        Browse.online(false);
        CategoryListActivity list = open(category, "newest");
        View noInternet = list.findViewById(R.id.llyNoInternet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());

        Browse.online(true);
        list.findViewById(R.id.txtTryAgain).performClick();
        Browse.waitFor("first batch", () -> Browse.ids(list.items).equals(first));
        assertEquals(View.GONE, noInternet.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlyMain).getVisibility());
    }

    @Test
    public void loadedIdsBringTheNextBatchInTheSameOrder() throws Exception {
        JSONObject category = largest();
        for (String sortBy : new String[]{"random", "popular", "oldest"}) {
            List<String> expected = sorted(category, sortBy);
            List<String> shown = scrollToTheEnd(open(category, sortBy), expected.size());
            assertEquals(sortBy, expected.size(), shown.size());
            if (sortBy.equals("random")) {
                // Random order is not fixed, so only the sets are compared; the size check above
                // catches repeats.
                assertEquals(new HashSet<>(expected), new HashSet<>(shown));
            } else {
                assertEquals(sortBy, expected, shown);
            }
        }
    }
}
