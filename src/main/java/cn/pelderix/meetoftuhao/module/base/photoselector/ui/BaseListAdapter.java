/*
 * Base adapter that keeps its items in an ArrayList that is never null and uses the position as
 * the item id. Subclasses only supply getView.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over an ArrayList whose items can be replaced; subclasses make the views. */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected ArrayList<T> items;

    public BaseListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount never throws. A non-null list is kept by
        // reference, not copied.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public void setItems(List<T> newItems) {
        // Copies the new items, so later changes to the caller's list do not alter what is shown.
        // It then asks the attached view to redraw.
        items = newItems != null ? new ArrayList<T>(newItems) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
