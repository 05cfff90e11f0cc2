/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig): the channel lookup.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {
    private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";
    private static final String UNKNOWN_CHANNEL = "Unknown";

    /**
     * The channel written in the manifest's UMENG_CHANNEL meta-data, or "Unknown" when there is
     * none or it cannot be read (also for a null context).
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(CHANNEL_META_DATA);
                if (channel != null && channel.toString().trim().length() > 0) {
                    return channel.toString().trim();
                }
            }
        } catch (Exception e) {
            // no context or no package info: the SDK's unknown channel
        }
        return UNKNOWN_CHANNEL;
    }
}
