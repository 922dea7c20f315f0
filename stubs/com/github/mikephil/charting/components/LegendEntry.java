// Stand-in for MPAndroidChart's legend entry. Written for this build.
package com.github.mikephil.charting.components;

/**
 * One line of a legend: the label and the colour of its form.
 */
public class LegendEntry {

    public String label;
    public int formColor;

    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
