package cn.pelderix.meetoftuhao.module.agoracall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.SignalingManager;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.agora.AgoraAPIOnlySignal;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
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

    private final List<String> heard = new ArrayList<String>();

    @Before
    public void listen() {
        // records what reaches the listener the call screen sets on SignalingManager
        SignalingManager.getInstance().setListener((SignalingManager.SignalingListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SignalingManager.SignalingListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    @After
    public void reset() {
        SignalingManager.getInstance().setListener(null);
        SignalingService.agoraSignal = null;
        MyApplication.currentUser = null;
        MyApplication.userDataConfig = new UserDataConfig();
    }

    @Test
    public void signInBroadcastStartsSignalingForSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the broadcast LoginActivity and MyApplication.onCreate send to Receiver
        Intent signIn = new Intent(app, Receiver.class).setAction(StringDecoder.decode(""));

        app.sendBroadcast(signIn);
        ShadowLooper.idleMainLooper();
        assertNull("no user signed in: no signaling", shadowOf(app).getNextStartedService());

        User me = new User();
        me.setUserId(7L);
        MyApplication.currentUser = me;
        enableCalls();
        app.sendBroadcast(signIn);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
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
        Robolectric.buildService(SignalingService.class, setup).create().startCommand(0, 1);
        idle();
        assertEquals(List.of("onCallError"), names());

        // signed in with an account, as loginSignaling does with one
        AgoraAPIOnlySignal signal = SignalingService.agoraSignal;
        signal.login2("", "7", "", 0, "", 30, 5);
        idle();
        signal.channelInviteUser2("ch1", "9", "");          // peer offline: the invite fails
        idle();
        AgoraAPIOnlySignal.testSetPeerOnline("9", true);
        signal.queryUserStatus("9");
        idle();
        signal.channelInviteUser2("ch1", "9", "");
        idle();
        assertTrue(AgoraAPIOnlySignal.testPeerAnswers("ch1", "9", true, ""));
        idle();
        signal.channelJoin("ch1");
        idle();
        signal.channelLeave("ch1");
        idle();
        signal.channelInviteUser2("ch2", "9", "");
        idle();
        assertTrue(AgoraAPIOnlySignal.testPeerAnswers("ch2", "9", false, ""));
        idle();
        signal.channelInviteEnd("ch3", "9", 0);
        idle();
        signal.logout();
        idle();

        assertEquals(List.of("onCallError", "onCallEvent", "onCallRequest", "onSignalReceived", "onInvite",
                "onInviteAccepted", "onMessage", "onRoomClosed", "onInvite", "onInviteRejected", "onCallTimeout",
                "onCallRejected"), names());
        assertTrue(heard.contains("onSignalReceived[9, 1]"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (String h : heard) {
            names.add(h.substring(0, h.indexOf('[')));
        }
        return names;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void enableCalls() throws Exception {
        // nothing in the tree sets UserDataConfig's call switch (it has no setter and no parser line
        // fills it), so the test sets the field the call gates read
        Field callEnabled = UserDataConfig.class.getDeclaredField("callEnabled");
        callEnabled.setAccessible(true);
        callEnabled.set(MyApplication.userDataConfig, Boolean.TRUE);
    }
}
