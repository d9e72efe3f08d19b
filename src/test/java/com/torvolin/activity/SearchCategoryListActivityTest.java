/*
 * Robolectric tests drive the template search screen against the test backend. Each test first
 * asks the backend directly for the pages it expects, then opens the activity with a keyword and
 * waits until the activity's items match those ids. A long scroll of the RecyclerView asks for the
 * next page, and a query submitted through the SearchView starts a new search. Offline handling is
 * switched with Browse.online. The tests read the activity's items and pageNumber fields directly,
 * so those fields must stay reachable from this package.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.TestBackend;
import com.torvolin.model.TemplateDetails;
import com.torvolin.videostatusmaker.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchCategoryListActivityTest {

    @Before
    public void setUp() {
        // The returned address is not used; the call only makes sure the backend is set up before
        // any request below.
        TestBackend.url();
    }

    /**
     * Sends search-templates straight to the backend, with the page number as a string ("" + 2
     * gives "2"), and returns that reply's template ids in order.
     */
    private static List<String> page(String word, int page) throws Exception {
        return Browse.ids(((JSONObject) Browse.post("search-templates", "string", word, "page", "" + page)).getJSONArray("templates"));
    }

    /**
     * The keyword travels in the "searchKeyword" extra, and setup() takes the activity through
     * create, start and resume before it is returned.
     */
    private static SearchCategoryListActivity open(String word) {
        return Robolectric.buildActivity(SearchCategoryListActivity.class,
                new Intent().putExtra("searchKeyword", word)).setup().get();
    }

    @Test
    public void searchPagesOnScrollStartsOverAndRetries() throws Exception {
        List<String> all = new ArrayList<>(page("birthday", 1));
        all.addAll(page("birthday", 2));
        SearchCategoryListActivity search = open("birthday");
        RecyclerView list = search.findViewById(R.id.rvTemplates);
        // Before any scroll only the first six ids may show. For example, if the backend gives 6
        // ids on page 1 and 2 on page 2, all holds 8 and only subList(0, 6) is expected here.
        Browse.waitFor("page 1", () -> Browse.ids(search.items).equals(all.subList(0, 6)));

        // A 100000-pixel scroll reaches the end of the list whatever the row height, and reaching
        // the end is what makes the screen load the next page.
        list.scrollBy(0, 100000);
        Browse.waitFor("page 2", () -> Browse.ids(search.items).equals(all));
        // The adapter count must equal all the ids, so the appended page reached the RecyclerView
        // as well as the items list.
        assertEquals(all.size(), list.getAdapter().getItemCount());

        // a new word starts again at page 1
        SearchView box = search.findViewById(R.id.llySearch);
        List<String> heart = page("heart", 1);
        box.setQuery("heart", true);
        Browse.waitFor("new search", () -> Browse.ids(search.items).equals(heart));
        // pageNumber back at 1 shows that a new query resets paging rather than continuing from
        // page 2.
        assertEquals(1, search.pageNumber);

        // no results
        box.setQuery("no such template", true);
        Browse.waitFor("no results", () -> search.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // offline, then try again
        Browse.online(false);
        box.setQuery("heart", true);
        // This is checked at once, without waiting, so the screen must switch to the no-internet
        // view as soon as the query is submitted offline.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llyNoInternet).getVisibility());
        Browse.online(true);
        search.findViewById(R.id.txtTryAgain).performClick();
        // Try again must both reload the last query and make the list visible again.
        Browse.waitFor("retry", () -> Browse.ids(search.items).equals(heart) && list.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rlyMain).getVisibility());
    }

    @Test
    public void pagingStopsAtAnEmptyPage() throws Exception {
        // Confirms from the backend that page three of "birthday" is empty before the test relies
        // on it.
        assertTrue(page("birthday", 3).isEmpty());
        SearchCategoryListActivity search = open("birthday");
        RecyclerView list = search.findViewById(R.id.rvTemplates);
        Browse.waitFor("page 1", () -> search.items.size() == 6);
        list.scrollBy(0, 100000);
        Browse.waitFor("page 2", () -> search.items.size() == 8);
        list.scrollBy(0, 100000);
        // Page three is requested, since pageNumber is 3, but it adds nothing; the hidden loader
        // shows that its request has finished.
        Browse.waitFor("page 3", () -> search.pageNumber == 3 && search.findViewById(R.id.pbDataLoader).getVisibility() == View.GONE);
        // Scrolling back up and then down again would ask for page four if paging had not stopped.
        // Idling the looper lets any such request start, so pageNumber staying 3 with 8 items
        // shows that none did.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        assertEquals(3, search.pageNumber);
        assertEquals(8, search.items.size());
    }

    @Test
    public void aNewSearchDropsThePageStillComingForTheOldWord() throws Exception {
        List<String> heart = page("heart", 1);
        SearchCategoryListActivity search = open("birthday");
        Browse.waitFor("page 1", () -> search.items.size() == 6);
        ((RecyclerView) search.findViewById(R.id.rvTemplates)).scrollBy(0, 100000);
        ((SearchView) search.findViewById(R.id.llySearch)).setQuery("heart", true);
        // The wait ends only after at least a second has passed and the heart items have arrived.
        // This gives the page-2 reply for "birthday", asked for by the scroll above, time to land
        // as well.
        long until = System.currentTimeMillis() + 1000;
        Browse.waitFor("both replies", () -> System.currentTimeMillis() > until && search.items.size() >= heart.size());
        // Exactly heart's first page must remain, so the late birthday page was neither appended
        // to it nor shown in its place.
        assertEquals(heart, Browse.ids(search.items));
    }

    @Test
    public void aTemplateWhoseZipNameHasNoDotIsListed() throws Exception {
        // Takes a real reply from the backend and renames its first template's zip to a name
        // without a dot.
        JSONObject data = (JSONObject) Browse.post("search-templates", "string", "heart", "page", "1");
        data.getJSONArray("templates").getJSONObject(0).put("zip", "love02");
        // A query with no results leaves the screen empty. Waiting for the no-data view means the
        // screen's own reply has already been handled and cannot overwrite the injected one.
        SearchCategoryListActivity search = open("no such template");
        Browse.waitFor("first reply", () -> search.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        // The changed data is wrapped as a successful reply with status "true" and handed straight
        // to the screen's reply callback.
        search.onItemSelected(new JSONObject().put("status", "true").put("data", data).toString(), 104);
        assertEquals("love02", ((TemplateDetails) search.items.get(0)).getZipName());
    }
}
