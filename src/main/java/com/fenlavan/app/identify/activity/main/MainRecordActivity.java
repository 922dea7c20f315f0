/*
 * Hosts a four-tab home screen with the same pager wiring as the three-tab variant, with a finance
 * page added at position 2. MyAdapter supplies each tab's label-and-icon view and a fresh fragment
 * per position. The window pans rather than resizing for the soft keyboard. Every RESULT_OK result
 * is logged and handed to each fragment in the support FragmentManager.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.FinanceManagerFragment;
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

@ContentView(R.layout.activity_main_record)
public class MainRecordActivity extends MainBaseActivity {

    private View centerView;
    /**
     * Not read in the shown code; onActivityResult declares a local list with the same name that
     * hides this field.
     */
    private Fragment[] fragments;

    @ViewInject(R.id.mainIndicator)
    private FixedIndicatorView mainIndicator;
    private IndicatorViewPager indicatorViewPager;
    @ViewInject(R.id.mainViewPager)
    private SViewPager mainViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window up to keep the focused field above the keyboard instead of
        // shrinking the layout. This is set before the pager is built.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        decideToAccpetInvite();
    }

    private void initView() {
        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        mainIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));
        indicatorViewPager = new IndicatorViewPager(mainIndicator, mainViewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mainViewPager.setCanScroll(true);
        // With four tabs, a limit of 3 keeps all pages within reach of any position alive, so no
        // fragment is destroyed on tab switches. Position 0, for example, retains pages 1, 2 and
        // 3.
        mainViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results stop after the default handling in super and reach no fragment through
        // this loop.
        if (resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        // Logs once per non-null fragment, so a single result produces as many
                        // lines as there are fragments.
                        Log.e("requestCode", "-----------------MainRecordActivity---------------------" + requestCode);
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
         * Labels, icons and the switch in getFragmentForPage all depend on position. Index 2 is
         * the money icon paired with FinanceManagerFragment, and getCount reads only tabNames.
         */
        private String[] tabNames = {"提醒", "订单", "款项", "我的"};
        private int[] tabIcons = {R.drawable.maintab_remind_selector, R.drawable.maintab_order_selector,
                R.drawable.maintab_money_selector, R.drawable.maintab_my_selector};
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
            TextView textView = new TextView(MainRecordActivity.this);
            textView.setPadding(0, DensityUtil.dip2px(5), 0, 0);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(tabNames[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), tabIcons[position]);
            // The icon is fixed at 20dp square because setCompoundDrawables uses existing bounds
            // rather than the drawable's intrinsic size.
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            textView.setCompoundDrawables(null, drawable, null, null);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Only positions 0 to 3 create a fragment; any other position returns null.
            Fragment mainFragment = null;
            switch (position) {
                case 0:
                    mainFragment = new RemindFragment();
                    break;
                case 1:
                    mainFragment = new OrderTabFragment();
                    break;
                case 2:
                    mainFragment = new FinanceManagerFragment();
                    break;
                case 3:
                    mainFragment = new MyFragment();
                    break;
                default:
                    break;
            }
            return mainFragment;
        }

    }

}
