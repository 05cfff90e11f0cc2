/*
 * Drives the settings screen under Robolectric as a signed-in user and checks each thing it does:
 * the cache size and clearing, the account and feedback rows, the title-tap channel toast, the
 * update check with its forced and unforced dialogs, and the developer-password dialog. Every test
 * starts from signIn's user, and resetAppState runs after each one so users, stored values and
 * toasts don't leak between tests. For steps that need the server, the test builds the request,
 * gets a JsonResult from a LoopbackServer and calls onSuccess itself with the screen's request id,
 * so the reply path runs on the test thread.
 */
package cn.pelderix.meetoftuhao.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen as a user drives it. Server replies come from LoopbackServer: the test builds the
 * screen's own request (RequestFactory), sends it there and hands the reply to onSuccess as RequestTask does.
 * Hidden keys decode to "", so replies carry their values under the key "".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    @Before
    public void signIn() {
        // Every test except the signed-out one needs a current user, and that test clears the user
        // itself after this has run.
        AppTestSupport.signIn(42L, 0);
    }

    @After
    public void signOut() {
        // Runs even when a test fails, so a leftover user or stored value can't reach the next
        // test.
        AppTestSupport.resetAppState();
    }

    private SettingMainActivity open() {
        // setup() runs create through resume and makes the window visible, so the views exist and
        // the cache measurement has started before a test reads them.
        return Robolectric.buildActivity(SettingMainActivity.class).setup().get();
    }

    /** Runs the main looper until the text shows want (the cache is measured on a worker thread). */
    private static void awaitText(TextView view, String want) {
        // idleUntil keeps draining the main looper until the check passes, and the label names
        // what was awaited. contentEquals compares the view's CharSequence directly, without first
        // converting it to a String.
        AppTestSupport.idleUntil("the cache size " + want, () -> want.contentEquals(view.getText()));
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        MyApplication.currentUser = null;
        // a screen that finishes in onCreate goes straight to onDestroy on a device: only create() runs
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class).create().get();
        // Being finished in onCreate is what marks the activity as finishing, and the login
        // redirect is the intent it starts.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginEnterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsJob() throws Exception {
        // A single file of exactly 5000 bytes, placed inside a subfolder of the cache, so the
        // measurement has to walk into folders and the expected text is the formatted size of
        // 5000.
        File cached = new File(MyApplication.getInstance2().getCacheDir(), "img/a.bin");
        // The img folder doesn't exist in a fresh sandbox. The result of mkdirs is ignored because
        // it also returns false when the folder already exists.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[5000]);
        }
        SettingMainActivity activity = open();
        TextView cacheSize = activity.findViewById(R.id.yh_setting_main_cacheSize);
        // The expected text comes from the platform Formatter with this activity as context, so it
        // matches the screen's text exactly whatever unit style the Android level uses.
        awaitText(cacheSize, Formatter.formatFileSize(activity, 5000));

        activity.findViewById(R.id.yh_setting_main_cleaning_rl).performClick();
        // The test waits again for the zero-size text and then checks that the file is gone, which
        // proves the clear reached nested files.
        awaitText(cacheSize, Formatter.formatFileSize(activity, 0));
        assertFalse(cached.exists());

        // no bound phone stored: the account row asks to bind one
        activity.findViewById(R.id.yh_setting_main_accountsettings_rl).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent its own click produced.
        assertEquals(PhoneBoundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.yh_setting_main_feedback_rl).performClick();
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the first tap opens a 3 s window, the next ten show the channel
        TextView title = activity.findViewById(R.id.title);
        // ShadowToast starts empty in every test. So null after ten taps shows two things: the
        // earlier row clicks showed no toast, and ten taps are not yet enough; the eleventh tap is
        // the one that triggers it.
        for (int i = 0; i < 10; i++) {
            title.performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        title.performClick();
        // Prefixing "" turns the channel name into its String form, so a null name would compare
        // as "null".
        assertEquals("" + MyApplication.getChannelName(), ShadowToast.getTextOfLatestToast());

        // update check: the screen's request goes out, the reply's version (under the hidden key) is not newer
        activity.findViewById(R.id.yh_setting_main_version_rl).performClick();
        // The single "0" under the hidden key serves as both the success code and the offered
        // version, so the reply is accepted but offers nothing newer.
        try (LoopbackServer server = new LoopbackServer("{\"\":\"0\"}")) {
            JsonResult reply = server.send(RequestFactory.buildUpdateInfoRequest(""));
            // 113 is the request id the screen gives its update check, and it sends this reply
            // down the update branch of onSuccess.
            activity.onSuccess(reply, 113);
            // One hit proves the screen's request really reached the loopback server before its
            // reply was used.
            assertEquals(1, server.hits.get());
            // updateDialog is a private field read by reflection; null means no update dialog was
            // created for this reply.
            assertNull(AppTestSupport.getField(activity, "updateDialog"));
            // a non-zero code is refused: the server's message (same hidden key) is shown
            server.setReply("{\"\":\"5\"}");
            activity.onSuccess(server.send(RequestFactory.buildUpdateInfoRequest("")), 113);
            // "5" is both the non-zero code that makes onSuccess refuse the reply and the message
            // it then shows as a toast.
            assertEquals("5", ShadowToast.getTextOfLatestToast());
            assertNull(AppTestSupport.getField(activity, "updateDialog"));
        }
    }

    @Test
    public void phoneBoundOpensAccountSettings() {
        // The number is stored before open(), and with a stored number the account row leads to
        // CashSetActivity instead of PhoneBoundActivity.
        NetUtil.putString("", "13800000000"); // the bound-phone key is hidden ("")
        SettingMainActivity activity = open();
        activity.findViewById(R.id.yh_setting_main_accountsettings_rl).performClick();
        assertEquals(CashSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * All the reply's fields are read under the same hidden key, so one reply cannot carry both a newer version and
     * the force flag: the test puts the parsed UpdateInfo where the reply would have left it.
     */
    private PromptDialog showUpdate(SettingMainActivity activity, boolean force) throws Exception {
        // UserUpdateInfo is fully qualified because it is not imported. The boolean goes under the
        // only key the parser reads, so force alone decides the flag.
        cn.pelderix.meetoftuhao.bean.UpdateInfo info = ResponseParser.parseUpdateInfo(new JSONObject().put("", force));
        // This must come before showUpdateDialog, which reads updateInfo to build the dialog.
        AppTestSupport.setField(activity, "updateInfo", info);
        activity.showUpdateDialog();
        // The cast holds because nothing else opens a dialog between showUpdateDialog and this
        // read.
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndRestarts() throws Exception {
        SettingMainActivity activity = open();
        PromptDialog dialog = showUpdate(activity, true);
        assertTrue(dialog.isShowing());
        // dispatchKeyEvent returns true when Back is consumed; the dialog still showing afterwards
        // proves a forced update ignores Back.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        // In forced mode, cancel closes the dialog, finishes this screen and restarts the app from
        // LoadingActivity.
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unforcedUpdateIsDismissedOnly() throws Exception {
        SettingMainActivity activity = open();
        PromptDialog dialog = showUpdate(activity, false);
        // Without force, the same button only closes the dialog.
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // null shows the cancel started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void developerScreenNeedsThePassword() {
        SettingMainActivity activity = open();
        activity.findViewById(R.id.yh_setting_main_show_channel_v).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PassComparisonDialog);
        // Confirming with an empty field shows a toast.
        dialog.findViewById(R.id.yh_setting_pass_comparison_confirm).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        ((EditText) dialog.findViewById(R.id.yh_setting_pass_comparison_edit)).setText("123456");
        // A wrong password leaves the dialog open and opens no screen.
        dialog.findViewById(R.id.yh_setting_pass_comparison_confirm).performClick();
        assertTrue(dialog.isShowing());
        // Checked on the application's shadow, so no activity was started from the app.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // Cancel is the way out: it closes the dialog.
        dialog.findViewById(R.id.yh_setting_pass_comparison_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
