/*
 * Tests sign-in from start to finish. A guarded screen sends a signed-out user to the chooser and
 * then to LoginActivity, carrying itself as the target. A successful reply sets the current user,
 * opens the IM session, saves the session to CacheStore, sends broadcasts and returns to the
 * target with CLEAR_TOP. Other tests cover input refused before any request and a refused reply
 * that signs nobody in. Each test arranges device details and the IM kit first, and signs out
 * afterwards.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.CacheStore;

import io.rong.imlib.RongIMClient;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in: the login guard, the chooser (LoginEnterActivity) and LoginActivity.
 * The server URL is hidden (""), so each test builds the screen's request with the screen's own
 * RequestFactory call, sends it to a LoopbackServer on 127.0.0.1 and hands the reply to the
 * screen's onSuccess with the screen's request id, as RequestTask does on the main thread.
 * JSON keys the app reads are hidden too, so replies are keyed "".
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** a login reply: code 0 (optInt of an object) and a user whose fields all read 42 */
    private static final String USER_REPLY = "{\"\":{\"\":42}}";

    @Before
    public void arrangeDevice() {
        // Runs before every test, so device details are in place before any screen is built.
        AppTestSupport.arrangeDeviceInfo();
        ChatTestSession.initIm(); // a login connects the IM kit
    }

    @After
    public void reset() {
        // Undoes any login and the IM setup, so each test starts signed out.
        ChatTestSession.signOut();
    }

    @Test
    public void guardedScreenLeadsThroughChooserAndLoginBackToItself() throws Exception {
        // a signed-out user opens "Mine": the guard sends them to the chooser with Mine as target
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).create().get();
        Intent toChooser = shadowOf(mine).getNextStartedActivity();
        assertEquals(LoginEnterActivity.class.getName(), toChooser.getComponent().getClassName());
        // The target travels as a Class under the hidden extra key and is compared with the class
        // itself.
        assertEquals(MineActivity.class, toChooser.getSerializableExtra(""));
        assertTrue(mine.isFinishing());

        // The chooser is built from the guard's intent, so it receives the target and passes it on
        // to LoginActivity.
        LoginEnterActivity chooser = Robolectric.buildActivity(LoginEnterActivity.class, toChooser).setup().get();
        chooser.findViewById(R.id.login_enter_login_ll).performClick();
        Intent toLogin = shadowOf(chooser).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(MineActivity.class, toLogin.getSerializableExtra(""));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_loginName_et)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("secret");
        try (LoopbackServer server = new LoopbackServer(USER_REPLY)) {
            // readText is the screen's own way of reading its fields, so the request carries
            // exactly what the screen would send.
            JsonResult reply = server.send(RequestFactory.buildLoginRequest(
                    login.readText((EditText) login.findViewById(R.id.login_loginName_et)),
                    login.readText((EditText) login.findViewById(R.id.login_password_et))));
            // The hit is counted before onSuccess runs, proving the request left before the reply
            // was applied.
            assertEquals(1, server.hits.get());
            // 22 is the login request id.
            login.onSuccess(reply, 22);
        }

        // Every user field reads the one hidden key, so the numeric fields all give 42, while the
        // head image, read as a string, gives the inner object's JSON text.
        assertEquals(Long.valueOf(42), MyApplication.currentUser.getUserId());
        assertEquals(Integer.valueOf(42), MyApplication.currentUser.getGender());
        assertEquals("{\"\":42}", MyApplication.currentUser.getHeadImg());
        // the IM session opens with the token the reply carries (its one hidden key gives it the user's 42)
        assertEquals("42", RongIMClient.getInstance().getCurrentUserId());
        // kept across a restart: MyApplication.onCreate restores the session with this same read
        UserSaveData saved = new CacheStore<UserSaveData>().read("");
        assertEquals(Long.valueOf(42), saved.currentUser.getUserId());
        List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // the connected IM kit's unread count, then the two sign-in broadcasts to Receiver
        assertEquals(3, broadcasts.size());
        assertEquals(Receiver.class.getName(), broadcasts.get(1).getComponent().getClassName());
        // the login ends on the screen the guard was protecting
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the increase from this point is checked.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_login_btn).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        ((EditText) login.findViewById(R.id.login_loginName_et)).setText("13800000000");
        login.findViewById(R.id.login_login_btn).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // loadingDialog is never created, because both refusals happen before a request.
        assertNull(login.loadingDialog);
    }

    @Test
    public void refusedLoginShowsServerMessageAndSignsNobodyIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // reply sends the request and returns the reply in one call. Code 3 is non-zero, so the
        // login is refused, and that same 3 is the message shown in the toast.
        login.onSuccess(LoopbackServer.reply("{\"\":3}", RequestFactory.buildLoginRequest("13800000000", "wrong")), 22);
        assertEquals("3", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.currentUser);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
