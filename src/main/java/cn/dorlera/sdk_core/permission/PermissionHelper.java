/*
 * Tracks runtime-permission requests by request code and calls back once every requested
 * permission is held. requestPermissionsIfNeeded stores the callback under its code, asks the
 * system only for permissions not yet granted, and calls back at once when none are missing.
 * onRequestPermissionsResult later takes the stored callback out again and fires it only if every
 * result is a grant. The callbacks map is shared by the two calls, so the same helper instance
 * must receive both.
 */
package cn.dorlera.sdk_core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    /**
     * Holds one pending callback per request code; a second request with the same code replaces
     * the earlier callback.
     */
    private Map<Integer, PermissionHelper.PermissionCallback> callbacks = new HashMap();

    public PermissionHelper() {
    }

    /**
     * Keeps input order and any duplicates: for [CAMERA, RECORD_AUDIO] with only CAMERA granted
     * the result is [RECORD_AUDIO]. An empty input gives an empty array.
     */
    private static String[] getDeniedPermissions(Context context, String... allPermissions) {
        List<String> deniedPermissions = new ArrayList<String>();

        for(int index = 0; index < allPermissions.length; ++index) {
            String permission = allPermissions[index];
            if(android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public static boolean hasPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The system is asked only when something is missing, so a request whose permissions are all
     * held shows no dialog and produces no later result.
     */
    private static String[] requestPermissions(Activity activity, int requestCode, String... allPermissions) {
        String[] deniedPermissions = getDeniedPermissions(activity, allPermissions);
        if(deniedPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
        }

        return deniedPermissions;
    }

    /**
     * Returns true when the system was asked and the callback waits for
     * onRequestPermissionsResult, and false when the callback already ran before returning.
     */
    public boolean requestPermissionsIfNeeded(Activity activity, int requestCode, PermissionHelper.PermissionCallback callback, String... allPermissions) {
        boolean result = true;
        // A null callback throws before anything is stored or requested.
        if(callback == null) {
            throw new RuntimeException("PermissionRequestCallback can not be null");
        } else {
            // The callback is stored before the request is made, whichever way the check turns
            // out.
            this.callbacks.put(Integer.valueOf(requestCode), callback);
            String[] deniedPermissions = requestPermissions(activity, requestCode, allPermissions);
            if(deniedPermissions.length == 0) {
                callback.onGranted();
                result = false;
            }

            return result;
        }
    }

    // the activity hands its onRequestPermissionsResult here: the request's callback hears a full grant
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the entry lets each callback fire at most once; unknown or already handled
        // codes return quietly.
        PermissionHelper.PermissionCallback callback = this.callbacks.remove(Integer.valueOf(requestCode));
        if(callback == null) {
            return;
        }
        // A single denial ends the call with no notice, since the callback has no denial method.
        // An empty grantResults array passes this loop, so the callback still fires.
        for(int result : grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onGranted();
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
