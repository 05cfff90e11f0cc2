/*
 * Reports whether the device has an active network that is available, and returns false when there
 * is no active network at all.
 */
package cn.pelderix.meetoftuhao.net;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.pelderix.meetoftuhao.StringDecoder;

public class NetworkUtils {
    private static ConnectivityManager connectivityManager;

    public static boolean isNetworkAvailable(Context context) {
        // The static field is refreshed from the given context on every call.
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
}
