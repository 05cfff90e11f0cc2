/*
 * Drives the main settings screen for a logged-in user: cache size and clearing, account settings,
 * feedback, an update check and a hidden channel-name toast. A background thread measures the
 * cache through CacheUtil and posts the result to cacheHandler, which sets the label on the main
 * thread. Clearing deletes the cache and then runs the same measurement again. onResume reads a
 * stored phone value to set the bound label and isPhoneBound, which decides where the
 * account-settings row leads. The version row sends an update request with code 113; onSuccess
 * compares versions, stores a marker through NetUtil and may show an update dialog.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.CacheUtil;
import frame.util.Logger;
import frame.util.NetUtil;

import frame.http2.JsonResult;

import java.io.File;

import org.json.JSONObject;

public class SettingMainActivity extends BaseActivity {

	private ImageView backImage;
	private RelativeLayout cleanLayout;
	private RelativeLayout accountSettingsLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout versionLayout;
	private TextView versionText;
	private TextView versionValueText;
	private TextView versionNewsText;
	private TextView cacheSizeText;
	private TextView phoneBoundText;
	private UpdateInfo updateInfo;
	private PromptDialog updateDialog;
	private Boolean isPhoneBound=false;
	private TextView titleText;
    private TextView versionDescText;
    private View channelView;
    /**
     * Tap count and start time of the current burst of title taps, used for the hidden channel
     * toast.
     */
    int tapCount;
    long lastTapTime;
	/**
	 * Message 0 means the size read failed and blanks the label. Message 1 carries the size string
	 * in obj, and a null string also blanks it. Both cases dismiss the loading shown while the
	 * cache is cleared.
	 */
	private Handler cacheHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoading();
				cacheSizeText.setText("");
				break;
			case 1:
				dismissLoading();
				String cacheSizeStr = (String) msg.obj;
				if (cacheSizeStr == null) {
					cacheSizeText.setText("");
				} else {
					cacheSizeText.setText(cacheSizeStr);
				}
				break;
			}
		};
	};
	/**
	 * Started once from initViews. A Thread object can be started only once, so the clear action
	 * calls run() directly on its own worker thread to measure again. Any exception becomes
	 * message 0.
	 */
	private Thread cacheThread = new Thread() {
		public void run() {
			try {
				String cacheSize = CacheUtil.getCacheSize(SettingMainActivity.this);
				cacheHandler.obtainMessage(1, cacheSize).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				cacheHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.currentUser == null) {
			LoginGuard.startActivityOrLogin(this.getActivity(), SettingMainActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_setting_main);
			initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty stored phone value marks the account as bound. This runs on every resume, so
		// a binding made on another screen is picked up on return.
		if (!TextUtils.isEmpty(NetUtil.getString(StringDecoder.decode("")))) {
			isPhoneBound=true;
			phoneBoundText.setText(StringDecoder.decode(""));
		} else {
			phoneBoundText.setText(StringDecoder.decode(""));
			isPhoneBound=false;
		}
	}

	void initViews() {
		phoneBoundText = (TextView) findViewById(R.id.yh_setting_main_phone_bound_tx);
		cacheSizeText = (TextView) findViewById(R.id.yh_setting_main_cacheSize);
		versionNewsText = (TextView) findViewById(R.id.yh_setting_main_version_news_tx);
		titleText = (TextView) findViewById(R.id.title);

		backImage = (ImageView) findViewById(R.id.yh_setting_main_back_img);
        backImage.setOnClickListener(clickListener);

		cleanLayout = (RelativeLayout) findViewById(R.id.yh_setting_main_cleaning_rl);
		cleanLayout.setOnClickListener(clickListener);

		accountSettingsLayout = (RelativeLayout) findViewById(R.id.yh_setting_main_accountsettings_rl);
		accountSettingsLayout.setOnClickListener(clickListener);

		feedbackLayout = (RelativeLayout) findViewById(R.id.yh_setting_main_feedback_rl);
		feedbackLayout.setOnClickListener(clickListener);

        versionDescText = (TextView) findViewById(R.id.yh_setting_main_version_sm_tx);
		versionText = (TextView) findViewById(R.id.yh_setting_main_version_tx);
        channelView = findViewById(R.id.yh_setting_main_show_channel_v);
        channelView.setOnClickListener(clickListener);
		// Started after cacheSizeText is found, because the handler writes the result into that
		// label.
		cacheThread.start();
		versionText.setText("" + MyApplication.getInstance2().getVersionName());
		versionValueText = (TextView) findViewById(R.id.yh_setting_main_versionp_tx);
		versionLayout = (RelativeLayout) findViewById(R.id.yh_setting_main_version_rl);
		versionLayout.setOnClickListener(clickListener);
		// The stored value is shown as it is. When it equals one marker value, the new-version
		// indicator appears; onSuccess repeats this after writing a fresh marker.
		String lastVersionCode = NetUtil.getString(StringDecoder.decode(""), "");
		versionValueText.setText(lastVersionCode);
		if (lastVersionCode.equals(StringDecoder.decode(""))) {
			versionNewsText.setVisibility(View.VISIBLE);
		} else {
			versionNewsText.setVisibility(View.GONE);
		}

		// Ten quick taps on the title show the channel name
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap more than 3000 ms after the burst started begins a new burst at count 0,
				// and each tap inside the window adds one. The toast therefore shows on the
				// eleventh tap, for example a first tap at 0 ms and ten more before 3000 ms. The
				// window is measured from the first tap, not the previous one, and later taps past
				// ten do not show it again.
				long now = System.currentTimeMillis();
				if (now - lastTapTime > 3000) {
					lastTapTime = now;
					tapCount = 0;
				} else {
					tapCount++;
					if (tapCount == 10) {
						Toast.makeText(getActivity(), "" + MyApplication.getChannelName(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yh_setting_main_back_img:
				SettingMainActivity.this.finish();
				break;

            case R.id.yh_setting_main_show_channel_v:
                new PassComparisonDialog(SettingMainActivity.this).show();
                break;
			case R.id.yh_setting_main_accountsettings_rl:
				// isPhoneBound is set in onResume, so unbound users are sent to bind a phone
				// before they can reach the cash settings.
				if (isPhoneBound) {
					openPage(CashSetActivity.class);
				} else {
					openPage(PhoneBoundActivity.class);
				}
				break;
			case R.id.yh_setting_main_cleaning_rl:
				// Clearing and measuring both run off the main thread; cacheHandler dismisses this
				// loading when the new size arrives.
				showLoading(StringDecoder.decode(""));
				new Thread() {
					public void run() {
						CacheUtil.clearCache(SettingMainActivity.this);
						cacheThread.run();
					}
				}.start();

				break;
			case R.id.yh_setting_main_feedback_rl:
				openPage(FeedBackActivity.class);
				break;

			case R.id.yh_setting_main_version_rl:
				showCustomDialog(StringDecoder.decode(""));
				// Request code 113 sends the response to the matching case in onSuccess.
				RequestFactory.buildUpdateInfoRequest(StringDecoder.decode("")).execute(getActivity(), 113, StringDecoder.decode(""));
				break;
			}
		}
	};

	@Override
	public boolean deleteFile(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			if (f.isDirectory()) {
				String[] filePathList = f.list();
				for (int i = 0; i < filePathList.length; i++) {
					new File(f, filePathList[i]).delete();
				}
			}

			f.delete();
		}
		return true;
	}

	@Override
	public void onSuccess(JsonResult jsonResult, int requestCode) {
		JSONObject jsonObject = jsonResult.getJsonObject();
		switch (requestCode) {
		case 113:
			dismissLoading();
			if (jsonObject.optInt(StringDecoder.decode("")) == 0) {
				updateInfo = ResponseParser.parseUpdateInfo(jsonResult.getJsonObject());
				Logger.log(StringDecoder.decode(""), updateInfo.getVersion() + StringDecoder.decode("") + MyApplication.getInstance2().getVersionCode());
				// The version string is parsed as an integer and compared with the installed
				// version code. For example, 42 against 40 stores one marker and opens the dialog,
				// while 40 against 40 stores the other marker.
				if (Integer.valueOf(updateInfo.getVersion()).intValue() > MyApplication.getInstance2().getVersionCode()) {
					NetUtil.putString(StringDecoder.decode(""), StringDecoder.decode(""));
					showUpdateDialog();
				} else {
					NetUtil.putString(StringDecoder.decode(""), StringDecoder.decode(""));
				}

				// Read back right after the write so the label and indicator show the result of
				// this check.
				String lastVersionCode = NetUtil.getString(StringDecoder.decode(""), "");
				versionValueText.setText(lastVersionCode);
				if (lastVersionCode.equals(StringDecoder.decode(""))) {
					versionNewsText.setVisibility(View.VISIBLE);
				} else {
					versionNewsText.setVisibility(View.GONE);
				}
			} else {
				showToast(jsonObject.optString(StringDecoder.decode("")));
			}
			break;
		}
	}
	void showUpdateDialog() {
		updateDialog = new PromptDialog(getActivity(), R.style.Dialog);
		updateDialog.messageText.setText(updateInfo.getDescription());
		updateDialog.titleText.setText(StringDecoder.decode(""));
		updateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For a forced update, cancel restarts through MyApplication.restartFromActivity
				// before the dismiss; otherwise it only dismisses.
				if (updateInfo.isForce()) {
					MyApplication.restartFromActivity(getActivity());
					updateDialog.dismiss();
				} else {
					updateDialog.dismiss();
				}
			}
		});
		updateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Opens the update URL with an intent. Any exception, such as no app able to
					// handle it, is caught with nothing shown, and the dialog still closes.
					Uri uri = Uri.parse(updateInfo.getUrl());
					Intent intent = new Intent(StringDecoder.decode(""), uri);
					startActivity(intent);
				} catch (Exception e) {

				}
				updateDialog.dismiss();
			}
		});
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key event, back included, so keys cannot close a
				// forced-update dialog; for optional updates keys behave normally.
				return updateInfo.isForce();
			}

		});
		updateDialog.show();
	}
}
