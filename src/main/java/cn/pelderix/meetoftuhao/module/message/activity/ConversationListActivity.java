/*
 * Shows the message tab. Without a logged-in user it hands off to LoginGuard and closes. Otherwise
 * it sets the layout, builds the bottom bar and adds the conversation list fragment once. onResume
 * marks the message tab as selected, and any key that reaches handleKeyDown acts as back.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.module.base.view.BottomCallBar;
import cn.pelderix.meetoftuhao.module.message.fragment.CustomConversationListFragment;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;

/**
 * The message tab of the bottom bar: the conversation list (CustomConversationListFragment, drawn by
 * ConversationAdapter) above the bar. A tapped row opens the chat through the IM kit.
 */
public class ConversationListActivity extends BaseWithRedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before the layout and bottomBar are set up, so nothing else in onCreate runs
		// without a user.
		if (MyApplication.currentUser == null) {
			LoginGuard.startActivityOrLogin(getActivity(), ConversationListActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_message_list_layout);
		bottomBar = new BottomCallBar(getActivity(), findViewById(R.id.yh_bottom_call_bar_layout));
		// After a recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.yh_message_list_container, new CustomConversationListFragment())
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front, so the message tab is marked again
		// every time.
		bottomBar.setSelectedTab(bottomBar.messageTab);
	}

	/** The list follows the IM store while shown, and BaseWithRedActivity redraws the badge: nothing to reload. */
	@Override
	public void refreshData() {
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		handleBackPress();
		return true;
	}
}
