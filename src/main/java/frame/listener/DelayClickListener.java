/*
 * Wraps another click listener with a time gate based on SystemClock.elapsedRealtime, which does
 * not change when the wall clock is changed.
 */
package frame.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards a click only when at least delay ms have passed since the last forwarded click.
 */
public class DelayClickListener implements View.OnClickListener {
    private static final int DEFAULT_DELAY = 1000;
    private final View.OnClickListener listener;
    private final long delay;
    private long lastClick;

    public DelayClickListener(View.OnClickListener listener) {
        this(listener, DEFAULT_DELAY);
    }

    public DelayClickListener(View.OnClickListener listener, int delay) {
        this.listener = listener;
        this.delay = delay;
        // Starting at -delay lets the first click always pass, because now is never negative: now
        // - (-1000) >= 1000.
        this.lastClick = -delay;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks inside the window are dropped, not queued, and do not move lastClick. With a
        // delay of 1000, clicks at 5000, 5600 and 6000 forward the first and the third.
        if (now - lastClick >= delay) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}
