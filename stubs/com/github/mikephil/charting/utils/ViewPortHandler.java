// Stand-in for MPAndroidChart's view port handler. Written for this build.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of a chart the data is drawn in, in pixels. Handed to value formatters.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
