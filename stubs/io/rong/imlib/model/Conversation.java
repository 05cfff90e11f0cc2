/* Stand-in for the RongCloud IM SDK (io.rong.*): a conversation of the on-device store, as a snapshot
 * handed out by RongIMClient.getConversationList(). */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * This stub has only four conversation types; the RongCloud enum has more, such as SYSTEM
         * and CHATROOM.
         */
        PRIVATE("private"), GROUP("group"), DISCUSSION("discussion"), CUSTOMER_SERVICE("customer_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** Lower-case name, as used in the path of a conversation Uri. */
        public String getName() {
            return name;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final boolean top;
    private final int unreadMessageCount;
    private final Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId, boolean top, int unreadMessageCount,
                        Message latestMessage) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.top = top;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isTop() {
        return top;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Newest message of the conversation, or null when it holds none. */
    public Message getLatestMessage() {
        return latestMessage;
    }
}
