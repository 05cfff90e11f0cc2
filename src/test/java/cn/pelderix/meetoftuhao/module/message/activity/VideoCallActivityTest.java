/*
 * Checks how the incoming video call screen answers and refuses a call. Without coins, answering
 * opens the VIP page and leaves no call record. With coins, answering or refusing hangs up and
 * stores a record. Each test opens the screen through ring(), which keeps the controller in a
 * field so tear-down can destroy it before the IM session is signed out.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The incoming video call screen. CommandMessageHandler starts it, but the handler stops first at
 * CommonUtils.getTopActivityName (its system service name is hidden), so the test starts the screen
 * with the intent the handler builds: all its extras go under hidden names (""), so the last one, the
 * media path (none for a plain call), is what the screen reads; the peer's id is therefore null.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {

    /**
     * Set by ring(), and tear-down destroys whichever screen was opened last.
     */
    private ActivityController<VideoCallActivity> controller;

    @Before
    public void setUp() {
        ChatTestSession.signIn(7L);
        // Under the hidden strings the unread observer signIn set broadcasts the action "" with each new unread
        // count, and "" is also this screen's hang-up action: each call record would hang the call up again,
        // without end. On a device the two actions differ; the test drops the observer, and the count it stored
        // under the hidden key "", where the screen's reports read the analytics session start (a long).
        RongIM.getInstance().clearUnreadObservers();
        AppTestSupport.clearSharedPreferenceKey();
    }

    @After
    public void tearDown() {
        try {
            // The destroy sits inside try so that signOut still runs if onDestroy throws, and the
            // next test never starts with this user signed in.
            controller.destroy();
        } finally {
            ChatTestSession.signOut();
        }
    }

    @Test
    public void answeringWithoutCoinsLeadsToVip() {
        VideoCallActivity screen = ring();
        screen.findViewById(R.id.yh_conversation_video_call_receive_tv).performClick();
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("no coins: the call goes on ringing", 0, records().size());
    }

    @Test
    public void answeringWithCoinsAndRefusingHangUpWithARecord() {
        // Experience is what gives this user coins; answeringWithoutCoinsLeadsToVip leaves it
        // unset.
        MyApplication.currentUser.setExperience(1);
        VideoCallActivity screen = ring();
        screen.findViewById(R.id.yh_conversation_video_call_receive_tv).performClick();
        // With coins the screen starts nothing: the call ends on the spot and leaves one record.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("answered: hung up with a record", 1, records().size());

        // The first screen is destroyed before the second ring so only one call screen is live.
        // Tear-down then destroys the second screen through the same field.
        controller.destroy();
        VideoCallActivity again = ring();
        again.findViewById(R.id.yh_conversation_video_call_refuse_tv).performClick();
        // Idling lets work posted by the refusal finish, so the second record exists before the
        // count is read.
        ShadowLooper.idleMainLooper();
        List<Message> after = records();
        assertEquals("refused: hung up with a record", 2, after.size());
        assertTrue(after.get(0).getContent() instanceof TextMessage);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private VideoCallActivity ring() {
        // The one extra goes under the key the screen reads, with a null value, so the screen sees
        // a plain call without media. setup() runs the whole start-up lifecycle.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class)
                .putExtra(StringDecoder.decode(""), (String) null);
        controller = Robolectric.buildActivity(VideoCallActivity.class, call).setup();
        return controller.get();
    }

    private static List<Message> records() {
        // The lookup uses a null target because the call screen has no peer id here; it returns at
        // most 100 records.
        return RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, null, 100);
    }
}
