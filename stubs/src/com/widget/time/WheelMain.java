/*
 * Working replacement for the date-wheel library's com.widget.time.WheelMain (not the
 * vendor's code): only the members this app calls, with android.widget.NumberPicker as the
 * wheels of layout R.layout.timepicker.
 */
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import com.calmezo.activity.R;

import java.util.Calendar;

/** 年、月、日三个滚轮 */
public class WheelMain {
	private static final int START_YEAR = 1970, END_YEAR = 2100;

	/** 屏幕高度，由调用方写入；NumberPicker 自己定大小，这里不用 */
	public int screenheight;
	private final NumberPicker wv_year;
	private final NumberPicker wv_month;
	private final NumberPicker wv_day;

	/** timepickerView：由 R.layout.timepicker 生成的视图 */
	public WheelMain(View timepickerView) {
		wv_year = (NumberPicker) timepickerView.findViewById(R.id.year);
		wv_month = (NumberPicker) timepickerView.findViewById(R.id.month);
		wv_day = (NumberPicker) timepickerView.findViewById(R.id.day);
	}

	/**
	 * 设置初始日期
	 * @param year
	 * @param month 从 0 开始（同 Calendar.MONTH）
	 * @param day
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setMaxValue(END_YEAR);
		wv_year.setMinValue(START_YEAR);
		wv_year.setValue(year);
		wv_month.setMaxValue(12);
		wv_month.setMinValue(1);
		wv_month.setValue(month + 1);
		updateDays();
		wv_day.setMinValue(1);
		wv_day.setValue(Math.min(day, wv_day.getMaxValue()));
		// 年、月变化时更新当月天数
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 选中的日期，格式 "年-月-日"，月从 1 开始，不补零，如 "2015-3-8" */
	public String getTime() {
		// 让手动输入的数字生效
		wv_year.clearFocus();
		wv_month.clearFocus();
		wv_day.clearFocus();
		return wv_year.getValue() + "-" + wv_month.getValue() + "-" + wv_day.getValue();
	}
}
