/*
 * Records event codes in a LocalMicrospot queue stored in a CacheStore under one key, and starts a
 * background service to upload it. onEvent loads the queue, or creates a new one if none is
 * stored. It adds the code to the normal or fallback list according to fallbackMode, saves the
 * queue, then checks the upload thresholds against a session start time kept through NetUtil. The
 * synchronized methods share the class lock, so their load-modify-save sequences do not interleave
 * with one another.
 */
package frame.analytics;

import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.service.MyBackService;
import frame.util.CacheStore;
import frame.util.Logger;
import frame.util.NetUtil;

public class EventReporter {

    private static final String logTag = StringDecoder.decode("");

    /**
     * Read on each onEvent call, so changing it affects only later events, which then go through
     * addFallbackEvent.
     */
    public static boolean fallbackMode = false;

    private static final String cacheKey = StringDecoder.decode("");

    public static synchronized void onEvent(String code) {

        Logger.log(logTag, StringDecoder.decode("") + code + StringDecoder.decode(""));

        // The queue is reloaded on every call instead of being held in memory, so each event sees
        // whatever flushSession or commitPending last saved.
        LocalMicrospot spot = loadMicrospot();
        if (spot == null)
            spot = new LocalMicrospot();

        // A null or empty code adds and saves nothing, but the upload check below still runs on
        // the loaded queue.
        if (!TextUtils.isEmpty(code)) {
            if (!fallbackMode)
                spot.addEvent(code);
            else
                spot.addFallbackEvent(code);
            saveMicrospot(spot);
        }

        checkAndUpload(spot);
    }

    private static void checkAndUpload(LocalMicrospot spot) {
        int queueCount = spot.count();
        Logger.log(logTag, StringDecoder.decode("") + queueCount);
        // Integer division truncates: 1,799,999 ms elapsed gives 29 minutes, so the time threshold
        // is first met at 1,800,000 ms.
        int minuteCount = (int) ((System.currentTimeMillis() - getSessionStart()) / 1000 / 60);
        Logger.log(logTag, StringDecoder.decode("") + minuteCount);
        // Upload once 30 events are queued or 30 minutes have passed since the session start
        if (queueCount >= 30 || minuteCount >= 30) {
            // Nothing here clears the queue or resets the session start, so while either threshold
            // stays reached, every later onEvent starts the service again.
            startBackService(MyApplication.currentUser, MyApplication.exitFlag);
        }
    }

    /**
     * The user and exit flag travel as intent extras, so User must be Serializable or Parcelable
     * for putExtra to accept it.
     */
    public static void startBackService(User user, boolean exitFlag) {
        Logger.log(logTag, StringDecoder.decode(""));
        Intent intent = new Intent(MyApplication.getInstance2(), MyBackService.class);
        intent.setAction(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(""), user);
        intent.putExtra(StringDecoder.decode(""), exitFlag);
        MyApplication.getInstance2().startService(intent);
    }

    public static LocalMicrospot loadMicrospot() {
        // Each load uses a new CacheStore instance, while saving goes through the static
        // CacheStore.save.
        CacheStore<LocalMicrospot> cache = new CacheStore<LocalMicrospot>();
        return cache.load(cacheKey);
    }

    private static void saveMicrospot(LocalMicrospot spot) {
        CacheStore.save(cacheKey, spot);
    }

    /**
     * With nothing stored this returns without saving. Otherwise the session is ended and any
     * pending events are merged before the single save.
     */
    public static synchronized void flushSession() {
        LocalMicrospot spot = loadMicrospot();
        if (spot == null)
            return;
        spot.endSession();
        if (spot.hasPendingEvents())
            spot.mergePendingEvents();
        saveMicrospot(spot);
    }

    /**
     * Unlike flushSession, this leaves the session open and writes only when there are pending
     * events to merge.
     */
    public static synchronized void commitPending() {
        LocalMicrospot spot = loadMicrospot();
        if (spot != null && spot.hasPendingEvents()) {
            spot.mergePendingEvents();
            saveMicrospot(spot);
        }
    }

    /**
     * A stored zero means unset. The first call stores the current time, so the first upload check
     * counts 0 minutes.
     */
    private static long getSessionStart() {
        long s = NetUtil.getLong(StringDecoder.decode(""));
        if (s == 0) {
            s = System.currentTimeMillis();
            NetUtil.putLong(StringDecoder.decode(""), s);
        }
        return s;
    }

    /**
     * Overwrites the stored start, which restarts the 30-minute upload window from now.
     */
    public static void touchSessionStart() {
        NetUtil.putLong(StringDecoder.decode(""), System.currentTimeMillis());
    }
}
