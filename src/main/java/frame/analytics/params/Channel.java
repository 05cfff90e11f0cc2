/*
 * Works out the base channel string once at class load and builds two tags from it by appending
 * decoded suffixes. EventReporter passes these tags to AnalyticsServer.resolve as request
 * addresses.
 */
package frame.analytics.params;

import cn.pelderix.meetoftuhao.StringDecoder;

public class Channel {

    @Deprecated
    public static final String legacyKey = StringDecoder.decode("");

    /**
     * Must stay declared above legacyChannel and channelTag. Static fields initialize in textual
     * order, and moving it below them would give them "null" as their prefix.
     */
    public static final String channel = detectChannel();

    @Deprecated
    public static final String legacyChannel = channel + StringDecoder.decode("");

    public static final String channelTag = channel + StringDecoder.decode("");

    // Picks the base address depending on which marker the build string contains
    public static String detectChannel() {
        if (StringDecoder.decode("").contains(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        } else if (StringDecoder.decode("").contains(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        } else {
            return StringDecoder.decode("");
        }
    }
}
