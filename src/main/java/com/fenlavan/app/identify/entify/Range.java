package com.fenlavan.app.identify.entify;

/**
 * One bar of the order-progress chart: the progress range label (e.g. "1%-25%") and how many
 * orders fall in it.
 */
public class Range {
    private String range;
    private int rangeCount;

    public Range(String range, int rangeCount) {
        this.range = range;
        this.rangeCount = rangeCount;
    }

    public String getRange() {
        return range;
    }

    public int getRangeCount() {
        return rangeCount;
    }
}
