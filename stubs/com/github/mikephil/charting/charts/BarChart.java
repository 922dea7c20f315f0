// Stand-in for MPAndroidChart's bar chart view. Written for this build.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A vertical bar chart: one bar per entry at its x, in its data set's colours, with the values
 * above (or inside) the bars, x labels at the entries' x positions, y labels and grid lines.
 * A tap selects a bar.
 */
public class BarChart extends Chart<BarData> {

    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int AXIS_COLOR = 0xFF999999;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground;

    /** The scale of the last drawing, for taps. */
    private final RectF content = new RectF();
    private float xLow;
    private float xHigh;
    private float yLow;
    private float yHigh;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Whether a grey shadow fills the whole height behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /**
     * Values are drawn only while the chart has at most this many entries.
     */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    /** The stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    @Override
    protected void collectLegendEntries(List<LegendEntry> out) {
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            // Each data set gets one legend entry in its first colour, whereas MPAndroidChart
            // gives a set with several colours one form per colour and puts the label only on the
            // last.
            out.add(new LegendEntry(set.getLabel(), set.getColor(0)));
        }
    }

    private float px(float x) {
        return content.left + (x - xLow) / (xHigh - xLow) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yLow) / (yHigh - yLow) * content.height();
    }

    private String axisLabel(AxisBase axis, float value) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, axis) : formatPlain(value);
    }

    /**
     * The x positions that get a label: the entries' x values, no closer than the granularity and
     * thinned to the label count.
     */
    private List<Float> xLabelPositions() {
        TreeSet<Float> all = new TreeSet<>();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                // X labels go at the entries' own x values, whereas MPAndroidChart spaces its x
                // labels evenly across the axis range.
                all.add(set.getEntryForIndex(i).getX());
            }
        }
        List<Float> spaced = new ArrayList<>();
        for (Float x : all) {
            if (spaced.isEmpty() || x - spaced.get(spaced.size() - 1) >= xAxis.getGranularity()) {
                spaced.add(x);
            }
        }
        int step = (int) Math.ceil(spaced.size() / (double) xAxis.getLabelCount());
        List<Float> positions = new ArrayList<>();
        for (int i = 0; i < spaced.size(); i += Math.max(1, step)) {
            positions.add(spaced.get(i));
        }
        return positions;
    }

    private float[] yLabelValues(YAxis axis) {
        int n = axis.getLabelCount();
        float[] values = new float[n];
        for (int k = 0; k < n; k++) {
            // The labels split the range into equal parts at exact values, whereas MPAndroidChart
            // rounds the interval to a readable step, so its labels differ.
            values[k] = yLow + (yHigh - yLow) * k / (n - 1);
        }
        return values;
    }

    private float labelsWidth(YAxis axis, String[] labels) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (String label : labels) {
            width = Math.max(width, textPaint.measureText(label));
        }
        return width > 0 ? width + dp(6f) : 0f;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float half = data.getBarWidth() / 2f;
        boolean any = false;
        float minX = 0f;
        float maxX = 0f;
        int entryCount = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                minX = any ? Math.min(minX, x) : x;
                maxX = any ? Math.max(maxX, x) : x;
                any = true;
                entryCount++;
            }
        }
        if (!any) {
            content.setEmpty();
            return;
        }
        // Half a bar width is always added at each end, which MPAndroidChart does only after
        // setFitBars(true); by default it cuts the outer bars in half.
        xLow = minX - half;
        xHigh = maxX + half;
        // Both y axes share this one scale, taken from the left axis, and it starts at zero or
        // below unless a minimum is set, whereas MPAndroidChart computes each axis on its own and
        // leaves space below the lowest value.
        yLow = axisLeft.hasCustomMinimum() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        float range = Math.max(data.getYMax(), yLow) - yLow;
        if (range <= 0) {
            range = 1f;
        }
        yHigh = yLow + range * (1f + axisLeft.getSpaceTop() / 100f);

        String[] leftLabels = labels(axisLeft);
        String[] rightLabels = labels(axisRight);
        List<Float> xPositions = xLabelPositions();
        String[] xLabels = new String[xPositions.size()];
        for (int i = 0; i < xLabels.length; i++) {
            xLabels[i] = axisLabel(xAxis, xPositions.get(i));
        }

        content.set(area);
        content.left += labelsWidth(axisLeft, leftLabels);
        content.right -= labelsWidth(axisRight, rightLabels);
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = textHeight(textPaint) + dp(4f);
        if (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            content.bottom -= xLabelHeight;
        } else if (xAxis.isEnabled()) {
            content.top += xLabelHeight;
        }
        // Room above the highest value text.
        content.top += drawValueAboveBar ? dp(data.getValueTextSize()) + dp(4f) : 0f;
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp(0.5f));
        // Grid lines come from one axis only, the left one if it is enabled, whereas
        // MPAndroidChart draws them for each enabled y axis.
        YAxis gridAxis = axisLeft.isEnabled() ? axisLeft : axisRight;
        if (gridAxis.isEnabled() && gridAxis.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_COLOR);
            for (float v : yLabelValues(gridAxis)) {
                canvas.drawLine(content.left, py(v), content.right, py(v), paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_COLOR);
            for (float x : xPositions) {
                canvas.drawLine(px(x), content.top, px(x), content.bottom, paint);
            }
        }

        // Values show up to and including maxVisibleValueCount entries, whereas MPAndroidChart
        // draws them only while the entry count is below that number times the zoom scale.
        drawBars(canvas, half, entryCount <= maxVisibleValueCount);

        paint.setColor(AXIS_COLOR);
        paint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + xLabelHeight / 2f : content.top - xLabelHeight / 2f;
            for (int i = 0; i < xLabels.length; i++) {
                drawCenteredText(canvas, xLabels[i], px(xPositions.get(i)), labelY, textPaint);
            }
        }
        drawYLabels(canvas, axisLeft, leftLabels, true);
        drawYLabels(canvas, axisRight, rightLabels, false);
    }

    private String[] labels(YAxis axis) {
        float[] values = yLabelValues(axis);
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = axis.isEnabled() ? axisLabel(axis, values[i]) : "";
        }
        return labels;
    }

    private void drawYLabels(Canvas canvas, YAxis axis, String[] labels, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = left ? content.left : content.right;
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        // Labels sit outside the chart: left of a left axis, right of a right one.
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? lineX - dp(3f) : lineX + dp(3f);
        float[] values = yLabelValues(axis);
        for (int i = 0; i < values.length; i++) {
            drawCenteredText(canvas, labels[i], x, py(values[i]), textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawBars(Canvas canvas, float half, boolean drawValues) {
        float base = Math.max(yLow, Math.min(0f, yHigh));
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = px(entry.getX() - half);
                float right = px(entry.getX() + half);
                float top = py(base + (entry.getY() - base) * phaseY);
                float bottom = py(base);
                if (drawBarShadow) {
                    paint.setColor(0xFFD7D7D7);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), paint);
                if (isHighlighted(s, entry)) {
                    // This is a fixed translucent black overlay, not the data set's highlight
                    // colour and alpha that MPAndroidChart uses.
                    paint.setColor(0x40000000);
                    canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), paint);
                }
                if (drawValues) {
                    textPaint.setTextSize(dp(data.getValueTextSize()));
                    textPaint.setColor(data.getValueTextColor());
                    float textHeight = textHeight(textPaint);
                    boolean up = entry.getY() >= base;
                    float y;
                    if (drawValueAboveBar) {
                        y = up ? top - dp(3f) - textHeight / 2f : top + dp(3f) + textHeight / 2f;
                    } else {
                        y = up ? top + dp(3f) + textHeight / 2f : top - dp(3f) - textHeight / 2f;
                    }
                    drawCenteredText(canvas, formatValue(set.getValueFormatter(), entry.getY(), entry, s),
                            (left + right) / 2f, y, textPaint);
                }
            }
        }
    }

    private boolean isHighlighted(int dataSetIndex, BarEntry entry) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            if (h.getDataSetIndex() == dataSetIndex && h.getX() == entry.getX()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bar whose column holds (x, y), or null.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (content.isEmpty() || !content.contains(x, y)) {
            return null;
        }
        float half = data.getBarWidth() / 2f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (x >= px(entry.getX() - half) && x <= px(entry.getX() + half)) {
                    return new Highlight(entry.getX(), s);
                }
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }
}
