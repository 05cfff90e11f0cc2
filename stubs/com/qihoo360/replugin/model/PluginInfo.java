/*
 * Stand-in for the RePlugin plug-in host (com.qihoo360.replugin.model.PluginInfo): what
 * RePlugin.install records for an installed plug-in file.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final String path;

    public PluginInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PluginInfo{name=" + name + ", path=" + path + "}";
    }
}
