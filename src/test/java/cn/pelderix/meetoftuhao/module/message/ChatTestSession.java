/*
 * Gives the chat tests a signed-in user with a connected IM session, then takes it all down again.
 * signIn works in a fixed order: it signs in through AppTestSupport, sets the IM token to the id's
 * text, empties leftover conversations, starts the IM kit and adds the app's IM listeners. signOut
 * reverses this, clearing the conversations, the connection, every listener and the app's static
 * chat fields before the general reset.
 */
package cn.pelderix.meetoftuhao.module.message;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.listener.ChatActionListener;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the chat tests: a signed-in user with an IM session.
 *
 * MyApplication.onCreate runs RongIM.init and initRongListeners only in its main-process branch, which is
 * skipped here (getProcessName asks for the system service named by a hidden string, ""), so signIn runs
 * those two calls itself, as that branch would. signIn gives the user the IM token a login reply carries
 * (parseUser). The IM stand-in's connect takes the token as the user id.
 */
public final class ChatTestSession {

    private ChatTestSession() {
    }

    public static User signIn(long userId) {
        User user = AppTestSupport.signIn(userId, 0);
        // The token is the id as text, so user 20001 gets the token "20001".
        user.setRongToken(String.valueOf(userId));
        // Clears before init so that a previous test's conversations don't show in this one.
        clearConversations();
        initIm();
        MyApplication.initRongListeners();
        return user;
    }

    /** RongIM.init, as MyApplication.onCreate's main-process branch runs it before any sign-in. */
    public static void initIm() {
        RongIM.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Undoes the static state signIn and the chat screens leave behind. The IM kit outlives a test in the test
     * JVM: the unread observer initRongListeners added would still write the unread count (under the hidden
     * preference key "") in later tests, so it goes too.
     */
    public static void signOut() {
        clearConversations();
        RongIMClient.getInstance().disconnect();
        RongIM.getInstance().clearUnreadObservers();
        // Each listener is set back to null so that callbacks from this test's screens don't fire
        // during the next test.
        RongIM.getInstance().setSendMessageListener(null);
        RongIM.setConversationBehaviorListener(null);
        RongIM.setConversationListBehaviorListener(null);
        RongIM.setOnReceiveMessageListener(null);
        RongIM.setConnectionStatusListener(null);
        ChatPageController.getInstance().setListener((ChatActionListener) null);
        // The static user-info cache, the open chat id and the recall flag are reset here;
        // resetAppState runs last of all.
        MyApplication.userInfoCache.clear();
        MyApplication.currentChatId = null;
        MyApplication.recallEnabled = false;
        AppTestSupport.resetAppState();
    }

    /**
     * The IM store lives as long as the test JVM: empties the conversations a test leaves. A private conversation
     * the app has taken off the list keeps its messages in the store: the caller names its peer.
     */
    public static void clearConversations(String... unlistedPeers) {
        // Every listed conversation is cleared, whatever its type, using its own type and target
        // id.
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            clear(conversation.getConversationType(), conversation.getTargetId());
        }
        for (String peer : unlistedPeers) {
            // Unlisted peers are always treated as private conversations.
            clear(Conversation.ConversationType.PRIVATE, peer);
        }
    }

    private static void clear(Conversation.ConversationType type, String targetId) {
        // Integer.MAX_VALUE asks for every stored message of the conversation; a conversation with
        // no messages gives an empty array and nothing is deleted.
        List<Message> messages = RongIMClient.getInstance().getLatestMessages(type, targetId, Integer.MAX_VALUE);
        int[] ids = new int[messages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = messages.get(i).getMessageId();
        }
        RongIMClient.getInstance().deleteMessages(ids);
        // Messages are deleted before the conversation is removed, because removing it alone
        // leaves its messages in the store.
        RongIMClient.getInstance().removeConversation(type, targetId);
    }
}
