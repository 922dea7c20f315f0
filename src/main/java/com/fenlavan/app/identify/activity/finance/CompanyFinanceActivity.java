/*
 * Shows one company's finance detail. The company name, company id and start and end dates come
 * from the launching intent, and the name is shown in the header. Two tabbed pages, a
 * pending-receivables fragment and an already-received fragment, sit in a ViewPager. The tab bar
 * and the pager follow each other through listeners in both directions. Fragments reach the
 * company id through getCompanyId, and startDate and endDate are public fields. initView must find
 * the views before initDate fills them and setListener attaches the click handlers.
 */
package com.fenlavan.app.identify.activity.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.entify.TabEntity;
import com.fenlavan.app.identify.util.ViewFindUtils;
import com.fenlavan.app.library.tablayout.CommonTabLayout;
import com.fenlavan.app.library.tablayout.listener.CustomTabEntity;
import com.fenlavan.app.library.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 公司财务详情
 */
public class CompanyFinanceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCompanyNameCompanyFinance;
    private ImageView ivBackCompanyFinanceActivity;
    private ImageView ivSearchCompanyFinanceActivity;
    private ImageView ivRemindCompanyFinanceActivity;
    private CommonTabLayout ctlCompanyFinance;
    private ViewPager vpCompanyFinance;
    private View mDecorView;
    private String companyName = "";
    private String companyId = "";
    /**
     * Index-parallel with both icon arrays and with mFragments. Its length sets the number of tabs
     * built in initDate, so each icon array needs at least that many entries.
     */
    private String[] mTitles = {"待收款", "已回款"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect,
            R.mipmap.tab_home_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_home_select,
            R.mipmap.tab_home_select};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Position 0 is the pending-receivables page and position 1 the received page, matching
     * mTitles. MyPagerAdapter serves these same instances by position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    public String startDate = "";
    public String endDate = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_finance);
        initStatusBar(this, com.fenlavan.app.identify.R.color.white, true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // getStringExtra gives null for any extra the caller did not put. The company id then
        // reaches the fragments and the remind screen as null.
        companyName = getIntent().getStringExtra("companyName");
        companyId = getIntent().getStringExtra("companyId");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        ivBackCompanyFinanceActivity.setOnClickListener(this);
        ivSearchCompanyFinanceActivity.setOnClickListener(this);
        ivRemindCompanyFinanceActivity.setOnClickListener(this);
    }

    private void initDate() {
        tvCompanyNameCompanyFinance.setText(companyName);

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // Both fragments are added before setAdapter below, because the adapter's count and items
        // read this list.
        mFragments.add(new CompanyWaitReceivablesFragment());
        mFragments.add(new CompanyAlreadyReceivablesFragment());

        vpCompanyFinance.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        setTabLayoutData();
    }

    private void initView() {
        tvCompanyNameCompanyFinance = (TextView) findViewById(R.id.tvCompanyNameCompanyFinance);
        ivBackCompanyFinanceActivity = (ImageView) findViewById(R.id.ivBackCompanyFinanceActivity);
        ivSearchCompanyFinanceActivity = (ImageView) findViewById(R.id.ivSearchCompanyFinanceActivity);
        ivRemindCompanyFinanceActivity = (ImageView) findViewById(R.id.ivRemindCompanyFinanceActivity);
        mDecorView = getWindow().getDecorView();
        ctlCompanyFinance = (CommonTabLayout) ViewFindUtils.find(mDecorView, R.id.ctlCompanyFinance);
        vpCompanyFinance = (ViewPager) ViewFindUtils.find(mDecorView, R.id.vpCompanyFinance);
        // A limit of 2 is at least the page count minus one, so neither of the two pages is torn
        // down when the user swipes.
        vpCompanyFinance.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackCompanyFinanceActivity:
                finish();
                break;
            case R.id.ivSearchCompanyFinanceActivity:
                // Search only shows a toast.
                toast("搜索");
                break;
            case R.id.ivRemindCompanyFinanceActivity:
                // The remind screen receives only the company id, not the name or dates.
                Intent remindIntent = new Intent(this, SetReturnPriceRemindActivity.class);
                remindIntent.putExtra("companyId", companyId);
                startActivity(remindIntent);
                break;
            default:
                break;
        }
    }


    /**
     * Backs the pager with mFragments and mTitles. getCount follows the fragment list, and
     * getPageTitle indexes mTitles by the same position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    private void setTabLayoutData() {
        // Tab taps move the pager, and page swipes move the tab highlight. Each listener sets the
        // other view, and together they keep the two in step.
        ctlCompanyFinance.setTabData(mTabEntities);
        ctlCompanyFinance.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpCompanyFinance.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        vpCompanyFinance.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ctlCompanyFinance.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the pending-receivables page.
        vpCompanyFinance.setCurrentItem(0);

    }

    /**
     * Read by the hosted fragments after casting their activity. It returns whatever the intent
     * carried, possibly null.
     */
    public String getCompanyId() {
        return companyId;
    }
}
