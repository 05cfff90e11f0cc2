/*
 * Launch splash screen. onCreate first stops when an existing instance was brought to the front,
 * or when redirectIfInvalid or redirectIfLoggedIn takes over. Otherwise it shows a splash image,
 * then uses a zero-delay post to store a timestamp, start a Tencent location request and start a
 * countdown timer. HallActivity is opened by one of two paths: the scale animation ending after
 * onLocationChanged has set configReady, or message 333 from the countdown once both
 * countdownFinished and animationDone are true and a stored flag is set. A receiver registered in
 * onResume starts locating again when the stored timestamp is over ten minutes old. onDestroy
 * cancels the timer, the location updates and the receiver.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.JumpUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.StoragePaths;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import frame.image.FrescoLoader;
import frame.util.FileUtils;
import frame.util.Logger;
import frame.util.NetUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 开机启动页
 */
public class LoadingActivity extends BaseActivity implements TencentLocationListener {
	
	
	/**
	 * Set true by a location fix that passes the checks in onLocationChanged, and false on a
	 * failed or rejected fix. The animation end, the countdown and goToHall all read it.
	 */
	private boolean configReady;
	
	private TencentLocationManager locator;	// 腾讯定位器
	
	// receiver that triggers a new location request
	private LoadingActivity.LoadingTimeReceiver receiver;
	
	/**
	 * Runs its task on its own background thread; startCountdown replaces any earlier timer.
	 */
	private Timer countdownTimer = null;
	/**
	 * Written from the timer thread and read on the UI thread, both in the handler and in the
	 * animation listener.
	 */
	private Boolean countdownFinished = false;		// true for the countdown is finished
	private boolean animationDone = false;
	
	private SimpleDraweeView splashImage;			// splash image 
	private LinearLayout bottomLayout;
	private LinearLayout registerButton;			// register button
	private LinearLayout loginButton;				// login button
	
	/**
	 * Starting at 2, the ticks at 5 s, 6 s and 7 s bring it to 1, 0 and -1. Without configReady,
	 * the countdown therefore ends about 7 s after startCountdown.
	 */
	private int countdownTicks = 2;			// displaying seconds
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)  {  
            // already running underneath, just close this instance
            finish();  
            return;  
        }
		
		// Because of the short-circuit, redirectIfLoggedIn runs only when redirectIfInvalid
		// returns false. Returning before the layout means locator, receiver and timer are never
		// created, which the null checks in onDestroy allow for.
		if (redirectIfInvalid() || redirectIfLoggedIn()) {
			finish();
			return;	
		}
		setContentView(R.layout.yh_base_loading);
		bindViews();
		loadSplashImage();
		scheduleStartup();
	}
	
	/**
	 * This Handler is created on the main thread and bound to its looper, so message 333 sent from
	 * the timer thread is handled on the UI thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 333:
				// animationDone is set only by the scale animation, so in the branch that shows
				// the register and login buttons, this path never opens the hall.
				if (countdownFinished && animationDone) {
					if (NetUtil.getBoolean(StringDecoder.decode(""))) {
						// Location updates are stopped before leaving so no further fix arrives
						// for a finished screen.
						locator.removeUpdates(LoadingActivity.this);
						goToHall();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void goToHall() {
		// configReady is also passed to HallActivity as a Boolean extra; after the push-left
		// transition, this screen finishes.
		if (configReady || !TextUtils.isEmpty(MyApplication.getSavedUserId())) {
			NetUtil.putString(StringDecoder.decode(""), MyApplication.getSavedUserId());
		}
		
		openPageWithExtra(HallActivity.class, StringDecoder.decode(""), Boolean.valueOf(configReady));
		overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
		finish();
	}
	/**
	 * View Interactive
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		// Each button opens its own screen; clicks from any other id do nothing.
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.loading_bottom_regist_ll:
					openPage(RegistActivity.class);
					break;
					
				case R.id.loading_bottom_login_ll:
					openPage(LoginActivity.class);
					break;
			}
		}
	};

	private void bindViews() {
		splashImage = (SimpleDraweeView)findViewById(R.id.start_id_img);

		bottomLayout = (LinearLayout)findViewById(R.id.loading_bottom_ll);
		registerButton = (LinearLayout)findViewById(R.id.loading_bottom_regist_ll);
		loginButton = (LinearLayout)findViewById(R.id.loading_bottom_login_ll);
		registerButton.setOnClickListener(buttonClickListener);
		loginButton.setOnClickListener(buttonClickListener);
	}

	private void loadSplashImage() {
		// A stored flag picks between two splash images, both decoded at half the screen width and
		// height. With the flag set, the image plays the scale animation, whose end may open the
		// hall; otherwise the bottom buttons slide in.
		if (NetUtil.getBoolean(StringDecoder.decode(""))) {
			DraweeController controller = FrescoLoader.buildController(
																splashImage, 
																Uri.parse(StringDecoder.decode(""))
																, MyApplication.deviceInfo.screenWidth/2
																, MyApplication.deviceInfo.screenHeight/2
															);
			splashImage.setController(controller);
			
			splashImage.startAnimation(createScaleAnimation());
		} else {
			DraweeController controller = FrescoLoader.buildController(splashImage, 
					 Uri.parse(StringDecoder.decode("")), MyApplication.deviceInfo.screenWidth/2, MyApplication.deviceInfo.screenHeight/2);
			splashImage.setController(controller);
			
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.startAnimation(createSlideInAnimation());
		}
	}

	private void scheduleStartup() {
		// Posted with zero delay, so this work runs on the UI thread after onCreate has returned.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 写入当前时间戳 unit: ms
				long curTime = System.currentTimeMillis();
				// LoadingTimeReceiver compares against this timestamp for its ten-minute rule.
				NetUtil.putLong(StringDecoder.decode(""), curTime);
				
				startLocating();
				startCountdown();
			}
		}, 0);
	}
	
	private void startLocating() {
		locator = TencentLocationManager.getInstance(this);
		TencentLocationRequest locRequest = TencentLocationRequest.create();
		// An interval of 0 and level 3 are passed to the request unchanged. Updates are stopped
		// explicitly with removeUpdates in onLocationChanged, in the handler and in onDestroy.
		long interval = 0;
		int level = 3;
		locRequest.setInterval(interval);
		locRequest.setRequestLevel(level);
		// A failed request is only printed; configReady stays false, but the countdown still runs
		// to its end.
		try {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			locator.requestLocationUpdates(locRequest, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private TranslateAnimation createSlideInAnimation() {
		// Slides the view up from one own-height below to its place, over 800 ms, linearly and
		// once.
		TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setInterpolator(new LinearInterpolator());
		slideInAnimation.setRepeatCount(0);
		slideInAnimation.setDuration(800);
		return slideInAnimation;
	}
	
	private ScaleAnimation createScaleAnimation() {
		// Grows the view from 1.0 to 1.1 about its centre over 2 s and keeps the final size.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1F,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animationDone = true;
				
				// as the animation cost a lot of time ( = 2s)
				// regard the animation has finished the countdownTimer
				if (configReady) {
					// The countdown is cancelled while it is still running so the handler cannot
					// open the hall a second time. If configReady is still false, nothing happens
					// here and the countdown path decides later.
					if (!countdownFinished) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
					goToHall();
				}
			}
		});
		return animation;
	}

	public void startCountdown () {
		// Cancelling any earlier timer keeps a single countdown active.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
				public void run() {
					countdownTicks--;
					// When configReady is already true, the countdown stops at the next tick.
					// Message 333 is sent once per countdown.
					if (countdownTicks < 0 || configReady) {
						countdownTimer.cancel();
						countdownFinished = true;
						uiHandler.sendEmptyMessage(333);
					}
				}
			}, 5000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		// The null check stops a second registration on repeated resumes; the receiver is
		// unregistered only in onDestroy.
		if (receiver == null) {
			receiver = new LoadingTimeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(StringDecoder.decode(""));
			registerReceiver(receiver, filter);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		
		if (locator != null) {
			locator.removeUpdates(this);
		}
		
		if (receiver != null) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("") );
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	public void onLocationChanged(TencentLocation location, int code, String reason) {
		// Only code 0 is treated as a fix; the coordinates are stored even when the city turns out
		// empty.
		if (code == 0) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			NetUtil.putString(StringDecoder.decode(""), "" + location.getLatitude());
			NetUtil.putString(StringDecoder.decode(""), "" + location.getLongitude());
			String city = location.getCity();
			String district = location.getDistrict();
			String province = location.getProvince();
			// Place names are normalized and checked only when a city is present. With an empty
			// city, the flow goes straight to the config step.
			if (!TextUtils.isEmpty(city)) {
				if (!city.endsWith(StringDecoder.decode(""))) {
					city += StringDecoder.decode("");
				}
				if (province.equalsIgnoreCase(StringDecoder.decode(""))) {
					province = StringDecoder.decode("");
				}
				
				if (district.equalsIgnoreCase(StringDecoder.decode(""))) {
					district = StringDecoder.decode("");
				}
				
				if (city.startsWith(StringDecoder.decode(""))) {
					city = StringDecoder.decode("");
				}
				
				// If any of the three names matches, configReady is cleared and updates stop. This
				// skips the config save and the base request, so only the countdown path can move
				// on.
				if (StringDecoder.decode("").equals(province) ||
					StringDecoder.decode("").equals(district		) ||
					StringDecoder.decode("").equals(city		)) {
					configReady = false;
					locator.removeUpdates(this);
					return;
				}
				
				NetUtil.putString(StringDecoder.decode(""), province);
				NetUtil.putString(StringDecoder.decode(""), city);
				// The city is stored under two keys.
				NetUtil.putString(StringDecoder.decode(""), city);
				NetUtil.putString(StringDecoder.decode(""), district);
				Logger.log("" , StringDecoder.decode("") + province + StringDecoder.decode("") + 
								city + StringDecoder.decode("") + 
								district + "  " + 
								new Date().toString());
			}
				
			
			// After a usable fix, a stored code chooses a config set. Only values 1 to 12 match a
			// case; 0 or a negative value skips the call.
			locator.removeUpdates(this);
			int configCode = NetUtil.getInt(StringDecoder.decode(""), 0);
			if (configCode > 0) {
				saveConfigForCode(configCode);
			}
				
			// The base request, with request code 666, is sent only when a current user id exists.
			if (null != MyApplication.getCurrentUserId()) {
				RequestFactory.buildBaseRequest().execute(getActivity(), 666);
			}
				
			// configReady is set last, so the animation end sees it only after the values above
			// have been stored.
			configReady = true;
		} else {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			// Updates are not removed on failure, so locating stays active until the handler or
			// onDestroy removes it.
			configReady = false;
		}
	}
	
	private void saveConfigForCode(int code) {
		// Each code from 1 to 12 selects one set of five values for saveConfigFields; any other
		// code saves nothing.
		switch (code) {
				case 1: 
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 2: 
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;

				case 3:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 4: 
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 5:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 6:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 7:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 8:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 9:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 10:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 11:
					saveConfigFields(StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															, StringDecoder.decode("")
															);
					break;
					
				case 12:
					saveConfigFields(StringDecoder.decode("")
										, StringDecoder.decode("")
										, StringDecoder.decode("")
										, StringDecoder.decode("")
										, StringDecoder.decode(""));
					break;
					
				default : break;
		}
	}
	
	/**
	 * 保存配置项
	 * @param title		 标题 
	 * @param intro		 描述 
	 * @param detailUrl	 详情的URL
	 * @param btnTitle	 按钮标题 
	 * @param btnUrl	 按钮URL
	 */
	private void saveConfigFields(String title, String intro, String detailUrl, String btnTitle, String btnUrl) {
		// Each field is stored under its own key, and btnTitle is written under two keys.
		NetUtil.putString(StringDecoder.decode(""), title);
		NetUtil.putString(StringDecoder.decode(""), intro);
		NetUtil.putString(StringDecoder.decode(""), detailUrl);
		NetUtil.putString(StringDecoder.decode(""), btnTitle);
		NetUtil.putString(StringDecoder.decode(""), btnTitle);
		NetUtil.putString(StringDecoder.decode(""), btnUrl);
	}
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Every key press that reaches this method goes to handleBackPress, and returning true
		// marks it handled.
		handleBackPress();
		return true;
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// check invalid status
		boolean invalid = redirectIfInvalid();
		if (!invalid && redirectIfLoggedIn()) {
			finish();
		}
	}

	/**
	 * Intercept redirect conditions
	 * If return true, finishThis
	 */
	private boolean redirectIfInvalid() {
		boolean shouldFinishThis = false;
		// Either exit branch finishes the screen, exits the app and returns true. The second
		// branch, chosen by a stored flag, also deletes the storage directory first.
		if (!CommonUtils.checkExternalStorageState()) {
			showToast(StringDecoder.decode(""));
			finish();
			MyApplication.exitApp(getApplicationContext());
			
			shouldFinishThis = true;
		} else {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			if (NetUtil.getBoolean(StringDecoder.decode(""))) {
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				
				FileUtils.deleteFile(StoragePaths.storageDir);
				
				finish();
				MyApplication.exitApp(getApplicationContext());
				shouldFinishThis = true;
			}
		}
		
		return shouldFinishThis;
	}
	
	/**
	 * return true if it redirected to the hall or false otherwise
	 */
	public boolean redirectIfLoggedIn() {
		boolean success = false;
		// The flag is reset to false before logging out and jumping to the hall, so the redirect
		// happens only once per setting.
		if (NetUtil.getBoolean(StringDecoder.decode(""))) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			NetUtil.putBoolean(StringDecoder.decode(""), false);
			MyApplication.logoutUser();
			JumpUtil.jump(getActivity(), HallActivity.class);
			success = true;
		}
		return success;
	}
	
	class LoadingTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			// Only the one action added to the filter in onResume is acted on.
			if (intent.getAction().equals(StringDecoder.decode(""))) {
				long curr = System.currentTimeMillis();
				long locTime = NetUtil.getLong(StringDecoder.decode(""), 0L);
			
				// locate again when the last location is more than 10 minutes old
				if (Math.abs(curr-locTime) > 10 * 60 * 1000) {
					// For example, a gap of 11 minutes is 660000 ms, which exceeds 600000, so the
					// app locates again. Math.abs also triggers this when the clock has moved back
					// by more than ten minutes. The timestamp is updated before locating, so
					// broadcasts that arrive in the meantime do not start another request.
					NetUtil.putLong(StringDecoder.decode(""), curr);
					startLocating();
				}
			}
		
		}
		
	}
}
