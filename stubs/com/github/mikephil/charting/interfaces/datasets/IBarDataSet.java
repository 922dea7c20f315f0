// Stand-in for MPAndroidChart's bar data set interface. Written for this build.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * What a BarChart reads from a set of bars.
 */
public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /**
     * The colour of the bar at index; the set's colours repeat when there are fewer.
     */
    int getColor(int index);

    /**
     * The set's own formatter, or null.
     */
    IValueFormatter getValueFormatter();
}
