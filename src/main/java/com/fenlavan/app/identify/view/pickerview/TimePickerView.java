/*
 * Builds a dialog anchored to the bottom of the screen, holding five NumberPickers preset to the
 * current time, and hides columns according to Type. Year and month share one change listener that
 * shrinks or widens the day range to fit the month. Cancel and touches outside only dismiss the
 * dialog. Submit reads every picker, hidden ones included, into a Date, passes it to the listener
 * if one is set, then dismisses. Nothing is displayed until show is called.
 */
package com.fenlavan.app.identify.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.fenlavan.app.identify.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：从底部弹出，按 Type 显示 年/月/日/时/分 中的几列，初始为当前时间；
 * 点击确定后把选中的时间交给 OnTimeSelectListener(未显示的列保持当前时间的值，秒为 0)
 */
public class TimePickerView {

    public enum Type {
        ALL,            // 年月日时分
        YEAR_MONTH_DAY, // 年月日
        YEAR_MONTH,     // 年月
        DAY_HOUR_MIN    // 日时分
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Bounds of the year wheel.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final Dialog dialog;
    private final NumberPicker yearNP, monthNP, dayNP, hourNP, minNP;
    /**
     * While this is null, submit only closes the dialog.
     */
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.utilv_pickerview_time, null);
        yearNP = (NumberPicker) contentView.findViewById(R.id.utilv_yearNP);
        monthNP = (NumberPicker) contentView.findViewById(R.id.utilv_monthNP);
        dayNP = (NumberPicker) contentView.findViewById(R.id.utilv_dayNP);
        hourNP = (NumberPicker) contentView.findViewById(R.id.utilv_hourNP);
        minNP = (NumberPicker) contentView.findViewById(R.id.utilv_minNP);

        Calendar now = Calendar.getInstance();
        setRange(yearNP, START_YEAR, END_YEAR, now.get(Calendar.YEAR));
        setRange(monthNP, 1, 12, now.get(Calendar.MONTH) + 1);
        // The day range starts from the current month's length; only later year or month changes
        // call updateDays.
        setRange(dayNP, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        setRange(hourNP, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        setRange(minNP, 0, 59, now.get(Calendar.MINUTE));
        // The year wheel stops at its ends instead of wrapping from the last year back to the
        // first.
        yearNP.setWrapSelectorWheel(false);

        // 年、月变化时修正当月天数
        NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearNP.setOnValueChangedListener(monthDays);
        monthNP.setOnValueChangedListener(monthDays);

        // Hidden columns keep their values, so for DAY_HOUR_MIN the result uses the current year
        // and month.
        boolean showYear = type != Type.DAY_HOUR_MIN;
        boolean showMonth = type != Type.DAY_HOUR_MIN;
        boolean showDay = type != Type.YEAR_MONTH;
        boolean showTime = type == Type.ALL || type == Type.DAY_HOUR_MIN;
        contentView.findViewById(R.id.utilv_yearLL).setVisibility(showYear ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.utilv_monthLL).setVisibility(showMonth ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.utilv_dayLL).setVisibility(showDay ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.utilv_hourLL).setVisibility(showTime ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.utilv_minLL).setVisibility(showTime ? View.VISIBLE : View.GONE);

        dialog = new Dialog(context, R.style.utilv_PickerDialog);
        dialog.setContentView(contentView);
        // An outside touch closes the dialog without notifying the listener.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Makes a full-width sheet pinned to the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        contentView.findViewById(R.id.utilv_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.utilv_btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    // The listener runs before the dialog closes.
                    timeSelectListener.onTimeSelect(getSelectedTime());
                }
                dismiss();
            }
        });
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Date getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so milliseconds come out as 0 and nothing left over from the
        // current time survives. Calendar months are zero-based, hence the minus 1.
        calendar.clear();
        calendar.set(yearNP.getValue(), monthNP.getValue() - 1, dayNP.getValue(),
                hourNP.getValue(), minNP.getValue(), 0);
        return calendar.getTime();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 of the chosen month is set only to ask for the month's length; a leap-year
        // February gives 29, other Februaries 28.
        calendar.set(yearNP.getValue(), monthNP.getValue() - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: day 31 is selected and the month moves to a 30-day month, so maxDay is 30 and
        // the day becomes 30.
        int day = Math.min(dayNP.getValue(), maxDay);
        dayNP.setMaxValue(maxDay);
        // The value is set again after the new maximum, so the clamped day stays selected.
        dayNP.setValue(day);
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }
}
