/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is sent:
 * page sessions and events are recorded on the device, in memory, and written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final int MAX_RECORDED = 1000;

    /** One recorded event: its id and attributes (empty when none were given). */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final long time;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, String>(attributes));
            this.time = System.currentTimeMillis();
        }
    }

    private static final List<Event> events = new ArrayList<Event>();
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
        Event event = new Event(eventId, attributes);
        if (events.size() == MAX_RECORDED) {
            events.remove(0);
        }
        events.add(event);
        Log.d(TAG, "event " + eventId + " " + event.attributes);
    }

    /** Closes the open page session before the app kills its process. */
    public static synchronized void onKillProcess(Context context) {
        onPause(context);
        Log.d(TAG, events.size() + " events recorded, none sent");
    }
}
