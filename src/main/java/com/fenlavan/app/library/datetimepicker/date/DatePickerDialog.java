/*
 * Shows a date chooser as a DialogFragment. newInstance stores the listener and starting date in
 * fields, and setYearRange and setVibrate adjust fields before the dialog is shown. onCreateDialog
 * then builds a DatePicker inside a platform AlertDialog from those fields. Each date change tries
 * a short vibration. OK reads the picker back into the fields and calls the listener, while Cancel
 * only closes.
 */
package com.fenlavan.app.library.datetimepicker.date;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picking dialog: a DatePicker with OK and Cancel. OK hands the date to the listener
 * (month zero-based, as in Calendar).
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    private OnDateSetListener onDateSetListener;
    private int year;
    private int month;
    private int day;
    /**
     * Defaults used when setYearRange is never called; they bound the picker's min and max dates
     * and clamp the starting year.
     */
    private int minYear = 1900;
    private int maxYear = 2100;
    private boolean vibrate = true;

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = onDateSetListener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Only dates from 1 January of minYear to 31 December of maxYear can be picked.
     */
    public void setYearRange(int minYear, int maxYear) {
        // Equal years are allowed, giving a one-year range; only a reversed range is rejected, and
        // then neither field changes.
        if (maxYear < minYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        Calendar min = Calendar.getInstance();
        // clear() zeroes every field first, so the minimum is exactly midnight of 1 January of
        // minYear instead of carrying today's time of day.
        min.clear();
        min.set(minYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        // The maximum is the last second of 31 December, so the whole final day stays selectable.
        max.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
        // Only the year is clamped into range, e.g. year 2150 with the default range starts at
        // 2100; month and day are passed on as given.
        int initYear = Math.max(minYear, Math.min(maxYear, year));
        datePicker.init(initYear, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                tryVibrate();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clearFocus commits a value still being edited in the picker's fields
                        // before the values are read.
                        datePicker.clearFocus();
                        // The picked date is written back into the fields, so a later
                        // onCreateDialog on this instance opens on it.
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        day = datePicker.getDayOfMonth();
                        if (onDateSetListener != null) {
                            onDateSetListener.onDateSet(DatePickerDialog.this, year, month, day);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Pulses for 5 ms on each date change. It is skipped when vibration is off, when the fragment
     * has no activity, or when the app lacks the VIBRATE permission, so the vibrator is only
     * called when permitted.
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
