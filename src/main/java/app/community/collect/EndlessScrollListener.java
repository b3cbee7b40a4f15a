/*
 * Calls onLoadMore when a scroll comes to rest near the end of the list. The mode depends on
 * visibleThreshold. Above zero, it expects a LinearLayoutManager (GridLayoutManager is one) and
 * fires only when the last item is visible and the last scroll moved down. At zero or below, it
 * expects the staggered manager and fires when the end is within maxItems + 1 items and the list
 * holds at least maxItems. For example, if maxItems were 10, 30 items with position 20 last
 * visible gives 10 ≤ 11, so it loads.
 */
package app.community.collect;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;

import app.icons.ThemeManager;

/**
 * Detects when the user has scrolled to the end of the item list and triggers a callback to load more data.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set by onScrolled; only the linear mode checks it.
     */
    public boolean scrollingDown = false;
    public int visibleThreshold;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager;
        if (visibleThreshold > 0) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition;
            if (layoutManager != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastPosition = layoutManager.findLastVisibleItemPosition();
                if (lastPosition == layoutManager.getItemCount() - 1 && scrollingDown) {
                    onLoadMore();
                }
            }
        } else {
            WrapStaggeredGridLayoutManager staggeredLayout = (WrapStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (staggeredLayout != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int[] lastEdges = staggeredLayout.findLastVisibleItemPositions(new int[staggeredLayout.getSpanCount()]);
                // Reads only the first two spans, so the staggered layout must have at least two
                // columns.
                int lastVisible = Math.max(lastEdges[0], lastEdges[1]);
                if (staggeredLayout.getItemCount() - lastVisible <= ThemeManager.maxItems + 1 &&
                        staggeredLayout.getItemCount() >= ThemeManager.maxItems) {
                    onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward or zero movement resets the flag, so a final upward nudge at the end does not
        // load more.
        scrollingDown = dy > 0;
    }

    /**
     * Called when the user reaches the end of the list and more items should be loaded.
     */
    public abstract void onLoadMore();
}
