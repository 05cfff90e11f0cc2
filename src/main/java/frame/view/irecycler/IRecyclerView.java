/*
 * Adds an end-of-list test to RecyclerView, for callers deciding when to load more.
 */
package frame.view.irecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView that can tell when its list has been scrolled to the end. */
public class IRecyclerView extends RecyclerView {

    public IRecyclerView(Context context) {
        super(context);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True when the list has items and cannot scroll down any further. */
    public boolean isAtBottom() {
        Adapter adapter = getAdapter();
        // canScrollVertically(1) asks about scrolling toward the end. A short list that does not
        // fill the view cannot scroll, so it counts as at the bottom once it holds one item.
        return adapter != null && adapter.getItemCount() > 0 && !canScrollVertically(1);
    }
}
