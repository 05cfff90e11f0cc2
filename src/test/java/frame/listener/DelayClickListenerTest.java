/*
 * Checks that DelayClickListener forwards a click only once the delay has passed since the last
 * forwarded click; Robolectric's SystemClock.sleep moves the clock at once.
 */
package frame.listener;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayClickListenerTest {
    private int clicks;

    @Test
    public void forwardsFirstClickAndDropsClicksWithinDelay() {
        DelayClickListener listener = new DelayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        }, 1000);
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks);
        SystemClock.sleep(999);
        listener.onClick(null);
        assertEquals(1, clicks);
        // At 999 ms the click still falls inside the 1000 ms delay; the extra millisecond reaches
        // 1000, so a gap equal to the delay lets the click through.
        SystemClock.sleep(1);
        listener.onClick(null);
        assertEquals(2, clicks);
    }
}
