/*
 * Personal center screen that shows the current user's avatar, nickname, id and coin balance, with
 * entries to profile editing, coin purchase, VIP and settings. onCreate sends the user to login
 * through LoginGuard and finishes when no user is logged in; otherwise it inflates the layout and
 * binds the views. onResume selects the mine tab, reloads the shown fields from
 * MyApplication.currentUser and sends a session request. The coin and VIP entries are hidden when
 * the user data config disables payment.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.base.view.BottomCallBar;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * 个人中心
 */
public class MineActivity extends BaseWithRedActivity implements
		OnClickListener {

	/** 头像 */
	private SimpleDraweeView headImage;
	/** 昵称 */
	private TextView nameText;
	/** id */
	private TextView userIdText;
	/** 个人详情布局 */
	private RelativeLayout personalLayout;
	/** 土豪币 */
	private TextView fcoinText;
	/** 获取土豪币布局 */
	private RelativeLayout gainFcoinLayout;
	/** vip布局 */
	private RelativeLayout vipLayout;
	/** 设置布局 */
	private RelativeLayout settingLayout;
	/** 数字格式化 */
	private Format numberFormat = new DecimalFormat(StringDecoder.decode(""));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.currentUser == null) {
			LoginGuard.startActivityOrLogin(getActivity(), MineActivity.class);
			// The screen finishes after the login handoff and initViews is skipped, so the view
			// fields stay null, and onResume checks currentUser again before touching them.
			finish();
		} else {
			setContentView(R.layout.yh_user_main_layout);
			initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bottomBar.setSelectedTab(bottomBar.mineTab);
		// Fields reload on every resume, so changes made on other pages show when the user
		// returns.
		if (MyApplication.currentUser != null) {
			headImage
					.setImageURI(Uri.parse(CommonUtils
							.ensurePrefix(MyApplication.currentUser.getHeadImg())));
			nameText.setText(MyApplication.currentUser.getNickname());
			userIdText.setText("" + MyApplication.currentUser.getUserId());
			// The balance comes from getLongitude(); anything above 1,000,000 is capped for
			// display, so 2,500,000 shows the formatted 1000000 followed by a decoded suffix,
			// while 800,000 is formatted as is.
			if (MyApplication.currentUser.getLongitude() > 1E06) {// 钱超过一百万显示为一百万
				fcoinText.setText(numberFormat.format(Integer.valueOf(1000000))+StringDecoder.decode(""));
			} else {
				// Format.format takes an Object, so the value is boxed before formatting.
				fcoinText.setText(""
						+ numberFormat.format(MyApplication.currentUser
								.getLongitude()));
			}

			// A session request with request code 0x6f is sent on each resume while a user is
			// logged in.
			RequestFactory.buildSessionRequest().execute(getActivity(), 0x6f,
					StringDecoder.decode(""));
		}
	}

	@Override
	public void refreshData() {
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// bottomBar is an inherited field that is built here over the included bar layout;
		// onResume depends on it.
		bottomBar = new BottomCallBar(getActivity(),findViewById(R.id.yh_bottom_call_bar_layout));
		headImage = (SimpleDraweeView) findViewById(R.id.yh_user_mine_head_img_iv);
		nameText = (TextView) findViewById(R.id.yh_user_mine_name_tv);
		userIdText = (TextView) findViewById(R.id.yh_user_mine_user_id_tv);
		personalLayout = (RelativeLayout) findViewById(R.id.yh_user_mine_personal_rl);
		fcoinText = (TextView) findViewById(R.id.yh_user_mine_fcoin_tv);
		gainFcoinLayout = (RelativeLayout) findViewById(R.id.yh_user_mine_gain_fcion_rl);
		vipLayout = (RelativeLayout) findViewById(R.id.yh_user_mine_vip_rl);
		settingLayout = (RelativeLayout) findViewById(R.id.yh_user_mine_setting_rl);

		personalLayout.setOnClickListener(this);
		gainFcoinLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		// 配置要求时隐藏土豪币和vip入口
		if (MyApplication.userDataConfig != null
				&& MyApplication.userDataConfig.isPayDisabled()) {
			gainFcoinLayout.setVisibility(View.GONE);
			vipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yh_user_mine_personal_rl:
			openPageClearTop(PersonalDetailsEditorActivity.class);
			break;
		case R.id.yh_user_mine_gain_fcion_rl:
			openPageClearTop(NewMineFcoinActivity.class);
			break;
		case R.id.yh_user_mine_vip_rl:
			// returnPageClass is reset before the VIP page opens, so no value left by an earlier
			// flow goes into it.
			MyApplication.returnPageClass = null;
			openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
			break;
		case R.id.yh_user_mine_setting_rl:
			openPageClearTop(SettingMainActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, runs handleBackPress and is reported as handled.
		handleBackPress();
		return true;
	}

}
