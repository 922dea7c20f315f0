/*
 * Lists the current factory's product types for picking and returns the choice to the caller.
 * initView wires an XRecyclerView whose pull-to-refresh calls loadCust. loadCust queries
 * getProductType with the stored factory_id and refills productTypeList, which the adapter reads
 * directly; setRefreshing(true) is what starts the first load. Tapping a row returns type_id and
 * type_name with RESULT_OK and closes the screen. The header's add button opens a name dialog, and
 * decideToAdd posts the name to addProductType, refreshing the list on success.
 */
package com.fenlavan.app.identify.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.ChooseProductTypeRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ProductType;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_product_type)
public class ChooseProductTypeActivity extends BaseActivity {

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    private ChooseProductTypeRecyclerViewAdapter adapter;
    /**
     * The adapter is given this same list instance, so loadCust changes it in place (clear and
     * addAll) rather than replacing it.
     */
    private List<ProductType> productTypeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("选择产品类别");
        initView();
    }

    private void initView() {
        productTypeList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Only pull-to-refresh is used; the whole list comes back in one request, so onLoadMore
        // does nothing.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCust();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new ChooseProductTypeRecyclerViewAdapter(this,productTypeList);
        adapter.setOnItemClick(new ChooseProductTypeRecyclerViewAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes productTypeList directly, so the list and the adapter's
                // rows must stay in step.
                ProductType productType = productTypeList.get(position);
                Intent intent = new Intent();
                intent.putExtra("type_id",productType.getType_id());
                intent.putExtra("type_name",productType.getType_name());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        xRecyclerView.setAdapter(adapter);

        xRecyclerView.setRefreshing(true);
        // The empty view appears when there are no types, and tapping it triggers the same refresh
        // as pulling down.
        xRecyclerView.setEmptyView(res_text);
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xRecyclerView.setRefreshing(true);
            }
        });
    }


    /**
     * Unlike the add request, the reply is not passed through checkResultToast; its "out" field is
     * parsed directly as a ProductType array.
     */
    private void loadCust() {
        final String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        HttpUtil.callService(this, "getProductType", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                JSONObject obj = JSON.parseObject(result);
                final String outString = obj.getString("out");
                // Clearing before the branch means a blank "out" leaves the list empty rather than
                // showing the previous types.
                productTypeList.clear();
                if (Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<ProductType> list = JSON.parseArray(outString, ProductType.class);

                    if (list.size() > 0) {
                        productTypeList.addAll(list);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Done in onFinished so the refresh indicator stops whether the request succeeds
                // or fails.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the list keeps whatever it held before and is only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }





    /**
     * Sets the title, makes the back button close the screen, and turns the header text button
     * into "添加", which opens the add-type dialog.
     */
    public void initHeader(String title) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);

        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button textButton = (Button) findViewById(R.id.textButton);
        textButton.setText("添加");
        textButton.setTextColor(Color.parseColor("#57B262"));
        textButton.setVisibility(View.VISIBLE);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加产品类别
                View dialogMsg = LayoutInflater.from(ChooseProductTypeActivity.this).inflate(R.layout.layout_dialog_edit_msg,null);
                final EditText et_productTypeName = (EditText)dialogMsg.findViewById(R.id.et_productTypeName);
                AlertDialog.showCustomDialog(ChooseProductTypeActivity.this, "添加产品类别", dialogMsg, "取消", "确定", "",
                        new AlertDialogListener() {
                            @Override
                            public void onFirst(DialogInterface dialog) {

                            }

                            @Override
                            public void onSecond(DialogInterface dialog) {
                                // The raw text is passed on untrimmed; decideToAdd decides whether
                                // it counts as empty.
                                String proName = et_productTypeName.getText().toString();
                                decideToAdd(proName);
                            }
                        }).show();

            }
        });
    }

    /**
     * An empty name gives a toast. With a blank stored factory_id, nothing is sent and no message
     * appears. Otherwise factory_id and type_name are posted to addProductType.
     */
    private void decideToAdd(String proName) {
        if(Utils.isNull(proName)){
            toastShort("对不起，您输入的产品类别为空");
        }else{
            String factory_id = mLocalStorage.getString("factory_id", "");
            if(!Utils.isNull(factory_id)){

                showDialogLoadView();
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("factory_id",factory_id);
                paramMap.put("type_name", proName);
                HttpUtil.callService(this, "addProductType", paramMap, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (HttpUtil.checkResultToast(ChooseProductTypeActivity.this, result)) {
                            toast("操作成功");
                            // Refreshing reloads the list from the server so the new type appears
                            // among the choices.
                            xRecyclerView.setRefreshing(true);
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // The loading view shown before the request is removed here once the
                        // request ends.
                        removeLoadView();
                    }
                });
            }
        }
    }
}
