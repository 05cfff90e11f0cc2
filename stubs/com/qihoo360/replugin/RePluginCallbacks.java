/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.RePluginCallbacks): the host's
 * hooks, created by RePluginApplication.createCallbacks.
 */
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class RePluginCallbacks {
    protected final Context context;

    public RePluginCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Asked when an activity of a plug-in that is not installed is to be started. Returns whether
     * the host handled it; by default it does not.
     */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
