/*
 * Base class for the app's lazily built fragments. It keeps the host activity and a LocalStorage
 * instance for subclasses. It also offers helpers to fill the shared title bar, start activities
 * by class, tint the status bar, show a toast and lay a loading overlay over the activity's
 * content view. The activity field is set in onCreate and storage in onCreateViewLazy, so
 * subclasses that override onCreateViewLazy must call super before reading mLocalStorage. The
 * loading helpers need onCreate to have run, and showLoadView and removeLoadView share the
 * loadingView and decorView fields.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.indicator.fragment.LazyFragment;
import com.fenlavan.app.library.spinkit.SpinKitView;

public class BaseFragment extends LazyFragment {

    /**
     * Host activity captured in onCreate; showLoadView inflates from it and attaches to its
     * window.
     */
    public Activity activity;
    /**
     * Overlay most recently added by showLoadView; removeLoadView detaches it from decorView.
     */
    public ViewGroup loadingView;
    public ViewGroup decorView;
    public LocalStorage mLocalStorage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Created here rather than in onCreate, so it exists only once lazy view creation has
        // started; subclasses read it after calling super.
        mLocalStorage = new LocalStorage(getApplicationContext());
    }


    /**
     * 设置标题栏
     *
     * @param title
     * @param isShowRightButton 是否显示右侧按钮
     */
    public void initHeader(String title, boolean isShowRightButton) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        //设置左边按钮
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton); //返回按钮
        // The back button is always hidden in fragments; only the right button's visibility
        // depends on the argument.
        leftButton.setVisibility(View.GONE);

        ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton); //右侧按钮
        //是否显示右侧按钮
        if (!isShowRightButton) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * activity跳转
     */
    public void openActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * activity跳转
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * activity跳转
     */
    public void openActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * activity跳转
     */
    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        // The bundle goes into the intent extras and is also passed as the Bundle argument of
        // startActivityForResult.
        intent.putExtras(bundle);
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode, bundle);
    }

    /**
     * 初始化状态栏
     *
     * @param statusColor   状态颜色
     * @param isLightStatus 为true时切换为亮色状态栏模式
     */
    protected void initStatusBar(int statusColor, boolean isLightStatus) {
        StatusBarUtil.setStatusBarColor(getActivity(), statusColor);
        // Light mode is only switched on; passing false leaves the status bar mode as it already
        // was.
        if (isLightStatus)
            StatusBarUtil.StatusBarLightMode(getActivity());
    }

    //---------------------loading 相关开始--------------------------------------

    /**
     * 启动loading页面
     *
     * @param type 加载动画的颜色资源id，0为默认颜色
     */
    public void showLoadView(int type, String loadMes, boolean mask) {
        // Removing first keeps at most one overlay from this fragment on screen when showLoadView
        // is called again.
        removeLoadView();
        // Attaching to android.R.id.content lets the overlay cover the activity's whole content
        // area, not just this fragment's view.
        decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (mask)
            loadingView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_dialog_loading, decorView, false);
        else
            loadingView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_loading, decorView, false);
        // type is a color resource id resolved through ContextCompat, for example R.color.theme; 0
        // keeps the spinner's color from the layout.
        if (type != 0) {
            SpinKitView spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
            spinKitView.setColor(ContextCompat.getColor(activity, type));
        }
        // The message label is filled and made visible only when Utils.isNull rejects loadMes as
        // empty.
        if (!Utils.isNull(loadMes)) {
            TextView loadingTV = (TextView) loadingView.findViewById(R.id.loadingTV);
            loadingTV.setText(loadMes);
            loadingTV.setVisibility(View.VISIBLE);
        }
        decorView.addView(loadingView);
    }

    public void showLoadView(Activity activity) {
        showLoadView(0, "", false);
    }

    public void showLoadView(Activity activity, String loadMes) {
        showLoadView(0, loadMes, false);
    }

    public void showDialogLoadView() {
        showLoadView(0, "", true);
    }

    public void showDialogLoadView(String loadMes) {
        showLoadView(0, loadMes, true);
    }

    public void removeLoadView() {
        // loadingView is null until the first showLoadView, so calling this earlier does nothing.
        if (loadingView != null)
            decorView.removeView(loadingView);
    }
    //---------------------loading Stop--------------------------------------

    public void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
