package com.torvolin;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a downward scroll comes within a few items of the end, unless a
 * page is already loading or the last one was reached.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many items from the end the next page is requested.
     */
    private static final int THRESHOLD = 4;
    private final GridLayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls and purely horizontal ones never ask for a page.
        if (dy <= 0) {
            return;
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Example: 20 items, first visible 10, 6 visible: 16 >= 20 - 4, so the next page loads.
        if (!isLoading() && !isLastPage()
                && visibleItemCount + firstVisibleItemPosition >= totalItemCount - THRESHOLD) {
            loadNextPage();
        }
    }

    protected abstract void loadNextPage();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
