/*
 * Shows the home screen for technicians and sales staff as a pager with a single tab holding
 * MyFragment. MainBaseActivity's onCreate runs first. This class then creates an intent aimed at
 * LocationService, builds the tab pager, and only after that calls the inherited
 * decideToAccpetInvite. RESULT_OK activity results are forwarded to every hosted fragment.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.MyFragment;
import com.fenlavan.app.identify.broadcast.LocationService;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;
import com.fenlavan.app.library.indicator.viewpager.SViewPager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 技师、销售主页
 */
@ContentView(R.layout.activity_main)
public class MainCommonActivity extends MainBaseActivity {

    @ViewInject(R.id.mainIndicator)
    private FixedIndicatorView mainIndicator;

    @ViewInject(R.id.mainViewPager)
    private SViewPager mainViewPager;

    private IndicatorViewPager indicatorViewPager;

    /**
     * Created in onCreate and pointed at LocationService; this class itself does not start the
     * service with it.
     */
    public Intent locationIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationIntent = new Intent(this, LocationService.class);

        // The tab pager is built before the inherited invitation check runs.
        initView();
        decideToAccpetInvite();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        // The selected tab's text uses the theme colour and the unselected tabs use black.
        mainIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));

        indicatorViewPager = new IndicatorViewPager(mainIndicator, mainViewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mainViewPager.setCanScroll(true);
        // With only one page, the limit of 1 has no neighbouring page to keep.
        mainViewPager.setOffscreenPageLimit(1);
    }

    /**
     * Holds one tab; tabNames, tabIcons and the switch in getFragmentForPage are parallel by
     * position, and getCount follows tabNames.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames = {"我的"};
        private int[] tabIcons = {R.drawable.maintab_my_selector};
        private LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Builds a new TextView on every call without reusing convertView: 12sp text, 5dp top
            // padding, and the icon bounded to 20dp because setCompoundDrawables draws using the
            // drawable's bounds.
            TextView pageTab = new TextView(MainCommonActivity.this);
            pageTab.setPadding(0, DensityUtil.dip2px(5), 0, 0);
            pageTab.setLayoutParams(layoutParams);
            pageTab.setGravity(Gravity.CENTER);
            pageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            pageTab.setText(tabNames[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), tabIcons[position]);
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            pageTab.setCompoundDrawables(null, drawable, null, null);
            return pageTab;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Position 0 gives MyFragment; any other position returns null.
            Fragment mainFragment = null;
            switch (position) {
                case 0:
                    mainFragment = new MyFragment();
                    break;
                default:
                    break;
            }
            return mainFragment;
        }
    }

    /**
     * 在父Activity中处理子Fragment返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are passed on, to each non-null fragment in the support manager;
        // other result codes reach no fragment.
        if (resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass's onResume.
        super.onResume();
    }
}
