/*
 * Abstract screen that listens for a broadcast for as long as it exists. On each broadcast it
 * redraws its bottom bar in the bar's current state and then calls refreshData. The receiver is
 * registered in onCreate and unregistered in onDestroy, so subclasses overriding either method
 * must keep calling super.
 */
package cn.pelderix.meetoftuhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.base.view.BottomCallBar;

/**
 * A screen with the bottom bar whose unread badge follows the unread-count
 * broadcast that MyApplication sends when the IM unread count changes.
 */
public abstract class BaseWithRedActivity extends BaseActivity {

	protected BottomCallBar bottomBar;

	private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (bottomBar != null) {
				// Subclasses assign bottomBar, and until they do only refreshData runs.
				bottomBar.refresh(bottomBar.state);
			}
			refreshData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(StringDecoder.decode(""));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a runtime receiver needs an export flag, and not exported limits
			// delivery to this app.
			registerReceiver(unreadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(unreadReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(unreadReceiver);
		super.onDestroy();
	}

	/** reloads the screen's data after the unread count changed */
	public abstract void refreshData();
}
