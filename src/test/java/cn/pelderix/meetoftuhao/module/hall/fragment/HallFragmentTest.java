/*
 * Runs HallFragment inside a started HallActivity under Robolectric and checks its user grid, its
 * avatar taps, its gift marquee and its quick-call flow, along with the HeaderRecycleView that
 * lists the users. No reply arrives by itself. Each test sends the fragment's own request through
 * the LoopbackServer that setUp builds, then calls onSuccess with a request code, so the order of
 * those calls decides what the fragment sees. Every test starts with user 1001 signed in. tearDown
 * closes the server and resets the static app state, so the cache, config flags and the signed-in
 * user don't carry into the next test. openHall fills the shared hall and grid fields that the
 * other helpers and the asserts read.
 */
package cn.pelderix.meetoftuhao.module.hall.fragment;

import static cn.pelderix.meetoftuhao.AppTestSupport.applyConfigReply;
import static cn.pelderix.meetoftuhao.AppTestSupport.getField;
import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.signIn;
import static cn.pelderix.meetoftuhao.AppTestSupport.startedClass;
import static cn.pelderix.meetoftuhao.module.hall.HallTestSupport.sentCodes;
import static cn.pelderix.meetoftuhao.module.hall.HallTestSupport.startHall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.hall.view.HeaderRecycleView;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.FcoinVipPromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.OtherHomePageActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.CacheStore;
import frame.view.irecycler.ISwipeRefreshLayout;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2 to 4: the hall's user grid (cache, pull-down refresh, paging), a user's avatar, and the header with
 * its gift marquee and quick call behind the VIP and coin checks. Replies: the app's own request goes to
 * LoopbackServer and its reply is handed to onSuccess as RequestTask would (server URLs are hidden: "").
 * Every JSON key the parser reads is hidden too, so replies use the key "" for code, list and fields alike.
 */
@RunWith(RobolectricTestRunner.class)
public class HallFragmentTest {

    /**
     * Returns its current reply text for every send, starting as an empty JSON object. setReply
     * changes what the next send returns.
     */
    private LoopbackServer server;
    /**
     * Set only by openHall, so they stay null in the tests that build a list with headed() alone.
     */
    private HallActivity hall;
    private HallFragment grid;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer("{}");
        // The grid caches its first page under this id as text ("1001"), so the CacheStore keys
        // the tests load must use the same id.
        signIn(1001L, 1);
    }

    @After
    public void tearDown() {
        server.close();
        // The app's statics outlive a test in the shared JVM, so without this reset the sign-in
        // and the config changes of one test would reach the next.
        resetAppState();
    }

    private ActivityController<HallActivity> openHall() {
        ActivityController<HallActivity> controller = startHall();
        hall = controller.get();
        // Takes the hall's first fragment to be the grid; the cast fails if the activity ever adds
        // another fragment ahead of it.
        grid = (HallFragment) hall.getSupportFragmentManager().getFragments().get(0);
        return controller;
    }

    private RecyclerView list() {
        return (RecyclerView) grid.getView().findViewById(R.id.yh_hall_frag_list_rv);
    }

    /** Hands the reply to the page request (buildUserListRequest, as loadFirstPage/loadNextPage build it). */
    private void replyToPage(String reply, int code) {
        server.setReply(reply);
        // Only the reply matters, so the request is built with zeros. The code picks the handling:
        // the tests use 101 for a first page and 102 for a following page.
        grid.onSuccess(server.send(RequestFactory.buildUserListRequest(0, 0, 0)), code);
        // Runs the adapter updates that onSuccess posts, so the assertions see the new rows.
        ShadowLooper.idleMainLooper();
    }

    /** A finger drags the grid down from its top and lets go. */
    private void pullDown() {
        ISwipeRefreshLayout layout = (ISwipeRefreshLayout) grid.getView().findViewById(R.id.yh_hall_frag_list_srl);
        // All events share the down time t. The moves step 40 px at a time from y=40 to y=600, a
        // drag long enough to start refreshing, which the assertion below confirms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(layout.isRefreshing());
        // the refresh call comes when the circle's move animation ends; Robolectric draws no frames, so the
        // test ends that animation the way its listener would be told
        ((Animation.AnimationListener) getField(layout, "mRefreshListener")).onAnimationEnd(null);
        // Lets the posted refresh work run, so the first-page request 101 is recorded before
        // sentCodes is read.
        ShadowLooper.idleMainLooper();
    }

    /** Calls on, at 10 coins, from the config reply; the flag can't share the hidden key with the number. */
    private static void enableCalls() {
        // The quick-call tests depend on this price of 10: a balance of 10 is enough and a balance
        // of 9 is one short.
        applyConfigReply("10");
        MyApplication.userDataConfig.setCallEnabled(true);
    }

    @Test
    public void pullDownLoadsTheFirstPageWhichIsCachedAndTheBottomAsksForMoreUntilAPageIsEmpty() throws Exception {
        openHall();
        assertEquals(Arrays.asList(103), sentCodes(grid)); // the gift list; no page without a first page
        grid.loadNextPage();
        assertEquals(Arrays.asList(103), sentCodes(grid));

        // The pull-down must send the first-page request 101 right after the gift request 103 that
        // opening the hall sent.
        pullDown();
        assertEquals(Arrays.asList(103, 101), sentCodes(grid));
        replyToPage("{\"\":[{\"\":1},{\"\":2}]}", 101);
        assertEquals(3, list().getAdapter().getItemCount()); // header + 2 users
        // The first page is stored under the signed-in id as text and holds both users.
        List<User> cached = new CacheStore<List<User>>().load("" + 1001L);
        assertEquals(2, cached.size());
        assertEquals(Arrays.asList(103, 101), sentCodes(grid));
        // No loadNextPage call here: reaching the bottom by scrolling is what sends request 102.
        list().scrollBy(0, 5000); // the user scrolls to the bottom
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(103, 101, 102), sentCodes(grid));

        // A following page appends its rows: one more user turns 3 rows into 4, while the cache
        // keeps only the two users of the first page.
        replyToPage("{\"\":[{\"\":3}]}", 102);
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(2, new CacheStore<List<User>>().load("" + 1001L).size()); // only the first page is cached

        // An empty following page adds no rows and marks the end of paging.
        replyToPage("{\"\":[]}", 102);
        assertEquals(4, list().getAdapter().getItemCount());
        int sent = sentCodes(grid).size();
        grid.loadNextPage(); // after an empty page, the bottom asks for nothing more
        assertEquals(sent, sentCodes(grid).size());

        // Even after paging has ended, a new pull-down sends a fresh first-page request, and its
        // one user leaves header + 1 = 2 rows.
        pullDown();
        replyToPage("{\"\":[{\"\":5}]}", 101); // a new first page replaces the grid
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void theCachedFirstPageShowsAtOnceAndAFailedOrEmptyFirstPageKeepsIt() throws Exception {
        // The cache is saved before the hall opens, so the grid shows this user at once, with no
        // reply: header + 1 = 2 rows.
        User cachedUser = new User();
        cachedUser.setUserId(7L);
        cachedUser.setGender(0);
        cachedUser.setLevel(25);
        cachedUser.setCoverImg("http://img/7.png");
        CacheStore.save("" + 1001L, new ArrayList<>(Arrays.asList(cachedUser)));
        openHall();
        assertEquals(2, list().getAdapter().getItemCount());

        replyToPage("{\"\":3}", 101); // the server refuses: its message, the grid stays
        assertEquals("3", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list().getAdapter().getItemCount());

        // An empty first page shows the empty-state text and leaves the cached single user in
        // place rather than overwriting it.
        replyToPage("{\"\":[]}", 101);
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.yh_hall_frag_null_tv).getVisibility());
        assertEquals(1, new CacheStore<List<User>>().load("" + 1001L).size());
    }

    @Test
    public void tappingAUsersAvatarOpensThatUsersHomePage() {
        openHall();
        replyToPage("{\"\":[{\"\":7},{\"\":8}]}", 101);
        // Adapter position 2 is the second user (id 8), because position 0 is the header.
        RecyclerView.ViewHolder second = list().findViewHolderForAdapterPosition(2);
        second.itemView.findViewById(R.id.yh_hall_frag_item_user_name).performClick(); // only the avatar opens
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(hall).getNextStartedActivity());

        second.itemView.findViewById(R.id.yh_hall_frag_item_head_iv).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(hall).getNextStartedActivity();
        assertEquals(OtherHomePageActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the tapped user's id, 8, not the first user's id, 7.
        assertEquals(8L, intent.getLongExtra("", 0));
    }

    @Test
    public void thePingReplyFillsTheGiftMarqueeWhichTurnsEveryFiveSeconds() {
        openHall();
        server.setReply("{\"\":[{\"\":1},{\"\":2}]}");
        // 103 is the gift-list request that opening the hall already sent; here it is answered
        // with two entries.
        grid.onSuccess(server.send(RequestFactory.buildPresentSendInfosRequest()), 103);
        ViewSwitcher marquee = (ViewSwitcher) grid.getView().findViewById(R.id.yh_hall_header_present_switcher);
        assertEquals(View.VISIBLE, marquee.getVisibility());
        TextView sender = (TextView) marquee.getCurrentView().findViewById(R.id.yh_hall_header_present_content);
        assertEquals("1", sender.getText().toString());
        // Advancing the main looper five seconds runs the marquee's posted step once, which moves
        // it from entry "1" to entry "2".
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        sender = (TextView) marquee.getCurrentView().findViewById(R.id.yh_hall_header_present_content);
        assertEquals("2", sender.getText().toString());

        server.setReply("{}"); // a reply without a gift list leaves the marquee empty
        grid.onSuccess(server.send(RequestFactory.buildPresentSendInfosRequest()), 103);
        assertEquals(View.GONE, marquee.getVisibility());
    }

    @Test
    public void aSecondGiftListReplacesTheFirstInTheMarquee() {
        openHall();
        server.setReply("{\"\":[{\"\":1}]}");
        grid.onSuccess(server.send(RequestFactory.buildPresentSendInfosRequest()), 103);
        server.setReply("{\"\":[{\"\":2}]}"); // the list again, as a refresh brings it
        // The second reply must replace the marquee's entries rather than append to them, so the
        // current view shows the new first entry "2" and not the old "1".
        grid.onSuccess(server.send(RequestFactory.buildPresentSendInfosRequest()), 103);
        ViewSwitcher marquee = (ViewSwitcher) grid.getView().findViewById(R.id.yh_hall_header_present_switcher);
        TextView sender = (TextView) marquee.getCurrentView().findViewById(R.id.yh_hall_header_present_content);
        assertEquals("2", sender.getText().toString());
    }

    /** An inner list whose rows are of the view types it holds, each row showing its type. */
    private static class TypedRows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The view type of each row, in order. A test edits this list and then notifies the
         * adapter itself.
         */
        final List<Integer> types = new ArrayList<>();

        @Override
        public int getItemCount() {
            return types.size();
        }

        @Override
        public int getItemViewType(int position) {
            return types.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // The row shows its own view type, so row() can tell which type the headered list
            // passed through.
            row.setText("" + viewType);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /** The rows in a HeaderRecycleView with a header, on screen. */
    private static HeaderRecycleView headed(TypedRows rows) {
        // A bare started activity hosts the list so that it is attached and laid out. Without
        // setContentView and the idle looper, row() would find no view holders.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderRecycleView list = new HeaderRecycleView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(rows);
        // Once the header is added, it takes list position 0 and the adapter's rows move down by
        // one, as the tests check at positions 1 and 2.
        list.setHeaderView(new View(activity));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null when no holder is bound at that position, for example when nothing has been
        // laid out there yet.
        return holder == null ? null : ((TextView) holder.itemView).getText().toString();
    }

    @Test
    public void theHeaderedListKeepsItsAdaptersRowTypes() {
        TypedRows rows = new TypedRows();
        // Types 1 and 5 must reach onCreateViewHolder unchanged and show at list positions 1 and
        // 2.
        rows.types.addAll(Arrays.asList(1, 5));
        HeaderRecycleView list = headed(rows);
        assertEquals("1", row(list, 1));
        assertEquals("5", row(list, 2));
    }

    @Test
    public void theHeaderedListShowsARowItsAdapterAdds() {
        TypedRows rows = new TypedRows();
        HeaderRecycleView list = headed(rows);
        rows.types.add(7);
        // An insert at adapter position 0 has to appear at list position 1, past the header.
        rows.notifyItemInserted(0);
        ShadowLooper.idleMainLooper();
        assertEquals("7", row(list, 1));
    }

    @Test
    public void leavingTheHallDuringTheCallDelayDropsThePendingCallStart() throws Exception {
        enableCalls();
        // Experience 1 makes the user a VIP and a balance of 10 matches the price of 10, so the
        // click goes ahead to request 301.
        MyApplication.currentUser.setExperience(1);
        MyApplication.currentUser.setLongitude(10.0);
        ActivityController<HallActivity> controller = openHall();
        grid.getView().findViewById(R.id.yh_hall_header_call).performClick();
        ShadowLooper.idleMainLooper();
        server.setReply("{\"\":0}");
        // The 301 reply schedules message 201 on the fragment's handler, the delayed start that
        // this test expects to be dropped.
        grid.onSuccess(server.send(RequestFactory.buildProfileRequest()), 301);
        Handler handler = (Handler) getField(grid, "handler");
        assertTrue(handler.hasMessages(201));

        // Taking the activity through pause, stop and destroy must remove the pending message, so
        // no call start runs after the fragment is gone.
        controller.pause().stop().destroy();
        assertFalse(handler.hasMessages(201));
    }

    @Test
    public void quickCallNeedsVipThenEnoughCoinsAndNeitherPromptShowsWhenPayIsHidden() throws Exception {
        enableCalls();
        openHall();
        View call = grid.getView().findViewById(R.id.yh_hall_header_call);

        call.performClick(); // not a VIP (no paid experience)
        ShadowLooper.idleMainLooper();
        FcoinVipPromptDialog prompt = (FcoinVipPromptDialog) ShadowDialog.getLatestDialog();
        // For a user without VIP, the prompt's stay button opens the VIP purchase screen.
        prompt.findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_stay_btn).performClick();
        assertEquals(NewVipActivity.class.getName(), startedClass(hall));

        MyApplication.currentUser.setExperience(1);
        MyApplication.currentUser.setLongitude(9.0); // the coin balance, one short of the price
        call.performClick();
        ShadowLooper.idleMainLooper();
        prompt = (FcoinVipPromptDialog) ShadowDialog.getLatestDialog();
        // For a VIP user short of coins, the same button opens the coin screen instead.
        prompt.findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_stay_btn).performClick();
        assertEquals(NewMineFcoinActivity.class.getName(), startedClass(hall));

        // With pay hidden, neither prompt opens: the count of shown dialogs doesn't change.
        MyApplication.userDataConfig.setPayHidden(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        call.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(sentCodes(grid).contains(301)); // no call without the VIP and the coins
    }

    @Test
    public void quickCallWithVipAndCoinsStartsTheCountdownAndAsksForAPartner() throws Exception {
        enableCalls();
        MyApplication.currentUser.setExperience(1);
        MyApplication.currentUser.setLongitude(10.0);
        openHall();

        // With VIP and enough coins, the click shows the portrait area, sends request 301 and
        // shows a waiting dialog.
        grid.getView().findViewById(R.id.yh_hall_header_call).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.yh_hall_header_portrait_rl).getVisibility());
        assertTrue(sentCodes(grid).contains(301));
        Dialog asking = ShadowDialog.getLatestDialog();
        assertTrue(asking.isShowing());

        server.setReply("{\"\":0}"); // code 0; the partner's id, name and portrait share the hidden key with it
        // The 301 reply closes the waiting dialog and keeps the parsed partner in the fragment's
        // callUser field.
        grid.onSuccess(server.send(RequestFactory.buildProfileRequest()), 301);
        assertFalse(asking.isShowing());
        assertEquals(Long.valueOf(0), ((User) getField(grid, "callUser")).getVipExpire());
        // 4 to 8 seconds later HallFragment stores that partner with UserInfoDao.saveUserInfo before it opens the
        // chat and the call screen: the database's name and schema are hidden strings, so the path ends there
    }
}
