/*
 * Tests the developer screen under Robolectric. It shows the analytics channel, reflects and
 * writes the stored location choice through a radio group, and its restart and quit actions each
 * ask for confirmation in a dialog, then finish and relaunch LoadingActivity; quit also clears the
 * signed-in user. The tests open the screen directly, and resetAppState clears the user and stored
 * values after each one.
 */
package cn.pelderix.meetoftuhao.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.config.Constants;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.NetUtil;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The developer screen. PassComparisonDialog opens it only for the hidden password (no password matches in this
 * build), so the test starts the screen itself. The location key is hidden (""): the test reads it under "".
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAppInfoActivityTest {

    @After
    public void signOut() {
        AppTestSupport.resetAppState();
    }

    /** Clicks ConfirmDialog2's confirm button (the one labelled OK). */
    private static void confirm(Dialog dialog) {
        // findViewsWithText collects every view in the dialog's window whose text matches the OK
        // label.
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                dialog.getContext().getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        // The first match gets the click; an empty list throws IndexOutOfBoundsException, which
        // fails the test when no OK button is showing.
        found.get(0).performClick();
    }

    @Test
    public void showAppInfoJob() {
        // 3 is stored under the location key before the screen opens, because the checked button
        // is chosen from the stored value when the screen is created.
        NetUtil.putInt("", 3);
        ShowAppInfoActivity activity = Robolectric.buildActivity(ShowAppInfoActivity.class).setup().get();
        assertEquals("" + Constants.analyticsChannel,
                ((TextView) activity.findViewById(R.id.setting_show_appinfo_channel_tv)).getText().toString());
        RadioGroup location = activity.findViewById(R.id.setting_show_appinfo_location_rg);
        // The stored 3 checks the guangz button.
        assertEquals(R.id.setting_show_appinfo_location_guangz_rb, location.getCheckedRadioButtonId());
        activity.findViewById(R.id.setting_show_appinfo_location_dat_rb).performClick();
        // Each click stores its value at once, with no separate save: dat writes 12, and default,
        // below, writes 0.
        assertEquals(12, NetUtil.getInt(""));
        activity.findViewById(R.id.setting_show_appinfo_location_default_rb).performClick();
        assertEquals(0, NetUtil.getInt(""));
    }

    @Test
    public void restartClosesEveryScreenAndLaunchesTheApp() {
        AppTestSupport.signIn(42L, 0);
        // The settings screen is opened first, so the test can show that restart also closes
        // screens beneath the developer screen.
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        ShowAppInfoActivity activity = Robolectric.buildActivity(ShowAppInfoActivity.class).setup().get();
        activity.findViewById(R.id.setting_show_appinfo_restart_tv).performClick();
        // The restart happens only once OK is pressed in the confirmation dialog.
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(settings.isFinishing()); // the settings screen under it closes too
    }

    @Test
    public void quitSignsOutAndLaunchesTheApp() {
        AppTestSupport.signIn(42L, 0);
        ShowAppInfoActivity activity = Robolectric.buildActivity(ShowAppInfoActivity.class).setup().get();
        activity.findViewById(R.id.setting_show_appinfo_quit_tv).performClick();
        confirm(ShadowDialog.getLatestDialog());
        // Quitting clears the signed-in user before relaunching.
        assertNull(MyApplication.currentUser);
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
