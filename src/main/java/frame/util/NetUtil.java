/*
 * Reads and writes typed values in the application's default SharedPreferences, reached through
 * FrameApplication.getInstance() or through a given Context's application context. Many methods
 * are aliases, such as saveString, save and putString, or isAvailable, getFlag and getBoolean, so
 * each type comes down to one getter and one setter. Writes use apply, which updates memory at
 * once and writes to disk in the background. A key holds one type, and reading it with another
 * type's getter throws ClassCastException.
 */
package frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import frame.base.FrameApplication;

/**
 * Static key/value store over the application's default SharedPreferences.
 * Methods without a Context use FrameApplication's instance.
 */
public class NetUtil {

    private static SharedPreferences prefs(Context context) {
        // Using the application context means every caller reaches the same preferences file
        // whichever Context it passes, and no Activity is held.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences prefs() {
        // Every method without a Context reaches the preferences through here.
        return prefs(FrameApplication.getInstance());
    }

    public static String getString(String key) {
        // A missing key gives null.
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** Reads the string stored under key (a key built by the caller). */
    public static String buildKey(String key) {
        return getString(key);
    }

    /** Proxy host stored under key. */
    public static String getHost(String key) {
        return getString(key);
    }

    /** Proxy port stored under key. */
    public static int getPort(String key) {
        // A missing key gives 0, the default of getInt.
        return getInt(key);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static void save(String key, String value) {
        putString(key, value);
    }

    public static void save(String key, int value) {
        putInt(key, value);
    }

    public static void save(String key, boolean value) {
        putBoolean(key, value);
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean isAvailable(String key) {
        return getBoolean(key, false);
    }

    public static boolean getFlag(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(FrameApplication.getInstance(), key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key) {
        // A missing key gives 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        // A missing key gives 0L.
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return getLong(FrameApplication.getInstance(), key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        putLong(FrameApplication.getInstance(), key, value);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    /** True when nothing, or an empty value, is stored under key. */
    public static boolean isEmpty(String key) {
        // getAll is used because the stored type is not known here. Only the length of the value's
        // string form is checked, so a stored 0 or false is not empty: "0" has length 1.
        Object value = prefs().getAll().get(key);
        return value == null || value.toString().length() == 0;
    }

    public static void remove(String key) {
        // Removing a key that is not there leaves the preferences unchanged.
        prefs().edit().remove(key).apply();
    }
}
