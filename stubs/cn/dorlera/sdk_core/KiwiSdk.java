/*
 * Stand-in for the Kiwi pay SDK (cn.dorlera.sdk_core.KiwiSdk). Setting up needs no server here:
 * init answers onReady on the main thread, after it returns. Payments (cn.dorlera.paysdk.KWPay)
 * are never made.
 */
package cn.dorlera.sdk_core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KiwiSdk {

    public static void init(Activity activity, String appKey, String appId, final KiwiSdkListener listener) {
        if (activity == null || listener == null) {
            throw new IllegalArgumentException("activity and listener are required");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }
}
