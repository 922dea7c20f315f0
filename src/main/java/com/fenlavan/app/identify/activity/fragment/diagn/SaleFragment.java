/*
 * Fetches the sales ranking by type for the stored factory and shows it as a pie chart in a list
 * header, with adapter rows below. initView builds the list, header and adapter around an empty
 * SaleInfo, and the listener's onRefresh calls loadData. On success loadData configures and fills
 * the chart, copies each legend colour onto the matching SaleType, then gives the adapter the
 * parsed SaleInfo.
 */
package com.fenlavan.app.identify.activity.fragment.diagn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.SaleRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.SaleInfo;
import com.fenlavan.app.identify.entify.SaleType;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 *说明：销售类型
 */
public class SaleFragment extends BaseFragment implements OnChartValueSelectedListener {


    private XRecyclerView xRecyclerView;
    SaleRecyclerViewAdapter adapter;
    List<SaleType> saleTypes;//销售类型
    /**
     * Lives in the header view; loadData also reads its legend for row colours.
     */
    PieChart mChart;
    /**
     * Empty placeholder so the adapter has a type list to bind before the first response; loadData
     * gives the adapter a new SaleInfo rather than changing this one.
     */
    SaleInfo saleInfo;
    TextView monthTV;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_sale);
        initView();
    }

    private void initView() {
        saleTypes = new ArrayList<>();
        saleInfo = new SaleInfo();
        saleInfo.setTypeList(saleTypes);

        xRecyclerView=(XRecyclerView) findViewById(R.id.xRecyclerView);

        LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager( layoutManager);
        // Only pull-to-refresh is used: onLoadMore below is empty, and every load replaces the
        // whole SaleInfo.
        xRecyclerView.setLoadingMoreEnabled(false);

        // Inflated with no parent and added as a list header, so the chart and month label are
        // found on headerView rather than through findViewById.
        View headerView=LayoutInflater.from(activity).inflate(R.layout.view_sale_header,null);
        monthTV=(TextView) headerView.findViewById(R.id.monthTV);

        mChart=(PieChart) headerView.findViewById(R.id.pieChart);

        xRecyclerView.addHeaderView(headerView);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter=new SaleRecyclerViewAdapter(activity,saleInfo);

        xRecyclerView.setAdapter(adapter);

        // Puts the list into refreshing state right away; the loading listener above is the path
        // by which a refresh reaches loadData.
        xRecyclerView.setRefreshing(true);


    }

    //初始化饼状图
    private void initChart() {

        // Runs on every successful load, just before setData. Percent mode shows each slice as its
        // share of the total, so server percentages 45 and 45 would show as 50% each.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterText("类别销售统计");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);//virtical:垂直
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);//horizontal：水平
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is hidden, but loadData still reads the entries the chart builds for it from
        // the data set, to take their colours.
        l.setEnabled(false);


        mChart.setEntryLabelColor(Color.WHITE);//设置表里文字的颜色
        mChart.setEntryLabelTextSize(12f);


    }


    private void loadData() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));

        HttpUtil.callService(getContext(), "getSalesTypeRanking", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The response is a JSON object whose out field holds the SaleInfo JSON as a
                // string.
                String out = JSON.parseObject(result).getString("out");
                SaleInfo saleInfoObj = JSON.parseObject(out, SaleInfo.class);
                // The chart must be filled before the loop below reads its legend entries.
                initChart();
                setData(saleInfoObj);

                // The null check sits in the loop condition, so a missing type list skips
                // colouring. Legend entry i matches type i because setData adds one entry per type
                // in list order, so the first type gets the first colour.
                for(int i=0;saleInfoObj.getTypeList()!=null&&i<saleInfoObj.getTypeList().size();i++){
                    SaleType saleType=saleInfoObj.getTypeList().get(i);
                    LegendEntry legendEntry=mChart.getLegend().getEntries()[i];


                    saleType.setColor(legendEntry.formColor);
                    Log.i("LegendEntry","----"+legendEntry.label+":color="+legendEntry.formColor);
                }

                monthTV.setText(saleInfoObj.getYearMonth());
                // Replaces the placeholder; the adapter then binds rows with the colours just
                // assigned.
                adapter.setSaleInfo(saleInfoObj);

                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFinished() {
                super.onFinished();

                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the previous SaleInfo and chart stay; only the rows are rebound.
                adapter.notifyDataSetChanged();
            }
        });
    }


    //设置饼状图数据
    private void setData(SaleInfo saleInfoObj) {
        // A null type list leaves the chart holding whatever it showed before.
        List<SaleType> list=saleInfoObj.getTypeList();
        if(list!=null){

            ArrayList<PieEntry> entries = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {

                SaleType saleType=list.get(i);
                // Strips the percent sign before parsing, so "12.5%" becomes 12.5f; a missing or
                // non-numeric percent throws here and aborts the whole update.
                entries.add(new PieEntry(Float.parseFloat(saleType.getTypePercent().replace("%","")), saleType.getType_name()));
            }

            PieDataSet dataSet = new PieDataSet(entries, "类别");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            ArrayList<Integer> colors = new ArrayList<>();

            // Each pass appends every colour of five templates, so a second pass runs only when
            // types outnumber one full pass; an empty list runs none, leaving only holo blue.
            for (int i = 0; colors.size() < list.size(); i++) {
                for (int c : ColorTemplate.VORDIPLOM_COLORS)
                    colors.add(c);
                for (int c : ColorTemplate.JOYFUL_COLORS)
                    colors.add(c);
                for (int c : ColorTemplate.COLORFUL_COLORS)
                    colors.add(c);
                for (int c : ColorTemplate.LIBERTY_COLORS)
                    colors.add(c);
                for (int c : ColorTemplate.PASTEL_COLORS)
                    colors.add(c);
            }

            colors.add(ColorTemplate.getHoloBlue());
            dataSet.setColors(colors);
            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.WHITE);
            mChart.setData(data);

            // undo all highlights
            mChart.highlightValues(null);
            mChart.invalidate();

        }

    }

    /**
     * Slice selection is enabled in initChart, but both callbacks do nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
