/*
 * Shows a province and city wheel picker that reuses the hometown dialog's layout and view ids but
 * is fed from MyApplication's region lists. The city wheel starts from the list stored under a
 * decoded key, and tapping a province replaces it with that province's cities. Confirm passes the
 * last tapped province to OnRegionSelectListener, or the decoded initial value if none was tapped,
 * together with the city wheel's current value. It then dismisses the dialog.
 */
package cn.pelderix.meetoftuhao.module.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import frame.view.PressButton;

/**
 * 地区选择器
 */
public class RegionDialog extends Dialog {

	private WheelView provinceWheel, cityWheel;
	private PressButton cancelButton, sureButton;
	private OnRegionSelectListener listener;

	private Window window = null;
	private String selectedProvince = StringDecoder.decode("");

	private View view;

	public RegionDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(StringDecoder.decode(""));
		view = inflater.inflate(R.layout.yh_user_personaldetail_hometowndialog, null);
		setContentView(view);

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
				// the confirm button is pressed.
				listener.onRegionSelected(selectedProvince, cityWheel.getCurrentItemValue());
				dismiss();
			}
		});

	}

	void initViews() {
		cancelButton = (PressButton) findViewById(R.id.personaldetail_hometowndialog_cancel_btn);
		sureButton = (PressButton) findViewById(R.id.personaldetail_hometowndialog_sure_btn);
		provinceWheel = (WheelView) view.findViewById(R.id.provincewheel);
		cityWheel = (WheelView) view.findViewById(R.id.citywheel);

		provinceWheel.setAdapter( new WheelAdapter(MyApplication.regionProvinces));
		provinceWheel.setCurrentItem(MyApplication.regionProvinces.length);// 初始化时显示的数据
		provinceWheel.setCyclic(true); // 可循环滚动
		provinceWheel.setInterpolator( new AnticipateOvershootInterpolator()); // 设置滚动的插值器

		// Only a province tap changes selectedProvince and the city list, since the province wheel
		// has no change listener. After a tap, the city wheel is set to the index equal to its
		// list length, as it is on open.
		provinceWheel.setOnItemClickListener( new WheelView.OnItemClickListener() {

			@Override
			public void onItemClick(String province) {
				selectedProvince = province;
				// 再改变城市
				cityWheel.setAdapter( new WheelAdapter(MyApplication.getRegionCityMap().get(province)));
				cityWheel.setCurrentItem(MyApplication.getRegionCityMap().get(province).length);
			}
		});

		// 改变城市表
		cityWheel.setAdapter( new WheelAdapter(MyApplication.getRegionCityMap().get(StringDecoder.decode(""))));
		cityWheel.setCurrentItem(MyApplication.getRegionCityMap().get(StringDecoder.decode("")).length);
		cityWheel.setCyclic(true);
		cityWheel.setInterpolator( new AnticipateOvershootInterpolator());
	}

	public void setListener(OnRegionSelectListener listener) {
		this.listener = listener;
	}

	public static interface OnRegionSelectListener {
		void onRegionSelected(String province, String city);
	}
}
