/*
 * Handles the reply to a payment request: onResult parses the reply as JSON, reads a code and an
 * optional message, and branches on the code. On one code it builds signed order parameters from
 * payParams and runs PayRunnable on a new thread. On another it passes the message to PayLauncher
 * and clears the static PaySession fields. onFailure does nothing, and a JSON parse error is only
 * printed.
 */
package com.lorrotro.webpay;

import android.app.Activity;

import com.lorrotro.mix.ResultCallback;
import com.lorrotro.webpay.json.LogUtil;
import com.lorrotro.webpay.manager.PayLauncher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pelderix.meetoftuhao.StringDecoder;

import zhongli.com.mylibrary.OrderUtil;

final class PayResultHandler implements ResultCallback {
	
	/**
	 * Raw map from the creator; each value read in onResult is cast to String and then toString is
	 * called on it, so a missing key throws NullPointerException, which the JSONException catch
	 * does not handle.
	 */
	private final Map payParams;
	private final Activity activity;
	
	PayResultHandler(Map map, Activity activity){
		this.payParams = map;
		this.activity = activity;
	}
	
	@Override
	public void onFailure(String message) {
		
	}
	@Override
	public void onResult(String result) {
		try {
			LogUtil.logError(StringDecoder.decode("")
					+ result);
			final JSONObject jobj = new JSONObject(result);
			// getString throws JSONException when the key is absent, so a reply without a code
			// goes straight to the catch and nothing else happens.
			final String code = jobj.getString(StringDecoder.decode(""));
			String msg = "";
			// isNull is true both for an absent key and for a JSON null, so msg stays empty in
			// either case.
			if (!jobj.isNull(StringDecoder.decode("")))
				msg = jobj.getString(StringDecoder.decode(""));
			if (StringDecoder.decode("").equals(code)) {
				final Map<String, String> orderParams = OrderUtil
						.buildOrderParamMap(StringDecoder
								.decode(""),
								true,
								((String) payParams.get(StringDecoder.decode(""))).toString(),
								((String) payParams.get(StringDecoder.decode(""))).toString(),
								((String) payParams.get(StringDecoder.decode(""))).toString());

				String info = OrderUtil.buildOrderParam(orderParams);
				// The signature is computed over the same map that was encoded above, and is
				// appended to that text after a decoded separator to form the info string.
				String sign = OrderUtil.getSign(orderParams,
						StringDecoder.decode(""), true);
				info = info + StringDecoder.decode("")
						+ sign;

				// PayRunnable gets this handler, the activity and the signed info, and runs on its
				// own thread, so onResult returns right away.
				final Runnable payRunnable = new PayRunnable(this, activity, info);

				Thread payThread = new Thread(payRunnable);
				payThread.start();
				
			} else if (StringDecoder.decode("").equals(code)) {
				// Only this branch resets PaySession; a code that matches neither branch leaves
				// PaySession as it is and starts nothing.
				PayLauncher.notifyCallback(StringDecoder.decode("")
						+ msg);
				PaySession.payParams = null;
				PaySession.payActivity = null;
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
