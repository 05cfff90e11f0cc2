package cn.pelderix.meetoftuhao.module.pay.constant;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PayConstants {

    public static final String PREFIX           = StringDecoder.decode("");
    
    public static final Map<String, String> LABELS;
    static {
        Map<String, String> labels = new HashMap<String, String>();
        labels.put(StringDecoder.decode(""), StringDecoder.decode(""));
        labels.put(StringDecoder.decode(""), StringDecoder.decode(""));
        labels.put(StringDecoder.decode(""), StringDecoder.decode(""));
        labels.put(StringDecoder.decode(""), StringDecoder.decode(""));
        labels.put(StringDecoder.decode(""), StringDecoder.decode(""));
        labels.put(StringDecoder.decode(""), StringDecoder.decode(""));
        LABELS = Collections.unmodifiableMap(labels);
    }
}
