/*
 * Stores one value in a private SharedPreferences file, choosing the typed put method by the
 * value's simple class name, and commits synchronously.
 */
package com.lorrotro.webpay.json;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pelderix.meetoftuhao.StringDecoder;

public class PrefsUtil {

	private final static String PREFS_NAME = StringDecoder
			.decode("");

	public static void putValue(final Context ctx, final String key, final Object value) {
		// value must be non-null, or getClass() throws. An unmatched type such as Double writes
		// nothing, but the commit still runs.
		String type = value.getClass().getSimpleName();
		SharedPreferences pre = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		if (StringDecoder.decode("")
				.equals(type)) {
			editor.putString(key, (String) value);
		} else if (StringDecoder.decode("")
				.equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if (StringDecoder.decode("")
				.equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if (StringDecoder.decode("")
				.equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if (StringDecoder.decode("")
				.equals(type)) {
			editor.putLong(key, (Long) value);
		}
		editor.commit();
	}
}
