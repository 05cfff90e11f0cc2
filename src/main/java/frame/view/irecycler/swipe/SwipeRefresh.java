/*
 * Holds the paged-list listener type, which the refresh layout notifies alongside the other
 * listener. The class cannot be instantiated.
 */
package frame.view.irecycler.swipe;

/** Paged-list callbacks of {@link frame.view.irecycler.ISwipeRefreshLayout}. */
public final class SwipeRefresh {

    private SwipeRefresh() {
    }

    public interface OnRefreshListener {
        /** Pulled down at the top: reload from the first page. */
        void loadFirstPage();

        /** Pulled up at the bottom: load the next page. */
        void loadNextPage();
    }
}
