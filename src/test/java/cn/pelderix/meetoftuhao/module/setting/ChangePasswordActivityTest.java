/*
 * Robolectric tests for account settings in CashSetActivity, the password change screen and the
 * feedback screen. Each test builds the screen with setup() and drives it with clicks and typed
 * text. For server steps it either sends the screen's own request to a LoopbackServer and passes
 * the answer to onSuccess, or builds a reply with LoopbackServer.reply. signIn gives every test a
 * current user, and resetAppState clears it afterwards.
 */
package cn.pelderix.meetoftuhao.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.user.activity.FindPassActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;

import frame.util.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account settings, change password and feedback. Replies come from LoopbackServer: the test sends the screen's
 * own request (RequestFactory) there and hands the reply to onSuccess as RequestTask does. Hidden keys decode
 * to "", so a reply carries its code and message under the key "".
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void signIn() {
        AppTestSupport.signIn(42L, 0);
    }

    @After
    public void signOut() {
        AppTestSupport.resetAppState();
    }

    @Test
    public void accountSettingsShowThePhoneAndOpenChangePassword() {
        // Storing a number before the page is built makes it show the bound-phone row; without one
        // the page offers phone binding instead, as the next test checks.
        NetUtil.putString("", "13800000000"); // the bound-phone key is hidden ("")
        CashSetActivity cashSet = Robolectric.buildActivity(CashSetActivity.class).setup().get();
        assertEquals(View.VISIBLE, cashSet.findViewById(R.id.pay_account_bind_phone_rl).getVisibility());
        assertEquals("13800000000", ((TextView) cashSet.findViewById(R.id.pay_account_bind_phone_tx)).getText().toString());
        // The password row opens ChangePasswordActivity, and the return area finishes the settings
        // page.
        cashSet.findViewById(R.id.pay_account_set_password_rl).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), AppTestSupport.startedClass(cashSet));
        cashSet.findViewById(R.id.pay_account_set_return_ll).performClick();
        assertTrue(cashSet.isFinishing());
    }

    @Test
    public void accountSettingsWithoutBoundPhoneOfferPhoneBinding() {
        // With no phone stored, the bound row is hidden and the binding row leads to
        // PhoneBoundActivity.
        CashSetActivity cashSet = Robolectric.buildActivity(CashSetActivity.class).setup().get();
        assertEquals(View.GONE, cashSet.findViewById(R.id.pay_account_bind_phone_rl).getVisibility());
        View bindNew = cashSet.findViewById(R.id.pay_bind_phone_new_rl);
        assertEquals(View.VISIBLE, bindNew.getVisibility());
        bindNew.performClick();
        assertEquals(PhoneBoundActivity.class.getName(), AppTestSupport.startedClass(cashSet));
    }

    @Test
    public void changePasswordJob() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText newPassword = activity.findViewById(R.id.change_pass_new_et);
        View toggle = activity.findViewById(R.id.change_pass_new_img);
        // The new-password field starts with its text visible, and each click on the toggle
        // switches it between masked and plain.
        assertFalse(newPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertTrue(newPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertFalse(newPassword.getTransformationMethod() instanceof PasswordTransformationMethod);

        // the screen's request for the change; the server accepts it and the screen closes
        try (LoopbackServer server = new LoopbackServer("{\"\":0}")) {
            // The reply is handed to onSuccess with code 111. One hit confirms the server got
            // exactly one request, and the accepting reply finishes the screen.
            activity.onSuccess(server.send(RequestFactory.buildChangePasswordRequest("old-pass", "new-pass")), 111);
            assertEquals(1, server.hits.get());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeIsRefusedWithoutBothPasswordsOrByTheServer() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View change = activity.findViewById(R.id.setting_changepassword_change_btn);
        // With both fields empty the change is refused by a toast, and no dialog is shown.
        change.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Reset so that the next check sees only the toast from the second click.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.change_pass_old_et)).setText("old-pass");
        // The old password alone is still refused, because both fields must be filled.
        change.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A refusal reply shows the server's message as a toast and leaves the screen open.
        activity.onSuccess(LoopbackServer.reply("{\"\":\"7\"}", RequestFactory.buildChangePasswordRequest("old-pass", "new-pass")), 111);
        assertEquals("7", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgottenPasswordOpensFindPassword() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        activity.findViewById(R.id.setting_changepassword_forgetpaw_tx).performClick();
        // The forgotten-password link opens FindPassActivity with FLAG_ACTIVITY_CLEAR_TOP set and
        // closes this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPassActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackJob() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        View submit = activity.findViewById(R.id.setting_feedback_submit_ly);
        EditText text = activity.findViewById(R.id.setting_feedback_suggestion_et);

        // Text made only of spaces counts as empty: a toast appears and no dialog.
        text.setText("   ");
        submit.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        text.setText("The hall loads slowly");
        // Real text shows a dialog while the request is pending, and the accepting reply then
        // finishes the screen.
        submit.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        try (LoopbackServer server = new LoopbackServer("{\"\":0}")) {
            activity.onSuccess(server.send(RequestFactory.buildFeedbackRequest("The hall loads slowly")), 111);
            assertEquals(1, server.hits.get());
        }
        assertTrue(activity.isFinishing());
    }
}
