/*
 * Report screen with two tabs, a monitoring report and a factory status page, shown in a ViewPager
 * linked to a fixed indicator strip. initView styles the indicator, then passes titles and
 * fragments to a TabPagerAdapter through IndicatorViewPager.
 */
package com.fenlavan.app.identify.activity.employee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.fragment.FactoryStatusFragment;
import com.fenlavan.app.identify.activity.fragment.diagn.ReportOrderStatusFragment;
import com.fenlavan.app.identify.adapter.TabPagerAdapter;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_staffrank)
public class ReportActivity extends BaseActivity {

    @ViewInject(R.id.fixedIndicatorView)
    FixedIndicatorView fixedIndicatorView;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private Fragment[] fragments;
    @ViewInject(R.id.textButton)
    private Button textButton;

    private String[] tabTitles = {"监控报表", "工厂状况"};
    private String role_id;

    /**
     * Never assigned in this class, so it keeps its default of 0 when passed to
     * setOffscreenPageLimit; ViewPager treats values below 1 as 1.
     */
    private int pageLimit;//TABLAYOUT长度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initView();
    }
    private void initView() {
        role_id = mLocalStorage.getString("role_id", "");
        initHeader("监控报表", false);
        float unSelectSize = 16;
        // selectSize equals unSelectSize (16 × 1), so the selected tab differs only in color,
        // theme versus black.
        float selectSize = unSelectSize * 1;

        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        // The tab underline uses the theme color, with 5 passed to ColorBar as its height.
        fixedIndicatorView.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));

        fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        viewPager.setOffscreenPageLimit(pageLimit);

        indicatorViewPager = new IndicatorViewPager(fixedIndicatorView, viewPager);
        // The bundle stays empty when it is handed to the adapter.
        Bundle bundle = new Bundle();

        fragments = new Fragment[]{new ReportOrderStatusFragment(), new FactoryStatusFragment()};
        indicatorViewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(),
                tabTitles, fragments, bundle));


    }

}
