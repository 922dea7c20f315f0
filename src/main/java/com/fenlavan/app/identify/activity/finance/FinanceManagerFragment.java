/*
 * A nested-fragment version of the finance screen: one hidden tab strip and a pager holding one
 * WaitReceivablesFragment, driven by this fragment's child fragment manager. onCreateViewLazy
 * builds everything in the order initView, initDate, setListener, because initDate and setListener
 * use the views initView finds. The search button shows a toast, and the reset text calls
 * changeReset on the page at index 0.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.entify.TabEntity;
import com.fenlavan.app.identify.util.ViewFindUtils;
import com.fenlavan.app.library.tablayout.CommonTabLayout;
import com.fenlavan.app.library.tablayout.listener.CustomTabEntity;
import com.fenlavan.app.library.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 财务管理主界面
 */
public class FinanceManagerFragment extends BaseFragment implements View.OnClickListener {
    private String[] mTitles = {"待收款"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_home_select};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Pages for MyPagerAdapter. Index 0 is cast to WaitReceivablesFragment in onClick.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private View mDecorView;
    private ViewPager vpFinanceManager;
    private CommonTabLayout ctlFinanceManager;
    private TextView tvResetFinanceManagerFragment;
    private ImageView ivSearchFinanceManagerActivity;
    private ImageView ivBackFinanceManagerActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Inflates and attaches this fragment's layout. The finds in initView depend on it.
        setContentView(R.layout.fragment_finance_manager);
        initView();
        initDate();
        // Hidden after initDate so the strip still gets its tab data and the listeners that keep
        // it in step with the pager.
        ctlFinanceManager.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        ivBackFinanceManagerActivity.setOnClickListener(this);
        ivSearchFinanceManagerActivity.setOnClickListener(this);
        tvResetFinanceManagerFragment.setOnClickListener(this);
    }

    private void initDate() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // Each run of onCreateViewLazy adds a new page instance to the list.
        mFragments.add(new WaitReceivablesFragment());
        // getChildFragmentManager nests the page inside this fragment, so the page lives and dies
        // with this fragment rather than the activity.
        vpFinanceManager.setAdapter(new FinanceManagerFragment.MyPagerAdapter(getChildFragmentManager()));
        setTabLayoutData();
    }

    private void initView() {
        tvResetFinanceManagerFragment = (TextView) findViewById(R.id.tvResetFinanceManagerFragment);
        ivSearchFinanceManagerActivity = (ImageView) findViewById(R.id.ivSearchFinanceManagerActivity);
        ivBackFinanceManagerActivity = (ImageView) findViewById(R.id.ivBackFinanceManagerActivity);
        // The strip and pager are looked up from the hosting activity's whole window, not only
        // this fragment's layout, so the first view with each id anywhere in the window is used.
        mDecorView = activity.getWindow().getDecorView();
        ctlFinanceManager = ViewFindUtils.find(mDecorView, R.id.ctlFinanceManager);
        vpFinanceManager = ViewFindUtils.find(mDecorView, R.id.vpFinanceManager);
        vpFinanceManager.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View view) {
        // Only search and reset have cases. A click on any other view, including the back icon,
        // falls through with no action.
        switch (view.getId()) {
            case R.id.ivSearchFinanceManagerActivity:
                toast("跳转搜索页面");
                break;
            case R.id.tvResetFinanceManagerFragment:
                WaitReceivablesFragment waitReceivablesFragment = (WaitReceivablesFragment) mFragments.get(0);
                waitReceivablesFragment.changeReset();
                break;
        }
    }

    /**
     * Sets up two-way syncing: a tab tap moves the pager, a page change moves the tab highlight,
     * and the pager then starts on page 0.
     */
    private void setTabLayoutData() {
        ctlFinanceManager.setTabData(mTabEntities);
        ctlFinanceManager.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpFinanceManager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        vpFinanceManager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ctlFinanceManager.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vpFinanceManager.setCurrentItem(0);
    }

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
            return mTitles[position];
        }

        /**
         * Returns the page from mFragments. The adapter calls this only when no fragment is yet
         * registered for that position.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
