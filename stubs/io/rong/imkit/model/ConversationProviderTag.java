/* Stand-in for the RongCloud IM SDK (io.rong.*): marks a conversation template with the conversation type it
 * draws, written as Conversation.ConversationType.getName() (e.g. "private"). */
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
    String conversationType();
}
