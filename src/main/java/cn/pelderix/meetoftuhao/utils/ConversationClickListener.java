/*
 * Handles taps inside RongIM conversation screens. A portrait tap opens another user's home page,
 * and a tap on a text or rich-content message with a non-empty extra field is passed to
 * MessageStateManager.tryHandleLink. Long clicks and link clicks return false, which leaves them
 * to the kit's default handling; a true result tells the kit the event was consumed.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.user.activity.OtherHomePageActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class ConversationClickListener implements RongIM.ConversationBehaviorListener {
    public ConversationClickListener() {
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        try {
            long userId = Long.parseLong(userInfo.getUserId());
            // Ids that do not parse, or are 10000 or below, are not treated as ordinary users;
            // "10000" or "abc" return false and start no activity.
            if(userId <= 10000L) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        Intent intent = new Intent();
        // Clicking one's own portrait opens nothing
        if(Long.parseLong(userInfo.getUserId()) != MyApplication.currentUser.getUserId().longValue()) {
            intent.setClass(context, OtherHomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            // The clicked user's id is passed as a long extra.
            intent.putExtra(StringDecoder.decode(""), Long.parseLong(userInfo.getUserId()));
            context.startActivity(intent);
        }

        // True is returned even for one's own portrait, so the kit takes no further action for
        // that tap.
        return true;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {

        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        MessageContent msgContent = message.getContent();
        String extra = null;
        boolean mayHandleLink = false;
        // Only text and rich-content messages can lead to link handling. Image and voice extras
        // are read but never acted on, and any other content type leaves extra null.
        if(msgContent instanceof TextMessage) {
            extra = ((TextMessage)msgContent).getExtra();
            mayHandleLink = true;
        } else if(msgContent instanceof ImageMessage) {
            extra = ((ImageMessage)msgContent).getExtra();
            mayHandleLink = false;
        } else if(msgContent instanceof VoiceMessage) {
            extra = ((VoiceMessage)msgContent).getExtra();
            mayHandleLink = false;
        } else if(msgContent instanceof RichContentMessage) {
            extra = ((RichContentMessage)msgContent).getExtra();
            mayHandleLink = true;
        }

        // The result is true only when tryHandleLink reports that it handled the extra; otherwise
        // the kit's default click handling runs.
        return !mayHandleLink?false:(extra != null && extra.length() > 0?MessageStateManager.tryHandleLink(context, extra, message):false);
    }
}
