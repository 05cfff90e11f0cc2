/*
 * Binds a phone number to an account: the user enters a phone, an optional verification code and a
 * password, and the screen sends requests whose replies come back through onSuccess, keyed by
 * request id. Sending a code (request 111) starts a Timer that counts down once per second on a
 * background thread and posts messages 144/145 to uiHandler, which updates the send button on the
 * main thread. Completing sends request 333 when a User arrived in the launching Intent, otherwise
 * request 222. A successful 333 saves the new user and chains into request 444, whose handler then
 * opens BindInvitationCodeActivity.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.UmengTracker;

import frame.http2.JsonResult;
import frame.util.Logger;
import frame.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机绑定页面
 * */
public class PhoneBoundActivity extends BaseActivity{

	private LinearLayout backLayout,codeLayout;
	private EditText phoneEdit,codeEdit,passwordEdit;
	private Button sendCodeButton,completeButton;
	private String phoneNumber;
	/**
	 * Read from the launching Intent; when true, a successful phone bind returns to
	 * MyApplication.returnPageClass instead of just finishing.
	 */
	private Boolean openTargetAfterBind;
	/**
	 * Written by the click handler and decremented by the Timer thread; starting at 61, the first
	 * tick shows 60.
	 */
	private int countdownSeconds;
	/**
	 * When non-null, completing takes the register-and-bind path (request 333) instead of the
	 * plain phone bind (222).
	 */
	private User boundUser;//需要绑定的用户
	/**
	 * At most one countdown runs at a time; every path that stops it also sets this back to null.
	 */
	private Timer countdownTimer = null;

	/*发送验证码时的倒数处理*/
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 144 is a countdown tick and 145 is the end of the countdown; the Timer thread sends
			// both so that view changes happen on the thread that owns this Handler.
			switch (msg.what) {
			case 144:
				// A tick with a positive count shows the remaining seconds on a gray background;
				// otherwise it restores the normal label and background.
				if(countdownSeconds > 0){
					sendCodeButton.setText(StringDecoder.decode("") + countdownSeconds + StringDecoder.decode(""));
					sendCodeButton.setBackgroundResource(R.drawable.yh_color_gray_maximum_bg);
				}else{
					sendCodeButton.setText(StringDecoder.decode(""));
					sendCodeButton.setBackgroundResource(R.drawable.yh_color_subject_maximum_bg);
				}
				break;
			case 145:
				// Only the end-of-countdown message re-enables the button, which the click handler
				// disabled.
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(StringDecoder.decode(""));
				sendCodeButton.setBackgroundResource(R.drawable.yh_color_subject_maximum_bg);
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_bound_back_ly:
				finish();
				break;
			case R.id.phone_bound_verification_btn://发送验证码
				String phone = phoneEdit.getText().toString();
				if(TextUtils.isEmpty(phone)){
					showToast(StringDecoder.decode(""));
				}else{
					if(!CommonUtils.isPhoneNumber(phone)){
						showToast(StringDecoder.decode(""));
					}else{
						// The request is sent before the countdown starts, and the button stays
						// disabled until message 145, a failure reply or onStatus resets it.
						RequestFactory.buildBindCodeRequest(phone).execute(getActivity(), 111);
						countdownSeconds = 61;
						sendCodeButton.setEnabled(false);
						startCountdown();
					}
				}
				break;
			case R.id.phone_bound_complete_btn://设置完成
				phoneNumber = phoneEdit.getText().toString();
				String code = codeEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				if(phoneNumber.length() == 0){
					showToast(StringDecoder.decode(""));
				}else{
					if(!CommonUtils.isPhoneNumber(phoneNumber)){
						showToast(StringDecoder.decode(""));
					}else{
						// The code is required only while its row is visible, and initViews hides
						// that row when the current user's gender is 1.
						if(codeLayout.getVisibility() == View.VISIBLE && code.length() == 0){
							showToast(StringDecoder.decode(""));
						}else{
							if(password.length() == 0){
								showToast(StringDecoder.decode(""));
							}else{
								// The loading dialog is dismissed in the 222 or 333 branch of
								// onSuccess.
								showCustomDialog(null);
								if(boundUser != null){
									// The two builders take the code and password in different
									// argument orders.
									RequestFactory.buildBindRegisterRequest(phoneNumber,password,code).execute(getActivity(), 333);
								}else{
									RequestFactory.buildBindPhoneRequest(phoneNumber, code, password).execute(getActivity(), 222);
								}
							}
						}
					}
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.phone_bound_main);
		initViews();

		Intent it = getIntent();
		openTargetAfterBind = it.getBooleanExtra(StringDecoder.decode(""), false);
		boundUser = (User) it.getSerializableExtra(StringDecoder.decode(""));
	}

	private void initViews(){
		backLayout = (LinearLayout) findViewById(R.id.phone_bound_back_ly);
		backLayout.setOnClickListener(clickListener);
		phoneEdit = (EditText) findViewById(R.id.phone_bound_phone_edt);
		codeEdit = (EditText) findViewById(R.id.phone_bound_verification_edt);
		passwordEdit = (EditText) findViewById(R.id.phone_bound_password_edt);
		sendCodeButton = (Button) findViewById(R.id.phone_bound_verification_btn);
		sendCodeButton.setOnClickListener(clickListener);
		completeButton = (Button) findViewById(R.id.phone_bound_complete_btn);
		completeButton.setOnClickListener(clickListener);
		codeLayout = (LinearLayout) findViewById(R.id.phone_bound_verification_ll);
		// With no current user, the code row keeps its layout-defined visibility.
		if(MyApplication.currentUser != null){
			if(MyApplication.currentUser.getGender() == 1){
				codeLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSuccess(JsonResult r, int requestId) {
		JSONObject json = r.getJsonObject();
		switch (requestId) {
		case 111:
			String msg = r.getString(StringDecoder.decode(""));
			showToast(msg);
			int err = json.optInt(StringDecoder.decode(""));
			// A nonzero error field stops the countdown early and restores the button so the user
			// can ask for a new code.
			if(err != 0){
				if(countdownTimer != null){
					countdownTimer.cancel();
					countdownTimer = null;
				}
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(StringDecoder.decode(""));
				sendCodeButton.setBackgroundResource(R.drawable.yh_color_subject_maximum_bg);
			}

			break;
		case 222:
			dismissLoading();
			int err1 = json.optInt(StringDecoder.decode(""));
			if(err1 == 0){
				showToast(StringDecoder.decode(""));
				NetUtil.save(StringDecoder.decode(""), phoneNumber);
				// Both flags bring an existing instance of the return page to the front and clear
				// activities above it; the static target is then cleared so it is used only once.
				if(openTargetAfterBind && MyApplication.returnPageClass != null){
					Intent it = new Intent(getActivity(), MyApplication.returnPageClass);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(it);
					MyApplication.returnPageClass = null;
				}else{
					finish();
				}

			}else{
				String errmsg = r.getString(StringDecoder.decode(""));
				showToast(errmsg);
			}
			break;
		case 333:
			dismissLoading();
			int ret = json.optInt(StringDecoder.decode(""));
			if(ret == 0){
				String avatar = json.optString(StringDecoder.decode(""));
				String phone = json.optString(StringDecoder.decode(""));
				// The avatar and phone are read separately and set on the parsed user after
				// parsing.
				User u = ResponseParser.parseUser(json);
				u.setHeadImg(avatar);
				u.setPhone(phone);
				MyApplication.currentUser = u;
				MyApplication.saveUserData();
				MyApplication.initRongListeners();

				Intent message = new Intent(this,Receiver.class);
				message.setAction(StringDecoder.decode(""));
				sendBroadcast(message);
				Logger.log(StringDecoder.decode(""),
						StringDecoder.decode(""));

				Intent message1 = new Intent(this,Receiver.class);
				message1.setAction(StringDecoder.decode(""));
				sendBroadcast(message1);
				// Holds the parsed user until the 444 reply, whose handler copies its id and head
				// image onto the newly parsed user and then clears it.
				MyApplication.targetUser = u;

				NetUtil.save(StringDecoder.decode(""), phoneNumber);

				NetUtil.save(StringDecoder.decode(""), true);

				recordBindTime();

				// The dialog is shown again because the 444 request that follows dismisses it in
				// its own branch.
				showCustomDialog(null);
				RequestFactory.buildUserInfoRequest(u.getUserId(), avatar, boundUser).execute(getActivity(), 444);
			}else{
				String errmsg = r.getString(StringDecoder.decode(""));
				showToast(errmsg);
			}
			break;
		case 444:
			dismissLoading();
			int returns = json.optInt(StringDecoder.decode(""));
			if(returns == 0){
				showToast(StringDecoder.decode(""));

				MyApplication.currentUser = ResponseParser.parseUser(json);
				MyApplication.currentUser.setUserId(MyApplication.targetUser.getUserId());
				MyApplication.currentUser.setHeadImg(MyApplication.targetUser.getHeadImg());
				// The phone is taken from this reply rather than from targetUser.
				MyApplication.currentUser.setPhone(json.optString(StringDecoder.decode("")));
				MyApplication.saveUserData();
				MyApplication.initRongListeners();

				MyApplication.targetUser = null;
			}else{
				String errmsg = r.getString(StringDecoder.decode(""));
				showToast(errmsg);
			}
			// The invitation-code page opens whether or not request 444 succeeded.
			openPageWithExtra(BindInvitationCodeActivity.class, StringDecoder.decode(""), true);
			break;
		}
	}

	// 保存当前时间并刷新统计
	private void recordBindTime() {
		// The same formatted timestamp is stored under two keys.
		SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""),Locale.getDefault());
		String now = format.format(new Date());

		NetUtil.save(StringDecoder.decode(""), now);

		NetUtil.save(StringDecoder.decode(""), now);

		MyApplication.exitFlag = true;

		UmengTracker.trackLaunch();
		UmengTracker.trackStatus();
	}

	@Override
	public void onStatus(int requestId) {
		super.onStatus(requestId);
		// For a code request, the button is re-enabled and any countdown is stopped, the same as
		// the error branch of request 111.
		if(requestId == 111){
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText(StringDecoder.decode(""));
			if(countdownTimer != null){
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the Timer thread from posting updates for views of a destroyed
		// activity.
		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	public void startCountdown() {
		// A countdown that is already running is cancelled first so that two timers never
		// decrement the shared counter twice per second.
		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's own thread. Starting from 61, the first run at 0 ms
				// gives 60, and the run at 60 s reaches 0, which cancels the timer and sends 145.
				countdownSeconds = countdownSeconds - 1;
				if (countdownSeconds < 1) {
					countdownTimer.cancel();
					uiHandler.sendEmptyMessage(145);
				} else
					uiHandler.sendEmptyMessage(144);
			}
		}, 0, 1000);// 在0毫秒之后开始安排，以1000毫秒的间隔 正无穷期重复执行任务

	}

}
