/*
 * Checks EndlessScrollListener on a 300 px list of 40 items in two columns of 100 px rows. The
 * listener counts each loadNextPage call and reads its loading and last-page answers from flags
 * the test flips between scrolls, so a page may be asked for only on a downward scroll near the
 * end while idle and not on the last page.
 */
package com.torvolin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    @Test
    public void asksForThePageOnlyNearTheEndWhileIdleAndNotLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        list.setLayoutManager(grid);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        // 300 px shows three rows, six items, of twenty rows of 2000 px in all.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // The first layout runs before the listener is added, so its scroll callback is not
        // counted.
        ShadowLooper.idleMainLooper();
        // One-element arrays let the anonymous listener read values the test changes later.
        boolean[] loading = {false};
        boolean[] last = {false};
        int[] pages = {0};
        list.addOnScrollListener(new EndlessScrollListener(grid) {
            @Override
            protected void loadNextPage() {
                pages[0]++;
            }

            @Override
            public boolean isLastPage() {
                return last[0];
            }

            @Override
            public boolean isLoading() {
                return loading[0];
            }
        });

        // After 300 px, rows 3 to 5 are shown, items 6 to 11 of 40, far from the end.
        list.scrollBy(0, 300);
        assertEquals("far from the end", 0, pages[0]);
        loading[0] = true;
        // The list stops at the end of its content, so this reaches the last rows.
        list.scrollBy(0, 100000);
        assertEquals("while a page loads", 0, pages[0]);
        loading[0] = false;
        last[0] = true;
        // A small move up and back down puts the list at the end again with a fresh downward
        // scroll.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals("after the last page", 0, pages[0]);
        last[0] = false;
        list.scrollBy(0, -100);
        assertEquals("scrolling up", 0, pages[0]);
        list.scrollBy(0, 100);
        assertEquals(1, pages[0]);
    }
}
