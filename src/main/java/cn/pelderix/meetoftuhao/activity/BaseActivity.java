/*
 * Base screen that keeps a static reference to the screen in front and registers each screen with
 * MyApplication from onCreate until onDestroy. A back key press without repeats goes to the
 * overridable handleKeyDown. Request callbacks are funnelled: onSuccess reads a status code from
 * the reply and passes it to handleResponse, while onCancel goes through onRequestFailed to
 * onStatus.
 */
package cn.pelderix.meetoftuhao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.FrameActivity;
import frame.http2.JsonResult;

import org.json.JSONObject;

/**
 * Base of the app's screens: keeps the screen in front and the stack that
 * MyApplication closes, routes the back key and the request results.
 */
public class BaseActivity extends FrameActivity {

	/** the screen most recently created or resumed */
	public static Activity currentActivity;

	/** time of the first back press while waiting for the second one */
	private long lastBackPressTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		MyApplication.pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume, because returning to an older screen does not create it again.
		currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		MyApplication.removeActivity(this);
		// Clears the reference only if no newer screen has already replaced it.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-key repeats skip the hook and get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return handleKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** back key hook; the default is the system's back handling */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** first press asks to press again, a second press within 2 s leaves the app */
	public void handleBackPress() {
		long now = System.currentTimeMillis();
		// lastBackPressTime starts at 0, so the first press always shows the toast. Example:
		// presses at 0 ms and 1500 ms exit the app, and a gap of exactly 2000 ms also exits. A gap
		// of 2500 ms shows the toast again and restarts the window.
		if (now - lastBackPressTime > 2000) {
			lastBackPressTime = now;
			showToast(StringDecoder.decode(""));
		} else {
			MyApplication.exitApp(this);
		}
	}

	@Override
	public void onSuccess(JsonResult result, int requestCode) {
		JSONObject json = result.getJsonObject();
		// A reply with no JSON object yields -1. handleResponse then sees a non-zero code but
		// shows no toast, because json is null.
		int code = json == null ? -1 : json.optInt(StringDecoder.decode(""));
		handleResponse(json, code, requestCode);
	}

	/** a reply arrived; a non-zero code shows the server's message */
	public void handleResponse(JSONObject json, int errorCode, int requestCode) {
		if (errorCode != 0 && json != null) {
			showToast(json.optString(StringDecoder.decode("")));
		}
	}

	@Override
	public void onCancel(int requestCode) {
		// A cancelled request is handled the same way as a failed one and ends in onStatus.
		onRequestFailed(requestCode);
	}

	/** the request got no usable reply: the screens' onStatus handles failures */
	public void onRequestFailed(int requestCode) {
		onStatus(requestCode);
	}
}
