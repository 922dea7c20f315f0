/*
 * Runs the profile tab. On lazy creation it binds the views, shows or hides menu rows by the
 * stored role_id, and loads service contacts and web-page URLs from the first InitConfig row in
 * the local database. onClick sends each row to one of several actions: another screen, a confirm
 * dialog, the share popup, a QR scan or a signed web page. callServiceUrl and share build the
 * signed pages: they serialize the stored user identifiers to JSON, hash them through getCheckCode
 * and append both to a URL. Child screens report back through onActivityResult by request code,
 * and a local broadcast receiver can finish the host activity.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpCenterActivity;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.CaptureActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.cust.CustActivity;
import com.fenlavan.app.identify.activity.factory.AllFactoryActivity;
import com.fenlavan.app.identify.activity.factory.CheckCpyQualificationActivity;
import com.fenlavan.app.identify.activity.factory.CpyQualityCheckFailActivity;
import com.fenlavan.app.identify.activity.factory.FactoryInfoEditActivity;
import com.fenlavan.app.identify.activity.factory.UploadCpyQualificationActivity;
import com.fenlavan.app.identify.activity.factory.UploadSuccessActivity;
import com.fenlavan.app.identify.activity.factory.UserFactoryInfoActivity;
import com.fenlavan.app.identify.activity.notice.NoticeActivity;
import com.fenlavan.app.identify.activity.user.ModifyPwdActivity;
import com.fenlavan.app.identify.activity.user.PowerSetActivity;
import com.fenlavan.app.identify.activity.user.UserAllActivity;
import com.fenlavan.app.identify.activity.user.UserEditActivity;
import com.fenlavan.app.identify.activity.web.WebActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.MD5Util;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The share popup's root view and its three rows. showShare creates them on its first call and
     * reuses them on later calls.
     */
    private View contentView;
    private LinearLayout shareToWeChart;
    private LinearLayout shareToPyq;
    private LinearLayout shareExit;
    /**
     * Stays null until the first share tap. share checks for null before dismissing, because share
     * could otherwise run before the popup exists.
     */
    private PopupWindow popuWindow;
    /**
     * Created in onCreateViewLazy before initView runs, because initView uses it at once to read
     * InitConfig rows.
     */
    private DBUtil dbUtil;
    /**
     * Assigned only inside registerFinishReceiver. unregisterFinishReceiver touches it only while
     * isBroadCastRegistered is true, so it is never read before assignment.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private ImageView userAvatarIV;
    private TextView userNameTV;
    private TextView userRoleNameTV;
    private TextView changeFactoryTV;
    private TextView noticeTV;
    private SuperTextView factoryNameSTV;
    private SuperTextView createUserSTV;
    private SuperTextView factoryQualitySTV;
    private SuperTextView pointSTV;
    private SuperTextView servicePhoneSTV;
    private SuperTextView serviceQQSTV;
    private SuperTextView aboutSTV;
    private SuperTextView helpSTV;
    private SuperTextView pcRecorderSTV;
    private SuperTextView powerSTV;
    private SuperTextView shareAppSTV;
    private SuperTextView shareOrderSTV;
    private SuperTextView modifyCutSTV;
    private SuperTextView scanSTV;
    private SuperTextView modifyPwdSTV;
    private SuperTextView pcLoginOutSTV;
    private ImageView iv_sign_fragment_my;
    private FancyButton logoutBtn;
    /**
     * Starts as an empty string so that, when no config row exists, Utils.isNull sees it as empty
     * and the phone row is hidden.
     */
    private String service_phone = "";
    private String service_qq = "";
    /**
     * The URL fields below stay null until initView copies them from the first config row.
     * callServiceUrl returns early on an empty URL, and the about and PC-record rows open nothing
     * when their URL is empty.
     */
    private String pointH5_url;
    private String companyGold;
    private String workerScanForOrder;
    private String bossMonitoringReport;
    private String driverScanForOrder;
    private String bossReferralUrl;
    private String bossShareOrder;
    private String aboutXiaomi;
    private String aboutPcURL;

    //----------扫码登录-----------
    private String  scanResult;

    /**
     * Lazy creation from BaseFragment. The layout must be set before initView, because every
     * findViewById call there searches this content view.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_my);
        dbUtil = new DBUtil();
        initView();
    }

    /**
     * Binds views, attaches this fragment as the shared click listener, applies role-based
     * visibility, then fills the service rows from the stored config.
     */
    private void initView() {

        userAvatarIV = (ImageView) findViewById(R.id.userAvatarIV);
        userAvatarIV.setOnClickListener(this);
        userNameTV = (TextView) findViewById(R.id.userNameTV);
        userRoleNameTV = (TextView) findViewById(R.id.userRoleNameTV);
        changeFactoryTV = (TextView) findViewById(R.id.changeFactoryTV);
        noticeTV = (TextView) findViewById(R.id.noticeTV);
        userNameTV.setOnClickListener(this);
        factoryNameSTV = (SuperTextView) findViewById(R.id.factoryNameSTV);
        factoryNameSTV.setOnClickListener(this);
        factoryQualitySTV = (SuperTextView) findViewById(R.id.factoryQualitySTV);
        pointSTV = (SuperTextView) findViewById(R.id.pointSTV);
        createUserSTV = (SuperTextView) findViewById(R.id.createUserSTV);
        createUserSTV.setOnClickListener(this);
        powerSTV = (SuperTextView) findViewById(R.id.powerSTV);
        powerSTV.setOnClickListener(this);
        shareAppSTV = (SuperTextView) findViewById(R.id.shareAppSTV);
        shareAppSTV.setOnClickListener(this);
        shareOrderSTV = (SuperTextView) findViewById(R.id.shareOrderSTV);
        shareOrderSTV.setOnClickListener(this);
        pcRecorderSTV = (SuperTextView) findViewById(R.id.pcRecorderSTV);
        pcRecorderSTV.setOnClickListener(this);
        scanSTV = (SuperTextView) findViewById(R.id.scanSTV);
        scanSTV.setOnClickListener(this);
        modifyPwdSTV = (SuperTextView) findViewById(R.id.modifyPwdSTV);
        modifyPwdSTV.setOnClickListener(this);
        pcLoginOutSTV = (SuperTextView) findViewById(R.id.pcLoginOutSTV);
        pcLoginOutSTV.setOnClickListener(this);
        modifyCutSTV = (SuperTextView) findViewById(R.id.modifyCutSTV);
        modifyCutSTV.setOnClickListener(this);
        logoutBtn = (FancyButton) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        changeFactoryTV.setOnClickListener(this);
        noticeTV.setOnClickListener(this);
        iv_sign_fragment_my = (ImageView) findViewById(R.id.iv_sign_fragment_my);


        // The change-factory link is shown to every role.
        changeFactoryTV.setVisibility(View.VISIBLE);


        // Reads an empty string when no role is stored. The switch below then matches nothing, the
        // label keeps its layout text, and every visibility check falls to its default branch.
        String role_id = mLocalStorage.getString("role_id", "");

        // Maps role ids "1" to "9" to display labels. onResumeLazy sets the label again on every
        // resume and also maps "10".
        switch (role_id) {
            case "1":
                userRoleNameTV.setText("老板");
                break;
            case "2":
                userRoleNameTV.setText("厂长");
                break;
            case "3":
                userRoleNameTV.setText("录单员");
                break;
            case "4":
                userRoleNameTV.setText("工人");
                break;
            case "5":
                userRoleNameTV.setText("司机");
                break;
            case "6":
                userRoleNameTV.setText("库管员");
                break;
            case "7":
                userRoleNameTV.setText("计件员");
                break;
            case "8":
                userRoleNameTV.setText("财务");
                break;
            case "9":
                userRoleNameTV.setText("采购");
                break;
        }

        // Role "1" gets every management row. The quality and point rows get a click listener only
        // in this branch; for other roles they are hidden and never wired.
        if ("1".equals(role_id)) {
            iv_sign_fragment_my.setVisibility(View.GONE);
            createUserSTV.setVisibility(View.VISIBLE);
            powerSTV.setVisibility(View.VISIBLE);
            shareAppSTV.setVisibility(View.VISIBLE);
            shareOrderSTV.setVisibility(View.VISIBLE);
            factoryQualitySTV.setOnClickListener(this);
            pointSTV.setOnClickListener(this);
        } else if ("2".equals(role_id)) {
            createUserSTV.setVisibility(View.VISIBLE);
            factoryQualitySTV.setVisibility(View.GONE);
            pointSTV.setVisibility(View.GONE);
            powerSTV.setVisibility(View.GONE);
            shareAppSTV.setVisibility(View.GONE);
            shareOrderSTV.setVisibility(View.GONE);
            iv_sign_fragment_my.setVisibility(View.GONE);

        } else {
            createUserSTV.setVisibility(View.GONE);
            factoryQualitySTV.setVisibility(View.GONE);
            pointSTV.setVisibility(View.GONE);
            powerSTV.setVisibility(View.GONE);
            shareAppSTV.setVisibility(View.GONE);
            shareOrderSTV.setVisibility(View.GONE);
            iv_sign_fragment_my.setVisibility(View.GONE);
        }


        // The customer row is shown only to roles "8" and "1".
        if ("8".equals(role_id) || "1".equals(role_id)) {
            modifyCutSTV.setVisibility(View.VISIBLE);
        } else {
            modifyCutSTV.setVisibility(View.GONE);
        }

        // The scan-login row is hidden for roles "1" to "5" and shown for all others, including
        // "6" to "10" and an empty role.
        if ("1".equals(role_id) ||
                "2".equals(role_id) ||
                "3".equals(role_id) ||
                "4".equals(role_id) ||
                "5".equals(role_id)) {
            scanSTV.setVisibility(View.GONE);
        } else {
            scanSTV.setVisibility(View.VISIBLE);
        }
        // The PC-record row is hidden only for roles "4" and "5".
        if ("4".equals(role_id) ||
                "5".equals(role_id)) {
            pcRecorderSTV.setVisibility(View.GONE);
        } else {
            pcRecorderSTV.setVisibility(View.VISIBLE);
        }

        // Only the first InitConfig row is used. With a null or empty list, the phone and QQ
        // fields stay "" and every URL field stays null.
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            service_phone = config.get(0).getService_phone();
            service_qq = config.get(0).getService_qq();
            pointH5_url = config.get(0).getPointH5_url();
            aboutPcURL = config.get(0).getAboutPcURL();
            companyGold = config.get(0).getCompanyGold();
            bossReferralUrl = config.get(0).getBossReferralUrl();
            bossShareOrder = config.get(0).getBossShareSelectOrder();
            aboutXiaomi = config.get(0).getAboutXiaomi();
            driverScanForOrder = config.get(0).getDriverScanForOrder();
        }

        Log.e("pointH5_url", "----------------" + pointH5_url);
        Log.e("pointH5_url", "---companyGold-------------" + companyGold);
        Log.e("pointH5_url", "---bossMonitoringReport-----" + workerScanForOrder);
        Log.e("pointH5_url", "---bossMonitoringReport-----" + bossMonitoringReport);
        Log.e("pointH5_url", "---driverScanForOrder-----" + driverScanForOrder);
        Log.e("pointH5_url", "---bossShareOrder-----" + bossShareOrder);
        Log.e("pointH5_url", "---bossReferralUrl--------" + bossReferralUrl);
        Log.e("pointH5_url", "--aboutXiaomi--------------" + aboutXiaomi);
        Log.e("pointH5_url", "--aboutPcURL--------------" + aboutPcURL);


        // Service rows are bound after the config read, so their right-hand text can show the
        // loaded values at once.
        servicePhoneSTV = (SuperTextView) findViewById(R.id.servicePhoneSTV);
        servicePhoneSTV.setOnClickListener(this);
        pcRecorderSTV = (SuperTextView) findViewById(R.id.pcRecorderSTV);
        pcRecorderSTV.setOnClickListener(this);
        servicePhoneSTV.setRightString(service_phone);
        // The phone row is hidden when Utils.isNull reports the number empty, so a missing config
        // never shows a blank dialer entry.
        if (Utils.isNull(service_phone)) {
            servicePhoneSTV.setVisibility(View.GONE);
        } else {
            servicePhoneSTV.setVisibility(View.VISIBLE);
        }
        serviceQQSTV = (SuperTextView) findViewById(R.id.serviceQQSTV);
        serviceQQSTV.setOnClickListener(this);
        serviceQQSTV.setRightString(service_qq);
        // Same rule for the QQ row: it is visible only when a non-empty value was loaded.
        if (Utils.isNull(service_qq)) {
            serviceQQSTV.setVisibility(View.GONE);
        } else {
            serviceQQSTV.setVisibility(View.VISIBLE);
        }
        // The about and help rows are always visible. Their click handlers decide whether anything
        // opens.
        aboutSTV = (SuperTextView) findViewById(R.id.aboutSTV);
        helpSTV = (SuperTextView) findViewById(R.id.helpSTV);
        aboutSTV.setOnClickListener(this);
        helpSTV.setOnClickListener(this);

    }


    /**
     * Runs on every lazy resume, so a name, avatar, factory or role changed in other screens shows
     * up even without a result code.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();

        String user_name = mLocalStorage.getString("user_name", "");
        // Shows a placeholder text in place of an empty stored name.
        if (Utils.isNull(user_name)) {
            user_name = "您未设置姓名";
        }
        String user_icon = mLocalStorage.getString("user_icon", "");

        // The avatar falls back to the circular default drawable; ImageUtil.display receives the
        // stored icon value as it is.
        ImageUtil.display(userAvatarIV, user_icon, true, R.drawable.image_default_circle);
        userNameTV.setText(user_name + "");

        // The factory name comes from local storage, which the factory-editing and
        // factory-switching screens are expected to update.
        String factoryName = mLocalStorage.getString("factory_name", "");
        factoryNameSTV.setRightString(factoryName);

        String role_id = mLocalStorage.getString("role_id", "");

        // Same role-to-label mapping as in initView, with one more case for role "10".
        switch (role_id) {
            case "1":
                userRoleNameTV.setText("老板");
                break;
            case "2":
                userRoleNameTV.setText("厂长");
                break;
            case "3":
                userRoleNameTV.setText("录单员");
                break;
            case "4":
                userRoleNameTV.setText("工人");
                break;
            case "5":
                userRoleNameTV.setText("司机");
                break;
            case "6":
                userRoleNameTV.setText("库管员");
                break;
            case "7":
                userRoleNameTV.setText("计件员");
                break;
            case "8":
                userRoleNameTV.setText("财务");
                break;
            case "9":
                userRoleNameTV.setText("采购");
                break;
            case "10":
                userRoleNameTV.setText("股东");
                break;
        }

    }



    /**
     * One handler for every wired view, dispatched on view id. The bundle is filled only by the
     * factory-name branch.
     */
    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();
        mLocalStorage.getString("user_id", "");
        mLocalStorage.getString("user_phone", "");
        mLocalStorage.getString("user_password", "");
        mLocalStorage.getString("factory_id", "");
        mLocalStorage.getString("company_id", "");
        mLocalStorage.getString("u_name", "");

        switch (v.getId()) {
            // Tapping the name and tapping the avatar both open the user editor with request code
            // 101; onActivityResult then rereads the name and icon.
            case R.id.userNameTV:
                openActivityForResult(UserEditActivity.class, 101);
                break;
            case R.id.userAvatarIV:
                openActivityForResult(UserEditActivity.class, 101);
                break;
            case R.id.iv_sign_fragment_my://入城
                // Two-button confirm dialog. The first button only closes it; the second runs
                // goToSign.
                AlertDialog.showDialog(getContext(), "提示", "您确认入城吗？", "取消", "确定", new AlertDialogListener() {
                    @Override
                    public void onFirst(DialogInterface dialog) {

                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        goToSign();
                    }
                });

                break;

            case R.id.changeFactoryTV: //切换工厂
                // Opens the factory list with type 2, started from the host activity rather than
                // the fragment, using request code 111.
                Intent intent = new Intent(activity, AllFactoryActivity.class);
                intent.putExtra("type", 2);
                activity.startActivityForResult(intent, 111);
                break;
            case R.id.noticeTV: //公告
                openActivity(NoticeActivity.class);
                break;
            // Role "1" edits the company name directly. Other roles see read-only factory info and
            // rely on a broadcast to close the host.
            case R.id.factoryNameSTV:
                //点击设置工厂信息
                String role_id = mLocalStorage.getString("role_id", "");
                if ("1".equals(role_id)) {
                    // Editor setup: title, type 0, a 50-character limit and the current name as
                    // the starting text. Result code 102 refreshes the shown name.
                    bundle.putString("title", "公司名称");
                    bundle.putInt("type", 0);
                    bundle.putInt("maxLength", 50);
                    bundle.putString("info", mLocalStorage.getString("factory_name", ""));
                    openActivityForResult(FactoryInfoEditActivity.class, 102, bundle);
                } else {
                    //使用BroadcastReceiver处理finish
                    registerFinishReceiver();
                    openActivityForResult(UserFactoryInfoActivity.class, 103);
                }
                break;
            case R.id.factoryQualitySTV:
                //点击获取负责人和工厂名称
                decideToFactoryQuality();
                break;
            case R.id.pointSTV://点击进入积分商城
                // Opens the point shop page signed through callServiceUrl. Nothing happens when
                // the companyGold URL is empty.
                callServiceUrl(companyGold);
                break;
            case R.id.createUserSTV:
                //点击进入用户管理
                openActivity(UserAllActivity.class);
                break;
            case R.id.shareAppSTV:
                //分享app
                //判断手机有没有安装微信
                if (AppUtil.isInstallApp(activity, "com.tencent.mm")) {
                    showShare();
                } else {
                    Toast.makeText(activity, "系统检测您还未安装微信客户端，请安装后继续分享", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.shareOrderSTV:
                //分享订单
                shareOrder();
                break;
            case R.id.modifyCutSTV:
                //客户
                openActivity(CustActivity.class);
                break;
            case R.id.scanSTV:
                //扫描登陆
                scanQrCode();
                break;
            case R.id.modifyPwdSTV:
                //打开更改密码的界面
                openActivity(ModifyPwdActivity.class);
                break;
            case R.id.pcLoginOutSTV:
                //扫码退出
                AlertDialog.showDialog(getContext(), "提示", "确认退出吗？", "取消", "确定", new AlertDialogListener() {
                    @Override
                    public void onFirst(DialogInterface dialog) {

                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        pcLoginOut();
                    }
                });

                break;
            case R.id.servicePhoneSTV:
                //打开拨号页面
                List<String> list = new ArrayList<>();
                list.add("拨打" + " " + service_phone);
                AlertDialog.showBottomItemDialog(getContext(), list, "取消", new AlertDialogItemListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        AppUtil.call(getContext(), service_phone);
                    }

                    @Override
                    public void onBottomBtnClick() {

                    }
                });
                break;
            case R.id.powerSTV:
                //权限开通，开启个页面
                openActivity(PowerSetActivity.class);
                break;
            case R.id.pcRecorderSTV://查看电脑记录
                // The intent is always built, but it starts only when aboutPcURL is non-empty.
                String aboutPc = aboutPcURL;
                Intent aboutPcIntent = new Intent(activity, WebActivity.class);
                aboutPcIntent.putExtra("url", aboutPc);
                if (!Utils.isNull(aboutPcURL)) {
                    activity.startActivity(aboutPcIntent);
                }
                break;
            case R.id.helpSTV:
                //跳到客服中心
                openActivity(HelpCenterActivity.class);
                break;
            case R.id.aboutSTV:
                // Reads the installed versionName to add to the about page URL.
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packInfo = null;
                try {
                    packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                int versionCode = packInfo.versionCode;
                String app_package = activity.getPackageName();
                String version = packInfo.versionName;
                String url = aboutXiaomi;
                // The version is appended as a query parameter. With base URL B and versionName
                // 2.1, the opened URL is B?&version=2.1.
                url = url +"?"+"&version="+version;
                Intent intentAbout = new Intent(activity, WebActivity.class);
                intentAbout.putExtra("url", url);
                // The check uses the raw aboutXiaomi field, so a missing config URL opens nothing.
                if (!Utils.isNull(aboutXiaomi)) {
                    activity.startActivity(intentAbout);
                }

                break;
            case R.id.logoutBtn:
                //点击退出登陆
                AlertDialog.showDialog(getContext(), "提示", "确认退出当前帐号吗？", "取消", "确定", new AlertDialogListener() {
                    @Override
                    public void onFirst(DialogInterface dialog) {

                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        logout();
                    }
                });

                break;
        }

    }

    /**
     * Ends the scan-based PC session by posting codeLoginOut with the stored ids and an MD5 of the
     * stored password. A loading view covers the request until onFinished.
     */
    private void pcLoginOut() {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", mLocalStorage.getString("user_id", ""));
        map.put("roleId", mLocalStorage.getString("role_id", ""));
        map.put("factoryId", mLocalStorage.getString("factory_id", ""));
        map.put("companyId", mLocalStorage.getString("company_id", ""));
        map.put("userPassword", MD5Util.encode(mLocalStorage.getString("user_password", "")));
        HttpUtil.callService(activity, "codeLoginOut", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The body is parsed only when HttpUtil.checkResultToast accepts the response.
                // Both retCode branches show the server's retMsg.
                if (HttpUtil.checkResultToast(activity, result)) {

                    JSONObject object = JSON.parseObject(result);
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");

                    if (retCode == 0) {
                        toast(retMsg);
                    } else {
                        toast(retMsg);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs in onFinished so the loading view is removed whether or not the body was
                // accepted.
                removeLoadView();
            }
        });
    }

    /**
     * Order sharing opens the bossShareOrder page with the same signed parameters as the other web
     * pages.
     */
    private void shareOrder() {
        callServiceUrl(bossShareOrder);
    }

    /**
     * Shows the bottom share popup. The window dims to 70% opacity while it is open, and the
     * dismiss listener restores full opacity.
     */
    private void showShare() {
        Log.e("code", "--------------------点击分享");
        // The popup and its rows are inflated once and kept in fields. Later calls only show the
        // existing instance again.
        if (popuWindow == null) {
            contentView = LayoutInflater.
                    from(activity).inflate(R.layout.bottom_popuwindow, null);
            shareToWeChart = (LinearLayout) contentView.findViewById(R.id.shareToWeChart);
            shareToPyq = (LinearLayout) contentView.findViewById(R.id.shareToPyq);
            shareExit = (LinearLayout) contentView.findViewById(R.id.shareExit);
            popuWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // A transparent background, together with outside-touchable and focusable, lets a touch
        // outside or the back key dismiss the popup.
        ColorDrawable cd = new ColorDrawable(0x0000);
        popuWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        popuWindow.setOutsideTouchable(true);
        popuWindow.setFocusable(true);
        // Anchored to the parent of the share-app row and placed at the bottom of the window with
        // no offset.
        popuWindow.showAtLocation(((View) shareAppSTV.getParent()), Gravity.BOTTOM, 0, 0);
        popuWindow.update();

        // The dismiss and row listeners are set again on every call and replace the earlier ones,
        // so each tap keeps a single handler.
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });

        // The friend row shares with type 1 and the moments row with type 2. share closes the
        // popup itself.
        shareToWeChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("code", "--------------------微信分享");
                share(1);
            }
        });
        shareToPyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("code", "--------------------朋友圈分享");
                share(2);
            }
        });
        shareExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
            }
        });
    }

    /**
     * Share result callbacks: a toast on success and another on error; cancelling does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "非常抱歉，分享失败", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };



    /**
     * Builds the signed referral URL and hands it, with a fixed title, text and image, to the
     * share library for the chosen target.
     */
    private void share(int shareType) {
        // Closes the popup before sharing so it is not left over the app when the share screen
        // returns.
        if (popuWindow != null && popuWindow.isShowing()) {
            popuWindow.dismiss();
        }

        // Reads the versionName for the query string. getCheckCode reads the same value again on
        // its own.
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = packInfo.versionCode;
        String app_package = activity.getPackageName();
        String app_sign = "123456";
        String version = packInfo.versionName;
        String device = "android";

        // The signed payload here holds only the four ids. Unlike callServiceUrl, it carries no
        // password hash and no time parameter.
        Map<String, Object> paramMap = new HashMap<>();
        String role_id = mLocalStorage.getString("role_id", "");
        String user_id = mLocalStorage.getString("user_id", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        paramMap.put("userId", user_id);
        paramMap.put("roleId", role_id);
        paramMap.put("factoryId", factory_id);
        paramMap.put("companyId", company_id);

        String in = JSON.toJSONString(paramMap);
        // The check code is computed over the raw JSON, while the URL carries the URL-encoded form
        // of that same string.
        String check_code = getCheckCode(activity, in);

        String urlEncodeIn = "";
        try {
            // Java guarantees the UTF-8 charset, so this encoding call always succeeds and
            // urlEncodeIn does not stay empty.
            urlEncodeIn = URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Query order: app_package, app_sign, version, device, check_code, then the encoded JSON
        // as "in".
        String url = bossReferralUrl + "?" + "app_package=" + app_package + "&app_sign=" + app_sign + "&version=" + version + "&device=" + device + "&check_code=" + check_code + "&in=" + urlEncodeIn;

        String shareTitle = "这个“小秘”适合你！";
        String shareText = "员工在做什么？订单款项进度怎么样？拿起手机就知道！";
        String shareImage = "http://203.0.113.10:8080/res/zjs01.jpg";
        String shareUrl = url;

        Log.e("share", shareTitle);
        Log.e("share", shareText);
        Log.e("share", shareImage);
        Log.e("share", shareUrl);

        //shareType    如果为1点击的是微信好友分享,2朋友圈分享

        final ShareAction shareAction = new ShareAction(activity);

        // Each optional part is added only when it is non-null, non-empty and not the literal
        // "empty".
        if (shareTitle != null && !"".equals(shareTitle) && !"empty".equals(shareTitle)) {
            shareAction.withTitle(shareTitle);
        }
        if (shareText != null && !"".equals(shareText) && !"empty".equals(shareText)) {
            shareAction.withText(shareText);
        }

        //点击的是微信好友分享
        if (shareType == 1) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }

        //朋友圈分享
        if (shareType == 2) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        Log.e("shareUrl", shareUrl);
        if (shareUrl != null && !"".equals(shareUrl) && !"empty".equals(shareUrl)) {
            shareAction.withTargetUrl(shareUrl);
        }
        if (shareImage != null && !"".equals(shareImage) && !"empty".equals(shareImage)) {
            // The same image source is used both as the shared media and as its thumbnail.
            UMImage image = new UMImage(activity, shareImage);
            UMImage thumb = new UMImage(activity, shareImage);
            image.setThumb(thumb);

            shareAction.withMedia(image);
        }

        // Starts the share. Results come back through shareListener.
        shareAction.setCallback(shareListener).setCallback(shareListener).share();

    }

//  扫码登录

    private void scanQrCode() {
        Intent intent = new Intent();
        intent.setClass(activity, CaptureActivity.class);
        //清除掉相关的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 777);
    }

    /**
     * Parses the scanned text as JSON with a "type" field and a "jsonData" field that holds
     * further JSON, then posts to the endpoint the type selects.
     */
    private void scanLogin(String result) {
        JSONObject obj;
        try {
            // Text that is not JSON shows an invalid-code toast and sends no request.
            obj = JSON.parseObject(result);
        } catch (Exception e) {
            toast("无效二维码");
            return;
        }

        String type = obj.getString("type");
        String string = obj.getString("jsonData");

        JSONObject jsonDataObject;
        try {
            // jsonData must itself be parseable JSON. Otherwise the code is rejected the same way.
            jsonDataObject = JSON.parseObject(string);
        } catch (Exception e) {
            e.printStackTrace();
            toast("无效二维码");
            return;
        }

        //如果是二维码登录返回的是SessionId
        String sessionId = "";
        String orderId = "";
        String workingId = "";
        String serverUrl;

        // LOGIN sends sessionId as qrcodeKey to codeLogin. CODE_ORDER sends orderId to codeOrder.
        // CODE_WORKING sends orderId and workingId to codeWorking. Any other type is rejected
        // before the loading view appears.
        if ("LOGIN".equals(type)) {
            sessionId = jsonDataObject.getString("sessionId");
            serverUrl = "codeLogin";
        } else if ("CODE_ORDER".equals(type)) {
            orderId = jsonDataObject.getString("orderId");
            serverUrl = "codeOrder";
        } else if ("CODE_WORKING".equals(type)) {
            orderId = jsonDataObject.getString("orderId");
            workingId = jsonDataObject.getString("workingId");
            serverUrl = "codeWorking";
        } else {
            toast("无效二维码");
            return;
        }

        //登录接口
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", mLocalStorage.getString("user_id", ""));
        map.put("roleId", mLocalStorage.getString("role_id", ""));
        map.put("factoryId", mLocalStorage.getString("factory_id", ""));
        map.put("companyId", mLocalStorage.getString("company_id", ""));
        // The stored password is sent only as its MD5, together with the user, role, factory and
        // company ids.
        map.put("userPassword", MD5Util.encode(mLocalStorage.getString("user_password", "")));
        map.put("qrcodeKey", sessionId);
        map.put("orderId", orderId);
        map.put("workingId", workingId);
        Log.e("TAG", "sessionId--serverUrl--" + serverUrl);
        Log.e("TAG", "sessionId--orderId--" + orderId);
        Log.e("TAG", "sessionId--workingId--" + workingId);

        HttpUtil.callService(activity, serverUrl, map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // As in pcLoginOut, the server's retMsg is shown for success and for failure
                // alike.
                if (HttpUtil.checkResultToast(activity, result)) {

                    JSONObject object = JSON.parseObject(result);
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");

                    if (retCode == 0) {
                        toast(retMsg);
                    } else {
                        toast(retMsg);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The loading view shown before the request is removed when it finishes, whatever
                // the outcome.
                removeLoadView();
            }
        });

    }

//    扫码登录

    //判断工厂资质状态 并实现跳转
    private void decideToFactoryQuality() {
        String factory_id = mLocalStorage.getString("factory_id", "");
        String factory_name = mLocalStorage.getString("factory_name", "");
        Log.e("factory_id", "" + factory_id);
        if (!Utils.isNull(factory_id)) {
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("factory_id", factory_id);
            // factory_id and factory_name are never reassigned, which lets the callback capture
            // them.
            HttpUtil.callService(getActivity(), "getLicense", paramMap, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (HttpUtil.checkResultToast(getActivity(), result)) {
                        //是否已上传营业执照 0否 1是 legal_person
                        JSONObject outObj = JSON.parseObject(result).getJSONObject("out");
                        int isLicesse = outObj.getInteger("isLicense");
                        String legal_person = outObj.getString("legal_person");
                        String reason = outObj.getString("reason");

                        Log.e("isLicesse", "-------------" + isLicesse);
                        // isLicense 0 means no licence has been uploaded, so the upload screen
                        // opens with UPLOAD_TAG 1, the legal person and the factory ids.
                        if (isLicesse == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("UPLOAD_TAG", 1);
                            bundle.putString("legal_person", legal_person);
                            bundle.putString("factory_id", factory_id);
                            bundle.putString("factory_name", factory_name);
                            openActivity(UploadCpyQualificationActivity.class, bundle);
                        }
                        // With a licence uploaded, status picks the screen. 0 opens the success
                        // screen with UPLOAD_TAG 10. 1 opens the check screen with the licence and
                        // two ID image values. 2 opens the failure screen with the server's
                        // reason.
                        if (isLicesse == 1) {
                            // Any other status value, or an isLicense other than 0 or 1, opens
                            // nothing.
                            int status = outObj.getInteger("status");
                            if (status == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("UPLOAD_TAG", 10);
                                openActivity(UploadSuccessActivity.class, bundle);
                            } else if (status == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("UPLOAD_TAG", 1);
                                bundle.putString("legal_person", legal_person);
                                bundle.putString("factory_id", factory_id);
                                bundle.putString("factory_name", factory_name);
                                bundle.putString("license_image", outObj.getString("license_image"));
                                bundle.putString("iccid_image1", outObj.getString("iccid_image1"));
                                bundle.putString("iccid_image2", outObj.getString("iccid_image2"));
                                openActivity(CheckCpyQualificationActivity.class, bundle);
                            } else if (status == 2) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("UPLOAD_TAG", 1);
                                bundle.putString("legal_person", legal_person);
                                bundle.putString("factory_id", factory_id);
                                bundle.putString("factory_name", factory_name);
                                bundle.putString("reason", reason);
                                openActivity(CpyQualityCheckFailActivity.class, bundle);
                            }
                        }

                    }
                }

                @Override
                public void onFinished() {
                    // Removes the loading view in every case, including failed or rejected
                    // responses.
                    removeLoadView();
                    super.onFinished();
                }
            });

        }


    }

    //进城
    private void goToSign() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(activity, "addUserSigninlog", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Only an accepted response with retCode 0 swaps in the signed image and disables
                // clicks, so the same user cannot send it twice from this view.
                if (HttpUtil.checkResult(activity, result)) {
                    Log.e("TAGmysign", result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    int retCode = jsonObject.getInteger("retCode");
                    if (retCode == 0) {
                        iv_sign_fragment_my.setImageResource(R.drawable.has_already_sign);
                        iv_sign_fragment_my.setClickable(false);
                    }
                } else {
                    // The failure toast is shown only when HttpUtil.checkResult rejects the
                    // response. Transport errors go to onError, which adds nothing to the
                    // superclass.
                    toast("入城失败");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });

    }

    /**
     * delUserDevice must run before clear(), because it reads user_id from local storage; its
     * request is already built with those values when storage is wiped.
     */
    private void logout() {
        delUserDevice();
        mLocalStorage.clear();
        // Opens the login screen, then finishes the host activity so Back does not return to the
        // logged-out tab.
        openActivity(MyLoginActivity.class);
        getActivity().finish();
    }


    /**
     * Unregisters this device's push token for the user. It is skipped when either the stored user
     * id or IdentifyApplication.deviceToken is empty, and its response is ignored.
     */
    private void delUserDevice() {
        Log.e("delUserDevice", "delUserDevice");
        String user_id = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            if (!Utils.isNull(deviceToken)) {

                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                HttpUtil.callService(activity, "delUserDevice", params, new RequestCallBack());
            }
        }
    }

    /**
     * Handles child results by request code. 101 and 102 need RESULT_OK before the view refreshes
     * from local storage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String user_name = mLocalStorage.getString("user_name", "");
            String user_icon = mLocalStorage.getString("user_icon", "");
            ImageUtil.display(userAvatarIV, user_icon, true, R.drawable.image_default_circle);
            userNameTV.setText(user_name);
        }

        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            String factoryName = mLocalStorage.getString("factory_name", "");
            factoryNameSTV.setRightString(factoryName);
        }

        // A successful factory switch finishes the host activity.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            //切换工厂成功 退出
            activity.finish();
        }

        // Code 777 is the scanner. The QR text is read from the "result" extra, and an empty or
        // missing value is ignored.
        if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK) {
                scanResult = data.getExtras().getString("result");  //获取二维码内容
                Log.e("TAG", "" + scanResult + "");
                if (scanResult != null && !"".equals(scanResult)) {
                    scanLogin(scanResult);//记得扫码登录方法的执行
                }
            }
        }
    }

    /**
     * Registers a local receiver for MAIN_FINISH. The flag prevents a second registration while
     * one is active.
     */
    private void registerFinishReceiver() {
        //如果接受者没有注册则开始注册
        if (!isBroadCastRegistered) {
            mFinishBroadCastReceiver = new FinishBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("MAIN_FINISH");
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            mLocalBroadcastManager.registerReceiver(mFinishBroadCastReceiver, intentFilter);
            isBroadCastRegistered = true;
        }
    }

    /**
     * Unregisters only when registered, then clears the flag so registration can happen again
     * later.
     */
    private void unregisterFinishReceiver() {
        //如果接受者已经注册则注销接受者
        if (isBroadCastRegistered) {
            mLocalBroadcastManager.unregisterReceiver(mFinishBroadCastReceiver);
            isBroadCastRegistered = false;
        }
    }

    /**
     * Unregisters the receiver here if no broadcast arrived, so the local broadcast manager does
     * not keep a receiver for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        unregisterFinishReceiver();
        super.onDestroy();
    }

    //注册接收者
    private boolean isBroadCastRegistered = false;
    private FinishBroadCastReceiver mFinishBroadCastReceiver;

    /**
     * One-shot receiver: it unregisters itself on the first MAIN_FINISH it receives.
     */
    private class FinishBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isFinish defaults to false, so a broadcast without the extra only unregisters and
            // leaves the host activity open.
            boolean isFinish = intent.getBooleanExtra("isFinish", false);
            unregisterFinishReceiver();
            if (isFinish) {
                MyFragment.this.getActivity().finish();
            }
        }
    }



    //计算sign
    public static String getCheckCode(Context context, String paramsJson) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        String app_package = context.getPackageName();
        String device = "android";

        // The order of the parts must match the values placed in the query strings, because the
        // URL carries each part separately alongside this code.
        String srcString = app_package + app_sign + version  + device + paramsJson;
        String signature = MD5Util.encode(srcString);
        Log.e("TAG", "sessionId----" + signature);
        return signature;

    }



    /**
     * Opens a server page in WebActivity with signed user parameters. It returns at once when
     * serverUrl is empty.
     */
    private void callServiceUrl(String serverUrl){
        if (Utils.isNull(serverUrl)) {
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = packInfo.versionCode;
        String app_package = activity.getPackageName();
        String app_sign = "123456";
        String version = packInfo.versionName;
        String device = "android";
        // Milliseconds since the epoch, added to the query string but left out of the check-code
        // input.
        String time = new Date().getTime() + "";

        Map<String,Object> paramMap = new HashMap<>();

        String role_id = mLocalStorage.getString("role_id", "");
        String user_id = mLocalStorage.getString("user_id", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        // The stored password goes into the payload only as its MD5, under userPassword.
        String user_password = mLocalStorage.getString("user_password", "");
        paramMap.put("userId", user_id);
        paramMap.put("roleId", role_id);
        paramMap.put("factoryId", factory_id);
        paramMap.put("companyId", company_id);
        paramMap.put("userPassword", MD5Util.encode(user_password));

        // The payload is serialized once; the same string is hashed by getCheckCode and then
        // URL-encoded for the "in" parameter.
        String in = JSON.toJSONString(paramMap);
        String check_code = getCheckCode(activity, in);

        String urlEncodeIn = "";
        try {
            urlEncodeIn = URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Query order: app_package, app_sign, version, time, device, check_code and in. The only
        // differences from share are the time parameter and the password hash inside the payload.
        String url = serverUrl+"?"+"app_package="+app_package+"&app_sign="+app_sign+"&version="+version+"&time="+time+"&device="+device+"&check_code="+check_code+"&in="+urlEncodeIn;
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);

    }


}
