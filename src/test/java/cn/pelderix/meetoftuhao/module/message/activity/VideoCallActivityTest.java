package cn.pelderix.meetoftuhao.module.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.After;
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

    private ActivityController<VideoCallActivity> controller;

    @After
    public void reset() {
        controller.destroy();
        MyApplication.currentUser = null;
    }

    @Test
    public void refusingEndsTheCallWithARecord() {
        signIn(0);
        VideoCallActivity screen = ring();
        int before = records().size();

        screen.findViewById(R.id.yh_conversation_video_call_refuse_tv).performClick();
        ShadowLooper.idleMainLooper();

        List<Message> after = records();
        assertEquals(before + 1, after.size());
        assertTrue(after.get(0).getContent() instanceof TextMessage);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void answeringTakesCoinsOrLeadsToVip() {
        signIn(0);
        VideoCallActivity screen = ring();
        int before = records().size();
        screen.findViewById(R.id.yh_conversation_video_call_receive_tv).performClick();
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("no coins: the call goes on ringing", before, records().size());

        controller.destroy();
        signIn(1);
        screen = ring();
        screen.findViewById(R.id.yh_conversation_video_call_receive_tv).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("with coins: hung up with a record", before + 1, records().size());
    }

    private VideoCallActivity ring() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class)
                .putExtra(StringDecoder.decode(""), (String) null);
        controller = Robolectric.buildActivity(VideoCallActivity.class, call).setup();
        return controller.get();
    }

    private static void signIn(int coins) {
        User me = new User();
        me.setUserId(7L);
        me.setExperience(coins);
        MyApplication.currentUser = me;
    }

    private static List<Message> records() {
        return RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, null, 100);
    }
}
