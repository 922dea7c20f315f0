// Stand-in for MPAndroidChart's pie chart view. Written for this build.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * A pie (or doughnut) chart: one slice per entry in the data set's colours, slice values (or
 * their percentages of the total) and labels on the slices, a hole with a see-through ring and a
 * centre text. A tap selects a slice, which moves out; a drag turns the pie when rotation is on.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;

    /** Where the pie was last drawn, for taps and drags. */
    private float centerX;
    private float centerY;
    private float radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether slices show their share of the total (0 to 100) instead of their values.
     */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /**
     * Radius of the see-through ring around the hole, in percent of the pie radius.
     */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /**
     * Angle (degrees, clockwise from 3 o'clock) where the first slice starts.
     */
    public void setRotationAngle(float angle) {
        this.rotationAngle = normalize(angle);
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    /**
     * Size of the slice labels in dp.
     */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    @Override
    protected void collectLegendEntries(List<LegendEntry> out) {
        PieDataSet set = data.getDataSet();
        if (set == null) {
            return;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            out.add(new LegendEntry(set.getEntryForIndex(i).getLabel(), set.getColor(i)));
        }
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            if ((int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        radius = Math.min(content.width(), content.height()) / 2f - shift;
        centerX = content.centerX();
        centerY = content.centerY();
        if (radius <= 0) {
            return;
        }
        float total = data.getYValueSum();
        int count = set == null ? 0 : set.getEntryCount();
        RectF oval = new RectF();
        paint.setStyle(Paint.Style.FILL);

        if (total <= 0 || count == 0) {
            paint.setColor(0xFFEEEEEE);
            canvas.drawCircle(centerX, centerY, radius, paint);
        } else {
            float angle = rotationAngle;
            for (int i = 0; i < count; i++) {
                float sweep = set.getEntryForIndex(i).getValue() / total * 360f * phaseY;
                if (sweep > 0) {
                    float dx = 0f;
                    float dy = 0f;
                    if (isHighlighted(i)) {
                        double mid = Math.toRadians(angle + sweep / 2f);
                        dx = (float) Math.cos(mid) * shift;
                        dy = (float) Math.sin(mid) * shift;
                    }
                    oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
                    paint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle, sweep, true, paint);
                }
                angle += sweep;
            }
            drawSliceSpaces(canvas, set, total);
        }

        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(Math.max(0, Math.min(255, transparentCircleAlpha)));
                canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
                paint.setAlpha(255);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
        }

        if (total > 0 && count > 0) {
            drawValues(canvas, set, total, shift);
        }

        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(12f));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textHeight(textPaint);
            float y = centerY - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                drawCenteredText(canvas, line, centerX, y, textPaint);
                y += lineHeight;
            }
        }
    }

    /**
     * Draws the gaps between slices as lines in the hole colour.
     */
    private void drawSliceSpaces(Canvas canvas, PieDataSet set, float total) {
        // Unlike MPAndroidChart, which draws each slice shorter so the gap shows whatever lies
        // behind the chart, this stub paints an opaque line over the finished slices along each
        // slice's start edge, in the hole colour, or white when the hole is off. Each line runs
        // from the centre and ignores a selected slice's outward shift, so it stays where the
        // slice edge sits before the shift.
        if (set.getSliceSpace() <= 0 || set.getEntryCount() < 2) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getSliceSpace()));
        paint.setColor(drawHole ? holeColor : Color.WHITE);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / total * 360f * phaseY;
            if (sweep > 0) {
                double a = Math.toRadians(angle);
                canvas.drawLine(centerX, centerY, centerX + (float) Math.cos(a) * radius,
                        centerY + (float) Math.sin(a) * radius, paint);
            }
            angle += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float total, float shift) {
        float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.65f;
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / total * 360f * phaseY;
            if (sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float r = textRadius + (isHighlighted(i) ? shift : 0f);
                float x = centerX + (float) Math.cos(mid) * r;
                float y = centerY + (float) Math.sin(mid) * r;
                float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                String text = formatValue(set.getValueFormatter(), value, entry, 0);
                boolean label = drawEntryLabels && entry.getLabel() != null;
                textPaint.setTextSize(dp(data.getValueTextSize()));
                textPaint.setColor(data.getValueTextColor());
                float valueY = label ? y - textHeight(textPaint) / 2f : y;
                drawCenteredText(canvas, text, x, valueY, textPaint);
                if (label) {
                    float valueHeight = textHeight(textPaint);
                    textPaint.setTextSize(dp(entryLabelTextSize));
                    textPaint.setColor(entryLabelColor);
                    drawCenteredText(canvas, entry.getLabel(), x, valueY + valueHeight, textPaint);
                }
            }
            angle += sweep;
        }
    }

    /**
     * The slice under (x, y), or null outside the pie or in the hole.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = data.getDataSet();
        float total = data.getYValueSum();
        if (set == null || radius <= 0 || total <= 0) {
            return null;
        }
        double distance = Math.hypot(x - centerX, y - centerY);
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return null;
        }
        float angle = normalize((float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - rotationAngle);
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / total * 360f * phaseY;
            if (sweep > 0 && angle >= start && angle < start + sweep) {
                return new Highlight(i, 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = data.getDataSet();
        int index = (int) h.getX();
        if (set == null || index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        return set.getEntryForIndex(index);
    }

    /**
     * Turns the pie with the finger when rotation is on.
     */
    @Override
    protected void onDrag(float fromX, float fromY, float toX, float toY) {
        if (!rotationEnabled || radius <= 0) {
            return;
        }
        double from = Math.toDegrees(Math.atan2(fromY - centerY, fromX - centerX));
        double to = Math.toDegrees(Math.atan2(toY - centerY, toX - centerX));
        setRotationAngle(rotationAngle + (float) (to - from));
    }
}
