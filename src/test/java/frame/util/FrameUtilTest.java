package frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        assertNull(NetUtil.getString("k"));
        assertTrue(NetUtil.isEmpty("k"));
        NetUtil.putLong(FrameApplication.getInstance(), "t", 5L);
        assertEquals(5L, NetUtil.getLong("t", -1L));
        NetUtil.save("k", "v");
        NetUtil.save("n", 3);
        NetUtil.setFlag("f", true);
        assertEquals("v", NetUtil.buildKey("k"));
        assertEquals(3, NetUtil.getInt("n"));
        assertTrue(NetUtil.getBoolean(FrameApplication.getInstance(), "f"));
        NetUtil.remove("k");
        assertFalse(NetUtil.contains("k"));
    }

    @Test
    public void cacheStoreSurvivesNewInstance() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("a", 1);
        assertTrue(CacheStore.save("", map));
        assertTrue(CacheStore.save("x/y", "other"));
        assertEquals(map, new CacheStore<HashMap<String, Integer>>().load(""));
        assertEquals("other", new CacheStore<String>().get("x/y"));
        CacheStore.remove("");
        assertNull(new CacheStore<Object>().read(""));
    }

    @Test
    public void hashIsHexMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.hash("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtils.digest("abc", true));
    }
}
