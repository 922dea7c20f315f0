/*
 * Collects a company's name, legal-person name and three images (business licence, ID card front,
 * ID card back) and submits them together, with each image Base64-encoded, in one multipart
 * "uploadLicense" request. onCreate reads the launch mode from the "UPLOAD_TAG" extra (0
 * registration, 1 entry guide, 2 manual-review detail) and prefills the form. Tapping an image
 * opens a single-image picker, and onActivityResult stores the chosen local path for that slot. On
 * commit, the form is validated and three background Base64 conversions start, and the last one to
 * finish triggers uploadData. The OkHttp callback posts message 100 or 200 to the handler, which
 * parses the reply and navigates; mode 0 also offers a skip button that logs in directly.
 */
package com.fenlavan.app.identify.activity.factory;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.DrawableCallBack;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.CacheUtils;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_upload_cpy_qualification)
public class UploadCpyQualificationActivity extends BaseActivity {
    @ViewInject(R.id.addCpyQualityImageIV)
    private ImageView addCpyQualityImageIV;
    @ViewInject(R.id.idcardFrontIV)
    private ImageView idcardFrontIV;
    @ViewInject(R.id.idcardBackIV)
    private ImageView idcardBackIV;
    @ViewInject(R.id.cpyNameET)
    private EditText cpyNameET;
    @ViewInject(R.id.cpyLegalPersonET)
    private EditText cpyLegalPersonET;

    /**
     * Request codes passed to the picker; onActivityResult uses them to tell which of the three
     * image slots a returned path belongs to.
     */
    private final int SELECT_IMAGE_CPY_QUALITY_CODE = 10001;
    private final int SELECT_IMAGE_IDCARD_FRONT_CODE = 10002;
    private final int SELECT_IMAGE_IDCARD_BACK_CODE = 10003;

    private ArrayList<String> mSelectPath;


    /**
     * Each *Path holds a local file picked in this session, and empty or null means nothing new
     * was picked. Each *Code holds that file's Base64 text, filled by imageToBase64 and sent as
     * license_image, iccid_image1 or iccid_image2.
     */
    private String cpyQualityCode;
    private String cpyQualityPath;
    private String idcardFrontPath;
    private String idcardFrontCode;
    private String idcardBackPath;
    private String idcardBackCode;

    private String userId;//当前用户id

    /**
     * These flags are set to false when a slot's conversion starts and to true in its onSuccess;
     * isImageOperateOk uploads only once all three are true.
     */
    private boolean isQualityLoad = false;
    private boolean isIdcardFrontLoad = false;
    private boolean isIdcardBackLoad = false;
    //来自
    /*0来自注册界面
    1来自"申请入驻引导页"
    2来自“人工审核详情页”*/
    private int uploadType = 0;

    private String factoryId;
    /**
     * The *Temp copies keep the values initially loaded in mode 2, so uploadQuality can refuse a
     * submit that changes nothing.
     */
    private String cpyName, cpyNameTemp;
    private String cpyLegalPersonName, cpyLegalPersonNameTemp;

    /**
     * Written on OkHttp's callback thread just before message 100 is posted; the handler then
     * parses it on the main thread.
     */
    private String resultString;
    //用户信息(正常注册登录用到)
    private String user_phone;
    private String user_password;

    /**
     * Shared by the three remote image loads in showImage; each load's onFinished counts toward
     * removing the loading view.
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

    private int loadedNum = 0;

    /**
     * The loading view is removed only when the counter reaches exactly 3: the three onFinished
     * calls give 1, 2 and then 3, which removes it. The counter is never reset, so any later call
     * does nothing. The method locks the activity, the same monitor that isImageOperateOk uses.
     */
    private void decideToRemoveView() {
        synchronized (this) {
            loadedNum++;
            if (loadedNum == 3) {
                removeLoadView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initHeader, because the header's buttons branch on uploadType.
        initStatusBar(this, R.color.theme_white, true);
        initData();
        initHeader("上传公司资质");
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // If UPLOAD_TAG is missing, Bundle.getInt returns 0, so the screen acts in registration
        // mode.
        uploadType = bundle.getInt("UPLOAD_TAG");
        if (uploadType == 1) {//来自“申请入驻引导页
            // Mode 1 and mode 2 callers send snake_case keys (factory_id, factory_name), while
            // mode 0 callers send camelCase keys (factoryId, factoryName).
            factoryId = bundle.getString("factory_id", "");
            cpyName = bundle.getString("factory_name", "");
            cpyLegalPersonName = bundle.getString("legal_person", "");
            cpyNameET.setText(cpyName);
            cpyLegalPersonET.setText(cpyLegalPersonName);
        } else if (uploadType == 0) {//来自注册界面
            // Unlike the other modes, the default here is null, and the value goes into the upload
            // parameters unchanged.
            factoryId = bundle.getString("factoryId", null);
            cpyName = bundle.getString("factoryName", "");
            userId = bundle.getString("userId");
            user_phone = bundle.getString("user_phone", "");
            user_password = bundle.getString("user_password", "");
            cpyNameET.setText(cpyName);
            Log.e("factoryId", factoryId == null ? "true" : "false");
        } else if (uploadType == 2) {//来自“人工审核详情页”
            factoryId = bundle.getString("factory_id", "");
            cpyName = bundle.getString("factory_name", "");
            // These snapshots are compared against the edited text in uploadQuality to detect
            // whether anything changed.
            cpyNameTemp = cpyName;
            cpyLegalPersonName = bundle.getString("legal_person", "");
            cpyLegalPersonNameTemp = cpyLegalPersonName;
            cpyNameET.setText(cpyName);
            cpyLegalPersonET.setText(cpyLegalPersonName);
            final String editLicensePath = bundle.getString("license_image", "");
            final String iccidImage1 = bundle.getString("iccid_image1", "");
            final String iccidImage2 = bundle.getString("iccid_image2", "");
            // In mode 2 the previously submitted images are fetched from the given addresses and
            // shown in the three slots.
            showImage(editLicensePath, iccidImage1, iccidImage2);

        }
    }

    /**
     * Clears every local path and Base64 code, so a later commit that adds no new picture sends
     * empty strings for those images. Each of the three displays reports to drawableCallBack,
     * which drives the loading-view counter.
     */
    private void showImage(String editLicensePath,final String iccidImage1,final String iccidImage2) {
        //上传的资质
        cpyQualityPath = "";
        idcardFrontPath = "";
        idcardBackPath = "";

        cpyQualityCode = "";
        idcardFrontCode = "";
        idcardBackCode = "";
        ImageUtil.display(addCpyQualityImageIV, editLicensePath, ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default, drawableCallBack);
        ImageUtil.display(idcardFrontIV, iccidImage1, ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default, drawableCallBack);
        ImageUtil.display(idcardBackIV, iccidImage2, ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default, drawableCallBack);
    }

    //提交
    @Event(R.id.commitTV)
    private void commitClicked(View view) {
        uploadQuality();
    }


    private void uploadQuality() {
        // Both names are reread from the fields on each submit, so edits made after launch are
        // what get sent.
        cpyName = cpyNameET.getText().toString();
        cpyLegalPersonName = cpyLegalPersonET.getText().toString();
        if (Utils.isNull(cpyName)) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNull(cpyLegalPersonName)) {
            Toast.makeText(this, "请输入公司法人名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // Mode 2 accepts the submit if either name differs or any image was re-picked. For
        // example, with the same names and only the ID front replaced, idcardFrontPath is
        // non-empty and upload proceeds. The other modes require all three images.
        if (uploadType == 2) {
            if (cpyLegalPersonNameTemp.equals(cpyLegalPersonName) && cpyNameTemp.equals(cpyName) && Utils.isNull(cpyQualityPath) && Utils.isNull(idcardFrontPath) && Utils.isNull(idcardBackPath)) {
                toastShort("资质信息未更改");
                return;
            }
        } else {
            if (Utils.isNull(cpyQualityPath)) {
                Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Utils.isNull(idcardFrontPath)) {
                Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Utils.isNull(idcardBackPath)) {
                Toast.makeText(this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // This dialog is dismissed by the handler after the request, or by a conversion's onError.
        showDialogLoadView("正在上传...");
        // The three conversions run concurrently and may finish in any order; whichever completes
        // last triggers uploadData. A slot with an empty path keeps its current code value.
        imageToBase64(cpyQualityPath, 0);
        imageToBase64(idcardFrontPath, 1);
        imageToBase64(idcardBackPath, 2);
    }

    private void uploadData() {

        // In mode 0, factory_id may be null here, because initData uses null as that mode's
        // default.
        Map<String, Object> params = new HashMap<>();
        params.put("factory_id", factoryId);
        params.put("factory_name", cpyName);
        params.put("legal_person", cpyLegalPersonName);
        params.put("license_image", cpyQualityCode);
        params.put("iccid_image1", idcardFrontCode);
        params.put("iccid_image2", idcardBackCode);
        String paramsJson = JSON.toJSONString(params);
        // Mode 0 writes the registering user's id to mLocalStorage before the request; handler
        // case 100 blanks it again after the server replies.
        if (uploadType == 0) {
            mLocalStorage.putString("user_id", userId);
        }
        Log.e("request", "request-------------------");
        String userId = mLocalStorage.getString("user_id", "aaaaaaaaaaaaaaaaaaa");
        Log.e("userId", userId);
        Log.e("userIdNaqule", "nitamanaqule");

        // OkHttp calls these methods on a background thread, so they only store the body and post
        // a message; all UI work happens in the handler.
        HttpUtil.callServiceMutipart(mContext, "uploadLicense", paramsJson, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here and kept in resultString for
                // the handler.
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * A single handler serves all three image views, and the clicked view's id chooses which
     * request code the picker reports back.
     */
    @Event({R.id.addCpyQualityImageIV, R.id.idcardFrontIV, R.id.idcardBackIV})
    private void selectImageClicked(View view) {
        if (R.id.addCpyQualityImageIV == view.getId()) {
            selectImage(SELECT_IMAGE_CPY_QUALITY_CODE);
        } else if (R.id.idcardFrontIV == view.getId()) {
            selectImage(SELECT_IMAGE_IDCARD_FRONT_CODE);
        } else if (R.id.idcardBackIV == view.getId()) {
            selectImage(SELECT_IMAGE_IDCARD_BACK_CODE);
        }
    }

    private void selectImage(int code) {
        // READ_EXTERNAL_STORAGE is checked only from API 16, the level that introduced it. When it
        // is not granted, this tap only requests the permission and no picker opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale),
                    101);
        } else {
            // The picker is set to return exactly one image, with a camera option, delivered to
            // onActivityResult under the given code.
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true);
            selector.count(1);
            selector.single();
            selector.start(this, code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch takes the first entry of "select_result" and previews it at 500×500 with
        // FIT_XY. A cancelled pick (a result other than RESULT_OK) leaves the slot's previous path
        // untouched.
        if (requestCode == SELECT_IMAGE_CPY_QUALITY_CODE && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            cpyQualityPath = data.getStringArrayListExtra("select_result").get(0);
            if (cpyQualityPath != null && cpyQualityPath.length() > 0) {
                ImageUtil.display(addCpyQualityImageIV, cpyQualityPath, ImageView.ScaleType.FIT_XY, 500, 500);
            }
        }
        if (requestCode == SELECT_IMAGE_IDCARD_FRONT_CODE && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            idcardFrontPath = data.getStringArrayListExtra("select_result").get(0);
            if (idcardFrontPath != null && idcardFrontPath.length() > 0) {
                ImageUtil.display(idcardFrontIV, idcardFrontPath, ImageView.ScaleType.FIT_XY, 500, 500);
            }
        }
        if (requestCode == SELECT_IMAGE_IDCARD_BACK_CODE && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            idcardBackPath = data.getStringArrayListExtra("select_result").get(0);
            if (idcardBackPath != null && idcardBackPath.length() > 0) {
                ImageUtil.display(idcardBackIV, idcardBackPath, ImageView.ScaleType.FIT_XY, 500, 500);
            }
        }
    }

    /**
     * Called from each conversion's onSuccess. The lock and the three flags ensure uploadData runs
     * only once all three images have been encoded in the current round.
     */
    private void isImageOperateOk() {
        synchronized (this) {
            if (isQualityLoad && isIdcardFrontLoad && isIdcardBackLoad) {
                uploadData();
            }
        }
    }


    /**
     * doBackground encodes the file and writes it straight into the slot's code field, chosen by
     * type (0 licence, 1 ID front, 2 ID back). onSuccess then marks that slot done and checks
     * whether the upload can start.
     */
    private void imageToBase64(final String imagePath, final int type) {

        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                if (type == 0) {
                    isQualityLoad = false;
                    if (imagePath != null && imagePath.length() > 0) {
                        cpyQualityCode = ImageUtil.imageToBase64(imagePath);
                    }
                } else if (type == 1) {
                    isIdcardFrontLoad = false;
                    if (imagePath != null && imagePath.length() > 0) {
                        idcardFrontCode = ImageUtil.imageToBase64(imagePath);
                    }
                } else if (type == 2) {
                    isIdcardBackLoad = false;
                    if (imagePath != null && imagePath.length() > 0) {
                        idcardBackCode = ImageUtil.imageToBase64(imagePath);
                    }
                }
                // The returned value is ignored; results travel only through the code fields and
                // flags.
                return "";
            }

            @Override
            protected void onSuccess(String result) {

                if (type == 0) {
                    isQualityLoad = true;
                } else if (type == 1) {
                    isIdcardFrontLoad = true;
                } else if (type == 2) {
                    isIdcardBackLoad = true;
                }
                isImageOperateOk();
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                removeLoadView();
                toastShort("图片处理失败，请重试");
            }
        });
    }


    /**
     * When Android says a rationale should be shown, a dialog appears first and only its first
     * button requests the permission; the second button does nothing. Otherwise the request is
     * made immediately.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(), getText(R.string.mis_permission_dialog_cancel).toString(), new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(UploadCpyQualificationActivity.this, new String[]{permission}, requestCode);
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
     * Mode 0 hides the back button and shows a skip button that calls toLogin. Mode 1's back
     * button only closes the screen. Mode 2's back button first broadcasts CHECK_FINISH with type
     * 1. Modes 1 and 2 only relabel the text button and give it no listener here.
     */
    public void initHeader(String title) {
        TextView title_text = (TextView) (findViewById(R.id.title_text));
        title_text.setText(title);
        Button textButton = (Button) findViewById(R.id.textButton);
        if (uploadType == 0) {
            ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
            leftButton.setVisibility(View.GONE);
            textButton.setText("跳过");
            textButton.setVisibility(View.VISIBLE);
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLogin();
                }
            });
        } else if (uploadType == 1) {
            ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            textButton.setText("完成");
        } else if (uploadType == 2) {
            ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCheckFinishBroadcast(1);
                    finish();
                }
            });
            textButton.setText("完成");
        }
    }

    /**
     * 跳过资质上传，去登录
     */
    private void toLogin() {
        // Utils.checkNull decides between opening MyLoginActivity, which closes this screen, and
        // logging in directly with the phone and password passed on from registration.
        if (!Utils.checkNull(new String[]{user_phone, user_password})) {
            openActivity(MyLoginActivity.class, true);
        } else {
            login(user_phone, user_password);
        }
    }

    /**
     * 登录网络请求
     *
     * @param user_phone
     * @param user_password
     */
    public void login(String user_phone, String user_password) {
        // The request logs in as role "1" with change_factory "1", sending the stored factory_id
        // and the application's device token.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("account", user_phone);
        paramMap.put("user_password", user_password);
        paramMap.put("device_token", IdentifyApplication.deviceToken);
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("role_id", "1");
        paramMap.put("change_factory", "1");
        showDialogLoadView();
        HttpUtil.callService(UploadCpyQualificationActivity.this, "newLogin", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // checkResultToast gates all parsing. After it passes, the "out" object and its
                // nested "invite" object are expected to hold every field read below.
                if (HttpUtil.checkResultToast(UploadCpyQualificationActivity.this, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    JSONObject outObj = obj.getJSONObject("out");
                    String user_id = outObj.getString("user_id");
                    String u_name = outObj.getString("u_name");
                    String user_name = outObj.getString("user_name");
                    String user_phone = outObj.getString("user_phone");
                    String group_id = outObj.getString("group_id");
                    String group_name = outObj.getString("group_name");
                    String user_icon = outObj.getString("user_icon");
                    int user_sex = outObj.getInteger("user_sex");
                    String role_name = outObj.getString("role_name");
                    String role_id = outObj.getString("role_id");
                    String factory_id = outObj.getString("factory_id");
                    String company_id = outObj.getString("company_id");
                    String factory_name = outObj.getString("factory_name");
                    int is_default = outObj.getInteger("is_default");
                    int is_Signinlog = outObj.getInteger("is_Signinlog");
                    int cust_show = outObj.getInteger("cust_show");
                    String catchword = outObj.getString("catchword");
                    String spread_image = outObj.getString("spread_image");
                    // factory_slogan and factory_icon are read from the same keys as catchword and
                    // spread_image, so each value is stored under two names.
                    String factory_slogan = outObj.getString("catchword");
                    String factory_icon = outObj.getString("spread_image");
                    JSONObject inviteObj = outObj.getJSONObject("invite");
                    int invite_status = inviteObj.getInteger("invite_status");
                    String invite_name = inviteObj.getString("invite_name");
                    String invite_factory = inviteObj.getString("invite_factory");
                    String invite_code = inviteObj.getString("invite_code");
                    String invite_roleId = inviteObj.getString("invite_roleId");
                    int live_flag = outObj.getInteger("live_flag");

                    // Storage is cleared first, so nothing from an earlier account survives,
                    // including the user_id that mode 0 wrote before uploading.
                    mLocalStorage.clear();
                    mLocalStorage.putString("user_id", user_id);
                    mLocalStorage.putString("u_name", u_name);
                    mLocalStorage.putString("user_name", user_name);
                    // The stored password comes from this method's argument, while the stored
                    // user_phone is the server's value, because the local variable shadows the
                    // parameter.
                    mLocalStorage.putString("user_password", user_password);
                    mLocalStorage.putString("user_phone", user_phone);
                    mLocalStorage.putString("group_id", group_id);
                    mLocalStorage.putString("group_name", group_name);
                    mLocalStorage.putString("user_icon", user_icon);
                    mLocalStorage.putInt("user_sex", user_sex);
                    mLocalStorage.putString("role_id", role_id);
                    mLocalStorage.putString("role_name", role_name);
                    mLocalStorage.putString("factory_id", factory_id);
                    mLocalStorage.putString("company_id", company_id);
                    mLocalStorage.putString("factory_name", factory_name);
                    mLocalStorage.putString("factory_slogan", factory_slogan);
                    mLocalStorage.putString("factory_icon", factory_icon);
                    mLocalStorage.putInt("is_default", is_default);
                    mLocalStorage.putInt("is_Signinlog", is_Signinlog);
                    mLocalStorage.putInt("cust_show", cust_show);
                    mLocalStorage.putString("catchword", catchword);
                    mLocalStorage.putString("spread_image", spread_image);

                    mLocalStorage.putInt("invite_status", invite_status);
                    mLocalStorage.putString("invite_name", invite_name);
                    mLocalStorage.putString("invite_factory", invite_factory);
                    mLocalStorage.putString("invite_code", invite_code);
                    mLocalStorage.putString("invite_roleId", invite_roleId);
                    mLocalStorage.putInt("live_flag", live_flag);

                    // Runs after user_id is saved, since saveUserDevice reads it back from
                    // storage.
                    saveUserDevice();

                    // 首次登录
                    CacheUtils.putBoolean(UploadCpyQualificationActivity.this, "firstfactory", true);

                    // 判断是否是第一次登陆,显示帮助页
                    boolean isFirst = CacheUtils.getBoolean(UploadCpyQualificationActivity.this, "helplaunch", true);
                    if (isFirst) {
                        openActivity(HelpSplashActivity.class, true);
                    } else {
                        // 登录成功之后跳转
                        openMain(role_id);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished hides the loading dialog, while an error also closes this screen via
                // onError.
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                finish();
            }
        });
    }

    /**
     * 打开首页
     *
     * @param role_id
     */
    private void openMain(String role_id) {
        // Broadcasts LOGIN_FINISH before opening the role's home screen. Roles "1" to "5" map to
        // boss, manager, record, employee and driver screens; for example "3" opens
        // MainRecordActivity. Any other value, including null, opens MainCommonActivity.
        sendFinishBroadCast();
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

    /**
     * Registers the device only when both the stored user id and the application's device token
     * are non-empty; the reply is not examined.
     */
    private void saveUserDevice() {
        String user_id = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            Log.i("saveUserDevice", "deviceToken==" + deviceToken);
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                params.put("user_phone", mLocalStorage.getString("user_phone", ""));
                HttpUtil.callService(this, "saveUserDevice", params, new RequestCallBack());
            }
        }
    }

    /**
     * 登录完成,用于关闭登录界面的广播
     */
    private void sendFinishBroadCast() {
        // Sent through LocalBroadcastManager, so only receivers registered inside this app receive
        // it.
        Intent intent = new Intent();
        intent.setAction("LOGIN_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 清除detailActivity界面
     */
    private void sendCheckFinishBroadcast(int type) {
        // Type 1 is sent when leaving by back, and type 0 after a successful upload outside mode
        // 0. Receivers must read the extra under the exact key "FINIFSH_TYPE".
        Intent intent = new Intent();
        intent.setAction("CHECK_FINISH");
        intent.putExtra("FINIFSH_TYPE", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This broadcast is sent in every mode, mode 0 included.
        sendCheckFinishBroadcast(1);
        finish();
    }


    /**
     * Built without an explicit Looper, so it runs on the creating thread, here the main thread.
     * It always removes the loading view first. Code 100 parses the stored reply and code 200
     * reports a network failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeLoadView();
            JSONObject object = null;
            switch (msg.what) {
                case 100:
                    object = JSON.parseObject(resultString);
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    // On retCode 0, checkResultToast gates navigation. Mode 0 forwards the
                    // credentials to UploadSuccessActivity; the other modes send CHECK_FINISH type
                    // 0 and pass UPLOAD_TAG 12. retMsg is shown as a toast whether or not the call
                    // succeeded.
                    if (retCode == 0) {// 成功
                        if (HttpUtil.checkResultToast(UploadCpyQualificationActivity.this, resultString)) {
                            if (uploadType == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("user_phone", user_phone);
                                bundle.putString("user_password", user_password);
                                openActivity(UploadSuccessActivity.class, bundle, true);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("UPLOAD_TAG", 12);
                                sendCheckFinishBroadcast(0);
                                openActivity(UploadSuccessActivity.class, bundle, true);
                            }
                        }
                        Toast.makeText(UploadCpyQualificationActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    } else {// 失败
                        Toast.makeText(UploadCpyQualificationActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                    // Mode 0 blanks the temporarily stored user_id after any server reply; a
                    // network failure (code 200) leaves it set.
                    if (uploadType == 0) {
                        mLocalStorage.putString("user_id", "");
                    }
                    break;
                case 200:
                    toastShort("网络异常，请稍后操作");
                    break;
                default:
                    break;
            }
        }
    };
}
