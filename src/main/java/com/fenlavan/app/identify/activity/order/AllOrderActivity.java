/*
 * Shows orders in three tabs (unassigned, unfinished, finished), each page an OrderFragment told
 * its tab index through the showType argument, with count badges on the tab headers. The adapter's
 * getViewForTab stores each tab's badge view in numTextViews, and getDataNum later fills those
 * badges from the getOrderSum request. Counts are fetched again on every onResume and whenever a
 * fragment calls refresh through OnRefreshListener. The right header button opens the order search
 * screen.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.fragment.order.OrderFragment;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_allorder)
public class AllOrderActivity extends BaseActivity implements OrderFragment.OnRefreshListener {

   @ViewInject(R.id.orderIndicator)
   private FixedIndicatorView orderIndicator;
   @ViewInject(R.id.orderViewPager)
   private ViewPager orderViewPager;
   @ViewInject(R.id.exprotButton)
   private ImageButton exprotButton;
   @ViewInject(R.id.rightButton)
   private ImageButton rightButton;
   /**
    * Role read from local storage; the value "4" changes which counts go on which badge in
    * getDataNum.
    */
   private String role_id = "";
   /**
    * Badge views indexed by tab position and filled only by getViewForTab; getDataNum writes
    * entries 0 and 1 and relies on those tab headers having been created.
    */
   private TextView[] numTextViews;
   private LayoutInflater inflate;
   private String[] tabTitles = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initStatusBar(this, R.color.theme_white, true);
      initHeader("有效订单", false);
      role_id = mLocalStorage.getString("role_id", "");
      initView();
   }

   private void initView() {
      exprotButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openActivity(OrderExportActivity.class, false);
         }
      });
      exprotButton.setVisibility(View.GONE);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setImageResource(R.drawable.icon_search_black);
      rightButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openActivity(OrderSearchActivity.class, false);
         }
      });

      // The tab count comes from this array; numTextViews, the adapter's getCount and the
      // offscreen page limit are all sized from it.
      tabTitles = new String[]{"未分配", "未完成", "已完成"};
      int pageCount = tabTitles.length;
      numTextViews = new TextView[pageCount];
      orderIndicator = (FixedIndicatorView) findViewById(R.id.orderIndicator);
      orderViewPager = (ViewPager) findViewById(R.id.orderViewPager);
      final float unSelectSize = 16;
      // Selected and unselected titles share size 16, so only color marks the current tab.
      float selectSize = unSelectSize * 1.0f;
      int selectColor = ContextCompat.getColor(this, R.color.theme);
      int unSelectColor = ContextCompat.getColor(this, R.color.black);
      orderIndicator.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));
      orderIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
      // A limit equal to the page count keeps all three fragments alive instead of rebuilding them
      // while swiping.
      orderViewPager.setOffscreenPageLimit(pageCount);

      IndicatorViewPager indicatorViewPager = new IndicatorViewPager(orderIndicator, orderViewPager);
      inflate = LayoutInflater.from(getApplicationContext());
      indicatorViewPager.setAdapter(new OrderAdapter(getSupportFragmentManager()));
   }

   @Override
   public void onResume() {
      super.onResume();
      // Fetching on each resume brings the badges up to date after returning from another screen.
      getDataNum();

   }

   @Override
   public void refresh() {
      Log.i("AllOrderActivity", "更新全部订单数字");
      getDataNum();
   }

   //获取各个选项卡数字
   private void getDataNum() {
      // Counts are requested for the stored factory and role.
      String factory_id = mLocalStorage.getString("factory_id", "");
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("factory_id", factory_id);
      paramMap.put("role_id", role_id);
      HttpUtil.callService(this, "getOrderSum", paramMap, new RequestCallBack() {
         @Override
         public void onSuccess(String result) {
            super.onSuccess(result);
            if (HttpUtil.checkResultToast(AllOrderActivity.this, result)) {
               JSONObject resultObj = JSON.parseObject(result);
               String outStr = resultObj.getString("out");
               // The out field is parsed again as an object holding the oStatus1, oStatus2 and
               // oStatus3 counts.
               resultObj = JSON.parseObject(outStr);
               int oStatus1 = resultObj.getInteger("oStatus1");
               int oStatus2 = resultObj.getInteger("oStatus2");
               int oStatus3 = resultObj.getInteger("oStatus3");

               // Role 4 shows the oStatus2 count on the first tab. Every other role shows oStatus1
               // on the first tab and oStatus2 on the second.
               if ("4".equals(role_id)) {
                  // A positive count shows the badge, with text capped at 99+ (150 shows 99+, 42
                  // shows 42); zero or less sets 0 and hides the badge.
                  if (oStatus2 > 0) {
                     numTextViews[0].setVisibility(View.VISIBLE);
                     String numStr = oStatus2 + "";
                     if (oStatus2 > 99) {
                        numStr = "99+";
                     }
                     numTextViews[0].setText(numStr);
                  } else {
                     numTextViews[0].setText("0");
                     numTextViews[0].setVisibility(View.GONE);
                  }
               } else {
                  if (oStatus1 > 0) {
                     numTextViews[0].setVisibility(View.VISIBLE);
                     String numStr = oStatus1 + "";
                     if (oStatus1 > 99) {
                        numStr = "99+";
                     }
                     numTextViews[0].setText(numStr);
                  } else {
                     numTextViews[0].setText("0");
                     numTextViews[0].setVisibility(View.GONE);
                  }

                  if (oStatus2 > 0) {
                     numTextViews[1].setVisibility(View.VISIBLE);
                     String numStr = oStatus2 + "";
                     if (oStatus2 > 99) {
                        numStr = "99+";
                     }
                     numTextViews[1].setText(numStr);
                  } else {
                     numTextViews[1].setText("0");
                     numTextViews[1].setVisibility(View.GONE);
                  }
               }
            }
         }
      });
   }

   /**
    * Builds both the tab headers and the pages for the indicator, each indexed by tab position 0
    * to 2.
    */
   private class OrderAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

      private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      public OrderAdapter(FragmentManager fragmentManager) {
         super(fragmentManager);
      }

      @Override
      public int getCount() {
         return tabTitles.length;
      }

      @Override
      public View getViewForTab(int position, View convertView, ViewGroup container) {
         if (convertView == null) {
            // A recycled header view is reused as is; in either case the badge starts hidden until
            // getDataNum sets a positive count.
            convertView = inflate.inflate(R.layout.view_tab_top, container, false);
         }
         TextView textView = (TextView) convertView.findViewById(R.id.tabTitleText);
         textView.setText(tabTitles[position]);
         TextView numTextView = (TextView) convertView.findViewById(R.id.tabNumText);
         numTextView.setVisibility(View.GONE);
         // Storing the badge here is what lets getDataNum update it later.
         numTextViews[position] = numTextView;
         return convertView;
      }

      @Override
      public Fragment getFragmentForPage(int position) {
         // Creates a new fragment for each page; showType carries the tab index 0, 1 or 2, and the
         // activity registers itself so the fragment can trigger a badge refresh.
         OrderFragment tabFragment = new OrderFragment();
         tabFragment.setOnRefreshListener(AllOrderActivity.this);
         Bundle bundle = new Bundle();
         bundle.putInt("showType", position);
         tabFragment.setArguments(bundle);
         return tabFragment;
      }
   }
}
