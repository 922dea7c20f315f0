/*
 * Sends app requests to server-side services and checks their JSON replies. Callers either pass a
 * service name, which callService and callServiceMutipart resolve to a URL through the local
 * ServiceInfo table, or pass the URL directly to callServiceUrl or callServiceMutiartpUrl. Every
 * request carries the same base fields: package name, app_sign, version name and code, device, the
 * user_id, role_id and factory_id read from LocalStorage, and the JSON input as "in". For URLs
 * containing "https", requests use an SSLContext built once from the bundled identifykey.crt and
 * kept in a static field. checkResult and checkResultToast treat retCode 0 as success, and
 * parseReply only checks that retCode is present.
 */
package com.fenlavan.app.identify.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ServiceInfo;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 *http调用工具类
 */
public class HttpUtil {
    /**
     * TLS context shared by all https requests; it stays null until getSSLContext first builds it.
     */
    private static SSLContext s_sSLContext = null;

    /*
       * 生成SSLContext
       * 读取的assets中的证书
    * */

    private static SSLContext getSSLContext(Context context){
        // Returns the cached context when one exists. Otherwise it loads the single X.509
        // certificate from assets into an empty in-memory KeyStore, so the resulting trust
        // managers accept only server chains that lead to that certificate. It then caches and
        // returns a TLS context built on those trust managers.
        SSLContext sslContext = null;
        if(s_sSLContext != null){
            sslContext = s_sSLContext;
        }else{
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream ins_key = context.getAssets().open("identifykey.crt");
                Certificate ca;
                try {
                    ca = cf.generateCertificate(ins_key);
                } finally {
                    // Closing in finally releases the asset stream even when certificate parsing
                    // throws.
                    ins_key.close();
                }
                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore trustStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) initializes an empty store; without it, setCertificateEntry
                // would throw because the store was never loaded.
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);
                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(trustStore);
                // Create an SSLContext that uses our TrustManager
                s_sSLContext = SSLContext.getInstance("TLS");
                // Null key managers and a null random source mean no client certificate is offered
                // and the default SecureRandom is used.
                s_sSLContext.init(null, tmf.getTrustManagers(), null);
                sslContext = s_sSLContext;
            } catch (CertificateException e) {
                // Every failure is only printed, so sslContext stays null; callers then log the
                // fact and send without a custom socket factory.
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sslContext;
    }

    /**
     * 调用服务
     */
    public static <T> void callServiceUrl(Context context, String service_url, String paramsJson, RequestCallBack callback) {
        // Puts all fields into the query string, adds a check_code computed from paramsJson, and
        // passes params and callback to x.http().request as a POST. Nothing is returned.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        RequestParams params = new RequestParams(service_url);
        params.setConnectTimeout(Constants.HTTPTIMEOUT); // 默认连接超时时间
        params.addQueryStringParameter("app_package", context.getPackageName());
        params.addQueryStringParameter("app_sign", app_sign);
        params.addQueryStringParameter("version", versionName);
        params.addQueryStringParameter("versionCode", String.valueOf(versionCode));
        params.addQueryStringParameter("device", "android");
        // Each LocalStorage read falls back to an empty string, so a user who is not yet stored
        // sends empty user_id, role_id and factory_id.
        params.addQueryStringParameter("user_id", new LocalStorage(context).getString("user_id", ""));
        params.addQueryStringParameter("role_id", new LocalStorage(context).getString("role_id", ""));
        params.addQueryStringParameter("factory_id", new LocalStorage(context).getString("factory_id", ""));
        // "in" is added only for input that Utils.isNull does not reject. check_code below is
        // still computed from paramsJson exactly as it was passed in.
        if (!Utils.isNull(paramsJson)) {
            params.addQueryStringParameter("in", paramsJson);
        }
        params.addQueryStringParameter("check_code", getCheckCode(context, paramsJson));
        // Any URL containing "https" gets the asset-certificate socket factory when one is
        // available. If the context is null, the request still goes out and only a log line
        // records it.
        if (service_url.indexOf("https") > -1) {
            SSLContext sslContext = getSSLContext(context);
            if (sslContext == null) {
                Log.i("callServiceUrl", "证书为空");
            } else {
                params.setSslSocketFactory(sslContext.getSocketFactory());
            }
        }
        x.http().request(HttpMethod.POST, params, callback);
    }


    /**
     * 调用服务
     */
    public static <T> void callServiceUrl(Context context, String service_url, String paramsJson, boolean isUpload, RequestCallBack callback) {
        // Sends the same fields as the four-argument overload but adds no check_code. A non-empty
        // paramsJson also switches the request to multipart, while isUpload is only logged.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        RequestParams params = new RequestParams(service_url);
        params.setConnectTimeout(Constants.HTTPTIMEOUT); // 默认连接超时时间
        params.addQueryStringParameter("app_package", context.getPackageName());
        params.addQueryStringParameter("app_sign", app_sign);
        params.addQueryStringParameter("version", versionName);
        params.addQueryStringParameter("versionCode", String.valueOf(versionCode));
        params.addQueryStringParameter("device", "android");
        params.addQueryStringParameter("user_id", new LocalStorage(context).getString("user_id", ""));
        params.addQueryStringParameter("role_id", new LocalStorage(context).getString("role_id", ""));
        params.addQueryStringParameter("factory_id", new LocalStorage(context).getString("factory_id", ""));
        if (!Utils.isNull(paramsJson)) {
            Log.i("callServiceUrl", "上传文件" + isUpload);
            params.setMultipart(true);
            params.addQueryStringParameter("in", paramsJson);
        }
        if (service_url.indexOf("https") > -1) {
            SSLContext sslContext = getSSLContext(context);
            if (sslContext == null) {
                Log.i("callServiceUrl", "证书为空");
            } else {
                params.setSslSocketFactory(sslContext.getSocketFactory());
            }
        }
        Log.e("开始请求", "开始请求");
        x.http().request(HttpMethod.POST, params, callback);
    }


    /**
     * 调用服务
     */
    public static <T> void callServiceMutipart(Context context, String serviceName,
                                               String paramsJson, boolean isUpload, Callback callback) {
        // 获取访问路径
        DBUtil dbUtil = new DBUtil();
        // Resolves serviceName to its call_path through the local ServiceInfo table; when no row
        // matches, nothing is sent and callback is never invoked.
        ServiceInfo serviceInfo = (ServiceInfo) dbUtil.findObj(ServiceInfo.class, "service_name", "=", serviceName);
        if (serviceInfo != null) {
            String service_url = serviceInfo.getCall_path();
            Log.v("callService", "service_url--->" + service_url);
            callServiceMutiartpUrl(context, service_url, paramsJson, isUpload, callback);
        }
    }


    /**
     * 调用服务
     */
    public static <T> void callServiceMutiartpUrl(Context context, String service_url,
                                                  String paramsJson, boolean isUpload, Callback callback) {
        // Sends the same fields as the isUpload overload, but as OkHttp multipart form parts in
        // the POST body rather than as query parameters. A fresh OkHttpClient is built on each
        // call, and no check_code is added.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("app_package", context.getPackageName());
        builder.addFormDataPart("app_sign", app_sign);
        builder.addFormDataPart("version", versionName);
        builder.addFormDataPart("versionCode", String.valueOf(versionCode));
        builder.addFormDataPart("device", "android");
        builder.addFormDataPart("user_id", new LocalStorage(context).getString("user_id", ""));
        builder.addFormDataPart("role_id", new LocalStorage(context).getString("role_id", ""));
        builder.addFormDataPart("factory_id", new LocalStorage(context).getString("factory_id", ""));
        if (!Utils.isNull(paramsJson)) {
            Log.i("callServiceUrl", "上传文件" + isUpload);
            builder.addFormDataPart("in", paramsJson);
            Log.e("TAG111111", paramsJson);
        }
        MultipartBody body = builder.build();
        if (service_url.indexOf("https") > -1) {
            SSLContext sslContext = getSSLContext(context);
            if (sslContext == null) {
                Log.i("callServiceUrl", "证书为空");
            } else {
                // Only this per-call client gets the custom factory; without it, the client falls
                // back to its default trust settings.
                okHttpClientBuilder.sslSocketFactory(sslContext.getSocketFactory());
            }
        }
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Request request = new Request.Builder()
                .url(service_url)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and OkHttp runs callback on one of its worker threads, so any UI
        // work inside the callback must be posted to the main thread.
        call.enqueue(callback);
        Log.e("开始请求", "开始请求");
    }


    /**
     * 调用服务
     */
    private static <T> void callServiceUrl(Context context, String service_url, Map<String, String> paramMap, RequestCallBack callback) {
        // 输入参数
        String paramsJson = JSON.toJSONString(paramMap);
        // Serializes the map with fastjson and delegates, so check_code is computed over exactly
        // this serialized text.
        callServiceUrl(context, service_url, paramsJson, callback);
    }

    /**
     * 调用服务
     */
    public static <T> void callService(Context context, String serviceName, String paramsJson, RequestCallBack callback) {
        // 获取访问路径
        DBUtil dbUtil = new DBUtil();
        // Unknown service names are dropped silently, and callback is never invoked.
        ServiceInfo serviceInfo = (ServiceInfo) dbUtil.findObj(ServiceInfo.class, "service_name", "=", serviceName);
        if (serviceInfo != null) {
            String service_url = serviceInfo.getCall_path();
            Log.v("callService", "service_url--->" + service_url);
            callServiceUrl(context, service_url, paramsJson, callback);
        }
    }


    /**
     * 调用服务
     */
    public static <T> void callService(Context context, String serviceName, String paramsJson, boolean isUpload, RequestCallBack callback) {
        // 获取访问路径
        DBUtil dbUtil = new DBUtil();
        // Same lookup, then the isUpload overload, so requests on this path carry no check_code.
        ServiceInfo serviceInfo = (ServiceInfo) dbUtil.findObj(ServiceInfo.class, "service_name", "=", serviceName);
        if (serviceInfo != null) {
            String service_url = serviceInfo.getCall_path();
            Log.v("callService", "service_url--->" + service_url);
            callServiceUrl(context, service_url, paramsJson, isUpload, callback);
        }
    }


    /**
     * 调用服务
     */
    public static <T> void callService(Context context, String serviceName, Map<String, Object> paramMap, RequestCallBack callback) {
        // 输入参数
        String paramsJson = JSON.toJSONString(paramMap);
        Log.e("TAG111111", paramsJson);
        // The serialized map becomes both the "in" value and the check_code input through the
        // name-based callService.
        callService(context, serviceName, paramsJson, callback);
    }

    /**
     * 检查返回结果，失败时提示
     */
    public static boolean checkResultToast(final Context context, String resultStr) {
        // Returns true only for retCode 0. Code 10101 shows an AlertDialog with retMsg whose
        // onFirst handler dismisses it, any other code shows retMsg in a toast, and an empty reply
        // shows a network hint.
        boolean res = false;
        if (!Utils.isNull(resultStr)) {
            JSONObject jsonObject = JSON.parseObject(resultStr);
            int retCode = jsonObject.getInteger("retCode");
            String retMsg = jsonObject.getString("retMsg");
            if (retCode == 0) {
                res = true;
            } else if (retCode == 10101) {
                AlertDialog.showDialog(context, "提示", retMsg, "确定", "", "", false,
                        false, new AlertDialogListener() {

                            @Override
                            public void onSecond(DialogInterface dialog) {
                            }

                            @Override
                            public void onFirst(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                // A duration of 1 is the value of Toast.LENGTH_LONG.
                Toast toast = Toast.makeText(context, retMsg, 1);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(context, "请求失败，请检查网络", 1);
            toast.show();
        }
        return res;
    }

    /**
     * The reply as JSON, or null when it can't be parsed or carries no retCode.
     */
    public static JSONObject parseReply(String resultStr) {
        // For example, {"retCode":0} is returned as parsed, {"msg":"x"} gives null because it has
        // no retCode, and text that fastjson cannot parse throws and also gives null.
        try {
            JSONObject object = JSON.parseObject(resultStr);
            return object == null || object.getInteger("retCode") == null ? null : object;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 检查返回结果
     */
    public static boolean checkResult(Context context, String resultStr) {
        boolean res = false;
        if (!Utils.isNull(resultStr)) {
            JSONObject object = JSON.parseObject(resultStr);
            // getIntValue reads a missing retCode as 0, so a non-empty reply without one counts as
            // success. Unlike checkResultToast, this method shows nothing to the user.
            int retCode = object.getIntValue("retCode");
            String retMsg = object.getString("retMsg");
            System.out.println("retCode=" + retCode + ";retmsg=" + retMsg);
            if (retCode == 0) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 生成CheckCode
     */
    public static String getCheckCode(Context context, String paramsJson) {
        // Joins package name, app_sign, version name, device and paramsJson with no separators,
        // and returns MD5Util.encode of that text.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        String app_package = context.getPackageName();
        String device = "android";
        // For package com.a, version 1.0 and paramsJson {"k":1}, the text is
        // com.a1234561.0android{"k":1}. A null paramsJson adds the four letters "null" instead.
        String srcString = app_package  + app_sign + version + device + paramsJson;
        Log.e("TAG", "sessionId----" + srcString);
        String signature = MD5Util.encode(srcString);
        Log.e("TAG", "sessionId----" + signature);
        return signature;
    }
}
