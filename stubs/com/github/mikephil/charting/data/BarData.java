// Stand-in for MPAndroidChart's bar data. Written for this build.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * The data of a bar chart: its sets of bars and the width of a bar in x units.
 */
public class BarData extends ChartData<IBarDataSet> {

    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    @Override
    protected void calcMinMax() {
        boolean first = true;
        yMin = 0f;
        yMax = 0f;
        for (int s = 0; s < getDataSetCount(); s++) {
            IBarDataSet set = getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = set.getEntryForIndex(i).getY();
                yMin = first ? v : Math.min(yMin, v);
                yMax = first ? v : Math.max(yMax, v);
                first = false;
            }
        }
    }
}
