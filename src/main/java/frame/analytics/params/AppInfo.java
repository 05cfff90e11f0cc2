/*
 * Holds app-wide values set once at class load: a decoded key, plus the version code and channel
 * name from MyApplication.
 */
package frame.analytics.params;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

public class AppInfo {

    public static final String appKey = StringDecoder.decode("");
    public static final String versionCode = String.valueOf(MyApplication.getInstance2().getVersionCode());
    public static final String channelName = MyApplication.getChannelName();

}
