/*
 * Loads images as RGB_565 bitmaps and scales bitmaps down to pixel limits. ratio round-trips the
 * bitmap through a full-quality JPEG byte array, reading the bounds first and then decoding once
 * with a sample size. Both are instance methods but keep no state.
 */
package com.fenlavan.app.identify.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片读取与按尺寸压缩
 */
public class ImageFactory {

    /**
     * 读取本地图片
     */
    public Bitmap getBitmap(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imgPath, opts);
    }

    /**
     * 按像素尺寸压缩：图片宽高超过 pixelW × pixelH 时按比例采样缩小，否则只重新编码
     */
    public Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        if (image == null) {
            return null;
        }
        // Encoding to JPEG at quality 100 gives a byte stream that BitmapFactory can decode with a
        // sample size; any transparency is lost at this step.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] data = os.toByteArray();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int sampleSize = 1;
        // Only the longer side is compared with its limit, and a square counts as tall. A
        // 3000×2000 image with pixelW 1000 gives 3000 / 1000 = 3, which the decoder takes down to
        // the power of two 2. Non-positive limits leave the sample at 1.
        if (w > h && w > pixelW && pixelW > 0) {
            sampleSize = (int) (w / pixelW);
        } else if (w <= h && h > pixelH && pixelH > 0) {
            sampleSize = (int) (h / pixelH);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opts);
        // If the second decode fails, the caller still gets the untouched input bitmap.
        return bitmap != null ? bitmap : image;
    }
}
