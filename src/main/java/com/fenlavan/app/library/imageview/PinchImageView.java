/*
 * Lets the user zoom the image in and pan it by drawing it through a MATRIX made of two parts. The
 * first is a base matrix, taken when zooming starts, that reproduces what the original scale type
 * showed. The second is a zoom matrix built up from gestures. Pinches, double taps and drags all
 * change zoomMatrix, then keepInside corrects the position and applyMatrix draws base followed by
 * zoom. A non-null restoreScaleType marks the zoomed state. resetZoom clears it and puts back the
 * saved scale type.
 */
package com.fenlavan.app.library.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片：两指捏合缩放（1 到 4 倍），双击在 1 倍和 2 倍之间切换，放大后单指拖动，
 * 单击触发点击监听。未放大时按原来的 ScaleType 显示。
 */
public class PinchImageView extends ImageView {

    /**
     * Upper bound for the total scale; zoomBy clamps scale times factor into the range 1 to
     * MAX_SCALE.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Captured by beginZoom so that 1x in MATRIX mode matches the layout of the original scale
     * type.
     */
    private Matrix baseMatrix;
    /**
     * Gesture scaling and panning, applied after baseMatrix in view content coordinates.
     */
    private Matrix zoomMatrix;
    /**
     * Holds the scale type to restore; non-null only while in zoomed MATRIX mode.
     */
    private ScaleType restoreScaleType;
    /**
     * Total zoom relative to baseMatrix, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector keep reporting taps and scrolls for
                // the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout, so a double tap does not also
                // click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // negating them moves the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时拖动图片，不让外层（如 ViewPager）翻页
        if (getParent() != null) {
            // While zoomed or multi-touch the parent may not intercept; at 1x a one-finger drag
            // still reaches the parent.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // 父类构造时也会调用，那时缩放状态还未建立
        if (zoomMatrix != null) {
            // Any zoom and pan from the old image is dropped before the new one is shown.
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (restoreScaleType != null) {
            // 放大中：记下来，缩回 1 倍时使用
            restoreScaleType = scaleType;
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base matrix was taken at the old size, so the zoom is cleared.
        resetZoom();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable d = getDrawable();
        // Skips images with no intrinsic size (a negative size means none) and views not yet laid
        // out, since keepInside needs both.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        if (restoreScaleType == null) {
            beginZoom();
        }
        // Example: scale 3 and factor 2 give target 4 after clamping, so step is 4/3 and postScale
        // brings the total to exactly 4.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float step = target / scale;
        scale = target;
        zoomMatrix.postScale(step, step, focusX, focusY);
        // The small tolerance treats float drift near 1 as unzoomed and returns to the original
        // scale type, dropping any pan.
        if (scale <= 1.001f) {
            resetZoom();
            return;
        }
        keepInside();
        applyMatrix();
    }

    /**
     * 以当前显示位置为基准切到 MATRIX 方式
     */
    private void beginZoom() {
        restoreScaleType = getScaleType();
        Drawable d = getDrawable();
        if (restoreScaleType == ScaleType.FIT_XY) {
            // FIT_XY stretches the drawable bounds instead of using a draw matrix, so the fill
            // mapping from intrinsic size to the padded area is built here.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                            getHeight() - getPaddingTop() - getPaddingBottom()), Matrix.ScaleToFit.FILL);
        } else {
            baseMatrix.set(getImageMatrix());
        }
        zoomMatrix.reset();
        scale = 1f;
        // Calls super so the override does not just store MATRIX as the type to restore.
        super.setScaleType(ScaleType.MATRIX);
    }

    private void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        if (restoreScaleType != null) {
            ScaleType type = restoreScaleType;
            restoreScaleType = null;
            super.setScaleType(type);
        }
    }

    private Matrix currentMatrix() {
        Matrix m = new Matrix(baseMatrix);
        // postConcat makes zoom act on coordinates already laid out by the base matrix.
        m.postConcat(zoomMatrix);
        return m;
    }

    private void applyMatrix() {
        setImageMatrix(currentMatrix());
    }

    /**
     * 图片比视图小的方向居中，比视图大的方向不留空边
     */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable bounds to where the image now sits in the content area.
        currentMatrix().mapRect(rect);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= w) {
            // Example: w 1000, rect width 600 at left 100 gives dx 100, moving left to 200 so the
            // image is centred.
            dx = (w - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < w) {
            // Image wider than the view but short of its right edge: it is shifted right to close
            // the gap.
            dx = w - rect.right;
        }
        if (rect.height() <= h) {
            dy = (h - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        // The correction goes into zoomMatrix so later gestures start from the corrected position.
        zoomMatrix.postTranslate(dx, dy);
    }
}
