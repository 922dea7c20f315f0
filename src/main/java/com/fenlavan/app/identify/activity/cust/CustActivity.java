/*
 * Lists the factory's customers with search, pull-to-refresh and load-more, and links to the
 * screens for adding, picking and editing customers. loadCust posts getCustList with the trimmed
 * search text and pages of 20, appending Cust rows to the list shared with the adapter. A refresh
 * counter lets only the newest refresh's responses change that list. The header buttons open
 * CustAddActivity or CustLevelActivity. onActivityResult then refreshes the list or routes a
 * picked customer onward, depending on the request code and the isSel launch flag.
 */
package com.fenlavan.app.identify.activity.cust;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.CustRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Cust;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cust)
public class CustActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;
    @ViewInject(R.id.custRecyclerView)
    private XRecyclerView custRecyclerView;
    @ViewInject(R.id.searchET)
    private EditText searchET;
    /**
     * Assigned in initHeader, which runs from onCreate before initView attaches their click
     * listeners; running initView first would hit null buttons.
     */
    private ImageButton rightButton, exprotButton;
    private CustRecyclerViewAdapter adapter;
    private List<Cust> custList;
    private LinearLayout searchLayout;
    //分页索引
    private int start_index = 0;
    // Incremented by each refresh; responses from an older refresh are ignored.
    private int refreshSeq = 0;
    /**
     * Read in onCreate before initHeader, which uses it to decide the buttons' visibility.
     */
    private String role_id;

    //启动参数 isSel
    private boolean isSel = false;
    /**
     * Rebuilt from custList on each tap of the right button and handed to CustAddActivity.
     */
    private ArrayList<String> custNameList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // isSel must be set before initHeader and initView, since both read it.
            isSel = bundle.getBoolean("isSel");
        }
        initStatusBar(this, R.color.white, true);
        role_id = mLocalStorage.getString("role_id", "");
        initHeader("客户列表", true);
        initView();
    }


    /**
     * Replaces the base header setup: the left button finishes the activity, and the right and
     * export buttons are shown according to the flag and the role.
     */
    @Override
    public void initHeader(String title, boolean isShowRightButton) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightButton = (ImageButton) findViewById(R.id.rightButton);
        // onCreate passes true, so the right button starts visible.
        if (!isShowRightButton) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        exprotButton = (ImageButton) findViewById(R.id.exprotButton);
        // Role only matters in selection mode: role_id 4 or 2 hides both buttons, and any other
        // role shows both. Outside selection mode the export button keeps its layout visibility.
        if (isSel) {
            if ("4".equals(role_id) || "2".equals(role_id)) {
                exprotButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            } else {
                exprotButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initView() {
        //数据初始化
        custList = new ArrayList<>();
        rightButton.setOnClickListener(this);
        exprotButton.setOnClickListener(this);
        //获取Layout管理类
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置方向为垂直
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        //设置布局Manager
        custRecyclerView.setLayoutManager(layoutManager);
        //设置下拉刷新的样式
        custRecyclerView.setRefreshProgressStyle(22);
        //设置上拉加载的样式
        custRecyclerView.setLoadingMoreProgressStyle(7);
        //设置下拉刷新时图片
        custRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        //设置监听事件
        custRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCust(true);
            }

            @Override
            public void onLoadMore() {
                loadCust(false);
            }
        });

        //创建适配器,并设置数据
        adapter = new CustRecyclerViewAdapter(this, custList, isSel);
        //设置适配器
        custRecyclerView.setAdapter(adapter);
        //刷新
        custRecyclerView.setRefreshing(true);
        //设置空数据视图及点击事件
        custRecyclerView.setEmptyView(res_text);
        res_text.setOnClickListener(this);

        // Every text change starts a new refresh; the refreshSeq check in loadCust drops replies
        // to earlier keystrokes.
        searchET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                loadCust(true);
            }
        });
    }


    /**
     * 获取客户列表
     *
     * @param isRefresh true:刷新  false:加载更多
     */
    private void loadCust(final boolean isRefresh) {
        // A refresh restarts at offset 0 and begins a new generation; load-more changes neither.
        if (isRefresh) {
            start_index = 0;
            refreshSeq++;
        }
        // Captured so the callback can tell whether a newer refresh began after this request was
        // sent; a load-more sent before that refresh is dropped as well.
        final int seq = refreshSeq;
        String factory_id = mLocalStorage.getString("factory_id", "");

        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("startIndex", start_index);
        // Page size 20, matching the end-of-list check in onSuccess.
        paramMap.put("row", 20);
        paramMap.put("search", searchET.getText().toString().trim());

        HttpUtil.callService(this, "getCustList", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("TagCUstResult", result);
                super.onSuccess(result);
                // A stale reply returns before clearing or appending, so it can neither wipe nor
                // add to the rows of a newer search.
                if (seq != refreshSeq) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                String outString = jsonObject.getString("out");
                if (isRefresh) {
                    custList.clear();
                }
                // An empty out only redraws; after a refresh this leaves the list empty and
                // start_index at 0.
                if (Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<Cust> list = JSON.parseArray(outString, Cust.class);
                    if (list.size() > 0) {
                        custList.addAll(list);
                        // Example: 45 matching customers come back as pages of 20, 20 and 5 rows.
                        // start_index goes 0, 20, 40, 45, and the 5-row page sets no-more. A full
                        // 20-row page keeps load-more enabled.
                        if (list.size() < 20) {
                            custRecyclerView.setNoMore(true);
                        }
                    }
                    start_index += list.size();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (isRefresh) {
                    custRecyclerView.refreshComplete();
                } else {
                    custRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            // Collects the names already loaded and passes them to CustAddActivity; only rows
            // fetched so far are included.
            case R.id.rightButton:
                custNameList.clear();
                if (custList != null && custList.size() > 0) {
                    for (int i = 0; i < custList.size(); i++) {
                        // Inserting at index i right after clear() appends the names in list
                        // order.
                        custNameList.add(i, custList.get(i).getCust_name());
                    }
                }
                bundle.putStringArrayList("custNameList", custNameList);
                // Request 101: a RESULT_OK from the add screen refreshes the list in
                // onActivityResult.
                openActivityForResult(CustAddActivity.class, 101, bundle, false);
                break;

            case R.id.exprotButton:
                openActivity(CustLevelActivity.class, false);
                break;
            case R.id.res_text:
                custRecyclerView.setRefreshing(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK; a cancelled child screen leaves the list as it is.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                custRecyclerView.setRefreshing(true);
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // In selection mode the picked customer's data goes back unchanged to the activity
                // that launched this one.
                if (isSel) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Otherwise the customer fields are copied into a CustEditActivity launch
                    // under request 101, so a successful edit refreshes the list through the first
                    // branch.
                    Intent intent = new Intent();
                    intent.putExtra("cust_id", data.getStringExtra("cust_id"));
                    intent.putExtra("cust_name", data.getStringExtra("cust_name"));
                    intent.putExtra("contacts", data.getStringExtra("contacts"));
                    intent.putExtra("cust_phone", data.getStringExtra("cust_phone"));
                    intent.putExtra("cust_status", data.getStringExtra("cust_status"));
                    intent.putExtra("bill_date", data.getStringExtra("bill_date"));
                    intent.setClass(this, CustEditActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                custRecyclerView.setRefreshing(true);
            }
        }
    }

    /**
     * No-op TextWatcher, so the search listener only has to override afterTextChanged.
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
}
