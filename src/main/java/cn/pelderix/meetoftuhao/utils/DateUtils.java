/*
 * Parses dates in one fixed input pattern, either to reformat them or to test their age against a
 * duration in milliseconds. Each call creates its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package cn.pelderix.meetoftuhao.utils;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    static String[] primaryLabels = new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
    static String[] secondaryLabels = new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

    public DateUtils() {
    }

    public static String reformatDate(String date, String outputFormat) {
        String reformattedStr = null;

        try {
            SimpleDateFormat parser = new SimpleDateFormat(StringDecoder.decode(""));
            Date myDate = parser.parse(date);
            parser = new SimpleDateFormat(outputFormat);
            reformattedStr = parser.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return reformattedStr;
    }

    public static boolean isExpired(String date, long duration) {
        boolean expired = true;

        try {
            SimpleDateFormat parser = new SimpleDateFormat(StringDecoder.decode(""));
            long d = parser.parse(date).getTime();
            expired = isOlderThan(d, duration);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return expired;
    }

    public static boolean isOlderThan(long time, long duration) {
        // The comparison is strict: a time exactly duration ms ago is not yet older, so now minus
        // 5000 with a duration of 5000 gives false.
        return System.currentTimeMillis() - time > duration;
    }
}
