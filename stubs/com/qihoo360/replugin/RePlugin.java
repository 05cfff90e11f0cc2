/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.RePlugin). It loads no plug-in
 * code: install records a plug-in file as installed (kept in the host's SharedPreferences), and
 * isPluginInstalled and preload answer from that record. A plug-in's name is its file name
 * without the extension (".../agora.apk" installs "agora").
 */
package com.qihoo360.replugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RePlugin {
    private static final String PREFS = "replugin_installed";

    private static final Map<String, PluginInfo> installed = new HashMap<String, PluginInfo>();
    private static RePluginConfig config = new RePluginConfig();
    private static SharedPreferences prefs;

    /** Called by RePluginApplication once the host's context is attached. */
    static synchronized void attach(Context context, RePluginConfig hostConfig) {
        config = hostConfig;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        installed.clear();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            installed.put(e.getKey(), new PluginInfo(e.getKey(), String.valueOf(e.getValue())));
        }
    }

    /** Adds the MD5 of a certificate that plug-ins may be signed with (none is checked here). */
    public static synchronized void addCertSignature(String signature) {
    }

    public static synchronized boolean isPluginInstalled(String name) {
        return name != null && installed.containsKey(name);
    }

    /**
     * Installs the plug-in file at path: returns its PluginInfo, or null when the file cannot be
     * read. Reports the outcome to the host's event callbacks.
     */
    public static PluginInfo install(String path) {
        File file = path == null ? null : new File(path);
        RePluginEventCallbacks events;
        PluginInfo info = null;
        synchronized (RePlugin.class) {
            events = config.getEventCallbacks();
            if (file != null && file.isFile() && file.canRead() && file.length() > 0) {
                // The file is recorded where it lies and never copied, unlike RePlugin, which
                // copies the plug-in into its own folder, so preload here depends on the original
                // file staying in place.
                info = new PluginInfo(nameOf(file), file.getPath());
                installed.put(info.getName(), info);
                if (prefs != null) {
                    prefs.edit().putString(info.getName(), info.getPath()).apply();
                }
            }
        }
        if (events != null) {
            if (info != null) {
                events.onInstallPluginSucceed(info);
            } else {
                events.onInstallPluginFailed(path, RePluginEventCallbacks.InstallResult.READ_PKG_INFO_FAIL);
            }
        }
        return info;
    }

    /** Whether the plug-in is installed and its file is still there to be loaded. */
    public static synchronized boolean preload(PluginInfo info) {
        if (info == null) {
            return false;
        }
        PluginInfo recorded = installed.get(info.getName());
        return recorded != null && recorded.getPath().equals(info.getPath())
                && new File(recorded.getPath()).isFile();
    }

    private static String nameOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
