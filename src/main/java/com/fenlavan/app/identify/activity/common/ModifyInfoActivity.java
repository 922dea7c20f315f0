/*
 * Edits one text value that the caller passes in through the intent extras (title, info, desc,
 * type and an optional maxLength), then returns the result. For type 1 the value is a user name:
 * it is validated, sent to the "editUserName" service, saved in local storage and returned under
 * "user_name". For type 2 only the length is checked, and the text goes straight back under "info"
 * with RESULT_OK. Any other type makes the confirm button do nothing.
 */
package com.fenlavan.app.identify.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.EditTextDel;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名称: ModifyInfoActivity.java
 * <br/>主要功能: 修改资料
 */
@ContentView(R.layout.activity_modifyinfo)
public class ModifyInfoActivity extends BaseActivity {

    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    @ViewInject(R.id.descTV)
    private TextView descTV;
    @ViewInject(R.id.infoET)
    private EditTextDel infoET;

    private String info = "";//资料
    /**
     * The default of 0 matches no case in modifyInfo, so a caller that passes no "type" gets a
     * confirm button with no effect.
     */
    private int type = 0;//资料类型，1，姓名；2，返回修改内容
    private int maxLength = 50;//最大长度
    private String title = "";//标题
    private String desc = "";//说明


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        // With no extras, the title stays "" and type stays 0, so the header is blank.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.info = bundle.getString("info");
            this.desc = bundle.getString("desc");
            this.type = bundle.getInt("type");
            if (type == 1) {//姓名
                infoET.setHint("请输入姓名");
            }
            // When "maxLength" is absent, the default of 50 is kept.
            this.maxLength = bundle.getInt("maxLength", maxLength);
        }

        initHeader(this.title, false);
        initView();
    }

    private void initView() {
        //确认按钮点击事件
        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyInfo();
            }
        });

        // Utils.isNull decides whether the explanation line is shown at all; an empty or missing
        // desc hides it completely.
        if (Utils.isNull(desc)) {
            descTV.setVisibility(View.GONE);
        } else {
            descTV.setVisibility(View.VISIBLE);
            descTV.setText(desc);
        }
        infoET.setText(info);
    }

    /**
     * 修改资料点击回调事件
     */
    private void modifyInfo() {
        // Both length checks below measure the trimmed text. For example, with maxLength 10, "
        // hello world " trims to 11 characters and is rejected.
        final String newInfo = infoET.getText().toString().trim();
        switch (type) {
            case 1://姓名
                if ("".equals(newInfo)) {
                    Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Length is checked before the character rule, and both failures show the same
                    // message, so the user cannot tell which rule failed.
                    if (newInfo != null && newInfo.trim().length() > maxLength) {
                        toast("姓名只能输入汉字和字母" + "且不能大于" + maxLength + "位");
                    } else if (!ValidateUtils.ChineseOrLetter(newInfo)) {
                        toast("姓名只能输入汉字和字母" + "且不能大于" + maxLength + "位");
                    } else {
                        modifyUserName(newInfo);
                    }
                }
                break;
            case 2:
                // A value exactly maxLength long is accepted, because only a length strictly
                // greater than maxLength is rejected.
                if (newInfo.trim().length() > maxLength) {
                    Toast.makeText(mContext, "修改内容不能超过" + maxLength + "个字符~", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("info", newInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 异步修改姓名
     *
     * @param newInfo 姓名
     */
    private void modifyUserName(final String newInfo) {
        // The loading view shown here is removed in onFinished, which the callback overrides
        // separately from onSuccess so that the removal is not tied to a successful result.
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user_name", newInfo);
        // factory_id and role_id come from local storage and fall back to "" when absent, so the
        // request is always sent with both keys.
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("role_id", mLocalStorage.getString("role_id", ""));
        HttpUtil.callService(mContext, "editUserName", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only when checkResultToast accepts the server reply is the local "user_name"
                // updated and the screen closed. On a rejected reply the activity stays open with
                // the user's text still in the field.
                if (HttpUtil.checkResultToast(mContext, result)) {
                    mLocalStorage.putString("user_name", newInfo);
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("user_name", newInfo);
                    setResult(RESULT_OK, intent);
                    finish();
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
     * 异步修改工厂名称
     *
     * @param newInfo 工厂名称
     */
    private void modifyFactory(final String newInfo) {
        // Follows the same pattern as modifyUserName, but sends factory_id and factory_name to
        // "editFactory" and stores and returns the value under "factory_name".
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("factory_name", newInfo);
        HttpUtil.callService(mContext, "editFactory", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    mLocalStorage.putString("factory_name", newInfo);
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("factory_name", newInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }
}
