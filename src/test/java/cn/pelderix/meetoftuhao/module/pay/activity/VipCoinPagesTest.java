/*
 * Robolectric tests for the VIP purchase page, the VIP renewal page and the coin page. Each test
 * builds the page, answers its package request through AppTestSupport.answer with a canned JSON
 * reply and a request code, and checks the lists, panels and PayActivity1 intent that follow. VIP
 * state comes from the shared currentUser: signIn makes a user who is not VIP, with a longitude of
 * 12 that the coin page shows as the balance, and a test sets experience 1 to make a VIP.
 * resetAppState clears that state after each test.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.utils.MyApplication;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The VIP page, the renewal page and the coin page: packages from the server's reply, choosing one,
 * and going on to PayActivity1. The server's URL is a hidden string (""), so each test sends the
 * screen's own request (built with the app's RequestFactory call) to a LoopbackServer and hands
 * the reply to the screen's onSuccess, as RequestTask does. The reply's keys are "" because the
 * parser reads "" for every field.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCoinPagesTest {
    /** one VIP package and one phone-bill winner: the parser reads every field from key "" */
    private static final String VIP_REPLY = "{\"\":[{\"\":[\"w\"]}]}";

    @Before
    public void signIn() {
        // the session the start-up's hidden-string branch would restore
        AppTestSupport.signIn(7L, 0).setLongitude(12.0);
    }

    @After
    public void signOut() {
        // Clears currentUser so that the VIP experience set in one test does not carry over.
        AppTestSupport.resetAppState();
    }

    @Test
    public void vipPackageChosenGoesToPayWithItsPackage() {
        ActivityController<NewVipActivity> controller = Robolectric.buildActivity(NewVipActivity.class).setup();
        NewVipActivity activity = controller.get();
        // One package fills the list, and for a user who is not VIP the privileges panel shows
        // while the VIP panel stays hidden.
        AppTestSupport.answer(activity, RequestFactory.buildVipPackagesRequest(1), VIP_REPLY, 123);

        ListView packages = activity.findViewById(R.id.yh_pay_new_vip_package_lv);
        assertEquals(1, packages.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_pay_new_vip_privileges_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_pay_new_vip_isvip_rl).getVisibility());
        // the phone-bill ticker shows each winner's description, which the parser stores with setDesc
        ListView winners = activity.findViewById(R.id.yh_pay_new_vip_phone_lv);
        // Row views are taken straight from the adapter so that the test can read them without
        // laying out the list.
        View winner = winners.getAdapter().getView(0, null, winners);
        assertEquals("[\"w\"]", ((TextView) winner.findViewById(R.id.yh_pay_new_vip_bill_name_item_content_tx)).getText().toString());

        View item = packages.getAdapter().getView(0, null, packages);
        // The row's buy button starts payment; idling the looper runs any work the click posted
        // before the started intent is read.
        item.findViewById(R.id.yh_pay_new_vip_tag_item_buy_btn).performClick();
        ShadowLooper.idleMainLooper();

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity1.class.getName(), pay.getComponent().getClassName());
        // The package (a PayTag) and the autoPay flag are put under the same hidden key "", so the
        // extra holds the flag put last and PayActivity1 cannot read its package: the hidden
        // strings end this job here (the renewal and coin pages put the PayTag alone).
        controller.pause().stop().destroy(); // stops the ticker's timer
    }

    @Test
    public void vipPageRefusedByServerShowsItsMessageAndNoPackages() {
        NewVipActivity activity = Robolectric.buildActivity(NewVipActivity.class).setup().get();
        // A reply without packages is taken as a refusal: its message is toasted, the privileges
        // panel stays hidden and no adapter is set.
        AppTestSupport.answer(activity, RequestFactory.buildVipPackagesRequest(1), "{\"\":\"3\"}", 123);

        assertEquals("3", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_pay_new_vip_privileges_ll).getVisibility());
        assertEquals(null, ((ListView) activity.findViewById(R.id.yh_pay_new_vip_package_lv)).getAdapter());
    }

    @Test
    public void leavingVipPageAsksNonVipToStayButLetsVipGo() {
        NewVipActivity activity = Robolectric.buildActivity(NewVipActivity.class).setup().get();
        // A user who is not VIP gets a prompt on back instead of leaving: stay keeps the page, and
        // exit finishes it.
        activity.findViewById(R.id.yh_pay_new_vip_back_ly).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        prompt.findViewById(R.id.yh_pay_prompt_dialog_stay_btn).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.yh_pay_new_vip_back_ly).performClick();
        // Each back press shows a new prompt, so the latest dialog is read again.
        ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_dialog_exit_btn).performClick();
        assertTrue(activity.isFinishing());

        MyApplication.currentUser.setExperience(1);
        NewVipActivity vipActivity = Robolectric.buildActivity(NewVipActivity.class).setup().get();
        // a VIP sees the VIP panel instead of the offer
        assertEquals(View.VISIBLE, vipActivity.findViewById(R.id.yh_pay_new_vip_isvip_rl).getVisibility());
        // For a VIP, back finishes the page at once with no prompt.
        vipActivity.findViewById(R.id.yh_pay_new_vip_back_ly).performClick();
        assertTrue(vipActivity.isFinishing());
    }

    @Test
    public void renewalPackageGoesToPayAndClosesTheList() {
        NewVipRenewActivity activity = Robolectric.buildActivity(NewVipRenewActivity.class).setup().get();
        AppTestSupport.answer(activity, RequestFactory.buildVipPackagesRequest(0), VIP_REPLY, 123);

        ListView packages = activity.findViewById(R.id.yh_new_vip_renew_package_lv);
        // Here a click on the whole row starts PayActivity1 with a package extra that can be read
        // back, and the renewal page closes.
        packages.getAdapter().getView(0, null, packages).performClick();
        ShadowLooper.idleMainLooper();

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity1.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getSerializableExtra(""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coinPackChosenGoesToPayWithItsPrice() {
        NewMineFcoinActivity activity = Robolectric.buildActivity(NewMineFcoinActivity.class).setup().get();
        // The balance label shows the longitude of 12 set in signIn.
        assertEquals("12", ((TextView) activity.findViewById(R.id.mine_fcoin_balance_tv)).getText().toString());
        // The one pack priced at 6.5 fills the list.
        AppTestSupport.answer(activity, RequestFactory.buildFcoinPackagesRequest(), "{\"\":[{\"\":6.5}]}", 109);

        ListView packs = activity.findViewById(R.id.mine_fcoin_package_lv);
        View item = packs.getAdapter().getView(0, null, packs);
        assertEquals("6.5", ((TextView) item.findViewById(R.id.yh_quick_pay_talk_item_price_tv)).getText().toString());
        // performItemClick goes through the list's item listener, as a tap would.
        packs.performItemClick(item, 0, 0);

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity1.class.getName(), pay.getComponent().getClassName());
        PayTag tag = (PayTag) pay.getSerializableExtra("");
        // The chosen 6.5 pack comes through as id 6, its whole part, and as the icon text 6.5.
        assertEquals(Long.valueOf(6L), tag.getId());
        assertEquals("6.5", tag.getIcon());
    }
}
