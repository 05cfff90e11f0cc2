/*
 * Starts the target activity with a plain explicit Intent built from the calling activity.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen from an activity.
 */
public class JumpUtil {

	public static void jump(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}
}
