/*
 * Exercises the end of a session for a user who is signed in and saved before each test. It covers
 * LoginGuard starting a screen for that user, logoutUser clearing the user in memory and in
 * storage, exitApp finishing every open activity, reporting through MyBackService and killing the
 * process, and restartFromActivity either going back to LoadingActivity or, from LoadingActivity,
 * ending the app. Robolectric's shadows record the started activities, the started services and
 * the kill, so the tests read those records instead of any real effect. reset clears the shared
 * static state after every test, including failed ones.
 */
package cn.pelderix.meetoftuhao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BindInvitationCodeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.FindPassActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;

import frame.analytics.service.MyBackService;
import frame.util.CacheStore;
import frame.util.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The session's end: login guard for a signed-in user, log out, exit and restart. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void signIn() {
        // A signed-in user as LoginActivity leaves it: currentUser set and saved.
        AppTestSupport.signIn(42L, 0);
        // Writes the signed-in user to storage, which the logout test later checks is cleared.
        MyApplication.saveUserData();
    }

    @After
    public void reset() {
        AppTestSupport.resetAppState();
    }

    @Test
    public void guardOpensTheScreenForSignedInUserAndLogoutDropsTheSavedSession() {
        FindPassActivity screen = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        // A user is signed in, so the guard starts the target screen itself and not the login
        // screen.
        LoginGuard.startActivityOrLogin(screen, MineActivity.class);
        assertEquals(MineActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        MyApplication.logoutUser();
        // Logout clears the in-memory user; the next check reads the stored copy.
        assertNull(MyApplication.currentUser);
        // what MyApplication.onCreate would restore at the next start
        assertNull(new CacheStore<UserSaveData>().read("").currentUser);
    }

    @Test
    public void newTaskGuardOpensTheScreenFromTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // An Application is not an activity, so starting a screen from it needs
        // FLAG_ACTIVITY_NEW_TASK, which the next assertion checks.
        LoginGuard.startActivityOrLoginNewTask(app, MineActivity.class);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), started.getComponent().getClassName());
        // Masking checks only that flag, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void exitClosesEveryScreenReportsTheSessionAndEndsTheProcess() {
        FindPassActivity first = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        BindInvitationCodeActivity second = Robolectric.buildActivity(BindInvitationCodeActivity.class).setup().get();
        // Only first is passed, yet second is finished too, so exit reaches every open activity
        // and not only the caller.
        MyApplication.exitApp(first);
        assertTrue(first.isFinishing() && second.isFinishing());
        Intent report = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyBackService.class.getName(), report.getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test's JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartReturnsToTheSplashOrEndsTheAppFromIt() {
        FindPassActivity screen = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        MyApplication.restartFromActivity(screen);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back an existing LoadingActivity and clears the screens
        // above it, instead of stacking a new one.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(NetUtil.getBoolean("")); // the forced re-login flag LoadingActivity reads
        assertTrue(screen.isFinishing());

        // from the splash itself a restart ends the app; the splash needs its start-up state:
        // the storage state in the hidden-string form and deviceInfo (see LoadingActivityTest)
        NetUtil.putBoolean("", false);
        ShadowEnvironment.setExternalStorageState("");
        AppTestSupport.arrangeDeviceInfo();
        // setup takes the splash through create, start and resume with the state arranged above.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // From the splash, a restart finishes it and kills the process instead of starting another
        // splash.
        MyApplication.restartFromActivity(loading);
        assertTrue(loading.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
