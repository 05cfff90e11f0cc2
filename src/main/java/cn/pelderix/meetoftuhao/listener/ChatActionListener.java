package cn.pelderix.meetoftuhao.listener;

import cn.pelderix.meetoftuhao.bean.User;

/**
 * What the open chat page does when ChatPageController passes an event on.
 */
public interface ChatActionListener {

	/** a user was picked for a call (call-back button of a message) */
	void onUserSelected(User user);

	/** the IM connection is up again: resend what failed */
	void sendCachedMessages();

	/** new chat info was cached under this key */
	void onChatInfoLoaded(String tag);

	/** the page's state changed under this key */
	void onUiRefresh(String json);
}
