/*
 * Holds the listener type for pull-down refresh and pull-up load-more. The private constructor
 * prevents instances.
 */
package frame.view.irecycler.swipe;

/** Refresh callbacks of {@link frame.view.irecycler.ISwipeRefreshLayout}. */
public final class SwipeLayout {

    private SwipeLayout() {
    }

    public interface OnRefreshListener {
        /** Pulled down at the top. */
        void onRefresh();

        /** Pulled up at the bottom. */
        void onLoadMore();
    }
}
