/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.RePluginConfig): the settings
 * RePluginApplication.createConfig returns.
 */
package com.qihoo360.replugin;

public class RePluginConfig {
    private boolean verifySign;
    private RePluginEventCallbacks eventCallbacks;
    private RePluginCallbacks callbacks;

    /**
     * Whether plug-ins must be signed with a certificate added by RePlugin.addCertSignature. Kept
     * only: this stand-in loads no plug-in code and checks no signature.
     */
    public RePluginConfig setVerifySign(boolean verifySign) {
        this.verifySign = verifySign;
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        this.eventCallbacks = eventCallbacks;
        return this;
    }

    RePluginConfig setCallbacks(RePluginCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    RePluginEventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
