/*
 * Lets the user search for a place with the AMap input-tips service and shows the suggestions in a
 * vertical list. onCreate builds the views and the adapter, reads the region and place fields from
 * the launching intent, then attaches the search-box watcher. An intent with a non-zero "type"
 * sends an asynchronous tips query, and so does each edit of the search box. Every query is
 * limited to the current city. Each answer arrives in onGetInputtips, which rebuilds the list the
 * adapter displays.
 */
package com.fenlavan.app.identify.activity.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.LocAdrsListRecyclerViewAdapter;
import com.fenlavan.app.identify.entify.City;
import com.fenlavan.app.identify.entify.County;
import com.fenlavan.app.identify.entify.LocAdrsEntify;
import com.fenlavan.app.identify.entify.Province;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressLocationActivity extends BaseActivity implements View.OnClickListener, Inputtips.InputtipsListener {

    private ImageButton ibBackSrhAds;
    private EditText etSearch;
    private XRecyclerView xrvAdsList;

    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;

    /**
     * These stay empty unless initDate copies them from an intent whose type is non-zero. cityStr
     * is both the city limit of every query and the fallback keyword for blank input.
     */
    private String cityStr = "";
    private String provinceStr = "";
    private String countryStr = "";

    private String searchStr;
    private String name;
    private String address;
    private double longitude;

    private double latitude;
    /**
     * Cleared and refilled in place rather than replaced, since this instance is the one passed to
     * the adapter in initView.
     */
    private List<LocAdrsEntify> locAdrsList = new ArrayList<>();
    private LocAdrsListRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address_location);
        // Order matters: initView must create the adapter before any tips answer calls
        // notifyDataSetChanged, and initDate must fill the region strings before setListener
        // writes them into the search box.
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        ibBackSrhAds.setOnClickListener(this);
        // The watcher is attached before the setText call below, so setting the region text runs
        // afterTextChanged and sends a query for it.
        etSearch.addTextChangedListener(new EditTextChangeListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                searchStr =   etSearch.getText().toString().trim();
                // Blank input falls back to the city name as keyword, so clearing the box still
                // lists tips for the city; for example "  " trims to "" and becomes cityStr.
                if("".equals(searchStr)){
                    searchStr = cityStr;
                }
                InputtipsQuery inputquery = new InputtipsQuery(searchStr, cityStr);
                // Restricts results to cityStr instead of only favouring that city.
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(SearchAddressLocationActivity.this, inputquery);
                inputTips.setInputtipsListener(SearchAddressLocationActivity.this);
                inputTips.requestInputtipsAsyn();
            }
        });
        etSearch.setText(provinceStr + cityStr + countryStr);
    }

    private void initDate() {
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        countyList = new ArrayList<>();
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        // Only a non-zero type carries a preset place; with the default 0 no query is sent here.
        if (type != 0) {
            cityStr = intent.getStringExtra("city");
            provinceStr = intent.getStringExtra("province");
            countryStr = intent.getStringExtra("county");
            name = intent.getStringExtra("name");
            address = intent.getStringExtra("address");
            longitude = intent.getDoubleExtra("longitude", 0);
            latitude = intent.getDoubleExtra("latitude", 0);
            Log.e("cityStr", "----type 1--------" + cityStr);
            // Queries by the preset place name within its city. Because setListener later also
            // queries the region text, two requests can be pending at once, and the list ends up
            // showing whichever answer arrives last.
            InputtipsQuery inputquery = new InputtipsQuery(intent.getStringExtra("name"), intent.getStringExtra("city"));
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(SearchAddressLocationActivity.this, inputquery);
            inputTips.setInputtipsListener(SearchAddressLocationActivity.this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Clearing first means a null or empty answer leaves an empty list rather than the tips
        // from an earlier query.
        locAdrsList.clear();
        if(tipList!=null && tipList.size()>0){
            Log.e("TAG", "" + tipList.size());
            for (int i = 0; i < tipList.size(); i++) {
                LocAdrsEntify locAdrsEntify = new LocAdrsEntify();
                locAdrsEntify.setAdcode(tipList.get(i).getAdcode());
                locAdrsEntify.setAddress(tipList.get(i).getAddress());
                locAdrsEntify.setDistrict(tipList.get(i).getDistrict());
                locAdrsEntify.setLatLonPoint(tipList.get(i).getPoint());
                locAdrsEntify.setName(tipList.get(i).getName());
                locAdrsList.add(locAdrsEntify);
            }
        }
        adapter.notifyDataSetChanged();
        Log.e("TAG", "" + locAdrsList.size());
    }

    private void initView(){
        ibBackSrhAds = (ImageButton)findViewById(R.id.ibBackSrhAds);
        etSearch = (EditText)findViewById(R.id.etSearch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(layoutManager.VERTICAL);
        xrvAdsList = (XRecyclerView)findViewById(R.id.xrvAdsList);
        xrvAdsList.setLayoutManager(layoutManager);
        xrvAdsList.setRefreshProgressStyle(22);  //设置下拉刷新progress
        xrvAdsList.setLoadingMoreProgressStyle(7); //设置加载更多的 progress
        xrvAdsList.setArrowImageView(R.drawable.arrow_downgrey); //箭头

        // Pull-to-refresh only redraws the current list and ends the refresh indicator; it sends
        // no new query.
        xrvAdsList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
               loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        adapter = new LocAdrsListRecyclerViewAdapter(SearchAddressLocationActivity.this, locAdrsList);
        xrvAdsList.setAdapter(adapter);

        xrvAdsList.setLoadingMoreEnabled(false); //禁止加载更多
        xrvAdsList.setRefreshing(false);
    }

    private void loadData() {
        adapter.notifyDataSetChanged();
        xrvAdsList.refreshComplete();

    }

    /**
     * No-op TextWatcher, so the anonymous listener in setListener needs to override only
     * afterTextChanged.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }

    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled; it closes this screen.
        switch (view.getId()){
            case R.id.ibBackSrhAds:
                finish();
                break;
        }
    }
}
