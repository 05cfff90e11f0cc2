/*
 * Shows every adapter item as a direct child of a LinearLayout, with no scrolling or view
 * recycling of its own. setAdapter stores the adapter and rebuilds at once. reloadViews removes
 * all children, asks the adapter for each item view, gives each one the shared click listener and
 * adds the footer after the items.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.util.Logger;

public class LinearLayoutForListView extends LinearLayout {

	// 添加在底部的footerView
	private View footerView;

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reloadViews() {
		this.removeAllViews();
		int count = adapter.getCount();
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + count);
		for (int i = 0; i < count; i++) {
			// No view is passed for reuse and the parent is null, so the adapter must build a
			// fresh view for each position on every reload.
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(itemClickListener);
			addView(v, i);
		}
		if (footerView != null) {
			this.addView(footerView);
		}

		Logger.d(StringDecoder.decode(""), "" + count);
	}

	private BaseAdapter adapter;
	private OnClickListener itemClickListener = null;

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		reloadViews();
	}

	public OnClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * Views that already exist keep their old listener, so a new one applies only after the next
	 * reloadViews or setAdapter.
	 */
	public void setItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}
}
