/*
 * Checks that conversations are drawn with the app's own adapters and item providers, and that
 * taps open the right screens. The first test seeds four messages from one peer and hosts
 * CustomConversationFragment in a plain FragmentActivity. The second seeds a peer conversation and
 * one whose target is the user, then opens the message tab. Both sign in user 20001 and sign out
 * afterwards, and peer 30011 gets a cached profile so its rows have a name and portrait.
 */
package cn.pelderix.meetoftuhao.module.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.module.message.activity.ConversationListActivity;
import cn.pelderix.meetoftuhao.module.message.adapter.ConversationAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.MessageAdapter;
import cn.pelderix.meetoftuhao.module.message.provider.InfoNotificationItemProvider;
import cn.pelderix.meetoftuhao.module.message.provider.RichContentItemProvider;
import cn.pelderix.meetoftuhao.module.message.provider.TextMessageSpanProvider;
import cn.pelderix.meetoftuhao.module.user.activity.OtherHomePageActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The conversation views with the app's adapters, templates and click listeners. ChatFragmentActivity hands
 * its fragment a Uri whose query keys are hidden strings (""), so the IM kit finds no target there (see
 * ChatFragmentActivityTest); here the fragments are hosted the way the IM kit's own screens host them, with
 * the kit's rong://<package>/conversation/private?targetId= Uri. The conversation list is the message tab's.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomConversationFragmentTest {
    private static final long ME = 20001L;
    private FragmentActivity host;

    @Before
    public void setUp() {
        ChatTestSession.signIn(ME);
        MyApplication.userInfoCache.put("30011", new UserInfo("30011", "Ann", Uri.parse("http://img.test/ann.png")));
        // A bare FragmentActivity taken through setup() is the host, so the fragment brings all
        // the app UI under test in the first case.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ChatTestSession.signOut();
    }

    private static Message receive(String peer, io.rong.imlib.model.MessageContent content) {
        Message message = Message.obtain(peer, Conversation.ConversationType.PRIVATE, content);
        RongIMClient.getInstance().receive(message);
        return message;
    }

    /**
     * Builds a fresh row from the adapter instead of reading the list's children, so each
     * position's tag and views can be checked whether or not the list has laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void messagesAreDrawnByTheAppTemplatesAndTapsOpenTheirScreens() {
        // Four messages from one peer, in order: text, rich content, notice, and text with a link.
        // The rows below are indexed 0 to 3 in this order.
        receive("30011", TextMessage.obtain("hello"));
        RichContentMessage rich = RichContentMessage.obtain("title", "content", null);
        receive("30011", rich);
        receive("30011", InformationNotificationMessage.obtain("notice"));
        TextMessage link = TextMessage.obtain("tap me");
        // the extra's keys are hidden (""), so its one value is read as keyword, colour, icon text and link
        // at once: a colour keeps every reading valid
        link.setExtra("{\"\":\"#336699\"}");
        receive("30011", link);

        CustomConversationFragment fragment = new CustomConversationFragment();
        // The Uri names peer 30011 as the private-chat target, so the fragment loads the four
        // messages above.
        fragment.setUri(Uri.parse("rong://" + host.getPackageName() + "/conversation/private?targetId=30011"));
        // commitNow attaches the fragment at once so getView is ready, and idling the looper then
        // lets it load its messages.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // The message list is the first child of the fragment's root view.
        ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);

        assertTrue(fragment.getMessageAdapter() instanceof MessageAdapter);
        assertEquals(4, list.getAdapter().getCount());
        View text = row(list, 0);
        // A row's tag holds the provider that drew it, which is how the test tells the app's
        // templates from the IM kit's.
        assertTrue(text.getTag() instanceof TextMessageSpanProvider);
        // In the text row, child 0 holds the text and child 1 the sender's portrait, which is
        // tapped below.
        assertTrue(((TextView) ((ViewGroup) text).getChildAt(0)).getText().toString().contains("hello"));
        assertTrue(row(list, 1).getTag() instanceof RichContentItemProvider);
        assertTrue(row(list, 2).getTag() instanceof InfoNotificationItemProvider);

        // the sender's portrait opens the sender's page
        ((ViewGroup) text).getChildAt(1).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(OtherHomePageActivity.class.getName(), page.getComponent().getClassName());
        // The sender id travels as a long extra, so 30011 arrives as 30011L; the default 0 would
        // mean it was missing.
        assertEquals(30011L, page.getLongExtra("", 0));

        // a tap on a message with a link goes to MessageStateManager.tryHandleLink; its link names are
        // hidden, so it ends in the unknown-link toast and opens nothing
        list.performItemClick(row(list, 3), 3, 3);
        // Exactly one toast and no started activity show that the tap was handled but opened
        // nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void listPortraitOpensThePeerPageAndOwnPortraitNothing() {
        receive("30012", TextMessage.obtain("hi"));
        // a conversation whose target is the user himself
        receive(String.valueOf(ME), TextMessage.obtain("note to self"));

        ConversationListActivity tab = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ((ViewGroup) tab.findViewById(R.id.yh_message_list_container)).getChildAt(0);
        assertTrue(list.getAdapter() instanceof ConversationAdapter);
        assertEquals(2, list.getAdapter().getCount());

        // The loop reads each row's target from the adapter instead of assuming an order for the
        // two conversations.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            String target = ((ConversationAdapter) list.getAdapter()).getItem(i).getConversationTargetId();
            row.findViewById(R.id.rc_left).performClick();
            Intent started = shadowOf(tab).getNextStartedActivity();
            if (target.equals("30012")) {
                assertEquals(OtherHomePageActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(30012L, started.getLongExtra("", 0));
            } else if (target.equals(String.valueOf(ME))) {
                // A tap on the user's own portrait starts nothing.
                assertNull(started);
            }
        }
    }
}
