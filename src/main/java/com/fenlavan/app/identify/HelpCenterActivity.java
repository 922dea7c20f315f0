/*
 * Shows the help screen, with customer-service phone, QQ and WeChat entries read from the first
 * stored InitConfig row, and a cover-flow strip of guide images fetched from the server. onCreate
 * inflates the layout, looks up the views and then runs initView. initView fills the contact
 * entries, wires their click actions, and creates the empty images list and adapter. After that,
 * intData issues the getGuidanceImage request. The request callback refills that same images list,
 * which the adapter holds by reference, and asks the adapter to redraw. initView has to run first
 * because the callback uses the adapter and list it creates.
 */
package com.fenlavan.app.identify;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.GuideImage;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.coverflow.FancyCoverFlow;
import com.fenlavan.app.identify.view.coverflow.FancyCoverFlowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package:com.fenlavan.app.identify
 * Description:帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

    private TextView servicePhoneTV;//服务电话
    private TextView qqTV;//qq号
    private LinearLayout qqServiceLL;//qq客服
    private LinearLayout phoneServiceLL;//电话客服
    private LinearLayout wxServiceLL;//微信客服
    /**
     * These three values come from the first InitConfig row in initView. They stay null when no
     * row is stored.
     */
    private String service_phone;
    private String service_qq;
    private String service_wx;
    private DBUtil dbUtil;
    private TextView serviceWXTV;//微信号

    private MyPagerAdapter adapter;
    /**
     * The same list instance the adapter holds, so changes made in the request callback appear
     * once notifyDataSetChanged is called.
     */
    private List<GuideImage> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater factory = this.getLayoutInflater();
        // Views are looked up on the inflated tree before it is set as content, so the fields are
        // ready before initView runs.
        View activity_guide_uiview = factory.from(this).inflate(R.layout.activity_help, null);
        qqServiceLL = (LinearLayout) activity_guide_uiview.findViewById(R.id.qqServiceLL);
        phoneServiceLL = (LinearLayout) activity_guide_uiview.findViewById(R.id.phoneServiceLL);
        wxServiceLL = (LinearLayout) activity_guide_uiview.findViewById(R.id.wxServiceLL);
        servicePhoneTV = (TextView) activity_guide_uiview.findViewById(R.id.servicePhoneTV);
        qqTV = (TextView) activity_guide_uiview.findViewById(R.id.qqTV);
        serviceWXTV = (TextView) activity_guide_uiview.findViewById(R.id.serviceWXTV);
        setContentView(activity_guide_uiview);
        initStatusBar(this, R.color.theme_white,true);
        initHeader("帮助中心", false);
        dbUtil = new DBUtil();
        initView();
        intData();
    }

    private void intData(){
        // mLocalStorage is inherited from BaseActivity. An unset role is sent as an empty string.
        String role_id = mLocalStorage.getString("role_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("role_id", role_id);
        paramMap.put("guidance_type", 2);//（1：启动页指引；2：帮助中心指引）
        HttpUtil.callService(HelpCenterActivity.this, "getGuidanceImage", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                JSONObject jsonObject = JSON.parseObject(result);
                String outString = jsonObject.getString("out");
                // When the response has no out value, the current list is kept and the adapter is
                // only refreshed.
                if(Utils.isNull(outString)){
                    adapter.notifyDataSetChanged();
                }else{
                    // The old images are cleared before parsing, so a new non-empty result
                    // replaces them instead of being appended.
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

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });

    }

    private void initView(){

        List<InitConfig> config =  dbUtil.findAll(InitConfig.class);
        if(config != null && config.size() > 0){
            service_phone = config.get(0).getService_phone();
            service_qq = config.get(0).getService_qq();
            service_wx = config.get(0).getService_wechat();
        }
        // The phone and QQ entries are hidden when their value is empty according to Utils.isNull.
        // The WeChat text's visibility is not changed here.
        if(Utils.isNull(service_phone)){
            servicePhoneTV.setVisibility(View.GONE);
        }else{
            servicePhoneTV.setVisibility(View.VISIBLE);
        }
        if(Utils.isNull(service_qq)){
            qqTV.setVisibility(View.GONE);
        }else{
            qqTV.setVisibility(View.VISIBLE);
        }
        servicePhoneTV.setText(service_phone);
        qqTV.setText(service_qq);
        serviceWXTV.setText(service_wx);

        // Dials the stored service_phone field, not the text currently shown in servicePhoneTV.
        phoneServiceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打电话

                AppUtil.callDial(HelpCenterActivity.this,service_phone);
            }
        });

        wxServiceLL.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // Copies the WeChat id as it is displayed. The toast appears only when the
                // clipboard read-back matches.
                String message = serviceWXTV.getText().toString();
                //获取剪贴板管理:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(message);
                String result = cmb.getText().toString();
                //进行粘贴动作:
                if (result.equals(message)) {
                    Toast.makeText(HelpCenterActivity.this,
                            "复制成功",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        qqServiceLL.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // Follows the same copy-and-confirm steps as the WeChat entry, using the QQ number
                // text.
                String message = qqTV.getText().toString();
                //获取剪贴板管理:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(message);
                String result = cmb.getText().toString();
                //进行粘贴动作:
                if (result.equals(message)) {
                    Toast.makeText(HelpCenterActivity.this,
                            "复制成功",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The list starts empty, so the cover flow shows nothing until the getGuidanceImage
        // callback fills it.
        images = new ArrayList<>();
        FancyCoverFlow fcf_help = (FancyCoverFlow) findViewById(R.id.fcf_help);
        fcf_help.setUnselectedAlpha(1.0f);
        fcf_help.setUnselectedSaturation(0.0f);
        fcf_help.setSpacing(10);
        fcf_help.setMaxRotation(0);
        fcf_help.setActionDistance(Integer.MAX_VALUE);

        adapter = new MyPagerAdapter(this, images);

        fcf_help.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    class MyPagerAdapter extends FancyCoverFlowAdapter {

        /**
         * Held by reference, not copied, so the activity's clear and addAll calls change what this
         * adapter shows.
         */
        private final List<GuideImage> images;

        public MyPagerAdapter(Context context, List<GuideImage> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list. In this activity the list is assigned before the adapter
            // is built, so it is non-null here.
            return images != null ? images.size() : 0;
        }

        @Override
        public Integer getItem(int i) {
            // Returns the position itself rather than a GuideImage. Item data is looked up by
            // index in getCoverFlowItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new item is inflated only when no recycled view is passed in. Its ImageView is
            // cached in a ViewHolder tag, so reused views skip the lookup.
            if (reuseableView == null) {
                viewHolder = new ViewHolder();
                reuseableView = View.inflate(viewGroup.getContext(),R.layout.item_help_guide, null);
                viewHolder.imageView = (ImageView) reuseableView.findViewById(R.id.imageIV);
                // Every item is given a fixed 450 by 800 layout size when it is first inflated.
                reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(450,800));
                reuseableView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) reuseableView.getTag();
            }
            if (images.size() != 0) {
                // The modulo keeps the index in range if the cover flow asks for a position past
                // the end of the list: with 3 images, position 4 maps to index 1. The size check
                // above prevents dividing by zero when the list is empty.
                int imageIndex = i % images.size();

                ImageUtil.display(viewHolder.imageView, images.get(imageIndex).getGuidance_image_url(), ImageView.ScaleType.FIT_CENTER, R.drawable.image_default);
            }

            return reuseableView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }
}
