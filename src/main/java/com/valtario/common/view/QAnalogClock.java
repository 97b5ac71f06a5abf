/*
 * Draws an analog clock face for a chosen time zone and redraws it once a second while attached to
 * a window. The ticker is posted on attach and removed on detach, and onDraw reads the current
 * time afresh on each pass, so the hands never depend on earlier state.
 */
package com.valtario.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 指针时钟：按给定时区（如 "GMT+8:00"）每秒重画表盘、时针、分针和秒针。
 */
public class QAnalogClock extends View {
	private final TimeZone timeZone;
	private final int clockWidth;
	private final int clockHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Invalidates and then reposts itself, keeping a one-second loop on the view's message queue.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			invalidate();
			postDelayed(this, 1000);
		}
	};

	public QAnalogClock(Context context, String timeZoneId, int width, int height) {
		super(context);
		// TimeZone.getTimeZone returns GMT for an id it cannot parse, so a bad id shows GMT time
		// instead of failing.
		this.timeZone = TimeZone.getTimeZone(timeZoneId);
		this.clockWidth = width;
		this.clockHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The constructor's pixel size is the preferred size; resolveSize takes an EXACTLY spec as
		// given and caps the size under AT_MOST.
		setMeasuredDimension(resolveSize(clockWidth, widthMeasureSpec), resolveSize(clockHeight, heightMeasureSpec));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(ticker);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius fits the smaller half-dimension minus 2 pixels, leaving room for half of the
		// 3-pixel stroke.
		float r = Math.min(cx, cy) - 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(3);
		canvas.drawCircle(cx, cy, r, paint);
		for (int i = 0; i < 12; i++) {
			// Twelve ticks every 30 degrees (pi/6) run from 85% of the radius to the rim; sine
			// gives x and minus cosine gives y, so angle 0 points up and angles grow clockwise.
			double a = Math.PI * i / 6;
			canvas.drawLine(cx + (float) Math.sin(a) * r * 0.85f, cy - (float) Math.cos(a) * r * 0.85f,
					cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, paint);
		}
		Calendar c = Calendar.getInstance(timeZone);
		int second = c.get(Calendar.SECOND);
		float minute = c.get(Calendar.MINUTE) + second / 60f;
		// HOUR runs 0 to 11, and the fractional minutes and seconds let the hands move smoothly;
		// at 3:30:00 the minute value is 30 and the hour value 3.5, so the hour hand sits at
		// 3.5/12 of a turn.
		float hour = c.get(Calendar.HOUR) + minute / 60f;
		drawHand(canvas, cx, cy, hour / 12f, r * 0.5f, 6, Color.BLACK);
		drawHand(canvas, cx, cy, minute / 60f, r * 0.7f, 4, Color.BLACK);
		drawHand(canvas, cx, cy, second / 60f, r * 0.8f, 2, Color.RED);
	}

	private void drawHand(Canvas canvas, float cx, float cy, float turn, float length, float width, int color) {
		// turn is the fraction of a full revolution, with 0 at twelve o'clock.
		double a = 2 * Math.PI * turn;
		paint.setColor(color);
		paint.setStrokeWidth(width);
		canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, paint);
	}
}
