/*
 * Hosts the enterprise owner's home screen: a sliding left menu plus a bottom pager with three
 * tabs for reminders, diagnosis and the personal page. onCreate injects the layout and registers
 * with AppManager. It then sends the user to set an account name if none is stored, handles any
 * pending company invitation saved in LocalStorage, and builds the menu and tabs. A pending
 * invitation either opens UMengDialogActivity or asks in a dialog whose answer is posted to the
 * joinFactory service, and accepting ends in a full logout. Back must be pressed twice within two
 * seconds to exit, and RESULT_OK results are forwarded to every hosted fragment.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.UMengDialogActivity;
import com.fenlavan.app.identify.activity.common.AppManager;
import com.fenlavan.app.identify.activity.fragment.DiagnFragment;
import com.fenlavan.app.identify.activity.fragment.MenuLeftFragment;
import com.fenlavan.app.identify.activity.fragment.MyFragment;
import com.fenlavan.app.identify.activity.fragment.RemindFragment;
import com.fenlavan.app.identify.activity.user.AccountNameEditActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;
import com.fenlavan.app.library.indicator.viewpager.SViewPager;
import com.fenlavan.app.library.slidingmenu.SlidingMenu;
import com.fenlavan.app.library.slidingmenu.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 企业主页
 */
@ContentView(R.layout.activity_main_boss)
public class MainBossActivity extends SlidingFragmentActivity {

    private View centerView;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    private long exitTime = 0;

    /**
     * Bound by x.view().inject in onCreate, so it is null until injection has run.
     */
    @ViewInject(R.id.mainIndicator)
    private FixedIndicatorView mainIndicator;

    @ViewInject(R.id.mainViewPager)
    private SViewPager mainViewPager;

    /**
     * Both this and myAdapter are replaced on every initView call rather than updated.
     */
    private IndicatorViewPager indicatorViewPager;
    private MyAdapter myAdapter;

    /**
     * Set to this in onCreate and used to show the invitation dialog and launch
     * UMengDialogActivity.
     */
    public Context mContext;
    /**
     * Holds the account name and the invitation fields read here; logout clears all of it.
     */
    private LocalStorage mLocalStorage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because it applies the @ContentView layout and binds the
        // @ViewInject fields that initView reads.
        x.view().inject(this);
        // Registered here and removed in onDestroy, so AppManager can close it on logout or on
        // exit.
        AppManager.getAppManager().addActivity(this);

        mContext = this;
        mLocalStorage = new LocalStorage(this);

        // An empty or missing u_name opens AccountNameEditActivity with source 1, but this screen
        // still finishes its own setup underneath.
        String u_name = mLocalStorage.getString("u_name", "");
        if (u_name == null || "".equals(u_name)) {
            Intent intent = new Intent(this, AccountNameEditActivity.class);
            intent.putExtra("source", 1);
            startActivity(intent);
        }

        /** 老板是否受邀加入 */
        decideToAccpetInvite();

        initMenu();
        initView();
    }

    /**
     * 老板是否受邀加入
     */
    private void decideToAccpetInvite() {
        // Only invite_status 1 starts invitation handling; the default 0 means no invite is
        // pending.
        int isInvited = mLocalStorage.getInt("invite_status", 0);
        if (isInvited == 1) {

            final String factoryName = mLocalStorage.getString("invite_name", "");
            final String factoryId = mLocalStorage.getString("invite_factory", "");
            final String inviteCode = mLocalStorage.getString("invite_code", "");
            final String invite_username = mLocalStorage.getString("invite_username", "");
            final String userPhone = mLocalStorage.getString("user_phone", "");

            final String invite_roleId = mLocalStorage.getString("invite_roleId", "");

            // is_boss defaults to true when never cached, so the UMengDialogActivity route is
            // taken unless the flag was stored as false.
            boolean IS_BOSS = CacheUtils.getBoolean(this, "is_boss", true);
            if (IS_BOSS) {
                // Opens the dialog activity with type 6 and passes every invitation field,
                // including the role id, as extras; NEW_TASK is added to the intent.
                Intent intent = new Intent(mContext, UMengDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", 6);
                intent.putExtra("invite_factory", factoryId);
                intent.putExtra("invite_code", inviteCode);
                intent.putExtra("invite_username", invite_username);
                intent.putExtra("user_phone", userPhone);
                intent.putExtra("factory_name", factoryName);
                intent.putExtra("invite_roleId", invite_roleId);
                mContext.startActivity(intent);
            } else {
                // The first button rejects and sends status 0, the second accepts and sends status
                // 1; both go through acceptCpyInvition.
                AlertDialog.showDialog(mContext, "提示",
                        "您有" + factoryName + "公司的邀请加入请求，确认接受？", "拒绝", "接受", false,
                        new AlertDialogListener() {
                            @Override
                            public void onSecond(DialogInterface dialog) {
                                acceptCpyInvition(factoryId, inviteCode, invite_username, userPhone, 1);
                            }

                            @Override
                            public void onFirst(DialogInterface dialog) {
                                acceptCpyInvition(factoryId, inviteCode, invite_username, userPhone, 0);
                            }
                        });
            }
        }
    }

    /**
     * 接受公司邀请
     */
    private void acceptCpyInvition(final String factoryId, final String inviteCode, final String invite_username,
                                   final String phone, final int status) {
        // Builds the joinFactory request; status is 1 for accept and 0 for reject, as chosen in
        // the invitation dialog.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factoryId);
        paramMap.put("status", status);
        paramMap.put("phone_no", phone);
        paramMap.put("invite_code", inviteCode);
        paramMap.put("invite_username", invite_username);
        paramMap.put("joinFactory", "joinFactory");
        // role_id is read from storage at request time instead of being passed in like the other
        // fields.
        paramMap.put("role_id", mLocalStorage.getString("invite_roleId", ""));
        HttpUtil.callService(this, "joinFactory", paramMap,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Any response that checkResult rejects shows a failure toast; an accepted
                        // response logs out only when the invite was accepted, so a rejection
                        // leaves the user in place.
                        if (HttpUtil.checkResult(MainBossActivity.this, result)) {
                            JSON.parseObject(result).getString("retMsg");
                            if (status == 1) {
                                MainBossActivity.this.logout();
                            }
                        } else {
                            Toast.makeText(MainBossActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 退出登陆
     */
    private void logout() {
        // Clears every stored key, including the account name and invitation flags, then closes
        // all tracked activities and opens the login screen.
        mLocalStorage.clear();
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(MainBossActivity.this, MyLoginActivity.class));
        finish();
    }

    /**
     * 初始化侧滑菜单
     */
    private void initMenu() {
        // 设置左侧视图
        Fragment leftMenuFragment = new MenuLeftFragment();
        // The behind view is set first so the container that the menu fragment replaces into is in
        // place when the transaction runs.
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_left_menu_frame, leftMenuFragment).commit();

        SlidingMenu menu = getSlidingMenu();
        // 设置手势模式
        menu.setMode(0);
        // 设置触摸屏幕模式
        menu.setTouchModeAbove(0);
        // 设置阴影宽度
        menu.setShadowWidthRes(R.dimen.shadow_width);
        // 设置阴影渐变的drawable
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出
        menu.setFadeDegree(0.35f);
        // The secondary shadow reuses the primary shadow drawable.
        menu.setSecondaryShadowDrawable(R.drawable.shadow);
    }

    /**
     * 显示左侧菜单
     */
    public void showLeftMenu() {
        // Always opens the menu, whereas toggle opens or closes it depending on its current state.
        getSlidingMenu().showMenu();
    }

    @Override
    public void toggle() {
        getSlidingMenu().toggle();
    }

    /**
     * Re-runs initView, which creates a new adapter and IndicatorViewPager and reapplies the tab
     * colours.
     */
    public void notifyDataSetChanged() {
        this.initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        int selectColor = ContextCompat.getColor(this, R.color.theme);
        int unSelectColor = ContextCompat.getColor(this, R.color.black);
        // The selected tab's text uses the theme colour and the unselected tabs use black.
        mainIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));

        myAdapter = new MyAdapter(getSupportFragmentManager());
        indicatorViewPager = new IndicatorViewPager(mainIndicator, mainViewPager);
        indicatorViewPager.setAdapter(myAdapter);
        mainViewPager.setCanScroll(true);
        // With three pages, a limit of 3 reaches every other page from any tab, so all three pages
        // stay within the offscreen limit.
        mainViewPager.setOffscreenPageLimit(3);
    }

    /**
     * tabNames, tabIcons and the switch in getFragmentForPage are parallel by position, and
     * getCount follows tabNames, so a new tab needs all three extended together.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames = {"提醒", "诊断", "我的"};
        private int[] tabIcons = {R.drawable.maintab_remind_selector, R.drawable.maintab_diagn_selector,
                R.drawable.maintab_my_selector};

        private LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
            // Builds a new TextView on every call without reusing convertView: 12sp text, 5dp top
            // padding, and the icon drawn above the text.
            TextView pageTab = new TextView(MainBossActivity.this);
            pageTab.setPadding(0, DensityUtil.dip2px(5), 0, 0);
            pageTab.setLayoutParams(layoutParams);
            pageTab.setGravity(Gravity.CENTER);
            pageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            pageTab.setText(tabNames[position]);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), tabIcons[position]);
            // setCompoundDrawables draws using the drawable's bounds, so the icon is bounded here
            // to a 20dp square.
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            pageTab.setCompoundDrawables(null, drawable, null, null);
            return pageTab;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions 0, 1 and 2 give RemindFragment, DiagnFragment and MyFragment; any other
            // position returns null.
            Fragment mainFragment = null;
            switch (position) {
                case 0:
                    mainFragment = new RemindFragment();
                    break;
                case 1:
                    mainFragment = new DiagnFragment();
                    break;
                case 2:
                    mainFragment = new MyFragment();
                default:
                    break;
            }
            return mainFragment;
        }
    }

    /**
     * 在父Activity中处理子Fragment返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are passed on, to each non-null fragment in the support manager,
        // so a fragment that started an activity receives its result; other result codes reach no
        // fragment.
        if (resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause for Umeng session tracking and tells
        // IdentifyApplication that this activity is in the foreground.
        MobclickAgent.onResume(this);
        IdentifyApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        IdentifyApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from AppManager's list, matching addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: the first press at 10000 ms with exitTime 0 gives a difference of 10000,
            // which is over 2000, so the hint shows and exitTime becomes 10000. A second press at
            // 11500 gives 1500 and the app exits; a gap of exactly 2000 also exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(this);
            }
            // A back press is consumed here in both branches, so the superclass never handles it;
            // other keys fall through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
