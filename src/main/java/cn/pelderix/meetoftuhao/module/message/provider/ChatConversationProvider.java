/*
 * Binds the text part of a private conversation row. newView inflates the row and keeps its two
 * text views in a holder tag, and bindView fills them from a UIConversation. The summary is not
 * built here; it is asked of whichever message template the kit has registered for the class of
 * the latest content.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * The middle of a private conversation's row in the conversation list: the peer's name and a
 * summary of the latest message, written by the message template registered for its content
 * (TextMessageSpanProvider, RichContentItemProvider, InfoNotificationItemProvider).
 * ConversationAdapter draws the portrait, the unread count and the time around it.
 */
@ConversationProviderTag(conversationType = "private")
public class ChatConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_conversation, group, false);
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.chat_conversation_title_tv);
        holder.contentText = (TextView) view.findViewById(R.id.chat_conversation_content_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleText.setText(data.getUIConversationTitle());
        MessageContent content = data.getMessageContent();
        // Two cases give no template: a conversation with no latest content, and a content class
        // that has no registered template.
        IContainerItemProvider.MessageProvider template = content == null ? null
                : RongContext.getInstance().getMessageTemplate(content.getClass());
        // Setting null in those cases still clears the summary a recycled row showed for an
        // earlier conversation.
        holder.contentText.setText(template == null ? null : template.getContentSummary(content));
    }

    /**
     * Looked up through the view's tag, so bindView does no findViewById per row.
     */
    private static class ViewHolder {
        TextView titleText;
        TextView contentText;
    }
}
