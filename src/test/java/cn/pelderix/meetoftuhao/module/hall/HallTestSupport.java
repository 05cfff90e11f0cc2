/*
 * Shared steps for the hall tests. startHall builds HallActivity with the extra LoadingActivity
 * passes, answers its connectivity lookup and runs setup. It then clears the shared key that made
 * the first-page request fail and idles the main looper. sentCodes reads TaskRegistry's static map
 * to list the result codes of the requests a screen has started, in start order.
 */
package cn.pelderix.meetoftuhao.module.hall;

import static cn.pelderix.meetoftuhao.AppTestSupport.answerHiddenServiceName;
import static cn.pelderix.meetoftuhao.AppTestSupport.clearSharedPreferenceKey;
import static cn.pelderix.meetoftuhao.AppTestSupport.getField;

import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;

import frame.base.TaskThread;
import frame.http.TaskRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test support for the hall and mine screens (sign-in and the shared helpers: AppTestSupport). */
public final class HallTestSupport {

    /**
     * The class holds only static helpers and has no instances.
     */
    private HallTestSupport() {
    }

    /**
     * Starts the hall as LoadingActivity.goToHall does once the location is ready (boolean extra, key hidden).
     * The start ends where the hidden keys meet: the first-page request reads the stored location under "",
     * where EventShortcuts.onEnterHall has just stored the analytics session start (a long). The helper
     * clears that key and lets the screen go on.
     */
    public static ActivityController<HallActivity> startHall() {
        ActivityController<HallActivity> controller = Robolectric.buildActivity(HallActivity.class,
                new Intent().putExtra("", true));
        // Answered before setup, because the screen's network check runs during the lifecycle
        // steps.
        answerHiddenServiceName(controller.get(), Context.CONNECTIVITY_SERVICE);
        try {
            controller.setup();
        } catch (ClassCastException sharedKey) {
            // the first-page request met the analytics long under the shared key "" (see above)
        }
        // Clearing the key removes the stored long, so work queued after the failed request no
        // longer meets it when the looper is idled.
        clearSharedPreferenceKey();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The result codes of the requests a screen has started, in order (TaskRegistry keeps every task it starts). */
    @SuppressWarnings("unchecked")
    public static List<Integer> sentCodes(Object screen) {
        // The map is keyed by the listener that started the tasks, so the screen itself is the
        // key.
        Vector<TaskThread> started = ((Map<Object, Vector<TaskThread>>) getField(TaskRegistry.class, "tasksByListener"))
                .get(screen);
        List<Integer> codes = new ArrayList<>();
        // A screen that started no request has no entry, and the result is then an empty list
        // rather than null.
        if (started != null) {
            for (TaskThread task : started) {
                // Each task keeps the code it was started with, and the Vector keeps start order.
                codes.add((Integer) getField(task, "resultCode"));
            }
        }
        return codes;
    }
}
