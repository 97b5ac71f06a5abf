/*
 * Shows a dialog with two number wheels, a year and a week of that year, and passes the chosen
 * pair to the ResultHandler as a four-digit year, a dash and a two-digit week. The constructor
 * fixes the year range from two yyyy-MM-dd HH:mm strings, and init sets the date whose week is
 * preselected. setIsLoop and setColor only take effect if called before show, because show reads
 * them when it builds the wheels and the dialog. The week wheel's upper bound follows the year
 * wheel through a change listener. Week numbers come from Calendar with the device's default week
 * rules.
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
 * 年与周的滚轮选择，年份范围为构造时的起止时间（yyyy-MM-dd HH:mm），结果为 yyyy-ww（一年中的第几周）。
 */
public class WeekSelector {

	public interface ResultHandler {
		void handle(String time);
	}

	public enum MODE {
		YW
	}

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";
	private Context context;
	private ResultHandler handler;
	/**
	 * Each calendar starts at the current moment; the constructor and init then overwrite its
	 * time, using the fallback date when parsing fails.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	private Calendar selected = Calendar.getInstance();
	/**
	 * Whether both wheels wrap from their last value back to the first; it is read only when show
	 * builds them.
	 */
	private boolean isLoop;
	private MODE mode = MODE.YW;
	/**
	 * Holds a resolved color value, not a resource id; zero means the dialog title keeps its own
	 * color.
	 */
	private int color;

	public WeekSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		// An unparsable start falls back to the epoch, so the year wheel then begins at 1970 in
		// time zones at or east of UTC; an unparsable end falls back to now.
		startTime.setTime(parse(startDate, DEFAULT_FORMAT, new Date(0)));
		endTime.setTime(parse(endDate, DEFAULT_FORMAT, new Date()));
	}

	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	public void setMode(MODE mode) {
		this.mode = mode;
	}

	/**
	 * 初始日期（yyyy-MM-dd），解析不了时从本周开始
	 */
	public void init(String time) {
		// Only the date part is read; text that does not parse selects the current moment and so
		// the current week.
		selected.setTime(parse(time, "yyyy-MM-dd", new Date()));
	}

	public void setColor(int colorRes) {
		// The color is looked up once here and stored, so the later title update does not need the
		// resource id.
		this.color = context.getResources().getColor(colorRes);
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		// 年末几天可能属于下一年的第 1 周，年初几天可能属于上一年的最后一周
		int selectedWeek = selected.get(Calendar.WEEK_OF_YEAR);
		int selectedYear = selected.get(Calendar.YEAR);
		// For example, if the last days of December already count as week 1, the year wheel starts
		// at the next year, and a January date in week 51 or later starts at the previous year;
		// the week number itself is kept.
		if (selected.get(Calendar.MONTH) == Calendar.DECEMBER && selectedWeek == 1)
			selectedYear++;
		else if (selected.get(Calendar.MONTH) == Calendar.JANUARY && selectedWeek > 50)
			selectedYear--;
		// The adjusted year is clamped into the start-to-end range before it becomes the wheel's
		// value; with a range of 10 to 12 and a selected year of 14, the wheel would start at 12.
		final NumberPicker year = addPicker(layout, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR),
				Math.max(startTime.get(Calendar.YEAR), Math.min(endTime.get(Calendar.YEAR), selectedYear)));
		// The week wheel's maximum is the week count of whatever year the year wheel actually
		// shows after clamping.
		final NumberPicker week = addPicker(layout, 1, weeksOf(year.getValue()), selectedWeek);
		year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Changing the year only moves the week wheel's upper bound; NumberPicker lowers a
				// current value that lies above the new maximum.
				week.setMaxValue(weeksOf(newVal));
			}
		});
		PromptDialog dialog = new PromptDialog.Builder(context).setTitle(R.string.week_select).setContentView(layout)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The handler runs after the dialog is dismissed, with both values
						// zero-padded, so week 7 is written as 07 after the four-digit year.
						handler.handle(String.format(Locale.CHINA, "%04d-%02d", year.getValue(), week.getValue()));
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The title color is changed only when setColor produced a nonzero value.
		if (color != 0) {
			((TextView) dialog.findViewById(R.id.prompt_title)).setTextColor(color);
		}
		dialog.show();
	}

	/**
	 * Clears a calendar to the start of the given year and asks for its actual maximum
	 * WEEK_OF_YEAR, which depends on the default locale's first day of week and minimal days, so
	 * the count is usually 52 or 53.
	 */
	private static int weeksOf(int year) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		return cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Builds one wheel with inclusive bounds and a start value and appends it to the horizontal
	 * layout in call order, so the year wheel sits left of the week wheel.
	 */
	private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setWrapSelectorWheel(isLoop);
		// Blocking descendant focus keeps the wheel's inner edit field from taking focus and
		// opening the soft keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(picker);
		return picker;
	}

	/**
	 * Returns def when the text does not match the pattern; a new SimpleDateFormat per call means
	 * no formatter instance is shared between calls.
	 */
	private static Date parse(String time, String pattern, Date def) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return def;
		}
	}
}
