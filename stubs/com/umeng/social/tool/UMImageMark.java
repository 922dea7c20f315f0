package com.umeng.social.tool;

import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's UMImageMark: a watermark description (the mark bitmap and
 * where it sits, as Gravity flags) for a shared picture. Nothing is shared here, so no mark is
 * drawn and nothing is kept.
 */
public class UMImageMark {

    public void setGravity(int gravity) {
    }

    public void setMarkBitmap(Bitmap markBitmap) {
    }
}
