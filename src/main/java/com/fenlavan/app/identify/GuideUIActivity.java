/*
 * Shows a full-screen, four-page image walkthrough and, on its last page, buttons to copy a
 * configured URL or move on to login. onCreate inflates the layout and calls init. init reads the
 * first stored InitConfig row into the URL text field, wires the click handlers, builds the page
 * images with initData, and then attaches the pager adapter and page listener. MyPagerAdapter and
 * MyOnPageChangeListener both read the shared images list, so it must be filled before the adapter
 * is set. Leaving through the start button records that the first launch is over, opens
 * MyLoginActivity and finishes this screen.
 */
package com.fenlavan.app.identify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Package:com.fenlavan.app.identify
 * Description:功能指引页
 */
@SuppressLint("InflateParams")
public class GuideUIActivity extends Activity implements View.OnClickListener{

    /**
     * Prebuilt page views, one per guide image. initData fills this list, and MyPagerAdapter
     * reuses these instances instead of creating a new view per page.
     */
    private List<ImageView> images;
    private DBUtil dbUtil;
    /**
     * Taken from the first InitConfig row. It stays null when no row is stored.
     */
    private String identify_url;
    private ImageView iv_start_app;
    private ImageView iv_pc_url;
    private EditText pcRecorderET;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws, so this
        // step comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater factory = this.getLayoutInflater();

        View activity_guide_uiview = factory.from(this).inflate(R.layout.activity_guide_ui, null);

        setContentView(activity_guide_uiview);
        dbUtil = new DBUtil();
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        // Only the first row is used. A null or empty result leaves identify_url unset.
        List<InitConfig> config =  dbUtil.findAll(InitConfig.class);
        if(config != null && config.size() > 0){
            identify_url = config.get(0).getIdentify_url();
        }

        ViewPager vp_guide_bg = (ViewPager) findViewById(R.id.vp_guide_bg);
        pcRecorderET = (EditText) findViewById(R.id.pcRecorderET);
        pcRecorderET.setText(identify_url);
        pcRecorderET.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                String message = pcRecorderET.getText().toString();
                //获取剪贴板管理:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(message);
                // Reading the clipboard back and comparing it with the copied text confirms the
                // write before the success toast is shown.
                String result = cmb.getText().toString();
                //进行粘贴动作:
                if (result.equals(message)) {
                    Toast.makeText(GuideUIActivity.this,
                            "复制成功",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_start_app = (ImageView) findViewById(R.id.iv_start_app);
        iv_start_app.setOnClickListener(this);
        iv_pc_url = (ImageView) findViewById(R.id.iv_pc_url);
        iv_pc_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the text field's listener, so tapping this image copies the URL
                // the same way.
                pcRecorderET.performClick();
            }
        });

        iv_start_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores firstlaunch as false before leaving. The finish() call after starting
                // login removes this screen, so Back from login does not return here.
                CacheUtils.putBoolean(GuideUIActivity.this, "firstlaunch", false);
                Intent intent = new Intent(GuideUIActivity.this, MyLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Must run before setAdapter below, because getCount reads images and would fail on a null
        // list.
        initData();
        //设置参数
        vp_guide_bg.setAdapter(new MyPagerAdapter());
        vp_guide_bg.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Page order follows this array. The last entry is the page where onPageSelected reveals
        // the buttons.
        int[] imgIds = new int[]{R.mipmap.guide1,
                R.mipmap.guide2,
                R.mipmap.guide3,
                R.mipmap.guide4};

        images = new ArrayList<ImageView>();
        for (int i=0; i<imgIds.length; i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setBackgroundResource(imgIds[i]);
            images.add(imageView);

        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * viewpager页面切换监听事件
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * @param position : 当前页面 ，及点击滑动的页面
         * @param positionOffset : 当前页面偏移的百分比
         * @param positionOffsetPixels : 当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * @param position : 当前页面 ，及你点击滑动的页面
         */
        @Override
        public void onPageSelected(int position) {
            // With four images the last index is 3. Only on that page are the URL and start
            // buttons made visible, and moving to any other page hides them again.
            if(position == images.size()-1){
                iv_pc_url.setVisibility(View.VISIBLE);
                iv_start_app.setVisibility(View.VISIBLE);
            }else{
                iv_pc_url.setVisibility(View.GONE);
                iv_start_app.setVisibility(View.GONE);
            }
            Log.e("position", "-----MyOnPageChangeListener-------position--------------"+position);
        }

        /**
         * @param state :
         *        1 正在滑动
         *        2 松手后自动滑向目标页面
         *        0 什么都没做,空闲状态
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        /**
         * 返回有多少页
         */
        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * object是instantiateItem()方法的返回值
         * 用于判断view和object的对应关系
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        /**
         * 实例化ViewPager的页面
         *
         * @param container :ViewPager
         * @param position :需要实例化的页面位置
         * @return 包含该页面内容的对象
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("position", "----MyPagerAdapter--------position--------------"+position);
            // The same ImageView instance is handed out each time this position is instantiated.
            ImageView imageView = images.get(position);
            container.addView(imageView);
            return imageView;
        }

        /**
         * 销毁某一个page
         *
         * @param container :被销毁的对象所在的viewpager
         * @param position  :要销毁的viewpager的页面索引
         * @param object    :要销毁的viewpager的页面索引对应的view对象
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view must be removed here because instantiateItem adds this same instance again
            // later, and a view that still has a parent cannot be added again.
            container.removeView((View) object);
        }
    }
}
