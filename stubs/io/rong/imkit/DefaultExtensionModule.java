/* Stand-in for the RongCloud IM SDK (io.rong.*): the kit's own input-bar module, registered at start. */
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
