/*
 * Tests the "Mine" screen for a signed-in user: the name, id and coin balance it shows, the one
 * request it sends on opening, and where each row leads. A second test checks that the balance is
 * capped at one million and that a config reply can hide the coin and VIP rows. resetAppState
 * clears the user and config after each test.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static cn.pelderix.meetoftuhao.AppTestSupport.applyConfigReply;
import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.signIn;
import static cn.pelderix.meetoftuhao.module.hall.HallTestSupport.sentCodes;
import static org.junit.Assert.assertEquals;
import static cn.pelderix.meetoftuhao.AppTestSupport.startedClass;

import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.text.DecimalFormat;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: "Mine" (its login guard: LoginActivityTest), with the user's details and the rows to editor, coins, VIP and settings. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @After
    public void tearDown() {
        resetAppState();
    }

    /**
     * Clicks a row and returns the class name of the activity it started, so each row can be
     * checked in one line.
     */
    private static String opened(MineActivity mine, int rowId) {
        mine.findViewById(rowId).performClick();
        // The name is read through startedClass, so each row's click is checked against the screen
        // it opened.
        return startedClass(mine);
    }

    private static String text(MineActivity mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsTheUserAndItsRowsLeadToEditorCoinsVipAndSettings() throws Exception {
        signIn(1001L, 1);
        MyApplication.currentUser.setLongitude(250.0); // the coin balance
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();

        // The name and id come from the user that signIn created.
        assertEquals("Ann", text(mine, R.id.yh_user_mine_name_tv));
        assertEquals("1001", text(mine, R.id.yh_user_mine_user_id_tv));
        // The balance 250.0 is shown without decimals as "250".
        assertEquals("250", text(mine, R.id.yh_user_mine_fcoin_tv));
        // Opening the screen sends exactly one request.
        assertEquals(Collections.singletonList(0x6f), sentCodes(mine)); // the session refresh

        assertEquals(PersonalDetailsEditorActivity.class.getName(), opened(mine, R.id.yh_user_mine_personal_rl));
        assertEquals(NewMineFcoinActivity.class.getName(), opened(mine, R.id.yh_user_mine_gain_fcion_rl));
        assertEquals(NewVipActivity.class.getName(), opened(mine, R.id.yh_user_mine_vip_rl));
        assertEquals(SettingMainActivity.class.getName(), opened(mine, R.id.yh_user_mine_setting_rl));
    }

    @Test
    public void coinsShowAtMostOneMillionAndPayRowsHideWhenTheConfigDisablesPay() throws Exception {
        signIn(1001L, 1);
        // 2,500,000 is above the cap, so the screen should show 1,000,000.
        MyApplication.currentUser.setLongitude(2500000.0);
        applyConfigReply("true"); // the config's pay-hiding flag
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();

        // the balance is shown capped, in the screen's number format (pattern hidden: "")
        assertEquals(new DecimalFormat("").format(1000000), text(mine, R.id.yh_user_mine_fcoin_tv));
        // With pay hidden, the coin and VIP rows are gone while settings stays visible.
        assertEquals(View.GONE, mine.findViewById(R.id.yh_user_mine_gain_fcion_rl).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.yh_user_mine_vip_rl).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.yh_user_mine_setting_rl).getVisibility());
    }
}
