/*
 * Wraps a platform TimePicker, centred in a FrameLayout, so TimePickerDialog can set the starting
 * time, listen for changes and read the hour and minute back.
 */
package com.fenlavan.app.library.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The time picking view of TimePickerDialog: holds a TimePicker and reports the hour and minute.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker timePicker;

    public RadialPickerLayout(Context context) {
        this(context, null);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        timePicker = new TimePicker(context);
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    /**
     * The 24-hour flag is applied before the hour and minute; hourOfDay is 0-23 in either display
     * mode.
     */
    void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        timePicker.setOnTimeChangedListener(listener);
    }

    /**
     * clearFocus before reading makes a value still being edited in the picker count; getMinutes
     * does the same.
     */
    int getHours() {
        timePicker.clearFocus();
        return timePicker.getCurrentHour();
    }

    int getMinutes() {
        timePicker.clearFocus();
        return timePicker.getCurrentMinute();
    }
}
