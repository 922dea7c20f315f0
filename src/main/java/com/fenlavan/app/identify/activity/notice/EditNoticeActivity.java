/*
 * Lets the user edit or delete one existing notice. The notice is loaded by `notice_id` from the
 * `getFactoryNotice` service and fills the title, body and up to three image slots. The user may
 * pick new local pictures, which a single background executor encodes to Base64 before they are
 * sent. Saving as draft, publishing and deleting all post JSON to the `setFactoryNotice` service.
 * Worker and network callbacks never touch views; they send numbered messages to `handler`, which
 * updates the UI on the main thread, reports errors and closes the screen after a server reply.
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
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.NoticeDetailsEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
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
import okhttp3.Response;

/**
 * Edit screen that reuses the add-notice layout; its view fields are bound in `initView`, which
 * `onCreate` calls before `initDate` and `setListener` so that neither sees null views.
 */
public class EditNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound passed to the image selector; `setData` and the `handler` image cases lay out
     * exactly this many slots.
     */
    public static final int IMAGE_MAX_COUNT = 3;

    private ImageView ivBackAddNoticeActivity;
    private EditText etTitleAddNotice;
    private EditText etContentAddNotice;
    private TextView tvTextCountAddNotice;
    private ImageView ivImage1AddNotice;
    private ImageView ivImage2AddNotice;
    private ImageView ivImage3AddNotice;
    private TextView tvDraftConfirmAddNotice;
    private TextView tvConfirmAddNotice;
    /**
     * Character budget for the body; the counter view shows this minus the current length, so 120
     * typed characters display "380".
     */
    private int maxContentSize = 500;
    /**
     * Local file paths from the last successful pick; `handler` decodes thumbnails from it by
     * index, so it must hold at least as many entries as the message number it sends.
     */
    private ArrayList<String> imagePathList = new ArrayList<>();
    /**
     * One map per picked picture with key "image_data" holding Base64 text; it is sent as
     * `notice_image` only when `urlList` is empty.
     */
    private ArrayList<Map<String, String>> listProductImgCode = new ArrayList<>();
    /**
     * Created lazily by whichever background task runs first and shared by both; being
     * single-threaded, an encode and a save run one after the other in submit order.
     */
    private ExecutorService mExecutorService;
    private TextView tvDeleteEditNoticeActivity;
    /**
     * Identifies the notice being edited; it is sent with the load, save and delete requests.
     */
    private String notice_id = "";
    private NoticeDetailsEntify noticeDetailsEntify;
    /**
     * Remote image URLs of the loaded notice; a new pick clears it so that the save sends the
     * freshly encoded pictures instead.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Raw response body handed from the OkHttp callback thread to `handler` message 100, which
     * parses it.
     */
    private String resultString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notice);
        initStatusBar(this, R.color.white, true);
        // Read before `initDate` runs, because the load request needs it.
        notice_id = getIntent().getStringExtra("notice_id");
        initView();
        initDate();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `shutdown` lets a queued encode or save task finish but rejects new ones; the executor
        // may never have been created if nothing was picked or saved.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    private void setListener() {
        ivBackAddNoticeActivity.setOnClickListener(this);
        ivImage1AddNotice.setOnClickListener(this);
        ivImage2AddNotice.setOnClickListener(this);
        ivImage3AddNotice.setOnClickListener(this);
        tvDraftConfirmAddNotice.setOnClickListener(this);
        tvConfirmAddNotice.setOnClickListener(this);
        // Only `afterTextChanged` is overridden; the inner `EditTextChangeListener` supplies empty
        // bodies for the other two `TextWatcher` methods.
        etContentAddNotice.addTextChangedListener(new EditTextChangeListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Recomputed after every edit from the full text length, so a paste or deletion
                // updates the remaining count at once.
                tvTextCountAddNotice.setText((maxContentSize - etContentAddNotice.getText().toString().length()) + "");
            }
        });
        tvDeleteEditNoticeActivity.setOnClickListener(this);
    }

    /**
     * Shows the loading overlay, requests the notice details and fills the form on success;
     * `onFinished` removes the overlay whatever the outcome.
     */
    private void initDate() {
        tvDeleteEditNoticeActivity.setText("删除");
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("notice_id",notice_id);
        // The intent supplies the notice type for loading; it defaults to 1 when no extra is
        // given.
        map.put("notice_type", getIntent().getIntExtra("notice_type", 1));//1-公司公告；2-系统公告
        HttpUtil.callService(this, "getFactoryNotice", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The payload sits under the reply's "out" key and is mapped to
                // `NoticeDetailsEntify`.
                String outJson = JSON.parseObject(result).getString("out");
                noticeDetailsEntify = JSON.parseObject(outJson, NoticeDetailsEntify.class);
                String noticeImage = noticeDetailsEntify.getNotice_image();
                // Stored images are one string separated by semicolons, so "a;b;" splits into "a"
                // and "b"; any piece `Utils.isNull` rejects is skipped before `setData` lays them
                // out.
                String[] urls = noticeImage != null ? noticeImage.split(";") : null;
                if (urls != null){
                    for (int i = 0; i < urls.length; i++) {
                        if (!Utils.isNull(urls[i])) {
                            urlList.add(urls[i]);
                        }
                    }
                    setData();
                }else{
                    // With no image string, only the first slot is shown, as an add button.
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage1AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage2AddNotice.setVisibility(View.GONE);
                    ivImage3AddNotice.setVisibility(View.GONE);
                }
                // Setting the body programmatically also fires the text watcher; the explicit
                // count update after it keeps the label right either way.
                etTitleAddNotice.setText(noticeDetailsEntify.getNotice_title());
                etContentAddNotice.setText(noticeDetailsEntify.getNotice_text());
                tvTextCountAddNotice.setText((maxContentSize - etContentAddNotice.getText().toString().length()) + "");
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    /**
     * Maps the number of loaded URLs to the slots: N images fill the first N slots and, below the
     * maximum, the next slot becomes an add button. For example, two URLs show images in slots 1
     * and 2 and an add icon in slot 3. Sizes above three match no case and leave the views
     * unchanged.
     */
    private void setData() {
        // An empty list falls to the else branch, which shows a single add button.
        if (urlList != null && urlList.size() > 0) {
            switch (urlList.size()) {
                case 1:
                    ImageUtil.display(ivImage1AddNotice, urlList.get(0), ImageView.ScaleType.FIT_XY);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage3AddNotice.setVisibility(View.GONE);
                    break;
                case 2:
                    ImageUtil.display(ivImage1AddNotice, urlList.get(0), ImageView.ScaleType.FIT_XY);
                    ImageUtil.display(ivImage2AddNotice, urlList.get(1), ImageView.ScaleType.FIT_XY);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    break;
                case 3:
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.VISIBLE);
                    ImageUtil.display(ivImage1AddNotice, urlList.get(0), ImageView.ScaleType.FIT_XY);
                    ImageUtil.display(ivImage2AddNotice, urlList.get(1), ImageView.ScaleType.FIT_XY);
                    ImageUtil.display(ivImage3AddNotice, urlList.get(2), ImageView.ScaleType.FIT_XY);
                    break;
            }
        } else {
            // Same empty layout as when the notice has no image string at all.
            ivImage1AddNotice.setVisibility(View.VISIBLE);
            ivImage1AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
            ivImage2AddNotice.setVisibility(View.GONE);
            ivImage3AddNotice.setVisibility(View.GONE);
        }
    }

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
     * All three image slots open the same selector with the current picks. Draft and publish
     * differ only in the `notice_type` they send, 1 and 2.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackAddNoticeActivity:
                finish();
                break;
            // Deletion runs only from the dialog's second button; the first button just dismisses.
            case R.id.tvDeleteEditNoticeActivity:
                AlertDialog.showDialog(this, "提示", "确认删除？", "取消", "确定", new AlertDialogListener() {
                    @Override
                    public void onFirst(DialogInterface dialog) {

                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        deleteNotice();
                    }
                });
                break;
            case R.id.ivImage1AddNotice:
                selectImage(imagePathList);
                break;
            case R.id.ivImage2AddNotice:
                selectImage(imagePathList);
                break;
            case R.id.ivImage3AddNotice:
                selectImage(imagePathList);
                break;
            case R.id.tvDraftConfirmAddNotice:
                Log.e("notice", "--------showDialogLoadView---click--");

                setFactoryNotice(1);
                break;
            case R.id.tvConfirmAddNotice:
                setFactoryNotice(2);
                break;
        }
    }

    /**
     * Sends a delete request with `notice_type` 4. Its callbacks reuse the save path's messages,
     * so the reply is handled and the screen closes exactly as after a save.
     */
    private void deleteNotice() {
        showDialogLoadView();
        Map<String,Object> params = new HashMap<>();
        params.put("notice_type",4);
        params.put("notice_id",notice_id);
        String paramsJson = JSON.toJSONString(params);
        // OkHttp calls these methods on a worker thread, so they only store the body and post a
        // message code to `handler`.
        HttpUtil.callServiceMutipart(this, "setFactoryNotice", paramsJson, true, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, and the string is published through
                // the shared field before message 100 is sent.
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Validates the form and posts it on the executor. Because the executor is single-threaded, a
     * save queued after an encode runs only once `listProductImgCode` has been filled.
     */
    private void setFactoryNotice(final int notice_type) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        // The overlay goes up before validation, so each early exit sends a message whose handler
        // case removes it again.
        showDialogLoadView();
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {

                Map<String, Object> params = new HashMap<>();
                // The title is trimmed, so a blank title counts as empty; the body is not trimmed,
                // so a body of only spaces passes the check.
                String title = etTitleAddNotice.getText().toString().trim();
                String content = etContentAddNotice.getText().toString();
                // Messages 300 and 400 map to the "title empty" and "body empty" toasts.
                if (title == null || "".equals(title)){
                    handler.sendEmptyMessage(300);
                    return;
                }
                if (content == null || "".equals(content)){
                    handler.sendEmptyMessage(400);
                    return;
                }

                Log.e("notice", "--------showDialogLoadView---show--");
                params.put("factory_id", mLocalStorage.getString("factory_id", ""));
                params.put("notice_title", etTitleAddNotice.getText().toString().trim());
                params.put("notice_text", etContentAddNotice.getText().toString());
                params.put("notice_id",notice_id);
                params.put("notice_type", notice_type);

                // Kept URLs are rejoined with a trailing separator, so ["a","b"] becomes "a;b;".
                // When there are none, the encoded picks go under a different key.
                if (urlList != null && urlList.size() > 0) {

                    String images_url = "";
                    for (int i = 0; i < urlList.size(); i++) {
                        images_url = images_url + urlList.get(i) + ";";
                    }
                    params.put("images_url", images_url);
                }else {
                    // Sent even when empty, so a notice with neither URLs nor picks posts an empty
                    // image list.
                    params.put("notice_image", listProductImgCode);
                }
                String paramsJson = JSON.toJSONString(params);
                // The request outcome is reported the same way as in `deleteNotice`: 200 on a
                // transport failure, 100 with the stored body otherwise.
                HttpUtil.callServiceMutipart(EditNoticeActivity.this, "setFactoryNotice", paramsJson, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
     * Request code 101 serves both the permission request and the selector result, which
     * `onActivityResult` checks for. The permission is checked only from API 16, where
     * READ_EXTERNAL_STORAGE can be requested.
     */
    private void selectImage(ArrayList<String> mSelectPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), 101);
        } else {
            // The camera is hidden, so only gallery pictures can be picked.
            boolean showCamera = false;
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(showCamera);
            // Multi-select is capped at `IMAGE_MAX_COUNT`, and the previous picks are passed as
            // `origin`.
            selector.count(IMAGE_MAX_COUNT);
            selector.multi();
            selector.origin(mSelectPath);
            selector.start(this, 101);
        }
    }

    /**
     * Shows the rationale dialog first when the platform says one is due; otherwise it asks for
     * the permission directly. In the dialog, only the first button triggers the request.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(),
                    getText(R.string.mis_permission_dialog_cancel).toString(), new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(EditNoticeActivity.this, new String[]{permission}, requestCode);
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
     * A successful pick replaces both the local path list and the remote URLs, then starts
     * encoding. A cancelled pick leaves the current images and lists untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理结果
        if (requestCode == 101) {
            // 获取返回的图片列表
            if (resultCode == RESULT_OK) {
                imagePathList.clear();
                // The selector returns its paths in the "select_result" string-list extra.
                imagePathList.addAll(data.getStringArrayListExtra("select_result"));
                // Cleared so that the next save sends the newly encoded pictures under
                // `notice_image` instead of the old URLs.
                urlList.clear();
                zipImageWithThread();
            }
        }
    }

    /**
     * Encodes every picked file to Base64 on the executor, then reports how many were picked so
     * that `handler` can redraw the slots from `imagePathList`.
     */
    private void zipImageWithThread() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        showDialogLoadView();
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // An empty pick sends message 0, which resets the slots to a single add button
                    // and leaves `listProductImgCode` as it was.
                    if (imagePathList != null && imagePathList.size() > 0) {
                        // Built apart and swapped in only once every picture is encoded, so a
                        // second pick does not append to the first one's data and a failure
                        // leaves no partial set.
                        ArrayList<Map<String, String>> encodedList = new ArrayList<>();
                        for (int i = 0; i < imagePathList.size(); i++) {
                            String codePath = imagePathList.get(i);
                            String imageData = ImageUtil.imageToBase64(codePath);
                            Map<String, String> map = new HashMap<>();
                            map.put("image_data", imageData);

                            encodedList.add(map);
                            Log.e("notice","--------showDialogLoadView---click--"+codePath);

                        }
                        // Done in place so that the list object itself is what the later save
                        // serialises.
                        listProductImgCode.clear();
                        listProductImgCode.addAll(encodedList);
                        // Counts above three match no case, so no message is sent for them; the
                        // selector's cap keeps the count within range.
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
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    // Any exception while encoding, including one from `ImageUtil`, becomes
                    // message 10 ("image selection failed").
                    handler.sendEmptyMessage(10);
                }
            }
        });
    }

    /**
     * Adapter with empty bodies, so the listener in `setListener` only needs to override
     * `afterTextChanged`.
     */
    class EditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    /**
     * Main-thread dispatcher for worker results. The codes are 0–3 for the picked image count, 10
     * for an encoding failure, 100 for a server reply, 200 for a network failure, and 300/400 for
     * an empty title or body.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No pictures picked: the first slot becomes the add button and the other two are
                // hidden.
                case 0:
                    ivImage1AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage2AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.GONE);
                    ivImage3AddNotice.setVisibility(View.GONE);
                    break;
                // Cases 1–3 decode thumbnails from the local paths by index and make the first
                // empty slot an add button, mirroring `setData` for remote URLs.
                case 1:
                    Bitmap bitmap1 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(0));
                    ivImage1AddNotice.setImageBitmap(bitmap1);
                    ivImage2AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.GONE);
                    break;
                case 2:
                    Bitmap bitmap2 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(0));
                    ivImage1AddNotice.setImageBitmap(bitmap2);
                    Bitmap bitmap3 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(1));
                    ivImage2AddNotice.setImageBitmap(bitmap3);
                    ivImage3AddNotice.setImageResource(R.drawable.photos_upload_add_notice);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Bitmap bitmap4 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(0));
                    ivImage1AddNotice.setImageBitmap(bitmap4);
                    Bitmap bitmap5 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(1));
                    ivImage2AddNotice.setImageBitmap(bitmap5);
                    Bitmap bitmap6 = ImageUtil.getBitmapFromBitmapFactory(imagePathList.get(2));
                    ivImage3AddNotice.setImageBitmap(bitmap6);
                    ivImage1AddNotice.setVisibility(View.VISIBLE);
                    ivImage2AddNotice.setVisibility(View.VISIBLE);
                    ivImage3AddNotice.setVisibility(View.VISIBLE);
                    break;
                // Only a toast is shown here; the earlier images and encoded data stay as they
                // were.
                case 10:
                    toastShort("图片选择失败");
                    break;
                // The stored body is parsed by `HttpUtil.parseReply`; a null result is treated as
                // a network error and keeps the screen open.
                case 100:
                    JSONObject object = HttpUtil.parseReply(resultString);
                    if (object == null) {
                        toastShort("网络异常，请稍后操作");
                        break;
                    }
                    // The server's message is shown and the screen closes whatever the code. Only
                    // retCode 0 sets RESULT_OK, so the caller can tell a success apart and
                    // refresh.
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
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
                // A transport failure keeps the screen open so that the user can retry.
                case 200:
                    removeLoadView();
                    toastShort("网络异常，请稍后操作");
                    break;
                case 300:
                    removeLoadView();
                    toastShort("标题名称不能为空");
                    break;
                case 400:
                    removeLoadView();
                    toastShort("正文不能为空");
                    break;

            }
            // Runs after every case, including the image cases, so the overlay shown by
            // `zipImageWithThread` is removed once the thumbnails are drawn.
            removeLoadView();

        }
    };
}
