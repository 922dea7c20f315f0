/*
 * Hosts a WebView page whose URL comes from the launching intent, and turns specially formatted
 * navigation URLs from that page into native actions. The WebViewClient splits each requested URL
 * on "@_@" to get a command and on "~" to get its arguments. The command then closes the screen,
 * stores share data, starts an Alipay payment, opens a video room or starts school login; any
 * other URL loads in the same view. The share and payment callbacks report back to the page
 * through javascript: URLs. Pages are loaded in onResume, not onCreate, so the URL is rebuilt from
 * stored school credentials each time the screen returns.
 */
package com.fenlavan.app.identify.activity.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.school.SchoolLoginMainActivity;
import com.fenlavan.app.identify.activity.school.SchoolVideoPlayActivity;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.ShowPopuWindow;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.pay.PayResult;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ShoppingMallActivity extends BaseActivity {
    /**
     * Page to show. An empty value finishes the activity in onCreate, and webViewOnResume may
     * rewrite it with login parameters.
     */
    public String url = "";
    public WebView wvShoppingMall;
    /**
     * Name of a page function taken from a callSchoolShare command. It is called after a
     * successful share only if it matches JS_FUNCTION_NAME.
     */
    String methodStr = "";
    /**
     * The four share fields are filled by a callSchoolShare command. In setShareToWhat, a value
     * that is "" or "empty" leaves that part out of the share.
     */
    private String shareTitle = "";
    private String shareText = "";
    private String shareImage = "";
    private String shareUrl = "";
    private ShowPopuWindow showPopuWindow;
    private String zfbPayStr = "";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Accepts plain or dotted identifiers such as "fnDone" or "PAGE.fnDone", but not "f()" or
     * anything with spaces, so only a bare function name is put into the javascript: URL.
     */
    private static final Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    /**
     * Read from the extras; when true, webViewOnResume builds a login URL from the stored school
     * credentials.
     */
    private boolean schoolLoginFlag = false;
    private boolean isH5SchoolLoginFlag = false;//h5学校登录
    private String h5PlayerUrl = "";//h5播放地址
    /**
     * A value of 1 makes the "back" command finish at once; any other value, including the default
     * 0, asks for confirmation first.
     */
    private int back_dialog;
    /**
     * Lets only one loading view be shown per load even when onPageStarted fires again, for
     * example on redirects. It is reset when the page finishes or an SSL error ends the load.
     */
    private boolean isDialogShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_mall);
        initStatusBar(this, R.color.white, true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url", "");
            schoolLoginFlag = bundle.getBoolean("schoolLoginFlag", false);
            back_dialog = bundle.getInt("back_dialog", 0);
            Log.e("url", "" + url);
        }
        // Without a URL there is nothing to show, so the view is never set up.
        if (url == null || "".equals(url)) {
            finish();
        } else {
            initView();
            initDate();
            setListener();
        }
    }


    private void setListener() {

    }

    private void initDate() {
        
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        wvShoppingMall = (WebView) findViewById(R.id.wvShoppingMall);
        wvShoppingMall.getSettings().setJavaScriptEnabled(true);
        //设置渲染优先级
        wvShoppingMall.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvShoppingMall.setVisibility(View.VISIBLE);
        wvShoppingMall.getSettings().setUseWideViewPort(true);
        //不使用缓存
        wvShoppingMall.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置可以访问文件
        wvShoppingMall.getSettings().setAllowFileAccess(true);
        //开启插件
        wvShoppingMall.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvShoppingMall.getSettings().setLoadWithOverviewMode(true);
        wvShoppingMall.getSettings().setSupportZoom(true);//设置是否支持放大
        // Fixes text at 100% so the page layout does not follow the system font scale.
        wvShoppingMall.getSettings().setTextZoom(100);
        //开启应用缓存
        wvShoppingMall.getSettings().setAppCacheEnabled(true);
        //设置数据库
        wvShoppingMall.getSettings().setDatabaseEnabled(true);
        //设置是否开启本地DOM存储
        wvShoppingMall.getSettings().setDomStorageEnabled(true);
        // 参数是LOAD_DEFAULT表示如果缓存没有过期那么使用缓存，否则从网络获取
        wvShoppingMall.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wvShoppingMall.setWebChromeClient(new WebChromeClient());
        // The field initializer runs during construction, so interceptor is already set by the
        // time onCreate reaches this line.
        wvShoppingMall.setWebViewClient(interceptor);
        // The back key steps back through the WebView history while it can. Returning false after
        // that leaves back to the activity, which closes the screen.
        wvShoppingMall.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wvShoppingMall.canGoBack()) { //表示按返回键
                            // 时的操作
                            wvShoppingMall.goBack(); //后退
                            return true; //已处理
                        }
                    }
                }
                return false;
            }
        });
    }


    WebViewClient interceptor = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("TAGurl", url);
            String[] strs = url.split("@_@");
            String fn = "";
            if (strs != null && strs.length > 1) {
                fn = strs[1];
            }
            if (fn != null && "back".equals(fn)) {
                if (back_dialog == 1) {
                    finish();
                } else {
                    AlertDialog.showDialog(ShoppingMallActivity.this, "提示", "确认返回小觅？", "取消", "确定", new AlertDialogListener() {
                        @Override
                        public void onSecond(DialogInterface di) {
                            finish();
                        }

                        @Override
                        public void onFirst(DialogInterface di) {

                        }
                    });
                }
            } else if (fn != null && fn.contains("callSchoolShare")) {
                // For example, "...@_@callSchoolShare~fnDone~text~img~link~title" gives method
                // [1], text [2], image [3], target URL [4] and title [5]. With fewer than six
                // parts the URL is consumed and nothing happens.
                String[] strArray = url.split("~");
                if (strArray.length < 6) {
                    return true;
                }
                methodStr = strArray[1];
                try {
                    // Text and title arrive percent-encoded as UTF-8, while the image and link
                    // segments are stored as they are.
                    shareText = URLDecoder.decode(strArray[2], "UTF-8");//再解码中文
                    Log.e("TAGURLDecoder", shareText);
                    shareTitle = URLDecoder.decode(strArray[5], "UTF-8");//标题再解码
                    Log.e("TAGURLDecoder", shareTitle);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                shareImage = strArray[3];
                shareUrl = strArray[4];
                showPopuWindow = new ShowPopuWindow(ShoppingMallActivity.this);
                showPopuWindow.showBottomPopuWidow(wvShoppingMall);

            } else if (fn != null && fn.contains("pay")) {
                if (url.split("~").length < 2) {
                    return true;
                }
                // The second "~" segment is passed to pay as the order string, unchanged.
                String orderInfo = url.split("~")[1];
                Log.e("orderInfo", fn);
                Log.e("orderInfo", orderInfo);
                pay(orderInfo);
            } else if (fn != null && fn.contains("liveVideo")) {
                String[] strArr = url.split("~");
                if (strArr.length < 3) {
                    return true;
                }
                String roomId = strArr[1];//房间号
                Bundle bundle = new Bundle();
                bundle.putString("roomId", roomId);
                // The third segment must be a decimal integer, because parseInt throws
                // NumberFormatException on anything else.
                Utils.nickNum = Integer.parseInt(strArr[2]);
                bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
                openActivity(SchoolVideoPlayActivity.class, bundle, false);
            } else if (fn != null && fn.contains("callVideoLogin")) {
                String[] strArr = url.split("~");
                if (strArr.length < 2) {
                    return true;
                }
                // The player URL and flag are kept so that webViewOnResume, which runs on
                // returning from the login screen, loads the player with the stored phone
                // appended.
                h5PlayerUrl = strArr[1];
                isH5SchoolLoginFlag = true;
                Intent intent = new Intent(ShoppingMallActivity.this, SchoolLoginMainActivity.class);
                intent.putExtra("isH5SchoolLoginFlag", isH5SchoolLoginFlag);
                startActivity(intent);
            } else {
                Log.e("url", url);
                // URLs without a known command load in this same WebView rather than an outside
                // browser.
                view.loadUrl(url);
            }
            // Returning true for every URL, including ones dropped for having too few segments,
            // stops the WebView from loading them on its own.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (isDialogShow) {
                isDialogShow = false;
                showDialogLoadView();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeLoadView();
            isDialogShow = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            removeLoadView();
            isDialogShow = true;
            // Cancelling stops the load. The flag and loading view are reset here as well, because
            // the page may never reach onPageFinished.
            handler.cancel();//证书无效时不加载
            Log.e("TAG", "onReceivedSslError");
        }
    };
    /**
     * 支付宝Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The field is nulled in onDestroy, so a payment result arriving later is dropped
            // instead of touching a destroyed view.
            if (wvShoppingMall == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payV2 returned on the payment thread.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        //刷新界面 调用
                        String  call = "javascript:USER_ORDER.fnInitData({\"indexNum\":1})";
                        // After a status of "9000" the page's order list is refreshed through this
                        // javascript: URL; any other status only shows a toast and logs the
                        // status.
                        wvShoppingMall.loadUrl(call);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        Log.e("zfb", resultStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };


    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread. Its result returns
     * through mHandler, which was created on the main thread, so the WebView is only touched
     * there.
     */
    private void pay(final String orderInfo) { // 必须异步调用
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ShoppingMallActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wvShoppingMall != null) {
            wvShoppingMall.destroy();
            wvShoppingMall = null;
        }
        // Drops any payment result still queued so it is not delivered after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * A shareToType of 1 shares to WEIXIN and 2 to WEIXIN_CIRCLE; any other value sets no
     * platform. Each optional part is added only when its field holds something other than "" or
     * "empty".
     */
    public void setShareToWhat(final int shareToType) {
        ShareAction shareAction = new ShareAction(ShoppingMallActivity.this);
        if (shareTitle != null && !"".equals(shareTitle) && !"empty".equals(shareTitle)) {
            shareAction.withTitle(shareTitle);
        }
        if (shareText != null && !"".equals(shareText) && !"empty".equals(shareText)) {
            shareAction.withText(shareText);
        }
        if (shareToType == 1) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }
        if (shareToType == 2) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        Log.e("shareUrl", shareUrl);
        if (shareUrl != null && !"".equals(shareUrl) && !"empty".equals(shareUrl)) {
            shareAction.withTargetUrl(shareUrl);
        }
        if (shareImage != null && !"".equals(shareImage) && !"empty".equals(shareImage)) {
            UMImage image = new UMImage(ShoppingMallActivity.this, shareImage);
            UMImage thumb = new UMImage(ShoppingMallActivity.this, shareImage);
            image.setThumb(thumb);
            shareAction.withMedia(image);
        }
        shareAction.setCallback(shareListener).setCallback(shareListener).share();
    }

    /**
     * On success, calls the page function from the share command; for example, methodStr "fnDone"
     * loads "javascript:fnDone()".
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功刷新页面调用接口分享成功
            if (methodStr != null && JS_FUNCTION_NAME.matcher(methodStr).matches()) {
                String  call = "javascript:"+methodStr+"()";
                wvShoppingMall.loadUrl(call);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShoppingMallActivity.this, "非常抱歉，分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShoppingMallActivity.this, "取消了分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        webViewOnResume();
    }

    /**
     * @desc 根据登录状态重新加载WebView页面
     */
    private void webViewOnResume() {
        String schoolUserPhone = mLocalStorage.getString("schoolUserPhone", "");
        String schoolUserPwd = mLocalStorage.getString("schoolUserPwd", "");
        if (isH5SchoolLoginFlag) {
            if (schoolUserPhone != null && !"".equals(schoolUserPhone) && schoolUserPwd != null && !"".equals(schoolUserPwd)) {
                String urlH5 = h5PlayerUrl + "&type=" + mLocalStorage.getString("viewType", "1") + "&user_phone=" + schoolUserPhone;
                Log.e("TAGurlH5", urlH5);
                wvShoppingMall.loadUrl(urlH5);
            }
            isH5SchoolLoginFlag = false;
        } else if (schoolLoginFlag) {
            if (schoolUserPhone != null && !"".equals(schoolUserPhone) && schoolUserPwd != null && !"".equals(schoolUserPwd)) {
                DBUtil dbUtil = new DBUtil();
                List<InitConfig> config = dbUtil.findAll(InitConfig.class);
                if (config != null && config.size() > 0) {
                    String urlSchool = config.get(0).getClassroom_url();
                    url = urlSchool + "?user_phone=" + schoolUserPhone + "&user_pass=" + ShowPopuWindow.enc(schoolUserPwd) + "&type=" + mLocalStorage.getString("viewType", "1");
                } else {
                    url = "http://www.shop-host.example/xmtv/m/bsxm_login.do?user_phone=" + schoolUserPhone + "&user_pass=" + ShowPopuWindow.enc(schoolUserPwd) + "&type=" + mLocalStorage.getString("viewType", "1");
                }
                wvShoppingMall.loadUrl(url);
            } else {
                // When not logged in, the marker is appended once, so repeated resumes do not
                // stack it. For example, "a.do" becomes "a.do?user_name=no_login" and "a.do?x=1"
                // becomes "a.do?x=1&user_name=no_login".
                if (url.indexOf("user_name=no_login") == -1) {
                    url = url + (url.contains("?") ? "&" : "?") + "user_name=no_login";
                }
                wvShoppingMall.loadUrl(url);
            }
        } else {
            // Outside school login, the same URL is reloaded on every resume.
            wvShoppingMall.loadUrl(url);
        }
    }


}
