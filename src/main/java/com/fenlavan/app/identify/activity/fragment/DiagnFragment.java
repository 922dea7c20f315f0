/*
 * Diagnosis screen with three swipeable tabs. onCreateViewLazy sets the layout and tab titles.
 * initView then links a FixedIndicatorView to a ViewPager through IndicatorViewPager and installs
 * DiagnAdapter, which supplies a centred TextView per tab and a new child fragment per page. The
 * title text is set last, after initView has looked up title_text. The tab titles array drives
 * both the tab count and the tab labels, so adding a page means extending tabTitles and the switch
 * in getFragmentForPage together.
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
import com.fenlavan.app.identify.activity.fragment.diagn.GlobaDiagnFragment;
import com.fenlavan.app.identify.activity.fragment.diagn.SaleFragment;
import com.fenlavan.app.identify.activity.fragment.diagn.TrendFragment;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

public class DiagnFragment extends BaseFragment {

    private FixedIndicatorView fixedIndicator;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private String[] tabTitles = null;
    private TextView title_text;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_diagn);
        // This order fixes page order: index 0 maps to SaleFragment, 1 to TrendFragment and 2 to
        // GlobaDiagnFragment in getFragmentForPage.
        tabTitles = new String[]{"销售", "趋势", "整体诊断"};
        inflate = LayoutInflater.from(getContext());
        // initView must run before initTitle, since title_text is null until initView finds it.
        initView();
        initTitle();
    }

    private void initTitle() {
        title_text.setText("标识小觅");
    }

    private void initView() {
        title_text = (TextView)findViewById(R.id.title_text);
        fixedIndicator = (FixedIndicatorView) findViewById(R.id.fixedIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Selected and unselected sizes are both 16, so switching tabs changes only the text
        // color, from black to the theme color.
        float selectSize = 16 * 1.0f;
        float unSelectSize = 16;
        int selectColor = ContextCompat.getColor(getContext(), R.color.theme);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.black);

        // The sliding bar under the selected tab uses the same theme color as the selected text.
        fixedIndicator.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));
        fixedIndicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(selectColor, unSelectColor)
                .setSize(selectSize, unSelectSize));

        // With three pages, a limit of 3 covers every neighbour of any page, so all pages stay
        // created once built while the user swipes.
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

        //页面
        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment mainFragment = null;

            // Positions beyond the three titles fall through and return null; getCount keeps the
            // valid range at 0 to 2.
            switch (position) {
                case 0:
                    mainFragment = new SaleFragment();
                    break;
                case 1:
                    mainFragment = new TrendFragment();
                    break;
                case 2:
                    mainFragment = new GlobaDiagnFragment();
                    break;
            }
            return mainFragment;
        }
    }
}
