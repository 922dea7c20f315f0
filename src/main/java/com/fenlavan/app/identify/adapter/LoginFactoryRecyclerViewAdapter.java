/*
 * Shows one row per factory and role the user belongs to, and logs in again for the chosen pair
 * when a row is tapped. onBindViewHolder fills the row and attaches a click listener that calls
 * login with the row's factory_id and role_id. login posts the saved phone and password to the
 * "newLogin" service. On success it replaces the contents of LocalStorage with the returned user,
 * factory and invite fields, then calls saveUserDevice, which reads user_id back from that
 * storage, so the writes must come first. It then routes to the help splash or to the main screen
 * that openMain picks from the returned role id.
 */
package com.fenlavan.app.identify.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.LoginFactoryRole;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The credentials passed to the constructor are reused unchanged for every row's login request;
 * the rows themselves supply only factory and role ids.
 */
public class LoginFactoryRecyclerViewAdapter extends RecyclerView.Adapter<LoginFactoryRecyclerViewAdapter.ViewHolder> {

    private BaseActivity activity;
    private List<LoginFactoryRole> data;
    private final LocalStorage mLocalStorage;
    private String user_phone;
    private String user_password;
    private int type;//为2时登录后直接进入主页

    public LoginFactoryRecyclerViewAdapter(BaseActivity activity, List<LoginFactoryRole> data, String user_phone, String user_password, int type) {
        this.activity = activity;
        this.data = data;
        this.user_password = user_password;
        this.user_phone = user_phone;
        this.type = type;
        // One LocalStorage instance is shared by login and saveUserDevice, and saveUserDevice
        // reads back the values that login wrote.
        mLocalStorage = new LocalStorage(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_factory_role, parent, false);//创建布局
        return new ViewHolder(view);//返回holder
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LoginFactoryRole loginFactoryRole = data.get(position);
        Date createTime = loginFactoryRole.getCreate_time();
        holder.createTimeTV.setText(DateFormat.formatDateByType(createTime, 5));
        holder.factoryNameTV.setText(loginFactoryRole.getFactory_name());
        // Maps the role id string to a display label; ids outside "1" to "10" set no text on the
        // label.
        switch (loginFactoryRole.getRole_id()) {
            case "1":
                holder.roleNameTV.setText("老板");
                // Binding any row whose role is "1" writes the is_boss flag to CacheUtils just
                // from being displayed, before the user taps anything; nothing in this class sets
                // it back to false.
                CacheUtils.putBoolean(activity, "is_boss", true);
                break;
            case "2":
                holder.roleNameTV.setText("厂长");
                break;
            case "3":
                holder.roleNameTV.setText("录单员");
                break;
            case "4":
                holder.roleNameTV.setText("工人");
                break;
            case "5":
                holder.roleNameTV.setText("司机");
                break;
            case "6":
                holder.roleNameTV.setText("库管员");
                break;
            case "7":
                holder.roleNameTV.setText("计件员");
                break;
            case "8":
                holder.roleNameTV.setText("财务");
                break;
            case "9":
                holder.roleNameTV.setText("采购");
                break;
            case "10":
                holder.roleNameTV.setText("股东");
                break;
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the bound position and reads the list again at click time,
                // so the ids sent are those of whatever item sits at that index in data when the
                // row is tapped.
                login(data.get(position).getFactory_id(), data.get(position).getRole_id());
            }
        });
    }

    /**
     * 登录
     */
    private void login(String factory_id, final String role_id) {
        // The loading view shown here is removed by onFinished and onError.
        activity.showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("account", user_phone);
        paramMap.put("user_password", user_password);
        paramMap.put("device_token", IdentifyApplication.deviceToken);
        // change_factory is always sent as "1", alongside the tapped row's factory_id and role_id;
        // account and password come from the constructor and are the same for every row.
        paramMap.put("change_factory", "1");
        paramMap.put("factory_id", factory_id);
        paramMap.put("role_id", role_id);
        HttpUtil.callService(activity, "newLogin", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("pkpk", result);
                // Only a response that checkResultToast accepts is parsed; otherwise storage is
                // not touched and no screen is opened.
                if (HttpUtil.checkResultToast(activity, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    JSONObject outObj;
                    // All fields come from the "out" object. fastjson getInteger returns null for
                    // a missing key, and unboxing that null into int throws NullPointerException;
                    // a missing "invite" object below fails the same way.
                    outObj = obj.getJSONObject("out");
                    String user_id = outObj.getString("user_id");
                    String u_name = outObj.getString("u_name");
                    String user_name = outObj.getString("user_name");
                    // These locals shadow the adapter's user_phone field and login's factory_id
                    // and role_id parameters, so what is stored and the role passed to openMain
                    // come from the response, not from the tapped row.
                    String user_phone = outObj.getString("user_phone");
                    String group_id = outObj.getString("group_id");
                    String group_name = outObj.getString("group_name");
                    String user_icon = outObj.getString("user_icon");
                    int user_sex = outObj.getInteger("user_sex");

                    String role_name = outObj.getString("role_name");
                    String role_id = outObj.getString("role_id");
                    String factory_id = outObj.getString("factory_id");
                    String company_id = outObj.getString("company_id");
                    String factory_name = outObj.getString("factory_name");
                    String catchword = outObj.getString("catchword");
                    String spread_image = outObj.getString("spread_image");
                    // factory_slogan and factory_icon are read from the catchword and spread_image
                    // keys, so each of those two pairs of storage entries holds the same value.
                    String factory_slogan = outObj.getString("catchword");
                    String factory_icon = outObj.getString("spread_image");
                    int is_default = outObj.getInteger("is_default");
                    int is_Signinlog = outObj.getInteger("is_Signinlog");
                    int cust_show = outObj.getInteger("cust_show");
                    int live_flag = outObj.getInteger("live_flag");

                    JSONObject inviteObj = outObj.getJSONObject("invite");
                    int invite_status = inviteObj.getInteger("invite_status");
                    String invite_name = inviteObj.getString("invite_name");
                    String invite_username = inviteObj.getString("invite_username");
                    String invite_factory = inviteObj.getString("invite_factory");
                    String invite_code = inviteObj.getString("invite_code");
                    String invite_roleId = inviteObj.getString("invite_roleId");

                    // Storage is emptied before any write, so values from an earlier session that
                    // this response does not supply are not left behind next to the new ones.
                    mLocalStorage.clear();
                    //保存登陆信息
                    mLocalStorage.putString("user_id", user_id);
                    // The password is not part of the response; the value that was sent in the
                    // request is stored instead.
                    mLocalStorage.putString("user_password", user_password);
                    mLocalStorage.putString("u_name", u_name);
                    mLocalStorage.putString("user_name", user_name);
                    mLocalStorage.putString("user_phone", user_phone);
                    mLocalStorage.putString("group_id", group_id);
                    mLocalStorage.putString("group_name", group_name);
                    mLocalStorage.putString("user_icon", user_icon);
                    mLocalStorage.putInt("user_sex", user_sex);

                    //保存登陆角色/工厂信息
                    mLocalStorage.putString("role_id", role_id);
                    mLocalStorage.putString("role_name", role_name);
                    mLocalStorage.putString("factory_id", factory_id);
                    mLocalStorage.putString("company_id", company_id);
                    mLocalStorage.putString("factory_name", factory_name);
                    mLocalStorage.putString("factory_slogan", factory_slogan);
                    mLocalStorage.putString("factory_icon", factory_icon);
                    mLocalStorage.putInt("is_default", is_default);
                    mLocalStorage.putInt("is_Signinlog", is_Signinlog);
                    mLocalStorage.putInt("cust_show", cust_show);
                    mLocalStorage.putString("catchword", catchword);
                    mLocalStorage.putString("spread_image", spread_image);
                    //保存邀请信息
                    mLocalStorage.putInt("invite_status", invite_status);
                    mLocalStorage.putString("invite_name", invite_name);
                    mLocalStorage.putString("invite_username", invite_username);
                    mLocalStorage.putString("invite_factory", invite_factory);
                    mLocalStorage.putString("invite_code", invite_code);
                    mLocalStorage.putString("invite_roleId", invite_roleId);

                    mLocalStorage.putInt("live_flag", live_flag);

                    // This call must follow the puts, because saveUserDevice reads user_id and
                    // user_phone back from mLocalStorage.
                    saveUserDevice();

                    // Besides skipping the help splash check, the type 2 path marks the hosting
                    // activity's result as RESULT_OK before it opens the main screen.
                    if (LoginFactoryRecyclerViewAdapter.this.type == 2) {
                        activity.setResult(android.app.Activity.RESULT_OK); // MyFragment (request 111) then closes the old main screen
                        openMain(role_id);
                    } else {
                        // helplaunch defaults to true when it has never been stored, so the first
                        // login on a device opens HelpSplashActivity instead of a main screen; the
                        // flag is not changed here.
                        boolean isFirst = CacheUtils.getBoolean(LoginFactoryRecyclerViewAdapter.this.activity, "helplaunch", true);
                        if (isFirst) {
                            activity.openActivity(HelpSplashActivity.class, true);
                        } else {
                            openMain(role_id);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                // Removes the loading view shown at the start of login; onError does the same.
                super.onFinished();
                activity.removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                activity.removeLoadView();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (data == null) ? 0 : data.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item_factory_role layout and reused when
     * RecyclerView recycles the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView createTimeTV, factoryNameTV, roleNameTV;
        RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            roleNameTV = itemView.findViewById(R.id.roleNameTV);
            factoryNameTV = itemView.findViewById(R.id.factoryNameTV);
            createTimeTV = itemView.findViewById(R.id.createTimeTV);
        }
    }

    //保存用户设备
    private void saveUserDevice() {
        // When Utils.isNull reports the stored user_id or IdentifyApplication.deviceToken as null,
        // no registration request is sent.
        String user_id = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            Log.e("papapa", "papap");
            Log.e("deviceToken", deviceToken + "aaaaa");
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                params.put("user_phone", mLocalStorage.getString("user_phone", ""));
                Log.e("ssss",params.toString());
                // A plain RequestCallBack is passed, so this method does not inspect the result.
                HttpUtil.callService(activity, "saveUserDevice", params, new RequestCallBack());
            }
        }
    }

    /**
     * Role ids "1" to "5" each open their own main screen. Every other id, including "6" to "10"
     * and null, falls through to MainCommonActivity, and the same true flag is passed to
     * openActivity on every branch.
     */
    private void openMain(String role_id) {
        if ("1".equals(role_id)) {
            activity.openActivity(MainBossActivity.class, true);
        } else if ("2".equals(role_id)) {
            activity.openActivity(MainManagerActivity.class, true);
        } else if ("3".equals(role_id)) {
            activity.openActivity(MainRecordActivity.class, true);
        } else if ("4".equals(role_id)) {
            activity.openActivity(MainEmployeeActivity.class, true);//普通工人进入载入员工主页
        } else if ("5".equals(role_id)) {
            activity.openActivity(MainDriverActivity.class, true);//普通司机进入载入司机主页
        } else {
            activity.openActivity(MainCommonActivity.class, true);
        }
    }
}
