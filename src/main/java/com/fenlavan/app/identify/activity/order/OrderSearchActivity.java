/*
 * Collects order search criteria, namely a date range applied to either order time or delivery
 * time, a customer, a recorder, a worker, an order number and content text, and opens the result
 * screen with them in a Bundle. The customer, recorder and worker rows launch picker screens with
 * request codes 105, 100 and 101, and onActivityResult stores the returned ids and names. Dates
 * come from a TimePickerView whose listener writes into the start or end row according to
 * selectTimeType, which selectTime sets before showing it. The role stored in local storage hides
 * rows that do not apply, and the reset button clears the criteria without leaving the screen.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.cust.CustActivity;
import com.fenlavan.app.identify.activity.cust.CustByRoleActivity;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 查询
 *
 */
@ContentView(R.layout.activity_ordersearch)
public class OrderSearchActivity extends BaseActivity {
    @ViewInject(R.id.startDateSTV)
    private SuperTextView startDateSTV;
    @ViewInject(R.id.endDateSTV)
    private SuperTextView endDateSTV;
    @ViewInject(R.id.custNameSTV)
    private SuperTextView custNameSTV;
    @ViewInject(R.id.reocrderSTV)
    private SuperTextView reocrderSTV;
    @ViewInject(R.id.workerSTV)
    private SuperTextView workerSTV;
    @ViewInject(R.id.btn_search)
    private Button btn_search;

    @ViewInject(R.id.identNumET)
    private EditText identNumET;
    @ViewInject(R.id.identWordsET)
    private EditText identWordsET;
    @ViewInject(R.id.textButton)
    private Button textButton;
    /**
     * These three ids stay null until a picker returns or reset sets them to the empty string;
     * whatever they hold goes into the search bundle.
     */
    private String cust_id;
    private String worker_user_id;
    private String recorder_user_id;
    private String recorder_user_name;
    private DatePickerDialog datePickerDialog;
    private TimePickerView timePickerView;


    @ViewInject(R.id.rg_select_ordertype)
    private RadioGroup rg_select_ordertype;


    @ViewInject(R.id.rb_delivery_time)
    private RadioButton rb_delivery_time;

    @ViewInject(R.id.rb_order_time)
    private RadioButton rb_order_time;
    /**
     * 1 for order time, the default, and 2 for delivery time; only the tab listener changes it.
     */
    private int selectType = 1;

    /**
     * 0 targets the start row and any other value the end row; it is -1 until the first selectTime
     * call.
     */
    private int selectTimeType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme, true);
        initHeader("查询", true);
        this.initView();
    }

    private void initView() {
        textButton.setText("重置");
        textButton.setVisibility(View.VISIBLE);
        rg_select_ordertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The underline needs bounds set because setCompoundDrawables draws with the
                // drawable's existing bounds; the checked tab gets it and the other tab loses it.
                Drawable drawable = getResources().getDrawable(R.drawable.underline_theme);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                if (checkedId == R.id.rb_delivery_time) {
                    rb_delivery_time.setCompoundDrawables(null, null, null, drawable);
                    rb_order_time.setCompoundDrawables(null, null, null, null);
                    // Re-checking the tab already selected redraws the underline but leaves
                    // selectType unchanged.
                    if (selectType == 2) {
                        return;
                    }
                    selectType = 2;
                }

                if (checkedId == R.id.rb_order_time) {
                    rb_order_time.setCompoundDrawables(null, null, null, drawable);
                    rb_delivery_time.setCompoundDrawables(null, null, null, null);
                    if (selectType == 1) {
                        return;
                    }
                    selectType = 1;
                }
            }
        });
        // Checking the order tab fires the listener, which draws the initial underline; selectType
        // is already 1, so it returns early.
        rb_order_time.setChecked(true);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        String role_id = mLocalStorage.getString("role_id", "");
       // Role "4" hides the worker and customer rows, and role "2" hides the recorder and customer
       // rows; a hidden row cannot be picked, so its id stays null in the bundle.
       if ("4".equals(role_id)) {
           workerSTV.setVisibility(View.GONE);
           custNameSTV.setVisibility(View.GONE);

       }
        if ("2".equals(role_id)) {
            reocrderSTV.setVisibility(View.GONE);
            custNameSTV.setVisibility(View.GONE);

        }
    }

    /**
     * Leaves selectType alone, so the chosen time tab survives a reset.
     */
    private void reset() {
        startDateSTV.setRightString("");
        endDateSTV.setRightString("");
        reocrderSTV.setRightString("请选择");
        workerSTV.setRightString("请选择");
        custNameSTV.setRightString("请选择");
        recorder_user_id = "";
        worker_user_id = "";
        cust_id = "";
        identNumET.setText("");
        identWordsET.setText("");
    }

    /**
     * One handler serves all six clickable views through xUtils event injection.
     */
    @Event(value = {R.id.custNameSTV, R.id.endDateSTV, R.id.startDateSTV, R.id.workerSTV, R.id.reocrderSTV, R.id.btn_search})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.custNameSTV:
                selectCust();
                break;
            case R.id.endDateSTV:
                selectTime(1);
                break;
            case R.id.startDateSTV:
                selectTime(0);
                break;
            case R.id.workerSTV:
                selectWorker();
                break;
            case R.id.reocrderSTV:
                selectRecoder();
                break;
            case R.id.btn_search:
                openResult();
                break;
        }
    }

    /**
     * A range needs both ends or neither: with a start date and no end date, the toast asks for
     * the end date and no search opens.
     */
    private void openResult() {
        String orderNum = identNumET.getText().toString().trim();
        String content = identWordsET.getText().toString().trim();
        String startTime = startDateSTV.getRightTextString();
        String endTime = endDateSTV.getRightTextString();
        if (!Utils.isNull(startTime) && Utils.isNull(endTime)) {
            toast("请输入结束时间");
        } else if (Utils.isNull(startTime) && !Utils.isNull(endTime)) {
            toast("请输入开始时间");
        } else {
            if (!Utils.isNull(startTime) && !Utils.isNull(endTime)) {
                Date begin_date = DateFormat.StrToDate(startTime);
                Date end_date = DateFormat.StrToDate(endTime);
                Log.e("begin_date", "------begin_date-------" + begin_date.compareTo(end_date));
                // A start later than the end stops the search; identical start and end pass
                // because compareTo returns 0.
                if (begin_date.compareTo(end_date) > 0) {
                    toast("结束时间不能小于开始时间");
                    return;
                }
            }
            Bundle b = new Bundle();
            b.putString("cust_id", cust_id);
            // The typed order number is sent under both order_id and order_num.
            b.putString("order_id", orderNum);
            b.putString("order_num", orderNum);
            b.putString("content", content);
            b.putString("create_user", recorder_user_id);
            b.putString("work_user", worker_user_id);
            // The range is stored under begin_date and end_date for either tab, with selectType
            // passed alongside to say which time the range applies to.
            b.putInt("selectType", selectType);
            if (selectType == 1) {
                b.putString("begin_date", startTime);
                b.putString("end_date", endTime);
                Log.e("begin_date", "------begin_date-------" + startTime);
                Log.e("begin_date", "------end_date-------" + endTime);
            } else {
                b.putString("begin_date", startTime);
                b.putString("end_date", endTime);
                Log.e("begin_date", "------deliverybegin_date-------" + startTime);
                Log.e("begin_date", "------deliveryend_date-------" + endTime);
            }

            Log.e("begin_date", "------worker_user_id-------" + worker_user_id);
            Log.e("begin_date", "------create_user-------" + recorder_user_id);

            openActivity(OrderSeardhResultActivity.class, b, false);
        }


    }

    /**
     * Opens the customer list in selection mode; its answer comes back with request code 105.
     */
    private void selectCust() {
        Bundle b = new Bundle();
        b.putBoolean("isSel", true);
        openActivityForResult(CustActivity.class, 105, b, false);
    }


    /**
     * Shared by both date rows; where a date lands depends on selectTimeType at the moment it is
     * chosen.
     */
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            if (selectTimeType == 0) {
                startDateSTV.setRightString(DateFormat.formatDateByType(date, 5));
            } else {
                endDateSTV.setRightString(DateFormat.formatDateByType(date, 5));
            }

        }
    };

    /**
     * The type is stored before the picker opens so the listener writes into the right row; 0
     * means start and 1 means end. A new picker is built on every call.
     */
    public void selectTime(int type) {
        selectTimeType = type;
        //时间选择器
        if (type == 0) {
            timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        } else {
            timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        }
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    /**
     * Opens the role-filtered user list with role_id "3" in selection mode; its answer comes back
     * with request code 100.
     */
    private void selectRecoder() {
        Bundle b = new Bundle();
        b.putString("role_id", "3");
        b.putBoolean("isSel", true);
        b.putString("title", "录单员列表");
        openActivityForResult(CustByRoleActivity.class, 100, b, false);
    }

    private void selectWorker() {
        Bundle b = new Bundle();
        // Same picker with role_id "4"; its answer comes back with request code 101.
        b.putString("role_id", "4");
        b.putBoolean("isSel", true);
        b.putString("title", "工人列表");
        openActivityForResult(CustByRoleActivity.class, 101, b, false);
    }

    private void pickDate(final int type) {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 2 becomes "03", and days below 10 get a
                        // leading zero, so 7 becomes "07", giving a year-month-day string; type 0
                        // fills the start row, 1 the end row and any other value neither.
                        String month = monthOfYear + 1 + "";
                        if (monthOfYear < 9) {
                            month = "0" + (monthOfYear + 1);
                        }
                        String day = dayOfMonth + "";
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        }
                        if (type == 0) {
                            startDateSTV.setRightString(year + "-" + month + "-" + day);
                        } else if (type == 1) {
                            endDateSTV.setRightString(year + "-" + month + "-" + day);
                        }
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setVibrate(true);
        // The year range starts at the current year, so earlier years cannot be chosen.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2050);
        datePickerDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the stored ids and
        // labels as they were.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105 && resultCode == RESULT_OK) {
            cust_id = data.getStringExtra("cust_id");
            String cust_name = data.getStringExtra("cust_name");
            custNameSTV.setRightString(cust_name);
        }
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The role picker returns the user id under "create_user" and the name under
            // "user_name" for both recorder (100) and worker (101) requests.
            recorder_user_id = data.getStringExtra("create_user");
            recorder_user_name = data.getStringExtra("user_name");
            reocrderSTV.setRightString(recorder_user_name);
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            worker_user_id = data.getStringExtra("create_user");
            recorder_user_name = data.getStringExtra("user_name");
            workerSTV.setRightString(recorder_user_name);

        }
    }
}
