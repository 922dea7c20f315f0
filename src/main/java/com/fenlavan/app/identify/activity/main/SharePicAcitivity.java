/*
 * Shows a list of images passed in the launching intent's "urls" extra, stacked in a scroll view,
 * and shares the whole view as one picture to the WEIXIN_CIRCLE platform through Umeng. Each image
 * is taken from the FILE_CACHE/orderPic cache or downloaded into it, and the loading dialog is
 * dismissed once fileArr holds as many paths as urls. Tapping shareTV captures the scroll view
 * into a bitmap, and a background task wraps it as a UMImage before ShareAction runs. A successful
 * share returns RESULT_OK, records points on the server and closes the screen; a failed share just
 * closes it.
 */
package com.fenlavan.app.identify.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.Constants;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageFactory;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.ScreenShoot;
import com.fenlavan.app.identify.util.Utils;
import com.umeng.social.tool.UMImageMark;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.task.AbsTask;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_share_pic)
public class SharePicAcitivity extends BaseActivity {

    @ViewInject(R.id.shareTV)
    private TextView shareTV;

    @ViewInject(R.id.titleImage)
    private ImageView titleImage;

    @ViewInject(R.id.catchwordTV)
    private TextView catchwordTV;
    @ViewInject(R.id.factoryInfoTV)
    private TextView factoryInfoTV;

    @ViewInject(R.id.picLayout)
    private LinearLayout picLayout;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    private ArrayList<String> urls;
    private ArrayList<String> fileArr;

    /**
     * Size threshold for sharing: the captured bitmap is rescaled once getBitmapSize divided by
     * this value exceeds 2.
     */
    private static long picMax = 256000;

    private ImageView[] imageViews;
    private UMImage imagelocal;

    private String catchword;
    private String spread_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.white, true);
        initHeader("分享照片", false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // urls stays null when the intent has no extras, which is why later uses check for
            // null.
            urls = bundle.getStringArrayList("urls");
        }

        // Holds the local path of every image that is on disk; its size is compared with
        // urls.size() to know when every image is ready.
        fileArr = new ArrayList<>();

        showDialogLoadView("载入中");
        // An empty or missing list has nothing to wait for, so the loader is removed at once.
        if (urls != null && urls.size() > 0) {
            imageViews = new ImageView[urls.size()];
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                downloadImagesByUrl(url);
            }
        } else {
            removeLoadView();
        }

        shareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh name is generated on every tap, so earlier captures are not overwritten.
                String fileName = Utils.genFileName() + ".jpg";
                String picPath = Constants.FILE_CACHE + "/sharePic/" + fileName;
                File file = new File(Constants.FILE_CACHE + "/sharePic/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // JPEG quality drops by 13 per image to keep long captures smaller, e.g. 3 images
                // give 100 - 39 = 61, and no list gives 100.
                int quality = (100-(urls == null ? 0 : urls.size())*13);
                Bitmap picBitmap = ScreenShoot.getScrollViewBitmap(scrollView, picPath,quality);
                share(picBitmap);
            }
        });
    }

    private void share(final Bitmap picBitmap) {
        showDialogLoadView();
        // The bitmap work runs off the UI thread; imagelocal is set there and read in onSuccess,
        // so sharing must not start before doBackground returns.
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {

                Log.i("picBitmap", "图片大小"+ImageUtil.getBitmapSize(picBitmap));
                Bitmap sImageBitmap = picBitmap;
                if((ImageUtil.getBitmapSize(picBitmap)/picMax)>2){
                    // Dividing by 0.5 doubles each side, e.g. a 1080x3000 capture passes 2160x6000
                    // to ImageFactory.ratio.
                    float width = (float) (picBitmap.getWidth() / 0.5);
                    float height = (float) (picBitmap.getHeight() / 0.5);
                    sImageBitmap = new ImageFactory().ratio(picBitmap, width, height);
                }
                UMImageMark image = new UMImageMark();
                image.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                image.setMarkBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.ic_launcher));

                //本地图片分享
                imagelocal = new UMImage(SharePicAcitivity.this,sImageBitmap);
                // JPEG is used when Umeng compresses the image, and the same bitmap doubles as the
                // thumbnail.
                imagelocal.compressFormat = Bitmap.CompressFormat.JPEG;
                imagelocal.setThumb(new UMImage(SharePicAcitivity.this, sImageBitmap));
                return null;
            }

            @Override
            protected void onSuccess(String result) {
                new ShareAction(SharePicAcitivity.this).withMedia(imagelocal)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).share();
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                Toast.makeText(SharePicAcitivity.this, "非常抱歉，分享失败", Toast.LENGTH_LONG).show();
                // A failed preparation closes the screen, so the user must reopen it to try again.
                finish();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                // Runs after both success and error, so the dialog from share() is always removed.
                removeLoadView();
            }
        });
    }

    //分享回调函数
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SharePicAcitivity.this, "分享成功", Toast.LENGTH_LONG).show();
            // The result is set before finish() so the caller receives RESULT_OK; points are
            // recorded only on this path.
            setResult(RESULT_OK);
            //分享记录积分
            insertPoint();
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SharePicAcitivity.this, "非常抱歉，分享失败", Toast.LENGTH_LONG).show();
            finish();//错误的话不给与积分
        }

        // Cancelling leaves the screen open so the user can share again.
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Posts point type "5" with the user, company and factory ids from local storage, sending
     * empty strings when they are missing, to the "insertPoint" service.
     */
    private void insertPoint() {
        Map<String, Object> params = new HashMap<>();
        params.put("pointId", "5");
        params.put("userId", mLocalStorage.getString("user_id", ""));
        params.put("companyId", mLocalStorage.getString("company_id", ""));
        params.put("factoryId", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(this, "insertPoint", params, new RequestCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so the header follows the latest stored values; a spread image wins
        // over the catchword, and when both are empty the views keep their layout defaults.
        catchword = mLocalStorage.getString("catchword","");
        spread_image = mLocalStorage.getString("spread_image","");
        if(!Utils.isNull(spread_image)){
            ImageUtil.display(titleImage, spread_image, ImageView.ScaleType.FIT_XY,R.drawable.bg_share_title);
            catchwordTV.setVisibility(View.GONE);
            factoryInfoTV.setVisibility(View.GONE);
        }else if(!Utils.isNull(catchword)) {
            catchwordTV.setVisibility(View.VISIBLE);
            factoryInfoTV.setVisibility(View.VISIBLE);
            catchwordTV.setText(catchword);
            factoryInfoTV.setText("");
        }
    }

    /**
     * 下载图片（已缓存则直接显示）
     */
    public void downloadImagesByUrl(String url) {
        // The kept part includes the leading slash, e.g. ".../x/b.jpg" gives "/b.jpg" and so
        // FILE_CACHE + "/orderPic/b.jpg".
        String fileName = url
                .substring(url.lastIndexOf("/"));
        final String filePath = Constants.FILE_CACHE + "/orderPic" + fileName;
        // A cache hit is shown at once and gets no callback, so the completion check has to be
        // repeated here.
        if (new File(filePath).exists()) {
            fileArr.add(filePath);
            loadFile(filePath);
            if (urls.size() == fileArr.size()) {
                removeLoadView();
            }
        } else {
            File file = new File(Constants.FILE_CACHE + "/orderPic");
            if (!file.exists()) {
                file.mkdirs();
            }
            RequestParams entity = new RequestParams(url);
            // The download is written straight to the cache path, so the next visit takes the
            // cached branch.
            entity.setSaveFilePath(filePath);
            x.http().get(entity,
                    new org.xutils.common.Callback.CommonCallback<File>() {

                        @Override
                        public void onSuccess(File result) {
                            LogUtil.e("onSuccess：" + result.getAbsolutePath());
                            fileArr.add(filePath);
                            loadFile(filePath);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogUtil.e("onError ");
                            Toast.makeText(x.app(), "网络错误，下载失败", Toast.LENGTH_SHORT)
                                    .show();
                            // After an error, fileArr can no longer reach urls.size(), so the
                            // loader is removed here instead of in onFinished.
                            removeLoadView();
                        }

                        @Override
                        public void onCancelled(
                                org.xutils.common.Callback.CancelledException cex) {
                            LogUtil.e("onCancelled ");
                            removeLoadView();
                        }

                        @Override
                        public void onFinished() {
                            LogUtil.e("onFinished ");
                            // Runs after success, error or cancel; only the last image to arrive
                            // closes the loader.
                            if (urls.size() == fileArr.size()) {
                                removeLoadView();
                            }
                        }
                    });
        }
    }

    private void loadFile(String filePath) {

        Bitmap ib = new ImageFactory().getBitmap(filePath);
        // Worked example: a 1080px screen at density 3 gives 1080 - 60 = 1020px; an 800x1200 image
        // then gets height 1020 * 1200 / 800 = 1530, keeping its aspect ratio.
        int width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(20);// 屏幕宽度-两边各10dp
        int height = width * ib.getHeight() / ib.getWidth();

        Log.i("ImageFactory", "width" + width + ";;;;height=" + height);
        LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutPar.bottomMargin = DensityUtil.dip2px(20);// 底边距
        layoutPar.leftMargin = DensityUtil.dip2px(10);// 左边距
        layoutPar.rightMargin = DensityUtil.dip2px(10);// 右边距
        layoutPar.width = width;
        layoutPar.height = height;

        ImageView image_example = new ImageView(mContext);
        image_example.setLayoutParams(layoutPar);
        // Views are appended in the order images become ready, so downloaded images appear by
        // completion time rather than by their order in urls.
        picLayout.addView(image_example);

        ImageUtil.display(image_example, "file://" + filePath, ImageView.ScaleType.FIT_XY, 1020, 1814);
    }
}
