/*
 * Crops an image named by the launching intent and, when the header button is pressed, compresses
 * the crop to a Base64 string on an xUtils background task, with the quality picked from the
 * bitmap size. The "type" extra picks what happens next: 1 uploads the crop as the user icon, 2
 * returns the Base64 string to the caller, and 3 uploads it as a cover image and returns its URL.
 * The two upload paths report back by posting message codes to handler. The handler closes the
 * progress dialog, shows a toast, sets the result and finishes. Data moves between threads through
 * the fields avatarBase64, resultString and image_url, and each is written before the message that
 * reads it is posted.
 */
package com.fenlavan.app.identify.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ViewUtil;
import com.fenlavan.app.identify.view.clipImage.ClipImageLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_clipimage)
public class ClipImageActivity extends BaseActivity {

    @ViewInject(R.id.clipImageLayout)
    ClipImageLayout clipImageLayout;
    @ViewInject(R.id.textButton)
    Button textButton;

    /**
     * Stays empty when the intent carries no extras.
     */
    String imagePath = "";
    /**
     * Written by whichever doBackground ran last and read in the matching onSuccess, so only one
     * crop action should be in flight at a time.
     */
    String avatarBase64;
    /**
     * Stays null until an upload path creates it, which is why every handler branch null-checks it
     * before dismissing.
     */
    ProgressDialog progressDialog;
    Drawable drawable;

    /**
     * Despite the note, clipImage also handles 3 (cover upload); any other value, including 0 when
     * no extras are passed, makes the button do nothing.
     */
    private int typeClip;//不同入口进入的标示 1头像修改 2厂商的图标
    /**
     * Raw body of the editUserIcon response, stored before message 300 is posted and parsed only
     * by the handler.
     */
    private String resultString;
    /**
     * Set from the cover upload's "obj" field just before message 100; handler case 300 shadows it
     * with a local of the same name.
     */
    private String image_url = "";//图片地址
    /**
     * The default of 1 survives only when the intent has no extras, because getFloat below
     * overwrites it.
     */
    private float scale = 1;

    /**
     * Has no effect on the layout once onCreate has run, since setImageScale is only called there.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("裁切", false);
        textButton.setVisibility(View.VISIBLE);
        textButton.setText("上传");
        ViewUtil.setTextColor(this, textButton, R.color.blue);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            typeClip = bundle.getInt("type");
            // Bundle.getFloat yields 0 when the key is absent, which keeps the layout in its
            // default mode; with no bundle at all, scale stays 1 and custom mode is switched on.
            scale = bundle.getFloat("scale");
            Log.e("scale", "传入" + scale);
        }
        // Any nonzero scale switches the layout to custom mode and relabels the button; e.g. scale
        // 1.5 gives setCustom(true) then setImageScale(1.5).
        if (scale != 0) {
            textButton.setText("确定");
            Log.e("scale", "布局设置" + scale);
            clipImageLayout.setCustom(true);
            clipImageLayout.setImageScale(scale);
        }
        clipImageLayout.setImage(imagePath);
        clipImageLayout.setHorizontalPadding(0);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipImage();
            }
        });
    }

    //裁剪图片
    private void clipImage() {
        // The crop is taken from the layout's current state at click time, so whatever the user
        // has moved or zoomed is what gets processed.
        switch (typeClip) {
            case 1://头像
                Bitmap b1 = clipImageLayout.clip();
                uploadAvatar(b1);//直接由网络保存头像
                break;
            case 2://厂商图标
                Bitmap b2 = clipImageLayout.clip();
                clipFactoryIcon(b2);//返回图片数据
                break;
            case 3://销售端
                Bitmap b3 = clipImageLayout.clip();
                schoolUploadImage(b3);//直接由网络上传封面
                break;
            default:
                break;
        }
    }

    /**
     * 处理上传结果
     */
    Handler handler = new Handler() {
        // The handler is built in a field initializer on the UI thread, so this runs there even
        // though the upload callbacks post from elsewhere. Codes: 100 cover uploaded, 200 cover
        // failed, 300 avatar response received (success still undecided), 400 avatar failed.
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            JSONObject object;
            switch (msg.what) {
                case 200:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // No setResult call here, so the caller receives the default RESULT_CANCELED.
                    Toast.makeText(mContext, "上传封面失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 100:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "上传封面成功", Toast.LENGTH_LONG).show();
                    //发送Intent
                    Intent intent1 = new Intent();
                    intent1.putExtra("image_url", image_url);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                case 300:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Code 300 is posted for any response, including error statuses, so success is
                    // judged only by whether the body parses and holds an "out" object.
                    try {
                        object = JSON.parseObject(resultString);
                    } catch (RuntimeException e) {
                        object = null;
                    }
                    JSONObject out = object == null ? null : object.getJSONObject("out");
                    if (out == null) {
                        Toast.makeText(mContext, "上传头像失败", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    String image_url = out.getString("image_url");
                    Log.i("image_url", "image_url==" + image_url);
                    intent = new Intent();
                    intent.putExtra("image_url", image_url);
                    // Persists the new icon URL locally under "user_icon" before returning it to
                    // the caller.
                    mLocalStorage.putString("user_icon", image_url);
                    setResult(RESULT_OK, intent);
                    Toast.makeText(mContext, "修改头像成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 400:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "上传头像失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 上传封面
     */
    private void schoolUploadImage(final Bitmap bitmap) {
        // Shown before the background task starts and dismissed only by the handler codes 100 or
        // 200.
        progressDialog = new ProgressDialog(ClipImageActivity.this);
        progressDialog.setMessage("正在上传封面……");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                // Worked case: a getBitmapSize value of 600000 exceeds 512000 but not 1024000, so
                // quality 50; 2000000 gives 30; 400000 keeps 100.
                long size = ImageUtil.getBitmapSize(bitmap);
                int biao = 100;
                if (size > 1024 * 1000)
                    biao = 30;
                else if (size > 512 * 1000)
                    biao = 50;

                avatarBase64 = ImageUtil.bitmapToBase64(bitmap, biao);
                return "";
            }

            @Override
            protected void onSuccess(final String result) {
                if (!Utils.isNull(avatarBase64)) {
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("imageData", avatarBase64);
                    String paramsJson = JSON.toJSONString(paramMap);
                    // Sends a JSON body {"imageData": base64} to bsxm_upload_image.
                    HttpUtil.callServiceMutipart(mContext, "bsxm_upload_image",
                            paramsJson, true,
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    handler.sendEmptyMessage(200);
                                    finish();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read and parsed before the status is checked; a
                                    // non-2xx status, unparsable JSON or a missing or empty "obj"
                                    // all end in code 200.
                                    String result = response.body().string();
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = JSON.parseObject(result);
                                    } catch (RuntimeException e) {
                                        jsonObject = null;
                                    }
                                    String url = jsonObject == null ? null : jsonObject.getString("obj");
                                    if (!response.isSuccessful() || Utils.isNull(url)) {
                                        handler.sendEmptyMessage(200);
                                        return;
                                    }
                                    // Assigned before posting 100 because handler case 100 reads
                                    // this field into the result intent.
                                    image_url = url;
                                    //发送情况handler
                                    handler.sendEmptyMessage(100);
                                }
                            });
                } else {
                    handler.sendEmptyMessage(200);
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // Reports directly instead of posting a message, since xUtils runs AbsTask
                // callbacks on the UI thread; the progress dialog is not dismissed here.
                Toast.makeText(mContext, "上传封面失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 修改头像 上传头像
     *
     * @param bitmap
     */
    private void uploadAvatar(final Bitmap bitmap) {
        // Dismissed by the handler on code 300 or 400.
        progressDialog = new ProgressDialog(ClipImageActivity.this);
        progressDialog.setMessage("正在上传头像……");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                long size = ImageUtil.getBitmapSize(bitmap);
                int biao = 100;
                if (size > 1024 * 1000)
                    biao = 30;
                else if (size > 512 * 1000)
                    biao = 50;

                avatarBase64 = ImageUtil.bitmapToBase64(bitmap, biao);
                return "";
            }

            @Override
            protected void onSuccess(final String result) {
                if (!Utils.isNull(avatarBase64)) {
                    mLocalStorage.getString("user_id", "");
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("user_icon", avatarBase64);
                    String paramsJson = JSON.toJSONString(paramMap);
                    // Sends {"user_icon": base64} to editUserIcon.
                    HttpUtil.callServiceMutipart(mContext, "editUserIcon",
                            paramsJson, true,
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    handler.sendEmptyMessage(400);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is stored before posting 300 so the handler finds
                                    // it when it parses.
                                    resultString = response.body().string();
                                    //发送情况handler
                                    handler.sendEmptyMessage(300);
                                }
                            });
                } else {
                    handler.sendEmptyMessage(400);
                }
            }
            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // Compression errors share code 400 with network failures, giving the same
                // toast-and-finish path.
                handler.sendEmptyMessage(400);
            }
        });
    }

    /**
     * 压缩图片并以Base64返回给调用方
     *
     * @param bitmap
     */
    private void clipFactoryIcon(final Bitmap bitmap) {
        // Does no network call and shows no progress dialog; the caller gets the Base64 string in
        // the "avatarBase64" extra, or a toast and a cancelled result on failure.
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                long size = ImageUtil.getBitmapSize(bitmap);
                int biao = 100;
                if (size > 1024 * 1000)
                    biao = 30;
                else if (size > 512 * 1000)
                    biao = 50;
                avatarBase64 = ImageUtil.bitmapToBase64(bitmap, biao);
                return "";
            }

            @Override
            protected void onSuccess(final String result) {
                if (!Utils.isNull(avatarBase64)) {
                    Intent intent = new Intent();
                    intent.putExtra("avatarBase64", avatarBase64);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 发送广播
     */
    private void sendUserInfoBroadcast() {
        // Sends an implicit broadcast with action "user_info_change" and no extras.
        Intent intent = new Intent();
        intent.setAction("user_info_change");
        mContext.sendBroadcast(intent);
    }
}
