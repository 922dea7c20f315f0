/*
 * A Gallery that transforms each child as it is drawn, based on how far the child's center is from
 * the content center. That offset is divided by the action distance and clamped to -1..1, and this
 * one number drives alpha, saturation, Y rotation and scale together. The setters store their
 * value and call invalidate, so the next draw uses it. Saturation goes through a hardware-layer
 * paint and is cached per child, so a layer changes only when the rounded value moves.
 */
package com.fenlavan.app.identify.view.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 画廊式封面流：居中项正常显示，两侧的项按离中心的距离变透明、变灰、缩小并绕 Y 轴旋转。
 * 距中心超过 actionDistance 的项效果最大；actionDistance 取 Integer.MAX_VALUE 时所有项都按居中显示。
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    private float unselectedAlpha = 0.3f;
    private float unselectedSaturation = 0.0f;
    private float unselectedScale = 0.75f;
    private int maxRotation = 75;
    private int actionDistance = 0; // 0 表示按本 View 宽度的一半
    private final Camera transformationCamera = new Camera();
    /**
     * Last rounded saturation set on each child's layer. The weak keys let an entry disappear once
     * its view is no longer referenced elsewhere.
     */
    private final Map<View, Float> appliedSaturation = new WeakHashMap<>();

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this flag Gallery never asks getChildStaticTransformation about its children, so
        // none of the effects would be drawn.
        setStaticTransformationsEnabled(true);
    }

    /**
     * 非居中项的透明度 0-1
     */
    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        // Also hands the value to Gallery, so its stored value matches this field.
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
        invalidate();
    }

    /**
     * 非居中项的饱和度 0(灰色)-1(原色)
     */
    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        invalidate();
    }

    /**
     * 非居中项的最大旋转角度
     */
    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
        invalidate();
    }

    /**
     * 效果从中心到最大所经过的距离(像素)
     */
    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // Defaults to half the width, and is at least 1 so a zero width before layout cannot cause
        // a division by zero.
        int distance = actionDistance > 0 ? actionDistance : Math.max(1, getWidth() / 2);
        // Example: width 1080 with no padding gives center 540 and distance 540; a child centered
        // at 810 gets amount 0.5. Children farther away than the distance stay at ±1.
        float amount = Math.min(1f, Math.max(-1f, (childCenter - center) / (float) distance));
        float abs = Math.abs(amount);

        // The Transformation object is reused, so clear stops values from the previous child
        // carrying over. TYPE_BOTH makes both the alpha and the matrix take effect.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);

        // 透明度
        if (unselectedAlpha != 1f) {
            // With amount 0.5 and unselectedAlpha 0.3: 1 - 0.5 * 0.7 = 0.65.
            t.setAlpha(1f - abs * (1f - unselectedAlpha));
        }

        // 饱和度：通过图层画笔的颜色矩阵
        applySaturation(child, 1f - abs * (1f - unselectedSaturation));

        // 旋转与缩放
        Matrix matrix = t.getMatrix();
        float halfW = child.getWidth() / 2f;
        float halfH = child.getHeight() / 2f;
        if (maxRotation != 0) {
            transformationCamera.save();
            // Children to the right (positive amount) turn by a negative angle; amount 0.5 with
            // maxRotation 75 gives -37.5 degrees.
            transformationCamera.rotateY(-maxRotation * amount);
            transformationCamera.getMatrix(matrix);
            transformationCamera.restore();
            // Camera rotates about the origin; translating by half the child size before and after
            // moves the pivot to the child's center.
            matrix.preTranslate(-halfW, -halfH);
            matrix.postTranslate(halfW, halfH);
        }
        if (unselectedScale != 1f) {
            float scale = 1f - abs * (1f - unselectedScale);
            // Applied after the rotation and scales about the child's center; amount 0.5 with
            // unselectedScale 0.75 gives 0.875.
            matrix.postScale(scale, scale, halfW, halfH);
        }
        // Returning true tells the parent to apply t when it draws this child.
        return true;
    }

    /**
     * 只在饱和度变化时更新图层画笔，避免每次绘制都触发重绘
     */
    private void applySaturation(View child, float saturation) {
        // Rounds to steps of 0.05, so 0.43 becomes 9/20 = 0.45; small scroll movements then do not
        // rebuild the layer.
        float rounded = Math.round(saturation * 20f) / 20f;
        Float last = appliedSaturation.get(child);
        if (last != null && last == rounded) {
            return;
        }
        // A child that never had a filter and is at full saturation needs nothing, so it is not
        // even recorded.
        if (last == null && rounded >= 1f) {
            return;
        }
        appliedSaturation.put(child, rounded);
        if (rounded >= 1f) {
            // At full saturation the layer is removed rather than kept with an identity filter.
            child.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(rounded);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
