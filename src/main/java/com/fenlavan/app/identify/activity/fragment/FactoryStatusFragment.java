/*
 * Work-status screen with three tabs that all show EmployeeStatusFragment. onCreateViewLazy sets
 * the layout and tab titles, and initView links the tab strip to the ViewPager. The adapter gives
 * each page a new fragment whose showType argument is its tab position. The order of tabTitles
 * therefore decides which showType each titled page receives.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.order.EmployeeStatusFragment;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

/**
 * <pre>
 *     desc   : 工厂 工作状态
 * </pre>
 */

public class FactoryStatusFragment extends BaseFragment {

    private FixedIndicatorView fixedIndicator;
    private ViewPager viewPager;
    private LayoutInflater inflate;
    private IndicatorViewPager indicatorViewPager;
    private String[] tabTitles = null;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_factory_status);
        // Positions 0, 1 and 2 become the showType values, so this order decides the value each
        // tab passes, for example the second title gets showType 1.
        tabTitles = new String[]{"厂长", "工人", "录单员"};
        inflate = LayoutInflater.from(getContext());
        initView();
        initTitle();
    }

    private void initTitle() {
    }

    private void initView() {
        fixedIndicator = (FixedIndicatorView) findViewById(R.id.fixedIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Both sizes are 16, so only the text color changes between selected and unselected tabs.
        float selectSize = 16 * 1.0f;
        float unSelectSize = 16;
        int selectColor = ContextCompat.getColor(getContext(), R.color.theme);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.black);

        fixedIndicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(selectColor, unSelectColor)
                .setSize(selectSize, unSelectSize));

        // With three pages a limit of 3 keeps every page created once visited.
        viewPager.setOffscreenPageLimit(3);
        indicatorViewPager = new IndicatorViewPager(fixedIndicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        // The child fragment manager makes the pages nested fragments owned by this fragment.
        indicatorViewPager.setAdapter(new DiagnAdapter(getChildFragmentManager()));
    }


    private class DiagnAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        public DiagnAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Tab count comes from the title array, so the page count and the showType range
            // follow it.
            return tabTitles.length;
        }

        //导航栏文字
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(layoutParams);    //宽高
            textView.setGravity(Gravity.CENTER);
            textView.setText(tabTitles[position]);
            return textView;
        }

        //页面，按位置传入showType
        @Override
        public Fragment getFragmentForPage(int position) {
            // A fresh fragment is built on each call; only the showType argument distinguishes the
            // pages.
            EmployeeStatusFragment statusFragment = new EmployeeStatusFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("showType", position);
            statusFragment.setArguments(bundle);
            return statusFragment;
        }
    }
}
