/*
 * Shows a paged list of employee status entries for the current factory, filtered by a role value
 * derived from the "showType" argument. Pull-to-refresh and load-more both go through loadOrder,
 * which sends factory_id, role_id, startIndex and a page size of 10 to the
 * "getfactoryStatusByRole" service. It then merges the parsed "out" array into statusList, the
 * list the adapter also holds. start_index carries the paging offset from one call to the next,
 * and an optional OnRefreshListener is notified whenever a request finishes.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.EmployeeStatusRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.EmployeeStatus;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeStatusFragment extends BaseFragment {

    private XRecyclerView statusRecyclerView;

    private EmployeeStatusRecyclerViewAdapter adapter;
    private List<EmployeeStatus> statusList;



    private CommonTextView res_text;


    private int selectType = 1;

    private boolean isChangeCreate = false;

    private boolean isChangeDelivery = false;

    /**
     * Offset of the next page to request. A refresh resets it to 0, and each response adds its row
     * count, so two full pages leave it at 20.
     */
    private int start_index = 0;
    private int showType = 0;

    /**
     * Stays "1" only when showType is none of 0, 1 or 2.
     */
    private String status_type="1";

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_emloyee_status);
        // Needs the arguments Bundle to be set. A missing "showType" key reads as 0 and so maps to
        // role "2".
        showType = getArguments().getInt("showType");
        // initData must run before initView, because the adapter is built with status_type.
        initData();
        initView();

    }

    // maps the tab type to the role id sent to the server
    private void initData() {
        if (showType ==0){
            status_type = "2";
        }else if (showType == 1) {
            status_type = "4";
        }else if (showType == 2) {
            status_type = "3";
        }
    }


    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();

        // statusRecyclerView is only set in initView, so this guard keeps a resume before view
        // creation from failing. Otherwise every resume reloads the first page.
        if (statusRecyclerView != null) {
            statusRecyclerView.setRefreshing(true);
        }
    }


    /**
     * Notified from onFinished after each load, whether it was a refresh or a load-more.
     */
    private OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    private void initView() {
        // The adapter keeps this same list, and loadOrder edits it in place, so it must not be
        // replaced once the adapter exists.
        statusList = new ArrayList<>();

        statusRecyclerView = (XRecyclerView) findViewById(R.id.statusRecyclerView);
        res_text = (CommonTextView) findViewById(R.id.res_text);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        statusRecyclerView.setLayoutManager(layoutManager);



        statusRecyclerView.setRefreshProgressStyle(22);
        statusRecyclerView.setLoadingMoreProgressStyle(7);
        statusRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // A refresh asks for the page at offset 0, while load-more continues from the current
        // start_index.
        statusRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadOrder(true);
            }

            @Override
            public void onLoadMore() {
                loadOrder(false);
            }
        });


        adapter = new EmployeeStatusRecyclerViewAdapter(getActivity(), statusList,status_type);
        statusRecyclerView.setAdapter(adapter);
        // Starts the first load as soon as the view is built.
        statusRecyclerView.setRefreshing(true);

        // The empty-state text doubles as a retry button that reloads from the first page.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusRecyclerView.setRefreshing(true);
            }
        });

        statusRecyclerView.setEmptyView(res_text);



    }


    private void loadOrder(final boolean isRefresh) {

        if (isRefresh) {
            // Reset before the parameters are built so a refresh always sends startIndex 0.
            start_index = 0;
        }

        // Falls back to an empty string when no factory has been stored.
        String factory_id = mLocalStorage.getString("factory_id", "");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factory_id);

        paramMap.put("role_id",status_type);
        paramMap.put("startIndex", start_index);
        // Page size of 10, and a response shorter than this is treated as the last page.
        paramMap.put("row", 10);


        HttpUtil.callService(getContext(), "getfactoryStatusByRole", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);

                // The reply is a JSON object whose "out" field holds the array of rows as text.
                String outString = JSON.parseObject(result).getString("out");
                if (isRefresh) {
                    // The list is cleared here in the callback rather than before the request, so
                    // the old rows stay on screen until new data arrives.
                    statusList.clear();
                    start_index = 0;

                }
                // A refresh with no "out" data leaves the list empty so the empty view shows. A
                // load-more in the same case goes through the branch below with an empty list.
                if (isRefresh && Utils.isNull(outString)) {

                    adapter.notifyDataSetChanged();
                } else {
                    List<EmployeeStatus> list = JSON.parseArray(outString, EmployeeStatus.class);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (list.size() > 0) {
                        statusList.addAll(list);
                        // A short page, for example 7 rows, marks the list as having no more
                        // pages.
                        if (list.size() < 10) {
                            statusRecyclerView.setNoMore(true);
                        }
                    }
                    // Example: an offset of 10 plus a page of 7 rows gives 17 for the next
                    // load-more.
                    start_index = start_index + list.size();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends whichever indicator matches the kind of request that was made.
                if (isRefresh) {
                    statusRecyclerView.refreshComplete();
                } else {
                    statusRecyclerView.loadMoreComplete();
                }
                removeLoadView();

                if (onRefreshListener != null) {
                    onRefreshListener.refresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Redraws the list with whatever it currently holds.
                adapter.notifyDataSetChanged();

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload, and other result codes leave the list as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("requestCode", "-----------------statusFragment---------------------" + requestCode);
            if (statusRecyclerView != null) {
                statusRecyclerView.setRefreshing(true);
            }
        }

    }


    /**
     * Implemented by whoever hosts the fragment to hear that a load has finished.
     */
    public interface OnRefreshListener {

        void refresh();

    }

}
