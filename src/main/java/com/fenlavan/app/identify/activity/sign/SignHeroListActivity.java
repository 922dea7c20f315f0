/*
 * Shows a five-column grid of sign-in records for the factory id kept in local storage, fetched 20
 * rows at a time from the "getUserSigninlog" service. initView binds the adapter to
 * signPersonlist, and the grid's pull-to-refresh and load-more listeners both call loadSignList,
 * with true and false respectively. startNum is the paging offset shared by every call: a refresh
 * resets it to 0, and each page received advances it. The request callback clears the list on
 * refresh, appends new rows, flags the end when a page is short and stops the matching progress
 * indicator when the call finishes.
 */
package com.fenlavan.app.identify.activity.sign;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.HeroListGridviewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.SignPersonBean;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sign_hero_list)
public class SignHeroListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_first_hero_list_activity)
    public ImageView iv_first_hero_list_activity;
    @ViewInject(R.id.tv_first_name_sign_hero_list_activity)
    public TextView tv_first_name_sign_hero_list_activity;
    @ViewInject(R.id.tv_first_time_sign_hero_list_activity)
    public TextView tv_first_time_sign_hero_list_activity;
    @ViewInject(R.id.iv_second_hero_list_activity)
    public ImageView iv_second_hero_list_activity;
    @ViewInject(R.id.tv_second_name_sign_hero_list_activity)
    public TextView tv_second_name_sign_hero_list_activity;
    @ViewInject(R.id.tv_second_time_sign_hero_list_activity)
    public TextView tv_second_time_sign_hero_list_activity;
    @ViewInject(R.id.iv_third_hero_list_activity)
    public ImageView iv_third_hero_list_activity;
    @ViewInject(R.id.tv_third_name_sign_hero_list_activity)
    public TextView tv_third_name_sign_hero_list_activity;
    @ViewInject(R.id.tv_third_time_sign_hero_list_activity)
    public TextView tv_third_time_sign_hero_list_activity;
    @ViewInject(R.id.gv_sign_hero_list_activity)
    private XRecyclerView gv_sign_hero_list_activity;
    @ViewInject(R.id.iv_finish_hero_list_activity)
    private ImageView iv_finish_hero_list_activity;
    @ViewInject(R.id.ll_first_hero)
    public LinearLayout ll_first_hero;
    @ViewInject(R.id.ll_second_hero)
    public LinearLayout ll_second_hero;
    @ViewInject(R.id.ll_third_hero)
    public LinearLayout ll_third_hero;
    public int[] men = {R.drawable.men1, R.drawable.men2, R.drawable.men3, R.drawable.men4, R.drawable.men5, R.drawable.men6, R.drawable.men7, R.drawable.men8};
    public int[] women = {R.drawable.woman1, R.drawable.woman2, R.drawable.woman3, R.drawable.woman4, R.drawable.woman5};
    private HeroListGridviewAdapter adapter;
    /**
     * The adapter holds this same instance, so it is only changed in place (clear, addAll) and
     * then redrawn with notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<SignPersonBean> signPersonlist;
    /**
     * Offset of the next row to request. For example, a refresh that gets 20 rows sets it to 20,
     * and the following load-more asks for startIndex 20.
     */
    private int startNum = 0;
    private boolean isRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(SignHeroListActivity.this);
        initView();
        setListener();
    }


    private void initView() {
        signPersonlist = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(SignHeroListActivity.this, 5);
        gv_sign_hero_list_activity.setLayoutManager(layoutManager);
        gv_sign_hero_list_activity.setRefreshProgressStyle(22);
        gv_sign_hero_list_activity.setLoadingMoreProgressStyle(7);
        gv_sign_hero_list_activity.setArrowImageView(R.drawable.arrow_downgrey);
        gv_sign_hero_list_activity.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadSignList(true);
            }

            @Override
            public void onLoadMore() {
                loadSignList(false);
            }
        });
        // The adapter is created and attached after the listener is set, and setRefreshing comes
        // last, so a refresh started there already has the listener and adapter in place.
        adapter = new HeroListGridviewAdapter(SignHeroListActivity.this, signPersonlist);
        gv_sign_hero_list_activity.setAdapter(adapter);
        gv_sign_hero_list_activity.setRefreshing(true);
    }

    private void setListener() {
        iv_finish_hero_list_activity.setOnClickListener(this);
    }

    /**
     * The parameter shadows the field of the same name, and the callbacks below read this final
     * parameter, so each response is handled according to the kind of request that produced it.
     */
    private void loadSignList(final boolean isRefresh) {
        if (isRefresh)
            startNum = 0;
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("startIndex", startNum);
        paramMap.put("row", 20);
        HttpUtil.callService(SignHeroListActivity.this, "getUserSigninlog", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(SignHeroListActivity.this, result)) {
                    Log.e("TAGherolist", result);
                    String outString = JSON.parseObject(result).getString("out");
                    // The list is cleared only when the response arrives, so the old rows stay
                    // visible while a refresh is in flight.
                    if (isRefresh)
                        signPersonlist.clear();
                    // A refresh with an empty "out" shows an empty grid, because the list was just
                    // cleared; a load-more with an empty "out" goes to the else branch, where a
                    // null list leaves the rows and offset unchanged.
                    if (isRefresh && Utils.isNull(outString)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        List<SignPersonBean> list = JSON.parseArray(outString, SignPersonBean.class);
                        if (list != null && list.size() > 0) {
                            signPersonlist.addAll(list);
                            // Fewer than 20 rows means the server has no more data; for example,
                            // 20 rows followed by 7 gives startNum 27 and stops further loading.
                            // An empty page does not reach this check, so setNoMore is not called
                            // for it.
                            if (list.size() < 20) {
                                gv_sign_hero_list_activity.setNoMore(true);
                            }
                        }
                        if (list != null)
                            startNum += list.size();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Each request stops only its own indicator, either the refresh header or the
                // load-more footer, as chosen by its own flag.
                if (isRefresh) {
                    gv_sign_hero_list_activity.refreshComplete();
                } else {
                    gv_sign_hero_list_activity.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the grid is redrawn with whatever rows it already holds.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_finish_hero_list_activity:
                finish();
                break;
        }
    }
}
