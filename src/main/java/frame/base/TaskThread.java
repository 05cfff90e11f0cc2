/*
 * Thread subclass with a cancel flag and a run counter, so a task can be retried a bounded number
 * of times or handed to a listener.
 */
package frame.base;

import frame.http.TaskListener;

public class TaskThread extends Thread {
    public Boolean stopRequested = false;
    private int runCount = 0;

    public void cancel() {
        this.stopRequested = true;
    }

    /**
     * Calls run on the caller's thread; with maxRetryCount 3, the first three calls run and return
     * true, and the fourth returns false.
     */
    public boolean tryRun(int maxRetryCount) {
        if (!this.stopRequested && runCount < maxRetryCount) {
            runCount++;
            run();
            return true;
        }
        return false;
    }

    public void dispatchTo(TaskListener taskListener, String tag) {
        taskListener.onTask(this, tag);

    }
}
