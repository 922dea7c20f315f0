/*
 * Shows the signed-in user's account rows from local storage and sends each row to an editing
 * screen. The avatar row goes through a storage-permission check, then a single-image picker, then
 * ClipImageActivity. The request codes are 101 for the permission, 102 for the picker and 103 for
 * cropping. The rows are filled in onResume, so values saved by the editing screens show when the
 * user comes back.
 */
package com.fenlavan.app.identify.activity.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.ModifyInfoActivity;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改个人资料
 *
 */

@ContentView(R.layout.activity_edituser)
public class UserEditActivity extends BaseActivity {

    @ViewInject(R.id.userIconLayout)
    private RelativeLayout userIconLayout;
    @ViewInject(R.id.userIconIV)
    private ImageView userIconIV;

    @ViewInject(R.id.userNameSTV)
    private SuperTextView userNameSTV;            // 用户姓名

    @ViewInject(R.id.uNameSTV)
    private SuperTextView uNameSTV;                // 用户名

    @ViewInject(R.id.userPhoneSTV)
    private SuperTextView userPhoneSTV;          // 绑定手机号

    @ViewInject(R.id.unbindPhoneSTV)
    private SuperTextView unbindPhoneSTV;       // 注销账号

    /**
     * The last picker result. It is passed back to the picker as origin, and it is replaced by
     * each new selection.
     */
    private ArrayList<String> mSelectPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(UserEditActivity.this, R.color.theme_white, true);
        initHeader("我的账户", false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filled here rather than in onCreate, so edits made on the screens this activity opens
        // show on return.
        userNameSTV.setRightString(mLocalStorage.getString("user_name", ""));
        uNameSTV.setRightString(mLocalStorage.getString("u_name", ""));
        userPhoneSTV.setRightString(mLocalStorage.getString("user_phone", ""));
        // The cancellation row also shows the bound phone number.
        unbindPhoneSTV.setRightString(mLocalStorage.getString("user_phone",""));
        ImageUtil.display(userIconIV, mLocalStorage.getString("user_icon", ""), true, R.drawable.image_default_circle);
    }

    private void initView() {
        // 姓名
        userNameSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "修改姓名");
                // Opens the shared editor with the current name, a 16-character limit and the rule
                // text shown to the user.
                bundle.putInt("type", 1);
                bundle.putInt("maxLength", 16);
                bundle.putString("info", mLocalStorage.getString("user_name", ""));
                bundle.putString("desc", "姓名只能为汉字或字母,不超过16位.");
                openActivity(ModifyInfoActivity.class, bundle, false);
            }
        });
        // 选择头像
        userIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        // 绑定手机号
        userPhoneSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "修改绑定手机号");
                bundle.putInt("type", 1);
                openActivity(ModifyPhoneActivity.class, bundle, false);
            }
        });
        // 注销账号或公司
        unbindPhoneSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Role "1" gets the company-cancellation title, and any other role gets the
                // account title. Both cases open the same screen with type 2.
                if ("1".equals(mLocalStorage.getString("role_id", ""))) {
                    bundle.putString("title", "注销公司");
                }else {
                    bundle.putString("title", "注销账号");
                }
                bundle.putInt("type", 2);
                openActivity(ModifyPhoneActivity.class, bundle, false);
            }
        });
    }


    /**
     * 选择图片
     */
    private void pickImage() {
        // 检查读取存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The runtime check applies only from API 16, where READ_EXTERNAL_STORAGE was added.
            // Code 101 is matched in onRequestPermissionsResult, which calls this method again
            // after a grant.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
        } else {
            // 调用图库接口获取照片
            MultiImageSelector selector = MultiImageSelector.create();
            // The picker is set to one image with a camera entry, and mSelectPath preselects the
            // previous choice. Its result arrives in onActivityResult under code 102.
            selector.showCamera(true);
            selector.count(1);
            selector.single();
            selector.origin(mSelectPath);
            selector.start(UserEditActivity.this, 102);
        }
    }


    /**
     * 请求动态权限
     *
     * @param permission
     * @param rationale
     * @param requestCode
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // Explains the need first when the system asks for it. Cancel closes the dialog and
        // requests nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UserEditActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    /**
     * 请求权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant calls pickImage again, which now passes the check and opens the picker. A denial
        // or an empty result does nothing.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图库选择图片返回结果
        if (requestCode == 102 && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            // An empty selection leaves the screen unchanged. Otherwise the first path is handed
            // to ClipImageActivity for cropping under code 103.
            if (mSelectPath != null && mSelectPath.size() > 0) {
                Log.i("onActivityResult", "mSelectPath.get(0)-----" + mSelectPath.get(0));
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", mSelectPath.get(0));
                bundle.putInt("type", 1);
                openActivityForResult(ClipImageActivity.class, 103, bundle, false);
            }
        }
    }

}
