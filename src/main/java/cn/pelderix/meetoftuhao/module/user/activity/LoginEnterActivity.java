/*
 * Entry screen that offers registration or login over a background image. onCreate inflates the
 * layout, and initViews binds the background and the two option layouts, with this activity as
 * their click listener. A click opens the register or login page and passes on a serializable
 * extra taken from the intent that launched this screen. On the back key, if a boolean intent
 * extra is set, the app is restarted from this activity before the default back handling runs.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.image.FrescoLoader;
import frame.util.Logger;

/**
 * 登录/注册页
 */
public class LoginEnterActivity extends BaseActivity implements
		OnClickListener {
	/** 背景图片 */
	private SimpleDraweeView backgroundImage;
	/** 注册布局 */
	private LinearLayout registerLayout;
	/** 登录布局 */
	private LinearLayout loginLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_enter);
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backgroundImage = (SimpleDraweeView) findViewById(R.id.login_enter_background_iv);
		registerLayout = (LinearLayout) findViewById(R.id.login_enter_register_ll);
		loginLayout = (LinearLayout) findViewById(R.id.login_enter_login_ll);

		// 按半屏尺寸加载背景图
		com.facebook.drawee.interfaces.DraweeController controller = FrescoLoader.buildController(backgroundImage, Uri.parse(StringDecoder.decode("")),
				MyApplication.deviceInfo.screenWidth / 2,
				MyApplication.deviceInfo.screenHeight / 2);
		// The controller asks for the image at half the screen width and height, so a 1080x1920
		// screen decodes a 540x960 bitmap, a quarter of the full-screen pixels.
		backgroundImage.setController(controller);

		registerLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_enter_register_ll:
			// The launching intent's serializable extra is forwarded under a key, so the next page
			// receives whatever this screen was given, or null if the extra is absent.
			openPageWithExtra(RegistActivity.class, StringDecoder.decode(""),
					getIntent().getSerializableExtra(StringDecoder.decode("")));
			break;
		case R.id.login_enter_login_ll:
			openPageWithExtra(LoginActivity.class, StringDecoder.decode(""),
					getIntent().getSerializableExtra(StringDecoder.decode("")));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is logged on every key press, not only on back.
		Logger.log(StringDecoder.decode(""), "" + getIntent().getBooleanExtra(StringDecoder.decode(""), false));
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getIntent().getBooleanExtra(StringDecoder.decode(""), false)) {
				MyApplication.restartFromActivity(getActivity());
			}
			break;
		}
		// Default handling still runs after a restart, so back behaves as usual in both cases.
		return super.onKeyDown(keyCode, event);
	}
}
