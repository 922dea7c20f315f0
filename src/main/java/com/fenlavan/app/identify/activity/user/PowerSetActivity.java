/*
 * Settings screen with one checkbox bound to the cached cust_show value: checked means 0,
 * unchecked means 1, and an absent value counts as 1. Toggling sends "setcustShow" with the stored
 * factory_id; the cache changes only when the server answers with retCode 0. onFinished then
 * re-syncs the checkbox to the cache, so a rejected or failed request flips it back.
 */
package com.fenlavan.app.identify.activity.user;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：权限设置
 */
@ContentView(R.layout.activity_power_setting)
public class PowerSetActivity extends BaseActivity {

    @ViewInject(R.id.setCustShowCheckBox)
    private CheckBox setCustShowCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("权限设置", false);

        initView();
    }

    private void initView() {
        int cust_show = mLocalStorage.getInt("cust_show", 1);
        setCustShowCheckBox.setChecked(cust_show == 0);
        setCustShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A request is sent only when the new state differs from the cache; this keeps the
                // revert in onFinished from firing a second request, since after that setChecked
                // the box matches the cache again.
                if ((mLocalStorage.getInt("cust_show", 1) == 0) != b) {
                    setCustShow(b);
                }
            }
        });
    }

    /**
     * 设置 cust_show（选中时为 0，否则为 1）
     */
    private void setCustShow(final boolean isShow) {
        showDialogLoadView();
        Map<String, Object> params = new HashMap<>();
        params.put("factory_id", mLocalStorage.getString("factory_id",""));
        params.put("cust_show", isShow ? 0 : 1);
        HttpUtil.callService(this, "setcustShow", params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject object = JSON.parseObject(result);
                    // getInteger is unboxed into int, so the response must contain retCode.
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    if (retCode == 0) {
                        mLocalStorage.putInt("cust_show", isShow ? 0 : 1);
                        toast(retMsg);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                // Example: the cache holds 1 and the user checks the box, so isShow is true; if
                // the request fails, saved is false and the box is unchecked again.
                boolean saved = mLocalStorage.getInt("cust_show", 1) == 0;
                if (setCustShowCheckBox.isChecked() != saved) {
                    setCustShowCheckBox.setChecked(saved);
                }
            }
        });
    }
}
