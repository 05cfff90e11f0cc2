/*
 * Writes error-level log lines under one fixed tag and swallows any Throwable, so a logging call
 * never breaks its caller.
 */
package com.lorrotro.webpay.json;

import android.util.Log;

import cn.pelderix.meetoftuhao.StringDecoder;

public class LogUtil {
	private static final String TAG = StringDecoder
			.decode("");

	public static void logError(final String msg) {
		try {
			Log.e(TAG, msg);
		} catch (Throwable e) {

		}
	}

	public static void logErrorWithTag(final String tag, final String msg) {
		try {
			Log.e(TAG, tag + StringDecoder.decode("")
					+ msg);
		} catch (Throwable e) {

		}
	}
}
