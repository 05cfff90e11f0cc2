/* Stand-in for the RongCloud IM SDK (io.rong.*): a text message with an optional extra. */
package io.rong.message;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;

/**
 * Unlike the SDK's TextMessage, which encodes to JSON and lets callers read back its mentions,
 * this stub only stores the fields.
 */
public class TextMessage extends MessageContent {
    private String content;
    private String extra;
    private MentionedInfo mentionedInfo;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }
}
