/*
 * Shows the server's launch guide images in a full-screen pager, then sends the user to the main
 * screen that matches their stored role. onCreate sets up the views, the empty images list and its
 * adapter, and then starts the getGuidanceImage request in intData. The request callback fills the
 * shared list. When the request finishes, it starts a handler countdown that reveals the countdown
 * label and, at the end, relabels it as a dismiss button. The close icon leaves at any time, while
 * the label leaves only after the countdown has ended; both go through openMain and then finish.
 */
package com.fenlavan.app.identify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.GuideImage;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package:com.fenlavan.app.identify
 * Description:数据看板启动页引导功能指引页
 */
@SuppressLint("InflateParams")
public class HelpSplashActivity extends BaseActivity {

    private List<GuideImage> images;
    private MyPagerAdapter adapter;
    private String role_id;

    /**
     * Each tick decrements before displaying. Starting at 6, the label shows 5s down to 1s and
     * then switches to the dismiss text on the sixth tick.
     */
    private int recLen = 6;//跳过倒计时提示5秒

    private TextView tvCountDown;
    /**
     * Created in onCreate before intData reads the role from it.
     */
    private LocalStorage mLocalStorage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater factory = this.getLayoutInflater();

        View activity_main_helpview = factory.from(this).inflate(R.layout.activity_main_help, null);

        View closeIV = activity_main_helpview.findViewById(R.id.closeIV);
        tvCountDown = (TextView) activity_main_helpview.findViewById(R.id.tvCountDown);
        // Hidden until the first countdown tick makes it visible.
        tvCountDown.setVisibility(View.GONE);
        ViewPager vp_main_help = (ViewPager) activity_main_helpview.findViewById(R.id.vp_main_help);
        setContentView(activity_main_helpview);
        // Must exist before the adapter is built below, because the adapter keeps this same list
        // and getCount reads its size.
        images = new ArrayList<>() ;
        mLocalStorage = new LocalStorage(this);
        role_id = mLocalStorage.getString("role_id", "");
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openMain(role_id);
                finish();
            }
        });

        tvCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs, the label holds the countdown text, so taps are
                // ignored until the handler sets this exact string.
                if ("我知道了".equals(tvCountDown.getText().toString().trim())) {

                    openMain(role_id);
                    finish();

                }
            }
        });

        adapter = new MyPagerAdapter(this,images);
        vp_main_help.setAdapter(adapter);

        intData();
    }

    private void openMain(String role_id) {
        // Role ids 1 through 5 each open their own main activity. Any other value, including the
        // empty default, opens MainCommonActivity.
        if ("1".equals(role_id)) {
            openActivity(MainBossActivity.class, true);
        } else if ("2".equals(role_id)) {
            openActivity(MainManagerActivity.class, true);
        } else if ("3".equals(role_id)) {
            openActivity(MainRecordActivity.class, true);
        } else if ("4".equals(role_id)) {
            openActivity(MainEmployeeActivity.class, true);
        } else if ("5".equals(role_id)) {
            openActivity(MainDriverActivity.class, true);
        } else {
            openActivity(MainCommonActivity.class, true);
        }
    }

    private void intData(){
        String role_id = mLocalStorage.getString("role_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("role_id", role_id);
        paramMap.put("guidance_type", 1);//（1：启动页指引；2：帮助中心指引）
        HttpUtil.callService(HelpSplashActivity.this, "getGuidanceImage", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                JSONObject jsonObject = JSON.parseObject(result);
                String outString = jsonObject.getString("out");
                if(Utils.isNull(outString)){
                    adapter.notifyDataSetChanged();
                }else{
                    // Cleared before parsing, so a new non-empty result replaces the old images in
                    // the list shared with the adapter.
                    images.clear();
                    List<GuideImage> list = JSON.parseArray(outString, GuideImage.class);

                    if(list != null && list.size() > 0){


                        images.addAll(list);
                        for(int i = 0; i< images.size(); i++){
                            Log.e("images", images.get(i).getGuidance_image_url());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The countdown starts only after the request completes, and its first tick comes
                // one second later.
                Message requestTime = handler.obtainMessage(1);
                handler.sendMessageDelayed(requestTime, 1000);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });

    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: recLen 6 becomes 5 and the label shows the countdown with 5s. The
                    // tick reposts itself until the decrement reaches 0, when the label becomes
                    // the dismiss text and no further message is sent.
                    recLen--;
                    if (recLen > 0) {
                        tvCountDown.setText("倒计时    " + recLen + "s");
                        tvCountDown.setVisibility(View.VISIBLE);
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        tvCountDown.setText("我知道了");
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Removing pending ticks stops the handler from updating views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class MyPagerAdapter extends PagerAdapter {
        private List<GuideImage> images;//指引图片集合
        private Context context;

        public MyPagerAdapter(Context context, List<GuideImage> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            // The list passed in is created in onCreate before this adapter exists, so it is not
            // null here.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new ImageView is created, and its image loaded from the guide URL, each time a
            // page is instantiated. destroyItem removes it from the pager again.
            ImageView imageView = new ImageView(HelpSplashActivity.this);
            ImageUtil.display(imageView, images.get(position).getGuidance_image_url(), ImageView.ScaleType.FIT_XY, R.drawable.image_default);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
