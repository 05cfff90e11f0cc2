/* Stand-in for the RongCloud IM SDK (io.rong.*): the input bar's image plug-in. */
package io.rong.imkit.plugin;

public class ImagePlugin implements IPluginModule {
}
