/*
 * Application entry point that records a static instance, builds two storage path strings under
 * the app's external files directory, starts Fresco and configures RePlugin. RePlugin calls
 * createConfig and createCallbacks. The config turns on plugin signature checks against a
 * registered certificate and attaches event callbacks that log installs and activity starts. The
 * callbacks object logs when the plugin for an activity is missing. Each override logs first and
 * then defers to the library's default behavior.
 */
package frame.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.pelderix.meetoftuhao.StringDecoder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;

import frame.image.FrescoLoader;

public class FrameApplication extends RePluginApplication {
    private static FrameApplication instance;
    public static String filesDir;
    public static String cacheDir;

    public static FrameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so getInstance returns null before this point.
        instance = this;
        filesDir = getExternalFilesDir(null) + StringDecoder.decode("");
        cacheDir = getExternalFilesDir(null) + StringDecoder.decode("");
        Fresco.initialize(this, FrescoLoader.build(this));
       
    }

    /**
     * RePlugin 相关的初始化工作
     */
    @Override
    protected RePluginConfig createConfig() {
        RePluginConfig config = new RePluginConfig();
        // With verification on, plugins whose signature does not match one added through
        // addCertSignature are rejected.
        config.setVerifySign(true);
        config.setEventCallbacks(new PluginEventCallbacks(this));
        RePlugin.addCertSignature(StringDecoder.decode(""));
        return config;
    }

    @Override
    protected RePluginCallbacks createCallbacks() {
        return new PluginMonitor(this);
    }

    /**
     * 对 RePlugin 事件的处理类
     *
     */
    private class PluginEventCallbacks extends RePluginEventCallbacks {
        private final String tag = StringDecoder.decode("");

        public PluginEventCallbacks(Context context) {
            super(context);
        }

        @Override
        public void onInstallPluginFailed(String pluginName, RePluginEventCallbacks.InstallResult result) {
            // Logs the failure, then lets the parent handle it.
            Log.d(tag, StringDecoder.decode(""));
            super.onInstallPluginFailed(pluginName, result);
        }

        @Override
        public void onInstallPluginSucceed(PluginInfo info) {
            Log.d(tag, StringDecoder.decode("") + (info == null ? StringDecoder.decode("") : info.toString()));
            super.onInstallPluginSucceed(info);
        }

        @Override
        public void onStartActivityCompleted(String pluginName, String pluginVersion, boolean isFromStaging) {
            Log.d(tag, StringDecoder.decode(""));
            super.onStartActivityCompleted(pluginName, pluginVersion, isFromStaging);
        }
    }

    /**
     * Callbacks RePlugin uses for lookups, here only to log when the plugin for an activity cannot
     * be found.
     */
    private class PluginMonitor extends RePluginCallbacks {
        private final String tag = StringDecoder.decode("");

        private PluginMonitor(Context context) {
            super(context);
        }

        @Override
        public boolean onPluginNotExistsForActivity(Context context, String pluginName, Intent intent, int process) {


            Log.d(tag, StringDecoder.decode(""));
            // Returning the parent's result keeps RePlugin's default handling of a missing plugin.
            return super.onPluginNotExistsForActivity(context, pluginName, intent, process);
        }


    }

}
