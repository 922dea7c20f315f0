/*
 * Performance-ranking screen whose pages depend on the stored role_id. Role "1" gets a staff
 * ranking and a company ranking in two swipeable tabs. Any other role gets only the staff ranking,
 * with the indicator strip hidden. initView chooses titles, page count and fragments in matching
 * order, styles the indicator, and wires everything through IndicatorViewPager and
 * TabPagerAdapter.
 */
package com.fenlavan.app.identify.activity.employee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.fragment.FactoryRankFragment;
import com.fenlavan.app.identify.activity.fragment.StaffRankFragment;
import com.fenlavan.app.identify.adapter.TabPagerAdapter;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_staffrank)
public class StaffRankActivity extends BaseActivity {

    @ViewInject(R.id.fixedIndicatorView)
    FixedIndicatorView fixedIndicatorView;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private Fragment[] fragments;
    @ViewInject(R.id.textButton)
    private Button textButton;


    /**
     * Initial values are overwritten in initView before any use.
     */
    private String[] tabTitles = {"员工排名", "我公司排名"};
    private String[] tabTitles1 = {"员工排名"};
    private String role_id;

    private int pageLimit;//TABLAYOUT长度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initView();
    }

    private void initView() {
        // Defaults to an empty string when not stored, which leads to the single-tab branch below.
        role_id = mLocalStorage.getString("role_id", "");
        // All three branches set the same header; a role outside "1" to "4", including an empty
        // one, gets no initHeader call.
        if ("1".equals(role_id)) {
            initHeader("业绩排名", false);
        } else if ("3".equals(role_id)) {
            initHeader("业绩排名", false);
        } else if ("2".equals(role_id) || "4".equals(role_id)) {
            initHeader("业绩排名", false);
        }

        // role "1" gets both tabs, every other role a single one
        if ("1".equals(role_id)) {
            tabTitles = new String[]{"员工排名", "我公司排名"};
            // pageLimit equals the number of pages built below (2 or 1), so every page stays
            // loaded offscreen.
            pageLimit = 2;
        } else {
            tabTitles = new String[]{"业绩排名"};
            pageLimit = 1;
        }

        float unSelectSize = 16;
        // Selected and unselected text sizes are both 16, so only the color marks the current tab.
        float selectSize = unSelectSize * 1;

        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        fixedIndicatorView.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));

        fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        viewPager.setOffscreenPageLimit(pageLimit);

        indicatorViewPager = new IndicatorViewPager(fixedIndicatorView, viewPager);
        Bundle bundle = new Bundle();

        if ("1".equals(role_id)) {
            // Fragment order matches tabTitles, so staff ranking is the first tab and company
            // ranking the second.
            fragments = new Fragment[]{new StaffRankFragment(), new FactoryRankFragment()};
            indicatorViewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(),
                    tabTitles, fragments, bundle));
        } else {
            fragments = new Fragment[]{new StaffRankFragment()};
            // With a single page the indicator is hidden, but the adapter still receives the one
            // title.
            fixedIndicatorView.setVisibility(View.GONE);
            indicatorViewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(),
                    tabTitles, fragments, bundle));
        }

    }

}
