/*
 * Robolectric tests for QuickPayTypeToTalkActivity, the pay sheet shown during a call, and for
 * VipTagAdapter2, the adapter behind its VIP package rows. Each test calls open() to build the
 * sheet with no extras, then reply() to hand onSuccess the reply to the sheet's own request under
 * a request code. The sheet lists VIP packages for a user who is not VIP and coin packs for a VIP.
 * Once the order reply arrives it launches Alipay or WeChat, and when it finishes it passes a
 * result back to its caller. The controller and activity fields are shared by the helpers, while
 * the WeChat flag and the PluginInstaller state are static, so reset() restores them after each
 * test.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.BindPayTagFcoin;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.module.agoracall.download.PluginInstaller;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter2;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import frame.http2.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-call pay sheet: VIP packages for a user who is not VIP, coin packs for a VIP, the Alipay
 * and WeChat launches through their stand-ins, the order check on return, and the result handed
 * back to the call screen. The call screen puts its three extras under the same hidden key "", so
 * the sheet would cast the last of them to a Class; the tests open it without extras. The server's
 * URL is a hidden string (""), so each test sends the sheet's own request (the app's RequestFactory
 * call) to a LoopbackServer and hands the reply to onSuccess, as RequestTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
    /**
     * Kept so that a test can drive later lifecycle steps, such as the pause and resume after
     * returning from the H5 page.
     */
    private ActivityController<QuickPayTypeToTalkActivity> controller;
    private QuickPayTypeToTalkActivity activity;
    /**
     * The PluginInstaller state lives on a shared singleton; saving it here lets reset() put back
     * whatever value the test found.
     */
    private int pluginState;

    @Before
    public void signIn() {
        // the session the start-up's hidden-string branch would restore: a user who is not VIP
        AppTestSupport.signIn(7L, 0);
        // The sheet's result branch would start the call plug-in's download, which under the hidden
        // keys ends in a crash (it stores a Boolean under "" and the analytics read a Long there);
        // the tests take the state where that download is already running.
        pluginState = PluginInstaller.getInstance().installState;
        PluginInstaller.getInstance().installState = 2;
    }

    @After
    public void reset() {
        // The WeChat-installed flag is static, so a test that sets it to true would otherwise
        // leave it on for the next test.
        WXAPIFactory.setPaidForTest(false);
        PluginInstaller.getInstance().installState = pluginState;
        AppTestSupport.resetAppState();
    }

    private void open() {
        // setup() takes the sheet through create, start and resume, so it is on screen and ready
        // for its package reply.
        controller = Robolectric.buildActivity(QuickPayTypeToTalkActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Every reply goes to the activity opened last, so open() must run before reply().
     */
    private void reply(Request request, String json, int code) {
        AppTestSupport.answer(activity, request, json, code);
    }

    /**
     * Reads the price label, which follows whichever package is currently chosen.
     */
    private String money() {
        return ((TextView) activity.findViewById(R.id.yh_quick_pay_talk_be_type_money_tv)).getText().toString();
    }

    @Test
    public void vipSheetPaysWithAlipayAndCancelledPaymentGrantsNothing() {
        open();
        reply(RequestFactory.buildVipPackagesRequest(0), "{\"\":[{\"\":[\"w\"]}]}", 110);
        // One package in the reply gives one row, and that first row is chosen, so its price shows
        // at once.
        assertEquals(1, ((ListView) activity.findViewById(R.id.yh_quick_pay_talk_lv)).getAdapter().getCount());
        assertEquals("0", money()); // the package's price (a missing price counts as 0)

        activity.findViewById(R.id.yh_quick_pay_talk_be_type_alipay_btn).performClick();
        // Idling the main looper runs the work the click posted, after which one background
        // service has been started to place the order.
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppTestSupport.startedBackServices(activity));
        // the order reply: AlipayHelper hands its order to PayTask, whose stand-in answers cancelled
        AppTestSupport.payAndAwaitAlipayBroadcast(() -> reply(
                RequestFactory.buildCardRequestWithTag(0L, 2110100, null, -1, ""), "{\"\":{\"\":\"order\"}}", 111));
        // Every broadcast carries the hidden action "", so the cancelled answer reaches the sheet's
        // result branch: it asks the server (666), and a refusal must leave the user as they were.
        assertFalse(MyApplication.hasPositiveGoldCount());
        reply(RequestFactory.buildFlagRequest(0, 0), "{\"\":\"2\"}", 666);

        // After the refusal the user still has no positive gold count, yet the sheet finishes with
        // RESULT_OK and a result string for the call screen.
        assertFalse(MyApplication.hasPositiveGoldCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatNeedsTheAppThenOpensH5PageAndChecksOrderOnReturn() {
        open();
        reply(RequestFactory.buildVipPackagesRequest(0), "{\"\":[{\"\":[\"w\"]}]}", 110);
        activity.findViewById(R.id.yh_quick_pay_talk_be_type_wechatpay_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AppTestSupport.startedBackServices(activity)); // WeChat is not installed: a toast, no order
        assertNotNull(ShadowToast.getLatestToast());

        WXAPIFactory.setPaidForTest(true); // the WeChat stand-in now counts as installed
        activity.findViewById(R.id.yh_quick_pay_talk_be_type_wechatpay_btn).performClick();
        ShadowLooper.idleMainLooper();
        // With WeChat counted as installed, the same click now starts one background service for
        // the order.
        assertEquals(1, AppTestSupport.startedBackServices(activity));
        // the detail's type "" selects the H5 pay page
        reply(RequestFactory.buildCardRequestWithTag(0L, 2210100, null, -1, ""), "{\"\":{\"\":\"\"}}", 112);
        // The WeChat order reply opens EmbedHtmlActivity rather than handing off to the WeChat
        // app.
        assertEquals(EmbedHtmlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.pause().resume(); // back from the H5 page: the sheet asks the server for the order
        // The order status reply says WAIT, which grants nothing, so the gold count stays
        // non-positive.
        reply(RequestFactory.buildPairSessionRequest("", "{\"\":\"\"}"), "{\"\":\"WAIT\"}", 212);
        assertFalse(MyApplication.hasPositiveGoldCount());
    }

    @Test
    public void coinSheetForVipDropsEmptyPacksAndPricesTheChosenOne() {
        // the sheet shows the call price from the config reply
        AppTestSupport.applyConfigReply("10");
        // Experience 1 makes the user a VIP, so the sheet shows coin packs instead of VIP
        // packages.
        MyApplication.currentUser.setExperience(1);
        open();
        // three packs; the parser reads every field from key "", so a pack's count is its price
        reply(RequestFactory.buildFcoinPackagesRequest(), "{\"\":[{\"\":2.5},{\"\":0},{\"\":4}]}", 109);
        ListView packs = activity.findViewById(R.id.yh_quick_pay_talk_lv);
        assertEquals(2, packs.getAdapter().getCount()); // a VIP is not offered the empty pack
        // The first remaining pack is chosen at the start, so 2.5 shows. The 0 pack was dropped,
        // so position 1 is now the pack of 4, and clicking it moves the price to 4.
        assertEquals("2.5", money());
        packs.performItemClick(null, 1, 1);
        assertEquals("4", money());
    }

    @Test
    public void vipTagWithBoundCoinPackShowsBothPricesAndCanBeUnchecked() {
        open();
        // Builds one VIP tag with a bound coin pack and one without, so that both row layouts are
        // covered.
        BindPayTagFcoin pack = new BindPayTagFcoin();
        pack.setPrice(10);
        pack.setDiscount(8.5);
        VipTag withPack = new VipTag();
        withPack.setDiscount(30);
        withPack.setFcoin(pack);
        VipTag plain = new VipTag();
        plain.setDiscount(19.999);
        List<VipTag> tags = new ArrayList<VipTag>();
        tags.add(withPack);
        tags.add(plain);
        VipTagAdapter2 adapter = new VipTagAdapter2(activity, tags);
        // The second argument marks row 0 as the chosen package.
        adapter.setData(tags, 0);
        ListView parent = new ListView(activity);

        View first = adapter.getView(0, null, parent);
        // Row 0 shows the tag's discount 30 as its VIP price, and the bound pack's price 10 and
        // discount 8.5 in the pack fields; its pack checkbox starts checked.
        assertEquals("30", text(first, R.id.yh_quick_pay_talk_item_vip_price_tv));
        assertEquals("10", text(first, R.id.yh_quick_pay_talk_item_num_tv));
        assertEquals("8.5", text(first, R.id.yh_quick_pay_talk_item_price_tv));
        CheckBox bound = first.findViewById(R.id.yh_quick_pay_talk_item_cb);
        assertTrue(bound.isChecked());
        assertTrue(adapter.hasCheckedPosition());
        // Clicking the checkbox unchecks the pack, after which the adapter reports no checked
        // position.
        bound.performClick();
        assertFalse(adapter.hasCheckedPosition());

        View second = adapter.getView(1, null, parent);
        // Row 1 has no pack: its 19.999 discount shows as 20.0, and both the pack area and the
        // checkbox are hidden.
        assertEquals("20.0", text(second, R.id.yh_quick_pay_talk_item_vip_price_tv));
        assertEquals(View.GONE, second.findViewById(R.id.yh_quick_pay_talk_item_vip_content_layout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.yh_quick_pay_talk_item_cb).getVisibility());
    }

    @Test
    public void recycledRowKeepsTheNewSelectionChecked() {
        open();
        List<VipTag> tags = new ArrayList<VipTag>();
        List<VipTag> reported = new ArrayList<VipTag>();
        for (int i = 0; i < 2; i++) {
            VipTag tag = new VipTag();
            tag.setFcoin(new BindPayTagFcoin());
            tags.add(tag);
        }
        VipTagAdapter2 adapter = new VipTagAdapter2(activity, tags);
        // Collects every checked-state change that the adapter reports.
        adapter.setCheckedListener(reported::add);
        adapter.setData(tags, 0);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        ((CheckBox) row.findViewById(R.id.yh_quick_pay_talk_item_cb)).performClick(); // the user unchecks row 0's pack
        // Cleared so that only the reports caused by the recycled bind below are counted.
        reported.clear();

        adapter.setData(tags, 1); // the user picks row 1, whose pack starts checked; the list reuses row 0's view
        // Binding row 1 into row 0's unchecked view must reset the box to the new row's checked
        // state without reporting a change to the listener.
        adapter.getView(1, row, parent);
        assertTrue(reported.isEmpty());
        assertTrue(((CheckBox) adapter.getView(1, row, parent).findViewById(R.id.yh_quick_pay_talk_item_cb)).isChecked());
    }

    /**
     * Reads the text of a TextView inside an inflated row.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
