package com.example.wk.timepicker;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
