/*
 * Checks the call plug-in path: CallHelper.ensureCallPluginReady stays false while calls are off,
 * and once they are on it counts a try in a stored int and starts one PluginInstaller download at
 * a time; installPlugin then installs the cached file through RePlugin or deletes a broken one.
 * The second test drives DownloadHelper's reuse and listener rules. It overrides queryInfo so that
 * each row reports the state held in two one-element arrays, and it fires the helper's content
 * observer by hand. Every test first points the plug-in URL setting at a fresh LoopbackServer.
 * Afterwards it restores the setting, closes the server, resets app state and drops the
 * PluginInstaller singleton.
 */
package cn.pelderix.meetoftuhao.module.agoracall.download;

import static cn.pelderix.meetoftuhao.AppTestSupport.getField;
import static cn.pelderix.meetoftuhao.AppTestSupport.resetAppState;
import static cn.pelderix.meetoftuhao.AppTestSupport.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import cn.pelderix.meetoftuhao.LoopbackServer;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.qihoo360.replugin.RePlugin;

import frame.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call plug-in: the feature check, its download states, and its install through RePlugin. */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {

    /** the setting as the build gives it (surefire points it at this machine) */
    private static final String SETTING_BEFORE = System.getProperty(PluginInstaller.PLUGIN_URL_SETTING, "http://127.0.0.1:9/");

    /**
     * The stored try counter, read with NetUtil.getInt. It rises once for each install attempt
     * that gets past the gates: 0 with calls off, 1 after the first start, then one more per
     * direct install until the plug-in is installed.
     */
    private static final String TRIES = "current_try_install_num";

    /**
     * Built anew for each test and closed in reset. Its hit count shows whether anything was
     * fetched.
     */
    private LoopbackServer server;
    private String pluginUrl;

    @Before
    public void pointDownloadsHere() throws Exception {
        // A fresh UserDataConfig also drops any call flag a previous test left in the static
        // field.
        MyApplication.userDataConfig = new UserDataConfig(); // calls off, as before the config reply
        // the plug-in's download address is pointed by its setting at a server on this machine
        server = new LoopbackServer("");
        pluginUrl = server.url() + "plugin.apk";
        // Set before any PluginInstaller exists in the test, because reset clears the singleton
        // field.
        System.setProperty(PluginInstaller.PLUGIN_URL_SETTING, pluginUrl);
    }

    @After
    public void reset() throws Exception {
        // Restored so that later test classes see the address the build gave, not this closed
        // server's.
        System.setProperty(PluginInstaller.PLUGIN_URL_SETTING, SETTING_BEFORE);
        server.close();
        resetAppState();
        // Clearing the singleton keeps one test's installState (2 or 0) from carrying into the
        // next.
        setField(PluginInstaller.class, "instance", null);
    }

    @Test
    public void callFeatureStartsThePluginInstall() throws Exception {
        // Calls off: the check returns false before any try is counted, so the counter stays 0.
        assertFalse("calls off: no plug-in", CallHelper.ensureCallPluginReady());
        assertEquals(0, NetUtil.getInt(TRIES));

        MyApplication.userDataConfig.setCallEnabled(true); // as the config reply sets it
        // Calls on and nothing installed: one try is counted and the download starts, leaving
        // installState at 2.
        assertFalse("no plug-in yet", CallHelper.ensureCallPluginReady());
        assertEquals(1, NetUtil.getInt(TRIES));
        assertEquals("downloading", 2, PluginInstaller.getInstance().installState);
        // While installState is 2, another check neither counts a try nor starts a second
        // download.
        assertFalse("one install at a time", CallHelper.ensureCallPluginReady());
        assertEquals(1, NetUtil.getInt(TRIES));
        // DownloadHelper.init looks DownloadManager up under a hidden service name ("") and gets none,
        // so the download ends there and nothing is fetched
        assertEquals(0, server.hits.get());

        // The callers' plug-in name is hidden too, so the test installs one it names: with the file
        // in place, as a finished download leaves it, PluginInstaller installs it through RePlugin.
        File apk = new File(MyApplication.cacheDir, "callplugin.apk");
        // The cache directory may not exist yet in a fresh test run, and createNewFile would then
        // fail.
        apk.getParentFile().mkdirs();
        // a broken file, as a cut-off download leaves it, fails to install and is dropped for the next try
        apk.createNewFile();
        // An empty file fails to install and is deleted, and the counter goes from 1 to 2.
        PluginInstaller.getInstance().installPlugin("callplugin", pluginUrl);
        assertFalse(RePlugin.isPluginInstalled("callplugin"));
        assertFalse(apk.exists());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Four bytes, so the file is no longer empty. With it in place, the next install
            // succeeds.
            out.write(new byte[] {0x50, 0x4b, 3, 4});
        }
        // This try succeeds: the counter goes from 2 to 3, and installState returns to 0.
        PluginInstaller.getInstance().installPlugin("callplugin", pluginUrl);
        assertTrue(RePlugin.isPluginInstalled("callplugin"));
        assertEquals(0, PluginInstaller.getInstance().installState);
        PluginInstaller.getInstance().installPlugin("callplugin", pluginUrl);
        // Trace: 1 from the first start, 2 after the empty file, 3 after the good file. The third
        // call sees the plug-in installed and leaves it at 3.
        assertEquals("installed: no further try", 3, NetUtil.getInt(TRIES));
    }

    @Test
    public void downloadStatesDriveReuseAndListeners() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These are one-element arrays so that the anonymous queryInfo reads each new value the
        // test writes later.
        final int[] state = {DownloadManager.STATUS_PENDING};
        // The total starts known (4); later it is set to -1 for the not-yet-sized case.
        final int[] total = {4};
        // DownloadManager's column names are hidden strings here (""), so no row can be read: the
        // test answers queryInfo with the state the row would hold and drives DownloadHelper's rules
        DownloadHelper helper = new DownloadHelper() {
            @Override
            public DownloadInfo queryInfo(long id) {
                DownloadInfo info = new DownloadInfo();
                info.id = id;
                info.url = pluginUrl;
                info.status = state[0];
                info.totalBytes = total[0];
                return info;
            }
        };
        // init runs first so that the helper sets up its observer. The manager it looks up is then
        // replaced.
        helper.init(app);
        // init's lookup of DownloadManager uses a hidden service name: the test gives it the system's
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // With the system manager in place, enqueue reaches Robolectric's shadow, which records
        // each request and its id.
        setField(helper, "downloadManager", manager);
        final List<String> heard = new ArrayList<String>();
        DownloadListener listener = new DownloadListener() {
            public void onPending(DownloadInfo info) { heard.add("pending"); }
            public void onProgress(DownloadInfo info) { heard.add("progress"); }
            public void onPaused(DownloadInfo info) { heard.add("paused"); }
            public void onError(DownloadInfo info) { heard.add("error"); }
            public void onCompleted(DownloadInfo info) { heard.add("completed"); }
        };
        String dst = new File(app.getCacheDir(), "dl/callplugin.apk").getPath();

        // start enqueues a request built from the DownloadInfo's url and localPath, as the two
        // assertions that follow check.
        long id = helper.start(request(dst), listener);
        DownloadManager.Request enqueued = shadowOf(manager).getRequest(id);
        assertEquals(pluginUrl, shadowOf(enqueued).getUri().toString());
        assertEquals(Uri.fromFile(new File(dst)), shadowOf(enqueued).getDestination());

        // a download still under way is reused, not queued twice
        for (int s : new int[] {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING,
                DownloadManager.STATUS_PAUSED}) {
            state[0] = s;
            // Pending, running and paused count as under way: start returns the same id and
            // enqueues nothing new.
            assertEquals("status " + s, id, helper.start(request(dst), listener));
            // Each change is heard once, in order: pending, then progress for running, then
            // paused.
            changed(helper, id);
        }
        // Three reuses, still one request in the shadow manager.
        assertEquals(1, shadowOf(manager).getRequestCount());
        state[0] = DownloadManager.STATUS_SUCCESSFUL;
        changed(helper, id);
        // The second change after success is not heard, so "completed" appears only once in the
        // list.
        changed(helper, id);   // a finished download is forgotten: nobody hears it again
        assertEquals(List.of("pending", "progress", "paused", "completed"), heard);

        // After success the id was dropped, so the same url and path enqueue a fresh download with
        // a new id.
        long again = helper.start(request(dst), listener);
        assertNotEquals(id, again);
        state[0] = DownloadManager.STATUS_FAILED;
        changed(helper, again);
        assertEquals("error", heard.get(heard.size() - 1));
        // A failed download is dropped like a finished one: start enqueues again and gets a third
        // id.
        long third = helper.start(request(dst), listener);
        assertNotEquals("a failed download is forgotten", again, third);

        // before its size is known (-1) a download is still heard waiting, and failing
        total[0] = -1;
        state[0] = DownloadManager.STATUS_PENDING;
        changed(helper, third);
        state[0] = DownloadManager.STATUS_FAILED;
        changed(helper, third);
        assertEquals(List.of("pending", "error"), heard.subList(heard.size() - 2, heard.size()));
    }

    /**
     * Only url and localPath are set. These are the two fields the enqueued request is checked
     * against, and the rest keep their defaults.
     */
    private DownloadInfo request(String dst) {
        DownloadInfo info = new DownloadInfo();
        info.url = pluginUrl;
        info.localPath = dst;
        return info;
    }

    /**
     * The download provider announces a change of one download. The helper's observer listens on a
     * hidden Uri (""), which no provider announces, so the test hands the change to that observer.
     */
    private static void changed(DownloadHelper helper, long id) {
        ((ContentObserver) getField(helper, "observer")).onChange(false, Uri.parse("content://downloads/my_downloads/" + id));
    }
}
