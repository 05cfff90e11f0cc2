/*
 * Handles two broadcast actions whose names are StringDecoder constants. One restarts call
 * signaling for the signed-in user; the other starts SysTimeService. Every action is logged, and
 * any other action is ignored.
 */
package cn.pelderix.meetoftuhao.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.service.SysTimeService;
import frame.util.Logger;

/**
 * Explicit broadcasts sent at start-up, after sign-in and after a payment:
 * brings up the call signaling for the signed-in user, or starts the server clock.
 */
public class Receiver extends BroadcastReceiver {

	public static final String ACTION_SIGNALING = StringDecoder.decode("");
	public static final String ACTION_SYS_TIME = StringDecoder.decode("");

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + action);
		if (ACTION_SIGNALING.equals(action)) {
			Long userId = MyApplication.getCurrentUserId();
			// Signaling needs a signed-in user and call support; otherwise the broadcast does
			// nothing beyond the log line.
			if (userId != null && CallHelper.isCallAvailable()) {
				// The service is started and then told to reconnect, both times with the user id
				// as a decimal string.
				CallHelper.startSignalingService(context, "" + userId.longValue());
				CallHelper.reconnectSignalingService(context, "" + userId.longValue());
			}
		} else if (ACTION_SYS_TIME.equals(action)) {
			context.startService(new Intent(context, SysTimeService.class));
		}
	}
}
