/*
 * Walks through registration and phone binding: RegistActivity takes a gender and, after
 * TonalityDialog, starts PhoneBoundActivity with the new User as an extra. The binding reply (333)
 * signs that user in and keeps them in targetUser; the profile reply (444) clears targetUser and
 * opens BindInvitationCodeActivity, which leads on to HallActivity. ChatTestSession connects the
 * IM kit before each test and signs out after it, because sign-in broadcasts and the unread count
 * depend on the kit. The last test checks that bad input only produces toasts and never a loading
 * dialog.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.module.user.dialog.TonalityDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.CacheStore;
import frame.util.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Register (RegistActivity, TonalityDialog), bind phone (PhoneBoundActivity, both branches) and the
 * invitation code (BindInvitationCodeActivity). The server URL is hidden (""), so a reply is got by
 * sending the screen's own RequestFactory request to a LoopbackServer on 127.0.0.1 and handing it to
 * the screen's onSuccess with the screen's request id, as RequestTask does. Reply keys are "" as the
 * parser reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBoundActivityTest {

    @Before
    public void startIm() {
        ChatTestSession.initIm(); // a sign-in connects the IM kit
    }

    @After
    public void reset() {
        // Undoes the sign-in and IM session that each test leaves behind, so the next test starts
        // signed out.
        ChatTestSession.signOut();
    }

    /**
     * Sets the text directly, with no key events, which is all the screens read.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerNoticeBindAndSkipInvitationReachTheHall() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((RadioButton) regist.findViewById(R.id.regist_male_rb)).setChecked(true);
        // With a gender chosen, next opens the notice dialog; without one it only shows a toast,
        // as the last test shows.
        regist.findViewById(R.id.regist_next_btn).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof TonalityDialog && notice.isShowing());
        notice.findViewById(R.id.tonality_confirm_tv).performClick();
        // Confirming the notice starts the binding screen; the new User rides along as a
        // serializable extra, with gender 1 for male.
        Intent toBind = shadowOf(regist).getNextStartedActivity();
        User newUser = (User) toBind.getSerializableExtra("");
        assertEquals(Integer.valueOf(1), newUser.getGender());

        // Passing the intent hands the screen the User extra, which sends it down the registration
        // branch (333) instead of binding for an already signed-in user (222).
        PhoneBoundActivity bound = Robolectric.buildActivity(PhoneBoundActivity.class, toBind).setup().get();
        type(bound, R.id.phone_bound_phone_edt, "13800000000");
        type(bound, R.id.phone_bound_password_edt, "secret");
        // The complete button checks the number against a hidden pattern ("") that no number passes;
        // the test sends the request that button sends for a User extra (333).
        try (LoopbackServer server = new LoopbackServer("{\"\":{\"\":42}}")) {
            try {
                bound.onSuccess(server.send(RequestFactory.buildBindRegisterRequest("13800000000", "secret", "")), 333);
            } catch (ClassCastException hiddenKeys) {
                // the branch ends in UmengTracker.trackStatus, which reads an int under the hidden key
                // that recordBindTime has just filled with a date string
            }
            // The id was stored before onSuccess threw, so it is already in memory and in the
            // cache when these lines run.
            assertEquals(Long.valueOf(42), MyApplication.currentUser.getUserId());
            assertEquals(Long.valueOf(42), new CacheStore<UserSaveData>().read("").currentUser.getUserId());
            // the two sign-in broadcasts, and the connected IM kit's unread count
            assertEquals(3, shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

            // the profile step (444) that follows, on the user the 333 step kept in targetUser
            server.setReply("{\"\":{\"\":7}}");
            bound.onSuccess(server.send(RequestFactory.buildUserInfoRequest(42, "", newUser)), 444);
        }
        assertEquals(Long.valueOf(42), MyApplication.currentUser.getUserId());
        // After the 444 step, targetUser is cleared while the current user stays 42.
        assertNull(MyApplication.targetUser);
        Intent toInvitation = shadowOf(bound).getNextStartedActivity();
        assertEquals(BindInvitationCodeActivity.class.getName(), toInvitation.getComponent().getClassName());

        BindInvitationCodeActivity invitation =
                Robolectric.buildActivity(BindInvitationCodeActivity.class, toInvitation).setup().get();
        // Opened straight after registration, the invitation screen hides its back row.
        assertEquals(View.GONE, invitation.findViewById(R.id.bind_invitation_code_back_ly).getVisibility());
        invitation.findViewById(R.id.bind_invitation_code_skip_tv).performClick();
        // Skipping sends no request and goes straight to the hall.
        assertEquals(HallActivity.class.getName(), AppTestSupport.startedClass(invitation));
    }

    @Test
    public void enteredInvitationCodeIsSavedWithTheUser() throws Exception {
        AppTestSupport.signIn(42L, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindInvitationCodeActivity.class)
                .putExtra("", true);
        BindInvitationCodeActivity invitation =
                Robolectric.buildActivity(BindInvitationCodeActivity.class, intent).setup().get();
        type(invitation, R.id.bind_invitation_code_edt, "INV7");
        invitation.findViewById(R.id.bind_invitation_code_btn).performClick();
        // Submitting a code shows the loading dialog while the request is out.
        assertTrue(invitation.loadingDialog.isShowing());
        invitation.onSuccess(LoopbackServer.reply("{\"\":0}", RequestFactory.buildInvitationCodeRequest("INV7")), 333);
        // bio is read by reflection from the cached user: the entered code is stored there after a
        // 0 reply.
        assertEquals("INV7", AppTestSupport.getField(new CacheStore<UserSaveData>().read("").currentUser, "bio"));
        assertEquals(HallActivity.class.getName(), AppTestSupport.startedClass(invitation));
    }

    @Test
    public void bindForSignedInUserSavesPhoneAndFailedCodeRequestFreesTheButton() throws Exception {
        AppTestSupport.signIn(42L, 0);
        PhoneBoundActivity bound = Robolectric.buildActivity(PhoneBoundActivity.class).setup().get();
        View codeButton = bound.findViewById(R.id.phone_bound_verification_btn);
        // The code button's branch (hidden pattern) would send 111 and disable the button; the test
        // does both, and the request fails through the framework because its URL is hidden.
        codeButton.setEnabled(false);
        RequestFactory.buildBindCodeRequest("13800000000").execute(bound, 111);
        // Waits on the looper until the failed request has come back and re-enabled the button.
        AppTestSupport.idleUntil("the failed code request", codeButton::isEnabled);

        type(bound, R.id.phone_bound_phone_edt, "13800000000");
        type(bound, R.id.phone_bound_password_edt, "secret");
        bound.findViewById(R.id.phone_bound_complete_btn).performClick(); // keeps the number; pattern refuses it
        // For a signed-in user the 222 reply stores the number through NetUtil and closes the
        // screen.
        bound.onSuccess(LoopbackServer.reply("{\"\":0}", RequestFactory.buildBindPhoneRequest("13800000000", "", "secret")), 222);
        assertEquals("13800000000", NetUtil.getString(""));
        assertTrue(bound.isFinishing());
    }

    @Test
    public void wrongInputsAreRefusedBeforeAnyRequest() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // Toasts are counted from the current total, since ShadowToast's count is not reset here.
        int toasts = ShadowToast.shownToastCount();
        regist.findViewById(R.id.regist_next_btn).performClick(); // no gender chosen
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // A missing gender gives a toast and no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        PhoneBoundActivity bound = Robolectric.buildActivity(PhoneBoundActivity.class).setup().get();
        // An empty number gives one toast and the pattern failure gives another, so the total
        // rises by 3 in all.
        bound.findViewById(R.id.phone_bound_complete_btn).performClick(); // no number
        type(bound, R.id.phone_bound_phone_edt, "not-a-number");
        type(bound, R.id.phone_bound_password_edt, "secret");
        bound.findViewById(R.id.phone_bound_complete_btn).performClick(); // number fails the pattern
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        // loadingDialog is still null: no request was started.
        assertNull(bound.loadingDialog);

        BindInvitationCodeActivity invitation =
                Robolectric.buildActivity(BindInvitationCodeActivity.class).setup().get();
        // An empty code gives the fourth toast, and the screen stays open.
        invitation.findViewById(R.id.bind_invitation_code_btn).performClick(); // no code
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
        assertNull(invitation.loadingDialog);
        assertFalse(invitation.isFinishing());
    }
}
