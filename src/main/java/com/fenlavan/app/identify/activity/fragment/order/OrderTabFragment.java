/*
 * Shows the order list as three tabbed pages, each an OrderFragment, with a count badge on the
 * tabs and toolbar buttons that depend on the stored role. onCreateViewLazy picks the tab titles
 * from role_id, builds the plus-button popup, then wires the indicator, pager and adapter. The
 * adapter keeps each tab's badge TextView in numTextViews, and getDataNum later fills those badges
 * from the "getOrderSum" service response. Counts are fetched again on resume, when a child page
 * calls refresh(), and after a result of RESULT_OK.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.employee.AddGroupActivity;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.activity.order.AddNewOrderActivity;
import com.fenlavan.app.identify.activity.order.AllPipeLineActivity;
import com.fenlavan.app.identify.activity.order.OrderExportActivity;
import com.fenlavan.app.identify.activity.order.OrderSearchActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

public class OrderTabFragment extends BaseFragment implements OrderFragment.OnRefreshListener {
    private FixedIndicatorView orderIndicator;
    private ViewPager orderViewPager;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private String role_id = "";//所属角色
    /**
     * Used both as the size of numTextViews and as the pager's offscreen limit, so it must equal
     * tabTitles.length, which is 3 in every branch.
     */
    private int pageLimit = 3;
    private String[] tabTitles = null;

    private TextView[] numTextViews;//各个tab上的数量
    private PopupWindow pop;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_record_order);
        role_id = mLocalStorage.getString("role_id", "");
        // The role decides the tab titles. Any role not listed here gets the first set, and
        // getCount in the adapter reads its length.
        if ("2".equals(role_id) || "3".equals(role_id) || "8".equals(role_id)) {
            tabTitles = new String[]{"未分配", "未完成", "已完成"};
            pageLimit = 3;
        } else if ("4".equals(role_id) || "6".equals(role_id) || "7".equals(role_id) || "9".equals(role_id)) {
            tabTitles = new String[]{"未完成", "已制作", "已完成"};
            pageLimit = 3;
        } else {
            tabTitles = new String[]{"未分配", "未完成", "已完成"};
            pageLimit = 3;
        }
        // openMenu must run before initView, because the plus button's click handler uses pop.
        openMenu();
        initView();
    }

    private void initView() {
        //tab上的数量
        numTextViews = new TextView[pageLimit];
        ((TextView) findViewById(R.id.title_text)).setText("有效订单");
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.icon_search);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OrderSearchActivity.class);
            }
        });
        ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
        // The plus button is only shown for roles 3 and 2, and its click handler branches on those
        // same two roles.
        if ("3".equals(role_id) || "2".equals(role_id)) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        rightButton.setImageResource(R.drawable.icon_add);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(role_id)) {
                    // Request code 101 is also used by the popup's create-group entry. Both
                    // results come back through onActivityResult, which does not check the code.
                    openActivityForResult(AddNewOrderActivity.class, 101);
                } else if ("2".equals(role_id)) {
                    // For role 2 the plus button toggles the popup built in openMenu, dropping it
                    // below the button.
                    if (pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        pop.showAsDropDown(v);
                    }
                }
            }
        });
        ImageButton exprotButton = (ImageButton) findViewById(R.id.exprotButton);
        exprotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OrderExportActivity.class);
            }
        });
        if ("3".equals(role_id) || "1".equals(role_id)) {
            exprotButton.setVisibility(View.VISIBLE);
        } else {
            // When the export button is hidden, the plus button gets a 10 dp right margin,
            // converted to pixels, in place of the space the export button took.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
            layoutParams.rightMargin = DensityUtil.dip2px(10);
            exprotButton.setVisibility(View.GONE);
        }
        exprotButton.setVisibility(View.GONE);
        orderIndicator = (FixedIndicatorView) findViewById(R.id.orderIndicator);
        orderViewPager = (ViewPager) findViewById(R.id.orderViewPager);
        float unSelectSize = 16;
        // The selected size equals the unselected size (16 × 1.0), so switching tabs changes only
        // the title colour.
        float selectSize = unSelectSize * 1.0f;
        int selectColor = ContextCompat.getColor(getContext(), R.color.theme);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.black);
        orderIndicator.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));
        orderIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
        // With three pages and a limit of 3, every page is kept alive once created, so the tabs
        // are not rebuilt when swiping between them.
        orderViewPager.setOffscreenPageLimit(pageLimit);
        indicatorViewPager = new IndicatorViewPager(orderIndicator, orderViewPager);
        // Set only here, after openMenu has already used the base class's inflater. The adapter's
        // tab views depend on this field.
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(new OrderAdapter(getChildFragmentManager()));

        getDataNum();
    }

    /**
     * 创建加号按钮的下拉弹出菜单
     */
    private void openMenu() {
        // Inflated with a null parent because the view becomes the popup's content rather than
        // part of this layout.
        final View view = inflater.inflate(R.layout.view_menu_pop, null);
        TextView createGroupTV = (TextView) view.findViewById(R.id.createGroupTV);
        createGroupTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityForResult(AddGroupActivity.class, 101);
            }
        });
        TextView setPipelineTV = (TextView) view.findViewById(R.id.setPipelineTV);
        setPipelineTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("showList", false);
                openActivity(AllPipeLineActivity.class, bundle);
            }
        });
        // Created non-focusable and made focusable right after. The background drawable together
        // with setOutsideTouchable lets a touch outside the popup close it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Counts are reloaded each time the fragment resumes, for example after returning from the
        // search or export screens.
        getDataNum();
    }

    @Override
    public void refresh() {
        // Called by the child OrderFragments, which get this fragment as their listener in
        // getFragmentForPage.
        getDataNum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Each page fragment receives the result so it can
        // react, and the badge counts are then fetched again. Null entries in the fragment list
        // are skipped.
        if (resultCode == Activity.RESULT_OK) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
            getDataNum();
        }
    }

    private void getDataNum() {
        // If local storage is not available, no request is made and the badges keep their current
        // state.
        if (mLocalStorage != null) {
            String factory_id = mLocalStorage.getString("factory_id", "");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("factory_id", factory_id);
            paramMap.put("role_id", role_id);
            // The call is asynchronous. factory_id falls back to an empty string when it is not
            // stored, and role_id is sent so the service can return counts for that role.
            HttpUtil.callService(getContext(), "getOrderSum", paramMap, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (HttpUtil.checkResultToast(activity, result)) {
                        JSONObject requestJson = JSON.parseObject(result);
                        // The "out" field is read as a string and parsed again as its own JSON
                        // object.
                        JSONObject outObj = JSON.parseObject(requestJson.getString("out"));
                        // Each of these five keys must be present, because getInteger's Integer
                        // result is unboxed to int.
                        int oStatus1 = outObj.getInteger("oStatus1");
                        int oStatus2 = outObj.getInteger("oStatus2");
                        int oStatus3 = outObj.getInteger("oStatus3");
                        int oStatusEmployee2 = outObj.getInteger("oStatusEmployee2");
                        int oStatusEmployee4 = outObj.getInteger("oStatusEmployee4");
                        // Role 4 shows the employee counts on its first two tabs, and every other
                        // role shows oStatus1 and oStatus2. Only tabs 0 and 1 ever get a badge.
                        if ("4".equals(role_id)) {
                            if (oStatusEmployee2 > 0) {
                                numTextViews[0].setVisibility(View.VISIBLE);
                                String numStr = "" + oStatusEmployee2;
                                // The badge is capped for display: 42 shows "42", 150 shows "99+",
                                // and 0 sets the text to "0" and hides the badge.
                                if (oStatusEmployee2 > 99) {
                                    numStr = "99+";
                                }
                                numTextViews[0].setText(numStr);
                            } else {
                                numTextViews[0].setText("0");
                                numTextViews[0].setVisibility(View.GONE);
                            }
                            if (oStatusEmployee4 > 0) {
                                numTextViews[1].setVisibility(View.VISIBLE);
                                String numStr = "" + oStatusEmployee4;
                                if (oStatusEmployee4 > 99) {
                                    numStr = "99+";
                                }
                                numTextViews[1].setText(numStr);
                            } else {
                                numTextViews[1].setText("0");
                                numTextViews[1].setVisibility(View.GONE);
                            }
                        } else {
                            // The same capping rule as the role 4 branch, applied to oStatus1 for
                            // the first tab and oStatus2 for the second.
                            if (oStatus1 > 0) {
                                numTextViews[0].setVisibility(View.VISIBLE);
                                String numStr = "" + oStatus1;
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
                                String numStr = "" + oStatus2;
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
    }

    /**
     * 广播更新其他界面订单状态
     */
    private void sendOrderStateBroadcast() {
        // The broadcast carries only the "order_statue_change" action and no extras.
        Intent intent = new Intent();
        intent.setAction("order_statue_change");
        activity.sendBroadcast(intent);
    }

    /**
     * Supplies both the tab header views and the page fragments. Its count comes from tabTitles.
     */
    private class OrderAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public OrderAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are inflated once and reused. The badge starts hidden until getDataNum
            // shows it with a count.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.view_tab_top, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tabTitleText);
            textView.setText(tabTitles[position]);
            TextView numTextView = (TextView) convertView.findViewById(R.id.tabNumText);
            numTextView.setVisibility(View.GONE);
            numTextViews[position] = numTextView;
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page is a new OrderFragment told which list to show through showType, which
            // equals the tab position (0, 1 or 2). It reports changes back through refresh().
            OrderFragment orderFragment = new OrderFragment();
            orderFragment.setOnRefreshListener(OrderTabFragment.this);
            Bundle bundle = new Bundle();
            bundle.putInt("showType", position);
            orderFragment.setArguments(bundle);
            return orderFragment;
        }
    }
}
