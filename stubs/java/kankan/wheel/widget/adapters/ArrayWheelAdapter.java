package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Small replacement for the android-wheel library's ArrayWheelAdapter (not served under this
 * name): the items of a WheelView, shown as their text.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
