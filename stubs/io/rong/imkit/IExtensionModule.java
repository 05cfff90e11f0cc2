/* Stand-in for the RongCloud IM SDK (io.rong.*): a module extending the input bar, kept by
 * RongExtensionManager. */
package io.rong.imkit;

public interface IExtensionModule {
}
