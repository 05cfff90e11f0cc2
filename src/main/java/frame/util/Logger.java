/*
 * Sends messages to logcat at info, debug or warn level. d is an alias of debug, and print tags
 * its message with the class's simple name, "Logger".
 */
package frame.util;

import android.util.Log;

/**
 * Static wrapper around android.util.Log. A null message is logged as "null" (Log itself rejects null).
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(Logger.class.getSimpleName(), String.valueOf(msg));
    }
}
