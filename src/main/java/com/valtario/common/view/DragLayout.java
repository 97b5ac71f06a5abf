/*
 * Slides the last child sideways over the others to reveal a menu behind it, by setting that
 * child's translationX between 0 and 60% of the layout width. onInterceptTouchEvent takes over the
 * touch in two cases: a press on the shifted view while the menu is open, or a mostly horizontal
 * move past the touch slop. When the menu is closed, that move must also go right and start in the
 * left sixth. onTouchEvent then follows the finger, and on release animates to open or closed. The
 * listener gets drag progress as a fraction and onOpen or onClose when an animation ends.
 */
package com.valtario.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单布局：第一个子 view 是菜单，第二个是主界面。
 * 从左边缘向右拖动主界面或调用 open 打开菜单；打开后点击或向左拖动主界面关闭。
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private DragListener dragListener;
	private View mainView;
	/**
	 * Maximum translation in pixels; it stays 0 until the first size change, and until then
	 * setOffset clamps every offset to 0.
	 */
	private int range;
	private int touchSlop;
	/**
	 * Touch position at ACTION_DOWN and the sliding view's translation at that moment; each move
	 * is measured against these.
	 */
	private float downX, downY, startOffset;
	private boolean dragging;
	private ValueAnimator animator;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The last child is taken as the sliding view, so with two children the first stays
		// underneath as the menu.
		mainView = getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		range = (int) (w * 0.6f);
	}

	private float offset() {
		return mainView.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startOffset = offset();
				dragging = false;
				// 菜单打开时，点在主界面上的事件都由本布局处理
				return startOffset > 0 && downX >= startOffset;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// For example, at a width of 1080 px a closed menu only reacts to rightward drags
				// starting at x below 180; an open menu accepts either direction.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
						&& (startOffset > 0 || (dx > 0 && downX < getWidth() / 6f))) {
					dragging = true;
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reached when no child consumed the down event, so the start point is recorded
				// here as well; returning true keeps the rest of the gesture coming here.
				downX = ev.getX();
				startOffset = offset();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// After interception dragging is already true; otherwise following begins only
				// once the finger passes the slop.
				if (Math.abs(dx) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					setOffset(startOffset + dx);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release past half the range opens and anything else closes, including a plain
				// tap on the open sliding view; for example, a range of 648 opens only above 324.
				if (dragging && offset() > range / 2f) {
					open();
				} else {
					close();
				}
				dragging = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setOffset(float x) {
		// Clamping to 0 through range keeps the view between its home position and the menu width,
		// so the listener always gets a fraction from 0 to 1.
		x = Math.max(0, Math.min(range, x));
		mainView.setTranslationX(x);
		if (dragListener != null && range > 0) {
			dragListener.onDrag(x / range);
		}
	}

	public void open() {
		animateTo(range);
	}

	public void close() {
		animateTo(0);
	}

	private void animateTo(final int target) {
		// A running animation has its listeners removed before it is cancelled, so its end
		// callback cannot report the old target.
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		// Starts from the current translation, so an interrupted drag or animation continues
		// without a jump; each move takes 200 ms whatever its distance.
		animator = ValueAnimator.ofFloat(offset(), target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The choice depends on target, so open() while range is still 0 reports onClose.
				if (dragListener == null) {
					return;
				}
				if (target > 0) {
					dragListener.onOpen();
				} else {
					dragListener.onClose();
				}
			}
		});
		animator.start();
	}
}
