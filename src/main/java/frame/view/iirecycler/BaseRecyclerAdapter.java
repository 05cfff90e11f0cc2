/*
 * Extends the base adapter with calls that replace the whole list or refresh it. Each ends in a
 * notify call so that the RecyclerView rebinds.
 */
package frame.view.iirecycler;

import java.util.ArrayList;
import java.util.List;

/** A list adapter whose whole list can be swapped or cleared, with refresh helpers. */
public abstract class BaseRecyclerAdapter<T> extends frame.view.irecycler.BaseRecyclerAdapter<T> {

    public BaseRecyclerAdapter(List<T> dataList) {
        super(dataList);
    }

    /** Shows the given list from now on (the list itself is kept, not copied). */
    public void setData(List<T> dataList) {
        // A null list shows as empty, because getItemCount treats null as 0.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void clearData() {
        // A new list is assigned instead of the old one being cleared, so a list the caller passed
        // to setData is left unchanged.
        this.dataList = new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }
}
