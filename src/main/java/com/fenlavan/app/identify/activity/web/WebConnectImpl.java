/*
 * Connects an Android Activity to an H5 page shown in a ProgressBarWebView, so the page can
 * trigger native features and receive their results. initDate stores the collaborators, installs
 * web and chrome clients that drive the host's loading animation and title, loads the main URL
 * with a session header, and registers the single "callMobile" JS handler. Each call from the page
 * is parsed into a string map and dispatched on its "type" field to scanning, dialing, photo
 * picking and upload, sharing, contact picking, prompt dialogs or finishing the Activity. Features
 * started with startActivityForResult come back only through activityResult, which the host must
 * forward. Outcomes reach the page through the JS handler "callBackMobile" as a JSON object with
 * "type" and usually "retCode". The animationShowFlag field is shared by page loading and photo
 * upload, and background work reports back through the handler field.
 */
package com.fenlavan.app.identify.activity.web;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.CaptureActivity;
import com.fenlavan.app.identify.activity.user.ClipImageActivity;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;
import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebChromeClient;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JsHandler;
import com.tamic.jswebview.view.NumberProgressBar;
import com.tamic.jswebview.view.ProgressBarWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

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
 * One instance serves one Activity and WebView, and keeps per-request state such as the upload
 * URL, the crop flag and the selected paths between a JS call and its activity result.
 */
public class WebConnectImpl implements WebConnect
{
    /**
     * Both cursors are fields so the finally block in addressBookResult can close whichever one
     * was opened.
     */
    private Cursor phoneCursor;
    private Cursor cursor;
    /**
     * Filled by addJsMethod before jsToJava registers the list, so anything added later is not
     * registered.
     */
    private ArrayList<String> mHandlers = new ArrayList<String>();//打开app支持的handlers;
    private Activity activity;
    private String mainUrl;
    private ProgressBarWebView myProgressBarWebView;
    private String sessionJsonStr;
    private ActivityChangeView activityChangeView;
    private String errorPager = "";
    /**
     * True means no loading animation started here is showing; it is set false when one is shown
     * and back to true when it is dismissed, so repeated starts show it only once.
     */
    private boolean animationShowFlag = true;

    //图库
    private ArrayList<String> mSelectPath = new ArrayList<>();//所有图片路径
    /**
     * Created on the first photo conversion and then reused; being single-threaded, it runs
     * conversions one at a time.
     */
    private ExecutorService mExecutorService;
    /**
     * Set by selectPhotos from the page's request and read later when the picker result arrives,
     * so a second request before the result overwrites it.
     */
    private String uploadPhotoUrl = "";
    private String isCut = "";
    /**
     * Base64 strings of the selected images, filled by the worker thread and then read by
     * uploadPhotos after message 0.
     */
    private ArrayList<String> listProductImgCodes = new ArrayList<>();

    /**
     * The order matters: handler names are added before initWebView registers them, and the
     * clients are set before loadUrl so the first page already gets the header and the animation
     * callbacks.
     */
    @Override
    public void initDate(Activity activity, ProgressBarWebView myProgressBarWebView, String mainUrl, String sessionJsonStr, ActivityChangeView activityChangeView, String errorPager)
    {
        this.activity = activity;
        this.mainUrl = mainUrl;
        this.myProgressBarWebView = myProgressBarWebView;
        this.sessionJsonStr = sessionJsonStr;
        this.activityChangeView = activityChangeView;
        this.errorPager = errorPager;
        addJsMethod();
        initWebView();
    }

    /**
     * 在原生应用与H5页面之间建立联系(此处注册名字和H5页面相同，API调用起来更方便)
     */
    private void addJsMethod()
    {
        mHandlers.add("callMobile");//H5页面调用原生功能的入口
    }


    /**
     * 初始化webView
     */
    private void initWebView()
    {
        addWebViewClient();
        addWebChromeClient();
        // A main URL that Utils.isNull rejects skips loading, but the JS handlers are still
        // registered.
        if (!Utils.isNull(mainUrl)) {
            myProgressBarWebView.loadUrl(mainUrl);
        }
        jsToJava();
    }

    /**
     * 添加自定义的 WebViewClient
     */
    private void addWebViewClient()
    {
        myProgressBarWebView.setWebViewClient(new CustomWebViewClient(myProgressBarWebView.getWebView())
        {
            @Override
            public String onPageError(String url)
            {
                // An error resets the animation state the same way onPageFinished does, so the
                // next page start can show it again.
                activityChangeView.dismissLoadAnimation();
                animationShowFlag = true;
                return null;
            }

            /**
             * 加载主页面时添加自定义headers
             */
            @Override
            public Map<String, String> onPageHeaders(String url)
            {
                // Only a URL exactly equal to mainUrl gets the header "in" carrying
                // sessionJsonStr; for every other URL null is returned.
                Map<String, String> map = null;
                if (url.equals(mainUrl)) {
                    map = new HashMap<>();
                    map.put("in", sessionJsonStr);
                }
                return map;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon)
            {
                super.onPageStarted(webView, url, favicon);
                // Redirects can fire onPageStarted several times; the flag lets only the first one
                // show the animation until a finish or an error resets it.
                if (animationShowFlag) {
                    animationShowFlag = false;
                    activityChangeView.showLoadAnimation();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url)
            {
                super.onPageFinished(webView, url);
                activityChangeView.dismissLoadAnimation();
                animationShowFlag = true;
            }
        });
    }


    /**
     * 添加自定义的 WebChromeClient
     */
    private void addWebChromeClient()
    {
        myProgressBarWebView.setWebChromeClient(new CustomWebChromeClient(new NumberProgressBar(activity))
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // Each received page title is passed to the host so it can show it as the screen
                // title.
                activityChangeView.setTitleString(title);
            }
        });
    }

    /**
     * java调js
     *
     * @param method    方法名
     * @param paramJson 方法参数
     */
    private void javaToJs(String method, String paramJson)
    {
        // The null callback means no reply from the page is awaited.
        myProgressBarWebView.callHandler(method, paramJson, null);
    }


    /**
     * js调java
     */
    private void jsToJava()
    {

        myProgressBarWebView.registerHandlers(mHandlers, new JsHandler()
        {

            @Override
            public void OnHandler(String handlerName, String data, CallBackFunction function)
            {
                // "callMobile" is the only registered name, so other handler names are ignored.
                if (handlerName.equals("callMobile"))
                {
                    // Every value is later read as a String; a null map skips dispatch.
                    HashMap<String, String> responseDataMap = JSON.parseObject(data, HashMap.class);
                    if (responseDataMap != null)
                    {
                        //原生和H5之间方法判断
                        androidFunction(responseDataMap);
                        Log.e("responseDataMap", "--------------------------------" + responseDataMap);
                    }
                }
            }
        });
    }

    private void androidFunction(HashMap<String, String> responseDataMap)
    {
        Log.e("type", "----------------" + responseDataMap.get("type"));
        // The page must send a "type": a switch on a null String throws NullPointerException, and
        // unknown types fall through with no effect.
        switch (responseDataMap.get("type"))
        {
            case "scanCode":
                scanCode();
                break;
            case "dialPhone":
                dialPhone(responseDataMap.get("phoneNum"));
                break;
            case "selectPhotos":
                selectPhotos(responseDataMap);
                break;
            case "share":

                // Sharing proceeds only when the package com.tencent.mm is installed; otherwise a
                // toast appears and nothing is sent back to the page.
                if (AppUtil.isInstallApp(activity, "com.tencent.mm"))
                {
                    showShare(responseDataMap);
                } else
                {
                    Toast.makeText(activity, "系统检测您还未安装微信客户端，请安装后继续分享", Toast.LENGTH_SHORT).show();
                }
                break;
            case "addressBook":
                addressBook();
                break;
            case "completeBack":
                activity.finish();
                break;
            case "promptBox":
                showAlert(responseDataMap);
                break;
        }
    }

    /**
     * Dialog labels default to two buttons; promptType "0" clears the cancel label for a single
     * button, "1" keeps both, and any other value also keeps both. A missing title falls back to a
     * default one.
     */
    private void showAlert(HashMap<String, String> responseDataMap)
    {
        final String promptType = responseDataMap.get("promptType");
        final String promptMsg = responseDataMap.get("promptMsg");
        String promptTitle = responseDataMap.get("promptTitle");

        String cancel, commit;
        cancel = "取消";
        commit = "确定";
        if (Utils.isNull(promptTitle))
        {
            promptTitle = "提示";
        }
        Log.e("showAlert", "----------promptType-------------" + promptType);
        Log.e("showAlert", "----------promptMsg-------------" + promptMsg);
        Log.e("showAlert", "----------promptTitle-------------" + promptTitle);

        if ("0".equals(promptType))
        {
            commit = "确定";
            cancel = "";
        }
        if ("1".equals(promptType))
        {
            commit = "确定";
            cancel = "取消";
        }

        // The first listener reports backType "0" and the second "1", and both echo promptType
        // back to the page.
        AlertDialog.showDialog(activity, promptTitle, promptMsg, commit, cancel, new AlertDialogListener()
        {
            @Override
            public void onFirst(DialogInterface dialog)
            {
                alertReturn(promptType, "0");
            }

            @Override
            public void onSecond(DialogInterface dialog)
            {
                alertReturn(promptType, "1");
            }
        });
    }

    /**
     * Builds a reply such as {"type":"promptBox","promptType":"1","backType":"0"} and sends it
     * through callBackMobile.
     */
    private void alertReturn(String promptType, String backType)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "promptBox");
        map.put("promptType", promptType);
        map.put("backType", backType);

        javaToJs("callBackMobile", JSON.toJSONString(map));
    }

    /**
     * Without READ_CONTACTS this only requests the permission with code 101 and returns; the
     * picker opens on a later call once the permission is granted.
     */
    private void addressBook()
    {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    101);
        } else
        {
            // The picked contact comes back through activityResult with code 101 and is handled by
            // addressBookResult.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * Popup views are inflated once on the first share and reused afterwards.
     */
    private LinearLayout shareToWeChart, shareToPyq, shareExit;
    private PopupWindow popuWindow;
    private View contentView;


    /**
     * 选择弹框
     */
    private void showShare(final HashMap<String, String> responseDataMap)
    {
        Log.e("code", "--------------------点击分享");
        Log.e("code", "-------responseDataMap-------------" + responseDataMap);


        // The popup is built only once, but the click listeners below are set again on each call,
        // so a click always shares the latest responseDataMap.
        if (popuWindow == null)
        {

            contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_popuwindow, null);

            shareToWeChart = (LinearLayout) contentView.findViewById(R.id.shareToWeChart);

            shareToPyq = (LinearLayout) contentView.findViewById(R.id.shareToPyq);

            shareExit = (LinearLayout) contentView.findViewById(R.id.shareExit);

            popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //popuWindow需要设置背景色

        ColorDrawable cd = new ColorDrawable(0x000000);

        popuWindow.setBackgroundDrawable(cd);

        //通过设置窗口的透明度来实现window从alpha到1f的变化，0f是全透明

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        // Dims the Activity window while the popup shows; onDismiss restores alpha to 1, whether
        // the popup closed by a button or by an outside touch.
        lp.alpha = 0.7f;

        activity.getWindow().setAttributes(lp);

        //设置此参数获得焦点，否则无法点击
        popuWindow.setOutsideTouchable(true);

        // Together with setOutsideTouchable, touches outside the popup and the back key close it,
        // which runs onDismiss.
        popuWindow.setFocusable(true);

        //从底部显示
        popuWindow.showAtLocation(((View) myProgressBarWebView.getParent()),
                Gravity.BOTTOM, 0, 0);
        popuWindow.update();

        //当选中其中的一项后，PopupWindow显示消失，同时背景透明度应设置为原来的状态

        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        shareToWeChart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("code", "--------------------微信分享");
                share(responseDataMap, 1);
            }
        });
        shareToPyq.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.e("code", "--------------------朋友圈分享");
                share(responseDataMap, 2);
            }
        });
        shareExit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Cancelling from the popup reports retCode 2, the same code as a cancelled share.
                popuWindow.dismiss();
                shareResult(2);


            }
        });
    }

    /**
     * flag 1 targets SHARE_MEDIA.WEIXIN and 2 targets WEIXIN_CIRCLE; any other flag leaves the
     * platform unset. Each text field is skipped when it is null, empty or the literal "empty".
     */
    private void share(HashMap<String, String> responseDataMap, int flag)
    {
        if (popuWindow != null)
        {
            if (popuWindow.isShowing())
            {
                // The popup is closed before sharing so that its onDismiss restores the window
                // alpha.
                popuWindow.dismiss();
            }
        }

        String shareTitle = responseDataMap.get("shareTitle");
        String shareText = responseDataMap.get("shareText");
        String shareImage = responseDataMap.get("shareImage");
        String shareUrl = responseDataMap.get("shareUrl");
        Log.e("share", String.valueOf(shareTitle));
        Log.e("share", String.valueOf(shareText));
        Log.e("share", String.valueOf(shareImage));
        Log.e("share", String.valueOf(shareUrl));
        ShareAction shareAction = new ShareAction(activity);
        if (shareTitle != null && !"".equals(shareTitle) && !"empty".equals(shareTitle))
        {
            shareAction.withTitle(shareTitle);
        }
        if (shareText != null && !"".equals(shareText) && !"empty".equals(shareText))
        {
            shareAction.withText(shareText);
        }
        if (flag == 1)
        {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }
        if (flag == 2)
        {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        Log.e("shareUrl", String.valueOf(shareUrl));
        if (shareUrl != null && !"".equals(shareUrl) && !"empty".equals(shareUrl))
        {
            shareAction.withTargetUrl(shareUrl);
        }
        if (shareImage != null && !"".equals(shareImage) && !"empty".equals(shareImage))
        {
            // The same image source serves as both the media and its thumbnail.
            UMImage image = new UMImage(activity, shareImage);//网络图片
            UMImage thumb = new UMImage(activity, shareImage);
            image.setThumb(thumb);
            shareAction.withMedia(image);
        }

        // The outcome comes back through shareListener, which reports it to the page with
        // shareResult.
        shareAction.setCallback(shareListener).setCallback(shareListener).share();
    }

    /**
     * In this protocol "0" means yes: {"isCameraShow":"0","isMultiselect":"0","photosCount":"9"}
     * shows the camera and allows up to 9 picks. photosCount is parsed only in multi mode, where a
     * non-numeric value throws NumberFormatException.
     */
    private void selectPhotos(HashMap<String, String> responseDataMap)
    {

        String isCameraShow = responseDataMap.get("isCameraShow");
        String isMultiselect = responseDataMap.get("isMultiselect");
        String photosCount = responseDataMap.get("photosCount");
        uploadPhotoUrl = responseDataMap.get("uploadPhotoUrl");
        isCut = responseDataMap.get("isCut");

        Log.e("isCameraShow", "-----selectPhotos--------" + isCameraShow);
        Log.e("isMultiselect", "----selectPhotos---------" + isMultiselect);
        Log.e("photosCount", "------selectPhotos-------" + photosCount);
        Log.e("uploadPhotoUrl", "---selectPhotos----------" + uploadPhotoUrl);

        // Below API 16 READ_EXTERNAL_STORAGE is not enforced, so the check is skipped there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            MultiImageSelector selector = MultiImageSelector.create();
            boolean showCamera = false;
            if ("0".equals(isCameraShow))
            {
                showCamera = true;
            }
            if ("0".equals(isMultiselect))
            {
                selector.multi(); // 多选模式
                selector.count(Integer.parseInt(photosCount));
            } else
            {
                selector.single(); // 单选模式
            }
            selector.showCamera(showCamera); // 是否显示相机。默认为 false
            // Cleared so the selector opens with no preselected images.
            mSelectPath.clear();
            selector.origin(mSelectPath); //默认已选择
            // The selection comes back with request code 20 and goes to selectPhotosResult.
            selector.start(activity, 20);
        } else
        {
            // Without permission nothing is opened; the page has to call again after the user
            // grants it.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    activity.getString(R.string.mis_permission_rationale),
                    101);
        }
    }

    /**
     * When the system advises a rationale, a dialog explains it first; only its first button goes
     * on to request the permission, and the second does nothing.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode)
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        {
            AlertDialog.showDialog(activity,
                    activity.getText(R.string.mis_permission_dialog_title).toString(),
                    rationale,
                    activity.getText(R.string.mis_permission_dialog_ok).toString(),
                    activity.getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener()
                    {
                        @Override
                        public void onFirst(DialogInterface dialog)
                        {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }

                        @Override
                        public void onSecond(DialogInterface dialog)
                        {

                        }
                    });
        } else
        {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, for example "tel:10086", so no
     * call permission is needed.
     */
    private void dialPhone(String phoneNum)
    {
        Intent i = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNum));

        // A RESULT_OK return with code 40 leads to dialPhoneResult.
        activity.startActivityForResult(i, 40);
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-OK result, such as a cancelled picker, sends nothing back to the page.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 40:
                    dialPhoneResult(data);
                    break;
                case 10:
                    scanCodeResult(data);
                    break;
                case 20:
                    selectPhotosResult(data);
                    break;
                case 30: // 裁剪并上传后的图片地址
                    // The crop activity returns "image_url", which is wrapped as a one-element
                    // JSON array string such as ["u"] and reported with retCode 0.
                    photoReturn(JSON.toJSONString(new String[]{data.getStringExtra("image_url")}), 0);
                    break;
                case 101:
                    addressBookResult(data);
                    break;
            }
        }
    }

    /**
     * Reads display_name and _ID of the picked contact, then queries that contact's phone rows;
     * the loop keeps the last number found. Failing the name or number check shows a toast and
     * sends no callback, while any exception sends retCode 1.
     */
    private void addressBookResult(Intent data)
    {
        ContentResolver reContentResolverol = activity.getContentResolver();
        Uri contactData = data.getData();

        try
        {
            cursor = activity.getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex("display_name"));
            String usernumber = "";
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //查那个联系人的
            phoneCursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            /**向下移动光标**/
            while (phoneCursor.moveToNext())
            {
                usernumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            if (!ValidateUtils.ChineseOrLetter(username))
            {
                Toast.makeText(activity, "姓名只能输入汉字和字母且不能大于16位", Toast.LENGTH_SHORT).show();
                return;
            }
            // Spaces are removed both before the check and in the value sent, so "123 4567"
            // becomes "1234567".
            if (!ValidateUtils.Mobile(usernumber.replace(" ", "")))
            {
                Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("type", "addressBook");
            map.put("contactName", username);
            map.put("contactPhone", usernumber.replace(" ", ""));

            Log.e("addressBook", "--------------------" + username + "---" + usernumber);
            map.put("retCode", 0);
            javaToJs("callBackMobile", JSON.toJSONString(map));
        } catch (Exception e)
        {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>();
            map.put("type", "addressBook");
            map.put("retCode", 1);
            javaToJs("callBackMobile", JSON.toJSONString(map));
            Toast.makeText(activity, "需要您提供读取通讯录的权限", Toast.LENGTH_SHORT).show();
        } finally
        {
            // The finally block also runs on the two validation returns above, so both cursors are
            // closed on every path.
            if (cursor != null)
            {
                cursor.close();
            }
            if (phoneCursor != null)
            {
                phoneCursor.close();
            }
        }
    }

    /**
     * 选择图片回调
     */
    private void selectPhotosResult(Intent data)
    {
        // 获取返回的图片列表
        mSelectPath.clear();
        mSelectPath.addAll(data.getStringArrayListExtra("select_result"));

        if ("0".equals(isCut))
        {
            Bundle bundle = new Bundle();
            // Only the first selected path is cropped; the crop activity's result returns with
            // code 30.
            bundle.putString("imagePath", mSelectPath.get(0));
            bundle.putInt("type", 1);
            Intent clipImagesIntent = new Intent(activity, ClipImageActivity.class);
            clipImagesIntent.putExtras(bundle);
            activity.startActivityForResult(clipImagesIntent, 30);
        } else
        {
            // Without cropping, every selected image is converted to Base64 and then uploaded to
            // uploadPhotoUrl.
            zipImageWithThread();
        }
    }

    /**
     * 通过线程池将图片转为Base64
     */
    private void zipImageWithThread()
    {
        if (mExecutorService == null)
        {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        // Shows the loading animation unless one is already showing; it is dismissed in the
        // handler after the upload or after a failure.
        if (animationShowFlag)
        {
            animationShowFlag = false;
            activityChangeView.showLoadAnimation();
        }
        mExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An empty selection sends no message at all.
                    if ((mSelectPath != null) && (mSelectPath.size() > 0))
                    {
                        listProductImgCodes.clear();
                        for (int i = 0; i < mSelectPath.size(); i++)
                        {
                            String codePath = mSelectPath.get(i);
                            String imageData = ImageUtil.imageToBase64(codePath);
                            listProductImgCodes.add(imageData);
                        }
                        // Message 0 makes the handler call uploadPhotos; any exception during
                        // conversion sends 1 instead.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e)
                {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void scanCodeResult(Intent data)
    {
        // retCode is 0 for a non-empty code and 1 otherwise, and the code is included even when it
        // is null.
        String code = data.getExtras().getString("result");
        Map<String, Object> map = new HashMap<>();
        map.put("type", "scanCode");
        map.put("code", code);

        Log.e("code", "--------------------" + code);
        if (code != null && !"".equals(code))
        {
            map.put("retCode", 0);
        } else
        {
            map.put("retCode", 1);
        }
        javaToJs("callBackMobile", JSON.toJSONString(map));
    }

    private void dialPhoneResult(Intent data)
    {
        // The "result" extra is read only for logging; the page always gets retCode 0.
        String code = data.getExtras().getString("result");
        Map<String, Object> map = new HashMap<>();
        map.put("type", "dialPhone");

        Log.e("code", "--------------------" + code);
        //返回状态
        map.put("retCode", 0);
        javaToJs("callBackMobile", JSON.toJSONString(map));
    }

    /**
     * 扫描
     */
    private void scanCode()
    {
        Intent i = new Intent();
        i.setClass(activity, CaptureActivity.class);
        // The scanner's result comes back with request code 10 and goes to scanCodeResult.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(i, 10);
    }

    /**
     * retCode 0 means success, 1 an error and 2 a cancel, coming from shareListener or the popup's
     * cancel button.
     */
    private void shareResult(int retCode)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "share");


        Log.e("code", "--------------------" + retCode);
        //返回状态
        map.put("retCode", retCode);
        javaToJs("callBackMobile", JSON.toJSONString(map));
    }

    /**
     * outString is already a JSON string, either the server's "out" field or the wrapped crop URL,
     * and is sent as the value of "photoUrls".
     */
    private void photoReturn(String outString, int retCode)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "uploadPhotoUrl");
        map.put("photoUrls", outString);

        Log.e("code", "--------------------" + outString);
        //返回状态
        map.put("retCode", retCode);
        javaToJs("callBackMobile", JSON.toJSONString(map));
    }

    /**
     * Written by the HTTP callback before it sends message 100, and read in handleMessage.
     */
    private String resultString;
    /**
     * Message codes: 0 means conversion is done, 1 conversion failed, 100 an upload response
     * arrived, and 200 the upload request failed.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0: // 图片处理完成
                    uploadPhotos();
                    break;
                case 1: // 图片处理失败
                    Toast.makeText(activity, "选择图片失败", Toast.LENGTH_SHORT).show();
                    activityChangeView.dismissLoadAnimation();
                    break;
                case 100: // 上传返回
                    JSONObject object = JSON.parseObject(resultString);
                    try
                    {
                        // A missing retCode unboxes null and falls into the catch, which shows the
                        // network error toast.
                        int retCode = object.getInteger("retCode");
                        String retMsg = object.getString("retMsg");
                        String outString = object.getString("out");
                        if (retCode == 0)
                        {
                            // The page gets photoReturn only when retCode is 0 and
                            // HttpUtil.checkResultToast accepts the body; retMsg is shown as a
                            // toast in both branches.
                            if (HttpUtil.checkResultToast(activity, resultString))
                            {
                                photoReturn(outString, 0);
                            }
                            Toast.makeText(activity, retMsg, Toast.LENGTH_SHORT).show();
                        } else
                        {
                            Toast.makeText(activity, retMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        activityChangeView.dismissLoadAnimation();
                        animationShowFlag = true;
                        Toast.makeText(activity, "网络异常，请稍后操作", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both branches and after the catch, so the animation is always
                    // dismissed and the flag reset once a response arrives.
                    activityChangeView.dismissLoadAnimation();
                    animationShowFlag = true;
                    break;
                case 200: // 网络异常
                    activityChangeView.dismissLoadAnimation();
                    animationShowFlag = true;
                    Toast.makeText(activity, "网络异常，请稍后操作", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 上传图片数据
     */
    private void uploadPhotos()
    {
        // Serialises the Base64 list as a JSON array, for example two images give
        // ["<b64-1>","<b64-2>"].
        String paramsJson = JSON.toJSONString(listProductImgCodes);

        Log.e("url", "-----------uploadPhotoUrl-------------" + uploadPhotoUrl);
        Log.e("url", "-----------paramsJson-------------" + paramsJson);
        // Both callbacks only store data and post to the handler, so the toasts and UI updates run
        // in handleMessage rather than on the HTTP callback's thread.
        HttpUtil.callServiceMutiartpUrl(activity, uploadPhotoUrl, paramsJson, true, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The whole body is read into resultString before message 100 is sent, so the
                // handler sees the complete text.
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }


    /**
     * Maps share outcomes to shareResult codes: 0 for success, 1 for an error and 2 for a cancel.
     */
    private UMShareListener shareListener = new UMShareListener()
    {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            shareResult(0);
            Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            shareResult(1);
            Toast.makeText(activity, "非常抱歉，分享失败", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            shareResult(2);
        }
    };


}
