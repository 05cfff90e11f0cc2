/*
 * Shows a province wheel and a city wheel filled from MyApplication's hometown data and reports
 * the confirmed pair to OnHometownSelectListener. Tapping a province item stores it and reloads
 * the city wheel with that province's cities. Confirm sends the stored province with the city
 * wheel's current value and then dismisses. The three-argument constructor runs the two-argument
 * one first, then reloads the city wheel from the key it is given.
 */
package cn.pelderix.meetoftuhao.module.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import frame.view.PressButton;

/**
 * 故乡选择器
 */
public class HometownDialog extends Dialog {

	private PressButton sureButton, cancelButton;

	private WheelView provinceWheel, cityWheel;

	private TextView contentText;

	private Window window = null;
	private OnHometownSelectListener listener;
	/**
	 * These initial values hold until a province is tapped, and selectedCity is also the map key
	 * for the first city list built in initViews.
	 */
	private String selectedProvince = StringDecoder.decode(""), selectedCity = StringDecoder.decode("");

	public View contentView;

	public HometownDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(StringDecoder.decode(""));
		contentView = inflater.inflate(R.layout.yh_user_personaldetail_hometowndialog, null);
		setContentView(contentView);

		window = getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();

		cancelButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sureButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is used without a null check, so setListener must be called before
				// confirming.
				listener.onHometownSelected(selectedProvince, cityWheel.getCurrentItemValue());
				dismiss();
			}
		});
	}

	/**
	 * this(...) runs initViews while selectedCity still holds its initial value. The city wheel is
	 * therefore built once from that key and then given a new adapter here, without repeating the
	 * current-item call from initViews.
	 */
	public HometownDialog(Context context, int theme, String selectedCity) {
		this(context, theme);
		this.selectedCity = selectedCity;
		cityWheel.setAdapter( new WheelAdapter(MyApplication.getHometownCityMap().get(selectedCity)));
	}

	void initViews() {
		contentText = (TextView) findViewById(R.id.personaldetail_hometowndialog_text);
		cancelButton = (PressButton) findViewById(R.id.personaldetail_hometowndialog_cancel_btn);
		sureButton = (PressButton) findViewById(R.id.personaldetail_hometowndialog_sure_btn);
		provinceWheel = (WheelView) contentView.findViewById(R.id.provincewheel);
		cityWheel = (WheelView) contentView.findViewById(R.id.citywheel);

		provinceWheel.setAdapter( new WheelAdapter(MyApplication.hometownProvinces));
		provinceWheel.setCurrentItem(MyApplication.hometownProvinces.length);// 初始化时显示的数据
		provinceWheel.setCyclic(true); // 可循环滚动
		provinceWheel.setInterpolator( new AnticipateOvershootInterpolator()); // 设置滚动的插值器
		// The cancel button is hidden, so confirm is the only button shown, although its dismiss
		// listener is still attached.
		cancelButton.setVisibility(View.GONE);
		contentText.setText(StringDecoder.decode(""));

		// No change listener is attached to the province wheel, so only a tap on an item updates
		// selectedProvince and the city list.
		provinceWheel.setOnItemClickListener( new WheelView.OnItemClickListener() {

			@Override
			public void onItemClick(String province) {
				selectedProvince = province;
				// 再改变城市
				cityWheel.setAdapter( new WheelAdapter(MyApplication.getHometownCityMap().get(province)));
				cityWheel.setCurrentItem(MyApplication.getHometownCityMap().get(province).length);

			}
		});

		cityWheel.setAdapter( new WheelAdapter(MyApplication.getHometownCityMap().get(selectedCity)));
		cityWheel.setCurrentItem(MyApplication.getHometownCityMap().get(selectedCity).length);
		cityWheel.setCyclic(true);
		cityWheel.setInterpolator( new AnticipateOvershootInterpolator());

	}

	public void setListener(OnHometownSelectListener listener) {
		this.listener = listener;
	}

	public static interface OnHometownSelectListener {
		void onHometownSelected(String province, String city);
	}
}
