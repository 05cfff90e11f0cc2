/*
 * Opens ChatFragmentActivity for signed-in user 20001 and the service peer 8888. It checks the
 * hosted conversation fragment, the header name, the topic panel, and the gift popup's path from
 * paying to sending. Each test first builds its reply with LoopbackServer.reply, then opens the
 * chat through openChat, then passes the reply to onSuccess with its request code. setUp gives the
 * user-info cache the peer's name and portrait, and tearDown signs out so the IM state the JVM
 * keeps doesn't reach the next test.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.module.message.adapter.MessageAdapter;
import cn.pelderix.meetoftuhao.module.message.fragment.CustomConversationFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat screen. Its requests go to hidden ("") URLs, so a test sends the screen's own request to the
 * LoopbackServer and gives the reply to onSuccess, as RequestTask would; reply keys are "" as the parser reads.
 * The request is sent before the screen opens: the screen writes its source under NetUtil's hidden key "",
 * which HttpRequester then reads as a proxy setting.
 *
 * The peer is a service account (id up to 10000): for any other peer onCreate reports an event whose NetUtil
 * key ("") already holds the chat's source string, written a few lines earlier under the same hidden key, and
 * stops with a ClassCastException.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentActivityTest {
    /**
     * 8888 falls in the service-account range, so onCreate takes the free-chat path and shows no
     * VIP prompt.
     */
    private static final String PEER = "8888";

    @Before
    public void setUp() {
        // A fresh IM session for each test; user 20001 is the sender of every message these tests
        // check.
        ChatTestSession.signIn(20001L);
        // the user info provider's cache, which the chat header reads first (its database has a hidden name)
        MyApplication.userInfoCache.put(PEER, new UserInfo(PEER, "Service", Uri.parse("http://img.test/s.png")));
    }

    @After
    public void tearDown() {
        ChatTestSession.signOut();
    }

    /**
     * RongIM.startPrivateChat's intent names the peer under the kit's key "targetId", but the screen reads it
     * under a hidden key (""), finds none and stops in loadUserInfo. The screen is opened with the Uri as the
     * app itself writes it (setupConversationFragment, CommandMessageHandler), whose keys are all "".
     */
    private ChatFragmentActivity openChat() {
        // A plain started activity calls startPrivateChat, so the intent it starts can be read
        // back from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RongIM.getInstance().startPrivateChat(from, PEER, "Service");
        Intent kit = shadowOf(from).getNextStartedActivity();
        // Resolving the kit's intent only confirms that the manifest routes it to this screen. The
        // screen itself is opened below with the app's own Uri.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(kit, 0);
        assertEquals(ChatFragmentActivity.class.getName(), target.activityInfo.name);

        // Built from the package name, a path segment, the lower-case private conversation type
        // and query parameters, one of which holds the peer id.
        Uri own = Uri.parse("" + from.getPackageName()).buildUpon().appendPath("")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("", PEER).appendQueryParameter("", "").build();
        ChatFragmentActivity chat = Robolectric.buildActivity(ChatFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, own)).setup().get();
        // Runs the work onCreate posts, such as the conversation setup, before the tests read any
        // views.
        ShadowLooper.idleMainLooper();
        return chat;
    }

    @Test
    public void openingAChatHostsTheConversationAndShowsTheTopics() throws Exception {
        // Built before openChat, as the class comment requires: a reply with two topics, Travel
        // and Music.
        JsonResult topicsReply = LoopbackServer.reply("{\"\":[{\"\":\"Travel\"},{\"\":\"Music\"}]}",
                RequestFactory.buildTalkTopicsRequest());
        ChatFragmentActivity chat = openChat();

        assertEquals(PEER, MyApplication.currentChatId);
        CustomConversationFragment fragment = (CustomConversationFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.yh_chat_conversation_layout);
        assertTrue(fragment.getMessageAdapter() instanceof MessageAdapter);
        assertEquals("Service", ((TextView) chat.findViewById(R.id.yh_chat_conversation_header_girl_name_tv)).getText());
        // a service account chats free: no VIP prompt
        assertEquals(View.GONE, chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).getVisibility());

        // 700 is the topics request code. Its reply shows the topic panel with one row per topic,
        // so two topics give two rows and row 0 reads Travel.
        chat.onSuccess(topicsReply, 700);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.yh_chat_conversation_top_topic_rl).getVisibility());
        ListView topics = (ListView) chat.findViewById(R.id.yh_chat_conversation_top_topic_list);
        assertEquals(2, topics.getAdapter().getCount());
        View first = topics.getAdapter().getView(0, null, topics);
        assertEquals("Travel", ((TextView) first.findViewById(R.id.yh_chat_conversation_top_topic_tv)).getText());
    }

    @Test
    public void aGiftPickedInThePopupIsPaidForAndSentToThePeer() throws Exception {
        // The send-gift request for peer 8888 and gift 7 is sent before the chat opens; its code-0
        // reply is delivered later under code 502.
        JsonResult paidReply = LoopbackServer.reply("{\"\":0}",
                RequestFactory.buildSendGiftRequest(Long.parseLong(PEER), null, 7));
        ChatFragmentActivity chat = openChat();
        // Gift 7, "rose", one at a price of 30; the sent message is later checked for this price.
        Present rose = new Present();
        rose.setGiftId(7);
        rose.setGiftName("rose");
        rose.setCount(1);
        rose.setPrice(30);
        // The 501 reply must carry a flag and the gift list, both under the hidden key "": no reply can, so
        // the popup is built here as that reply would build it.
        Method build = ChatFragmentActivity.class.getDeclaredMethod("buildPresentPopup", List.class);
        // buildPresentPopup is private, so it is called through reflection with a list of one
        // gift.
        build.setAccessible(true);
        build.invoke(chat, Collections.singletonList(rose));

        // The gift button shows the popup built above, which the screen keeps in its presentPopup
        // field.
        chat.findViewById(R.id.yh_chat_conversation_bottom_gift_btn).performClick();
        PopupWindow popup = (PopupWindow) AppTestSupport.getField(chat, "presentPopup");
        assertTrue(popup.isShowing());

        GridView grid = (GridView) popup.getContentView().findViewById(R.id.jm_conversation_presents_grid);
        // Picking the only gift in the grid closes the popup; the gift goes out only once the 502
        // reply comes in.
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());

        // After the 502 reply the gift goes to the peer as a sent text message, which must be the
        // latest message in the private conversation.
        chat.onSuccess(paidReply, 502);
        Message sent = RongIMClient.getInstance()
                .getLatestMessages(Conversation.ConversationType.PRIVATE, PEER, 1).get(0);
        assertEquals(Message.MessageDirection.SEND, sent.getMessageDirection());
        assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
        // the gift's fields all go under the hidden key; the last written, the price, is what remains
        assertEquals(30, new JSONObject(((TextMessage) sent.getContent()).getExtra()).getInt(""));
    }
}
