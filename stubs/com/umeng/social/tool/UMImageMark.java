package com.umeng.social.tool;

import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's UMImageMark: a watermark description (the mark bitmap and
 * where it sits, as Gravity flags) for a shared picture.
 */
public class UMImageMark {

    private int gravity;
    private Bitmap markBitmap;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setMarkBitmap(Bitmap markBitmap) {
        this.markBitmap = markBitmap;
    }
}
