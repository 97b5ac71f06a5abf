/*
 * Turns a TextView into a date field: a click opens a DatePickerDialog preset to the date in the
 * text, and the dialog's callback writes the choice back.
 */
package com.valtario.common.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：点击 textView 弹出日期选择框，选中的日期以 yyyy-MM-dd 写回 textView。
 */
public class DatePickDialogUtil {
	private Activity activity;
	private TextView textView;

	public DatePickDialogUtil(Activity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
		// The field is not focusable, so it takes no keyboard focus and is filled only through the
		// dialog.
		textView.setFocusable(false);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog();
			}
		});
	}

	private void dateDialog() {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(textView.getText().toString()));
		} catch (ParseException e) {
			// 没有日期时从今天开始
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based, so 2 is written as 03; for example, 2024, 2, 5
				// gives 2024-03-05.
				textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
