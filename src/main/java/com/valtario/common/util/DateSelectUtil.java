/*
 * Builds a dialog of one to three NumberPickers for year, month and day, seeded from the text
 * already in textView. On confirm it writes the zero-padded result back and calls the optional
 * callback. The fields count chosen at construction sets both the number of pickers and the
 * pattern used to read the current text.
 */
package com.valtario.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年、年月或年月日的滚轮选择，结果写回 textView 并回调。
 * 模式：Month 选年（yyyy）；Day、accountPeriod 选年月（yyyy-MM）；Year 与按行点击的构造选年月日（yyyy-MM-dd）。
 */
public class DateSelectUtil {

	public interface ResultCallBack {
		void callback(String date);
	}

	private static final String[] PATTERNS = {"yyyy", "yyyy-MM", "yyyy-MM-dd"};
	private Activity activity;
	private TextView textView;
	private ResultCallBack callBack;
	/**
	 * 1 means year, 2 means year and month, and 3 means full date; PATTERNS[fields - 1] is the
	 * matching format.
	 */
	private int fields;

	public DateSelectUtil(Activity activity, TextView textView, String mode) {
		this(activity, textView, mode, null);
	}

	public DateSelectUtil(Activity activity, TextView textView, String mode, ResultCallBack callBack) {
		// Only "Month" gives 1 and only "Year" gives 3; any other mode, null included, gives 2.
		this(activity, textView, textView, "Month".equals(mode) ? 1 : "Year".equals(mode) ? 3 : 2, callBack);
	}

	/**
	 * Here a separate view receives the click, textView only shows the result, and a full date is
	 * always picked.
	 */
	public DateSelectUtil(Activity activity, TextView textView, View clickView, ResultCallBack callBack) {
		this(activity, textView, clickView, 3, callBack);
	}

	private DateSelectUtil(Activity activity, TextView textView, View clickView, int fields, ResultCallBack callBack) {
		this.activity = activity;
		this.textView = textView;
		this.fields = fields;
		this.callBack = callBack;
		textView.setFocusable(false);
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
	}

	private void show() {
		Calendar c = Calendar.getInstance();
		try {
			// Text that does not fit the mode's pattern, including empty text, leaves the pickers
			// at today.
			c.setTime(new SimpleDateFormat(PATTERNS[fields - 1], Locale.CHINA).parse(textView.getText().toString()));
		} catch (ParseException e) {
			// 没有日期时从今天开始
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		final NumberPicker year = addPicker(layout, 1970, 2100, c.get(Calendar.YEAR));
		final NumberPicker month = fields > 1 ? addPicker(layout, 1, 12, c.get(Calendar.MONTH) + 1) : null;
		// The day range starts from the length of the seeded month, for example 30 for April.
		final NumberPicker day = fields > 2 ? addPicker(layout, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH)) : null;
		if (day != null) {
			NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					Calendar cal = Calendar.getInstance();
					// Clearing the calendar and using day 1 keeps it from rolling forward, since
					// day 31 set on February would land in March. Year 2024 and month 2 then give
					// a maximum of 29.
					cal.clear();
					cal.set(year.getValue(), month.getValue() - 1, 1);
					day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			};
			year.setOnValueChangedListener(monthChange);
			month.setOnValueChangedListener(monthChange);
		}
		new PromptDialog.Builder(activity).setTitle(R.string.date_select).setContentView(layout)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The parts join with dashes; for example, year 2024 and month 3 give
						// 2024-03 in year-month mode.
						String date = String.format(Locale.CHINA, "%04d", year.getValue());
						if (month != null) date += String.format(Locale.CHINA, "-%02d", month.getValue());
						if (day != null) date += String.format(Locale.CHINA, "-%02d", day.getValue());
						textView.setText(date);
						if (callBack != null) callBack.callback(date);
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(activity);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(picker);
		return picker;
	}
}
