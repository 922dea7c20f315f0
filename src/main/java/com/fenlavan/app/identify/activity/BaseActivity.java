/*
 * Holds the shared setup and helpers for the app's screens. onCreate creates a LocalStorage handle
 * and runs xUtils injection, which fills @ContentView layouts and @ViewInject fields in
 * subclasses. It then reports the start to the push agent and adds the activity to AppManager;
 * onDestroy asks AppManager to finish it again. The helpers open other activities and can finish
 * this one, wire a common header, tint the status bar, and lay a loading overlay over the content
 * frame. onResume and onPause forward to the analytics agent and to IdentifyApplication's
 * resumed/paused hooks.
 */
package com.fenlavan.app.identify.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.AppManager;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.spinkit.SpinKitView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {
    public Context mContext;
    /**
     * The content frame found by the last showLoadView call. It stays null until then, and
     * removeLoadView only uses it after loadingView has been set.
     */
    public ViewGroup decorView;
    /**
     * The overlay added by the last showLoadView call. removeLoadView detaches it but keeps the
     * reference, so the next showLoadView detaches it again before inflating a new one.
     */
    public ViewGroup loadingView;
    public LocalStorage mLocalStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mLocalStorage = new LocalStorage(this);

        // Subclasses must call super.onCreate before they touch injected views, because the
        // injection happens here. For subclasses with @ContentView, the layout is also set here.
        x.view().inject(this);
        PushAgent.getInstance(this).onAppStart();
        // Pairs with finishActivity in onDestroy, so the activity is registered for its whole
        // lifetime.
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * All four values default to "", so a missing key reaches Utils.checkNull as an empty string.
     * The result is whatever that check returns for user_id, user_password, user_phone and
     * factory_id, the keys that LoginActivity writes on success.
     */
    public boolean isLogin(){
        String user_id = mLocalStorage.getString("user_id", "");
        String user_password = mLocalStorage.getString("user_password","");
        String user_phone = mLocalStorage.getString("user_phone","");

        String factory_id = mLocalStorage.getString("factory_id","");

        return Utils.checkNull(new String[]{user_id, user_password, user_phone, factory_id});
    }

    /**
     * 打开activity
     *
     * @param cls
     * @param bool
     */
    public void openActivity(Class<?> cls, boolean bool) {
        Intent intent = new Intent();
        intent.setClass(this, cls);

        // The new activity is started first, and this one is finished only when bool is true.
        // Passing true swaps the current screen out of the back stack.
        startActivity(intent);
        if (bool) {
            finish();
        }
    }

    /**
     * 打开activity
     *
     * @param cls
     * @param bundle 参数
     * @param bool
     */
    public void openActivity(Class<?> cls, Bundle bundle, boolean bool) {
        Intent intent = new Intent();
        // The bundle becomes the intent's extras, so the target reads it through
        // getIntent().getExtras().
        intent.putExtras(bundle);
        intent.setClass(this, cls);

        startActivity(intent);
        if (bool) {
            finish();
        }
    }

    /**
     * 打开activity
     *
     * @param cls
     * @param requestCode
     * @param bool
     */
    public void openActivityForResult(Class<?> cls, int requestCode, boolean bool) {
        Intent intent = new Intent();
        intent.setClass(this, cls);

        startActivityForResult(intent, requestCode);
        if (bool) {
            finish();
        }
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle, boolean bool) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, cls);

        // The same bundle is passed twice: once as the intent's extras and again as the options
        // argument of startActivityForResult.
        startActivityForResult(intent, requestCode, bundle);
        if (bool) {
            finish();
        }
    }

    /**
     * 统一返回事件
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 主页面头部
     */
    public void initHeader(String text, boolean rightVisibility) {
        // The content view must contain title_text, leftButton and rightButton. If one is missing,
        // findViewById returns null and the next call on it throws.
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(text);

        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        // The back arrow is always made visible and finishes the activity. Only the right button's
        // visibility depends on rightVisibility.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
        if (!rightVisibility) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    protected void initStatusBar(Activity mActivity, int color, boolean isLight) {
        // When isLight is true, light mode is applied before the colour is set. The mActivity
        // argument is not used; both calls target this activity.
        if (isLight) {
            StatusBarUtil.StatusBarLightMode(BaseActivity.this);
        }

        StatusBarUtil.setStatusBarColor(BaseActivity.this, color);
    }

    /**
     * 加载布局
     */
    public void showLoadView(int color, String text, boolean dialog) {
        // 获取Activity页面的根视图
        decorView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Any earlier overlay is removed first, so repeated calls leave just one overlay attached.
        if (loadingView != null) {
            decorView.removeView(loadingView);
        }
        if (dialog) {
            // Inflating with the parent but attachToRoot false resolves the layout params against
            // the content frame without attaching yet. The addView at the end attaches it.
            loadingView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, decorView, false);
        } else {
            loadingView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_loading, decorView, false);
        }

        //设置加载框颜色
        if (color != 0) {
            // A color of 0 keeps the layout's own spinner colour. Any other value is read as a
            // colour resource id through ContextCompat.
            SpinKitView spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
            spinKitView.setColor(ContextCompat.getColor(this, color));
        }

        //设置文字信息
        if (!Utils.isNull(text)) {
            // Example: showLoadView("上传中") passes color 0 and dialog false, so the plain layout is
            // used and this label shows the text.
            TextView loadingTV = (TextView) loadingView.findViewById(R.id.loadingTV);
            loadingTV.setText(text);
            loadingTV.setVisibility(View.VISIBLE);
        } else {
            SpinKitView spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
            // Without text, the spinner's bottom margin is set to 0, dropping the space kept for
            // the label. The cast requires the spinner's parent in both layouts to be a
            // FrameLayout.
            FrameLayout.LayoutParams linkParams = (FrameLayout.LayoutParams) spinKitView.getLayoutParams();
            linkParams.bottomMargin = 0;
        }

        // 把加载页面的根视图加入到Activity的根视图中
        decorView.addView(loadingView);
    }

    public void showLoadView() {
        // The four convenience overloads all pass color 0. They differ only in the text and in
        // choosing the dialog layout.
        showLoadView(0, "", false);
    }

    public void showLoadView(String text) {
        showLoadView(0, text, false);
    }

    public void showDialogLoadView() {
        showLoadView(0, "", true);
    }

    public void showDialogLoadView(String text) {
        showLoadView(0, text, true);
    }

    /**
     * 取消加载布局
     */
    public void removeLoadView() {
        Log.i("BaseActivity", "----removeLoadView--------");
        // If showLoadView has never run, loadingView is null and nothing happens. Otherwise the
        // overlay is detached from decorView.
        if (loadingView != null) {
            decorView.removeView(loadingView);
        }
    }

    public void toast(String message) {
        // mContext is this activity, set in onCreate, so a toast shown before onCreate would get a
        // null context.
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void toastShort(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each analytics call here is matched by onPause below, and activityResumed is matched by
        // activityPaused.
        MobclickAgent.onResume(this);
        IdentifyApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        IdentifyApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from AppManager's list when it is destroyed.
        AppManager.getAppManager().finishActivity(this);
    }
}
