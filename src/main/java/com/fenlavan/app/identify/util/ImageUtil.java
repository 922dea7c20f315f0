/*
 * Shows images in an ImageView through the xUtils x.image() loader and converts local files and
 * bitmaps to and from Base64 strings. Every display overload only builds ImageOptions and passes
 * them to bind, which deals with a null view or blank URL before any load starts. imageToBase64
 * passes small files through byte for byte. Larger ones go through decodeSampled, which halves the
 * size in powers of two until the long side fits, and then bitmapToBase64. No instance state is
 * kept; the constants fix the size thresholds.
 */
package com.fenlavan.app.identify.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：用 xUtils 把网络地址或本地路径的图片显示到 ImageView，图片与 Base64 互转、压缩
 */
public class ImageUtil {

    /** 上传前压缩：文件超过该大小才重新编码 */
    private static final long MAX_UPLOAD_FILE = 200 * 1024;
    /** 压缩/预览时图片长边的上限 */
    private static final int MAX_SIDE = 1280;
    /**
     * Long-side limit for getBitmapFromBitmapFactory previews. Like MAX_SIDE it is an upper bound
     * reached by halving, so results often fall well below it.
     */
    private static final int PREVIEW_SIDE = 800;

    public static void display(ImageView imageView, String url, ImageView.ScaleType scaleType) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(scaleType)
                .build();
        // A defaultRes of 0 tells bind there is no placeholder to show when the URL is blank.
        bind(imageView, url, options, 0, null);
    }

    /**
     * @param defaultRes 加载中和加载失败时显示的图片
     */
    public static void display(ImageView imageView, String url, ImageView.ScaleType scaleType, int defaultRes) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(scaleType)
                .setLoadingDrawableId(defaultRes)
                .setFailureDrawableId(defaultRes)
                .build();
        // The same resource serves as the loading and failure image. bind also sets it directly
        // when the URL is blank, since no load is started then.
        bind(imageView, url, options, defaultRes, null);
    }

    /**
     * 按给定宽高(像素)解码后显示，用于本地大图的缩略显示
     */
    public static void display(ImageView imageView, String url, ImageView.ScaleType scaleType, int width, int height) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(scaleType)
                .setSize(width, height)
                .build();
        // The width and height go to ImageOptions.setSize, which the loader uses as the target
        // decode size instead of the full image size.
        bind(imageView, url, options, 0, null);
    }

    /**
     * @param isCircle 为 true 时裁成圆形(头像)
     */
    public static void display(ImageView imageView, String url, boolean isCircle, int defaultRes) {
        // Circular images use CENTER_CROP so the circle is filled; the others use FIT_CENTER,
        // which shows the whole image inside the view.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(isCircle ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER)
                .setCircular(isCircle)
                .setLoadingDrawableId(defaultRes)
                .setFailureDrawableId(defaultRes)
                .build();
        bind(imageView, url, options, defaultRes, null);
    }

    /**
     * 显示图片并回调结果；无论成功失败都会回调 onFinished
     */
    public static void display(ImageView imageView, String url, ImageView.ScaleType scaleType, int defaultRes,
                               Callback.CommonCallback<Drawable> callback) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(scaleType)
                .setLoadingDrawableId(defaultRes)
                .setFailureDrawableId(defaultRes)
                .build();
        bind(imageView, url, options, defaultRes, callback);
    }

    private static void bind(ImageView imageView, String url, ImageOptions options, int defaultRes,
                             Callback.CommonCallback<Drawable> callback) {
        // With a null view the method returns at once, and the callback, if any, is never invoked.
        if (imageView == null) {
            return;
        }
        if (Utils.isNull(url)) {
            // 没有地址：显示默认图，回调按加载失败处理
            if (defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            }
            if (callback != null) {
                // onFinished follows onError, so callers see the same sequence as after a real
                // failed load.
                callback.onError(new IllegalArgumentException("image url is empty"), false);
                callback.onFinished();
            }
            return;
        }
        if (callback != null) {
            // The URL is trimmed, so stray spaces in stored addresses do not change the request.
            x.image().bind(imageView, url.trim(), options, callback);
        } else {
            x.image().bind(imageView, url.trim(), options);
        }
    }

    /**
     * 本地图片转 Base64(不换行)。大图先缩小并按 JPEG 压缩；文件不存在或读取失败返回 null
     */
    public static String imageToBase64(String path) {
        if (Utils.isNull(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // Only files over 204,800 bytes are re-encoded, because the test is strictly greater. If
        // decoding fails, control falls through and the raw file bytes are encoded instead.
        if (file.length() > MAX_UPLOAD_FILE) {
            Bitmap bitmap = decodeSampled(path, MAX_SIDE);
            if (bitmap != null) {
                return bitmapToBase64(bitmap, 80);
            }
        }
        try {
            // Small files keep their own format and bytes; only the Base64 wrapping is added.
            return Base64.encodeToString(readFile(file), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bitmap 按 JPEG 压缩(quality 0-100)后转 Base64(不换行)
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64 文本转 Bitmap，失败返回 null
     */
    public static Bitmap Base64toBitmap(String base64) {
        if (Utils.isNull(base64)) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts text split across lines. Malformed Base64 throws
            // IllegalArgumentException, which is caught below, while valid Base64 that is not an
            // image makes decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bitmap 占用的字节数
     */
    public static long getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // This counts the whole memory block behind the bitmap, which can exceed width × height ×
        // bytes per pixel when the block was reused for a smaller image.
        return bitmap.getAllocationByteCount();
    }

    /**
     * 读取本地图片用于预览，长边缩到 800 像素以内
     */
    public static Bitmap getBitmapFromBitmapFactory(String path) {
        if (Utils.isNull(path)) {
            return null;
        }
        return decodeSampled(path, PREVIEW_SIDE);
    }

    /**
     * Reads only the bounds first, then doubles the sample until the long side fits. A 4000 px
     * side with maxSide 1280 goes 4000, 2000, 1000, so the sample is 4. If the bounds can't be
     * read, the sample stays 1 and the final decode returns null.
     */
    static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        while (longSide / sample > maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer starts at the file length, so a typical file is copied without the buffer
            // having to grow.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the file handle even when a read throws.
            in.close();
        }
    }
}
