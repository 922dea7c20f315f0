/*
 * Searches the customers of the factory_id kept in local storage through the "getCustList" service
 * and shows the matches in a paged, pull-to-refresh list. The search button and the empty view
 * both start a refresh, and the list's refresh and load-more callbacks go through loadCust.
 * loadCust sends the current trimmed text of searchET with each page request and keeps start_index
 * as the offset into the results. Responses are applied to the shared custList only when
 * HttpUtil.checkResultToast accepts them. The isSel flag from the intent is handed to the adapter
 * once, when it is created.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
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

@ContentView(R.layout.activity_custsearch)
public class CustSearchActivity extends BaseActivity {

    @ViewInject(R.id.leftButton)
    private ImageButton leftButton;
    @ViewInject(R.id.textButton)
    private Button textButton;
    @ViewInject(R.id.searchET)
    private EditText searchET;
    @ViewInject(R.id.custRecyclerView)
    private XRecyclerView custRecyclerView;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;
    private CustRecyclerViewAdapter adapter;
    private List<Cust> custList;
    /**
     * Offset of the next page of search results, reset on every refresh.
     */
    private int start_index = 0;

    /**
     * Bundle.getBoolean gives false when the key is missing, and the value is read only once,
     * before the adapter is built.
     */
    private boolean isSel = false;    // RecyclerViewAdapter适配器是否能选择处理

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isSel = bundle.getBoolean("isSel");
        }
        initStatusBar(this, R.color.white,true);
        initView();
    }

    private void initView() {
        custList = new ArrayList<>();
        // Back button closes the search screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Pressing search runs a refresh, which restarts paging with the text now in the field.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                custRecyclerView.setRefreshing(true);
            }
        });
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        custRecyclerView.setLayoutManager(layoutManager);

        //设置下拉刷新和上拉加载更多的样式
        custRecyclerView.setRefreshProgressStyle(22);
        custRecyclerView.setLoadingMoreProgressStyle(7);
        custRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        custRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCust(true); //刷新调用
            }

            @Override
            public void onLoadMore() {
                loadCust(false); //加载更多调用
            }
        });
        // The adapter gets custList itself, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        adapter = new CustRecyclerViewAdapter(this, custList, isSel);
        custRecyclerView.setAdapter(adapter);

        // Triggers the first search, with whatever text the field holds, at this point usually
        // empty.
        custRecyclerView.setRefreshing(true);
        custRecyclerView.setEmptyView(res_text);
        // Tapping the empty view repeats the search as a refresh.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                custRecyclerView.setRefreshing(true);
            }
        });
    }

    //刷新数据标识 isRefresh :true为刷新，false为加载更多
    private void loadCust(final boolean isRefresh) {
        // A refresh asks for the first page of results again.
        if (isRefresh) {
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("startIndex", start_index);
        paramMap.put("row", 20);
        // The search text is read on every call, load-more included, so each page uses what the
        // field holds at that moment.
        paramMap.put("search", searchET.getText().toString().trim());

        HttpUtil.callService(this, "getCustList", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // When checkResultToast returns false, nothing is changed: the list, the offset
                // and the no-more state all stay as they were.
                if (HttpUtil.checkResultToast(CustSearchActivity.this.mContext, result)) {
                    String outString = JSON.parseObject(result).getString("out");
                    if (isRefresh) {
                        custList.clear();
                        start_index = 0;
                    }
                    // Only a refresh with no "out" takes the short path that just redraws the now
                    // cleared list; a load-more with no "out" goes on to parsing.
                    if (isRefresh && Utils.isNull(outString)) {
                        adapter.notifyDataSetChanged();
                    }else {
                        List<Cust> list = JSON.parseArray(outString,Cust.class);
                        // A null result from parseArray becomes an empty list, so the size checks
                        // and the offset update below still work.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (list.size() > 0) {
                            custList.addAll(list);
                            // A page of fewer than 20 rows, for example 8, is treated as the end
                            // of the results and stops further load-more.
                            if (list.size() < 20) {
                                custRecyclerView.setNoMore(true);
                            }
                        }
                        // Advances the offset by the rows just received: after pages of 20 and
                        // then 8 it stands at 28.
                        start_index = start_index + list.size();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever indicator belongs to the request that just ended.
                if (isRefresh) {
                    custRecyclerView.refreshComplete();
                } else {
                    custRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the current results stay in place and are only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }

}
