/*
 * Robolectric shadow for the hidden LoadedApk class that returns the real ApplicationInfo and sets
 * its native library folder when none is set. It patches the returned object in place, so every
 * later caller that gets the same ApplicationInfo sees the same path. An already set folder is
 * kept.
 */
package cn.pelderix.meetoftuhao.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.ApplicationInfo;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: a device always gives the app a native library folder
 * (ApplicationInfo.nativeLibraryDir, read by Fresco's SoLoader while MyApplication starts);
 * Robolectric leaves it null, so this shadow fills it in.
 */
@Implements(className = "android.app.LoadedApk", isInAndroidSdk = false)
public class ShadowHostLoadedApk extends ShadowLoadedApk {

    @RealObject
    private Object realLoadedApk;

    @Implementation
    protected ApplicationInfo getApplicationInfo() {
        // Direct calls the real method rather than this shadow, so the call cannot recurse back
        // into itself.
        ApplicationInfo info = reflector(LoadedApkAccess.class, realLoadedApk).getApplicationInfo();
        if (info != null && info.nativeLibraryDir == null) {
            // Example: a dataDir of /data/app gives /data/app/lib.
            info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        }
        return info;
    }

    /**
     * Bound to the real class by name because LoadedApk is not in the public SDK.
     */
    @ForType(className = "android.app.LoadedApk")
    interface LoadedApkAccess {
        @Direct
        ApplicationInfo getApplicationInfo();
    }
}
