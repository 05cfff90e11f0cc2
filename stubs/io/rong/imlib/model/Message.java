/* Stand-in for the RongCloud IM SDK (io.rong.*): one message of a conversation. The store in RongIMClient
 * gives it its id, time, sender, direction and status. */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENT, READ, RECEIVED, FAILED
    }

    public static class ReceivedStatus {
        private final int flag;

        /** Bit 1 of the flag marks the message as read. */
        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            return (flag & 1) != 0;
        }
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageContent content;
    private String senderUserId;
    private int messageId;
    private long sentTime;
    private String uId;
    private MessageDirection messageDirection;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    /** Name of the content type (the simple class name of the content). */
    public String getObjectName() {
        // Unlike RongCloud's Message, which returns the registered object name of the content type
        // (such as "RC:TxtMsg" for text), this stub returns the simple class name, such as
        // "TextMessage".
        return content == null ? null : content.getClass().getSimpleName();
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /** Id given by the message service to a sent or received message; null for messages only inserted locally. */
    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeSerializable(content);
        dest.writeString(senderUserId);
        dest.writeInt(messageId);
        dest.writeLong(sentTime);
        dest.writeString(uId);
        dest.writeString(messageDirection == null ? null : messageDirection.name());
        dest.writeString(sentStatus == null ? null : sentStatus.name());
        dest.writeInt(receivedStatus == null ? -1 : receivedStatus.getFlag());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message m = new Message();
            String type = in.readString();
            m.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
            m.targetId = in.readString();
            m.content = (MessageContent) in.readSerializable();
            m.senderUserId = in.readString();
            m.messageId = in.readInt();
            m.sentTime = in.readLong();
            m.uId = in.readString();
            String direction = in.readString();
            m.messageDirection = direction == null ? null : MessageDirection.valueOf(direction);
            String status = in.readString();
            m.sentStatus = status == null ? null : SentStatus.valueOf(status);
            int flag = in.readInt();
            m.receivedStatus = flag < 0 ? null : new ReceivedStatus(flag);
            return m;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
