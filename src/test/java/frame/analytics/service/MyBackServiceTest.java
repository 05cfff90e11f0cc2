/*
 * Runs the whole analytics upload in one test and checks two calls on an empty queue separately.
 * The upload test waits on EventReporter.fallbackMode, which is true while the upload runs and
 * false once it ends. Events reported in between are set aside and then join the kept queue. reset
 * restores the server setting and that static flag after each test.
 */
package frame.analytics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.EventReporter;
import frame.analytics.EventShortcuts;
import frame.analytics.params.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The analytics queue: 30 queued events start MyBackService, which builds the user-event request from the queue
 * and runs it; the analytics setting points it at a LoopbackServer on this machine. The uploader encodes the body
 * with a hidden charset (""), so the upload fails before sending, and the service must keep the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBackServiceTest {

    /** the setting as the build gives it (surefire points it at this machine) */
    private static final String SETTING_BEFORE = System.getProperty(AnalyticsServer.PROPERTY, "http://127.0.0.1:9/");

    @After
    public void reset() {
        // Puts back the setting the build gave, so later tests don't send to this test's closed
        // server.
        System.setProperty(AnalyticsServer.PROPERTY, SETTING_BEFORE);
        AppTestSupport.resetAppState();
        // The flag is static, so a test that stops mid-upload would otherwise leave it true for
        // the next one.
        EventReporter.fallbackMode = false;
    }

    @Test
    public void queuedEventsStartTheUploadWhichKeepsThemWhenItFails() throws Exception {
        User user = AppTestSupport.signIn(42L, 0);
        // try-with-resources closes the server even when an assertion fails.
        try (LoopbackServer server = new LoopbackServer("{\"\":0}")) {
            System.setProperty(AnalyticsServer.PROPERTY, server.url());
            // Confirms the request is built against the local server before any event is queued.
            assertEquals(server.url(), frame.analytics.net.EventReporter.buildUserEvent(user, false, new JSONObject()).getUrl());

            Application app = RuntimeEnvironment.getApplication();
            // 29 events stay below the threshold of 30, so no service has started yet.
            for (int i = 0; i < 29; i++) {
                EventShortcuts.reportEventValue("9.90");
            }
            assertEquals(null, shadowOf(app).getNextStartedService());
            // The 30th event reaches the threshold and starts MyBackService.
            EventShortcuts.reportEventValue("9.90");
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MyBackService.class.getName(), started.getComponent().getClassName());

            ServiceController<MyBackService> controller = Robolectric.buildService(MyBackService.class, started).create();
            // Runs onStartCommand as the system would, with flags 0 and start id 1.
            controller.startCommand(0, 1);
            // The flag is already true when startCommand returns, while the upload has yet to end.
            assertTrue(EventReporter.fallbackMode);
            EventShortcuts.reportEventValue("19.90"); // arrives while the upload runs: kept aside
            AppTestSupport.idleUntil("the end of the failed upload", () -> !EventReporter.fallbackMode);
            // 31 is the 30 events the failed upload kept plus the one set aside during it.
            assertEquals(31, EventReporter.loadMicrospot().count());
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        }
    }

    @Test
    public void flushSessionWithNothingQueuedKeepsNoQueue() {
        EventReporter.flushSession();
        // Nothing was queued, so no stored queue is made and loadMicrospot gives null.
        assertNull(EventReporter.loadMicrospot());
    }

    @Test
    public void commitPendingWithNothingQueuedKeepsNoQueue() {
        EventReporter.commitPending();
        assertNull(EventReporter.loadMicrospot());
    }
}
