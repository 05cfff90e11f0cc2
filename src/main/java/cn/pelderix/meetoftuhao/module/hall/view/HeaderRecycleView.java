/*
 * Extends IRecyclerView so that any adapter set on it is wrapped in an inner adapter that adds
 * optional header, empty and footer rows. When those views are set, the header takes position 0
 * and the footer the last position. One empty row stands in when the inner adapter has no items.
 * Every other position is shifted by one when a header exists and is handed to the inner adapter.
 * Any change the inner adapter reports refreshes the whole wrapped list. setHeaderView and
 * setEmptyView notify the wrapper, so setAdapter must already have been called with a non-null
 * adapter.
 */
package cn.pelderix.meetoftuhao.module.hall.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import frame.view.irecycler.IRecyclerView;

public class HeaderRecycleView extends IRecyclerView {

    private View headerView;
    private View footerView;
    private View emptyView;

    /**
     * Created fresh for each non-null adapter passed to setAdapter. Passing null leaves the last
     * wrapper in this field.
     */
    private HeaderAdapter wrappedAdapter;

    public HeaderRecycleView(Context context) {

        super(context);
    }

    public HeaderRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecycleView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * The header always sits at position 0, so its arrival is reported as an insert there and the
     * existing rows shift down by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        wrappedAdapter.notifyItemInserted(0);
    }

    /**
     * The empty view changes the count only when the inner adapter is empty, so the whole list is
     * refreshed.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        wrappedAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            this.wrappedAdapter = new HeaderAdapter(adapter);
        }
        // The RecyclerView only ever sees the wrapper, or null to remove the adapter.
        super.setAdapter(adapter == null ? null : wrappedAdapter);
    }

    /**
     * inner wrapped adapter
     */
    private class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerView.Adapter innerAdapter;

        private int TYPE_NORMAL = 0;
        // apart from any type the inner adapter gives its rows
        private int TYPE_HEADER = Integer.MIN_VALUE;
        private int TYPE_FOOTER= Integer.MIN_VALUE + 1;
        private int TYPE_EMPTY = Integer.MIN_VALUE + 2;

        public HeaderAdapter(RecyclerView.Adapter innerAdapter) {
            this.innerAdapter = innerAdapter;
            // the inner adapter's changes refresh the wrapped list
            innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Every inner callback becomes notifyDataSetChanged, so inner ranges are never
                    // translated by the header offset. Any inner change rebinds the whole list.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header, empty and footer views are single View instances wrapped in a plain
            // holder, so at most one row of each type can exist at a time.
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(headerView);
            }

            if (viewType == TYPE_EMPTY) {
                return new HeaderViewHolder(emptyView);
            }

            if (viewType == TYPE_FOOTER) {
                return new HeaderViewHolder(footerView);
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // The fixed views need no binding. Only inner rows reach the inner adapter.
            if (viewType == TYPE_HEADER) {
                return;
            }
            if (viewType == TYPE_FOOTER) {
                return;
            }
            if (viewType == TYPE_EMPTY) {
                return;
            }

            int pos = getRealPosition(position);
            innerAdapter.onBindViewHolder(holder, pos);
        }

        @Override
        public int getItemCount() {

            // Trace: with 0 inner items, an empty view and a header, the count is 2. With 5 inner
            // items, a header and a footer, it is 7.
            int count = innerAdapter.getItemCount();
            if (emptyView != null && count == 0) {
                count++;
            }

            if (headerView != null) {
                count++;
            }

            return footerView == null ? count : count + 1; // for footer view
        }

        @Override
        public int getItemViewType(int position) {

            // The checks run in order: header first, then footer, then empty. With a header and an
            // empty view but no inner items, position 0 is the header and position 1 is the empty
            // row. With a header and 3 inner items, position 2 maps to inner position 1.
            if (headerView != null && position == 0) {
                return TYPE_HEADER;
            }

            if (footerView != null && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }

            if (emptyView != null && innerAdapter.getItemCount() == 0) {
                return TYPE_EMPTY;
            }

            return innerAdapter.getItemViewType(getRealPosition(position));
        }

        private int getRealPosition(int position) {
            // Removes the header offset, so adapter position 1 becomes inner position 0 when a
            // header is shown.
            return headerView == null ? position : position - 1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // RecyclerView.setAdapter calls onAttachedToRecyclerView. A GridLayoutManager must
            // therefore be set before setAdapter for this span lookup to be installed.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof android.support.v7.widget.GridLayoutManager) {
                final android.support.v7.widget.GridLayoutManager manager = (android.support.v7.widget.GridLayoutManager) layoutManager;
                manager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // header, footer and empty views span the whole row
                        return HeaderAdapter.this.getItemViewType(position) == TYPE_HEADER || HeaderAdapter.this.getItemViewType(position) == TYPE_FOOTER
                                || HeaderAdapter.this.getItemViewType(position) == TYPE_EMPTY ? manager.getSpanCount() : 1;
                    }
                });
            }
        }

        /**
         * A bare holder for the header, empty and footer views. No state is bound to it.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
