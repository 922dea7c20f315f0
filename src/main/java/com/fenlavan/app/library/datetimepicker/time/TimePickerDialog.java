/*
 * Shows a time chooser as a DialogFragment built around RadialPickerLayout. newInstance fills the
 * fields, and onCreateDialog feeds them into the layout. notifyTimeSet reads the layout back into
 * the same fields before calling the listener. It runs from OK or, when closeOnSingleTapMinute is
 * on, from the first minute change. Because notifyTimeSet reads pickerLayout, it depends on
 * onCreateDialog having run.
 */
package com.fenlavan.app.library.datetimepicker.time;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Time picking dialog: a RadialPickerLayout with OK and Cancel. OK hands the hour (0-23) and
 * minute to the listener. The same instance can be shown again; it then opens on the last
 * picked time.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener onTimeSetListener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private boolean vibrate;
    private boolean closeOnSingleTapMinute;
    /**
     * Set in onCreateDialog and read by notifyTimeSet; it stays null until the dialog has been
     * created.
     */
    private RadialPickerLayout pickerLayout;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.onTimeSetListener = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * When true, changing the minute picks the time at once without waiting for OK.
     */
    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        this.closeOnSingleTapMinute = closeOnSingleTapMinute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pickerLayout = new RadialPickerLayout(getActivity());
        pickerLayout.setTime(hourOfDay, minute, is24HourMode);
        pickerLayout.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int newMinute) {
                tryVibrate();
                // Compares against the minute field, which holds the starting or last picked
                // minute, so changing only the hour never closes the dialog; e.g. starting at
                // 10:30, moving to 11:30 keeps it open, while 11:31 picks and closes.
                boolean minuteChanged = newMinute != minute;
                if (closeOnSingleTapMinute && minuteChanged) {
                    // Reports the picker's current hour and minute, then closes without the user
                    // pressing OK.
                    notifyTimeSet();
                    dismiss();
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(pickerLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyTimeSet();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Stores the picked time into the fields before notifying. This gives the next showing its
     * start time and resets the baseline used by the minute-change check.
     */
    private void notifyTimeSet() {
        hourOfDay = pickerLayout.getHours();
        minute = pickerLayout.getMinutes();
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(pickerLayout, hourOfDay, minute);
        }
    }

    /**
     * Same guard as in the date dialog: no vibration when disabled, when there is no activity or
     * without the VIBRATE permission; otherwise a 5 ms pulse.
     */
    private void tryVibrate() {
        Context context = getActivity();
        if (!vibrate || context == null
                || context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(5);
        }
    }
}
