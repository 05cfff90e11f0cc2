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

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        wrappedAdapter.c(0);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        wrappedAdapter.c();
    }

    @Override
    public void setAdapter(RecyclerView.a adapter) {
        if (adapter != null) {
            this.wrappedAdapter = new HeaderAdapter(adapter);
        }
        super.setAdapter(wrappedAdapter);
    }

    /**
     * inner wrapped adapter
     */
    private class HeaderAdapter extends RecyclerView.a<RecyclerView.t> {

        private RecyclerView.a innerAdapter;

        private int TYPE_NORMAL = 0;
        private int TYPE_HEADER = 1;
        private int TYPE_FOOTER= 2;
        private int TYPE_EMPTY = 3;

        public HeaderAdapter(RecyclerView.a innerAdapter) {
            this.innerAdapter = innerAdapter;
        }

        @Override
        public RecyclerView.t a(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(headerView);
            }

            if (viewType == TYPE_EMPTY) {
                return new HeaderViewHolder(emptyView);
            }

            if (viewType == TYPE_FOOTER) {
                return new HeaderViewHolder(footerView);
            }
            return innerAdapter.a(parent, viewType);
        }

        @Override
        public void a(RecyclerView.t holder, int position) {
            int viewType = a(position);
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
            innerAdapter.a(holder, pos);
        }

        @Override
        public int a() {

            int count = innerAdapter.a();
            if (emptyView != null && count == 0) {
                count++;
            }

            if (headerView != null) {
                count++;
            }

            return footerView == null ? count : count + 1; // for footer view
        }

        @Override
        public int a(int position) {

            if (headerView != null && position == 0) {
                return TYPE_HEADER;
            }

            if (footerView != null && position == a() - 1) {
                return TYPE_FOOTER;
            }

            if (emptyView != null && innerAdapter.a() == 0) {
                return TYPE_EMPTY;
            }

            return TYPE_NORMAL;
        }

        private int getRealPosition(int position) {
            return headerView == null ? position : position - 1;
        }

        @Override
        public void a(RecyclerView recyclerView) {
            super.a(recyclerView);

            RecyclerView.h layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof android.support.v7.widget.i) {
                final android.support.v7.widget.i manager = (android.support.v7.widget.i) layoutManager;
                manager.a(new android.support.v7.widget.i.c() {
                    @Override
                    public int a(int position) {
                        // header, footer and empty views span the whole row
                        return HeaderAdapter.this.a(position) == TYPE_HEADER || HeaderAdapter.this.a(position) == TYPE_FOOTER
                                || HeaderAdapter.this.a(position) == TYPE_EMPTY ? manager.b() : 1;
                    }
                });
            }
        }

        class HeaderViewHolder extends RecyclerView.t {
            HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
