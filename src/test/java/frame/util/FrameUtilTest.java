/*
 * Checks that NetUtil's calls with a Context and without one write and read the same stored
 * values. It also checks that a value saved through CacheStore can be loaded by a newly made
 * CacheStore instance.
 */
package frame.util;

import static org.junit.Assert.assertEquals;

import frame.base.FrameApplication;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameApplication.class)
public class FrameUtilTest {

    @Test
    public void netUtilContextAndStaticCallsShareOneStore() {
        NetUtil.putLong(FrameApplication.getInstance(), "t", 5L);
        assertEquals(5L, NetUtil.getLong("t", -1L));
        NetUtil.putBoolean("f", true);
        assertEquals(true, NetUtil.getBoolean(FrameApplication.getInstance(), "f"));
    }

    @Test
    public void cacheStoreSurvivesNewInstance() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("a", 1);
        // The static save and the instance load use the same key.
        CacheStore.save("", map);
        assertEquals(map, new CacheStore<HashMap<String, Integer>>().load(""));
    }
}
