/*
 * Shows a status banner for locally published posts, driven by the shared list in PublishCache.
 * The view is refreshed in onResume and again whenever a broadcast with the registered action
 * arrives. The receiver is registered in onResume and unregistered in onPause, so updates arrive
 * only while the activity is in the foreground. refreshState picks one of three displays and then
 * calls onRefreshed, a no-op hook for subclasses.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.cache.PublishCache;

public class DynamicShowStateActivity extends BaseActivity {

    private LinearLayout container;
    private ImageView icon;
    private TextView statusText;

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the same decoded action that onResume adds to the filter.
            if (intent.getAction().equals(StringDecoder
                    .decode(""))) {
                refreshState();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_show_state);
        container = (LinearLayout) findViewById(R.id.dynamic_show_state_container);
        icon = (ImageView) findViewById(R.id.dynamic_show_state_icon);
        statusText = (TextView) findViewById(R.id.dynamic_show_state_status_tv);
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder
                .decode(""));
        registerReceiver(stateReceiver, intentFilter);
        // Refreshing right after registering picks up cache changes made while paused, when no
        // broadcasts were received.
        refreshState();

    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

    private void showTextOnly() {
        container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        statusText.setText(StringDecoder.decode(""));


    }

    private void showTextAndIcon() {
        container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        statusText.setText(StringDecoder.decode(""));


    }


    protected void hideState() {
        container.setVisibility(View.GONE);

    }

    /**
     * 根据状态列表列表状态数据刷新视图
     */
    protected void refreshState() {

        // A null or empty list hides the banner. Otherwise a single item with state 0 is enough
        // for the text-only display: for states [2, 0, 1] the loop stops at the second item, while
        // [1, 2] shows text and icon.
        if (PublishCache.publishStates != null && !PublishCache.publishStates.isEmpty()) {
            boolean hasProgressState = false;
            for (PublishStateBean item : PublishCache.publishStates) {
                if (item.getState() == 0) {
                    hasProgressState = true;
                    break;
                }
            }

            if (hasProgressState) {
                showTextOnly();
            } else {
                showTextAndIcon();
            }
        } else {
            hideState();
        }
        onRefreshed();
    }


    /**
     * Called after every refresh, whichever display was chosen; subclasses override it.
     */
    protected void onRefreshed() {
    }

}
