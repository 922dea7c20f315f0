/*
 * Shows one order as two tabs, order detail and operation detail, in a ViewPager kept in step with
 * a FixedIndicatorView. onCreate reads the order extras and the stored role_id, then initView
 * decides from role and status whether to show an edit button and builds the tabs, handing the
 * launch bundle to the TabPagerAdapter. Results from the edit screen (request 101) can hide that
 * button or close this screen, and request 105 with RESULT_OK closes it too.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.fragment.order.OrderDetailFragment;
import com.fenlavan.app.identify.activity.fragment.order.OrderOprFragment;
import com.fenlavan.app.identify.adapter.TabPagerAdapter;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单详情
 */
@ContentView(R.layout.activity_orderdetail)
public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.leftButton)
    private ImageButton leftButton;

    @ViewInject(R.id.rightButton)
    private ImageButton rightButton;
    @ViewInject(R.id.textButton)
    private Button textButton;

    @ViewInject(R.id.fixedIndicatorView)
    FixedIndicatorView fixedIndicatorView;

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Titles are matched to the fragments array by position, so their order must follow the
     * fragment order set in initView.
     */
    private String[] tabTitles = {"订单详情", "操作详情"};
    private IndicatorViewPager indicatorViewPager;
    private Fragment[] fragments;

    /**
     * These fields keep their defaults when the activity starts without extras, so order_status 0
     * keeps the edit button hidden.
     */
    private String order_id = "";
    private String cust_id = "";
    private int type = 0;
    private int order_status = 0;
    private String role_id = "";
    private int is_quality = 0;
    private String type_edit = "-1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.white, true);
        initHeader("详情内容", false);

        if (!isLogin()) {
            //打开登录页面
            openActivity(MyLoginActivity.class, true);
        }

        //获取传过来的参数
        bundle = getIntent().getExtras();
        // Bundle.getString returns null and getInt returns 0 when a key is missing, so a partial
        // bundle can leave order_id or cust_id null.
        if (bundle != null) {
            this.order_id = bundle.getString("order_id");
            this.cust_id = bundle.getString("cust_id");
            this.type = bundle.getInt("type");
            this.order_status = bundle.getInt("order_status");
            this.is_quality = bundle.getInt("is_quality");
        }

        // Read after the extras and before initView, because the edit-button check there needs
        // both role_id and order_status; the default "" matches neither role.
        role_id = mLocalStorage.getString("role_id", "");
        initView();
    }


    /**
     * Holds the launch extras, possibly null, and is passed unchanged to the TabPagerAdapter.
     */
    Bundle bundle;

    private String phoneNum;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Last "discard" value returned by the edit screen; 1 hides the edit button.
     */
    private int discard;

    private void initView() {

        // && binds tighter than ||, so this is status 1 or 2 with role "3", or role "1" with
        // status 1 or 2; for example status 2 with role "1" shows the button, while status 3 never
        // does.
        if ((order_status == 1 ||
                order_status == 2) && "3".equals(role_id) ||
                "1".equals(role_id) && (order_status == 1 ||
                        order_status == 2)) {

            textButton.setVisibility(View.VISIBLE);
            textButton.setText("编辑");
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    // The type goes out as the string "1", not as an int.
                    b.putString("type", 1 + "");
                    b.putString("order_id", order_id);
                    // Request code 101 is what onActivityResult checks to handle the edit outcome.
                    openActivityForResult(EditNotCompleteOrderActivity.class, 101, b, false);
                }
            });
        }

        float unSelectSize = 16;
        // Multiplying by 1 makes the selected and unselected sizes equal (16), so switching tabs
        // changes only the text colour.
        float selectSize = unSelectSize * 1;
        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);


        // The sliding bar under the selected tab uses the theme colour, with 5 passed as its
        // height.
        fixedIndicatorView.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));

        fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        // With two pages, a limit of 2 keeps both fragments alive when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(fixedIndicatorView, viewPager);

        // Fragment order must line up with tabTitles.
        fragments = new Fragment[]{new OrderDetailFragment(), new OrderOprFragment()};

        indicatorViewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), tabTitles, fragments,bundle));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // RESULT_OK is set before finishing so the caller sees a successful return when
                // the user leaves via the back button.
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Extras are read only when data is present, which avoids a null dereference on a
        // cancelled or empty result.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {

            discard = data.getIntExtra("discard", 0);
            type_edit = data.getStringExtra("type");

            /**
             * 已撤单则隐藏编辑按钮
             */
            if (discard == 1) {
                textButton.setVisibility(View.GONE);
            }

            // The default is 1 when the extra is absent, so only an explicit 0 closes this screen.
            int success = data.getIntExtra("success", 1);
            if (success == 0) {
                finish();
            }
        }

        if (requestCode == 105 && resultCode == RESULT_OK) {
            finish();
        }

        // Calling super after local handling lets FragmentActivity still route results for
        // requests that fragments started.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
