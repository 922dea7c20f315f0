package com.fenlavan.app.library.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A solid colour bar drawn under the selected tab of a FixedIndicatorView.
 */
public class ColorBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    /**
     * @param color bar colour
     * @param size  bar height in px
     */
    public ColorBar(Context context, int color, int size) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.height = size;
    }

    /**
     * Draws the bar along the bottom of the given tab bounds.
     */
    public void draw(Canvas canvas, float left, float right, int bottom) {
        canvas.drawRect(left, bottom - height, right, bottom, paint);
    }
}
