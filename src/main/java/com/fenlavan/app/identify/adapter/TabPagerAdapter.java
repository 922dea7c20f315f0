/*
 * Supplies tab labels and page fragments to an IndicatorViewPager. Each tab is a centred TextView
 * holding its title, and each page is the fragment at the same index. The tab count comes from
 * tabTitles, so fragments must have at least as many entries.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.library.indicator.IndicatorViewPager;

/**
 * tab fragment adapter
 */

public class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private String[] tabTitles;
    private Fragment[] fragments;
    private Context mContext;
    /**
     * A single LayoutParams instance that fills the parent in both directions is shared by every
     * tab view.
     */
    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    private Bundle bundle;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager, String[] tabTitles, Fragment[] fragments,
                           Bundle bundle) {
        super(fragmentManager);
        this.mContext = context;
        this.tabTitles = tabTitles;
        this.fragments = fragments;
        this.bundle = bundle;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tabTitles[position]);
        return textView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        Fragment fragment=fragments[position];
        // Every page receives the same Bundle object as its arguments, so all pages read one
        // shared set of values.
        fragment.setArguments(bundle);
        return fragment;
    }
}
