/* Stand-in for the RongCloud IM SDK (io.rong.*): a plug-in of the input bar (the image plug-in is the only one). */
package io.rong.imkit.plugin;

public interface IPluginModule {
}
