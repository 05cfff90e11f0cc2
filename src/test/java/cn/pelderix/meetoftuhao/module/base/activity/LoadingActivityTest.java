/*
 * Starts LoadingActivity under three device setups. With mounted storage and a location answer it
 * shows the bottom buttons, stores the coordinates, and each button opens its screen. Missing
 * storage ends the app with one toast. A stored wipe flag deletes the app storage and ends the
 * app. Each test resets app state and clears the three location properties afterwards.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.view.View;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;
import cn.pelderix.meetoftuhao.utils.StoragePaths;

import com.tencent.map.geolocation.TencentLocationManager;

import frame.util.NetUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The splash screen: its start-up checks, the location request, and the register/login buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void arrangeDevice() {
        // The app compares the storage state with a hidden string (""): the host reports its
        // mounted storage in that form, as StartApp does.
        ShadowEnvironment.setExternalStorageState("");
        // Fills the device details the start-up checks read; it runs for every test here.
        AppTestSupport.arrangeDeviceInfo();
    }

    @After
    public void reset() {
        AppTestSupport.resetAppState();
        // Cleared so a later test's location request finds no coordinates left from this one.
        System.clearProperty(TencentLocationManager.PROPERTY_LATITUDE);
        System.clearProperty(TencentLocationManager.PROPERTY_LONGITUDE);
        System.clearProperty(TencentLocationManager.PROPERTY_CITY);
    }

    @Test
    public void startLocatesAndShowsButtonsThatOpenTheirScreens() {
        // These three properties answer the location request: latitude, longitude and city.
        System.setProperty(TencentLocationManager.PROPERTY_LATITUDE, "39.9");
        System.setProperty(TencentLocationManager.PROPERTY_LONGITUDE, "116.4");
        System.setProperty(TencentLocationManager.PROPERTY_CITY, "city");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The main looper is idled once to run the queued startup work and the location answer it
        // triggers.
        ShadowLooper.idleMainLooper(); // scheduleStartup, then the location stand-in's answer

        assertFalse(loading.isFinishing());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_bottom_ll).getVisibility());
        // the fix reached onLocationChanged, which stores the coordinates (keys hidden: the last one stays)
        assertEquals("116.4", NetUtil.getString(""));

        loading.findViewById(R.id.loading_bottom_regist_ll).performClick();
        assertEquals(RegistActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        loading.findViewById(R.id.loading_bottom_login_ll).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingStorageEndsTheApp() {
        // Any state other than the mounted one fails the storage check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int toasts = ShadowToast.shownToastCount();
        // Only create runs, since the activity finishes inside onCreate.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        assertTrue(loading.isFinishing());
        // The shown-toast count is read before the start, so this checks for exactly one new
        // toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The screen ends before its layout is set, so the bottom bar is never found.
        assertNull(loading.findViewById(R.id.loading_bottom_ll));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void wipeFlagDeletesAppStorageAndEndsTheApp() throws Exception {
        File stored = new File(StoragePaths.storageDir, "kept.dat");
        stored.getParentFile().mkdirs();
        assertTrue(stored.createNewFile());
        // The wipe flag is stored true under "" before the start, so onCreate takes the wipe path.
        NetUtil.putBoolean("", true);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        assertTrue(loading.isFinishing());
        // The deleted file shows that the whole storage directory was cleared, not just one file
        // in it.
        assertFalse(stored.exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
