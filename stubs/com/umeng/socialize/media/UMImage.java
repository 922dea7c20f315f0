package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's UMImage: an image to share, given by URL or as a bitmap, with
 * an optional thumbnail and the format a bitmap would be compressed to.
 */
public class UMImage {

    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private final String url;
    private final Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        String src = url != null ? url
                : bitmap == null ? "no image" : "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + compressFormat;
        return thumb == null ? src : src + " (thumb " + thumb + ")";
    }
}
