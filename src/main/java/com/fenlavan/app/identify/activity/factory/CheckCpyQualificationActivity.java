/*
 * Displays a company's submitted qualification read-only: legal person, factory name and three
 * images (license, ID card front and back) whose paths come from the intent extras. Each image
 * loads through ImageUtil with one shared callback whose completions are counted, so the loading
 * dialog is removed at the third. Tapping an image opens PicViewActivity with its URL and
 * on-screen rect. The header's edit button forwards the same extras to
 * UploadCpyQualificationActivity and first registers a local broadcast receiver, so the edit
 * screen can later close this one or just detach it.
 */
package com.fenlavan.app.identify.activity.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.PicViewActivity;
import com.fenlavan.app.identify.callback.DrawableCallBack;
import com.fenlavan.app.identify.util.ImageUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_check_cpy_qualification)
public class CheckCpyQualificationActivity extends BaseActivity {

    @ViewInject(R.id.addCpyQualityImageIV)
    private ImageView addCpyQualityImageIV;
    @ViewInject(R.id.cpyLegalPersonTV)
    private TextView cpyLegalPersonTV;
    @ViewInject(R.id.cpyNameTV)
    private TextView cpyNameTV;

    @ViewInject(R.id.idcardFrontIV)
    private ImageView idcardFrontIV;
    @ViewInject(R.id.idcardBackIV)
    private ImageView idcardBackIV;

    /**
     * The launch intent's extras; kept so the edit button can forward them with UPLOAD_TAG
     * overwritten.
     */
    private Bundle bundle;
    //状态标识：1查看，2编辑
    private int upload_tag;
    // 营业执照图片地址
    private String cpyQualityPath;
    private String idcardFrontPath;
    private String idcardBackPath;

    private LocalBroadcastManager mLocalBroadcastManager;
    private FinishBroadCastReceiver mFinishBroadCastReceiver;

    /**
     * Counts image loads that reached onFinished; only changed under decideToRemoveView's lock.
     */
    private int loadedNum = 0;
    /**
     * One instance is shared by all three ImageUtil.display calls, so every completion feeds the
     * same counter.
     */
    private DrawableCallBack drawableCallBack = new DrawableCallBack() {
        @Override
        public void onSuccess(Drawable result) {
            super.onSuccess(result);
        }

        @Override
        public void onFinished() {
            super.onFinished();
            decideToRemoveView();
        }
    };
    /**
     * Stops a second registration when edit is tapped again, and lets unregister run at most once
     * per registration.
     */
    private boolean isBroadCastRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initHeader, because initHeader reads upload_tag to decide
        // whether the edit button is shown.
        initData();
        initStatusBar(this, R.color.theme_white, true);
        initHeader("公司资质");
    }

    private void initData() {
        bundle = getIntent().getExtras();
        // A missing UPLOAD_TAG gives 0, which, like 2, shows the edit button; only 1 hides it.
        upload_tag = bundle.getInt("UPLOAD_TAG", 0);

        cpyLegalPersonTV.setText(bundle.getString("legal_person", ""));
        cpyNameTV.setText(bundle.getString("factory_name", ""));
        cpyQualityPath = bundle.getString("license_image", "");
        idcardFrontPath = bundle.getString("iccid_image1", "");
        idcardBackPath = bundle.getString("iccid_image2", "");
        // display Image
        displayImage();
    }

    /**
     * Removes the loading view exactly when the counter reaches 3, the number of loads started in
     * displayImage; later completions push it past 3 and do nothing.
     */
    private void decideToRemoveView() {
        // The lock keeps two callbacks from reading the same count, which could skip 3 and leave
        // the dialog up.
        synchronized (this) {
            loadedNum++;
            if (loadedNum == 3) {
                removeLoadView();
            }
        }
    }


    private void displayImage() {
        // 营业执照
        showDialogLoadView();
        ImageUtil.display(addCpyQualityImageIV, cpyQualityPath, ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default, drawableCallBack);
        addCpyQualityImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", cpyQualityPath);
                //传递动画参数
                Rect rect = new Rect();
                // The image's current on-screen bounds go to the viewer so it can animate from
                // where the thumbnail sits.
                addCpyQualityImageIV.getGlobalVisibleRect(rect);
                bundle.putParcelable("rect", rect);
                openActivity(PicViewActivity.class, bundle, false);
            }
        });
        // idcard front
        ImageUtil.display(idcardFrontIV, idcardFrontPath, ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default, drawableCallBack);
        idcardFrontIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", idcardFrontPath);
                //传递动画参数
                Rect rect = new Rect();
                idcardFrontIV.getGlobalVisibleRect(rect);
                bundle.putParcelable("rect", rect);
                openActivity(PicViewActivity.class, bundle, false);
            }
        });
        // idcard back
        ImageUtil.display(idcardBackIV, idcardBackPath, ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default, drawableCallBack);
        idcardBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", idcardBackPath);
                //传递动画参数
                Rect rect = new Rect();
                idcardBackIV.getGlobalVisibleRect(rect);
                bundle.putParcelable("rect", rect);
                openActivity(PicViewActivity.class, bundle, false);
            }
        });
    }

    public void initHeader(String title) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button textButton = (Button) findViewById(R.id.textButton);
        textButton.setText("编辑");
        // upload_tag 1 hides editing; any other value shows it.
        if (upload_tag == 1) textButton.setVisibility(View.GONE);
        else textButton.setVisibility(View.VISIBLE);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes UPLOAD_TAG into the kept extras bundle, so the edit screen gets 2 along
                // with the original company fields.
                bundle.putInt("UPLOAD_TAG", 2);
                // edit
                registerFinishReceiver();
                openActivity(UploadCpyQualificationActivity.class, bundle, false);
            }
        });
    }

    private void registerFinishReceiver() {
        if (!isBroadCastRegistered) {
            mFinishBroadCastReceiver = new FinishBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CHECK_FINISH");
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mLocalBroadcastManager.registerReceiver(mFinishBroadCastReceiver, intentFilter);
            isBroadCastRegistered = true;
        }
    }

    private void unregisterFinishReceiver() {
        if (isBroadCastRegistered) {
            mLocalBroadcastManager.unregisterReceiver(mFinishBroadCastReceiver);
            isBroadCastRegistered = false;
        }
    }

    /**
     * Handles CHECK_FINISH: FINIFSH_TYPE 0 detaches the receiver and closes this screen, 1 only
     * detaches it, and any other value, including the -1 default for a missing extra, leaves it
     * registered and does nothing.
     */
    private class FinishBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int finishType = intent.getIntExtra("FINIFSH_TYPE", -1);
            if (finishType == 0) {
                unregisterFinishReceiver();
                finish();
            } else if (finishType == 1) {
                unregisterFinishReceiver();
            }
        }

    }
}
