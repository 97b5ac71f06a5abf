package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Small replacement for the android-wheel library's WheelView (not served under this name): a
 * plain View that keeps its adapter and current item, draws the visible rows around the current
 * one and moves one row on a tap above or below the middle. As in the library, a new adapter keeps
 * the current item, an index outside the items is ignored, and each change of the current item is
 * told to the changing listeners.
 */
public class WheelView extends View {
    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || visibleItems <= 0) {
            return;
        }
        float rowHeight = (float) getHeight() / visibleItems;
        paint.setTextSize(rowHeight * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        int middle = visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            CharSequence text = viewAdapter.getItemText(currentItem - middle + row);
            if (text == null) {
                continue;
            }
            paint.setColor(row == middle ? 0xff1f8ffc : 0xff999999);
            canvas.drawText(text.toString(), getWidth() / 2f, rowHeight * row + rowHeight * 0.7f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getHeight() > 0 && visibleItems > 0) {
            int row = (int) (event.getY() * visibleItems / getHeight());
            setCurrentItem(currentItem + row - visibleItems / 2);
        }
        return true;
    }
}
