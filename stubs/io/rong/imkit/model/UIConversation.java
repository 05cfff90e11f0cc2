/* Stand-in for the RongCloud IM SDK (io.rong.*): a conversation as one row of the conversation list. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import android.net.Uri;

public class UIConversation {

    public enum UnreadRemindType {
        REMIND_WITH_COUNTING
    }

    private final Conversation conversation;
    private final UserInfo userInfo;

    /** userInfo (of the target) may be null while it is not known yet. */
    public UIConversation(Conversation conversation, UserInfo userInfo) {
        this.conversation = conversation;
        this.userInfo = userInfo;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    /** The target's name, or its id while the name is not known. */
    public String getUIConversationTitle() {
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : conversation.getTargetId();
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    /** This stand-in never gathers several conversations into one row. */
    public boolean getConversationGatherState() {
        return false;
    }

    public Uri getIconUrl() {
        return userInfo == null ? null : userInfo.getPortraitUri();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    /** Notifications are not muted here, so unread messages are always counted. */
    public UnreadRemindType getUnReadType() {
        return UnreadRemindType.REMIND_WITH_COUNTING;
    }

    /** Sent time of the newest message, 0 when there is none. */
    public long getUIConversationTime() {
        return conversation.getLatestMessage() == null ? 0 : conversation.getLatestMessage().getSentTime();
    }

    /** Content of the newest message, or null. */
    public MessageContent getMessageContent() {
        return conversation.getLatestMessage() == null ? null : conversation.getLatestMessage().getContent();
    }
}
