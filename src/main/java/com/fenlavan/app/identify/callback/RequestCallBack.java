/*
 * Provides a default xUtils request callback, which callers pass to HttpUtil.callService as is or
 * subclass. Success only logs the body at verbose level, and onError shows a long toast through
 * the application context from x.app(). Cancel and finish do nothing, so subclasses override only
 * the events they need and call super to keep the logging and toasts.
 */
package com.fenlavan.app.identify.callback;

import android.util.Log;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

public class RequestCallBack implements Callback.CommonCallback<String> {
    public void onSuccess(String result) {
        Log.v("RequestCallBack", "返回结果---->" + result);
    }

    public void onError(Throwable ex, boolean isOnCallback) {
        // An HttpException gets a toast saying the request failed and to check the network or
        // retry later. Any other throwable gets a network-connection message.
        if (ex instanceof HttpException) {
            HttpException httpEx = (HttpException) ex;
            int responseCode = httpEx.getCode();
            String responseMsg = httpEx.getMessage();
            String errorResult = httpEx.getResult();
            Toast.makeText(x.app(),"请求错误，请检查网络或稍后再试",Toast.LENGTH_LONG).show();
        } else {
            ex.printStackTrace();
            Toast.makeText(x.app(),"网络连接异常，请稍后再试",Toast.LENGTH_LONG).show();
        }
        ex.printStackTrace();
    }

    public void onCancelled(Callback.CancelledException cex) {

    }

    public void onFinished() {

    }
}
