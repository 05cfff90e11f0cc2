/*
 * Holds pay-module constants: one prefix string and a read-only map whose keys and values are all
 * decoded once, in the static initializer, when the class loads.
 */
package cn.pelderix.meetoftuhao.module.pay.constant;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PayConstants {

    public static final String PREFIX           = StringDecoder.decode("");
    
    public static final Map<String, String> KIWI_APP_IDS;
    static {
        Map<String, String> appIds = new HashMap<String, String>();
        appIds.put(StringDecoder.decode(""), StringDecoder.decode(""));
        appIds.put(StringDecoder.decode(""), StringDecoder.decode(""));
        appIds.put(StringDecoder.decode(""), StringDecoder.decode(""));
        appIds.put(StringDecoder.decode(""), StringDecoder.decode(""));
        appIds.put(StringDecoder.decode(""), StringDecoder.decode(""));
        appIds.put(StringDecoder.decode(""), StringDecoder.decode(""));
        // Only the unmodifiable view is published, so a put on KIWI_APP_IDS throws
        // UnsupportedOperationException. If two decoded keys are equal, the later put replaces the
        // earlier value and the map holds fewer entries.
        KIWI_APP_IDS = Collections.unmodifiableMap(appIds);
    }
}
