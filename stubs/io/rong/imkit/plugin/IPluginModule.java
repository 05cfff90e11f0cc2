/* Stand-in for the RongCloud IM SDK (io.rong.*): a plug-in of the input bar (none are offered here). */
package io.rong.imkit.plugin;

public interface IPluginModule {
}
