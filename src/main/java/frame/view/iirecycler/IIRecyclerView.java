/*
 * Adds no behaviour to IRecyclerView beyond its constructors. Its nested decoration sets per-item
 * offsets so that a fixed gap separates neighbouring items and none follows the last.
 */
package frame.view.iirecycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import frame.view.irecycler.IRecyclerView;

/** A RecyclerView for short lists inside a scrolling page; {@link SpaceItemDecoration} spaces its items. */
public class IIRecyclerView extends IRecyclerView {

    public IIRecyclerView(Context context) {
        super(context);
    }

    public IIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Leaves a gap of the given size after every item but the last: below it in a vertical list
     * ({@link RecyclerView#VERTICAL}), to its right in a horizontal one.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;
        private final int orientation;

        public SpaceItemDecoration(int space, int orientation) {
            this.space = space;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // NO_POSITION comes back for a view whose adapter position is unknown, such as one
            // being removed, and that view gets no gap.
            int position = parent.getChildAdapterPosition(view);
            // The count comes from State, so it matches the current layout pass. With 5 items,
            // last is 4 and items 0 to 3 get the gap.
            int last = state.getItemCount() - 1;
            if (position == RecyclerView.NO_POSITION || position >= last) {
                outRect.set(0, 0, 0, 0);
            } else if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, 0, space);
            } else {
                // Any orientation other than VERTICAL is treated as horizontal, so the gap goes on
                // the right edge.
                outRect.set(0, 0, space, 0);
            }
        }
    }
}
