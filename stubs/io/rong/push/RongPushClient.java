/* Stand-in for the RongCloud IM SDK (io.rong.*): push registration. No push service exists here, so
 * registering does nothing. */
package io.rong.push;

import android.content.Context;

public class RongPushClient {
    public static void registerMiPush(Context context, String appId, String appKey) {
    }

    public static void registerHWPush(Context context) {
    }
}
