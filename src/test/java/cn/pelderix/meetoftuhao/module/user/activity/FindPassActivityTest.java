/*
 * Walks through the forgotten-password flow. FindPassActivity asks for a code with a countdown,
 * checks the phone and code, stores them and opens ResetPassActivity, which sends the new password
 * and returns to LoginActivity. A second test shows both screens turning away empty or mismatched
 * input with a toast before any loading dialog is created. resetAppState clears stored values
 * after each test.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;

import frame.http2.Request;
import frame.util.NetUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgotten password: FindPassActivity (code and countdown, then the code check) and
 * ResetPassActivity. The server URL is hidden (""): the screens' own requests fail through the
 * framework, and a reply is got by sending the screen's RequestFactory request to a LoopbackServer
 * on 127.0.0.1 and handing it to the screen's onSuccess, as RequestTask does. Reply keys are "".
 */
@RunWith(RobolectricTestRunner.class)
public class FindPassActivityTest {

    @After
    public void reset() {
        AppTestSupport.resetAppState();
    }

    /**
     * Sets the text of the EditText with this id; the cast throws if the id belongs to another
     * view type.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void codeCountdownThenCheckedCodeResetsPasswordAndReturnsToLogin() throws Exception {
        FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        View codeButton = find.findViewById(R.id.findpass_yzm_btn);
        View countdown = find.findViewById(R.id.findpass_time_ly);
        type(find, R.id.findpass_loginname_et, "13800000000");
        codeButton.performClick();
        // Right after the click, before the request has failed, the countdown shows and the button
        // is disabled.
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertFalse(codeButton.isEnabled());
        // the code request (100) fails for its hidden URL: onStatus stops the countdown
        AppTestSupport.idleUntil("the failed code request", codeButton::isEnabled);
        // The countdown panel hides in the same step that re-enables the button.
        assertEquals(View.GONE, countdown.getVisibility());

        type(find, R.id.findpass_code_et, "1234");
        find.findViewById(R.id.findpass_next_btn).performClick();
        // loadingDialog is created only when the input passes, so seeing it showing means the
        // check request went out.
        assertTrue(find.loadingDialog.isShowing());
        // Code 0 under the hidden key counts as success. One server answers both steps, so its hit
        // count reaches 2.
        try (LoopbackServer server = new LoopbackServer("{\"\":0}")) {
            find.onSuccess(server.send(RequestFactory.buildFindPassCheckRequest("13800000000", "1234")), 101);
            // Phone and code go under the same hidden key, so the code, written second, is what is
            // left: "1234".
            assertEquals("1234", NetUtil.getString("")); // phone, then code, saved for the next step
            Intent toReset = shadowOf(find).getNextStartedActivity();
            assertEquals(ResetPassActivity.class.getName(), toReset.getComponent().getClassName());

            // The reset screen is started with the exact intent FindPass produced, so any extras
            // it carries arrive.
            ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, toReset).setup().get();
            type(reset, R.id.reset_pass_password_et, "newpass");
            type(reset, R.id.reset_pass_confirm_et, "newpass");
            reset.findViewById(R.id.reset_pass_done_btn).performClick();
            assertTrue(reset.loadingDialog.isShowing());
            // The request is built from the stored values, as the screen builds it. Both reads
            // return "1234", because both keys are the one hidden key.
            Request resetRequest = RequestFactory.buildResetPasswordRequest(
                    NetUtil.getString(""), "newpass", NetUtil.getString(""));
            // HttpRequester uses a proxy whenever its hidden proxy-host key holds text; with hidden keys
            // that is the key FindPass has just filled, so the test empties it before the loopback send.
            AppTestSupport.clearSharedPreferenceKey();
            reset.onSuccess(server.send(resetRequest), 102);
            // Two hits: both the check and the reset reached the loopback server.
            assertEquals(2, server.hits.get());
            Intent toLogin = shadowOf(reset).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
            // CLEAR_TOP sends the user back to a login screen already on the stack and drops the
            // password screens above it.
            assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(reset.isFinishing());
        }
    }

    @Test
    public void wrongInputsAreRefusedBeforeAnyRequest() {
        FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        // Toasts are counted from here, so only the increase caused by this test is checked.
        int toasts = ShadowToast.shownToastCount();
        find.findViewById(R.id.findpass_yzm_btn).performClick(); // no number
        assertEquals(View.GONE, find.findViewById(R.id.findpass_time_ly).getVisibility());
        type(find, R.id.findpass_loginname_et, "13800000000");
        find.findViewById(R.id.findpass_next_btn).performClick(); // no code
        // Two refusals give two toasts: first no number, then no code.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // null rather than hidden: the dialog is never built when input is refused.
        assertNull(find.loadingDialog);

        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        reset.findViewById(R.id.reset_pass_done_btn).performClick(); // no password
        type(reset, R.id.reset_pass_password_et, "newpass");
        type(reset, R.id.reset_pass_confirm_et, "other");
        reset.findViewById(R.id.reset_pass_done_btn).performClick(); // confirmation differs
        // Two more toasts: first no password, then a confirmation that differs.
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
        assertNull(reset.loadingDialog);
    }
}
