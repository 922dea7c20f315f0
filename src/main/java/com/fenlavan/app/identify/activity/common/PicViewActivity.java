/*
 * Shows one image full screen with pinch support. It reads the image source and the thumbnail
 * rectangle from the intent, loads the image through ImageUtil, plays an enter animation that
 * grows out of the thumbnail, and closes on tap.
 */
package com.fenlavan.app.identify.activity.common;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.library.imageview.PinchImageView;

/**
 * 文件名称: PicViewActivity.java
 * <br/>主要功能: 查看单张大图（extra "imageUrl" 为网址或本地路径，"rect" 为缩略图位置），点击关闭
 */
public class PicViewActivity extends BaseActivity {

    private PinchImageView picViewIV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        StatusBarUtil.transparencyBar(this);

        picViewIV = (PinchImageView) findViewById(R.id.picViewIV);

        // Starts as empty text, but getString can set it to null; the check below covers both, and
        // then no image loads although the animation still plays.
        String imageUrl = "";
        Rect rect = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUrl = bundle.getString("imageUrl");
            rect = bundle.getParcelable("rect");
        }
        if (imageUrl != null && !"".equals(imageUrl)) {
            ImageUtil.display(picViewIV, imageUrl, ImageView.ScaleType.FIT_CENTER);
        }
        showEnterAnim(rect);

        picViewIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 从缩略图所在位置放大进入；没有位置信息时只做淡入
     */
    private void showEnterAnim(Rect rect) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // An empty rectangle, with zero width or height, would start the scale from nothing, so
        // only the fade is used in that case.
        if (rect != null && !rect.isEmpty()) {
            int screenW = getResources().getDisplayMetrics().widthPixels;
            // The starting scale is the thumbnail's share of the screen width, capped at 1; for
            // example, a 270 px thumbnail on a 1080 px screen starts at 0.25. Math.max keeps a
            // zero screen width from dividing by zero.
            float fromScale = Math.min(1f, (float) rect.width() / Math.max(1, screenW));
            // The pivot is the thumbnail's centre, so the image appears to grow out of it.
            set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
                    rect.exactCenterX(), rect.exactCenterY()));
        }
        // Set on the whole set, so the fade and the scale both run together for 250 ms.
        set.setDuration(250);
        picViewIV.startAnimation(set);
    }
}
