/* Stand-in for the RongCloud IM SDK (io.rong.*): time of a conversation in the list: the clock time for
 * today, else the date, in the device's formats. */
package io.rong.imkit.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

public class RongDateUtils {

    public static String getConversationListFormatDate(long time, Context context) {
        Date date = new Date(time);
        if (DateUtils.isToday(time)) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        return DateFormat.getDateFormat(context).format(date);
    }
}
