/* Stand-in for the RongCloud IM SDK (io.rong.*): the kit's own input-bar module, registered at start.
 * It offers the one plug-in this stand-in has, the image plug-in. */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // The conversation type is ignored and only the image plug-in is offered, while
        // RongCloud's default module also offers others, such as file sending.
        List<IPluginModule> plugins = new ArrayList<IPluginModule>();
        plugins.add(new ImagePlugin());
        return plugins;
    }
}
