/*
 * Runs an Alipay payV2 call for one order string, logs the raw result map, and posts that map to
 * PayALSDK's static result handler as a message with what = 1. payV2 blocks until the payment flow
 * ends, so run() belongs on a worker thread.
 */
package com.lorrotro.webpay;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import cn.pelderix.meetoftuhao.StringDecoder;

final class PayRunnable implements Runnable {
	
	final PayResultHandler owner;
	private final Activity activity;
	private final String orderString;
	
	PayRunnable(PayResultHandler owner, Activity activity, String orderString){
		this.owner = owner;
		this.activity = activity;
		this.orderString = orderString;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(activity);
		Map result = alipay.payV2(orderString, true);
		Log.i(StringDecoder.decode(""),
				result.toString());
		
		Message message = new Message();
		message.what = 1;
		message.obj = result;
		// Receivers recognise the payment result by what == 1 and read obj back as the result Map.
		PayALSDK.resultHandler.sendMessage(message);
	}
}
