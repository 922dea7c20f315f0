/*
 * Compares the installed app's version code with a code from the server and, when asked, downloads
 * a new APK, checks it and starts the system installer. The constructor reads both codes,
 * checkVersion compares them, and downLoadApk runs the download, verifyApk and installApk in that
 * order on a worker thread while a progress dialog shows whole megabytes. The context must be a
 * SplashActivity, which is closed after the installer is launched.
 */
package com.fenlavan.app.identify.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.fenlavan.app.identify.SplashActivity;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppUpdata {
    public int appVersionCode;
    public int serviceVersionCode;
    private SplashActivity context;

    public AppUpdata(Context pContext, String version) {
        // The cast throws ClassCastException for any other Context type, and parseInt throws
        // NumberFormatException if version is not a whole number.
        context = (SplashActivity) pContext;
        serviceVersionCode = Integer.parseInt(version);
        appVersionCode = getVersionCode(pContext);
        Log.e("TAGupdata", serviceVersionCode + ":" + appVersionCode);
    }

    private int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionCode;
    }

    //获取软件版本号，对应AndroidManifest.xml下android:versionCode
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Asks the package manager about this app's own package; on failure the exception is
            // printed and null is returned.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    public boolean checkVersion() {
        // Only an exact match counts as current, so a server code lower than the installed one
        // also yields false.
        if (appVersionCode == serviceVersionCode) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 下载APK
     * */
    public void downLoadApk(final String url) {
        final ProgressDialog pd;    //进度条对话框
        // The dialog is built and shown on the calling thread before the worker starts; it cannot
        // be cancelled, so it stays up until one of the dismiss calls below.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        // The format prints the current and maximum progress values, which getFileFromServer sets
        // in whole megabytes.
        pd.setProgressNumberFormat("%1d M/%2d M");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // getFileFromServer returns null when storage is not mounted. verifyApk then
                    // throws, and the catch below logs it and closes the progress dialog.
                    File file = getFileFromServer(url, pd);
                    // Verification comes before installation, so a file whose package name or
                    // signature differs is deleted and never handed to the installer.
                    verifyApk(file);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                    // Closes the splash screen once the installer intent has been sent.
                    context.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();
    }

    //从服务器中下载APK
    public static File getFileFromServer(String apkpath, ProgressDialog pb) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        Log.e("TAG", "开始下载");
        // Downloads only when external storage reports MEDIA_MOUNTED; otherwise returns null
        // without opening a connection.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            URL url = new URL(apkpath);
            Log.e("TAG", "获取路径");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                // The maximum set next is the content length in whole megabytes by integer
                // division: 5,242,880 bytes gives 5, while a length under 1 MB or an unknown
                // length of -1 gives 0.
                conn.setConnectTimeout(5000);
                //获取到文件的大小
                pb.setMax(conn.getContentLength() / 1024 / 1024);
                is = conn.getInputStream();
                // The file goes to the root of external storage under a fixed name, replacing any
                // earlier download there.
                File file = new File(Environment.getExternalStorageDirectory(), "app-release.apk");
                fos = new FileOutputStream(file);
                Log.e("TAG", "获取路径创建文件0");
                bis = new BufferedInputStream(is);
                Log.e("TAG", "获取路径创建文件1");
                byte[] buffer = new byte[1024];
                int len;
                //当前进度值
                int total = 0;
                Log.e("TAG", "获取路径创建文件2");
                // Reads in 1024-byte chunks; progress is the running byte total in whole
                // megabytes, so at 3,500,000 bytes the bar shows 3.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    Log.e("TAG", "开始下载" + total / 1024 / 1024);
                    pb.setProgress(total / 1024 / 1024);
                }
                Log.e("TAG", "获取路径创建文件3");
                // These closes cover the success path; the finally block closes again quietly,
                // which also releases the streams when a read or write throws.
                fos.close();
                bis.close();
                is.close();
                Log.e("TAG", "apk文件存在");
                return file;
            } finally {
                closeQuietly(fos);
                closeQuietly(bis);
                closeQuietly(is);
                conn.disconnect();
            }
        } else {
            Log.e("TAG", "apk文件不存在");
            return null;
        }
    }


    /**
     * Skips null and prints rather than rethrows any close failure, so cleanup in a finally block
     * cannot replace the exception already in flight.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //校验下载的Apk与当前应用包名及签名一致
    private void verifyApk(File file) throws Exception {
        // Compares the downloaded archive's package name and signing certificates with those of
        // the installed app.
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // A null archive means the file could not be parsed as a package; any mismatch deletes the
        // file and throws SecurityException, which downLoadApk catches.
        if (archive == null || !context.getPackageName().equals(archive.packageName)
                || !Arrays.equals(archive.signatures, installed.signatures)) {
            file.delete();
            throw new SecurityException("apk signature mismatch");
        }
    }

    //安装Apk
    protected void installApk(File file) {
        Log.e("TAG", "开始安装apk");
        Intent intent = new Intent();
        //执行动作
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.fenlavan.app.identify.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        Log.e("TAG", "安装apk");
        context.startActivity(intent);
    }
}
