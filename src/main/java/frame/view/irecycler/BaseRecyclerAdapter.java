/*
 * Holds the item list that subclasses share. The count treats a null list as empty, while getItem
 * reads the list directly.
 */
package frame.view.irecycler;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/** A RecyclerView adapter over a list of items; subclasses create and bind the item views. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> dataList;

    public BaseRecyclerAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
