/*
 * Checks that a RefreshListView starts a refresh on each pull-down once the previous refresh has
 * been ended with onRefreshComplete.
 */
package frame.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshListViewTest {
    private int refreshes;

    /**
     * Touch down at the top, a small move, a drag to 3000 px and a release: a pull long enough to
     * start a refresh, as the final count shows.
     */
    private static void pullDown(RefreshListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
    }

    @Test
    public void finishedRefreshLetsTheNextPullRefreshAgain() {
        RefreshListView list = new RefreshListView(RuntimeEnvironment.getApplication());
        list.setOnRefreshListener(() -> refreshes++);
        pullDown(list);
        // Ends the first refresh before the second pull, which the count of two then shows
        // starting anew.
        list.onRefreshComplete();
        pullDown(list);
        assertEquals(2, refreshes);
    }
}
