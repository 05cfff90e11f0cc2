/*
 * Shows a full-width dialog with photo and album option rows and a cancel row. A tap on either
 * option passes a decoded option string to OnHeadOptionListener and dismisses the dialog.
 * initViews must run before the click listeners are set, because it assigns the layouts they
 * attach to, and it also decides whether the warning row is shown.
 */
package cn.pelderix.meetoftuhao.module.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.NetUtil;

/**
 * 头像选择器
 */
public class HeadDialog extends Dialog {

	private RelativeLayout photoLayout, albumLayout, videoLayout;
	private LinearLayout cancelLayout;
	private View videoView;
	private OnHeadOptionListener listener;

	private Window window = null;

	private View view;
	private LinearLayout warningLayout;

	public HeadDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(StringDecoder.decode(""));
		view = inflater.inflate(R.layout.yh_user_personaldetail_headdialog, null);
		setContentView(view);

		window = getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();

		photoLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so setListener must be called
				// before either option can be tapped.
				HeadDialog.this.listener.onOptionSelected(StringDecoder.decode(""));
				dismiss();
			}
		});
		albumLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HeadDialog.this.listener.onOptionSelected(StringDecoder.decode(""));
				dismiss();

			}
		});
		cancelLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * The warning row is hidden only when the network check fails and the user config is either
	 * absent or disabled. If the network is available or the config is enabled, the row is shown.
	 */
	void initViews() {
		photoLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_headdialog_photograph_rl);
		albumLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_headdialog_album_rl);
		cancelLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_headdialog_cancel_ll);
		videoView = findViewById(R.id.personaldetail_editor_headdialog_video_vw);
		videoLayout = (RelativeLayout) findViewById(R.id.personaldetail_editor_headdialog_video_rl);
		warningLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_headdialog_warning_ll);
		if (!NetUtil.isAvailable(StringDecoder.decode(""))
				&& (MyApplication.userDataConfig == null || !MyApplication.userDataConfig.isEnabled())) {
			warningLayout.setVisibility(View.GONE);
		} else {
			warningLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setListener(OnHeadOptionListener listener) {
		this.listener = listener;
	}

	public static interface OnHeadOptionListener {
		void onOptionSelected(String value);
	}
}
