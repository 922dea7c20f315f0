/*
 * Edits one customer's payment-collection reminder: an on/off switch, a reminder time and a note.
 * initDate loads the current values from "getCustRemindByFinancial" into the fields remind_type,
 * remind_time and notes. Listeners update those fields as the user edits. Leaving through the back
 * icon or the back key calls addReturnPriceRemind. It saves the fields with
 * "setCustRemindByFinancial" and then closes the screen.
 */
package com.fenlavan.app.identify.activity.finance;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SetReturnPriceRemindActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBackSetReturnPriceRemind;
    private SwitchView svSetReturnPriceRemind;
    private TextView tvRemindDate;
    private String companyId = "";
    private String factory_id = "";
    /**
     * Null until the load or the picker sets it. If it is still null at save time, no request is
     * sent and the screen just closes.
     */
    private Date remind_time = null;
    /**
     * 1 while the switch is on, 0 while it is off; sent as-is on save.
     */
    private int remind_type = 0;
    private String notes = "";
    private EditText etNotes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_return_price_remind);
        initStatusBar(this, R.color.white, true);
        companyId = getIntent().getStringExtra("companyId");
        factory_id = mLocalStorage.getString("factory_id", "");

        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        ivBackSetReturnPriceRemind.setOnClickListener(this);

        svSetReturnPriceRemind.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch is flipped explicitly here, and remind_type mirrors the resulting
                // state.
                view.toggleSwitch(true);
                remind_type = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                remind_type = 0;
            }
        });
        etNotes.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Holds a trimmed copy of the note. setText during the load also passes through
                // this watcher.
                notes = etNotes.getText().toString().trim();
            }
        });

        tvRemindDate.setOnClickListener(this);
    }

    private void initDate() {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", factory_id);
        map.put("cust_id", companyId);
        HttpUtil.callService(this, "getCustRemindByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAG", result);
                super.onSuccess(result);
                if (HttpUtil.checkResult(SetReturnPriceRemindActivity.this, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONObject object = jsonObject.getJSONObject("out");
                    notes = object.getString("notes");
                    // The response's "out" object must carry remind_type, because the Integer is
                    // unboxed into the int field.
                    remind_type = object.getInteger("remind_type");
                    remind_time = object.getDate("remind_time");
                    if (remind_type == 0) {
                        svSetReturnPriceRemind.setOpened(false);
                    } else {
                        svSetReturnPriceRemind.setOpened(true);
                    }
                    etNotes.setText(notes);
                    // With no stored time, the current time becomes the default, so a later save
                    // still has a remind_time to send.
                    if (remind_time != null) {
                        tvRemindDate.setText(DateFormat.formatDateByType(remind_time, 13));
                    } else {
                        Date date = new Date(System.currentTimeMillis());
                        remind_time = date;
                        tvRemindDate.setText(DateFormat.formatDateByType(date, 13));
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    private void initView() {
        etNotes = (EditText) findViewById(R.id.etNotes);
        tvRemindDate = (TextView) findViewById(R.id.tvRemindDate);
        ivBackSetReturnPriceRemind = (ImageView) findViewById(R.id.ivBackSetReturnPriceRemind);
        svSetReturnPriceRemind = (SwitchView) findViewById(R.id.svSetReturnPriceRemind);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackSetReturnPriceRemind:
                addReturnPriceRemind();
                break;
            case R.id.tvRemindDate:
                // Hides the soft keyboard left open by the notes field before the picker is shown.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Type 1 opens the day/hour/minute picker rather than the full date picker.
                selectTime(1);
                break;
        }
    }

    /**
     * Shows the loading view, sends switch state, time and note, and closes the screen in
     * onFinished. Without a time it closes immediately.
     */
    private void addReturnPriceRemind() {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", factory_id);
        map.put("cust_id", companyId);
        map.put("remind_type", remind_type);
        if (remind_time != null) {
            // The time is sent as milliseconds since the epoch in decimal text; for example, 1500
            // ms becomes "1500".
            map.put("remind_time", "" + remind_time.getTime());
            map.put("notes", notes);
            HttpUtil.callService(SetReturnPriceRemindActivity.this, "setCustRemindByFinancial", map, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("TAG", result);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    removeLoadView();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private TimePickerView timePickerView;
    private int selectTimeType = -1;

    /**
     * Type 0 builds a full date-time picker and any other value a day/hour/minute picker. A new
     * picker is created on every call.
     */
    public void selectTime(int type) {
        selectTimeType = type;
        if (type == 0) {
            timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);

        } else {
            timePickerView = new TimePickerView(this, TimePickerView.Type.DAY_HOUR_MIN);
        }
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    /**
     * A picked date replaces remind_time and the label, formatted with the same type 13 used after
     * loading.
     */
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            remind_time = date;
            tvRemindDate.setText(DateFormat.formatDateByType(date, 13));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key, so the screen closes only through
        // addReturnPriceRemind after the save is attempted.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            addReturnPriceRemind();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * No-op TextWatcher base, letting the anonymous listener override only afterTextChanged.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
