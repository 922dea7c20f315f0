/*
 * Lets a user write a notice with a title, body text and up to three pictures, then sends it to
 * the server as a draft or as a published notice. Picked image paths go into imagePathList, a
 * single-thread executor turns them into Base64 entries in listProductImgCode, and the same
 * executor later builds and sends the JSON request. Because that executor runs its tasks one at a
 * time in submit order, a save tapped while images are still being encoded waits for the encoding
 * to finish. Background work reports back only through integer codes sent to the handler, which
 * updates the views on the main thread and closes the loading dialog.
 */
package com.fenlavan.app.identify.activity.notice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 创建公告页面
 */

public class AddNoticeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBackAddNoticeActivity;
    private EditText etTitleAddNotice, etContentAddNotice;
    private TextView tvTextCountAddNotice;
    private ImageView ivImage1AddNotice, ivImage2AddNotice, ivImage3AddNotice;
    private TextView tvDraftConfirmAddNotice, tvConfirmAddNotice;
    /**
     * Upper bound passed to the image picker; the handler can show at most this many previews.
     */
    public static final int IMAGE_MAX_COUNT = 3;
    /**
     * Used only for the remaining-characters counter, which starts at this value.
     */
    private int maxContentSize = 500; // 正文最大长度
    private TextView tvDeleteEditNoticeActivity;
    /**
     * Paths chosen in the picker. The picker result replaces it, the executor reads it, and the
     * handler reads it.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();
    /**
     * Created lazily by whichever of setFactoryNotice or zipImageWithThread runs first; both then
     * share it.
     */
    private ExecutorService mExecutorService;

    /**
     * One map per picked image, each holding its Base64 data under "image_data". It is sent as
     * notice_image, and it stays empty if no image was picked.
     */
    private ArrayList<Map<String, String>> listProductImgCode = new ArrayList<Map<String, String>>();
    /**
     * Hands the response body from the OkHttp callback thread to the handler; it is written before
     * message 100 is sent.
     */
    private String resultString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notice);
        // 状态栏
        initStatusBar(this, R.color.white, true);

        // Views must be looked up before initDate and setListener touch them.
        initView();

        initDate();

        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExecutorService != null) {
            // shutdown lets an already queued upload or encoding task finish but accepts no new
            // ones.
            mExecutorService.shutdown();
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        ivBackAddNoticeActivity.setOnClickListener(this);
        ivImage1AddNotice.setOnClickListener(this);
        ivImage2AddNotice.setOnClickListener(this);
        ivImage3AddNotice.setOnClickListener(this);
        tvDraftConfirmAddNotice.setOnClickListener(this);
        tvConfirmAddNotice.setOnClickListener(this);
        etContentAddNotice.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Shows how many characters remain, e.g. 20 typed characters give 500 - 20 = 480.
                tvTextCountAddNotice.setText((maxContentSize - etContentAddNotice.getText().toString().length()) + "");
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        // Starts with one add-picture slot visible and the other two hidden, which is the same
        // layout as handler case 0.
        tvDeleteEditNoticeActivity.setText("");
        tvTextCountAddNotice.setText(maxContentSize + "");
        ivImage1AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
        ivImage2AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
        ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
        ivImage1AddNotice.setVisibility(View.VISIBLE);
        ivImage2AddNotice.setVisibility(View.GONE);
        ivImage3AddNotice.setVisibility(View.GONE);
    }

    /**
     * 初始化
     */
    private void initView() {
        ivBackAddNoticeActivity = (ImageView) findViewById(R.id.ivBackAddNoticeActivity);
        etTitleAddNotice = (EditText) findViewById(R.id.etTitleAddNotice);
        etContentAddNotice = (EditText) findViewById(R.id.etContentAddNotice);
        tvTextCountAddNotice = (TextView) findViewById(R.id.tvTextCountAddNotice);
        ivImage1AddNotice = (ImageView) findViewById(R.id.ivImage1AddNotice);
        ivImage2AddNotice = (ImageView) findViewById(R.id.ivImage2AddNotice);
        ivImage3AddNotice = (ImageView) findViewById(R.id.ivImage3AddNotice);
        tvDraftConfirmAddNotice = (TextView) findViewById(R.id.tvDraftConfirmAddNotice);
        tvConfirmAddNotice = (TextView) findViewById(R.id.tvConfirmAddNotice);
        tvDeleteEditNoticeActivity = (TextView) findViewById(R.id.tvDeleteEditNoticeActivity);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackAddNoticeActivity: // 返回
                finish();
                break;
            // All three slots open the same picker with the current list, so tapping any slot
            // reselects the whole set rather than replacing one picture.
            case R.id.ivImage1AddNotice:
                selectImage(imagePathList);
                break;
            case R.id.ivImage2AddNotice:
                selectImage(imagePathList);
                break;
            case R.id.ivImage3AddNotice:
                selectImage(imagePathList);
                break;
            case R.id.tvDraftConfirmAddNotice: // 存草稿
                Log.e("notice", "--------showDialogLoadView---click--");
                // 1 marks a draft and 2 marks a published notice, matching the notice_type values
                // the request sends.
                setFactoryNotice(1);
                break;
            case R.id.tvConfirmAddNotice: // 确定发布
                setFactoryNotice(2);
                break;
        }
    }

    /**
     * 保存公告
     *
     * @param notice_type
     */
    private void setFactoryNotice(final int notice_type) {
        // Reuses the executor that encodes images, so this request is queued behind any encoding
        // still running.
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        showDialogLoadView();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // The title is trimmed, so a title of only spaces is rejected. The body is not
                // trimmed, so a body of only spaces is accepted.
                String title = etTitleAddNotice.getText().toString().trim();
                String content = etContentAddNotice.getText().toString();

                if (title == null || "".equals(title)) {
                    // Code 300 makes the handler close the loading dialog and ask for a title;
                    // code 400 below does the same for the body.
                    handler.sendEmptyMessage(300);
                    return;
                }

                if (content == null || "".equals(content)) {
                    handler.sendEmptyMessage(400);
                    return;
                }
                Log.e("notice", "--------showDialogLoadView---show--");
                // 工厂id
                params.put("factory_id", mLocalStorage.getString("factory_id", ""));
                // 标题
                params.put("notice_title", etTitleAddNotice.getText().toString().trim());
                // 正文
                params.put("notice_text", etContentAddNotice.getText().toString());
                // 类型（1、草稿，2、已发布）
                params.put("notice_type", notice_type);
                // 图片
                params.put("notice_image", listProductImgCode);

                // Produces one JSON object, e.g.
                // {"factory_id":"…","notice_title":"Hi","notice_text":"…","notice_type":2,"notice_image":[{"image_data":"…"}]}.
                String paramsJson = JSON.toJSONString(params);

                HttpUtil.callServiceMutipart(AddNoticeActivity.this, "setFactoryNotice", paramsJson, true, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls these callbacks off the main thread, so they only post a
                        // code to the handler; 200 means the request itself failed.
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        resultString = response.body().string();
                        Log.e("response", "--" + resultString);

                        handler.sendEmptyMessage(100);
                    }
                });
            }
        });
    }

    /**
     * 选择照片
     *
     * @param mSelectPath
     */
    private void selectImage(ArrayList<String> mSelectPath) {
        // READ_EXTERNAL_STORAGE exists from API 16 (JELLY_BEAN) on, so the check is skipped on
        // older systems. If the permission is missing, this tap only asks for it and does not open
        // the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && // SDK_INT 16 以上
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 is shared by the permission request and the picker launch.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale),
                    101);
        } else {
            boolean showCamera = false;
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(showCamera); // 显示拍照
            selector.count(AddNoticeActivity.IMAGE_MAX_COUNT); // 最大选择图片数量
            selector.multi(); // 多选
            // Passing the current paths lets the picker open with the previous selection already
            // marked.
            selector.origin(mSelectPath); // 原始列表
            selector.start(this, 101);
        }
    }

    /**
     * 请求api权限
     *
     * @param permission
     * @param rationale
     * @param requestCode
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // Shows the rationale dialog only when the system reports the user has refused before;
        // choosing the first button asks again, and the second does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(), getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(AddNoticeActivity.this, new String[]{permission},
                                    requestCode);
                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {

                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * 选择照片回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result is handled, so a cancelled picker keeps the earlier
        // images and their encodings.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            imagePathList.clear();
            // The new selection fully replaces the old list and is then encoded again from
            // scratch.
            imagePathList.addAll(data.getStringArrayListExtra("select_result"));

            zipImageWithThread();
        }
    }

    /**
     * 图片处理 - 线程池
     */
    private void zipImageWithThread() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        // The loading dialog stays up until the handler processes the result code; every handler
        // message ends with removeLoadView.
        showDialogLoadView();
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    if (imagePathList != null && imagePathList.size() > 0) {
                        // Encodes into a local list first, so an exception part way through leaves
                        // the earlier listProductImgCode unchanged.
                        ArrayList<Map<String, String>> encodedList = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < imagePathList.size(); i++) {
                            String codePath = imagePathList.get(i);
                            // Every selected image is read and Base64-encoded in full on the
                            // background thread before any preview is shown.
                            String imageData = ImageUtil.imageToBase64(codePath);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("image_data", imageData);
                            encodedList.add(map);
                            Log.e("notice", "--------showDialogLoadView---click--" + codePath);
                        }
                        listProductImgCode.clear();
                        listProductImgCode.addAll(encodedList);

                        // The message code equals the picture count, e.g. two pictures send 2.
                        // Counts above three send no message, which leaves the loading dialog
                        // open.
                        switch (imagePathList.size()) {
                            case 1:
                                handler.sendEmptyMessage(1);
                                break;
                            case 2:
                                handler.sendEmptyMessage(2);
                                break;
                            case 3:
                                handler.sendEmptyMessage(3);
                                break;
                        }

                    } else {
                        // An empty picker result resets the slots to the initial layout.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Any failure while encoding reports code 10 to the handler.
                    handler.sendEmptyMessage(10);
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so the no-argument constructor ties it to
     * the main looper and handleMessage runs there. Codes: 0 to 3 are picture counts, 10 an
     * encoding failure, 100 a server reply, 200 a network failure, 300 and 400 empty fields.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ivImage1AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage2AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.GONE);
                    ivImage3AddNotice.setVisibility(View.GONE);
                    break;
                // Each case shows one preview per picture plus one visible placeholder slot for
                // adding more. With three pictures no add slot remains.
                case 1:
                    // Previews are decoded from the file paths again here on the main thread,
                    // separately from the Base64 data that gets uploaded.
                    Bitmap bitmap_1 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(0));
                    ivImage1AddNotice.setImageBitmap(bitmap_1);
                    ivImage2AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.GONE);
                    break;
                case 2:
                    Bitmap bitmap_2 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(0));
                    ivImage1AddNotice.setImageBitmap(bitmap_2);
                    Bitmap bitmap_3 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(1));
                    ivImage2AddNotice.setImageBitmap(bitmap_3);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);

                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Bitmap bitmap_4 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(0));
                    ivImage1AddNotice.setImageBitmap(bitmap_4);
                    Bitmap bitmap_5 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(1));
                    ivImage2AddNotice.setImageBitmap(bitmap_5);
                    Bitmap bitmap_6 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(2));
                    ivImage3AddNotice.setImageBitmap(bitmap_6);

                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    toastShort("图片选择失败");
                    break;
                case 100:
                    // A null parse result is treated as a network error, and the screen stays open
                    // so the user can try again.
                    JSONObject object = HttpUtil.parseReply(resultString);
                    if (object == null) {
                        toastShort("网络异常，请稍后操作");
                        break;
                    }
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    // retCode 0 sets RESULT_OK so the calling screen can tell a notice was saved.
                    // The screen closes with the server message in both branches.
                    if (retCode == 0) {
                        toastShort(retMsg);
                        setResult(RESULT_OK);
                        removeLoadView();
                        finish();
                    } else {
                        toastShort(retMsg);
                        removeLoadView();
                        finish();
                    }
                    break;
                case 200:
                    removeLoadView();
                    toastShort("网络异常，请稍后操作");
                    break;
                case 300:
                    removeLoadView();
                    toastShort("请输入标题名称");
                    break;
                case 400:
                    removeLoadView();
                    toastShort("请输入正文");
                    break;
            }
            // Runs after every code, including the picture codes, which is what closes the dialog
            // opened by zipImageWithThread.
            removeLoadView();
        }
    };

    /**
     * Empty TextWatcher, so the anonymous subclass in setListener only needs to override
     * afterTextChanged.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
