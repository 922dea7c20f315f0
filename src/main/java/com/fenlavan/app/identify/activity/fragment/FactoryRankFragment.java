/*
 * Shows a factory's ranking. The stored factory name goes into the header, then the
 * getFactoryRanking service is asked about the stored factory_id. The response's out object fills
 * the grade, the order and payment completion rates, and the city and nationwide percentages
 * beaten. A loading overlay is shown before the call and removed in the callback's onFinished.
 * When the response has no city, the city block becomes a prompt that opens
 * FactoryInfoEditActivity so the city can be set.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.factory.FactoryInfoEditActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 工厂 订单-排名
 * </pre>
 */

public class FactoryRankFragment extends BaseFragment {

    private TextView factoryNameTV, cityTV, cityPerTV, desc1TV, countryTV, countryPerTV, desc2TV, orderPerTV, receiptPerTV, scoreTV;

    private String city_name = "", factory_name = "", orderPercent = "";
    private String proceedsPercent;//收款完成率
    private String beatCityPercent;//打败城市百分比
    private int factoryGrade;//等级
    private String beatCountryPercent;//打败全国百分比

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_factory_rank);
        // Read after super.onCreateViewLazy, which creates mLocalStorage; the default applies when
        // nothing is stored.
        factory_name = mLocalStorage.getString("factory_name", "");
        initView();
    }

    private void initView() {
        factoryNameTV = (TextView) findViewById(R.id.factoryNameTV);
        factoryNameTV.setText(factory_name);
        cityTV = (TextView) findViewById(R.id.cityTV);
        cityPerTV = (TextView) findViewById(R.id.cityPerTV);
        desc1TV = (TextView) findViewById(R.id.desc1TV);
        countryTV = (TextView) findViewById(R.id.countryTV);
        countryPerTV = (TextView) findViewById(R.id.countryPerTV);
        desc2TV = (TextView) findViewById(R.id.desc2TV);
        orderPerTV = (TextView) findViewById(R.id.orderPerTV);
        receiptPerTV = (TextView) findViewById(R.id.receiptPerTV);
        scoreTV = (TextView) findViewById(R.id.scoreTV);
        // Called after every TextView is looked up, because the success callback writes into all
        // of them.
        getData();
    }

    private void getData() {
        showLoadView(activity, "加载中");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(activity, "getFactoryRanking", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Fields and views are touched only when checkResultToast accepts the result;
                // otherwise nothing here changes.
                if (HttpUtil.checkResultToast(getContext(), result)) {
                    JSONObject outObj = JSON.parseObject(result).getJSONObject("out");
                    city_name = outObj.getString("city_name");
                    orderPercent = outObj.getString("orderPercent");
                    proceedsPercent = outObj.getString("proceedsPercent");
                    beatCityPercent = outObj.getString("beatCityPercent");
                    factoryGrade = outObj.getInteger("factoryGrade");
                    beatCountryPercent = outObj.getString("beatCountryPercent");

                    // Concatenation turns the int into text; TextView.setText(int) would treat the
                    // grade as a string resource id.
                    scoreTV.setText("" + factoryGrade);
                    orderPerTV.setText(orderPercent);
                    receiptPerTV.setText(proceedsPercent);

                    // Without a city there is no city ranking to show, so the label becomes a link
                    // to the edit screen instead.
                    if (Utils.isNull(city_name)) {
                        cityTV.setText("设置城市");
                        cityPerTV.setText("");
                        desc1TV.setText("设置公司的城市可查看全市排名");
                        cityTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openActivity(FactoryInfoEditActivity.class);
                            }
                        });
                    } else {
                        cityPerTV.setText(beatCityPercent);
                        // Html.fromHtml renders the font tag, so the leading word shows in red
                        // before the city name.
                        cityTV.setText(Html.fromHtml("<font color=\"red\">击败</font>" + city_name));
                        // The city name and beaten percentage are joined with no separator inside
                        // one red span.
                        desc1TV.setText(Html.fromHtml("您公司的标识制作完成率<br>打败了<font color=\"red\">" + city_name + beatCityPercent + "</font>标识加工厂"));
                    }

                    countryPerTV.setText(beatCountryPercent);
                    // The nationwide block is filled whether or not a city is set.
                    countryTV.setText(Html.fromHtml("<font color=\"red\">击败</font>全国"));
                    desc2TV.setText(Html.fromHtml("您公司的标识制作完成率<br>打败了<font color=\"red\">全国" + beatCountryPercent + "</font>标识加工厂"));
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
