/*
 * Gates the call feature on the API level and on flags in MyApplication.userDataConfig, and makes
 * sure the call plugin is installed through RePlugin. It also starts, stops or restarts
 * SignalingService around the shared static SignalingService.agoraSignal. stopSignalingService
 * calls ensureCallPluginReady, so it may start a plugin install as a side effect.
 */
package cn.pelderix.meetoftuhao.module.agoracall.signaling;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.agoracall.download.PluginInstaller;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.qihoo360.replugin.RePlugin;

import frame.util.Logger;

public class CallHelper {

    public static boolean isSdkSupported() {
        // JELLY_BEAN is API level 16; devices below it never get calls.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isPremiumUser() {
        // getCallEnabled yields a Boolean that may be null, so it is null-checked before unboxing.
        // Unlike isCallAvailable, this also requires user type 1 but skips the SDK check.
        return MyApplication.userDataConfig != null
                && MyApplication.userDataConfig.getCallEnabled() != null
                && MyApplication.userDataConfig.getCallEnabled()
                && MyApplication.userDataConfig.getUserType() == 1;
    }

    public static boolean isCallAvailable() {
        return isSdkSupported()
                && MyApplication.userDataConfig != null
                && MyApplication.userDataConfig.getCallEnabled() != null
                && MyApplication.userDataConfig.getCallEnabled();
    }

    public static boolean ensureCallPluginReady() {
        if (!isSdkSupported()) return false;
        if (MyApplication.userDataConfig == null
                || MyApplication.userDataConfig.getCallEnabled() == null
                || !MyApplication.userDataConfig.getCallEnabled()) return false;
        // Returns true only when the plugin is already installed. Otherwise it returns false, even
        // if it has just started an install, so callers must ask again later.
        if (RePlugin.isPluginInstalled(StringDecoder.decode(""))) {
            return true;
        }
        // Start installing the plugin only when no install is in progress
        if (PluginInstaller.getInstance().installState == 0) {
            PluginInstaller.getInstance().installPlugin(StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }
        return false;
    }

    public static void startSignalingService(Context context, String uid) {
        // Starts the service only when no agoraSignal exists yet. The int extra here is 1000,
        // while reconnectSignalingService sends 1001 alongside the uid.
        if (SignalingService.agoraSignal == null) {
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
            Intent signalingIntent = new Intent(context, SignalingService.class);
            signalingIntent.putExtra(StringDecoder.decode(""), 1000);
            signalingIntent.putExtra(StringDecoder.decode(""), uid);
            context.startService(signalingIntent);
        }
    }

    public static void stopSignalingService() {
        if (ensureCallPluginReady() && SignalingService.agoraSignal != null) {
            // agoraSignal is logged out and cleared only when isOnline() returns 1. Otherwise it
            // stays set, and startSignalingService will then skip starting the service.
            if (SignalingService.agoraSignal.isOnline() == 1) {
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                SignalingService.agoraSignal.logout();
                SignalingService.agoraSignal = null;
            }
        }
    }

    public static void reconnectSignalingService(Context context, String uid) {
        if (SignalingService.agoraSignal != null && SignalingService.agoraSignal.isOnline() != 1) {
            Intent signalingIntent = new Intent(context, SignalingService.class);
            signalingIntent.putExtra(StringDecoder.decode(""), 1001);
            signalingIntent.putExtra(StringDecoder.decode(""), uid);
            context.startService(signalingIntent);
        }
    }
}
