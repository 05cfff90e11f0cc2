/*
 * On creation, schedules two repeating RTC_WAKEUP alarms that start immediately, one every 1000 ms
 * and one every 600000 ms (ten minutes). Each alarm sends its own action as a broadcast to
 * TimerReceiver, which handles the two actions differently. The service cannot be bound, and
 * onDestroy cancels neither alarm.
 */
package frame.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.receiver.TimerReceiver;

public class SysTimeService  extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		startAlarms();
    		
		super.onCreate();
	}

	public void startAlarms(){

		//每秒执行一次
		PendingIntent pi = createSecondIntent();
		String str = StringDecoder.decode("");
		
		AlarmManager am = (AlarmManager) getSystemService(str);
		 
		int type = AlarmManager.RTC_WAKEUP ;
		long triggerAtTime = System.currentTimeMillis();
		long interval = 1000;
		// An RTC_WAKEUP alarm counts in wall-clock time and wakes the device when it fires.
		am.setRepeating(type, triggerAtTime, interval, pi);

		//10分钟执行一次
		PendingIntent pi2 = createTenMinuteIntent();
		String str2 = StringDecoder.decode("");
		
		AlarmManager am2 = (AlarmManager) getSystemService(str2);
		 
		int type2 = AlarmManager.RTC_WAKEUP ;
		long triggerAtTime2 = System.currentTimeMillis();
		long interval2 = 600000;
		am2.setRepeating(type2, triggerAtTime2, interval2, pi2);
	}
	
	private PendingIntent createSecondIntent(){
		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction(StringDecoder.decode(""));
    	            // Both factories use request code 0 and flags 0, so the two PendingIntents
    	            // differ only by their action.
    	            PendingIntent pi = PendingIntent.getBroadcast(this,
                                0,intent,0);
		return pi;
	}
         
	private PendingIntent createTenMinuteIntent(){
		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction(StringDecoder.decode(""));
    	  PendingIntent pi2 = PendingIntent.getBroadcast(this,
                                0, intent,0);
    	    return pi2;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
