/*
 * Android service that uploads the stored event queue once per start command. onStartCommand skips
 * the upload when one is already running, the intent is null, or the queue is empty or missing.
 * Otherwise it sets EventReporter.fallbackMode and sends the tallied events with the user and exit
 * flag from the intent extras. finish clears the uploading flag and fallbackMode together. It is
 * reached from success, cancel, status and onDestroy, and then either flushes the session or
 * commits the pending events.
 */
package frame.analytics.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.EventReporter;
import frame.analytics.LocalMicrospot;
import frame.base.TaskThread;
import frame.http.HttpListener;
import frame.http.TaskRegistry;
import frame.http2.JsonResult;

import java.io.Serializable;

/**
 * Uploads the local event queue: builds the user-event request from the LocalMicrospot queue and runs it.
 * While it runs, new events go to the pending list (EventReporter.fallbackMode). On success the session's
 * events are dropped and the pending ones become the new session; on failure the pending ones are merged back.
 */
public class MyBackService extends Service implements HttpListener {
    private static final int UPLOAD_EVENTS = 1;
    /**
     * True from the moment the request is sent until finish runs; while it is set, extra start
     * commands return without doing anything.
     */
    private boolean uploading;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocalMicrospot spot = EventReporter.loadMicrospot();
        if (uploading || intent == null || spot == null || spot.count() == 0) {
            // A running upload needs the service alive for its callback, so only an idle skip
            // stops it. Passing startId means the service is not stopped if a newer start has
            // arrived.
            if (!uploading) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        Serializable user = intent.getSerializableExtra(StringDecoder.decode(""));
        boolean exitFlag = intent.getBooleanExtra(StringDecoder.decode(""), false);
        uploading = true;
        EventReporter.fallbackMode = true;
        // A user extra of any other type is sent as null. toJson is taken now, so events recorded
        // after this point are not part of this request.
        frame.analytics.net.EventReporter.buildUserEvent(user instanceof User ? (User) user : null, exitFlag, spot.toJson())
                .execute(this, UPLOAD_EVENTS);
        return START_NOT_STICKY;
    }

    private void finish(boolean sent) {
        uploading = false;
        EventReporter.fallbackMode = false;
        if (sent) {
            EventReporter.flushSession();
            EventReporter.touchSessionStart();
        } else {
            EventReporter.commitPending();
        }
    }

    @Override
    public void onTask(TaskThread task, String tag) {
        TaskRegistry.start(this, task, tag);
    }

    @Override
    public void onSuccess(JsonResult result, int code) {
        finish(true);
        // stopSelf without an id stops the service even if another start arrived during the
        // upload; that start was already skipped by the uploading check.
        stopSelf();
    }

    @Override
    public void onCancel(int code) {
        finish(false);
        stopSelf();
    }

    @Override
    public void onStatus(int code) {
        finish(false);
        stopSelf();
    }

    @Override
    public void onFailure(int code) {
        // reported on the worker thread; onCancel follows on the main thread
    }

    @Override
    public void onComplete(JsonResult result, int code) {
        // reported on the worker thread; onSuccess follows on the main thread
    }

    @Override
    public void onDestroy() {
        // Pending tasks for this listener are cancelled first. An upload still flagged after that
        // counts as failed, so fallbackMode does not stay set after the service is gone.
        TaskRegistry.cancelAll(this);
        if (uploading) {
            finish(false);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
