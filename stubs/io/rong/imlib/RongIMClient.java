/* Stand-in for the RongCloud IM SDK (io.rong.*): the session and the on-device message store.
 *
 * There is no message server here. connect(token) signs in any non-empty token, and the token names the
 * signed-in user: the session's user id is the token itself (so a test gives the user a token equal to
 * his user id). Sent and inserted messages are kept in memory in this singleton, with ids counted from 1.
 * Sending while no session is connected fails with ErrorCode.NOT_CONNECTED and keeps the message as FAILED.
 *
 * Tests (only tests) deliver an incoming message with RongIMClient.getInstance().receive(message), e.g.
 * receive(Message.obtain("42", ConversationType.PRIVATE, TextMessage.obtain("hi"))): the sender is the
 * target id unless set, the message is stored as unread (command messages are not stored) and handed to
 * the registered OnReceiveMessageListener. Listeners are called on the caller's thread.
 */
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    /**
     * This stub has a single error code; the RongCloud ErrorCode enum has many, each carrying a
     * numeric code.
     */
    public enum ErrorCode {
        NOT_CONNECTED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    /** Kept per conversation: its top flag and whether it shows in the conversation list. */
    private static class Record {
        final Conversation.ConversationType type;
        final String targetId;
        boolean top;
        boolean listed;

        Record(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Object lock = new Object();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Record> records = new LinkedHashMap<String, Record>();
    private final Set<Integer> unreadIds = new HashSet<Integer>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<Runnable>();
    private int nextMessageId = 1;
    private String currentUserId;
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---- session ----

    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.connectSession(token, callback);
    }

    /**
     * Here the callback and status listener run before connect returns; in the RongCloud SDK they
     * are called later, once the server has answered.
     */
    private void connectSession(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        synchronized (lock) {
            currentUserId = token;
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
        reportStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** Ends the session; the stored messages stay on the device. */
    public void disconnect() {
        boolean wasConnected;
        synchronized (lock) {
            wasConnected = currentUserId != null;
            currentUserId = null;
        }
        if (wasConnected) {
            reportStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    private void reportStatus(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    /** User id of the connected session, or null. */
    public String getCurrentUserId() {
        synchronized (lock) {
            return currentUserId;
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    // ---- change listeners (the conversation views and unread observers) ----

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Tells the views that the store or the user info they show has changed. */
    public void notifyChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    // ---- sending and receiving ----

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        boolean connected;
        synchronized (lock) {
            connected = currentUserId != null;
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            if (connected) {
                message.setUId(UUID.randomUUID().toString());
            }
            store(message, false);
        }
        notifyChanged();
        if (callback != null) {
            callback.onAttached(message);
            // Success is reported at once, before sendMessage returns; the RongCloud SDK reports
            // it only after the server has accepted the message.
            if (connected) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
            }
        }
    }

    /** Test-only entry: a message arriving from the target of the conversation (see the top comment). */
    public void receive(Message message) {
        OnReceiveMessageListener listener;
        synchronized (lock) {
            if (currentUserId == null) {
                throw new IllegalStateException("no connected session receives messages");
            }
            if (message.getSenderUserId() == null) {
                message.setSenderUserId(message.getTargetId());
            }
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            if (message.getSentTime() == 0) {
                message.setSentTime(System.currentTimeMillis());
            }
            if (message.getUId() == null) {
                message.setUId(UUID.randomUUID().toString());
            }
            if (message.getReceivedStatus() == null) {
                message.setReceivedStatus(new Message.ReceivedStatus(0));
            }
            if (!(message.getContent() instanceof CommandMessage)) {
                store(message, true);
            }
            listener = receiveListener;
        }
        notifyChanged();
        if (listener != null) {
            // The remaining count is always 0 in this stub; the RongCloud SDK passes how many
            // messages of the current batch are still to come.
            listener.onReceived(message, 0);
        }
    }

    /**
     * Stores a message made on this device. Without a given direction it is SEND when the sender is the
     * session's user, else RECEIVE; a RECEIVE message counts as unread unless its received status says read.
     */
    public Message insertMessage(Message message, String senderUserId, long sentTime, Message.MessageDirection direction) {
        synchronized (lock) {
            boolean own = direction == null ? senderUserId != null && senderUserId.equals(currentUserId)
                    : direction == Message.MessageDirection.SEND;
            message.setSenderUserId(senderUserId);
            message.setSentTime(sentTime);
            message.setMessageDirection(own ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            if (own) {
                message.setSentStatus(Message.SentStatus.SENT);
            } else if (message.getReceivedStatus() == null) {
                message.setReceivedStatus(new Message.ReceivedStatus(0));
            }
            store(message, !own);
        }
        notifyChanged();
        return message;
    }

    private void store(Message message, boolean incoming) {
        message.setMessageId(nextMessageId++);
        messages.add(message);
        record(message.getConversationType(), message.getTargetId()).listed = true;
        if (incoming && !message.getReceivedStatus().isRead()) {
            unreadIds.add(message.getMessageId());
        }
    }

    private Record record(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Record record = records.get(key);
        if (record == null) {
            record = new Record(type, targetId);
            records.put(key, record);
        }
        return record;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private static boolean inConversation(Message m, Conversation.ConversationType type, String targetId) {
        return m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId);
    }

    // ---- reading and changing the store ----

    /** Up to count messages of a conversation, newest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> result = new ArrayList<Message>();
        synchronized (lock) {
            for (Message m : messages) {
                if (inConversation(m, type, targetId)) {
                    result.add(m);
                }
            }
        }
        Collections.sort(result, NEWEST_FIRST);
        int limit = Math.max(0, count);
        return result.size() > limit ? new ArrayList<Message>(result.subList(0, limit)) : result;
    }

    private static final Comparator<Message> NEWEST_FIRST = new Comparator<Message>() {
        @Override
        public int compare(Message a, Message b) {
            if (a.getSentTime() != b.getSentTime()) {
                return a.getSentTime() > b.getSentTime() ? -1 : 1;
            }
            return b.getMessageId() - a.getMessageId();
        }
    };

    /** The listed conversations: top ones first, then by their newest message. */
    public List<Conversation> getConversationList() {
        List<Conversation> result = new ArrayList<Conversation>();
        synchronized (lock) {
            for (Record record : records.values()) {
                if (!record.listed) {
                    continue;
                }
                Message latest = null;
                int unread = 0;
                for (Message m : messages) {
                    if (inConversation(m, record.type, record.targetId)) {
                        if (latest == null || NEWEST_FIRST.compare(m, latest) < 0) {
                            latest = m;
                        }
                        if (unreadIds.contains(m.getMessageId())) {
                            unread++;
                        }
                    }
                }
                result.add(new Conversation(record.type, record.targetId, record.top, unread, latest));
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                long ta = a.getLatestMessage() == null ? 0 : a.getLatestMessage().getSentTime();
                long tb = b.getLatestMessage() == null ? 0 : b.getLatestMessage().getSentTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return result;
    }

    public boolean deleteMessages(int[] messageIds) {
        boolean removed = false;
        synchronized (lock) {
            for (int id : messageIds) {
                for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                    if (it.next().getMessageId() == id) {
                        it.remove();
                        unreadIds.remove(id);
                        removed = true;
                    }
                }
            }
        }
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    /** Takes a sent or received message back: it leaves the store. Returns false for a local-only message. */
    public boolean recallMessage(Message message) {
        if (TextUtils.isEmpty(message.getUId())) {
            return false;
        }
        return deleteMessages(new int[]{message.getMessageId()});
    }

    /** Takes a conversation off the list; its messages stay. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        synchronized (lock) {
            Record record = records.get(key(type, targetId));
            if (record == null) {
                return false;
            }
            record.listed = false;
            record.top = false;
            for (Message m : messages) {
                if (inConversation(m, type, targetId)) {
                    unreadIds.remove(m.getMessageId());
                }
            }
        }
        notifyChanged();
        return true;
    }

    public boolean setConversationToTop(Conversation.ConversationType type, String targetId, boolean top) {
        synchronized (lock) {
            Record record = record(type, targetId);
            record.top = top;
            record.listed = true;
        }
        notifyChanged();
        return true;
    }

    public boolean setMessageSentStatus(int messageId, Message.SentStatus status) {
        boolean found = false;
        synchronized (lock) {
            for (Message m : messages) {
                if (m.getMessageId() == messageId) {
                    m.setSentStatus(status);
                    found = true;
                }
            }
        }
        if (found) {
            notifyChanged();
        }
        return found;
    }

    /** Marks every message of a conversation read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean changed = false;
        synchronized (lock) {
            for (Message m : messages) {
                if (inConversation(m, type, targetId) && unreadIds.remove(m.getMessageId())) {
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** Unread messages in conversations of the given types. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        synchronized (lock) {
            for (Message m : messages) {
                if (unreadIds.contains(m.getMessageId())) {
                    for (Conversation.ConversationType type : types) {
                        if (m.getConversationType() == type) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }
}
