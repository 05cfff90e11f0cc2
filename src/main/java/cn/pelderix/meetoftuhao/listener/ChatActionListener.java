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

	/** the message limit was reached; payFlag is the key of the cleared pay state */
	void onUiRefresh(String payFlag);
}
