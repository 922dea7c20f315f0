/*
 * Lists reminder items, each with a time and an on/off checkbox, and saves every change through
 * the setRemindProject service. Turning a reminder on goes through a time picker: onCheckedChanged
 * stores the row in selRemindInfo, then onTimeSet writes the chosen time into it and calls
 * setRemindProject(true). Turning a reminder off calls setRemindProject(false) directly.
 * selRemindInfo is the state that links these steps and holds the row toggled last. After each
 * service call the whole list is rebound, so the checkboxes show what the stored RemindInfo says
 * rather than what was tapped.
 */
package com.fenlavan.app.identify.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.RemindInfo;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.datetimepicker.time.RadialPickerLayout;
import com.fenlavan.app.library.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindRecyclerViewAdapter extends RecyclerView.Adapter<RemindRecyclerViewAdapter.ViewHolder>
        implements TimePickerDialog.OnTimeSetListener {
    private List<RemindInfo> data;
    private BaseActivity activity;
    /**
     * One picker is built up front with the current hour and minute and is reused for every row.
     */
    private TimePickerDialog timePickerDialog;
    private Calendar calendar;
    private RemindInfo selRemindInfo;

    public RemindRecyclerViewAdapter(BaseActivity activity, List<RemindInfo> data) {
        this.activity = activity;
        this.data = data;
        calendar = Calendar.getInstance();
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_remind, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RemindInfo remindInfo = data.get(position);
        if (Utils.isNull(remindInfo.getRemind_time())) {
            // A time that Utils.isNull reports as missing is shown as 09:00. That default is only
            // displayed and never written back, so turning off such a row sends the stored value.
            holder.remaindTimeTV.setText("09:00");
        } else {
            holder.remaindTimeTV.setText(remindInfo.getRemind_time());
        }

        holder.remaindItemTV.setText(remindInfo.getItem_name());

        // drop the listener of a recycled view so setChecked does not fire it
        holder.openCheckBox.setOnCheckedChangeListener(null);
        if (remindInfo.getIs_open() == 1) {
            holder.openCheckBox.setChecked(true);
        } else {
            holder.openCheckBox.setChecked(false);
        }

        holder.openCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean is_open) {
                // Kept for onTimeSet and setRemindProject, which act on this row object rather
                // than on a position.
                selRemindInfo = remindInfo;
                if (is_open) {
                    // Show the stored state until a time is picked and the reply rebinds the row.
                    notifyDataSetChanged();
                    selectTime();
                } else {
                    setRemindProject(is_open);
                }
            }
        });
    }

    private void selectTime() {
        timePickerDialog.setVibrate(true);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        timePickerDialog.show(activity.getSupportFragmentManager(), "timepicker");
    }

    private void setRemindProject(final boolean is_open) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("item_id", selRemindInfo.getItem_id());
        // The time sent is whatever selRemindInfo holds: the picked time when turning on, the
        // stored time when turning off.
        paramMap.put("remind_time", selRemindInfo.getRemind_time());
        if (is_open) {
            paramMap.put("is_open", 1);
        } else {
            paramMap.put("is_open", 0);
        }
        HttpUtil.callService(activity, "setRemindProject", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The local is_open value changes only when checkResultToast accepts the reply;
                // otherwise it keeps its old value.
                if (HttpUtil.checkResultToast(activity, result)) {
                    if (is_open) {
                        selRemindInfo.setIs_open(1);
                    } else {
                        selRemindInfo.setIs_open(0);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Rebinding runs whether the call succeeded or not, so after a rejected change the
                // checkbox returns to the stored state.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        String remindTime = "";

        // Hour and minute are each zero-padded to two digits, so 9 and 5 give 09:05, and 14 and 30
        // give 14:30.
        if (hourOfDay < 10) {
            remindTime += "0" + hourOfDay;
        } else {
            remindTime += "" + hourOfDay;
        }

        if (minute < 10) {
            remindTime += ":0" + minute;
        } else {
            remindTime += ":" + minute;
        }
        // The time is written to the row before the request because setRemindProject reads it from
        // selRemindInfo.
        selRemindInfo.setRemind_time(remindTime);
        setRemindProject(true);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView remaindTimeTV, remaindItemTV;
        CheckBox openCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            remaindTimeTV = (TextView) itemView.findViewById(R.id.remaindTimeTV);
            remaindItemTV = (TextView) itemView.findViewById(R.id.remaindItemTV);
            openCheckBox = (CheckBox) itemView.findViewById(R.id.openCheckBox);
        }
    }
}
