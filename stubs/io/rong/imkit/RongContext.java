/* Stand-in for the RongCloud IM SDK (io.rong.*): the kit's context (the application's) and its registry of
 * item templates. A message template is picked by the messageContent of its @ProviderTag, a conversation
 * template by the conversationType of its @ConversationProviderTag. */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private final Map<Class<?>, IContainerItemProvider.MessageProvider> messageTemplates =
            new ConcurrentHashMap<Class<?>, IContainerItemProvider.MessageProvider>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates =
            new ConcurrentHashMap<String, IContainerItemProvider.ConversationProvider>();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new RongContext(app != null ? app : context);
        }
    }

    /** Null until RongIM.init has run. */
    public static RongContext getInstance() {
        return instance;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ConversationProviderTag");
        }
        conversationTemplates.put(tag.conversationType(), provider);
    }

    /** The template drawing this content type, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return type == null ? null : messageTemplates.get(type);
    }

    /** The template drawing conversations of this type (ConversationType.getName()), or null. */
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        return conversationType == null ? null : conversationTemplates.get(conversationType);
    }

    public ConversationProviderTag getConversationProviderTag(String conversationType) {
        IContainerItemProvider.ConversationProvider provider = getConversationTemplate(conversationType);
        return provider == null ? null : provider.getClass().getAnnotation(ConversationProviderTag.class);
    }
}
