// Stand-in for MPAndroidChart's highlight. Written for this build.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: its x (the slice index for a pie, the entry x for bars) and the index of its
 * data set.
 */
public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
