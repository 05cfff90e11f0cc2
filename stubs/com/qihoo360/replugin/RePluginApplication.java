/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.RePluginApplication): the
 * Application base class of a plug-in host. When the base context is attached it asks the
 * subclass for its config (createConfig) and its callbacks (createCallbacks) and hands both to
 * RePlugin.
 */
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePluginConfig config = createConfig();
        if (config == null) {
            config = new RePluginConfig();
        }
        RePluginCallbacks callbacks = createCallbacks();
        if (callbacks != null) {
            config.setCallbacks(callbacks);
        }
        RePlugin.attach(this, config);
    }

    /** The host's RePlugin settings; a subclass overrides it to set its own. */
    protected RePluginConfig createConfig() {
        return new RePluginConfig();
    }

    /** The host's hooks; a subclass overrides it to supply its own. */
    protected RePluginCallbacks createCallbacks() {
        return new RePluginCallbacks(this);
    }
}
