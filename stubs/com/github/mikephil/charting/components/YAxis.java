// Stand-in for MPAndroidChart's y axis. Written for this build.
package com.github.mikephil.charting.components;

/**
 * A y axis: its labels (always outside the chart, the one position the app asks for) and the room
 * left above the highest value (percent of the range).
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
