/*
 * Checks that PhotoDetailActivity, given a peer User as an extra, loads that peer's photos with
 * request 0x6f, shows one page per photo, and labels each page with its position and the total.
 * arrange() signs in and fills in the device info before the screen is built, and reset() clears
 * the shared app state afterwards.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import static cn.pelderix.meetoftuhao.AppTestSupport.arrangeDeviceInfo;
import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The photo pager. Hidden strings decode to "": intent extras share the key "", so the three extras
 * OtherHomePageActivity sends collapse into its last one (a Boolean, which this screen would cast to User);
 * the test hands the screen the User it reads first. Fresco shows no picture here: its pipeline needs a
 * native library the host lacks, so the pages keep their loading animation.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

    @Before
    public void arrange() {
        signIn(1L, 1);
        arrangeDeviceInfo();
    }

    @After
    public void reset() {
        resetAppState();
    }

    @Test
    public void photoPagerPagesThroughThePhotos() throws Exception {
        // the peer as OtherHomePageActivity writes it for this screen: id, name and avatar in vipExpire,
        // signature and hobby (the fields the call screen reads too)
        User peer = new User();
        // vipExpire holds the peer id that the photo request is built from, as
        // buildPicsRequest(peer.getVipExpire(), 0) below shows.
        peer.setVipExpire(8042L);
        peer.setSignature("Ann");
        peer.setHobby("http://127.0.0.1/head.jpg");
        Intent intent = new Intent(MyApplication.getInstance2(), PhotoDetailActivity.class);
        intent.putExtra("", peer);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // For a peer, the talk row is shown as soon as the screen opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_user_room_photo_detail_talk_ll).getVisibility());

        // the photo list (0x6f), the screen's own request answered by the loopback server
        JsonResult photos = LoopbackServer.reply(
                "{\"\":[{\"\":\"http://127.0.0.1/1.jpg\"},{\"\":\"http://127.0.0.1/2.jpg\"},{\"\":\"http://127.0.0.1/3.jpg\"}]}",
                RequestFactory.buildPicsRequest(peer.getVipExpire(), 0));
        // 0x6f is the id the screen gives its photo-list reply; the screen's own request is
        // answered by the loopback server.
        activity.onSuccess(photos, 0x6f);
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.yh_user_room_photo_detail_viewpager);
        TextView title = activity.findViewById(R.id.yh_user_room_photo_detail_top_tx);
        // Three URLs make three pages, and the progress row is hidden once the list has arrived.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_user_room_photo_detail_progress_rl).getVisibility());
        // The title joins the 1-based page number with the total: page 1 of 3 reads "13", and
        // after setCurrentItem(2) it reads "33".
        assertEquals("13", title.getText().toString());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("33", title.getText().toString());

        activity.findViewById(R.id.yh_user_room_photo_detail_cancel).performClick();
        // The cancel control finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
