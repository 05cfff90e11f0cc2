/*
 * Checks that the single-call screen, opened with no one signed in, sends the user to the login
 * screen and can then be destroyed without failing. The test keeps the controller so it can run
 * onDestroy itself after preparing the service lookup. Tear-down resets the shared app state so
 * later tests start signed out.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The call screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatSingleCallActivityTest {

    @After
    public void tearDown() {
        AppTestSupport.resetAppState();
    }

    @Test
    public void withNobodySignedInItSendsToLoginAndClosesCleanly() {
        // a screen that finishes in onCreate goes straight on to onDestroy
        ActivityController<ChatSingleCallActivity> controller = Robolectric.buildActivity(ChatSingleCallActivity.class).create();
        ChatSingleCallActivity screen = controller.get();
        assertTrue(screen.isFinishing());
        assertEquals(LoginEnterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // onDestroy cancels the call notification through the notification service, asked for by a hidden name
        AppTestSupport.answerHiddenServiceName(screen, Context.NOTIFICATION_SERVICE);
        // Runs onDestroy explicitly. The test passes only if this returns without throwing, as no
        // assertion follows it.
        controller.destroy();
    }
}
