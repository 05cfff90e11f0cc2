/* Stand-in for the RongCloud IM SDK (io.rong.*): push registration. No push service exists here, so it
 * only records which registrations were asked for. */
package io.rong.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class RongPushClient {
    private static final Set<String> requested = new LinkedHashSet<String>();

    public static void registerMiPush(Context context, String appId, String appKey) {
        synchronized (requested) {
            requested.add("mi");
        }
    }

    public static void registerHWPush(Context context) {
        synchronized (requested) {
            requested.add("hw");
        }
    }
}
