/*
 * Hosts the three-tab home screen. An IndicatorViewPager binds the injected FixedIndicatorView and
 * SViewPager to MyAdapter, which builds each tab's label-and-icon view and a new fragment for each
 * page. onCreate builds the pager before calling decideToAccpetInvite. Results that return with
 * RESULT_OK are passed on to every fragment the support FragmentManager holds.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@ContentView(R.layout.activity_main)
public class MainManagerActivity extends MainBaseActivity {

    private View centerView;

    @ViewInject(R.id.mainIndicator)
    private FixedIndicatorView mainIndicator;
    private IndicatorViewPager indicatorViewPager;
    @ViewInject(R.id.mainViewPager)
    private SViewPager mainViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences the fields filled by the ViewInject annotations, so it runs after
        // super.onCreate and before decideToAccpetInvite.
        initView();
        decideToAccpetInvite();
    }

    private void initView() {
        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        mainIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));
        indicatorViewPager = new IndicatorViewPager(mainIndicator, mainViewPager);
        // The adapter uses the support FragmentManager, which is the same manager onActivityResult
        // walks when it forwards results.
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mainViewPager.setCanScroll(true);
        // With three tabs, a limit of 2 keeps every page within two positions of the current one.
        // From any tab, all three fragments therefore stay alive instead of being rebuilt on
        // switching.
        mainViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Null lists and null entries are skipped. Every listed fragment gets each forwarded
            // result, so each one must check requestCode itself.
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * 主页Adapter
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * tabNames and tabIcons are parallel arrays indexed by position, and getCount reads only
         * tabNames. Adding a tab needs an entry in both arrays and a case in getFragmentForPage.
         */
        private String[] tabNames = {"提醒", "订单", "我的"};
        private int[] tabIcons = {R.drawable.maintab_remind_selector, R.drawable.maintab_order_selector,
                R.drawable.maintab_my_selector};
        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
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
            TextView textView = new TextView(MainManagerActivity.this);
            textView.setPadding(0, DensityUtil.dip2px(5), 0, 0);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(tabNames[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), tabIcons[position]);
            // setCompoundDrawables draws with the drawable's current bounds, so the icon must be
            // sized here, to 20dp square; otherwise it has no size.
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            textView.setCompoundDrawables(null, drawable, null, null);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions outside 0 to 2 return null. getCount keeps the pager within that range.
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
                    break;
                default:
                    break;
            }
            return mainFragment;
        }

    }

}
