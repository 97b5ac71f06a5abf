/*
 * Shows year, month, day, hour and minute wheels inside a PromptDialog and reports the confirmed
 * time as formatted text. The constructor fixes the allowed range. The setters and init adjust
 * looping, half-hour minutes, output format, title color and the starting value. show reads all of
 * these once, so they must be set before it. On confirm, the chosen time is clamped into the
 * range.
 */
package com.valtario.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年月日时分滚轮选择，可选范围为构造时的起止时间（yyyy-MM-dd HH:mm），结果按格式交给 ResultHandler。
 * 半点模式下分钟只有 00 和 30。
 */
public class TimeSelector {

	public interface ResultHandler {
		void handle(String time);
	}

	public enum MODE {
		YMDHM
	}

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";
	private Context context;
	private ResultHandler handler;
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	private Calendar selected = Calendar.getInstance();
	private boolean isLoop;
	private boolean ishalf;
	private String format = DEFAULT_FORMAT;
	private MODE mode = MODE.YMDHM;
	private int color;

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		// An unparsable start falls back to the epoch and an unparsable end to the current time,
		// so the year wheel still gets a span.
		startTime.setTime(parse(startDate, DEFAULT_FORMAT, new Date(0)));
		endTime.setTime(parse(endDate, DEFAULT_FORMAT, new Date()));
	}

	public void setIshalf(boolean ishalf) {
		this.ishalf = ishalf;
	}

	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	public void setCustomFmort(String format) {
		this.format = format == null ? DEFAULT_FORMAT : format;
	}

	public void setMode(MODE mode) {
		this.mode = mode;
	}

	/**
	 * 按格式解析初始时间，解析不了时从现在开始
	 */
	public void init(String time) {
		// The inner parse with the default format is the fallback for the custom format, and the
		// current time is its own fallback.
		selected.setTime(parse(time, format, parse(time, DEFAULT_FORMAT, new Date())));
	}

	public void setColor(int colorRes) {
		this.color = context.getResources().getColor(colorRes);
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		// The initial year is clamped into the start–end years, so setValue stays on the wheel.
		// Month, day and hour need no clamp, because their wheels cover the whole calendar range.
		final NumberPicker year = addPicker(layout, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR),
				Math.max(startTime.get(Calendar.YEAR), Math.min(endTime.get(Calendar.YEAR), selected.get(Calendar.YEAR))));
		final NumberPicker month = addPicker(layout, 1, 12, selected.get(Calendar.MONTH) + 1);
		final NumberPicker day = addPicker(layout, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH));
		final NumberPicker hour = addPicker(layout, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
		final NumberPicker minute;
		if (ishalf) {
			// In half-hour mode the wheel holds indexes 0 and 1, shown as 00 and 30. The minute is
			// floored, so 45 shows as 30, and confirm multiplies the index back by 30.
			minute = addPicker(layout, 0, 1, selected.get(Calendar.MINUTE) / 30);
			minute.setDisplayedValues(new String[]{"00", "30"});
		} else {
			minute = addPicker(layout, 0, 59, selected.get(Calendar.MINUTE));
		}
		// Changing year or month recomputes that month's last day and caps the day wheel. For
		// example, moving to February of a non-leap year limits days to 28, and NumberPicker
		// lowers a current value above the new maximum.
		NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(year.getValue(), month.getValue() - 1, 1);
				day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		year.setOnValueChangedListener(monthChange);
		month.setOnValueChangedListener(monthChange);
		PromptDialog dialog = new PromptDialog.Builder(context).setTitle(R.string.time_select).setContentView(layout)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						selected.clear();
						selected.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(),
								ishalf ? minute.getValue() * 30 : minute.getValue());
						// 超出起止时间的取边界
						if (selected.before(startTime)) selected.setTime(startTime.getTime());
						// A pick outside the range snaps to the nearer bound. Picking the start
						// year with an earlier month yields the start time itself.
						if (selected.after(endTime)) selected.setTime(endTime.getTime());
						handler.handle(new SimpleDateFormat(format, Locale.CHINA).format(selected.getTime()));
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The title view is looked up after create has set the layout. Color stays 0 unless
		// setColor was called, and then the default text color is kept.
		if (color != 0) {
			((TextView) dialog.findViewById(R.id.prompt_title)).setTextColor(color);
		}
		dialog.show();
	}

	private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setWrapSelectorWheel(isLoop);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(picker);
		return picker;
	}

	private static Date parse(String time, String pattern, Date def) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return def;
		}
	}
}
