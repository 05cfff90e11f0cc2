/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.RePluginConfig): the settings
 * RePluginApplication.createConfig returns.
 */
package com.qihoo360.replugin;

public class RePluginConfig {
    private RePluginEventCallbacks eventCallbacks;

    /**
     * Whether plug-ins must be signed with a certificate added by RePlugin.addCertSignature. This
     * stand-in loads no plug-in code and checks no signature.
     */
    public RePluginConfig setVerifySign(boolean verifySign) {
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        this.eventCallbacks = eventCallbacks;
        return this;
    }

    /**
     * Drops the callbacks, so they are never asked, unlike RePlugin's config, which keeps them for
     * the host.
     */
    RePluginConfig setCallbacks(RePluginCallbacks callbacks) {
        return this;
    }

    RePluginEventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
