/*
 * Checks that JsonUtil.toJson writes a Map as a JSON object whose keys are strings, even when the
 * keys are numbers. Each map holds one entry, so the expected text does not depend on key order.
 */
package com.lorrotro.webpay.json;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilTest {

    @Test
    public void sortedMapIsWrittenAsAnObject() {
        Map<String, Integer> map = new TreeMap<String, Integer>();
        map.put("a", 1);
        assertEquals("{\"a\":1}", JsonUtil.toJson(map));
    }

    @Test
    public void numberKeysAreWrittenAsText() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "x");
        assertEquals("{\"1\":\"x\"}", JsonUtil.toJson(map));
    }
}
