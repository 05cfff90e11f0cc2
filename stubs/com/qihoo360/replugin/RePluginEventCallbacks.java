/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.RePluginEventCallbacks): the
 * events RePlugin.install reports. Each does nothing unless overridden, as in the SDK.
 */
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginEventCallbacks {

    /** Outcome of an install, given to onInstallPluginFailed. */
    public enum InstallResult {
        SUCCEED,
        READ_PKG_INFO_FAIL
    }

    protected final Context context;

    public RePluginEventCallbacks(Context context) {
        this.context = context;
    }

    public void onInstallPluginFailed(String path, InstallResult code) {
    }

    public void onInstallPluginSucceed(PluginInfo info) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }
}
