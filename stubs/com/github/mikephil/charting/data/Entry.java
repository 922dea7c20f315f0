// Stand-in for MPAndroidChart's chart entry. Written for this build.
package com.github.mikephil.charting.data;

/**
 * One value of a chart: its x position and its y value.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
