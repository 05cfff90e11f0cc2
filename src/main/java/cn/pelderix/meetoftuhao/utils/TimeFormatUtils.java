/*
 * Formats times for display: a relative age for recent millisecond timestamps, and a
 * pattern-formatted date for timestamps in seconds.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;

import cn.pelderix.meetoftuhao.StringDecoder;

import io.rong.imkit.utils.RongDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {
    public TimeFormatUtils() {
    }

    public static String timeAgo(long time, Context context) {
        // Whole seconds elapsed; a time in the future gives a negative delta and takes the first
        // branch.
        long delta = (System.currentTimeMillis() - time) / 1000L;
        if(delta < 60L) {
            return StringDecoder.decode("");
        } else if(delta < 3600L) {
            return delta / 60L + StringDecoder.decode("");
        } else {
            // For example, 7500 s gives 2 hours, and an age of a day or more is formatted by
            // RongDateUtils.
            return delta < 86400L?delta / 60L / 60L + StringDecoder.decode(""):RongDateUtils.getConversationListFormatDate(time, context);
        }
    }

    public static String formatTime(long sec, String fmt) {
        SimpleDateFormat fmter = new SimpleDateFormat(fmt);
        // Seconds are scaled to milliseconds, so 90 becomes 90000.
        return fmter.format(new Date(1000L * sec));
    }
}
