package kankan.wheel.widget;

/**
 * Small replacement for the android-wheel library's OnWheelChangedListener (not served under this
 * name): told each time a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
