/*
 * Holds app-wide string values as static finals, each computed once when the class is first
 * initialized. Eighty entries come from StringDecoder.decode; the last two read the installed
 * version code and the analytics channel through the application instance. Static initializers run
 * in textual order during class initialization, so touching any one field runs every decode and
 * both application lookups. MyApplication.getInstance2() must therefore already return a usable
 * instance by the time this class is first used.
 */
package cn.pelderix.meetoftuhao.config;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

/**
 * The values come from method calls, so these are not compile-time constants: other classes are
 * not given inlined copies, and every first read goes through this class's initialization.
 */
public class Constants {


    /**
     * The numbered names say nothing of the contents; callers pick an entry by its number alone.
     */
    public static final String configKey01 = StringDecoder
            .decode("");
    public static final String configKey02 = StringDecoder
            .decode("");
    public static final String configKey03 = StringDecoder
            .decode("");
    public static final String configKey04 = StringDecoder
            .decode("");
    public static final String configKey05 = StringDecoder
            .decode("");
    public static final String configKey06 = StringDecoder
            .decode("");
    public static final String configKey07 = StringDecoder
            .decode("");
    public static final String configKey08 = StringDecoder
            .decode("");
    public static final String configKey09 = StringDecoder
            .decode("");
    /**
     * The blank lines inside this expression and the ones like it do not change the value or the
     * order of initialization.
     */
    public static final String configKey10 = StringDecoder


            .decode("");
    public static final String configKey11 = StringDecoder
            .decode("");
    public static final String configKey12 = StringDecoder
            .decode("");
    public static final String configKey13 = StringDecoder



            .decode("");
    public static final String configKey14 = StringDecoder
            .decode("");
    public static final String configKey15 = StringDecoder



            .decode("");
    public static final String configKey16 = StringDecoder
            .decode("");
    public static final String configKey17 = StringDecoder



            .decode("");
    public static final String configKey18 = StringDecoder


            .decode("");
    public static final String configKey19 = StringDecoder


            .decode("");
    /**
     * Each decode runs exactly once per class load, and its result is kept for the life of the
     * process.
     */
    public static final String configKey20 = StringDecoder
            .decode("");
    public static final String configKey21 = StringDecoder
            .decode("");
    public static final String configKey22 = StringDecoder
            .decode("");
    public static final String configKey23 = StringDecoder
            .decode("");
    public static final String configKey24 = StringDecoder
            .decode("");
    public static final String configKey25 = StringDecoder
            .decode("");
    public static final String configKey26 = StringDecoder
            .decode("");
    public static final String configKey27 = StringDecoder
            .decode("");
    public static final String configKey28 = StringDecoder
            .decode("");
    public static final String configKey29 = StringDecoder



            .decode("");
    public static final String configKey30 = StringDecoder


            .decode("");
    public static final String configKey31 = StringDecoder
            .decode("");
    public static final String configKey32 = StringDecoder
            .decode("");
    public static final String configKey33 = StringDecoder
            .decode("");
    public static final String configKey34 = StringDecoder
            .decode("");
    public static final String configKey35 = StringDecoder
            .decode("");
    public static final String configKey36 = StringDecoder
            .decode("");
    public static final String configKey37 = StringDecoder
            .decode("");
    public static final String configKey38 = StringDecoder
            .decode("");
    public static final String configKey39 = StringDecoder
            .decode("");
    public static final String configKey40 = StringDecoder
            .decode("");


    /**
     * Fields are decoded in the order they appear; if one decode throws, the fields after it are
     * never set, including versionCode and analyticsChannel.
     */
    public static final String configKey41 = StringDecoder
            .decode("");
    public static final String configKey42 = StringDecoder
            .decode("");
    public static final String configKey43 = StringDecoder
            .decode("");
    public static final String configKey44 = StringDecoder
            .decode("");
    public static final String configKey45 = StringDecoder
            .decode("");
    public static final String configKey46 = StringDecoder
            .decode("");
    public static final String configKey47 = StringDecoder
            .decode("");
    public static final String configKey48 = StringDecoder
            .decode("");
    public static final String configKey49 = StringDecoder
            .decode("");
    public static final String configKey50 = StringDecoder
            .decode("");
    public static final String configKey51 = StringDecoder

            .decode("");
    public static final String configKey52 = StringDecoder
            .decode("");
    public static final String configKey53 = StringDecoder
            .decode("");
    public static final String configKey54 = StringDecoder
            .decode("");
    public static final String configKey55 = StringDecoder

            .decode("");
    public static final String configKey56 = StringDecoder
            .decode("");
    public static final String configKey57 = StringDecoder
            .decode("");
    public static final String configKey58 = StringDecoder
            .decode("");
    /**
     * If any initializer throws, the first access fails with ExceptionInInitializerError, and
     * later accesses fail with NoClassDefFoundError.
     */
    public static final String configKey59 = StringDecoder
            .decode("");
    public static final String configKey60 = StringDecoder
            .decode("");
    public static final String configKey61 = StringDecoder
            .decode("");
    public static final String configKey62 = StringDecoder
            .decode("");
    public static final String configKey63 = StringDecoder
            .decode("");
    public static final String configKey64 = StringDecoder
            .decode("");
    public static final String configKey65 = StringDecoder
            .decode("");
    public static final String configKey66 = StringDecoder
            .decode("");
    public static final String configKey67 = StringDecoder
            .decode("");
    public static final String configKey68 = StringDecoder
            .decode("");
    public static final String configKey69 = StringDecoder
            .decode("");
    public static final String configKey70 = StringDecoder
            .decode("");
    public static final String configKey71 = StringDecoder
            .decode("");
    public static final String configKey72 = StringDecoder
            .decode("");
    public static final String configKey73 = StringDecoder
            .decode("");
    public static final String configKey74 = StringDecoder
            .decode("");
    public static final String configKey75 = StringDecoder
            .decode("");
    public static final String configKey76 = StringDecoder
            .decode("");
    public static final String configKey77 = StringDecoder
            .decode("");
    public static final String configKey78 = StringDecoder
            .decode("");
    public static final String configKey79 = StringDecoder
            .decode("");
    /**
     * This is the last decoded entry; after it, the fields depend on the running application
     * instead of StringDecoder.
     */
    public static final String configKey80 = StringDecoder
            .decode("");
    /**
     * The number from getVersionCode is turned into text with String.valueOf, so 12 becomes "12".
     * It is read only once, so it shows the version that was installed when this class was first
     * used.
     */
    public static final String versionCode = String.valueOf(MyApplication.getInstance2().getVersionCode());
    /**
     * The channel is read from the Umeng analytics library, with the application given as the
     * Context. It is computed once and then reused for the rest of the process.
     */
    public static final String analyticsChannel = com.umeng.analytics.AnalyticsConfig.getChannel(MyApplication.getInstance2());

}
