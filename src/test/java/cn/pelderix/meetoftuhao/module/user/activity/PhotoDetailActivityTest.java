package cn.pelderix.meetoftuhao.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.ScreenInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.NetUtil;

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
        User me = new User();
        me.setUserId(1L);
        MyApplication.currentUser = me;
        // MyApplication's start skips initDeviceInfo under the hidden process name; the test sets the screen size
        ScreenInfo screen = new ScreenInfo();
        screen.density = 2f;
        screen.screenWidth = 720;
        screen.screenHeight = 1280;
        screen.maxBitmapSize = 4096;
        MyApplication.deviceInfo = screen;
        MyApplication.userDataConfig = new UserDataConfig();
    }

    @After
    public void reset() {
        MyApplication.currentUser = null;
        MyApplication.deviceInfo = null;
        MyApplication.userDataConfig = null;
    }

    @Test
    public void photoPagerPagesThroughThePhotos() throws Exception {
        // the peer as OtherHomePageActivity writes it for this screen: id, name and avatar in vipExpire,
        // signature and hobby (the fields the call screen reads too)
        User peer = new User();
        peer.setVipExpire(8042L);
        peer.setSignature("Ann");
        peer.setHobby("http://127.0.0.1/head.jpg");
        Intent intent = new Intent(MyApplication.getInstance2(), PhotoDetailActivity.class);
        intent.putExtra("", peer);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_user_room_photo_detail_talk_ll).getVisibility());

        // the photo list (0x6f), sent to the loopback server; all preference keys are hidden (""), so the
        // time the analytics stored there would be read as a proxy host: the test clears it first
        NetUtil.remove("");
        JsonResult photos;
        try (LoopbackServer server = new LoopbackServer(
                "{\"\":[{\"\":\"http://127.0.0.1/1.jpg\"},{\"\":\"http://127.0.0.1/2.jpg\"},{\"\":\"http://127.0.0.1/3.jpg\"}]}")) {
            photos = server.send(RequestFactory.buildIdTypeRequest(peer.getVipExpire(), 0));
        }
        activity.onSuccess2(photos, 0x6f);
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.yh_user_room_photo_detail_viewpager);
        TextView title = activity.findViewById(R.id.yh_user_room_photo_detail_top_tx);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.yh_user_room_photo_detail_progress_rl).getVisibility());
        assertEquals("13", title.getText().toString());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("33", title.getText().toString());

        activity.findViewById(R.id.yh_user_room_photo_detail_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
