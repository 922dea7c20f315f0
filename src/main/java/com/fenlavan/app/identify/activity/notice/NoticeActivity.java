/*
 * Shows notices as one or two tabbed pages, chosen by the stored role_id. Roles "1" and "3" get a
 * company page and a system page with a visible tab bar; every other role gets only the company
 * page, and the tab bar is hidden. onCreate reads role_id first, then initView sizes mTitles and
 * finds the views, then initDate builds tab entities and fragments from mTitles and wires the
 * pager, so this order must be kept. The tab bar and the ViewPager keep each other in step through
 * a tab-select listener and a page-change listener. The add button is shown for roles "1", "2" and
 * "3" and opens AddNoticeActivity.
 */
package com.fenlavan.app.identify.activity.notice;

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

/**
 * 公告列表页面
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default titles; initView replaces this array before initDate reads it, so its length equals
     * the number of fragments built (two for roles "1" and "3", one otherwise).
     */
    private String[] mTitles = {"公司公告", "系统公告"};
    /**
     * Both icon arrays hold two entries, enough for the longest title array, and are indexed by
     * the same position as mTitles.
     */
    private int[] mIconUnselectIds = {R.mipmap.tab_home_unselect, R.mipmap.tab_home_unselect};
    private int[] mIconSelectIds = {R.mipmap.tab_home_select, R.mipmap.tab_home_select};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private ImageView ivBackNoticeActivity;
    private ImageView ivAddNoticeNoticeActivity;
    private View mDecorView;
    private CommonTabLayout ctlNoticeActivity;
    private ViewPager vpNoticeActivity;
    private String role_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initStatusBar(this, R.color.white, true);
        // Read before initView and initDate because both branch on it; a missing value gives "",
        // which falls into the single-page branch.
        role_id = mLocalStorage.getString("role_id", "");
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        ivBackNoticeActivity.setOnClickListener(this);
        ivAddNoticeNoticeActivity.setOnClickListener(this);
    }

    private void initDate() {
        // Loops over mTitles as reset in initView, e.g. role "2" yields one TabEntity built from
        // index 0 of each icon array.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        if ("1".equals(role_id) || "3".equals(role_id)) {
            mFragments.add(new NoticeCompanyFragment());
            mFragments.add(new NoticeSystemFragment());
        } else {
            mFragments.add(new NoticeCompanyFragment());
        }

        // The adapter reads mFragments and mTitles when asked, so both must be filled before this
        // call.
        vpNoticeActivity.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        setTabLayoutData();
    }

    private void initView() {
        ivBackNoticeActivity = (ImageView) findViewById(R.id.ivBackNoticeActivity);//返回键图标
        ivAddNoticeNoticeActivity = (ImageView) findViewById(R.id.ivAddNoticeNoticeActivity);//添加通知

        if ("1".equals(role_id) || "2".equals(role_id) || "3".equals(role_id)) {
            ivAddNoticeNoticeActivity.setVisibility(View.VISIBLE);
        } else {
            ivAddNoticeNoticeActivity.setVisibility(View.GONE);
        }

        mDecorView = getWindow().getDecorView();
        ctlNoticeActivity = (CommonTabLayout) ViewFindUtils.find(mDecorView, R.id.ctlNoticeActivity);
        if ("1".equals(role_id) || "3".equals(role_id)) {
            mTitles = new String[]{"公司公告", "系统公告"};
        } else {
            mTitles = new String[]{"公司公告"};
        }

        if ("1".equals(role_id) || "3".equals(role_id)) {
            ctlNoticeActivity.setVisibility(View.VISIBLE);
        } else {
            ctlNoticeActivity.setVisibility(View.GONE);
        }

        vpNoticeActivity = (ViewPager) ViewFindUtils.find(mDecorView, R.id.vpNoticeActivity);
        // A limit of 1 keeps the neighbouring page alive, which with at most two pages keeps both
        // fragments in memory.
        vpNoticeActivity.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackNoticeActivity://返回键图标
                finish();
                break;
            case R.id.ivAddNoticeNoticeActivity://添加公司公告
                openActivity(AddNoticeActivity.class, false);
                break;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from mFragments, and getPageTitle indexes mTitles with the same
            // position, so the two must have equal length.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    private void setTabLayoutData() {
        ctlNoticeActivity.setTabData(mTabEntities);
        // Selecting a tab moves the pager, and swiping the pager selects the tab, so both stay on
        // the same index.
        ctlNoticeActivity.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpNoticeActivity.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        vpNoticeActivity.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ctlNoticeActivity.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on page 0, the company notices, which every role has.
        vpNoticeActivity.setCurrentItem(0);
    }
}
