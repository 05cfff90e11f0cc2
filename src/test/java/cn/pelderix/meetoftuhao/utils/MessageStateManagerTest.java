/*
 * Checks how a received private message reaches the app. receive hands a built message to
 * RongIMClient's receive path and drains the main looper, so the listener's work has run by the
 * time it returns. The tests then read the unread count, the intents caught by the local receiver,
 * and the per-peer flag kept by MessageStateManager. setUp signs in and registers the receiver
 * before each test, and tearDown undoes both in reverse order, so one test's broadcasts never
 * reach another's list.
 */
package cn.pelderix.meetoftuhao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.pelderix.meetoftuhao.module.message.ChatTestSession;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Receiving: the IM stand-in's test-only receive path hands a message to the listener MyApplication sets on
 * connecting, which passes it to MessageStateManager and broadcasts it to the open screens. Every key of the
 * per-peer state map is a hidden string (""), so the map has a single slot that all its writers share.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStateManagerTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        ChatTestSession.signIn(20001L);
        // The filter's action must equal the action of the app's message broadcast, or nothing is
        // caught and every size check fails.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter(""));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        ChatTestSession.signOut();
    }

    /**
     * idleMainLooper runs whatever the listener posted to the main thread, so state and broadcasts
     * are settled when this returns.
     */
    private static Message receive(String peer, String text) {
        Message message = Message.obtain(peer, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        RongIMClient.getInstance().receive(message);
        ShadowLooper.idleMainLooper();
        return message;
    }

    @Test
    public void aReceivedMessageIsStoredUnreadAndBroadcastToTheOpenScreens() {
        receive("30021", "hello");

        // One message received gives one unread message across the private conversations.
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE));
        assertEquals(1, broadcasts.size());
        // The broadcast carries the whole message as a parcelable extra, so its sender and text
        // can be read from it.
        Message carried = broadcasts.get(0).getParcelableExtra("");
        assertEquals("hello", ((TextMessage) carried.getContent()).getContent());
        assertEquals("30021", carried.getSenderUserId());
    }

    @Test
    public void aMessageFromAPeerWithTheUnreadFlagClearsIt() {
        // no flag: nothing to clear
        MessageStateManager.saveFlag("30022", false);
        receive("30022", "first");
        // With the flag already false, the message leaves it false.
        assertEquals(false, MessageStateManager.getState("30022").get(""));

        // flag set: the message clears it; refreshing the open chat then asks for the top activity through
        // the system service named by a hidden string, which is null here, and ends there
        MessageStateManager.saveFlag("30022", true);
        // The exception escapes receive after the flag is cleared but before the second message is
        // broadcast.
        NullPointerException end = assertThrows(NullPointerException.class, () -> receive("30022", "second"));
        // Pins where the call ends: the first stack frame is getTopActivityName.
        assertEquals("getTopActivityName", end.getStackTrace()[0].getMethodName());
        assertEquals(false, MessageStateManager.getState("30022").get(""));
        // The one broadcast counted is the first message's.
        assertEquals(1, broadcasts.size());

        // the bubble branch of the message dispatch sets it with saveFlags, which stores its play flag (false) first
        MessageStateManager.saveFlags("30022", null, true, false, null);
        // All flags share one slot, so the last value saveFlags writes, true, is what getState
        // reads back.
        assertEquals(true, MessageStateManager.getState("30022").get(""));
    }
}
