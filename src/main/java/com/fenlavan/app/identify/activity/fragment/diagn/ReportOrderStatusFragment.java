/*
 * Fetches a factory's order-status report from a remote service and shows it in a pull-to-refresh
 * list whose header holds a pie chart and a bar chart. Only the loading listener's refresh and
 * load-more callbacks call loadData. Its success callback rebuilds the six-bucket rangeList for
 * the bar chart, rebuilds three parallel pairs of status and color lists for the pie chart, and
 * appends one page of work items to the adapter's list. The field type records which of the three
 * pairs the pie shows. The radio group re-renders the pie from those cached lists without a new
 * request, while start_index and isRefresh carry paging state between a request and its callbacks.
 */
package com.fenlavan.app.identify.activity.fragment.diagn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.ReportImageRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderStatus;
import com.fenlavan.app.identify.entify.Range;
import com.fenlavan.app.identify.entify.ReportOrderStatus;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the selection listener on both charts, but both callbacks are empty, so selecting
 * a bar or slice has no effect.
 */
public class ReportOrderStatusFragment extends BaseFragment implements OnChartValueSelectedListener {
    BarChart barChart;
    PieChart pieChart;
    TextView monthTV;
    private LinearLayout makeTitleLL;
    private RadioGroup rg_select_ordertype;
    private RadioButton rb_all;
    private RadioButton rb_rush_time;
    private RadioButton rb_out_time;

    /**
     * Each pie status category always takes the same fixed index here, so a status keeps its color
     * even when other categories are left out of the pie.
     */
    public static final int[] MATERIAL_COLORS = {
            ColorTemplate.rgb("#3FBD88"),
            ColorTemplate.rgb("#FDB39C"),
            ColorTemplate.rgb("#44BFF9"),
            ColorTemplate.rgb("#FDA1C8"),
            ColorTemplate.rgb("#FAD093"),
            ColorTemplate.rgb("#BDB76B")
    };
    /**
     * Holds 1, 2 or 3 to pick orderStatus1/colors1, orderStatus2/colors2 or orderStatus3/colors3.
     * The radio group sets it, and every successful load reads it again, so a refresh keeps the
     * chosen tab.
     */
    private int type = 1;
    List<ReportOrderStatus.WorkArrayBean> workArrayBeanList;
    ReportImageRecyclerViewAdapter adapter;

    /**
     * Holds one Range per bar. The bar chart's x-axis formatter reads it by index, so it must hold
     * an entry for every bar drawn.
     */
    private List<Range> rangeList;
    /**
     * Each status list pairs with the colors list of the same number. The code appends to both
     * together, so the color at index i fills slice i.
     */
    private ArrayList<OrderStatus> orderStatus1;
    private ArrayList<OrderStatus> orderStatus2;
    private ArrayList<OrderStatus> orderStatus3;
    private ArrayList<Integer> colors1 = new ArrayList<>();
    private ArrayList<Integer> colors2 = new ArrayList<>();
    private ArrayList<Integer> colors3 = new ArrayList<>();

    /**
     * Offset of the next page to request. A refresh resets it to 0, and each handled page advances
     * it by that page's size.
     */
    private int start_index = 0;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_report_order_status);
        initView();
    }

    private XRecyclerView xRecyclerView;

    /**
     * Creates the data lists before wiring any listener, so the callbacks and the radio group
     * always find non-null lists to clear or read.
     */
    private void initView() {
        orderStatus1 = new ArrayList<>();
        orderStatus2 = new ArrayList<>();
        orderStatus3 = new ArrayList<>();
        workArrayBeanList = new ArrayList<>();
        rangeList = new ArrayList<>();

        xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setLoadingMoreEnabled(true);
        // The charts and the radio group live in this header, which is added to the recycler view
        // so they scroll with the work list.
        View header = LayoutInflater.from(activity).inflate(R.layout.view_report_order_header, null);
        monthTV = (TextView) header.findViewById(R.id.monthTV);
        makeTitleLL = (LinearLayout) header.findViewById(R.id.makeTitleLL);
        pieChart = (PieChart) header.findViewById(R.id.pieChart);
        barChart = (BarChart) header.findViewById(R.id.barChart);
        rg_select_ordertype = (RadioGroup) header.findViewById(R.id.rg_select_ordertype);
        rb_all = (RadioButton) header.findViewById(R.id.rb_all);
        rb_rush_time = (RadioButton) header.findViewById(R.id.rb_rush_time);
        rb_out_time = (RadioButton) header.findViewById(R.id.rb_out_time);
        xRecyclerView.addHeaderView(header);
        // Each branch only stores the new type and redraws the pie from lists filled by the last
        // successful load. Before any load succeeds, those lists are empty, so the pie shows the
        // empty-data caption.
        rg_select_ordertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_all) {
                    type = 1;
                    setData(orderStatus1, colors1);
                }
                if (checkedId == R.id.rb_rush_time) {
                    type = 2;
                    setData(orderStatus2, colors2);
                }
                if (checkedId == R.id.rb_out_time) {
                    type = 3;
                    setData(orderStatus3, colors3);
                }
            }
        });
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Refresh sets isRefresh so loadData restarts at offset 0, and load-more clears it to
        // continue from start_index. The callbacks read isRefresh when the response arrives, not
        // when the request was sent.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadData();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadData();
            }
        });
        adapter = new ReportImageRecyclerViewAdapter(activity, workArrayBeanList);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setRefreshing(true);
    }

    /**
     * Runs on every successful response and reapplies the same settings each time. It must run
     * before the bar setData so the axis formatter is in place when the bars are drawn.
     */
    private void initBarChart() {
        barChart.setOnChartValueSelectedListener(this);

        barChart.setDrawBarShadow(false);

        barChart.setDrawValueAboveBar(true);

        barChart.getDescription().setEnabled(false);

        barChart.setMaxVisibleValueCount(60);

        barChart.setPinchZoom(false);

        barChart.setDrawGridBackground(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels at whole x positions, so the cast below lands on a bar index.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(6);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Bar x values are list indexes, so for example value 2.0 gives pos 2 and shows
                // the third range's label.
                int pos = (int) value;
                Range range = rangeList.get(pos);
                return range.getRange();
            }
        });
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);


        // Returns an empty string for every value, which hides the left scale; the counts appear
        // only as value text above the bars.
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Starting the axis at 0 keeps bar heights proportional to the counts.
        leftAxis.setAxisMinimum(0f);

        barChart.getAxisRight().setEnabled(false);

        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    /**
     * Runs on each successful load, so the Y animation below replays whenever new data arrives.
     * With percent values on, the PercentFormatter set in setData shows each slice's share: counts
     * 3 and 1 display as 75% and 25%.
     */
    private void initChart() {
        pieChart.setUsePercentValues(true);

        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterText("订单状态统计");

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        // Taps do not highlight slices, and the selection callbacks are empty anyway.
        pieChart.setHighlightPerTapEnabled(false);

        pieChart.setOnChartValueSelectedListener(this);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is disabled, and setData turns entry labels off, so slices are told apart
        // only by color.
        l.setEnabled(false);

        // entry label styling
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setEntryLabelTextSize(10f);
    }

    private boolean isRefresh;

    /**
     * Sends the stored factory id (empty string when none is stored), the current offset and a
     * page size of 10. The success callback's "fewer than 10" test assumes that same page size.
     */
    private void loadData() {
        if (isRefresh) {
            start_index = 0;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("startIndex", start_index);
        paramMap.put("row", 10);
        HttpUtil.callService(getContext(), "getfactoryOrderStatusByNow", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The response keeps the report as a JSON string under "out", so it is parsed a
                // second time into ReportOrderStatus.
                JSONObject obj = JSON.parseObject(result);
                String out = obj.getString("out");
                ReportOrderStatus reportOrderStatus = JSON.parseObject(out, ReportOrderStatus.class);
                ReportOrderStatus.NewOrderNoteStatusListBean newOrderNoteStatusList = reportOrderStatus.getNewOrderNoteStatusList();
                int range1 = newOrderNoteStatusList.getRange1();
                int range2 = newOrderNoteStatusList.getRange2();
                int range3 = newOrderNoteStatusList.getRange3();
                int range4 = newOrderNoteStatusList.getRange4();
                int range5 = newOrderNoteStatusList.getRange5();
                int range6 = newOrderNoteStatusList.getRange6();
                // Every response, including a load-more page, replaces the chart data completely.
                // Clearing first stops the bucket and status lists from growing across loads.
                rangeList.clear();
                orderStatus1.clear();
                orderStatus2.clear();
                orderStatus3.clear();
                colors1.clear();
                colors2.clear();
                colors3.clear();
                // These six buckets are always in this order, and each list index becomes a bar's
                // x value and axis label.
                rangeList.add(new Range("0%", range1));
                rangeList.add(new Range("1%-25%", range2));
                rangeList.add(new Range("26%-50%", range3));
                rangeList.add(new Range("51%-75%", range4));
                rangeList.add(new Range("76%-100%", range5));
                rangeList.add(new Range("超时订单", range6));
                // Configures the axes before the first dataset is created. On later loads, setData
                // updates that dataset in place.
                initBarChart();
                setData(rangeList);

                adapter.notifyDataSetChanged();

                ReportOrderStatus.NewOrderStatusListByTypeBean newOrderStatus1 = reportOrderStatus.getNewOrderStatusListByType1();
                ReportOrderStatus.NewOrderStatusListByTypeBean newOrderStatus2 = reportOrderStatus.getNewOrderStatusListByType2();
                ReportOrderStatus.NewOrderStatusListByTypeBean newOrderStatus3 = reportOrderStatus.getNewOrderStatusListByType3();
                // If any of the three sections is missing, the status lists stay empty after the
                // clear above, the pie is not redrawn and the work list is left unchanged.
                if (newOrderStatus1 != null && newOrderStatus2 != null && newOrderStatus3 != null) {
                    Log.e("newOrderStatus1", newOrderStatus1.getDeliveryOrder() + "");
                    Log.e("newOrderStatus1", newOrderStatus1.getODistributStatus1() + "");
                    Log.e("newOrderStatus1", newOrderStatus1.getODistributStatus2() + "");
                    Log.e("newOrderStatus1", newOrderStatus1.getOrderStatus1() + "");
                    Log.e("newOrderStatus1", newOrderStatus1.getOrderStatus2() + "");
                    Log.e("newOrderStatus1", newOrderStatus1.getOrderStatus3() + "");

                    Log.e("newOrderStatus2", newOrderStatus2.getDeliveryOrder() + "");
                    Log.e("newOrderStatus2", newOrderStatus2.getODistributStatus1() + "");
                    Log.e("newOrderStatus2", newOrderStatus2.getODistributStatus2() + "");
                    Log.e("newOrderStatus2", newOrderStatus2.getOrderStatus1() + "");
                    Log.e("newOrderStatus2", newOrderStatus2.getOrderStatus2() + "");
                    Log.e("newOrderStatus2", newOrderStatus2.getOrderStatus3() + "");

                    Log.e("newOrderStatus3", newOrderStatus3.getDeliveryOrder() + "");
                    Log.e("newOrderStatus3", newOrderStatus3.getODistributStatus1() + "");
                    Log.e("newOrderStatus3", newOrderStatus3.getODistributStatus2() + "");
                    Log.e("newOrderStatus3", newOrderStatus3.getOrderStatus1() + "");
                    Log.e("newOrderStatus3", newOrderStatus3.getOrderStatus2() + "");
                    Log.e("newOrderStatus3", newOrderStatus3.getOrderStatus3() + "");
                    // Zero counts are skipped so the pie has no empty slices. With only the second
                    // and fourth counts non-zero, for example, colors1 becomes
                    // [MATERIAL_COLORS[1], MATERIAL_COLORS[3]] beside two matching entries.
                    if (newOrderStatus1.getOrderStatus1() != 0) {
                        colors1.add(MATERIAL_COLORS[0]);
                        orderStatus1.add(new OrderStatus("未分配", newOrderStatus1.getOrderStatus1()));
                    }
                    if (newOrderStatus1.getOrderStatus2() != 0) {
                        colors1.add(MATERIAL_COLORS[1]);
                        orderStatus1.add(new OrderStatus("制作中", newOrderStatus1.getOrderStatus2()));
                    }
                    if (newOrderStatus1.getODistributStatus1() != 0) {
                        colors1.add(MATERIAL_COLORS[2]);
                        orderStatus1.add(new OrderStatus("待配送", newOrderStatus1.getODistributStatus1()));
                    }
                    if (newOrderStatus1.getODistributStatus2() != 0) {
                        colors1.add(MATERIAL_COLORS[3]);
                        orderStatus1.add(new OrderStatus("配送中", newOrderStatus1.getODistributStatus2()));
                    }
                    if (newOrderStatus1.getoDistributStatus3() != 0) {
                        colors1.add(MATERIAL_COLORS[4]);
                        orderStatus1.add(new OrderStatus("已送达", newOrderStatus1.getoDistributStatus3()));
                    }


                    // Same selection as for the first section, so a status has the same color in
                    // every tab.
                    if (newOrderStatus2.getOrderStatus1() != 0) {
                        colors2.add(MATERIAL_COLORS[0]);
                        orderStatus2.add(new OrderStatus("未分配", newOrderStatus2.getOrderStatus1()));
                    }
                    if (newOrderStatus2.getOrderStatus2() != 0) {
                        colors2.add(MATERIAL_COLORS[1]);
                        orderStatus2.add(new OrderStatus("制作中", newOrderStatus2.getOrderStatus2()));
                    }
                    if (newOrderStatus2.getODistributStatus1() != 0) {
                        colors2.add(MATERIAL_COLORS[2]);
                        orderStatus2.add(new OrderStatus("待配送", newOrderStatus2.getODistributStatus1()));
                    }
                    if (newOrderStatus2.getODistributStatus2() != 0) {
                        colors2.add(MATERIAL_COLORS[3]);
                        orderStatus2.add(new OrderStatus("配送中", newOrderStatus2.getODistributStatus2()));
                    }
                    if (newOrderStatus2.getoDistributStatus3() != 0) {
                        colors2.add(MATERIAL_COLORS[4]);
                        orderStatus2.add(new OrderStatus("已送达", newOrderStatus2.getoDistributStatus3()));
                    }


                    // Same pattern for the third section, feeding orderStatus3 and colors3.
                    if (newOrderStatus3.getOrderStatus1() != 0) {
                        colors3.add(MATERIAL_COLORS[0]);
                        orderStatus3.add(new OrderStatus("未分配", newOrderStatus3.getOrderStatus1()));
                    }
                    if (newOrderStatus3.getOrderStatus2() != 0) {
                        colors3.add(MATERIAL_COLORS[1]);
                        orderStatus3.add(new OrderStatus("制作中", newOrderStatus3.getOrderStatus2()));
                    }
                    if (newOrderStatus3.getODistributStatus1() != 0) {
                        colors3.add(MATERIAL_COLORS[2]);
                        orderStatus3.add(new OrderStatus("待配送", newOrderStatus3.getODistributStatus1()));
                    }
                    if (newOrderStatus3.getODistributStatus2() != 0) {
                        colors3.add(MATERIAL_COLORS[3]);
                        orderStatus3.add(new OrderStatus("配送中", newOrderStatus3.getODistributStatus2()));
                    }
                    if (newOrderStatus3.getoDistributStatus3() != 0) {
                        colors3.add(MATERIAL_COLORS[4]);
                        orderStatus3.add(new OrderStatus("已送达", newOrderStatus3.getoDistributStatus3()));
                    }
                    initChart();
                    // Draws whichever pair the radio group last selected; the other two stay
                    // cached for later switches.
                    if (type == 1) {
                        setData(orderStatus1, colors1);
                    }
                    if (type == 2) {
                        setData(orderStatus2, colors2);
                    }
                    if (type == 3) {
                        setData(orderStatus3, colors3);
                    }
                    List<ReportOrderStatus.WorkArrayBean> workArray = reportOrderStatus.getWorkArray();
                    // A refresh drops earlier pages and restarts the offset before this page is
                    // added.
                    if (isRefresh) {
                        workArrayBeanList.clear();
                        start_index = 0;
                    }
                    // A refresh that returns no array shows the now-empty list.
                    if (isRefresh && workArray == null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        if (workArray.size() > 0) {
                            workArrayBeanList.addAll(workArray);
                            // A page shorter than the page size of 10, or an empty page, tells the
                            // list there is nothing more to load.
                            if (workArray.size() < 10) {
                                xRecyclerView.setNoMore(true);
                            }
                        } else {
                            xRecyclerView.setNoMore(true);
                        }
                        // For example, offset 0 plus a full page of 10 gives 10, which the next
                        // load-more sends as startIndex.
                        start_index = start_index + workArray.size();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }


            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (isRefresh) {
                    xRecyclerView.refreshComplete();

                } else {
                    xRecyclerView.loadMoreComplete();
                }
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Rebuilds the pie from one status list and the colors list of the same order, and does
     * nothing when the list is null. The center caption switches to the empty-data text when the
     * list has no entries.
     */
    private void setData(ArrayList<OrderStatus> list, ArrayList<Integer> colors) {
        if (list != null) {
            if (list.size() == 0) {
                pieChart.setCenterText("暂无数据");
            } else {
                pieChart.setCenterText("订单状态统计");
            }
            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            for (int i = 0; i < list.size(); i++) {
                OrderStatus orderStatus = list.get(i);
                // Converts each count to float through its string form, and uses the status name
                // as the entry label.
                entries.add(new PieEntry(Float.parseFloat(orderStatus.getOrder_num() + ""), orderStatus.getStatus_name()));
            }

            PieDataSet dataSet = new PieDataSet(entries, "状态");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(colors);

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.BLACK);

            pieChart.setData(data);
            // Runs after initChart, so this overrides initChart's touch-rotation setting and
            // leaves rotation off once data is shown.
            pieChart.setRotationEnabled(false);

            pieChart.setDrawEntryLabels(false);
            pieChart.setDrawMarkers(false);
            // undo all highlights
            pieChart.highlightValues(null);
            pieChart.invalidate();
        }

    }

    /**
     * Maps each Range to a bar at x equal to its index, with its count as height. When the chart
     * already has a dataset, its values are replaced in place, so the label, formatter and bar
     * width below are set only the first time.
     */
    private void setData(List<Range> list) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < list.size(); i++) {
            Range range = list.get(i);

            yVals1.add(new BarEntry(i, range.getRangeCount()));
        }

        BarDataSet set1;

        // getData is cast to BarData because the chart only ever receives BarData from this
        // method.
        if (barChart.getData() != null &&
                ((BarData) barChart.getData()).getDataSetCount() > 0) {
            set1 = (BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0);
            set1.setValues(yVals1);
            ((BarData) barChart.getData()).notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(yVals1, "订单数量");

            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "" + (int) entry.getY();
                }
            });

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Each bar takes 0.9 of the one-unit spacing between x positions, which leaves a small
            // gap between bars.
            data.setBarWidth(0.9f);


            barChart.setData(data);
        }
    }

    /**
     * Required by OnChartValueSelectedListener; selections trigger nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
