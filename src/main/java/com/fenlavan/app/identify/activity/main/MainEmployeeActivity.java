/*
 * Shows a home screen with three tabs (reminders, orders and the personal page) for technicians
 * and sales staff. MainBaseActivity's onCreate runs first. This class then builds the tab pager
 * and afterwards calls the inherited decideToAccpetInvite. The adapter maps tab positions to
 * RemindFragment, OrderTabFragment and MyFragment, and RESULT_OK activity results are forwarded to
 * every fragment the support manager holds.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.Context;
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
import com.fenlavan.app.identify.activity.fragment.RemindFragment;
import com.fenlavan.app.identify.activity.fragment.order.OrderTabFragment;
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
public class MainEmployeeActivity extends MainBaseActivity {

    private View centerView;

    @ViewInject(R.id.mainIndicator)
    private FixedIndicatorView mainIndicator;

    @ViewInject(R.id.mainViewPager)
    private SViewPager mainViewPager;

    private IndicatorViewPager indicatorViewPager;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // With three pages, a limit of 3 reaches every other page from any tab, so all three pages
        // stay within the offscreen limit.
        mainViewPager.setOffscreenPageLimit(3);
    }

    /**
     * tabNames, tabIcons and the switch in getFragmentForPage are parallel by position, and
     * getCount follows tabNames, so a new tab needs all three extended together.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames = {"提醒", "订单", "我的"};
        private int[] tabIcons = {R.drawable.maintab_remind_selector, R.drawable.maintab_order_selector,
                R.drawable.maintab_my_selector};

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
            // padding, and the icon drawn above the text.
            TextView pageTab = new TextView(MainEmployeeActivity.this);
            pageTab.setPadding(0, DensityUtil.dip2px(5), 0, 0);
            pageTab.setLayoutParams(layoutParams);
            pageTab.setGravity(Gravity.CENTER);
            pageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            pageTab.setText(tabNames[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), tabIcons[position]);
            // setCompoundDrawables draws using the drawable's bounds, so the icon is bounded here
            // to a 20dp square.
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            pageTab.setCompoundDrawables(null, drawable, null, null);
            return pageTab;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions 0, 1 and 2 give RemindFragment, OrderTabFragment and MyFragment; any other
            // position returns null.
            Fragment mainFragment = null;
            switch (position) {
                case 0:
                    mainFragment = new RemindFragment();
                    break;
                case 1:
                    mainFragment = new OrderTabFragment();
                    break;
                case 2:
                    mainFragment = new MyFragment();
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
        // Only RESULT_OK results are passed on, to each non-null fragment in the support manager,
        // so a fragment that started an activity receives its result; other result codes reach no
        // fragment.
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
}
