/* Stand-in for the RongCloud IM SDK (io.rong.*): a message as one row of the conversation view. */
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class UIMessage {
    private final Message message;
    private Message.SentStatus sentStatus;
    private SpannableStringBuilder textMessageContent;
    private String textSource;

    public UIMessage(Message message) {
        this.message = message;
        this.sentStatus = message.getSentStatus();
    }

    public Message getMessage() {
        return message;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    /** Status shown in the row; starts as the message's. */
    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    /**
     * The text of a text message as an editable span builder that the row keeps (templates add spans to it);
     * made again when the message's text changes. Null for other contents.
     */
    public SpannableStringBuilder getTextMessageContent() {
        if (!(message.getContent() instanceof TextMessage)) {
            return null;
        }
        String text = ((TextMessage) message.getContent()).getContent();
        if (text == null) {
            text = "";
        }
        if (textMessageContent == null || !TextUtils.equals(text, textSource)) {
            textSource = text;
            textMessageContent = new SpannableStringBuilder(AndroidEmoji.ensure(text));
        }
        return textMessageContent;
    }
}
