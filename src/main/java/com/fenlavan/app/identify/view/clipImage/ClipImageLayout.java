/*
 * Lets the user pan and pinch-zoom a local image under a fixed crop rectangle, then cuts out that
 * rectangle as a new bitmap. The outer layout owns the shared frame rect and the source bitmap.
 * updateFrame recomputes frame from the view size, padding and ratio, then redraws the border view
 * and resets the image view's matrix. The image view keeps the picture covering frame during
 * gestures, and the border view paints a mask around frame. clip draws the image view into a
 * bitmap of the layout's size and crops it to frame, so it needs layout to have happened.
 */
package com.fenlavan.app.identify.view.clipImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 图片裁剪：图片可拖动、双指缩放，中间为裁剪框(默认正方形，setCustom 后按 宽/高 = imageScale)，
 * clip() 返回框内的图片
 */
public class ClipImageLayout extends FrameLayout {

    /**
     * Long-side limit for the decoded source; the sample doubles until the long side is at or
     * under 1600 px.
     */
    private static final int MAX_SIDE = 1600;

    private final ClipZoomImageView zoomImageView;
    private final ClipBorderView borderView;
    /**
     * Crop rectangle in layout pixels, read by both inner views; it stays empty until the first
     * size change.
     */
    private final Rect frame = new Rect();

    private int horizontalPadding;
    private boolean custom = false;
    /**
     * Width over height of the frame in custom mode; it stays positive because setImageScale
     * ignores other values.
     */
    private float imageScale = 1f;
    private Bitmap source;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default margin of 20 dp between frame and the left and right edges, stored in pixels.
        horizontalPadding = dp(20);
        zoomImageView = new ClipZoomImageView(context, null);
        borderView = new ClipBorderView(context, null);
        // The border view is added last so its mask draws over the image. It does not handle
        // touches, so gestures fall through to the image view beneath.
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 为 true 时裁剪框按 setImageScale 的宽高比，否则为正方形
     */
    public void setCustom(boolean custom) {
        this.custom = custom;
        updateFrame();
    }

    /**
     * 裁剪框 宽/高 比例，如 1.9 为横向长条
     */
    public void setImageScale(float scale) {
        // Zero or negative ratios are ignored, which keeps the division in updateFrame away from
        // zero.
        if (scale > 0) {
            this.imageScale = scale;
        }
        updateFrame();
    }

    /**
     * 裁剪框距左右两边的距离(dp)
     */
    public void setHorizontalPadding(int padding) {
        // The value is taken in dp and stored in pixels; for example, 20 dp at density 3 is 60 px.
        this.horizontalPadding = dp(padding);
        updateFrame();
    }

    /**
     * 要裁剪的本地图片路径
     */
    public void setImage(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // A 5000 × 3000 photo tries samples 1, 2 and 4, giving 5000, 2500 and 1250, so it is
        // decoded at 1250 × 750.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // decodeFile returns null for an unreadable file. The image view then shows nothing, and
        // resetMatrix leaves the matrix as it was.
        source = BitmapFactory.decodeFile(path, opts);
        zoomImageView.setImageBitmap(source);
        // Fits the new picture to the current frame. Before the first layout the frame is empty,
        // so the fit waits for updateFrame.
        zoomImageView.resetMatrix();
    }

    /**
     * 裁剪：返回裁剪框内的图片；未完成布局时返回整张图片
     */
    public Bitmap clip() {
        if (getWidth() <= 0 || getHeight() <= 0 || frame.isEmpty()) {
            // Before layout there is nothing drawn to cut from, so the whole source is returned,
            // or null if none was loaded.
            return source;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the image view is drawn, so the dark mask and border are not part of the result.
        zoomImageView.draw(canvas);
        Rect r = new Rect(frame);
        // Limits the cut to the drawn bitmap before createBitmap reads it.
        r.intersect(0, 0, getWidth(), getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame();
    }

    private void updateFrame() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // With width 1080 and 60 px padding the frame is 960 px wide. Square mode makes it 960
        // tall; custom 1.9 makes it round(960 / 1.9) = 505.
        int frameWidth = Math.max(1, w - 2 * horizontalPadding);
        int frameHeight = custom ? Math.round(frameWidth / imageScale) : frameWidth;
        // If the height would not fit, as with a tall ratio in a short view, the height is capped
        // at the view height and the width is recomputed from the ratio.
        if (frameHeight > h) {
            frameHeight = h;
            frameWidth = custom ? Math.round(frameHeight * imageScale) : frameHeight;
        }
        // The frame is centred: in a 1080 × 1600 view, a 960 × 960 frame starts at (60, 320).
        int left = (w - frameWidth) / 2;
        int top = (h - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);
        borderView.invalidate();
        // Any pan or zoom the user made is discarded each time the frame changes.
        zoomImageView.resetMatrix();
    }

    private int dp(int value) {
        // The dp value is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 可拖动、缩放的图片，始终铺满裁剪框
     */
    private class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Working matrix, edited in place by gestures and pushed to the view with setImageMatrix
         * after each change.
         */
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private float lastX, lastY;
        /**
         * Finger count of the last event handled, used to reset the reference point when fingers
         * are added or lifted.
         */
        private int lastPointerCount;

        public ClipZoomImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The MATRIX scale type makes the view draw only through setImageMatrix.
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        /** 图片缩放到刚好盖住裁剪框并居中 */
        void resetMatrix() {
            if (getDrawable() == null || frame.isEmpty()) {
                return;
            }
            int dw = getDrawable().getIntrinsicWidth();
            int dh = getDrawable().getIntrinsicHeight();
            if (dw <= 0 || dh <= 0) {
                return;
            }
            // The larger of the two ratios makes the image cover the frame. A 1200 × 800 image and
            // a 960 × 960 frame give max(0.8, 1.2) = 1.2, so the image becomes 1440 × 960 and is
            // shifted so its centre meets the frame's.
            float scale = Math.max(frame.width() / (float) dw, frame.height() / (float) dh);
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(frame.centerX() - dw * scale / 2f, frame.centerY() - dh * scale / 2f);
            setImageMatrix(matrix);
        }

        /**
         * Maps the drawable's own bounds through the matrix to give where the image sits in the
         * view; the rect is empty with no drawable.
         */
        private RectF imageRect() {
            RectF rect = new RectF();
            if (getDrawable() != null) {
                rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                matrix.mapRect(rect);
            }
            return rect;
        }

        /** 移动或缩放后保证图片仍盖住裁剪框 */
        private void keepFrameCovered() {
            RectF rect = imageRect();
            // A ratio above 1 means the image is smaller than the frame on some side, so it is
            // scaled up about the frame centre until it covers the frame.
            float minScale = Math.max(frame.width() / Math.max(rect.width(), 1f),
                    frame.height() / Math.max(rect.height(), 1f));
            if (minScale > 1f) {
                matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
                rect = imageRect();
            }
            float dx = 0, dy = 0;
            // Once the image is at least frame-sized, only one side per axis can leave a gap, so
            // one shift per axis closes it.
            if (rect.left > frame.left) {
                dx = frame.left - rect.left;
            } else if (rect.right < frame.right) {
                dx = frame.right - rect.right;
            }
            if (rect.top > frame.top) {
                dy = frame.top - rect.top;
            } else if (rect.bottom < frame.bottom) {
                dy = frame.bottom - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first and calls onScale during a pinch, while
            // the code below handles panning.
            scaleDetector.onTouchEvent(event);
            // The mean of all pointers is the drag point, so two fingers moving together pan the
            // image as one.
            float x = 0, y = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            // When fingers are added or lifted the mean jumps, so the reference resets and the
            // image does not leap.
            if (count != lastPointerCount) {
                lastX = x;
                lastY = y;
                lastPointerCount = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepFrameCovered();
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Zeroing the count makes the next gesture start from a fresh reference point.
                    lastPointerCount = 0;
                    break;
                default:
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // Scales about the pinch focus; zooming out too far is undone by keepFrameCovered.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepFrameCovered();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true accepts the pinch, so onScale calls follow.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * 裁剪框：框外半透明遮罩，框线白色
     */
    private class ClipBorderView extends View {

        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Reused on every draw instead of allocating a new path each time.
         */
        private final Path maskPath = new Path();

        public ClipBorderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            maskPaint.setColor(Color.parseColor("#AA000000"));
            maskPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (frame.isEmpty()) {
                return;
            }
            maskPath.reset();
            // With EVEN_ODD, the frame area is covered by both rectangles and so left unfilled;
            // only the area outside the frame is darkened.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            maskPath.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            // The border is a 2 px white stroke centred on the frame edge.
            canvas.drawRect(frame, borderPaint);
        }
    }
}
