/*
 * Tests the hall screen through startHall and HallTestSupport.sentCodes. They cover the
 * single-page pager with its three-tab bar, the heartbeat being retried until a reply accepts it,
 * the tabs' target screens and the unread badge. They also cover the hometown picker when no
 * location is stored, the call price line and the redirect to login when signed out. Replies come
 * from a LoopbackServer and are handed to onSuccess with the request's code.
 */
package cn.pelderix.meetoftuhao.module.hall.activity;

import static cn.pelderix.meetoftuhao.AppTestSupport.answerHiddenServiceName;
import static cn.pelderix.meetoftuhao.AppTestSupport.applyConfigReply;
import static cn.pelderix.meetoftuhao.AppTestSupport.clearSharedPreferenceKey;
import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.signIn;
import static cn.pelderix.meetoftuhao.module.hall.HallTestSupport.sentCodes;
import static cn.pelderix.meetoftuhao.module.hall.HallTestSupport.startHall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.hall.fragment.HallFragment;
import cn.pelderix.meetoftuhao.module.message.activity.ConversationListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.dialog.HometownDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.NetUtil;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1: the hall screen with its pager, bottom bar, unread badge, hometown picker and daily heartbeat.
 * Replies: the app's own request goes to LoopbackServer and its reply is handed to onSuccess as RequestTask
 * would (the server URLs are hidden: "").
 */
@RunWith(RobolectricTestRunner.class)
public class HallActivityTest {

    @After
    public void tearDown() {
        resetAppState();
    }

    /**
     * The bar layout's first child holds the tabs: hall, messages, mine, in that order.
     */
    private static ViewGroup tabs(HallActivity hall) {
        return (ViewGroup) ((ViewGroup) hall.findViewById(R.id.yh_bottom_call_bar_layout)).getChildAt(0);
    }

    /**
     * needsDailySync is private and is reached through reflection. It is true while the heartbeat
     * still has to be sent.
     */
    private static boolean needsDailySync(HallActivity hall) throws Exception {
        Method check = HallActivity.class.getDeclaredMethod("needsDailySync");
        check.setAccessible(true);
        return (Boolean) check.invoke(hall);
    }

    @Test
    public void hallShowsGridAndBarAndSendsTheHeartbeatUntilTheServerTakesIt() throws Exception {
        signIn(1001L, 1);
        HallActivity hall = startHall().get();

        ViewPager pager = (ViewPager) hall.findViewById(R.id.yh_hall_main_pager);
        // The pager holds one page, the HallFragment grid.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(hall.getSupportFragmentManager().getFragments().get(0) instanceof HallFragment);
        assertEquals(3, tabs(hall).getChildCount());
        // Opening the hall starts exactly one request, the heartbeat with code 88.
        assertEquals(Collections.singletonList(88), sentCodes(hall));

        // The reply's only key is "". The status and the message are both read under it, so one
        // value serves as both.
        try (LoopbackServer server = new LoopbackServer("{\"\":1}")) {
            // a refused heartbeat shows the server's message and is tried again
            hall.onSuccess(server.send(RequestFactory.buildHeartbeatRequest()), 88);
            // Value 1 is a refusal, and it also becomes the toast text "1". The sync stays due, so
            // it will be tried again.
            assertEquals("1", ShadowToast.getTextOfLatestToast());
            assertTrue(needsDailySync(hall));

            server.setReply("{\"\":0}");
            // Value 0 marks the heartbeat as accepted, and the daily sync is no longer due.
            hall.onSuccess(server.send(RequestFactory.buildHeartbeatRequest()), 88);
            assertFalse(needsDailySync(hall));
        }
    }

    @Test
    public void barTabsLeadToMessagesAndMineAndTheBadgeFollowsTheUnreadCount() {
        signIn(1001L, 1);
        HallActivity hall = startHall().get();

        tabs(hall).getChildAt(0).performClick(); // the hall tab is the current one
        assertNull(shadowOf(hall).getNextStartedActivity());
        // The messages tab opens the conversation list, and the mine tab opens MineActivity.
        tabs(hall).getChildAt(1).performClick();
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        tabs(hall).getChildAt(2).performClick();
        assertEquals(MineActivity.class.getName(),
                shadowOf(hall).getNextStartedActivity().getComponent().getClassName());

        // the IM unread observer stores the count and broadcasts (key and action hidden: "")
        NetUtil.putInt("", 3);
        hall.sendBroadcast(new Intent(""));
        ShadowLooper.idleMainLooper();
        // The badge is the second child of the messages tab, and it shows the count as text.
        TextView badge = (TextView) ((ViewGroup) tabs(hall).getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void withoutStoredLocationThePickerStoresTheHometownBeforeTheGridOpens() throws Exception {
        signIn(1001L, 1);
        // the province/city lists come from assets whose names are hidden: the test gives the maps they fill
        MyApplication.hometownCityMap = new HashMap<>(Collections.singletonMap("", new String[] {"Chengdu"}));
        MyApplication.cityCodeMap = new HashMap<>(Collections.singletonMap("Chengdu", new String[] {"510100", "510000"}));
        // Built without setup so that the inflater can be answered before create shows the dialog.
        ActivityController<HallActivity> controller = Robolectric.buildActivity(HallActivity.class);
        HallActivity hall = controller.get();
        answerHiddenServiceName(hall, Context.LAYOUT_INFLATER_SERVICE); // the dialog's inflater
        controller.create();

        HometownDialog picker = (HometownDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // While the picker is open, the grid has not been opened and the pager has no adapter.
        assertNull(((ViewPager) hall.findViewById(R.id.yh_hall_main_pager)).getAdapter());

        answerHiddenServiceName(hall, Context.CONNECTIVITY_SERVICE); // the grid's network check
        picker.findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
        assertFalse(picker.isShowing());
        // The picked city, Chengdu, is what the stored-value getter returns.
        assertEquals("Chengdu", MyApplication.getStoredValueI());
        // Confirming the city starts one request, with code 666.
        assertEquals(Collections.singletonList(666), sentCodes(hall));

        clearSharedPreferenceKey(); // the stored city would meet the grid's analytics long under ""
        try {
            // The rest of the lifecycle runs after the city is confirmed, and opening the grid
            // puts HallFragment in place.
            controller.start().resume().visible();
        } catch (ClassCastException sharedKey) {
            // the first-page request meets the analytics long under "" (HallTestSupport.startHall)
        }
        assertTrue(hall.getSupportFragmentManager().getFragments().get(0) instanceof HallFragment);
    }

    @Test
    public void withCallsOnTheHallShowsTheCallPriceAndBillingSecondsFromTheConfigReply() {
        signIn(1001L, 1);
        // The config reply carries the single number 90, read as both the price and the billing
        // seconds.
        applyConfigReply("90"); // 90 coins per 90 s
        MyApplication.userDataConfig.setCallEnabled(true); // a flag: it can't share the hidden key with the number
        HallActivity hall = startHall().get();
        // the price in the screen's number format, then the seconds (not whole minutes); the words are hidden
        assertEquals(new DecimalFormat("").format(90) + "90",
                ((TextView) hall.findViewById(R.id.yh_hall_main_top_right_tv)).getText().toString());
    }

    @Test
    public void signedOutTheHallSendsToLogin() {
        // With no user signed in, create alone finishes the hall and starts LoginEnterActivity.
        ActivityController<HallActivity> controller = Robolectric.buildActivity(HallActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginEnterActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
