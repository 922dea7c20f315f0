/*
 * Shows two child pages, part-returned and fully-returned payments, in a ViewPager with a
 * CommonTabLayout above it. After the lazily created view is set up, initDate builds one tab
 * entity and one child fragment per title. It then links the tabs and the pager both ways, so
 * tapping a tab turns the page and swiping highlights the tab.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.entify.TabEntity;
import com.fenlavan.app.library.tablayout.CommonTabLayout;
import com.fenlavan.app.library.tablayout.listener.CustomTabEntity;
import com.fenlavan.app.library.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 描述：已回款 碎片 fragment，含 部分回款 / 全部回款 两个子页
 */
public class CompanyAlreadyReceivablesFragment extends BaseFragment {

    /**
     * mTitles, mIconUnselectIds, mIconSelectIds and mFragments are read by the same index, so they
     * must keep the same length and order; position 0 is part return and position 1 is all return.
     */
    private String[] mTitles = {"部分回款", "全部回款"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect,
            R.mipmap.tab_home_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_home_select,
            R.mipmap.tab_home_select};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private CommonTabLayout ctlAlreadyReceivables;
    private ViewPager vpAlreadyReceivables;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_company_already_receivables);
        initView();
        initDate();
    }

    private void initView() {
        ctlAlreadyReceivables = (CommonTabLayout) findViewById(R.id.ctlAlreadyReceivables);
        vpAlreadyReceivables = (ViewPager) findViewById(R.id.vpAlreadyReceivables);
        // With only two pages, a limit of 1 keeps both pages alive, so switching tabs does not
        // rebuild the other page.
        vpAlreadyReceivables.setOffscreenPageLimit(1);
    }

    private void initDate() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // 子页都通过宿主 CompanyFinanceActivity 取客户id
        mFragments.add(new PartReturnPriceFragment());
        mFragments.add(new AllReturnPriceFragment());
        // The child fragment manager is needed because the pages live inside this fragment rather
        // than directly in the activity.
        vpAlreadyReceivables.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

        ctlAlreadyReceivables.setTabData(mTabEntities);
        ctlAlreadyReceivables.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps drive the pager here, and the page listener below drives the tab on
                // swipes.
                vpAlreadyReceivables.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        vpAlreadyReceivables.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ctlAlreadyReceivables.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the first page, part return.
        vpAlreadyReceivables.setCurrentItem(0);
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

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, so the prebuilt instances in mFragments are the ones it attaches.
            return mFragments.get(position);
        }
    }
}
