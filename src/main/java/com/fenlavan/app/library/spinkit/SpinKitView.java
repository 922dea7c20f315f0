/*
 * Draws a ring of twelve dots whose brightest dot steps one place clockwise every 80 ms, with each
 * earlier dot fainter. The frame is worked out on every onDraw from the uptime clock, so no
 * animation state is stored. onDraw schedules its own next frame with postInvalidateDelayed only
 * while isShown() holds, so a hidden view stops redrawing until it is invalidated again.
 */
package com.fenlavan.app.library.spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fenlavan.app.identify.R;

/**
 * 加载中的转圈视图：一圈 12 个圆点，亮点沿圆周转动，后面的点逐渐变淡。
 * 只有在显示时才继续重绘，隐藏或离开窗口后动画自然停止。
 */
public class SpinKitView extends View {

    private static final int DOTS = 12;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.library_theme);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置圆点颜色（颜色值，不是资源 id）
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40dp square, e.g. 120px at density 3; resolveSize lets an EXACTLY spec
        // override it and an AT_MOST spec cap it.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The dot radius is a twelfth of the side and the ring radius leaves one dot radius of
        // margin, so a 120px side gives 10px dots on a 50px ring, which stays inside the padding
        // box.
        float dot = size / 12f;
        float radius = size / 2f - dot;
        // Frame number mod 12 picks the lead dot: at uptime 1000 ms, 1000/80 = 12 and 12 % 12 = 0,
        // so dot 0 at the top leads.
        int head = (int) ((SystemClock.uptimeMillis() / FRAME_MS) % DOTS);
        for (int i = 0; i < DOTS; i++) {
            // 亮点 head 最亮，往回数的点逐个变淡
            int age = (head - i + DOTS) % DOTS;
            // Age 0 gives 255 and age 11 gives 255*1/12 = 21, so brightness falls linearly from
            // full to about a twelfth.
            int alpha = 255 * (DOTS - age) / DOTS;
            paint.setColor(color);
            // Multiplies by the colour's own alpha, so a half-transparent colour stays at most
            // half opaque; setColor comes first because it also sets alpha.
            paint.setAlpha(alpha * Color.alpha(color) / 255);
            // Subtracting π/2 puts dot 0 at the top; since canvas y grows downward, rising indexes
            // run clockwise.
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
        if (isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
