/*
 * Builds the finance screen as a view pager with a tab strip on top, though the strip is hidden
 * and the pager holds one page, a WaitReceivablesFragment. onCreate runs initView, then initDate,
 * then setListener, and the order matters: initDate and setListener use the views that initView
 * looks up. mFragments is shared: the pager adapter reads it for its pages, and onClick reads it
 * to reach the page fragment. The header buttons close the screen, show a search toast, or tell
 * the page fragment to reset.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.entify.TabEntity;
import com.fenlavan.app.identify.util.ViewFindUtils;
import com.fenlavan.app.library.tablayout.CommonTabLayout;
import com.fenlavan.app.library.tablayout.listener.CustomTabEntity;
import com.fenlavan.app.library.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 财务管理
 */
public class FinanceManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * initDate reads this array and both icon arrays with the same index, so all three must be the
     * same length; a title without icons throws ArrayIndexOutOfBoundsException.
     */
    private String[] mTitles = {"待收款"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_home_select};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Backing list for MyPagerAdapter. Its size is the page count, and onClick casts element 0 to
     * WaitReceivablesFragment.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private View mDecorView;
    private ViewPager vpFinanceManager;
    private CommonTabLayout ctlFinanceManager;
    private TextView tvResetFinanceManagerActivity;
    private ImageView ivSearchFinanceManagerActivity;
    private ImageView ivBackFinanceManagerActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_manager);
        initStatusBar(FinanceManagerActivity.this, R.color.white, true);
        Window window = getWindow();
        // With ADJUST_PAN the window pans to keep the focused field visible when the keyboard
        // opens, instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        initDate();
        // The strip is hidden only after initDate has given it its tab data and listeners, so the
        // pager still works on its own.
        ctlFinanceManager.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        ivBackFinanceManagerActivity.setOnClickListener(this);
        ivSearchFinanceManagerActivity.setOnClickListener(this);
        tvResetFinanceManagerActivity.setOnClickListener(this);
    }

    private void initDate() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<position>". After
        // the activity is recreated, the manager already holds the old page under that tag and
        // will not call getItem for it. Reusing it keeps mFragments.get(0) pointing at the
        // fragment that is actually shown.
        Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + vpFinanceManager.getId() + ":" + 0);
        mFragments.add(restoredFragment != null ? restoredFragment : new WaitReceivablesFragment());
        vpFinanceManager.setAdapter(new FinanceManagerActivity.MyPagerAdapter(getSupportFragmentManager()));
        setTabLayoutData();
    }

    private void initView() {
        tvResetFinanceManagerActivity = (TextView)findViewById(R.id.tvResetFinanceManagerActivity);
        ivSearchFinanceManagerActivity = (ImageView)findViewById(R.id.ivSearchFinanceManagerActivity);
        ivBackFinanceManagerActivity = (ImageView)findViewById(R.id.ivBackFinanceManagerActivity);
        mDecorView = getWindow().getDecorView();
        ctlFinanceManager = ViewFindUtils.find(mDecorView, R.id.ctlFinanceManager);
        vpFinanceManager = ViewFindUtils.find(mDecorView, R.id.vpFinanceManager);
        // Keeps one page kept alive on each side of the current one; with a single page nothing
        // extra is kept.
        vpFinanceManager.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBackFinanceManagerActivity:
                finish();
                break;
            case R.id.ivSearchFinanceManagerActivity:
               toast("跳转搜索页面");
                break;
            case R.id.tvResetFinanceManagerActivity:
               // The cast relies on position 0 always holding a WaitReceivablesFragment, whether
               // new or restored.
               WaitReceivablesFragment waitReceivablesFragment = (WaitReceivablesFragment) mFragments.get(0);
               waitReceivablesFragment.changeReset();
                break;
        }
    }

    /**
     * Links the strip and the pager both ways: picking a tab moves the pager, and paging moves the
     * tab highlight.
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
        // Starts both views on the first page so the tab and page agree from the start.
        vpFinanceManager.setCurrentItem(0);
    }

    /**
     * getItem is only asked for a position when the fragment manager has no fragment under that
     * position's tag yet.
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
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
