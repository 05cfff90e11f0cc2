/* Stand-in for the RongCloud IM SDK (io.rong.*): templates that draw one row of a message or conversation
 * list. Register them with RongIM.registerMessageTemplate / registerConversationTemplate. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    /** Draws messages whose content is K; marked with @ProviderTag(messageContent = K.class). */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View view, int position, K content, UIMessage message);

        /** One line for the conversation list. */
        public abstract Spannable getContentSummary(K data);

        /**
         * The RongCloud MessageProvider also has a long-click handler for a row; this stub has
         * none, so a template here cannot override it.
         */
        public abstract void onItemClick(View view, int position, K content, UIMessage message);
    }

    /** Draws conversations; marked with @ConversationProviderTag(conversationType = "..."). */
    interface ConversationProvider<T> extends IContainerItemProvider {
        void bindView(View view, int position, T data);
    }
}
