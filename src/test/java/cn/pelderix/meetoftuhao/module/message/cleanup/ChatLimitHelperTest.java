/*
 * Tests the free-chat quota through sent texts. A counter map kept in CacheStore under the user's
 * key records how many messages went to each peer. send() tells whether a message went out by
 * reading back the latest stored one. setUp signs in a certified user with a quota of 2 peers and
 * 2 messages each, and setCounter replaces the whole map to put the quota in a chosen state.
 */
package cn.pelderix.meetoftuhao.module.message.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.utils.JsonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.CacheStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The free-chat quota on the send path: a text typed in a chat goes through RongIM.sendMessage, whose send
 * listener (set by MyApplication.initRongListeners) asks ChatLimitHelper.applyLimit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLimitHelperTest {
    private static final long ME = 20001L;

    @Before
    public void setUp() {
        ChatTestSession.signIn(ME);
        // certified: MessageStateManager.applyUserInfo records it so from the server's message, in a branch
        // that needs two different hidden keys and so can't be reached here
        MyApplication.currentUser.setCustIdState(1);
        // the quota from the config reply: 2 peers, 2 messages each
        AppTestSupport.applyConfigReply("2");
    }

    @After
    public void tearDown() {
        ChatTestSession.signOut();
    }

    /**
     * Returns null when nothing is stored for the peer, which is how a blocked send shows up. Only
     * the newest message is fetched.
     */
    private static Message send(String peer, String text) {
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, peer, TextMessage.obtain(text),
                null, null, null, null);
        List<Message> latest = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, peer, 1);
        return latest.isEmpty() ? null : latest.get(0);
    }

    /**
     * Takes peer ids and sent counts in alternation. Each key joins the prefix, the user id and
     * the peer id, so "30002","2" gives one entry for peer 30002 set to 2. An odd number of
     * arguments fails on the missing count.
     */
    private static void setCounter(String... peersAndSent) {
        Map<String, Integer> counter = new HashMap<String, Integer>();
        for (int i = 0; i < peersAndSent.length; i += 2) {
            counter.put(ChatLimitHelper.TARGET_KEY_PREFIX + ME + peersAndSent[i], Integer.valueOf(peersAndSent[i + 1]));
        }
        CacheStore.put(ChatLimitHelper.LIMIT_KEY_PREFIX + ME, counter);
    }

    @Test
    public void textUnderTheQuotaIsCountedTaggedAndSent() {
        Message sent = send("30001", "hello");

        assertEquals("hello", ((TextMessage) sent.getContent()).getContent());
        assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
        // A message counted against the quota carries this extra tag; the exempt cases below carry
        // none.
        assertEquals(JsonUtils.toJson(""), ((TextMessage) sent.getContent()).getExtra());
        Map<?, ?> counter = (Map<?, ?>) new CacheStore<Object>().get(ChatLimitHelper.LIMIT_KEY_PREFIX + ME);
        // The first message to a new peer starts that peer's count at 1.
        assertEquals(1, counter.get(ChatLimitHelper.TARGET_KEY_PREFIX + ME + "30001"));
    }

    @Test
    public void overTheQuotaTheMessageIsStopped() {
        // this peer has had its maxPerTarget messages
        setCounter("30002", "2");
        // Two messages have already gone to 30002 and the limit is 2 per peer, so a third is not
        // stored and send returns null.
        assertNull(send("30002", "one more"));
        assertFalse(ChatLimitHelper.hasQuota("30002"));

        // maxTargets peers have been written to: a new peer gets nothing
        setCounter("30002", "2", "30003", "1");
        assertNull(send("30004", "hi"));
        // 30003 has had 1 of its 2 messages, so it still has quota.
        assertTrue(ChatLimitHelper.hasQuota("30003"));
    }

    @Test
    public void quotaAppliesOnlyToCertifiedUsersWithoutCoinsWritingToMembers() {
        // accounts up to 10000 (service accounts) are not limited, even past the counter
        setCounter("9000", "5");
        assertNull(((TextMessage) send("9000", "to the service").getContent()).getExtra());

        // a user with coins writes freely, even past the counter
        MyApplication.currentUser.setExperience(3);
        setCounter("30005", "5");
        Message sent = send("30005", "paid");
        assertEquals("paid", ((TextMessage) sent.getContent()).getContent());
        assertNull(((TextMessage) sent.getContent()).getExtra());
    }
}
