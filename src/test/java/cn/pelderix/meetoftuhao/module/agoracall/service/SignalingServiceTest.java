/*
 * Checks that Receiver's sign-in broadcast starts SignalingService only once a user is signed in
 * with calls on. It also checks that results of the service's signaling object reach the listener
 * set on SignalingManager. A dynamic proxy stands in for that listener and records each method
 * name in call order. reset removes the listener, clears the static agoraSignal and resets app
 * state, so one test's login state never reaches the next.
 */
package cn.pelderix.meetoftuhao.module.agoracall.service;

import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.SignalingManager;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Bringing up the call signaling, and the way its events reach the call screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class SignalingServiceTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void listen() {
        // records what reaches the listener the call screen sets on SignalingManager
        SignalingManager.getInstance().setListener((SignalingManager.SignalingListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SignalingManager.SignalingListener.class},
                (proxy, method, args) -> {
                    // Only the method name is kept. Arguments are ignored, and every call returns
                    // null.
                    heard.add(method.getName());
                    return null;
                }));
    }

    @After
    public void reset() {
        SignalingManager.getInstance().setListener(null);
        // The service stores its signaling object in this static field while handling a command;
        // it is cleared so the next test starts without one.
        SignalingService.agoraSignal = null;
        resetAppState();
    }

    @Test
    public void signInBroadcastStartsSignalingForSignedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        // the broadcast LoginActivity and MyApplication.onCreate send to Receiver
        Intent signIn = new Intent(app, Receiver.class).setAction(StringDecoder.decode(""));

        app.sendBroadcast(signIn);
        // The broadcast is delivered on the main looper, so it must be idled before the check.
        ShadowLooper.idleMainLooper();
        assertNull("no user signed in: no signaling", shadowOf(app).getNextStartedService());

        // This signs in user 7; the flag below then turns calls on, and both are needed before the
        // broadcast starts anything.
        signIn(7L, 0);
        MyApplication.userDataConfig.setCallEnabled(true); // as the config reply sets it
        app.sendBroadcast(signIn);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        // Only the target class is checked. The intent carries no readable command, as the comment
        // below explains.
        assertEquals(SignalingService.class.getName(), started.getComponent().getClassName());
        // CallHelper puts the command and the account under the same hidden extra name (""), so the
        // service reads no command from this intent: the next test starts it with the command alone.
    }

    @Test
    public void signalingEventsReachTheCallScreenListener() {
        // the setup command (1000) alone, as CallHelper.startSignalingService's first extra; the account
        // then reads as null, and the signaling refuses a login without an account
        Intent setup = new Intent(RuntimeEnvironment.getApplication(), SignalingService.class)
                .putExtra(SignalingService.EXTRA_COMMAND, 1000);
        // startCommand with flags 0 and start id 1 runs the setup command once, as a real start
        // would.
        Robolectric.buildService(SignalingService.class, setup).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // A setup without an account reports exactly one onLoginFailed and nothing else.
        assertEquals(List.of("onLoginFailed"), heard);

        // a login with an account, as loginSignaling makes one: its success reaches the listener as onLoginSuccess
        SignalingService.agoraSignal.login2("", "7", "", 0, "", 30, 5);
        ShadowLooper.idleMainLooper();
        // The list keeps its order, so the success is recorded after the earlier failure.
        assertEquals(List.of("onLoginFailed", "onLoginSuccess"), heard);
    }
}
