/*
 * Renders a ScrollView's whole content into one RGB_565 bitmap on a white background and, when a
 * path is given, writes it as a JPEG file. The bitmap is returned whether or not the save worked.
 */
package com.fenlavan.app.identify.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图
 */
public class ScreenShoot {

    /**
     * 截取 ScrollView 的全部内容(包括未显示在屏幕上的部分)，按 JPEG 质量 quality 保存到 picPath
     *
     * @return 截取的图片
     */
    public static Bitmap getScrollViewBitmap(ScrollView scrollView, String picPath, int quality) {
        // Summing the children's laid-out heights covers content scrolled off screen; before
        // layout the sum is 0.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Both sides are kept at least 1 because createBitmap rejects a zero width or height, as
        // with a view that has not been laid out yet.
        int width = Math.max(scrollView.getWidth(), 1);
        height = Math.max(height, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the canvas is filled white first; areas the views leave undrawn
        // then come out white instead of black.
        canvas.drawColor(Color.WHITE);
        // 子 View 按布局位置画出，结果从内容顶部开始，与当前滚动位置无关
        scrollView.draw(canvas);
        // Quality is clamped, so 120 becomes 100 and −5 becomes 0.
        savePic(bitmap, picPath, Math.max(0, Math.min(100, quality)));
        return bitmap;
    }

    private static void savePic(Bitmap bitmap, String picPath, int quality) {
        if (Utils.isNull(picPath)) {
            return;
        }
        File file = new File(picPath);
        File dir = file.getParentFile();
        // Missing parent folders are created. If that fails, the FileOutputStream below throws and
        // the error is only logged.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            Log.e("ScreenShoot", "保存截图失败：" + picPath, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
