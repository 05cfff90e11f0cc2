/* Stand-in for the RongCloud IM SDK (io.rong.*): a module extending the input bar, kept by
 * RongExtensionManager. */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
