/*
 * Hosts the driver's two-tab home screen and controls location reporting. onCreate builds
 * locationIntent first, then initView wires FixedIndicatorView and SViewPager together through
 * IndicatorViewPager, with MyAdapter supplying one tab view and one fragment per position.
 * Fragments call startLocationService, stopLocationService and removeCoordinate on this activity,
 * and removeCoordinate edits the shared IdentifyApplication.myList that the location service
 * reads. Results of activities started by the activity itself are forwarded to every attached
 * fragment, and onDestroy stops the service.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.MyFragment;
import com.fenlavan.app.identify.activity.fragment.logistics.DeliveryTabFragment;
import com.fenlavan.app.identify.broadcast.LocationService;
import com.fenlavan.app.identify.entify.DriverOrderEntify;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;
import com.fenlavan.app.library.indicator.viewpager.SViewPager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 司机主页：配送、我的；持有配送单时启动定位上报服务
 */
@ContentView(R.layout.activity_main)
public class MainDriverActivity extends MainBaseActivity {

    @ViewInject(R.id.mainIndicator)
    private FixedIndicatorView mainIndicator;

    @ViewInject(R.id.mainViewPager)
    private SViewPager mainViewPager;

    private IndicatorViewPager indicatorViewPager;

    /**
     * Built once in onCreate and reused by both start and stop, so both target the same service
     * component; they must be called only after onCreate has assigned it.
     */
    public Intent locationIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationIntent = new Intent(this, LocationService.class);

        initView();
        decideToAccpetInvite();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        // Selected tab text uses the theme color and the other tabs use black.
        mainIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));

        indicatorViewPager = new IndicatorViewPager(mainIndicator, mainViewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mainViewPager.setCanScroll(true);
        // A limit of 2 covers the single other page, so the delivery and my fragments both stay
        // alive when switching tabs instead of being rebuilt.
        mainViewPager.setOffscreenPageLimit(2);
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * tabNames and tabIcons are read by the same position, so they must keep equal length and
         * matching order; getCount follows tabNames.
         */
        private String[] tabNames = {"配送", "我的"};
        private int[] tabIcons = {R.drawable.maintab_order_selector, R.drawable.maintab_my_selector};
        /**
         * One LayoutParams instance is shared by every tab view.
         */
        private LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A new TextView is built on each call and convertView is not reused.
            TextView pageTab = new TextView(MainDriverActivity.this);
            pageTab.setPadding(0, DensityUtil.dip2px(5), 0, 0);
            pageTab.setLayoutParams(layoutParams);
            pageTab.setGravity(Gravity.CENTER);
            pageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            pageTab.setText(tabNames[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), tabIcons[position]);
            // setCompoundDrawables draws only with bounds already set, so the icon is sized here
            // to a 20dp square and placed in the top slot above the text.
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            pageTab.setCompoundDrawables(null, drawable, null, null);
            return pageTab;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions other than 0 and 1 return null; getCount keeps positions within the two
            // tabs, so adding a tab means adding a case here as well as to both arrays.
            Fragment mainFragment = null;
            switch (position) {
                case 0:
                    mainFragment = new DeliveryTabFragment();
                    break;
                case 1:
                    mainFragment = new MyFragment();
                    break;
                default:
                    break;
            }
            return mainFragment;
        }
    }

    /**
     * 开始上报位置（LocationService 读取 IdentifyApplication.myList）
     */
    public void startLocationService() {
        // If the service is already running, Android delivers this intent to it again rather than
        // starting a second instance; removeCoordinate relies on this call to resume reporting
        // after editing the list.
        startService(locationIntent);
    }

    /**
     * 停止上报位置
     */
    public void stopLocationService() {
        stopService(locationIntent);
    }

    /**
     * 从上报列表中去掉一张配送单；仍有配送单时重新开始上报
     *
     * @param list     列表页持有的配送单
     * @param id       配送单id
     * @param order_id 订单id
     */
    public void removeCoordinate(List<DriverOrderEntify> list, String id, String order_id) {
        Log.i("MainDriverActivity", "removeCoordinate id=" + id + " order_id=" + order_id);
        // Both lists are scanned from the end so removing index i never shifts an unvisited
        // element; every entry with a matching id is removed, and a null id removes nothing.
        // order_id is only logged.
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (id != null && id.equals(list.get(i).getId())) {
                    list.remove(i);
                }
            }
        }
        // Unlike list, myList is not null-checked, so IdentifyApplication.myList must exist.
        // Example: myList [A, B, A] with id A removes indices 2 and 0, leaving [B]; its size of 1
        // starts the service again.
        List<DriverOrderEntify> myList = IdentifyApplication.myList;
        for (int i = myList.size() - 1; i >= 0; i--) {
            if (id != null && id.equals(myList.get(i).getId())) {
                myList.remove(i);
            }
        }
        // With an empty list nothing is started or stopped here.
        if (myList.size() > 0) {
            startLocationService();
        }
    }

    /**
     * 在父Activity中处理子Fragment返回的结果；取消的结果也转交（送达拍照取消时需关闭加载框）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由 Fragment 自己发起的请求（高 16 位是其序号）已由 super 交给该 Fragment
        if ((requestCode >> 16) != 0) {
            return;
        }
        // Every non-null fragment receives every result, so each fragment must check requestCode
        // itself and ignore codes it did not request.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this activity ends reporting, whatever still remains in myList.
        stopLocationService();
    }
}
