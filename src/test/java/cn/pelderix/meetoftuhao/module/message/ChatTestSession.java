package cn.pelderix.meetoftuhao.module.message;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.listener.ChatActionListener;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the chat tests: a signed-in user with an IM session.
 *
 * MyApplication.onCreate runs RongIM.init and initRongListeners only in its main-process branch, which is
 * skipped here (getProcessName asks for the system service named by a hidden string, ""), so signIn runs
 * those two calls itself, as that branch would. No parser sets User.rongToken, certifyState or the quota and
 * call fields of UserDataConfig (they have no setters), so the tests set them by reflection. The IM
 * stand-in's connect takes the token as the user id.
 */
public final class ChatTestSession {

    private ChatTestSession() {
    }

    public static User signIn(long userId) {
        User user = new User();
        user.setUserId(userId);
        user.setNickname("me");
        user.setHeadImg("http://img.test/me.png");
        user.setExperience(0);
        user.setLongitude(0d);
        set(user, "rongToken", String.valueOf(userId));
        MyApplication.currentUser = user;
        MyApplication.userDataConfig = new UserDataConfig();
        clearStore();
        RongIM.init(RuntimeEnvironment.getApplication());
        MyApplication.initRongListeners();
        return user;
    }

    /** Undoes the static state signIn and the chat screens leave behind. */
    public static void signOut() {
        clearStore();
        RongIMClient.getInstance().disconnect();
        RongIM.getInstance().setSendMessageListener(null);
        RongIM.setConversationBehaviorListener(null);
        RongIM.setConversationListBehaviorListener(null);
        RongIM.setOnReceiveMessageListener(null);
        RongIM.setConnectionStatusListener(null);
        ChatPageController.getInstance().setListener((ChatActionListener) null);
        MyApplication.currentUser = null;
        MyApplication.userDataConfig = new UserDataConfig();
        MyApplication.userInfoCache.clear();
        MyApplication.currentChatId = null;
        MyApplication.recallEnabled = false;
        BaseActivity.currentActivity = null;
    }

    /** The IM store lives as long as the test JVM: empty the conversations earlier tests left. */
    private static void clearStore() {
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            List<Message> messages = RongIMClient.getInstance().getLatestMessages(conversation.getConversationType(),
                    conversation.getTargetId(), Integer.MAX_VALUE);
            int[] ids = new int[messages.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = messages.get(i).getMessageId();
            }
            RongIMClient.getInstance().deleteMessages(ids);
            RongIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId());
        }
    }

    public static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
