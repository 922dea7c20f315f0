/*
 * Shows a screen for confirming or managing a U盾, and the "status" extra decides which layout it
 * gets. Status 0 shows a confirm or cancel login prompt; any other value asks the server for the
 * user's U盾 state and shows the unbound, not-logged-in or logged-in layout. Taps start one of four
 * server calls: confirm login, cancel login, bind with a scanned code, or unbind. Each call sends
 * user_id and/or factory_id from mLocalStorage and keeps a loading view up until onFinished. The
 * scanner returns its code through request code 777, and udenEntify, filled by the status query,
 * supplies the phone number for the buy dialog.
 */
package com.fenlavan.app.identify.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.UdenEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Each of the six tappable views routes to this single onClick, so the switch on the view id is
 * the only dispatch point.
 */
public class UdenLoginActivity extends BaseActivity implements View.OnClickListener {
//   登录控制
    private Bundle bundle;
//  状态判断参数
    private int status = -1;
    /**
     * These view fields are null until initView runs, so initDate and setListener must come after
     * it.
     */
    private TextView tvCloseUdenLoginActivity;
    private FancyButton fbUdenLogin;
    private TextView tvUdenLoginFinish;
    private TextView tvScanCode;
    private LinearLayout llUdenNoBind;
    private TextView tvBuyUden;
    private TextView tvClearUden;
    private TextView tvUdenTitle;
    private ImageView ivUdenMessage;
    private TextView tvUdenMessage;
    private ImageView ivUdenStatus;
//    接收的参数
    private String NowDate;
//    实体类存放
    private UdenEntify udenEntify;
//    小觅U盾码存放
    private String udCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uden_login);
        initStatusBar(this, R.color.theme_white, true);
        // Extras may be absent entirely; then status keeps its initial -1 and NowDate stays null.
        bundle = getIntent().getExtras();

        if (bundle != null) {
            // The default 0 applies only when extras exist but lack "status". For example, extras
            // without the key give 0 (direct login prompt), while no extras at all leave -1, which
            // leads to the server query.
            status = bundle.getInt("status", 0);
            NowDate = bundle.getString("NowDate");
        }

        // Order matters: initDate and setListener both use the views looked up here.
        initView();

        initDate();

        setListener();

    }

    private void setListener() {
        tvCloseUdenLoginActivity.setOnClickListener(this);
        fbUdenLogin.setOnClickListener(this);
        tvUdenLoginFinish.setOnClickListener(this);
        tvScanCode.setOnClickListener(this);
        tvClearUden.setOnClickListener(this);
        tvBuyUden.setOnClickListener(this);
    }

    private void initDate() {
        // Only exactly 0 gets the static prompt; every other value, including the -1 left when
        // there were no extras, asks the server.
        if (status == 0) {//        默认状况 直接登录
            // The bind/buy/unbind row is hidden here and only the confirm and cancel actions are
            // shown.
            llUdenNoBind.setVisibility(View.GONE);
            tvCloseUdenLoginActivity.setVisibility(View.VISIBLE);
            fbUdenLogin.setVisibility(View.VISIBLE);
            tvUdenLoginFinish.setVisibility(View.VISIBLE);
            tvScanCode.setVisibility(View.GONE);
            tvBuyUden.setVisibility(View.GONE);
            tvClearUden.setVisibility(View.GONE);

            tvUdenTitle.setVisibility(View.VISIBLE);
            ivUdenMessage.setVisibility(View.VISIBLE);
            tvUdenMessage.setVisibility(View.VISIBLE);
            tvUdenLoginFinish.setText("取消登录");
            tvCloseUdenLoginActivity.setText("关闭");
            tvUdenTitle.setText("小觅U盾登录确认");
            tvUdenMessage.setText("登录后可以在Windows上设置U盾");
            tvBuyUden.setText("购买U盾");
            tvScanCode.setText("绑定U盾");
            tvClearUden.setText("解绑U盾");
            ivUdenStatus.setImageResource(R.drawable.uden_login_computer);
            ivUdenMessage.setImageResource(R.drawable.uden_login_dh);
        } else {//        根据接口判断信息
            // The layout is decided asynchronously in loadData's callback, so the screen is first
            // shown with the layout file's default visibility.
            loadData();
        }
    }

    private void initView() {
        tvCloseUdenLoginActivity = (TextView) findViewById(R.id.tvCloseUdenLoginActivity);
        fbUdenLogin = (FancyButton) findViewById(R.id.fbUdenLogin);
        tvUdenLoginFinish = (TextView) findViewById(R.id.tvUdenLoginFinish);
        tvScanCode = (TextView) findViewById(R.id.tvScanCode);
        llUdenNoBind = (LinearLayout) findViewById(R.id.llUdenNoBind);
        tvBuyUden = (TextView) findViewById(R.id.tvBuyUden);
        tvClearUden = (TextView) findViewById(R.id.tvClearUden);
        tvUdenTitle = (TextView) findViewById(R.id.tvUdenTitle);
        ivUdenMessage = (ImageView) findViewById(R.id.ivUdenMessage);
        tvUdenMessage = (TextView) findViewById(R.id.tvUdenMessage);
        ivUdenStatus = (ImageView) findViewById(R.id.ivUdenStatus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCloseUdenLoginActivity://    关闭小觅U盾登录页
                finish();
                break;
            case R.id.fbUdenLogin://    登录小觅U盾
                // Flag 1 is sent as ud_login_flag to confirm the login; the cancel button sends 0
                // through the same request.
                loginUden(1);
                break;
            case R.id.tvBuyUden://    购买U盾
                buyUden();
                break;
            case R.id.tvScanCode://    绑定U盾
                scanQrCode();
                break;
            case R.id.tvClearUden://    解绑U盾
                uDenLogout();
                break;
            case R.id.tvUdenLoginFinish://    取消登录
                loginUden(0);
                break;

        }
    }
    //  购买U盾，拨打客服电话
    private void buyUden() {
        // udenEntify is set only by a successful status query, so on the status-0 path this tap
        // does nothing.
        if (udenEntify != null) {
            AlertDialog.showDialog(this, "提示", "是否拨打" + udenEntify.getTel_no() + "联系客服购买U盾？", "取消", "确定", new AlertDialogListener() {
                @Override
                public void onSecond(DialogInterface dialog) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + udenEntify.getTel_no()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onFirst(DialogInterface dialog) {
                }
            });
        }
    }
    //    解绑小觅U盾
    private void uDenLogout() {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        // Unbinding sends only factory_id, unlike the login and bind calls, which also send
        // user_id.
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(this, "exitUdByApp", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result + "");
                // The reply is parsed only when checkResultToast accepts it, and the screen closes
                // only on that path.
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject object = JSON.parseObject(result);

                    int retCode = (int) object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    if (retCode == 0) {
                        Toast.makeText(UdenLoginActivity.this, retMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UdenLoginActivity.this, retMsg, Toast.LENGTH_LONG).show();
                    }
                    // The screen closes after any accepted reply, whatever retCode says; retMsg is
                    // toasted in both cases.
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished runs the removal of the loading view, so it is not repeated in
                // onSuccess.
                removeLoadView();
            }
        });
    }

    //    打开扫描Actviity
    private void scanQrCode() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // CLEAR_TOP removes any activities above an existing CaptureActivity instance in the task
        // before it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 777 must match the check in onActivityResult, or the scanned code is ignored.
        startActivityForResult(intent, 777);
    }
    //    登录
    private void loginUden(int flag) {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", mLocalStorage.getString("user_id", ""));
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        // flag is 1 from fbUdenLogin and 0 from tvUdenLoginFinish; the server tells them apart
        // only by this value.
        map.put("ud_login_flag", flag);
        // NowDate is passed on exactly as received in the extras and may be null if the extra was
        // missing.
        map.put("NowDate", NowDate);

        HttpUtil.callService(this, "returnSendUdCheckLogin", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result + "");
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject object = JSON.parseObject(result);
                    int retCode = (int) object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    if (retCode == 0) {
                        Toast.makeText(UdenLoginActivity.this, retMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UdenLoginActivity.this, retMsg, Toast.LENGTH_LONG).show();
                    }
                }

                // This finish sits outside the result check, so any successful HTTP response
                // closes the screen even when checkResultToast rejects the body.
                finish();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    //    扫描返回后的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code leaves the screen unchanged.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            // The code is kept in udCode because bindingUden reads it from the field, not from a
            // parameter.
            udCode = data.getExtras().getString("result");
            Log.e("TAG", udCode + "");
            // Null or empty scan results are dropped without any message, so no bind request is
            // sent.
            if (udCode != null && !"".equals(udCode)) {
                bindingUden();
            }
        }
    }
    //    绑定小觅U盾接口
    private void bindingUden() {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("user_id", mLocalStorage.getString("user_id", ""));
        // ud_code is the text that CaptureActivity returned under the "result" key.
        map.put("ud_code", udCode);
        HttpUtil.callService(this, "bindUdAndFactory", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {

                    JSONObject object = JSON.parseObject(result);

                    int retCode = (int) object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    if (retCode == 0) {
                        Toast.makeText(UdenLoginActivity.this, retMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UdenLoginActivity.this, retMsg, Toast.LENGTH_LONG).show();
                    }
                    // As with unbinding, the screen closes only when the result check passes; a
                    // rejected reply keeps the user here.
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

    @Override
    public void onResume() {
        super.onResume();
    }
    //    获取用户U盾状态接口
    private void loadData() {
        // Built before the loading view is shown; both ids default to "" when absent from
        // mLocalStorage.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", mLocalStorage.getString("user_id", ""));
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        showDialogLoadView();
        HttpUtil.callService(this, "UDCheckstatus", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGUden", result);
                // Unlike the action calls, this uses checkResult rather than checkResultToast, and
                // a rejected reply leaves the layout untouched.
                if (HttpUtil.checkResult(UdenLoginActivity.this, result)) {
                    // The state sits under the "out" key as a nested JSON string and is parsed a
                    // second time into UdenEntify.
                    String out = JSON.parseObject(result).getString("out");
                    // The parsed entity is kept in the field so that buyUden can later read its
                    // tel_no.
                    udenEntify = JSON.parseObject(out, UdenEntify.class);
                    if (udenEntify != null) {
                        // ud_status 1 is the only state that shows the bind and buy actions.
                        if (udenEntify.getUd_status() == 1) {//        未绑定小觅U盾
                            llUdenNoBind.setVisibility(View.VISIBLE);
                            tvCloseUdenLoginActivity.setVisibility(View.VISIBLE);
                            tvScanCode.setVisibility(View.VISIBLE);
                            tvBuyUden.setVisibility(View.VISIBLE);
                            tvClearUden.setVisibility(View.GONE);

                            tvUdenTitle.setVisibility(View.VISIBLE);
                            fbUdenLogin.setVisibility(View.GONE);
                            tvUdenLoginFinish.setVisibility(View.GONE);
                            ivUdenMessage.setVisibility(View.VISIBLE);
                            tvUdenMessage.setVisibility(View.VISIBLE);
                            tvUdenLoginFinish.setText("取消登录");
                            tvCloseUdenLoginActivity.setText("关闭");

                            tvUdenTitle.setText("您还未绑定U盾");
                            tvUdenMessage.setText("U盾让您的数据更安全");

                            ivUdenStatus.setImageResource(R.drawable.uden_no_bind_computer);
                            ivUdenMessage.setImageResource(R.drawable.iv_no_bind_uden_message);

                            tvBuyUden.setText("购买U盾");
                            tvScanCode.setText("绑定U盾");
                            tvClearUden.setText("解绑U盾");
                        } else if (udenEntify.getUd_status() == 2) {//        未登录小觅U盾
                            llUdenNoBind.setVisibility(View.VISIBLE);
                            tvCloseUdenLoginActivity.setVisibility(View.VISIBLE);
                            tvScanCode.setVisibility(View.GONE);
                            tvBuyUden.setVisibility(View.GONE);
                            tvClearUden.setVisibility(View.GONE);

                            tvUdenTitle.setVisibility(View.VISIBLE);
                            fbUdenLogin.setVisibility(View.GONE);
                            tvUdenLoginFinish.setVisibility(View.GONE);
                            ivUdenMessage.setVisibility(View.GONE);
                            tvUdenMessage.setVisibility(View.VISIBLE);
                            tvUdenLoginFinish.setText("取消登录");
                            tvCloseUdenLoginActivity.setText("关闭");

                            tvUdenTitle.setText("您还未登录U盾");
                            tvUdenMessage.setText("请在电脑上登录U盾客户端开启数据保护");

                            ivUdenStatus.setImageResource(R.drawable.uden_no_login_computer);
                            ivUdenMessage.setImageResource(R.drawable.iv_no_bind_uden_message);

                            tvBuyUden.setText("购买U盾");
                            tvScanCode.setText("绑定U盾");
                            tvClearUden.setText("解绑U盾");
                        } else {//        已登录小觅U盾
                            llUdenNoBind.setVisibility(View.VISIBLE);
                            tvCloseUdenLoginActivity.setVisibility(View.VISIBLE);
                            tvScanCode.setVisibility(View.GONE);
                            tvBuyUden.setVisibility(View.GONE);
                            tvClearUden.setVisibility(View.VISIBLE);

                            tvUdenTitle.setVisibility(View.VISIBLE);
                            fbUdenLogin.setVisibility(View.GONE);
                            tvUdenLoginFinish.setVisibility(View.GONE);
                            ivUdenMessage.setVisibility(View.GONE);
                            tvUdenMessage.setVisibility(View.VISIBLE);
                            tvUdenLoginFinish.setText("取消登录");
                            tvCloseUdenLoginActivity.setText("关闭");

                            tvUdenTitle.setText("小觅U盾已登录");
                            tvUdenMessage.setText("如果不是本人操作，可以立即退出");

                            ivUdenStatus.setImageResource(R.drawable.uden_already_login_computer);
                            ivUdenMessage.setImageResource(R.drawable.iv_no_bind_uden_message);

                            tvBuyUden.setText("购买U盾");
                            tvScanCode.setText("绑定U盾");
                            // In this state the same tvClearUden button is relabelled but still
                            // calls uDenLogout, which sends exitUdByApp.
                            tvClearUden.setText("退出小觅U盾");
                        }


                    }

                }


            }


            @Override
            public void onFinished() {
                super.onFinished();
                // The loading view shown before the request is removed here whether the status
                // query succeeded or not.
                removeLoadView();
            }
        });
    }

}
