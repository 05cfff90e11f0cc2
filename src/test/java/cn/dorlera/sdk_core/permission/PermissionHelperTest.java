/*
 * Checks under Robolectric that PermissionHelper runs a request's callback only after a granted
 * answer. It also checks that a repeated answer for the same request code runs the callback no
 * more than once.
 */
package cn.dorlera.sdk_core.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A permission that is asked for: the user's answer reaches the request's callback. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void onlyAGrantReachesTheRequestsCallbackAndOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambdas count calls, because captured locals must be
        // effectively final.
        final int[] granted = {0};
        PermissionHelper helper = new PermissionHelper();
        String[] camera = {Manifest.permission.CAMERA};

        // Request code 7 ties this request to the result delivered next, and the denial must leave
        // the counter at 0.
        assertTrue("not granted yet: asked", helper.requestPermissionsIfNeeded(activity, 7, () -> granted[0]++, camera));
        helper.onRequestPermissionsResult(7, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("refused", 0, granted[0]);

        // The second request uses a new code. The same grant is delivered twice but must count
        // once, so the total is 1, not 2.
        helper.requestPermissionsIfNeeded(activity, 8, () -> granted[0]++, camera);
        helper.onRequestPermissionsResult(8, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        helper.onRequestPermissionsResult(8, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted[0]);
    }
}
