/*
 * Drives the profile editor as a user would: signIn gives the signed-in user a motto that the
 * editor shows as the birthday, open() builds the screen, and each step clicks a row and then
 * checks what lands back in it. Server replies go straight into onSuccess with the ids the screen
 * uses: 121 for the default birthday, 222 for the avatar upload and 112 for the profile save. A
 * picker needs the host's service answer set before its row is clicked, so inflaterFor or
 * answerHiddenServiceName always comes first. reset() runs after every test because both tests
 * write MyApplication's static user and maps.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.CacheStore;

import io.rong.imkit.RongIM;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The profile editor as a user drives it. The screen and its pickers ask the host for the keyboard and the
 * layout inflater by one hidden name (""): before each step the host answers "" with the service that step
 * asks for (AppTestSupport.answerHiddenServiceName). Replies come from LoopbackServer: the test sends the
 * screen's own request there and hands the reply to onSuccess as RequestTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsEditorActivityTest {

    @Before
    public void signIn() {
        // The motto field is what fills the birthday row: editorJob reads "1990-05-06" back from
        // it, and the second test checks it survives an unsaved exit.
        AppTestSupport.signIn(1L, 1).setMotto("1990-05-06");
    }

    @After
    public void reset() {
        AppTestSupport.resetAppState();
    }

    private static PersonalDetailsEditorActivity open() {
        PersonalDetailsEditorActivity activity = Robolectric.buildActivity(PersonalDetailsEditorActivity.class).setup().get();
        // Idling runs the work that creation posted to the main looper, so the rows are filled
        // before any assertion reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads the current text of a TextView by id; this throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Call this just before the click that opens a picker, since the host's answer is set for that
     * step.
     */
    private static void inflaterFor(Activity activity) {
        AppTestSupport.answerHiddenServiceName(activity, Context.LAYOUT_INFLATER_SERVICE);
    }

    @Test
    public void editorJob() throws Exception {
        PersonalDetailsEditorActivity activity = open();
        assertEquals("Ann", text(activity, R.id.yh_personal_detail_editor_nickname_text));
        assertEquals("1990-05-06", text(activity, R.id.yh_personal_detail_editor_birthday_text));
        // the default birthday (121) seeds the birthday picker
        activity.onSuccess(LoopbackServer.reply("{\"\":\"2000-01-01\"}", RequestFactory.buildDefaultBirthdayRequest()), 121);

        // nickname: edited in place, kept when the field loses focus
        AppTestSupport.answerHiddenServiceName(activity, Context.INPUT_METHOD_SERVICE);
        // Tapping the row moves focus into the edit field; the input-method answer set just before
        // lets the keyboard request succeed.
        activity.findViewById(R.id.yh_personal_detail_editor_nickname_rl).performClick();
        EditText nickname = activity.findViewById(R.id.yh_personal_detail_editor_nickname_edt);
        assertTrue(nickname.hasFocus());
        nickname.setText("Bee");
        // Moving focus to the outer layout makes the field lose focus, and that is what copies the
        // typed name into the row; without it the row would still read "Ann".
        activity.findViewById(R.id.yh_personal_detail_editor_ll).requestFocus();
        // CommonUtils.sanitizeText turns its hidden pattern ("") into spaces: every gap between the letters
        assertEquals(" B e e ", text(activity, R.id.yh_personal_detail_editor_nickname_text));

        // birthday picker: the chosen date lands in the row
        inflaterFor(activity);
        activity.findViewById(R.id.yh_personal_detail_editor_birthday_rl).performClick();
        // getLatestDialog gives the most recently shown dialog, so it has to be read right after
        // the click that opens the picker.
        Dialog birthday = ShadowDialog.getLatestDialog();
        assertTrue(birthday.isShowing());
        birthday.findViewById(R.id.personaldetail_birthdaydialog_true_btn).performClick();
        // Confirming both closes the dialog and writes the date into the row.
        assertFalse(birthday.isShowing());
        // the date pattern is hidden (""), so no date parses and the picker stands on its first day, 1 January of
        // its first year (-99, see WheelDialogsTest); the parts are joined by hidden separators
        assertEquals("-99" + "1" + "1", text(activity, R.id.yh_personal_detail_editor_birthday_text));

        // region picker (the asset holding the cities is named by a hidden string: the test gives its map)
        HashMap<String, String[]> cities = new HashMap<String, String[]>();
        // One province with the cities east and west; the picker opens on the first city, so
        // confirming without scrolling sets the row to "east".
        cities.put("", new String[] {"east", "west"});
        // A static field, read by the picker when it opens, so it must be set before the click
        // below.
        MyApplication.regionCityMap = cities;
        activity.findViewById(R.id.yh_personal_detail_editor_hometown_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
        assertEquals("east", text(activity, R.id.yh_personal_detail_editor_hometown_text));

        // avatar: both picker options are hidden strings and read as "camera"; the photo taken goes to the
        // device's crop screen (a resolve entry stands in for it), then the crop is uploaded (222)
        activity.findViewById(R.id.yh_personal_detail_editor_head_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.personaldetail_editor_headdialog_album_rl).performClick();
        // The camera intent the screen started is kept, because receiveResult matches the result
        // to this exact intent.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "device.crop";
        crop.activityInfo.name = "device.crop.CropActivity";
        // The resolve entry is registered for the crop intent as the screen builds it, with the
        // activity's own imageUri as data, so that the camera result leads to a crop intent being
        // started, which the next lines pick up.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("").setDataAndType((android.net.Uri) AppTestSupport.getField(activity, "imageUri"), ""), crop);
        // An OK result with an empty Intent is enough to move from the camera step to the crop
        // step.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent cropping = shadowOf(activity).getNextStartedActivity();
        assertEquals("", cropping.getAction());
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, new Intent());
        // the upload's multipart fields carry a hidden charset and cannot be sent: its reply is handed over
        activity.onSuccess(new JsonResult("{\"\":\"http://127.0.0.1/head.jpg\"}"), 222);
        // The 222 reply updates both the app's current user and the IM kit's cached user info, so
        // both are checked.
        assertEquals("http://127.0.0.1/head.jpg", MyApplication.currentUser.getHeadImg());
        assertEquals("http://127.0.0.1/head.jpg", RongIM.getInstance().getUserInfo("1").getPortraitUri().toString());

        // back with changes: ConfirmDialog2 asks; saving sends the edited profile (112) and stores the reply's user
        activity.findViewById(R.id.yh_personal_detail_back_ly).performClick();
        // Because the birthday, name, region and avatar have changed, back opens a confirm dialog
        // instead of finishing.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((TextView) AppTestSupport.getField(confirm, "confirmButton")).performClick();
        // The edited user is read from the activity, so the save request sent to the loopback
        // server is the one the screen would send.
        User edited = (User) AppTestSupport.getField(activity, "user");
        // The 112 reply both finishes the screen and replaces the current user; the reply's single
        // value, 19910203, shows up in every field it reaches.
        activity.onSuccess(LoopbackServer.reply("{\"\":{\"\":19910203}}", RequestFactory.buildUserInfoRequest(1L, MyApplication.getCurrentUserPhone(), edited)), 112);
        assertTrue(activity.isFinishing());
        assertEquals("19910203", MyApplication.currentUser.getMotto());
        // the name and region go out and come back as the record's tag and address (the reply's one hidden key
        // gives them its number): the reply's name and city replace the old ones
        assertEquals("19910203", MyApplication.currentUser.getNickname());
        assertEquals("19910203", MyApplication.currentUser.getCity());
        // Reading the cache confirms that the reply was stored on disk, not only kept in memory.
        UserSaveData saved = new CacheStore<UserSaveData>().read("");
        assertEquals("19910203", saved.currentUser.getMotto());
    }

    @Test
    public void backAsksOnlyWhenSomethingChanged() throws Exception {
        // nothing changed: back just closes
        PersonalDetailsEditorActivity activity = open();
        // The dialog is captured before back is pressed; assertSame below proves that no new
        // dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.yh_personal_detail_back_ly).performClick();
        assertTrue(activity.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());

        // a new birthday: back asks, and "don't save" closes without sending
        activity = open();
        // The birthday picker is seeded here as in editorJob, so the date confirmed below counts
        // as a change.
        activity.onSuccess(LoopbackServer.reply("{\"\":\"2000-01-01\"}", RequestFactory.buildDefaultBirthdayRequest()), 121);
        inflaterFor(activity);
        activity.findViewById(R.id.yh_personal_detail_editor_birthday_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.personaldetail_birthdaydialog_true_btn).performClick();
        // Kept only so that the next assertion can show the confirm is a new dialog, not the
        // picker again.
        Dialog picker = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.yh_personal_detail_back_ly).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(picker, confirm);
        // While the confirm dialog is asking, the screen stays open.
        assertFalse(activity.isFinishing());
        ((TextView) AppTestSupport.getField(confirm, "cancelButton")).performClick();
        assertTrue(activity.isFinishing());
        // Cancelling sends nothing, so the signed-in user's motto is still the value signIn set.
        assertEquals("1990-05-06", MyApplication.currentUser.getMotto());
    }
}
