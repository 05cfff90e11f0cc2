/*
 * Drives the message tab's conversation list. The first test seeds a signed-in user, one peer
 * profile and one received text. It then checks the drawn row, the chat intent a tap sends, and
 * the bottom bar's link back to the hall. The second test checks the signed-out redirect.
 * Tear-down signs the IM session out so the seeded conversation does not reach other tests.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 5: the bottom bar's message tab shows the conversation list (CustomConversationListFragment with
 * ConversationAdapter and ChatConversationProvider); a tapped row opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {

    private static final String PEER = "2002";

    @After
    public void tearDown() {
        ChatTestSession.signOut();
    }

    @Test
    public void theMessageTabListsConversationsAndATappedRowOpensTheChat() {
        ChatTestSession.signIn(1001L); // a signed-in user with an IM session, as login leaves it
        // Caches the peer's display name so the row title reads "Bea" rather than the raw id.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(PEER, "Bea", Uri.parse("http://img/bea.png")));
        // One received, unread text gives exactly one conversation with an unread count of 1,
        // which the row assertions below rely on.
        RongIMClient.getInstance().receive(Message.obtain(PEER, Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("hello")));

        ActivityController<ConversationListActivity> controller =
                Robolectric.buildActivity(ConversationListActivity.class).setup();
        ConversationListActivity messages = controller.get();
        // Lets work posted to the main looper run, so the list has its conversations before it is
        // read.
        ShadowLooper.idleMainLooper();
        // The list is the first child the fragment adds to the container; it has no id of its own
        // to look up.
        ListView list = (ListView) ((ViewGroup) messages.findViewById(R.id.yh_message_list_container)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Bea", ((TextView) row.findViewById(R.id.chat_conversation_title_tv)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.chat_conversation_content_tv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.rc_unread_message)).getText().toString());

        // The tap goes through the list's item-click listener, which starts the chat by a rong:
        // Uri carrying the peer as targetId rather than by class name.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent chat = shadowOf(messages).getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        assertEquals(PEER, chat.getData().getQueryParameter("targetId"));

        // The bar's first child holds the tabs, and tab 0 is expected to lead to the hall screen.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) messages.findViewById(R.id.yh_bottom_call_bar_layout)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        assertEquals(HallActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutTheMessageTabSendsToLogin() {
        // Only create() is run, because the screen finishes during onCreate when no one is signed
        // in.
        ConversationListActivity messages = Robolectric.buildActivity(ConversationListActivity.class).create().get();
        assertTrue(messages.isFinishing());
        assertEquals(LoginEnterActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
