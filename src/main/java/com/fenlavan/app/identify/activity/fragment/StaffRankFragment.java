/*
 * Shows a monthly staff ranking for the current factory, with a header that holds the top three
 * entries, a month picker and a switch between worker and record clerk rankings. The stored
 * role_id is read before the view is built, and it decides which ranking is shown first and
 * whether the switch appears. Pull-to-refresh is the single path to loading: the switch, the date
 * picker and the first display only request a refresh, and the refresh listener calls loadData or
 * loadRecordData depending on isChange. Both loaders read selectDate, fill the shared
 * staffRankList in place and then rewrite the three header texts.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.adapter.RankRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.StaffRank;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职工排名
 */
public class StaffRankFragment extends BaseFragment {
    /**
     * Header labels for the first three entries of the most recently loaded list; each refresh
     * clears them before setting them again.
     */
    private TextView firstTV;
    private TextView secondTV;
    private TextView thirdTV;
    private TextView tv_time;
    private TextView roleNameTV;

    /**
     * Names the ranking now shown, while roleNameTV names the one the switch will change to.
     */
    private TextView currRoleNameTV;

    private LinearLayout changeLayout;
    private RankRecyclerViewAdapter adapter;
    private List<StaffRank> staffRankList;
    private XRecyclerView xRecyclerView;
    /**
     * Read from local storage. It picks the rankings offered, the adapter's mode and whether the
     * worker header shows amounts.
     */
    private String role_id;
    /**
     * Held as year-month text. Both loaders send it and also pass it to the adapter.
     */
    private String selectDate;//要查看的日期时间
    private int year;
    private int month;
    /**
     * Only assigned inside the date picker callback; initView uses its own local Calendar.
     */
    Calendar calendar;
    /**
     * When true the record clerk ranking is active. onRefresh reads it to choose which request to
     * send.
     */
    private boolean isChange = false;
    private int showType = -1;// 0工人， 1录单员

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_staff_rank);
        // Must be read before initView, which passes it to the adapter and branches on it.
        role_id = mLocalStorage.getString("role_id", "");
        initView();
    }

    private void initView() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added. Index 2 becomes 3 and is formatted as
        // "03".
        int mounthInt = calendar.get(Calendar.MONTH) + 1;
        month = mounthInt;
        String month = getMonth(mounthInt);
        selectDate = year + "-" + month;

        staffRankList = new ArrayList<>();
        xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setLoadingMoreEnabled(false);

        //头部
        View view = LayoutInflater.from(activity).inflate(R.layout.view_rank_header, null);
        secondTV = (TextView) view.findViewById(R.id.secondTV);
        thirdTV = (TextView) view.findViewById(R.id.thirdTV);
        firstTV = (TextView) view.findViewById(R.id.firstTV);

        currRoleNameTV = (TextView) view.findViewById(R.id.currRoleNameTV);
        roleNameTV = (TextView) view.findViewById(R.id.roleNameTV);
        changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);

        tv_time = (TextView) view.findViewById(R.id.tv_time);

        // The header is added as a list header, so the podium and controls scroll with the rows.
        xRecyclerView.addHeaderView(view);

        tv_time.setText(selectDate);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Every reload goes through this listener, so loading is chosen here by isChange and not
        // by the caller.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (isChange) {
                    loadRecordData();
                } else {
                    loadData();
                }
            }

            // Loading more is switched off during setup, so this stays empty.
            @Override
            public void onLoadMore() {
            }
        });
        // The adapter shares staffRankList. The loaders change that same list and then notify it,
        // and never replace it.
        adapter = new RankRecyclerViewAdapter(activity, staffRankList,role_id);
        xRecyclerView.setAdapter(adapter);


        // Roles "2" and "4" are fixed to the worker ranking and the switch is hidden.
        if ("2".equals(role_id) || "4".equals(role_id)) {//角色2、4只显示工人排名
            currRoleNameTV.setText("工人排名");
            changeLayout.setVisibility(View.GONE);
            isChange = false;
            showType = 0;
            adapter.setType(showType);
        } else {
            // Role "3" is fixed to the record clerk ranking, so isChange is true and refreshes
            // call loadRecordData.
            if ("3".equals(role_id)) {//角色3只显示录单员排名
                currRoleNameTV.setText("录单员排名");
                changeLayout.setVisibility(View.GONE);
                isChange = true;
                showType = 1;
                adapter.setType(showType);
            }else{//其他角色可切换工人和录单员排名
                // Other roles start with isChange false, so the first load is the worker ranking.
                // showType stays -1 and the adapter's type is not set until the switch is tapped.
                changeLayout.setVisibility(View.VISIBLE);
            }
        }

        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the two rankings, swapping both labels and the adapter type. It
                // then asks for a refresh so the list matches the new mode.
                if (isChange) {
                    roleNameTV.setText("录单员排名");
                    currRoleNameTV.setText("工人排名");
                    isChange = false;
                    showType = 0;
                    if (adapter != null) {
                        adapter.setType(showType);
                    }
                } else {
                    roleNameTV.setText("工人排名");
                    currRoleNameTV.setText("录单员排名");
                    isChange = true;
                    showType = 1;
                    if (adapter != null) {
                        adapter.setType(showType);
                    }
                }
                xRecyclerView.setRefreshing(true);
            }
        });
        // Requests the first load once the listener and adapter exist.
        xRecyclerView.setRefreshing(true);

        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate();
            }
        });
    }

    /**
     * Pads to two digits, so 3 gives "03" and 11 gives "11".
     */
    private String getMonth(int mounthInt) {
        if (mounthInt >= 10) {
            return mounthInt + "";
        } else {
            return "0" + mounthInt;
        }
    }

    /**
     * 日期选择
     */
    private void chooseDate() {
        // The picker offers only year and month.
        TimePickerView timePicker = new TimePickerView(this.activity, TimePickerView.Type.YEAR_MONTH);

        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String selectDateS = DateFormat.formatDateByType(date, 10);
                String yearS = DateFormat.formatDateByType(date, 11);
                int selectYear = Integer.parseInt(yearS);
                // Date.getMonth counts from zero, like Calendar.MONTH, so the two can be compared
                // directly.
                int selectMonth = date.getMonth();
                calendar = Calendar.getInstance();
                int currYear = calendar.get(Calendar.YEAR);
                int currMonth = calendar.get(Calendar.MONTH);
                // A later year, or the same year with a later month, is rejected. For example,
                // selected month index 6 against current index 5 in the same year shows the toast,
                // and selectDate stays as it was.
                if (selectYear > currYear || (selectYear == currYear && selectMonth > currMonth)) {//选择时间大于当前时间
                    toast("所选日期不能大于当前日期");
                } else {
                    tv_time.setText(selectDateS);
                    // Stored before the refresh request so the next loader call sends the new
                    // month.
                    selectDate = selectDateS;
                    xRecyclerView.setRefreshing(true);
                }
            }
        });
        timePicker.show();
    }

    /**
     * 加载录单员排名数据
     */
    private void loadRecordData() {
        // Always sends the factory id. The month is added only when selectDate is not null.
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));//工厂id
        if (selectDate != null) {
            map.put("selectDate", selectDate);//月份
            adapter.setSelectTime(selectDate);
        }
        HttpUtil.callService(activity, "getRankByRecordClerk", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Expects the result JSON to carry the rows as an array under "out". If that
                // parses to null, the list ends up empty.
                JSONObject jsonObject = JSON.parseObject(result);
                String data = jsonObject.getString("out");
                List<StaffRank> list = JSON.parseArray(data, StaffRank.class);
                // Cleared before adding so a refresh replaces rows instead of appending to them.
                staffRankList.clear();
                if (list != null) {
                    staffRankList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Cleared first so an empty or shorter list leaves the unused podium slots blank.
                firstTV.setText("");
                secondTV.setText("");
                thirdTV.setText("");
                if (list != null && list.size() > 0) {
                    StaffRank staffRank = list.get(0);
                    // Record clerk entries show the name, the order count with 单, and the sum in
                    // yuan padded by getFormatSum.
                    firstTV.setText(staffRank.getUser_name() + "-" + staffRank.getOrder_num() + "单\n￥" + getFormatSum(Utils.currencyFormatToYuan(staffRank.getOrder_sum())));

                    if (list.size() > 1) {
                        StaffRank staffRank1 = list.get(1);
                        secondTV.setText(staffRank1.getUser_name() + "-" + staffRank1.getOrder_num() + "单\n￥" + getFormatSum(Utils.currencyFormatToYuan(staffRank1.getOrder_sum())));
                    } else {
                        secondTV.setText("");
                    }

                    if (list.size() > 2) {
                        StaffRank staffRank2 = list.get(2);
                        thirdTV.setText(staffRank2.getUser_name() + "-" + staffRank2.getOrder_num() + "单\n￥" + getFormatSum(Utils.currencyFormatToYuan(staffRank2.getOrder_sum())));
                    } else {
                        thirdTV.setText("");
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the refresh indicator from the finish callback, so it stops after both
                // success and error.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The list is not cleared on error, so the rows from the previous load stay
                // visible.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载工人排名数据
     */
    private void loadData() {
        // Same request shape as loadRecordData, sent to the worker ranking service.
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));//工厂id
        if (selectDate != null) {
            map.put("selectDate", selectDate);//月份
            adapter.setSelectTime(selectDate);
        }
        HttpUtil.callService(activity, "getPerformanceRanking", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jsonObject = JSON.parseObject(result);
                String data = jsonObject.getString("out");
                List<StaffRank> list = JSON.parseArray(data, StaffRank.class);
                staffRankList.clear();
                if (list != null) {
                    staffRankList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                firstTV.setText("");
                secondTV.setText("");
                thirdTV.setText("");
                // For roles "2" and "4" the header shows only counts. For example, name "A" with
                // order_num 12 becomes "A-12件".
                if ("2".equals(role_id) || "4".equals(role_id)) {
                    //角色2、4不显示金额
                    if (list != null && list.size() > 0) {
                        StaffRank staffRank = list.get(0);
                        firstTV.setText(staffRank.getUser_name() + "-" + staffRank.getOrder_num() + "件");

                        if (list.size() > 1) {
                            StaffRank staffRank1 = list.get(1);
                            secondTV.setText(staffRank1.getUser_name() + "-" + staffRank1.getOrder_num() + "件");
                        } else {
                            secondTV.setText("");
                        }

                        if (list.size() > 2) {
                            StaffRank staffRank2 = list.get(2);
                            thirdTV.setText(staffRank2.getUser_name() + "-" + staffRank2.getOrder_num() + "件");
                        } else {
                            thirdTV.setText("");
                        }
                    }
                } else {
                    // Other roles also get the yuan amount on a second line, padded by
                    // getFormatSum.
                    if (list != null && list.size() > 0) {
                        StaffRank staffRank = list.get(0);
                        firstTV.setText(staffRank.getUser_name() + "-" + staffRank.getOrder_num() + "件\n￥" + getFormatSum(Utils.currencyFormatToYuan(staffRank.getOrder_sum())));

                        if (list.size() > 1) {
                            StaffRank staffRank1 = list.get(1);
                            secondTV.setText(staffRank1.getUser_name() + "-" + staffRank1.getOrder_num() + "件\n￥" + getFormatSum(Utils.currencyFormatToYuan(staffRank1.getOrder_sum())));
                        } else {
                            secondTV.setText("");
                        }

                        if (list.size() > 2) {
                            StaffRank staffRank2 = list.get(2);
                            thirdTV.setText(staffRank2.getUser_name() + "-" + staffRank2.getOrder_num() + "件\n￥" + getFormatSum(Utils.currencyFormatToYuan(staffRank2.getOrder_sum())));
                        } else {
                            thirdTV.setText("");
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh indicator whether the request succeeded or failed.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 金额格式化，无小数部分时补".00"
     */
    public String getFormatSum(String sum) {
        // Splits on a literal dot, escaped because split takes a regex. "12" gives one part and
        // becomes "12.00", while "12.50" and "12.5" give two parts and are returned unchanged.
        String[] sumsplit = sum.split("\\.");
        if (sumsplit != null && sumsplit.length == 2) {
            return sum;
        } else {
            return sum + ".00";
        }
    }
}
