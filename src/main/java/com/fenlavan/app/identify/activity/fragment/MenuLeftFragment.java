/*
 * Builds the side menu: a pull-to-refresh list of factories under a header showing the user's name
 * and avatar from local storage, plus a dialog for adding a factory. A refresh fetches
 * getFactoryList, replaces the local database table when rows come back, and shows the locally
 * stored name for the currently selected factory. Adding a factory walks a chain of bottom
 * pickers: the province list, which is cached at view creation or fetched on demand, then getCity
 * for the chosen province, then getCounty for the chosen city. The three selections live in fields
 * that the pickers, the validation and the save all share, and cancelling a picker or closing the
 * dialog clears them. Loading overlays go inside the menu layout, not the activity's content view.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.adapter.FactoryRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.City;
import com.fenlavan.app.identify.entify.County;
import com.fenlavan.app.identify.entify.Factory;
import com.fenlavan.app.identify.entify.Province;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;
import com.fenlavan.app.library.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuLeftFragment extends BaseFragment {
    private RelativeLayout menuLayout;
    private ImageView userAvatarIV;
    private TextView userNameTV;
    private XRecyclerView xRecyclerView;
    private FactoryRecyclerViewAdapter adapter;
    /**
     * The adapter is built with this same list object, so loadData clears and refills it in place
     * rather than replacing it.
     */
    private List<Factory> factoryList;
    // 添加工厂
    private AlertDialog dialog;
    /**
     * These inputs are re-bound to new views on every createFactory call, so they always point at
     * the most recently opened dialog.
     */
    private EditText factoryNameET, factoryAddrET;
    /**
     * Shows the chosen province, city and county; reset() clears it when a picker is cancelled.
     */
    private TextView factoryPosTV;
    // 省市区
    private List<Province> provinceList;
    /**
     * Lists from the latest getCity and getCounty responses; picker positions index into them.
     */
    private List<City> cityList;
    private List<County> countyList;

    /**
     * The current picker chain; each level stays null until chosen, and saving requires all three
     * with non-empty codes.
     */
    private Province selectProvince;
    private City selectCity;
    private County selectCounty;

    /**
     * Registered in onCreateViewLazy and unregistered in onDestroyViewLazy; the two must stay
     * paired, since Android throws IllegalArgumentException when unregistering a receiver that is
     * not registered.
     */
    private BroadcastReceiver mUserStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        //反注册广播
        activity.unregisterReceiver(mUserStateReceiver);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_menu);
        //注册广播
        activity.registerReceiver(mUserStateReceiver, new IntentFilter("user_info_change"));

        // The lists start empty and not null, so the location click handler can test the size and
        // fall back to fetching provinces.
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        countyList = new ArrayList<>();
        // initView runs before the province request so that menuLayout, which removeLoadView uses
        // in the request's onFinished, is already set.
        initView();
        // 加载工厂省市区数据
        initProvinceData(0);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.e("刷新","刷新");
        // Re-read on every resume so a name or avatar changed elsewhere shows without rebuilding
        // the view.
        userNameTV.setText(mLocalStorage.getString("user_name", ""));
        ImageUtil.display(userAvatarIV, mLocalStorage.getString("user_icon", ""), true, R.drawable.image_default_circle);
    }

    /**
     * 加载省
     */
    private void initProvinceData(final int flag) {
        // With flag 0, as at view creation, the provinces are only cached; with flag 1 the picker
        // also opens, which the location click uses when the cache was empty.
        showDialogLoadView();
        Log.e("123", "initProvince");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        HttpUtil.callService(activity, "getProvince", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The response is a JSON object whose "out" field holds the array text.
                String outStr = JSON.parseObject(result).getString("out");
                // This replaces the cache even when the picker is not shown; a null or empty
                // result leaves the click handler to fetch again next time.
                provinceList = JSON.parseArray(outStr, Province.class);
                if (flag == 1 && provinceList != null && provinceList.size() > 0) {
                    List<String> provinceArr = new ArrayList<String>();
                    for (int i = 0; i < provinceList.size(); i++) {
                        Province province = provinceList.get(i);
                        provinceArr.add(province.getProvince_name());
                    }
                    com.fenlavan.app.library.dialog.AlertDialog.showBottomItemDialog(activity, provinceArr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            // The picker lists names in provinceList order, so position maps
                            // straight back to the Province object; choosing one then requests its
                            // cities.
                            selectProvince = provinceList.get(position);
                            // 加载城市数据
                            initCityData(selectProvince.getProvince_code());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            // Cancelling at any level drops the whole partial choice and blanks
                            // the location label.
                            reset();
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 加载城市
     */
    private void initCityData(String province_code) {
        // An empty or missing city list shows no picker, so selectCity stays null and the save
        // check asks the user to choose a location again.
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("province_code", province_code);
        HttpUtil.callService(activity, "getCity", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outStr = JSON.parseObject(result).getString("out");
                cityList = JSON.parseArray(outStr, City.class);
                if (cityList != null && cityList.size() > 0) {
                    List<String> arr = new ArrayList<String>();
                    for (int i = 0; i < cityList.size(); i++) {
                        City city = cityList.get(i);
                        arr.add(city.getCity_name());
                    }
                    com.fenlavan.app.library.dialog.AlertDialog.showBottomItemDialog(activity, arr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            // Choosing a city moves the chain on to the county request for that
                            // city's code.
                            selectCity = cityList.get(position);
                            initCountyData(selectCity.getCity_code());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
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
     * 加载区县
     */
    private void initCountyData(String city_code) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("city_code", city_code);
        HttpUtil.callService(activity, "getCounty", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outStr = JSON.parseObject(result).getString("out");
                countyList = JSON.parseArray(outStr, County.class);
                if (countyList != null && countyList.size() > 0) {
                    List<String> arr = new ArrayList<String>();
                    for (int i = 0; i < countyList.size(); i++) {
                        County county = countyList.get(i);
                        arr.add(county.getCounty_name());
                    }
                    com.fenlavan.app.library.dialog.AlertDialog.showBottomItemDialog(activity, arr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            // The label fills only when the last level is picked; for example
                            // "ProvinceA CityB CountyC", names joined by single spaces.
                            selectCounty = countyList.get(position);
                            if (selectCounty != null) {
                                factoryPosTV.setText(selectProvince.getProvince_name() + " " + selectCity.getCity_name() + " " + selectCounty.getCounty_name());
                            }
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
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
     * Finds the views, adds the user header and wires the list and the add-factory button;
     * mLocalStorage must be readable here for the header values.
     */
    private void initView() {
        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        factoryList = new ArrayList<Factory>();
        LinearLayout createFactoryLayout = (LinearLayout) findViewById(R.id.createFactoryLayout);
        xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        // 创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        // The whole factory list arrives in one request, so there is no next page to load.
        xRecyclerView.setLoadingMoreEnabled(false);
        // Inflated with no parent because XRecyclerView hosts it as a header above the adapter
        // rows.
        View header = LayoutInflater.from(activity).inflate(R.layout.view_menu_header, null);
        // 用户头像
        userAvatarIV = (ImageView) header.findViewById(R.id.userAvatarIV);
        ImageUtil.display(userAvatarIV, mLocalStorage.getString("user_icon", ""), true, R.drawable.image_default_circle);
        // 用户名称
        userNameTV = (TextView) header.findViewById(R.id.userNameTV);
        String user_name = mLocalStorage.getString("user_name", "");
        userNameTV.setText(user_name);
        xRecyclerView.addHeaderView(header);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Pull-to-refresh is the only path into loadData.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new FactoryRecyclerViewAdapter(activity, factoryList);
        xRecyclerView.setAdapter(adapter);
        // Starts a refresh at once so the list is fetched as soon as the menu is built.
        xRecyclerView.setRefreshing(true);// 自动刷新数据
        // 添加工厂
        createFactoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFactory();
            }
        });
    }

    private void loadData() {
        // Takes no parameters; the response's "out" field holds the factory array.
        HttpUtil.callService(activity, "getFactoryList", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String out = JSON.parseObject(result).getString("out");
                List<Factory> list = JSON.parseArray(out, Factory.class);
                // The local table is wiped and rewritten only for a non-empty list, so an empty or
                // unparsable response keeps the previously saved factories.
                if (list != null && list.size() > 0) {
                    DBUtil dbUtil = new DBUtil();
                    dbUtil.deleteAll(Factory.class);
                    dbUtil.saveAllObj(list);
                }
                // A null parse becomes an empty list, so the shown list is then cleared even
                // though the database is kept.
                if (list == null) {
                    list = new ArrayList<Factory>();
                }
                //选中的工厂变名时
                for (Factory factory : list) {
                    String factory_id = mLocalStorage.getString("factory_id", "");
                    // Calling equals on the stored id keeps a null server id from throwing; the
                    // stored default "" matches no non-empty id.
                    if (factory_id.equals(factory.getFactory_id())) {
                        factory.setFactory_name(mLocalStorage.getString("factory_name", ""));
                        break;
                    }
                }
                factoryList.clear();
                factoryList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error, so the pull spinner always stops.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the list keeps its previous rows; this only redraws them.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 添加工厂
     */
    private void createFactory() {
        // Each call inflates a fresh dialog view and rebinds the input fields to it.
        ViewGroup createView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_aler_factory, menuLayout, false);
        factoryNameET = (EditText) createView.findViewById(R.id.factoryNameET);
        factoryAddrET = (EditText) createView.findViewById(R.id.factoryAddrET);
        factoryPosTV = (TextView) createView.findViewById(R.id.factoryPosTV);
        TextView cfmBtn = (TextView) createView.findViewById(R.id.cfmBtn);
        ImageButton closeDialog = (ImageButton) createView.findViewById(R.id.closeDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so only the close button or a successful save dismisses it.
        builder.setCancelable(false);
        builder.setView(createView);
        dialog = builder.show();
        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String factory_name = factoryNameET.getText().toString().trim();
                String address = factoryAddrET.getText().toString().trim();
                // checkNull is used as a presence test here: false for the name, or for any of the
                // three codes, shows a prompt and returns without a request.
                if (!Utils.checkNull(factory_name)) {
                    Toast.makeText(activity, "请输入工厂名称", Toast.LENGTH_LONG).show();
                    return;
                } else if (selectProvince == null || selectCity == null || selectCounty == null || !Utils.checkNull(selectProvince.getProvince_code(), selectCity.getCity_code(), selectCounty.getCounty_code())) {
                    Toast.makeText(activity, "请选择省市区", Toast.LENGTH_LONG).show();
                    return;
                }
                saveFactory(factory_name, selectProvince.getProvince_code(), selectCity.getCity_code(), selectCounty.getCounty_code(), address);
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selections are cleared so the next dialog starts empty; its label is a new
                // view anyway.
                dialog.dismiss();
                selectProvince = null;
                selectCounty = null;
                selectCity = null;
            }
        });
        // Clearing first means a new pick never mixes levels from an earlier choice.
        factoryPosTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProvince = null;
                selectCounty = null;
                selectCity = null;
                // Uses the cached provinces when there are any; otherwise it fetches them with
                // flag 1 so the picker opens once they arrive.
                if (provinceList != null && provinceList.size() > 0) {
                    List<String> provinceArr = new ArrayList<String>();
                    for (int i = 0; i < provinceList.size(); i++) {
                        Province province = provinceList.get(i);
                        provinceArr.add(province.getProvince_name());
                    }
                    com.fenlavan.app.library.dialog.AlertDialog.showBottomItemDialog(activity, provinceArr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            selectProvince = provinceList.get(position);
                            // 加载城市数据
                            initCityData(selectProvince.getProvince_code());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
                } else {
                    initProvinceData(1);
                }
            }
        });
    }

    /**
     * Shared by every picker's cancel button; it needs factoryPosTV, so it only makes sense after
     * createFactory has run.
     */
    private void reset() {
        selectProvince = null;
        selectCounty = null;
        selectCity = null;
        factoryPosTV.setText("");
    }

    /**
     * Besides the form values, sends company_id and user_phone from local storage, with "" when
     * they are absent.
     */
    private void saveFactory(String factory_name, String province_code, String city_code, String county_code, String address) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_name", factory_name);
        paramMap.put("province_code", province_code);
        paramMap.put("city_code", city_code);
        paramMap.put("county_code", county_code);
        paramMap.put("address", address);
        paramMap.put("company_id", mLocalStorage.getString("company_id", ""));
        paramMap.put("user_phone", mLocalStorage.getString("user_phone", ""));
        HttpUtil.callService(activity, "addFactory", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only a result that checkResultToast accepts closes the dialog; otherwise the
                // dialog and its inputs stay open for another try.
                if (HttpUtil.checkResultToast(activity, result)) {
                    Toast.makeText(activity, "添加成功", Toast.LENGTH_LONG).show();
                    selectProvince = null;
                    selectCounty = null;
                    selectCity = null;
                    // Triggers a refresh so the new factory appears in the list.
                    xRecyclerView.setRefreshing(true);// 自动刷新数据
                    dialog.dismiss();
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
    public void showLoadView(int resId, String loadStr, boolean isDiolag) {
        // decorView is only the inflation parent for layout params; the overlay itself is added to
        // menuLayout.
        Activity currentActivity = getActivity();
        decorView = (ViewGroup) currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Removes any earlier overlay so repeated calls do not stack them.
        if (loadingView != null) {
            menuLayout.removeView(loadingView);
        }
        if (isDiolag) {
            loadingView = (ViewGroup) LayoutInflater.from(currentActivity).inflate(R.layout.view_dialog_loading, decorView, false);
        } else {
            loadingView = (ViewGroup) LayoutInflater.from(currentActivity).inflate(R.layout.view_loading, decorView, false);
        }
        // resId is a color resource for the spinner; 0 keeps the layout's default color.
        if (resId != 0) {
            SpinKitView spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
            spinKitView.setColor(ContextCompat.getColor(currentActivity, resId));
        }
        ;
        // The text row appears only when loadStr is not empty.
        if (!Utils.isNull(loadStr)) {
            TextView loadingTV = (TextView) loadingView.findViewById(R.id.loadingTV);
            loadingTV.setText(loadStr);
            loadingTV.setVisibility(View.VISIBLE);
        }
        // bringToFront keeps the overlay drawn above the list and header inside the menu.
        menuLayout.addView(loadingView);
        loadingView.bringToFront();
    }

    @Override
    public void removeLoadView() {
        // Safe to call with no overlay shown; the view reference is kept, and the next
        // showLoadView replaces it.
        if (loadingView != null) {
            menuLayout.removeView(loadingView);
        }
    }
}
