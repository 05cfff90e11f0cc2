/*
 * Shows a year, month and day wheel picker and reports the chosen date to an
 * OnBirthdaySelectListener. The constructor parses startDate and selectedDate through getDatePart.
 * initData then builds the year labels and the month and day label arrays, and initViews places
 * the wheels on selectedDate. wheelChangeListener, attached to the year and month wheels, swaps in
 * shorter or longer arrays so the day count fits the month and leap year, and so the last year
 * index is capped by startMonth and startDay. The confirm button joins the three current wheel
 * values with decoded separators.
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
import cn.pelderix.meetoftuhao.view.wheel.OnWheelChangedListener;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import frame.util.Logger;
import frame.view.PressButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 生日选择器
 */
public class BirthdayDialog extends Dialog {

	private WheelView yearWheel, monthWheel, dayWheel;
	private PressButton cancelButton, sureButton;
	private OnBirthdaySelectListener listener;

	/**
	 * calendar and dateFormat are rebuilt on every getDatePart call, so they only ever hold the
	 * last parse.
	 */
	private Calendar calendar;
	private int selectedYear, selectedMonth, selectedDay;
	private SimpleDateFormat dateFormat;

	/**
	 * After initData, monthItems holds the 12-label array and dayItems the 31-label array, because
	 * each loop leaves behind the last array it built. The change listener later reassigns both to
	 * whatever the wheels show.
	 */
	private String[] yearItems = null, monthItems = null, dayItems = null;
	/**
	 * Keys for dayItemsByMonth; the only keys looked up later are 28, 29, 30, 31 and startDay - 1.
	 */
	private Integer[] dayCounts = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,18,19,20,21,22,23,24,25, 26, 27,28,29,30, 31 };
	private Map<Integer, String[]> dayItemsByMonth = new HashMap<Integer, String[]>();
	
	/**
	 * Key n maps to labels for months 1 to n, so handing a smaller key's array to the month wheel
	 * caps how far it can scroll.
	 */
	private Integer[] monthCounts = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	private Map<Integer, String[]> monthItemsByCount = new HashMap<Integer, String[]>();
	private int startYear, startMonth, startDay; // 开始时间
	private String startDate, selectedDate;
	private View view;

	public BirthdayDialog(Context context, int theme, String startDate, String selectedDate) {
		super(context, theme);
		this.startDate = startDate;
		this.selectedDate = selectedDate;
		this.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(StringDecoder.decode(""));
		view = inflater.inflate(R.layout.yh_user_personaldetail_birthdaydialog, null);
		setContentView(view);
		Window window = getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		startYear = getDatePart(StringDecoder.decode(""),startDate);
		startMonth = getDatePart(StringDecoder.decode(""),startDate);
		startDay = getDatePart(StringDecoder.decode(""),startDate);
		
		Logger.log(StringDecoder.decode(""), startYear+StringDecoder.decode("")+startMonth+StringDecoder.decode("")+startDay);
		// initData must run before initViews, since initViews hands yearItems, monthItems and
		// dayItems to the wheel adapters and would otherwise pass null arrays.
		initData();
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
				// Labels are taken as displayed, so months and days below 10 carry the prefix
				// added in initData.
				StringBuffer buffer = new StringBuffer();
				buffer.append(yearWheel.getCurrentItemValue()).append(StringDecoder.decode(""))
						.append(monthWheel.getCurrentItemValue()).append(StringDecoder.decode(""))
						.append(dayWheel.getCurrentItemValue());
				// The listener is called without a null check, so setListener must be called
				// before the dialog can be confirmed.
				listener.onBirthdaySelected(buffer);
				dismiss();
			}
		});
	}

	/**
	 * Builds 82 year labels from startYear - 99 to startYear - 18; for example, startYear 2000
	 * gives 1901 through 1982. It then builds one label array per month count 1 to 12 and per day
	 * count 1 to 31, stored by count. Values 1 to 9 get a decoded prefix and 10 and up are plain
	 * numbers.
	 */
	private void initData() {
		// 初始化年
		int y = startYear - 99;
		yearItems = new String[82];
		for (int i = 0; i < 82; i++) {
			yearItems[i] = String.valueOf(i + y);
		}
		// 初始化月
		for (int i = 0; i < monthCounts.length; i++) {
			monthItems = new String[monthCounts[i]];
			for (int j = 0; j < monthCounts[i]; j++) {
				if (j < 9) {
					monthItems[j] = StringDecoder.decode("") + (j + 1);
				} else {
					monthItems[j] = String.valueOf(j + 1);
				}
			}
			monthItemsByCount.put(monthCounts[i], monthItems);
		}
		// 初始化天
		for (int i = 0; i < dayCounts.length; i++) {
			dayItems = new String[dayCounts[i]];
			for (int j = 0; j < dayCounts[i]; j++) {
				if (j < 9) {
					dayItems[j] = StringDecoder.decode("") + (j + 1);
				} else {
					dayItems[j] = String.valueOf(j + 1);
				}
			}
			dayItemsByMonth.put(dayCounts[i], dayItems);
		}
	}

	private void initViews() {
		cancelButton = (PressButton) findViewById(R.id.personaldetail_birthdaydialog_cancel_btn);
		sureButton = (PressButton) findViewById(R.id.personaldetail_birthdaydialog_true_btn);
		yearWheel = (WheelView) view.findViewById(R.id.yearwheel);
		monthWheel = (WheelView) view.findViewById(R.id.monthwheel);
		dayWheel = (WheelView) view.findViewById(R.id.daywheel);

		selectedYear = getDatePart(StringDecoder.decode(""), selectedDate);
		// 年
		yearWheel.setAdapter( new WheelAdapter(yearItems));
		// The index selectedYear - startYear + 99 is written via the array length 82 plus 17. With
		// startYear 2000 and selectedYear 1980 it is 79, whose label is 1980.
		yearWheel.setCurrentItem(yearItems.length - startYear + selectedYear + 17);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator( new AnticipateOvershootInterpolator());
		yearWheel.addChangingListener(wheelChangeListener);
		// 月
		selectedMonth = getDatePart(StringDecoder.decode(""), selectedDate);
		monthWheel.setAdapter( new WheelAdapter(monthItems));
		monthWheel.setCurrentItem(selectedMonth);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator( new AnticipateOvershootInterpolator());
		monthWheel.addChangingListener(wheelChangeListener);
		// 天
		if (getDatePart(StringDecoder.decode(""), selectedDate) <= dayItems.length) {
			selectedDay = getDatePart(StringDecoder.decode(""), selectedDate);
		} else {
			selectedDay = dayItems.length;
		}
		dayWheel.setAdapter( new WheelAdapter(dayItems));
		dayWheel.setCurrentItem(selectedDay - 1);
		dayWheel.setCyclic(true);
		// The day wheel gets no change listener, so only year and month changes resize it.
		dayWheel.setInterpolator( new AnticipateOvershootInterpolator());
	}

	// 改变选择器的月、天监听
	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {

		// Nothing happens while a wheel is still moving; all resizing waits for onChanged.
		@Override
		public void onChanging(WheelView wheel) {

		}

		// Reads the year label and the one-based month and day from all three wheels before
		// switching on the moved wheel, so sizing always uses the other wheels' present positions.
		@Override
		public void onChanged(WheelView wheel) {
			int year = Integer.parseInt(yearItems[yearWheel.getCurrentItem()]);
			int month = monthWheel.getCurrentItem() + 1;
			int day = dayWheel.getCurrentItem() + 1;
			switch (wheel.getId()) {
			case R.id.yearwheel:
				// Index 81 is the last label, startYear - 18. There the month wheel gets
				// startMonth labels when startDay is 1. Otherwise it gets startMonth + 1 labels
				// and the day wheel gets startDay - 1. For example, startMonth 5 and startDay 10
				// give 6 months and 9 days.
				if (yearWheel.getCurrentItem() == 81) { // 开始年份
					if (startDay == 1) { // 开始天为1号，则开始月减1
						monthItems = monthItemsByCount.get(startMonth);
						monthWheel.setAdapter( new WheelAdapter(monthItems));
					} else {
						monthItems = monthItemsByCount.get(startMonth + 1);
						monthWheel.setAdapter( new WheelAdapter(monthItems));
						dayItems = dayItemsByMonth.get(startDay - 1);
						dayWheel.setAdapter( new WheelAdapter(dayItems));
					}
					// day and month still hold the values read before the adapters were swapped,
					// and any position past the new end is pulled back to the last item.
					if (day > dayWheel.getAdapter().getItemsCount()) {// 若天大于开始天，则显示最大天
						dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1);
					}
					if (month > monthWheel.getAdapter().getItemsCount()) {// 若月数大于开始月数，则显示最大月
						monthWheel.setCurrentItem(monthWheel.getAdapter().getItemsCount() - 1);
					}
				} else {// 不是开始年份
					// Any other year restores all 12 months and sizes the days to the month: 30
					// for months 4, 6, 9 and 11, and 31 for the rest except month 2. Month 2 gets
					// 29 or 28 by the Gregorian rule; 1996 and 2000 are leap years and 1900 is
					// not.
					monthItems = monthItemsByCount.get(12); // 正常月
					monthWheel.setAdapter( new WheelAdapter(monthItems));
					if (month == 4 || month == 6 || month == 9 || month == 11) { // 30天
						// The adapter is replaced only when the count differs, and the day is
						// clamped only when it exceeds the new count.
						if (dayWheel.getAdapter().getItemsCount() != 30) {
							dayItems = dayItemsByMonth.get(30);
							dayWheel.setAdapter( new WheelAdapter(dayItems));
							if (day > 30) {
								dayWheel.setCurrentItem(30 - 1);
							}
						}
					} else if (month == 2) { // 闰年2月有29天/平年2月有28天
						if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {// 闰年
							if (dayWheel.getAdapter().getItemsCount() != 29) {
								dayItems = dayItemsByMonth.get(29);
								dayWheel.setAdapter( new WheelAdapter(dayItems));
								if (day > 29) {
									dayWheel.setCurrentItem(29 - 1);
								}
							}
						} else {// 平年
							if (dayWheel.getAdapter().getItemsCount() != 28) {
								dayItems = dayItemsByMonth.get(28);
								dayWheel.setAdapter( new WheelAdapter(dayItems));
								if (day > 28) {
									dayWheel.setCurrentItem(28 - 1);
								}
							}
						}
					} else {// 大月
						// Growing to 31 days needs no clamp, since every earlier day stays valid.
						if (dayWheel.getAdapter().getItemsCount() != 31) {
							dayItems = dayItemsByMonth.get(31);
							dayWheel.setAdapter( new WheelAdapter(dayItems));
						}
					}

				}
				break;
			case R.id.monthwheel:
				// On the last year, with the month index equal to startMonth and startDay not 1,
				// the day wheel is cut to startDay - 1 labels and the day is clamped. The break
				// then skips the normal month sizing below.
				if (yearWheel.getCurrentItem() == 81 && monthWheel.getCurrentItem() == startMonth && startDay != 1) {// 若为开始月
					dayItems = dayItemsByMonth.get(startDay - 1);
					dayWheel.setAdapter( new WheelAdapter(dayItems));
					if (day > dayWheel.getAdapter().getItemsCount()) {
						dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1);
					}
					break;
				} else {
					// Otherwise the same month-length and leap-year sizing as for the year wheel
					// applies, based on the current year label.
					if (month == 4 || month == 6 || month == 9 || month == 11) { // 30天
						if (dayWheel.getAdapter().getItemsCount() != 30) {
							dayItems = dayItemsByMonth.get(30);
							dayWheel.setAdapter( new WheelAdapter(dayItems));
							if (day > 30) {
								dayWheel.setCurrentItem(30 - 1);
							}
						}
					} else if (month == 2) { // 闰年2月有29天/平年2月有28天
						if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) { // 闰年
							if (dayWheel.getAdapter().getItemsCount() != 29) {
								dayItems = dayItemsByMonth.get(29);
								dayWheel.setAdapter( new WheelAdapter(dayItems));
								if (day > 29) {
									dayWheel.setCurrentItem(29 - 1);
								}
							}
						} else {// 平年
							if (dayWheel.getAdapter().getItemsCount() != 28) {
								dayItems = dayItemsByMonth.get(28);
								dayWheel.setAdapter( new WheelAdapter(dayItems));
								if (day > 28) {
									dayWheel.setCurrentItem(28 - 1);
								}
							}
						}
					} else {// 大月
						if (dayWheel.getAdapter().getItemsCount() != 31) {
							dayItems = dayItemsByMonth.get(31);
							dayWheel.setAdapter( new WheelAdapter(dayItems));
						}
					}
				}
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Parses dateStr with a new SimpleDateFormat built from a decoded pattern. It returns the
	 * year, the zero-based Calendar.MONTH or the day of month, depending on which decoded key part
	 * equals. It returns 0 when parsing throws ParseException, which is only printed, or when part
	 * matches none of the three keys.
	 */
	private int getDatePart(String part, String dateStr) {
		int dateValue = 0;
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(StringDecoder.decode(""));

		try {
			calendar.setTime(dateFormat.parse(dateStr));
			if (part.equals(StringDecoder.decode(""))) {
				dateValue = calendar.get(Calendar.YEAR);
			} else if (part.equals(StringDecoder.decode(""))) {
				dateValue = calendar.get(Calendar.MONTH);
			} else if (part.equals(StringDecoder.decode(""))) {
				dateValue = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateValue;
	}

	public void setListener(OnBirthdaySelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the joined date string each time the confirm button is pressed.
	 */
	public static interface OnBirthdaySelectListener {
		void onBirthdaySelected(StringBuffer sb);
	}

}
