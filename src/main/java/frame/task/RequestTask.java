/*
 * Base thread that runs one Request. createTask instantiates the chosen subclass by reflection,
 * init stores the request, listener, result code and failed flag, and run calls the subclass's
 * sendRequest. Results reach the listener twice: first directly from run (onFailure or
 * onComplete), then through the handler on the thread that constructed the task (onCancel,
 * onSuccess or onStatus). Handler message 819 means no response or an unparseable one, 820 means
 * success and 821 means the request was flagged failed before sending.
 */
package frame.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventReporter;
import frame.base.TaskThread;
import frame.http.ResultListener;
import frame.http2.JsonResult;
import frame.http2.Request;
import frame.util.Logger;
import frame.util.NetUtil;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request请求线程基类,负责创建请求类型,获取请求结果,分发请求结果
 */
public abstract class RequestTask extends TaskThread {
	public abstract JsonResult sendRequest(Request request, Boolean cancelled);

	private ResultListener listener;
	private Request request;
	private int resultCode;
	private boolean failed;

	public RequestTask() {
	}

	public void init(Request request, ResultListener listener, int resultCode,
			boolean failed) {
		this.request = request;
		this.listener = listener;
		this.resultCode = resultCode;
		this.failed = failed;
	}

	/**
	 * Returns null when taskClass is null, cannot be instantiated, or is not a RequestTask; each
	 * failure is only logged.
	 */
	public static RequestTask createTask(Class taskClass) {
		RequestTask task = null;
		if (taskClass == null) {
			return null;
		}
		Object object = null;
		try {
			object = taskClass.newInstance();
		} catch (Exception e) {
			Logger.log(
					StringDecoder.decode(""),
					StringDecoder.decode("")
							+ taskClass.toString() + "  " + e.getMessage());
		}

		if (object == null) {
			return null;
		} else if (object instanceof RequestTask) {
			task = (RequestTask) object;
		} else {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		return task;
	}

	@Override
	public void run() {
		/**
		 * marked as failed before sending
		 */
		if (failed) {
			// A request flagged failed never touches the network and only triggers onStatus
			// through message 821.
			if (listener != null && !stopRequested) {
				handler.sendEmptyMessage(821);
			}
			return;
		}

		if (stopRequested) {
			return;
		}

		// stopRequested is boxed at this moment, so the requester sees its value at call time and
		// not any later change.
		JsonResult result = sendRequest(request, stopRequested);
		if (result == null || (result != null && result.getJson() == null)) {
			// Failure is reported only when tryRun(2) returns false and the task has not been
			// stopped.
			if (!tryRun(2) && listener != null && !stopRequested) {
				/**
				 * no response
				 */
				listener.onFailure(resultCode);
				handler.sendEmptyMessage(819);
			}
		} else {
			if (listener != null && !stopRequested) {

				// A non-null string that is not valid JSON is treated like no response.
				if (result.getJsonObject() == null) {
					/**
					 * response is not valid JSON
					 */
					listener.onFailure(resultCode);
					handler.sendEmptyMessage(819);
				} else {
					/**
					 * success
					 */
					listener.onComplete(result, resultCode);
					handler.obtainMessage(820, result).sendToTarget();
				}
			}
		}
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 819: // request failed
				if (!stopRequested) {
					listener.onCancel(resultCode);
				}
				break;
			case 820: // request succeeded
				if (!stopRequested) {
					JsonResult resultX = (JsonResult) msg.obj;
					// json is non-null here because run posts 820 only after getJsonObject has
					// succeeded.
					JSONObject json = resultX.getJsonObject();
					int code = json.optInt(StringDecoder
							.decode(""));
					// A response code of -100 overwrites this task's resultCode field, so
					// onSuccess and any later use of the field see -100.
					if (code == -100) {
						resultCode = -100;
						try {
							json.put(StringDecoder.decode(""), 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					listener.onSuccess(resultX, resultCode);

					// code -100: log out and return to the loading screen
					if (code == -100 && MyApplication.currentUser != null) {
						EventReporter.startBackService(
								MyApplication.currentUser,
								MyApplication.exitFlag);

						try {
							Logger.log(
									StringDecoder.decode(""),
									StringDecoder.decode(""));
							RongIM.getInstance().disconnect();
							Logger.log(
									StringDecoder.decode(""),
									StringDecoder.decode(""));
						} catch (Exception io) {
							Logger.log(
									StringDecoder.decode(""),
									StringDecoder.decode(""));
						}
						NetUtil.putBoolean(StringDecoder.decode(""),
								true);

						if (BaseActivity.currentActivity != null) {
							NetUtil.putBoolean(StringDecoder.decode(""),
									true);
							Intent intent = new Intent(
									BaseActivity.currentActivity,
									LoadingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							BaseActivity.currentActivity.startActivity(intent);
							NetUtil.putBoolean(StringDecoder.decode(""),
									false);
							Toast.makeText(BaseActivity.currentActivity,
									StringDecoder.decode(""),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			case 821: // marked as failed before sending
				if (!stopRequested) {
					listener.onStatus(resultCode);
				}
				break;
			}
		}
	};
}
