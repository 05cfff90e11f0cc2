/*
 * Subclasses implement onProgress. Any thread may call updateProgress, which queues a message on
 * this handler's Looper, and handleMessage then passes arg1 back as the percentage.
 */
package frame.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Carries upload progress from the sending thread to the thread that created the handler.
 */
public abstract class ProgressHandler extends Handler {
    private static final int MSG_PROGRESS = 1;

    /** Called on the handler's thread with a percentage from 0 to 100. */
    protected abstract void onProgress(int percent);

    public void updateProgress(int percent) {
        // The value is not clamped, so numbers outside 0..100 arrive exactly as sent.
        obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PROGRESS) {
            onProgress(msg.arg1);
        }
    }
}
