/*
 * Narrows the default input-bar plug-ins to the image plug-in and leaves the rest of the default
 * module as it is.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input bar's module, put by MyApplication in place of the kit's default one: it keeps
 * the default emoticons and, of the default plug-ins, only the image plug-in (the chat sends
 * text, voice, images and gifts; no locations or files).
 */
public class ChatExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<IPluginModule>();
        // The default list for the given conversation type is filtered. The result keeps the
        // default order, and it is empty if the default offers no ImagePlugin.
        for (IPluginModule plugin : super.getPluginModules(conversationType)) {
            if (plugin instanceof ImagePlugin) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }
}
