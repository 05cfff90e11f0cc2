/* Stand-in for the RongCloud IM SDK (io.rong.*): the IM kit entry point. It wraps the session and store of
 * RongIMClient, keeps the listeners, the user info and the unread observers, and opens a conversation with
 * a VIEW intent on rong://<package>/conversation/<type>?targetId=<id>&title=<title>, set to the app's own
 * package (the app's conversation activity must filter that Uri). Callbacks run on the caller's thread.
 * Tests (only tests) drop the unread observers with clearUnreadObservers(). */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RongIM {

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    public interface OnSendMessageListener {
        /** May change the message; returning null cancels the send. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    private static class UnreadEntry {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;
        int lastCount;

        UnreadEntry(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }
    }

    private static final RongIM INSTANCE = new RongIM();

    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static UserInfoProvider userInfoProvider;

    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();
    private final Set<String> pendingUserInfo = new HashSet<String>();
    private final ExecutorService userInfoExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RongIM-userinfo");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<UnreadEntry> unreadEntries = new CopyOnWriteArrayList<UnreadEntry>();
    private OnSendMessageListener sendMessageListener;

    private RongIM() {
        RongIMClient.getInstance().addChangeListener(new Runnable() {
            @Override
            public void run() {
                for (UnreadEntry entry : unreadEntries) {
                    int count = RongIMClient.getInstance().getUnreadCount(entry.types);
                    if (count != entry.lastCount) {
                        entry.lastCount = count;
                        entry.observer.onCountChanged(count);
                    }
                }
            }
        });
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongContext.init(context);
        // Only the text and info-notification templates are registered, while RongCloud's init
        // also registers templates for its other message types, such as images and voice.
        RongContext.getInstance().registerMessageTemplate(new TextMessageItemProvider());
        RongContext.getInstance().registerMessageTemplate(new InfoNotificationMsgItemProvider());
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** User info comes from the cache, else from the provider on a worker thread (the views refresh when it arrives). */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored and fetched info is always cached, while the SDK skips its
        // cache when the flag is false.
        userInfoProvider = provider;
    }

    public void logout() {
        // This does the same as disconnect here, while RongIM.logout also stops push notifications
        // for the user.
        RongIMClient.getInstance().disconnect();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    // ---- conversations ----

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        String pkg = context.getApplicationInfo().packageName;
        Uri uri = Uri.parse("rong://" + pkg).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(pkg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
            }
        });
    }

    /** Passes the message through the send listener (onSend, then onSent) and sends it with RongIMClient. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (listener != null) {
                    listener.onSent(message, null);
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onSent(message, SentMessageErrorCode.NOT_CONNECTED);
                }
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        });
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        insertMessage(type, targetId, senderUserId, content, System.currentTimeMillis(), callback);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
        Message message = RongIMClient.getInstance().insertMessage(Message.obtain(targetId, type, content), senderUserId,
                sentTime, null);
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setReceivedStatus(receivedStatus);
        RongIMClient.getInstance().insertMessage(message, senderUserId, sentTime, Message.MessageDirection.RECEIVE);
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = RongIMClient.getInstance().deleteMessages(messageIds);
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void recallMessage(Message message, String pushContent) {
        // pushContent is ignored, while the SDK uses it as the push text of the recall notice.
        RongIMClient.getInstance().recallMessage(message);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        List<Message> messages = RongIMClient.getInstance().getLatestMessages(type, targetId, count);
        if (callback != null) {
            callback.onSuccess(messages);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = RongIMClient.getInstance().removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = RongIMClient.getInstance().setConversationToTop(type, targetId, top);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus status,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        boolean found = RongIMClient.getInstance().setMessageSentStatus(messageId, status);
        if (callback != null) {
            callback.onSuccess(found);
        }
    }

    /** Calls the observer now with the unread count of those conversation types, and again whenever it changes. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        UnreadEntry entry = new UnreadEntry(observer, types);
        entry.lastCount = RongIMClient.getInstance().getUnreadCount(types);
        unreadEntries.add(entry);
        observer.onCountChanged(entry.lastCount);
    }

    /** Test-only: forgets every unread observer, so a test's sign-out undoes what its sign-in added. */
    public void clearUnreadObservers() {
        unreadEntries.clear();
    }

    // ---- templates ----

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    // ---- user info ----

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        RongIMClient.getInstance().notifyChanged();
    }

    /** Cached user info, or null while the provider is asked for it. */
    public UserInfo getUserInfo(final String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = userInfoCache.get(userId);
        final UserInfoProvider provider = userInfoProvider;
        if (info != null || provider == null) {
            return info;
        }
        synchronized (pendingUserInfo) {
            if (!pendingUserInfo.add(userId)) {
                return null;
            }
        }
        userInfoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo result = null;
                try {
                    result = provider.getUserInfo(userId);
                } catch (RuntimeException e) {
                    Log.e("RongIM", "user info provider failed for " + userId, e);
                }
                final UserInfo found = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pendingUserInfo) {
                            pendingUserInfo.remove(userId);
                        }
                        if (found != null) {
                            refreshUserInfoCache(found);
                        }
                    }
                });
            }
        });
        return null;
    }
}
