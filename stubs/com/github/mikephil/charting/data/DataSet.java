// Stand-in for MPAndroidChart's data set base. Written for this build.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with their colours and an optional value formatter.
 */
public abstract class DataSet<T extends Entry> {

    private final String label;
    private List<T> values;
    private List<Integer> colors = new ArrayList<>();
    private IValueFormatter valueFormatter;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
        colors.add(ColorTemplate.getHoloBlue());
    }

    public String getLabel() {
        return label;
    }

    /**
     * Replaces the entries. The chart and its data must then be told with notifyDataChanged and
     * notifyDataSetChanged.
     */
    public void setValues(List<T> values) {
        this.values = values == null ? new ArrayList<T>() : values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    /**
     * Sets the colours; entry i takes colour i, repeating from the start when there are fewer.
     * An empty or null list keeps the current colours.
     */
    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            this.colors = new ArrayList<>(colors);
        }
    }

    public int getColor(int index) {
        return colors.get(Math.abs(index) % colors.size());
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
