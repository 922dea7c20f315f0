/*
 * Lists dispatch orders for one status tab and lets the user confirm customer pickup of selected
 * orders or pass them to LogisticsInformationActivity. The showType argument picks status_type in
 * initData, initView wires the list and buttons, and each refresh or load-more runs loadOrder,
 * which posts getDispatchOrderList and appends results to orderList, the list the adapter also
 * holds. Only status 3 is paged, by start_index in steps of 10 rows. The host is told of loads and
 * confirmations through OnRefreshListener, and onActivityResult handles picked images for a row or
 * reloads after the logistics screen.
 */
package com.fenlavan.app.identify.activity.fragment.logistics;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.activity.logistics.LogisticsInformationActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.adapter.DeliveryRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Delivery;
import com.fenlavan.app.identify.entify.DriverOrderEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 说明：物流发货
 */
public class DeliveryFragment extends BaseFragment {


    private XRecyclerView deliveryRecyclerView;

    private DeliveryRecyclerViewAdapter adapter;

    private OnRefreshListener onRefreshListener;

    /**
     * Shared with the adapter from initView onward; loadOrder clears and fills it in place, so it
     * must not be replaced by a new list.
     */
    private List<Delivery> orderList;

    private int selectType = 1;
    /**
     * Offset of the next status-3 page: the number of rows received since the last refresh.
     */
    private int start_index = 0;
    private int showType = 0;
    /**
     * Status filter sent to the server; stays 1 unless initData maps showType otherwise.
     */
    private int status_type = 1;

    /**
     * Time of the last image result that was acted on, used for a 3-second debounce in
     * onActivityResult.
     */
    private long exitTime = 0;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_delivery);
        // Needs arguments with showType; a missing key reads as 0. initData must run before
        // initView, which reads status_type.
        showType = getArguments().getInt("showType");
        initData();
        initView();
    }

    private void initData() {
        // showType 0, 1 and 2 map to status_type 1, 2 and 3; any other value keeps the initial 1.
        if (showType == 0) {
            status_type = 1;
        } else if (showType == 1) {
            status_type = 2;
        } else if (showType == 2) {
            status_type = 3;
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (deliveryRecyclerView != null) {
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private void initView() {

        orderList = new ArrayList<>();
        LinearLayout dispatchLL = (LinearLayout) findViewById(R.id.dispatchLL);
        FancyButton driverSendFB = (FancyButton) findViewById(R.id.driverSendFB);
        FancyButton custGetFB = (FancyButton) findViewById(R.id.custGetFB);
        deliveryRecyclerView = (XRecyclerView) findViewById(R.id.deliveryRecyclerView);

        final CommonTextView res_text = (CommonTextView) findViewById(R.id.res_text);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deliveryRecyclerView.setLayoutManager(layoutManager);


        deliveryRecyclerView.setRefreshProgressStyle(22);
        deliveryRecyclerView.setLoadingMoreProgressStyle(7);
        deliveryRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);

        // Only status 3 requests are paged, so only that tab offers load-more.
        if (status_type == 3) {
            deliveryRecyclerView.setLoadingMoreEnabled(true);
        } else {
            deliveryRecyclerView.setLoadingMoreEnabled(false);
        }

        deliveryRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadOrder(true);
            }

            @Override
            public void onLoadMore() {
                loadOrder(false);
            }
        });


        // The adapter gets the same orderList instance, so notifyDataSetChanged after loadOrder
        // shows the appended rows.
        adapter = new DeliveryRecyclerViewAdapter(getActivity(), orderList, deliveryRecyclerView);

        deliveryRecyclerView.setAdapter(adapter);
        // Refreshing is started here; the listener's onRefresh is where loadOrder(true) fetches
        // the first page.
        deliveryRecyclerView.setRefreshing(true);

        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryRecyclerView.setRefreshing(true);
            }
        });

        deliveryRecyclerView.setEmptyView(res_text);
        showDialogLoadView();

        // The two dispatch buttons are only shown on the status 1 tab.
        if (status_type == 1) {
            dispatchLL.setVisibility(View.VISIBLE);
        } else {
            dispatchLL.setVisibility(View.GONE);
        }



        custGetFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null and an empty selection both end in the same toast asking for at least one
                // order.
                final List<Delivery> selectList = adapter.getSelectDelivery();
                if (selectList != null) {
                    int size = selectList.size();
                    if (size == 0) {
                        Toast.makeText(activity, "至少选择1个订单", Toast.LENGTH_SHORT).show();
                    } else if (size > 0) {

                        // Only the second dialog button commits the selection; the first does
                        // nothing here.
                        AlertDialog.showDialog(activity, "提示", "您确定客户已提货？", "取消", "确定", true, new AlertDialogListener() {
                            @Override
                            public void onFirst(DialogInterface dialog) {

                            }

                            @Override
                            public void onSecond(DialogInterface dialog) {
                                comitCustSelf(selectList);

                            }
                        });

                    }

                } else {
                    Toast.makeText(activity, "至少选择1个订单", Toast.LENGTH_SHORT).show();
                }


            }
        });

        driverSendFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Delivery> selectList = adapter.getSelectDelivery();
                if (selectList != null) {
                    int size = selectList.size();
                    if (size == 0) {
                        Toast.makeText(activity, "至少选择1个订单", Toast.LENGTH_SHORT).show();
                    } else if (size > 0) {

                        Intent intent = new Intent(activity, LogisticsInformationActivity.class);
                        // The selected deliveries travel as one JSON string under selectList, with
                        // type 0; request code 101 is below 1000, so its OK result takes the
                        // refresh branch of onActivityResult.
                        String ss = JSON.toJSONString(selectList);
                        Log.e("TAGput", ss);
                        intent.putExtra("selectList", ss);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, 101);

                    }
                } else {
                    Toast.makeText(activity, "至少选择1个订单", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds one map of distribut_id and order_id per selected delivery and posts them with the
     * factory id and confirm_type 2 to confirmDelivery. An empty selection never gets here, as the
     * pickup button checks the size first.
     */
    private void comitCustSelf(List<Delivery> selectList) {
        List<Map<String, Object>> distributList = new LinkedList<>();
        for (int j = 0; j < selectList.size(); j++) {
            Map<String, Object> imageData = new HashMap<>();
            imageData.put("distribut_id", selectList.get(j).getId());
            imageData.put("order_id", selectList.get(j).getOrder_id());
            distributList.add(imageData);
        }
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("distributList", distributList);
        paramMap.put("factory_id", factory_id);
        paramMap.put("confirm_type", 2);

        HttpUtil.callService(getContext(), "confirmDelivery", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                String out = JSON.parseObject(result).getString("out");

                // Success reloads the list and notifies the host; onFinished below repeats both
                // steps and also removes the loading view.
                if (deliveryRecyclerView != null) {
                    deliveryRecyclerView.setRefreshing(true);
                }

                if (onRefreshListener != null) {
                    onRefreshListener.refresh();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();

                if (deliveryRecyclerView != null) {
                    deliveryRecyclerView.setRefreshing(true);
                }

                if (onRefreshListener != null) {
                    onRefreshListener.refresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.notifyDataSetChanged();
            }
        });


    }

    private void loadOrder(final boolean isRefresh) {

        // A refresh restarts paging at 0 and clears the adapter's selection count, since the rows
        // it counted are about to be replaced.
        if (isRefresh) {
            start_index = 0;
            adapter.selectCount = 0;
        }

        final String factory_id = mLocalStorage.getString("factory_id", "");
        final String role_id = mLocalStorage.getString("role_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("role_id", role_id);
        paramMap.put("factory_id", factory_id);
        paramMap.put("status_type", status_type);

        // Other tabs send no paging fields.
        if (status_type == 3) {
            paramMap.put("startIndex", start_index);
            paramMap.put("row", 10);
        }

        HttpUtil.callService(getContext(), "getDispatchOrderList", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGgetresult", result);
                String out = JSON.parseObject(result).getString("out");

                // Old rows are cleared only once a refresh succeeds, so they stay visible while it
                // runs and after it fails.
                if (isRefresh) {
                    orderList.clear();
                }
                // When out is empty, a refreshed list is rebound with no rows, and start_index and
                // the no-more state are left as they were.
                if (Utils.isNull(out)) {
                    adapter.notifyDataSetChanged();
                } else {

                    List<Delivery> list = JSON.parseArray(out, Delivery.class);

                    // For role 5, deliveries with delivery_type 2 and status 2 are copied as
                    // status-1 entries. The in-progress tab's list replaces the contents of the
                    // shared IdentifyApplication.myList.
                    if ("5".equals(role_id) && status_type == 2) {
                        List<DriverOrderEntify> myLocationList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getDelivery_type() == 2) {
                                if (list.get(i).getStatus() == 2) {
                                    DriverOrderEntify driverOrderEntify = new DriverOrderEntify();
                                    driverOrderEntify.setId(list.get(i).getId());
                                    driverOrderEntify.setOrder_id(list.get(i).getOrder_id());
                                    driverOrderEntify.setStatus(1);
                                    myLocationList.add(driverOrderEntify);
                                }
                            }
                        }
                        // myList is replaced even when nothing matches, so an empty result also
                        // empties it and keeps the location service from being started in
                        // onFinished.
                        IdentifyApplication.myList.clear();
                        IdentifyApplication.myList.addAll(myLocationList);

                        // The adapter receives the same driver entries that went into myList.
                        adapter.setLogisticsList(myLocationList);
                    }

                    // Tabs without paging reach this check too, so any list under 10 rows marks
                    // them as having no more.
                    if (list.size() > 0) {
                        orderList.addAll(list);
                        // A short page marks the end of the list.
                        if (list.size() < 10) {
                            //没有更多了
                            deliveryRecyclerView.setNoMore(true);
                        }
                    } else {
                        deliveryRecyclerView.setNoMore(true);
                    }

                    // Example: after a refresh, a full page moves start_index from 0 to 10 and a
                    // following page of 7 rows moves it to 17.
                    start_index = start_index + list.size();

                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

                // Completes whichever indicator started this request: refresh for isRefresh,
                // load-more otherwise.
                if (isRefresh) {

                    deliveryRecyclerView.refreshComplete();
                } else {
                    deliveryRecyclerView.loadMoreComplete();
                }


                removeLoadView();
                // The host is notified from the completion callback of every loadOrder request.
                if (onRefreshListener != null) {
                    onRefreshListener.refresh();
                }

                // For role 5 with at least one in-progress driver order stored, the host must be a
                // MainDriverActivity, since activity is cast to it to call startLocationService.
                if ("5".equals(role_id) && IdentifyApplication.myList.size() > 0) {
                    ((MainDriverActivity) activity).startLocationService();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // Request codes from 1000 up carry an adapter position: code 1003 means position 3.
            if (requestCode >= 1000) {

                if (resultCode == Activity.RESULT_OK) {

                    // An image result within 3000 ms of the last accepted one is dropped, and
                    // exitTime moves only when one is accepted.
                    if ((System.currentTimeMillis() - exitTime) > 3000) {

                        exitTime = System.currentTimeMillis();

                        int position = requestCode - 1000;
                        // select_result holds the picked images; nothing happens if it is missing.
                        final ArrayList<String> images = data.getStringArrayListExtra("select_result");
                        if (images != null && adapter != null) {

                            Log.e("see", "DeliveryFragment返回图片");
                            for (int i = 0; i < images.size(); i++) {
                                Log.e("see", "图片" + "----------" + images.get(i));
                            }

                            // No new compress-and-commit is started while the adapter already
                            // shows its loading state.
                            if (!adapter.isShowLoading()) {
                                adapter.zipImageWithThreadAndCommitArrive(images, position);
                            }

                        }

                    }
                }
            } else {
                // Any other OK result, such as code 101 from the logistics screen, reloads the
                // list.
                if (deliveryRecyclerView != null) {
                    deliveryRecyclerView.setRefreshing(true);
                }
            }



        } else {
            // On any result other than OK, a role 5 user's host MainDriverActivity has its loading
            // view removed; role_id is read from a fresh LocalStorage here.
            String role_id = new LocalStorage(getApplicationContext()).getString("role_id", "");
            if ("5".equals(role_id)) {
                ((MainDriverActivity) activity).removeLoadView();
                Log.e("removeLoadView", "----------取消了1-----------");
            }
        }
    }


    /**
     * Implemented by the host to react after this fragment reloads orders or confirms a pickup.
     */
    public interface OnRefreshListener {
        void refresh();
    }

}
