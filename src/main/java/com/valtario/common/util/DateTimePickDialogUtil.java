/*
 * Chains two dialogs from a click on textView: the DatePickerDialog's callback opens a
 * TimePickerDialog, and only setting the time writes the combined text back. Cancelling the time
 * dialog leaves the text unchanged.
 */
package com.valtario.common.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：点击 textView 先选日期再选时间，结果以 yyyy-MM-dd HH:mm 写回 textView。
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private TextView textView;

	public DateTimePickDialogUtil(Activity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
		textView.setFocusable(false);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTimeDialog();
			}
		});
	}

	private void dateTimeDialog() {
		final Calendar c = Calendar.getInstance();
		String text = textView.getText().toString();
		// The text is read first as date and time, then as date only, which leaves the time at
		// 00:00. If neither fits, the dialogs start from now.
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text));
		} catch (ParseException e) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text));
			} catch (ParseException e1) {
				// 没有日期时从现在开始
			}
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The month is zero-based in the callback, so year 2024, month 0, day 9 at
						// 8:05 gives 2024-01-09 08:05.
						textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
