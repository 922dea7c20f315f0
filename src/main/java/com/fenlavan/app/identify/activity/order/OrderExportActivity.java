/*
 * Lets the user pick a begin and an end date, then sends both with the stored factory_id to the
 * "exportExcel" service. On a passing result it opens OrderExportUrlActivity with the returned
 * "out" string as excel_url. pickDate writes each chosen date both into the tapped row's right
 * text and into beginDate or endDate, which exportExcel reads later.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 导出订单
 *
 */
@ContentView(R.layout.activity_order_export)
public class OrderExportActivity extends BaseActivity {

    @ViewInject(R.id.beginDateSTV)
    private SuperTextView beginDateSTV;
    @ViewInject(R.id.endDateSTV)
    private SuperTextView endDateSTV;

    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;

    /**
     * Both dates are formatted as yyyy-MM-dd and stay null until picked; only beginDate is checked
     * before export, so endDate may be sent as null.
     */
    private String beginDate;
    private String endDate;

    /**
     * A new dialog replaces this field on every pickDate call.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.white, true);
        initHeader("导出订单", false);

        initView();
    }

    private void initView() {

        beginDateSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(beginDateSTV);
            }
        });


        endDateSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(endDateSTV);
            }
        });


        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exportExcel();

            }
        });
    }


    /**
     * 生成excel且返回下载地址
     */
    private void exportExcel() {

        // Only the begin date is required; a missing end date does not block the request.
        if (Utils.isNull(beginDate)) {
            toast("请输入起始时间");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // factory_id falls back to "" when nothing is stored.
        params.put("factory_id", mLocalStorage.getString("factory_id", ""));
        params.put("begin_date", beginDate);
        params.put("end_date", endDate);
        // The loading view stays up until onFinished below removes it.
        showDialogLoadView("正在导出");

        String paramsJson = JSON.toJSONString(params);
        HttpUtil.callService(mContext, "exportExcel", paramsJson, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // "out" is read only when checkResultToast accepts the response.
                if (HttpUtil.checkResultToast(mContext, result)) {

                    String outString = JSON.parseObject(result).getString("out");
                    Bundle b = new Bundle();
                    b.putString("excel_url", outString);
                    openActivity(OrderExportUrlActivity.class, b, false);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }


    /**
     * 选择日期
     *
     * @param stv
     */
    private void pickDate(final SuperTextView stv) {

        // The dialog opens on today's date, taken from the device calendar.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int yearSelected,
                                  int monthSelected, int daySelected) {

                // The picker month is zero-based, as Calendar.MONTH is, so 1 is added and values
                // below 9 get a leading zero: 8 becomes "09" and 9 becomes "10".
                String month = monthSelected + 1 + "";
                if (monthSelected < 9) {
                    month = "0" + (monthSelected + 1);
                }
                // Days are padded the same way: 5 becomes "05" and 12 stays "12".
                String day = daySelected + "";
                if (daySelected < 10) {
                    day = "0" + daySelected;
                }
                stv.setRightString(yearSelected + "-" + month + "-" + day);

                // One listener serves both rows, so the view id decides which field receives the
                // date.
                if (stv.getId() == R.id.beginDateSTV) {
                    beginDate = yearSelected + "-" + month + "-" + day;
                } else if (stv.getId() == R.id.endDateSTV) {
                    endDate = yearSelected + "-" + month + "-" + day;
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setVibrate(true);
        //限制年份
        datePickerDialog.setYearRange(2000, 2050);
        // The tag names this dialog within the support fragment manager.
        datePickerDialog.show(getSupportFragmentManager(), "OrderExportActivity");
    }
}
