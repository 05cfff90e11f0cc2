/*
 * Starts DynamicShowStateActivity and changes the static PublishCache list between refresh
 * broadcasts to check the banner and its icon. An empty list hides the banner. A non-empty list
 * shows it, with the icon hidden while the list holds a state-0 item. The list is cleared after
 * each test, since it outlives the activity.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.cache.PublishCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The publish-state banner shows the states in PublishCache and refreshes on its (hidden, "") broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DynamicShowStateActivityTest {

    @After
    public void clear() {
        // publishStates is static, so items left here would show in the next test's banner.
        PublishCache.publishStates.clear();
        AppTestSupport.resetAppState();
    }

    /** Nothing in the code writes a state other than 0 (in progress): the test sets the field itself. */
    private static PublishStateBean state(int value) {
        PublishStateBean bean = new PublishStateBean();
        // state is set through reflection because no code path writes a value other than 0.
        AppTestSupport.setField(bean, "state", value);
        return bean;
    }

    @Test
    public void showsThePublishStates() throws Exception {
        DynamicShowStateActivity activity = Robolectric.buildActivity(DynamicShowStateActivity.class).setup().get();
        View banner = activity.findViewById(R.id.dynamic_show_state_container);
        View icon = activity.findViewById(R.id.dynamic_show_state_icon);
        // The list is empty at start, so the banner starts hidden.
        assertEquals(View.GONE, banner.getVisibility());

        PublishCache.publishStates.add(state(1));
        PublishCache.publishStates.add(state(0));
        // The list is only read again when the broadcast arrives; changing it alone does not
        // refresh the banner.
        activity.sendBroadcast(new Intent(""));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // With states 1 and 0 in the list, the banner shows and the icon stays hidden.
        assertEquals(View.GONE, icon.getVisibility());

        // remove(int) removes by index, so this drops the state-0 item and leaves only state 1,
        // which brings the icon back.
        PublishCache.publishStates.remove(1);
        activity.sendBroadcast(new Intent(""));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, icon.getVisibility());

        PublishCache.publishStates.clear();
        activity.sendBroadcast(new Intent(""));
        ShadowLooper.idleMainLooper();
        // Emptying the list hides the whole banner again.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
