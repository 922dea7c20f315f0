// Stand-in for MPAndroidChart's pie data. Written for this build.
package com.github.mikephil.charting.data;

import java.util.Collections;

/**
 * The data of a pie chart: one data set of slices.
 */
public class PieData extends ChartData<PieDataSet> {

    private float ySum;

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }

    /**
     * The total of all slice values.
     */
    public float getYValueSum() {
        return ySum;
    }

    @Override
    protected void calcMinMax() {
        ySum = 0f;
        yMin = 0f;
        yMax = 0f;
        PieDataSet set = getDataSetCount() > 0 ? getDataSetByIndex(0) : null;
        if (set == null) {
            return;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            float v = set.getEntryForIndex(i).getY();
            ySum += v;
            yMin = i == 0 ? v : Math.min(yMin, v);
            yMax = i == 0 ? v : Math.max(yMax, v);
        }
    }
}
