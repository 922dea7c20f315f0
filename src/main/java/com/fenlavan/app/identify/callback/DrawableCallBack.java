package com.fenlavan.app.identify.callback;

import android.graphics.drawable.Drawable;
import android.util.Log;

import org.xutils.common.Callback;

/**
 * Base callback for ImageUtil.display image loads. onFinished runs after success, error or
 * cancel, so callers that count loads override it and call super.
 */
public class DrawableCallBack implements Callback.CommonCallback<Drawable> {
    public void onSuccess(Drawable result) {
        Log.v("DrawableCallBack", "图片加载成功");
    }

    public void onError(Throwable ex, boolean isOnCallback) {
        Log.w("DrawableCallBack", "图片加载失败：" + ex.getMessage());
    }

    public void onCancelled(Callback.CancelledException cex) {

    }

    public void onFinished() {

    }
}
