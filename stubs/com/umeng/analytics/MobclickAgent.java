/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is sent:
 * page sessions and events are written to the log, and the events counted.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static int eventCount;
    private static String resumedPage;
    private static long resumedAt;

    public static synchronized void onResume(Context context) {
        resumedPage = context == null ? null : context.getClass().getName();
        resumedAt = System.currentTimeMillis();
        Log.d(TAG, "resume " + resumedPage);
    }

    public static synchronized void onPause(Context context) {
        if (resumedPage != null) {
            Log.d(TAG, "pause " + resumedPage + " after " + (System.currentTimeMillis() - resumedAt) + " ms");
        }
        resumedPage = null;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attributes) {
        eventCount++;
        Log.d(TAG, "event " + eventId + " " + (attributes == null ? Collections.emptyMap() : attributes));
    }

    /** Closes the open page session before the app kills its process. */
    public static synchronized void onKillProcess(Context context) {
        onPause(context);
        Log.d(TAG, eventCount + " events recorded, none sent");
    }
}
