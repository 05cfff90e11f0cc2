/*
 * Keeps a locally advanced clock in preferences through NetUtil, driven by alarm broadcasts of two
 * actions. A tick of the first action adds 1000 ms to the stored time, or seeds it from the device
 * clock when nothing is stored. The other action starts a background request whose server time
 * replaces the stored value. The sync thread raises a boolean flag before its write and lowers it
 * after, and the tick skips its write while its flag is set.
 */
package frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.base.TaskThread;
import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.util.Logger;
import frame.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时广播类
 *
 */
public class TimerReceiver extends BroadcastReceiver {

	/**
	 * Saved on each onReceive so the sync thread started from here can still write preferences.
	 */
	private Context context;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		if(StringDecoder.decode("").equals(intent.getAction())&&!NetUtil.isEmpty(StringDecoder.decode(""))){
			//已保存的时间+1000，未保存时取当前时间
			long sysMillTime = NetUtil.getLong(context, StringDecoder.decode(""), -1L);

			// -1 is the default NetUtil returns when no time has been saved yet.
			if(sysMillTime!=-1){
				sysMillTime+=1000;
			}else{
				sysMillTime=System.currentTimeMillis();
			}
			if(!NetUtil.getBoolean(context, StringDecoder.decode(""))){
				NetUtil.putLong(context,StringDecoder.decode(""),sysMillTime);
			}
		}else if(StringDecoder.decode("").equals(intent.getAction())){
			syncServerTime();
		}
	}

	private void syncServerTime() {
		new TaskThread() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				HttpRequester requester = new HttpRequester();
				JSONObject json = new JSONObject();
				try {
					json.put(StringDecoder.decode(""), StringDecoder.decode(""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JsonResult result = requester.postJson(StringDecoder.decode(""), json);
				long end = System.currentTimeMillis();
				if (result.getJsonObject() != null && result.getJsonObject().optBoolean(StringDecoder.decode(""))) {
					// Replies taking 5000 ms or more are treated like a failed reply and handed to
					// tryRun(3).
					if ((end - start) < 5000) {
						NetUtil.putBoolean(context, StringDecoder.decode(""), true);
						long sysTime = result.getJsonObject().optLong(StringDecoder.decode(""));
						// The server value is multiplied by 1000; e.g. 1000 returned with a 400 ms
						// round trip is stored as 1,000,000 + 200 = 1,000,200.
						sysTime *= 1000;
						Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + sysTime);
						//加上请求耗时的一半作为网络延迟补偿
						sysTime += ((end - start) / 2);
						NetUtil.putLong(context, StringDecoder.decode(""), sysTime);
						NetUtil.putBoolean(context, StringDecoder.decode(""), false);
					} else {
						// The response is logged only when tryRun(3) returns false.
						if(!tryRun(3)){
							Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + String.valueOf(result.getJsonObject()));
						}						
					}
				} else {
					if(!tryRun(3)){
						Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + String.valueOf(result.getJsonObject()));
					}		
				}
			}
		}.start();
	}
}
