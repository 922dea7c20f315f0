/*
 * Builds the home dashboard and shows one of four panels, chosen by the stored role_id, filled
 * with order counts from the server. onCreateViewLazy reads page URLs from the first stored
 * InitConfig row, then initView binds only the chosen role's widgets. onResumeLazy and the refresh
 * buttons call getRemindData for roles other than "4" and getRemindEmployee for "4"; their
 * callbacks write the counts into those widgets. One onClick switch opens list, detail, web and
 * scanner screens. A scan comes back through request code 777 to scanLogin, which opens an order
 * screen, calls a server method through callService, or opens a signed web page through
 * callServiceUrl.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.CaptureActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.UdenLoginActivity;
import com.fenlavan.app.identify.activity.cust.CustPayListActivity;
import com.fenlavan.app.identify.activity.employee.StaffRankActivity;
import com.fenlavan.app.identify.activity.finance.FinanceManagerActivity;
import com.fenlavan.app.identify.activity.logistics.AllDeliveryActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MathDecideActivity;
import com.fenlavan.app.identify.activity.main.ShoppingMallActivity;
import com.fenlavan.app.identify.activity.order.AllOrderActivity;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.activity.order.OrderFinishActivity;
import com.fenlavan.app.identify.activity.order.OrderListActivity;
import com.fenlavan.app.identify.activity.order.OrderStatueListActivity;
import com.fenlavan.app.identify.activity.user.RemindSetActivity;
import com.fenlavan.app.identify.activity.web.WebActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.entify.WorkerRank;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.MD5Util;
import com.fenlavan.app.identify.util.ShowPopuWindow;
import com.fenlavan.app.identify.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that every widget bound with setOnClickListener(this) goes
 * through the single onClick switch. The refresh buttons use their own anonymous listeners,
 * because each one also starts the spin on its own icon.
 */
public class RemindFragment extends BaseFragment implements View.OnClickListener {

    private ShowPopuWindow showPopuWindow;
    private RelativeLayout rl_boss;
    private RelativeLayout rl_manager;
    private RelativeLayout rl_manager_wait_send;
    private RelativeLayout rl_recorder;
    private RelativeLayout rl_recorder_wait_send;
    private RelativeLayout rl_worker;
    private DBUtil dbUtil;
    /**
     * Both shop and school URLs come from the first InitConfig row. They stay null when no row is
     * stored.
     */
    private String urlShop;
    private String urlSchool;
    /**
     * Read from local storage in initView and compared as a string. Per the branch comments, "1"
     * is boss, "2" manager, "3" recorder and "4" worker. It decides which panel's widgets get
     * bound and which refresh request runs.
     */
    private String role_id;
    private Calendar calendar;
    private int month;

    private TextView tv_classification;
    private TextView tv_set;
    private TextView tv_scan;
    private TextView tv_title_string;
    private TextView tv_main_title;

    private TextView tv_boss_today_new_order;
    private TextView tv_boss_all_order;
    private TextView tv_boss_month_new_order;
    private TextView tv_manager_wait_send;
    private TextView tv_recorder_wait_send;

    private ImageView iv_boss_math_decide;
    private ImageView iv_boss_money_manage;
    private ImageView iv_boss_storage_manage;
    private ImageView iv_boss_performance_ranking;
    private ImageView iv_boss_share;
    private ImageView iv_boss_shop;
    private ImageView iv_boss_study;
    //管理端
    private TextView tv_manager_undistribute;
    private TextView tv_manager_rush_order;
    private TextView tv_manager_near_order;
    private TextView tv_manager_time_out_order;
    private TextView tv_recorder_all_order;
    private TextView tv_recorder_time_out_order;
    private TextView tv_manager_all_order;
    private TextView tv_manager_performance_ranking;
    private TextView tv_manager_shop;
    //记录员

    private TextView tv_recorder_today_new_order;
    private TextView tv_recorder_out_time_proj;
    private TextView tv_recorder_out_time_proj_num;
    private TextView tv_recorder_performance_ranking;
    private TextView tv_recorder_shop;
    //工人端
    private TextView tv_worker_my_not_complete;
    private TextView tv_worker_my_complete;
    private TextView tv_worker_study;   //学习中心
    private TextView tv_worker_print;   //打印
    private TextView tv_performance_first_name;
    private TextView tv_performance_first_order_num;
    private TextView tv_performance_second_name;
    private TextView tv_performance_second_order_num;
    private TextView tv_performance_third_name;
    private TextView tv_performance_third_order_num;
    private TextView tv_performance_current_name;
    private TextView tv_performance_current_order_num;
    private TextView tv_current_worker_rank;
    private LinearLayout ll_worker_all_performance;
    /**
     * Worker counts and flags from the last successful getRemindEmployee response. They start at 0
     * and empty, and they keep their old values after a failed request, because displayWorkerData
     * reads them after every request.
     */
    private int workerMyNotCompleteOrderNum = 0;
    private int workerMyCompletedOrderNum = 0;
    private String workerMonthDate = "";
    private String getClassRoomWork = "";

    private TextView managerLivingTV;
    private TextView workLivingTV;
    private TextView refreshWorkerDataTV;
    private TextView refreshManagerDataTV;
    private TextView refreshRecorderDataTV;
    private TextView refreshBossDataTV;
    private TextView tv_manager_study; //管理员学习中心
    private TextView tv_recorder_study; //记录员端学习中心
    private TextView tv_recorder_print;

    private LinearLayout scanBossLL;
    private LinearLayout scanManagerLL;
    private LinearLayout scanRecoderLL;
    private LinearLayout refreshWorkerLL;
    private LinearLayout refreshManagerLL;
    private LinearLayout refreshRecorderLL;
    private LinearLayout refreshBossLL;

    private ImageView refreshWorkerIV;
    private ImageView refreshManagerIV;
    private ImageView refreshRecorderIV;
    private ImageView refreshBossIV;
    private RelativeLayout managerRushOrderLayout;
    private RelativeLayout managerNearOrderLayout;
    private RelativeLayout managerTimeoutOrderLayout;
    private RelativeLayout rl_manager_undistribute;
    private TextView recorderLivingTV;
    private TextView recoderLivingTV;
    //获取布局加载动画
    private Animation mPeratingAnim;


    private RelativeLayout recorderTodayOrderLayout;
    private RelativeLayout recorderAllOrderLayout;
    private RelativeLayout recorderTimeOutOrderLayout;

    private RelativeLayout bossAllOrderLayout;
    private RelativeLayout bossTodayNewOrderLayout;
    private RelativeLayout bossMonthNewOrderLayout;

    /**
     * Last non-empty text returned by the scanner, kept after onActivityResult hands it to
     * scanLogin.
     */
    private String scanResult;
    /**
     * Ranking list from the last successful worker request. It is null until then, which makes
     * displayWorkerData skip the ranking rows entirely.
     */
    List<WorkerRank> workerRanks;
    /**
     * The three page URLs read from InitConfig are later passed to callServiceUrl. If Utils.isNull
     * reports one as missing, callServiceUrl returns without opening anything.
     */
    private String workerScanForOrder;
    private String bossMonitoringReport;
    private String printTaskPage;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout has to be set before initView, because every findViewById there looks up
        // views in this layout.
        setContentView(R.layout.fragment_remind_v2);
        //注册订单状态变化广播
        activity.registerReceiver(mOrderStateReceiver, new IntentFilter("order_statue_change"));
        // Only the first InitConfig row is read, so extra rows have no effect. With no rows, all
        // five URL fields stay null.
        dbUtil = new DBUtil();
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            urlShop = config.get(0).getWarehouse_url();
            urlSchool = config.get(0).getClassroom_url();
            workerScanForOrder = config.get(0).getWorkerScanForOrder();
            bossMonitoringReport = config.get(0).getBossMonitoringReport();
            printTaskPage = config.get(0).getPrintTaskPage();
            Log.e("urlShop", "urlSchool--获取的--" + urlSchool);
            Log.e("urlShop", "urlShop----" + urlShop);
            Log.e("urlShop", "bossMonitoringReport----" + bossMonitoringReport);
            Log.e("urlShop", "printTaskPage ----" + printTaskPage);
            Log.e("urlShop", "workerScanForOrder----" + workerScanForOrder);
        }
        // initView runs after the config fields are set, but nothing in it reads them. They are
        // read later, on clicks and scans.
        initView();
    }


    private void initView() {
        // Calendar.MONTH counts from 0, so the +1 gives the usual month number: in March get
        // returns 2 and month becomes 3.
        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH) + 1;
        tv_classification = (TextView) findViewById(R.id.tv_classification);
        tv_classification.setOnClickListener(this);
        tv_set = (TextView) findViewById(R.id.tv_set);
        tv_set.setOnClickListener(this);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        tv_scan.setOnClickListener(this);

        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_title_string = (TextView) findViewById(R.id.tv_title_string);

        rl_boss = (RelativeLayout) findViewById(R.id.rl_boss);
        rl_manager = (RelativeLayout) findViewById(R.id.rl_manager);
        rl_recorder = (RelativeLayout) findViewById(R.id.rl_recorder);
        rl_worker = (RelativeLayout) findViewById(R.id.rl_worker);


        // An empty or unknown role matches none of the four branches below. In that case the
        // panels keep their layout visibility, no role widgets are bound, and the display code
        // finds no matching branch either.
        role_id = mLocalStorage.getString("role_id", "");

        // Hidden unless the role is boss, because its click casts the host activity to
        // MainBossActivity to open the left menu.
        tv_classification.setVisibility(View.GONE);
        //老板端
        if ("1".equals(role_id)) {
            tv_classification.setVisibility(View.VISIBLE);
            rl_boss.setVisibility(View.VISIBLE);
            rl_manager.setVisibility(View.GONE);
            rl_recorder.setVisibility(View.GONE);
            rl_worker.setVisibility(View.GONE);
            tv_main_title.setText("当月订单");
            tv_title_string.setText("小觅助您实时监测订单进度");
            tv_set.setVisibility(View.GONE);
            initBossView();
        }

        //管理端
        if ("2".equals(role_id)) {
            rl_boss.setVisibility(View.GONE);
            rl_manager.setVisibility(View.VISIBLE);
            rl_recorder.setVisibility(View.GONE);
            rl_worker.setVisibility(View.GONE);
            tv_main_title.setText("当月订单");
            tv_title_string.setText("小觅助您实时监测订单状态");
            tv_set.setVisibility(View.GONE);
            initManagerView();
        }

        //记录员
        if ("3".equals(role_id)) {
            rl_boss.setVisibility(View.GONE);
            rl_manager.setVisibility(View.GONE);
            rl_recorder.setVisibility(View.VISIBLE);
            rl_worker.setVisibility(View.GONE);
            tv_main_title.setText("当月订单");
            tv_title_string.setText("小觅助您实时监测订单状态");
            tv_set.setVisibility(View.GONE);
            initRecorderView();

        }
        //工人
        if ("4".equals(role_id)) {
            rl_boss.setVisibility(View.GONE);
            rl_manager.setVisibility(View.GONE);
            rl_recorder.setVisibility(View.GONE);
            rl_worker.setVisibility(View.VISIBLE);
            tv_main_title.setText("当前任务");
            tv_title_string.setText("小觅助您实时管理工作进度");
            tv_set.setVisibility(View.GONE);
            initWorkerView();
        }
        //获取布局加载动画
        mPeratingAnim = AnimationUtils.loadAnimation(activity, R.anim.tip);
        //插值器，LinearInterpolator为匀速
        LinearInterpolator lin = new LinearInterpolator();
        // The animation is loaded last, so the refresh buttons bound above only start it after
        // initView has finished. Before that, startRefreshAnimation and stopFaceAnimation would
        // see null and just log.
        mPeratingAnim.setInterpolator(lin);
    }

    /**
     * Binds the worker panel: the two personal order counts, three ranking rows, the user's own
     * rank row, the print and study entries, and the refresh button.
     */
    private void initWorkerView() {
        //绑定初始控件
        tv_worker_my_not_complete = (TextView) findViewById(R.id.tv_worker_my_not_complete);
        tv_worker_my_complete = (TextView) findViewById(R.id.tv_worker_my_complete);
        tv_performance_first_name = (TextView) findViewById(R.id.tv_performance_first_name);
        tv_performance_first_order_num = (TextView) findViewById(R.id.tv_performance_first_order_num);
        tv_performance_second_name = (TextView) findViewById(R.id.tv_performance_second_name);
        tv_performance_second_order_num = (TextView) findViewById(R.id.tv_performance_second_order_num);
        tv_performance_third_name = (TextView) findViewById(R.id.tv_performance_third_name);
        tv_performance_third_order_num = (TextView) findViewById(R.id.tv_performance_third_order_num);
        tv_performance_current_name = (TextView) findViewById(R.id.tv_performance_current_name);
        tv_performance_current_order_num = (TextView) findViewById(R.id.tv_performance_current_order_num);
        tv_current_worker_rank = (TextView) findViewById(R.id.tv_current_worker_rank);
        ll_worker_all_performance = (LinearLayout) findViewById(R.id.ll_worker_all_performance);
        tv_worker_print = (TextView) findViewById(R.id.tv_worker_print);
        tv_worker_study = (TextView) findViewById(R.id.tv_worker_study);
        workLivingTV = (TextView) findViewById(R.id.workLivingTV);
        refreshWorkerDataTV = (TextView) findViewById(R.id.refreshWorkerDataTV);
        refreshWorkerLL = (LinearLayout) findViewById(R.id.refreshWorkerLL);
        refreshWorkerIV = (ImageView) findViewById(R.id.refreshWorkerIV);
        // A worker refresh reloads through getRemindEmployee and starts the spin. That request's
        // onFinished stops the spin whatever the outcome.
        refreshWorkerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkerData();
                startRefreshAnimation(refreshWorkerIV);
            }
        });
        //绑定事件
        tv_worker_print.setOnClickListener(this);
        tv_worker_study.setOnClickListener(this);
        ll_worker_all_performance.setOnClickListener(this);
        tv_worker_my_not_complete.setOnClickListener(this);
        tv_worker_my_complete.setOnClickListener(this);
    }

    /**
     * Binds the manager panel: four order-status counters with their tappable rows, the
     * waiting-to-send badge, the study and ranking entries, and the scan and refresh buttons.
     */
    private void initManagerView() {
        //绑定初始控件
        managerLivingTV = (TextView) findViewById(R.id.managerLivingTV);
        tv_manager_undistribute = (TextView) findViewById(R.id.tv_manager_undistribute);
        tv_manager_rush_order = (TextView) findViewById(R.id.tv_manager_rush_order);
        tv_manager_near_order = (TextView) findViewById(R.id.tv_manager_near_order);
        tv_manager_time_out_order = (TextView) findViewById(R.id.tv_manager_time_out_order);

        tv_manager_wait_send = (TextView) findViewById(R.id.tv_manager_wait_send);
        rl_manager_wait_send = (RelativeLayout) findViewById(R.id.rl_manager_wait_send);
        tv_manager_all_order = (TextView) findViewById(R.id.tv_manager_all_order);
        tv_manager_performance_ranking = (TextView) findViewById(R.id.tv_manager_performance_ranking);
        tv_manager_study = (TextView) findViewById(R.id.tv_manager_study);

        managerRushOrderLayout = (RelativeLayout) findViewById(R.id.managerRushOrderLayout);
        managerNearOrderLayout = (RelativeLayout) findViewById(R.id.managerNearOrderLayout);
        managerTimeoutOrderLayout = (RelativeLayout) findViewById(R.id.managerTimeoutOrderLayout);
        rl_manager_undistribute = (RelativeLayout) findViewById(R.id.rl_manager_undistribute);

        //刷新
        refreshManagerDataTV = (TextView) findViewById(R.id.refreshManagerDataTV);
        refreshManagerLL = (LinearLayout) findViewById(R.id.refreshManagerLL);
        refreshManagerIV = (ImageView) findViewById(R.id.refreshManagerIV);
        // Manager refresh reuses the shared getRemindData request. Its onFinished stops whichever
        // of the three non-worker refresh icons are bound.
        refreshManagerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initOrtherData();
                startRefreshAnimation(refreshManagerIV);
            }
        });
        scanManagerLL = (LinearLayout) findViewById(R.id.scanManagerLL);
        scanManagerLL.setOnClickListener(this);
        //绑定事件
        rl_manager_wait_send.setOnClickListener(this);
        tv_manager_performance_ranking.setOnClickListener(this);
        tv_manager_study.setOnClickListener(this);
        tv_manager_all_order.setOnClickListener(this);

        managerRushOrderLayout.setOnClickListener(this);
        managerNearOrderLayout.setOnClickListener(this);
        managerTimeoutOrderLayout.setOnClickListener(this);
        rl_manager_undistribute.setOnClickListener(this);

    }

    /**
     * Binds the recorder panel: today's and all orders, the overdue count, the receivables badge,
     * the waiting-to-send badge, and the study, print, scan and refresh entries.
     */
    private void initRecorderView() {
        //绑定初始控件
        tv_recorder_today_new_order = (TextView) findViewById(R.id.tv_recorder_today_new_order);
        tv_recorder_all_order = (TextView) findViewById(R.id.tv_recorder_all_order);
        tv_recorder_time_out_order = (TextView) findViewById(R.id.tv_recorder_time_out_order);
        tv_recorder_wait_send = (TextView) findViewById(R.id.tv_recorder_wait_send);
        rl_recorder_wait_send =(RelativeLayout)findViewById(R.id.rl_recorder_wait_send);
        tv_recorder_out_time_proj = (TextView) findViewById(R.id.tv_recorder_out_time_proj);
        tv_recorder_out_time_proj_num = (TextView) findViewById(R.id.tv_recorder_out_time_proj_num);
        tv_recorder_performance_ranking = (TextView) findViewById(R.id.tv_recorder_performance_ranking);
        tv_recorder_study = (TextView) findViewById(R.id.tv_recorder_study);
        tv_recorder_print = (TextView) findViewById(R.id.tv_recorder_print);
        recorderLivingTV = (TextView) findViewById(R.id.recorderLivingTV);

        recorderTodayOrderLayout = (RelativeLayout) findViewById(R.id.recorderTodayOrderLayout);
        recorderAllOrderLayout = (RelativeLayout) findViewById(R.id.recorderAllOrderLayout);
        recorderTimeOutOrderLayout = (RelativeLayout) findViewById(R.id.recorderTimeOutOrderLayout);

        refreshRecorderDataTV = (TextView) findViewById(R.id.refreshRecorderDataTV);
        refreshRecorderLL = (LinearLayout) findViewById(R.id.refreshRecorderLL);
        refreshRecorderIV = (ImageView) findViewById(R.id.refreshRecorderIV);
        // Recorder refresh goes through the same getRemindData request and the same icon-stopping
        // loop as the manager and boss panels.
        refreshRecorderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initOrtherData();
                startRefreshAnimation(refreshRecorderIV);
            }
        });
        scanRecoderLL = (LinearLayout) findViewById(R.id.scanRecoderLL);
        scanRecoderLL.setOnClickListener(this);
        tv_recorder_performance_ranking.setOnClickListener(this);
        recorderTodayOrderLayout.setOnClickListener(this);
        recorderAllOrderLayout.setOnClickListener(this);
        recorderTimeOutOrderLayout.setOnClickListener(this);
        tv_recorder_out_time_proj.setOnClickListener(this);
        rl_recorder_wait_send.setOnClickListener(this);
        tv_recorder_study.setOnClickListener(this);
        tv_recorder_print.setOnClickListener(this);

    }


    /**
     * Binds the boss panel: three order counters with their tappable rows, seven icon entries for
     * statistics, finance, reports, ranking, finished orders, shop and study, plus the scan and
     * refresh buttons.
     */
    private void initBossView() {
        //绑定初始控件
        tv_boss_today_new_order = (TextView) findViewById(R.id.tv_boss_today_new_order);
        tv_boss_all_order = (TextView) findViewById(R.id.tv_boss_all_order);
        tv_boss_month_new_order = (TextView) findViewById(R.id.tv_boss_month_new_order);
        iv_boss_math_decide = (ImageView) findViewById(R.id.iv_boss_math_decide);
        iv_boss_money_manage = (ImageView) findViewById(R.id.iv_boss_money_manage);
        iv_boss_storage_manage = (ImageView) findViewById(R.id.iv_boss_storage_manage);
        iv_boss_performance_ranking = (ImageView) findViewById(R.id.iv_boss_performance_ranking);
        iv_boss_share = (ImageView) findViewById(R.id.iv_boss_share);
        iv_boss_shop = (ImageView) findViewById(R.id.iv_boss_shop);
        iv_boss_study = (ImageView) findViewById(R.id.iv_boss_study);
        bossAllOrderLayout = (RelativeLayout) findViewById(R.id.bossAllOrderLayout);
        bossTodayNewOrderLayout = (RelativeLayout) findViewById(R.id.bossTodayNewOrderLayout);
        bossMonthNewOrderLayout = (RelativeLayout) findViewById(R.id.bossMonthNewOrderLayout);

        refreshBossDataTV = (TextView) findViewById(R.id.refreshBossDataTV);
        refreshBossLL = (LinearLayout) findViewById(R.id.refreshBossLL);
        refreshBossIV = (ImageView) findViewById(R.id.refreshBossIV);
        // Boss refresh also calls getRemindData. displayOrtherData then fills only the boss
        // counters because of its role check.
        refreshBossLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initOrtherData();
                startRefreshAnimation(refreshBossIV);
            }
        });
        //扫一扫
        scanBossLL = (LinearLayout) findViewById(R.id.scanBossLL);
        scanBossLL.setOnClickListener(this);
        //绑定事件
        bossAllOrderLayout.setOnClickListener(this);
        bossTodayNewOrderLayout.setOnClickListener(this);
        bossMonthNewOrderLayout.setOnClickListener(this);
        iv_boss_math_decide.setOnClickListener(this);
        iv_boss_money_manage.setOnClickListener(this);
        iv_boss_storage_manage.setOnClickListener(this);
        iv_boss_performance_ranking.setOnClickListener(this);
        iv_boss_share.setOnClickListener(this);
        iv_boss_shop.setOnClickListener(this);
        iv_boss_study.setOnClickListener(this);

    }


    //onResume
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        //非工人角色获取订单统计数据，工人获取个人数据
        if (!"4".equals(role_id)) {
            // Runs on every resume, so the counts refresh after returning from a list or detail
            // screen without a manual tap. Roles "1" to "3" and unknown roles all take this path.
            initOrtherData();
        } else {
            Log.e("更新", "工人更新订单数据单数");
            getWorkerData();
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        mLocalStorage.clear();
        removeLoadView();
        openActivity(MyLoginActivity.class);
        activity.finish();
    }

    /**
     * 获取非工人数据数据
     */
    private void initOrtherData() {
        // The factory id is the only request parameter. When none is stored, an empty string is
        // sent.
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        // The callback runs later. The response's out field holds JSON text, which is parsed a
        // second time to get the counts object.
        HttpUtil.callService(getContext(), "getRemindData", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                removeLoadView();
                // Nothing is displayed unless checkResultToast accepts the result, so on a
                // rejected response the previous counts stay on screen.
                if (HttpUtil.checkResultToast(activity, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String outString = jsonObject.getString("out");
                    JSONObject outObj = JSON.parseObject(outString);
                    // Counts are displayed only when out parses to an object; when parseObject
                    // returns null, the screen is left unchanged.
                    if (outObj != null) {
                        displayOrtherData(outObj);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Only the current role's refresh icon was bound, so the other two fields are null
                // and get skipped. This lets one loop serve all three non-worker panels.
                for (View iv : new View[]{refreshBossIV, refreshManagerIV, refreshRecorderIV}) {
                    if (iv != null) stopFaceAnimation(iv);
                }
            }
        });

    }

    //显示除了工人端的数据
    private void displayOrtherData(JSONObject outObj) {
        // Each count is unboxed from Integer into int, so every one of these keys must be present
        // in out.
        int orderAll = outObj.getInteger("orderAll");
        int overTime_num = outObj.getInteger("overTime_num");
        int overPay_num = outObj.getInteger("overPay_num");
        int outDate_num = outObj.getInteger("outDate_num");
        int rush_num = outObj.getInteger("rush_num");
        int orderStatus1_num = outObj.getInteger("orderStatus1_num");
        int orderStatus2_num = outObj.getInteger("orderStatus2_num");
        int orderStatus3_num = outObj.getInteger("orderStatus3_num");
        int newOrderNum = outObj.getInteger("newOrder_num");
        int newMonthOrder_num = outObj.getInteger("newMonthOrder_num");
        int orderDistribut1_num = outObj.getInteger("orderDistribut1_num");
        // getClassRoom is compared to "1". That value shows the live badge for manager and
        // recorder, and swaps the boss study icon.
        String getClassRoom = outObj.getString("getClassRoom");
        //如果是管理端
        if ("2".equals(role_id)) {
            tv_manager_near_order.setText("" + outDate_num);
            tv_manager_rush_order.setText("" + rush_num);
            tv_manager_undistribute.setText("" + orderStatus1_num);
            tv_manager_time_out_order.setText("" + overTime_num);
            // The waiting-to-send badge hides at 0 and shows the number otherwise, capped as text.
            // For example, 42 shows "42" and 150 shows "99+".
            if (orderDistribut1_num == 0) {
                tv_manager_wait_send.setVisibility(View.GONE);
            } else {
                tv_manager_wait_send.setVisibility(View.VISIBLE);

            }
            if (orderDistribut1_num > 99) {
                tv_manager_wait_send.setText("99+");
            } else {
                tv_manager_wait_send.setText("" + orderDistribut1_num);
            }

            if ("1".equals(getClassRoom)) {
                managerLivingTV.setVisibility(View.VISIBLE);
            } else {
                managerLivingTV.setVisibility(View.GONE);
            }
        }
        //记录员
        if ("3".equals(role_id)) {
            // The recorder uses the same orderDistribut1_num rules as the manager: hidden at 0,
            // and "99+" above 99.
            if (orderDistribut1_num == 0) {
                tv_recorder_wait_send.setVisibility(View.GONE);
            } else {
                tv_recorder_wait_send.setVisibility(View.VISIBLE);
            }
            if (orderDistribut1_num > 99) {
                tv_recorder_wait_send.setText("99+");
            } else {
                tv_recorder_wait_send.setText("" + orderDistribut1_num);
            }
            tv_recorder_today_new_order.setText("" + newOrderNum);
            tv_recorder_all_order.setText("" + orderAll);
            // overPay_num drives the receivables badge. At 0 it is hidden; any other value is
            // shown as the number, with no 99 cap.
            if(overPay_num==0){
                tv_recorder_out_time_proj_num.setVisibility(View.GONE);
            } else {
                tv_recorder_out_time_proj_num.setVisibility(View.VISIBLE);
                tv_recorder_out_time_proj_num.setText("" + overPay_num);
            }
            tv_recorder_time_out_order.setText("" + overTime_num);

            if ("1".equals(getClassRoom)) {
                recorderLivingTV.setVisibility(View.VISIBLE);
            } else {
                recorderLivingTV.setVisibility(View.GONE);
            }
        }

        //老板端
        if ("1".equals(role_id)) {
            // The boss panel shows the three totals without a cap: all orders, new this month, and
            // new today.
            tv_boss_all_order.setText("" + orderAll);
            tv_boss_month_new_order.setText("" + newMonthOrder_num);
            tv_boss_today_new_order.setText("" + newOrderNum);

            if ("1".equals(getClassRoom)) {
                // A live classroom swaps in the live icon; any other getClassRoom value restores
                // the plain school icon.
                iv_boss_study.setImageResource(R.mipmap.living_icon);
            } else {
                iv_boss_study.setImageResource(R.mipmap.boss_school_icon);
            }
        }
        //工人端
        if ("4".equals(role_id)) {
            tv_worker_my_not_complete.setText("" + orderStatus2_num);
            tv_worker_my_complete.setText("" + orderStatus3_num);
            Log.e("更新", "数据");
        }
    }

    /**
     * 获取工人数据数据
     */
    private void getWorkerData() {
        //参数
        Map<String, Object> paramMap = new HashMap<>();
        String factory_id = mLocalStorage.getString("factory_id", "");
        paramMap.put("factory_id", factory_id);
        // getRemindEmployee returns the worker's own unfinished and finished counts, the live flag
        // and the ranking list, all inside the out string.
        HttpUtil.callService(getContext(), "getRemindEmployee", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                //判断返回结果
                if (HttpUtil.checkResult(activity, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    //返回数据
                    String outString = jsonObject.getString("out");
                    JSONObject out = JSON.parseObject(outString);
                    //未完成订单
                    workerMyNotCompleteOrderNum = out.getInteger("myOrderStatus2");
                    //已完成订单
                    workerMyCompletedOrderNum = out.getInteger("myOrderStatus3");
                    workerMonthDate = out.getString("monthDate");
                    //是否显示直播标识
                    getClassRoomWork = out.getString("getClassRoom");

                    // The array is written back to text and re-parsed into WorkerRank objects,
                    // replacing the whole previous list.
                    JSONArray rankingList = out.getJSONArray("RankingList");
                    workerRanks = JSON.parseArray(rankingList.toJSONString(), WorkerRank.class);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                stopFaceAnimation(refreshWorkerIV);
                //显示工人数据
                displayWorkerData();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });

    }

    //显示工人端所有的数据
    private void displayWorkerData() {
        // Only getClassRoom equal to "1" shows the live badge; null or any other text hides it.
        if ("1".equals(getClassRoomWork)) {
            workLivingTV.setVisibility(View.VISIBLE);
        } else {
            workLivingTV.setVisibility(View.GONE);
        }
        tv_worker_my_not_complete.setText("" + workerMyNotCompleteOrderNum);
        tv_worker_my_complete.setText("" + workerMyCompletedOrderNum);

        // Ranking rows are touched only after at least one successful worker request has set
        // workerRanks.
        if (workerRanks != null) {
            // Fills up to three podium rows. A list of 2 fills first and second and leaves the
            // third row's text as it was; an empty list changes none.
            int size = 3;
            if (workerRanks.size() < 3) {
                size = workerRanks.size();
            }
            String user_id = mLocalStorage.getString("user_id", "");
            for (int i = 0; i < size; i++) {
                WorkerRank workerRank = workerRanks.get(i);
                if (i == 0) {
                    tv_performance_first_name.setText(Utils.getNullString(workerRank.getUser_name()));
                    tv_performance_first_order_num.setText(Utils.getNullString(workerRank.getOrder_num()));
                }
                if (i == 1) {
                    tv_performance_second_name.setText(Utils.getNullString(workerRank.getUser_name()));
                    tv_performance_second_order_num.setText(Utils.getNullString(workerRank.getOrder_num()));
                }
                if (i == 2) {
                    tv_performance_third_name.setText(Utils.getNullString(workerRank.getUser_name()));
                    tv_performance_third_order_num.setText(Utils.getNullString(workerRank.getOrder_num()));
                }
            }
            // Searches the whole list, not just the top three, for the stored user_id. A match at
            // index 4 shows rank "5" with the name "我". With no match, the own-rank row keeps its
            // old text.
            for (int i = 0; i < workerRanks.size(); i++) {
                if (user_id.equals(workerRanks.get(i).getUser_id())) {
                    tv_current_worker_rank.setText("" + (i + 1));
                    tv_performance_current_name.setText("我");
                    tv_performance_current_order_num.setText(Utils.getNullString(workerRanks.get(i).getOrder_num()));
                }
            }
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // A fresh bundle is made for each click and carries only the extras set by the chosen
        // case.
        Bundle bundle = new Bundle();
        String user_id = mLocalStorage.getString("user_id", "");
        String user_phone = mLocalStorage.getString("user_phone", "");
        String user_password = mLocalStorage.getString("user_password", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        String u_name = mLocalStorage.getString("u_name", "");
        String factory_name = mLocalStorage.getString("factory_name", "");
        switch (v.getId()) {
            case R.id.tv_classification:
                ((MainBossActivity) activity).showLeftMenu();//调出左侧菜单
                break;
            case R.id.tv_set:
                openActivity(RemindSetActivity.class);
                break;
            // tv_scan is bound for every role, while the other three scan buttons exist only in
            // their role's panel. All four go to scanQrCode.
            case R.id.tv_scan:
            case R.id.scanBossLL:
            case R.id.scanManagerLL:
            case R.id.scanRecoderLL:
                scanQrCode();
                break;
            // order_value is paired with a title for the list screen: 5 today's new orders, 6 this
            // month's new orders, 1 rush, 2 near due, 3 overdue. Value 4 goes to
            // CustPayListActivity for this month's receivables.
            case R.id.bossTodayNewOrderLayout:
            case R.id.recorderTodayOrderLayout:
                //今日新增订单
                bundle.putString("title", "今日新增订单");
                bundle.putInt("order_value", 5);
                openActivity(OrderListActivity.class,bundle);
                break;
            case R.id.bossAllOrderLayout:
            // Boss, manager and recorder share one all-orders screen and pass no extras.
            case R.id.tv_manager_all_order:
            case R.id.recorderAllOrderLayout:
                //全部订单
                openActivity(AllOrderActivity.class);
                break;
            case R.id.bossMonthNewOrderLayout:
                //老板本月新增订单
                bundle.putString("title", "本月新增订单");
                bundle.putInt("order_value", 6);
                openActivity(OrderListActivity.class,bundle);
                break;

            case R.id.iv_boss_math_decide: //数据统计
                openActivity(MathDecideActivity.class);
                break;
            case R.id.iv_boss_money_manage: //财务管理
                openActivity(FinanceManagerActivity.class);
                break;
            case R.id.iv_boss_storage_manage: //监控报表
                bossMonitoringReport();
                break;
            // All four roles' ranking entries open the same StaffRankActivity with no extras.
            case R.id.iv_boss_performance_ranking: //人员绩效
            case R.id.tv_manager_performance_ranking: //管理端人员绩效
            case R.id.tv_recorder_performance_ranking: //记录员人员绩效
            case R.id.ll_worker_all_performance: //工人全部绩效
                openActivity(StaffRankActivity.class);
                break;
            case R.id.iv_boss_share: //已完成订单
                openActivity(OrderFinishActivity.class);
                break;

            case R.id.iv_boss_shop:  //U店
                // The shop entry builds its own Intent with an int status of -1 instead of using
                // openActivity.
                Intent uDenIntent = new Intent(activity, UdenLoginActivity.class);
                uDenIntent.putExtra("status", -1);
                activity.startActivity(uDenIntent);
                break;

            case R.id.iv_boss_study:  //学习中心
            case R.id.tv_manager_study: //管理端学习中心
            case R.id.tv_recorder_study: //记录员端学习中心
            case R.id.tv_worker_study: //工人端学习中心
                //是否有直播权限
                int live_flag = mLocalStorage.getInt("live_flag", 0);
                //显示底部选择
                if (live_flag == 1) {
                    ShowPopuWindow showPopuWindow = new ShowPopuWindow(activity);
                    showPopuWindow.showBottomSchoolSelect(tv_classification, urlSchool);
                } else {
                    // Each identity value goes through ShowPopuWindow.enc before it is joined.
                    // Because the string starts with "?", urlSchool is expected to carry no query
                    // of its own.
                    String userParamSchool = "?user_id=" + ShowPopuWindow.enc(user_id)
                            + "&user_phone=" + ShowPopuWindow.enc(user_phone)
                            + "&user_name=" + ShowPopuWindow.enc(u_name)
                            + "&user_pass=" + ShowPopuWindow.enc(user_password)
                            + "&factory_id=" + ShowPopuWindow.enc(factory_id)
                            + "&role_id=" + ShowPopuWindow.enc(role_id);
                    bundle.putString("url", urlSchool + userParamSchool);
                    Log.e("urlSchool", "urlSchool----" + urlSchool);
                    openActivity(ShoppingMallActivity.class, bundle);
                }
                break;
            // status_type is paired with a title for OrderStatueListActivity: 1 undistributed, 2
            // my unfinished, 3 my finished.
            case R.id.rl_manager_undistribute:
                //未分配订单
                bundle.putString("title", "未分配订单");
                bundle.putInt("status_type", 1);
                openActivity(OrderStatueListActivity.class, bundle);
                break;
            case R.id.managerRushOrderLayout:
                //加急订单
                bundle.putString("title", "加急订单");
                bundle.putInt("order_value", 1);
                openActivity(OrderListActivity.class,bundle);
                break;
            case R.id.managerNearOrderLayout:
                //临期订单
                bundle.putString("title", "临期订单");
                bundle.putInt("order_value", 2);
                openActivity(OrderListActivity.class,bundle);
                break;

            case R.id.managerTimeoutOrderLayout:
            case R.id.recorderTimeOutOrderLayout:
                //超时订单
                bundle.putString("title", "超时订单");
                bundle.putInt("order_value", 3);
                openActivity(OrderListActivity.class,bundle);
                break;
            // The manager and recorder waiting-to-send badges both lead to the delivery list.
            case R.id.rl_manager_wait_send: //快递寄送待发送跳转
            case R.id.rl_recorder_wait_send: //快递寄送待发送跳转
                openActivity(AllDeliveryActivity.class);
                break;
            case R.id.tv_recorder_out_time_proj: //本月待收款
                bundle.putString("title", "本月待收款");
                bundle.putInt("order_value", 4);
                openActivity(CustPayListActivity.class, bundle);
                break;
            case R.id.tv_recorder_print: //记录员打印文件
            // Recorder and worker printing both open the configured print page through
            // reportPrint.
            case R.id.tv_worker_print: //工人打印文件
                reportPrint();
                break;

            case R.id.tv_worker_my_not_complete: //我的未完成订单
                bundle.putString("title", "未完成订单");
                bundle.putInt("status_type", 2);
                openActivity(OrderStatueListActivity.class, bundle);
                break;
            case R.id.tv_worker_my_complete: //我的已完成订单
                bundle.putString("title", "已完成订单");
                bundle.putInt("status_type", 3);
                openActivity(OrderStatueListActivity.class, bundle);
                break;
        }
    }

    /**
     * 报表打印
     */
    private void reportPrint() {
        // Print and report pages carry no scan data. The session, order and working ids go as
        // empty strings, and only the stored user fields identify the request.
        String sessionId = "";
        String orderId = "";
        String workingId = "";
        String serverUrl = printTaskPage;
        callServiceUrl(sessionId, orderId, workingId, serverUrl);
    }

    //老板的报表监控
    private void bossMonitoringReport(){
        String sessionId = "";
        String orderId = "";
        String workingId = "";
        // Same flow as reportPrint, but it uses the boss monitoring report URL from InitConfig.
        String serverUrl = bossMonitoringReport;
        callServiceUrl(sessionId, orderId, workingId, serverUrl);
    }
    /**
     * 扫码操作
     */
    private void scanQrCode() {
        Intent intent = new Intent();
        intent.setClass(activity, CaptureActivity.class);
        // Request code 777 must match the check in onActivityResult, or the scan result is
        // ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 777);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled scans fall through without any action.
        if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns the decoded text in the result extra. Null or empty text is
                // dropped without a toast.
                scanResult = data.getExtras().getString("result");
                Log.e("TAG", "" + scanResult);
                if (scanResult != null && !"".equals(scanResult)) {
                    //将二维码转换成编号
                    scanLogin(scanResult);
                }
            }
        }
    }

    /**
     * 扫码登录
     *
     * @param result
     */
    private void scanLogin(String result) {
        // Reads role_id from storage again instead of using the field; both come from the same
        // key.
        String role_id = mLocalStorage.getString("role_id", "");
        JSONObject obj;
        try {
            // The QR text must be a JSON object with a type and a jsonData string, and jsonData is
            // itself JSON that gets parsed a second time. If either parse throws, the user sees
            // the invalid-code toast.
            obj = JSON.parseObject(result);
        }catch (Exception e){
            toast("无效二维码");
            return;
        }

        String type = obj.getString("type");
        String string = obj.getString("jsonData");
        //转为对象
        JSONObject jsonDataObject;
        try {
            jsonDataObject = JSON.parseObject(string);
        } catch (Exception e) {
            e.printStackTrace();
            toast("无效二维码");
            return;
        }
        String sessionId = "";
        String orderId = "";
        String factoryId = "";
        String workingId = "";
        String serverUrl = "";
        String factory_id = mLocalStorage.getString("factory_id", "");
        // A LOGIN code, for any role, sends its sessionId as qrcodeKey to the codeLogin service.
        if ("LOGIN".equals(type)) {
            sessionId = jsonDataObject.getString("sessionId");
            serverUrl = "codeLogin";
            callService(sessionId, orderId, workingId, serverUrl);
        } else if ("CODE_ORDER".equals(type)) {
            factoryId = jsonDataObject.getString("factoryId");
            orderId = jsonDataObject.getString("orderId");
            // Roles "1" to "3" never call the server for an order code. A code whose factoryId
            // differs from the stored factory_id is refused; otherwise OrderDetailActivity opens
            // with order_status 3. Other roles fall through to codeOrder.
            if ("1".equals(role_id) || "2".equals(role_id) || "3".equals(role_id)) {
                if (!factory_id.equals(factoryId)) {
                    toast("无效二维码");
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", orderId);
                    bundle.putInt("order_status", 3);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(activity, OrderDetailActivity.class);
                    activity.startActivity(intent, bundle);
                    return;
                }
            }
            // Reached only for roles outside "1" to "3". The orderId goes to codeOrder, with empty
            // session and working ids.
            serverUrl = "codeOrder";
            callService(sessionId, orderId, workingId, serverUrl);
        } else if ("CODE_WORKING".equals(type)) {
            orderId = jsonDataObject.getString("orderId");
            workingId = jsonDataObject.getString("workingId");
            factoryId = jsonDataObject.getString("factoryId");

            if ("1".equals(role_id) || "2".equals(role_id) || "3".equals(role_id)) {
                if (!factory_id.equals(factoryId)) {
                    toast("无效二维码");
                    return;
                } else {
                    // For roles "1" to "3", a working code from the same factory opens the order
                    // only when workingId is "1". Any other step id gets the invalid-code toast.
                    if ("1".equals(workingId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", orderId);
                        bundle.putInt("order_status", 3);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(activity, OrderDetailActivity.class);
                        activity.startActivity(intent, bundle);
                        return;
                    } else {
                        toast("无效二维码");
                        return;
                    }
                }
            } else if ("4".equals(role_id)) {
                serverUrl = workerScanForOrder;  //调用工人扫码接口
                callServiceUrl(sessionId, orderId, workingId, serverUrl);
            } else {
                serverUrl = "codeWorking";
                callService(sessionId, orderId, workingId, serverUrl);
            }

        } else {
            // Any other type, including a missing one, is rejected with the same toast.
            toast("无效二维码");
        }
    }

    /**
     * 拼接参数并在网页中打开
     *
     * @param sessionId
     * @param orderId
     * @param workingId
     * @param serverUrl
     */
    private void callServiceUrl(String sessionId, String orderId, String workingId, String serverUrl) {
        // Returns early without any feedback when Utils.isNull reports no URL, which covers config
        // rows that lack the page.
        if (Utils.isNull(serverUrl)) {
            return;
        }
        // Package info supplies the versionName that goes into both the query and the check code.
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = info.versionCode;//版本号
        String app_package = activity.getPackageName();
        String app_sign = "123456";
        String version = info.versionName;
        String device = "android";

        // The parameter map matches callService's map key for key, including the MD5 of the stored
        // password, so web pages and server methods receive the same identity fields.
        Map<String, Object> paramMap = new HashMap<>();
        String role_id = mLocalStorage.getString("role_id", "");
        String user_id = mLocalStorage.getString("user_id", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        String user_password = mLocalStorage.getString("user_password", "");
        paramMap.put("userId", user_id);
        paramMap.put("roleId", role_id);
        paramMap.put("factoryId", factory_id);
        paramMap.put("companyId", company_id);
        paramMap.put("userPassword", MD5Util.encode(user_password));
        paramMap.put("qrcodeKey", sessionId);
        paramMap.put("orderId", orderId);
        paramMap.put("workingId", workingId);
        // This exact JSON text is both signed and sent. check_code is computed over it before
        // encoding, so the two must come from the same string.
        String in = JSON.toJSONString(paramMap);
        String check_code = RemindFragment.getCheckCode(activity, in);
        String urlEncodeIn = "";
        try {
            // Only in is URL-encoded as UTF-8; the other query values are appended as they are. If
            // encoding threw, in would go out empty.
            urlEncodeIn = URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query order is app_package, app_sign, version, device, check_code, then in. The
        // first four are the same values that getCheckCode hashes.
        String url = serverUrl + "?" +
                "app_package=" + app_package +
                "&app_sign=" + app_sign +
                "&version=" + version +
                "&device=" + device +
                "&check_code=" + check_code +
                "&in=" + urlEncodeIn;
        //跳转
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Returns the MD5 of the package name, the app_sign literal, versionName, "android" and the
     * parameter JSON, joined with no separators. For package "p", version "2.0" and JSON "{}", the
     * hashed text is "p", then the literal, then "2.0android{}".
     */
    public static String getCheckCode(Context context, String paramsJson) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;

        int versionCode = info.versionCode;//版本号
        String app_sign = "123456";
        String app_package = context.getPackageName();
        String device = "android";
        String sessionId = "";
        // The sessionId variable is reused here only as the string to hash; it has nothing to do
        // with a scanned session.
        sessionId = app_package + app_sign + version + device + paramsJson;

        sessionId = MD5Util.encode(sessionId);
        Log.e("TAG", "sessionId----" + sessionId);
        return sessionId;
    }

    /**
     * 调用接口
     * @param sessionId
     * @param orderId
     * @param workingId
     * @param serverUrl
     */
    private void callService(String sessionId, String orderId, String workingId, String serverUrl) {
        // Shows the loading view before the request. onFinished removes it, so it goes away on
        // success and on failure.
        showDialogLoadView();
        String user_id = mLocalStorage.getString("user_id", "");
        String role_id = mLocalStorage.getString("role_id", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        String user_password = mLocalStorage.getString("user_password", "");
        Map<String, Object> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("roleId", role_id);
        map.put("factoryId", factory_id);
        map.put("companyId", company_id);
        map.put("userPassword", MD5Util.encode(user_password));
        // qrcodeKey carries the login session id. It is empty for order and working scans, which
        // fill orderId and workingId instead.
        map.put("qrcodeKey", sessionId);
        map.put("orderId", orderId);
        map.put("workingId", workingId);
        Log.e("TAG", "sessionId--serverUrl--" + serverUrl);
        Log.e("TAG", "sessionId--sessionId--" + sessionId);
        Log.e("TAG", "sessionId--orderId--" + orderId);
        Log.e("TAG", "sessionId--workingId--" + workingId);
        HttpUtil.callService(activity, serverUrl, map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Once checkResultToast accepts the result, the server's retMsg is toasted
                // whatever the retCode is.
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
                removeLoadView();
            }
        });
    }

    /**
     * Listens for the order_statue_change action registered in onCreateViewLazy. onReceive only
     * logs, so counts refresh through onResumeLazy and the refresh buttons.
     */
    private BroadcastReceiver mOrderStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("更新", "更新订单数据");
        }
    };

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Pairs with the registration in onCreateViewLazy. Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered, so the two hooks must run as a
        // pair.
        activity.unregisterReceiver(mOrderStateReceiver);
    }

    /**
     * 关闭动画 停止
     */
    private void stopFaceAnimation(View view) {
        // The passed view must not be null; the non-worker callback filters out null icons before
        // calling. clearAnimation stops the shared rotation on that view only.
        if (mPeratingAnim != null) {
            view.clearAnimation();
            Log.e("mPeratingAnim", "----------结束");
        } else {
            Log.e("mPeratingAnim", "----------null");
        }
    }

    /**
     * imageView开始旋转
     */
    private void startRefreshAnimation(View view) {
        // Starts the shared rotation on the given icon. It only logs when called before initView
        // has loaded the animation.
        if (mPeratingAnim != null) {
            view.startAnimation(mPeratingAnim);
            Log.e("mPeratingAnim", "----------开始");
        } else {
            Log.e("mPeratingAnim", "----------null");
        }
    }


}
