/*
 * Hosts two pages, an order-details fragment and a payment-collection fragment, in a ViewPager
 * kept in step with a CommonTabLayout. onCreate copies orderId and pay_bind_order_no from the
 * launching intent, and factory_id from local storage, into public fields. It then runs initView,
 * initDate and setListener in that order, since each uses views the previous step found. Tapping a
 * tab moves the pager, and swiping the pager moves the tab highlight.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.entify.TabEntity;
import com.fenlavan.app.identify.util.ViewFindUtils;
import com.fenlavan.app.library.tablayout.CommonTabLayout;
import com.fenlavan.app.library.tablayout.listener.CustomTabEntity;
import com.fenlavan.app.library.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class ReturnPriceOrderActivity extends BaseActivity implements View.OnClickListener {

    private CommonTabLayout ctlReturnPriceOrder;
    private View mDecorView;
    private ViewPager vpReturnPriceOrder;
    /**
     * Titles and both icon arrays are indexed together in initDate and getPageTitle, so all three
     * must keep the same length.
     */
    private String[] mTitles = {"订单详情", "回款详情"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect, R.mipmap.tab_home_unselect,
    };
    private int[] mIconSelectIds = {
            R.mipmap.tab_home_select, R.mipmap.tab_home_select,
    };
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ImageView ivBackReturnPriceOrder;
    public String orderId = "";
    public String factory_id = "";
    public String pay_bind_order_no = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_price_order);

        initStatusBar(this, R.color.white, true);
        orderId = getIntent().getStringExtra("orderId");
        factory_id = mLocalStorage.getString("factory_id", "");
        pay_bind_order_no = getIntent().getStringExtra("pay_bind_order_no");
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        ivBackReturnPriceOrder.setOnClickListener(this);
    }

    private void initDate() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        // Fragment order must match mTitles: index 0 is the order details page and index 1 the
        // payment-collection page.
        mFragments.add(new OrderDetailsReturnPriceFragment());
        mFragments.add(new OperationRecordReturnPriceFragment());
        vpReturnPriceOrder.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        setTabLayoutData();
    }

    private void initView() {
        ivBackReturnPriceOrder = (ImageView) findViewById(R.id.ivBackReturnPriceOrder);

        mDecorView = getWindow().getDecorView();
        ctlReturnPriceOrder = (CommonTabLayout) ViewFindUtils.find(mDecorView, R.id.ctlReturnPriceOrder);
        vpReturnPriceOrder = (ViewPager) ViewFindUtils.find(mDecorView, R.id.vpReturnPriceOrder);
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        vpReturnPriceOrder.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackReturnPriceOrder:
                finish();
                break;
        }
    }

    private void setTabLayoutData() {
        ctlReturnPriceOrder.setTabData(mTabEntities);
        // A tab selection drives the pager, while onPageSelected below drives the tab. Both
        // directions are needed so a swipe also updates the highlighted tab.
        ctlReturnPriceOrder.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpReturnPriceOrder.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        vpReturnPriceOrder.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ctlReturnPriceOrder.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vpReturnPriceOrder.setCurrentItem(0);
    }

    /**
     * Serves pages straight from mFragments, so getCount follows that list's size and getItem
     * returns the instance created in initDate.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes mTitles by page position, which is safe only while mTitles has as many
            // entries as mFragments.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
