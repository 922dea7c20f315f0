// Stand-in for MPAndroidChart's pie data set. Written for this build.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The slices of a pie, with the gap between slices and how far a selected slice moves out (both
 * in dp).
 */
public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = Math.max(0f, Math.min(20f, sliceSpace));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = Math.max(0f, selectionShift);
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
