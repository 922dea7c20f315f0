package com.fenlavan.app.library.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties a FixedIndicatorView to a ViewPager: tapping a tab turns to its page, turning a page
 * selects its tab. The adapter supplies both the tab views and the page fragments.
 */
public class IndicatorViewPager {

    private final FixedIndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorViewPager(FixedIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnItemSelectedListener(new FixedIndicatorView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int select, int preSelect) {
                IndicatorViewPager.this.viewPager.setCurrentItem(select, false);
            }
        });
        // set (not add), so a new IndicatorViewPager on the same pager replaces the old one
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorViewPager.this.indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    IndicatorViewPager.this.indicatorView.setCurrentItem(
                            IndicatorViewPager.this.viewPager.getCurrentItem());
                }
            }
        });
    }

    /**
     * Sets the pages and tabs. A previous adapter of this library on the pager is dropped along
     * with its fragments, so the new adapter builds fresh pages.
     */
    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        PagerAdapter old = viewPager.getAdapter();
        if (old instanceof IndicatorFragmentPagerAdapter) {
            viewPager.setAdapter(null);
            ((IndicatorFragmentPagerAdapter) old).removeFragments();
        }
        viewPager.setAdapter(adapter);
        indicatorView.setAdapter(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Adapter giving a tab view and a fragment for each position.
     */
    public static abstract class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager fragmentManager;
        private final List<Fragment> createdFragments = new ArrayList<>();

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment && !createdFragments.contains(item)) {
                createdFragments.add((Fragment) item);
            }
            return item;
        }

        private void removeFragments() {
            if (createdFragments.isEmpty() || fragmentManager.isDestroyed()) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : createdFragments) {
                transaction.remove(fragment);
            }
            createdFragments.clear();
            transaction.commitNowAllowingStateLoss();
        }
    }
}
