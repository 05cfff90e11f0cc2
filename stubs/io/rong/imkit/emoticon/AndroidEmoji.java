/* Stand-in for the RongCloud IM SDK (io.rong.*): emoji in text. The system font draws emoji itself, so this
 * stand-in adds no image spans: text goes through unchanged. */
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {

    public static CharSequence ensure(String input) {
        return input;
    }

    public static void ensure(Spannable spannable) {
        // emoji are drawn by the system font; nothing to replace
    }
}
