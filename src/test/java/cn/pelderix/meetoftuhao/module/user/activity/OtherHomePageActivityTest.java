/*
 * Drives another user's home page. It covers photos with a six-item limit and a "more" button, the
 * next-user control, the profile rows, playback of call-history audio with its play/pause icon,
 * the photo pager, and the talk and say-hello buttons with their VIP, coin and IM paths. Each test
 * signs in user 1 and connects the IM kit, opens the page for PEER through open(), and afterwards
 * clears PEER's conversation, disconnects and resets app state. Where the page's parsing or later
 * steps can't complete under hidden keys, the test either puts parsed data in place by reflection
 * or asserts the exception and the stack frame where the path stops.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static cn.pelderix.meetoftuhao.AppTestSupport.answerHiddenServiceName;
import static cn.pelderix.meetoftuhao.AppTestSupport.applyConfigReply;
import static cn.pelderix.meetoftuhao.AppTestSupport.arrangeDeviceInfo;
import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.setField;
import static cn.pelderix.meetoftuhao.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.OtherPersonalHome;
import cn.pelderix.meetoftuhao.bean.TalkHistory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Another user's home page as a user drives it. Hidden strings decode to "": intent extras, JSON keys and
 * the system-service name all read "". Replies come from LoopbackServer: the test sends the screen's own
 * RequestFactory request there and hands the reply to onSuccess as RequestTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherHomePageActivityTest {

    /**
     * The peer's user id: the page's intent extra, the profile's id and the IM target for the
     * greeting.
     */
    private static final long PEER = 8042L;

    @Before
    public void arrange() {
        signIn(1L, 1);
        arrangeDeviceInfo();
        // Connects the IM kit as user 1, so messages can be sent and stored during the tests.
        RongIM.connect("1", null);
    }

    @After
    public void reset() {
        // the greeting's conversation leaves the list but keeps its message in the IM store
        ChatTestSession.clearConversations("" + PEER);
        // Disconnects after clearing, so the next test connects afresh.
        RongIMClient.getInstance().disconnect();
        resetAppState();
    }

    private OtherHomePageActivity open() {
        Intent intent = new Intent(MyApplication.getInstance2(), OtherHomePageActivity.class);
        // The peer id goes under the hidden extra key as a long.
        intent.putExtra("", PEER);
        ActivityController<OtherHomePageActivity> controller = Robolectric.buildActivity(OtherHomePageActivity.class, intent);
        // get() returns the activity before any lifecycle call, so the service name can be
        // answered before onCreate asks for it.
        OtherHomePageActivity activity = controller.get();
        // NetworkUtils asks for the connectivity service by its hidden name
        answerHiddenServiceName(activity, Context.CONNECTIVITY_SERVICE);
        controller.setup();
        // Idling runs whatever create and resume posted to the main looper.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * What onSuccess(111) does after ResponseParser.parseOtherPersonalHome. That parser reads no reply under
     * the hidden keys (its key "" would have to hold an object and an array at once), so the test hands the
     * page the parsed profile itself.
     */
    private static void showProfile(OtherHomePageActivity activity) throws Exception {
        User peer = new User();
        peer.setUserId(PEER);
        // Gender 0 is what shows the woman badge below.
        peer.setGender(0);
        peer.setAge(23);
        peer.setHeadImg("http://127.0.0.1/head.jpg");
        peer.setChildCount(0);
        // The motto is empty; the empty occupation below hides the job row, while the filled hobby
        // row shows.
        peer.setMotto("");
        OtherPersonalHome home = new OtherPersonalHome();
        home.setUser(peer);
        home.setNickname("Bea");
        home.setHobby("reading");
        home.setOccupation("");
        TalkHistory talk = new TalkHistory();
        // The single talk entry's URI is registered with ShadowMediaPlayer later, so the call list
        // has one playable row.
        talk.setContent("file:///talk.amr");
        List<TalkHistory> talks = new ArrayList<TalkHistory>();
        talks.add(talk);
        home.setTalkHistories(talks);
        // Both private fields are filled as onSuccess(111) would leave them, before the views are
        // bound.
        setField(activity, "homeData", home);
        setField(activity, "user", peer);
        // bindHomeData is private, so it is called by reflection after setAccessible; idling
        // afterwards runs anything it posted.
        Method bind = OtherHomePageActivity.class.getDeclaredMethod("bindHomeData", OtherPersonalHome.class);
        bind.setAccessible(true);
        bind.invoke(activity, home);
        ShadowLooper.idleMainLooper();
    }

    private static int rowVisibility(Activity activity, int id) {
        // The visibility is read from the label's parent, the row that holds it.
        return ((View) activity.findViewById(id).getParent()).getVisibility();
    }

    /** Lays the list out on a 720-wide screen, so its rows exist. */
    private static void layOut(RecyclerView list) {
        // Exactly 720 wide and at most 1280 high. RecyclerView creates child views only when laid
        // out, so without this getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
    }

    private static int playIcon(RecyclerView list) {
        layOut(list);
        // Reads the listen label in row 0; its left compound drawable is the play or pause icon.
        TextView listen = list.getChildAt(0).findViewById(R.id.yh_other_user_homepage_call_list_item_eavesdrop_tv);
        Drawable icon = listen.getCompoundDrawables()[0];
        // getCreatedFromResId gives the resource id the drawable was loaded from, which can be
        // compared with R.drawable ids.
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void homePageJob() throws Exception {
        OtherHomePageActivity activity = open();

        // photos (112): six shown, the rest behind "more"
        StringBuilder photos = new StringBuilder("{\"\":[");
        // Seven objects, each holding a numbered image URL under the hidden key.
        for (int i = 0; i < 7; i++) {
            // A comma goes before every entry except the first, so the array is valid JSON.
            photos.append(i == 0 ? "" : ",").append("{\"\":\"http://127.0.0.1/").append(i).append(".jpg\"}");
        }
        // 112 is the photos request id.
        activity.onSuccess(LoopbackServer.reply(photos + "]}", RequestFactory.buildPicsRequest(PEER, 0)), 112);
        RecyclerView grid = activity.findViewById(R.id.yh_other_user_homepage_photo_list_rv);
        View more = activity.findViewById(R.id.yh_other_user_homepage_photo_more_btn);
        // Seven photos were sent but six are shown, with "more" visible; the click then shows all
        // seven.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(7, grid.getAdapter().getItemCount());

        // next user (110): the "next" control comes back once the next user is known
        activity.onSuccess(LoopbackServer.reply("{\"\":0}", RequestFactory.buildProfileRequest()), 110);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_other_user_homepage_next_right_ll).getVisibility());

        // profile: filled rows show, empty ones hide
        showProfile(activity);
        assertEquals("Bea", ((TextView) activity.findViewById(R.id.yh_other_user_homepage_nickname_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_other_user_homepage_user_woman_ly).getVisibility());
        assertEquals(View.VISIBLE, rowVisibility(activity, R.id.yh_other_user_homepage_info_hobby_tv));
        assertEquals(View.GONE, rowVisibility(activity, R.id.yh_other_user_homepage_info_job_tv));
        // The temperament and constellation were never set on the peer, so their rows stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.yh_other_user_homepage_user_temperament_rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_other_user_homepage_user_constellation_rl).getVisibility());

        // call history: VoicePlayer plays it and the item's icon follows playback
        RecyclerView calls = activity.findViewById(R.id.yh_other_user_homepage_call_list_rv);
        // Registers a 1000 ms clip with no preparation delay for the talk URI; without it the
        // shadow player has no data for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("file:///talk.amr")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(R.drawable.tap_icon_play, playIcon(calls));
        calls.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // After the click and one idle, playback has started and the pause icon shows.
        assertEquals(R.drawable.tap_icon_pause, playIcon(calls));
        // Advancing two seconds passes the end of the 1000 ms clip, so completion restores the
        // play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.tap_icon_play, playIcon(calls));

        // a photo opens the photo pager
        layOut(grid);
        grid.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), pager.getComponent().getClassName());
    }

    @Test
    public void talkNeedsVipCoinsAndCalls() throws Exception {
        applyConfigReply("5"); // a call costs 5 coins
        // calls on: a flag, which the one hidden key can't hold beside the number
        MyApplication.userDataConfig.setCallEnabled(true);
        OtherHomePageActivity activity = open();
        showProfile(activity);
        View talk = activity.findViewById(R.id.yh_other_user_homepage_talk_btn);
        // With calls enabled, talk shows and say-hello hides.
        assertEquals(View.VISIBLE, talk.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_other_user_homepage_say_hello_btn).getVisibility());

        // not VIP: the prompt leads to the VIP page
        talk.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // In the VIP prompt, the stay button leads to the VIP page.
        prompt.findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_stay_btn).performClick();
        assertEquals(NewVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // VIP without the coins for a call: the prompt leads to recharge
        MyApplication.currentUser.setExperience(1);
        MyApplication.currentUser.setLongitude(4.0);
        // Advances the main looper two seconds, so everything the earlier tap scheduled has run
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.performClick();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_stay_btn).performClick();
        assertEquals(NewMineFcoinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // VIP with coins: no prompt, the page goes on to store the peer for the IM kit (UserInfoDao), whose
        // database name is hidden (""): the path ends there
        MyApplication.currentUser.setLongitude(5.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        try {
            talk.performClick();
            // Reached only if the click returns normally, which here means the path did not stop
            // where expected.
            fail("UserInfoDao opened a database named \"\"");
        } catch (RuntimeException hiddenDatabaseName) {
            // The stack frame, not the message, identifies where the path stopped.
            assertTrue(trace(hiddenDatabaseName).contains("UserInfoDao.saveUserInfo"));
        }
        // The latest dialog is still the recharge prompt, proving this tap opened no new dialog.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    private static String trace(Throwable thrown) {
        // Arrays.toString joins the text of every frame, so a substring search finds a method name
        // anywhere in the stack.
        return java.util.Arrays.toString(thrown.getStackTrace());
    }

    @Test
    public void sayHelloIsArmedOutsideReviewMode() throws Exception {
        // calls off, not in review mode: say-hello stands in for talk and must be armed with its state
        OtherHomePageActivity activity = open();
        // With calls left off by default, the profile shows say-hello instead of talk.
        showProfile(activity);
        View sayHello = activity.findViewById(R.id.yh_other_user_homepage_say_hello_btn);
        assertEquals(View.VISIBLE, sayHello.getVisibility());
        // A null tag would leave the button without its state.
        assertNotNull("say-hello left without a state: a click does nothing", sayHello.getTag());

        // the greeting reply (118) goes out through the IM kit; a conversation holding only it leaves the list.
        // The page then marks the greeting in the preferences and reports it; all preference keys are hidden
        // (""), so the report reads the boolean just stored as its session time: the path ends there
        JsonResult greeting = LoopbackServer.reply("{\"\":0}", RequestFactory.buildTypedRequest("" + PEER, "0", 0));
        try {
            // 118 is the greeting request id.
            activity.onSuccess(greeting, 118);
            fail("the report read a boolean as a long");
        } catch (ClassCastException hiddenKey) {
            assertTrue(trace(hiddenKey).contains("EventShortcuts.onGreetSuccess"));
        }
        // Asks for up to five latest private messages with PEER. Exactly one text message, the
        // greeting, proves it was sent before the exception.
        List<Message> sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "" + PEER, 5);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getContent() instanceof TextMessage);
        // No listed conversation may have PEER as its target.
        for (Conversation listed : RongIMClient.getInstance().getConversationList()) {
            assertFalse(listed.getTargetId().equals("" + PEER));
        }
    }
}
