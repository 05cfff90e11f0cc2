/*
 * Runs an Alipay payment on a background thread and reports the outcome on the thread that built
 * the helper. pay() starts a new thread that calls PayTask.pay with the order string, then posts
 * the raw result as message 1 to the handler. The handler parses that result with PayResult,
 * compares the status against fixed codes, shows a matching toast and broadcasts an intent. The
 * handler is created with the helper through the no-argument Handler constructor, so the helper
 * must be built on a thread with a Looper, normally the UI thread.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.StringDecoder;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {
	Activity activity;
	public AlipayHelper(Activity activity){
		this.activity = activity;
	}
	public void pay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the user finishes or leaves the payment flow, which is
				// why it runs on its own thread and not the UI thread.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				// Posting through the handler moves the toasts and broadcasts onto the handler's
				// thread, where touching the activity is allowed.
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// The first status match shows a toast, sends a broadcast with only the integer
				// extra and breaks, so the fuller broadcast below is skipped for that status.
				if (TextUtils.equals(resultStatus, StringDecoder.decode(""))) {
					Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
					activity.sendBroadcast(new Intent(StringDecoder.decode("")).putExtra(StringDecoder.decode(""),1));
					break;
				}
				// These other statuses differ only in their toast. A status matching none of them
				// shows no toast but still reaches the broadcast below.
				if(TextUtils.equals(resultStatus, StringDecoder.decode(""))){
					Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, StringDecoder.decode(""))){
					Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, StringDecoder.decode(""))) {
					Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, StringDecoder.decode(""))) {
					Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
				}
				// This broadcast carries the raw status and result text, so receivers can tell the
				// outcomes apart.
				activity.sendBroadcast(new Intent(StringDecoder.decode("")).putExtra(StringDecoder.decode(""),1)
					.putExtra(StringDecoder.decode(""), resultStatus).putExtra(StringDecoder.decode(""), resultInfo));
				break;
			}
			// Message type 2 shows a toast with the message object appended to a fixed prefix.
			case 2: {
				Toast.makeText(activity, StringDecoder.decode("") + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
}
