// Stand-in for MPAndroidChart's chart base view. Written for this build.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chart views: keeps the data, the legend (whose entries are made whenever the data is
 * set or changed), the selection and the y animation, lays out the legend and handles taps.
 * Subclasses draw the data and find the value under a tap.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The selected values, or null. */
    protected Highlight[] highlighted;
    /** Animation progress of the y values, 0 to 1. */
    protected float phaseY = 1f;

    /**
     * The description is kept but never drawn, whereas MPAndroidChart draws its text in the lower
     * right corner by default when it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4];
    private final int touchSlop;
    /**
     * This is used when no formatter is set and gives at most one decimal, whereas
     * MPAndroidChart's default formatters choose the decimals from the data or axis range.
     */
    private final DecimalFormat plainFormat = new DecimalFormat("0.#");
    private OnChartValueSelectedListener selectionListener;
    private boolean highlightPerTap = true;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        this.data = data;
        this.highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /**
     * Makes the legend entries again from the data and redraws.
     */
    public void notifyDataSetChanged() {
        List<LegendEntry> entries = new ArrayList<>();
        if (data != null) {
            collectLegendEntries(entries);
        }
        legend.setEntries(entries);
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Whether a tap selects the value under it.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    /**
     * Whether a marker view is shown on selection. The stand-in has no marker views.
     */
    public void setDrawMarkers(boolean enabled) {
    }

    /** The stand-in does not fling, so there is nothing to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * Extra space (dp) around the chart, inside the padding.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /**
     * Selects the given values; null clears the selection. Listeners are not called.
     */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /**
     * Grows the y values from 0 to their size over durationMillis along the easing curve.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        if (durationMillis <= 0) {
            phaseY = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    protected abstract void collectLegendEntries(List<LegendEntry> out);

    /**
     * Draws the data inside content (pixels).
     */
    protected abstract void drawChart(Canvas canvas, RectF content);

    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight h);

    /**
     * Called while a finger drags across the chart.
     */
    protected void onDrag(float fromX, float fromY, float toX, float toY) {
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Text of a value: the data set's formatter, else the data's, else a plain number.
     */
    protected String formatValue(IValueFormatter setFormatter, float value, Entry entry, int dataSetIndex) {
        IValueFormatter formatter = setFormatter != null ? setFormatter : data.getValueFormatter();
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
        return formatPlain(value);
    }

    protected String formatPlain(float value) {
        return plainFormat.format(value);
    }

    protected float textHeight(Paint p) {
        return p.descent() - p.ascent();
    }

    /**
     * Draws text centred vertically on y.
     */
    protected void drawCenteredText(Canvas canvas, String text, float x, float y, Paint p) {
        canvas.drawText(text, x, y - (p.descent() + p.ascent()) / 2f, p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        RectF content = new RectF(bounds.left + dp(extraOffsets[0]), bounds.top + dp(extraOffsets[1]),
                bounds.right - dp(extraOffsets[2]), bounds.bottom - dp(extraOffsets[3]));
        if (data == null) {
            textPaint.setColor(0xFF999999);
            textPaint.setTextSize(dp(12f));
            // MPAndroidChart's default text here is "No chart data available."
            drawCenteredText(canvas, "No chart data", bounds.centerX(), bounds.centerY(), textPaint);
            return;
        }
        RectF legendBox = legend.isEnabled() && legend.getEntries().length > 0 ? layoutLegend(bounds, content) : null;
        if (content.width() > 0 && content.height() > 0) {
            drawChart(canvas, content);
        }
        if (legendBox != null) {
            drawLegend(canvas, legendBox);
        }
    }

    private void setLegendPaint() {
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
    }

    /**
     * Places the legend box in bounds and, unless it is drawn inside, takes its room from content.
     */
    private RectF layoutLegend(RectF bounds, RectF content) {
        setLegendPaint();
        LegendEntry[] entries = legend.getEntries();
        float form = dp(legend.getFormSize());
        float formToText = dp(5f);
        float lineHeight = Math.max(form, textHeight(textPaint));
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0f;
        float height;
        for (int i = 0; i < entries.length; i++) {
            float w = form + (entries[i].label == null ? 0f : formToText + textPaint.measureText(entries[i].label));
            width = vertical ? Math.max(width, w) : width + w + (i > 0 ? dp(legend.getXEntrySpace()) : 0f);
        }
        height = vertical ? entries.length * lineHeight + (entries.length - 1) * dp(legend.getYEntrySpace()) : lineHeight;

        float xOff = dp(legend.getXOffset());
        float yOff = dp(legend.getYOffset());
        float left;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                left = bounds.right - xOff - width;
                break;
            case CENTER:
                left = bounds.centerX() - width / 2f;
                break;
            default:
                left = bounds.left + xOff;
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case BOTTOM:
                top = bounds.bottom - yOff - height;
                break;
            case CENTER:
                top = bounds.centerY() - height / 2f;
                break;
            default:
                top = bounds.top + yOff;
        }
        if (!legend.isDrawInsideEnabled()) {
            if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                content.right = Math.min(content.right, left - xOff);
            } else if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                content.left = Math.max(content.left, left + width + xOff);
            } else if (!vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                content.top = Math.max(content.top, top + height + yOff);
            } else if (!vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                content.bottom = Math.min(content.bottom, top - yOff);
            }
        }
        return new RectF(left, top, left + width, top + height);
    }

    private void drawLegend(Canvas canvas, RectF box) {
        setLegendPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        LegendEntry[] entries = legend.getEntries();
        float form = dp(legend.getFormSize());
        float formToText = dp(5f);
        float lineHeight = Math.max(form, textHeight(textPaint));
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float x = box.left;
        float y = box.top + lineHeight / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (LegendEntry entry : entries) {
            paint.setColor(entry.formColor);
            // Every form but CIRCLE is drawn as a filled square, whereas MPAndroidChart draws LINE
            // as a line and draws nothing for NONE or EMPTY.
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, y, form / 2f, paint);
            } else {
                canvas.drawRect(x, y - form / 2f, x + form, y + form / 2f, paint);
            }
            float w = form;
            if (entry.label != null) {
                drawCenteredText(canvas, entry.label, x + form + formToText, y, textPaint);
                w += formToText + textPaint.measureText(entry.label);
            }
            if (vertical) {
                y += lineHeight + dp(legend.getYEntrySpace());
            } else {
                x += w + dp(legend.getXEntrySpace());
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Drags do nothing unless a subclass overrides onDrag, and BarChart does not,
                    // whereas MPAndroidChart's bar chart pans, scales and zooms on double tap by
                    // default.
                    onDrag(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    if (highlightPerTap) {
                        selectAt(x, y);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Selects the value under a tap, or clears the selection when the tap hits nothing or the
     * value already selected, and tells the listener.
     */
    private void selectAt(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        Entry entry = h == null ? null : getEntryForHighlight(h);
        boolean same = entry != null && highlighted != null && highlighted.length == 1
                && highlighted[0].getX() == h.getX() && highlighted[0].getDataSetIndex() == h.getDataSetIndex();
        if (entry == null || same) {
            highlighted = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlighted = new Highlight[]{h};
            if (selectionListener != null) {
                selectionListener.onValueSelected(entry, h);
            }
        }
        invalidate();
    }
}
